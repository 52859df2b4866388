package com.studio.beluga.plume.assets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Parses the assets of one type that are plain files: the manifest's section maps each key to a
 * file name.
 *
 * @param <T> the asset type
 */
public class FileParser<T> implements AssetParser<T> {
    /** The name of the manifest's section for this type */
    private String section;
    private Class<T> type;
    /** The next entry to process */
    private JsonValue next;

    public FileParser(String section, Class<T> type) {
        this.section = section;
        this.type = type;
    }

    public void reset(JsonValue value) {
        JsonValue entries = value.get(section);
        next = entries == null ? null : entries.child();
    }

    public boolean hasNext() {
        return next != null;
    }

    public void processNext(AssetManager manager, ObjectMap<String, String> params) {
        String file = next.asString();
        manager.load(file, type);
        params.put(next.name(), file);
        next = next.next();
    }

    public Class<T> getType() {
        return type;
    }
}

package com.studio.beluga.plume.assets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Parses the fonts of the manifest: each key names a TTF file and a size. The font is loaded
 * under its key and size, so one TTF can give fonts of several sizes.
 */
public class FontParser implements AssetParser<BitmapFont> {
    /** The next entry to process */
    private JsonValue next;

    public void reset(JsonValue value) {
        JsonValue entries = value.get("fonts");
        next = entries == null ? null : entries.child();
    }

    public boolean hasNext() {
        return next != null;
    }

    public void processNext(AssetManager manager, ObjectMap<String, String> params) {
        FreetypeFontLoader.FreeTypeFontLoaderParameter font = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        font.fontFileName = next.getString("file");
        font.fontParameters.size = next.getInt("size");
        String name = next.name() + font.fontParameters.size + ".ttf";
        manager.load(name, BitmapFont.class, font);
        params.put(next.name(), name);
        next = next.next();
    }

    public Class<BitmapFont> getType() {
        return BitmapFont.class;
    }
}

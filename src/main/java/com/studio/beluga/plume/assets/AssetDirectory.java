package com.studio.beluga.plume.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * An asset manager that loads the assets listed in a JSON manifest and finds them by key.
 *
 * The manifest has one object per asset type ("textures", "sounds", "music", "fonts", "jsons"),
 * each mapping keys to file names; a font maps its key to a TTF file and a size.
 */
public class AssetDirectory extends AssetManager {
    /** The manifest, read as an Internal file */
    private JsonValue manifest;
    /** One parser per asset type */
    private AssetParser<?>[] parsers;
    /** For each asset type, the file name of every key */
    private ObjectMap<Class<?>, ObjectMap<String, String>> files = new ObjectMap<>();

    /**
     * Creates a directory for the assets of the given manifest; nothing is loaded yet.
     *
     * @param manifest the Internal path of the JSON manifest
     */
    public AssetDirectory(String manifest) {
        super(new InternalFileHandleResolver());
        this.manifest = new JsonReader().parse(Gdx.files.internal(manifest));
        setLoader(JsonValue.class, new JsonValueLoader(getFileHandleResolver()));
        setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(getFileHandleResolver()));
        setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(getFileHandleResolver()));
        parsers = new AssetParser<?>[] {
                new FileParser<>("textures", Texture.class),
                new FileParser<>("sounds", Sound.class),
                new FileParser<>("music", Music.class),
                new FileParser<>("jsons", JsonValue.class),
                new FontParser()
        };
    }

    /** Queues every asset of the manifest; update or finishLoading loads them */
    public void loadAssets() {
        for (AssetParser<?> parser : parsers) {
            ObjectMap<String, String> params = new ObjectMap<>();
            parser.reset(manifest);
            while (parser.hasNext()) {
                parser.processNext(this, params);
            }
            files.put(parser.getType(), params);
        }
    }

    /** Unloads every asset of the manifest */
    public void unloadAssets() {
        for (ObjectMap<String, String> params : files.values()) {
            for (String file : params.values()) {
                if (isLoaded(file)) {
                    unload(file);
                }
            }
        }
        files.clear();
    }

    /**
     * Returns the loaded asset under the given key.
     *
     * @param key  the key of the asset in the manifest
     * @param type the type of the asset
     * @return the asset, or null if no such key was loaded
     */
    public <T> T getEntry(String key, Class<T> type) {
        ObjectMap<String, String> params = files.get(type);
        String file = params == null ? null : params.get(key);
        return file == null ? null : get(file, type);
    }
}

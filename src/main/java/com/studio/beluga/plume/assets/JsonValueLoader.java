/*
 * Loads a JSON file for the asset manager as a parsed JsonValue: load parses the resolved file
 * handle in one synchronous step, and getDependencies reports that nothing must be loaded first.
 */
package com.studio.beluga.plume.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Loads a JSON file as a JsonValue, which the asset manager has no loader for.
 */
public class JsonValueLoader extends SynchronousAssetLoader<JsonValue, JsonValueLoader.JsonValueParameters> {
    /** No parameters are needed */
    public static class JsonValueParameters extends AssetLoaderParameters<JsonValue> {
    }

    /**
     * The resolver turns each queued file name into the handle that load receives.
     */
    public JsonValueLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public JsonValue load(AssetManager manager, String fileName, FileHandle file, JsonValueParameters parameter) {
        // A fresh reader per call keeps no parser state between files; malformed JSON makes parse
        // throw, failing this asset's load.
        return new JsonReader().parse(file);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, JsonValueParameters parameter) {
        // Null means there are no dependencies to queue before this file.
        return null;
    }
}

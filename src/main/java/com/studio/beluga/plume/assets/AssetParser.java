package com.studio.beluga.plume.assets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * This interface provides the functionality for AssetDirectory to load and parse
 * its JSON asset manifests
 *
 * @param <T> T is the type that the parser will output
 */
public interface AssetParser<T> {
    /**
     * Reset the assetParser
     *
     * Initialize the assetParser to start parsing a new JSON file
     *
     * @param value The JsonValue for the new JSON file
     */
    void reset(JsonValue value);

    /**
     * Return true if there are more assets to be processed
     *
     * @return true if there are more assets to be processed
     */
    boolean hasNext();

    /**
     * Process the next asset
     *
     * This method is similar to an iterator
     *
     * It reads the next asset in the file and loads it into 'manager'. The asset
     * is loaded under the map key {@code key} and loaded asynchronously with
     * the options found in the {@code params} map
     *
     * Each call alters the internal state of this AssetParser. Therefore to call
     * this method, you MUST call {@code hasNext()} and {@code reset(JsonValue)}.
     * For the subsequent call to this function to be valid.
     *
     * @param manager the asset manager
     * @param params  the map of asset keys to file names
     */
    void processNext(AssetManager manager, ObjectMap<String, String> params);

    /**
     * Returns the type of asset this parser outputs
     *
     * @return the asset class
     */
    Class<T> getType();
}

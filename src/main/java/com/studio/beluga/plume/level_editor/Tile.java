package com.studio.beluga.plume.level_editor;

/**
 * Enumeration of the various tile types.
 */
public enum Tile {
    PLATFORM,
    NPC1,
    NPC2,
    CUPID,
    TUTORIAL_GOAL,
    ENEMY,
    NONE;

    /**
     * ENEMY is not counted here; Info handles enemies in a separate branch.
     */
    public static boolean isCharacterTile(Tile t){
        return t == CUPID || t == NPC1 || t == NPC2;
    }
}

/*
 * Holds the game's saved settings (current level, music and sound-effect volumes, and four key
 * bindings), loaded from and written back to a libGDX Preferences store. createInstance seeds
 * defaults on first run, reads the stored values into a new instance and keeps it in a static
 * field, which getInstance returns; getInstance yields null until createInstance has run. The
 * setters and setKey change only the in-memory copy, so saveToFile must be called for changes to
 * persist.
 */
package com.studio.beluga.plume.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.studio.beluga.plume.controllers.InputController;

public class SaveModel {

    private int level;
    private int musicVolume;
    private int sfxVolume;
    /**
     * Shared by reference with whoever calls getKeyBinds, so edits through that object change this
     * model's bindings too.
     */
    private KeyBinds keyBinds;

    public static class KeyBinds {
        public int jumpKey;
        public int moveRightKey;
        public int moveLeftKey;
        public int pickUpKey;
    }

    public SaveModel (int level, int musicVolume, int FXVolume, KeyBinds keyBinds) {
        this.level = level;
        this.musicVolume = musicVolume;
        this.sfxVolume = FXVolume;
        this.keyBinds = keyBinds;
    }
    /**
     * Replaced on every createInstance call, so earlier references keep their old, separate copy.
     */
    private static SaveModel theSaveFile;

    private static final String prefsName = "plumeSettings";
    private static final String sfxPrefsKey = "sfxVolume";
    private static final String musicPrefsKey = "musicVolume";
    private static final String levelPrefsKey = "level";
    private static final String leftPrefsKey = "moveLeftKey";
    private static final String rightPrefsKey = "moveRightKey";
    /**
     * The jump binding is stored under "moveJumpKey"; createInstance and saveToFile both use this
     * constant, so they stay consistent.
     */
    private static final String jumpPrefsKey = "moveJumpKey";
    private static final String pickUpPrefsKey = "pickUpKey";

    public static SaveModel createInstance(){
        Preferences prefs = Gdx.app.getPreferences(prefsName);

        // A missing "initialized" flag reads as false, so the first run writes the defaults
        // (volumes 50, keys W, D, A, F for jump, right, left, pick up, level 1) and flushes them.
        if (!prefs.getBoolean("initialized")) {
            prefs.putInteger(sfxPrefsKey, 50);
            prefs.putInteger(musicPrefsKey, 50);
            prefs.putInteger(jumpPrefsKey, Input.Keys.W);
            prefs.putInteger(rightPrefsKey, Input.Keys.D);
            prefs.putInteger(leftPrefsKey, Input.Keys.A);
            prefs.putInteger(pickUpPrefsKey, Input.Keys.F);
            prefs.putInteger(levelPrefsKey, 1);
            prefs.putBoolean("initialized", true);
            prefs.flush();
        }

        // These reads come after the seeding above, so each key exists by this point.
        KeyBinds tempKeys = new KeyBinds();
        tempKeys.jumpKey = prefs.getInteger(jumpPrefsKey);
        tempKeys.moveLeftKey = prefs.getInteger(leftPrefsKey);
        tempKeys.moveRightKey = prefs.getInteger(rightPrefsKey);
        tempKeys.pickUpKey = prefs.getInteger(pickUpPrefsKey);

        // Arguments follow the constructor's order: level, music volume, then sound-effect volume.
        theSaveFile = new SaveModel(prefs.getInteger(levelPrefsKey),
                prefs.getInteger(musicPrefsKey),
                prefs.getInteger(sfxPrefsKey),
                tempKeys);

        return theSaveFile;
    }

    public static SaveModel getInstance(){
        return theSaveFile;
    }

    /**
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    /**
     * @return the musicVolume
     */
    public int getMusicVolume() {
        return musicVolume;
    }

    /**
     * @return the sfxVolume
     */
    public int getSfxVolume() {
        return sfxVolume;
    }

    /**
     * @return the keyBinds
     */
    public KeyBinds getKeyBinds() {
        return keyBinds;
    }

    /**
     * Any key_type other than the four handled cases is ignored.
     */
    public void setKey(InputController.indexKeyToChange key_type, int key) {
        switch(key_type){
            case JUMP:
                keyBinds.jumpKey = key;
                break;
            case RIGHT:
                keyBinds.moveRightKey = key;
                break;
            case LEFT:
                keyBinds.moveLeftKey = key;
                break;
            case PICK_UP:
                keyBinds.pickUpKey = key;
                break;
            default:
                break;
        }
    }

    /**
     * @param level the level to set
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * @param musicVolume the musicVolume to set
     */
    public void setMusicVolume(int musicVolume) {
        this.musicVolume = musicVolume;
    }

    /**
     * @param sfxVolume the sfxVolume to set
     */
    public void setSfxVolume(int sfxVolume) {
        this.sfxVolume = sfxVolume;
    }

    /**
     * Writes the same seven keys createInstance reads; the "initialized" flag is left as it was,
     * so the defaults are not applied again.
     */
    public void saveToFile(){
        Preferences prefs = Gdx.app.getPreferences(prefsName);

        prefs.putInteger(sfxPrefsKey, sfxVolume);
        prefs.putInteger(musicPrefsKey, musicVolume);
        prefs.putInteger(jumpPrefsKey, keyBinds.jumpKey);
        prefs.putInteger(rightPrefsKey, keyBinds.moveRightKey);
        prefs.putInteger(leftPrefsKey, keyBinds.moveLeftKey);
        prefs.putInteger(pickUpPrefsKey, keyBinds.pickUpKey);
        prefs.putInteger(levelPrefsKey, level);

        prefs.flush();

    }
}

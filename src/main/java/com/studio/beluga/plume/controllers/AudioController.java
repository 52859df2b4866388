/*
 * Holds the game's music tracks and sound effects, fetched once from an AssetDirectory by key, and
 * plays or stops them on request. One shared instance lives in a static field: getInstance returns
 * null until createInstance has run, and each createInstance call replaces it. Music volume is
 * applied at construction and through setMusicVolume, while each effect reads the saved effect
 * volume at the moment it plays.
 */
package com.studio.beluga.plume.controllers;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.studio.beluga.plume.assets.AssetDirectory;
import com.studio.beluga.plume.util.SaveModel;

public class AudioController {

    private static AudioController theController = null;

    public static AudioController createInstance(AssetDirectory directory) {
        theController = new AudioController(directory);
        return theController;
    }

    public static AudioController getInstance() {
        return theController;
    }

    private Music gameMusic;
    private Music menuMusic;

    private Sound shootArrowSFX;
    private Long shootArrowSFXID;

    private Sound lovestrikeSFX;
    private Long lovestrikeSFXID;

    private Sound npcFlipSFX;

    private Sound winSFX;
    private Sound loseSFX;

    private Sound arrowHitSFX;

    /**
     * Loads all music and sound effects from the asset directory and applies
     * the saved music volume.
     */
    public AudioController(AssetDirectory directory) {
        this.gameMusic = directory.getEntry("gameMusic", Music.class);
        this.shootArrowSFX = directory.getEntry("shootArrowSFX", Sound.class);
        this.lovestrikeSFX = directory.getEntry("lovestrikeSFX", Sound.class);
        this.arrowHitSFX = directory.getEntry("arrowHitSFX", Sound.class);
        this.npcFlipSFX = directory.getEntry("npcFlipSFX", Sound.class);
        this.winSFX = directory.getEntry("winSFX", Sound.class);
        this.loseSFX = directory.getEntry("loseSFX", Sound.class);
        this.menuMusic = directory.getEntry("menuMusic", Music.class);
        // Saved volume is divided by 100, so a stored 80 becomes 0.8 on both tracks; this must
        // follow the lookups above because it touches menuMusic.
        setMusicVolume(SaveModel.getInstance().getMusicVolume() / 100.f);
    }

    public void setMusicVolume(float musicVolume) {
        this.gameMusic.setVolume(musicVolume);
        this.menuMusic.setVolume(musicVolume);
    }

    public void playGameMusic() {
        // Looping is set before play so the track restarts at its end instead of stopping.
        this.gameMusic.setLooping(true);
        this.gameMusic.play();
    }

    public void playMenuMusic() {
        this.menuMusic.setLooping(true);
        this.menuMusic.play();
    }

    /**
     * Volume is read from SaveModel on every call, so a changed setting applies to the next
     * effect; a stored 50 plays at 0.5.
     */
    public void playSFX(Sound s){
        s.play(SaveModel.getInstance().getSfxVolume() / 100.f);
    }

    public void playShootArrowSFX(){
        playSFX(this.shootArrowSFX);
    }

    public void playLovestrikeSFX() {
        playSFX(this.lovestrikeSFX);
    }

    public void playNPCFlip() {
        playSFX(this.npcFlipSFX);
    }

    public void playWinSFX() {
        playSFX(this.winSFX);
    }

    public void playLoseSFX() {
        playSFX(this.loseSFX);
    }

    public void playArrowHitSFX() {
        playSFX(this.arrowHitSFX);
    }

    /**
     * Sound.stop with no id halts every playing instance of each effect; music keeps playing.
     */
    public void stopSFX() {
        this.shootArrowSFX.stop();
        this.winSFX.stop();
        this.npcFlipSFX.stop();
        this.lovestrikeSFX.stop();
        this.loseSFX.stop();
        this.arrowHitSFX.stop();
    }


    public void stopGameMusic(){
        gameMusic.stop();
    }
    public void stopMenuMusic() {
        this.menuMusic.stop();
    }

}

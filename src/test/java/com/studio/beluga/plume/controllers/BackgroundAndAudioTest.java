/*
 * Checks the background animator and the audio controller on their own, inside the game booted by
 * GameTestBase. The stars helper turns the animator's private star list into "x,y" strings, so two
 * star fields can be compared as lists. The first test uses it to show that stars depend only on
 * the level number passed in, and that a background moves on update. The second feeds mocked music
 * and sounds to the audio controller and follows which music plays as the game leaves and
 * re-enters the menu.
 */
package com.studio.beluga.plume.controllers;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.studio.beluga.plume.GameTestBase;
import com.studio.beluga.plume.Headless;
import com.studio.beluga.plume.assets.AssetDirectory;
import com.studio.beluga.plume.modes.MenuMode;
import com.studio.beluga.plume.util.PooledList;
import com.studio.beluga.plume.util.SaveModel;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class BackgroundAndAudioTest extends GameTestBase {

    /**
     * Reads each star's x and y by reflection, so equal lists mean the same stars in the same
     * order.
     */
    private static List<String> stars(BackgroundAnimator animator) {
        List<String> out = new ArrayList<>();
        for (Object star : Headless.<PooledList<?>>field(animator, "stars")) {
            out.add(Headless.field(star, "x") + "," + Headless.field(star, "y"));
        }
        return out;
    }

    @Test
    void starsAreSeededPerLevelAndCloudsDrift() {
        HashMap<BackgroundAnimator.BackgroundTexture, Texture> textures = new HashMap<>();
        for (BackgroundAnimator.BackgroundTexture t : BackgroundAnimator.BackgroundTexture.values()) {
            // Blank 300x60 textures, one per BackgroundTexture, let the animator be built without
            // the game's assets.
            textures.put(t, new Texture(new Pixmap(300, 60, Pixmap.Format.RGBA8888)));
        }
        BackgroundAnimator animator = new BackgroundAnimator(textures);
        animator.createStars(2);
        List<String> level2 = stars(animator);
        assertTrue(level2.size() >= 100);
        // Resetting between calls makes each star field come from createStars alone: level 3 must
        // differ from level 2, and level 2 again must repeat it exactly.
        animator.resetAnimations();
        animator.createStars(3);
        assertNotEquals(level2, stars(animator));
        animator.resetAnimations();
        animator.createStars(2);
        assertEquals(level2, stars(animator));

        Object cloud = Headless.<ArrayList<?>>field(animator, "backgrounds").get(1);
        for (int i = 0; i < 10; i++) {
            animator.update();
        }
        assertEquals(1f, Headless.<Float>field(cloud, "x"), 1e-4);
    }

    @Test
    void musicAndEffectsPlayAtTheSavedVolumes() {
        // The volumes are saved as 40 and 70; the checks below expect them to reach setVolume and
        // play as 0.4 and 0.7.
        SaveModel.getInstance().setMusicVolume(40);
        SaveModel.getInstance().setSfxVolume(70);
        AssetDirectory directory = mock(AssetDirectory.class);
        Music gameMusic = mock(Music.class);
        Music menuMusic = mock(Music.class);
        Sound sound = mock(Sound.class);
        when(directory.getEntry("gameMusic", Music.class)).thenReturn(gameMusic);
        when(directory.getEntry("menuMusic", Music.class)).thenReturn(menuMusic);
        // Every sound name returns the one mock, so any effect's play call is seen on it.
        when(directory.getEntry(anyString(), eq(Sound.class))).thenReturn(sound);

        AudioController audio = AudioController.createInstance(directory);
        verify(gameMusic).setVolume(0.4f);
        verify(menuMusic).setVolume(0.4f);
        audio.playShootArrowSFX();
        verify(sound).play(0.7f);

        // Start leaves the menu music for the game music; the pause menu's Return to Menu goes back.
        game.exitScreen(menu, MenuMode.startCode);
        verify(menuMusic).stop();
        verify(gameMusic).play();
        game.exitScreen(game.getScreen(), 0);
        verify(gameMusic).stop();
        verify(menuMusic).play();
        // Builds the controller once more from the game's own asset directory, read by reflection,
        // after the mocked checks.
        AudioController.createInstance(Headless.field(game, "directory"));
    }
}

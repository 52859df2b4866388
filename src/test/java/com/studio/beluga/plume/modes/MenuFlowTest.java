/*
 * Drives the menu and the screens it opens through their buttons and key releases, checking after
 * each action which screen the shared `game` shows. Private state is read and set through
 * `Headless.field`. The `game`, `menu` and `playing` fixtures carry over between tests, so tests
 * that swap the screen listener or rebind a key restore them in a `finally` block.
 */
package com.studio.beluga.plume.modes;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.studio.beluga.plume.GameCanvas;
import com.studio.beluga.plume.GameTestBase;
import com.studio.beluga.plume.Headless;
import com.studio.beluga.plume.controllers.AudioController;
import com.studio.beluga.plume.controllers.InputController;
import com.studio.beluga.plume.util.SaveModel;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;

/** The menu and the screens it leads to, used through their buttons and keys. */
class MenuFlowTest extends GameTestBase {

    /** The menu's buttons, top to bottom: Start, Level Select, Settings, Credits */
    private static Actor menuButton(int index) {
        // Makes the menu the current screen first so that clicks reach the buttons of the active
        // screen.
        game.setScreen(menu);
        return Headless.<Table>field(menu, "table").getChildren().get(index);
    }

    @Test
    void theLoadingScreenWalksWhileTheAssetsLoadThenShowsTheMenu() {
        // A fresh `MenuMode` built on the game's own canvas begins loading from nothing, unlike
        // the shared menu, whose assets are already loaded.
        MenuMode loading = new MenuMode(Headless.<GameCanvas>field(game, "canvas"));
        loading.render(STEP);
        loading.render(STEP);
        // After two frames the assets are still loading, yet the walking animation fields have
        // already advanced.
        assertTrue(loading.getAssets().getProgress() < 1);
        assertTrue(Headless.<Float>field(loading, "npc1Frame") > 0);
        assertTrue(Headless.<Float>field(loading, "animProgress") > 0);
        // The loop is capped at 600 frames, so a load that stalls fails the assertions below
        // instead of hanging the test.
        for (int i = 0; i < 600 && !Headless.<Boolean>field(loading, "doneLoading"); i++) {
            loading.render(STEP);
        }
        assertEquals(1f, loading.getAssets().getProgress());
        assertEquals(4, Headless.<Table>field(loading, "table").getChildren().size);
        assertNotNull(AudioController.getInstance());
    }

    @Test
    void theMenuButtonsReportTheirCodes() {
        ArrayList<Integer> codes = new ArrayList<>();
        // The listener only records each code rather than switching screens; `finally` puts `game`
        // back as the listener so later tests can still navigate.
        menu.setScreenListener((screen, code) -> codes.add(code));
        try {
            for (int i = 0; i < 4; i++) {
                click(menuButton(i));
            }
        } finally {
            menu.setScreenListener(game);
        }
        // The codes must arrive in button order, index 0 to 3.
        assertEquals(java.util.List.of(MenuMode.startCode, MenuMode.levelSelectionCode,
                MenuMode.settingsCode, MenuMode.creditsCode), codes);
    }

    @Test
    void startOpensTheSavedLevel() {
        // With saved level 3, Start must open the level named "tutorial_shoot".
        SaveModel.getInstance().setLevel(3);
        click(menuButton(0));
        playing = (GameMode) game.getScreen();
        frames(1);
        assertEquals("tutorial_shoot", levelName());
    }

    @Test
    void levelSelectionPlaysUnlockedLevelsOnly() {
        // With saved level 2, button index 2 stays locked and index 1 can be played.
        SaveModel.getInstance().setLevel(2);
        click(menuButton(1));
        LevelSelectMode select = (LevelSelectMode) game.getScreen();
        TextButton[] levels = Headless.field(select, "levelButtons");
        assertEquals(8, levels.length);
        click(levels[2]);
        // Clicking the locked button leaves the level select screen in place.
        assertSame(select, game.getScreen());
        click(button(Headless.field(select, "stage"), "Back"));
        assertSame(menu, game.getScreen());

        click(menuButton(1));
        select = (LevelSelectMode) game.getScreen();
        click(Headless.<TextButton[]>field(select, "levelButtons")[1]);
        playing = (GameMode) game.getScreen();
        frames(1);
        assertEquals("tutorial_jump", levelName());
    }

    @Test
    void settingsRebindAKeyAndSaveOnEscape() {
        InputController input = InputController.getInstance();
        try {
            click(menuButton(2));
            SettingsMode settings = (SettingsMode) game.getScreen();
            // Clicking the jump key row makes the next released key become the jump binding.
            click(Headless.field(settings, "jumpKeyStack"));
            Gdx.input.getInputProcessor().keyUp(Input.Keys.K);
            assertEquals(Input.Keys.K, input.getKeyForControl(InputController.indexKeyToChange.JUMP));
            // Escape leaves settings for the menu and writes the binding to the "plumeSettings"
            // preferences under "moveJumpKey".
            Gdx.input.getInputProcessor().keyUp(Input.Keys.ESCAPE);
            assertSame(menu, game.getScreen());
            assertEquals(Input.Keys.K, Gdx.app.getPreferences("plumeSettings").getInteger("moveJumpKey"));
        } finally {
            // Restores W as the jump key and saves, so K does not carry over into later tests.
            input.setKeyForControl(InputController.indexKeyToChange.JUMP, Input.Keys.W);
            SaveModel.getInstance().saveToFile();
        }
    }

    @Test
    void settingsQuitRevertsTheVolumes() {
        int saved = SaveModel.getInstance().getMusicVolume();
        click(menuButton(2));
        SettingsMode settings = (SettingsMode) game.getScreen();
        Slider music = Headless.field(settings, "musicSlider");
        // Picks a value that always differs from the saved one: a saved 10 gives 90, and any other
        // value, such as 50, gives 10.
        music.setValue(saved == 10 ? 90 : 10);
        // Quit must discard the change and put both the slider and the save model back to the
        // saved volume.
        click(button(Headless.field(settings, "stage"), "Quit"));
        assertSame(menu, game.getScreen());
        assertEquals(saved, (int) music.getValue());
        assertEquals(saved, SaveModel.getInstance().getMusicVolume());
    }

    @Test
    void creditsBackReturnsToTheMenu() {
        click(menuButton(3));
        Screen credits = game.getScreen();
        assertTrue(credits instanceof CreditsMode);
        // Renders one frame before clicking Back, so the credits screen is drawn at least once.
        credits.render(STEP);
        click(button(Headless.field(credits, "stage"), "Back"));
        assertSame(menu, game.getScreen());
    }

    @Test
    void thePauseMenuResumesRestartsOpensSettingsAndLeaves() {
        play(0);
        Stage stage = Headless.field(playing, "stage");
        // Escape pauses the game, which shows as `active` being false after one frame.
        Gdx.input.getInputProcessor().keyUp(Input.Keys.ESCAPE);
        frames(1);
        assertFalse(Headless.<Boolean>field(playing, "active"));
        click(button(stage, "Resume"));
        assertTrue(Headless.<Boolean>field(playing, "active"));

        // Holds D from frame 0 until it is released at frame 30, moving the player, so that
        // Restart returning x to 2.5 shows it actually reset the level.
        run("0:kd D;30:ku D", 31);
        Gdx.input.getInputProcessor().keyUp(Input.Keys.ESCAPE);
        frames(1);
        click(button(stage, "Restart"));
        assertEquals(2.5f, cupid().getX(), 0.01f);

        Gdx.input.getInputProcessor().keyUp(Input.Keys.ESCAPE);
        frames(1);
        click(button(stage, "Settings"));
        assertTrue(game.getScreen() instanceof SettingsMode);
        // Escape from settings opened by the pause menu returns to the paused level rather than
        // the menu, and the level is active again.
        Gdx.input.getInputProcessor().keyUp(Input.Keys.ESCAPE);
        assertSame(playing, game.getScreen());
        assertTrue(Headless.<Boolean>field(playing, "active"));

        Gdx.input.getInputProcessor().keyUp(Input.Keys.ESCAPE);
        frames(1);
        click(button(stage, "Return to Menu"));
        assertSame(menu, game.getScreen());
    }
}

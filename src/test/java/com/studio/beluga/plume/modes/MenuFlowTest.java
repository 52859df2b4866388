package com.studio.beluga.plume.modes;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Screen;
import com.studio.beluga.plume.Headless;
import com.studio.beluga.plume.controllers.AudioController;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MenuFlowTest {
    @BeforeAll
    static void start() {
        Headless.start();
    }

    /** Creates the game as the launcher does and renders until the menu is built */
    static ModeController boot() {
        ModeController game = new ModeController(false);
        game.create();
        for (int i = 0; i < 400 && Headless.<Boolean>field(game.getScreen(), "doneLoading") == false; i++) {
            game.render();
        }
        return game;
    }

    @Test
    void loadingScreenWalksThenShowsTheMenu() {
        ModeController game = boot();
        MenuMode menu = (MenuMode) game.getScreen();
        assertTrue(Headless.<Boolean>field(menu, "doneLoading"));
        assertEquals(1f, menu.getAssets().getProgress());
        assertNotNull(AudioController.getInstance());
    }
}

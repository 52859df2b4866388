/*
 * Drives the level editor's Swing grid with synthetic mouse events against a LevelEditorState
 * built over a running GameMode, then checks the grid, the editor's objects and the info panel.
 * One test places a platform row, Cupid, a goal and an enemy, erases some of them, and plays the
 * result in the game until it is won. The other calls the private parseCharacters on a tutorial
 * level. The helpers turn a row and column into the pixel at that cell's centre.
 */
package com.studio.beluga.plume.level_editor;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.studio.beluga.plume.GameTestBase;
import com.studio.beluga.plume.Headless;
import com.studio.beluga.plume.assets.AssetDirectory;
import com.studio.beluga.plume.modes.GameMode;
import org.junit.jupiter.api.Test;

import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import javax.swing.JButton;

class LevelEditorTest extends GameTestBase {
    /** Grid cells are 960 / 64 = 15 pixels wide */
    private static final int CELL = 15;

    /**
     * x comes from the column and y from the row; adding 7 lands inside a 15-pixel cell, so row
     * 34, column 0 is pixel (7, 517).
     */
    private static void mouse(Grid grid, int id, int row, int col) {
        grid.dispatchEvent(new MouseEvent(grid, id, 0, 0, col * CELL + 7, row * CELL + 7, 1, false,
                MouseEvent.BUTTON1));
    }

    /**
     * A press and a release on the same cell, like a click.
     */
    private static void press(Grid grid, int row, int col) {
        mouse(grid, MouseEvent.MOUSE_PRESSED, row, col);
        mouse(grid, MouseEvent.MOUSE_RELEASED, row, col);
    }

    private static LevelEditorState editor() {
        // The editor is handed the game mode opened on level 0 and the game's constants JSON.
        GameMode mode = play(0);
        JsonValue constants = Headless.<AssetDirectory>field(game, "directory").getEntry("constants", JsonValue.class);
        return new LevelEditorState(mode, constants);
    }

    @Test
    void theGridsToolsBuildALevelThatPlayRuns() throws InterruptedException {
        LevelEditorState state = editor();
        Grid grid = new Grid(LevelEditorState.GRID_WIDTH, LevelEditorState.GRID_HEIGHT, state);

        state.setCurrentTile(Tile.PLATFORM);
        // Pressing at column 0 and dragging through column 63 paints the whole of row 34 with
        // platform.
        mouse(grid, MouseEvent.MOUSE_PRESSED, 34, 0);
        for (int c = 1; c < 64; c++) {
            mouse(grid, MouseEvent.MOUSE_DRAGGED, 34, c);
        }
        mouse(grid, MouseEvent.MOUSE_RELEASED, 34, 63);
        assertEquals(Tile.PLATFORM, state.getGridTile(34, 40));

        state.setCurrentTile(Tile.CUPID);
        // The second press moves Cupid: column 4 is empty again, and the CUPID tile is found at
        // row 31, column 9.
        press(grid, 33, 4);
        press(grid, 33, 8);
        assertEquals(Tile.NONE, state.getGridTile(33, 4));
        assertEquals(Tile.CUPID, state.getGridTile(31, 9));
        state.setCurrentTile(Tile.TUTORIAL_GOAL);
        press(grid, 33, 56);
        state.setCurrentTile(Tile.ENEMY);
        press(grid, 33, 30);
        assertEquals(1, state.getEnemies().size());

        // The pointer shows the path buttons for the enemy, and hides them again for Cupid.
        Info info = new Info(LevelEditorState.INFO_PANEL_WIDTH, LevelEditorState.GRID_HEIGHT, state);
        JButton setPath = Headless.field(info, "setPathBtn");
        state.setCurrentTile(null);
        press(grid, 33, 30);
        assertTrue(setPath.isVisible());
        press(grid, 32, 9);
        assertFalse(setPath.isVisible());

        // NONE erases: a press on row 33, column 31, beside the placed enemy, removes it, and one
        // on row 34, column 63 clears that platform cell.
        state.setCurrentTile(Tile.NONE);
        press(grid, 33, 31);
        assertEquals(0, state.getEnemies().size());
        press(grid, 34, 63);
        assertEquals(Tile.NONE, state.getGridTile(34, 63));

        state.setCurrentTile(null);
        press(grid, 32, 9);
        assertSame(state.getCupid(), state.getCurrentObject());

        state.playLevel();
        // Polls every 10 ms, for about 2 s at most, until the game's current level is the editor's
        // temp level.
        for (int i = 0; i < 200 && !levelName().equals("temp"); i++) {
            Thread.sleep(10);
        }
        assertEquals("temp", levelName());
        assertEquals(4.5f, cupid().getX(), 0.01f);
        // Holding right from x 4.5 must reach the goal placed at column 56 within 400 frames.
        hold(RIGHT);
        assertTrue(untilVictory(400));
    }

    @Test
    void aGoalLevelWithoutNpcsLoadsItsCharacters() throws Exception {
        LevelEditorState state = editor();
        JsonValue level = new JsonReader().parse(Gdx.files.internal("levels/tutorial_move.json"));
        // The level is read from its JSON file and passed to the private parseCharacters by
        // reflection.
        Method parse = LevelEditorState.class.getDeclaredMethod("parseCharacters", JsonValue.class);
        parse.setAccessible(true);
        parse.invoke(state, level);
        assertEquals(-1, state.getNPC1().row);
        assertEquals(-1, state.getNPC2().row);
        assertEquals(33, state.getCupid().row);
        assertEquals(4, state.getCupid().col);
    }
}

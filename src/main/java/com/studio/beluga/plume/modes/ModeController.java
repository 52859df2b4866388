package com.studio.beluga.plume.modes;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.studio.beluga.plume.GameCanvas;
import com.studio.beluga.plume.assets.AssetDirectory;
import com.studio.beluga.plume.controllers.AudioController;
import com.studio.beluga.plume.level_editor.LevelEditor;
import com.studio.beluga.plume.models.Level;
import com.studio.beluga.plume.util.SaveModel;
import com.studio.beluga.plume.util.ScreenListener;

import java.util.ArrayList;

/**
 * Root game object. It owns the canvas and every mode, and switches between modes based on the
 * screen and exit code each one reports.
 */
public class ModeController extends Game implements ScreenListener {
    /** To manage asset loading */
    AssetDirectory directory;
    /**
     * The game canvas to draw to
     */
    private GameCanvas canvas;

    /**
     * Player modes for the game
     */
    private GameMode playing;
    private SettingsMode settings;
    private LevelSelectMode levelSelection;
    private CreditsMode credits;
    private MenuMode menu;

    private boolean launchLevelEditor;
    private ArrayList<Level> levels;

    public ModeController(boolean launchLevelEditor) {
        super();
        this.launchLevelEditor = launchLevelEditor;
    }

    @Override
    public void create() {
        canvas = new GameCanvas();


        // Start at menu
        menu = new MenuMode(canvas);
        menu.setScreenListener(this);
        setScreen(menu);
    }

    /**
     * Called when the Application is destroyed.
     * <p>
     * This is preceded by a call to pause().
     */
    @Override
    public void dispose() {

        Screen screen = getScreen();
        // setScreen(null) hides the current screen before it is disposed.
        setScreen(null);
        screen.dispose();

        canvas.dispose();
        canvas = null;

        // Unload all of the resources
        if (directory != null) {
            // Only set after the menu has been left once. Before that, there is nothing here to
            // unload.
            directory.unloadAssets();
            directory.dispose();
            directory = null;
        }

        super.dispose();
    }

    /**
     * Called when the Application is resized.
     * <p>
     * This can happen at any point during a non-paused state but will never happen
     * before a call to {@link #create()}.
     *
     * @param width  the new width in pixels
     * @param height the new height in pixels
     */
    @Override
    public void resize(int width, int height) {
        // The canvas is resized before the current screen is told, so the screen sees the new
        // canvas size.
        canvas.resize();
        super.resize(width, height);

    }

    /**
     * Reads the level names from the "levels" entry and parses levels/<name>.json for each. List
     * order sets each level's index, and a repeated name is loaded twice.
     */
    public void populateLevels() {
        Json json = new Json();
        JsonReader jsonReader = new JsonReader();
        JsonValue levelNamesJson = directory.getEntry("levels", JsonValue.class);
        ArrayList<String> levelNames = json.fromJson(ArrayList.class,
                levelNamesJson.get("levelNames").toJson(JsonWriter.OutputType.json));
        levels = new ArrayList<Level>();
        for (String name : levelNames) {
            JsonValue levelJson = jsonReader.parse(Gdx.files.internal("levels/" + name + ".json"));
            levels.add(Level.parseLevel(name, levelJson));
        }
    }

    private void populateModes() {
        playing = new GameMode(canvas);
        playing.setScreenListener(this);
        playing.populate(directory);

        // Levels must be parsed before they are handed to the game mode, and before level
        // selection is sized by the level count.
        populateLevels();
        playing.setLevels(levels);

        levelSelection = new LevelSelectMode(canvas, levels.size());
        levelSelection.setScreenListener(this);
        levelSelection.populate(directory);

        settings = new SettingsMode(canvas);
        settings.setScreenListener(this);
        settings.populate(directory);

        credits = new CreditsMode(canvas);
        credits.setScreenListener(this);
        credits.populate(directory);
    }

    /**
     * The given screen has made a request to exit its player mode.
     *
     * This is the method that loads in the next mode. When the menu is left
     * for the first time, all other modes are created from the loaded assets.
     *
     * @param screen   The player mode requesting to exit
     * @param exitCode The state of the player mode on exit.
     */
    @Override
    public void exitScreen(Screen screen, int exitCode) {
        if (screen == menu) {
            if (menu.justLoaded()){
                // The other modes are built from the menu's asset directory, which is complete
                // only once the menu buttons exist.
                directory = menu.getAssets();
                populateModes();
            }
            if (exitCode == MenuMode.startCode) {
                AudioController.getInstance().stopMenuMusic();
                AudioController.getInstance().playGameMusic();
                setScreen(playing);
                // The saved level is one above the index setLevel takes; a saved 3 opens index 2.
                playing.setLevel(SaveModel.getInstance().getLevel() - 1);
                if (launchLevelEditor) {
                    JsonValue constants = directory.getEntry("constants", JsonValue.class);
                    new LevelEditor(playing, constants);
                }
        } else if (exitCode == MenuMode.levelSelectionCode) {
            setScreen(levelSelection);
        } else if (exitCode == MenuMode.settingsCode) {
            setScreen(settings);
            // The caller value tells settings where to return, matching the settings branch below.
            settings.setCaller(SettingsMode.menuKeyCode);
        } else if (exitCode == MenuMode.creditsCode) {
            setScreen(credits);
            }
        } else if (screen == levelSelection) {
            if (exitCode == LevelSelectMode.exitCode) {
                setScreen(menu);
            } else {
                AudioController.getInstance().stopMenuMusic();
                AudioController.getInstance().playGameMusic();
                setScreen(playing);
                playing.setLevel(exitCode);
            }

        } else if (screen == playing) {
            // The game is paused before leaving it; returning from settings resumes it.
            playing.pause();
            if (exitCode == GameMode.menuCode) {
                AudioController.getInstance().stopGameMusic();
                AudioController.getInstance().playMenuMusic();
                setScreen(menu);
            } else if (exitCode == GameMode.settingsCode) {
                settings.setScreenListener(this);
                setScreen(settings);
                settings.setCaller(SettingsMode.gameKeyCode);
                // The settings mode is repopulated each time it is opened from the game.
                settings.populate(directory);
            }
        } else if (screen == settings) {
            if (exitCode == SettingsMode.gameKeyCode) {
                playing.resume();
                setScreen(playing);
            } else if (exitCode == SettingsMode.menuKeyCode) {
                setScreen(menu);
            }
        } else if (screen == credits) {
            setScreen(menu);
        } else {
            // A screen that matches no known mode ends the application.
            Gdx.app.exit();
        }
    }
}

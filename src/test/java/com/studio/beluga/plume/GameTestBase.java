package com.studio.beluga.plume;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.math.Vector2;
import com.studio.beluga.plume.controllers.CupidController;
import com.studio.beluga.plume.controllers.NPCController;
import com.studio.beluga.plume.models.Arrow;
import com.studio.beluga.plume.models.Character;
import com.studio.beluga.plume.models.Cupid;
import com.studio.beluga.plume.models.Enemy;
import com.studio.beluga.plume.models.Level;
import com.studio.beluga.plume.modes.GameMode;
import com.studio.beluga.plume.modes.MenuMode;
import com.studio.beluga.plume.modes.ModeController;
import com.studio.beluga.plume.util.PooledList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import java.util.ArrayList;

/**
 * Boots the game once, as the launcher does, and drives it the way a player does: keys, the
 * mouse and frames of 1/60 s.
 */
public abstract class GameTestBase {
    protected static final float STEP = 1 / 60f;
    protected static ModeController game;
    protected static MenuMode menu;
    /** The game mode of the last startGame */
    protected static GameMode playing;

    @BeforeAll
    static void boot() {
        Headless.start();
        if (game != null) {
            return;
        }
        game = new ModeController(false);
        game.create();
        menu = (MenuMode) game.getScreen();
        for (int i = 0; i < 600 && !Headless.<Boolean>field(menu, "doneLoading"); i++) {
            game.render();
        }
    }

    @BeforeEach
    void releaseInput() {
        Headless.keys.clear();
        Headless.mouseDown = false;
    }

    /** Presses Start in the menu, then opens the level with the given index */
    protected static GameMode play(int level) {
        game.exitScreen(menu, MenuMode.startCode);
        playing = (GameMode) game.getScreen();
        playing.render(STEP);
        playing.initLevel(level);
        return playing;
    }

    protected static void frames(int n) {
        for (int i = 0; i < n; i++) {
            game.getScreen().render(STEP);
        }
    }

    protected static void hold(int key) { Headless.keys.add(key); }

    protected static void release(int key) { Headless.keys.remove(key); }

    /** Presses and releases a key over a few frames */
    protected static void tap(int key) {
        hold(key);
        frames(3);
        release(key);
        frames(2);
    }

    /**
     * Plays the given frames with scripted input: "frame:action,...;frame:action" where an action
     * is "kd KEY" or "ku KEY" (a key down or up, by its libGDX name), "m X Y" (the mouse at window
     * pixels, y up), "md" or "mu" (the left button down or up). Actions run before their frame.
     */
    protected static void run(String script, int frameCount) {
        java.util.Map<Integer, String> actions = new java.util.HashMap<>();
        for (String step : script.split(";")) {
            String[] p = step.split(":", 2);
            actions.merge(Integer.parseInt(p[0]), p[1], (a, b) -> a + "," + b);
        }
        for (int f = 0; f < frameCount; f++) {
            for (String action : actions.getOrDefault(f, "").split(",")) {
                String[] p = action.trim().split(" ");
                switch (p[0]) {
                    case "kd": hold(Input.Keys.valueOf(p[1])); break;
                    case "ku": release(Input.Keys.valueOf(p[1])); break;
                    case "m": Headless.mouseX = Integer.parseInt(p[1]); Headless.mouseY = 720 - Integer.parseInt(p[2]); break;
                    case "md": Headless.mouseDown = true; break;
                    case "mu": Headless.mouseDown = false; break;
                    default: break;
                }
            }
            frames(1);
        }
    }

    /** Plays frames until the level is won, at most the given number */
    protected static boolean untilVictory(int maxFrames) {
        for (int i = 0; i < maxFrames && !victory(); i++) {
            frames(1);
        }
        return victory();
    }

    /** Clicks an actor of the current screen's stage through its input processor */
    protected static void click(Actor actor) {
        // A frame lays the stage out before its buttons are found.
        game.getScreen().render(STEP);
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        Stage stage = actor.getStage();
        stage.stageToScreenCoordinates(p);
        Headless.click(p.x, p.y);
    }

    /** Finds the text button with the given label on a stage */
    protected static TextButton button(Stage stage, String text) {
        ArrayList<Actor> open = new ArrayList<>();
        open.add(stage.getRoot());
        while (!open.isEmpty()) {
            Actor a = open.remove(0);
            if (a instanceof TextButton && ((TextButton) a).getText().toString().equals(text)) {
                return (TextButton) a;
            }
            if (a instanceof Group) {
                for (Actor child : ((Group) a).getChildren()) {
                    open.add(child);
                }
            }
        }
        throw new AssertionError("no button " + text);
    }

    protected static Cupid cupid() {
        return Headless.<CupidController>field(playing, "cupidController").getCupid();
    }

    protected static Character npc(int which) {
        return Headless.<NPCController>field(playing, "npcController" + which).getNpc();
    }

    protected static PooledList<Enemy> enemies() {
        return Headless.field(playing, "enemies");
    }

    protected static ArrayList<Arrow> arrows() {
        return Headless.field(playing, "arrows");
    }

    protected static String levelName() {
        return Headless.<Level>field(playing, "currentLevel").getName();
    }

    protected static boolean victory() {
        return Headless.field(playing, "victory");
    }

    protected static final int LEFT = Input.Keys.A, RIGHT = Input.Keys.D, JUMP = Input.Keys.W,
            PICK_UP = Input.Keys.F;
}

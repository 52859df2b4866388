/*
 * Plays levels through the booted game the way a player would. play opens a level by index; held
 * keys, taps and scripted mouse runs then advance frames of 1/60 s, and the checks read GameMode's
 * private state through Headless.field. Where drawing is checked, the mode's canvas is swapped for
 * a Mockito spy with Headless.set, so that its draw calls can be verified. The game, SaveModel and
 * preferences are shared by all tests, so progress saved by one test is still there in the next.
 */
package com.studio.beluga.plume.modes;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.studio.beluga.plume.GameCanvas;
import com.studio.beluga.plume.GameTestBase;
import com.studio.beluga.plume.Headless;
import com.studio.beluga.plume.controllers.NPCController;
import com.studio.beluga.plume.models.Arrow;
import com.studio.beluga.plume.models.Enemy;
import com.studio.beluga.plume.util.SaveModel;
import org.junit.jupiter.api.Test;

/** Plays the levels with the inputs a player gives. */
class GameModeTest extends GameTestBase {

    @Test
    void eachTutorialLevelShowsItsOverlay() {
        play(0);
        // The spied canvas is set once, then checked for each of the eight tutorial levels, level
        // i against overlay field i.
        GameCanvas canvas = spy(Headless.<GameCanvas>field(playing, "canvas"));
        Headless.set(playing, "canvas", canvas);
        String[] overlays = {"tutorialMoveTexture", "tutorialJumpTexture", "tutorialShootTexture",
                "tutorialNPCsTexture", "tutorialUnjumpableTexture", "tutorialStunTexture",
                "tutorialLovestrikeTexture", "tutorialPickUpArrowTexture"};
        for (int i = 0; i < overlays.length; i++) {
            playing.initLevel(i);
            // Clearing first means only the draws of the one frame that follows are verified.
            clearInvocations(canvas);
            frames(1);
            Object overlay = Headless.field(playing, overlays[i]);
            // The overlay field may hold a Texture or a TextureRegion, and each needs its own draw
            // overload; same() demands that very object.
            if (overlay instanceof Texture) {
                verify(canvas).draw(same((Texture) overlay), any(Color.class), anyFloat(), anyFloat(),
                        anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat());
            } else {
                verify(canvas).draw(same((TextureRegion) overlay), any(Color.class), anyFloat(), anyFloat(),
                        anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat());
            }
        }
    }

    @Test
    void walkingToTheGoalWinsAndOpensTheNextLevel() {
        play(0);
        assertEquals("tutorial_move", levelName());
        hold(RIGHT);
        // 240 frames are four seconds of holding right.
        frames(240);
        assertTrue(victory());
        assertTrue(cupid().reachedGoal());
        // Each firework particle shrinks once a frame, however many there are.
        Object[] particles = Headless.field(Headless.field(Headless.field(playing, "goal"), "firework"), "particles");
        // The scale is read on the winning frame and must be positive, so that the next frame's
        // shrink can be measured.
        float scale = Headless.field(particles[0], "scale");
        assertTrue(scale > 0);
        frames(1);
        // One frame takes 0.0015 off the scale.
        assertEquals(scale - 0.0015f, Headless.<Float>field(particles[0], "scale"), 1e-5f);
        // That makes 150 frames after the win before tutorial_jump opens; progress is 1-based, so
        // reaching level index 1 means at least 2.
        frames(149);
        assertEquals("tutorial_jump", levelName());
        assertTrue(SaveModel.getInstance().getLevel() >= 2);
    }

    @Test
    void aSecondPressInTheAirJumpsAgainButHoldingTheKeyDoesNot() {
        play(1);
        // Thirty frames let Cupid settle before the jump key is held for a whole second.
        frames(30);
        hold(JUMP);
        float top = 0;
        for (int i = 0; i < 60; i++) {
            frames(1);
            top = Math.max(top, cupid().getY());
        }
        // One jump of five tiles: 2.5 units above the floor.
        assertEquals(1.75f + 2.5f, top, 0.3f);

        release(JUMP);
        frames(60);
        // Each tap holds the key for three frames and releases it for two, so the second press
        // comes 17 frames after the first, while Cupid is still in the air.
        tap(JUMP);
        frames(12);
        tap(JUMP);
        top = 0;
        for (int i = 0; i < 60; i++) {
            frames(1);
            top = Math.max(top, cupid().getY());
        }
        assertTrue(top > 1.75f + 4f, "double jump reached " + top);
    }

    @Test
    void jumpsAndADoubleJumpClimbToTheGoalLedge() {
        play(1);
        hold(RIGHT);
        frames(60);
        tap(JUMP);          // onto the step
        frames(33);
        tap(JUMP);          // from the step...
        frames(13);
        tap(JUMP);          // ...and again in the air
        frames(200);
        assertTrue(victory());
        assertEquals(6.75f, cupid().getY(), 0.1f);
    }

    @Test
    void anArrowShotIntoAWallSticksAndCanBeStoodOn() {
        play(2);
        // Right is held from frame 0 to 87; the mouse is put at window pixel (800, 130), y up, and
        // its button is held from frame 105 to 124.
        run("0:kd D;88:ku D;100:m 800 130;105:md;125:mu", 140);
        assertEquals(1, arrows().size());
        Arrow arrow = arrows().get(0);
        assertTrue(arrow.isStatic());
        assertEquals(20, arrow.getX(), 0.1f);

        // Each run counts frames from its own start, so this one begins at frame 0 again.
        run("0:kd D;18:kd W;30:ku W", 60);
        // Standing on the arrow, against the wall
        assertEquals(arrow.getY() + 0.8f, cupid().getY(), 0.15f);
        run("5:kd W;15:ku W;28:kd W;38:ku W", 60);
        assertTrue(untilVictory(200));
    }

    @Test
    void aShotIsRefusedWhenAWallIsCloserThanOneUnit() {
        play(2);
        // After walking right for 150 frames, holding the mouse at (1000, 80) shows the ray but
        // leaves canShoot false.
        run("0:kd D;150:ku D;170:m 1000 80;171:md", 175);
        assertTrue(Headless.<Boolean>field(playing, "drawRay"));
        assertFalse(Headless.<Boolean>field(playing, "canShoot"));
        // Held over Cupid, the ray keeps its last place instead of growing each frame.
        Vector2 end = Headless.<Vector2>field(playing, "rayEnd").cpy();
        // Converts Cupid's position to window pixels at 40 per unit, flipping y against the
        // 720-pixel height because the mouse y counts down from the top.
        Headless.mouseX = (int) (cupid().getX() * 40);
        Headless.mouseY = 720 - (int) (cupid().getY() * 40);
        frames(3);
        assertEquals(end, Headless.field(playing, "rayEnd"));
        // Releasing while canShoot is false must add no arrow.
        Headless.mouseDown = false;
        frames(3);
        assertEquals(0, arrows().size());
    }

    @Test
    void pickingUpRemovesTheNearestArrow() {
        play(2);
        // Two shots, aimed at y 130 and 200 pixels, each with the button held for five frames.
        run("0:m 800 130;1:md;6:mu;27:m 800 200;28:md;33:mu", 80);
        assertEquals(2, arrows().size());
        hold(PICK_UP);
        frames(3);
        // Holding F only highlights an arrow; the arrow goes when the key is released.
        assertTrue(Headless.<Boolean>field(playing, "highlightClosestArrow"));
        release(PICK_UP);
        frames(3);
        assertEquals(1, arrows().size());
        assertEquals(5f, arrows().get(0).getY(), 0.3f);
    }

    @Test
    void npcsTurnAtChasmsAndAnArrowTurnsThemTowardTheReunion() {
        play(3);
        // Ten seconds without input must not win.
        frames(600);
        // NPC1 walked off the plateau into the left pit and turns at its edges.
        assertTrue(npc(1).getX() < 4);
        assertFalse(victory());

        playing.initLevel(3);
        // A click at (700, 272) shoots, and NPC1 must then face right.
        run("40:m 700 272;41:md;50:mu", 60);
        assertTrue(npc(1).getFacingRight());
        assertTrue(untilVictory(300));
        // 300 more frames reach the next level, gap; the raised progress must also be stored under
        // level in the plumeSettings preferences.
        frames(300);
        assertEquals("gap", levelName());
        assertTrue(SaveModel.getInstance().getLevel() >= 5);
        assertTrue(Gdx.app.getPreferences("plumeSettings").getInteger("level") >= 5);
    }

    @Test
    void npcsJumpAGapToMeet() {
        play(4);
        float top = 0;
        // Tracks NPC1's highest y until the win, for at most 400 frames.
        for (int i = 0; i < 400 && !victory(); i++) {
            frames(1);
            top = Math.max(top, npc(1).getY());
        }
        assertTrue(victory());
        assertTrue(top > 3, "NPC1 jumped to " + top);
    }

    @Test
    void anEnemyKillsOnTouchAndTheLevelRestarts() {
        play(5);
        GameCanvas canvas = spy(Headless.<GameCanvas>field(playing, "canvas"));
        Headless.set(playing, "canvas", canvas);
        // A blank 64x48 texture replaces the broken heart so that its draw can be matched: origin
        // 32, 24 is half of 64x48, and 640, 360 is half of the 1280x720 window that Headless sets.
        Texture heart = new Texture(new Pixmap(64, 48, Pixmap.Format.RGBA8888));
        Headless.set(playing, "brokenHeartTexture", heart);
        hold(RIGHT);
        frames(100);
        assertFalse(cupid().isAlive());
        // The broken heart is scaled about its own centre, in the middle of the screen.
        verify(canvas, atLeastOnce()).draw(same(heart), any(Color.class), eq(32f), eq(24f), eq(640f),
                eq(360f), eq(0f), anyFloat(), anyFloat());
        release(RIGHT);
        // 40 frames after release, Cupid is alive again near the start, at x 2.5.
        frames(40);
        assertTrue(cupid().isAlive());
        assertEquals(2.5f, cupid().getX(), 0.5f);
    }

    @Test
    void aStunnedEnemyIsHarmlessGroundAndRespawnsLater() {
        play(5);
        // A click at (560, 70) shoots the first enemy.
        run("30:m 560 70;31:md;40:mu", 60);
        Enemy enemy = enemies().get(0);
        assertTrue(enemy.isStunned());
        assertTrue(enemy.isSafeGround());
        Vector2 stunnedAt = enemy.getPosition().cpy();

        // Walking right and jumping at frame 80 carries Cupid over the stunned enemy.
        run("0:kd D;80:kd W;90:ku W", 120);
        assertTrue(cupid().isAlive());
        assertTrue(cupid().getX() > stunnedAt.x + 2, "Cupid crossed the enemy");
        assertTrue(untilVictory(200));

        playing.initLevel(5);
        run("30:m 560 70;31:md;40:mu", 60);
        assertTrue(enemies().get(0).isStunned());
        // 15 * 60 frames are fifteen seconds at 1/60 s; the enemy is fetched from the list again
        // afterwards.
        frames(15 * 60);
        enemy = enemies().get(0);
        assertFalse(enemy.isStunned());
        assertFalse(enemy.isSafeGround());
    }

    @Test
    void twoStunnedEnemiesAreLovestruckAndWalkTogether() {
        play(6);
        // Enemies that touch without love are not counted, before or after.
        Enemy first = enemies().get(0);
        Enemy second = enemies().get(1);
        // Placing the second enemy 0.9 units from the first makes them touch for two frames; it is
        // then moved away to (20.75, 1.75).
        second.setPosition(first.getX() + 0.9f, first.getY());
        frames(2);
        second.setPosition(20.75f, 1.75f);
        frames(2);
        assertEquals(0, first.touchingEnemyCount);
        assertEquals(0, second.touchingEnemyCount);

        playing.initLevel(6);
        // The first enemy is stunned from (440, 70), Cupid walks right and jumps, and the second
        // enemy is stunned from (760, 60).
        run("20:m 440 70;21:md;30:mu;40:kd D;90:kd W;98:ku W;100:ku D;130:m 760 60;131:md;140:mu", 300);
        for (Enemy e : enemies()) {
            assertTrue(e.isLoveStruck());
            assertEquals(1, e.touchingEnemyCount);
        }
        // The pair must walk with their positions one unit apart.
        assertEquals(1f, enemies().get(0).getPosition().dst(enemies().get(1).getPosition()), 0.1f);
    }

    @Test
    void fallingOutOfTheWorldFailsAndRestarts() {
        play(4);
        // After 20 frames, holding right for 150 frames carries Cupid off the level.
        frames(20);
        hold(RIGHT);
        frames(150);
        assertFalse(cupid().isAlive());
        release(RIGHT);
        frames(40);
        assertTrue(cupid().isAlive());
        assertEquals(2.5f, cupid().getX(), 0.1f);
    }

    @Test
    void theRestartKeyRestartsAtOnce() {
        play(0);
        hold(RIGHT);
        frames(60);
        release(RIGHT);
        // tap takes five frames, and Cupid is back at x 2.5 when it ends.
        tap(Input.Keys.R);
        assertEquals(2.5f, cupid().getX(), 0.1f);
    }

    @Test
    void debugAndLevelKeys() {
        play(3);
        // P toggles debug in both GameMode and NPCController.
        tap(Input.Keys.P);
        assertTrue(Headless.<Boolean>field(playing, "debug"));
        NPCController npcController = Headless.field(playing, "npcController1");
        assertTrue(Headless.<Boolean>field(npcController, "debug"));
        tap(Input.Keys.P);
        assertFalse(Headless.<Boolean>field(playing, "debug"));

        // From index 3, N opens gap, and two presses of B go back to tutorial_shoot.
        tap(Input.Keys.N);
        assertEquals("gap", levelName());
        tap(Input.Keys.B);
        tap(Input.Keys.B);
        assertEquals("tutorial_shoot", levelName());
        // From index 7, N opens drop_npc.
        playing.initLevel(7);
        tap(Input.Keys.N);
        assertEquals("drop_npc", levelName());
    }

    @Test
    void droppingAnNpcByPickingUpItsArrowWinsAndTheLastLevelLeadsToTheFirst() {
        play(7);
        // Ten seconds without input must not win.
        frames(600);
        assertFalse(victory());

        playing.initLevel(7);
        // A click at (700, 300) shoots the arrow that NPC1 ends up standing on.
        run("20:m 700 300;21:md;30:mu", 300);
        // NPC1 stands on the arrow in the hole.
        assertEquals(8.2f, npc(1).getY(), 0.1f);
        // Picking the arrow up removes it and must lead to a win within 900 frames; 300 more
        // frames then open tutorial_move.
        tap(PICK_UP);
        assertEquals(0, arrows().size());
        assertTrue(untilVictory(900));
        frames(300);
        assertEquals("tutorial_move", levelName());
    }
}

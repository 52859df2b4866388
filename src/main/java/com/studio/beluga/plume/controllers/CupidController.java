package com.studio.beluga.plume.controllers;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.JsonValue;
import com.studio.beluga.plume.models.Cupid;

import java.util.HashMap;

/**
 * The class for managing Cupid
 */
public class CupidController {

    Cupid cupid;

    /**
     * True when jump was not held at the previous update.
     */
    boolean keyReleased;

    /**
     * Creates a cupid controller
     *
     * @param textures textures used to draw Cupid
     * @param x  The initial x-position of the center of Cupid
     * @param y The initial y-position of the center of Cupid
     */
    public CupidController(HashMap<Cupid.CupidTexture, Texture> textures, float x, float y, boolean startFacingRight, Vector2 scale, JsonValue constants) {
        cupid = new Cupid(textures, x, y, startFacingRight, scale, constants);
        keyReleased = true;
    }

    /**
     * Returns the Cupid that this is controlling
     *
     * @return Cupid that this is controlling
     */
    public Cupid getCupid() { return cupid; }

    /**
     * Updates the Cupid
     *
     * @param delta The time in seconds since the last frame
     */
    public void update(float delta) {
        InputController inputController = InputController.getInstance();
        // The && keeps enemyPlatform from being read when Cupid is not riding. Riding an unstunned
        // enemy kills Cupid and skips input that frame.
        if (cupid.ridingEnemy && !cupid.enemyPlatform.isStunned()) {
            cupid.setAlive(false);
        }
        else {
            cupid.setMovement(inputController.getHorizontal() * cupid.getAcceleration());
            // Jumping stays latched once set; input alone never clears it.
            cupid.setJumping(cupid.isJumping() || inputController.getJumpPressed());
            // A jump starts only on a fresh press or while grounded, so holding the key in the air
            // does not retrigger it.
            cupid.setStartJump(inputController.getJumpPressed() && (keyReleased || cupid.isGrounded()));
            cupid.applyForce(delta);
        }

        // Updated last, so the next frame sees this frame's key state.
        keyReleased = !inputController.getJumpPressed();
    }

    /**
     * Sets the filter data, used for collisions of Cupid to other objects
     */
    public void setFilter(Filter filter) {
        cupid.setFilterData(filter);
    }
}

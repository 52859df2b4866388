package com.studio.beluga.plume.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;
import com.studio.beluga.plume.GameCanvas;
import com.studio.beluga.plume.util.FilmStrip;

import java.util.HashMap;

/**
 * Model class for character, the player's avatar
 * Handles animation, aiming, and shooting
 */

public class Cupid extends Character {

    /**
     * Enum types of Cupid textures
      */
    public enum CupidTexture {
        COLLISION_BOX, IDLE, WALK, JUMP_UP, JUMP_DOWN, SHOOT, BODY_WALK, BODY_JUMP_UP,
        BODY_JUMP_DOWN, HEAD, BODY, BOW_ARM, BACK_ARM
    }

    // Animators
    protected FilmStrip bodyWalkAnimator;
    protected FilmStrip bodyJumpUpAnimator;
    protected FilmStrip bodyJumpDownAnimator;
    protected FilmStrip shootAnimator;

    // Textures and offsets of components
    private final Vector2 headOffset = new Vector2(0, -8);
    private final Vector2 bowArmOffset = new Vector2(-5, -10);
    private final Vector2 backArmOffset = new Vector2(-5, -10);
    HashMap<CupidTexture, Texture> textures; //our textures list
    private final Vector2 bodyOrigin;
    private final Vector2 headOrigin;
    private final Vector2 bowArmOrigin;
    private final Vector2 backArmOrigin;

    private boolean aimRight; //whether character is aiming right or left
    private boolean isAiming = false;
    private boolean isShooting = false;
    private float bowAngle;

    private boolean reachedGoal; //on goal

    /**
     * Initializes a Cupid object at position (x,y) with the respective textures
     * @param textures Map of Cupid's textures
     * @param x initial x position
     * @param y initial y position
     * @param startFacingRight true if initial aimRight direction is right
     * @param drawScale scale of objects relative to the canvas
     * @param constants Json containing game constants
     */
    public Cupid(HashMap<CupidTexture, Texture> textures, float x, float y, boolean startFacingRight, Vector2 drawScale, JsonValue constants) {
        // Every CupidTexture key read here must be in the map. HashMap.get returns null for a
        // missing key, and the getWidth/getHeight calls below would then throw.
        super(ObstacleType.CUPID, textures.get(CupidTexture.IDLE), textures.get(CupidTexture.WALK),
                textures.get(CupidTexture.JUMP_UP), textures.get(CupidTexture.JUMP_DOWN),
                textures.get(CupidTexture.IDLE), x, y, startFacingRight, drawScale, constants);
        this.textures = textures;
        bodyWalkAnimator = new FilmStrip(textures.get(CupidTexture.BODY_WALK), 1, 8, 0.25f, true);
        bodyJumpDownAnimator = new FilmStrip(textures.get(CupidTexture.BODY_JUMP_DOWN), 1, 2, 0.25f, true);
        bodyJumpUpAnimator = new FilmStrip(textures.get(CupidTexture.BODY_JUMP_UP), 1, 2, 0.25f, true);
        shootAnimator = new FilmStrip(textures.get(CupidTexture.SHOOT), 1, 7, 1f, false);
        // The body pivots and flips about its centre, so the standing pose mirrors in place.
        bodyOrigin = new Vector2(textures.get(CupidTexture.BODY).getWidth()/2f, textures.get(CupidTexture.BODY).getHeight()/2f);
        // These are assigned after the super call, so they replace any values the Character
        // constructor set.
        jumpsLeft = 2;
        maxJumps = 2;

        // The head pivots about the middle of its y = 0 edge, and each arm about the middle of its
        // x = 0 edge. They turn at one end instead of spinning about their centres.
        headOrigin = new Vector2(textures.get(CupidTexture.HEAD).getWidth()/2f, 0);
        bowArmOrigin = new Vector2(0, textures.get(CupidTexture.BOW_ARM).getHeight()/2f);
        backArmOrigin = new Vector2(0, textures.get(CupidTexture.BACK_ARM).getHeight()/2f);
    }

    /**
     * Function that runs every frame
     * goes to the next frame in an animation
     * @param delta Number of seconds since last animation frame
     */
    public void update(float delta) {
        super.update(delta);
        // The shoot strip moves forward by its speed on each unpaused frame. Once the frame index
        // reaches the strip size, isShooting clears and draw stops taking the shooting branch.
        if (!pauseAnimation && currentAnimation == shootAnimator) {
            currentFrame += currentAnimation.getSpeed();
            if (currentFrame >= currentAnimation.getSize()) {
                isShooting = false;
            }
        }

    }

    /** setter for isAiming
     * @param aiming new state of isAiming
     */
    public void setAiming(boolean aiming) {
        isAiming = aiming;
    }

    /** setter for isShooting
     * @param shooting new state of isShooting
     */
    public void setShooting(boolean shooting) {
        isShooting = shooting;
    }

    /** setter for facing direction
     * @param aimRight new aimRight
     */
    public void setAimRight(boolean aimRight) {
        this.aimRight = aimRight;
    }
    

    /** getter for aimRight
     * @return whether Cupid is aiming right
     */
    public boolean getAimRight() {
        return aimRight;
    }

    /**
     * @param angle degrees of Cupid's arm
     * @return final arm angle (degrees) to clamp at for head, aware of symmetry
     */

    private float clampAngle(float angle) {
        // Limits head tilt to 45 degrees either way. The input comes from calculateAngle, so it
        // lies in [-360, -270] or [-90, 90), and -315 is the same orientation as 45. Example:
        // bowAngle 120 becomes -60 and clamps to -45; bowAngle -100 becomes -280 and clamps to
        // -315.
        if (angle < -45 && angle >= -90) return -45;
        if (angle > 45 && angle <= 90) return 45;
        if (angle > 90 && angle <= 135) return 135; // aiming right, looking left
        if (angle > -315 && angle <= -270) return -315;
        return angle;
    }

    /**
     * @param angle degrees
     * @return converted arm angle (degrees) to clamp to for arms, aware of symmetry
     */
    private float calculateAngle(float angle) {
        // Back-half angles (magnitude 90 to 180, both ends included) are turned by 180 degrees to
        // the opposite direction. The mirroring itself comes from the dir scale in drawComponent.
        // Example: 150 becomes -30, and -120 becomes -300, the same orientation as 60.
        if ((angle >= 90 && angle <= 180) || (angle >= -180 && angle <= -90) ) return angle - 180; // aiming right, looking left
        return angle;
    }
    /** setter for reachedGoal
     * @param state new reachedGoal state
     */
    public void setReachedGoal(boolean state) {
        this.reachedGoal = state;
    }

    /** getter for reachedGoal
     * @return whether Cupid is at the goal
     */
    public boolean reachedGoal() {
        return reachedGoal;
    }

    /**
     * Draws a component (arm or head) of Cupid that can rotate
     * @param canvas Drawing context
     * @param texture texture of the component
     * @param origin rotation origin within the texture
     * @param offset position of the drawing relative to Cupid's position
     * @param angle to rotate the texture
     * @param dir direction to reflect the texture (dir=-1 for aiming left)
     */
    private void drawComponent(GameCanvas canvas, Texture texture, Vector2 origin, Vector2 offset, float angle, int dir) {
        // Offset x is multiplied by dir so the component sits on the mirrored side when aiming
        // left; offset y is not. dir is also the x scale, which flips the texture. Offsets are
        // added after scaling by drawScale, so they are in canvas units.
        canvas.draw(texture, Color.WHITE, origin.x, origin.y, getX()*drawScale.x + dir*offset.x, getY()*drawScale.y + offset.y,angle, dir, 1.0f);
    }

    /**
     * Update for Cupid's bowArm angle
     * @param angle in degrees
     */

    public void setBowAngle(float angle) {
        bowAngle = angle;
    }

    /** Draws cupid's body only */
    private void drawBodyOnly(GameCanvas canvas) {
        int bodyDir = faceRight ? 1 : -1;
        // The 1e-6 tolerance keeps a tiny vertical velocity from counting as a jump.
        if (!isGrounded() && Math.abs(getVY()) > 1e-6) { // jumping
            if (getVY() > 1e-6 && currentAnimation != bodyJumpDownAnimator) {
                setAnimation(bodyJumpDownAnimator);
            }
            else if (getVY() < 1e-6 && currentAnimation != bodyJumpUpAnimator ) {
                setAnimation(bodyJumpUpAnimator);
            }
            drawCurrentAnimation(canvas);
        }
        else if (getMovement() != 0) { // walking

            if (currentAnimation != bodyWalkAnimator) {
                setAnimation(bodyWalkAnimator);
            }
            drawCurrentAnimation(canvas);
        }
        else if (getMovement() == 0) { // standing still
            // Flipped by faceRight, not aimRight, so the body follows the walking direction while
            // head and arms follow the aim.
            canvas.draw(textures.get(CupidTexture.BODY), Color.WHITE, bodyOrigin.x, bodyOrigin.y,
                    getX() * drawScale.x, getY() * drawScale.y, 0, bodyDir, 1.0f);
        }
    }

    /**
     * Draw method of the character overrides Obstacle class method. Called when CUPID should be
     * drawn on screen.
     * Avatar body components are drawn independently when the Cupid is aiming, which allows
     * for the aiming animation. Every component is drawn at an offset from Cupid's position.
     *
     * @param canvas Drawing context
     */
    @Override
    public void draw(GameCanvas canvas) {
        // If not aiming or shooting, draw animations as per usual superclass method
        if (!isAiming && !isShooting) {
            super.draw(canvas);
        }

        // If aiming, draw the components independently
        else if (isAiming) {
            // Aiming wins: if isAiming and isShooting are both set, the shooting strip is not
            // drawn. Draw order sets the layering: back arm behind the body, then head, then bow
            // arm on top.
            int aimDir = aimRight ? 1 : -1;
            float adjustedBowAngle = calculateAngle(bowAngle);

            // Draw back arm
            drawComponent(canvas, textures.get(CupidTexture.BACK_ARM), backArmOrigin, backArmOffset, adjustedBowAngle, aimDir);

            // Draw body
            drawBodyOnly(canvas);

            // Draw head
            drawComponent(canvas, textures.get(CupidTexture.HEAD), headOrigin, headOffset, clampAngle(adjustedBowAngle), aimDir);

            // Draw front arm on top
            drawComponent(canvas, textures.get(CupidTexture.BOW_ARM), bowArmOrigin, bowArmOffset, adjustedBowAngle, aimDir);
        }

        // If shooting, draw the shooting animation
        else if (isShooting) {
            if (currentAnimation != shootAnimator) {
                setAnimation(shootAnimator);
            }
            drawCurrentAnimation(canvas);
        }
    }

    /**
     * Returns whether a point overlaps with cupid's body. Useful to check if cupid got hit.
     * @param point point to test out
     * @return whether or not point overlaps Cupid's hitbox
     */
    public boolean pointOverlapsCupid (Vector2 point) {
        // This is an axis-aligned box centred on Cupid's position, in world units, with inclusive
        // edges and rotation ignored. The point must use world units, not the canvas units that
        // getBowTipPos returns.
        return (point.x >= getX() - getWidth()/2f && point.x <= getX() + getWidth()/2f &&
                point.y >= getY() - getHeight()/2f && point.y <= getY() + getHeight()/2f);
    }

    /**
     * Calculates position at the tip of the bow
     * @param bowAngle angle of the bow
     * @return position at the bow tip
     */

    public Vector2 getBowTipPos(float bowAngle) {
        // The result is in canvas units: the position scaled by drawScale, plus the bow-arm offset
        // mirrored in x by aimDir. bowAngle goes straight to Math.cos/Math.sin, which take
        // radians. Example: aiming right at angle 0 with getX()*drawScale.x = 100 gives x = 100 -
        // 5 + 20 = 115.
        int aimDir = aimRight ? 1 : -1;
        float tipOffset = 20f;
        return new Vector2(getX()*drawScale.x + aimDir*bowArmOffset.x + (float) (tipOffset*Math.cos(bowAngle)),
                getY()*drawScale.y + bowArmOffset.y + (float) (tipOffset*Math.sin(bowAngle)));
    }


}

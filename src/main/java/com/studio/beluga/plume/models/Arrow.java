package com.studio.beluga.plume.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.JsonValue;
import com.studio.beluga.plume.GameCanvas;

/**
 * An arrow object.
 *
 * Arrows are instances of ArrowObstacle with separate textures for the
 * flying arrow, the static (stuck) arrow and the pickup indicator.
 */

public class Arrow extends ArrowObstacle {
    /** The texture used once the arrow is static */
    private TextureRegion  leftTexture;
    /**
     * The pickup indicator is drawn only by drawPickup, separately from draw.
     */
    private TextureRegion pickupTexture;

    /** The tint of the pickup indicator */
    private Color pickupTransparency;

    /** The sine transparency count of pickup indicator */
    private float transparencyCount;

    /** The length and height of an arrow */
    private static final float ARROW_LEN = 1.4f;
    private static final float ARROW_HEIGHT = .1f;

    /**
     * Shared by all arrows; each createArrow call takes the next value, so the generated names get
     * distinct suffixes.
     */
    private static int arrow_count = 0;

    /** Whether the arrow should become a static object when it hit (converted from non static object) **/
    private boolean makeStatic;
    /**
     * Pose kept through setTransformPos and setTransformAngle; this class never applies it to the
     * body.
     */
    private Vector2 transformPos;
    private float transformAngle;

    private boolean isTransformed;

    private boolean cupidJumpingThrough;
    private boolean npc1JumpingThrough;
    private boolean npc2JumpingThrough;

    /**
     * Added to transparencyCount on every drawPickup call; at 0.1 the sine completes one full
     * pulse in about 63 calls (2π / 0.1).
     */
    private float TRANSPARENCY_SPEED = 0.1f;

    public Arrow(float x, float y, float width, float height, JsonValue constants) {
        super(ObstacleType.ARROW, x, y, width, height,
                constants.get("Arrow").get("TailScale").asFloat(),
                constants.get("Arrow").get("ShaftScale").asFloat(),
                constants.get("Arrow").get("ArrowEndScale").asFloat(),
                constants.get("Arrow").get("TailEndScale").asFloat());

        this.cupidJumpingThrough = false;
        this.npc1JumpingThrough = false;
        this.npc2JumpingThrough = false;
        // A new arrow is not safe ground; markTransformed(true) turns that on.
        setSafeGround(false);

    }

    /**
     * Generate an arrow at the given position
     *
     * @param textureTemplate The texture to use for this arrow
     * @param leftTemplate The texture to use once the arrow is static
     * @param pickupTemplate The texture for the pickup indicator
     * @param startPos The initial position of the arrow
     * @param scale The draw scale, used to compute the arrow size from the texture
     * @param constants The arrow constants
     * @return A newly initialized arrow
     */
    public static Arrow createArrow(Texture textureTemplate, Texture leftTemplate, Texture pickupTemplate, Vector2 startPos, Vector2 scale, JsonValue constants) {
        TextureRegion texture = new TextureRegion(textureTemplate);
        TextureRegion leftTex = new TextureRegion(leftTemplate);
        TextureRegion pickupTex = new TextureRegion(pickupTemplate);

        // Compute the dimensions from the texture size and the scale
        float height = texture.getRegionHeight()/scale.y;
        float width = texture.getRegionWidth()/scale.x;

        Arrow arrow = new Arrow(startPos.x, startPos.y, width, height, constants);
        arrow.texture = texture;
        arrow.leftTexture = leftTex;
        arrow.pickupTexture = pickupTex;
        // This shared constant is only read; drawPickup replaces the field with a new Color on
        // each call instead of modifying it.
        arrow.pickupTransparency = Color.WHITE;

        // Pivot at the left edge, halfway up, matching ArrowObstacle's shapes, which start at x =
        // 0 and are centred on y = 0.
        arrow.origin = new Vector2(0, texture.getRegionHeight()/2.0f);
        arrow.markStatic(false);
        arrow.transformPos = new Vector2();
        arrow.setTransformAngle(0);
        arrow.transparencyCount = 0;

        arrow.setName("Unstatic" + arrow.getObstacleType().getName() + arrow_count++);
        arrow.setDrawScale(scale);
        arrow.setFriction(0.0f);
        // Zero gravity scale keeps world gravity from pulling a flying arrow down.
        arrow.setGravityScale(0.0f);

        return arrow;
    }

    public boolean makeStatic() {
        return this.makeStatic;
    }

    public boolean isStatic() {
        return this.getBodyType() == BodyDef.BodyType.StaticBody;
    }

    public Vector2 getTransformPos() {return this.transformPos;}
    public float getTransformAngle() {return this.transformAngle;}

    public boolean isTransformed() { return this.isTransformed;}

    public void markStatic(boolean stat) {
        this.makeStatic = stat;
    }

    public void setTransformAngle(float ang) { this.transformAngle = ang;}
    public void setTransformPos(float x, float y) {this.transformPos.set(x,y);}

    public void markTransformed(boolean transformed) {
        this.isTransformed = transformed;
        // Transformed arrows count as safe ground; clearing the flag clears that too.
        this.setSafeGround(transformed);
    }

    /**
     * Returns true if arrows are jump-through for the given character.
     *
     * @param characterType the ID of the character moving past this arrow
     * @return true if arrows are jump-through for the given character.
     */
    public boolean isJumpingThrough(ObstacleType characterType) {
        // One flag per character; any other obstacle type is never jump-through.
        switch (characterType) {
            case CUPID:
                return cupidJumpingThrough;
            case NPC1:
                return npc1JumpingThrough;
            case NPC2:
                return npc2JumpingThrough;
            default:
                return false;
        }
    }

    /**
     * Sets if arrows are jump-through for the given character.
     *
     * @param characterType the ID of the character moving past this arrow
     * @param value whether arrows are jump-through for the given character.
     */
    public void setJumpingThrough(ObstacleType characterType, boolean value) {
        // Types other than CUPID, NPC1 and NPC2 are ignored.
        switch (characterType) {
            case CUPID:
                cupidJumpingThrough = value;
                break;
            case NPC1:
                npc1JumpingThrough = value;
                break;
            case NPC2:
                npc2JumpingThrough = value;
                break;
            default:
                break;
        }
    }

    /**
     * True when the stored transform angle (radians, sign ignored) lies strictly within buffer of
     * 0 or π. Example: buffer 0.1 accepts 3.1 and -0.05 but not 1.57.
     */
    public boolean isHorizontal(float buffer) {
        float absAngle = Math.abs(transformAngle);
        return ((absAngle < 0 + buffer && absAngle > 0 - buffer) || (absAngle < Math.PI + buffer && absAngle > Math.PI - buffer));

    }

    @Override
    public void draw(GameCanvas canvas) {
        if (texture != null) {
            // The texture choice follows the body's actual type, not the makeStatic flag.
            canvas.draw(((this.getBodyType() == BodyDef.BodyType.StaticBody) ? leftTexture : texture), Color.WHITE, origin.x, origin.y,
                    getX() * drawScale.x, getY() * drawScale.y, (float)Math.toDegrees(getAngle()), 1.0f, 1.0f);
        }
    }

    @Override
    public void drawDebug(GameCanvas canvas) {
        canvas.drawPhysics(shaftShape, Color.YELLOW, getX(), getY(), getAngle(), drawScale.x, drawScale.y);
        canvas.drawPhysics(tailShape, Color.YELLOW, getX(), getY(), getAngle(), drawScale.x, drawScale.y);
    }

    public void drawPickup(GameCanvas canvas) {
        transparencyCount += TRANSPARENCY_SPEED;
        // Alpha pulses between 0 and 1
        float f = (float) (0.5 * Math.sin(transparencyCount) +0.5);
        // A fresh Color on each call avoids writing into the shared Color.WHITE assigned at
        // creation.
        this.pickupTransparency = new Color(pickupTransparency.r, pickupTransparency.r, pickupTransparency.r, f);

        // The pickup pivot sits 10 pixels right of the arrow's pivot and is vertically centred on
        // the pickup texture.
        canvas.draw(pickupTexture, pickupTransparency, origin.x + 10, pickupTexture.getRegionHeight()/2.0f,
                getX() * drawScale.x, getY() * drawScale.y, (float)Math.toDegrees(getAngle()), 1.0f, 1.0f);
    }
}

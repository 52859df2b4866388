package com.studio.beluga.plume.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.studio.beluga.plume.GameCanvas;
import com.studio.beluga.plume.util.FilmStrip;
import com.studio.beluga.plume.util.UserData;

import java.util.ArrayList;

/**
 * Represents a character that can move, jump and has other game data.
 */
public class Character extends CapsuleObstacle {
    /** The timestep used to calculate jump trajectories **/
    private static final float JUMP_RESOLUTION = 0.05f;
    /** True if the character is facing right */
    protected boolean faceRight;
    /** The movement of the character */
    private float movement;
    /** The cool down of this character */
    private float coolDown;

    /** True if this character starts a jump */
    private boolean startJump;

    /** True if this character is actively jumping */
    private boolean isJumping;
    /** True if this character currently sitting*/
    private boolean isSitting;
    /** Number of jumps the character has left */
    protected int jumpsLeft;
    /** The maximum number of jumps the character may have */
    protected int maxJumps;
    /** True if this character is still alive */
    private boolean isAlive;
    /** True if this character is reunited (Giving the character a hug) */
    private boolean reunited;
    /** The position to move to for the hug */
    private Vector2 hugGoal;
    /** The increment for floating animation */
    private float floatInc;
    /** The lists of Fixtures currently touched by this character's ground sensor */
    private ArrayList<Fixture> grounds;
    /** The velocity of the character relative to its ground */
    private Vector2 relativeVelocityCache;
    /** The lists of objects currently touched by this character's LEFT sensor */
    private ArrayList<Obstacle> leftSensorOverlaps;
    /** The lists of objects currently touched by this character's RIGHT sensor */
    private ArrayList<Obstacle> rightSensorOverlaps;

    /** Cache for internal force calculations */
    private final Vector2 accelerationCache = new Vector2();
    /** Maximum horizontal speed for this character */
    private float maxSpeed;
    /** Acceleration amount for this character */
    private float acceleration;
    /** Amount to decelerate whenever the character isn't moving left/right. */
    private float decelerationScale;
    /** Minimum amount of units per second to decelerate */
    private float decelerationMin;
    /** Jump Power for this character */
    private float jumpVelocity;
    /** Double Jumping cooldown period*/
    private float doubleJumpCooldownMax;
    /** Double Jumping cooldown timer*/
    private float doubleJumpCooldown;
    /** The baseGravity to fall at*/
    private float baseGravity;

    /** The multiplier to apply to baseGravity when falling */
    private float fallScale;

    /** The shape of the ground sensor fixture */
    private PolygonShape groundSensorShape;
    /** The shape of this character's left sensor fixture */
    private PolygonShape leftSensorShape;
    /** The shape of this character's right sensor fixture */
    private PolygonShape rightSensorShape;

    /** Instance of FilmStrip to keep track of currentAnimation being run*/
    protected FilmStrip currentAnimation;
    /** Keep track of current frame*/
    protected float currentFrame;
    /** Idle Animation associated with this Character */
    protected FilmStrip idleAnimator;
    /** Running Animation associated with this Character */
    protected FilmStrip walkAnimator;
    /** Upwards Jumping Animation associated with this Character */
    protected FilmStrip jumpUpAnimator;
    /** Downwards Jumping Animator associated with this Character */
    protected FilmStrip jumpDownAnimator;
    /** Sitting Animator associated with this Character */
    protected FilmStrip sittingAnimator;
    /** True if the animation is paused */
    protected boolean pauseAnimation;
    /** true if animation should repeat*/
    private boolean repeatAnimation;
    /** The default offset for the foot the player stands on*/
    protected float footOffset;

    /** True if this character is riding an enemy */
    public boolean ridingEnemy;
    public Enemy enemyPlatform;
    private boolean isOverlappingCupid;

    /** The name of this character's ground sensor in hit boxes */
    private String groundSensorName;
    /** The name of this character's left sensor in hit boxes */
    private String leftSensorName;
    /** The name of this character's right sensor in hit boxes */
    private String rightSensorName;

    /** The width of this character's sensor as a fraction of its physics body's width */
    private float sensorScale;

    /** The list of points for the jump line; used for gizmo */
    private ArrayList<Vector2> jumpPoints;

    /** Location of character's ground sensor relative to its position */
    private Vector2 groundSensorCenter;
    /** Ground sensor width */
    private float groundSensorWidth;
    /** Ground sensor height */
    private float groundSensorHeight;
    /** Center positions of character's left and right sensors relative to its position */
    private Vector2 leftSensorCenter;
    private Vector2 rightSensorCenter;
    /** Width and height of 2 side wall sensors */
    private float leftRightSensorWidth;
    private float leftRightSensorHeight;

    /** The fixture of this character's ground sensor */
    Fixture groundSensorFixture;

    /**
     * Returns true if this character is overlapping Cupid
     */
    public boolean isOverlappingCupid() { return isOverlappingCupid; }

    public void setOverlappingCupid(boolean overlappingCupid) { isOverlappingCupid = overlappingCupid;}

    /**
     * Create a new dude with the given physics attributes
     *
     * @param obsType               Type of Obstacle Character
     * @param idleTexture           The texture for this character's idle animation
     * @param walkTexture           The texture for this character's run animation
     * @param jumpUpTexture         The texture for this character's upwards jump animation
     * @param jumpDownTexture       The texture for this character's downwards jump animation
     * @param sittingTexture        The texture for this character's sit by tree animation
     * @param x                     initial x position of the character's center
     * @param y                     initial y position of the character's center
     * @param startFacingRight      true if character is facing right
     * @param drawScale             scaling the character to drawing units
     * @param constants             character constants from JSON
     */
    public Character(ObstacleType obsType,
                     Texture idleTexture, Texture walkTexture, Texture jumpUpTexture, Texture jumpDownTexture, Texture sittingTexture,
                     float x, float y,
                     boolean startFacingRight, Vector2 drawScale, JsonValue constants) {
        // Hitbox sizes come in tiles and are divided by TilesPerBoxUnit to get physics units. For
        // example, 4 tiles at 2 tiles per unit makes 2 units.
        super(obsType, x, y, constants.get(obsType.getName()).get("WidthTiles").asFloat() / constants.get("TilesPerBoxUnit").asFloat(),
                constants.get(obsType.getName()).get("HeightTiles").asFloat() / constants.get("TilesPerBoxUnit").asFloat(), CapsuleObstacle.Orientation.VERTICAL);
        this.coolDown = constants.get(obsType.getName()).get("CooldownSeconds").asFloat();

        this.setBullet(true);
        this.setSafeGround(false);

        final JsonValue characterConstants = constants.get(obsType.getName());
        final float tileToMeterRatio = constants.get("TilesPerBoxUnit").asFloat();
        setTextures(obsType, idleTexture, walkTexture, jumpUpTexture, jumpDownTexture, sittingTexture);

        setDrawScale(drawScale);
        faceRight = startFacingRight;
        relativeVelocityCache = new Vector2();

        // Sensors
        groundSensorName = getObstacleType().getName() + "GroundSensor";
        rightSensorName = getObstacleType().getName() + "RightSensor";
        leftSensorName = getObstacleType().getName() + "LeftSensor";
        sensorScale = characterConstants.get("SensorScale").asFloat();

        jumpPoints = new ArrayList<>();

        setDensity(0.1f);
        setFriction(1f);
        setFixedRotation(true);

        // Kinematics
        this.setName(getObstacleType().getName());
        this.fallScale = constants.get("FallScale").asFloat();

        // Jump values
        float jumpHeight = characterConstants.get("JumpHeightTiles").asFloat() / tileToMeterRatio;
        float timeToPeak = characterConstants.get("TimeToPeak").asFloat();
        float horizDistance = characterConstants.get("JumpDistanceTiles").asFloat() / tileToMeterRatio;
        float distanceToPeak = horizDistance / 2;
        // The jump is shaped from design values rather than a raw gravity. With h = 3 units and
        // timeToPeak = 0.5 s, g = 2·3/0.25 = 24 and jumpVelocity = 12, so v/g brings back 0.5 s.
        this.baseGravity = 2f * jumpHeight / (timeToPeak * timeToPeak);

        // Physics values
        this.setGravityScale(baseGravity);
        // The peak is reached halfway across the jump. With JumpDistanceTiles 8 and
        // TilesPerBoxUnit 2, horizDistance is 4 units, so maxSpeed = 2 / 0.5 = 4 units per second.
        this.maxSpeed = distanceToPeak / timeToPeak;
        this.jumpVelocity = 2f * jumpHeight / timeToPeak;
        this.acceleration = maxSpeed / (characterConstants.get("TimeToMaxSpeed").asFloat());
        this.decelerationScale = constants.get("DecelerationScale").asFloat();
        // The deceleration floor is a fraction of top speed. A fraction of 0.5 with maxSpeed 4
        // gives 2 units per second squared.
        this.decelerationMin = characterConstants.get("DecelerationMinFrac").asFloat() * maxSpeed;

        grounds = new ArrayList<Fixture>();
        leftSensorOverlaps = new ArrayList<Obstacle>();
        rightSensorOverlaps = new ArrayList<Obstacle>();

        // Jumping values
        isJumping = false;
        startJump = false;
        // A single jump by default. addGround refills jumpsLeft to maxJumps on each new ground
        // contact.
        jumpsLeft = 1;
        maxJumps = 1;
        // The cooldown is restarted by every jump, including the first.
        doubleJumpCooldownMax = constants.get("DoubleJumpCooldown").asFloat();
        doubleJumpCooldown = 0;

        // Player data
        isAlive = true;
        //Reunited values
        reunited = false;
        hugGoal = new Vector2();
        floatInc = 0;
        // Initialize to first frame
        currentFrame = 0;
        //PickUp and Drop Values
        ridingEnemy = false;
    }

    /**
     * If the player is in an immovable animation
     *
     * @param pauseAnimation whether the animation must be paused
     */
    public void pauseAnimation(boolean pauseAnimation) {
        this.pauseAnimation = pauseAnimation;
    }

    /**
     * Updates the double jump cooldown and the animation frame
     *
     * @param dt Timing values from parent loop
     */
    public void update(float dt) {
        super.update(dt);
        if (doubleJumpCooldown > 0) {
            // The timer may end slightly below zero. The jump check accepts any value at or below
            // zero.
            doubleJumpCooldown -= dt;
        }
        if(!pauseAnimation) {
            // Frames advance by the strip's speed once per update, not scaled by dt. At speed 0.25
            // a new frame shows every 4 updates.
            float nextFrame = currentFrame + currentAnimation.getSpeed();
            if (nextFrame < currentAnimation.getSize()) {
                currentFrame = nextFrame;
            } else if (currentAnimation.isRepeat()) {
                // Wrapping keeps the fractional remainder. A strip that does not repeat stops
                // advancing and holds its last frame.
                currentFrame = nextFrame - currentAnimation.getSize();
            }
        }
    }

    /**
     * Sets the textures for this character
     *
     * @param obsType         Type of Obstacle Character
     * @param idleTexture     The texture for this character's idle animation
     * @param walkTexture     The texture for this character's run animation
     * @param jumpUpTexture   The texture for this character's upwards jump animation
     * @param jumpDownTexture The texture for this character's downwards jump animation
     * @param sittingTexture  The texture for this character's sit by tree animation
     */
    public void setTextures(ObstacleType obsType, Texture idleTexture, Texture walkTexture, Texture jumpUpTexture, Texture jumpDownTexture, Texture sittingTexture) {
        if (obsType == ObstacleType.CUPID) {
            idleAnimator = new FilmStrip(idleTexture, 1, 2, .02f, true);
            walkAnimator = new FilmStrip(walkTexture, 1, 8, .25f, true);
            jumpUpAnimator = new FilmStrip(jumpUpTexture, 1, 2, .25f, true);
            jumpDownAnimator = new FilmStrip(jumpDownTexture, 1, 2, .25f, true);
            // CUPID has no sitting strip. Sharing the idle object means switching between sitting
            // and idle does not restart the animation.
            sittingAnimator = idleAnimator;
        } else if (obsType == ObstacleType.NPC1){
            idleAnimator = new FilmStrip(idleTexture, 1, 15, .15f, true);
            walkAnimator = new FilmStrip(walkTexture, 1, 13, .4f, true);
            jumpUpAnimator = new FilmStrip(jumpUpTexture, 1, 6, .25f, false);
            jumpDownAnimator = new FilmStrip(jumpDownTexture, 1, 4, .10f, true);
            sittingAnimator = new FilmStrip(sittingTexture, 1, 5, .2f, false);
        } else {
            idleAnimator = new FilmStrip(idleTexture, 1, 18, .15f, true);
            walkAnimator = new FilmStrip(walkTexture, 1, 12, .4f, true);
            jumpUpAnimator = new FilmStrip(jumpUpTexture, 1, 6, .15f, false);
            jumpDownAnimator = new FilmStrip(jumpDownTexture, 1, 4, .10f, false);
            sittingAnimator = new FilmStrip(sittingTexture, 1, 5, .2f, false);
        }

        // currentAnimation must be set before the first update or draw, both of which read it
        // without a null check.
        setAnimation(walkAnimator);
        currentFrame = currentAnimation.getFrame();
    }

    /**
     * Returns the amount Dude should move from user
     * -1.0 is left, 1.0 is right, and all values between are forms of movement
     * between the two
     *
     * @return the left/right movement of this character.
     */
    public float getMovement() {
        return movement;
    }

    /**
     * Sets the amount Dude should move.
     * -1.0 is left, 1.0 is right, and all values between are forms of movement
     * between the two
     *
     * @param value the left/right movement of this dude.
     */
    public void setMovement(float value) {
        movement = value;
        // A movement of zero keeps the current facing.
        if (movement < 0) {
            faceRight = false;
        } else if (movement > 0) {
            faceRight = true;
        }
    }

    /**
     * Returns true if dude is facing right
     *
     * @return true if dude is facing right
     */
    public boolean getFacingRight() {
        return faceRight;
    }

    /**
     * Sets if the player is facing right
     *
     * @param right true if the player is facing right
     */
    public void setFacingRight(boolean right) {
        faceRight = right;
    }

    /**
     * Returns true if the dude is actively jumping.
     *
     * @return true if the dude is actively jumping.
     **/
    public boolean isJumping() {
        return isJumping;
    }

    /**
     * Returns if the dude is riding an enemy
     *
     * @return true if the character is riding an enemy
     **/
    public boolean isRidingEnemy() {
        return this.ridingEnemy;
    }

    /**
     * Sets whether the dude is actively jumping.
     *
     * @param value whether the dude is actively jumping.
     **/
    public void setJumping(boolean value) {
        isJumping = value;
    }

    /**
     * Sets whether the dude is actively sitting.
     *
     * @param value whether the dude is sitting
     **/
    public void setSitting(boolean value) {
        isSitting = value;
    }

    /**
     * Sets whether the dude is starting a jump.
     *
     * @param value whether the dude is starting a jump.
     **/
    public void setStartJump(boolean value) {
        startJump = value;
    }

    /**
     * Returns true if the dude player is reunited.
     *
     * @return true if the dude player is reunited.
     **/
    public boolean isReunited() {
        return reunited;
    }

    /**
     * Returns base Gravity
     *
     * @return the character's baseGravity
     */
    public float getBaseGravity() {
        return baseGravity;
    }

    /**
     * Sets whether the dude player is reunited.
     *
     * @param reun whether the dude is reunited.
     **/
    public void setReunited(boolean reun) {
        this.reunited = reun;
    }

    /**
     * Returns the dude player coordinates after it is reunited.
     *
     * @return the dude player coordinates after it is reunited.
     **/
    public Vector2 getHugGoal() {
        return hugGoal;
    }

    /**
     * Sets the dude player coordinates after it is reunited and the float increment towards them.
     *
     * @param hugX x coordinate of the hug
     * @param hugY y coordinate of the hug
     *
     **/
    public void setHugGoal(float hugX, float hugY) {
        float pace = 80f;
        this.hugGoal.set(hugX, hugY);
        // The step size is the distance to the goal divided by 80, so the goal is reached after 80
        // steps. For example, 8 units away gives 0.1 per step. This uses the current position, so
        // call it after the character is placed.
        this.floatInc = this.hugGoal.cpy().sub(this.getPosition()).len() / pace;
    }

    /**
     *  Returns the increment for the float animation
     *
     * @return the increment for the float animation
     **/
    public float getFloatInc() {
        return floatInc;
    }

    /**
     * Returns if this dude is currently on the ground.
     */
    public boolean isGrounded() {
        return !grounds.isEmpty();
    }

    /**
     * Adds a new ground instance for collision verification when in contact
     *
     * @param ground The Fixture with which the ground collided
     */
    public void addGround(Fixture ground) {
        // Each fixture is kept once, because removeGround removes only one entry. A repeated
        // contact for the same fixture does not refill jumps again.
        if (!grounds.contains(ground)) {
            setJumping(false);
            jumpsLeft = maxJumps;
            grounds.add(ground);
        }
    }

    /**
     * Adds a new object touching the character's LEFT sensor
     *
     * @param obj The object touching the sensor
     */
    public void addLeftObject(Obstacle obj) {
        if (!leftSensorOverlaps.contains(obj)) {
            leftSensorOverlaps.add(obj);
        }
    }

    /**
     * Adds a new object touching the character's RIGHT sensor
     *
     * @param obj The object touching the sensor
     */
    public void addRightObject(Obstacle obj) {
        if (!rightSensorOverlaps.contains(obj)) {
            rightSensorOverlaps.add(obj);
        }
    }

    /**
     * Removes an object no longer touching the character's LEFT sensor
     *
     * @param obj The object no longer touching the sensor
     */
    public void removeLeftObject(Obstacle obj) {
        leftSensorOverlaps.remove(obj);
    }

    /**
     * Removes an object no longer touching the character's RIGHT sensor
     *
     * @param obj The object no longer touching the sensor
     */
    public void removeRightObject(Obstacle obj) {
        rightSensorOverlaps.remove(obj);
    }

    /**
     * Removes an ground instance when this player collides when no longer in contact
     *
     * @param ground The Fixture with which the ground collided
     */
    public void removeGround(Fixture ground) {
        grounds.remove(ground);
    }

    /**
     * Returns an arrayList containing all instances of ground currently supporting this character
     */
    public ArrayList<Fixture> getGrounds() {
        return grounds;
    }

    /**
     * Returns if this charater has a specified obstacle as ground
     *
     * @param obstacle an obstacle, to check if it's a ground for the character
     * @return boolean reflecting if a fixture of that obstacle is a ground for the character
     */
    public boolean hasGround(Obstacle obstacle) {
        for (Fixture fix : grounds) {
            // Every ground fixture must carry a UserData. Any other user data throws a
            // ClassCastException here.
            if (((UserData) fix.getUserData()).getObstacle().equals(obstacle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an arraylist of objects currently touching the LEFT sensor of this player
     */
    public ArrayList<Obstacle> getLeftSensorOverlaps() {
        return leftSensorOverlaps;
    }

    /**
     * Returns an arraylist of objects currently touching the RIGHT sensor of this player
     */
    public ArrayList<Obstacle> getRightSensorOverlaps() {
        return rightSensorOverlaps;
    }

    /**
     * Returns an arraylist with only the objects in front of this player
     */
    public ArrayList<Obstacle> getForwardsSensorOverlaps() {
        // This returns the live list, not a copy. Changes made by the caller affect the sensor
        // state.
        return faceRight ? rightSensorOverlaps : leftSensorOverlaps;
    }

    /**
     * Returns the Character's cool down
     *
     * @return the Character's cool down
     */
    public float getCoolDown() {
        return coolDown;
    }

    /**
     * Decrements the Character's cool down
     *
     * @param val the amount of time passed
     */
    public void decrementCoolDown(float val) {
        // The cooldown is not clamped and may go negative. doneCoolDown treats anything at or
        // below zero as finished.
        coolDown -= val;
    }

    /**
     * Checks if the character's cool down is done
     *
     * @return true if the character's cool down is finished
     */
    public boolean doneCoolDown() {
        return coolDown <= 0;
    }

    /**
     * Check if this character is still alive
     *
     * @return true if dude is still alive
     */
    public boolean isAlive() {
        return isAlive;
    }

    /**
     * Sets whether this character is still alive
     */
    public void setAlive(boolean isAlive) {
        this.isAlive = isAlive;
    }

    /**
     * Returns the name of the ground sensor
     *
     * @return the name of the ground sensor
     */
    public String getGroundSensorName() {
        return groundSensorName;
    }

    /**
     * Returns the name of the left wall sensor
     *
     * @return the name of the left wall sensor
     */
    public String getLeftSensorName() {
        return leftSensorName;
    }

    /**
     * Returns the name of the right wall sensor
     *
     * @return the name of the right wall sensor
     */
    public String getRightSensorName() {
        return rightSensorName;
    }

    /**
     * @return The acceleration
     */
    public float getAcceleration() {
        return acceleration;
    }

    /**
     * @return The jump velocity
     */
    public float getJumpVelocity() {
        return jumpVelocity;
    }

    /**
     * @param acceleration The new acceleration
     */
    public void setAcceleration(float acceleration) {
        this.acceleration = acceleration;
    }

    /**
     * @return the max speed
     */
    public float getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * @return the time to peak
     */
    public float getTimeToPeak() { return jumpVelocity / baseGravity; }

    /**
     * Applies left/right movement and jumping to this character
     * <p>
     * This method should be called after the movement is set.
     *
     * @param delta The timing values from parent loop
     */
    public void applyForce(float delta) {
        if (!isActive()) {
            return;
        }

        // velocity of object you are on
        float groundVX = grounds.isEmpty() ? 0 : ((UserData) grounds.get(0).getUserData()).getObstacle().getVX();
        float groundVY = grounds.isEmpty() ? 0 : ((UserData) grounds.get(0).getUserData()).getObstacle().getVY();

        // Don't want to be moving. Damp out player motion
        if (getMovement() == 0f && (!isJumping() || getObstacleType() == ObstacleType.CUPID)) {
            // Deceleration is proportional to relative speed. With scale 5 and relVX 3 this gives
            // -15.
            accelerationCache.set(-decelerationScale * getRelativeVX(), 0); // deceleration up to minimum speed
            // Near rest the proportional term gets tiny, so it is raised to decelerationMin to
            // finish the stop. Math.signum of 0 is 0, so a character already at rest gets no push.
            if (Math.abs(accelerationCache.x) <= (decelerationMin)) { // apply minimum speed, even if small
                accelerationCache.x = Math.signum(accelerationCache.x) * decelerationMin;
            }
            // If one step would carry the velocity past zero, the acceleration is chosen so that
            // it lands exactly on zero. For example, at dt = 1/60 and a floor of 2, any relVX up
            // to about 0.033 is zeroed in one step.
            if (Math.abs(accelerationCache.x) * delta >= Math.abs(getRelativeVX())) { // Don't overshoot
                accelerationCache.x = -getRelativeVX() / delta;
            }
            setRelativeVX(getRelativeVX() + accelerationCache.x * delta);
            // The body's world velocity is always the tracked relative velocity plus the ground's
            // velocity. Writing VX elsewhere without updating relativeVelocityCache breaks this
            // link.
            setVX(getRelativeVX() + groundVX);
        }
        // Accelerate in the direction of movement
        else if (getMovement() != 0f) {
            // The movement value itself is used as the acceleration here, scaled only by delta.
            accelerationCache.set(getMovement(), 0);
            setRelativeVX(getRelativeVX() + accelerationCache.x * delta);
            setVX(getRelativeVX() + groundVX);
        }
        // Clamp max speed
        if (Math.abs(getRelativeVX()) > maxSpeed) {
            setRelativeVX(Math.signum(getRelativeVX()) * maxSpeed);
            setVX(getRelativeVX() + groundVX);
        }

        // startJump is cleared only when a jump actually fires. A request made with no jumps left,
        // or during the cooldown, stays pending and fires as soon as both allow it.
        if (startJump && jumpsLeft > 0 && doubleJumpCooldown <= 0) {
            jumpsLeft--;
            startJump = false;
            doubleJumpCooldown = doubleJumpCooldownMax;
            // Restores normal gravity before the launch. Otherwise the heavier falling gravity
            // left over from the last descent would shorten the rise.
            setGravityScale(baseGravity);
            setVY(jumpVelocity);
        }

        // Gravity stays at fallScale × baseGravity once the character starts to fall. Only the
        // next jump puts it back to baseGravity.
        if (getVY() < 0) {
            setGravityScale(fallScale * baseGravity);

        }

    }

    /**
     * Sets the relatively velocity x
     * @param vx relative velocity x
     */
    public void setRelativeVX(float vx) {
        relativeVelocityCache.set(vx, relativeVelocityCache.y);
    }

    /**
     * Sets the relative velocity Y
     * @param vy Relative Velocity y
     */
    public void setRelativeVY(float vy) {
        relativeVelocityCache.set(relativeVelocityCache.x, vy);
    }

    /**
     * Gets the relative velocity X
     * @return The relative velocity X
     */
    public float getRelativeVX() {
        return relativeVelocityCache.x;
    }

    /**
     * Gets the relative velocity Y
     * @return The relative velocity Y
     */
    public float getRelativeVY() {
        return relativeVelocityCache.y;
    }

    /**
     * Creates the physics Body(s) for this object, adding them to the world.
     * <p>
     * This method adds the left and right wall sensors to the body.
     *
     * @param world Box2D world to store body
     * @return true if object allocation succeeded
     */
    public boolean activatePhysics(World world) {
        // The body is created by the superclass, so sensors can only be attached after it
        // succeeds.
        if (!super.activatePhysics(world)) {
            return false;
        }

        leftRightSensorWidth = 0.1f;
        leftRightSensorHeight = sensorScale * getHeight();
        // Side sensors are 0.1 units wide and sit just inside the body's edges. With width 1, the
        // left center is at x = -0.45.
        leftSensorCenter = new Vector2(-getWidth() / 2 + leftRightSensorWidth / 2, 0);
        // Mirrors the left center across the vertical axis by component-wise scaling, giving x =
        // +0.45 in the same example.
        rightSensorCenter = new Vector2(-1, 0).scl(leftSensorCenter);

        // Side sensors to detect walls
        FixtureDef leftSensorDef = new FixtureDef();
        leftSensorDef.density = 0;
        leftSensorDef.isSensor = true;
        FixtureDef rightSensorDef = new FixtureDef();
        rightSensorDef.density = 0;
        rightSensorDef.isSensor = true;

        leftSensorShape = new PolygonShape();
        leftSensorShape.setAsBox(leftRightSensorWidth / 2, leftRightSensorHeight / 2, leftSensorCenter, 0.0f);
        leftSensorDef.shape = leftSensorShape;
        rightSensorShape = new PolygonShape();
        rightSensorShape.setAsBox(leftRightSensorWidth / 2, leftRightSensorHeight / 2, rightSensorCenter, 0.0f);
        rightSensorDef.shape = rightSensorShape;

        // Contacts tell the sensors apart by the name in their UserData, which must match
        // getLeftSensorName and getRightSensorName.
        Fixture leftSensorFixture = body.createFixture(leftSensorDef);
        leftSensorFixture.setUserData(new UserData(getLeftSensorName(), this));

        Fixture rightSensorFixture = body.createFixture(rightSensorDef);
        rightSensorFixture.setUserData(new UserData(getRightSensorName(), this));
        return true;
    }

    /**
     * Returns a list of points for a gizmo that depicts jumps.
     *
     * @param crashCheck Whether to keep calculation going only until barrier collision
     * @param horizVelocity the horizontal velocity used when crashCheck is true
     * @return the array of points for the gizmo for a jump line.
     */
    public ArrayList<Vector2> getJumpPoints(boolean crashCheck, float horizVelocity) {
        int dirMul = faceRight ? 1 : -1;

        // While airborne or inactive, the previously computed path is returned unchanged, so the
        // drawn line freezes at takeoff.
        if (!isGrounded() || isJumping() || !isActive()) {
            return jumpPoints;
        }
        jumpPoints.clear();
        float t = 0f;
        float currVX = crashCheck ? horizVelocity : dirMul * maxSpeed;
        float tPeak = jumpVelocity / baseGravity;
        float baseX = getX();
        float baseY = getY() - getHeight() / 2;
        // Without crashCheck the path starts at the apex height, v²/(2g) above the feet. With v =
        // 12 and g = 24 that is 3 units, the jump height. The ascent is then kept flat at that
        // height.
        float y = crashCheck ? baseY : 0.5f * jumpVelocity * jumpVelocity / baseGravity + baseY;
        // The loop stops once a point leaves the band x in (-2, 34) or drops to y ≤ -2. With a
        // zero horizontal velocity it still ends, because the descent keeps lowering y.
        for (float x = baseX; y > -2 && x > -2 && x < 34; x += currVX * JUMP_RESOLUTION) {
            jumpPoints.add(new Vector2(x, y));
            t += JUMP_RESOLUTION;
            if (t < tPeak) { // Ascent
                if (crashCheck) {
                    y = -.5f * baseGravity * t * t + jumpVelocity * t + baseY;
                } else { // stops right at platform
                    y = 0.5f * jumpVelocity * jumpVelocity / baseGravity + baseY;
                }
            } else { // Descent
                // Descent branch: at t = tPeak this gives y = v²/(2g) + baseY, the apex, with zero
                // vertical speed. After that it falls at fallScale times baseGravity, so the drawn
                // arc meets the ascent without a jump or kink.
                y = -.5f * baseGravity * fallScale * t * t + jumpVelocity * fallScale * t - .5f * jumpVelocity * tPeak * (fallScale - 1f) + baseY;
            }
        }
        return jumpPoints;
    }

    /**
     * @return the list of points that depicts the player jump path.
     */
    public ArrayList<Vector2> getJumpPoints() {
        return getJumpPoints(false, 0f);
    }

    /**
     * @return list of points that shows the jump line, accounting for air movement
     */
    public ArrayList<Vector2> getJumpPoints(float horizVelocity) {
        return getJumpPoints(true, horizVelocity);
    }

    /**
     * Returns the horizontal velocity needed to land at a given point.
     * Given x = vx * t, y = -0.5 g t^2 + v * t + y0, we need to find
     * vx = (x - x0) / t.
     * We use the quadratic equation + initial conditions to calculate t,
     * then we use the x-kinematic equation to find the required vx.
     * returns maxSpeed + 1 if arc too close
     *
     * @param point the point to get the horizontal velocity to
     * @return the horizontal velocity needed to land on the point
     */
    public float horizVelocityToPoint(Vector2 point, Vector2 pointVelocity) {
        float g = baseGravity;
        float s = fallScale;
        float v = jumpVelocity;
        float p = getY() - getHeight() / 2f; // the end of the player's ground sensor
        float y = point.y;
        float d = pointVelocity.y;


        // Calculate the candidate times until y = point.y, according to the parabola defined by platform velocity.
        // When pointVelocity.y = 0, this reverts to a simpler set of equations.
        float a = -0.5f * g * s;
        float b = v * s  - d;
        // The three coefficients describe the falling half of the arc, a·t² + b·t + c = 0, where
        // the target y moves at pointVelocity.y. With a zero point velocity, b reduces to v·s.
        float c = 0.5f * v * v / g * (1f - s) + p - y;
        float discriminant = b * b - 4 * a * c;

        // negative means parabola collision, so return max+1 to indicate arc too close.
        if (discriminant < 0) { return maxSpeed + 1; }

        // Because a is negative, this root is the larger of the two, so it is the later crossing
        // on the way down, not the earlier one on the way up.
        float t = (float) (-b - Math.sqrt(discriminant)) / (2 * a);

        p = getX();
        float x = point.x;
        d = pointVelocity.x;
        // From x0 + vx·t = x + d·t, so the returned speed also tracks a point that moves sideways.
        // It is not clamped to maxSpeed.
        v = (x + t * d - p) / t; // x0 + v * t = x + d * t
        return v;
    }


    /**
     * Returns the horizontal velocity needed to land at a given point.
     * Passes forward to the method accounting for platform velocity.
     *
     * @param point the point to calculate the velocity to land on
     * @return the horizontal velocity needed to land on the point
     */
    public float horizVelocityToPoint(Vector2 point) {
        // Vector2.Zero is shared, so it must not be modified by the callee.
        return horizVelocityToPoint(point, Vector2.Zero);
    }

    /**
     * Creates the character's ground sensor and sets its filter data to f.
     *
     * @param f the new filter data
     */
    public void setGroundSensorFilter(Filter f) {
        // Ground sensor to represent our feet
        groundSensorWidth = sensorScale * getWidth();
        groundSensorHeight = 0.1f;
        // The sensor spans the bottom 0.1 units of the body, centered half its height above the
        // bottom edge.
        groundSensorCenter = new Vector2(0, -getHeight() / 2 + groundSensorHeight / 2);
        FixtureDef groundSensorDef = new FixtureDef();
        groundSensorDef.density = 1;
        groundSensorDef.isSensor = true;
        groundSensorShape = new PolygonShape();
        groundSensorShape.setAsBox(groundSensorWidth / 2, groundSensorHeight / 2, groundSensorCenter, 0.0f);
        groundSensorDef.shape = groundSensorShape;
        // This needs the body from activatePhysics, so call it afterwards. Each call adds another
        // ground fixture.
        groundSensorFixture = body.createFixture(groundSensorDef);
        groundSensorFixture.setUserData(new UserData(getGroundSensorName(), this));
        groundSensorFixture.setFilterData(f);
    }

    /**
     * Helper method to switch to an animation and center its origin
     * @param animator The animator to use
     */
    protected void setAnimation(FilmStrip animator){
        currentAnimation = animator;
        // Every switch restarts at frame 0. draw only calls this when the strip actually changes,
        // so a running animation is not reset every frame.
        currentAnimation.setFrame(0);
        currentFrame = 0;
        float ox = currentAnimation.getRegionWidth()/2.0f;
        float oy = currentAnimation.getRegionHeight()/2.0f;
        // The origin is at the region's center, so the -1 x scale used when facing left mirrors
        // the sprite in place.
        origin = new Vector2(ox, oy);
    }

    /**
     * Draws the current frame of the current animation
     * @param canvas - Drawing context
     */
    protected void drawCurrentAnimation(GameCanvas canvas){
        // The fractional frame counter is truncated to pick the displayed frame.
        currentAnimation.setFrame((int) currentFrame);
        canvas.draw(currentAnimation, Color.WHITE, origin.x, origin.y, getX() * drawScale.x, getY() * drawScale.y, 0.0f, (faceRight) ? 1.0f : -1.0f, 1.0f);
    }

    /**
     * Draws the (side view) player to the screen
     * If player is jumping, may play jumpAnimation instead
     *
     * @param canvas Drawing context
     */
    public void draw(GameCanvas canvas) {
        if (isSitting) {
            if (currentAnimation != sittingAnimator) {
                setAnimation(sittingAnimator);
            }
            drawCurrentAnimation(canvas);
        }  else if (getMovement() != 0 && isRidingEnemy()) { //instantly activate walking when picked up
            if (currentAnimation != walkAnimator) {
                setAnimation(walkAnimator);
            }
            drawCurrentAnimation(canvas);
        }
        else if (getMovement() == 0 && (Math.abs(getVY()) < 1e-6 || isRidingEnemy())) {
            if (currentAnimation != idleAnimator) {
                setAnimation(idleAnimator);
            }
            drawCurrentAnimation(canvas);
        } else {
            // Player cannot transit from falling to jumping without a flip animation
            if (ridingEnemy || Math.abs(getVY()) <= 1e-6) {  //check vertical velocity
                // Landing straight out of jumpUp shows jumpDown for a single draw. The next draw
                // no longer sees jumpUp and switches to walk.
                if (currentAnimation == jumpUpAnimator) { //falling, no flip animation
                    setAnimation(jumpDownAnimator);
                } else if (currentAnimation != walkAnimator) {
                    setAnimation(walkAnimator);
                }
                drawCurrentAnimation(canvas);
            } else {
                if(getVY() > 1e-6){ //rising
                    if (currentAnimation != jumpUpAnimator) {
                        setAnimation(jumpUpAnimator);
                    }
                }else{
                    if (currentAnimation != jumpDownAnimator) {
                        setAnimation(jumpDownAnimator);
                    }
                }
                drawCurrentAnimation(canvas);
            }
        }
    }

    /**
     * Draw some sensors of this character
     * <p>
     * This method is only used for debugging
     *
     * @param canvas Drawing context
     */
    public void drawSensor(GameCanvas canvas) {

        canvas.drawPhysics(groundSensorShape, Color.RED, getX(), getY(), getAngle(), drawScale.x, drawScale.y);
        canvas.drawPhysics(leftSensorShape, Color.RED, getX(), getY(), getAngle(), drawScale.x, drawScale.y);
        canvas.drawPhysics(rightSensorShape, Color.RED, getX(), getY(), getAngle(), drawScale.x, drawScale.y);
    }

    /**
     * Characters of the same type print identically.
     */
    public String toString() {
        return getObstacleType().getName();
    }
}

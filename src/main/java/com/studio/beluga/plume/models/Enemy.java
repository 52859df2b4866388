package com.studio.beluga.plume.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.JsonValue;
import com.studio.beluga.plume.GameCanvas;
import com.studio.beluga.plume.controllers.FireworkAnimator;
import com.studio.beluga.plume.util.FilmStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * A gravity-free enemy that patrols waypoints and can be stunned (charmed) or lovestruck. Once
 * stunnedTime passes stunnedMaxTime, it returns to its default position.
 */
public class Enemy extends EnemyObstacle {

    /**
     * enemy texture for stages
     */
    public enum EnemyTexture {
        IDLE, WALK, LIGHTNING, DARK_LIGHTNING, LOVESTRUCK, TRANSITION, HEART1, HEART2, CHARMED_WALK, CHARMED_IDLE
    }

    //a buffer value for error of matching an enemy to a vector point
    private float buffer = 0.5f;

    //Is the enemy stunned?
    private boolean stunned;

    //Is the enemy facing right?
    private boolean faceRight;
    private boolean startFacingRight;

    //Waypoints the enemy travels between
    private ArrayList<Vector2> waypoints;

    //Moving speed of the enemy
    private float speed;

    //Whether the enemy is marked to be made static
    private boolean makeStatic;

    //Is the enemy lovestruck (that is, moving towards a group of other enemies)
    private boolean loveStruck;

    //If the enemy is lovestruck, this is the point it moves towards
    public Vector2 loveStruckCentroid;

    //In case you want to change the loveStruck range, here is the default
    public static final float loveStruckRange = 100.0f;

    //The max amount of seconds that the enemy can be stunned (after which it returns back to its default position)
    public final float stunnedMaxTime = 15.0f;
    //Seconds before stunnedMaxTime at which the warning and fading animations start
    private final float warningAnimInterval = 3.0f;
    /**
     * Stun timeline: darkening starts at 15 - 3 = 12 s, the same 12 s draw uses for the dark
     * lightning. Shrinking starts at 15 - 0.1 = 14.9 s, and respawn happens once past 15 s.
     */
    private final float fadingAnimInterval = 0.1f;

    //How long the enemy has been stunned for (ticks in every frame)
    public float stunnedTime = 0.0f;

    //How long the enemy has existed after respawning
    public float respawnTime = 0.0f;

    //How many other enemies is this enemy touching
    public int touchingEnemyCount;

    //The default position of the enemy
    public Vector2 defaultPos;

    //Filmstrip variables
    private FilmStrip sheepAnimation;
    private FilmStrip lightningAnimation;
    private float currentLightningFrame;
    private float currentSheepFrame;

    //Our list of assets being loaded into individual textures
    private HashMap<EnemyTexture, Texture> textures;

    // Animators
    private FilmStrip walkAnimator;
    private FilmStrip transitionAnimator;
    protected FilmStrip idleAnimator;
    protected FilmStrip charmedWalkAnimator;
    protected FilmStrip charmedIdleAnimator;
    protected FilmStrip lightningAnimator;
    protected FilmStrip darkLightningAnimator;

    //Scale of the sheep (for the death animation)
    private float sheepScale;

    //Scale of the warning lightning (for the respawn animation)
    private float lightningScale;

    //Color of the sheep (for when it creates warning effect)
    private Color sheepColor;

    //Random number generator used to pick the starting lightning frame
    private Random randomGenerator;

    //Heart fireworks for when the player charms an enemy
    private FireworkAnimator heartFirework;
    private ArrayList<Texture> heartTextures;

    /**
     * Constructor creates a new instance of the enemy at the given (x, y) position.
     *
     * @param textures map of enemy textures
     * @param x x-position of the enemy
     * @param y y-position of the enemy
     * @param drawScale drawscale of enemy
     * @param points waypoints for the enemy to travel to.
     * @param moveSpeed moving speed of the enemy (scalar)
     * @param id for identifying the individual enemy
     * @param startFacingRight if the enemy starts facing right
     * @param constants Json containing constants like Tiles per box unit and width and height of a tile
     */
    public Enemy(HashMap<EnemyTexture, Texture> textures, float x, float y, Vector2 drawScale, ArrayList<Vector2> points, float moveSpeed, int id, boolean startFacingRight, JsonValue constants) {
        // Size in box units is tiles divided by TilesPerBoxUnit, e.g. 2 tiles at 4 tiles per unit
        // gives 0.5. The constants must hold Enemy.WidthTiles, Enemy.HeightTiles and
        // TilesPerBoxUnit.
        super(ObstacleType.ENEMY, x, y, constants.get("Enemy").get("WidthTiles").asFloat()/constants.get("TilesPerBoxUnit").asFloat(), constants.get("Enemy").get("HeightTiles").asFloat()/constants.get("TilesPerBoxUnit").asFloat(), true);
        setDrawScale(drawScale);
        sheepScale = 1;
        lightningScale = 1;
        sheepColor = Color.WHITE;
        // Unseeded, so each enemy draws its own starting lightning frame.
        randomGenerator = new Random();
        // Must follow the generator line, because setTextures draws the starting lightning frame
        // from it.
        setTextures(textures);
        faceRight = startFacingRight;
        defaultPos = new Vector2(x, y);
        this.startFacingRight = startFacingRight;
        // initializeBody names the body "Enemy" + id, and setStunned relies on that text when
        // renaming.
        initializeBody(id);

        waypoints = points;
        speed = moveSpeed;
        // speed must already be set, since aimAt scales the direction by it. An empty waypoint
        // list throws here; a null list leaves the enemy with no initial velocity.
        if (waypoints != null) {
            aimAt(points.get(0));
        }

        loveStruckCentroid = new Vector2(x, y);
        touchingEnemyCount = 0;
        // With no gravity, waypoints and the lovestruck centroid can pull the enemy in any
        // direction, vertical included.
        setGravityScale(0);

    }

    /** Setter for textures
     * @param textures new textures of enemy
     */
    public void setTextures(HashMap<EnemyTexture, Texture> textures) {
        this.textures = textures;
        walkAnimator = new FilmStrip(textures.get(EnemyTexture.WALK), 1, 5, 0.05f, true);
        transitionAnimator = new FilmStrip(textures.get(EnemyTexture.TRANSITION), 1, 6, 0.5f, false);
        idleAnimator = new FilmStrip(textures.get(EnemyTexture.IDLE), 1, 5, 0.05f, true);
        charmedWalkAnimator = new FilmStrip(textures.get(EnemyTexture.CHARMED_WALK), 1, 5, 0.05f, true);
        charmedIdleAnimator = new FilmStrip(textures.get(EnemyTexture.CHARMED_IDLE), 1, 5, 0.05f, true);

        setSheepAnimation(walkAnimator);

        int lightningFrames = 12;
        darkLightningAnimator = new FilmStrip(textures.get(EnemyTexture.DARK_LIGHTNING), 1, lightningFrames, 0.3f, true);
        lightningAnimator = new FilmStrip(textures.get(EnemyTexture.LIGHTNING), 1, lightningFrames, 0.3f, true);
        setLightningAnimation(lightningAnimator);

        //By setting the lightning frame randomly, the lightning of each enemy starts at a different frame
        currentLightningFrame = (int) (randomGenerator.nextFloat() * (lightningFrames-1) + 1);
        currentSheepFrame = 0;

        heartTextures = new ArrayList<>();
        heartTextures.add(textures.get(EnemyTexture.HEART1));
        heartTextures.add(textures.get(EnemyTexture.HEART2));


    }

    /** Initializes the body of the Enemy
     * @param id used for identifying the enemy
     */
    public void initializeBody(int id) {
        setBodyType(BodyDef.BodyType.DynamicBody);
        setFriction(0);
        setName("Enemy" + id);
        stunned = false;
        setSafeGround(false);

    }

    /** Tells if the enemy is static
     * @return true/false depending on if the enemy is static
     */
    public boolean makeStatic() {
        return makeStatic;
    }

    /** Makes an enemy static or dynamic
     * @param stat tells if the enemy should be made static or dynamic
     */
    public void markStatic(boolean stat) {
        makeStatic = stat;
    }

    /**
     * Make enemy stunned
     * @param stun stat to tell if enemy is stunned or not
     */

    public void setStunned(boolean stun) {
        stunned = stun;
        if (stun) {
            // Each stun restarts the clock and creates a fresh heart firework; unstunning leaves
            // both as they are.
            stunnedTime = 0.0f;
            heartFirework = new FireworkAnimator(heartTextures, getPosition(), drawScale, 10, 20, 1.0f, 2.5f, 0.005f, 0.002f);
            heartFirework.initParticles();
            sheepColor = Color.WHITE;
        }
        setSafeGround(stun);
        // Toggles a "Static" prefix in front of "Enemy": "Enemy3" becomes "StaticEnemy3" and back.
        // This depends on the name containing "Enemy".
        int idPos = this.getName().indexOf("Enemy") + 5;
        String newName = (stun ? "Static" : "") + "Enemy" + this.getName().substring(idPos);
        setName(newName);
        setLinearVelocity(new Vector2(0, 0));
    }

    /** Check if enemy is stunned
     * @return whether the enemy is stunned
     */
    public boolean isStunned() {
        return stunned;
    }

    /** Check if enemy is lovestruck
     * @return whether the enemy is lovestruck
     */
    public boolean isLoveStruck() {
        return loveStruck;
    }

    /** Set lovestruck enemy or not
     * @param loveStruck boolean value for setting enemy as loveStruck
     */
    public void setLoveStruck(boolean loveStruck) {
        this.loveStruck = loveStruck;
    }

    /**
     * Returns true if enemy is not moving
     * @return true if enemy is not moving
     */
    public boolean isIdle() {
        // Vector2.isZero(margin) compares the squared length, so speeds below about 0.71 (the
        // square root of 0.5) count as idle.
        return getLinearVelocity().isZero(buffer);
    }

    /**
     * Turns the enemy around by negating its current velocity
     */
    public void turnAround() {
        setVX(getVX() * -1);
        setVY(getVY() * -1);
    }

    /**
     * Targets the next waypoint
     * @param point Vector2 of next point
     */
    public void aimAt(Vector2 point) {
        Vector2 direction = new Vector2(point.x - getX(), point.y - getY());
        // A zero direction (already at the point) stays zero after nor(), so the enemy stops
        // rather than getting an undefined velocity.
        setLinearVelocity(direction.nor().scl(speed));
    }

    /** Updates the enemy based on its position relative to the waypoint
     * @param dt delta value for given frame
     */
    public void updateEnemy(float dt) {
        //UPDATE LIGHTNING = Tick everything by one
        float nextLightningFrame = currentLightningFrame + lightningAnimation.getSpeed();
        // Looping strips keep the fractional overshoot, e.g. 11.9 + 0.3 on a 12-frame strip wraps
        // to 0.2. Non-repeating strips stop advancing below their size.
        if (nextLightningFrame < lightningAnimation.getSize()) {
            currentLightningFrame = nextLightningFrame;
        } else if (lightningAnimation.isRepeat()) {
            //loop animation,
            currentLightningFrame = nextLightningFrame - lightningAnimation.getSize();
        }

        //UPDATE SHEEP
        float nextSheepFrame = currentSheepFrame + sheepAnimation.getSpeed();
        if (nextSheepFrame < sheepAnimation.getSize()) {
            currentSheepFrame = nextSheepFrame;
        } else if (sheepAnimation.isRepeat()) {
            //loop animation,
            currentSheepFrame = nextSheepFrame - sheepAnimation.getSize();
        }

        //Firework
        if (heartFirework != null) {
            heartFirework.update();
        }

        //Darken sheep as a warning
        if (stunnedTime >= stunnedMaxTime - warningAnimInterval) {
            // lightningScale is capped at 0.6, so the tint bottoms out at 1 - 0.3 = 0.7.
            lightningScale = Math.min(0.6f, lightningScale + 0.01f);
            float warningTint = Math.max(0.5f, 1 - (lightningScale / 2.0f));
            sheepColor = new Color(warningTint, warningTint, warningTint, 1);
        }

        //Grow/shrink sheep if it ends being alive/respawning
        if (stunnedTime >= stunnedMaxTime - fadingAnimInterval) {
            // Shrinks by 0.03 per call, about 34 calls from 1 to 0. After respawn it regrows at
            // the same rate while respawnTime is under 0.1, then snaps to 1.
            sheepScale = Math.max(0, sheepScale - 0.03f);
        } else if (respawnTime < 0.1f){
            sheepScale = Math.min(1, sheepScale + 0.03f);
        } else {
            sheepScale = 1;
        }

        //Details check to see if enemy should respawn
        if (stunnedTime > stunnedMaxTime) {
            // This runs before the stunned check below. On the respawn call itself, the enemy
            // already takes the waypoint branch.
            makeStatic = false;
            loveStruck = false;
            stunned = false;
            setSafeGround(false);
            stunnedTime = 0.0f;
            setPosition(defaultPos);
            setLinearVelocity(Vector2.Zero);
            if (waypoints != null) {
                faceRight = startFacingRight;
                aimAt(waypoints.get(0));
            }
            // Starts invisible and regrows in the scaling step above on later calls.
            sheepScale = 0;
            sheepColor = Color.WHITE;
            lightningScale = 1;
        }

        //Stunned logic
        if (stunned && !loveStruck) {
            // Stunned only: hold still, count time, and return before the facing update so the
            // last facing is kept.
            setLinearVelocity(new Vector2(0,0));
            stunnedTime += dt;
            return;
        }

        //Lovestruck logic
        else if (loveStruck) {
            //Tick stunnedTime
            stunnedTime += dt;

            //Stop once close to the centroid and touching another enemy
            if (loveStruckCentroid.dst(getPosition()) <= getWidth() && touchingEnemyCount > 0) {
                // Lovestruck enemies also advance stunnedTime, so they respawn on the same 15 s
                // clock. They stop within one body width of the centroid, but only once touching
                // another enemy.
                setLinearVelocity(new Vector2(0,0));
            } else {
                float xDir = (loveStruckCentroid.x - this.getX());
                // Axis gaps under a third of the body size are dropped so the enemy doesn't
                // oscillate about the centroid; e.g. width 0.9 ignores x gaps under 0.3. If both
                // are dropped, nor() leaves zero velocity.
                xDir = Math.abs(xDir) < getWidth() / 3 ? 0 : xDir;
                float yDir = (loveStruckCentroid.y - this.getY());
                yDir = Math.abs(yDir) < getHeight() / 3 ? 0 : yDir;
                Vector2 direction = new Vector2(xDir, yDir);
                setLinearVelocity(direction.nor().scl(speed));
            }
        }

        //Moving to waypoints logic
        else if (waypoints != null) {
            //checks if enemy has reached a waypoint
            for (int i = 0; i < waypoints.size(); i++) {
                // Every waypoint is tested on each call, not just the current target. dst2 is
                // squared, so "reached" means within about 0.71 units. The index wraps, so the
                // last waypoint leads back to the first.
                Vector2 nextpoint = waypoints.get(i);
                float dst = nextpoint.dst2(this.getPosition());
                if (dst < buffer) {
                    aimAt(waypoints.get((i + 1) % waypoints.size()));
                }
            }
        }

        // The 1e-6 dead zone keeps the last facing during purely vertical movement.
        if (this.getVX() > 1e-6) {
            faceRight = true;
        } else if (this.getVX() < -1e-6) {
            faceRight = false;
        }
    }

    /**
     * Set the mass of the enemy
     *
     * @param mass mass of enemy
     */
    public void setEnemyMass(float mass) {
        setMass(mass);
    }

    /**
     * Draw method of the enemy. Called when enemy should be drawn on screen.
     *
     * @param canvas Drawing context
     */
    public void draw(GameCanvas canvas) {
        if (stunned) {
            // While stunned, the one-shot transition hands over to charmed walk on its last frame.
            // Charmed idle is checked last, so an idle enemy switches to it over either of the
            // other two.
            if (sheepAnimation == transitionAnimator && currentSheepFrame >= sheepAnimation.getSize()-1) {
                setSheepAnimation(charmedWalkAnimator);
            }
            if (sheepAnimation != transitionAnimator && sheepAnimation != charmedWalkAnimator && sheepAnimation != charmedIdleAnimator) {
                setSheepAnimation(transitionAnimator);
            }
            if (isIdle() && sheepAnimation != charmedIdleAnimator) {
                setSheepAnimation(charmedIdleAnimator);
            }
            drawSheepAnimation(canvas);
            // The switch happens once and resets lightningScale to 0, from which updateEnemy grows
            // it to 0.6.
            if (stunnedTime >= stunnedMaxTime - warningAnimInterval) {
                if (lightningAnimation != darkLightningAnimator) {
                    setLightningAnimation(darkLightningAnimator);
                    lightningScale = 0;
                }
                drawLightningAnimation(canvas);
                drawRespawnLightningAnimation(canvas);
            }
            if (heartFirework != null) {
                heartFirework.draw(canvas);
            }
        } else {
            if (isIdle() && sheepAnimation != idleAnimator) {
                setSheepAnimation(idleAnimator);
            }
            if (!isIdle() && sheepAnimation != walkAnimator) {
                setSheepAnimation(walkAnimator);
            }
            drawSheepAnimation(canvas);

            //The lightning that shoots down on the enemies
            if (lightningAnimation != lightningAnimator) {
                // Back from stun, the normal strip returns, restarting at frame 0.
                setLightningAnimation(lightningAnimator);
            }
            drawLightningAnimation(canvas);
        }
    }

    /**
     * Sets the current lightning animation
     * @param animator The filmstrip
     */
    protected void setLightningAnimation(FilmStrip animator) {
        lightningAnimation = animator;
        // Switching always restarts at frame 0, so callers that want another start frame must set
        // it afterwards.
        lightningAnimation.setFrame(0);
        currentLightningFrame = 0;
    }

    /**
     * Sets the current Sheep animation
     * @param animator The filmstrip
     */
    protected void setSheepAnimation(FilmStrip animator) {
        sheepAnimation = animator;
        sheepAnimation.setFrame(0);
        currentSheepFrame = 0;
    }


    /**
     * Draws the current sheep animation
     * @param canvas The game canvas
     */
    protected void drawSheepAnimation(GameCanvas canvas) {
        // The fractional frame counter is truncated to pick the frame. A negative x scale mirrors
        // the sprite when facing left; a sheepScale of 0 draws it at zero size.
        sheepAnimation.setFrame((int) currentSheepFrame);
        canvas.draw(sheepAnimation, sheepColor, sheepAnimation.getRegionWidth() / 2f, sheepAnimation.getRegionHeight() / 2f,
                getX() * drawScale.x, getY() * drawScale.y, 0, faceRight ? sheepScale : -sheepScale, sheepScale);
    }

    /**
     * Draws the current lightning animation
     * @param canvas The game canvas
     */
    protected void drawLightningAnimation(GameCanvas canvas) {
        lightningAnimation.setFrame((int) currentLightningFrame);
        canvas.draw(lightningAnimation, Color.WHITE, lightningAnimation.getRegionWidth() / 2f, lightningAnimation.getRegionHeight() / 2f,
                getX() * drawScale.x, getY() * drawScale.y, 0, faceRight ? lightningScale : -lightningScale, lightningScale);
    }

    /**
     * Draws the respawn lightning animation
     * @param canvas The game canvas
     */
    protected void drawRespawnLightningAnimation(GameCanvas canvas) {
        lightningAnimation.setFrame((int) currentLightningFrame);
        // Drawn at the spawn point rather than the current position, rotated 180 degrees, marking
        // where the enemy will return.
        canvas.draw(lightningAnimation, Color.WHITE, lightningAnimation.getRegionWidth() / 2f, lightningAnimation.getRegionHeight() / 2f,
                defaultPos.x * drawScale.x, defaultPos.y * drawScale.y, 180, faceRight ? lightningScale : -lightningScale, lightningScale);
    }




}

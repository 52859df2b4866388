/*
 * Runs the in-level gameplay screen: it loads textures from an asset directory, builds a Box2D
 * world holding platforms, Cupid, an optional NPC pair, enemies, arrows and an optional tutorial
 * goal, and drives them frame by frame. render runs preUpdate (input, level switching, restarts),
 * then update (start on the first active frame, afterwards play for aiming, shooting and
 * controller updates), then postUpdate (physics step, victory and failure checks, removal of
 * flagged objects). After that it draws the scene, a transition overlay and a scene2d pause menu.
 * Collision callbacks from the world go to a CollisionController, and aiming uses a ray cast whose
 * callback writes the shared canShoot and rayEnd fields. populate, setLevels and setLevel must all
 * run before the first active render, because start reads their textures, level list and index.
 */
package com.studio.beluga.plume.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.JsonValue;
import com.studio.beluga.plume.GameCanvas;
import com.studio.beluga.plume.assets.AssetDirectory;
import com.studio.beluga.plume.controllers.AudioController;
import com.studio.beluga.plume.controllers.BackgroundAnimator;
import com.studio.beluga.plume.controllers.CollisionController;
import com.studio.beluga.plume.controllers.CupidController;
import com.studio.beluga.plume.controllers.InputController;
import com.studio.beluga.plume.controllers.NPCController;
import com.studio.beluga.plume.models.Arrow;
import com.studio.beluga.plume.models.ArrowTarget;
import com.studio.beluga.plume.models.Character;
import com.studio.beluga.plume.models.Cupid;
import com.studio.beluga.plume.models.Enemy;
import com.studio.beluga.plume.models.Level;
import com.studio.beluga.plume.models.Obstacle;
import com.studio.beluga.plume.models.Platform;
import com.studio.beluga.plume.models.TutorialGoal;
import com.studio.beluga.plume.util.FilmStrip;
import com.studio.beluga.plume.util.PooledList;
import com.studio.beluga.plume.util.SaveModel;
import com.studio.beluga.plume.util.ScreenListener;
import com.studio.beluga.plume.util.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Acts as the libGDX Screen, as a keyboard InputAdapter placed after the stage in an
 * InputMultiplexer, and as the Box2D ContactListener of its own world.
 */
public class GameMode extends InputAdapter implements Screen, ContactListener {

    /**
     * INTRO lasts until the first active update, which calls start and moves to PLAY; OVER is
     * never assigned in this class, and update ignores it.
     */
    public enum GameState {
        INTRO,
        PLAY,
        OVER}

    // Game state
    private GameState gameState;

    // Asset textures

    AssetDirectory directory;

    private Texture background;
    private Texture arrowTexture;
    private Texture npcSpotlightTexture;
    private Texture levelTransitionTexture;
    private Texture arrowLeftTexture;
    private Texture arrowPickupTexture;
    private Texture crosshairTexture;
    private Texture brokenHeartTexture;
    private Texture darkOverlayTexture;
    private Texture tutorialGoalTexture;
    // Tutorial overlays
    Texture tutorialMoveTexture;
    Texture tutorialJumpTexture;
    Texture tutorialDoubleJumpTexture;
    Texture tutorialShootTexture;
    Texture tutorialPickUpArrowTexture;
    Texture tutorialRestartTexture;
    Texture tutorialLovestruckTexture;

    // Background animation textures
    HashMap<BackgroundAnimator.BackgroundTexture, Texture> backgroundTextures = new HashMap<>();

    // Tutorial animation textures
    Texture tutorialCloudTexture;
    Texture tutorialNPCsTexture;
    FilmStrip tutorialFlipTexture;
    FilmStrip tutorialUnjumpableTexture;
    FilmStrip tutorialJumpableTexture;
    FilmStrip tutorialStunTexture;
    FilmStrip tutorialLovestrikeTexture;
    // Character textures
    HashMap<Cupid.CupidTexture, Texture> cupidTextures = new HashMap<>();
    HashMap<NPCController.NPCTexture, Texture> npc1Textures = new HashMap<>();
    HashMap<NPCController.NPCTexture, Texture> npc2Textures = new HashMap<>();
    HashMap<Platform.PlatformTexture, Texture> platformTextures = new HashMap<>();
    HashMap<Enemy.EnemyTexture, Texture> enemyTextures = new HashMap<>();

    // Stage for pause menu
    private Stage stage;
    /**
     * Holds the four pause-menu buttons; draw makes it visible whenever active is false, so
     * pausing by any route shows the menu.
     */
    private Container<Table> tableContainer;
    private Table table;
    private TextButton resume;
    private TextButton restart;
    private TextButton returnToMenu;
    private TextButton settings;
    private ImageButton pauseButton;
    /**
     * True while the pointer is over the pause button during play, or after clicking it to resume;
     * play then skips aiming, cooldown and shooting and drops cached mouse input, so a click on
     * the button never fires an arrow.
     */
    private boolean interactingWithPause;
    /**
     * Passed to the screen listener's exitScreen by the "Return to Menu" button; settingsCode is
     * passed by the "Settings" button.
     */
    public static final int menuCode = 0;
    public static final int settingsCode = 1;

    // Tutorial animations

    protected FilmStrip currentAnimation;
    protected FilmStrip otherAnimation;
    /**
     * Fractional frame positions of the two tutorial strips; play advances them and
     * drawCurrentAnim/drawOtherAnim truncate them to an int frame.
     */
    protected float currentFrame;
    protected float otherFrame;

    // Game objects and canvas
    private GameCanvas canvas;
    /**
     * Platforms and enemies live in PooledLists so postUpdate can remove flagged entries through
     * their entry iterators while walking them; arrows use a plain ArrayList with a ListIterator
     * for the same purpose.
     */
    protected PooledList<Platform> platforms = new PooledList<>();
    protected ArrayList<Arrow> arrows = new ArrayList<>();
    protected PooledList<Enemy> enemies = new PooledList<>();
    protected TutorialGoal goal;
    private InputController inputController;
    private AudioController audioController;

    // Physics objects
    protected World world;
    /**
     * World rectangle (0,0)-(32,18) set in start; inBounds tests object positions against it with
     * inclusive edges.
     */
    protected Rectangle bounds;
    // pixels to world units
    protected Vector2 scale = new Vector2();
    /**
     * Supplies the collision filters given to each object it creates and handles the contacts
     * forwarded from beginContact, endContact and preSolve.
     */
    private CollisionController collisionController;
    private BackgroundAnimator backgroundAnimator;

    // Physics constants
    /**
     * The amount of time for a physics engine step.
     */
    public static final float WORLD_STEP = 1 / 60.0f;
    /**
     * Number of velocity iterations for the constrain solvers
     */
    public static final int WORLD_VELOC = 6;
    /**
     * Number of position iterations for the constrain solvers
     */
    public static final int WORLD_POSIT = 2;

    protected BitmapFont displayFont;

    /**
     * Width of the game world in Box2d units
     */
    protected static final float DEFAULT_WIDTH = 32.0f;
    /**
     * Height of the game world in Box2d units
     */
    protected static final float DEFAULT_HEIGHT = 18.0f;
    /**
     * The default value of gravity (going down)
     */
    protected static final float DEFAULT_GRAVITY = -1.0f;

    private static final float TIME_BEFORE_TRANSITION = 2.0f;

    /**
     * Static, so it is shared by every GameMode instance; it is replaced each time populate runs
     * and passed to the characters, enemies, arrows, goal and platforms created here.
     */
    protected static JsonValue constants;

    // current collision with a ray
    private ArrowRayCastCallBack arrowRayCastCallBack;

    /**
     * Arrow launch speed in world units per second, split into x and y by the bow angle in
     * shootArrow.
     */
    private static final float ARROW_SPEED = 30;
    /**
     * Counted in play frames, not seconds: play subtracts 1 per frame, so after a shot about 7
     * frames pass before the next aim or shot is accepted.
     */
    private static final float ARROW_COOLDOWN = 7;
    /**
     * Set by createRay and the ray cast callback; when false, releasing the mouse starts the
     * cooldown without creating an arrow, and the aim line is drawn red.
     */
    private boolean canShoot = true;
    /**
     * In radians, measured from the bow tip toward the cursor; handleAim converts it to degrees
     * for Cupid and for the facing test.
     */
    private float bowAngle = 0;
    private float arrowCooldown = 0;

    /**
     * Gates all game updates in render; drawing and the stage still run while it is false, which
     * is what shows the frozen scene under the pause menu.
     */
    private boolean active;

    private ScreenListener listener;


    private CupidController cupidController;
    private NPCController npcController1;
    private NPCController npcController2;

    /**
     * Crosshair sprite; it is moved to the cursor in pixel coordinates each play frame and drawn
     * only while playing, not paused, not over the pause button and not in victory.
     */
    private ArrowTarget target;
    /**
     * Set when the pick-up key is pressed and kept after release, so the arrow chosen on press is
     * the one removed on release.
     */
    private Arrow closestArrow;

    private boolean highlightClosestArrow = false;
    /**
     * Turned on while the aim button is held with cooldown over, and turned off when the shot is
     * released.
     */
    private boolean drawRay = false;
    /**
     * Both ends of the aim ray in world units; draw scales copies into pixels so these stay in
     * world units between frames.
     */
    private Vector2 rayStart = new Vector2();
    private Vector2 rayEnd = new Vector2();

    /** The transparent cursor shown while playing, built on first use */
    private Cursor hiddenCursor;

    // debug information
    private boolean debug = false;
    /**
     * Last centroid of lovestruck enemies in world units, drawn as a debug circle.
     */
    private Vector2 debugCircle = new Vector2();

    /**
     * Set when the NPCs reunite or Cupid reaches a tutorial goal; while true Cupid and enemies
     * stop updating, all bodies are removed from physics and the crosshair is hidden. clearLevel
     * resets it.
     */
    private boolean victory;
    /**
     * Set once both NPCs have floated to their hug positions; from then on draw replaces the two
     * NPC sprites with the hug animation.
     */
    private boolean hugging;
    /**
     * Seconds left before preUpdate loads the next level; it only counts down after the goal is
     * reached or the hug animation has finished.
     */
    private float transitionCountdown;
    private float darkCounter; // Represents how much the screen is darkened behind the NPCs at the end

    private Texture hugTexture;
    private FilmStrip hugFilmstrip;
    float hugAnimeframe;
    int hugNumAnimationFrames;
    /**
     * Hug spot in world units, chosen by reunion; drawHug multiplies by scale to get pixels.
     */
    float hugX;
    float hugY;

    private FilmStrip spotlightFilmstrip;
    float spotlightAnimeframe;

    private FilmStrip transitionFilmstrip;
    /**
     * Frame position of the 13-frame cloud transition: it counts down from 12 to reveal a newly
     * loaded level and counts back up when leaving a finished one.
     */
    private float transitionAnimeFrame;
    /**
     * False while the reveal is playing; once true, updateTransition only moves the clouds forward
     * if shouldStartCloudTransitionToNextLevel holds.
     */
    private boolean doneTransitioning;

    /**
     * Number of deactivate calls the broken-heart shrink lasts before preUpdate restarts a failed
     * level.
     */
    private final int FAIL_TIME = 35;
    /**
     * Drops by one on each deactivate call; draw uses it to size the broken heart, and a failed
     * level restarts once it falls below zero.
     */
    private int failTimeLeft;

    // levels
    private ArrayList<Level> levels;
    /**
     * Index into levels of the level being played; preUpdate advances it, wrapping to 0 after the
     * last level.
     */
    private int levelIndex;
    private Level currentLevel;

    /**
     * Creates the game mode.
     * @param canvas the canvas to draw to
     */
    public GameMode(GameCanvas canvas) {

        // Only stores references and creates the stage here; the physics world, animator and level
        // objects are built later by start, on the first active update.
        this.canvas = canvas;
        active = false;
        gameState = GameState.INTRO;

        // Set input controller
        inputController = InputController.getInstance();
        collisionController = new CollisionController();

        // Initialize stage
        stage = new Stage();
    }

    /**
     * Set level we will start with (usually first level)
     * @param index
     */
    public void setLevel(int index){
        // Read by start when it picks the first level, so it has to be called before the screen's
        // first active render.
        levelIndex = index;
    }

    /**
     * Start the level. This will be called after all the animation textures and list of levels have
     * been loaded.
     */
    private void start() {

        // Load bounds and scale (hardcoded)
        bounds = new Rectangle(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);
        // Pixels per world unit on each axis, e.g. a 1280x720 canvas over the 32x18 world gives 40
        // on both axes; every conversion between pixel and world coordinates in this class divides
        // or multiplies by it.
        scale.x =  canvas.getWidth() / bounds.getWidth();
        scale.y =  canvas.getHeight() / bounds.getHeight();

        // The animator is made here rather than in populate, so clearLevel and initLevel can only
        // run after start has executed.
        backgroundAnimator = new BackgroundAnimator(backgroundTextures);

        backgroundAnimator.createStars(levelIndex);

        world = new World(new Vector2(0, DEFAULT_GRAVITY), false);
        // Registering this screen routes Box2D contact events from every world step to
        // beginContact, endContact and preSolve.
        world.setContactListener(this);

        // Initialize other values
        arrowRayCastCallBack = new ArrowRayCastCallBack();

        // Victory, hug, countdown and fail-timer state set here is also reset by clearLevel, so
        // later restarts and level changes start from the same values.
        victory = false;
        hugging = false;

        transitionCountdown = TIME_BEFORE_TRANSITION;

        // Initialize victory sprite/animation
        hugNumAnimationFrames = 11;
        hugFilmstrip = new FilmStrip(hugTexture, 1, hugNumAnimationFrames, hugNumAnimationFrames, false);
        hugAnimeframe = 0;
        hugX = 0;
        hugY = 0;

        // Spotlight and hug strips are rebuilt here from the textures loaded by populate, so
        // populate must run before start.
        spotlightFilmstrip = new FilmStrip(npcSpotlightTexture, 1, 12, 1, false);
        spotlightAnimeframe = 0;

        // Initialize level fail
        failTimeLeft = FAIL_TIME;

        // Initialize level transition
        transitionFilmstrip = new FilmStrip(levelTransitionTexture, 1, 13, 1, false);
        // Starting at the last of the 13 cloud frames means the first level opens with the clouds
        // covering the screen and then clearing.
        transitionAnimeFrame = 12;
        doneTransitioning = false;

        // Target texture
        target = new ArrowTarget();
        // The crosshair is drawn from its own texture region; it is positioned in pixels each play
        // frame.
        target.setTexture(new TextureRegion(crosshairTexture));

        // Stop any sound effects
        audioController = AudioController.getInstance();
        // Fetched here because initLevel, clearLevel and the win, lose and shoot sounds all use
        // audioController, which stays null until start runs.
        audioController.stopSFX();

        // Throws if setLevels was not called or the index from setLevel is out of range.
        currentLevel = levels.get(levelIndex);
        initLevel();
    }

    /**
     * Grid size as whole numbers, 18 rows by 32 columns, cast from the world height and width.
     */
    public int getRows() {
        return (int) DEFAULT_HEIGHT;
    }

    public int getCols() {
        return (int) DEFAULT_WIDTH;
    }

    /**
     * Set list of levels
     * @param levels
     */
    public void setLevels(ArrayList<Level> levels) {
        // The list is kept by reference; level switching indexes into it and wraps to its first
        // entry after the last.
        this.levels = levels;
    }

    /**
     * Set next level based on input Level object
     * @param level
     */
    public void initLevel(Level level) {
        // Loads the given level without changing levelIndex, so later next/previous moves and
        // saving still use the old index.
        this.currentLevel = level;
        initLevel();
    }

    /**
     * Changes both the index and the level, then rebuilds everything; preUpdate uses it for the
     * next and previous level keys.
     */
    public void initLevel(int index) {
        levelIndex = index;
        this.currentLevel = levels.get(levelIndex);
        initLevel();
    }

    /**
     * Called when the Screen is paused. Stops the game updates.
     */
    @Override
    public void pause() {
        // Only clears active; the pause menu appears because draw sets its container visible from
        // !active.
        if (active){
            active = false;
        }
    }

    @Override
    public void resume() {
        if(!active){
            active = true;
        }
    }

    /**
     * The pause menu's Resume button uses this to restart updates.
     */
    public void setActive(boolean active){
        this.active = active;
    }

    /**
     * Instantiates all actors that need to be drawn on the stage, and adds them as part of the stage.
     * @param directory
     */
    public void initStageActors(AssetDirectory directory) {

        // The menu table sits in a container 40% of the canvas wide and 50% high, centred by
        // placing its corner at half the leftover width and height.
        tableContainer = new Container<Table>();
        table = new Table();
        tableContainer.setActor(table);
        tableContainer.setWidth(canvas.getWidth()*.4f);
        tableContainer.setHeight(canvas.getHeight()*.5f);
        tableContainer.setPosition(
                (canvas.getWidth()-tableContainer.getWidth())/2,
                (canvas.getHeight()-tableContainer.getHeight())/2);

        // One style shared by all four buttons: the key image as the up background and the
        // settings title font for labels.
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle( new TextureRegionDrawable(directory.getEntry("key_img", Texture.class)),
                null,
                null,
                directory.getEntry( "settings_title", BitmapFont.class));

        resume = new TextButton("Resume", textButtonStyle);
        // Resuming also hides the system cursor and clears interactingWithPause, so aiming works
        // again as soon as play resumes.
        resume.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Continue gameplay
                setActive(true);
                hideCursor();
                interactingWithPause = false;
            }
        });

        // Restart rebuilds the current level in place; initLevel calls clearLevel again, so the
        // level is cleared twice before objects are recreated.
        restart = new TextButton("Restart", textButtonStyle);
        restart.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Reset game
                clearLevel();
                initLevel();
                active = true;
            }
        });

        returnToMenu = new TextButton("Return to Menu", textButtonStyle);
        returnToMenu.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Hands control to the screen listener with menuCode, so setScreenListener must
                // have been called before this button is clicked.
                listener.exitScreen(GameMode.this, menuCode);
            }
        });

        settings = new TextButton("Settings", textButtonStyle);
        settings.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.exitScreen(GameMode.this, settingsCode);
            }
        });

        // The pause button lives near the top-right corner, at 92% of the canvas width and 88% of
        // its height.
        pauseButton = new ImageButton(new TextureRegionDrawable(directory.getEntry("pause_button", Texture.class)));
        pauseButton.setPosition(canvas.getWidth()*0.92f, canvas.getHeight()*0.88f);
        pauseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A click toggles pausing; when it resumes play the pointer is still over the
                // button, so interactingWithPause is set to keep that click from aiming or
                // shooting.
                active = !active;
                if (active) {
                    hideCursor();
                    interactingWithPause = true;
                }else{
                    showCursor();
                    interactingWithPause = false;
                }
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor){
                // While playing, hovering the button shows the normal cursor and blocks aiming so
                // the player can click it.
                if (active){
                    showCursor();
                    interactingWithPause = true;
                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor){
                // Leaving the button while playing hides the cursor again and lets aiming and
                // shooting resume.
                if (active){
                    hideCursor();
                    interactingWithPause = false;
                }
            }
        });

        // Make rows
        table.add(resume).height(tableContainer.getHeight()*0.25f).width(tableContainer.getWidth()*0.75f);
        // Each button takes a quarter of the container height and three quarters of its width,
        // with 10 pixels of padding above every following row.
        table.row().padTop(10f);
        table.add(restart).height(tableContainer.getHeight()*0.25f).width(tableContainer.getWidth()*0.75f);
        table.row().padTop(10f);
        table.add(returnToMenu).height(tableContainer.getHeight()*0.25f).width(tableContainer.getWidth()*0.75f);
        table.row().padTop(10f);
        table.add(settings).height(tableContainer.getHeight()*0.25f).width(tableContainer.getWidth()*0.75f);

        // Add actors to stage
        stage.addActor(pauseButton);
        // The pause button is always on the stage; the table container is shown or hidden by draw
        // each frame.
        stage.addActor(tableContainer);
    }

    /**
     * Populates the animations and such with assets.
     * @param directory
     */
    public void populate(AssetDirectory directory) {

        // Fills every texture, font and constants field from the directory and builds the pause
        // menu, so it must run before start and before the screen is shown.
        this.directory = directory;

        background = directory.getEntry("background", Texture.class);
        displayFont = directory.getEntry("minecraft", BitmapFont.class);
        arrowTexture = directory.getEntry( "arrow", Texture.class );
        arrowLeftTexture = directory.getEntry( "arrowLeft", Texture.class );
        arrowPickupTexture = directory.getEntry( "arrowPickup", Texture.class );
        levelTransitionTexture = directory.getEntry("levelTransition", Texture.class);

        backgroundTextures.put(BackgroundAnimator.BackgroundTexture.BACKGROUND,
                directory.getEntry("backgroundColor", Texture.class));
        backgroundTextures.put(BackgroundAnimator.BackgroundTexture.MOON,
                directory.getEntry("backgroundMoon", Texture.class));
        backgroundTextures.put(BackgroundAnimator.BackgroundTexture.CLOUD1,
                directory.getEntry("backgroundCloud1", Texture.class));
        backgroundTextures.put(BackgroundAnimator.BackgroundTexture.CLOUD2,
                directory.getEntry("backgroundCloud2", Texture.class));
        backgroundTextures.put(BackgroundAnimator.BackgroundTexture.CLOUD3,
                directory.getEntry("backgroundCloud3", Texture.class));
        backgroundTextures.put(BackgroundAnimator.BackgroundTexture.CLOUD4,
                directory.getEntry("backgroundCloud4", Texture.class));
        backgroundTextures.put(BackgroundAnimator.BackgroundTexture.CASTLE,
                directory.getEntry("backgroundCastle", Texture.class));

        backgroundTextures.put(BackgroundAnimator.BackgroundTexture.STAR,
                directory.getEntry("backgroundStar1", Texture.class));

        // Each Cupid animation state maps to its own texture; Cupid's controller receives the
        // whole map when it is created.
        cupidTextures.put(Cupid.CupidTexture.IDLE, directory.getEntry("cupidIdle", Texture.class));
        cupidTextures.put(Cupid.CupidTexture.WALK, directory.getEntry("cupidWalk", Texture.class));
        cupidTextures.put(Cupid.CupidTexture.JUMP_DOWN, directory.getEntry("cupidJumpUp", Texture.class));
        cupidTextures.put(Cupid.CupidTexture.JUMP_UP, directory.getEntry("cupidJumpDown", Texture.class));
        cupidTextures.put(Cupid.CupidTexture.SHOOT, directory.getEntry("cupidShoot", Texture.class));
        cupidTextures.put(Cupid.CupidTexture.BODY_WALK, directory.getEntry("cupidBodyWalk", Texture.class));
        cupidTextures.put(Cupid.CupidTexture.BODY, directory.getEntry("cupidBody", Texture.class));
        cupidTextures.put(Cupid.CupidTexture.BODY_JUMP_DOWN, directory.getEntry("cupidBodyJumpUp", Texture.class));
        cupidTextures.put(Cupid.CupidTexture.BODY_JUMP_UP, directory.getEntry("cupidBodyJumpDown", Texture.class));
        cupidTextures.put(Cupid.CupidTexture.HEAD, directory.getEntry("cupidHead", Texture.class));
        cupidTextures.put(Cupid.CupidTexture.BOW_ARM, directory.getEntry("cupidBowArm", Texture.class));
        cupidTextures.put(Cupid.CupidTexture.BACK_ARM, directory.getEntry("cupidBackArm", Texture.class));


        // Both NPCs use the same five animation states with separate texture sets, passed to their
        // controllers in createNPCs.
        npc1Textures.put(NPCController.NPCTexture.IDLE, directory.getEntry("npc1Idle", Texture.class));
        npc1Textures.put(NPCController.NPCTexture.WALK, directory.getEntry("npc1Walk", Texture.class));
        npc1Textures.put(NPCController.NPCTexture.JUMP_UP, directory.getEntry("npc1JumpUp", Texture.class));
        npc1Textures.put(NPCController.NPCTexture.JUMP_DOWN, directory.getEntry("npc1JumpDown", Texture.class));
        npc1Textures.put(NPCController.NPCTexture.SIT, directory.getEntry("npc1Sitting", Texture.class));

        npc2Textures.put(NPCController.NPCTexture.IDLE, directory.getEntry("npc2Idle", Texture.class));
        npc2Textures.put(NPCController.NPCTexture.WALK, directory.getEntry("npc2Walk", Texture.class));
        npc2Textures.put(NPCController.NPCTexture.JUMP_UP, directory.getEntry("npc2JumpUp", Texture.class));
        npc2Textures.put(NPCController.NPCTexture.JUMP_DOWN, directory.getEntry("npc2JumpDown", Texture.class));
        npc2Textures.put(NPCController.NPCTexture.SIT, directory.getEntry("npc2Sitting", Texture.class));

        npcSpotlightTexture = directory.getEntry("npcSpotlight", Texture.class);
        crosshairTexture = directory.getEntry("crosshair", Texture.class);
        // The JSON constants read here feed enemy speed, platform tile size and the settings
        // passed into every model created by this screen.
        constants = directory.getEntry("constants", JsonValue.class);
        hugTexture = directory.getEntry("npcHug", Texture.class);
        brokenHeartTexture = directory.getEntry("brokenHeart", Texture.class);
        tutorialGoalTexture = directory.getEntry("tutorialGoal", Texture.class);
        darkOverlayTexture = directory.getEntry("darkOverlay", Texture.class);

        // Platform pieces are looked up by tile kind when a Platform is built from its level tile
        // data.
        platformTextures.put(Platform.PlatformTexture.LEFT, directory.getEntry("platformLeft", Texture.class));
        platformTextures.put(Platform.PlatformTexture.RIGHT, directory.getEntry("platformRight", Texture.class));
        platformTextures.put(Platform.PlatformTexture.CENTER, directory.getEntry("platformCenter", Texture.class));
        platformTextures.put(Platform.PlatformTexture.BOTTOM1, directory.getEntry("platformBottom1",Texture.class));
        platformTextures.put(Platform.PlatformTexture.BOTTOM2, directory.getEntry("platformBottom2", Texture.class));
        platformTextures.put(Platform.PlatformTexture.BOTTOM3, directory.getEntry("platformBottom3", Texture.class));
        platformTextures.put(Platform.PlatformTexture.BOTTOM_LEFT, directory.getEntry("platformBottomLeft", Texture.class));
        platformTextures.put(Platform.PlatformTexture.BOTTOM_RIGHT, directory.getEntry("platformBottomRight", Texture.class));
        platformTextures.put(Platform.PlatformTexture.TOP1, directory.getEntry("platformTop1", Texture.class));
        platformTextures.put(Platform.PlatformTexture.TOP2, directory.getEntry("platformTop2", Texture.class));
        platformTextures.put(Platform.PlatformTexture.TOP3, directory.getEntry("platformTop3", Texture.class));
        platformTextures.put(Platform.PlatformTexture.TOP_LEFT, directory.getEntry("platformTopLeft", Texture.class));
        platformTextures.put(Platform.PlatformTexture.TOP_RIGHT, directory.getEntry("platformTopRight", Texture.class));
        platformTextures.put(Platform.PlatformTexture.SPARKLE, directory.getEntry("platformSparkle", Texture.class));

        // Enemy textures for walking, lightning, the lovestruck states, transition and heart
        // effects, passed to each Enemy.
        enemyTextures.put(Enemy.EnemyTexture.WALK, directory.getEntry("enemyWalk", Texture.class));
        enemyTextures.put(Enemy.EnemyTexture.LIGHTNING, directory.getEntry("enemyLightning", Texture.class));
        enemyTextures.put(Enemy.EnemyTexture.DARK_LIGHTNING, directory.getEntry("enemyDarkLightning", Texture.class));
        enemyTextures.put(Enemy.EnemyTexture.LOVESTRUCK, directory.getEntry("enemyCharmed", Texture.class));
        enemyTextures.put(Enemy.EnemyTexture.CHARMED_WALK, directory.getEntry("enemyCharmedWalk", Texture.class));
        enemyTextures.put(Enemy.EnemyTexture.TRANSITION, directory.getEntry("enemyTransition", Texture.class));
        enemyTextures.put(Enemy.EnemyTexture.HEART1, directory.getEntry("heart1", Texture.class));
        enemyTextures.put(Enemy.EnemyTexture.HEART2, directory.getEntry("heart2", Texture.class));
        enemyTextures.put(Enemy.EnemyTexture.IDLE, directory.getEntry("enemyUncharmedIdle", Texture.class));
        enemyTextures.put(Enemy.EnemyTexture.CHARMED_IDLE, directory.getEntry("enemyCharmedIdle", Texture.class));

        // Tutorial overlays
        tutorialMoveTexture = directory.getEntry("tutorialMove", Texture.class);
        tutorialJumpTexture = directory.getEntry("tutorialJump", Texture.class);
        tutorialDoubleJumpTexture = directory.getEntry("tutorialDoubleJump", Texture.class);
        tutorialShootTexture = directory.getEntry("tutorialShoot", Texture.class);
        tutorialPickUpArrowTexture = directory.getEntry("tutorialPickUpArrow", Texture.class);
        tutorialRestartTexture = directory.getEntry("tutorialRestart", Texture.class);
        tutorialLovestruckTexture = directory.getEntry("tutorialLovestruck", Texture.class);
        tutorialNPCsTexture = directory.getEntry("tutorialNPCs", Texture.class);

        // The stage actors need the canvas size and the directory's button images, so the pause
        // menu is built from within populate.
        initStageActors(directory);
        // initialize animations for tutorial level
        tutorialCloudTexture = directory.getEntry("tutorialCloud", Texture.class);
        // Tutorial strips are built once here and reused; switching to one through setCurrentAnim
        // or setOtherAnim restarts it from frame zero.
        tutorialFlipTexture = new FilmStrip(directory.getEntry("tutorialFlip", Texture.class), 1, 9, 0.1f, true);
        tutorialUnjumpableTexture = new FilmStrip(directory.getEntry("tutorialUnjumpable",Texture.class), 1, 10, 0.08f, true);
        tutorialJumpableTexture = new FilmStrip(directory.getEntry("tutorialJumpable", Texture.class), 1, 10, 0.08f, true);
        tutorialStunTexture = new FilmStrip(directory.getEntry("tutorialStun", Texture.class), 1, 4, 0.02f, true);
        tutorialLovestrikeTexture = new FilmStrip(directory.getEntry("tutorialLovestrike", Texture.class), 1, 3, 0.02f, true);


    }

    /**
     * Initialize level
     */
    private void initLevel() {
        // Removes the old level's bodies first so the new ones do not share the world with them.
        clearLevel();

        // Sound effects are stopped and the game music restarted on every level load, including
        // restarts.
        audioController.stopSFX();
        audioController.playGameMusic();

        // Drops any input latched during the previous level so it does not act on the new one.
        inputController.clearInputs();

        // Stars are regenerated from the level index, so each level gets its own star layout.
        backgroundAnimator.createStars(levelIndex);

        initObjects();

        // Each level load restarts the cloud reveal from its last frame; preUpdate's restart path
        // overrides this to skip the reveal.
        transitionAnimeFrame = 12;
        doneTransitioning = false;
    }

    /**
     * Initialize game objects in level
     */
    private void initObjects() {

        // Platforms are built first, before characters and enemies are added to the world.
        createPlatforms(currentLevel.getPlatformsData());

        // Levels without NPCs leave both controllers null; every NPC access elsewhere is guarded
        // by currentLevel.hasNPCs().
        if (currentLevel.hasNPCs()) {
            createNPCs(currentLevel.getNpc1Data(), currentLevel.getNpc2Data());
        } else {
            npcController1 = null;
            npcController2 = null;
        }

        // Cupid and the enemies are recreated on each level load, replacing the previous
        // controller and list contents.
        createCupid(currentLevel.getCupidData());
        createEnemies(currentLevel.getEnemiesData());

        // Create tutorial goal for certain levels
        if(currentLevel.getGoalData() != null) {
            // goal is left as it was when the level has no goal data; the goal's update, drawing
            // and deactivation are guarded by currentLevel.hasGoal().
            createGoal(currentLevel.getGoalData());
        }


    }

    /**
     * Create the NPC character and it's respective controller
     */
    private void createNPCs(Level.CharacterData n1, Level.CharacterData n2) {

        // The first controller is built with true and the second with false for the same
        // parameter; both get the current debug flag, so NPCs created after debug was toggled
        // start with it applied.
        npcController1 = new NPCController(npc1Textures, n1.getX(), n1.getY(), scale, n1.isFaceRight(), true, constants, debug);
        npcController2 = new NPCController(npc2Textures, n2.getX(),  n2.getY(), scale, n2.isFaceRight(), false, constants, debug);

        Character npc1 = npcController1.getNpc();
        Character npc2 = npcController2.getNpc();

        // Bodies must exist in the world before their collision filters can be set on their
        // fixtures.
        npc1.activatePhysics(world);
        npc2.activatePhysics(world);

        // Each NPC gets its own filter while both share the ground sensor filter with Cupid.
        npc1.setFilterData(collisionController.getNpc1Filter());
        npc2.setFilterData(collisionController.getNpc2Filter());

        npc1.setGroundSensorFilter(collisionController.getSensorFilter());
        npc2.setGroundSensorFilter(collisionController.getSensorFilter());


    }

    /**
     * Create Cupid character and controller
     * @param c Cupid character data
     */
    private void createCupid(Level.CharacterData c) {

        // The controller owns the Cupid model; input-driven movement happens in its update, called
        // from play while there is no victory.
        cupidController = new CupidController(cupidTextures, c.getX(), c.getY(), c.isFaceRight(), scale, constants);

        Cupid cupid = cupidController.getCupid();

        // Physics is activated before the filters are set, and the animation is unpaused because a
        // previous victory paused Cupid's animation.
        cupid.activatePhysics(world);
        cupid.setFilterData(collisionController.getCupidFilter());
        cupid.setGroundSensorFilter(collisionController.getSensorFilter());
        cupid.pauseAnimation(false);

    }

    /**
     * Create tutorial goal
     */
    private void createGoal(Level.ObjectData o) {
        // The goal gets its own collision filter; postUpdate counts victory when Cupid reports
        // reaching it.
        goal = new TutorialGoal(tutorialGoalTexture, o.getX(), o.getY(), scale, constants);
        goal.activatePhysics(world);
        goal.setFilterData(collisionController.getGoalFilter());
    }

    /**
     * Create enemies
     *
     * @param enemiesData list of enemy data
     */
    private void createEnemies(ArrayList<Level.EnemyData> enemiesData) {
        // Ids are taken with post-increment from -1, so the first enemy gets id -1, the second 0,
        // and so on.
        int enemyId = -1;

        for (Level.EnemyData e : enemiesData) {
            Enemy enemy;
            // An empty path in the level data becomes a null path for the Enemy; otherwise the
            // path list is passed through.
            if (e.getPath().size() == 0) {
                enemy = new Enemy(enemyTextures, e.getX(), e.getY(), scale,
                        null, constants.get("Enemy").get("Speed").asFloat(),
                        enemyId++, e.isFaceRight(), constants);
            } else {
                enemy = new Enemy(enemyTextures, e.getX(), e.getY(), scale,
                        e.getPath(), constants.get("Enemy").get("Speed").asFloat(),
                        enemyId++, e.isFaceRight(), constants);
            }
            // The filter is set before activation here and set again in activateEnemy.
            enemy.setFilterData(collisionController.getEnemyFilter());
            activateEnemy(enemy);
        }
    }

    /**
     * Linear scan comparing this enemy's distance to every other enemy; returns true as soon as
     * one is within Enemy.loveStruckRange, inclusive.
     */
    private boolean enemyInRange(Enemy enemy) {
        for (int i = 0; i < enemies.size(); i++) {
            if (enemy != enemies.get(i)) {
                // Enemies are skipped by identity, so an enemy never counts itself as in range.
                if (enemy.getPosition().dst(enemies.get(i).getPosition()) <= Enemy.loveStruckRange) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Recomputes the lovestruck flag of every enemy each postUpdate from scratch, clearing it
     * first.
     */
    private void loveStruckEnemies() {
        float x_sum = 0;
        float y_sum = 0;
        int stunned_cnt = 0;
        for (Enemy e : enemies) {
            // While clearing the flags, the x and y of stunned enemies are summed to find their
            // centroid.
            e.setLoveStruck(false);
            if (e.isStunned()) {
                x_sum += e.getX();
                y_sum += e.getY();
                stunned_cnt++;
            }
        }
        // At least two stunned enemies are needed; e.g. stunned enemies at (2,4) and (6,8) give
        // the centroid (4,6).
        if (stunned_cnt >= 2) {
            // Find centroid of stunned enemies
            Vector2 c = new Vector2(x_sum/stunned_cnt, y_sum/stunned_cnt);
            for (Enemy e : enemies) {
                // enemyInRange accepts any other enemy within loveStruckRange, whether or not that
                // enemy is stunned.
                if (e.isStunned() && enemyInRange(e)) {
                    e.setLoveStruck(true);
                    // All lovestruck enemies share the same Vector2 instance for this frame's
                    // centroid.
                    e.loveStruckCentroid = c;
                }
            }
            // Kept only for debug drawing; it holds the last centroid when fewer than two enemies
            // are stunned.
            debugCircle = c;
        }
    }

    /**
     * Adds and activates enemy
     *
     * @param e enemy
     */
    private void activateEnemy(Enemy e) {
        // Order matters: the filter and physics body come before setting the mass, and the enemy
        // joins the list so it is updated, drawn and cleared with the level.
        e.setFilterData(collisionController.getEnemyFilter());
        e.activatePhysics(world);
        // Every enemy body is given the same fixed mass of 50.
        e.setEnemyMass(50);
        enemies.add(e);
    }

    /**
     * Create platforms
     */
    private void createPlatforms(ArrayList<Level.PlatformData> platforms) {
        // Each platform record becomes one Platform with its own tiles.
        for(int i = 0; i < platforms.size(); i++) {
            Level.PlatformData p = platforms.get(i);
            createPlatform(p.getX(), p.getY(), p.getWidth(),p.getHeight(),p.getTiles());
        }
    }

    /**
     * Creates a single arrow at Cupid's bow tip moving along bowAngle; handleShootArrow calls it
     * only when canShoot is true.
     */
    private void shootArrow() {

        Cupid cupid = cupidController.getCupid();

        // getBowTipPos returns pixels, so it is scaled by the inverse of scale to give the arrow a
        // world position.
        Arrow arrow = Arrow.createArrow(arrowTexture, arrowLeftTexture, arrowPickupTexture,
                cupid.getBowTipPos(bowAngle).scl(1 / scale.x, 1 / scale.y), scale, constants);
        // Velocity is split from the angle: at bowAngle 0 the arrow moves at (30, 0), straight up
        // at pi/2 it moves at (0, 30).
        arrow.setVX((float) (ARROW_SPEED * Math.cos(bowAngle)));
        arrow.setVY((float) (ARROW_SPEED * Math.sin(bowAngle)));
        arrow.setAngle(bowAngle);
        // Zero gravity scale makes arrows fly in a straight line until they hit something.
        arrow.setGravityScale(0.0f);
        arrow.setFilterData(collisionController.getArrowFilter());
        arrow.activatePhysics(world);
        // The tail filter is set after activation, since the tail fixture only exists once the
        // body has been created.
        arrow.setTailFilter(collisionController.getTailFilter());
        arrows.add(arrow);

        audioController.playShootArrowSFX();
    }

    /**
     * Creates a platform and adds it into the world
     * @param x is the x box position
     * @param y is the y box position
     */
    private void createPlatform(float x, float y, float width, float height, ArrayList<Level.PlatformTileData> tiles){

        // The last argument is the size of one tile in world units; e.g. a TilesPerBoxUnit of 2
        // makes each tile half a unit.
        Platform platform = new Platform(platformTextures, x, y, tiles, scale, width, height, true, 1.0f/constants.getFloat("TilesPerBoxUnit"));
        platform.setFilterData(collisionController.getPlatformFilter());
        addPlatform(platform);
    }

    /**
     * A level fails when Cupid is dead, or when the level has NPCs and either of them is dead.
     */
    public boolean isLevelFailed() {
        return (!cupidController.getCupid().isAlive() ||
                (currentLevel.hasNPCs() && (!npcController1.getNpc().isAlive() || !npcController2.getNpc().isAlive())));
    }

    /**
     * Returns the arrow whose position is nearest Cupid's, or null when no arrows exist.
     */
    private Arrow findClosestArrow() {
        Vector2 cupidPosition = cupidController.getCupid().getPosition();
        if (arrows.size() == 0) {
            return null;
        }

        // Starts from the canvas area in pixels, a bound far larger than any world-unit distance
        // inside the 32x18 world.
        float minDistance = canvas.getWidth() * canvas.getHeight();
        Arrow minArrow = null;

        for (Arrow a : arrows) {
            float distance = cupidPosition.dst(a.getPosition());
            if (distance < minDistance) {
                minDistance = distance;
                minArrow = a;
            }
        }

        return minArrow;
    }

    /**
     * Finds the closest arrow and sets the flag for highlighting it
     */
    private void pickUpPressed() {

        // Pressing only selects and highlights an arrow; the arrow is removed when the key is
        // released.
        closestArrow = findClosestArrow();

        if (closestArrow != null) {
            highlightClosestArrow = true;
        }

    }

    /**
     * Releasing marks the chosen arrow removed; removeOrUpdateArrows then takes it out of the
     * world and list on the next postUpdate.
     */
    private void pickUpReleased() {
        highlightClosestArrow = false;

        if(closestArrow != null) {
            closestArrow.markRemoved(true);
        }
    }

    /**
     * Disposes the stage, the world if start ever built it, and the hidden cursor if it was
     * created.
     */
    public void dispose() {
        inputController = null;

        canvas = null;
        stage.dispose();
        if (world != null) {
            world.dispose();
        }
        if (hiddenCursor != null) {
            hiddenCursor.dispose();
        }
    }


    /**
     * Checks only the object's position, inclusive on all four edges; an object straddling an edge
     * counts as inside if its position does.
     */
    public boolean inBounds(Obstacle obj) {
        boolean horiz = (bounds.x <= obj.getX() && obj.getX() <= bounds.x+bounds.width);
        boolean vert  = (bounds.y <= obj.getY() && obj.getY() <= bounds.y+bounds.height);
        return horiz && vert;
    }

    /**
     * Kills a character once y plus half its height is at or below zero; e.g. height 2 fails at y
     * = -1.
     */
    public void failIfOutOfBounds(Character c) {
        // if bottom of character goes out of game bounds
        if (c.getY() + c.getHeight()/2f <= 0) {
            // Death here is picked up by isLevelFailed, which then drives deactivate and the
            // failure timer.
            c.setAlive(false);
        }
    }

    /**
     * With NPCs the clouds close once the hug animation reaches its last frame (frame 10 of 11);
     * without NPCs they close as soon as victory is set.
     */
    public boolean shouldStartCloudTransitionToNextLevel() {
        // return true if transition level or NPCs have connected
        return (currentLevel.hasNPCs() && hugAnimeframe >= hugNumAnimationFrames-1) || (!currentLevel.hasNPCs() && victory);
    }

    /**
     * Activates the platform in the world and keeps it for updates, drawing and clearing.
     */
    protected void addPlatform(Platform p) {
        // Java assertions only run when enabled, so out-of-bounds platforms are otherwise added
        // without complaint.
        assert inBounds(p) : "Object is not in bounds";
        p.activatePhysics(world);
        platforms.add(p);

    }

    /* ------------------------- Game Loop ------------------------- */

    /**
     * Handle all pre game updates.
     */
    private void preUpdate(float delta) {
        // Skipped until start has run, because the world, controllers and level do not exist
        // before then.
        if (gameState != GameState.PLAY) {
            return;
        }
        // Input is read against the full canvas rectangle in pixels and converted using scale.
        inputController.readInput(new Rectangle(0, 0, canvas.getWidth(), canvas.getHeight()), scale);

        // Toggling debug only reaches the NPC controllers when the level has NPCs; other debug
        // drawing reads the flag directly.
        if (inputController.getDebugReleased()) {
            debug = !debug;
            if (currentLevel.hasNPCs()) {
                npcController1.setDebug(debug);
                npcController2.setDebug(debug);
            }
        }
        // Next and previous level keys are bounded, so they never go past the first or last level.
        if (inputController.getNextLevelReleased() && levelIndex < levels.size() - 1) {
            initLevel(levelIndex + 1);
        }
        if (inputController.getPrevLevelReleased() && levelIndex > 0) {
            initLevel(levelIndex - 1);
        }

        // Falling is checked every frame before the fail test below, so a fall counts in the same
        // frame.
        failIfOutOfBounds(cupidController.getCupid());

        if (currentLevel.hasNPCs()) {
            failIfOutOfBounds(npcController1.getNpc());
            failIfOutOfBounds(npcController2.getNpc());
        }

        // Restarts on the restart key, or once a failed level has run through the failure
        // animation and failTimeLeft has dropped below zero.
        if ((inputController.getRestartPressed()) || (isLevelFailed() && failTimeLeft < 0)) {
            clearLevel();
            initLevel();
            // Fully reset the animation
            transitionAnimeFrame = 0;
            // Overriding initLevel's reset leaves the clouds fully open and marked done, so a
            // restart skips the reveal animation.
            doneTransitioning = true;
        }

        // Start transition to next level after countdown
        if (transitionCountdown <= 0.0f) {
            // If you have reached the last level, start over again
            if (levelIndex == levels.size()-1) {
                // After the last level play returns to the first one and no progress is saved.
                levelIndex = 0;
            }
            // Initialize next level
            else {
                // Go to next level
                levelIndex += 1;

                // Save progress
                SaveModel.getInstance().setLevel(Math.max(levelIndex+1, SaveModel.getInstance().getLevel()));
                // Saves the furthest level reached as levelIndex+1, never lowering it; e.g.
                // finishing index 2 moves to index 3 and saves at least 4.
                SaveModel.getInstance().saveToFile();
            }
            // initLevel calls clearLevel, which resets transitionCountdown to 2 seconds so this
            // branch fires only once per finish.
            currentLevel = levels.get(levelIndex);
            initLevel();
        }

    }

    /**
     * Handles sending calls to pick up arrows
     */
    private void handlePickUpArrows() {
        // Press and release are handled separately so an arrow can be highlighted while the key is
        // held and removed when it is let go.
        if(inputController.getPickUpPressed()) {
            pickUpPressed();
        }
        if(inputController.getPickUpReleased()) {
            pickUpReleased();
        }
    }
    /**
     * The core gameplay loop of this world.
     *
     * This method is called after input is read, but before the physics step.
     *
     * @param delta Number of seconds since last animation frame
     */
    private void play(float delta) {

        // The cloud transition advances once per play frame, not by delta.
        updateTransition();

        backgroundAnimator.update();

        // Check tutorial animations
        if (currentAnimation != null) {
            // A tutorial strip advances by its speed each frame; if it repeats and passes its last
            // frame it wraps, e.g. a 9-frame strip at 8.95 plus 0.1 becomes 0.05, otherwise it
            // holds.
            float nextFrame = currentFrame + currentAnimation.getSpeed();
            if (nextFrame < currentAnimation.getSize()) {
                currentFrame = nextFrame;
            } else {
                // Repeat animation by shifting over
                if (currentAnimation.isRepeat()) {
                    // Subtracting the size rather than resetting to zero keeps the fractional
                    // remainder, so the loop keeps a steady pace.
                    currentFrame = nextFrame - currentAnimation.getSize();
                }
            }
        }

        if (otherAnimation != null) {
            float nextFrame = otherFrame + otherAnimation.getSpeed();
            if (nextFrame < otherAnimation.getSize()) {
                otherFrame = nextFrame;
            } else {
                // Repeat animation by shifting over
                if (otherAnimation.isRepeat()) {
                    otherFrame = nextFrame - otherAnimation.getSize();
                }
            }
        }

        // Pick-up is handled even while the pointer is over the pause button.
        handlePickUpArrows();

        // Don't shoot or cool down as long as paused
        if (!interactingWithPause) {

            // Aim runs before shooting so the ray test and bowAngle used by handleShootArrow come
            // from this frame.
            handleAim();

            // Cooldown drops by one per play frame, independent of delta.
            if (arrowCooldown > 0) {
                arrowCooldown -= 1.0f;
            }
            handleShootArrow();

        } else {
            // Discarding cached mouse input while over the pause button stops a click on it from
            // being read as an aim or shot later.
            inputController.clearMouseCache();
        }

        // Move the crosshair to the specified location
        target.moveTo(inputController.getCrossHair().x, inputController.getCrossHair().y);

        // Update objects, during the victory animation Cupid and the enemies do nothing
        if (!victory) {
            // Cupid and enemies are frozen during victory; NPCs keep updating so they can move
            // into the hug.
            cupidController.update(delta);
        }
        // NPC controllers get the world because they update against it, unlike Cupid's controller.
        if (currentLevel.hasNPCs()) {
            npcController1.update(delta, world);
            npcController2.update(delta, world);
        }
        if (!victory) {
            for(Enemy e: enemies) {
                e.updateEnemy(delta);
            }
        }

        // Reaching the goal starts the countdown to the next level; it keeps counting for every
        // frame the goal stays reached.
        if(currentLevel.hasGoal()) {
            goal.update(delta);
            if(goal.isReached()) {
                // With the default 2 seconds this takes about 120 frames at 60 frames per second.
                transitionCountdown -= delta;
            }
        }

        // The hug advances only after postUpdate has set hugging.
        updateHug(delta);
    }

    /**
     * Plays the cloud strip backwards to reveal a new level, then forwards to cover it once the
     * level is won.
     */
    public void updateTransition(){

        // Full speed ahead
        float transitionAnimationSpeed = 0.15f;

        // At 0.15 frames per call the reveal from 12 down to 0 takes 80 frames; going below zero
        // marks it done and clamps to 0.
        if (!doneTransitioning){
            float nextFrame = transitionAnimeFrame - transitionAnimationSpeed;
            if (nextFrame >= 0) {
                transitionAnimeFrame = nextFrame;
            } else {
                // Once done, the clouds stay open until the next level load or until the level is
                // won.
                doneTransitioning = true;
                transitionAnimeFrame = 0;
            }
        } else if (shouldStartCloudTransitionToNextLevel()){

            // The closing clouds stop at the last frame below 13, e.g. 12.9, which draws as frame
            // 12.
            float nextFrame = transitionAnimeFrame + transitionAnimationSpeed;
            if (nextFrame < transitionFilmstrip.getSize()) {
                transitionAnimeFrame = nextFrame;
            }
        }
    }

    /**
     * Advances the hug and spotlight strips while hugging; once the hug reaches its last frame,
     * delta is subtracted from transitionCountdown instead.
     */
    public void updateHug(float delta) {
        // Full speed ahead
        float hugAnimationSpeed = 0.15f;

        // 0.15 frames per call takes about 67 frames to pass through the 11 hug frames.
        if(hugging) {
            float nextFrame = hugAnimeframe + hugAnimationSpeed;
            if (nextFrame < hugNumAnimationFrames) {
                hugAnimeframe = nextFrame;

            } else {
                // The next-level countdown starts only after the hug animation has finished, so it
                // is not cut short.
                transitionCountdown -= delta;
            }
            // The spotlight stops on its last frame and does not loop.
            float nextSpotlightFrame = spotlightAnimeframe + hugAnimationSpeed;
            if (nextSpotlightFrame < spotlightFilmstrip.getSize()) {
                spotlightAnimeframe = nextSpotlightFrame;

            }
        }
    }

    /**
     * Handle all updates that are not the core gameplay.
     */
    private void update(float delta)  {
        // The first active update builds the level and switches to PLAY without calling play, so
        // play first runs on the next frame.
        switch (gameState) {
            case INTRO:
                // The state is changed before start so start's initLevel sees PLAY.
                gameState = GameState.PLAY;
                start();
                break;
            case PLAY:
                play(delta);
                break;
            default:
                break;
        }
    }

    /**
     * Places the two NPCs around a midpoint facing each other, sets their hug goals and plays the
     * win sound; postUpdate calls it on every frame the reunion check passes.
     */
    public void reunion() {

        Character npc1 = npcController1.getNpc();
        Character npc2 = npcController2.getNpc();

        // NPC animations are paused for the float into position and resumed in drawHug.
        npc1.pauseAnimation(true);
        npc2.pauseAnimation(true);
        // Clearing the reunited flags means this runs again only when one NPC is flagged reunited
        // again.
        npc1.setReunited(false);
        npc2.setReunited(false);

        // Half the horizontal gap; e.g. npc1 at x=10 and npc2 at x=6 give xSep=2 and a sign of 1,
        // so npc1 is on the right.
        float xSep = (npc1.getX() - npc2.getX()) / 2;
        float xSepSign = xSep > 0 ? 1 : -1; // 1 if NPCs are left->right, -1 if right->left
        // npc1.x - xSep is the midpoint between the two; in the example 10 - 2 = 8.
        hugX = npc1.getX() - xSep;
        // The hug spot is one unit above the higher of the two NPCs.
        hugY = Math.max(npc1.getY(), npc2.getY()) + 1;

        // Set the direction of each NPC based on where they are relative to each other
        if (xSepSign == 1) {
            npc1.setFacingRight(false);
            npc2.setFacingRight(true);
        } else {
            npc1.setFacingRight(true);
            npc2.setFacingRight(false);
        }

        // Each NPC is offset from the midpoint by 80% of npc1's width, toward the side it came
        // from.
        float sepNPC1 = 0.8f;
        float reuniteDist = npc1.getWidth() * sepNPC1;
        // In the example npc1 goes to 8 + 0.8w and npc2 to 8 - 0.8w, so they keep their left-right
        // order.
        npc1.setHugGoal(hugX + reuniteDist * xSepSign, hugY);
        npc2.setHugGoal(hugX - reuniteDist * xSepSign, hugY);

        // The win sound plays on each call.
        audioController.playWinSFX();
    }

    /**
     * Takes Cupid, the NPCs, the goal and all enemies out of physics and stops input; postUpdate
     * calls it every frame of victory or failure.
     */
    public void deactivate() {

        cupidController.getCupid().deactivatePhysics(world);

        if (currentLevel.hasNPCs()) {
            npcController1.getNpc().deactivatePhysics(world);
            npcController2.getNpc().deactivatePhysics(world);
        }

        if(currentLevel.hasGoal()) {
            goal.deactivatePhysics(world);
        }

        for (Enemy e : enemies) {
            e.deactivatePhysics(world);
        }

        // Input stays off until clearLevel turns it back on during the next level load.
        inputController.setActive(false);

        // Each call shortens the failure animation by one step; restart happens in preUpdate once
        // the value is below zero.
        failTimeLeft -= 1;

    }

    /**
     * Removes arrows marked removed and applies changes that cannot be done during a world step.
     */
    public void removeOrUpdateArrows(float delta) {
        // Remove or update arrows
        ListIterator<Arrow> iter = arrows.listIterator();
        while (iter.hasNext()) {
            Arrow a = iter.next();
            // Removed arrows are taken out of the world before they leave the list, so no body is
            // left behind.
            if (a.isRemoved()) {

                a.deactivatePhysics(world);
                iter.remove();
            } else {
                // Changing body type and transform happens here, outside world.step, because Box2D
                // forbids modifying bodies while it is stepping; collision handling only sets
                // these flags.
                if (a.makeStatic()) {
                    a.getBody().setType(BodyDef.BodyType.StaticBody);
                    a.markStatic(false);
                }
                // Transform (adjust) arrows stuck into platforms
                if (a.isTransformed()) {
                    // Arrows stuck into platforms are snapped to the stored position and angle.
                    a.getBody().setTransform(a.getTransformPos(), a.getTransformAngle());
                }
                a.update(delta);
            }
        }
    }

    /**
     * Refreshes lovestruck flags for all enemies, then removes flagged enemies or updates the
     * rest.
     */
    public void removeOrUpdateEnemies(float delta) {

        // firstly mark the stunned enemies that are lovestruck
        loveStruckEnemies();
        // now loop through and remove or update
        Iterator<PooledList<Enemy>.Entry> iter = enemies.entryIterator();
        // Entry iterators allow removing an enemy from the PooledList during the loop.
        while(iter.hasNext()) {
            PooledList<Enemy>.Entry entry = iter.next();
            Enemy e = entry.getValue();
            // A removed enemy leaves the world first, then the list.
            if(e.isRemoved()) {
                e.deactivatePhysics(world);
                iter.remove();
            } else {
                e.update(delta);
            }
        }
    }

    /**
     * Removes every level body from the world and resets victory and failure state; it is also
     * safe on the first load, when controllers and goal are still null.
     */
    private void clearLevel() {

        // Reactivate controls
        inputController.setActive(true);

        // Reset background animations
        backgroundAnimator.resetAnimations();

        // Reset level goals
        victory = false;
        // Victory, hug, countdown and animation frames are reset so a restarted level does not
        // continue the previous ending.
        hugging = false;
        transitionCountdown = TIME_BEFORE_TRANSITION;
        // Reset victory sprite/animation
        hugAnimeframe = 0;
        // Reset spotlight animation
        spotlightAnimeframe = 0;
        // Reset level fail
        failTimeLeft = FAIL_TIME;

        // Bodies are deactivated before their lists are cleared, because the lists are the only
        // record of what to remove.
        for (Obstacle obj : platforms) {
            obj.deactivatePhysics(world);
        }
        for (Arrow a : arrows) { a.deactivatePhysics(world); }
        for (Enemy e : enemies) { e.deactivatePhysics(world); }

        // darkCounter and the transition frames are not touched here; initLevel and postUpdate set
        // those.
        platforms.clear();
        arrows.clear();
        enemies.clear();

        // Null checks cover the first load, when no Cupid, NPCs or goal exist yet.
        if (cupidController != null) {
            cupidController.getCupid().deactivatePhysics(world);
        }

        if (npcController1 != null) {
            npcController1.getNpc().deactivatePhysics(world);
        }

        if (npcController2 != null) {
            npcController2.getNpc().deactivatePhysics(world);
        }

        if (goal != null) {
            goal.deactivatePhysics(world);
        }

    }

    /**
     * Runs after play: steps physics at a fixed 1/60 second whatever dt is, then checks victory
     * and failure, then cleans up and updates objects.
     */
    public void postUpdate(float dt) {

        // Step the physics simulation forward at a fixed time step
        world.step(WORLD_STEP, WORLD_VELOC, WORLD_POSIT);

        // Check for victory
        if (currentLevel.hasNPCs() && (npcController1.getNpc().isReunited() || npcController2.getNpc().isReunited())) {
            // Trigger victory screen effects
            if (!victory) {
                // darkCounter is reset only when victory first begins, so the dark overlay fades
                // in once.
                darkCounter = 0;
            }
            victory = true;
            reunion();

        }

        // A goal level is won once, guarded by !victory, so the win sound plays once.
        if (currentLevel.hasGoal() && cupidController.getCupid().reachedGoal() && !victory) {
            victory = true;
            audioController.playWinSFX();
        }

        if (victory) {

            // Cupid's animation is frozen and all bodies are deactivated on every victory frame.
            cupidController.getCupid().pauseAnimation(true);
            // This also lowers failTimeLeft.
            deactivate();

            if (currentLevel.hasNPCs()) {

                // Returns true if the NPCs have moved into position
                boolean npc1arrived = npcController1.updateFloatPosition();
                boolean npc2arrived = npcController2.updateFloatPosition();

                // hugging is set once both NPCs report arriving at their hug goals.
                if (npc1arrived && npc2arrived && !hugging) {
                    hugging = true;
                }
            }
        }

        if (isLevelFailed()) {
            // Deactivate other character controls
            deactivate();
        }

        // Arrows are removed or updated first, then enemies (after lovestruck flags), then
        // platforms and characters.
        removeOrUpdateArrows(dt);
        removeOrUpdateEnemies(dt);

        // Remove or update platforms
        garbageCollect(platforms.entryIterator(), dt);

    }

    /**
     * Remove or update objects
     * @param it
     * @param dt
     */
    private void garbageCollect(Iterator it, float dt){
        // Platforms flagged removed are deactivated and dropped; the others are updated.
        while (it.hasNext()) {
            // Uses a raw iterator and casts each entry, so it expects an entry iterator from a
            // PooledList of obstacles.
            PooledList<Obstacle>.Entry entry = (PooledList<Obstacle>.Entry) it.next();
            Obstacle obj = entry.getValue();
            if (obj.isRemoved()) {
                obj.deactivatePhysics(world);
                entry.remove();
            } else {
                // Note that update is called last!
                obj.update(dt);
            }
        }

        // Cupid and NPCs get their model update here, after the controller updates in play.
        cupidController.getCupid().update(dt);
        if (currentLevel.hasNPCs()) {
            npcController1.getNpc().update(dt);
            npcController2.getNpc().update(dt);
        }
    }

    /* -------------------------- Collisions ---------------------------------- */

    private class ArrowRayCastCallBack implements RayCastCallback {

        /**
         * Smallest accepted hit fraction along the last ray, 1 meaning no hit; reset before each
         * cast.
         */
        public float minFrac = 1;

        public void resetFrac() {minFrac = 1;}

        @Override
        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
            // Every fixture reached by a ray needs UserData with an obstacle type, because it is
            // cast and read without a check.
            Obstacle.ObstacleType type = ((UserData) fixture.getUserData()).getObstacleType();
            // An NPC that overlaps Cupid is passed through by returning 1, so the ray ignores it
            // and continues.
            if((type == Obstacle.ObstacleType.NPC1 && npcController1.getNpc().isOverlappingCupid()) ||
                    (type == Obstacle.ObstacleType.NPC2 && npcController2.getNpc().isOverlappingCupid())) {
                // Don't consider NPC's they are overlapping with Cupid
                return 1;
            }
            // Arrows and Cupid never block the ray.
            if (type == Obstacle.ObstacleType.ARROW || type == Obstacle.ObstacleType.CUPID) {
                return 1;
            }
            // Box2D only reports later hits closer than the returned fraction, so the last write
            // leaves rayEnd on the nearest blocking point.
            rayEnd = new Vector2(point);
            if (!type.isNPC()) { // NPCs stop the ray but leave canShoot unchanged
                // Hitting an enemy allows the shot; any other blocker allows it only if it is at
                // least 1 world unit from the bow tip, e.g. a wall 0.5 units away blocks it.
                if (type == Obstacle.ObstacleType.ENEMY) {
                    canShoot = true;
                } else {
                    canShoot = rayStart.dst(point) >= 1;
                }
            }
            minFrac = Math.min(fraction, minFrac);
            // Returning the fraction clips the ray to this hit.
            return fraction;
        }
    }

    /**
     * Assumes the shot is possible until the callback says otherwise, then casts from the bow tip
     * toward the cursor in world units.
     */
    private void createRay(Vector2 bowPos, Vector2 cursorPos) {
        canShoot = true;
        arrowRayCastCallBack.resetFrac();
        world.rayCast(arrowRayCastCallBack, bowPos, cursorPos);
    }

    /**
     * While the aim button is held with no cooldown, aims the bow at the cursor and ray-casts for
     * a clear shot; otherwise aim follows Cupid's facing.
     */
    private void handleAim() {

        Cupid cupid = cupidController.getCupid();

        // Aiming is blocked during cooldown, so no ray is cast or drawn then.
        if (arrowCooldown <= 0 && inputController.getMousePressed()) {
            drawRay = true;
            Vector2 cursorPosPixels = inputController.getCrossHair();
            // The crosshair is in pixels; dividing by scale gives world units.
            Vector2 cursorPos = cursorPosPixels.cpy().scl(1/scale.x, 1/scale.y);

            // A cursor over Cupid cancels aiming, leaving the bow angle, ray and drawRay as they
            // were.
            if (cupid.pointOverlapsCupid(cursorPos)) {
                cupid.setAiming(false);
                return;
            }

            // Cupid is given the angle from the previous frame, before it is recomputed below.
            cupid.setBowAngle((float) Math.toDegrees(bowAngle));
            cupid.setAiming(true);

            // The bow tip position also comes from the previous angle, converted from pixels to
            // world units.
            rayStart = cupid.getBowTipPos(bowAngle).scl(1/scale.x, 1/scale.y);
            rayEnd = cursorPos;
            createRay(rayStart, rayEnd);

            // rayEnd may have been moved to the first hit, but it lies on the same line, so the
            // angle still points at the cursor.
            bowAngle = (float) Math.atan2(rayEnd.y - rayStart.y,
                    rayEnd.x - rayStart.x);

            // Determine whether to render Cupid facing forward or backward
            float bowAngleDeg = (float) Math.toDegrees(bowAngle);
            // Aim counts as right for angles strictly between -90 and 90 degrees; straight up (90)
            // counts as left.
            cupid.setAimRight(bowAngleDeg > -90 && bowAngleDeg < 90);
            // When Cupid is essentially not moving sideways, he turns to face where he is aiming.
            if (Math.abs(cupid.getRelativeVX()) < 1e-6) {
                cupid.setFacingRight(cupid.getAimRight());
            }

        } else {
            // Without aiming, aim direction follows the facing direction.
            cupid.setAimRight(cupid.getFacingRight());
        }
    }

    /**
     * On mouse release with no cooldown, ends aiming and fires if the last ray allowed it.
     */
    private void handleShootArrow() {
        // Releasing during cooldown is ignored, so that press produces no shot.
        if (arrowCooldown <= 0 && inputController.getMouseUp()) {

            Cupid cupid = cupidController.getCupid();

            Vector2 cursorPosPixels = inputController.getCrossHair();
            Vector2 cursorPos = cursorPosPixels.cpy().scl(1/scale.x, 1/scale.y);

            // Releasing over Cupid cancels the shot without starting the cooldown.
            if (cupid.pointOverlapsCupid(cursorPos)) {
                return;
            }

            cupid.setAiming(false);
            cupid.setShooting(true);

            drawRay = false;
            // The shooting animation and cooldown happen even when canShoot is false, so a blocked
            // shot still costs a cooldown.
            if (canShoot) { shootArrow(); }
            arrowCooldown = ARROW_COOLDOWN;
        }
    }

    /**
     * Callback method that tells that two objects are now
     * in contact.
     *
     * @param contact the two bodies that collided
     */
    public void beginContact(Contact contact) {
        // Called by Box2D during world.step; the collision controller gets true for begin and
        // false for end.
        collisionController.handleContact(contact, true, world);
    }

    /**
     * Callback method that tells that two objects are NO LONGER
     * in contact.
     *
     * @param contact the two bodies that collided
     */
    public void endContact(Contact contact) {
        // Same handler as beginContact, with false marking the end of the contact.
        collisionController.handleContact(contact, false, world);
    }

    /** Passes the pre-solve step on to the collision controller */
    public void preSolve(Contact contact, Manifold oldManifold) {
        collisionController.preSolve(contact, oldManifold);
    }

    /** Unused ContactListener method */
    public void postSolve(Contact contact, ContactImpulse impulse) {
    }

    /**
     * Switching to a different strip restarts it from frame zero; passing the active strip leaves
     * its progress alone, so overlays can call this every frame.
     */
    private void setCurrentAnim(FilmStrip anim) {
        if (currentAnimation != anim) {
            currentAnimation = anim;
            currentFrame = 0;
            currentAnimation.setFrame(0);
        }
    }

    /**
     * Same rule as setCurrentAnim, for the second strip used alongside it.
     */
    private void setOtherAnim(FilmStrip anim) {
        if (otherAnimation != anim) {
            otherAnimation = anim;
            otherFrame = 0;
            otherAnimation.setFrame(0);
        }
    }

    /**
     * Draws the strip at the truncated current frame, centred on x and y and scaled equally on
     * both axes.
     */
    private void drawCurrentAnim(float x, float y, float scale) {
        currentAnimation.setFrame((int) currentFrame);
        canvas.draw(currentAnimation, Color.WHITE, currentAnimation.getRegionWidth()/2f,
                currentAnimation.getRegionHeight()/2f, x, y, 0, scale, scale);
    }

    private void drawOtherAnim(float x, float y, float scale) {
        otherAnimation.setFrame((int) otherFrame);
        canvas.draw(otherAnimation, Color.WHITE, otherAnimation.getRegionWidth()/2f,
                otherAnimation.getRegionHeight()/2f, x, y, 0, scale, scale);
    }

    /**
     * Draws tutorial overlays chosen by level name, in pixel coordinates near the top-left;
     * unknown names clear the current animation.
     */
    private void drawTutorialOverlay() {

        // Tutorial overlay
        float y = canvas.getHeight() - tutorialMoveTexture.getHeight()/2f;
        // ox, oy and y all come from the move texture, so the other text overlays use the same
        // origin and top row.
        float ox = tutorialMoveTexture.getWidth()/2f;
        float oy = tutorialMoveTexture.getHeight()/2f;

        // Names are compared exactly; any level not listed falls through to the default.
        switch(currentLevel.getName()) {

            case "tutorial_move":
                canvas.draw(tutorialMoveTexture, Color.WHITE, ox, oy, canvas.getWidth()*0.1f, y, 0, 1, 1);
                break;
            case "tutorial_jump":
                canvas.draw(tutorialDoubleJumpTexture, Color.WHITE, ox, oy, canvas.getWidth()*0.1f, y - tutorialDoubleJumpTexture.getHeight()*0.75f, 0, 1, 1);
                canvas.draw(tutorialJumpTexture, Color.WHITE, ox, oy, canvas.getWidth()*0.1f, y, 0, 1, 1);
                break;
            case "tutorial_shoot":
                canvas.draw(tutorialShootTexture, Color.WHITE, ox, oy, canvas.getWidth()*0.1f, y, 0, 1, 1);
                break;
            case "tutorial_npcs":

                canvas.draw(tutorialCloudTexture, Color.WHITE, tutorialCloudTexture.getWidth()/2f, tutorialCloudTexture.getHeight()/2f, canvas.getWidth()*0.11f, canvas.getHeight()*0.6f, 0, 0.9f, 0.9f);
                // The flip strip is set and drawn every frame; it only restarts when a different
                // strip was active before.
                setCurrentAnim(tutorialFlipTexture);
                drawCurrentAnim(canvas.getWidth()*0.11f, canvas.getHeight()*0.5f, 0.3f);
                canvas.draw(tutorialNPCsTexture, Color.WHITE, tutorialNPCsTexture.getWidth()/2f, tutorialNPCsTexture.getHeight()/2f, canvas.getWidth()*0.11f, y, 0, 1, 1);

                break;

            // This is the only case that uses both strips at once, with the jumpable example lower
            // and the unjumpable one higher.
            case "gap":
                // Jumpable gap below, unjumpable gap above
                float x = canvas.getWidth()*0.15f;
                canvas.draw(tutorialCloudTexture, Color.WHITE, tutorialCloudTexture.getWidth()/2f, tutorialCloudTexture.getHeight()/2f, x, canvas.getHeight()*0.6f, 0, 1, 1);
                setOtherAnim(tutorialJumpableTexture);
                drawOtherAnim(canvas.getWidth()*0.16f, canvas.getHeight()*0.52f, 0.3f);
                canvas.draw(tutorialCloudTexture, Color.WHITE, tutorialCloudTexture.getWidth()/2f, tutorialCloudTexture.getHeight()/2f, x, canvas.getHeight()*0.9f, 0, 1, 1);
                setCurrentAnim(tutorialUnjumpableTexture);
                drawCurrentAnim(x, canvas.getHeight() * 0.82f, 0.3f);

                break;

            case "tutorial_enemy":
                setCurrentAnim(tutorialStunTexture);
                drawCurrentAnim(canvas.getWidth()*0.5f, canvas.getHeight()*0.85f, 1);
                break;

            case "tutorial_lovestrike":
                setCurrentAnim(tutorialLovestrikeTexture);
                drawCurrentAnim(canvas.getWidth()*0.5f, canvas.getHeight()*0.85f, 1);
                break;

            case "drop_npc":
                canvas.draw(tutorialPickUpArrowTexture, Color.WHITE, ox, oy, canvas.getWidth()*0.1f, y, 0, 1, 1);
                break;
            default:
                // Clearing the current strip stops play from advancing it; the second strip is
                // left as it was.
                currentAnimation = null;
                break;

        }

    }


    /**
     * Draw the physics objects together with auxiliary objects
     *
     * This method is called after update and adds all the drawing operations.
     */
    private void draw(float delta) {

        // Begin drawing
        canvas.begin();

        // Draw background first
        backgroundAnimator.draw(canvas);

        // Draw pickup texture
        if (highlightClosestArrow && closestArrow != null) {
            // The pick-up highlight is drawn first, so the arrow sprite is drawn over it.
            closestArrow.drawPickup(canvas);
        }

        // Draw arrows
        for (Arrow a : arrows) { a.draw(canvas); }

        // Arrows and enemies are drawn before Cupid and platforms, so platforms appear over them.
        for (Enemy e : enemies) { e.draw(canvas); }

        // Draw tutorial goal
        if(currentLevel.hasGoal()) {
            goal.draw(canvas);
        }

        // Tutorial overlay
        drawTutorialOverlay();

        // Draw Cupid
        cupidController.getCupid().draw(canvas);

        // Draw obstacles
        for (Obstacle obj : platforms) {
            obj.draw(canvas);
            // Platform names are drawn only in debug mode, and only for obstacles whose type is
            // PLATFORM.
            if(obj.getObstacleType() == Obstacle.ObstacleType.PLATFORM && debug){
                Platform plat = (Platform) obj;
                plat.drawName(canvas,  displayFont);
            }
        }

        // Draw the background darkening, to highlight NPCs
        if(currentLevel.hasNPCs() && victory) {

            // The overlay darkens by 0.01 alpha per drawn frame until the hug starts, capped at
            // 0.5, so it reaches the cap in 50 frames.
            if(!hugging) {
                darkCounter += 0.01f;
            }
            float darkTint = Math.min(0.5f, darkCounter);
            // The overlay is centred on the canvas, tinted with a fixed colour using darkTint as
            // alpha.
            canvas.draw(darkOverlayTexture, new Color(0.79607844f, 0.89411765f, 0.9607843f, darkTint), darkOverlayTexture.getWidth()/2f,
                    darkOverlayTexture.getHeight()/2f, canvas.getWidth()/2f, canvas.getHeight()/2f, 0, 1, 1);

        }

        // Draw NPCs
        if (currentLevel.hasNPCs() && !hugging) {
            // During the hug the NPC sprites are hidden and drawHug shows both together.
            npcController1.getNpc().draw(canvas);
            npcController2.getNpc().draw(canvas);
        }

        if (hugging) {
            drawHug();
        }

        // Draw crosshair
        if (active && !interactingWithPause && !victory) {
            // The crosshair is hidden while paused, over the pause button or after winning.
            target.draw(canvas);
        }

        // draw debug level information
        if (currentLevel.getDebugInfo() != null) {
            // Level debug text is drawn whenever the level provides it, independent of the debug
            // flag.
            displayFont.setColor(Color.WHITE);
            canvas.drawText(currentLevel.getDebugInfo(), displayFont, 10.0f, 40.0f);
        }

        // draw failure sprite
        if (isLevelFailed()) {
            // failTimeLeft equals 34 only on the frame after the first deactivate, which is when
            // the lose sound plays.
            if(failTimeLeft == FAIL_TIME-1) {
                audioController.playLoseSFX();
            }
            // The heart shrinks as the timer drops: 11 at 35, about 10.74 at 34, and 2 at 0.
            float scale = (0.25714287f * failTimeLeft) + 2;
            canvas.draw(brokenHeartTexture, Color.WHITE, brokenHeartTexture.getWidth()/2, brokenHeartTexture.getHeight()/2, canvas.getWidth()/2, canvas.getHeight()/2, 0.0f, scale, scale);
        }

        // draw level transition
        if (!doneTransitioning || shouldStartCloudTransitionToNextLevel()){
            // The cloud strip is drawn while revealing or closing, at the truncated frame.
            transitionFilmstrip.setFrame((int) transitionAnimeFrame);
            // The origin is half of one frame's width, and the strip is drawn at x 0, half canvas
            // height, scaled 2.1.
            canvas.draw(transitionFilmstrip, Color.WHITE, (transitionFilmstrip.getWidth() / transitionFilmstrip.getSize())/2f,
                    transitionFilmstrip.getHeight()/2f, 0, canvas.getHeight()/2, 0.0f, 2.1f, 2.1f);
        }

        // end drawing
        canvas.end();

        // draw ray
        if (drawRay) {
            // The aim line is drawn after canvas.end as a separate line draw, black when the shot
            // is clear and red when it is blocked.
            Color c = Color.BLACK;
            if (!canShoot) {c = Color.RED;}

            // Copies are scaled into pixel coordinates, so rayStart and rayEnd stay in world units
            // on frames where handleAim does not renew them.
            canvas.line(rayStart.cpy().scl(scale), rayEnd.cpy().scl(scale), c);
        }

        // Draw debugger picks
        if (debug) {

            // Start debug drawing
            canvas.beginDebug();

            // Draw obstacles
            for (Obstacle obj : platforms) {
                // Debug shapes are drawn inside beginDebug and endDebug, after the main batch has
                // ended.
                obj.drawDebug(canvas);
            }

            // Draw tutorial goal
            if(currentLevel.hasGoal()) {
                goal.drawDebug(canvas);
            }

            // Draw characters
            Cupid c = cupidController.getCupid();

            c.drawDebug(canvas);
            c.drawSensor(canvas);
            // The bow tip position is already in pixels, so it is drawn without scaling.
            canvas.drawDebugCircle(c.getBowTipPos(bowAngle).x, c.getBowTipPos(bowAngle).y, Color.BLUE);

            if (currentLevel.hasNPCs()) {
                Character npc1 = npcController1.getNpc();
                npc1.drawDebug(canvas);
                npc1.drawSensor(canvas);
                Character npc2 = npcController2.getNpc();
                npc2.drawDebug(canvas);
                npc2.drawSensor(canvas);
                canvas.drawDebugLines(npcController1.getDebugLines(), scale);
                canvas.drawDebugLines(npcController2.getDebugLines(), scale);
                canvas.drawDebugPoints(npcController1.getDebugPoints(), scale);
                canvas.drawDebugPoints(npcController2.getDebugPoints(), scale);

                // NPC jump targets are in world units and are scaled to pixels for drawing.
                if(npcController1.jumpTo != null){
                    canvas.drawDebugCircle(npcController1.jumpTo.x * scale.x, npcController1.jumpTo.y * scale.y, Color.GREEN);
                }

                if(npcController2.jumpTo != null){
                    canvas.drawDebugCircle(npcController2.jumpTo.x * scale.x, npcController2.jumpTo.y * scale.y, Color.GREEN);
                }

                Vector2 pos = npc1.getPosition();
                // The jump line uses jumpTo, so it is drawn only when the controller reports it
                // can jump.
                if(npcController1.canJump()){
                    canvas.drawDebugLine(pos.x * scale.x, pos.y * scale.y,
                            npcController1.jumpTo.x * scale.x, npcController1.jumpTo.y * scale.y, Color.WHITE);
                }
                pos = npc2.getPosition();
                if(npcController2.canJump()){
                    canvas.drawDebugLine(pos.x * scale.x, pos.y * scale.y,
                            npcController2.jumpTo.x * scale.x, npcController2.jumpTo.y * scale.y, Color.WHITE);
                }
            }

            // Draw debug circle
            canvas.drawDebugCircle(debugCircle.x, debugCircle.y);

            // Arrow and enemy debug shapes are drawn last.
            for (Arrow a : arrows) { a.drawDebug(canvas); }

            for (Enemy e : enemies) { e.drawDebug(canvas); }

            canvas.endDebug();
        }

        // Set table container to be visible if paused
        tableContainer.setVisible(!active);

    }

    public void drawHug() {
        Character npc1 = npcController1.getNpc();
        // NPC animations are resumed for the hug; reunion had paused them.
        npc1.pauseAnimation(false);
        Character npc2 = npcController2.getNpc();
        npc2.pauseAnimation(false);

        // Flip the spotlight based on which side NPC is. 1 for NPC is on the right, -1 if on left
        int flip = npc1.getFacingRight()? 1 : -1;

        // Both strips are centred on their own region size at the hug spot.
        float ox = ((float) hugFilmstrip.getRegionWidth())/2;
        float oy = ((float) hugFilmstrip.getRegionHeight())/2;
        hugFilmstrip.setFrame((int) hugAnimeframe);
        // The spotlight's frame is held by updateHug at its last frame.
        spotlightFilmstrip.setFrame((int) spotlightAnimeframe);

        // Draw the spotlight with the correct orientation
        canvas.draw(spotlightFilmstrip, Color.WHITE, spotlightFilmstrip.getRegionWidth()/2f, spotlightFilmstrip.getRegionHeight()/2f,
                hugX * scale.x, hugY * scale.y, 0, flip, 1.0f);
        // The hug uses the same flip as the spotlight, so both face the same way.
        canvas.draw(hugFilmstrip, Color.WHITE, ox, oy,
                hugX * scale.x, hugY * scale.y, 0, flip, 1.0f);
    }

    /**
     * Called when the Screen is resized.
     * <p>
     * This can happen at any point during a non-paused state but will never happen
     * before a call to show().
     *
     * @param width  The new width in pixels
     * @param height The new height in pixels
     */
    public void resize(int width, int height) {
    }

    /**
     * Called when the Screen should render itself.
     * <p>
     * We defer to the other methods update() and draw().
     *
     * @param delta Number of seconds since last animation frame
     */
    public void render(float delta) {
        // When paused all three update phases are skipped, while drawing and the stage still run.
        if (active) {
            preUpdate(delta);
            update(delta);
            postUpdate(delta);
        }
        // The game draws first so the stage's pause button and menu appear on top.
        draw(delta);

        // draw stage
        stage.getViewport().apply();
        // The stage acts and draws every frame, paused or not, so the menu works while the game is
        // paused.
        stage.act(delta);
        stage.draw();
    }

    @Override
    public boolean keyUp(int keycode) {
        // Escape toggles pause on key release, hiding the cursor to play and showing it to pause.
        if (keycode == Input.Keys.ESCAPE) {
            active = !active;
            if (active){
                hideCursor();
            }else{
                showCursor();
            }
        }

        // The key event is always passed on, so Escape is not reported as handled.
        return super.keyUp(keycode);
    }

    /**
     * Show cursor.
     */
    private void showCursor(){
        // Restores the system arrow cursor, used for the pause menu and pause button.
        Gdx.graphics.setSystemCursor(Cursor.SystemCursor.Arrow);
    }

    /**
     * Hide cursor.
     */
    private void hideCursor(){
        // The cursor is hidden by swapping in a cursor built once from images/transparent.png. The
        // pixmap can be disposed once the cursor exists.
        if (hiddenCursor == null) {
            Pixmap pm = new Pixmap(Gdx.files.internal("images/transparent.png"));
            hiddenCursor = Gdx.graphics.newCursor(pm, 0, 0);
            pm.dispose();
        }
        Gdx.graphics.setCursor(hiddenCursor);
    }

    /**
     * Called when this Screen becomes the current screen.
     * <p>
     * Sets up input handling, activates the game and hides the cursor.
     */
    @Override
    public void show() {
        // The stage is first in the multiplexer, so the pause button and menu get input before
        // this screen's key handling.
        Gdx.input.setInputProcessor(new InputMultiplexer(stage, this));
        active = true;
        hideCursor();
    }

    /**
     * Called when this Screen is no longer the current screen.
     * <p>
     * Deactivates the game and restores the system cursor.
     */
    @Override
    public void hide() {
        // Stops updates and restores the system arrow cursor when another screen takes over.
        active = false;
        Gdx.graphics.setSystemCursor(Cursor.SystemCursor.Arrow);
    }

    /**
     * Needed before any exitScreen call from the menu buttons.
     */
    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

}

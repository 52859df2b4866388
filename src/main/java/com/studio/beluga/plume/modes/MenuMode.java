/*
 * Shows a loading screen while the game's main assets load in the background, then turns into the
 * main menu. The constructor loads a small asset set at once for the background and four walking
 * film strips, and only starts loading the main set. Each render calls update, which feeds the
 * loader a time budget and advances the walk animations, then draw. Once the loader reports
 * complete and animProgress reaches 1, update builds a four-button scene2d menu from the loaded
 * assets, creates the save and audio singletons and starts menu music. Button clicks pass an exit
 * code to the screen listener, so setScreenListener must be called before the menu can be used.
 */
package com.studio.beluga.plume.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.studio.beluga.plume.GameCanvas;
import com.studio.beluga.plume.assets.AssetDirectory;
import com.studio.beluga.plume.controllers.AudioController;
import com.studio.beluga.plume.util.FilmStrip;
import com.studio.beluga.plume.util.SaveModel;
import com.studio.beluga.plume.util.ScreenListener;

/**
 * Implements InputProcessor so it can sit behind the stage in an input multiplexer; its handlers
 * return true for keys, mouse moves, scrolls and drags, which marks those events handled, and
 * false for touch down and up.
 */
public class MenuMode implements Screen, InputProcessor {

    // Internal assets (the loading screen)
    private AssetDirectory internal;

    /** The actual assets to be loaded */
    private AssetDirectory assets;

    /**
     * Holds the loading background until createMenuScreen swaps in the menu background; draw
     * paints whichever is current over the whole canvas.
     */
    private Texture background;

    /** Walking animation textures */
    private Texture npc1Walk;
    private Texture npc2Walk;
    private Texture cupidWalk;
    private Texture sheepWalk;

    /** The current progress of the assets */
    private float progress;

    /** The current state of the play button */
    private int pressState;

    /** The time budget passed to the asset loader on each update */
    private int budget;
    /** The percentage of current progress */
    private float animProgress;

    /** Whether or not the menu is active */
    private boolean active;

    /** Animation for each character */
    protected FilmStrip npc1;
    protected FilmStrip npc2;
    protected FilmStrip cupid;
    protected FilmStrip sheep;
    /** Current frames for each character */
    protected float npc1Frame;
    protected float npc2Frame;
    protected float cupidFrame;
    protected float sheepFrame;
    /** Reference to GameCanvas created by the root */
    private GameCanvas canvas;
    /** Listener that will update the player mode when we are done */
    private ScreenListener listener;

    /** Standard window size (for scaling) */
    private static int STANDARD_WIDTH = 800;
    /** Standard window height (for scaling) */
    private static int STANDARD_HEIGHT = 700;
    /** Current width and height of the screen */
    private int width;
    private int centerY;
    private int centerX;
    private int heightY;

    /**
     * The smaller of the width and height ratios to the 800x700 standard, so a layout scaled by it
     * fits both dimensions; set by resize.
     */
    private float scale;

    /** The default budget */
    private static int DEFAULT_BUDGET = 15;

    /**
     * Holds the menu buttons; it is acted and drawn on every render, even while loading, when it
     * is still empty.
     */
    private Stage stage;
    private Table table;

    /**
     * Set by update once both the loader and the walk finish; after that update does nothing and
     * draw shows only the background.
     */
    private boolean doneLoading;
    private boolean justLoaded;

    private TextureRegionDrawable startButtonTexture;
    private TextureRegionDrawable levelSelectionButtonTexture;
    private TextureRegionDrawable settingsButtonTexture;
    private TextureRegionDrawable creditsButtonTexture;

    private TextureRegionDrawable startButtonHoverTexture;
    private TextureRegionDrawable levelSelectionButtonHoverTexture;
    private TextureRegionDrawable settingsButtonHoverTexture;
    private TextureRegionDrawable creditsButtonHoverTexture;

    /** Whether the menu screen still has to be built */
    private boolean init;

    /**
     * Exit codes that the matching menu buttons pass to the screen listener.
     */
    public static final int startCode = 0;
    public static final int levelSelectionCode = 1;
    public static final int settingsCode = 2;
    public static final int creditsCode = 3;

    /** The bar width */
    private static float BAR_WIDTH_RATIO = 0.66f;
    /** The bar height */
    private static float BAR_HEIGHT_RATIO = 0.25f;

    /** The button scale */
    private static float BUTTON_SCALE = 0.75f;

    /**
     * The layout is computed from the canvas size before any asset exists, and only the
     * loading-screen assets are ready when the constructor returns.
     */
    public MenuMode(GameCanvas canvas) {
        this.canvas = canvas;
        this.doneLoading = false;
        this.justLoaded = true;

        // Compute the layout dimensions
        resize(canvas.getWidth(), canvas.getHeight());

        // Load the loading screen assets immediately.
        internal = new AssetDirectory("loading.json");
        internal.loadAssets();
        // Blocks until every loading-screen entry is ready, so the getEntry calls below return
        // loaded textures.
        internal.finishLoading();
        background = internal.getEntry("background", Texture.class);
        background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        npc1Walk = internal.getEntry("npc1Walk", Texture.class);
        npc2Walk = internal.getEntry("npc2Walk", Texture.class);
        cupidWalk = internal.getEntry("cupidWalk", Texture.class);
        sheepWalk = internal.getEntry("sheepWalk", Texture.class);
        npc1 = new FilmStrip(npc1Walk, 1, 13, 0.4f, true);
        npc2 = new FilmStrip(npc2Walk, 1, 12, 0.4f, true);
        cupid = new FilmStrip(cupidWalk, 1, 8, 0.25f, true);
        sheep = new FilmStrip(sheepWalk, 1, 5, 0.05f, true);

        progress = 0.0f;
        pressState = 0;

        // Input goes to this screen alone until show swaps in a multiplexer with the stage.
        Gdx.input.setInputProcessor( this );

        // Load assets
        assets = new AssetDirectory( "assets.json" );
        // Only queues the main assets; they are ready after repeated update calls bring progress
        // to 1.
        assets.loadAssets();

        // Initialize as active
        active = true;

        stage = new Stage();
        table = new Table();
        table.setFillParent(true);

        init = true;
    }

    /**
     * The hover drawable serves as both the over and down states, so a pressed button looks like a
     * hovered one. The click handler reads listener at click time, so a listener left unset makes
     * the click fail on null.
     */
    private ImageButton makeButton(TextureRegionDrawable texture, TextureRegionDrawable hoverTexture ,int exitCode) {
        ImageButton.ImageButtonStyle btnStyle = new ImageButton.ImageButtonStyle();
        btnStyle.up = texture;
        btnStyle.over = hoverTexture;
        btnStyle.down = hoverTexture;

        ImageButton b = new ImageButton(btnStyle);
        b.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.exitScreen(MenuMode.this, exitCode);
            }
        });
        return b;
    }

    public boolean justLoaded() {

        justLoaded = false;
        return true;
    }

    /**
     * The init guard lets the body run only on the first call, so a repeated call adds no second
     * set of buttons to the stage. The buttons are stacked in one left-aligned column in the order
     * start, level selection, settings, credits.
     */
    public void createMenuScreen(AssetDirectory directory) {
        if (init){
            init = false;
            background = directory.getEntry("menuBackground", Texture.class);


            startButtonTexture = new TextureRegionDrawable(directory.getEntry("menuStart", Texture.class));
            startButtonHoverTexture = new TextureRegionDrawable(directory.getEntry("menuStartHover", Texture.class));

            levelSelectionButtonTexture = new TextureRegionDrawable(directory.getEntry("menuLevelSelection", Texture.class));
            levelSelectionButtonHoverTexture = new TextureRegionDrawable(directory.getEntry("menuLevelSelectionHover", Texture.class));

            settingsButtonTexture = new TextureRegionDrawable(directory.getEntry("menuSettings", Texture.class));
            settingsButtonHoverTexture = new TextureRegionDrawable(directory.getEntry("menuSettingsHover", Texture.class));

            creditsButtonTexture = new TextureRegionDrawable(directory.getEntry("menuCredits", Texture.class));
            creditsButtonHoverTexture = new TextureRegionDrawable(directory.getEntry("menuCreditsHover", Texture.class));

            ImageButton playButton = makeButton(startButtonTexture, startButtonHoverTexture, startCode);
            ImageButton levelSelectionButton = makeButton(levelSelectionButtonTexture, levelSelectionButtonHoverTexture, levelSelectionCode);
            ImageButton settingsButton = makeButton(settingsButtonTexture, settingsButtonHoverTexture, settingsCode);
            ImageButton creditsButton = makeButton(creditsButtonTexture, creditsButtonHoverTexture, creditsCode);

            Container<Table> tableContainer = new Container<Table>();
            // The container is as wide as the level selection button and four play-button heights
            // tall, placed 5% of the canvas width and 15% of its height from the stage's
            // lower-left origin.
            tableContainer.setSize(levelSelectionButton.getWidth(), playButton.getHeight() * 4);
            tableContainer.setPosition(canvas.getWidth() * .05f, canvas.getHeight() * .15f);

            table.add(playButton).align(Align.left);
            table.row();
            table.add(levelSelectionButton).align(Align.left);
            table.row();
            table.add(settingsButton).align(Align.left);
            table.row();
            table.add(creditsButton).align(Align.left);

            tableContainer.setActor(table);

            stage.addActor(tableContainer);

        }
    }

    /**
     * The directory is fully loaded only after doneLoading becomes true.
     */
    public AssetDirectory getAssets() {
        return assets;
    }

    /**
     * Releases the loading assets and the stage; the main directory handed out by getAssets is not
     * disposed here.
     */
    @Override
    public void dispose() {
        internal.unloadAssets();
        internal.dispose();
        stage.dispose();
    }

    /**
     * delta is unused: the frames and the walk advance by fixed steps per call, so their speed
     * follows the frame rate.
     */
    private void update(float delta) {
        if (!doneLoading) {
            // Spends up to budget on loading per call; getProgress runs from 0 to 1.
            assets.update(budget);
            this.progress = assets.getProgress();

            // Update the frames
            float nextFrame = npc1Frame + npc1.getSpeed();
            // Each strip advances by its speed and, if it repeats, wraps past its end; for example
            // size 13, frame 12.8 and speed 0.4 give 13.2, which wraps to 0.2. A strip that does
            // not repeat keeps its last frame.
            if (nextFrame < npc1.getSize()) {
                npc1Frame = nextFrame;
            } else if (npc1.isRepeat()) {
                npc1Frame = nextFrame - npc1.getSize();
            }
            nextFrame = npc2Frame + npc2.getSpeed();
            if (nextFrame < npc2.getSize()) {
                npc2Frame = nextFrame;
            } else if (npc2.isRepeat()) {
                npc2Frame = nextFrame - npc2.getSize();
            }
            nextFrame = cupidFrame + cupid.getSpeed();
            if (nextFrame < cupid.getSize()) {
                cupidFrame = nextFrame;
            } else if (cupid.isRepeat()) {
                cupidFrame = nextFrame - cupid.getSize();
            }
            nextFrame = sheepFrame + sheep.getSpeed();
            if (nextFrame < sheep.getSize()) {
                sheepFrame = nextFrame;
            } else if (sheep.isRepeat()) {
                sheepFrame = nextFrame - sheep.getSize();
            }
            // At 0.004 per call the walk needs 250 calls, so loading lasts at least 250 frames
            // even when assets finish sooner.
            animProgress += 0.004f;
            boolean disableAnimation = false;
            // disableAnimation is a local false, so loading ends only when both the loader and the
            // walk are complete.
            if (progress >= 1.0f && (disableAnimation || animProgress >= 1.0f)) {
                this.progress = 1.0f;
                // Setting doneLoading first makes this branch run once; the menu and audio
                // controller are created here because they take the loaded assets.
                doneLoading = true;

                createMenuScreen(assets);
                SaveModel.createInstance();
                AudioController.createInstance(assets).playMenuMusic();
            }
        }
    }

    /**
     * Draw the status of this player mode.
     *
     * We prefer to separate update and draw from one another as separate methods,
     * instead of using the single render() method that LibGDX does.
     */
    private void draw() {
        canvas.begin();
        canvas.draw(background, 0, 0, canvas.getWidth(), canvas.getHeight());

        if (!doneLoading) {
            // The walk is drawn over the background only while loading.
            drawProgress(canvas);
        }

        canvas.end();
    }

    /**
     * Draws the progress animation of this loading screen, which includes the two
     * NPCs, three sheep and the cupid walking across the screen.
     *
     * @param canvas
     *        The game canvas to draw on
     */
    private void drawProgress(GameCanvas canvas) {
        // Frame counters are fractional and truncated here, so at a speed of 0.25 each cupid frame
        // shows for four updates.
        npc1.setFrame((int)npc1Frame);
        npc2.setFrame((int)npc2Frame);
        cupid.setFrame((int)cupidFrame);
        sheep.setFrame((int)sheepFrame);
        float scale = 0.3f;
        // How far every sprite moves while animProgress goes from 0 to 1; at width 800 it is 1360
        // plus half the scaled cupid width plus 10, which puts the cupid, starting at -0.7 widths,
        // at 800 plus that half width plus 10, fully past the right edge.
        float distance = canvas.getWidth()*1.7f + cupid.getRegionWidth()*scale/2.0f + 10;
        float y = canvas.getHeight()*0.25f;
        // All sprites share one speed and differ only in their starting offset left of the screen,
        // so their spacing stays fixed; each is scaled about its region centre.
        canvas.draw(npc1, Color.WHITE, npc1.getRegionWidth()/2.0f, npc1.getRegionHeight()/2.0f,
                canvas.getWidth()*-.1f + animProgress*distance, y, 0, scale, scale);
        canvas.draw(npc2, Color.WHITE, npc2.getRegionWidth()/2.0f, npc2.getRegionHeight()/2.0f,
                canvas.getWidth()*-.15f + animProgress*distance, y, 0, scale, scale);
        canvas.draw(sheep, Color.WHITE, sheep.getRegionWidth()/2.0f, sheep.getRegionHeight()/2.0f,
                canvas.getWidth()*-.35f + animProgress*distance, y, 0, scale, scale);
        // The same sheep strip is drawn three times at different offsets and heights, so the three
        // sheep step in unison.
        canvas.draw(sheep, Color.WHITE, sheep.getRegionWidth()/2.0f, sheep.getRegionHeight()/2.0f,
                canvas.getWidth()*-.42f + animProgress*distance, y-10, 0, scale, scale);
        canvas.draw(sheep, Color.WHITE, sheep.getRegionWidth()/2.0f, sheep.getRegionHeight()/2.0f,
                canvas.getWidth()*-.5f + animProgress*distance, y+5, 0, scale, scale);
        canvas.draw(cupid, Color.WHITE, cupid.getRegionWidth()/2.0f, cupid.getRegionHeight()/2.0f,
                canvas.getWidth()*-.7f + animProgress*distance, y, 0, scale, scale);
    }

    @Override
    public void render(float delta) {
        // update and draw run only while the screen is shown; the stage is drawn after the canvas
        // so the buttons sit on top of the background.
        if (active) {
            update(delta);
            draw();
        }
        // Act and draw the stage.
        stage.getViewport().apply();
        stage.act(delta);
        stage.draw();
    }

    /**
     * Called when the Screen is resized.
     *
     * @param width  The new width in pixels
     * @param height The new height in pixels
     */
    @Override
    public void resize(int width, int height) {
        // Compute the drawing scale
        float sx = ((float) width) / STANDARD_WIDTH;
        float sy = ((float) height) / STANDARD_HEIGHT;
        // For example 1600x700 gives sx 2 and sy 1, so scale is 1.
        scale = (sx < sy ? sx : sy);
        // width holds the bar width, 66% of the window, not the window width.
        this.width = (int) (BAR_WIDTH_RATIO * width);
        centerY = (int) (BAR_HEIGHT_RATIO * height);
        centerX = width / 2;
        heightY = height;
    }

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void show(){
        active = true;
        // The stage comes first in the multiplexer, so button clicks reach it before this screen's
        // handlers; this replaces the processor set in the constructor.
        Gdx.input.setInputProcessor(new InputMultiplexer(stage, this));
    }

    @Override
    public void hide(){
        // Stops update and draw, but render still acts and draws the stage.
        active = false;
    }

    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Reports touches as unhandled; in the multiplexer the stage has already seen them.
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    public boolean buttonDown(Controller controller, int buttonCode) {
        return false;
    }

    public boolean buttonUp(Controller controller, int buttonCode) {
        return true;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Returning true marks the key as handled, so no processor after this one receives it.
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        return true;
    }
    
    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        // The stage gets mouse moves first, so its buttons still see hover; returning true only
        // stops processors after this one.
        return true;
    }

    @Override
    public boolean scrolled(float dx, float dy) {
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return true;
    }
}

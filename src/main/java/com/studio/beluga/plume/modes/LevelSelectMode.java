package com.studio.beluga.plume.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.studio.beluga.plume.GameCanvas;
import com.studio.beluga.plume.assets.AssetDirectory;
import com.studio.beluga.plume.util.SaveModel;
import com.studio.beluga.plume.util.ScreenListener;

/**
 * Level selection screen: one numbered button per level and a Back button. A level button reports
 * its 0-based level index to the screen listener; Back reports exitCode. Levels past the saved
 * progress are greyed out and cannot be chosen.
 */
public class LevelSelectMode implements Screen {

    /** Exit code of the Back button; never a level index */
    public static final int exitCode = -1;

    /** Number of level buttons in each row of the grid */
    private static final int LEVELS_PER_ROW = 5;
    /** Size of each level button, and padding around it */
    private static final float BUTTON_WIDTH = 120.0f;
    private static final float BUTTON_HEIGHT = 80.0f;
    private static final float BUTTON_PAD = 10.0f;

    /** Reference to GameCanvas created by the root */
    private GameCanvas canvas;
    /** Listener that is told which level was chosen, or that Back was pressed */
    private ScreenListener listener;
    /** Number of levels, one button each */
    private int numLevels;

    /** Full-screen image drawn behind the buttons */
    private Texture background;

    private Stage stage;
    /** Button i starts level i (0-based) and shows the number i + 1 */
    private TextButton[] levelButtons;

    public LevelSelectMode(GameCanvas canvas, int numLevels) {
        this.canvas = canvas;
        this.numLevels = numLevels;
        stage = new Stage();
    }

    /**
     * Sets the ScreenListener for this mode. It must be set before any button is clicked.
     */
    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the background and buttons from assets already loaded in the directory.
     * @param directory asset directory
     */
    public void populate(AssetDirectory directory) {
        background = directory.getEntry("menuBackground", Texture.class);

        TextureRegionDrawable buttonImage = new TextureRegionDrawable(directory.getEntry("key_img", Texture.class));
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(buttonImage, null, null,
                directory.getEntry("settings_title", BitmapFont.class));
        // Locked levels keep their place in the grid but are drawn darker.
        style.disabled = buttonImage.tint(Color.DARK_GRAY);
        style.disabledFontColor = Color.GRAY;

        Table table = new Table();
        table.setFillParent(true);

        levelButtons = new TextButton[numLevels];
        for (int i = 0; i < numLevels; i++) {
            if (i > 0 && i % LEVELS_PER_ROW == 0) {
                table.row();
            }
            levelButtons[i] = makeButton(Integer.toString(i + 1), style, i);
            table.add(levelButtons[i]).size(BUTTON_WIDTH, BUTTON_HEIGHT).pad(BUTTON_PAD);
        }

        table.row().padTop(4 * BUTTON_PAD);
        table.add(makeButton("Back", style, exitCode))
                .colspan(Math.max(1, Math.min(numLevels, LEVELS_PER_ROW)))
                .size(2 * BUTTON_WIDTH, BUTTON_HEIGHT);

        stage.addActor(table);
    }

    /**
     * Builds a text button that reports code to the listener when clicked. A ChangeListener is
     * used because, unlike a ClickListener, it is not fired while the button is disabled.
     */
    private TextButton makeButton(String text, TextButton.TextButtonStyle style, int code) {
        TextButton b = new TextButton(text, style);
        b.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                listener.exitScreen(LevelSelectMode.this, code);
            }
        });
        return b;
    }

    @Override
    public void show() {
        // Progress is 1-based and grows while the game runs, so the locks are refreshed on
        // every showing: level i + 1 is playable once progress reaches it.
        int progress = SaveModel.getInstance().getLevel();
        for (int i = 0; i < numLevels; i++) {
            levelButtons[i].setDisabled(i + 1 > progress);
        }
        Gdx.input.setInputProcessor(new InputMultiplexer(stage));
    }

    @Override
    public void render(float delta) {
        canvas.begin();
        canvas.draw(background, 0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.end();

        stage.getViewport().apply();
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {}

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void hide() {}

    @Override
    public void dispose() {
        stage.dispose();
    }
}

package com.studio.beluga.plume.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.studio.beluga.plume.GameCanvas;
import com.studio.beluga.plume.assets.AssetDirectory;
import com.studio.beluga.plume.util.ScreenListener;

/**
 * Credits screen: the credits image over the whole canvas and a Back button that reports to the
 * screen listener, which returns to the menu.
 */
public class CreditsMode implements Screen {

    /** Size of the Back button, and its distance from the screen corner */
    private static final float BUTTON_WIDTH = 240.0f;
    private static final float BUTTON_HEIGHT = 80.0f;
    private static final float BUTTON_PAD = 30.0f;

    /** Reference to GameCanvas created by the root */
    private GameCanvas canvas;
    /** Listener that is told when Back is pressed */
    private ScreenListener listener;

    /** The credits image, stretched over the whole canvas */
    private Texture credits;

    private Stage stage;

    public CreditsMode(GameCanvas canvas) {
        this.canvas = canvas;
        stage = new Stage();
    }

    /**
     * Sets the ScreenListener for this mode. It must be set before Back is clicked.
     */
    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the credits image and the Back button from assets already loaded in the directory.
     * @param directory asset directory
     */
    public void populate(AssetDirectory directory) {
        credits = directory.getEntry("credits", Texture.class);

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(
                new TextureRegionDrawable(directory.getEntry("key_img", Texture.class)), null, null,
                directory.getEntry("settings_title", BitmapFont.class));
        TextButton back = new TextButton("Back", style);
        back.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The listener returns to the menu whatever the code.
                listener.exitScreen(CreditsMode.this, 0);
            }
        });

        Table table = new Table();
        table.setFillParent(true);
        table.align(Align.bottomLeft).pad(BUTTON_PAD);
        table.add(back).size(BUTTON_WIDTH, BUTTON_HEIGHT);
        stage.addActor(table);
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(new InputMultiplexer(stage));
    }

    @Override
    public void render(float delta) {
        canvas.begin();
        canvas.draw(credits, 0, 0, canvas.getWidth(), canvas.getHeight());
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

/*
 * Builds and runs the settings popup: a scene2d Stage holding a centered panel image and a Table
 * with music and sound-effect sliders, four rebindable key boxes, and Quit and Save buttons, all
 * drawn over a tinted full-screen background. populate must run with a loaded AssetDirectory
 * before show or render, because it creates every widget the other methods use; setScreenListener
 * and setCaller must be set before any exit path runs. Clicking a key box arms keyToChange, and
 * the next key release reaching keyUp writes that keycode into the shared InputController. Save,
 * Escape and Quit each return control through the listener with the stored caller code; Save and
 * Escape also write slider values to SaveModel, while Quit resets the sliders from it.
 */
package com.studio.beluga.plume.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.studio.beluga.plume.GameCanvas;
import com.studio.beluga.plume.assets.AssetDirectory;
import com.studio.beluga.plume.controllers.AudioController;
import com.studio.beluga.plume.controllers.InputController;
import com.studio.beluga.plume.util.SaveModel;
import com.studio.beluga.plume.util.ScreenListener;

/**
 * Class that implements the settings popup.
 * Allows the user to change their music and keybinding settings.
 */
public class SettingsMode implements Screen, InputProcessor, ControllerListener {

    /**
     * Full-screen texture drawn by draw() behind the stage, tinted light gray.
     */
    private Texture background;

    /** Popup panel image drawn behind the settings table */
    private Image modal;

    /** Settings title */
    private Label settingsTitle;
    private Label.LabelStyle settingsTitleStyle;

    /**
     * Large font for the title; generated in populate and released in dispose, like the other
     * fonts here.
     */
    private BitmapFont settingsFont;
    private BitmapFont labelFont;
    private Label.LabelStyle labelStyle;

    /**
     * Music slider, 0 to 100 in steps of 1; moving it changes the AudioController music volume
     * immediately, scaled to 0..1.
     */
    private Slider musicSlider;
    private Label musicLabel;
    private Label currentMusicVolume;
    private Label maxMusicVolume;
    /**
     * Sound-effect slider with the same range; moving it only updates its number label, and the
     * value reaches SaveModel on save.
     */
    private Slider soundFXSlider;
    private Label soundFXLabel;
    private Label currentSoundFXVolume;
    private Label maxSoundFXVolume;

    private Label controlsLabel;

    /**
     * Font for the key names shown inside the key boxes, 30 px and white.
     */
    private BitmapFont key_font;
    private Label.LabelStyle keyStyle;
    /**
     * Each key box is a Stack of a key image with a centered label on top; clicking the box arms
     * rebinding for that control.
     */
    private Stack jumpKeyStack;
    private Label jumpKeyLabel;
    private Image jumpKeyImg;
    private Label jumpLabel;
    private Stack leftKeyStack;
    private Label leftKeyLabel;
    private Image leftKeyImg;
    private Label leftLabel;
    private Stack rightKeyStack;
    private Label rightKeyLabel;
    private Image rightKeyImg;
    private Label rightLabel;
    private Stack pickUpKeyStack;
    private Label pickUpKeyLabel;
    private Image pickUpKeyImg;
    private Label pickUpLabel;

    private TextButton saveButton;
    private TextButton quitButton;

    private Stage stage;
    private Table table;

    /**
     * True until populate has run once, so repeated populate calls do not rebuild the widgets or
     * regenerate fonts.
     */
    private boolean init;
    /**
     * Tracks whether show has already installed this screen's input processors, so a second show
     * does not install them again.
     */
    private boolean active;

    private GameCanvas canvas;

    /**
     * Shared singleton holding the current key bindings; reads and writes here change the bindings
     * used elsewhere.
     */
    InputController inputController;

    /**
     * Receives exitScreen when the popup closes; it is used without a null check, so it must be
     * set before Save, Quit or Escape fire.
     */
    private ScreenListener listener;

    // This key codes are needed to specify the caller of this popup
    /**
     * Key needed to specify that the popup is called from MainMenu state
     */
    public static final int menuKeyCode = 0;

    /**
     * Key needed to specify that the popup is called from the game itself
     */
    public static final int gameKeyCode = 1;

    /**
     * Holds menuKeyCode or gameKeyCode from setCaller and is passed back unchanged in every
     * exitScreen call, so the listener can tell where to return.
     */
    private int caller;

    /**
     * Key needed to specify which key to change
     */
    private InputController.indexKeyToChange keyToChange;

    // Constructor
    public SettingsMode(GameCanvas canvas) {
        // Only plain objects are made here; every widget and font is created later in populate,
        // which needs the asset directory.
        this.canvas = canvas;
        active = false;
        stage =  new Stage();
        table = new Table();
        inputController = InputController.getInstance();

        // Arms the one-time setup in populate.
        init = true;
    }

    /**
     * Populate files for assets going into the Stage
     * @param directory asset directory
     */
    public void populate(AssetDirectory directory) {
        if (init) {
            init = false;

            // Asset names used here must exist in the directory, because getEntry results are used
            // without checks.
            background = directory.getEntry("background",Texture.class);

            // The title uses the italic face; the generator is disposed as soon as that font
            // exists, while the generated font is kept and disposed in dispose.
            FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/QuicksilverItalics.ttf"));
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();

            // The same parameter object is reused, so each generateFont call below uses whatever
            // size was set just before it: 50 for the title, then 30, 25 and 30.
            parameter.size = 50;
            settingsFont = generator.generateFont(parameter);
            settingsTitleStyle = new Label.LabelStyle(settingsFont, new Color(0x4B608BFF));
            settingsTitle = new Label("Settings", settingsTitleStyle);
            generator.dispose();

            generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Quicksilver.ttf"));
            parameter.size = 30;
            key_font = generator.generateFont(parameter);
            keyStyle = new Label.LabelStyle(key_font, Color.WHITE);

            parameter.size = 25;
            labelFont = generator.generateFont(parameter);

            parameter.size = 30;
            // Kept only through the button style; dispose reaches it through
            // saveButton.getStyle().font.
            BitmapFont textButtonFont = generator.generateFont(parameter);

            labelStyle = new Label.LabelStyle(labelFont, new Color(0x556A94FF));

            musicLabel = new Label("Music", labelStyle);
            // Both number labels start from the saved volumes, so the popup opens showing the
            // persisted values.
            currentMusicVolume = new Label(Integer.toString(SaveModel.getInstance().getMusicVolume()), labelStyle);
            maxMusicVolume = new Label("100", labelStyle);

            soundFXLabel = new Label("Sound FX", labelStyle);
            currentSoundFXVolume = new Label(Integer.toString(SaveModel.getInstance().getSfxVolume()), labelStyle);
            maxSoundFXVolume = new Label("100", labelStyle);

            controlsLabel = new Label("Controls:", labelStyle);

            generator.dispose();

            Slider.SliderStyle sliderStyle = new Slider.SliderStyle(new TextureRegionDrawable(directory.getEntry("volumeBar", Texture.class)),
                    new TextureRegionDrawable(directory.getEntry("volumeKnob", Texture.class)));
            // Both sliders share this style object, so this change to the background drawable
            // applies to both of them.
            sliderStyle.background.setRightWidth(-15);
            // knobBefore draws the filled bar to the left of the knob, so the filled length
            // follows the value.
            sliderStyle.knobBefore = new TextureRegionDrawable(directory.getEntry("volumeBar_filled", Texture.class));

            musicSlider = new Slider(0, 100, 1, false, sliderStyle);
            // The value is set before the listener is attached, so loading the saved volume does
            // not trigger the listener or push a volume to AudioController.
            musicSlider.setValue(SaveModel.getInstance().getMusicVolume());
            musicSlider.addListener( new ChangeListener() {
                public void changed (ChangeEvent event, Actor actor) {
                    currentMusicVolume.setText((int)musicSlider.getValue());
                    // Slider values run 0..100 while the audio controller takes a fraction; for
                    // example 75 becomes 0.75.
                    AudioController.getInstance().setMusicVolume(musicSlider.getValue() / 100f);
                }
            });
            soundFXSlider = new Slider(0, 100, 1, false, sliderStyle);
            soundFXSlider.setValue(SaveModel.getInstance().getSfxVolume());
            soundFXSlider.addListener( new ChangeListener() {
                public void changed (ChangeEvent event, Actor actor) {
                    currentSoundFXVolume.setText((int)soundFXSlider.getValue());
                }
            });

            modal = new Image(directory.getEntry("settings_popup", Texture.class));
            // The panel is as tall as the canvas and 1.3 times as wide as it is tall, then
            // centered; on a 1280x720 canvas it is 936 wide at x = (1280 - 936) / 2 = 172, y = 0.
            modal.setHeight(canvas.getHeight());
            modal.setWidth(canvas.getHeight() * 1.3f);
            modal.setPosition((canvas.getWidth() - modal.getWidth()) / 2f,
                    (canvas.getHeight() - modal.getHeight()) / 2f);

            jumpKeyImg = new Image(directory.getEntry("key_img", Texture.class));
            jumpKeyLabel = new Label(Input.Keys.toString(inputController.getKeyForControl(InputController.indexKeyToChange.JUMP)), keyStyle);
            jumpKeyLabel.setAlignment(Align.center);

            jumpKeyStack = new Stack();
            jumpKeyStack.add(jumpKeyImg);
            jumpKeyStack.add(jumpKeyLabel);

            jumpLabel = new Label("Jump", labelStyle);

            leftKeyImg = new Image(directory.getEntry("key_img", Texture.class));
            // These fixed letters are placeholders; setKeys at the end of populate replaces them
            // with the real bindings.
            leftKeyLabel = new Label("A", keyStyle);
            leftKeyLabel.setAlignment(Align.center);

            leftKeyStack = new Stack();
            leftKeyStack.add(leftKeyImg);
            leftKeyStack.add(leftKeyLabel);

            leftLabel = new Label("Move Left", labelStyle);

            rightKeyImg = new Image(directory.getEntry("key_img", Texture.class));
            rightKeyLabel = new Label("D", keyStyle);
            rightKeyLabel.setAlignment(Align.center);

            rightKeyStack = new Stack();
            rightKeyStack.add(rightKeyImg);
            rightKeyStack.add(rightKeyLabel);

            rightLabel = new Label("Move Right", labelStyle);

            pickUpKeyImg = new Image(directory.getEntry("key_img", Texture.class));
            pickUpKeyLabel = new Label("F", keyStyle);
            pickUpKeyLabel.setAlignment(Align.center);

            pickUpKeyStack = new Stack();
            pickUpKeyStack.add(pickUpKeyImg);
            pickUpKeyStack.add(pickUpKeyLabel);

            pickUpLabel = new Label("Pick Up", labelStyle);

            jumpKeyStack.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Arms rebinding: keyUp treats the next released key as the new jump key, and
                    // the underscore shows the box is waiting.
                    keyToChange = InputController.indexKeyToChange.JUMP;
                    jumpKeyLabel.setText("_");
                }
            });

            leftKeyStack.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    keyToChange = InputController.indexKeyToChange.LEFT;
                    leftKeyLabel.setText("_");
                }
            });

            rightKeyStack.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    keyToChange = InputController.indexKeyToChange.RIGHT;
                    rightKeyLabel.setText("_");
                }
            });

            pickUpKeyStack.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    keyToChange = InputController.indexKeyToChange.PICK_UP;
                    pickUpKeyLabel.setText("_");
                }
            });


            // Save and Quit buttons
            TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
            textButtonStyle.font = textButtonFont;
            textButtonStyle.fontColor = new Color(0x4B608BFF);
            textButtonStyle.overFontColor = new Color(0x2E3A53FF);

            // Save, Quit and the Escape path in keyUp share the same exit order: exitScreen, then
            // setKeys so the key labels match InputController and any leftover underscore is
            // cleared.
            saveButton = new TextButton("Save", textButtonStyle);
            saveButton.addListener(new ClickListener() {
               @Override
               public void clicked(InputEvent event, float x, float y) {
                   listener.exitScreen(SettingsMode.this, caller);
                   setKeys();
                   // Save persists both slider values and writes the file; see saveSettings.
                   saveSettings();
               }
            });

            quitButton = new TextButton("Quit", textButtonStyle);
            quitButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    listener.exitScreen(SettingsMode.this, caller);
                    // Quit does not touch the bindings in InputController, so a key rebound during
                    // this visit stays in effect; setKeys only refreshes the labels.
                    setKeys();
                    // Resetting the sliders to the saved values normally fires their
                    // ChangeListeners, which also resets the number labels.
                    musicSlider.setValue(SaveModel.getInstance().getMusicVolume());
                    soundFXSlider.setValue(SaveModel.getInstance().getSfxVolume());
                    // Sets the music volume back to the saved value explicitly, whatever the
                    // slider listener did.
                    AudioController.getInstance().setMusicVolume(SaveModel.getInstance().getMusicVolume() / 100f);
                }
            });

            // The table fills the stage (setFillParent below) and lays rows from the top, 150 px
            // down.
            table.align(Align.top).padTop(150.0f);
            // Most rows add up to 100 columns, using empty padding cells: for example 25 + 30 + 1
            // + 18 + 1 + 25 for a slider row and 25 + 30 + 25 + 20 for a key row. The title row
            // spans all 100.
            table.row().expandX().colspan(100);
            table.add(settingsTitle).align(Align.center);
            table.row().expandX().height(70.0f);
            table.add().colspan(25).expandX();
            table.add(musicLabel).colspan(30).align(Align.left).expandX();
            table.add(currentMusicVolume).colspan(1).align(Align.right).minWidth(60.0f).expandX();
            table.add(musicSlider).width(250.0f).colspan(18).expandX();
            table.add(maxMusicVolume).colspan(1).align(Align.right).expandX();
            table.add().colspan(25).expandX();
            table.row().expandX().height(70.0f);
            table.add().colspan(25).expandX();
            table.add(soundFXLabel).colspan(30).align(Align.left).expandX();
            table.add(currentSoundFXVolume).colspan(1).align(Align.right).minWidth(60.0f).expandX();
            table.add(soundFXSlider).width(250.0f).colspan(18).expandX();
            table.add(maxSoundFXVolume).colspan(1).align(Align.right).expandX();
            table.add().colspan(25).expandX();
            table.row().expandX().padTop(25.0f);
            table.add().colspan(25).expandX();
            // This row totals 75 columns (25 + 40 + 10), so the label sits in the same left column
            // as the rows around it.
            table.add(controlsLabel).align(Align.left).colspan(40).expandX();
            table.add().colspan(10).expandX();
            table.row().expandX().padTop(10.0f);
            table.add().colspan(25).expandX();
            table.add(jumpLabel).colspan(30).align(Align.left).expandX();
            table.add(jumpKeyStack).colspan(25).height(50.0f).width(100.0f).align(Align.left);
            table.add().colspan(20);
            table.row().expandX().padTop(5.0f);
            table.add().colspan(25).expandX();
            table.add(leftLabel).colspan(30).align(Align.left).expandX();
            table.add(leftKeyStack).colspan(25).height(50.0f).width(100.0f).align(Align.left);
            table.add().colspan(20);
            table.row().expandX().padTop(5.0f);
            table.add().colspan(25).expandX();
            table.add(rightLabel).colspan(30).align(Align.left).expandX();
            table.add(rightKeyStack).colspan(25).height(50.0f).width(100.0f).align(Align.left);
            table.add().colspan(20);
            table.row().expandX().padTop(5.0f);
            table.add().colspan(25).expandX();
            table.add(pickUpLabel).colspan(30).align(Align.left).expandX();
            table.add(pickUpKeyStack).colspan(25).height(50.0f).width(100.0f).align(Align.left);
            table.add().colspan(20);
            table.row().padTop(25.0f);
            table.add().colspan(25).expandX();
            table.add(quitButton).colspan(25).expandX().align(Align.left);
            table.add(saveButton).colspan(25).expandX().align(Align.right);
            table.add().colspan(25).expandX();


            // Overwrites the placeholder key letters with the bindings currently held by
            // InputController.
            setKeys();

            // The modal is added before the table, so the table's widgets are drawn on top of the
            // panel.
            stage.addActor(modal);
            stage.addActor(table);
            table.setFillParent(true);
        }
    }

    /**
     * Set the caller which summoned the setting modal
     * @param i key for the caller
     */
    public void setCaller(int i) {
        caller = i;
    }

    /**
     * Save the settings to SaveModel
     */
    private void saveSettings(){
        // saves the values to SaveModel
        SaveModel saveModel = SaveModel.getInstance();
        // Music is reapplied to the audio controller from the slider; the sound-effect value is
        // only stored in SaveModel.
        AudioController.getInstance().setMusicVolume(musicSlider.getValue() / 100f);
        saveModel.setSfxVolume((int)soundFXSlider.getValue());
        saveModel.setMusicVolume((int)musicSlider.getValue());

        // Writes the updated values to disk right away, so saved settings remain after the game is
        // restarted.
        saveModel.saveToFile();
    }

    /**
     * Draws only the background on the canvas; render calls this first, then draws the stage over
     * it.
     */
    public void draw() {
        canvas.begin();

        // A new TextureRegion wrapper is made on every frame; it is stretched from the origin over
        // the whole canvas.
        canvas.draw(new TextureRegion(background), Color.LIGHT_GRAY, 0, 0, canvas.getWidth(), canvas.getHeight());

        canvas.end();
    }

    /**
     * Sets the ScreenListener for this mode
     *
     * The ScreenListener will respond to requests to quit.
     */
    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }


    // Refresh the key labels from the current InputController bindings
    private void setKeys(){
        // Reads the bindings from the singleton, not from the keyToChange state, so the labels
        // always show what InputController holds.
        InputController ins = InputController.getInstance();
        jumpKeyLabel.setText(Input.Keys.toString(ins.getKeyForControl(InputController.indexKeyToChange.JUMP)));
        leftKeyLabel.setText(Input.Keys.toString(ins.getKeyForControl(InputController.indexKeyToChange.LEFT)));
        rightKeyLabel.setText(Input.Keys.toString(ins.getKeyForControl(InputController.indexKeyToChange.RIGHT)));
        pickUpKeyLabel.setText(Input.Keys.toString(ins.getKeyForControl(InputController.indexKeyToChange.PICK_UP)));
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    /**
     * Rebinding happens on key release; the InputMultiplexer from show offers each event to the
     * stage first, so this runs for key-ups the stage does not handle.
     */
    @Override
    public boolean keyUp(int keycode) {
        // Register user keyboard input
        if (keycode == Input.Keys.ESCAPE) {
            // Escape is checked before any armed key box, so Escape can never be bound to a
            // control; it closes and saves like Save. An armed box stays armed until hide clears
            // it.
            listener.exitScreen(this, caller);
            setKeys();
            saveSettings();

            return true;
        } else if (keyToChange != null){
            switch(keyToChange){
                case JUMP:
                    // Any keycode is accepted, including one already bound to another control; no
                    // duplicate check is made here.
                    inputController.setKeyForControl(InputController.indexKeyToChange.JUMP, keycode);
                    // Clearing keyToChange disarms the box, so only the first key-up after a click
                    // rebinds it.
                    keyToChange = null;
                    jumpKeyLabel.setText(Input.Keys.toString(keycode));
                    return true;
                case LEFT:
                    inputController.setKeyForControl(InputController.indexKeyToChange.LEFT, keycode);
                    keyToChange = null;
                    leftKeyLabel.setText(Input.Keys.toString(keycode));
                    return true;
                case RIGHT:
                    inputController.setKeyForControl(InputController.indexKeyToChange.RIGHT, keycode);
                    keyToChange = null;
                    rightKeyLabel.setText(Input.Keys.toString(keycode));
                    return true;
                case PICK_UP:
                    inputController.setKeyForControl(InputController.indexKeyToChange.PICK_UP, keycode);
                    keyToChange = null;
                    pickUpKeyLabel.setText(Input.Keys.toString(keycode));
                    return true;
            }
        }
        // Returned when no box is armed, so other processors can still see the key-up.
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }



    @Override
    public void connected(Controller controller) {}

    @Override
    public void disconnected(Controller controller) {}

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        return false;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        return false;
    }

    @Override
    public void show() {
        if(!active) {
            // The stage comes first in the multiplexer so clicks on sliders, key boxes and buttons
            // reach the actors; this screen receives the rest, mainly keyUp.
            Gdx.input.setInputProcessor(new InputMultiplexer(stage, this));
            active = true;
        }
    }

    @Override
    public void render(float delta) {
        draw();

        // The viewport is applied before the stage draws, because draw() just used the canvas and
        // may have left a different projection in place.
        stage.getViewport().apply();
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {}

    @Override
    public void pause() {}

    @Override
    public void resume() {
    }

    /**
     * hide does not change the input processor; clearing active lets the next show install the
     * multiplexer again.
     */
    @Override
    public void hide() {
        if(active) {
            active = false;
        }
        // Leaving disarms a key box that was clicked but got no key.
        keyToChange = null;
    }

    @Override
    public void dispose() {
        stage.dispose();
        settingsFont.dispose();
        key_font.dispose();
        labelFont.dispose();
        // This is the button font made in populate; both buttons share the style, so it is
        // disposed only once here.
        saveButton.getStyle().font.dispose();
    }
}

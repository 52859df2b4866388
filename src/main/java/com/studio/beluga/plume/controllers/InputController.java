package com.studio.beluga.plume.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.studio.beluga.plume.util.SaveModel;

import java.util.HashMap;
import java.util.Map;

public class InputController {
    /** Singleton instance of the input controller */
    private static InputController theController = null;

    /** How much did we move horizontally? */
    private float horizontal;
    /** Did we press the jump button? */
    private boolean jumpPressed;
    /** Did we press the pick up button? */
    private boolean pickUpPressed;
    /** Was the pick up button pressed since the last release check? */
    private boolean pickUpCache;
    /** Did we press the exit button? */
    protected boolean exitPressed;
    /** Did we press the primary mouse? */
    private boolean mousePressed;
    /** Was the primary mouse pressed since the last release check? */
    private boolean mouseCache;

    private boolean nextLevelPressed;
    private boolean nextLevelCache;

    private boolean prevLevelPressed;
    private boolean prevLevelCache;


    public enum indexKeyToChange{
        JUMP,
        LEFT,
        RIGHT,
        PICK_UP
    }

    /** Maps each remappable control to its key code */
    private Map<indexKeyToChange, Integer> keyToInput = new HashMap <indexKeyToChange, Integer>();

    /** Did we press the restart button? */
    private boolean restartPressed;
    /** Did we press the toggle debug button? */
    private boolean debugPressed;
    /** Was the toggle debug button pressed since the last release check? */
    private boolean debugCache;

    /** The crosshair location */
    private Vector2 crosshair;
    /** A cache value for the crosshair (so we reduce the number of vector allocations) */
    private Vector2 crosscache;

    /** Whether or not this input is active */
    private boolean active = true;

    public InputController(){
        crosshair = new Vector2();
        crosscache = new Vector2();
    }

    /**
     * Lazily creates the shared controller and loads the saved key binds once. Instances made with
     * the constructor start with an empty map, so every control needs a binding before readInput
     * or getKeyForControl.
     */
    public static InputController getInstance(){
        if (theController == null) {
            theController = new InputController();

            SaveModel s = SaveModel.getInstance();

            theController.keyToInput.put(indexKeyToChange.JUMP, s.getKeyBinds().jumpKey);
            theController.keyToInput.put(indexKeyToChange.LEFT, s.getKeyBinds().moveLeftKey);
            theController.keyToInput.put(indexKeyToChange.RIGHT, s.getKeyBinds().moveRightKey);
            theController.keyToInput.put(indexKeyToChange.PICK_UP, s.getKeyBinds().pickUpKey);
        }
        return theController;
    }
    /**
     * Reads the current keyboard and mouse state for the player
     */
    public void readInput(Rectangle bounds, Vector2 scale){
        // Can ignore input if this is not active
        if (!active) {
            // Leaves all fields as last read, so getters keep reporting the state from before
            // deactivation.
            return;
        }

        horizontal = 0.0f;
        // Holding both left and right cancels out to 0.
        if (    Gdx.input.isKeyPressed(keyToInput.get(indexKeyToChange.RIGHT))){
            horizontal += 1.0f;
        }
        if (    Gdx.input.isKeyPressed(keyToInput.get(indexKeyToChange.LEFT))){
            horizontal -= 1.0f;
        }

        // Jump keys
        jumpPressed = Gdx.input.isKeyPressed(keyToInput.get(indexKeyToChange.JUMP)) ||
                Gdx.input.isKeyPressed(Input.Keys.SPACE);


        restartPressed = Gdx.input.isKeyPressed(Input.Keys.R);

        debugPressed = Gdx.input.isKeyPressed(Input.Keys.P);
        // Each cache latches true while its key is held. The matching *Released getter reports
        // true once, after the key goes up, then clears the cache. This gives one event per press,
        // however many frames it is held.
        if (debugPressed) {
            debugCache = true;
        }

        pickUpPressed = Gdx.input.isKeyPressed(keyToInput.get(indexKeyToChange.PICK_UP));
        if (pickUpPressed) {
            pickUpCache = true;
        }

        nextLevelPressed = Gdx.input.isKeyPressed(Input.Keys.N);
        if (nextLevelPressed) {
            nextLevelCache = true;
        }

        prevLevelPressed = Gdx.input.isKeyPressed(Input.Keys.B);
        if (prevLevelPressed) {
            prevLevelCache = true;
        }

        mousePressed = Gdx.input.isButtonPressed(Input.Buttons.LEFT);
        if (mousePressed) {
            mouseCache = true;
        }
        // Screen input has its origin at the top left; flipping and shifting by the bounds height
        // moves it to the bottom left. Height 720, mouse y 20 gives 700.
        crosshair.set(Gdx.input.getX(), Gdx.input.getY());
        crosshair.scl(1, -1);
        crosshair.y += bounds.height;
    }

    /**
     * Sets whether this input device is active or not
     *
     * If an input has active set to false, then it will ignore all input
     * unless it receives an input to becomes active again.
     *
     * @param isActive whether this input device is active or not
     */
    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    /**
     * Sets a key to index a control Input
     *
     * This is to allow for more customizability in terms of control,
     * allowing player to create their own preferable control. 
     * 
     * @param key a indexKeyToChange to set
     * @param keyCode Corresponding keyCode from a key
     */
    public void setKeyForControl(indexKeyToChange key, int keyCode) {
        // The new binding is also written to the save model, so it persists.
        keyToInput.put(key, keyCode);

        // Update to Save Model
        SaveModel.getInstance().setKey(key, keyCode);
    }

    /**
     * Looks up corresponding keyCode for a key
     * 
     * @return Keycode from gdx keycode library
     */
    public int getKeyForControl(indexKeyToChange key) {
        return keyToInput.get(key);
    }

    /**
     * Returns how much the player moved horizontally.
     *
     * This is a value between -1 and 1.  If the value is negative, the player
     * moved left.  If the value is positive, the player moved right.
     *
     * @return how much the player moved horizontally.
     */
    public float getHorizontal() {
        return horizontal;
    }

    /**
     * Returns true if the player is jumping.
     *
     * @return true if the player is jumping.
     */
    public boolean getJumpPressed() {
        return jumpPressed;
    }

    public boolean getRestartPressed () { return restartPressed; }

    /**
     * Returns true if the player toggled debug.
     *
     * @return true if the player toggled debug.
     */
    public boolean getDebugReleased() {
        // True only on the first check after release; later calls return false until the key is
        // pressed again.
        if (!debugPressed && debugCache) {
            debugCache = false;
            return true;
        }
        return false;
    }

    /**
     * Returns true if the player released the next level button.
     *
     * @return true if the player released the next level button.
     */
    public boolean getNextLevelReleased() {
        if (!nextLevelPressed && nextLevelCache) {
            nextLevelCache = false;
            return true;
        }
        return false;
    }

    /**
     * Returns true if the player released the previous level button.
     *
     * @return true if the player released the previous level button.
     */
    public boolean getPrevLevelReleased() {
        if (!prevLevelPressed && prevLevelCache) {
            prevLevelCache = false;
            return true;
        }
        return false;
    }

    /**
     * Returns true if the player is currently holding the item button.
     *
     * @return true if the player is holding item button.
     */
    public boolean getPickUpPressed() {
        return pickUpPressed;
    }

    /**
     * Returns true if the player released the item button.
     *
     * @return true if the player released the item button.
     */
    public boolean getPickUpReleased() {
        if (!pickUpPressed && pickUpCache) {
            pickUpCache = false;
            return true;
        }
        return false;
    }

    /**
     * Returns true if the player is currently holding the primary mouse button.
     *
     * @return true if the player is holding the primary mouse button.
     */
    public boolean getMousePressed() {
        return mousePressed;
    }

    /**
     * Returns true if the player released the primary mouse button.
     *
     * @return true if the player released the primary mouse button.
     */
    public boolean getMouseUp() {
        if (!mousePressed && mouseCache) {
            mouseCache = false;
            return true;
        }
        return false;
    }

    /**
     * Drops a pending mouse release so the next getMouseUp() returns false.
     */
    public void clearMouseCache() {
        mouseCache = false;
    }


    /**
     * Returns the location of the mouse in screen coordinates.
     *
     * To get the coordinates according to the level, multiply by the inverse
     * of the camera matrix.
     *
     * @return the location of the mouse
     */
    public Vector2 getCrossHair() {
        // Returns the same shared vector each call, overwritten by the next one; copy it to keep a
        // value.
        return crosscache.set(crosshair);
    }

    /**
     * Returns true if the exit button was pressed.
     *
     * @return true if the exit button was pressed.
     */
    public boolean didExit() {
        return exitPressed;
    }

    /**
     * Only clears movement, jump, mouse and pick-up state; debug, level-change and restart state
     * are left as they are.
     */
    public void clearInputs() {
        horizontal = 0.0f;
        mouseCache = false;
        pickUpCache = false;
        mousePressed = false;
        jumpPressed = false;
    }
}

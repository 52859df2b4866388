package com.studio.beluga.plume.util;

import com.badlogic.gdx.Screen;

/**
 * ScreenListener for changing screens. Called when
 * a screen finishes running, and it is time for the next screen
 */
public interface ScreenListener {
    
    /**
     * Exits the current screen
     * 
     * @param screen the screen calling this method on exit
     * @param exitCode the exit code that indicates the next screen
     */
    public void exitScreen(Screen screen, int exitCode);
}

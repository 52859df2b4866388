/*
 * Starts the desktop build of the game in a fixed-size 1280x720 window that cannot be resized.
 * Launching with an "editor" argument turns on the level editor in the ModeController.
 */
package com.studio.beluga.plume.desktop;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.studio.beluga.plume.modes.ModeController;

/**
 * Launch file. Run main from here.
 */
public class DesktopLauncher {
	public static void main(String[] arg) {
		// The check matches only a whole argument equal to "editor", so "--editor" or "Editor"
		// leaves the editor off.
		boolean useLevelEditor = java.util.Arrays.asList(arg).contains("editor");
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.width = 1280;
		config.height = 720;
		config.resizable = false;
		config.title = "Plume";

		config.addIcon("images/icon.png", Files.FileType.Internal);
		config.addIcon("images/iconSmall.png", Files.FileType.Internal);
		new LwjglApplication(new ModeController(useLevelEditor), config);
	}
}

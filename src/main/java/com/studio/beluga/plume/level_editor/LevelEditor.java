/*
 * Creates the editor's main window. It builds one LevelEditorState from the game mode and JSON
 * constants and gives that same object to the grid, info panel and button bar, so they communicate
 * only through it. The grid fills the centre, the info panel sits at the line end and the buttons
 * sit on top. The window has a fixed size and exits the application when closed.
 */
package com.studio.beluga.plume.level_editor;

import com.badlogic.gdx.utils.JsonValue;
import com.studio.beluga.plume.modes.GameMode;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Main window of the level editor
 */
public class LevelEditor extends JFrame {
    private JPanel contentPane;
    private Grid grid;
    private Info info;
    private Buttons buttons;
    private LevelEditorState state;
    private JsonValue constants;

    public LevelEditor(GameMode game, JsonValue constants){
        state = new LevelEditorState(game, constants);
        contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        this.setContentPane(contentPane);
        this.setPreferredSize(new Dimension(state.WINDOW_WIDTH, state.WINDOW_HEIGHT));
        this.setResizable(false);
        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        grid = new Grid(state.GRID_WIDTH, state.GRID_HEIGHT, state);
        contentPane.add(grid,  BorderLayout.CENTER);
        info = new Info(state.INFO_PANEL_WIDTH, state.WINDOW_HEIGHT,  state);
        contentPane.add(info, BorderLayout.LINE_END);
        buttons = new Buttons(state);
        contentPane.add(buttons, BorderLayout.PAGE_START);
        // pack sizes the frame from its children's preferred sizes, so it runs after every panel
        // has been added and before the window is shown.
        this.pack();
        this.setVisible(true);
    }
}

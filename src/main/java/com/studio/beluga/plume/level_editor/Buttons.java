/*
 * Builds the level editor's tool panel as a grid of Swing buttons, where each listener changes or
 * calls the LevelEditorState passed in. Pointer, eraser and the tile buttons set which tile,
 * object, selection and path mode are active. Tile buttons act as toggles. Clear asks for
 * confirmation first, and save requires characters or a goal to be placed. Load and play pass
 * straight to the state.
 */
package com.studio.beluga.plume.level_editor;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The panel with all the level editor buttons.
 */

public class Buttons extends JPanel {
    private LevelEditorState state;
    public Buttons(final LevelEditorState state) {
        this.state = state;
        // The twelve buttons added below fill this 4x3 grid exactly, row by row in the order of
        // the add calls. With a non-zero row count, GridLayout derives the columns from the
        // component count, so adding more buttons widens the grid.
        setLayout(new GridLayout(4, 3));

        JButton pointerBtn = new JButton();
        pointerBtn.setText("POINTER");
        JButton eraserBtn = new JButton();
        eraserBtn.setText("ERASER");
        JButton platformBtn = new JButton();
        platformBtn.setText("Platform");
        JButton npc1Btn = new JButton();
        npc1Btn.setText("NPC 1");
        JButton npc2Btn = new JButton();
        npc2Btn.setText("NPC 2");
        JButton cupidBtn = new JButton();
        cupidBtn.setText("Cupid");
        JButton tutorialGoal = new JButton();
        tutorialGoal.setText("Tutorial Goal");
        JButton enemyBtn = new JButton();
        enemyBtn.setText("Enemy");


        // The eraser is left out of this array because it has its own listener. Only these six
        // buttons get the toggle listener in the loop below.
        final JButton[] tileButtons = {platformBtn, npc1Btn, npc2Btn, cupidBtn, tutorialGoal, enemyBtn};
        final HashMap<JButton, Tile> btnTiles = new HashMap<>();
        btnTiles.put(eraserBtn, Tile.NONE);
        btnTiles.put(platformBtn, Tile.PLATFORM);
        btnTiles.put(npc1Btn, Tile.NPC1);
        btnTiles.put(npc2Btn, Tile.NPC2);
        btnTiles.put(cupidBtn, Tile.CUPID);
        btnTiles.put(tutorialGoal, Tile.TUTORIAL_GOAL);
        btnTiles.put(enemyBtn, Tile.ENEMY);

        pointerBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                //reset everything
                state.setCurrentTile(null);
                // The pointer clears every editing mode at once, including the selected
                // coordinate. That coordinate is reset to the same -1, -1 pair the tile buttons
                // use.
                state.setSelectedCoord(-1, -1);
                state.setCurrentObject(null);
                state.setPlacingPath(false);
            }
        });
        add(pointerBtn);
        eraserBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Unlike the tile buttons, the eraser leaves the selected coordinate as it is.
                if (state.isPlacingPath()) {
                    state.setPlacingPath(false);
                }
                state.setCurrentObject(null);
                state.setCurrentTile(Tile.NONE);
            }
        });
        add(eraserBtn);

        JButton clearButton = new JButton();
        clearButton.setText("CLEAR");
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // ask for confirmation first
                String[] options = new String[2];
                options[0] = "Yes, clear grid";
                options[1] = "No, continue editing";
                // showOptionDialog returns the index of the chosen option, or -1 if the dialog is
                // closed.
                int selection = JOptionPane.showOptionDialog(null, "Clear whole grid?",
                        "Confirm clear grid action", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
                // Only index 0 ("Yes, clear grid") clears the level. Choosing "No" or closing the
                // dialog keeps the grid.
                if (selection == 0) {
                    state.clearLevel();
                }
            }
        });
        add(clearButton);

        // The loop variable is final so each anonymous listener can capture its own button and
        // look up that button's tile.
        for (final JButton b : tileButtons) {
            b.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (state.isPlacingPath()) {
                        state.setPlacingPath(false);
                    }
                    state.setCurrentObject(null);
                    state.setSelectedCoord(-1, -1);
                    // Pressing the button of the tile that is already active deselects it. For
                    // example, pressing Platform twice sets PLATFORM and then null, leaving no
                    // tile chosen.
                    if (state.getCurrentTile() == btnTiles.get(b)) {
                        state.setCurrentTile(null);
                    } else {
                        state.setCurrentTile(btnTiles.get(b));
                    }

                }
            });
            add(b);
        }

        JButton loadButton = new JButton();
        loadButton.setText("LOAD");
        loadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Loading runs without any confirmation, unlike clear.
                state.loadLevel();
            }
        });
        add(loadButton);
        JButton saveBtn = new JButton();
        saveBtn.setText("SAVE");
        saveBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Saving is allowed when either check passes. Otherwise a message is shown and
                // nothing is saved.
                if (state.allCharactersPlaced() || state.tutorialGoalPlaced()) {
                    state.saveLevel();
                } else {
                    JOptionPane.showMessageDialog(null, "Please place all characters or place a goal.");
                }
            }
        });
        add(saveBtn);
        JButton playBtn = new JButton();
        playBtn.setText("PLAY");
        playBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Play calls the state without the placement check that save applies.
                state.playLevel();
            }
        });
        add(playBtn);
    }

}

/*
 * Builds a vertical side panel that shows the current editor state and sends the user's edits back
 * to it. It has labels for the selected row, column, tile and object, a notes field, left/right
 * facing radio buttons, and buttons for recording an enemy's path. One property-change listener on
 * the shared LevelEditorState updates the widgets by event name. User input flows the other way
 * through state setters. The character and path controls start hidden and are shown or hidden when
 * the current object changes.
 */
package com.studio.beluga.plume.level_editor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class Info extends JPanel {
    // showing current tile info
    public final static String ROW_INFO_STARTER = "Row: ";
    public final static String COL_INFO_STARTER = "Col: ";
    public final static String TILE_INFO_STARTER = "Currently placing: ";
    public final static String CHAR_INFO_STARTER = "Character: ";
    public final static String SET_PATH = "Set enemy path";
    public final static String SAVE_PATH = "Save path";

    private JLabel currentTileInfo; /// tells us which tile is currently being placed
    private JLabel rowInfo; /// shows which row we're working on
    private JLabel colInfo; /// shows which col we're working on
    private JLabel debugTextLabel; /// text label for debug info
    private JTextField debugTextField; /// entering important level info
    private JSpinner[] arrowSpinners; /// spinners to set number of arrows
    private JLabel currentCharInfo; /// if there's a character selected, shows which character it is

    private JRadioButton leftRBtn;  /// character facing left
    private JRadioButton rightRBtn; /// character facing right
    private ButtonGroup dirBtnGroup; /// group of buttons for if character is facing left or right

    private JButton setPathBtn; /// enemy path button
    private JButton clearPathBtn; /// clear path button
    private LevelEditorState state;


    public Info(int width, int height, LevelEditorState state){
        this.setPreferredSize(new Dimension(width, height));
        this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        currentTileInfo = new JLabel(TILE_INFO_STARTER + "Nothing");
        currentTileInfo.setAlignmentX(LEFT_ALIGNMENT);
        this.add(currentTileInfo);
        rowInfo = new JLabel(ROW_INFO_STARTER + "None");
        rowInfo.setAlignmentX(LEFT_ALIGNMENT);
        this.add(rowInfo);
        colInfo = new JLabel(COL_INFO_STARTER + "None");
        colInfo.setAlignmentX(LEFT_ALIGNMENT);
        this.add(colInfo);
        debugTextLabel = new JLabel("Notes:");
        this.add(debugTextLabel);
        debugTextField = new JTextField();
        // Capping the maximum height at the field's minimum height stops BoxLayout from stretching
        // it vertically, while the unbounded width lets it fill the panel.
        debugTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, debugTextField.getMinimumSize().height));
        this.add(debugTextField);
        debugTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent documentEvent) {
                // Inserts and removals both push the whole current text to the state rather than a
                // delta, so the stored notes always equal the field's contents.
                String txt = debugTextField.getText();
                state.setDebugInfo(txt);
            }

            @Override
            public void removeUpdate(DocumentEvent documentEvent) {
                String txt = debugTextField.getText();
                state.setDebugInfo(txt);
            }

            @Override
            public void changedUpdate(DocumentEvent documentEvent) {

            }
        });
        // One spinner per arrow type, mirroring the counts in state.
        arrowSpinners = new JSpinner[LevelEditorState.ARROW_NAMES.length];
        // Each spinner is created with default settings; they are filled from the state only when
        // a NUM_ARROWS event arrives.
        for(int i = 0; i < arrowSpinners.length; ++i){
            arrowSpinners[i] = new JSpinner();
        }
        currentCharInfo = new JLabel(CHAR_INFO_STARTER + "None");
        leftRBtn = new JRadioButton("Left");
        rightRBtn = new JRadioButton("Right");
        dirBtnGroup = new ButtonGroup();

        this.state = state;
        this.state.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Events are matched by property name, and only the widgets tied to that property
                // are refreshed.
                if(evt.getPropertyName().equals(state.SELECTED_ROW)){
                    // A row of -1 means nothing is selected and is shown as "None"; for example,
                    // row 4 is shown as "Row: 4".
                    rowInfo.setText(ROW_INFO_STARTER + (state.getSelectedRow() == -1 ? "None" : state.getSelectedRow()));
                }else if(evt.getPropertyName().equals(state.SELECTED_COL)){
                    colInfo.setText(COL_INFO_STARTER + (state.getSelectedCol()== -1 ? "None" : state.getSelectedCol()));
                } else if(evt.getPropertyName().equals(state.CURRENT_TILE)){
                    // A CURRENT_TILE event also refreshes the character label, using each value's
                    // toString, or "Nothing" when it is null.
                    currentTileInfo.setText(TILE_INFO_STARTER + (state.getCurrentTile() == null ? "Nothing" : state.getCurrentTile()));
                    currentCharInfo.setText(CHAR_INFO_STARTER + (state.getCurrentObject() == null ? "Nothing" : state.getCurrentObject()));
                } else if(evt.getPropertyName().equals(state.CURRENT_CHAR)){
                    // Character tiles show direction controls and hide the path buttons. ENEMY
                    // is reached only when currentObjIsChar() is false and also shows path
                    // buttons. Any other object hides just the path buttons.
                    if(state.getCurrentObject() != null) {
                        if(state.currentObjIsChar()) {
                            showCharacterInfo();
                            hidePathInfo();
                        } else if(state.getCurrentObject().tile == Tile.ENEMY){
                            // In this branch currentObjIsChar() is false, so showCharacterInfo
                            // only updates the label text and makes none of its widgets visible.
                            showCharacterInfo();
                            showPathInfo();
                        } else {
                            hidePathInfo();
                        }
                    } else {
                        // With no current object, both groups of controls are hidden.
                        hideCharacterInfo();
                        hidePathInfo();
                    }
                } else if(evt.getPropertyName().equals(state.PLACING_PATH)){
                    // The button label follows placing mode, so a change made elsewhere in the
                    // state still shows "Save path" or "Set enemy path" correctly.
                    if(state.isPlacingPath()){
                        setPathBtn.setText(SAVE_PATH);
                    } else {
                        setPathBtn.setText(SET_PATH);
                    }
                } else if(evt.getPropertyName().equals(state.NUM_ARROWS)){
                    for(int i = 0; i < arrowSpinners.length; ++i){
                        // Every spinner is reset from the state by index, matching the order of
                        // LevelEditorState.ARROW_NAMES.
                        arrowSpinners[i].setValue(state.getNumArrows(i));
                    }
                } else if(evt.getPropertyName().equals(state.DEBUG_INFO)){
                    debugTextField.setText(state.getDebugInfo());
                }
            }
        });
        // The group makes the two radio buttons mutually exclusive, so only one facing direction
        // is selected at a time.
        dirBtnGroup.add(leftRBtn);
        dirBtnGroup.add(rightRBtn);

        // add action listeners for the radio buttons
        leftRBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The boolean passed is the facing-right flag, so false means left, matching
                // LECharacter.facingRight.
                state.updateDirection(false);
            }
        });
        rightRBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                state.updateDirection(true);
            }
        });
        this.add(currentCharInfo);
        this.add(leftRBtn);
        this.add(rightRBtn);
        currentCharInfo.setVisible(false);
        leftRBtn.setVisible(false);
        rightRBtn.setVisible(false);

        // set up the path / clear path buttons
        setPathBtn = new JButton(SET_PATH);
        clearPathBtn = new JButton("Clear enemy path");
        setPathBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Starting a new path throws away the old one and resets the selected coordinate
                // to -1, -1 before turning on placing mode. The cast relies on the current object
                // being an LEEnemy; these buttons are only made visible in the ENEMY branch.
                if(!state.isPlacingPath()){ // get ready to start placing a path
                    ((LEEnemy) state.getCurrentObject()).clearPath();
                    state.setSelectedCoord(-1, -1);
                    state.setPlacingPath(true);
                    setPathBtn.setText(SAVE_PATH);
                } else {
                    // A second press while placing saves the path by leaving placing mode.
                    finishPath();
                }
            }
        });
        clearPathBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ((LEEnemy) state.getCurrentObject()).clearPath();
                // Clearing also ends any placing in progress and calls updateEnemy after the path
                // has been emptied.
                state.setPlacingPath(false);
                state.updateEnemy();
                setPathBtn.setText(SET_PATH);
            }
        });
        this.add(setPathBtn);
        this.add(clearPathBtn);
        // The path buttons stay hidden until an ENEMY object becomes current.
        setPathBtn.setVisible(false);
        clearPathBtn.setVisible(false);
    }

    /**
     * This leaves the points already added to the enemy's path in place and only turns off placing
     * mode and resets the button label.
     */
    private void finishPath() {
        state.setPlacingPath(false);
        setPathBtn.setText(SET_PATH);
    }

    public void showCharacterInfo(){
        // The label uses the object's toString; for an enemy with id 3 at row 2, column 5 it reads
        // "Character: Enemy 3 at 2, 5".
        currentCharInfo.setText(CHAR_INFO_STARTER + state.getCurrentObject());
        if(state.currentObjIsChar()){
            LECharacter chara = (LECharacter) state.getCurrentObject();
            // The radio buttons are set from the character's stored direction, so switching
            // objects shows that object's facing.
            rightRBtn.setSelected(chara.facingRight);
            leftRBtn.setSelected(!chara.facingRight);
            currentCharInfo.setVisible(true);
            rightRBtn.setVisible(true);
            leftRBtn.setVisible(true);
        }
    }

    public void showPathInfo() {
        setPathBtn.setVisible(true);
        clearPathBtn.setVisible(true);
    }

    public void hideCharacterInfo(){
        currentCharInfo.setVisible(false);
        rightRBtn.setVisible(false);
        leftRBtn.setVisible(false);
    }

    public void hidePathInfo() {
        setPathBtn.setVisible(false);
        clearPathBtn.setVisible(false);
    }

    @Override
    public void paintComponent(Graphics g) {
        // Painting only delegates to JPanel; the panel draws nothing of its own.
        super.paintComponent(g);
    }
}

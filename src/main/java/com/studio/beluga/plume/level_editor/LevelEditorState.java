/*
 * Holds the level editor's model: a tile grid, three characters, a goal object, enemies with
 * patrol paths, and the current hover, selection and placement state. Its setters notify
 * registered PropertyChangeListeners when values change. The editor grid has row 0 at the top and
 * anchors each object at its bottom-left tile. Game coordinates are object centres in game units
 * with y growing upward, and the two conversion helpers translate between them using the
 * TilesPerBoxUnit scale. Saving and playing build a Level by merging platform tiles into
 * rectangles and converting every position, while loading parses a JSON level and stamps its
 * objects back onto the grid.
 */
package com.studio.beluga.plume.level_editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.studio.beluga.plume.models.Level;
import com.studio.beluga.plume.modes.GameMode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class LevelEditorState {
    /**
     * Indexed [row][col] with ROWS by COLS entries. Every cell holds a Tile value, and Tile.NONE
     * means empty.
     */
    private Tile[][] gridTiles;

    /**
     * Window size is derived from the panel sizes: 960 + 200 + 20 = 1180 wide and 540 + 150 + 20 =
     * 710 high.
     */
    public static int GRID_WIDTH = 960;
    public static int GRID_HEIGHT = 540;
    public static int INFO_PANEL_WIDTH = 200;
    public static int BTN_PANEL_HEIGHT = 150;
    public static int PADDING = 20;
    public static int WINDOW_WIDTH = GRID_WIDTH + INFO_PANEL_WIDTH + PADDING;
    public static int WINDOW_HEIGHT = GRID_HEIGHT + BTN_PANEL_HEIGHT + PADDING;


    /**
     * ROWS and COLS are static but assigned in the constructor as game rows and columns times the
     * scale. They are shared by every instance, and the most recently constructed editor state
     * sets them.
     */
    public static int ROWS;
    public static int COLS;

    // Special Game Objects
    private LECharacter cupid;
    private LECharacter npc1;
    private LECharacter npc2;
    private LECharacter[] characters;
    private HashMap<Tile, LECharacter> tileChars;
    private LEObject goal;

    private String debugInfo;


    private int[] numArrows = {0,0,0};
    public static String[] ARROW_NAMES = {"short", "long", "charm"};

    /**
     * Number of editor tiles per game unit, read from TilesPerBoxUnit. Every conversion between
     * grid and game coordinates divides or multiplies by it.
     */
    private int gameToEditorScale;

    private float cupidWidth;
    private float cupidHeight;
    private float npc1Width;
    private float npc1Height;
    private float npc2Width;
    private float npc2Height;
    private float enemyWidth;
    private float enemyHeight;

    private float tutorialGoalWidth;
    private float tutorialGoalHeight;

    /**
     * Shared id counter, advanced by both getNextEnemyId and parseEnemyData. clearLevel does not
     * reset it, so ids keep growing across clears and loads.
     */
    private int nextEnemyId = 0;
    private ArrayList<LEEnemy> enemies = new ArrayList<LEEnemy>();


    /**
     * -1 means no row or column is hovered or selected.
     */
    private int hoveredRow = -1;
    private int hoveredCol = -1;
    private int selectedRow = -1;
    private int selectedCol = -1;
    private Tile currentTile = null;
    private boolean placingPath = false;
    private LEObject currentObject = null;


    public static String SELECTED_ROW = "selectedRow";
    public static String SELECTED_COL = "selectedCol";
    public static String HOVERED_ROW = "hoveredRow";
    public static String HOVERED_COL = "hoveredCol";
    public static String CURRENT_TILE = "currentTile";
    public static String PLACING_PATH = "placingPath";
    public static String ENEMIES = "enemies";
    public static String CURRENT_CHAR = "currentChar";
    public static String NUM_ARROWS = "numArrows";
    public static String DEBUG_INFO = "debugInfo";

    /**
     * A HashSet, so registering the same listener twice notifies it once. Notification order is
     * unspecified.
     */
    private Set<PropertyChangeListener> listeners = new HashSet<>();
    private GameMode game;



    /**
     * Every key read here must exist in constants, because libGDX JsonValue.get returns null for a
     * missing key and the chained call would then throw. The grid is sized from the game's rows
     * and columns times the scale.
     */
    public LevelEditorState(GameMode game, JsonValue constants) {
        gameToEditorScale = constants.get("TilesPerBoxUnit").asInt();

        this.game = game;
        ROWS = game.getRows() * gameToEditorScale;
        COLS = game.getCols() * gameToEditorScale;

        cupidWidth = constants.get("Cupid").get("WidthTiles").asFloat();
        cupidHeight = constants.get("Cupid").get("HeightTiles").asFloat();
        npc1Width = constants.get("NPC1").get("WidthTiles").asFloat();
        npc1Height = constants.get("NPC1").get("HeightTiles").asFloat();
        npc2Width = constants.get("NPC2").get("WidthTiles").asFloat();
        npc2Height = constants.get("NPC2").get("HeightTiles").asFloat();
        enemyWidth = constants.get("Enemy").get("WidthDrawTiles").asFloat();
        enemyHeight = constants.get("Enemy").get("HeightDrawTiles").asFloat();

        tutorialGoalWidth = constants.get("TutorialGoal").get("WidthTiles").asFloat();
        tutorialGoalHeight = constants.get("TutorialGoal").get("HeightTiles").asFloat();

        // Characters and the goal start unplaced at row and column -1, and characters start facing
        // right.
        cupid = new LECharacter(Tile.CUPID, -1,-1,cupidWidth, cupidHeight, true);
        npc1 = new LECharacter(Tile.NPC1, -1,-1,npc1Width, npc1Height, true);
        npc2 = new LECharacter(Tile.NPC2, -1,-1,npc2Width, npc2Height, true);
        characters = new LECharacter[3];
        characters[0] = cupid;
        characters[1] = npc1;
        characters[2] = npc2;

        tileChars = new HashMap<>();
        tileChars.put(Tile.CUPID, cupid);
        tileChars.put(Tile.NPC1, npc1);
        tileChars.put(Tile.NPC2, npc2);

        goal = new LEObject(Tile.TUTORIAL_GOAL, -1,-1,tutorialGoalWidth, tutorialGoalHeight);

        // Every cell is set to NONE, so no cell of the grid is ever null.
        gridTiles = new Tile[ROWS][COLS];
        // Make empty grid
        for (int r =0; r < ROWS; r++) {
            for (int c=0; c < COLS; c++) {
                gridTiles[r][c] = Tile.NONE;
            }
        }
    }

    public int getNumRows() {
        return ROWS;
    }

    public int getNumCols() {
        return COLS;
    }

    public Tile[][] getGridTiles() {
        return gridTiles;
    }

    public float getCupidWidth() {
        return cupidWidth;
    }

    public float getCupidHeight() {
        return cupidHeight;
    }
    public float getNpc1Width() {
        return npc1Width;
    }

    public float getNpc1Height() {
        return npc1Height;
    }
    public float getNpc2Width() {
        return npc2Width;
    }

    public float getNpc2Height() {
        return npc2Height;
    }

    public float getEnemyWidth() {
        return enemyWidth;
    }

    public float getEnemyHeight() {
        return enemyHeight;
    }


    public float getTutorialGoalWidth() { return tutorialGoalWidth; }

    public float getTutorialGoalHeight() { return tutorialGoalHeight; }

    public LEObject getTutorialGoal() { return goal; }

    public String getDebugInfo() {
        return debugInfo;
    }

    public void setDebugInfo(String debugInfo) {
        this.debugInfo = debugInfo;
    }

    public void setGridTile(int r, int c, Tile t) { gridTiles[r][c] = t; }

    public Tile getGridTile(int r, int c) { return gridTiles[r][c]; }

    public LECharacter[] getCharacters() { return characters; }

    public ArrayList<LEEnemy> getEnemies() { return enemies; }

    public int getSelectedCol() {
        return selectedCol;
    }

    public int getSelectedRow() {
        return selectedRow;
    }

    public HashMap<Tile, LECharacter> getTileChars() { return tileChars; }

    public boolean isPlacingPath() { return placingPath; }

    public LEObject getCurrentObject() { return currentObject; }

    /**
     * Assumes currentObject has been set. It is null until setCurrentObject is called.
     */
    public boolean currentObjIsChar() {
        return Tile.isCharacterTile(currentObject.tile);
    }

    public LECharacter getCupid() { return cupid; }

    public LECharacter getNPC1() { return npc1; }

    public LECharacter getNPC2() { return npc2; }

    public boolean getCupidFacingRight() { return cupid.facingRight; }

    public boolean getNPC1FacingRight() { return npc1.facingRight; }

    public boolean getNPC2FacingRight() { return npc2.facingRight; }


    public Tile getCurrentTile() {
        return currentTile;
    }

    public void setCurrentTile(Tile t) {
        Tile oldTile = currentTile;
        if (oldTile != t) {
            this.currentTile = t;
            firePropertyChange(CURRENT_TILE, oldTile, t);
        }
    }

    public void setPlacingPath(boolean p) {
        boolean oldP =  placingPath;
        if (oldP != p) {
            placingPath = p;

            // currentTile is cleared directly, not through setCurrentTile, so no CURRENT_TILE
            // event fires for it. Listeners learn of the change only through the PLACING_PATH
            // event.
            currentTile = null;


            firePropertyChange(PLACING_PATH,oldP,p);

        }
    }

    /**
     * Old and new values are the same list. The listeners are called directly by
     * firePropertyChange, so they still receive the event and must re-read the enemies themselves.
     */
    public void updateEnemy() {
        firePropertyChange(ENEMIES,enemies,enemies);
    }

    public void setCurrentObject(LEObject c) {
        LEObject oldChar = currentObject;
        if (oldChar != c) {
            currentObject = c;
            firePropertyChange(CURRENT_CHAR, oldChar, c);
        }
    }

    /**
     * Only character objects have a facing, so for other current objects the call does nothing.
     * The event carries the same object as old and new value.
     */
    public void updateDirection(boolean dir) {

        if (Tile.isCharacterTile(currentObject.tile)) {

            ((LECharacter)currentObject).facingRight = dir;
            firePropertyChange(CURRENT_CHAR, currentObject, currentObject);
        }

    }

    public int getHoveredCol() {
        return hoveredCol;
    }

    public int getHoveredRow() {
        return hoveredRow;
    }

    public int getNumArrows(int index) { return numArrows[index]; }

    public boolean mouseInGrid(int mouseX, int mouseY) {
        // Cell size comes from integer division of the grid pixels by the row or column count.
        // Java division truncates toward zero, so a small negative coordinate, such as -3 with
        // 9-pixel cells, maps to 0 and counts as inside.
        int mouseRow = mouseY/(GRID_HEIGHT/ROWS);
        int mouseCol = mouseX/(GRID_WIDTH/COLS);

        return !(mouseRow < 0 || mouseRow >= ROWS || mouseCol < 0 || mouseCol >= COLS);
    }

    /**
     * Row and column fire separate events, row first. A listener handling HOVERED_ROW for a
     * diagonal move still sees the old column.
     */
    public void setHoveredCoord(int row, int col) {
        int oldRow = hoveredRow;
        if (hoveredRow != row) {
            hoveredRow = row;
            firePropertyChange(HOVERED_ROW, oldRow, hoveredRow);
        }

        int oldCol = hoveredCol;
        if (hoveredCol != col) {
            hoveredCol = col;
            firePropertyChange(HOVERED_COL, oldCol, hoveredCol);
        }
    }

    public void setSelectedCoord(int row, int col) {
        int oldRow = selectedRow;
        if (selectedRow != row) {
            selectedRow = row;
            firePropertyChange(SELECTED_ROW, oldRow, selectedRow);
        }

        int oldCol = selectedCol;
        if (selectedCol != col) {
            selectedCol = col;
            firePropertyChange(SELECTED_COL, oldCol, selectedCol);
        }
    }



    /**
     * An enemy's box spans columns col to col+width-1 and rows row-height+1 up to row, since row
     * is its bottom tile. For example, an enemy at row 10, col 5, width 2, height 3 covers columns
     * 5 to 6 and rows 8 to 10. The first enemy in list order wins.
     */
    public LEEnemy getEnemyAt(int row, int col) {
        for (LEEnemy e : enemies) {
            if (col >= e.col && col < e.col+e.width && row <= e.row && row > e.row-e.height) {
                return e;
            }
        }

        return null;
    }

    /**
     * Listeners receive every event fired by this state, including the "grid" event from
     * clearLevel.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.add(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * These overloads are picked at compile time from the argument types. Primitive values are
     * boxed by PropertyChangeEvent's Object parameters, and every listener is called synchronously
     * on the caller's thread.
     */
    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, name, oldValue, newValue);
        for (PropertyChangeListener listener : listeners) {
            listener.propertyChange(evt);
        }
    }
    protected void firePropertyChange(String name, ArrayList oldValue, ArrayList newValue) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, name, oldValue, newValue);
        for (PropertyChangeListener listener : listeners) {
            listener.propertyChange(evt);
        }
    }

    protected void firePropertyChange(String name, boolean oldValue, boolean newValue) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, name, oldValue, newValue);
        for (PropertyChangeListener listener : listeners) {
            listener.propertyChange(evt);
        }
    }

    protected void firePropertyChange(String name, Tile oldValue, Tile newValue) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, name, oldValue, newValue);
        for (PropertyChangeListener listener : listeners) {
            listener.propertyChange(evt);
        }
    }

    protected void firePropertyChange(String name, LECharacter oldValue, LECharacter newValue) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, name, oldValue, newValue);
        for (PropertyChangeListener listener : listeners) {
            listener.propertyChange(evt);
        }
    }

    protected void firePropertyChange(String name, int oldValue, int newValue) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, name, oldValue, newValue);
        for (PropertyChangeListener listener : listeners) {
            listener.propertyChange(evt);
        }
    }



    /**
     * Replaces the enemies list rather than emptying it, so lists previously returned by
     * getEnemies keep the old enemies. Row and column -1 mark a character or the goal as unplaced.
     */
    public void clearLevel() {
        // debugInfo, nextEnemyId, the selection and the current object are left as they were.
        for(int i = 0; i < ROWS; i++) {
            for(int j = 0; j < COLS; j++) {
                gridTiles[i][j] = Tile.NONE;
            }
        }

        enemies = new ArrayList<LEEnemy>();
        cupid.row = cupid.col = npc1.row = npc1.col = npc2.row = npc2.col = goal.row = goal.col = -1;

        // The name "grid" has no constant among the property names above, so listeners must match
        // this literal. Old and new values are the same array.
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "grid", gridTiles, gridTiles);

        for (PropertyChangeListener listener : listeners) {
            listener.propertyChange(evt);
        }
    }

    /**
     * Post-increment, so the first call returns 0 and each later call returns one more.
     */
    public int getNextEnemyId() {
        return nextEnemyId++;
    }


    /**
     * Uses the object's float width and height, so the centre may fall between tiles when a size
     * is odd.
     */
    private Level.ObjectData constructObjectData(LEObject o) {

        Vector2 coord = editorCornerToGameCenterCoords(o.row, o.col, o.width, o.height);

        return new Level.ObjectData(coord.x, coord.y);
    }


    private Level.CharacterData constructCharacterData(LECharacter c) {

        Vector2 coord = editorCornerToGameCenterCoords(c.row, c.col, c.width, c.height);

        return new Level.CharacterData(coord.x, coord.y, c.facingRight);
    }




    private Level.EnemyData constructEnemyData(LEEnemy e) {
        ArrayList<Vector2> xyPath = new ArrayList<>();

        // Path tiles are stored as editor (row, col) and saved as the tile centre in game
        // coordinates. With 20 rows and scale 2, tile (19, 4) becomes (2.25, 0.25).
        for (CoordRC c : e.getPath()) {
            xyPath.add(editorCornerToGameCenterCoords(c.getRow(), c.getCol(), 1f, 1f));
        }

        // The enemy position uses its full draw size, while each path point above uses a 1 by 1
        // tile.
        Vector2 coord = editorCornerToGameCenterCoords(e.row, e.col, e.width, e.height);

        return new Level.EnemyData(coord.x, coord.y, e.facingRight, xyPath);
    }


    private ArrayList<Level.EnemyData> constructEnemiesData() {
        ArrayList<Level.EnemyData> enemiesData = new ArrayList<>();

        for (LEEnemy e : enemies) {
            enemiesData.add(constructEnemyData(e));
        }

        return enemiesData;
    }


    /**
     * Cells outside the grid count as platform, so a platform touching the grid edge is treated as
     * closed on that side.
     */
    private boolean platformOrOutOfBounds(int row, int col) {
        return row < 0 || col < 0 || row >= ROWS || col >= COLS || gridTiles[row][col] == Tile.PLATFORM;
    }


    /**
     * The name marks the sides open to non-platform cells, testing below, then above, then left,
     * then right. Left is tested before right, so a tile open on both sides but closed above and
     * below is named LEFT. A tile closed on all four sides is named CENTER.
     */
    private String textureNameOf(int row, int col) {
        if (platformOrOutOfBounds(row + 1, col)) {
            if (platformOrOutOfBounds(row - 1, col)) {
                if (platformOrOutOfBounds(row, col - 1)) {
                    if (platformOrOutOfBounds(row, col + 1)) {
                        return "CENTER";
                    } else {
                        return "RIGHT";
                    }
                } else {
                    return "LEFT";
                }
            } else if (platformOrOutOfBounds(row, col - 1)) {
                if (platformOrOutOfBounds(row, col + 1)) {
                    return "TOP";
                } else {
                    return "TOP_RIGHT";
                }
            } else {
                return "TOP_LEFT";
            }
        } else if (platformOrOutOfBounds(row, col - 1)) {
            if (platformOrOutOfBounds(row, col+1)) {
                return "BOTTOM";
            } else {
                return "BOTTOM_RIGHT";
            }
        } else {
            return "BOTTOM_LEFT";
        }
    }

    /**
     * Rows run from startRow up to but not including endRow, and the same holds for columns. The
     * width and height stay in editor tiles for the centre calculation and are divided by the
     * scale for the saved size.
     */
    private Level.PlatformData calculatePlatformData(int startRow, int endRow, int startCol, int endCol) {
        float w = (endCol - startCol);
        float h = (endRow - startRow);

        // The anchor is the rectangle's bottom-left tile. With 10 game rows, scale 2, rows 18 to
        // 19 and columns 0 to 3, w = 4 and h = 2. That gives centre (1, 0.5) and saved size 2 by
        // 1.
        Vector2 center = editorCornerToGameCenterCoords(endRow-1, startCol, w, h);

        ArrayList<Level.PlatformTileData> tiles = new ArrayList<>();

        for (int r=startRow; r < endRow; r++) {
            for (int c=startCol; c < endCol; c++) {

                Vector2 tilePos = editorCornerToGameCenterCoords(r,c, 1f, 1f);

                Level.PlatformTileData tile = new Level.PlatformTileData(
                        tilePos.x,
                        tilePos.y,
                        textureNameOf(r,c)
                );

                tiles.add(tile);
            }
        }

        return new Level.PlatformData(center.x, center.y, w/gameToEditorScale,
                h/gameToEditorScale, tiles);
    }


    /**
     * The whole column span must be platform and not yet claimed by an earlier rectangle, or the
     * row cannot extend it.
     */
    private boolean isUnaddedPlatform(boolean[][] wasAdded, int row, int startCol, int endCol) {
        for (int c=startCol; c < endCol; c++) {
            if (gridTiles[row][c] != Tile.PLATFORM) {
                return false;
            }

            if (wasAdded[row][c]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns an exclusive end row, always at least startRow + 1. Extension stops at the first row
     * below that breaks the span or at the grid bottom.
     */
    private int findPlatformBottomRow(boolean[][] wasAdded, int startRow, int startCol, int endCol) {
        int endRow = startRow+1;
        while (endRow < ROWS && isUnaddedPlatform(wasAdded, endRow, startCol, endCol)) {
            endRow++;
        }

        return endRow;
    }


    private void markAdded(boolean[][] wasAdded, int startRow, int endRow, int startCol, int endCol) {
        for (int r=startRow; r < endRow; r++) {
            for (int c=startCol; c < endCol; c++) {
                wasAdded[r][c] = true;
            }
        }
    }


    /**
     * Greedy row-major merge: each horizontal run of unclaimed platform cells is extended downward
     * as far as every cell under it is unclaimed platform, then emitted and marked. For example, a
     * run over columns 0 to 2 in row 0 with only columns 0 to 1 filled in row 1 yields a 1 by 3
     * rectangle and then a 1 by 2 rectangle.
     */
    private ArrayList<Level.PlatformData> constructPlatformsData() {
        boolean[][] wasAdded = new boolean[ROWS][COLS];
        ArrayList<Level.PlatformData> platforms = new ArrayList<>();


        for (int r=0; r < ROWS; r++) {
            int startCol = -1;
            for (int c=0; c < COLS; c++) {
                // A claimed cell ends the current run just as a non-platform cell does.
                if (gridTiles[r][c] != Tile.PLATFORM || wasAdded[r][c]) {
                    if (startCol != -1) {
                        int endCol = c;
                        int endRow = findPlatformBottomRow(wasAdded, r, startCol, endCol);

                        Level.PlatformData data = calculatePlatformData(r, endRow, startCol, endCol);
                        platforms.add(data);
                        markAdded(wasAdded, r, endRow, startCol, endCol);
                        startCol = -1;
                    }
                } else {
                    if (startCol == -1) {
                        startCol = c;
                    }

                    // Force create if at end of grid
                    if (c == COLS-1) {
                        // Without this, a run reaching the last column would never hit a
                        // terminating cell and would be dropped when the row loop moves on.
                        int endCol = c+1;
                        int endRow = findPlatformBottomRow(wasAdded, r, startCol, endCol);

                        Level.PlatformData data = calculatePlatformData(r, endRow, startCol, endCol);
                        platforms.add(data);
                        markAdded(wasAdded, r, endRow, startCol, endCol);
                        startCol = -1;
                    }
                }
            }
        }

        return platforms;
    }



    private Level constructLevel() {
        Level.CharacterData cupidData = constructCharacterData(cupid);

        // The NPCs and the goal are null when unplaced, while Cupid's data is always built from
        // its current row and column.
        Level.CharacterData npc1Data = null;
        Level.CharacterData npc2Data = null;

        if (npc1.row != -1 && npc1.col != -1) {
            npc1Data = constructCharacterData(npc1);
        }

        if (npc2.row != -1 && npc2.col != -1) {
            npc2Data = constructCharacterData(npc2);
        }

        ArrayList<Level.PlatformData> platformsData = constructPlatformsData();
        ArrayList<Level.EnemyData> enemiesData = constructEnemiesData();

        Level.ObjectData goalData = null;
        if (goal.row != -1 && goal.col != -1) {
            goalData = constructObjectData(goal);
        }

        // The level is always named "temp".
        return new Level("temp",platformsData, cupidData, npc1Data, npc2Data,
                enemiesData, goalData, debugInfo);
    }


    /**
     * Only the rows are tested for -1. The row and column are set together everywhere in this
     * code.
     */
    public boolean allCharactersPlaced() {
        return cupid.row != -1 && npc1.row != -1 && npc2.row != -1;
    }

    public boolean tutorialGoalPlaced() {
        return goal.row != -1 && goal.col != -1;
    }

    /**
     * The level is built and serialised before the dialog opens. A write failure is printed and
     * shown to the user.
     */
    public void saveLevel() {
        Level level = constructLevel();

        Json json = new Json();
        JsonValue.PrettyPrintSettings settings = new JsonValue.PrettyPrintSettings();
        // OutputType.json makes the libGDX writer emit standard JSON with quoted names.
        settings.outputType = JsonWriter.OutputType.json;
        String levelJson = json.prettyPrint(level, settings);

        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setSelectedFile(new File("level.txt"));
        fileChooser.setDialogTitle("Save Level");

        int userSelection = fileChooser.showSaveDialog(null);
        if (userSelection == JFileChooser.APPROVE_OPTION) {

            File file = fileChooser.getSelectedFile();

            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {

                writer.write(levelJson);

            } catch (IOException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "Cannot save this file.");
            }
        }
    }

    // Builds the level on the game's render thread
    public void playLevel() {
        // constructLevel runs inside the runnable, so the level reflects the editor state when the
        // render thread runs it, not when this method was called.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                game.initLevel(constructLevel());
            }
        });
    }


    private void parsePlatforms(JsonValue jsonData) {
        ArrayList<Level.PlatformData> platformsData = Level.parsePlatforms(jsonData);
        parsePlatformData(platformsData);
    }

    /**
     * New character objects replace the old ones, so references from earlier calls to getCupid,
     * getCharacters or getTileChars no longer match the editor. The array and map are rebuilt in
     * the constructor's order.
     */
    private void parseCharacters(JsonValue jsonData) {
        Level.CharacterData cupidData = Level.parseCharacter(jsonData, "cupidData");
        cupid = parseCharacterData(cupidData, Tile.CUPID);

        Level.CharacterData npc1Data = Level.parseCharacter(jsonData, "npc1Data");
        npc1 = parseCharacterData(npc1Data, Tile.NPC1);

        Level.CharacterData npc2Data = Level.parseCharacter(jsonData, "npc2Data");
        npc2 = parseCharacterData(npc2Data, Tile.NPC2);


        characters = new LECharacter[3];
        characters[0] = cupid;
        characters[1] = npc1;
        characters[2] = npc2;

        tileChars = new HashMap<>();
        tileChars.put(Tile.CUPID, cupid);
        tileChars.put(Tile.NPC1, npc1);
        tileChars.put(Tile.NPC2, npc2);
    }

    private void parseEnemies(JsonValue jsonData) {
        ArrayList<Level.EnemyData> enemiesData = Level.parseEnemies(jsonData);
        parseEnemiesData(enemiesData);
    }


    /**
     * The grid is cleared before parsing, so a file that fails part-way leaves an empty or partly
     * loaded level. Platforms are stamped first and characters, enemies and the goal after, so
     * those overwrite platform tiles where they overlap.
     */
    public void loadLevel() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setSelectedFile(new File("level.txt"));
        fileChooser.setDialogTitle("Load Level");

        int userSelection = fileChooser.showOpenDialog(null);

        if (userSelection == JFileChooser.APPROVE_OPTION) {
            clearLevel();

            File file = fileChooser.getSelectedFile();

            JsonReader jr = new JsonReader();


            JsonValue jsonData = null;

            try {
                jsonData = jr.parse(new FileHandle(file));

                parsePlatforms(jsonData);
                parseCharacters(jsonData);
                parseEnemies(jsonData);
                Level.ObjectData goalData = Level.parseGoal(jsonData);
                if (goalData != null) {
                    CoordRC goalCoord = gameCenterToEditorCornerCoords(goalData.getX(), goalData.getY(),
                            goal.width, goal.height);
                    goal.row = goalCoord.getRow();
                    goal.col = goalCoord.getCol();
                    addBox(goal.row, goal.col, goal.getWidthTiles(), goal.getHeightTiles(), goal.tile);
                }
                // A file without debugInfo sets it to an empty string, so no text from the
                // previous level is kept.
                if (jsonData.get("debugInfo") != null) {
                    debugInfo = jsonData.get("debugInfo").asString();
                } else {
                    debugInfo = "";
                }
                // The old value is always reported as "", whatever debugInfo held before.
                firePropertyChange(DEBUG_INFO, "", debugInfo);


            } catch (Exception e) {
                // Catches every exception, including ones thrown by addBox for objects whose box
                // falls outside the grid. Anything parsed before the failure stays on the grid.
                System.out.println(e);
                JOptionPane.showMessageDialog(null, "Cannot parse this file.");
            }
        }


    }


    /**
     * row is the box's bottom row and col its left column. The box is filled upward and rightward
     * with no bounds check, so a box leaving the grid throws ArrayIndexOutOfBoundsException. Later
     * calls overwrite earlier tiles.
     */
    public void addBox(int row, int col, int width, int height, Tile tile) {
        for (int i=0; i < width; i++) {
            for (int j=0; j < height; j++) {
                gridTiles[row-j][col+i] = tile;
            }
        }
    }


    /**
     * Converts a bottom-left editor anchor and a size in tiles to a game-unit centre. With 10 game
     * rows and scale 2, a 2 by 2 object at row 19, col 0 becomes (0.5, 0.5).
     */
    private Vector2 editorCornerToGameCenterCoords(int row, int col, float width, float height) {
        int gameRows =  game.getRows();
        float y = gameRows - ((row+1-height/2f)/gameToEditorScale);
        float x = (col + width/2f)/gameToEditorScale;

        return new Vector2(x,y);
    }

    /**
     * Inverse of editorCornerToGameCenterCoords, rounding to the nearest tile. With 10 game rows
     * and scale 2, centre (0.5, 0.5) with size 2 by 2 gives col round(1 - 1) = 0 and row round(19
     * - 1 + 1) = 19.
     */
    private CoordRC gameCenterToEditorCornerCoords(float x, float y, float width, float height) {
        int gameRows =  game.getRows();
        int col = Math.round(x*gameToEditorScale-(width/2));
        int row = Math.round(gameToEditorScale*(gameRows-y)-1+(height/2));

        return new CoordRC(row, col);
    }


    /**
     * The size comes from the constants by tile type rather than from the file.
     */
    private LECharacter parseCharacterData(Level.CharacterData data, Tile t) {
        float width;
        float height;

        switch (t) {
            case CUPID:
                width = cupidWidth;
                height = cupidHeight;
                break;
            case NPC1:
                width = npc1Width;
                height = npc1Height;
                break;
            case NPC2:
                width = npc2Width;
                height = npc2Height;
                break;
            // Any other tile gets size 0, which makes addBox stamp nothing.
            default:
                width = 0;
                height = 0;
                break;
        }

        // A character absent from the file, such as the NPCs of a goal level, stays unplaced.
        if (data == null) {
            return new LECharacter(t, -1, -1, width, height, true);
        }

        // The character is placed on the grid immediately, over any platform tiles already stamped
        // there.
        CoordRC convertedCoord = gameCenterToEditorCornerCoords(data.getX(), data.getY(), width, height);

        LECharacter c = new LECharacter(t, convertedCoord.getRow(), convertedCoord.getCol(),
                width, height, data.isFaceRight());

        // Set character position in grid
        addBox(c.row, c.col, c.getWidthTiles(), c.getHeightTiles(), c.tile);

        return c;
    }

    private LEEnemy parseEnemyData(Level.EnemyData data) {
        // Enemies use the draw size from the constants, so their anchor matches the one used by
        // constructEnemyData when saving.
        CoordRC convertedCoord = gameCenterToEditorCornerCoords(data.getX(), data.getY(), enemyWidth, enemyHeight);

        LEEnemy e = new LEEnemy(nextEnemyId++, Tile.ENEMY, convertedCoord.getRow(), convertedCoord.getCol(),
                enemyWidth, enemyHeight, data.isFaceRight());


        ArrayList<CoordRC> path = new ArrayList<>();
        for (Vector2 c : data.getPath()) {
            // Truncation undoes the tile-centre conversion used when saving. With ROWS = 20 and
            // scale 2, point (2.25, 0.25) gives row (int)19.5 = 19 and col (int)4.5 = 4.
            int pathRow = (int)(ROWS - (c.y * gameToEditorScale));
            int pathCol = (int)(c.x * gameToEditorScale);

            path.add(new CoordRC(pathRow, pathCol));
        }
        e.setPath(path);

        // Set enemy position in grid
        addBox(e.row, e.col, e.getWidthTiles(), e.getHeightTiles(), e.tile);

        return e;
    }


    /**
     * Appends to the enemies list. Because loadLevel calls clearLevel first, this is the new,
     * empty list.
     */
    private void parseEnemiesData(ArrayList<Level.EnemyData> enemiesData) {
        for (Level.EnemyData e : enemiesData) {
            enemies.add(parseEnemyData(e));
        }
    }


    private void parsePlatformData(ArrayList<Level.PlatformData> platforms) {

        for (Level.PlatformData p : platforms) {

            // The saved size is in game units. Multiplying by the scale and truncating recovers
            // the tile count, so 2 units at scale 2 gives 4 tiles.
            int width = (int)(p.getWidth()*gameToEditorScale);
            int height = (int)(p.getHeight()*gameToEditorScale);

            CoordRC corner = gameCenterToEditorCornerCoords(p.getX(), p.getY(), width, height);

            addBox(corner.getRow(), corner.getCol(), width, height, Tile.PLATFORM);
        }
    }
}

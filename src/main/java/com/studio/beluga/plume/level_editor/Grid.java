package com.studio.beluga.plume.level_editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * The panel that draws the level grid and applies the current tool to the cell under the mouse.
 * Every cell is GRID_WIDTH / COLS pixels square, with row 0 at the top.
 */
public class Grid extends JPanel {
    private static final Color LINE_COLOR = Color.LIGHT_GRAY;
    private static final Color HOVER_COLOR = new Color(255, 255, 0, 128);
    private static final Color PATH_COLOR = Color.MAGENTA;

    private LevelEditorState state;

    /**
     * The grid repaints on every property change of the state. Platform and eraser strokes apply
     * while the mouse is dragged; every other tool applies only on a press.
     */
    public Grid(int width, int height, final LevelEditorState state) {
        this.state = state;
        this.setPreferredSize(new Dimension(width, height));
        state.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                repaint();
            }
        });
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // (-1, -1) means no cell is hovered.
                if (state.mouseInGrid(e.getX(), e.getY())) {
                    state.setHoveredCoord(e.getY() / tileSize(), e.getX() / tileSize());
                } else {
                    state.setHoveredCoord(-1, -1);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                state.setHoveredCoord(-1, -1);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                if (state.mouseInGrid(e.getX(), e.getY())) {
                    press(e.getY() / tileSize(), e.getX() / tileSize());
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                mouseMoved(e);
                Tile t = state.getCurrentTile();
                if ((t == Tile.PLATFORM || t == Tile.NONE)
                        && state.mouseInGrid(e.getX(), e.getY())) {
                    press(e.getY() / tileSize(), e.getX() / tileSize());
                }
            }
        };
        this.addMouseListener(mouse);
        this.addMouseMotionListener(mouse);
    }

    private int tileSize() {
        return LevelEditorState.GRID_WIDTH / state.getNumCols();
    }

    /**
     * Applies the current tool at a cell. Path placement comes first, since it runs with no
     * current tile; with no tool the cell and the object under it are selected.
     */
    private void press(int row, int col) {
        Tile t = state.getCurrentTile();
        if (state.isPlacingPath()) {
            ((LEEnemy) state.getCurrentObject()).addToPath(new CoordRC(row, col));
            state.updateEnemy();
        } else if (t == null) {
            state.setSelectedCoord(row, col);
            state.setCurrentObject(objectAt(row, col));
        } else if (t == Tile.PLATFORM) {
            state.setGridTile(row, col, Tile.PLATFORM);
        } else if (t == Tile.NONE) {
            erase(row, col);
        } else if (t == Tile.ENEMY) {
            if (fits(row, col, state.getEnemyWidth(), state.getEnemyHeight())) {
                LEEnemy e = new LEEnemy(state.getNextEnemyId(), Tile.ENEMY, row, col,
                        state.getEnemyWidth(), state.getEnemyHeight(), true);
                state.getEnemies().add(e);
                state.addBox(row, col, e.getWidthTiles(), e.getHeightTiles(), e.tile);
                state.updateEnemy();
            }
        } else {
            // Cupid, the NPCs and the goal exist once each, so placing one moves it.
            LEObject o = t == Tile.TUTORIAL_GOAL ? state.getTutorialGoal()
                    : state.getTileChars().get(t);
            if (fits(row, col, o.width, o.height)) {
                if (o.row != -1) {
                    state.addBox(o.row, o.col, o.getWidthTiles(), o.getHeightTiles(), Tile.NONE);
                }
                o.row = row;
                o.col = col;
                state.addBox(row, col, o.getWidthTiles(), o.getHeightTiles(), o.tile);
            }
        }
        // Tile edits fire no property change, so the grid repaints itself.
        repaint();
    }

    /**
     * Clears the cell and takes off every character, goal or enemy that covers it, clearing its
     * whole box.
     */
    private void erase(int row, int col) {
        state.setGridTile(row, col, Tile.NONE);
        for (LEObject o = objectAt(row, col); o != null; o = objectAt(row, col)) {
            state.addBox(o.row, o.col, o.getWidthTiles(), o.getHeightTiles(), Tile.NONE);
            if (o.tile == Tile.ENEMY) {
                state.getEnemies().remove(o);
                state.updateEnemy();
            } else {
                o.row = o.col = -1;
            }
        }
    }

    /**
     * Returns the character, the goal or the enemy covering the cell, in that order, or null.
     */
    private LEObject objectAt(int row, int col) {
        for (LECharacter c : state.getCharacters()) {
            if (covers(c, row, col)) {
                return c;
            }
        }
        if (covers(state.getTutorialGoal(), row, col)) {
            return state.getTutorialGoal();
        }
        return state.getEnemyAt(row, col);
    }

    /**
     * Uses the anchoring of LevelEditorState.addBox: row is the bottom row of the box. An
     * unplaced object, at row -1, covers no cell.
     */
    private boolean covers(LEObject o, int row, int col) {
        return col >= o.col && col < o.col + o.getWidthTiles()
                && row <= o.row && row > o.row - o.getHeightTiles();
    }

    /**
     * Whether a box of the given size, rounded up to whole tiles and anchored at its bottom-left
     * cell, lies inside the grid.
     */
    private boolean fits(int row, int col, float width, float height) {
        return row - (int) Math.ceil(height) + 1 >= 0
                && col + (int) Math.ceil(width) <= state.getNumCols();
    }

    private static Color colorOf(Tile t) {
        switch (t) {
            case PLATFORM:
                return Color.DARK_GRAY;
            case NPC1:
                return Color.BLUE;
            case NPC2:
                return Color.GREEN;
            case CUPID:
                return Color.PINK;
            case TUTORIAL_GOAL:
                return Color.ORANGE;
            case ENEMY:
                return Color.RED;
            default:
                return Color.WHITE;
        }
    }

    /**
     * Draws the tiles, then the hovered cell, then the path of the selected enemy as dots joined
     * in order.
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        int size = tileSize();
        for (int r = 0; r < state.getNumRows(); r++) {
            for (int c = 0; c < state.getNumCols(); c++) {
                g.setColor(colorOf(state.getGridTile(r, c)));
                g.fillRect(c * size, r * size, size, size);
                g.setColor(LINE_COLOR);
                g.drawRect(c * size, r * size, size, size);
            }
        }

        if (state.getHoveredRow() != -1 && state.getHoveredCol() != -1) {
            g.setColor(HOVER_COLOR);
            g.fillRect(state.getHoveredCol() * size, state.getHoveredRow() * size, size, size);
        }

        if (state.getCurrentObject() instanceof LEEnemy) {
            ArrayList<CoordRC> path = ((LEEnemy) state.getCurrentObject()).getPath();
            g.setColor(PATH_COLOR);
            for (int i = 0; i < path.size(); i++) {
                CoordRC p = path.get(i);
                g.fillOval(p.getCol() * size + size / 4, p.getRow() * size + size / 4,
                        size / 2, size / 2);
                if (i > 0) {
                    CoordRC q = path.get(i - 1);
                    g.drawLine(q.getCol() * size + size / 2, q.getRow() * size + size / 2,
                            p.getCol() * size + size / 2, p.getRow() * size + size / 2);
                }
            }
        }
    }
}

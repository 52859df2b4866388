package com.studio.beluga.plume.level_editor;

/**
 * A cell of the level editor grid, given as a row (0 at the top) and a column (0 at the left).
 */
public class CoordRC {
    private int row;
    private int col;

    public CoordRC(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }
}

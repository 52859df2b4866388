/*
 * Represents an enemy in the level editor: a character with a numeric id and an ordered list of
 * row/column coordinates forming its path. clearPath swaps in a new empty list, setPath adopts the
 * caller's list as is, and addToPath appends one point to the end.
 */
package com.studio.beluga.plume.level_editor;

import java.util.ArrayList;

public class LEEnemy extends LECharacter {
    private ArrayList<CoordRC> path;
    private int id;

    public LEEnemy(int id, Tile t, int r, int c, float w, float h, boolean right) {
        super(t, r, c, w, h, right);
        path = new ArrayList<>();
        this.id = id;
    }

    public void clearPath(){
        path = new ArrayList<>();
    }

    public void setPath(ArrayList<CoordRC> path) {
        this.path = path;
    }

    public void addToPath(CoordRC c){
        path.add(c);
    }

    @Override
    public String toString(){
        return "Enemy " + id + " at " + row + ", " + col;
    }

    public ArrayList<CoordRC> getPath() {
        return path;
    }
}

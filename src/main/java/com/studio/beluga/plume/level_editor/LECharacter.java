package com.studio.beluga.plume.level_editor;

public class LECharacter extends LEObject{
    /**
     * True for facing right; Info selects the Right radio button from this flag.
     */
    protected boolean facingRight;

    /**
     * Constructor
     *
     * @param t Tile
     * @param r integer, the current row
     * @param c integer, the current col
     */
    public LECharacter(Tile t, int r, int c, float w, float h, boolean right) {
        super(t, r, c, w, h);
        this.facingRight = right;
    }
}

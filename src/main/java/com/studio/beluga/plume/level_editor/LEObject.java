package com.studio.beluga.plume.level_editor;

public class LEObject {
    protected Tile tile; /**< The tile **/
    protected int row; /**< The row of the tile on the grid **/
    protected int col; /**< The col of the tile on the grid **/
    protected float width; /**< Width of the tile, in tiles **/
    protected float height; /**< Height of the tile, in tiles **/

    /**
     * Constructor
     * @param t Tile
     * @param r integer, the current row
     * @param c integer, the current col
     */
    public LEObject(Tile t, int r, int c, float w, float h){
        this.tile = t;
        this.row = r;
        this.col = c;
        this.width = w;
        this.height = h;
    }

    /**
     * Rounds up to whole grid cells, e.g. a width of 1.5 covers 2 tiles and 2.0 covers 2.
     */
    public int getWidthTiles(){
        return (int) Math.ceil(this.width);
    }

    public int getHeightTiles(){
        return (int) Math.ceil(this.height);
    }

    // returns the string of the type of tile for printing
    @Override
    public String toString(){
        // Info's labels use this text, so a plain object appears as its enum name, e.g.
        // "PLATFORM".
        return tile.toString();
    }
}

package com.studio.beluga.plume.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** Implements an animated film strip
 */
public class FilmStrip extends TextureRegion {

	/** The strip size in frames */
	private int size;
	/** Number of columns in the strip */
	private int cols;
	/** The current frame width */
	private int rwidth;
	/** The current frame height */
	private int rheight;
	/** The animation speed */
	private float speed;
	/** repeat animation after it has finished? */
	private boolean repeat;
	/** The current strip frame */
	private int frame;

	/** 
	 * Creates a new animated film strip using every cell of the grid
	 *
	 * @param strip		the strip texture
	 * @param rows		the number of rows in the strip
	 * @param cols		the number of columns in the strip
	 * @param speed 	speed in which to animate the frames.
	 * @param repeat	should the filmstrip repeat after it has finished?
	 */
	public FilmStrip(Texture strip, int rows, int cols, float speed, boolean repeat) {
		this(strip, rows, cols, rows*cols, speed, repeat);
	}

	/** 
	 * Creates a new animated film strip
	 * 
	 * @param strip		the strip texture
	 * @param rows		the number of rows in the strip
	 * @param cols		the number of columns in the strip
	 * @param max		the total number of frames in the strip
	 * @param speed 	speed in which to animate the frames.
	 * @param repeat	should the filmstrip repeat after it has finished?
	 */
	public FilmStrip(Texture strip, int rows, int cols, int max, float speed, boolean repeat) {
		super(strip);
		// When max exceeds the grid, the error is only logged: size stays 0 and the region stays
		// the whole texture, so every later setFrame is rejected.
		if (max > rows*cols) {
			Gdx.app.error("FilmStrip", "Invalid strip size", new IllegalArgumentException());
			return;
		}
		
		size = max;
		this.cols = cols;
		this.repeat = repeat;
		
		// Integer division: a 100-pixel-wide strip with 3 columns gives 33-pixel frames and leaves
		// the last pixel column unused.
		rwidth = strip.getWidth()/cols;
		rheight = strip.getHeight()/rows;

		this.speed = speed;
		// Must run last, since it reads size, cols, rwidth and rheight.
		setFrame(0);
	}
	
	public float getWidth() {
		return rwidth;
	}
	
	public float getHeight() {
		return rheight;
	}

	public int getSize() {
		return size;
	}
	
	public float getSpeed() {
		return speed;
	}

	public int getFrame() {
		return frame;
	}
	
	public boolean isRepeat() {
		return repeat;
	}

	public void setFrame(int frame) {
		if (frame < 0 || frame >= size) {
    		Gdx.app.error("FilmStrip", "Invalid animation frame", new IllegalArgumentException());
    		return;
		}   
		this.frame = frame;
		// Frames run row by row: with 4 columns, frame 5 sits at column 1, row 1.
		int u = (frame % cols) * rwidth;
		int v = (frame / cols) * rheight;
		
		setRegion(u, v, rwidth, rheight);		
	}
	
}

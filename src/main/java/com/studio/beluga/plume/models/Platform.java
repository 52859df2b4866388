package com.studio.beluga.plume.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.studio.beluga.plume.GameCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * A class representing the platform model. A platform is drawn as a set of
 * textured tiles, with randomly placed sparkles on top.
 *
 * All platform tiles textures have size 47x47.
 */
public class Platform extends BoxObstacle {

	/**
	 * This static counter is shared by all platforms and never reset, so names keep counting up
	 * across levels: Platform0, Platform1, and so on.
	 */
	private static int id = 0;

    /**
     * A class for tracking separate platform tiles with their textures.
     */
	public class PlatformTile {
		/** The position of this tile in the platform */
        float x, y;
		/** The type of texture for this tile  */
        private PlatformTexture textureType;

        /**
         * This is an inner class because it draws from the enclosing platform's randomGenerator.
         * Field initializers run before the constructor body, so the generator already exists.
         */
        public PlatformTile(float x, float y, String textureName) {
            this.x = x;
            this.y = y;
            int numVariations = 3;
            if (textureName.equals("TOP")) {
                // nextFloat is in [0, 1), so the index falls in [1, 4) and truncates to 1..3. For
                // example, 0.7 * 3 + 1 = 3.1 gives TOP3.
                textureType = PlatformTexture.valueOf("TOP" + (int)(randomGenerator.nextFloat() * numVariations + 1));
            } else if (textureName.equals("BOTTOM")) {
                textureType = PlatformTexture.valueOf("BOTTOM" + (int)(randomGenerator.nextFloat() * numVariations + 1));
            } else {
                // Any other name must match a constant exactly, or valueOf throws
                // IllegalArgumentException.
                textureType = PlatformTexture.valueOf(textureName);
            }
        }

        public PlatformTexture getTextureType() {
            return textureType;
        }
    }

	// type tiles size
	private static final float TEXTURE_SQUARE_SIZE = 47;
	// World units per editor tile, also the draw scale of each tile
	private float editorToGameScale;

    /** description of every tile in the platform */
    private ArrayList<PlatformTile> tiles;

    public enum PlatformTexture {
        TOP_RIGHT,
        BOTTOM_RIGHT,
        TOP_LEFT,
        BOTTOM_LEFT,
        TOP1,
        TOP2,
        TOP3,
        BOTTOM1,
        BOTTOM2,
        BOTTOM3,
        LEFT,
        RIGHT,
        CENTER,

        // for flower
        SPARKLE
    }

    // composite platform textures map
	HashMap<PlatformTexture, Texture> textures;

	private static int RANDOM_SEED = 1;
	/**
	 * Every platform seeds its own generator with the same value. Variants and sparkles are
	 * therefore the same for the same tile list on every run.
	 */
	private Random randomGenerator = new Random(RANDOM_SEED);

	private int[] sparkleAngles;
	private Vector2[] sparkleOffsets;
	private float[] sparkleScales;

	public Platform(HashMap<PlatformTexture, Texture> textures, float x, float y, ArrayList<Level.PlatformTileData> tiles,
					Vector2 drawScale, float width, float height, boolean centered, float editorToGameScale) {
		super(Obstacle.ObstacleType.PLATFORM, x, y, width, height, centered);
		this.editorToGameScale = editorToGameScale;
		this.tiles = new ArrayList<>();
		// discretize the raw platform tiles data
        for (Level.PlatformTileData tileData: tiles) {
            this.tiles.add(new PlatformTile(tileData.getX(), tileData.getY(), tileData.getTextureName()));
        }
		this.textures = textures;
		// Platforms are static, with zero density, friction and restitution.
		setBodyType(BodyDef.BodyType.StaticBody); // do not move platforms!
		setDensity(0); // platforms do not have density
		setFriction(0);
		setRestitution(0);
		setDrawScale(drawScale);
		setName("Platform" + id);
		setSafeGround(true);
		id++;

		// set up decorations for platforms (flowers)
        sparkleAngles = new int[tiles.size()];
        sparkleOffsets = new Vector2[tiles.size()];
        sparkleScales = new float[tiles.size()];
        float maxsparkleOffset = TEXTURE_SQUARE_SIZE / 3f;
        for (int i = 0; i < this.tiles.size(); i++) {
            // This gives roughly a 25% chance of a sparkle per tile.
            boolean drawsparkle = randomGenerator.nextFloat() > 0.75;
            // Integer.MIN_VALUE marks "no sparkle", since -1 is a drawn angle; draw checks for
            // this value.
            sparkleAngles[i] = Integer.MIN_VALUE;
            // Each offset is in [0, 47/3), about [0, 15.7), and is added after the drawScale
            // conversion.
            sparkleOffsets[i] = new Vector2(randomGenerator.nextFloat() * maxsparkleOffset, randomGenerator.nextFloat() * maxsparkleOffset);
            // The starting scale is in [0.2, 0.7).
            sparkleScales[i] = randomGenerator.nextFloat() * 0.5f + 0.2f;

            if (drawsparkle) {
                // The angle is in -10..9 degrees.
                int angle = ((int) (randomGenerator.nextFloat() * 20)) - 10;
                sparkleAngles[i] = angle;
            }
        }
	}

	/**
	 * Draws the platform name at its position.
	 *
	 * @param canvas the game canvas to draw to
	 * @param font the font to use
	 */
	public void drawName(GameCanvas canvas, BitmapFont font) {
		canvas.drawText(getName(), font, getX()*drawScale.x,getY()*drawScale.y, Color.WHITE);
	}

	/**
	 * Updates the state of this platform. Only used for sparkling effect for now.
	 *
	 * @param delta the amount of time that has passed since the last frame
	 */
	@Override
	public void update(float delta) {
		super.update(delta);
        for (int i = 0; i < sparkleScales.length; i++) {
            // make a sparkle fade in or out
            if (randomGenerator.nextFloat() < 0.3f) {
                if (randomGenerator.nextFloat() < 0.5f) {
                    sparkleScales[i] = Math.min(1, sparkleScales[i] + randomGenerator.nextFloat() * 0.05f);
                } else {
                    sparkleScales[i] = Math.max(0, sparkleScales[i] - randomGenerator.nextFloat() * 0.05f);
                }
            }
        }
	}
	
	/**
	 * Draws the tiled platform.
	 *
	 * @param canvas Drawing context
	 */
	@Override
	public void draw(GameCanvas canvas) {
		// The platform is actually larger than the texture size. We need to scale
		// it in order to fit its intended dimensions.
		Vector2 scale = new Vector2(1, 1).scl(editorToGameScale);
		for (int i = 0; i < tiles.size(); i++) {
            PlatformTile tile = tiles.get(i);
			// The map must hold a texture for every variant in use, plus SPARKLE whenever any tile
			// has a sparkle.
			Texture t = textures.get(tile.getTextureType());
			// Each tile is centered on its own position and scaled uniformly by editorToGameScale.
			canvas.draw(t, Color.WHITE, t.getWidth()/2f, t.getHeight()/2f, tile.x * drawScale.x,
                    tile.y * drawScale.y, 0, scale.x, scale.y);
		}

		// draw slowly fading sparkles
        for (int i = 0; i < tiles.size(); i++) {
            PlatformTile tile = tiles.get(i);
            // here angle is being used as whether to draw (Integer.MIN_VALUE) or not
            if (sparkleAngles[i] != Integer.MIN_VALUE) {
                Texture sparkle = textures.get(PlatformTexture.SPARKLE);
                canvas.draw(sparkle, Color.WHITE, sparkle.getWidth() / 2f, sparkle.getHeight() / 2f,
                        tile.x * drawScale.x + sparkleOffsets[i].x, tile.y * drawScale.y + sparkleOffsets[i].y,
                        sparkleAngles[i], sparkleScales[i], sparkleScales[i]);
            }
        }
	}
}

package com.studio.beluga.plume.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.studio.beluga.plume.GameCanvas;

public class ArrowTarget {

    private TextureRegion texture;

    /**
     * Centre of the texture, so position marks the target's centre.
     */
    protected Vector2 origin = new Vector2();

    protected Vector2 scale = new Vector2(0.5f,0.5f);

    private Vector2 position = new Vector2();

    public void moveTo(float x, float y){
        position.set(x, y);
    }

    /**
     * Sets the texture for this target and centers its origin.
     *
     * @param value  the texture for this target.
     */
    public void setTexture(TextureRegion value) {
        texture = value;
        // value must not be null; its size is read at once.
        origin.set(texture.getRegionWidth()/2.0f, texture.getRegionHeight()/2.0f);
    }

    /**
     * Draws this target in the specified canvas.
     *
     * @param canvas The drawing context
     */
    public void draw(GameCanvas canvas) {
        if (texture != null) {
            // Drawn unrotated at 0.3 of the texture size (0.5 × 0.6).
            canvas.draw(texture, Color.WHITE, origin.x, origin.y,
                    position.x, position.y, 0, scale.x*0.6f, scale.y*0.6f);
        }
    }
}

package com.studio.beluga.plume.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.JsonValue;
import com.studio.beluga.plume.GameCanvas;
import com.studio.beluga.plume.controllers.FireworkAnimator;

import java.util.ArrayList;

/**
 * An object (sensor) representing the goal for the tutorial level.
 * Once reached, it is replaced by a firework animation.
 */
public class TutorialGoal extends BoxObstacle {



    // Whether the goal is reached or not
    private boolean reached = false;

    FireworkAnimator firework;
    ArrayList<Texture> fireworkTextures;

    /**
     * Creates a goal with a specific texture and location. The sensor size is
     * read from the given constants.
     *
     * @param texture texture for the goal sensor
     * @param x x-coordinate of the center of the box (in world units)
     * @param y y-coordinate of the center of the box (in world units)
     * @param drawScale scaling from world coordinates to screen coordinates.
     * @param constants game constants holding the goal dimensions
     */
    public TutorialGoal(Texture texture, float x, float y, Vector2 drawScale, JsonValue constants) {
        // Size in box units is tiles divided by TilesPerBoxUnit; for example, 2 tiles at 4 per
        // unit gives 0.5. The constants must hold these keys.
        super(Obstacle.ObstacleType.TUTORIAL_GOAL, x, y, constants.get("TutorialGoal").get("WidthTiles").asFloat() /
                constants.get("TilesPerBoxUnit").asFloat(),
                constants.get("TutorialGoal").get("HeightTiles").asFloat() /
                        constants.get("TilesPerBoxUnit").asFloat(), true);
        setBodyType(BodyDef.BodyType.StaticBody);
        // As a sensor the goal reports contacts but produces no collision response.
        setSensor(true);
        setDrawScale(drawScale);
        setTexture(new TextureRegion(texture), true);

        fireworkTextures = new ArrayList<>();
        // The goal texture is reused as the firework particle texture.
        fireworkTextures.add(texture);
    }

    public boolean isReached() {
        return reached;
    }

    public void setReached(boolean reached) {
        // A firework is created only on a false-to-true change, so repeated true calls do not
        // restart it. Setting false keeps the existing firework updating and drawing.
        if (!this.reached && reached) {
            firework = new FireworkAnimator(fireworkTextures, getPosition(), drawScale, 10, 20,
                    0.5f, 1f, 0.005f, 0.0015f);
            firework.initParticles();
        }
        this.reached = reached;
    }

    /**
     * Updates the goal animation.
     *
     * @param delta the amount of time that has passed since the last frame
     */
    @Override
    public void update(float delta) {
        super.update(delta);

        // update firework if needed
        if (firework != null) {
            firework.update();
        }
    }

    @Override
    public void draw(GameCanvas canvas) {
        // draw if sensor is not yet activated
        if (texture != null && !reached) {
            // The goal sprite is hidden once reached; the firework is drawn independently of it.
            canvas.draw(texture, Color.WHITE,origin.x,origin.y, getX()*drawScale.x,getY()*drawScale.y,
                    0,1,1);
        }

        // draw fireworks if any
        if (firework != null) {
            firework.draw(canvas);
        }
    }
}

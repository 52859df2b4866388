package com.studio.beluga.plume.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.studio.beluga.plume.GameCanvas;
import com.studio.beluga.plume.util.UserData;

/** An obstacle with a polygon shape used for enemies */
public class EnemyObstacle extends SimpleObstacle {
    /** Width and height of this obstacle in world units */
    private Vector2 dimension;
    /** Cache object for transforming the shape dimensions */
    private Vector2 sizeCache;
    /** The polygon shape of this obstacle */
    protected PolygonShape shape;
    /** The Box2D fixture of this obstacle, for collision handling */
    private Fixture geometry;
    /** The vertices of the polygon shape */
    private float[] vertices;

    /**
     * Returns the dimension of this shape, in world units.
     *
     * @return the dimension of this shape, in world units.
     */
    public Vector2 getDimension() {
        // Returns the shared cache vector, which a later call or setWidth/setHeight overwrites.
        // Callers must copy it to keep the value.
        return sizeCache.set(dimension);
    }

    /**
     * Sets the dimension of this shape, in world units.
     *
     * @param value Width and height of this shape, in world units.
     * @param centered true to resize the shape about the object center
     */
    public void setDimension(Vector2 value, boolean centered) {
        setDimension(value.x, value.y, centered);
    }

    /**
     * Sets the dimension of this shape, in world units.
     *
     * @param width The width of this shape, in world units.
     * @param height The height of this shape, in world units.
     * @param centered true to resize the shape about the object center
     */
    public void setDimension(float width, float height, boolean centered) {
        // Only a centered resize rebuilds the polygon; otherwise just the stored size changes. The
        // object is marked dirty, and createFixtures clears the flag once the shape is attached.
        dimension.set(width, height);
        markDirty(true);
        if (centered) {
            resizeFromCenter(width, height);
        }
    }

    /**
     * Returns the width of this shape, in world units.
     *
     * @return the width of this shape, in world units.
     */
    public float getWidth() {
        return dimension.x;
    }

    /**
     * Sets the width of this shape, in world units.
     *
     * @param value The width of this shape, in world units.
     * @param centered true to resize the shape about the object center
     */
    public void setWidth(float value, boolean centered) {
        sizeCache.set(value, dimension.y);
        setDimension(sizeCache, centered);
    }

    /**
     * Returns the height of this shape, in world units
     *
     * @return the height of this shape, in world units
     */
    public float getHeight() {
        return dimension.y;
    }

    /**
     * Sets the height of this shape, in world units.
     *
     * @param value The height of this shape, in world units
     * @param centered true to resize the shape about the object center
     */
    public void setHeight(float value, boolean centered) {
        sizeCache.set(dimension.x, value);
        setDimension(sizeCache, centered);
    }

    /**
     * Creates a new EnemyObstacle at the origin.
     *
     * @param type The obstacle type
     * @param width The object width in physics coordinates
     * @param height The object height in physics coordinates
     * @param centered true to build the shape about the object center
     */
    public EnemyObstacle(Obstacle.ObstacleType type, float width, float height, boolean centered) {
        this(type, 0, 0, width, height, centered);
    }

    /**
     * Creates a new EnemyObstacle.
     *
     * @param type The obstacle type
     * @param x Initial x position in world coordinates
     * @param y Initial y position in world coordinates
     * @param width The object width in physics coordinates
     * @param height The object height in physics coordinates
     * @param centered true to build the shape about the object center
     */
    public EnemyObstacle(Obstacle.ObstacleType type, float x, float y, float width, float height, boolean centered) {
        super(type,x,y);
        dimension = new Vector2(width,height);
        sizeCache = new Vector2();
        shape = new PolygonShape();
        // Room for six vertices stored as x,y pairs.
        vertices = new float[3*4];
        // There is no fixture until createFixtures runs with a body present.
        geometry = null;
        if (centered) { resizeFromCenter(width, height); }
    }

    /**
     * Resizes the shape about the center of the object.
     *
     * @param width The object width in physics coordinates
     * @param height The object height in physics coordinates
     */
    private void resizeFromCenter(float width, float height) {
        // Six-sided shape: a box with bevelled bottom corners
        // A convex six-sided shape with the bottom corners cut in by a quarter of each size.
        // Example for width 1, height 1: (-0.25,-0.5), (-0.5,-0.25), (-0.5,0.5), (0.5,0.5),
        // (0.5,-0.25), (0.25,-0.5).
        vertices[0] = -width/4; vertices[1] = -height/2;
        vertices[2] = -width/2; vertices[3] = -height/4;
        vertices[4] = -width/2; vertices[5] = height/2;
        vertices[6] = width/2; vertices[7] = height/2;
        vertices[8] = width/2; vertices[9] = -height/4;
        vertices[10] = width/4; vertices[11] = -height/2;
        shape.set(vertices);
    }

    /**
     * Create new fixtures for this body, defining the shape
     */
    protected void createFixtures() {
        // Without a body there is nothing to attach to; the shape is kept for a later call.
        if (body == null) {
            return;
        }

        // The old fixture is removed first, so the body never holds two copies of the shape.
        releaseFixtures();
        // Create the fixture
        fixture.shape = shape;
        geometry = body.createFixture( fixture );
        // The user data carries the name and this obstacle, and setName keeps that name current.
        geometry.setUserData(new UserData(getName(), this));
        markDirty(false);
    }

    /**
     * Release the fixtures for this body, reseting the shape
     */
    protected void releaseFixtures() {
        // geometry is non-null only after createFixtures ran with a body, so body is set here.
        if (geometry != null) {
            body.destroyFixture(geometry);
            geometry = null;
        }
    }

    /**
     * Sets the object name, also on the fixture's user data.
     *
     * @param value String descriptor for the object
     */
    public void setName(String value) {
        super.setName(value);
        // Without this, the fixture's user data would keep the old name, e.g. after
        // Enemy.setStunned adds or removes the "Static" prefix.
        if (geometry != null) {
            ((UserData) geometry.getUserData()).setName(value);
        }
    }

    /**
     * Draws the physics object.
     * @param canvas Drawing context
     */
    public void drawDebug(GameCanvas canvas) {
        canvas.drawPhysics(shape, Color.YELLOW,getX(),getY(),getAngle(),drawScale.x,drawScale.y);
    }

    public void drawSelected(GameCanvas canvas) {
        canvas.drawShape(shape, Color.RED,getX(),getY(),getAngle(),drawScale.x,drawScale.y);
    }

}

package com.studio.beluga.plume.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.studio.beluga.plume.GameCanvas;
import com.studio.beluga.plume.util.UserData;

/**
 * An arrow-shaped obstacle built from two box fixtures, a shaft and a tail, both starting at the
 * body origin's x and centred on y = 0.
 */
public class ArrowObstacle extends SimpleObstacle {
    /** Shared reference to the dimension (for resizing) */
    private Vector2 dimension;
    /** The fraction of the arrow's length taken by the tail */
    float tailScale;
    float shaftScale;

    float arrowEndScale;
    float tailEndScale;
    /** Shared reference to a scratch value (for resizing) */
    private Vector2 sizeCache;

    /**
     * Returns the dimensions of this arrow
     *
     * This method does NOT return a reference to the dimension vector. Changes to this
     * vector will not affect the shape. However, it returns the same vector each time
     * it is called, and modifying this result will make the physics inaccurate.
     *
     * @return the dimensions of this arrow
     */
    public Vector2 getDimension() {
        // Returns the shared scratch vector; a later setWidth or setHeight overwrites it.
        return sizeCache.set(dimension);
    }

    /** We can't scale the arrow. We must reshape it; */
    public void setDimension(Vector2 value) {
        setDimension(value.x, value.y);
    }

    /** We can't scale the arrow. We must reshape it; */
    public void setDimension(float width, float height) {
        dimension.set(width,height);
        // Flags the fixtures for rebuilding; the shapes themselves are reshaped immediately below.
        markDirty(true);
        resizeFromSide(width,height);
    }

    public float getWidth() {
        // Scaled length. setWidth takes the unscaled value, so setWidth(getWidth()) changes the
        // length unless arrowEndScale is 1.
        return dimension.x*arrowEndScale;
    }

    public void setWidth(float value, boolean centered) {
        sizeCache.set(value, dimension.y);
        setDimension(sizeCache);
    }

    @Override
    public float getHeight() {
        return dimension.y*shaftScale;
    }

    public void setHeight(float value) {
        sizeCache.set(dimension.x, value);
        setDimension(sizeCache);
    }

    protected PolygonShape shaftShape;

    protected PolygonShape tailShape;

    private Fixture shaft;

    private Fixture tail;

    private float[] vertices;

    public ArrowObstacle(ObstacleType type, float x, float y, float width, float height,
                         float tailScale_, float shaftScale_, float arrowEndScale_, float tailEndScale_) {
        super(type, x, y);
        dimension = new Vector2(width, height);
        sizeCache = new Vector2();
        shaftShape = new PolygonShape();
        tailShape = new PolygonShape();
        vertices = new float[8];
        shaft = null;
        tail = null;
        tailScale = tailScale_;
        shaftScale = shaftScale_;
        arrowEndScale = arrowEndScale_;
        tailEndScale = tailEndScale_;
        resizeFromSide(width,height);
    }

    /** Creates a vertices based on the 00 to the width and height */
    private void resizeFromSide(float width, float height) {
        // Shaft: x from 0 to width·arrowEndScale, thickness height·shaftScale. Tail: the last
        // tailScale fraction of that length, thickness height·tailEndScale. Example: width 1.4,
        // arrowEndScale 1, tailScale 0.2 puts the tail from 1.12 to 1.4.
        vertices[0] = 0; vertices[1] = -height/2 * shaftScale;
        vertices[2] = 0; vertices[3] = height/2 * shaftScale;
        vertices[4] = width * arrowEndScale; vertices[5] = height/2 * shaftScale;
        vertices[6] = width * arrowEndScale; vertices[7] = -height/2 * shaftScale;
        shaftShape.set(vertices);
        // The same scratch array is refilled for the tail once the shaft shape has been set.
        vertices[0] = width * arrowEndScale; vertices[1] = -height/2 * tailEndScale;
        vertices[2] = width * arrowEndScale; vertices[3] = height/2 * tailEndScale;
        vertices[4] = width * arrowEndScale * (1.0f-tailScale); vertices[5] = height/2 * tailEndScale;
        vertices[6] = width * arrowEndScale * (1.0f-tailScale); vertices[7] = -height/2 * tailEndScale;
        tailShape.set(vertices);
    }

    @Override
    protected void createFixtures() {
        // Without a body nothing is attached, and the dirty flag stays set so a later call can
        // build.
        if (body == null) {
            return;
        }

        // Old fixtures are destroyed first so a rebuild doesn't leave duplicates on the body.
        releaseFixtures();
        // Create the fixture
        fixture.shape = shaftShape;
        shaft = body.createFixture(fixture);
        shaft.setUserData(new UserData(getName()+"Shaft", this));

        // Both fixtures share the one fixture definition; only the shape differs.
        fixture.shape = tailShape;
        tail = body.createFixture(fixture);
        tail.setUserData(new UserData(getName()+"Tail", this));
        markDirty(false);
    }

    @Override
    protected void releaseFixtures() {
        // Nulling the references makes repeated calls harmless and lets createFixtures run again.
        if (shaft != null) {
            body.destroyFixture(shaft);
            shaft = null;
        }
        if (tail != null) {
            body.destroyFixture(tail);
            tail = null;
        }
    }

    @Override
    public void setName(String value) {
        super.setName(value);
        // Keeps fixture names in step with the obstacle name, using the same suffixes as
        // createFixtures.
        if (shaft != null) {
            UserData ud = (UserData)shaft.getUserData();
            ud.setName(value + "Shaft");
        }
        if (tail != null) {
            UserData ud = (UserData)tail.getUserData();
            ud.setName(value + "Tail");
        }
    }

    public UserData getTailData() {
        // Null until fixtures have been created.
        return (tail != null ? ((UserData)tail.getUserData()) : null);
    }

    public void setTailFilter(Filter filter){
        // Only valid after createFixtures; before that tail is null.
        tail.setFilterData(filter);
    }

    /**
     * Draws the physics object.
     *
     * @param canvas Drawing context
     */
    @Override
    public void drawDebug(GameCanvas canvas) {
        canvas.drawPhysics(shaftShape,Color.YELLOW,getX(),getY(),getAngle(),drawScale.x,drawScale.y);
        canvas.drawPhysics(tailShape,Color.YELLOW,getX(),getY(),getAngle(),drawScale.x,drawScale.y);
    }

    /**
     * Draws the shaft outline of the physics object.
     *
     * @param canvas Drawing context
     */
    public void drawSelected(GameCanvas canvas) {
        canvas.drawShape(shaftShape,Color.RED,getX(),getY(),getAngle(),drawScale.x,drawScale.y);
    }
}

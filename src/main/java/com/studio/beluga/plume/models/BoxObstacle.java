package com.studio.beluga.plume.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.studio.beluga.plume.GameCanvas;
import com.studio.beluga.plume.util.UserData;

/**
 * An obstacle representing a rectangular object.
 */
public class BoxObstacle extends SimpleObstacle  {

  /** Shared reference to the dimension (for resizing) */
  private Vector2 dimension;
  /** Shared reference to a scratch value (for resizing) */
  private Vector2 sizeCache;

  /**
   * Returns the dimensions of this box
   *
   * This method does NOT return a reference to the dimension vector. Changes to this
   * vector will not affect the shape. However, it returns the same vector each time
   * it is called, and modifying this result will make the physics inaccurate.
   *
   * @return the dimensions of this box
   */
  public Vector2 getDimension() {
    // Returns the shared sizeCache; setWidth and setHeight overwrite it, so callers should copy it
    // before resizing.
    return sizeCache.set(dimension);
  }

  /** We can't scale the box. We must reshape it; */
  public void setDimension(Vector2 value, boolean centered) {
    setDimension(value.x, value.y, centered);
  }

  /** We can't scale the box. We must reshape it; */
  public void setDimension(float width, float height, boolean centered) {
    dimension.set(width,height);
    // Flags the fixture for rebuilding; the shape itself is updated now.
    markDirty(true);
    if(centered){
      resizeFromCenter(width,height);
    } else {
      // For a 2 × 1 box, centered gives corners (-1,-0.5) to (1,0.5); side-anchored gives (0,-0.5)
      // to (2,0.5), with the left edge on the body origin.
      resizeFromSide(width,height);
    }
  }

  public float getWidth() {
    return dimension.x;
  }

  public void setWidth(float value, boolean centered) {
    // sizeCache is passed as the new size; setDimension reads its components before anything
    // overwrites it.
    sizeCache.set(value, dimension.y);
    setDimension(sizeCache, centered);
  }

  @Override
  public float getHeight() {
    return dimension.y;
  }

  public void setHeight(float value, boolean centered) {
    sizeCache.set(dimension.x, value);
    setDimension(sizeCache, centered);
  }

  protected PolygonShape shape;

  private Fixture geometry;

  private float[] vertices;

  public BoxObstacle(ObstacleType type, float width, float height, boolean centered) {
    // Placed at the origin until moved.
    this(type, 0,0,width,height, centered);
  }

  public BoxObstacle(ObstacleType type, float x, float y, float width, float height, boolean centered) {
    super(type, x, y);
    dimension = new Vector2(width, height);
    sizeCache = new Vector2();
    shape = new PolygonShape();
    vertices = new float[8];
    geometry = null;
    if(centered){
      resizeFromCenter(width,height);
    } else {
      resizeFromSide(width,height);
    }
  }

  /** Creates a vertices based on the center of the rectangle */
  private void resizeFromCenter(float width, float height) {
    vertices[0] = -width/2; vertices[1] = -height/2;
    vertices[2] = -width/2; vertices[3] = height/2;
    vertices[4] = width/2; vertices[5] = height/2;
    vertices[6] = width/2; vertices[7] = -height/2;
    shape.set(vertices);
  }

  /** Creates a vertices based on the 00 to the width and height */
  private void resizeFromSide(float width, float height) {
    vertices[0] = 0; vertices[1] = -height/2;
    vertices[2] = 0; vertices[3] = height/2;
    vertices[4] = width; vertices[5] = height/2;
    vertices[6] = width; vertices[7] = -height/2;
    shape.set(vertices);
  }

  @Override
  protected void createFixtures() {
    // Without a body nothing is attached, and the dirty flag stays set so a later call can build.
    if (body == null) {
      return;
    }

    // Destroying the previous fixture first keeps a single fixture across repeated rebuilds.
    releaseFixtures();

    // Create the fixture
    fixture.shape = shape;
    geometry = body.createFixture(fixture);
    // The user data name equals the obstacle name; setName keeps it in sync.
    geometry.setUserData(new UserData(getName(), this));
    markDirty(false);
  }

  @Override
  protected void releaseFixtures() {
    if (geometry != null) {
      body.destroyFixture(geometry);
      geometry = null;
    }
  }

  @Override
  public void setName(String value) {
    super.setName(value);
    if (geometry != null) {
      UserData ud = (UserData)geometry.getUserData();
      ud.setName(value);
    }
  }

  /**
   * Draws the physics object.
   *
   * @param canvas Drawing context
   */
  @Override
  public void drawDebug(GameCanvas canvas) {
    canvas.drawPhysics(shape,Color.BLUE,getX(),getY(),getAngle(),drawScale.x,drawScale.y);
  }

  /**
   * Draws the outline of the physics object.
   *
   * @param canvas Drawing context
   */
  public void drawSelected(GameCanvas canvas) {
    canvas.drawShape(shape,Color.RED,getX(),getY(),getAngle(),drawScale.x,drawScale.y);
  }
}

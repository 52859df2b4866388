package com.studio.beluga.plume.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.studio.beluga.plume.GameCanvas;
import com.studio.beluga.plume.util.UserData;

/**
 * Base class for an obstacle made of a single Box2D body.
 *
 * While the body exists, the accessors below act on the body; before it is created and after it
 * is destroyed they act on the stored BodyDef.
 */
public abstract class SimpleObstacle extends Obstacle {
	/** The physics body for Box2D. */
	protected Body body;
	/** The texture for the shape. */
	protected TextureRegion texture;
	/** The texture origin for drawing */
	protected Vector2 origin;

	/**
	 * Creates a new simple physics object at the given point
	 *
	 * @param x  Initial x position in world coordinates
	 * @param y  Initial y position in world coordinates
	 */
	protected SimpleObstacle(ObstacleType type, float x, float y) {
		super(type, x, y);
		origin = new Vector2();
		body = null;
	}

	@Override
	public Body getBody() { return body; }

	@Override
	public BodyDef.BodyType getBodyType() { return body != null ? body.getType() : super.getBodyType(); }

	@Override
	public void setBodyType(BodyDef.BodyType value) {
		if (body != null) { body.setType(value); } else { super.setBodyType(value); }
	}

	@Override
	public Vector2 getPosition() { return body != null ? positionCache.set(body.getPosition()) : super.getPosition(); }

	@Override
	public void setPosition(Vector2 value) { setPosition(value.x, value.y); }

	@Override
	public void setPosition(float x, float y) {
		if (body != null) { body.setTransform(x, y, body.getAngle()); } else { super.setPosition(x, y); }
	}

	@Override
	public float getX() { return body != null ? body.getPosition().x : super.getX(); }

	@Override
	public float getY() { return body != null ? body.getPosition().y : super.getY(); }

	@Override
	public float getAngle() { return body != null ? body.getAngle() : super.getAngle(); }

	@Override
	public void setAngle(float value) {
		if (body != null) { body.setTransform(body.getPosition(), value); } else { super.setAngle(value); }
	}

	@Override
	public Vector2 getLinearVelocity() {
		return body != null ? velocityCache.set(body.getLinearVelocity()) : super.getLinearVelocity();
	}

	@Override
	public void setLinearVelocity(Vector2 value) {
		if (body != null) { body.setLinearVelocity(value); } else { super.setLinearVelocity(value); }
	}

	@Override
	public float getVX() { return body != null ? body.getLinearVelocity().x : super.getVX(); }

	@Override
	public void setVX(float value) {
		if (body != null) { body.setLinearVelocity(value, body.getLinearVelocity().y); } else { super.setVX(value); }
	}

	@Override
	public float getVY() { return body != null ? body.getLinearVelocity().y : super.getVY(); }

	@Override
	public void setVY(float value) {
		if (body != null) { body.setLinearVelocity(body.getLinearVelocity().x, value); } else { super.setVY(value); }
	}

	@Override
	public boolean isActive() { return body != null ? body.isActive() : super.isActive(); }

	@Override
	public float getGravityScale() { return body != null ? body.getGravityScale() : super.getGravityScale(); }

	@Override
	public void setGravityScale(float value) {
		if (body != null) { body.setGravityScale(value); } else { super.setGravityScale(value); }
	}

	@Override
	public float getMass() { return body != null ? body.getMass() : super.getMass(); }

	@Override
	public void setMass(float value) {
		super.setMass(value);
		if (body != null) { body.setMassData(massdata); }
	}

	@Override
	public void setFilterData(Filter value) {
		super.setFilterData(value);
		if (body != null) {
			for (Fixture f : body.getFixtureList()) {
				f.setFilterData(fixture.filter);
			}
		}
	}

	/**
	 * Sets the texture of this object, centring its origin when asked.
	 *
	 * @param value    the texture region
	 * @param centered true to place the origin at the region's centre
	 */
	public void setTexture(TextureRegion value, boolean centered) {
		texture = value;
		if (centered) {
			origin.set(value.getRegionWidth() / 2.0f, value.getRegionHeight() / 2.0f);
		} else {
			origin.set(0, 0);
		}
	}

	/**
	 * Creates the body and its fixtures in the given world.
	 *
	 * @param world Box2D world to store body
	 * @return true if object allocation succeeded
	 */
	public boolean activatePhysics(World world) {
		body = world.createBody(bodyinfo);
		body.setUserData(new UserData(getName(), this));
		createFixtures();
		if (masseffect) {
			body.setMassData(massdata);
		}
		return true;
	}

	/**
	 * Keeps the body's state and destroys it; without a body nothing happens.
	 *
	 * @param world Box2D world that stores body
	 */
	public void deactivatePhysics(World world) {
		if (body != null) {
			setBodyState(body);
			releaseFixtures();
			world.destroyBody(body);
			body = null;
		}
	}

	/** Creates the fixtures of the body */
	protected abstract void createFixtures();

	/** Releases the fixtures of the body */
	protected abstract void releaseFixtures();

	/**
	 * Rebuilds the fixtures once the shape has changed.
	 *
	 * @param delta the time since the last frame
	 */
	@Override
	public void update(float delta) {
		if (isDirty() && body != null) {
			createFixtures();
		}
	}

	/**
	 * Draws the texture about its origin at the object's position.
	 *
	 * @param canvas Drawing context
	 */
	@Override
	public void draw(GameCanvas canvas) {
		if (texture != null) {
			canvas.draw(texture, Color.WHITE, origin.x, origin.y, getX() * drawScale.x, getY() * drawScale.y,
					(float) Math.toDegrees(getAngle()), 1, 1);
		}
	}
}

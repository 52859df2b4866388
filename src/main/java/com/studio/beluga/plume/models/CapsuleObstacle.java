package com.studio.beluga.plume.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.studio.beluga.plume.GameCanvas;
import com.studio.beluga.plume.util.UserData;

/**
 * A capsule-shaped obstacle: a box core with a circle cap at each end.
 */
public class CapsuleObstacle extends SimpleObstacle {
	/** The direction the capsule runs in */
	public enum Orientation {
		/** The caps are at the top and the bottom */
		VERTICAL
	}

	/** Width and height of the whole capsule, in world units */
	private Vector2 dimension;

	/** The box in the middle */
	protected PolygonShape shape;
	/** The caps, top (Cap1) and bottom (Cap2) */
	private CircleShape end1;
	private CircleShape end2;

	private Fixture core;
	private Fixture cap1;
	private Fixture cap2;

	/**
	 * Creates a new capsule at the given position.
	 *
	 * @param x  		Initial x position of the capsule center
	 * @param y  		Initial y position of the capsule center
	 * @param width		The capsule width in physics units
	 * @param height	The capsule height in physics units
	 * @param o			The capsule orientation
	 */
	public CapsuleObstacle(ObstacleType type, float x, float y, float width, float height, Orientation o) {
		super(type, x, y);
		dimension = new Vector2(width, height);
		float radius = width / 2;
		float coreHeight = Math.max(height - width, 0);
		shape = new PolygonShape();
		shape.setAsBox(width / 2, coreHeight / 2);
		end1 = new CircleShape();
		end1.setRadius(radius);
		end1.setPosition(new Vector2(0, coreHeight / 2));
		end2 = new CircleShape();
		end2.setRadius(radius);
		end2.setPosition(new Vector2(0, -coreHeight / 2));
	}

	public float getWidth() {
		return dimension.x;
	}

	@Override
	public float getHeight() {
		return dimension.y;
	}

	@Override
	protected void createFixtures() {
		if (body == null) {
			return;
		}
		releaseFixtures();

		fixture.shape = shape;
		core = body.createFixture(fixture);
		core.setUserData(new UserData(getName() + "Core", this));

		fixture.shape = end1;
		cap1 = body.createFixture(fixture);
		cap1.setUserData(new UserData(getName() + "Cap1", this));

		fixture.shape = end2;
		cap2 = body.createFixture(fixture);
		cap2.setUserData(new UserData(getName() + "Cap2", this));
		markDirty(false);
	}

	@Override
	protected void releaseFixtures() {
		if (core != null) {
			body.destroyFixture(core);
			body.destroyFixture(cap1);
			body.destroyFixture(cap2);
			core = null;
			cap1 = null;
			cap2 = null;
		}
	}

	/**
	 * Outlines the core, and marks the centres of the caps.
	 *
	 * @param canvas Drawing context
	 */
	@Override
	public void drawDebug(GameCanvas canvas) {
		canvas.drawPhysics(shape, Color.YELLOW, getX(), getY(), getAngle(), drawScale.x, drawScale.y);
		canvas.drawDebugCircle(getX() * drawScale.x, (getY() + end1.getPosition().y) * drawScale.y, Color.YELLOW);
		canvas.drawDebugCircle(getX() * drawScale.x, (getY() + end2.getPosition().y) * drawScale.y, Color.YELLOW);
	}
}

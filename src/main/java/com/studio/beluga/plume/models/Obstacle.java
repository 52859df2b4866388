package com.studio.beluga.plume.models;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.World;
import com.studio.beluga.plume.GameCanvas;

/**
 * Base class for an abstract game object
 *
 * This class is in many ways similar to the Box2D BodyDef class. However, it
 * exposes only those properties necessary for this project. In addition, it
 * provides the abstraction to decouple the Box2D model from the JSON loader.
 *
 * The subclasses of Obstacle are the ones that contain the methods which fill
 * in the physics body coordinates. 
 */
public abstract class Obstacle {

	/**
	 * A class representing the type of the obstacle.
	 * Additionally, gives info on whether the object is a character or not.
	 */
	public enum ObstacleType {
		/**
		 * isCharacter is true only for CUPID, NPC1 and NPC2; ENEMY is not counted as a character.
		 */
		PLATFORM("Platform", false), ARROW("Arrow", false),
		CUPID("Cupid", true), NPC1("NPC1", true), NPC2("NPC2", true),
		ENEMY("Enemy", false), TUTORIAL_GOAL("TutorialGoal", false);

		private String name;
		private boolean isCharacter;
		private ObstacleType(String name, boolean isCharacter) {
			this.name = name;
			this.isCharacter = isCharacter;
		}
		public String getName() {
			return name;
		}
		public boolean isCharacter() { return isCharacter; }
		/**
		 * Checks the display name, not the constant, so it is true for NPC1 and NPC2 only.
		 * Renaming a display name changes the result.
		 */
		public boolean isNPC() { return name.contains("NPC"); }
	}

	/** THE OBSTACLE TYPE */
	private ObstacleType type;

	/** Keeps track of whether this object if safe to use it as ground. True for platforms */
	private boolean isSafeGround;

	/* Box2D BodyDef hold all body FixtureDef   */
	protected BodyDef bodyinfo;
	/* Box2D FixtureDef   */
	protected FixtureDef fixture;
	/* Box2D Mass Data for bodies with varying densities */
	protected MassData massdata;
	
	/** Whether the object has a modified mass */
	protected boolean masseffect;

	/** Whether we have marked the object for removal */
	private boolean toRemove;

	/** Whether we have marked the object as activated */
	private boolean isDirty;

	/** How the body is scaled to the GameCanvas coordinates */
	protected Vector2 drawScale;
	
	/** The name of the object */
	private String nametag;


	/**
	 * Returns the object type object.
	 *
	 * @return the object type object.
	 */
	public ObstacleType getObstacleType() {return type;}

	/**
	 * Returns whether the object can be used as safe ground
	 *
	 * @return true if the object can be used as safe ground
	 */
	public boolean isSafeGround() { return isSafeGround; }

	/**
	 * Set whether the object can be used as safe ground
	 *
	 * @param value whether the object can be used as safe ground
	 */
	protected void setSafeGround(boolean value) { isSafeGround = value; }

	/**
	 * Returns the body information of this shape
	 *
	 * @return the body information of this shape
	 */
	public BodyDef.BodyType getBodyType() {
		// Every getter and setter in this group reads or writes the BodyDef, not a live Body.
		// Values reflect the simulation only after setBodyState copies them in.
		return bodyinfo.type; 
	}

	/**
	 * Sets the body type of this object
	 *
	 * This will not destroy a body that has already been created, but it 
	 * will take effect on any structures created after this setting.
	 *
	 * @param value	the body type of this object
	 */
	public void setBodyType(BodyDef.BodyType value) {
		// Changes only the BodyDef, so a body that already exists keeps its old type.
		bodyinfo.type = value;
	}

	/** Cache object for transforming the element coordiantes */
	protected Vector2 positionCache = new Vector2();
	
	/**
	 * Returns a copy of the body's position.
	 *
	 * The physics world can be not equal to the true entity positions if
	 * this object has not been added to a world.
	 *
	 * @return the body's position.
	 */
	public Vector2 getPosition() { return positionCache.set(bodyinfo.position); }
	
	/**
	 * Sets the body's position.
	 *
	 * @param value The new position of the center.
	 */
	public void setPosition(Vector2 value) { bodyinfo.position.set(value); }

	/**
	 * Sets the body's position.
	 *
	 * @param x The new x-coordinate of the center.
	 * @param y The new y-coordinate of the center.
	 */
	public void setPosition(float x, float y) { bodyinfo.position.set(x, y); }

	/**
	 * Returns the x coordinate of the center of mass.
	 *
	 * The physics world can be not equal to the true entity positions if
	 * this object has not been added to a world.
	 *
	 * @return the x coordinate of the center of mass.
	 */
	public float getX() { return bodyinfo.position.x; }

	/**
	 * Sets the x coordinate of the center of mass.
	 *
	 * @param value x coordinate of the center of mass.
	 */
	public void setX(float value) {	bodyinfo.position.x = value; }

	/**
	 * Returns the y coordinate of the center of mass.
	 *
	 * The physics world can be not equal to the true entity positions if
	 * this object has not been added to a world.
	 *
	 * @return the y coordinate of the center of mass.
	 */
	public float getY() { return bodyinfo.position.y; }

	/**
	 * Sets the y coordinate of the center of mass.
	 *
	 * @param value y coordinate of the center of mass.
	 */
	public void setY(float value) { bodyinfo.position.y = value; }

	/**
	 * Returns the angle of rotation, measured in counterclockwise radians about 
	 * the center of mass.
	 *
	 * The physics world can be not equal to the true entity angles if this
	 * object has not been added to a world.
	 *
	 * @return the angle of rotation, measured in counterclockwive radians 
	 * about the center of mass.
	 */
	public float getAngle() { return bodyinfo.angle; }
	
	/**
	 * Sets the angle of rotation, measured in counterclockwise radians about 
	 * the center of mass.
	 *
	 * @param value the angle of rotation, measured in counterclockwise radians 
	 *              about the center of mass.
	 */	
	public void setAngle(float value) { bodyinfo.angle = value; }
	
	/** Cache object for returning the velocity value */
	protected Vector2 velocityCache = new Vector2();
	/**
	 * Returns a copy of the object's linear velocity.
	 * 
	 * @return the object's linear velocity.
	 */
	public Vector2 getLinearVelocity() { 
		// Returns the shared cache vector. The next call overwrites it, so callers that keep the
		// value must copy it. getPosition, getCentroid and getDrawScale work the same way.
		return velocityCache.set(bodyinfo.linearVelocity); 
	}
	
	/**
	 * Sets the object's linear velocity.
	 * 
	 * @param value the linear velocity of the object.
	 */
	public void setLinearVelocity(Vector2 value) { bodyinfo.linearVelocity.set(value); }
	
	/**
	 * Returns the x-component of the object's linear velocity.
	 *
	 * @return x-component of the object's linear velocity.
	 */
	public float getVX() {
		return bodyinfo.linearVelocity.x;
	}
	
	/**
	 * Sets the x-component of the object's linear velocity.
	 * 
	 * @param value x-component of the object's linear velocity (in world units)
	 */
	public void setVX(float value) { bodyinfo.linearVelocity.x = value; }
	
	/**
	 * Returns the y-component of the object's linear velocity.
	 * 
	 * @return y-component of the object's linear velocity (in world units)
	 */
	public float getVY() {
		return bodyinfo.linearVelocity.y;
	}
	
	/**
	 * Sets the y-component of the object's linear velocity.
	 * 
	 * @param value y-component of the object's linear velocity (in world units)
	 */
	public void setVY(float value) { bodyinfo.linearVelocity.y = value; }
	
	/**
	 * Returns the object's angular velocity.
	 *
	 * @return the object's angular velocity. 
	 */	
	public float getAngularVelocity() {	return bodyinfo.angularVelocity; }
	
	/**
	 * Sets the object's angular velocity.
	 * 
	 * Note: the object's angular velocity enters the physics calculations in
	 * radians per second, not degrees per second.
	 * 
	 * @param value the object's angular velocity. 
	 */
	public void setAngularVelocity(float value) { bodyinfo.angularVelocity = value; }
	
	/**
	 * Returns whether this body is active.
	 *
	 * An active body participates in collision and dynamics.
	 *
	 * @return whether this body is active.
	 */
	public boolean isActive() { return bodyinfo.active; }
	
	/**
	 * Set whether this body is active.
	 *
	 * An active body participates in collision and dynamics.
	 *
	 * @param value whether this body is active.
	 */
	public void setActive(boolean value) { bodyinfo.active = value; }
	
	/**
	 * Returns whether the body is for a object that is awake in the simulation
	 *
	 * @return whether the body is for a object that is awake in the simulation
	 */
	public boolean isAwake() { return bodyinfo.awake; }
	
	/**
	 * Sets whether the body is for a object that is awake in the simulation
	 *
	 * @param value whether the body is for a object that is awake in the simulation
	 */
	public void setAwake(boolean value) { bodyinfo.awake = value; }
	
	/**
	 * Returns true if this body is allowed to fall asleep.
	 *
	 * Bodies that allow sleep can go to sleep when they become stationary. 
	 * Sleeping improves performance but can make the body unresponsive.
	 *
	 * @return true if this body is allowed to fall asleep.
	 */
	public boolean isSleepingAllowed() { return bodyinfo.allowSleep; }
	
	/**
	 * Sets whether this body is allowed to fall asleep.
	 *
	 * Bodies that allow sleep can go to sleep when they become stationary. 
	 * Sleeping improves performance but can make the body unresponsive.
	 *
	 * @param value whether this body is allowed to fall asleep.
	 */
	public void setSleepingAllowed(boolean value) { bodyinfo.allowSleep = value; }
	
	/**
	 * Returns true if the object is continuous physics.
	 * 
	 * @return true if the object is continuous physics.
	 */
	public boolean isBullet() { return bodyinfo.bullet; }
	
	/**
	 * Sets whether to treat the object as continuous physics.
	 * 
	 * @param value whether to treat the object as continuous physics.
	 */
	public void setBullet(boolean value) { bodyinfo.bullet = value; }
	
	/**
	 * Returns true if the rotation of this body is fixed.
	 *
	 * Fixed rotation bodies will not turn or be turned during collision.
	 *
	 * @return true if the rotation of this body is fixed.
	 */
	public boolean isFixedRotation() { return bodyinfo.fixedRotation; }
	
	/**
	 * Sets whether the rotation of this body is fixed.
	 *
	 * Fixed rotation bodies will not turn or be turned during collision.
	 *
	 * @param value whether the rotation of this body is fixed.
	 */
	public void setFixedRotation(boolean value) { bodyinfo.fixedRotation = value; }
	
	/**
	 * Returns the gravity scale of this body, as stored in the {@link BodyDef}.
	 *
	 * @return the gravity scale of this body.
	 */
	public float getGravityScale() { return bodyinfo.gravityScale; }
	
	/**
	 * Sets the gravity scale of this body.
	 * 
	 * Note: The gravity scale does not return to its default value after 
	 * changing the gravity of the world.  This requires a manual update of 
	 * each body to return to its original value.
	 *
	 * @param value the gravity scale of this body.
	 */
	public void setGravityScale(float value) { bodyinfo.gravityScale = value; }
	
	/**
	 * Returns the linear damping of this body, as stored in the {@link BodyDef}.
	 *
	 * @return the linear damping of this body.
	 */
	public float getLinearDamping() { return bodyinfo.linearDamping; }
	
	/**
	 * Sets the linear damping of this body.
	 *
	 * @param value the linear damping of this body.
	 */
	public void setLinearDamping(float value) { bodyinfo.linearDamping = value; }
	
	/**
	 * Returns the angular damping of this body, as stored in the {@link BodyDef}.
	 *
	 * @return the angular damping of this body.
	 */	
	public float getAngularDamping() { return bodyinfo.angularDamping; }
	
	/**
	 * Sets the angular damping of this body.
	 *
	 * @param value the angular damping of this body.
	 */
	public void setAngularDamping(float value) { bodyinfo.angularDamping = value; }	

	/**
	 * Copies the state of the given Box2D body into this Obstacle's body
	 * information.
	 *
	 * @param body	the Box2D body
	 */
	protected void setBodyState(Body body) {
		// Copies the live body's state into the BodyDef so later getters and rebuilt bodies match
		// the simulation. Angular velocity is not copied and keeps its stored value.
		bodyinfo.type				= body.getType();
		bodyinfo.angle				= body.getAngle(); 
		bodyinfo.active				= body.isActive();
		bodyinfo.awake				= body.isAwake();
		bodyinfo.bullet				= body.isBullet();
		bodyinfo.position.set(body.getPosition());
		bodyinfo.linearVelocity.set(body.getLinearVelocity());
		bodyinfo.allowSleep			= body.isSleepingAllowed();
		bodyinfo.fixedRotation		= body.isFixedRotation();
		bodyinfo.gravityScale		= body.getGravityScale();
		bodyinfo.angularDamping		= body.getAngularDamping();
		bodyinfo.linearDamping		= body.getLinearDamping();
	}

	/**
	 * Returns the density of this body
	 *
	 * @return the density of this body
	 */
	public float getDensity() {return fixture.density; }

	/**
	 * Sets the density of this body
	 *
	 * @param value	the density of this body
	 */
	public void setDensity(float value) { fixture.density = value; }

	/**
	 * Returns the friction of this body
	 *
	 * @return the friction of this body
	 */
	public float getFriction() { return fixture.friction; }
	
	/**
	 * Sets the friction of this body
	 *
	 * @param value	the friction of this body
	 */
	public void setFriction(float value) {	fixture.friction = value; }
	
	/**
	 * Returns the restitution of this body
	 *
	 * @return the restitution of this body
	 */
	public float getRestitution() { return fixture.restitution; }
	
	/**
	 * Sets the restitution of this body
	 *
	 * @param value	the restitution of this body
	 */
	public void setRestitution(float value) { fixture.restitution = value; }
	
	/**
	 * Returns whether this body is a sensor
	 *
	 * A sensor collides with other bodies but does not produce a collision 
	 * response. Sensors will cause collision callbacks, but not collision 
	 * responses.
	 *
	 * @return whether this body is a sensor
	 */
	public boolean isSensor() { return fixture.isSensor; }

	/**
	 * Sets whether this body is a sensor
	 *
	 * A sensor collides with other bodies but does not produce a collision 
	 * response. Sensors will cause collision callbacks, but not collision 
	 * responses.
	 *
	 * @param value	whether this body is a sensor
	 */
	public void setSensor(boolean value) { fixture.isSensor = value; }

	/**
	 * Return the Filter information for this body.
	 *
	 * Collision filtering allows you to prevent collision between fixtures. 
	 *
	 * @return the Filter information for this body.
	 */
	public Filter getFilterData() { return fixture.filter; }

	/**
	 * Sets the Filter information for this body.
	 *
	 * Collision filtering allows you to prevent collision between fixtures. 
	 *
	 * @param value	the Filter information for this body.
	 */
	public void setFilterData(Filter value) { 
		// With a filter given, its three fields are copied, so later edits to that Filter do not
		// reach this fixture.
		if (value != null) {
			fixture.filter.categoryBits	= value.categoryBits;
			fixture.filter.groupIndex	= value.groupIndex;
			fixture.filter.maskBits     = value.maskBits;
		} else {
			// A null filter restores the defaults: category bit 1, group 0, and a mask with all 16
			// bits set, so the fixture collides with every category.
			fixture.filter.categoryBits = 0x0001; // what type am I
			fixture.filter.groupIndex   =      0; // what group I
			fixture.filter.maskBits     = ~0x0000; // who do I collide with
		}
	}

	/** Cache object for transforming the element coordinates */
	protected Vector2 centroidCache = new Vector2();
	
	/**
	 * Returns a copy of the body's center of mass.
	 *
	 * @return the body's center of mass.
	 */	
	public Vector2 getCentroid() {
		return centroidCache.set(massdata.center);
	}
	
	/**
	 * Sets the body's center of mass, in local coordinates.
	 *
	 * @param value the body's center of mass, in local coordinates.  
	 */	
	public void setCentroid(Vector2 value)  {
		// The first mass override sets masseffect and keeps the other stored mass fields.
		// masseffect stays true until resetMass clears it.
		if (!masseffect) {
			masseffect = true;
			massdata.I = getInertia();
			massdata.mass = getMass();
		}		
		massdata.center.set(value);
	}
	
	/**
	 * Returns the inertia around the Z axis.
	 *
	 * @return the body's inertia around the Z axis.
	 */
	public float getInertia() {	return massdata.I; }
	
	/**
	 * Set the body's inertia around the Z axis.
	 *
	 * @param value the body's inertia around the Z axis.
	 */
	public void setInertia(float value)  {
		if (!masseffect) {
			masseffect = true;
			// getCentroid reads massdata.center, so this leaves the center unchanged and marks the
			// mass data as overridden.
			massdata.center.set(getCentroid());
			massdata.mass = getMass();
		}
		massdata.I = value;
	}		

	/**
	 * Returns the mass of the body (in kilograms).
	 *
	 * @return the mass of the body (in kilograms).
	 */	
	public float getMass() { return massdata.mass; }
	
	/**
	 * Set the mass of the body (in kilograms).
	 *
	 * @param value the mass of the body (in kilograms).
	 */
	public void setMass(float value)  {
		// Follows the same rule as setCentroid and setInertia: the first override keeps the
		// current center and inertia, and later calls change only the mass.
		if (!masseffect) {
			masseffect = true;
			massdata.center.set(getCentroid());
			massdata.I = getInertia();
		}		
		massdata.mass = value;
	}

	/**
	 * Returns the height of this object.
	 *
	 * This method is necessary to align character texture with different dimensions.
	 *
	 * @return the height of this object.
	 */
	public abstract float getHeight();

	/**
	 * Resets the mass data to use the shape defaults.
	 *
	 * Use this method to return use the default mass data.
	 */
	public void resetMass() { masseffect = false; }

	/**
	 * Returns true if this object is to be removed
	 *
	 * The safe way to to remove a Box2D objects is to set this flag to true.
	 * The active controller is given responsibility to comply.
	 *
	 * @return true if this object is to be removed
	 */
	public boolean isRemoved() { return toRemove; }
	
	/**
	 * Sets whether this object is to be removed.
	 *
	 * The safe way to to remove a Box2D objects is to set this flag to true.
	 * The active controller is given responsibility to comply.
	 *
	 * @param value whether this object is to be removed.
	 */
	public void markRemoved(boolean value) { toRemove = value; }

	/**
	 * Returns true if the object is activated.
	 *
	 * Objects need to be activated, e.g Friend need to be unfrozen,
	 * before they are ready to use.
	 *
	 * @return true if the object is dirty.
	 */
	public boolean isDirty() { return isDirty; }

	/**
	 * Sets whether the object is "dirty".
	 *
	 * Objects need to be activated, e.g Friend need to be unfrozen,
	 * before they are ready to use.
	 * 
	 * @param value whether to activate the object.
	 */
	public void markDirty(boolean value) { isDirty = value; }
	
	/**
	 * Creates a new Obstacle (but does not add to physics world)
	 */
	protected Obstacle(ObstacleType type) {
		// Delegates with the position set to the origin (0, 0).
		this(type, 0, 0);
	}
	
	/**
	 * Creates a new Obstacle with the given position
	 * 
	 * The size is expressed in physics units NOT pixels.  
	 * 
	 * @param x  		Initial x position of the object center
	 * @param y  		Initial y position of the object center
	 */
	protected Obstacle(ObstacleType type, float x, float y) {
		// toString depends on type, so type must not be null.
		this.type = type;
		// Set the objects
		toRemove = false;
		// Initialize Box2D BodyDef and FixtureDef
		bodyinfo = new BodyDef();
        // The defaults are an awake, dynamic body with sleep allowed and gravity scale 1.
        // Subclasses such as Platform change the body type afterwards.
        bodyinfo.awake = true;
		bodyinfo.allowSleep = true;
		bodyinfo.gravityScale = 1;
		bodyinfo.position.set(x,y);
		bodyinfo.fixedRotation = false;
		
		bodyinfo.type = BodyDef.BodyType.DynamicBody;

		// The fixture starts with FixtureDef's library defaults for density, friction,
		// restitution, sensor and filter.
		fixture = new FixtureDef();
		masseffect = false;
		massdata = new MassData();
		// The draw scale stays (1, 1) until setDrawScale is called, so world units map one to one
		// onto canvas units.
		drawScale = new Vector2(1,1);
	}
	
	/**
	 * Subclasses build their physics body in the given world here; deactivatePhysics is the
	 * matching teardown.
	 */
	public abstract boolean activatePhysics(World world);
	public abstract void deactivatePhysics(World world);

	/**
	 * Updates the obstacle. Mainly used to set the animation in between frames.
	 *
	 * @param delta the amount of time that has passed since the last frame
	 */
	public void update(float delta) {}
	
	/**
	 * The base class has no body, so callers must handle null for subclasses that do not override
	 * this.
	 */
	public Body getBody() { return null; }
	
	public Vector2 getDrawScale() { scaleCache.set(drawScale); return scaleCache; }
	/**
	 * Only the components are copied, so later changes to value are not tracked. value must not be
	 * null.
	 */
	public void setDrawScale(Vector2 value) { setDrawScale(value.x,value.y); }
	public void setDrawScale(float x, float y) { drawScale.set(x,y); }

	/** Cache object for the object's scaling */
	protected Vector2 scaleCache = new Vector2();
	
	/**
	 * Returns the object's name (for debugging)
	 *
	 * @return the object's name (for debugging)
	 */
	public String getName() { return nametag; }
	
	/**
	 * Sets the object's name (for debugging)
	 *
	 * @param value the object's name (for debugging)
	 */
	public void setName(String value) { nametag = value; }

	/**
	 * Retuns a string representation of this obstacle
	 *
	 * @return a string representation of this obstacle
	 */
	@Override
	public String toString() {
		// Returns the type's display name, not the nametag set by setName.
		return type.getName();
	}

	/**
	 * Draws the physics object.
	 *
	 * @param canvas Drawing context
	 */
	public abstract void draw(GameCanvas canvas);

	/**
	 * Draws the outline of the physics object.
	 *
	 * @param canvas Drawing context
	 */
	public abstract void drawDebug(GameCanvas canvas);
}

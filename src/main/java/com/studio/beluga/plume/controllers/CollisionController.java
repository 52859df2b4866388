package com.studio.beluga.plume.controllers;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.studio.beluga.plume.models.Arrow;
import com.studio.beluga.plume.models.Character;
import com.studio.beluga.plume.models.Cupid;
import com.studio.beluga.plume.models.Enemy;
import com.studio.beluga.plume.models.Obstacle;
import com.studio.beluga.plume.models.TutorialGoal;
import com.studio.beluga.plume.util.UserData;

/**
 * The class for handling collisions between Cupid, NPC, and Arrows
 */
public class CollisionController {

    /**
     * Category and masking bits for different obstacles
     */
    private final short CUPID_BITS = 0b00000000_00000001;
    /**
     * Each category is a single bit. Two fixtures collide only when each one's mask contains the
     * other's category, unless a shared non-zero group index overrides that test.
     */
    private final short NPC1_BITS = 0b00000000_00000010;
    private final short NPC2_BITS = 0b00000000_00000100;
    private final short ARROW_BITS = 0b00000000_00001000;
    private final short PLATFORM_BITS = 0b00000000_00010000;
    private final short SENSOR_BITS = 0b00000000_00100000;
    private final short ENEMY_BITS = 0b00000000_01000000;
    private final short GOAL_BITS = 0b00000000_10000000;
    private final short TAIL_BITS = 0b00000001_00000000;

    /**
     * Group bit for all arrows (except tails)
     */
    private final short ARROW_GROUP = (short)(-1);
    /**
     * A positive shared group makes enemy pairs always collide even though the enemy mask leaves
     * out ENEMY_BITS. The begin and end contact callbacks then fire for them, and preSolve
     * disables the contact unless both enemies are stunned.
     */
    private final short ENEMY_GROUP = (short)1;

    /**
     * Filter to be set on arrow fixture. Determines what arrows can collide with.
     */
    private Filter arrowFilter;

    /**
     * Filter to be set in platform fixture. Determines what platforms can collide with.
     */
    private Filter platformFilter;

    /**
     * Filter to be set in arrow tails. Determines what arrow tails can collide with.
     */

    private Filter tailFilter;

    private boolean needToNormalize = false;
    private Vector2 normalVec = new Vector2();

    /**
     * Construct collision controller for handling collisions
     */
    public CollisionController() {
        arrowFilter = new Filter();
        arrowFilter.categoryBits = ARROW_BITS;
        // Arrows and tails share the negative group, so an arrow never collides with another arrow
        // or tail, whatever the masks say.
        arrowFilter.groupIndex = ARROW_GROUP;
        // Arrows never hit goals or tails.
        arrowFilter.maskBits = CUPID_BITS | NPC1_BITS | NPC2_BITS | PLATFORM_BITS | SENSOR_BITS | ENEMY_BITS;

        platformFilter = new Filter();
        platformFilter.categoryBits = PLATFORM_BITS;
        platformFilter.maskBits = CUPID_BITS | NPC1_BITS | NPC2_BITS | ARROW_BITS | SENSOR_BITS | ENEMY_BITS;

        tailFilter = new Filter();
        tailFilter.categoryBits = TAIL_BITS;
        // None of the masks built here include TAIL_BITS, so the category test only passes against
        // a fixture whose mask lets it through. Non-horizontal arrows get arrowFilter on their
        // tail instead.
        tailFilter.groupIndex = ARROW_GROUP;

    }

    /**
     * Determines if collision between two objects should be disabled.
     *
     * @param f1 fixture of contactA
     * @param f2 fixture of contactB
     */
    private boolean shouldDisableCollision(Fixture f1, Fixture f2) {
        // Both fixtures must carry a UserData, or the cast or getObstacle call fails.
        UserData d1 = ((UserData)f1.getUserData());
        UserData d2 = ((UserData)f2.getUserData());
        Obstacle obj1 = d1.getObstacle();
        Obstacle obj2 = d2.getObstacle();

        /* Check for collision of a moving arrow with a character or its own tail. */
        if (obj1.getObstacleType() == Obstacle.ObstacleType.ARROW
                && (obj1.getVX() != 0 || obj1.getVY() != 0)) {
            // Any nonzero velocity counts as moving. When f1 is this arrow's own tail fixture, the
            // contact is disabled whatever f2 is. Returning here skips the later checks for moving
            // arrows.
            return obj2.getObstacleType().isCharacter() || d1.equals(((Arrow)obj1).getTailData());
        } else if (obj2.getObstacleType() == Obstacle.ObstacleType.ARROW
                && (obj2.getVX() != 0 || obj2.getVY() != 0)) {
            return obj1.getObstacleType().isCharacter() || d2.equals(((Arrow)obj2).getTailData());
        } else if (obj1.getObstacleType() == Obstacle.ObstacleType.CUPID && obj2.getObstacleType().isNPC()) {
            // Cupid always passes through NPCs in either fixture order.
            return true;
        } else if (obj2.getObstacleType() == Obstacle.ObstacleType.CUPID && obj1.getObstacleType().isNPC()) {
            return true;
        } else if (obj1.getObstacleType() == Obstacle.ObstacleType.ENEMY && obj2.getObstacleType() == Obstacle.ObstacleType.ENEMY) {
            Enemy e1 = (Enemy) obj1;
            Enemy e2 = (Enemy) obj2;
            // Enemies pass through each other unless both are stunned.
            if (!e1.isStunned() || !e2.isStunned()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called when two fixtures are in contact to decide whether collision should be disabled completely. The
     * collision gets disabled if a moving arrow hits a character or its own tail, if Cupid touches an NPC,
     * or if two enemies touch while not both stunned.
     *
     * @param contact   contact for this collision
     */
    public void preSolve(Contact contact, Manifold oldManifold) {
        // Box2D re-enables every contact before each preSolve, so this runs every step while the
        // fixtures touch and any disable has to be repeated.
        Fixture fix1 = contact.getFixtureA();
        Fixture fix2 = contact.getFixtureB();

        Body body1 = fix1.getBody();
        Body body2 = fix2.getBody();

        Obstacle obj1 = ((UserData)body1.getUserData()).getObstacle();
        Obstacle obj2 = ((UserData)body2.getUserData()).getObstacle();

        if (shouldDisableCollision(fix1, fix2)) {
            contact.setEnabled(false);
        }

        // This runs even after the contact was disabled above. It only ever disables, so it cannot
        // undo that.
        checkIfArrow(contact, fix1, fix2, obj1, obj2);
    }

    //runs when two npcs collide, meaning they've reunited
    private void handleCollision(Character npc1, Character npc2) {
        //stop all movement and mark both as reunited
        npc1.setAcceleration(0);
        npc2.setAcceleration(0);
        npc1.setMovement(0);
        npc2.setMovement(0);
        npc1.setReunited(true);
        npc2.setReunited(true);
    }

    //cupid and goal
    private void handleCollision(Cupid cupid, TutorialGoal goal) {
        //mark the goal as reached
        cupid.setReachedGoal(true);
        goal.setReached(true);
    }

    //arrow and dumb enemy
    private void handleCollision(Arrow arrow, Enemy d, Contact contact) {
        //if static arrow, turn enemy around, don't transform arrow
        if (arrow.getBodyType() == BodyDef.BodyType.StaticBody) {
            d.turnAround();
        }
        //make enemy stunned and remove the arrow
        else {
            AudioController.getInstance().playLovestrikeSFX();
            d.setStunned(true);
            arrow.markRemoved(true);
        }
    }

    //enemy and platform
    private void platformEnemyCollision(Contact contact, Enemy d) {
        WorldManifold w = contact.getWorldManifold();
        Vector2 n = new Vector2(w.getNormal());
        // Love-struck enemies never turn on platform contact.
        if (!d.isLoveStruck()) {
            // A normal with |y| < 0.1 is nearly horizontal, meaning a wall hit. Floor contacts
            // with y near ±1 leave the direction alone. For example, (1, 0) turns the enemy and
            // (0.05, 0.99) does not.
            if (Math.abs(n.y) < .1) {
                d.turnAround();
            }
        }
    }

    //character and enemy
    private void handleCollision(Character character, Enemy enemy) {
        // A stunned enemy is harmless. Cupid reaches this overload too, from the CUPID case.
        if (!enemy.isStunned()) {
            //remove character
            character.setAlive(false);
        }
    }


    //runs upon collision of arrow with any valid object. Respond appropriately based on object
    private void handleCollision(Arrow arrow, Character npc, Contact contact) {
        // Disable collision immediately
        contact.setEnabled(false);

        // The contact is already disabled, so an arrow passes through an NPC that overlaps Cupid
        // without any effect.
        if (npc.isOverlappingCupid()) {
            return;
        }

        //if the arrow is not being made static and is still moving
        if (!arrow.makeStatic() && (arrow.getVX() != 0f || arrow.getVY() != 0f)) {

            //disable collision, flip facing direction, stop movement
            contact.setEnabled(false);

            npc.setFacingRight(!npc.getFacingRight());

            // Only an airborne NPC loses its horizontal speed. A grounded one keeps walking the
            // new way.
            if(!npc.isGrounded()){
                npc.setVX(0);
            }
            arrow.setVX(0);
            arrow.setVY(0);

            arrow.markRemoved(true);
            AudioController.getInstance().playNPCFlip();
        }
    }

    //runs upon collision of cupid and (other) NPC
    private void handleCollision(String fd1, String fd2, Cupid cupid, Character npc) {
        // The flag is set only when both fixture names contain "Cap2". fd1 must be Cupid's fixture
        // name. handleContact clears the flag on end contact with the same test.
        if (fd1.contains("Cap2") && fd2.contains("Cap2")) {
            npc.setOverlappingCupid(true);
        }
    }

    private void handleCollision(
        Contact contact, Arrow arrow, Fixture fixture, boolean flipNormal) {

        WorldManifold worldManifold = contact.getWorldManifold();
        // Uses the first manifold point, so the manifold must hold at least one point.
        float manX0 = worldManifold.getPoints()[0].x;
        float manY0 = worldManifold.getPoints()[0].y;
        Vector2 worldNormal = new Vector2(worldManifold.getNormal());
        float nY;
        float nX;

        // Snaps the normal toward an axis. y survives only if it is exactly 0 or |y| >= 0.99,
        // otherwise it becomes 0. Any nonzero x below 0.99 becomes its sign. For example, (0.6,
        // 0.8) becomes (1, 0) and (0, -1) stays (0, -1).
        if(worldNormal.y == 0f || Math.abs(worldNormal.y) >= 0.99){
            nY = worldNormal.y;
        }
        else{
            nY = 0;
        }

        if(worldNormal.x == 0f || Math.abs(worldNormal.x) >= 0.99){
            nX = worldNormal.x;
        }
        else{
            nX = worldNormal.x < 0 ? -1 : 1;
        }

        Body arrowBody = arrow.getBody();
        // Drops the first 8 characters, the length of "Unstatic", so the marker must be a prefix.
        if (arrow.getName().contains("Unstatic")) {
            arrow.setName(arrow.getName().substring(8));
        }
        arrowBody.setLinearVelocity(0f,0f);
        arrow.markStatic(true);

        Vector2 norm = new Vector2(nX, nY);
        // The Box2D normal points from fixture A to B. Flipping when the arrow is A makes norm
        // always point from the platform toward the arrow.
        if (flipNormal) {
            norm.scl(-1f);
        }

        arrow.markTransformed(true);
        // Radians from the x-axis: (1, 0) gives 0 and (0, 1) gives π/2.
        arrow.setTransformAngle(norm.angleRad());
        arrow.setTransformPos(manX0, manY0);
        // A tail that is more than 0.1 off horizontal takes the arrow filter instead of
        // tailFilter.
        if (!arrow.isHorizontal(0.1f)) { arrow.setTailFilter(arrowFilter); }

        AudioController.getInstance().playArrowHitSFX();
    }

    private void checkSideCollision(Character c, Obstacle obj, UserData charData, UserData objData){
        //keep track of side collisions to keep constant data of nearby objects

        //ignore side collisions of cupid
        if(obj.getObstacleType() == Obstacle.ObstacleType.CUPID){
            return;
        }

        // Which list is used depends on the character fixture's name. Fixtures other than the two
        // side sensors add nothing.
        if(charData.getName().equals(c.getLeftSensorName())){
            c.addLeftObject(obj);
        }
        else if(charData.getName().equals(c.getRightSensorName())){
            c.addRightObject(obj);
        }
    }
    private void checkSideCollisionFinish(Character c, Obstacle obj, UserData charData){
        if(charData.getName().equals(c.getLeftSensorName())){
            c.removeLeftObject(obj);
        }
        else if(charData.getName().equals(c.getRightSensorName())){
            c.removeRightObject(obj);
        }
    }
    private void checkIfGrounded(Character c, Fixture charFix, Fixture objFix, UserData charData, UserData objData, Obstacle obj, World world){
        // An arrow is not ground while this character type is jumping through it.
        boolean validGround = obj.getObstacleType() != Obstacle.ObstacleType.ARROW || !( ((Arrow)obj).isJumpingThrough(c.getObstacleType()) );

        float objectTop = obj.getY()+(obj.getHeight()/2);
        // The 0.25 lifts the bottom, so a top slightly above the feet still counts. For example,
        // with top 2.0, y 2.6 and height 1, the bottom is 2.1 + 0.25 = 2.35 > 2.0, so the
        // character is grounded.
        float characterBottom = c.getY()-(c.getHeight()/2)+0.25f; //the 0.25 is to compensate for errors
        if(charFix.getFilterData().categoryBits == SENSOR_BITS
                && obj.isSafeGround()
                && validGround && objectTop < characterBottom){
            // Ground is tracked per fixture so that end contact removes exactly this entry.
            c.addGround(objFix);
        }
    }
    private void checkIfUngrounded(Character c, Fixture charFix, Fixture objFix, UserData charData, UserData objData, Obstacle obj){
        if(charFix.getFilterData().categoryBits == SENSOR_BITS){
            c.removeGround(objFix);
        }
    }
    private void handleEnemyRiding(Fixture fix1, Fixture fix2, Obstacle o1, Obstacle o2){
        //figure out who is sensor, who is enemy
        if(fix1.getFilterData().categoryBits == SENSOR_BITS || fix2.getFilterData().categoryBits == SENSOR_BITS){
            if(o1.getObstacleType() == Obstacle.ObstacleType.ENEMY){
                Character c = (Character) o2;
                Enemy d = (Enemy) o1;

                c.ridingEnemy = true;
                c.enemyPlatform = d;
            }else if(o2.getObstacleType() == Obstacle.ObstacleType.ENEMY){
                Character c = (Character) o1;
                Enemy d = (Enemy) o2;

                c.ridingEnemy = true;
                c.enemyPlatform = d;
            }
        }
    }

    /**
     * Handles the process of contact between two objects.
     *
     * @param contact   contact for this collision
     * @param begin     true if collision starts; false if collision ends
     * @param world the physics world
     */
    public void handleContact(Contact contact, boolean begin, World world) {
        Fixture fix1 = contact.getFixtureA();
        Fixture fix2 = contact.getFixtureB();

        Body body1 = fix1.getBody();
        Body body2 = fix2.getBody();

        UserData d1 = ((UserData)fix1.getUserData());
        UserData d2 = ((UserData)fix2.getUserData());

        Obstacle obj1 = ((UserData)body1.getUserData()).getObstacle();
        Obstacle obj2 = ((UserData)body2.getUserData()).getObstacle();

        String fd1 = d1.getName();
        String fd2 = d2.getName();

        if (begin) { // check beginning of collisions
            // Only character versus non-character pairs update ground and side data. Two
            // characters skip this.
            if(obj1.getObstacleType().isCharacter() && !obj2.getObstacleType().isCharacter()){
                checkIfGrounded( (Character)obj1, fix1, fix2, d1, d2, obj2, world);
                checkSideCollision( (Character)obj1, obj2, d1, d2);
            }else if(obj2.getObstacleType().isCharacter() && !obj1.getObstacleType().isCharacter()){
                checkIfGrounded( (Character)obj2, fix2, fix1, d2, d1, obj1, world);
                checkSideCollision( (Character)obj2, obj1, d2, d1);
            }

            handleEnemyRiding(fix1, fix2, obj1, obj2);

            // respond based on the types of the two objects
            switch (obj1.getObstacleType()) {
                // Fixture order is not fixed, so each pair is handled from both orderings below.
                case PLATFORM:
                    // Platform fixtures named "Sensor" never pin arrows. flipNormal is false
                    // because the platform is fixture A here.
                    if (obj2.getObstacleType() == Obstacle.ObstacleType.ARROW && !fd1.toString().contains("Sensor")) {
                        handleCollision(contact, (Arrow)obj2, fix2, false);
                    }
                    if (obj2.getObstacleType() == Obstacle.ObstacleType.ENEMY) {
                        platformEnemyCollision(contact, (Enemy)obj2);
                    }
                    break;
                case ARROW:
                    if (obj2.getObstacleType() == Obstacle.ObstacleType.PLATFORM && !fd2.toString().contains("Sensor")) {
                        handleCollision(contact, (Arrow) obj1, fix1, true);
                    }
                    if (obj2.getObstacleType() == Obstacle.ObstacleType.ENEMY) {
                        handleCollision((Arrow)obj1, (Enemy)obj2, contact);
                    }
                    if (obj2.getObstacleType() == Obstacle.ObstacleType.NPC1 ||
                            obj2.getObstacleType() == Obstacle.ObstacleType.NPC2) {
                        handleCollision((Arrow)obj1, (Character)obj2, contact);
                    }
                    break;
                case ENEMY:
                    if (obj2.getObstacleType() == Obstacle.ObstacleType.CUPID ||
                            obj2.getObstacleType() == Obstacle.ObstacleType.NPC1 ||
                            obj2.getObstacleType() == Obstacle.ObstacleType.NPC2) {
                        handleCollision((Character)obj2, (Enemy)obj1);
                    }
                    if (obj2.getObstacleType() == Obstacle.ObstacleType.ARROW) {
                        handleCollision((Arrow)obj2, (Enemy)obj1, contact);
                    }
                    if (obj2.getObstacleType() == Obstacle.ObstacleType.PLATFORM) {
                        platformEnemyCollision(contact, (Enemy)obj1);
                    }
                    if (obj2.getObstacleType() == Obstacle.ObstacleType.ENEMY) {
                        Enemy e1 = (Enemy) obj1;
                        Enemy e2 = (Enemy) obj2;
                        // The count goes up only when both enemies are love-struck.
                        if (e1.isLoveStruck() && e2.isLoveStruck()) {
                            e1.touchingEnemyCount++;
                            e2.touchingEnemyCount++;
                        }
                    }
                    break;
                case CUPID:
                    if (obj2.getObstacleType() == Obstacle.ObstacleType.ENEMY) {
                        handleCollision((Cupid)obj1, (Enemy)obj2);
                    }
                    if (obj2.getObstacleType() == Obstacle.ObstacleType.TUTORIAL_GOAL) {
                        handleCollision((Cupid)obj1, (TutorialGoal)obj2);
                    }

                    if (obj2.getObstacleType().isNPC()) {
                        // Cupid's fixture name is passed first, as the "Cap2" check expects.
                        handleCollision(fd1, fd2, (Cupid) obj1, (Character) obj2);
                    }
                    break;
                case TUTORIAL_GOAL:
                    if (obj2.getObstacleType() == Obstacle.ObstacleType.CUPID) {
                        handleCollision((Cupid)obj2, (TutorialGoal)obj1);
                    }
                    break;
                case NPC1:
                    if (obj2.getObstacleType() == Obstacle.ObstacleType.NPC2) {
                        handleCollision((Character) obj1, (Character) obj2);
                    } else if (obj2.getObstacleType() == Obstacle.ObstacleType.ENEMY) {
                        handleCollision((Character)obj1, (Enemy)obj2);
                    } else if (obj2.getObstacleType() == Obstacle.ObstacleType.ARROW) {
                        handleCollision((Arrow) obj2, (Character) obj1, contact);
                    } else if (obj2.getObstacleType() == Obstacle.ObstacleType.CUPID) {
                        // The names are swapped so that Cupid's comes first.
                        handleCollision(fd2, fd1, (Cupid) obj2, (Character) obj1);
                    }
                    break;
                case NPC2:
                    if (obj2.getObstacleType() == Obstacle.ObstacleType.NPC1) {
                        handleCollision((Character) obj1, (Character) obj2);
                    } else if (obj2.getObstacleType() == Obstacle.ObstacleType.ENEMY) {
                        handleCollision((Character) obj1, (Enemy) obj2);
                    } else if (obj2.getObstacleType() == Obstacle.ObstacleType.ARROW) {
                        handleCollision((Arrow) obj2, (Character) obj1, contact);
                    } else if (obj2.getObstacleType() == Obstacle.ObstacleType.CUPID) {
                        handleCollision(fd2, fd1, (Cupid) obj2, (Character) obj1);
                    }
                    break;
            }
        } else { // check ending of collisions

            if(obj1.getObstacleType().isCharacter() && !obj2.getObstacleType().isCharacter()){
                checkIfUngrounded( (Character)obj1, fix1, fix2, d1, d2, obj2);
                checkSideCollisionFinish( (Character)obj1, obj2, d1);
                // basic data for jump-through whenever finished colliding
                if(!contact.isTouching()
                    // check for fixture corresponding to arrow
                    && fix2.getFilterData().categoryBits == ARROW_BITS
                    // check for fixture corresponding to the character's sensor
                    && fix1.getFilterData().categoryBits == SENSOR_BITS){
                        ((Arrow)obj2).setJumpingThrough(obj1.getObstacleType(),false);
                }
            }else if(obj2.getObstacleType().isCharacter() && !obj1.getObstacleType().isCharacter()){
                checkIfUngrounded( (Character)obj2, fix2, fix1, d2, d1, obj1);
                checkSideCollisionFinish( (Character)obj2, obj1, d2);
                // Once arrow and sensor fully separate, this character type collides with the
                // arrow again. The branch above mirrors this for the other order.
                if(!contact.isTouching()
                    && fix1.getFilterData().categoryBits == ARROW_BITS
                    && fix2.getFilterData().categoryBits == SENSOR_BITS){
                        ((Arrow)obj1).setJumpingThrough(obj2.getObstacleType(),false);
                }
            }else if(obj1.getObstacleType() == Obstacle.ObstacleType.CUPID && obj2.getObstacleType().isCharacter()){
                // Cupid and NPC pairs reach here because the branches above require exactly one
                // character.
                if (fd1.contains("Cap2") && fd2.contains("Cap2")) {
                    ((Character)obj2).setOverlappingCupid(false);
                }
            }else if(obj2.getObstacleType() == Obstacle.ObstacleType.CUPID && obj1.getObstacleType().isCharacter()){
                if (fd1.contains("Cap2") && fd2.contains("Cap2")) {
                    ((Character)obj1).setOverlappingCupid(false);
                }
            }

            if (obj1.getObstacleType() == Obstacle.ObstacleType.ENEMY && obj2.getObstacleType() == Obstacle.ObstacleType.ENEMY) {
                Enemy e1 = (Enemy)obj1;
                Enemy e2 = (Enemy)obj2;
                // Only love-struck pairs were counted in, so the count stops at 0.
                e1.touchingEnemyCount = Math.max(0, e1.touchingEnemyCount - 1);
                e2.touchingEnemyCount = Math.max(0, e2.touchingEnemyCount - 1);
            }

            // obj1 is cast to Character, so a sensor fixture must belong to a Character.
            if(fix1.getFilterData().categoryBits == SENSOR_BITS
                    && obj2.getObstacleType() == Obstacle.ObstacleType.ENEMY){
                Character c = (Character) obj1;
                // Riding is cleared only when leaving the enemy recorded as the platform. Leaving
                // another enemy keeps it set.
                if(c.enemyPlatform == obj2){
                    c.ridingEnemy = false;
                }

            } else if(fix2.getFilterData().categoryBits == SENSOR_BITS
                    && obj1.getObstacleType() == Obstacle.ObstacleType.ENEMY){
                Character c = (Character) obj2;
                if(c.enemyPlatform == obj1){
                    c.ridingEnemy = false;
                }

            }
        }
    }

    /**
     * @return returns the filter bit meant for the arrow fixture
     */
    public Filter getArrowFilter() {return arrowFilter;}

    /**
     * @return returns the filter bit meant for the arrow tail fixture
     */
    public Filter getTailFilter() {return tailFilter;}

    /**
     * @return returns the filter bit meant for the platform fixture
     */
    public Filter getPlatformFilter() { return platformFilter; }


    /**
     * @return returns the filter bit meant for the NPC1 fixture
     */
    public Filter getNpc1Filter() {
        // Built fresh on each call. The arrow, tail and platform getters instead return one shared
        // instance each, so changing one of those affects later callers.
        Filter npc1Filter = new Filter();
        npc1Filter.categoryBits = NPC1_BITS;
        // NPC1 fixtures never collide with each other or with sensors.
        npc1Filter.maskBits = CUPID_BITS | NPC2_BITS | ARROW_BITS | PLATFORM_BITS | ENEMY_BITS;

        return npc1Filter;
    }

    /**
     * @return returns the filter bit meant for the NPC2 fixture
     */
    public Filter getNpc2Filter() {
        Filter npc2Filter = new Filter();
        npc2Filter.categoryBits = NPC2_BITS;
        npc2Filter.maskBits = CUPID_BITS | NPC1_BITS | ARROW_BITS | PLATFORM_BITS | ENEMY_BITS;

        return npc2Filter;
    }

    /**
     * @return returns the filter bit meant for the Cupid fixture
     */
    public Filter getCupidFilter() {
        Filter cupidFilter = new Filter();
        cupidFilter.categoryBits = CUPID_BITS;
        // Only Cupid's mask includes GOAL_BITS, and the goal's mask holds only CUPID_BITS.
        cupidFilter.maskBits = NPC1_BITS | NPC2_BITS | ARROW_BITS | PLATFORM_BITS | ENEMY_BITS | GOAL_BITS;

        return cupidFilter;
    }

    public Filter getGoalFilter() {
        Filter goalFilter = new Filter();
        goalFilter.categoryBits = GOAL_BITS;
        goalFilter.maskBits = CUPID_BITS;

        return goalFilter;
    }

    public Filter getEnemyFilter() {
        Filter enemyFilter = new Filter();
        enemyFilter.categoryBits = ENEMY_BITS;
        enemyFilter.groupIndex = ENEMY_GROUP;
        enemyFilter.maskBits = CUPID_BITS | NPC1_BITS
            | NPC2_BITS | ARROW_BITS | PLATFORM_BITS | SENSOR_BITS;
        return enemyFilter;
    }

    public Filter getSensorFilter() {
        Filter sensorFilter = new Filter();
        sensorFilter.categoryBits = SENSOR_BITS;
        // Sensors register arrows, platforms and enemies, never characters or goals.
        sensorFilter.maskBits = ARROW_BITS | PLATFORM_BITS | ENEMY_BITS;
        return sensorFilter;
    }

    private void checkIfArrow(Contact c, Fixture fix1, Fixture fix2, Obstacle o1, Obstacle o2) {
        boolean o1IsArrow = o1.getObstacleType() == Obstacle.ObstacleType.ARROW;
        boolean o2IsArrow = o2.getObstacleType() == Obstacle.ObstacleType.ARROW;
        boolean o1IsChara = o1.getObstacleType().isCharacter();
        boolean o2IsChara = o2.getObstacleType().isCharacter();
        // If there is an arrow fixture and a character fixture present
        if ((o1IsArrow && o2IsChara) || (o2IsArrow && o1IsChara)) {
            // Grab references to arrow and character
            Arrow arrow = o1IsArrow ? (Arrow) o1 : (Arrow) o2;
            Character chara = o2IsChara ? (Character) o2 : (Character) o1;

            // Check arrow to see if it is static
            if (arrow.getBodyType() != BodyDef.BodyType.StaticBody) {
                // Moving arrows are already handled by shouldDisableCollision.
                return;
            }

            // Find which side the arrow has hit the character from
            //   (aka where is the normal?)
            WorldManifold w = c.getWorldManifold();
            // The normal points from A to B. After the flip below, n points from the arrow toward
            // the character.
            Vector2 n = new Vector2(w.getNormal());
            if (o2IsArrow && o1IsChara) {
                n.scl(-1f);
            }
            // Each component is rounded to -1, 0 or 1. A diagonal like (0.71, 0.71) becomes (1,
            // 1), and the check below then treats it as straight up.
            n.set(Math.round(n.x), Math.round(n.y));
            if (Math.abs(n.x) == 1f && n.y == 1f) {
                n.set(0f, 1f);
            }

            /* Check if a non-Cupid character is still in cooldown */
            boolean inCooldown = false;
            // Only non-Cupid characters have a cooldown, during which they pass through static
            // arrows.
            if (chara.getObstacleType() != Obstacle.ObstacleType.CUPID) {
                inCooldown = !chara.doneCoolDown();
            }

            if (inCooldown) {
                // While in cooldown, make sure not to collide with the arrow
                c.setEnabled(false);
            } else if (n.y < 0 || arrow.isJumpingThrough(chara.getObstacleType())) {
                // Ensure arrow is jumping through if contacted from above
                arrow.setJumpingThrough(chara.getObstacleType(), true);
                // n.y < 0 means the character is below the arrow. Once set, jump-through keeps the
                // contact disabled until the sensor's end contact clears it.
                c.setEnabled(false);
            }
            // Ensure arrow is not colliding until after jumping through
            //   is confirmed OR arrows are straight up and down
            else if ((n.x != 0f || arrow.isJumpingThrough(chara.getObstacleType()))
                     && (Math.abs(arrow.getTransformAngle()) > 2f
                         || arrow.getTransformAngle() == 0f)) {
                // Passes for transform angles of 0 or beyond ±2 rad (about 115°). For example, a
                // normal of (1, 0) gives 0 and (-1, 0) gives π, while (0, ±1) gives ±π/2 and
                // fails.
                c.setEnabled(false);
                arrow.setJumpingThrough(chara.getObstacleType(), true);
            }
        }
    }
}

/*
 * Steers one non-player character through a Box2D world each frame. It sorts the character into
 * walking, at a ledge, against a wall or airborne, each grounded state with an enemy-riding
 * variant. It then walks, turns, drops or launches a jump. updateState runs ledgeCheck's downward
 * ray and isHittingWall's sensor scan, and update acts on the resulting state, calling findJump.
 * findJump samples the jump arc, probes under each sample for a landing and rejects any landing
 * whose re-aimed path strikes something. The four Box2D callbacks report only through shared
 * fields, so each is reset before its cast and read right after it.
 */
package com.studio.beluga.plume.controllers;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.studio.beluga.plume.models.Arrow;
import com.studio.beluga.plume.models.Obstacle;
import com.studio.beluga.plume.models.Obstacle.ObstacleType;
import com.studio.beluga.plume.util.UserData;

import java.util.ArrayList;
import java.util.HashMap;

public class NPCController {

    /**
     * Created in the constructor and exposed by getNpc; all movement goes through its velocity,
     * movement and force setters.
     */
    private com.studio.beluga.plume.models.Character npc;

    /**
     * Scratch vector; updateFloatPosition replaces it with a fresh copy of the hug goal on each
     * call.
     */
    private Vector2 temp;

    /**
     * Recomputed at the start of every update by updateState; canJump and dropdownCallback also
     * read it, so findJump's results depend on the state classified this frame.
     */
    private NPC_State state;

    private final RayCastCallback ledgeCallback;
    /**
     * True when the ledge ray found no safe ground within 18 units below the front edge, hitting
     * either nothing or only an enemy; ledgeCheck resets it to true before each cast.
     */
    private boolean chasm;
    /**
     * Set by ledgeCheck and ledgeCallback and read by updateState to choose the LEDGE state.
     */
    private boolean atLedge;
    /**
     * Highest point the ledge ray reported; the LEDGE case compares its distance with jumpTo's to
     * prefer simply dropping down.
     */
    private Vector2 highestLedge;
    private UserData ledgeData;
    /**
     * Set when the LEDGE case decides to walk off onto lower ground; while airborne it zeroes
     * relative horizontal speed, and being grounded clears it.
     */
    private boolean fall; //make sure character does not continuously land on platforms (floating)

    private float maxJumpSpeedScale; //scale on the max speed allowed for a jump
    /**
     * Horizontal reach, read from NPC_AI.BufferLength, beyond which a walking findJump stops
     * sampling the arc; the LEDGE case passes -1 to remove the limit.
     */
    private float bufferLength;
    /**
     * False until dropdownCallback records its first hit for the current sample, which lets that
     * first hit overwrite highestDropCollision whatever its height.
     */
    private boolean startJumpSearch;
    /**
     * Set by jumpcrashCallback and never cleared there, so findJump clears it before the casts
     * whose result it reads.
     */
    private boolean crashed;
    /**
     * Set by jumpEndCallback when the box above a landing holds a tall enough obstacle; findJump
     * resets it for each sample.
     */
    private boolean jumpOverlap;
    /**
     * Reused for every sample point, so an accepted landing is stored as a copy in jumpTo.
     */
    private Vector2 highestDropCollision;
    /**
     * Chosen landing point, or null when findJump found none.
     */
    public Vector2 jumpTo;
    private final RayCastCallback dropdownCallback;
    private final RayCastCallback jumpcrashCallback;
    private final QueryCallback jumpEndCallback;
    /**
     * Cleared at the start of each update and each findJump, and set only when a landing passes
     * every check.
     */
    private boolean jumpFound;
    private boolean potentialJumpFound;
    private UserData jumpData;
    private UserData potentialJumpData;
    private UserData crashData;
    /**
     * Reapplied while airborne and jumping, so the arc keeps the speed chosen at launch.
     */
    private float jumpVX; //total horizontal speed to get to jump destination

    private boolean debug;
    /**
     * Flat list of segment endpoints, read two at a time as start and end.
     */
    private ArrayList<Vector2> debugLines;
    /**
     * Rays cast for the candidate being tested; copied into debugLines only when that candidate
     * becomes jumpTo.
     */
    private ArrayList<Vector2> debugLinesCache;
    /**
     * Landing and obstacle points marked during the search.
     */
    private ArrayList<Vector2> debugPoints;

    /**
     * Keys for the texture map the constructor takes; each one is looked up and handed to
     * Character.
     */
    public enum NPCTexture {
        IDLE,
        WALK,
        JUMP_UP,
        JUMP_DOWN,
        SIT
    }
    //WALK means no edge in sight, LEDGE means at ledge, WALL means against a wall
    private enum NPC_State { WALK, ENEMY_WALK, AIRBORNE, LEDGE, ENEMY_LEDGE, WALL, ENEMY_WALL }

    /**
     * first selects obstacle type NPC1 or NPC2, and db seeds the debug flag; constants must
     * contain an NPC_AI object holding BufferLength and MaxJumpSpeedScale.
     */
    public NPCController(HashMap<NPCTexture, Texture> textures, float x, float y, Vector2 drawScale,
                         boolean startFacingRight, boolean first, JsonValue constants, boolean db) {

        npc = new com.studio.beluga.plume.models.Character(first? ObstacleType.NPC1 : ObstacleType.NPC2,
                textures.get(NPCTexture.IDLE),
                textures.get(NPCTexture.WALK),
                textures.get(NPCTexture.JUMP_UP),
                textures.get(NPCTexture.JUMP_DOWN),
                textures.get(NPCTexture.SIT),
                x,
                y,
                startFacingRight,
                drawScale,
                constants);
        // updateState overwrites this before it is used; starting as WALK lets the first update
        // clear the debug lists.
        state = NPC_State.WALK;

        //AI
        JsonValue aiConsts = constants.get("NPC_AI");
        bufferLength = aiConsts.get("BufferLength").asFloat();
        maxJumpSpeedScale = aiConsts.get("MaxJumpSpeedScale").asFloat();
        fall = false;
        highestLedge = new Vector2();
        ledgeData = null;
        startJumpSearch = false;
        crashed = false;
        jumpOverlap = false;
        highestDropCollision = new Vector2();
        jumpTo = null;
        jumpData = null;
        crashData = null;
        jumpFound = false;
        jumpVX = 0.0f;

        // Finds the highest usable landing under one sampled arc point. Box2D may report fixtures
        // in any order: returning 1 ignores a fixture, returning fraction clips the ray there, and
        // the height comparison keeps the highest hit.
        dropdownCallback = new RayCastCallback() {
            @Override
            public float reportRayFixture (Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
                UserData data = (UserData) fixture.getUserData();
                Obstacle obstacle = data.getObstacle();
                // Anything that is not safe ground cannot be landed on, enemies included.
                if(!obstacle.isSafeGround()) {
                    return 1f;
                }

                if(obstacle.getObstacleType() == Obstacle.ObstacleType.ARROW) {
                    Arrow a = (Arrow)obstacle;
                    // Only the tail fixture of a near-horizontal arrow (tolerance 0.1) is skipped,
                    // so the arrow's other fixtures still count as a landing surface.
                    if(a.isHorizontal(0.1f) && a.getTailData().equals(fixture.getUserData())) {
                        return 1f;
                    }
                }

                if (!startJumpSearch || point.y > highestDropCollision.y) {
                    startJumpSearch = true;
                    highestDropCollision.set(point);
                    // A landing becomes a candidate only if npc.hasGround rejects it and, in LEDGE
                    // state, it is not the ledge surface just detected.
                    potentialJumpFound = !npc.hasGround(obstacle) && !(state == NPC_State.LEDGE && data.equals(ledgeData));
                    potentialJumpData = data;
                    if (debug) {
                        debugPoints.add(new Vector2(point));
                    }
                }

                return fraction;
            }
        };

        // Detects what an arc segment would hit; enemies count even though they are not safe
        // ground. It only sets crashed and crashData, so callers reset them before each cast they
        // test.
        jumpcrashCallback = new RayCastCallback() {
            @Override
            public float reportRayFixture (Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
                UserData data = (UserData) fixture.getUserData();
                Obstacle obstacle = data.getObstacle();
                if(!obstacle.isSafeGround() && obstacle.getObstacleType() != ObstacleType.ENEMY) {
                    return 1f;
                }
                if(obstacle.getObstacleType() == Obstacle.ObstacleType.ARROW) {
                    Arrow a = (Arrow)obstacle;
                    if(a.isHorizontal(0.1f) && a.getTailData().equals(fixture.getUserData())) {
                        return 1f;
                    }
                }

                crashData = data;
                crashed = true;

                return fraction;
            }
        };

        // Checks the character-sized box above a candidate landing for something the character
        // would stand inside. It returns true for every fixture so the query visits them all, and
        // its only output is jumpOverlap.
        jumpEndCallback = new QueryCallback() {
            @Override
            public boolean reportFixture(Fixture fixture) {
                UserData data = (UserData) fixture.getUserData();
                Obstacle obstacle = data.getObstacle();
                // The landing obstacle itself touches the box's bottom edge and is ignored.
                if (obstacle.equals(potentialJumpData.getObstacle())) {
                    return true;
                }
                if(obstacle.getObstacleType() == Obstacle.ObstacleType.ARROW && ((Arrow)obstacle).isHorizontal(0.1f)) {
                    return true;
                }

                // check if the obstacle's top is above the highestDropCollision position
                //for arrow, top is wherever height is
                float objectTop = obstacle.getY()+obstacle.getHeight()/2;
                if(obstacle.getObstacleType() == ObstacleType.ARROW) {
                    Arrow a = (Arrow)obstacle;
                    // Untransformed arrows are skipped; for a tilted one the top is y plus width
                    // when the angle is positive, otherwise y itself.
                    if(!a.isTransformed()) return true;
                    if(!a.isHorizontal(0.01f)) {
                        objectTop = obstacle.getY()+(a.getTransformAngle() > 0 ? a.getWidth() : 0);
                    }
                }

                //if obstacle top is not above highest collision, skip
                if (objectTop <= highestDropCollision.y + 0.1) {
                    return true;
                }

                boolean enemy = obstacle.getObstacleType() == ObstacleType.ENEMY;
                // if not safe ground, character will collide with obstacle in the air
                if (obstacle.isSafeGround() || enemy) {
                    debugPoints.add(new Vector2(obstacle.getX(), objectTop));
                    jumpOverlap = true;
                    return true; // keep searching even if obstacle found
                }
                return true;
            }
        };

        //ledge callback
        chasm = true;
        // Probes below the character's front edge, keeping the highest hit among safe ground and
        // enemies. chasm ends up true only when that kept hit is an enemy, since a safe-ground hit
        // sets it false.
        ledgeCallback = new RayCastCallback() {
            @Override
            public float reportRayFixture (Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
                UserData data = (UserData) fixture.getUserData();
                Obstacle obstacle = data.getObstacle();
                if(!obstacle.isSafeGround() && obstacle.getObstacleType() != ObstacleType.ENEMY) {
                    return 1f;
                }

                if (chasm || point.y > highestLedge.y) {
                    highestLedge.set(point);
                    // The character is at a ledge when npc.hasGround rejects the obstacle ahead
                    // and that surface is at or below the feet.
                    atLedge = !npc.hasGround(obstacle) && point.y <= npc.getY()-npc.getHeight()/2;
                    ledgeData = data;
                    chasm = !obstacle.isSafeGround();
                }

                return fraction;
            }
        };

        debug = db;
        debugLines = new ArrayList<>();
        debugLinesCache = new ArrayList<>();
        debugPoints = new ArrayList<>();

        temp = new Vector2();
    }

    public com.studio.beluga.plume.models.Character getNpc() {
        return npc;
    }

    /**
     * Only a grounded, non-jumping character runs the ray and sensor checks. The wall test wins
     * over the ledge test, and riding an enemy maps each outcome to its ENEMY_ variant.
     */
    private void updateState(World world) {
        //check grounded
        if (!npc.isJumping() && npc.isGrounded()) {
            // Must run before atLedge is read below, since it resets and refills the ledge fields.
            ledgeCheck(world);
            boolean wall = isHittingWall();
            if (wall) {
                state = (npc.isRidingEnemy())? NPC_State.ENEMY_WALL : NPC_State.WALL;
                return;
            }
            else if (atLedge) {
                state = (npc.isRidingEnemy())? NPC_State.ENEMY_LEDGE : NPC_State.LEDGE;
                return;
            }
            state = (npc.isRidingEnemy())? NPC_State.ENEMY_WALK :NPC_State.WALK;
            return;
        }
        state = NPC_State.AIRBORNE;
    }

    public void update(float delta, World world) {
        // +1 when facing right and -1 when facing left; it sets the sign of the walking force.
        int horiz = (npc.getFacingRight() ? 1 : -1);

        // Debug drawings are kept while a jump is in flight, so the chosen arc stays visible until
        // landing.
        if (state != NPC_State.AIRBORNE && !npc.isJumping()) {
            debugLines.clear();
            debugLinesCache.clear();
            debugPoints.clear();
        }

        updateState(world);

        if (npc.isGrounded()) {
            fall = false;
        }

        // check if stunned and what stage stun is at
        if (npc.getCoolDown() > 0) {
            // While stunned on an enemy, the character is carried at the enemy's speed; if that
            // enemy is no longer stunned, the character dies. The early return skips all movement
            // logic.
            if (npc.ridingEnemy) {
                npc.setVX(npc.enemyPlatform.getVX());
            }
            if (npc.ridingEnemy && !npc.enemyPlatform.isStunned()) {
                npc.setAlive(false);
            }
            npc.decrementCoolDown(delta);
            return;
        }

        // Cleared every frame, so canJump reflects only a search done in this frame.
        jumpFound = false;
        switch (state) {
            case AIRBORNE:
                // fall was set by the LEDGE case choosing to drop, so relative horizontal speed is
                // removed while falling.
                if (fall) {
                    npc.setRelativeVX(0);
                }
                if (npc.isJumping()) {
                    npc.setVX(jumpVX);
                }
                npc.setMovement(0f);
                npc.applyForce(delta);
                npc.setSitting(false);
                break;
            // An enemy that is no longer stunned kills its rider; the case then falls through into
            // the normal walking logic.
            case ENEMY_WALK:
                if (!npc.enemyPlatform.isStunned()) {
                    npc.setAlive(false);
                }
            case WALK:
                // This search is limited by bufferLength, and only landings above the feet within
                // that reach qualify.
                findJump(world, bufferLength);
                npc.setSitting(false);
                if (canJump()) {
                    npc.setJumping(true);
                    npc.setStartJump(true);
                    // Horizontal speed needed to reach jumpTo given the landing obstacle's linear
                    // velocity; the AIRBORNE case reapplies it every frame.
                    jumpVX = npc.horizVelocityToPoint(jumpTo, jumpData.getObstacle().getLinearVelocity());
                    npc.setRelativeVX(0f);
                    npc.setVX(jumpVX);
                    npc.setMovement(0f);
                }
                else {
                    // With no jump, push forward at full acceleration in the facing direction.
                    npc.setMovement(horiz * npc.getAcceleration());
                }
                npc.applyForce(delta);
                break;
            case ENEMY_LEDGE:
                if (!npc.enemyPlatform.isStunned()) {
                    npc.setAlive(false);
                }
            // The unbounded search (-1) also accepts landings at or below the feet.
            case LEDGE:
                findJump(world, -1);
                // When safe ground lies below the edge and is closer than the jump target,
                // dropping is preferred; clearing jumpFound makes both canJump calls false.
                if(canJump() && !chasm && highestLedge.dst(npc.getPosition()) < jumpTo.dst(npc.getPosition())){
                    jumpFound = false;
                }
                // Landing on the same surface as the ledge itself is not treated as a jump.
                if (canJump() && !jumpData.equals(ledgeData)) {
                    debugPoints.add(jumpTo);
                    npc.setJumping(true);
                    npc.setStartJump(true);
                    npc.setSitting(false);
                    jumpVX = npc.horizVelocityToPoint(jumpTo, jumpData.getObstacle().getLinearVelocity());
                    npc.setVX(jumpVX);
                    npc.setRelativeVX(0f);
                    npc.setMovement(0f);
                }
                else {
                    // With no ground ahead the character turns back; with ground ahead it keeps
                    // walking and marks fall; riding an enemy over a chasm, it stops and sits.
                    if (chasm && !npc.isRidingEnemy()) {
                        npc.setFacingRight(!npc.getFacingRight());
                        npc.setRelativeVX(0);
                        horiz *= -1;
                    }
                    else if (!chasm) {
                        fall = true;
                    }
                    else if (chasm && npc.isRidingEnemy()) {
                        npc.setRelativeVX(0f);
                        npc.setSitting(true);
                    }
                    // Example: facing right with acceleration a, turning at a chasm sets horiz to
                    // -1, so the force is -a in this same frame.
                    npc.setMovement((chasm && npc.isRidingEnemy()) ? 0f : horiz * npc.getAcceleration());
                }
                npc.applyForce(delta);
                break;
            case ENEMY_WALL:
            case WALL:
                // Turn around and drop relative speed; no force is applied this frame.
                npc.setFacingRight(!npc.getFacingRight());
                npc.setRelativeVX(0f);
                break;
        }

    }

    /**
     * Moves the character toward its hug goal by at most getFloatInc per call and returns true
     * once the position equals the goal exactly. Example: at (0,0) with goal (3,4) and increment
     * 1, the offset (3,4) of length 5 is limited to (0.6,0.8).
     */
    public boolean updateFloatPosition() {
        // Copied so that sub below does not change the hug-goal vector itself.
        temp = npc.getHugGoal().cpy();

        if (npc.getPosition().equals(temp)) {
            return true;
        }
        else {
            npc.setPosition(temp.sub(npc.getPosition()).limit(npc.getFloatInc()).add(npc.getPosition()));
            return false;
        }
    }

    /**
     * An overlap counts as a wall when its top is at least 0.1 above the feet and it is not the
     * character's ground; lower tops are steps that walking can pass. Example: with feet at y 2, a
     * top at 2.05 is ignored and a top at 2.5 is a wall.
     */
    private boolean isHittingWall () {
        // look at what the forward sensor overlaps
        for (Obstacle obj : npc.getForwardsSensorOverlaps()) {
            float objectTop = obj.getY()+obj.getHeight()/2;
            if(obj.getObstacleType() == ObstacleType.ARROW) {
                Arrow a = (Arrow) obj;
                // Untransformed and horizontal arrows never block; a tilted arrow uses its raised
                // end as its top.
                if(!a.isTransformed()) continue;
                if(a.isTransformed() && a.isHorizontal(0.01f)) continue;
                objectTop = obj.getY()+(a.getTransformAngle() > 0 ? a.getWidth() : 0);
            }
            float characterBottom = npc.getY()-npc.getHeight()/2+.1f;
            boolean notGround = !(objectTop < characterBottom || npc.hasGround(obj));
            if (notGround) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only after a findJump in the current update found a target while the character is
     * grounded.
     */
    public boolean canJump () {
        return jumpFound && state != NPC_State.AIRBORNE;
    }

    public boolean movingRight() { return npc.getFacingRight(); }

    public void stopMovement() {

    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Returned as the live list; entries come in start and end pairs.
     */
    public ArrayList<Vector2> getDebugLines() {
        return debugLines;
    }

    public ArrayList<Vector2> getDebugPoints() {
        return debugPoints;
    }

    /**
     * Casts 18 units down from the front edge, half the width ahead in the facing direction,
     * starting at the character's centre height. Resetting atLedge and chasm first means a ray
     * that hits nothing reports a chasm at a ledge.
     */
    private void ledgeCheck(World world) {
        float dx = npc.getWidth()/2;
        atLedge = true;
        chasm = true;
        if(!npc.getFacingRight()) dx *= -1;
        //cast either left or right

        debugLines.add(new Vector2(npc.getX()+dx, npc.getY()));
        debugLines.add(new Vector2(npc.getX()+dx, npc.getY()-18));
        world.rayCast(ledgeCallback, npc.getX()+dx, npc.getY(), npc.getX()+dx, npc.getY()-18);
    }

    /**
     * Walks the sampled jump arc outward from the character. At each point it checks the path from
     * the previous point, casts 18 units down for a landing, re-aims a trajectory at that landing,
     * and rejects it if any of five parallel rays hits something or the landing box is occupied.
     * It keeps the candidate closest to the feet and returns jumpTo, or null if none passes. A
     * bufferLength above 0 limits reach and demands a landing above the feet.
     */
    public Vector2 findJump(World world, float bufferLength) {
        // Cloned so the loop works on its own list rather than the character's.
        ArrayList<Vector2> jumpPoints = (ArrayList<Vector2>)npc.getJumpPoints().clone();
        jumpFound = false;
        jumpTo = null;


        for (int i = 0; i < jumpPoints.size()-1; i++) {
            // Per-sample flags are reset so each callback result belongs to this point only.
            potentialJumpFound = false;
            potentialJumpData = null;
            crashed = false;
            startJumpSearch = false;
            jumpOverlap = false;
            Vector2 jPoint = jumpPoints.get(i);
            // no longer searching for jumps past bufferLength
            if (bufferLength > 0 && Math.abs(jPoint.x-jumpPoints.get(0).x) >= bufferLength) {
                break;
            }

            if (i > 0) {
                // The search stops once the arc itself is blocked, except by an arrow struck on
                // the rising part.
                world.rayCast(jumpcrashCallback, jumpPoints.get(i-1), jPoint);
                if (crashed) {
                    if(crashData.getObstacleType() != ObstacleType.ARROW || jPoint.y < jumpPoints.get(i-1).y) break; //break unless an arrow is hit on the way up
                }
            }
            world.rayCast(dropdownCallback, jPoint.x, jPoint.y, jPoint.x, jPoint.y - 18);
            if (debug && !jumpFound) {
                debugLines.add(new Vector2(jPoint.x, jPoint.y));
                debugLines.add(new Vector2(jPoint.x, jPoint.y-18));
            }

            if (bufferLength > 0) {
                // In walking mode, a point with no landing under it ends the search.
                if (!startJumpSearch) {
                    potentialJumpFound = false;
                    break;
                }

                // Points over ground the character already stands on are skipped.
                if (npc.hasGround(potentialJumpData.getObstacle())) {
                    continue;
                }

                // Walking only jumps upward. Example: with feet at y 3, a landing at y 3 ends the
                // search, while y 3.5 goes on.
                if (highestDropCollision.y <= npc.getY()-npc.getHeight()/2) {
                    potentialJumpFound = false;
                    break;
                }

            }

            if(potentialJumpFound) {
                if(debug)  debugLinesCache.clear();
                // htp is the horizontal speed needed to reach the landing. Because && binds before
                // ||, the candidate is skipped when that speed is nonzero and against the facing,
                // or when its size exceeds max speed times MaxJumpSpeedScale.
                float htp = npc.horizVelocityToPoint(highestDropCollision,
                                                    potentialJumpData.getObstacle().getLinearVelocity());
                if(htp != 0 && (htp > 0 != npc.getFacingRight()) ||
                        Math.abs(htp) > npc.getMaxSpeed()*maxJumpSpeedScale) continue; //skip if wrong direction or too fast

                // The arc is recomputed for that speed, and each segment is cast five times: along
                // the lower and upper corners of the character's box and through its centre.
                ArrayList<Vector2> checkCrash = (ArrayList<Vector2>) npc.getJumpPoints(htp).clone();
                boolean realCrash = false;
                crashed = false;
                for(int j = 0; j < checkCrash.size() - 1; j++) {
                    Vector2 start = checkCrash.get(j);
                    Vector2 end = checkCrash.get(j+1);
                    // Checking ends once a falling segment reaches the landing height.
                    if(end.y <= highestDropCollision.y && end.y <= start.y) break; //if end point is not past collision, stop
                    float xCalibrate = npc.getWidth()/2;
                    float yCalibrate = npc.getHeight();

                    //bottom-left check
                    crashData = null;
                    world.rayCast(jumpcrashCallback, start.x-xCalibrate, start.y, end.x-xCalibrate, end.y);
                    boolean baseCheck = crashData != null;
                    // On a bottom ray, a crash counts if a falling segment meets an arrow other
                    // than the landing, if a rising segment hits anything but a horizontal arrow,
                    // or if any non-arrow other than the landing is hit.
                    boolean arrowCheck = baseCheck &&
                            end.y < start.y &&
                            crashData.getObstacleType() == ObstacleType.ARROW &&
                            !potentialJumpData.equals(crashData);
                    boolean topCheck = baseCheck &&
                            end.y > start.y &&
                            (crashData.getObstacleType() != ObstacleType.ARROW ||
                                    !((Arrow)crashData.getObstacle()).isHorizontal(0.01f));
                    boolean destinationCheck = baseCheck &&
                            crashData.getObstacleType() != ObstacleType.ARROW &&
                            !potentialJumpData.equals(crashData);
                    realCrash = realCrash || arrowCheck || topCheck || destinationCheck;

                    //bottom-right check
                    crashData = null;
                    // The same three tests repeated along the right edge.
                    world.rayCast(jumpcrashCallback, start.x + xCalibrate - 0.01f, start.y, end.x + xCalibrate, end.y);
                    baseCheck = crashData != null;
                    arrowCheck = baseCheck &&
                            end.y < start.y &&
                            crashData.getObstacleType() == ObstacleType.ARROW &&
                            !potentialJumpData.equals(crashData);
                    topCheck = baseCheck &&
                            end.y > start.y &&
                            (crashData.getObstacleType() != ObstacleType.ARROW ||
                                    !((Arrow)crashData.getObstacle()).isHorizontal(0.01f));
                    destinationCheck = baseCheck &&
                            crashData.getObstacleType() != ObstacleType.ARROW &&
                            !potentialJumpData.equals(crashData);
                    realCrash = realCrash || arrowCheck || topCheck || destinationCheck;

                    //top-left check
                    crashData = null;
                    world.rayCast(jumpcrashCallback, start.x-xCalibrate, start.y+yCalibrate,
                            end.x-xCalibrate, end.y+yCalibrate);
                    // Top and middle rays ignore horizontal arrows entirely, and crash on any
                    // other hit while rising or on anything that is not the landing.
                    baseCheck = crashData != null &&
                            (crashData.getObstacleType() != ObstacleType.ARROW ||
                                    !((Arrow)crashData.getObstacle()).isHorizontal(0.01f));
                    topCheck = baseCheck &&
                            end.y > start.y;
                    destinationCheck = baseCheck &&
                            !potentialJumpData.equals(crashData);
                    realCrash = realCrash || topCheck || destinationCheck;

                    //top-right check
                    crashData = null;
                    world.rayCast(jumpcrashCallback, start.x + xCalibrate - 0.01f, start.y + yCalibrate,
                            end.x + xCalibrate, end.y + yCalibrate);
                    baseCheck = crashData != null &&
                            (crashData.getObstacleType() != ObstacleType.ARROW ||
                                    !((Arrow)crashData.getObstacle()).isHorizontal(0.01f));
                    topCheck = baseCheck &&
                            end.y > start.y;
                    destinationCheck = baseCheck &&
                            !potentialJumpData.equals(crashData);
                    realCrash = realCrash || topCheck || destinationCheck;

                    //middle check
                    crashData = null;
                    world.rayCast(jumpcrashCallback, start.x, start.y, end.x, end.y);
                    baseCheck = crashData != null &&
                            (crashData.getObstacleType() != ObstacleType.ARROW ||
                                    !((Arrow)crashData.getObstacle()).isHorizontal(0.01f));
                    topCheck = baseCheck &&
                            end.y > start.y;
                    destinationCheck = baseCheck &&
                            !potentialJumpData.equals(crashData);
                    realCrash = realCrash || topCheck || destinationCheck;
                    if (debug) {
                        debugLinesCache.add(new Vector2(start.x-xCalibrate, start.y));
                        debugLinesCache.add(new Vector2(end.x-xCalibrate, end.y));
                        debugLinesCache.add(new Vector2(start.x-xCalibrate, start.y+yCalibrate));
                        debugLinesCache.add(new Vector2(end.x-xCalibrate, end.y+yCalibrate));
                        debugLinesCache.add(new Vector2(start.x+xCalibrate, start.y));
                        debugLinesCache.add(new Vector2(end.x+xCalibrate, end.y));
                        debugLinesCache.add(new Vector2(start.x+xCalibrate, start.y+yCalibrate));
                        debugLinesCache.add(new Vector2(end.x+xCalibrate, end.y+yCalibrate));
                    }

                    // One crashing segment is enough to discard this candidate landing.
                    if (realCrash) { //arrow check, top check, destination check
                        break;
                    }
                }

                if(realCrash) continue;

                // query a character-sized box above the landing point to determine if collision on landing or standing
                world.QueryAABB(jumpEndCallback,
                        highestDropCollision.x - npc.getWidth()/2,
                        highestDropCollision.y,
                        highestDropCollision.x + npc.getWidth()/2,
                        highestDropCollision.y + npc.getHeight()
                );

                // Only an unobstructed landing closer to the feet than the current best is
                // accepted; the copy keeps it fixed while highestDropCollision is reused.
                if (!jumpOverlap && (jumpTo == null ||
                        (highestDropCollision.dst(npc.getX(), npc.getY()-npc.getHeight()/2) <
                                jumpTo.dst(npc.getX(), npc.getY()-npc.getHeight()/2)))) {
                    jumpTo = highestDropCollision.cpy();
                    jumpFound = true;
                    jumpData = potentialJumpData;
                    //empty debugLinesCache into debugLines
                    debugLines.clear();
                    debugLines.addAll(debugLinesCache);
                }

            }

        }

        return jumpTo;
    }

    /**
     * Passes the collision filter on to the character.
     */
    public void setFilter(Filter filter) {
        npc.setFilterData(filter);
    }

}

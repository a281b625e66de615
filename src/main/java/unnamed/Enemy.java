/*
 * Drives enemies that walk on a tile grid 16 px wide and 8 px tall. Each tick advances the
 * animation and handles death or an incoming player hit. It then runs one step of the behaviour
 * named by state2, the top of a small stack that handlers push and pop to nest engaging, striking,
 * waiting and returning. walkLine traces a straight tile line into the spare of two path buffers
 * and swaps it in, and followPath walks the active buffer to its -1 terminator. Subclasses supply
 * stats, timers and reactions through the abstract methods, and extra states through updateAware.
 */
package unnamed;

import java.io.DataInputStream;

public abstract class Enemy extends GameActor {
    /**
     * Scratch for walkLine's Bresenham trace. These fields are static, so every enemy shares them,
     * and they hold meaningful values only during a single walkLine call.
     */
    private static byte targetX, targetY;
    private static int deltaX, deltaY;
    private static byte stepX, stepY;
    private static byte pathLength;
    private static int errorTerm;

    /**
     * Shared scratch: updateBounds leaves the negated half size here, chaseStep and state 8 leave
     * a candidate position, and subclass reactToPlayer leaves its random roll.
     */
    public static int offsetX, offsetY;

    /**
     * Two path buffers of tile columns and rows, selected by pathSet, and walkLine fills the other
     * one before swapping. Unused entries are -1, and recordPathStep writes at most 35 entries, so
     * index 35 stays -1 and ends every path.
     */
    private byte[][] pathX = new byte[2][36];
    private byte[][] pathY = new byte[2][36];

    private byte pathSet;
    private byte pathIndex;
    /**
     * Earlier state2 values, saved by pushState; it holds 16 entries.
     */
    private byte[] dirStack;
    private byte stackTop;

    public byte state2;
    /**
     * False when the level data gives waypoint 8: such an enemy never patrols, only reacts.
     */
    private boolean mobile;
    /**
     * While true, walkWaypoint keeps following the planned leg; once followPath reports the path
     * used up, the next leg is planned.
     */
    public boolean arrived;

    /**
     * Index into eight waypoint tile pairs; a column of -1 ends the list and restarts the walk at
     * waypoint 0.
     */
    private byte waypoint;
    private byte[] waypointCols;
    private byte[] waypointRows;
    private byte guardX, guardY, guardDir;
    public int[] bounds;
    public byte waitTimer, cooldown2;
    
    /**
     * Facing states indexed [dx + 1][dy + 1] with dx and dy in -1..1, where 0 means no direction.
     * The sign gives the horizontal side, e.g. dx 1, dy -1 gives 6 and dx -1, dy -1 gives -6.
     */
    public static final byte[][] DIRECTIONS = new byte[][] {
        { -6, -7, -8 },
        { 5, 0, 9 },
        { 6, 7, 8 }
    };

    private final boolean isBossType() {
        return kind == 24 ||
               kind == 25 ||
               kind == 26;
    }

    public Enemy(GameScreen engine, TileMap map, SpriteManager manager, byte id) {
        super(engine, map, manager, id);

        for (int i = 0; i < 2; ++i) {
            clearPath(i);
        }
        dirStack = new byte[16];
        waypointCols = new byte[8];
        waypointRows = new byte[8];
        bounds = new int[4];
    }

    public final boolean isDying() {
        tmpX = Math.abs(state);

        if (tmpX >= 20 && tmpX < 25)
            return true;
        
        return false;
    }

    /**
     * True for |state| 5..9, using tmpX as scratch like isDying.
     */
    public final boolean isWalking() {
        tmpX = Math.abs(state);

        if (tmpX >= 5 && tmpX < 10)
            return true;
        
        return false;
    }

    /**
     * Reads eight column/row pairs, the start waypoint and the rectangle size in tiles, then
     * rebuilds the stack so state 1 is current, or state 10 above it when hidden. The size is
     * scaled by the tile size, e.g. bytes 3 and 2 give 48 by 16 px, and it must be set before
     * updateBounds centres it.
     */
    public final void readExtra(DataInputStream stream) throws Exception {
        for (byte i = 0; i < 8; ++i) {
            this.waypointCols[i] = stream.readByte();
            this.waypointRows[i] = stream.readByte();
        }

        this.waypoint = stream.readByte();

        this.bounds[2] = stream.readByte() * 16;
        this.bounds[3] = stream.readByte() * 8;

        this.mobile = this.waypoint != 8;
        this.updateBounds();

        this.stackTop = 0;
        this.pushState((byte) 1);

        if (!this.visible) {
            this.pushState((byte) 10);
        }
        this.arrived = false;
        this.hurt = false;
        this.attacking = false;
        this.pathIndex = 0;
        this.waitTimer = 0;
        this.cooldown2 = 0;
        this.pathSet = 0;
        this.guardY = this.guardX = 0;
    }

    public final void reset2() {
        this.stackTop = 0;
        this.pushState((byte) 1);
        this.arrived = false;
        waypoint = 0;
        moveTo(this.waypointCols[this.waypoint] * 16, this.waypointRows[this.waypoint] * 8, false);
        updateBounds();
        faceTowardPlayer();
    }

    public final void pushState(byte value) {
        dirStack[this.stackTop] = this.state2;
        ++this.stackTop;
        this.state2 = value;
    }

    public final void popState() {
        --this.stackTop;
        this.state2 = dirStack[this.stackTop];
    }

    /**
     * The target state must be somewhere below on the stack, since the loop stops only when state2
     * matches it.
     */
    public final void popUntil(int state) {
        while (this.state2 != state) popState();
    }

    /**
     * Plans one unchecked straight leg from the current tile to the current waypoint, then
     * advances the index. While that leg is walked, waypoint already names the next target. An
     * out-of-range index or a -1 column restarts at waypoint 0 first.
     */
    public final void walkWaypoint() {
        if (!this.arrived) {
            if (waypoint < 0 || waypoint >= 8 || waypointCols[waypoint] == -1) {
                reset2();
            }
            walkLine((byte) (this.posX / 16), (byte) (this.posY / 8), this.waypointCols[this.waypoint], this.waypointRows[this.waypoint], false, false);
            ++waypoint;
        }
        this.arrived = this.followPath(true);
    }

    public final void updateBounds() {
        offsetX = -(bounds[2] >> 1);
        offsetY = -(bounds[3] >> 1);
        this.bounds[0] = this.posX + offsetX;
        this.bounds[1] = this.posY + offsetY;
    }

    public final boolean collidesWith(GameActor sprite) {
        return world.spriteInRect(sprite, bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    /**
     * Probes which attack state would reach the player from here, returning -128 when the player
     * is not near or no state reaches. It tries the band-15 state of the current facing, then 15
     * or 19 by vertical side, then 16 to 18 signed toward the player's side. Afterwards state,
     * frame and tick are written back directly, so the animation is left as it was.
     */
    public final byte findPathDirection() {
        byte direction = -128, oldState;
        
        if (!world.isNear(this, player)) {
            return direction;
        }

        oldState = state;
        int deltaX = this.posX - player.posX;
        int deltaY = this.posY - player.posY;
        byte oldFrame = this.frame;
        byte oldTick = this.tick;
        byte normalized = normalizeState((byte) 15);

        this.setState(normalized);

        if (!hitsActor(player)) {
            if (deltaY > 0) {
                super.setState((byte) 15);
                if (hitsActor(player)) {
                    direction = 15;
                    this.state = oldState;
                    this.frame = oldFrame;
                    this.tick = oldTick;

                    return direction;
                }
            } else if (deltaY < 0) {
                super.setState((byte) 19);
                if (hitsActor(player)) {
                    direction = 19;
                    this.state = oldState;
                    this.frame = oldFrame;
                    this.tick = oldTick;

                    return direction;
                }

            }
            // flag is 1 when the player has the larger x, so candidates are positive, and -1
            // otherwise. For example, with deltaX -20 and deltaY 4, 18 is skipped because deltaY >
            // 0, so 16 and then 17 are tried.
            int flag = (deltaX < 0) ? 1 : -1;

            for (byte i = 16; i <= 18; ++i) {
                if ((i == 16 && deltaY < 0) || 
                    (i == 17 && Math.abs(deltaY) > 8) ||
                    (i == 18 && deltaY > 0)) {
                    continue;
                }
                byte candidate = (byte) (i * flag);
    
                super.setState(candidate);
                if (this.hitsActor(player)) {
                    direction = candidate;
                    break;
                }
            }
        } else {
            direction = normalized;
        }

        this.state = oldState;
        this.frame = oldFrame;
        this.tick = oldTick;

        return direction;
    }

    public final void setGuard(byte x, byte y, byte state) {
        this.guardX = x;
        this.guardY = y;
        this.guardDir = state;
    }

    public final void returnToGuard() {
        this.walkLine((byte) (this.posX / 16), (byte) (this.posY / 8), this.guardX, this.guardY, false, false);
        this.pushState((byte) 4);
    }

    /**
     * Commits a tile-checked line to the player's tile only if every tile before the last passes;
     * on failure the active path is unchanged.
     */
    public final boolean pathToPlayer() {
        return this.walkLine((byte) (this.posX / 16), (byte) (this.posY / 8), (byte) (player.posX / 16), (byte) (player.posY / 8), true, false);
    }

    /**
     * Runs the same check from the guard tile with flag2 set, so nothing is committed; tick uses
     * it to keep the player within reach of the guard point.
     */
    public final boolean pathFromGuard() {
        byte playerTileX= (byte) (player.posX / 16);
        byte playerTileY = (byte) (player.posY / 8);

        return this.walkLine(this.guardX, this.guardY, playerTileX, playerTileY, true, true);
    }

    /**
     * Saves the pose and turns to the mirrored facing in its band-5 state. It then loads cooldown2
     * and pushes 8, which steps that way until the countdown ends or a tile fails isHighType.
     */
    public final void startAttack() {
        this.saveState(this.state, this.frame, this.tick);
        this.setState(this.mirrorState(this.state));
        this.setState(this.normalizeState((byte) 5));
        this.resetCooldown();
        this.pushState((byte) 8);
    }

    public final boolean isPlayerExposed() {
        return !player.isProtectedState(player.state);
    }

    public final void turnAndWait() {
        this.setState(this.mirrorState(this.state));
        this.setState(this.normalizeState((byte) 0));
    }

    /**
     * Uses a 4 px dead zone per axis. For example, the player 10 px to the right and 2 px off
     * vertically gives dirX 1 and dirY 0, which is facing 7, then band 0.
     */
    public final void faceTowardPlayer() {
        int dirX = 0, dirY = 0;

        int deltaX = player.posX - this.posX;
        if (deltaX > 4) dirX = 1;
        else if (deltaX < -4) dirX = -1;
        int deltaY = player.posY - this.posY;
        if (deltaY > 4) dirY = 1;
        else if (deltaY < -4) dirY = -1;

        this.setState(DIRECTIONS[dirX + 1][dirY + 1]);
        this.setState(this.normalizeState((byte) 0));
    }

    public final void update() {
        if (world.getFlag(this.spawnId)) {
            world.deactivate(this.group);
        }
    }

    public void moveOnPath() {
        if (engine.nextRandom() < 64 || this.isPlayerExposed()) {
            this.restoreState();
            this.setFacingTowards(
                this.posX / 16,
                this.posY / 8,
                this.pathX[this.pathSet][this.pathIndex],
                this.pathY[this.pathSet][this.pathIndex]
            );
            this.popState();
        }
    }

    /**
     * Runs after the dying animation. With param -1, or a param whose flag is already set, the
     * defeat is recorded and the group is deactivated. Otherwise, when the param sprite is an
     * EnemyGate, the enemy is rebuilt through recover, reset2, reset and applyDifficulty and
     * handed back to the gate.
     */
    public final void releaseFromSummoner() {
        GameActor trigger;

        if (this.param == -1) {
            world.setFlag(this.spawnId, true);
            world.deactivate(this.group);
            if (this.isBossType()) engine.pushState((byte) 20);
        } else if (world.getFlag(this.param)) {
            world.setFlag(this.spawnId, true);
            world.deactivate(this.group);
        } else {
            trigger = world.getGlobalSprite(this.param);

            if (trigger instanceof EnemyGate) {
                this.recover();
                this.reset2();
                this.reset();
                this.applyDifficulty();
                ((EnemyGate) trigger).setMode(this.group);
            }
        }
    }
    
    /**
     * Saves state as the strike pose, idles in the current facing and pushes 6. State 6 counts
     * waitTimer down, then restores the pose under state 3, or idles and pops if findPathDirection
     * finds no hit.
     */
    public final void beginCharge(byte state) {
        this.resetWait();

        this.saveState(state, (byte) 0, (byte) 0);
        this.setState(this.normalizeState((byte) 0));
        this.pushState((byte) 6);
    }

    /**
     * Takes the hit after defence and returns the band-15 attack state of the current facing, which
     * beginCharge saves for the counter-charge.
     */
    public final byte hitDirection(int damage) {
        this.applyDamage(this.damageAfterDefense(damage));
        return this.normalizeState((byte) 15);
    }

    public final void applyMove(byte state) {
        this.setState(state);
        this.pushState((byte) 3);
    }

    /**
     * Once 35 entries exist it records nothing and returns true, so long lines are cut short
     * rather than refused. With flag set, a tile whose flag is not a high type returns false, but
     * that tile is already recorded.
     */
    public final boolean recordPathStep(byte id, boolean flag) {
        byte type;

        if (pathLength >= 35) {
            return true;
        }

        pathX[id][pathLength] = targetX;
        pathY[id][pathLength] = targetY;

        ++pathLength;

        if (flag) {
            type = map.getTileFlag(targetX, targetY);

            if (!map.isHighType(type)) {
                return false;
            }
        }

        return true;
    }

    public final void chaseStep() {
        offsetX = this.posX + this.stepXFor(this.state, true);
        offsetY = this.posY + this.stepYFor(this.state, true);
        byte surfaceTile = map.getSurfaceTile(offsetX, offsetY);

        if (map.isHighType(surfaceTile)) {
            this.moveTo(offsetX, offsetY, false);
            return;
        }

        return;
    }

    /**
     * Returns false at the -1 terminator. On reaching its target tile it turns toward the next
     * entry, or to band 0 at the end, then moves one step. Only walkWaypoint passes true, so while
     * chasing or returning, the awareness rectangle stays where it was last set.
     */
    public final boolean followPath(boolean flag) {
        byte pathTileX = pathX[pathSet][pathIndex];

        if (pathTileX == -1) {
            return false;
        }

        byte pathTileY = pathY[pathSet][pathIndex];
        int tileX = this.posX / 16;
        int tileY = this.posY / 8;

        if (tileX == pathTileX && tileY == pathTileY) {
            this.advancePathIndex(tileX, tileY);
        }

        int deltaX = this.stepXFor(this.state, true);
        int deltaY = this.stepYFor(this.state, true);

        this.moveTo(this.posX + deltaX, this.posY + deltaY, false);

        if (flag) {
            this.updateBounds();
        }

        return true;
    }

    public final boolean advancePathIndex(int tileX, int tileY) {
        ++this.pathIndex;
        byte pathTileX = pathX[pathSet][pathIndex];
        byte pathTileY = pathY[pathSet][pathIndex];

        if (pathTileX == -1 || pathTileY == -1) {
            this.setState(this.normalizeState((byte) 0));
            return false;
        }

        this.setFacingTowards(tileX, tileY, pathTileX, pathTileY);

        return true;
    }

    public final void setFacingTowards(int tileX1, int tileY1, int tileX2, int tileY2) {
        int dirX = tileX2 - tileX1;
        int dirY = tileY2 - tileY1;

        if (dirX > 1) dirX = 1;
        else if (dirX < -1) dirX = -1;

        if (dirY > 1) dirY = 1;
        else if (dirY < -1) dirY = -1;

        byte newState = DIRECTIONS[dirX + 1][dirY + 1];

        if (this.state != newState) {
            this.setState(newState);
        }
    }

    private final void clearPath(int id) {
        for (int i = 0; i < 36; ++i) {
            pathX[id][i] = -1;
            pathY[id][i] = -1;
        }
    }

    // Traces a Bresenham line of tiles into the spare path buffer
    public boolean walkLine(byte tileX1, byte tileY1, byte tileX2, byte tileY2, boolean flag1, boolean flag2) {
        targetX = tileX1;
        targetY = tileY1;

        deltaX = tileX2 - targetX;
        deltaY = tileY2 - targetY;

        byte id = (byte) ((this.pathSet == 0) ? 1 : 0);
        this.clearPath(id);

        pathLength = 0;
        this.recordPathStep(id, false);

        stepX = (byte) ((deltaX < 0) ? -1 : 1);
        stepY = (byte) ((deltaY < 0) ? -1 : 1);

        // The deltas are doubled and made absolute, and the error term starts at twice the minor
        // delta minus the major. For example, (0,0) to (4,2) gives deltaX 8, deltaY 4 and
        // errorTerm 0, tracing (0,0), (1,1), (2,1), (3,2), (4,2).
        deltaX <<= 1;
        deltaY <<= 1;

        deltaX = Math.abs(deltaX);
        deltaY = Math.abs(deltaY);

        if (deltaX > deltaY) {
            errorTerm = (deltaY << 1) - deltaX;

            while (true) {
                if (targetX == tileX2) break;

                if (errorTerm >= 0) {
                    targetY += stepY;
                    errorTerm -= deltaX;
                }

                targetX += stepX;
                errorTerm += deltaY;

                // A failed tile check aborts without committing, but the end tile is exempt.
                if (!this.recordPathStep(id, flag1) && targetX != tileX2) return false;
            }
        } else {
            errorTerm = (deltaX << 1) - deltaY;

            while (targetY != tileY2) {
                if (errorTerm >= 0) {
                    targetX += stepX;
                    errorTerm -= deltaY;
                }

                targetY += stepY;
                errorTerm += deltaX;

                if (!this.recordPathStep(id, flag1) && targetY != tileY2) return false;
            }
        }

        if (!flag2) {
            this.pathIndex = 0;
            this.pathSet = id;
        }

        return true;
    }

    public abstract void updateAware(boolean flag);

    public abstract void resetWait();

    public abstract void resetCooldown();

    public abstract void reactToPlayer(byte state);

    public abstract boolean takeHit(int hitAttack, byte state, byte unused);

    public abstract void recover();

    public abstract void onPlayerLost();

    public void tick(byte arg1, byte arg2) {
        // The result of advanceFrame goes to the state handlers. A successful takeHit clears it
        // for this tick.
        boolean flag = this.advanceFrame();

        engine.logDebug(this.group, this.state, "update enemy"); // debug stuff
        
        if (this.visible) {
            // Dying: switch to the state-20 animation once. When advanceFrame then reports true,
            // hide, award exp as player progress and release. Behaviour states are skipped while
            // hp is not positive.
            if (this.hp <= 0) {
                if (!this.isDying()) {
                    this.setState(this.normalizeState((byte) 20));
                } else {
                    if (flag) {
                        this.visible = false;
                        player.addProgress(this.exp);
                        this.releaseFromSummoner();
                    }
                }

                return;
            } else if (this.isCoolingDown()) {
                --this.cooldown;
            } else {
                if (world.canInteract(player, this)) {
                    if (this.takeHit(player.currentAttack, player.state, (byte) -1)) {
                        flag = false;
                    }
                }
            }
        }

        engine.logDebug(this.group, this.state2 * 100, "update enemy"); // debug stuff

        byte direction;

        switch (this.state2) {
            // If the player is outside the rectangle, or no attack reaches and no checked path
            // exists, mobile enemies walk their waypoints and fixed ones wait. pathToPlayer runs
            // only when no attack reaches, and it commits its path on success.
            case 1: {
                if (!this.visible) break;

                if (!this.collidesWith(player) || (direction = this.findPathDirection()) == -128 && !this.pathToPlayer()) {
                    if (!this.mobile) break;
                    
                    this.walkWaypoint();
                    return;
                }

                // Fixed enemies keep their first guard point; (0, 0) counts as unset.
                if (this.mobile || (this.guardX == 0 && this.guardY == 0)) {
                    this.setGuard((byte) (this.posX / 16), (byte) (this.posY / 8), this.state);
                }

                this.pushState((byte) 2);

                break;
            }

            // An attack that reaches goes to reactToPlayer. Otherwise the enemy keeps walking
            // while the path lasts and the player isn't attacking, or replans when the player is
            // reachable from the guard point and from here. Anything else sends it back to guard.
            case 2: {
                if (this.collidesWith(player)) {
                    if ((direction = this.findPathDirection()) != -128) {
                        this.reactToPlayer(direction);
                        break;
                    }

                    boolean pathed = this.followPath(false);

                    if (pathed && this.isWalking() && !player.isAttackingState(player.state) || this.pathFromGuard() && this.pathToPlayer()) {
                        break;
                    }

                    this.returnToGuard();
                    break;
                }

                this.returnToGuard();
                return;
            }

            case 3: {
                this.attacking = true;

                if (flag) {
                    this.onPlayerLost();
                } else {
                    if (world.canInteract(this, player)) {
                        player.takeHit(this.attack, this.state, this.givenEffect);
                    }
                }

                break;
            }

            // Drops back to state 2 when the player returns, exposed and reachable. On arrival the
            // enemy restores guardDir and steps waypoint back one, because walkWaypoint had
            // already advanced it, so the interrupted leg is replanned.
            case 4: {
                boolean intersects = this.collidesWith(player);
                boolean outOfReach = this.isPlayerExposed();
                
                if (intersects && outOfReach && this.pathFromGuard() && this.pathToPlayer()) {
                    this.popUntil(2);
                    return;
                }

                this.followPath(false);

                if (!this.isWalking()) {
                    this.state = this.guardDir;
                    this.arrived = false;

                    --this.waypoint;
                    this.popUntil(1);
                }

                return;
            }

            case 5: {
                if (engine.nextRandom() >= 64 && !this.isPlayerExposed()) {
                    return;
                }

                this.popState();
                break;
            }

            case 6: {
                if (this.waitTimer == 0) {
                    this.popState();
                    this.restoreState();
                    this.pushState((byte) 3);

                    if (this.findPathDirection() == -128) {
                        this.setState(this.normalizeState((byte) 0));
                        this.popState();
                        return;
                    }
                    
                    break;
                }

                --this.waitTimer;
                return;
            }

            case 7: {
                if (flag) {
                    this.recover();
                    this.setFacingTowards(this.posX / 16, this.posY / 8, this.pathX[this.pathSet][this.pathIndex], this.pathY[this.pathSet][this.pathIndex]);
                    return;
                } else {
                    this.chaseStep();
                    return;
                }
            }

            // When cooldown2 runs out, 8 is replaced by 9 facing the player. A blocked tile zeroes
            // the countdown, so the next tick ends the move.
            case 8: {
                if (this.cooldown2 == 0) {
                    this.popState();
                    this.faceTowardPlayer();
                    this.pushState((byte) 9);
                    return;
                }

                --this.cooldown2;
                offsetX = this.posX + this.stepXFor(this.state, true);
                offsetY = this.posY + this.stepYFor(this.state, true);
                byte surfaceTile = map.getSurfaceTile(offsetX, offsetY);

                if (map.isHighType(surfaceTile)) {
                    this.moveTo(offsetX, offsetY, false);
                    return;
                } else {
                    this.cooldown2 = 0;
                    return;
                }
            }

            case 9: {
                this.moveOnPath();
                return;
            }

            // Follows the param sprite while it exists. Once it is gone, a roll not above flag
            // reveals the enemy; otherwise its group is deactivated.
            case 10: {
                GameActor sprite = world.getGlobalSprite(this.param);

                if (sprite == null) {
                    if (engine.nextRandom() <= this.flag) {
                        this.visible = true;
                        this.popState();
                        this.faceTowardPlayer();
                    } else {
                        world.deactivate(this.group);
                    }
                } else {
                    this.moveTo(sprite.posX, sprite.posY, false);
                }

                return;
            }

            default: {
                this.updateAware(flag);
            }
        }
    }
}

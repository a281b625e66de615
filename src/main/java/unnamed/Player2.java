/*
 * Runs the player-controlled actor. Each tick checks for death, level-up, cooldown and world
 * shaking, advances the animation, then acts on the five-wide band the current state falls in;
 * stand, charging, walk, run and defend states go to handleInput. Jumps, falls and attacks set
 * currentAttack through updateAttack, and resetAttack clears it. When a tick reports movement,
 * moveForward steps the actor and savePos records high ground for restorePos after a lost life.
 * The attached Effect is ticked and drawn with the actor, and the static sprite sheet is shared by
 * every instance between load and unload.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Player2 extends GameActor {

    /**
     * Shared by all instances: load fills it only while it is null, and unload releases it for all
     * of them.
     */
    private static SpriteSheet sprites;
    /**
     * GameScreen.frameCount at the last walk start. A second walk press within 4 frames turns into
     * a run, and it is reset to 0 so a third press does not chain another run.
     */
    private int lastStamp;
    /**
     * Index into LEVEL_THRESHOLDS of the next exp target; once it reaches the array length (13),
     * no further level-ups happen.
     */
    public byte level;
    public byte lives;
    public short chargeAttack;
    public short jumpAttack;
    public short runJumpAttack;
    public short dashAttack;
    /**
     * Attack value of the move in progress: updateAttack sets it and resetAttack puts back the
     * base attack.
     */
    public short currentAttack;
    public byte points;
    public byte frameCounter;
    /**
     * Cumulative exp targets: the actor levels up when exp >= LEVEL_THRESHOLDS[level]. From level
     * 1 with exp 130 it needs two ticks: the first passes 20, the second passes 120, and 320 is
     * not reached.
     */
    public static final short[] LEVEL_THRESHOLDS = {0, 20, 120, 320, 720, 1520, 3120, 4500, 6000, 7500, 9000, 10500, 12000};
    /**
     * Jump steps still to be moved. tryJump sets it and moveForward uses one per moving tick, so a
     * jump covers exactly the distance found.
     */
    private byte bounces;
    /**
     * Height where a fall began; moveForward measures the landing against it for fall damage.
     */
    private int baseY;
    /**
     * Counts ticks with attack held while waiting; at 12 isCounterFull allows the charged attack.
     */
    private byte pressCount;
    public Effect sprite;
    /**
     * Set when attack is pressed before the counter is full; later ticks then charge while attack
     * is held or fire a normal attack on release.
     */
    private boolean waiting;
    /**
     * Set when tryMove absorbs a hit, so the next block tick stays in the 80 band instead of
     * returning to 55.
     */
    private boolean skipNext;


    public Player2(final GameScreen engine, final TileMap map, final SpriteManager world, final byte type) {
        super(engine, map, world, type);
        this.kind = 0;
        // The effect is bound to this actor; hits and respawns start it, and its type 2 doubles
        // updateAttack's result.
        this.sprite = new Effect(engine, map, world, type, this);
    }

    public final void tick(final byte heldKey, final byte pressedKey) {
        // out of health: switch to state 60 unless already there
        if (hp <= 0 && !isDying()) {
            // The return skips the rest of this tick. On later ticks isDying holds, so the dying
            // branch below waits for the animation and then spends a life.
            setState(normalizeState((byte) 60));
            return;
        }

        // level up logic
        if (this.level < LEVEL_THRESHOLDS.length && exp >= LEVEL_THRESHOLDS[this.level]) {
            ++this.level;
            this.points += 5;
            setState(normalizeState((byte) 75));
            engine.ready = true;
            // The screenState 22 branch below waits for the animation to end and then returns to
            // screen 8.
            engine.pushState((byte) 22);
            return;
        }

        if (isCoolingDown()) {
            // The cooldown keeps dropping each tick while it lasts, and resetCooldown sets it back to
            // 8.
            --this.cooldown;
        }

        // attack logic
        if (!isAnyJumpState(state)) {
            this.updateFacing();
            if (world.isShaking()) {
                this.takeHit(defense + 6, (byte) -128, (byte) -1);
            }
        }
        sprite.tick(heldKey, pressedKey);
        // Read once here, then used by whichever band handles the state this tick.
        boolean animationEnded = advanceFrame();
        boolean moved = false;
        // the rest of the tick dispatches on the range the current state falls into
        if (!isDying() && !isFallingInPit()) {
            // Bands 15 and 25 return to standing when their animation ends. The dash band 20 is
            // not caught here and is handled in handleInput.
            if (isNormalAttackState(state) || isChargedAttackState(state)) {
                if (animationEnded) {
                    setState(normalizeState((byte) 0));
                    resetAttack();
                }
            } else if (isFalling()) {
                // Falling always moves so that moveForward can apply the landing and any fall
                // damage.
                moved = true;
            } else if (isAnyJumpState(state)) {
                if (animationEnded) {
                    setState(normalizeState((byte) 0));
                    resetAttack();
                } else {
                    moved = true;
                }
            } else if (isOverPit()) {
                if (!isFallingInPit()) {
                    setState(normalizeState((byte) 70));
                }
            } else if (isHurt()) {
                if (animationEnded) {
                    this.recover();
                } else {
                    moved = true;
                }
            } else if (engine.screenState == 22) {
                if (animationEnded) {
                    setState(normalizeState((byte) 0));
                    engine.goBackTo(8);
                }
            } else {
                moved = this.handleInput(heldKey, pressedKey, animationEnded);
            }
        } else if (animationEnded) {
            if (lives > 1) {
                --this.lives;
                this.hp = this.maxHp;
                this.recover();
                // restorePos is used only when the current spot is not high ground; it returns the
                // actor to the last point savePos recorded.
                if (!map.isHighAt(posX, posY)) {
                    this.restorePos();
                }
                this.sprite.start((byte) -1);
            } else {
                this.visible = false;
                engine.pushState((byte) 7);
            }
        }
        // After a move the view is recentred, the step is taken, and any high-ground landing is
        // saved as the respawn point.
        if (moved) {
            world.requestRecenter();
            this.moveForward();
            if (map.isHighAt(posX, posY)) {
                this.savePos();
            }
        }
    }

    public final void applyDifficulty() {
    }


    /**
     * Returns whether this tick should move the actor. Keys arrive as state values, and -128 falls
     * outside every band (Math.abs keeps it at 128), so it acts as release. Example of the double
     * tap: a walk press at frame 100 stores 100; another at 103 passes 104 > 103 and starts a run,
     * while one at 104 fails and walks again with a new stamp.
     */
    public final boolean handleInput(final byte heldKey, final byte pressedKey, final boolean animationEnded) {
        if (isStandState(state) || isChargingState(state)) {
            if (isWalkState(heldKey)) {
                if (heldKey == normalizeState((byte) 5)) {
                    if (lastStamp + 4 > GameScreen.frameCount) {
                        lastStamp = 0;
                        setState(normalizeState((byte) 10));
                        return true;
                    }
                    lastStamp = GameScreen.frameCount;
                    setState(normalizeState((byte) 5));
                    return true;
                }
                // Walk directions other than the band-5 key start walking without a double-tap
                // check.
                setState(heldKey);
            } else if (isAnyJumpState(pressedKey)) {
                return this.tryJump(false);
            } else if (isDefendState(heldKey)) {
                setState(normalizeState((byte) 55));
            } else if (isNormalAttackState(pressedKey)) {
                // pressCount starts at 0, so the first press only sets waiting. A charged attack
                // fires only when a press comes after the counter has filled.
                if (this.isCounterFull()) {
                    setState(normalizeState((byte) 25));
                    engine.playSound((byte) 5);
                    this.updateAttack(state);
                    this.pressCount = 0;
                    this.waiting = false;
                } else {
                    this.waiting = true;
                }
            } else if (waiting && isNormalAttackState(heldKey)) {
                // At 2 counted presses the state enters the 65 band, which keeps this branch
                // reachable through isChargingState.
                if (this.pressCount == 2) {
                    setState(normalizeState((byte) 65));
                }
                // When the counter is full the actor drops back to standing with pressCount still
                // at 12. The next attack press then passes isCounterFull and fires the charged 25
                // attack.
                if (isCounterFull()) {
                    setState(normalizeState((byte) 0));
                    this.waiting = false;
                } else {
                    ++this.pressCount;
                }
            } else if (waiting) {
                this.waiting = false;
                this.pressCount = 0;
                setState(normalizeState((byte) 15));
                engine.playSound((byte) 5);
                updateAttack(state);
            }
            return false;
        }
        // Walking keeps moving. Pressing the current direction again within 4 frames runs, and
        // releasing every key stands.
        if (isWalkState(state)) {
            if (pressedKey == state) {
                if (lastStamp + 4 > GameScreen.frameCount) {
                    lastStamp = 0;
                    setState(normalizeState((byte) 10));
                    return true;
                }
            } else {
                if (heldKey == -128) {
                    setState(normalizeState((byte) 0));
                    return false;
                }
            }
        } else if (isRunState(state)) {
            // Releasing every key while running enters the 45 band, which keeps moving until its
            // animation ends.
            if (heldKey == -128) {
                setState(normalizeState((byte) 45));
                return true;
            }
        } else if (isRunStopState(state)) {
            if (animationEnded) {
                setState(normalizeState((byte) 0));
                return false;
            }
            if (isAnyJumpState(pressedKey)) {
                // The world-cleared flags 31 and 30 unlock the run-jump and the dash from the 45 band.
                if (world.getFlag(31)) {
                    return this.tryJump(true);
                }
            } else if (isNormalAttackState(heldKey) && world.getFlag(30)) {
                return this.tryLedge();
            }
            return true;
        } else if (isDashAttackState(state)) {
            if (animationEnded) {
                setState(normalizeState((byte) 0));
                this.resetAttack();
                return false;
            }
            return true;
        } else if (isDefendState(state)) {
            if (heldKey == -128) {
                setState(normalizeState((byte) 0));
            }
            return false;
        } else if (isBlockState(state)) {
            if (heldKey == -128) {
                setState(normalizeState((byte) 0));
            } else if (!skipNext) {
                setState(normalizeState((byte) 55));
            }
            skipNext = false;
            return true;
        }
        return true;
    }

    private byte getFrameCount(final byte s) {
        // Length of the state's animation, cast to byte; tryJump uses it as the farthest number of
        // jump steps.
        return (byte) this.animationFor(s, sprites).length;
    }

    /**
     * Returns true only when the hit puts the actor in the hurt band 50. A hit absorbed by tryMove
     * does no damage. A jumping actor over low ground takes the damage but keeps jumping.
     */
    public final boolean takeHit(final int hitAttack, final byte attackerState, final byte effect) {
        if (tryMove(attackerState)) {
            skipNext = true;
            return false;
        }
        this.applyDamage(this.damageAfterDefense(hitAttack));
        if (!this.hurt) {
            // The flag is set once per attack and cleared only by recover, so a second hit
            // during an attack does not restart the effect.
            this.hurt = true;
            this.sprite.start(effect);
            if (!isAnyJumpState(state) || map.isHighAt(posX, posY)) {
                this.resetAttack();
                setState(normalizeState((byte) 50));
                return true;
            }
        }
        return false;
    }

    /**
     * The defence bands: 55, entered with *, and 80, its turn to block.
     */
    public final boolean isProtectedState(final byte s) {
        return isDefendState(s) || isBlockState(s);
    }

    /**
     * The attack bands that updateAttack powers.
     */
    public final boolean isAttackingState(final byte s) {
        return isNormalAttackState(s) || isDashAttackState(s) || isChargedAttackState(s) || isAnyJumpState(s);
    }

    /**
     * Same facing test as tryMove, but it only reports the answer and changes no state.
     */
    public final boolean canMove(final byte px) {
        if (!isDefendState(state) && !isBlockState(state)) {
            return false;
        }
        // Direction inside the band, with the sign kept: state 57 gives 2 and -57 gives -2.
        final byte facing = (byte) (state % 5);
        final byte desired = this.mirrorState(px);
        if (facing != desired && this.prevState(facing) != desired && this.nextState(facing) != desired) {
            return false;
        }
        return true;
    }

    public final boolean tryMove(final byte px) {
        if ((!isDefendState(state) && !isBlockState(state)) || px == -128) {
            return false;
        }
        final byte facing = (byte) (state % 5);
        final byte desired = this.mirrorState(px);
        if (facing == desired || this.prevState(facing) == desired || this.nextState(facing) == desired) {
            // Unless the actor is already blocking in exactly that direction, it turns to the
            // mirrored direction and enters the 80 band.
            if (!isBlockState(state) || facing != desired) {
                setState(desired);
                setState(normalizeState((byte) 80));
            }
            return true;
        }
        return false;
    }

    public final void resetAttack() {
        this.attacking = false;
        this.currentAttack = attack;
    }

    public final void resetCooldown() {
        // tick lowers this by one on each tick while isCoolingDown holds.
        this.cooldown = 8;
    }

    public final void addProgress(final int amount) {
        // Only adds exp; the level-up check runs on the next tick.
        exp += amount;
    }

    private boolean isCounterFull() {
        // Exactly 12: pressCount is incremented only while this is false, so it stops at 12.
        if (this.pressCount == 12) {
            return true;
        }
        return false;
    }

    public final void unload() {
        if (sprites != null) {
            sprites.unload();
            sprites = null;
        }
        if (sprite != null) {
            sprite.unload();
        }
    }

    /**
     * Chooses run-jump 35 when activeMode is set, else jump 30, and always returns true. It scans
     * from the farthest step back toward the actor for a tile compatible with the current one.
     * Example: with 6 frames and an x step of 4, it tests x+24, x+20, down to x+4. A match sets
     * bounces to that step count.
     */
    public final boolean tryJump(final boolean activeMode) {
        byte targetState = this.normalizeState(activeMode ? (byte) 35 : (byte) 30);
        final int x = posX;
        final int y = posY;
        byte tile = map.getSurfaceTile(x, y);
        this.bounces = 0;
        byte step = this.getFrameCount(targetState);
        int checkX = x + step * this.stepXFor(targetState, false);
        int checkY = y + step * this.stepYFor(targetState, false);
        byte nextTile;
        // scan from the farthest reachable point back toward the player
        do {
            nextTile = map.getSurfaceTile(checkX, checkY);
            if (this.map.isCompatible(tile, nextTile)) {
                this.bounces = step;
                setState(targetState);
                this.engine.playSound((byte) 5);
                this.updateAttack(state);
                return true;
            }
            checkX -= this.stepXFor(targetState, false);
            checkY -= this.stepYFor(targetState, false);
        } while (--step > 0);
        // No match: nextTile is the tile one step ahead. A blocking or special tile starts a fall.
        // Any other tile plays the jump in place with bounces 0.
        if (map.isBlockingType(nextTile)) {
            if (Math.abs(state % 5) < 2) {
                // Directions with |state % 5| below 2 measure the fall from the map height; the
                // others measure it from the current y.
                baseY = map.getHeight(true);
            } else {
                this.baseY = posY;
            }
            // Saves a stand state for restoreState to use after a short landing.
            this.saveState(normalizeState((byte) 0), (byte) 0, (byte) 0);
            setState(this.normalizeState((byte) 40));
        } else if (map.isSpecialType(nextTile)) {
            this.baseY = posY;
            this.saveState(normalizeState((byte) 0), (byte) 0, (byte) 0);
            setState(this.normalizeState((byte) 40));
        } else {
            setState(targetState);
            this.engine.playSound((byte) 5);
            this.updateAttack(state);
        }
        return true;
    }

    public final void recover() {
        // Clearing hurt lets the next takeHit start the effect again.
        setState(normalizeState((byte) 0));
        hurt = false;
        resetCooldown();
    }

    public final void load() {
        if (sprites == null) {
            // Loaded only once; later instances reuse the static sheet.
            sprites = super.loadSheet("/play0206.png", "/0206.bin");
        }
    }

    /**
     * Takes one step in the current state's direction; what happens depends on whether the state
     * moves, falls or jumps.
     */
    public final void moveForward() {
        final int x = posX + stepXFor(state, true);
        final int y = posY + stepYFor(state, true);
        final boolean outOfBounds = x < 0 || y < 0 || x >= map.getWidth(true) || y >= map.getHeight(true);

        if (isMovable(state)) {
            if (outOfBounds) {
                // A moving state that would leave the map is handed to applyConveyor and does not
                // step.
                map.applyConveyor(this);
                return;
            }
            byte tile = map.getSurfaceTile(x, y);
            // Surface tiles 11 and above are stepped onto directly. A blocking tile in a direction
            // with |state % 5| >= 2 starts a fall after saving the state, frame and tick. Any
            // other case tries a sidestep.
            if (tile >= 11) {
                moveTo(x, y, true);
            } else if (map.isBlockingType(tile)) {
                if (Math.abs(state % 5) >= 2) {
                    moveTo(x, y, false);
                    baseY = y;
                    saveState(state, frame, tick);
                    setState(normalizeState((byte) 40));
                } else {
                    tryStep(state);
                }
            } else {
                tryStep(state);
            }
        } else if (isFalling()) {
            if (outOfBounds) {
                // Falling off the map sets hp to 0, so the next tick enters the dying band.
                hp = 0;
                return;
            }
            moveTo(x, y, false);
            if (map.isPassable(x, y)) {
                // Each whole 8 beyond a drop of 24 costs maxHp/8, passed negated to applyDamage.
                // With maxHp 200, a drop of 60 leaves 36, 36/8 = 4, and 25 * 4 = 100. A drop of 30
                // costs nothing but still hurts the actor, while 24 or less restores the saved
                // state.
                int distance = y - this.baseY;
                if (distance > 24) {
                    distance -= 24;
                    applyDamage(-((maxHp / 8) * (distance / 8)));
                    setState(normalizeState((byte) 50));
                } else {
                    restoreState();
                }
            }
        } else if (isAnyJumpState(state)) {
            if (outOfBounds) {
                return;
            }
            if (bounces > 0) {
                moveTo(x, y, true);
                bounces = (byte) (bounces - 1);
            }
        }
    }

    // tries to sidestep an obstacle in one direction, then the opposite one
    private boolean tryStep(final int step) {
        int offsetX = 0;
        int offsetY = 0;
        final int halfLeft = this.stepXFor(8, false);
        final int halfRight = this.stepYFor(8, false);

        // Only state values -8, -6, 6 and 8 get a sidestep; any other state returns false without
        // moving. The offsets come from the step of state 8.
        switch (step) {
            case -8:
                offsetX = halfLeft;
                offsetY = halfRight;
                break;
            case -6:
                offsetX = -halfLeft;
                offsetY = halfRight;
                break;
            case 6:
                offsetX = halfLeft;
                offsetY = halfRight;
                break;
            case 8:
                offsetX = -halfLeft;
                offsetY = halfRight;
                break;
            default:
                return false;
        }
        if (facing != 0) {
            offsetY <<= 1;
        }
        for (int attempt = 0; attempt < 2; ++attempt) {
            final int nx = posX + offsetX;
            final int ny = posY + offsetY;
            // Each offset, and then its negation, is taken only if the point one step further in
            // that direction is high ground.
            if (map.isHighAt(nx + stepXFor(step, false), ny + stepYFor(step, false))) {
                moveTo(nx, ny, true);
                return true;
            }
            offsetX = -offsetX;
            offsetY = -offsetY;
        }
        return false;
    }

    /**
     * Looks one step ahead in the 20-band direction. If that tile is special next to the current
     * one, it enters the 20 band with its attack value.
     */
    public final boolean tryLedge() {
        int x = posX;
        int y = posY;
        byte tile = map.getSurfaceTile(x, y);
        byte neighborState = normalizeState((byte) 20);
        byte neighborTile = map.getSurfaceTile(x + stepXFor(neighborState, false), y + stepYFor(neighborState, false));
        if (map.isAdjacentSpecial(tile, neighborTile)) {
            setState(neighborState);
            updateAttack(state);
            return true;
        }
        return false;
    }

    /**
     * Every band predicate writes Math.abs into the inherited tmpX, which the next call
     * overwrites. Negative states fall in the same band as positive ones.
     */
    public final boolean isChargingState(final int s) {
        tmpX = Math.abs(s);
        if (tmpX >= 65 && tmpX < 70) {
            return true;
        }
        return false;
    }

    public final void updateAttack(final byte s) {
        this.attacking = true;
        short newAttack = this.attack;
        // Later checks apply only when earlier ones fail; any state outside these four bands keeps
        // the base attack.
        if (isJumpState(s)) {
            newAttack = this.jumpAttack;
        } else if (isRunJumpState(s)) {
            newAttack = this.runJumpAttack;
        } else if (isChargedAttackState(s)) {
            newAttack = this.chargeAttack;
        } else if (isDashAttackState(s)) {
            newAttack = this.dashAttack;
        }
        // In the 15 band every fourth call switches at random to the 20 or 25 band and adds 5 to
        // the attack. The other calls only count up.
        if (this.isNormalAttackState(state)) {
            if (this.frameCounter >= 3) {
                this.frameCounter = 0;
                if ((engine.nextRandom() & 1) == 0) {
                    setState(normalizeState((byte) 20));
                } else {
                    setState(normalizeState((byte) 25));
                }
                newAttack += 5;
            } else {
                frameCounter = (byte) (frameCounter + 1);
            }
        } else {
            this.frameCounter = 0;
        }
        // Effect type 2 doubles the result, so runJumpAttack 100 becomes 200.
        if (sprite.effectType == 2) {
            newAttack <<= 1;
        }
        currentAttack = newAttack;
    }

    public final boolean isDying() {
        // Band 60 is entered from tick once hp reaches 0 or below.
        tmpX = Math.abs(state);
        if (tmpX >= 60 && tmpX < 65) {
            return true;
        }
        return false;
    }

    public final boolean isHurt() {
        tmpX = Math.abs(state);
        if (tmpX >= 50 && tmpX < 55) {
            return true;
        }
        return false;
    }

    public final boolean isStandState(final int s) {
        tmpX = Math.abs(s);
        if (tmpX >= 0 && tmpX < 5) {
            return true;
        }
        return false;
    }

    public final boolean isMovable(final int s) {
        // isHurt tests the current state rather than s, so any s counts as movable while the actor
        // is hurt.
        if ((isWalkState(s)) || (isRunState(s)) || (isRunStopState(s)) || (isDashAttackState(s)) || (isHurt()) || (isBlockState(s))) {
            return true;
        }
        return false;
    }

    public final boolean isWalkState(final int s) {
        tmpX = Math.abs(s);
        if (tmpX >= 5 && tmpX < 10) {
            return true;
        }
        return false;
    }

    public final boolean isRunState(final int s) {
        tmpX = Math.abs(s);
        if (tmpX >= 10 && tmpX < 15) {
            return true;
        }
        return false;
    }

    public final boolean isDashAttackState(final int s) {
        tmpX = Math.abs(s);
        if (tmpX >= 20 && tmpX < 25) {
            return true;
        }
        return false;
    }

    public final boolean isRunStopState(final int s) {
        tmpX = Math.abs(s);
        if (tmpX >= 45 && tmpX < 50) {
            return true;
        }
        return false;
    }

    public final boolean isDefendState(final int s) {
        tmpX = Math.abs(s);
        if (tmpX >= 55 && tmpX < 60) {
            return true;
        }
        return false;
    }

    public final boolean isAnyJumpState(final int s) {
        // Jump 30 or run-jump 35; both are excluded from facing updates and shake damage in tick.
        if ((isJumpState(s)) || (isRunJumpState(s))) {
            return true;
        }
        return false;
    }

    public final boolean isBlockState(final int s) {
        tmpX = Math.abs(s);
        if (tmpX >= 80 && tmpX < 85) {
            return true;
        }
        return false;
    }

    public final boolean isFalling() {
        // Band 40 is entered from tryJump and from moveForward when the ground ahead blocks.
        tmpX = Math.abs(state);
        if (tmpX >= 40 && tmpX < 45) {
            return true;
        }
        return false;
    }

    public final boolean isFallingInPit() {
        // Band 70 is entered from tick over a pit; like dying, it costs a life when its animation
        // ends.
        tmpX = Math.abs(state);
        if (tmpX >= 70 && tmpX < 75) {
            return true;
        }
        return false;
    }

    public final boolean isJumpState(final int s) {
        tmpX = Math.abs(s);
        if (tmpX >= 30 && tmpX < 35) {
            return true;
        }
        return false;
    }

    public final boolean isRunJumpState(final int s) {
        tmpX = Math.abs(s);
        if (tmpX >= 35 && tmpX < 40) {
            return true;
        }
        return false;
    }

    public final boolean isNormalAttackState(final int s) {
        tmpX = Math.abs(s);
        if (tmpX >= 15 && tmpX < 20) {
            return true;
        }
        return false;
    }

    public final boolean isChargedAttackState(final int s) {
        tmpX = Math.abs(s);
        if (tmpX >= 25 && tmpX < 30) {
            return true;
        }
        return false;
    }

    public final void draw(final Graphics g, final int rx, final int ry) {
        // An effect at the feet (offset 0) is drawn under the actor, a raised one on top.
        if (sprite.visible && sprite.finished()) {
            sprite.draw(g, rx, ry);
        }
        super.draw(g, rx, ry);
        if (sprite.visible && !sprite.finished()) {
            sprite.draw(g, rx, ry);
        }
    }

    public final SpriteSheet getSheet() {
        // Returns the shared static sheet, which is null before load or after unload.
        return sprites;
    }

    public final void update() {
    }

    /**
     * Default stats for a new game, starting at level 1 so the first level-up is at 20.
     */
    public final void reset() {
        // With 3 lives, tick respawns the actor twice, and the third loss pushes screen 7.
        this.lives = 3;
        this.maxHp = 200;
        this.hp = this.maxHp;
        attack = 50;
        exp = 0;
        defense = 50;
        this.level = 1;
        this.points = 0;
        this.chargeAttack = 66;
        this.jumpAttack = 58;
        this.runJumpAttack = 100;
        this.dashAttack = 60;
        hurt = false;
        givenEffect = -1;
        this.frameCounter = 0;
    }

    public final void readExtra(final DataInputStream dis) throws Exception {
    }
}

/*
 * Spawn gate with 480 hp that stays hidden until its spawn condition holds, takes hits from the
 * player, and on defeat kills every Enemy bound to its spawnId. SpriteManager drives it:
 * collectVisible sets collidable and tick runs each frame, and tick routes player hits through
 * canInteract into onTouch. update drops the gate's slot once its world flag is set. A hit saves
 * the state and enters 10..14, and close restores the saved state. setMode links another slot,
 * which resetSlot makes visible again once the counter reaches maxCounter.
 */
package unnamed;

import java.io.DataInputStream;

public final class EnemyGate extends GameActor
{
    /**
     * Shared by every instance: load creates it only while it is null, and unload frees it for all
     * gates at once.
     */
    private static SpriteSheet sheet;
    private byte counter;
    private byte maxCounter;
    /**
     * Slot index of the linked sprite, or -1 when none; counter only advances while this is set.
     */
    private byte linkedIndex;

    public EnemyGate(final GameScreen gameScreen, final TileMap tileMap, final SpriteManager spriteManager, final byte group) {
        super(gameScreen, tileMap, spriteManager, group);
        // Kind 10 matches case 10 in SpriteManager.createSprite and lets readSprite reuse this
        // instance for kind-10 records.
        kind = 10;
    }

    public final void load() {
        if (EnemyGate.sheet == null) {
            EnemyGate.sheet = this.loadSheet("/sprite-6.png", "/ENEMY_GATE.bin");
        }
    }

    public final void update() {
        // onTouch sets this flag on defeat; group holds this actor's slot index, so the gate
        // leaves the active set but stays loaded for reuse.
        if (GameActor.world.getFlag(spawnId)) {
            GameActor.world.deactivate(group);
        }
    }

    public final void unload() {
        if (EnemyGate.sheet != null) {
            EnemyGate.sheet.unload();
            EnemyGate.sheet = null;
        }
    }

    public final void reset() {
        maxHp = 480;
        hp = maxHp;
        exp = 30;
        // Defense follows the player's attack stat minus 6, for example attack 20 gives 14;
        // damageAfterDefense applies it.
        defense = (short)(GameActor.player.attack - 6);
        givenEffect = -1;
        maxCounter = 16;
        counter = 0;
        linkedIndex = -1;
    }

    public final SpriteSheet getSheet() {
        return EnemyGate.sheet;
    }

    public final void readExtra(final DataInputStream dataInputStream) throws Exception {
        // Shifts the position 16 px left when state is 1 and 16 px right otherwise, and 8 px up;
        // the stream is not read.
        final int n = (state == 1) ? -16 : 16;
        this.moveTo(posX + n, posY - 8, false);
    }

    public final void tick(final byte b, final byte b2) {
        if (!visible) {
            // Appears only when no active sprite has param as its spawnId and the random roll is
            // at most flag; nothing else runs on such a tick.
            if (GameActor.world.getGlobalSprite(param) == null && GameActor.engine.nextRandom() <= flag) {
                visible = true;
            }
            return;
        }
        final boolean advanceFrame = this.advanceFrame();
        // Counts ticks while linked; when counter reaches 16, resetSlot shows the linked sprite
        // again and clears the link.
        if (linkedIndex != -1) {
            if (counter >= maxCounter) {
                this.resetSlot();
            }
            else {
                ++counter;
            }
        }
        // collectVisible clears collidable for sprites that are out of view or invisible, so those
        // gates skip hit checks.
        if (!collidable) {
            return;
        }
        if (GameActor.world.canInteract(GameActor.player, this)) {
            this.onTouch(GameActor.player.currentAttack, GameActor.player.state, (byte)(-1));
            return;
        }
        // Leaves the hit states 10..14 on a tick where advanceFrame returns true.
        if (advanceFrame && this.isNearPlayer()) {
            this.close();
        }
    }

    /**
     * Returns true either way. On defeat the gate hides, sets its flag so it stays gone, grants
     * exp as progress and releases the enemies bound to it. Otherwise it saves its state and enters
     * state 10, but not again while already in 10..14, so the saved state is not overwritten.
     */
    public final boolean onTouch(final int n, final byte b, final byte b2) {
        if (this.applyDamage(this.damageAfterDefense(n))) {
            visible = false;
            GameActor.world.setFlag(spawnId, true);
            GameActor.world.deactivate(group);
            GameActor.player.addProgress(exp);
            // kill the enemies bound to this gate
            for (byte b3 = 0; b3 < 40; ++b3) {
                GameActor sprite;
                if ((sprite = GameActor.world.getSprite(b3)) != null && sprite.param == spawnId && sprite instanceof Enemy) {
                    // Setting param to -1 unbinds the enemy, so a later scan for this spawnId no
                    // longer matches it.
                    sprite.param = -1;
                    sprite.hp = 0;
                }
            }
            return true;
        }
        if (!hurt || !this.isNearPlayer()) {
            hurt = true;
            this.saveState(state, (byte)0, (byte)0);
            this.setState(this.normalizeState((byte)10));
        }
        return true;
    }

    public final void close() {
        hurt = false;
        this.restoreState();
    }

    public final void setMode(final byte linkedIndex) {
        // An existing link is released first, so its sprite is made visible again before the new
        // index replaces it.
        if (this.linkedIndex != -1) {
            this.resetSlot();
        }
        this.linkedIndex = linkedIndex;
        this.setAnimOpen();
    }

    public final void resetSlot() {
        GameActor.world.getSprite(linkedIndex).visible = true;
        counter = 0;
        linkedIndex = -1;
        this.setAnimIdle();
    }

    public final void setAnimOpen() {
        this.setState(this.normalizeState((byte)5));
    }

    public final void setAnimIdle() {
        this.setState(this.normalizeState((byte)0));
    }

    /**
     * True when |state| is 10..14, the range onTouch enters through state 10: -12 gives true, 15
     * gives false.
     */
    public final boolean isNearPlayer() {
        byte absState;
        if ((absState = (byte)Math.abs(state)) < 10 || absState >= 15) {
            return false;
        }
        return true;
    }
}

/*
 * Makes an actor follow a target and apply a timed status effect to it. start first reverts any
 * earlier defense change through slowOwner, then applies the new type's defense boost, takes
 * duration and animation state from the per-type tables and runs one tick. Each tick steps the
 * animation, counts duration down, calls applyDamage on the target for types 0 and 6, and moves
 * onto the target's position. When duration runs out, the defense change is reverted and the
 * effect hides. The sprite sheet is static and shared by every instance.
 */
package unnamed;

import java.io.DataInputStream;

public final class Effect extends GameActor {
    private static SpriteSheet sprite;
    private GameActor effectTarget;
    public short duration;
    public byte effectType;
    /**
     * Indexed by effectType, so types run from 0 to 8; start keeps -1 away from these lookups.
     */
    private static final short[] TYPE_DURATIONS = new short[]{8, 36, 128, 128, 8, 256, 96, 16, 8};
    private static final byte[] TYPE_LEVELS = new byte[]{0, 1, 2, 3, 3, 2, 4, 3, 3};
    private byte yOffset;

    public Effect(GameScreen screen, TileMap map, SpriteManager sprites, byte type, GameActor target) {
        super(screen, map, sprites, type);
        this.kind = 99;
        this.effectTarget = target;
        this.load();
    }

    public final void load() {
        if (sprite == null) {
            sprite = super.loadSheet("/ztxg-3.png", "/EFFECT.bin");
        }

    }

    public final void update() {
    }

    public final void unload() {
        if (sprite != null) {
            sprite.unload();
            sprite = null;
        }

    }

    public final void reset() {
    }

    public final void readExtra(DataInputStream stream) throws Exception {
    }

    public final SpriteSheet getSheet() {
        return sprite;
    }

    /**
     * Reverses the defense change made in start. Type 3 raised it by half, so 30 becomes 45 and
     * removing a third gives 30. Type 5 raised it by a quarter, so 40 becomes 50 and removing a
     * fifth gives 40.
     */
    public final void slowOwner() {
        if (this.effectType == 3) {
            this.effectTarget.defense -= this.effectTarget.defense / 3;
        } else {
            if (this.effectType == 5) {
                this.effectTarget.defense -= this.effectTarget.defense / 5;
            }

        }
    }

    public final void tick(byte first, byte second) {
        if (this.visible && this.duration > 0) {
            this.advanceFrame();
            --this.duration;
            if (this.effectType == 0) {
                this.effectTarget.applyDamage(-1);
            } else {
                if (this.effectType == 6) {
                    this.effectTarget.applyDamage(1);
                }

            }

            if (this.effectType >= 2) {
                // For types 2 and above the offset follows the target's minOffset on every tick,
                // while types 0 and 1 keep the 0 set in start.
                this.yOffset = this.effectTarget.minOffset();
            }

            this.moveTo(this.effectTarget.posX, this.effectTarget.posY + this.yOffset, false);
        } else {
            // effectType becomes -1 right after this call, so later calls to slowOwner do nothing
            // and the defense is restored only once.
            this.slowOwner();
            this.effectType = -1;
            this.visible = false;
        }
    }

    public final void start(byte type) {
        // undo the previous effect's change before applying the new one
        this.slowOwner();
        this.effectType = type;
        if (this.effectType == -1) {
            this.visible = false;
        } else {
            this.visible = true;
            if (this.effectType == 3) {
                this.effectTarget.defense += this.effectTarget.defense >> 1;
            } else if (this.effectType == 5) {
                this.effectTarget.defense += this.effectTarget.defense >> 2;
            }

            this.duration = TYPE_DURATIONS[this.effectType];
            this.setState(TYPE_LEVELS[this.effectType]);
            this.yOffset = 0;
            // The first tick runs at once, so a type 0 effect with duration 8 has 7 ticks left
            // after start.
            this.tick(type, type);
        }
    }

    public final boolean finished() {
        return this.yOffset == 0;
    }
}

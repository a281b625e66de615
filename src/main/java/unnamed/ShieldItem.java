/*
 * Represents a pickup: each tick it animates and, when the player's box overlaps it, starts effect
 * givenEffect on the player's sprite and removes itself by setting its spawnId flag and
 * deactivating its group. update checks that same flag, so a pickup already taken drops out of its
 * group again. readExtra, update and tick are final, so subclasses can change only the sheet, the
 * effect number and activate.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Pickup of kind 4, and the base of the other pickups. The player walks over it, gets the Effect
 * whose type is givenEffect, and the pickup is gone. Its sheet is static and shared by all instances.
 */
public class ShieldItem extends GameActor {
    private static SpriteSheet sheet;

    public ShieldItem(GameScreen engine, TileMap map, SpriteManager world, byte group) {
        super(engine, map, world, group);
        this.kind = 4;
    }

    public void load() {
        if (sheet == null) {
            sheet = loadSheet("/sprite-1.png", "/SHIELD.bin");
        }
    }

    public void unload() {
        if (sheet != null) {
            sheet.unload();
            sheet = null;
        }
    }

    /**
     * Effect type 3 raises defence by half for 128 ticks.
     */
    public void reset() {
        givenEffect = 3;
    }

    public SpriteSheet getSheet() {
        return sheet;
    }

    /**
     * Reads no bytes: pickups carry nothing beyond the fields GameActor reads.
     */
    public final void readExtra(DataInputStream dis) throws Exception {
    }

    public final void update() {
        if (world.getFlag(this.spawnId)) {
            world.deactivate(this.group);
        }
    }

    public final void tick(byte keyHeld, byte keyPressed) {
        // Once taken the pickup is hidden, so a later overlap before the group is deactivated
        // cannot give the effect twice.
        if (!this.visible) {
            return;
        }
        this.advanceFrame();
        if (player.overlaps(this)) {
            // The effect starts on the player's sprite before activate hides the pickup.
            player.sprite.start(this.givenEffect);
            this.activate();
        }
    }

    public void activate() {
        this.visible = false;
        world.setFlag(this.spawnId, true);
        world.deactivate(this.group);
    }
}

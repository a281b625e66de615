/*
 * Represents a breakable: each tick, when world.canInteract reports contact with the player, it
 * loses hp equal to the player's current attack after its defence. A hit that leaves hp above 0
 * starts a 6-tick cooldown that skips contact checks; a hit to 0 or below hides it, sets its
 * spawnId flag and deactivates its group. update checks that flag, so a broken one drops out of
 * its group again.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Breakable of kind 11, and the base of the other breakables. The player's live attack takes its
 * hp; at 0 it is gone. Its sheet is static and shared by all instances.
 */
public class TotemItem extends GameActor {
    private static SpriteSheet sheet;

    public TotemItem(GameScreen engine, TileMap map, SpriteManager world, byte group) {
        super(engine, map, world, group);
        this.kind = 11;
    }

    public void load() {
        if (sheet == null) {
            sheet = loadSheet("/sprite-3.png", "/TOTEM.bin");
        }
    }

    public void unload() {
        if (sheet != null) {
            sheet.unload();
            sheet = null;
        }
    }

    public void reset() {
        this.maxHp = 60;
        this.hp = this.maxHp;
        this.defense = 30;
        this.givenEffect = -1;
    }

    public SpriteSheet getSheet() {
        return sheet;
    }

    /**
     * Reads no bytes: breakables carry nothing beyond the fields GameActor reads.
     */
    public final void readExtra(DataInputStream dis) throws Exception {
    }

    public final void update() {
        if (world.getFlag(this.spawnId)) {
            world.deactivate(this.group);
        }
    }

    /**
     * After a hit the cooldown outlasts the swing, so one swing counts once.
     */
    public void tick(byte keyHeld, byte keyPressed) {
        this.advanceFrame();
        // While cooling down, contact is not checked at all, so no attack lands during those
        // ticks.
        if (this.isCoolingDown()) {
            --this.cooldown;
        } else if (world.canInteract(player, this)) {
            this.applyDamage(this.damageAfterDefense(player.currentAttack));
            // hp can go below 0; any value at or below 0 counts as broken.
            if (this.hp <= 0) {
                this.activate();
            } else {
                // The fatal hit sets no cooldown, since activate hides the actor and deactivates
                // its group.
                this.cooldown = 6;
            }
        }
    }

    public void activate() {
        this.visible = false;
        world.setFlag(this.spawnId, true);
        world.deactivate(this.group);
    }
}

/*
 * Only sets numbers and a sheet for this enemy, with behaviour inherited from JryEnemy; unlike the
 * other kinds shown, refilling its cooldown2 also calls world.shake.
 */
package unnamed;

/**
 * kind 16 enemy. Its sheet is static and shared by all instances.
 */
public final class RockEnemy extends JryEnemy {
    private static SpriteSheet sheet;

    public RockEnemy(GameScreen engine, TileMap map, SpriteManager manager, byte id) {
        super(engine, map, manager, id);
        this.kind = 16;
    }

    public final void load() {
        if (sheet == null) {
            sheet = loadSheet("/rock-f.png", "/rock.bin");
        }
    }

    public final void unload() {
        if (sheet != null) {
            sheet.unload();
            sheet = null;
        }
    }

    public final void reset() {
        maxHp = 90;
        hp = maxHp;
        attack = 64;
        // CombatTest waits for the player's exp to reach exactly this 70 after the rock is
        // defeated, then expects level 2.
        exp = 70;
        defense = 40;
        givenEffect = -1;
    }

    public final SpriteSheet getSheet() {
        return sheet;
    }

    /**
     * Its attack shakes the world, which hurts a player on the ground.
     */
    public final void resetCooldown() {
        cooldown2 = 10;
        // The shake comes each time the timer is refilled, not on every tick while it runs.
        world.shake();
    }

    public final void setAttackDelay() {
        cooldown = 8;
    }

    public final void resetWait() {
        waitTimer = 8;
    }
}

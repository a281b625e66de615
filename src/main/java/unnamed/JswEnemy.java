/*
 * Only sets numbers and a sheet for this enemy: stats, timer lengths and image files, with
 * behaviour inherited from JryEnemy. BossWorldsTest finishes kind 24 first and then waits for
 * level 4.
 */
package unnamed;

/**
 * kind 24 enemy. Its sheet is static and shared by all instances.
 */
public final class JswEnemy extends JryEnemy {
    private static SpriteSheet sheet;

    public JswEnemy(GameScreen engine, TileMap map, SpriteManager manager, byte id) {
        super(engine, map, manager, id);
        this.kind = 24;
    }

    public final void load() {
        if (sheet == null) {
            sheet = loadSheet("/jsw-f.png", "/jsw.bin");
        }
    }

    public final void unload() {
        if (sheet != null) {
            sheet.unload();
            sheet = null;
        }
    }

    public final void reset() {
        // maxHp is set before hp copies it; the 300 exp goes to the player who defeats it.
        maxHp = 300;
        hp = maxHp;
        attack = 85;
        exp = 300;
        defense = 70;
        givenEffect = -1;
    }

    public final SpriteSheet getSheet() {
        return sheet;
    }

    public final void resetCooldown() {
        // The longest timers of the three JryEnemy kinds shown: 12, 10 and 8.
        cooldown2 = 12;
    }

    public final void setAttackDelay() {
        cooldown = 10;
    }

    public final void resetWait() {
        waitTimer = 8;
    }
}

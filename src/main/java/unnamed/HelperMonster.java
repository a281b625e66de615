/*
 * Only sets numbers and a sheet: the stats, the three timer lengths and the image files; the
 * behaviour that uses them is inherited from JryEnemy.
 */
package unnamed;

/**
 * kind 25 enemy. Its sheet is static and shared by all instances.
 */
public final class HelperMonster extends JryEnemy {
    private static SpriteSheet sheet;

    public HelperMonster(GameScreen engine, TileMap map, SpriteManager manager, byte id) {
        super(engine, map, manager, id);
        this.kind = 25;
    }

    public final void load() {
        if (sheet == null) {
            sheet = loadSheet("/hm-f.png", "/hm.bin");
        }
    }

    public final void unload() {
        if (sheet != null) {
            sheet.unload();
            sheet = null;
        }
    }

    public final void reset() {
        // maxHp is set before hp is copied from it. givenEffect is 1 here, where JswEnemy and
        // RockEnemy use -1.
        maxHp = 300;
        hp = maxHp;
        attack = 80;
        exp = 300;
        defense = 68;
        givenEffect = 1;
    }

    public final SpriteSheet getSheet() {
        return sheet;
    }

    public final void resetCooldown() {
        // cooldown2 and cooldown are two separate timers, filled by resetCooldown and
        // setAttackDelay.
        cooldown2 = 8;
    }

    public final void setAttackDelay() {
        cooldown = 8;
    }

    public final void resetWait() {
        waitTimer = 6;
    }
}

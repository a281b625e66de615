/*
 * Reuses TotemItem's damage, cooldown and removal code with its own shared sheet and weaker
 * numbers: 40 hp and 20 defence against the totem's 60 and 30.
 */
package unnamed;

/**
 * Breakable of kind 15. The sheet is static and shared by all instances.
 */
public final class StickItem extends TotemItem {
    private static SpriteSheet sheet;

    public StickItem(GameScreen game, TileMap tileMap, SpriteManager spriteManager, byte type) {
        super(game, tileMap, spriteManager, type);
        this.kind = 15;
    }

    public final void load() {
        if (sheet == null) {
            sheet = this.loadSheet("/sprite-8.png", "/STICK.bin");
        }
    }

    public final void unload() {
        if (sheet != null) {
            sheet.unload();
            sheet = null;
        }
    }

    public final SpriteSheet getSheet() {
        return sheet;
    }

    public final void reset() {
        // maxHp is set before hp copies it; tick and activate come from TotemItem, so these
        // numbers and the sheet are all that differ.
        this.maxHp = 40;
        this.hp = this.maxHp;
        this.defense = 20;
        this.givenEffect = -1;
    }
}

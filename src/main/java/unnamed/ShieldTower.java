/*
 * Energy tower variant whose sprite sheet is static, loaded on first use and released for all
 * instances by unload.
 */
package unnamed;

/**
 * 护盾塔
 */
public final class ShieldTower extends EnergyTower {

    /** 资源 */
    private static SpriteSheet sheet;
    
    public ShieldTower(GameScreen engine, TileMap map, SpriteManager world, byte group) {
        super(engine, map, world, group);
        this.kind = 9;
    }

    public final void load() {
        if (sheet == null) {
            sheet = loadSheet("/sprite-1.png", "/SHIELD_TOWER.bin");
        }
    }

    public final void unload() {
        if (sheet != null) {
            sheet.unload();
            sheet = null;
        }
    }

    public final void reset() {
        this.maxHp = 120;
        hp = maxHp;
        // Defense tracks the player's attack when reset runs, e.g. attack 50 gives 46, so a raw
        // hit equal to that attack does 4 damage.
        this.defense = ((short) (this.player.attack - 4));
        this.givenEffect = 5;
        this.maxCounter = 127;
    }

    public final SpriteSheet getSheet() {
        return sheet;
    }
}

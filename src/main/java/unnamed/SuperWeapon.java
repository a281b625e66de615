/*
 * Shield item variant whose givenEffect is 2; its sheet is static, loaded once and released for
 * all instances by unload.
 */
package unnamed;

/**
 * 超级武器道具
 */
public final class SuperWeapon extends ShieldItem {

    private static SpriteSheet sheet;
    
    public SuperWeapon(GameScreen engine, TileMap map, SpriteManager world, byte group) {
        super(engine, map, world, group);
        this.kind = 5;
    }

    public final void load() {
        if (sheet == null) {
            sheet = loadSheet("/sprite-1.png", "/SUPER_WEAPON.bin");
        }
    }

    public final void unload() {
        if (sheet != null) {
            sheet.unload();
            sheet = null;
        }
    }

    public final void reset() {
        this.givenEffect = 2;
    }

    public final SpriteSheet getSheet() {
        return sheet;
    }
}

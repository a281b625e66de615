/*
 * Defines a destructible cask actor whose sprite sheet is static, so the first instance loads it
 * and every instance shares it until unload clears it. reset restores 24 hit points and no given
 * effect, and activation hides the cask, sets its spawn flag and deactivates its group.
 */
package unnamed;

public final class CaskSprite extends TotemItem {
    private static SpriteSheet sheet;

    public CaskSprite(GameScreen game, TileMap tileMap, SpriteManager spriteManager, byte type) {
        super(game, tileMap, spriteManager, type);
        this.kind = 12;
    }

    public final void load() {
        if (sheet == null) {
            sheet = this.loadSheet("/sprite-2.png", "/CASK.bin");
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
        this.maxHp = 24;
        this.hp = this.maxHp;
        this.givenEffect = -1;
    }

    public final void activate() {
        // Records spawnId in the world flags, then awards exp as progress.
        this.visible = false;
        world.setFlag(this.spawnId, true);
        world.deactivate(this.group);
        player.addProgress(this.exp);
    }
}

/*
 * Defines a tree actor with a shared, lazily loaded sheet. reset sets 500 hit points, 75 defense
 * and no given effect, and activation hides the tree, sets its spawn flag and deactivates its
 * group before crediting the player.
 */
package unnamed;

public final class TreeSprite extends TotemItem {
    private static SpriteSheet sheet;

    public TreeSprite(GameScreen game, TileMap tileMap, SpriteManager spriteManager, byte type) {
        super(game, tileMap, spriteManager, type);
        this.kind = 17;
    }

    public final void load() {
        if (sheet == null) {
            sheet = this.loadSheet("/sprite-9.png", "/TREE.bin");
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
        this.maxHp = 500;
        this.hp = this.maxHp;
        // exp is the progress awarded when the tree is activated.
        this.exp = 350;
        this.defense = 75;
        this.givenEffect = -1;
    }

    public final void activate() {
        this.visible = false;
        world.setFlag(this.spawnId, true);
        world.deactivate(this.group);
        player.addProgress(this.exp);
    }
}

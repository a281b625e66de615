/*
 * Defines a key actor with a shared, lazily loaded sheet; reset sets its given effect to 8.
 * Activation hides it, sets its spawn flag, then checks sprite slots 0 to 39 for the first kind-14
 * TimeDoor whose targetId equals this spawnId and triggers that door. The key's group is
 * deactivated only when no such door is found.
 */
package unnamed;

public final class KeySprite extends ShieldItem {
    private static SpriteSheet sheet;

    public KeySprite(GameScreen game, TileMap tileMap, SpriteManager spriteManager, byte type) {
        super(game, tileMap, spriteManager, type);
        this.kind = 7;
    }

    public final void load() {
        if (sheet == null) {
            sheet = this.loadSheet("/sprite-1.png", "/KEY.bin");
        }

    }

    public final void unload() {
        if (sheet != null) {
            sheet.unload();
            sheet = null;
        }

    }

    public final void reset() {
        this.givenEffect = 8;
    }

    public final void activate() {
        this.visible = false;
        world.setFlag(this.spawnId, true);
        boolean opened = false;

        for(int i = 0; i < 40; ++i) {
            GameActor actor;
            if ((actor = world.getSprite(i)) != null && actor.kind == 14 && ((TimeDoor)actor).targetId == this.spawnId) {
                opened = true;
                ((TimeDoor)actor).trigger();
                break;
            }
        }

        if (!opened) {
            world.deactivate(this.group);
        }

    }

    public final SpriteSheet getSheet() {
        return sheet;
    }
}

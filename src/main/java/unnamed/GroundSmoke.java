/*
 * A GroundFire variant of kind 3 with the same timing but a weaker attack, 8 above the player's
 * defense. Its static sheet hides GroundFire's, so each class loads and unloads its own.
 */
package unnamed;

public final class GroundSmoke extends GroundFire {
    private static SpriteSheet sprite;

    public GroundSmoke(GameScreen engine, TileMap map, SpriteManager manager, byte id) {
        super(engine, map, manager, id);
        this.kind = 3;
    }

    public final void load() {
        if (sprite == null) {
            sprite = loadSheet("/sprite-4.png", "/GROUND_SMOKE.bin");
        }
    }

    public final void unload() {
        if (sprite != null) {
            sprite.unload();
            sprite = null;
        }
    }

    public final SpriteSheet getSheet() {
        return sprite;
    }

    public final void reset() {
        maxHp = 80;
        attack = (short) (player.defense + 8);
        hp = maxHp;
        givenEffect = 0;
    }
}

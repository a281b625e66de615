/*
 * A ShieldItem of kind 6 whose sprite sheet is loaded once into a static field shared by every
 * instance; reset only sets the effect it gives to 6.
 */
package unnamed;

public final class EnergyBall extends ShieldItem {
    private static SpriteSheet sheet;

    public EnergyBall(GameScreen engine, TileMap map, SpriteManager manager, byte id) {
        super(engine, map, manager, id);
        this.kind = 6;
    }

    public final void load() {
        if (sheet == null) {
            sheet = loadSheet("/sprite-1.png", "/ENERGY_BALL.bin");
        }
    }

    public final void unload() {
        if (sheet != null) {
            sheet.unload();
            sheet = null;
        }
    }

    public final void reset() {
        givenEffect = 6;
    }

    public final SpriteSheet getSheet() {
        return sheet;
    }
}

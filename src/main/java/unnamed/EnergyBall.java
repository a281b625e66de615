package unnamed;

public final class EnergyBall extends ShieldItem {
    /**
     * Shared by all instances. unload nulls it, so the next load reads it again.
     */
    private static SpriteSheet sprite3;

    public EnergyBall(GameScreen engine, TileMap map, SpriteManager manager, byte id) {
        super(engine, map, manager, id);
        this.kind = 6;
    }

    public final void load() {
        if (sprite3 == null) {
            sprite3 = loadSheet("/sprite-1.png", "/ENERGY_BALL.bin");
        }
    }

    public final void unload() {
        if (sprite3 != null) {
            sprite3.unload();
            sprite3 = null;
        }
    }

    public final void reset() {
        givenEffect = 6;
    }

    public final SpriteSheet getSheet() {
        return sprite3;
    }
}

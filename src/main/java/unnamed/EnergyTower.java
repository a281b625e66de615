/*
 * A TotemItem of kind 8 that is handled by TotemItem's tick until activate runs. Activation
 * refills the player's hp, grants exp and starts the effect on the player's sprite. The tower then
 * stays active, only animating, until its counter reaches maxCounter, which restores its own hp
 * and returns it to idle.
 */
package unnamed;

public class EnergyTower extends TotemItem {
    private static SpriteSheet sprite;
    private boolean active;
    private byte counter;
    public byte maxCounter;

    public EnergyTower(GameScreen engine, TileMap map, SpriteManager manager, byte id) {
        super(engine, map, manager, id);
        this.kind = 8;
    }

    public void load() {
        if (sprite == null) {
            sprite = loadSheet("/sprite-5.png", "/ENERGY_TOWER.bin");
        }
    }

    public void unload() {
        if (sprite != null) {
            sprite.unload();
            sprite = null;
        }
    }

    public void reset() {
        maxCounter = (byte) 127;
        maxHp = 100;
        hp = maxHp;
        // Defense follows the player's attack, 6 below it.
        defense = (short) (player.attack - 6);
        givenEffect = 4;
    }

    public SpriteSheet getSheet() {
        return sprite;
    }

    public final void tick(byte arg1, byte arg2) {
        if (this.active) {
            this.advanceFrame();

            // With maxCounter 127 the counter climbs from 0 to 127, and the 128th active tick
            // resets the tower.
            if (this.counter >= this.maxCounter) {
                this.counter = 0;
                this.hp = maxHp;
                this.setState(this.normalizeState((byte) 0));
                this.active = false;
            } else {
                ++this.counter;
            }
        } else {
            super.tick(arg1, arg2);
        }
    }

    public final void activate() {
        player.hp = player.maxHp;
        player.addProgress(this.exp);
        player.sprite.start(this.givenEffect);
        this.active = true;
    }
}

/*
 * A floor hazard that alternates between idle state 0 and burst state 5 using counters read from
 * the level data. During a burst it hits the player on every tick of contact with attack set 10
 * above the player's defense. timer2 first holds the initial delay and is then reloaded with the
 * burst or rest length at each switch.
 */
package unnamed;

import java.io.DataInputStream;

public class GroundFire extends GameActor {
    private static SpriteSheet sprite;

    public byte restTime, timer2, burstTime;
    
    public GroundFire(GameScreen engine, TileMap map, SpriteManager manager, byte id) {
        super(engine, map, manager, id);
        this.kind = 2;
    }

    public void load() {
        if (sprite == null) {
            sprite = loadSheet("/sprite-4.png", "/GROUND_FIRE.bin");
        }
    }

    public final void update() {
        if (world.getFlag(this.spawnId)) {
            world.deactivate(this.group);
        }
    }

    public void unload() {
        if (sprite != null) {
            sprite.unload();
            sprite = null;
        }
    }

    public void reset() {
        maxHp = 100;
        hp = maxHp;
        attack = (short) (player.defense + 10);
        givenEffect = 1;
    }

    /**
     * Level data order: initial delay, rest length, burst length.
     */
    public final void readExtra(DataInputStream stream) throws Exception {
        this.timer2 = stream.readByte();
        this.restTime = stream.readByte();
        this.burstTime = stream.readByte();
    }

    public SpriteSheet getSheet() {
        return sprite;
    }

    public final void tick(byte arg1, byte arg2) {
        this.advanceFrame();
        switch (this.state) {
            // With timer2 3, it counts down over three ticks and the burst starts on the fourth. A
            // burst loaded with b then hits on b + 1 ticks.
            case 0: {
                if (this.timer2 <= 0) {
                    this.attacking = true;
                    this.setState(this.normalizeState((byte) 5));
                    this.timer2 = this.burstTime;
                } else {
                    --this.timer2;
                }

                break;
            }

            case 5: {
                if (world.canInteract(this, player)) {
                    player.takeHit(this.attack, (byte) -128, this.givenEffect);
                }

                if (this.timer2 <= 0) {
                    this.attacking = false;
                    this.setState(this.normalizeState((byte) 0));
                    this.timer2 = this.restTime;
                } else {
                    --this.timer2;
                }

                break;
            }
        }
    }
}

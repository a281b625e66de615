/*
 * Door that, after staying open for duration ticks, closes itself and makes its target sprites
 * visible again. elapsed counts the open ticks and is cleared by reset and on closing. duration
 * comes from the level data after the parent's extra fields.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 合体门
 */
public final class TimeDoor extends DoorObject {

    /** 合体门资源 */
    private static SpriteSheet sheet;

    /** 已经消耗的时间 */
    private short elapsed;

    /** 可以消耗的时间 */
    private short duration;
    
    public TimeDoor(GameScreen engine, TileMap map,
                    SpriteManager world, byte group)
    {
        super(engine, map, world, group);
        this.kind = 14;
    }

    public final void load() {
        if (sheet == null) {
            sheet = loadSheet("/sprite-7.png", "/TIME_DOOR.bin");
        }
    }

    public final void unload() {
        if (sheet != null) {
            sheet.unload();
            sheet = null;
        }
    }

    public final void reset() {
        maxHp = 2000;
        hp = maxHp;
        elapsed = 0;
        givenEffect = -1;
    }

    public final SpriteSheet getSheet() {
        return sheet;
    }

    public final void readExtra(DataInputStream dis) throws Exception {
        super.readExtra(dis);
        // Read after the parent's extra fields, so the level data must store it in that order.
        duration = dis.readShort();
    }


    public final void tick(byte heldKey, byte pressedKey) {
        super.tick(heldKey, pressedKey);
        if (isOpen()) {
            // elapsed starts at 0, so a duration of 100 closes on the 101st open tick and a
            // duration of 0 on the first.
            if (elapsed >= duration) {
                closeDoor();
                // Scans the 40 sprite slots, skipping empty ones; each sprite whose spawnId
                // matches targetId has its world flag cleared and becomes visible.
                for (int i = 0; i < 40; i++) {
                    GameActor sprite;
                    if ((sprite = world.getSprite(i)) == null ||
                        sprite.spawnId != targetId)
                    {
                        continue;
                    }
                    world.setFlag(sprite.spawnId, false);
                    sprite.visible = true;
                }
                elapsed = 0;
            }
            else {
                elapsed++;
            }
        }
    }

}

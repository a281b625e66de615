/*
 * Models a door that blocks until the flag numbered targetId is set, then hides itself and sets
 * the flag of its own spawnId. readExtra takes targetId as one short from the actor's stream. The
 * sheet is loaded on the first load call, and one unload call releases it for every door. update
 * checks the door's own flag, so an opened door drops out of its group, while closeDoor clears
 * that flag so the door shows and blocks again.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Door of kind 13, and the base of TimeDoor. It blocks until the key whose spawnId is targetId has
 * been picked up. Its sheet is static and shared by all instances.
 */
public class DoorObject extends GameActor {
    private static SpriteSheet sheet;

    /** spawnId of the key that opens this door */
    public short targetId;

    public DoorObject(GameScreen engine, TileMap map, SpriteManager world, byte group) {
        super(engine, map, world, group);
        this.kind = 13;
    }

    public void load() {
        if (sheet == null) {
            sheet = loadSheet("/sprite-7.png", "/DOOR.bin");
        }
    }

    public void unload() {
        if (sheet != null) {
            sheet.unload();
            sheet = null;
        }
    }

    public void reset() {
        this.givenEffect = -1;
    }

    public SpriteSheet getSheet() {
        return sheet;
    }

    public void readExtra(DataInputStream dis) throws Exception {
        this.targetId = dis.readShort();
    }

    /**
     * An opened door has its flag set, so it stays open when its level loads again.
     */
    public final void update() {
        // This is the door's own flag, not targetId, so a door shut again by closeDoor stays
        // active.
        if (world.getFlag(this.spawnId)) {
            world.deactivate(this.group);
        }
    }

    public void tick(byte keyHeld, byte keyPressed) {
        // Only animates; opening happens when checkDoorKey is called from outside.
        this.advanceFrame();
    }

    /**
     * Called while the door blocks a moving actor: it opens once its key was picked up.
     */
    public final void checkDoorKey() {
        if (world.getFlag(this.targetId)) {
            this.trigger();
        }
    }

    /**
     * Opens the door. Hidden, it no longer blocks.
     */
    public final void trigger() {
        // Unlike the pickups' activate, this does not deactivate the group itself; that waits for
        // update to see the flag.
        this.visible = false;
        world.setFlag(this.spawnId, true);
    }

    /**
     * True while the door stands open, the time that TimeDoor counts.
     */
    public final boolean isOpen() {
        return !this.visible;
    }

    /**
     * Shuts the door again: visible, blocking, and its flag cleared.
     */
    public final void closeDoor() {
        this.visible = true;
        world.setFlag(this.spawnId, false);
    }
}

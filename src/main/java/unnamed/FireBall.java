/*
 * Projectile actor that stays hidden until launch places it at a point with a direction; each tick
 * then animates it, hurts the player and stops on contact, or else steps it along its state's
 * direction. Visibility doubles as the active flag, which deactivate and isInactive only set and
 * read.
 */
package unnamed;

import java.io.DataInputStream;

public final class FireBall extends GameActor {
	

	public FireBall(GameScreen screen, TileMap map, SpriteManager manager, byte slot) {
		super(screen, map, manager, slot);

		kind = 98;
		load();
		reset();
		applyDifficulty();
	}

	public final void load() {
		if (images == null) {
			images = loadSheet("/fire-ball-f.png", "/fire-ball.bin");
		}

	}

	public final void unload() {
		if (images != null) {
			images.unload();
			images = null;
		}
	}

	public final void update() {
	}

	public final SpriteSheet getSheet() {
		return images;
	}

	public final void reset() {
		maxHp = 20;
		hp = maxHp;
		
		// Passed to the player in takeHit().
		attack = (short) (GameActor.player.defense + 16);
		
		visible = false;
		givenEffect = 1;
	}

	final public void readExtra(DataInputStream in) throws Exception {

	}

	public final void launch(int x, int y, byte dir) {
		visible = true;
		stepCount = 0;
		moveTo(x, y, false);
		setState(dir);
		setState(normalizeState((byte) 0));

	}

	public final void deactivate() {
		visible = false;
	}

	public final boolean isInactive() {

		return !visible;
	}

	final public void tick(byte keyHeldDir, byte keyPressedDir) {
		if (!visible) {
			return;
		}
		
		// The view check is skipped while stepCount is 0 to 3, so the first four ticks after
		// launch cannot retire it for being off screen.
		if (stepCount > 3 && !GameActor.world.inView(this)) {
			deactivate();
			return;
		}
		advanceFrame();
		
		if (hitsActor(GameActor.player)) {
			GameActor.player.takeHit(attack, state, givenEffect);
			deactivate();
			return;
		}
		
		// Movement comes after the hit test, so contact is judged at the position reached on the
		// previous tick.
		moveTo(posX + stepXFor(state, true), posY + stepYFor(state, true), false);

		stepCount++;
	}

	private static SpriteSheet images;

	private byte stepCount;
}

/*
 * Enemy of kind 22 built on JryEnemy: reset sets its fixed stats, the three timer hooks each
 * reload to 6, and its sprite sheet is loaded on first use into a static field that every instance
 * reads.
 */
package unnamed;

public final class Enemy2 extends JryEnemy {

    public Enemy2(GameScreen screen, TileMap map, SpriteManager manager, byte slot) {
        super(screen, map, manager, slot);

        kind = 22;
    }

    @Override
    public final void load() {
        if (images == null) {
            images = loadSheet("/hry-f.png", "/hry.bin");
        }
    }

    @Override
    public final void unload() {
        if (images != null) {
            images.unload();
            images = null;
        }
    }
    @Override
    public final void reset() {
		maxHp = 100;
		hp=maxHp;
		attack = 61;
		exp = 50;
		defense = 63;
		givenEffect = 1;
	}
    

    @Override
    public final SpriteSheet getSheet() {
        return images;
    }

	@Override
	public final void resetCooldown() {
		cooldown2=6;
		
	}
	@Override
	public final void setAttackDelay() {
		cooldown=6;
	}
	@Override
	public final void resetWait() {
		waitTimer=6;
		
	}

    /**
     * Static, so unload from any instance clears it for all, and the next load reads it again.
     */
    private static SpriteSheet images;
}

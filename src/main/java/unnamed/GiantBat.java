/*
 * An Enemy of kind 21 with its own shared sheet and stats. Its paths skip tile checks because
 * walkLine forces flag1 off. Each hit starts a charge wait, and the first hit also pushes a hurt
 * reaction above it. reactToPlayer picks among striking, startAttack's move, waiting and charging
 * with a single random roll.
 */
package unnamed;

public final class GiantBat extends Enemy {
    private static SpriteSheet sprite;

    public GiantBat(GameScreen engine, TileMap map, SpriteManager manager, byte id) {
        super(engine, map, manager, id);
        this.kind = 21;
    }

    public final void load() {
        if (sprite == null) {
            sprite = loadSheet("/jxbf-f.png", "/jxbf.bin");
        }
    }

    public final void unload() {
        if (sprite != null) {
            sprite.unload();
            sprite = null;
        }
    }

    public final void reset() {
        maxHp = 80;
        hp = maxHp;
        attack = 59;
        exp = 80;
        givenEffect = 0;
        defense = 64;
    }

    public final SpriteSheet getSheet() {
        return sprite;
    }

    /**
     * Damage and the charge wait come first; when not yet hurt, state 7 sits above 6, so the hurt
     * animation plays before the charge resumes. Only that first hit returns true.
     */
    public final boolean takeHit(int hitAttack, byte direction, byte unused) {
        this.beginCharge(this.hitDirection(hitAttack));

        if (!this.hurt) {
            this.hurt = true;
            this.saveState(this.state, this.frame, this.tick);
            this.faceTowardPlayer();
            this.setState(this.normalizeState((byte) 10));
            this.pushState((byte) 7);
            return true;
        }

        return false;
    }

    /**
     * Popping 7 leaves the pending state 6, and a roll below 96 also pushes startAttack's move
     * above it.
     */
    public final void recover() {
        this.hurt = false;
        this.restoreState();
        this.setAttackDelay();
        this.popState();

        if (engine.nextRandom() < 96) {
            this.startAttack();
        }
    }

    public final void updateAware(boolean flag) {
        return;
    }

    public final boolean walkLine(byte tileX1, byte tileY1, byte tileX2, byte tileY2, boolean flag1, boolean flag2) {
        return super.walkLine(tileX1, tileY1, tileX2, tileY2, false, flag2);
    }

    public final void resetCooldown() {
        this.cooldown2 = 8;
    }

    public final void setAttackDelay() {
        this.cooldown = 6;
    }

    public final void resetWait() {
        this.waitTimer = 2;
    }

    /**
     * When the player can move that way, a roll below 32 strikes, 32..39 runs startAttack, 40..47
     * waits in state 5 and any higher roll charges. When the player cannot, the bat always
     * charges.
     */
    public final void reactToPlayer(byte direction) {
        if (this.hurt) {
            return;
        }

        Enemy.offsetX = engine.nextRandom();

        if (player.canMove(direction)) {
            if (Enemy.offsetX < 32) {
                this.applyMove(direction);
            } else if (Enemy.offsetX < 40) {
                System.out.println("GIANT BAT deviate player!");
                this.startAttack();
            } else if (Enemy.offsetX < 48) {
                System.out.println("GIANT BAT d_wait standing by");
                this.setState(this.normalizeState((byte) 0));
                this.pushState((byte) 5);
            } else {
                this.beginCharge(direction);
            }
        } else {
            this.beginCharge(direction);
        }
    }

    public final void onPlayerLost() {
        this.attacking = false;
        this.setState(this.normalizeState((byte) 0));
        this.popState();
        this.startAttack();
    }
}

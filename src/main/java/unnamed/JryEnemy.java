/*
 * An Enemy of kind 20 that reacts like GiantBat but keeps tile-checked paths. It has longer timers
 * (wait 12, step 12, delay 10) and its own roll bands. A hit while already hurt may end the hurt
 * state at once.
 */
package unnamed;

public class JryEnemy extends Enemy {
    private static SpriteSheet sprite;

    public JryEnemy(GameScreen engine, TileMap map, SpriteManager manager, byte id) {
        super(engine, map, manager, id);
        this.kind = 20;
    }

    public void load() {
        if (sprite == null) {
            sprite = loadSheet("/jry-f.png", "/jry.bin");
        }
    }

    public void unload() {
        if (sprite != null) {
            sprite.unload();
            sprite = null;
        }
    }

    public void reset() {
        maxHp = 120;
        hp = maxHp;
        attack = 74;
        exp = 100;
        givenEffect = -1;
        defense = 68;
    }

    public SpriteSheet getSheet() {
        return sprite;
    }

    /**
     * While already hurt, a roll below 32 ends the hurt state early and also returns true.
     */
    public final boolean takeHit(int hitAttack, byte direction, byte unused) {
        boolean done = false;
        this.beginCharge(this.hitDirection(hitAttack));

        if (!this.hurt) {
            this.hurt = true;
            this.saveState(this.state, this.frame, this.tick);
            this.faceTowardPlayer();
            this.setState(this.normalizeState((byte) 10));
            this.pushState((byte) 7);
            done = true;
        } else if (engine.nextRandom() < 32) {
            this.recover();
            done = true;
        }

        return done;
    }

    public final void recover() {
        this.hurt = false;
        this.setAttackDelay();
        this.restoreState();
        this.popState();

        if (engine.nextRandom() < 32) {
            this.startAttack();
        }
    }

    public final void updateAware(boolean flag) {
        return;
    }

    public void resetCooldown() {
        this.cooldown2 = 12;
    }

    public void setAttackDelay() {
        this.cooldown = 10;
    }

    public void resetWait() {
        this.waitTimer = 12;
    }

    /**
     * When the player can move that way, a roll below 16 strikes, 16..47 runs startAttack, 48..79
     * waits and any higher roll charges. Otherwise a roll below 8 runs startAttack and any higher
     * roll charges.
     */
    public final void reactToPlayer(byte direction) {
        if (this.hurt) {
            return;
        }

        Enemy.offsetX = engine.nextRandom();

        if (player.canMove(direction)) {
            if (Enemy.offsetX < 16) {
                this.applyMove(direction);
            } else if (Enemy.offsetX < 48) {
                this.startAttack();
            } else if (Enemy.offsetX < 80) {
                this.setState(this.normalizeState((byte) 0));
                this.pushState((byte) 5);
            } else {
                this.beginCharge(direction);
            }
        } else {
            if (Enemy.offsetX < 8) {
                this.startAttack();
            } else {
                this.beginCharge(direction);
            }
        }
    }

    /**
     * After a strike, startAttack's move follows only on a roll below 64.
     */
    public final void onPlayerLost() {
        this.attacking = false;
        this.setState(this.normalizeState((byte) 0));
        this.popState();

        if (engine.nextRandom() < 64) {
            this.startAttack();
        }
    }
}

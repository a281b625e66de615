/*
 * An Enemy of kind 23 that owns six FireBall projectiles, ticks them after itself and draws them
 * beneath it. In state 9 it may push state 11, play the band-25 animation and then fire up to
 * three idle fireballs in successive directions. Hits can be evaded outright with a chance that
 * grows with the engine's difficulty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class KljEnemy extends Enemy {
    private static SpriteSheet sprite;

    private FireBall[] minions;
    
    public KljEnemy(GameScreen engine, TileMap map, SpriteManager manager, byte id) {
        super(engine, map, manager, id);
        this.kind = 23;
        this.minions = new FireBall[6];
        
        for (int i = 0; i < this.minions.length; ++i) {
            // Each projectile is built with this enemy's id and reused; launchMinions takes those
            // reporting inactive.
            this.minions[i] = new FireBall(engine, map, manager, id);
            
        }
    }

    public final void load() {
        if (sprite == null) {
            sprite = loadSheet("/klj-f.png", "/klj.bin");
        }
    }

    /**
     * The projectiles are unloaded too and the array is dropped; tick and draw both read that
     * array.
     */
    public final void unload() {
        if (sprite != null) {
            sprite.unload();
            sprite = null;
        }
        if (this.minions != null) {
            for (int i = 0; i < this.minions.length; i++) {
                this.minions[i].unload();
                this.minions[i] = null;
            }
            this.minions = null;
        }
    }

    public final void reset() {
        maxHp = 100;
        hp = maxHp;
        exp = 130;
        givenEffect = -1;
        attack = 77;
        defense = 73;
    }

    public final SpriteSheet getSheet() {
        return sprite;
    }

    /**
     * Replaces the state-9 step. A roll below 96 pops back if the player is near, or else starts
     * the cast by pushing 11 above 9. Any other roll waits for the player to be exposed.
     */
    public final void moveOnPath() {
        if (engine.nextRandom() < 96) {
            if (world.isNear(player, this)) {
                this.popState();
                return;
            }
            this.setState(this.normalizeState((byte) 25));
            this.pushState((byte) 11);
            return;
        }
        if (this.isPlayerExposed()) {
            this.popState();
        }
    }

    /**
     * When not hurt, a roll below difficulty times 4 (e.g. 12 at difficulty 3) evades. The stack
     * returns to 1 then 2, startAttack's move runs, and no damage is taken.
     */
    public final boolean takeHit(int hitAttack, byte direction, byte unused) {
        if (!this.hurt && engine.nextRandom() < engine.difficulty << 2) {
            this.popUntil(1);
            this.pushState((byte) 2);
            this.startAttack();
            return true;
        }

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

    public final void recover() {
        this.hurt = false;
        this.setAttackDelay();
        this.restoreState();
        this.popState();

        if (engine.nextRandom() < 96) {
            this.startAttack();
        }
    }

    /**
     * Projectiles are ticked on every tick, even while the enemy is hidden or dying.
     */
    public final void tick(byte arg1, byte arg2) {
        super.tick(arg1, arg2);

        for (int i = 0; i < this.minions.length; ++i) {
            this.minions[i].tick(arg1, arg2);
        }
    }

    /**
     * When the cast animation ends, a full volley pops 11 back to 9, and a short one drops to 1
     * and pushes 2.
     */
    public final void updateAware(boolean flag) {
        switch (this.state2) {
            case 11: {
                if (flag) {
                    if (this.launchMinions()) {
                        this.popState();
                    } else {
                        this.popUntil(1);
                        this.pushState((byte) 2);
                    }
                }

                break;
            }
        }
    }

    /**
     * The first shot goes along prevState of the facing and each later shot along nextState of the
     * previous one. The method returns true on the third launch. With fewer idle projectiles,
     * those launched still fly but it returns false.
     */
    private final boolean launchMinions() {
        byte direction = this.prevState(this.state);
        byte launched = 0;

        for (int i = 0; i < this.minions.length; ++i) {
            if (this.minions[i].isInactive()) {
                this.minions[i].launch(this.posX, this.posY, direction);
                direction = this.nextState(direction);

                if (++launched > 2) {
                    return true;
                }
            }
        }

        return false;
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
     * When the player can move that way, a roll below 64 strikes, 64..79 runs startAttack and any
     * higher roll charges. Otherwise a roll below 64 strikes and any higher roll charges.
     */
    public final void reactToPlayer(byte direction) {
        if (this.hurt) {
            return;
        }

        Enemy.offsetX = engine.nextRandom();

        if (player.canMove(direction)) {
            if (Enemy.offsetX < 64) {
                this.applyMove(direction);
            } else if (Enemy.offsetX < 80) {
                System.out.println("deviate player!");
                this.startAttack();
            } else {
                this.beginCharge(direction);
            }
        } else {
            if (Enemy.offsetX < 64) {
                this.applyMove(direction);
            } else {
                this.beginCharge(direction);
            }
        }
    }

    public final void onPlayerLost() {
        this.attacking = false;
        this.setState(this.normalizeState((byte) 0));
        this.popState();

        if (engine.nextRandom() < 64) {
            this.startAttack();
        }
    }

    /**
     * Projectiles are drawn first so the enemy appears over them, and they are drawn whether or
     * not the enemy is in view.
     */
    public final void draw(Graphics graphics, int x, int y) {
        for (int i = 0; i < this.minions.length; i++) {
            if (this.minions[i].visible) {
                this.minions[i].draw(graphics, x, y);
            }
        }

        if (world.inView(this)) {
            super.draw(graphics, x, y);
        }
    }
}

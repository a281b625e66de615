package unnamed;

public final class Creature extends Enemy {
    private static SpriteSheet sprite;

    public Creature(GameScreen screen, TileMap map, SpriteManager sprites, byte type) {
        super(screen, map, sprites, type);
        this.kind = 1;
    }

    public final void load() {
        if (sprite == null) {
            sprite = super.loadSheet("/kl-f.png", "/kl.bin");
        }

    }

    public final void unload() {
        if (sprite != null) {
            sprite.unload();
            sprite = null;
        }

    }

    public final void reset() {
        // hp starts full, equal to maxHp.
        super.maxHp = 60;
        super.hp = super.maxHp;
        super.attack = 60;
        super.exp = 7;
        super.defense = 45;
        super.givenEffect = -1;
    }

    public final SpriteSheet getSheet() {
        return sprite;
    }

    /**
     * hurt is set here and cleared in recover; while it stays set, a further call only starts
     * a charge and returns false. A roll under 32 skips the charge and enters the 11, 12, 13
     * sequence in updateAware instead. Both paths save the current state before switching.
     */
    public final boolean takeHit(int hitAttack, byte attackerState, byte effect) {
        if (super.engine.nextRandom() < 32) {
            super.hurt = false;
            super.saveState(super.state, super.frame, super.tick);
            super.setState(super.normalizeState((byte)25));
            super.pushState((byte)11);
            return true;
        } else {
            super.beginCharge(super.hitDirection(hitAttack));
            if (!super.hurt) {
                super.hurt = true;
                super.saveState(super.state, super.frame, super.tick);
                super.faceTowardPlayer();
                super.setState(super.normalizeState((byte)10));
                super.pushState((byte)7);
                return true;
            } else {
                return false;
            }
        }
    }

    public final void recover() {
        super.hurt = false;
        super.restoreState();
        this.resetCounterB();
        super.popState();
        // The same roll as in takeHit can chain straight into another attack.
        if (super.engine.nextRandom() < 32) {
            super.startAttack();
        }

    }

    public final void updateAware(boolean finished) {
        GameActor target;
        // Sequence 11, 12, 13: 11 and 13 advance only when the animation finishes, 12 waits on the
        // conditions below, and 13 returns to the state saved in takeHit.
        switch(super.state2) {
        case 11:
            if (finished) {
                super.popState();
                super.setState(super.normalizeState((byte)30));
                super.pushState((byte)12);
                return;
            }
            break;
        case 12:
            // leave this state once the player is out of range or the tracked actor is hurt
            boolean shouldLeave = false;
            if (!super.world.isNear(super.player, this)) {
                shouldLeave = true;
            } else {
                if ((target = super.world.getGlobalSprite(super.param)) != null && target.hurt) {
                    shouldLeave = true;
                }
            }

            if (shouldLeave) {
                super.popState();
                super.setState(super.normalizeState((byte)35));
                super.pushState((byte)13);
            }
            break;
        case 13:
            if (finished) {
                super.popState();
                super.restoreState();
            }
        }

    }

    public final void resetCooldown() {
        super.cooldown2 = 8;
    }

    public final void resetCounterB() {
        super.cooldown = 8;
    }

    public final void resetWait() {
        super.waitTimer = 8;
    }

    public final void reactToPlayer(byte direction) {
        if (!super.hurt) {
            // The roll stays in offsetX. When the player faces this direction, under 16 moves, 16
            // to 31 attacks, 32 to 95 sets state 0 and pushes 5, and anything higher charges.
            // Otherwise it always charges.
            super.offsetX = super.engine.nextRandom();
            if (super.player.canMove(direction)) {
                if (super.offsetX < 16) {
                    super.applyMove(direction);
                } else if (super.offsetX < 32) {
                    super.startAttack();
                } else if (super.offsetX < 96) {
                    super.setState(super.normalizeState((byte)0));
                    super.pushState((byte)5);
                } else {
                    super.beginCharge(direction);
                }
            } else {
                super.beginCharge(direction);
            }

        }
    }

    public final void onPlayerLost() {
        super.attacking = false;
        super.setState(super.normalizeState((byte)0));
        super.popState();
    }
}

/*
 * Enemy with no behaviour of its own in updateAware that reacts by chance: every hit does damage,
 * and on recovery, on losing the player and in reactToPlayer a single random draw chooses between
 * moving, attacking, idling and charging.
 */
package unnamed;

/**
 * 鬼火
 */
public class Wisp extends Enemy {

    /** 资源文件 */
    private static SpriteSheet sheet;

    public Wisp(GameScreen engine, TileMap map, SpriteManager world, byte group) {
        super(engine, map, world, group);
        this.kind = 18;
    }

    // 通用
    public void load() {
        if (sheet == null) {
            sheet = loadSheet("/dxz-f.png", "/dxz.bin");
        }
    }

    // 通用
    public void unload() {
        if (sheet != null) {
            sheet.unload();
            sheet = null;
        }
    }

    public void reset() {
        maxHp = 80;
        hp = maxHp;
        attack = 57;
        exp = 16;
        defense = 55;
        givenEffect = 0;
    }

    public SpriteSheet getSheet() {
        return sheet;
    }

    /**
     * 敌人挨打的逻辑
     */
    public final boolean takeHit(int originalDamage, byte direction, byte hitType) {
        final int adjDamage = damageAfterDefense(originalDamage);
        applyDamage(adjDamage);
        // Damage applies even while already hurt; only the hurt reaction is skipped, and false is
        // returned.
        if (this.hurt) {
            return false;
        }
        this.hurt = true;
        saveState(state, frame, tick);
        faceTowardPlayer();
        setState(normalizeState((byte) 10));
        pushState((byte) 7);
        return true;
    }

    public final void recover() {
        hurt = false;
        restoreState();
        resetCooldown2();
        popState();

        // A random value below 64 attacks straight after recovering.
        int choice = engine.nextRandom();
        if (choice < 64) {
            startAttack();
        }
    }

    public final void updateAware(boolean playerVisible) {
    }

    public void resetCooldown() {
        cooldown2 = 6;
    }

    public void resetCooldown2() {
        cooldown = 4;
    }

    public void resetWait() {
        waitTimer = 3;
    }

    // 通用
    public final void reactToPlayer(byte playerKind) {
        if (hurt) {
            return;
        }
        // The static Enemy.offsetX is reused to hold the draw. When player.canMove accepts the
        // kind: below 32 move, 32..63 attack, 64..95 idle in block 0 with behaviour 5, else
        // charge; otherwise below 16 attack, else charge.
        Enemy.offsetX = engine.nextRandom();
        if (player.canMove(playerKind)) {
            if (Enemy.offsetX < 32) {
                applyMove(playerKind);
                return;
            }
            if (Enemy.offsetX < 64) {
                startAttack();
                return;
            }
            if (Enemy.offsetX < 96) {
                setState(normalizeState((byte) 0));
                pushState((byte) 5);
                return;
            }
            beginCharge(playerKind);
            return;
        }
        if (Enemy.offsetX < 16) {
            startAttack();
            return;
        }
        beginCharge(playerKind);
    }

    public final void onPlayerLost() {
        this.attacking = false;
        setState(normalizeState((byte) 0));
        popState();
        // Losing the player always leads straight into startAttack.
        startAttack();
    }
}

/*
 * Bomber enemy that teleports to random passable points in view and throws volleys of fireballs
 * from a pool it owns, ticks and draws. updateAware steps through behaviour values 11 to 14 held
 * in state2: it waits for the player, waits a delay, teleports, then fires, and attack() restarts
 * the loop at 11. countdown lets one to four damaging hits through, and the next hit becomes an
 * immediate counterattack with no damage. The sprite sheet is a static shared by every instance,
 * so unload on any one instance releases it for all of them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 炸弹人
 */
public final class Bomber extends Enemy {

    /** 所有实例共用的SpriteSheet */
    private static SpriteSheet sharedSheet;

    /** 炸弹 */
    private FireBall[] children;
    
    /** 还能承受的受击次数（随机1~4） */
    public byte countdown;
    
    /** 剩余等待帧数 */
    public byte delay;


    public Bomber(GameScreen engine, TileMap map, SpriteManager world, byte group) {
        super(engine, map, world, group);
        this.kind = 26;
        // Fixed pool of 12 built once; launchChildren reuses only inactive entries, so at most 12
        // fireballs are in flight at a time.
        this.children = new FireBall[12];
        for (int i = 0; i < this.children.length; i++) {
            this.children[i] = new FireBall(engine, map, world, group);
        }
    }

    // 通用
    public final void load() {
        if (sharedSheet == null) {
            // Loaded only while null, so every Bomber after the first reuses the same sheet.
            sharedSheet = loadSheet("/dklj-f.png", "/dklj.bin");
        }
    }

    // 通用
    public final void unload() {
        if (sharedSheet != null) {
            sharedSheet.unload();
            sharedSheet = null;
        }
        if (this.children == null) {
            return;
        }
        // Once this loop ends the children array is null, so draw and tick must not run on this
        // instance again.
        for (int i = 0; i < this.children.length; i++) {
            this.children[i].unload();
            this.children[i] = null;
        }
        this.children = null;
    }

    // 在当前视野内随机找一个可通行的位置并移动过去
    private final void pickSpawnPoint() {
        int targetX = 0;
        int targetY = 0;
        int offsetX = posX;
        int offsetY = posY;
        boolean found = false;
        // Keeps drawing random points until the map reports one passable. For a non-negative
        // random value the offsets are multiples of 4 in 0..236 across and 0..316 down, e.g. 70
        // gives 280 % 240 = 40 pixels right of the view's left edge.
        while (!found) {
            offsetX = world.offsetX + (engine.nextRandom() << 2) % 240;
            offsetY = world.offsetY + (engine.nextRandom() << 2) % 320;
            found = map.isPassable(offsetX, offsetY);
        }
        // Skips the collision check because the point was just tested as passable.
        moveTo(offsetX, offsetY, false);
    }

    // 通用
    public final void updateAware(boolean playerVisible) {
        switch (state2) {
            // Behaviour 11 idles until the player is visible, then switches to animation block 40
            // in the current direction and moves on to 12.
            case 11:
                if (!playerVisible) {
                    break;
                }
                setState(normalizeState((byte) 40));
                popState();
                pushState((byte) 12);
                // Behaviour 12 counts this down one per call before teleporting.
                delay = 12;
                break;
            case 12:
                if (delay > 0) {
                    delay--;
                    break;
                }
                pickSpawnPoint();
                faceTowardPlayer();
                // If the Bomber lands on the player and findPathDirection gives anything but -128,
                // it unwinds to the first stack level and pushes behaviour 2 instead of preparing
                // to fire.
                if (collidesWith(player) && findPathDirection() != -128) {
                    popUntil(1);
                    pushState((byte) 2);
                    break;
                }
                // Otherwise it shows animation block 30 and waits in behaviour 13 until the player
                // is visible again.
                setState(normalizeState((byte) 30));
                popState();
                pushState((byte) 13);
                break;
            case 13:
                if (!playerVisible) {
                    break;
                }
                setState(normalizeState((byte) 35));
                popState();
                pushState((byte) 14);
                break;
            // Behaviour 14 fires only on a call where the player is visible.
            case 14:
                if (playerVisible) {
                    faceTowardPlayer();
                    // 8 fireballs when world.spriteInRect reports this Bomber inside the 120x160
                    // box starting 60,80 from the view's corner, otherwise 5.
                    int count = world.spriteInRect(this, 60 + world.offsetX, 80 + world.offsetY, 120, 160) ? 8 : 5;
                    boolean launched = launchChildren(count);
                    // On success behaviour 14 is popped and attack() pushes 11 again; if the pool
                    // ran short, the fireballs already thrown stay in flight and the Bomber falls
                    // back to behaviour 2.
                    if (launched) {
                        popState();
                        attack();
                    } else {
                        popUntil(1);
                        pushState((byte) 2);
                    }
                }

        }

    }

    /**
     * 发射炸弹
     * @param count 要发射的数量
     * @return 发射满count个时返回true
     */
    private final boolean launchChildren(int count) {
        // 起始方向为当前方向往前偏两步，之后逐个换方向
        byte dir = prevState(prevState(state));
        byte launched = 0;
        // With state 22, dir starts at 20 and then cycles 20, 21, 22, 23, 24, -23, -22, -21 before
        // returning to 20, so an 8-fireball volley covers eight different directions.
        for (int i = 0; i < this.children.length; i++) {
            if (this.children[i].isInactive()) {
                this.children[i].launch(posX, posY, dir);
                dir = nextState(dir);
                // Returns as soon as count fireballs are out; when the pool runs out first, false
                // is returned but the launched ones are not recalled.
                if (++launched >= count) {
                    return true;
                }
            }
        }
        return false;
    }

    // 通用
    public final void draw(Graphics g, int screenX, int screenY) {
        // Visible fireballs are drawn whether or not the Bomber itself is in view.
        for (int i = 0; i < this.children.length; i++) {
            if (this.children[i].visible) {
                this.children[i].draw(g, screenX, screenY);
            }
        }
        if (world.inView(this)) {
            super.draw(g, screenX, screenY);
        }
    }

    // 通用
    public final void tick(byte heldKey, byte pressedKey) {
        // Fireballs advance once per Bomber tick, after the Bomber's own update.
        super.tick(heldKey, pressedKey);
        for (int i = 0; i < this.children.length; i++) {
            this.children[i].tick(heldKey, pressedKey);
        }
    }

    // 通用
    public final void moveOnPath() {
        popState();
    }

    // 通用
    public final void resetWait() {
        waitTimer = 0;
    }

    // 通用
    public final void reactToPlayer(byte playerKind) {
        // While hurt, player reactions are ignored; otherwise it always charges.
        if (hurt) {
            return;
        }
        beginCharge(playerKind);
    }

    // 通用
    public final void reset() {
        maxHp = 300;
        hp = maxHp;
        attack = 83;
        defense = 65;
        givenEffect = -1;
        rollTimer();
    }

    // 通用
    public final SpriteSheet getSheet() {
        return sharedSheet;
    }

    /**
     * 重置敌人之后的跳转状态
     */
    public final void recover() {
        // Ends the hurt reaction: restores the animation saved by takeHit and pops the behaviour
        // pushed there.
        hurt = false;
        resetCooldown2();
        restoreState();
        popState();
    }

    public final void resetCooldown2() {
        cooldown = 16;
    }

    /**
     * 进入攻击流程（状态11）
     */
    public final void attack() {
        setState(normalizeState((byte) 25));
        pushState((byte) 11);
    }

    /**
     * 敌人挨打的逻辑
     */
    public final boolean takeHit(int originalDamage, byte direction, byte hitType) {
        // 计数器减到0时不受伤，重新随机计数并直接进入攻击
        if (this.countdown <= 0) {
            // E.g. with a count of 2, the first two hits do damage and the third lands here.
            rollTimer();
            recover();
            attack();
            return true;
        }
        this.countdown--;
        // The counter drops and damage applies even while already hurt; only the hurt reaction
        // below is skipped, and false is returned.
        int adjDamage = damageAfterDefense(originalDamage);
        applyDamage(adjDamage);
        if (this.hurt) {
            return false;
        }
        this.hurt = true;
        // Saves the current animation so recover can restore it, then plays block 10 facing the
        // player with behaviour 7 pushed.
        saveState(state, frame, tick);
        faceTowardPlayer();
        setState(normalizeState((byte) 10));
        pushState((byte) 7);
        return true;
    }

    public final void onPlayerLost() {
        this.attacking = false;
        setState(normalizeState((byte) 0));
        popState();
        // Below 64 restarts the teleport loop, 64..95 uses startAttack, and higher values leave
        // the Bomber idle in animation block 0.
        int choice = engine.nextRandom();
        if (choice < 64) {
            attack();
        } else {
            if (choice < 96) {
                startAttack();
            }
        }
    }

    public final void resetCooldown() {
        cooldown2 = 12;
    }

    /**
     * 随机重置受击计数为1~4
     */
    public final void rollTimer() {
        // The count is the number of damaging hits takeHit lets through before a counterattack.
        this.countdown = (byte) ((engine.nextRandom() & 3) + 1);
    }
}

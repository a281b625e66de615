/*
 * Holds the 40 actor slots of a level and runs them each frame. loadSprites fills slots from a
 * stream and reuses kept instances. collectVisible builds drawOrder from active sprites and sets
 * their collidable field, updateSprites ticks each active sprite, and paint sorts drawOrder by y
 * before drawing the map and then the sprites. checkCollision reads that same drawOrder, so its
 * result reflects the last collectVisible call. The camera offsets follow the focus slot through
 * centerCamera, with an optional shake. The class also keeps boolean world flags and a current
 * plus snapshot copy of the player's stats, which are saved, restored and edited in the stat HUD.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteManager
{
    private TileMap map;
    private static GameScreen canvas;
    private static Player2 player;
    /**
     * Top-left of the 240x320 view in map pixels, moved toward targetX/targetY by moveCamera.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Ticks of shake left; shake sets 5 and updateShake counts down to 0.
     */
    private byte shakeTimer;
    private int targetX;
    private int targetY;
    private GameActor[] sprites;
    private boolean[] active;
    /**
     * Slot indices of the sprites drawn this frame; only the first drawCount entries are valid.
     */
    private byte[] drawOrder;
    /**
     * World flags: EnemyGate indexes them by spawnId, and entries 30 and 31 unlock the last two
     * stat rows in drawHud.
     */
    private boolean[] flags;
    /**
     * Entries 0..11 hold current stat values and 12..23 hold a snapshot of the same stats; drawHud
     * and addStat compare the two halves.
     */
    private short[] savedStats;
    private byte drawCount;
    private boolean drawing;
    private boolean mapVisible;
    private boolean spritesVisible;
    /**
     * Slot whose sprite the camera follows; centerCamera dereferences it, so that slot must hold a
     * sprite.
     */
    public int focusIndex;
    private boolean recenter;
    /**
     * Screen point where the followed sprite is kept, recomputed only after requestRecenter.
     */
    private int centerX;
    private int centerY;
    /**
     * Set by collectVisible when a kind-27 sprite is drawn, so moveBossLast can skip its scan
     * otherwise.
     */
    private boolean hasBoss;
    private static final String[] statLabels = {
        "\u751f\u547d  ", "\u8840\u503c  ", "\u7b49\u7ea7  ", "\u5347\u7ea7\u8fd8\u9700", "\u53ef\u5206\u914d\u70b9\u6570  ",
        "\u6700\u5927\u8840\u503c", "\u666e\u901a\u653b\u51fb\u529b  ", "\u666e\u901a\u9632\u5fa1\u529b  ", "\u84c4\u529b\u653b\u51fb\u529b  ", "\u8df3\u8dc3\u653b\u51fb\u529b  ",
        "\u8dd1\u8df3\u653b\u51fb\u529b  ", "\u51b2\u523a\u653b\u51fb\u529b  "
    };
    private static final byte statCount = (byte)SpriteManager.statLabels.length;
    /**
     * Stat row under the HUD cursor; 5 is the first editable row of tab 0.
     */
    private byte selected = 5;
    public int tab;

    public SpriteManager(final GameScreen canvas, final TileMap map) {
        SpriteManager.canvas = canvas;
        this.map = map;
        sprites = new GameActor[40];
        active = new boolean[40];
        drawOrder = new byte[40];
        // Example: a map with rectCount 3 gets 32 + 120 = 152 flags.
        flags = new boolean[32 + 40 * map.rectCount];
        // current stats followed by a snapshot of the same stats
        savedStats = new short[SpriteManager.statCount << 1];
    }

    public final void shake() {
        shakeTimer = 5;
    }

    public final boolean isShaking() {
        return shakeTimer > 0;
    }

    private final void updateShake() {
        if (shakeTimer > 0) {
            --shakeTimer;
            // Alternating sign gives a decaying jitter: from 5, the timer steps 4,3,2,1,0 and each
            // offset moves +8, -6, +4, -2, +0.
            offsetX += ((shakeTimer & 0x1) == 0x0) ? (shakeTimer << 1) : (-shakeTimer << 1);
            offsetY += ((shakeTimer & 0x1) == 0x0) ? (shakeTimer << 1) : (-shakeTimer << 1);
        }
    }

    public final void releaseInactive() {
        for (int i = 0; i < 40; ++i) {
            // Frees every inactive instance, including those kept only for reuse, so readSprite
            // will create them anew.
            if (!active[i] && sprites[i] != null) {
                sprites[i].unload();
                sprites[i] = null;
            }
        }
    }

    public final boolean getFlag(final int n) {
        // Out-of-range indices read as false; setFlag ignores them the same way.
        return n >= 0 && n < flags.length && flags[n];
    }

    public final void setFlag(final int n, final boolean value) {
        if (n >= 0 && n < flags.length) {
            flags[n] = value;
        }
    }

    public final void clearActive() {
        for (int i = 0; i < 40; ++i) {
            active[i] = false;
        }
    }

    public final void setDrawing(final boolean on) {
        drawing = on;
        mapVisible = on;
        spritesVisible = on;
    }

    public final void requestRecenter() {
        recenter = true;
    }

    public final void centerCamera(final boolean snap) {
        final GameActor sprite = this.getSprite(focusIndex);
        if (recenter) {
            centerX = 120;
            centerY = 184;
            recenter = false;
            // Java's % keeps the sign, so values run -4..4; -4 has no case and ends in the default
            // log line. Example: state 7 gives 2 and centerX 120 - 32 = 88.
            switch (sprite.state % 5) {
                case -3: {
                    centerX += 16;
                    centerY -= 16;
                    break;
                }
                case -2: {
                    centerX += 32;
                    break;
                }
                case -1: {
                    centerX += 16;
                    centerY += 16;
                    break;
                }
                case 0: {
                    centerY += 32;
                    break;
                }
                case 1: {
                    centerX -= 16;
                    centerY += 16;
                    break;
                }
                case 2: {
                    centerX -= 32;
                    break;
                }
                case 3: {
                    centerX -= 16;
                    centerY -= 16;
                    break;
                }
                case 4: {
                    centerY -= 32;
                    break;
                }
                default: {
                    System.out.println(new StringBuffer().append("player pos need no map pos change").append(this.getSprite(focusIndex).state).toString());
                    break;
                }
            }
        }
        final int posX = sprite.posX;
        final int posY = sprite.posY;
        final int x = map.getWidth(true);
        final int y = map.getHeight(true);
        // A map no wider than the screen stays at 0; otherwise the offset is clamped so the view
        // never passes either edge. Example: width 480, centerX 120 and posX 400 is at least 480 -
        // 120, so targetX is 240.
        if (x <= 240) {
            targetX = 0;
        }
        else if (posX <= centerX) {
            targetX = 0;
        }
        else if (posX >= x - (240 - centerX)) {
            targetX = x - 240;
        }
        else {
            targetX = posX - centerX;
        }
        if (y <= 320) {
            targetY = 0;
        }
        else if (posY <= centerY) {
            targetY = 0;
        }
        else if (posY >= y - (320 - centerY)) {
            targetY = y - 320;
        }
        else {
            targetY = posY - centerY;
        }
        this.moveCamera(snap);
    }

    /**
     * Snaps when snap is true. Otherwise it moves at most 8 px per axis per call without
     * overshooting, and only this path applies the shake.
     */
    private final void moveCamera(final boolean snap) {
        if (snap) {
            offsetX = targetX;
            offsetY = targetY;
            return;
        }
        // Example without snap: offset 0 and target 20 give 8, 16 and then 20, clamped instead of
        // reaching 24.
        if (offsetX < targetX) {
            offsetX += 8;
            if (offsetX > targetX) {
                offsetX = targetX;
            }
        }
        else if (offsetX > targetX) {
            offsetX -= 8;
            if (offsetX < targetX) {
                offsetX = targetX;
            }
        }
        if (offsetY < targetY) {
            offsetY += 8;
            if (offsetY > targetY) {
                offsetY = targetY;
            }
        }
        else if (offsetY > targetY) {
            offsetY -= 8;
            if (offsetY < targetY) {
                offsetY = targetY;
            }
        }
        this.updateShake();
    }

    /**
     * Stream: a keep count, that many kind bytes, a sprite count, then one record per sprite. Kept
     * kinds are marked active, the rest are released, then all slots are cleared again. This
     * leaves kept instances present but inactive, so readSprite reuses them. When withSavedPlayer
     * is true, reading a kind-0 record restores the player from savedStats.
     */
    public final synchronized void loadSprites(final DataInputStream dataInputStream, final boolean withSavedPlayer) throws Exception {
        this.clearActive();
        final byte[] keptKinds = new byte[dataInputStream.readByte()];
        for (int i = 0; i < keptKinds.length; ++i) {
            keptKinds[i] = dataInputStream.readByte();
        }
        // keep already loaded sprites of the listed kinds
        for (int j = 0; j < keptKinds.length; ++j) {
            for (byte slot = 0; slot < 40; ++slot) {
                final GameActor sprite = this.getSprite(slot);
                if (sprite != null && sprite.kind == keptKinds[j]) {
                    active[slot] = true;
                }
            }
        }
        this.releaseInactive();
        System.gc();
        // Kept sprites go inactive again, which is what lets readSprite pick them for reuse.
        this.clearActive();
        final byte count = dataInputStream.readByte();
        canvas.showProgress(10);
        for (int k = 0; k < count; ++k) {
            final byte kind = this.readSprite(dataInputStream);
            if (withSavedPlayer && kind == 0) {
                this.restorePlayer();
            }
            // Each record reports 80 / count with integer division, for example 26 per record for
            // 3 records.
            canvas.showProgress(80 / count);
        }
    }

    private final void reloadSprite(final byte slot, final DataInputStream dataInputStream) throws Exception {
        active[slot] = true;
        // group mirrors the slot so that actors can call deactivate(group) on themselves.
        sprites[slot].group = slot;
        sprites[slot].readState(dataInputStream);
        // reset runs after readState, so the values reset assigns override what the stream set;
        // load is skipped because the instance already holds its data.
        sprites[slot].reset();
        sprites[slot].applyDifficulty();
    }

    private final void createSprite(final byte type, final byte b, final DataInputStream dataInputStream) throws Exception {
        GameActor sprite = null;
        switch (type) {
            case 0: {
                // The player is also kept statically for restorePlayer, savePlayer and drawHud, so
                // these need a kind-0 record to have been created first.
                SpriteManager.player = (Player2)(sprite = new Player2(SpriteManager.canvas, map, this, b));
                break;
            }
            case 1: {
                sprite = new Creature(SpriteManager.canvas, map, this, b);
                break;
            }
            case 2: {
                sprite = new GroundFire(SpriteManager.canvas, map, this, b);
                break;
            }
            case 3: {
                sprite = new GroundSmoke(SpriteManager.canvas, map, this, b);
                break;
            }
            case 4: {
                sprite = new ShieldItem(SpriteManager.canvas, map, this, b);
                break;
            }
            case 5: {
                sprite = new SuperWeapon(SpriteManager.canvas, map, this, b);
                break;
            }
            case 6: {
                sprite = new EnergyBall(SpriteManager.canvas, map, this, b);
                break;
            }
            case 7: {
                sprite = new KeySprite(SpriteManager.canvas, map, this, b);
                break;
            }
            case 8: {
                sprite = new EnergyTower(SpriteManager.canvas, map, this, b);
                break;
            }
            case 9: {
                sprite = new ShieldTower(SpriteManager.canvas, map, this, b);
                break;
            }
            case 10: {
                sprite = new EnemyGate(SpriteManager.canvas, map, this, b);
                break;
            }
            case 11: {
                sprite = new TotemItem(SpriteManager.canvas, map, this, b);
                break;
            }
            case 12: {
                sprite = new CaskSprite(SpriteManager.canvas, map, this, b);
                break;
            }
            case 13: {
                sprite = new DoorObject(SpriteManager.canvas, map, this, b);
                break;
            }
            case 14: {
                sprite = new TimeDoor(SpriteManager.canvas, map, this, b);
                break;
            }
            case 15: {
                sprite = new StickItem(SpriteManager.canvas, map, this, b);
                break;
            }
            case 16: {
                sprite = new RockEnemy(SpriteManager.canvas, map, this, b);
                break;
            }
            case 17: {
                sprite = new TreeSprite(SpriteManager.canvas, map, this, b);
                break;
            }
            case 18: {
                sprite = new Wisp(SpriteManager.canvas, map, this, b);
                break;
            }
            case 19: {
                sprite = new XxzSprite(SpriteManager.canvas, map, this, b);
                break;
            }
            case 20: {
                sprite = new JryEnemy(SpriteManager.canvas, map, this, b);
                break;
            }
            case 21: {
                sprite = new GiantBat(SpriteManager.canvas, map, this, b);
                break;
            }
            case 22: {
                sprite = new Enemy2(SpriteManager.canvas, map, this, b);
                break;
            }
            case 23: {
                sprite = new KljEnemy(SpriteManager.canvas, map, this, b);
                break;
            }
            case 24: {
                sprite = new JswEnemy(SpriteManager.canvas, map, this, b);
                break;
            }
            case 25: {
                sprite = new HelperMonster(SpriteManager.canvas, map, this, b);
                break;
            }
            case 26: {
                sprite = new Bomber(SpriteManager.canvas, map, this, b);
                break;
            }
            case 27: {
                sprite = new DialogBox(SpriteManager.canvas, map, this, b);
                break;
            }
            // An unknown kind creates nothing and leaves the record unread in the stream.
            default: {
                break;
            }
        }
        if (sprite != null) {
            active[b] = true;
            sprites[b] = sprite;
            sprite.load();
            sprite.readState(dataInputStream);
            sprite.reset();
            sprite.applyDifficulty();
        }
    }

    /**
     * First looks for a kept inactive instance of the same kind, scanning down from slot 39.
     * Otherwise it creates one in the lowest empty slot, leaving kept instances of other kinds to
     * their own records. With no empty slot the record is left unread. Returns the kind so
     * loadSprites can spot the player.
     */
    private final byte readSprite(final DataInputStream dataInputStream) throws Exception {
        final byte kind = dataInputStream.readByte();
        for (byte slot = 39; slot >= 0; --slot) {
            if (sprites[slot] != null && sprites[slot].kind == kind && !active[slot]) {
                System.out.println(new StringBuffer().append("reuse a sprite,type is: ").append(kind).append("arrayID is: ").append((int)slot).toString());
                this.reloadSprite(slot, dataInputStream);
                return kind;
            }
        }
        for (byte slot = 0; slot < 40; ++slot) {
            if (!active[slot] && sprites[slot] == null) {
                this.createSprite(kind, slot, dataInputStream);
                return kind;
            }
        }
        return kind;
    }

    public final GameActor getSprite(final int slot) {
        return sprites[slot];
    }

    public final void refreshSprites() {
        for (byte slot = 0; slot < 40; ++slot) {
            if (active[slot]) {
                sprites[slot].update();
            }
        }
    }

    public final GameActor getGlobalSprite(final int spawnId) {
        for (byte slot = 0; slot < 40; ++slot) {
            // Returns the active sprite with the matching spawnId in the lowest slot; when none
            // matches, it logs and returns null, which EnemyGate treats as its spawn condition.
            if (active[slot] && sprites[slot].spawnId == spawnId) {
                return sprites[slot];
            }
        }
        canvas.logDebug(534, spawnId, "getGlobalSprite error!");
        return null;
    }

    public final boolean inRect(final int x, final int y, final int left, final int top, final int width, final int height) {
        // Edges are inclusive: with left 0 and width 240, x = 240 still counts as inside.
        return x >= left && y >= top && x <= left + width && y <= top + height;
    }

    public final boolean spriteInRect(final GameActor gameActor, final int left, final int top, final int width, final int height) {
        return this.inRect(gameActor.posX, gameActor.posY, left, top, width, height);
    }

    public final boolean inView(final GameActor gameActor) {
        return this.inRect(gameActor.posX, gameActor.posY, offsetX, offsetY, 240, 320);
    }

    public final boolean isNear(final GameActor gameActor, final GameActor gameActor2) {
        // Both axis distances must be at most 48, so the test uses a square box rather than a
        // circle.
        return Math.abs(gameActor.posX - gameActor2.posX) <= 48 && Math.abs(gameActor.posY - gameActor2.posY) <= 48;
    }

    public final boolean canInteract(final GameActor gameActor, final GameActor gameActor2) {
        // hitsActor is evaluated last, so it runs only for visible, attacking pairs within 48 px
        // whose target is not cooling down.
        return gameActor.visible && gameActor2.visible && gameActor.attacking && !gameActor2.isCoolingDown() && this.isNear(gameActor, gameActor2) && gameActor.hitsActor(gameActor2);
    }

    public final boolean checkCollision(final GameActor gameActor) {
        for (byte i = 0; i < drawCount; ++i) {
            final GameActor sprite = sprites[drawOrder[i]];
            if (gameActor.overlaps(sprite)) {
                // Kinds 2..7 never block movement; kinds 13 and 14 run the door key check and
                // block; any other overlapping sprite blocks.
                switch (sprite.kind) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7: {
                        continue;
                    }
                    case 13:
                    case 14: {
                        ((DoorObject)sprite).checkDoorKey();
                        return true;
                    }
                    default: {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final void collectVisible() {
        hasBoss = false;
        drawCount = 0;
        for (byte slot = 0; slot < 40; ++slot) {
            if (active[slot]) {
                final GameActor sprite = sprites[slot];
                sprite.collidable = false;
                // Kinds 26 and 23 are always collected, even off-screen or invisible; every other
                // sprite needs to be visible and inside the view.
                if ((sprite.visible && this.inView(sprite)) || sprite.kind == 26 || sprite.kind == 23) {
                    sprite.collidable = true;
                    drawOrder[drawCount] = slot;
                    if (sprite.kind == 27) {
                        hasBoss = true;
                    }
                    ++drawCount;
                }
            }
        }
    }

    public final void updateSprites(final byte heldKey, final byte pressedKey) {
        for (int i = 0; i < 40; ++i) {
            if (active[i]) {
                canvas.logDebug(666, sprites[i].spawnId, "updateSprites");
                // The debug log calls bracket each tick so a failing sprite can be matched to its
                // spawnId.
                sprites[i].tick(heldKey, pressedKey);
                canvas.logDebug(668, sprites[i].spawnId, "updateSprites");
            }
        }
    }

    public final void deactivate(final byte slot) {
        // The instance stays in its slot, so readSprite can reuse it or releaseInactive can free
        // it later.
        active[slot] = false;
    }

    // bubble sort by y so that lower sprites are drawn later
    private final void sortByY(final byte[] array, final byte count) {
        byte sorted;
        // last drops to the position of the final swap in each pass; a pass with no swaps sets it
        // to 0 and ends the sort. Equal y values keep their order.
        for (byte last = (byte)(count - 1); last > 0; last = sorted) {
            sorted = 0;
            for (byte i = 0; i < last; ++i) {
                if (sprites[array[i]].posY - sprites[array[i + 1]].posY > 0) {
                    final byte swap = array[i];
                    array[i] = array[i + 1];
                    array[i + 1] = swap;
                    sorted = i;
                }
            }
        }
    }

    private final void moveBossLast() {
        if (!hasBoss) {
            return;
        }
        // Only the first kind-27 entry moves: later entries shift down one and it takes the last
        // place, so it draws on top.
        for (byte b = 0; b < drawCount; ++b) {
            if (sprites[drawOrder[b]].kind == 27) {
                final byte boss = drawOrder[b];
                for (int i = b + 1; i < drawCount; ++i) {
                    drawOrder[i - 1] = drawOrder[i];
                }
                drawOrder[drawCount - 1] = boss;
                break;
            }
        }
    }

    public final void saveStats(final DataOutputStream dataOutputStream) throws IOException {
        // savePlayer runs first, so both halves written hold the live player values and the
        // snapshot matches the current values.
        this.savePlayer();
        for (int i = 0; i < savedStats.length; ++i) {
            dataOutputStream.writeShort(savedStats[i]);
        }
    }

    public final void loadStats(final DataInputStream dataInputStream) throws IOException {
        // Reads a fixed 24 shorts, which is the same count saveStats writes.
        for (int i = 0; i < savedStats.length; ++i) {
            savedStats[i] = dataInputStream.readShort();
        }
    }

    public final void saveFlags(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(flags.length);
        // Values are written from the last index down and loadFlags reads them back in that same
        // order.
        for (int i = flags.length; i > 0; --i) {
            dataOutputStream.writeBoolean(flags[i - 1]);
        }
    }

    public final void loadFlags(final DataInputStream dataInputStream) throws IOException {
        int i = dataInputStream.readInt();
        while (i > 0) {
            flags[i - 1] = dataInputStream.readBoolean();
            --i;
        }
    }

    public final void clearFlags() {
        for (int i = flags.length; i > 0; --i) {
            flags[i - 1] = false;
        }
    }

    public final void clearStats() {
        for (int i = savedStats.length; i > 0; --i) {
            savedStats[i - 1] = 0;
        }
    }

    public final void restorePlayer() {
        // Only the current half is used; the byte casts keep the low 8 bits of each value.
        player.lives = (byte)savedStats[0];
        player.hp = savedStats[1];
        player.level = (byte)savedStats[2];
        player.exp = savedStats[3];
        player.points = (byte)savedStats[4];
        player.maxHp = savedStats[5];
        player.attack = (byte)savedStats[6];
        player.defense = (byte)savedStats[7];
        player.chargeAttack = (byte)savedStats[8];
        player.jumpAttack = (byte)savedStats[9];
        player.runJumpAttack = (byte)savedStats[10];
        player.dashAttack = (byte)savedStats[11];
    }

    public final void savePlayer() {
        // Writing the snapshot too means addStat cannot refund below the values saved here, and
        // drawHud shows no "+" until a stat changes.
        savedStats[0] = savedStats[SpriteManager.statCount] = player.lives;
        savedStats[1] = savedStats[1 + SpriteManager.statCount] = player.hp;
        savedStats[2] = savedStats[2 + SpriteManager.statCount] = player.level;
        savedStats[3] = savedStats[3 + SpriteManager.statCount] = player.exp;
        savedStats[4] = savedStats[4 + SpriteManager.statCount] = player.points;
        savedStats[5] = savedStats[5 + SpriteManager.statCount] = player.maxHp;
        savedStats[6] = savedStats[6 + SpriteManager.statCount] = player.attack;
        savedStats[7] = savedStats[7 + SpriteManager.statCount] = player.defense;
        savedStats[8] = savedStats[8 + SpriteManager.statCount] = player.chargeAttack;
        savedStats[9] = savedStats[9 + SpriteManager.statCount] = player.jumpAttack;
        savedStats[10] = savedStats[10 + SpriteManager.statCount] = player.runJumpAttack;
        savedStats[11] = savedStats[11 + SpriteManager.statCount] = player.dashAttack;
    }

    public final void drawHud(final Graphics graphics, final byte b) {
        final int n4 = GameScreen.lineHeight * 10;
        final int textColor = 16769135;
        GameScreen.drawFrame(24, 24, 226, 24 + 5 * GameScreen.lineHeight + 10, 6960896);
        GameScreen.drawFrame(24, 24 + 5 * GameScreen.lineHeight + 10, 226, 24 + n4 + 10, 6960896);
        // page indicator: current tab / 2
        final int n5 = 24 + n4 + 10 - 8 - 4;
        canvas.drawNumber(216, n5, 2, 8);
        graphics.drawImage(canvas.hudImages[15], 206, n5, 0);
        canvas.drawNumber(206, n5, tab + 1, 8);
        graphics.setClip(19, n5, 16, 16);
        graphics.drawImage(canvas.spriteSheet, 19, n5, 0);
        graphics.setClip(0, 0, 240, 320);
        int n9 = 24;
        // The top frame shows rows 0..4 for display only; the editing keys below only change rows
        // 5 and up.
        for (byte b3 = 0; b3 < 5; ++b3) {
            GameScreen.drawText(SpriteManager.statLabels[b3], 24, n9, 0, textColor);
            if (b3 == 3) {
                // Row 3 shows LEVEL_THRESHOLDS[level] - exp, or 0 once level runs past the table.
                canvas.drawNumber(216, n9, (player.level >= Player2.LEVEL_THRESHOLDS.length) ? 0 : (Player2.LEVEL_THRESHOLDS[player.level] - player.exp), 8);
            }
            else {
                canvas.drawNumber(216, n9, savedStats[b3], 8);
            }
            n9 += GameScreen.lineHeight;
        }
        byte b4;
        byte b5;
        if (tab == 0) {
            b4 = 5;
            b5 = 8;
        }
        else {
            b4 = 8;
            // Tab 1 ends at row 12 when flag 30 is set, at 11 with only flag 31, and otherwise at
            // 10.
            if (flags[30]) {
                b5 = SpriteManager.statCount;
            }
            else if (flags[31]) {
                b5 = (byte)(SpriteManager.statCount - 1);
            }
            else {
                b5 = (byte)(SpriteManager.statCount - 2);
            }
        }
        int n10 = n9 + 10;
        for (byte b6 = b4; b6 < b5; ++b6) {
            if (b6 == selected) {
                GameScreen.fillRect(18, n10 - 1, 204, GameScreen.lineHeight, 5048833);
                if (savedStats[4] > 0) {
                    // arrows around the selected value while points are left
                    final int n11 = n10 + (GameScreen.lineHeight - 8 >> 1);
                    // The arrows move outward over 4 frames: the mirrored one (transform 2,
                    // TRANS_MIRROR) sits at 218..221 and the plain one at 194..191.
                    final int n12 = GameScreen.frameCount & 0x3;
                    final int n13 = 218 + n12;
                    final Image image = canvas.hudImages[3];
                    graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, n13, n11, 0);
                    final int n14 = n13 - (24 + (n12 << 1));
                    graphics.drawImage(image, n14, n11, 0);
                }
            }
            GameScreen.drawText(SpriteManager.statLabels[b6], 24, n10, 0, textColor);
            canvas.drawNumber(216, n10 + (GameScreen.lineHeight - 8 >> 1), savedStats[b6], 8);
            // Shows the gain over the snapshot, for example "+2" when the snapshot holds 10 and
            // the current value is 12.
            if (savedStats[b6 + SpriteManager.statCount] < savedStats[b6]) {
                GameScreen.drawText("+", 176, n10, 0, textColor);
                canvas.drawNumber(176 + GameScreen.digitWidth, n10 + (GameScreen.lineHeight - 8 >> 1), savedStats[b6] - savedStats[b6 + SpriteManager.statCount], 4);
            }
            n10 += GameScreen.lineHeight;
        }
        switch (b) {
            case -126: {
                // Switching tabs puts the cursor on that tab's first row, 5 or 8.
                tab = ((tab == 0) ? 1 : 0);
                selected = (byte)((tab == 0) ? 5 : 8);
                break;
            }
            case -7:
            case 7: {
                if (selected > 4) {
                    this.addStat(selected, (b == -7) ? -1 : 1);
                }
                break;
            }
            case 5: {
                // Moving up from the first row wraps to the last row of the tab; moving down wraps
                // the other way.
                --selected;
                if (selected < b4) {
                    selected = (byte)(b5 - 1);
                }
                break;
            }
            case 9: {
                ++selected;
                if (selected >= b5) {
                    selected = b4;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * step = +1 spends a point and step = -1 refunds one. Points can never go negative, and a stat can
     * never drop below its snapshot. Max hp (row 5) moves 16 per point: 100 becomes 116 while
     * points go from 3 to 2.
     */
    private final boolean addStat(final byte row, final int step) {
        if (savedStats[4] - step < 0) {
            return false;
        }
        // max hp moves in steps of 16 per point
        final int change = (row == 5) ? (step << 4) : step;
        // Refunds stop at the snapshot value, so only points spent since the last savePlayer can
        // be taken back.
        if (savedStats[row + SpriteManager.statCount] > savedStats[row] + change) {
            return false;
        }
        savedStats[row] += change;
        // For row 5 the shift undoes the 16x scaling, so a max hp step still costs exactly one
        // point.
        savedStats[4] -= (row == 5) ? (change >> 4) : change;
        // The ready flag stays set while unspent points remain.
        canvas.ready = (savedStats[4] != 0);
        return true;
    }

    public final void paint(final Graphics graphics) {
        if (!drawing) {
            return;
        }
        // Clears the screen to black each frame, before the map is drawn.
        GameScreen.fillRect(0, 0, 240, 320, 0);
        if (mapVisible) {
            map.render(graphics, offsetX, offsetY);
        }
        if (!spritesVisible) {
            return;
        }
        // Sorting and moving the boss last are redone on every paint because collectVisible
        // rebuilds drawOrder in slot order.
        this.sortByY(drawOrder, drawCount);
        this.moveBossLast();
        for (byte i = 0; i < drawCount; ++i) {
            final GameActor sprite = sprites[drawOrder[i]];
            // Sprites with an odd cooldown are skipped, so a cooling-down sprite blinks on
            // alternate frames.
            if ((sprite.cooldown & 1) == 0) {
                sprite.draw(graphics, offsetX, offsetY);
            }
        }
    }
}

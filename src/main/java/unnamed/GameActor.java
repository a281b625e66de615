/*
 * Base of every game sprite, holding position, combat stats and an animation cursor (state, frame,
 * tick) read against the SpriteSheet each subclass returns from getSheet. The absolute value of
 * state picks animation and box data, and a negative state draws and hit-tests mirrored; states
 * come in blocks of five that normalizeState, prevState and nextState move within. player, engine,
 * map and world are statics overwritten by every constructor, so all actors share the last ones
 * passed in. readState reads the common fields from a stream, then hands it to readExtra for the
 * subclass's bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameActor {

    public static Player2 player;                // 主角
    public static GameScreen engine;            // 游戏引擎
    public static TileMap map;                  // 地图
    public static SpriteManager world;          // 精灵管理器

    public byte state;          // 精灵动作
    public byte frame;          // 动作帧
    public byte tick;           // 帧内等待计数器
    public byte group;          // 精灵分组
    public short spawnId;       // 精灵ID

    public short param;         // 个人参数
    public byte flag;           // 个人参数
    public byte kind;           // 精灵种类
    public boolean collidable;  // 是否能碰撞

    /**
     * Set by updateFacing; -1 halves the stepXFor result and 1 doubles the stepYFor result.
     */
    public int facing;          // 由地形决定：-1/0/1
    public boolean visible;     // 是否可见
    public boolean hurt;        // 是否处于受击状态
    public boolean attacking;   // 攻击是否生效
    public byte givenEffect;    // 击中或拾取时给予的效果类型，-1为无
    public byte cooldown;       // 冷却时间
    public short hp;            // 当前血量
    public short maxHp;         // 最大生命值
    public short attack;
    public short defense;       // 防御值（计算伤害时扣除）
    public short exp;

    /**
     * Scratch copies of the part being drawn, overwritten for each part in draw.
     */
    private short partX;        // 当前部件数据第0项（无符号）
    private byte partOffset;    // 当前部件数据第1项
    private byte partWidth;     // 当前部件数据第2项
    private byte partHeight;    // 当前部件数据第3项

    /**
     * Static scratch corners for the box tests: indices 0 and 1 hold this actor's point or attack
     * box, 2 and 3 the other actor's body box; every test overwrites them.
     */
    private static int[] polyX = new int[4];
    private static int[] polyY = new int[4];

    /**
     * tmpX and tmpY are scratch values overwritten by hitsActor and mirrorState; prevX and prevY
     * keep the position from before the latest moveTo of any actor.
     */
    public static int tmpX;
    public static int tmpY;
    public static int prevX;
    public static int prevY;
    /**
     * Holds state, frame and tick in that order, written by saveState and read by restoreState.
     */
    public byte[] savedState = new byte[3];
    public int posX;
    public int posY;
    public int savedX;
    public int savedY;

    public GameActor(GameScreen engine, TileMap map, SpriteManager world, byte group) {
        GameActor.engine = engine;
        GameActor.map = map;
        GameActor.world = world;
        this.group = group;
        player = (Player2) world.getSprite(0);
    }

    /**
     * 字节转无符号字节
     */
    public final short toUnsigned(int value) {
        // E.g. -1 becomes 255 and 100 stays 100, so frame ids above 127 stored in bytes still
        // index the sheet arrays.
        return (short) (value < 0 ? value + 256 : value);
    }

    /**
     * 应用伤害
     *
     * @param damage 血量变化值
     * @return 血量降到0或以下时返回true
     */
    public final boolean applyDamage(int damage) {
        // Damage is added, so negative values hurt and positive ones heal; hp is clamped to
        // 0..maxHp, e.g. hp 10 with -25 becomes 0 and returns true, and hp 290 with +30 against
        // maxHp 300 stops at 300.
        hp = (short) (hp + damage);
        if (hp <= 0) {
            hp = 0;
            return true;
        }
        if (hp > maxHp) {
            hp = maxHp;
        }
        return false;
    }

    /**
     * 计算扣除防御后的伤害（返回负值），不足时随机扣1~2
     */
    public final int damageAfterDefense(int defaultValue) {
        // E.g. 83 against defense 65 gives -18; when damage doesn't exceed defense, 1 or 2 points
        // still get through, chosen by the low random bit.
        int r = defaultValue - defense > 0 ? defaultValue - defense : (engine.nextRandom() & 1) + 1;
        return -r;
    }

    /**
     * 当前帧的部件数据
     */
    private final byte[][] currentParts(SpriteSheet sheet) {
        return sheet.parts[toUnsigned(frameId(sheet))];
    }

    public final byte[][] animationFor(byte state, SpriteSheet sheet) {
        // Each animation is an array of frames, each starting with frame id and duration; the sign
        // of state is dropped, so mirrored states share data.
        return sheet.animations[Math.abs(state)];
    }

    /**
     * ===== 计算下一帧画面 =====
     */
    public final boolean advanceFrame() {
        SpriteSheet sheet = getSheet();
        byte timer = frameDuration(sheet);
        // tick runs 0..duration-1 within a frame, e.g. a duration of 3 holds the frame for three
        // calls, while 0 or 1 advances every call; true is returned only on the call that wraps
        // back to frame 0.
        if (this.tick >= timer - 1) {
            this.tick = 0;
            this.frame++;
            if (this.frame >= animationFor(this.state, sheet).length) {
                this.frame = 0;
                return true;
            }
        } else {
            this.tick++;
        }
        return false;
    }

    public final byte frameId(SpriteSheet sheet) {
        return animationFor(this.state, sheet)[this.frame][0];
    }

    public final byte frameDuration(SpriteSheet sheet) {
        return animationFor(this.state, sheet)[this.frame][1];
    }

    /**
     * 找 到 最 小 y 偏 移 量
     * @return 最小值，不大于0
     */
    public final byte minOffset() {
        // Starting from 0 makes the result the most negative fourth value among the parts, or 0
        // when none is negative or the frame has no parts.
        byte[][] parts = currentParts(getSheet());
        byte result = 0;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i][3] < result) {
                result = parts[i][3];
            }
        }
        return result;
    }

    /**
     * 画SpriteSheet
     * 具体会调用SpriteSheet.draw()
     */
    public void draw(Graphics g, int screenX, int screenY) {
        SpriteSheet sheet = getSheet();
        byte[][] parts = currentParts(sheet);
        // Each part's four bytes become source position, offset and size for sheet.draw, placed
        // relative to the screen origin and mirrored when state is negative.
        for (int i = 0; i < parts.length; i++) {
            this.partX = toUnsigned(parts[i][0]);
            this.partOffset = parts[i][1];
            this.partWidth = parts[i][2];
            this.partHeight = parts[i][3];
            sheet.draw(g, this.partX, this.posX - screenX, this.partWidth,
                this.posY - screenY, this.partHeight, this.partOffset, this.state < 0);
        }
    }

    /**
     * 正规化状态：保证绝对值在 s~s+4 范围内，保留正负号
     */
    public final byte normalizeState(byte s) {
        // Moves the current direction into s..s+4 in steps of 5, keeping the sign, e.g. state -27
        // with s = 40 goes 27, 32, 37, 42 and returns -42.
        byte x = this.state;
        boolean neg = false;
        if (x < 0) {
            x = (byte) -x;
            neg = true;
        }
        while (x < s || x >= s + 5) {
            x += (x < s) ? 5 : -5;
        }
        if (neg) {
            x = (byte) -x;
        }
        return x;
    }

    public final void setState(byte s) {
        this.state = s;
        this.frame = 0;
        this.tick = 0;
    }

    /**
     * 判断我的位置是否落在对方的碰撞框内
     */
    public final boolean overlaps(GameActor sprite) {
        // Actors of the same group never touch each other.
        if (this.group == sprite.group) {
            return false;
        }
        SpriteSheet sheet = sprite.getSheet();
        short off = toUnsigned(sprite.frameId(sheet));
        byte[] rects;
        // A frame without a body box can't be touched.
        if ((rects = sheet.bodyBoxes[off]) == null) {
            return false;
        }
        polyX[0] = this.posX;
        polyY[0] = this.posY;
        polyX[2] = sprite.posX + rects[0];
        polyY[2] = sprite.posY + rects[1];
        polyX[3] = sprite.posX + rects[2];
        polyY[3] = sprite.posY + rects[3];
        // Inclusive point-in-box test: a position on any edge of the other's body box counts as
        // inside.
        if (polyX[2] > polyX[0] || polyY[2] > polyY[0] ||
            polyX[3] < polyX[0] || polyY[3] < polyY[0])
        {
            return false;
        }
        return true;
    }

    /**
     * 上一状态
     */
    public final byte prevState(byte a) {
        // Within a block with base b the states form the ring b, b+1, b+2, b+3, b+4, -(b+3),
        // -(b+2), -(b+1); this steps backwards along it, e.g. 20 gives -21, -21 gives -22, and -23
        // gives 24.
        if (a < 0 && Math.abs(a) % 5 == 3) {
            return (byte) (Math.abs(a) + 1);
        }
        if (a % 5 == 0) {
            return (byte) -(a + 1);
        }
        return (byte) (a - 1);
    }

    /**
     * 下一状态
     */
    public final byte nextState(byte a) {
        // Steps forward along the same ring, e.g. 24 gives -23 and -21 gives 20, so eight calls
        // return to the start.
        if (a % 5 == 4) {
            return (byte) -(a - 1);
        }
        if (a < 0 && Math.abs(a) % 5 == 1) {
            return (byte) (Math.abs(a) - 1);
        }
        return (byte) (a + 1);
    }

    /**
     * 判断我的攻击框是否碰到对方的碰撞框
     */
    public final boolean hitsActor(GameActor sprite) {
        if (this.group == sprite.group) {
            return false;
        }
        SpriteSheet sheet = getSheet();
        SpriteSheet sheet2 = sprite.getSheet();
        GameActor.tmpX = this.posX;
        GameActor.tmpY = this.posY;
        short off = toUnsigned(frameId(sheet));
        byte[] rects;
        // Without an attack box in the current frame this actor can't hit anything.
        if ((rects = sheet.attackBoxes[off]) == null) {
            return false;
        }
        // A mirrored state flips the attack box around posX, e.g. box x 4..20 at posX 100 covers
        // 80..96 instead of 104..120.
        if (this.state < 0) {
            polyX[0] = GameActor.tmpX - rects[2];
            polyY[0] = GameActor.tmpY + rects[1];
            polyX[1] = GameActor.tmpX - rects[0];
            polyY[1] = GameActor.tmpY + rects[3];
        } else {
            polyX[0] = GameActor.tmpX + rects[0];
            polyY[0] = GameActor.tmpY + rects[1];
            polyX[1] = GameActor.tmpX + rects[2];
            polyY[1] = GameActor.tmpY + rects[3];
        }
        GameActor.tmpX = sprite.posX;
        GameActor.tmpY = sprite.posY;
        off = toUnsigned(sprite.frameId(sheet2));
        byte[] rects2;
        if ((rects2 = sheet2.bodyBoxes[off]) == null) {
            return false;
        }
        polyX[2] = GameActor.tmpX + rects2[0];
        polyY[2] = GameActor.tmpY + rects2[1];
        polyX[3] = GameActor.tmpX + rects2[2];
        polyY[3] = GameActor.tmpY + rects2[3];
        // Strict overlap: boxes that only share an edge don't count as a hit, unlike the inclusive
        // test in overlaps.
        if (polyX[2] >= polyX[1] || polyY[2] >= polyY[1] ||
            polyX[3] <= polyX[0] || polyY[3] <= polyY[0])
        {
            return false;
        }
        return true;
    }

    /**
     * Puts the saved cursor back as it was, without the frame and tick reset that setState does.
     */
    public final void restoreState() {
        this.state = this.savedState[0];
        this.frame = this.savedState[1];
        this.tick = this.savedState[2];
    }

    public final void saveState(byte state, byte frame, byte tick) {
        this.savedState[0] = state;
        this.savedState[1] = frame;
        this.savedState[2] = tick;
    }

    /**
     * 移动扩展
     */
    public final boolean moveTo(int px, int py, boolean check) {
        GameActor.prevX = this.posX;
        GameActor.prevY = this.posY;
        this.posX = px;
        this.posY = py;
        // Collision handling runs only when requested and the actor is collidable; otherwise the
        // move always takes effect and returns true.
        if (check && this.collidable && world.checkCollision(this)) {
            this.posX = GameActor.prevX;
            this.posY = GameActor.prevY;
            // If the old position collides too, the actor is already stuck: it takes the new y
            // anyway, and only the player (kind 0) outside a jump state also takes the new x.
            if (world.checkCollision(this)) {
                if (this.kind == 0 && !((Player2) this).isAnyJumpState(this.state)) {
                    this.posX = px;
                }
                this.posY = py;
                return true;
            }
            else if (!map.isHighAt(this.posX, this.posY)) {
                this.posX = px;
                this.posY = py;
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public final void savePos() {
        this.savedX = this.posX;
        this.savedY = this.posY;
    }

    public final void restorePos() {
        this.posX = this.savedX;
        this.posY = this.savedY;
    }

    /**
     * The sheet's step is negated for mirrored states and halved by an arithmetic shift when
     * facing is -1, e.g. 6 becomes 3 and -5 becomes -3; with firstTickOnly the result is 0 except
     * on a frame's first tick.
     */
    public final int stepXFor(int state, boolean firstTickOnly) {
        byte step = state < 0 ?
                (byte) -getSheet().stepX[-state] : getSheet().stepX[state];
        byte result = (this.facing == -1) ? (byte) (step >> 1) : step;
        if (firstTickOnly && this.tick != 0) {
            return 0;
        }
        return result;
    }

    public final int stepYFor(int state, boolean firstTickOnly) {
        // Ignores the sign of state; doubled when facing is 1, e.g. 3 becomes 6.
        byte step = getSheet().stepY[Math.abs(state)];
        byte result = (this.facing == 1) ? (byte) (step << 1) : step;
        if (firstTickOnly && this.tick != 0) {
            return 0;
        }
        return result;
    }

    /**
     * 更新面向
     */
    public final void updateFacing() {
        byte tileKind = map.getTileAt(this.posX, this.posY);
        byte flag = map.getFlagAt(this.posX, this.posY);
        this.facing = 0;
        // Only tiles with a negative flag set facing; which remainders of state give -1 or 1
        // depends on whether the tile kind is positive, e.g. state 21 on a positive tile gives -1.
        if (flag < 0) {
            if (tileKind > 0) {
                if ((this.state - 1) % 5 == 0) {
                    this.facing = -1;
                } else if ((this.state + 3) % 5 == 0) {
                    this.facing = 1;
                }
            } else if ((this.state + 1) % 5 == 0) {
                this.facing = -1;
            } else if ((this.state - 3) % 5 == 0) {
                this.facing = 1;
            }
        }
    }

    public abstract void reset();

    /**
     * ===== 按引擎选项等级调整参数 =====
     */
    public void applyDifficulty() {
        // Adds to the current stats rather than setting them, so calling it twice without reset
        // stacks the bonus; e.g. level 2 adds 64 to maxHp, 8 to attack and defense, takes 32 from
        // exp, then refills hp.
        final int level = engine.getOptionIndex();
        maxHp += (level << 5);
        hp = maxHp;
        attack += (level << 2);
        exp -= (level << 4);
        defense += (level << 2);
    }

    // 读取通用部分
    public final void readState(DataInputStream stream) throws Exception {
        // 精灵ID
        this.spawnId = stream.readShort();
        // 是否可见
        this.visible = stream.readBoolean();
        // 状态
        setState(stream.readByte());
        // x,y是逻辑坐标 * 16/8
        int px = stream.readByte() * 16 + 8;
        // E.g. bytes 3 and 5 give (56, 47): x lands on the centre of a 16-wide cell and y on the
        // last row of an 8-high cell; the move skips collision.
        int py = stream.readByte() * 8 + 7;
        moveTo(px, py, false);
        // 精灵个人参数
        this.param = stream.readShort();
        // Field order is fixed, and readExtra must read the subclass's bytes in the order they
        // follow flag.
        this.flag = stream.readByte();
        // 读取子类各自的数据
        readExtra(stream);
    }

    public abstract void readExtra(DataInputStream dis) throws Exception;

    public abstract void tick(byte heldKey, byte pressedKey);

    public abstract void update();

    public abstract SpriteSheet getSheet();

    public abstract void unload();

    public abstract void load();

    public final byte mirrorState(byte s) {
        // Maps the remainder of s by 5 to a fixed state in the 0 block, e.g. 21 (remainder 1)
        // gives -3 and 24 gives 0; the block base is dropped, a remainder of -4 returns s
        // unchanged, and the static tmpX is overwritten.
        tmpX = s % 5;
        if (tmpX == 0) {
            return 4;
        }
        if (tmpX == 1) {
            return -3;
        }
        if (tmpX == -1) {
            return 3;
        }
        if (tmpX == 2) {
            return -2;
        }
        if (tmpX == -2) {
            return 2;
        }
        if (tmpX == 3) {
            return -1;
        }
        if (tmpX == -3) {
            return 1;
        }
        if (tmpX == 4) {
            return 0;
        }
        return s;
    }

    public final boolean isCoolingDown() {
        if (cooldown > 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断是不是在地面上
     */
    public final boolean isOverPit() {
        // Delegates to the map's special-tile test at the current position.
        return map.isSpecialAt(this.posX, this.posY);
    }

    /**
     * 加载资源
     */
    public final SpriteSheet loadSheet(String imgPath, String rectPath) {
        Image img = null;
        SpriteSheet result = null;
        DataInputStream stream = null;
        try {
            // Failures are printed, not thrown; when the image or stream can't be opened the
            // caller gets null, so the load methods leave their sheet null and try again on the
            // next call.
            img = Image.createImage(imgPath);
            stream = engine.openResource(rectPath);

            result = new SpriteSheet();
            result.load(img, stream);
            stream.close();
            System.gc();
        } catch (Exception e) {
            System.out.println("CSpriteBase load resource error: " + imgPath + " | " +
                    rectPath + ".    " + e.toString());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

}

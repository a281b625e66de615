/*
 * Runs a paged, typed-out text box that opens while the player stands inside a trigger rectangle
 * and the player's state matches the speaker. readExtra parses the text, layout, anchor, flip flag
 * and rectangle from level data. tick then opens the box, reveals one character per call, and on
 * the confirm key finishes or turns the page, calling activate at the end of the text or when the
 * player walks out. draw both measures a page (with typing set, no glyphs are drawn) and renders
 * it, obeying 'H' and 'T' tags that switch speaker state and anchoring.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class DialogBox extends GameActor {
    private byte align;
    private byte mode;
    private boolean typing;
    /**
     * Text index, not a count, where the current page stops; set by the measuring pass of draw.
     */
    private int visibleEnd;
    /**
     * Text index up to which the page is revealed; starts at readStart and grows by one per tick.
     */
    private int shownChars;
    private static int charWidth;
    private static int narrowWidth;
    private static int lineSpacing;
    private static SpriteSheet sheet;
    private char[] text;
    /**
     * Trigger rectangle values passed to spriteInRect; readExtra scales even entries by 16 and odd
     * entries by 8.
     */
    private short[] bounds;
    private byte speakerId;
    /**
     * readStart and readEnd bound the current page as text indices; readEnd is where the next page
     * begins.
     */
    private short readStart;
    private short readEnd;
    /**
     * Set when the box closes, so it does not reopen until the player leaves the rectangle and
     * reset clears it.
     */
    private boolean finished;
    private int anchorX;
    private int anchorY;
    private int boxX;
    private int boxY;
    private byte lineCount;
    public boolean flipped;
    /**
     * Cleared by a 'T' tag; while false, the confirm key is ignored and the frame, dots and cursor
     * are not drawn.
     */
    private boolean autoAdvance;

    public DialogBox(GameScreen game, TileMap tileMap, SpriteManager spriteManager, byte type) {
        super(game, tileMap, spriteManager, type);
        this.kind = 27;
        this.bounds = new short[4];
    }

    public final void load() {
        if (sheet == null) {
            sheet = this.loadSheet("/cjdh-1.png", "/DIALOG.bin");
        }

    }

    public final void unload() {
        if (sheet != null) {
            sheet.unload();
            sheet = null;
        }

        this.text = null;
        this.bounds = null;
    }

    /**
     * Once activate has set the spawn flag, every update deactivates the whole group.
     */
    public final void update() {
        if (world.getFlag(this.spawnId)) {
            world.deactivate(this.group);
        }

    }

    public final void reset() {
        // Rewinds to the first page and re-arms the box; state -1 also keeps draw from drawing the
        // speaker sprite.
        this.readEnd = this.readStart = 0;
        this.finished = false;
        this.autoAdvance = true;
        this.setState((byte)-1);
        this.givenEffect = -1;
    }

    public final SpriteSheet getSheet() {
        return sheet;
    }

    /**
     * Align 0 overrides the values read with a three-line box along the bottom of the 320-pixel
     * screen. Align 1 gives a box at (10, 10) with as many lines as fit down to the bottom. Any
     * other align keeps the values read.
     */
    private final void readLayout(DataInputStream stream) throws Exception {
        this.align = stream.readByte();
        this.boxX = stream.readInt();
        this.boxY = stream.readInt();
        this.lineCount = stream.readByte();
        if (this.align == 0) {
            this.lineCount = 3;
            this.boxX = 10;
            this.boxY = 320 - this.lineCount * lineSpacing;
        } else if (this.align == 1) {
            this.boxX = 10;
            this.boxY = 10;
            this.lineCount = (byte)((320 - this.boxY) / lineSpacing);
        }
    }

    /**
     * Mode 0 anchors at the box corner and mode 1 at the player's current position; other modes
     * keep the coordinates read. The two ints are read in every case, which keeps the stream
     * aligned for the fields after them.
     */
    private final void readAnchor(DataInputStream stream) throws Exception {
        this.mode = stream.readByte();
        this.anchorX = stream.readInt();
        this.anchorY = stream.readInt();
        if (this.mode == 0) {
            this.anchorX = this.boxX;
            this.anchorY = this.boxY;
        } else if (this.mode == 1) {
            this.anchorX = player.posX;
            this.anchorY = player.posY;
        }
    }

    public final void readExtra(DataInputStream stream) throws Exception {
        // Whatever state the actor holds when readExtra runs is kept as the speaker id that the
        // player's state must match.
        this.speakerId = this.state;
        this.text = stream.readUTF().toCharArray();
        this.readLayout(stream);
        this.readAnchor(stream);
        this.flipped = stream.readBoolean();

        // i advances twice per pass, so each pass reads a pair: the first byte times 16 and the
        // second times 8. For example, bytes 3 and 5 give 48 and 40.
        for(int i = 0; i < 4; ++i) {
            this.bounds[i] = (short)(stream.readByte() * 16);
            ++i;
            this.bounds[i] = (short)(stream.readByte() * 8);
        }

    }

    private final boolean isSpeakerActive() {
        byte playerState;
        // The player's state is taken modulo 5, so state 7 compares as 2; the states that
        // prevState and nextState return for the speaker id also match.
        return (playerState = (byte)(player.state % 5)) == this.speakerId || this.prevState(this.speakerId) == playerState || this.nextState(this.speakerId) == playerState;
    }

    private final void drawAnchored() {
        // Following the player wins whenever mode is 1 or the box is top-aligned. Mode 0 pins the
        // speaker at x 6, 10 pixels above the box; other modes use the fixed anchor. Both are
        // shifted by the world offset.
        if (this.mode != 1 && this.align != 1) {
            if (this.mode == 0) {
                this.moveTo(6 + world.offsetX, this.boxY - 10 + world.offsetY, false);
            } else {
                this.moveTo(this.anchorX + world.offsetX, this.anchorY + world.offsetY, false);
            }
        } else {
            this.moveTo(player.posX, player.posY, false);
        }
    }

    private final void open() {
        this.visible = true;
        this.reset();
        this.nextPage();
        // nextPage runs the measuring pass before setController routes input to this box.
        this.engine.setController(this);
    }

    public final void activate() {
        this.visible = false;
        this.finished = true;
        // With param -1 the flag is never set, so update never deactivates the box and it can open
        // again after the player leaves.
        if (this.param != -1) {
            world.setFlag(this.spawnId, true);
            world.deactivate(this.group);
        }

        this.engine.goBack();
    }

    /**
     * Hides the open dialog. The screen states are left to the caller.
     */
    public final void close() {
        this.visible = false;
    }

    public final void tick(byte keyState, byte keyCode) {
        // The same test opens the box and closes it when the player walks out.
        boolean inside = world.spriteInRect(player, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
        if (!this.visible) {
            if (inside && this.isSpeakerActive() && !this.finished) {
                this.open();
            } else if (!inside && this.finished) {
                this.reset();
            }

        } else {
            if (this.shownChars < this.visibleEnd) {
                ++this.shownChars;
            }

            this.drawAnchored();
            if (!inside) {
                this.activate();
            } else if (this.autoAdvance && keyCode == GameScreen.cursorConfirm[2]) {
                if (this.shownChars < this.visibleEnd) {
                    this.shownChars = this.visibleEnd;
                } else {
                    this.readStart = this.readEnd;
                    this.nextPage();
                    // readEnd reaches text.length only once the last page has been measured, so
                    // this closes the box at the end of the text.
                    if (this.readStart >= this.text.length) {
                        this.activate();
                    }

                }
            }
        }
    }

    private final void nextPage() {
        this.typing = true;
        // shownChars is an index, so starting it at readStart shows nothing of the new page yet.
        // visibleEnd stays 0 until the measuring pass sets it.
        this.shownChars = this.readStart;
        this.visibleEnd = 0;
        this.draw(this.engine.getBackBuffer(), 0, 0);
    }

    public final void draw(Graphics g, int offsetX, int offsetY) {
        g.setColor(16711680);
        int x = this.boxX;
        int y = this.boxY;
        int count = 0;
        int pos = this.readStart;
        // Measuring runs toward the end of the text and stops at a page break; rendering stops at
        // the revealed index.
        int end = this.typing ? this.text.length : this.shownChars;
        if (!this.typing && this.autoAdvance) {
            if (this.align == 1) {
                GameScreen.drawFrame(this.boxX, this.boxY, 240, 320, 6960896);
            } else {
                GameScreen.drawFrame(this.boxX, this.boxY, 240, this.boxY + this.lineCount * lineSpacing, 6960896);
            }
        }

        while(pos < end) {
            char ch;
            if ((ch = this.text[pos]) == ' ') {
                x += charWidth;
            } else if (ch == '\r') {
                x = this.boxX;
                if ((y += lineSpacing) >= this.boxY + this.lineCount * lineSpacing) {
                    // A full box ends the page, and readEnd skips both the '\r' and the character
                    // after it.
                    this.readEnd = (short)(pos + 2);
                    break;
                }

                // a speaker tag after the line break starts a new page
                if (pos + 2 < this.text.length && (this.text[pos + 2] == 'H' || this.text[pos + 2] == 'T')) {
                    this.readEnd = (short)(pos + 2);
                    break;
                }

                // Skips the character after '\r'; with the loop's own increment, layout resumes
                // two places past the '\r'.
                ++pos;
            } else {
                byte newState;
                short digitPos;
                int width;
                if (ch == 'H') {
                    width = 0;
                    // A tag is the letter plus two decimal digits, so "H03" selects state 3. pos
                    // ends on the second digit, and the loop increment moves past it.
                    newState = this.readDigits(digitPos = (short)(pos + 1), (byte)2);
                    pos = digitPos + 1;
                    if (this.state != newState) {
                        this.setState(newState);
                    }

                    // 'H' restores key advance and places the speaker unflipped at the box (mode
                    // 0).
                    this.autoAdvance = true;
                    this.flipped = false;
                    this.mode = 0;
                    this.drawAnchored();
                } else if (ch == 'T') {
                    width = 0;
                    newState = this.readDigits(digitPos = (short)(pos + 1), (byte)2);
                    pos = digitPos + 1;
                    if (this.state != newState) {
                        this.setState(newState);
                    }

                    // 'T' disables key advance, flips the speaker and makes it follow the player
                    // (mode 1).
                    this.autoAdvance = false;
                    this.flipped = true;
                    this.mode = 1;
                    this.drawAnchored();
                } else {
                    // Characters above 255 use the wide width and all others the narrow one. A
                    // line wraps when the glyph would pass x 230.
                    width = ch > 255 ? charWidth : narrowWidth;
                    if (x > 230 - width) {
                        x = this.boxX;
                        if ((y += lineSpacing) >= this.boxY + this.lineCount * lineSpacing) {
                            // readEnd stays on the glyph that did not fit, so that glyph opens the
                            // next page.
                            this.readEnd = (short)pos;
                            break;
                        }
                    }

                    if (!this.typing) {
                        g.drawChar(ch, x, y - 5, 0);
                    }

                    x += width;
                }
            }

            ++pos;
        }

        if (this.autoAdvance) {
            // blink cycles 0 to 3 with the frame counter. A fully shown page draws that many ".."
            // marks 6 pixels apart, and while typing the cursor appears on one frame in four.
            byte blink = (byte)(GameScreen.frameCount & 3);
            if (this.shownChars == this.visibleEnd) {
                for(int dot = 0; dot < blink; x += 6) {
                    g.drawString("..", x, y - 5, 0);
                    ++dot;
                }

                this.engine.drawCursor(GameScreen.cursorConfirm);
            } else if (blink == 0) {
                this.engine.drawCursor(GameScreen.cursorConfirm);
            }
        }

        if (pos >= this.text.length) {
            // Marks the end of the text so that tick can detect the last page.
            this.readEnd = (short)pos;
        }

        if (this.state != -1) {
            this.advanceFrame();
            super.draw(g, offsetX, offsetY);
        }

        if (this.typing) {
            this.typing = false;
            // The measuring pass records how far the page reaches, which becomes the typing limit.
            this.visibleEnd = pos;
        }

    }

    /**
     * Builds a decimal number by weighting the i-th digit by 10 to the power (digits - 1 - i), so
     * "12" gives 10 + 2. Character.digit gives -1 for a non-digit.
     */
    private final byte readDigits(int pos, byte digits) {
        byte[] values = new byte[digits];
        byte result = 0;

        for(byte i = 0; i < digits; ++i) {
            values[i] = (byte)Character.digit(this.text[pos++], 10);

            for(int j = digits - 1; j > i; --j) {
                values[i] *= 10;
            }

            result += values[i];
        }

        return result;
    }

    static {
        // Glyph metrics are copied from GameScreen once, when the class is initialized.
        narrowWidth = GameScreen.digitWidth;
        charWidth = GameScreen.cjkCharWidth;
        lineSpacing = GameScreen.lineHeight;
    }
}

/*
 * Loads an animated sprite sheet from an image and a binary description, then draws single frames
 * with MIDP transforms. load reads frame rectangles cut from the image, per-entry hit boxes and
 * part lists, and animations of value pairs with a step each. Values go through readCount, whose
 * width comes from a header byte that readFrames stores in a static. draw works in static scratch
 * fields, so both are shared by every sheet.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    /**
     * A value of 1 means counts are unsigned single bytes, anything else signed shorts; being
     * static, it applies to every readCount call after the latest load.
     */
    private static byte lengthIsByte;
    private static int drawX;
    private static int drawY;
    private static int frameW;
    private static int frameH;
    private Image[] frames;
    public byte[][][] animations;
    public byte[] stepX;
    public byte[] stepY;
    public byte[][] bodyBoxes;
    public byte[][] attackBoxes;
    public byte[][][] parts;
    /**
     * Maps each transform to the MIDP transform that also mirrors horizontally: 0 and 2 swap, as
     * do 1 and 3, 4 and 5, and 6 and 7.
     */
    private static final int[] flipMap = new int[]{2, 3, 0, 1, 5, 4, 7, 6};
    private static Image currentFrame;

    public SpriteSheet() {
    }

    private final void readParts(DataInputStream stream) throws Exception {
        int count = readCount(stream);
        this.attackBoxes = new byte[count][];
        this.bodyBoxes = new byte[count][];
        this.parts = new byte[count][][];

        for(int i = 0; i < count; ++i) {
            // A flag of 1 precedes each optional four-value box; any other flag leaves that box
            // null.
            if (readCount(stream) == 1) {
                this.bodyBoxes[i] = new byte[4];

                for(int k = 0; k < 4; ++k) {
                    this.bodyBoxes[i][k] = (byte)readCount(stream);
                }
            }

            if (readCount(stream) == 1) {
                this.attackBoxes[i] = new byte[4];

                for(int k = 0; k < 4; ++k) {
                    this.attackBoxes[i][k] = (byte)readCount(stream);
                }
            }

            // Next come partCount entries of four values each; the cast to byte keeps only the low
            // 8 bits.
            int partCount = readCount(stream);
            this.parts[i] = new byte[partCount][];

            for(int p = 0; p < partCount; ++p) {
                this.parts[i][p] = new byte[4];

                for(int k = 0; k < 4; ++k) {
                    this.parts[i][p][k] = (byte)readCount(stream);
                }
            }
        }

    }

    /**
     * The sections must be read in file order: frames, parts, animations.
     */
    public final void load(Image image, DataInputStream stream) throws Exception {
        this.readFrames(image, stream);
        this.readParts(stream);
        this.readAnimations(stream);
    }

    public final void unload() {
        this.frames = null;
        this.animations = null;
        this.stepX = null;
        this.stepY = null;
        this.attackBoxes = null;
        this.bodyBoxes = null;
        this.parts = null;
    }

    private final void readAnimations(DataInputStream stream) throws Exception {
        int count = readCount(stream);
        this.animations = new byte[count][][];
        this.stepX = new byte[count];
        this.stepY = new byte[count];

        for(int i = 0; i < count; ++i) {
            // Each animation is a list of value pairs followed by its stepX and stepY.
            int boxCount = readCount(stream);
            this.animations[i] = new byte[boxCount][];

            for(int b = 0; b < boxCount; ++b) {
                this.animations[i][b] = new byte[2];
                this.animations[i][b][0] = (byte)readCount(stream);
                this.animations[i][b][1] = (byte)readCount(stream);
            }

            this.stepX[i] = (byte)readCount(stream);
            this.stepY[i] = (byte)readCount(stream);
        }

    }

    public final void readFrames(Image image, DataInputStream stream) throws Exception {
        // The first header byte picks the count width and the second byte is skipped.
        lengthIsByte = (byte)stream.read();
        stream.read();
        int frameCount = readCount(stream);
        this.frames = new Image[frameCount];

        for(int i = 0; i < frameCount; ++i) {
            drawX = readCount(stream);
            // A frame's y is always read as a short, even when the other values are bytes.
            drawY = stream.readShort();
            frameW = readCount(stream);
            frameH = readCount(stream);
            // Each frame becomes its own image, copied from that region of the source image.
            this.frames[i] = Image.createImage(image, drawX, drawY, frameW, frameH, 0);
        }

    }

    public static final int readCount(DataInputStream stream) throws Exception {
        // read() yields 0 to 255 (or -1 at end of stream), while readShort is signed.
        return lengthIsByte == 1 ? stream.read() : stream.readShort();
    }

    /**
     * Moves the draw point left by the drawn width and/or up by the drawn height. For 5, 6 and 7,
     * the MIDP transforms with a quarter turn, the drawn width is frameH and the height frameW; 0
     * and 4 need no shift.
     */
    private static final void applyTransform(int transform) {
        switch(transform) {
        case 1:
            drawY -= frameH;
            return;
        case 2:
            drawX -= frameW;
            return;
        case 3:
            drawX -= frameW;
            drawY -= frameH;
            return;
        case 4:
        default:
            return;
        case 5:
            drawX -= frameH;
            return;
        case 6:
            drawY -= frameW;
            return;
        case 7:
            drawX -= frameH;
            drawY -= frameW;
        }
    }

    public final void draw(Graphics g, int frame, int x, int offsetX, int y, int offsetY, int transform, boolean flip) {
        currentFrame = this.frames[frame];
        drawX = x;
        drawY = y;
        frameW = currentFrame.getWidth();
        frameH = currentFrame.getHeight();
        // A flip negates the x offset and swaps in the mirrored transform, so ROT90 (5) becomes
        // MIRROR_ROT270 (4).
        if (flip) {
            offsetX = -offsetX;
            transform = flipMap[transform];
        }

        if (transform != 0) {
            applyTransform(transform);
        }

        // Anchor 0 is TOP|LEFT, so the shifted point plus the offsets gives the top-left corner.
        g.drawRegion(currentFrame, 0, 0, frameW, frameH, transform, drawX + offsetX, drawY + offsetY, 0);
    }
}

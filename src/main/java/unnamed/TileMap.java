/*
 * Holds a level grid of 16×8-pixel cells. load reads every level's size and origin in one shared
 * world grid and sizes two buffers for the largest level; loadMap fills them with one level's tile
 * ids and collision flags, and setTileSet loads the matching tile image. render draws the cells
 * visible on a 240×320 screen and animates some ids in place, while getSurfaceTile and the type
 * tests turn flags into collision values, resolving slope tiles against their neighbors.
 * applyConveyor moves the player across level edges through the world grid.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TileMap {
    private GameScreen game;
    /**
     * Per-cell collision flags; a negative byte carries a marker bit that getTileFlag strips and
     * getFlagAt restores.
     */
    private byte[] tileFlags;
    /**
     * Per-cell tile ids in row-major order: 0 is empty, negative ids are mirrored tiles, and
     * render rewrites animated ids in place.
     */
    private byte[] tileIds;
    private Image tileImage;
    public byte rectCount;
    /**
     * Level rectangles in tile units: the width and height give a level's size, and tileX/tileY
     * give its origin in the world grid, indexed by level id.
     */
    private byte[] tileWidths;
    private byte[] tileHeights;
    private short[] tileX;
    private short[] tileY;
    private int mapWidth;
    private int mapHeight;
    private int pixelWidth;
    private int pixelHeight;
    private int tileTotal;
    private int regionX;
    private int regionY;
    private int currentTileSet;
    /**
     * index, tileCol and tileRow are scratch values that every lookup overwrites.
     */
    private int index;
    private int tileCol;
    private int tileRow;
    /**
     * Indexed by tile set: the first animated id and how many ids animate, where set 0 has an
     * empty range; colors fills cells whose id is 0.
     */
    private final byte[] animatedTiles = new byte[]{-1, 100, 90};
    private final byte[] animatedCount = new byte[]{0, 24, 36};
    private final int[] colors = new int[]{16745472, 1246465, 1837351};

    public TileMap(GameScreen game) {
        this.game = game;
        this.currentTileSet = -1;
    }

    public final void load(DataInputStream stream) throws Exception {
        this.rectCount = stream.readByte();
        this.tileWidths = new byte[this.rectCount];
        this.tileHeights = new byte[this.rectCount];
        this.tileX = new short[this.rectCount];
        this.tileY = new short[this.rectCount];
        int maxSize = 0;

        // Tracks the largest width times height so that one pair of buffers fits every level;
        // levels of 30×40 and 50×20 need 1200 bytes.
        for(int i = 0; i < this.rectCount; ++i) {
            this.tileWidths[i] = stream.readByte();
            this.tileHeights[i] = stream.readByte();
            this.tileX[i] = stream.readShort();
            this.tileY[i] = stream.readShort();
            int size = this.tileWidths[i] * this.tileHeights[i];
            if (maxSize < size) {
                maxSize = size;
            }
        }

        this.tileIds = new byte[maxSize];
        this.tileFlags = new byte[maxSize];
    }

    /**
     * Queues a change to the first rectangle that contains the world cell, converting the cell to
     * a local pixel position while keeping the player's offset within the tile. Nothing happens
     * when no rectangle contains the cell.
     */
    private final void stepTo(int col, int row, Player2 player, int offsetX, int offsetY) {
        for(byte rect = 0; rect < this.tileX.length; ++rect) {
            short left = this.tileX[rect];
            short top = this.tileY[rect];
            if (col >= left && col < left + this.tileWidths[rect] && row >= top && row < top + this.tileHeights[rect]) {
                int localCol = col - this.tileX[rect];
                int localRow = row - this.tileY[rect];
                this.game.queueLevelChange(rect, localCol * 16 + offsetX, localRow * 8 + offsetY, player);
                return;
            }
        }

    }

    /**
     * Tiles 77 to 80 push the player one cell up, down, left or right in world coordinates, so the
     * step can land in another level. Position (40, 20) in a level with origin (10, 5) is cell (2,
     * 2) with offsets (8, 4), which is world cell (12, 7); tile 80 moves it to (13, 7).
     */
    public final void applyConveyor(Player2 player) {
        int x = player.posX;
        int y = player.posY;
        int offsetX = x % 16;
        int offsetY = y % 8;
        int col = x / 16;
        int row = y / 8;
        byte tile = this.getTile(col, row);
        int worldCol = this.tileX[this.game.levelId] + col;
        int worldRow = this.tileY[this.game.levelId] + row;
        switch(tile) {
        case 77:
            --worldRow;
            break;
        case 78:
            ++worldRow;
            break;
        case 79:
            --worldCol;
            break;
        case 80:
            ++worldCol;
            break;
        default:
            return;
        }

        this.stepTo(worldCol, worldRow, player, offsetX, offsetY);
    }

    public final int getWidth(boolean inPixels) {
        return inPixels ? this.pixelWidth : this.mapWidth;
    }

    public final int getHeight(boolean inPixels) {
        return inPixels ? this.pixelHeight : this.mapHeight;
    }

    /**
     * scrollX 37 starts at column 2 drawn from x -5, so the partly scrolled column is clipped at
     * the left; rows work the same way with 8-pixel steps. Animated ids advance only on every
     * eighth frame.
     */
    public final void render(Graphics g, int scrollX, int scrollY) {
        int startCol = scrollX >> 4;
        int row = scrollY >> 3;
        int startX = -(scrollX & 15);
        int startY = -(scrollY & 7);
        boolean animate = false;
        if ((GameScreen.frameCount & 7) == 0) {
            animate = true;
        }

        for(int y = startY; y < 320; y += 8) {
            int tileIndex = row * this.mapWidth + startCol;
            for(int x = startX; x < 240 && x < this.pixelWidth; x += 16) {
                if (tileIndex >= 0 && tileIndex < this.tileTotal) {
                    if (this.tileIds[tileIndex] == 0) {
                        GameScreen.fillRect(x, y, 16, 8, this.colors[this.currentTileSet]);
                    } else {
                        if (animate) {
                            this.animateTile(tileIndex);
                        }

                        this.drawTile(g, x, y, this.tileIds[tileIndex]);
                    }
                }

                ++tileIndex;
            }

            ++row;
        }

    }

    /**
     * Animated ids cycle in groups of three. In set 1 (first id 100), 100 becomes 101, 101 becomes
     * 102, and 102 returns to 100 because 103 - 100 is a multiple of 3. The second pass adds 128
     * so mirrored ids animate too: -28 is checked as 100.
     */
    private final void animateTile(int tileIndex) {
        byte tile = this.tileIds[tileIndex];

        for(int pass = 0; pass < 2; ++pass) {
            if (tile >= this.animatedTiles[this.currentTileSet] && tile < this.animatedTiles[this.currentTileSet] + this.animatedCount[this.currentTileSet]) {
                ++this.tileIds[tileIndex];
                byte next = (byte)(tile + 1);
                if ((next - this.animatedTiles[this.currentTileSet]) % 3 == 0) {
                    this.tileIds[tileIndex] -= 3;
                }

                return;
            }

            tile = (byte)(tile + 128);
        }

    }

    /**
     * The tile image is 8 tiles wide, so frame f is read from ((f % 8) * 16, (f / 8) * 8); tile 11
     * (frame 10) comes from (32, 8).
     */
    private final void drawTile(Graphics g, int x, int y, int tile) {
        int frame;
        // negative tile ids are drawn mirrored
        if ((frame = tile - 1) < 0) {
            // Adding 128 makes id -28 use frame 99, the same image as tile 100.
            frame += 128;
            this.regionX = (frame & 7) << 4;
            this.regionY = frame >> 3 << 3;
            g.drawRegion(this.tileImage, this.regionX, this.regionY, 16, 8, Sprite.TRANS_MIRROR, x, y, 0);
        } else {
            this.regionX = (frame & 7) << 4;
            this.regionY = frame >> 3 << 3;
            g.drawRegion(this.tileImage, this.regionX, this.regionY, 16, 8, Sprite.TRANS_NONE, x, y, 0);
        }
    }

    public final void unloadImage() {
        // Forgetting the set makes the next setTileSet load the image again.
        this.currentTileSet = -1;
        if (this.tileImage != null) {
            this.tileImage = null;
            System.gc();
        }

    }

    private final void loadImage(int tileSet) throws Exception {
        this.tileImage = Image.createImage((new StringBuffer()).append("/tilekit").append(tileSet).append(".png").toString());
    }

    public final void setTileSet(int tileSet) throws Exception {
        if (this.currentTileSet != tileSet) {
            this.unloadImage();
            this.currentTileSet = tileSet;
            this.loadImage(this.currentTileSet);
        }

    }

    /**
     * load must run first, since it sizes the buffers; the resource holds tileTotal ids followed
     * by tileTotal flags.
     */
    public final void loadMap(int mapId) throws Exception {
        this.mapWidth = this.tileWidths[mapId];
        this.mapHeight = this.tileHeights[mapId];
        this.pixelWidth = this.mapWidth * 16;
        this.pixelHeight = this.mapHeight * 8;
        DataInputStream stream = this.game.openResource((new StringBuffer()).append("/").append(mapId).append(".map.out").toString());
        this.tileTotal = this.mapWidth * this.mapHeight;

        for(int i = 0; i < this.tileTotal; ++i) {
            this.tileIds[i] = stream.readByte();
        }

        for(int i = 0; i < this.tileTotal; ++i) {
            this.tileFlags[i] = stream.readByte();
        }

        stream.close();
    }

    public final byte getTile(int col, int row) {
        this.index = row * this.mapWidth + col;
        // An index outside the map reads as 0, the empty id.
        return this.index >= 0 && this.index < this.tileTotal ? this.tileIds[row * this.mapWidth + col] : 0;
    }

    public final byte getTileAt(int x, int y) {
        return this.getTile(x / 16, y / 8);
    }

    /**
     * Diagonal tests inside one 16×8 tile, with y doubled so the line spans the tile. At x%16 = 10
     * and y%8 = 3, slopeA is 10 - 10 = 0 and slopeB is 10 - 6 = 4.
     */
    private final int slopeA(int x, int y) {
        return x % 16 - (8 - y % 8 << 1);
    }

    private final int slopeB(int x, int y) {
        return x % 16 - (y % 8 << 1);
    }

    /**
     * Flags 9, 10, 6 and 7 read as 0 on the side picked by the slope sign, and flags 3, 5, 2 and 4
     * read as 1, the blocking type. Otherwise a neighbor's flag is used: the diagonal neighbor
     * when its flag is above 11, else the horizontal one. Other flags come back unchanged, and
     * points outside the map give 0. Flag 9 at slopeA 0 gives 0.
     */
    public final byte getSurfaceTile(int x, int y) {
        if (x >= 0 && y >= 0 && x < this.pixelWidth && y < this.pixelHeight) {
            this.tileCol = x / 16;
            this.tileRow = y / 8;
            byte flag;
            byte neighbor;
            return (byte)((flag = this.getTileFlag(this.tileCol, this.tileRow)) == 9 ? ((this.slopeA(x, y)) <= 0 ? 0 : (this.isHighType(neighbor = this.getTileFlag(this.tileCol + 1, this.tileRow + 1)) ? neighbor : this.getTileFlag(this.tileCol + 1, this.tileRow))) : (flag == 10 ? ((this.slopeB(x, y)) >= 0 ? 0 : (this.isHighType(neighbor = this.getTileFlag(this.tileCol - 1, this.tileRow + 1)) ? neighbor : this.getTileFlag(this.tileCol - 1, this.tileRow))) : (flag == 6 ? ((this.slopeB(x, y)) <= 0 ? 0 : (this.isHighType(neighbor = this.getTileFlag(this.tileCol + 1, this.tileRow - 1)) ? neighbor : this.getTileFlag(this.tileCol + 1, this.tileRow))) : (flag == 7 ? ((this.slopeA(x, y)) >= 0 ? 0 : (this.isHighType(neighbor = this.getTileFlag(this.tileCol - 1, this.tileRow - 1)) ? neighbor : this.getTileFlag(this.tileCol - 1, this.tileRow))) : (flag == 3 ? ((this.slopeA(x, y)) > 0 ? 1 : (this.isHighType(neighbor = this.getTileFlag(this.tileCol - 1, this.tileRow - 1)) ? neighbor : this.getTileFlag(this.tileCol - 1, this.tileRow))) : (flag == 5 ? ((this.slopeA(x, y)) < 0 ? 1 : (this.isHighType(neighbor = this.getTileFlag(this.tileCol + 1, this.tileRow + 1)) ? neighbor : this.getTileFlag(this.tileCol + 1, this.tileRow))) : (flag == 2 ? ((this.slopeB(x, y)) < 0 ? 1 : (this.isHighType(neighbor = this.getTileFlag(this.tileCol + 1, this.tileRow - 1)) ? neighbor : this.getTileFlag(this.tileCol + 1, this.tileRow))) : (flag == 4 ? ((this.slopeB(x, y)) > 0 ? 1 : (this.isHighType(neighbor = this.getTileFlag(this.tileCol - 1, this.tileRow + 1)) ? neighbor : this.getTileFlag(this.tileCol - 1, this.tileRow))) : flag))))))));
        } else {
            return 0;
        }
    }

    public final byte getTileFlag(int col, int row) {
        this.index = row * this.mapWidth + col;
        if (this.index >= 0 && this.index < this.tileTotal) {
            byte flag;
            // Strips the marker bit, so a stored -116 reads as 12.
            return (byte)((flag = this.tileFlags[this.index]) < 0 ? flag + 128 : flag);
        } else {
            return 0;
        }
    }

    public final byte getFlagAt(int x, int y) {
        this.tileCol = x / 16;
        this.tileRow = y / 8;
        this.index = this.tileRow * this.mapWidth + this.tileCol;
        if (this.index >= 0 && this.index < this.tileTotal) {
            // Puts the marker back onto the resolved surface value when the stored flag has it, so
            // a surface of 12 becomes -116.
            return (byte)(this.tileFlags[this.index] < 0 ? this.getSurfaceTile(x, y) - 128 : this.getSurfaceTile(x, y));
        } else {
            return 0;
        }
    }

    public final boolean isSpecialAt(int x, int y) {
        return this.getSurfaceTile(x, y) == 11;
    }

    public final boolean isBlockingType(byte type) {
        return type == 1;
    }

    public final boolean isSpecialType(byte type) {
        return type == 11;
    }

    /**
     * Values of 11 and above pass; values above 11 count as high, and 11 itself is the special
     * type.
     */
    public final boolean isPassable(int x, int y) {
        return this.getSurfaceTile(x, y) >= 11;
    }

    public final boolean isHighAt(int x, int y) {
        return this.getSurfaceTile(x, y) > 11;
    }

    public final boolean isHighType(byte type) {
        return type > 11;
    }

    /**
     * target must be at least 11 and at most one above current, so from 12 it may be 11, 12 or 13.
     */
    public final boolean isAdjacentSpecial(byte current, byte target) {
        return target >= 11 && target <= current + 1;
    }

    /**
     * A current of 0 accepts anything; otherwise target must be at least 11 and within 2 of
     * current, so from 13 it may be 11 to 15.
     */
    public final boolean isCompatible(byte current, byte target) {
        return current == 0 || (target >= 11 && target >= current - 2 && target <= current + 2);
    }
}

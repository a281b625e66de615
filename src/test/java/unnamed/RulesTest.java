/*
 * Checks the tile map queries, the save and load of stats and flags, the stat panel's spending
 * limits and TextUtils.wrapLines. All of these run on one game started once before the class, so a
 * change to the player or flags carries into the tests run after it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, checked on the running game's own objects. */
public class RulesTest {

    @BeforeClass
    public static void play() {
        Game.newGame();
    }

    @Test
    public void surfacesAndHeightsOfLevelZero() {
        TileMap map = Game.screen.tileMap;
        // getSurfaceTile, isHighAt, isPassable and getFlagAt take pixels, while getTile and
        // getTileFlag take cells 8 pixels high. So 38 * 8 is the top of row 38, and 26 * 8 + 3
        // lies 3 pixels into row 26.
        assertEquals(12, map.getSurfaceTile(56, 167));
        assertEquals("the edge strip", 1, map.getSurfaceTile(40, 26 * 8 + 3));
        assertEquals("the pit", 11, map.getSurfaceTile(20, 38 * 8));
        assertEquals("off the map", 0, map.getSurfaceTile(-1, 167));
        assertEquals("off the map", 0, map.getSurfaceTile(480, 167));
        // Row 40 is past the map, and all three lookups give 0 there rather than failing.
        assertEquals("one past the last tile", 0, map.getTile(0, 40));
        assertEquals("one past the last tile", 0, map.getTileFlag(0, 40));
        assertEquals("one past the last tile", 0, map.getFlagAt(0, 40 * 8));
        assertTrue(map.isHighAt(56, 167));
        assertTrue(map.isPassable(20, 38 * 8));
        assertFalse(map.isHighAt(20, 38 * 8));
        assertTrue(map.isSpecialAt(20, 38 * 8));
        assertFalse(map.isPassable(40, 26 * 8 + 3));
        // a jump lands within two heights of the take-off, and anywhere from off the map
        assertTrue(map.isCompatible((byte) 13, (byte) 15));
        assertFalse(map.isCompatible((byte) 13, (byte) 16));
        assertFalse(map.isCompatible((byte) 12, (byte) 1));
        assertTrue(map.isCompatible((byte) 0, (byte) 1));
        // a dash reaches passable ground at most one height up
        assertTrue(map.isAdjacentSpecial((byte) 12, (byte) 13));
        assertFalse(map.isAdjacentSpecial((byte) 12, (byte) 14));
        assertFalse(map.isAdjacentSpecial((byte) 12, (byte) 10));
    }

    @Test
    public void statsAndFlagsSurviveASaveAndALoad() throws Exception {
        SpriteManager stage = Game.screen.stage;
        Player2 player = Game.player();
        // The values differ from the 0, 50 and 60 written back after the clears, so the round trip
        // cannot pass by leftover state.
        player.points = 7;
        player.attack = 61;
        player.dashAttack = 77;
        stage.setFlag(31, true);
        stage.setFlag(33, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Stats then flags share one stream and are read back in the same order. The check of 0
        // bytes left shows the loads consumed exactly what was written.
        stage.saveStats(out);
        stage.saveFlags(out);
        stage.clearStats();
        stage.clearFlags();
        player.points = 0;
        player.attack = 50;
        player.dashAttack = 60;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        stage.loadStats(in);
        stage.loadFlags(in);
        assertEquals(0, in.available());
        stage.restorePlayer();
        assertEquals(7, player.points);
        assertEquals(61, player.attack);
        assertEquals(77, player.dashAttack);
        assertEquals(200, player.maxHp);
        assertTrue(stage.getFlag(31));
        assertTrue(stage.getFlag(33));
        // Flags 30 and 32 were never set, so the load turns on only the saved flags and not their
        // neighbours.
        assertFalse(stage.getFlag(30));
        assertFalse(stage.getFlag(32));
    }

    @Test
    public void statPointsAreNeverOverspentAndARefundAboveTheSnapshotIsAllowed() {
        Player2 player = Game.player();
        int attack = player.attack;
        int defence = player.defense;
        // With one point, the first RIGHT on attack spends it and the second is refused. LEFT
        // refunds it, and the point then goes to defence.
        player.points = 1;
        Game.tap(Game.SOFT_RIGHT);
        Game.waitState(23);
        // attack: spend the point, a second is refused, the refund gives it back
        Game.tap(Game.DOWN);
        Game.tap(Game.RIGHT);
        Game.tap(Game.RIGHT);
        Game.tap(Game.LEFT);
        // defence takes the point
        Game.tap(Game.DOWN);
        Game.tap(Game.RIGHT);
        Game.tap(Game.SOFT_LEFT);
        Game.waitState(8);
        assertEquals(attack, player.attack);
        assertEquals(defence + 1, player.defense);
        assertEquals(0, player.points);
        assertFalse(Game.screen.ready);
    }

    @Test
    public void wrapLinesSplitsParagraphsAndWidths() {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // An empty string gives an empty array, while the trailing \r at the end gives null.
        assertEquals(0, TextUtils.wrapLines("", 100, font).length);
        assertArrayEquals(new String[] {"ab", "cd"}, TextUtils.wrapLines("ab\r\n cd", 100, font));
        assertArrayEquals(new String[] {"ab", "cd"}, TextUtils.wrapLines("ab\n\ncd", 100, font));
        assertArrayEquals(new String[] {"ab"}, TextUtils.wrapLines("\ufeffab", 100, font));
        // Sixteen characters with no spaces and a width of five of them force breaks inside the
        // run. Each line may exceed the width by up to 2 pixels, and the joined lines must give
        // back the whole text.
        String text = "\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u4e00\u4e8c\u4e09\u56db\u4e94\u516d";
        int width = font.stringWidth("\u4e00\u4e8c\u4e09\u56db\u4e94");
        String[] lines = TextUtils.wrapLines(text, width, font);
        assertTrue(lines.length > 1);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(font.stringWidth(lines[i]) <= width + 2);
            joined.append(lines[i]);
        }
        assertEquals(text, joined.toString());
        assertNull("a trailing \\r", TextUtils.wrapLines("ab\r", 100, font));
    }
}

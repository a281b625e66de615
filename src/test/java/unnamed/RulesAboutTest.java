/*
 * Opens rules and then about from the main menu and checks a cursor pixel. The cursor is not shown
 * while the text comes in. Confirm shows the rest at once, and back returns to state 6.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesAboutTest {

    /** Whether the back cursor (bottom right, shown once the text is done) showed while n frames ran. */
    private static boolean backCursor(int n) {
        // the cursor is row 2 of the sprite sheet, drawn at (224, 304)
        return Game.showsSheetPixel(12, 44, 236, 316, n);
    }

    @Test
    public void confirmShowsTheRestOfTheTextAndBackReturnsToTheMenu() {
        Game.toMainMenu();
        Game.menuItem(2);
        Game.waitState(14);
        assertFalse("the rules are still coming in", backCursor(4));
        Game.tap(Game.SOFT_LEFT);
        assertTrue("confirm brought the rest of the text", backCursor(4));
        Game.tap(Game.SOFT_RIGHT);
        Game.waitState(6);
        Game.frames(8);
        // back left the ring on rules, so one step down is about
        Game.menuItem(1);
        Game.waitState(15);
        assertFalse(backCursor(2));
        Game.tap(Game.SOFT_LEFT);
        assertTrue(backCursor(4));
        Game.tap(Game.SOFT_RIGHT);
        Game.waitState(6);
    }
}

/*
 * Opens options from the main menu and reads the focus mark from the screen to check that the
 * sound setting toggles both ways. It then starts an easy game from options and checks that two
 * enemies' max hp is 32 lower.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {

    /** Whether the focused options item showed the mark of the current setting while n frames ran. */
    private static boolean marked(int n) {
        // the mark is the sprite sheet's top-left 16 x 16, drawn at (80, 159)
        return Game.showsSheetPixel(12, 7, 92, 166, n);
    }

    @Test
    public void soundOffAndOnAndTheEasyChoiceWeakensTheNextGamesEnemies() {
        Game.toMainMenu();
        Game.menuItem(1);
        Game.waitState(9);
        assertTrue("sound off, as answered at the start", marked(8));
        Game.tap(Game.DOWN);
        Game.frames(4);
        assertFalse(marked(4));
        Game.tap(Game.SOFT_LEFT);
        assertTrue("sound on", marked(4));
        Game.tap(Game.UP);
        Game.frames(4);
        assertFalse(marked(4));
        Game.tap(Game.SOFT_LEFT);
        assertTrue("sound off again", marked(4));
        Game.easyFromOptions();
        GameActor enemy = Game.sprite(16);
        assertEquals(90 - 32, enemy.maxHp);
        assertEquals(enemy.maxHp, enemy.hp);
        assertEquals(300 - 32, Game.sprite(24).maxHp);
    }
}

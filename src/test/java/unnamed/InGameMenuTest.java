/*
 * Drives the in-game menu of a new game: item 0 brings back state 8, a first save goes through
 * Game.firstSave, and a second save passes through state 17 and then state 18 before reaching 13,
 * each reached by a left soft key. One step up then reaches state 6.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InGameMenuTest {

    @Test
    public void resumeSaveOverwriteAndMainMenu() {
        Game.newGame();
        GameScreen screen = Game.screen;
        // resume
        Game.openMenu();
        Game.menuItem(0);
        Game.waitState(8);
        Game.frames(4);
        assertEquals(8, screen.screenState);
        // the first save needs no question and shows the saved notice
        Game.openMenu();
        Game.firstSave();
        // a second save asks before it overwrites
        Game.menuItem(1);
        Game.waitState(17);
        Game.frames(10);
        assertEquals(17, screen.screenState);
        Game.tap(Game.SOFT_LEFT);
        Game.waitState(18);
        Game.tap(Game.SOFT_LEFT);
        Game.waitState(13);
        Game.frames(8);
        // up from resume wraps to the main menu item
        Game.menuItem(-1);
        Game.waitState(6);
        Game.frames(8);
        assertEquals(6, screen.screenState);
    }
}

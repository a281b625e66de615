/*
 * One step down from the first main menu item opens state 9, which the right soft key leaves for
 * state 6. Two steps up from there reach state 16, so the ring turns both ways.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {

    @Test
    public void ringTurnsBothWaysAndConfirmOpensTheSelectedItem() {
        Game.toMainMenu();
        // down from new game selects options
        Game.menuItem(1);
        Game.waitState(9);
        Game.tap(Game.SOFT_RIGHT);
        Game.waitState(6);
        Game.frames(8);
        // back on options; up twice selects continue, which finds no save
        Game.menuItem(-2);
        Game.waitState(16);
        assertEquals(16, Game.screen.screenState);
    }
}

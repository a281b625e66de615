/*
 * Checks lives: two falls into the pit take lives to 2 and then 1 while play stays in state 8, and
 * the third shows the death panel (state 7) with the player hidden. Retry on the left soft key
 * reloads level 0 with the player at 56, 167 on full hp and 1 life; after another fall, cancel on
 * the right soft key returns to the main menu, state 6.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeathTest {

    /** Stands the player in the pit at the bottom-left corner of level 0. */
    private static void intoThePit() {
        Game.place(24, 311);
    }

    @Test
    public void lastLifeShowsTheDeathPanelRetryReloadsCancelLeaves() {
        Game.newGame();
        GameScreen screen = Game.screen;
        Player2 player = Game.player();
        for (int lives = 2; lives >= 1; lives--) {
            intoThePit();
            int left = lives;
            // Waits for both the new life count and |state| below 70 before the next fall; left is
            // the effectively final copy of lives that the lambda needs.
            Game.until("a pit death costs a life", () -> player.lives == left && Math.abs(player.state) < 70);
            assertEquals(8, screen.screenState);
        }
        intoThePit();
        Game.waitState(7);
        assertFalse(player.visible);
        Game.tap(Game.SOFT_LEFT);
        Game.waitState(8);
        assertEquals(0, screen.levelId);
        Player2 again = Game.player();
        assertTrue(again.visible);
        assertEquals(56, again.posX);
        assertEquals(167, again.posY);
        assertEquals(again.maxHp, again.hp);
        // retry goes on with the last life
        assertEquals(1, again.lives);
        intoThePit();
        Game.waitState(7);
        Game.tap(Game.SOFT_RIGHT);
        Game.waitState(6);
    }
}

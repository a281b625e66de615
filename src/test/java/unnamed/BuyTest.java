/*
 * Checks the paid menu item, two steps up from new game: confirming it shows a PaymentCanvas
 * instead of starting a level. An unpaid answer brings back the GameScreen in menu state 6; after
 * PaymentCanvas.answerPaid(true) the same choice starts level 1 in play state 8 with the player
 * visible. buy returns only once the game thread is parked waiting, so each answer is sent after
 * the game has asked for it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BuyTest {

    /**
     * Confirms the selected buy item and waits until the game thread blocks in Launcher.launch
     * for the billing screen's answer (no frames run meanwhile).
     */
    private static PaymentCanvas buy() {
        Game.press(Game.SOFT_LEFT);
        Game.frames(1);
        Game.screen.keyReleased(Game.SOFT_LEFT);
        // The payment screen replaces GameScreen as the Display's current screen.
        Game.until("the payment screen shows", () -> Game.current() instanceof PaymentCanvas);
        Game.until("the game waits for the answer", () -> {
            // The thread is found by its stack, and WAITING means it is parked inside
            // Launcher.launch.
            Thread game = Game.threadIn(Launcher.class, "launch");
            return game != null && game.getState() == Thread.State.WAITING;
        });
        return (PaymentCanvas) Game.current();
    }

    @Test
    public void buyShowsThePaymentScreenUnpaidReturnsPaidStartsLevelOne() {
        Game.toMainMenu();
        GameScreen screen = Game.screen;
        for (int i = 0; i < 2; i++) {
            Game.tap(Game.UP);
            Game.frames(4);
        }
        // locked: the payment screen, not an immediate start
        buy().keyPressed(Game.SOFT_LEFT);
        Game.until("the menu is back", () -> Game.current() == screen);
        Game.frames(4);
        assertEquals(6, screen.screenState);
        PaymentCanvas.answerPaid(true);
        // The same item is confirmed a second time, now with a paid answer set.
        buy().keyPressed(Game.SOFT_LEFT);
        Game.waitState(8);
        assertEquals(1, screen.levelId);
        assertTrue(Game.current() == screen);
        assertTrue(Game.player().visible);
    }
}

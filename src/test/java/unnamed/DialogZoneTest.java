/*
 * Checks the dialog actor of kind 27: walking right until x is between 96 and 144 makes it the
 * screen's controller in state 10. The first page keeps the player still, a left soft tap flips to
 * the second page where the world runs in the same state, and walking past 144 returns to state 8
 * and hides the box.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DialogZoneTest {

    @Test
    public void walkingInOpensTheDialogConfirmTurnsThePageAndWalkingOutClosesIt() {
        Game.newGame();
        GameScreen screen = Game.screen;
        DialogBox box = (DialogBox) Game.sprite(27);
        Player2 player = Game.player();
        Game.press(Game.RIGHT);
        Game.waitState(10);
        Game.release(Game.RIGHT);
        assertSame(box, screen.controller);
        assertTrue(box.visible);
        assertTrue("inside the zone", player.posX >= 96 && player.posX <= 144);
        int x = player.posX;
        // the first page types out; the world waits
        Game.frames(20);
        assertFalse(box.flipped);
        // The same x after 20 frames shows that movement is held on the first page.
        assertEquals(x, player.posX);
        Game.tap(Game.SOFT_LEFT);
        Game.frames(2);
        assertTrue("the second page lets the world run", box.flipped);
        assertEquals(10, screen.screenState);
        Game.press(Game.RIGHT);
        Game.waitState(8);
        Game.release(Game.RIGHT);
        assertTrue("walked out", player.posX > 144);
        assertFalse(box.visible);
    }
}

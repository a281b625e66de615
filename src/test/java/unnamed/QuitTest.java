/*
 * Goes three steps up from the first main menu item and confirms. It then checks that the thread
 * running GameScreen.run ends and that MicroEmulator no longer holds a MIDlet context for the app
 * instance.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

import iso_heman.CMIDletAPP;

public class QuitTest {

    @Test
    public void quitEndsTheFrameLoopAndTheMidlet() {
        Game.toMainMenu();
        // The loop thread is looked up while the menu is still running, so that its end can be
        // awaited afterwards.
        Thread loop = Game.threadIn(GameScreen.class, "run");
        assertNotNull(loop);
        assertNotNull(MIDletBridge.getMIDletContext(CMIDletAPP.instance));
        // up three times from new game wraps to quit; no frames are waited after the confirm
        for (int i = 0; i < 3; i++) {
            Game.tap(Game.UP);
            Game.frames(4);
        }
        Game.press(Game.SOFT_LEFT);
        Game.until("the frame loop ended", () -> !loop.isAlive());
        assertNull("MicroEmulator destroyed the MIDlet", MIDletBridge.getMIDletContext(CMIDletAPP.instance));
    }
}

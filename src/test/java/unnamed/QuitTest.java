package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;
import org.microemu.MIDletBridge;

import iso_heman.CMIDletAPP;

public class QuitTest {

    private static Thread gameThread() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement f : t.getValue()) {
                if (f.getClassName().equals(GameScreen.class.getName()) && f.getMethodName().equals("run")) {
                    return t.getKey();
                }
            }
        }
        return null;
    }

    @Test
    public void quitEndsTheFrameLoopAndTheMidlet() {
        Game.toMainMenu();
        Thread loop = gameThread();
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

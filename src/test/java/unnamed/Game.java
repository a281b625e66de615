/*
 * All helpers share one static GameScreen, taken from CMIDletAPP.canvas once the emulator thread
 * has built it, and they time themselves by GameScreen.frameCount rather than by wall time. Key
 * helpers pair keyPressed and keyReleased with frame waits, menu helpers count ring steps from a
 * known index, and state waits poll screenState. Calls must follow the screen flow: start or
 * toMainMenu first, so screen is set; newGame before helpers that need a player; openMenu before
 * choices in the in-game menu.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import iso_heman.CMIDletAPP;

/**
 * Runs the real MIDlet in MicroEmulator, headless and in process, and drives it through
 * GameScreen.keyPressed and keyReleased with the device's key codes. Each test class runs in a JVM
 * of its own, so each starts the MIDlet once.
 */
final class Game {
    /**
     * Key codes as the device sends them: negative for navigation and soft keys, and the character
     * codes of '0', '5' and '*' for the others.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int KEY_0 = 48, KEY_5 = 53, STAR = 42;

    /**
     * A one-method interface, so tests pass lambdas to until.
     */
    interface Condition {
        boolean holds();
    }

    static GameScreen screen;

    private Game() {
    }

    static GameScreen start() {
        if (screen == null) {
            // The emulator runs on its own daemon thread, so the test thread can go on polling and
            // the JVM can exit without it.
            Thread host = new Thread(new Runnable() {
                public void run() {
                    // The record store lives in memory, so each JVM starts with no save, and the
                    // 240 by 320 screen matches the image that showsSheetPixel paints into.
                    org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320",
                            "--appclassloader", "system", "iso_heman.CMIDletAPP"});
                }
            });
            host.setDaemon(true);
            host.start();
            // Allows up to 20 s for startApp to build and store the canvas.
            long end = System.currentTimeMillis() + 20000;
            while (CMIDletAPP.canvas == null && System.currentTimeMillis() < end) {
                sleep(20);
            }
            assertTrue("the MIDlet started", CMIDletAPP.canvas != null);
            screen = CMIDletAPP.canvas;
        }
        return screen;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Waits until n more frames have started, and then until the frame's work is done, so that a
     * key event that follows counts from the next frame on.
     */
    static void frames(int n) {
        int target = GameScreen.frameCount + n;
        // The deadline is 400 ms per frame plus 2 s, counted from the call: frames(3) fails once
        // 3.2 s pass without enough frames.
        long end = System.currentTimeMillis() + n * 400L + 2000;
        // The loop also ends if frameCount falls below its value at the call (target - n), so a
        // counter that drops does not read as a stalled loop.
        while (GameScreen.frameCount < target && GameScreen.frameCount >= target - n) {
            if (System.currentTimeMillis() > end) {
                fail("the frame loop stopped");
            }
            sleep(2);
        }
        sleep(20);
    }

    static void until(String what, int maxFrames, Condition condition) {
        // Polls every 2 ms, maxFrames × 40 times, about 80 ms per frame plus sleep overhead; the
        // default 200 gives 8000 polls, about 16 s.
        for (int i = 0; i < maxFrames * 40; i++) {
            if (condition.holds()) {
                return;
            }
            sleep(2);
        }
        // A last check after the loop, so a condition that has just become true still passes and a
        // failure carries the message.
        assertTrue(what, condition.holds());
    }

    static void until(String what, Condition condition) {
        until(what, 200, condition);
    }

    static void press(int key) {
        screen.keyPressed(key);
    }

    /** A release drops any held key at the frame's end, so the next press waits for that. */
    static void release(int key) {
        screen.keyReleased(key);
        frames(2);
    }

    /** A short press: held through the tick of the frame that reads it. */
    static void tap(int key) {
        press(key);
        frames(2);
        release(key);
    }

    /** A double tap, held from the second press on: it runs. */
    static void doubleTap(int key) {
        // keyReleased is called directly, not through release, so only one frame separates the two
        // presses.
        press(key);
        frames(1);
        screen.keyReleased(key);
        frames(1);
        press(key);
    }

    static void hold(int key, int n) {
        press(key);
        frames(n);
        release(key);
    }

    static void waitState(int state) {
        // The message is built at the call, so "now" shows the state when the wait began, not at
        // the failure.
        until("screen state " + state + " (now " + screen.screenState + ")", () -> screen.screenState == state);
    }

    /** Answers the sound question with sound off and passes the logos and the cover. */
    static void toMainMenu() {
        start();
        waitState(0);
        frames(2);
        tap(SOFT_RIGHT);
        waitState(4);
        tap(KEY_5);
        waitState(6);
        frames(8);
    }

    /** Turns the main menu's ring from new game (index 2) by steps, then confirms. */
    static void menuItem(int steps) {
        // Negative steps tap UP and positive steps tap DOWN, each with four more frames for the
        // ring to turn; 0 confirms the current item at once.
        for (int i = 0; i < Math.abs(steps); i++) {
            tap(steps > 0 ? DOWN : UP);
            frames(4);
        }
        tap(SOFT_LEFT);
    }

    static void newGame() {
        toMainMenu();
        menuItem(0);
        waitState(8);
        frames(3);
    }

    static void easyGame() {
        toMainMenu();
        // One step down from new game opens the options, state 9.
        menuItem(1);
        waitState(9);
        easyFromOptions();
    }

    /** From the options' first item, chooses the first difficulty item (easy), then starts a new game. */
    static void easyFromOptions() {
        tap(DOWN);
        frames(4);
        tap(DOWN);
        frames(4);
        tap(SOFT_LEFT);
        tap(SOFT_RIGHT);
        waitState(6);
        frames(8);
        // The menu comes back on options, one step below new game, so one step up starts the game.
        menuItem(-1);
        waitState(8);
        frames(3);
    }

    /** Attacks with 5; the attack is live in the frames that follow. */
    static void attack() {
        press(KEY_5);
        frames(1);
        // The raw release skips release's two-frame wait, so callers can watch the frames right
        // after the press.
        screen.keyReleased(KEY_5);
    }

    /** Keeps the player at the enemy's left, facing it, and attacks until its hp is gone. */
    static void defeat(GameActor enemy) {
        // At most 60 rounds of about 9 frames each: 1 for place, 3 for the hold, 1 for the attack
        // and 4 of waiting; hp is read between rounds.
        for (int i = 0; i < 60 && enemy.hp > 0; i++) {
            place(enemy.posX - 16, enemy.posY);
            hold(RIGHT, 1);
            attack();
            frames(4);
        }
        assertTrue("the attacks defeated kind " + enemy.kind, enemy.hp <= 0);
    }

    /** Opens the in-game menu from play with the left soft key. */
    static void openMenu() {
        tap(SOFT_LEFT);
        waitState(13);
        frames(8);
    }

    /** The first save from the in-game menu: no question, then the saved notice and the menu. */
    static void firstSave() {
        menuItem(1);
        waitState(18);
        tap(SOFT_LEFT);
        waitState(13);
        frames(8);
    }

    /** Walks until a conveyor queues a level, then lets go so the player stays where it lands. */
    static void walkOffTheMap(int key) {
        press(key);
        // State 11 is the queued level change; 100 here gives about 8 s of polling.
        until("a level change is queued", 100, () -> screen.screenState == 11);
        screen.keyReleased(key);
        waitState(8);
        frames(3);
    }

    static Player2 player() {
        // The cast relies on slot 0 holding the player.
        return (Player2) screen.stage.getSprite(0);
    }

    /** The first sprite of a kind in the level's slots. */
    static GameActor sprite(int kind) {
        // Scans slots 0 to 39; fail throws, so the null return after it is never reached.
        for (int i = 0; i < 40; i++) {
            GameActor actor = screen.stage.getSprite(i);
            if (actor != null && actor.kind == kind) {
                return actor;
            }
        }
        fail("no sprite of kind " + kind);
        return null;
    }

    /** The player's state bands (|state| rounded down to 5) seen while n frames run. */
    static java.util.Set<Integer> bandsSeen(int n) {
        // A TreeSet keeps the bands sorted, so failure messages list them in order.
        java.util.Set<Integer> bands = new java.util.TreeSet<Integer>();
        int target = GameScreen.frameCount + n;
        while (GameScreen.frameCount < target) {
            // Sampled about every millisecond, so a state that lasts part of a frame can still be
            // caught; for example state -27 gives 27 / 5 × 5 = 25.
            bands.add(Math.abs(player().state) / 5 * 5);
            sleep(1);
        }
        return bands;
    }

    /** Puts the player with the game's own moveTo. */
    static void place(int x, int y) {
        // The one frame lets the move take effect before the next key.
        player().moveTo(x, y, false);
        frames(1);
    }

    /** The thread whose stack is in the method, or null. */
    static Thread threadIn(Class<?> type, String method) {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement f : t.getValue()) {
                // Any frame of the stack counts, not only the top, so a thread blocked deeper
                // inside launch is still found; the first match in the map's order wins.
                if (f.getClassName().equals(type.getName()) && f.getMethodName().equals(method)) {
                    return t.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Whether the screen's pixel (x, y) took the colour of the sprite sheet's pixel (sheetX, sheetY)
     * in one of the next n frames, painted as the screen paints them.
     */
    static boolean showsSheetPixel(int sheetX, int sheetY, int x, int y, int n) {
        int[] px = new int[1];
        // The sheet colour is read once, and the alpha byte is masked off on both sides so only
        // RGB is compared.
        screen.spriteSheet.getRGB(px, 0, 1, sheetX, sheetY, 1, 1);
        int colour = px[0] & 0xffffff;
        Image shot = Image.createImage(240, 320);
        int target = GameScreen.frameCount + n;
        while (GameScreen.frameCount < target) {
            // Paints into an off-screen image of the device's size on each poll instead of reading
            // the real display.
            screen.paint(shot.getGraphics());
            shot.getRGB(px, 0, 1, x, y, 1, 1);
            if ((px[0] & 0xffffff) == colour) {
                return true;
            }
            sleep(1);
        }
        return false;
    }

    static Object current() {
        // Whichever Displayable is current: the GameScreen or another screen such as
        // PaymentCanvas.
        return Display.getDisplay(CMIDletAPP.instance).getCurrent();
    }
}

/*
 * Starts the MIDlet and answers the first prompt with the left soft key. The distinct states seen
 * before state 4 must be 1, 2, 3 in that order. The stage is still null at state 4 and is built,
 * with the tile map and HUD image 15, once KEY_5 leads to state 6.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest {

    @Test
    public void soundQuestionLogosCoverAndLoadingLeadToTheMainMenu() {
        GameScreen screen = Game.start();
        Game.waitState(0);
        Game.frames(2);
        Game.tap(Game.SOFT_LEFT);
        List<Integer> seen = new ArrayList<Integer>();
        int state;
        // Polls every 5 ms up to 2000 times, about 10 seconds, and records a state only when it
        // differs from the last one recorded.
        for (int i = 0; i < 2000 && (state = screen.screenState) != 4; i++) {
            if (seen.isEmpty() || seen.get(seen.size() - 1) != state) {
                seen.add(state);
            }
            Game.sleep(5);
        }
        assertEquals("[1, 2, 3]", seen.toString());
        Game.waitState(4);
        assertEquals(null, screen.stage);
        Game.tap(Game.KEY_5);
        Game.waitState(6);
        assertNotNull("the loading step built the stage", screen.stage);
        assertNotNull(screen.tileMap);
        assertTrue(screen.hudImages[15] != null);
    }
}

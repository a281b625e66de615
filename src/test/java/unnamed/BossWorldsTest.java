/*
 * Checks the chain of bosses: defeating kinds 24, 25 and 26 in turn leads to level 4, to level 9
 * and to screen state 21, and the flags 31 and 30 set by the first two unlock moves that appear as
 * player state bands 35 and 20. finishBoss sets hp to 1, so one landed attack ends the fight.
 * skidThen gives each move check the same run-up and records the bands seen while the key is down.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

public class BossWorldsTest {

    /** Lowers the boss's hp to 1, then finishes it with the player's own attack. */
    private static void finishBoss(int kind) {
        GameActor boss = Game.sprite(kind);
        boss.hp = 1;
        Game.defeat(boss);
    }

    /** Runs right with a double tap, lets go, and presses key while the player skids. */
    private static Set<Integer> skidThen(int key) {
        Player2 player = Game.player();
        // Band 0 (|state| below 5) while in play, and exp below the next level threshold, so no
        // level-up is pending when the keys are sent.
        Game.until("standing in play, no level-up left", () -> Game.screen.screenState == 8 && Math.abs(player.state) < 5
                && player.exp < Player2.LEVEL_THRESHOLDS[player.level]);
        Game.place(40, 167);
        Game.doubleTap(Game.RIGHT);
        Game.frames(3);
        // Letting go right after the run has started is what gives the skid in which the key is
        // then read.
        Game.screen.keyReleased(Game.RIGHT);
        Game.frames(1);
        Game.press(key);
        Set<Integer> bands = Game.bandsSeen(6);
        Game.release(key);
        Game.frames(6);
        return bands;
    }

    private static void waitLevel(int level) {
        Game.until("level " + level + " in play", () -> Game.screen.levelId == level && Game.screen.screenState == 8);
    }

    @Test
    public void eachBossLeadsToTheNextWorldAndTheLastToTheEnding() {
        Game.newGame();
        GameScreen screen = Game.screen;
        // Before any boss falls, key 0 during a skid never reaches band 35.
        assertFalse("no run-jump before a world is cleared", skidThen(Game.KEY_0).contains(35));
        finishBoss(24);
        waitLevel(4);
        assertTrue(screen.stage.getFlag(31));
        assertTrue("flag 31 unlocks the run-jump", skidThen(Game.KEY_0).contains(35));
        // Band 20 from key 5 stays locked until the second boss is defeated.
        assertFalse(skidThen(Game.KEY_5).contains(20));
        finishBoss(25);
        waitLevel(9);
        assertTrue(screen.stage.getFlag(30));
        assertTrue("flag 30 unlocks the dash", skidThen(Game.KEY_5).contains(20));
        finishBoss(26);
        Game.waitState(21);
        // Up to four left soft key taps, stopping as soon as the screen leaves state 21; the
        // assert then expects the main menu, state 6.
        for (int i = 0; i < 4 && screen.screenState == 21; i++) {
            Game.tap(Game.SOFT_LEFT);
        }
        assertEquals(6, screen.screenState);
    }
}

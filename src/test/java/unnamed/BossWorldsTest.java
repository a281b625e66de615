package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossWorldsTest {

    /** Lowers the boss's hp to 1, then finishes it with the player's own attack. */
    private static void finishBoss(int kind) {
        GameActor boss = Game.sprite(kind);
        boss.hp = 1;
        Game.defeat(boss);
    }

    private static void waitLevel(int level) {
        Game.until("level " + level + " in play", () -> Game.screen.levelId == level && Game.screen.screenState == 8);
    }

    @Test
    public void eachBossLeadsToTheNextWorldAndTheLastToTheEnding() {
        Game.newGame();
        GameScreen screen = Game.screen;
        finishBoss(24);
        waitLevel(4);
        assertTrue(screen.stage.getFlag(31));
        finishBoss(25);
        waitLevel(9);
        assertTrue(screen.stage.getFlag(30));
        finishBoss(26);
        Game.waitState(21);
        for (int i = 0; i < 4 && screen.screenState == 21; i++) {
            Game.tap(Game.SOFT_LEFT);
        }
        assertEquals(6, screen.screenState);
    }
}

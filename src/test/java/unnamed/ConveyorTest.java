package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConveyorTest {

    @Test
    public void conveyorCarriesThePlayerToLevelTwoOnTheSameRowAndBack() {
        Game.newGame();
        GameScreen screen = Game.screen;
        // col 28, row 20, facing right
        Game.place(456, 167);
        walkOffTheMap(Game.RIGHT);
        Player2 player = Game.player();
        assertEquals(2, screen.levelId);
        assertEquals(0, player.posX / 16);
        assertEquals(20, player.posY / 8);
        walkOffTheMap(Game.LEFT);
        player = Game.player();
        assertEquals(0, screen.levelId);
        assertEquals(29, player.posX / 16);
        assertEquals(20, player.posY / 8);
    }

    /** Walks until the conveyor queues a level, then lets go so the player stays where it lands. */
    private static void walkOffTheMap(int key) {
        Game.press(key);
        Game.until("a level change is queued", 100, new Game.Condition() {
            public boolean holds() {
                return Game.screen.screenState == 11;
            }
        });
        Game.screen.keyReleased(key);
        Game.waitState(8);
        Game.frames(3);
    }
}

/*
 * Checks the conveyor between level 0 and level 2: leaving level 0's right edge on row 20 arrives
 * in level 2 at column 0 on the same row, and walking back left arrives in level 0 at column 29.
 * Columns are posX / 16 and rows posY / 8, so 456 / 16 = 28 and 167 / 8 = 20.
 */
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
        Game.walkOffTheMap(Game.RIGHT);
        // Read again after each change instead of keeping the earlier reference.
        Player2 player = Game.player();
        assertEquals(2, screen.levelId);
        assertEquals(0, player.posX / 16);
        assertEquals(20, player.posY / 8);
        Game.walkOffTheMap(Game.LEFT);
        player = Game.player();
        assertEquals(0, screen.levelId);
        assertEquals(29, player.posX / 16);
        assertEquals(20, player.posY / 8);
    }
}

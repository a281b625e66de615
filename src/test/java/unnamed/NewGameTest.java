/*
 * Starts a new game and checks the level, state, the player's starting hp, lives and level, and
 * the sixteen HUD images. It then waits for an enemy to move.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameLoadsLevelZeroInPlayWithTheHud() {
        Game.newGame();
        GameScreen screen = Game.screen;
        assertEquals(0, screen.levelId);
        assertEquals(8, screen.screenState);
        Player2 player = Game.player();
        assertEquals(200, player.hp);
        assertEquals(3, player.lives);
        assertEquals(1, player.level);
        assertTrue(player.visible);
        assertEquals(16, screen.hudImages.length);
        // the world runs: the patrolling enemy moves
        GameActor enemy = Game.sprite(16);
        // Copies the start position into locals because the lambda needs effectively final values
        // while the enemy's fields change under it.
        int x = enemy.posX, y = enemy.posY;
        Game.until("the enemy patrols", () -> enemy.posX != x || enemy.posY != y);
    }
}

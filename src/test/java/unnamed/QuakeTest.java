/*
 * Starts a rock's attack while the player is in a jump. It checks that the world shakes, that the
 * jump spares the player's hp, and that the shake hurts the player after landing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuakeTest {

    @Test
    public void aRocksAttackShakesTheWorldAndHurtsAPlayerOnTheGroundButNotInAJump() {
        Game.newGame();
        Player2 player = Game.player();
        Enemy rock = (Enemy) Game.sprite(16);
        Game.press(Game.KEY_0);
        // A state whose absolute value divided by 10 is 3, that is 30 to 39 or -30 to -39, is
        // taken as the jump.
        Game.until("jumped", () -> Math.abs(player.state) / 10 == 3);
        rock.startAttack();
        assertTrue("the world shakes", Game.screen.stage.isShaking());
        // the jump lasts 4 frames and the shake 5, so the player lands while the world still shakes
        Game.until("the jump ended", () -> Math.abs(player.state) / 10 != 3);
        assertEquals("no hurt in the jump", 200, player.hp);
        Game.release(Game.KEY_0);
        Game.until("the quake hurt the player on the ground", () -> player.hp < 200);
    }
}

/*
 * Checks two hits: standing on the fire of kind 2 takes hp from 200 to 190, and a defence held
 * while facing the creature of kind 1 keeps hp at 190. The block shows as band 80; the loop puts
 * the player 16 px right of the creature up to 400 times, one frame each, until the creature's
 * blocked hit appears.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HitTest {

    @Test
    public void theFireHurtsAndADefenceFacingTheCreatureBlocksItsHit() {
        Game.newGame();
        Player2 player = Game.player();
        // the fire's burst hits for its power 60 less the defence 50
        GameActor fire = Game.sprite(2);
        Game.place(fire.posX, fire.posY);
        Game.until("the fire hit", () -> player.hp < 200);
        assertEquals(190, player.hp);
        Game.place(200, 167);
        Game.until("the hurt ended", () -> Math.abs(player.state) < 5);
        // face left and defend, at the creature's right side
        Game.tap(Game.LEFT);
        Game.press(Game.STAR);
        Game.frames(2);
        GameActor creature = Game.sprite(1);
        boolean blocked = false;
        for (int i = 0; i < 400 && !blocked; i++) {
            // moveTo directly, not place, so each round costs just the one frame of bandsSeen.
            player.moveTo(creature.posX + 16, creature.posY, false);
            blocked = Game.bandsSeen(1).contains(80);
        }
        Game.release(Game.STAR);
        assertTrue("the hit was blocked", blocked);
        assertEquals(190, player.hp);
    }
}

/*
 * Checks the basic controls one after another through the player's state and its bands: a walk
 * left, a run from a double tap (band 10), a jump on 0 that lands 32 px further on (band 30, then
 * 0), a defence on * held as state 57, an attack on 5 (band 15, 20 or 25) that clears attacking,
 * and a held 5 that charges (band 65) and makes the next 5 show band 25. Each part starts from a
 * placed position and waits a few frames so the previous move has ended.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

public class ControlsTest {

    @Test
    public void walkRunJumpDefendAttackAndCharge() {
        Game.newGame();
        Player2 player = Game.player();
        // a walk to the left
        int x = player.posX;
        Game.hold(Game.LEFT, 6);
        assertTrue("walked left", player.posX < x);
        // The state keeps its sign: -2 after walking left, where the defence check later sees 2
        // after facing right.
        assertEquals(-2, player.state);
        // a double tap held runs
        Game.place(230, 231);
        Game.doubleTap(Game.LEFT);
        Set<Integer> run = Game.bandsSeen(3);
        Game.release(Game.LEFT);
        assertTrue("ran: " + run, run.contains(10));
        Game.frames(6);
        // 0 jumps four steps of 8 px and lands
        Game.place(120, 231);
        Game.tap(Game.RIGHT);
        Game.frames(4);
        x = player.posX;
        Game.press(Game.KEY_0);
        Set<Integer> jump = Game.bandsSeen(8);
        Game.release(Game.KEY_0);
        assertTrue("jumped: " + jump, jump.contains(30));
        // Band 0 again once the jump has landed.
        assertEquals(0, Math.abs(player.state) / 5 * 5);
        assertEquals(x + 32, player.posX);
        // * defends while held
        Game.press(Game.STAR);
        Game.frames(3);
        assertEquals(57, player.state);
        Game.release(Game.STAR);
        Game.frames(3);
        assertEquals(2, player.state);
        // 5 attacks
        Game.attack();
        Set<Integer> attack = Game.bandsSeen(4);
        // Which of bands 15, 20 or 25 shows depends on the frames bandsSeen catches.
        assertTrue("attacked: " + attack, attack.contains(15) || attack.contains(20) || attack.contains(25));
        Game.frames(3);
        // The attacking flag has cleared three frames after the attack's bands.
        assertTrue(!player.attacking);
        Game.frames(2);
        // holding 5 charges, and the next 5 gives the charged attack
        Game.press(Game.KEY_5);
        // 18 frames of holding 5 are enough to reach band 65.
        Set<Integer> charge = Game.bandsSeen(18);
        Game.release(Game.KEY_5);
        assertTrue("charged: " + charge, charge.contains(65));
        Game.frames(3);
        Game.press(Game.KEY_5);
        Set<Integer> charged = Game.bandsSeen(3);
        Game.release(Game.KEY_5);
        assertTrue("charged attack: " + charged, charged.contains(25));
    }
}

/*
 * Defeating the first enemy brings a level up with 5 points. In the stat panel, max hp is not
 * refunded below its opening 200. One point spent adds 16, which shows only after the confirm.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatsPanelTest {

    @Test
    public void levelUpPointsSpentOnAStatHoldAfterConfirmAndNoRefundBelowTheSnapshot() {
        Game.newGame();
        Player2 player = Game.player();
        Game.defeat(Game.sprite(16));
        Game.until("level up", () -> player.points == 5);
        Game.waitState(8);
        assertEquals(200, player.maxHp);
        Game.tap(Game.SOFT_RIGHT);
        Game.waitState(23);
        // max hp is selected: a refund below the snapshot is refused, a point spent adds 16
        Game.tap(Game.LEFT);
        Game.tap(Game.RIGHT);
        Game.frames(2);
        assertEquals(200, player.maxHp);
        Game.tap(Game.SOFT_LEFT);
        Game.waitState(8);
        assertEquals(216, player.maxHp);
        assertEquals(4, player.points);
    }
}

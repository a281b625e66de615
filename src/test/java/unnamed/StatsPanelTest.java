package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StatsPanelTest {

    @Test
    public void levelUpPointsSpentOnAStatHoldAfterConfirmAndNoRefundBelowTheSnapshot() {
        Game.toMainMenu();
        // options: easy (item 2), then back to the main menu on options, one up to new game
        Game.menuItem(1);
        Game.waitState(9);
        Game.frames(8);
        Game.menuItem(2);
        Game.tap(Game.SOFT_RIGHT);
        Game.waitState(6);
        Game.frames(8);
        Game.menuItem(-1);
        Game.waitState(8);
        Game.frames(3);
        GameScreen screen = Game.screen;
        Player2 player = Game.player();
        GameActor creature = Game.sprite(1);
        assertEquals(23, creature.speed);
        // keep beside the creature on the side the player faces, and attack
        for (int i = 0; i < 100 && player.speed < 20; i++) {
            Game.place(creature.posX + (player.state < 0 ? 16 : -16), creature.posY);
            Game.press(Game.KEY_5);
            Game.frames(1);
            screen.keyReleased(Game.KEY_5);
            Game.frames(3);
        }
        assertTrue("the creature was killed: " + player.speed, player.speed >= 20);
        Game.until("level up", new Game.Condition() {
            public boolean holds() {
                return player.rank == 5;
            }
        });
        Game.waitState(8);
        assertEquals(2, player.stage);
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
        assertEquals(4, player.rank);
    }
}

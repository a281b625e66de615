package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CombatTest {

    /** Sets the easy difficulty in the options, then starts a new game. */
    private static void easyGame() {
        Game.toMainMenu();
        Game.menuItem(1);
        Game.waitState(9);
        Game.tap(Game.DOWN);
        Game.frames(4);
        Game.tap(Game.DOWN);
        Game.frames(4);
        Game.tap(Game.SOFT_LEFT);
        Game.tap(Game.SOFT_RIGHT);
        Game.waitState(6);
        Game.frames(8);
        Game.menuItem(-1);
        Game.waitState(8);
        Game.frames(3);
    }

    @Test
    public void attacksKillTheCreatureAndItsExperienceLevelsUp() {
        easyGame();
        Player2 player = Game.player();
        GameActor creature = Game.sprite(1);
        int lowest = creature.hp;
        // keep beside it, facing it, and attack until its experience arrives
        for (int i = 0; i < 60 && player.speed == 0; i++) {
            Game.place(creature.posX - 16, creature.posY);
            Game.press(Game.KEY_5);
            Game.frames(1);
            Game.screen.keyReleased(Game.KEY_5);
            for (int j = 0; j < 4 && player.speed == 0; j++) {
                lowest = Math.min(lowest, creature.hp);
                Game.frames(1);
            }
        }
        assertEquals("the creature died", 0, lowest);
        assertEquals(23, player.speed);
        Game.waitState(22);
        assertEquals(2, player.stage);
        assertEquals(5, player.rank);
        Game.waitState(8);
        assertTrue(Math.abs(player.state) < 5);
    }
}

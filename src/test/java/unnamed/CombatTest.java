package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class CombatTest {

    @Test
    public void attacksTakeAnEnemysHpUntilItDiesAndItsExperienceLevelsUp() {
        Game.newGame();
        Player2 player = Game.player();
        GameActor rock = Game.sprite(16);
        Game.place(rock.posX - 16, rock.posY);
        Game.attack();
        Game.until("the first blow took hp", () -> rock.hp < rock.maxHp);
        Game.defeat(rock);
        Game.until("its experience arrived", () -> player.speed == 70);
        Game.waitState(22);
        assertEquals(2, player.stage);
        assertEquals(5, player.rank);
        Game.waitState(8);
        assertFalse(rock.visible);
    }
}

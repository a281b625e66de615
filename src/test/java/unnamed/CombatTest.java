/*
 * Checks hit boxes and experience: the swing frame of state 17 is tested against the rock's box at
 * two heights, then real attacks bring kind 16 to 0 hp, its 70 exp reaches the player, and
 * level-up state 22 leaves the player at level 2 with 5 points. After the level-up the game is
 * back in state 8 and the rock is hidden.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CombatTest {

    @Test
    public void attacksTakeAnEnemysHpUntilItDiesAndItsExperienceLevelsUp() {
        Game.newGame();
        Player2 player = Game.player();
        GameActor rock = Game.sprite(16);
        // the swing's box meets the rock's body box as it stands: 14 px above it, the swing misses
        Game.openMenu();
        player.setState((byte) 17);
        player.frame = 1;
        player.posX = rock.posX - 16;
        player.posY = rock.posY - 14;
        assertFalse("the swing passes above", player.hitsActor(rock));
        player.posY = rock.posY - 8;
        assertTrue("the swing meets it", player.hitsActor(rock));
        // State 2 is restored before the menu is left, so play resumes from a plain state.
        player.setState((byte) 2);
        Game.menuItem(0);
        Game.waitState(8);
        Game.place(rock.posX - 16, rock.posY);
        Game.attack();
        Game.until("the first blow took hp", () -> rock.hp < rock.maxHp);
        Game.defeat(rock);
        // 70 is the exp RockEnemy.reset sets.
        Game.until("its experience arrived", () -> player.exp == 70);
        Game.waitState(22);
        assertEquals(2, player.level);
        assertEquals(5, player.points);
        Game.waitState(8);
        assertFalse(rock.visible);
    }
}

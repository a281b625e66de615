/*
 * Uses an easy game to walk the player onto or against level sprites, picked by index, and checks
 * what each one changes. The shield changes defence and the cask gives experience. Striking the
 * tower refills hp after the fire hurts the player. A door opens with its key, and a timed door
 * shuts again. Keys are found through the door's targetId in the stage's global sprite table.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemsTest {

    /**
     * Blocks through Game.until until the actor's visible flag equals the wanted value, so a taken
     * item is seen as it turning invisible.
     */
    private static void waitFor(String what, GameActor actor, boolean visible) {
        Game.until(what, () -> actor.visible == visible);
    }

    @Test
    public void shieldCaskTowerKeysAndDoors() {
        Game.easyGame();
        Player2 player = Game.player();
        // the shield raises the defence by half
        GameActor shield = Game.sprite(4);
        Game.place(shield.posX, shield.posY);
        waitFor("the shield was taken", shield, false);
        // A rise by half to 75 means the defence stood at 50 before the shield.
        assertEquals(75, player.defense);
        // the cask breaks at one blow and gives its experience
        GameActor cask = Game.sprite(12);
        Game.place(cask.posX - 16, cask.posY);
        Game.attack();
        Game.frames(6);
        assertFalse(cask.visible);
        assertEquals(16, player.exp);
        // hurt on the fire, then the tower refills hp after several blows
        GameActor fire = Game.sprite(2);
        Game.place(fire.posX, fire.posY);
        Game.until("the fire hit", () -> player.hp < player.maxHp);
        GameActor tower = Game.sprite(8);
        int blows = 0;
        // Each pass puts the player 16 pixels left of the tower and strikes it. The cap of 30
        // bounds the loop if hp never fills, and the later check of more than one blow shows the
        // refill is not instant.
        while (player.hp < player.maxHp && blows < 30) {
            Game.place(tower.posX - 16, tower.posY);
            Game.attack();
            Game.frames(6);
            blows++;
        }
        assertEquals(player.maxHp, player.hp);
        assertTrue(blows > 1);
        // its experience levels up
        Game.waitState(8);
        // a key opens its door when the player walks into it
        DoorObject door = (DoorObject) Game.sprite(13);
        GameActor key = Game.screen.stage.getGlobalSprite(door.targetId);
        Game.place(key.posX, key.posY);
        waitFor("the key was taken", key, false);
        assertTrue(door.visible);
        Game.hold(Game.RIGHT, 20);
        assertFalse(door.visible);
        assertTrue(player.posX > door.posX);
        // the time door opens with its key, shuts after its duration and the key comes back
        DoorObject timeDoor = (DoorObject) Game.sprite(14);
        key = Game.screen.stage.getGlobalSprite(timeDoor.targetId);
        Game.place(key.posX, key.posY);
        waitFor("the time door opened", timeDoor, false);
        assertFalse(key.visible);
        // Moves the player to a fixed spot away from the key's place. After 30 frames the door
        // must still be open.
        Game.place(168, 231);
        Game.frames(30);
        assertFalse("open within its duration", timeDoor.visible);
        waitFor("the time door shut", timeDoor, true);
        waitFor("its key came back", key, true);
    }
}

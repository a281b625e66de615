/*
 * Checks continue in three situations: with no save it shows the no-save panel (state 16) until
 * the right soft key returns to the menu; after a save on level 2 it loads level 2 with the saved
 * x and y; and with a save record that cannot be read it shows the no-save panel again. Saving
 * follows a walk over the conveyor to level 2, and the return to level 0 beforehand makes the
 * loaded level mean something.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ContinueTest {

    @Test
    public void continueShowsTheNoSavePanelThenLoadsTheSavedLevelAndPosition() throws Exception {
        Game.toMainMenu();
        GameScreen screen = Game.screen;
        // no save yet: continue shows the no-save panel until back
        Game.menuItem(-1);
        Game.waitState(16);
        Game.frames(10);
        assertEquals(16, screen.screenState);
        Game.tap(Game.SOFT_RIGHT);
        Game.waitState(6);
        Game.frames(8);
        // play, cross to level 2 and save there
        Game.menuItem(1);
        Game.waitState(8);
        Game.frames(3);
        // Near the right edge, so walking right reaches the conveyor to level 2.
        Game.place(440, 151);
        Game.walkOffTheMap(Game.RIGHT);
        Game.openMenu();
        Player2 player = Game.player();
        // Read with the menu open, so these are the coordinates the save should record.
        int x = player.posX, y = player.posY;
        Game.firstSave();
        Game.menuItem(0);
        Game.waitState(8);
        // back to level 0, then the main menu (it opens on quit, index 6) and continue (index 1)
        Game.walkOffTheMap(Game.LEFT);
        Game.openMenu();
        // One step up in the in-game menu leads back to the main menu, state 6.
        Game.menuItem(-1);
        Game.waitState(6);
        Game.frames(8);
        Game.menuItem(2);
        Game.waitState(8);
        Game.frames(3);
        player = Game.player();
        assertEquals(2, screen.levelId);
        assertEquals(x, player.posX);
        assertEquals(y, player.posY);
        // a save that cannot be read: continue shows the no-save panel, and back leaves it
        RecordStore store = RecordStore.openRecordStore("iso_he_man", false);
        // Record 1 is replaced with a single byte, so the next continue cannot load it.
        store.setRecord(1, new byte[] {2}, 0, 1);
        store.closeRecordStore();
        Game.openMenu();
        Game.menuItem(-1);
        Game.waitState(6);
        Game.frames(8);
        Game.menuItem(2);
        Game.waitState(16);
        Game.frames(10);
        Game.tap(Game.SOFT_RIGHT);
        Game.waitState(6);
    }
}

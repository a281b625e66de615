/*
 * Holds one MIDI player for sound types below 4 and two WAV players for types 4 and 5, each
 * created from the resource "/s" followed by the type and then prefetched. loadSound must run for
 * a type before playSound uses it, and for the MIDI slot and both WAV slots before isMidiReady or
 * stopAllSounds; media errors are printed, not thrown.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final public class SoundPlayer {

    private Player midiPlayer;

    private Player[] wavPlayers = new Player[2];

    final public void loadSound(byte type) {

        try {
            if (type >= 4) {
                wavPlayers[type - 4] = Manager.createPlayer(getClass().getResourceAsStream("/s" + type), "audio/x-wav");

                wavPlayers[type - 4].prefetch();

                return;
            }

            // Only one MIDI player is kept: the old one is stopped and closed before the new one
            // replaces it.
            if (midiPlayer != null) {
                midiPlayer.stop();
                midiPlayer.close();
            }

            midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/s" + type), "audio/midi");
            
            midiPlayer.prefetch();

        }

        catch (MediaException e) {
            System.out.print("initSound Media error!" + e.getMessage());

        }

        catch (Exception e) {
            System.out.print("initSOund  IO error!" + e.getMessage());

        }

    }
    
    final public boolean isMidiReady(){
    	if(midiPlayer.getState() ==  Player.STARTED){
    		return true;
    	}
    	return false;
    }

    final public void playSound(byte type) {

        try {

            if (type >= 4) {
                // A WAV already playing is left to finish rather than started again; the MIDI
                // branch below does the same.
                if (wavPlayers[type - 4].getState() != Player.STARTED) {

                    wavPlayers[type - 4].start();
                }
                return;
            }

            if (midiPlayer.getState() == Player.STARTED) {
                return;
            }
            midiPlayer.start();

        }

        catch (Exception e) {
            System.out.print("playSound error!" + e.getMessage());

        }
    }

    public final void stopAllSounds() {
        try {

            if (midiPlayer.getState() == Player.STARTED) {
                midiPlayer.stop();

            }

            // Each slot's state is read, so an unloaded slot throws there and the catch skips the
            // slots after it.
            for (int n = 0; n < wavPlayers.length; n++) {

                if (wavPlayers[n].getState() == Player.STARTED) {
                    wavPlayers[n].stop();

                }
            }

        }

        catch (Exception e) {
            System.out.print("muteSound error!" + e.getMessage());

        }

    }

}

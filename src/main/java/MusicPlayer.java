/*
 * Holds one looping MIDI player for the menu music and starts or stops it to match MainC.sound_on.
 * loadMusic must run first, otherwise applyMusicSetting has no player to start; a failed create
 * leaves player null and playing false.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
    private static Player player  = null;
    static        boolean playing;

    public static void loadMusic() {
        String musicPath = "/music_menu.mid";
        try {
            player = null;
            player = Manager.createPlayer(
                MainC.game.loadResource(musicPath), "audio/midi");
            player.realize();
            // A loop count of -1 repeats playback indefinitely.
            player.setLoopCount(-1);
        } catch (MediaException e) {
        } catch (IOException e) {}
        playing = false;
    }

    static void applyMusicSetting() {
        if (MainC.sound_on) {
            // The playing flag stops start from being called again on a player that is already
            // running.
            if (player != null && !playing) {
                try {
                    player.start();
                } catch (MediaException e) {}
                playing = true;
            }
        } else if (!MainC.sound_on && playing) {
            try {
                player.stop();
                playing = false;
            } catch (MediaException e) {}
        }
    }
}

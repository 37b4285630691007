import java.io.ByteArrayInputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** Background music: one MIDI player per track of /sound.pak, a master volume, play/stop/pause; never throws. */
public class SoundManager {
    /**
     * Parallel arrays indexed by track number. ensureSize grows all three together and release
     * resets all three, so they always have the same length.
     */
    private static Player[] players = new Player[0];
    private static byte[][] tracks = new byte[0][];
    private static int[] loopCounts = new int[0];
    private static int volume = 100;

    /**
     * Creates and prefetches the player for entry track of the pak open now
     * (/sound.pak), looping loops times (-1 = forever). A player that cannot be made stays null,
     * and the track is then silent.
     */
    public static synchronized void loadTrack(final int track, final int loops) {
        try {
            if (track < 0) {
                return;
            }
            ensureSize(track + 1);
            // The old player of this slot is closed first, so loading a track again does not leave
            // the previous player open.
            closePlayer(track);
            // The bytes are kept so that play can build the player again after it was closed. They
            // are read from PakLoader.entries, so this only works while /sound.pak is the open
            // pak.
            SoundManager.tracks[track] = PakLoader.entries[track];
            SoundManager.loopCounts[track] = loops;
            SoundManager.players[track] = create(track);
        }
        catch (Throwable ex) {}
    }

    /**
     * Master volume 0..100 for every player, now and for players made later.
     */
    public static synchronized void setVolume(final int pct) {
        // Clamped to 0..100: 150 becomes 100 and -5 becomes 0.
        SoundManager.volume = Math.max(0, Math.min(100, pct));
        for (int i = 0; i < SoundManager.players.length; ++i) {
            applyVolume(SoundManager.players[i]);
        }
    }

    /**
     * Starts track unless it is already playing, stopping every other track first. A player
     * closed meanwhile is made again from the stored track data.
     */
    public static synchronized void play(final int track) {
        try {
            if (track < 0 || track >= SoundManager.players.length) {
                return;
            }
            Player p = SoundManager.players[track];
            // A closed player cannot be started again, so a new one is built from the stored
            // bytes.
            if (p != null && p.getState() == Player.CLOSED) {
                p = create(track);
                SoundManager.players[track] = p;
            }
            // An already started track returns here, so calling play again does not restart or
            // rewind it.
            if (p == null || p.getState() == Player.STARTED) {
                return;
            }
            // Only one track sounds at a time; every other track is stopped and rewound.
            for (int i = 0; i < SoundManager.players.length; ++i) {
                if (i != track) {
                    stopPlayer(SoundManager.players[i], true);
                }
            }
            p.start();
        }
        catch (Throwable ex) {}
    }

    /**
     * Stops what plays and rewinds every track, so the next play starts from the beginning.
     */
    public static synchronized void stop() {
        for (int i = 0; i < SoundManager.players.length; ++i) {
            stopPlayer(SoundManager.players[i], true);
        }
    }

    /**
     * Stops what plays but keeps the position, so the next play goes on from there.
     */
    public static synchronized void pause() {
        for (int i = 0; i < SoundManager.players.length; ++i) {
            stopPlayer(SoundManager.players[i], false);
        }
    }

    /**
     * Closes every player and forgets the tracks.
     */
    public static synchronized void release() {
        for (int i = 0; i < SoundManager.players.length; ++i) {
            closePlayer(i);
        }
        SoundManager.players = new Player[0];
        SoundManager.tracks = new byte[0][];
        SoundManager.loopCounts = new int[0];
    }

    /**
     * Grows all three arrays together and keeps existing entries at their indices; it never
     * shrinks them.
     */
    private static void ensureSize(final int size) {
        if (SoundManager.players.length >= size) {
            return;
        }
        final Player[] p = new Player[size];
        final byte[][] t = new byte[size][];
        final int[] l = new int[size];
        System.arraycopy(SoundManager.players, 0, p, 0, SoundManager.players.length);
        System.arraycopy(SoundManager.tracks, 0, t, 0, SoundManager.tracks.length);
        System.arraycopy(SoundManager.loopCounts, 0, l, 0, SoundManager.loopCounts.length);
        SoundManager.players = p;
        SoundManager.tracks = t;
        SoundManager.loopCounts = l;
    }

    /**
     * A prefetched MIDI player for the stored track, or null when none can be made.
     */
    private static Player create(final int track) {
        if (SoundManager.tracks[track] == null) {
            return null;
        }
        Player p = null;
        try {
            p = Manager.createPlayer(new ByteArrayInputStream(SoundManager.tracks[track]), "audio/midi");
            if (p != null) {
                p.realize();
                // MMAPI rejects a loop count of 0 with IllegalArgumentException, so 0 leaves the
                // player's default of playing once.
                if (SoundManager.loopCounts[track] != 0) {
                    p.setLoopCount(SoundManager.loopCounts[track]);
                }
                // The loop count must be set before start, so it is set here while the player is
                // realized and not yet prefetched.
                p.prefetch();
                applyVolume(p);
            }
            return p;
        }
        catch (Throwable ex) {
            // A player that failed halfway is closed so it does not hold the audio device.
            if (p != null) {
                try {
                    p.close();
                }
                catch (Throwable ex2) {}
            }
            return null;
        }
    }

    private static void applyVolume(final Player p) {
        if (p == null) {
            return;
        }
        try {
            // The unqualified control name resolves to
            // javax.microedition.media.control.VolumeControl. The instanceof test also covers a
            // player without volume control returning null.
            final Control c = p.getControl("VolumeControl");
            if (c instanceof VolumeControl) {
                ((VolumeControl)c).setLevel(SoundManager.volume);
            }
        }
        catch (Throwable ex) {}
    }

    private static void stopPlayer(final Player p, final boolean rewind) {
        if (p == null) {
            return;
        }
        try {
            if (p.getState() == Player.STARTED) {
                p.stop();
            }
        }
        catch (Throwable ex) {}
        if (rewind) {
            try {
                // setMediaTime on a closed player throws, so rewinding is skipped for one.
                if (p.getState() != Player.CLOSED) {
                    p.setMediaTime(0);
                }
            }
            catch (Throwable ex) {}
        }
    }

    private static void closePlayer(final int track) {
        final Player p = SoundManager.players[track];
        // The slot is cleared before closing, so it is null even if close throws.
        SoundManager.players[track] = null;
        if (p != null) {
            try {
                p.close();
            }
            catch (Throwable ex) {}
        }
    }
}

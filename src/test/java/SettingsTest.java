import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SettingsTest {
    @Test
    void settingsChangeWithOkAreSavedOnLeavingAndReadBackAfterARestart() throws Exception {
        Phone.start();
        // RIGHT then OK on the main menu opens settings (page 5) on row 0.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.OK);
        Phone.waitUntil("settings", () -> GameCanvas.menuPage == 5 && Phone.idle());
        assertEquals(0, GameCanvas.settingsRow);
        assertEquals(0, GameCanvas.autoFire, "auto-fire on (0) from a fresh record");
        assertEquals(1, GameCanvas.checkBoxSound, "music on");

        Phone.key(Phone.OK);
        assertEquals(1, GameCanvas.autoFire, "OK on row 0 turns auto-fire off");
        Phone.key(Phone.UP);
        // Settings has three rows, 0 to 2, wrapping both ways.
        assertEquals(2, GameCanvas.settingsRow, "up from the first row wraps to volume");
        // Volume after each OK: choice 1 gives 66, 2 gives 100, and 0 gives 33.
        int[] volumes = {66, 100, 33};
        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.OK);
            assertEquals((i + 1) % 3, GameCanvas.volumeChoice, "OK cycles small, middle, large");
            assertEquals(volumes[i], volume());
        }
        // From row 2, down wraps to 0 and then reaches 1.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        assertEquals(1, GameCanvas.settingsRow, "down wraps through the first row to music");
        Phone.key(Phone.OK);
        assertEquals(0, GameCanvas.checkBoxSound, "OK on music turns it off");
        assertEquals(0, volume());
        Phone.key(Phone.DOWN);
        // DOWN goes to the volume row; OK there changes the choice but not the silent volume.
        Phone.key(Phone.OK);
        assertEquals(0, volume(), "volume stays silent while music is off");
        assertEquals(1, GameCanvas.autoFire);

        // Leaving settings with SOFT_RIGHT writes record 0.
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitUntil("main menu", () -> GameCanvas.menuPage == 0 && Phone.idle());
        byte[] stored = record0Bytes();
        assertEquals(1, stored[4], "auto-fire off saved (save byte 4, 0 = on)");
        assertEquals(0, stored[5], "music off saved (save byte 5)");

        // Restart inside this JVM: forget the in-memory save and let the next screen switch run
        // the full load, which reads record 0 back from the record store.
        ((int[][]) Phone.get(GameCanvas.class, "savedInts"))[0][0] = 0;
        Arrays.fill(((byte[][]) Phone.get(GameCanvas.class, "savedBytes"))[0], (byte) 0);
        GameCanvas.autoFire = 0;
        GameCanvas.needFullLoad = true;
        Phone.key(Phone.LEFT);
        Phone.playChapter(0);
        // The stored counter 1 comes back from the record store and is raised to 2.
        assertEquals(2, GameCanvas.getSaveGameInt(0), "launch counter read back and raised");
        assertEquals(1, GameCanvas.autoFire, "auto-fire setting read back");
        assertFalse(ResultScreen.autoFireOn, "the game plays without auto-fire");
        // By design every full load turns music back on (and the volume to 33): the code's
        // comments in loadResources say so, and the settings screen stores no volume.
        assertEquals(1, GameCanvas.getSaveGameByte(5));
        assertEquals(1, record0Bytes()[5]);
        assertTrue(GameCanvas.musicOn);
        assertEquals(33, volume());
    }

    private static int volume() {
        return (Integer) Phone.get(SoundManager.class, "volume");
    }

    /** The six save bytes of record 0 (after its 33 ints and 0 shorts, README's Data section). */
    private static byte[] record0Bytes() throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(PakLoader.readRecord(0)));
        // Skips the 33 ints of 4 bytes, 132 bytes in all.
        in.skipBytes(33 * 4);
        byte[] b = new byte[6];
        in.readFully(b);
        return b;
    }
}

/*
 * Checks the save-record layout in the order the game needs: a too-short record 0 and a missing
 * record 1 are planted on the opening screen, and the full load that OK sets off replaces both
 * with fresh defaults. Both records are then decoded by Record.read, which fails on any byte left
 * over, so the counts passed to it pin the layout. Values then go through saveData, are cleared in
 * memory and come back through loadData. Last, a truncated record 1 must make loadData return
 * false.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SaveRecordTest {
    @Test
    void recordsKeepTheirLayoutAndMissingOrShortOnesAreReset() throws Exception {
        Phone.launch();
        // The junk has to be in place before OK leaves this screen, because the reset happens in
        // the full load that follows.
        Phone.waitUntil("opening screen", () -> PakLoader.ticks > 3);
        // Before the first full load: record 0 too short (100 bytes of 1s), record 1 missing.
        byte[] junk = new byte[100];
        Arrays.fill(junk, (byte) 1);
        PakLoader.writeRecord(0, junk);
        assertNull(PakLoader.readRecord(1));
        Phone.key(Phone.OK);
        Phone.waitUntil("main menu", () -> GameCanvas.menu != null && Phone.idle());

        // 33 ints of 4 bytes, 6 bytes and 12 empty strings of 2 length bytes each make 132 + 6 +
        // 24 = 162 bytes, the length checked below.
        Record r0 = Record.read(0, 33, 6, 12);
        int[] ints = new int[33];
        ints[0] = 1; // launch counter, raised from the reset 0
        assertArrayEquals(ints, r0.ints, "record 0 ints reset");
        assertArrayEquals(new byte[] {0, 1, 0, 1, 0, 1}, r0.bytes, "bytes 1 and 3 seeded, music byte 5 forced on");
        String[] empty = new String[12];
        Arrays.fill(empty, "");
        assertArrayEquals(empty, r0.strings, "12 empty UTF strings");
        assertEquals(162, PakLoader.readRecord(0).length);
        // 8 ints of 4 bytes with nothing after them give the 32 bytes checked next.
        Record r1 = Record.read(1, 8, 0, 0);
        assertArrayEquals(new int[] {-1, 0, 0, 0, 0, 0, 0, 0}, r1.ints, "record 1 made with best level -1");
        assertEquals(32, PakLoader.readRecord(1).length);

        // Round trip through saveData/loadData, including a non-empty string.
        GameCanvas.setSaveGameInt(31, 123456789);
        GameCanvas.setSaveGameInt(32, 9);
        GameCanvas.setSaveGameByte(4, 1);
        GameCanvas.savedStrings[0][11] = "存档";
        GameCanvas.setLevelInt(1, 5);
        GameCanvas.setLevelInt(4, -7);
        GameCanvas.saveData(0);
        GameCanvas.saveData(1);
        assertEquals(162 + 6, PakLoader.readRecord(0).length, "two 3-byte UTF-8 characters");
        r0 = Record.read(0, 33, 6, 12);
        assertEquals(123456789, r0.ints[31]);
        assertEquals(9, r0.ints[32]);
        assertEquals(1, r0.bytes[4]);
        assertEquals("存档", r0.strings[11]);
        assertArrayEquals(new int[] {-1, 5, 0, 0, -7, 0, 0, 0}, Record.read(1, 8, 0, 0).ints);
        // Clearing these after saving means the checks after loadData pass only if the values come
        // back from the stored records.
        GameCanvas.setSaveGameInt(31, 0);
        GameCanvas.setSaveGameByte(4, 0);
        GameCanvas.savedStrings[0][11] = "";
        GameCanvas.setLevelInt(4, 0);
        assertTrue(GameCanvas.loadData(0));
        assertTrue(GameCanvas.loadData(1));
        assertEquals(123456789, GameCanvas.getSaveGameInt(31));
        assertEquals(1, GameCanvas.getSaveGameByte(4));
        assertEquals("存档", GameCanvas.savedStrings[0][11]);
        assertEquals(-7, GameCanvas.getLevelInt(4));

        // 31 bytes cannot hold the eighth 4-byte int that record 1 needs.
        PakLoader.writeRecord(1, new byte[31]);
        assertFalse(GameCanvas.loadData(1), "a record one byte short is refused");
    }

    /** A save record decoded as README's Data section lays it out: ints, (no shorts), bytes, UTF strings. */
    private static final class Record {
        int[] ints;
        byte[] bytes;
        String[] strings;

        /**
         * Reads the fields in stored order: big-endian ints, raw bytes, then strings that each
         * carry a 2-byte length. A record that is too short throws EOFException, and the
         * available() check catches one that is too long.
         */
        static Record read(int id, int intCount, int byteCount, int stringCount) throws IOException {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(PakLoader.readRecord(id)));
            Record r = new Record();
            r.ints = new int[intCount];
            for (int i = 0; i < intCount; i++) {
                r.ints[i] = in.readInt();
            }
            r.bytes = new byte[byteCount];
            in.readFully(r.bytes);
            r.strings = new String[stringCount];
            for (int i = 0; i < stringCount; i++) {
                r.strings[i] = in.readUTF();
            }
            assertEquals(0, in.available(), "nothing after the strings");
            return r;
        }
    }
}

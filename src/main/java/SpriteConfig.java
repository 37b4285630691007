/**
 * Holds fixed sprite tables: two parallel arrays of 55 sprite names, and a per-level table of
 * positions into them. levelSpriteIndices is filled once, when the interface is initialized, by
 * calling buildLevelSpriteIndices. Its rows only point at positions 0 through 54, so every entry
 * resolves in spriteNames. Both name arrays list the same strings in the same order, so every
 * entry also resolves in spritePakNames. Interface fields are implicitly public static final, so
 * the array references cannot be reassigned, but their elements can still be written, and any such
 * write is seen by every reader.
 */
public interface SpriteConfig {
    /**
     * Positions run from 0 to 54, and the level table stores the position, not the string.
     * Inserting, removing or reordering an entry shifts every later position and silently changes
     * which sprite each level entry names. The level table and spritePakNames therefore have to be
     * updated in step. Position 52, "loading", is not referenced by any level row.
     */
    String[] spriteNames = {
        "player",
        "huoshe1",
        "huoshe2",
        "huoshe3",
        "pzidan2",
        "pzidan3",
        "pzidan4",
        "pzidan5",
        "pzidan6",
        "pzidan7",
        "fire",
        "fire2",
        "wuzhuangzhanshi",
        "jeep",
        "spider",
        "boss1",
        "boss2",
        "boss3",
        "boss4",
        "tong",
        "jiguan1",
        "jiguan2",
        "jiguan3",
        "jiguan4",
        "jiguan5",
        "jiguan6",
        "jiguan7",
        "jiguan8",
        "jiguan9",
        "jiguan10",
        "jiguan11",
        "jiguan12",
        "house",
        "jinqian",
        "jiaxue",
        "baozha",
        "xue",
        "yan",
        "zidanxiaoguo",
        "burn",
        "bzidan1",
        "bzidan2",
        "bzidan3",
        "bzidan4",
        "dici",
        "bzidan5",
        "bzidan6",
        "bzidan7",
        "bzidan8",
        "stop",
        "stopscreen",
        "stage",
        "loading",
        "dailog",
        "fenshu"
    };

    /**
     * Holds the same 55 strings in the same order as spriteNames, so one position selects matching
     * entries in both arrays. A change to either array must be mirrored in the other for
     * levelSpriteIndices to stay valid for both.
     */
    String[] spritePakNames = {
        "player",
        "huoshe1",
        "huoshe2",
        "huoshe3",
        "pzidan2",
        "pzidan3",
        "pzidan4",
        "pzidan5",
        "pzidan6",
        "pzidan7",
        "fire",
        "fire2",
        "wuzhuangzhanshi",
        "jeep",
        "spider",
        "boss1",
        "boss2",
        "boss3",
        "boss4",
        "tong",
        "jiguan1",
        "jiguan2",
        "jiguan3",
        "jiguan4",
        "jiguan5",
        "jiguan6",
        "jiguan7",
        "jiguan8",
        "jiguan9",
        "jiguan10",
        "jiguan11",
        "jiguan12",
        "house",
        "jinqian",
        "jiaxue",
        "baozha",
        "xue",
        "yan",
        "zidanxiaoguo",
        "burn",
        "bzidan1",
        "bzidan2",
        "bzidan3",
        "bzidan4",
        "dici",
        "bzidan5",
        "bzidan6",
        "bzidan7",
        "bzidan8",
        "stop",
        "stopscreen",
        "stage",
        "loading",
        "dailog",
        "fenshu"
    };

    // For each of the 12 levels, the indices into spriteNames of the sprites that level uses.
    int[][] levelSpriteIndices = buildLevelSpriteIndices();

    /**
     * Builds a fresh 12-row table on every call, so a caller other than the field initializer gets
     * an independent copy and can alter it without touching levelSpriteIndices. Each row lists
     * positions in strictly ascending order with no duplicates. To resolve a name, index twice:
     * row 11, slot 12 holds 18, and spriteNames[18] is "boss4".
     */
    static int[][] buildLevelSpriteIndices() {
        // The outer array has exactly 12 slots, so looking up a level number outside 0 through 11
        // throws ArrayIndexOutOfBoundsException.
        int[][] levels = new int[12][];

        // Slot 0 of every row is never assigned and keeps Java's default 0, so each row starts
        // with spriteNames[0], "player". A row's length is one more than its last assigned slot:
        // 40 explicit entries in slots 1 to 40 give length 41. Adding an entry means growing the
        // length as well, or the new assignment throws.
        int[] level0 = new int[41];
        level0[1] = 1;
        level0[2] = 2;
        level0[3] = 3;
        level0[4] = 4;
        level0[5] = 5;
        level0[6] = 6;
        level0[7] = 7;
        level0[8] = 8;
        level0[9] = 9;
        level0[10] = 10;
        level0[11] = 11;
        level0[12] = 12;
        level0[13] = 13;
        level0[14] = 14;
        level0[15] = 19;
        level0[16] = 20;
        level0[17] = 21;
        level0[18] = 22;
        level0[19] = 23;
        level0[20] = 24;
        level0[21] = 25;
        level0[22] = 32;
        level0[23] = 33;
        level0[24] = 34;
        level0[25] = 35;
        level0[26] = 36;
        level0[27] = 37;
        level0[28] = 38;
        level0[29] = 39;
        level0[30] = 40;
        level0[31] = 41;
        level0[32] = 42;
        level0[33] = 43;
        level0[34] = 45;
        level0[35] = 46;
        level0[36] = 49;
        level0[37] = 50;
        level0[38] = 51;
        level0[39] = 53;
        level0[40] = 54;
        levels[0] = level0;

        // Has the same length and the same contents as level 0, entry for entry.
        int[] level1 = new int[41];
        level1[1] = 1;
        level1[2] = 2;
        level1[3] = 3;
        level1[4] = 4;
        level1[5] = 5;
        level1[6] = 6;
        level1[7] = 7;
        level1[8] = 8;
        level1[9] = 9;
        level1[10] = 10;
        level1[11] = 11;
        level1[12] = 12;
        level1[13] = 13;
        level1[14] = 14;
        level1[15] = 19;
        level1[16] = 20;
        level1[17] = 21;
        level1[18] = 22;
        level1[19] = 23;
        level1[20] = 24;
        level1[21] = 25;
        level1[22] = 32;
        level1[23] = 33;
        level1[24] = 34;
        level1[25] = 35;
        level1[26] = 36;
        level1[27] = 37;
        level1[28] = 38;
        level1[29] = 39;
        level1[30] = 40;
        level1[31] = 41;
        level1[32] = 42;
        level1[33] = 43;
        level1[34] = 45;
        level1[35] = 46;
        level1[36] = 49;
        level1[37] = 50;
        level1[38] = 51;
        level1[39] = 53;
        level1[40] = 54;
        levels[1] = level1;

        // Compared with level 0, this row leaves out 12 through 14 and holds 17 instead, and it
        // adds 44, 47 and 48. Its 41 explicit entries plus slot 0 give length 42.
        int[] level2 = new int[42];
        level2[1] = 1;
        level2[2] = 2;
        level2[3] = 3;
        level2[4] = 4;
        level2[5] = 5;
        level2[6] = 6;
        level2[7] = 7;
        level2[8] = 8;
        level2[9] = 9;
        level2[10] = 10;
        level2[11] = 11;
        // Each of positions 15 through 18 appears in exactly one row: 17 here, 16 in level 5, 15
        // in level 8 and 18 in level 11. Those four rows are also the only ones without 12 through
        // 14.
        level2[12] = 17;
        level2[13] = 19;
        level2[14] = 20;
        level2[15] = 21;
        level2[16] = 22;
        level2[17] = 23;
        level2[18] = 24;
        level2[19] = 25;
        level2[20] = 32;
        level2[21] = 33;
        level2[22] = 34;
        level2[23] = 35;
        level2[24] = 36;
        level2[25] = 37;
        level2[26] = 38;
        level2[27] = 39;
        level2[28] = 40;
        level2[29] = 41;
        level2[30] = 42;
        level2[31] = 43;
        level2[32] = 44;
        level2[33] = 45;
        level2[34] = 46;
        level2[35] = 47;
        level2[36] = 48;
        level2[37] = 49;
        level2[38] = 50;
        level2[39] = 51;
        level2[40] = 53;
        level2[41] = 54;
        levels[2] = level2;

        // Drops 20, 22, 23, 25 and 32 from the level 0 set and adds 26 through 30, 44, 47 and 48.
        // Its 43 explicit entries give length 44.
        int[] level3 = new int[44];
        level3[1] = 1;
        level3[2] = 2;
        level3[3] = 3;
        level3[4] = 4;
        level3[5] = 5;
        level3[6] = 6;
        level3[7] = 7;
        level3[8] = 8;
        level3[9] = 9;
        level3[10] = 10;
        level3[11] = 11;
        level3[12] = 12;
        level3[13] = 13;
        level3[14] = 14;
        level3[15] = 19;
        level3[16] = 21;
        level3[17] = 24;
        level3[18] = 26;
        level3[19] = 27;
        level3[20] = 28;
        level3[21] = 29;
        level3[22] = 30;
        level3[23] = 33;
        level3[24] = 34;
        level3[25] = 35;
        level3[26] = 36;
        level3[27] = 37;
        level3[28] = 38;
        level3[29] = 39;
        level3[30] = 40;
        level3[31] = 41;
        level3[32] = 42;
        level3[33] = 43;
        level3[34] = 44;
        level3[35] = 45;
        level3[36] = 46;
        level3[37] = 47;
        level3[38] = 48;
        level3[39] = 49;
        level3[40] = 50;
        level3[41] = 51;
        level3[42] = 53;
        level3[43] = 54;
        levels[3] = level3;

        // Differs from level 3 only in slot 16, which holds 23 where level 3 holds 21.
        int[] level4 = new int[44];
        level4[1] = 1;
        level4[2] = 2;
        level4[3] = 3;
        level4[4] = 4;
        level4[5] = 5;
        level4[6] = 6;
        level4[7] = 7;
        level4[8] = 8;
        level4[9] = 9;
        level4[10] = 10;
        level4[11] = 11;
        level4[12] = 12;
        level4[13] = 13;
        level4[14] = 14;
        level4[15] = 19;
        level4[16] = 23;
        level4[17] = 24;
        level4[18] = 26;
        level4[19] = 27;
        level4[20] = 28;
        level4[21] = 29;
        level4[22] = 30;
        level4[23] = 33;
        level4[24] = 34;
        level4[25] = 35;
        level4[26] = 36;
        level4[27] = 37;
        level4[28] = 38;
        level4[29] = 39;
        level4[30] = 40;
        level4[31] = 41;
        level4[32] = 42;
        level4[33] = 43;
        level4[34] = 44;
        level4[35] = 45;
        level4[36] = 46;
        level4[37] = 47;
        level4[38] = 48;
        level4[39] = 49;
        level4[40] = 50;
        level4[41] = 51;
        level4[42] = 53;
        level4[43] = 54;
        levels[4] = level4;

        // Is the second-shortest row: 39 explicit entries give length 40. Like levels 2, 8 and 11,
        // it skips 12 through 14.
        int[] level5 = new int[40];
        level5[1] = 1;
        level5[2] = 2;
        level5[3] = 3;
        level5[4] = 4;
        level5[5] = 5;
        level5[6] = 6;
        level5[7] = 7;
        level5[8] = 8;
        level5[9] = 9;
        level5[10] = 10;
        level5[11] = 11;
        // Takes 16 in the slot where most rows continue with 12.
        level5[12] = 16;
        level5[13] = 19;
        level5[14] = 25;
        level5[15] = 26;
        level5[16] = 27;
        level5[17] = 28;
        level5[18] = 30;
        level5[19] = 33;
        level5[20] = 34;
        level5[21] = 35;
        level5[22] = 36;
        level5[23] = 37;
        level5[24] = 38;
        level5[25] = 39;
        level5[26] = 40;
        level5[27] = 41;
        level5[28] = 42;
        level5[29] = 43;
        level5[30] = 44;
        level5[31] = 45;
        level5[32] = 46;
        level5[33] = 47;
        level5[34] = 48;
        level5[35] = 49;
        level5[36] = 50;
        level5[37] = 51;
        level5[38] = 53;
        level5[39] = 54;
        levels[5] = level5;

        // Contains 31, which otherwise appears only in level 7. Its 42 explicit entries give
        // length 43.
        int[] level6 = new int[43];
        level6[1] = 1;
        level6[2] = 2;
        level6[3] = 3;
        level6[4] = 4;
        level6[5] = 5;
        level6[6] = 6;
        level6[7] = 7;
        level6[8] = 8;
        level6[9] = 9;
        level6[10] = 10;
        level6[11] = 11;
        level6[12] = 12;
        level6[13] = 13;
        level6[14] = 14;
        level6[15] = 19;
        level6[16] = 21;
        level6[17] = 23;
        level6[18] = 24;
        level6[19] = 26;
        level6[20] = 27;
        level6[21] = 31;
        level6[22] = 33;
        level6[23] = 34;
        level6[24] = 35;
        level6[25] = 36;
        level6[26] = 37;
        level6[27] = 38;
        level6[28] = 39;
        level6[29] = 40;
        level6[30] = 41;
        level6[31] = 42;
        level6[32] = 43;
        level6[33] = 44;
        level6[34] = 45;
        level6[35] = 46;
        level6[36] = 47;
        level6[37] = 48;
        level6[38] = 49;
        level6[39] = 50;
        level6[40] = 51;
        level6[41] = 53;
        level6[42] = 54;
        levels[6] = level6;

        // Is the longest row: 44 explicit entries in slots 1 to 44 give length 45.
        int[] level7 = new int[45];
        level7[1] = 1;
        level7[2] = 2;
        level7[3] = 3;
        level7[4] = 4;
        level7[5] = 5;
        level7[6] = 6;
        level7[7] = 7;
        level7[8] = 8;
        level7[9] = 9;
        level7[10] = 10;
        level7[11] = 11;
        level7[12] = 12;
        level7[13] = 13;
        level7[14] = 14;
        level7[15] = 19;
        level7[16] = 21;
        level7[17] = 23;
        level7[18] = 24;
        level7[19] = 25;
        level7[20] = 26;
        level7[21] = 27;
        level7[22] = 30;
        level7[23] = 31;
        level7[24] = 33;
        level7[25] = 34;
        level7[26] = 35;
        level7[27] = 36;
        level7[28] = 37;
        level7[29] = 38;
        level7[30] = 39;
        level7[31] = 40;
        level7[32] = 41;
        level7[33] = 42;
        level7[34] = 43;
        level7[35] = 44;
        level7[36] = 45;
        level7[37] = 46;
        level7[38] = 47;
        level7[39] = 48;
        level7[40] = 49;
        level7[41] = 50;
        level7[42] = 51;
        level7[43] = 53;
        level7[44] = 54;
        levels[7] = level7;

        // Holds 15 in slot 12, where most rows hold 12. Its 40 explicit entries give length 41.
        int[] level8 = new int[41];
        level8[1] = 1;
        level8[2] = 2;
        level8[3] = 3;
        level8[4] = 4;
        level8[5] = 5;
        level8[6] = 6;
        level8[7] = 7;
        level8[8] = 8;
        level8[9] = 9;
        level8[10] = 10;
        level8[11] = 11;
        level8[12] = 15;
        level8[13] = 19;
        level8[14] = 21;
        level8[15] = 23;
        level8[16] = 25;
        level8[17] = 26;
        level8[18] = 27;
        level8[19] = 30;
        level8[20] = 33;
        level8[21] = 34;
        level8[22] = 35;
        level8[23] = 36;
        level8[24] = 37;
        level8[25] = 38;
        level8[26] = 39;
        level8[27] = 40;
        level8[28] = 41;
        level8[29] = 42;
        level8[30] = 43;
        level8[31] = 44;
        level8[32] = 45;
        level8[33] = 46;
        level8[34] = 47;
        level8[35] = 48;
        level8[36] = 49;
        level8[37] = 50;
        level8[38] = 51;
        level8[39] = 53;
        level8[40] = 54;
        levels[8] = level8;

        // Lists nothing between 24 and 33, so none of 25 through 32 is used by this level. Its 41
        // explicit entries give length 42.
        int[] level9 = new int[42];
        level9[1] = 1;
        level9[2] = 2;
        level9[3] = 3;
        level9[4] = 4;
        level9[5] = 5;
        level9[6] = 6;
        level9[7] = 7;
        level9[8] = 8;
        level9[9] = 9;
        level9[10] = 10;
        level9[11] = 11;
        level9[12] = 12;
        level9[13] = 13;
        level9[14] = 14;
        level9[15] = 19;
        level9[16] = 20;
        level9[17] = 21;
        level9[18] = 22;
        level9[19] = 23;
        level9[20] = 24;
        level9[21] = 33;
        level9[22] = 34;
        level9[23] = 35;
        level9[24] = 36;
        level9[25] = 37;
        level9[26] = 38;
        level9[27] = 39;
        level9[28] = 40;
        level9[29] = 41;
        level9[30] = 42;
        level9[31] = 43;
        level9[32] = 44;
        level9[33] = 45;
        level9[34] = 46;
        level9[35] = 47;
        level9[36] = 48;
        level9[37] = 49;
        level9[38] = 50;
        level9[39] = 51;
        level9[40] = 53;
        level9[41] = 54;
        levels[9] = level9;

        // Is identical to level 9 entry for entry. Each row is its own array, so changing one does
        // not change the other.
        int[] level10 = new int[42];
        level10[1] = 1;
        level10[2] = 2;
        level10[3] = 3;
        level10[4] = 4;
        level10[5] = 5;
        level10[6] = 6;
        level10[7] = 7;
        level10[8] = 8;
        level10[9] = 9;
        level10[10] = 10;
        level10[11] = 11;
        level10[12] = 12;
        level10[13] = 13;
        level10[14] = 14;
        level10[15] = 19;
        level10[16] = 20;
        level10[17] = 21;
        level10[18] = 22;
        level10[19] = 23;
        level10[20] = 24;
        level10[21] = 33;
        level10[22] = 34;
        level10[23] = 35;
        level10[24] = 36;
        level10[25] = 37;
        level10[26] = 38;
        level10[27] = 39;
        level10[28] = 40;
        level10[29] = 41;
        level10[30] = 42;
        level10[31] = 43;
        level10[32] = 44;
        level10[33] = 45;
        level10[34] = 46;
        level10[35] = 47;
        level10[36] = 48;
        level10[37] = 49;
        level10[38] = 50;
        level10[39] = 51;
        level10[40] = 53;
        level10[41] = 54;
        levels[10] = level10;

        // Has the fewest entries: 33 explicit ones give length 34. After 1 through 11 it holds
        // only 18 and then 33 onward, so none of 12 through 17 or 19 through 32 is listed.
        int[] level11 = new int[34];
        level11[1] = 1;
        level11[2] = 2;
        level11[3] = 3;
        level11[4] = 4;
        level11[5] = 5;
        level11[6] = 6;
        level11[7] = 7;
        level11[8] = 8;
        level11[9] = 9;
        level11[10] = 10;
        level11[11] = 11;
        level11[12] = 18;
        level11[13] = 33;
        level11[14] = 34;
        level11[15] = 35;
        level11[16] = 36;
        level11[17] = 37;
        level11[18] = 38;
        level11[19] = 39;
        level11[20] = 40;
        level11[21] = 41;
        level11[22] = 42;
        level11[23] = 43;
        level11[24] = 44;
        level11[25] = 45;
        level11[26] = 46;
        level11[27] = 47;
        level11[28] = 48;
        level11[29] = 49;
        level11[30] = 50;
        level11[31] = 51;
        level11[32] = 53;
        level11[33] = 54;
        levels[11] = level11;

        // Every row has been assigned by this point. A row left out would stay null and fail with
        // NullPointerException on first use.
        return levels;
    }
}

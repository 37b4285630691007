import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

class LevelEndTest {
    @Test
    void exitWithNoEnemyLeftSavesAndGoesToTheNextLevel() {
        Phone.start();
        tipsSeen();
        startChapter(0);
        ResultScreen game = atTop(0, 160, 44);
        // The exit is sprite set 51 in group 9; waiting for it makes sure the level has spawned
        // its objects before the test changes them.
        Phone.waitUntil("play", () -> GameCanvas.screenState == 1 && Phone.idle() && hasExit());
        // Group 5 holds the enemies; clearing it later is what lets the level end.
        assertTrue(AudioPlayer.groups[5].length > 0, "soldiers near the exit hold it shut");

        ResultScreen.money = 10000; // money as if collected on the way
        Phone.key(Phone.SOFT_RIGHT);        // shop: weapon 2 costs 2000
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.OK);
        Phone.key(Phone.OK);
        Phone.key(Phone.OK);
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(1, GameCanvas.screenState);
        ResultScreen.money += 500;   // a coin picked up after the shop: only the level end saves it

        clearEnemies();
        Phone.waitUntil("next level (state 3)", () -> GameCanvas.screenState == 3);
        assertEquals(1, game.level);
        atTop(1, 160, 44);
        Phone.waitUntil("level 1 plays", () -> GameCanvas.screenState == 1 && Phone.idle());
        assertEquals(1, Phone.savedInt(1, 1), "level saved");
        // 10000, minus 2000 for weapon 2, plus the 500 coin gives 8500.
        assertEquals(8500, Phone.savedInt(0, 31), "money saved");
        // These five ints mirror itemPurchased[1..5], so weapon 2 is the second one; the pistol's
        // flag at index 0 is not among them.
        assertArrayEquals(new int[] {0, 1, 0, 0, 0}, Phone.savedInts(0, 24, 5), "weapons saved");
        assertEquals(1, Phone.savedInt(0, 32), "furthest level saved");
        assertEquals(8500, ResultScreen.money);
        assertArrayEquals(new int[] {1, 0, 1, 0, 0, 0}, (int[]) Phone.get(ResultScreen.class, "itemPurchased"));

        // Levels 1 and 2 the same way; the furthest level becomes 3, which opens chapter 1.
        clearEnemies();
        atTop(2, 160, 44);
        atTop(3, 40, 200); // away from the exit, out of the start talk
        Phone.waitUntil("level 3 plays", () -> GameCanvas.screenState == 1 && Phone.idle());
        assertEquals(3, Phone.savedInt(0, 32), "furthest level saved");
        Phone.key(Phone.SOFT_LEFT); // pause menu: main menu
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.OK);
        Phone.waitUntil("main menu", () -> Phone.screen() instanceof GameplayScreen && GameCanvas.menuPage == 0
                && GameCanvas.menu != null && Phone.idle());
        startChapter(1);
        Phone.waitUntil("chapter 1", () -> Phone.screen() instanceof ResultScreen && Phone.game().level == 3);
        assertEquals(3, GameCanvas.unlockedLevel);
    }

    /** The four tutorial tips count as shown, so no tip talk (state 7) cuts into a test's key presses. */
    static void tipsSeen() {
        // Save ints 20..23 mark the four tips as shown.
        for (int i = 20; i <= 23; i++) {
            GameCanvas.setSaveGameInt(i, 1);
        }
    }

    /** Main menu -> start game -> skip the story -> level select, chapter c picked with OK. */
    static void startChapter(int c) {
        Phone.key(Phone.OK);
        Phone.waitUntil("story", () -> GameCanvas.menuPage == 7 && Phone.idle());
        Phone.key(Phone.OK);
        Phone.waitUntil("level select", () -> GameCanvas.menuPage == 6 && Phone.idle());
        for (int i = 0; i < c; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.OK);
    }

    /**
     * Skips the climb: once level has loaded and queued play (the game's logic waits while the
     * loading overlay is up), puts the player at (x, y) and the view at the top of the world, where
     * the exit ("stage" at 160,40; box 112..208 x 8..40) is.
     */
    static ResultScreen atTop(int level, int x, int y) {
        // The player and view are moved only once the loading overlay is up and play is queued
        // (pendingArg 1), so the first frame of play already sees the new position.
        Phone.waitUntil("level " + level + " loaded", () -> Phone.screen() instanceof ResultScreen
                && Phone.game().level == level && GameCanvas.showLoading
                && (int) Phone.get(GameCanvas.class, "pendingArg") == 1);
        ResultScreen game = Phone.game();
        game.player.posX = x;
        game.player.posY = y;
        // originY 0 puts the view at the top of the world, where the exit is.
        GameConfig.originY = 0;
        return game;
    }

    /** Skips the fight: takes every enemy out of group 5 between two game updates. */
    static void clearEnemies() {
        frozen(() -> AudioPlayer.groups[5] = new Sprite[0]);
    }

    /** Runs change while the game's update is held (GameCanvas.isPaused), so no frame sees half of it. */
    static void frozen(Runnable change) {
        GameCanvas.isPaused = true;
        // Two frames pass, so an update already running when the flag was set has finished before
        // the groups change.
        Phone.frames(2);
        change.run();
        GameCanvas.isPaused = false;
    }

    static boolean hasExit() {
        for (Sprite s : AudioPlayer.groups[9]) {
            if (s.spriteSet == 51) {
                return true;
            }
        }
        return false;
    }


}

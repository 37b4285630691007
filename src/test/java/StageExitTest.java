/*
 * Checks that the chapter-0 exit ends the level only when the enemies are gone and the player's
 * box reaches high enough. While soldiers remain, touching it keeps play in state 1 on level 0.
 * After the enemies are cleared, standing beside the exit or with feet at y 48 (box top 48 - 28 =
 * 20) still does nothing. Feet at y 47 (box top 19) advance to state 3 and level 1.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The exit (set 51 at 160,40, box 112..208 x 8..40) against the player (box 20 x 28 above its feet). */
class StageExitTest {
    @Test
    void exitOpensOnlyToAPlayerTouchingItAtTheViewTopWithNoEnemyLeft() {
        Phone.start();
        LevelEndTest.tipsSeen();
        LevelEndTest.startChapter(0);
        ResultScreen game = LevelEndTest.atTop(0, 160, 44);
        Phone.waitUntil("play", () -> GameCanvas.screenState == 1 && Phone.idle() && LevelEndTest.hasExit());
        assertEquals(0, GameConfig.originY, "view at the top of the world");
        // Group 5 holds sprites before the first check and still afterwards, so that check runs
        // with them present.
        assertTrue(AudioPlayer.groups[5].length > 0);
        staysShut(game, "touching at the top, soldiers left");
        assertTrue(AudioPlayer.groups[5].length > 0);

        LevelEndTest.clearEnemies();
        place(game, 40, 44);
        staysShut(game, "at the top, beside the exit");
        place(game, 160, 48);
        staysShut(game, "touching, feet 48 below the view top (body 28 + 20)");
        place(game, 160, 47);
        Phone.waitUntil("next level", () -> GameCanvas.screenState == 3);
        assertEquals(1, game.level);
    }

    private static void place(ResultScreen game, int x, int y) {
        // The player's position is written inside LevelEndTest.frozen. posX is the box centre and
        // posY the feet.
        LevelEndTest.frozen(() -> {
            game.player.posX = x;
            game.player.posY = y;
        });
    }

    private static void staysShut(ResultScreen game, String why) {
        // Five frames give the game time to react before its state is read.
        Phone.frames(5);
        assertFalse((boolean) Phone.get(game, "stageCleared"), why);
        assertEquals(1, GameCanvas.screenState, why);
        assertEquals(0, game.level, why);
    }
}

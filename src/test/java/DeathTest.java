/*
 * Drives the death-and-revive flow: each test plays chapter 0, forces a death through die(), reads
 * the revive dialog's text and answers it with keys. The asserted prices rise by 1000 per revive
 * (1000, 2000, up to 10000 for the tenth). A revive is refused when money is below the price or
 * once ten have been bought, and answering no or being refused leads back to the main menu. Both
 * tests share the one phone started in start(), so the order annotations keep the paid-revive test
 * first.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DeathTest {
    @BeforeAll
    static void start() {
        Phone.start();
    }

    @Test
    @Order(1)
    void deathOffersPaidReviveThenNoReturnsToTheMenu() throws IOException {
        ResultScreen game = Phone.playChapter(0);
        // 3500 pays the first revive (1000) and leaves 2500, which covers the second (2000); the
        // test declines that one.
        ResultScreen.money = 3500; // money given instead of collected

        Sprite first = die(game);
        assertEquals("复活人物，扣除1000金钱。", message(game));
        // The death takes the player sprite out of group 3, and the revive puts a sprite back
        // there.
        assertArrayEquals(new Sprite[0], AudioPlayer.groups[3], "the dead player left group 3");
        Phone.key(Phone.OK); // "yes" is chosen when the dialog opens
        Phone.waitUntil("play again", () -> GameCanvas.screenState == 1);
        Sprite revived = player(game);
        // A revive makes a new Sprite rather than reusing the dead one.
        assertNotSame(first, revived);
        assertEquals(24, revived.extraData[1], "full HP");
        assertArrayEquals(new Sprite[] {revived}, AudioPlayer.groups[3]);
        assertEquals(2500, ResultScreen.money);
        assertEquals(2500, Phone.savedInt(0, 31), "money saved");

        die(game);
        assertEquals("复活人物，扣除2000金钱。", message(game), "the second revive costs more");
        // RIGHT moves the choice to no, and OK then confirms it.
        Phone.key(Phone.RIGHT); // "no"
        Phone.key(Phone.OK);
        Phone.waitUntil("main menu", () -> Phone.screen() instanceof GameplayScreen && Phone.idle());
        assertEquals(2500, Phone.savedInt(0, 31), "nothing paid");
    }

    @Test
    @Order(2)
    void reviveIsRefusedWithoutTheMoneyAndAfterTenRevives() throws IOException {
        ResultScreen game = Phone.playChapter(0);
        // 999 is one short of the first revive's 1000.
        ResultScreen.money = 999; // money given instead of collected
        die(game);
        assertEquals("金钱不足，不能复活。", message(game));
        Phone.key(Phone.OK);
        Phone.waitUntil("main menu", () -> Phone.screen() instanceof GameplayScreen && Phone.idle());
        assertEquals(999, ResultScreen.money, "nothing paid");

        game = Phone.playChapter(0);
        ResultScreen.money = 10999;
        // With nine revives counted, this death offers the tenth at 10000, leaving 999. The next
        // death then has 100000 on hand, to show that money no longer matters once the limit is
        // reached.
        Phone.set(ResultScreen.class, "reviveCount", 9); // nine revives bought already, skipping nine deaths
        die(game);
        assertEquals("复活人物，扣除10000金钱。", message(game), "the tenth revive");
        Phone.key(Phone.OK);
        Phone.waitUntil("play again", () -> GameCanvas.screenState == 1);
        ResultScreen.money = 100000;
        die(game);
        assertEquals("已经到达最大复活次数，不能复活。", message(game));
        Phone.key(Phone.OK);
        Phone.waitUntil("main menu", () -> Phone.screen() instanceof GameplayScreen && Phone.idle());
        assertEquals(100000, ResultScreen.money, "nothing paid");
    }

    /** Takes the player's last HP and waits through the death sequence for the revive dialog. */
    private static Sprite die(ResultScreen game) {
        Sprite p = player(game);
        // A hit as an enemy shot gives it, skipping play until one comes: HP gone, hit sequence 73.
        p.extraData[1] = 0;
        p.setSequence(73, 0);
        // The game must switch the hit sequence 73 to sequence 75 once it sees no HP left; only
        // after that does the revive dialog come up in screenState 2.
        Phone.waitUntil("death sequence", () -> p.sequence == 75);
        Phone.waitUntil("revive dialog", () -> GameCanvas.screenState == 2 && Phone.idle());
        // One more frame passes after the dialog is up, before callers read its text or press
        // keys.
        Phone.frames(1);
        return p;
    }

    private static Sprite player(ResultScreen game) {
        // player and messageBox are fields of the game screen read by name through Phone.get.
        return (Sprite) Phone.get(game, "player");
    }

    private static String message(ResultScreen game) {
        return Phone.text(Phone.get(game, "messageBox"));
    }

}

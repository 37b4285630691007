/*
 * Drives level 0, started once for all tests, through ResultScreen's private methods, which are
 * reached by reflection. The weapon test grants guns 2, 4 and 5, cycles with keys 7 and 9, and
 * checks the stance sequence and the HUD icon colour. The hit tests run inside frozen(): the game
 * sits in the pause menu, the test works on fresh sprite groups with its own spawned player, and
 * the level's groups and player are restored afterwards. These tests spawn shots, pickups and
 * enemies over a target with place() and call applyHits to check damage, energy, sequences and
 * which shots are removed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rules the play rests on: weapon switching with keys 7/9 (chooseSlot) and the hits of applyHits. */
class PlayRulesTest {
    /**
     * Character codes of the digits '7' and '9'.
     */
    static final int KEY_7 = 55;
    static final int KEY_9 = 57;
    /** HUD icon colours of the six weapons (rungameui 32..37). */
    static final int[] WEAPON_RGB = {0xC0C0C0, 0xC08040, 0xFFB000, 0xFF5A00, 0x60FFFF, 0xFF7020};

    @BeforeAll
    static void playLevelZero() {
        Phone.start();
        // The tests share this one level, so each one puts back whatever state it changes.
        Phone.playChapter(0);
    }

    @Test
    void keys7And9StepThroughOwnedWeaponsAndWrap() {
        // The tests run in no fixed order, and frozen() leaves the pause menu open.
        if (GameCanvas.menu != null) {
            Phone.key(Phone.SOFT_RIGHT); // close the pause menu another test left open
        }
        // Weapons 2, 4 and 5 owned besides the pistol: set directly, buying them takes long play.
        int[] owned = (int[]) Phone.get(ResultScreen.class, "itemPurchased");
        // The copy lets the finally block restore ownership even when an assertion fails.
        int[] before = owned.clone();
        try {
            // Owned weapons are the pistol (0) and weapons 2, 4 and 5; weapons 1 and 3 are not
            // owned.
            System.arraycopy(new int[] {1, 0, 1, 0, 1, 1}, 0, owned, 0, 6);
            Phone.frames(3); // level 0 first shows the extra-weapon tip
            assertEquals(0, gun());
            // Key 7 skips unowned slots 1 and 3 and wraps from 5 back to 0.
            for (int expected : new int[] {2, 4, 5, 0}) {
                switchWeapon(KEY_7);
                assertEquals(expected, gun(), "key 7: next owned weapon");
            }
            // Key 9 runs the same cycle backwards: 0 → 5 → 4 → 2 → 0.
            for (int expected : new int[] {5, 4, 2, 0}) {
                switchWeapon(KEY_9);
                assertEquals(expected, gun(), "key 9: previous owned weapon");
            }
        } finally {
            System.arraycopy(before, 0, owned, 0, 6);
        }
    }

    /**
     * Presses the key (again if a talk swallowed it), lets the switch animation (72) run out, checks
     * the new stance and the HUD icon.
     */
    private static void switchWeapon(int key) {
        Sprite player = player();
        int before = gun();
        // Up to five presses, ending as soon as the gun changes, so a press swallowed by a tip is
        // simply tried again.
        for (int i = 0; i < 5 && gun() == before; i++) {
            // sequence < 72 keeps presses out of the switch animation (72) and the hit sequence
            // (73).
            Phone.waitUntil("playing", () -> GameCanvas.screenState == 1 && Phone.idle() && player.sequence < 72);
            Phone.key(key);
        }
        // While sequence 72 plays, the new stance is not yet set.
        Phone.waitUntil("switch animation over", () -> player.sequence != 72);
        int gun = gun();
        // For example, gun 4 with auxValue 0 must show sequence 48.
        assertEquals(gun * 12 + player.auxValue, player.sequence, "the new weapon's stance");
        int x = (Integer) Phone.get(Phone.game(), "hudAmmoX") + 10 + 12;
        int y = (Integer) Phone.get(Phone.game(), "hudAmmoY") + 9 + 8;
        // Fresh frames are polled, since the HUD may show the new icon a frame or more after the
        // switch.
        Phone.waitUntil("weapon " + gun + " on the HUD", () -> (Phone.nextFrame().getRGB(x, y) & 0xFFFFFF) == WEAPON_RGB[gun]);
    }

    @Test
    void playerShotsCostEnemiesTheirDamageAndRaiseEnergy() {
        frozen(game -> {
            Sprite player = spawnPlayer(game);
            Sprite soldier = spawnSoldier(game);
            // Set 10 is the pistol shot, which here costs 2.
            Sprite pistol = shot(game, 10, soldier);
            assertTrue(hit(game, pistol, 5, 2));
            // For enemies, index 2 holds health: 20 - 2 = 18, and after the rocket 18 - 8 = 10.
            assertEquals(18, soldier.extraData[2], "pistol damage 2");
            assertEquals(1, player.extraData[2], "energy +1");
            assertEquals(7, soldier.sequence, "hit reaction");
            assertEquals(0, AudioPlayer.groups[4].length, "the shot is used up");
            // The new groups start empty, so the blood effect is the first sprite in group 9.
            assertEquals(36, AudioPlayer.groups[9][0].spriteSet, "blood");

            Sprite rocket = shot(game, 6, soldier);
            assertTrue(hit(game, rocket, 5, 8));
            assertEquals(10, soldier.extraData[2], "rocket damage 8");
            assertEquals(2, player.extraData[2]);

            Sprite miss = shot(game, 10, soldier);
            // Moving the shot 60 px right takes its box off the soldier, so nothing changes and
            // the shot stays in group 4.
            miss.setPosition(soldier.posX + 60, soldier.posY);
            assertFalse(hit(game, miss, 5, 2));
            assertEquals(10, soldier.extraData[2]);
            assertEquals(2, player.extraData[2]);
            assertEquals(1, AudioPlayer.groups[4].length, "a shot that misses flies on");
        });
    }

    @Test
    void enemyShotsCostThePlayerHealthAndStartTheHitSequence() {
        frozen(game -> {
            Sprite player = spawnPlayer(game);
            Sprite bullet = enemyShot(game, 11, player);
            // Group 3 holds the player, whose health is index 1 (24 - 1 = 23) and energy index 2.
            assertTrue(hit(game, bullet, 3, 1));
            assertEquals(23, player.extraData[1], "damage 1");
            assertEquals(73, player.sequence, "hit sequence");
            assertEquals(4, player.extraData[2], "energy +4 for a hit taken");
            assertEquals(0, AudioPlayer.groups[6].length, "the shot is used up");

            player.extraData[3] = 20; // blinking after a hit, as when sequence 73 ends
            // While extraData[3] is non-zero no damage is taken, but the shot still counts as a
            // hit and is removed.
            assertTrue(hit(game, enemyShot(game, 11, player), 3, 1));
            assertEquals(23, player.extraData[1], "no damage while blinking");
            assertEquals(0, AudioPlayer.groups[6].length, "the shot is used up all the same");
        });
    }

    @Test
    void contactsWithoutDamage() {
        frozen(game -> {
            Sprite player = spawnPlayer(game);
            Sprite money = prop(game, 33, player);
            // Damage 0 still reports contact, and the checks below show it costs nothing.
            assertTrue(hit(game, money, 3, 0), "money touches the player");
            Sprite soldier = spawnSoldier(game);
            place(soldier, 1, player);
            assertTrue(hitBody(game, soldier, 3), "a soldier touches the player");
            Sprite exit = Sprite.create(51, 0, 0, (byte) 2);
            place(exit, 1, player);
            assertTrue(hitBody(game, exit, 3), "the exit touches the player");
            assertEquals(24, player.extraData[1], "none of them costs health");
            assertEquals(0, player.extraData[2]);
            assertTrue(player.sequence < 72, "no hit sequence");

            Sprite barrel = prop(game, 19, soldier);
            // Moving the barrel 100 px off the soldier means only the barrel can meet the shot,
            // which is placed afterwards.
            barrel.setPosition(barrel.posX + 100, barrel.posY);
            Sprite bullet = enemyShot(game, 11, barrel);
            assertTrue(hit(game, bullet, 10, 0), "an enemy shot meets a barrel");
            // Index 2 of the barrel is unchanged at 10.
            assertEquals(10, barrel.extraData[2], "the barrel is not hurt");
            assertEquals(0, AudioPlayer.groups[6].length, "the barrel stops the shot");
        });
    }

    @Test
    void moneyPopupPlaysOnceAtItsOwnPace() {
        frozen(game -> {
            call(game, "spawnObject", new Class<?>[] {int.class, int.class, int.class, byte.class, int.class},
                    54, GameConfig.originX + 100, GameConfig.originY + 200, (byte) 3, 0);
            Sprite popup = AudioPlayer.groups[9][0];
            int ticks = 0;
            // The 100-tick cap makes a popup that never goes away fail on the count instead of
            // hanging.
            while (AudioPlayer.groups[9].length > 0 && ticks < 100) {
                call(game, "updateEffect", new Class<?>[] {Sprite.class, int.class}, popup, 0);
                ticks++;
            }
            assertEquals(12, ticks, "six frames of two ticks each (set 54)");
        });
    }

    /**
     * Runs the body with the game held in the pause menu (no updates), on empty sprite groups and
     * its own player; the level's groups and player come back afterwards.
     */
    private static void frozen(Consumer<ResultScreen> body) {
        // Up to ten SOFT_LEFT presses, since a tip can swallow one.
        for (int i = 0; i < 10 && GameCanvas.menu == null; i++) {
            Phone.waitUntil("playing", () -> GameCanvas.screenState == 1 && Phone.idle());
            Phone.key(Phone.SOFT_LEFT);
        }
        Phone.waitUntil("pause menu", () -> GameCanvas.menu != null);
        ResultScreen game = Phone.game();
        // Saved before the groups are replaced, because the body expects empty groups and checks
        // sprites at index 0 and lengths of 0.
        Sprite[][] groups = AudioPlayer.groups;
        Object player = Phone.get(game, "player");
        new AudioPlayer();
        try {
            body.accept(game);
        } finally {
            // Restored in finally so that a failing assertion does not leave the level on the
            // test's groups and player.
            AudioPlayer.groups = groups;
            Phone.set(game, "player", player);
        }
    }

    private static Sprite spawnPlayer(ResultScreen game) {
        // Set 0 at (160, 600). It becomes the game's player field, which player() reads back.
        call(game, "spawnPlayer", new Class<?>[] {int.class, int.class, int.class, byte.class}, 0, 160, 600, (byte) 2);
        return player();
    }

    private static Sprite spawnSoldier(ResultScreen game) {
        call(game, "spawnEnemy", new Class<?>[] {int.class, int.class, int.class, int.class, byte.class, short.class},
                12, 160, 400, 0, (byte) 2, (short) 0);
        // The newest enemy is the last entry of group 5.
        return AudioPlayer.groups[5][AudioPlayer.groups[5].length - 1];
    }

    /** A player shot of the set, as the guns spawn them (group 4), over the target's body. */
    private static Sprite shot(ResultScreen game, int set, Sprite target) {
        call(game, "spawnSpriteAt", new Class<?>[] {int.class, int.class, int.class, byte.class, int.class}, set, 0, 0, (byte) 3, 0);
        // Box 2 of the new shot is centred on the target's body box.
        return place(AudioPlayer.groups[4][AudioPlayer.groups[4].length - 1], 2, target);
    }

    /** An enemy shot of the set, as the enemies spawn them (group 6), over the target's body. */
    private static Sprite enemyShot(ResultScreen game, int set, Sprite target) {
        call(game, "spawnAt", new Class<?>[] {int.class, int.class, int.class, byte.class, int.class}, set, 0, 0, (byte) 2, 0);
        return place(AudioPlayer.groups[6][AudioPlayer.groups[6].length - 1], 2, target);
    }

    /** A prop or pickup of the set (group 10), over the target's body. */
    private static Sprite prop(ResultScreen game, int set, Sprite target) {
        call(game, "spawnProp", new Class<?>[] {int.class, int.class, int.class, int.class, byte.class, int.class}, set, 0, 0, 0, (byte) 2, 0);
        return place(AudioPlayer.groups[10][AudioPlayer.groups[10].length - 1], 2, target);
    }

    /** Moves s so that the centre of its box lies on the centre of the target's body (box 1). */
    private static Sprite place(Sprite s, int box, Sprite target) {
        // Box centre, for example left 150 + width 20 / 2 = 160.
        int cx = target.computeLeft(1) + target.getBoxWidth(1) / 2;
        int cy = target.computeTop(1) + target.getBoxHeight(1) / 2;
        // Shifts the position by the gap between the two centres, which keeps the sprite's own
        // offset from its position to its box.
        s.setPosition(s.posX + cx - (s.computeLeft(box) + s.getBoxWidth(box) / 2), s.posY + cy - (s.computeTop(box) + s.getBoxHeight(box) / 2));
        return s;
    }

    /** applyHits as the shots call it: their box 2 against the group's bodies, at most one target. */
    private static boolean hit(ResultScreen game, Sprite src, int group, int damage) {
        // Arguments after the source: its box 2, the target group, at most 1 target, the flag
        // true, and the damage as a short.
        return (Boolean) call(game, "applyHits", new Class<?>[] {Sprite.class, int.class, int.class, int.class, boolean.class, short.class},
                src, 2, group, 1, true, (short) damage);
    }

    /** applyHits as the body contacts call it: box 1, no damage. */
    private static boolean hitBody(ResultScreen game, Sprite src, int group) {
        return (Boolean) call(game, "applyHits", new Class<?>[] {Sprite.class, int.class, int.class, int.class, boolean.class, short.class},
                src, 1, group, 1, true, (short) 0);
    }

    private static Object call(ResultScreen game, String name, Class<?>[] types, Object... args) {
        try {
            // getDeclaredMethod finds private methods declared on ResultScreen, and needs the
            // exact parameter types.
            Method m = ResultScreen.class.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(game, args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Sprite player() {
        // Read on every call, since frozen() swaps the player field.
        return (Sprite) Phone.get(Phone.game(), "player");
    }

    private static int gun() {
        return (Integer) Phone.get(Phone.game(), "currentGunType");
    }
}

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Level 0 played from the keys: moving, shooting (auto-fire and OK), enemies, hits, kills, money, bomb and HUD. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayTest {
    /**
     * 48 is the character code of '0'; digit keys report their character code as the key code.
     */
    static final int KEY_0 = 48;

    @BeforeAll
    static void playLevelZero() {
        // One played level for both ordered tests: the second test goes on from where the first
        // left the game.
        Phone.start();
        Phone.playChapter(0); // returns once the opening talk (state 7) has run out
    }

    @Test
    @Order(1)
    void playerMovesShootsKillsCollectsMoneyAndBombs() {
        Sprite player = player();
        // Save byte 4 holds auto-fire inverted: 0 is on, 1 is off.
        assertEquals(0, GameCanvas.getSaveGameByte(4), "auto-fire on by default");
        Phone.waitUntil("auto-fire shots (set 10)", () -> count(4, 10) > 0);

        int x = player.posX;
        // Each hold must actually move the player, first left and then right, or the wait fails.
        holdUntil(Phone.LEFT, () -> player.posX < x);
        int x2 = player.posX;
        holdUntil(Phone.RIGHT, () -> player.posX > x2);

        // Play as a player would: wait in view of the soldiers until one hits, then walk up lining
        // up under the nearest soldier and picking up money in view.
        int objects0 = GameConfig.objects.length;
        // Soldiers already in group 5 are recorded now, so only sprites that appear later count as
        // spawns.
        Set<Sprite> enemies = identitySet(AudioPlayer.groups[5]);
        Map<Sprite, Short> enemyHp = new IdentityHashMap<>();
        // Play steps, not loop steps, so time spent in a talk does not count against a dying
        // soldier.
        Map<Sprite, Integer> dying = new IdentityHashMap<>(); // soldier -> play step its death began
        List<Sprite> killed = new ArrayList<>();
        Set<Sprite> drops = identitySet(new Sprite[0]);
        Set<Sprite> enemyShots = identitySet(new Sprite[0]);
        boolean spawned = false;
        boolean enemyHurt = false;
        boolean energyForHits = false;
        int lowestHp = 24;
        int blocked = 0;
        int playSteps = 0;
        // Bounded at 600 steps; it stops early once a spawn, a kill, a hit taken and some money
        // have all been seen.
        for (int step = 0; step < 600 && !(spawned && !killed.isEmpty() && lowestHp < 24 && ResultScreen.money > 0); step++) {
            int hp = player.extraData[1];
            int energy = player.extraData[2];
            int objects = GameConfig.objects.length;
            int x0 = player.posX;
            int y0 = player.posY;
            // While health is still full (24), the player waits to be hit rather than advancing.
            int key = steer(player, lowestHp == 24, blocked > 0);
            if (key != 0) {
                Phone.hold(key, 2);
            } else {
                Phone.frames(3);
            }
            playSteps += GameCanvas.screenState == 1 ? 1 : 0;
            boolean stood = player.posX == x0 && player.posY == y0 && GameCanvas.screenState == 1;
            // A key held in play without moving the player starts 3 steps of sidestepping; it is
            // not re-armed while it counts down.
            blocked = key != 0 && stood && blocked == 0 ? 3 : Math.max(0, blocked - 1);
            boolean hitDealt = false;
            for (Sprite e : AudioPlayer.groups[5]) {
                if (!enemies.contains(e)) {
                    enemies.add(e);
                    // A new soldier counts as spawned only if the map object list shrank in the
                    // same step.
                    spawned |= e.spriteSet == 12 && GameConfig.objects.length < objects;
                }
                // A drop from the last recorded health is a hit; a soldier seen for the first time
                // has no earlier value.
                Short before = enemyHp.put(e, e.extraData[2]);
                hitDealt |= before != null && e.extraData[2] < before;
                enemyHurt |= e.extraData[2] < 20;
                if (e.sequence == 8) {
                    // putIfAbsent keeps the step at which sequence 8 was first seen, so the
                    // 15-step limit runs from there.
                    dying.putIfAbsent(e, playSteps);
                }
            }
            Set<Sprite> inGroup5 = identitySet(AudioPlayer.groups[5]);
            for (Map.Entry<Sprite, Integer> d : dying.entrySet()) {
                if (!inGroup5.contains(d.getKey()) && !killed.contains(d.getKey())) {
                    killed.add(d.getKey());
                }
                // its death takes 12 frames, also while we keep shooting at it
                assertTrue(!inGroup5.contains(d.getKey()) || playSteps - d.getValue() < 15, "a shot soldier finishes dying");
            }
            for (Sprite s : AudioPlayer.groups[10]) {
                if (s.spriteSet == 33 || s.spriteSet == 34) {
                    drops.add(s);
                }
            }
            for (Sprite s : AudioPlayer.groups[6]) {
                enemyShots.add(s);
            }
            // Energy is credited to a hit only in a step where the player lost no health.
            energyForHits |= hitDealt && player.extraData[1] >= hp && player.extraData[2] > energy;
            lowestHp = Math.min(lowestHp, player.extraData[1]);
        }
        assertTrue(GameConfig.objects.length < objects0 && spawned, "a soldier spawned as its map object came into view");
        assertFalse(enemyShots.isEmpty(), "soldiers shoot (group 6)");
        assertTrue(enemyHurt, "shots cost a soldier health");
        assertTrue(energyForHits, "hitting enemies raises energy");
        assertTrue(lowestHp < 24, "enemy fire costs the player health");
        assertFalse(killed.isEmpty(), "a soldier was killed");
        // The drop must sit exactly where the soldier died.
        assertTrue(killed.stream().anyMatch(k -> drops.stream().anyMatch(d -> d.posX == k.posX && d.posY == k.posY)),
                "a killed soldier leaves money or health (set 33/34 in group 10)");
        assertTrue(ResultScreen.money > 0 && ResultScreen.money % 100 == 0, "picked-up money counts 100 each");

        // Full energy set directly to skip long play; once the HUD has shown it full (endX), key 0
        // sets off the bomb. A player presses again when a talk (the energy tip on level 0) or a
        // hit taken at that moment swallowed the key.
        player.extraData[2] = 240;
        // Waits until the HUD's own copy of energy reaches 240, not just the sprite value.
        Phone.waitUntil("energy seen full", () -> (Integer) Phone.get(Phone.game(), "fullEnergy") == 240);
        // At most 10 presses, each made only in play with no key pending.
        for (int i = 0; i < 10 && !bombing(); i++) {
            Phone.waitUntil("playing", () -> GameCanvas.screenState == 1 && Phone.idle());
            Phone.key(KEY_0);
        }
        assertTrue(bombing(), "key 0 with full energy sets off the bomb");
        Phone.waitUntil("explosions (set 35) in group 9", () -> count(9, 35) >= 4);
        // The HUD check needs energy below 240 again, so it waits for the bomb to end and use up
        // energy.
        Phone.waitUntil("energy spent", () -> !bombing() && player.extraData[2] < 240);

        checkHud(player);
    }

    @Test
    @Order(2)
    void okFiresWhenAutoFireIsOff() {
        // Auto-fire off as a player does it: pause menu, settings, first row, back, back.
        Phone.waitUntil("playing", () -> GameCanvas.screenState == 1 && Phone.idle());
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitUntil("pause menu", () -> GameCanvas.menu != null && Phone.idle());
        // At most 4 steps right looking for menu entry 7, the settings entry.
        for (int i = 0; i < 4 && menuEntry() != 7; i++) {
            Phone.key(Phone.RIGHT);
        }
        Phone.key(Phone.OK);
        Phone.waitUntil("settings", () -> GameCanvas.menuPage == 5 && Phone.idle());
        // OK on the first settings row toggles auto-fire; leaving with SOFT_RIGHT stores it in
        // save byte 4.
        Phone.key(Phone.OK);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitUntil("pause menu", () -> GameCanvas.menuPage == 0 && Phone.idle());
        assertEquals(1, GameCanvas.getSaveGameByte(4), "auto-fire saved off");
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitUntil("playing", () -> GameCanvas.menu == null && GameCanvas.screenState == 1 && Phone.idle());

        Sprite player = player();
        // Shots still in flight from the first test would make the no-shot check fail, so they
        // must leave first.
        Phone.waitUntil("earlier shots gone", () -> count(4, 10) == 0);
        Phone.frames(20);
        assertEquals(0, count(4, 10), "no shots without a key");
        Phone.key(Phone.OK);
        Phone.waitUntil("shots (set 10) after OK", () -> count(4, 10) > 0);
        // The stance value falls below 3 again after the OK shot.
        Phone.waitUntil("back to the idle stance", () -> player.auxValue < 3);
    }

    private static int menuEntry() {
        byte row = (Byte) Phone.get(GameCanvas.class, "cursorRow");
        byte col = (Byte) Phone.get(GameCanvas.class, "cursorCol");
        return GameCanvas.menu[row][col];
    }

    /**
     * Waiting to be hit: stands where the nearest soldier's aimed shots land, out of its line of
     * fire so it lives to shoot. Then: lined up under the nearest soldier (dying ones too) until it is
     * gone, else toward money in view, else up; sidesteps when a prop blocks the way.
     */
    private static int steer(Sprite p, boolean waitForHit, boolean blocked) {
        Sprite soldier = nearest(p, 5, 12);
        Sprite money = nearest(p, 10, 33);
        int tx = p.posX;
        int ty = p.posY - 60;
        if (blocked) {
            // Sidesteps toward the middle of the 320 px wide area, taking x 160 as the centre.
            return p.posX < 160 ? Phone.RIGHT : Phone.LEFT;
        } else if (waitForHit && soldier != null) {
            // Its shots are aimed from its muzzle (x - 3, y - 6) at the player's head (y - 28):
            // 4 px down and 4 * dx / dy across per tick, truncated. Standing a quarter of the
            // height aside, the shot steps 1 across and lands, and our own shots pass the soldier.
            int dy = p.posY - 28 - (soldier.posY - 6);
            // Stands still while any enemy shot is in flight, or when closer than 90 px, where the
            // aim offset would be too small.
            if (AudioPlayer.groups[6].length > 0 || dy < 90) {
                return 0;
            }
            // Example: soldier at x 100 and dy 120 gives 97 + (30 + 4) = 131, on the right because
            // the soldier is in the left half.
            tx = soldier.posX - 3 + (soldier.posX < 160 ? 1 : -1) * (dy / 4 + 4);
            ty = p.posY;
        } else if (soldier != null) {
            tx = soldier.posX;
            // Keeps at least 110 px below the soldier while lining up.
            ty = Math.max(soldier.posY + 110, p.posY - 60);
        } else if (money != null) {
            tx = money.posX;
            ty = money.posY;
        }
        // A 6 px dead zone stops back-and-forth; x is lined up before y.
        if (Math.abs(tx - p.posX) > 6) {
            return tx < p.posX ? Phone.LEFT : Phone.RIGHT;
        }
        if (Math.abs(ty - p.posY) > 6) {
            return ty < p.posY ? Phone.UP : Phone.DOWN;
        }
        return 0;
    }

    private static boolean bombing() {
        return (Boolean) Phone.get(ResultScreen.class, "bombActive");
    }

    /**
     * Only sprites strictly inside the view's vertical span count, ranked by vertical distance
     * alone; null if none.
     */
    private static Sprite nearest(Sprite p, int group, int set) {
        Sprite best = null;
        for (Sprite s : AudioPlayer.groups[group]) {
            boolean inView = s.posY > GameConfig.originY && s.posY < GameConfig.originY + GameConfig.viewHeight;
            if (s.spriteSet == set && inView
                    && (best == null || Math.abs(s.posY - p.posY) < Math.abs(best.posY - p.posY))) {
                best = s;
            }
        }
        return best;
    }

    /** The painted HUD: a pip per 2 health, the energy bar, the weapon icon and the money digits. */
    private static void checkHud(Sprite player) {
        ResultScreen game = Phone.game();
        int pipX = (Integer) Phone.get(game, "hudMeterX");
        int pipStep = (Integer) Phone.get(game, "hudMeterStep");
        int pipY = (Integer) Phone.get(game, "hudMeterY");
        int barX = (Integer) Phone.get(game, "hudEnergyX");
        int barY = (Integer) Phone.get(game, "hudEnergyY");
        int weaponX = (Integer) Phone.get(game, "hudAmmoX") + 10;
        int weaponY = (Integer) Phone.get(game, "hudAmmoY") + 9;
        int digitsX = (Integer) Phone.get(game, "hudBadgeX") + 5;
        BufferedImage frame;
        int hp;
        int energy;
        do { // values read on both sides of the frame, so they are the painted ones
            hp = player.extraData[1];
            energy = player.extraData[2];
            frame = Phone.nextFrame();
        } while (hp != player.extraData[1] || energy != player.extraData[2]);
        for (int i = 0; i < 12; i++) {
            // Pip i is lit when i < ceil(hp / 2): hp 7 lights pips 0 to 3.
            assertEquals(i < (hp + 1) / 2, rgb(frame, pipX + pipStep * i, pipY + 3) == 0xE02020, "health pip " + i + " of hp " + hp);
        }
        int fill = energy / 4; // energy * (240 / 60 px) / 16
        assertTrue(energy < 240, "energy " + energy);
        if (fill > 0) {
            // The last filled pixel is at barX + fill - 1; an empty bar has none to check.
            assertEquals(0x20C0F0, rgb(frame, barX + fill - 1, barY + 2), "energy bar end");
        }
        // Skips one pixel after the fill, so an edge pixel at barX + fill does not decide the
        // result.
        assertTrue(rgb(frame, barX + fill + 1, barY + 2) != 0x20C0F0, "energy bar stops at " + fill);
        assertEquals(0xC0C0C0, rgb(frame, weaponX + 12, weaponY + 8), "pistol icon");
        // Nine zero-padded digits: 300 becomes "000000300".
        String money = String.format("%09d", ResultScreen.money);
        for (int k = 0; k < 9; k++) {
            int d = money.charAt(k) - '0';
            // Digit d is painted 0x606000 + d * 0x101000: 0 gives 0x606000, 3 gives 0x909000.
            assertEquals(0x606000 + d * 0x101000, rgb(frame, digitsX + k * 8 + 3, 4), "money digit " + k + " of " + money);
        }
    }

    private static int rgb(BufferedImage img, int x, int y) {
        // Alpha is dropped so only the colour is compared.
        return img.getRGB(x, y) & 0xFFFFFF;
    }

    private static Sprite player() {
        return (Sprite) Phone.get(Phone.game(), "player");
    }

    private static int count(int group, int set) {
        int n = 0;
        for (Sprite s : AudioPlayer.groups[group]) {
            n += s.spriteSet == set ? 1 : 0;
        }
        return n;
    }

    private static Set<Sprite> identitySet(Sprite[] members) {
        // Membership goes by reference, so sprites that compare equal stay separate.
        Set<Sprite> set = Collections.newSetFromMap(new IdentityHashMap<>());
        Collections.addAll(set, members);
        return set;
    }

    /** Holds a key until the condition holds (a talk may pause the game meanwhile). */
    private static void holdUntil(int key, java.util.function.BooleanSupplier condition) {
        // Waits for idle first so the press is not swallowed by a pending key.
        Phone.waitUntil("input", Phone::idle);
        Phone.display().keyPressed(key);
        try {
            Phone.waitUntil("key " + key, condition);
        } finally {
            // Released even when the wait fails, so no key stays held for later tests.
            Phone.display().keyReleased(key);
        }
    }
}

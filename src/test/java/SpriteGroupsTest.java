import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The sprite-group rules under every hit and pick-up (AudioPlayer), on real sprites of level 0:
 * set 0 (player, 20x28, box 2 = muzzle) and set 19 (barrel, 20x24); box 1 is the image rectangle
 * with posX at its centre and posY at its feet (tools/DataGen.java).
 */
class SpriteGroupsTest {
    @BeforeAll
    static void loadLevelSprites() {
        Phone.start();
        // Level 0 sprite data is loaded once, for both tests.
        Sprite.loadSprites(0);
    }

    private static Sprite barrel(int x, int y) {
        // Set 19 is the 20x24 barrel: box 1 spans x-10..x+10, y-24..y.
        return Sprite.create(19, x, y, (byte) 1);
    }

    @Test
    void resolveTargetsFindsBoxOverlapsUpToTheCountAndLeavesGroupsAlone() {
        // The expected indices and arrays below assume group 3 holds only the sprites added in
        // each test.
        new AudioPlayer();
        // Player box 1: x 90..110, y 172..200; muzzle (sequence 0, box 2): x 94..106, y 164..172.
        Sprite player = Sprite.create(0, 100, 200, (byte) 1);
        Sprite[] list = {
            barrel(100, 170), // 0: y 146..170, reaches the muzzle only
            player,           // 1: the shooter itself
            barrel(300, 100), // 2: far away
            barrel(100, 190), // 3: y 166..190, reaches muzzle and body
            barrel(120, 190), // 4: x 110..130, touches the body's right edge only
            barrel(100, 164), // 5: y 140..164, touches the muzzle's top edge only
        };
        for (Sprite s : list) {
            // Group 3 keeps insertion order, so a list index is the index resolveTargets reports.
            AudioPlayer.addSprite(3, s);
        }
        Sprite[] group = AudioPlayer.groups[3];
        Sprite[] before = group.clone();

        // Results are group indices in group order. 0 and 3 overlap the muzzle, 5 only touches its
        // top edge, and 1 is the shooter.
        assertArrayEquals(new byte[] {0, 3}, AudioPlayer.resolveTargets(player, 2, group, 5, true));
        // n caps the count, and group order decides which hits are kept.
        assertArrayEquals(new byte[] {0}, AudioPlayer.resolveTargets(player, 2, group, 1, true), "at most n");
        assertArrayEquals(new byte[] {3}, AudioPlayer.resolveTargets(player, 1, group, 5, true),
                "the shooter is never its own target; touching edges do not hit");
        assertArrayEquals(new byte[0], AudioPlayer.resolveTargets(list[2], 1, group, 1, true), "no hit: empty, not null");
        assertArrayEquals(new byte[0], AudioPlayer.resolveTargets(player, 2, AudioPlayer.groups[5], 1, true));
        assertSame(group, AudioPlayer.groups[3]);
        assertArrayEquals(before, AudioPlayer.groups[3], "the query changes no group");

        // Up-left muzzle (sequence 1, box 2): x 84..96, y 166..176; mirrored: x 104..116.
        Sprite right = barrel(118, 180); // x 108..128, y 156..180
        // Unflipped, x 84..96 ends before the barrel starts at x 108.
        player.setSequence(1, 0);
        assertFalse(AudioPlayer.collides(player, 2, right, 1));
        player.toggleFlip(1);
        // The sequence is set again after the flip, so the check does not rest on toggleFlip alone
        // refreshing the box.
        player.setSequence(1, 0);
        // The mirrored span meets the barrel's x 108..128 on 108..116, and y 166..176 lies inside
        // 156..180.
        assertTrue(AudioPlayer.collides(player, 2, right, 1), "a mirrored sprite's box is mirrored");
        assertTrue(AudioPlayer.collides(right, 1, player, 2), "overlap is symmetric");
    }

    @Test
    void removeTakesOutBySpriteFromAnyGroupAndRegisterAddsOnce() {
        AudioPlayer spriteGroups = new AudioPlayer();
        // Three barrels with equal set and position, so removal must go by identity, not by field
        // values.
        Sprite a = barrel(10, 10);
        Sprite b = barrel(10, 10);
        Sprite c = barrel(10, 10);
        Sprite marker = Sprite.create(53, 50, 50, (byte) 1);
        AudioPlayer.addSprite(3, a);
        AudioPlayer.addSprite(3, b);
        AudioPlayer.addSprite(3, c);

        // The talk marker is added, then registered (ResultScreen.startTalk): one entry.
        AudioPlayer.addSprite(9, marker);
        // Registering a sprite already in the group, once or twice, leaves a single entry.
        spriteGroups.register(9, marker);
        spriteGroups.register(9, marker);
        assertArrayEquals(new Sprite[] {marker}, AudioPlayer.groups[9]);
        spriteGroups.register(4, marker);
        assertArrayEquals(new Sprite[] {marker}, AudioPlayer.groups[4], "register adds when absent");

        spriteGroups.remove(b);
        assertArrayEquals(new Sprite[] {a, c}, AudioPlayer.groups[3], "b out, order kept");
        spriteGroups.remove(marker);
        assertEquals(0, AudioPlayer.groups[9].length);
        assertEquals(0, AudioPlayer.groups[4].length, "out of every group that held it");

        // Shallow copy of the outer array; assertSame below proves that no group array was
        // replaced.
        Sprite[][] snapshot = AudioPlayer.groups.clone();
        spriteGroups.remove(b);
        spriteGroups.remove(barrel(10, 10)); // a twin of a, in no group
        for (int g = 0; g < snapshot.length; g++) {
            assertSame(snapshot[g], AudioPlayer.groups[g], "absent sprite: group " + g + " untouched");
        }
        assertArrayEquals(new Sprite[] {a, c}, AudioPlayer.groups[3]);
    }
}

/** Static sprite groups of the running level (not audio, despite the name): add, remove, collision queries. */
public final class AudioPlayer {
    private static final int GROUP_COUNT = 12;

    /** GROUP_COUNT arrays, none null, each exactly as long as its members. */
    public static Sprite[][] groups = emptyGroups();

    private static Sprite[][] emptyGroups() {
        Sprite[][] g = new Sprite[GROUP_COUNT][];
        for (int i = 0; i < GROUP_COUNT; i++) {
            g[i] = new Sprite[0];
        }
        return g;
    }

    /** Made at every level start: empties every group. */
    public AudioPlayer() {
        AudioPlayer.groups = emptyGroups();
    }

    /** Appends s to group g (null is ignored). */
    public static void addSprite(final int g, final Sprite s) {
        if (s == null) {
            return;
        }
        // Grows the group by one slot at the end, which the next line fills, so each array stays
        // exactly as long as its members.
        Sprite[] list = Sprite.resizeSpriteArray(AudioPlayer.groups[g], AudioPlayer.groups[g].length, 1);
        list[list.length - 1] = s;
        AudioPlayer.groups[g] = list;
    }

    /** Removes entry i of group g; an index out of range is ignored. */
    public static void removeSprite(final int g, final int i) {
        if (i >= 0 && i < AudioPlayer.groups[g].length) {
            AudioPlayer.groups[g] = Sprite.resizeSpriteArray(AudioPlayer.groups[g], i, -1);
        }
    }

    /** Takes s out of whatever group holds it (by identity); nothing happens when it is in none. */
    public void remove(final Sprite s) {
        if (s == null) {
            return;
        }
        // Both loops run downward: removing entry i only shifts entries already checked, so every
        // copy of s is removed, even duplicates added by addSprite.
        for (int g = AudioPlayer.groups.length - 1; g >= 0; g--) {
            for (int i = AudioPlayer.groups[g].length - 1; i >= 0; i--) {
                if (AudioPlayer.groups[g][i] == s) {
                    removeSprite(g, i);
                }
            }
        }
    }

    /** Puts s into group g unless it is there already. */
    public void register(final int g, final Sprite s) {
        if (s == null) {
            return;
        }
        final Sprite[] list = AudioPlayer.groups[g];
        for (int i = 0; i < list.length; i++) {
            if (list[i] == s) {
                return;
            }
        }
        addSprite(g, s);
    }

    /** Whether box boxA of a overlaps box boxB of b (half-open rectangles; empty boxes never overlap). */
    public static boolean collides(final Sprite a, final int boxA, final Sprite b, final int boxB) {
        if (a == null || b == null) {
            return false;
        }
        final int ax = a.computeLeft(boxA);
        final int ay = a.computeTop(boxA);
        final int aw = a.getBoxWidth(boxA);
        final int ah = a.getBoxHeight(boxA);
        final int bx = b.computeLeft(boxB);
        final int by = b.computeTop(boxB);
        final int bw = b.getBoxWidth(boxB);
        final int bh = b.getBoxHeight(boxB);
        // Half-open test: boxes that only touch do not overlap, e.g. a at x 0 width 10 and b at x
        // 10.
        return aw > 0 && ah > 0 && bw > 0 && bh > 0
                && ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
    }

    /**
     * Indices (ascending) of at most maxHits sprites of list whose box 1 overlaps box srcBox of src; src
     * itself is never a target. Never null; empty when nothing is hit. Does not change any group.
     * The flag (false only for the jeep against the stop markers) does not change the result.
     */
    public static byte[] resolveTargets(final Sprite src, final int srcBox, final Sprite[] list, final int maxHits, final boolean f) {
        if (src == null || list == null || maxHits <= 0) {
            return new byte[0];
        }
        // Hits are stored as byte indices, so at most 127 are kept and only entries 0..127 of list
        // are checked; higher entries are never hit.
        final int max = maxHits < 127 ? maxHits : 127;
        byte[] hits = new byte[max];
        int count = 0;
        for (int i = 0; i < list.length && i < 128 && count < max; i++) {
            if (list[i] != src && collides(src, srcBox, list[i], 1)) {
                hits[count++] = (byte) i;
            }
        }
        // A full buffer is returned as is; otherwise it is trimmed to count.
        if (count == hits.length) {
            return hits;
        }
        byte[] out = new byte[count];
        System.arraycopy(hits, 0, out, 0, count);
        return out;
    }
}

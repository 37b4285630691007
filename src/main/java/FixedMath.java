/** Integer trigonometry: angles in 1/65536 of a turn, results scaled by 256. */
public final class FixedMath {
    /** 256 * sin over a quarter turn in 64 steps (index 64 = 90 degrees). */
    private static final short[] QUARTER = {
        0, 6, 13, 19, 25, 31, 38, 44, 50, 56, 62, 68, 74, 80, 86, 92,
        98, 104, 109, 115, 121, 126, 132, 137, 142, 147, 152, 157, 162, 167, 172, 177,
        181, 185, 190, 194, 198, 202, 206, 209, 213, 216, 220, 223, 226, 229, 231, 234,
        237, 239, 241, 243, 245, 247, 248, 250, 251, 252, 253, 254, 255, 255, 256, 256,
        256
    };

    /**
     * 256 * sin(angle * 2 pi / 65536), linearly interpolated, for any int angle (only the low
     * 16 bits count). 16384 gives 256, 49152 gives -256.
     */
    public static int sin(final int angle) {
        final int a = angle & 0xFFFF;
        // The top two bits give the quadrant; odd quadrants read the table backwards, and
        // quadrants 2 and 3 negate.
        final int quadrant = a >> 14;
        int pos = a & 0x3FFF;
        if ((quadrant & 1) != 0) {
            pos = 0x4000 - pos;
        }
        final int value = quarter(pos);
        return (quadrant >= 2) ? -value : value;
    }

    /** Interpolated table value for pos 0..16384 (a quarter turn). */
    private static int quarter(final int pos) {
        final int i = pos >> 8;
        // pos 16384 gives i 64, which has no entry i + 1.
        if (i >= 64) {
            return FixedMath.QUARTER[64];
        }
        // e.g. pos 384: i 1, fraction 128, 6 + (13 - 6) * 128 / 256 = 9.
        return FixedMath.QUARTER[i] + ((FixedMath.QUARTER[i + 1] - FixedMath.QUARTER[i]) * (pos & 0xFF) >> 8);
    }
}

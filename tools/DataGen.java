import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Writes the game's generated data into OUTDIR (normally target/classes):
 * sprite/NAME.bin + sprite/NAME.pak for the 55 sets, scene/ paks for the 12 levels, and the UI,
 * talk, menu and sound paks. Names come from SpriteConfig and Tickable on the classpath.
 * Art is placeholder only: every image is one plain colour box.
 *
 * Run: java -cp target/classes tools/DataGen.java OUTDIR
 *
 * Formats (read by PakLoader.open and Sprite.readSprite):
 * pak = u16 count, count x { s32 length, bytes }.
 * bin = u8 frameCount, frames { s8 parts, parts x { s16 image, s16 flags, s16 dx, s16 dy }, s8[8] boxes },
 *       s8 seqCount, seqs { s8 n, n x { u8 frame, s8 duration } }.
 */
public class DataGen {

    // ---------------------------------------------------------------------------------------
    // Sprite table: one row per set.
    //
    // Image 0 is the set's colour; image 1 ('h', hit / active) is that colour halfway to white,
    // image 2 ('k', dead / wrecked) halfway to black. Each image is w x h with its top-left at
    // (-w/2, -h), so posX is the horizontal centre and posY the feet. Box 1 is that rectangle in
    // every frame but the soldier's dead ones (set 12, image 2, only in its death sequences 8 and
    // 11), which have none: a hit would put a dying soldier back into its hit reaction and restart
    // its death. Box 2 is the row's variant rectangle (null = the same as box 1).
    // Frames = every (image, box-2 variant) pair: frame = image * variants + variant.
    //
    // Sequence spec: comma-separated items "[R*]LxD[h|k][@V]" = R sequences (default 1), each
    // L entries of the frame (image, variant V) shown D+1 ticks.
    // ---------------------------------------------------------------------------------------

    record SpriteSet(int index, int w, int h, int rgb, int[][] box2, String seqs) {}

    /** Player muzzle boxes (x1, y1, x2, y2) for stance direction up / up-left / up-right. */
    static final int[] UP = {-6, -36, 6, -28};
    /**
     * At posX 100, posY 200, UP_LEFT spans x 84..96, y 166..176; a mirrored frame gives x
     * 104..116.
     */
    static final int[] UP_LEFT = {-16, -34, -4, -24};
    static final int[] UP_RIGHT = {4, -34, 16, -24};
    /** Muzzle at the bottom centre: soldier and spider fire down toward the player. */
    static final int[] LOW = {-3, -6, 3, 0};
    static final int[] JEEP = {-6, -8, 6, 0};
    static final int[] BOSS = {-16, -20, 16, 0};

    /**
     * Row i must be set i, with exactly one row per SpriteConfig.spriteNames entry; main checks
     * both. Box corners are written as signed bytes, so w/2 and h must stay within -128..127. The
     * largest sets here are 96x32 and 80x60.
     */
    static final SpriteSet[] SETS = {
        new SpriteSet(0, 20, 28, 0x2860E0, new int[][] {UP, UP_LEFT, UP_RIGHT}, playerSeqs()), // player
        new SpriteSet(1, 8, 8, 0xFFF060, null, "3*2x0"),          // huoshe1: muzzle flash, once
        new SpriteSet(2, 8, 8, 0xFFC830, null, "3*2x0"),          // huoshe2: muzzle flash, once
        new SpriteSet(3, 16, 16, 0x80F0FF, null, "3*3x1"),        // huoshe3: laser base glow, once
        new SpriteSet(4, 4, 10, 0xFFB000, null, "3*2x1"),         // pzidan2: vulcan shot
        new SpriteSet(5, 4, 10, 0xFF9000, null, "3*2x1"),         // pzidan3: vulcan shot
        new SpriteSet(6, 6, 12, 0xFF5A00, null, "3x1,2x1,3x1,2x1,3x1,2x1"), // pzidan4: rocket lead-in/flight x3
        new SpriteSet(7, 6, 6, 0xE8E8A0, null, "15*2x1"),         // pzidan5: shotgun pellets
        new SpriteSet(8, 8, 8, 0x60FFFF, null, "3*3x1"),          // pzidan6: laser segment, once
        new SpriteSet(9, 16, 40, 0xFF7020, null, "3*5x0"),        // pzidan7: flame, once
        new SpriteSet(10, 4, 8, 0xFFFF70, null, "5*2x1,3x0h"),    // fire: pistol bullet 0..4, 5 = spark
        new SpriteSet(11, 6, 6, 0xFF3030, null, "3*2x1"),         // fire2: enemy shot
        new SpriteSet(12, 20, 28, 0x4C7A2C, new int[][] {LOW},    // wuzhuangzhanshi
                "4*2x2,3*4x1,3x0h,6x1k,3x0h,3x0h,4x1k"),
        new SpriteSet(13, 48, 36, 0x7A6A3A, new int[][] {JEEP}, "2x1,2x2,3*12x0,6x1k"), // jeep
        new SpriteSet(14, 30, 22, 0x7A2C7A, new int[][] {LOW}, "2x1,4x0,12x0,6x1k"),   // spider
        new SpriteSet(15, 80, 60, 0xA01C1C, new int[][] {BOSS}, "2x2,2x2,12x0,12x0,6x0,36x0k"), // boss1
        new SpriteSet(16, 80, 60, 0x1C9A9A, new int[][] {BOSS}, "2x2,8x1,8x0,6x0,12x0,18x0k"),  // boss2
        new SpriteSet(17, 80, 60, 0xB89A1C, new int[][] {BOSS}, "2x2,2x2,10x0,49x0,48x0,8x1k"), // boss3
        new SpriteSet(18, 80, 60, 0x5A1CB8, new int[][] {BOSS}, "2x2,11x0,14x0,12x0k"),         // boss4
        new SpriteSet(19, 20, 24, 0xB05A1C, null, "1x0,1x0k"),    // tong: barrel, 1 = damaged
        new SpriteSet(20, 24, 24, 0x8A8A50, null, "2x2,1x0k"),    // jiguan1: 1 = wrecked
        new SpriteSet(21, 24, 24, 0x6A5030, null, "2x2"),         // jiguan2: solid crate
        new SpriteSet(22, 24, 24, 0x508A8A, null, "2x2,1x0k"),    // jiguan3
        new SpriteSet(23, 24, 24, 0x50506A, null, "2x2"),         // jiguan4: solid block
        new SpriteSet(24, 24, 24, 0x3A6A3A, null, "2x2"),         // jiguan5: decoration
        new SpriteSet(25, 24, 24, 0x8A508A, null, "2x2,3x0h"),    // jiguan6: 1 = hit flash, back to 0
        new SpriteSet(26, 24, 24, 0x9A7A5A, null, "2x2,1x0k"),    // jiguan7
        new SpriteSet(27, 24, 24, 0x5A7A9A, null, "2x2,1x0k"),    // jiguan8
        new SpriteSet(28, 24, 24, 0x7A9A5A, null, "2x2,1x0k"),    // jiguan9
        new SpriteSet(29, 24, 24, 0x3A3A3A, null, "2x1,4x1k"),    // jiguan10: rolling hazard, 1 = burst
        new SpriteSet(30, 24, 24, 0x2C5A4C, null, "2x2"),         // jiguan11: decoration
        new SpriteSet(31, 24, 24, 0x9A9AB0, null, "10x1,10x1h"),  // jiguan12: spike trap, 1 = spikes out
        new SpriteSet(32, 64, 48, 0x9A6A4A, null, "1x0,1x0k"),    // house: 1 = ruin
        new SpriteSet(33, 12, 12, 0xFFD700, null, "2x2"),         // jinqian: money
        new SpriteSet(34, 12, 12, 0xFF3A6A, null, "2x2"),         // jiaxue: health
        new SpriteSet(35, 32, 32, 0xFF8A00, null, "3*6x0"),       // baozha: explosion, once
        new SpriteSet(36, 12, 12, 0xB00000, null, "4x0"),         // xue: blood, once
        new SpriteSet(37, 16, 16, 0x8A8A8A, null, "4x1"),         // yan: smoke, once
        new SpriteSet(38, 8, 8, 0xFFFFB0, null, "3x0"),           // zidanxiaoguo: bullet spark, once
        new SpriteSet(39, 20, 28, 0xFF4A00, null, "20x1,6x1k"),   // burn: burning man
        new SpriteSet(40, 8, 8, 0xFF60A0, null, "2*2x1"),         // bzidan1
        new SpriteSet(41, 8, 8, 0xE040E0, null, "4*2x1"),         // bzidan2
        new SpriteSet(42, 8, 8, 0xFF7070, null, "2x1"),           // bzidan3
        new SpriteSet(43, 8, 8, 0xC060FF, null, "5*2x1"),         // bzidan4
        new SpriteSet(44, 16, 16, 0xA0A0A0, null, "8x1"),         // dici: ground spikes, once
        new SpriteSet(45, 8, 12, 0xFFA0A0, null, "2x1"),          // bzidan5
        new SpriteSet(46, 8, 8, 0xFF2080, null, "9*2x1"),         // bzidan6
        new SpriteSet(47, 8, 12, 0xD02020, null, "6x2,2x1"),      // bzidan7: slow then fast
        new SpriteSet(48, 8, 8, 0xFF80FF, null, "17*2x1"),        // bzidan8
        new SpriteSet(49, 16, 16, 0x20E020, null, "1x0"),         // stop: jeep halt marker
        new SpriteSet(50, 16, 16, 0x20A020, null, "1x0"),         // stopscreen (never shown)
        new SpriteSet(51, 96, 32, 0x20F0F0, null, "1x0"),         // stage: level exit
        new SpriteSet(52, 24, 24, 0xF0F0F0, null, "2x2,2x2h"),    // loading
        new SpriteSet(53, 16, 16, 0xFFFF20, null, "1x0"),         // dailog: talk marker
        new SpriteSet(54, 16, 8, 0xFFE060, null, "6x1"),          // fenshu: money popup, once
    };

    /**
     * Set 0: sequences gun*12 + stance for guns 0..5 (stance%3: 0 up, 1 up-left, 2 up-right;
     * stance/3: 0 idle, 1 shoot, 2 walk, 3 walk+shoot), then 72 gun switch, 73 hit, 74 knock-down,
     * 75 death. Shot lengths fit the frame facts: pistol fires on frame 0, shotgun and laser on the
     * last frame, vulcan on 0..3, rocket on 1 or 4, (len-1)/2 and len-1, flame on 1.
     */
    static String playerSeqs() {
        // One shot sequence per gun 0..5, in gun order, written in the sequence item syntax.
        String[] shot = {"4x0", "6x0", "4x0", "7x1", "8x0", "4x0"};
        StringBuilder sb = new StringBuilder();
        for (int gun = 0; gun < 6; gun++) {
            for (int stance = 0; stance < 12; stance++) {
                // Stance 0..11: stance / 3 is the kind (0 idle, 1 shoot, 2 walk, 3 walk+shoot);
                // stance % 3 is the direction and the box-2 variant.
                int kind = stance / 3;
                // Both shooting kinds use the gun's shot. For example, gun 2, stance 7 (walk,
                // up-left) writes "2x1@1" as sequence 2 * 12 + 7 = 31.
                String body = kind == 0 ? "2x2" : kind == 2 ? "2x1" : shot[gun];
                sb.append(body).append('@').append(stance % 3).append(',');
            }
        }
        // The 72 gun sequences come first, so these are 72..75; with no @ they take variant 0
        // (UP). The 'k' entry gives set 0 a third image: 3 images x 3 variants = 9 frames.
        return sb.append("3x1,3x0h,6x0h,8x1k").toString();
    }

    /**
     * Groups: 1 repeat, 2 length, 3 duration, 4 image letter, 5 variant. For example, "3*4x1" is
     * three sequences of four entries of frame 0, duration 1.
     */
    static final Pattern ITEM = Pattern.compile("(?:(\\d+)\\*)?(\\d+)x(\\d+)([hk]?)(?:@(\\d+))?");

    /** Sequences of a row as {frame, duration} entry lists. */
    static List<int[][]> parseSeqs(SpriteSet s, int variants) {
        List<int[][]> out = new ArrayList<>();
        for (String item : s.seqs().split(",")) {
            Matcher m = ITEM.matcher(item.trim());
            // matches() needs the whole item, so any stray character fails, as does an empty item
            // from ",," or a leading comma.
            if (!m.matches()) {
                throw new IllegalArgumentException("set " + s.index() + ": bad sequence item " + item);
            }
            int repeat = m.group(1) == null ? 1 : Integer.parseInt(m.group(1));
            int len = Integer.parseInt(m.group(2));
            int dur = Integer.parseInt(m.group(3));
            int image = m.group(4).isEmpty() ? 0 : m.group(4).equals("h") ? 1 : 2;
            int variant = m.group(5) == null ? 0 : Integer.parseInt(m.group(5));
            // A variant past the box-2 list would name the next image's frame, since frame = image
            // * variants + variant.
            if (variant >= variants) {
                throw new IllegalArgumentException("set " + s.index() + ": no box-2 variant " + variant);
            }
            for (int r = 0; r < repeat; r++) {
                // Each repeat gets its own array.
                int[][] seq = new int[len][];
                for (int k = 0; k < len; k++) {
                    // For example, 'k' (image 2) with variant 1 of 3 is frame 7.
                    seq[k] = new int[] {image * variants + variant, dur};
                }
                out.add(seq);
            }
        }
        return out;
    }

    /**
     * The count is the highest image used plus one, so unused lower images are still written. Set
     * 19 ("1x0,1x0k") gets three.
     */
    static int imageCount(List<int[][]> seqs, int variants) {
        int max = 0;
        for (int[][] seq : seqs) {
            for (int[] e : seq) {
                max = Math.max(max, e[0] / variants);
            }
        }
        return max + 1;
    }

    /**
     * Frames are written image-major, variant-minor, the same numbering parseSeqs uses.
     */
    static byte[] spriteBin(SpriteSet s, List<int[][]> seqs, int variants, int images) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Integer division. All the widths are even, so the box is centred: 20 wide gives x
        // -10..10.
        int x1 = -(s.w() / 2);
        int y1 = -s.h();
        // For the 20x28 player this is {-10, -28, 10, 0}; at posX 100, posY 200 that is x 90..110,
        // y 172..200.
        int[] body = {x1, y1, x1 + s.w(), 0};
        int frames = images * variants;
        // The frame count is one byte, so images * variants must stay under 256.
        out.writeByte(frames);
        for (int img = 0; img < images; img++) {
            for (int v = 0; v < variants; v++) {
                // One part per frame: the whole image.
                out.writeByte(1);
                out.writeShort(img);
                out.writeShort(0);
                // Offset of the image's top-left from posX/posY.
                out.writeShort(x1);
                out.writeShort(y1);
                int[] box2 = s.box2() == null ? body : s.box2()[v];
                // The dead soldier frames' box 1 is written as four zeros.
                int[] box1 = s.index() == 12 && img == 2 ? new int[4] : body;
                // Eight signed bytes per frame: box 1, then box 2, each x1, y1, x2, y2.
                for (int c : box1) {
                    out.writeByte(c);
                }
                for (int c : box2) {
                    out.writeByte(c);
                }
            }
        }
        // The sequence count, entry count, frame and duration are one byte each.
        out.writeByte(seqs.size());
        for (int[][] seq : seqs) {
            out.writeByte(seq.length);
            for (int[] e : seq) {
                out.writeByte(e[0]);
                out.writeByte(e[1]);
            }
        }
        out.flush();
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    // Images, paks, MIDI
    // ---------------------------------------------------------------------------------------

    static byte[] png(int w, int h, int rgb) throws IOException {
        // TYPE_INT_RGB has no alpha, so every pixel is opaque.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Colour c moved toward target (0xFFFFFF or 0) by half. */
    static int shade(int c, int target) {
        // Channel averages, rounded down: 0x2860E0 toward white is 0x93AFEF, toward black
        // 0x143070.
        int r = (((c >> 16) & 255) + ((target >> 16) & 255)) / 2;
        int g = (((c >> 8) & 255) + ((target >> 8) & 255)) / 2;
        int b = ((c & 255) + (target & 255)) / 2;
        return (r << 16) | (g << 8) | b;
    }

    static byte[] pak(List<byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The count is u16 (more than 65535 entries would wrap), then each entry is a big-endian
        // s32 length followed by its bytes.
        out.writeShort(entries.size());
        for (byte[] e : entries) {
            out.writeInt(e.length);
            out.write(e);
        }
        out.flush();
        return bytes.toByteArray();
    }

    /** PNG entries from {w, h, rgb} rows. */
    static List<byte[]> boxes(int[][] rows) throws IOException {
        List<byte[]> list = new ArrayList<>();
        for (int[] r : rows) {
            // The entry index follows row order.
            list.add(png(r[0], r[1], r[2]));
        }
        return list;
    }

    static byte[] text(String s) {
        // UTF-8 with no length or terminator; the pak entry length bounds it.
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** A looping tune: notes {key, length in eighths}, one instrument, one channel. */
    static byte[] midi(int program, int tempoMicros, int[][] notes) throws Exception {
        // 2 ticks per quarter note, so one tick is an eighth and note lengths serve as ticks
        // directly.
        Sequence seq = new Sequence(Sequence.PPQ, 2);
        Track t = seq.createTrack();
        // Set-tempo data is microseconds per quarter as three big-endian bytes: 600000 is 100
        // quarters a minute, 400000 is 150.
        byte[] tempo = {(byte) (tempoMicros >> 16), (byte) (tempoMicros >> 8), (byte) tempoMicros};
        t.add(new MidiEvent(new MetaMessage(0x51, tempo, 3), 0));
        t.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, program, 0), 0));
        long tick = 0;
        for (int[] n : notes) {
            // Each note ends where the next begins, so notes never overlap.
            t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, n[0], 90), tick));
            t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, n[0], 0), tick + n[1]));
            tick += n[1];
        }
        int[] types = MidiSystem.getMidiFileTypes(seq);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Type 0 when the writer lists it first, otherwise type 1.
        MidiSystem.write(seq, types.length > 0 && types[0] == 0 ? 0 : 1, out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    // UI paks (sizes fit the 240x320 layout of ResultScreen.layoutHud / drawHud / layoutMenu and
    // GameCanvas.layoutMenu)
    // ---------------------------------------------------------------------------------------

    /** 38 entries: 0-10 HUD, 11-21 unused atlas, 22-31 digits, 32-37 weapon icons. */
    static List<byte[]> runGameUi() throws IOException {
        // Entry positions are fixed: the 11 filler entries keep the digits at 22 and the weapon
        // icons at 32.
        List<byte[]> list = new ArrayList<>();
        list.addAll(boxes(new int[][] {
            {88, 44, 0x1A2A40},   // 0 bottom-left HUD bar (height = hudRowHeight)
            {44, 34, 0x1A2A40},   // 1 weapon box, bottom right (icon at +10, +9)
            {2, 7, 0xE02020},     // 2 HP pip, 12 of them at 4 px pitch from x 27
            {4, 5, 0x20C0F0},     // 3 energy fill tile
            {10, 10, 0xF0C020},   // 4-7 animated icon, row 2
            {10, 10, 0xD0A018},
            {10, 10, 0xB08010},
            {10, 10, 0xD0A018},
            {6, 6, 0x20C0F0},     // 8 energy icon, row 3
            {60, 5, 0x80F0FF},    // 9 energy-full bar: 60 px = 240 / 16 * 4
            {101, 13, 0x303030},  // 10 money badge, top centre
        }));
        for (int i = 0; i < 11; i++) {
            list.add(png(8, 8, 0x404040 + i * 0x080808)); // 11-21 never drawn
        }
        for (int d = 0; d < 10; d++) {
            // Digit d is entry 22 + d.
            list.add(png(7, 9, 0x606000 + d * 0x101000)); // 22-31 digits '0'..'9'
        }
        // Icons follow weapon order; 24x16 matches the lock overlay in kuangUi.
        list.addAll(boxes(new int[][] {
            {24, 16, 0xC0C0C0},   // 32 沙鹰
            {24, 16, 0xC08040},   // 33 散射枪
            {24, 16, 0xFFB000},   // 34 火神炮
            {24, 16, 0xFF5A00},   // 35 火箭筒
            {24, 16, 0x60FFFF},   // 36 镭射枪
            {24, 16, 0xFF7020},   // 37 喷火器
        }));
        return list;
    }

    /** 12 entries of the panel frame kit. */
    static List<byte[]> kuangUi() throws IOException {
        // Tabs 0 and 1 differ only in colour. SmsTest tells the selected tab by its centre colour
        // and samples the second tab 2 px past entry 0's width.
        return boxes(new int[][] {
            {60, 20, 0x3A7AD0},   // 0 tab selected
            {60, 20, 0x24406A},   // 1 tab normal
            {8, 20, 0x2B62A6},    // 2 tab-row side piece
            {16, 12, 0x40C040},   // 3 left button
            {16, 12, 0xC04040},   // 4 right button
            {24, 20, 0x1C3A66},   // 5 corner piece (height = title height)
            {8, 20, 0x2A4C80},    // 6 title fill tile
            {8, 8, 0x303050},     // 7 unused
            {8, 8, 0x303058},     // 8 unused
            {8, 8, 0x303060},     // 9 unused
            {8, 8, 0x253150},     // 10 body fill tile
            {24, 16, 0x505050},   // 11 lock overlay (weapon icon size)
        });
    }

    /** 10 entries: menu icons drawn centred, 6 is the side arrow. */
    static List<byte[]> menuUi() throws IOException {
        // Entry 4, the start icon, is the one StartTest samples on the main menu.
        return boxes(new int[][] {
            {80, 24, 0xA03030},   // 0 exit
            {80, 24, 0x3070A0},   // 1 about
            {80, 24, 0x30A070},   // 2 settings
            {80, 24, 0xA0A030},   // 3 help
            {80, 24, 0x30C030},   // 4 start
            {80, 24, 0x7030A0},   // 5 command 17
            {8, 12, 0xF0F0F0},    // 6 arrow
            {80, 24, 0x30A0A0},   // 7 continue
            {80, 24, 0xA06030},   // 8 to main menu
            {80, 24, 0x6060A0},   // 9 command 4
        });
    }

    // ---------------------------------------------------------------------------------------
    // Texts
    // ---------------------------------------------------------------------------------------

    static final String[] MENU = {
        // 0 about
        "射击闯关\n版本 1.0\n\n本游戏中的人物、地点和故事均为虚构。",
        // 1 help: 说明
        "方向键或2、4、6、8：移动\n确定键或5：向上射击\n1、3：向左上、右上射击\n7、9：切换武器\n"
            + "0：能量满时放炸弹\n左软键：暂停菜单\n右软键：商店",
        // 2 help: 规则
        "一路向上推进，消灭敌人，到达地图最上方的出口即可过关。\n"
            + "全部四个地区，每个地区三关，第三关有首领。\n"
            + "吉普车出现时画面会停住，消灭它才能继续前进。\n"
            + "生命值用完后，可以花金钱复活。",
        // 3 help: 道具
        "金币：拾取后增加100金钱。\n血包：恢复2点生命。\n"
            + "金钱可以在商店里购买新武器。\n击中敌人会积攒能量，能量满后可以放炸弹。",
        // 4 menu strings (loaded, not shown)
        "开始游戏\n继续游戏\n设置\n帮助\n关于\n退出",
        // 5 story before level select
        "叛军占领了这片土地。\n\n你在战斗中被俘，\n关进了北方的监狱。\n\n"
            + "今夜，牢门终于打开了一条缝。\n\n逃出监狱，穿过戈壁和湿地，\n"
            + "攻进叛军基地，\n打败他们的首领！",
    };

    /** Talk pages: speaker line ('J' = portrait 0, 'P' = portrait 1) then text line. */
    static final String[][] PAGES = {
        /* 0 level 0 start */ {"J", "我被关在这座监狱里太久了，今天必须逃出去。",
                               "P", "我是指挥部。一路向上冲，出口在地图最上方。",
                               "J", "收到。先用手里的沙鹰开路。",
                               "P", "方向键移动，确定键射击。祝你好运。"},
        /* 1 boss3 down, level 2 */ {"J", "监狱长倒下了，大门打开了。",
                                     "P", "干得好！下一站是南部戈壁。"},
        /* 2 level 3 start */ {"P", "这里是南部戈壁，小心滚下来的油桶和敌军吉普车。",
                               "J", "明白，我会一路推进。"},
        /* 3 level 2 start */ {"P", "监狱长就在前方，他的力气很大。",
                               "J", "挡我路的人都会倒下。"},
        /* 4 level 1 jeep */ {"P", "注意，前方有敌军吉普车！",
                              "P", "吉普车出现时画面会停住，先消灭它再前进。",
                              "J", "交给我吧。"},
        /* 5 boss2 down, level 5 */ {"J", "戈壁的守将被消灭了。",
                                     "P", "很好。接下来要穿过死亡湿地。"},
        /* 6 level 6 start */ {"P", "这里是死亡湿地，地上有尖刺陷阱，别踩上去。",
                               "J", "我会看准时机再过去。"},
        /* 7 boss1 down, level 8 */ {"J", "湿地的怪兽终于倒下了。",
                                     "P", "叛军基地就在前面，准备最后一战。"},
        /* 8 level 9 start */ {"P", "这里是叛军基地外围，防守很严密。",
                               "J", "我准备好了，冲进去！"},
        /* 9 boss3 down, level 11 */ {"J", "又一个头目被解决了。",
                                      "P", "继续前进，首领就在里面。"},
        /* 10 level 11 start */ {"P", "叛军首领就在这里，他的火力非常猛烈。",
                                 "J", "这是最后一战，结束这一切吧。"},
        /* 11 boss1 down, level 11 */ {"J", "这个怪兽也倒下了。",
                                       "P", "别停下，首领还在前面。"},
        /* 12 level 5 start */ {"P", "戈壁守将就在前方，小心他召来的地刺。",
                                "J", "我会一直移动。"},
        /* 13 level 8 start */ {"P", "湿地深处有一只巨大的怪兽，它会突然冲过来。",
                                "J", "那我就在它冲过来之前打倒它。"},
        /* 14 boss4 down, level 11 */ {"J", "叛军首领被打败了！",
                                       "P", "任务完成，直升机马上来接你。"},
        /* 15 = talk.pak entry 17, the ending text (not a talk page) */ null,
        /* 16 tip: first hurt */ {"P", "你受伤了！左下角的红色格子是你的生命值。",
                                  "P", "拾取红色的血包可以恢复生命。"},
        /* 17 tip: energy full */ {"P", "能量满了！按0键放炸弹，可以炸毁画面里的敌人。"},
        /* 18 tip: money 2000 */ {"P", "你的金钱已经有2000了，按右软键进商店可以买新武器。"},
        /* 19 tip: new weapon */ {"P", "你有新武器了！按7键或9键切换武器。"},
        /* 20 level 4 start */ {"P", "前方是戈壁深处，敌军吉普车更多了。",
                                "J", "我会一辆一辆地解决它们。"},
        /* 21 level 7 start */ {"P", "湿地另一边有敌人埋伏，注意尖刺。",
                                "J", "明白。"},
        /* 22 level 10 start */ {"P", "你已经进入基地内部，首领就在上面。",
                                 "J", "马上就到。"},
    };

    static final String ENDING = "经过一路苦战，\n叛军首领终于被打败了。\n\n"
        + "监狱、戈壁、湿地和基地\n都恢复了平静。\n\n你终于可以回家了。\n\n感谢游玩！\n\n全剧终";

    /**
     * The portraits are entries 0 and 1, so page p is entry p + 2; the null page 15 becomes the
     * ending at entry 17.
     */
    static List<byte[]> talk() throws IOException {
        List<byte[]> list = new ArrayList<>();
        list.add(png(60, 80, 0x2860E0));   // 0 portrait J (the hero)
        list.add(png(60, 80, 0x3A8A3A));   // 1 portrait P (headquarters)
        for (int p = 0; p < PAGES.length; p++) {
            if (PAGES[p] == null) {
                list.add(text(ENDING));
            } else {
                // Speaker and text lines alternate, so each page has an even line count, as
                // TalkTest reads them.
                list.add(text(String.join("\n", PAGES[p])));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // Scenes: two 320x240 strips per level, two shades of the level's colour.
    // ---------------------------------------------------------------------------------------

    static final int[] LEVEL_COLOURS = {
        0x4A4E58, 0x454A55, 0x40444E,   // 监狱: grey
        0xB89A60, 0xB09058, 0xA88850,   // 南部戈壁: sand
        0x3A5A34, 0x36522F, 0x324A2B,   // 死亡湿地: green
        0x5A3A34, 0x54342F, 0x4E2E2A,   // 叛军基地: red-brown
    };

    // ---------------------------------------------------------------------------------------

    public static void main(String[] args) throws Exception {
        // Exit status 2 for a wrong argument count.
        if (args.length != 1) {
            System.err.println("usage: java -cp CLASSES tools/DataGen.java OUTDIR");
            System.exit(2);
        }
        Path out = Path.of(args[0]);
        // Creates missing parents and does nothing if the directories exist.
        Files.createDirectories(out.resolve("sprite"));
        Files.createDirectories(out.resolve("scene"));

        // Checked before any file is written, so a mismatched table writes no file.
        if (SETS.length != SpriteConfig.spriteNames.length) {
            throw new IllegalStateException("sprite table has " + SETS.length + " rows, SpriteConfig "
                + SpriteConfig.spriteNames.length);
        }
        for (int i = 0; i < SETS.length; i++) {
            SpriteSet s = SETS[i];
            if (s.index() != i) {
                throw new IllegalStateException("sprite table row " + i + " is set " + s.index());
            }
            // A row without box-2 variants has one, the body box.
            int variants = s.box2() == null ? 1 : s.box2().length;
            List<int[][]> seqs = parseSeqs(s, variants);
            int images = imageCount(seqs, variants);
            Files.write(out.resolve("sprite/" + SpriteConfig.spriteNames[i] + ".bin"), spriteBin(s, seqs, variants, images));
            List<byte[]> pngs = new ArrayList<>();
            // Indexed by image: 0 the set's colour, 1 lighter, 2 darker. images never exceeds 3,
            // because only 'h' and 'k' are parsed.
            int[] colours = {s.rgb(), shade(s.rgb(), 0xFFFFFF), shade(s.rgb(), 0)};
            for (int k = 0; k < images; k++) {
                pngs.add(png(s.w(), s.h(), colours[k]));
            }
            // The pak name comes from spritePakNames, the bin name from spriteNames.
            Files.write(out.resolve("sprite/" + SpriteConfig.spritePakNames[i] + ".pak"), pak(pngs));
        }

        for (int level = 0; level < Tickable.sceneNames.length; level++) {
            // One colour per level index; LEVEL_COLOURS needs at least as many entries as
            // Tickable.sceneNames (12 here).
            int c = LEVEL_COLOURS[level];
            // Strip 1 is strip 0's colour halfway to black.
            List<byte[]> strips = List.of(png(320, 240, c), png(320, 240, shade(c, 0)));
            Files.write(out.resolve("scene/" + Tickable.sceneNames[level]), pak(strips));
        }

        Files.write(out.resolve("rungameui.pak"), pak(runGameUi()));
        Files.write(out.resolve("kuangui.pak"), pak(kuangUi()));
        Files.write(out.resolve("menuui.pak"), pak(menuUi()));
        Files.write(out.resolve("talk.pak"), pak(talk()));
        // Entries keep MENU order; WidgetTest reads entry 2.
        List<byte[]> menu = new ArrayList<>();
        for (String m : MENU) {
            menu.add(text(m));
        }
        Files.write(out.resolve("menu.pak"), pak(menu));

        byte[] menuTune = midi(0, 600000, new int[][] {
            {60, 2}, {64, 2}, {67, 2}, {72, 4}, {67, 2}, {64, 2}, {60, 4}, {62, 2}, {65, 2}, {69, 2}, {74, 4}});
        byte[] gameTune = midi(33, 400000, new int[][] {
            {40, 1}, {40, 1}, {47, 1}, {40, 1}, {43, 1}, {45, 1}, {47, 2},
            {40, 1}, {40, 1}, {47, 1}, {40, 1}, {50, 1}, {48, 1}, {47, 2}});
        // Entry 0 is the menu tune, entry 1 the game tune.
        Files.write(out.resolve("sound.pak"), pak(List.of(menuTune, gameTune)));

        // The six are rungameui, kuangui, menuui, talk, menu and sound; sprite and scene paks are
        // not counted.
        System.out.println("DataGen: " + SETS.length + " sprite sets, " + Tickable.sceneNames.length
            + " scenes, 6 paks written to " + out);
    }
}

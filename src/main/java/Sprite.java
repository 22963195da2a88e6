import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture of res.dat cut into frames of one size. Entry layout: short frame
 * width, short frame height, short frame count, then a PNG holding the frames
 * side by side (tools/ResGen writes it). Draw flags: Graphics anchors, 512 mirror, 2048/4096/6144
 * rotation by 90/180/270 degrees.
 */
public final class Sprite {

    /** lcdui.game.Sprite TRANS_ values: NONE, ROT90, ROT180, ROT270, then the same after MIRROR. */
    private static final int[] transforms = {0, 5, 3, 6, 2, 7, 1, 4};

    /**
     * Sized from bytes 2-3 of res.dat, the low half of the 4-byte entry count Strings reads at
     * offset 0. It stays null until res.dat is loaded, so load() before that throws
     * NullPointerException.
     */
    private static Image[] cache;
    /**
     * A pending tint is applied to exactly one following load() and then cleared.
     */
    private static int pendingDark, pendingLight, pendingWeight;

    private Image base;
    private Image image;
    private int frameWidth;
    private int frameHeight;

    /** Colour multipliers (256 = unchanged) for blue, green, red and alpha. */
    private int[] scale = {256, 256, 256, 256};
    /** Colours (5 bits a channel) the brightness is mapped between, and its weight 0-255. */
    private int rampDark, rampLight, rampWeight;

    /**
     * The width and height are ignored; only the cache is dropped.
     */
    static void setSize(int w, int h) {
        reset();
    }

    static void reset() {
        // Without res.dat the old cache array is kept as it is.
        if (Strings.resData != null) {
            // Sprites already loaded keep their own Image reference.
            cache = new Image[readShort(Strings.resData, 2)];
        }
    }

    static void loadResource(String path) {
        try {
            // A failed read leaves resData null, and reset() then leaves the cache untouched.
            Strings.resData = Strings.readAll(Sprite.class.getResourceAsStream(path));
        } catch (Exception e) {
            Strings.resData = null;
        }
        reset();
    }

    private static int readShort(byte[] data, int pos) {
        // Big-endian unsigned 16 bits: bytes 0x01, 0x2C give 300.
        return (data[pos] & 255) << 8 | data[pos + 1] & 255;
    }

    static Sprite load(int id, int flags) {
        // An id with no entry makes loadBytes return null, so readShort throws
        // NullPointerException.
        byte[] data = Strings.loadBytes(id);
        int pos = Strings.dataOffset;
        Sprite s = new Sprite();
        s.frameWidth = readShort(data, pos);
        s.frameHeight = readShort(data, pos + 2);
        if (cache[id] == null) {
            // The PNG starts after the three shorts, hence 6 bytes in and 6 bytes shorter.
            cache[id] = Image.createImage(data, pos + 6, Strings.dataLength - 6);
        }
        // All sprites of one id share the decoded Image; prepare() writes only to image, never to
        // base.
        s.base = s.image = cache[id];
        if (pendingWeight > 0) {
            s.applyTint(pendingDark, pendingLight, 0, pendingWeight, 16);
            pendingWeight = 0;
        }
        return s;
    }

    static void release(int id) {
        cache[id] = null;
    }

    /** Tint for the next picture loaded (GlyphFont sets it before its glyph layer exists). */
    static void setPendingTint(int dark, int light, int c, int weight) {
        pendingDark = dark;
        pendingLight = light;
        pendingWeight = weight;
    }

    /** Builds the frames with the current tint and alpha. */
    void prepare() {
        // Without a ramp and with every multiplier at 256, base is reused and no pixels are
        // copied.
        if (rampWeight == 0 && scale[0] == 256 && scale[1] == 256 && scale[2] == 256 && scale[3] == 256) {
            image = base;
            return;
        }
        int w = base.getWidth();
        int h = base.getHeight();
        int[] px = new int[w * h];
        base.getRGB(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            // Integer luma with weights 77/150/29, which sum to 256, so pure white gives 255.
            int lum = (c >> 16 & 255) * 77 + (c >> 8 & 255) * 150 + (c & 255) * 29 >> 8;
            int out = 0;
            // Shifts 0, 8, 16 and 24 are blue, green, red and alpha, matching scale[shift >> 3].
            for (int shift = 0; shift < 32; shift += 8) {
                int v = c >>> shift & 255;
                if (shift < 24 && rampWeight > 0) {
                    // Ramp colours keep channels at bits 0, 8 and 16, with 5 bits each; times 8
                    // widens them to 8 bits. Dark 0, light 31 and lum 255 give 31*255*8/255 = 248.
                    int ramp = ((rampDark >> shift & 31) * (255 - lum) + (rampLight >> shift & 31) * lum) * 8 / 255;
                    // Weight 255 replaces the channel with the ramp; weight 0 leaves it unchanged.
                    v += (ramp - v) * rampWeight / 255;
                }
                // 256 keeps the value and 512 doubles it; the result is clamped to 255 next.
                v = v * scale[shift >> 3] >> 8;
                out |= (v > 255 ? 255 : v) << shift;
            }
            px[i] = out;
        }
        // true keeps the computed alpha channel.
        image = Image.createRGBImage(px, w, h, true);
    }

    /**
     * Multipliers with 256 = unchanged, stored in the B, G, R, A order of the pixel shifts. They
     * take effect at the next prepare().
     */
    void tint(int r, int g, int b, int a) {
        scale[2] = r;
        scale[1] = g;
        scale[0] = b;
        scale[3] = a;
    }

    /** Palettes are not kept: res.dat pictures have one. */
    void setOverlay(int n) {
    }

    /** Alpha on the 5-bit scale of the glyph palettes: 32 = opaque. */
    void setAlpha(int a) {
        // 32 becomes 256 (opaque); 16 becomes 128 (half).
        scale[3] = a << 3;
    }

    /** Maps each pixel's brightness between colours dark and light (5 bits a channel), blended by weight 0-255. */
    void applyTint(int dark, int light, int c, int weight, int bits) {
        // Only stored; the frames change at the next prepare().
        rampDark = dark;
        rampLight = light;
        rampWeight = weight;
    }

    /**
     * Alpha, scale[3], is kept; prepare() must run again for the reset to show.
     */
    void resetTint() {
        rampWeight = 0;
        scale[0] = scale[1] = scale[2] = 256;
    }

    void copyPalette(Sprite s) {
        rampDark = s.rampDark;
        rampLight = s.rampLight;
        rampWeight = s.rampWeight;
        // Alpha is copied along with the colours.
        System.arraycopy(s.scale, 0, scale, 0, 4);
    }

    void draw(Graphics g, int x, int y, int flags) {
        draw(g, x, y, 0, flags);
    }

    void drawFrame(Graphics g, int x, int y, int flags) {
        draw(g, x, y, 0, flags);
    }

    void draw(Graphics g, int x, int y, int frame, int flags) {
        // Bits 11-12 hold the quarter turns: 2048 gives 1, 4096 gives 2, 6144 gives 3.
        int turn = flags >> 11 & 3;
        // Turns of 90 and 270 degrees swap width and height for the anchor maths.
        int w = (turn & 1) == 0 ? frameWidth : frameHeight;
        int h = (turn & 1) == 0 ? frameHeight : frameWidth;
        // Graphics anchors: HCENTER 1, RIGHT 8, VCENTER 2, BOTTOM 32; without them the left or top
        // edge is used.
        if ((flags & 1) != 0) {
            x -= w >> 1;
        } else if ((flags & 8) != 0) {
            x -= w;
        }
        if ((flags & 2) != 0) {
            y -= h >> 1;
        } else if ((flags & 32) != 0) {
            y -= h;
        }
        // Flag 512 >> 7 & 4 selects the mirrored half of transforms. Anchor 20 is TOP|LEFT because
        // x and y are already adjusted. Frame 2 of width 16 starts at x 32.
        g.drawRegion(image, frame * frameWidth, 0, frameWidth, frameHeight, transforms[(flags >> 7 & 4) + turn], x, y, 20);
    }

    void drawFrame(Graphics g, int x, int y, int frame, int flags) {
        draw(g, x, y, frame, flags);
    }

    void drawFrameRotated(Graphics g, int x, int y, int frame, int flags) {
        draw(g, x, y, frame, flags);
    }

    void drawPart(Graphics g, int x, int y, int frame, int flags) {
        draw(g, x, y, frame, flags);
    }

    /**
     * One frame's width, not the width of the whole strip.
     */
    int getWidth() {
        return frameWidth;
    }

    int getHeight() {
        return frameHeight;
    }

    int getFrameWidth() {
        return frameWidth;
    }

    int getFrameHeight() {
        return frameHeight;
    }

    int getFrameWidth(int frame) {
        return frameWidth;
    }

    int getFrameHeight(int frame) {
        return frameHeight;
    }

    int getCellWidth() {
        return frameWidth;
    }

    int getCellHeight() {
        return frameHeight;
    }
}

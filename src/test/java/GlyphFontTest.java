/*
 * Tests GlyphFont on the fonts loaded at boot. Every font must have a line height of 10..18 and
 * give each ASCII character from 33 to 126 a width. encode keeps ASCII and writes 0 for a
 * character without a glyph, and measureString sums the character widths of the first line only.
 * drawWrapped must keep its ink inside the wrap box, report the size it used and give the caller's
 * clip back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** GlyphFont on the shipped res.dat fonts. */
public class GlyphFontTest {
    private static GlyphFont font;

    @BeforeClass
    public static void boot() {
        Host.boot();
        // Font 4 is the font the single-font tests use.
        font = SpriteManager.fonts[4];
    }

    /**
     * Starts from an all-white image, so any non-white pixel afterwards is ink from the draw under
     * test.
     */
    private static Graphics white(Image img) {
        Graphics g = img.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        return g;
    }

    @Test
    public void everyFontCoversPrintableAscii() {
        for (GlyphFont f : SpriteManager.fonts) {
            assertTrue(f.getLineHeight() >= 10 && f.getLineHeight() <= 18);
            for (char c = 33; c < 127; c++) {
                assertTrue("width of " + c, f.measureString(String.valueOf(c)) > 0);
            }
        }
    }

    @Test
    public void encodesAsciiAndDropsCharsWithoutGlyph() {
        // Expected bytes are four leading zeros, 'H' and 'i', 10 for the line break, then 0 for
        // the accented letter that has no glyph.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 'H', 'i', 10, 0}, font.encode("Hi\n\u00e9"));
        // a single line drawn as the menus and the HUD do: the break and the char without glyph draw nothing
        font.drawWithOffsets(Image.createImage(60, 20).getGraphics(), font.encode("Hi\n\u00e9"), 0, 0, 0, null, 0, 0);
    }

    @Test
    public void measuresTheFirstLine() {
        int ab = font.measureString("ab");
        assertEquals(font.measureString("a") + font.measureString("b"), ab);
        // Text after the line break adds nothing, so "ab\ncdef" measures the same as "ab".
        assertEquals(ab, font.measureString("ab\ncdef"));
        // titles: spacing 4 in the data against extra spacing -4 in SpriteManager.entryTable
        GlyphFont title = SpriteManager.fonts[0];
        assertEquals(title.measureString("a") + title.measureString("b"), title.measureString("ab"));
    }

    @Test
    public void wrapsAtSpacesAndDrawsTheGlyphs() {
        Image img = Image.createImage(240, 100);
        Graphics g = white(img);
        // One pixel wider than "abc abc", so the four words must break into exactly two lines.
        int width = font.measureString("abc abc") + 1;
        int packed = font.drawWrapped(g, "abc abc abc abc", 0, 0, width, 20);
        // The result packs the height in bits 0..9 and the widest line in bits 10..19; here the
        // height is two line heights.
        assertEquals(2 * font.getLineHeight(), packed & 1023);
        assertTrue((packed >> 10 & 1023) <= width);
        assertEquals("the caller's clip is given back", 240 * 100, g.getClipWidth() * g.getClipHeight());
        int[] px = new int[240 * 100];
        img.getRGB(px, 0, 240, 0, 0, 240, 100);
        int inked = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 240; x++) {
                if ((px[y * 240 + x] & 0xFFFFFF) != 0xFFFFFF) {
                    // Ink must stay within x <= width and the two lines; more than 50 inked pixels
                    // shows the glyphs were really drawn.
                    assertTrue("ink outside the wrap box", x <= width && y < 2 * font.getLineHeight());
                    inked++;
                }
            }
        }
        assertTrue(inked > 50);
    }
}

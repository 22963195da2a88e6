/*
 * Tests Sprite drawing and SpriteManager loading with the 16x32 exit-arrow picture. Anchor and
 * transform flags are checked through the bounding box of the pixels a draw inks on a white image.
 * The loading test checks that a tile whose picture fails to load is not attempted again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest {
    private static Sprite arrows;

    @BeforeClass
    public static void boot() {
        Host.boot();
        arrows = Sprite.load(SpriteManager.tileInfo[39 * 2], 0); // exit arrows, 16x32
    }

    /** Bounding box {left, top, right, bottom} of what a draw puts on a white 100x100 image. */
    private static int[] inked(int x, int y, int flags) {
        Image img = Image.createImage(100, 100);
        Graphics g = img.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 100, 100);
        // Draws frame 1 of the arrows at the given point with the given anchor and transform
        // flags.
        arrows.draw(g, x, y, 1, flags);
        int[] px = new int[100 * 100];
        img.getRGB(px, 0, 100, 0, 0, 100, 100);
        // The box starts out inverted, so a draw that inks nothing returns {100, 100, -1, -1}.
        int[] box = {100, 100, -1, -1};
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xFFFFFF) != 0xFFFFFF) {
                box[0] = Math.min(box[0], i % 100);
                box[1] = Math.min(box[1], i / 100);
                box[2] = Math.max(box[2], i % 100);
                box[3] = Math.max(box[3], i / 100);
            }
        }
        return box;
    }

    @Test
    public void aPictureThatFailsToLoadIsNotRetried() {
        while (SpriteManager.loadFirstPending()) {
        }
        short id = SpriteManager.tileInfo[19 * 2];
        SpriteManager.unloadSprite(19);
        // With its id set to 0 the tile points at data that is not a picture, so the next load
        // attempt fails.
        SpriteManager.tileInfo[19 * 2] = 0; // font data, not a picture
        SpriteManager.requestTile(19);
        // The first call reports that it handled the request even though the load failed.
        assertTrue(SpriteManager.loadFirstPending());
        SpriteManager.tileInfo[19 * 2] = id;
        // The real id is put back before this call, yet nothing loads, because the failed request
        // is not attempted again.
        assertFalse("the failed tile stays requested", SpriteManager.loadFirstPending());
        assertFalse(SpriteManager.isLoaded(19));
    }

    @Test
    public void anchorsApplyToTheTurnedFrame() {
        assertEquals(16, arrows.getFrameWidth(1));
        // With flags 0 the point is the top-left corner: ink covers x 10..25 and y 20..51, which
        // is 16x32.
        assertArrayEquals(new int[] {10, 20, 25, 51}, inked(10, 20, 0));
        // Flags 3 centre the frame both ways: 50 - 16/2 = 42 and 50 - 32/2 = 34.
        assertArrayEquals(new int[] {42, 34, 57, 65}, inked(50, 50, 3));
        // turned by 90 degrees the frame is 32x16: right-bottom anchored at (60, 60)
        assertArrayEquals(new int[] {28, 44, 59, 59}, inked(60, 60, 8 | 32 | 2048));
        // A different combination of transform bits must give the same 32x16 box at the same
        // right-bottom anchor.
        assertArrayEquals(new int[] {28, 44, 59, 59}, inked(60, 60, 8 | 32 | 6144 | 512));
    }
}

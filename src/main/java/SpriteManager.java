/*
 * Keeps static caches of sprites and bitmap fonts and draws the splash, title and loading screens
 * from them. A tile table of sprite id and flag pairs, chosen by screen width, sets the size of
 * the sprite array and of a per-tile state word whose values 1, 2 and 4 mean loaded, requested and
 * kept. initSpriteTables must run before any tile call and initEntries before loadNextEntry,
 * because they allocate the arrays the other methods index. layoutMenu derives the menu box that
 * the header, footer and progress bar read, so it needs tile 2 loaded first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite loader/renderer. Loads {@link Sprite} resources by tile index,
 * manages per-tile load/request flags, draws the title/logo splash and the
 * loading screen, and draws text (per-slot {@link GlyphFont} fonts) with
 * simple auto-scrolling marquees.
 *
 * <p><b>Tile loading strategy:</b> rather than load all sprites at once,
 * callers {@link #markTiles(short[], int) mark} sets of tile indices they
 * need as "requested", then call {@link #loadFirstPending()}, which loads
 * only one tile per call. {@link #clearRequests()} resets the request flag
 * of every tile not marked as kept; {@link #unloadUnused()} releases any
 * loaded sprite that is neither requested nor kept.</p>
 */
public final class SpriteManager {

    /**
     * Indexed by tile index; an entry is null until its load succeeds and again after unloading or
     * a failed load.
     */
    static  Sprite[] sprites;
    /**
     * Bit 0x1 is set only after a successful load, 0x2 marks a request and 0x4 keeps a tile
     * through clearRequests and unloadUnused.
     */
    static int[] tileStates;

    /**
     * One font per six-int entry; a slot stays null when its data id is negative or when large
     * font mode skips entries 1 and 3.
     */
    static  GlyphFont[] fonts;
    private static int[] entries;
    public  static int entryCount;
    public  static int entryIndex;

    static  Image logo;
    static int logoWidth;
    static int logoHeight;
    static int menuWidth;
    static int menuHeight;
    static int menuX;
    static int menuY;

    /**
     * Six ints per font entry: sheet id, data id, two fields this class never reads, line gap and
     * extra spacing; 42 values give 7 entries, e.g. entry 0 has sheet 1, data 0, line gap -2 and
     * spacing -4.
     */
    static int[] entryTable = {
        1, 0, 0, 16777215, -2, -4, 3, 2, 0, 16777215, -2, 0, 5, 4, 0, 16777215, 
        -2, 0, 7, 6, 0, 16777215, 0, 0, 9, 8, 0, 16777215, 0, 0, 11, 10, 
        0, 16777215, 0, 0, 13, 12, 0, 16777215, 0, 0};
    /**
     * Index 0 is subtracted from the free height when centring the menu, 1 is the progress bar
     * band height, 2, 4 and 3 are the header's top, middle and bottom heights, and 5 is the middle
     * step; the two layouts differ only at index 4 (200 against 128).
     */
    static short[] layoutNormal = {18, 4, 52, 20, 200, 
        8, 3, 32, 32, 19, 6, 10, 3, 0, 370, 320, 275, 198, 24};
    static short[] layoutWide = {18, 4, 52, 20, 128, 8, 3, 
        32, 32, 19, 6, 10, 3, 0, 370, 320, 275, 198, 24};

    /**
     * Two shorts per tile, so tileCount is half the selected table's length.
     */
    static short[] tileInfo;
    static short[] layout;
    static int tileCount;

    /**
     * Pairs of sprite id and flag word; id -1 marks an empty tile. Flag 0x100 adds load flag 4 and
     * makes the low byte an overlay value, 0x200 and 0x400 add 8192 and 16384, and 0x800 tints
     * translucent; e.g. 1800 is 0x708, so 0x100, 0x200 and 0x400 are set and the overlay is 8.
     */
    static short[] tileTableNormal = {
        28, 0, 29, 0, 30, 0, 31, 0, 32, 0, 33, 0, 34, 0, 35, 0, 43, 0, 44, 257, 
        45, 0, 46, 0, 36, 0, 37, 0, 38, 0, 39, 0, 40, 0, 41, 0, 42, 0, 57, 0, 
        58, 0, 59, 0, 60, 0, 61, 0, 62, 0, 63, 0, 64, 0, 47, 0, 48, 0, 49, 0, 
        50, 0, 51, 0, 52, 0, 53, 0, 54, 0, 55, 0, 56, 0, 65, 0, 66, 512, 67, 0, 
        68, 0, 69, 512, 70, 0, 71, 0, 72, 512, 73, 512, 74, 512, 75, 512, 76, 512, 
        77, 512, 78, 512, 79, 512, 80, 512, 81, 512, 82, 512, 83, 512, 84, 512, 
        85, 512, 86, 512, 87, 512, 88, 512, 89, 512, 90, 512, 91, 512, 92, 512, 
        93, 512, 94, 512, 95, 512, 96, 512, 97, 512, 98, 0, 186, 0, 187, 0, 188, 0, 
        189, 0, 191, 0, 193, 0, 194, 0, -1, 0, 195, 0, 196, 0, 99, 0, 100, 0, 
        101, 0, 102, 0, 103, 0, 104, 0, 105, 0, 106, 0, 107, 0, 108, 0, 109, 0, 
        110, 0, 111, 0, 112, 0, 113, 0, 114, 0, 115, 0, 116, 0, 117, 0, 118, 0, 
        119, 0, 120, 0, 121, 0, 122, 0, 123, 0, 124, 0, 125, 0, 126, 1536, 127, 1536, 
        128, 1536, 129, 1536, 130, 1536, 131, 1536, 132, 1536, 133, 1536, 134, 1536, 135, 1536, 
        136, 1536, 137, 1536, 138, 1536, 139, 1536, 140, 1536, 141, 1536, 142, 1536, 143, 1536, 
        144, 1536, 145, 1536, 146, 1536, 147, 1536, 148, 1536, 149, 1536, 150, 1536, 151, 1536, 
        152, 1536, 153, 1536, 154, 1536, 155, 1536, 156, 1536, 157, 1536, 158, 1536, 159, 1536, 
        160, 1536, 161, 1536, 162, 1536, 163, 1536, 164, 1536, 165, 1536, 166, 1536, 167, 1536, 
        168, 1536, 169, 1536, 170, 1536, 171, 1536, 172, 1536, 173, 1536, 174, 1536, 175, 1536, 
        176, 1800, 177, 1800, 178, 1800, 179, 1800, 180, 0, 181, 0, 182, 0, 183, 0, 
        184, 0, 185, 0};
    /**
     * Matches the normal table except two sprite ids, 190 and 192 in place of 189 and 191.
     */
    static short[] tileTableWide = {
        28, 0, 29, 0, 30, 0, 31, 0, 32, 0, 33, 0, 34, 0, 35, 0, 43, 0, 44, 257, 
        45, 0, 46, 0, 36, 0, 37, 0, 38, 0, 39, 0, 40, 0, 41, 0, 42, 0, 57, 0, 
        58, 0, 59, 0, 60, 0, 61, 0, 62, 0, 63, 0, 64, 0, 47, 0, 48, 0, 49, 0, 
        50, 0, 51, 0, 52, 0, 53, 0, 54, 0, 55, 0, 56, 0, 65, 0, 66, 512, 67, 0, 
        68, 0, 69, 512, 70, 0, 71, 0, 72, 512, 73, 512, 74, 512, 75, 512, 76, 512, 
        77, 512, 78, 512, 79, 512, 80, 512, 81, 512, 82, 512, 83, 512, 84, 512, 
        85, 512, 86, 512, 87, 512, 88, 512, 89, 512, 90, 512, 91, 512, 92, 512, 
        93, 512, 94, 512, 95, 512, 96, 512, 97, 512, 98, 0, 186, 0, 187, 0, 188, 0, 
        190, 0, 192, 0, 193, 0, 194, 0, -1, 0, 195, 0, 196, 0, 99, 0, 100, 0, 
        101, 0, 102, 0, 103, 0, 104, 0, 105, 0, 106, 0, 107, 0, 108, 0, 109, 0, 
        110, 0, 111, 0, 112, 0, 113, 0, 114, 0, 115, 0, 116, 0, 117, 0, 118, 0, 
        119, 0, 120, 0, 121, 0, 122, 0, 123, 0, 124, 0, 125, 0, 126, 1536, 127, 1536, 
        128, 1536, 129, 1536, 130, 1536, 131, 1536, 132, 1536, 133, 1536, 134, 1536, 135, 1536, 
        136, 1536, 137, 1536, 138, 1536, 139, 1536, 140, 1536, 141, 1536, 142, 1536, 143, 1536, 
        144, 1536, 145, 1536, 146, 1536, 147, 1536, 148, 1536, 149, 1536, 150, 1536, 151, 1536, 
        152, 1536, 153, 1536, 154, 1536, 155, 1536, 156, 1536, 157, 1536, 158, 1536, 159, 1536, 
        160, 1536, 161, 1536, 162, 1536, 163, 1536, 164, 1536, 165, 1536, 166, 1536, 167, 1536, 
        168, 1536, 169, 1536, 170, 1536, 171, 1536, 172, 1536, 173, 1536, 174, 1536, 175, 1536, 
        176, 1800, 177, 1800, 178, 1800, 179, 1800, 180, 0, 181, 0, 182, 0, 183, 0, 
        184, 0, 185, 0};

    SpriteManager() {}

    /** Selects the sprite tile table by {@code type} (2 or 3). */
    public static void initSpriteTables(final int type) {
        // Only types 2 and 3 select tables; other values keep whatever tileInfo and layout were
        // selected before.
        switch (type) {
            case 2:
            case 3:
                if (AppConfig.wideScreen) {
                    tileInfo = tileTableWide;
                    layout = layoutWide;
                } else {
                    tileInfo = tileTableNormal;
                    layout = layoutNormal;
                }
                break;
        }
        // New arrays replace the old ones, so every sprite reference and state bit from an earlier
        // call is dropped without calling Sprite.release.
        tileCount = tileInfo.length / 2;
        sprites = new Sprite[tileCount];
        tileStates = new int[tileCount];
    }

    /** Selects the font-entry table by {@code type} (2). Resets the init cursor. */
    public static void initEntries(final int type) {
        switch (type) {
            case 2:
                entries = entryTable;
                break;
        }
        // With the 42-value entryTable this gives entryCount 7; entryIndex restarts so
        // loadNextEntry walks all entries again.
        fonts = new GlyphFont[entryCount = entries.length / 6];
        entryIndex = 0;
    }

    /** Loads the next pending font entry; returns {@code true} once every entry has been processed. */
    public static boolean loadNextEntry() {
        if (entryIndex >= entryCount) {
            return true;
        }
        // Entry 2, for example, starts at offset 12.
        final int base = entryIndex * 6;
        final int sheetId = entries[base];
        final int dataId = entries[base + 1];
        final int lineGap = entries[base + 4];
        final int extraSpacing = entries[base + 5];
        // A negative data id skips the entry, and large font mode also skips entries 1 and 3; a
        // skipped entry still advances the cursor.
        if (dataId >= 0 && (!AppConfig.largeFontMode || (entryIndex != 1 && entryIndex != 3))) {
            fonts[entryIndex] = new GlyphFont(dataId, sheetId);
            fonts[entryIndex].setExtraSpacing(extraSpacing);
            fonts[entryIndex].setLineGap(lineGap);
        }
        ++entryIndex;
        return false;
    }

    /**
     * Each tile gets the request bit plus extraFlags; passing 4 also keeps it, so later
     * clearRequests and unloadUnused calls leave it alone.
     */
    static void markTiles(final short[] tiles, final int extraFlags) {
        for (int i = 0; i < tiles.length; ++i) {
            tileStates[tiles[i]] |= extraFlags | 0x2;
        }
    }

    static void requestTile(final int index) {
        tileStates[index] |= 2;
    }

    /**
     * 0xFFFFFFFD clears only the request bit; loaded sprites stay in memory until unloadUnused
     * runs.
     */
    static void clearRequests() {
        for (int i = 0; i < tileStates.length; ++i) {
            if ((tileStates[i] & 0x4) == 0x0) {
                tileStates[i] &= 0xFFFFFFFD;
            }
        }
    }

    /**
     * Counts tiles whose request bit is set and loaded bit is clear, that is, loads still pending.
     */
    static int countRequested() {
        int n = 0;
        for (int i = 0; i < tileStates.length; ++i) {
            if ((tileStates[i] & 0x3) == 0x2) {
                ++n;
            }
        }
        return n;
    }

    /** Loads the next pending sprite tile, one per call. Returns {@code true} if a load was attempted. */
    static boolean loadFirstPending() {
        // The lowest pending index always wins, so tiles load in index order; because every
        // failure in loadSprite clears the request bit, the scan moves on instead of retrying, and
        // true is returned even when that load failed.
        for (int i = 0; i < tileStates.length; ++i) {
            if ((tileStates[i] & 0x2) != 0x0 && (tileStates[i] & 0x1) == 0x0) {
                loadSprite(i);
                return true;
            }
        }
        return false;
    }

    static boolean loadSprite(final int index) {
        // Doubling the index finds the pair, e.g. tile 9 reads id 44 and flags 257 from positions
        // 18 and 19.
        final int pos = index << 1;
        final short spriteId = tileInfo[pos];
        final short spriteFlags = tileInfo[pos + 1];
        if (spriteId == -1) {
            tileStates[index] &= 0xFFFFFFFD;
            return false;
        }
        // Any status other than 1 drops the request without trying to load.
        if (Strings.getResourceStatus(spriteId) != 1) {
            tileStates[index] &= 0xFFFFFFFD;
            return false;
        }
        int loadFlags = 0;
        if ((spriteFlags & 0x200) != 0x0) {
            loadFlags = 8192;
        }
        if ((spriteFlags & 0x400) != 0x0) {
            loadFlags |= 16384;
        }
        if ((spriteFlags & 0x100) != 0x0) {
            loadFlags |= 4;
        }
        // Translucent tiles get the tint with a last argument of 128 after loading and before
        // prepare.
        final boolean translucent = (spriteFlags & 0x800) != 0x0;
        try {
            SpriteManager.sprites[index] = Sprite.load(spriteId, loadFlags);
            if (translucent) {
                SpriteManager.sprites[index].tint(256, 256, 256, 128);
            }
            SpriteManager.sprites[index].prepare();
        } catch (final Throwable t) {
            SpriteManager.sprites[index] = null;
            tileStates[index] &= 0xFFFFFFFD;
            return false;
        }
        // The loaded bit is set only here, after load, tint and prepare all succeeded.
        tileStates[index] |= 1;
        return true;
    }

    /** Unloads every tile that is neither requested nor kept. */
    static void unloadUnused() {
        for (int i = 0; i < tileStates.length; ++i) {
            // Mask 6 tests the request and kept bits together, so only tiles with neither are
            // unloaded.
            if ((tileStates[i] & 0x6) == 0x0) {
                unloadSprite(i);
            }
        }
    }

    /**
     * Clears the loaded bit and the reference, then releases the resource by its sprite id unless
     * the tile is the empty -1 entry.
     */
    static void unloadSprite(final int index) {
        tileStates[index] &= 0xFFFFFFFE;
        sprites[index] = null;
        short spriteId;
        if ((spriteId = tileInfo[index << 1]) != -1) {
            Sprite.release(spriteId);
        }
    }

    /**
     * Reapplies the low byte of the flag word as overlay on loaded 0x100 tiles, e.g. flags 257
     * give overlay 1 and 1800 give 8.
     */
    static void refreshOverlays() {
        for (int i = 0; i < SpriteManager.tileCount; ++i) {
            if ((tileStates[i] & 0x1) != 0x0) {
                short tileFlags;
                if (((tileFlags = tileInfo[(i << 1) + 1]) & 0x100) != 0x0) {
                    SpriteManager.sprites[i].setOverlay(tileFlags & 0xFF);
                }
            }
        }
    }

    /** Returns {@code true} if the sprite at {@code index} is loaded into memory. */
    public static boolean isLoaded(final int index) {
        // The upper bound check lets callers pass a tile index beyond the selected table and
        // simply get false.
        return index < SpriteManager.tileCount && (tileStates[index] & 0x1) != 0x0;
    }

    static void drawTitle(final Graphics graphics) {
        clearScreen(graphics, 0xFFFFFF);
        if (isLoaded(0)) {
            SpriteManager.sprites[0].draw(graphics, GameCanvas.halfWidth, GameCanvas.halfHeight, 3);
        }
    }

    /**
     * Centres the logo by halving the free space, e.g. a 100-wide logo on a 240-wide screen lands
     * at x 70; without a logo only the white fill is drawn.
     */
    static void drawLogo(final Graphics graphics, final boolean exiting) {
        clearScreen(graphics, 0xFFFFFF);
        if (SpriteManager.logo != null) {
            graphics.drawImage(SpriteManager.logo, (GameCanvas.screenWidth - SpriteManager.logoWidth) >> 1, (GameCanvas.screenHeight - SpriteManager.logoHeight) >> 1, 0);
        }
    }

    /**
     * The full-screen clip makes the fill cover everything even after drawText narrowed the clip.
     */
    static void clearScreen(final Graphics graphics, final int color) {
        graphics.setColor(0xFF000000 | color);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Any failure, including a missing resource, leaves logo null so drawLogo falls back to the
     * plain white screen.
     */
    static void loadLogo() {
        final String path = "/c2m_logo.png";
        try {
            SpriteManager.logo = Image.createImage(path);
            SpriteManager.logoWidth = SpriteManager.logo.getWidth();
            SpriteManager.logoHeight = SpriteManager.logo.getHeight();
        }
        catch (final Throwable t) {
            SpriteManager.logo = null;
        }
    }

    /**
     * In the normal layout menuHeight is 52 + 200 + 20 = 272 and menuY is (screenHeight - 18 -
     * 272) / 2; the wide layout gives 200. Without tile 2 the box keeps its previous values, zero
     * at first.
     */
    static void layoutMenu() {
        if (isLoaded(2)) {
            menuWidth = sprites[2].getWidth();
            menuHeight = layout[2] + layout[4] + layout[3];
            menuX = (GameCanvas.screenWidth - menuWidth) >> 1;
            menuY = (GameCanvas.screenHeight - layout[0] - menuHeight) >> 1;
        }
    }

    /**
     * Layers are drawn back to front, and the progress bar comes last so it sits over the header
     * box; the fallback string appears only when tile 3 is missing and gameState is positive.
     */
    static void drawLoadingScreen(final Graphics graphics, final int progress) {
        drawBackground(graphics);
        drawHeader(graphics);
        if (isLoaded(3)) {
            sprites[3].draw(graphics, GameCanvas.halfWidth, menuY + layout[2], 1);
        } else if (GameCanvas.gameState > 0) {
            fonts[0].drawString(graphics, Strings.getString(11), GameCanvas.halfWidth, GameCanvas.halfHeight, 0x21);
        }
        drawFooter(graphics);
        drawProgressBar(graphics, progress);
    }

    /**
     * Centres the strip vertically, fills the band above with grey and the band below with brown,
     * then repeats the strip from x 0 until it passes the right edge.
     */
    static void drawBackground(final Graphics graphics) {
        if (isLoaded(1)) {
            final int tileW = sprites[1].getWidth();
            final int tileH = sprites[1].getHeight();
            final int top;
            if ((top = (GameCanvas.screenHeight - tileH) >> 1) > 0) {
                graphics.setColor(182, 182, 178);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, top);
            }
            if (top + tileH < GameCanvas.screenHeight) {
                graphics.setColor(212, 155, 105);
                graphics.fillRect(0, top + tileH, GameCanvas.screenWidth, GameCanvas.screenHeight - top - tileH);
            }
            for (int x = 0; x < GameCanvas.screenWidth; x += tileW) {
                sprites[1].draw(graphics, x, top, 0);
            }
        }
    }

    /**
     * Draws part 0 at the top, repeats part 1 every step down the middle height (200 / 8 = 25
     * copies in the normal layout), then part 2 at the bottom.
     */
    static void drawHeader(final Graphics graphics) {
        if (isLoaded(2)) {
            final short topH = layout[2];
            final short midH = layout[4];
            final short stepH = layout[5];
            SpriteManager.sprites[2].drawPart(graphics, GameCanvas.halfWidth, menuY, 0, 1);
            for (int y = 0; y < midH; y += stepH) {
                SpriteManager.sprites[2].drawPart(graphics, GameCanvas.halfWidth, menuY + topH + y, 1, 1);
            }
            SpriteManager.sprites[2].drawPart(graphics, GameCanvas.halfWidth, menuY + topH + midH, 2, 1);
        }
    }

    /**
     * Both corner tiles are anchored at the screen bottom, one at the box's left edge and one at
     * its right edge.
     */
    private static void drawFooter(final Graphics graphics) {
        if (isLoaded(4)) {
            sprites[4].draw(graphics, menuX, GameCanvas.screenHeight, 0x21);
        }
        if (isLoaded(5)) {
            sprites[5].draw(graphics, menuX + menuWidth, GameCanvas.screenHeight, 0x21);
        }
    }

    /**
     * Progress is a fraction out of 256, clamped above; with menuWidth 200 the bar is 125 wide and
     * progress 128 fills 62 pixels, drawn as a light band over a darker band inside an outline 2 *
     * barH + 1 high.
     */
    private static void drawProgressBar(final Graphics graphics, int progress) {
        final short barH = SpriteManager.layout[1];
        final int barY = menuY + menuHeight - layout[3];
        if (progress > 256) {
            progress = 256;
        }
        final int barW = (menuWidth * 5) >> 3;
        final int barX = (GameCanvas.screenWidth - barW) >> 1;
        final int fillW = barW * progress >> 8;
        graphics.setColor(90, 60, 0);
        graphics.drawRect(barX - 2, barY - 1, barW + 3, (barH << 1) + 1);
        graphics.setColor(180, 120, 0);
        graphics.fillRect(barX - 1, barY, fillW + 2, barH);
        graphics.setColor(135, 90, 0);
        graphics.fillRect(barX - 1, barY + barH, fillW + 2, barH);
    }

    /**
     * Returns a triangular-wave scroll offset centred on zero, spanning
     * {@code (value + limit / 5) - limit}; its phase follows
     * {@link GameCanvas#lastFrameTime} with the given {@code period}.
     * Returns 0 when {@code value < limit}.
     */
    public static int computeScroll(final int value, final int limit, final int period) {
        // With value 300, limit 200 and period 5000, max is 340 and half is 2500; time 0 gives
        // -70, time 2500 gives 70 and time 3750 folds the phase back to 1250, giving 0, so the
        // offset sweeps back and forth between about -70 and 70.
        if (value >= limit) {
            final int max = value + limit / 5;
            final int half = period >> 1;
            long phase;
            if ((phase = GameCanvas.lastFrameTime % period) > half) {
                phase = half - phase % half;
            }
            return (int) ((phase - (half >> 1)) * (max - limit) / half);
        }
        return 0;
    }

    /**
     * Draws {@code text} with font {@code fontIndex}. If the line is wider
     * than {@code maxW}, it is clipped to {@code maxW} and auto-scrolls;
     * otherwise it is drawn normally with {@code align}.
     */
    public static void drawText(final Graphics graphics, final int fontIndex, final byte[] text, int x, int y, final int maxW, final int align) {
        int textW;
        if ((textW = fonts[fontIndex].measureBytes(text)) <= maxW) {
            fonts[fontIndex].drawEncoded(graphics, text, x, y, align, false);
            return;
        }
        // Widening by a ninth makes the sweep run a little past both ends of the text, e.g. 270
        // becomes 300.
        textW = textW * 10 / 9;
        // These are the MIDP Graphics anchor bits (1 centre, 8 right, 2 vertical centre, 32
        // bottom), turned into a top-left origin because the scrolling text is drawn with anchor
        // 0.
        if ((align & 0x1) != 0x0) {
            x -= maxW >> 1;
        }
        else if ((align & 0x8) != 0x0) {
            x -= maxW;
        }
        if ((align & 0x2) != 0x0) {
            y -= SpriteManager.fonts[fontIndex].getLineHeight() >> 1;
        }
        else if ((align & 0x20) != 0x0) {
            y -= SpriteManager.fonts[fontIndex].getLineHeight();
        }
        // Clips only horizontally to the box; afterwards the clip is reset to the full screen, not
        // to any clip the caller had set.
        graphics.setClip(x, 0, maxW, GameCanvas.screenHeight);
        final int offset = computeScroll(textW, maxW, 5000);
        // Subtracting half the overflow centres the text on the box before the offset is added;
        // with widths 300 and 200 the text shifts by -50, so its left edge sweeps from about x -
        // 120 to x + 20.
        fonts[fontIndex].drawEncoded(graphics, text, x + offset - (textW - maxW >> 1), y, 0, false);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

}

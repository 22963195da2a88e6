import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Renders and measures sprite-sheet fonts.
 *
 * A font consists of a glyph sprite layer plus a width/offset table
 * loaded from a resource. Text is pre-encoded into a byte buffer where the
 * first four bytes are a header (cached wrap width and line count) and the
 * remainder holds the glyph codes.
 */
public final class GlyphFont {

    /** Sprite layer holding the rendered glyph bitmaps. */
    public Sprite glyphLayer;

    /** Number of single-byte (ASCII) glyph slots at the start of the sprite layer. */
    private int asciiCount;

    /** Number of extended-byte glyph slots that follow the ASCII slots. */
    private int extendedCount;

    /** Total number of renderable glyph slots (asciiCount + extendedCount). */
    private int glyphCount;

    /**
     * Combined advance-width table. Indices [0, glyphCount) are per-glyph
     * advances; indices [glyphCount, glyphCount+pairTotal) are 2-byte compound
     * advances.
     */
    private byte[] advances;

    /** Advance widths indexed by encoded byte value. */
    public byte[] charWidths;

    /** Per-glyph Y offsets when drawing from the sprite layer. */
    private byte[] yOffsets;

    /**
     * For each compound glyph: the character code it stands for, followed by
     * its two component glyph codes packed into the high and low byte.
     */
    private char[] pairChars = null;

    /** Line height in pixels (base value from font resource). */
    private int lineHeight;

    /** Additional horizontal spacing between glyphs in pixels. */
    private int spacing;

    /** Total number of 2-byte glyph sequences defined in the font. */
    private int pairTotal;

    /** PRNG used for per-character jitter in the shake rendering effect. */
    private Random random = new Random();

    /**
     * Render mode taken from the top three bits of header byte 2.
     * Glyphs are only blitted in mode 1.
     */
    int mode = -1;

    /** Clipping rectangle left origin saved by captureClip(). */
    private int clipX;

    /** Clipping rectangle top origin saved by captureClip(). */
    private int clipY;

    /** Clipping rectangle width saved by captureClip(). */
    private int clipWidth;

    /** Clipping rectangle height saved by captureClip(). */
    private int clipHeight;

    /** Right edge of the saved clipping rectangle (clipX + clipWidth). */
    private int clipRight;

    /** Bottom edge of the saved clipping rectangle (clipY + clipHeight). */
    private int clipBottom;

    /** Extra pixels added between every glyph, on top of spacing. */
    private int extraSpacing;

    /** Extra pixels added to the line height for multi-line alignment. */
    private int lineGap;

    /**
     * Tints with the same colour as both endpoints.
     *
     * @param tint colour
     */
    private void applyMono(int tint) {
        applyTintAlpha(tint, tint, 255);
    }

    /**
     * Tints with full weight.
     *
     * @param tintA first colour
     * @param tintB second colour
     */
    private void applyTint(int tintA, int tintB) {
        applyTintAlpha(tintA, tintB, 255);
    }

    /**
     * Strips the top byte from a colour whose sign bit is set; non-negative
     * values are returned unchanged.
     *
     * @param color input colour
     * @return normalised colour value
     */
    private static int normalizeColor(int color) {
        // A colour with the sign bit set loses its top byte, and with it any alpha and bright
        // bits: 0xFF102030 becomes 0x102030.
        if (color < 0) {
            int red = color >> 16 & 255;
            int green = color >> 8 & 255;
            int blue = color & 255;
            return blue + (green << 8) + (red << 16);
        }
        return color;
    }

    /**
     * Tints the glyph sprite between two colours, reduced to 5 bits per
     * channel. Only has an effect in mode 1; while no layer exists yet the
     * tint is handed to Sprite as its pending tint.
     *
     * @param tintA  first colour
     * @param tintB  second colour
     * @param weight blend factor 0-255
     */
    private void applyTintAlpha(int tintA, int tintB, int weight) {
        int aTint = normalizeColor(tintA);
        int bTint = normalizeColor(tintB);
        int aRed = aTint >> 16 & 255;
        int aGreen = aTint >> 8 & 255;
        int aBlue = aTint & 255;
        // The bright flag is bit 24 of the first colour. It survives only when that colour is
        // passed as a non-negative value.
        int bright = (aTint & 16777216) > 0 ? 1 : 0;

        int bRed = bTint >> 16 & 255;
        int bGreen = bTint >> 8 & 255;
        int bBlue = bTint & 255;

        if (mode == 1) {
            // Each channel is raised by one and shifted down three bits to a 5-bit step, so 127
            // becomes 16 and 63 becomes 8.
            aRed++;
            aGreen++;
            aBlue++;
            int redA = aRed >> 3;
            int greenA = aGreen >> 3;
            int blueA = aBlue >> 3;
            bRed++;
            bGreen++;
            bBlue++;
            int redB = bRed >> 3;
            int greenB = bGreen >> 3;
            int blueB = bBlue >> 3;
            int brightBit = 0;
            if (bright != 0) {
                brightBit = 16777216;
            }
            // With no layer loaded yet, the tint goes to Sprite.setPendingTint. loadFont clears
            // glyphLayer before tinting so that this path runs ahead of Sprite.load.
            if (glyphLayer == null) {
                Sprite.setPendingTint(brightBit + (redA << 16) + (greenA << 8) + blueA,
                        (redB << 16) + (greenB << 8) + blueB, 0, weight);
                return;
            }
            // The previous tint is reset first, so applying a tint again replaces it.
            glyphLayer.resetTint();
            glyphLayer.applyTint(brightBit + (redA << 16) + (greenA << 8) + blueA,
                    (redB << 16) + (greenB << 8) + blueB, 0, weight, 16);
        }
    }

    /**
     * Loads both the font resource data and the glyph sprite.
     *
     * @param fontResourceId resource index for header + pair table
     * @param spriteId       sprite id for the glyph bitmap layer
     */
    public GlyphFont(int fontResourceId, int spriteId) {
        // A tint of -1 means no tint. Alpha 32 sends loadFont down the branch that loads the layer
        // before tinting.
        this.initDefaults(fontResourceId, spriteId, -1, 32, null);
    }

    /**
     * Forwards to the 6-arg initLayout using the same colour for both tints.
     */
    private void initDefaults(
            int fontResourceId, int spriteId, int tint, int alpha,
            GlyphFont parent) {
        this.initLayout(
                fontResourceId, spriteId, tint, tint, alpha, parent);
    }

    /**
     * Loads the font metrics, then the glyph sprite layer.
     */
    private void initLayout(
            int fontResId, int spriteId, int tintA, int tintB, int alpha,
            GlyphFont source) {
        loadFontResource(fontResId);
        loadFont(spriteId, tintA, tintB, alpha, source);
        if (this.mode == 4) {
            this.applyMono(tintA);
        }
    }

    /**
     * Creates the glyph sprite layer, applying palette modifications as needed.
     * Supports inheriting a parent font's layer palette.
     */
    private void loadFont(
            int spriteId, int tintA, int tintB, int alpha,
            GlyphFont parent) {
        // Alpha -1, or CFG_D113_Flag, selects the branch that tints before loading.
        boolean noTint = alpha == -1;
        if (BoxALMidlet.CFG_D113_Flag) {
            noTint = true;
        }

        if (noTint) {
            // Cleared so that applyTint below takes the pending-tint path rather than tinting a
            // layer loaded earlier.
            this.glyphLayer = null;
            if (tintA != -1) {
                this.applyTint(tintA, tintB);
            }
            this.glyphLayer = Sprite.load(spriteId, 80);
        } else {
            this.glyphLayer = Sprite.load(spriteId, 20);

            // A parent font must already hold its glyphLayer. Its palette is used here in place of
            // setAlpha.
            if (parent != null) {
                // Inherit palette from parent font layer
                this.glyphLayer.copyPalette(parent.glyphLayer);
            } else {
                this.glyphLayer.setAlpha(alpha);
            }
            // The tint is applied only after the palette or alpha is set on the new layer.
            if (tintA != -1) {
                this.applyTint(tintA, tintB);
            }
        }

        // Runs in both branches, after all palette and tint changes.
        this.glyphLayer.prepare();
    }

    /**
     * Reads the binary font header and pair tables from the stream.
     *
     * @param stream font resource data
     * @throws Exception if the data is malformed
     */
    private void readFontData(InputStream stream) throws Exception {
        // Header: two ignored bytes, then the mode in the top three bits of byte 2, then spacing,
        // line height, ASCII count, extended count and pair count, one byte each.
        stream.read();
        stream.read();

        this.mode = (stream.read() & 255) >> 5;
        this.spacing = stream.read();
        this.lineHeight = stream.read();

        // Each count is one byte, so glyphCount is at most 510 and pairTotal at most 255.
        this.asciiCount = stream.read();
        this.extendedCount = stream.read();
        this.glyphCount = this.asciiCount + this.extendedCount;
        this.pairTotal = stream.read();

        this.pairChars = new char[this.pairTotal << 1];

        // Each pair record is four bytes: a big-endian character code and two glyph codes. Three
        // pairs take 12 bytes.
        byte[] pairData = new byte[this.pairTotal << 2];
        stream.read(pairData);

        // Compound advances sit directly after the per-glyph advances, at glyphCount + pair index.
        // glyphWidth looks for compound codes at that position.
        this.advances = new byte[this.glyphCount + this.pairTotal];
        // The per-glyph advances must be read before the pair loop, because that loop measures
        // component glyphs through glyphWidth.
        stream.read(this.advances, 0, this.glyphCount);

        this.yOffsets = new byte[this.glyphCount];
        stream.read(this.yOffsets, 0, this.glyphCount);

        int charIndex = 0;
        int advIdx = this.glyphCount;
        int byteIdx = 0;
        while (charIndex < this.pairTotal << 1) {
            char charCode = (char) (((pairData[byteIdx++] & 255) << 8 | pairData[byteIdx++] & 255) & 65535);
            byte glyph1 = pairData[byteIdx++];
            byte glyph2 = pairData[byteIdx++];

            // glyphWidth adds spacing, so it is taken off again. Components of advance 5 and 7
            // with spacing 1 store 7.
            this.advances[advIdx++] = (byte) (Math.max(this.glyphWidth(glyph1), this.glyphWidth(glyph2)) - this.spacing & 255);

            this.pairChars[charIndex++] = charCode;
            this.pairChars[charIndex++] = (char) (((glyph1 & 255) << 8 | glyph2 & 255) & 65535);
        }

        // Codes below 32 keep width 0. Compound codes 128 + extendedCount + n get their compound
        // advance through glyphWidth.
        this.charWidths = new byte[256];
        for (int code = 32; code < 128 + this.extendedCount + this.pairTotal; code++) {
            this.charWidths[code] = (byte) (this.glyphWidth((byte) code) & 255);
        }
    }

    /**
     * Loads the font resource and parses it; any failure is ignored.
     *
     * @param resourceId font resource index
     */
    private void loadFontResource(int resourceId) {
        try {
            // A failed load or parse is not reported. Fields keep whatever values they had
            // reached.
            byte[] data = Strings.loadBytes(resourceId);
            readFontData(new ByteArrayInputStream(data, Strings.dataOffset, Strings.dataLength));
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Encodes a Java String into the internal byte buffer used by draw/measure.
     * Header bytes 0-3 are left as zero (filled by wrapText). ASCII chars are
     * stored as (char & 127); chars of 128 and above map to the matching
     * compound glyph (128 + extendedCount + pairIndex). Characters without a
     * glyph stay 0. Null input returns null.
     *
     * @param inputString text to encode
     * @return encoded byte array or null
     */
    public final byte[] encode(String inputString) {
        if (inputString == null) {
            return null;
        }
        int strLength = inputString.length();
        // Four zero header bytes come first, so character i of the string lands at index i + 4.
        byte[] encodedBuf = new byte[strLength + 4];
        char[] charBuf = new char[strLength];
        inputString.getChars(0, strLength, charBuf, 0);

        // Characters from 0x80 up are repacked into the two-byte UTF-8 form used by the pair
        // table. For example, 0xE9 becomes 0xC3A9.
        for (int i = strLength - 1; i >= 0; i--) {
            if (charBuf[i] >= '\u0080') {
                charBuf[i] = (char) (0xc080 | charBuf[i] << 2 & 0x1f00 | charBuf[i] & 0x3f);
                // Linear search over the pair table. The first match wins, and an unmatched
                // character stays 0.
                for (int j = 0; j < this.pairTotal << 1; j += 2) {
                    if (charBuf[i] == this.pairChars[j]) {
                        // Stores 128 + extendedCount + pair index as a byte. With extendedCount 10
                        // and pair 2 that is 140, which reads back as -116.
                        encodedBuf[i + 4] = (byte) (-128 + (j >> 1) + this.extendedCount);
                        break;
                    }
                }
            } else if (charBuf[i] < 32 + this.asciiCount) {
                // Control codes such as 10 pass through unchanged, so line breaks survive
                // encoding. ASCII past the font's range stays 0.
                encodedBuf[i + 4] = (byte) (charBuf[i] & 127);
            }
        }
        return encodedBuf;
    }

    /**
     * Returns the advance width (including spacing) for an encoded glyph byte.
     *
     * @param code encoded glyph byte
     * @return advance width in pixels
     */
    private int glyphWidth(byte code) {
        // Codes 0 to 31, line breaks included, take no width.
        if (0 <= code && code < 32) {
            return 0;
        }
        if ((code & ~0x7f) == 0) {
            // ASCII codes map to slot code - 32. Codes past the font's ASCII range have width 0.
            if (code - 32 >= this.asciiCount) {
                return 0;
            }
            return this.advances[code - 32] + this.spacing;
        }
        // For negative bytes, XOR with 0xffffff80 gives the unsigned code minus 128. Byte -126
        // (130) reads advances[asciiCount + 2].
        return this.advances[(code ^ 0xffffff80) + this.asciiCount] + this.spacing;
    }

    /**
     * Measures pixel width of the first line of an encoded byte array.
     * Returns 0 for null input or when the array holds no more than the
     * 4-byte header.
     *
     * @param buf encoded byte array from encode()
     * @return width in pixels
     */
    public final int measureBytes(byte[] buf) {
        if (buf == null) {
            return 0;
        }
        int ci = 4;
        int accumWidth = 0;
        int bufLen = buf.length;
        if (4 >= bufLen) {
            return 0;
        }
        // Stops at the first 10 or 13, so only the first line is measured.
        for (; ci < bufLen && buf[ci] != 10 && buf[ci] != 13; ci++) {
            accumWidth += this.charWidths[buf[ci] & 255] + this.extraSpacing;
        }
        // The spacing after the last glyph is removed. Two glyphs of advance 5 with spacing 1 give
        // 12 - 1 = 11.
        return accumWidth - (this.spacing + this.extraSpacing);
    }

    /**
     * Encodes the string and measures pixel width (no wrap).
     *
     * @param str text to measure
     * @return width in pixels
     */
    public final int measureString(String str) {
        return this.measureBytes(this.encode(str));
    }

    /**
     * Returns the effective line height used for multi-line drawing,
     * including the gap set via setLineGap().
     *
     * @return pixel height of one text line
     */
    public final int getLineHeight() {
        return this.lineHeight + this.lineGap;
    }

    /**
     * Returns the total pixel height of a multi-line encoded buffer.
     *
     * @param buf encoded text buffer
     * @return total height in pixels
     */
    private int measureHeight(byte[] buf) {
        int k = 4;
        // Starts at one line, adds one line per 10 or 13, and drops the final gap. Height 10, gap
        // 2 and one break give 22. A 13 followed by a 10 counts as two breaks.
        int result = this.lineHeight + this.lineGap;
        int length = buf.length;
        if (4 >= length) {
            return 0;
        }
        for (; k < length; k++) {
            if (buf[k] == 10 || buf[k] == 13) {
                result += this.lineHeight + this.lineGap;
            }
        }
        return result - this.lineGap;
    }

    /**
     * Sets the extra pixel gap applied to line height for multi-line drawing.
     *
     * @param gap extra pixels to add to each line height
     * @return the effective line height after applying the gap
     */
    public final int setLineGap(int gap) {
        this.lineGap = gap;
        return this.lineHeight + gap;
    }

    /**
     * Sets the per-character extra spacing.
     *
     * @param extra extra pixels added between each character
     */
    public final void setExtraSpacing(int extra) {
        this.extraSpacing = extra;
    }

    /**
     * Inserts line breaks (13) into the encoded buffer so that lines fit the
     * given width, preferring breaks at spaces. The width and resulting line
     * count are cached in header bytes 0-2; a buffer already wrapped to the
     * same width is left alone.
     *
     * @param byteBuf        encoded text buffer
     * @param availableSpace wrap width in pixels
     * @return number of lines
     */
    private int wrapText(byte[] byteBuf, int availableSpace) {
        if (byteBuf != null && byteBuf.length > 4) {
            int lineCount = 0;
            int pos = 4;
            int lineStart = 0;
            int breakPos = 0;
            int length = byteBuf.length;
            int cachedWidth;
            // Bytes 0-1 hold the cached width (15 bits) and byte 2 the line count. A match returns
            // without rescanning. An unwrapped buffer reports 0 lines when asked for width 0.
            if ((cachedWidth = ((byteBuf[0] & 127) << 8) + (byteBuf[1] & 255)) == availableSpace) {
                return byteBuf[2] & 255;
            }
            // Previously wrapped to another width: turn old breaks back into spaces
            if (cachedWidth != 0) {
                // Only inserted breaks (13) are undone. Hard breaks (10) in the text are kept.
                do {
                    if (byteBuf[pos] == 13) {
                        byteBuf[pos] = 32;
                    }
                } while (++pos < length);
                pos = 4;
            }
            for (; pos < length; pos++) {
                int lineWidth = 0;
                // Each line adds up widths until it reaches the wrap width, the text ends, or a
                // hard break (10) is met.
                while (lineWidth < availableSpace && pos < length && byteBuf[pos] != 10) {
                    lineWidth += this.charWidths[byteBuf[pos] & 255] + this.extraSpacing;
                    if (byteBuf[pos] == 32) {
                        if (lineWidth >= availableSpace) {
                            // A space followed by one of these marks is never taken as a break, so
                            // the mark is not pushed to the start of the next line.
                            if (pos + 1 < length && "!?;:@/-".indexOf(byteBuf[pos + 1]) != -1) {
                                pos++;
                                continue;
                            }
                            // Width reached on a space: that space itself becomes the break.
                            breakPos = pos;
                            break;
                        }
                        // Within width, the space is remembered as the latest break point and the
                        // cursor moves past it.
                        if (++pos < length) {
                            if ("!?;:@/-".indexOf(byteBuf[pos]) == -1) {
                                breakPos = pos - 1;
                            }
                            continue;
                        }
                    }
                    pos++;
                }
                if (lineWidth >= availableSpace) {
                    // Break at the last space on this line. The outer pos++ then starts the next
                    // line right after it.
                    if (breakPos > lineStart) {
                        byteBuf[breakPos] = 13;
                        pos = breakPos;
                    } else {
                        // No space on this line: break at the next space ahead. A long word
                        // therefore overruns the width instead of being split.
                        for (; pos < length && byteBuf[pos] != 32; pos++) {}
                        if (pos < length) {
                            byteBuf[pos] = 13;
                            breakPos = pos;
                        }
                    }
                }
                lineStart = pos;
                lineCount++;
            }
            // Written after the pass, so a later call with the same width returns early.
            byteBuf[0] = (byte) (availableSpace >> 8 & 255);
            byteBuf[1] = (byte) (availableSpace & 255);
            byteBuf[2] = (byte) (lineCount & 255);
            return lineCount;
        }
        return 0;
    }

    /**
     * Returns a pseudo-random vertical jitter offset used by the shake effect.
     * Result is in [-1, 1].
     *
     * @return jitter value
     */
    private int randomJitter() {
        int rand = this.random.nextInt();
        return (rand >= 0 ? rand : -rand) % 3 - 1;
    }

    /**
     * Draws a string at (x, y) with the given anchor, without jitter.
     *
     * @param g      graphics context
     * @param text   text to render
     * @param x      x anchor
     * @param y      y anchor
     * @param anchor anchor flags as used by Graphics
     * @return drawn width in pixels
     */
    public final int drawString(Graphics g, String text, int x, int y, int anchor) {
        return this.drawStringImpl(g, text, x, y, anchor, false);
    }

    /**
     * Draws a pre-encoded buffer.
     *
     * @param g      graphics context
     * @param buf    pre-encoded byte buffer from encode()
     * @param x      x anchor
     * @param y      y anchor
     * @param anchor anchor flags
     * @param shake  if true apply per-character random vertical jitter
     * @return drawn width in pixels
     */
    public final int drawEncoded(Graphics g, byte[] buf, int x, int y, int anchor, boolean shake) {
        if (buf == null) {
            return 0;
        }
        if (buf.length == 0) {
            return 0;
        }
        // Bits 10-19 of the packed result hold the width.
        return this.drawBytesImpl(g, buf, x, y, -1, -1, 0, anchor, shake) >> 10 & 1023;
    }

    /**
     * Encodes and draws a string; returns the drawn width.
     */
    private int drawStringImpl(Graphics g, String text, int x, int y, int anchor, boolean shake) {
        if (text != null && text.length() != 0) {
            return this.drawBytesImpl(g, this.encode(text), x, y, -1, -1, 0, anchor, shake) >> 10 & 1023;
        }
        return 0;
    }

    /**
     * Draws a string wrapped to the given width, without jitter.
     *
     * @param g      graphics context
     * @param text   text to render
     * @param x      x anchor
     * @param y      y anchor
     * @param width  wrap width in pixels
     * @param anchor anchor flags
     * @return packed value: bits 0-9 = drawn height, bits 10-19 = width,
     *         plus overflow flags 0x200000 and 0x400000
     */
    public final int drawWrapped(Graphics g, String text, int x, int y, int width, int anchor) {
        return this.drawWrappedImpl(g, text, x, y, width, anchor, false);
    }

    /**
     * Encodes, wraps and draws a string; returns the packed layout value.
     */
    private int drawWrappedImpl(Graphics g, String text, int x, int y, int width, int anchor, boolean shake) {
        if (text != null && text.length() != 0) {
            byte[] wrapped = this.encode(text);
            this.wrapText(wrapped, width);
            return this.drawBytesImpl(g, wrapped, x, y, width, -1, 0, anchor, shake);
        }
        return 0;
    }

    /**
     * Null-checks the buffer and hands it to layoutAndDraw, then gives the caller its clip back.
     */
    private int drawBytesImpl(Graphics g, byte[] buf, int x, int y, int width, int maxHeight,
                              int scrollOffset, int anchor, boolean shake) {
        if (buf == null) {
            return 0;
        }
        int savedX = g.getClipX(), savedY = g.getClipY(), savedWidth = g.getClipWidth(), savedHeight = g.getClipHeight();
        int packed = this.layoutAndDraw(g, buf, x, y, width, maxHeight, scrollOffset, anchor, shake);
        // layoutAndDraw narrows the clip, so the caller's rectangle saved above is put back here.
        g.setClip(savedX, savedY, savedWidth, savedHeight);
        return packed;
    }

    /**
     * Full layout and draw pass. Handles anchor adjustment, clipping, per-glyph
     * rendering (sprite blits and centred compound glyphs) and returns the
     * measured size packed as: bits 0-9 height, bits 10-19 width, 0x200000 if
     * lines were skipped at the top, 0x400000 if the text was cut at maxHeight.
     */
    private final int layoutAndDraw(Graphics g, byte[] buf, int x, int y, int wrapWidth, int maxHeight,
                                    int scrollOffset, int anchorIn, boolean shake) {
        int i = 4;
        int length = buf.length;
        int initY = y;
        int returnVal = 0;
        int lineStep = this.lineHeight + this.lineGap;
        int curMaxWidth = 0;
        if (4 >= length) {
            return 0;
        }

        int anchor = anchorIn;
        // Anchor 0 is treated as Graphics.TOP | Graphics.LEFT (20).
        if (anchor == 0) {
            anchor = 20;
        }

        // Vertical anchor adjust
        if ((anchor & 96) != 0) {
            // BOTTOM or BASELINE (96) moves the block up by its full height. VCENTER (2) moves it
            // up by half.
            initY -= this.measureHeight(buf);
        } else if ((anchor & 2) != 0) {
            initY -= this.measureHeight(buf) >> 1;
        }

        int top = initY;
        // scrollOffset moves the lines up while top stays fixed as the box edge.
        int lineY = initY - scrollOffset;
        // Saves the caller's clip so that clipTo intersects with it.
        this.captureClip(g);

        int startX;
        // With a wrap width, the box is wrapWidth wide and is placed by RIGHT (8) or HCENTER (1).
        // Otherwise the current clip width serves as the box width.
        if (wrapWidth > 0) {
            if ((anchor & 8) != 0) {
                startX = x - wrapWidth;
            } else if ((anchor & 1) != 0) {
                startX = x - (wrapWidth >> 1);
            } else {
                startX = x;
            }
            if (maxHeight > 0) {
                this.clipTo(g, startX, top, wrapWidth, maxHeight);
            } else {
                // Without maxHeight, the box runs clipHeight down from top, and clipTo cuts it at
                // the saved bottom edge.
                this.clipTo(g, startX, top, wrapWidth, this.clipHeight);
            }
        } else {
            if ((anchor & 8) != 0) {
                startX = x - this.clipWidth;
            } else if ((anchor & 1) != 0) {
                startX = x - (this.clipWidth >> 1);
            } else {
                startX = x;
            }
            if (maxHeight > 0) {
                this.clipTo(g, startX, top, this.clipWidth, maxHeight);
            }
        }

        this.captureClip(g);

        // Skip lines scrolled above the top edge
        if (maxHeight > 0) {
            // If the first line starts at or below the box bottom, nothing is drawn and only the
            // skipped flag is returned.
            if (lineY >= top + maxHeight) {
                return 0x200000;
            }
            // Each line lying wholly above top is consumed through its break. If the text runs
            // out, only the skipped flag is returned.
            for (; lineY <= top - lineStep; lineY += lineStep) {
                returnVal |= 0x200000;
                int ch;
                do {
                    ch = buf[i++] & 255;
                } while (i < length && ch != 13 && ch != 10);
                if (i >= length) {
                    return 0x200000;
                }
            }
            // A line partly cut by the top edge is still reported as skipped.
            if (lineY < top) {
                returnVal |= 0x200000;
            }
        }

        // With horizontal alignment the first line is measured before drawing
        boolean needAlign = (anchor & 9) != 0;
        // With RIGHT or HCENTER, the first pass goes to the measuring branch and continues without
        // consuming a byte.
        int jitterY = 0;
        while (i < length) {
            // A new jitter value is drawn for every byte, spaces and breaks included.
            if (shake) {
                jitterY = this.randomJitter();
            }
            int ch = buf[i] & 255;
            // Bytes below 32 other than 10 and 13 draw nothing and take no space.
            if (!needAlign && ch >= 32) {
                if (ch == 32) {
                    // Slot 0 of the advance table is the space glyph.
                    startX += this.advances[0] + (this.spacing + this.extraSpacing);
                } else if (ch < 128) {
                    startX += this.drawGlyph(g, ch - 32, startX, lineY + jitterY) + (this.spacing + this.extraSpacing);
                } else {
                    ch -= 128;
                    if (ch < this.extendedCount) {
                        startX += this.drawGlyph(g, ch + this.asciiCount, startX, lineY + jitterY) + (this.spacing + this.extraSpacing);
                    } else {
                        int pairIndex = ch - this.extendedCount;
                        // Draws the high-byte component, then the low-byte one, each centred in
                        // the compound advance. A compound of 8 over a component of 6 shifts it by
                        // 1. Codes 32-127 map to code - 32; codes from 128 map to code - 128 +
                        // asciiCount.
                        for (int shift = 8; shift >= 0; shift -= 8) {
                            int glyph;
                            if ((glyph = this.pairChars[(pairIndex << 1) + 1] >> shift & 255) >= 32) {
                                if (glyph < 128) {
                                    glyph -= 32;
                                } else {
                                    glyph -= 128 - this.asciiCount;
                                }
                                if (glyph < this.glyphCount) {
                                    this.drawGlyph(g, glyph,
                                            startX + (this.advances[this.glyphCount + pairIndex] - this.advances[glyph] >> 1),
                                            lineY + jitterY);
                                }
                            }
                        }
                        startX += this.advances[this.glyphCount + pairIndex] + (this.spacing + this.extraSpacing);
                    }
                }
            } else if (needAlign || ch == 10 || ch == 13) {
                // Without LEFT (4), the next line is measured from here to its break and
                // positioned by RIGHT or HCENTER. At a break byte, the scan starts after it.
                if ((anchor & 4) == 0) {
                    int scanPos = i;
                    int lineWidth;
                    if (ch < 32) {
                        lineWidth = 0;
                    } else {
                        lineWidth = this.charWidths[buf[scanPos] & 255] + this.extraSpacing;
                    }
                    while (++scanPos < length && buf[scanPos] != 10 && buf[scanPos] != 13) {
                        lineWidth += this.charWidths[buf[scanPos] & 255] + this.extraSpacing;
                    }
                    int stripped;
                    // The trailing spacing is dropped, and the widest line is kept for the result.
                    if ((stripped = lineWidth - (this.spacing + this.extraSpacing)) > curMaxWidth) {
                        curMaxWidth = stripped;
                    }
                    if ((anchor & 8) != 0) {
                        startX = x - stripped;
                    } else if ((anchor & 1) != 0) {
                        startX = x - (stripped >> 1);
                    } else {
                        startX = x;
                    }
                } else {
                    int diff;
                    // With LEFT, the finished line's width is the distance startX has moved from
                    // x.
                    if ((diff = startX - x) > curMaxWidth) {
                        curMaxWidth = diff;
                    }
                    startX = x;
                }
                // The first-line alignment pass neither advances the line nor consumes a byte.
                if (needAlign) {
                    needAlign = false;
                    continue;
                }
                lineY += lineStep;
                // A line starting past the box bottom stops drawing. The result then reports
                // maxHeight as the height and wrapWidth as the width.
                if (maxHeight > 0 && lineY >= top + maxHeight) {
                    return returnVal | 0x400000 | maxHeight | wrapWidth << 10;
                }
            }
            i++;
        }
        int lastWidth;
        // The last line has no break after it, so under LEFT its width is counted only here.
        if ((anchor & 4) != 0 && (lastWidth = startX - x) > curMaxWidth) {
            curMaxWidth = lastWidth;
        }
        // If the last line reaches past the box bottom, the cut flag is set and maxHeight is
        // reported as the height.
        if (maxHeight > 0 && lineY + lineStep > top + maxHeight) {
            return returnVal | 0x400000 | maxHeight | curMaxWidth << 10;
        }
        // Height runs from top to the bottom of the last line, its gap included. Two lines with
        // step 12 and no scroll give 24.
        return returnVal | lineY + lineStep - top | curMaxWidth << 10;
    }

    /**
     * Draws a single line with per-character vertical offsets taken cyclically
     * from an offset table.
     *
     * @param g            graphics context
     * @param buf          pre-encoded byte buffer
     * @param x            x anchor
     * @param y            y anchor
     * @param anchor       anchor flags
     * @param charOffsets  per-character y-offset array, may be null
     * @param offTableBase starting index into charOffsets
     * @param cycleCount   index at which the offset table wraps back to 0
     */
    public final void drawWithOffsets(Graphics g, byte[] buf, int x, int y, int anchor,
                                      int[] charOffsets, int offTableBase, int cycleCount) {
        int i = 4;
        int length = buf.length;
        int drawX = x;
        int drawY = y;

        if (4 >= length) {
            return;
        }

        int anchorFlags = anchor;
        if (anchorFlags == 0) {
            anchorFlags = 20;
        }

        if ((anchorFlags & 96) != 0) {
            drawY -= this.measureHeight(buf);
        } else if ((anchorFlags & 2) != 0) {
            drawY -= this.measureHeight(buf) >> 1;
        }

        this.captureClip(g);

        boolean needAlign = (anchorFlags & 9) != 0;
        if (needAlign) {
            if ((anchorFlags & 4) == 0) {
                // Measure the first line
                int scanPos = 4;
                // buf[4] exists because the header-only case returned above.
                int lineWidth = this.charWidths[buf[4] & 255] + this.extraSpacing;
                while (++scanPos < length && buf[scanPos] != 10 && buf[scanPos] != 13) {
                    lineWidth += this.charWidths[buf[scanPos] & 255] + this.extraSpacing;
                }
                lineWidth -= (this.spacing + this.extraSpacing);

                if ((anchorFlags & 8) != 0) {
                    drawX = x - lineWidth;
                } else if ((anchorFlags & 1) != 0) {
                    drawX = x - (lineWidth >> 1);
                } else {
                    drawX = x;
                }
            } else {
                drawX = x;
            }
        }

        int offsetY = 0;
        int offsetIndex = offTableBase;
        for (; i < length; i++) {
            if (charOffsets != null) {
                // An offset is consumed for every byte, spaces and breaks included. The index
                // wraps to 0, not to offTableBase: base 2 with cycleCount 4 gives 2, 3, 0, 1, 2.
                offsetY = charOffsets[offsetIndex++];
                if (offsetIndex >= cycleCount) {
                    offsetIndex = 0;
                }
            }

            int ch;
            if ((ch = buf[i] & 255) == 32) {
                drawX += this.advances[0] + (this.spacing + this.extraSpacing);
            } else if (ch < 32) {
                // no glyph (0) or a line break: nothing to draw on this single line
            } else if (ch < 128) {
                drawX += this.drawGlyph(g, ch - 32, drawX, drawY + offsetY) + (this.spacing + this.extraSpacing);
            } else {
                ch -= 128;
                if (ch < this.extendedCount) {
                    drawX += this.drawGlyph(g, ch + this.asciiCount, drawX, drawY + offsetY) + (this.spacing + this.extraSpacing);
                } else {
                    int pairIndex = ch - this.extendedCount;
                    for (int shift = 8; shift >= 0; shift -= 8) {
                        int glyph;
                        if ((glyph = this.pairChars[(pairIndex << 1) + 1] >> shift & 255) >= 32) {
                            if (glyph < 128) {
                                glyph -= 32;
                            } else {
                                glyph -= 128 - this.asciiCount;
                            }
                            if (glyph < this.glyphCount) {
                                this.drawGlyph(g, glyph,
                                        drawX + (this.advances[this.glyphCount + pairIndex] - this.advances[glyph] >> 1),
                                        drawY + offsetY);
                            }
                        }
                    }
                    drawX += this.advances[this.glyphCount + pairIndex] + (this.spacing + this.extraSpacing);
                }
            }
        }
    }

    /**
     * Draws a single glyph and returns its advance width. The sprite is only
     * blitted in mode 1.
     *
     * @param g     graphics context
     * @param index glyph index (0-based)
     * @param x     target x for the glyph origin
     * @param y     target y for the glyph origin
     * @return advance width of the glyph
     */
    private int drawGlyph(Graphics g, int index, int x, int y) {
        byte width = this.advances[index];
        // The advance is returned in every mode, so layout moves on even when nothing is blitted.
        // yOffsets shifts each glyph down from the line top.
        if (this.mode == 1) {
            this.glyphLayer.drawFrame(g, x, y + this.yOffsets[index], index, 0);
        }
        return width;
    }

    /**
     * Saves the current clipping rectangle and its derived extents.
     *
     * @param g graphics context to read
     */
    private void captureClip(Graphics g) {
        this.clipX = g.getClipX();
        this.clipY = g.getClipY();
        this.clipWidth = g.getClipWidth();
        this.clipHeight = g.getClipHeight();
        // Caches the far edges so clipTo can clamp without reading g again.
        this.clipRight = this.clipX + this.clipWidth;
        this.clipBottom = this.clipY + this.clipHeight;
    }

    /**
     * Intersects the saved clip rectangle with [x, y, x+w, y+h] and applies
     * it to g. Returns false (without modifying the clip) if the intersection
     * is empty.
     *
     * @param g graphics context
     * @param x left edge of the desired clip region
     * @param y top edge of the desired clip region
     * @param w width of the desired clip region
     * @param h height of the desired clip region
     * @return true if the clip was applied
     */
    private boolean clipTo(Graphics g, int x, int y, int w, int h) {
        int clampedX = x;
        int clampedRight = x + w;
        if (clampedX < this.clipX) {
            clampedX = this.clipX;
        }
        if (clampedRight > this.clipRight) {
            clampedRight = this.clipRight;
        }
        // An empty intersection leaves g's clip as it was.
        if (clampedRight <= clampedX) {
            return false;
        }
        int clampedY = y;
        int clampedBottom = y + h;
        if (clampedY < this.clipY) {
            clampedY = this.clipY;
        }
        if (clampedBottom > this.clipBottom) {
            clampedBottom = this.clipBottom;
        }
        if (clampedBottom <= clampedY) {
            return false;
        }
        g.setClip(clampedX, clampedY, clampedRight - clampedX, clampedBottom - clampedY);
        return true;
    }

    static String substring(String text, int start, int end) {
        return text.substring(start, end);
    }
}

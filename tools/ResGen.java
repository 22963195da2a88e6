// Build and run (from the project root; writes src/main/resources/res.dat, the sounds and c2m_logo.png):
// javac -d /tmp/resgen tools/*.java && java -Djava.awt.headless=true -cp /tmp/resgen ResGen
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;
import javax.imageio.ImageIO;

/**
 * Writes res.dat: big-endian int N, N * (int offset, int length), then the entries. Font data at 0,2,..12
 * (GlyphFont.readFontData's layout), glyph sheets at 1,3,..13, city maps at 14..26 (CityMaps), and the
 * placeholder pictures of SpriteManager.tileTableNormal/Wide. A picture entry is short frame width, short frame
 * height, short frame count, then a PNG with the frames side by side (read by Sprite.load).
 */
public class ResGen {
    /**
     * Paths are relative to the project root, where the build command is run.
     */
    static final String RES = "src/main/resources/";

    /**
     * Placeholder pictures by SpriteManager sprite index (res.dat id = tileTableNormal/Wide[2 * index]; 78 has none):
     * index, width, height, frames, colour. Each frame is a flat fill with a darker outline and its number
     * (top-left on the text-carrying 6, 9, 18);
     * drawn differently (see picture()): 2 header parts, 7 arrows, 12-14 dialog borders, 21 and 57-69 rings.
     */
    static final int[][] PICTURES = {
        {0, 200, 120, 1, 0x2E5E8E}, // title picture
        {1, 240, 320, 1, 0x5A3C22}, // background (tiled across)
        {2, 220, 52, 3, 0x24466E}, // menu header: top 52, middle 8, bottom 20 rows used
        {3, 160, 150, 1, 0x3C6E9E}, // loading picture
        {4, 64, 96, 1, 0xC08040}, // avatar 301
        {5, 64, 96, 1, 0xD070A0}, // avatar 300
        {6, 170, 22, 2, 0x6A4A2A}, // menu button: normal, selected
        {7, 12, 12, 8, 0xE0E0E0}, // arrows up, down, left, right, then lit
        {8, 40, 32, 4, 0x808080}, // achievement icons: locked, 3 tiers (3-px margin shows the grid cursor)
        {9, 200, 80, 3, 0x4A2A6A}, // achievement detail panel
        {10, 32, 32, 1, 0x909090},
        {11, 32, 32, 1, 0x909090},
        {12, 8, 8, 8, 0xFFFFFF}, // dialog border, style 2
        {13, 8, 8, 8, 0xA35F23}, // dialog border, style 0
        {14, 8, 8, 8, 0x008AE5}, // dialog border, styles 1 and 3
        {15, 32, 32, 1, 0x909090},
        {16, 32, 32, 1, 0x909090},
        {17, 32, 32, 1, 0x909090},
        {18, 64, 22, 3, 0x503020}, // dialog buttons by style
        {19, 240, 292, 1, 0x3A7A3A}, // overview map with the city names
        {20, 32, 32, 1, 0x2A5A2A}, // map background tile
        {21, 20, 20, 1, 0xFFFF00}, // map cursor (ring)
        {22, 12, 12, 7, 0xE0E0E0}, // city nodes
        {23, 48, 32, 1, 0xA0A0A0}, // transport icon
        {24, 48, 32, 1, 0x60A0E0}, // transport icon
        {25, 48, 32, 1, 0xE0A060}, // transport icon
        {26, 48, 32, 1, 0xE06060}, // transport icon
        {27, 48, 80, 1, 0xC08040}, // summary figure
        {28, 48, 80, 1, 0xD070A0}, // summary figure
        {29, 48, 80, 1, 0xC08040}, // bankrupt figure
        {30, 48, 80, 1, 0xD070A0}, // bankrupt figure
        {31, 40, 48, 1, 0xE0C040}, // trophy
        {32, 120, 60, 1, 0x2A6A2A}, // town sign
        {33, 220, 100, 1, 0x4A6A8A}, // summary scene
        {34, 220, 100, 1, 0x4A6A8A}, // summary scene
        {35, 220, 100, 1, 0x4A6A8A}, // summary scene
        {36, 220, 100, 1, 0x4A6A8A}, // summary scene
        {37, 32, 32, 18, 0x707070}, // street tiles
        {38, 32, 32, 4, 0x2A8A2A}, // decorations
        {39, 16, 32, 2, 0xFFD000}, // exit arrows
        {40, 16, 16, 8, 0xFF4040}, // open-venue marker
        {41, 32, 48, 4, 0x8A3A1A}, // venue doors (top 12 rows clear: the street highlight's corner)
        {42, 24, 32, 25, 0x2060E0}, // player marker 300
        {43, 24, 32, 25, 0xE04080}, // player marker 301
        {44, 48, 64, 4, 0xB05050}, // houses of city 0 (44-69 clear 3 px at the sides and top: street highlight)
        {45, 48, 64, 4, 0x50B050}, // houses of city 1
        {46, 48, 64, 4, 0x5050B0}, // houses of city 2
        {47, 48, 64, 4, 0xB0B050}, // houses of city 3
        {48, 48, 64, 4, 0xB050B0}, // houses of city 4
        {49, 48, 64, 4, 0x50B0B0}, // houses of city 5
        {50, 48, 64, 4, 0xC08040}, // houses of city 6
        {51, 48, 64, 4, 0x8040C0}, // houses of city 7
        {52, 48, 64, 4, 0x40C080}, // houses of city 8
        {53, 48, 64, 4, 0x909090}, // houses of city 9
        {54, 48, 64, 4, 0xC06080}, // houses of city 10
        {55, 48, 64, 4, 0x6080C0}, // houses of city 11
        {56, 48, 64, 4, 0x80C060}, // houses of city 12
        {57, 48, 64, 4, 0xFFD000}, // owned-house overlay (ring), city 0
        {58, 48, 64, 4, 0xFFD000}, // owned-house overlay (ring), city 1
        {59, 48, 64, 4, 0xFFD000}, // owned-house overlay (ring), city 2
        {60, 48, 64, 4, 0xFFD000}, // owned-house overlay (ring), city 3
        {61, 48, 64, 4, 0xFFD000}, // owned-house overlay (ring), city 4
        {62, 48, 64, 4, 0xFFD000}, // owned-house overlay (ring), city 5
        {63, 48, 64, 4, 0xFFD000}, // owned-house overlay (ring), city 6
        {64, 48, 64, 4, 0xFFD000}, // owned-house overlay (ring), city 7
        {65, 48, 64, 4, 0xFFD000}, // owned-house overlay (ring), city 8
        {66, 48, 64, 4, 0xFFD000}, // owned-house overlay (ring), city 9
        {67, 48, 64, 4, 0xFFD000}, // owned-house overlay (ring), city 10
        {68, 48, 64, 4, 0xFFD000}, // owned-house overlay (ring), city 11
        {69, 48, 64, 4, 0xFFD000}, // owned-house overlay (ring), city 12
        {70, 32, 32, 1, 0x909090},
        {71, 56, 18, 1, 0x6A4A2A}, // poker action button
        {72, 20, 20, 1, 0xE0A020}, // HUD "Menu" icon (width set in main to hold string 290)
        {73, 10, 10, 1, 0xE0C040}, // poker chip (bets)
        {74, 236, 22, 1, 0x303848}, // HUD bar, soft-key bar
        {75, 230, 16, 1, 0x485068}, // HUD inner panel (town name), 74's width - 2 * hudPad
        {76, 230, 16, 1, 0x485068}, // HUD inner panel (reputation, cash)
        {77, 12, 12, 1, 0xFFFFFF}, // poker dealer button
        {79, 70, 8, 1, 0x40C040}, // reputation bar
        {80, 3, 8, 2, 0xFFFFFF}, // reputation bar ends
        {81, 32, 32, 1, 0x909090},
        {82, 32, 32, 1, 0x909090},
        {83, 32, 32, 1, 0x909090},
        {84, 32, 32, 1, 0x909090},
        {85, 32, 32, 1, 0x909090},
        {86, 32, 32, 1, 0x909090},
        {87, 32, 32, 1, 0x909090},
        {88, 32, 32, 1, 0x909090},
        {89, 32, 32, 1, 0x909090},
        {90, 32, 32, 1, 0x909090},
        {91, 32, 32, 1, 0x909090},
        {92, 32, 32, 1, 0x909090},
        {93, 32, 32, 1, 0x909090},
        {94, 32, 32, 1, 0x909090},
        {95, 32, 32, 1, 0x909090},
        {96, 32, 32, 1, 0x909090},
        {97, 32, 32, 1, 0x909090},
        {98, 32, 32, 1, 0x909090},
        {99, 32, 32, 1, 0x909090},
        {100, 32, 32, 1, 0x909090},
        {101, 32, 32, 1, 0x909090},
        {102, 32, 32, 1, 0x909090},
        {103, 32, 32, 1, 0x909090},
        {104, 32, 32, 1, 0x909090},
        {105, 32, 32, 1, 0x909090},
        {106, 32, 32, 1, 0x909090},
        {107, 32, 32, 1, 0x909090},
        {108, 32, 32, 1, 0x909090},
        {109, 32, 32, 1, 0x909090},
        {110, 32, 32, 1, 0x909090},
        {111, 32, 32, 1, 0x909090},
        {112, 32, 32, 1, 0x909090},
        {113, 32, 32, 1, 0x909090},
        {114, 32, 32, 1, 0x909090},
        {115, 32, 32, 1, 0x909090},
        {116, 32, 32, 1, 0x909090},
        {117, 32, 32, 1, 0x909090},
        {118, 32, 32, 1, 0x909090},
        {119, 32, 32, 1, 0x909090},
        {120, 32, 32, 1, 0x909090},
        {121, 32, 32, 1, 0x909090},
        {122, 32, 32, 1, 0x909090},
        {123, 32, 32, 1, 0x909090},
        {124, 32, 32, 1, 0x909090},
        {125, 32, 32, 1, 0x909090},
        {126, 30, 30, 1, 0x881C1C}, // poker opponent 0 (opponentColors colour)
        {127, 30, 30, 1, 0xA07C53}, // poker opponent 1 (opponentColors colour)
        {128, 30, 30, 1, 0x7A9EA4}, // poker opponent 2 (opponentColors colour)
        {129, 30, 30, 1, 0xA87A7C}, // poker opponent 3 (opponentColors colour)
        {130, 30, 30, 1, 0x84A8AD}, // poker opponent 4 (opponentColors colour)
        {131, 30, 30, 1, 0x303030}, // poker opponent 5 (opponentColors colour)
        {132, 30, 30, 1, 0x945A36}, // poker opponent 6 (opponentColors colour)
        {133, 30, 30, 1, 0x749DA3}, // poker opponent 7 (opponentColors colour)
        {134, 30, 30, 1, 0x8099B8}, // poker opponent 8 (opponentColors colour)
        {135, 30, 30, 1, 0x9080A7}, // poker opponent 9 (opponentColors colour)
        {136, 30, 30, 1, 0x306434}, // poker opponent 10 (opponentColors colour)
        {137, 30, 30, 1, 0x48784E}, // poker opponent 11 (opponentColors colour)
        {138, 30, 30, 1, 0xA0917C}, // poker opponent 12 (opponentColors colour)
        {139, 32, 32, 1, 0x909090},
        {140, 32, 32, 1, 0x909090},
        {141, 32, 32, 1, 0x909090},
        {142, 32, 32, 1, 0x909090},
        {143, 32, 32, 1, 0x909090},
        {144, 32, 32, 1, 0x909090},
        {145, 32, 32, 1, 0x909090},
        {146, 32, 32, 1, 0x909090},
        {147, 32, 32, 1, 0x909090},
        {148, 32, 32, 1, 0x909090},
        {149, 32, 32, 1, 0x909090},
        {150, 32, 32, 1, 0x909090},
        {151, 32, 32, 1, 0x909090},
        {152, 32, 32, 1, 0x909090},
        {153, 32, 32, 1, 0x909090},
        {154, 32, 32, 1, 0x909090},
        {155, 32, 32, 1, 0x909090},
        {156, 32, 32, 1, 0x909090},
        {157, 32, 32, 1, 0x909090},
        {158, 8, 8, 35, 0xE8B890}, // seat hand (poker)
        {159, 8, 8, 35, 0xE8B890}, // seat hand (poker)
        {160, 8, 8, 35, 0xE8B890}, // seat hand (poker)
        {161, 8, 8, 35, 0xE8B890}, // seat hand (poker)
        {162, 20, 28, 1, 0xFFFFFF}, // poker card face
        {163, 20, 28, 1, 0x2040A0}, // poker card back
        {164, 10, 14, 1, 0x2040A0}, // poker card back, small (opponents' hands)
        {165, 32, 32, 1, 0x909090},
        {166, 32, 32, 1, 0x909090},
        {167, 96, 32, 1, 0xFFFFFF}, // speech balloon, 3 parts across
    };

    /**
     * Fonts 0..6: point size, bold, glyph colour, outline colour (-1 none), spacing, -lineGap of
     * SpriteManager.entryTable. Bold 12 joins the i-dot to its stem (i looks like l); 13 keeps them apart.
     */
    static final int[][] FONTS = {
        {13, 1, 0xFFFFFF, 0x000000, 4, 2}, // titles, balloons (entryTable spacing -4)
        {13, 1, 0xFFFFFF, 0x000000, 0, 2}, // menu items, soft keys
        {14, 1, 0xFFFFFF, 0x000000, 0, 2}, // large mode, town sign
        {11, 0, 0xFFFFFF, 0x000000, 0, 0}, // HUD
        {13, 1, 0xFFE040, 0x000000, 0, 0}, // body text, selected item
        {13, 1, 0xFFFFFF, 0x000000, 0, 0}, // unselected item, dialog values
        {13, 1, 0x202020, -1, 0, 0},       // dialog labels on white, seat chip counts
    };

    /** CityMapScreen.paintMap's label anchors of the 13 city nodes (but 12 above its node: clear of 9's). */
    static final int[] NAME_ANCHORS = {2, 2, 2, 1 | 32, 2, 1 | 32, 1, 2 | 8, 2 | 8, 1 | 32, 8 | 32, 8 | 32, 1 | 32};

    /**
     * Filled by font(), read by width(); the fonts must be built before any width is taken.
     */
    static final byte[][] ADVANCES = new byte[FONTS.length][];
    static String lang;
    static int[] nodes;

    static final String[] SOUNDS = {"menu", "win", "buy_house", "map_unlock", "reward_achieved", "player_leaves",
        "poker_win", "Wood_click", "Round_Button_bleep", "popup_box", "sell_house", "card_deal", "card_fold",
        "chips_bet", "flash", "key", "player_check_knock"};

    public static void main(String[] args) throws IOException {
        String manager = Files.readString(Path.of("src/main/java/SpriteManager.java"));
        // Both tables are read from the Java source, so a changed sprite table needs a rerun of
        // this tool.
        int[] idsA = table(manager, "tileTableNormal"), idsB = table(manager, "tileTableWide");
        lang = Files.readString(Path.of(RES + "language"));
        nodes = table(Files.readString(Path.of("src/main/java/CityMapScreen.java")), "nodeCoords");
        // The count is fixed: every res.dat id in the two tables must be below 197, or the store
        // throws.
        byte[][] entries = new byte[197][];
        for (int f = 0; f < FONTS.length; f++) {
            // Font f writes its metrics to entry 2f and its glyph sheet to 2f + 1.
            font(FONTS[f], entries, f * 2);
        }
        // paintWorld centres string 290 (font 1, or 2 in large mode) on 72 but measures it in font 3 (or 2)
        String menu = text(290);
        for (int[] p : PICTURES) {
            if (p[0] == 72) {
                // Centred by its font-3 width w3, the text starts at (W - w3) / 2; font-1 text of
                // width w1 then stays inside only if W >= 2 * w1 - w3. Font 2 measures itself, so
                // W >= w2 is enough there. 6 px is added as margin.
                p[1] = Math.max(2 * width(1, menu) - width(3, menu), width(2, menu)) + 6;
            }
        }
        for (int city = 0; city < 13; city++) {
            // Uses ids 14..26, which must not clash with any id in the sprite tables.
            entries[14 + city] = CityMaps.build(city);
        }
        for (int[] p : PICTURES) {
            byte[] data = picture(p);
            for (int[] ids : new int[][] {idsA, idsB}) {
                // A negative id means the table has no entry for this sprite; the same data may go
                // to both tables' ids.
                if (ids[p[0] * 2] >= 0) {
                    entries[ids[p[0] * 2]] = data;
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(entries.length);
        // Data starts after the 4-byte count and 8 bytes per entry: with 197 entries the first
        // entry is at 1580.
        int offset = 4 + entries.length * 8;
        for (byte[] e : entries) {
            // A missing entry is written as offset 0 and length 0, and takes no data bytes.
            out.writeInt(e == null ? 0 : offset);
            out.writeInt(e == null ? 0 : e.length);
            offset += e == null ? 0 : e.length;
        }
        for (byte[] e : entries) {
            if (e != null) {
                out.write(e);
            }
        }
        Files.write(Path.of(RES + "res.dat"), bytes.toByteArray());
        // silent Standard MIDI File: one track, end of track after 192 ticks (1 s)
        byte[] midi = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 5, (byte) 0x81, 0x40, (byte) 0xFF, 0x2F, 0};
        for (String s : SOUNDS) {
            Files.write(Path.of(RES + s + ".mid"), midi);
        }
        BufferedImage logo = new BufferedImage(120, 60, BufferedImage.TYPE_INT_ARGB);
        box(logo.createGraphics(), 0, 0, 120, 60, 0xE8E8E8);
        ImageIO.write(logo, "png", Path.of(RES + "c2m_logo.png").toFile());
        System.out.println("res.dat: " + bytes.size() + " bytes");
    }

    /** English text of a string id (the first section of the language file). */
    static String text(int id) {
        // (?m) makes ^ and $ match at every line; find() takes the first match, hence the first
        // section. A missing id gives "".
        Matcher m = Pattern.compile("(?m)^" + id + "\t(.*)$").matcher(lang);
        return m.find() ? m.group(1) : "";
    }

    static int width(int font, String s) {
        // Each char adds its advance plus the font's spacing; only chars 32..126 have an advance,
        // others index outside the array.
        return s.chars().map(c -> ADVANCES[font][c - 32] + FONTS[font][4]).sum();
    }

    static int[] table(String source, String name) {
        Matcher m = Pattern.compile(name + " = \\{([^}]*)\\}").matcher(source);
        // The source must contain "name = {" with one space on each side of "="; otherwise m.group
        // throws IllegalStateException.
        m.find();
        return Pattern.compile(",").splitAsStream(m.group(1)).mapToInt(s -> Integer.parseInt(s.trim())).toArray();
    }

    /** Glyph sheet (frame k = char 32+k, printable ASCII, clipped to its cell) at id+1 and its metrics at id. */
    static void font(int[] spec, byte[][] entries, int id) throws IOException {
        Font awt = new Font("DejaVu Sans Condensed", spec[1] == 1 ? Font.BOLD : Font.PLAIN, spec[0]);
        // With an outline colour, glyphs get a 1-px outline, and the cell grows by 2 px both ways.
        int edge = spec[3] < 0 ? 0 : 1, cw = 0;
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        FontMetrics fm = g.getFontMetrics(awt);
        int[] shift = new int[95];
        for (int k = 0; k < 95; k++) {
            // ink left of the pen (J, j) is moved into the cell; the cell holds the widest ink or advance
            String s = String.valueOf((char) (32 + k));
            Rectangle r = awt.createGlyphVector(g.getFontRenderContext(), s).getPixelBounds(null, 0, 0);
            // r.x is negative when ink reaches left of the pen; the glyph is then drawn that many
            // px further right.
            shift[k] = Math.max(0, -r.x);
            cw = Math.max(cw, shift[k] + Math.max(fm.charWidth(32 + k), r.x + r.width) + 2 * edge);
        }
        // The height before the crop: ascent plus descent plus the outline.
        int ch = fm.getAscent() + fm.getDescent() + 2 * edge;
        BufferedImage sheet = new BufferedImage(cw * 95, ch, BufferedImage.TYPE_INT_ARGB);
        g = sheet.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(awt);
        byte[] advances = ADVANCES[id / 2] = new byte[95];
        for (int k = 0; k < 95; k++) {
            String s = String.valueOf((char) (32 + k));
            int x = k * cw + edge + shift[k], y = edge + fm.getAscent();
            // Clipped to the cell, so outline and overhang never reach the next glyph's frame.
            g.setClip(k * cw, 0, cw, ch);
            if (edge > 0) {
                g.setColor(new Color(spec[3]));
                // d runs over the 3x3 offsets -1..1 in x and y; the outline is drawn at each of
                // them, then the glyph on top.
                for (int d = 0; d < 9; d++) {
                    g.drawString(s, x + d % 3 - 1, y + d / 3 - 1);
                }
            }
            g.setColor(new Color(spec[2]));
            g.drawString(s, x, y);
            // The advance counts one outline pixel on top of the font's own width.
            advances[k] = (byte) (fm.charWidth(32 + k) + edge);
        }
        // crop the rows no glyph uses
        int top = ch, bottom = 0;
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < sheet.getWidth(); x++) {
                // Only the alpha byte is tested: any non-transparent pixel counts as ink.
                if (sheet.getRGB(x, y) >>> 24 != 0) {
                    top = Math.min(top, y);
                    bottom = y;
                }
            }
        }
        sheet = sheet.getSubimage(0, top, sheet.getWidth(), bottom + 1 - top);
        entries[id + 1] = frames(sheet, cw, sheet.getHeight(), 95);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Line height = cropped sheet height + 1 + lineGap; e.g. a 14-row sheet with gap 2 gives
        // 17. Then 95 advances and 95 zero bytes follow.
        data.write(new byte[] {0, 0, 1 << 5, (byte) spec[4], (byte) (sheet.getHeight() + 1 + spec[5]), 95, 0, 0});
        data.write(advances);
        data.write(new byte[95]);
        entries[id] = data.toByteArray();
    }

    static byte[] picture(int[] p) throws IOException {
        int i = p[0], w = p[1], h = p[2], n = p[3], c = p[4];
        BufferedImage img = new BufferedImage(w * n, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        // Halves each channel; the mask drops bits shifted across channels: 0xFFD000 gives
        // 0x7F6800.
        int dark = c >> 1 & 0x7F7F7F;
        // clear margins (left and right, top, bottom) where a highlight drawn before the picture must show
        int[] m = i == 8 ? new int[] {3, 3, 3}
            : i >= 44 && i <= 69 ? new int[] {3, 3, 0} : new int[] {0, i == 41 ? 12 : 0, 0};
        for (int k = 0; k < n; k++) {
            int x = k * w;
            if (i == 2) {
                // header parts share one frame size: top, middle (repeated every 8 rows) and bottom
                int used = new int[] {52, 8, 20}[k];
                fill(g, x, 0, w, used, c);
                fill(g, x, 0, 1, used, dark);
                fill(g, x + w - 1, 0, 1, used, dark);
                // Frame 0 gets a top line, frame 2 a bottom line at row used - 1, and the middle
                // frame none (width 0).
                fill(g, x, k == 2 ? used - 1 : 0, k == 1 ? 0 : w, 1, dark);
            } else if (i == 7) {
                int[] xs = {0, w / 2, w}, ys = {h, 0, h};
                g.setColor(new Color(k < 4 ? c : 0xFFD000));
                // The triangle points up; quarter turns 0, 2, 3, 1 give up, down, left, right.
                // Rotating about the frame centre keeps it in its cell.
                g.rotate(Math.PI / 2 * new int[] {0, 2, 3, 1}[k & 3], x + w / 2.0, h / 2.0);
                g.translate(x, 0);
                g.fillPolygon(xs, ys, 3);
                // The transform is reset after each frame, so the turns do not add up.
                g.setTransform(new java.awt.geom.AffineTransform());
            } else if (i >= 12 && i <= 14) {
                // dialog border: frames TL, T, TR, R, BR, B, BL, L; a dark line on the outer sides
                fill(g, x, 0, w, h, c);
                // Side bits: 1 top, 2 right, 4 bottom, 8 left; TL is 9. Each line below is 2 px
                // thick if its bit is set, otherwise 0.
                int side = new int[] {9, 1, 3, 2, 6, 4, 12, 8}[k];
                fill(g, x, 0, w, (side & 1) * 2, 0x404040);
                fill(g, x + w - 2, 0, (side & 2), h, 0x404040);
                fill(g, x, h - 2, w, (side & 4) / 2, 0x404040);
                fill(g, x, 0, (side & 8) / 4, h, 0x404040);
            } else if (i == 21 || i >= 57 && i <= 69) {
                g.setColor(new Color(c));
                g.setStroke(new BasicStroke(2));
                // The 2-px stroke is inset by the margins, so the ring leaves the highlight area
                // clear.
                g.drawRect(x + 1 + m[0], 1 + m[1], w - 2 - 2 * m[0], h - 2 - m[1] - m[2]);
            } else {
                box(g, x + m[0], m[1], w - 2 * m[0], h - m[1] - m[2], c);
                if (n > 1 && w >= 10 && h >= 10) {
                    g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
                    // Weighted brightness 3:6:1; a sum over 1400 gets black digits. White gives
                    // 2550, 0x808080 gives 1280 and so gets white digits.
                    g.setColor((c >> 16 & 255) * 3 + (c >> 8 & 255) * 6 + (c & 255) > 1400 ? Color.BLACK : Color.WHITE);
                    String s = String.valueOf(k);
                    if (i == 6 || i == 9 || i == 18) {
                        g.drawString(s, x + 3, 10); // text is drawn centred on these
                    } else {
                        // Centred in the area inside the margins, with the baseline about 4 px
                        // below the middle.
                        g.drawString(s, x + (w - g.getFontMetrics().stringWidth(s)) / 2, (h + m[1] - m[2]) / 2 + 4);
                    }
                }
            }
        }
        if (i == 19) {
            // city names beside the 12x12 nodes, drawn from their top-left at CityMapScreen.nodeCoords
            g.setFont(new Font("DejaVu Sans Condensed", Font.BOLD, 10));
            g.setColor(Color.WHITE);
            for (int k = 0; k < 13; k++) {
                String s = text(250 + k).toUpperCase();
                int a = NAME_ANCHORS[k], tw = g.getFontMetrics().stringWidth(s);
                int nx = nodes[2 * k], ny = nodes[2 * k + 1];
                // Anchor bits: 1 centres the label on the 12-px node (nx + 6), 8 ends it 2 px left
                // of the node, otherwise it starts 2 px right (nx + 14).
                int tx = (a & 1) != 0 ? nx + 6 - tw / 2 : (a & 8) != 0 ? nx - 2 - tw : nx + 14;
                // 32 puts the baseline just above the node, 2 beside it, otherwise below it.
                int ty = (a & 32) != 0 ? ny - 2 : (a & 2) != 0 ? ny + 10 : ny + 21;
                // Clamped so every label stays within the picture's width.
                g.drawString(s, Math.max(1, Math.min(w - 1 - tw, tx)), ty);
            }
        }
        return frames(img, w, h, n);
    }

    static void fill(Graphics2D g, int x, int y, int w, int h, int c) {
        g.setColor(new Color(c));
        g.fillRect(x, y, w, h);
    }

    /** Flat fill with a 1-px darker outline. */
    static void box(Graphics2D g, int x, int y, int w, int h, int c) {
        // Outline first, then the inner fill 1 px in; w and h below 2 leave only the outline
        // colour.
        fill(g, x, y, w, h, c >> 1 & 0x7F7F7F);
        fill(g, x + 1, y + 1, w - 2, h - 2, c);
    }

    static byte[] frames(BufferedImage img, int w, int h, int n) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.writeShort(w);
        data.writeShort(h);
        data.writeShort(n);
        // palette PNG: a third smaller than ARGB for these few-colour pictures
        int w2 = img.getWidth(), h2 = img.getHeight();
        int[] px = img.getRGB(0, 0, w2, h2, null, 0, w2);
        // Distinct ARGB values in first-seen order, alpha included, so transparent pixels keep
        // their own palette entry.
        int[] palette = IntStream.of(px).distinct().toArray();
        // With more than 256 colours the ARGB image is written unchanged.
        if (palette.length <= 256) {
            IndexColorModel cm = new IndexColorModel(8, palette.length, palette, 0, true, -1, DataBuffer.TYPE_BYTE);
            img = new BufferedImage(w2, h2, BufferedImage.TYPE_BYTE_INDEXED, cm);
            img.setRGB(0, 0, w2, h2, px, 0, w2);
        }
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

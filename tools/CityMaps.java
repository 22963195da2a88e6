import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * City street maps, res.dat entries 14..26, in CityMapScreen.loadLevel's layout (big-endian):
 * byte 0, byte 0, byte city, byte mode 0, byte rows, byte cols, rows*cols tile frames of picture 37,
 * short n, n * (short y, short x, short flags, short house) in increasing y (house = slot + 1, 0 none),
 * short rects, rects * (short left, short top, short right, short bottom), rect k for house slot k-1.
 * Tiles: 0/1/8/9 grass, 2 yard, 3 pavement, 4 kerb, 5 road, 6 road centre line, 10 far pavement,
 * 12 crossing, 13 junction, 7 side road up to the top edge, 15 side road down to the bottom edge.
 * Each slot's block is 128 px: house (48x64) at y 80, its venue door (32x48) at y 96, decorations at y 112
 * and across the road at y 248 (entries below the player's y 144 are what make the player marker drawn).
 */
public class CityMaps {
    /** CareerData.townData[city][2]. */
    static final int[] STATIONS = {5, 5, 6, 6, 7, 6, 7, 7, 7, 9, 9, 8, 11};
    /**
     * T is the tile size; SIDE is the gap, in pixels, left for the side road between two blocks.
     */
    static final int T = 32, ROWS = 10, START = 64, BLOCK = 128, SIDE = 64;
    static final int HOUSE_Y = 80, DOOR_Y = 96, DECO_Y = 112, FAR_Y = 248;
    static final int[] ROW_TILES = {0, 0, 2, 2, 3, 4, 5, 6, 10, 0};
    static final int[] SIDE_TILES = {7, 7, 7, 7, 12, 12, 13, 13, 12, 15};

    static byte[] build(int city) {
        // The side road sits before slot n / 2. For n = 5: houses at 64, 192, 384, 512, 640, x
        // ends at 768, cols = 800 / 32 = 25, sideCol = (384 - 64) / 32 = 10.
        int n = STATIONS[city], side = n / 2;
        int[] hx = new int[n];
        int x = START;
        for (int s = 0; s < n; s++) {
            if (s == side) {
                x += SIDE;
            }
            hx[s] = x;
            x += BLOCK;
        }
        // One column more than the houses need, so the last block has road beyond it.
        int cols = (x + T) / T, sideCol = (hx[side] - SIDE) / T;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[] {0, 0, (byte) city, 0, ROWS, (byte) cols});
            for (int r = 0; r < ROWS; r++) {
                for (int c = 0; c < cols; c++) {
                    int t = c == sideCol ? SIDE_TILES[r] : ROW_TILES[r];
                    // Rows 0, 1 and 9 get grass variants, picked by a fixed hash of column, row
                    // and city, so every build gives the same bytes.
                    if ((r < 2 || r == 9) && c != sideCol) {
                        t = new int[] {0, 1, 8, 9}[(c * 7 + r * 3 + city * 5) * 13 % 17 & 3];
                    }
                    out.writeByte(t);
                }
            }
            // Four entries per slot: house, door, and two decorations.
            out.writeShort(n * 4);
            int[][] kinds = {{HOUSE_Y, 0, 256}, {DOOR_Y, 56, 512}, {DECO_Y, 92, 1024}, {FAR_Y, 24, 1024}};
            // Written kind by kind, so y runs 80, 96, 112, 248 and the increasing-y order holds.
            for (int k = 0; k < 4; k++) {
                for (int s = 0; s < n; s++) {
                    out.writeShort(kinds[k][0]);
                    // The door sits 56 px right of its house, past the house's 48 px width.
                    out.writeShort(hx[s] + kinds[k][1]);
                    // The kind's bit plus a frame 0..3; some houses also get 4096.
                    out.writeShort(kinds[k][2] + ((s * (k + 1) + city + k) & 3) + (k == 0 && (s * 5 + city) % 3 == 0 ? 4096 : 0));
                    // Only houses and doors carry slot + 1; decorations carry 0.
                    out.writeShort(k < 2 ? s + 1 : 0);
                }
            }
            out.writeShort(n);
            for (int s = 0; s < n; s++) {
                // Rect k is the 48x64 box of house k at y 80, the same x and y as its house entry.
                out.writeShort(hx[s]);
                out.writeShort(HOUSE_Y);
                out.writeShort(hx[s] + 48);
                out.writeShort(HOUSE_Y + 64);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

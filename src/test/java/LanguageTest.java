/*
 * Checks the English text bundle. Every string id the game uses must have non-blank text, and each
 * template the code fills in must contain its bracketed placeholders. The ids come from fixed
 * ranges plus ids stored in the career data's town table and achievement list. Only init is
 * needed, not the full game boot.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The text bundle: every string id the code uses has its English text and placeholders. */
public class LanguageTest {
    // literal ids: soft keys, loading/pause, menu scripts (titles, options, messages, cycle options), menus 25/32/40-43,
    // HUD, achievements, greetings, help pages, venue messages, tutorials, quick game, cities, transports, dialogs,
    // achievement titles, confirmations, summary, balloons
    private static final int[][] USED = { { 0, 3 }, { 5, 7 }, { 11, 45 }, { 49, 52 }, { 54, 54 }, { 56, 62 },
            { 64, 84 }, { 86, 113 }, { 118, 151 }, { 153, 190 }, { 194, 198 }, { 200, 266 }, { 277, 282 },
            { 290, 290 }, { 311, 316 }, { 339, 350 } };

    @Test
    public void everyUsedIdHasText() {
        Host.init();
        List<Integer> ids = new ArrayList<>();
        for (int[] r : USED) {
            for (int i = r[0]; i <= r[1]; i++) {
                ids.add(i);
            }
        }
        // From each town row the test takes column 0, the sum of columns 15 and 16, and one id per
        // station at columns 28, 30, 32 and so on, with column 2 as the station count.
        for (short[] city : CareerData.townData) {
            ids.add((int) city[0]);
            ids.add(city[15] + city[16]);
            for (int slot = 0; slot < city[2]; slot++) {
                ids.add((int) city[28 + 2 * slot]);
            }
        }
        for (int id : CareerData.achievementTexts) {
            ids.add(id);
        }
        for (int id : ids) {
            // The text is trimmed, so a string of only spaces fails just like a missing one.
            assertFalse("string " + id, Strings.getString(id).trim().isEmpty());
        }
        // Transport names come from CareerData.transportName for codes 501..504, not from a fixed
        // id range.
        for (int transport = 501; transport <= 504; transport++) {
            assertFalse(CareerData.transportName(transport).isEmpty());
        }
        // String 75 must end in a space, since the HUD appends the day number straight after it.
        assertEquals("HUD prefix keeps its space", "Day 3", Strings.getString(75) + 3);
    }

    @Test
    public void templatesHoldThePlaceholdersTheCodeReplaces() {
        Host.init();
        // Each entry is an id followed by the placeholders its text must contain literally,
        // separated by spaces.
        String[] wanted = { "194 [buyIn]", "195 [entryCash]", "196 [price] [transporttype]", "197 [balance] [playerName]",
                "198 [balance] [playerName]", "200 [balance] [playerName]", "201 [balance]", "202 [transporttype]",
                "204 [money]", "205 [money]", "206 [money] [transporttype]", "207 [playerName]", "209 [playerName]",
                "219 [currentTown] [destinationTown] [transportNeeded]", "223 [profit]",
                "225 [day] [minimum] [currentCash]", "227 [day] [minimum] [currentCash]", "229 [pokerBalance]",
                "235 [1prize] [2prize] [3prize]", "239 [competitor] [transportType] [townName]" };
        for (String w : wanted) {
            String[] parts = w.split(" ");
            String text = Strings.getString(Integer.parseInt(parts[0]));
            for (int i = 1; i < parts.length; i++) {
                assertTrue(w, text.contains(parts[i]));
            }
        }
    }
}

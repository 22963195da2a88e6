/*
 * Tests the platform layer the way the game uses it. It covers reading the config and filling a
 * short board table with defaults, a career save and load through the record store, and raw key
 * codes turning into key-event bits with a repeat flag. It also covers string lookup from the
 * language file. Each test calls Host.init, so MIDP works without booting the game.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The platform layer as the game uses it: config, records, keys, text. */
public class PlatformTest {

    @Test
    public void configFileSetsFlagsAndValues() {
        Host.init();
        // readConfigData returns true, and the flags and values below are those of the shipped
        // config file.
        assertTrue(BoxALMidlet.readConfigData());
        assertTrue(BoxALMidlet.soundEnabled);
        assertEquals(400, BoxALMidlet.CFG_D101_Value);
        assertFalse(BoxALMidlet.pauseWithApp);
        assertFalse(BoxALMidlet.customMusicFormat);
        assertEquals(-999, BoxALMidlet.soundDetail);
        assertTrue(BoxALMidlet.CFG_D111_Flag);
        // a board table (record 41) shorter than its 19 entries: the missing ones take the -999 default
        BoxALMidlet.configTable = new java.util.Hashtable();
        BoxALMidlet.configTable.put(new Integer(41), "41,1,2:3");
        BoxALMidlet.configLine = -1;
        BoxALMidlet.loadSettings();
        // Entry 1 takes the two values after the second comma; entry 18, the last of 19, falls
        // back to -999 for both.
        assertArrayEquals(new int[] {2, 3}, BoxALMidlet.boardTable[1]);
        assertArrayEquals(new int[] {-999, -999}, BoxALMidlet.boardTable[18]);
        // Config reading still succeeds after the table was replaced by hand.
        assertTrue(BoxALMidlet.readConfigData());
    }

    @Test
    public void careerSurvivesSaveAndLoad() {
        Host.init();
        // Sets fields across several arrays, saves, resets, then loads, so each assertion checks
        // one value surviving the round trip.
        CareerData.startNewCareer("Ann", 301);
        CareerData.cash = 1234;
        CareerData.houseOwned[5] = true;
        CareerData.achievementUnlocked[3] = true;
        CareerData.townCompleted[2] = true;
        CareerData.saveCareer();
        CareerData.resetCareer();
        // A non-matching name catches a load that silently changes nothing.
        CareerData.playerName = "x";
        CareerData.loadCareer();
        assertTrue(CareerData.hasSave);
        assertEquals("Ann", CareerData.playerName);
        assertEquals(301, CareerData.playerAvatar);
        assertEquals(1234, CareerData.cash);
        assertTrue(CareerData.houseOwned[5]);
        assertTrue(CareerData.achievementUnlocked[3]);
        assertTrue(CareerData.townCompleted[2]);
        // Record 1 exists in the in-memory store once the career has been saved.
        assertNotNull(Strings.readRecord(1));
    }

    @Test
    public void keysBecomeKeyEventsWithRepeat() {
        Host.init();
        BoxALMidlet.readConfigData();
        GameCanvas game = new GameCanvas();
        Engine2.app = game;
        // The static controller must point at a fresh Engine2 for the key calls to reach the game;
        // it is cleared at the end so later tests do not see it.
        Engine2.controller = new Engine2();
        GameCanvas.gameState = 1;
        Engine2.controller.keyPressed(-3);
        game.updateGame();
        // The first press of -3 shows as bit 1 in the low byte, without the repeat flag.
        assertEquals(1, GameCanvas.keyEvents & 0xff);
        assertEquals(0, GameCanvas.keyEvents & GameCanvas.KEY_REPEAT_UP);
        Engine2.controller.keyReleased(-3);
        game.updateGame();
        assertEquals(0, GameCanvas.currentKeys & 1);
        Engine2.controller.keyPressed(-3);
        game.updateGame();
        // Pressing the same key again after its release sets KEY_REPEAT_UP.
        assertTrue((GameCanvas.keyEvents & GameCanvas.KEY_REPEAT_UP) != 0);
        Engine2.controller.keyReleased(-3);
        Engine2.controller.keyPressed(-7);
        Engine2.controller.keyPressed(53);
        game.updateGame();
        // -7 and 53 pressed together give exactly 0x400 plus KEY_NUM0 shifted left by 5, with no
        // other bits set.
        assertEquals(0x400 | GameCanvas.KEY_NUM0 << 5, GameCanvas.keyEvents);
        Engine2.controller = null;
    }

    @Test
    public void textBundleGivesTheStringOfAnId() throws Exception {
        Host.init();
        assertEquals("English", Strings.getString(0));
        String file = new String(Strings.readAll(Strings.class.getResourceAsStream("/language")), "UTF-8");
        // "\n250\t" is five characters long, so adding 5 lands on the start of id 250's text in
        // the raw file.
        int at = file.indexOf("\n250\t") + 5;
        assertEquals(file.substring(at, file.indexOf('\n', at)).trim(), Strings.getString(250));
        // An id with no text gives an empty string rather than null.
        assertEquals("", Strings.getString(599));
    }
}

/*
 * Drives the career flow by stepping GameCanvas.updateGame by hand, feeding keys through keyMask
 * and soft-key presses, then checking CareerData, MenuScreen and the city map. Before each test,
 * boot skips the first-run screens, turns demo mode on and hints off, and closes any dialog; most
 * tests then move to the street with toCity. Private members of the city map and menu screen are
 * reached through reflection. States, menus and results are compared as the raw numbers the game
 * uses.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/** The career and menu jobs, driven through the game's own states, menus and dialogs. */
public class CareerTest {
    static final int LEFT = 1, RIGHT = 2, UP = 4, FIRE = 0x10;
    GameCanvas game;

    @Before
    public void boot() {
        game = Host.boot();
        // Pulls the deadline back 20 s per tick so timed screens expire at once; the 400-tick cap
        // keeps a stuck first run from hanging the test.
        for (int i = 0; i < 400 && MenuScreen.firstRun; i++) {
            GameCanvas.stateDeadline -= 20000;
            tick(1);
        }
        AppConfig.demoMode = true;
        CareerData.hintsEnabled = false;
        MenuScreen.pauseTicks = 0;
        MenuScreen.dialogOpen = false;
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) {
            game.updateGame();
        }
    }

    /**
     * One tick with the keys held, then four with none, so the release and any follow-up are
     * handled before the next assertion.
     */
    void press(int keys) {
        GameCanvas.keyMask = keys;
        tick(1);
        GameCanvas.keyMask = 0;
        tick(4);
    }

    void soft(boolean right) {
        // Soft keys go through queuePress rather than keyMask.
        game.queuePress(right);
        tick(5);
    }

    static Object field(Object o, String name) throws Exception {
        // A null object reads a static field of MenuScreen; otherwise a field declared on the
        // object's own class, not its superclasses.
        Field f = (o == null ? MenuScreen.class : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void station(int slot) throws Exception {
        // Opens the private house dialog for the given station as if the player had walked there.
        Method m = CityMapScreen.class.getDeclaredMethod("showHouseDialog", int.class);
        m.setAccessible(true);
        m.invoke(GameCanvas.cityMap, slot);
    }

    /** A fresh career in the street of city 0 (state 7). */
    void toCity() {
        CareerData.startNewCareer("Ann", 300);
        GameCanvas.setGameState(6);
        tick(1);
        // State 6 loads the city; up to 400 ticks are allowed for it to reach state 7.
        for (int i = 0; i < 400 && GameCanvas.gameState != 7; i++) {
            tick(1);
        }
        tick(2);
        assertEquals(7, GameCanvas.gameState);
    }

    @Test
    public void newCareerFromNameEntryToTheStreet() {
        MenuScreen.firstRun = true;
        CareerData.hasSave = false;
        CareerData.dayEnded = CareerData.grandFinalWon = true;
        CareerData.rivalScore = CareerData.focusPoints = 5;
        GameCanvas.setGameState(4);
        tick(2);
        GameCanvas.stateDeadline -= 20000;
        for (int i = 0; i < 400 && GameCanvas.gameState != 5; i++) {
            tick(1);
        }
        assertEquals(5, GameCanvas.gameState);
        // Menu 22 may come first; its left soft key leads to menu 16, then 40, 41 and the main
        // menu 1.
        if (MenuScreen.menuId == 22) {
            soft(false);
        }
        assertEquals(16, MenuScreen.menuId);
        soft(true);
        assertEquals(40, MenuScreen.menuId);
        press(RIGHT);
        press(UP);
        soft(false);
        assertEquals(41, MenuScreen.menuId);
        press(RIGHT);
        soft(false);
        assertEquals(1, MenuScreen.menuId);
        assertEquals(7, CareerData.playerName.length());
        assertEquals(301, CareerData.playerAvatar);
        assertTrue(CareerData.hasSave);
        // Starting a career must clear the previous career's flags and scores set at the top of
        // the test.
        assertFalse("the last career's day end and Grand Final win", CareerData.dayEnded || CareerData.grandFinalWon);
        assertEquals(0, CareerData.rivalScore + CareerData.focusPoints);
        int items = MenuScreen.itemCount;
        // Refreshing the main menu must not change its item count.
        MenuScreen.refreshMenu(true);
        assertEquals(items, MenuScreen.itemCount);
        press(FIRE);
        for (int i = 0; i < 400 && GameCanvas.gameState != 7; i++) {
            tick(1);
        }
        assertEquals(7, GameCanvas.gameState);
        assertNotNull(GameCanvas.cityMap);
    }

    @Test
    public void houseBoughtSoldAndRefusedWithoutCash() throws Exception {
        toCity();
        int cash = CareerData.cash;
        station(1);
        press(FIRE);
        assertTrue(CareerData.houseOwned[1]);
        // House 1 costs 100, and with the first city's home it makes two houses.
        assertEquals(cash - 100, CareerData.cash);
        assertEquals(2, CareerData.houseCount);
        assertTrue("achievement of the second house", CareerData.achievementUnlocked[0]);
        station(1);
        press(FIRE);
        assertFalse(CareerData.houseOwned[1]);
        // Selling refunds the full 100, back to the starting cash.
        assertEquals(cash, CareerData.cash);
        // With cash at 150, station 3 is refused and cash stays unchanged.
        CareerData.cash = 150;
        station(3);
        press(FIRE);
        assertFalse(CareerData.houseOwned[3]);
        assertEquals(150, CareerData.cash);
    }

    @Test
    public void venueGameAndItsMessage() throws Exception {
        toCity();
        CareerData.venueIndex = 3;
        CareerData.stake = CareerData.venueBuyIn = 100;
        MenuScreen.openDialog(2);
        MenuScreen.showDialog(103, 100);
        int cash = CareerData.cash;
        press(FIRE);
        assertEquals(cash - 100, CareerData.cash);
        assertEquals(550, CareerData.venueType);
        assertNotNull(GameCanvas.gameScene);
        // Result 401 with a 350 stake: cash ends at start - 100 buy-in + 350 = start + 250, and
        // the result is reset to 400 once handled.
        CareerData.gameResult = 401;
        CareerData.stake = 350;
        GameCanvas.setGameState(6);
        tick(1);
        for (int i = 0; i < 400 && GameCanvas.gameState != 7; i++) {
            tick(1);
        }
        tick(1);
        assertEquals(cash + 250, CareerData.cash);
        assertEquals(1, CareerData.firstPlaces);
        assertTrue(CareerData.achievementUnlocked[6]);
        assertTrue(MenuScreen.dialogOpen);
        assertTrue(CareerData.lastMessage.indexOf("350") >= 0);
        assertEquals(400, CareerData.gameResult);
    }

    @Test
    public void hotelVisitGivesUpOnlyTheHousesOwned() throws Exception {
        toCity();
        CareerData.currentTown = 12; // the one city with a hotel; its stations start at 82
        GameCanvas.setGameState(6);
        for (int i = 0; i < 400 && GameCanvas.gameState != 7; i++) {
            tick(1);
        }
        // Result 406 at the hotel must take only the hotel city's house 83, leaving the home in
        // the first city.
        CareerData.houseOwned[83] = true;
        CareerData.houseCount = 2;
        CareerData.gameResult = 406;
        CareerData.venueType = 550;
        CareerData.venueIndex = (Integer) field(GameCanvas.cityMap, "hotelIndex");
        GameCanvas.cityMap.refreshVenues();
        assertFalse(CareerData.houseOwned[83]);
        assertEquals("the home in the first city is still owned", 1, CareerData.houseCount);
    }

    @Test
    public void transportWinOpensTheMapAndALockedCityIsRefused() throws Exception {
        toCity();
        CareerData.gameResult = 401;
        CareerData.venueType = 552;
        CareerData.venueIndex = (Integer) field(GameCanvas.cityMap, "transportIndex");
        CareerData.transportWon = true;
        GameCanvas.cityMap.refreshVenues();
        // Winning at venue type 552 gives transport type 501.
        assertEquals(501, CareerData.transportType);
        press(FIRE);
        tick(2);
        assertTrue((Boolean) field(GameCanvas.cityMap, "mapOpen"));
        // Two presses of key bit 0x8 move the map selection to a locked city, whose town value is
        // above 1.
        press(0x8);
        press(0x8);
        int city = (Integer) field(GameCanvas.cityMap, "selectedIndex");
        assertTrue(CareerData.townData[city][1] > 1);
        press(FIRE);
        // Choosing the locked city opens a dialog and leaves the town at 0; FIRE closes it, UP
        // picks a city with town value 1, and FIRE travels there.
        assertTrue("tutorial 4 explains the transport", MenuScreen.dialogOpen);
        assertEquals(0, CareerData.currentTown);
        press(FIRE);
        press(UP);
        city = (Integer) field(GameCanvas.cityMap, "selectedIndex");
        assertEquals(1, CareerData.townData[city][1]);
        press(FIRE);
        assertEquals(city, CareerData.currentTown);
        assertTrue(GameCanvas.gameState == 6 || GameCanvas.gameState == 7);
    }

    @Test
    public void endOfDayPaysIncomeAndTheDemoEndsThere() {
        toCity();
        CareerData.houseOwned[1] = true;
        CareerData.pokerGamesPlayed = 2;
        int cash = CareerData.cash;
        // The right soft key opens the state 8 menu, where item 1 ends the day.
        soft(true);
        assertEquals(8, GameCanvas.gameState);
        MenuScreen.selectedIndex = 1;
        press(FIRE);
        assertEquals(25, MenuScreen.menuId);
        assertEquals(2, CareerData.day);
        // With house 1 owned and two poker games played, day 2 pays 4.
        assertEquals(cash + 4, CareerData.cash);
        soft(false);
        assertEquals(18, MenuScreen.menuId);
        // In the full version the same route returns to the street and resets the games-played
        // count.
        AppConfig.demoMode = false;
        MenuScreen.selectedIndex = 1;
        MenuScreen.openMenu(2);
        MenuScreen.selectedIndex = 1;
        press(FIRE);
        soft(false);
        assertEquals(7, GameCanvas.gameState);
        assertEquals(0, CareerData.pokerGamesPlayed);
    }

    @Test
    public void achievementStatisticsAndBankruptcy() throws Exception {
        toCity();
        CareerData.achievementUnlocked[2] = true;
        CareerData.firstPlaces = 3;
        GameCanvas.setGameState(8);
        tick(2);
        MenuScreen.selectedIndex = 3;
        press(FIRE);
        assertEquals(42, MenuScreen.menuId);
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        // Two RIGHT presses move the achievement detail from 0 to 2.
        assertEquals(2, field(null, "detailIndex"));
        soft(true);
        GameCanvas.setGameState(8);
        tick(2);
        MenuScreen.selectedIndex = 2;
        press(FIRE);
        assertEquals(43, MenuScreen.menuId);
        byte[] value = MenuScreen.itemTexts.get(1);
        // The second statistics value must be font 4's encoding of "3", the first places set
        // above.
        assertArrayEquals(SpriteManager.fonts[4].encode("3"), value);
        soft(true);
        tick(3);
        // Cash of 50 triggers bankruptcy within three ticks: summary 262, cash back to 300, and
        // state 12 pending or current.
        CareerData.cash = 50;
        tick(3);
        assertEquals(262, CareerData.summaryType);
        assertEquals(300, CareerData.cash);
        assertEquals(12, GameCanvas.pendingGameState >= 0 ? GameCanvas.pendingGameState : GameCanvas.gameState);
    }

    @Test
    public void fullVersionResumesTheCareerAfterARestart() {
        AppConfig.demoMode = false;
        CareerData.startNewCareer("Bo", 300);
        CareerData.cash = 777;
        CareerData.saveCareer();
        GameCanvas.writeSaveRecord();
        // Overwriting the name shows that the restart at state 0, step 10 reloads the saved
        // career.
        CareerData.playerName = "x";
        GameCanvas.gameState = 0;
        GameCanvas.stepIndex = 10;
        tick(1);
        assertEquals("Bo", CareerData.playerName);
        assertEquals(777, CareerData.cash);
        // Restarted in demo mode, the save is dropped; the loop then runs toward state 4 without
        // asserting it.
        AppConfig.demoMode = true;
        GameCanvas.stepIndex = 10;
        GameCanvas.gameState = 0;
        tick(1);
        assertFalse(CareerData.hasSave);
        for (int i = 0; i < 50 && GameCanvas.gameState != 4; i++) {
            tick(1);
        }
    }

    @Test
    public void demoMenusLeadToTheExitScreen() {
        MenuScreen.firstRun = false;
        GameCanvas.setGameState(5);
        tick(2);
        // In demo mode the menu is 18, and its right soft key leads to state 3.
        assertEquals(18, MenuScreen.menuId);
        soft(true);
        assertEquals(3, GameCanvas.gameState);
        GameCanvas.setGameState(4);
        tick(1);
    }
}

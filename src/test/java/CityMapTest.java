/*
 * Checks the street map the map screen builds for each of the 13 cities. The test enters the
 * screen, loads every requested sprite and runs one update. It then expects one house rectangle
 * per station, a house item and a venue-door item for each slot, items sorted by y, and an item
 * below the player. The screen's private arrays are read by reflection, so the test depends on
 * their field names.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.Test;

public class CityMapTest {
    @BeforeClass
    public static void boot() {
        Host.boot();
    }

    /**
     * A renamed field makes getDeclaredField throw NoSuchFieldException, which fails the test
     * instead of skipping the check.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = CityMapScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void everyCityHasAHouseAndAVenueDoorPerStation() throws Exception {
        for (int city = 0; city < 13; city++) {
            CareerData.resetCareer();
            CareerData.currentTown = city;
            CityMapScreen screen = new CityMapScreen();
            screen.enter();
            // Loads exactly as many pending sprites as were requested when the screen was entered,
            // so update runs with its pictures in place.
            for (int i = SpriteManager.countRequested(); i > 0; i--) {
                SpriteManager.loadFirstPending();
            }
            screen.update();
            int n = CareerData.townData[city][2];
            int[] x = (int[]) get(screen, "itemX"), y = (int[]) get(screen, "itemY");
            int[] flags = (int[]) get(screen, "itemFlags"), index = (int[]) get(screen, "itemHouse");
            int[] links = (int[]) get(screen, "houseRects");
            assertEquals("links of city " + city, n, get(screen, "houseRectCount"));
            // Two hit areas per station plus two, one fewer in city 0; for example city 0 with 5
            // stations expects 2*5+2-1 = 11.
            assertEquals("hits of city " + city, 2 * n + 2 - (city == 0 ? 1 : 0), get(screen, "hitCount"));
            int last = (Integer) get(screen, "itemCount") - 1;
            assertTrue("an entry below the player, or the marker is never drawn", y[last] > (Integer) get(screen, "playerY"));
            for (int slot = 0; slot < n; slot++) {
                int house = -1, door = -1;
                for (int i = 0; i <= last; i++) {
                    if (i > 0) {
                        assertTrue(y[i - 1] <= y[i]);
                    }
                    // itemHouse holds slot + 1 for slot items (0 for none); flag 256 marks the
                    // house and 512 the venue door.
                    if (index[i] == slot + 1) {
                        if ((flags[i] & 256) != 0) {
                            house = i;
                        } else if ((flags[i] & 512) != 0) {
                            door = i;
                        }
                    }
                }
                assertTrue("house " + slot + " of city " + city, house >= 0);
                assertTrue("door " + slot + " of city " + city, door >= 0);
                // houseRects keeps four ints per slot, so slot k's left and top sit at 4k and
                // 4k+1.
                assertEquals(x[house], links[slot << 2]);
                assertEquals(y[house], links[(slot << 2) + 1]);
            }
        }
    }
}

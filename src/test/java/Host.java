/*
 * Runs MicroEmulator without a window so MIDP classes work inside JUnit tests. init builds an
 * emulator context from a no-UI display, J2SE input, display and font classes, with resources
 * taken from the class path. It passes that context to Common along with an in-memory record store
 * and an empty MIDlet. boot calls init, then creates one GameCanvas and steps it to the title
 * screen. Both methods are synchronized and guarded by ready and game, so repeated calls from many
 * tests do the setup only once.
 */
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Test harness: MicroEmulator's device, memory RMS and class-path resources, without a window. */
public final class Host {
    /**
     * Has empty lifecycle methods; its binary name "Host$Midlet" is passed to the emulator as a
     * string, so renaming or moving it breaks init.
     */
    public static class Midlet extends MIDlet {
        protected void startApp() {}
        protected void pauseApp() {}
        protected void destroyApp(boolean unconditional) {}
    }

    /**
     * Set only after initMIDlet returns, so a setup that throws leaves it false and the next call
     * tries again.
     */
    private static boolean ready;
    /**
     * Shared by every test that calls boot; created on the first call and reused afterwards.
     */
    static GameCanvas game;

    /** Sets up the emulator once; MIDP classes work in the calling test afterwards. */
    static synchronized void init() {
        if (ready) {
            return;
        }
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            // Resource lookups go through Host's class, so the game reads res.dat, language and
            // sounds from the test class path.
            public java.io.InputStream getResourceAsStream(String name) { return Host.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(context);
        // Selects the system class loader, the in-memory record store and the test Midlet; the
        // list feeds initParams together with the default device description.
        List<String> args = new ArrayList<>(List.of("--usesystemclassloader", "--rms", "memory", "Host$Midlet"));
        common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        common.initMIDlet(true);
        ready = true;
    }

    /** init(), then the game's own boot steps (state 0) up to the title (state 4). */
    static synchronized GameCanvas boot() {
        init();
        if (game == null) {
            game = new GameCanvas();
            Engine2.app = game;
            // Paints once onto an off-screen 240x320 image before stepping the game's boot states.
            Graphics g = Image.createImage(240, 320).getGraphics();
            game.paintScreen(g);
            // At most 200 updates; if state 4 is never reached, boot still returns the game, and
            // the failure shows up in the tests that use it.
            for (int i = 0; i < 200 && GameCanvas.gameState != 4; i++) {
                game.updateGame();
            }
        }
        return game;
    }
}

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Holds the settings read from /boxal.inf as static fields and drives the MIDlet lifecycle.
 * Settings keep their defaults (false, 0 or null) until loadSettings runs.
 */
public class BoxALMidlet extends MIDlet {
    static GameCanvas game;
    static BoxALMidlet instance = null;
    static String platformName = "";
    static int configLine = -1;
    static String configRecord;
    static Hashtable configTable;
    static boolean soundEnabled;
    static boolean vibrateEnabled;
    static int soundDetail;
    static boolean CFG_D3_Flag;
    static boolean CFG_D11_Flag;
    static int NetworkAPN;
    static boolean noSuspendInPauseApp;
    static boolean pauseWithApp;
    static boolean NoSplash;
    static boolean LimitCareerPosition;
    static int CareerPositionLimitYears;
    static int CareerPositionLimitBottom;
    static boolean skipGame;
    static int skipGameType;
    static boolean CareerModeCustom;
    static boolean StaticStringsInvertOffer;
    static boolean CFG_D27_Flag;
    static boolean NoFullScreenShatzi;
    static boolean hideHands;
    static boolean MemorySoundCache;
    static boolean hasBoardTable;
    public static int[][] boardTable = new int[19][2];
    static boolean customMusicFormat;
    static int musicFormat;
    static boolean customSfxFormat;
    static int sfxFormat;
    static boolean usePresets;
    static int presetIndexA;
    static int presetIndexB;
    static boolean CFG_D68_Flag;
    static int CFG_D68_Value1;
    static int CFG_D68_Value2;
    static int CFG_D68_Value3;
    static int CFG_D68_Value4;
    static boolean UseSwitchToForeground;
    static boolean DisableQuitConfirm;
    static int ActingAppParam;
    static boolean TwoLines;
    static boolean DefaultCaps;
    static boolean CFG_D79_Flag;
    static boolean NoBlink;
    static boolean PauseAppOnHideCanvas;
    static boolean MemoryManagement;
    static boolean SpecialKeys;
    static int CFG_D101_Value;
    static boolean CFG_D102_Flag;
    static boolean NoMenu;
    static int WaitGameEnd;
    static String PauseAppParam;
    static boolean CFG_D111_Flag;
    static boolean CFG_D112_Flag;
    static boolean CFG_D113_Flag;
    static boolean CFG_D114_Flag;
    static boolean CFG_D115_Flag;
    static boolean CFG_D131_Flag;
    static boolean CFG_D131_Type1;
    static boolean CFG_D131_Type2;
    static boolean CFG_D131_Type3;
    static boolean stopSoundInPauseApp;
    static boolean CFG_D208_Flag;
    static boolean CFG_D221_Flag;
    static boolean forceLargeFont;
    static boolean CFG_D206_Flag;
    static boolean CFG_D305_Flag;
    static boolean CFG_D309_Flag;
    static boolean destroyed = true;

    /**
     * Never returns null. A missing property comes back as "NULL from " plus the key, so callers
     * can compare strings without a null check.
     */
    static String getSystemProperty(String info) {
        String value;
        if ((value = System.getProperty(info)) == null)
            value = "NULL from " + info;
        return value;
    }

    static boolean containsIgnoreCase(String text, String part) {
        if (text.toLowerCase().indexOf(part.toLowerCase()) >= 0)
            return true;
        return false;
    }

    static void detectPlatform() {
        if (platformName == null) {
            platformName = "NULL";
        }
        // Vendor checks are evaluated but select nothing.
        if (!containsIgnoreCase(platformName, "nokia") && !containsIgnoreCase(platformName, "samsung")
                && !containsIgnoreCase(platformName, "motorola") && !containsIgnoreCase(platformName, "sharp")
                && !containsIgnoreCase(platformName, "ericsson") && !containsIgnoreCase(platformName, "j2me")
                && !containsIgnoreCase(platformName, "vs") && !containsIgnoreCase(platformName, "benq")) {
            containsIgnoreCase(platformName, "sagem");
        }
        // Readiness is sampled before startEngine runs, so it reflects the controller's state
        // before the engine starts.
        Engine2.ready = Engine2.controller.isReady();
        Engine2.startEngine();
    }

    static boolean readFlag(int line, int field) {
        boolean fallback = false;

        if (line == 111) {
            fallback = true;
        }
        if (configTable == null)
            return fallback;
        String value;
        if ((value = readConfigField(line, field)) != null) {
            if (value.equals(""))
                return false;
            else
                return true;
        } else {
            return fallback;
        }
    }

    /**
     * Returns -999 for a missing table, line or field, and for an empty field. Non-numeric text
     * throws NumberFormatException, which aborts readConfigData and with it the MIDlet start.
     */
    static int readIntConfig(int line, int field) {
        if (configTable == null)
            return -999;
        String value;
        if ((value = readConfigField(line, field)) != null) {
            if (value.equals(""))
                return -999;
            else
                return Integer.valueOf(value).intValue();
        } else {
            return -999;
        }
    }

    /**
     * Remembers the last record fetched, so reading several fields of one line costs a single
     * hashtable lookup. A miss resets the remembered line to -1. Returns null once configTable has
     * been released.
     */
    static String readConfigField(int line, int field) {
        if (configTable == null)
            return null;
        if (configLine != line)
            if ((configRecord = (String) configTable.get(new Integer(line))) == null) {
                configLine = -1;
                return null;
            } else {
                configLine = line;
            }
        return readField(configRecord, field, ',');
    }

    /**
     * The index counts separators, and index 0 is the text before the first one. Example:
     * readField("21,1, 5", 2, ',') returns "5". Returns null when the text has fewer than index
     * separators; text must not be null.
     */
    static String readField(String text, int index, char separator) {
        int start = -1;

        for (int k = 0; k < index; k++) {
            if ((start = text.indexOf(separator, start + 1)) == -1) {
                return null;
            }
        }

        int end;
        if ((end = text.indexOf(separator, start + 1)) == -1) {
            return text.substring(start + 1).trim();
        } else {
            return text.substring(start + 1, end).trim();
        }
    }

    /**
     * Must run while configTable is populated. readConfigData releases the table straight
     * afterwards, and later reads return defaults.
     */
    static void loadSettings() {
        soundEnabled = readFlag(1, 0);
        vibrateEnabled = readFlag(2, 0);
        soundDetail = readIntConfig(2, 1);
        CFG_D3_Flag = readFlag(3, 0);
        CFG_D11_Flag = readFlag(11, 0);
        NetworkAPN = readIntConfig(11, 1);
        noSuspendInPauseApp = readFlag(12, 0);
        pauseWithApp = readFlag(13, 0);
        NoSplash = readFlag(14, 0);
        LimitCareerPosition = readFlag(21, 0);
        CareerPositionLimitYears = readIntConfig(21, 1);
        CareerPositionLimitBottom = readIntConfig(21, 2);
        readFlag(22, 0);
        skipGame = readFlag(23, 0);
        skipGameType = readIntConfig(23, 1);
        CareerModeCustom = readFlag(25, 0);
        StaticStringsInvertOffer = readFlag(26, 0);
        CFG_D27_Flag = readFlag(27, 0);
        NoFullScreenShatzi = readFlag(28, 0);
        hasBoardTable = readFlag(41, 0);
        if (hasBoardTable) {
            for (int k = 0; k < boardTable.length; k++) {
                String entry = readConfigField(41, k + 1);
                if (entry == null) {
                    entry = "";
                }
                String first = readField(entry, 0, ':');

                try {
                    boardTable[k][0] = Integer.parseInt(first);
                }
                catch (NumberFormatException e) {
                    boardTable[k][0] = -999;
                }
                String second = readField(entry, 1, ':');
                try {
                    boardTable[k][1] = Integer.parseInt(second);
                }
                catch (NumberFormatException e) {
                    boardTable[k][1] = -999;
                }
            }
        }
        readFlag(42, 0);
        readFlag(43, 0);
        readFlag(60, 0);
        customMusicFormat = readFlag(61, 0);
        musicFormat = readIntConfig(61, 1);
        customSfxFormat = readFlag(63, 0);
        sfxFormat = readIntConfig(63, 1);
        usePresets = readFlag(65, 0);
        presetIndexA = readIntConfig(65, 1);
        presetIndexB = readIntConfig(65, 2);
        CFG_D68_Flag = readFlag(68, 0);
        CFG_D68_Value1 = readIntConfig(68, 1);
        CFG_D68_Value2 = readIntConfig(68, 2);
        CFG_D68_Value3 = readIntConfig(68, 3);
        CFG_D68_Value4 = readIntConfig(68, 4);
        UseSwitchToForeground = readFlag(73, 0);
        DisableQuitConfirm = readFlag(74, 0);
        ActingAppParam = readIntConfig(74, 1);
        readFlag(76, 0);
        TwoLines = readFlag(77, 0);
        DefaultCaps = readFlag(78, 0);
        CFG_D79_Flag = readFlag(79, 0);
        NoBlink = readFlag(80, 0);
        PauseAppOnHideCanvas = readFlag(81, 0);
        MemoryManagement = readFlag(82, 0);
        SpecialKeys = readFlag(83, 0);
        CFG_D101_Value = readIntConfig(101, 1);
        CFG_D102_Flag = readFlag(102, 0);
        NoMenu = readFlag(103, 0);
        WaitGameEnd = readIntConfig(103, 1);
        CFG_D111_Flag = readFlag(111, 0);
        CFG_D112_Flag = readFlag(112, 0);
        CFG_D113_Flag = readFlag(113, 0);
        CFG_D114_Flag = readFlag(114, 0);
        CFG_D115_Flag = readFlag(115, 0);
        PauseAppParam = readConfigField(200, 1);
        CFG_D131_Flag = readFlag(131, 0);
        // All three come from the same field, so at most one is true. The -999 from a missing
        // field leaves all three false.
        CFG_D131_Type1 = readIntConfig(131, 1) == 1;
        CFG_D131_Type2 = readIntConfig(131, 1) == 2;
        CFG_D131_Type3 = readIntConfig(131, 1) == 3;
        CFG_D309_Flag = readFlag(309, 0);
        CFG_D208_Flag = readFlag(208, 0);
        readFlag(210, 0);
        CFG_D221_Flag = readFlag(221, 0);
        if (PauseAppParam != null) {
            stopSoundInPauseApp = PauseAppParam.indexOf("STOP_SOUND_IN_PAUSEAPP") != -1;
        }

        if (usePresets) {
            // Out-of-range indexes, including -999 for a missing field, leave the current preset
            // untouched.
            if (presetIndexA >= 0 && presetIndexA < Strings.presets.length) {
                Strings.presetA = Strings.presets[presetIndexA];
            }
            if (presetIndexB >= 0 && presetIndexB < Strings.presets.length) {
                Strings.presetB = Strings.presets[presetIndexB];
            }
        }

        readFlag(232, 0);
        readFlag(234, 0);
        readFlag(229, 0);
        readIntConfig(229, 1);
        readIntConfig(229, 2);
        CFG_D206_Flag = readFlag(206, 0);
        CFG_D27_Flag = CFG_D206_Flag;
        readFlag(231, 0);
        readFlag(235, 0);
        readFlag(236, 0);
        CFG_D305_Flag = readFlag(305, 0);
        hideHands = readFlag(281, 0);
        MemorySoundCache = readFlag(286, 0);
        if (readFlag(310, 0)) {
            readIntConfig(310, 1);
        }
    }

    /**
     * Each input line is one record, and the text before its first comma is an integer key. A
     * later line with the same key replaces the earlier one. Bytes are cast to char one at a time.
     * Any parse error, including one from a blank line, makes this return false.
     */
    static boolean readConfigData() {
        StringBuffer line = null;
        String path = "/boxal.inf";
        try {
            InputStream in;
            if ((in = BoxALMidlet.class.getResourceAsStream(path)) == null) {
                System.out.println("no stream");
                return false;
            }
            try {
                int b = 0;
                line = new StringBuffer();
                configTable = new Hashtable();
                // The second condition runs the loop once more after end of stream, so a final
                // line without a newline is still stored.
                while ((b = in.read()) != -1 || line.length() > 0) {
                    char c;
                    if ((c = (char) b) == '\n' || b == -1) {
                        String entry;
                        int comma;
                        if ((comma = (entry = line.toString()).indexOf(',')) == -1)
                            comma = entry.length() - 1;
                        configTable.put(new Integer(Integer.parseInt(entry.substring(0, comma))), entry);
                        line.delete(0, line.length());
                        continue;
                    }
                    line.append(c);
                }

                in.close();
                loadSettings();
                // Releases the table once the settings have been copied into fields. readFlag and
                // readIntConfig return defaults from here on.
                configTable = null;
                return true;
            }
            catch (Exception e) {
                System.out.println(e.toString());
                in.close();
                return false;
            }
        }
        catch (Exception e) {
            System.out.println(e.toString());
            return false;
        }
    }

    static boolean loadConfig() {
        return readConfigData();
    }

    /**
     * The configuration must load before Engine2.readSettings runs and before skipGame is tested.
     * A failed load ends the MIDlet here, and nothing else is initialised.
     */
    public BoxALMidlet() {
        instance = this;
        destroyed = false;
        if (!loadConfig()) {
            System.out.println("Exit after readConfigData()");
            destroyApp(true);
            notifyDestroyed();
            return;
        }
        Engine2.readSettings();
        // The canvas is created unless skipGame is set with type 1, and only when Engine2.useApp
        // is on.
        if (!skipGame || skipGameType != 1) {
            if (Engine2.useApp) {
                System.out.println("makeBoxALApplication in BoxALMidlet()");
                makeBoxALApplication();
            }
        }
        Engine2.initPlatform();
        platformName = getSystemProperty("microedition.platform");
        detectPlatform();
    }

    static void makeBoxALApplication() {
        Engine2.app = game = new GameCanvas();
    }

    public final void startApp() throws MIDletStateChangeException {
        // On every start or resume with pauseWithApp set, the controller is put into the paused
        // state unless CFG_D11_Flag is set.
        if (pauseWithApp && !destroyed && Engine2.controller != null) {
            if (!CFG_D11_Flag) {
                Engine2.controller.setPaused(true);
            }
        }
    }

    public final void pauseApp() {
        // noSuspendInPauseApp keeps the controller running through a system pause, even when
        // pauseWithApp is set.
        if (pauseWithApp && !noSuspendInPauseApp) {
            if (!destroyed && Engine2.controller != null && !CFG_D11_Flag) {
                Engine2.controller.pause();
            }
        }
        if (stopSoundInPauseApp) {
            Strings.release();
        }
    }

    public final void destroyApp(boolean unconditional) {
        // Set first so that startApp and pauseApp stop touching the controller from this point on.
        destroyed = true;

        // Under NoMenu with WaitGameEnd 2, the stored URL is handed to platformRequest on exit.
        // Any failure is ignored.
        if (NoMenu && WaitGameEnd == 2 && Engine2.url != null) {
            try {
                instance.platformRequest(Engine2.url);
                return;
            }
            catch (Exception exception) {
                return;
            }
        }
        return;
    }
}

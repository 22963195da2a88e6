import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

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
    static boolean BR_NoFullScreen;
    static boolean NoRMS;
    static boolean NoSplash;
    static boolean LimitCareerPosition;
    static int CareerPositionLimitYears;
    static int CareerPositionLimitBottom;
    static boolean CareerModeX6;
    static int CareerMode5Courses;
    static boolean CareerModeCustom;
    static boolean StaticStringsInvertOffer;
    static boolean CFG_D27_Flag;
    static boolean NoFullScreenShatzi;
    static boolean flagSound;
    static boolean MemorySoundCache;
    static boolean hasBoardTable;
    public static int[][] boardTable = new int[19][2];
    static boolean StringsInvertOfferC;
    static int StringsReverseIndexC;
    static boolean StringsInvertOfferD;
    static int StringsInvertOfferE;
    static boolean NLZUStype;
    static int presetIndexA;
    static int NLZUStypeNoOnline;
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
    static boolean reservedFlag;
    static boolean CFG_D206_Flag;
    static boolean CFG_D305_Flag;
    static boolean CFG_D309_Flag;
    static boolean started = true;

    static String getSystemProperty(String info) {
        String s;
        if ((s = System.getProperty(info)) == null)
            s = "NULL from " + info;
        return s;
    }

    static boolean containsIgnoreCase(String s, String s1) {
        if (s.toLowerCase().indexOf(s1.toLowerCase()) >= 0)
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
        Engine2.ready = Engine2.controller.isReady();
        Engine2.startEngine();
    }

    static boolean readFlag(int i, int j) {
        boolean flag = false;

        if (i == 111) {
            flag = true;
        }
        if (configTable == null)
            return flag;
        String s;
        if ((s = readConfigField(i, j)) != null) {
            if (s.equals(""))
                return false;
            else
                return true;
        } else {
            return flag;
        }
    }

    static int readIntConfig(int i, int j) {
        if (configTable == null)
            return -999;
        String s;
        if ((s = readConfigField(i, j)) != null) {
            if (s.equals(""))
                return -999;
            else
                return Integer.valueOf(s).intValue();
        } else {
            return -999;
        }
    }

    static String readConfigField(int i, int j) {
        if (configTable == null)
            return null;
        if (configLine != i)
            if ((configRecord = (String) configTable.get(new Integer(i))) == null) {
                configLine = -1;
                return null;
            } else {
                configLine = i;
            }
        return readField(configRecord, j, ',');
    }

    static String readField(String s, int i, char c) {
        int j = -1;

        for (int k = 0; k < i; k++) {
            if ((j = s.indexOf(c, j + 1)) == -1) {
                return null;
            }
        }

        int l;
        if ((l = s.indexOf(c, j + 1)) == -1) {
            return s.substring(j + 1).trim();
        } else {
            return s.substring(j + 1, l).trim();
        }
    }

    static void loadSettings() {
        soundEnabled = readFlag(1, 0);
        vibrateEnabled = readFlag(2, 0);
        soundDetail = readIntConfig(2, 1);
        CFG_D3_Flag = readFlag(3, 0);
        CFG_D11_Flag = readFlag(11, 0);
        NetworkAPN = readIntConfig(11, 1);
        BR_NoFullScreen = readFlag(12, 0);
        NoRMS = readFlag(13, 0);
        NoSplash = readFlag(14, 0);
        LimitCareerPosition = readFlag(21, 0);
        CareerPositionLimitYears = readIntConfig(21, 1);
        CareerPositionLimitBottom = readIntConfig(21, 2);
        readFlag(22, 0);
        CareerModeX6 = readFlag(23, 0);
        CareerMode5Courses = readIntConfig(23, 1);
        CareerModeCustom = readFlag(25, 0);
        StaticStringsInvertOffer = readFlag(26, 0);
        CFG_D27_Flag = readFlag(27, 0);
        NoFullScreenShatzi = readFlag(28, 0);
        hasBoardTable = readFlag(41, 0);
        if (hasBoardTable) {
            for (int k = 0; k < boardTable.length; k++) {
                String s2 = readConfigField(41, k + 1);
                if (s2 == null) {
                    s2 = "";
                }
                String s4 = readField(s2, 0, ':');

                try {
                    boardTable[k][0] = Integer.parseInt(s4);
                }
                catch (NumberFormatException _ex) {
                    boardTable[k][0] = -999;
                }
                String s5 = readField(s2, 1, ':');
                try {
                    boardTable[k][1] = Integer.parseInt(s5);
                }
                catch (NumberFormatException _ex) {
                    boardTable[k][1] = -999;
                }
            }
        }
        readFlag(42, 0);
        readFlag(43, 0);
        readFlag(60, 0);
        StringsInvertOfferC = readFlag(61, 0);
        StringsReverseIndexC = readIntConfig(61, 1);
        StringsInvertOfferD = readFlag(63, 0);
        StringsInvertOfferE = readIntConfig(63, 1);
        NLZUStype = readFlag(65, 0);
        presetIndexA = readIntConfig(65, 1);
        NLZUStypeNoOnline = readIntConfig(65, 2);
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

        if (NLZUStype) {
            if (presetIndexA >= 0 && presetIndexA < Strings.presets.length) {
                Strings.presetA = Strings.presets[presetIndexA];
            }
            if (NLZUStypeNoOnline >= 0 && NLZUStypeNoOnline < Strings.presets.length) {
                Strings.presetB = Strings.presets[NLZUStypeNoOnline];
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
        flagSound = readFlag(281, 0);
        MemorySoundCache = readFlag(286, 0);
        if (readFlag(310, 0)) {
            readIntConfig(310, 1);
        }
    }

    static boolean readConfigData2() {
        StringBuffer stringbuffer = null;
        String s = "/boxal.inf";
        try {
            InputStream inputstream;
            if ((inputstream = BoxALMidlet.class.getResourceAsStream(s)) == null) {
                System.out.println("no stream");
                return false;
            }
            try {
                int i = 0;
                stringbuffer = new StringBuffer();
                configTable = new Hashtable();
                while ((i = inputstream.read()) != -1 || stringbuffer.length() > 0) {
                    char c;
                    if ((c = (char) i) == '\n' || i == -1) {
                        String s2;
                        int j;
                        if ((j = (s2 = stringbuffer.toString()).indexOf(',')) == -1)
                            j = s2.length() - 1;
                        configTable.put(new Integer(Integer.parseInt(s2.substring(0, j))), s2);
                        stringbuffer.delete(0, stringbuffer.length());
                        continue;
                    }
                    stringbuffer.append(c);
                }

                inputstream.close();
                loadSettings();
                configTable = null;
                return true;
            }
            catch (Exception exception1) {
                System.out.println(exception1.toString());
                inputstream.close();
                return false;
            }
        }
        catch (Exception exception) {
            System.out.println(exception.toString());
            return false;
        }
    }

    static boolean loadConfig() {
        return readConfigData2();
    }

    public BoxALMidlet() {
        instance = this;
        started = false;
        if (!loadConfig()) {
            System.out.println("Exit after readConfigData()");
            destroyApp(true);
            notifyDestroyed();
            return;
        }
        Engine2.readSettings();
        if (!CareerModeX6 || CareerMode5Courses != 1) {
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
        if (NoRMS && !started && Engine2.controller != null) {
            if (!CFG_D11_Flag) {
                Engine2.controller.setPaused(true);
            }
        }
    }

    public final void pauseApp() {
        if (NoRMS && !BR_NoFullScreen) {
            if (!started && Engine2.controller != null && !CFG_D11_Flag) {
                Engine2.controller.pause();
            }
        }
        if (stopSoundInPauseApp) {
            Strings.release();
        }
    }

    public final void destroyApp(boolean flag) {
        started = true;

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

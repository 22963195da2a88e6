/*
 * Reads the MIDlet descriptor into static flags for the version label, demo mode, and whether buy
 * options appear in the menu and on exit. readAppDescriptor runs once during loading. loadBuyLinks
 * runs after it for each chosen language and can only switch buy options off. Every descriptor
 * read goes through getAppProperty2, which turns a missing key or any failure into an empty
 * string.
 */
import javax.microedition.midlet.MIDlet;

public final class AppConfig extends Strings {

    static String appName;
    static String version;
    public static final boolean debugBuild = false;
    static String demoCode;
    /**
     * Starts true, and only a matching C2M-Demo value in readAppDescriptor clears it.
     */
    static boolean demoMode = true;
    static boolean buyMenuEnabled;
    static boolean buyExitEnabled;
    static boolean buySetupMenu;
    static String buyMenuLabel;
    static String buyMenuUrl;
    static boolean unusedFlag;
    public static boolean touchEnabled;
    public static boolean largeFontMode;
    public static boolean keyFlagsB;
    static boolean wideScreen;
    public static boolean keyFlagsC;

    static {
        buySetupMenu = true;
        buyMenuEnabled = false;
        buyExitEnabled = false;
        unusedFlag = false;
        touchEnabled = false;
        
        largeFontMode = false;
        keyFlagsB = false;
        wideScreen = false;
        keyFlagsC = false;
    }

    static void readAppDescriptor() {
        getAppProperty2("MIDlet-Vendor");
        appName = getAppProperty2("MIDlet-Name");
        String rawVersion = getAppProperty2("MIDlet-Version");
        version = new StringBuffer().append("v").append(rawVersion).toString();
        GameCanvas.chosenLanguage = Strings.startLanguage();
        String buySetup = getAppProperty2("C2M-BuySetup");
        String buySetupLower = buySetup.toLowerCase();
        // The lower-cased value is searched, so "Menu" or "MENU,Exit" also match. A missing
        // property gives "" and disables both options.
        if (buySetupLower.indexOf("menu") != -1) {
            buyMenuEnabled = true;
            buySetupMenu = true;
        } else {
            buyMenuEnabled = false;
            buySetupMenu = false;
        }
        if (buySetupLower.indexOf("exit") != -1) {
            buyExitEnabled = true;
        } else {
            buyExitEnabled = false;
        }
        demoCode = getAppProperty2("C2M-Demo");
        (new StringBuffer()).append("Hash Code for ").append(demoCode).append(" = ").append(demoCode.trim().hashCode())
                .toString();
        // Only the hash of the trimmed C2M-Demo value is compared with a fixed constant. Any other
        // value, including an empty one, leaves demo mode on.
        if (demoCode.trim().hashCode() == -1924313919) {
            demoMode = false;
        }
        // This runs after the C2M-BuySetup parsing, so demo mode overrides it: the menu entry goes
        // off and the exit offer goes on.
        if (demoMode) {
            buyMenuEnabled = false;
            buyExitEnabled = true;
        }
        
        String platform = System.getProperty("microedition.platform");
        if (platform != null) {
            platform = platform.toUpperCase();
        }
        System.out.println(new StringBuffer().append("platform = ").append(platform).toString());
        if(platform != null && platform.indexOf("JAVASDK") >= 0)
            Strings.platformCode = 56;

    }

    static void loadBuyLinks(int languageId) {
        // The key is C2M-URL- followed by labelKeys[languageId]. An empty URL turns off every buy
        // option.
        buyMenuUrl = getAppProperty2(
                new StringBuffer().append("C2M-URL-").append(Strings.labelKeys[languageId]).toString());
        if (buyMenuUrl.length() == 0) {
            buyMenuEnabled = false;
            buyExitEnabled = false;
            buySetupMenu = false;
        }
        buyMenuLabel = getUnicodeAppProperty(
                new StringBuffer().append("C2M-Label-").append(Strings.labelKeys[languageId]).toString());
        if (buyMenuLabel == null) {
            // With no label in the descriptor, string 43 is used in demo mode and string 42
            // otherwise.
            int keyIndex = demoMode ? 43 : 42;
            buyMenuLabel = Strings.getString(keyIndex);
        }
    }

    /**
     * Returns "" instead of null for a missing key or any exception, so callers can call length()
     * and toLowerCase() directly.
     */
    private static String getAppProperty2(String key) {
        try {
            String value = ((MIDlet)BoxALMidlet.instance).getAppProperty(key);
            if (value == null) {
                return "";
            }
            return value;
        } catch (Exception e) {
            (new StringBuffer()).append("loadAppProperties()").append(e).toString();
        }
        return "";
    }

    /**
     * Returns null when the property is missing or empty. Otherwise it returns the value with
     * backslash-u escapes expanded, cut to at most 16 characters.
     */
    private static String getUnicodeAppProperty(String key) {
        String value = getAppProperty2(key);
        if (value == null || value.length() <= 0) {
            return null;
        }
        String decoded = value;
        
        // expand \\uXXXX escapes in place
        if (value.indexOf("\\u") >= 0) {
            StringBuffer buf = new StringBuffer(decoded);
            int i = 0;
            char[] hex = new char[4];
            do {
                if (buf.charAt(i++) == '\\' && i + 4 < buf.length() && buf.charAt(i) == 'u') {
                    buf.getChars(i + 1, i + 5, hex, 0);
                    buf.setCharAt(i - 1, (char) Integer.parseInt(new String(hex), 16));
                    buf.delete(i, i + 5);
                }
            } while (i < buf.length());

            decoded = buf.toString();

        }
        
        if (decoded.length() > 16) {
            decoded = decoded.substring(0, 16);
        }

        return decoded;
    }
}

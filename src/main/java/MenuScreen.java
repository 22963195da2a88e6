/*
 * Drives the front-end and pause menus, the name, avatar and achievement screens, modal text
 * dialogs, tutorial pop-ups and the stage summary picture. openMenu allocates the item lists and
 * calls showMenu. showMenu either performs an action and changes the game state, or builds a list
 * of encoded texts with packed action words, mostly by interpreting a short script from
 * menuScripts, and then calls layoutItems to place them. Each frame, updateTick merges key and
 * touch input and calls handleInput; once pauseTicks runs out, handleInput passes the chosen
 * action word back into showMenu. paintMenu and paintList draw from the same static layout state,
 * while the dialog and summary parts keep their own static state and have their own open, update
 * and paint calls.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Extends CareerData, so career fields such as hasSave, pokerBalance, day and playerName are read
 * and written here without qualification. All state is static, so only one menu, one dialog and
 * one summary can exist at a time.
 */
public final class MenuScreen extends CareerData {
    /**
     * Indexed by the quick-game table option optionValues[4], which cycles over four values
     * (optionCounts[4] is 4), so this table and skillByTable each need four entries; case 101 of
     * showMenu copies the chosen entries into CareerData.seatCount and CareerData.quickGameSkill.
     */
    private static final int seatsByTable [] = {
        5, 8, 8, 8
    };
    private static final int skillByTable [] = {
        0, 0, 8, 16
    };
    /**
     * Number of values each cycle option wraps over, indexed by option id. cycleOption keeps the
     * value in 0..count-1, so option 5 takes values 0 to 12 and option 4 takes 0 to 3.
     */
    private static byte optionCounts [] = {
        2, 2, 2, 2, 4, 13
    };

    /**
     * Stays true until the first openMenu call. That call allocates the option and selection
     * arrays, copies the music and hint settings into optionValues, and forces entry mode 0
     * whatever the caller passed.
     */
    static boolean firstRun = true;

    static int screenHeight;
    static int screenWidth;
    static int centerX;
    static int centerY;

    /**
     * Arrow sizes are taken from frames of sprite 7 in initLayout; paintArrow and the touch
     * rectangles around arrows use them.
     */
    static int arrowWidth;
    static int arrowHeight;
    static int itemWidth;
    static int itemHeight;
    static int lineHeight;

    /**
     * listTop and listBottom bound the menu body vertically. listOffset is set to listTop by
     * layoutItems, and the achievement grid uses it as its top edge.
     */
    static int listTop;
    static int listBottom;
    static int listOffset;

    /**
     * scrollBarTop, scrollBarLength and scrollThumbLength are set by layoutItems. scrollBarX and
     * scrollThumbY are written only by paintList, so the thumb-drag test in handleInput uses the
     * position from the most recent paint.
     */
    static int scrollBarTop;
    static int scrollBarLength;
    static int scrollThumbLength;
    static int scrollBarX;
    static int scrollThumbY;

    /**
     * True while a touch that began on the scroll thumb is held. handleInput then turns pointer
     * movement into page steps, and layoutItems clears it.
     */
    static boolean dragging;

    static int bodyWidth;
    static int bodyTextWidth;

    /**
     * showTitle and showBackground are switched on by setTitle and by script opcode 6. inPauseMenu
     * keeps menus from restarting music or unloading sprites. softKeysOnly (opcode 4) limits item
     * activation to key bit 512.
     */
    static boolean showTitle;
    static boolean showBackground;
    static boolean inPauseMenu;
    static boolean softKeysOnly;

    /**
     * On touch devices only, setLeftAction and setRightAction set these flags. They make
     * layoutItems reserve a button row, paintList draw the buttons, and hitTest report 101 or 102.
     */
    static boolean hasLeftButton;
    static boolean hasRightButton;

    static int leftButtonX;
    static int rightButtonX;
    static int buttonRowY;

    static byte leftButtonText [];
    static byte rightButtonText [];

    /**
     * The label ids are string ids for the soft keys or on-screen buttons. The action codes are
     * menu ids handed to showMenu; a code of 0 means no action, because handleInput fires soft-key
     * actions only when the code is greater than 0.
     */
    static int leftLabelId;
    static int rightLabelId;
    static int leftActionCode;
    static int rightActionCode;

    /**
     * Milliseconds left until the next automatic step while up or down is held: 500 after the
     * first press, then 200 between repeats. Both directions share this one counter.
     */
    static int repeatDelay;

    static byte titleText [];
    /**
     * itemTexts and itemActions are parallel lists. The low bits of each action word hold the menu
     * id to open, and the high bits are flags: 0x10000 marks a text line, 0x20000 the left text
     * column, 0x40000 a right-aligned item on the previous line, and 0x80000 a cycle option whose
     * low 8 bits are its option id.
     */
    static ByteArrayList itemTexts;
    static IntList itemActions;
    /**
     * Holds one int[4] per item: left, top, right, bottom. The tops are offsets within the item
     * column or the text column, not screen coordinates; paintList and hitTest add an origin to
     * them.
     */
    static LayoutList itemLayout;
    /**
     * Indexed by option id. optionValues holds the current value, optionBases the string id shown
     * for value 0, and optionLabels the encoded "< value >" text for the current value.
     */
    static int optionValues [];
    static int optionBases [];
    static byte optionLabels [][];

    /**
     * Reset to -1 on every handleInput pass. paintList also draws the item at this index as
     * selected.
     */
    static int highlightedIndex;
    /**
     * Last confirmed selection for each menu id below 10. handleInput stores it just before
     * leaving such a menu, and showMenu restores it when the menu is built again.
     */
    static int savedSelections [];
    static int menuId;

    /**
     * Index into the item lists, or 101 and 102 for the on-screen left and right buttons, or -1
     * when a touch lands on nothing.
     */
    static int selectedIndex;
    static int itemCount;
    /**
     * itemCount counts selectable items. subItemCount counts text lines, where an item placed
     * beside another does not add a line.
     */
    static int subItemCount;

    static int listStartY;
    static int subListY;
    static int listBlockHeight;
    static int subBlockHeight;

    /**
     * Set by layoutItems when there are more items, or more text lines, than fit in the available
     * height.
     */
    static boolean paged;
    static boolean subPaged;

    /**
     * entryMode is the mode last given to openMenu: 0 is start-up, 1 the main menu, and 2 and 3
     * the two pause menus. hasPendingLoad is nonzero after script opcode 7 asks showMenu to load
     * pending sprites.
     */
    static int entryMode;
    static int hasPendingLoad;
    /**
     * pageStart and subPageStart are the first visible item and the first visible text line.
     * pageSize and subPageSize are how many of each fit. itemStep is an item's height plus its
     * padding.
     */
    static int pageStart;
    static int subPageStart;
    static int pageSize;
    static int subPageSize;
    static int itemStep;

    /**
     * A chosen action is stored in pendingAction and is run through showMenu only when pauseTicks
     * counts down to zero, so the pressed look and the click sound show for one to three frames
     * before the menu changes.
     */
    static int pauseTicks;
    static int pendingAction;
    /**
     * Extra pixels added around every touch target. At 0 the targets match their drawn size.
     */
    static int hitMargin = 0;
    /**
     * Pointer state seen by the previous handleInput pass, used to detect the frame on which a
     * touch starts or ends.
     */
    static boolean lastPressed = false;
    /**
     * Height reserved below the list for the name or avatar panel. panelTop is where that panel
     * starts; layoutItems places it and may raise it.
     */
    static int panelHeight;

    static int panelTop;

    // tiles the menus draw: keptTiles stay loaded for good, achievementTiles are requested once at the title
    static short keptTiles [] = {
        1, 2, 3, 4, 5, 6, 7, 12, 13, 14, 18, 74
    };
    static short achievementTiles [] = {
        8, 9
    };

    // Menu scripts: each entry is an opcode, followed by one argument for opcodes >= 7
    // and a second one for opcodes >= 15; opcode 2 ends the script.
    static short scriptFirstA [] = {
        2, 6, 7, 74
    };
    static short scriptFirstB [] = {
        1, 2, 4, 5, 6, 7, 74
    };
    /**
     * Each menu script is a flat stream of opcodes and arguments read by runScript; the table
     * menuScripts maps a menu id to its script.
     */
    static short scriptMainMenu [] = {
        9, 41, 21, 18, 100, 21, 19, 4, 21, 20, 26, 24, 0, 45, 21, 21, 5, 21, 22, 7, 21, 23, 8, 25, 42, 
        19, 26, 43, 17, 21, 44, 15, 15, 1, 0, 2
    };
    static short scriptCityPause [] = {
        9, 17, 21, 26, 51, 21, 27, 25, 21, 28, 43, 21, 29, 42, 21, 21, 6, 21, 30, 12, 15, 1, 
        0, 16, 31, 60, 2
    };
    static short scriptQuickGame [] = {
        9, 19, 22, 246, 4, 22, 250, 5, 21, 18, 101, 15, 1, 0, 16, 25, 1, 2
    };
    /**
     * In this script, opcode 12 with condition 4 followed by 13 with condition 4 picks exactly one
     * of the two following options, text 32 with action 14 or text 32 with action 13, depending on
     * CareerData.venueType.
     */
    private static short scriptPokerPause [] = {
        9, 17, 12, 4, 21, 32, 14, 13, 4, 21, 32, 13, 21, 33, 44, 21, 34, 9, 21, 21, 
        6, 13, 5, 21, 30, 12, 15, 1, 0, 16, 31, 60, 2
    };
    private static short scriptMainOptions [] = {
        9, 21, 22, 49, 0, 13, 6, 22, 51, 3, 15, 1, 0, 16, 3, 1, 
        2
    };
    private static short scriptPauseOptions [] = {
        9, 21, 22, 49, 0, 13, 6, 22, 51, 3, 15, 1, 0, 16, 31, 60, 
        2
    };
    private static short scriptHelpInfo [] = {
        9, 22, 21, 64, 30, 13, 6, 21, 66, 31, 21, 68, 32, 13, 6, 21, 73, 33, 
        15, 1, 0, 16, 3, 1, 2
    };
    private static short scriptHowToPlay [] = {
        9, 64, 10, 65, 16, 3, 7, 2
    };
    private static short scriptControls [] = {
        9, 66, 10, 67, 16, 3, 7, 2
    };
    private static short scriptPokerTips [] = {
        9, 73, 10, 74, 16, 3, 7, 2
    };
    private static short scriptAbout [] = {
        9, 23, 5, 10, 60, 10, 61, 10, 62, 16, 3, 1, 
        2
    };
    private static short scriptQuitGame [] = {
        9, 44, 10, 54, 15, 7, 57, 16, 6, 1, 4, 2
    };
    private static short scriptSoundQuestion [] = {
        1, 10, 45, 15, 7, 65, 16, 6, 66, 4, 2
    };
    private static short scriptBuyGame [] = {
        9, 43, 12, 3, 10, 58, 13, 3, 10, 59, 12, 3, 15, 5, 58, 16, 
        3, 1, 4, 2
    };
    private static short scriptDemoEnd [] = {
        9, 16, 12, 3, 10, 58, 13, 3, 10, 59, 12, 3, 15, 5, 58, 16, 
        2, 57, 4, 2
    };
    private static short scriptMoreGames [] = {
        9, 42, 10, 57, 15, 7, 58, 16, 6, 1, 4, 2
    };
    private static short scriptLeaveGame [] = {
        1, 10, 56, 15, 7, 59, 16, 6, 1, 4, 2
    };
    private static short scriptEmpty [] = {
        1, 16, 6, 1, 4, 2
    };
    private static short scriptSaveQuit [] = {
        10, 339, 15, 24, 67, 16, 25, 60, 4, 2
    };
    private static short scriptNewCareer [] = {
        10, 344, 15, 24, 40, 16, 25, 1, 4, 2
    };
    private static short scriptRestartGame [] = {
        9, 32, 10, 340, 15, 24, 53, 16, 31, 60, 4, 2
    };
    private static short scriptRestartTournament [] = {
        9, 32, 10, 341, 15, 24, 53, 16, 31, 60, 4, 2
    };
    private static short scriptRules [] = {
        9, 34, 21, 35, 34, 21, 36, 35, 21, 37, 36, 21, 38, 37, 21, 39, 
        38, 21, 40, 39, 15, 1, 0, 16, 31, 60, 2
    };
    private static short scriptRulesHoldem [] = {
        9, 35, 10, 125, 10, 126, 10, 127, 10, 128, 10, 129, 10, 130, 10, 131, 
        10, 132, 10, 133, 10, 134, 10, 135, 16, 3, 9, 2
    };
    private static short scriptRulesHands [] = {
        9, 36, 11, 136, 10, 137, 11, 138, 10, 139, 11, 140, 10, 141, 16, 3, 
        9, 2
    };
    private static short scriptRulesTournaments [] = {
        9, 37, 11, 142, 10, 143, 16, 3, 9, 2
    };
    private static short scriptRulesBetting [] = {
        9, 38, 11, 144, 10, 145, 16, 3, 9, 2
    };
    private static short scriptRulesCareer [] = {
        9, 39, 11, 146, 10, 147, 11, 148, 10, 149, 16, 3, 9, 2
    };
    private static short scriptRulesDays [] = {
        9, 40, 11, 150, 10, 151, 16, 3, 9, 2
    };
    /**
     * Indexed by menu id. showMenu(4), for example, runs scriptQuickGame, and a null entry means
     * the id is handled in the switch of showMenu or has no script.
     */
    private static short menuScripts [][] = {
        null, scriptMainMenu, scriptCityPause, scriptPokerPause, scriptQuickGame, scriptMainOptions, scriptPauseOptions, scriptHelpInfo, scriptAbout, scriptRules, 
        null, null, scriptSaveQuit, scriptRestartGame, scriptRestartTournament, scriptQuitGame, scriptSoundQuestion, scriptBuyGame, scriptDemoEnd, scriptMoreGames, 
        scriptLeaveGame, scriptEmpty, null, null, null, null, scriptNewCareer, null, null, null, 
        scriptHowToPlay, scriptControls, null, scriptPokerTips, scriptRulesHoldem, scriptRulesHands, scriptRulesTournaments, scriptRulesBetting, scriptRulesCareer, scriptRulesDays
    };
    /**
     * Per-frame key bits for the menu: pressedKeys holds the keys that went down this frame and
     * heldKeys the keys currently down, each with the touch-generated bits merged in by
     * updateTick.
     */
    private static int pressedKeys;
    private static int heldKeys;
    /**
     * The first name character cycles through upperChars and the later ones through lowerChars,
     * which adds digits, '.' and '-' to the lowercase letters.
     */
    private static char upperChars [];
    private static char lowerChars [];
    private static String upperAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static String lowerAlphabet = "abcdefghijklmnopqrstuvwxyz0123456789.-";
    /**
     * Fixed eight-slot name buffer. Slots at or beyond nameLength may hold 0 or a character left
     * from earlier editing.
     */
    private static char nameChars [] = new char[8];
    private static int nameLength;
    /**
     * blinkOn flips every 150 ms of blinkTimer in updateNameEntry.
     */
    private static int blinkTimer = 0;
    private static int blinkOn = 0;
    /**
     * charIndex is the position of the active character in its set. repeatTimer and repeatInterval
     * pace the auto-repeat while up or down is held.
     */
    private static int charIndex;
    private static long repeatTimer;
    private static int repeatInterval;
    /**
     * Either 300 or 301. updateAvatar flips the low bit, and paintAvatar picks sprite 5 or sprite
     * 4 from it.
     */
    private static int avatarIndex;
    private static int gridCol;
    private static int gridRow;
    private static int gridSelection;
    /**
     * Achievement whose detail card is open, or -1. detailTitle and detailBody are its encoded
     * texts.
     */
    private static int detailIndex;
    private static byte detailTitle [];
    private static byte detailBody [];
    /**
     * Output list and font for the wrapText call in progress, kept static so that addLine can
     * append to them. wrappedCount counts the lines the last call added, and callers use it to add
     * one action or style per line.
     */
    static ByteArrayList wrapList;
    static int wrapFont;
    static int wrappedCount;
    /**
     * Set by showDialog and cleared by closeDialog. updateDialog and paintDialog do nothing while
     * it is false.
     */
    public static boolean dialogOpen = false;
    private static int dialogX;
    private static int dialogY;
    private static int dialogWidth;
    private static int dialogHeight;
    private static int buttonInset;
    private static int buttonWidth;
    private static int buttonHeight;
    private static int buttonStyle;
    private static int okAction;
    private static int cancelAction;
    private static byte okLabel [];
    private static byte cancelLabel [];
    private static int labelFont;
    /**
     * pageLineCounts holds the line count of every dialog page except the last; paintDialog works
     * out the last page from the total.
     */
    private static int pageCount;
    private static IntList pageLineCounts;
    /**
     * Height limit of one dialog page, as a percentage of the screen height.
     */
    private static int dialogHeightPercent = 80;
    private static int linesOnPage;
    private static int currentPage = 0;
    private static ByteArrayList dialogText;
    /**
     * One word per dialog line: the font index in the low byte and the anchor in the bits from 16
     * up.
     */
    private static IntList dialogLineStyles;
    private static Sprite dialogSprites;
    private static int dialogBgColor;
    private static int textFontIndex;
    private static int textAlign;
    /**
     * Set by prepareSummary so that the next updateSummary call encodes the caption texts and
     * restarts summaryTimer.
     */
    private static boolean summaryReady = false;
    private static int summaryTimer;
    private static byte summaryLine1 [];
    private static byte summaryLine2 [];

    MenuScreen() { }


    /**
     * Caches screen and sprite metrics for layout. bodyTextWidth is 7/8 of the body sprite width,
     * so a body 200 wide wraps text at 175. The button gap is a third of the width left over after
     * two buttons; with body 200 and items 80 wide the gap is 13, and the left button is centred
     * at centerX-46 and the right one at centerX+46.
     */
    private static void initLayout() {
        screenWidth = GameCanvas.screenWidth;
        screenHeight = GameCanvas.screenHeight;
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        itemHeight = SpriteManager.sprites[6].getHeight();
        itemWidth = SpriteManager.sprites[6].getWidth();
        lineHeight = SpriteManager.fonts[4].getLineHeight();
        listTop = SpriteManager.menuY + SpriteManager.layout[2];
        listBottom = (SpriteManager.menuY + SpriteManager.menuHeight) - SpriteManager.layout[3];
        bodyWidth = SpriteManager.sprites[2].getWidth();
        bodyTextWidth = bodyWidth * 7 >> 3;

        int button_gap;
        if((button_gap = (bodyWidth - (itemWidth << 1 )) / 3) < 0)
            button_gap = 0;
        leftButtonX = centerX - (itemWidth >> 1) - (button_gap >> 1);
        rightButtonX = centerX + (itemWidth >> 1) + (button_gap >> 1);
        arrowWidth = SpriteManager.sprites[7].getFrameWidth(0);
        arrowHeight = SpriteManager.sprites[7].getFrameHeight(2);
    }

    /**
     * Must be called before showMenu, because it allocates the three item lists that showMenu
     * clears and fills. Mode 0 shows the language picker (menu 22) if no language has been chosen
     * yet, otherwise it applies the stored language and shows menu 16. Mode 1 shows menu 18 in
     * demo builds, otherwise the main menu with music. Modes 2 and 3 show the pause menus.
     */
    public static void openMenu(int entry_mode) {
        itemTexts = new ByteArrayList();
        itemActions = new IntList();
        itemLayout = new LayoutList();
        initLayout();
        // The first call allocates the per-menu and per-option arrays and seeds the music and hint
        // options, so that the cycle options show the stored settings.
        if (firstRun) {
            entry_mode = 0;
            savedSelections = new int[10];
            optionValues = new int[6];
            optionBases = new int[6];
            optionLabels = new byte[6][];
            optionValues[0] = GameCanvas.musicEnabled;
            optionValues[3] = GameCanvas.hintsEnabled;
            firstRun = false;
        }
        entryMode = entry_mode;
        inPauseMenu = false;
        switch(entry_mode) {
        case 0:
            if(GameCanvas.chosenLanguage < 0) {
                showMenu(22);
                return;
            } else {
                GameCanvas.setLanguage(GameCanvas.chosenLanguage);
                showMenu(16);
                return;
            }

        case 1:
            if(AppConfig.demoMode) {
                showMenu(18);
                return;
            } else {
                showMenu(1);
                SoundManager.playMusic(0, false);
                return;
            }

        case 2:
            showMenu(2);
            // inPauseMenu is set only after showMenu returns, so it takes effect for the rebuilds
            // that later option changes trigger.
            inPauseMenu = true;
            return;

        case 3:
            showMenu(3);
            inPauseMenu = true;
            break;
        }
    }

    /**
     * Draws in back-to-front order: optional dark fill, header, title, then the name, avatar or
     * achievement panel for menus 40, 41 and 42, and last the items and text lines.
     */
    public static void paintMenu(Graphics g) {
        if (showBackground) {
            g.setColor(0, 0, 64);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        SpriteManager.drawHeader(g);
        if (showTitle) {
            SpriteManager.fonts[0].drawEncoded(
                g, 
                titleText, 
                centerX, 
                SpriteManager.menuY + SpriteManager.layout[2] + SpriteManager.layout[10], 
                33, 
                false);
        }
        if (menuId == 40) {
            paintNameEntry(g);
        }
        if (menuId == 41) {
            paintAvatar(g);
        }
        if (menuId == 42) {
            paintGrid(g);
        }
        paintList(g);
    }

    /**
     * clearState must run first, because it calls clear() on the lists that are dropped here;
     * showMenu cannot run again until openMenu allocates them anew.
     */
    public static void resetMenu() {
        clearState();
        itemTexts = null;
        itemActions = null;
        itemLayout = null;
    }

    /**
     * Redoes the screen metrics when gameState is not 0. With items true it also re-places the
     * items and scrolls the page just far enough to show the selection.
     */
    public static void refreshMenu(boolean items) {
        if (GameCanvas.gameState != 0) {
            initLayout();
        }
        if (items) {
            layoutItems();
            pageStart = 0;
            // Example: with selectedIndex 7 and pageSize 5, pageStart rises to 3, so items 3 to 7
            // are visible.
            while (selectedIndex >= pageStart + pageSize) {
                pageStart++;
            }
        }
    }

    /**
     * Central dispatcher for every menu id and action code. Action ids such as 50 to 68, 100 and
     * 101 do their work and return before any layout. Other ids build a list, then run the shared
     * tail: load sprites, restore the saved selection, lay out the items, scroll to the selection
     * and set the button labels.
     */
    private static void showMenu(int next_id) {
        // The outgoing menu's selected action is read before clearState resets selectedIndex; case
        // 50 uses it to learn which language was picked in menu 22.
        int selected_action = 0;
        GameCanvas.keyEvents = 0;
        if (selectedIndex >= 0 && selectedIndex < itemActions.size()) {
            selected_action = itemActions.get(selectedIndex);
        }
        clearState();
        menuId = next_id;
        boolean[] flags;
        switch (menuId) {
        case 1:
            // Without a save the main menu becomes name entry. That leads on to the avatar screen
            // (41) and then to 68, which creates the career.
            if (!hasSave) {
                showMenu(40);
                return;
            }
            // In pause entry modes, action 1 ("back to menu") reopens the matching pause menu
            // instead of the main one.
            if (entryMode == 2) {
                menuId = 2;
            } else if (entryMode == 3) {
                menuId = 3;
            }
            runScript(menuScripts[menuId]);
            break;

        case 22:
            // currentLanguage is switched to each available language before addOption(0, j), so
            // each entry shows string 0 of its own language. Afterwards the language of the first
            // entry is made current to match the initial selection.
            flags = Strings.availableLanguages;
            for (int j = 0; j < flags.length; j++) {
                if (flags[j]) {
                    Strings.currentLanguage = (byte) j;
                    addOption(0, j);
                }
            }
            selectedIndex = 0;
            Strings.currentLanguage = (byte) itemActions.get(selectedIndex);
            setLeftAction(1, 50);
            break;

        case 25:
            // accrueIncome runs before the figures are read, so the balance shown includes it.
            GameCanvas.cityMap.accrueIncome();
            setTitle(86);
            showBackground = true;
            addLabelPair(87, "$" + pokerBalance);
            addLabelPair(88, "$" + pokerWinnings);
            addLabelPair(89, "" + pokerGamesWon);
            addLabelPair(90, "" + pokerGamesPlayed);
            if (AppConfig.demoMode) {
                setLeftAction(24, 18);
            } else {
                setLeftAction(24, 52);
            }
            break;

        case 32:
            setTitle(68);
            addMessage(69);
            if (AppConfig.demoMode) {
                addMessageText(AppConfig.buyMenuLabel + Strings.getString(71));
            } else if (AppConfig.buyMenuEnabled) {
                addMessageText(AppConfig.buyMenuLabel + Strings.getString(70));
            }
            addMessage(72);
            setRightAction(3, 7);
            break;

        // Name entry: the left action 41 moves on to avatar choice, and the right action 1 returns
        // to the main menu only when a save exists.
        case 40:
            initNameEntry();
            setTitle(20);
            addMessage(342);
            setLeftAction(24, 41);
            if (hasSave) {
                setRightAction(25, 1);
            }
            break;

        // Avatar choice: the left action 68 creates and saves the career from the entered name and
        // avatar.
        case 41:
            initAvatar();
            setTitle(20);
            addMessage(343);
            setLeftAction(24, 68);
            if (hasSave) {
                setRightAction(25, 1);
            }
            break;

        // Left label 1 gives no on-screen button, so on touch devices only the right button
        // (action 60, resume) appears.
        case 42:
            initGrid();
            setTitle(29);
            setLeftAction(1, 0);
            setRightAction(31, 60);
            break;

        case 43:
            setTitle(28);
            addLabelPair(78, "" + firstPlaces);
            addLabelPair(79, "" + secondPlaces);
            addLabelPair(80, "" + thirdPlaces);
            addLabelPair(81, "" + townsCompleted);
            addLabelPair(82, "" + day);
            addLabelPair(83, "" + houseCount);
            addLabelPair(84, "$" + careerWinnings);
            setRightAction(31, 60);
            break;

        case 44:
            setTitle(33);
            // The scene appends its own results rows into the item lists.
            GameCanvas.gameScene.listResults(itemTexts, itemActions);
            setRightAction(31, 60);
            break;

        case 50:
            // Stores and applies the language picked in menu 22, then goes to menu 16.
            GameCanvas.chosenLanguage = selected_action;
            GameCanvas.setLanguage(GameCanvas.chosenLanguage);
            showMenu(16);
            return;

        case 51:
            GameCanvas.cityMap.setMapOpen(true);
            GameCanvas.setGameState(7);
            return;

        case 52:
            pokerBalance = 0;
            pokerWinnings = 0;
            pokerGamesWon = 0;
            pokerGamesPlayed = 0;
            GameCanvas.cityMap.refreshVenues();
            GameCanvas.setGameState(7);
            return;

        case 53:
            GameCanvas.gameScene.start();
            GameCanvas.setGameState(10);
            return;

        case 56:
            GameCanvas.writeSaveRecord();
            break;

        case 57:
            GameCanvas.setGameState(3);
            SoundManager.stopMusic();
            return;

        case 58:
            GameCanvas.setGameState(2);
            SoundManager.stopMusic();
            return;

        // Resume: pause entry mode 2 returns to state 7; any other mode returns to state 10.
        case 60:
            if (entryMode == 2) {
                GameCanvas.setGameState(7);
                return;
            } else {
                GameCanvas.setGameState(10);
                return;
            }

        // Answers to the sound question: 65 turns music on, storing 1 in musicEnabled only if it
        // was 0, and 66 turns it off. Both then fall through to the main menu, keeping
        // optionValues[0] in step so the options menu shows the same value.
        case 65:
            if (GameCanvas.musicEnabled == 0) {
                GameCanvas.musicEnabled = 1;
                optionValues[0] = GameCanvas.musicEnabled;
            }
            SoundManager.setSoundEnabled(true);
            SoundManager.playMusic(0, false);
            showMenu(1);
            return;

        case 66:
            GameCanvas.musicEnabled = 0;
            optionValues[0] = 0;
            SoundManager.setSoundEnabled(false);
            showMenu(1);
            return;

        case 67:
            CareerData.saveCareer();
            GameCanvas.setGameState(4);
            return;

        // Builds the name only from the first nameLength slots of the buffer, so leftover
        // characters beyond it are dropped.
        case 68:
            String entered_name = "";
            for (int l = 0; l < nameLength; l++) {
                entered_name = entered_name + nameChars[l];
            }

            CareerData.startNewCareer(entered_name, avatarIndex);
            CareerData.saveCareer();
            showMenu(1);
            return;

        case 100:
            GameCanvas.setRandomSeed((int)Strings.timeSeed());
            CareerData.quickGame = false;
            GameCanvas.setGameState(6);
            return;

        // The quick game takes the city from option 5 and the table from option 4. With a minimum
        // buy-in of 200 and a maximum of 1000 there are 80 steps, so the stake is 200 plus ten
        // times the value randomRange(80) returns.
        case 101:
            GameCanvas.setRandomSeed((int)Strings.timeSeed());
            int city = optionValues[5];
            short min_buy_in = CareerData.townData[city][4];
            int buy_in_steps = (CareerData.townData[city][5] - min_buy_in) / 10;
            CareerData.stake = min_buy_in + GameCanvas.randomRange(buy_in_steps) * 10;

            CareerData.venueType = 550;
            int table_type = optionValues[4];
            CareerData.seatCount = seatsByTable[table_type];
            CareerData.quickGameSkill = skillByTable[table_type];
            CareerData.quickGame = true;
            GameCanvas.setGameState(9);
            return;


        default:
            short menu_script[];
            // Any id with a script in menuScripts is built by interpreting that script.
            if ((menu_script = menuScripts[menuId]) != null) {
                runScript(menu_script);
                break;
            }

            addMessageText("This menu not yet implemented!");
            int return_mode = 1;
            if (entryMode == 2) {
                return_mode = 2;
            } else if (entryMode == 3) {
                return_mode = 3;
            }
            setRightAction(25, return_mode);
            break;
        }

        // Scripts that use opcode 7 load sprites before showing. Outside pause menus the request
        // list is cleared and unused sprites are unloaded first, and then loadFirstPending is
        // called until it returns false.
        if (hasPendingLoad != 0) {
            if(!inPauseMenu)
                SpriteManager.clearRequests();
            if(!inPauseMenu)
                SpriteManager.unloadUnused();
            while (SpriteManager.loadFirstPending());
        }

        // Only menu ids below 10 remember their selection; any other menu starts on item 0.
        selectedIndex = 0;
        if(menuId < 10) {
            selectedIndex = savedSelections[menuId];
        }

        layoutItems(); 

        pageStart = 0;

        while (selectedIndex >= pageStart + pageSize) {
            pageStart++;
        }

        // Starting the text pass at line itemCount makes paintList skip the lines that the
        // selectable items take up in its line count; in a menu with only text lines it starts at
        // 0.
        subPageStart = itemCount;
        // Clearing the held touch keys and key events here keeps the press that opened this menu
        // from acting on it again.
        if (AppConfig.touchEnabled) {
            GameCanvas.touchHeldKeys = 0;
        }
        GameCanvas.keyEvents = 0;
        // On touch devices the soft-key labels are cleared and drawn as in-list buttons instead,
        // encoded with font 4. Otherwise the label ids go to GameCanvas for the soft keys.
        if (AppConfig.touchEnabled) {
            GameCanvas.setButtonLabels(0, 0);
            if (hasLeftButton) {
                leftButtonText = SpriteManager.fonts[4].encode(Strings.getString(leftLabelId));
            }
            if (hasRightButton) {
                rightButtonText = SpriteManager.fonts[4].encode(Strings.getString(rightLabelId));
            }
        } else {
            GameCanvas.setButtonLabels(leftLabelId, rightLabelId);
        }
        return;
    }

    /**
     * Applies the value stored for option_id to the game. Option 0 is music, 2 is sound effects, 3
     * is hints, and 4 and 5 only need the list rebuilt so their labels refresh. Nothing changes
     * when the stored setting already matches.
     */
    private static void applyOption(int option_id, boolean update_list) {
        int new_option = optionValues[option_id];
        boolean enabled = new_option != 0;
        boolean save_settings = false;
        boolean rebuild_list = false;
        switch (option_id) {
        case 0:
            if (GameCanvas.musicEnabled != new_option) {
                GameCanvas.musicEnabled = new_option;
                SoundManager.setSoundEnabled(enabled);
                if (new_option > 0) {
                    // Inside a pause menu, switching music on does not start the menu tune.
                    if (!inPauseMenu) {
                        SoundManager.playMusic(0, false);
                    }
                } else {
                    SoundManager.stopMusic();
                }
                save_settings = true;
                rebuild_list = true;
            }
            break;

        case 2:
            if (GameCanvas.sfxEnabled != new_option) {
                GameCanvas.sfxEnabled = new_option;
                if (enabled) {
                    GameCanvas.playEffect(100);
                }
                save_settings = true;
                rebuild_list = true;
            }
            break;

        case 3:
            if (GameCanvas.hintsEnabled != new_option) {
                GameCanvas.hintsEnabled = new_option;
                CareerData.hintsEnabled = enabled;
                save_settings = true;
                rebuild_list = true;
            }
            break;

        case 4:
        case 5:
            rebuild_list = true;
            break;
        }
        // addCycleOption passes false, so the setting is applied while a list is being built
        // without saving and without calling showMenu, which would run the same script and
        // recurse.
        if (update_list) {
            if (save_settings) {
                GameCanvas.writeSaveRecord();
            }
            // showMenu resets the selection to the saved value, so the current index is put back
            // afterwards to keep focus on the option being changed.
            if (rebuild_list) {
                int saved_selected = selectedIndex;
                showMenu(menuId);
                selectedIndex = saved_selected;
            }
        }
    }

    /**
     * Places every item and text line, decides whether either column needs paging, and sets up the
     * scroll bar. Selectable items stack in one column with padding; text lines stack in another,
     * and flagged items share the previous line. Must run after the lists are filled and before
     * painting or hit testing.
     */
    private static void layoutItems() {
        // Example: listTop 40, listBottom 280, no panel and a button row with itemHeight 20 give
        // 220 pixels of height and a button row centred at 270.
        int available_height = listBottom - listTop - panelHeight;
        if (hasLeftButton || hasRightButton) {
            available_height -= itemHeight;
            buttonRowY = listBottom - (itemHeight >> 1);
        }
        listOffset = listTop;
        panelTop = listTop + available_height;
        // Padding is three quarters of an item, so 20-pixel items sit 35 pixels apart.
        int item_padding = itemHeight * 3 >> 2;
        itemStep = itemHeight + item_padding;
        int count = itemTexts.size();
        itemLayout.clear();
        itemCount = subItemCount = 0;
        int item_y = 0;
        int line_y = 0;
        for (int i = 0; i < count; i++) {
            byte item_text[] = itemTexts.get(i);
            int item_data = itemActions.get(i);
            int item_height = itemHeight;
            int gap_after = item_padding;
            // 0x10000 marks a text line rather than a selectable item
            if ((item_data & 65536) != 0) {
                item_height = lineHeight;
                gap_after = 0;
                subItemCount++;
            } else {
                itemCount++;
            }
            // Width is measured with font 4 for every entry, though selectable items were encoded
            // with font 1 or 2.
            int text_width = SpriteManager.fonts[4].measureBytes(item_text);
            int col_margin, col_edge_pad;
            // Example: screen 240, body 200 and text width 175 give a column margin of 20+21 = 41
            // and an edge pad of 20, so left-column text starts at 41 and 0x100000 items start at
            // 61.
            col_margin = (screenWidth - bodyWidth >> 1) + (bodyTextWidth >> 3);
            col_edge_pad = col_margin >> 1;
            int text_x;
            if ((item_data & 131072) != 0) {
                text_x = col_margin;
            } else if ((item_data & 1048576) != 0) {
                text_x = col_margin + col_edge_pad;
                line_y -= item_height;
                subItemCount--;
            } else if ((item_data & 2097152) != 0) {
                text_x = (screenWidth - col_margin - col_edge_pad) - text_width;
                line_y -= item_height;
                subItemCount--;
            } else if ((item_data & 262144) != 0) {
                line_y -= item_height;
                subItemCount--;
                text_x = (screenWidth - col_margin) - text_width;
            } else {
                text_x = centerX - (text_width >> 1);
            }
            int bounds[] = new int[4];
            bounds[0] = text_x;
            bounds[2] = text_x + text_width;
            // Text lines advance line_y by their height. Selectable items advance item_y by their
            // height plus padding, so the two columns are measured separately.
            if ((item_data & 65536) != 0) {
                bounds[1] = line_y;
                bounds[3] = line_y + item_height;
                line_y += item_height;
            } else {
                bounds[1] = item_y;
                bounds[3] = item_y + item_height;
                item_y += item_height + gap_after;
            }
            itemLayout.add(bounds);
        }

        paged = false;
        subPaged = false;
        // With only selectable items, capacity adds one padding because the last item needs none.
        // With 220 pixels and 20+15 steps, (220+15)/35 = 6 fit; eight items are paged six at a
        // time in a 195-pixel block, centred by 12 pixels.
        if (subItemCount == 0) {
            if (itemCount > 0) {
                int capacity = (available_height + item_padding) / (itemHeight + item_padding);
                if (itemCount > capacity) {
                    paged = true;
                    pageSize = capacity;
                } else {
                    pageSize = itemCount;
                }
                listBlockHeight = pageSize * itemHeight + (pageSize - 1) * item_padding;
                listStartY = listTop;
                int gap = available_height - listBlockHeight;
                if (gap > 0) {
                    listStartY += gap >> 1;
                }
            }
        } else {
            // When both kinds are present, the text column starts one item step below the last
            // item, (itemCount+1) steps below listTop.
            int sub_y = listTop;
            if (itemCount > 0) {
                listStartY = listTop;
                sub_y += (itemCount + 1) * (itemHeight + item_padding);
            }
            int browsable = available_height / lineHeight;
            if (subItemCount > browsable) {
                subPaged = true;
                subPageSize = browsable;
            } else {
                subPageSize = subItemCount;
            }
            subBlockHeight = subPageSize * lineHeight;
            if (itemCount > 0) {
                subListY = sub_y;
            } else {
                subListY = sub_y;
                // A text-only column is centred in the space left, but beside a panel it moves
                // down only a third of the gap and raises the panel by the same amount.
                int top_gap = available_height - subBlockHeight;
                if (top_gap > 0) {
                    if (panelHeight > 0) {
                        int offset = top_gap / 3;
                        subListY += offset;
                        panelTop -= offset;
                    } else {
                        subListY += top_gap >> 1;
                    }
                }
            }
        }
        // The thumb length is the visible fraction of the bar: 10 of 30 lines on a 90-pixel bar
        // give a 30-pixel thumb.
        if(subPaged) {
            scrollBarTop = subListY;
            scrollBarLength = subBlockHeight;
            scrollThumbLength = scrollBarLength * subPageSize / subItemCount;
        } else if(paged) {
            scrollBarTop = listStartY;
            scrollBarLength = listBlockHeight;
            scrollThumbLength = scrollBarLength * pageSize / itemCount;
        }
        dragging = false;
    }

    /**
     * Interprets a menu script. Opcodes 7 and above take one argument, 15 and above a second, and
     * 2 ends the script. Tracing scriptQuickGame: 9,19 sets the title; 22,246,4 and 22,250,5 add
     * cycle options 4 and 5 with string bases 246 and 250; 21,18,101 adds an item with action 101;
     * 15,1,0 and 16,25,1 set the soft keys.
     */
    private static void runScript(short script[]) {
        boolean skip_next = false;
        short command;
    
        short arg1 = 0;
        short arg2 = 0;
        int ip = 0;
        // Arguments are read before the skip test, so a skipped instruction still consumes its
        // operands and the stream stays aligned.
        do {
            if((command = script[ip++]) >= 7)
                arg1 = script[ip++];
            if(command >= 15)
                arg2 = script[ip++];
            if(skip_next) {
                skip_next = false;
            } else {
                switch (command) { 
                    case 5: 
                        addMessageText(AppConfig.appName);
                        if(AppConfig.demoMode)
                            addMessageText("Demo " + AppConfig.version + "\n\n");
                        else
                            addMessageText(AppConfig.version + "\n\n");
                        break;
                    // Opcodes without a case, and the second argument of 21 and 22 used as an
                    // action or option id, pass through here; unknown opcodes only consume their
                    // arguments.
                    case 4: 
                        softKeysOnly = true;
                        break;
                    case 6: 
                        showBackground = true;
                        break;
                    case 7: 
                        hasPendingLoad = arg1;
                        break;
                    case 9: 
                        setTitle(arg1);
                        break;
                    case 10: 
                    case 11: 
                        addMessage(arg1);
                        break;
                    // Opcode 25 adds the buy entry only in full builds with the buy menu enabled;
                    // opcode 26 adds it only in demo builds with buyExitEnabled.
                    case 25: 
                        if (AppConfig.demoMode || !AppConfig.buyMenuEnabled) {
                        } else {
                            addOptionText(AppConfig.buyMenuLabel, arg2);
                        }                    
                        break;

                    case 15: 
                        setLeftAction(arg1, arg2);
                        break;
                    case 16: 
                        setRightAction(arg1, arg2);
                        break;
                    case 26: 
                        if (AppConfig.demoMode && AppConfig.buyExitEnabled) {
                            addOptionText(AppConfig.buyMenuLabel, arg2);
                        }
                        break;
                    case 21: 
                        addOption(arg1, arg2);
                        break;
                    case 22: 
                        addCycleOption(arg1, arg2);
                        break;
                    // Opcode 12 skips the next instruction when its condition is false, and opcode
                    // 13 when it is true, so a 12/13 pair on the same condition picks one of two
                    // instructions.
                    case 12: 
                        skip_next = !checkCondition(arg1);
                        break;
                    case 13: 
                        skip_next = checkCondition(arg1);
                        break;
                };
            }
        } while (command != 2);
    }

    /**
     * Maps a script condition id to a build or game flag. Ids 6 and 7 are fixed false and true,
     * and ids with no case give false.
     */
    private static boolean checkCondition(int condition_id) {
        boolean result = false;
        switch (condition_id) {
        case 1:
            result = AppConfig.buySetupMenu;
            break;

        case 3:
            result = AppConfig.unusedFlag;
            break;

        case 4:
            result = CareerData.venueType == 551;
            break;

        case 5:
            result = CareerData.quickGame;
            break;

        case 6:
            result = false;
            break;

        case 7:
            result = true;
            break;

        case 8:
            result = AppConfig.debugBuild;
            break;

        case 2:
            if (!BoxALMidlet.customSfxFormat || BoxALMidlet.CFG_D68_Flag) {
                result = true;
            }
            break;

        default:
            break;
        }
        return result;
    }

    /**
     * Resets per-menu state before a new menu is built. menuId, pageStart, subPageStart,
     * itemLayout and the option arrays are left untouched; layoutItems and the showMenu tail set
     * the layout fields again.
     */
    private static void clearState() {
        showTitle = showBackground = softKeysOnly = false;
        hasPendingLoad = 0;
        leftLabelId = leftActionCode = rightActionCode = rightLabelId = 0;
        titleText = null;
        itemTexts.clear();
        itemActions.clear();
        paged = subPaged = false;
        itemCount = subItemCount = 0;
        selectedIndex = 0;
        panelHeight = 0;
        pauseTicks = 0;
        pendingAction = 0;
        hasLeftButton = hasRightButton = false;
    }

    /**
     * Titles 42 and 43 use the configured buy label instead of a string. Title 41 gets the player
     * name appended, or string 15 in demo builds.
     */
    private static void setTitle(int title_id) {
        showTitle = true;
        String title_text;
        if(title_id == 43 || title_id == 42)
            title_text = AppConfig.buyMenuLabel;
        else
            title_text = Strings.getString(title_id);
        if (title_id == 41) {
            if (AppConfig.demoMode) {
                title_text = Strings.getString(15);
            } else {
                title_text = title_text + CareerData.playerName;
            }
        }
        titleText = SpriteManager.fonts[0].encode(title_text);
    }

    /**
     * Label id 1 never creates an on-screen button, so a left action with that label is reachable
     * only through the key or through item activation in handleInput.
     */
    private static void setLeftAction(int label_id, int action_id) {
        if (AppConfig.touchEnabled && label_id != 1) {
            hasLeftButton = true;
        }
        leftLabelId = label_id;
        leftActionCode = action_id;
    }

    /**
     * On touch devices any right action gets an on-screen button.
     */
    private static void setRightAction(int label_id, int action_id) {
        if (AppConfig.touchEnabled) {
            hasRightButton = true;
        }
        rightLabelId = label_id;
        rightActionCode = action_id;
    }

    /**
     * Adds a cycle option showing its current value. The action word is option_id with 0x80000
     * set, so handleInput can recover the id from the low 8 bits and never treats it as a menu to
     * open.
     */
    private static void addCycleOption(int text_base, int option_id) {
        optionBases[option_id] = text_base;
        // Cycling by 0 only builds the label and clamps the stored value into range.
        cycleOption(option_id, 0);
        applyOption(option_id, false);
        itemTexts.add(optionLabels[option_id]);
        itemActions.add(option_id | 524288);
    }

    /**
     * Moves an option by direction and wraps it: option 5 at 12 plus 1 becomes 0, and at 0 minus 1
     * becomes 12. The label is string base+value between angle marks, encoded with font 2 or 1.
     */
    private static void cycleOption(int option_id, int direction) {
        int new_option = optionValues[option_id] + direction;
        byte max_options = optionCounts[option_id];
        if (new_option < 0) {
            new_option = max_options - 1;
        }
        if (new_option >= max_options) {
            new_option = 0;
        }
        optionValues[option_id] = new_option;
        String value_text = Strings.getString(optionBases[option_id] + new_option);
        String formatted = "< " + value_text + " >";
        if (AppConfig.largeFontMode) {
            optionLabels[option_id] = SpriteManager.fonts[2].encode(formatted);
        } else {
            optionLabels[option_id] = SpriteManager.fonts[1].encode(formatted);
        }
    }

    private static void addOption(int text_id, int action_id) {
        addOptionText(Strings.getString(text_id), action_id);
    }

    /**
     * Selectable items use font 2 in large-font mode and font 1 otherwise.
     */
    private static void addOptionText(String text, int action_id) {
        if (AppConfig.largeFontMode) {
            itemTexts.add(SpriteManager.fonts[2].encode(text));
        } else {
            itemTexts.add(SpriteManager.fonts[1].encode(text));
        }
        itemActions.add(action_id);
    }

    private static void addMessage(int msg_id) {
        addMessageText(Strings.getString(msg_id));
    }

    /**
     * Each line produced by wrapText gets the plain text-line action 0x10000, so it is drawn in
     * the text column and never activated.
     */
    private static void addMessageText(String text) {
        wrapText(text, bodyTextWidth, itemTexts, 4);
        for(int i = 0; i < wrappedCount; i++)
            itemActions.add(65536);
    }

    /**
     * Adds a label/value row: the label is a left-column text line (0x30000) and the value is a
     * right-aligned text line (0x50000), which layoutItems places on the label's row.
     */
    private static void addLabelPair(int label_id, String value) {
        itemTexts.add(SpriteManager.fonts[4].encode(Strings.getString(label_id)));
        itemActions.add(196608);
        itemTexts.add(SpriteManager.fonts[4].encode(value));
        itemActions.add(327680);
        wrappedCount++;
    }

    /**
     * Per-frame entry point. The touch bits are merged and then zeroed, so each touch press is
     * seen once; the special screens update before the common list input runs.
     */
    static void updateTick() {
        pressedKeys = GameCanvas.keyEvents;
        heldKeys = GameCanvas.currentKeys;
        if (AppConfig.touchEnabled) {
            pressedKeys |= GameCanvas.touchPressedKeys;
            GameCanvas.touchPressedKeys = 0;
            heldKeys |= GameCanvas.touchHeldKeys;
            GameCanvas.touchHeldKeys = 0;
        }
        switch(menuId) {
        case 40:
            updateNameEntry();
            handleInput();
            break;
        case 41:
            updateAvatar();
            handleInput();
            break;
        case 42:
            updateGrid();
            handleInput();
            break;
        default:
            handleInput();
        }
    }

    /**
     * Handles list input in priority order: any pending delayed action, then touch dragging and
     * tapping, the right soft key, the action keys, auto-repeat of up and down, cycling of a
     * highlighted option, and last scrolling or moving the selection.
     */
    private static void handleInput() {
        // While an action is pending, input is ignored. When the count reaches zero, the selection
        // of a menu below 10 is remembered and the action is run.
        if(pauseTicks > 0) {
            pauseTicks--;
            if(pauseTicks == 0) {
                GameCanvas.keyEvents = 0;
                if(menuId < 10)
                    if(selectedIndex >= 0 && selectedIndex < 100)
                        savedSelections[menuId] = selectedIndex;
                showMenu(pendingAction);
            }
            return;
        }
        highlightedIndex = -1;
        if(AppConfig.touchEnabled) {
            // During a drag the pointer's vertical travel is turned into whole page steps, and the
            // travel used up is subtracted from dragDeltaY so the remainder carries over.
            if(dragging) {
                if(GameCanvas.pointerDragging) {
                    if(subPaged) {
                        int drag_step;
                        // Example: a 90-pixel bar over 30 lines gives a step of 3 and a threshold
                        // of 2; a travel of 7 steps twice, leaving 1.
                        int drag_threshold = (drag_step = scrollBarLength / subItemCount) * 2 / 3;
                        do {
                            if(GameCanvas.dragDeltaY <= drag_threshold || subPageStart >= subItemCount - subPageSize)
                                break;
                            subPageStart++;
                            GameCanvas.dragDeltaY -= drag_step;
                        } while(true);
                        do {
                            if(GameCanvas.dragDeltaY >= -drag_threshold || subPageStart <= 0)
                                break;
                            subPageStart--;
                            GameCanvas.dragDeltaY += drag_step;
                        } while(true);
                    } else
                    if(paged) {
                        int drag_step;
                        int drag_threshold = (drag_step = scrollBarLength / itemCount) * 2 / 3;
                        do {
                            if(GameCanvas.dragDeltaY <= drag_threshold || pageStart >= itemCount - pageSize)
                                break;
                            pageStart++;
                            GameCanvas.dragDeltaY -= drag_step;
                            // Paging by drag keeps the selection on the visible page.
                            if(selectedIndex < pageStart)
                                selectedIndex = pageStart;
                        } while(true);
                        do {
                            if(GameCanvas.dragDeltaY >= -drag_threshold || pageStart <= 0)
                                break;
                            pageStart--;
                            GameCanvas.dragDeltaY += drag_step;
                            if(selectedIndex > (pageStart + pageSize) - 1)
                                selectedIndex = (pageStart + pageSize) - 1;
                        } while(true);
                    }
                } else {
                    dragging = false;
                }
            } else {
                // A drag starts only on a tap within 10 pixels either side of the bar and over the
                // thumb drawn last frame.
                if(GameCanvas.consumeTapInRect(scrollBarX - 10, scrollThumbY, scrollBarX + 10, scrollThumbY + scrollThumbLength))
                    dragging = true;
            }
            boolean press_toggled = false;
            boolean release_toggled = false;
            // Compares with the previous frame to find the frame the touch began (press) and the
            // frame it ended (release).
            if(GameCanvas.pointerDragging != lastPressed) {
                if(GameCanvas.pointerDragging)
                    press_toggled = true;
                else
                if(!GameCanvas.pointerDragging)
                    release_toggled = true;
                lastPressed = GameCanvas.pointerDragging;
            }
            int item_index = -1;
            if(GameCanvas.pointerDragging)
                item_index = hitTest(Strings.pointerX, Strings.pointerY);
            // Pressing an item that is already selected cycles it if it is an option; the press
            // also moves the selection to the touched item.
            if(press_toggled && item_index >= 0) {
                if(selectedIndex == item_index) {
                    int item_action;
                    if(((item_action = itemActions.get(selectedIndex)) & 524288) != 0) {
                        cycleOption(item_action & 255, 1);
                        applyOption(item_action & 255, true);
                        SoundManager.playSfx(8);
                    }
                }
                selectedIndex = item_index;
            } else
            if(release_toggled && selectedIndex >= 0) {
                // 101 and 102 are the on-screen left and right buttons
                if(selectedIndex == 101)
                    pendingAction = leftActionCode;
                else
                if(selectedIndex == 102)
                    pendingAction = rightActionCode;
                else
                if((pendingAction = leftActionCode) == 0)
                    pendingAction = itemActions.get(selectedIndex);
                // On release the left soft action, when set, is taken before the item's own
                // action; buttons 101 and 102 take the left and right actions. Action words with
                // 0x10000 or 0x80000 set are not launched.
                if((pendingAction & 589824) == 0) {
                    pauseTicks = 3;
                    SoundManager.playSfx(8);
                    return;
                }
            } else
            if(GameCanvas.pointerDragging && item_index < 0)
                selectedIndex = -1;
        }
        // Bit 1024 with a right action set wins over everything below and acts after one tick.
        if((GameCanvas.keyEvents & 1024) != 0 && rightActionCode > 0) {
            pendingAction = rightActionCode;
            pauseTicks = 1;
            SoundManager.playSfx(8);
            return;
        }
        // Menus with softKeysOnly accept only bit 512 as activation; others accept the wider mask
        // 131600, which includes 512.
        int action_keys = softKeysOnly ? 512 : 131600;
        if((GameCanvas.keyEvents & action_keys) != 0) {
            // A left action takes priority over activating the selected item.
            if(leftActionCode > 0) {
                pauseTicks = 1;
                pendingAction = leftActionCode;
                SoundManager.playSfx(8);
                return;
            } 
            {
                int item_action;
                if(selectedIndex >= 0 && itemActions != null && selectedIndex < itemActions.size()) {
                    // Items act after three ticks instead of one.
                    if(((item_action = itemActions.get(selectedIndex)) & 589824) == 0) {
                        pauseTicks = 3;
                        pendingAction = item_action;
                        SoundManager.playSfx(8);
                        return;
                    }
                }
            }
        }
        // These masks are the up and down bits also used by paintArrow and name entry; the touch
        // arrows set bits 4 and 8 inside them.
        boolean down_pressed = (pressedKeys & 1048584) != 0;
        boolean up_pressed = (pressedKeys & 16388) != 0;
        boolean down_held = (heldKeys & 1048584) != 0;
        boolean up_held = (heldKeys & 16388) != 0;
        // First press steps at once and arms a 500 ms delay; holding then steps every 200 ms,
        // counted down by frameDelta.
        if (down_pressed) {
            repeatDelay = 500;
        } else if (down_held) {
            repeatDelay -= GameCanvas.frameDelta;
            if (repeatDelay <= 0) {
                down_pressed = true;
                repeatDelay = 200;
            }
        }
        if (up_pressed) {
            repeatDelay = 500;
        } else if (up_held) {
            repeatDelay -= GameCanvas.frameDelta;
            if (repeatDelay <= 0) {
                up_pressed = true;
                repeatDelay = 200;
            }
        }
        int option_index = selectedIndex;
        // With a single selectable item, left, right and the action keys cycle it whatever the
        // selection.
        if (itemCount == 1) {
            option_index = 0;
        }
        int option_action;
        if (itemActions != null && option_index >= 0 && option_index < itemActions.size() && ((option_action = itemActions.get(option_index)) & 524288) != 0) {
            int option_delta = 0;
            // Right and the action keys add 1 and left subtracts 1, so right together with an
            // action key moves the value by 2.
            if ((pressedKeys & 262146) != 0) {
                option_delta++;
            }
            if ((pressedKeys & 65537) != 0) {
                option_delta--;
            }
            if ((pressedKeys & 131600) != 0) {
                option_delta++;
            }
            if (option_delta != 0) {
                cycleOption(option_action & 255, option_delta);
                applyOption(option_action & 255, true);
                SoundManager.playSfx(8);
            }
        }

        // Text-only paging moves one line per step, clamped so the last page stays full.
        if (subPaged) {
            if (down_pressed && subPageStart < subItemCount - subPageSize) {
                subPageStart++;
            }
            if (up_pressed && subPageStart > 0) {
                subPageStart--;
                return;
            }
        } else if (itemCount > 0) {
            int old_selection = selectedIndex;
            if (down_pressed) {
                if (selectedIndex < itemCount - 1) {
                    selectedIndex++;
                    if (selectedIndex > pageStart + pageSize - 1) {
                        pageStart = selectedIndex - pageSize + 1;
                    }
                } else {
                    selectedIndex = 0;
                    pageStart = 0;
                }
            }
            if (up_pressed) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                    if (selectedIndex < pageStart) {
                        pageStart = selectedIndex;
                    }
                } else {
                    selectedIndex = itemCount - 1;
                    if (pageStart < itemCount - pageSize) {
                        pageStart = itemCount - pageSize;
                    }
                }
            }
            // In the language menu, moving the selection switches the current language at once, so
            // the soft-key label is shown in the highlighted language.
            if (selectedIndex != old_selection && menuId == 22) {
                Strings.currentLanguage = (byte)itemActions.get(selectedIndex);
                GameCanvas.setButtonLabels(0, 0);
                GameCanvas.setButtonLabels(leftLabelId, 0);
            }
        }
    }

    /**
     * Returns the visible item under a touch point, 101 or 102 for the left or right button, or
     * -1. Items are matched only within one item width of the centre column.
     */
    private static int hitTest(int touch_x, int touch_y) {
        // Example: listStartY 52, pageStart 2 and itemStep 35 give an origin of -18, so item 2,
        // whose top offset is 70, starts at screen y 52.
        int origin_y = listStartY - pageStart * itemStep;
        int left = centerX - (itemWidth >> 1) - hitMargin;
        int right = centerX + (itemWidth >> 1) + hitMargin;
        if (touch_x < left || touch_x > right) {
        } else {
            for (int index = pageStart; index < pageStart + pageSize && index < itemCount; index++) {
                int bounds[] = itemLayout.get(index);
                int top = (bounds[1] - hitMargin) + origin_y;
                int bot = (bounds[3] + hitMargin) + origin_y;
                if (touch_y >= top && touch_y <= bot) {
                    return index;
                }
            }
        }
        // The button row is tested after the items, so an item overlapping the row wins.
        if (touch_y >= buttonRowY - hitMargin && touch_y <= buttonRowY + itemHeight + hitMargin) {
            if (hasLeftButton) {
                int button_l = leftButtonX - (itemWidth >> 1) - hitMargin;
                int button_r = leftButtonX + (itemWidth >> 1) + hitMargin;
                if (touch_x >= button_l && touch_x <= button_r) {
                    return 101;
                }
            }
            if (hasRightButton) {
                int button_l = rightButtonX - (itemWidth >> 1) - hitMargin;
                int button_r = rightButtonX + (itemWidth >> 1) + hitMargin;
                if (touch_x >= button_l && touch_x <= button_r) {
                    return 102;
                }
            }
        }
        return -1;
    }

    /**
     * Loads the name to edit: a saved name cut to eight characters, or "Player" without a save.
     * The last character becomes the active one, and panelHeight reserves a font line plus two
     * arrow cells for the editor.
     */
    private static void initNameEntry() {
        upperChars = upperAlphabet.toCharArray();
        lowerChars = lowerAlphabet.toCharArray();
        String name_value;
        if (hasSave) {
            name_value = playerName;
            if (name_value.length() > 8) {
                name_value = name_value.substring(0, 8);
            }
        } else {
            name_value = "Player";
        }
        nameLength = name_value.length();
        char[] name_chars = name_value.toCharArray();
        for (int j = 0; j < nameLength; j++) {
            nameChars[j] = name_chars[j];
        }
        findCharIndex(nameLength - 1);
        blinkTimer = 0;
        blinkOn = 1;
        repeatTimer = 200L;
        repeatInterval = 200;
        panelHeight = SpriteManager.fonts[0].getLineHeight() + (SpriteManager.sprites[7].getCellHeight() << 1);
    }

    /**
     * Finds the active character's position in its set; the first slot uses upperChars. A
     * character missing from the set leaves charIndex at 0.
     */
    private static void findCharIndex(int char_pos) {
        charIndex = 0;
        char char_set[];
        if (char_pos == 0) {
            char_set = upperChars;
        } else {
            char_set = lowerChars;
        }
        char current_char = nameChars[char_pos];
        for (int i = 0; i < char_set.length; i++) {
            if (current_char == char_set[i]) {
                charIndex = i;
                return;
            }
        }
    }

    /**
     * Edits the last character of the name. Holding down steps backwards and holding up steps
     * forwards through its set, wrapping at both ends; left removes the last character and right
     * adds one, up to eight.
     */
    private static void updateNameEntry() {
        repeatTimer += GameCanvas.frameDelta;
        blinkTimer += GameCanvas.frameDelta;
        if(blinkTimer >= 150) {
            blinkTimer = 0;
            blinkOn ^= 1;
        }
        int active_pos = nameLength - 1;
        // The first step happens at once because repeatTimer starts at the interval. Each further
        // step shortens the interval by 10 ms, from 200 down to 80 after 12 steps; releasing both
        // keys restores the starting values.
        if(repeatTimer >= repeatInterval) {
            if((heldKeys & 1048584) != 0) {
                char char_set[];
                if (active_pos == 0) {
                    char_set = upperChars;
                } else {
                    char_set = lowerChars;
                }
                if(charIndex == 0)
                    charIndex = char_set.length - 1;
                else
                    charIndex--;
                nameChars[active_pos] = char_set[charIndex];
                repeatTimer = 0L;
                if(repeatInterval > 80)
                    repeatInterval -= 10;
            } else
            if((heldKeys & 16388) != 0) {
                char char_set[];
                if (active_pos == 0) {
                    char_set = upperChars;
                } else {
                    char_set = lowerChars;
                }
                if(charIndex == char_set.length - 1)
                    charIndex = 0;
                else
                    charIndex++;
                nameChars[active_pos] = char_set[charIndex];
                repeatTimer = 0L;
                if(repeatInterval > 80)
                    repeatInterval -= 10;
            } else {
                repeatTimer = 200L;
                repeatInterval = 200;
            }
        }
        // Deleting zeroes the slot so that a later append treats it as empty.
        if((pressedKeys & 65537) != 0 && active_pos > 0) {
            nameChars[active_pos] = 0;
            active_pos--;
            nameLength--;
            findCharIndex(active_pos);
            return;
        }
        // A new slot starts with the lowercase character at the previous charIndex; a slot that
        // still holds a character keeps it.
        if((pressedKeys & 262146) != 0) {
            if(active_pos < 7) {
                active_pos++;
                nameLength++;
                if(nameChars[active_pos] == 0)
                    nameChars[active_pos] = lowerChars[charIndex];
                else
                    findCharIndex(active_pos);
            }
            return;
        }
    }

    /**
     * Draws the eight slots evenly across half the body width. With body 160 the spacing is 10 and
     * the slots run from centerX-35 to centerX+35. Unused slots show '-' half a line lower,
     * up/down arrows mark the active slot, and left/right arrows flank the row.
     */
    private static void paintNameEntry(Graphics g) {
        int char_spacing = (bodyWidth >> 1) / 8;
        int text_x = centerX - ((char_spacing * 7) >> 1);
        int text_y = panelTop + arrowHeight;
        GlyphFont font = SpriteManager.fonts[0];
        for (int i = 0; i < 8; i++) {
            char shown_char;
            int char_y;
            if (i < nameLength) {
                shown_char = nameChars[i];
                char_y = text_y;
            } else {
                shown_char = '-';
                char_y = text_y + (font.getLineHeight() >> 1);
            }
            font.drawString(g, "" + shown_char, text_x, char_y, 1);
            if (i == nameLength - 1) {
                // The arrows over the active character use held-key mode, so holding them repeats
                // like holding the keys.
                paintArrow(g, 0, text_x - (arrowWidth >> 1), panelTop, false);
                paintArrow(g, 1, text_x - (arrowWidth >> 1), panelTop + font.getLineHeight() + arrowHeight, false);
            }
            text_x += char_spacing;
        }
        int arrow_offset = bodyWidth >> 2;
        paintArrow(g, 2, centerX - arrow_offset - arrowWidth, panelTop + arrowHeight, true);
        paintArrow(g, 3, centerX + arrow_offset, panelTop + arrowHeight, true);
    }

    /**
     * Reserves the avatar sprite's height for the panel and starts from the saved avatar, or 300
     * without a save.
     */
    private static void initAvatar() {
        panelHeight = SpriteManager.sprites[5].getHeight();
        if (hasSave) {
            avatarIndex = CareerData.playerAvatar;
            return;
        }
        avatarIndex = 300;
    }

    private static void updateAvatar() {
        // left or right toggles between 300 and 301
        if ((pressedKeys & 327683) != 0) {
            avatarIndex ^= 1;
        }
    }

    /**
     * Avatar 301 draws sprite 4 and any other value draws sprite 5, bottom-anchored one item
     * height below the panel. Left/right arrows in press mode switch it.
     */
    private static void paintAvatar(Graphics g) {
        int frame_index = 5;
        if (avatarIndex == 301) {
            frame_index = 4;
        }
        SpriteManager.sprites[frame_index].draw(g, centerX, panelTop + panelHeight + itemHeight, 33);
        int arrow_offset = bodyWidth >> 2;
        int arrow_y = panelTop + (panelHeight >> 1);
        paintArrow(g, 2, centerX - arrow_offset - arrowWidth, arrow_y, true);
        paintArrow(g, 3, centerX + arrow_offset, arrow_y, true);
    }

    /**
     * On touch devices the grid starts with no highlighted cell.
     */
    private static void initGrid() {
        gridCol = 0;
        gridRow = 0;
        gridSelection = 0;
        detailIndex = -1;
        if (AppConfig.touchEnabled) {
            gridSelection = -1;
        }
    }

    /**
     * The grid is 6x4 on wide screens and 4x6 otherwise, 24 cells either way. An open detail card
     * closes on any key or any tap; otherwise a tap, or an action key on the highlighted cell,
     * opens the detail of an unlocked achievement.
     */
    private static void updateGrid() {
        int cols;
        int rows;
        if (AppConfig.wideScreen) {
            cols = 6;
            rows = 4;
        } else {
            cols = 4;
            rows = 6;
        }
        if (detailIndex >= 0) {
            boolean close = false;
            if (AppConfig.touchEnabled && GameCanvas.consumeTapInRect(0, 0, screenWidth, screenHeight)) {
                gridSelection = -1;
                close = true;
            }
            if (GameCanvas.keyEvents != 0) {
                close = true;
            }
            if (close) {
                detailIndex = -1;
                detailTitle = null;
                detailBody = null;
            }
            return;
        }
        int picked = -1;
        // Touch maps the tap to a cell relative to the grid's top-left corner. With 30-pixel cells
        // and 4 columns the grid starts at centerX-60, so a tap 75 pixels right of that is column
        // 2.
        if (AppConfig.touchEnabled) {
            Sprite icons;
            int cell_w = (icons = SpriteManager.sprites[8]).getFrameWidth(0);
            int cell_h = icons.getFrameHeight(0);
            int dx = GameCanvas.tapX - (centerX - cell_w * cols / 2);
            int dy = GameCanvas.tapY - listOffset;
            if (dx >= 0 && dy >= 0) {
                int col = dx / cell_w;
                int row = dy / cell_h;
                if (col < cols && row < rows) {
                    picked = gridSelection = row * cols + col;
                }
            }
        } else if ((GameCanvas.keyEvents & 131600) != 0) {
            picked = gridSelection;
        } else {
            // Arrow keys move the highlight and stop at the grid edges without wrapping.
            if ((GameCanvas.keyEvents & 16388) != 0 && gridRow > 0) {
                gridRow--;
            }
            if ((GameCanvas.keyEvents & 1048584) != 0 && gridRow < rows - 1) {
                gridRow++;
            }
            if ((GameCanvas.keyEvents & 65537) != 0 && gridCol > 0) {
                gridCol--;
            }
            if ((GameCanvas.keyEvents & 262146) != 0 && gridCol < cols - 1) {
                gridCol++;
            }
            gridSelection = gridRow * cols + gridCol;
        }
        // Locked cells can be highlighted but open nothing.
        if (picked >= 0 && CareerData.achievementUnlocked[picked]) {
            showDetail(picked);
        }
    }

    /**
     * Achievement n takes its title from entry 2n and its description from entry 2n+1 of
     * achievementTexts.
     */
    public static void showDetail(int index) {
        detailIndex = index;
        detailTitle = SpriteManager.fonts[0].encode(Strings.getString(CareerData.achievementTexts[detailIndex << 1]));
        detailBody = SpriteManager.fonts[0].encode(Strings.getString(CareerData.achievementTexts[(detailIndex << 1) + 1]));
    }

    /**
     * Draws 24 cells in rows of 4 or 6 centred on centerX, with a four-bar yellow frame around the
     * highlighted cell, and then the detail card on top.
     */
    private static void paintGrid(Graphics g) {
        Sprite icons;
        int cell_w = (icons = SpriteManager.sprites[8]).getFrameWidth(0);
        int cell_h = icons.getFrameHeight(0);
        for (int i = 0; i < 24; i++) {
            int x;
            int y;
            if (!AppConfig.wideScreen) {
                x = centerX + ((i & 3) - 2) * cell_w;
                y = listOffset + (i >> 2) * cell_h;
            } else {
                x = centerX + (i % 6 - 3) * cell_w;
                y = listOffset + i / 6 * cell_h;
            }
            if (i == gridSelection) {
                g.setColor(255, 255, 0);
                g.fillRect(x + 1, y, cell_w - 2, 2);
                g.fillRect(x, y + 1, 2, cell_h - 2);
                g.fillRect(x + cell_w - 2, y + 1, 2, cell_h - 2);
                g.fillRect(x + 1, y + cell_h - 2, cell_w - 2, 2);
            }
            // Frame 0 is the locked icon; an unlocked cell uses its achievementFrames entry plus
            // one.
            int frame = 0;
            if (CareerData.achievementUnlocked[i]) {
                frame = CareerData.achievementFrames[i] + 1;
            }
            icons.drawFrame(g, x, y, frame, 0);
        }
        paintDetail(g);
    }

    /**
     * The card is centred on the screen, with the title above the centre line and the description
     * below it.
     */
    public static void paintDetail(Graphics g) {
        if (detailIndex >= 0) {
            SpriteManager.sprites[9].drawFrame(g, centerX, centerY, CareerData.achievementFrames[detailIndex], 3);
            SpriteManager.fonts[0].drawEncoded(g, detailTitle, centerX, centerY - 2, 33, false);
            SpriteManager.fonts[0].drawEncoded(g, detailBody, centerX, centerY + 2, 1, false);
        }
    }

    /**
     * Draws the visible page of selectable items, the touch buttons, the visible text lines and,
     * when paged, a scroll bar whose position handleInput reads back for dragging.
     */
    private static void paintList(Graphics g) {
        // Item tops are offsets in the item column; shifting by pageStart steps puts the first
        // visible item at listStartY.
        int origin_y = listStartY - pageStart * itemStep;
        int count = itemTexts.size();
        short text_offset = SpriteManager.layout[6];
        int button_height = SpriteManager.sprites[6].getHeight();
        for (int index = pageStart; index < pageStart + pageSize && index < itemCount; index++) {
            byte text[] = itemTexts.get(index);
            int bounds[] = itemLayout.get(index);
            boolean selected = false;
            if (index == selectedIndex || index == highlightedIndex) {
                selected = true;
            }
            int y = bounds[1] + origin_y;
            int frame = 0;
            int font = 5;
            if (selected) {
                frame = 1;
                font = 4;
            }
            int text_width = SpriteManager.fonts[font].measureBytes(text);
            // Scrolling starts when text passes 8/9 of the button width and is clipped to 5/6 of
            // it, so a 90-pixel button scrolls text over 80 pixels inside a 75-pixel window.
            if (text_width > SpriteManager.sprites[6].getWidth() * 8 / 9) {
                // too wide for the button: scroll the text inside a clip
                int clip_width = SpriteManager.sprites[6].getWidth() * 5 / 6;
                int scroll = SpriteManager.computeScroll(text_width, clip_width, 5000);
                SpriteManager.sprites[6].drawFrame(g, centerX, y, frame, 1);
                g.setClip(centerX - (clip_width >> 1), y, clip_width, button_height);
                SpriteManager.fonts[font].drawWithOffsets(g, text, bounds[0] + scroll, y + text_offset, 0, null, 0, 0);
            } else {
                SpriteManager.sprites[6].drawFrame(g, centerX, y, frame, 1);
                SpriteManager.fonts[font].drawWithOffsets(g, text, bounds[0], y + text_offset, 0, null, 0, 0);
            }
            // The clip is reset after each item, so a scrolled label cannot cut off later drawing.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        if (AppConfig.touchEnabled) {
            if (hasLeftButton) {
                int frame = 0;
                int font = 5;
                if (selectedIndex == 101) {
                    frame = 1;
                    font = 4;
                }
                SpriteManager.sprites[6].drawFrame(g, leftButtonX, buttonRowY, frame, 1);
                SpriteManager.fonts[font].drawWithOffsets(g, leftButtonText, leftButtonX, buttonRowY + text_offset, 1, null, 0, 0);
            }
            if (hasRightButton) {
                int frame = 0;
                int font = 5;
                if (selectedIndex == 102) {
                    frame = 1;
                    font = 4;
                }
                SpriteManager.sprites[6].drawFrame(g, rightButtonX, buttonRowY, frame, 1);
                SpriteManager.fonts[font].drawWithOffsets(g, rightButtonText, rightButtonX, buttonRowY + text_offset, 1, null, 0, 0);
            }
        }
        // Text lines are shifted up by subPageStart lines, and a paged column moves left by 1/32
        // of the body width to make room for the scroll bar.
        int sub_y = subListY - subPageStart * lineHeight;
        int shift_x = subPaged ? -(bodyWidth >> 5) : 0;
        int shown = 0;
        int line = 0;
        // Walks every entry from the start and counts lines, drawing only from line subPageStart
        // on, until subPageSize lines have been shown.
        for (int index = 0; shown < subPageSize && index < count; index++) {
            byte text[] = itemTexts.get(index);
            int bounds[] = itemLayout.get(index);
            int item_data = itemActions.get(index);
            if (line >= subPageStart) {
                if (index + 1 < count) {
                    int next_bounds[] = itemLayout.get(index + 1);
                    int gap = next_bounds[0] - bounds[0];
                    int text_width = SpriteManager.fonts[4].measureBytes(text);
                    // When the next entry starts on the same row before this text ends, this text
                    // is clipped to the gap and scrolled within it.
                    if (gap < text_width && bounds[1] == next_bounds[1]) {
                        int scroll = SpriteManager.computeScroll(text_width, gap, 5000);
                        g.setClip(bounds[0], bounds[1] + sub_y, gap, SpriteManager.fonts[4].getLineHeight());
                        SpriteManager.fonts[4].drawWithOffsets(g, text, bounds[0] + shift_x + scroll - (text_width - gap >> 1), bounds[1] + sub_y, 0, null, 0, 0);
                    } else {
                        SpriteManager.fonts[4].drawWithOffsets(g, text, bounds[0] + shift_x, bounds[1] + sub_y, 0, null, 0, 0);
                    }
                } else {
                    SpriteManager.fonts[4].drawWithOffsets(g, text, bounds[0] + shift_x, bounds[1] + sub_y, 0, null, 0, 0);
                }
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
            // items placed beside another one do not take a line of their own
            if ((item_data & 3276800) == 0) {
                // Only entries without the 0x320000 flags count as a line, so a label/value pair
                // counts once, through its value.
                if (line >= subPageStart) {
                    shown++;
                }
                line++;
            }
        }
        if (subPaged || paged) {
            int thumb_pos;
            int thumb_len;
            if (subPaged) {
                thumb_pos = subPageStart * scrollBarLength / subItemCount;
                thumb_len = subPageSize * scrollBarLength / subItemCount;
            } else {
                thumb_pos = pageStart * scrollBarLength / itemCount;
                thumb_len = pageSize * scrollBarLength / itemCount;
            }
            int bar_x = centerX + (bodyWidth >> 1) - (bodyWidth >> 4);
            g.setColor(0, 0, 0);
            g.fillRect(bar_x, scrollBarTop, 3, scrollBarLength);
            g.setColor(160, 64, 64);
            g.drawRect(bar_x - 1, scrollBarTop - 1, 5, scrollBarLength + 2);
            g.setColor(200, 200, 200);
            g.fillRect(bar_x, scrollBarTop + thumb_pos, 3, thumb_len);
            // Recorded for the thumb-drag hit test in the next handleInput.
            scrollBarX = bar_x;
            scrollThumbY = scrollBarTop + thumb_pos;
        }
    }

    /**
     * Draws arrow 0 to 3 (up, down, left, right, going by the key masks it tests). On touch
     * devices it also turns a touch on the arrow into key bits: in press mode a tap sets
     * touchPressedKeys once, otherwise a pointer on the arrow sets touchHeldKeys for as long as it
     * stays, and updateTick merges them on the next frame.
     */
    private static void paintArrow(Graphics g, int arrow, int x, int y, boolean on_press) {
        if (AppConfig.touchEnabled) {
            if (on_press) {
                if (GameCanvas.consumeTapInRect(x - hitMargin, y - hitMargin, x + arrowWidth + hitMargin, y + arrowHeight + hitMargin)) {
                    switch (arrow) {
                    case 0:
                        GameCanvas.touchPressedKeys |= 4;
                        break;
                    case 1:
                        GameCanvas.touchPressedKeys |= 8;
                        break;
                    case 2:
                        GameCanvas.touchPressedKeys |= 1;
                        break;
                    case 3:
                        GameCanvas.touchPressedKeys |= 2;
                        break;
                    default:
                        break;
                    }
                }
            } else if (GameCanvas.isPointerInRect(x - hitMargin, y - hitMargin, x + arrowWidth + hitMargin, y + arrowHeight + hitMargin)) {
                switch (arrow) {
                case 0:
                    GameCanvas.touchHeldKeys |= 4;
                    break;
                case 1:
                    GameCanvas.touchHeldKeys |= 8;
                    break;
                case 2:
                    GameCanvas.touchHeldKeys |= 1;
                    break;
                case 3:
                    GameCanvas.touchHeldKeys |= 2;
                    break;
                default:
                    break;
                }
            }
        }
        boolean lit = false;
        // Press-mode arrows light on the frame the key goes down; held-mode arrows stay lit while
        // it is held.
        int keys = heldKeys;
        if (on_press) {
            keys = pressedKeys;
        }
        switch (arrow) {
        case 0:
            if ((keys & 16388) != 0) {
                lit = true;
            }
            break;
        case 1:
            if ((keys & 1048584) != 0) {
                lit = true;
            }
            break;
        case 2:
            if ((keys & 65537) != 0) {
                lit = true;
            }
            break;
        case 3:
            if ((keys & 262146) != 0) {
                lit = true;
            }
            break;
        default:
            break;
        }
        // frames 4-7 are the highlighted arrows
        if (lit) {
            // Sprite 7 keeps the lit version of each arrow four frames after the plain one.
            arrow += 4;
        }
        SpriteManager.sprites[7].drawFrame(g, x, y, arrow, 0);
    }

    // Splits text into lines no wider than max_width; '|' and control characters force a line break.
    private static void wrapText(String text, int max_width, ByteArrayList list, int font) {
        // Breaks at spaces and skips a space at the start of a line. When the text so far is too
        // wide it emits up to the last break, or the whole word if there is none. With equal
        // glyphs and room for five, "one two three" gives "one", "two", "three". The lines are
        // encoded into list and wrappedCount counts them.
        wrapList = list;
        wrapFont = font;
        wrappedCount = 0;
        int line_start = 0;
        int break_pos = 0;
        int pos = 0;
        boolean force_break = false;
        while (pos < text.length()) {
            char current;
            // Only spaces, control characters and '|' are potential break points; other characters
            // just advance pos.
            if ((current = text.charAt(pos)) <= ' ' || current == '|') {
                if (current >= ' ' && current != '|') {
                    if (pos == line_start) {
                        pos++;
                        break_pos = pos;
                        line_start = pos;
                        continue;
                    }
                } else {
                    // Control characters and '|' end the current line even when it would fit.
                    force_break = true;
                }
                int word_end = pos;
                int width = textWidth(font, text, line_start, pos);
                // Emits lines until the rest fits. If no earlier break exists in the line
                // (line_start equals break_pos), the whole over-long word up to pos is emitted
                // instead of being split.
                while (width > max_width) {
                    if (line_start == break_pos) {
                        break_pos = pos;
                    }
                    addLine(text, line_start, break_pos);
                    line_start = break_pos;
                    if (text.charAt(line_start) == ' ') {
                        line_start++;
                    }
                    break_pos = pos;
                    if (pos > line_start) {
                        width = textWidth(font, text, line_start, pos);
                    } else {
                        width = 0;
                    }
                    // Once nothing is left on the line, a pending forced break has nothing to emit
                    // and is dropped.
                    if (width == 0) {
                        force_break = false;
                    }
                }
                break_pos = word_end;
                // The forced-break character itself is never emitted; the next line starts after
                // it.
                if (force_break) {
                    addLine(text, line_start, pos);
                    break_pos = pos + 1;
                    line_start = pos + 1;
                    force_break = false;
                }
            }
            pos++;
        }
        // The tail after the last break gets one more split at break_pos if it is too wide,
        // skipping the break's space.
        if (pos > line_start) {
            int width;
            if ((width = textWidth(font, text, line_start, pos)) > max_width && line_start < break_pos) {
                addLine(text, line_start, break_pos);
                line_start = break_pos + 1;
            }
            if (line_start < pos) {
                addLine(text, line_start, pos);
            }
        }
    }

    /**
     * Measures the characters from start up to end with the given font.
     */
    private static int textWidth(int font, String text, int start, int end) {
        return SpriteManager.fonts[font].measureString(GlyphFont.substring(text, start, end));
    }

    /**
     * Appends the trimmed range to the list of the wrapText call in progress, so it must only be
     * called from wrapText.
     */
    private static void addLine(String text, int start, int end) {
        String line = GlyphFont.substring(text, start, end);
        wrapList.add(SpriteManager.fonts[wrapFont].encode(line.trim()));
        wrappedCount++;
    }

    /**
     * Starts a new dialog: resets paging, picks border sprites, background color and button frame
     * for style 0 to 3, and empties the line lists while keeping them allocated. Style 2 also
     * switches to fonts 6 and 4. Lines are then added, and showDialog sizes and opens the dialog.
     */
    public static void openDialog(int style) {
        textFontIndex = 4;
        textAlign = 0;
        labelFont = 5;
        pageLineCounts = new IntList();
        pageCount = 1;
        linesOnPage = 0;
        currentPage = 0;
        switch (style) {
        case 0:
            dialogSprites = SpriteManager.sprites[13];
            dialogBgColor = 10706979;
            buttonStyle = 0;
            break;
        case 1:
            dialogSprites = SpriteManager.sprites[14];
            dialogBgColor = 35557;
            buttonStyle = 1;
            break;
        case 2:
            dialogSprites = SpriteManager.sprites[12];
            dialogBgColor = 16777215;
            buttonStyle = 2;
            textFontIndex = 6;
            labelFont = 4;
            break;
        case 3:
            dialogSprites = SpriteManager.sprites[14];
            dialogBgColor = 35557;
            buttonStyle = 1;
            break;
        default:
            break;
        }
        if (dialogText == null) {
            dialogText = new ByteArrayList();
            dialogLineStyles = new IntList();
        } else {
            dialogText.clear();
            dialogLineStyles.clear();
        }
        dialogWidth = 0;
        dialogHeight = 0;
    }

    /**
     * Applies to the lines added afterwards. align is stored as the anchor, where 1 centres and 8
     * right-aligns, matching Graphics.HCENTER and Graphics.RIGHT.
     */
    public static void setDialogStyle(int font, int align) {
        textFontIndex = font;
        textAlign = align;
    }

    public static void addDialogLineById(int text_id) {
        addDialogLine(Strings.getString(text_id));
    }

    /**
     * Encodes one line, widens the dialog to fit it, and counts it on the current page, starting a
     * new page when the page height limit would be passed.
     */
    public static void addDialogLine(String text) {
        GlyphFont font;
        byte line[] = (font = SpriteManager.fonts[textFontIndex]).encode(text);
        dialogText.add(line);
        dialogLineStyles.add(textFontIndex + (textAlign << 16));
        int width;
        if ((width = font.measureBytes(line)) > dialogWidth) {
            dialogWidth = width;
        }
        // start a new page once the dialog would exceed its share of the screen
        if (dialogHeight + SpriteManager.fonts[textFontIndex].getLineHeight() > dialogHeightPercent * GameCanvas.screenHeight / 100) {
            dialogHeight = font.getLineHeight();
            pageLineCounts.add(linesOnPage);
            linesOnPage = 1;
            pageCount++;
            return;
        }
        dialogHeight += font.getLineHeight();
        linesOnPage++;
    }

    /**
     * Wraps text at three quarters of the screen width and pages each wrapped line the same way
     * addDialogLine does. The dialog becomes at least as wide as the wrap width even if the lines
     * are shorter.
     */
    public static void addDialogParagraph(String text) {
        int wrap_width = screenWidth * 3 / 4;
        wrapText(text, wrap_width, dialogText, textFontIndex);
        for (int i = 0; i < wrappedCount; i++) {
            dialogLineStyles.add(textFontIndex + (textAlign << 16));
            if (dialogHeight + SpriteManager.fonts[textFontIndex].getLineHeight() > dialogHeightPercent * GameCanvas.screenHeight / 100) {
                dialogHeight = SpriteManager.fonts[textFontIndex].getLineHeight();
                pageLineCounts.add(linesOnPage);
                linesOnPage = 1;
                pageCount++;
            } else {
                dialogHeight += SpriteManager.fonts[textFontIndex].getLineHeight();
                linesOnPage++;
            }
        }
        if (wrap_width > dialogWidth) {
            dialogWidth = wrap_width;
        }
    }

    /**
     * Opens the dialog centred on screen. A non-negative ok_action adds a row of two buttons. With
     * a 100-pixel dialog and 30-pixel buttons, the inset is (100-60)/4 = 10 on each side.
     */
    public static void showDialog(int ok_action, int cancel_action) {
        okAction = ok_action;
        cancelAction = cancel_action;
        if (okAction >= 0) {
            int button_w = SpriteManager.sprites[18].getCellWidth();
            int button_h = SpriteManager.sprites[18].getCellHeight();
            dialogHeight += button_h;
            // The dialog is widened to at least two buttons plus four pixels.
            if (dialogWidth < (button_w + 2) * 2) {
                dialogWidth = (button_w + 2) * 2;
            }
            buttonInset = dialogWidth - (button_w << 1) >> 2;
            buttonWidth = button_w;
            buttonHeight = button_h;
            okLabel = SpriteManager.fonts[5].encode(Strings.getString(7));
            cancelLabel = SpriteManager.fonts[5].encode(Strings.getString(6));
        }
        SoundManager.playSfx(9);
        dialogOpen = true;
        dialogX = GameCanvas.screenWidth - dialogWidth >> 1;
        dialogY = GameCanvas.screenHeight - dialogHeight >> 1;
    }

    private static void closeDialog() {
        dialogOpen = false;
    }

    /**
     * Returns okAction when an action key (mask 131600) closes the dialog, cancelAction for bit
     * 1024, and 0 otherwise. On any page but the last, any key only turns the page.
     */
    public static int updateDialog() {
        if (!dialogOpen) {
            return 0;
        }
        pressedKeys = GameCanvas.keyEvents;
        if (AppConfig.touchEnabled) {
            pressedKeys |= GameCanvas.touchPressedKeys;
            GameCanvas.touchPressedKeys = 0;
        }
        if (pressedKeys != 0 && currentPage < pageCount - 1) {
            currentPage++;
        } else {
            if ((pressedKeys & 131600) != 0) {
                closeDialog();
                SoundManager.playSfx(8);
                return okAction;
            }
            if ((pressedKeys & 1024) != 0) {
                closeDialog();
                return cancelAction;
            }
        }
        return 0;
    }

    /**
     * Fills the box and tiles the border, then draws the current page's lines followed by the
     * buttons. It also turns taps into key bits: on the buttons, 512 for ok and 1024 for cancel;
     * with no buttons, a tap anywhere turns the page or, on the last page, sets 1024. updateDialog
     * acts on these bits on its next call.
     */
    public static void paintDialog(Graphics g) {
        if (!dialogOpen) {
            return;
        }
        // A dialog with several pages always uses the full page height, so it keeps one size while
        // paging.
        if (pageCount > 1) {
            dialogHeight = GameCanvas.screenHeight * dialogHeightPercent / 100;
            dialogY = GameCanvas.screenHeight - dialogHeight >> 1;
        }
        g.setColor(0xff000000 | dialogBgColor);
        g.fillRect(dialogX, dialogY, dialogWidth, dialogHeight);
        int tile_w = dialogSprites.getCellWidth();
        int tile_h = dialogSprites.getCellHeight();
        // border: top and bottom edges, then left and right edges, then corners
        g.setClip(dialogX, 0, dialogWidth, GameCanvas.screenHeight);
        for (int x = dialogX; x < dialogX + dialogWidth; x += tile_w) {
            dialogSprites.drawFrame(g, x, dialogY - tile_h, 1, 0);
            dialogSprites.drawFrame(g, x, dialogY + dialogHeight, 5, 0);
        }
        g.setClip(0, dialogY, GameCanvas.screenWidth, dialogHeight);
        for (int y = dialogY; y < dialogY + dialogHeight; y += tile_h) {
            dialogSprites.drawFrame(g, dialogX - tile_w, y, 7, 0);
            dialogSprites.drawFrame(g, dialogX + dialogWidth, y, 3, 0);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        dialogSprites.drawFrame(g, dialogX - tile_w, dialogY - tile_h, 0, 0);
        dialogSprites.drawFrame(g, dialogX + dialogWidth, dialogY - tile_h, 2, 0);
        dialogSprites.drawFrame(g, dialogX - tile_w, dialogY + dialogHeight, 6, 0);
        dialogSprites.drawFrame(g, dialogX + dialogWidth, dialogY + dialogHeight, 4, 0);
        int line_y = dialogY;
        int first_line = 0;
        int total_lines = dialogText.size();
        if (pageCount > 1) {
            for (int i = 0; i < currentPage; i++) {
                first_line += pageLineCounts.get(i);
            }
        }
        int lines;
        if (currentPage == pageCount - 1) {
            lines = total_lines - first_line;
        } else {
            lines = pageLineCounts.get(currentPage);
        }
        for (int i = first_line; i < first_line + lines; i++) {
            byte text[] = dialogText.get(i);
            int style;
            // Each line's anchor comes from the upper bits of its style word and decides whether x
            // is the box's left edge, centre or right edge.
            int anchor = (style = dialogLineStyles.get(i)) >> 16;
            int font = style & 0xff;
            int x = dialogX;
            if (anchor == 8) {
                x += dialogWidth;
            } else if (anchor == 1) {
                x += dialogWidth >> 1;
            }
            SpriteManager.fonts[font].drawWithOffsets(g, text, x, line_y, anchor, null, 0, 0);
            line_y += SpriteManager.fonts[font].getLineHeight();
        }
        // The ok button is drawn at the left inset and the cancel button right-anchored at the
        // right inset; each label is centred on its button.
        if (okAction >= 0) {
            SpriteManager.sprites[18].drawFrame(g, dialogX + buttonInset, line_y, buttonStyle, 0);
            SpriteManager.sprites[18].drawFrame(g, dialogX + dialogWidth - buttonInset, line_y, buttonStyle, 8);
            if (AppConfig.touchEnabled) {
                if (GameCanvas.consumeTapInRect(dialogX + buttonInset - hitMargin, line_y - hitMargin, dialogX + buttonInset + buttonWidth + hitMargin, line_y + buttonHeight + hitMargin)) {
                    GameCanvas.touchPressedKeys = 512;
                }
                if (GameCanvas.consumeTapInRect(dialogX + dialogWidth - buttonInset - buttonWidth - hitMargin, line_y - hitMargin, dialogX + dialogWidth - buttonInset + hitMargin, line_y + buttonHeight + hitMargin)) {
                    GameCanvas.touchPressedKeys = 1024;
                }
            }
            int label_y = line_y + (SpriteManager.sprites[18].getHeight() >> 1);
            SpriteManager.fonts[labelFont].drawWithOffsets(g, okLabel, dialogX + buttonInset + (buttonWidth >> 1), label_y, 3, null, 0, 0);
            SpriteManager.fonts[labelFont].drawWithOffsets(g, cancelLabel, dialogX + dialogWidth - buttonInset - (buttonWidth >> 1), label_y, 3, null, 0, 0);
            return;
        }
        if (AppConfig.touchEnabled && GameCanvas.consumeTapInRect(dialogX - tile_w, dialogY - tile_h, dialogX + dialogWidth + tile_w, dialogY + dialogHeight + tile_h)) {
            if (currentPage < pageCount - 1) {
                currentPage++;
                return;
            }
            GameCanvas.touchPressedKeys = 1024;
        }
    }

    /**
     * Shows tutorial index as a dialog: string 210+2n is the centred title, followed by a blank
     * line and string 211+2n with placeholders filled in, so tutorial 4 uses strings 218 and 219.
     * It is marked as shown, and it has no buttons, so closing it returns -1.
     */
    public static void showTutorial(int index) {
        openDialog(3);
        setDialogStyle(5, 1);
        addDialogLineById(210 + (index << 1));
        setDialogStyle(4, 0);
        addDialogLine("");
        String text = Strings.getString(211 + (index << 1));
        switch (index) {
        case 4:
            {
                text = GameCanvas.replaceFirst(text, "[currentTown]", Strings.getString(CareerData.townData[CareerData.currentTown][0]));
                text = GameCanvas.replaceFirst(text, "[destinationTown]", Strings.getString(CareerData.townData[CareerData.destinationTown][0]));
                int transport = 500 + CareerData.townData[CareerData.destinationTown][1];
                // replaceFirst fills one placeholder per call, so the two identical calls fill the
                // first two occurrences.
                text = GameCanvas.replaceFirst(text, "[transportNeeded]", CareerData.transportName(transport));
                text = GameCanvas.replaceFirst(text, "[transportNeeded]", CareerData.transportName(transport));
                break;
            }
        case 6:
            // Each owned house after town 0 fills the next [profit] placeholder with seven times
            // that town's revenue.
            for (int town = 1; town < CareerData.townData[0][2]; town++) {
                if (CareerData.houseOwned[town]) {
                    text = GameCanvas.replaceFirst(text, "[profit]", "" + 7 * GameCanvas.cityMap.getRevenue(town));
                }
            }
            break;
        case 7:
        case 8:
            text = GameCanvas.replaceFirst(text, "[day]", "" + CareerData.day);
            text = GameCanvas.replaceFirst(text, "[minimum]", "" + CareerData.townData[CareerData.currentTown][4]);
            text = GameCanvas.replaceFirst(text, "[currentCash]", "" + CareerData.cash);
            break;
        case 9:
            text = GameCanvas.replaceFirst(text, "[pokerBalance]", "" + CareerData.pokerBalance);
            break;
        case 12:
            text = GameCanvas.replaceFirst(text, "[1prize]", "" + GameCanvas.gameScene.prizes[0]);
            text = GameCanvas.replaceFirst(text, "[2prize]", "" + GameCanvas.gameScene.prizes[1]);
            text = GameCanvas.replaceFirst(text, "[3prize]", "" + GameCanvas.gameScene.prizes[2]);
            break;
        case 14:
            {
                int competitor = CareerData.townData[CareerData.currentTown][15] + CareerData.townData[CareerData.currentTown][16];
                text = GameCanvas.replaceFirst(text, "[competitor]", Strings.getString(competitor));
                text = GameCanvas.replaceFirst(text, "[competitor]", Strings.getString(competitor));
                text = GameCanvas.replaceFirst(text, "[transportType]", CareerData.transportName(CareerData.transportType + 1));
                text = GameCanvas.replaceFirst(text, "[townName]", Strings.getString(CareerData.townData[CareerData.currentTown][0]));
                break;
            }
        default:
            break;
        }
        addDialogParagraph(text);
        showDialog(-1, -1);
        CareerData.tutorialPending[index] = false;
    }

    /**
     * Queues the tiles for the summary picture: tile 1, the scene tiles for summary type 260, 261
     * or 262, and figure tiles that depend on whether the avatar is 300. The queue is cleared
     * first, so only these are requested.
     */
    public static void prepareSummary() {
        SpriteManager.clearRequests();
        SpriteManager.requestTile(1);
        switch (CareerData.summaryType) {
        case 260:
            SpriteManager.requestTile(32);
            SpriteManager.requestTile(33);
            if (CareerData.playerAvatar == 300) {
                SpriteManager.requestTile(27);
                break;
            }
            SpriteManager.requestTile(28);
            break;
        case 261:
            SpriteManager.requestTile(31);
            if (CareerData.playerAvatar == 300) {
                SpriteManager.requestTile(5);
                SpriteManager.requestTile(35);
                break;
            }
            SpriteManager.requestTile(4);
            SpriteManager.requestTile(36);
            break;
        case 262:
            SpriteManager.requestTile(34);
            if (CareerData.playerAvatar == 300) {
                SpriteManager.requestTile(29);
                break;
            }
            SpriteManager.requestTile(30);
            break;
        default:
            break;
        }
        summaryReady = true;
    }

    /**
     * The first call after prepareSummary builds the caption. For type 260 it is the upper-cased
     * current town name, split at its first space onto two lines; for type 262 it is string 345.
     * Input is ignored for the first second. A tap, any key, or 50 seconds ends the screen: type
     * 262 goes to state 4 and the others to state 6.
     */
    public static void updateSummary() {
        if (summaryReady) {
            summaryTimer = 0;
            summaryReady = false;
            if (CareerData.summaryType == 260) {
                String town_name;
                int space;
                // a two-word town name is shown on two lines
                if ((space = (town_name = Strings.getString(CareerData.townData[CareerData.currentTown][0]).toUpperCase()).indexOf(32)) > 0) {
                    // Only the first space splits, so a three-word name puts its last two words on
                    // the second line.
                    summaryLine1 = SpriteManager.fonts[2].encode(town_name.substring(0, space));
                    summaryLine2 = SpriteManager.fonts[2].encode(town_name.substring(space + 1));
                } else {
                    summaryLine1 = SpriteManager.fonts[2].encode(town_name);
                    summaryLine2 = null;
                }
            } else if (CareerData.summaryType == 262) {
                summaryLine1 = SpriteManager.fonts[0].encode(Strings.getString(345));
            }
        }
        summaryTimer += GameCanvas.frameDelta;
        if (summaryTimer < 1000) {
            return;
        }
        boolean done = false;
        if (AppConfig.touchEnabled && GameCanvas.tapX >= 0) {
            done = true;
        }
        if (GameCanvas.keyEvents != 0) {
            done = true;
        }
        if (summaryTimer >= 50000) {
            done = true;
        }
        if (done) {
            if (CareerData.summaryType == 262) {
                GameCanvas.setGameState(4);
                return;
            }
            GameCanvas.setGameState(6);
        }
    }

    /**
     * Draws the background and the scene for the summary type, placing figures relative to a
     * baseline at 4/5 of the background height. Caption lines are drawn above the sign sprite, or
     * above the centre for type 262.
     */
    public static void paintSummary(Graphics g) {
        SpriteManager.drawBackground(g);
        int width;
        int height;
        if (SpriteManager.sprites[1] != null) {
            width = SpriteManager.sprites[1].getWidth();
            height = SpriteManager.sprites[1].getHeight();
        } else {
            width = screenWidth;
            height = screenHeight;
        }
        // Example: a 320-pixel screen with a 300-pixel background gives a top of 10 and a baseline
        // of 10+240 = 250. Without background sprite 1 the screen size is used instead.
        int base_y = (screenHeight - height >> 1) + height * 4 / 5;
        switch (CareerData.summaryType) {
        case 260:
            {
                SpriteManager.sprites[33].draw(g, centerX, base_y, 3);
                int sign_x = centerX + (width >> 3);
                SpriteManager.sprites[32].draw(g, sign_x, base_y, 33);
                int sign_h = SpriteManager.sprites[32].getHeight() * 4 / 5;
                if (summaryLine2 != null) {
                    int half_line = SpriteManager.fonts[2].getLineHeight() >> 1;
                    SpriteManager.fonts[2].drawEncoded(g, summaryLine1, sign_x, base_y - sign_h - half_line, 1, false);
                    SpriteManager.fonts[2].drawEncoded(g, summaryLine2, sign_x, base_y - sign_h + half_line, 1, false);
                } else {
                    SpriteManager.fonts[2].drawEncoded(g, summaryLine1, sign_x, base_y - sign_h, 1, false);
                }
                if (CareerData.playerAvatar == 300) {
                    SpriteManager.sprites[27].draw(g, centerX - width / 6, base_y + (sign_h >> 5), 33);
                    return;
                }
                SpriteManager.sprites[28].draw(g, centerX - width / 5, base_y + (sign_h >> 4), 33);
                return;
            }
        case 261:
            if (CareerData.playerAvatar == 300) {
                SpriteManager.sprites[35].draw(g, centerX, base_y, 3);
                SpriteManager.sprites[31].draw(g, centerX - width / 12, base_y, 33);
                SpriteManager.sprites[5].draw(g, centerX + width / 5, base_y + (height >> 6), 33);
                return;
            }
            SpriteManager.sprites[36].draw(g, centerX, base_y, 3);
            SpriteManager.sprites[31].draw(g, centerX + width / 12, base_y, 33);
            SpriteManager.sprites[4].draw(g, centerX - width / 4, base_y + (height >> 5), 33);
            return;
        case 262:
            {
                SpriteManager.sprites[34].draw(g, centerX, base_y, 3);
                if (CareerData.playerAvatar == 300) {
                    SpriteManager.sprites[29].draw(g, centerX, base_y + (height >> 7), 33);
                } else {
                    SpriteManager.sprites[30].draw(g, centerX, base_y + (height >> 7), 33);
                }
                SpriteManager.fonts[0].drawEncoded(g, summaryLine1, centerX, centerY - (height >> 2), 1, false);
                break;
            }
        default:
            break;
        }
    }
}

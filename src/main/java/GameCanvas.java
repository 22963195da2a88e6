/*
 * Runs the game as a state machine: updateGame advances the current state once per tick, and
 * paintScreen draws it. State changes are queued through setGameState and applied at the start of
 * the next tick. States 0 and 4 load resources step by step, and 6, 9 and 12 stream requested
 * sprites before moving to the following state. The other states hand the tick to menus, the city
 * map, the game scene or the summary. Key events build a bit mask that readInput turns into held
 * keys and new presses, and touch taps are kept as a point that paint code consumes for the soft
 * buttons.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Strings {

    public static CityMapScreen cityMap;
    public static Screen gameScene;

    static int screenHeight, screenWidth;
    static int halfWidth, halfHeight;

    /**
     * Key mask from the previous readInput. New presses are the bits set now but not here.
     */
    static int previousKeys;
    /**
     * Sub-step of the current state. enterState resets it to 0, and loading states advance it by
     * one per tick.
     */
    static int stepIndex;
    static int gameState;
    static int frameCount;
    /**
     * 0 shows only the logo, 1 also allows the title, and 2 also allows the loading screen (see
     * paintGameState).
     */
    static int loadStage;
    /**
     * -1 during start-up, 0 while running, 1 while paused. Only values above 0 block updates and
     * show the pause overlay.
     */
    static int suspendState = 0;
    static int buttonRowY = 0;
    /**
     * Held keys as bits: 1, 2, 4 and 8 for the four direction actions, 0x10 for action 8, bits 12
     * to 21 for digits 0 to 9, plus KEY_STAR and KEY_POUND.
     */
    static int keyMask = 0;
    static int currentKeys, keyEvents;
    /**
     * Set by queuePress from a tapped soft button, and turned into bit 0x200 or 0x400 of keyEvents
     * on the next readInput.
     */
    static boolean leftPressPending, rightPressPending;
    static long lastKeyTime;
    static boolean keyRepeating = false;
    public static final int KEY_REPEAT_UP = 0x01000000;
    public static final int KEY_NUM0 = 0x00001000;
    public static final int KEY_STAR = 0x00400000;
    public static final int KEY_POUND = 0x00800000;
    static byte[] buttonAData = null;
    static byte[] buttonBData = null;
    static int buttonALabelId = -1, buttonBLabelId = -1;
    static int buttonAWidth, buttonBWidth;
    static int lastPressedKeys;
    private long randomSeed;
    /**
     * Game time in ms excluding paused time. frameDelta is the difference between two consecutive
     * values.
     */
    static long lastFrameTime = 1L;
    static long suspendTime;
    /**
     * Total ms spent paused. It is subtracted from the clock so game time does not jump after a
     * resume.
     */
    static long pauseOffset;
    static int frameDelta;
    private static boolean firstPaint = true;
    /**
     * True while paintGameState runs. updateGame skips its tick meanwhile.
     */
    private static boolean painting = false;
    /**
     * Set after each update, so paintScreen draws at most once per update unless paused.
     */
    private static boolean needsRepaint = true;
    static int musicEnabled;
    static int sfxEnabled;
    static int hintsEnabled;
    static boolean unlockAllCities = false;
    /**
     * Extra ms added to the 8000 ms minimum before state 4 moves on to the menu.
     */
    static long introDelay = 3000L;
    /**
     * In states 0 and 4 this is the time loading began; in state 3 it is the time at which the app
     * exits.
     */
    static long stateDeadline;
    /**
     * Progress on a 0 to 256 scale in most states, drawn by drawLoadingScreen.
     */
    static int progressValue = 0;
    static int totalSteps;
    /**
     * -1 means no state change is queued.
     */
    static int pendingGameState = -1;
    static int savedButtonALabel, savedButtonBLabel;
    static int chosenLanguage = 0;
    /**
     * Holds up to 16 digits in press order. Further digits are dropped while digitKeyCount is 16.
     */
    public static int[] digitKeyBuffer = new int[16];
    public static int digitKeyCount;
    /**
     * Position of the latest tap, or -1 when none is waiting. It is cleared when consumed, or by
     * the second readInput after the press.
     */
    static int tapX, tapY;
    static int prevPointerX, prevPointerY;
    static int dragDeltaX, dragDeltaY;
    static long dragStartTime;
    static int dragFrames;
    static int touchPressedKeys, touchHeldKeys;
    static boolean pointerDragging = false;
    private static Random random;

    /**
     * Clears input and pause time, then reseeds the random generator from the clock. It runs in
     * boot step 0, before anything can call randomRange.
     */
    private void resetSession() {
        keyEvents = 0;
        tapX = -1;
        tapY = -1;
        Strings.pointerY = Strings.pointerX = -1;
        
        pauseOffset = 0L;
        randomSeed = Strings.nowMillis();
        random = new Random(randomSeed);
    }

    /**
     * Called on the first paint with the canvas size. A screen counts as wide when its width is at
     * least 9/8 of its height: 240x208 qualifies (1920 >= 1872), while 240x320 does not. Sprites
     * and the menu are then rebuilt, with true passed to refreshMenu when state 5 is active.
     */
    private static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;

        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;
        
        AppConfig.wideScreen = screenWidth * 8 >= screenHeight * 9;


        Sprite.setSize(screenWidth, screenHeight);

        Sprite.reset();
        MenuScreen.refreshMenu(gameState == 5);
    }

    public GameCanvas() {
        gameState = 0;
        stepIndex = 0;
    }

    /**
     * Returns at once while a paint is running, so update and paint never overlap. It then applies
     * any queued state and reads input unless the game is still in state 0. While paused, only a
     * key press or a tap anywhere resumes, and the tick ends without advancing the game.
     */
    public final void updateGame() {
        if (painting) {
            return;
        }
        frameCount++;
        applyPendingState();
        if (gameState != 0) {
            if (Strings.hasInput) {
                AppConfig.touchEnabled = true;
            }
            readInput();
            if (suspendState > 0) {
                int resume = 0;
                if (AppConfig.touchEnabled) {
                    if (consumeTapInRect(0, 0, screenWidth, screenHeight)) {
                        resume = 1;
                    }
                }
                if (keyEvents != 0) {
                    resume = 1;
                    keyEvents = 0;
                }
                if (resume != 0) {
                    // Adding the paused span to pauseOffset keeps lastFrameTime continuous, so the
                    // first frameDelta after resuming does not include the pause.
                    pauseOffset += Strings.nowMillis() - suspendTime;
                    suspendState = 0;
                    // Restores the soft button labels that suspendGame saved and cleared.
                    setButtonLabels(savedButtonALabel, savedButtonBLabel);
                    resumeGame();
                }
                Strings.flushGraphics();
                return;
            }
            // Skipped while paused and in state 0, so music restarts are held back during both.
            SoundManager.updateMusicRepeat();
        }
        long prevFrameTime = lastFrameTime;
        lastFrameTime = Strings.nowMillis() - pauseOffset;
        // Measured after subtracting the pause offset, so this is the game ms since the previous
        // tick.
        frameDelta = (int) (lastFrameTime - prevFrameTime);
        switch (gameState) {
            case 0:
                runLoadingSteps();
                break;
            case 1:
            default:
                break;
            case 2:
            {
                // State 2 opens the buy link and exits in the same tick.
                Strings.openUrl(AppConfig.buyMenuUrl);
                exitGame();
                break;
            }
            case 3:
            {
                // State 3 exits when its deadline passes. Before that, when the exit offer is on,
                // a button A tap (0x200) opens the buy link and exits, and a button B tap (0x400)
                // just exits.
                if (Strings.nowMillis() >= stateDeadline) {
                    exitGame();
                    break;
                }
                if (AppConfig.buyExitEnabled) {
                    if ((keyEvents & 0x200) != 0) {
                        Strings.openUrl(AppConfig.buyMenuUrl);
                        exitGame();
                    }
                    if ((keyEvents & 0x400) != 0) {
                        exitGame();
                    }
                }
                break;
            }
            case 4:
            {
                // State 4 first marks tiles, then loads one pending sprite per tick until none
                // remain, then waits for its minimum time.
                switch (stepIndex) {
                    case 0:
                        initLoadProgress();
                        stepIndex = stepIndex + 1;
                        break;
                    case 1:
                    {
                        if (!SpriteManager.loadFirstPending()) {
                            stepIndex = stepIndex + 1;
                        }
                        progressValue = progressValue + 1;
                        break;
                    }
                    case 2:
                    {
                        long elapsed = Strings.nowMillis() - stateDeadline;
                        // Waits at least 8000 ms plus introDelay after the stateDeadline set in
                        // boot step 0, which is 11000 ms with the default 3000. It also waits for
                        // progress to reach 256, which climbs by 8 per tick.
                        if (elapsed >= 8000L + introDelay && progressValue >= 256) {
                            setGameState(5);
                        }
                        progressValue = progressValue + 8;
                        break;
                    }
                }
                break;
            }
            case 5:
            case 8:
            case 11:
                MenuScreen.updateTick();
                break;
            case 6:
            case 12:
            case 9:
                // States 6, 9 and 12 each load the requested sprites one per tick, then move to
                // the next state number: 6 to 7, 9 to 10, 12 to 13.
                switch (stepIndex) {
                    case 0:
                    {
                        SoundManager.stopMusic();
                        SpriteManager.unloadUnused();
                        Strings.loadingActive = true;
                        // stepIndex is 0 here, so totalSteps is just the number of requested
                        // sprites.
                        totalSteps = stepIndex + SpriteManager.countRequested();
                        stepIndex = stepIndex + 1;
                        break;
                    }
                    default:
                    {
                        boolean flag = true;
                        // The loop body always clears flag, so exactly one sprite is loaded per
                        // tick.
                        while (flag) {
                            SpriteManager.loadFirstPending();
                            if (totalSteps == 0) {
                                progressValue = 256;
                            } else {
                                // Progress is stepIndex out of totalSteps on the 0 to 256 scale;
                                // step 3 of 12 gives 64. With nothing requested, progress is 256
                                // and the state advances on the first tick.
                                progressValue = (stepIndex << 8) / totalSteps;
                            }
                            if (stepIndex >= totalSteps) {
                                Strings.loadingActive = false;
                                Strings.stopLoading();
                                // The switch is only queued, so stepIndex still increments below;
                                // the next tick resets it when it applies the new state.
                                setGameState(gameState + 1);
                                SpriteManager.refreshOverlays();
                            }
                            stepIndex = stepIndex + 1;
                            flag = false;
                        }
                        break;
                    }
                }
                break;
            case 7:
                if (cityMap != null) {
                    cityMap.update();
                }
                break;
            case 10:
                if (gameScene != null) {
                    gameScene.update();
                }
                break;
            case 13:
                MenuScreen.updateSummary();
                break;
        }
        Strings.flushGraphics();
        Strings.presentFrame();
        needsRepaint = true;
    }

    /**
     * Runs one boot step per tick so the logo and progress can be painted between steps. After
     * step 12 queues state 4, stepIndex stays at 12 until the change applies next tick.
     */
    private void runLoadingSteps() {
        
        // These OR assignments run on every boot tick, so the MIDlet flags can only switch the
        // options on, never off.
        AppConfig.largeFontMode |= BoxALMidlet.forceLargeFont;
        
        AppConfig.keyFlagsC |= BoxALMidlet.CFG_D309_Flag;
        AppConfig.keyFlagsB |= BoxALMidlet.CFG_D309_Flag;
        
        switch (stepIndex) {
            case 0:
                suspendState = -1;
                loadStage = 0;
                resetSession();
                // This stateDeadline is the start time from which paintGameState and state 4
                // measure their 4 s, 8 s and 8 s plus introDelay thresholds.
                SpriteManager.loadLogo();
                stateDeadline = Strings.nowMillis();
                stepIndex = stepIndex + 1;
                return;

            case 1:
                AppConfig.readAppDescriptor();
                Sprite.loadResource("/res.dat");
                SpriteManager.initSpriteTables(2);
                stepIndex = stepIndex + 1;
                return;

            case 2:
                SpriteManager.loadSprite(0);
                // Once sprite 0 is loaded, loadStage 1 lets paintGameState switch from the logo to
                // the title after 4 s.
                loadStage = 1;
                stepIndex = stepIndex + 1;
                return;

            case 3:
                SpriteManager.loadSprite(1);
                stepIndex = stepIndex + 1;
                return;

            case 4:
                SpriteManager.loadSprite(2);
                stepIndex = stepIndex + 1;
                return;

            case 5:
                SpriteManager.loadSprite(3);
                stepIndex = stepIndex + 1;
                return;

            case 6:
                SpriteManager.loadSprite(4);
                stepIndex = stepIndex + 1;
                return;

            case 7:
                SpriteManager.loadSprite(5);
                SpriteManager.layoutMenu();
                // loadStage 2 lets paintGameState show the loading screen after 8 s, now that the
                // menu layout exists.
                loadStage = 2;
                stepIndex = stepIndex + 1;
                return;

            case 8:
                SpriteManager.initEntries(2);
                progressValue = 0;
                stepIndex = stepIndex + 1;
                return;

            case 9:
                // Repeats one entry per tick until loadNextEntry returns true. Progress is scaled
                // to 0 to 255, so entry 50 of 200 gives 63.
                if (SpriteManager.loadNextEntry()) {
                    stepIndex = stepIndex + 1;
                }
                progressValue = SpriteManager.entryIndex * 255 / SpriteManager.entryCount;
                return;

            case 10:
                // Defaults go first so that a valid save record can overwrite them in
                // loadOrCreateSave.
                initDefaultSettings();
                loadOrCreateSave();
                stepIndex = stepIndex + 1;
                return;

            case 11:
                SoundManager.loadSounds();
                stepIndex = stepIndex + 1;
                return;

            case 12:
                setGameState(4);
                break;
        }
    }

    /**
     * The first paint fixes the screen size from the canvas. After that it draws only when an
     * update has run since the last paint, or while paused. Any Throwable from drawing is
     * swallowed, and painting is reset either way so updateGame is not blocked.
     */
    final void paintScreen(Graphics graphics) {
        if (firstPaint) {
            setScreenSize(Strings.canvasWidth, Strings.canvasHeight);
            firstPaint = false;
        }
        if (needsRepaint || suspendState > 0) {
            painting = true;
            try {
                paintGameState(graphics);
            } catch (Throwable e) {
            }
            painting = false;
            needsRepaint = false;
        }
    }

    private void paintGameState(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // While paused, only the overlay is drawn, and needsRepaint stays set so the overlay keeps
        // being repainted.
        if (suspendState > 0) {
            if (suspendState == 1) {
                drawPauseOverlay(graphics);
            }
            painting = false;
            needsRepaint = true;
            return;
        }
        switch (gameState) {
            case 0:
            case 4:
            {
                // The boot and state 4 screens change with elapsed time: the logo first, the title
                // from 4 s once loadStage reaches 1, and the loading screen from 8 s once
                // loadStage reaches 2.
                long elapsed = Strings.nowMillis() - stateDeadline;
                if (elapsed >= 8000L && loadStage >= 2) {
                    SpriteManager.drawLoadingScreen(graphics, progressValue);
                } else if (elapsed >= 4000L && loadStage >= 1) {
                    SpriteManager.drawTitle(graphics);
                } else {
                    SpriteManager.drawLogo(graphics, false);
                }
                break;
            }
            case 2:
            case 3:
                SpriteManager.drawLogo(graphics, true);
                break;
            case 5:
                SpriteManager.drawBackground(graphics);
                MenuScreen.paintMenu(graphics);
                break;
            case 6:
            case 9:
            case 12:
                SpriteManager.drawLoadingScreen(graphics, progressValue);
                break;
            case 7:
                cityMap.paint(graphics);
                MenuScreen.paintDialog(graphics);
                break;
            case 8:
                // With this MIDlet flag set, the menu appears over a plain dark blue fill instead
                // of the city map. State 11 does the same for the game scene.
                if (BoxALMidlet.CFG_D305_Flag) {
                    graphics.setColor(0, 0, 64);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                } else {
                    cityMap.paint(graphics);
                }
                MenuScreen.paintMenu(graphics);
                break;
            case 10:
                gameScene.paint(graphics);
                MenuScreen.paintDialog(graphics);
                break;
            case 11:
                if (BoxALMidlet.CFG_D305_Flag) {
                    graphics.setColor(0, 0, 64);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                } else {
                    gameScene.paint(graphics);
                }
                MenuScreen.paintMenu(graphics);
                break;
            case 13:
                MenuScreen.paintSummary(graphics);
                break;
        }
        // State 0 has no soft button bar.
        if (gameState == 0) {
            painting = false;
            return;
        }
        int fontIndex = getFontIndex();
        int lineHeight = SpriteManager.fonts[fontIndex].getLineHeight();
        // The bar is one line of the current font tall, at the bottom of the screen. layout[13]
        // shifts the label text within it.
        buttonRowY = screenHeight - lineHeight;
        int buttonY = buttonRowY + SpriteManager.layout[13];
        int buttonAX = 6;
        int buttonBX = screenWidth - 6 - buttonBWidth;
        // When either label is shown, sprite 74 is centred at the bottom and both buttons move
        // inward by its left edge. The shift binds as (screenWidth - iconWidth) >> 1: width 240
        // and icon 100 give iconX 70, so button A starts at x 76.
        if (buttonALabelId != 0 || buttonBLabelId != 0) {
            int iconWidth = SpriteManager.sprites[74].getWidth();
            short offsetY = SpriteManager.layout[0];
            int iconX = screenWidth - iconWidth >> 1;
            SpriteManager.sprites[74].draw(graphics, iconX, screenHeight - offsetY, 0);
            buttonAX += iconX;
            buttonBX -= iconX;
        }
        if (buttonALabelId != 0) {
            drawButton(graphics, buttonAData, buttonAX, buttonY, fontIndex, 0);
            // A tap inside the button, from its x across its width and from buttonRowY to the
            // bottom, is consumed here. It becomes a 0x200 key event on the next readInput; button
            // B gives 0x400.
            if (AppConfig.touchEnabled && consumeTapInRect(buttonAX, buttonRowY, buttonAX + buttonAWidth, screenHeight)) {
                pointerDragging = false;
                queuePress(false);
            }
        }
        if (buttonBLabelId != 0) {
            drawButton(graphics, buttonBData, buttonBX, buttonY, fontIndex, 0);
            if (AppConfig.touchEnabled && consumeTapInRect(buttonBX, buttonRowY, buttonBX + buttonBWidth, screenHeight)) {
                pointerDragging = false;
                queuePress(true);
            }
        }
        painting = false;
    }

    private static int getFontIndex() {
        if (AppConfig.largeFontMode) {
            return 2;
        }
        return 1;
    }

    /**
     * Shows string 12, then on a new line string 14 on touch devices or string 13 otherwise,
     * wrapped to 5/8 of the screen width and centred.
     */
    private static void drawPauseOverlay(Graphics graphics) {
        SpriteManager.clearScreen(graphics, 0);
        String text = new StringBuffer().append(Strings.getString(12)).append("\n").toString();
        if (AppConfig.touchEnabled) {
            text = new StringBuffer().append(text).append(Strings.getString(14)).toString();
        } else {
            text = new StringBuffer().append(text).append(Strings.getString(13)).toString();
        }
        SpriteManager.fonts[4].drawWrapped(graphics, text, halfWidth, halfHeight, screenWidth * 5 / 8, 1);
    }

    /**
     * Only queues the change. applyPendingState performs it at the start of the next updateGame,
     * so the rest of the current tick still runs in the old state.
     */
    static void setGameState(int nextState) {
        pendingGameState = nextState;
    }

    /**
     * Leaves the old state before entering the new one, then clears the queue so each change is
     * applied once.
     */
    private static void applyPendingState() {
        if (pendingGameState >= 0) {
            leaveState(gameState);
            enterState(pendingGameState);
            pendingGameState = -1;
        }
    }

    private static void leaveState(int state) {
        switch (state) {
            case 5:
                MenuScreen.resetMenu();
                break;
            case 0:
                break;
        }
    }

    /**
     * Every entry resets stepIndex and clears both soft button labels before the state-specific
     * setup.
     */
    private static void enterState(int state) {
        gameState = state;
        stepIndex = 0;
        setButtonLabels(0, 0);
        switch (state) {
            case 2:
                setButtonLabels(0, 0);
                break;
            case 3:
                SpriteManager.loadLogo();
                // With the exit offer on, button A shows string 5 in demo mode or 42 otherwise,
                // button B shows string 2, and the state lasts 4 s. Without the offer there are no
                // buttons and it lasts 2 s.
                if (AppConfig.buyExitEnabled) {
                    if (AppConfig.demoMode) {
                        setButtonLabels(5, 2);
                    } else {
                        setButtonLabels(42, 2);
                    }
                    stateDeadline = Strings.nowMillis() + 4000L;
                } else {
                    setButtonLabels(0, 0);
                    stateDeadline = Strings.nowMillis() + 2000L;
                }
                break;
            case 5:
                // Entering the main menu drops both the game scene and the city map.
                releaseGameScene();
                releaseCityMap();
                MenuScreen.openMenu(1);
                break;
            case 6:
                releaseGameScene();
                // A new city map is built on every entry to state 6, replacing any earlier one.
                cityMap = new CityMapScreen();
                cityMap.enter();
                progressValue = 0;
                break;
            case 8:
                MenuScreen.openMenu(2);
                break;
            case 9:
                releaseCityMap();
                gameScene = new Screen();
                gameScene.init();
                progressValue = 0;
                break;
            case 11:
                MenuScreen.openMenu(3);
                break;
            case 12:
                MenuScreen.prepareSummary();
                progressValue = 0;
                break;
        }
    }

    private static void releaseCityMap() {
        if (cityMap != null) {
            cityMap = null;
        }
    }

    private static void releaseGameScene() {
        if (gameScene != null) {
            Screen.release();
            gameScene = null;
        }
    }

    /**
     * Sets gameState directly instead of queuing it, so no leaveState or enterState runs for this
     * change.
     */
    private static void exitGame() {
        gameState = 3;
        BoxALMidlet.instance.destroyApp(false);
        Strings.shutdown();
    }

    /**
     * Turns the raw key mask into currentKeys (held) and keyEvents (newly pressed this tick), then
     * adds the soft button presses.
     */
    private static void readInput() {
        currentKeys = keyMask;
        int pressedKeys = keyMask & ~previousKeys;
        keyEvents = pressedKeys;
        previousKeys = keyMask;
        // soft buttons tapped on the touch screen
        if (leftPressPending) {
            keyEvents |= 0x200;
        }
        if (rightPressPending) {
            keyEvents |= 0x400;
        }
        // Soft button presses last exactly one tick.
        leftPressPending = false;
        rightPressPending = false;
        if (pressedKeys != 0) {
            // If the same set of keys is pressed again within repeatLimit ms (400 unless
            // CFG_D101_Value is not -999), KEY_REPEAT_UP is added to keyEvents. It also stays in
            // currentKeys while that set is held, so two taps of a key 300 ms apart mark the
            // second one.
            int repeatLimit = BoxALMidlet.CFG_D101_Value != -999 ? BoxALMidlet.CFG_D101_Value : 400;
            if (pressedKeys == lastPressedKeys && Strings.nowMillis() - lastKeyTime < repeatLimit) {
                keyEvents |= KEY_REPEAT_UP;
                keyRepeating = true;
            } else {
                lastPressedKeys = pressedKeys;
            }
            lastKeyTime = Strings.nowMillis();
        }
        if (keyRepeating && currentKeys == lastPressedKeys) {
            currentKeys |= KEY_REPEAT_UP;
        } else {
            keyRepeating = false;
        }
        
        // Runs after the key handling, so the tap countdown advances once per tick.
        if (AppConfig.touchEnabled) {
            updateDrag();
        }
        
    }

    /**
     * Digit codes 48 to 57 map to bits 12 upward ('3', code 51, sets 0x8000) and are also recorded
     * in digitKeyBuffer. Each direction action clears its opposite before setting its own bit, so
     * 4 and 8 are never held together, and neither are 1 and 2. Keys with other actions are
     * ignored.
     */
    protected final void keyPressed(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            keyMask = keyMask | KEY_NUM0 << keyCode - 48;
            recordDigitKey(keyCode - 48);
            return;
        }
        switch (Strings.keyAction(keyCode)) {
            case 1:
                keyMask &= -9;
                keyMask |= 4;
                return;

            case 2:
                keyMask &= -3;
                keyMask |= 1;
                return;

            case 5:
                keyMask &= -2;
                keyMask |= 2;
                return;

            case 6:
                keyMask &= -5;
                keyMask |= 8;
                return;

            case 8:
                keyMask |= 0x10;
                return;
            case 11: 
                keyMask |= KEY_POUND;
                return;
            case 12: 
                keyMask |= KEY_STAR;
                return;
        }
    }

    /**
     * Clears only the bit that keyPressed set for the same key. -5, -2, -3, -9 and -17 are the
     * complements of 4, 1, 2, 8 and 0x10.
     */
    protected final void keyReleased(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            keyMask = keyMask & ~(KEY_NUM0 << keyCode - 48);
            return;
        }
        switch (Strings.keyAction(keyCode)) {
            case 1:
                keyMask &= -5;
                return;

            case 2:
                keyMask &= -2;
                return;

            case 5:
                keyMask &= -3;
                return;

            case 6:
                keyMask &= -9;
                return;

            case 8:
                keyMask &= -17;
                return;
                
            case 11: 
                keyMask &= ~KEY_POUND;
                return;
            case 12: 
                keyMask &= ~KEY_STAR;
                return;
        }
    }

    final void queuePress(boolean right) {
        if (right) {
            rightPressPending = true;
        } else {
            leftPressPending = true;
        }
    }

    /**
     * Re-encodes a label only when its id changes, lower-casing the text and measuring its width
     * for layout. An id of 0 or below hides that button.
     */
    static void setButtonLabels(int idA, int idB) {
        GlyphFont font = SpriteManager.fonts[getFontIndex()];
        if (idA != buttonALabelId) {
            buttonALabelId = idA;
            if (idA > 0) {
                buttonAData = font.encode(Strings.getString(idA).toLowerCase());
                buttonAWidth = font.measureBytes(buttonAData);
            } else {
                buttonAData = null;
            }
        }
        if (idB != buttonBLabelId) {
            buttonBLabelId = idB;
            if (idB > 0) {
                buttonBData = font.encode(Strings.getString(idB).toLowerCase());
                buttonBWidth = font.measureBytes(buttonBData);
            } else {
                buttonBData = null;
            }
        }
    }

    private static void recordDigitKey(int digit) {
        if (digitKeyCount < 16) {
            digitKeyBuffer[digitKeyCount++] = digit;
        }
    }

    /**
     * Starts a drag at the current pointer, which also becomes the tap point. With dragFrames at
     * 2, the second readInput after this clears the tap if nothing has consumed it.
     */
    final void beginDrag() {
        pointerDragging = true;
        prevPointerX = tapX = Strings.pointerX;
        prevPointerY = tapY = Strings.pointerY;
        dragDeltaX = 0;
        dragDeltaY = 0;
        dragStartTime = Strings.nowMillis();
        dragFrames = 2;
    }

    final void endDrag() {
        pointerDragging = false;
        dragDeltaX = 0;
        dragDeltaY = 0;
    }

    private static void updateDrag() {
        if (dragFrames > 0) {
            dragFrames--;
            if (dragFrames == 0) {
                tapY = -1;
                tapX = -1;
            }
        }
        if (pointerDragging) {
            // Deltas add up each tick's pointer change: moving 5 then 3 pixels right leaves
            // dragDeltaX at 8.
            dragDeltaX += Strings.pointerX - prevPointerX;
            prevPointerX = Strings.pointerX;
            dragDeltaY += Strings.pointerY - prevPointerY;
            prevPointerY = Strings.pointerY;
        }
    }

    /**
     * Tests the tap against the half-open box [leftX, rightX) by [topY, bottomY) and clears it on
     * a hit, so one tap triggers only one action. With no tap waiting, it returns false.
     */
    static boolean consumeTapInRect(int leftX, int topY, int rightX, int bottomY) {
        if (tapX < 0 || tapY < 0) {
            return false;
        }
        if (tapX < leftX) {
            return false;
        }
        if (tapX >= rightX) {
            return false;
        }
        if (tapY < topY) {
            return false;
        }
        if (tapY >= bottomY) {
            return false;
        }
        tapY = -1;
        tapX = -1;
        return true;
    }

    /**
     * Unlike consumeTapInRect, this checks the live pointer during a drag and consumes nothing,
     * using the same half-open bounds.
     */
    static boolean isPointerInRect(int leftX, int topY, int rightX, int bottomY) {
        if (!pointerDragging) {
            return false;
        }
        if (Strings.pointerX < leftX) {
            return false;
        }
        if (Strings.pointerX >= rightX) {
            return false;
        }
        if (Strings.pointerY < topY) {
            return false;
        }
        if (Strings.pointerY >= bottomY) {
            return false;
        }
        return true;
    }

    /**
     * Pauses only once, and only from state 5 onward. The soft button labels are saved for
     * updateGame to restore, and all key state is cleared so keys held at suspend are not read as
     * presses afterwards.
     */
    protected final void suspendGame() {
        if (suspendState == 0 && gameState >= 5) {
            Strings.stopLoading();
            
            SoundManager.pauseMusic();
            suspendState = 1;
            suspendTime = Strings.nowMillis() - Strings.pausedAt;
            savedButtonALabel = buttonALabelId;
            savedButtonBLabel = buttonBLabelId;
            setButtonLabels(0, 0);
            keyEvents = keyMask = currentKeys = 0;
        }
    }

    /**
     * Music resumes only when no pause is showing. While the overlay is up, updateGame calls this
     * again after clearing suspendState.
     */
    protected final void resumeGame() {
        if (suspendState == 0) {
            
            SoundManager.resumeMusic();
        }
    }

    private static void initLoadProgress() {
        SpriteManager.markTiles(MenuScreen.keptTiles, 4);
        SpriteManager.markTiles(MenuScreen.achievementTiles, 0);
        progressValue = 0;
        totalSteps = SpriteManager.countRequested();
    }

    private static void drawButton(Graphics graphics, byte[] data, int x, int y, int fontIndex, int anchor) {
        SpriteManager.fonts[fontIndex].drawEncoded(graphics, data, x, y, anchor, false);
    }

    private static void initDefaultSettings() {
        Strings.setMode(3);
        musicEnabled = 0;
        SoundManager.setSoundEnabled(false);
        sfxEnabled = 0;
        hintsEnabled = 1;
        CareerData.hintsEnabled = true;
        CareerData.hasSave = false;
    }

    /**
     * readSaveRecord runs first, so a valid record's settings apply even in demo mode. The career
     * is loaded only outside demo mode; otherwise fresh settings and career data are written.
     */
    private static void loadOrCreateSave() {
        if (readSaveRecord() && !AppConfig.demoMode) {
            CareerData.loadCareer();
        } else {
            writeSaveRecord();
            CareerData.saveCareer();
        }
    }

    /**
     * Returns false for a missing record or one whose first byte is not 12. Otherwise bytes 1 to 3
     * give the music, effects and hints settings.
     */
    private static boolean readSaveRecord() {
        byte[] record = Strings.readRecord(0);
        if (record == null) {
            return false;
        }
        if (record[0] != 12) {
            return false;
        }
        musicEnabled = record[1];
        sfxEnabled = record[2];
        hintsEnabled = record[3];
        CareerData.hintsEnabled = hintsEnabled != 0;
        return true;
    }

    static void writeSaveRecord() {
        // 37 bytes holding the marker and three settings; all other bytes stay 0.
        byte[] record = new byte[37];
        record[0] = 12;
        record[1] = (byte) musicEnabled;
        record[2] = (byte) sfxEnabled;
        record[3] = (byte) hintsEnabled;
        record[5] = 0;
        Strings.writeRecord(0, record);
    }

    static void playEffect(int effectId) {
        // Effects play only when sfxEnabled is exactly 1.
        if (sfxEnabled == 1) {
            Strings.playTone(effectId);
        }
    }

    /**
     * Scales the low 16 bits of a random int into 0 to upperExclusive-1; 6 with raw 40000 gives
     * 240000 >> 16 = 3. The product fits in an int only for upperExclusive up to 32768, and 0
     * always gives 0.
     */
    public static int randomRange(int upperExclusive) {
        int raw = 0xFFFF & random.nextInt();
        return upperExclusive * raw >> 16;
    }

    public static void setRandomSeed(int seed) {
        random.setSeed(seed);
    }

    public static int nextRandomInt() {
        return random.nextInt();
    }

    /**
     * Replaces only the first literal match: ("a%b%", "%", "1") gives "a1b%". With no match, text
     * comes back unchanged.
     */
    public static String replaceFirst(String text, String target, String replacement) {
        
        int idx = text.indexOf(target);
        
        if(idx >= 0) {
        
            return text.substring(0, idx)+replacement+text.substring(idx+target.length());
        }
        return text;
        
    }

    /**
     * The bundle loads before the buy links because the buy label can fall back to bundle strings.
     * Clearing suspendState also ends the start-up value of -1.
     */
    static void setLanguage(int languageId) {
        Strings.loadBundle("/language", null, languageId);
        AppConfig.loadBuyLinks(languageId);
        
        suspendState = 0;
    }
}

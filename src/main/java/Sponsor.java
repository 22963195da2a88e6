import javax.microedition.lcdui.Graphics;

/**
 * Sponsor entity with scripted animation and a speech balloon.
 */
public final class Sponsor extends CareerData {
    public int baseX;
    public int baseY;
    public int dir;
    public int angle;
    public int[] carx = new int[2];
    public int[] cary = new int[2];
    public boolean[] carActive = new boolean[2];
    public boolean marked;
    public boolean[] carFrame = new boolean[8];
    public int frame;
    public int frameTimer;
    public int frameIndex;
    public int frameStep;
    public int frameDirection;
    public int pauseTimer;
    public int frameCount;
    public boolean paused;
    public int carStat;
    public int bubbleSide;
    public int x;
    public int y;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    private int shawoneX;
    private int shawoneY;
    private int shawthreeX;
    private int shawthreeY;
    private int spriteOne;
    private int spriteTwo;
    private int frameOne;
    private int frameTwo;
    private short actionScript[];
    private int actionIndex;
    private int actionTimer;
    public boolean leaving;
    public boolean active;
    public boolean speaking;
    public boolean finished;
    public boolean awaitingSound;
    public int sound;
    public boolean hasText;
    public int jiggyValue;

    private boolean balloonActive;
    private int balloonTimer;
    private byte[] balloonTop;
    private byte[] balloonBottom;

    public int question;
    public boolean[] displayFlag = new boolean[15];
    public int slotIndex;
    public int[][] slotData = new int[10][];
    public int slotTimer;
    public int slotCount;
    public int[] posState = new int[7];
    public int lastCarFrame;
    public int jiggyNumber;
    private byte[] jiggyFlg;
    private int jiggyY;
    public int[] posX = new int[7];
    public int[] posY = new int[7];
    public boolean textFloat;
    public boolean entryLock;
    public boolean unzoom;
    public boolean holdBubble;
    public boolean wait;
    public int jigsawX;
    public int jigsawY;

    private static final int balloonTime = 4000;

    private int dirTable[] = { 2048, 4096, 4096, 6144, 6144, 0, 0, 2048 };
    private int choordTable[] = new int[] { 14, 0, -14, -20, -14, 0, 14,
            20 };
    private int choord[] = new int[] { 14, 20, 14, 0, -14, -20, -14, 0 };
    private int EmulatorPatchCarTable[] = { 46, 75, 31, 72, 24, 76, 16, 71 };
    private short actionIdle[] = { 100, 101, 102, 2, 103, 104, 105, 106,
            413, 0 };
    private short actionToWait[] = { 301, 302, 416, 303, 304, 305, 306, 0 };
    private short actionWinWaitPoint[] = { 307, 308, 309, 310, 311, 312,
            313, 412, 0 };
    private short actionWinToPoint[] = { 114, 115, 116, 117, 118, 119,
            120, 1 };
    private short actionTalk[] = { 207, 314, 208, 315, 209, 316, 210, 317,
            211, 318, 212, 319, 213, 320, 0 };
    private short actionWin[] = { 221, 321, 222, 322, 223, 323, 224, 324,
            225, 325, 226, 326, 227, 327, 0 };
    private short actionNoVoice[] = { 128, 129, 2, 130, 131, 132, 133, 134,
            0 };

    public Sponsor() {
        active = false;
    }

    /**
     * Sets up direction, position, scaled sizes and shadow offsets.
     */
    public final void setActiveAt(int i, int j, int k) {
        dir = i;
        x = j;
        y = k;
        angle = dirTable[dir];
        i <<= 3;
        width = seatLayout[i++] * Screen.baseWidth / Screen.widthDivisor;
        height = seatLayout[i++] * Screen.baseHeight / Screen.heightDivisor;
        i++;
        i++;
        offsetX = seatLayout[i++] * Screen.baseWidth / Screen.widthDivisor;
        offsetY = seatLayout[i] * Screen.baseHeight / Screen.heightDivisor;
        if (!BoxALMidlet.flagSound) {
            int j2 = dir - 2 & 7;
            int l2 = dir + 2 & 7;
            int k3 = 0;
            if ((dir & 1) == 0) {
                spriteOne = 160;
                spriteTwo = 161;
                k3 = 4;
            } else {
                spriteOne = 158;
                spriteTwo = 159;
            }
            int l3 = j2;
            int i4 = l2;
            int j4 = k3;
            shawoneX = j + choordTable[l3];
            shawoneY = k + choord[l3];
            shawthreeX = j + choordTable[i4];
            shawthreeY = k + choord[i4];
            int k4 = SpriteManager.frames[spriteOne].getWidth();
            int l4 = SpriteManager.frames[spriteOne].getHeight();
            switch (angle) {
            case 0:
                shawoneX += -EmulatorPatchCarTable[j4 + 0];
                shawoneY += -EmulatorPatchCarTable[j4 + 1];
                shawthreeX += -EmulatorPatchCarTable[j4 + 2];
                shawthreeY += -EmulatorPatchCarTable[j4 + 3];
                break;

            case 6144:
                shawoneX += -EmulatorPatchCarTable[j4 + 1];
                shawoneY += -k4 + EmulatorPatchCarTable[j4 + 0];
                shawthreeX += -EmulatorPatchCarTable[j4 + 3];
                shawthreeY += -k4 + EmulatorPatchCarTable[j4 + 2];
                break;

            case 4096:
                shawoneX += -k4 + EmulatorPatchCarTable[j4 + 0];
                shawoneY += -l4 + EmulatorPatchCarTable[j4 + 1];
                shawthreeX += -k4 + EmulatorPatchCarTable[j4 + 2];
                shawthreeY += -l4 + EmulatorPatchCarTable[j4 + 3];
                break;

            case 2048:
                shawoneX += -l4 + EmulatorPatchCarTable[j4 + 1];
                shawoneY += -EmulatorPatchCarTable[j4 + 0];
                shawthreeX += -l4 + EmulatorPatchCarTable[j4 + 3];
                shawthreeY += -EmulatorPatchCarTable[j4 + 2];
                break;
            }
        }
        initScript();
        for (int l = 0; l < slotData.length; l++) {
            slotData[l] = new int[2];
        }

    }

    /**
     * Recalculates base size and drawing offsets using the screen scale.
     */
    public final void updateScale() {
        int i = dir << 3;
        width = seatLayout[i++] * Screen.baseWidth / Screen.widthDivisor;
        height = seatLayout[i++] * Screen.baseHeight / Screen.heightDivisor;
        i++;
        i++;
        offsetX = seatLayout[i++] * Screen.baseWidth / Screen.widthDivisor;
        offsetY = seatLayout[i] * Screen.baseHeight / Screen.heightDivisor;
        entryLock = false;
    }

    /**
     * Advances script playback and expires speech balloon.
     */
    public final void exec() {
        executeScript();
        if (balloonActive) {
            balloonTimer += GameCanvas.frameDelta;
            if (balloonTimer >= balloonTime) {
                balloonActive = false;
            }
        }
    }

    /**
     * Resets script processor and returns to idle frames.
     */
    private void initScript() {
        carStat = 0;
        speaking = false;
        frameOne = 7;
        frameTwo = 0;
    }

    /**
     * Starts script execution from provided opcode table.
     */
    private void runScript(short ai[]) {
        actionScript = ai;
        actionIndex = 0;
        actionTimer = 999;
        speaking = true;
        leaving = false;
        executeScript();
    }

    /**
     * Interprets script steps every 150 ms: 400+ plays a sound, 300+ sets the
     * second frame, 200+ sets the first frame without waiting, 100+ sets the
     * first frame, 2 marks leaving, 1 restarts and 0 ends the script.
     */
    private void executeScript() {
        if (speaking) {
            actionTimer += GameCanvas.frameDelta;
            if (actionTimer >= 150) {
                actionTimer = 0;
                boolean flag = false;
                while (!flag) {
                    int i;
                    if ((i = actionScript[actionIndex++]) >= 400) {
                        SoundManager.playSfx(i - 400);
                    } else {
                        if (i >= 300) {
                            frameTwo = i - 300;
                            flag = true;
                            continue;
                        }
                        if (i >= 200) {
                            frameOne = i - 200;
                            continue;
                        }
                        if (i >= 100) {
                            frameOne = i - 100;
                            flag = true;
                            continue;
                        }
                        if (i == 2) {
                            leaving = true;
                            continue;
                        }
                        if (i == 1) {
                            actionIndex = 0;
                            continue;
                        }
                        initScript();
                        finished = true;
                        flag = true;
                    }
                }
            }
        }
    }

    /**
     * Draws speech balloon outline using repeated tiles.
     */
    private static void drawLozenge(Graphics g, int i, int j, int k) {
        int l = SpriteManager.frames[167].getFrameWidth();
        int i1 = SpriteManager.frames[167].getFrameHeight();
        int j1 = l / 3;
        if (k > l) {
            g.setClip(i, j, j1, i1);
            SpriteManager.frames[167].draw(g, i, j, 0);
            g.setClip(i + j1, j, k - j1, i1);
            SpriteManager.frames[167].draw(g, i + k, j, 8);
            int k1 = i + j1;
            for (int l1 = i + k - (j1 << 1); k1 < l1; l1 -= j1) {
                g.setClip(k1, j, l1 - k1, i1);
                SpriteManager.frames[167].draw(g, l1 + j1, j, 8);
            }

        } else {
            g.setClip(i, j, k >> 1, i1);
            SpriteManager.frames[167].draw(g, i, j, 0);
            g.setClip(i + (k >> 1), j, k - (k >> 1), i1);
            SpriteManager.frames[167].draw(g, i + k, j, 8);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Draws shadows, sprite and the optional speech balloon.
     */
    public final void draw(Graphics g, int i, int j) {
        if (!active) {
            return;
        }
        if (!BoxALMidlet.flagSound) {
            SpriteManager.frames[spriteOne].draw(g, i + shawoneX, j + shawoneY,
                    frameOne, angle);
            SpriteManager.frames[spriteTwo].draw(g, i + shawthreeX, j
                    + shawthreeY, frameTwo, angle);
        }
        if (SpriteManager.isLoaded(lastCarFrame)) {
            SpriteManager.frames[lastCarFrame].draw(g, i + x, j + y,
                    3 + angle);
        }
        if (balloonActive) {
            int k = i + (x + width >> 1);
            int l = j + (y + height >> 1);
            int i1 = (SpriteManager.frames[167].getFrameWidth() * 15) / 32;
            if (k < i1) {
                k = i1;
            }
            if (k > GameCanvas.screenWidth - i1) {
                k = GameCanvas.screenWidth - i1;
            }
            int j1 = SpriteManager.labels[0].measureBytes(balloonTop);
            int k1 = j1;
            if (balloonBottom != null && (k1 = SpriteManager.labels[0]
                    .measureBytes(balloonBottom)) > j1) {
                j1 = k1;
            }
            j1 = (j1 * 6) / 5;
            int l1 = SpriteManager.labels[0].getLineHeight() - 6;
            int i2 = k - (j1 >> 1);
            int j2 = k + (j1 >> 1);
            int k2 = 0;
            int l2 = 0;
            if (i2 < 0) {
                k2 = -i2;
            } else if (j2 > GameCanvas.screenWidth) {
                k2 = GameCanvas.screenWidth - j2;
            }
            if (SpriteManager.frames[76].getFrameHeight() > l - l1 - 1) {
                l2 = (SpriteManager.frames[76].getFrameHeight() * 4) / 3;
            }
            drawLozenge(g, (k - (j1 >> 1)) + k2,
                            (l - (SpriteManager.frames[167].getFrameHeight() >> 1)) + l2, j1);
            if (balloonBottom != null) {
                SpriteManager.labels[0].drawEncoded(g, balloonTop, k + k2, l - l1
                        - 1 + l2, 1, false);
                SpriteManager.labels[0].drawEncoded(g, balloonBottom, k + k2, (l - 1)
                        + l2, 1, false);
            } else {
                SpriteManager.labels[0].drawEncoded(g, balloonTop, k + k2, (l - (l1 >> 1))
                        - 1 + l2, 1, false);
            }
        }
    }

    /**
     * Starts the looping script when activated, resets it when deactivated.
     */
    public final void setActive(boolean flag) {
        if (flag) {
            if (carStat == 0) {
                finished = false;
                carStat = 2;
                runScript(actionWinToPoint);
            }
        } else if (carStat == 2) {
            initScript();
        }
    }

    /**
     * Starts idle script if no other script is running.
     */
    public final void set() {
        if (carStat != 0) {
            return;
        } else {
            carStat = 3;
            runScript(actionIdle);
            return;
        }
    }

    public final void done() {
        if (carStat != 0) {
            return;
        } else {
            carStat = 5;
            runScript(actionWinWaitPoint);
            return;
        }
    }

    public final void start() {
        if (carStat != 0) {
            return;
        } else {
            finished = false;
            carStat = 4;
            runScript(actionToWait);
            return;
        }
    }

    /**
     * Plays the talking animation script.
     */
    public final void jig() {
        if (carStat != 0) {
            return;
        } else {
            finished = false;
            carStat = 7;
            runScript(actionTalk);
            return;
        }
    }

    public final void rpt() {
        if (carStat != 0) {
            return;
        } else {
            finished = false;
            carStat = 8;
            runScript(actionWin);
            return;
        }
    }

    public final void talkNoVoice() {
        finished = false;
        runScript(actionNoVoice);
    }

    /**
     * Shows a balloon with the given text, split into two lines at the first space.
     */
    public final void setText(int i) {
        balloonTimer = 0;
        balloonActive = true;
        String s;
        int j;
        if ((j = (s = Strings.getString(346 + i)).indexOf(' ')) > 0) {
            balloonTop = SpriteManager.labels[0].encode(s.substring(0, j));
            balloonBottom = SpriteManager.labels[0].encode(s.substring(j + 1));
            return;
        } else {
            balloonTop = SpriteManager.labels[0].encode(s);
            balloonBottom = null;
            return;
        }
    }

    /**
     * Hides speech balloon immediately.
     */
    public final void hideText() {
        balloonActive = false;
    }

    /**
     * Stores the number and its encoded label and width.
     */
    public final void setJiggyNumber(int i) {
        jiggyNumber = i;
        String s = "" + i;
        jiggyFlg = SpriteManager.labels[6].encode(s);
        jiggyY = SpriteManager.labels[6].measureBytes(jiggyFlg);
    }

    /**
     * Interpolates the offset between the car corner and the screen centre by i/256.
     */
    public final void interpolateOffset(int i, boolean flag) {
        int halfWidth = Screen.baseWidth >> 1;
        int j;
        int k;
        int l;
        int i1;
        if (flag) {
            j = halfWidth;
            k = Screen.baseHeight / 3;
            l = CareerData.getSeatCoord(dir, 6);
            i1 = CareerData.getSeatCoord(dir, 7);
        } else {
            j = CareerData.getSeatCoord(dir, 4);
            k = CareerData.getSeatCoord(dir, 5);
            l = halfWidth;
            i1 = Screen.baseHeight / 3;
        }
        offsetX = j + (((l - j) * i) >> 8);
        offsetY = k + (((i1 - k) * i) >> 8);
    }

    /**
     * Draws the number label in a colored framed box.
     */
    public final void drawJiggyNumber(Graphics g, int i, int j) {
        if (entryLock) {
            return;
        }
        if (jiggyNumber == 0) {
            return;
        }
        int l3 = SpriteManager.tileOffsets[11];
        int j1=l3;
        if ((j1 = jiggyY + j1 / 4) < l3) {
            j1 = l3;
        }
        int l1 = i + (jiggyY >> 1) - (j1 >> 1);
        switch (question) {
            case 215:
                g.setColor(216, 208, 226);
                break;

            case 250:
                g.setColor(141, 251, 141);
                break;

            case 285:
                g.setColor(250, 155, 155);
                break;
        }
        g.fillRect(l1, j, j1, l3);
        g.setColor(0, 0, 0);
        g.fillRect(l1, j - 1, j1, 1);
        g.fillRect(l1, j + l3, j1, 1);
        g.fillRect(l1 - 1, j, 1, l3);
        g.fillRect(l1 + j1, j, 1, l3);
        g.setColor(128, 128, 128);
        g.fillRect(l1, j, 1, 1);
        g.fillRect(l1 + j1 - 1, j, 1, 1);
        g.fillRect(l1, (j + l3) - 1, 1, 1);
        g.fillRect(l1 + j1 - 1, (j + l3) - 1, 1, 1);
        SpriteManager.labels[6].drawEncoded(g, jiggyFlg, i, j, 0, false);
    }
}

/*
 * Animates and draws one seat at the poker table: its two hands, its portrait, a timed speech
 * balloon and a boxed chip count. placeAt must run first, because it sets the layout positions and
 * the hand sprites that draw uses and allocates slotData; draw does nothing while active is false.
 * The play and setThinking methods load a short opcode table, and each update call steps it by
 * frame time until it ends, loops or is replaced. The animation field is the shared gate: most
 * play methods start only while it is 0, and initScript puts it back to 0 when a script ends.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A seat's portrait at the poker table (CareerData.seatFigures): two hands animated by scripts, a speech
 * balloon and the chip count.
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
    /**
     * Which gated script is running: 0 idle, 2 think, 3 bet, 4 check, 5 fold, 7 talk, 8 win;
     * playAllIn leaves it unchanged.
     */
    public int animation;
    public int bubbleSide;
    public int x;
    public int y;
    public int cardsX;
    public int cardsY;
    public int offsetX;
    public int offsetY;
    private int firstHandX;
    private int firstHandY;
    private int secondHandX;
    private int secondHandY;
    private int firstHandSprite;
    private int secondHandSprite;
    private int firstHandFrame;
    private int secondHandFrame;
    /**
     * Script being played and the read position in it, advanced by executeScript; actionTimer
     * holds the milliseconds gathered toward the next 150 ms step.
     */
    private short actionScript[];
    private int actionIndex;
    private int actionTimer;
    public boolean leaving;
    public boolean active;
    public boolean scriptRunning;
    public boolean finished;
    public boolean awaitingSound;
    public int sound;
    public boolean hasText;
    public int jiggyValue;

    private boolean balloonActive;
    private int balloonTimer;
    private byte[] balloonTop;
    private byte[] balloonBottom;

    public int boxStyle;
    public boolean[] displayFlag = new boolean[15];
    public int slotIndex;
    public int[][] slotData = new int[10][];
    public int slotTimer;
    public int slotCount;
    public int[] posState = new int[7];
    public int portraitTile;
    public int chips;
    private byte[] chipsLabel;
    private int chipsWidth;
    public int[] posX = new int[7];
    public int[] posY = new int[7];
    public boolean textFloat;
    public boolean chipsHidden;
    public boolean unzoom;
    public boolean holdBubble;
    public boolean wait;
    public int jigsawX;
    public int jigsawY;

    /**
     * Milliseconds of summed frameDelta after which update hides the balloon.
     */
    private static final int balloonTime = 4000;

    /**
     * Indexed by seat direction 0..7; only these four values occur, so the angle switch in placeAt
     * always matches exactly one case.
     */
    private int dirTable[] = { 2048, 4096, 4096, 6144, 6144, 0, 0, 2048 };
    /**
     * Pixel offset for each of the 8 directions; the diagonal entries of 14 keep about the same
     * 20-pixel reach as the straight ones.
     */
    private int dirX[] = new int[] { 14, 0, -14, -20, -14, 0, 14,
            20 };
    private int dirY[] = new int[] { 14, 20, 14, 0, -14, -20, -14, 0 };
    /**
     * Two rows of four hand offsets (first hand x,y then second hand x,y); odd directions read
     * from index 0 and even ones from index 4.
     */
    private int handOffsets[] = { 46, 75, 31, 72, 24, 76, 16, 71 };
    /**
     * Worked run: steps 1-3 set the first hand to frames 0,1,2; step 4 sets leaving and then frame
     * 3; after frame 6, step 9 plays sound 13 (413-400) and hits 0, ending the script.
     */
    private short actionBet[] = { 100, 101, 102, 2, 103, 104, 105, 106,
            413, 0 };
    private short actionCheck[] = { 301, 302, 416, 303, 304, 305, 306, 0 };
    private short actionFold[] = { 307, 308, 309, 310, 311, 312,
            313, 412, 0 };
    /**
     * Ends with 1 instead of 0, so it loops until setThinking(false) calls initScript.
     */
    private short actionThink[] = { 114, 115, 116, 117, 118, 119,
            120, 1 };
    /**
     * Each 2xx sets the first hand without ending the step, so the 3xx after it changes the second
     * hand on the same tick and both hands move together.
     */
    private short actionTalk[] = { 207, 314, 208, 315, 209, 316, 210, 317,
            211, 318, 212, 319, 213, 320, 0 };
    private short actionWin[] = { 221, 321, 222, 322, 223, 323, 224, 324,
            225, 325, 226, 326, 227, 327, 0 };
    private short actionAllIn[] = { 128, 129, 2, 130, 131, 132, 133, 134,
            0 };

    public Sponsor() {
        active = false;
    }

    /**
     * Sets up the seat's direction, the portrait's position, the hole cards' position and the hands'
     * positions.
     */
    public final void placeAt(int seatDir, int seatX, int seatY) {
        dir = seatDir;
        x = seatX;
        y = seatY;
        angle = dirTable[dir];
        // Each direction owns 8 consecutive seatLayout entries; entries 0-1 give the cards
        // position and entries 4-5 the offset. For dir 3 the reads start at index 24.
        seatDir <<= 3;
        cardsX = seatLayout[seatDir++] * Screen.baseWidth / Screen.widthDivisor;
        cardsY = seatLayout[seatDir++] * Screen.baseHeight / Screen.heightDivisor;
        // Entries 2 and 3 of the row are skipped here.
        seatDir++;
        seatDir++;
        offsetX = seatLayout[seatDir++] * Screen.baseWidth / Screen.widthDivisor;
        offsetY = seatLayout[seatDir] * Screen.baseHeight / Screen.heightDivisor;
        if (!BoxALMidlet.hideHands) {
            // The hands sit two directions either side of the seat, wrapping with & 7; for dir 1
            // that gives directions 7 and 3, which are 20 pixels right and 20 pixels left of the
            // seat.
            int firstHandDir = dir - 2 & 7;
            int secondHandDir = dir + 2 & 7;
            int offsetRow = 0;
            // Even directions use the second sprite pair and the second offset row; odd directions
            // use the first pair and row 0.
            if ((dir & 1) == 0) {
                firstHandSprite = 160;
                secondHandSprite = 161;
                offsetRow = 4;
            } else {
                firstHandSprite = 158;
                secondHandSprite = 159;
            }
            firstHandX = seatX + dirX[firstHandDir];
            firstHandY = seatY + dirY[firstHandDir];
            secondHandX = seatX + dirX[secondHandDir];
            secondHandY = seatY + dirY[secondHandDir];
            // Both hands are placed using the first hand sprite's size.
            int handWidth = SpriteManager.sprites[firstHandSprite].getWidth();
            int handHeight = SpriteManager.sprites[firstHandSprite].getHeight();
            // In the rotated cases the x and y offsets swap roles, and the hand's width or height
            // is subtracted so the sprite moves back by its own size.
            switch (angle) {
            case 0:
                firstHandX += -handOffsets[offsetRow + 0];
                firstHandY += -handOffsets[offsetRow + 1];
                secondHandX += -handOffsets[offsetRow + 2];
                secondHandY += -handOffsets[offsetRow + 3];
                break;

            case 6144:
                firstHandX += -handOffsets[offsetRow + 1];
                firstHandY += -handWidth + handOffsets[offsetRow + 0];
                secondHandX += -handOffsets[offsetRow + 3];
                secondHandY += -handWidth + handOffsets[offsetRow + 2];
                break;

            case 4096:
                firstHandX += -handWidth + handOffsets[offsetRow + 0];
                firstHandY += -handHeight + handOffsets[offsetRow + 1];
                secondHandX += -handWidth + handOffsets[offsetRow + 2];
                secondHandY += -handHeight + handOffsets[offsetRow + 3];
                break;

            case 2048:
                firstHandX += -handHeight + handOffsets[offsetRow + 1];
                firstHandY += -handOffsets[offsetRow + 0];
                secondHandX += -handHeight + handOffsets[offsetRow + 3];
                secondHandY += -handOffsets[offsetRow + 2];
                break;
            }
        }
        // Returns the hands to their idle frames and clears any script left from an earlier
        // placement.
        initScript();
        // Each call replaces all ten slotData rows with new zeroed pairs, which drops any values
        // held before.
        for (int l = 0; l < slotData.length; l++) {
            slotData[l] = new int[2];
        }

    }

    /**
     * Recalculates the hole cards' position and the offset using the screen scale.
     */
    public final void updateScale() {
        int i = dir << 3;
        cardsX = seatLayout[i++] * Screen.baseWidth / Screen.widthDivisor;
        cardsY = seatLayout[i++] * Screen.baseHeight / Screen.heightDivisor;
        // Skips the same two entries that placeAt skips.
        i++;
        i++;
        offsetX = seatLayout[i++] * Screen.baseWidth / Screen.widthDivisor;
        offsetY = seatLayout[i] * Screen.baseHeight / Screen.heightDivisor;
        chipsHidden = false;
    }

    /**
     * Advances script playback and expires speech balloon.
     */
    public final void update() {
        executeScript();
        if (balloonActive) {
            // The timer runs only while the balloon is shown; setText sets it back to 0, so each
            // new text gets the full 4000 ms.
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
        animation = 0;
        scriptRunning = false;
        firstHandFrame = 7;
        secondHandFrame = 0;
    }

    /**
     * Starts script execution from provided opcode table.
     */
    private void runScript(short script[]) {
        actionScript = script;
        actionIndex = 0;
        // Starting above the 150 ms threshold makes the executeScript call below run the first
        // step at once, not one tick later.
        actionTimer = 999;
        scriptRunning = true;
        leaving = false;
        executeScript();
    }

    /**
     * Interprets script steps every 150 ms: 400+ plays a sound, 300+ sets the
     * second hand's frame, 200+ sets the first hand's frame without waiting, 100+ sets the
     * first hand's frame, 2 marks leaving, 1 restarts and 0 ends the script.
     */
    private void executeScript() {
        if (scriptRunning) {
            actionTimer += GameCanvas.frameDelta;
            // The timer is reset to 0 rather than reduced by 150, so time beyond 150 ms in a long
            // frame is dropped.
            if (actionTimer >= 150) {
                actionTimer = 0;
                boolean stepDone = false;
                while (!stepDone) {
                    int op;
                    // Opcodes are read one after another in a single tick until one ends the step:
                    // a 3xx or 1xx frame change, or the end case.
                    if ((op = actionScript[actionIndex++]) >= 400) {
                        SoundManager.playSfx(op - 400);
                    } else {
                        if (op >= 300) {
                            secondHandFrame = op - 300;
                            stepDone = true;
                            continue;
                        }
                        if (op >= 200) {
                            firstHandFrame = op - 200;
                            // Does not end the step, so the next opcode runs in the same tick.
                            continue;
                        }
                        if (op >= 100) {
                            firstHandFrame = op - 100;
                            stepDone = true;
                            continue;
                        }
                        if (op == 2) {
                            leaving = true;
                            continue;
                        }
                        // Jumps back to the start within the same tick and keeps reading until a
                        // frame opcode ends the step.
                        if (op == 1) {
                            actionIndex = 0;
                            continue;
                        }
                        // Any other value below 100, including 0, ends the script: animation goes
                        // back to 0, the hands go idle and finished is set for callers to poll.
                        initScript();
                        finished = true;
                        stepDone = true;
                    }
                }
            }
        }
    }

    /**
     * Draws speech balloon outline using repeated tiles.
     */
    private static void drawLozenge(Graphics g, int left, int top, int width) {
        int tileWidth = SpriteManager.sprites[167].getFrameWidth();
        int tileHeight = SpriteManager.sprites[167].getFrameHeight();
        // The tile is split into thirds: a left cap, a middle fill and a right cap.
        int partWidth = tileWidth / 3;
        if (width > tileWidth) {
            g.setClip(left, top, partWidth, tileHeight);
            SpriteManager.sprites[167].draw(g, left, top, 0);
            g.setClip(left + partWidth, top, width - partWidth, tileHeight);
            SpriteManager.sprites[167].draw(g, left + width, top, 8);
            int fillStart = left + partWidth;
            // Fills the middle from right to left, one third-width at a time, with each narrower
            // clip drawn over the last. Example: tile 30, left 0, width 70: clips [10,50),
            // [10,40), [10,30), [10,20), then fillEnd 10 stops the loop.
            for (int fillEnd = left + width - (partWidth << 1); fillStart < fillEnd; fillEnd -= partWidth) {
                g.setClip(fillStart, top, fillEnd - fillStart, tileHeight);
                SpriteManager.sprites[167].draw(g, fillEnd + partWidth, top, 8);
            }

        } else {
            // When the balloon is no wider than one tile, each half of the width takes one end of
            // the tile and no middle is drawn.
            g.setClip(left, top, width >> 1, tileHeight);
            SpriteManager.sprites[167].draw(g, left, top, 0);
            g.setClip(left + (width >> 1), top, width - (width >> 1), tileHeight);
            SpriteManager.sprites[167].draw(g, left + width, top, 8);
        }
        // Sets the clip back to the full screen so drawing after this call is not cut off.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Draws the hands, the portrait and the optional speech balloon.
     */
    public final void draw(Graphics g, int originX, int originY) {
        if (!active) {
            return;
        }
        if (!BoxALMidlet.hideHands) {
            SpriteManager.sprites[firstHandSprite].draw(g, originX + firstHandX, originY + firstHandY,
                    firstHandFrame, angle);
            SpriteManager.sprites[secondHandSprite].draw(g, originX + secondHandX, originY
                    + secondHandY, secondHandFrame, angle);
        }
        if (SpriteManager.isLoaded(portraitTile)) {
            SpriteManager.sprites[portraitTile].draw(g, originX + x, originY + y,
                    3 + angle);
        }
        if (balloonActive) {
            // The balloon is centred midway between the portrait and the cards; + binds before >>,
            // so x 40 and cardsX 80 give 60.
            int midX = originX + (x + cardsX >> 1);
            int midY = originY + (y + cardsY >> 1);
            // About 15/32 of the tile width keeps the centre far enough from both screen edges.
            int margin = (SpriteManager.sprites[167].getFrameWidth() * 15) / 32;
            if (midX < margin) {
                midX = margin;
            }
            if (midX > GameCanvas.screenWidth - margin) {
                midX = GameCanvas.screenWidth - margin;
            }
            int balloonWidth = SpriteManager.fonts[0].measureBytes(balloonTop);
            int bottomWidth = balloonWidth;
            // The bottom line is measured only if it exists; the wider of the two lines sets the
            // width.
            if (balloonBottom != null && (bottomWidth = SpriteManager.fonts[0]
                    .measureBytes(balloonBottom)) > balloonWidth) {
                balloonWidth = bottomWidth;
            }
            // Adds 20% padding, so 50 pixels of text give a 60-pixel balloon.
            balloonWidth = (balloonWidth * 6) / 5;
            int lineStep = SpriteManager.fonts[0].getLineHeight() - 6;
            int left = midX - (balloonWidth >> 1);
            int right = midX + (balloonWidth >> 1);
            int shiftX = 0;
            int shiftY = 0;
            // A balloon still too wide for its clamped centre is shifted back inside whichever
            // edge it crosses; text and outline both use shiftX.
            if (left < 0) {
                shiftX = -left;
            } else if (right > GameCanvas.screenWidth) {
                shiftX = GameCanvas.screenWidth - right;
            }
            // If the text's top would come within one frame of sprite 76 of the screen top, the
            // balloon and text move down by 4/3 of that height.
            if (SpriteManager.sprites[76].getFrameHeight() > midY - lineStep - 1) {
                shiftY = (SpriteManager.sprites[76].getFrameHeight() * 4) / 3;
            }
            drawLozenge(g, (midX - (balloonWidth >> 1)) + shiftX,
                            (midY - (SpriteManager.sprites[167].getFrameHeight() >> 1)) + shiftY, balloonWidth);
            // Two lines sit one lineStep apart around midY; a single line is centred by half a
            // lineStep.
            if (balloonBottom != null) {
                SpriteManager.fonts[0].drawEncoded(g, balloonTop, midX + shiftX, midY - lineStep
                        - 1 + shiftY, 1, false);
                SpriteManager.fonts[0].drawEncoded(g, balloonBottom, midX + shiftX, (midY - 1)
                        + shiftY, 1, false);
            } else {
                SpriteManager.fonts[0].drawEncoded(g, balloonTop, midX + shiftX, (midY - (lineStep >> 1))
                        - 1 + shiftY, 1, false);
            }
        }
    }

    /**
     * Starts the looping thinking script when on, stops it when off.
     */
    public final void setThinking(boolean on) {
        if (on) {
            // Starts only from idle, so an action script already running is not cut off.
            if (animation == 0) {
                finished = false;
                animation = 2;
                runScript(actionThink);
            }
        } else if (animation == 2) {
            initScript();
        }
    }

    /**
     * Starts the bet script if no other script is running.
     */
    public final void playBet() {
        if (animation != 0) {
            return;
        } else {
            animation = 3;
            runScript(actionBet);
            return;
        }
    }

    /**
     * Starts the fold script only from idle; unlike the other gated plays it leaves finished as it
     * was.
     */
    public final void playFold() {
        if (animation != 0) {
            return;
        } else {
            animation = 5;
            runScript(actionFold);
            return;
        }
    }

    /**
     * Starts the check script only from idle and clears finished so the caller can wait for it to
     * end.
     */
    public final void playCheck() {
        if (animation != 0) {
            return;
        } else {
            finished = false;
            animation = 4;
            runScript(actionCheck);
            return;
        }
    }

    /**
     * Plays the talking animation script.
     */
    public final void playTalk() {
        if (animation != 0) {
            return;
        } else {
            finished = false;
            animation = 7;
            runScript(actionTalk);
            return;
        }
    }

    /**
     * Starts the win script only from idle and clears finished.
     */
    public final void playWin() {
        if (animation != 0) {
            return;
        } else {
            finished = false;
            animation = 8;
            runScript(actionWin);
            return;
        }
    }

    /**
     * No idle check: it replaces whatever script is running and leaves animation unchanged, so if
     * animation is 0 a later gated play can replace it in turn.
     */
    public final void playAllIn() {
        finished = false;
        runScript(actionAllIn);
    }

    /**
     * Shows a balloon with the given text, split into two lines at the first space.
     */
    public final void setText(int action) {
        balloonTimer = 0;
        balloonActive = true;
        String text;
        int space;
        // Splits only when the first space is after index 0; everything after that space goes on
        // the bottom line. "a b c" gives "a" and "b c"; a leading space keeps the whole text on
        // one line.
        if ((space = (text = Strings.getString(346 + action)).indexOf(' ')) > 0) {
            balloonTop = SpriteManager.fonts[0].encode(text.substring(0, space));
            balloonBottom = SpriteManager.fonts[0].encode(text.substring(space + 1));
            return;
        } else {
            balloonTop = SpriteManager.fonts[0].encode(text);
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
     * Stores the chip count and its encoded label and width.
     */
    public final void setChips(int amount) {
        chips = amount;
        // The encoded label and its width are kept so drawChips does not re-encode or re-measure
        // on every frame.
        chipsLabel = SpriteManager.fonts[6].encode("" + amount);
        chipsWidth = SpriteManager.fonts[6].measureBytes(chipsLabel);
    }

    /**
     * Interpolates the offset between the seat's bet spot (or stack) and the pot at the screen centre
     * by progress/256.
     */
    public final void interpolateOffset(int progress, boolean fromPot) {
        int halfWidth = Screen.baseWidth >> 1;
        int fromX;
        int fromY;
        int toX;
        int toY;
        if (fromPot) {
            fromX = halfWidth;
            fromY = Screen.baseHeight / 3;
            toX = CareerData.getSeatCoord(dir, 6);
            toY = CareerData.getSeatCoord(dir, 7);
        } else {
            fromX = CareerData.getSeatCoord(dir, 4);
            fromY = CareerData.getSeatCoord(dir, 5);
            toX = halfWidth;
            toY = Screen.baseHeight / 3;
        }
        // The >> 8 makes progress run from 0 (start point) to 256 (end point). From 100 to 20 at
        // progress 128: 100 + (-10240 >> 8) = 60.
        offsetX = fromX + (((toX - fromX) * progress) >> 8);
        offsetY = fromY + (((toY - fromY) * progress) >> 8);
    }

    /**
     * Draws the chip count in a framed box coloured by boxStyle.
     */
    public final void drawChips(Graphics g, int left, int top) {
        if (chipsHidden) {
            return;
        }
        if (chips == 0) {
            return;
        }
        int boxHeight = SpriteManager.layout[11];
        // The box is the text width plus a quarter of its height, and at least square: text 30 and
        // height 16 give 34; text 8 gives 12, raised to 16.
        int boxWidth = chipsWidth + boxHeight / 4;
        if (boxWidth < boxHeight) {
            boxWidth = boxHeight;
        }
        // Centres the box on the text, which starts at left.
        int boxLeft = left + (chipsWidth >> 1) - (boxWidth >> 1);
        // For any other boxStyle the fill uses whatever colour g already holds.
        switch (boxStyle) {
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
        g.fillRect(boxLeft, top, boxWidth, boxHeight);
        g.setColor(0, 0, 0);
        // One-pixel black border drawn just outside the fill on all four sides.
        g.fillRect(boxLeft, top - 1, boxWidth, 1);
        g.fillRect(boxLeft, top + boxHeight, boxWidth, 1);
        g.fillRect(boxLeft - 1, top, 1, boxHeight);
        g.fillRect(boxLeft + boxWidth, top, 1, boxHeight);
        // Grey pixels on the fill's four corners soften the corners.
        g.setColor(128, 128, 128);
        g.fillRect(boxLeft, top, 1, 1);
        g.fillRect(boxLeft + boxWidth - 1, top, 1, 1);
        g.fillRect(boxLeft, (top + boxHeight) - 1, 1, 1);
        g.fillRect(boxLeft + boxWidth - 1, (top + boxHeight) - 1, 1, 1);
        SpriteManager.fonts[6].drawEncoded(g, chipsLabel, left, top, 0, false);
    }
}

/*
 * Runs the career mode's city screen in two modes: a side-scrolling street of the current city,
 * where the player walks to venue doors and buys or sells houses, and an overview map for
 * travelling between the 13 cities. enter() requests sprites and sets needsLoad, so the next
 * update() runs loadLevel(), which lays out the HUD, reads the city's tile and item records,
 * builds the sorted hit list and decides the venues through refreshVenues(). Each frame, update()
 * and paint() branch on mapOpen: updateMap() and paintMap() serve the overview, handleInput() and
 * paintWorld() the street. Dialog results 101, 102 and 103 from MenuScreen carry buys, sells and
 * venue entries into the shared CareerData statics, which refreshVenues() and accrueIncome() also
 * change with game results and daily rent.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Reaches all career state through CareerData's statics; the instance fields hold the layout,
 * scroll, hit-list, venue and walk state of the loaded city.
 */
public final class CityMapScreen extends CareerData {

    /* Sprite ids requested whenever this screen is entered. */
    public static short[] cityTiles = {
        37, 38, 41, 39, 40,
        74, 75, 76, 72,
        79, 80,
        14, 13, 12, 18,
        15, 19, 20, 21, 22,
        8, 9
    };

    private static int[] nodeSpacing = {329, 230, 334, 268, 350, 206, 292, 230, 344,
                304, 395, 184, 260, 248, 373, 338, 391, 145, 188, 234, 365,
                415, 437, 133, 128, 200};

    /** City node positions on the overview map as (x, y) pairs. */
    private static int[] nodeCoords = {147, 150, 150, 175, 161, 134, 122, 150, 156, 199,
                191, 119, 101, 162, 176, 222, 188, 93, 53,
                152, 171, 273, 219, 85, 13, 130};

    private static int[] nodeRadii = {156, 105, 158, 122, 166, 93, 139, 104, 153, 139,
                187, 83, 124, 113, 176, 155, 185, 65, 90, 106,
                173, 191, 207, 59, 62, 91};

    /** Neighbouring node for each node and each of the four directions; -1 = none. */
    private static int[] neighborTable = {2, 1, 3, 2, 0, 4, -1, -1, 5, 0, 0, 5, -1, -1, 6,
                   0, 1, 7, -1, -1, 8, 2, 2, 8, -1, -1, 9, 3, 4,
                   10, -1, -1, 11, 5, 5, 11, -1, -1, 12, 6, 7, -1,
                   -1, -1, -1, 8, 8, -1, -1, -1, -1, 9};

    /** Node frame for each unlock level. */
    private static int[] stateFrames = {3, 5, 4, 2, 1};

    private boolean mapOpen;
    /**
     * Overview-map selection, a city node index from 0 to 12 that indexes nodeCoords pairs and
     * neighborTable rows.
     */
    private int selectedIndex = 0;
    private boolean needsLoad;

    /**
     * mapRows includes paddingRows extra rows at both top and bottom; mapOriginY is the pixel y of
     * the first row read from the data, and every item and house-rectangle y is shifted by it.
     */
    private int mapCols, mapRows, paddingRows, mapOriginY;
    private int tileSize;
    private boolean scaleTiles;
    /**
     * Frame numbers for sprite 37, indexed [row][col] over mapRows by mapCols.
     */
    private int[][] tileGrid;

    private int scrollX, scrollY;
    /**
     * targetScrollX is where keyboard easing heads; scrollStep is the last easing delta and caps
     * how fast the next one may grow.
     */
    private int maxScrollX, targetScrollX, scrollStep;
    private boolean dragging;

    /**
     * Parallel per-item arrays of itemCount entries; itemHouse holds a 1-based venue or house
     * slot, 0 meaning none.
     */
    private int[] itemX, itemY, itemFlags, itemHouse;
    /**
     * Hit entries kept ascending by insertSorted(), hitCount of them in use.
     */
    private int[] sortedHits;
    private int hitCount;
    /**
     * hoverIndex points into sortedHits; hoverX and hoverHit are that entry's x and its low 16
     * bits (kind bits plus item index).
     */
    private int hoverIndex, hoverX, hoverHit;
    /**
     * pendingHouse is the slot within the town, pendingSlot the same house in the global
     * houseOwned array; both wait for the dialog result.
     */
    private int pendingHouse, pendingSlot;
    private int[] houseRects;

    private int houseRectCount;
    private int itemCapacity, itemCount;

    /**
     * Overview-map panel placement; nodeOffsetX is added to every node x in drawing and tap tests
     * alike.
     */
    private int mapLeft, mapTop, panelWidth, panelHeight, nodeOffsetX;
    /**
     * HUD rows: hudY for the top bar, secondRowY one bar above bottomY, bottomY flush with the
     * screen bottom.
     */
    private int hudX, hudY, hudPad, bottomY, secondRowY;
    private int barOffsetX, barOffsetY, barWidth, barHeight;

    /**
     * Encoded once by loadTexts() so paintWorld() only draws bytes each frame.
     */
    private byte[] cityNameText, dayText, reputationText, cashText;
    private int dayWidth;
    private byte[] menuText;
    private int menuWidth;

    private boolean inputReady;
    /**
     * Set when venues are closed, consumed by the first door dialog afterwards.
     */
    private boolean closedMessagePending;

    /**
     * Set after a hotel result with the grand final won; handleInput() then resets venueIndex to
     * 0.
     */
    private boolean returnHome;

    /**
     * Venue state of the current town: one open flag and one rolled buy-in per slot, plus the
     * slots marked as big game, transport and hotel (-1 when absent).
     */
    private int slotCount;
    private boolean[] venueOpen;
    private int[] buyIns;
    private int bigGameIndex, transportIndex, hotelIndex;
    private boolean cannotAfford, hasBonus, allCompleted, transportGameOn;

    /**
     * Walker state: playerX moves toward targetX, targetIndex is the door's slot or -1, frameIndex
     * the marker frame.
     */
    private boolean moving;
    private int playerX, playerY;
    private int marker;
    private int animTick;
    private int frameIndex;
    private int targetX;
    private int targetIndex;
    private int blinksLeft;
    private int blinkTimer;
    /**
     * Sprite id of the owned transport icon on the map, 0 when none is owned.
     */
    private int transportSprite;
    /**
     * Map frames painted since the map was opened.
     */
    private int frameCount;

    /**
     * Returns the shared array itself; node n sits at indices 2n and 2n + 1.
     */
    private static int[] getNodeCoords() { return nodeCoords; }

    /**
     * Requests the street sprites, the house and owned-house sheets of the current town (44 + town
     * and 57 + town) and one walker marker; loading the level is deferred to the next update()
     * through needsLoad.
     */
    public final void enter() {
        SpriteManager.clearRequests();
        SpriteManager.markTiles(cityTiles, 0);
        SpriteManager.requestTile(44 + CareerData.currentTown);
        SpriteManager.requestTile(57 + CareerData.currentTown);
        // Avatar 300 walks with sprite 42, any other avatar with 43.
        marker = CareerData.playerAvatar == 300 ? 42 : 43;
        SpriteManager.requestTile(marker);
        needsLoad = true;
    }

    /**
     * Opening preselects the current town and zeroes frameCount so updateMap() loads the transport
     * icon after the first map paint; closing or opening both cancel any running city blink.
     */
    public final void setMapOpen(boolean activated) {
        mapOpen = activated;
        if (mapOpen) {
            selectedIndex = CareerData.currentTown;
            GameCanvas.setButtonLabels(1, 31);
            frameCount = 0;
        } else {
            GameCanvas.setButtonLabels(0, 0);
        }
        blinksLeft = 0;
    }

    /* Loads the level on the first update, then updates the map or the street. */
    public final void update() {
        // loadLevel() needs the sprites requested in enter(); setMapOpen(false) right after puts
        // the street button labels in place before the first street frame.
        if (needsLoad) {
            loadLevel();
            setMapOpen(false);
            needsLoad = false;
        }
        if (mapOpen) {
            updateMap();
        } else {
            handleInput();
        }
    }

    public final void paint(Graphics g) {
        if (mapOpen) {
            paintMap(g);
        } else {
            paintWorld(g);
        }
    }

    /**
     * Handles the overview map: a tap picks the nearest node, four direction masks move along
     * neighborTable, the confirm mask travels or returns, and 1024 closes the map. While a
     * MenuScreen dialog is open only the dialog is updated.
     */
    private void updateMap() {
        // frameCount becomes 1 after the first paintMap() since opening, so this runs once per
        // opening. Example: transportType 503 is level 3 and loads sprite 503 - 500 + 23 - 1 = 25;
        // at 500 or less transportSprite stays 0.
        if (frameCount == 1) {
            transportSprite = 0;
            if (CareerData.transportType > 500) {
                transportSprite = CareerData.transportType - 500 + 23 - 1;
                SpriteManager.loadSprite(transportSprite);
            }
        }

        if (MenuScreen.dialogOpen) {
            MenuScreen.updateDialog();
        } else {
            // A newly won transport starts 10 blink phases of 200 frameDelta units; paintMap()
            // lowers the shown level on odd counts, so the newly reachable cities toggle between
            // locked and open.
            if (CareerData.flashNewCities) {
                SoundManager.playSfx(3);
                blinksLeft = 10;
                blinkTimer = 200;
                CareerData.flashNewCities = false;
            }

            if (blinksLeft > 0) {
                blinkTimer -= GameCanvas.frameDelta;
                if (blinkTimer < 0) {
                    blinkTimer = 200;
                    blinksLeft--;
                }
            }

            GameCanvas.setButtonLabels(1, 31);

            if (AppConfig.touchEnabled && GameCanvas.tapX >= 0) {
                // Example: a 20-pixel selection ring gives a hit radius of 15.
                int hitRadius = SpriteManager.sprites[21].getWidth() * 3 / 4;
                int localX = GameCanvas.tapX - mapLeft;
                int localY = GameCanvas.tapY - mapTop;
                int nearest = -1;
                int nearestDist = 9999999;
                int[] coords = getNodeCoords();

                for (int node = 0; node < 13; ++node) {
                    // Node x includes nodeOffsetX exactly as paintMap() draws it, keeping taps and
                    // drawing aligned.
                    int dx = localX - coords[node << 1] - nodeOffsetX;
                    int dy = localY - coords[(node << 1) + 1];
                    if (dx < 0) {
                        dx = -dx;
                    }

                    if (dy < 0) {
                        dy = -dy;
                    }

                    // cheap distance approximation
                    int dist = dx > dy ? dx + (dy >> 1) : dy + (dx >> 1);
                    // Example: dx 10, dy 4 gives 10 + (4 >> 1) = 12; the strictly smaller value
                    // wins, so on a tie the lower node index stays selected.
                    if (dist < nearestDist) {
                        nearest = node;
                        nearestDist = dist;
                    }
                }

                // A tap farther than hitRadius from every node leaves the selection unchanged.
                if (nearestDist < hitRadius) {
                    selectedIndex = nearest;
                }
            }

            // Confirming the current town just closes the map; any other choice writes
            // destinationTown first, so it is recorded even when travel is refused below.
            if ((GameCanvas.keyEvents & 131600) != 0) {
                if (selectedIndex == CareerData.currentTown) {
                    setMapOpen(false);
                    return;
                }

                CareerData.destinationTown = selectedIndex;
                short requiredLevel = CareerData.townData[CareerData.destinationTown][1];
                // A city opens when the transport level (transportType - 500) reaches the city's
                // townData level, or when unlockAllCities is set; otherwise tutorial 4 shows and
                // currentTown is kept.
                if (CareerData.transportType - 500 < requiredLevel && !GameCanvas.unlockAllCities) {
                    MenuScreen.showTutorial(4);
                } else {
                    // currentTown changes before the state switch, so state 6 sees the new town.
                    CareerData.currentTown = selectedIndex;
                    GameCanvas.setGameState(6);
                }
            }

            if ((GameCanvas.keyEvents & 1024) != 0) {
                setMapOpen(false);
                return;
            }

            // When several direction masks arrive in one frame, the later test wins: 3 over 2 over
            // 1 over 0.
            int direction = -1;
            if ((GameCanvas.keyEvents & 16388) != 0) {
                direction = 0;
            }

            if ((GameCanvas.keyEvents & 1048584) != 0) {
                direction = 1;
            }

            if ((GameCanvas.keyEvents & 65537) != 0) {
                direction = 2;
            }

            if ((GameCanvas.keyEvents & 262146) != 0) {
                direction = 3;
            }

            if (direction >= 0) {
                int neighbor;
                // neighborTable holds four entries per node, so the index is node * 4 + direction;
                // example node 0, direction 1 reads entry 1, which is node 1, and a -1 entry
                // leaves the selection in place.
                if ((neighbor = neighborTable[(selectedIndex << 2) + direction]) >= 0) {
                    selectedIndex = neighbor;
                }
            }

        }
    }

    /**
     * Builds the fallback outline drawn when panel sprite 19 is missing: x,y pairs with -1
     * separating polylines, x scaled by 240/260 and y by 292/204, the 240 by 292 being the
     * fallback panel size loadLevel() uses. The literal creates a new array on each call, so
     * scaling never compounds. Example: 130,102 becomes 120,146.
     */
    private static int[] buildPathPoints() {
        int[] points = {12, 4, 4, 90, 17, 92, 18, 83, 35, 86, 88, 83, 90, 0, 133, 1, 133, 45, 163, 54, 182, 56, 198, 51, 214, 57, 218, 66, 217, 86, 225, 101, 221, 129, 180, 165, 175, 185, 180, 198, 170, 202, 164, 197, 145, 186, 114, 129, 94, 127, 80, 143, 62, 130, 54, 109, 39, 97, 35, 86, -1, 210, 57, 208, 3, -1, 217, 65, 241, 61};

        boolean nextIsX = true;

        for (int idx = 0; idx < points.length; ++idx) {
            // A -1 resets the pairing so the next value is taken as an x again.
            if (points[idx] < 0) {
                nextIsX = true;
            } else if (nextIsX) {
                points[idx] = points[idx] * 240 / 260;
                nextIsX = false;
            } else {
                points[idx] = points[idx] * 292 / 204;
                nextIsX = true;
            }
        }

        return points;
    }

    /**
     * Paints the overview: panel sprite 19 (with sprite 20 tiled behind when the panel leaves a
     * margin) or, when 19 is not loaded, a solid fill with the outline and upper-cased city names;
     * then the transport icon and the 13 nodes. It also advances frameCount, which updateMap()
     * reads.
     */
    private void paintMap(Graphics g) {
        if (SpriteManager.isLoaded(19)) {
            // Tiling is needed only when the panel is shifted right or down, or ends above the
            // screen bottom.
            if ((mapLeft > 0 || mapTop > 0 || mapTop + panelHeight < GameCanvas.screenHeight) && SpriteManager.isLoaded(20)) {
                Sprite background = SpriteManager.sprites[20];
                int tileW = background.getWidth();
                int tileH = background.getHeight();

                for (int y = 0; y < GameCanvas.screenHeight; y += tileH) {
                    for (int x = 0; x < GameCanvas.screenWidth; x += tileW) {
                        background.drawFrame(g, x, y, 0);
                    }
                }
            }

            SpriteManager.sprites[19].drawFrame(g, mapLeft, mapTop, 0);
        } else {
            g.setColor(191, 96, 0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0, 0, 0);
            int[] points = buildPathPoints();
            int lastX = -1;
            int lastY = -1;

            // -1 separates the polylines of the outline
            for (int p = 0; p < points.length - 1; ++p) {
                int value;
                // lastX/lastY of -1 mean no start point; the first pair after a separator only
                // sets the start, each later pair draws a segment from the previous point, and ++p
                // skips the y already used.
                if ((value = points[p]) < 0) {
                    lastX = -1;
                    lastY = -1;
                } else if (lastX >= 0 && lastY >= 0) {
                    if (points.length > p + 1) {
                        g.drawLine(mapLeft + lastX, mapTop + lastY, mapLeft + value, mapTop + points[p + 1]);
                        lastX = value;
                        lastY = points[p + 1];
                        ++p;
                    }
                } else if (points.length > p + 1) {
                    lastX = value;
                    lastY = points[p + 1];
                    ++p;
                }
            }

            // One anchor value per node, passed to the font; the branches below move the label
            // relative to the node sprite 22 by its width, half width or height according to that
            // value.
            int[] anchors = {2, 2, 2, 1 | 32, 2, 1 | 32, 1, 2 | 8, 2 | 8, 1 | 32, 8 | 32, 8 | 32, 2};
            int nodeW = SpriteManager.sprites[22].getWidth();
            int nodeH = SpriteManager.sprites[22].getHeight();
            GlyphFont font = SpriteManager.fonts[5];

            for (int node = 0; node < 13; ++node) {
                // Town names are read and encoded on every fallback frame.
                byte[] nodeName = font.encode(Strings.getString(CareerData.townData[node][0]).toUpperCase());
                int[] coords = getNodeCoords();
                int labelX = mapLeft + coords[node << 1] + nodeOffsetX;
                int labelY = mapTop + coords[(node << 1) + 1];
                if (anchors[node] == 2) {
                    labelX += nodeW;
                } else if (anchors[node] == (1 | 32)) {
                    labelX += nodeW >> 1;
                } else if (anchors[node] == 10) {
                    labelX -= nodeW >> 1;
                } else if (anchors[node] == 1) {
                    labelY += nodeH;
                } else if (anchors[node] == 2) {
                    labelX += nodeW;
                }

                SpriteManager.fonts[5].drawEncoded(g, nodeName, labelX, labelY, anchors[node], false);
            }
        }

        // isLoaded(0) decides whether anything is drawn when no transport is owned; the icon sits
        // screenWidth/32 from the left, one HUD bar height above the bottom, with anchor 32.
        if (SpriteManager.isLoaded(transportSprite)) {
            int margin = GameCanvas.screenWidth >> 5;
            SpriteManager.sprites[transportSprite].drawFrame(g, margin, GameCanvas.screenHeight - SpriteManager.sprites[74].getHeight(), 32);
        }

        // Example: transportType 503 shows level 3; while blinksLeft is odd it shows 2, so level-3
        // cities flash between their level frame and locked frame 6.
        int shownLevel = CareerData.transportType - 500;
        if ((blinksLeft & 1) != 0) {
            --shownLevel;
        }

        int[] coords = getNodeCoords();

        for (int node = 0; node < 13; ++node) {
            int nodeX = mapLeft + coords[node << 1] + nodeOffsetX;
            int nodeY = mapTop + coords[(node << 1) + 1];
            int nodeFrame = 6;
            // Frame choice: 0 for a completed city, stateFrames[level] when the city's level is
            // within shownLevel, otherwise 6; a level read here must stay within the five entries
            // of stateFrames.
            if (CareerData.townCompleted[node]) {
                nodeFrame = 0;
            } else {
                short level;
                if ((level = CareerData.townData[node][1]) <= shownLevel) {
                    nodeFrame = stateFrames[level];
                }
            }

            SpriteManager.sprites[22].drawFrameRotated(g, nodeX, nodeY, nodeFrame, 0);
            // The selection ring (sprite 21, frame 3) is drawn over the selected node after the
            // node itself.
            if (node == selectedIndex) {
                SpriteManager.sprites[21].drawFrame(g, nodeX, nodeY, 3);
            }
        }

        // updateMap() reacts to the value 1, i.e. after the first map paint since opening.
        ++frameCount;
    }

    /* Lays out the HUD, loads the current city's map data and sets up its houses and venues. */
    private void loadLevel() {
        // The fallback 240 by 292 matches the scaling in buildPathPoints(), so the outline fills
        // the area the panel would.
        if (SpriteManager.isLoaded(19)) {
            panelWidth = SpriteManager.sprites[19].getWidth();
            panelHeight = SpriteManager.sprites[19].getHeight();
        } else {
            panelWidth = 240;
            panelHeight = 292;
        }

        int footerH = SpriteManager.sprites[74].getHeight() - 8;
        // Shifts bind looser than minus, so this is (screenWidth - panelWidth) / 2. Example:
        // screen 320 high, panel 292, sprite 74 28 high so footerH 20, gives mapTop (320 - 20 -
        // 292) >> 1 = 4; a panel taller than the screen is bottom-aligned with half a footer below
        // and a negative mapTop.
        mapLeft = GameCanvas.screenWidth - panelWidth >> 1;
        if (panelHeight > GameCanvas.screenHeight) {
            mapTop = GameCanvas.screenHeight - panelHeight - (footerH >> 1);
        } else {
            mapTop = GameCanvas.screenHeight - footerH - panelHeight >> 1;
        }

        nodeOffsetX = 0;
        int hudW = SpriteManager.sprites[74].getWidth();
        int hudH = SpriteManager.sprites[74].getHeight();
        // Sprite 74 is the HUD bar, centred and reused for three rows; hudPad centres sprite 75
        // vertically inside a bar.
        hudX = GameCanvas.screenWidth - hudW >> 1;
        hudY = 1;
        hudPad = hudH - SpriteManager.sprites[75].getHeight() >> 1;
        bottomY = GameCanvas.screenHeight - hudH;
        secondRowY = bottomY - hudH;
        barWidth = SpriteManager.sprites[79].getWidth();
        barHeight = SpriteManager.sprites[79].getHeight();
        // The reputation bar (sprite 79) is centred vertically and right-aligned with the same
        // margin on its right as above it.
        barOffsetY = hudH - barHeight >> 1;
        barOffsetX = hudW - barWidth - barOffsetY;
        loadTexts();

        // Data coordinates are in 32-pixel units; any other tileSize scales them with * tileSize
        // >> 5, e.g. 64 becomes 48 at tileSize 24.
        tileSize = SpriteManager.layout[7];
        scaleTiles = tileSize != 32;

        // Arrays used when no map record loads; a successful read replaces them with arrays sized
        // to the stored item count.
        itemCapacity = 100;
        itemX = new int[itemCapacity];
        itemY = new int[itemCapacity];
        itemFlags = new int[itemCapacity];
        itemHouse = new int[itemCapacity];
        itemCount = 0;
        // 48 ints hold up to 12 house rectangles of four ints (left, top, right, bottom), indexed
        // by slot * 4.
        houseRects = new int[48];

        byte[] mapBytes = null;
        byte[] rawData;
        // Town n reads resource 14 + n; Strings.dataOffset and dataLength, read right after the
        // call, locate the record in the returned buffer, which is copied into its own array.
        if ((rawData = Strings.loadBytes(14 + CareerData.currentTown)) != null) {
            int dataOffset = Strings.dataOffset;
            mapBytes = new byte[Strings.dataLength];
            for (int i = 0; i < mapBytes.length; i++) {
                mapBytes[i] = rawData[dataOffset + i];
            }
        }

        if (mapBytes != null) {
            RecordStream reader = new RecordStream(mapBytes);

            // Two leading bytes are skipped and the third must equal currentTown; otherwise
            // loadLevel() returns here, before the hit list, scroll and venue set-up below.
            reader.readByte();
            reader.readByte();
            byte mapNo;
            if ((mapNo = reader.readByte()) != CareerData.currentTown) {
                return;
            }

            // mapMode 1 switches item flags to the compact form remapped further down.
            byte mapMode = reader.readByte();
            byte srcRows = reader.readByte();
            byte srcCols = reader.readByte();

            paddingRows = 0;
            mapRows = srcRows;
            mapCols = srcCols;
            // Short maps get filler rows on both sides. Example: screen 320, 9 rows of 32 = 288,
            // padding ((320 - 288) / 2 + 31) / 32 = 1, so mapRows 11 and mapOriginY 32.
            if (mapRows * tileSize < GameCanvas.screenHeight) {
                paddingRows = ((GameCanvas.screenHeight - mapRows * tileSize) / 2 + tileSize - 1) / tileSize;
                mapRows += paddingRows << 1;
            }

            mapOriginY = paddingRows * tileSize;
            tileGrid = new int[mapRows][];

            for (int row = 0; row < mapRows; ++row) {
                tileGrid[row] = new int[mapCols];
            }

            for (int row = paddingRows; row < paddingRows + srcRows; ++row) {
                for (int col = 0; col < srcCols; ++col) {
                    // Tile bytes fill the rows between the top and bottom padding, row by row.
                    tileGrid[row][col] = reader.readByte();
                }
            }

            // fill the padding rows with random filler tiles
            if (paddingRows > 0) {
                for (int row = 0; row < mapRows; ++row) {
                    if (row < paddingRows || row >= mapRows - paddingRows) {
                        for (int col = 0; col < srcCols; ++col) {
                            // & 9 keeps bits 0 and 3, so filler frames are 0, 1, 8 or 9; a top
                            // cell whose row below has low three bits 7 becomes 16, a bottom cell
                            // whose row above does becomes 17.
                            tileGrid[row][col] = GameCanvas.nextRandomInt() & 9;
                            if (row < paddingRows) {
                                if ((tileGrid[row + 1][col] & 7) == 7) {
                                    tileGrid[row][col] = 16;
                                }
                            } else if ((tileGrid[row - 1][col] & 7) == 7) {
                                tileGrid[row][col] = 17;
                            }
                        }
                    }
                }
            }

            // Item block: a short count, then per item y, x, flags and a 1-based slot, each a
            // short.
            itemCount = reader.readShort();
            itemCapacity = itemCount;
            itemX = new int[itemCapacity];
            itemY = new int[itemCapacity];
            itemFlags = new int[itemCapacity];
            itemHouse = new int[itemCapacity];

            for (int i = 0; i < itemCount; i++) {
                int y = reader.readShort();
                int x = reader.readShort();
                if (scaleTiles) {
                    y = y * tileSize >> 5;
                    x = x * tileSize >> 5;
                }
                itemY[i] = y + mapOriginY;
                itemX[i] = x;

                itemFlags[i] = reader.readShort();
                // Mode 1 stores a plain number: below 64 becomes a house (256 + n), below 128 a
                // door (512 + low six bits), the rest 1024 + low six bits. Example: 70 becomes 512
                // + 6 = 518.
                if (mapMode == 1) {
                    int flags = itemFlags[i];
                    int idx = flags & 0x3F;
                    if (flags < 64) {
                        itemFlags[i] = 256 + idx;
                    } else if (flags < 128) {
                        itemFlags[i] = 512 + idx;
                    } else {
                        itemFlags[i] = 1024 + idx;
                    }
                }
                itemHouse[i] = reader.readShort();
            }

            // Each house rectangle is two corner points, so the loop reads houseRectCount * 2 x,y
            // pairs, two ints per step, moving each y by mapOriginY like the items.
            houseRectCount = reader.readShort();
            for (int i = 0; i < houseRectCount << 2; i += 2) {
                int x = reader.readShort();
                int y = reader.readShort();
                if (scaleTiles) {
                    y = y * tileSize >> 5;
                    x = x * tileSize >> 5;
                }
                houseRects[i] = x;
                houseRects[i + 1] = y + mapOriginY;
            }
        }

        // Only 32 entries fit, and they must hold every listed house and door plus the two exit
        // arrows.
        sortedHits = new int[32];
        hitCount = 0;

        // Houses need a slot above 0, and slot 1 of town 0 is left out; doors enter the list
        // whatever their slot.
        for (int i = 0; i < itemCount; i++) {
            if ((itemFlags[i] & 0x100) != 0) {
                if (itemHouse[i] > 0) {
                    if (itemHouse[i] != 1 || CareerData.currentTown != 0) {
                        insertSorted(itemX[i], 256, i);
                    }
                }
            } else if ((itemFlags[i] & 0x200) != 0) {
                insertSorted(itemX[i], 512, i);
            }
        }

        // The exit arrows get kind 0: index 0 is the left edge at x = tileSize, index 1 the right
        // edge one tile before the end; handleInput() and paintWorld() tell them apart by that
        // index.
        insertSorted(tileSize, 0, 0);
        insertSorted((mapCols - 1) * tileSize, 0, 1);
        // Focus starts on the lowest packed entry, the leftmost hit.
        hoverIndex = 0;
        focusHit(hoverIndex);
        maxScrollX = mapCols * tileSize - GameCanvas.screenWidth;
        if (maxScrollX < 0) {
            maxScrollX = 0;
        }
        scrollX = 0;
        // Centres the map vertically. Example: 11 rows of 32 on a 320 screen give (352 - 320) >> 1
        // = 16.
        scrollY = mapRows * tileSize - GameCanvas.screenHeight >> 1;

        // The walker starts at the x of the second entry, standing, four and a half tiles below
        // mapOriginY.
        playerX = sortedHits[1] >> 16;
        targetX = playerX;
        playerY = mapOriginY + (9 * tileSize >> 1);
        moving = false;

        // Each slot's flag short sits at townData column 27 + 2 * slot; bits 4096, 8192 and 16384
        // mark big game, transport and hotel, and if several slots carry one bit the highest index
        // wins.
        slotCount = CareerData.townData[CareerData.currentTown][2];
        venueOpen = new boolean[slotCount];
        buyIns = new int[slotCount];
        bigGameIndex = -1;
        transportIndex = -1;
        hotelIndex = -1;
        for (int i = 0; i < slotCount; i++) {
            short flags;
            if (((flags = CareerData.townData[CareerData.currentTown][27 + (i << 1)]) & 4096) != 0) {
                bigGameIndex = i;
            }
            if ((flags & 8192) != 0) {
                transportIndex = i;
            }
            if ((flags & 16384) != 0) {
                hotelIndex = i;
            }
        }

        refreshVenues();
    }

    /**
     * gameResult 400 means no result pending; any other value is settled once here and reset to
     * 400. Venue types are 550 big game, 551 regular, 552 transport and 553 hotel, as
     * handleInput() assigns them.
     */
    public final void refreshVenues() {
        /* Applies the result of the last visit, then decides which venues are open. */
        if (CareerData.gameResult != 400) {
            if (CareerData.venueType == 550) {
                CareerData.bigGamesPlayed++;
            }

            // playedToday is indexed by the town base (townData column 3) plus slot, so a visited
            // venue stays closed until the day ends.
            short base = CareerData.townData[CareerData.currentTown][3];
            CareerData.playedToday[base + CareerData.venueIndex] = true;
            // Leaving the hotel slot either flags returnHome (grand final won) or clears every
            // house of the town, lowering houseCount per owned one, with no cash returned.
            if (CareerData.venueIndex == hotelIndex) {
                if (CareerData.grandFinalWon) {
                    returnHome = true;
                } else {
                    short stationTotal = CareerData.townData[CareerData.currentTown][2];
                    short firstSlot = CareerData.townData[CareerData.currentTown][3];

                    for (int slot = 0; slot < stationTotal; ++slot) {
                        if (CareerData.houseOwned[firstSlot + slot]) {
                            --CareerData.houseCount;
                        }
                        CareerData.houseOwned[firstSlot + slot] = false;
                    }

                    CareerData.townHouses[CareerData.currentTown] = 0;
                    CareerData.townCompleted[CareerData.currentTown] = false;
                    refreshCounts();
                }
            }

            // Result 406 skips the payout. Otherwise regular and big-game entries add stake to
            // cash and stake minus buy-in to careerWinnings, while transport and hotel entries get
            // the buy-in back instead.
            if (CareerData.gameResult != 406) {
                if (CareerData.venueType != 552 && CareerData.venueType != 553) {
                    CareerData.careerWinnings += CareerData.stake - CareerData.venueBuyIn;
                    CareerData.cash += CareerData.stake;
                }

                if (CareerData.venueType == 552 || CareerData.venueType == 553) {
                    CareerData.specialHintPending = false;
                    CareerData.cash += CareerData.venueBuyIn;
                }

                // Places 1 to 3 add 15, 10 or 5 reputation and count the placing, except at
                // regular venues.
                if (CareerData.gameResult == 401 && CareerData.venueType != 551) {
                    CareerData.townReputation[CareerData.currentTown] += 15;
                    ++CareerData.firstPlaces;
                }

                if (CareerData.gameResult == 402 && CareerData.venueType != 551) {
                    CareerData.townReputation[CareerData.currentTown] += 10;
                    ++CareerData.secondPlaces;
                }

                if (CareerData.gameResult == 403 && CareerData.venueType != 551) {
                    CareerData.townReputation[CareerData.currentTown] += 5;
                    ++CareerData.thirdPlaces;
                }

                // Raises transportType to 500 + city level + 1 only if higher; example in a
                // level-2 city the new type is 503, and award(13, 9, 2, level) checks achievements
                // 13 and 14 against limits 1 and 4.
                if (CareerData.transportWon) {
                    int nextLevel = 500 + CareerData.townData[CareerData.currentTown][1] + 1;
                    if (CareerData.transportType < nextLevel) {
                        CareerData.transportType = nextLevel;
                        ++CareerData.transportsWon;
                        award(13, 9, 2, CareerData.transportType - 500);
                    }
                }
            } else if (CareerData.venueType == 551) {
                // For a regular venue the net loss (buy-in minus stake) is booked and the stake
                // paid out; other venues book the whole buy-in, already taken from cash in
                // handleInput() case 103.
                CareerData.careerWinnings -= CareerData.venueBuyIn - CareerData.stake;
                CareerData.cash += CareerData.stake;
            } else {
                CareerData.careerWinnings -= CareerData.venueBuyIn;
            }

            // One placing achievement per result: 406 maps to 9, others to 5 + (result - 400),
            // e.g. 402 to 7; limit index 6 is 1 and the value is 1, so it unlocks the first time.
            award(CareerData.gameResult == 406 ? 9 : 5 + CareerData.gameResult - 400, 6, 1, 1);
            // Must follow the bookings above, because for regular venues buildMessage() rewrites
            // stake into the net gain or loss.
            buildMessage();
            MenuScreen.openDialog(2);
            MenuScreen.addDialogParagraph(CareerData.lastMessage);
            MenuScreen.showDialog(-1, -1);
            CareerData.gameResult = 400;
        } else {
            CareerData.transportLost = false;
        }

        // dayEnded, set by accrueIncome(), reopens venues and clears all 93 playedToday flags.
        if (CareerData.dayEnded) {
            CareerData.dayEnded = false;
            CareerData.venuesClosed = false;

            for (int i = 0; i < 93; ++i) {
                CareerData.playedToday[i] = false;
            }
        }

        transportGameOn = false;
        hasBonus = false;
        allCompleted = false;
        // Closed venues only flag a notice for the next door; otherwise the big-game slot opens
        // with a fresh buy-in, which needs bigGameIndex to be a real slot.
        if (CareerData.venuesClosed) {
            closedMessagePending = true;
        } else {
            venueOpen[bigGameIndex] = true;
            rollBuyIn(bigGameIndex);
            // From reputation 40 one random extra slot opens; the draw repeats until it is not the
            // big-game, transport or hotel slot (slot 0 takes the hotel's place in town 0), so
            // such a town needs one more slot.
            if (CareerData.townReputation[CareerData.currentTown] >= 40) {
                int bonus = -1;
                int hotel = hotelIndex;
                if (CareerData.currentTown == 0) {
                    hotel = 0;
                }
                while (bonus == -1) {
                    bonus = GameCanvas.randomRange(slotCount);
                    if (bonus == bigGameIndex || bonus == transportIndex || bonus == hotel) {
                        bonus = -1;
                    }
                }
                venueOpen[bonus] = true;
                rollBuyIn(bonus);
                hasBonus = true;
            }
        }

        // Slot 0 of town 0 is closed here, after the bonus draw.
        if (CareerData.currentTown == 0) {
            venueOpen[0] = false;
        }

        // The transport game opens only while the owned transport is below this city's level + 1,
        // every city at or below that level is completed, and the town has a transport slot.
        short cityLevel = CareerData.townData[CareerData.currentTown][1];
        if (CareerData.transportType < 500 + cityLevel + 1) {
            transportGameOn = true;
            for (int i = 0; i < 13; i++) {
                if (CareerData.townData[i][1] <= cityLevel) {
                    if (!CareerData.townCompleted[i]) {
                        transportGameOn = false;
                    }
                }
            }
            if (transportIndex < 0) {
                transportGameOn = false;
            }
        } else {
            transportGameOn = false;
        }

        if (transportGameOn && !CareerData.venuesClosed) {
            if (transportIndex >= 0) {
                venueOpen[transportIndex] = true;
                rollBuyIn(transportIndex);
            }
        }

        // All 13 cities completed without the grand final won opens the hotel slot.
        if (!CareerData.grandFinalWon) {
            allCompleted = true;
            for (int i = 0; i < 13; i++) {
                if (!CareerData.townCompleted[i]) {
                    allCompleted = false;
                }
            }
        }

        if (allCompleted) {
            if (!CareerData.venuesClosed) {
                if (hotelIndex >= 0) {
                    venueOpen[hotelIndex] = true;
                    rollBuyIn(hotelIndex);
                }
            }
        }

        // Runs last so a venue played today stays shut whatever opened it above.
        short base = CareerData.townData[CareerData.currentTown][3];
        for (int slot = 0; slot < CareerData.townData[CareerData.currentTown][2]; ++slot) {
            if (CareerData.playedToday[base + slot]) {
                venueOpen[slot] = false;
            }
        }

        // Cash may have changed, so lastCash and the HUD texts are refreshed.
        refreshCounts();
        loadTexts();
    }

    /**
     * Recounts completed towns from the 13 flags and snapshots cash into lastCash.
     */
    private static void refreshCounts() {
        CareerData.townsCompleted = 0;
        for (int i = 0; i < 13; i++) {
            if (CareerData.townCompleted[i]) {
                CareerData.townsCompleted++;
            }
        }
        CareerData.lastCash = CareerData.cash;
    }

    /**
     * Advances the day: counts unlocked achievements out of 24, sums rent over every owned slot in
     * all 13 towns into cash, checks the day and cash achievements and sets dayEnded so the next
     * refreshVenues() reopens venues.
     */
    public final void accrueIncome() {
        CareerData.day++;
        int earned = 0;
        for (int i = 0; i < 24; i++) {
            if (CareerData.achievementUnlocked[i]) {
                earned++;
            }
        }
        // Example: 7 counted yesterday and 9 now gives achievementsToday 2.
        CareerData.achievementsToday = earned - CareerData.achievementCount;
        CareerData.achievementCount = earned;

        CareerData.dailyRent = 0;

        for (int i = 0; i < 13; ++i) {
            short base = CareerData.townData[i][3];

            for (int slot = 0; slot < CareerData.townData[i][2]; ++slot) {
                if (CareerData.houseOwned[base + slot]) {
                    CareerData.dailyRent += getRevenueFor(i, slot);
                }
            }
        }

        CareerData.cash += CareerData.dailyRent;
        // Achievement 15 needs day 30; 16 to 23 need cash of 100000 down to 500, so cash 6000
        // unlocks 20 to 23.
        award(15, 11, 1, CareerData.day);
        award(16, 12, 8, CareerData.cash);
        CareerData.dayEnded = true;
    }

    /* Achievement thresholds: houses, places, cities, transport, days, cash. */
    private static int[] awardLimits = {2, 5, 10, 25, 50, 93, 1, 5, 13, 1, 4, 30,
                100000, 50000, 25000, 10000, 5000, 2500, 1000, 500};

    /* Unlocks achievements first.. first+count-1 whose limit value has reached, with the reward sound. */
    private static void award(int first, int firstLimit, int count, int value) {
        // Each limit is awardLimits[firstLimit + i]; an already unlocked achievement is skipped,
        // and the sound plays once per new unlock. Callers use limit indices 0-5 for houses, 6-8
        // cities, 9-10 transport, 11 days and 12-19 cash.
        for (int i = 0; i < count; i++) {
            if (value >= awardLimits[firstLimit + i] && !CareerData.achievementUnlocked[first + i]) {
                CareerData.achievementUnlocked[first + i] = true;
                SoundManager.playSfx(4);
            }
        }
    }

    /**
     * Stores the summary id (260 after completing a city, 262 after a reset) before switching to
     * state 12.
     */
    private static void setPendingScreen(int screenId) {
        CareerData.summaryType = screenId;
        GameCanvas.setGameState(12);
    }

    /**
     * Builds the result text into lastMessage, replacing the first [balance], [playerName] or
     * [transporttype] token. For regular venues stake first becomes the net result; example buy-in
     * 200 and payout 150 give stake -50, shown as 50 with template 198.
     */
    private void buildMessage() {
        if (CareerData.venueType == 551) {
            CareerData.stake -= CareerData.venueBuyIn;
        }

        String balance = "" + Math.abs(CareerData.stake);
        String buyInText = "" + CareerData.venueBuyIn;
        // Big-game texts show the stake balance, or the buy-in after result 406.
        if (CareerData.venueIndex == bigGameIndex) {
            if (CareerData.gameResult != 406) {
                CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(200), "[balance]", balance);
            } else {
                CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(201), "[balance]", buyInText);
            }

            CareerData.lastMessage = GameCanvas.replaceFirst(CareerData.lastMessage, "[playerName]", CareerData.playerName);
        } else if (CareerData.venueIndex == hotelIndex) {
            if (CareerData.gameResult != 406) {
                CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(207), "[playerName]", CareerData.playerName);
            } else {
                CareerData.lastMessage = Strings.getString(208);
            }
        } else if (CareerData.venueIndex == transportIndex) {
            if (CareerData.gameResult != 406) {
                CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(202), "[transporttype]", CareerData.transportName(CareerData.transportType));
            } else {
                CareerData.lastMessage = Strings.getString(203);
            }
        } else {
            if (CareerData.stake < 0) {
                CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(198), "[balance]", balance);
            } else if (CareerData.stake > 0) {
                CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(197), "[balance]", balance);
            } else {
                CareerData.lastMessage = Strings.getString(197);
            }
            CareerData.lastMessage = GameCanvas.replaceFirst(CareerData.lastMessage, "[playerName]", CareerData.playerName);
        }
    }

    /**
     * Picks the text for reaching a door. A closed or unopened door shows the first pending item:
     * the closed notice, a one-time hint 188-190 if its venue really is open, the transport won or
     * lost notice, else a random greeting naming the player from reputation 50 and using string
     * 113 below it.
     */
    private void buildDialogText(boolean canEnter) {
        if (!canEnter) {
            if (closedMessagePending) {
                CareerData.lastMessage = Strings.getString(187);
                closedMessagePending = false;
                return;
            }

            if (CareerData.signHintPending) {
                if (venueOpen[bigGameIndex]) {
                    CareerData.signHintPending = false;
                    CareerData.lastMessage = Strings.getString(188);
                    return;
                }
            }

            if (CareerData.extraGameHintPending) {
                if (hasBonus) {
                    CareerData.extraGameHintPending = false;
                    CareerData.lastMessage = Strings.getString(189);
                    return;
                }
            }

            if (CareerData.specialHintPending) {
                if (transportGameOn) {
                    CareerData.specialHintPending = false;
                    CareerData.lastMessage = Strings.getString(190);
                    return;
                }
            }

            // transportWon stays set here; handleInput() clears it when it opens the map.
            if (CareerData.transportWon) {
                CareerData.transportLost = false;
                CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(202), "[transporttype]", CareerData.transportName(CareerData.transportType));
                return;
            }

            if (CareerData.transportLost) {
                CareerData.transportLost = false;
                CareerData.lastMessage = Strings.getString(203);
                return;
            }

            String addressee;
            if (CareerData.townReputation[CareerData.currentTown] < 50) {
                addressee = Strings.getString(113);
            } else {
                addressee = CareerData.playerName;
            }

            CareerData.lastMessage = Strings.getString(118 + GameCanvas.randomRange(7)) + " " + addressee + ",\n" + Strings.getString(153 + GameCanvas.randomRange(34));
        } else {
            // amount starts as the stake; the too-poor variants use a dollar price instead (the
            // big-game buy-in, transport column 10, regular column 7), and transportLabel names
            // the next transport type.
            String amount = "" + CareerData.stake;
            String transportLabel = CareerData.transportName(CareerData.transportType + 1);

            if (CareerData.venueIndex == bigGameIndex) {
                if (cannotAfford) {
                    amount = "$" + buyIns[bigGameIndex];
                    CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(204), "[money]", amount);
                } else {
                    CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(194), "[buyIn]", amount);
                }
            } else if (CareerData.venueIndex == hotelIndex) {
                CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(209), "[playerName]", CareerData.playerName);
            } else if (CareerData.venueIndex == transportIndex) {
                if (cannotAfford) {
                    amount = "$" + CareerData.townData[CareerData.currentTown][10];
                    CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(206), "[money]", amount);
                } else {
                    CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(196), "[price]", amount);
                }
                CareerData.lastMessage = GameCanvas.replaceFirst(CareerData.lastMessage, "[transporttype]", transportLabel);
            } else {
                if (cannotAfford) {
                    amount = "$" + CareerData.townData[CareerData.currentTown][7];
                    CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(205), "[money]", amount);
                } else {
                    CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(195), "[entryCash]", amount);
                }
            }
        }
    }

    /**
     * Rolls a buy-in in steps of 10 from the slot's range; example low 100, high 300 gives step 20
     * and price 100 + randomRange(20) * 10, falling back to low when above cash or when step is 0.
     */
    private void rollBuyIn(int slot) {
        short low;
        short high;
        if (slot == bigGameIndex) {
            low = CareerData.townData[CareerData.currentTown][4];
            high = CareerData.townData[CareerData.currentTown][5];
        } else if (slot == transportIndex) {
            low = CareerData.townData[CareerData.currentTown][10];
            high = CareerData.townData[CareerData.currentTown][11];
        } else {
            low = CareerData.townData[CareerData.currentTown][7];
            high = CareerData.townData[CareerData.currentTown][8];
        }

        int step = (high - low) / 10;
        int price = low;
        if (step > 0) {
            price += GameCanvas.randomRange(step) * 10;
            if (price > CareerData.cash) {
                price = low;
            }
        }

        buyIns[slot] = price;
    }

    /**
     * Re-encodes the HUD texts; it must run after any change to day, cash or town so paintWorld()
     * shows current values.
     */
    private void loadTexts() {
        GlyphFont font;
        if (AppConfig.largeFontMode) {
            font = SpriteManager.fonts[2];
        } else {
            font = SpriteManager.fonts[3];
        }

        cityNameText = font.encode(Strings.getString(CareerData.townData[CareerData.currentTown][0]).toUpperCase());
        dayText = font.encode(Strings.getString(75) + CareerData.day);
        dayWidth = font.measureBytes(dayText);
        reputationText = font.encode(Strings.getString(76));
        cashText = font.encode(Strings.getString(77) + CareerData.cash);
        menuText = font.encode(Strings.getString(290));
        menuWidth = font.measureBytes(menuText);
    }

    /* Keeps sortedHits ordered; each entry packs x << 16 with the kind and item index. */
    private void insertSorted(int x, int kind, int index) {
        // Example: x 96, kind 512, item 5 packs to 96 * 65536 + 517 = 6291973; ascending packed
        // values order by x, then kind, then index, which needs the index below 256.
        int packed = x << 16 | kind | index;

        int pos;
        // Stops at the first larger entry, so equal values go after existing ones; later entries
        // shift up one place.
        for (pos = 0; pos < hitCount && sortedHits[pos] <= packed; ++pos) {
            ;
        }

        if (pos < hitCount) {
            for (int i = hitCount; i > pos; --i) {
                sortedHits[i] = sortedHits[i - 1];
            }
        }

        sortedHits[pos] = packed;
        ++hitCount;
    }

    /**
     * Keeps the focused hit inside the middle half of the screen. Example: width 240, quarter 60,
     * scrollX 0, hit x 250 beyond 180 gives targetScrollX 70, clamped to maxScrollX.
     */
    private void focusHit(int index) {
        int packed = sortedHits[index];
        hoverX = packed >> 16;
        hoverHit = packed & 0xffff;
        int quarter = GameCanvas.screenWidth >> 2;
        if (hoverX > scrollX + 3 * quarter) {
            targetScrollX = hoverX - 3 * quarter;
            if (targetScrollX > maxScrollX) {
                targetScrollX = maxScrollX;
            }
        } else if (hoverX < scrollX + quarter) {
            targetScrollX = hoverX - quarter;
            if (targetScrollX < 0) {
                targetScrollX = 0;
            }
        }

    }

    /**
     * Runs the street each frame: dialog results, touch hits and drags, keys, one-off tutorials,
     * the out-of-money check, walking and keyboard scrolling. Early returns after a dialog, a
     * tutorial, a reset or a transport win skip the rest of that frame.
     */
    private void handleInput() {
        int steps;
        // Movement and easing repeat per 50 units of frameDelta; example 120 gives 2 steps, below
        // 50 still 1.
        if ((steps = GameCanvas.frameDelta / 50) < 1) {
            steps = 1;
        }

        if (MenuScreen.dialogOpen) {
            switch (MenuScreen.updateDialog()) {
            // 101 buys pendingHouse: cost paid, counts raised, reputation +10 and the house
            // achievements 0-5 checked against houseCount.
            case 101:
                CareerData.houseOwned[pendingSlot] = true;
                SoundManager.playSfx(2);
                CareerData.cash -= getCost(pendingHouse);
                ++CareerData.townHouses[CareerData.currentTown];
                ++CareerData.houseCount;
                award(0, 0, 6, CareerData.houseCount);
                ++CareerData.netHousesBought;
                CareerData.townReputation[CareerData.currentTown] += 10;
                if (CareerData.tutorialPending[6] && CareerData.hintsEnabled && inputReady && !CareerData.loadReady && !CareerData.dayEnded) {
                    MenuScreen.showTutorial(6);
                }

                // Buying the last slot completes the city: counts refreshed, achievements 10-12
                // checked against 1, 5 and 13 cities, summary 260.
                if (CareerData.townHouses[CareerData.currentTown] == CareerData.townData[CareerData.currentTown][2] && !CareerData.townCompleted[CareerData.currentTown]) {
                    CareerData.townCompleted[CareerData.currentTown] = true;
                    refreshCounts();
                    award(10, 6, 3, CareerData.townsCompleted);
                    setPendingScreen(260);
                }

                loadTexts();
                return;
            // 102 sells at full cost; the town count is clamped at zero and houseCount only drops
            // when the town count did not go negative.
            case 102:
                CareerData.houseOwned[pendingSlot] = false;
                SoundManager.playSfx(10);
                CareerData.cash += getCost(pendingHouse);
                --CareerData.townHouses[CareerData.currentTown];
                if (CareerData.townHouses[CareerData.currentTown] < 0) {
                    CareerData.townHouses[CareerData.currentTown] = 0;
                } else {
                    --CareerData.houseCount;
                }

                --CareerData.netHousesBought;
                CareerData.townReputation[CareerData.currentTown] -= 10;
                // Selling always uncompletes the city and clears a won grand final.
                CareerData.townCompleted[CareerData.currentTown] = false;
                if (CareerData.grandFinalWon) {
                    CareerData.grandFinalWon = false;
                }

                refreshCounts();
                loadTexts();
                return;
            // 103 enters the venue: the stake leaves cash (clamped at 0), the slot is marked
            // played and typed, and the career is saved before state 9.
            case 103: {
                CareerData.cash -= CareerData.stake;
                if (CareerData.cash < 0) {
                    CareerData.cash = 0;
                }

                int visitedSlot = CareerData.townData[CareerData.currentTown][3] + CareerData.venueIndex;
                CareerData.playedToday[visitedSlot] = true;
                if (CareerData.venueIndex == bigGameIndex) {
                    CareerData.venueType = 550;
                } else if (CareerData.venueIndex == transportIndex) {
                    CareerData.venueType = 552;
                } else if (CareerData.venueIndex == hotelIndex) {
                    CareerData.venueType = 553;
                } else {
                    CareerData.venueType = 551;
                }

                CareerData.saveCareer();
                GameCanvas.setGameState(9);
                break;
            }
            default:
                break;
            }

            return;
        }

        int hitSlot = -1;
        if (AppConfig.touchEnabled) {
            // A drag scrolls horizontally by the pointer delta, clamped to 0..maxScrollX, until
            // the pointer is released.
            if (dragging) {
                if (!GameCanvas.pointerDragging) {
                    dragging = false;
                } else {
                    scrollX -= GameCanvas.dragDeltaX;
                    GameCanvas.dragDeltaX = 0;
                    if (scrollX < 0) {
                        scrollX = 0;
                    }

                    if (scrollX > maxScrollX) {
                        scrollX = maxScrollX;
                    }
                }
            } else {
                // Tests the tap against every hit; a house uses its stored rectangle, a door a box
                // 20 wide from 30 above to 10 below it, an arrow a box over tile rows 4 to 5.
                for (int i = 0; i < hitCount; ++i) {
                    int hit;
                    if (((hit = sortedHits[i] & 0xffff) & 256) != 0) {
                        int house;
                        if ((house = itemHouse[hit & 255]) > 0) {
                            // Shift binds looser than minus, so p is (house - 1) * 4.
                            int p = house - 1 << 2;
                            if (GameCanvas.consumeTapInRect(houseRects[p++] - scrollX, houseRects[p++] - scrollY, houseRects[p++] - scrollX, houseRects[p] - scrollY)) {
                                hitSlot = i;
                                hoverHit = hit;
                            }
                        }
                    } else if ((hit & 512) != 0) {
                        int doorX = itemX[hit & 255] - scrollX;
                        int doorY = itemY[hit & 255] - scrollY;
                        if (GameCanvas.consumeTapInRect(doorX - 10, doorY - 30, doorX + 10, doorY + 10)) {
                            hitSlot = i;
                            hoverHit = hit;
                        }
                    } else {
                        // exit arrows at the left and right map edges
                        int top = 4 * tileSize - scrollY + mapOriginY;
                        int bottom = 5 * tileSize - scrollY + mapOriginY;
                        int width = tileSize * 3 / 4;
                        int right;
                        int left;
                        // Index 1 is the right arrow, a three-quarter-tile box ending 3 pixels
                        // before the map's right edge; index 0 starts 1 pixel in, e.g. 24 wide at
                        // tileSize 32.
                        if (hit == 1) {
                            left = (right = mapCols * tileSize - 3 - scrollX) - width;
                        } else {
                            right = (left = 1 - scrollX) + width;
                        }

                        if (GameCanvas.consumeTapInRect(left, top, right, bottom)) {
                            hitSlot = i;
                            hoverHit = hit;
                        }
                    }
                }

                // A drag starts only when the tap matched no hit.
                if (GameCanvas.pointerDragging && hitSlot < 0) {
                    dragging = true;
                }
            }
        }

        // touchPressedKeys, set by paintWorld() on a tap of the menu icon, feeds only the 1024
        // test; the tests after it read keyEvents alone.
        int keys = GameCanvas.keyEvents;
        if (AppConfig.touchEnabled) {
            keys |= GameCanvas.touchPressedKeys;
        }

        if ((keys & 1024) != 0) {
            GameCanvas.setGameState(8);
        }

        // Uses the same masks as map directions 2 and 3 and stops at both ends of the list.
        if ((GameCanvas.keyEvents & 65537) != 0 && hoverIndex > 0) {
            focusHit(--hoverIndex);
        }

        if ((GameCanvas.keyEvents & 262146) != 0 && hoverIndex < hitCount - 1) {
            focusHit(++hoverIndex);
        }

        if ((GameCanvas.keyEvents & 131600) != 0) {
            hitSlot = hoverIndex;
        }

        // hit is the full packed entry: kind bits 256 and 512 sit below the x in the top 16 bits,
        // so they can be tested directly and hit >> 16 gives the door x.
        if (hitSlot >= 0) {
            int hit;
            if (((hit = sortedHits[hitSlot]) & 256) != 0) {
                showHouseDialog(itemHouse[hit & 255] - 1);
            } else if ((hit & 512) != 0) {
                // A door always starts a walk; venue data is prepared only for an open slot, 8
                // seats for the big game and 5 otherwise, and cannotAfford compares the buy-in
                // with cash.
                targetIndex = itemHouse[hit & 255] - 1;
                targetX = hit >> 16;
                moving = true;
                if (targetIndex >= 0 && venueOpen[targetIndex]) {
                    CareerData.venueIndex = targetIndex;
                    if (CareerData.venueIndex == bigGameIndex) {
                        CareerData.venueType = 550;
                        CareerData.seatCount = 8;
                    } else {
                        CareerData.venueType = 551;
                        CareerData.seatCount = 5;
                    }

                    CareerData.stake = buyIns[CareerData.venueIndex];
                    CareerData.venueBuyIn = CareerData.stake;
                    if (CareerData.stake > CareerData.cash) {
                        cannotAfford = true;
                    } else {
                        cannotAfford = false;
                    }
                }
            } else {
                // Exit arrows open the overview map.
                setMapOpen(true);
            }
        }

        if (CareerData.venuesClosed) {
            if (CareerData.tutorialPending[10] && CareerData.hintsEnabled && inputReady && !CareerData.dayEnded && !CareerData.loadReady) {
                MenuScreen.showTutorial(10);
                return;
            }
        } else if (CareerData.cash < CareerData.townData[CareerData.currentTown][4] && CareerData.houseCount > 1 && !CareerData.dayEnded && !CareerData.loadReady
                && CareerData.tutorialPending[7] && CareerData.hintsEnabled && inputReady) {
            MenuScreen.showTutorial(7);
            return;
        }

        if (CareerData.tutorialPending[1] && CareerData.hintsEnabled && inputReady && !CareerData.dayEnded && !CareerData.loadReady) {
            MenuScreen.showTutorial(1);
            return;
        }

        if (CareerData.firstPlaces > 0 && CareerData.tutorialPending[16] && CareerData.hintsEnabled && inputReady && !CareerData.dayEnded && !CareerData.loadReady) {
            MenuScreen.showTutorial(16);
            return;
        }

        // Set on the first frame that gets this far, so the hints above wait at least one frame.
        if (!inputReady) {
            inputReady = true;
        }

        int ownedCount = 0;

        // Slot 0 of the global house array is not counted.
        for (int slot = 1; slot < 93; ++slot) {
            if (CareerData.houseOwned[slot]) {
                ++ownedCount;
            }
        }

        // No houses and under 100 cash end the career: it is reset and saved, then summary 262
        // shows.
        if (ownedCount == 0 && CareerData.cash < 100) {
            CareerData.resetCareer();
            CareerData.saveCareer();
            setPendingScreen(262);
            return;
        }

        if (transportGameOn && inputReady && !CareerData.dayEnded && !CareerData.loadReady) {
            if (CareerData.currentTown == 0) {
                if (CareerData.tutorialPending[0] && CareerData.hintsEnabled) {
                    MenuScreen.showTutorial(0);
                }
            } else if (CareerData.tutorialPending[14] && CareerData.hintsEnabled) {
                MenuScreen.showTutorial(14);
            }
        }

        if (hasBonus && inputReady && !CareerData.dayEnded && !CareerData.loadReady) {
            if (CareerData.tutorialPending[5] && CareerData.hintsEnabled) {
                MenuScreen.showTutorial(5);
            }
        }

        if (allCompleted && inputReady && !CareerData.dayEnded && !CareerData.loadReady) {
            if (CareerData.tutorialPending[15] && CareerData.hintsEnabled) {
                MenuScreen.showTutorial(15);
            }
        }

        // Walks 4 pixels per step; animTick cycles 0-11, frames 0-11 walk right, 12-23 left and 24
        // stands. On arrival the door dialog offers buttons 103 and 100 only when the venue is
        // open and affordable.
        if (moving) {
            ++animTick;
            if (animTick >= 12) {
                animTick = 0;
            }

            int speed = 4 * steps;
            if (playerX < targetX) {
                playerX += speed;
                if (playerX > targetX) {
                    playerX = targetX;
                }

                frameIndex = animTick;
            } else if (playerX > targetX) {
                playerX -= speed;
                if (playerX < targetX) {
                    playerX = targetX;
                }

                frameIndex = animTick + 12;
            } else {
                frameIndex = 24;
                moving = false;
                boolean canEnter = targetIndex >= 0 && venueOpen[targetIndex];

                buildDialogText(canEnter);
                MenuScreen.openDialog(2);
                MenuScreen.addDialogParagraph(CareerData.lastMessage);
                if (canEnter && !cannotAfford) {
                    MenuScreen.showDialog(103, 100);
                } else {
                    MenuScreen.showDialog(-1, -1);
                }
            }
        }

        // A transport win opens the map with the city blink armed.
        if (CareerData.transportWon) {
            CareerData.flashNewCities = true;
            CareerData.transportWon = false;
            setMapOpen(true);
            return;
        }

        if (returnHome) {
            returnHome = false;
            CareerData.venueIndex = 0;
        }

        // ease the view towards the focused hit
        if (!AppConfig.touchEnabled) {
            // Moves half the remaining distance per step, capped at twice the previous step + 1.
            // Example 0 toward 70: steps of 2, 6, 14, then 25 as half the rest falls below the
            // cap.
            for (int s = 0; s < steps; ++s) {
                if (scrollX > targetScrollX) {
                    int delta = (1 + scrollX - targetScrollX) / 2;
                    int maxDelta = (scrollStep + 1) * 2;
                    if (delta >= maxDelta) {
                        delta = maxDelta;
                    }

                    scrollX -= delta;
                    scrollStep = delta;
                } else if (scrollX < targetScrollX) {
                    int delta = (1 + targetScrollX - scrollX) / 2;
                    int maxDelta = (scrollStep + 1) * 2;
                    if (delta >= maxDelta) {
                        delta = maxDelta;
                    }

                    scrollX += delta;
                    scrollStep = delta;
                }
            }
        }
    }

    private int getCost(int slot) {
        return getCostFor(CareerData.currentTown, slot);
    }

    /**
     * Cost is the low 12 bits of the slot flags plus 100 for the big game and 70 for the transport
     * slot; example 4096 + 250 gives 350.
     */
    private static int getCostFor(int city, int slot) {
        short flags;
        int cost = (flags = CareerData.townData[city][27 + (slot << 1)]) & 4095;
        if ((flags & 4096) != 0) {
            cost += 100;
        }

        if ((flags & 8192) != 0) {
            cost += 70;
        }

        return cost;
    }

    public final int getRevenue(int slot) {
        return getRevenueFor(CareerData.currentTown, slot);
    }

    /**
     * Rounds up a share of the cost, 12/300 in town 0 and 8/300 elsewhere; example cost 150 gives
     * (1200 + 299) / 300 = 4 and in town 0 (1800 + 299) / 300 = 6.
     */
    private int getRevenueFor(int city, int slot) {
        int rate = 8;
        if (city == 0) {
            rate = 12;
        }

        return (getCostFor(city, slot) * rate + 299) / 300;
    }

    /* Shows the buy or sell dialog for a house slot. */
    private void showHouseDialog(int slot) {
        // pendingHouse and pendingSlot are what handleInput() cases 101 and 102 act on once the
        // dialog returns.
        pendingHouse = slot;
        short base = CareerData.townData[CareerData.currentTown][3];

        pendingSlot = base + pendingHouse;
        boolean owned = CareerData.houseOwned[pendingSlot];
        int cost = getCost(pendingHouse);
        boolean affordable = CareerData.cash >= cost;

        // Owned houses show type 1 with the player as owner and results 102/100; others show type
        // 0 with the house's name string from townData column 28 + 2 * slot.
        if (owned) {
            MenuScreen.openDialog(1);
            MenuScreen.setDialogStyle(6, 0);
            MenuScreen.addDialogLineById(279);
            MenuScreen.setDialogStyle(5, 0);
            MenuScreen.addDialogLine(CareerData.playerName);
        } else {
            MenuScreen.openDialog(0);
            MenuScreen.setDialogStyle(6, 0);
            MenuScreen.addDialogLineById(279);
            MenuScreen.setDialogStyle(5, 0);
            MenuScreen.addDialogLineById(CareerData.townData[CareerData.currentTown][28 + (pendingHouse << 1)]);
        }

        MenuScreen.setDialogStyle(6, 0);
        MenuScreen.addDialogLineById(280);
        MenuScreen.setDialogStyle(5, 0);
        MenuScreen.addDialogLine("$ " + getCost(pendingHouse));
        MenuScreen.setDialogStyle(6, 0);
        MenuScreen.addDialogLineById(281);
        MenuScreen.setDialogStyle(5, 0);
        MenuScreen.addDialogLine("$ " + getRevenue(pendingHouse));
        MenuScreen.setDialogStyle(6, 0);
        if (owned) {
            MenuScreen.addDialogLineById(278);
            MenuScreen.showDialog(102, 100);
        } else {
            MenuScreen.addDialogLineById(277);
            // Without enough cash the dialog gets string 282 and no buttons, so no buy result can
            // come back.
            if (affordable) {
                MenuScreen.showDialog(101, 100);
            } else {
                MenuScreen.setDialogStyle(5, 0);
                MenuScreen.addDialogLineById(282);
                MenuScreen.showDialog(-1, -1);
            }
        }
    }

    /**
     * Paints the street: tiles, the highlight on the hovered hit, items with the walker slotted in
     * by depth, the exit arrows and three HUD bars with city and day, reputation bar, cash and a
     * menu icon.
     */
    private void paintWorld(Graphics g) {
        int row = 0;
        // Stops once a row or column leaves the screen or the map.
        for (int y = 0; y - scrollY < GameCanvas.screenHeight & row < mapRows; y += tileSize, row++) {
            int col = 0;
            for (int x = 0; x - scrollX < GameCanvas.screenWidth & col < mapCols; x += tileSize, col++) {
                SpriteManager.sprites[37].drawFrameRotated(g, x - scrollX, y - scrollY, tileGrid[row][col], 0);
            }
        }

        // The highlight follows hoverHit's kind: house rectangle, door box or exit-arrow box, all
        // in the same colour.
        if ((hoverHit & 256) != 0) {
            int house;
            if ((house = itemHouse[hoverHit & 255]) > 0) {
                drawSelection(g, house - 1, 16776960);
            }
        } else if ((hoverHit & 512) != 0) {
            drawDoorHighlight(g, hoverHit & 255, 16776960);
        } else {
            int top = 4 * tileSize - scrollY + mapOriginY;
            int bottom = 5 * tileSize - scrollY + mapOriginY;
            int width = tileSize * 3 / 4;
            int right;
            int left;
            if (hoverHit == 1) {
                left = (right = mapCols * tileSize - 3 - scrollX) - width;
            } else {
                right = (left = 1 - scrollX) + width;
            }

            drawCorners(g, left, top, right, bottom, 16776960);
        }

        Sprite houseSprites = SpriteManager.sprites[44 + CareerData.currentTown];
        Sprite ownedSprites = SpriteManager.sprites[57 + CareerData.currentTown];
        boolean markerPending = true;

        for (int i = 0; i < itemCount; i++) {
            // the player marker is drawn between the items above and below it
            if (markerPending && itemY[i] > playerY) {
                SpriteManager.sprites[marker].drawFrameRotated(g, playerX - scrollX, playerY - scrollY, frameIndex, 0);
                markerPending = false;
            }

            // Low six bits give the frame; bit 4096 draws the item with transform 512.
            int flags = itemFlags[i];
            int screenX = itemX[i] - scrollX;
            int screenY = itemY[i] - scrollY;
            int transform = 0;
            if ((flags & 4096) != 0) {
                transform = 512;
            }

            if ((flags & 256) != 0) {
                int frame;
                if ((frame = flags & 63) >= 0) {
                    houseSprites.drawFrameRotated(g, screenX, screenY, frame, transform);
                }

                int slot;
                // Owned houses get the matching frame from the owned-house sheet drawn on top.
                if ((slot = itemHouse[i] - 1) >= 0) {
                    int flagIndex = CareerData.townData[CareerData.currentTown][3] + slot;
                    if (CareerData.houseOwned[flagIndex]) {
                        ownedSprites.drawFrameRotated(g, screenX, screenY, frame, transform);
                    }
                }
            } else if ((flags & 512) != 0) {
                SpriteManager.sprites[41].drawFrameRotated(g, screenX, screenY, flags & 63, transform);
                int slot;
                // Open venues show sprite 40 above the door, animated through eight frames by
                // frameCount.
                if ((slot = itemHouse[i] - 1) >= 0 && venueOpen[slot]) {
                    SpriteManager.sprites[40].drawFrameRotated(g, screenX, screenY - SpriteManager.layout[8], GameCanvas.frameCount & 7, 33);
                }
            } else if ((flags & 1024) != 0) {
                SpriteManager.sprites[38].drawFrameRotated(g, screenX, screenY, flags & 63, transform);
            }
        }

        // Arrows sit on tile row 4: frame 0 at the left map edge, frame 1 with anchor 8 at the
        // right.
        int arrowY = 4 * tileSize - scrollY + mapOriginY;
        SpriteManager.sprites[39].drawFrameRotated(g, -scrollX, arrowY, 0, 0);
        SpriteManager.sprites[39].drawFrameRotated(g, mapCols * tileSize - scrollX, arrowY, 1, 8);
        SpriteManager.sprites[74].drawFrame(g, hudX, hudY, 0);
        SpriteManager.sprites[75].drawFrame(g, hudX + hudPad, hudY + hudPad, 0);
        int fontIndex = AppConfig.largeFontMode ? 2 : 3;
        int menuFontIndex = AppConfig.largeFontMode ? 2 : 1;
        short textOffset = SpriteManager.layout[12];
        SpriteManager.fonts[fontIndex].drawWithOffsets(g, cityNameText, hudX + (hudPad << 1), hudY + hudPad + textOffset, 0, null, 0, 0);
        SpriteManager.fonts[fontIndex].drawWithOffsets(g, dayText, GameCanvas.screenWidth - hudX - (hudPad << 1) - dayWidth, hudY + hudPad + textOffset, 0, null, 0, 0);
        SpriteManager.sprites[74].drawFrame(g, hudX, secondRowY, 0);
        SpriteManager.sprites[76].drawFrame(g, hudX + hudPad, secondRowY + hudPad, 0);
        SpriteManager.fonts[fontIndex].drawWithOffsets(g, reputationText, hudX + (hudPad << 1), secondRowY + hudPad + textOffset, 0, null, 0, 0);
        SpriteManager.sprites[79].drawFrame(g, hudX + barOffsetX, secondRowY + barOffsetY, 0);
        int filled;
        // Blacks out the unfilled part; example width 80 and reputation 45 give 36 filled and a
        // 44-wide black rectangle, and 100 or more draws none.
        if ((filled = barWidth * CareerData.townReputation[CareerData.currentTown] / 100) < barWidth) {
            g.setColor(0, 0, 0);
            g.fillRect(hudX + barOffsetX + filled, secondRowY + barOffsetY, barWidth - filled, barHeight);
        }

        SpriteManager.sprites[80].drawFrameRotated(g, hudX + barOffsetX, secondRowY + barOffsetY, 0, 0);
        SpriteManager.sprites[80].drawFrameRotated(g, hudX + barOffsetX + barWidth, secondRowY + barOffsetY, 1, 8);
        SpriteManager.sprites[74].drawFrame(g, hudX, bottomY, 0);
        SpriteManager.sprites[76].drawFrame(g, hudX + hudPad, bottomY + hudPad, 0);
        SpriteManager.fonts[fontIndex].drawWithOffsets(g, cashText, hudX + (hudPad << 1), bottomY + hudPad + textOffset, 0, null, 0, 0);
        int iconWidth = SpriteManager.sprites[72].getWidth();
        // The menu icon ends hudPad from the right; its label is centred over the icon and text
        // widths together.
        SpriteManager.sprites[72].drawFrame(g, GameCanvas.screenWidth - hudX - hudPad, bottomY + (hudPad >> 1), 8);
        SpriteManager.fonts[menuFontIndex].drawWithOffsets(g, menuText, GameCanvas.screenWidth - hudX - hudPad - (iconWidth + menuWidth >> 1), bottomY + hudPad + textOffset, 0, null, 0, 0);
        if (AppConfig.touchEnabled) {
            int iconHeight = SpriteManager.sprites[72].getHeight();
            // A tap on the icon sets key 1024, which the next handleInput() turns into state 8.
            if (GameCanvas.consumeTapInRect(GameCanvas.screenWidth - hudX - hudPad - iconWidth, bottomY + (hudPad >> 1), GameCanvas.screenWidth - hudX - hudPad, bottomY + (hudPad >> 1) + iconHeight)) {
                GameCanvas.touchPressedKeys = 1024;
            }
        }
    }

    /**
     * Rectangle slot * 4 holds left, top, right, bottom in map pixels.
     */
    private void drawSelection(Graphics g, int slot, int color) {
        int p = slot << 2;
        drawCorners(g, houseRects[p++] - scrollX, houseRects[p++] - scrollY, houseRects[p++] - scrollX, houseRects[p] - scrollY, color);
    }

    private void drawDoorHighlight(Graphics g, int index, int color) {
        int doorX = itemX[index] - scrollX;
        int doorY = itemY[index] - scrollY;
        drawCorners(g, doorX - 10, doorY - 10, doorX + 10, doorY + 10, color);
    }

    /**
     * Draws only the four corner brackets of a box, a 7 by 2 and a 2 by 7 bar per corner, the
     * right and bottom ones reaching 2 pixels past the edge; empty or inverted boxes draw nothing,
     * and the colour gets 0xFF000000 ORed in.
     */
    private static void drawCorners(Graphics g, int left, int top, int right, int bottom, int color) {
        g.setColor(-16777216 | color);
        if (right > left && bottom > top) {
            g.fillRect(left, top, 7, 2);
            g.fillRect(left, top, 2, 7);
            g.fillRect(right - 7 + 2, top, 7, 2);
            g.fillRect(right, top, 2, 7);
            g.fillRect(left, bottom, 7, 2);
            g.fillRect(left, bottom - 7 + 2, 2, 7);
            g.fillRect(right - 7 + 2, bottom, 7, 2);
            g.fillRect(right, bottom - 7 + 2, 2, 7);
        }
    }
}

import javax.microedition.lcdui.Graphics;

public final class CityMapScreen extends CareerData {

    /* Sprite ids requested whenever this screen is entered. */
    public static short[] menuIndices = {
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

    private boolean active;
    private int selectedIndex = 0;
    private boolean needsLoad;

    private int mapCols, mapRows, paddingRows, mapOriginY;
    private int tileSize;
    private boolean scaleTiles;
    private int[][] tileGrid;

    private int scrollX, scrollY;
    private int maxScrollX, targetScrollX, scrollStep;
    private boolean dragging;

    private int[] routeX, routeY, routeFlags, routeIndex;
    private int[] sortedHits;
    private int hitCount;
    private int hoverIndex, hoverX, hoverHit;
    private int pendingStation, pendingSlot;
    private int[] linkCoords;

    private int linkCount;
    private int routeTotal, routeLength;

    private int mapLeft, mapTop, panelWidth, panelHeight, nodeOffsetX;
    private int hudX, hudY, hudPad, bottomY, secondRowY;
    private int barOffsetX, barOffsetY, barWidth, barHeight;

    private byte[] nameTextA, balanceText, incomeText, cashText;
    private int balanceWidth;
    private byte[] dayText;
    private int dayWidth;

    private boolean inputReady;
    private boolean pendingIntro;

    private boolean returnHome;

    private int stationCount;
    private boolean[] visited;
    private int[] prices;
    private int homeIndex, transportIndex, hotelIndex;
    private boolean useCash, hasBonus, allVisited, transportHint;

    private boolean moving;
    private int cursorX, cursorY;
    private int marker;
    private int animTick;
    private int frameIndex;
    private int targetX;
    private int targetIndex;
    private int timer;
    private int blinkTimer;
    private int toneId;
    private int frameCount;

    private static int[] getNodeCoords() { return nodeCoords; }

    public final void enter() {
        SpriteManager.clearRequests();
        SpriteManager.markTiles(menuIndices, 0);
        SpriteManager.requestTile(44 + CareerData.currentTown);
        SpriteManager.requestTile(57 + CareerData.currentTown);
        marker = CareerData.playerAvatar == 300 ? 42 : 43;
        SpriteManager.requestTile(marker);
        needsLoad = true;
    }

    public final void setActive(boolean activated) {
        active = activated;
        if (active) {
            selectedIndex = CareerData.currentTown;
            GameCanvas.setButtonLabels(1, 31);
            frameCount = 0;
        } else {
            GameCanvas.setButtonLabels(0, 0);
        }
        timer = 0;
    }

    /* Loads the level on the first update, then updates the active view. */
    public final void update() {
        if (needsLoad) {
            loadLevel();
            setActive(false);
            needsLoad = false;
        }
        if (active) {
            updateGame();
        } else {
            handleInput();
        }
    }

    public final void paint(Graphics g) {
        if (active) {
            paintMap(g);
        } else {
            paintWorld(g);
        }
    }

    private void updateGame() {
        if (frameCount == 1) {
            toneId = 0;
            if (CareerData.transportType > 500) {
                toneId = CareerData.transportType - 500 + 23 - 1;
                SpriteManager.loadSprite(toneId);
            }
        }

        if (MenuScreen.dialogOpen) {
            MenuScreen.updateDialog();
        } else {
            if (CareerData.flashNewCities) {
                SoundManager.playSfx(3);
                timer = 10;
                blinkTimer = 200;
                CareerData.flashNewCities = false;
            }

            if (timer > 0) {
                blinkTimer -= GameCanvas.frameDelta;
                if (blinkTimer < 0) {
                    blinkTimer = 200;
                    timer--;
                }
            }

            GameCanvas.setButtonLabels(1, 31);

            if (AppConfig.touchEnabled && GameCanvas.pointerX >= 0) {
                int hitRadius = SpriteManager.frames[21].getWidth() * 3 / 4;
                int localX = GameCanvas.pointerX - mapLeft;
                int localY = GameCanvas.pointerY - mapTop;
                int nearest = -1;
                int nearestDist = 9999999;
                int[] coords = getNodeCoords();

                for (int node = 0; node < 13; ++node) {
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
                    if (dist < nearestDist) {
                        nearest = node;
                        nearestDist = dist;
                    }
                }

                if (nearestDist < hitRadius) {
                    selectedIndex = nearest;
                }
            }

            if ((GameCanvas.keyEvents & 131600) != 0) {
                if (selectedIndex == CareerData.currentTown) {
                    setActive(false);
                    return;
                }

                CareerData.destinationTown = selectedIndex;
                short requiredLevel = CareerData.townData[CareerData.destinationTown][1];
                if (CareerData.transportType - 500 < requiredLevel && !GameCanvas.optionFlag) {
                    MenuScreen.showTutorial(4);
                } else {
                    CareerData.currentTown = selectedIndex;
                    GameCanvas.setGameState(6);
                }
            }

            if ((GameCanvas.keyEvents & 1024) != 0) {
                setActive(false);
                return;
            }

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
                if ((neighbor = neighborTable[(selectedIndex << 2) + direction]) >= 0) {
                    selectedIndex = neighbor;
                }
            }

        }
    }

    private static int[] buildPathPoints() {
        int[] points = {12, 4, 4, 90, 17, 92, 18, 83, 35, 86, 88, 83, 90, 0, 133, 1, 133, 45, 163, 54, 182, 56, 198, 51, 214, 57, 218, 66, 217, 86, 225, 101, 221, 129, 180, 165, 175, 185, 180, 198, 170, 202, 164, 197, 145, 186, 114, 129, 94, 127, 80, 143, 62, 130, 54, 109, 39, 97, 35, 86, -1, 210, 57, 208, 3, -1, 217, 65, 241, 61};

        boolean nextIsX = true;

        for (int idx = 0; idx < points.length; ++idx) {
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

    private void paintMap(Graphics g) {
        if (SpriteManager.isLoaded(19)) {
            if ((mapLeft > 0 || mapTop > 0 || mapTop + panelHeight < GameCanvas.screenHeight) && SpriteManager.isLoaded(20)) {
                Sprite background = SpriteManager.frames[20];
                int tileW = background.getWidth();
                int tileH = background.getHeight();

                for (int y = 0; y < GameCanvas.screenHeight; y += tileH) {
                    for (int x = 0; x < GameCanvas.screenWidth; x += tileW) {
                        background.drawFrame(g, x, y, 0);
                    }
                }
            }

            SpriteManager.frames[19].drawFrame(g, mapLeft, mapTop, 0);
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

            int[] anchors = {2, 2, 2, 1 | 32, 2, 1 | 32, 1, 2 | 8, 2 | 8, 1 | 32, 8 | 32, 8 | 32, 2};
            int nodeW = SpriteManager.frames[22].getWidth();
            int nodeH = SpriteManager.frames[22].getHeight();
            GlyphFont font = SpriteManager.labels[5];

            for (int node = 0; node < 13; ++node) {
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

                SpriteManager.labels[5].drawEncoded(g, nodeName, labelX, labelY, anchors[node], false);
            }
        }

        if (SpriteManager.isLoaded(toneId)) {
            int margin = GameCanvas.screenWidth >> 5;
            SpriteManager.frames[toneId].drawFrame(g, 0 + margin, GameCanvas.screenHeight - SpriteManager.frames[74].getHeight(), 32);
        }

        int shownLevel = CareerData.transportType - 500;
        if ((timer & 1) != 0) {
            --shownLevel;
        }

        int[] coords = getNodeCoords();

        for (int node = 0; node < 13; ++node) {
            int nodeX = mapLeft + coords[node << 1] + nodeOffsetX;
            int nodeY = mapTop + coords[(node << 1) + 1];
            int nodeFrame = 6;
            if (CareerData.townCompleted[node]) {
                nodeFrame = 0;
            } else {
                short level;
                if ((level = CareerData.townData[node][1]) <= shownLevel) {
                    nodeFrame = stateFrames[level];
                }
            }

            SpriteManager.frames[22].drawFrameRotated(g, nodeX, nodeY, nodeFrame, 0);
            if (node == selectedIndex) {
                SpriteManager.frames[21].drawFrame(g, nodeX, nodeY, 3);
            }
        }

        ++frameCount;
    }

    /* Lays out the HUD, loads the current city's map data and sets up its stations. */
    private void loadLevel() {
        if (SpriteManager.isLoaded(19)) {
            panelWidth = SpriteManager.frames[19].getWidth();
            panelHeight = SpriteManager.frames[19].getHeight();
        } else {
            panelWidth = 260;
            panelHeight = 204;
            panelWidth = 240;
            panelHeight = 292;
        }

        int footerH = SpriteManager.frames[74].getHeight() - 8;
        mapLeft = GameCanvas.screenWidth - panelWidth >> 1;
        if (panelHeight > GameCanvas.screenHeight) {
            mapTop = GameCanvas.screenHeight - panelHeight - (footerH >> 1);
        } else {
            mapTop = GameCanvas.screenHeight - footerH - panelHeight >> 1;
        }

        nodeOffsetX = 0;
        int hudW = SpriteManager.frames[74].getWidth();
        int hudH = SpriteManager.frames[74].getHeight();
        hudX = GameCanvas.screenWidth - hudW >> 1;
        hudY = 1;
        hudPad = hudH - SpriteManager.frames[75].getHeight() >> 1;
        bottomY = GameCanvas.screenHeight - hudH;
        secondRowY = bottomY - hudH;
        barWidth = SpriteManager.frames[79].getWidth();
        barHeight = SpriteManager.frames[79].getHeight();
        barOffsetY = hudH - barHeight >> 1;
        barOffsetX = hudW - barWidth - barOffsetY;
        loadTexts();

        tileSize = SpriteManager.tileOffsets[7];
        scaleTiles = tileSize != 32;

        routeTotal = 100;
        routeX = new int[routeTotal];
        routeY = new int[routeTotal];
        routeFlags = new int[routeTotal];
        routeIndex = new int[routeTotal];
        routeLength = 0;
        linkCoords = new int[48];

        byte[] mapBytes = null;
        byte[] rawData;
        if ((rawData = Strings.loadBytes(14 + CareerData.currentTown)) != null) {
            int dataOffset = Strings.dataOffset;
            mapBytes = new byte[Strings.dataLength];
            for (int i = 0; i < mapBytes.length; i++) {
                mapBytes[i] = rawData[dataOffset + i];
            }
        }

        if (mapBytes != null) {
            RecordStream reader = new RecordStream(mapBytes);

            reader.readByte();
            reader.readByte();
            byte mapNo;
            if ((mapNo = reader.readByte()) != CareerData.currentTown) {
                new StringBuffer().append("loadMapNew( ").append(CareerData.currentTown).append(" )").toString();
                new StringBuffer().append("<- Bad map no (").append(mapNo).append(") ->").toString();
                return;
            }

            byte mapMode = reader.readByte();
            byte srcRows = reader.readByte();
            byte srcCols = reader.readByte();

            paddingRows = 0;
            mapRows = srcRows;
            mapCols = srcCols;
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
                    byte tile = reader.readByte();
                    tileGrid[row][col] = tile;
                }
            }

            // fill the padding rows with random filler tiles
            if (paddingRows > 0) {
                for (int row = 0; row < mapRows; ++row) {
                    if (row < paddingRows || row >= mapRows - paddingRows) {
                        for (int col = 0; col < srcCols; ++col) {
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

            routeLength = reader.readShort();
            routeTotal = routeLength;
            routeX = new int[routeTotal];
            routeY = new int[routeTotal];
            routeFlags = new int[routeTotal];
            routeIndex = new int[routeTotal];

            for (int i = 0; i < routeLength; i++) {
                int x = reader.readShort();
                int y = reader.readShort();
                if (scaleTiles) {
                    x = x * tileSize >> 5;
                    y = y * tileSize >> 5;
                }
                routeY[i] = x + mapOriginY;
                routeX[i] = y;

                routeFlags[i] = reader.readShort();
                if (mapMode == 1) {
                    int flags = routeFlags[i];
                    int idx = flags & 0x3F;
                    if (flags < 64) {
                        routeFlags[i] = 256 + idx;
                    } else if (flags < 128) {
                        routeFlags[i] = 512 + idx;
                    } else {
                        routeFlags[i] = 1024 + idx;
                    }
                }
                routeIndex[i] = reader.readShort();
            }

            linkCount = reader.readShort();
            for (int i = 0; i < linkCount << 2; i += 2) {
                int y = reader.readShort();
                int x = reader.readShort();
                if (scaleTiles) {
                    x = x * tileSize >> 5;
                    y = y * tileSize >> 5;
                }
                linkCoords[i] = y;
                linkCoords[i + 1] = x + mapOriginY;
            }
        }

        sortedHits = new int[32];
        hitCount = 0;

        for (int i = 0; i < routeLength; i++) {
            if ((routeFlags[i] & 0x100) != 0) {
                if (routeIndex[i] > 0) {
                    if (routeIndex[i] != 1 || CareerData.currentTown != 0) {
                        insertSorted(routeX[i], 256, i);
                    }
                }
            } else if ((routeFlags[i] & 0x200) != 0) {
                insertSorted(routeX[i], 512, i);
            }
        }

        insertSorted(tileSize, 0, 0);
        insertSorted((mapCols - 1) * tileSize, 0, 1);
        hoverIndex = 0;
        focusNode(hoverIndex);
        maxScrollX = mapCols * tileSize - GameCanvas.screenWidth;
        if (maxScrollX < 0) {
            maxScrollX = 0;
        }
        scrollX = 0;
        scrollY = mapRows * tileSize - GameCanvas.screenHeight >> 1;

        cursorX = sortedHits[1] >> 16;
        targetX = cursorX;
        cursorY = mapOriginY + (9 * tileSize >> 1);
        moving = false;

        stationCount = CareerData.townData[CareerData.currentTown][2];
        visited = new boolean[stationCount];
        prices = new int[stationCount];
        homeIndex = -1;
        transportIndex = -1;
        hotelIndex = -1;
        for (int i = 0; i < stationCount; i++) {
            short flags;
            if (((flags = CareerData.townData[CareerData.currentTown][27 + (i << 1)]) & 4096) != 0) {
                homeIndex = i;
            }
            if ((flags & 8192) != 0) {
                transportIndex = i;
            }
            if ((flags & 16384) != 0) {
                hotelIndex = i;
            }
        }

        visitStation();
    }

    public final void visitStation() {
        /* Applies the result of the last visit, then decides which stations are open. */
        if (CareerData.gameResult != 400) {
            if (CareerData.venueType == 550) {
                CareerData.bigGamesPlayed++;
            }

            short base = CareerData.townData[CareerData.currentTown][3];
            int idx = base + CareerData.venueIndex;
            CareerData.playedToday[idx] = true;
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

            if (CareerData.gameResult != 406) {
                if (CareerData.venueType != 552 && CareerData.venueType != 553) {
                    CareerData.careerWinnings += CareerData.stake - CareerData.venueBuyIn;
                    CareerData.cash += CareerData.stake;
                }

                if (CareerData.venueType == 552 || CareerData.venueType == 553) {
                    CareerData.specialHintPending = false;
                    CareerData.cash += CareerData.venueBuyIn;
                }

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

                if (CareerData.transportWon) {
                    int nextLevel = 500 + CareerData.townData[CareerData.currentTown][1] + 1;
                    if (CareerData.transportType < nextLevel) {
                        CareerData.transportType = nextLevel;
                        ++CareerData.transportsWon;
                        award(13, 9, 2, CareerData.transportType - 500);
                    }
                }
            } else if (CareerData.venueType == 551) {
                CareerData.careerWinnings -= CareerData.venueBuyIn - CareerData.stake;
                CareerData.cash += CareerData.stake;
            } else {
                CareerData.careerWinnings -= CareerData.venueBuyIn;
            }

            award(CareerData.gameResult == 406 ? 9 : 5 + CareerData.gameResult - 400, 6, 1, 1);
            buildMessage();
            MenuScreen.openDialog(2);
            MenuScreen.addDialogParagraph(CareerData.lastMessage);
            MenuScreen.showDialog(-1, -1);
            CareerData.gameResult = 400;
        } else {
            CareerData.transportLost = false;
        }

        if (CareerData.dayEnded) {
            CareerData.dayEnded = false;
            CareerData.venuesClosed = false;

            for (int i = 0; i < 93; ++i) {
                CareerData.playedToday[i] = false;
            }
        }

        transportHint = false;
        hasBonus = false;
        allVisited = false;
        if (CareerData.venuesClosed) {
            pendingIntro = true;
        } else {
            visited[homeIndex] = true;
            rollPrice(homeIndex);
            if (CareerData.townReputation[CareerData.currentTown] >= 40) {
                int bonus = -1;
                int hotel = hotelIndex;
                if (CareerData.currentTown == 0) {
                    hotel = 0;
                }
                while (bonus == -1) {
                    bonus = GameCanvas.randomRange(stationCount);
                    if (bonus == homeIndex || bonus == transportIndex || bonus == hotel) {
                        bonus = -1;
                    }
                }
                visited[bonus] = true;
                rollPrice(bonus);
                hasBonus = true;
            }
        }

        if (CareerData.currentTown == 0) {
            visited[0] = false;
        }

        short cityLevel = CareerData.townData[CareerData.currentTown][1];
        if (CareerData.transportType < 500 + cityLevel + 1) {
            transportHint = true;
            for (int i = 0; i < 13; i++) {
                if (CareerData.townData[i][1] <= cityLevel) {
                    if (!CareerData.townCompleted[i]) {
                        transportHint = false;
                    }
                }
            }
            if (transportIndex < 0) {
                transportHint = false;
            }
        } else {
            transportHint = false;
        }

        if (transportHint && !CareerData.venuesClosed) {
            if (transportIndex >= 0) {
                visited[transportIndex] = true;
                rollPrice(transportIndex);
            }
        }

        if (!CareerData.grandFinalWon) {
            allVisited = true;
            for (int i = 0; i < 13; i++) {
                if (!CareerData.townCompleted[i]) {
                    allVisited = false;
                }
            }
        }

        if (allVisited) {
            if (!CareerData.venuesClosed) {
                if (hotelIndex >= 0) {
                    visited[hotelIndex] = true;
                    rollPrice(hotelIndex);
                }
            }
        }

        short base = CareerData.townData[CareerData.currentTown][3];
        for (int slot = 0; slot < CareerData.townData[CareerData.currentTown][2]; ++slot) {
            if (CareerData.playedToday[base + slot]) {
                visited[slot] = false;
            }
        }

        refreshCounts();
        loadTexts();
    }

    private static void refreshCounts() {
        CareerData.townsCompleted = 0;
        for (int i = 0; i < 13; i++) {
            if (CareerData.townCompleted[i]) {
                CareerData.townsCompleted++;
            }
        }
        CareerData.lastCash = CareerData.cash;
    }

    public final void accrueIncome() {
        CareerData.day++;
        int earned = 0;
        for (int i = 0; i < 24; i++) {
            if (CareerData.achievementUnlocked[i]) {
                earned++;
            }
        }
        CareerData.achievementsToday = earned - CareerData.achievementCount;
        CareerData.achievementCount = earned;

        CareerData.dailyRent = 0;

        for (int i = 0; i < 13; ++i) {
            short base = CareerData.townData[i][3];

            for (int slot = 0; slot < CareerData.townData[i][2]; ++slot) {
                if (CareerData.houseOwned[base + slot]) {
                    CareerData.dailyRent += computeValue(i, slot);
                }
            }
        }

        CareerData.cash += CareerData.dailyRent;
        award(15, 11, 1, CareerData.day);
        award(16, 12, 8, CareerData.cash);
        CareerData.dayEnded = true;
    }

    /* Achievement thresholds: houses, places, cities, transport, days, cash. */
    private static int[] awardLimits = {2, 5, 10, 25, 50, 93, 1, 5, 13, 1, 4, 30,
                100000, 50000, 25000, 10000, 5000, 2500, 1000, 500};

    /* Unlocks achievements first.. first+count-1 whose limit value has reached, with the reward sound. */
    private static void award(int first, int limit, int count, int value) {
        for (int i = 0; i < count; i++) {
            if (value >= awardLimits[limit + i] && !CareerData.achievementUnlocked[first + i]) {
                CareerData.achievementUnlocked[first + i] = true;
                SoundManager.playSfx(4);
            }
        }
    }

    private static void setPendingScreen(int screenId) {
        CareerData.summaryType = screenId;
        GameCanvas.setGameState(12);
    }

    private void buildMessage() {
        if (CareerData.venueType == 551) {
            CareerData.stake -= CareerData.venueBuyIn;
        }

        String balance = "" + Math.abs(CareerData.stake);
        String sponsorText = "" + CareerData.venueBuyIn;
        if (CareerData.venueIndex == homeIndex) {
            if (CareerData.gameResult != 406) {
                CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(200), "[balance]", balance);
            } else {
                CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(201), "[balance]", sponsorText);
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

    private void buildDialogText(boolean success) {
        if (!success) {
            if (pendingIntro) {
                CareerData.lastMessage = Strings.getString(187);
                pendingIntro = false;
                return;
            }

            if (CareerData.signHintPending) {
                if (visited[homeIndex]) {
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
                if (transportHint) {
                    CareerData.specialHintPending = false;
                    CareerData.lastMessage = Strings.getString(190);
                    return;
                }
            }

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

            String greeting = Strings.getString(118 + GameCanvas.randomRange(7)) + " " + addressee + ",\n" + Strings.getString(153 + GameCanvas.randomRange(34));
            CareerData.lastMessage = greeting;
        } else {
            String amount = "" + CareerData.stake;
            String stateLabel = CareerData.transportName(CareerData.transportType + 1);

            if (CareerData.venueIndex == homeIndex) {
                if (useCash) {
                    amount = "$" + prices[homeIndex];
                    CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(204), "[money]", amount);
                } else {
                    CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(194), "[buyIn]", amount);
                }
            } else if (CareerData.venueIndex == hotelIndex) {
                CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(209), "[playerName]", CareerData.playerName);
            } else if (CareerData.venueIndex == transportIndex) {
                if (useCash) {
                    amount = "$" + CareerData.townData[CareerData.currentTown][10];
                    CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(206), "[money]", amount);
                } else {
                    CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(196), "[price]", amount);
                }
                CareerData.lastMessage = GameCanvas.replaceFirst(CareerData.lastMessage, "[transporttype]", stateLabel);
            } else {
                if (useCash) {
                    amount = "$" + CareerData.townData[CareerData.currentTown][7];
                    CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(205), "[money]", amount);
                } else {
                    CareerData.lastMessage = GameCanvas.replaceFirst(Strings.getString(195), "[entryCash]", amount);
                }
            }
        }
    }

    private void rollPrice(int slot) {
        short low;
        short high;
        if (slot == homeIndex) {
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

        prices[slot] = price;
    }

    private void loadTexts() {
        GlyphFont font;
        if (AppConfig.largeFontMode) {
            font = SpriteManager.labels[2];
        } else {
            font = SpriteManager.labels[3];
        }

        nameTextA = font.encode(Strings.getString(CareerData.townData[CareerData.currentTown][0]).toUpperCase());
        balanceText = font.encode("" + Strings.getString(75) + CareerData.day);
        balanceWidth = font.measureBytes(balanceText);
        incomeText = font.encode(Strings.getString(76));
        cashText = font.encode("" + Strings.getString(77) + CareerData.cash);
        dayText = font.encode(Strings.getString(290));
        dayWidth = font.measureBytes(dayText);
    }

    /* Keeps sortedHits ordered; each entry packs x << 16 with the kind and route index. */
    private void insertSorted(int x, int kind, int index) {
        int packed = x << 16 | kind | index;

        int pos;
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

    private void focusNode(int index) {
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

    private void handleInput() {
        int steps;
        if ((steps = GameCanvas.frameDelta / 50) < 1) {
            steps = 1;
        }

        if (MenuScreen.dialogOpen) {
            switch (MenuScreen.updateDialog()) {
            case 101:
                CareerData.houseOwned[pendingSlot] = true;
                SoundManager.playSfx(2);
                CareerData.cash -= getCost(pendingStation);
                ++CareerData.townHouses[CareerData.currentTown];
                ++CareerData.houseCount;
                award(0, 0, 6, CareerData.houseCount);
                ++CareerData.netHousesBought;
                CareerData.townReputation[CareerData.currentTown] += 10;
                if (CareerData.tutorialPending[6] && CareerData.hintsEnabled && inputReady && !CareerData.loadReady && !CareerData.dayEnded) {
                    MenuScreen.showTutorial(6);
                }

                if (CareerData.townHouses[CareerData.currentTown] == CareerData.townData[CareerData.currentTown][2] && !CareerData.townCompleted[CareerData.currentTown]) {
                    CareerData.townCompleted[CareerData.currentTown] = true;
                    refreshCounts();
                    award(10, 6, 3, CareerData.townsCompleted);
                    setPendingScreen(260);
                }

                loadTexts();
                return;
            case 102:
                CareerData.houseOwned[pendingSlot] = false;
                SoundManager.playSfx(10);
                CareerData.cash += getCost(pendingStation);
                --CareerData.townHouses[CareerData.currentTown];
                if (CareerData.townHouses[CareerData.currentTown] < 0) {
                    CareerData.townHouses[CareerData.currentTown] = 0;
                } else {
                    --CareerData.houseCount;
                }

                --CareerData.netHousesBought;
                CareerData.townReputation[CareerData.currentTown] -= 10;
                CareerData.townCompleted[CareerData.currentTown] = false;
                if (CareerData.grandFinalWon) {
                    CareerData.grandFinalWon = false;
                }

                refreshCounts();
                loadTexts();
                return;
            case 103: {
                CareerData.cash -= CareerData.stake;
                if (CareerData.cash < 0) {
                    CareerData.cash = 0;
                }

                int visitedSlot = CareerData.townData[CareerData.currentTown][3] + CareerData.venueIndex;
                CareerData.playedToday[visitedSlot] = true;
                if (CareerData.venueIndex == homeIndex) {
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
                for (int i = 0; i < hitCount; ++i) {
                    int hit;
                    if (((hit = sortedHits[i] & 0xffff) & 256) != 0) {
                        int link;
                        if ((link = routeIndex[hit & 255]) > 0) {
                            int p = link - 1 << 2;
                            if (GameCanvas.consumeTapInRect(linkCoords[p++] - scrollX, linkCoords[p++] - scrollY, linkCoords[p++] - scrollX, linkCoords[p] - scrollY)) {
                                hitSlot = i;
                                hoverHit = hit;
                            }
                        }
                    } else if ((hit & 512) != 0) {
                        int nodeX = routeX[hit & 255] - scrollX;
                        int nodeY = routeY[hit & 255] - scrollY;
                        if (GameCanvas.consumeTapInRect(nodeX - 10, nodeY - 30, nodeX + 10, nodeY + 10)) {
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

                if (GameCanvas.pointerDragging && hitSlot < 0) {
                    dragging = true;
                }
            }
        }

        int keys = GameCanvas.keyEvents;
        if (AppConfig.touchEnabled) {
            keys |= GameCanvas.reservedA;
        }

        if ((keys & 1024) != 0) {
            GameCanvas.setGameState(8);
        }

        if ((GameCanvas.keyEvents & 65537) != 0 && hoverIndex > 0) {
            focusNode(--hoverIndex);
        }

        if ((GameCanvas.keyEvents & 262146) != 0 && hoverIndex < hitCount - 1) {
            focusNode(++hoverIndex);
        }

        if ((GameCanvas.keyEvents & 131600) != 0) {
            hitSlot = hoverIndex;
        }

        if (hitSlot >= 0) {
            int hit;
            if (((hit = sortedHits[hitSlot]) & 256) != 0) {
                showStationMenu(routeIndex[hit & 255] - 1);
            } else if ((hit & 512) != 0) {
                targetIndex = routeIndex[hit & 255] - 1;
                targetX = hit >> 16;
                moving = true;
                if (targetIndex >= 0 && visited[targetIndex]) {
                    CareerData.venueIndex = targetIndex;
                    if (CareerData.venueIndex == homeIndex) {
                        CareerData.venueType = 550;
                        CareerData.seatCount = 8;
                    } else {
                        CareerData.venueType = 551;
                        CareerData.seatCount = 5;
                    }

                    CareerData.stake = prices[CareerData.venueIndex];
                    CareerData.venueBuyIn = CareerData.stake;
                    if (CareerData.stake > CareerData.cash) {
                        useCash = true;
                    } else {
                        useCash = false;
                    }
                }
            } else {
                setActive(true);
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

        if (!inputReady) {
            inputReady = true;
        }

        int ownedCount = 0;

        for (int slot = 1; slot < 93; ++slot) {
            if (CareerData.houseOwned[slot]) {
                ++ownedCount;
            }
        }

        if (ownedCount == 0 && CareerData.cash < 100) {
            CareerData.resetCareer();
            CareerData.saveCareer();
            setPendingScreen(262);
            return;
        }

        if (transportHint && inputReady && !CareerData.dayEnded && !CareerData.loadReady) {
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

        if (allVisited && inputReady && !CareerData.dayEnded && !CareerData.loadReady) {
            if (CareerData.tutorialPending[15] && CareerData.hintsEnabled) {
                MenuScreen.showTutorial(15);
            }
        }

        if (moving) {
            ++animTick;
            if (animTick >= 12) {
                animTick = 0;
            }

            int speed = 4 * steps;
            if (cursorX < targetX) {
                cursorX += speed;
                if (cursorX > targetX) {
                    cursorX = targetX;
                }

                frameIndex = animTick;
            } else if (cursorX > targetX) {
                cursorX -= speed;
                if (cursorX < targetX) {
                    cursorX = targetX;
                }

                frameIndex = animTick + 12;
            } else {
                frameIndex = 24;
                moving = false;
                boolean canEnter = targetIndex >= 0 && visited[targetIndex];

                buildDialogText(canEnter);
                MenuScreen.openDialog(2);
                MenuScreen.addDialogParagraph(CareerData.lastMessage);
                if (canEnter && !useCash) {
                    MenuScreen.showDialog(103, 100);
                } else {
                    MenuScreen.showDialog(-1, -1);
                }
            }
        }

        if (CareerData.transportWon) {
            CareerData.flashNewCities = true;
            CareerData.transportWon = false;
            setActive(true);
            return;
        }

        if (returnHome) {
            returnHome = false;
            CareerData.venueIndex = 0;
        }

        // ease the view towards the focused node
        if (!AppConfig.touchEnabled) {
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
        return computeValue(CareerData.currentTown, slot);
    }

    private int computeValue(int city, int slot) {
        int rate = 8;
        if (city == 0) {
            rate = 12;
        }

        int value;
        return (value = getCostFor(city, slot) * rate + 299) / 300;
    }

    /* Shows the buy or sell dialog for a station slot. */
    private void showStationMenu(int slot) {
        pendingStation = slot;
        short base = CareerData.townData[CareerData.currentTown][3];

        pendingSlot = base + pendingStation;
        boolean owned = CareerData.houseOwned[pendingSlot];
        int cost = getCost(pendingStation);
        boolean affordable = CareerData.cash >= cost ? true : false;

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
            MenuScreen.addDialogLineById(CareerData.townData[CareerData.currentTown][28 + (pendingStation << 1)]);
        }

        MenuScreen.setDialogStyle(6, 0);
        MenuScreen.addDialogLineById(280);
        MenuScreen.setDialogStyle(5, 0);
        MenuScreen.addDialogLine("$ " + getCost(pendingStation));
        MenuScreen.setDialogStyle(6, 0);
        MenuScreen.addDialogLineById(281);
        MenuScreen.setDialogStyle(5, 0);
        MenuScreen.addDialogLine("$ " + getRevenue(pendingStation));
        MenuScreen.setDialogStyle(6, 0);
        if (owned) {
            MenuScreen.addDialogLineById(278);
            MenuScreen.showDialog(102, 100);
        } else {
            MenuScreen.addDialogLineById(277);
            if (affordable) {
                MenuScreen.showDialog(101, 100);
            } else {
                MenuScreen.setDialogStyle(5, 0);
                MenuScreen.addDialogLineById(282);
                MenuScreen.showDialog(-1, -1);
            }
        }
    }

    private void paintWorld(Graphics g) {
        int row = 0;
        for (int y = 0; y - scrollY < GameCanvas.screenHeight & row < mapRows; y += tileSize, row++) {
            int col = 0;
            for (int x = 0; x - scrollX < GameCanvas.screenWidth & col < mapCols; x += tileSize, col++) {
                SpriteManager.frames[37].drawFrameRotated(g, x - scrollX, y - scrollY, tileGrid[row][col], 0);
            }
        }

        if ((hoverHit & 256) != 0) {
            int link;
            if ((link = routeIndex[hoverHit & 255]) > 0) {
                drawSelection(g, link - 1, 16776960);
            }
        } else if ((hoverHit & 512) != 0) {
            drawNodeHighlight(g, hoverHit & 255, 16776960);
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

        Sprite stationSprites = SpriteManager.frames[44 + CareerData.currentTown];
        Sprite ownedSprites = SpriteManager.frames[57 + CareerData.currentTown];
        boolean markerPending = true;

        for (int i = 0; i < routeLength; i++) {
            // the player marker is drawn between the items above and below it
            if (markerPending && routeY[i] > cursorY) {
                SpriteManager.frames[marker].drawFrameRotated(g, cursorX - scrollX, cursorY - scrollY, frameIndex, 0);
                markerPending = false;
            }

            int flags = routeFlags[i];
            int itemX = routeX[i] - scrollX;
            int itemY = routeY[i] - scrollY;
            int transform = 0;
            if ((flags & 4096) != 0) {
                transform = 512;
            }

            if ((flags & 256) != 0) {
                int frame;
                if ((frame = flags & 63) >= 0) {
                    stationSprites.drawFrameRotated(g, itemX, itemY, frame, transform);
                }

                int slot;
                if ((slot = routeIndex[i] - 1) >= 0) {
                    int flagIndex = CareerData.townData[CareerData.currentTown][3] + slot;
                    if (CareerData.houseOwned[flagIndex]) {
                        ownedSprites.drawFrameRotated(g, itemX, itemY, frame, transform);
                    }
                }
            } else if ((flags & 512) != 0) {
                SpriteManager.frames[41].drawFrameRotated(g, itemX, itemY, flags & 63, transform);
                int slot;
                if ((slot = routeIndex[i] - 1) >= 0 && visited[slot]) {
                    SpriteManager.frames[40].drawFrameRotated(g, itemX, itemY - SpriteManager.tileOffsets[8], GameCanvas.frameCount & 7, 33);
                }
            } else if ((flags & 1024) != 0) {
                SpriteManager.frames[38].drawFrameRotated(g, itemX, itemY, flags & 63, transform);
            }
        }

        int arrowY = 4 * tileSize - scrollY + mapOriginY;
        SpriteManager.frames[39].drawFrameRotated(g, 0 - scrollX, arrowY, 0, 0);
        SpriteManager.frames[39].drawFrameRotated(g, mapCols * tileSize - scrollX, arrowY, 1, 8);
        SpriteManager.frames[74].drawFrame(g, hudX, hudY, 0);
        SpriteManager.frames[75].drawFrame(g, hudX + hudPad, hudY + hudPad, 0);
        int fontIndex = AppConfig.largeFontMode ? 2 : 3;
        int dayFontIndex = AppConfig.largeFontMode ? 2 : 1;
        short textOffset = SpriteManager.tileOffsets[12];
        SpriteManager.labels[fontIndex].drawWithOffsets(g, nameTextA, hudX + (hudPad << 1), hudY + hudPad + textOffset, 0, null, 0, 0);
        SpriteManager.labels[fontIndex].drawWithOffsets(g, balanceText, GameCanvas.screenWidth - hudX - (hudPad << 1) - balanceWidth, hudY + hudPad + textOffset, 0, null, 0, 0);
        SpriteManager.frames[74].drawFrame(g, hudX, secondRowY, 0);
        SpriteManager.frames[76].drawFrame(g, hudX + hudPad, secondRowY + hudPad, 0);
        SpriteManager.labels[fontIndex].drawWithOffsets(g, incomeText, hudX + (hudPad << 1), secondRowY + hudPad + textOffset, 0, null, 0, 0);
        SpriteManager.frames[79].drawFrame(g, hudX + barOffsetX, secondRowY + barOffsetY, 0);
        int filled;
        if ((filled = barWidth * CareerData.townReputation[CareerData.currentTown] / 100) < barWidth) {
            g.setColor(0, 0, 0);
            g.fillRect(hudX + barOffsetX + filled, secondRowY + barOffsetY, barWidth - filled, barHeight);
        }

        SpriteManager.frames[80].drawFrameRotated(g, hudX + barOffsetX, secondRowY + barOffsetY, 0, 0);
        SpriteManager.frames[80].drawFrameRotated(g, hudX + barOffsetX + barWidth, secondRowY + barOffsetY, 1, 8);
        SpriteManager.frames[74].drawFrame(g, hudX, bottomY, 0);
        SpriteManager.frames[76].drawFrame(g, hudX + hudPad, bottomY + hudPad, 0);
        SpriteManager.labels[fontIndex].drawWithOffsets(g, cashText, hudX + (hudPad << 1), bottomY + hudPad + textOffset, 0, null, 0, 0);
        int iconWidth = SpriteManager.frames[72].getWidth();
        SpriteManager.frames[72].drawFrame(g, GameCanvas.screenWidth - hudX - hudPad, bottomY + (hudPad >> 1), 8);
        SpriteManager.labels[dayFontIndex].drawWithOffsets(g, dayText, GameCanvas.screenWidth - hudX - hudPad - (iconWidth + dayWidth >> 1), bottomY + hudPad + textOffset, 0, null, 0, 0);
        if (AppConfig.touchEnabled) {
            int iconHeight = SpriteManager.frames[72].getHeight();
            if (GameCanvas.consumeTapInRect(GameCanvas.screenWidth - hudX - hudPad - iconWidth, bottomY + (hudPad >> 1), GameCanvas.screenWidth - hudX - hudPad, bottomY + (hudPad >> 1) + iconHeight)) {
                GameCanvas.reservedA = 1024;
            }
        }
    }

    private void drawSelection(Graphics g, int link, int color) {
        int p = link << 2;
        drawCorners(g, linkCoords[p++] - scrollX, linkCoords[p++] - scrollY, linkCoords[p++] - scrollX, linkCoords[p] - scrollY, color);
    }

    private void drawNodeHighlight(Graphics g, int index, int color) {
        int nodeX = routeX[index] - scrollX;
        int nodeY = routeY[index] - scrollY;
        drawCorners(g, nodeX - 10, nodeY - 10, nodeX + 10, nodeY + 10, color);
    }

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

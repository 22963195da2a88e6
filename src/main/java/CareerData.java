// Career state, lookup tables and the save/load of the career record.
public class CareerData {

  /**
   * Thirteen rows, the same count as the per-town arrays below. Rows differ in length, from 37 to
   * 49 entries, so code must not assume a fixed row width. The element type is short, so no entry
   * may exceed 32767; the largest here is 17384.
   */
  public static short[][] townData = new short[][] {
  { 250, 0, 5, 0, 100, 160, 0, 140, 200, 4, 150, 150,
      3, 8, 3, 356, 2, 1, 4, 10, 3, 5, 267,
      268, 269, 0, 0, 0, 0, 100, 356, 100, 359, 4296,
      357, 8342, 482 },
  { 251, 1, 5, 5, 320, 390, 2, 380, 430, 6, 400, 400,
      5, 8, 3, 372, 3, 1, 6, 3, 4, 5, 267,
      268, 269, 0, 0, 4496, 372, 200, 373, 200, 374, 200,
      377, 8502, 483 },
  { 252, 1, 6, 10, 320, 390, 2, 380, 430, 6, 400, 400,
      5, 8, 3, 364, 5, 1, 6, 3, 4, 5, 267,
      268, 269, 0, 0, 200, 364, 200, 365, 200, 366, 200,
      367, 8592, 485, 4296, 368 },
  { 253, 1, 6, 16, 320, 390, 2, 380, 430, 6, 400, 400,
      5, 8, 3, 380, 1, 1, 6, 3, 4, 5, 267,
      268, 269, 0, 0, 200, 380, 4496, 382, 8492, 486,
      200, 383, 200, 384, 150, 385 },
  { 254, 2, 7, 22, 650, 720, 4, 730, 820, 8, 800, 800,
      6, 8, 2, 396, 7, 1, 6, 3, 4, 5, 267,
      268, 269, 0, 0, 4796, 396, 350, 397, 350, 398, 350,
      399, 8662, 487, 350, 402, 350, 400 },
  { 255, 2, 6, 29, 650, 720, 4, 730, 820, 8, 800, 800,
      6, 8, 3, 388, 5, 1, 6, 3, 4, 5, 267,
      268, 269, 0, 0, 350, 388, 8662, 484, 4796, 390,
      350, 391, 350, 392, 350, 389 },
  { 256, 2, 7, 35, 650, 720, 4, 730, 820, 8, 800, 800,
      6, 8, 2, 404, 3, 1, 6, 3, 4, 5, 267,
      268, 269, 0, 0, 4796, 404, 350, 405, 350, 406, 350,
      408, 350, 404, 350, 409, 8662, 488 },
  { 257, 3, 7, 42, 1000, 1070, 6, 1200, 1400, 10, 1300,
      1300, 7, 9, 3, 421, 0, 1, 6, 3, 4, 5,
      7, 268, 269, 270, 0, 8942, 489, 550, 422, 550, 423,
      4846, 424, 550, 426, 550, 427, 550, 428 },
  { 258, 3, 7, 49, 1000, 1070, 6, 1200, 1400, 10, 1300,
      1300, 7, 9, 3, 412, 3, 1, 6, 3, 4, 5,
      7, 268, 269, 270, 0, 550, 412, 8942, 490, 550, 414,
      550, 413, 550, 416, 5096, 417, 550, 418 },
  { 259, 3, 9, 56, 1000, 1070, 6, 1200, 1400, 10, 1300,
      1300, 7, 9, 3, 430, 3, 1, 6, 3, 4, 5,
      7, 268, 269, 270, 0, 550, 430, 550, 431, 550, 434,
      4746, 433, 8942, 494, 750, 494, 550, 436, 550, 437,
      550, 438 },
  { 260, 4, 9, 65, 1300, 1400, 8, 1450, 1600, 11, 16000,
      16000, 8, 9, 3, 448, 0, 1, 6, 3, 4, 5,
      7, 268, 269, 270, 0, 750, 450, 750, 449, 750, 492,
      750, 451, 750, 452, 750, 453, 750, 454, 5396, 455,
      750, 456 },
  { 261, 4, 8, 74, 1300, 1400, 8, 1450, 1600, 11, 16000,
      16000, 8, 9, 3, 439, 5, 1, 6, 3, 4, 5,
      7, 268, 269, 270, 0, 5396, 447, 750, 440, 750, 441,
      750, 442, 750, 443, 750, 445, 750, 491, 750, 446 },
  { 262, 4, 11, 82, 1300, 1400, 8, 1450, 1600, 11, 16000,
      16000, 8, 9, 3, 457, 0, 8, 6, 3, 1, 5,
      7, 268, 269, 270, 0, 5596, 459, 750, 458, 17384,
      493, 750, 460, 750, 461, 750, 462, 750, 461, 750,
      464, 750, 458, 750, 463, 750, 459 }
  };

  /**
   * 16 entries, each 300 or 301, the same length as pointTable, trackX and trackY.
   */
  public static int[] stageCodes = new int[] {
      300, 301, 300,
      300, 301, 300,
      300, 301, 301,
      300, 300, 301,
      301, 300, 301,
      301 };

  /**
   * 16 entries holding each value from 1 to 18 exactly once, except 2 and 11, which do not appear.
   */
  public static int[] pointTable = new int[] {
      1, 12, 3,
      4, 13, 5,
      6, 14, 7,
      8, 9, 15,
      16, 10, 17,
      18 };

  /**
   * 24 entries, each 0, 1 or 2, the same length as achievementUnlocked and raceResults.
   */
  public static int[] achievementFrames = new int[] {
      0, 0, 1,
      1, 2, 2,
      2, 1, 0,
      0, 0, 0,
      0, 0, 0,
      0, 2, 2,
      2, 1, 1,
      0, 0, 0 };

  /**
   * 48 entries in all, twice the length of achievementFrames.
   */
  public static int[] achievementTexts = new int[] {
      311, 91, 312, 91, 313, 91, 314, 91, 315, 91,
      316, 91, 92, 94, 92, 95, 92, 96, 92, 97,
      93, 98, 93, 99, 93, 100, 101, 98, 101, 99,
      102, 103, 104, 105, 104, 106, 104, 107, 104, 108,
      104, 109, 104, 110, 104, 111, 104, 112 };

  /**
   * 28 strictly increasing values from 1 to 30000, so code that steps through them must stop at
   * index 27.
   */
  public static int[] blindLevels = new int[] {
      1, 2, 4, 6, 8, 10, 15, 25, 50, 75, 100, 200, 300, 400, 600, 800, 1000, 1500, 2000, 3000, 4000,
      6000, 8000, 10000, 15000, 20000, 25000, 30000 };

  /**
   * trackX and trackY both have 16 entries, and some of them are negative. The trailing comma in
   * each literal adds no element.
   */
  public static int[] trackX = new int[] { 10, 30, 142, -3, 277, 26, 0, 0, 290, 215, 147, 246, 2, 216, 0, 0, };
  public static int[] trackY = new int[] { 27, 17, 135, -9, 254, 17, 303, 116, 257, 225, 146, 246, 34, 226, -21, 120, };

  /**
   * 52 entries in all, which is 13 groups of four.
   */
  public static int[] opponentColors = new int[] {
      4, 136, 28, 28, 7, 160, 124, 83, 5, 122, 158, 164, 3, 168, 122, 124,
      8, 132, 168, 173, 11, 48, 48, 48, 2, 148, 90, 54, 9, 116, 157, 163,
      12, 128, 153, 184, 1, 144, 128, 167, 10, 48, 100, 52, 6, 72, 120, 78,
      0, 160, 145, 124 };

  /**
   * Ten rows of four values, 40 entries in all, as laid out in the literal.
   */
  public static int[] feltRects = new int[] {
      44, 8, 188, 9,
      32, 17, 212, 12,
      23, 29, 231, 13,
      14, 42, 248, 22,
      7, 64, 261, 73,
      15, 137, 246, 16,
      20, 153, 234, 14,
      29, 167, 215, 11,
      40, 178, 194, 7,
      51, 185, 172, 6 };

  /**
   * tableTiles holds 17 short values and seatHandTiles holds 4.
   */
  public static short[] tableTiles = new short[] { 71, 72, 73, 74, 75, 76, 77, 79, 80, 162, 163, 164, 14, 18, 15, 9, 167 };
  public static short[] seatHandTiles = new short[] { 158, 159, 160, 161 };

  /**
   * pitLaneTable, gearTable and weatherTable each hold eight entries.
   */
  public static int[] pitLaneTable = new int[] { 1, 3, 3, 3, 3, 3, 3, 3 };
  public static int[] gearTable = new int[] { 1, 3, 3, 0, 3, 0, 3, 0 };
  public static int[] weatherTable = new int[] { 2, 0, 1, 0, 0, 0, 0, 0 };

  /**
   * getSeatCoord reads these 64 entries as eight rows of eight. Within a row, even offsets are
   * scaled as X and odd offsets as Y.
   */
  public static int[] seatLayout = new int[] {
      60, 44, 74, 19, 78, 67, 36, 27,
      132, 26, 158, 17, 129, 64, 131, 9,
      215, 44, 244, 55, 189, 70, 234, 26,
      233, 97, 249, 121, 203, 98, 261, 98,
      217, 157, 191, 180, 191, 136, 234, 171,
      136, 166, 103, 180, 138, 134, 136, 185,
      62, 157, 33, 151, 80, 130, 35, 168,
      38, 100, 19, 72, 65, 104, 10, 98 };

  /** Scales an entry of seatLayout: even axes use the X factors, odd axes the Y factors. */
  public static int getSeatCoord(int index, int axis) {
    // Shifting index left by 3 multiplies it by 8 to reach its row, so axis must stay in 0..7 or
    // it reads into the next row. For example, index 1 with axis 1 reads seatLayout[9] = 26 and
    // returns 26 * Screen.baseHeight / Screen.heightDivisor. Multiplying before dividing keeps
    // small values from truncating to zero.
    int value = seatLayout[(index << 3) + axis];
    return ((axis & 1) != 0)
        ? value * Screen.baseHeight / Screen.heightDivisor
        : value * Screen.baseWidth / Screen.widthDivisor;
  }

  // ---- Player / career state serialized into the save record ----
  public static boolean hasSave;
  /**
   * This default stays until startNewCareer replaces it, because resetCareer on its own leaves the
   * name unchanged.
   */
  public static String playerName = "Player";
  public static int playerAvatar;
  public static int currentTown;
  public static int cash;
  public static int day;
  /**
   * Both arrays have 93 slots. resetCareer clears both and then marks slot 0 as owned.
   */
  public static boolean[] houseOwned = new boolean[93];
  public static boolean[] playedToday = new boolean[93];
  public static boolean[] trophyFlags = new boolean[13];
  public static int bigGamesPlayed;
  public static int rivalScore;
  public static boolean venuesClosed;
  public static boolean dayEnded;
  /** -1 until set. */
  public static int[] raceResults = new int[24];
  /**
   * Every static field from here down to venueBuyIn is written by saveCareer and read back by
   * loadCareer in a fixed order.
   */
  public static int money;
  public static int firstPlaces;
  public static int secondPlaces;
  public static int thirdPlaces;
  public static int houseCount;
  public static int tireWear;
  public static int lastCash;
  public static int penalties;
  public static int transportType;
  public static boolean[] achievementUnlocked = new boolean[24];
  public static int transportsWon;
  public static boolean flashNewCities;
  public static boolean signHintPending;
  public static boolean extraGameHintPending;
  public static boolean specialHintPending;
  public static boolean transportWon;
  public static boolean transportLost;
  public static boolean grandFinalWon;
  public static boolean hasRivals;
  public static int careerWinnings;
  public static int dailyRent;
  public static int netHousesBought;
  public static int achievementsToday;
  public static int focusPoints;
  public static int achievementCount;
  /**
   * These per-town arrays have 13 slots, matching the 13 rows of townData. resetCareer gives town
   * 0 a reputation of 30 and one house, and every other town 10 and no houses.
   */
  public static int[] townReputation = new int[13];
  public static int[] townHouses = new int[13];
  public static boolean[] townCompleted = new boolean[13];
  public static int venueIndex;
  public static int venueType;
  public static int seatCount;
  public static int quickGameSkill;
  public static boolean quickGame;
  public static int gameResult;
  public static int stake;
  public static int venueBuyIn;

  /**
   * saveReady, loadReady and destinationTown are not in the save record, so their values last only
   * for the running session.
   */
  public static boolean saveReady;
  public static boolean loadReady;
  public static int destinationTown;

  /**
   * This is the only non-static field, and it is not saved either.
   */
  public int instanceId;
  public static String lastMessage;
  public static int summaryType;
  public static boolean hintsEnabled;
  public static boolean[] tutorialPending = new boolean[18];
  /**
   * No field from here down to tableLooseness is written by saveCareer.
   */
  public static ScoreTracker handRecord;
  public static Engine opponentEngine;
  public static Player2[] players;
  public static int playerCount;
  public static Sponsor[] seatFigures;
  public static int tableLooseness;

  /**
   * The counters below, including the poker totals, are also absent from the save record.
   */
  public static int tableActions;
  public static int seatLooseness;
  public static int seatActions;
  public static int stackTimesSeats;
  public static int pendingEnergy;
  public static int pendingFuel;
  public static int pendingTires;

  public static int pokerBalance;
  public static int pokerWinnings;
  public static int pokerGamesWon;
  public static int pokerGamesPlayed;
  public static int townsCompleted;

  /**
   * Maps the four codes 501 to 504 to strings. Any other value, including the 500 that resetCareer
   * stores in transportType, returns an empty string.
   */
  public static String transportName(int transport) {
    switch (transport) {
      case 503:
        return Strings.getString(264);
      case 504:
        return Strings.getString(266);
      case 501:
        return Strings.getString(263);
      case 502:
        return Strings.getString(265);
      default:
        return "";
    }
  }

  /** Sets the player's name and avatar and resets the career. */
  public static void startNewCareer(String playerName, int playerAvatar) {
    CareerData.playerName = playerName;
    CareerData.playerAvatar = playerAvatar;
    // The name and avatar are set before the reset because resetCareer does not touch them.
    resetCareer();
  }

  /** Resets all career progress to its defaults. */
  public static void resetCareer() {
    currentTown = 0;
    cash = 300;
    day = 1;
    for (int i = 0; i < 93; i++) {
      houseOwned[i] = false;
      playedToday[i] = false;
    }
    for (int i = 0; i < 13; i++) {
      trophyFlags[i] = false;
    }
    // House 0 starts owned, which is why houseCount and townHouses[0] are set to 1 further down.
    houseOwned[0] = true;
    venuesClosed = false;
    cash = 300;
    day = 1;
    currentTown = 0;
    bigGamesPlayed = 0;
    rivalScore = 0;
    dayEnded = false;
    grandFinalWon = false;
    focusPoints = 0;
    // Town 0 starts with a reputation of 30 and every other town with 10.
    for (int i = 0; i < 13; i++) {
      townReputation[i] = (i == 0) ? 30 : 10;
    }
    // All 24 raceResults go back to -1 in the same loop that clears every achievement flag.
    for (int i = 0; i < 24; i++) {
      raceResults[i] = -1;
      achievementUnlocked[i] = false;
    }
    careerWinnings = 0;
    dailyRent = 0;
    netHousesBought = 0;
    achievementsToday = 0;
    // This runs after cash has been set, so lastCash starts equal to it at 300.
    lastCash = cash;
    tireWear = 0;
    firstPlaces = 0;
    secondPlaces = 0;
    thirdPlaces = 0;
    // Kept at 1 to match houseOwned[0] being true.
    houseCount = 1;
    penalties = 0;
    // transportName has no string for 500, so it returns an empty string after a reset.
    transportType = 500;
    extraGameHintPending = true;
    specialHintPending = true;
    signHintPending = true;
    transportLost = false;
    transportWon = false;
    money = 0;
    achievementCount = 0;
    transportsWon = 0;
    flashNewCities = false;
    gameResult = 400;
    hasRivals = false;
    for (int i = 0; i < 13; i++) {
      townHouses[i] = 0;
      townCompleted[i] = false;
    }
    townHouses[0] = 1;
    for (int i = 0; i < 18; i++) {
      tutorialPending[i] = true;
    }
    // Setting hasSave makes the next saveCareer write the full body instead of just the flag.
    // venueIndex, venueType, seatCount, quickGameSkill, quickGame, stake and venueBuyIn are not
    // touched here and keep their current values.
    hasSave = true;
  }

  /** Writes the career state to the save record. */
  public static void saveCareer() {
    // Fields are written in a fixed order that loadCareer reads back one for one. A field added,
    // removed or moved here must change the same way there, or every later value is misread.
    RecordStream s = new RecordStream(1, 1);
    s.writeBoolean(hasSave);
    // When hasSave is false, the record holds only that one flag.
    if (hasSave) {
      s.writeString(playerName);
      s.writeInt(playerAvatar);
      s.writeInt(currentTown);
      s.writeInt(cash);
      s.writeInt(day);
      // Array writes give an explicit offset and length, which must equal the lengths passed to
      // the matching reads in loadCareer.
      s.writeBooleans(houseOwned, 0, 93);
      s.writeBooleans(playedToday, 0, 93);
      s.writeBooleans(trophyFlags, 0, 13);
      s.writeInt(bigGamesPlayed);
      s.writeInt(rivalScore);
      s.writeBoolean(venuesClosed);
      s.writeBoolean(dayEnded);
      s.writeInts(raceResults, 0, 24);
      s.writeInt(money);
      s.writeInt(firstPlaces);
      s.writeInt(secondPlaces);
      s.writeInt(thirdPlaces);
      s.writeInt(houseCount);
      s.writeInt(tireWear);
      s.writeInt(lastCash);
      s.writeInt(penalties);
      s.writeInt(transportType);
      s.writeBooleans(achievementUnlocked, 0, 24);
      s.writeInt(transportsWon);
      s.writeBoolean(flashNewCities);
      s.writeBoolean(signHintPending);
      s.writeBoolean(extraGameHintPending);
      s.writeBoolean(specialHintPending);
      s.writeBoolean(transportWon);
      s.writeBoolean(transportLost);
      s.writeBoolean(grandFinalWon);
      s.writeBoolean(hasRivals);
      s.writeInt(careerWinnings);
      s.writeInt(dailyRent);
      s.writeInt(netHousesBought);
      s.writeInt(achievementsToday);
      s.writeInt(focusPoints);
      s.writeInt(achievementCount);
      s.writeInts(townReputation, 0, 13);
      s.writeInts(townHouses, 0, 13);
      s.writeBooleans(townCompleted, 0, 13);
      s.writeInt(venueIndex);
      s.writeInt(venueType);
      s.writeInt(seatCount);
      s.writeInt(quickGameSkill);
      s.writeBoolean(quickGame);
      s.writeInt(gameResult);
      s.writeInt(stake);
      s.writeInt(venueBuyIn);
      s.writeBooleans(tutorialPending, 0, 18);
      // A fixed trailing value that loadCareer reads and then discards.
      s.writeInt(12112010);
    }
    s.save();
  }

  /** Restores career state previously written by saveCareer. */
  public static void loadCareer() {
    // hasSave is cleared first, so a missing record leaves the career marked as having no save.
    hasSave = false;
    byte[] data = Strings.readRecord(1);
    // With no record, this returns and every other field keeps its current value.
    if (data == null) {
      return;
    }
    RecordStream s = new RecordStream(data);
    // The reads mirror saveCareer step by step. The field arrays are passed in with the same
    // offsets and lengths that were used when writing.
    hasSave = s.readBoolean();
    if (hasSave) {
      playerName = s.readString();
      playerAvatar = s.readInt();
      currentTown = s.readInt();
      cash = s.readInt();
      day = s.readInt();
      s.readBooleans(houseOwned, 0, 93);
      s.readBooleans(playedToday, 0, 93);
      s.readBooleans(trophyFlags, 0, 13);
      bigGamesPlayed = s.readInt();
      rivalScore = s.readInt();
      venuesClosed = s.readBoolean();
      dayEnded = s.readBoolean();
      s.readInts(raceResults, 0, 24);
      money = s.readInt();
      firstPlaces = s.readInt();
      secondPlaces = s.readInt();
      thirdPlaces = s.readInt();
      houseCount = s.readInt();
      tireWear = s.readInt();
      lastCash = s.readInt();
      penalties = s.readInt();
      transportType = s.readInt();
      s.readBooleans(achievementUnlocked, 0, 24);
      transportsWon = s.readInt();
      flashNewCities = s.readBoolean();
      signHintPending = s.readBoolean();
      extraGameHintPending = s.readBoolean();
      specialHintPending = s.readBoolean();
      transportWon = s.readBoolean();
      transportLost = s.readBoolean();
      grandFinalWon = s.readBoolean();
      hasRivals = s.readBoolean();
      careerWinnings = s.readInt();
      dailyRent = s.readInt();
      netHousesBought = s.readInt();
      achievementsToday = s.readInt();
      focusPoints = s.readInt();
      achievementCount = s.readInt();
      s.readInts(townReputation, 0, 13);
      s.readInts(townHouses, 0, 13);
      s.readBooleans(townCompleted, 0, 13);
      venueIndex = s.readInt();
      venueType = s.readInt();
      seatCount = s.readInt();
      quickGameSkill = s.readInt();
      quickGame = s.readBoolean();
      gameResult = s.readInt();
      stake = s.readInt();
      venueBuyIn = s.readInt();
      s.readBooleans(tutorialPending, 0, 18);
      // Consumes the trailing value that saveCareer writes; its content is not checked.
      s.readInt();
    }
  }
}

// Career state, lookup tables and the save/load of the career record.
public class CareerData {

  public static short[][] racerTable = new short[][] {
  { 250, (short) 0, (short) 5, (short) 0, (short) 100, (short) 160, (short) 0, (short) 140, (short) 200, (short) 4, (short) 150, (short) 150,
      (short) 3, (short) 8, (short) 3, (short) 356, (short) 2, (short) 1, (short) 4, (short) 10, (short) 3, (short) 5, (short) 267,
      (short) 268, (short) 269, (short) 0, (short) 0, (short) 0, (short) 0, (short) 100, (short) 356, (short) 100, (short) 359, (short) 4296,
      (short) 357, (short) 8342, (short) 482 },
  { 251, (short) 1, (short) 5, (short) 5, (short) 320, (short) 390, (short) 2, (short) 380, (short) 430, (short) 6, (short) 400, (short) 400,
      (short) 5, (short) 8, (short) 3, (short) 372, (short) 3, (short) 1, (short) 6, (short) 3, (short) 4, (short) 5, (short) 267,
      (short) 268, (short) 269, (short) 0, (short) 0, (short) 4496, (short) 372, (short) 200, (short) 373, (short) 200, (short) 374, (short) 200,
      (short) 377, (short) 8502, (short) 483 },
  { 252, (short) 1, (short) 6, (short) 10, (short) 320, (short) 390, (short) 2, (short) 380, (short) 430, (short) 6, (short) 400, (short) 400,
      (short) 5, (short) 8, (short) 3, (short) 364, (short) 5, (short) 1, (short) 6, (short) 3, (short) 4, (short) 5, (short) 267,
      (short) 268, (short) 269, (short) 0, (short) 0, (short) 200, (short) 364, (short) 200, (short) 365, (short) 200, (short) 366, (short) 200,
      (short) 367, (short) 8592, (short) 485, (short) 4296, (short) 368 },
  { 253, (short) 1, (short) 6, (short) 16, (short) 320, (short) 390, (short) 2, (short) 380, (short) 430, (short) 6, (short) 400, (short) 400,
      (short) 5, (short) 8, (short) 3, (short) 380, (short) 1, (short) 1, (short) 6, (short) 3, (short) 4, (short) 5, (short) 267,
      (short) 268, (short) 269, (short) 0, (short) 0, (short) 200, (short) 380, (short) 4496, (short) 382, (short) 8492, (short) 486,
      (short) 200, (short) 383, (short) 200, (short) 384, (short) 150, (short) 385 },
  { 254, (short) 2, (short) 7, (short) 22, (short) 650, (short) 720, (short) 4, (short) 730, (short) 820, (short) 8, (short) 800, (short) 800,
      (short) 6, (short) 8, (short) 2, (short) 396, (short) 7, (short) 1, (short) 6, (short) 3, (short) 4, (short) 5, (short) 267,
      (short) 268, (short) 269, (short) 0, (short) 0, (short) 4796, (short) 396, (short) 350, (short) 397, (short) 350, (short) 398, (short) 350,
      (short) 399, (short) 8662, (short) 487, (short) 350, (short) 402, (short) 350, (short) 400 },
  { 255, (short) 2, (short) 6, (short) 29, (short) 650, (short) 720, (short) 4, (short) 730, (short) 820, (short) 8, (short) 800, (short) 800,
      (short) 6, (short) 8, (short) 3, (short) 388, (short) 5, (short) 1, (short) 6, (short) 3, (short) 4, (short) 5, (short) 267,
      (short) 268, (short) 269, (short) 0, (short) 0, (short) 350, (short) 388, (short) 8662, (short) 484, (short) 4796, (short) 390,
      (short) 350, (short) 391, (short) 350, (short) 392, (short) 350, (short) 389 },
  { 256, (short) 2, (short) 7, (short) 35, (short) 650, (short) 720, (short) 4, (short) 730, (short) 820, (short) 8, (short) 800, (short) 800,
      (short) 6, (short) 8, (short) 2, (short) 404, (short) 3, (short) 1, (short) 6, (short) 3, (short) 4, (short) 5, (short) 267,
      (short) 268, (short) 269, (short) 0, (short) 0, (short) 4796, (short) 404, (short) 350, (short) 405, (short) 350, (short) 406, (short) 350,
      (short) 408, (short) 350, (short) 404, (short) 350, (short) 409, (short) 8662, (short) 488 },
  { 257, (short) 3, (short) 7, (short) 42, (short) 1000, (short) 1070, (short) 6, (short) 1200, (short) 1400, (short) 10, (short) 1300,
      (short) 1300, (short) 7, (short) 9, (short) 3, (short) 421, (short) 0, (short) 1, (short) 6, (short) 3, (short) 4, (short) 5,
      (short) 7, (short) 268, (short) 269, (short) 270, (short) 0, (short) 8942, (short) 489, (short) 550, (short) 422, (short) 550, (short) 423,
      (short) 4846, (short) 424, (short) 550, (short) 426, (short) 550, (short) 427, (short) 550, (short) 428 },
  { 258, (short) 3, (short) 7, (short) 49, (short) 1000, (short) 1070, (short) 6, (short) 1200, (short) 1400, (short) 10, (short) 1300,
      (short) 1300, (short) 7, (short) 9, (short) 3, (short) 412, (short) 3, (short) 1, (short) 6, (short) 3, (short) 4, (short) 5,
      (short) 7, (short) 268, (short) 269, (short) 270, (short) 0, (short) 550, (short) 412, (short) 8942, (short) 490, (short) 550, (short) 414,
      (short) 550, (short) 413, (short) 550, (short) 416, (short) 5096, (short) 417, (short) 550, (short) 418 },
  { 259, (short) 3, (short) 9, (short) 56, (short) 1000, (short) 1070, (short) 6, (short) 1200, (short) 1400, (short) 10, (short) 1300,
      (short) 1300, (short) 7, (short) 9, (short) 3, (short) 430, (short) 3, (short) 1, (short) 6, (short) 3, (short) 4, (short) 5,
      (short) 7, (short) 268, (short) 269, (short) 270, (short) 0, (short) 550, (short) 430, (short) 550, (short) 431, (short) 550, (short) 434,
      (short) 4746, (short) 433, (short) 8942, (short) 494, (short) 750, (short) 494, (short) 550, (short) 436, (short) 550, (short) 437,
      (short) 550, (short) 438 },
  { 260, (short) 4, (short) 9, (short) 65, (short) 1300, (short) 1400, (short) 8, (short) 1450, (short) 1600, (short) 11, (short) 16000,
      (short) 16000, (short) 8, (short) 9, (short) 3, (short) 448, (short) 0, (short) 1, (short) 6, (short) 3, (short) 4, (short) 5,
      (short) 7, (short) 268, (short) 269, (short) 270, (short) 0, (short) 750, (short) 450, (short) 750, (short) 449, (short) 750, (short) 492,
      (short) 750, (short) 451, (short) 750, (short) 452, (short) 750, (short) 453, (short) 750, (short) 454, (short) 5396, (short) 455,
      (short) 750, (short) 456 },
  { 261, (short) 4, (short) 8, (short) 74, (short) 1300, (short) 1400, (short) 8, (short) 1450, (short) 1600, (short) 11, (short) 16000,
      (short) 16000, (short) 8, (short) 9, (short) 3, (short) 439, (short) 5, (short) 1, (short) 6, (short) 3, (short) 4, (short) 5,
      (short) 7, (short) 268, (short) 269, (short) 270, (short) 0, (short) 5396, (short) 447, (short) 750, (short) 440, (short) 750, (short) 441,
      (short) 750, (short) 442, (short) 750, (short) 443, (short) 750, (short) 445, (short) 750, (short) 491, (short) 750, (short) 446 },
  { 262, (short) 4, (short) 11, (short) 82, (short) 1300, (short) 1400, (short) 8, (short) 1450, (short) 1600, (short) 11, (short) 16000,
      (short) 16000, (short) 8, (short) 9, (short) 3, (short) 457, (short) 0, (short) 8, (short) 6, (short) 3, (short) 1, (short) 5,
      (short) 7, (short) 268, (short) 269, (short) 270, (short) 0, (short) 5596, (short) 459, (short) 750, (short) 458, (short) 17384,
      (short) 493, (short) 750, (short) 460, (short) 750, (short) 461, (short) 750, (short) 462, (short) 750, (short) 461, (short) 750,
      (short) 464, (short) 750, (short) 458, (short) 750, (short) 463, (short) 750, (short) 459 }
  };

  public static int[] stageCodes = new int[] {
      300, 301, 300,
      300, 301, 300,
      300, 301, 301,
      300, 300, 301,
      301, 300, 301,
      301 };

  public static int[] pointTable = new int[] {
      1, 12, 3,
      4, 13, 5,
      6, 14, 7,
      8, 9, 15,
      16, 10, 17,
      18 };

  public static int[] tierTable = new int[] {
      0, 0, 1,
      1, 2, 2,
      2, 1, 0,
      0, 0, 0,
      0, 0, 0,
      0, 2, 2,
      2, 1, 1,
      0, 0, 0 };

  public static int[] bonusTable = new int[] {
      311, 91, 312, 91, 313, 91, 314, 91, 315, 91,
      316, 91, 92, 94, 92, 95, 92, 96, 92, 97,
      93, 98, 93, 99, 93, 100, 101, 98, 101, 99,
      102, 103, 104, 105, 104, 106, 104, 107, 104, 108,
      104, 109, 104, 110, 104, 111, 104, 112 };

  public static int[] priceTable = new int[] {
      1, 2, 4, 6, 8, 10, 15, 25, 50, 75, 100, 200, 300, 400, 600, 800, 1000, 1500, 2000, 3000, 4000,
      6000, 8000, 10000, 15000, 20000, 25000, 30000 };

  public static int[] trackX = new int[] { 10, 30, 142, -3, 277, 26, 0, 0, 290, 215, 147, 246, 2, 216, 0, 0, };
  public static int[] trackY = new int[] { 27, 17, 135, -9, 254, 17, 303, 116, 257, 225, 146, 246, 34, 226, -21, 120, };

  public static int[] driverStats = new int[] {
      4, 136, 28, 28, 7, 160, 124, 83, 5, 122, 158, 164, 3, 168, 122, 124,
      8, 132, 168, 173, 11, 48, 48, 48, 2, 148, 90, 54, 9, 116, 157, 163,
      12, 128, 153, 184, 1, 144, 128, 167, 10, 48, 100, 52, 6, 72, 120, 78,
      0, 160, 145, 124 };

  public static int[] lapTimes = new int[] {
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

  public static short[] courseIds = new short[] { 71, 72, 73, 74, 75, 76, 77, 79, 80, 162, 163, 164, 14, 18, 15, 9, 167 };
  public static short[] bonusCourseIds = new short[] { 158, 159, 160, 161 };

  public static int[] pitLaneTable = new int[] { 1, 3, 3, 3, 3, 3, 3, 3 };
  public static int[] gearTable = new int[] { 1, 3, 3, 0, 3, 0, 3, 0 };
  public static int[] weatherTable = new int[] { 2, 0, 1, 0, 0, 0, 0, 0 };

  public static int[] payoutTable = new int[] {
      60, 44, 74, 19, 78, 67, 36, 27,
      132, 26, 158, 17, 129, 64, 131, 9,
      215, 44, 244, 55, 189, 70, 234, 26,
      233, 97, 249, 121, 203, 98, 261, 98,
      217, 157, 191, 180, 191, 136, 234, 171,
      136, 166, 103, 180, 138, 134, 136, 185,
      62, 157, 33, 151, 80, 130, 35, 168,
      38, 100, 19, 72, 65, 104, 10, 98 };

  /** Scales an entry of payoutTable: even axes use the X factors, odd axes the Y factors. */
  public static int getScaledPayout(int index, int axis) {
    int value = payoutTable[(index << 3) + axis];
    return ((axis & 1) != 0)
        ? value * Screen.baseHeight / Screen.heightDivisor
        : value * Screen.baseWidth / Screen.widthDivisor;
  }

  // ---- Player / career state serialized into the save record ----
  public static boolean hasSave;
  public static String playerName = "Player";
  public static int playerLevel;
  public static int wins;
  public static int energy;
  public static int season;
  public static boolean[] unlockedFlags = new boolean[93];
  public static boolean[] clearedFlags = new boolean[93];
  public static boolean[] trophyFlags = new boolean[13];
  public static int rivalIndex;
  public static int rivalScore;
  public static boolean tutorialDone;
  public static boolean careerEnded;
  /** -1 until set. */
  public static int[] raceResults = new int[24];
  public static int money;
  public static int fame;
  public static int sponsorLevel;
  public static int carDamage;
  public static int fuel;
  public static int tireWear;
  public static int pitStops;
  public static int penalties;
  public static int bestLap;
  public static boolean[] seenEvents = new boolean[24];
  public static int trainingPoints;
  public static boolean hasLicense;
  public static boolean hasSponsor;
  public static boolean hasGarage;
  public static boolean hasMusic;
  public static boolean hasSound;
  public static boolean hasHints;
  public static boolean hasTrophies;
  public static boolean hasRivals;
  public static int skillPoints;
  public static int speedPoints;
  public static int gripPoints;
  public static int staminaPoints;
  public static int focusPoints;
  public static int reputation;
  public static int[] stageLaps = new int[13];
  public static int[] stageStars = new int[13];
  public static boolean[] stageDone = new boolean[13];
  public static int carPower;
  public static int carWeight;
  public static int carGrip;
  public static int carGear;
  public static boolean autoShift;
  public static int maxEnergy;
  public static int garageSlots;
  public static int sponsorSlots;

  public static boolean saveReady;
  public static boolean loadReady;
  public static int saveVersion;

  public int instanceId;
  public static String lastMessage;
  public static int loadSlot;
  public static boolean debugMode;
  public static boolean[] eventDone = new boolean[18];
  public static ScoreTracker stageSet;
  public static Engine rivalSet;
  public static Player2[] racers;
  public static int racerCount;
  public static Sponsor[] sponsors;
  public static int sponsorCount;

  public static int pendingRaces;
  public static int pendingWins;
  public static int pendingFame;
  public static int pendingMoney;
  public static int pendingEnergy;
  public static int pendingFuel;
  public static int pendingTires;

  public static int pokerBalance;
  public static int pokerWinnings;
  public static int pokerGamesWon;
  public static int pokerGamesPlayed;
  public static int completedStages;

  public static String getLabelFor(int index) {
    switch (index) {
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

  /** Sets the player's name and level and resets the career. */
  public static void startNewCareer(String playerName, int playerLevel) {
    CareerData.playerName = playerName;
    CareerData.playerLevel = playerLevel;
    resetCareer();
  }

  /** Resets all career progress to its defaults. */
  public static void resetCareer() {
    wins = 0;
    energy = 300;
    season = 1;
    for (int i = 0; i < 93; i++) {
      unlockedFlags[i] = false;
      clearedFlags[i] = false;
    }
    for (int i = 0; i < 13; i++) {
      trophyFlags[i] = false;
    }
    unlockedFlags[0] = true;
    tutorialDone = false;
    energy = 300;
    season = 1;
    wins = 0;
    rivalIndex = 0;
    rivalScore = 0;
    careerEnded = false;
    hasTrophies = false;
    focusPoints = 0;
    for (int i = 0; i < 13; i++) {
      stageLaps[i] = (i == 0) ? 30 : 10;
    }
    for (int i = 0; i < 24; i++) {
      raceResults[i] = -1;
      seenEvents[i] = false;
    }
    skillPoints = 0;
    speedPoints = 0;
    gripPoints = 0;
    staminaPoints = 0;
    pitStops = energy;
    tireWear = 0;
    fame = 0;
    sponsorLevel = 0;
    carDamage = 0;
    fuel = 1;
    penalties = 0;
    bestLap = 500;
    hasGarage = true;
    hasMusic = true;
    hasSponsor = true;
    hasHints = false;
    hasSound = false;
    money = 0;
    reputation = 0;
    trainingPoints = 0;
    hasLicense = false;
    maxEnergy = 400;
    hasRivals = false;
    for (int i = 0; i < 13; i++) {
      stageStars[i] = 0;
      stageDone[i] = false;
    }
    stageStars[0] = 1;
    for (int i = 0; i < 18; i++) {
      eventDone[i] = true;
    }
    hasSave = true;
  }

  /** Writes the career state to the save record. */
  public static void saveCareer() {
    RecordStream s = new RecordStream(1, 1);
    s.writeBoolean(hasSave);
    if (hasSave) {
      s.writeString(playerName);
      s.writeInt(playerLevel);
      s.writeInt(wins);
      s.writeInt(energy);
      s.writeInt(season);
      s.writeBooleans(unlockedFlags, 0, 93);
      s.writeBooleans(clearedFlags, 0, 93);
      s.writeBooleans(trophyFlags, 0, 13);
      s.writeInt(rivalIndex);
      s.writeInt(rivalScore);
      s.writeBoolean(tutorialDone);
      s.writeBoolean(careerEnded);
      s.writeInts(raceResults, 0, 24);
      s.writeInt(money);
      s.writeInt(fame);
      s.writeInt(sponsorLevel);
      s.writeInt(carDamage);
      s.writeInt(fuel);
      s.writeInt(tireWear);
      s.writeInt(pitStops);
      s.writeInt(penalties);
      s.writeInt(bestLap);
      s.writeBooleans(seenEvents, 0, 24);
      s.writeInt(trainingPoints);
      s.writeBoolean(hasLicense);
      s.writeBoolean(hasSponsor);
      s.writeBoolean(hasGarage);
      s.writeBoolean(hasMusic);
      s.writeBoolean(hasSound);
      s.writeBoolean(hasHints);
      s.writeBoolean(hasTrophies);
      s.writeBoolean(hasRivals);
      s.writeInt(skillPoints);
      s.writeInt(speedPoints);
      s.writeInt(gripPoints);
      s.writeInt(staminaPoints);
      s.writeInt(focusPoints);
      s.writeInt(reputation);
      s.writeInts(stageLaps, 0, 13);
      s.writeInts(stageStars, 0, 13);
      s.writeBooleans(stageDone, 0, 13);
      s.writeInt(carPower);
      s.writeInt(carWeight);
      s.writeInt(carGrip);
      s.writeInt(carGear);
      s.writeBoolean(autoShift);
      s.writeInt(maxEnergy);
      s.writeInt(garageSlots);
      s.writeInt(sponsorSlots);
      s.writeBooleans(eventDone, 0, 18);
      s.writeInt(12112010);
    }
    s.save();
    new StringBuffer().append("Career data size = ").append(s.getPosition()).toString();
  }

  /** Restores career state previously written by saveCareer. */
  public static void loadCareer() {
    hasSave = false;
    byte[] data = Strings.readRecord(1);
    if (data == null) {
      return;
    }
    RecordStream s = new RecordStream(data);
    hasSave = s.readBoolean();
    if (hasSave) {
      playerName = s.readString();
      playerLevel = s.readInt();
      wins = s.readInt();
      energy = s.readInt();
      season = s.readInt();
      s.readBooleans(unlockedFlags, 0, 93);
      s.readBooleans(clearedFlags, 0, 93);
      s.readBooleans(trophyFlags, 0, 13);
      rivalIndex = s.readInt();
      rivalScore = s.readInt();
      tutorialDone = s.readBoolean();
      careerEnded = s.readBoolean();
      s.readInts(raceResults, 0, 24);
      money = s.readInt();
      fame = s.readInt();
      sponsorLevel = s.readInt();
      carDamage = s.readInt();
      fuel = s.readInt();
      tireWear = s.readInt();
      pitStops = s.readInt();
      penalties = s.readInt();
      bestLap = s.readInt();
      s.readBooleans(seenEvents, 0, 24);
      trainingPoints = s.readInt();
      hasLicense = s.readBoolean();
      hasSponsor = s.readBoolean();
      hasGarage = s.readBoolean();
      hasMusic = s.readBoolean();
      hasSound = s.readBoolean();
      hasHints = s.readBoolean();
      hasTrophies = s.readBoolean();
      hasRivals = s.readBoolean();
      skillPoints = s.readInt();
      speedPoints = s.readInt();
      gripPoints = s.readInt();
      staminaPoints = s.readInt();
      focusPoints = s.readInt();
      reputation = s.readInt();
      s.readInts(stageLaps, 0, 13);
      s.readInts(stageStars, 0, 13);
      s.readBooleans(stageDone, 0, 13);
      carPower = s.readInt();
      carWeight = s.readInt();
      carGrip = s.readInt();
      carGear = s.readInt();
      autoShift = s.readBoolean();
      maxEnergy = s.readInt();
      garageSlots = s.readInt();
      sponsorSlots = s.readInt();
      s.readBooleans(eventDone, 0, 18);
      s.readInt();
    }
  }
}

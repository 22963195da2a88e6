/**
 * Tracks per-racer scoring state across one or more slots and computes
 * averaged scores for the current mode. Extends {@link CareerData} which
 * holds the shared static fields.
 */
public final class ScoreTracker extends CareerData {
    /** Total number of slots this tracker may use. */
    public int slotCount;
    /** Minimum level required for a slot to be considered scoreable. */
    public int minLevel;
    /** Number of times {@link #accumulate(Player2)} adds the player's points. */
    public int rounds;
    public int unusedD;
    /** Currently selected scoring mode. */
    public int mode;
    public int speed;
    public int level;
    public int[] xLow = new int[8];
    public int[] xHigh = new int[8];
    public int[] yLow = new int[8];
    public int[] yHigh = new int[8];
    public int[] tailLow = new int[5];
    public int[] tailHigh = new int[5];
    /** Global settings block. */
    public SettingsBlock settings;
    /** Per-slot accumulated stats (up to 10 slots). */
    public SlotStats[] slots = new SlotStats[10];

    public ScoreTracker() {
        if (CareerData.opponentEngine == null) {
            CareerData.opponentEngine = new Engine();
        }
        this.settings = new SettingsBlock();
        this.settings.rowCount = 2;
        this.settings.colCount = 2;
        this.settings.maxFrames = 4;
        this.settings.maxSteps = 8;
        for (int i = 0; i < 10; ++i) {
            this.slots[i] = new SlotStats();
        }
    }

    public final IntList encodePoint(int slotIndex) {
        IntList list = new IntList();
        list.add(this.xLow[slotIndex] + 1 + (this.xHigh[slotIndex] << 8));
        list.add(this.yLow[slotIndex] + 1 + (this.yHigh[slotIndex] << 8));
        return list;
    }

    public final IntList encodeModePoints() {
        IntList list = new IntList();
        int count = switch (this.mode) {
            case 301 -> 0;
            case 302 -> 3;
            case 303 -> 4;
            case 304 -> 5;
            default -> 0;
        };
        for (int i = 0; i < count; ++i) {
            list.add(this.tailLow[i] + 1 + (this.tailHigh[i] << 8));
        }
        return list;
    }

    /** Maximum supported slot count. */
    public static int getMaxSlots() {
        return 8;
    }

    public final void clearSlot(int slotIndex) {
        for (int i = 0; i < 10; ++i) {
            this.slots[slotIndex].pointsA[i] = 0;
            this.slots[slotIndex].pointsB[i] = 0;
            this.slots[slotIndex].placements[i] = 0;
            this.slots[slotIndex].counts[i] = 0;
        }
        for (int i = 0; i < 6; ++i) {
            for (int j = 0; j < 10; ++j) {
                this.slots[slotIndex].table[i][j] = 0;
            }
        }
    }

    public final void recordHit(int slotIndex, int code) {
        ++this.slots[slotIndex].placements[code - 401];
        ++this.slots[slotIndex].total;
        int n = this.mode - 301;
        ++this.slots[slotIndex].table[n][code - 401];
        ++this.slots[slotIndex].counts[n];
    }

    /**
     * Walks the slot ring starting after {@code start}, accumulating scores
     * for every slot that is finished or is active and has reached
     * {@link #minLevel}, then stores the average win score and average fame into
     * {@link CareerData#sponsorCount} and {@link CareerData#pendingRaces}.
     *
     * @return {@code true} if at least one slot qualified, {@code false} otherwise.
     */
    public final boolean pickBestSlot(final int start) {
        int sumPoints = 0;
        boolean wrapped = false;
        int sumFame = 0;
        int count = 0;
        int idx = start + 1;
        while (idx != start) {
            if (idx >= this.slotCount) {
                if (wrapped) {
                    break;
                }
                idx = 0;
                wrapped = true;
            }
            if (CareerData.playerCount > idx) {
                final Player2 r = CareerData.players[idx];
                boolean qualifies = false;
                final Slot slot = r.slots[idx];
                if (r.finished) {
                    qualifies = true;
                } else if (!slot.active) {
                    qualifies = false;
                } else if (slot.progress >= this.minLevel) {
                    qualifies = true;
                }
                if (qualifies) {
                    this.computeScore(idx, this.mode);
                    if (CareerData.seatActions >= 5) {
                        sumPoints += CareerData.seatLooseness;
                        sumFame += CareerData.seatActions;
                        ++count;
                    }
                }
            }
            ++idx;
        }
        if (count == 0) {
            return false;
        }
        final int avgWins = sumPoints / count;
        final int avgFame = sumFame / count;
        if (count == 0) {
            return false;
        }
        CareerData.tableLooseness = avgWins;
        CareerData.tableActions = avgFame;
        return true;
    }

    private void computeScore(final int slotIndex, final int modeCode) {
        final SlotStats stats = this.slots[slotIndex];
        int count = stats.counts[modeCode - 301];
        final int pointsA = stats.pointsA[modeCode - 301];
        final int pointsB = stats.pointsB[modeCode - 301];
        final int total = pointsA + pointsB;
        if (count < 1) {
            count = 1;
        }
        CareerData.seatLooseness = total * 100 / count;
        CareerData.seatActions = count;
    }

    /** Accumulates {@code points} into {@link CareerData#pendingMoney} and {@code pendingEnergy} for {@code this.rounds}. */
    public final void accumulate(final Player2 player) {
        CareerData.stackTimesSeats = 0;
        CareerData.pendingEnergy = 0;
        final int count = this.rounds;
        for (int i = 0; i < count; ++i) {
            CareerData.stackTimesSeats += player.points;
            CareerData.pendingEnergy += player.points;
        }
    }

}

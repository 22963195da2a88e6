/**
 * The hand's record: each seat's hole cards, the board by betting round and
 * each seat's action counts, from which the opponents read how loosely the
 * table plays. Extends {@link CareerData} which holds the shared static fields.
 */
public final class ScoreTracker extends CareerData {
    /** Number of seats at the table. */
    public int tableSize;
    /** Hands a seat must have been dealt before its actions count for the table's looseness. */
    public int minHands;
    /** Seats still in: {@link #measureStack(Player2)} multiplies a stack by it. */
    public int seatsLeft;
    public int unusedD;
    /** The betting round: 301 pre-flop, 302 flop, 303 turn, 304 river. */
    public int bettingRound;
    public int speed;
    public int level;
    public int[] firstCardRank = new int[8];
    public int[] firstCardSuit = new int[8];
    public int[] secondCardRank = new int[8];
    public int[] secondCardSuit = new int[8];
    public int[] boardRank = new int[5];
    public int[] boardSuit = new int[5];
    /** The deal's shape: hole cards per seat. */
    public SettingsBlock settings;
    /** Each seat's action counts (up to 10 seats). */
    public SlotStats[] seatStats = new SlotStats[10];

    /**
     * The shared static engine is created by the first tracker only; later trackers reuse it.
     */
    public ScoreTracker() {
        if (CareerData.opponentEngine == null) {
            CareerData.opponentEngine = new Engine();
        }
        this.settings = new SettingsBlock();
        this.settings.holeCardCount = 2;
        this.settings.colCount = 2;
        this.settings.maxFrames = 4;
        this.settings.maxSteps = 8;
        for (int i = 0; i < 10; ++i) {
            this.seatStats[i] = new SlotStats();
        }
    }

    public final IntList holeCards(int slotIndex) {
        IntList list = new IntList();
        // A card packs rank + 1 into the low byte and the suit from bit 8 up. For example, rank 12
        // and suit 3 give 13 + 768 = 781.
        list.add(this.firstCardRank[slotIndex] + 1 + (this.firstCardSuit[slotIndex] << 8));
        list.add(this.secondCardRank[slotIndex] + 1 + (this.secondCardSuit[slotIndex] << 8));
        return list;
    }

    public final IntList boardCards() {
        IntList list = new IntList();
        // Flop shows 3 board cards, turn 4 and river 5. Pre-flop and any unknown round code give
        // an empty list.
        int count = switch (this.bettingRound) {
            case 301 -> 0;
            case 302 -> 3;
            case 303 -> 4;
            case 304 -> 5;
            default -> 0;
        };
        for (int i = 0; i < count; ++i) {
            list.add(this.boardRank[i] + 1 + (this.boardSuit[i] << 8));
        }
        return list;
    }

    /** Maximum supported slot count. */
    public static int getMaxSlots() {
        return 8;
    }

    public final void clearSlot(int slotIndex) {
        // This clears 10 entries per action array and all 6×10 round/code cells; total is not
        // touched here.
        for (int i = 0; i < 10; ++i) {
            this.seatStats[slotIndex].raises[i] = 0;
            this.seatStats[slotIndex].calls[i] = 0;
            this.seatStats[slotIndex].actionsByCode[i] = 0;
            this.seatStats[slotIndex].actionsByRound[i] = 0;
        }
        for (int i = 0; i < 6; ++i) {
            for (int j = 0; j < 10; ++j) {
                this.seatStats[slotIndex].actionsByRoundAndCode[i][j] = 0;
            }
        }
    }

    public final void recordAction(int slotIndex, int code) {
        // Action codes run from 401, so code must be 401..410 to fit the 10-entry arrays.
        ++this.seatStats[slotIndex].actionsByCode[code - 401];
        ++this.seatStats[slotIndex].total;
        // Round index is bettingRound - 301, and it must stay below 6 for actionsByRoundAndCode.
        int round = this.bettingRound - 301;
        ++this.seatStats[slotIndex].actionsByRoundAndCode[round][code - 401];
        ++this.seatStats[slotIndex].actionsByRound[round];
    }

    /**
     * Walks the seat ring starting after {@code start}, measuring in the current
     * betting round every seat that is eliminated, or in play and dealt at least
     * {@link #minHands} hands; over those with 5 actions or more, stores the average
     * per cent of actions that put chips in (raises and calls) into
     * {@link CareerData#tableLooseness} and the average action count into
     * {@link CareerData#tableActions}.
     *
     * @return {@code true} if at least one seat counted, {@code false} otherwise.
     */
    public final boolean measureLooseness(final int start) {
        int sumRates = 0;
        boolean wrapped = false;
        int sumActions = 0;
        int count = 0;
        int idx = start + 1;
        // Wraps to seat 0 once at tableSize. A second wrap ends the walk, which only happens when
        // start is at or beyond tableSize.
        while (idx != start) {
            if (idx >= this.tableSize) {
                if (wrapped) {
                    break;
                }
                idx = 0;
                wrapped = true;
            }
            // Seats with no player are skipped.
            if (CareerData.playerCount > idx) {
                final Player2 r = CareerData.players[idx];
                boolean qualifies = false;
                final Slot slot = r.seats[idx];
                // An eliminated player counts even when its seat is not in play.
                if (r.eliminated) {
                    qualifies = true;
                } else if (!slot.inPlay) {
                    qualifies = false;
                } else if (slot.handsDealt >= this.minHands) {
                    qualifies = true;
                }
                if (qualifies) {
                    this.measureSeat(idx, this.bettingRound);
                    // Seats with fewer than 5 actions this round are left out of both averages.
                    if (CareerData.seatActions >= 5) {
                        sumRates += CareerData.seatLooseness;
                        sumActions += CareerData.seatActions;
                        ++count;
                    }
                }
            }
            ++idx;
        }
        if (count == 0) {
            return false;
        }
        // Integer averages truncate, so seat rates 40 and 55 average to 47.
        final int avgRate = sumRates / count;
        final int avgActions = sumActions / count;
        CareerData.tableLooseness = avgRate;
        CareerData.tableActions = avgActions;
        return true;
    }

    private void measureSeat(final int slotIndex, final int roundCode) {
        final SlotStats stats = this.seatStats[slotIndex];
        int count = stats.actionsByRound[roundCode - 301];
        final int raises = stats.raises[roundCode - 301];
        final int calls = stats.calls[roundCode - 301];
        final int total = raises + calls;
        // A floor of 1 avoids division by zero; a silent seat reports 0 per cent over 1 action.
        if (count < 1) {
            count = 1;
        }
        // For example, 3 raises and 2 calls over 8 actions gives 500 / 8 = 62.
        CareerData.seatLooseness = total * 100 / count;
        CareerData.seatActions = count;
    }

    /** Sets {@link CareerData#stackTimesSeats} and {@code pendingEnergy} to the player's chips times {@link #seatsLeft}. */
    public final void measureStack(final Player2 player) {
        CareerData.stackTimesSeats = 0;
        CareerData.pendingEnergy = 0;
        // Repeated addition gives chips × seatsLeft; if seatsLeft is zero or negative, both stay
        // 0.
        for (int i = 0; i < this.seatsLeft; ++i) {
            CareerData.stackTimesSeats += player.chips;
            CareerData.pendingEnergy += player.chips;
        }
    }

}

/*
 * Plays the computer seats. decide estimates a seat's chances with equity, which deals the unseen
 * cards at random many times and ranks each seven-card hand with evaluate. It then adds noise that
 * shrinks with skill and compares the result with a raise bar and a pot-odds bar. evaluate packs a
 * hand into one int, so a higher int is a stronger hand and equal ints tie. The scratch arrays and
 * the random source are static, so each call overwrites the buffers the previous call used.
 */
import java.util.Random;

// The opponents' play and the ranking of hands. A card is rank + 1 + (suit << 8), rank 0..12 = 2..A,
// as ScoreTracker.holeCards gives it.
public final class Engine {
    /**
     * Screen also draws from this generator for its opponent picks, the first dealer and think
     * times.
     */
    static Random random = new Random();
    /** The raise-to total of the last decide() that returned 2. */
    public int amount;
    /**
     * Scratch for evaluate: the number of cards of each rank, and for each suit a 13-bit mask of
     * the ranks held.
     */
    private static int[] counts = new int[13];
    private static int[] suitBits = new int[4];
    /**
     * Scratch for equity: deck holds the unseen cards, hand the seat's seven cards and other an
     * opponent's, both sharing the board in slots 2..6.
     */
    private static int[] deck = new int[52];
    private static int[] hand = new int[7];
    private static int[] other = new int[7];

    /** Fills d with the 52 cards in a random order. */
    static void shuffle(int[] d) {
        // The ordered deck comes first: i = 27 gives rank index 1 of suit 2, the value 2 + (2 <<
        // 8).
        for (int i = 0; i < 52; i++) {
            d[i] = i % 13 + 1 + (i / 13 << 8);
        }
        for (int i = 51; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int c = d[i];
            d[i] = d[j];
            d[j] = c;
        }
    }

    /** The best five of the n cards: category (0 high card .. 8 straight flush) << 20, then the deciding ranks. */
    static int evaluate(int[] c, int n) {
        int bits = 0;
        for (int i = 0; i < 13; i++) {
            counts[i] = 0;
        }
        for (int i = 0; i < 4; i++) {
            suitBits[i] = 0;
        }
        for (int i = 0; i < n; i++) {
            int r = (c[i] & 255) - 1;
            counts[r]++;
            suitBits[c[i] >> 8] |= 1 << r;
            bits |= 1 << r;
        }
        // A suit holding five or more cards settles the hand at once, because with at most seven
        // cards no quads or full house can sit beside a flush.
        for (int s = 0; s < 4; s++) {
            int k = 0;
            for (int m = suitBits[s]; m != 0; m &= m - 1) {
                k++;
            }
            if (k >= 5) {
                int h = straightHigh(suitBits[s]);
                return h >= 0 ? 8 << 20 | h : 5 << 20 | kickers(suitBits[s], 5);
            }
        }
        int quad = -1, trip = -1, pair = -1, pair2 = -1;
        // Scanning from the ace down, the first trips found is the highest. A second trips falls
        // to the pair branch, so three kings and three fives read as kings full of fives.
        for (int r = 12; r >= 0; r--) {
            if (counts[r] == 4) {
                quad = r;
            } else if (counts[r] == 3 && trip < 0) {
                trip = r;
            } else if (counts[r] >= 2) {
                if (pair < 0) {
                    pair = r;
                } else if (pair2 < 0) {
                    pair2 = r;
                }
            }
        }
        if (quad >= 0) {
            return 7 << 20 | quad << 4 | kickers(bits & ~(1 << quad), 1);
        }
        if (trip >= 0 && pair >= 0) {
            return 6 << 20 | trip << 4 | pair;
        }
        int h = straightHigh(bits);
        if (h >= 0) {
            return 4 << 20 | h;
        }
        if (trip >= 0) {
            return 3 << 20 | trip << 8 | kickers(bits & ~(1 << trip), 2);
        }
        if (pair2 >= 0) {
            return 2 << 20 | pair << 8 | pair2 << 4 | kickers(bits & ~(1 << pair) & ~(1 << pair2), 1);
        }
        if (pair >= 0) {
            // Example: a pair of jacks (index 9) with A, 8 and 4 gives 1 << 20 | 9 << 12 | 13 << 8
            // | 7 << 4 | 3.
            return 1 << 20 | pair << 12 | kickers(bits & ~(1 << pair), 3);
        }
        return kickers(bits, 5);
    }

    /** The k highest ranks (+1) in the mask, highest first, 4 bits each. */
    private static int kickers(int mask, int k) {
        int v = 0;
        for (int r = 12; r >= 0 && k > 0; r--) {
            if ((mask & 1 << r) != 0) {
                v = v << 4 | r + 1;
                k--;
            }
        }
        // Shifts by 4 for each missing rank so that fewer than k ranks still line up: an ace and a
        // king with k = 3 give 0xDC0.
        return v << 4 * k;
    }

    /**
     * Returns the top rank index of the highest five ranks in a row, or -1. Windows run from
     * ace-high (h = 12) down to six-high (h = 4). 0x100F is the ace with 2 to 5, whose high card
     * is the five (3).
     */
    private static int straightHigh(int mask) {
        for (int h = 12; h >= 4; h--) {
            if ((mask >> h - 4 & 31) == 31) {
                return h;
            }
        }
        return (mask & 0x100F) == 0x100F ? 3 : -1;
    }

    /** Per mille of the pots the hand (known[0..1], board known[2..1+nb]) wins against opp random hands. */
    static int equity(int[] known, int nb, int opp, int trials) {
        int n = 0;
        for (int i = 0; i < 52; i++) {
            int c = i % 13 + 1 + (i / 13 << 8);
            int j = 0;
            while (j < 2 + nb && known[j] != c) {
                j++;
            }
            if (j == 2 + nb) {
                deck[n++] = c;
            }
        }
        int score = 0;
        // known may be the hand buffer itself, as decide passes it: only slots below 2 + nb are
        // read, and those are copied onto themselves.
        for (int t = 0; t < trials; t++) {
            int m = n;
            for (int i = 0; i < 7; i++) {
                if (i < 2 + nb) {
                    hand[i] = known[i];
                } else {
                    // Each drawn card is swapped to the end of the live range, which then shrinks,
                    // so no card repeats within a trial. The deck stays permuted for the next
                    // trial but holds the same cards.
                    int k = random.nextInt(m--);
                    hand[i] = deck[k];
                    deck[k] = deck[m];
                    deck[m] = hand[i];
                }
                other[i] = hand[i];
            }
            int mine = evaluate(hand, 7);
            // 2 is a win, 1 a tie and 0 a loss. One better opponent ends the trial, while a tie
            // with one opponent and a win over another stays a tie.
            int result = 2;
            for (int o = 0; o < opp && result > 0; o++) {
                for (int i = 0; i < 2; i++) {
                    int k = random.nextInt(m--);
                    other[i] = deck[k];
                    deck[k] = deck[m];
                    deck[m] = other[i];
                }
                int v = evaluate(other, 7);
                if (v > mine) {
                    result = 0;
                } else if (v == mine) {
                    result = 1;
                }
            }
            score += result;
        }
        // Scales to per mille: all wins give 2 * trials * 500 / trials = 1000, and all ties give
        // 500.
        return score * 500 / trials;
    }

    /** Seat s's decision at table t: 0 fold, 1 check or call, 2 raise to amount, 3 all-in. */
    public int decide(Screen t, int s) {
        ScoreTracker st = CareerData.handRecord;
        Player2 p = CareerData.players[s];
        IntList own = st.holeCards(s);
        IntList board = st.boardCards();
        int nb = board.size();
        hand[0] = own.get(0);
        hand[1] = own.get(1);
        for (int i = 0; i < nb; i++) {
            hand[2 + i] = board.get(i);
        }
        int opp = t.countIn() - 1;
        int skill = t.strength;
        int eq = equity(hand, nb, opp, 100 + skill * 8);
        // Noise of up to (20 - skill) * 100 / 40 per mille either way: ±50 at skill 0, none at
        // skill 20.
        eq += (random.nextInt(201) - 100) * (20 - skill) / 40;
        int fair = 1000 / (opp + 1);
        int pot = t.potTotal();
        int toCall = t.curBet - t.bet[s];
        int call = toCall < p.chips ? toCall : p.chips;
        // the table's play: loose tables are called lighter by the skilled players
        int loose = st.measureLooseness(s) ? CareerData.tableLooseness : 40;
        // a stack above the average plays a little more boldly
        st.seatsLeft = t.left;
        st.measureStack(p);
        // Raises at 1.5 or 1.75 times the even share, the lower bar when stackTimesSeats exceeds
        // totalChips. With 3 opponents the share is 250, giving 375 or 437.
        int raiseAt = fair * (CareerData.stackTimesSeats > t.totalChips ? 150 : 175) / 100;
        if (eq >= raiseAt && p.chips > call) {
            int by = (pot + call) * (2 + random.nextInt(3)) / 4;
            amount = t.curBet + (by > t.minRaise ? by : t.minRaise);
            // Goes all in when the raise would take two thirds of the stack or the stack is under
            // 8 big blinds.
            return amount - t.bet[s] >= p.chips * 2 / 3 || p.chips < t.bb * 8 ? 3 : 2;
        }
        if (call == 0) {
            if (opp <= 2 && random.nextInt(100) < 4 + skill / 2 && p.chips > t.bb * 4) {
                amount = t.curBet + (pot / 2 > t.minRaise ? pot / 2 : t.minRaise);
                return 2;
            }
            return 1;
        }
        // Pot odds in per mille, lowered by skill and looseness: pot 300, call 100, skill 10 and
        // loose 40 give 250 - 30 - 0 = 220.
        int need = call * 1000 / (pot + call) - (16 - skill) * 5 - (loose - 40) * skill / 32;
        return eq >= need ? 1 : 0;
    }
}

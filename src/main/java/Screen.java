/*
 * Runs one poker tournament as a phase machine driven by update. NEXT deals a hand, and TURN waits
 * for the player's input or, after a think timer, for Engine.decide. COLLECT closes the street,
 * SHOW displays the winners, OVER shows the player's place and LEAVE passes to another game state.
 * advance, act, endStreet, showdown and endHand move between phases, each setting timer, which
 * update lowers by the frame time. Per-seat arrays hold the shared state (bet this street, put
 * this hand, folded, acted, place), while cards live in handRecord.
 */
import javax.microedition.lcdui.Graphics;

// The poker table (game states 9-11): a No-Limit Texas Hold'em sit-and-go for CareerData.seatCount seats with
// the player in seat 0 at the bottom; the opponents decide through Engine; ScoreTracker keeps the hand's record.
public final class Screen extends CareerData {
    /**
     * Table coordinates are on a 272 x 300 grid; sx and sy scale them to baseWidth x baseHeight,
     * which init sets to the screen size.
     */
    static int baseWidth = 240, baseHeight = 320;
    static int widthDivisor = 272, heightDivisor = 300;
    // seatLayout rows (seat directions) clockwise from the player: 8 seats, then 5 seats
    private static final int[] DIRS = { 5, 6, 7, 0, 1, 2, 3, 4, 5, 7, 0, 2, 3 };
    private static final int HANDS_PER_LEVEL = 6;
    static final int NEXT = 0, TURN = 1, COLLECT = 2, SHOW = 3, OVER = 4, LEAVE = 5;

    /**
     * Prizes for places 1 to 3, indexed by place - 1.
     */
    public int[] prizes = new int[3];
    /**
     * curBet is the highest bet this street and minRaise the size of the last raise. street runs
     * from 0 to 3, and actor is -1 when no seat is due. left counts seats not yet eliminated, and
     * timer counts down by GameCanvas.frameDelta.
     */
    int tableSize, strength, bb, level, hands, dealer, actor, curBet, minRaise, street, phase, timer, left, totalChips;
    /**
     * choice is the player's highlighted button, 0 fold to 3 all-in, and raiseTo the raise target.
     * winners is a bitmask of the seats winning the main pot, and pots counts the entries
     * buildPots filled.
     */
    int choice, raiseTo, winners, pots;
    /**
     * shown turns the live opponents' cards face up. allIn, once set, stays set until setup runs
     * again.
     */
    boolean started, shown, allIn;
    String msg = "";
    /**
     * bet is what a seat put in this street and put what it put in this hand. place is 0 while in
     * play, else the finishing place. startChips is the stack at the deal, used to order
     * eliminations.
     */
    int[] bet = new int[8], put = new int[8], place = new int[8], startChips = new int[8];
    /**
     * said holds the string id of a seat's last action (500 to 505) or 0. cast is the opponent
     * index 0..12 behind a seat's portrait, name and colour.
     */
    int[] said = new int[8], cast = new int[8], potAmt = new int[8], potMask = new int[8];
    /**
     * folded is also set for eliminated seats at every deal, and acted clears for all seats
     * whenever the bet goes up.
     */
    boolean[] folded = new boolean[8], acted = new boolean[8];
    private int[] deck = new int[52];
    private int[] cards = new int[7];

    /** Requests the tiles the table draws and picks the opponents (tiles 126.., names 540.., colours opponentColors). */
    public void init() {
        baseWidth = GameCanvas.screenWidth;
        baseHeight = GameCanvas.screenHeight;
        SpriteManager.clearRequests();
        SpriteManager.markTiles(tableTiles, 0);
        SpriteManager.markTiles(seatHandTiles, 0);
        // step is 1 to 12 and 13 is prime, so first + s * step mod 13 gives distinct opponents.
        // For example, first 4 and step 3 pick 7, 10, 0 and 3 for seats 1 to 4.
        int first = Engine.random.nextInt(13), step = 1 + Engine.random.nextInt(12);
        for (int s = 1; s < seatCount; s++) {
            cast[s] = (first + s * step) % 13;
            SpriteManager.requestTile(126 + cast[s]);
        }
    }

    /** (Re)starts the tournament with the set-up of the career venue or the quick game. */
    public void start() {
        // Skill is quickGameSkill, or else twice townData[currentTown][6]; the portraits use the
        // cast picked by init.
        setup(seatCount, quickGame ? quickGameSkill : townData[currentTown][6] * 2, stake);
        seatFigures = new Sponsor[tableSize];
        for (int s = 0; s < tableSize; s++) {
            Sponsor sp = seatFigures[s] = new Sponsor();
            int d = dir(s);
            sp.placeAt(d, getSeatCoord(d, 2), getSeatCoord(d, 3));
            sp.portraitTile = 126 + cast[s];
            // The player's figure stays inactive, so anim skips seat 0.
            sp.active = s > 0;
        }
        started = true;
    }

    void setup(int seats, int skill, int buyIn) {
        tableSize = seats;
        strength = skill;
        seatFigures = null;
        handRecord = new ScoreTracker();
        handRecord.tableSize = tableSize;
        handRecord.minHands = 2;
        players = new Player2[tableSize];
        playerCount = tableSize;
        // Each stack is ten buy-ins, or 1000 chips when buyIn is 0 or less: a 200 buy-in gives
        // 2000.
        int chips = buyIn > 0 ? buyIn * 10 : 1000;
        for (int s = 0; s < tableSize; s++) {
            Player2 p = players[s] = new Player2();
            p.chips = chips;
            p.seats[s] = new Slot();
            p.seats[s].inPlay = true;
            handRecord.clearSlot(s);
            place[s] = bet[s] = put[s] = said[s] = 0;
            folded[s] = false;
        }
        handRecord.seatsLeft = tableSize;
        // totalChips keeps the stackTimesSeats that measureStack leaves for the player's starting
        // stack, and Engine.decide compares later values with it.
        handRecord.measureStack(players[0]);
        totalChips = stackTimesSeats;
        left = tableSize;
        // Starts at the first level whose big blind times 40 reaches the stack, or else at the
        // last level. With 2000 chips, that is the first big blind of 50 or more.
        for (level = 0; level < blindLevels.length - 1 && blindLevels[level] * 40 < chips; level++) {
        }
        bb = blindLevels[level];
        int pool = buyIn * tableSize;
        // 50, 30 and 20 percent of the pool, with the remainder going to third so the three add up
        // to the pool: a pool of 1010 pays 505, 303 and 202.
        prizes[0] = pool / 2;
        prizes[1] = pool * 3 / 10;
        prizes[2] = pool - prizes[0] - prizes[1];
        if (!quickGame && (venueType == 552 || venueType == 553)) {
            // the transport and the Grand Final pay the winner the buy-in back (the vehicle or the town is the prize)
            prizes[0] = buyIn;
            prizes[1] = prizes[2] = 0;
        }
        hands = pots = curBet = timer = 0;
        // startHand moves the button before dealing, so the first dealer is the seat after this
        // random one.
        dealer = Engine.random.nextInt(tableSize);
        phase = NEXT;
        msg = "";
        shown = allIn = false;
    }

    private int dir(int s) {
        // Five-seat tables read the second block of DIRS, starting at index 8.
        return DIRS[(tableSize == 5 ? 8 : 0) + s];
    }

    private int next(int s) {
        // Skips eliminated seats, and needs at least one seat still in play.
        do {
            s = (s + 1) % tableSize;
        } while (place[s] != 0);
        return s;
    }

    private boolean canAct(int s) {
        // Folded seats and all-in seats (no chips left) take no turn.
        return !folded[s] && players[s].chips > 0;
    }

    int countIn() {
        int c = 0;
        for (int s = 0; s < tableSize; s++) {
            // All-in seats still count as being in the hand.
            if (!folded[s]) {
                c++;
            }
        }
        return c;
    }

    int potTotal() {
        int t = 0;
        for (int s = 0; s < tableSize; s++) {
            // Chips put in by folded seats stay in the total.
            t += put[s];
        }
        return t;
    }

    private void pay(int s, int amount) {
        Player2 p = players[s];
        // A short stack pays what it has and is then all in; this also covers a blind larger than
        // the stack.
        if (amount > p.chips) {
            amount = p.chips;
        }
        p.chips -= amount;
        bet[s] += amount;
        put[s] += amount;
    }

    void startHand() {
        hands++;
        // hands already counts this deal, so the blinds rise before hands 7, 13, 19 and so on,
        // while levels remain.
        if (hands > 1 && (hands - 1) % HANDS_PER_LEVEL == 0 && level < blindLevels.length - 1) {
            bb = blindLevels[++level];
        }
        for (int s = 0; s < tableSize; s++) {
            bet[s] = put[s] = said[s] = 0;
            // Eliminated seats enter every hand already folded.
            folded[s] = place[s] != 0;
            acted[s] = false;
            startChips[s] = players[s].chips;
            if (place[s] == 0) {
                players[s].seats[s].handsDealt++;
            }
        }
        dealer = next(dealer);
        // Heads-up, the dealer posts the small blind; otherwise the seat after the dealer does.
        int sb = left == 2 ? dealer : next(dealer);
        int big = next(sb);
        pay(sb, bb / 2);
        pay(big, bb);
        // The larger of the two bets is used, since a short big blind may have paid less than the
        // small blind.
        curBet = bet[sb] > bet[big] ? bet[sb] : bet[big];
        minRaise = bb;
        Engine.shuffle(deck);
        ScoreTracker st = handRecord;
        int k = 0;
        // One card per round goes to each seat in play, starting at the small blind, stored in
        // handRecord as rank index 0..12 and suit.
        for (int r = 0; r < st.settings.holeCardCount; r++) {
            for (int i = 0; i < tableSize; i++) {
                int s = (sb + i) % tableSize;
                if (place[s] == 0) {
                    int c = deck[k++];
                    if (r == 0) {
                        st.firstCardRank[s] = (c & 255) - 1;
                        st.firstCardSuit[s] = c >> 8;
                    } else {
                        st.secondCardRank[s] = (c & 255) - 1;
                        st.secondCardSuit[s] = c >> 8;
                    }
                }
            }
        }
        // The whole board is taken from the deck at the deal, straight after the hole cards.
        for (int i = 0; i < 5; i++) {
            st.boardRank[i] = (deck[k] & 255) - 1;
            st.boardSuit[i] = deck[k++] >> 8;
        }
        street = 0;
        st.bettingRound = 301;
        shown = false;
        winners = 0;
        msg = "";
        GameCanvas.playEffect(11);
        // advance searches from the seat after actor, so before the flop the first turn falls
        // after the big blind.
        actor = big;
        advance();
    }

    /** Passes the turn on; when nobody is left to act, the betting round closes. */
    private void advance() {
        int live = countIn(), able = 0;
        for (int s = 0; s < tableSize; s++) {
            if (canAct(s)) {
                able++;
            }
        }
        int from = actor;
        actor = -1;
        // A seat is due if it owes chips, or if it has not acted while some other seat can still
        // act. With only one live seat, nobody is due.
        for (int i = 1; i <= tableSize && live > 1; i++) {
            int s = (from + i) % tableSize;
            if (canAct(s) && (bet[s] < curBet || !acted[s] && able > 1)) {
                actor = s;
                break;
            }
        }
        if (actor < 0) {
            phase = COLLECT;
            timer = 700;
            // Two or more live seats with at most one able to bet means the hand runs out all in,
            // so the cards turn face up.
            shown |= live > 1 && able <= 1;
        } else {
            phase = TURN;
            choice = 1;
            int max = bet[actor] + players[actor].chips;
            // The default raise target is a minimum raise, capped by what the actor can put in.
            raiseTo = curBet + minRaise < max ? curBet + minRaise : max;
            // Opponents think for 200 to 799 once the player has folded, and 500 to 1099
            // otherwise.
            timer = (folded[0] ? 200 : 500) + Engine.random.nextInt(600);
            anim(actor, 5);
        }
    }

    /** The actor's action: 0 fold, 1 check or call, 2 raise to amount, 3 all-in. */
    void act(int a, int amount) {
        int s = actor;
        Player2 p = players[s];
        int toCall = curBet - bet[s];
        anim(s, 6);
        SlotStats st = handRecord.seatStats[s];
        // said starts as 500 + a and is then corrected: 501 check, 502 call, 503 raise, 505 first
        // bet, and 504 once the stack is empty.
        said[s] = 500 + a;
        if (a == 0) {
            folded[s] = true;
            GameCanvas.playEffect(12);
        } else if (a == 1 && toCall == 0) {
            said[s] = 501;
            GameCanvas.playEffect(16);
        } else {
            if (a == 1) {
                amount = curBet;
                said[s] = 502;
            } else if (a == 3) {
                amount = bet[s] + p.chips;
            } else {
                // A raise below the minimum is lifted to curBet + minRaise, and pay then caps it
                // at the stack.
                if (amount < curBet + minRaise) {
                    amount = curBet + minRaise;
                }
                said[s] = curBet == 0 ? 505 : 503;
            }
            pay(s, amount - bet[s]);
            GameCanvas.playEffect(13);
            if (p.chips == 0) {
                said[s] = 504;
                allIn = true;
            }
            // Any bet above curBet reopens the action for every seat, and minRaise grows only with
            // a bigger raise. For example, curBet 100 and minRaise 100 with a raise to 350 make
            // them 350 and 250.
            if (bet[s] > curBet) {
                if (bet[s] - curBet > minRaise) {
                    minRaise = bet[s] - curBet;
                }
                curBet = bet[s];
                for (int i = 0; i < tableSize; i++) {
                    acted[i] = false;
                }
                st.raises[street]++;
            } else {
                st.calls[street]++;
            }
        }
        acted[s] = true;
        // 0 fold, 1 check, 2 call, 3 bet or raise, 4 all-in: action codes 401.., balloons 346..
        int code = said[s] == 505 ? 3 : said[s] - 500;
        handRecord.recordAction(s, 401 + code);
        // Codes 0 to 2 map straight to animations; a raise (3) plays the bet animation and all-in
        // (4) plays the all-in one.
        anim(s, code < 3 ? code : code - 1);
        // Opponents show a balloon for every all-in, and for one action in three otherwise.
        if (s > 0 && (code == 4 || Engine.random.nextInt(3) == 0) && seatFigures != null) {
            seatFigures[s].setText(code);
        }
        advance();
    }

    /** Closes a betting round: an uncontested pot, the showdown, or the next card. */
    void endStreet() {
        int last = 0;
        for (int s = 0; s < tableSize; s++) {
            bet[s] = 0;
            acted[s] = false;
            if (!folded[s]) {
                // Folded seats keep their fold label, while the live seats' labels clear for the
                // next street.
                said[s] = 0;
                // last ends as the highest-numbered live seat, which wins when it is the only one
                // left.
                last = s;
            }
        }
        // An uncontested pot goes whole to the remaining seat, with no showdown.
        if (countIn() == 1) {
            int pot = potTotal();
            players[last].chips += pot;
            winners = 1 << last;
            msg = name(last) + " " + Strings.getString(511) + " " + pot;
            endShow();
        } else if (street == 3) {
            showdown();
        } else {
            handRecord.bettingRound = 301 + ++street;
            curBet = 0;
            minRaise = bb;
            GameCanvas.playEffect(11);
            // Starting from the dealer, the first turn goes to the first able seat after the
            // button.
            actor = dealer;
            advance();
        }
    }

    /**
     * The main pot and the side pots from what each seat put in, with the seats that can win each: a pot ends where
     * an all-in caps a seat, or at the most put in (while bets are open, the open pot takes the rest).
     */
    void buildPots() {
        pots = 0;
        int prev = 0, top = 0;
        for (int s = 0; s < tableSize; s++) {
            // top is the most put in by any live seat.
            if (!folded[s] && put[s] > top) {
                top = put[s];
            }
        }
        for (;;) {
            int lv = Integer.MAX_VALUE;
            for (int s = 0; s < tableSize; s++) {
                // A pot level is the put of a live seat that is all in or at top, taken in rising
                // order above prev.
                if (!folded[s] && put[s] > prev && put[s] < lv && (players[s].chips == 0 || put[s] == top)) {
                    lv = put[s];
                }
            }
            if (lv == Integer.MAX_VALUE) {
                break;
            }
            int amt = 0, mask = 0;
            for (int s = 0; s < tableSize; s++) {
                // Every seat, folded or not, pays in the slice of its put between prev and lv.
                // Example: A is all in for 100, B and C put 300, and D folded after 50. The pots
                // are then 100 + 100 + 100 + 50 = 350 for A, B and C, and 200 + 200 = 400 for B
                // and C.
                amt += (put[s] < lv ? put[s] : lv) - (put[s] < prev ? put[s] : prev);
                if (!folded[s] && put[s] >= lv) {
                    mask |= 1 << s;
                }
            }
            potAmt[pots] = amt;
            potMask[pots++] = mask;
            prev = lv;
        }
        // Chips above the last level, such as a folded seat's larger bet, join the last pot.
        for (int s = 0; s < tableSize && pots > 0; s++) {
            if (put[s] > prev) {
                potAmt[pots - 1] += put[s] - prev;
            }
        }
    }

    /** Seat s's best hand from its cards and the board dealt so far. */
    int value(int s) {
        IntList own = handRecord.holeCards(s), board = handRecord.boardCards();
        cards[0] = own.get(0);
        cards[1] = own.get(1);
        for (int i = 0; i < board.size(); i++) {
            cards[2 + i] = board.get(i);
        }
        // Uses only the board dealt so far, so before the flop it ranks the two hole cards alone.
        return Engine.evaluate(cards, 2 + board.size());
    }

    void showdown() {
        shown = true;
        buildPots();
        int top = 0;
        String names = "";
        for (int k = 0; k < pots; k++) {
            int best = -1, cnt = 0, mask = 0;
            for (int s = 0; s < tableSize; s++) {
                if ((potMask[k] >> s & 1) != 0) {
                    int v = value(s);
                    // A better hand resets the tie mask and count, and an equal hand joins them.
                    if (v > best) {
                        best = v;
                        mask = cnt = 0;
                    }
                    if (v == best) {
                        mask |= 1 << s;
                        cnt++;
                    }
                }
            }
            // odd chips go to the first winner left of the dealer
            int share = potAmt[k] / cnt, odd = potAmt[k] - share * cnt;
            // Example: 101 chips split two ways give 50 each, and the first winner after the
            // dealer takes 51.
            for (int i = 1; i <= tableSize; i++) {
                int s = (dealer + i) % tableSize;
                if ((mask >> s & 1) != 0) {
                    players[s].chips += share + odd;
                    odd = 0;
                    if (k == 0) {
                        names += (names.length() > 0 ? ", " : "") + name(s);
                    }
                }
            }
            // Only the main pot sets winners, the names and amount in the message, and the hand
            // that is named.
            if (k == 0) {
                winners = mask;
                top = best;
            }
        }
        msg = names + " " + Strings.getString(511) + " " + potAmt[0] + " - " + handName(top);
        endShow();
    }

    private void endShow() {
        phase = SHOW;
        // Winners stay on show until this timer runs out or the key skips it. The win music plays
        // when the player is among the main pot's winners.
        timer = 3000;
        for (int s = 0; s < tableSize; s++) {
            if ((winners >> s & 1) != 0) {
                anim(s, 4);
            }
        }
        if ((winners & 1) != 0) {
            SoundManager.playMusic(6, false);
        }
    }

    /** After the pot: the broke leave (fewer chips at the start of the hand, lower place); the end for the player. */
    void endHand() {
        for (;;) {
            int out = -1;
            for (int s = 0; s < tableSize; s++) {
                // Picks the broke seat with the smallest starting stack, the lower seat on ties,
                // and repeats until no broke seat remains.
                if (place[s] == 0 && players[s].chips == 0 && (out < 0 || startChips[s] < startChips[out])) {
                    out = s;
                }
            }
            if (out < 0) {
                break;
            }
            // Each gets the worst open place: with 5 left, seats that started with 300 and 800 and
            // both bust place 5th and 4th.
            place[out] = left--;
            players[out].eliminated = true;
            players[out].seats[out].inPlay = false;
            if (seatFigures != null) {
                seatFigures[out].active = false;
            }
            SoundManager.playMusic(5, false);
        }
        // Once only one seat is left, it takes first place.
        for (int s = 0; s < tableSize && left == 1; s++) {
            if (place[s] == 0) {
                place[s] = 1;
            }
        }
        // Once the player has a place, the table ends for them.
        if (place[0] != 0) {
            phase = OVER;
            if (place[0] == 1) {
                SoundManager.playMusic(6, false);
            }
        } else {
            phase = NEXT;
            timer = 600;
        }
    }

    /** Writes the player's result where CityMapScreen.refreshVenues reads it. */
    void finish() {
        int pl = place[0];
        // Places beyond third pay nothing.
        int prize = pl <= 3 ? prizes[pl - 1] : 0;
        phase = LEAVE;
        if (quickGame) {
            return;
        }
        // A career game reports 400 + place for a paid place and 406 otherwise, and stake carries
        // the prize out.
        gameResult = prize > 0 ? 400 + pl : 406;
        stake = prize;
        if (pl == 1) {
            transportWon |= venueType == 552;
            grandFinalWon |= venueType == 553;
            pokerGamesWon++;
        }
        // The balance is net of the venue buy-in; the winnings are gross.
        pokerBalance += prize - venueBuyIn;
        pokerWinnings += prize;
        pokerGamesPlayed++;
        hint(9);
    }

    void leave() {
        if (quickGame) {
            GameCanvas.setGameState(5);
        } else if (place[0] == 1) {
            summaryType = 261;
            GameCanvas.setGameState(12);
        } else {
            GameCanvas.setGameState(6);
        }
    }

    private static boolean hint(int i) {
        // Returns true only when the tutorial actually opens, which makes update skip the rest of
        // the frame.
        if (tutorialPending[i] && hintsEnabled) {
            MenuScreen.showTutorial(i);
            return true;
        }
        return false;
    }

    public void update() {
        if (!started) {
            // The table is set up lazily on the first update.
            start();
        }
        if (MenuScreen.dialogOpen) {
            MenuScreen.updateDialog();
            return;
        }
        int k = GameCanvas.keyEvents;
        if ((k & 0x400) != 0) {
            GameCanvas.setGameState(11);
            return;
        }
        boolean mine = phase == TURN && actor == 0;
        GameCanvas.setButtonLabels(mine || phase == OVER ? 509 : 0, 510);
        for (int s = 0; s < tableSize; s++) {
            Sponsor sp = seatFigures[s];
            sp.update();
            // setChips runs only when the displayed stack differs from the real one.
            if (sp.chips != players[s].chips) {
                sp.setChips(players[s].chips);
            }
            sp.boxStyle = s == actor && phase == TURN ? 250 : folded[s] ? 285 : 215;
        }
        // An opening tutorial returns before the timer drops, so the table waits while it is
        // shown.
        if (hands == 0 && (hint(3) || hint(12)) || allIn && hint(11) || mine && hint(2)
                || phase == SHOW && shown && hint(13) || phase == OVER && place[0] > 1 && hint(17)) {
            return;
        }
        timer -= GameCanvas.frameDelta;
        switch (phase) {
        case NEXT:
            if (timer <= 0) {
                startHand();
            }
            break;
        case TURN:
            if (mine) {
                input(k);
            } else if (timer <= 0) {
                // Opponents act once the think timer set by advance runs out; decide leaves the
                // raise size in amount.
                act(opponentEngine.decide(this, actor), opponentEngine.amount);
            }
            break;
        case COLLECT:
            if (timer <= 0) {
                endStreet();
            }
            break;
        case SHOW:
            // The same key mask that confirms the player's choice in input also skips the winner
            // display.
            if (timer <= 0 || (k & 131600) != 0) {
                endHand();
            }
            break;
        case OVER:
            if ((k & 131600) != 0) {
                finish();
            }
            break;
        default:
            // LEAVE calls leave, which hands over to the next game state.
            leave();
        }
    }

    private void input(int k) {
        int chips = players[0].chips, toCall = curBet - bet[0];
        if ((k & 65537) != 0) {
            // Steps the highlighted button back or forward by one, wrapping over the four buttons:
            // back from 0 gives 3.
            choice = (choice + 3) % 4;
        }
        if ((k & 262146) != 0) {
            choice = (choice + 1) % 4;
        }
        if ((k & 1064972) != 0) {
            choice = 2;
            // This mask selects raise and moves the target one big blind up or down.
            raiseTo += (k & 16388) != 0 ? bb : -bb;
        }
        // Raise is unavailable when calling takes the whole stack, so the choice jumps to call or
        // all-in depending on direction.
        if (choice == 2 && chips <= toCall) {
            choice = (k & 65537) != 0 ? 1 : 3;
        }
        int max = bet[0] + chips, min = curBet + minRaise < max ? curBet + minRaise : max;
        // Keeps the target between a minimum raise and all the chips. For example, curBet 100,
        // minRaise 100 and 150 chips with nothing bet give 150 either way.
        raiseTo = raiseTo < min ? min : raiseTo > max ? max : raiseTo;
        if ((k & 131600) != 0) {
            act(choice, raiseTo);
        }
    }

    /** Sponsor animations: 0 fold, 1 check, 2 bet, 3 all-in, 4 win, 5/6 thinking on/off. */
    private static void anim(int s, int kind) {
        // Skips seats without an active figure: the player's seat and eliminated seats.
        if (seatFigures == null || !seatFigures[s].active) {
            return;
        }
        Sponsor sp = seatFigures[s];
        switch (kind) {
        case 0:
            sp.playFold();
            break;
        case 1:
            sp.playCheck();
            break;
        case 2:
            sp.playBet();
            break;
        case 3:
            sp.playAllIn();
            break;
        case 4:
            sp.playWin();
            break;
        default:
            sp.setThinking(kind == 5);
        }
    }

    private String name(int s) {
        return s == 0 ? playerName : Strings.getString(540 + cast[s]);
    }

    static String handName(int v) {
        // Category strings start at 530; a straight flush to the ace uses 539.
        return Strings.getString(v >> 20 == 8 && (v & 15) == 12 ? 539 : 530 + (v >> 20));
    }

    public void listResults(ByteArrayList itemTexts, IntList itemActions) {
        boolean[] done = new boolean[tableSize];
        // Selection sort by standing: each pass adds the best seat not yet listed, with its name
        // and either its place text or its chips.
        for (int k = 0; k < tableSize; k++) {
            int best = -1;
            for (int s = 0; s < tableSize; s++) {
                if (!done[s] && (best < 0 || standing(s) > standing(best))) {
                    best = s;
                }
            }
            done[best] = true;
            pair(itemTexts, itemActions, name(best),
                    place[best] != 0 ? Strings.getString(519 + place[best]) : "" + players[best].chips);
        }
        // After the seats come the blinds and the three prizes.
        pair(itemTexts, itemActions, Strings.getString(508), bb / 2 + "/" + bb);
        for (int i = 0; i < 3; i++) {
            pair(itemTexts, itemActions, Strings.getString(520 + i), "$" + prizes[i]);
        }
    }

    private int standing(int s) {
        // Any seat in play ranks above every eliminated seat, ordered by chips; eliminated seats
        // are ordered by place, best first. For example, 500 chips give 2^30 + 500, and third
        // place gives -3.
        return place[s] == 0 ? (1 << 30) + players[s].chips : -place[s];
    }

    private static void pair(ByteArrayList texts, IntList actions, String label, String value) {
        // Each row adds two entries, label then value, each with its own action code.
        texts.add(SpriteManager.fonts[4].encode(label));
        actions.add(196608);
        texts.add(SpriteManager.fonts[4].encode(value));
        actions.add(327680);
    }

    static void release() {
        seatFigures = null;
        players = null;
        playerCount = 0;
        handRecord = null;
    }

    private static int sx(int v) {
        // Example: with baseWidth 240, sx(136) = 136 * 240 / 272 = 120.
        return v * baseWidth / widthDivisor;
    }

    private static int sy(int v) {
        return v * baseHeight / heightDivisor;
    }

    private static void pic(Graphics g, int i, int x, int y, int frame, int anchor) {
        // Sprites that are not loaded yet are skipped.
        if (SpriteManager.isLoaded(i)) {
            SpriteManager.sprites[i].draw(g, x, y, frame, anchor);
        }
    }

    /** A card face (20x28) with its rank and suit as text, red or black mark below. */
    private static void card(Graphics g, int c, int x, int y) {
        pic(g, 162, x, y, 0, 0);
        int r = (c & 255) - 1, suit = c >> 8;
        GlyphFont f = SpriteManager.fonts[6];
        // Rank index 8 is written as 10, and every other rank as one character.
        f.drawString(g, r == 8 ? "10" : "23456789TJQKA".substring(r, r + 1), x + 10, y + 1, 1);
        f.drawString(g, "shdc".substring(suit, suit + 1), x + 10, y + 12, 1);
        // Suits 1 and 2 get the red mark.
        g.setColor(suit == 1 || suit == 2 ? 0xD02020 : 0x202020);
        g.fillRect(x + 3, y + 24, 14, 2);
    }

    private void hole(Graphics g, int s) {
        int d = dir(s), x = getSeatCoord(d, 0), y = getSeatCoord(d, 1);
        // Cards are face up for the player, or for everyone once shown; otherwise two backs are
        // drawn.
        if (s == 0 || shown) {
            IntList own = handRecord.holeCards(s);
            card(g, own.get(0), x - 21, y - 14);
            card(g, own.get(1), x + 1, y - 14);
        } else {
            pic(g, 164, x - 5, y, 0, 3);
            pic(g, 164, x + 5, y, 0, 3);
        }
    }

    public void paint(Graphics g) {
        int w = baseWidth, h = baseHeight;
        g.setColor(0x1A2230);
        g.fillRect(0, 0, w, h);
        g.setColor(0x1F6E3C);
        // Ten felt rectangles given as x, y, width and height. Scaling both edges before
        // subtracting keeps neighbouring rectangles joined after rounding.
        for (int i = 0; i < 40; i += 4) {
            int x = sx(feltRects[i]), y = sy(feltRects[i + 1]);
            g.fillRect(x, y, sx(feltRects[i] + feltRects[i + 2]) - x, sy(feltRects[i + 1] + feltRects[i + 3]) - y);
        }
        if (!started) {
            return;
        }
        GlyphFont f = SpriteManager.fonts[4], small = SpriteManager.fonts[3];
        int lh = f.getLineHeight(), cx = w >> 1, cy = h / 3;
        IntList board = handRecord.boardCards();
        for (int i = 0; i < board.size(); i++) {
            card(g, board.get(i), cx - 55 + i * 22, cy - 20);
        }
        // Pots are rebuilt on every paint, so the pot line follows the bets as they are made.
        buildPots();
        String pot = Strings.getString(506);
        for (int k = 0; k < pots; k++) {
            pot += (k == 0 ? " " : " + ") + potAmt[k];
        }
        small.drawString(g, pot, cx, cy + 10, 1);
        for (int s = 0; s < tableSize; s++) {
            if (place[s] != 0) {
                continue;
            }
            int d = dir(s);
            Sponsor sp = seatFigures[s];
            // Shown opponents' cards are drawn in the second loop instead, on top of their
            // figures.
            if (!folded[s] && (s == 0 || !shown)) {
                hole(g, s);
            }
            int x = getSeatCoord(d, 4), y = getSeatCoord(d, 5);
            if (bet[s] > 0) {
                pic(g, 73, x, y, 0, 3);
                small.drawString(g, "" + bet[s], x + 7, y - (small.getLineHeight() >> 1), 0);
            }
            if (s == dealer) {
                pic(g, 77, x - 12, y, 0, 3);
            }
            x = getSeatCoord(d, 6);
            // Stacks are kept at least 24 pixels from the screen sides.
            x = x < 24 ? 24 : x > w - 24 ? w - 24 : x;
            y = getSeatCoord(d, 7);
            int c = 4 * cast[s];
            // opponentColors holds four entries per opponent, and entries 1 to 3 give red, green
            // and blue.
            g.setColor(s == 0 ? 0xFFFFFF : opponentColors[c + 1] << 16 | opponentColors[c + 2] << 8 | opponentColors[c + 3]);
            g.fillRect(x - 3, y - 3, 6, 3);
            if (s == 0 && said[0] != 0) {
                small.drawString(g, Strings.getString(said[0]), x + 24, y, 0);
            }
            sp.drawChips(g, x - (SpriteManager.fonts[6].measureString("" + players[s].chips) >> 1), y);
        }
        // the opponents and their balloons above the stacks, names above the portraits (within the screen), the
        // cards shown at the showdown above them
        for (int s = 1; s < tableSize; s++) {
            seatFigures[s].draw(g, 0, 0);
            if (place[s] == 0) {
                int x = getSeatCoord(dir(s), 6), y = getSeatCoord(dir(s), 7) - small.getLineHeight() - 3;
                // An opponent's action label replaces its name until endStreet clears it.
                small.drawString(g, said[s] != 0 ? Strings.getString(said[s]) : name(s), x < 24 ? 24 : x > w - 24 ? w - 24 : x, y < 0 ? 0 : y, 1);
            }
            if (shown && !folded[s] && place[s] == 0) {
                hole(g, s);
            }
        }
        int y = sy(200) + 6;
        f.drawString(g, Strings.getString(508) + " " + bb / 2 + "/" + bb + "   " + Strings.getString(512) + " " + hands, 4, y, 0);
        String line = msg;
        // With no message, a player still in the hand sees the name of their current hand once the
        // board has cards.
        if (line.length() == 0 && board.size() > 0 && !folded[0] && place[0] == 0) {
            line = handName(value(0));
        }
        small.drawString(g, line, 4, y + lh, 0);
        int by = h - SpriteManager.fonts[1].getLineHeight() - 16;
        if (phase == TURN && actor == 0) {
            int toCall = Math.min(curBet - bet[0], players[0].chips), bw = w >> 2;
            for (int i = 0; i < 4; i++) {
                // Button labels follow the situation: check or call, and bet or raise.
                int id = i == 1 ? (toCall == 0 ? 501 : 502) : i == 2 ? (curBet == 0 ? 505 : 503) : i == 0 ? 500 : 504;
                pic(g, 71, i * bw + (bw >> 1), by, 0, 3);
                if (i == choice) {
                    g.setColor(0xFFD000);
                    g.drawRect(i * bw + 1, by - 11, bw - 3, 21);
                }
                small.drawString(g, Strings.getString(id), i * bw + (bw >> 1), by - (small.getLineHeight() >> 1), 1);
            }
            // The amount line shows the call when there is one to make, or the raise target.
            if (choice == 1 && toCall > 0 || choice == 2) {
                f.drawString(g, Strings.getString(choice == 1 ? 502 : 518) + " " + (choice == 1 ? toCall : raiseTo), cx, by - 14 - lh, 1);
            }
        }
        // OVER and LEAVE both show the result box with the player's place and prize.
        if (phase >= OVER) {
            int pl = place[0];
            g.setColor(0x000000);
            g.fillRect(16, cy - 2 * lh, w - 32, 4 * lh);
            f.drawString(g, GameCanvas.replaceFirst(Strings.getString(513), "[place]", Strings.getString(519 + pl)), cx, cy - lh - (lh >> 1), 1);
            f.drawString(g, Strings.getString(514) + " $" + (pl <= 3 ? prizes[pl - 1] : 0), cx, cy - (lh >> 1), 1);
            small.drawString(g, Strings.getString(517), cx, cy + lh, 1);
        }
    }
}

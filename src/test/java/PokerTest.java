/*
 * Tests the poker table (Screen) and the hand evaluator (Engine). It covers hand ranking, main and
 * side pots after an all-in, opponent decisions, the tournament result written into CareerData,
 * and a whole quick game. Helpers turn card text such as "Kh" into the evaluator's int and into
 * ScoreTracker's zero-based ranks and suits, so tests can fix hole cards and the board. Before
 * each test the shared random is seeded and hints are turned off.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class PokerTest {
    @Before
    public void seed() {
        // A fixed seed makes deals and opponent choices repeat from run to run.
        Engine.random.setSeed(7);
        CareerData.hintsEnabled = false;
    }

    static int card(String c) {
        // The rank index plus 1 goes in the low byte and the suit index in bits 8 and up; for
        // example "Kh" gives 11 + 1 + (1 << 8) = 268, and "As" gives 13.
        return "23456789TJQKA".indexOf(c.charAt(0)) + 1 + ("shdc".indexOf(c.charAt(1)) << 8);
    }

    static int hand(String cards) {
        String[] cs = cards.split(" ");
        int[] c = new int[cs.length];
        for (int i = 0; i < c.length; i++) {
            c[i] = card(cs[i]);
        }
        // The hand category sits in bits 20 and up (the tests shift right by 20), and a higher
        // value is the better hand.
        return Engine.evaluate(c, c.length);
    }

    static void hole(int seat, String a, String b) {
        ScoreTracker st = CareerData.handRecord;
        // ScoreTracker ranks are zero-based, so 1 is subtracted: "Kh" gives rank 11, suit 1.
        st.firstCardRank[seat] = (card(a) & 255) - 1;
        st.firstCardSuit[seat] = card(a) >> 8;
        st.secondCardRank[seat] = (card(b) & 255) - 1;
        st.secondCardSuit[seat] = card(b) >> 8;
    }

    static void board(String cards) {
        String[] cs = cards.split(" ");
        for (int i = 0; i < 5; i++) {
            CareerData.handRecord.boardRank[i] = (card(cs[i]) & 255) - 1;
            CareerData.handRecord.boardSuit[i] = card(cs[i]) >> 8;
        }
    }

    @Test
    public void handRanking() {
        String[] ladder = {"As Jd 9c 7h 4s 3d 2c", "As Ad 9c 7h 4s 3d 2c", "As Ad 9c 9h 4s 3d 2c",
            "As Ad Ac 9h 4s 3d 2c", "As 2d 3c 4h 5s 9d Kc", "6s 2d 3c 4h 5s 9d Kc", "As Js 9s 7s 4s 3d 2c",
            "As Ad Ac Kh Kd Kc 2s", "As Ad Ac Ah 4s 3d 2c", "9s Ts Js Qs Ks 3d 2c", "Ts Js Qs Ks As 3d 2c"};
        // Categories run from 0 (high card) to 8 (straight flush); the ace-low straight and the
        // six-high straight are both 4, and the six-high one must score higher.
        int[] category = {0, 1, 2, 3, 4, 4, 5, 6, 7, 8, 8};
        for (int i = 0; i < ladder.length; i++) {
            assertEquals(ladder[i], category[i], hand(ladder[i]) >> 20);
            if (i > 0) {
                assertTrue(ladder[i], hand(ladder[i]) > hand(ladder[i - 1]));
            }
        }
        assertEquals("Royal flush", Screen.handName(hand(ladder[10])));
        // kickers, the third pair as kicker, the best five only, and a split
        assertTrue(hand("As Ad Kc 7h 5d 3c 2s") > hand("As Ad Qc 7h 5d 3c 2s"));
        // With three pairs only the top two count and the third card is the best remaining one, so
        // a jack beats the pair of 3s' partner.
        assertTrue(hand("Ah Ad Kh Kd 3c 3s Jc") > hand("Ah Ad Kh Kd 3c 3s 2c"));
        // The 3 and 4 fall outside the best five cards, so both hands score the same.
        assertEquals(hand("Ah Kd 9c 7h 5d 3c 2s"), hand("Ah Kd 9c 7h 5d 4c 2s"));
        assertEquals(hand("Ah Kh Qd Jc Ts 2c 3d"), hand("Ah Kh Qd Jc Ts 4c 5d"));
        // Kings as the second pair beat queens, and the jacks of a third pair do not matter.
        assertTrue(hand("Ah Ad Kh Kd 7c 7s 2c") > hand("Ah Ad Qh Qd Jc Js 9c"));
    }

    @Test
    public void raiseAndAllInBuildMainAndSidePots() {
        Screen t = new Screen();
        t.setup(4, 0, 100);
        // Seat 1 gets only 300 chips, so it goes all-in below the others' stacks.
        CareerData.players[1].chips = 300;
        t.dealer = 3;
        t.startHand();
        assertEquals(25, t.bb);
        assertEquals(3, t.actor);
        t.act(2, 100);
        t.buildPots();
        assertEquals("one pot while bets are open", 1, t.pots);
        assertEquals(137, t.potAmt[0]);
        t.act(1, 0);
        t.act(3, 0);
        // After the all-in the bet to match is 300, and seat 2 acts next.
        assertEquals(300, t.curBet);
        assertEquals(2, t.actor);
        t.act(1, 0);
        t.act(2, 800);
        t.buildPots();
        assertEquals("a side pot over the all-in's 300", 2, t.pots);
        assertEquals(1000, t.potAmt[0]);
        assertEquals(500, t.potAmt[1]);
        t.act(0, 0);
        t.act(1, 0);
        assertEquals(Screen.COLLECT, t.phase);
        t.buildPots();
        assertEquals(2, t.pots);
        assertEquals(1000, t.potAmt[0]);
        // potMask is a bit per eligible seat: 14 (seats 1, 2, 3) for the main pot and 12 (seats 2,
        // 3) for the side pot; seat 0 has folded.
        assertEquals(14, t.potMask[0]);
        assertEquals(1000, t.potAmt[1]);
        assertEquals(12, t.potMask[1]);
        // Seat 1's set of kings takes the main pot; seat 2's set of jacks beats seat 3's pair of
        // 2s for the side pot.
        hole(1, "Kh", "Kd");
        hole(2, "Jd", "Js");
        hole(3, "2d", "3h");
        board("2c 7d 9h Jc Ks");
        // Drives the hand to showdown: in each TURN phase the actor takes action 1, otherwise
        // endStreet moves on.
        while (t.phase != Screen.SHOW) {
            if (t.phase == Screen.TURN) {
                t.act(1, 0);
            } else {
                t.endStreet();
            }
        }
        assertEquals(1000, CareerData.players[1].chips);
        assertEquals(1200, CareerData.players[2].chips);
        assertEquals(200, CareerData.players[3].chips);
        assertEquals(900, CareerData.players[0].chips);
    }

    @Test
    public void opponentsDecideFromCardsAndPotOdds() {
        Screen t = new Screen();
        t.setup(2, 16, 100);
        t.dealer = 1;
        t.startHand();
        t.act(3, 0);
        assertEquals(1, t.actor);
        hole(1, "7c", "2d");
        // With 7-2 off-suit the opponent answers 0; with pocket aces it answers 1.
        assertEquals(0, CareerData.opponentEngine.decide(t, 1));
        hole(1, "Ac", "Ad");
        assertEquals(1, CareerData.opponentEngine.decide(t, 1));

        t.setup(2, 16, 100);
        t.dealer = 1;
        t.startHand();
        hole(1, "As", "Ks");
        // The board gives seat 1 a royal flush in spades, and the loop runs until the last
        // street's turn, where the decision must be 2 or more.
        board("Qs Js Ts 2h 3d");
        while (t.street < 3 || t.phase != Screen.TURN) {
            if (t.phase == Screen.TURN) {
                t.act(1, 0);
            } else {
                t.endStreet();
            }
        }
        assertEquals(1, t.actor);
        assertTrue(CareerData.opponentEngine.decide(t, 1) >= 2);
    }

    @Test
    public void tournamentEndWritesTheResultForTheCity() {
        CareerData.quickGame = false;
        CareerData.transportWon = false;
        CareerData.pokerBalance = CareerData.pokerWinnings = CareerData.pokerGamesWon = CareerData.pokerGamesPlayed = 0;
        Screen t = new Screen();
        // a regular venue (551) pays the pool's shares; the transport (552) pays the winner the buy-in and the vehicle
        for (int venue = 551; venue <= 552; venue++) {
            CareerData.venueType = venue;
            CareerData.stake = CareerData.venueBuyIn = 100;
            t.setup(5, 0, 100);
            for (int s = 1; s < 5; s++) {
                CareerData.players[s].chips = 0;
                // Start chips order the busted seats: seat 1 with the fewest finishes 5th and seat
                // 4 2nd, and seat 0 keeps its chips and wins.
                t.startChips[s] = 100 * s;
            }
            t.endHand();
            assertArrayEquals(new int[] {1, 5, 4, 3, 2}, java.util.Arrays.copyOf(t.place, 5));
            assertEquals(Screen.OVER, t.phase);
            t.finish();
            t.leave();
            assertEquals(401, CareerData.gameResult);
            // The regular venue 551 raises the stake from 100 to 250, while the transport venue
            // 552 leaves it at 100 and sets transportWon.
            assertEquals(venue == 551 ? 250 : 100, CareerData.stake);
            assertEquals(venue == 552, CareerData.transportWon);
            assertEquals(150, CareerData.pokerBalance);
            assertEquals(261, CareerData.summaryType);
            assertEquals(12, GameCanvas.pendingGameState);
        }
        // 250 + 100 from the two wins.
        assertEquals(350, CareerData.pokerWinnings);
        assertEquals(2, CareerData.pokerGamesWon);

        // a second place at the transport is no result: no prize, the buy-in lost
        t.setup(5, 0, 100);
        for (int s = 0; s < 4; s++) {
            CareerData.players[s].chips = 0;
            // Seat 0 busts with 50 start chips, more than seats 1..3 (10, 20, 30), so it places
            // 2nd behind seat 4.
            t.startChips[s] = s == 0 ? 50 : 10 * s;
        }
        t.endHand();
        assertEquals(2, t.place[0]);
        t.finish();
        t.leave();
        assertEquals(406, CareerData.gameResult);
        assertEquals(0, CareerData.stake);
        assertEquals(50, CareerData.pokerBalance);
        assertEquals(350, CareerData.pokerWinnings);
        assertEquals(3, CareerData.pokerGamesPlayed);
        assertEquals(6, GameCanvas.pendingGameState);
    }

    @Test
    public void quickGamePlaysAWholeTournament() {
        Host.boot();
        CareerData.quickGame = true;
        CareerData.seatCount = 8;
        CareerData.quickGameSkill = 16;
        CareerData.stake = 100;
        Screen t = new Screen();
        GameCanvas.gameScene = t;
        t.init();
        while (SpriteManager.loadFirstPending()) {
        }
        Graphics g = Image.createImage(240, 320).getGraphics();
        // Every update is given a frameDelta of 1000.
        GameCanvas.frameDelta = 1000;
        for (int i = 0; i < 20000 && t.phase != Screen.LEAVE; i++) {
            // The 0x10 key is pressed on even frames and released on odd ones, so each press shows
            // up as a new event.
            GameCanvas.keyEvents = (i & 1) == 0 ? 0x10 : 0;
            t.update();
            t.paint(g);
            int chips = t.potTotal();
            for (int s = 0; s < 8; s++) {
                chips += CareerData.players[s].chips;
            }
            // Whenever a seat is to act, the chips in the pot plus all 8 stacks must add up to
            // 8000, which checks that bets and payouts neither create nor lose chips.
            assertTrue(t.phase != Screen.TURN || chips == 8000);
        }
        assertTrue(t.hands > 1);
        assertEquals(Screen.LEAVE, t.phase);
        t.update();
        // One update after LEAVE requests game state 5.
        assertEquals(5, GameCanvas.pendingGameState);
    }
}

package solitaire.ui;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Before;
import org.junit.Test;
import solitaire.Harness;
import solitaire.MainMenu;
import solitaire.utils.Card;
import solitaire.utils.GameStore;

/** TriPeaks (game 4) through the real MIDlet: ranks 1 = Two ... 12 = King, 13 = Ace; K-A-2 wrap. */
public class TriPeaksTest {
    /**
     * Key codes as the Harness sends them.
     */
    static final int DOWN = -2, RIGHT = -4, FIRE = -5, MENU = -6, SOFT2 = -7;
    /**
     * Rows hold 3, 6, 9 and 10 cards, so they start at positions 0, 3, 9 and 18 of the 28.
     */
    static final int[] ROW = {0, 3, 9, 18}; // first index of each row in the on-screen positions (top down)
    TriPeaksCanvas c;

    /**
     * A fresh MIDlet and store per test, so statistics such as games won start from zero.
     */
    @Before public void setUp() { Harness.settleMs = 250; Harness.start(); }

    static Card card(int rank, int suit) { return new Card(rank, suit); }

    static String board(TriPeaksCanvas c) {
        // Four rows, then waste top, stock size and playable flags, each part closed by "|".
        return row(c, 0) + row(c, 1) + row(c, 2) + row(c, 3) + tail(c);
    }

    /** Row r as "suit rank," per card, "-," for a played one. */
    static String row(TriPeaksCanvas c, int r) {
        StringBuffer b = new StringBuffer();
        for (int j = 0; j < c.tableaus[r].size(); j++) {
            Card x = (Card) c.tableaus[r].elementAt(j);
            b.append(x == null ? "-" : x.suit + " " + x.rank).append(',');
        }
        return b.append('|').toString();
    }

    /** The waste top, the stock size and the playable cursor indices. */
    static String tail(TriPeaksCanvas c) {
        StringBuffer b = new StringBuffer();
        Card w = c.wastePile.size() == 0 ? null : (Card) c.wastePile.lastElement();
        b.append(w == null ? "-" : w.suit + " " + w.rank).append('|').append(c.stockCards.size()).append('|');
        // Lists the indices whose triPeaksVisible flag is set.
        for (int i = 0; i < 28; i++) if (c.triPeaksVisible[i]) b.append(i).append(',');
        return b.toString();
    }

    /** Picks TriPeaks in the game list by touch, then Continue (row 0) or New game (row 1). */
    TriPeaksCanvas open(boolean cont) {
        // Game-list rows are 28 px high from y = 24, so TriPeaks (row 4) is tapped at its centre,
        // y = 150.
        Harness.tap(120, 24 + 4 * 28 + 14);
        assertEquals(4, ((MainMenu) Harness.current()).pendingGame);
        // In the submenu, y = 50 is Continue and y = 78 is New game.
        Harness.tap(120, cont ? 50 : 78);
        Harness.waitFor(() -> Harness.current() instanceof TriPeaksCanvas, 5000);
        return c = (TriPeaksCanvas) Harness.current();
    }

    /** Writes a position as SolitaireCanvas.saveRecord does for TriPeaks, restarts the MIDlet and continues it. */
    TriPeaksCanvas continueFrom(Card[][] rows, int[] playable, Card[] stock, Card waste, int score, int time) {
        GameStore.deleteGameData("TriPeaks");
        Vector[] t = {v(rows[0]), v(rows[1]), v(rows[2]), v(rows[3])};
        boolean[] nav = new boolean[28];
        for (int i = 0; i < playable.length; i++) nav[playable[i]] = true;
        Vector s = v(stock), w = v(new Card[] {waste});
        // Two saves, slots 1 and 2.
        for (int i = 1; i <= 2; i++) { // twice: the menu offers Continue from the second save on
            GameStore.saveTableau(t, "TriPeaks");
            GameStore.saveNavigation(nav, "TriPeaks");
            GameStore.saveStock(s, "TriPeaks");
            GameStore.saveWastePile(w, "TriPeaks");
            GameStore.saveScore(score, i, time, i, 0, "TriPeaks");
        }
        Harness.restart();
        return open(true);
    }

    /** Taps the card at row r, column k (the on-screen positions the canvas saved on its first deal). */
    void tap(int r, int k) {
        int[] p = c.cardPositions[ROW[r] + k];
        Harness.tap(p[0] + 11, p[1] + 24);
        idle();
    }

    static Vector v(Card[] a) { Vector r = new Vector(); for (Card x : a) r.addElement(x); return r; }

    static void sleep(long ms) { try { Thread.sleep(ms); } catch (InterruptedException e) { } }

    /** Waits until no card is flying and the save has been written. */
    void idle() { Harness.waitFor(() -> !c.moving && !SolitaireCanvas.savingRecord, 3000); }

    static final int[] BOTTOM = {0, 1, 3, 6, 10, 12, 15, 19, 21, 24};
    static final Card[][] P = {
        {card(5, 2), card(2, 0), card(12, 1)},
        {card(12, 0), card(8, 1), card(4, 3), card(6, 2), card(9, 3), card(1, 3)},
        {card(1, 0), card(3, 2), card(10, 3), card(5, 1), card(9, 0), card(2, 1), card(11, 2), card(13, 3), card(7, 3)},
        {card(6, 1), card(9, 2), card(2, 3), card(11, 0), card(7, 1), card(8, 2), card(12, 3), card(4, 0), card(10, 1), card(13, 2)}};

    @Test public void gameJob() {
        // a new deal: peaks of 3, 6, 9, 10 cards, only the bottom row playable, 24 in the stock, no waste
        c = open(false);
        for (int i = 0; i < 4; i++) assertEquals(new int[] {3, 6, 9, 10}[i], c.tableaus[i].size());
        assertTrue(board(c).endsWith("|-|24|0,1,3,6,10,12,15,19,21,24,"));
        assertTrue(c.freshDeal);
        assertEquals(240, c.canvasWidth);
        assertEquals(320, c.canvasHeight);
        Harness.key(SOFT2); // Rules before any move
        assertTrue(Harness.current() instanceof InfoForm);
        sleep(600);
        Harness.back();
        assertSame(c, Harness.current());
        Harness.key(DOWN); // the stock turns one card: a legal move by keys
        Harness.key(FIRE);
        idle();
        assertEquals(23, c.stockCards.size());
        assertEquals(1, c.score);
        Harness.key(SOFT2); // undo
        assertEquals(24, c.stockCards.size());
        assertEquals(0, c.score);
        String[] seen = {null}; // then nothing to undo
        // Polls the message for up to 400 × 5 ms = 2 s while the key is handled.
        new Thread(() -> { for (int i = 0; i < 400 && seen[0] == null; i++) { seen[0] = c.message; sleep(5); } }).start();
        Harness.key(SOFT2);
        assertEquals("Больше нет ходов назад!", seen[0]);

        c = continueFrom(P, BOTTOM, new Card[] {card(3, 3), card(13, 1)}, card(5, 0), 7, 40);
        String start = board(c);
        assertEquals(7, c.score);
        Harness.key(FIRE); // keys: the Seven on the Six
        idle();
        // The Seven left row 3 position 0, became the waste top, and flag 0 dropped from the
        // playable list. The stock still has 2 cards.
        String one = "2 5,0 2,1 12,|0 12,1 8,3 4,2 6,3 9,3 1,|0 1,2 3,3 10,1 5,0 9,1 2,2 11,3 13,3 7,|"
                + "-,2 9,3 2,0 11,1 7,2 8,3 12,0 4,1 10,2 13,|1 6|2|1,3,6,10,12,15,19,21,24,";
        assertEquals(one, board(c));
        assertEquals(8, c.score);
        Harness.key(RIGHT); // the Ten on the Seven: refused
        Harness.key(FIRE);
        assertEquals(one, board(c));
        tap(3, 4); // touch: the Eight on the Seven
        // Derived from `one`: the Eight's place becomes "-", the waste top becomes "1 7", and flag
        // 10 leaves the list.
        assertEquals(one.replace("1 7,2 8", "-,2 8").replace("|1 6|", "|1 7|").replace(",10,12", ",12"), board(c));
        Harness.key(SOFT2); // undo brings it back
        assertEquals(one, board(c));
        // menu saves; Continue (same session and after a restart) brings back cards, score and time
        Harness.key(MENU);
        assertTrue(((MainMenu) Harness.current()).hasSavedGame);
        Harness.tap(120, 50);
        Harness.waitFor(() -> Harness.current() instanceof TriPeaksCanvas, 5000);
        assertEquals(one, board((TriPeaksCanvas) Harness.current()));
        Harness.key(MENU);
        int time = c.elapsedTime;
        Harness.restart();
        c = open(true);
        assertEquals(one, board(c));
        assertEquals(8, c.score);
        // After the restart the clock must reach at least the time the menu saved.
        Harness.waitFor(() -> c.elapsedTime >= time, 3000);
        assertNotEquals(start, board(c));

        // a win: one peak top left, a Ten on the waste
        Card[][] w = {{card(9, 0), null, null}, new Card[6], new Card[9], new Card[10]};
        c = continueFrom(w, new int[] {9}, new Card[] {card(3, 3)}, card(10, 1), 30, 30);
        Harness.key(RIGHT);
        Harness.key(FIRE);
        idle();
        assertTrue(c.gameWon);
        assertEquals(52, c.score);
        assertEquals(1, GameStore.loadGamesWon("TriPeaks").length);
        assertTrue(GameStore.loadShortestTime("TriPeaks") >= 30);
        assertEquals(1, GameStore.loadCurrentWinStreak("TriPeaks"));
        assertEquals(1, GameStore.loadLongestWinStreak("TriPeaks"));
        String[][] high = GameStore.loadHighScores("TriPeaks");
        assertEquals("52", high[0][0]);
        assertTrue(high[0][1].matches("\\d+/\\d+/\\d{4}"));
        // Waits out the landing card, and the store must still hold no saved game.
        sleep(500); // the landing card must not save again
        assertFalse(GameStore.hasStack("TriPeaks"));
        assertEquals(0, GameStore.getSaveSlot("TriPeaks"));
        Harness.key(FIRE); // ignored after the win
        Harness.key(MENU);
        assertFalse(((MainMenu) Harness.current()).hasSavedGame);
        // After a win, New game starts at once and does not count a loss.
        Harness.tap(120, 78); // New game: no Yes/No, no loss counted
        Harness.waitFor(() -> Harness.current() instanceof TriPeaksCanvas, 5000);
        assertEquals(0, GameStore.loadGamesLost("TriPeaks").length);
        assertEquals(1, GameStore.loadGamesWon("TriPeaks").length);
    }

    @Test public void whatGoesOnTheWaste() {
        open(false); // the first deal saves the on-screen positions
        Card[][] p = {P[0], P[1], P[2],
            {card(1, 0), card(12, 2), card(13, 1), card(12, 3), card(10, 0), card(11, 1), card(5, 2), card(5, 3), card(6, 0), card(6, 1)}};
        c = continueFrom(p, BOTTOM, new Card[] {card(3, 3)}, card(13, 0), 0, 0);
        // A 150 ms frame delay keeps the first card in flight long enough for the second FIRE to
        // be tried and ignored.
        c.animationDelay = 150; // a slow flight: no second move starts while a card flies
        Harness.key(FIRE); // a Two on an Ace
        assertTrue(c.moving);
        Harness.key(RIGHT);
        Harness.key(FIRE); // the King would go on that Ace: ignored, not lost
        idle();
        c.animationDelay = 20;
        // The first 17 characters cover positions 0..3 of row 3.
        assertEquals("-,2 12,1 13,3 12,", row(c, 3).substring(0, 17));
        assertEquals("0 1|1|1,3,6,10,12,15,19,21,24,", tail(c));
        tap(3, 1); // a King on a Two: refused
        tap(3, 2); // an Ace on a Two
        tap(3, 1); // a King on an Ace
        tap(3, 3); // a King on a King: refused
        tap(3, 4); // a Jack on a King: refused
        assertEquals("-,-,-,3 12,0 10,1 11,2 5,3 5,0 6,1 6,|", row(c, 3));
        assertEquals("2 12|1|2,4,6,10,12,15,19,21,24,", tail(c)); // the two cards above uncovered
        assertEquals(10, c.cursorIndex); // on the tapped Jack
        Harness.key(RIGHT); // keys: the cursor goes to the next playable card, the Queen
        assertEquals(12, c.cursorIndex);
        Harness.key(FIRE); // a Queen on a King
        idle();
        assertEquals("-,-,-,3 12,0 10,-,2 5,3 5,0 6,1 6,|", row(c, 3));
        assertEquals("1 11|1|2,4,6,10,15,19,21,24,", tail(c));
        assertEquals(4, c.score);
        Harness.key(DOWN); // the stock turns its card onto the waste whatever it is
        Harness.key(FIRE);
        assertEquals("3 3|0|2,4,6,10,15,19,21,24,", tail(c));
        assertFalse(c.gameWon);
    }

    @Test public void coveredCards() {
        open(false);
        // the Five in row 2, column 0 is covered by the Seven and the Six below it; the waste is a Six
        Card[][] p = {P[0], P[1],
            {card(4, 0), card(3, 2), card(10, 3), card(6, 1), card(9, 0), card(2, 1), card(11, 2), card(13, 3), card(7, 3)},
            {card(6, 2), card(5, 1), card(2, 3), card(11, 0), card(7, 1), card(8, 2), card(12, 3), card(4, 1), card(10, 1), card(13, 2)}};
        c = continueFrom(p, BOTTOM, new Card[] {card(3, 3)}, card(5, 0), 0, 0);
        String start = board(c);
        tap(2, 0); // touch: refused while covered
        assertEquals(start, board(c));
        tap(3, 0); // the Seven
        // Playing the Seven clears flag 0. Flag 19, also in the playable list, is left set.
        assertTrue(!c.triPeaksVisible[0] && c.triPeaksVisible[19]); // its own flag (slot 0), not slot 19
        assertFalse(c.triPeaksVisible[2]); // still covered by the Six
        tap(3, 1); // the Six: both cards gone, the Five is uncovered
        assertTrue(c.triPeaksVisible[2]);
        assertFalse(c.triPeaksVisible[1]);
        tap(2, 0); // and now it plays on the Six
        assertNull(c.tableaus[2].elementAt(0));
        assertEquals(4, ((Card) c.wastePile.lastElement()).rank);

        // keys: row 2, column 3 is uncovered; from there down, down and fire must not play
        // the covered Five: the cursor goes back to the bottom row instead
        p[3][3] = null;
        p[3][4] = null;
        // Flag 11 replaces 10 because positions 3 and 4 of row 3 are already gone, which uncovers
        // the card at row 2, column 3.
        int[] nav = {0, 1, 3, 6, 11, 12, 15, 19, 21, 24};
        c = continueFrom(p, nav, new Card[] {card(3, 3)}, card(5, 0), 0, 0);
        while (c.cursorIndex != 11) Harness.key(RIGHT);
        assertEquals(2, c.cursorRow);
        Harness.key(DOWN);
        Harness.key(DOWN);
        // Down twice from row 2 must not reach the covered Five. The cursor goes to the bottom
        // row, and fire plays the Seven there.
        Harness.key(FIRE);
        idle();
        assertNotNull(c.tableaus[2].elementAt(0));
        assertEquals(3, c.cursorRow);
        assertNull(c.tableaus[3].elementAt(0)); // the Seven at the bottom left went instead
    }
}

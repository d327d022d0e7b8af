package solitaire.ui;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Before;
import org.junit.Test;
import solitaire.Harness;
import solitaire.MainMenu;
import solitaire.utils.Card;
import solitaire.utils.GameStore;

/** Golf (game 5) through the real MIDlet: ranks 1 = Two ... 12 = King, 13 = Ace; K-A-2 wrap. */
public class GolfTest {
    /**
     * Key codes as Harness.key takes them: UP -1, DOWN -2, LEFT -3, RIGHT -4, FIRE -5, MENU -6,
     * SOFT2 -7.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -6, SOFT2 = -7;
    GolfScreen c;

    /**
     * Each test starts the MIDlet afresh, and waits 250 ms after each event instead of the
     * default.
     */
    @Before public void setUp() { Harness.settleMs = 250; Harness.start(); }

    static Card card(int rank, int suit) { return new Card(rank, suit); }

    /** The columns as "suit rank," per card, then the waste top and the stock size. */
    static String board(GolfScreen c) {
        StringBuffer b = new StringBuffer();
        // There are always seven columns, so the string has seven '|' before the waste top and the
        // stock size.
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < c.tableaus[i].size(); j++) {
                Card x = (Card) c.tableaus[i].elementAt(j);
                b.append(x.suit).append(' ').append(x.rank).append(',');
            }
            b.append('|');
        }
        // An empty waste prints as "-".
        Card w = c.wastePile.size() == 0 ? null : (Card) c.wastePile.lastElement();
        return b.append(w == null ? "-" : w.suit + " " + w.rank).append('|').append(c.stockCards.size()).toString();
    }

    /** Picks Golf in the list of games by touch, then Continue (row 0) or New game (row 1). */
    GolfScreen open(boolean cont) {
        // Games are rows 28 px high from y 24, so 24 + 5 * 28 + 14 = 178 is the middle of row 5,
        // Golf.
        Harness.tap(120, 24 + 5 * 28 + 14);
        assertEquals(5, ((MainMenu) Harness.current()).pendingGame);
        // Row 0 (Continue) is centred at y 50 and row 1 (New game) at y 78, 28 px apart.
        Harness.tap(120, cont ? 50 : 78);
        Harness.waitFor(() -> Harness.current() instanceof GolfScreen, 5000);
        return c = (GolfScreen) Harness.current();
    }

    /** Writes a position as SolitaireCanvas.saveRecord does for Golf (twice: the menu offers Continue from the second save). */
    GolfScreen continueFrom(Card[][] cols, Card[] stock, Card waste, int score, int time) {
        // Old records go first, so only the two rounds written below are read back.
        GameStore.deleteGameData("Golf");
        Vector[] t = new Vector[7];
        for (int i = 0; i < 7; i++) {
            t[i] = new Vector();
            for (int j = 0; j < cols[i].length; j++) t[i].addElement(cols[i][j]);
        }
        Vector s = new Vector(), w = new Vector();
        for (int i = 0; i < stock.length; i++) s.addElement(stock[i]);
        // The waste holds just the one given card, which is its top.
        w.addElement(waste);
        // Round i writes slot i to saveScore, first 1 and then 2.
        for (int i = 1; i <= 2; i++) {
            GameStore.saveTableau(t, "Golf");
            GameStore.saveWastePile(w, "Golf");
            GameStore.saveStock(s, "Golf");
            GameStore.saveScore(score, i, time, i, 0, "Golf");
        }
        // The restart makes the menu read the store afresh before Continue.
        Harness.restart();
        return open(true);
    }

    /** Taps column i (anywhere above the stock: its last card plays). */
    void tap(int i) { Harness.tap(18 + 34 * i, 100); idle(); }

    void key(int k) { Harness.key(k); idle(); }

    /** Waits until the save of the last move has been written. */
    void idle() { Harness.waitFor(() -> !SolitaireCanvas.savingRecord, 3000); }

    /**
     * Waste Six: column 0 ends in a Seven (legal), column 1 in a Ten (refused), column 2 in an
     * Eight (legal).
     */
    static final Card[][] P = {
        {card(2, 0), card(9, 1), card(6, 2)}, {card(13, 0), card(9, 3)}, {card(11, 1), card(7, 0)},
        {card(3, 3), card(12, 2), card(1, 1)}, {card(8, 0)}, {card(5, 1), card(10, 2)}, {card(4, 3), card(4, 2)}};

    @Test public void gameJob() {
        // a new deal: seven columns of five, 17 in the stock, no waste
        c = open(false);
        // 7 columns of 5 make 35 cards, plus 17 in the stock makes 52.
        for (int i = 0; i < 7; i++) assertEquals(5, c.tableaus[i].size());
        assertTrue(board(c).endsWith("|-|17"));
        assertTrue(c.freshDeal);
        assertEquals(240, c.canvasWidth);
        assertEquals(320, c.canvasHeight);
        Harness.key(SOFT2); // Rules before any move
        assertTrue(Harness.current() instanceof InfoForm);
        // Wait out the half second before the rules form takes Back.
        try { Thread.sleep(600); } catch (InterruptedException e) { }
        Harness.back();
        assertSame(c, Harness.current());
        key(DOWN); // the stock turns one card: a legal move by keys
        key(FIRE);
        assertEquals(16, c.stockCards.size());
        // Turning the stock scores one point, and undo takes it away again.
        assertEquals(1, c.score);
        key(SOFT2); // undo
        assertEquals(17, c.stockCards.size());
        assertEquals(0, c.score);
        String[] seen = {null}; // then nothing to undo
        // The message may show only briefly. This thread polls c.message every 5 ms for up to 2 s
        // (400 × 5) and keeps the first non-null value. It starts before the key so the message is
        // not missed.
        Thread watch = new Thread(() -> { for (int i = 0; i < 400 && seen[0] == null; i++) { seen[0] = c.message; try { Thread.sleep(5); } catch (InterruptedException e) { } } });
        watch.start();
        Harness.key(SOFT2);
        assertEquals("Больше нет ходов назад!", seen[0]);

        // Score 7 and time 40 are written, so the checks below can tell the continued values from
        // a new deal.
        c = continueFrom(P, new Card[] {card(3, 0), card(13, 2)}, card(5, 0), 7, 40);
        String start = board(c);
        assertEquals(7, c.score);
        key(FIRE); // keys: the Seven of column 0 on the Six
        // The Seven (2 6) leaves column 0 and becomes the waste top; 2 cards stay in the stock.
        String one = "0 2,1 9,|0 13,3 9,|1 11,0 7,|3 3,2 12,1 1,|0 8,|1 5,2 10,|3 4,2 4,|2 6|2";
        assertEquals(one, board(c));
        assertEquals(8, c.score);
        // Column 1 ends in a Ten, three ranks from the Seven on the waste.
        key(RIGHT); // the Ten of column 1 on the Seven: refused
        key(FIRE);
        assertEquals(one, board(c));
        tap(2); // touch: the Eight on the Seven
        // The Eight leaves column 2 and becomes the waste top.
        assertEquals(one.replace("1 11,0 7,", "1 11,").replace("|2 6|", "|0 7|"), board(c));
        key(SOFT2); // undo brings it back
        assertEquals(one, board(c));
        // menu saves; Continue (same session, twice, and after a restart) brings back cards, score and time
        Harness.key(MENU);
        MainMenu menu = (MainMenu) Harness.current();
        assertTrue(menu.hasSavedGame);
        Harness.tap(120, 50);
        Harness.waitFor(() -> Harness.current() instanceof GolfScreen, 5000);
        assertSame(c, Harness.current());
        assertEquals(one, board(c));
        Harness.key(MENU); // Continue cleared hasSavedGame; the return sets it again
        assertTrue(menu.hasSavedGame);
        Harness.key(DOWN); // so the keys reach row 0, Continue, again
        assertEquals(0, menu.selectedRow);
        Harness.key(FIRE);
        Harness.waitFor(() -> Harness.current() instanceof GolfScreen, 5000);
        assertEquals(one, board(c));
        Harness.key(MENU);
        // Time is read before the restart; the continued game must reach at least this time.
        int time = c.elapsedTime;
        Harness.restart();
        c = open(true);
        assertEquals(one, board(c));
        assertEquals(8, c.score);
        Harness.waitFor(() -> c.elapsedTime >= time, 3000);
        // The game continued after the restart is the one after the move, not the position written
        // at the start.
        assertNotEquals(start, board(c));

        // a win: one card left, the stock not empty
        Card[][] w = {{}, {}, {}, {card(8, 0)}, {}, {}, {}};
        c = continueFrom(w, new Card[] {card(3, 0), card(13, 2)}, card(9, 1), 30, 30);
        // UP lands on the middle column, 3, which holds the Nine.
        key(UP);
        assertEquals(3, c.focusColumn);
        key(FIRE);
        assertTrue(c.won);
        // The win sets the score to 52, whatever it was (30 here).
        assertEquals(52, c.score);
        assertEquals(1, GameStore.loadGamesWon("Golf").length);
        assertTrue(GameStore.loadShortestTime("Golf") >= 30);
        assertEquals(1, GameStore.loadCurrentWinStreak("Golf"));
        assertEquals(1, GameStore.loadLongestWinStreak("Golf"));
        String[][] high = GameStore.loadHighScores("Golf");
        assertEquals("52", high[0][0]);
        // The high score date is day/month/year.
        assertTrue(high[0][1].matches("\\d+/\\d+/\\d{4}"));
        assertFalse(GameStore.hasStack("Golf"));
        assertEquals(0, GameStore.getSaveSlot("Golf"));
        // (60, 240) lies on the stock.
        Harness.tap(60, 240); // a tap on the stock after the win saves nothing
        idle();
        assertFalse(GameStore.hasStack("Golf"));
        Harness.key(MENU);
        assertFalse(((MainMenu) Harness.current()).hasSavedGame);
        Harness.tap(120, 78); // New game: no Yes/No, no loss counted
        Harness.waitFor(() -> Harness.current() instanceof GolfScreen && Harness.current() != c, 5000);
        assertEquals(0, GameStore.loadGamesLost("Golf").length);
        assertEquals(1, GameStore.loadGamesWon("Golf").length);
    }

    @Test public void undoByTouchAfterRulesByTouch() {
        c = open(false);
        String start = board(c);
        Harness.tap(220, 305); // Rules
        assertTrue(Harness.current() instanceof InfoForm);
        try { Thread.sleep(600); } catch (InterruptedException e) { }
        Harness.back();
        Harness.tap(60, 240); // the stock turns a card
        idle();
        assertNotEquals(start, board(c));
        Harness.tap(220, 305); // Undo
        idle();
        assertEquals(start, board(c));
    }

    @Test public void whatGoesOnTheWaste() {
        // the waste is an Ace; only the last card of a column plays, one rank up or down, K-A-2 round the corner
        Card[][] p = {{card(1, 0)}, {card(13, 1)}, {card(12, 2)}, {card(12, 3)}, {card(10, 0)},
                      {card(11, 1)}, {card(11, 3), card(2, 2)}};
        // Waste Ace. Each legal play below becomes the new waste top, so the next check is against
        // it.
        c = continueFrom(p, new Card[] {card(5, 0)}, card(13, 0), 0, 0);
        tap(0); // a Two on an Ace
        tap(1); // an Ace on a Two
        tap(2); // a King on an Ace
        tap(3); // a King on a King: refused
        tap(4); // a Jack on a King: refused
        tap(6); // a Three on a King: refused, though a Queen lies above it
        Harness.tap(207, 100); // the left edge of column 6: its Three again, not the Queen of column 5
        idle();
        assertEquals(6, c.focusColumn);
        // Only columns 0–2 played. The King (1 12) is the waste, 1 card is left in the stock.
        assertEquals("|||3 12,|0 10,|1 11,|3 11,2 2,|2 12|1", board(c));
        tap(0); // an empty column: nothing
        assertEquals("|||3 12,|0 10,|1 11,|3 11,2 2,|2 12|1", board(c));
        // From column 6, the cursor wraps past the empty 0–2 to 3, then moves to 4 and 5.
        key(RIGHT); // keys: column 5, the Queen on the King
        key(RIGHT);
        key(RIGHT);
        assertEquals(5, c.focusColumn);
        key(FIRE);
        assertEquals("|||3 12,|0 10,||3 11,2 2,|1 11|1", board(c));
        // Four cards have played, one point each.
        assertEquals(4, c.score);
        tap(4); // the Jack on the Queen
        key(DOWN); // the stock turns its card onto the waste whatever it is
        key(FIRE);
        // The Six from the stock lands on the Jack without a rank check, emptying the stock.
        assertEquals("|||3 12,|||3 11,2 2,|0 5|0", board(c));
        // Columns 3 and 6 still hold cards, so there is no win yet.
        assertFalse(c.won);
    }

    @Test public void cursorSkipsEmptyColumns() {
        Card[][] p = {{card(2, 0)}, {card(9, 3)}, {card(7, 0)}, {}, {card(8, 0)}, {card(10, 2)}, {}};
        c = continueFrom(p, new Card[] {card(5, 0)}, card(13, 0), 0, 0);
        assertEquals(0, c.focusColumn);
        key(UP); // up goes to the middle column, or the first full one
        assertEquals(0, c.focusColumn);
        // Going right skips the empty 3 and 6, and wraps from 5 to 0.
        int[] right = {1, 2, 4, 5, 0};
        for (int i = 0; i < right.length; i++) {
            key(RIGHT);
            assertEquals(right[i], c.focusColumn);
        }
        key(LEFT); // from column 0 round to column 5, past the empty 6
        assertEquals(5, c.focusColumn);
        key(LEFT);
        assertEquals(4, c.focusColumn);
        key(LEFT); // past the empty 3
        assertEquals(2, c.focusColumn);
        tap(3); // a tap on the empty column moves nothing
        assertEquals("0 2,|3 9,|0 7,||0 8,|2 10,||0 13|1", board(c));
        Harness.tap(200, 240); // a tap on the waste shows the cursor there
        assertEquals(1, c.focusArea);
        assertEquals(1, c.focusColumn);
    }
}

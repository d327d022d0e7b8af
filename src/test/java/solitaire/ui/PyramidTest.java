package solitaire.ui;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import solitaire.Harness;
import solitaire.MainMenu;
import solitaire.utils.Card;
import solitaire.utils.GameStore;

/**
 * Pyramid (game 3) through the real MIDlet. Ranks 1 = Two ... 12 = King, 13 = Ace; value = rank == 13 ? 1 : rank + 1.
 * Places: row r card c is r*(r+1)/2 + c (0..27); 28 the turned card, 29 the waste under it.
 */
public class PyramidTest {
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, MENU = -6, SOFT2 = -7;
    static final int KING = 12;
    PyramidCanvas c;

    @Before public void setUp() throws Exception {
        Harness.settleMs = 300;
        Harness.start();
    }

    /**
     * The 800 ms settle is restored for whatever runs next.
     */
    @After public void tearDown() { Harness.settleMs = 800; }

    /** From the list of games: Pyramid's menu, then row 1 (New game) or row 0 (Continue). */
    PyramidCanvas open(int row) {
        while (((MainMenu) Harness.current()).selectedRow != 3) Harness.key(DOWN);
        Harness.key(FIRE);
        return menuRow(row);
    }

    PyramidCanvas menuRow(int row) {
        MainMenu m = (MainMenu) Harness.current();
        Harness.key(DOWN);
        while (m.selectedRow != row) Harness.key(row == 0 ? UP : DOWN);
        Harness.key(FIRE);
        // Waits for a canvas other than c, so the screen the test already holds is not taken for
        // the new one.
        Harness.waitFor(() -> Harness.current() instanceof PyramidCanvas && Harness.current() != c, 5000);
        return c = (PyramidCanvas) Harness.current();
    }

    static Vector v(Card... cards) { return new Vector(java.util.Arrays.asList(cards)); }

    /** Seven rows of places, all empty but the given cards (place, card, place, card, ...). */
    static Vector[] rows(Object... placed) {
        Vector[] t = new Vector[7];
        // Row r has r + 1 places, all empty at first.
        for (int r = 0; r < 7; r++) { t[r] = new Vector(); for (int i = 0; i <= r; i++) t[r].addElement(null); }
        for (int i = 0; i < placed.length; i += 2) {
            int p = (Integer) placed[i], r = 0;
            // Subtracts row lengths to find the row. Place 23 ends at row 6, card 2.
            while (p > r) { p -= r + 1; r++; }
            t[r].setElementAt(placed[i + 1], p);
        }
        return t;
    }

    /** A position in the fields the base saves. */
    void set(Vector[] t, Vector stock, Vector waste, Vector turned, int recycled) {
        // Sets the fields directly, with no save; the selection is cleared and the score zeroed.
        c.tableaus = t; c.stockCards = stock; c.wastePile = waste; c.turnedCards = turned; c.recycleCount = recycled;
        c.selectedTableau = -1; c.score = 0;
        c.repaint();
    }

    static int[] at(int t) { // in a place's visible top strip
        // Places 28 (turned card) and 29 (waste) are 72 px apart from x 120; 30 is the stock at x
        // 36; all at y 250.
        if (t >= 28) return new int[] {(t == 30 ? 20 : 104 + (t - 28) * 72) + 16, 250};
        int r = 0, p = t;
        while (p > r) { p -= r + 1; r++; }
        // Row r is indented (6 - r) * 17 px with cards 34 px apart. Place 21 is (19, 166).
        return new int[] {3 + (6 - r) * 17 + p * 34 + 16, 24 + r * 22 + 10};
    }

    static void tap(int t) { Harness.tap(at(t)[0], at(t)[1]); }

    static String name(Card x) { return x == null ? "-" : x.suit + "/" + x.rank; }

    @Test public void dealMoveRefuseUndoMenuContinueAndWin() throws Exception {
        open(1);
        int cards = c.stockCards.size();
        // Each filled place adds 100: 24 + 28 × 100 = 2824, so all 28 places hold a card and 24
        // stay in the stock.
        for (int t = 0; t < 28; t++) cards += c.cardAt(t) != null ? 100 : 0;
        assertEquals(2824, cards);
        assertTrue(c.freshDeal);
        // a legal pair: two exposed bottom cards making 13, selected by fire and removed by fire
        Card six = new Card(5, 0), seven = new Card(6, 1), four = new Card(3, 2);
        // Place 21 (Six, 6) and 22 (Seven, 7) make 13; place 23 (Four, 4) and 24 (Five, 5) make
        // only 9.
        c.tableaus[6] = rows(21, six, 22, seven, 23, four, 24, new Card(4, 0))[6];
        Harness.key(DOWN);
        Harness.key(FIRE); // the stock turns (saved)
        assertEquals(23, c.stockCards.size());
        Harness.key(UP);
        Harness.key(FIRE);
        assertEquals(21, c.selectedTableau);
        Harness.key(SOFT2); // deselects
        assertEquals(-1, c.selectedTableau);
        assertSame(six, c.cardAt(21));
        Harness.key(FIRE);
        Harness.key(RIGHT);
        Harness.key(FIRE);
        // Both places are empty; the score counts the two cards removed.
        assertEquals("--2", name(c.cardAt(21)) + name(c.cardAt(22)) + c.score);
        // an illegal pair is refused with the message
        tap(23);
        assertEquals(23, c.selectedTableau);
        Harness.key(RIGHT);
        Harness.key(FIRE);
        assertTrue(c.invalidMoveShown && c.selectedTableau == -1);
        assertSame(four, c.cardAt(23));
        // Waits for the message to clear, so the undo key is not taken by it.
        Harness.waitFor(() -> !c.invalidMoveShown, 3000);
        // undo brings the pair back
        Harness.key(SOFT2);
        assertEquals(name(six) + name(seven), name(c.cardAt(21)) + name(c.cardAt(22)));
        assertEquals(0, c.score);
        String before = name(c.cardAt(0)) + name(c.cardAt(21)) + c.stockCards.size();
        Harness.key(MENU);
        PyramidCanvas same = c;
        // With c null, menuRow accepts the same canvas coming back.
        c = null;
        assertSame(same, menuRow(0));
        assertEquals(before, name(c.cardAt(0)) + name(c.cardAt(21)) + c.stockCards.size());

        // a win: one King left at the top, written as saveRecord writes it, continued after a restart
        GameStore.deleteGameData("Pyramid");
        for (int k = 1; k <= 2; k++) {
            GameStore.lastIndex = k;
            GameStore.saveTableau(rows(0, new Card(KING, 3)), "Pyramid");
            GameStore.saveStock(new Vector(), "Pyramid");
            GameStore.saveWastePile(v(new Card(4, 1)), "Pyramid");
            GameStore.saveWastePile2(new Vector(), "Pyramid");
            GameStore.saveRecycle(2, "Pyramid");
            GameStore.saveScore(27, k, 95, k, 0, "Pyramid");
        }
        Harness.restart();
        open(0);
        // The written King, recycle count and score come back, and place 21 is empty.
        assertEquals("3/12- 2 27", name(c.cardAt(0)) + name(c.cardAt(21)) + " " + c.recycleCount + " " + c.score);
        Harness.waitFor(() -> c.elapsedTime >= 95, 3000);
        Harness.key(RIGHT); // the cursor goes to the only exposed card
        Harness.key(FIRE);
        assertTrue(c.won && c.score == 52);
        assertArrayEquals(new int[] {95}, GameStore.loadGamesWon("Pyramid"));
        assertTrue(GameStore.loadShortestTime("Pyramid") >= 95);
        assertEquals("1 0 1", GameStore.loadCurrentWinStreak("Pyramid") + " " + GameStore.loadCurrentLoseStreak("Pyramid")
                + " " + GameStore.loadLongestWinStreak("Pyramid"));
        Calendar now = Calendar.getInstance();
        String[] high = GameStore.loadHighScores("Pyramid")[0];
        assertEquals("52 " + now.get(Calendar.DATE) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR), high[0] + " " + high[1]);
        assertFalse(GameStore.hasStack("Pyramid") || GameStore.getSaveSlot("Pyramid") != 0);
        // A second FIRE after the win must not record another win.
        Harness.key(FIRE); // once
        assertEquals(1, GameStore.loadGamesWon("Pyramid").length);
        Harness.key(MENU);
        assertFalse(((MainMenu) Harness.current()).hasSavedGame);
        menuRow(1); // New game: no question, no loss
        assertEquals(0, GameStore.loadGamesLost("Pyramid").length);
    }

    @Test public void pairsMakeThirteenAndKingsGoAloneFromPyramidAndWasteTops() {
        open(1);
        Card queen = new Card(11, 0), ace = new Card(13, 1), jack = new Card(10, 2), two = new Card(1, 3);
        Card king = new Card(KING, 0), eight = new Card(7, 1), five = new Card(4, 2), four = new Card(3, 0);
        Card wasteKing = new Card(KING, 2), under = new Card(9, 3);
        set(rows(21, queen, 22, jack, 23, king, 24, eight, 25, four), v(), v(under, two), v(ace), 0);
        tap(21); tap(28); // Queen 12 + Ace 1, pyramid and turned card
        assertEquals("--", name(c.cardAt(21)) + name(c.cardAt(28)));
        // Jack 11 + Two 2 make 13.
        tap(22); tap(29); // Jack 11 + Two 2, pyramid and waste top: the card under comes up
        assertNull(c.cardAt(22));
        assertSame(under, c.cardAt(29));
        tap(23); // a King alone
        assertNull(c.cardAt(23));
        // Score counts the cards removed: 2 + 2 + 1 = 5.
        assertEquals(5, c.score);
        tap(24); tap(29); // Eight 8 + Ten 10: refused
        assertEquals(name(eight) + name(under) + -1, name(c.cardAt(24)) + name(c.cardAt(29)) + c.selectedTableau);
        c.turnedCards = v(five);
        Harness.drag(at(24)[0], at(24)[1], at(28)[0], at(28)[1]); // Eight 8 + Five 5 by drag and drop
        assertEquals("--", name(c.cardAt(24)) + name(c.cardAt(28)));
        Harness.drag(at(25)[0], at(25)[1], at(29)[0], at(29)[1]); // Four 4 + Ten 10: refused
        assertSame(four, c.cardAt(25));
        c.wastePile = v(under, wasteKing);
        tap(29); // a King on the waste goes alone
        assertSame(under, c.cardAt(29));
        // 5, plus 2 for Eight and Five, plus 1 for the waste King, makes 8.
        assertEquals(8, c.score);
    }

    @Test public void onlyUncoveredCardsPlayEvenAfterTheSaveDropsTrailingEmptyPlaces() {
        open(1);
        Card seven = new Card(6, 0), six = new Card(5, 1), a = new Card(2, 2), b = new Card(3, 3), ten = new Card(9, 0);
        // 15 (row 5, card 0) is covered by 21 and 22; 10 (row 4, card 0) by 15 and 16
        set(rows(10, ten, 15, seven, 21, a, 22, b, 23, six), v(new Card(8, 0)), v(), v(), 0);
        tap(23); tap(15); // covered: refused
        assertSame(seven, c.cardAt(15));
        // Place 21 is cleared, but 22 still covers 15.
        c.tableaus[6].setElementAt(null, 0);
        tap(23); tap(15); // half covered: refused
        assertEquals(name(seven) + name(six), name(c.cardAt(15)) + name(c.cardAt(23)));
        c.tableaus[6] = rows(27, six)[6];
        Harness.key(DOWN); Harness.key(FIRE); Harness.key(FIRE); // moves saved: row 5 [seven, -, -, -, -, -]
        Harness.key(MENU);
        Harness.restart();
        open(0);
        assertEquals(5, c.tableaus[5].size()); // the trailing empty place came back absent
        // A place past the shortened row reads as empty.
        assertNull(c.cardAt(20));
        assertTrue(c.exposed(15));
        assertFalse(c.exposed(10));
        tap(15); tap(27); // Seven + Six: now uncovered
        assertEquals("--", name(c.cardAt(15)) + name(c.cardAt(27)));
        assertTrue(c.exposed(10));
        assertEquals(2, c.score);
    }

    @Test public void theStockTurnsOneCardAndRecyclesTheWasteUpToTheLimit() {
        open(1);
        Card s0 = new Card(1, 0), s1 = new Card(2, 1), s2 = new Card(3, 2);
        set(rows(21, new Card(8, 0)), v(s0, s1, s2), v(), v(), 0);
        // Tapping the stock turns s0 onto place 28; the waste stays empty.
        tap(30);
        assertEquals(name(s0) + "-", name(c.cardAt(28)) + name(c.cardAt(29)));
        tap(30);
        assertEquals(name(s1) + name(s0), name(c.cardAt(28)) + name(c.cardAt(29)));
        // The fourth tap puts the turned card down, so the waste holds s0, s1, s2 in dealing
        // order.
        tap(30); tap(30); // the stock is empty, then the turned card goes down too
        assertEquals(0 + "-" + v(s0, s1, s2), c.stockCards.size() + name(c.cardAt(28)) + c.wastePile);
        Harness.key(DOWN); Harness.key(FIRE); // recycle by key: the stock deals the same way again
        // Recycling moves the waste back to the stock in that same order and counts one.
        assertEquals(1 + "[]" + v(s0, s1, s2), c.recycleCount + "" + c.wastePile + c.stockCards);
        tap(30);
        assertSame(s0, c.cardAt(28));
        // the last recycle allowed, then no more
        set(rows(21, new Card(8, 0)), v(), v(s0, s1), v(), c.recycleLimit - 1);
        Harness.key(FIRE);
        assertEquals(2, c.stockCards.size());
        // Two taps turn the cards; the third puts the turned card down, leaving 2 on the waste.
        tap(30); tap(30); tap(30);
        assertEquals(2, c.wastePile.size());
        Harness.key(FIRE);
        assertTrue(c.invalidMoveShown);
        // 6 is recycleLimit - 1 plus the one recycle allowed; the refused one changes nothing.
        assertEquals("0 2 6", c.stockCards.size() + " " + c.wastePile.size() + " " + c.recycleCount);
    }
}

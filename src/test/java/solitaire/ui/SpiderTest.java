package solitaire.ui;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;
import solitaire.Harness;
import solitaire.MainMenu;
import solitaire.utils.Card;
import solitaire.utils.GameStore;

/** Spider (game 2, store "Spider") through the real MIDlet. Cards as (suit, rank): rank 1 = Two ... 12 = King, 13 = Ace. */
public class SpiderTest {
    /**
     * Store name used for every GameStore call, so these tests read and write only Spider's
     * records.
     */
    static final String S = "Spider";

    /**
     * Arguments go in (suit, rank) pairs, while Card takes (rank, suit), hence the swap. col(0, 5,
     * 1, 10) is 0:5 under 1:10. An odd count throws on the missing rank.
     */
    static Vector col(int... sr) {
        Vector v = new Vector();
        for (int i = 0; i < sr.length; i += 2) v.addElement(new Card(sr[i + 1], sr[i]));
        return v;
    }

    /**
     * Empty when hi < lo. run(3, 10, 1) gives ten cards, ranks 10 down to 1.
     */
    static Vector run(int suit, int hi, int lo) { // one suit, rank hi down to lo
        Vector v = new Vector();
        for (int r = hi; r >= lo; r--) v.addElement(new Card(r, suit));
        return v;
    }

    /**
     * Pads to the ten Spider columns with empty ones. Arguments past the tenth are dropped.
     */
    static Vector[] cols(Vector... v) {
        Vector[] t = new Vector[10];
        for (int i = 0; i < 10; i++) t[i] = i < v.length ? v[i] : new Vector();
        return t;
    }

    /**
     * Unlisted columns get 0 face-down cards. More than ten counts throw from arraycopy.
     */
    static int[] down(int... d) { int[] r = new int[10]; System.arraycopy(d, 0, r, 0, d.length); return r; }

    /**
     * Renders a column bottom to top as "suit:rank" tokens. An empty column gives "".
     */
    static String str(Vector v) {
        String s = "";
        for (int i = 0; i < v.size(); i++) s += " " + ((Card) v.elementAt(i)).suit + ":" + ((Card) v.elementAt(i)).rank;
        return s.trim();
    }

    static void eq(String cards, SpiderCanvas2 c, int column) { assertEquals(cards, str(c.tableaus[column])); }

    /** As SolitaireCanvas.saveRecord writes Spider, twice (deal and a move: Continue shows from slot 2). */
    static void write(Vector[] t, int[] down, Vector stock, int kings, int score, int time) {
        // Eight foundation slots. The first `kings` hold a King, suits cycling 0..3, so kings must
        // not exceed 8.
        Card[] f = new Card[8];
        for (int i = 0; i < kings; i++) f[i] = new Card(Card.KING, i % 4);
        // Cleared first so records of an earlier game cannot mix with this position.
        GameStore.deleteGameData(S);
        for (int i = 0; i < 2; i++) {
            GameStore.saveTableau(t, S);
            GameStore.saveCloseCounts(down, S);
            GameStore.saveStock(stock, S);
            GameStore.saveFoundation(f, S);
            GameStore.saveScore(score, 0, time, 0, 0, S);
        }
    }

    static MainMenu menu() { return (MainMenu) Harness.current(); }

    /**
     * Key -2 moves the selection down a row and -1 up. A row the menu cannot reach would loop
     * forever.
     */
    static void row(int r) {
        while (menu().selectedRow < r) Harness.key(-2);
        while (menu().selectedRow > r) Harness.key(-1);
    }

    /**
     * Main menu row 2 opens Spider's submenu (screenState 1). Here r = 0 is Continue and r = 1 is
     * New game.
     */
    static void spider(int r) {
        row(2);
        Harness.key(-5);
        assertEquals(1, menu().screenState);
        row(r);
        Harness.key(-5);
    }

    static SpiderCanvas2 game() {
        // Waits up to 5 s for the canvas, then settles so the deal and first paint are done before
        // fields are read.
        Harness.waitFor(() -> Harness.current() instanceof SpiderCanvas2, 5000);
        Harness.settle();
        return (SpiderCanvas2) Harness.current();
    }

    static SpiderCanvas2 cont() { // restart (same store), Continue
        // The record store survives the restart, so Continue loads what was written or saved.
        Harness.restart();
        spider(0);
        return game();
    }

    /** A new MIDlet and store, the position written through GameStore, then Continue. */
    static SpiderCanvas2 position(Vector[] t, int[] down, Vector stock, int kings, int score, int time) {
        // A fresh MIDlet and store, so no slot or statistic from an earlier test is carried over.
        Harness.start();
        write(t, down, stock, kings, score, time);
        return cont();
    }

    /**
     * Shortcut: nothing face down, no foundations, score and time 0, and a ten-card club stock.
     */
    static SpiderCanvas2 position(Vector... t) { return position(cols(t), down(), run(3, 10, 1), 0, 0, 0); }

    static void cursorTo(SpiderCanvas2 c, int column) {
        while (c.cursorColumn != column) Harness.key(column > c.cursorColumn ? -4 : -3);
    }

    /** Select column from (depth more cards by up), fire on column to. */
    static void keyMove(SpiderCanvas2 c, int from, int depth, int to) {
        cursorTo(c, from);
        // Each up key adds one more card below the top to the selection, so depth 1 picks the top
        // two cards.
        for (int i = 0; i < depth; i++) Harness.key(-1);
        Harness.key(-5);
        // Fails early if the fire key did not select the source column.
        assertEquals(from, c.selectedTableau);
        cursorTo(c, to);
        Harness.key(-5);
    }

    /**
     * Columns are 24 px wide, and this is the centre: column 3 gives x = 84.
     */
    static int x(int column) { return column * 24 + 12; }

    /**
     * Aims 25 px into the top card of the column. Each card below it adds cardHeight, and face-up
     * cards past the face-down ones add columnGaps[column] each.
     */
    static int y(SpiderCanvas2 c, int column) {
        int n = c.tableaus[column].size() - 1, d = c.faceDownCounts[column];
        return 53 + c.cardHeight * n + (n > d ? c.columnGaps[column] * (n - d) : 0) + 25;
    }

    /** The message while a key is handled (shown for 700 ms inside the key press). */
    static String messageDuring(SpiderCanvas2 c, int key) throws Exception {
        String[] seen = {null};
        Thread t = new Thread(() -> {
            long end = System.currentTimeMillis() + 3000;
            while (seen[0] == null && System.currentTimeMillis() < end) seen[0] = c.message;
        });
        t.start();
        Harness.key(key);
        t.join();
        return seen[0];
    }

    @Test
    public void spiderPlaysThrough() throws Exception {
        Harness.start(); // New game, 2 suits
        spider(1);
        row(1);
        Harness.key(-5);
        SpiderCanvas2 c = game();
        for (int i = 0; i < 10; i++) {
            // The deal lays 4 columns of 6 and 6 of 5 (54 cards), leaving 104 - 54 = 50 in the
            // stock.
            assertEquals(i < 4 ? 6 : 5, c.tableaus[i].size());
            assertEquals(i < 4 ? 5 : 4, c.faceDownCounts[i]);
            // Two suits chosen, so only suits 0 and 1 appear.
            for (int j = 0; j < c.tableaus[i].size(); j++) assertTrue(((Card) c.tableaus[i].elementAt(j)).suit < 2);
        }
        assertEquals(50, c.stockCards.size());
        assertEquals(320, c.canvasHeight); // the bar and soft buttons are drawn from canvasWidth/Height
        assertEquals(240, c.canvasWidth);
        // With no move yet, -7 opens the rules. After a move the same key undoes.
        Harness.key(-7); // before any move: the rules
        assertTrue(Harness.current() instanceof InfoForm);
        Harness.back();
        assertSame(c, Harness.current());

        // J of hearts on a face-down card, Q of spades, a 4, a 9
        c = position(cols(col(0, 5, 1, 10), col(0, 11), col(2, 3), col(1, 8)), down(1), run(3, 10, 1), 0, 0, 40);
        eq("0:5 1:10", c, 0);
        assertTrue(c.elapsedTime >= 40);
        // The undo history of a Continue is empty at first.
        assertEquals("Больше нет ходов назад!", messageDuring(c, -7));
        keyMove(c, 2, 0, 3); // the 4 on the 9: refused
        assertTrue(c.invalidMoveShown);
        eq("2:3", c, 2);
        eq("1:8", c, 3);
        Harness.key(-7); // deselect
        assertEquals(-1, c.selectedTableau);
        keyMove(c, 0, 0, 1); // the Jack on the Queen; the card under it turns up
        eq("0:11 1:10", c, 1);
        eq("0:5", c, 0);
        assertEquals(0, c.faceDownCounts[0]);
        assertEquals(1, c.moveCount);
        Harness.key(-7); // undo
        eq("0:5 1:10", c, 0);
        assertEquals(1, c.faceDownCounts[0]);
        keyMove(c, 0, 0, 1);
        // Leaving to the menu saves the game, so Continue must be offered.
        Harness.key(-6); // menu, then Continue
        assertTrue(menu().hasSavedGame);
        int time = c.elapsedTime;
        c = cont();
        eq("0:11 1:10", c, 1);
        eq("0:5", c, 0);
        assertEquals(0, c.faceDownCounts[0]);
        // The clock resumes from the saved time, with at most 3 s of slack for the restart.
        assertTrue(c.elapsedTime >= time && c.elapsedTime <= time + 3);

        // a win: seven runs home, the last needs its Ace
        int wins = GameStore.loadGamesWon(S).length;
        // Seven foundations are full, and 91 = 7 × 13. The Ace completes the last run, giving 91 +
        // 13 = 104.
        SpiderCanvas2 w = position(cols(run(0, 12, 1), col(0, 13)), down(), new Vector(), 7, 91, 300);
        keyMove(w, 1, 0, 0);
        Harness.waitFor(() -> w.won, 5000);
        Harness.settle();
        assertEquals(104, w.score);
        assertEquals(wins + 1, GameStore.loadGamesWon(S).length);
        assertEquals(1, GameStore.loadCurrentWinStreak(S));
        assertEquals(0, GameStore.loadCurrentLoseStreak(S));
        assertEquals(1, GameStore.loadLongestWinStreak(S));
        assertTrue(GameStore.loadShortestTime(S) >= 300);
        String[][] high = GameStore.loadHighScores(S);
        assertEquals("104", high[0][0]);
        assertTrue(high[0][1].matches("\\d+/\\d+/\\d{4}"));
        Harness.key(-6);
        // A win clears the saved game and resets the save slot, so the menu drops Continue.
        assertFalse(GameStore.hasStack(S));
        assertFalse(menu().hasSavedGame);
        assertEquals(0, GameStore.getSaveSlot(S));
    }

    /** Down in any suit; only a same-suit run moves as one; no King on an Ace; Ace on a Two; anything to an empty column. */
    @Test
    public void stackingRules() {
        // A shorter settle speeds the many moves. The finally puts 800 back even if an assertion
        // fails.
        Harness.settleMs = 400;
        try {
            SpiderCanvas2 c = position(col(0, 9, 0, 8), col(1, 10), col(1, 9, 0, 8), col(0, 10), col(2, 12), col(2, 13),
                    col(3, 13), col(1, 1), col(2, 5));
            keyMove(c, 0, 1, 1); // 10-9 of spades on the J of hearts
            eq("1:10 0:9 0:8", c, 1);
            // 1:9 over 0:8 is two suits, so the pair cannot move as one.
            keyMove(c, 2, 1, 3); // 10 of hearts with 9 of spades
            assertTrue(c.invalidMoveShown);
            eq("0:10", c, 3);
            Harness.key(-7);
            // Ace is rank 13 but ranks below Two, so a King may not go on it.
            keyMove(c, 4, 0, 5); // King on Ace
            eq("2:13", c, 5);
            Harness.key(-7);
            keyMove(c, 6, 0, 7); // Ace on Two
            eq("1:1 3:13", c, 7);
            keyMove(c, 8, 0, 9); // to an empty column
            eq("2:5", c, 9);
            keyMove(c, 4, 0, 0);
            eq("2:12", c, 0);
            assertEquals(4, c.moveCount);
            // Two fires inside one short settle: the top card of column 0 goes to the first column
            // that takes it, here the emptied column 4.
            Harness.settleMs = 100; // a double fire: to the first column that takes it
            Harness.key(-5);
            Harness.key(-5);
            Harness.settleMs = 400;
            Harness.settle();
            eq("", c, 0);
            eq("2:12", c, 4);
            assertEquals(5, c.moveCount);
        } finally {
            Harness.settleMs = 800;
        }
    }

    /** A King..Ace run of one suit leaves for a foundation (+13), by keys and by drag, and is saved; a mixed one stays. */
    @Test
    public void completedRunLeaves() {
        Vector a = run(0, 12, 1);
        // Index 0 is the bottom. With down(1) this 3:5 lies face down under the spade run and
        // turns up when the run leaves.
        a.insertElementAt(new Card(5, 3), 0);
        // Hearts King..Three plus a Two of diamonds. An Ace on it makes 13 cards that are not one
        // suit, so they stay.
        Vector mixed = run(1, 12, 2);
        mixed.addElement(new Card(1, 2));
        SpiderCanvas2 c = position(cols(a, col(0, 13), mixed, col(1, 13), run(2, 12, 1), col(2, 13)), down(1), run(3, 10, 1), 0, 0, 0);
        keyMove(c, 1, 0, 0);
        eq("3:5", c, 0);
        assertEquals(0, c.faceDownCounts[0]);
        assertEquals(13, c.score);
        assertEquals(Card.KING, c.foundations[0].rank);
        // Each move writes one more save slot, so the slot number counts saved moves.
        int slot = GameStore.getSaveSlot(S);
        keyMove(c, 3, 0, 2); // Ace of hearts on the Two of diamonds: a move (saved), not a run
        assertEquals(13, c.tableaus[2].size());
        assertEquals(slot + 1, GameStore.getSaveSlot(S));
        assertEquals(13, c.score);
        assertNull(c.foundations[1]);
        // The diamond Ace is dragged onto its run, completing a second foundation (26 points).
        Harness.drag(x(5), y(c, 5), x(4), y(c, 4));
        eq("", c, 5);
        assertEquals(26, c.score);
        assertEquals(2, c.foundations[1].suit);
        Harness.key(-6);
        c = cont();
        eq("", c, 4);
        assertEquals(26, c.score);
        // Only two runs went home, so the third foundation stays empty after Continue.
        assertNull(c.foundations[2]);
    }

    /** The stock deals one card on each column as one move (undo takes it back); up from the stock finds a column with cards. */
    @Test
    public void dealRules() {
        Vector big = run(3, 12, 5);
        // Five Card(1, 1) go under the eight clubs King..Six, making 13 cards whose bottom five
        // are face down (down(5)).
        for (int i = 0; i < 5; i++) big.insertElementAt(new Card(1, 1), 0);
        Vector stock = run(2, 12, 3);
        // Twenty stock cards: two deals of ten.
        stock.addAll(run(3, 12, 3));
        SpiderCanvas2 c = position(cols(big, col(0, 1), col(0, 2), col(0, 3), col(0, 4), col(0, 5), col(0, 6), col(0, 7), col(0, 8),
                col(0, 9)), down(5), stock, 0, 0, 0);
        int slot = GameStore.getSaveSlot(S);
        Harness.key(-2); // to the stock
        assertEquals(1, c.focusArea);
        Harness.key(-5);
        assertEquals(10, c.stockCards.size());
        // A deal puts one card on every column, empty ones included.
        for (int i = 0; i < 10; i++) assertEquals(i == 0 ? 14 : 2, c.tableaus[i].size());
        assertEquals(12, ((Card) c.tableaus[0].lastElement()).rank);
        assertEquals(5, c.faceDownCounts[0]);
        assertEquals(1, c.moveCount);
        assertEquals(slot + 1, GameStore.getSaveSlot(S));
        // Undo takes the whole deal back as one move: ten cards return to the stock.
        Harness.key(-7);
        assertEquals(20, c.stockCards.size());
        assertEquals(13, c.tableaus[0].size());
        assertEquals(1, c.tableaus[9].size());
        // (230, 30) lies on the stock, so a tap deals like fire on it.
        Harness.tap(230, 30); // the stock by touch
        assertEquals(10, c.stockCards.size());
        assertEquals(14, c.tableaus[0].size());

        Vector e = new Vector();
        // Columns 0..7 are empty, so going up from the stock has to skip them and lands on column
        // 8.
        c = position(e, e, e, e, e, e, e, e, col(0, 3), col(0, 4));
        Harness.key(-2);
        assertEquals(1, c.focusArea);
        Harness.key(-1);
        assertEquals(0, c.focusArea);
        assertEquals(8, c.cursorColumn);
    }

    /** Drag moves a card or a same-suit run, an illegal drop puts it back, the soft buttons undo and go to the menu. */
    @Test
    public void touchPlay() {
        SpiderCanvas2 c = position(cols(col(3, 5, 1, 10), col(0, 11), col(2, 3), col(1, 8), col(0, 9, 0, 8)), down(1), run(3, 10, 1), 0, 0, 0);
        Harness.drag(x(0), y(c, 0), x(1), y(c, 1));
        eq("0:11 1:10", c, 1);
        assertEquals(0, c.faceDownCounts[0]);
        assertEquals(1, c.moveCount);
        Harness.drag(x(2), y(c, 2), x(3), y(c, 3)); // the 4 on the 9
        eq("2:3", c, 2);
        eq("1:8", c, 3);
        // Aims one column gap plus 8 px above the top card, so the drag picks up the 9 with the 8
        // on it.
        Harness.drag(x(4), y(c, 4) - c.columnGaps[4] - 8, x(1), y(c, 1)); // 10-9 of spades on the Jack
        eq("0:11 1:10 0:9 0:8", c, 1);
        // The right soft button (200, 310) undoes, and the left one (20, 310) opens the menu.
        Harness.tap(200, 310); // undo
        eq("0:9 0:8", c, 4);
        Harness.tap(200, 310);
        eq("3:5 1:10", c, 0);
        assertEquals(1, c.faceDownCounts[0]);
        // Two taps inside one short settle work as a double tap, which sends the card to the first
        // column that takes it.
        Harness.settleMs = 100; // a double tap: the Jack to the first column that takes it
        Harness.tap(x(0), y(c, 0));
        Harness.tap(x(0), y(c, 0));
        Harness.settleMs = 800;
        Harness.settle();
        eq("0:11 1:10", c, 1);
        Harness.tap(20, 310); // menu
        assertTrue(menu().hasSavedGame);
    }
}

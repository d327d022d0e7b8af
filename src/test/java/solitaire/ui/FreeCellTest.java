package solitaire.ui;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.*;
import solitaire.*;
import solitaire.utils.*;

/**
 * FreeCell (game 1) through the real MIDlet. Ranks 1 = Two ... 12 = King, 13 = Ace; colour = suit % 2.
 * foundations[0..3] are the free cells (x = 30 i, y = 19), foundations[4..7] the aces (x = 30 (4 + i));
 * column i is at x = 30 i, its cards from y = 64, 18 px apart.
 */
public class FreeCellTest {
    /**
     * Key codes sent to the canvas: arrows, fire and the two soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -6, SOFT2 = -7;
    FreeCellCanvas c;

    @Before public void setUp() throws Exception {
        // A shorter wait after each input; tearDown restores the default 800 ms.
        Harness.settleMs = 300;
        Harness.start();
    }

    @After public void tearDown() { Harness.settleMs = 800; }

    /** From the list of games: FreeCell's menu, then row 1 (New game) or row 0 (Continue). */
    FreeCellCanvas open(int row) {
        while (((MainMenu) Harness.current()).selectedRow != 1) Harness.key(DOWN);
        Harness.key(FIRE);
        return menuRow(row);
    }

    FreeCellCanvas menuRow(int row) {
        MainMenu m = (MainMenu) Harness.current();
        Harness.key(DOWN);
        while (m.selectedRow != row) Harness.key(row == 0 ? UP : DOWN);
        Harness.key(FIRE);
        // Waits for a canvas other than the previous one, so after a restart or a new game the old
        // canvas is not returned.
        Harness.waitFor(() -> Harness.current() instanceof FreeCellCanvas && Harness.current() != c, 5000);
        return c = (FreeCellCanvas) Harness.current();
    }

    static Card k(int rank, int suit) { return new Card(rank, suit); }

    /** A position saved as SolitaireCanvas.saveRecord saves FreeCell. */
    static void position(Card[][] columns, Card[] cellsAndAces, int score, int time) {
        // Earlier saves are removed first, so only the two below count.
        GameStore.deleteGameData("FreeCell");
        Vector[] t = new Vector[8];
        // Columns not given are empty; FreeCell always has 8.
        for (int i = 0; i < 8; i++) t[i] = new Vector(Arrays.asList(i < columns.length ? columns[i] : new Card[0]));
        for (int i = 0; i < 2; i++) { // the menu offers Continue from the second save
            GameStore.saveTableau(t, "FreeCell");
            GameStore.saveFoundation(cellsAndAces, "FreeCell");
            GameStore.saveScore(score, 0, time, 0, 0, "FreeCell");
        }
    }

    /** "suit rank" per card, columns split by |, then the cells and aces. */
    String board() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // Positions 8 to 15 are the 8 cells and aces, each wrapped as a one-card vector so one
            // loop prints both.
            Vector v = i < 8 ? c.tableaus[i] : new Vector(Collections.singleton(c.foundations[i - 8]));
            for (Object o : v) {
                Card x = (Card) o;
                // Every card loaded from the store must have its image.
                assertTrue("image", x == null || x.image != null);
                // Suit then rank with no separator: suit 3, rank 12 prints "312".
                b.append(x == null ? "-" : x.suit + "" + x.rank).append(' ');
            }
            // "|" after columns 0 to 6 and "| " after column 7; the cells and aces follow with no
            // bars.
            b.append(i < 7 ? "|" : i == 7 ? "| " : "");
        }
        return b.toString().trim();
    }

    /**
     * Only the cells and aces, e.g. "013 22 - - - 113 21 -".
     */
    String tail() { return board().substring(board().lastIndexOf('|') + 1).trim(); }

    /** The cursor to (row, column) by arrows: row 0 = cells and aces, 1 = columns. */
    void cursor(int row, int col) {
        while (c.pickRow != row) Harness.key(row == 0 ? UP : DOWN);
        while (c.pickCol != col) Harness.key(c.pickCol < col ? RIGHT : LEFT);
    }

    long last; // fires or taps less than 500 ms apart are a double one: these wait

    static void nap(long ms) { try { Thread.sleep(Math.max(0, ms)); } catch (InterruptedException e) { } }

    /**
     * Waits until 520 ms have passed since the last paced input, 20 ms over the double window.
     */
    void pace(Runnable input) { nap(last + 520 - System.currentTimeMillis()); last = System.currentTimeMillis(); input.run(); }

    /** The same input twice, less than 500 ms apart. */
    void twice(Runnable input) { Harness.settleMs = 0; pace(input); Harness.settleMs = 300; input.run(); }

    void fire() { pace(() -> Harness.key(FIRE)); }
    void tap(int x, int y) { pace(() -> Harness.tap(x, y)); }
    void drag(int x1, int y1, int x2, int y2) { pace(() -> Harness.drag(x1, y1, x2, y2)); }

    /** Fire on one place, then on another: a move by keys. */
    void move(int row1, int col1, int row2, int col2) { cursor(row1, col1); fire(); cursor(row2, col2); fire(); }

    /** True if "Недопустимый ход!" (or the given text) showed while the input ran. */
    boolean shows(String text, Runnable input) {
        boolean[] seen = {false}, done = {false};
        new Thread(() -> {
            // With text null, any refusal counts: the invalid-move flag or a card-limit message.
            // Polls every 5 ms.
            for (; !done[0]; nap(5)) seen[0] |= text == null ? c.invalidMoveShown || c.cardLimitMessage != null : text.equals(c.message);
        }).start();
        input.run();
        done[0] = true;
        return seen[0];
    }

    @Test public void playsSavesUndoesAndRecordsTheWin() {
        // J3 from column 0 to the aces (on T3) wins
        position(new Card[][] {{k(12, 3), k(10, 3)}, {k(12, 2)}, {k(11, 3)}},
                new Card[] {null, null, null, null, k(12, 0), k(12, 1), k(11, 2), k(9, 3)}, 47, 100);
        c = open(0);
        String start = board();
        assertEquals("312 310 |212 |311 |||||| - - - - 012 112 211 39", start);
        assertEquals(47, c.score);
        // The clock resumes from the saved 100.
        assertTrue(c.elapsedTime >= 100 && c.elapsedTime < 110);
        move(1, 2, 1, 1); // Q3 on K2
        String moved = "312 310 |212 311 ||||||| - - - - 012 112 211 39";
        assertEquals(moved, board());
        assertFalse(c.gameWon);
        assertTrue("J3 on Q3, one colour", shows(null, () -> move(1, 0, 1, 1)));
        assertEquals(moved, board());
        Harness.key(SOFT2); // undo
        assertEquals(start, board());
        assertTrue(shows("Больше нет ходов назад!", () -> Harness.key(SOFT2)));
        assertEquals(start, board());

        Harness.key(MENU);
        Harness.restart();
        c = open(0); // a new canvas, loaded from the store
        // The 47 must come back with the board.
        assertEquals(start + 47, board() + c.score);
        assertTrue(c.elapsedTime >= 100);

        move(1, 0, 0, 7); // J3 to the aces: won
        assertTrue(c.gameWon);
        // The score reaches 52 on a win.
        assertEquals(52, c.score);
        String f = "FreeCell";
        assertTrue(GameStore.loadShortestTime(f) >= 100);
        assertEquals("1 1 1 0", GameStore.loadGamesWon(f).length + " " + GameStore.loadCurrentWinStreak(f) + " "
                + GameStore.loadLongestWinStreak(f) + " " + GameStore.loadCurrentLoseStreak(f));
        Calendar d = Calendar.getInstance();
        String today = d.get(Calendar.DAY_OF_MONTH) + "/" + (d.get(Calendar.MONTH) + 1) + "/" + d.get(Calendar.YEAR);
        assertArrayEquals(new String[] {"52", today}, GameStore.loadHighScores(f)[0]);
        tap(13, 90); // taps on the won board move nothing
        tap(13, 30);
        assertFalse(GameStore.hasStack(f)); // no late save either

        Harness.key(MENU);
        assertFalse(((MainMenu) Harness.current()).hasSavedGame);
        c = menuRow(1); // New game: no question, no loss
        assertEquals(0, GameStore.loadGamesLost(f).length);
        HashSet<String> all = new HashSet<>();
        for (int i = 0; i < 8; i++) {
            // A new deal is 4 columns of 7 and 4 of 6: 28 + 24 = 52.
            assertEquals(i < 4 ? 7 : 6, c.tableaus[i].size());
            for (String x : board().split("\\|")[i].trim().split(" ")) all.add(x);
        }
        // All 52 cards are distinct.
        assertEquals(52, all.size());
        // The new game's clock starts under 10.
        assertEquals(0, c.elapsedTime / 10);
        assertFalse(c.gameWon);
    }

    @Test public void columnsBuildDownInAlternatingColours() {
        // Three of four free cells are full, so at most two cards move as a run.
        position(new Card[][] {{k(5, 3), k(11, 0)}, {k(10, 1)}, {k(10, 2)}, {k(1, 0)}, {k(13, 1)}, {k(12, 3)},
                {k(7, 3), k(9, 0), k(8, 1), k(7, 2)}, {k(9, 2)}},
                new Card[] {k(3, 3), k(4, 3), k(6, 3), null, null, null, null, null}, 0, 0);
        c = open(0);
        assertTrue("J2 on Q0, one colour", shows(null, () -> move(1, 2, 1, 0)));
        move(1, 1, 1, 0); // J1 on Q0
        assertEquals("35 011 110 |", board().substring(0, 12));
        assertTrue("A1 on J1", shows(null, () -> move(1, 4, 1, 0)));
        move(1, 4, 1, 3); // Ace on a Two of the other colour
        assertTrue(board().contains("|01 113 |"));
        assertTrue("King on the Ace", shows(null, () -> move(1, 5, 1, 3)));
        move(1, 5, 1, 4); // King to an empty column
        assertTrue(board().contains("|01 113 |312 |"));
        // T0 9-1 8-2 with one free cell: three are refused, two move
        cursor(1, 6);
        Harness.key(UP);
        Harness.key(UP);
        // The run of three is refused and the selection is cleared.
        assertTrue("more cards than free cells", shows(null, () -> fire()) && c.selectedTableau == -1);
        // Down shrinks the pick back to two cards.
        Harness.key(DOWN);
        fire(); // two cards, 9-1 and 8-2 ...
        cursor(1, 7);
        fire(); // ... on T2
        assertTrue(board().contains("|37 09 |29 18 27 |"));
        cursor(0, 2); // the Seven's free cell by keys, no touch yet, then a tap on column 7: on the Eight
        fire();
        tap(223, 100);
        assertTrue(board(), board().contains("|29 18 27 36 |") && tail().equals("33 34 - - - - - -"));
        assertFalse(c.gameWon);
    }

    @Test public void acesBuildUpBySuitFromTheAce() {
        position(new Card[][] {{k(5, 3), k(9, 0)}, {k(1, 1)}, {k(2, 1)}},
                new Card[] {k(13, 0), k(2, 2), null, null, null, k(13, 1), k(1, 2), null}, 5, 0);
        c = open(0);
        cursor(0, 6); // a double fire on a filled ace pile, with no free cell selected: nothing
        twice(() -> Harness.key(FIRE));
        assertEquals("013 22 - - - 113 21 -", tail());
        move(0, 1, 0, 6); // Three of suit 2 on its Two
        assertEquals("013 - - - - 113 22 -", tail());
        // One point per card onto the aces: 5 becomes 6.
        assertEquals(6, c.score);
        assertTrue("Ace on a Ten", shows(null, () -> move(0, 0, 1, 0)));
        Harness.key(SOFT2); // deselects the free cell
        cursor(0, 7);
        fire(); // nothing selected: nothing
        assertEquals("013 - - - - 113 22 -", tail());
        assertTrue("Three before the Two", shows(null, () -> move(1, 2, 0, 5)));
        move(1, 1, 0, 5); // Two on the Ace
        move(1, 2, 0, 5); // then the Three
        assertEquals(8, c.score);
        assertTrue("Ten on an empty pile", shows(null, () -> move(1, 0, 0, 4)));
        cursor(0, 0); // double fire: the Ace to a pile
        // A double fire sends the Ace in cell 0 to the first empty pile.
        twice(() -> Harness.key(FIRE));
        assertEquals("- - - - 013 12 22 -", tail());
        assertTrue("Ten on the Ace", shows(null, () -> move(1, 0, 0, 4)));
        assertFalse("a column is out of order", c.gameWon);
        move(1, 0, 1, 5); // now every column is in order
        assertTrue(c.gameWon);
        assertEquals(1, GameStore.loadGamesWon("FreeCell").length);
        assertFalse(GameStore.hasStack("FreeCell"));
    }

    @Test public void touchTapsAndDrags() {
        position(new Card[][] {{k(5, 0), k(9, 2)}, {k(3, 3)}, {k(8, 0)}, {k(2, 0)}, {k(5, 3), k(7, 1)}},
                new Card[] {k(13, 0), k(1, 1), k(13, 1), null, null, null, null, null}, 3, 0);
        c = open(0);
        String start = board();
        // Free cells 0 to 2 hold Ace 0, Two 1 and Ace 1; all ace piles are empty.
        assertEquals("05 29 |33 |08 |02 |35 17 |||| 013 11 113 - - - - -", start);
        drag(13, 30, 20, 30); // the Ace back on its own free cell
        assertEquals(start, board());
        drag(43, 30, 73, 30); // Two of suit 1 on the cell with its Ace: back
        assertEquals(start, board());
        // A tap at (200, 300) works as the right soft key.
        tap(200, 300); // right soft key: undo
        tap(43, 30); // the free cell ...
        tap(103, 90); // ... then column 3
        assertTrue(board(), board().startsWith("05 29 |33 |08 |02 11 |"));
        tap(200, 300);
        assertEquals(start, board());
        tap(13, 110); // the Ten of column 0 ...
        tap(103, 30); // ... then the empty free cell 3
        assertTrue(board(), board().startsWith("05 |33 |08 |02 |35 17 |") && tail().equals("013 11 113 29 - - - -"));
        tap(200, 300);
        assertEquals(start, board());
        tap(133, 30); // the aces with nothing selected: nothing
        drag(163, 90, 193, 90); // a drag from an empty column: nothing
        assertEquals(start, board());
        drag(13, 110, 133, 30); // the Ten on an empty ace pile (or the Eight below it): back
        assertEquals(start, board());
        twice(() -> Harness.tap(13, 30)); // the Ace of suit 0 to the aces
        assertEquals("- 11 113 - 013 - - -", tail());
        drag(73, 30, 163, 30); // the Ace of suit 1 to the second pile
        drag(43, 30, 163, 30); // its Two after it
        assertEquals("- - - - 013 11 - -", tail());
        drag(13, 110, 223, 90); // the Ten to column 7
        assertFalse(c.gameWon);
        drag(133, 110, 193, 90); // the Eight to column 6: all in order
        assertTrue(c.gameWon);
        assertFalse(GameStore.hasStack("FreeCell"));
    }
}

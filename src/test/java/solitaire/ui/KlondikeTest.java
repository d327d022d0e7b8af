package solitaire.ui;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Vector;
import org.junit.Before;
import org.junit.Test;
import solitaire.Harness;
import solitaire.MainMenu;
import solitaire.utils.Card;
import solitaire.utils.GameStore;

/** Klondike (game 0, store "Klondike") played through the real MIDlet by keys and by touch. */
public class KlondikeTest {
    /**
     * Four empty foundations.
     */
    static final String[] NONE = {"", "", "", ""};

    @Before
    public void fast() { Harness.settleMs = 300; }

    /** "rank.suit" (rank 1 = Two ... 12 = King, 13 = Ace), space-separated. */
    static Vector cards(String s) {
        Vector v = new Vector();
        // Empty pieces are skipped, so "" gives an empty column.
        for (String c : s.split(" ")) if (c.length() > 0) {
            String[] p = c.split("\\.");
            v.addElement(new Card(Integer.parseInt(p[0]), Integer.parseInt(p[1])));
        }
        return v;
    }
    static Card[] array(String[] s) {
        Card[] a = new Card[s.length];
        // An empty entry is an empty slot (null); only the first card of an entry is used.
        for (int i = 0; i < s.length; i++) a[i] = s[i].length() == 0 ? null : (Card) cards(s[i]).elementAt(0);
        return a;
    }
    static String col(Vector v) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < v.size(); i++) b.append(i == 0 ? "" : " ").append(((Card) v.elementAt(i)).rank + "." + ((Card) v.elementAt(i)).suit);
        return b.toString();
    }
    static String top(Card c) { return c == null ? "" : c.rank + "." + c.suit; }

    /** From the list of games: Klondike (row 0), then its menu row 0 (Continue) or 1 (New game, Yes to the warning). */
    static KlondikeCanvas open(int row) {
        MainMenu m = (MainMenu) Harness.current();
        // Screen state 0 is the list of games. FIRE on row 0 opens Klondike's menu, state 1.
        if (m.screenState == 0) {
            while (m.selectedRow != 0) Harness.key(-1);
            Harness.key(-5);
        }
        assertEquals(1, m.screenState);
        while (m.selectedRow != row) Harness.key(row < m.selectedRow ? -1 : -2);
        Harness.key(-5);
        // Answers the overwrite warning when a saved game exists.
        if (m.confirmOverwrite) Harness.key(-6);
        Harness.waitFor(() -> Harness.current() instanceof KlondikeCanvas, 5000);
        return (KlondikeCanvas) Harness.current();
    }

    /** Writes a position as SolitaireCanvas.saveRecord does for Klondike (two slots), restarts and continues it. */
    static KlondikeCanvas continueFrom(String[] cols, int[] down, String stock, int stockIndex, String[] waste, String[] found, int score, int time) {
        Harness.resetStore();
        Vector[] t = new Vector[7];
        for (int i = 0; i < 7; i++) t[i] = cards(cols[i]);
        for (int k = 1; k <= 2; k++) {
            // Setting lastIndex before each round writes the two rounds to slots 1 and 2.
            GameStore.lastIndex = k;
            GameStore.saveTableau(t, "Klondike");
            GameStore.saveCloseCounts(down, "Klondike");
            GameStore.saveStock(cards(stock), "Klondike");
            GameStore.saveFoundation(array(found), "Klondike");
            GameStore.saveSluff(array(waste), "Klondike");
            GameStore.saveScore(score, k, time, k, stockIndex, "Klondike");
        }
        Harness.restart();
        return open(0);
    }

    /** Two fires within the 500 ms that make a double fire. */
    static void doubleFire() {
        // A 50 ms settle keeps both fires within 500 ms. The usual 300 ms is then restored and
        // awaited.
        Harness.settleMs = 50;
        Harness.key(-5);
        Harness.key(-5);
        Harness.settleMs = 300;
        Harness.settle();
    }

    /**
     * Columns are 34 px apart from x 18, foundations 35 px apart from x 117; fx(0) = 117, fx(3) =
     * 222.
     */
    static int cx(int col) { return 18 + 34 * col; }
    static int fx(int f) { return 117 + 35 * f; }

    @Test
    public void dealMoveRefuseUndoMenuContinueAndWin() throws Exception {
        Harness.start();
        KlondikeCanvas k = open(1);
        for (int i = 0; i < 7; i++) {
            // Column i holds i + 1 cards, i of them face down. That is 28 cards, plus 24 in the
            // stock, 52.
            assertEquals(i + 1, k.tableaus[i].size());
            assertEquals(i, k.faceDownCounts[i]);
        }
        assertEquals(24, k.stockCards.size());
        assertTrue(GameStore.hasStack("Klondike"));
        Harness.key(-7); // before any move: the rules
        assertTrue(Harness.current() instanceof InfoForm);
        Thread.sleep(600); // the form takes Back after half a second
        Harness.back();
        assertSame(k, Harness.current());

        // 7S | 6H | down 2C, 10C | -
        k = continueFrom(new String[]{"6.0", "5.1", "1.3 9.3", "", "", "", ""}, new int[]{0, 0, 1, 0, 0, 0, 0}, "", 0, new String[]{"", "", ""}, NONE, 7, 100);
        assertEquals("6.0", col(k.tableaus[0]));
        assertEquals(7, k.score);
        assertTrue(k.elapsedTime >= 100);
        // RIGHT and FIRE pick 6H in column 1; LEFT and FIRE drop it on column 0.
        Harness.key(-4); Harness.key(-5); Harness.key(-3); Harness.key(-5); // 6H onto 7S by keys
        assertEquals("6.0 5.1", col(k.tableaus[0]));
        assertEquals(0, k.tableaus[1].size());
        // RIGHT twice and FIRE pick the face-up 10C of column 2; LEFT twice and FIRE try it on 6H.
        Harness.key(-4); Harness.key(-4); Harness.key(-5); Harness.key(-3); Harness.key(-3); Harness.key(-5); // 10C onto 6H: refused
        assertTrue(k.invalidMoveShown);
        assertEquals("6.0 5.1", col(k.tableaus[0]));
        assertEquals("1.3 9.3", col(k.tableaus[2]));
        // A refused move leaves the pick selected.
        assertTrue(k.selectedTableau != -1);
        Harness.key(-7); // deselects
        assertEquals(-1, k.selectedTableau);
        assertEquals("6.0 5.1", col(k.tableaus[0]));
        Harness.key(-7); // undoes the move
        assertEquals("6.0", col(k.tableaus[0]));
        assertEquals("5.1", col(k.tableaus[1]));

        Harness.key(-6); // menu saves; Continue brings the same game back, also after a restart
        MainMenu m = (MainMenu) Harness.current();
        assertTrue(m.hasSavedGame);
        k = open(0);
        assertEquals("5.1", col(k.tableaus[1]));
        Harness.key(-6);
        Harness.restart();
        k = open(0);
        assertEquals("6.0", col(k.tableaus[0]));
        assertEquals("5.1", col(k.tableaus[1]));
        assertEquals("1.3 9.3", col(k.tableaus[2]));
        assertEquals(1, k.faceDownCounts[2]);
        assertEquals(7, k.score);
        assertTrue(k.elapsedTime >= 100);

        // the last card goes up: KS face down under QS, foundations JS KH KD KC
        k = continueFrom(new String[]{"12.0 11.0", "", "", "", "", "", ""}, new int[]{1, 0, 0, 0, 0, 0, 0}, "", 0, new String[]{"", "", ""},
                new String[]{"10.0", "12.1", "12.2", "12.3"}, 50, 120);
        assertFalse(k.gameWon);
        doubleFire(); // QS to its foundation
        assertEquals("11.0", top(k.foundations[0]));
        assertTrue(k.gameWon);
        assertEquals(1, GameStore.loadGamesWon("Klondike").length);
        int best = GameStore.loadShortestTime("Klondike");
        // The saved time was 120 s, and the few seconds of play keep it under 130.
        assertTrue(best >= 120 && best < 130);
        assertEquals(1, GameStore.loadCurrentWinStreak("Klondike"));
        assertEquals(1, GameStore.loadLongestWinStreak("Klondike"));
        Calendar c = Calendar.getInstance();
        String[][] hs = GameStore.loadHighScores("Klondike");
        assertEquals("52", hs[0][0]);
        // Day and month have no leading zero, and Calendar months are counted from 0, hence the +
        // 1.
        assertEquals(c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR), hs[0][1]);
        assertFalse(GameStore.hasStack("Klondike"));
        // A win removes the saved game and resets the slot to 0.
        assertEquals(0, GameStore.getSaveSlot("Klondike"));
        Harness.key(-6);
        assertFalse(((MainMenu) Harness.current()).hasSavedGame);
        assertEquals(0, GameStore.loadGamesLost("Klondike").length);
    }

    @Test
    public void tableauBuildsDownInAlternatingColoursKingsToEmptyColumns() {
        Harness.start();
        // 7S | 6H | 6D | KH | AS | - | 2H ; foundation 1 holds the 6S
        KlondikeCanvas k = continueFrom(new String[]{"6.0", "5.1", "5.2", "12.1", "13.0", "", "1.1"}, new int[7], "7.3 8.3", 0, new String[]{"", "", ""},
                new String[]{"", "5.0", "", ""}, 0, 0);
        Harness.tap(cx(5), 150); // an empty column, nothing selected: nothing
        assertEquals(-1, k.selectedTableau);
        // Drags start on a column's cards at y 100 and drop at y 150.
        Harness.drag(cx(2), 100, cx(0), 150); // 6D on 7S: same colour
        assertEquals("6.0", col(k.tableaus[0]));
        assertEquals("5.2", col(k.tableaus[2]));
        Harness.drag(cx(1), 100, cx(0), 150); // 6H on 7S
        assertEquals("6.0 5.1", col(k.tableaus[0]));
        Harness.drag(cx(0), 100, cx(5), 150); // a run headed by a Seven: not to an empty column
        assertEquals("6.0 5.1", col(k.tableaus[0]));
        assertEquals(0, k.tableaus[5].size());
        Harness.drag(cx(0), 100, fx(1), 30); // the run 7S 6H onto the 6S: refused, nothing lost
        assertEquals("6.0 5.1", col(k.tableaus[0]));
        assertEquals("5.0", top(k.foundations[1]));
        Harness.drag(cx(4), 100, cx(6), 150); // AS on 2H
        assertEquals("1.1 13.0", col(k.tableaus[6]));
        // KH onto the exposed AS (col 6): refused by keys too
        k = continueFrom(new String[]{"", "", "", "12.1", "13.0", "", ""}, new int[7], "7.3 8.3", 0, new String[]{"", "", ""}, NONE, 0, 0);
        // Three RIGHTs and FIRE pick KH in column 3. One more RIGHT and FIRE try it on the AS.
        Harness.key(-4); Harness.key(-4); Harness.key(-4); Harness.key(-5); Harness.key(-4); Harness.key(-5);
        assertEquals("13.0", col(k.tableaus[4]));
        assertEquals("12.1", col(k.tableaus[3]));
        assertTrue(k.invalidMoveShown);
        Harness.key(-7); // deselect
        // LEFT and FIRE pick KH again; two RIGHTs and FIRE drop it on column 5.
        Harness.key(-3); Harness.key(-5); Harness.key(-4); Harness.key(-4); Harness.key(-5); // KH to empty col 5
        assertEquals("12.1", col(k.tableaus[5]));
        assertEquals(0, k.tableaus[3].size());
    }

    @Test
    public void foundationsFromTheAceBySuitStockDealsThreeAndTurnsOver() {
        Harness.start();
        // AH | 2H | 2S | - | down QC under 5D | 3H ; stock 8C 9C 10C 4D (col 3 lies under foundation 0)
        KlondikeCanvas k = continueFrom(new String[]{"13.1", "1.1", "1.0", "", "11.3 4.2", "2.1", ""}, new int[]{0, 0, 0, 0, 1, 0, 0},
                "7.3 8.3 9.3 3.2", 0, new String[]{"", "", ""}, NONE, 0, 0);
        // The cursor starts on column 0, so the double fire sends the AH.
        doubleFire(); // the AH goes up
        assertEquals("13.1", top(k.foundations[0]));
        // Each card sent to a foundation scores one: 1 here, 3 after the 2H and 3H.
        assertEquals(1, k.score);
        Harness.drag(cx(1), 100, fx(1), 30); // 2H on an empty foundation: refused
        assertNull(k.foundations[1]);
        assertEquals("1.1", col(k.tableaus[1]));
        Harness.drag(cx(2), 100, fx(0), 30); // 2S on AH: wrong suit
        assertEquals("13.1", top(k.foundations[0]));
        Harness.drag(cx(5), 100, fx(0), 30); // 3H on AH: skips the Two
        assertEquals("13.1", top(k.foundations[0]));
        Harness.drag(cx(1), 100, fx(0), 30); // 2H on AH
        assertEquals("1.1", top(k.foundations[0]));
        Harness.drag(cx(5), 100, fx(0), 30); // 3H on 2H
        assertEquals("2.1", top(k.foundations[0]));
        assertEquals(3, k.score);

        // (10, 30) is the stock. After the turn, wasteCards[0] holds the last of the three.
        Harness.tap(10, 30); // the stock turns three: the last is on top
        assertEquals(3, k.moveCount);
        assertEquals("9.3", top(k.wasteCards[0]));
        // (62, 30) is the waste.
        Harness.drag(62, 30, cx(4), 150); // 10C from the waste onto 5D: refused
        assertEquals("11.3 4.2", col(k.tableaus[4]));
        Harness.tap(10, 30); // one card left
        assertEquals(4, k.moveCount);
        assertEquals("3.2", top(k.wasteCards[2]));
        Harness.drag(62, 30, fx(0), 30); // 4D on 3H: wrong suit
        assertEquals("2.1", top(k.foundations[0]));
        // Turning over puts all four back in the stock and resets moveCount to 0.
        Harness.tap(10, 30); // exhausted: turned over
        assertEquals(0, k.moveCount);
        assertNull(k.wasteCards[2]);
        assertEquals(4, k.stockCards.size());
        assertFalse(k.gameWon); // a card is still face down

        // an empty stock does nothing, by key or tap
        k = continueFrom(new String[]{"11.3 4.2", "", "", "", "", "", ""}, new int[]{1, 0, 0, 0, 0, 0, 0}, "", 0, new String[]{"", "", ""}, NONE, 0, 0);
        Harness.key(-1); Harness.key(-5);
        Harness.tap(10, 30);
        Harness.drag(10, 30, cx(1), 150); // a drag from the stock before any card was picked: nothing
        assertEquals(0, k.stockCards.size());
        assertEquals("11.3 4.2", col(k.tableaus[0]));
        assertFalse(k.gameWon);
        // all columns empty: down from the top row keeps the cursor on a column
        k = continueFrom(new String[]{"", "", "", "", "", "", ""}, new int[7], "7.3 8.3", 0, new String[]{"", "", ""}, NONE, 0, 0);
        Harness.key(-1); Harness.key(-2); Harness.key(-5);
        // With every column empty, DOWN from the top row lands on column 6.
        assertEquals(6, k.cursorCol);
        assertFalse(k.gameWon);
    }
}

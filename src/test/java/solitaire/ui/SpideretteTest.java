package solitaire.ui;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Before;
import org.junit.Test;
import solitaire.Harness;
import solitaire.MainMenu;
import solitaire.utils.Card;
import solitaire.utils.GameStore;

/** Spiderette (SpiderCanvas, game 8) played through the real MIDlet. Cards are "suit rank", rank 1 = Two ... 12 = King, 13 = Ace. */
public class SpideretteTest {
    /**
     * Store name for every GameStore call here.
     */
    static final String G = "Spiderette";

    /**
     * Runs before each test, so every test starts with a 300 ms settle.
     */
    @Before public void fast() { Harness.settleMs = 300; }

    /** Columns as "down|sr,sr,..." each, e.g. "1|05,16". */
    static String cols(SpiderCanvas c) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < 7; i++) {
            b.append(i == 0 ? "" : " ").append(c.faceDownCounts[i]).append("|");
            for (int j = 0; j < c.tableaus[i].size(); j++) {
                Card x = (Card) c.tableaus[i].elementAt(j);
                b.append(j == 0 ? "" : ",").append(x.suit).append(x.rank);
            }
        }
        return b.toString();
    }

    static Vector cards(String s) {
        Vector v = new Vector();
        // The first character is the suit and the rest the rank, so suits must be single digits.
        // An empty string gives no cards.
        if (s.length() > 0) for (String t : s.split(",")) v.addElement(new Card(Integer.parseInt(t.substring(1)), t.charAt(0) - '0'));
        return v;
    }

    /** Lays out a position on the canvas (as a Continue would load it) and repaints. */
    static void set(SpiderCanvas c, String spec, String stock) {
        String[] p = spec.split(" ");
        for (int i = 0; i < 7; i++) {
            // The -1 limit keeps the empty part after "|", so "0|" still has two parts.
            String[] q = p[i].split("\\|", -1);
            c.faceDownCounts[i] = Integer.parseInt(q[0]);
            c.tableaus[i] = cards(q[1]);
            // Cards built here have no image, so each gets one from the canvas cache before the
            // repaint.
            for (int j = 0; j < c.tableaus[i].size(); j++) image(c, (Card) c.tableaus[i].elementAt(j));
        }
        c.stockCards = cards(stock);
        c.selectedTableau = -1;
        c.repaint();
        Harness.settle();
    }

    /**
     * Cache key is rank + suit × 13: suit 2, rank 5 looks up "31".
     */
    static void image(SpiderCanvas c, Card k) { k.image = (javax.microedition.lcdui.Image) c.cardImageCache.get("" + (k.rank + k.suit * 13)); }

    /** Writes a saved game in SolitaireCanvas.saveRecord's format (two snapshots, so that Continue is offered). */
    static void write(String spec, String stock, Card[] found, int score, int time) {
        GameStore.deleteGameData(G);
        String[] p = spec.split(" ");
        Vector[] t = new Vector[7];
        int[] down = new int[7];
        for (int i = 0; i < 7; i++) {
            String[] q = p[i].split("\\|", -1);
            down[i] = Integer.parseInt(q[0]);
            t[i] = cards(q[1]);
        }
        // Two snapshots, the second in slot index 1, so that Continue is offered.
        for (int k = 0; k < 2; k++) {
            GameStore.saveTableau(t, G);
            GameStore.saveCloseCounts(down, G);
            GameStore.saveStock(cards(stock), G);
            GameStore.saveFoundation(found, G);
            GameStore.saveScore(score, k, time, k, 0, G);
        }
    }

    static MainMenu gameMenu() {
        // Main menu row 8 opens Spiderette. Only the down key is pressed, so a row that is never
        // reached loops forever.
        MainMenu m = (MainMenu) Harness.current();
        while (m.selectedRow != 8) Harness.key(-2);
        Harness.key(-5);
        assertEquals(1, m.screenState);
        return m;
    }

    static SpiderCanvas newGame(boolean easy) {
        MainMenu m = gameMenu();
        while (m.selectedRow != 1) Harness.key(-2);
        Harness.key(-5);
        assertEquals(5, m.screenState);
        while (m.selectedRow != (easy ? 0 : 1)) Harness.key(-2);
        Harness.key(-5);
        Harness.waitFor(() -> Harness.current() instanceof SpiderCanvas, 5000);
        return (SpiderCanvas) Harness.current();
    }

    /** A new MIDlet on the same record store, then Continue. */
    static SpiderCanvas resume() {
        Harness.restart();
        MainMenu m = gameMenu();
        assertTrue("Continue offered", m.hasSavedGame);
        while (m.selectedRow != 0) Harness.key(-1);
        Harness.key(-5);
        Harness.waitFor(() -> Harness.current() instanceof SpiderCanvas, 5000);
        Harness.settle();
        return (SpiderCanvas) Harness.current();
    }

    static void go(SpiderCanvas c, int col) {
        // On the stock row (stacksFocus 0) one right key is spent first. Only right is pressed, so
        // reaching a column to the left relies on the cursor wrapping.
        if (c.stacksFocus == 0) Harness.key(-4);
        while (c.cursorX != col) Harness.key(-4);
    }

    /** By keys: picks depth+1 cards of column from, moves them onto column to. */
    static void move(SpiderCanvas c, int from, int depth, int to) {
        go(c, from);
        for (int i = 0; i < depth; i++) Harness.key(-1);
        Harness.key(-5);
        assertEquals(from, c.selectedTableau);
        go(c, to);
        Harness.key(-5);
    }

    /** By touch: drags the top card of column from onto column to. */
    static void drag(int from, int to) { Harness.drag(34 * from + 18, 270, 34 * to + 18, 270); }

    @Test public void dealMoveUndoMenuContinueAndWin() {
        Harness.start();
        SpiderCanvas n = newGame(false);
        for (int i = 0; i < 7; i++) {
            // Columns of 1..7 cards, all but the top face down: 28 dealt, leaving 52 - 28 = 24 in
            // the stock.
            assertEquals(i + 1, n.tableaus[i].size());
            assertEquals(i, n.faceDownCounts[i]);
        }
        assertEquals(24, n.stockCards.size());
        assertFalse(n.anySuitRuns);
        assertEquals(240, n.canvasWidth);
        assertEquals(320, n.canvasHeight);
        assertTrue("Rules until the first action", n.freshDeal);

        String start = "1|09,16 0|27 0|32 0|111 0| 0| 0|";
        write(start, "01,02,03,04,05,06,07", new Card[4], 0, 50);
        SpiderCanvas c = resume();
        assertEquals(start, cols(c));
        move(c, 0, 0, 1); // a Seven on an Eight of another suit
        String moved = "0|09 0|27,16 0|32 0|111 0| 0| 0|";
        assertEquals(moved, cols(c));
        move(c, 2, 0, 1); // a Three on a Seven
        assertEquals(moved, cols(c));
        assertTrue("Недопустимый ход! shown", c.invalidMoveShown);
        // The message must be gone before the next key, or the undo may not be taken.
        Harness.waitFor(() -> !c.invalidMoveShown, 3000);
        Harness.key(-7); // undo
        assertEquals(start, cols(c));
        move(c, 0, 0, 1);
        assertEquals(moved, cols(c));
        Harness.key(-6); // menu
        assertEquals(1, ((MainMenu) Harness.current()).screenState);
        SpiderCanvas d = resume();
        assertEquals(moved, cols(d));
        assertTrue(d.elapsedTime >= 50);

        // a nearly won game: the Ace of the last run goes on its Two, by touch
        Card[] f = {new Card(Card.KING, 0), new Card(Card.KING, 1), new Card(Card.KING, 2), null};
        // Three foundations are full, and 39 = 3 × 13. Placing the Ace completes the last run: 39
        // + 13 = 52.
        write("1|05,312,311,310,39,38,37,36,35,34,33,32,31 0|313 0| 0| 0| 0| 0|", "", f, 39, 200);
        int won = GameStore.loadGamesWon(G).length;
        SpiderCanvas e = resume();
        drag(1, 0);
        Harness.waitFor(() -> e.gameWon, 5000);
        Harness.settle();
        assertEquals("0|05 0| 0| 0| 0| 0| 0|", cols(e));
        assertEquals(52, e.score);
        assertEquals(won + 1, GameStore.loadGamesWon(G).length);
        assertTrue(GameStore.loadShortestTime(G) >= 200);
        assertEquals(1, GameStore.loadCurrentWinStreak(G));
        assertEquals(0, GameStore.loadCurrentLoseStreak(G));
        assertTrue(GameStore.loadLongestWinStreak(G) >= 1);
        String[][] hs = GameStore.loadHighScores(G);
        assertEquals("52", hs[0][0]);
        assertTrue(hs[0][1].matches("\\d+/\\d+/\\d{4}"));
        assertFalse("saved game cleared", GameStore.hasStack(G));
        Harness.key(-6);
        MainMenu m = (MainMenu) Harness.current();
        assertFalse("no Continue after a win", m.hasSavedGame);
        assertFalse(GameStore.hasStack(G));
    }

    @Test public void continueAfterARestartKeepsTheLevel() {
        String s = "1|05,07,16 0|08 0| 0| 0| 0| 0|";
        for (boolean easy : new boolean[] {true, false}) {
            Harness.start();
            newGame(easy);
            // The write stores no level, yet after the restart the easy or standard choice still
            // decides the move.
            write(s, "", new Card[4], 0, 10);
            SpiderCanvas c = resume();
            move(c, 0, 1, 1); // 8,7 of two suits onto a Nine: only in easy
            assertEquals(easy ? "0|05 0|08,07,16 0| 0| 0| 0| 0|" : s, cols(c));
        }
    }

    @Test public void aCardGoesOnOneRankHigherOfAnySuitOrOnAnEmptyColumn() {
        Harness.start();
        SpiderCanvas c = newGame(true);
        // Set directly on the canvas, so no stock or undo history comes with it.
        String s = "0|013 0|11 0|212 0| 0|25 0|313 0|04";
        set(c, s, "");
        move(c, 2, 0, 5); // a King on an Ace: refused
        assertEquals(s, cols(c));
        move(c, 0, 0, 1); // an Ace on a Two of another suit
        assertEquals("0| 0|11,013 0|212 0| 0|25 0|313 0|04", cols(c));
        move(c, 2, 0, 3); // a King to an empty column
        String k = "0| 0|11,013 0| 0|212 0|25 0|313 0|04";
        assertEquals(k, cols(c));
        move(c, 6, 0, 5); // a Five on an Ace: refused
        assertEquals(k, cols(c));
        drag(6, 5); // by touch too
        assertEquals(k, cols(c));
        drag(5, 3); // an Ace on a King: refused
        assertEquals(k, cols(c));
        drag(6, 4); // a Five on a Six
        assertEquals("0| 0|11,013 0| 0|212 0|25,04 0|313 0|", cols(c));
        drag(5, 6); // an Ace to an empty column
        assertEquals("0| 0|11,013 0| 0|212 0|25,04 0| 0|313", cols(c));
    }

    @Test public void runsMoveWholeOfOneSuitInStandardOfAnySuitInEasy() {
        Harness.start();
        SpiderCanvas c = newGame(false);
        String s = "1|05,07,16 0|08 0|38,37,36 0|19 0| 0| 0|";
        set(c, s, "");
        move(c, 0, 1, 3); // 8,7 of two suits onto a Nine: refused in standard
        assertEquals(s, cols(c));
        move(c, 2, 2, 3); // 9,8,7 of one suit onto a Ten of another suit
        assertEquals("1|05,07,16 0|08 0| 0|19,38,37,36 0| 0| 0|", cols(c));
        // Flips the level on the open canvas without going back through the menu.
        c.anySuitRuns = true; // easy (MainMenu's Лёгкая)
        move(c, 0, 1, 1); // 8,7 of two suits onto a Nine
        assertEquals("0|05 0|08,07,16 0| 0|19,38,37,36 0| 0| 0|", cols(c));
    }

    @Test public void aFullRunLeavesForTheFoundationsAndTheStockDealsOneCardOnEachColumn() {
        Harness.start();
        SpiderCanvas c = newGame(true);
        set(c, "2|02,03,112,111,110,19,18,17,16,15,14,13,12,11 0|113 0|22 0| 0| 0| 0|", "01,02,03,04,05,06,07,08,09,010");
        int score = c.score;
        move(c, 1, 0, 0); // the Ace completes King..Ace of one suit
        Harness.waitFor(() -> c.foundations[0] != null, 5000);
        Harness.settle();
        assertEquals(Card.KING, c.foundations[0].rank);
        assertEquals(1, c.foundations[0].suit);
        assertEquals(score + 13, c.score);
        // With the run gone, one of the two face-down cards turns up, leaving a count of 1.
        assertEquals("1|02,03 0| 0|22 0| 0| 0| 0|", cols(c)); // the card beneath turns up
        assertFalse(c.gameWon);
        Harness.key(-1); // up to the stock
        go(c, 0);
        while (c.stacksFocus != 0) Harness.key(-1);
        Harness.key(-5); // deal: one card on every column
        assertEquals("1|02,03,01 0|02 0|22,03 0|04 0|05 0|06 0|07", cols(c));
        assertEquals(3, c.stockCards.size());
        Harness.tap(20, 40); // the last three go on the first three columns
        assertEquals("1|02,03,01,08 0|02,09 0|22,03,010 0|04 0|05 0|06 0|07", cols(c));
        assertEquals(0, c.stockCards.size());
    }
}

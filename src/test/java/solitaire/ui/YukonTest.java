package solitaire.ui;

import static org.junit.Assert.*;

import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Before;
import org.junit.Test;
import solitaire.Harness;
import solitaire.MainMenu;
import solitaire.utils.Card;
import solitaire.utils.GameStore;

/** Yukon (game 7) through the real MIDlet: ranks 1 = Two ... 12 = King, 13 = Ace; colour = suit % 2. */
public class YukonTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -6, SOFT2 = -7;
    YukonCanvas c;

    /**
     * Harness waits settleMs after each input; tests that need a second input at once set it to 0
     * and restore it before the input whose result they check.
     */
    @Before public void setUp() { Harness.settleMs = 250; Harness.start(); }

    static Card card(int rank, int suit) { return new Card(rank, suit); }

    /** The tableau as "down:suit rank,..." per column, then the foundations. */
    static String board(YukonCanvas c) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < 7; i++) {
            b.append(c.faceDownCounts[i]).append(':');
            for (int j = 0; j < c.tableaus[i].size(); j++) {
                Card x = (Card) c.tableaus[i].elementAt(j);
                b.append(x.suit).append(' ').append(x.rank).append(',');
            }
            b.append('|');
        }
        // A foundation holds only its top card; "-" marks an empty one.
        for (int i = 0; i < 4; i++) b.append(c.foundations[i] == null ? "-" : c.foundations[i].suit + " " + c.foundations[i].rank).append(';');
        return b.toString();
    }

    /** Writes a position as SolitaireCanvas.saveRecord does for Yukon, restarts the MIDlet and continues it. */
    YukonCanvas continueFrom(Card[][] cols, int[] down, Card[] found, int score, int time) {
        Vector[] t = new Vector[7];
        for (int i = 0; i < 7; i++) {
            t[i] = new Vector();
            for (int j = 0; j < cols[i].length; j++) t[i].addElement(cols[i][j]);
        }
        for (int k = 1; k <= 2; k++) { // a deal and one move: Continue is offered from slot 2 on
            GameStore.lastIndex = k;
            GameStore.saveTableau(t, "Yukon");
            GameStore.saveCloseCounts(down, "Yukon");
            GameStore.saveFoundation(found, "Yukon");
            GameStore.saveScore(score, k, time, k, 0, "Yukon");
        }
        Harness.restart();
        return open(true);
    }

    /** Picks Yukon in the list of games by touch, then Continue (row 0) or New game (row 1). */
    YukonCanvas open(boolean cont) {
        // Row 7 of the game list: rows are 28 px high from y 24, tapped at mid-row, so y = 24 +
        // 196 + 14 = 234.
        Harness.tap(120, 24 + 7 * 28 + 14);
        assertEquals(7, ((MainMenu) Harness.current()).pendingGame);
        // Continue is row 0 at y 50 and New game is row 1 at y 78, the same list geometry.
        Harness.tap(120, cont ? 50 : 78);
        Harness.waitFor(() -> Harness.current() instanceof YukonCanvas, 5000);
        return c = (YukonCanvas) Harness.current();
    }

    /** Keys: select column a (depth = ups), then fire on column b. */
    void keyMove(int a, int ups, int b) {
        // Area 0 is the foundation row, and one DOWN brings the cursor back to the columns.
        if (c.hoverArea == 0) Harness.key(DOWN);
        while (c.hoverIdx != a) Harness.key(RIGHT);
        while (c.cursorDepth > 0) Harness.key(DOWN);
        // From the bottom card, each UP adds one more card above it to the group that FIRE picks
        // up.
        for (int i = 0; i < ups; i++) Harness.key(UP);
        Harness.key(FIRE);
        while (c.hoverIdx != b) Harness.key(RIGHT);
        Harness.key(FIRE);
    }

    /**
     * Touch x for column col: column 0 at 18, column 3 at 120, column 6 at 222.
     */
    static int x(int col) { return 18 + 34 * col; }

    // a position: column 0 has a face-down card under a black Ten
    static final Card[][] P = {
        {card(5, 0), card(9, 1)}, {card(8, 0)}, {card(8, 1)}, {},
        {card(3, 3), card(12, 0), card(2, 2)}, {card(13, 3)}, {card(4, 1), card(1, 3)}};
    static final int[] PD = {1, 0, 0, 0, 1, 0, 0};

    @Test public void gameJob() {
        // a new deal: 1, 6, 7, ... 11 cards, column i with i face down, Rules before any move
        c = open(false);
        for (int i = 0; i < 7; i++) {
            // Column 0 gets 1 card and column i gets i + 5: 1 + 6 + 7 + 8 + 9 + 10 + 11 = 52.
            assertEquals(i == 0 ? 1 : i + 5, c.tableaus[i].size());
            assertEquals(i, c.faceDownCounts[i]);
        }
        assertTrue(c.freshDeal);
        assertEquals(240, c.canvasWidth);
        Harness.key(SOFT2);
        assertTrue(Harness.current() instanceof InfoForm);
        // Lets the Rules form settle before Back, so Back acts on the form rather than on a screen
        // still being set.
        try { Thread.sleep(600); } catch (InterruptedException e) { }
        Harness.back();
        assertSame(c, Harness.current());
        Harness.key(FIRE);                       // selected: the right soft key deselects
        Harness.key(SOFT2);
        assertEquals(-1, c.selectedTableau);
        String[] seen = {null};                  // then nothing to undo
        // Polls c.message every 5 ms while the key is handled, up to 400 times (about 2 s), so the
        // text is caught even if it is cleared before the key returns.
        Thread watch = new Thread(() -> { for (int i = 0; i < 400 && seen[0] == null; i++) { seen[0] = c.message; try { Thread.sleep(5); } catch (InterruptedException e) { } } });
        watch.start();
        Harness.key(SOFT2);
        assertEquals("Больше нет ходов назад!", seen[0]);

        c = continueFrom(P, PD, new Card[4], 7, 40);
        String start = board(c);
        // Each column is "face-down count:" then "suit rank," per face-up card, bottom first;
        // column 0 is 1 down, then suit 0 rank 5 and suit 1 rank 9.
        assertEquals("1:0 5,1 9,|0:0 8,|0:1 8,|0:|1:3 3,0 12,2 2,|0:3 13,|0:1 4,3 1,|-;-;-;-;", start);
        assertEquals(7, c.score);
        // The clock must carry on from the saved 40, not restart at 0.
        Harness.waitFor(() -> c.elapsedTime >= 40, 3000);
        // illegal: the red Nine on the red Ten
        keyMove(2, 0, 0);
        assertTrue(c.invalidMoveShown);
        assertEquals(start, board(c));
        // legal: the black Nine on the red Ten, then undo
        keyMove(1, 0, 0);
        assertEquals("1:0 5,1 9,0 8,|0:|0:1 8,|0:|1:3 3,0 12,2 2,|0:3 13,|0:1 4,3 1,|-;-;-;-;", board(c));
        Harness.key(SOFT2);
        assertEquals(start, board(c));
        // by touch: the King with the Two on it to the empty column, face-down card turns up
        Harness.drag(x(4), 100, x(3), 200);
        String moved = "1:0 5,1 9,|0:0 8,|0:1 8,|0:0 12,2 2,|0:3 3,|0:3 13,|0:1 4,3 1,|-;-;-;-;";
        assertEquals(moved, board(c));
        // menu saves, Continue (same session and after a restart) brings back cards, counts, score, time
        Harness.key(MENU);
        assertTrue(Harness.current() instanceof MainMenu);
        assertTrue(((MainMenu) Harness.current()).hasSavedGame);
        Harness.tap(120, 50);
        Harness.waitFor(() -> Harness.current() instanceof YukonCanvas, 5000);
        assertEquals(moved, board((YukonCanvas) Harness.current()));
        Harness.key(MENU);
        // Read before the restart, so the clock after Continue can be checked against it.
        int time = c.elapsedTime;
        Harness.restart();
        c = open(true);
        assertEquals(moved, board(c));
        assertEquals(7, c.score);
        Harness.waitFor(() -> c.elapsedTime >= time, 3000);

        // a win: one move from all columns face up in descending alternate runs
        Card[][] w = {{card(12, 0), card(11, 0)}, {card(12, 1)}, {card(11, 1)}, {}, {}, {}, {}};
        Card[] f = {card(10, 0), card(10, 1), card(12, 2), card(12, 3)};
        c = continueFrom(w, new int[7], f, 48, 30);
        keyMove(0, 0, 1);
        assertTrue(c.won);
        assertEquals(1, GameStore.loadGamesWon("Yukon").length);
        assertTrue(GameStore.loadShortestTime("Yukon") >= 30);
        assertEquals(1, GameStore.loadCurrentWinStreak("Yukon"));
        assertEquals(1, GameStore.loadLongestWinStreak("Yukon"));
        String[][] high = GameStore.loadHighScores("Yukon");
        assertEquals("52", high[0][0]);
        assertTrue(high[0][1].matches("\\d+/\\d+/\\d{4}"));
        assertFalse(GameStore.hasStack("Yukon"));
        assertEquals(0, GameStore.getSaveSlot("Yukon"));
        Harness.key(FIRE); // ignored after the win: not counted twice
        Harness.key(MENU);
        assertFalse(((MainMenu) Harness.current()).hasSavedGame);
        assertEquals(1, GameStore.loadGamesWon("Yukon").length);
        assertEquals(0, GameStore.getSaveSlot("Yukon"));
    }

    @Test public void whatStacksOnWhat() {
        Card[][] p = {{card(12, 1), card(2, 0), card(7, 3)}, {card(11, 0)}, {card(1, 0)}, {},
                      {card(5, 2), card(3, 1)}, {card(9, 1)}, {card(13, 1)}};
        c = continueFrom(p, new int[7], new Card[4], 0, 0);
        String start = board(c);
        keyMove(4, 0, 3);                       // a Four to an empty column: refused, still selected
        assertEquals(4, c.selectedTableau);
        Harness.key(SOFT2);                     // the right soft key deselects
        assertEquals(-1, c.selectedTableau);
        keyMove(1, 0, 5);                       // a Queen on a Ten: refused
        keyMove(6, 0, 1);                       // an Ace on a Queen: refused
        Harness.drag(x(5), 110, x(1), 200);    // a Ten on a Queen: refused, back in its column
        assertEquals(start, board(c));
        keyMove(6, 0, 2);                       // an Ace on a Two of the other colour: the Ace ranks below the Two
        Harness.drag(x(0), 90, x(3), 200);     // a King with any face-up cards on it to an empty column
        keyMove(3, 1, 4);                       // any face-up group (Three, Eight) on a Four of the other colour
        assertEquals("0:|0:0 11,|0:0 1,1 13,|0:1 12,|0:2 5,1 3,0 2,3 7,|0:1 9,|0:|-;-;-;-;", board(c));
        assertFalse(c.won);
    }

    @Test public void foundations() {
        Card[][] p = {{card(4, 0), card(13, 0)}, {card(1, 0)}, {card(1, 1)}, {card(13, 1)},
                      {card(9, 2), card(13, 2)}, {card(5, 3), card(3, 0)}, {card(13, 3)}};
        c = continueFrom(p, new int[] {1, 0, 0, 0, 1, 0, 0}, new Card[4], 0, 0);
        // keys: select the Ace of column 0, go right, up to the foundations: the selected Ace goes up
        Harness.key(FIRE);
        Harness.key(RIGHT);
        Harness.key(UP);
        Harness.key(FIRE);
        assertEquals("0 13", c.foundations[0].suit + " " + c.foundations[0].rank);
        assertEquals(0, c.faceDownCounts[0]);   // the card below turns up
        assertEquals(1, c.score);
        Harness.key(DOWN);
        // a Two of another suit is refused on that Ace
        Harness.key(RIGHT);
        Harness.key(RIGHT);
        Harness.key(FIRE);
        Harness.key(UP);
        Harness.key(FIRE);
        assertTrue(c.invalidMoveShown);
        assertEquals(13, c.foundations[0].rank);
        assertEquals(1, c.tableaus[2].size());
        Harness.key(DOWN);
        // a double fire sends the Two of the same suit up
        Harness.key(LEFT);
        // With no settle time the second FIRE follows the first at once, which makes it a double
        // fire.
        Harness.settleMs = 0;
        Harness.key(FIRE);
        Harness.settleMs = 250;
        Harness.key(FIRE);
        assertEquals("0 1", c.foundations[0].suit + " " + c.foundations[0].rank);
        assertEquals(0, c.tableaus[1].size());
        // touch: an Ace dragged to foundation 1; an Ace dropped right of the last foundation goes back
        Harness.drag(x(3), 110, 102, 40);
        assertEquals("1 13", c.foundations[1].suit + " " + c.foundations[1].rank);
        assertEquals(3, c.score);
        // x 200 is right of the last foundation, so the Ace returns to column 4.
        Harness.drag(x(4), 100, 200, 40);
        assertEquals(2, c.tableaus[4].size());
        // a double tap on the foundation strip with nothing selected changes nothing
        String before = board(c);
        Harness.tap(190, 40);
        Harness.tap(190, 40);
        assertEquals(before, board(c));
        // a double tap on an Ace sends it up, and undo (touch) brings it back
        try { Thread.sleep(600); } catch (InterruptedException e) { }
        Harness.tap(x(6), 110);
        Harness.settleMs = 0;
        Harness.tap(x(6), 110);
        Harness.settleMs = 250;
        assertEquals(0, c.tableaus[6].size());
        assertEquals("3 13", c.foundations[2].suit + " " + c.foundations[2].rank);
        assertFalse(c.freshDeal);
        // Tapping this spot in the bottom right corner is undo by touch.
        Harness.tap(220, 310);
        assertEquals(before, board(c));
        // a tap on one column, then at once on another: the other is selected, nothing moves
        try { Thread.sleep(600); } catch (InterruptedException e) { }
        Harness.tap(x(6), 110);
        Harness.settleMs = 0;
        Harness.tap(x(5), 110);
        Harness.settleMs = 250;
        assertEquals(before, board(c));
        assertEquals(5, c.selectedTableau);
    }

    @Test public void leavingStopsTheClock() {
        // Saved with 20 s on the clock; the paused interval must not be added to it.
        c = continueFrom(P, PD, new Card[4], 0, 20);
        Display d = Display.getDisplay(Harness.midlet());
        d.setCurrent(new Form("call"));
        Harness.settle();
        int t = c.elapsedTime;
        try { Thread.sleep(3000); } catch (InterruptedException e) { }
        d.setCurrent(c);
        Harness.waitFor(() -> c.paused, 4000);
        assertEquals("Вернуться в игру?", c.message);
        // One second of slack covers a tick landing between reading t and the form taking over.
        assertTrue(c.elapsedTime <= t + 1);
        Harness.key(MENU);                       // resumes
        assertFalse(c.paused);
        assertNull(c.message);
        assertSame(c, Harness.current());
    }
}

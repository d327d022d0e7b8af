package solitaire.ui;

import static org.junit.Assert.*;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;
import solitaire.Harness;
import solitaire.MainMenu;
import solitaire.utils.Card;
import solitaire.utils.GameStore;

/** Chinese (SolitaireGameCanvas, game 6) played through the real MIDlet by keys and touch. */
public class ChineseTest {
    /**
     * Record name under which GameStore keeps this game's data; every save and load below uses it.
     */
    static final String G = "Chinese";

    /** Columns as "rank.suit,...|" seven times (ranks 1 = Two ... 12 = King, 13 = Ace; "?" = face down). */
    static Vector[] tab(String s) {
        Vector[] t = new Vector[7];
        // The -1 limit keeps empty columns: without it the trailing "||||" would be dropped and
        // cols[4] would throw. The closing "|" adds an eighth, empty piece that is never read.
        String[] cols = s.split("\\|", -1);
        for (int i = 0; i < 7; i++) {
            t[i] = new Vector();
            // An empty column splits to a single "", which the length check skips.
            for (String c : cols[i].split(",")) if (c.length() > 0) t[i].addElement(card(c));
        }
        return t;
    }
    /**
     * The "?" face-down mark is stripped here; write counts the marks separately. "4.0" gives rank
     * 4, suit 0.
     */
    static Card card(String c) { String[] p = c.replace("?", "").split("\\."); return new Card(Integer.parseInt(p[0]), Integer.parseInt(p[1])); }

    /** Writes a position as SolitaireCanvas.saveRecord does for game 6, before the game is opened. */
    static void write(String cols, int stockCards, Card[] fnd, int score, int time) {
        int[] down = new int[7];
        String[] cs = cols.split("\\|", -1);
        // Splitting on "?" with -1 gives one piece more than there are marks, e.g. "?5.2,7.0,6.1"
        // gives 2 pieces, so 1 card face down. The marks lead the column, as cols prints them.
        for (int i = 0; i < 7; i++) down[i] = cs[i].split("\\?", -1).length - 1;
        Vector stock = new Vector();
        // Stock cards are ranks 1, 2, 3... of suit 0, so a dealt stock reads "1.0|2.0|3.0".
        for (int i = 0; i < stockCards; i++) stock.addElement(new Card(i + 1, 0));
        for (int i = 0; i < 2; i++) { // the menu offers Continue from the second record on (a deal and a move)
            GameStore.saveTableau(tab(cols), G);
            GameStore.saveCloseCounts(down, G);
            GameStore.saveStock(stock, G);
            GameStore.saveFoundation(fnd, G);
            GameStore.saveScore(score, 0, time, 0, 0, G);
        }
    }

    /**
     * Prints the layout in the format tab reads, with "?" on the first faceDownCounts[i] cards, so
     * loaded and written positions compare as strings.
     */
    static String cols(SolitaireGameCanvas c) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < c.tableaus[i].size(); j++) {
                Card x = (Card) c.tableaus[i].elementAt(j);
                b.append(j > 0 ? "," : "").append(j < c.faceDownCounts[i] ? "?" : "").append(x.rank + "." + x.suit);
            }
            b.append("|");
        }
        return b.toString();
    }

    /** Picks Chinese in the list of games, then a row of its menu (0 Continue, 1 New game). */
    static SolitaireGameCanvas open(int row) {
        MainMenu m = (MainMenu) Harness.current();
        while (m.selectedRow != 6) Harness.key(-2);
        Harness.key(-5);
        // Fails at once if Continue is asked for but no saved game exists.
        assertTrue("Continue offered", row != 0 || m.hasSavedGame);
        while (m.selectedRow != row) Harness.key(row == 0 ? -1 : -2);
        Harness.key(-5);
        // The canvas is shown asynchronously after fire; waits up to 5 s.
        Harness.waitFor(() -> Harness.current() instanceof SolitaireGameCanvas, 5000);
        return (SolitaireGameCanvas) Harness.current();
    }

    /** Runs the action and tells whether the condition held at any moment meanwhile. */
    static boolean saw(BooleanSupplier cond, Runnable action) {
        AtomicBoolean seen = new AtomicBoolean(), stop = new AtomicBoolean();
        // A polling thread is needed because states such as invalidMoveShown appear and clear
        // during the action, so a check afterwards would miss them.
        Thread t = new Thread(() -> { while (!stop.get()) { if (cond.getAsBoolean()) seen.set(true); Thread.yield(); } });
        t.start();
        action.run();
        stop.set(true);
        return seen.get();
    }

    static void keys(int... k) { for (int i : k) Harness.key(i); }
    /** By keys: the cursor to column from, fire (select), the cursor to column to, fire (move). */
    static void move(SolitaireGameCanvas c, int from, int to) { go(c, from); Harness.key(-5); go(c, to); Harness.key(-5); }
    /**
     * Steps right (-4) or left (-3) one column per key until the cursor is on col.
     */
    static void go(SolitaireGameCanvas c, int col) { while (c.cursorColumn != col) Harness.key(c.cursorColumn < col ? -4 : -3); }
    /**
     * Column col's left edge is at 2 + 34 col, plus 16 px in; e.g. column 4 gives x = 154.
     */
    static int x(int col) { return 2 + 34 * col + 16; }
    /** y on the lower part of the top card of a column of n cards (22 px apart). */
    static int y(int n) { return 68 + 22 * (n - 1) + 30; }

    static void doubleTap(int x, int y) {
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        // A flush after each event keeps press and release in order; no settle comes between the
        // taps, so the canvas sees them as one double tap.
        im.pointerPressed(x, y); Harness.flush(); im.pointerReleased(x, y); Harness.flush();
        im.pointerPressed(x, y); Harness.flush(); im.pointerReleased(x, y);
        Harness.settle();
    }

    /**
     * Drives the fire button directly: Harness.key would wait after each key, and the two presses
     * must come back to back to count as a double fire.
     */
    static void doubleFire() {
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (Object o : DeviceFactory.getDevice().getButtons()) {
            J2SEButton b = (J2SEButton) o;
            if (b.getKeyCode() != -5) continue;
            im.buttonPressed(b, '\0'); Harness.flush(); im.buttonReleased(b, '\0');
            im.buttonPressed(b, '\0'); Harness.flush(); im.buttonReleased(b, '\0');
        }
        Harness.settle();
    }
    static String fnd(SolitaireGameCanvas c) {
        StringBuffer b = new StringBuffer();
        // "-" marks an empty pile and every entry ends with a space, e.g. "2.0 1.1 - - ".
        for (Card f : c.foundations) b.append(f == null ? "-" : f.rank + "." + f.suit).append(" ");
        return b.toString();
    }

    /**
     * A Nine of hearts, two Tens of the other colour, and an open card over a face-down one.
     */
    static final String P1 = "8.1|9.0|9.3|?4.0,6.1||||";

    @Test
    public void dealMoveRefuseUndoContinueAndWin() {
        Harness.start();
        SolitaireGameCanvas c = open(1);
        assertEquals(7, c.tableaus.length);
        // A new deal has 7 columns of 7 plus 3 in the stock: 49 + 3 = 52 cards.
        for (int i = 0; i < 7; i++) assertEquals(7, c.tableaus[i].size());
        assertArrayEquals(new int[] {0, 0, 0, 3, 4, 5, 6}, c.faceDownCounts);
        assertEquals(3, c.stockCards.size());
        // A new deal is saved before any move.
        assertTrue(GameStore.hasStack(G));
        Harness.key(-7); // before any move: Rules
        assertTrue(Harness.current() instanceof InfoForm);
        Harness.back();
        assertSame(c, Harness.current());

        Harness.start();
        // Opening with Continue does not run until write has stored the position twice.
        write(P1, 3, new Card[4], 5, 100);
        c = open(0);
        assertEquals(P1, cols(c));
        final SolitaireGameCanvas cc = c;
        // 9 of hearts on a 10 of the same colour: refused with the message
        assertTrue(saw(() -> cc.invalidMoveShown, () -> move(cc, 0, 2)));
        assertEquals(P1, cols(c));
        move(c, 0, 1); // 9 of hearts on the 10 of spades
        String moved = "|9.0,8.1|9.3|?4.0,6.1||||";
        assertEquals(moved, cols(c));
        go(c, 3);
        Harness.key(-5); // select column 3, then the right soft key deselects it
        // After a selection the right soft key deselects rather than undoes.
        assertEquals(3, c.selectedTableau);
        Harness.key(-7);
        assertEquals(-1, c.selectedTableau);
        assertEquals(moved, cols(c));
        Harness.key(-7); // undo
        assertEquals(P1, cols(c));
        // Only one move was made, so a second undo is refused with this message.
        assertTrue(saw(() -> "Больше нет ходов назад!".equals(cc.message), () -> Harness.key(-7)));
        assertEquals(P1, cols(c));
        move(c, 0, 1);
        assertEquals(moved, cols(c));
        Harness.key(-6); // menu saves
        assertTrue(Harness.current() instanceof MainMenu);
        assertTrue(((MainMenu) Harness.current()).hasSavedGame);
        // Restart builds a new canvas, so the score of 5 and the time of at least 100 come from
        // the store.
        Harness.restart();
        c = open(0);
        assertEquals(moved, cols(c));
        assertEquals(5, c.score);
        assertTrue(c.elapsedTime >= 100);

        // a nearly won game: the 5 of spades onto the 6 of hearts wins
        Harness.start();
        // The foundation already holds the Four of hearts (rank 3); the stock is empty and no card
        // is face down.
        write("11.0,4.0|5.1||||||", 0, new Card[] {new Card(3, 1), null, null, null}, 20, 40);
        c = open(0);
        assertFalse(c.gameWon);
        move(c, 0, 1);
        assertEquals("11.0|5.1,4.0||||||", cols(c));
        assertTrue(c.gameWon);
        assertEquals(1, GameStore.loadGamesWon(G).length);
        assertEquals(1, GameStore.loadCurrentWinStreak(G));
        assertEquals(1, GameStore.loadLongestWinStreak(G));
        assertEquals(0, GameStore.loadCurrentLoseStreak(G));
        assertTrue(GameStore.loadShortestTime(G) >= 40);
        String[][] hs = GameStore.loadHighScores(G);
        assertEquals(1, hs.length);
        // The recorded score is 52, not the saved 20.
        assertEquals("52", hs[0][0]);
        // Date as day/month/year without leading zeros.
        assertTrue(hs[0][1].matches("\\d+/\\d+/\\d{4}"));
        // A win deletes the saved game.
        assertFalse(GameStore.hasStack(G));
        // a touch move after the win does not save the finished game again
        Harness.drag(x(1), y(2), x(1), 40);
        assertFalse(GameStore.hasStack(G));
        Harness.key(-6);
        assertFalse(((MainMenu) Harness.current()).hasSavedGame);
        // The save slot goes back to 0 after the win.
        assertEquals(0, GameStore.getSaveSlot(G));
    }

    /** The clock threads (SolitaireCanvas.run) in this JVM. */
    static int clocks() {
        int n = 0;
        for (StackTraceElement[] s : Thread.getAllStackTraces().values())
            for (StackTraceElement e : s) if (e.getClassName().equals("solitaire.ui.SolitaireCanvas") && e.getMethodName().equals("run")) n++;
        return n;
    }

    @Test
    public void backFromRulesRunsOneClockAndAsksNothing() throws Exception {
        Harness.start();
        SolitaireGameCanvas c = open(1);
        Harness.key(-7); // Rules
        // Waits long enough for the clocks of the hidden game to stop before counting the rest.
        Thread.sleep(3500);
        int others = clocks(); // the game's clocks have stopped
        Harness.back();
        assertSame(c, Harness.current());
        // Moves the start 10 s back; the paint must neither start a second clock nor ask to
        // resume.
        c.startTime -= 10000; // a paint that finds the time behind the wall clock
        c.repaint();
        Harness.settle();
        Thread.sleep(1500);
        // Exactly one clock more than before Back.
        assertEquals(others + 1, clocks());
        assertNull(c.message);
        assertFalse(c.paused);
    }

    @Test
    public void tableauBuildsDownInAlternatingColoursAndOnlyKingsFillEmptyColumns() {
        Harness.start();
        // column 0 empty (Continue must not throw); A-spade; 2-heart; Q-heart; K-heart; a hidden card under 8-spade 7-heart; 9-heart
        String p = "|13.0|1.1|11.1|12.1|?5.2,7.0,6.1|8.1|";
        write(p, 3, new Card[4], 0, 10);
        SolitaireGameCanvas c = open(0);
        assertEquals(p, cols(c));
        final SolitaireGameCanvas cc = c;
        // Queen to an empty column: refused
        assertTrue(saw(() -> cc.invalidMoveShown, () -> move(cc, 3, 0)));
        assertEquals(p, cols(c));
        Harness.key(-7); // the Queen stays selected: deselect
        // King on the Ace: refused
        assertTrue(saw(() -> cc.invalidMoveShown, () -> move(cc, 4, 1)));
        assertEquals(p, cols(c));
        // Ace of spades on the Two of hearts
        move(c, 1, 2);
        assertEquals("||1.1,13.0|11.1|12.1|?5.2,7.0,6.1|8.1|", cols(c));
        // the King alone to the empty column 0 by touch; it is saved (undo brings it back)
        Harness.drag(x(4), y(1), x(0), 150);
        assertEquals("12.1||1.1,13.0|11.1||?5.2,7.0,6.1|8.1|", cols(c));
        // a run of two (up extends the pick): 8 of spades and 7 of hearts onto the 9 of hearts; the hidden card turns up
        go(c, 5);
        // Up extends the pick to two cards, fire selects, right moves to column 6, fire drops.
        keys(-1, -5, -4, -5);
        assertEquals("12.1||1.1,13.0|11.1||5.2|8.1,7.0,6.1|", cols(c));
        // the Queen of hearts on the King of hearts: same colour, refused by touch (the card goes back)
        Harness.drag(x(3), y(1), x(0), 150);
        assertEquals("12.1||1.1,13.0|11.1||5.2|8.1,7.0,6.1|", cols(c));
        // The refused touch move left no undo step, so this undo takes back the run and turns the
        // card face down again.
        Harness.key(-7);
        assertEquals("12.1||1.1,13.0|11.1||?5.2,7.0,6.1|8.1|", cols(c));
        // A second undo returns the King to column 4.
        Harness.key(-7);
        assertEquals("||1.1,13.0|11.1|12.1|?5.2,7.0,6.1|8.1|", cols(c));
    }

    @Test
    public void foundationsBySuitFromTheAceAndTheStockDealtOnce() {
        Harness.start();
        write("13.0|1.0|1.1|2.0|13.1|||", 3, new Card[4], 0, 10);
        SolitaireGameCanvas c = open(0);
        final SolitaireGameCanvas cc = c;
        Display d = Display.getDisplay(Harness.midlet()); // leave the game (a call) and come back: the clock stops, it asks
        d.setCurrent(new Form("call"));
        Harness.waitFor(() -> Harness.current() instanceof Form, 2000);
        int t = c.elapsedTime;
        try { Thread.sleep(3500); } catch (InterruptedException e) { }
        d.setCurrent(c);
        Harness.waitFor(() -> "Вернуться в игру?".equals(cc.message), 5000);
        assertTrue(c.paused);
        // The clock gains at most 1 s during the 3.5 s away.
        assertTrue(c.elapsedTime <= t + 1);
        Harness.key(-6); // Yes
        assertFalse(c.paused);
        assertNull(c.message);
        go(c, 1); // the Two of spades before its Ace: no foundation, no column takes it
        assertTrue(saw(() -> cc.invalidMoveShown, () -> doubleFire()));
        assertEquals("13.0|1.0|1.1|2.0|13.1|||", cols(c));
        go(c, 0);
        // A double fire sends the Ace of spades to a foundation, then its Two follows; one point
        // per card, so the score is 2.
        doubleFire();
        go(c, 1);
        doubleFire();
        assertEquals("||1.1|2.0|13.1|||", cols(c));
        assertEquals(2, c.score);
        go(c, 2); // the Two of hearts: no Ace of hearts yet, so it goes onto the Three of spades
        doubleFire();
        assertEquals("|||2.0,1.1|13.1|||", cols(c));
        Harness.drag(x(4), y(1), x(1), 40); // the Ace of hearts dragged to the foundations
        Harness.drag(x(3), y(2), x(2), 40); // then its Two
        assertEquals("|||2.0||||", cols(c));
        assertEquals(4, c.score);
        doubleTap(x(3), y(1)); // the Three of spades onto the Two of spades
        assertEquals("|||||||", cols(c));
        assertEquals("2.0 1.1 - - ", fnd(c));
        assertEquals(5, c.score);
        // The 3 stock cards go one each onto columns 0 to 2, in rank order as write made them.
        Harness.tap(222, 40); // the stock: one card onto each of the first three columns, once
        assertEquals("1.0|2.0|3.0|||||", cols(c));
        assertEquals(0, c.stockCards.size());
        // The stock is dealt only once; a second tap changes nothing.
        Harness.tap(222, 40);
        assertEquals("1.0|2.0|3.0|||||", cols(c));
    }
}

/*
 * Drives the MIDlet through MicroEmulator with Harness, tapping and pressing keys on the game
 * list, a game's menu and its screens, and checks both the menu's public state and what GameStore
 * holds. Each test starts from an empty record store, and some first fill it through GameStore
 * directly to reach Continue, statistics or high scores. The helpers turn a list row into a screen
 * point, read private fields by reflection and print tableaus as strings, so a restored game can
 * be compared with the saved one.
 */
package solitaire;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

import solitaire.ui.FreeCellCanvas;
import solitaire.ui.InfoForm;
import solitaire.ui.KlondikeCanvas;
import solitaire.ui.SolitaireCanvas;
import solitaire.ui.SpiderCanvas2;
import solitaire.utils.Card;
import solitaire.utils.Deck;
import solitaire.utils.GameStore;

/** The list of games, a game's menu and its screens, through the MIDlet in MicroEmulator. */
public class MenuTest {
    Solitaire app;
    MainMenu menu;

    /**
     * Each test gets a new MIDlet on an empty record store, so no saved game or statistic carries
     * over between tests.
     */
    @Before
    public void startEmpty() {
        app = (Solitaire) Harness.start();
        menu = app.mainMenu;
    }

    /** Taps row i of the list on screen (the games from y 24, a game's menu from y 36, suit choices from y 60). */
    void row(int i) {
        // Rows are 28 px high and tapped at their middle: row 2 of a game menu is at y 36 + 56 +
        // 14 = 106. Every state other than 0 and 1 uses the suit list's top.
        int top = menu.screenState == 0 ? 24 : menu.screenState == 1 ? 36 : 60;
        Harness.tap(120, top + 28 * i + 14);
    }

    void openGame(int game) {
        row(game);
        // The tap is handled on the emulator's thread, so the test waits for the game menu;
        // gameNumber must then equal the tapped row.
        Harness.waitFor(() -> menu.screenState == 1, 3000);
        assertEquals(game, app.gameNumber);
    }

    static Object field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        // Walks up from the object's class so fields declared in a superclass are found too; a
        // name no class declares ends in a NullPointerException once c passes Object.
        while (true) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    /** A Klondike deal saved twice through GameStore, as SolitaireCanvas.saveRecord saves a deal and a move. */
    static void saveKlondike(int score, int seconds) {
        // The loop writes the same deal twice, and the second round leaves the save slot at 2, as
        // the New game test expects.
        Vector deal = GameStore.dealTableau(new Deck().getCards(), 0);
        for (int i = 1; i <= 2; i++) {
            GameStore.saveTableau((Vector[]) deal.elementAt(0), "Klondike");
            GameStore.saveCloseCounts(new int[] {0, 1, 2, 3, 4, 5, 6}, "Klondike");
            GameStore.saveStock((Vector) deal.elementAt(1), "Klondike");
            GameStore.saveFoundation(new Card[4], "Klondike");
            GameStore.saveSluff(new Card[3], "Klondike");
            GameStore.saveScore(score, i - 1, seconds, i, 0, "Klondike");
        }
    }

    /** The cards of each column, as "suit rank" strings. */
    static String columns(Vector[] tableaus) {
        // Each card prints as "suit rank," and each column ends with '|', so a suit-0 Five and a
        // suit-2 King read "0 4,2 12,|" and two tableaus compare by their cards, not by object.
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < tableaus.length; i++) {
            for (int j = 0; j < tableaus[i].size(); j++) {
                Card c = (Card) tableaus[i].elementAt(j);
                b.append(c.suit).append(' ').append(c.rank).append(',');
            }
            b.append('|');
        }
        return b.toString();
    }

    static String text(Form form) {
        return ((StringItem) form.get(0)).getText();
    }

    @Test
    public void startShowsTheGamesAndExitLeaves() {
        assertSame(menu, Harness.current());
        assertEquals(0, menu.screenState);
        assertArrayEquals(GameResources.gameNames, menu.menuItems);
        Harness.key(-7);
        Harness.waitFor(Harness::exited, 3000);
    }

    @Test
    public void aGameMenuOffersContinueOnlyForASavedGameAndChooseAnotherGameReturns() {
        openGame(4);
        assertArrayEquals(GameResources.menuItems, menu.menuItems);
        assertEquals(4, menu.pendingGame);
        assertFalse(menu.hasSavedGame);
        // With nothing saved hasSavedGame is false; row 2 returns to the game list, and after a
        // Klondike save that game's menu reports one.
        row(2);
        Harness.waitFor(() -> menu.screenState == 0, 3000);
        saveKlondike(10, 20);
        openGame(0);
        assertTrue(menu.hasSavedGame);
    }

    @Test
    public void newGameOverASavedGameAsksThenCountsTheLoss() {
        // Score 40 and 100 seconds are what later show up in the high scores and the lost games.
        saveKlondike(40, 100);
        openGame(0);
        row(1);
        row(3); // the question left for High scores: the next New game asks again
        // Two presses of the right soft key lead back to the game menu, as screenState 1 confirms.
        Harness.key(-7);
        Harness.key(-7);
        assertEquals(1, menu.screenState);
        row(1);
        assertTrue(menu.confirmOverwrite);
        Harness.tap(200, 305); // No
        assertFalse(menu.confirmOverwrite);
        assertSame(menu, Harness.current());
        // Saying No leaves the saved game at slot 2 and counts no loss.
        assertEquals(2, GameStore.getSaveSlot("Klondike"));
        assertEquals(0, GameStore.loadGamesLost("Klondike").length);

        row(1);
        assertTrue(menu.confirmOverwrite);
        Harness.tap(20, 305); // Yes
        Harness.waitFor(() -> Harness.current() instanceof KlondikeCanvas, 5000);
        // Starting over counts the saved game as lost: its 100 seconds join the lost games, the
        // lose streak becomes 1, and its score 40 enters the high scores with today's date.
        assertArrayEquals(new int[] {100}, GameStore.loadGamesLost("Klondike"));
        assertEquals(1, GameStore.loadCurrentLoseStreak("Klondike"));
        assertEquals(1, GameStore.loadLongestLoseStreak("Klondike"));
        assertEquals(0, GameStore.loadCurrentWinStreak("Klondike"));
        Calendar now = Calendar.getInstance();
        // DAY_OF_MONTH is the same Calendar field as the DATE the games use, and MONTH counts from
        // 0.
        String date = now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);
        String[][] scores = GameStore.loadHighScores("Klondike");
        assertEquals(1, scores.length);
        assertEquals("40", scores[0][0]);
        assertEquals(date, scores[0][1]);
    }

    @Test
    public void spiderAsksForTheSuitsAndDealsThem() throws Exception {
        openGame(2);
        row(1);
        assertEquals(4, menu.screenState);
        assertArrayEquals(menu.suitOptions, menu.menuItems);
        row(1); // 2 suits
        Harness.waitFor(() -> Harness.current() instanceof SpiderCanvas2, 5000);
        Vector[] tableaus = (Vector[]) field(Harness.current(), "tableaus");
        // Deck gives card i the suit (i / 13) % suits, so with 2 suits only 0 and 1 appear: card
        // 26 has (26 / 13) % 2 = 0.
        boolean[] seen = new boolean[4];
        for (int i = 0; i < tableaus.length; i++) {
            for (int j = 0; j < tableaus[i].size(); j++) {
                seen[((Card) tableaus[i].elementAt(j)).suit] = true;
            }
        }
        assertArrayEquals(new boolean[] {true, true, false, false}, seen);
    }

    @Test
    public void downInAGameMenuWithNoSavedGameGoesToNewGame() {
        while (menu.selectedRow != 2) Harness.key(-2);
        Harness.key(-5); // Spider
        assertEquals(1, menu.screenState);
        assertFalse(menu.hasSavedGame);
        Harness.key(-2);
        // With no Continue one press of down selects row 1, New game; fire shows the suit choices
        // and a second fire picks the highlighted one.
        assertEquals(1, menu.selectedRow);
        Harness.key(-5); // New game: the suits
        assertEquals(4, menu.screenState);
        Harness.key(-5);
        Harness.waitFor(() -> Harness.current() instanceof SpiderCanvas2, 5000);
    }

    @Test
    public void spideretteAsksForTheDifficulty() throws Exception {
        openGame(8);
        row(1);
        // Game 8 asks for a difficulty, screen state 5, instead of suits.
        Harness.waitFor(() -> menu.screenState == 5, 3000);
        assertArrayEquals(menu.difficultyOptions, menu.menuItems);
        row(1); // Стандартная
        Harness.waitFor(() -> Harness.current() != menu, 5000);
        assertEquals(Boolean.FALSE, field(Harness.current(), "anySuitRuns"));
    }

    @Test
    public void highScoresKeepTheBestFiveInOrderAndBackReturns() {
        int[] scores = {10, 30, 20, 50, 40, 5, 35};
        // Seven scores go in and only the five best stay, highest first: 10 and 5 drop out and 35
        // lands between 40 and 30.
        for (int i = 0; i < scores.length; i++) {
            GameStore.saveHighScore(scores[i], "1/1/2026", "Golf");
        }
        String[][] best = GameStore.loadHighScores("Golf");
        assertEquals(5, best.length);
        String[] expected = {"50", "40", "35", "30", "20"};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], best[i][0]);
        }
        openGame(5);
        // Row 3 opens the high scores; the right soft key closes them and returns to screen state
        // 1.
        row(3);
        assertTrue(menu.showHighscores);
        Harness.key(-7);
        assertFalse(menu.showHighscores);
        assertEquals(1, menu.screenState);
        assertSame(menu, Harness.current());
    }

    @Test
    public void statisticsShowTheRecordStoreWithARoundedRatio() {
        // Two wins and one loss give 2 of 3, 66.7 %, shown rounded as 67%; the best time and
        // streaks are stored directly.
        GameStore.saveGamesWon(70, "Yukon");
        GameStore.saveGamesWon(90, "Yukon");
        GameStore.saveGamesLost(40, "Yukon");
        GameStore.saveShortestTime(70, "Yukon");
        GameStore.saveCurrentWinStreak(2, "Yukon");
        GameStore.saveLongestWinStreak(2, "Yukon");
        GameStore.saveLongestLoseStreak(1, "Yukon");
        openGame(7);
        row(4);
        assertTrue(menu.showStats);
        // The screenshot's full repaint fills statValues with the figures drawn, and the last
        // check shows a repaint works them out again after a new loss, with no new tap.
        Harness.screenshot();
        assertArrayEquals(new String[] {"2", "1", "67%", "70 сек", "2", "0", "2", "1"}, menu.statValues);
        Harness.key(-7);
        assertFalse(menu.showStats);

        GameStore.saveGamesLost(40, "Yukon");
        GameStore.saveGamesLost(40, "Yukon");
        row(4);
        Harness.screenshot();
        assertEquals("40%", menu.statValues[2]); // 2 of 5
        GameStore.saveGamesLost(40, "Yukon");
        Harness.screenshot();
        assertEquals("33%", menu.statValues[2]); // 2 of 6
    }

    @Test
    public void theChosenThemeIsSavedUsedAndKeptAfterARestart() throws Exception {
        openGame(0);
        row(5);
        assertTrue(menu.inThemeList);
        // listScrollY goes to 1 at the list's end and back to 0 after a tap near the top of the
        // bar.
        Harness.tap(220, 250); // the scroll bar: the list shows its last themes
        assertEquals(1, field(menu, "listScrollY"));
        Harness.tap(220, 20);
        assertEquals(0, field(menu, "listScrollY"));
        // Theme rows are 30 px high from y 0, so y 130 is row 4; choosing it closes the list and
        // stores 4 both in the MIDlet and in the record store.
        Harness.tap(60, 4 * 30 + 10); // the fifth theme
        assertFalse(menu.inThemeList);
        assertEquals(4, app.theme);
        assertEquals(4, GameStore.loadTheme());

        row(1);
        Harness.waitFor(() -> Harness.current() instanceof KlondikeCanvas, 5000);
        int[] rgb = new int[1];
        ((Image) field(Harness.current(), "backgroundImage")).getRGB(rgb, 0, 1, 10, 10, 1, 1);
        // Theme 4 maps to file number 5, whose pixel at (10, 10) must have a green part of 70 + 5
        // * 8 = 110, within 4.
        assertEquals(70 + 5 * 8, (rgb[0] >> 8) & 0xff, 4); // the placeholder /s5_back.jpg

        // A restart keeps the record store, so the stored theme 4 comes back.
        app = (Solitaire) Harness.restart();
        assertEquals(4, app.theme);
        menu = app.mainMenu;
        openGame(0);
        row(5);
        Harness.tap(220, 250); // the last themes; a tap below the last row takes the last theme
        Harness.tap(60, 276);
        assertEquals(12, app.theme);
    }

    @Test
    public void rulesAndAuthorsOpenAndBackReturns() {
        openGame(6);
        // Row 6 shows the game's rules and row 7 the authors, whose text carries the JAD's
        // MIDlet-Version after a blank line and a v.
        row(6);
        assertTrue(Harness.current() instanceof InfoForm);
        assertEquals(GameResources.gameRuleTexts[6] + "\n", text((Form) Harness.current()));
        Harness.back();
        assertSame(menu, Harness.current());
        row(7);
        assertTrue(Harness.current() instanceof InfoForm);
        assertTrue(text((Form) Harness.current()).indexOf("\n\nv" + app.getAppProperty("MIDlet-Version") + "\n") > 0);
        assertNotNull(app.getAppProperty("MIDlet-Version"));
        Harness.back();
        assertSame(menu, Harness.current());
    }

    @Test
    public void continueRestoresTheSavedGameOfTwoGames() throws Exception {
        saveKlondike(15, 60);
        // A FreeCell deal with 8 foundation places is saved beside the Klondike one, so each
        // game's Continue must pick its own.
        Vector deal = GameStore.dealTableau(new Deck().getCards(), 1);
        for (int i = 1; i <= 2; i++) {
            GameStore.saveTableau((Vector[]) deal.elementAt(0), "FreeCell");
            GameStore.saveFoundation(new Card[8], "FreeCell");
            GameStore.saveScore(3, i - 1, 90, i, 0, "FreeCell");
        }
        String klondike = columns(GameStore.loadTableau("Klondike"));
        openGame(0);
        row(0);
        Harness.waitFor(() -> Harness.current() instanceof KlondikeCanvas, 5000);
        // Continue rebuilds the saved Klondike columns card for card, with the saved score 15.
        assertEquals(klondike, columns((Vector[]) field(Harness.current(), "tableaus")));
        assertEquals(15, field(Harness.current(), "score"));
        // The left soft key leaves the game for its menu, and row 2 then goes to the game list.
        Harness.key(-6);
        Harness.waitFor(() -> Harness.current() == menu, 5000);
        row(2);
        Harness.waitFor(() -> menu.screenState == 0, 3000);
        openGame(1);
        assertTrue(menu.hasSavedGame);
        row(0);
        Harness.waitFor(() -> Harness.current() instanceof FreeCellCanvas, 5000);
        assertEquals(columns((Vector[]) deal.elementAt(0)), columns((Vector[]) field(Harness.current(), "tableaus")));
        // The clock goes on from the saved 90 seconds, so at least 90 are shown.
        assertTrue((Integer) field(Harness.current(), "elapsedTime") >= 90);
    }

    @Test
    public void aGameOpensItsRulesAndItsMenuKeyReturnsToAFreshGameMenu() {
        openGame(0);
        row(1);
        Harness.waitFor(() -> Harness.current() instanceof KlondikeCanvas, 5000);
        SolitaireCanvas game = (SolitaireCanvas) Harness.current();
        Harness.key(-7); // before any move: the rules
        assertTrue(Harness.current() instanceof InfoForm);
        assertEquals(GameResources.gameRuleTexts[0] + "\n", text((Form) Harness.current()));
        Harness.back();
        // Back from the rules returns to the same canvas object, so the game is not restarted.
        assertSame(game, Harness.current());
        Harness.tap(18, 40); // turn the stock
        Harness.key(-6);
        Harness.waitFor(() -> Harness.current() == menu, 5000);
        assertEquals(1, menu.screenState);
        // Back in the menu after a move, Continue is on offer and New game asks before
        // overwriting.
        assertFalse("no loading message stays", menu.loading);
        assertTrue(menu.hasSavedGame);
        row(1);
        assertTrue("New game asks again", menu.confirmOverwrite);
    }

    @Test
    public void theLeftSoftKeyAtOnceSavesAndShowsContinueWithTheStoreInFiles() throws Exception {
        Harness.fileStore(); // as in MicroEmulator's window: an open during a save's write reads a short file
        for (int game : new int[] {0, 1, 3}) {
            openGame(game);
            row(1);
            Harness.waitFor(() -> Harness.current() instanceof SolitaireCanvas, 5000);
            // A further settle waits another 800 ms and empties the event queue before the soft
            // key.
            Harness.settle();
            Harness.key(-6); // at once on the new deal
            assertSame(menu, Harness.current());
            // Continue must be on offer right after leaving, whichever of games 0, 1 and 3 it was.
            assertTrue(menu.hasSavedGame);
            row(2);
            Harness.waitFor(() -> menu.screenState == 0, 3000);
        }
        openGame(3);
        row(0);
        Harness.waitFor(() -> Harness.current() instanceof SolitaireCanvas, 5000);
        int stock = ((Vector) field(Harness.current(), "stockCards")).size();
        // With settleMs 0 each input waits only for the event queue, so the soft key follows the
        // stock turn at once; finally restores 800 for later tests even when an assertion fails.
        Harness.settleMs = 0;
        try {
            Harness.tap(36, 250); // the stock turns a card, saved on a thread of its own
            Harness.key(-6); // at once after the move
        } finally {
            Harness.settleMs = 800;
        }
        Harness.waitFor(() -> Harness.current() == menu, 3000);
        assertTrue(menu.hasSavedGame);
        // The restart reads the same file store, and a stock one card shorter shows the turn made
        // just before leaving was saved.
        app = (Solitaire) Harness.restart();
        menu = app.mainMenu;
        openGame(3);
        row(0);
        Harness.waitFor(() -> Harness.current() instanceof SolitaireCanvas, 5000);
        assertEquals(stock - 1, ((Vector) field(Harness.current(), "stockCards")).size());
    }
}

/*
 * Runs the full-screen menu canvas where the player picks one of nine solitaire games, resumes or
 * deals it, chooses Spider suits or Spiderette difficulty, and opens a theme list, rules, authors,
 * high scores or statistics, or exits. paint draws whichever view the flags screenState,
 * inThemeList, showStats, showHighscores and confirmOverwrite select. keyPressed is the state
 * machine that changes those flags and builds or reuses the game canvas held in midlet.canvas.
 * pointerPressed turns taps into a row or a soft-key code and then calls keyPressed. A game is
 * first chosen in state 0, which stores its index in midlet.gameNumber and, through a background
 * thread, in pendingGame before moving to state 1; the resume and new-game actions of state 1
 * depend on that pendingGame, and per-game data is read and written through GameStore under one
 * string key per game.
 */
package solitaire;

import java.util.Calendar;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import solitaire.ui.FreeCellCanvas;
import solitaire.ui.GolfScreen;
import solitaire.ui.InfoForm;
import solitaire.ui.KlondikeCanvas;
import solitaire.ui.PyramidCanvas;
import solitaire.ui.SolitaireCanvas;
import solitaire.ui.SolitaireGameCanvas;
import solitaire.ui.SpiderCanvas;
import solitaire.ui.SpiderCanvas2;
import solitaire.ui.TriPeaksCanvas;
import solitaire.ui.UiRenderer;
import solitaire.ui.YukonCanvas;
import solitaire.utils.GameStore;

/**
 * Extends SolitaireCanvas so the menu itself can be stored in midlet.canvas, as the return to the
 * game list does, and shown through the same Display as the games.
 */
public final class MainMenu
  extends SolitaireCanvas
{
  /**
   * Cached canvas size. paint refreshes it in its statistics, high-score and menu views, and
   * pointerPressed uses it to find the soft-key strip at the bottom.
   */
  int screenWidth;
  int screenHeight;
  /**
   * Drawn at the top-left corner over a black fill, so any part of the screen it does not cover
   * stays black.
   */
  Image menuBackground = null;
  
  /**
   * Footer and button images come in normal and selected pairs; paint picks the selected one while
   * the matching pressed or highlight flag is set.
   */
  Image menuFooter;
  Image selectButton;
  Image selectSelectedButton;
  Image exitButton;
  Image exitSelectedButton;
  Image backButton;
  Image backSelectedButton;
  Image yesButton;
  Image yesSelectedButton;
  Image noButton;
  Image noSelectedButton;
  Image selectBackground;
  
  /**
   * Index of the highlighted row in menuItems, or -1 when no row is highlighted. -1 is the
   * starting value on pointer devices and is set again after most touch actions; select in the
   * menu does nothing while the value is -1.
   */
  public int selectedRow = 0;
  /**
   * Set when select is pressed and cleared by the worker thread or when the theme list opens or
   * closes; in the theme list it draws the select button in its pressed form.
   */
  boolean keyHeld = false;
  /**
   * Whether the game menu shows and allows its first row. It is set from GameStore.hasStack when a
   * game is picked, then replaced by a getSaveSlot > 1 test when the menu moves to state 1.
   */
  public boolean hasSavedGame = false;
  /**
   * Set by the right soft key so its button is drawn pressed in touch mode; the worker thread
   * clears it after acting.
   */
  boolean exitRequested = false;
  /**
   * View selector: 0 is the game list, 1 the menu of the chosen game, 4 the Spider suit choice and
   * 5 the Spiderette difficulty choice. A tap handled by pointerPressed turns a 2 back into 1.
   */
  public int screenState = 0;
  /**
   * Assigned only in paint, from screenState, so key navigation and pointer hit tests use the item
   * count of the view last painted.
   */
  String[] menuItems;
  /**
   * Index of the game whose menu is shown, copied from selectedRow by the worker thread when the
   * game list is left; it picks the canvas class and store key for the resume and new-game
   * actions.
   */
  public int pendingGame = 0;
  /**
   * Index of the game that built the canvas now in midlet.canvas; a resume reuses that canvas only
   * while lastGame equals pendingGame.
   */
  public int lastGame = 0;
  Solitaire midlet;
  Display display2;
  InfoForm authorsForm;
  /**
   * Second reference used when a new deal is built for games 3 to 8 and by the Spider and
   * Spiderette option screens; it is copied into midlet.canvas before being shown.
   */
  SolitaireCanvas activeCanvas;
  /**
   * True while the theme list is shown; it takes over paint and the up, down and select keys.
   */
  public boolean inThemeList = false;
  public boolean backPressed = false;
  /**
   * True when the latest input came from the pointer. It hides the select soft button, clears the
   * highlighted row after actions and enables the short press flashes.
   */
  public boolean touchMode = true;
  /**
   * True while the overwrite question is shown; the left and right soft keys then answer yes and
   * no instead of doing their usual actions.
   */
  public boolean confirmOverwrite = false;
  /**
   * yesNoHighlight marks the short flash after a touch answer, during which yesHighlight or
   * noHighlight alone decides which button is drawn selected. overwriteConfirmed lets the second
   * pass through a new-game branch skip the question.
   */
  public boolean yesNoHighlight = false;
  public boolean overwriteConfirmed = false;
  public boolean noHighlight = false;
  public boolean yesHighlight = false;
  
  /**
   * Set before a canvas is built or shown; while loadingMessage is also non-null, paint overlays
   * that message on top of every view.
   */
  public boolean loading = false;
  
  /**
   * Chosen theme index, kept within 0..12 by the key and pointer handlers; when confirmed it is
   * written to midlet.theme and saved through GameStore.
   */
  int selectedTheme = 0;
  /**
   * Scroll position of the theme list, passed to UiRenderer.drawList; touch taps on the scroll
   * area set it to 0 or 1.
   */
  int listScrollY = 0;
  
  /**
   * Set by pointerPressed just before it calls keyPressed, which consumes it to tell a tap from a
   * real key press.
   */
  boolean pointerDown = false;
  
  /**
   * Null means no overlay; otherwise it holds one of the two messages below, depending on whether
   * a deal or a resume is under way.
   */
  String loadingMessage;
  String dealingMessage = "Подождите. Раздача карт...";
  String gameLoadingMessage = "Загрузка игры";
  
  boolean showHighscores = false;
  boolean showStats = false;
  
  /**
   * In state 4 the row index maps to 1, 2 or 4 suits for the new Spider deal.
   */
  String[] suitOptions = {
    "1 Масть", "2 Масти", "4 Масти"};
  /**
   * In state 5, row 0 selects the easy level and any other row the standard one.
   */
  String[] difficultyOptions = {
    "Лёгкая", "Стандартная"};
  
  /**
   * Row labels for the statistics view, drawn in this order, each with the value of the same
   * index.
   */
  String[] statLabels = {
    "Всего побед", "Всего поражений", "Соотношение", 
    "Рекорд времени", "Текущие победы", "Текущие поражения", 
    "Макс.побед за сутки", "Макс.проигр. за сутки" };
    
  /**
   * Starts as a copy of the labels and is overwritten for the current game each time the
   * statistics view is painted; the two arrays must keep the same length because paint indexes
   * them together.
   */
  String[] statValues = {
    "Всего побед", "Всего поражений", "Соотношение", 
    "Рекорд времени", "Текущие победы", "Текущие поражения", 
    "Макс.побед за сутки", "Макс.проигр. за сутки" };

  public MainMenu(Solitaire solitaire, Display display)
  {
    // Keeps the Display so the menu can later switch it to game canvases and forms.
    super(solitaire, display);
    this.display2 = display;
    midlet = solitaire;
    screenWidth = getWidth();
    screenHeight = getHeight();
    // UiRenderer keeps its own images for the theme list; paint calls loadImages again before
    // drawing that list.
    UiRenderer.loadImages();
    
    // The selected-state buttons are loaded in a block of their own, so a failure here does not
    // stop the normal buttons and the background from loading below.
    try
    {
      selectSelectedButton = Image.createImage("/buttons/select_selected_button.png");
      exitSelectedButton = Image.createImage("/buttons/exit_selected_button.png");
      backSelectedButton = Image.createImage("/buttons/back_selected_button.png");
      yesSelectedButton = Image.createImage("/buttons/yes_selected_button.png");
      noSelectedButton = Image.createImage("/buttons/no_selected_button.png");
    }
    catch (Exception ex)
    {
      // Only logged; the image that failed and any after it in the same block stay null.
      System.out.println("Error loading Image");
    }
    try
    {
      menuBackground = Image.createImage("/menu_back.jpg");
      menuFooter = Image.createImage("/buttons/footer.png");
      exitButton = Image.createImage("/buttons/exit_button.png");
      selectButton = Image.createImage("/buttons/select_button.png");
      backButton = Image.createImage("/buttons/back_button.png");
      yesButton = Image.createImage("/buttons/yes_button.png");
      
      noButton = Image.createImage("/buttons/no_button.png");
      selectBackground = Image.createImage("/select_background.png");
    }
    catch (Exception ex)
    {
      System.out.println("Error loading Image");
    }
    // On touch devices no row starts highlighted; on key devices the first row does, so select
    // works at once.
    if (hasPointerEvents())
    {
      selectedRow = -1;
      touchMode = true;
    }
    else
    {
      selectedRow = 0;
      touchMode = false;
    }
    this.setFullScreenMode(true);
    
    // Built once and reused each time the authors row is chosen, unlike the rules form, which is
    // built anew each time.
    authorsForm = new InfoForm(solitaire, display2, "Авторы", 3);
  }
  
  /**
   * Draws one of four views, checked in this order: statistics, high scores, theme list, then the
   * menu for screenState. The loading and overwrite overlays are drawn last, on top of that view.
   */
  protected final void paint(Graphics graphics)
  {
    System.out.println("Drawing menu - at paint from GameListScreen TOUCH status " + touchMode + " " + screenState);
    if(midlet.canvas == null)
    	System.out.println("PAINT CANVAS IS NULL");
    Image backImage;
    // Statistics for the game in midlet.gameNumber, read from the store again on every paint.
    if(showStats)
    {
    	System.out.println("stats");
    	graphics.setColor(0, 0, 0);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        // Clears the screen to black first, because the background image may not cover it.
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        System.out.println("s1");
        graphics.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
        System.out.println("s2");
        graphics.setColor(225, 225, 225);
        Font font = GameResources.monoBoldSmallFont;
        graphics.setFont(font);
        int totalWins = 0;
        int totalLosses = 0;
        
        System.out.println("s3");
        // Each case reads the same eight values under one game's store key. A gameNumber outside
        // 0..8 leaves statValues as they were, which is the label text on first use.
        switch (midlet.gameNumber) {
            case 0:
                // The counts are the lengths of the stored lost and won lists, so each stored
                // entry counts as one game.
                totalLosses = GameStore.loadGamesLost("Klondike").length;
                totalWins = GameStore.loadGamesWon("Klondike").length;
                // Rounded win share; for example, 3 wins and 1 loss give 75%.
                int winPercentage = percent(totalWins, totalLosses);
                statValues[0] = totalWins + "";
                statValues[1] = totalLosses + "";
                statValues[2] = winPercentage + "%";
                statValues[3] = GameStore.loadShortestTime("Klondike") + " сек";
                statValues[4] = GameStore.loadCurrentWinStreak("Klondike") + "";
                statValues[5] = GameStore.loadCurrentLoseStreak("Klondike") + "";
                statValues[6] = GameStore.loadLongestWinStreak("Klondike") + "";
                statValues[7] = GameStore.loadLongestLoseStreak("Klondike") + "";
                break;
            case 1:
                totalLosses = GameStore.loadGamesLost("FreeCell").length;
                totalWins = GameStore.loadGamesWon("FreeCell").length;
                
                int winPercentage2 = percent(totalWins, totalLosses);
                statValues[0] = totalWins + "";
                statValues[1] = totalLosses + "";
                statValues[2] = winPercentage2 + "%";
                statValues[3] = GameStore.loadShortestTime("FreeCell") + " сек";
                statValues[4] = GameStore.loadCurrentWinStreak("FreeCell") + "";
                statValues[5] = GameStore.loadCurrentLoseStreak("FreeCell") + "";
                statValues[6] = GameStore.loadLongestWinStreak("FreeCell") + "";
                statValues[7] = GameStore.loadLongestLoseStreak("FreeCell") + "";
                break;
            case 2:
                totalLosses = GameStore.loadGamesLost("Spider").length;
                totalWins = GameStore.loadGamesWon("Spider").length;
                int winPercentage3 = percent(totalWins, totalLosses);
                statValues[0] = totalWins + "";
                statValues[1] = totalLosses + "";
                statValues[2] = winPercentage3 + "%";
                statValues[3] = GameStore.loadShortestTime("Spider") + " сек";
                statValues[4] = GameStore.loadCurrentWinStreak("Spider") + "";
                statValues[5] = GameStore.loadCurrentLoseStreak("Spider") + "";
                statValues[6] = GameStore.loadLongestWinStreak("Spider") + "";
                statValues[7] = GameStore.loadLongestLoseStreak("Spider") + "";
                break;
            case 3:
                totalLosses = GameStore.loadGamesLost("Pyramid").length;
                totalWins = GameStore.loadGamesWon("Pyramid").length;
                
                int winPercentage4 = percent(totalWins, totalLosses);
                statValues[0] = totalWins + "";
                statValues[1] = totalLosses + "";
                statValues[2] = winPercentage4 + "%";
                statValues[3] = GameStore.loadShortestTime("Pyramid") + " сек";
                statValues[4] = GameStore.loadCurrentWinStreak("Pyramid") + "";
                statValues[5] = GameStore.loadCurrentLoseStreak("Pyramid") + "";
                statValues[6] = GameStore.loadLongestWinStreak("Pyramid") + "";
                statValues[7] = GameStore.loadLongestLoseStreak("Pyramid") + "";
                break;
            case 4:
                totalLosses = GameStore.loadGamesLost("TriPeaks").length;
                totalWins = GameStore.loadGamesWon("TriPeaks").length;
                
                int winPercentage5 = percent(totalWins, totalLosses);
                statValues[0] = totalWins + "";
                statValues[1] = totalLosses + "";
                statValues[2] = winPercentage5 + "%";
                statValues[3] = GameStore.loadShortestTime("TriPeaks") + " сек";
                statValues[4] = GameStore.loadCurrentWinStreak("TriPeaks") + "";
                statValues[5] = GameStore.loadCurrentLoseStreak("TriPeaks") + "";
                statValues[6] = GameStore.loadLongestWinStreak("TriPeaks") + "";
                statValues[7] = GameStore.loadLongestLoseStreak("TriPeaks") + "";
                break;
            case 5:
                totalLosses = GameStore.loadGamesLost("Golf").length;
                totalWins = GameStore.loadGamesWon("Golf").length;
                
                int winPercentage6 = percent(totalWins, totalLosses);
                statValues[0] = totalWins + "";
                statValues[1] = totalLosses + "";
                statValues[2] = winPercentage6 + "%";
                statValues[3] = GameStore.loadShortestTime("Golf") + " сек";
                statValues[4] = GameStore.loadCurrentWinStreak("Golf") + "";
                statValues[5] = GameStore.loadCurrentLoseStreak("Golf") + "";
                statValues[6] = GameStore.loadLongestWinStreak("Golf") + "";
                statValues[7] = GameStore.loadLongestLoseStreak("Golf") + "";
                break;
            case 6:
                totalLosses = GameStore.loadGamesLost("Chinese").length;
                totalWins = GameStore.loadGamesWon("Chinese").length;
                
                int winPercentage7 = percent(totalWins, totalLosses);
                statValues[0] = totalWins + "";
                statValues[1] = totalLosses + "";
                statValues[2] = winPercentage7 + "%";
                statValues[3] = GameStore.loadShortestTime("Chinese") + " сек";
                statValues[4] = GameStore.loadCurrentWinStreak("Chinese") + "";
                statValues[5] = GameStore.loadCurrentLoseStreak("Chinese") + "";
                statValues[6] = GameStore.loadLongestWinStreak("Chinese") + "";
                statValues[7] = GameStore.loadLongestLoseStreak("Chinese") + "";
                break;
            case 7:
                totalLosses = GameStore.loadGamesLost("Yukon").length;
                totalWins = GameStore.loadGamesWon("Yukon").length;
                
                int winPercentage8 = percent(totalWins, totalLosses);
                statValues[0] = totalWins + "";
                statValues[1] = totalLosses + "";
                statValues[2] = winPercentage8 + "%";
                statValues[3] = GameStore.loadShortestTime("Yukon") + " сек";
                statValues[4] = GameStore.loadCurrentWinStreak("Yukon") + "";
                statValues[5] = GameStore.loadCurrentLoseStreak("Yukon") + "";
                statValues[6] = GameStore.loadLongestWinStreak("Yukon") + "";
                statValues[7] = GameStore.loadLongestLoseStreak("Yukon") + "";
                break;
            case 8:
                totalLosses = GameStore.loadGamesLost("Spiderette").length;
                totalWins = GameStore.loadGamesWon("Spiderette").length;
                
                int winPercentage9 = percent(totalWins, totalLosses);
                statValues[0] = totalWins + "";
                statValues[1] = totalLosses + "";
                statValues[2] = winPercentage9 + "%";
                statValues[3] = GameStore.loadShortestTime("Spiderette") + " сек";
                statValues[4] = GameStore.loadCurrentWinStreak("Spiderette") + "";
                statValues[5] = GameStore.loadCurrentLoseStreak("Spiderette") + "";
                statValues[6] = GameStore.loadLongestWinStreak("Spiderette") + "";
                statValues[7] = GameStore.loadLongestLoseStreak("Spiderette") + "";
                break;
        }

        
        // Rows start at y 36 and step down 28 pixels; each line is label, colon and value, centred
        // horizontally.
        for (int i = 0; i < statLabels.length; i++) {
            String scoreLine = statLabels[i] + ": " + statValues[i];
            int stringWidth = font.stringWidth(scoreLine);
            graphics.setColor(255, 255, 255);
            graphics.drawString(scoreLine, (screenWidth - stringWidth) / 2, 36 + (i * 28), Graphics.LEFT | Graphics.TOP);
        }
        // The footer is anchored to the bottom-left corner and the back button to the
        // bottom-right, where the right soft-key zone of pointerPressed lies.
        graphics.drawImage(menuFooter, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        System.out.println("at BACKHI 1");
        backImage = (this.backPressed) ? backSelectedButton : backButton;
        graphics.drawImage(backImage, this.screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
    }
    else if(showHighscores)
    {
    	System.out.println("highscores");
    	graphics.setColor(0, 0, 0);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(225, 225, 225);
        Font font = GameResources.monoBoldSmallFont;
        graphics.setFont(font);
        // With this empty default, a gameNumber outside 0..8 shows the no-records line instead of
        // failing.
        String[][] scores = new String[0][0];
        String Name = null;
        // The store keys per game index are the same ones the statistics, saved-game and new-deal
        // code use.
        switch (midlet.gameNumber) {
            case 0:
                Name = "Klondike";
                scores = GameStore.loadHighScores(Name);
                break;
            case 1:
                Name = "FreeCell";
                scores = GameStore.loadHighScores(Name);
                break;
            case 2:
                Name = "Spider";
                scores = GameStore.loadHighScores(Name);
                break;
            case 3:
                Name = "Pyramid";
                scores = GameStore.loadHighScores(Name);
                break;
            case 4:
                Name = "TriPeaks";
                scores = GameStore.loadHighScores(Name);
                break;
            case 5:
                Name = "Golf";
                scores = GameStore.loadHighScores(Name);
                break;
            case 6:
                Name = "Chinese";
                scores = GameStore.loadHighScores(Name);
                break;
            case 7:
                Name = "Yukon";
                scores = GameStore.loadHighScores(Name);
                break;
            case 8:
                Name = "Spiderette";
                scores = GameStore.loadHighScores(Name);
                break;
        }
        // A centred placeholder line at y 120 replaces the list when the game has no stored
        // scores.
        if(scores.length == 0) {
            String scoreLine = "Пока нет рекордов";
            int stringWidth = font.stringWidth(scoreLine);
            graphics.setColor(225, 225, 225);
            graphics.drawString(scoreLine, (screenWidth - stringWidth) / 2, 120, Graphics.LEFT | Graphics.TOP);
        }
        else {
            for (int i = 0; i < scores.length; i++) {
                String sepr = " ";
                // Screens wider than 128 pixels get five spaces between columns instead of one;
                // each row shows the first two entries of a stored score after its rank, e.g. "1.
                // a     b".
                if(screenWidth > 128)
                    sepr = "     ";
                String scoreLine = (i + 1) + "." + sepr + scores[i][0] + sepr + scores[i][1];
                int stringWidth = font.stringWidth(scoreLine);
                graphics.setColor(225, 225, 225);
                graphics.drawString(scoreLine, (screenWidth - stringWidth) / 2, 36 + (i * 28), Graphics.LEFT | Graphics.TOP);
            }
        }
        graphics.drawImage(menuFooter, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        System.out.println("at BACKHI 2");
        backImage = (this.backPressed) ? backSelectedButton : backButton;
        graphics.drawImage(backImage, this.screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
    }
    else if (this.inThemeList) {
      System.out.println("AT GAME LIST Paint");
      // Images are reloaded on each paint of the list, and scrollable follows touchMode so the
      // renderer draws for pointer or key use.
      UiRenderer.loadImages();
      UiRenderer.scrollable = touchMode;
      UiRenderer.drawList(graphics, selectedTheme, listScrollY);
      graphics.drawImage(menuFooter, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
      // In key mode the select button sits bottom-left and shows pressed while keyHeld is set;
      // touch mode leaves that corner empty.
      if (!touchMode) {
        graphics.drawImage(keyHeld ? selectSelectedButton : selectButton, 0, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
      }
        System.out.println("at BACKHI 3");
      graphics.drawImage(backPressed ? backSelectedButton : backButton, this.screenWidth, this.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
      if (!touchMode) {
        graphics.drawImage(keyHeld ? selectSelectedButton : selectButton, 0, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
      }
    }
    else {
    	System.out.println("othter");
      graphics.setColor(0, 0, 0);
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
      graphics.setColor(225, 225, 225);
      System.out.println("other2 " + screenState);
      Font font = GameResources.monoBoldSmallFont;
      graphics.setFont(font);
      // The top offset per view is 24 for the game list, 36 for the game menu and 60 for the
      // option lists. These must match the offsets pointerPressed uses to turn a tap into a row.
      int offset = 36;
      if (screenState == 0) {
        menuItems = GameResources.gameNames;
        // GameStore.lastIndex is reset whenever the game list is drawn.
        GameStore.lastIndex = 0;
        offset = 24;
      }
      else if (screenState == 1) {
        menuItems = GameResources.menuItems;
      }
      else if (screenState == 4) {
        System.out.println("spider_Options" + screenState);
        menuItems = suitOptions;
        offset = 60;
      }
      else if (screenState == 5) {
        System.out.println("spiderette_Options" + screenState);
        menuItems = difficultyOptions;
        offset = 60;
      }
      for (int i = 0; i < menuItems.length; i++) {
        String menuItem = menuItems[i];
        // the "continue" row of the game menu is hidden when there is no saved game
        if (hasSavedGame || i != 0 || screenState != 1)
        {
          int stringWidth = font.stringWidth(menuItem);
          if (selectedRow == i) {
        	System.out.println("other3");
            graphics.setColor(255, 255, 255);
            if (i >= 0) {
              graphics.drawImage(selectBackground, (screenWidth - selectBackground.getWidth()) / 2, offset + (i * 28), Graphics.LEFT | Graphics.TOP);
            }
          }
          else
          {
            graphics.setColor(255, 255, 255);
          }
          // The label is centred in the highlight bar. With offset 36 and row 2, the bar top is at
          // 92 and the text is lowered by half the difference between the bar height and the font
          // height.
          graphics.drawString(menuItem, (screenWidth - stringWidth) / 2, offset + (i * 28) + (selectBackground.getHeight() - graphics.getFont().getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }
      }
      System.out.println("other4");
      graphics.drawImage(menuFooter, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
      // While the overwrite question is shown, the yes and no buttons take the places of select
      // and exit.
      if (confirmOverwrite) {
        System.out.println("Drawing YES/NO click for delete yes no touch flashDelete " + yesHighlight + " " + noHighlight + "  " + touchMode + " " + screenState + " " + yesNoHighlight);
        
		// In the flash branch a button is drawn selected exactly when its own flag is set; outside
		// the flash it also needs touchMode, so in key mode both buttons are drawn plain.
		if (yesNoHighlight) {
			graphics.drawImage((!yesHighlight && yesNoHighlight) ? yesButton : yesSelectedButton, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
			graphics.drawImage((!noHighlight && yesNoHighlight) ? noButton : noSelectedButton, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
		} else {
			graphics.drawImage((yesHighlight && touchMode) ? yesSelectedButton : yesButton, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
			graphics.drawImage((noHighlight && touchMode) ? noSelectedButton : noButton, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
		}
        System.out.println("other5");
      } else {
        if (!touchMode) {
          graphics.drawImage(selectButton, 0, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        }
        System.out.println("at BACKHI 4 touch " + touchMode);
        // The option screens 4 and 5 show a back button and the other menu views an exit button;
        // each shows its pressed image only in touch mode.
        backImage = (screenState == 4 || screenState == 5) ? 
        		(backPressed && touchMode ? backSelectedButton : backButton) : 
        			(exitRequested && touchMode ? exitSelectedButton : exitButton);
        graphics.drawImage(backImage, this.screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
      }
    }
    // Drawn after the view so the message covers it; keyPressed sets loading and the message, then
    // forces this paint before the slow canvas construction.
    if ((loading) && loadingMessage != null) {
        System.out.println("IS LOADING");
      GameStore.drawMessage(graphics, loadingMessage);
    }
    
    // The question text is drawn over the menu while the yes and no buttons are showing.
    if (confirmOverwrite) {
      GameStore.drawMessage(graphics, "Предыдущая игра будет потеряна! Далее?");
    }
    System.out.println("DONE PAINT");
  }
  
  /**
   * Holds the lock on this canvas for the whole call, so key events are handled one at a time; the
   * worker threads it starts run without that lock.
   */
  public final synchronized void keyPressed(int keyCode)
  {
    int minRow;
    System.out.println("|||||||||||||||||||||||||status " + screenState + " " + selectedRow);
    // The net result of this step and the next is that touchMode ends true only when the call came
    // from pointerPressed, which sets pointerDown just before calling; a physical key press leaves
    // the menu in key mode.
    if ((keyCode != -6) && (keyCode != -7)) {
      touchMode = false;
    }
    if (pointerDown)
    {
      pointerDown = false;
      touchMode = true;
    }
    else {
      touchMode = false;
    }
    
    // In the theme list, up, down and select are handled here and then return; other keys fall
    // through to the normal handling below.
    if ((inThemeList) && (
      (keyCode == -1) || (keyCode == -2) || (keyCode == -5))) {
      if (keyCode == -1) {
        if (selectedTheme > 0) {
          selectedTheme -= 1;
        }
      }
      else if (keyCode == -2) {
        // Down wraps from the last theme, 12, back to 0, while up stops at 0.
        if (selectedTheme < 12) {
          selectedTheme += 1;
        }
        else {
          selectedTheme = 0;
        }
      }
      else if (keyCode == -5) {
        // Confirming stores the theme on the midlet and in the store, closes the list and, in key
        // mode, highlights row 5, the row that opened the list.
        midlet.theme = selectedTheme;
        GameStore.saveTheme(selectedTheme);
        inThemeList = false;
        selectedRow = (touchMode ? -1 : 5);
      }
      
      repaint(); return;
    }
    

    // minRow is 1 when the game menu hides its continue row, so up and down skip row 0; for
    // example, with no saved game, moving up from row 1 wraps to the last row.
    minRow = (screenState == 1) && (!hasSavedGame) ? 1 : 0;
    

    // While statistics or high scores are shown, only the right soft key (-7) is acted on; select
    // and the movement keys are ignored.
    if ((keyCode == -7) || ((!showHighscores) && (!showStats)))
    {


      System.out.println("AT SwiTCH KEYCODE " + keyCode + " " + screenState);
      switch (keyCode) {
			case -7:
				System.out.println("IIIIII");
				// With the question showing, the right soft key answers no. The touch flash draws
				// the no button pressed for 200 ms, then the question is dropped and the menu
				// repaints without any deal.
				if (confirmOverwrite) {
					System.out.println("at delete");
					if (touchMode) {
						yesNoHighlight = true;
						noHighlight = true;
						System.out.println("BEFORE PAINT HIGHTLIGHT3");
						repaint();
						serviceRepaints();
						try {
							Thread.sleep(200L);
						} catch (Exception ex) {
							System.out.println("Error" + ex);
						}
						noHighlight = false;
						selectedRow = -1;
						repaint();
						serviceRepaints();
						System.out.println("AFTER PAINT HIGHTLIGHT3");
						yesNoHighlight = false;
					}
					confirmOverwrite = false;
					repaint();
					return;
				}
				// The flags are set and painted first so the pressed exit or back button is
				// visible; the action itself runs on a new thread, so this handler returns and the
				// paint can take place.
				exitRequested = true;
				backPressed = true;
				repaint();
				new Thread() {
					public final void run() {
						try {
							System.out.println("in thread " + exitRequested);
							// In touch mode the pressed button is forced onto the screen and held
							// for 200 ms before the action runs.
							if (touchMode) {
								repaint();
								serviceRepaints();
								Thread.sleep(200L);
								repaint();
								serviceRepaints();
							}
							
							// The first matching case wins, in this order: pending question, high
							// scores, statistics, option screens 4 and 5, then exit or closing the
							// theme list. The overlays and option screens return to the game menu.
							if (confirmOverwrite) {
								confirmOverwrite = false;
							} else if (showHighscores) {
								screenState = 1;
								showHighscores = false;
								repaint();
							} else if (showStats) {
								screenState = 1;
								showStats = false;
							} else if ((screenState == 4) || (screenState == 5)) {
								screenState = 1;
								repaint();
							} else if ((exitRequested) && (selectedRow == 5) && (screenState == 1)) {
								

								// Reached in state 1 with row 5 highlighted: the app exits unless
								// the theme list is open, in which case only the list closes.
								if (inThemeList) {
									System.out.println("IS GAMELIST");
								} else {
									midlet.exitApp();
								}
								System.out.println("AT NO EXIT");
								inThemeList = false;
							} else if (inThemeList) {
								inThemeList = false;
							} else {
								// Because exitRequested was just set, this branch is reached in
								// states 0 and 1 with no overlay and ends the app, so the right
								// soft key quits from both the game list and the game menu.
								if (((exitRequested) || (backPressed)) && ((screenState == 0) || (screenState == 1))) {
									System.out.println("at exit " + exitRequested);
									midlet.exitApp();
								}
							}
							System.out.println("ATblah " + exitRequested);
							// The flags are cleared after every outcome so the buttons return to
							// their normal images.
							exitRequested = false;
							backPressed = false;
							showHighscores = false;
							repaint();
						} catch (Exception ex) {
							System.out.println("Thread interruped");
						}
					}
				}.start();
				

				break;
			case -6:
			case -5:
				// With no highlighted row, as after most touch actions, select does nothing.
				if (selectedRow == -1) {
					break;
				}
				keyHeld = true;
				// Picking a game records its index in midlet.gameNumber and makes a first
				// saved-game test; pendingGame and the state change follow in the worker thread
				// below.
				if (screenState == 0) {
					midlet.gameNumber = selectedRow;
					switch (midlet.gameNumber) {
					case 0:
						hasSavedGame = GameStore.hasStack("Klondike");
						break;
					case 1:
						hasSavedGame = GameStore.hasStack("FreeCell");
						break;
					case 2:
						hasSavedGame = GameStore.hasStack("Spider");
						break;
					case 3:
						hasSavedGame = GameStore.hasStack("Pyramid");
						break;
					case 4:
						hasSavedGame = GameStore.hasStack("TriPeaks");
						break;
					case 5:
						hasSavedGame = GameStore.hasStack("Golf");
						break;
					case 6:
						hasSavedGame = GameStore.hasStack("Chinese");
						break;
					case 7:
						hasSavedGame = GameStore.hasStack("Yukon");
						break;
					case 8:
						hasSavedGame = GameStore.hasStack("Spiderette");
					default:
						break;
					}
					System.out.println(" MIDLET GAME NUMBER IS " + midlet.gameNumber);
				}
				// overwriteConfirmed is cleared on every press and set only when the question is
				// already showing. A select while the question is up therefore confirms it and
				// lets the same new-game branch continue past its check.
				overwriteConfirmed = false;
				if (confirmOverwrite) {
					// The touch flash draws the yes button pressed for 200 ms before the branch
					// below deals the new game.
					if (touchMode) {
						yesNoHighlight = true;
						yesHighlight = true;
						System.out.println("BEFORE PAINT HIGHTLIGHT3");
						repaint();
						serviceRepaints();
						try {
							Thread.sleep(200L);
						} catch (Exception ex) {
							System.out.println("Error" + ex);
						}
						yesHighlight = false;
						repaint();
						serviceRepaints();
						System.out.println("AFTER PAINT HIGHTLIGHT3");
						yesNoHighlight = false;
					}
					overwriteConfirmed = true;
				}
				
				// Selecting in the theme list stores the theme and re-enters this method with -5,
				// whose theme-list branch closes the list.
				if (inThemeList) {
					midlet.theme = selectedTheme;
					GameStore.saveTheme(selectedTheme);
					keyPressed(-5);
					return;
				} else if (screenState == 1 && pendingGame == 0 && selectedRow == 0) {
					// Resume branches, one per game, for row 0 of state 1. The current canvas is
					// reused when it was built for this same game; otherwise the loading message
					// is painted, the old canvas is dropped and a new canvas for pendingGame is
					// built and shown. These branches do not return, so they also reach the worker
					// thread below.
					System.out.println("LOADING 1 KLONDIKE " + pendingGame);
					loading = true;
					int oldTime = 0;
					loadingMessage = gameLoadingMessage;
					oldTime = (int) System.currentTimeMillis();
					if (midlet.canvas == null) {
						System.out.println("canvas is null " + pendingGame + " " + lastGame);
					} else
						System.out.println("canvas is not null " + pendingGame + " " + lastGame);
					// serviceRepaints makes the loading message appear before the slow
					// construction, and midlet.canvas drops its old canvas before System.gc is
					// asked to collect.
					if ((midlet.canvas == null) || (lastGame != pendingGame)) {
						repaint();
						serviceRepaints();
						System.out.println("NEW CANVAS");
						midlet.canvas = null;
						System.gc();
						midlet.canvas = new KlondikeCanvas(midlet, this.display2);
					} else {
						loadingMessage = null;
						System.out.println("NOT NEW CANVAS");
					}
					midlet.canvas.setTheme(pendingGame);
					
					display2.setCurrent(midlet.canvas);
					lastGame = pendingGame;
					int endTime = (int) System.currentTimeMillis();
					// Divided by 1000 so the log line shows whole seconds; nothing else reads the
					// timing.
					int diff = (endTime - oldTime) / 1000;
					System.out.println("Total time from GAME LIST START " + diff);
				} else if (screenState == 1 && pendingGame == 1 && selectedRow == 0) {
					loading = true;
					if (midlet.canvas == null) {
						System.out.println("canvas is null " + pendingGame + " " + lastGame);
					}
					
					if ((midlet.canvas == null) || (lastGame != pendingGame)) {
						loadingMessage = gameLoadingMessage;
						repaint();
						serviceRepaints();
						System.out.println("NEW CANVAS");
						midlet.canvas = null;
						System.gc();
						midlet.canvas = new FreeCellCanvas(midlet, this.display2);
					} else {
						loadingMessage = null;
						System.out.println("NOT NEW CANVAS");
					}
					midlet.canvas.setTheme(pendingGame);
					display2.setCurrent(midlet.canvas);
					lastGame = pendingGame;
				} else if (screenState == 1 && pendingGame == 2 && selectedRow == 0) {
					loading = true;
					System.out.println("Spider continue " + pendingGame + " " + lastGame);
					if (midlet.canvas == null) {
						System.out.println("Spider canvas is null " + pendingGame + " " + lastGame);
					}

					if ((midlet.canvas == null) || (lastGame != pendingGame)) {
						loadingMessage = gameLoadingMessage;
						repaint();
						serviceRepaints();
						System.out.println("NEW CANVAS");
						midlet.canvas = null;
						System.gc();
						// The Spider resume passes 0 where a new Spider deal from state 4 passes
						// 1, 2 or 4.
						midlet.canvas = new SpiderCanvas2(midlet, this.display2, 0);
					} else {
						System.out.println("NOT NEW CANVAS");
						loadingMessage = null;
					}
					midlet.canvas.setTheme(pendingGame);
					display2.setCurrent(midlet.canvas);
					lastGame = pendingGame;
				} else if (screenState == 1 && pendingGame == 3 && selectedRow == 0) {
					loading = true;
					if (midlet.canvas == null) {
						System.out.println("canvas is null " + pendingGame + " " + lastGame);
					}
					System.out.println("NEW CANVAS");
					if ((midlet.canvas == null) || (lastGame != pendingGame)) {
						loadingMessage = gameLoadingMessage;
						repaint();
						serviceRepaints();
						System.out.println("NEW CANVAS");
						midlet.canvas = null;
						System.gc();
						midlet.canvas = new PyramidCanvas(midlet, this.display2);
					} else {
						loadingMessage = null;
						System.out.println("NOT NEW CANVAS");
					}
					midlet.canvas.setTheme(pendingGame);
					display2.setCurrent(midlet.canvas);
					lastGame = pendingGame;
				} else if (screenState == 1 && pendingGame == 4 && selectedRow == 0) {
					loading = true;
					if (midlet.canvas == null) {
						System.out.println("canvas is null " + pendingGame + " " + lastGame);
					}
					System.out.println("NEW CANVAS");
					if ((midlet.canvas == null) || (lastGame != pendingGame)) {
						loadingMessage = gameLoadingMessage;
						repaint();
						serviceRepaints();
						System.out.println("NEW CANVAS");
						midlet.canvas = null;
						System.gc();
						midlet.canvas = new TriPeaksCanvas(midlet, this.display2);
					} else {
						loadingMessage = null;
						System.out.println("NOT NEW CANVAS");
					}
					midlet.canvas.setTheme(pendingGame);
					display2.setCurrent(midlet.canvas);
					lastGame = pendingGame;
				} else if (screenState == 1 && pendingGame == 5 && selectedRow == 0) {
					loading = true;
					// The Golf resume also clears hasSavedGame, so the continue row is hidden if
					// the menu is drawn again before the flag is recomputed.
					hasSavedGame = false;
					if (midlet.canvas == null) {
						System.out.println("canvas is null " + pendingGame + " " + lastGame);
					}
					if ((midlet.canvas == null) || (lastGame != pendingGame)) {
						System.out.println("NEW CANVAS GOLF");
						loadingMessage = gameLoadingMessage;
						repaint();
						serviceRepaints();
						System.out.println("NEW CANVAS");
						midlet.canvas = null;
						System.gc();
						midlet.canvas = new GolfScreen(midlet, this.display2);
					} else {
						loadingMessage = null;
						System.out.println("NOT NEW CANVAS GOLF");
					}
					midlet.canvas.setTheme(pendingGame);
					display2.setCurrent(midlet.canvas);
					lastGame = pendingGame;
				} else if (screenState == 1 && pendingGame == 6 && selectedRow == 0) {
					loading = true;
					if (midlet.canvas == null) {
						System.out.println("canvas is null " + pendingGame + " "
								+ lastGame);
					}
					System.out.println("NEW CANVAS");
					if ((midlet.canvas == null) || (lastGame != pendingGame)) {
						loadingMessage = gameLoadingMessage;
						repaint();
						serviceRepaints();
						System.out.println("NEW CANVAS");
						midlet.canvas = null;
						System.gc();
						// Game 6 uses the store key "Chinese" and the SolitaireGameCanvas class.
						midlet.canvas = new SolitaireGameCanvas(midlet,
								this.display2);
					} else {
						loadingMessage = null;
						System.out.println("NOT NEW CANVAS");
					}
					midlet.canvas.setTheme(pendingGame);
					display2.setCurrent(midlet.canvas);
					lastGame = pendingGame;
				} else if (screenState == 1 && pendingGame == 7 && selectedRow == 0) {
					loading = true;
					if (midlet.canvas == null) {
						System.out.println("canvas is null " + pendingGame
								+ " " + lastGame);
					}
					System.out.println("NEW CANVAS");
					if ((midlet.canvas == null) || (lastGame != pendingGame)) {
						loadingMessage = gameLoadingMessage;
						repaint();
						serviceRepaints();
						System.out.println("NEW CANVAS");
						midlet.canvas = null;
						System.gc();
						midlet.canvas = new YukonCanvas(midlet, this.display2);
					} else {
						loadingMessage = null;
						System.out.println("NOT NEW CANVAS");
					}
					midlet.canvas.setTheme(pendingGame);
					display2.setCurrent(midlet.canvas);
					lastGame = pendingGame;
				} else if (screenState == 1 && pendingGame == 8 && selectedRow == 0) {
					loading = true;
					if (midlet.canvas == null) {
						System.out.println("canvas is null " + pendingGame
								+ " " + lastGame);
					}
					System.out.println("NEW CANVAS");
					if ((midlet.canvas == null) || (lastGame != pendingGame)) {
						loadingMessage = gameLoadingMessage;
						repaint();
						serviceRepaints();
						System.out.println("NEW CANVAS");
						midlet.canvas = null;
						System.gc();
						// The Spiderette resume rebuilds the game with the level stored by the
						// last new Spiderette deal.
						midlet.canvas = new SpiderCanvas(midlet, this.display2, GameStore.loadLevel("Spiderette"));
					} else {
						loadingMessage = null;
						System.out.println("NOT NEW CANVAS");
					}
					midlet.canvas.setTheme(pendingGame);
					display2.setCurrent(midlet.canvas);
					lastGame = pendingGame;
				} else if (screenState == 1 && pendingGame == 0 && selectedRow == 1) {
					// New-game branches, for row 1 of state 1. A game with a save slot above 0
					// first shows the overwrite question and returns. After a confirm, the loading
					// message is painted, an unfinished game is counted as lost, the top score is
					// offered to the high-score table, the stored game is deleted, and a fresh
					// canvas is built and shown.
					int gameNo = GameStore.getSaveSlot("Klondike");
					System.out.println("At save highscores comfirmed gameNo " + overwriteConfirmed + " " + gameNo);
					
					if (!overwriteConfirmed && GameStore.getSaveSlot("Klondike") > 0) {
						confirmOverwrite = true;
						repaint();
						return;
					}
					
					System.out.println("LOADING 2 KLONDIKE");
					loading = true;
					confirmOverwrite = false;
					loadingMessage = dealingMessage;
					repaint();
					serviceRepaints();
					int oldTime = (int) System.currentTimeMillis();
					
					// an abandoned saved game counts as a loss
					if ((GameStore.hasStack("Klondike")) && (GameStore.getSaveSlot("Klondike") > 1)) {
						// The loss is stored with the saved game's time; then the win streak
						// resets and the lose streak grows. For example, a lose streak of 2 with a
						// longest of 2 becomes 3 with a longest of 3. A slot of exactly 1 still
						// asks the question but records no loss.
						GameStore.saveGamesLost(GameStore.loadScoreTime("Klondike"), "Klondike");
						
						GameStore.saveCurrentWinStreak(0, "Klondike");
						GameStore.saveCurrentLoseStreak(GameStore.loadCurrentLoseStreak("Klondike") + 1, "Klondike");
						int currentLose = GameStore.loadCurrentLoseStreak("Klondike");
						if (currentLose > GameStore.loadLongestLoseStreak("Klondike"))
							GameStore.saveLongestLoseStreak(currentLose, "Klondike");
					}
					// The date text is day/month/year, with the month raised by one because
					// Calendar months start at 0.
					Calendar now = Calendar.getInstance();
					String date = now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);
					int topScore = GameStore.loadScoreFirst("Klondike");
					// The stored first score goes into the high-score table only when it is
					// positive and not 52; the Spider branch compares against 104 instead.
					if ((topScore > 0) && (topScore != 52)) {
						GameStore.saveHighScore(topScore, date, "Klondike");
					}
					// Saved data is removed, and the old canvas reference dropped and collected,
					// before the new canvas is built.
					GameStore.deleteGameData("Klondike");
					midlet.canvas = null;
					System.gc();
					midlet.canvas = new KlondikeCanvas(midlet, this.display2);
					System.out.println("done new canvas2");
					
					display2.setCurrent(midlet.canvas);
					int endTime = (int) System.currentTimeMillis();
					int diff = endTime - oldTime;
					System.out.println("Total time from GAME LIST START " + diff);
					
					// lastGame is set so that a later resume of this game can reuse the canvas.
					lastGame = pendingGame;
					return;
				} else if (screenState == 1 && pendingGame == 1 && selectedRow == 1) {
					if (!overwriteConfirmed && GameStore.getSaveSlot("FreeCell") > 0) {
						System.out.println("AT FREECELL OPTION");
						confirmOverwrite = true;
						repaint();
						return;
					}
					
					loading = true;
					confirmOverwrite = false;
					loadingMessage = dealingMessage;
					repaint();
					serviceRepaints();
					
					if ((GameStore.hasStack("FreeCell")) && (GameStore.getSaveSlot("FreeCell") > 1)) {
						GameStore.saveGamesLost(GameStore.loadScoreTime("FreeCell"), "FreeCell");
						
						GameStore.saveCurrentWinStreak(0, "FreeCell");
						GameStore.saveCurrentLoseStreak(GameStore.loadCurrentLoseStreak("FreeCell") + 1, "FreeCell");
						
						int currentLose = GameStore.loadCurrentLoseStreak("FreeCell");
						if (currentLose > GameStore.loadLongestLoseStreak("FreeCell"))
							GameStore.saveLongestLoseStreak(currentLose, "FreeCell");
					}
					Calendar now = Calendar.getInstance();
					String date = now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);
					
					int topScore = GameStore.loadScoreFirst("FreeCell");
					if ((topScore > 0) && (topScore != 52)) {
						GameStore.saveHighScore(GameStore.loadScoreFirst("FreeCell"), date, "FreeCell");
					}
					GameStore.deleteGameData("FreeCell");
					if (midlet.canvas == null) {
						System.out.println("canvas is null " + pendingGame + " " + lastGame);
					}
					System.out.println("NEW CANVAS2");
					midlet.canvas = null;
					System.gc();
					midlet.canvas = new FreeCellCanvas(midlet, this.display2);
					display2.setCurrent(midlet.canvas);
					lastGame = pendingGame;
					System.out.println("setting last game " + lastGame);
					return;
				} else if (screenState == 1 && pendingGame == 2 && selectedRow == 1) {
					// Spider's new-game row does not deal. It opens the suit choice (state 4), and
					// the worker thread below repaints it.
					screenState = 4;
					System.out.println("+++++status" + screenState);
					selectedRow = (touchMode ? -1 : 0);
					activeCanvas = null;
					lastGame = pendingGame;
				} else if (screenState == 1 && pendingGame == 3 && selectedRow == 1) {
					// For games 3 to 7, lastGame is set before the overwrite check, so it changes
					// even when the question is then answered no.
					lastGame = pendingGame;
					if (!overwriteConfirmed && GameStore.getSaveSlot("Pyramid") > 0) {
						confirmOverwrite = true;
						repaint();
						return;
					}
					loading = true;
					confirmOverwrite = false;
					loadingMessage = dealingMessage;
					repaint();
					serviceRepaints();
					if ((GameStore.hasStack("Pyramid")) && (GameStore.getSaveSlot("Pyramid") > 1)) {
						GameStore.saveGamesLost(GameStore.loadScoreTime("Pyramid"), "Pyramid");
						
						GameStore.saveCurrentWinStreak(0, "Pyramid");
						GameStore.saveCurrentLoseStreak(GameStore.loadCurrentLoseStreak("Pyramid") + 1, "Pyramid");
						int currentLose = GameStore.loadCurrentLoseStreak("Pyramid");
						if (currentLose > GameStore.loadLongestLoseStreak("Pyramid")) {
							GameStore.saveLongestLoseStreak(currentLose, "Pyramid");
						}
					}
					Calendar now = Calendar.getInstance();
					String date = now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);
					
					int topScore = GameStore.loadScoreFirst("Pyramid");
					if ((topScore > 0) && (topScore != 52)) {
						GameStore.saveHighScore(GameStore.loadScoreFirst("Pyramid"), date, "Pyramid");
					}
					GameStore.deleteGameData("Pyramid");
					// From here on, new deals are built through activeCanvas, which is then copied
					// into midlet.canvas.
					activeCanvas = null;
					System.gc();
					activeCanvas = new PyramidCanvas(midlet, this.display2);
					midlet.canvas = activeCanvas;
					display2.setCurrent(activeCanvas);
					return;
				} else if (screenState == 1 && pendingGame == 4 && selectedRow == 1) {
					lastGame = pendingGame;
					if (!overwriteConfirmed && GameStore.getSaveSlot("TriPeaks") > 0) {
						confirmOverwrite = true;
						repaint();
						return;
					}
					loading = true;
					confirmOverwrite = false;
					loadingMessage = dealingMessage;
					repaint();
					serviceRepaints();
					if ((GameStore.hasStack("TriPeaks")) && (GameStore.getSaveSlot("TriPeaks") > 1)) {
						GameStore.saveGamesLost(GameStore.loadScoreTime("TriPeaks"), "TriPeaks");
						
						GameStore.saveCurrentWinStreak(0, "TriPeaks");
						GameStore.saveCurrentLoseStreak(GameStore.loadCurrentLoseStreak("TriPeaks") + 1, "TriPeaks");
						
						int currentLose = GameStore.loadCurrentLoseStreak("TriPeaks");
						if (currentLose > GameStore.loadLongestLoseStreak("TriPeaks"))
							GameStore.saveLongestLoseStreak(currentLose, "TriPeaks");
					}
					loading = true;
					repaint();
					Calendar now = Calendar.getInstance();
					String date = now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);
					
					int topScore = GameStore.loadScoreFirst("TriPeaks");
					if ((topScore > 0) && (topScore != 52)) {
						GameStore.saveHighScore(GameStore.loadScoreFirst("TriPeaks"), date, "TriPeaks");
					}
					GameStore.deleteGameData("TriPeaks");
					activeCanvas = null;
					System.gc();
					activeCanvas = new TriPeaksCanvas(midlet, this.display2);
					midlet.canvas = activeCanvas;
					display2.setCurrent(activeCanvas);
					return;
				} else if (screenState == 1 && pendingGame == 5 && selectedRow == 1) {
					lastGame = pendingGame;
					if (!overwriteConfirmed && GameStore.getSaveSlot("Golf") > 0) {
						confirmOverwrite = true;
						repaint();
						return;
					}
					loading = true;
					loadingMessage = dealingMessage;
					confirmOverwrite = false;
					repaint();
					serviceRepaints();
					
					if ((GameStore.hasStack("Golf")) && (GameStore.getSaveSlot("Golf") > 1)) {
						GameStore.saveGamesLost(GameStore.loadScoreTime("Golf"), "Golf");
						
						GameStore.saveCurrentWinStreak(0, "Golf");
						GameStore.saveCurrentLoseStreak(GameStore.loadCurrentLoseStreak("Golf") + 1, "Golf");
						int currentLose = GameStore.loadCurrentLoseStreak("Golf");
						if (currentLose > GameStore.loadLongestLoseStreak("Golf")) {
							GameStore.saveLongestLoseStreak(currentLose, "Golf");
						}
					}
					Calendar now = Calendar.getInstance();
					String date = now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);
					
					int topScore = GameStore.loadScoreFirst("Golf");
					if ((topScore > 0) && (topScore != 52)) {
						GameStore.saveHighScore(GameStore.loadScoreFirst("Golf"), date, "Golf");
					}
					GameStore.deleteGameData("Golf");
					activeCanvas = null;
					System.gc();
					activeCanvas = new GolfScreen(midlet, this.display2);
					midlet.canvas = activeCanvas;
					display2.setCurrent(activeCanvas);
					return;
				} else if (screenState == 1 && pendingGame == 6 && selectedRow == 1) {
					lastGame = pendingGame;
					if (!overwriteConfirmed && GameStore.getSaveSlot("Chinese") > 0) {
						confirmOverwrite = true;
						repaint();
						return;
					}
					
					loading = true;
					loadingMessage = dealingMessage;
					confirmOverwrite = false;
					repaint();
					serviceRepaints();
					if ((GameStore.hasStack("Chinese")) && (GameStore.getSaveSlot("Chinese") > 1)) {
						GameStore.saveGamesLost(GameStore.loadScoreTime("Chinese"), "Chinese");
						
						GameStore.saveCurrentWinStreak(0, "Chinese");
						GameStore.saveCurrentLoseStreak(GameStore.loadCurrentLoseStreak("Chinese") + 1, "Chinese");
						int currentLose = GameStore.loadCurrentLoseStreak("Chinese");
						if (currentLose > GameStore.loadLongestLoseStreak("Chinese")) {
							GameStore.saveLongestLoseStreak(currentLose, "Chinese");
						}
					}
					Calendar now = Calendar.getInstance();
					String date = now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);
					
					int topScore = GameStore.loadScoreFirst("Chinese");
					if ((topScore > 0) && (topScore != 52)) {
						GameStore.saveHighScore(GameStore.loadScoreFirst("Chinese"), date, "Chinese");
					}
					GameStore.deleteGameData("Chinese");
					activeCanvas = null;
					System.gc();
					activeCanvas = new SolitaireGameCanvas(midlet, this.display2);
					midlet.canvas = activeCanvas;
					display2.setCurrent(activeCanvas);
					return;
				} else if (screenState == 1 && pendingGame == 7 && selectedRow == 1) {
					lastGame = pendingGame;
					if (!overwriteConfirmed && GameStore.getSaveSlot("Yukon") > 0) {
						confirmOverwrite = true;
						repaint();
						return;
					}
					
					loading = true;
					confirmOverwrite = false;
					loadingMessage = dealingMessage;
					repaint();
					serviceRepaints();
					if ((GameStore.hasStack("Yukon")) && (GameStore.getSaveSlot("Yukon") > 1)) {
						GameStore.saveGamesLost(GameStore.loadScoreTime("Yukon"), "Yukon");
						
						GameStore.saveCurrentWinStreak(0, "Yukon");
						GameStore.saveCurrentLoseStreak(GameStore.loadCurrentLoseStreak("Yukon") + 1, "Yukon");
						int currentLose = GameStore.loadCurrentLoseStreak("Yukon");
						if (currentLose > GameStore.loadLongestLoseStreak("Yukon")) {
							GameStore.saveLongestLoseStreak(currentLose, "Yukon");
						}
					}
					Calendar now = Calendar.getInstance();
					String date = now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);
					
					int topScore = GameStore.loadScoreFirst("Yukon");
					if ((topScore > 0) && (topScore != 52)) {
						GameStore.saveHighScore(GameStore.loadScoreFirst("Yukon"), date, "Yukon");
					}
					GameStore.deleteGameData("Yukon");
					activeCanvas = null;
					System.gc();
					activeCanvas = new YukonCanvas(midlet, this.display2);
					midlet.canvas = activeCanvas;
					display2.setCurrent(activeCanvas);
					return;
				} else if (screenState == 4) {
					// State 4 is the Spider suit choice. Selecting a row asks the overwrite
					// question when a save exists, then deals with the matching suit count.
					System.out.println("status" + screenState);
					if (!overwriteConfirmed && GameStore.getSaveSlot("Spider") > 0) {
						confirmOverwrite = true;
						repaint();
						return;
					}

					loading = true;
					confirmOverwrite = false;
					loadingMessage = dealingMessage;
					repaint();
					serviceRepaints();

					if ((GameStore.hasStack("Spider")) && (GameStore.getSaveSlot("Spider") > 1)) {
						GameStore.saveGamesLost(GameStore.loadScoreTime("Spider"), "Spider");
						
						GameStore.saveCurrentWinStreak(0, "Spider");
						GameStore.saveCurrentLoseStreak(GameStore.loadCurrentLoseStreak("Spider") + 1, "Spider");
						int currentLose = GameStore.loadCurrentLoseStreak("Spider");
						if (currentLose > GameStore.loadLongestLoseStreak("Spider")) {
							GameStore.saveLongestLoseStreak(currentLose, "Spider");
						}
					}
					Calendar now = Calendar.getInstance();
					String date = now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);
					
					int topScore = GameStore.loadScoreFirst("Spider");
					if ((topScore > 0) && (topScore != 104)) {
						GameStore.saveHighScore(GameStore.loadScoreFirst("Spider"), date, "Spider");
					}
					GameStore.deleteGameData("Spider");

					// The row maps to suits: 0 gives 1, 1 gives 2 and 2 gives 4; any other row
					// leaves 0.
					int suits = 0;

					if (selectedRow == 0) {
						suits = 1;
					} else if (selectedRow == 1) {
						suits = 2;
					} else if (selectedRow == 2) {
						suits = 4;
					}

					activeCanvas = null;
					System.gc();
					activeCanvas = new SpiderCanvas2(midlet, this.display2, suits);
					midlet.canvas = activeCanvas;
					display2.setCurrent(activeCanvas);
					return;
				} else if (screenState == 5) {
					// State 5 is the Spiderette difficulty choice. screenState returns to 1 before
					// the game opens, so the game menu appears when the menu is shown again.
					lastGame = pendingGame;
					System.out.println("status" + screenState);

					if (!overwriteConfirmed && GameStore.getSaveSlot("Spiderette") > 0) {
						confirmOverwrite = true;
						repaint();
						return;
					}
					loading = true;
					confirmOverwrite = false;
					loadingMessage = dealingMessage;
					repaint();
					serviceRepaints();
					if ((GameStore.hasStack("Spiderette")) && (GameStore.getSaveSlot("Spiderette") > 1)) {
						GameStore.saveGamesLost(GameStore.loadScoreTime("Spiderette"), "Spiderette");
						
						GameStore.saveCurrentWinStreak(0, "Spiderette");
						GameStore.saveCurrentLoseStreak(GameStore.loadCurrentLoseStreak("Spiderette") + 1, "Spiderette");
						int currentLose = GameStore.loadCurrentLoseStreak("Spiderette");
						if (currentLose > GameStore.loadLongestLoseStreak("Spiderette")) {
							GameStore.saveLongestLoseStreak(currentLose, "Spiderette");
						}
					}
					Calendar now = Calendar.getInstance();
					String date = now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);
					
					int topScore = GameStore.loadScoreFirst("Spiderette");
					if ((topScore > 0) && (topScore != 52)) {
						GameStore.saveHighScore(GameStore.loadScoreFirst("Spiderette"), date, "Spiderette");
					}
					GameStore.deleteGameData("Spiderette");

					screenState = 1;

					// Row 0 means easy. The level is saved so that the Spiderette resume branch
					// rebuilds the same level later.
					boolean isEasy = selectedRow == 0;
					GameStore.saveLevel(isEasy, "Spiderette");

					System.out.println("canvas being made to null 4");
					activeCanvas = null;
					System.gc();
					activeCanvas = new SpiderCanvas(midlet, this.display2, isEasy);
					midlet.canvas = activeCanvas;
					display2.setCurrent(activeCanvas);
					return;
				} else if (screenState == 1 && pendingGame == 8 && selectedRow == 1) {
					// Spiderette's new-game row opens the difficulty choice (state 5) instead of
					// dealing; the worker thread then only repaints.
					screenState = 5;
					selectedRow = 0;
					// In touch mode a repaint is requested with touchMode briefly false and the
					// thread paused 100 ms, then touch mode and the empty highlight are restored.
					if (touchMode) {
						try {
							touchMode = false;
							repaint();
							System.out.println("THREAD SLEEP 100");
							Thread.sleep(100L);
							touchMode = true;
						} catch (Exception ex) {
						}
						selectedRow = -1;
					}
					System.out.println("canvas being made to null 3");
					activeCanvas = null;
				} else if ((screenState == 1) && (selectedRow == 2)) {
					// Row 2 returns to the game list. In key mode the game just left stays
					// highlighted; picking a game there later clears midlet.canvas again.
					midlet.canvas = this;
					
					screenState = 0;
					if (touchMode) {
						try {
							touchMode = false;
							repaint();
							System.out.println("THREAD SLEEP 100");
							Thread.sleep(100L);
							touchMode = true;
						} catch (Exception ex) {
						}
						selectedRow = -1;
					} else {
						selectedRow = pendingGame;
					}
					repaint();
					return;
				} else if ((screenState == 1) && (selectedRow == 6)) {
					if (touchMode) {
						try {
							touchMode = false;
							System.out.println("THREAD SLEEP 100");
							Thread.sleep(100L);
							touchMode = true;
						} catch (Exception ex) {
						}
					}
					// The rules form is built each time and told to return to this menu.
					InfoForm rulesScreen = new InfoForm(midlet, display2, "Rules", 3);
					rulesScreen.returnScreen = this;
					display2.setCurrent(rulesScreen);
					return;
				} else if ((screenState == 1) && (selectedRow == 7)) {
					System.out.println("canvas being made to null 2");
					if (touchMode) {
						try {
							touchMode = false;
							repaint();
							System.out.println("THREAD SLEEP 100");
							Thread.sleep(100L);
							touchMode = true;
						} catch (Exception ex) {
						}
					}
					authorsForm.returnScreen = this;
					display2.setCurrent(authorsForm);
					return;
				} else if ((screenState == 1) && (selectedRow == 5)) {
					// Row 5 opens the theme list. In touch mode the highlight is cleared, so no
					// menu row looks selected when the list closes.
					activeCanvas = midlet.canvas;
					repaint();
					try {
						inThemeList = true;
						keyHeld = false;
						System.out.println("THREAD SLEEP 100");
						Thread.sleep(100L);
					} catch (Exception ex) {
						System.out.println("sleep excecption" + ex);
					}
					if (touchMode) {
						selectedRow = -1;
					}
					repaint();
					return;
				} else if ((screenState == 1) && (inThemeList)) {
					activeCanvas = midlet.canvas;
					
			        if(touchMode)
			        	selectedRow = -1;
					
					inThemeList = false;
					keyHeld = false;
					repaint();
					return;
				} else if ((screenState == 1) && (selectedRow == 3)) {
					// Row 3 repaints the menu and pauses 100 ms before setting the flag that
					// switches paint to the high-score view; row 4 sets the statistics flag before
					// its pause.
					repaint();
					try {
						System.out.println("THREAD SLEEP 100");
						Thread.sleep(100L);
						showHighscores = true;
					} catch (Exception ex) {
						System.out.println("sleep excecption" + ex);
					}
					if (touchMode) {
						selectedRow = -1;
					}
					repaint();
					return;
				} else if ((screenState == 1) && (selectedRow == 4)) {
					repaint();
					try {
						showStats = true;
						System.out.println("THREAD SLEEP 100");
						Thread.sleep(100L);
					} catch (Exception ex) {
						System.out.println("sleep excecption" + ex);
					}
					if (touchMode) {
						selectedRow = -1;
					}
					repaint();
					return;
				} else {
					// Every other selection, including each pick from the game list, clears
					// midlet.canvas and goes on to the worker thread.
					System.out.println("canvas being made to null 1");
					midlet.canvas = null;
				}
				
				// Reached with a canvas after a resume branch; the repaint is forced before the
				// worker thread starts.
				if (midlet.canvas != null) {
					repaint();
					serviceRepaints();
				}
				// The worker thread finishes the step without this method's lock. It moves the
				// game list to the game menu, or advances the state after other selections that
				// fall through to it.
				new Thread() {
					public final void run() {
						try {
							System.out.println("AT OLD thread");
							keyHeld = false;
							if (screenState == 0) {
								// The highlighted game becomes pendingGame, and the view moves to
								// state 1.
								pendingGame = selectedRow;
								try {
									screenState += 1;
									System.out.println("THREAD SLEEP 100");
								} catch (Exception ex) {
									System.out.println("sleep excecption" + ex);
								}
								switch (pendingGame) {
								case 0:
									// Here the saved-game flag comes from getSaveSlot > 1 rather
									// than from the hasStack test made when the game was picked.
									hasSavedGame = (GameStore.getSaveSlot("Klondike") > 1);
									break;
								case 1:
									hasSavedGame = (GameStore.getSaveSlot("FreeCell") > 1);
									break;
								case 2:
									hasSavedGame = (GameStore.getSaveSlot("Spider") > 1);
									break;
								case 3:
									hasSavedGame = (GameStore.getSaveSlot("Pyramid") > 1);
									break;
								case 4:
									hasSavedGame = (GameStore.getSaveSlot("TriPeaks") > 1);
									break;
								case 5:
									hasSavedGame = (GameStore.getSaveSlot("Golf") > 1);
									break;
								case 6:
									hasSavedGame = (GameStore.getSaveSlot("Chinese") > 1);
									break;
								case 7:
									hasSavedGame = (GameStore.getSaveSlot("Yukon") > 1);
									break;
								case 8:
									hasSavedGame = (GameStore.getSaveSlot("Spiderette") > 1);
								default:
									break;
								}
								if (touchMode) {
									selectedRow = -1;
									touchMode = true;
								} else {
									selectedRow = 0;
								}
								// This second choice overrides the first. Pointer devices get no
								// highlight; key devices start on the continue row if it is shown,
								// otherwise on the new-game row.
								if (hasPointerEvents()) {
									selectedRow = -1;
								} else if (hasSavedGame) {
									selectedRow = 0;
								} else {
									selectedRow = 1;
								}
							} else if (screenState == 1) {
								// A state-1 selection that falls through to here, such as a
								// resume, moves screenState to 2; paint draws that state with the
								// previous items, and a tap turns it back into 1.
								repaint();
								try {
									screenState += 1;
									System.out.println("THREAD SLEEP 100");
								} catch (Exception ex) {
									System.out.println("sleep excecption" + ex);
								}
								if (touchMode) {
									selectedRow = -1;
								}
							} else if (screenState == 4) {
								// After Spider's new-game row, the suit choice is repainted and,
								// in touch mode, left without a highlight.
								repaint();
								try {
									System.out.println("THREAD SLEEP 100");
								} catch (Exception ex) {
									System.out.println("sleep excecption" + ex);
								}
								if (touchMode) {
									selectedRow = -1;
								}
							} else if ((screenState == 1) && (selectedRow == 2)) {
								repaint();
								try {
									screenState += 1;
									System.out.println("THREAD SLEEP 100");
								} catch (Exception ex) {
									System.out.println("sleep excecption" + ex);
								}
								if (touchMode) {
									selectedRow = -1;
								}
							}
							// The final repaint shows whichever state the thread left.
							repaint();
						} catch (Exception ex) {
							System.out.println("Thread interruped");
						}
					}
				}.start();

				return;
			case -2:
				// Down moves one row, never above minRow, and wraps to minRow after the last item;
				// for example, from -1 with minRow 1 it goes to 1.
				selectedRow = (selectedRow < menuItems.length - 1 ? Math.max(selectedRow + 1, minRow) : minRow);
				repaint();
				break;
			case -1:
				// Up moves one row and wraps from minRow, or any row at or below it, to the last
				// item; for example, with 8 items and minRow 1, row 1 goes to 7.
				selectedRow = ((selectedRow > minRow ? selectedRow : menuItems.length) - 1);
				repaint();
				break;
			// The left and right keys are ignored.
			case -4:
				break;
			case -3:
				break;
			}
    }
  }
  
  /**
   * Converts a tap into a soft-key code or a row, then reuses keyPressed for the action, so taps
   * and keys share one state machine.
   */
  protected final void pointerPressed(int x, int y)
  {
    touchMode = true;
    
    int offset = 0;
    // Marks the keyPressed calls made below as touch input.
    pointerDown = true;
    if (inThemeList) {
      System.out.println("is gameList x y " + x + " " + y);
    }
    System.out.println("Pointer pressed1");
    // The bottom 40 pixels are the soft-key strip. The right 80 pixels act as -7 and the left 80
    // pixels as -6; the middle does nothing.
    if (y > screenHeight - 30 - 10) {
      System.out.println("SOFT KEY Pressed");
      if (x > this.screenWidth - 80) {
        keyPressed(-7);
      }
      else if (x < 80) {
        keyPressed(-6);
      }
    } else {
      System.out.println("MENU pressed");
      System.out.println("1----Row" + this.selectedRow);
      int prevRow = this.selectedRow;
      // These offsets match the ones paint uses for each view.
      offset = 36;
      if (screenState == 0) {
        offset = 24;
      } else if ((screenState == 4) || (screenState == 5)) {
        offset = 60;
      }
      System.out.println("OFFSET " + offset);
      // The row is the distance below the offset divided by the 28-pixel step; for example, y 100
      // in the game menu gives (100 - 36) / 28 = 2.
      this.selectedRow = ((y - offset) / 28);
      System.out.println("BoardConstants.MENU_TEXT_SPACE28");
      System.out.println("2----Row " + this.selectedRow + " " + this.screenState);
      // A tap below the last item keeps the previous row, except in the theme list, where the row
      // is not used to pick the theme.
      if ((this.selectedRow >= menuItems.length) && (!inThemeList)) {
        this.selectedRow = prevRow;
        System.out.println("3----Row>" + this.selectedRow);
      } else {
        // Taps above the first row clamp to row 0; for example, y 0 with offset 36 gives -1.
        if (this.selectedRow < 0)
          this.selectedRow = 0;
        // Mirrors the game-list selection in keyPressed, so the saved-game flag is known before
        // the tap is acted on.
        if (screenState == 0) {
          this.midlet.gameNumber = this.selectedRow;
          switch (this.midlet.gameNumber) {
          case 0:
            this.hasSavedGame = GameStore.hasStack("Klondike");
            break;
          case 1:
        	this.hasSavedGame = GameStore.hasStack("FreeCell");
            break;
          case 2:
        	this.hasSavedGame = GameStore.hasStack("Spider");
            break;
          case 3:
        	this.hasSavedGame = GameStore.hasStack("Pyramid");
            break;
          case 4:
        	this.hasSavedGame = GameStore.hasStack("TriPeaks");
            break;
          case 5:
        	this.hasSavedGame = GameStore.hasStack("Golf");
            break;
          case 6:
        	this.hasSavedGame = GameStore.hasStack("Chinese");
            break;
          case 7:
        	this.hasSavedGame = GameStore.hasStack("Yukon");
            break;
          case 8:
        	this.hasSavedGame = GameStore.hasStack("Spiderette");
          }
          
          System.out.println(" MIDLET GAME NUMBER IS " + midlet.gameNumber);
        }
        // The highlight on the tapped row is painted and held for 200 ms before the action.
        if (!inThemeList) {
          System.out.println("BEFORE PAINT HIGHTLIGHT");
          repaint();
          serviceRepaints();
          try {
            Thread.sleep(200L);
          } catch (Exception ex) {
            System.out.println("Error" + ex);
          }
          repaint();
          serviceRepaints();
          System.out.println("AFTER PAINT HIGHTLIGHT");
        }
        if (inThemeList) {
          System.out.println("4---gamelist");
          // The right 80 pixels of the list act as a scroll bar: in touch mode the top half
          // scrolls to 0 and the bottom half to 1.
          if (x > getWidth() - 80) {
            System.out.println("CLICKED ON SCROLLBARS listScrollY " + listScrollY);
            if (y < getHeight() / 2) {
              if (touchMode) {
                listScrollY = 0;
              } else if (listScrollY == 0) {
                listScrollY = 5;
              } else {
                listScrollY -= 2;
                if (listScrollY < 0) {
                  listScrollY = 0;
                }
              }
            }
            else if (touchMode) {
              listScrollY = 1;
            } else if (listScrollY > 4) {
              listScrollY = 0;
            } else {
              listScrollY += 2;
              if (listScrollY > 5) {
                listScrollY = 5;
              }
            }
            System.out.println("NEW listScrollY " + listScrollY);
            
            repaint();
            return;
          }
          System.out.println("AT THEME CLICK");
          // In touch mode the first visible theme is 0, or 4 once scrolled. Each 30-pixel band
          // from the top adds one theme, capped at 12; for example, scrolled with y 95 gives 4 + 3
          // = 7.
          int firstTheme = listScrollY;
          if (touchMode) {
            firstTheme = 0;
            if (listScrollY > 0) {
              firstTheme = 4;
            }
            System.out.println("FIRST THEME");
          }
          selectedTheme = firstTheme + y / 30;
          if (selectedTheme > 12) {
            selectedTheme = 12;
          }
          
          System.out.println("8----k" + selectedTheme);
          System.out.println("BEFORE PAINT HIGHTLIGHT - GAME LIST");
          repaint();
          serviceRepaints();
          try {
            Thread.sleep(200L);
          } catch (Exception ex) {
            System.out.println("Error" + ex);
          }
          repaint();
          serviceRepaints();
          System.out.println("AFTER PAINT HIGHTLIGHT - GAME LIST");
          // The tapped theme is then confirmed through the select path of keyPressed.
          keyPressed(-5);
        }
        else if ((hasSavedGame) || (screenState != 1) || (selectedRow != 0)) {
          // Any other tap acts as the left soft key on the tapped row, after a state of 2 is put
          // back to 1; the hidden continue row of the game menu is ignored.
          System.out.println("fallen through to LEFT SOFT KEY PRESSED");
          if (screenState == 2)
            screenState = 1;
          keyPressed(-6);
        } else {
          System.out.println("MENU status 1, row 0");
          return;
        } }
    }
  }
  
  /**
   * Win share in percent, rounded half up; zero games give 0.
   */
  private static int percent(int wins, int loses)
  {
    int percentage = 0;
    if (loses + wins != 0) {
      percentage = wins * 100 / (wins + loses);
      int remainder = wins * 100 % (wins + loses);
      System.out.println("test " + remainder);
      // Rounding example: 2 wins and 1 loss give 200 / 3 = 66 with remainder 2, and since 2 * 2 >=
      // 3 the result is 67.
      if (remainder * 2 >= wins + loses) {
        ++percentage;
      }
    }
    return percentage;
  }
}

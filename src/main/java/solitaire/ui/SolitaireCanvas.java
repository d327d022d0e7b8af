/*
 * Runs the play screen shared by nine solitaire variants, chosen by game.gameNumber 0 to 8, and
 * keeps each variant's piles, score and timer in one set of fields. A thread started by resume or
 * attachGraphics runs run, which updates elapsedTime every second and treats long gaps between
 * ticks as interruptions. handleKeyPress handles the soft keys: it saves through GameStore and
 * opens the main menu, resumes after a pause, shows the rules, clears a selection, or undoes a
 * move by reloading an earlier snapshot with loadGame. saveRecord writes snapshots on its own
 * thread, guarded by the static savingRecord flag.
 */
package solitaire.ui;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import solitaire.Solitaire;
import solitaire.utils.Card;
import solitaire.utils.Deck;
import solitaire.utils.GameStore;

public class SolitaireCanvas extends Canvas
implements Runnable 
{
	private Display display;
	private Solitaire game;
	
	/**
	 * Index of the selected foundation, or -1 when none is selected; the thread started by
	 * startFoundationBlink keeps running until this returns to -1.
	 */
	int selectedFoundation;
	/**
	 * Index of the selected waste card, or -1 when none is selected; startWasteBlink's thread
	 * stops once this is -1, and in game 0 the right soft key only clears it.
	 */
	int selectedWaste;
	
	int[] flyingX;
	int[] flyingY;
	
	Image[] flyingImages;
	Card[] tableauCards;
	Card rankCards[];
	Card[] wasteCards;
	Card[] foundations;
	
	boolean boardLocked;
	boolean exitRequested;
	
	Hashtable cardImageCache;
	
	
	/**
	 * Static, so every canvas instance shares it; the constructor creates it only while it is
	 * still null, and later canvases reuse the same Deck.
	 */
	public static Deck deck;
	
	/**
	 * Static so all instances see it. It stays true while a saveRecord thread writes to GameStore,
	 * and handleKeyPress spins on Thread.yield until it clears before overwriting the score or
	 * leaving for the menu.
	 */
	static boolean savingRecord = false;
	/**
	 * Wall-clock time of the previous timer tick; 0 means no tick has happened yet, which lets run
	 * skip the gap check on its first pass.
	 */
	long lastTickTime;
	/**
	 * Elapsed seconds from the last tick that was not paused; copied into pausedSecs whenever the
	 * clock restarts, so counting resumes from it.
	 */
	int lastElapsed;
	boolean gameOver;
	boolean moveInProgress;
	Vector tableaus[];
	int cardMargin;
	int tableauSpacing;
	int recycleLimit;
	boolean hasSaved;
	/**
	 * Per-pile count of face-down cards, starting at 5 for the first four piles and 4 for the
	 * other six. loadGame replaces it for the variants that store close counts, and the game 0
	 * undo decrements an entry when it equals its pile size.
	 */
	int faceDownCounts[];
	int rowHeight;
	Image backImage;
	Image cardImage2;
	Image cardImage3;
	Image backgroundImage;
	boolean touchInput;
	boolean undoing;
	String message;
	int themeIndex;
	boolean sluffBlinking;
	boolean tableauBlinking;
	boolean foundationBlinking;
	boolean buttonsOnly;
	
	int canvasHeight;
	int canvasWidth;
	int cursorX;
	int cursorY;
	int selectionSize;
	int selectionBuffer[];
	/**
	 * Seconds of play; run computes it as (now - startTime) / 1000 + pausedSecs, and it is stored
	 * as the third field of the score string.
	 */
	int elapsedTime;
	/**
	 * Starts at -1. saveRecord's thread adds one on each save, and leaving for the menu subtracts
	 * one; it is stored as the second field of the score string.
	 */
	int undoIndex;
	int score;
	int moveCount;
	boolean dirty;
	boolean sluffBlinkOn;
	int textHeight;
	int spacing;
	Vector wastePile;
	Vector dealt;
	Vector stockCards;
	int selectedTableau;
	int selectedFreeCell;
	int recycleCount;

	public Graphics graphics;
	long startTime;
	int cardWidth;
	int cardHeight;
	int pileOverlap;
	boolean stopRequested;
	Vector turnedCards;
	/**
	 * Seconds counted before the current startTime; run adds them to the live span so restarting
	 * the clock does not lose earlier time.
	 */
	int pausedSecs;
	long stopTime;
	
	Image footerImage;
	Image deselectButtonImage;
	Image deselectPressedImage;
	Image helpButtonImage;
	Image helpPressedImage;
	Image undoButtonImage;
	Image undoPressedImage;
	Image menuButtonImage;
	Image menuPressedImage;
	Image yesButtonImage;
	Image noButtonImage;
	boolean invalidMoveShown;
	boolean menuPressed;
	boolean helpPressed;
	boolean undoPressed;
	boolean deselectPressed;
	boolean selectionBlinkOn;
	/**
	 * Flags for 28 positions that are saved and loaded as the navigation state of game 4.
	 */
	boolean triPeaksVisible[];
	boolean startedFlag;
	/**
	 * True until a tableau or waste blink or an invalid-move notice starts; while it is true the
	 * right soft key shows help and opens the rules form.
	 */
	public boolean freshDeal;
	private Thread thread;
	/**
	 * Set before leaving for the menu or the rules form, so run treats the next long tick gap as a
	 * deliberate absence and not as an interruption.
	 */
	public boolean menuPending;
	/**
	 * True while the resume prompt is shown; run stops advancing elapsedTime, and drawButtons
	 * switches to the yes and no buttons.
	 */
	public boolean paused;
	public boolean formShown;
	/**
	 * Sets default sizes and game state, creates the shared deck if needed, and loads the footer
	 * and button images from the JAR resources.
	 */
	public SolitaireCanvas(Solitaire game, Display display)
	{
		selectedFoundation = -1;
		selectedWaste = -1;
		
		flyingX = new int[10];
		flyingY = new int[10];
		flyingImages = new Image[10];
		tableauCards = new Card[10];
		rankCards = new Card[13];
		wasteCards = new Card[3];
		foundations = new Card[4];
		
		boardLocked = false;
		exitRequested = false;
		cardImageCache = new Hashtable();
		lastTickTime = 0L;
		lastElapsed = 0;
		gameOver = false;
		moveInProgress = false;
		cardMargin = 15;
		tableauSpacing = 1;
		recycleLimit = 6;
		hasSaved = false;
		faceDownCounts = (new int[] {
        	5, 5, 5, 5, 4, 4, 4, 4, 4, 4
    	});
		rowHeight = 16;
		backImage = null;
		touchInput = false;
		undoing = false;
		message = null;
		themeIndex = 0;
		sluffBlinking = false;
		tableauBlinking = false;
		foundationBlinking = false;
		buttonsOnly = false;
		
		cursorX = 0;
		cursorY = 0;
		selectionSize = 2;
		selectionBuffer = new int[selectionSize];
		elapsedTime = 30;
		undoIndex = -1;
		score = 0;
		moveCount = 0;
		dirty = false;
		sluffBlinkOn = false;
		textHeight = rowHeight;
		spacing = 0;
		
		wastePile = new Vector();
		
		selectedTableau = -1;
		selectedFreeCell = -1;
		recycleCount = 0;
		
		startTime = 0L;
		cardWidth = 27;
		cardHeight = 18;
		pileOverlap = 6;
		stopRequested = false;
		turnedCards = new Vector();
		pausedSecs = 0;
		stopTime = 0L;
		
		invalidMoveShown = false;
		menuPressed = false;
		helpPressed = false;
		undoPressed = false;
		deselectPressed = false;
		selectionBlinkOn = false;
		triPeaksVisible = (new boolean[] {
        	true, true, false, true, false, false, true, false, false, false, 
        	true, false, true, false, false, true, false, false, false, true, 
        	false, true, false, false, true, false, false, false
    	});
		startedFlag = false;
		freshDeal = true;
		menuPending = false;
		paused = false;
		this.game = game;
		this.display = display;
		// Requests full-screen mode so the canvas also covers the bottom area where drawButtons
		// paints the footer and soft-key buttons.
		setFullScreenMode(true);
		
		spacing = 7;
		System.out.println("Space==" + spacing);
		if(deck == null)
		{
			System.out.println("DECK IS NULL");
			deck = new Deck();
		}
		else
		System.out.println("DECK IS NOT NULL");
		// One try covers all eleven loads; if Image.createImage throws IOException, the exception
		// is only printed, and the failing image and every image after it stay null.
		try
		{
			footerImage = Image.createImage("/buttons/footer.png");
			helpButtonImage = Image.createImage("/buttons/help_button.png");
			helpPressedImage = Image.createImage("/buttons/help_selected_button.png");
			deselectButtonImage = Image.createImage("/buttons/deselect_button.png");
			deselectPressedImage = Image.createImage("/buttons/deselect_selected_button.png");
			undoButtonImage = Image.createImage("/buttons/undo_button.png");
			undoPressedImage = Image.createImage("/buttons/undo_selected_button.png");
			menuButtonImage = Image.createImage("/buttons/menu_button.png");
			menuPressedImage = Image.createImage("/buttons/menu_selected_button.png");
			yesButtonImage = Image.createImage("/buttons/yes_button.png");
			noButtonImage = Image.createImage("/buttons/no_button.png");
			
		}
		catch(IOException e)
		{
			System.out.println("IOException" + e);
		}
		System.out.println("done load==" + spacing);
	}
	
	/**
	 * Loads the background and three card images for the current theme. Games 2 and 4 use card set
	 * 4 and the rest use set 2. themeIndex caches game.theme + 1, so the images are reloaded only
	 * when the theme changes; for example, theme 0 in game 0 loads /s1_back.jpg and
	 * /cards/2/s1_card.png.
	 */
	public final void setTheme(int gameNumber) 
	{
		System.out.println("SET THEME game " + gameNumber);
		int cardSet = 2;
		if(gameNumber == 4 || gameNumber == 2)
		{
			cardSet = 4;
		}
		if(themeIndex != game.theme + 1)
		{
			try
			{
				backgroundImage = Image.createImage("/s" + (game.theme + 1) + "_back.jpg");
				backImage = Image.createImage("/cards/" + cardSet + "/s" + (game.theme + 1) + "_card.png");
				cardImage2 = Image.createImage("/cards/" + cardSet + "/s" + (game.theme + 1) + "_card2.png");
				cardImage3 = Image.createImage("/cards/" + cardSet + "/s" + (game.theme + 1) + "_card3.png");
			}
			catch(IOException e)
			{
				System.out.println("IOException");
			}
			// Recorded even when a load threw, so the same theme is not loaded again on the next
			// call.
			themeIndex = game.theme + 1;
		}
	}
	
	/**
	 * Paints the footer and soft-key buttons along the bottom edge. When paused it shows yes on
	 * the left and no on the right. Otherwise it shows menu on the left, and on the right shows
	 * help on a fresh deal, undo when nothing is selected or input is touch, and deselect in the
	 * other cases. Each button uses its pressed image only while its flag and touchInput are both
	 * set.
	 */
	public final void drawButtons(Graphics g)
	{
		if(paused)
		{
			g.drawImage(footerImage, 0, canvasHeight, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(yesButtonImage, 0, canvasHeight, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(noButtonImage, canvasWidth, canvasHeight, Graphics.RIGHT | Graphics.BOTTOM);
		}
		else
		{
			g.drawImage(footerImage, 0, canvasHeight, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage((menuPressed && touchInput) ? menuPressedImage : menuButtonImage, 0, canvasHeight, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(freshDeal ? ((helpPressed && touchInput) ? helpPressedImage : helpButtonImage) : ((selectedTableau == -1 && selectedFoundation == -1 && selectedFreeCell == -1 && selectedWaste == -1) || touchInput ? ((undoPressed && touchInput) ? undoPressedImage : undoButtonImage) : (deselectPressed && touchInput) ? deselectPressedImage : deselectButtonImage), canvasWidth, canvasHeight, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}
	protected void paint(Graphics g)
	{
	}
	
	/**
	 * Starts at most one blink thread for a tableau selection. Every 500 ms the thread toggles
	 * selectionBlinkOn and repaints until selectedTableau becomes -1, then clears the blinking
	 * flag and deselectPressed. The call also ends the fresh-deal state, which moves the right
	 * button off help.
	 */
	public final void startTableauBlink()
	{
		if(!tableauBlinking)
		{
			System.out.println("AT BLINK");
			tableauBlinking = true;
			(new Thread() {

				public void run()
				{
					do
					{
						// Checked before each toggle, so clearing the selection from the key
						// handler ends the loop within about half a second.
						if(selectedTableau == -1)
							break;
						try
						{
							selectionBlinkOn = !selectionBlinkOn;
							repaint();
							Thread.sleep(500L);
						}
						catch(Exception e)
						{
							System.out.println("Error ocurred" + e);
						}
						
					} while(true);
					tableauBlinking = false;
					deselectPressed = false;
					repaint();
				}
			}
			).start();
			freshDeal = false;
		}
	}
	
	/**
	 * Shows the invalid-move notice for about one second when input comes from keys. The thread
	 * sets invalidMoveShown, repaints, sleeps 1000 ms, clears the flag and repaints, and the loop
	 * then exits on its next check. Nothing happens on touch input or while a notice is already
	 * showing.
	 */
	public final void showInvalidMove() 
	{
		
			if(invalidMoveShown)
				return;
			if(touchInput)
				return;
			(new Thread() {

				public void run()
				{
					invalidMoveShown = true;
					do
					{
						if(!invalidMoveShown)
							break;
						try
						{
							repaint();
							Thread.sleep(1000L);
							invalidMoveShown = false;
							repaint();
						}
						catch(Exception e)
						{
							System.out.println("Error ocurred" + e);
						}
						
					} while(true);
				}
			}
			).start();
			freshDeal = false;
		
	}
	
	/**
	 * Works like the tableau blink but depends on selectedWaste and toggles sluffBlinkOn, so a
	 * waste selection blinks on its own flag.
	 */
	public final void startWasteBlink()
	{
		System.out.println("AT BLINK SLUFF " + selectedWaste + " " + sluffBlinking);
		if(!sluffBlinking)
		{
			sluffBlinking = true;
			(new Thread() {

				public void run()
				{
					do
					{
						if(selectedWaste == -1)
						{
							break;
						}
						else
						{
							try
							{
								sluffBlinkOn = !sluffBlinkOn;
								repaint();
								Thread.sleep(500L);
							}
							catch(Exception e)
							{
								System.out.println("Error ocurred" + e);
							}
						}
					} while(true);
					sluffBlinking = false;
					deselectPressed = false;
					repaint();
				}
			}
			).start();
			freshDeal = false;
		}
	}
	
	/**
	 * Blinks a foundation selection through the shared selectionBlinkOn flag; unlike the other two
	 * blinks it leaves freshDeal unchanged.
	 */
	public final void startFoundationBlink()
	{
		if(!foundationBlinking)
		{
			foundationBlinking = true;
			(new Thread() {
				
				public void run()
				{
					do
					{
						if(selectedFoundation == -1)
							break;
						try
						{
							selectionBlinkOn = !selectionBlinkOn;
							repaint();
							Thread.sleep(500L);
						}
						catch(Exception e)
						{
							System.out.println("Error ocurred" + e);
						}
						
					} while(true);
					foundationBlinking = false;
					deselectPressed = false;
					repaint();
				}
			}
			).start();
		}
	}
	
	/**
	 * Stores the Graphics and starts a timer thread running run; unlike resume, it does not put
	 * the new thread in the thread field.
	 */
	public final void attachGraphics(Graphics g)
	{
		graphics = g;
		(new Thread(this)).start();
	}

	/**
	 * Starts the timer thread only when none is recorded. pause clears the field, so each pause
	 * and resume pair starts a new thread; synchronized with pause so the check and the assignment
	 * don't interleave with that clearing.
	 */
	public final synchronized void resume()
	{
		System.out.println("START AT pauseTime  start" + pausedSecs + " " + startTime);
		if(thread == null)
		{
			System.out.println("at start time");
			thread = new Thread(this);
			thread.start();
		}			
	}
	
	
	/**
	 * Drops the thread reference and sets stopRequested, so the running loop ends after its
	 * current sleep; stopTime records when this happened.
	 */
	public final synchronized void pause() {
		thread = null;
		stopRequested = true;
		stopTime = System.currentTimeMillis();
		System.out.println("STOP AT  " + stopTime);
	}
	
	/**
	 * Timer loop: once a second it recomputes elapsedTime and repaints the top 16-pixel strip. A
	 * gap of more than 2500 ms between ticks either restarts timing after a menu visit or pauses
	 * the game and asks whether to return. Example: startTime 10 000 ms, pausedSecs 5 and now 42
	 * 500 ms give 32 + 5 = 37 seconds.
	 */
	public void run() 
	{
		long now;
		// thread running loop
		stopRequested = false;
		while (!stopRequested) 
		{
			now = System.currentTimeMillis();
			// a gap of more than 2.5 s between ticks means the app was interrupted
			if (now - lastTickTime > 2500 && lastTickTime != 0) 
			{
				System.out.println("FOUND PAUSE");
				// Back from the menu or rules form: keep the seconds counted so far and restart
				// the clock now, so the time away is not counted.
				if (menuPending) {
					System.out.println("MENU FOUND PAUSE");
					pausedSecs = lastElapsed;
					menuPending = false;
					startTime = now;
				}
				else if(!menuPending){
					// Unexpected gap: show the return prompt, and leave elapsedTime frozen until
					// the -6 key resumes play in handleKeyPress.
					System.out.println("INTERRUPT FOUND PAUSE");
					message = "Вернуться в игру?";
					paused = true;
					stopTime = lastTickTime;
					repaint();
					serviceRepaints();
				}
			}
			// Update elapsed time

			if(!paused)
			{
				elapsedTime = ((int) (now - startTime)) / 1000 + pausedSecs;
				lastElapsed = elapsedTime;
			}

			repaint(0, 0, canvasWidth, 16);
			// Pause thread 
			try 
			{
				Thread.sleep(1000);
			}
			catch (Exception e)
			{
				System.out.println("||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||ERROR" +e);
			}
			// Set after the sleep, so a normal pass measures about 1000 ms, well under the 2500 ms
			// threshold.
			lastTickTime = now;
		}
	}
	/**
	 * Handles the two soft keys. Key -6 goes with the left footer button (menu, or yes when
	 * paused) and -7 with the right one. While paused, -6 resumes play. Otherwise -6, or -7 while
	 * paused, saves and returns to the main menu. A plain -7 opens the rules on a fresh deal,
	 * clears an active selection, or undoes one move.
	 */
	public final void handleKeyPress(int keyCode)
	{	
		// Yes on the resume prompt: on touch input the buttons flash for 200 ms, then the clock
		// restarts from now with pausedSecs = lastElapsed, so the interrupted interval is not
		// counted.
		if(keyCode == -6 && paused)
		{	
			if(touchInput)
			{
				buttonsOnly = true;
				repaint();
				serviceRepaints();
				try
				{
					Thread.currentThread().sleep(200L);
				}
				catch(Exception e) { }
				buttonsOnly = false;
				repaint();
				serviceRepaints();
			}
			startTime = System.currentTimeMillis();
			
			message = null;
			paused = false;
			pausedSecs = lastElapsed;
			menuPending = false;
			repaint();
			return;
		}
		// Leaving for the menu. With no stored snapshots (lastIndex 0), undoIndex is lowered and
		// saveRecord writes a new record, raising undoIndex back on its thread. Otherwise the
		// existing record's score is overwritten once any running save has finished.
		if(keyCode == -6 || (keyCode == -7 && paused))
		{
				menuPending = true;
				String gameName = getGameName();
				System.out.println("at -6, num UNDOS " + GameStore.lastIndex);
				if (GameStore.lastIndex == 0) 
				{
					undoIndex--;
					saveRecord();
				}
 				else
				{
					// Waits for a save thread so that overwriteScore does not run while it writes.
					while(savingRecord)
						Thread.yield();
					// Save the score
					GameStore.overwriteScore(score, undoIndex, elapsedTime, GameStore.lastIndex, moveCount, gameName);
				}
					
				try
				{
					menuPressed = true;
					// Stops the timer loop because the menu is about to replace this screen.
					stopRequested = true;
					buttonsOnly = true; 
					repaint();
					serviceRepaints();
					if(touchInput)
					{
					    Thread.currentThread().sleep(200L);
					}
					menuPressed = false;
					repaint();
					serviceRepaints();
					// Key -7 here is No on the pause prompt; the clock restarts from lastElapsed
					// before leaving, so the interruption is not counted.
					if(keyCode == -7)
					{
						pausedSecs = lastElapsed;
						startTime = System.currentTimeMillis();
					}
					message = null;
					paused = false;
					buttonsOnly = false;
					// Waits again because the save started above may still be running.
					while(savingRecord)
						Thread.yield();
					undoIndex--;
					game.mainMenu.selectedRow = -1;
					// Refreshes the menu's saved-game flag for the current variant from
					// GameStore's slot count, using the same names as getGameName.
					switch(game.gameNumber)
					{
						case 0:
							game.mainMenu.hasSavedGame = GameStore.getSaveSlot("Klondike") > 0;
							break;

						case 1:
							game.mainMenu.hasSavedGame = GameStore.getSaveSlot("FreeCell") > 0;
							break;

						case 2:
							game.mainMenu.hasSavedGame = GameStore.getSaveSlot("Spider") > 0;
							break;

						case 3:
							game.mainMenu.hasSavedGame = GameStore.getSaveSlot("Pyramid") > 0;
							break;

						case 4:
							game.mainMenu.hasSavedGame = GameStore.getSaveSlot("TriPeaks") > 0;
							break;

						case 5:
							game.mainMenu.hasSavedGame = GameStore.getSaveSlot("Golf") > 0;
							break;
							
						case 6:
							game.mainMenu.hasSavedGame = GameStore.getSaveSlot("Chinese") > 0;
							break;
							
						case 7:
							game.mainMenu.hasSavedGame = GameStore.getSaveSlot("Yukon") > 0;
							break;
							
						case 8:
							game.mainMenu.hasSavedGame = GameStore.getSaveSlot("Spiderette") > 0;
							break;
						default:
							break;
							
					}
					// Shows the menu with this game marked as pending and resets its interaction
					// flags.
					game.mainMenu.screenState = 1;
					game.mainMenu.pendingGame = game.gameNumber;
					display.setCurrent(game.mainMenu);
					game.mainMenu.loading = false;
					game.mainMenu.overwriteConfirmed = false;
					game.mainMenu.backPressed = false;
					game.mainMenu.confirmOverwrite = false;
					game.mainMenu.yesNoHighlight = false;
					game.mainMenu.inThemeList = false;
					game.mainMenu.yesHighlight = false;
					menuPressed = false;
				}
				catch(Exception e)
				{
					System.out.println("Thread interruped");
				}
				return;
		}
		else if(keyCode == -7)
		{
			// Ignores the key while an earlier undo press is still being handled.
			if(undoPressed)
			{
				System.out.println("undo true");
				return;
			}
			// On touch input the tableau selection is dropped first, except on a fresh deal.
			if(touchInput)
			{
				if(!freshDeal) {
					selectedTableau = -1;
				}
			}
			// In game 0 a waste selection is only cleared, with no undo and no button feedback.
			if(selectedWaste != -1 && game.gameNumber == 0)
			{
				undoing = false;
				selectedWaste = -1;
				return;
			}
			// While undoing is true, loadGame leaves startTime alone, so an undo keeps the running
			// clock. undoPressed, set below, likewise keeps loadGame from overwriting undoIndex
			// and lastIndex.
			undoing = true;
			try
			{
				// Chooses which button shows as pressed: help on a fresh deal, deselect when a
				// tableau is selected, undo otherwise.
				if(freshDeal)
				{
					helpPressed = true;
				}
				else if(selectedTableau != -1)
				{
					deselectPressed = true;
				}
				else if(selectedTableau == -1)
				{
					undoPressed = true;
				}
				if(selectedWaste != -1 && game.gameNumber == 0)
					undoing = false;
				repaint();
				serviceRepaints();
				if(touchInput)
				{
					undoPressed = true;
				    Thread.currentThread().sleep(200L);
				}
				System.out.println("undo true2 " +  GameStore.lastIndex +  " " + freshDeal);
				// No snapshots left: the no-more-undos message shows for 700 ms and is then
				// cleared.
				if(!freshDeal && !deselectPressed && GameStore.lastIndex == 0)
				{
					System.out.println("AT NO MORE UNDOS");
					message = "Больше нет ходов назад!";
					repaint();
					serviceRepaints();
					Thread.currentThread().sleep(700L);
					message = null;
					repaint();
					serviceRepaints();
				}
				// On a fresh deal the right key opens the rules form. menuPending makes run treat
				// the time away as a menu visit, and returnScreen points back to this canvas.
				if(freshDeal)
				{
					repaint();
					serviceRepaints();
					if(touchInput)
					{
						Thread.currentThread().sleep(200L);
					}
					helpPressed = false;
					undoPressed = false;
					menuPending = true;
					InfoForm rulesForm = new InfoForm(game, display, "Rules", 3);
					rulesForm.returnScreen = this;
					rulesForm.keepState = true;
					display.setCurrent(rulesForm);
				}
				else
				{
					// Clears the first active selection in this order: free cell, foundation,
					// tableau, waste. The blink threads stop once their index is -1.
					if(selectedFreeCell != -1)
					{
						deselectPressed = false;
						selectedFreeCell = -1;
						undoPressed = false;
						selectedWaste = -1;
					}
					else if(selectedFoundation != -1)
					{
						deselectPressed = false;
						selectedFoundation = -1;
						undoPressed = false;
						selectedWaste = -1;
					}
					else if(selectedTableau != -1)
					{
						deselectPressed = false;
						selectedTableau = -1;
						selectedWaste = -1;
					}
					else if(selectedWaste != -1)
					{
						deselectPressed = false;
						selectedTableau = -1;
						undoPressed = false;
						selectedWaste = -1;
					}
					else if(selectedTableau == -1)
					{
						switch(game.gameNumber)
						{
						default:
							break;

						case 0:
							System.out.println("game no at undo  " + GameStore.getSaveSlot("Klondike") + " " + GameStore.lastIndex + " " + GameStore.hasStackHistory("Klondike"));
							// Undo needs stored history, a slot count other than 1 and lastIndex
							// above 0. It calls popSaveCount, then holds sessionFlag true while
							// loadGame reloads the stored state.
							if(GameStore.hasStackHistory("Klondike") && GameStore.getSaveSlot("Klondike") != 1 && GameStore.lastIndex > 0)
							{
								System.out.println("s1");
								GameStore.popSaveCount("Klondike");
								GameStore.sessionFlag = true;
								if(GameStore.hasStack("Klondike"))
								{
									undoIndex++;
									loadGame();
									try
									{
										// Reloaded cards have no image, so each one is looked up
										// in cardImageCache under rank + suit * 13; for example,
										// rank 5 of suit 2 uses the key "31". Game 0 relinks seven
										// piles.
										int j = 0;
										do
										{
											if(j >= 7)
												break;
											for(int i = 0; i < tableaus[j].size(); i++)
											{
												Card card = (Card)tableaus[j].elementAt(i);
												((Card)tableaus[j].elementAt(i)).image = (Image)cardImageCache.get("" + (card.rank + card.suit * 13));
											}

											j++;
										} while(true);
									}
									catch(Exception e)
									{
										System.out.println("Exception" + e);
									}
									try
									{
										for(int i = 0; i < stockCards.size(); i++)
										{
											Card card = (Card)stockCards.elementAt(i);
											((Card)stockCards.elementAt(i)).image = (Image)cardImageCache.get("" + (card.rank + card.suit * 13));
										}

									}
									catch(Exception e)
									{
										System.out.println("Exception" + e);
									}
								}
								System.out.println("s3");
								// Foundations and waste are read again after loadGame, and the
								// waste images are relinked the same way, skipping empty slots.
								foundations = GameStore.loadFoundation("Klondike");
								System.out.println("s4");
								wasteCards = GameStore.loadSluff("Klondike");
								for(int i = 0; i < wasteCards.length; i++)
								{
									if(wasteCards[i] == null)
										continue;
									Card card = wasteCards[i];
									wasteCards[i].image = (Image)cardImageCache.get("" + (card.rank + card.suit * 13));
								}

								// For each of the seven piles whose face-down count equals its
								// size, the count drops by one and 5 points are added; a count of
								// 0 is left alone.
								for(int i = 0; i < 7; i++)
									if(faceDownCounts[i] != 0 && faceDownCounts[i] == tableaus[i].size())
									{
										faceDownCounts[i]--;
										score += 5;
									}

								// Records one snapshot fewer, never going below 0.
								if(GameStore.lastIndex > 0)
									GameStore.lastIndex--;
								GameStore.sessionFlag = false;
							}
							break;

						// Game 1 uses the same guard but relinks images for eight piles and
						// reloads nothing else.
						case 1:
							System.out.println("game no at undo  " + GameStore.getSaveSlot("FreeCell") + " " + GameStore.lastIndex + " " + GameStore.hasStackHistory("FreeCell"));
							if(!GameStore.hasStackHistory("FreeCell") || GameStore.getSaveSlot("FreeCell") == 1 || GameStore.lastIndex <= 0)
								break;
							System.out.println("s1");
							GameStore.popSaveCount("FreeCell");
							GameStore.sessionFlag = true;
							if(GameStore.hasStack("FreeCell"))
							{
								loadGame();
								try
								{
									int j = 0;
									do
									{
										if(j >= 8)
											break;
										for(int i = 0; i < tableaus[j].size(); i++)
										{
											Card card = (Card)tableaus[j].elementAt(i);
											((Card)tableaus[j].elementAt(i)).image = (Image)cardImageCache.get("" + (card.rank + card.suit * 13));
										}

										j++;
									} while(true);
								}
								catch(Exception e)
								{
									System.out.println("IOException");
								}
							}
							if(GameStore.lastIndex > 0)
								GameStore.lastIndex--;
							GameStore.sessionFlag = false;
							break;

						// Game 2 relinks images for ten piles.
						case 2:
							if(!GameStore.hasStackHistory("Spider") || GameStore.getSaveSlot("Spider") == 1 || GameStore.lastIndex <= 0)
								break;
							GameStore.popSaveCount("Spider");
							GameStore.sessionFlag = true;
							if(GameStore.hasStack("Spider"))
							{
								loadGame();
								try
								{
									int j = 0;
									do
									{
										if(j >= 10)
											break;
										for(int i = 0; i < tableaus[j].size(); i++)
										{
											Card card = (Card)tableaus[j].elementAt(i);
											((Card)tableaus[j].elementAt(i)).image = (Image)cardImageCache.get("" + (card.rank + card.suit * 13));
										}

										j++;
									} while(true);
								}
								catch(Exception e)
								{
									System.out.println("IOException");
								}
							}
							if(GameStore.lastIndex > 0)
								GameStore.lastIndex--;
							GameStore.sessionFlag = false;
							break;

						// Game 3 relinks seven piles, skipping null slots, then stock and waste.
						// Each waste card has its own try, so one failure does not stop the rest.
						case 3:
							if(!GameStore.hasStackHistory("Pyramid") || GameStore.getSaveSlot("Pyramid") == 1 || GameStore.lastIndex <= 0)
								break;
							GameStore.popSaveCount("Pyramid");
							GameStore.sessionFlag = true;
							if(GameStore.hasStack("Pyramid"))
							{
								loadGame();
								try
								{
									int j = 0;
									do
									{
										if(j >= 7)
											break;
										for(int i = 0; i < tableaus[j].size(); i++)
											if(tableaus[j].elementAt(i) != null)
											{
												Card card = (Card)tableaus[j].elementAt(i);
												((Card)tableaus[j].elementAt(i)).image = (Image)cardImageCache.get("" + (card.rank + card.suit * 13));
											}

										j++;
									} while(true);
									for(int i = 0; i < stockCards.size(); i++)
									{
										Card card = (Card)stockCards.elementAt(i);
										((Card)stockCards.elementAt(i)).image = (Image)cardImageCache.get("" + (card.rank + card.suit * 13));
									}

									for(int i = 0; i < wastePile.size(); i++)
										try
										{
											if(wastePile.elementAt(i) != null)
											{
												Card card = (Card)wastePile.elementAt(i);
												((Card)wastePile.elementAt(i)).image = (Image)cardImageCache.get("" + (card.rank + card.suit * 13));
											}
										}
										catch(Exception e)
										{
											System.out.println("Error" + e);
										}

								}
								catch(Exception e)
								{
									System.out.println("IOException");
								}
							}
							if(GameStore.lastIndex > 0)
								GameStore.lastIndex--;
							GameStore.sessionFlag = false;
							break;

						// Game 4 relinks four piles plus stock and waste, and repaints even when
						// the guard blocks the undo.
						case 4:
							if(GameStore.hasStackHistory("TriPeaks") && GameStore.getSaveSlot("TriPeaks") != 1 && GameStore.lastIndex > 0)
							{
								GameStore.popSaveCount("TriPeaks");
								GameStore.sessionFlag = true;
								if(GameStore.hasStack("TriPeaks"))
								{
									loadGame();
									try
									{
										int j = 0;
										do
										{
											if(j >= 4)
												break;
											for(int i = 0; i < tableaus[j].size(); i++)
												if(tableaus[j].elementAt(i) != null)
												{
													Card card = (Card)tableaus[j].elementAt(i);
													((Card)tableaus[j].elementAt(i)).image = (Image)cardImageCache.get("" + (card.rank + card.suit * 13));
												}

											j++;
										} while(true);
										for(int i = 0; i < stockCards.size(); i++)
										{
											Card card = (Card)stockCards.elementAt(i);
											((Card)stockCards.elementAt(i)).image = (Image)cardImageCache.get("" + (card.rank + card.suit * 13));
										}

										for(int i = 0; i < wastePile.size(); i++)
											try
											{
												if(wastePile.elementAt(i) != null)
												{
													Card card = (Card)wastePile.elementAt(i);
													((Card)wastePile.elementAt(i)).image = (Image)cardImageCache.get("" + (card.rank + card.suit * 13));
												}
											}
											catch(Exception e)
											{
												System.out.println("Error" + e);
											}

									}
									catch(Exception e)
									{
										System.out.println("IOException");
									}
								}
								if(GameStore.lastIndex > 0)
									GameStore.lastIndex--;
								GameStore.sessionFlag = false;
							}
							repaint();
							break;

						// Game 5 relinks seven piles and the waste pile.
						case 5:
							if(!GameStore.hasStackHistory("Golf") || GameStore.getSaveSlot("Golf") == 1 || GameStore.lastIndex <= 0)
								break;
							GameStore.popSaveCount("Golf");
							GameStore.sessionFlag = true;
							if(GameStore.hasStack("Golf"))
							{
								loadGame();
								try
								{
									int j = 0;
									do
									{
										if(j >= 7)
											break;
										for(int i = 0; i < tableaus[j].size(); i++)
										{
											Card card = (Card)tableaus[j].elementAt(i);
											((Card)tableaus[j].elementAt(i)).image = (Image)cardImageCache.get("" + (card.rank + card.suit * 13));
										}

										j++;
									} while(true);
									for(int i = 0; i < wastePile.size(); i++)
									{
										Card card = (Card)wastePile.elementAt(i);
										((Card)wastePile.elementAt(i)).image = (Image)cardImageCache.get("" + (card.rank + card.suit * 13));
									}

								}
								catch(Exception e)
								{
									System.out.println("IOException");
								}
							}
							if(GameStore.lastIndex > 0)
								GameStore.lastIndex--;
							GameStore.sessionFlag = false;
							break;
						
						// Games 6, 7 and 8 follow the same steps and relink seven piles only.
						case 6: 
							if(!GameStore.hasStackHistory("Chinese") || GameStore.getSaveSlot("Chinese") == 1 || GameStore.lastIndex <= 0)
								break;
							GameStore.popSaveCount("Chinese");
							GameStore.sessionFlag = true;
							if(GameStore.hasStack("Chinese"))
							{
								loadGame();
								try
								{
									int j = 0;
									do
									{
										if(j >= 7)
											break;
										for(int i = 0; i < tableaus[j].size(); i++)
										{
											Card card = (Card)tableaus[j].elementAt(i);
											((Card)tableaus[j].elementAt(i)).image = (Image)cardImageCache.get("" + (card.rank + card.suit * 13));
										}

										j++;
									} while(true);
								}
								catch(Exception e)
								{
									System.out.println("IOException");
								}
							}
							if(GameStore.lastIndex > 0)
								GameStore.lastIndex--;
							GameStore.sessionFlag = false;
							break;
						case 7: 
							if(!GameStore.hasStackHistory("Yukon") || GameStore.getSaveSlot("Yukon") == 1 || GameStore.lastIndex <= 0)
								break;
							GameStore.popSaveCount("Yukon");
							GameStore.sessionFlag = true;
							if(GameStore.hasStack("Yukon"))
							{
								loadGame();
								try
								{
									int j = 0;
									do
									{
										if(j >= 7)
											break;
										for(int i = 0; i < tableaus[j].size(); i++)
										{
											Card card = (Card)tableaus[j].elementAt(i);
											((Card)tableaus[j].elementAt(i)).image = (Image)cardImageCache.get("" + (card.rank + card.suit * 13));
										}

										j++;
									} while(true);
								}
								catch(Exception e)
								{
									System.out.println("IOException");
								}
							}
							if(GameStore.lastIndex > 0)
								GameStore.lastIndex--;
							GameStore.sessionFlag = false;
							break;
						case 8: 
							if(!GameStore.hasStackHistory("Spiderette") || GameStore.getSaveSlot("Spiderette") == 1 || GameStore.lastIndex <= 0)
								break;
							GameStore.popSaveCount("Spiderette");
							GameStore.sessionFlag = true;
							if(GameStore.hasStack("Spiderette"))
							{
								loadGame();
								try
								{
									int j = 0;
									do
									{
										if(j >= 7)
											break;
										for(int i = 0; i < tableaus[j].size(); i++)
										{
											Card card = (Card)tableaus[j].elementAt(i);
											((Card)tableaus[j].elementAt(i)).image = (Image)cardImageCache.get("" + (card.rank + card.suit * 13));
										}

										j++;
									} while(true);
								}
								catch(Exception e)
								{
									System.out.println("IOException");
								}
							}
							if(GameStore.lastIndex > 0)
								GameStore.lastIndex--;
							GameStore.sessionFlag = false;
							break;

						}
						// Cleared once the variant's undo is done, so later loadGame calls read
						// undoIndex and lastIndex from storage again.
						undoPressed = false;
					}
				}
				
			}
			catch(Exception e)
			{
				System.out.println("Error hapenedde" + e);
			}
			undoing = false;
			repaint();
			return;
		}
	}
	/**
	 * Maps game.gameNumber 0 to 8 to the name used as the GameStore key; any other number gets
	 * "Klondike".
	 */
	public final String getGameName()
	{
		String s = "Klondike";
		switch(game.gameNumber)
		{
		default:
			break;

		case 0:
			s = "Klondike";
			break;

		case 1:
			s = "FreeCell";
			break;

		case 2:
			s = "Spider";
			break;

		case 3:
			s = "Pyramid";
			break;

		case 4:
			s = "TriPeaks";
			break;

		case 5:
			s = "Golf";
			break;
		case 6: 
			s = "Chinese";
			break;
		case 7: 
			s = "Yukon";
			break;
		case 8: 
			s = "Spiderette";
			break;
			
		}
		return s;
	}

	/**
	 * Writes a snapshot of the current variant on a background thread; a call made while a save is
	 * running is ignored. The thread raises undoIndex and lastIndex, writes the piles that variant
	 * keeps, and writes the score record last. Only game 0 stores moveCount; the others write 0 in
	 * its place.
	 */
	public final void saveRecord()
	{
		System.out.println("AT SAVE RECORD " + GameStore.lastIndex);
		if(!savingRecord)
		{
			savingRecord = true;
			(new Thread() {

				public void run()
				{
					undoIndex++;
					// Capped at 20: when lastIndex is already 20 it stays there, but the record is
					// still written.
					if(GameStore.lastIndex < 20)
						GameStore.lastIndex++;
					switch(game.gameNumber) {
						default:
							break;

						case 0:
							GameStore.saveTableau(tableaus, "Klondike");
							GameStore.saveCloseCounts(faceDownCounts, "Klondike");
							GameStore.saveStock(stockCards, "Klondike");
							GameStore.saveFoundation(foundations, "Klondike");
							GameStore.saveSluff(wasteCards, "Klondike");
							GameStore.saveScore(score, undoIndex, elapsedTime, GameStore.lastIndex, moveCount, "Klondike");
							break;

						case 1:
							GameStore.saveTableau(tableaus, "FreeCell");
							GameStore.saveFoundation(foundations, "FreeCell");
							System.out.println("+++++++++++++++++++++++++++++++++++timeInSecs" + elapsedTime);
							GameStore.saveScore(score, undoIndex, elapsedTime, GameStore.lastIndex, 0, "FreeCell");
							break;

						case 2:
							GameStore.saveTableau(tableaus, "Spider");
							GameStore.saveCloseCounts(faceDownCounts, "Spider");
							GameStore.saveStock(stockCards, "Spider");
							GameStore.saveFoundation(foundations, "Spider");
							GameStore.saveScore(score, undoIndex, elapsedTime, GameStore.lastIndex, 0, "Spider");
							break;

						case 3:
							GameStore.saveTableau(tableaus, "Pyramid");
							GameStore.saveStock(stockCards, "Pyramid");
							GameStore.saveWastePile(wastePile, "Pyramid");
							GameStore.saveWastePile2(turnedCards, "Pyramid");
							GameStore.saveRecycle(recycleCount, "Pyramid");
							GameStore.saveScore(score, undoIndex, elapsedTime, GameStore.lastIndex, 0, "Pyramid");
							break;

						case 4:
							GameStore.saveTableau(tableaus, "TriPeaks");
							GameStore.saveNavigation(triPeaksVisible, "TriPeaks");
							GameStore.saveStock(stockCards, "TriPeaks");
							GameStore.saveWastePile(wastePile, "TriPeaks");
							GameStore.saveScore(score, undoIndex, elapsedTime, GameStore.lastIndex, 0, "TriPeaks");
							break;

						case 5:
							GameStore.saveTableau(tableaus, "Golf");
							GameStore.saveWastePile(wastePile, "Golf");
							GameStore.saveStock(stockCards, "Golf");
							GameStore.saveScore(score, undoIndex, elapsedTime, GameStore.lastIndex, 0, "Golf");
							break;
							
						case 6:
							System.out.println("Saving Chinese");
							GameStore.saveTableau(tableaus, "Chinese");
							GameStore.saveCloseCounts(faceDownCounts, "Chinese");
							GameStore.saveStock(stockCards, "Chinese");
							GameStore.saveFoundation(foundations, "Chinese");
							GameStore.saveScore(score, undoIndex, elapsedTime, GameStore.lastIndex, 0, "Chinese");
							break;
						case 7:
							System.out.println("Saving YUKON");
							GameStore.saveTableau(tableaus, "Yukon");
							GameStore.saveCloseCounts(faceDownCounts, "Yukon");
							GameStore.saveFoundation(foundations, "Yukon");
							GameStore.saveScore(score, undoIndex, elapsedTime, GameStore.lastIndex, 0, "Yukon");
							break;
						case 8:
							System.out.println("Saving Spiderette");
							GameStore.saveTableau(tableaus, "Spiderette");
							GameStore.saveCloseCounts(faceDownCounts, "Spiderette");
							GameStore.saveStock(stockCards, "Spiderette");
							GameStore.saveFoundation(foundations, "Spiderette");
							GameStore.saveScore(score, undoIndex, elapsedTime, GameStore.lastIndex, 0, "Spiderette");
							break;
					}
					// Cleared only after the last write, so code waiting in handleKeyPress goes on
					// only after the whole snapshot is stored.
					savingRecord = false;
				}
			}
			).start();
		}
	}
	
	/**
	 * Reads the current variant's stored state back into the fields, then parses the score string
	 * split on ':'. Field 0 is the score, 1 undoIndex, 2 seconds played, 3 lastIndex and 4 moves.
	 * undoIndex and lastIndex are restored only while undoPressed is false, and startTime is set
	 * only while undoing is false. Example: 90 stored seconds give startTime = now - 90 000 ms, so
	 * run shows 90 plus pausedSecs.
	 */
	public final void loadGame()
	{
		String stringScore = null;
		switch(game.gameNumber)
		{
		default:
			break;

		case 0:
			tableaus = GameStore.loadTableau("Klondike");
			faceDownCounts = GameStore.loadCloseCounts("Klondike");
			stockCards = GameStore.loadStock("Klondike");
			foundations = GameStore.loadFoundation("Klondike");
			wasteCards = GameStore.loadSluff("Klondike");
			// Waste images are relinked from cardImageCache under rank + suit * 13, each card in
			// its own try so one failure does not stop the others.
			for(int i = 0; i < wasteCards.length; i++)
				try
				{
					if(wasteCards[i] != null)
					{
						wasteCards[i].image = (Image)cardImageCache.get("" + (wasteCards[i].rank + wasteCards[i].suit * 13));
					}
				}
				catch(Exception e)
				{
					System.out.println("Error" + e);
				}

			stringScore = GameStore.loadScoreString("Klondike");
			// scoreVector is declared here, and the later cases reuse it because they share the
			// switch block's scope; each case assigns it before reading it.
			Vector scoreVector = split(stringScore, ":");
			score = Integer.parseInt(scoreVector.elementAt(0).toString());
			if(!undoPressed)
			{
				undoIndex = Integer.parseInt(scoreVector.elementAt(1).toString());
				GameStore.lastIndex = Integer.parseInt(scoreVector.elementAt(3).toString());
			}
			if(!undoing)
				startTime = System.currentTimeMillis() - Integer.parseInt(scoreVector.elementAt(2).toString()) * 1000;
			// Only game 0 reads moveCount from the fifth field.
			moveCount = Integer.parseInt(scoreVector.elementAt(4).toString());
			break;

		case 1:
			tableaus = GameStore.loadTableau("FreeCell");
			foundations = GameStore.loadFoundation("FreeCell");
			System.out.println("foundation.length" + foundations.length);
			// Game 1 relinks foundation images, skipping empty slots.
			for(int i = 0; i < foundations.length; i++)
				try
				{
					if(foundations[i] != null)
					{
						Card card = foundations[i];
						foundations[i].image = (Image)cardImageCache.get("" + (card.rank + card.suit * 13));
					}
				}
				catch(Exception e)
				{
					System.out.println("Error" + e);
				}

			stringScore = GameStore.loadScoreString("FreeCell");
			scoreVector = split(stringScore, ":");
			score = Integer.parseInt(scoreVector.elementAt(0).toString());
			if(!undoPressed)
			{
				undoIndex = Integer.parseInt(scoreVector.elementAt(1).toString());
				GameStore.lastIndex = Integer.parseInt(scoreVector.elementAt(3).toString());
			}
			if(!undoing)
				startTime = System.currentTimeMillis() - Integer.parseInt(scoreVector.elementAt(2).toString()) * 1000;
			break;

		case 2:
			tableaus = GameStore.loadTableau("Spider");
			System.out.println("cp" + tableaus.length);
			faceDownCounts = GameStore.loadCloseCounts("Spider");
			stockCards = GameStore.loadStock("Spider");
			foundations = GameStore.loadFoundation("Spider");
			System.out.println("foundation" + foundations.length);
			stringScore = GameStore.loadScoreString("Spider");
			scoreVector = split(stringScore, ":");
			score = Integer.parseInt(scoreVector.elementAt(0).toString());
			if(!undoPressed)
			{
				undoIndex = Integer.parseInt(scoreVector.elementAt(1).toString());
				GameStore.lastIndex = Integer.parseInt(scoreVector.elementAt(3).toString());
			}
			if(!undoing)
				startTime = System.currentTimeMillis() - Integer.parseInt(scoreVector.elementAt(2).toString()) * 1000;
			System.out.println("*****************************************START");
			break;

		case 3:
			tableaus = GameStore.loadTableau("Pyramid");
			System.out.println("cp" + tableaus.length);
			wastePile = GameStore.loadWastePile("Pyramid");
			turnedCards = GameStore.loadWastePile2("Pyramid");
			stockCards = GameStore.loadStock("Pyramid");
			recycleCount = GameStore.loadRecycle("Pyramid");
			stringScore = GameStore.loadScoreString("Pyramid");
			scoreVector = split(stringScore, ":");
			score = Integer.parseInt(scoreVector.elementAt(0).toString());
			if(!undoPressed)
			{
				undoIndex = Integer.parseInt(scoreVector.elementAt(1).toString());
				GameStore.lastIndex = Integer.parseInt(scoreVector.elementAt(3).toString());
			}
			if(!undoing)
				startTime = System.currentTimeMillis() - Integer.parseInt(scoreVector.elementAt(2).toString()) * 1000;
			break;

		case 4:
			wastePile = GameStore.loadWastePile("TriPeaks");
			tableaus = GameStore.loadTableau("TriPeaks");
			System.out.println("cp" + tableaus.length);
			stockCards = GameStore.loadStock("TriPeaks");
			triPeaksVisible = GameStore.loadNavigation("TriPeaks");
			stringScore = GameStore.loadScoreString("TriPeaks");
			scoreVector = split(stringScore, ":");
			score = Integer.parseInt(scoreVector.elementAt(0).toString());
			if(!undoPressed)
			{
				undoIndex = Integer.parseInt(scoreVector.elementAt(1).toString());
				GameStore.lastIndex = Integer.parseInt(scoreVector.elementAt(3).toString());
			}
			if(!undoing)
				startTime = System.currentTimeMillis() - Integer.parseInt(scoreVector.elementAt(2).toString()) * 1000;
			for(int i = 0; i < wastePile.size(); i++)
				System.out.println("j " + i);

			break;

		case 5:
			System.out.println("&&&&&&&&&&&&&&&&&3");
			tableaus = GameStore.loadTableau("Golf");
			System.out.println("&&&&&&&&&&&&&&&&&4");
			stockCards = GameStore.loadStock("Golf");
			System.out.println("&&&&&&&&&&&&&&&&&5");
			wastePile = GameStore.loadWastePile("Golf");
			System.out.println("&&&&&&&&&&&&&&&&&6");
			stringScore = GameStore.loadScoreString("Golf");
			scoreVector = split(stringScore, ":");
			score = Integer.parseInt(scoreVector.elementAt(0).toString());
			if(!undoPressed)
			{
				undoIndex = Integer.parseInt(scoreVector.elementAt(1).toString());
				GameStore.lastIndex = Integer.parseInt(scoreVector.elementAt(3).toString());
			}
			if(!undoing)
				startTime = System.currentTimeMillis() - Integer.parseInt(scoreVector.elementAt(2).toString()) * 1000;
			// Game 5 relinks waste images; a failure on one card is printed and the loop goes on.
			for(int i = 0; i < wastePile.size(); i++)
			{
				Card card = (Card)wastePile.elementAt(i);
				try
				{
					((Card)wastePile.elementAt(i)).image = (Image)cardImageCache.get("" + (card.rank + card.suit * 13));
				}
				catch(Exception e)
				{
					System.out.println("ERROR:" + e);
				}
			}

			break;

		case 6:
			System.out.println("&&&&&&&&&&&&&&&&&3");
			tableaus = GameStore.loadTableau("Chinese");
			System.out.println("&&&&&&&&&&&&&&&&&4");
			stockCards = GameStore.loadStock("Chinese");
			System.out.println("&&&&&&&&&&&&&&&&&5");
			faceDownCounts = GameStore.loadCloseCounts("Chinese");
			System.out.println("&&&&&&&&&&&&&&&&&6");
			foundations = GameStore.loadFoundation("Chinese");
			stringScore = GameStore.loadScoreString("Chinese");
			scoreVector = split(stringScore, ":");
			score = Integer.parseInt(scoreVector.elementAt(0).toString());
			if(!undoPressed)
			{
				undoIndex = Integer.parseInt(scoreVector.elementAt(1).toString());
				GameStore.lastIndex = Integer.parseInt(scoreVector.elementAt(3).toString());
			}
			if(!undoing)
				startTime = System.currentTimeMillis() - Integer.parseInt(scoreVector.elementAt(2).toString()) * 1000;
		break;
		case 7:
			System.out.println("Yukon&&&&&&&&&&&&&&&&&3");
			tableaus = GameStore.loadTableau("Yukon");
			System.out.println("&&&&&&&&&&&&&&&&&4");
			System.out.println("&&&&&&&&&&&&&&&&&5");
			faceDownCounts = GameStore.loadCloseCounts("Yukon");
			System.out.println("&&&&&&&&&&&&&&&&&6");
			foundations = GameStore.loadFoundation("Yukon");
			// Game 7 relinks foundation images in the same way as game 1.
			for(int i = 0; i < foundations.length; i++)
				try
				{
					if(foundations[i] != null)
					{
						Card card = foundations[i];
						foundations[i].image = (Image)cardImageCache.get("" + (card.rank + card.suit * 13));
					}
				}
				catch(Exception e)
				{
					System.out.println("Error" + e);
				}
			stringScore = GameStore.loadScoreString("Yukon");
			scoreVector = split(stringScore, ":");
			score = Integer.parseInt(scoreVector.elementAt(0).toString());
			if(!undoPressed)
			{
				undoIndex = Integer.parseInt(scoreVector.elementAt(1).toString());
				GameStore.lastIndex = Integer.parseInt(scoreVector.elementAt(3).toString());
			}
			if(!undoing)
				startTime = System.currentTimeMillis() - Integer.parseInt(scoreVector.elementAt(2).toString()) * 1000;
		break;
		
		case 8:
			tableaus = GameStore.loadTableau("Spiderette");
			System.out.println("cp" + tableaus.length);
			faceDownCounts = GameStore.loadCloseCounts("Spiderette");
			System.out.println("closeIndex" + faceDownCounts.length);
			stockCards = GameStore.loadStock("Spiderette");
			System.out.println("stock" + stockCards.size());
			foundations = GameStore.loadFoundation("Spiderette");
			System.out.println("foundation" + foundations.length);
			stringScore = GameStore.loadScoreString("Spiderette");
			scoreVector = split(stringScore, ":");
			score = Integer.parseInt(scoreVector.elementAt(0).toString());
			if(!undoPressed)
			{
				undoIndex = Integer.parseInt(scoreVector.elementAt(1).toString());
				GameStore.lastIndex = Integer.parseInt(scoreVector.elementAt(3).toString());
			}
			if(!undoing)
				startTime = System.currentTimeMillis() - Integer.parseInt(scoreVector.elementAt(2).toString()) * 1000;
		break;
		}
	}
	

	
	// Splits a string on a single-character separator
	protected static Vector split(String original, String separator)
	{
		Vector nodes = new Vector();
		// Empty input gives an empty Vector. Otherwise there is one more node than there are
		// separators: "10:2:90:3:0" gives five nodes, and "a::b" gives "a", "" and "b".
		if(original.compareTo("") != 0 && original != null)
		{
			int startIndex = 0;
			for(int index = 0; index < original.length(); index++)
				if(original.substring(index, index + 1).compareTo(separator) == 0)
				{
					String node = original.substring(startIndex, index);
					startIndex = index + 1;
					nodes.addElement(node);
				}
	
			// Adds the text after the last separator, which is "" when the input ends with a
			// separator.
			nodes.addElement(original.substring(startIndex, original.length()));
		}
		return nodes;
	}
}

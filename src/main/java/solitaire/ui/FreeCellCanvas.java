/*
 * Runs a FreeCell game on a MIDP Canvas, with eight card columns in tableaus and an eight-slot
 * foundations array in which slots 0 to 3 are free cells and slots 4 to 7 are ace piles. Key and
 * pointer handlers move a cursor (pickRow, pickCol, pickIndex) and pick a source by setting
 * selectedTableau or selectedFoundation, where -1 means nothing is selected. They then call a move
 * method that checks the rules through canStackOn and canMoveToAce, changes the piles, saves with
 * saveRecord and checks for a win. paint draws everything from this shared state, so the handlers
 * finish with repaint. On the first winning check, checkGameOver writes the win statistics.
 */
package solitaire.ui;

import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import solitaire.Solitaire;
import solitaire.utils.Card;
import solitaire.utils.GameStore;

public final class FreeCellCanvas extends SolitaireCanvas {
	/**
	 * Horizontal pitch of a pile is columnWidth + spread, 30 px, so pile i starts at x = 30 * i;
	 * column 4, for example, starts at 120.
	 */
	int columnWidth = 27;
	/**
	 * Unsqueezed vertical offset between cards in a column; the dragged and hand-animated cards
	 * are always spaced by this value.
	 */
	int defaultCardH = 18;
	/**
	 * Per-column card offset, reset to defaultCardH and possibly reduced on every paint; one entry
	 * per column, so its length must stay 8.
	 */
	int[] cardH = { defaultCardH, defaultCardH, defaultCardH, defaultCardH, defaultCardH, defaultCardH, defaultCardH, defaultCardH };
	/**
	 * highlightImage is laid over cursor and selected cards, movingImage is the card drawn at
	 * moveX, moveY during animateReturn, and xImage marks an empty free cell.
	 */
	Image highlightImage, movingImage, xImage;
	/**
	 * pickIndex counts how many cards above the top card the cursor reaches; selectionDepth is the
	 * same count for the committed selection, so a selection holds selectionDepth + 1 cards.
	 */
	int moveX = 0, moveY = 0, pickIndex = 0, selectionDepth = 0;
	/**
	 * y of the first card of every column; touch hit-testing and animation targets use the same
	 * value.
	 */
	int stackPos = 64;
	/**
	 * animFromX and animFromY carry a point handed to the animations; sendTo is the pile
	 * animateReturn fills, a column index or a foundations index depending on selectedFoundation.
	 */
	int animFromX = 0, animFromY = 0, sendTo = 0;
	boolean doingAnimation = false;
	/**
	 * Held cards, lowest first; mStartPos* keep where the pointer went down and mPos* where each
	 * card is drawn during a drag.
	 */
	Card[] mActiveCards;
	int[] mStartPosX, mStartPosY, mPosX, mPosY;
	/**
	 * True between pointer press and release.
	 */
	boolean mPlayerDown = false;
	int numDrags = 0;
	/**
	 * playerDragging turns true only after the pointer has moved far enough and the held cards
	 * have been lifted off their pile.
	 */
	boolean playerDragging = false, mDoingHandAnim = false;
	// Target column of a stack move, restored by animateMove()
	int targetCol = -1;
	Image aceBackground;
	boolean mDoingAnim = false;
	/**
	 * Text of the free-cell limit box while it is shown; null otherwise.
	 */
	String cardLimitMessage = null;
	Graphics imageGraphics;
	/**
	 * Result of a fresh deal; element 0 is the array of column Vectors.
	 */
	Vector deal;
	/**
	 * rowY[0] is the y that separates top-row touches from column touches; rowY[1] is the y of the
	 * top row.
	 */
	int[] rowY = new int[2];
	/**
	 * statsSaved stops checkGameOver from writing the win statistics a second time.
	 */
	boolean mImagesAreSet = false, gameWon = false, statsSaved = false, showMovingCard = false;
	/**
	 * animateReturn takes animLength steps with animDelay ms between them, about 160 ms per
	 * animation.
	 */
	int animLength = 8, animDelay = 20, topMargin = 0;
	/**
	 * pickCol is the cursor pile 0 to 7; pickRow is 0 for free cells and aces or 1 for the
	 * columns.
	 */
	int pickCol, pickRow, spread;

	/**
	 * Builds the board from the saved game when one exists, otherwise from a fresh deal that is
	 * saved at once so GameStore.hasStack finds it next time, then loads the images.
	 */
	public FreeCellCanvas(Solitaire midlet, Display screen) {
		super(midlet, screen);
		// Slots 0 to 3 are free cells, 4 to 7 ace piles.
		foundations = new Card[8];
		spread = 3;
		// The cursor starts on column 3 of the columns row.
		pickRow = 1;
		pickCol = 3;
		cardImageCache = GameStore.loadCardImages(1);
		if (GameStore.hasStack("FreeCell")) {
			freshDeal = false;
			loadGame();
			// Elapsed seconds are rebuilt from the stored start time rather than counted from
			// zero.
			elapsedTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
		} else {
			deal = GameStore.dealTableau(deck.getCards(), 1);
			tableaus = (Vector[]) deal.elementAt(0);
			saveRecord();
			startTime = (int) System.currentTimeMillis();
		}

		try {
			highlightImage = Image.createImage("/cards/1/color_overlay2.png");
			xImage = Image.createImage("/cards/1/xCard.png");
			aceBackground = Image.createImage("/cards/1/acesBackground.png");
			backgroundImage = Image.createImage("/s" + (midlet.theme + 1) + "_back.jpg");
			for (int i = 0; i < 8; i++)
				for (int j = 0; j < tableaus[i].size(); j++) {
					// The image key is rank + suit * 13 as a string; rank 5 of suit 2, for
					// example, looks up "31".
					Card card = (Card) tableaus[i].elementAt(j);
					((Card) tableaus[i].elementAt(j)).image = (Image) cardImageCache.get("" + (card.rank + (card.suit * 13)));
				}
		} catch (IOException e) {
			// A failed image load is only logged and the constructor still completes.
			System.out.println("IOException" + e);
		}
	}

	/**
	 * Redraws the board, then the animated or dragged cards, then the soft-key buttons and the
	 * info boxes, so later boxes cover earlier ones.
	 */
	protected final void paint(Graphics g) {
		canvasWidth = getWidth();
		canvasHeight = getHeight();

		// Set up canvas
		if (!mImagesAreSet) {
			UiRenderer.loadImages();
			mImagesAreSet = true;
			attachGraphics(g);
			imageGraphics = g;
		}

		// While paused only the buttons, the dragged cards and the info boxes are drawn.
		if (!paused) {
			// cardH is rebuilt each time so a column that got shorter gets its normal spacing
			// back.
			for (int index = 0; index < cardH.length; index++) {
				cardH[index] = defaultCardH;
			}
			// Squeeze long columns so they fit on the screen
			for (int i = 0; i < tableaus.length; i++) {
				int tempHeight = 0;
				if (tableaus[i].size() != 0) {
					System.out.println("h + stackPos " + canvasHeight + " " + stackPos);
					// A column of n cards gets at most 190 / n px per card: with 12 cards that is
					// 15 px, so its last card starts at 64 + 11 * 15 = 229, while 10 cards keep 18
					// because 190 / 10 = 19.
					if ((tempHeight = (190 / tableaus[i].size())) < cardH[i])
						cardH[i] = tempHeight;
				}
			}
			// Paint background of screen
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, canvasWidth, canvasHeight);
			g.setColor(125, 125, 124);
			g.drawImage(backgroundImage, 0, 16, Graphics.TOP | Graphics.LEFT);
			// Paint the upper banner, showing time, moves and score
			UiRenderer.drawTimeBar(g, this, elapsedTime, moveCount, score);
			// Paint the tableaus
			drawGameTableau(g, stackPos);
			// drawGameTableau leaves 152 in rowY[0] and this overrides it, so pointerPressed sees
			// 61.
			rowY[0] = 61;
			// Paint the free cells and the aces
			drawFreeCells(g, 19);
			drawFoundations(g, 19);
			if (mDoingAnim || showMovingCard)
				g.drawImage(movingImage, moveX, moveY, Graphics.TOP | Graphics.LEFT);

			// The hand animation draws the held cards as a column at moveX, moveY, one
			// defaultCardH apart.
			if (mDoingHandAnim)
				for (int index = 0; index < mActiveCards.length; index++) {
					g.drawImage(mActiveCards[index].image, moveX, (moveY + (defaultCardH * index)), Graphics.TOP | Graphics.LEFT);
					g.drawImage(highlightImage, moveX, (moveY + (defaultCardH * index)), Graphics.TOP | Graphics.LEFT);
				}
		}
		drawButtons(g);

		if (gameWon) {
			UiRenderer.drawInfoBox(g, this, "Вы выиграли!");
		}
		// Dragged cards are anchored by their bottom centre at the pointer and raised 20 px plus 5
		// px per card, so a three-card drag sits 35 px above the finger.
		if (playerDragging) {
			for (int index = 0; index < mActiveCards.length; index++) {
				g.drawImage(mActiveCards[index].image, mPosX[index], (mPosY[index] - 20 - mActiveCards.length * 5), Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(highlightImage, mPosX[index], (mPosY[index] - 20 - mActiveCards.length * 5), Graphics.BOTTOM | Graphics.HCENTER);
			}
		}

		// Boxes are drawn in this order; a later one covers an earlier one.
		if (invalidMoveShown)
			UiRenderer.drawInfoBox(g, this, "Недопустимый ход!");
		if (cardLimitMessage != null)
			UiRenderer.drawInfoBox(g, this, cardLimitMessage);
		if (message != null)
			UiRenderer.drawInfoBox(g, this, message);
	}

	/**
	 * Draws each column from its first card down at y = h with cardH spacing, adding the cursor
	 * overlay from the cursor card to the top card and the blinking overlay over a selected run.
	 */
	private void drawGameTableau(Graphics g, int h) {
		for (int i = 0; i < 8; i++) {
			// Highlight an empty selected column
			if ((pickRow == 1) && (pickCol == i) && (tableaus[i].size() == 0) && (selectedTableau != pickCol)) {
				System.out.println("Overlay 1");
				g.drawImage(highlightImage, (spread * i) + (columnWidth * i), h, Graphics.TOP | Graphics.LEFT);
			}
			for (int j = 0; j < tableaus[i].size(); j++) {
				if (((Card) tableaus[i].elementAt(j)).image != null) {
					int topStackY = 0;
					// In a squeezed column the card just below the topmost cursor card is pushed
					// down by 18 - cardH so the cursor card shows a full 18 px strip; with cardH
					// 15 the push is 3 px, and later cards are not pushed.
					if (cardH[i] < 18 && pickIndex > 0 && j == tableaus[i].size() - pickIndex && i == pickCol)
						topStackY = (18 - cardH[i]);
					g.drawImage(((Card) tableaus[i].elementAt(j)).image, (spread * i) + (columnWidth * i), h + cardH[i] * j
						+ topStackY, Graphics.TOP | Graphics.LEFT);
					// The cursor overlay covers indices from size - 1 - pickIndex to the top card;
					// it is left off the selected column unless in touch mode without a drag, and
					// off while the hand animation runs.
					if ((pickRow == 1) && (pickCol == i) && (j >= (tableaus[i].size() - 1 - pickIndex))
						&& ((selectedTableau != pickCol) || (touchInput && (!playerDragging))) && !mDoingHandAnim)
						g.drawImage(highlightImage, (spread * i) + (columnWidth * i), h + cardH[i] * j + topStackY, Graphics.TOP | Graphics.LEFT);
					// The blink covers selectionDepth + 1 cards and ignores topStackY.
					if (selectedTableau == i && selectionBlinkOn && (j >= tableaus[i].size() - 1 - selectionDepth))
						g.drawImage(highlightImage, (spread * i) + (columnWidth * i), h + cardH[i] * j, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		rowY[0] = 152;
	}

	/** Draw the free cells */
	private void drawFreeCells(Graphics g, int h) {
		for (int i = 0; i < 4; i++) {
			Image image;
			// An empty cell shows xImage.
			if (foundations[i] == null)
				image = xImage;
			else
				image = foundations[i].image;

			g.drawImage(image, (spread * i) + (columnWidth * i), h, Graphics.TOP | Graphics.LEFT);
			// The cursor overlay is left off the selected cell unless touch input is active
			// without a drag; the blink below marks the selection instead.
			if ((pickRow == 0) && (pickCol == i) && (selectedFoundation != pickCol || (touchInput && (!playerDragging))))
				g.drawImage(highlightImage, (spread * i) + (columnWidth * i), h, Graphics.TOP | Graphics.LEFT);
			if (selectedFoundation == i && selectionBlinkOn)
				g.drawImage(highlightImage, (spread * i) + (columnWidth * i), h, Graphics.TOP | Graphics.LEFT);
		}
		rowY[1] = h;
	}

	/** Draw the aces */
	private void drawFoundations(Graphics g, int h) {
		for (int i = 0; i < 4; i++) {
			Image image;
			if (foundations[4 + i] != null)
				image = foundations[4 + i].image;
			else
				image = aceBackground;

			// Ace pile i is slot 4 + i, drawn at pile position 4 + i, so the first pile is at x
			// 120.
			g.drawImage(image, (spread * (4 + i)) + (columnWidth * (4 + i)), h, Graphics.TOP | Graphics.LEFT);
			if ((pickRow == 0) && (pickCol == 4 + i))
				g.drawImage(highlightImage, (spread * (4 + i)) + (columnWidth * (4 + i)), h, Graphics.TOP | Graphics.LEFT);
		}
		rowY[1] = h;
	}

	/** Double press: send the selected card to the aces or to the first column that takes it */
	private void doubleTapMove() {
		System.out.println("row, col " + pickRow + " " + pickCol + " " + selectionDepth);
		// A double press on an empty free cell or empty ace pile does nothing.
		if ((pickRow == 0) && (foundations[pickCol] == null)) {
			System.out.println("REPEAT RETURN");
			return;
		}

		// Start point for the animation: the cursor card of a column, or y 24 for the top row.
		animFromX = (spread * pickCol) + (columnWidth * pickCol);
		if (pickRow == 1)
			animFromY = stackPos + (cardH[pickCol] * (tableaus[pickCol].size() - 1 - pickIndex));
		else
			animFromY = 24;

		System.out.println("selectedTableau pickIndex col row size  " + selectedTableau + " " + selectionDepth + " " + pickCol + " " + pickRow + " "
			+ tableaus[pickCol].size());
		// The move methods tried below clear selectedTableau and selectedFoundation, so the source
		// is saved here and put back before each try.
		int colTemp = pickCol;
		int depthBefore = selectionDepth;
		int foundationNumber = selectedFoundation;
		if ((pickCol >= 0) && (tableaus[pickCol].size() == 0) && (pickRow == 1)) {
			System.out.println("INVALID MOVE");
			selectedTableau = -1;
			selectedFoundation = -1;
			showInvalidMove();
			return;
		}
		// A single card tries the aces first; a run of several cards, or a card the aces refuse,
		// tries columns 0 to 7 as targets in turn.
		if ((selectionDepth != 0) || !moveTopToAces()) {
			for (int i = 0; i < 8; i++) {
				// Restored on every pass because the previous try cleared it.
				selectedTableau = colTemp;
				selectedFoundation = foundationNumber;
				pickCol = i;
				System.out.println("col row " + pickCol + " " + pickRow);
				sendTo = i;
				if ((pickRow == 1) && moveStackToStack())
					break;
				if ((pickRow == 0) && moveFreeCellToStack()) {
					selectedTableau = -1;
					break;
				}

				// When no column took a column card, it goes to the first empty free cell if there
				// is one, otherwise the move is shown as invalid.
				if ((i == 7) && (pickRow == 1)) {
					System.out.println("c4");
					if ((foundations[0] == null) || (foundations[1] == null) || (foundations[2] == null) || (foundations[3] == null)) {
						// Fall back to the first free cell
						for (int k = 0; k < 4; k++)
							if (foundations[k] == null) {
								selectedTableau = colTemp;
								selectionDepth = depthBefore;
								pickCol = k;
								pickRow = 0;
								selectedFoundation = -1;
								autoMoveCard();
								break;
							}
						// At i == 7 this continue ends the loop.
						continue;
					}
					selectedTableau = -1;
					selectedFoundation = -1;
					showInvalidMove();
				}
			}

			System.out.println("c3 " + selectionDepth);
			// Unless selectedTableau is 1, the cursor goes back to the starting column in the
			// columns row.
			if (selectedTableau != 1) {
				pickRow = 1;
				pickCol = colTemp;
			}
		}
		selectedTableau = -1;
	}

	/**
	 * Time of the last lone fire press or tap, 0 when the next press cannot form a double press.
	 */
	long lastPressTime = 0;
	/**
	 * Set after the card-limit message so a quick second fire press is not taken as a double
	 * press.
	 */
	boolean keyRepeatPending = false;

	/**
	 * Fire (-5) selects or moves, -1 to -4 move the cursor up, down, left and right, and -6 and -7
	 * go to handleKeyPress; a second fire press within 500 ms of the first calls doubleTapMove
	 * instead.
	 */
	public final synchronized void keyPressed(int keyCode) {
		// Any key except the two soft keys turns touch mode off; soft keys leave it as it is,
		// since bottom-bar taps arrive here as -6 and -7.
		if (((keyCode != -6) && (keyCode != -7)) || !touchInput)
			touchInput = false;

		// After a win only -6 is handled.
		if (gameWon && (keyCode != -6))
			return;
		// Any other key clears lastPressTime, so fire, another key, fire is not a double press.
		if (keyCode != -5)
			lastPressTime = 0;
		else if (((lastPressTime != 0) && ((System.currentTimeMillis() - lastPressTime) < 500) && (keyCode == -5))) {
			System.out.println("DOING KEY REPEAT");
			if (!keyRepeatPending)
				doubleTapMove();
			return;
		} else if (keyCode == -5) {
			lastPressTime = System.currentTimeMillis();
			System.out.println("keyCode -5 " + selectionDepth + " " + pickIndex);
		}
		// Only the first matching branch runs and their conditions overlap, so the order decides
		// the action.
		if (keyCode == -5) {
			keyRepeatPending = false;
			System.out.println("selectedTableau col row pickIndex " + selectedTableau + " " + pickCol + " " + pickRow + " " + selectionDepth);
			if ((selectedTableau == pickCol) && (pickRow != 0)) {
				// Same column pressed twice: drop the selection
				System.out.println("c1 ");
				selectedTableau = -1;
				repaint();
				return;
			} else if ((pickRow == 1) && (selectedTableau != -1)) {
				System.out.println("c2");
				if (!moveStackToStack()) {
					showInvalidMove();
					selectedTableau = -1;
				}
			} else if ((pickRow == 0) && (pickCol > 3) && ((selectedTableau != -1) || (selectedFoundation != -1))) {
				System.out.println("c3");
				animFromX = (spread * selectedTableau) + (columnWidth * selectedTableau);
				if (pickRow == 0)
					System.out.println("c31");
				animFromY = 24;
				if (!moveHeldToAces()) {
					System.out.println("notMove toAce");
					showInvalidMove();
					selectedTableau = -1;
					repaint();
				}
				System.out.println("c32");
			} else if ((pickRow == 0) && (selectedTableau != -1) && (foundations[pickCol] == null)) {
				System.out.println("c4");
				autoMoveCard();
			} else if ((pickRow == 1) && (selectedFoundation == -1)) {
				System.out.println("c5 " + selectionDepth + " " + pickIndex);
				int spaces = 0;
				for (int k = 0; k < 4; k++) {
					if (foundations[k] == null)
						spaces++;
				}
				// A run of n cards needs n - 1 empty cells; with 2 empty cells pickIndex may be at
				// most 2, so pickIndex 3 (four cards) shows a message naming 3 cards.
				if (pickIndex > spaces) {
					cardLimitMessage = "You only have enough free cells to move " + (spaces + 1) + " " + "card(s).";
					repaint();
					// serviceRepaints puts the message on screen before the thread sleeps for 1.2
					// s.
					serviceRepaints();
					try {
						Thread.currentThread().sleep(1200);
					} catch (InterruptedException ie) {
					}
					// The sleep is added to lastPressTime so the 500 ms double-press window starts
					// after the message.
					if (lastPressTime != 0)
						lastPressTime += 1200;
					cardLimitMessage = null;
					repaint();
					serviceRepaints();
					keyRepeatPending = true;
				} else {
					// Commit the selection and start its blink.
					selectedTableau = pickCol;
					selectionDepth = pickIndex;
					startTableauBlink();
					freshDeal = false;
				}
			} else if ((pickRow == 0) && (selectedTableau == -1) && (pickCol < 4) && (foundations[pickCol] != null)) {
				System.out.println("c6");
				if (selectedFoundation == -1) {
					selectedFoundation = pickCol;
					freshDeal = false;
					startFoundationBlink();
				} else
					selectedFoundation = -1;
			} else if (pickRow == 1) {
				System.out.println("c7");
				sendTo = pickCol;
				if (!moveFreeCellToStack())
					showInvalidMove();
			} else if ((pickRow == 0) && (selectedFoundation != -1) && (pickCol > 3)) {
				System.out.println("c8");
				moveCellToAces();
			}
			// Checked after every fire press; a win also records the statistics once.
			checkGameOver();
			System.out.println("pI1 " + selectionDepth);
		}
		// Move left, wrapping
		else if (keyCode == -3) {
			// Changing pile puts the cursor back on the top card.
			pickIndex = 0;
			if (pickRow == 0) {
				if (pickCol > 0)
					pickCol--;
				else
					pickCol = 7;
			} else {
				if (pickCol > 0)
					pickCol--;
				else
					pickCol = 7;
			}
		}
		// Move Right, wrapping
		else if (keyCode == -4) {
			pickIndex = 0;
			if (pickRow == 0) {
				if (pickCol < 7)
					pickCol++;
				else
					pickCol = 0;
			} else {
				if (pickCol < 7)
					pickCol++;
				else
					pickCol = 0;
			}
		}
		// Move up
		else if (keyCode == -1) {
			// In the columns row up moves one card deeper until the first card, then jumps to the
			// top row; with a selection it jumps straight up.
			int currentIndex = tableaus[pickCol].size() - 1;
			if (pickRow > 0) {
				if (selectedTableau == -1) {
					if (pickIndex < currentIndex)
						pickIndex++;
					else {
						pickIndex = 0;
						pickRow = 0;
					}
				} else
					pickRow = 0;
			}
		}
		// Move down
		else if (keyCode == -2) {
			// Down first walks pickIndex back to the top card, then moves from the top row to the
			// columns; from the columns row it wraps to the top row and clamps pickCol to the free
			// cells 0 to 3.
			if (pickIndex > 0)
				pickIndex--;
			else if (pickRow < 1) {
				pickRow++;
			} else {
				pickRow = 0;
				int i = 0;
				// When column 0 is empty pickCol moves to the first non-empty column, stopping at
				// 7; otherwise it keeps its value before the clamp.
				while ((tableaus[i].size() == 0) && (i < 7))
					pickCol = ++i;
				if (pickCol > 3)
					pickCol = 3;
			}
		}
		// Soft keys go to handleKeyPress after the cursor logic.
		if ((keyCode == -6) || (keyCode == -7))
			handleKeyPress(keyCode);
		repaint();
	}

	public final void keyReleased(int keyCode) {
	}

	protected final void hideNotify() {
		// pointerDragged took the held cards off their pile, so they are put back before pausing.
		if ((mActiveCards != null) && (playerDragging)) {
			animateDrop(1, 1, 1, 1);
			playerDragging = false;
		}
		pause();
	}

	protected final void showNotify() {
		resume();
	}

	/**
	 * A tap in the bottom bar acts as a soft key and a tap within 500 ms of the last one is a
	 * double press; otherwise the tap moves the cursor, sets a selection and fills mActiveCards
	 * and the position arrays for a possible drag, or moves a selected cell's card onto the tapped
	 * column.
	 */
	protected final void pointerPressed(int x, int y) {
		// An unfinished drag is put back first, since its cards are off the board.
		if ((mActiveCards != null) && (playerDragging)) {
			animateDrop(1, 1, 1, 1);
			playerDragging = false;
		}
		mActiveCards = null;
		mPlayerDown = true;
		numDrags = 0;
		if (doingAnimation)
			return;
		touchInput = true;

		// Taps on the bottom bar act as soft keys
		if (y > canvasHeight - 30 - 10) {
			if (x < 80)
				keyPressed(-6);
			else {
				if (x <= canvasWidth - 80)
					return;
				keyPressed(-7);
			}
			return;
		}
		if (gameWon)
			return;
		freshDeal = false;
		if ((lastPressTime != 0) && ((System.currentTimeMillis() - lastPressTime) < 500)) {
			doubleTapMove();
			return;
		}
		lastPressTime = System.currentTimeMillis();
		// Above y 51 (rowY[0] - 10) lies the row of free cells and aces.
		if (y < rowY[0] - 10) {
			System.out.println("at freecells and aces");
			// Cells 0 to 3 span x 0-29, 30-59, 60-89 and 90-119; with no column selected a tap
			// selects the cell and sets up a one-card drag of its card.
			if (x < spread * 1 + this.columnWidth * 1) {
				System.out.println("at 1");
				pickCol = 0;
				pickRow = 0;
				if (selectedTableau == -1) {
					selectedFoundation = 0;
					mActiveCards = new Card[1];
					mStartPosX = new int[1];
					mStartPosY = new int[1];
					mPosX = new int[1];
					mPosY = new int[1];
					mActiveCards[0] = foundations[0];
				}
			} else if (x < spread * 2 + this.columnWidth * 2) {
				pickCol = 1;
				pickRow = 0;
				if (selectedTableau == -1) {
					selectedFoundation = 1;
					mActiveCards = new Card[1];
					mStartPosX = new int[1];
					mStartPosY = new int[1];
					mPosX = new int[1];
					mPosY = new int[1];
					mActiveCards[0] = foundations[1];
				}
			} else if (x < spread * 3 + this.columnWidth * 3) {
				pickCol = 2;
				pickRow = 0;
				if (selectedTableau == -1) {
					selectedFoundation = 2;
					mActiveCards = new Card[1];
					mStartPosX = new int[1];
					mStartPosY = new int[1];
					mPosX = new int[1];
					mPosY = new int[1];
					mActiveCards[0] = foundations[2];
				}
			} else if (x < spread * 4 + this.columnWidth * 4) {
				pickCol = 3;
				pickRow = 0;
				if (selectedTableau == -1) {
					selectedFoundation = 3;
					mActiveCards = new Card[1];
					mStartPosX = new int[1];
					mStartPosY = new int[1];
					mPosX = new int[1];
					mPosY = new int[1];
					mActiveCards[0] = foundations[3];
				}
			} else {
				// Past x 120 the pile is x / 30, so x 150 gives ace pile 5.
				pickCol = x / (spread + this.columnWidth);
				pickRow = 0;
			}
			// An ace pile or empty cell tapped with no column selected clears the selection and
			// ends here.
			if ((pickRow == 0) && ((pickCol > 3) || (foundations[pickCol] == null)) && (selectedTableau == -1)) {
				selectedTableau = -1;
				selectedFoundation = -1;
				return;
			}

			// With a column selected the tap moves its card or run to the tapped cell or ace pile.
			if (selectedTableau != -1)
				autoMoveCard();
			else
				for (int j = 0; j < mActiveCards.length; j++) {
					mStartPosX[j] = x;
					// Drag start y for a cell is 18 plus the card image height.
					mStartPosY[j] = (18 + mActiveCards[0].image.getHeight());
				}
			selectedTableau = -1;
		} else if (y < canvasHeight) {
			System.out.println("at stacks");
			// Empty free cells limit how many cards may be picked up.
			int spaces = 0;
			for (int k = 0; k < 4; k++) {
				if (foundations[k] == null)
					spaces++;
			}
			for (int i = 0; i < 8; i++) {
				// Column i is the first whose right edge, 30 * (i + 1), lies beyond x.
				if (x >= spread * (i + 1) + this.columnWidth * (i + 1))
					continue;
				System.out.println("i " + i);
				pickCol = i;
				pickRow = 1;
				if (selectedTableau == pickCol)
					selectedTableau = -1;
				// No cell selected: select this column and work out how deep the tap reached.
				if (selectedFoundation == -1) {
					selectedTableau = i;
					if (tableaus[pickCol].size() == 0) {
						mActiveCards = null;
						return;
					}
					selectedTableau = pickCol;
					// y of the column's top card.
					int touchBottom = (tableaus[pickCol].size() - 1) * cardH[pickCol] + stackPos;
					selectedTableau = pickCol;
					System.out.println("bottom  stackPos test " + touchBottom + " " + stackPos + " " + (y - 20));
					// Find the card under the pointer, counting from the bottom
					for (int j = 0; j < tableaus[pickCol].size(); j++) {
						int touchYTemp = j * cardH[pickCol];
						System.out.println("j test2 cardH[col]" + j + " " + touchYTemp + cardH[pickCol]);
						// Depth is the first j at which y - 20 passes the card j places above the
						// top: with 5 cards at 18 px touchBottom is 136, and a tap at y 120 gives
						// 100, which first passes 136 - 3 * 18 = 82 at j = 3.
						if ((y - 20) > (touchBottom - (j * cardH[pickCol]))) {
							pickIndex = j;
							selectionDepth = j;
							break;
						}
					}
					System.out.println("cardIndex " + pickIndex);

					// Depth is capped at the number of empty cells; with one empty cell depth 3
					// becomes 1 and the message names 2 cards.
					if (pickIndex > spaces) {
						pickIndex = spaces;
						selectionDepth = spaces;
						int selectable = pickIndex + 1;
						cardLimitMessage = "You only have enough free cells to select " + selectable + " " + "card(s).";
						repaint();
						serviceRepaints();
						try {
							Thread.currentThread().sleep(1200);
						} catch (InterruptedException ie) {
						}
						cardLimitMessage = null;
						repaint();
						serviceRepaints();
					}

					System.out.println("cardIndex2 " + pickIndex);
					mActiveCards = new Card[selectionDepth + 1];
					mStartPosX = new int[selectionDepth + 1];
					mStartPosY = new int[selectionDepth + 1];
					mPosX = new int[selectionDepth + 1];
					mPosY = new int[selectionDepth + 1];
					// mActiveCards is filled from the lowest selected card up to the top card.
					for (int k = 0; k < selectionDepth + 1; k++) {
						mActiveCards[k] = ((Card) tableaus[selectedTableau]
							.elementAt(tableaus[i].size() - 1 - pickIndex + k));
					}
					break;
				}
				// With a cell selected the tap moves the cell's card onto this column instead.
				sendTo = pickCol;
				moveFreeCellToStack();
				break;
			}
			// Each held card starts one cardH below the one before, measured from the tap.
			for (int j = 0; mActiveCards != null && j < mActiveCards.length; j++) {
				mStartPosX[j] = x;
				mStartPosY[j] = (y + (cardH[pickCol] * j));
			}
		}

		repaint();
	}

	/**
	 * Starts a drag once the pointer has moved far enough, lifting the held cards off their pile,
	 * and afterwards keeps them under the pointer.
	 */
	protected final void pointerDragged(int x, int y) {
		System.out.println("num drags " + numDrags);
		// Nothing to drag unless pointerPressed filled mActiveCards.
		if ((mActiveCards == null) || (mActiveCards.length == 0))
			return;
		if (mPlayerDown)
			numDrags++;
		if (numDrags > -1) {
			freshDeal = false;

			if (doingAnimation)
				return;

			// Moves over the bottom bar are ignored.
			if (y > canvasHeight - 30 - 10)
				return;

			// Before a drag starts, a move of under 20 px on both axes (both squared distances
			// under 400) still counts as a tap.
			if (playerDragging) {
				for (int i = 0; i < mActiveCards.length; i++) {
					mPosX[i] = x;
					// During a drag the cards hang down from the pointer at defaultCardH
					// intervals.
					mPosY[i] = (y + defaultCardH * i);
				}
			} else {
				// Start the drag only after a minimum distance, so that taps don't drag
				if ((((mStartPosX[0] - x) * (mStartPosX[0] - x)) < 400) && ((mStartPosY[0] - y) * (mStartPosY[0] - y) < 400))
					playerDragging = false;
				else if ((selectedTableau != -1) || (selectedFoundation != -1)) {
					// Lift the cards off their pile while dragging
					for (int i = 0; i < mActiveCards.length; i++) {
						// One top card of the column is removed per held card, so the column loses
						// exactly the held run; a cell is just emptied.
						if (selectedTableau != -1) {
							mPosX[i] = x;
							mPosY[i] = (y + (cardH[selectedTableau] * i));
							tableaus[selectedTableau].removeElementAt((tableaus[selectedTableau].size() - 1));
						} else if (selectedFoundation != -1) {
							mPosX[i] = x;
							mPosY[i] = y;
							foundations[selectedFoundation] = null;
						}
					}
					// From here paint draws the held cards, which are in no pile until dropped or
					// put back.
					playerDragging = true;
				}
			}
			repaint();
		}
	}

	/**
	 * Finishes a drag: the target pile comes from x, y above 84 (stackPos + topMargin + 20) counts
	 * as the top row, and the moves that fit the source are tried; a failed drop puts the cards
	 * back through animateDrop.
	 */
	protected final void pointerReleased(int x, int y) {
		mPlayerDown = false;
		if (doingAnimation)
			return;
		repaint();
		System.out.println("did not return");
		int cardX = 0;
		int cardY = 0;
		// Position the held cards came from, used when they go back
		for (int index = 0; index < 8; index++) {
			if ((mStartPosX != null) && (mStartPosX[0] < ((spread * (index + 1)) + (this.columnWidth * (index + 1))))) {
				int bottom = (tableaus[pickCol].size() - 1) * cardH[pickCol] + stackPos;
				for (int j = 0; j < tableaus[pickCol].size(); j++)
					if (mStartPosY[0] > (bottom - (j * cardH[pickCol]))) {
						cardY = (bottom - (j * cardH[pickCol]));
						break;
					}
				cardX = ((spread * index) + (this.columnWidth * index));
				break;
			}
		}
		if (playerDragging) {
			playerDragging = false;
			for (int i = 0; i < 8; i++) {
				// The target is the first pile whose right edge is at or beyond x; past the last
				// edge pickCol keeps its value.
				if (x <= ((spread * (i + 1)) + (this.columnWidth * (i + 1)))) {
					pickCol = i;
					break;
				}
			}

			if (y < stackPos + topMargin + 20) {
				int col = pickCol;
				System.out.println("AT ACES");

				// The held card came from a free cell.
				if (selectedFoundation != -1) {
					// An ace can go into any empty slot 0 to 7 under the pointer, and the cell it
					// came from is cleared.
					if ((foundations[pickCol] == null) && (mActiveCards[0].rank == Card.ACE)) {
						System.out.println("A1");
						foundations[selectedFoundation] = null;
						foundations[pickCol] = mActiveCards[0];
						moveCount++;
						selectedFoundation = -1;
						selectedTableau = -1;
						saveRecord();
						repaint();
					} else if ((pickCol > 3) && canMoveToAce(mActiveCards[0], foundations[pickCol])) {
						System.out.println("A2");
						foundations[pickCol] = mActiveCards[0];
						moveCount++;
						selectedFoundation = -1;
						selectedTableau = -1;
						saveRecord();
						checkGameOver();
						repaint();
					} else {// Move back
						System.out.println("A3");
						// No fit in the top row: below y 16 the card is tried on the column under
						// the pointer first, otherwise it goes straight back.
						if (y > 16) {
							System.out.println("s3");
							if (!dropOnStack()) {
								System.out.println("Ohter multi1");
								animateDrop((x - (highlightImage.getWidth() / 2)), (y - 20 - 49), cardX, 19);
							}
						} else {
							animateDrop((x - (highlightImage.getWidth() / 2)), (y - 20 - 49), cardX, 19);
							selectedTableau = -1;
							repaint();
						}
					}
				} else if (!dropHeldOnCells()) {
					pickCol = col;
					if (!dropHeldOnStack()) {
						System.out.println("Ohter multi2");
						animateDrop((x - (highlightImage.getWidth() / 2)), (y - 20 - 49), cardX, cardY
							+ (defaultCardH * (1)));
					} else
						System.out.println("ACES multi");
				}

			} else {
				System.out.println("At stacks");
				// Lower area: the card or run is tried on the column under the pointer, else put
				// back.
				if (selectedFoundation != -1) {
					System.out.println("s1");
					if (!dropOnStack()) {
						System.out.println("Ohter multi1");
						animateDrop((x - (highlightImage.getWidth() / 2)), (y - 20 - 49), cardX, 19);
					}
				} else {
					System.out.println("s2");
					if (!dropHeldOnStack()) {
						System.out.println("Ohter multi2");
						animateDrop((x - (highlightImage.getWidth() / 2)), (y - 20 - 49), cardX, cardY
							+ (defaultCardH * (1)));
					}
				}
			}

		}
		checkGameOver();
	}

	/** Move the selected card(s) of a column to the free cells or the aces */
	private void autoMoveCard() {
		System.out.println("BEGIN MC " + pickIndex);

		boolean movedSuccessful = false;
		// A run needs one empty cell per card and must alternate and descend; cards go one at a
		// time from the column top into the first empty cell, so the top card lands in the
		// lowest-numbered empty cell.
		if (selectionDepth != 0) {
			int spaces = 0;
			for (int k = 0; k < 4; k++) {
				if (foundations[k] == null)
					spaces++;
			}

			// With selectionDepth 2, three empty cells are needed.
			if (spaces < selectionDepth + 1) {
				showInvalidMove();
				repaint();
				return;
			}

			boolean stackSuitsAlternate = false;
			// For depth 2 in a 6-card column, card 4 must stack on card 3 and card 5 on card 4.
			for (int k = 0; k < selectionDepth; k++) {
				Card bcTemp = ((Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1 - (selectionDepth - k)));
				Card bcTemp2 = ((Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1 - (selectionDepth - k) + 1));
				if (canStackOn(bcTemp2, bcTemp))
					stackSuitsAlternate = true;
				else {
					stackSuitsAlternate = false;
					break;
				}
			}

			if (stackSuitsAlternate) {
				for (int k = 0; k < (selectionDepth + 1); k++) {
					Card ccTemp = ((Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1));
					for (int i = 0; i < 4; i++) {
						if (foundations[i] == null) {
							foundations[i] = ccTemp;
							tableaus[selectedTableau].removeElementAt(tableaus[selectedTableau].size() - 1);
							break;
						}
					}
				}
			}
			// The selection is cleared whether or not the run moved.
			selectedTableau = -1;
			selectionDepth = 0;
			pickIndex = 0;
			repaint();
			saveRecord();
			return;
		}
		// A single card to a free cell: the cell must be empty; the card leaves the column here
		// and animateReturn stores it in foundations[sendTo].
		if ((tableaus[selectedTableau].size() != 0) && (selectedTableau != -1) && (pickCol < 4)) {
			if ((pickCol < 4) && (foundations[pickCol] != null)) {
				showInvalidMove();
				repaint();
				return;
			}
			Card ccTemp = ((Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1));
			tableaus[selectedTableau].removeElementAt(tableaus[selectedTableau].size() - 1);
			animFromX = (spread * selectedTableau) + (columnWidth * selectedTableau);
			animFromY = stackPos + (cardH[selectedTableau] * (tableaus[selectedTableau].size()) - 1);
			sendTo = pickCol;
			animateReturn(ccTemp, animFromX, animFromY, (spread * pickCol) + (columnWidth * pickCol), 19);
			selectedTableau = -1;
			selectionDepth = 0;
			pickIndex = 0;
			movedSuccessful = true;
		} else if ((tableaus[selectedTableau].size() != 0) && (selectedTableau != -1)) {
			Card bc = null;
			Card bc2 = (Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1);
			if (tableaus[selectedTableau].size() != 0)
				bc = foundations[pickCol];
			Card bc3 = (Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1);
			if (canMoveToAce(bc2, bc)) {
				foundations[pickCol] = bc3;
				tableaus[selectedTableau].removeElementAt(tableaus[selectedTableau].size() - 1);
				selectedTableau = -1;
				movedSuccessful = true;
			}
			selectionDepth = 0;
			pickIndex = 0;
			repaint();
			saveRecord();
		}
		if (!movedSuccessful)
			showInvalidMove();
		System.out.println("END MC " + pickIndex);
		repaint();
	}

	/** Animate a card from a free cell onto a column */
	private boolean moveFreeCellToStack() {
		// Returns true after moving; sendTo must already name the column, since animateReturn
		// appends to tableaus[sendTo] while selectedFoundation is still set.
		boolean moveDone = false;
		Card bc = selectedFoundation != -1 ? foundations[selectedFoundation] : null;
		Card bc2 = null;
		// An empty column leaves bc2 null, and canStackOn accepts any card onto null.
		if (tableaus[pickCol].size() != 0)
			bc2 = (Card) tableaus[pickCol].elementAt(tableaus[pickCol].size() - 1);
		if ((selectedFoundation != -1) && foundations[selectedFoundation] != null && canStackOn(bc, bc2)) {
			Card cc = foundations[selectedFoundation];
			foundations[selectedFoundation] = null;

			animFromX = (spread * pickCol) + (columnWidth * pickCol);
			// Here animFromY is the target y just past the column's top card: for 4 cards at 18 px
			// it is 64 + 72 - 1 = 135.
			animFromY = stackPos + (cardH[pickCol] * (tableaus[pickCol].size()) - 1);
			moveDone = true;
			animateReturn(cc, ((spread * selectedFoundation) + (columnWidth * selectedFoundation)), 19, animFromX, animFromY);
		}
		repaint();
		return moveDone;
	}

	/** Drop a card held from a free cell onto a column */
	private boolean dropOnStack() {
		// Places the held cell card straight onto the column under the pointer with no animation,
		// counting one move.
		boolean dropAcross = false;
		Card bc = mActiveCards[0];
		Card nextCard = null;
		if (tableaus[pickCol].size() != 0)
			nextCard = (Card) tableaus[pickCol].elementAt(tableaus[pickCol].size() - 1);
		if ((selectedFoundation != -1) && mActiveCards.length != 0 && canStackOn(bc, nextCard)) {
			foundations[selectedFoundation] = null;

			animFromX = (spread * pickCol) + (columnWidth * pickCol);
			animFromY = stackPos + (cardH[pickCol] * (tableaus[pickCol].size()) - 1);
			tableaus[pickCol].addElement(bc);
			selectedFoundation = -1;
			repaint();
			dropAcross = true;
			moveCount++;
			saveRecord();
		} else {
			dropAcross = false;
			repaint();
		}
		return dropAcross;
	}

	/** True if card may be put on destCard in a column (one lower, other colour) */
	private static boolean canStackOn(Card card, Card destCard) {
		// A null destination stands for an empty column and accepts any card, a king included.
		if (destCard == null) {
			System.out.println("CARD B is null");
			return true;
		} else if (card.rank == Card.KING)
			return false;
		else if ((card.rank == (destCard.rank) - 1) && (card.color != destCard.color))
			return true;
		else if ((card.rank == Card.ACE) && (destCard.rank == Card.TWO) && (card.color != destCard.color)) {
			return true;
		} else {
			return false;
		}
	}

	/** Put a card on the aces */
	private static boolean canMoveToAce(Card card, Card destCard) {
		// An empty pile takes only an ace; the two-on-ace clause checks rank alone, and other
		// cards need the next rank and the same suit as the pile's top.
		if ((destCard == null) && (card.rank != Card.ACE))
			return false;
		else if ((destCard == null) && (card.rank == Card.ACE)) {
			return true;
		} else if ((card.rank == (Card.TWO)) && (destCard.rank == Card.ACE))
			return true;
		else if ((((card.rank) - 1) == (destCard.rank)) && (card.suit == destCard.suit)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Moves the selection from selectedTableau onto column pickCol in one of three cases: a run
	 * onto an empty column, one card onto an empty column, or any selection onto a card it stacks
	 * on. The lifted cards go into mActiveCards and animateMove appends them to targetCol; when no
	 * case applies it returns false and the piles are unchanged.
	 */
	private boolean moveStackToStack() {
		boolean movedSuccessful = false;
		System.out.println("Move acreose selectedTableau pickIndex" + selectedTableau + " " + selectionDepth);
		if (tableaus[selectedTableau] == null)
			System.out.println("is null");
		System.out.println("BLAH @ " + tableaus[selectedTableau].size());
		// An empty source column cannot move.
		if (((selectedTableau != -1) && (tableaus[selectedTableau] == null)) || ((selectedTableau != -1) && (tableaus[selectedTableau].size() == 0))) {
			// No card selected
			System.out.println("RETURNGING FALSE");
			return false;
		}
		// animateMove reads the target from targetCol because selectedTableau is overwritten
		// below.
		targetCol = pickCol;
		Card bc;
		System.out.println("B1 ");
		// Several cards onto an empty column
		if ((selectedTableau != -1) && (tableaus[selectedTableau].size() != 0) && (tableaus[pickCol].size() == 0) && (selectionDepth != 0)) {
			System.out.println("Here 1");
			boolean stackSuitsAlternate = false;
			for (int k = 0; k < selectionDepth; k++) {
				bc = ((Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1 - (selectionDepth - k)));
				Card bcTemp2 = ((Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1 - (selectionDepth - k) + 1));
				if (canStackOn(bcTemp2, bc))
					stackSuitsAlternate = true;
				else {
					stackSuitsAlternate = false;
					break;
				}
			}

			mActiveCards = new Card[selectionDepth + 1];
			if (stackSuitsAlternate) {
				System.out.println("Here 2");
				// Every pass removes at the same index: in a 6-card column with depth 2, index 3
				// is removed three times, taking cards 3, 4 and 5 in order.
				for (int k = 0; k < (selectionDepth + 1); k++) {
					bc = ((Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1 - (selectionDepth - k)));
					mActiveCards[k] = bc;
					tableaus[selectedTableau].removeElementAt(tableaus[selectedTableau].size() - 1 - (selectionDepth - k));
				}
				animFromX = (spread * selectedTableau) + (columnWidth * selectedTableau);
				animFromY = stackPos + (cardH[selectedTableau] * tableaus[selectedTableau].size() - 1);
				selectedTableau = pickCol;

				animateMove(animFromX, animFromY, (spread * pickCol) + (columnWidth * pickCol), stackPos
					+ (cardH[pickCol] * (tableaus[pickCol].size() - 1)));

				movedSuccessful = true;
				repaint();
				selectionDepth = 0;
				System.gc();
			}
			return movedSuccessful;
		}
		System.out.println("B2 ");

		// A single card onto an empty column
		if ((selectedTableau != -1) && (tableaus[selectedTableau].size() != 0) && (tableaus[pickCol].size() == 0)) {
			System.out.println("Here 3");
			System.out.println("Here 4");
			bc = ((Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1));
			tableaus[selectedTableau].removeElementAt(tableaus[selectedTableau].size() - 1);
			mActiveCards = new Card[1];
			mActiveCards[0] = bc;
			animFromX = (spread * selectedTableau) + (columnWidth * selectedTableau);
			animFromY = stackPos + (cardH[selectedTableau] * tableaus[selectedTableau].size() - 1);
			selectedTableau = pickCol;
			animateMove(animFromX, animFromY, (spread * pickCol) + (columnWidth * pickCol), stackPos
				+ (cardH[pickCol] * (tableaus[pickCol].size() - 1)));
			repaint();
			selectionDepth = 0;
			pickIndex = 0;
			System.gc();
			return true;
		}
		System.out.println("B3" + " selectedTableau pickIndex col  " + selectedTableau + " " + selectionDepth + " " + pickCol);
		// bc2 is the lowest selected card, which must stack on the target's top card.
		Card bc2 = ((Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1 - selectionDepth));
		Card bc3 = ((Card) tableaus[pickCol].elementAt(tableaus[pickCol].size() - 1));
		System.out.println("B4 ");
		if ((tableaus[selectedTableau].size() != 0) && (selectedTableau != -1) && canStackOn(bc2, bc3)) {
			System.out.println("Here 5");
			Card ccTemp2 = ((Card) tableaus[pickCol].elementAt(tableaus[pickCol].size() - 1));
			Card ccTemp;
			if (canStackOn((ccTemp = ((Card) tableaus[selectedTableau]
				.elementAt(tableaus[selectedTableau].size() - 1 - selectionDepth))), ccTemp2)) {
				boolean stackSuitsAlternate = false;

				// Move a stack of cards... check if they alternate and are descending
				if (selectionDepth != 0) {
					for (int k = 0; k < selectionDepth; k++) {
						Card bcTemp2 = (Card) tableaus[selectedTableau]
							.elementAt(tableaus[selectedTableau].size() - 1 - selectionDepth + k);
						Card bcTemp3 = (Card) tableaus[selectedTableau]
							.elementAt(tableaus[selectedTableau].size() - 1 - selectionDepth + k + 1);
						if (canStackOn(bcTemp3, bcTemp2))
							stackSuitsAlternate = true;
						else {
							stackSuitsAlternate = false;
							break;
						}
					}
				} else
					stackSuitsAlternate = true;

				if (stackSuitsAlternate) {
					System.out.println("Here 6");
					mActiveCards = new Card[1 + selectionDepth];
					// Removes at the same index each pass, lifting the run in order as above.
					for (int k = 0; k < 1 + selectionDepth; k++) {
						mActiveCards[k] = (Card) tableaus[selectedTableau]
							.elementAt(tableaus[selectedTableau].size() - 1 - (selectionDepth - k));
						tableaus[selectedTableau].removeElementAt(tableaus[selectedTableau].size() - 1 - (selectionDepth - k));
					}
					animFromX = (spread * selectedTableau) + (columnWidth * selectedTableau);
					System.out.println("selectedTableau" + selectedTableau);
					animFromY = stackPos + (cardH[selectedTableau] * tableaus[selectedTableau].size() - 1);
					System.out.println("selectedTableau" + selectedTableau);
					selectedTableau = pickCol;
					animateMove(animFromX, animFromY, (spread * pickCol) + (columnWidth * pickCol), stackPos
						+ (cardH[pickCol] * (tableaus[pickCol].size() + 1)));
					System.out.println("selectedTableau" + selectedTableau);
					movedSuccessful = true;
					selectionDepth = 0;
					repaint();
				}
			}
		}
		if (movedSuccessful) {
			System.out.println("SETTING PICK INDEX cardIndex" + pickIndex);
			pickIndex = 0;
			System.gc();
		}
		repaint();
		return movedSuccessful;
	}

	/** Drop the dragged column cards onto the column under the pointer */
	private boolean dropHeldOnStack() {
		System.out.println("at drop Across");
		boolean dropAcross = false;

		if (tableaus[selectedTableau] == null)
			return false;

		// The held cards were taken off their column in pointerDragged, so a success only appends
		// them; on false the caller puts them back.
		if ((selectedTableau != -1) && (mActiveCards.length != 0) && (tableaus[pickCol].size() == 0) && (selectionDepth != 0)) {
			System.out.println("p1");
			dropAcross = true;
			// Each held card must stack on the one before it.
			for (int i = 0; i < selectionDepth; i++) {
				Card bcTemp = mActiveCards[i];
				Card bcTemp2 = mActiveCards[i + 1];
				if (!canStackOn(bcTemp2, bcTemp)) {
					dropAcross = false;
					break;
				}
			}
			System.out.println("p1 descending " + dropAcross);
			if (dropAcross) {
				for (int i = 0; i < mActiveCards.length; i++) {
					tableaus[pickCol].addElement(mActiveCards[i]);
				}
				selectedTableau = -1;
				repaint();
				saveRecord();
				System.gc();
			}
			return dropAcross;
		}

		// A single card goes onto an empty column with no checks.
		if ((selectedTableau != -1) && (mActiveCards.length != 0) && (tableaus[pickCol].size() == 0)) {
			System.out.println("p2");
			tableaus[pickCol].addElement(mActiveCards[0]);

			selectedTableau = -1;
			repaint();
			saveRecord();
			System.gc();
			return true;
		}

		Card cc = mActiveCards[0];
		Card cc2 = ((Card) tableaus[pickCol].elementAt(tableaus[pickCol].size() - 1));
		if ((mActiveCards.length == 1) && (selectedTableau != -1) && canStackOn(cc, cc2)) {
			tableaus[pickCol].addElement(mActiveCards[0]);

			selectedTableau = -1;
			dropAcross = true;
			repaint();
			saveRecord();
		} else if ((mActiveCards.length != 0) && (selectedTableau != -1)) {
			System.out.println("p3");
			Card ccTemp2 = (Card) tableaus[pickCol].elementAt(tableaus[pickCol].size() - 1);
			Card ccTemp;
			if (canStackOn((ccTemp = mActiveCards[0]), ccTemp2))
				System.out.println("is descending alternating");
			// ccTemp and ccTemp2 do not change inside the loop, so every pass makes the same test
			// and the first passing one ends it.
			for (int i = 0; i < mActiveCards.length; i++) {
				// Look if cards in stack move successfully to base card
				if (canStackOn(ccTemp, ccTemp2)) {
					boolean stackSuitsAlternate = false;
					// Look that cards in stack alternate with each other
					for (int k = 0; k < mActiveCards.length - 1; k++) {
						Card bcTemp2 = mActiveCards[k];
						Card bcTemp3 = mActiveCards[k + 1];
						if (canStackOn(bcTemp3, bcTemp2))
							stackSuitsAlternate = true;
						else {
							stackSuitsAlternate = false;
							break;
						}
					}
					if (stackSuitsAlternate) {
						for (int k = 0; k < mActiveCards.length; k++) {
							tableaus[pickCol].addElement(mActiveCards[k]);
						}

						dropAcross = true;
						selectedTableau = -1;
						repaint();
						saveRecord();
						System.gc();
					}
					break;
				}
			}
		}
		repaint();
		if (dropAcross)
			System.gc();
		return dropAcross;
	}

	/** Move stack of cards, or single card to the free cells */
	private boolean dropHeldOnCells() {
		boolean dropHeldToCellsSuccessful = false;
		// Several held cards need one empty cell each and must alternate and descend; they fill
		// empty cells from slot 0 up, lowest card first, whatever slot is under the pointer.
		if ((mActiveCards.length > 1)) {
			int spaces = 0;
			for (int k = 0; k < 4; k++) {
				if (foundations[k] == null)
					spaces++;
			}
			if (spaces < mActiveCards.length)
				return false;
			else {
				boolean stackSuitsAlternate = false;
				for (int i = 0; i < mActiveCards.length - 1; i++) {
					Card bcTemp = mActiveCards[i];
					Card bcTemp2 = mActiveCards[i + 1];
					if (canStackOn(bcTemp2, bcTemp))
						stackSuitsAlternate = true;
					else {
						stackSuitsAlternate = false;
						break;
					}
				}
				if (stackSuitsAlternate) {
					for (int i = 0; i < mActiveCards.length; i++) {
						Card bcTemp = mActiveCards[i];
						for (int j = 0; j < 4; j++) {
							if (foundations[j] == null) {
								foundations[j] = bcTemp;
								break;
							}
						}
					}
					dropHeldToCellsSuccessful = true;
					selectedTableau = -1;
					repaint();
					saveRecord();
				}
				return dropHeldToCellsSuccessful;
			}
		} else if ((mActiveCards.length != 0) && (selectedTableau != -1) && (pickCol < 4)) {
			if ((pickCol < 4) && (foundations[pickCol] != null))
				return false;
			Card bc = mActiveCards[0];
			animFromX = (spread * selectedTableau) + (columnWidth * selectedTableau);

			foundations[pickCol] = bc;
			selectedTableau = -1;
			repaint();
			saveRecord();
			dropHeldToCellsSuccessful = true;
		} else if ((mActiveCards.length != 0) && (selectedTableau != -1)) {
			Card bc = null;
			Card bc2 = mActiveCards[0];
			if (mActiveCards.length != 0)
				bc = foundations[pickCol];
			Card bc3 = mActiveCards[0];
			if (canMoveToAce(bc2, bc)) {
				foundations[pickCol] = bc3;
				selectedTableau = -1;
				dropHeldToCellsSuccessful = true;
				score++;
				repaint();
				saveRecord();
				checkGameOver();
			}
		}
		repaint();
		return dropHeldToCellsSuccessful;
	}

	/** Move a card from a free cell straight onto the aces */
	private void moveCellToAces() {
		boolean actuallyMoved = false;
		Card bc2 = foundations[selectedFoundation];
		Card bc3 = foundations[pickCol];
		// Moves the selected cell's card onto ace pile pickCol without animation when canMoveToAce
		// allows it; otherwise the move is shown as invalid.
		if ((foundations[selectedFoundation] != null) && (selectedFoundation != -1)
			&& canMoveToAce(bc2, bc3)) {
			foundations[pickCol] = foundations[selectedFoundation];
			foundations[selectedFoundation] = null;
			selectedTableau = -1;
			selectedFoundation = -1;
			actuallyMoved = true;
			repaint();
			saveRecord();
		}
		selectedTableau = -1;
		if (!actuallyMoved)
			showInvalidMove();
		repaint();
	}

	/** Return whether the selected top card moved to the aces */
	private boolean moveTopToAces() {
		boolean movedSuccessful = false;
		Card ccTemp = null;

		// Both selections are cleared first because animateReturn stores the card in
		// foundations[sendTo] only when selectedFoundation is -1.
		selectedTableau = -1;
		selectedFoundation = -1;
		// For each ace pile ccTemp is the card it wants next, a placeholder ace when empty or a
		// copy of its top card one rank higher; the first pile the cursor card fits takes it.
		for (int k = 0; k < 4; k++) {
			if (foundations[4 + k] == null)
				ccTemp = new Card(Card.ACE, 0);
			// Make a card one higher so that we can compare it with the moving card
			else {
				ccTemp = new Card(foundations[4 + k].rank, foundations[4 + k].suit);
				if (ccTemp.rank == Card.ACE)
					ccTemp.rank = Card.TWO;
				else
					ccTemp.rank = (ccTemp.rank) + 1;
			}

			if (pickRow == 1) {
				// An empty column gives false at once.
				if (tableaus[pickCol].size() == 0)
					return false;
				Card bc2 = (Card) tableaus[pickCol].elementAt(tableaus[pickCol].size() - 1);
				if (ccTemp.rank == Card.ACE) {
					if (bc2.rank == Card.ACE) {
						tableaus[pickCol].removeElementAt((tableaus[pickCol].size()) - 1);
						sendTo = (4 + k);
						// Target x is canvasWidth / 2 + 30 * k, which equals the drawn pile x of
						// 120 + 30 * k on a 240 px wide canvas.
						animateReturn(bc2, animFromX, animFromY, ((canvasWidth / 2) + ((spread * k)) + (columnWidth * k)), 19);
						score++;
						movedSuccessful = true;
						break;
					}
				} else if (bc2.rank == (ccTemp.rank) && (bc2.suit == ccTemp.suit)) {
					tableaus[pickCol].removeElementAt((tableaus[pickCol].size()) - 1);
					sendTo = (4 + k);
					animateReturn(bc2, animFromX, animFromY, ((canvasWidth / 2) + ((spread * k)) + (columnWidth * k)), 19);
					score++;
					movedSuccessful = true;
					break;
				}

			} else {
				// From the top row the source is foundations[pickCol].
				Card bc2 = foundations[pickCol];
				if (foundations[pickCol] == null) {
					selectedTableau = -1;
					break;
				}

				if (ccTemp.rank == Card.ACE) {
					if (bc2.rank == Card.ACE) {
						foundations[pickCol] = null;
						sendTo = (4 + k);
						animateReturn(bc2, animFromX, animFromY, ((canvasWidth / 2) + ((spread * k)) + (columnWidth * k)), 19);
						score++;
						movedSuccessful = true;
						break;
					}
				} else if (bc2.rank == (ccTemp.rank) && (bc2.suit == ccTemp.suit)) {
					foundations[pickCol] = null;
					sendTo = (4 + k);
					score++;
					animateReturn(bc2, animFromX, animFromY, ((canvasWidth / 2) + ((spread * k)) + (columnWidth * k)), 19);
					movedSuccessful = true;
					saveRecord();
					break;
				}
			}

		}

		selectedTableau = -1;
		selectedFoundation = -1;
		repaint();
		return movedSuccessful;
	}

	/** Move the selected card to the ace pile under the cursor */
	private boolean moveHeldToAces() {
		Card bc = null;
		boolean movedSuccessful = false;

		// pickCol 4 to 7 maps to ace pile k 0 to 3, whose wanted card is built as in
		// moveTopToAces.
		int k = pickCol - 4;
		System.out.println("MA2");
		if (foundations[4 + k] == null)
			bc = new Card(Card.ACE, 0);
		// Make a card one higher so that we can compare it with the moving card
		else {
			bc = new Card(foundations[4 + k].rank, foundations[4 + k].suit);
			if (bc.rank == Card.ACE)
				bc.rank = Card.TWO;
			else
				bc.rank = (bc.rank) + 1;
		}

		// Move from a column
		if (selectedTableau != -1) {
			System.out.println("MA3");
			if (tableaus[selectedTableau].size() == 0)
				return false;
			Card bc2 = (Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1);
			// An empty pile takes only an ace; otherwise rank and suit must match the wanted card,
			// and a mismatch clears the selection and returns false.
			if (bc.rank == Card.ACE) {
				if (bc2.rank != Card.ACE) {
					selectedTableau = -1;
					selectedFoundation = -1;
					repaint();
					return movedSuccessful;
				}
				System.out.println("MA4");
			} else if ((bc2.rank != bc.rank) || (bc2.suit != bc.suit)) {
				selectedTableau = -1;
				selectedFoundation = -1;
				repaint();
				return movedSuccessful;
			}
			tableaus[selectedTableau].removeElementAt((tableaus[selectedTableau].size()) - 1);
			sendTo = (4 + k);
			animateReturn(bc2, animFromX, animFromY, ((canvasWidth / 2) + (spread * k) + (columnWidth * k)), 19);
			score++;
			movedSuccessful = true;
		} else {
			// Move from a free cell
			System.out.println("M5");
			Card bc2 = foundations[selectedFoundation];
			if (foundations[selectedFoundation] == null) {
				selectedTableau = -1;
				selectedFoundation = -1;
			} else if (bc.rank == Card.ACE) {
				System.out.println("MA6");
				if (bc2.rank == Card.ACE) {
					foundations[selectedFoundation] = null;
					sendTo = (4 + k);
					// selectedFoundation is cleared before animateReturn so the card lands in
					// foundations[sendTo], not in a column.
					selectedFoundation = -1;
					animateReturn(bc2, animFromX, animFromY, ((canvasWidth / 2) + (spread * k) + (columnWidth * k)), 19);
					score++;
					movedSuccessful = true;
				}
			} else if ((bc2.rank == bc.rank) && (bc2.suit == bc.suit)) {
				foundations[selectedFoundation] = null;
				sendTo = (4 + k);
				selectedFoundation = -1;
				score++;
				animateReturn(bc2, animFromX, animFromY, ((canvasWidth / 2) + (spread * k) + (columnWidth * k)), 19);
				movedSuccessful = true;
			}
		}
		selectedTableau = -1;
		selectedFoundation = -1;
		repaint();
		return movedSuccessful;
	}

	/**
	 * Animate a single card to a free cell, an ace pile or a column, then put it
	 * on the pile at sendTo
	 */
	private void animateReturn(Card returnCard, int fromX, int fromY, int targetX, int targetY) {
		selectedTableau = -1;
		System.out.println("ANIM 3 col" + pickCol + "selectedFoundation" + selectedFoundation);
		int xSteps, ySteps, xShift, yShift;
		moveX = fromX;
		moveY = fromY;
		mDoingAnim = true;
		ySteps = ((targetY - fromY) / animLength);
		xSteps = ((targetX - fromX) / animLength);
		// The remainder of the division is applied first so the last step ends on the target: from
		// x 0 to 100 the step is 12 and the shift 4, giving 4, 16 and so on up to 100.
		xShift = ((targetX - fromX) - (xSteps * (animLength)));
		yShift = ((targetY - fromY) - (ySteps * (animLength)));
		moveX = (fromX + xShift);
		moveY = (fromY + yShift);
		movingImage = returnCard.image;
		mDoingAnim = true;
		System.out.println("col" + pickCol + "selectedFoundation" + selectedFoundation);

		for (int i = 0; i < animLength; i++) {
			moveX += xSteps;
			moveY += ySteps;
			repaint();
			try {
				Thread.currentThread().sleep(animDelay);
			} catch (Exception ex) {
				System.out.println("Sleep exception");
			}
		}
		mDoingAnim = false;
		System.out.println("col" + pickCol + "sendTo" + sendTo);
		// The kind of destination follows selectedFoundation, so callers set or clear it before
		// calling.
		if (selectedFoundation != -1) {
			tableaus[sendTo].addElement(returnCard);
			selectedFoundation = -1;
		} else
			foundations[sendTo] = returnCard;

		selectionDepth = 0;
		pickIndex = 0;
		repaint();

		saveRecord();

		if (checkGameOver()) {
			gameWon = true;
			repaint();
		}

		doingAnimation = false;
		System.gc();
	}

	/** Put the held cards back where they were picked up */
	private void animateDrop(int fromX, int fromY, int targetX, int targetY) {
		int xSteps, ySteps, xShift, yShift;
		System.out.println("ANIMATED 1 selectedTableau" + selectedTableau);

		moveX = fromX;
		moveY = fromY;
		mDoingHandAnim = true;

		System.out.println("selectedTableau" + selectedTableau + "selectedFoundation" + selectedFoundation);

		ySteps = ((targetY - fromY) / animLength);
		xSteps = ((targetX - fromX) / animLength);
		xShift = ((targetX - fromX) - (xSteps * (animLength)));
		yShift = ((targetY - fromY) - (ySteps * (animLength)));
		moveX = (fromX + xShift);
		moveY = (fromY + yShift);

		mDoingHandAnim = false;
		for (int i = 0; i < mActiveCards.length; i++) {
			if (selectedTableau != -1)
				tableaus[selectedTableau].addElement(mActiveCards[i]);
			else if (selectedFoundation != -1)
				foundations[selectedFoundation] = mActiveCards[i];
		}
		// The cursor goes back to the source column.
		if (selectedTableau != -1)
			pickCol = selectedTableau;
		selectedTableau = -1;
		selectedFoundation = -1;

		if (checkGameOver()) {
			gameWon = true;
			repaint();
		}

		selectionDepth = 0;
		pickIndex = 0;

		repaint();
		saveRecord();
		doingAnimation = false;
	}

	/** Put the held cards on the target column targetCol */
	private void animateMove(int fromX, int fromY, int targetX, int targetY) {
		System.out.println("ANIM 2 selectedTableau" + selectedTableau);
		System.out.println("selectedTableau" + selectedTableau + "selectedFoundation" + selectedFoundation);

		int xSteps, ySteps, xShift, yShift;
		ySteps = ((targetY - fromY) / animLength);
		xSteps = ((targetX - fromX) / animLength);
		xShift = ((targetX - fromX) - (xSteps * (animLength)));
		yShift = ((targetY - fromY) - (ySteps * (animLength)));
		moveX = (fromX + xShift);
		moveY = (fromY + yShift);
		mDoingHandAnim = true;
		mDoingHandAnim = false;

		selectedTableau = targetCol;
		for (int i = 0; i < mActiveCards.length; i++) {
			if (selectedTableau != -1)
				tableaus[selectedTableau].addElement(mActiveCards[i]);
			else if (selectedFoundation != -1)
				foundations[selectedFoundation] = mActiveCards[i];
		}
		pickCol = selectedTableau;
		selectedTableau = -1;
		selectionDepth = 0;
		pickIndex = 0;
		selectedFoundation = -1;
		saveRecord();
		if (checkGameOver()) {
			gameWon = true;
			repaint();
		}

		repaint();
		doingAnimation = false;
		System.out.println("DONE ANIM " + selectionDepth);
	}

	/** The game is won when every column is in alternating descending order; records the stats once */
	private boolean checkGameOver() {
		System.out.println("checking game over");
		for (int i2 = 0; i2 < 8; i2++) {
			if (tableaus[i2].size() > 1) {

				boolean stackSuitsAlternate = false;
				for (int k = 0; k < tableaus[i2].size() - 1; k++) {
					Card bcTemp2 = (Card) tableaus[i2].elementAt(k);
					Card bcTemp3 = (Card) tableaus[i2].elementAt(k + 1);
					// Each card must stack on the card above it.
					if (canStackOn(bcTemp3, bcTemp2))
						stackSuitsAlternate = true;
					else {
						stackSuitsAlternate = false;
						break;
					}
				}

				if (!stackSuitsAlternate)
					return false;

			}
		}
		// A win sets score to 52, one per card in the deck.
		score = 52;
		gameWon = true;

		// Statistics are written on the first winning call only.
		if (!statsSaved) {
			GameStore.saveGamesWon(GameStore.loadScoreTime("FreeCell"), "FreeCell");
			GameStore.loadGamesWon("FreeCell");

			int shortestTime = GameStore.loadShortestTime("FreeCell");
			System.out.println("SHORTEST IS " + shortestTime);
			// A stored shortest time of 0 means none has been saved yet.
			if (shortestTime == 0 || shortestTime > elapsedTime)
				GameStore.saveShortestTime(elapsedTime, "FreeCell");

			// The win streak grows by one and the lose streak resets.
			GameStore.saveCurrentWinStreak(GameStore.loadCurrentWinStreak("FreeCell") + 1, "FreeCell");
			GameStore.saveCurrentLoseStreak(0, "FreeCell");

			int currentWinStreak = GameStore.loadCurrentWinStreak("FreeCell");
			if (currentWinStreak > GameStore.loadLongestWinStreak("FreeCell"))
				GameStore.saveLongestWinStreak(currentWinStreak, "FreeCell");
			Calendar calendar = Calendar.getInstance();
			String dateStr;

			// Date for the high-score entry as day/month/year; Calendar months start at 0, hence +
			// 1.
			dateStr = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/"
				+ (calendar.get(Calendar.YEAR));
			GameStore.saveHighScore(score, dateStr, "FreeCell");

			// Waits until savingRecord is false so the saved game is deleted after any save in
			// progress.
			while (savingRecord)
				Thread.yield();
			GameStore.deleteGameData("FreeCell");

			// This method may run several times
			statsSaved = true;
		}

		return true;
	}
}

/*
 * Runs a seven-column Spiderette game on a MIDP canvas. The constructor restores a stored game or
 * deals a new one, and paint lays out the columns, the stock and the foundations, then draws any
 * moving cards on top. Keys move a cursor and a picked run. Pointer presses pick up the run under
 * the tap, drags lift those cards out of their column, and releases either place them or put them
 * back. Moves and deals end with a check for a thirteen-card same-suit run ending in an ace, which
 * flies onto the first free foundation and is scored; four filled foundations record a win. The
 * slides, deals and run removals run frame loops on the calling thread with serviceRepaints and
 * short sleeps, while paint reads the shared drag, slide and flying-card fields they change.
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

/**
 * Spiderette game screen: seven tableau columns, the stock and the foundations.
 */
public final class SpiderCanvas extends SolitaireCanvas {
    /**
     * Horizontal gap in pixels added to cardSpacing between columns; column i starts at x = 2 +
     * (cardSpacing + gap) * i, so with the constructor's cardSpacing of 2, column 3 starts at 104.
     */
    int gap = 32;
    /**
     * Vertical step of 3 pixels given to every card in a column, face down or up; face-up cards
     * get their column's spacingArray value on top of this.
     */
    int spacingY = 3;
    /**
     * Extra vertical fan per column for face-up cards, reset to 18 on each paint and narrowed when
     * a tall column would not fit the screen.
     */
    int[] spacingArray = new int[7];
    /**
     * How many cards above the top card the cursor highlight covers in the cursor column; 0 means
     * the top card alone. Up raises it while face-up cards remain, and Down and column changes
     * lower or clear it.
     */
    int pickIndex = 0;
    /**
     * Cards above the top card in the current selection, copied from pickIndex when a column is
     * selected or set from a tap; the selected run is pickedCount + 1 cards.
     */
    int pickedCount = 0;
    /**
     * Suit given to the run-removal animations, taken from the top card of a dealt column or from
     * the run being checked.
     */
    int currentSuit = 0;
    // Width of one tableau column, set while drawing the stacks.
    int columnStride = 0;
    /**
     * Highlight drawn over cursor, selected and moving cards; its width and height also serve as
     * the card size in pointer hit tests and drop positions.
     */
    Image overlayImage;
    /**
     * Time of the last select press or column tap; a second one within 500 ms counts as a double
     * press and auto-moves the selection.
     */
    long lastClickTime = 0L;
    /**
     * While true, the pointer handlers return at once; each animation clears it when it finishes.
     */
    boolean animRunning = false;
    /**
     * Top y of the stock and foundation row, set to 19 by paint.
     */
    int stockTop = 0;
    Graphics canvasGraphics;
    // Foundation card that stands for a completed run.
    Card foundationCard;
    // Set when the cards of a run need not share a suit.
    boolean anySuitRuns;
    /**
     * Together with forceRepaint, makes the first drawStacks after restoring a stored game skip
     * drawing and ask for one more repaint; repaintHack keeps that from happening a second time.
     */
    boolean repaintHack = false;
    boolean forceRepaint = false;
    // Cards picked up for dragging or sliding.
    Card[] movingCards;
    /**
     * Per moving card: the pointer position where the press started and the current drag position.
     * Of the start arrays, index 0 is read for the drag threshold and for the column the cards
     * return to.
     */
    int[] dragStartX;
    int[] dragStartY;
    int[] dragX;
    int[] dragY;
    /**
     * True once a press has moved 20 pixels or more and the picked cards have been lifted out of
     * their column.
     */
    boolean dragged = false;
    /**
     * While true, paint draws movingCards fanned downward from slideX, slideY.
     */
    boolean sliding = false;
    int slideX = 0;
    int slideY = 0;
    /**
     * Set between a press and its release; pointerDragged counts moves while it is set.
     */
    boolean pointerDown = false;
    int dragMoves = 0;
    /**
     * 1 while the cursor is on the columns, 0 while it is on the stock.
     */
    int stacksFocus = 1;
    /**
     * Top y of the columns, just below the stock row; pointerPressed treats taps from this y
     * downward as column taps.
     */
    int runTop = 71;
    /**
     * Frame count of a slide; sleepingDelay is the sleep in milliseconds between frames of each
     * animation loop.
     */
    int steps_amount = 6;
    int sleepingDelay = 15;
    /**
     * Pixels added to gap to give the column stride; with 2 and a gap of 32 the stride is 34.
     */
    int cardSpacing;
    /**
     * Positions and images of cards in flight during a deal or run removal, drawn by paint while
     * animating is set; the arrays are reallocated to the size each animation needs.
     */
    int[] cardX;
    int[] cardY;
    Card[] dealtCards;
    /**
     * The 13 cards rebuilt for a completed run while it flies to a foundation.
     */
    Card[] runCards;
    /**
     * Row positions recorded while drawing: index 0 is a y below the columns, index 1 the stock
     * row, used for the repaint area after a deal.
     */
    int[] cardRowY = new int[2];
    /**
     * Set after the first paint has loaded the UiRenderer images and attached the Graphics.
     */
    boolean initialized = false;
    boolean gameWon;
    /**
     * Keeps checkGameEnd from writing the win statistics more than once.
     */
    boolean recordSaved = false;
    /**
     * While true, paint draws the flying cards over the table.
     */
    boolean animating;
    /**
     * Result of dealTableau: element 0 holds the array of column vectors, element 1 the stock
     * vector.
     */
    Vector currentGame;

    public SpiderCanvas(final Solitaire midlet, final Display display, final boolean easy) {
        super(midlet, display);
        // The easy flag lets picked and dropped runs mix suits; the completed-run check in
        // removeCompletedRun still asks for a single suit.
        this.anySuitRuns = easy;
        runTop = 71;
        cardX = new int[10];
        cardY = new int[10];
        flyingImages = new Image[10];
        dealtCards = new Card[10];
        runCards = new Card[13];
        animating = false;
        // Column i begins with i cards counted as face down beneath its top card.
        faceDownCounts = new int[]{0, 1, 2, 3, 4, 5, 6};
        score = 0;
        gameWon = false;
        stacksFocus = 1;
        cardSpacing = 2;
        // Face images keyed by the string of rank + suit * 13, the same number used to name the
        // card image files.
        cardImageCache = GameStore.loadCardImages(2);

        // A stored Spiderette game is resumed; otherwise a new tableau and stock are dealt and
        // saved straight away.
        if (GameStore.hasStack("Spiderette")) {
            freshDeal = false;
            startTime = ((int) System.currentTimeMillis());
            // Triggers the one extra repaint in drawStacks when the restored game is first drawn.
            forceRepaint = true;
            loadGame();
        } else {
            // The deal result holds the seven column vectors at index 0 and the stock at index 1.
            currentGame = GameStore.dealTableau(deck.getCards(), 8);
            stockCards = (Vector) currentGame.elementAt(1);
            tableaus = (Vector[]) currentGame.elementAt(0);

            this.startTime = ((int) System.currentTimeMillis());
            saveRecord();
        }
        System.out.println("Num stock cards " + this.stockCards.size());
        try {
            // Theme files are numbered from 1, so theme 0 loads the s1 images.
            backgroundImage = Image.createImage("/s" + (midlet.theme + 1) + "_back.jpg");
            backImage = Image.createImage("/cards/2/s" + (midlet.theme + 1) + "_card.png");
            overlayImage = Image.createImage("/cards/2/color_overlay2.png");
            Image.createImage("/cards/2/xCard.png");
            cardImage2 = Image.createImage("/cards/2/s" + (midlet.theme + 1) + "_card2.png");
            cardImage3 = Image.createImage("/cards/2/s" + (midlet.theme + 1) + "_card3.png");

            // Gives each tableau card its face image from the cache; a card of rank 3 and suit 2,
            // for example, uses key 29.
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < this.tableaus[i].size(); j++) {
                    final Card card = (Card) this.tableaus[i].elementAt(j);
                    ((Card) this.tableaus[i].elementAt(j)).image = (Image) this.cardImageCache.get("" + (card.rank + card.suit * 13));
                }
            }
        } catch (IOException ioe) {
            System.out.println("IOException");
        }
    }

    protected final void paint(final Graphics graphics) {
        // The first paint loads the shared UI images and attaches this Graphics, once per canvas.
        if (!this.initialized) {
            UiRenderer.loadImages();
            this.initialized = true;

            this.attachGraphics(graphics);
        }
        // While paused, only the buttons and popups below are drawn.
        if (!this.paused) {
            this.canvasGraphics = graphics;
            // Each paint starts every column at the full 18-pixel fan and then narrows the ones
            // that need it.
            for (int i = 0; i < this.spacingArray.length; i++) {
                this.spacingArray[i] = 18;
            }

            // For a column with two or more cards and a face-up card, fits the face-up fan into
            // the height left after the bars, the buttons and 3 pixels per card. With a height of
            // 320, 20 cards and 4 face down, (320 - 150 - 60) / 16 + 1 = 7, so that column fans by
            // 7 pixels; with 10 cards and 4 face down the result is 24 and the 18 stays.
            for (int i = 0; i < this.tableaus.length; i++) {
                if (this.tableaus[i].size() >= 2 &&
                        this.tableaus[i].size() - this.faceDownCounts[i] != 0) {
                    final int j = (this.canvasHeight - 16 - 98 - 30 - 6 - 3 * this.tableaus[i].size()) / (this.tableaus[i].size() - this.faceDownCounts[i]) + 1;

                    if (j < this.spacingArray[i]) {
                        this.spacingArray[i] = j;
                    }
                }
            }

            this.canvasWidth = getWidth();
            this.canvasHeight = getHeight();

            // Clears to black, then draws the background from y 16, below the time bar.
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            graphics.setColor(125, 125, 124);
            graphics.drawImage(this.backgroundImage, 0, 16, Graphics.TOP | Graphics.LEFT);

            UiRenderer.drawTimeBar(graphics, this, this.elapsedTime, this.moveCount, this.score);
            drawStacks(graphics);
            // Stock and foundations share the row starting at y 19.
            this.stockTop = 19;
            drawStock(graphics, this.stockTop);
            drawFoundations(graphics, this.stockTop);
            // Moving cards are drawn after the table so they appear above it: flying deal or run
            // cards first, then a slide, then dragged cards.
            if (this.animating) {
                for (int j = 0; j < this.cardX.length; j++) {
                    graphics.drawImage(this.flyingImages[j], this.cardX[j], this.cardY[j], Graphics.TOP | Graphics.LEFT);
                }

            }

            // Sliding cards fan downward by the column 0 fan plus 3 pixels each, with the
            // highlight over every card.
            if (this.sliding) {
                for (int j = 0; j < this.movingCards.length; j++) {
                    graphics.drawImage(this.movingCards[j].image, this.slideX, this.slideY + (this.spacingArray[0] + this.spacingY) * j, Graphics.TOP | Graphics.LEFT);

                    graphics.drawImage(this.overlayImage, this.slideX, this.slideY + (this.spacingArray[0] + this.spacingY) * j, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Dragged cards are anchored by their bottom centre at the pointer, raised by 20
            // pixels plus 5 per held card; each card's dragY already holds its own downward
            // offset.
            if (this.dragged) {
                for (int j = 0; j < this.movingCards.length; j++) {
                    graphics.drawImage(this.movingCards[j].image, this.dragX[j], this.dragY[j] - 20 - this.movingCards.length * 5, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.drawImage(this.overlayImage, this.dragX[j], this.dragY[j] - 20 - this.movingCards.length * 5, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
        }
        // Buttons and popups are drawn whether or not the game is paused.
        drawButtons(graphics);

        // Win screen and all game popups.
        if (this.gameWon) {
            UiRenderer.drawInfoBox(graphics, this, "Вы выиграли!");
        }
        // Each popup flag draws its own box, so several can be drawn over one another.
        if (this.invalidMoveShown) {
            UiRenderer.drawInfoBox(graphics, this, "Недопустимый ход!");
        }
        if (this.message != null) {
            UiRenderer.drawInfoBox(graphics, this, this.message);
        }
    }

    // Drawing the tableau of Spider.
    private void drawStacks(final Graphics graphics) {
        // Stored for pointerPressed, which divides a tap's x by it to find the column.
        this.columnStride = this.cardSpacing + this.gap;
        // After a restored game, the first call draws no cards and asks for another repaint, which
        // then draws the columns normally.
        if ((!this.repaintHack) && (this.forceRepaint)) {
            repaint();
            this.repaintHack = true;
            this.forceRepaint = false;
            return;
        }
        // Card j of column i is drawn at x = 2 + (cardSpacing + gap) * i and y = runTop + 3 * j +
        // k.
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < this.tableaus[i].size(); j++) {
                final Card card = (Card) this.tableaus[i].elementAt(j);

                int k = 0;

                // k adds the fan for face-up cards above the first face-up one: with 2 face down
                // and a fan of 18, card 4 gets k = 36 and is drawn at 71 + 12 + 36 = 119. The
                // first face-up card gets k = 0 and sits at the plain 3-pixel step.
                if (j > this.faceDownCounts[i]) {
                    k = this.spacingArray[i] * (j - this.faceDownCounts[i]);
                    // When the fan is narrowed and the cursor has picked cards, the card just
                    // above the base of the pick gets a full 18-pixel gap in place of the narrowed
                    // one, showing more of the base card.
                    if ((this.spacingArray[i] < 18) && (this.pickIndex > 0) &&
                            (j == this.tableaus[i].size() - this.pickIndex) &&
                            (i == this.cursorX)) {
                        k = this.spacingArray[i] * (j - this.faceDownCounts[i]) - this.spacingArray[i] + 18;
                    }

                }

                // Cards below the face-down count show the back image; the rest show their face.
                Image cardImage = j >= this.faceDownCounts[i] ? card.image : this.backImage;

                graphics.drawImage(cardImage, 2 + this.cardSpacing * i + this.gap * i, this.runTop + this.spacingY * j + k, Graphics.TOP | Graphics.LEFT);

                // Cursor highlight over the top pickIndex + 1 cards of the cursor column. In key
                // mode it is left off the selected column; in touch mode it shows there too unless
                // cards are being dragged, and no cursor highlight is drawn during a slide.
                if ((this.stacksFocus == 1) && (this.cursorX == i) && (j >= this.tableaus[i].size() - 1 - this.pickIndex) && (
                        (this.selectedTableau != this.cursorX) || ((this.touchInput) && (!this.dragged))) && (!this.sliding)) {
                    graphics.drawImage(this.overlayImage, 2 + this.cardSpacing * i + this.gap * i, this.runTop + this.spacingY * j + k, Graphics.TOP | Graphics.LEFT);
                }

                // Blinking highlight over the selected run, pickedCount + 1 cards from the top,
                // drawn while selectionBlinkOn is set.
                if ((this.selectedTableau == i) && (this.stacksFocus == 1) && (this.selectionBlinkOn) && (
                        j >= this.tableaus[i].size() - 1 - this.pickedCount)) {
                    graphics.drawImage(this.overlayImage, 2 + this.cardSpacing * i + this.gap * i, this.runTop + this.spacingY * j + k, Graphics.TOP | Graphics.LEFT);
                }

            }

            // An empty cursor column shows the highlight on its own at the top of the column.
            if ((this.stacksFocus == 1) && (this.cursorX == i) && (0 == this.tableaus[i].size()) && (
                    this.selectedTableau != this.cursorX)) {
                graphics.drawImage(this.overlayImage, 2 + this.cardSpacing * i + this.gap * i, this.runTop + this.spacingY * 0, Graphics.TOP | Graphics.LEFT);
            }
        }

        this.cardRowY[0] = this.runTop + 108 + 49;
    }

    // Drawing stock.

    private void drawStock(final Graphics graphics, final int y) {
        // Draws one back per seven stock cards plus one, each 6 pixels right of the last, so 21
        // cards show four backs at x 2, 8, 14 and 20; the highlight goes on the last back while
        // the stock has focus.
        if (this.stockCards.size() > 0) {
            for (int j = 0; j <= this.stockCards.size() / 7; j++) {
                graphics.drawImage(this.backImage, 2 + (this.cardSpacing + 4) * j, y, Graphics.TOP | Graphics.LEFT);
            }
            if ((this.stacksFocus == 0) && (this.stockCards.size() > 0)) {
                graphics.drawImage(this.overlayImage, 2 + (this.cardSpacing + 4) * (this.stockCards.size() / 7), y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    // Drawing the foundations.

    private void drawFoundations(final Graphics graphics, final int y) {
        try {
            // Four slots drawn at x = 2 + 34 * (3 + j), that is 104, 138, 172 and 206. A filled
            // slot's image is loaded from resources on every paint, with the file named by rank +
            // suit * 13.
            for (int j = 0; j < 4; j++) {
                if (foundations[j] != null) {
                    graphics.drawImage(Image.createImage("/cards/2/" + (foundations[j].rank + foundations[j].suit * 13) + ".png"), 2 + 32 * (3 + j) + 2 * (3 + j), y, Graphics.TOP | Graphics.LEFT);
                }
            }

            this.cardRowY[1] = y;
        } catch (IOException ioexcept) {
            System.out.println("IOException" + ioexcept);
        }
    }

    // Keyboard interaction.

    public final synchronized void keyPressed(final int keyCode) {
        System.out.println("keyCode " + keyCode);
        // Any key other than the soft keys -6 and -7 switches to key mode, which changes how the
        // cursor highlight is drawn; the soft keys keep touch mode if it was on.
        if (((keyCode != -6) && (keyCode != -7)) || (!this.touchInput)) {
            this.touchInput = false;
        }
        // After a win, only -6 gets through.
        if ((this.gameWon) && (keyCode != -6)) {
            return;
        }
        // Any other key breaks a double press, so only two select presses in a row within 500 ms
        // count as one.
        if (keyCode != -5) {
            this.lastClickTime = 0L;
        }
        // Select (-5), checked in this order: a double press auto-moves the selection; otherwise
        // it cancels the selection, moves it to the cursor column, selects the cursor's picked
        // cards, or deals from the stock.
        if (keyCode == -5) {
            if ((System.currentTimeMillis() - this.lastClickTime < 500L) && (this.selectedTableau != -1)) {
                handleSelectKey(keyCode);
            } else if ((this.stacksFocus == 1) && (this.selectedTableau != -1)) {
                // Pressing select on the selected column cancels the selection.
                if (this.selectedTableau == this.cursorX) {
                    this.selectedTableau = -1;
                    repaint();
                    return;
                }
                // A refused move shows the invalid-move popup; moveSelectedToStack has already
                // cleared the selection by then.
                if (!moveSelectedToStack()) {
                    showInvalidMove();
                }
                repaint();
            } else if ((this.stacksFocus == 1) && (this.selectedTableau == -1) && (this.tableaus[this.cursorX].size() != 0)) {
                this.selectedTableau = this.cursorX;
                // The selected run is the cursor's current pick, pickIndex + 1 cards.
                this.pickedCount = this.pickIndex;
                startTableauBlink();
            } else if (this.stacksFocus == 0) {
                dealStock();
                repaint();
            }
            // Stored so the next select press can be matched as a double press.
            this.lastClickTime = System.currentTimeMillis();
        } else if (keyCode == -4) {
            this.pickIndex = 0;
            this.cursorX = (this.cursorX < 6 ? this.cursorX + 1 : 0);

            if (this.stacksFocus == 0) {
                this.stacksFocus = 1;
                this.cursorX = 3;
            }
            repaint();
        } else if (keyCode == -3) {
            this.pickIndex = 0;
            this.cursorX = (this.cursorX > 0 ? this.cursorX - 1 : 6);

            if (this.stacksFocus == 0) {
                this.stacksFocus = 1;
                this.cursorX = 3;
            }
            repaint();
        } else if (keyCode == -1) {
            System.out.println("key up cards flashing " + this.selectionBlinkOn);
            System.out.println("pickAt " + this.selectedTableau);
            System.out.println("pickIndex " + this.pickedCount);

            if (this.stacksFocus == 1) {
                System.out.println("at stacks");
                if (this.faceDownCounts[this.cursorX] < this.tableaus[this.cursorX].size() - 1 - this.pickIndex) {
                    this.pickIndex += 1;
                } else if (this.stockCards.size() > 5) {
                    this.stacksFocus = 0;
                    this.cursorX = 0;
                }
            } else {
                System.out.println("at stock " + this.stacksFocus + " " + this.cursorX);

                // Leaving the stock returns to column 3, or, when column 0 is empty, to the first
                // non-empty column found by the scan.
                this.stacksFocus = 1;
                this.cursorX = 3;
                int j = 0;
                while ((this.tableaus[j].size() == 0) && (j < 7)) {
                    j++;
                    this.cursorX = j;
                }
            }
            repaint();
        } else if (keyCode == -2) {
            if (this.stacksFocus == 0) {
                this.cursorX = 3;
                this.stacksFocus = 1;
                this.pickIndex = 0;
                int j = 0;
                while ((this.tableaus[j].size() == 0) && (j < 7)) {
                    j++;
                    this.cursorX = j;
                }
            } else {
                if ((this.stockCards.size() == 0) && (this.pickIndex == 0)) {
                    return;
                }
                if (this.pickIndex > 0) {
                    this.pickIndex -= 1;
                } else {
                    this.stacksFocus = 0;
                    this.cursorX = 0;
                }
            }
            repaint();
        }
        // Every key that gets this far is also handed to handleKeyPress.
        handleKeyPress(keyCode);
    }

    public final void keyReleased(final int keyCode) {
    }

    protected final void hideNotify() {
        // A drag still open when the screen is hidden is undone, putting the lifted cards back on
        // their column, before the game pauses.
        if ((this.movingCards != null) && (this.dragged)) {
            dropCards(1, 1, 1, 1);
            this.dragged = false;
        }
        pause();
    }

    protected final void showNotify() {
        resume();
    }

    // Drag-n-drop.

    protected final void pointerPressed(final int x, int y) {
        // Marks the press and restarts the move count that pointerDragged keeps.
        this.pointerDown = true;
        this.dragMoves = 0;
        // A drag left open by an earlier press is undone first by returning its cards.
        if ((this.movingCards != null) && (this.dragged)) {
            dropCards(1, 1, 1, 1);
            this.dragged = false;
        }
        if (this.animRunning) {
            return;
        }
        this.touchInput = true;
        // The bottom 40 pixels form the button strip: the left 80 pixels act as soft key -6 and
        // the right 80 pixels as -7.
        int buttonHeight = this.canvasHeight - 30 - 10;
        if (y > buttonHeight) {
            if (x < 80) {
                keyPressed(-6);
            } else {
                if (x > this.canvasWidth - 80) {
                    keyPressed(-7);
                }
            }
            return;
        }
        // A tap in the top-left area above the columns deals from the stock while it has cards.
        if ((y < 71) && (x < 66) && (this.stockCards.size() > 0)) {
            this.stacksFocus = 0;
            dealStock();
            return;
        }
        if (y >= 71) {
            // Column from x: with a stride of 34, x = 150 gives column 4; anything past column 6
            // is clamped to 6.
            this.cursorX = x / this.columnStride;
            if (this.cursorX > 6) {
                this.cursorX = 6;
            }
            this.stacksFocus = 1;
            // Tapping the selected column clears the selection, so it is picked up afresh below.
            if (this.selectedTableau == this.cursorX) {
                this.selectedTableau = -1;
            }
            // A single tap, or any tap with nothing selected, picks up cards; a second tap within
            // 500 ms on another column auto-moves the selection from there.
            if ((System.currentTimeMillis() - this.lastClickTime >= 500L) || (this.selectedTableau == -1)) {
                // Empty columns cannot be picked from, and lastClickTime is left unchanged.
                if (this.tableaus[this.cursorX].size() == 0) {
                    return;
                }
                this.selectedTableau = this.cursorX;

                // bottomY is the bottom edge of the top card: runTop, plus 3 pixels per face-down
                // card, plus 3 + fan for each face-up card above the first, plus the card height
                // taken from the highlight image.
                int bottomY = (this.tableaus[this.cursorX].size() - this.faceDownCounts[this.cursorX] - 1) * (this.spacingY + this.spacingArray[this.cursorX]) + this.faceDownCounts[this.cursorX] * this.spacingY + this.runTop + this.overlayImage.getHeight();

                this.selectedTableau = this.cursorX;
                // Defaults to picking every face-up card; the loop below picks fewer when the tap
                // is lower.
                this.pickIndex = (this.tableaus[this.cursorX].size() - this.faceDownCounts[this.cursorX] - 1);
                this.pickedCount = (this.tableaus[this.cursorX].size() - this.faceDownCounts[this.cursorX] - 1);
                // Counting i cards down from the top card, takes the first card whose top edge
                // lies more than 20 pixels above the tap. With runTop 71, 2 face down, 5 cards, a
                // fan of 18 and a 49-pixel card, bottomY is 168 and the top card's edge is 119: a
                // tap at y 145 picks the top card alone, while a tap at y 120 picks two.
                for (int i = 0; i < this.tableaus[this.cursorX].size() - this.faceDownCounts[this.cursorX]; i++) {
                    if (y - 20 > bottomY - i * (this.spacingY + this.spacingArray[this.cursorX]) - this.overlayImage.getHeight()) {
                        this.pickIndex = i;
                        this.pickedCount = i;
                        break;
                    }

                }

                // Copies the picked cards, lowest first, into movingCards; they stay in the column
                // until a drag actually starts.
                this.movingCards = new Card[this.pickedCount + 1];
                this.dragStartX = new int[this.pickedCount + 1];
                this.dragStartY = new int[this.pickedCount + 1];
                this.dragX = new int[this.pickedCount + 1];
                this.dragY = new int[this.pickedCount + 1];
                for (int i = 0; i < this.pickedCount + 1; i++) {
                    this.movingCards[i] = (Card) this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - this.pickIndex + i);
                }

                // Every held card starts from the press point; the drag threshold compares against
                // index 0.
                for (int i = 0; i < this.movingCards.length; i++) {
                    this.dragStartX[i] = x;
                    this.dragStartY[i] = y;
                }
                repaint();
            } else {
                handleSelectKey(-5);
            }
            this.lastClickTime = System.currentTimeMillis();
        }
    }

    protected final void pointerDragged(final int x, int y) {
        // Nothing happens unless a press has picked up cards.
        if ((this.movingCards == null) || (this.movingCards.length == 0)) {
            return;
        }
        if (this.pointerDown) {
            this.dragMoves += 1;
        }
        System.out.println("num drags " + this.dragMoves);
        if (this.dragMoves <= -1) {
            return;
        }
        if (this.animRunning) {
            return;
        }
        int buttonHeight = this.canvasHeight - 30 - 10;
        // Drags into the button strip are ignored.
        if (y > buttonHeight) {
            return;
        }
        this.freshDeal = false;
        // Once dragging, each card follows the pointer, spaced downward by the column 0 fan plus 3
        // pixels.
        if (this.dragged) {
            for (int column = 0; column < this.movingCards.length; column++) {
                this.dragX[column] = x;
                this.dragY[column] = (y + (this.spacingArray[0] + this.spacingY) * column);
            }
        } else if ((this.dragStartX == null) || ((this.dragStartX[0] - x) * (this.dragStartX[0] - x) >= 400) || ((this.dragStartY[0] - y) * (this.dragStartY[0] - y) >= 400)) {
            if (this.selectedTableau != -1) {
                for (int column = 0; column < this.movingCards.length; column++) {
                    this.dragX[column] = x;
                    this.dragY[column] = (y + this.spacingY * column);
                    if (this.selectedTableau != -1) {
                        this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1);
                    }
                }
                this.dragged = true;
            }
        } else {
            // Smaller moves leave the cards in their column.
            this.dragged = false;
        }
        repaint();
    }

    protected final void pointerReleased(final int x, int y) {
        this.pointerDown = false;
        if (this.animRunning) {
            return;
        }
        repaint();
        // Only a release that ends a drag moves cards.
        if (this.dragged) {
            int originX = 0;
            int originY = 0;

            // Finds the starting column by 35-pixel bands and the y just below its remaining
            // cards, the point a refused drop is sent back to.
            int i = 0;
            for (; i < 7; i++) {
                if (this.dragStartX[0] < 35 * (i + 1)) {
                    final int cardH2 = (this.tableaus[this.selectedTableau].size() - this.faceDownCounts[this.selectedTableau]) * this.spacingArray[this.selectedTableau] + (this.tableaus[this.selectedTableau].size() - 1) * this.spacingY + this.runTop;

                    System.out.println("bottom cardH2[pickAt] " + cardH2 + " " + this.spacingArray[this.selectedTableau]);

                    originX = 35 * i;
                    originY = cardH2 + 10;

                    break;
                }

            }

            this.dragged = false;
            // The drop column is the first whose right edge, 34 * (i + 1), lies at or right of the
            // release x, so x = 100 gives column 2; past column 6 the cursor column from the press
            // is kept.
            for (i = 0; i < 7; i++) {
                if (x <= this.cardSpacing * (i + 1) + this.gap * (i + 1)) {
                    this.cursorX = i;
                    break;
                }
            }
            // A refused drop puts the cards back on their source column; an accepted one turns up
            // the top card of any column whose remaining cards are all face down.
            if (!placeSelected()) {
                dropCards(x - this.overlayImage.getWidth() / 2, y - 20 - 49 - 20, originX, originY);
            } else {
                for (i = 0; i < 7; i++) {
                    if ((this.faceDownCounts[i] != 0) && (this.faceDownCounts[i] == this.tableaus[i].size())) {
                        this.faceDownCounts[i] -= 1;
                    }
                }
            }
        }
    }

    /**
     * Returns movingCards to the selected column, or to the selected foundation slot when no
     * column is selected, where the last held card ends up in the slot, and then clears the
     * selection and pick. No frames are stepped: sliding is set and cleared without a repaint in
     * between, so the cards show straight back in the column.
     */
    private void dropCards(final int x, final int y, final int x1, final int y1) {
        this.slideX = x;
        this.slideY = y;
        this.sliding = true;

        final int offsetY = (y1 - y) / this.steps_amount;

        final int offsetX = x1 - x;
        final int offsetXNow = offsetX - offsetX / this.steps_amount * this.steps_amount;

        final int offsetYNow = y1 - y - offsetY * this.steps_amount;

        this.slideX = (x + offsetXNow);
        this.slideY = (y + offsetYNow);

        this.sliding = false;
        for (int column = 0; column < this.movingCards.length; column++) {
            if (this.selectedTableau != -1) {
                this.tableaus[this.selectedTableau].addElement(this.movingCards[column]);
                this.cursorX = this.selectedTableau;
            } else if (this.selectedFoundation != -1) {
                foundations[this.selectedFoundation] = this.movingCards[column];
            }
        }

        this.selectedTableau = -1;
        this.pickedCount = 0;
        this.selectedFoundation = -1;

        repaint();

        this.animRunning = false;
    }

    /**
     * Animates movingCards from (x, y) to (x1, y1) in steps_amount frames, then appends them to
     * the cursor column and checks that column for a completed run. It relies on movingCards,
     * selectedTableau and cursorX being set by the caller and blocks the calling thread until
     * done.
     */
    private void slideCards(final int x, final int y, final int x1, final int y1) {

        final int offsetY = y1 - y;

        final int offsetX = x1 - x;
        final int offsetX2 = offsetX / this.steps_amount;

        // The start is shifted by the remainder so the six integer steps end exactly on the
        // target: from x = 0 to x1 = 100 the step is 16 and the start 4, giving 4 + 6 * 16 = 100.
        final int offsetXNow = offsetX - offsetX2 * this.steps_amount;

        final int offsetYNow = offsetY - offsetY / this.steps_amount * this.steps_amount;

        this.slideX = (x + offsetXNow);
        this.slideY = (y + offsetYNow);

        this.sliding = true;
        int i = 0;
        // Each frame is painted at once with serviceRepaints and followed by a 15 ms sleep.
        for (; i < this.steps_amount; i++) {
            this.slideX += offsetX2;
            this.slideY += offsetY / this.steps_amount;
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(this.sleepingDelay);
            } catch (Exception e) {
                System.out.println("Sleep exception");
            }

        }

        this.sliding = false;
        // Cards are appended to the cursor column in order; selectedTableau is set to that column
        // inside the loop, so every card takes the column branch.
        for (int j = 0; j < this.movingCards.length; j++) {
            if (this.selectedTableau != -1) {
                this.tableaus[this.cursorX].addElement(this.movingCards[j]);
                this.selectedTableau = this.cursorX;
            } else if (this.selectedFoundation != -1) {
                foundations[this.selectedFoundation] = this.movingCards[j];
            }
        }

        this.selectedTableau = -1;
        this.pickedCount = 0;
        this.selectedFoundation = -1;

        for (int j = 0; j < 7; j++) {
            if (this.faceDownCounts[j] != 0) {
                this.tableaus[i].size();
            }
        }

        // The move may complete a run on the destination column, which then flies to a foundation
        // before the game is saved.
        removeCompletedRun(this.tableaus[this.cursorX], false);

        repaint();

        this.animRunning = false;
        if (!this.gameWon) saveRecord();
    }

    /**
     * Handles the select key on the current column.
     *
     * @param key key code
     */

    private void handleSelectKey(final int key) {
        // An empty cursor column on the columns gives nothing to move.
        if (this.cursorX >= 0) {
            if ((this.tableaus[this.cursorX].size() == 0) && (this.stacksFocus == 1)) {
                return;
            }
        }

        if (key == -5) {
            tryEachColumn(this.cursorX);
        }
    }

    /**
     * True when card may go on target in a column: any card on an empty column (null target), an
     * ace on a two, or a card one rank below the target, with no suit check; an ace and a king are
     * refused in either order.
     */
    private static boolean isDescendingNeighbor(final Card card, final Card target) {
        if (target == null) {
            return true;
        }
        if ((target.rank == Card.ACE) && (card.rank == Card.KING)) {
            return false;
        }
        if ((card.rank == Card.ACE) && (target.rank == Card.KING)) {
            return false;
        }
        if ((card.rank == Card.ACE) && (target.rank == Card.TWO)) {
            return true;
        }
        if (card.rank == target.rank - 1) {
            return true;
        }
        return false;
    }

    /**
     * Same rank rule as isDescendingNeighbor, without the ace and king refusals, and with a suit
     * match added when sameSuit is true; card is the upper, lower-ranked card of the link.
     */
    private static boolean canStackRun(final Card card, final Card target, final boolean sameSuit) {
        if (!sameSuit) {
            if (target == null) {
                return true;
            }
            if ((card.rank == Card.ACE) && (target.rank == Card.TWO)) {
                return true;
            }
            if (card.rank == target.rank - 1) {
                return true;
            }
            return false;
        }
        if (target == null) {
            return true;
        }
        if ((card.rank == Card.ACE) && (target.rank == Card.TWO) && (
                card.suit == target.suit)) {
            return true;
        }
        if ((card.rank == target.rank - 1) && (card.suit == target.suit)) {
            return true;
        }
        return false;
    }

    /**
     * Checks that the selected pickedCount + 1 cards in the source column form a run: each card
     * must be one rank below the card it lies on, and of the same suit unless anySuitRuns is set.
     * For pickedCount 2 in a column of 10 it checks the index pairs 7/8 and 8/9; a one-card pick
     * passes with no checks.
     */
    private boolean isPickRunValid() {
        for (int j = 0; j < this.pickedCount; j++) {
            final Card lower = (Card) this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - this.pickedCount + j);

            final Card upper = (Card) this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - this.pickedCount + j + 1);

            boolean sameSuit = true;
            if (this.anySuitRuns) {
                sameSuit = false;
            }
            if (!canStackRun(upper, lower, sameSuit)) {
                return false;
            }
        }
        return true;
    }

    /**
     * TRANSFER CARDS FROM ONE COLUMN TO ANOTHER
     *
     * @return boolean to show if move was valid or not
     */

    private boolean moveSelectedToStack() {
        System.out.println("MOVE ACROSS");

        Vector column;
        int size;
        int offset;
        // moving is the card that must fit the target: the top card for a single pick, otherwise
        // the base of the run at index size - 1 - pickedCount.
        if (this.pickedCount == 0) {
            column = this.tableaus[this.selectedTableau];
            size = this.tableaus[this.selectedTableau].size();
            offset = 1;
        } else {
            column = this.tableaus[this.selectedTableau];
            size = this.tableaus[this.selectedTableau].size() - 1;
            offset = this.pickedCount;
        }
        Card moving = (Card) column.elementAt(size - offset);

        // target stays null for an empty destination column, which accepts any card or valid run.
        Card target = null;
        if (this.tableaus[this.cursorX].size() != 0) {
            target = (Card) this.tableaus[this.cursorX].elementAt(this.tableaus[this.cursorX].size() - 1);
        }

        // Four accepted cases follow: a single card onto an empty column, a valid run onto an
        // empty column, a single card onto a card one rank higher, and a valid run whose base is
        // one rank below the target. Each one takes the cards out, turns up a bared face-down card
        // and calls slideCards, which appends them to the cursor column.
        if ((this.tableaus[this.selectedTableau].size() != 0) && (this.selectedTableau != -1) && (this.pickedCount == 0) && (target == null)) {
            System.out.println("MA5");
            Card card = (Card) this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1);

            // When every card under the moving one is face down, the count drops here, so the card
            // left on top after removal is face up; the check after removal then finds nothing
            // more to do.
            if ((this.faceDownCounts[this.selectedTableau] != 0) && (this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size() - 1)) {
                this.faceDownCounts[this.selectedTableau] -= 1;
            }

            this.movingCards = new Card[1];
            this.movingCards[0] = card;
            this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1);

            if ((this.faceDownCounts[this.selectedTableau] != 0) && (this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size())) {
                this.faceDownCounts[this.selectedTableau] -= 1;
            }

            // Slide endpoints: x = 34 * column, and y from runTop plus 3 pixels per card in the
            // source column plus the fan times each column's face-up count.
            int controlSelectPosition = (this.tableaus[this.selectedTableau].size() - this.faceDownCounts[this.selectedTableau]) * this.spacingArray[this.selectedTableau];

            int moveToPosition = (this.tableaus[this.cursorX].size() - this.faceDownCounts[this.cursorX]) * this.spacingArray[this.cursorX];

            slideCards(0 + this.cardSpacing * this.selectedTableau + this.gap * this.selectedTableau,

                    this.runTop + this.spacingY * this.tableaus[this.selectedTableau].size() + controlSelectPosition,

                    0 + this.cardSpacing * this.cursorX + this.gap * this.cursorX,

                    this.runTop + this.spacingY * this.tableaus[this.selectedTableau].size() + moveToPosition);

            return true;
        }
        if ((this.tableaus[this.selectedTableau].size() != 0) && (this.selectedTableau != -1) && (this.pickedCount > 0) && (isPickRunValid()) && (target == null)) {
            System.out.println("MA4");
            this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1);

            // The transferred cards as a separate array.

            this.movingCards = new Card[this.pickedCount + 1];
            for (int i = 0; i < this.pickedCount + 1; i++) {
                // Reading and removing at the same index works because the vector shrinks by one
                // as i grows by one: with 10 cards and pickedCount 2, index 7 is taken three
                // times, giving the run's cards from base to top.
                this.movingCards[i] = (Card) this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - this.pickedCount + i);
                this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1 - this.pickedCount + i);
            }

            if ((this.faceDownCounts[this.selectedTableau] != 0) && (this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size())) {
                this.faceDownCounts[this.selectedTableau] -= 1;
            }
            int controlSelectPosition =

                    (this.tableaus[this.selectedTableau].size() - this.faceDownCounts[this.selectedTableau]) * this.spacingArray[this.selectedTableau];

            int moveToPosition = (this.tableaus[this.cursorX].size() - this.faceDownCounts[this.cursorX]) * this.spacingArray[this.cursorX];

            slideCards(0 + this.cardSpacing * this.selectedTableau + this.gap * this.selectedTableau,

                    this.runTop + this.spacingY * this.tableaus[this.selectedTableau].size() + controlSelectPosition,

                    0 + this.cardSpacing * this.cursorX + this.gap * this.cursorX,

                    this.runTop + this.spacingY * this.tableaus[this.selectedTableau].size() + moveToPosition);

            System.gc();

            return true;
        }
        // Single card onto a card one rank higher.
        if ((this.tableaus[this.selectedTableau].size() != 0) && (this.selectedTableau != -1) && (isDescendingNeighbor(moving, target)) && (this.pickedCount == 0)) {
            System.out.println("MA3");
            Card card = (Card) this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1);

            this.movingCards = new Card[1];
            this.movingCards[0] = card;
            this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1);

            if ((this.faceDownCounts[this.selectedTableau] != 0) && (this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size())) {
                this.faceDownCounts[this.selectedTableau] -= 1;
            }

            int controlSelectPosition =

                    (this.tableaus[this.selectedTableau].size() - this.faceDownCounts[this.selectedTableau]) * this.spacingArray[this.selectedTableau];

            int moveToPosition = (this.tableaus[this.cursorX].size() - this.faceDownCounts[this.cursorX]) * this.spacingArray[this.cursorX];

            slideCards(0 + this.cardSpacing * this.selectedTableau + this.gap * this.selectedTableau,

                    this.runTop + this.spacingY * this.tableaus[this.selectedTableau].size() + controlSelectPosition,

                    0 + this.cardSpacing * this.cursorX + this.gap * this.cursorX,

                    this.runTop + this.spacingY * this.tableaus[this.selectedTableau].size() + moveToPosition);

            System.gc();

            return true;
        }
        // Valid run whose base card fits the target card.
        if ((this.tableaus[this.selectedTableau].size() != 0) && (this.selectedTableau != -1) && (isDescendingNeighbor(moving, target)) && (this.pickedCount > 0) && (isPickRunValid())) {
            System.out.println("MA2");
            this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1);

            // The transferred cards as a separate array.

            this.movingCards = new Card[this.pickedCount + 1];
            for (int i = 0; i < this.pickedCount + 1; i++) {
                this.movingCards[i] = (Card) this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - this.pickedCount + i);
                this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1 - this.pickedCount + i);
            }

            if ((this.faceDownCounts[this.selectedTableau] != 0) && (this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size())) {
                this.faceDownCounts[this.selectedTableau] -= 1;
            }
            int controlSelectPosition =

                    (this.tableaus[this.selectedTableau].size() - this.faceDownCounts[this.selectedTableau]) * this.spacingArray[this.selectedTableau];

            int moveToPosition = (this.tableaus[this.cursorX].size() - this.faceDownCounts[this.cursorX]) * this.spacingArray[this.cursorX];

            slideCards(0 + this.cardSpacing * this.selectedTableau + this.gap * this.selectedTableau,

                    this.runTop + this.spacingY * this.tableaus[this.selectedTableau].size() + controlSelectPosition,

                    0 + this.cardSpacing * this.cursorX + this.gap * this.cursorX,

                    this.runTop + this.spacingY * this.tableaus[this.selectedTableau].size() + moveToPosition);

            System.gc();

            return true;
        }

        // No case matched: the selection is dropped and false is returned, which keyPressed turns
        // into the invalid-move popup.
        this.selectedTableau = -1;
        repaint();
        return false;
    }

    /**
     * Places the held cards after a drag, when they have already been taken out of the source
     * column. It uses the same four cases as moveSelectedToStack, but checks the held cards with
     * isDraggedRunValid and appends them directly with no slide, then checks the destination for a
     * completed run and saves unless the game is won.
     */
    private boolean placeSelected() {
        if (this.pickedCount == 0) {
        }
        // The lowest held card must fit the target.
        Card moving = this.movingCards[0];

        Card target = null;
        if (this.tableaus[this.cursorX].size() != 0) {
            target = (Card) this.tableaus[this.cursorX].elementAt(this.tableaus[this.cursorX].size() - 1);
        }
        if ((this.movingCards.length != 0) && (this.selectedTableau != -1) && (this.pickedCount == 0) && (target == null)) {
            this.tableaus[this.cursorX].addElement(this.movingCards[0]);

            // The source column lost its cards during the drag, so its top card is turned up here
            // if all that remain are face down.
            if ((this.faceDownCounts[this.selectedTableau] != 0) && (this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size())) {
                this.faceDownCounts[this.selectedTableau] -= 1;
            }
            removeCompletedRun(this.tableaus[this.cursorX], false);
            this.selectedTableau = -1;
            if (!this.gameWon) saveRecord();
            System.gc();
            return true;
        }
        if ((this.movingCards.length != 0) && (this.selectedTableau != -1) && (this.pickedCount > 0) && (isDraggedRunValid()) && (target == null)) {

            for (int i = 0; i < this.pickedCount + 1; i++) {
                this.tableaus[this.cursorX].addElement(this.movingCards[i]);
            }

            if ((this.faceDownCounts[this.selectedTableau] != 0) && (this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size())) {
                this.faceDownCounts[this.selectedTableau] -= 1;
            }

            this.selectedTableau = -1;
            removeCompletedRun(this.tableaus[this.cursorX], false);
            if (!this.gameWon) saveRecord();
            System.gc();
            return true;
        }
        if ((this.movingCards.length != 0) && (this.selectedTableau != -1) && (isDescendingNeighbor(moving, target)) && (this.pickedCount == 0)) {
            this.tableaus[this.cursorX].addElement(this.movingCards[0]);

            if ((this.faceDownCounts[this.selectedTableau] != 0) && (this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size())) {
                this.faceDownCounts[this.selectedTableau] -= 1;
            }

            this.selectedTableau = -1;
            removeCompletedRun(this.tableaus[this.cursorX], false);
            if (!this.gameWon) saveRecord();
            System.gc();
            return true;
        }
        if ((this.movingCards.length != 0) && (this.selectedTableau != -1) && (isDescendingNeighbor(moving, target)) && (this.pickedCount > 0) && (isDraggedRunValid())) {

            for (int i = 0; i < this.movingCards.length; i++) {
                this.tableaus[this.cursorX].addElement(this.movingCards[i]);
            }

            if ((this.faceDownCounts[this.selectedTableau] != 0) && (this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size())) {
                this.faceDownCounts[this.selectedTableau] -= 1;
            }

            this.selectedTableau = -1;
            removeCompletedRun(this.tableaus[this.cursorX], false);
            if (!this.gameWon) saveRecord();
            System.gc();
            return true;
        }
        return false;
    }

    /**
     * Auto-move for a double press: tries moveSelectedToStack against up to seven destinations,
     * first the cursor column and then the columns to its right with wrap-around, so from column 5
     * the order is 5, 6, 0, 1, 2, 3, 4. A failed try clears selectedTableau, so the original
     * selection is restored and the pick reset before the next try; the first move made ends the
     * loop.
     */
    private void tryEachColumn(int column) {
        final int col = this.selectedTableau;
        for (int i = 0; i < 7; i++) {
            if (column >= 6) {
                column = 0;
            }
            else column++;

            if (moveSelectedToStack()) {
                break;
            }
            this.cursorX = column;
            this.selectedTableau = col;
            this.pickIndex = 0;
        }
        repaint();
    }

    /**
     * OPEN NEW CARDS
     */

    private void dealStock() {
        System.out.println("NEW CARD " + this.stockCards.size());
        if (this.stockCards.size() != 0) {
            this.freshDeal = false;

            // With more than three cards left, one card goes onto each of the seven columns;
            // otherwise columns 0 to 2 get one each. With 24 cards in stock, for example, three
            // deals of seven leave three for the last deal.
            if (this.stockCards.size() > 3) {
                for (int iAt = 0; iAt < 7; iAt++) {
                    System.out.println(" at 7");
                    // Each card flies from near the stock to just below the column's current top
                    // card, where drawStacks places it afterwards.
                    animateDeal(2 + this.cardSpacing * this.stockCards.size() / 7,

                            16, 2 + this.cardSpacing * iAt + this.gap * iAt,

                            this.runTop + this.spacingY * this.faceDownCounts[iAt] + this.spacingArray[iAt] * (this.tableaus[iAt].size() - this.faceDownCounts[iAt]), 1, iAt);

                    // A column that reaches 13 or more cards is checked for a completed run.
                    // cursorX is pointed at it during the check, because removeCompletedRun and
                    // the removal animation read the column from cursorX, and restored afterwards.
                    int cursorXTemp = this.cursorX;
                    System.out.println("Sys " + this.tableaus[iAt].size());
                    if (this.tableaus[iAt].size() >= 13) {
                        this.cursorX = iAt;
                        this.currentSuit = ((Card) this.tableaus[iAt].elementAt(this.tableaus[iAt].size() - 1)).suit;
                        removeCompletedRun(this.tableaus[iAt], true);
                        System.out.println("cd1");
                        this.cursorX = cursorXTemp;
                    }

                }

            } else {
                System.out.println(" at less then 3");
                for (int iAt = 0; iAt < 3; iAt++) {
                    animateDeal(2 + this.cardSpacing * this.stockCards.size() / 7,

                            16, 2 + this.cardSpacing * iAt + this.gap * iAt,

                            this.runTop + this.spacingY * this.faceDownCounts[iAt] + this.spacingArray[iAt] * (this.tableaus[iAt].size() - this.faceDownCounts[iAt]), 1, iAt);

                    int cursorXTemp = this.cursorX;
                    System.out.println("Sys " + this.tableaus[iAt].size());

                    if (this.tableaus[iAt].size() >= 13) {
                        this.cursorX = iAt;
                        this.currentSuit = ((Card) this.tableaus[iAt].elementAt(this.tableaus[iAt].size() - 1)).suit;
                        removeCompletedRun(this.tableaus[iAt], true);
                        System.out.println("cd1");
                        this.cursorX = cursorXTemp;
                    }

                }

            }

            // Saves, repaints a strip of the stock row and leaves focus on the stock for further
            // deals.
            if (!this.gameWon) saveRecord();
            repaint(10 + this.cardSpacing * 5, this.cardRowY[1], 5 + this.cardSpacing * 5 + this.backImage.getWidth(), 63);

            this.cursorX = 4;
            this.stacksFocus = 0;
            if (!this.gameWon) saveRecord();
        }
        System.gc();
    }

    /**
     * Same run check as isPickRunValid, applied to the held movingCards: each card from index 1 up
     * must be one rank below the one before it, and of the same suit unless anySuitRuns is set.
     */
    private boolean isDraggedRunValid() {
        for (int j = 0; j < this.pickedCount; j++) {
            final Card lower = this.movingCards[j];

            final Card upper = this.movingCards[(j + 1)];

            boolean sameSuit = true;
            if (this.anySuitRuns) {
                sameSuit = false;
            }
            if (!canStackRun(upper, lower, sameSuit)) {
                return false;
            }
        }
        return true;
    }

    /**
     * DEALING CARDS.
     */

    private void animateDeal(int x, int y, final int x1, final int y1, final int moves, final int atStack) {
        System.out.println("at animated TURN2 " + x + " " + x1 + " " + y + " " + y1);

        // Clearing the selection and setting cursorX to -1 keeps the highlights off the table
        // while the card flies.
        this.selectedTableau = -1;
        this.cursorX = -1;

        this.cardX = new int[moves];
        this.cardY = new int[moves];
        this.flyingImages = new Image[moves];
        repaint();

        final int[] stepY = new int[moves];
        final int[] stepX = new int[moves];
        for (int num = 0; num < moves; num++) {
            // Cards come from the front of the stock, one per move, and get their face image
            // loaded.
            this.dealtCards[num] = (Card) this.stockCards.elementAt(0);
            this.stockCards.removeElementAt(0);
            try {
                this.dealtCards[num].image = Image.createImage("/cards/2/" + (this.dealtCards[num].rank + this.dealtCards[num].suit * 13) + ".png");
            } catch (IOException e) {
                System.out.println("Eception " + e);
            }

            // Each card covers its distance in eighths; stepY is subtracted, so a downward move
            // has a negative step. From y 16 to y1 113, stepY is -97 / 8 = -12, and the card drops
            // 12 pixels a frame, reaching 112 after eight frames.
            stepY[num] = ((y - y1) / 8);

            // Card num aims num columns to the right of x1, spreading several dealt cards across
            // columns.
            stepX[num] = ((x1 + (0 + this.cardSpacing * num + this.gap * num) - x) / 8);

            this.cardX[num] = x;
            this.cardY[num] = y;

            this.flyingImages[num] = this.backImage;
        }

        this.animating = true;
        // Eight frames. Card i starts moving at frame i and shows cardImage2 from frame i + 2 and
        // cardImage3 from frame i + 5 before its face appears at frame i + 7, giving a turning
        // effect.
        for (int j = 0; j < 8; j++) {
            for (int i = 0; i < moves; i++) {
                if (j - i == 2) {
                    this.flyingImages[i] = this.cardImage2;
                }
                if (j - i == 5) {
                    this.flyingImages[i] = this.cardImage3;
                }
                if (j - i == 7) {
                    this.flyingImages[i] = this.dealtCards[i].image;
                }
                if ((j - i > -1) && (j - i < 13)) {
                    this.cardX[i] += stepX[i];

                    this.cardY[i] -= stepY[i];
                }
                else if (j - i == 13) {
                    this.cardX[i] = (x1 + (0 + this.cardSpacing * i + this.gap * i));

                    this.cardY[i] = y1;
                }
            }

            repaint();

            serviceRepaints();
            try {
                Thread.sleep(this.sleepingDelay);
            } catch (Exception e) {
                System.out.println("Sleep exception");
            }
        }

        this.animating = false;

        // After the flight the cards are appended to column atStack, where the table draws them at
        // their layout position.
        for (int i = 0; i < moves; i++) {
            this.tableaus[atStack].addElement(this.dealtCards[i]);
        }

        repaint();
        this.animRunning = false;
    }

    /**
     * MOVE A COMPLETED RUN TO THE FOUNDATIONS AFTER A MOVE
     */

    private void animateUnturnFirst(final int x, final int y) {
        System.out.println("animatedUnturn1");

        this.cardX = new int[13];
        this.cardY = new int[13];
        this.flyingImages = new Image[13];

        this.selectedTableau = -1;
        System.out.println("HAHA6");

        int[] stepY = new int[13];
        int[] stepX = new int[13];
        // Builds 13 new cards of currentSuit, the first with rank ACE and the rest with ranks 1 to
        // 12, and removes one card from the top of the cursor column per pass, 13 in all.
        for (int num = 0; num < 13; num++) {
            try {
                System.out.println("JJ:" + num + "cp[col]" + this.tableaus[this.cursorX].size());

                this.runCards[num] = new Card(num == 0 ? Card.ACE : num, this.currentSuit);

                System.out.println("AtrerJJ:" + num + "col" + this.cursorX);

                this.foundationCard = new Card(Card.KING, this.runCards[0].suit);

                this.tableaus[this.cursorX].removeElementAt(this.tableaus[this.cursorX].size() - 1);

                System.out.println("AtrerJJ1:" + num + "cardR.length" + this.runCards.length);

                System.out.println("Here before");

                this.runCards[num].image = Image.createImage("/cards/2/" + (this.runCards[num].rank + this.runCards[num].suit * 13) + ".png");

                System.out.println("Here After");
            } catch (IOException e) {
                System.out.println("Eception " + e);
            }
            System.out.println("Here before ggg");

            // Vertical step of one thirteenth of the rise from y to the foundation row near y 39.
            stepY[num] = ((y - 39) / 13);

            // Horizontal target: the first free foundation slot.
            int targetX = 0;
            if (this.foundations[0] == null) {
                targetX = 104;
            }
            else if (this.foundations[1] == null) {
                targetX = 139;
            }
            else if (this.foundations[2] == null) {
                targetX = 174;
            }
            else if (this.foundations[3] == null) {
                targetX = 206;
            }
            else if (this.foundations[4] == null) {
                targetX = 242;
            }
            else if (this.foundations[5] == null) {
                targetX = 213;
            }
            else if (this.foundations[6] == null) {
                targetX = 248;
            }
            else if (this.foundations[7] == null) {
                targetX = 283;
            }

            System.out.println("p2x " + targetX);

            // Horizontal step of a thirteenth of the distance plus one, with one more when the
            // remainder is 5 or more: from x 34 to slot x 104 that is 70 / 13 = 5, plus 1, plus 1
            // for remainder 5, giving 7.
            stepX[num] = ((targetX - x) / 13 + 1);
            if ((targetX - x) % 13 >= 5) {
                stepX[num] += 1;
            }

            this.cardX[num] = x;

            this.cardY[num] = y;

            this.flyingImages[num] = this.runCards[num].image;
        }
        // If taking the run left only face-down cards, the top one is turned up.
        if ((this.faceDownCounts[this.cursorX] == this.tableaus[this.cursorX].size()) && (this.tableaus[this.cursorX].size() != 0)) {
            this.faceDownCounts[this.cursorX] -= 1;
        }

        this.animating = true;
        // 26 frames: card i moves during frames i to i + 13, so the run leaves the column one card
        // per frame.
        for (int j = 0; j < 26; j++) {
            for (int i = 0; i < 13; i++) {
                if ((j - i > -1) && (j - i < 14)) {
                    this.cardX[i] += stepX[i];

                    this.cardY[i] -= stepY[i];
                }
            }

            repaint();
            serviceRepaints();
            try {
                Thread.sleep(this.sleepingDelay);
            } catch (Exception e) {
                System.out.println("Sleep exception");
            }
        }

        this.animating = false;

        // The king card goes into the first empty foundation slot, the same one the flight aimed
        // at.
        int foundationIndex = 0;
        if (this.foundations[0] == null) {
            foundationIndex = 0;
        }
        else if (this.foundations[1] == null) {
            foundationIndex = 1;
        }
        else if (this.foundations[2] == null) {
            foundationIndex = 2;
        }
        else if (this.foundations[3] == null) {
            foundationIndex = 3;
        }
        else if (this.foundations[4] == null) {
            foundationIndex = 4;
        }
        else if (this.foundations[5] == null) {
            foundationIndex = 5;
        }
        else if (this.foundations[6] == null) {
            foundationIndex = 6;
        }
        else if (this.foundations[7] == null) {
            foundationIndex = 7;
        }

        this.foundations[foundationIndex] = this.foundationCard;
        // A fourth filled foundation ends the game; checkGameEnd writes the win statistics once.
        if (checkGameEnd()) {
            this.gameWon = true;
            repaint();
        }
        repaint();
        if (checkGameEnd()) {
            this.gameWon = true;
            repaint();
        }
        // The game is saved only if it has not been won.
        if (!this.gameWon) saveRecord();
        this.animRunning = false;
    }

    /**
     * MOVE A COMPLETED RUN TO THE FOUNDATIONS AFTER DEALING FROM THE STOCK
     */

    private void animateUnturnSecond(final int x, final int y) {
        // Follows the same sequence as animateUnturnFirst: rebuild the 13 run cards, strip them
        // from the cursor column, fly them to the first free foundation, then store the king there
        // and check for a win.
        System.out.println("animatedUnturn2");

        this.cardX = new int[13];
        this.cardY = new int[13];
        this.flyingImages = new Image[13];

        this.selectedTableau = -1;
        System.out.println("HAHA6");

        int[] stepY = new int[13];
        int[] stepX = new int[13];
        for (int num = 0; num < 13; num++) {
            try {
                System.out.println("JJ:" + num + "cp[col]" + this.tableaus[this.cursorX].size());

                this.runCards[num] = new Card(num == 0 ? Card.ACE : num, this.currentSuit);

                System.out.println("AtrerJJ:" + num + "col" + this.cursorX);

                this.foundationCard = new Card(Card.KING, this.runCards[0].suit);

                this.tableaus[this.cursorX].removeElementAt(this.tableaus[this.cursorX].size() - 1);

                System.out.println("AtrerJJ1:" + num + "cardR.length" + this.runCards.length);

                System.out.println("Here before");

                this.runCards[num].image = Image.createImage("/cards/2/" + (this.runCards[num].rank + this.runCards[num].suit * 13) + ".png");

                System.out.println("Here After");
            } catch (IOException e) {
                System.out.println("Eception " + e);
            }
            System.out.println("Here before ggg");

            stepY[num] = ((y - 39) / 13);

            // Horizontal target: the first free foundation slot.
            int targetX = 0;
            if (this.foundations[0] == null) {
                targetX = 104;
            }
            else if (this.foundations[1] == null) {
                targetX = 139;
            }
            else if (this.foundations[2] == null) {
                targetX = 174;
            }
            else if (this.foundations[3] == null) {
                targetX = 206;
            }
            else if (this.foundations[4] == null) {
                targetX = 197;
            }
            else if (this.foundations[5] == null) {
                targetX = 239;
            }
            else if (this.foundations[6] == null) {
                targetX = 273;
            }
            else if (this.foundations[7] == null) {
                targetX = 307;
            }

            // Unlike animateUnturnFirst, no 1 is added before rounding: from x 34 to 104 the step
            // is 5, plus 1 for remainder 5, giving 6.
            stepX[num] = ((targetX - x) / 13);
            if ((targetX - x) % 13 >= 5) {
                stepX[num] += 1;
            }

            this.cardX[num] = x;

            this.cardY[num] = y;

            this.flyingImages[num] = this.runCards[num].image;
        }
        if ((this.faceDownCounts[this.cursorX] == this.tableaus[this.cursorX].size()) && (this.tableaus[this.cursorX].size() != 0)) {
            this.faceDownCounts[this.cursorX] -= 1;
        }

        this.animating = true;
        for (int j = 0; j < 26; j++) {
            for (int i = 0; i < 13; i++) {
                if ((j - i > -1) && (j - i < 14)) {
                    this.cardX[i] += stepX[i];

                    this.cardY[i] -= stepY[i];
                }
            }

            repaint();

            serviceRepaints();
            try {
                Thread.sleep(this.sleepingDelay);
            } catch (Exception e) {
                System.out.println("Sleep exception");
            }
        }

        this.animating = false;

        int foundationIndex = 0;
        if (this.foundations[0] == null) {
            foundationIndex = 0;
        }
        else if (this.foundations[1] == null) {
            foundationIndex = 1;
        }
        else if (this.foundations[2] == null) {
            foundationIndex = 2;
        }
        else if (this.foundations[3] == null) {
            foundationIndex = 3;
        }
        else if (this.foundations[4] == null) {
            foundationIndex = 4;
        }
        else if (this.foundations[5] == null) {
            foundationIndex = 5;
        }
        else if (this.foundations[6] == null) {
            foundationIndex = 6;
        }
        else if (this.foundations[7] == null) {
            foundationIndex = 7;
        }
        this.foundations[foundationIndex] = this.foundationCard;
        if (checkGameEnd()) {
            this.gameWon = true;
            repaint();
        }
        repaint();
        if (checkGameEnd()) {
            this.gameWon = true;
            repaint();
        }
        // No save here; dealStock saves once its whole deal is done.
        this.animRunning = false;
    }

    /**
     * LOOK FOR A COMPLETE SAME-SUIT RUN IN THE COLUMN AND MOVE IT TO THE FOUNDATIONS.
     *
     * @param vector COLUMN
     * @param afterDeal true when called after dealing from the stock
     * @return boolean: true if a run has been removed
     */

    private boolean removeCompletedRun(final Vector vector, final boolean afterDeal) {

        boolean complete = false;

        System.out.println("Complete descending checking");
        // The face-down count is read from cursorX, so callers must point cursorX at the column
        // passed in. A run needs 13 or more face-up cards in the column.
        if (vector.size() - this.faceDownCounts[this.cursorX] < 13) {
            return false;
        }
        // Scans from the top card downward for an ace, stopping as soon as fewer than 13 face-up
        // cards remain from the current card down.
        for (int i1 = 0; i1 < vector.size(); i1++) {
            Card card = (Card) vector.elementAt(vector.size() - 1 - i1);

            if (card.rank == Card.ACE) {
                System.out.println("HAHA1");
                if (vector.size() - this.faceDownCounts[this.cursorX] - i1 < 13) {
                    System.out.println("HAHA2");
                    return false;
                }

                // From the ace, checks 12 links downward: each card must be one rank below, and
                // the same suit as, the card it lies on. For a column of 15 with 2 face down and
                // an ace on top, depths 0 to 12 are checked and the run is the top 13 cards.
                for (int j = 0; j < 12; j++) {
                    card = (Card) vector.elementAt(vector.size() - 1 - i1 - j);
                    // When all links match, currentSuit holds the run's suit, which the removal
                    // animation uses.
                    this.currentSuit = card.suit;
                    if (canStackRun(card, (Card) vector.elementAt(vector.size() - 1 - i1 - 1 - j), true)) {
                        complete = true;

                        System.out.println("HAHA4");
                    }
                    else {
                        complete = false;
                        System.out.println("HAHA3");
                        break;
                    }
                }
                if (complete) {
                    System.out.println("HAHA5");
                    this.animRunning = false;
                    // After a deal the table is shown for 400 ms before the run flies off.
                    if (afterDeal) {
                        repaint();

                        serviceRepaints();
                        try {
                            Thread.sleep(400L);
                        }
                        catch (InterruptedException interruptedexception) {
                        }

                        repaint();

                        serviceRepaints();
                        animateUnturnSecond(0 + this.cardSpacing * this.cursorX + this.gap * this.cursorX,

                                this.runTop + this.spacingY * this.faceDownCounts[this.cursorX] + this.spacingArray[this.cursorX] * (this.tableaus[this.cursorX].size() - this.faceDownCounts[this.cursorX]));
                    }
                    else {
                        animateUnturnFirst(0 + this.cardSpacing * this.cursorX + this.gap * this.cursorX,

                                this.runTop + this.spacingY * this.faceDownCounts[this.cursorX] + this.spacingArray[this.cursorX] * (this.tableaus[this.cursorX].size() - this.faceDownCounts[this.cursorX]));
                    }

                    System.out.println("col " + this.cursorX);
                    // Turns up the new top card if the column is now all face down.
                    if ((this.faceDownCounts[this.cursorX] == this.tableaus[this.cursorX].size()) && (this.tableaus[this.cursorX].size() != 0)) {
                        this.faceDownCounts[this.cursorX] -= 1;
                    }
                    System.out.println("ble3ch");
                    repaint();

                    // Each removed run adds 13 to the score.
                    this.score += 13;
                    return true;
                }
            }
            else {
                System.out.println("HAHA6");
                if (vector.size() - this.faceDownCounts[this.cursorX] - i1 < 13) {
                    return false;
                }
            }
        }

        System.out.println("DONE2");
        if (complete) {
            saveRecord();
        }

        return complete;
    }

    /**
     * CHECK TO SEE IF GAME IS WON AND SAVE THE STATISTICS ONCE
     *
     * @return boolean: true if the game has been won
     */

    private boolean checkGameEnd() {
        // The game is won when all four foundation slots drawn by drawFoundations hold a run.
        for (int i = 0; i < 4; i++) {
            if (foundations[i] == null) {
                return false;
            }

        }

        this.gameWon = true;

        // Statistics are written once per game: games won, the shortest time when none is stored
        // (0) or this one is faster, the win streak raised by one with the lose streak reset, the
        // longest streak if it is beaten, and a high score of 52 stamped with a day/month/year
        // date.
        if (!this.recordSaved) {
            GameStore.saveGamesWon(GameStore.loadScoreTime("Spiderette"), "Spiderette");

            GameStore.loadScoreTime("Spiderette");

            int shortestTime;
            if (((shortestTime = GameStore.loadShortestTime("Spiderette")) == 0) ||

                    (shortestTime > this.elapsedTime)) {
                GameStore.saveShortestTime(this.elapsedTime, "Spiderette");
            }

            int currentWinStreak = GameStore.loadCurrentWinStreak("Spiderette");

            GameStore.saveCurrentWinStreak(currentWinStreak + 1, "Spiderette");
            GameStore.saveCurrentLoseStreak(0, "Spiderette");

            currentWinStreak = GameStore.loadCurrentWinStreak("Spiderette");
            if (currentWinStreak > GameStore.loadLongestWinStreak("Spiderette")) {
                GameStore.saveLongestWinStreak(currentWinStreak, "Spiderette");
            }
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from 0, hence the + 1.
            GameStore.saveHighScore(52, cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR), "Spiderette");
            // The stored Spiderette game data is deleted once the win is recorded.
            GameStore.deleteGameData("Spiderette");
            this.recordSaved = true;
        }

        return true;
    }

}

/*
 * Runs a Spider solitaire game on a MIDP canvas, with ten tableau columns, a stock dealt ten cards
 * at a time, and eight foundation slots that each take one completed run. Keys and pointer presses
 * both select the last cards of a column into selectedTableau and pickIndex. A keyboard move then
 * goes through tryMoveSelected. A touch drag instead lifts the cards off in pointerDragged and
 * places them with tryDropCards on release. Each placement ends in removeCompletedRun, which hands
 * a full same-suit run to collectCompletedSet, fills a foundation and lets recordWin store the win
 * statistics. The animations block the caller by looping repaint, serviceRepaints and a sleep,
 * while paint draws the moving cards from the shared flying arrays and flags.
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
import solitaire.utils.Deck;
import solitaire.utils.GameStore;

/**
 * MIDP Canvas implementation for the Spider solitaire.
 */
public final class SpiderCanvas2 extends SolitaireCanvas {

    /**
     * Default vertical step in pixels between face-up cards; paint copies it into every columnGaps
     * slot before shrinking crowded columns.
     */
    int cardGap = 11;
    /**
     * Per-column step between face-up cards, one entry per tableau column, recomputed on each
     * unpaused paint and read by drawing, hit testing and move coordinates.
     */
    int[] columnGaps = {cardGap, cardGap, cardGap, cardGap, cardGap, cardGap, cardGap, cardGap, cardGap, cardGap};
    /**
     * Number of cards above a column's last card that the keyboard cursor also covers; 0 covers
     * only the last card, and the up key raises it at most to the face-up count minus one.
     */
    int cardOffset = 0;
    /**
     * Size of the picked run minus one: the run is the last pickIndex + 1 cards of the selected
     * column, so 0 means a single card.
     */
    int pickIndex = 0;
    /**
     * Left edge of the stock piles as last computed by drawStock; pointerPressed treats presses
     * right of it and below bounds[1] as stock taps.
     */
    int stockX = 0;

    /**
     * Width of one column slot, spacing plus cardWidth, set by drawColumns and used by
     * pointerPressed to turn an x coordinate into a column.
     */
    int columnStride = 0;
    /**
     * Suit of the run being collected; removeCompletedRun and animatedDeal set it, and
     * collectCompletedSet builds the flying cards from it.
     */
    int currentSuit = 0;
    Image overlayImage;
    int pickColumn = 0;
    Image emptyStockImage;
    /**
     * Time of the last select press or tableau press; a second one within 500 ms counts as a
     * double press and triggers an automatic move.
     */
    long lastClickTime = 0;
    int stockY = 0;
    Graphics canvasGraphics;
    /**
     * King of the collected suit, prepared by collectCompletedSet and stored in the first free
     * foundation slot once the flight ends.
     */
    Card foundationCard;
    /**
     * Press point copied for every picked card; pointerDragged measures the drag threshold from
     * entry 0 and a failed drop sends the cards back toward it.
     */
    int[] dragStartX;
    int[] dragStartY;
    /**
     * Current on-screen position of each dragged card, drawn by paint while isDragging is set.
     */
    int[] dragX;
    int[] dragY;
    /**
     * True while the picked cards have been removed from their column and follow the pointer; they
     * must be dropped or put back before the column is whole again.
     */
    boolean isDragging = false;
    /**
     * When set, paint draws pickedCards stacked downward from animX, animY.
     */
    boolean isAnimating = false;
    /**
     * Set when a drag is ended by reaching the top edge, so later drag events are ignored until
     * the next press.
     */
    boolean dragBlocked = false;
    int animX = 0; // animating start x
    int animY = 0;
    boolean pointerDown = false;
    int dragMoves = 0;
    /**
     * Cards in hand, ordered from the highest card of the run down to the column's last card, as
     * they sat in the column.
     */
    Card[] pickedCards;
    /**
     * Column under the keyboard cursor and the target of moves and drops; set to -1 while a dealt
     * card is in flight.
     */
    int cursorColumn = 0;
    /**
     * Which area has focus: 0 for the tableau columns, 1 for the stock.
     */
    int focusArea = 0;
    int tableauTop;
    /**
     * Layout marks written while drawing: entry 0 a fixed y below the tableau area, entry 1 the
     * top y of the stock row used to hit test stock presses.
     */
    int[] bounds = new int[2];
    /**
     * While set, the pointer handlers and animatedDeal return at once; the methods here only ever
     * clear it.
     */
    boolean inputLocked = false;
    boolean won = false;
    /**
     * Keeps recordWin from writing the win statistics more than once per game.
     */
    boolean statsSaved = false;
    boolean imagesLoaded = false;
    boolean animatingCards = false;
    /**
     * Step size that animateMove uses to split a move distance into whole steps and a remainder.
     */
    int animStep = 15;
    /**
     * Milliseconds to sleep between frames in the blocking card animations.
     */
    int frameDelay = 30;

    /**
     * Sets the layout constants, then either restores a saved game or deals a new one from a
     * two-deck Deck with the requested number of suits, and finally loads the theme images and
     * gives every tableau card its cached face image.
     */
    public SpiderCanvas2(Solitaire midlet, Display display, int suits) {
        super(midlet, display);
        // Face-down cards per column, five in each of the first four columns and four in the other
        // six; drawing, flipping and run detection all read these counts.
        faceDownCounts = new int[]{5, 5, 5, 5, 4, 4, 4, 4, 4, 4};
        cardWidth = 22;
        // Vertical step between stacked cards; together with cardWidth it sets the column pitch
        // and every card's y coordinate.
        cardHeight = 3;
        score = 0;
        tableauTop = 50;
        spacing = 2;
        // Eight foundation slots, one per completed thirteen-card run; the game is won when all
        // are filled.
        foundations = new Card[8];

        cardImageCache = GameStore.loadCardImages(4);
        // A stored "Spider" stack means a game is in progress, so it is restored instead of dealt,
        // and freshDeal is cleared.
        if (GameStore.hasStack("Spider")) {
            freshDeal = false;
            startTime = (int) System.currentTimeMillis();
            loadGame();
        } else {
            Deck deck = new Deck(2, suits);
            // dealTableau returns a Vector whose element 0 is the array of column Vectors and
            // element 1 the remaining stock, unpacked in that order.
            dealt = GameStore.dealTableau(deck.getCards(), 2);
            stockCards = (Vector) dealt.elementAt(1);
            tableaus = (Vector[]) dealt.elementAt(0);
            startTime = (int) System.currentTimeMillis();
            // The new deal is saved at once so it can be resumed.
            saveRecord();
        }

        try {
            // Theme images are picked by midlet.theme + 1 in the file name, so theme 0 loads the
            // files numbered 1.
            backgroundImage = Image.createImage("/s" + (midlet.theme + 1) + "_back.jpg");
            backImage = Image.createImage("/cards/4/s" + (midlet.theme + 1) + "_card.png");
            overlayImage = Image.createImage("/cards/4/color_overlay2.png");
            emptyStockImage = Image.createImage("/cards/4/xCard.png");
            cardImage2 = Image.createImage("/cards/4/s" + (midlet.theme + 1) + "_card2.png");
            cardImage3 = Image.createImage("/cards/4/s" + (midlet.theme + 1) + "_card3.png");
            // Every card gets its image from the cache under the key rank + suit * 13; rank 5 of
            // suit 2, for example, uses key "31". Ten columns are assumed.
            for (int column = 0; column < 10; column++) {
                for (int row = 0; row < tableaus[column].size(); row++) {
                    Card card = (Card) tableaus[column].elementAt(row);
                    ((Card) tableaus[column].elementAt(row)).image = (Image) cardImageCache.get("" + (card.rank + card.suit * 13));
                }
            }
        } catch (IOException ioe) {
            // On a failed load the exception is only printed and cards not yet reached keep no
            // image; drawColumns skips any card whose image is null.
            System.out.println("IOException");
        }
    }

    /**
     * When the canvas is hidden in the middle of a drag, animateMove returns the picked cards to
     * the selected column before pausing; the coordinates passed only feed animX and animY.
     */
    protected final void hideNotify() {
        if (pickedCards != null && isDragging) {
            animateMove(1, 1, 1, 1);
            isDragging = false;
        }
        pause();
    }

    protected final void showNotify() {
        resume();
    }

    /**
     * Paints in layers. When not paused it draws the background, time bar, columns, stock,
     * foundations and flying cards. It then always draws the buttons, any moving or dragged cards,
     * and any info box on top.
     */
    protected final void paint(Graphics g) {
        // Image loading and attaching the graphics happen on the first paint only.
        if (!imagesLoaded) {
            UiRenderer.loadImages();
            imagesLoaded = true;
            attachGraphics(g);
        }

        if (!paused) {
            canvasGraphics = g;
            canvasWidth = getWidth();
            canvasHeight = getHeight();
            // Gaps start back at the default on each paint, so a column that has shrunk regains
            // its spacing when cards leave it.
            for (int i = 0; i < columnGaps.length; i++) {
                columnGaps[i] = cardGap;
            }
            for (int i = 0; i < tableaus.length; i++) {
                if (tableaus[i].size() >= 2 && tableaus[i].size() - faceDownCounts[i] != 0) {
                    // Whatever height is left below the top 68 + 16 pixels, after one cardHeight
                    // step per card, is shared among the face-up cards. At height 320, a column of
                    // 30 cards with 4 face-down gets (320 - 84 - 90) / 26 = 5, which replaces the
                    // default 11. Columns with fewer than two cards or no face-up cards are
                    // skipped, which keeps the divisor non-zero.
                    int fittedGap = (canvasHeight - 68 - 16 - tableaus[i].size() * cardHeight) / (tableaus[i].size() - faceDownCounts[i]);
                    if (fittedGap < columnGaps[i]) {
                        columnGaps[i] = fittedGap;
                    }
                }
            }

            // fill background
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(125, 125, 124);

            // The background starts 16 pixels down, below the time bar.
            g.drawImage(backgroundImage, 0, 16, Graphics.TOP | Graphics.LEFT);

            UiRenderer.drawTimeBar(g, this, elapsedTime, moveCount, score);
            drawColumns(g, tableauTop);
            // Stock and foundations share the row at y 16, above the tableau at tableauTop.
            stockY = 16;
            drawStock(g, stockY);
            drawFoundations(g, stockY);

            // flyingX, flyingY and flyingImages are filled by collectCompletedSet and
            // animateCardsMove, which repaint in a loop while this flag is set.
            if (animatingCards) {
                for (int i = 0; i < flyingX.length; i++) {
                    g.drawImage(flyingImages[i], flyingX[i], flyingY[i], Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // Buttons are drawn even while paused.
        drawButtons(g);
        // Each picked card is drawn one gap plus cardHeight below the previous one, with the
        // highlight overlay on top.
        if (isAnimating) {
            for (int i = 0; i < pickedCards.length; i++) {
                int y2 = animY + (columnGaps[selectedTableau] + cardHeight) * i;
                System.out.println("y2 " + y2);
                g.drawImage(pickedCards[i].image, animX, animY + (columnGaps[selectedTableau] + cardHeight) * i, Graphics.TOP | Graphics.LEFT);
                g.drawImage(overlayImage, animX, animY + (columnGaps[selectedTableau] + cardHeight) * i, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (isDragging) {
            for (int i = 0; i < pickedCards.length; i++) {
                // Dragged cards hang above the pointer, anchored at their bottom centre and raised
                // by 20 + 5 pixels per card, so three cards sit 35 pixels up; each card's own
                // spacing comes from dragY.
                g.drawImage(pickedCards[i].image, dragX[i], dragY[i] - 20 - 5 * pickedCards.length, Graphics.BOTTOM | Graphics.HCENTER);

                g.drawImage(overlayImage, dragX[i], dragY[i] - 20 - 5 * pickedCards.length, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        // The info boxes read "You won!" and "Invalid move!" in Russian.
        if (won) {
            UiRenderer.drawInfoBox(g, this, "Вы выиграли!");
        }
        if (invalidMoveShown) {
            UiRenderer.drawInfoBox(g, this, "Недопустимый ход!");
        }

        if (message != null) {
            UiRenderer.drawInfoBox(g, this, message);
        }
    }

    /**
     * Draws each column at x = 1 + column * (spacing + cardWidth), 73 for column 3. The cursor's
     * cards get the highlight overlay, and so does the selected run when the blink is on.
     */
    private void drawColumns(Graphics g, int offsetY) {
        columnStride = spacing + cardWidth;
        for (int column = 0; column < 10; column++) {
            if (tableaus[column] == null) {
                continue;

            }
            // An empty column under the cursor gets the overlay alone as a placeholder.
            if ((focusArea == 0) && (tableaus[column].size() == 0) && (cursorColumn == column)) {
                g.drawImage(overlayImage, 1 + spacing * column + (cardWidth * column), offsetY, Graphics.TOP | Graphics.LEFT);

            }
            for (int row = 0; row < tableaus[column].size(); row++) {
                if (tableaus[column] == null) {
                    return;
                }
                Card card = (Card) tableaus[column].elementAt(row);

                int gap = 0;
                // Only face-up cards past the first add the column gap. With 4 face-down cards and
                // gap 11, row 6 sits 22 pixels lower, so y = 50 + 18 + 22 + 3 = 93.
                if (row > faceDownCounts[column]) {
                    gap = (columnGaps[column] * (row - faceDownCounts[column]));
                    // In a compressed column, the step just below the highest card the cursor
                    // covers is widened back to 11 pixels, so more of that card shows.
                    if (columnGaps[column] < 11 && cardOffset > 0) {
                        if (row == tableaus[column].size() - cardOffset) {
                            if (column == cursorColumn) {
                                gap = (columnGaps[column] * (row - faceDownCounts[column])) - columnGaps[column] + 11;
                            }
                        }
                    }
                }
                if (card.image != null) {
                    // Rows below faceDownCounts draw the card back instead of the face.
                    g.drawImage(row < faceDownCounts[column] ? backImage : card.image, 1 + spacing * column + (cardWidth * column), offsetY + (cardHeight * row) + gap + 3, Graphics.TOP | Graphics.LEFT);
                    if (focusArea == 0) {
                        if (cursorColumn == column) {
                            // The cursor highlight covers the last cardOffset + 1 cards. It is
                            // skipped on the column that is the blinking selection, except in
                            // touch mode without a drag, and while isAnimating is set.
                            if (row >= tableaus[column].size() - 1 - cardOffset) {
                                if (selectedTableau != cursorColumn || touchInput && !isDragging) {
                                    if (!isAnimating) {
                                        g.drawImage(overlayImage, 1 + spacing * column + (cardWidth * column), offsetY + (cardHeight * row) + gap + 3, Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                            }
                        }
                    }
                    if (selectedTableau == column && focusArea == 0) {
                        if (selectionBlinkOn) {
                            // The blinking selection covers the last pickIndex + 1 cards.
                            if ((row >= tableaus[column].size() - 1 - pickIndex)) {
                                g.drawImage(overlayImage, 1 + spacing * column + (cardWidth * column), offsetY + (cardHeight * row) + gap + 3, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                }
            }
        }
        // Fixed value tableauTop + 128, independent of the column contents.
        bounds[0] = tableauTop + 108 + 20;
    }

    /**
     * Draws one back image per ten stock cards, rounding up, each shifted left by spacing from the
     * right edge; 43 cards give 5 piles.
     */
    private void drawStock(Graphics g, int offsetY) {

        bounds[1] = offsetY;
        System.out.println("drawing stock " + stockCards.size());
        int pileCount = (stockCards.size() / 10);
        if (stockCards.size() % 10 > 0) {
            pileCount++;
        }
        for (int i = 0; i < pileCount; i++) {
            // After the loop stockX holds the left edge of the last, leftmost pile, which is what
            // pointerPressed compares against.
            stockX = (canvasWidth - 3 - spacing * i) - emptyStockImage.getWidth();
            g.drawImage(stockCards.size() == 0 ? emptyStockImage : backImage, (canvasWidth - 1 - spacing * i), offsetY, Graphics.TOP | Graphics.RIGHT);
        }
        // With focus on the stock, the overlay goes on the leftmost pile.
        if (focusArea == 1) {
            g.drawImage(overlayImage, (canvasWidth - 1 - spacing * (pileCount - 1)), offsetY, Graphics.TOP | Graphics.RIGHT);
        }
        bounds[1] = offsetY;
    }

    /**
     * Draws each filled foundation slot, loading its image from the resource numbered rank + suit
     * * 13 on every paint; slot i sits at x = 3 + i * (width + 2).
     */
    private void drawFoundations(Graphics g, int offsetY) {
        try {
            for (int i = 0; i < 8; i++) {
                if (foundations[i] == null) {
                    continue;
                }
                Image img = Image.createImage("/cards/4/" + (foundations[i].rank + foundations[i].suit * 13) + ".png");
                g.drawImage(img, 3 + 2 * i + (img.getWidth() * i), offsetY, Graphics.TOP | Graphics.LEFT);
            }
            bounds[1] = offsetY;
        } catch (IOException ioe) {
            System.out.println("IOException" + ioe);
        }
    }

    /**
     * Handles keys. -5 selects, moves or deals. -3 and -4 move the cursor across columns with
     * wraparound. -1 and -2 move it through a column's face-up cards and between the tableau and
     * the stock. Every key then also goes to handleKeyPress.
     */
    public final synchronized void keyPressed(int keyCode) {
        // Any key except -6 and -7, and every key outside touch mode, switches touch mode off.
        if (keyCode != -6 && keyCode != -7 || !touchInput) {
            touchInput = false;
        }
        // After a win only -6 is processed.
        if (won && keyCode != -6) {
            return;
        }
        pickColumn = cursorColumn;
        // Any other key resets the double-press timer, so only two consecutive -5 presses count as
        // a double press.
        if (keyCode != -5) {
            lastClickTime = 0L;
        }
        if (keyCode == -5) {
            // A second select within 500 ms, with a selection present, asks autoMoveFrom to find a
            // target.
            if (System.currentTimeMillis() - lastClickTime < 500L && selectedTableau != -1) {
                handleSelectKey(keyCode);
            } else if (focusArea == 0 && selectedTableau != -1) {
                System.out.println("previousCol col pickAt " + pickColumn + " " + cursorColumn + " " + selectedTableau);
                pickColumn = selectedTableau;
                boolean moved = tryMoveSelected();
                if (!moved) {
                    if (cursorColumn == selectedTableau) {
                        selectedTableau = -1;
                    } else {
                        System.out.println("INVALIDMOVE");
                        showInvalidMove();
                    }
                } else {
                    moveCount++;
                    System.out.println("cd7");
                }
                repaint();
            } else {
                // With no selection, select picks the cards the cursor covers, so the selected run
                // has cardOffset + 1 cards.
                if (focusArea == 0 && selectedTableau == -1) {
                    if (tableaus[cursorColumn].size() != 0) {
                        selectedTableau = cursorColumn;

                        // the selection starts at the card under the cursor
                        pickIndex = (cardOffset);
                        startTableauBlink();
                    }
                } else if (focusArea == 1) {
                    // With the stock focused, select deals.
                    repaint();
                    animatedDeal();
                }
            }
            lastClickTime = System.currentTimeMillis();
        } else if (keyCode == -4) {
            cardOffset = 0;
            // Column 9 wraps to 0 here, and column 0 wraps to 9 for -3 below.
            cursorColumn = cursorColumn < 9 ? cursorColumn + 1 : 0;
            repaint();
        } else if (keyCode == -3) {
            cardOffset = 0;
            cursorColumn = cursorColumn > 0 ? cursorColumn - 1 : 9;
            repaint();
        } else if (keyCode == -1) {
            System.out.println("at up pickIndex " + pickIndex);
            if (focusArea > 0) {
                // Leaving the stock puts the cursor on column 5, unless column 0 is empty, in
                // which case the loop moves it to the first non-empty column.
                cursorColumn = 5;
                focusArea--;
                int i = 0;

                while (tableaus[i].size() == 0 && i < 9) {
                    cursorColumn = ++i;
                }
            } else {
                // Up raises the cursor one card while another face-up card lies above it; when
                // none does, it resets to 0 and focus jumps to the stock. With 10 cards and 4
                // face-down, the offset goes 0 to 5, then back to 0.
                cardOffset = (faceDownCounts[cursorColumn] < tableaus[cursorColumn].size() - cardOffset - 1) ? cardOffset + 1 : 0;
                if (cardOffset == 0) {
                    focusArea = 1;
                }
            }
            repaint();
        } else if (keyCode == -2) {
            // Down does nothing on the tableau when the cursor covers only the last card and the
            // stock is empty.
            if (focusArea == 0 && stockCards.size() == 0 && cardOffset == 0) {
                return;
            }
            // Down first lowers the cursor inside a column. Then it moves focus from the tableau
            // to the stock, only while the stock has cards, and from the stock back to the tableau
            // at column 5.
            if (cardOffset != 0) {
                cardOffset--;
            } else if (focusArea < 1) {

                if (stockCards.size() == 0) {
                    return;
                }
                focusArea++;
                cursorColumn = 0;
            } else {
                focusArea = 0;
                int i = 0;
                while (tableaus[i].size() == 0 && i < 7) {
                    cursorColumn = ++i;
                }
                cursorColumn = 5;
            }

            repaint();
        }
        // handleKeyPress runs for every key after the local handling.
        handleKeyPress(keyCode);
        repaint();
    }

    public final void keyReleased(int keyCode) {
    }

    /**
     * Handles a press. The command bar forwards to the soft keys, the tableau area picks the
     * touched card and all below it into pickedCards, and a press on the stock deals. A drag still
     * in progress is first returned to its column.
     */
    protected final void pointerPressed(int x, int y) {
        if (pickedCards != null && isDragging) {
            animateMove(1, 1, 1, 1);
            isDragging = false;
        }
        // dragMoves restarts for each press.
        pointerDown = true;
        dragMoves = 0;

        if (inputLocked) {
            return;
        }

        // A press switches to touch mode and allows drags again.
        touchInput = true;
        dragBlocked = false;
        pickColumn = cursorColumn;
        System.out.println("h x y " + canvasHeight + " " + x + " " + y);
        // command bar
        if (y > (canvasHeight - 30) - 10) {

            // Presses in the bottom 40 pixels act as soft keys: the left 80 pixels as -6, the
            // right 80 pixels as -7.
            if (x < 80) {
                keyPressed(-6);
            } else if (x > canvasWidth - 80) {
                keyPressed(-7);

            }

        } else if (y > tableauTop + 3) {
            // Below tableauTop + 3 the touched column is x / columnStride, so 100 / 24 = 4, capped
            // at 9.
            System.out.println("STACK TOUCH");
            cursorColumn = x / columnStride;
            if (cursorColumn > 9) {
                cursorColumn = 9;
            }
            focusArea = 0;

            // Touching the selected column again after 500 ms drops the old selection before a new
            // pick; within 500 ms it triggers an automatic move instead.
            if (selectedTableau == cursorColumn && System.currentTimeMillis() - lastClickTime >= 500L) {
                selectedTableau = -1;
            }
            if (System.currentTimeMillis() - lastClickTime < 500L && selectedTableau == cursorColumn) {
                handleSelectKey(-5);
            } else {
                // Touching an empty column picks nothing.
                if (tableaus[cursorColumn].size() == 0) {
                    return;
                }

                selectedTableau = cursorColumn;

                // y2 is the top of the column's last card: tableauTop plus one cardHeight per
                // face-down card plus one full step per face-up card above the last.
                int index = tableaus[cursorColumn].size() - faceDownCounts[cursorColumn] - 1;
                int y2 = tableauTop + (index) * (cardHeight + columnGaps[selectedTableau]) + faceDownCounts[cursorColumn] * cardHeight;
                selectedTableau = cursorColumn;

                // pick the touched card and every card above it
                cardOffset = tableaus[cursorColumn].size() - faceDownCounts[cursorColumn] - 1;
                // If no card matches below, every face-up card is picked.
                pickIndex = tableaus[cursorColumn].size() - faceDownCounts[cursorColumn] - 1;
                // Walks up from the last card and stops at the first card whose top lies above the
                // press point less 20. With 4 face-down cards, 3 face-up, cardHeight 3 and gap 11,
                // y2 = 50 + 28 + 12 = 90. A press at y 100 gives 80, which fails against 90 and
                // passes against 76, so two cards are picked.
                for (int i = 0; i < tableaus[cursorColumn].size() - faceDownCounts[cursorColumn]; i++) {
                    if ((y - 20) > y2 - (i * (cardHeight + columnGaps[cursorColumn]))) {
                        cardOffset = i;
                        pickIndex = i;
                        break;
                    }
                }

                System.out.println("cardIndex pickIndex " + cardOffset + " " + pickIndex);
                // The drag arrays are sized to the run, and pickedCards is filled from the column
                // tail in column order.
                pickedCards = new Card[pickIndex + 1];
                dragStartX = new int[pickIndex + 1];
                dragStartY = new int[pickIndex + 1];
                dragX = new int[pickIndex + 1];
                dragY = new int[pickIndex + 1];
                for (int i = 0; i < pickIndex + 1; i++) {
                    pickedCards[i] = (Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1 - cardOffset + i);
                }
                // Every card remembers the same press point.
                for (int i = 0; i < pickedCards.length; i++) {
                    dragStartX[i] = x;
                    dragStartY[i] = y;
                }
                repaint();
            }
            lastClickTime = System.currentTimeMillis();
        } else if ((y > (bounds[1])) && x > stockX) {
            // A press below the top of the stock row and right of stockX deals.
            focusArea = 1;
            repaint();
            animatedDeal();
        }
    }

    /**
     * Moves picked cards with the pointer. The first movement past the threshold removes them from
     * their column and sets isDragging; later movements only update their positions.
     */
    protected final void pointerDragged(int x, int y) {
        if (this.pickedCards == null || this.pickedCards.length == 0) {
            return;

        }
        // dragMoves counts drag events while the pointer is down.
        if (pointerDown) {
            dragMoves++;
        }
        if (dragMoves > -1) {
            if (inputLocked) {
                return;
            }
            // Drags into the command bar are ignored.
            if (y > (canvasHeight - 30) - 10) {

                return;
            }
            if (dragBlocked) {
                return;
            }

            // Any handled drag movement clears freshDeal.
            freshDeal = false;
            // The pointer is clamped to x from 6 to width - 8 and to y at most height - 30,
            // keeping the hanging cards on screen.
            if (x > (canvasWidth - 8)) {
                x = canvasWidth - 8;
            }
            if (x < 6) {
                x = 6;
            }
            if (y > canvasHeight - 30) {
                y = canvasHeight - 30;
            }
            // Reaching the top 8 pixels ends the drag as a release at that point and blocks
            // further drag events until the next press.
            if (y < 8) {
                pointerReleased(x, y);
                dragBlocked = true;
                inputLocked = false;

                return;
            }

            if (isDragging) {
                for (int i = 0; i < pickedCards.length; i++) {
                    dragX[i] = x;

                    // Each card hangs one gap plus cardHeight below the previous one.
                    dragY[i] = y + (columnGaps[selectedTableau] + cardHeight) * i;
                }

            } else {
                // start dragging once the pointer is more than 20 pixels away from where it was pressed
                if (dragStartX != null && ((dragStartX[0] - x) * (dragStartX[0] - x) < 400) && ((dragStartY[0] - y) * (dragStartY[0] - y) < 400)) {
                    // Squared offsets under 400 on both axes mean the pointer is still within 20
                    // pixels of the press on each axis. Moving 15 right and 25 down gives 225 and
                    // 625, so the drag starts.
                    isDragging = false;
                } else if (selectedTableau != -1) {
                    // The run was taken from the column tail, so removing the last element once
                    // per picked card takes exactly those cards off the column.
                    for (int i = 0; i < pickedCards.length; i++) {
                        dragX[i] = x;

                        // At the start the cards are spaced by cardHeight alone; later moves also
                        // add the column gap.
                        dragY[i] = y + cardHeight * i;

                        if (selectedTableau != -1) {
                            tableaus[selectedTableau].removeElementAt(tableaus[selectedTableau].size() - 1);
                        }
                    }
                    isDragging = true;
                }
            }

            repaint();
        }
    }

    /**
     * Finishes a drag. The drop column is found from x and tryDropCards places the cards; on
     * failure animateMove returns them to the column they came from.
     */
    protected final void pointerReleased(int x, int y) {
        pointerDown = false;
        if (inputLocked) {
            return;
        }
        repaint();

        // A release without a drag leaves the selection in place for the next press.
        if (!isDragging) {
            return;
        } else {
            // find which col selected initially
            int draggedColumn;
            for (int i = 0; i < 10; i++) {
                if (dragStartX[0] < spacing * (i + 1) + (cardWidth * (i + 1))) {
                    draggedColumn = i;

                    int topY = (tableauTop + (tableaus[cursorColumn].size() - 1) * cardHeight);
                    int cardIndex = 0;
                    for (int j = 0; j < tableaus[cursorColumn].size(); j++) {
                        if (dragStartY[0] > topY - (cardHeight * j)) {
                            break;
                        }
                        cardIndex = j;
                    }

                    break;
                }
            }
            isDragging = false;

            // check where released (drop)
            for (int i = 0; i < 10; i++) {
                // The drop column is the first whose right edge is at or beyond x; a release right
                // of column 9 keeps the previous cursorColumn.
                if (x <= spacing * (i + 1) + (cardWidth * (i + 1))) {
                    cursorColumn = i;
                    break;
                }
            }

            boolean dropped = tryDropCards();

            if (!dropped) {
                System.out.println("am1 draggedFromX[0] draggedFromY[0] " + dragStartX[0] + " " + dragStartY[0]);
                isDragging = true; // the cards go back: no move to save
                // Ordering matters here: with isDragging still set, animateMove appends the cards
                // back to selectedTableau but skips the completed-run check.
                animateMove(x - overlayImage.getWidth() / 2, y - 20 - 6 - 28, dragStartX[0] - overlayImage.getWidth() / 2, dragStartY[0] + overlayImage.getHeight() / 2);
                isDragging = false;
                return;
            } else {
                // After a drop, any column whose cards are all face-down turns its last card up by
                // lowering its count.
                moveCount++;
                for (int i = 0; i < 10; i++) {
                    if (faceDownCounts[i] != 0 && faceDownCounts[i] == tableaus[i].size()) {
                        faceDownCounts[i] -= 1;
                    }
                }
            }

        }
    }

    /**
     * Automatic move for a double press. It returns at once when the stock has focus and the
     * cursor column is empty; otherwise it starts the search from the cursor column.
     */
    private void handleSelectKey(int keyCode) {

        if (cursorColumn >= 0 && tableaus[cursorColumn].size() == 0 && focusArea == 1) {
            return;
        }
        if (keyCode == -5) {
            autoMoveFrom(cursorColumn);
        }
    }

    /**
     * True when c1 may be placed on c2 regardless of suit: any card on an empty column (c2 null),
     * or a card one rank below the target. The explicit ace cases let an ace go on a two and keep
     * a king off an ace, whatever numeric rank ACE has.
     */
    private static boolean canStackAnySuit(Card c1, Card c2) {
        if (c2 == null) {
            return true;
        } else if (c2.rank == Card.ACE && c1.rank == Card.KING) // no ace on a king
        {
            return false;
        } else if (c1.rank == Card.ACE && c2.rank == Card.TWO) {
            return true;
        } else if (c1.rank == c2.rank - 1) {
            return true;
        }
        return false;
    }

    /**
     * Same rule, but both cards must share a suit; a null c2 accepts anything.
     */
    private static boolean canStackSameSuit(Card c1, Card c2) {
        if (c2 == null) {
            return true;
        }
        if (c1.rank == Card.ACE && c2.rank == Card.TWO && c1.suit == c2.suit) {
            return true;
        } else if (c1.rank == c2.rank - 1 && c1.suit == c2.suit) {
            return true;
        }
        return false;
    }

    /**
     * Checks that the last pickIndex + 1 cards of the selected column form a same-suit descending
     * run, testing each card against the one above it. A single card (pickIndex 0) always passes;
     * with pickIndex 2, two pairs are tested.
     */
    private boolean isSourceStackValid() {
        for (int i = 0; i < pickIndex; i++) {
            Card c1 = (Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1 - pickIndex + i);
            Card c2 = (Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1 - pickIndex + i + 1);
            if (!canStackSameSuit(c2, c1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same check over pickedCards, used once the cards have left their column during a drag.
     */
    private boolean isPickedStackValid() {
        for (int i = 0; i < pickIndex; i++) {
            Card c1 = pickedCards[i];
            Card c2 = pickedCards[i + 1];
            if (!canStackSameSuit(c2, c1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves the selected run onto cursorColumn, trying four cases in order: one card to an empty
     * column, a valid same-suit run to an empty column, one card onto a card one rank higher, or a
     * valid run whose highest card is one rank below the target's last card. Each success removes
     * the cards, points selectedTableau at the target and lets animateMove append them there.
     * selectedTableau must already be a column index, since it is read before the -1 checks.
     */
    private boolean tryMoveSelected() {
        final Vector stack = pickIndex == 0 ? tableaus[selectedTableau] : tableaus[selectedTableau];
        // bottomIndex is the highest card of the run, the one that will rest on the target: the
        // last card for a single card, otherwise pickIndex positions above it.
        final int bottomIndex = pickIndex == 0 ? tableaus[selectedTableau].size() - 1 : tableaus[selectedTableau].size() - 1 - pickIndex;
        Card bottomCard = (Card) stack.elementAt(bottomIndex);
        Card topCard = null;

        // An empty target leaves topCard null, which the first two cases look for.
        if (tableaus[cursorColumn].size() != 0) {
            topCard = (Card) tableaus[cursorColumn].elementAt(tableaus[cursorColumn].size() - 1);
        }

        if (tableaus[selectedTableau].size() != 0
                && selectedTableau != -1 && pickIndex == 0 && topCard == null) {
            System.out.println("Here:4");

            Card movedCard = (Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1);
            pickedCards = new Card[1];

            pickedCards[0] = movedCard;

            tableaus[selectedTableau].removeElementAt(tableaus[selectedTableau].size() - 1);

            // yFrom and yTo are the face-up offsets of source and target; added to tableauTop plus
            // cardHeight per card, they give the start and end y.
            int yFrom = (columnGaps[selectedTableau] * (tableaus[selectedTableau].size() - faceDownCounts[selectedTableau]));
            int yTo = (columnGaps[cursorColumn] * (tableaus[cursorColumn].size() - faceDownCounts[cursorColumn]));

            int prevSelectedTableau = selectedTableau;
            // animateMove appends to selectedTableau, so it must name the target before that call.
            selectedTableau = cursorColumn;

            System.out.println("am2");
            animateMove((spacing * prevSelectedTableau + (cardWidth * prevSelectedTableau)),
                    (tableauTop + (cardHeight * (tableaus[prevSelectedTableau].size())) + yFrom),
                    (spacing * cursorColumn + (cardWidth * cursorColumn)),
                    (tableauTop + (cardHeight * (tableaus[cursorColumn].size())) + yTo));

            return true;
        } else if (tableaus[selectedTableau].size() != 0
                && selectedTableau != -1 && pickIndex > 0 && isSourceStackValid() && topCard == null) {
            System.out.println("Here:3");
            Card bottomc = (Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1);
            Card dummyCard = null;
            pickedCards = new Card[pickIndex + 1];
            // Removing at the same computed index on each pass walks down the run, because the
            // column shrinks by one each time. With 8 cards and pickIndex 2 the index is 5 on
            // every pass, while the run's cards come off in order.
            for (int i = 0; i < pickIndex + 1; i++) {
                Card c = (Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1 - pickIndex + i);
                pickedCards[i] = c;
                tableaus[selectedTableau].removeElementAt(tableaus[selectedTableau].size() - 1 - pickIndex + i);
            }

            int yFrom = (columnGaps[selectedTableau] * (tableaus[selectedTableau].size() - faceDownCounts[selectedTableau]));
            int yTo = (columnGaps[cursorColumn] * (tableaus[cursorColumn].size() - faceDownCounts[cursorColumn]));
            int prevSelectedTableau = selectedTableau;
            selectedTableau = cursorColumn;

            System.out.println("am3");
            animateMove((spacing * prevSelectedTableau + (cardWidth * prevSelectedTableau)),
                    (tableauTop + (cardHeight * (tableaus[prevSelectedTableau].size())) + yFrom),
                    (spacing * cursorColumn + (cardWidth * cursorColumn)),
                    (tableauTop + (cardHeight * (tableaus[cursorColumn].size())) + yTo));
            return true;

        } else if (tableaus[selectedTableau].size() != 0
                && selectedTableau != -1 && canStackAnySuit(bottomCard, topCard) && pickIndex == 0) {
            System.out.println("Here:2");

            Card movedCard = (Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1);
            int yFrom = (columnGaps[selectedTableau] * (tableaus[selectedTableau].size() - faceDownCounts[selectedTableau]));
            int yTo = (columnGaps[cursorColumn] * (tableaus[cursorColumn].size() - faceDownCounts[cursorColumn]));
            tableaus[selectedTableau].removeElementAt(tableaus[selectedTableau].size() - 1);
            pickedCards = new Card[1];

            pickedCards[0] = movedCard;
            int prevSelectedTableau = selectedTableau;
            selectedTableau = cursorColumn;

            System.out.println("am4");
            animateMove((spacing * prevSelectedTableau + (cardWidth * prevSelectedTableau)),
                    (tableauTop + (cardHeight * (tableaus[prevSelectedTableau].size())) + yFrom),
                    (spacing * cursorColumn + (cardWidth * cursorColumn)),
                    (tableauTop + (cardHeight * (tableaus[cursorColumn].size())) + yTo));

            return true;
        } else if (tableaus[selectedTableau].size() != 0
                && selectedTableau != -1 && canStackAnySuit(bottomCard, topCard) && pickIndex > 0) {
            System.out.println("Here:1");
            Card bottomc = (Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1);
            Card dummyCard = null;
            // In this case and the one-card case above, the offsets are taken before the cards
            // leave the source, so yFrom still counts them.
            int yFrom = (columnGaps[selectedTableau] * (tableaus[selectedTableau].size() - faceDownCounts[selectedTableau]));
            int yTo = (columnGaps[cursorColumn] * (tableaus[cursorColumn].size() - faceDownCounts[cursorColumn]));

            if (isSourceStackValid()) {
                pickedCards = new Card[pickIndex + 1];
                for (int i = 0; i < pickIndex + 1; i++) {
                    Card c = (Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1 - pickIndex + i);
                    pickedCards[i] = c;
                    tableaus[selectedTableau].removeElementAt(tableaus[selectedTableau].size() - 1 - pickIndex + i);
                }

            } else {
                // An invalid run fails without touching any column.
                return false;
            }

            int prevSelectedTableau = selectedTableau;
            selectedTableau = cursorColumn;

            System.out.println("am5");
            animateMove((spacing * prevSelectedTableau + (cardWidth * prevSelectedTableau)),
                    (tableauTop + (cardHeight * (tableaus[prevSelectedTableau].size())) + yFrom),
                    (spacing * cursorColumn + (cardWidth * cursorColumn)),
                    (tableauTop + (cardHeight * (tableaus[cursorColumn].size())) + yTo));
            return true;
        } else {
            return false;

        }

    }

    /**
     * Drag counterpart of tryMoveSelected. The cards are already off their column, so each of the
     * same four cases appends pickedCards to cursorColumn and turns up the source's last card if
     * only face-down cards remain. It then clears the selection and checks the target for a
     * completed run.
     */
    private boolean tryDropCards() {
        if (pickIndex == 0) {

        }
        Card bottomCard = pickedCards[0];
        Card topCard = null;
        if (tableaus[cursorColumn].size() != 0) {
            topCard = (Card) tableaus[cursorColumn].elementAt(tableaus[cursorColumn].size() - 1);
        }
        if (pickedCards.length != 0
                && selectedTableau != -1 && pickIndex == 0 && topCard == null) {
            tableaus[cursorColumn].addElement(pickedCards[0]);
            if (faceDownCounts[selectedTableau] != 0 && faceDownCounts[selectedTableau] == tableaus[selectedTableau].size()) {
                faceDownCounts[selectedTableau] -= 1;
            }
            // removeCompletedRun reads faceDownCounts[cursorColumn], so cursorColumn must still
            // name the target here. It saves by itself when no run is found; the extra save covers
            // a removed run in an unfinished game.
            boolean removed = removeCompletedRun(tableaus[cursorColumn], false);
            if (removed && !won) saveRecord();

            System.out.println("cd2");
            selectedTableau = -1;
            System.gc();
            return true;

        } else if (pickedCards.length != 0
                && selectedTableau != -1 && pickIndex > 0 && isPickedStackValid() && topCard == null) {
            for (int i = 0; i < pickIndex + 1; i++) {
                tableaus[cursorColumn].addElement(pickedCards[i]);
            }
            if (faceDownCounts[selectedTableau] != 0 && faceDownCounts[selectedTableau] == tableaus[selectedTableau].size()) {
                faceDownCounts[selectedTableau] -= 1;
            }
            selectedTableau = -1;

            boolean removed = removeCompletedRun(tableaus[cursorColumn], false);
            if (removed && !won) saveRecord();
            System.out.println("cd3");
            System.gc();
            return true;
        } else if (pickedCards.length != 0
                && selectedTableau != -1 && canStackAnySuit(bottomCard, topCard) && pickIndex == 0) {

            tableaus[cursorColumn].addElement(pickedCards[0]);
            if (faceDownCounts[selectedTableau] != 0 && faceDownCounts[selectedTableau] == tableaus[selectedTableau].size()) {
                faceDownCounts[selectedTableau] -= 1;
            }
            selectedTableau = -1;
            boolean removed = removeCompletedRun(tableaus[cursorColumn], false);
            if (removed && !won) saveRecord();
            System.out.println("cd4");

            System.gc();
            return true;
        } else if (pickedCards.length != 0
                && selectedTableau != -1 && canStackAnySuit(bottomCard, topCard) && pickIndex > 0) {
            if (isPickedStackValid()) {
                for (int i = 0; i < pickedCards.length; i++) {
                    tableaus[cursorColumn].addElement(pickedCards[i]);
                }
            } else {
                // A broken run returns false with the cards still in hand, and pointerReleased
                // sends them back.
                return false;

            }
            if (faceDownCounts[selectedTableau] != 0 && faceDownCounts[selectedTableau] == tableaus[selectedTableau].size()) {
                faceDownCounts[selectedTableau] -= 1;
            }
            selectedTableau = -1;
            boolean removed = removeCompletedRun(tableaus[cursorColumn], false);
            if (removed && !won) saveRecord();
            System.out.println("cd5");

            System.gc();
            return true;
        } else {
            return false;

        }

    }

    /**
     * Searches for a target for the selected run. tryMoveSelected reads cursorColumn, which trails
     * oldColumn by one step, so the ten tries target the cursor column first and then each
     * following column with wraparound. From column 3 the order is 3, 4, ..., 9, 0, 1, 2. The
     * first success counts a move and stops.
     */
    private void autoMoveFrom(int oldColumn) {
        int s = selectedTableau;
        for (int i = 0; i < 10; i++) {
            if (oldColumn >= 9) {
                oldColumn = 0;
            } else {
                oldColumn += 1;
            }
            boolean moved = tryMoveSelected();

            if (!moved) {
                // After a failure the selection is restored and the cursor offset and blink are
                // reset before the next try.
                this.cursorColumn = oldColumn;
                this.selectedTableau = s;
                cardOffset = 0;
                selectionBlinkOn = false;
            } else {
                moveCount++;
                return;
            }

        }
        // No column accepted the run.
        showInvalidMove();
        selectedTableau = -1;
        selectionBlinkOn = false;
        repaint();
    }

    /**
     * Deals one stock card to each of the ten columns from left to right, animating each card.
     * Whenever a column holds 13 or more cards it checks for a completed run, and it saves the
     * game at the end.
     */
    private void animatedDeal() {
        if (inputLocked) {
            return;
        }
        freshDeal = false;
        if (stockCards.size() != 0) {
            moveCount++;
            System.out.println("at animatedTurn");
            for (int i = 0; i < 10; i++) {
                // The start x sits left of the right edge by one spacing per ten stock cards left.
                int x1 = ((canvasWidth - 1 - 5) - spacing * stockCards.size() / 10) - overlayImage.getWidth();
                int y1 = stockY;
                int x2 = 0 + spacing * i + cardWidth * i;
                // The target y is just below the column's current last card.
                int y2 = tableauTop + cardHeight * tableaus[i].size() + columnGaps[i] * (tableaus[i].size() - faceDownCounts[i]);
                int newColIndex = i;

                animateCardsMove(x1, y1, x2, y2, 1, i);
                int savedCol = this.cursorColumn;
                System.out.println("Sys  stock " + tableaus[newColIndex].size() + " " + stockCards.size());
                // animateCardsMove reads stock element 0 without taking it, so the card is removed
                // only after that call has added it to the column.
                stockCards.removeElementAt(0);

                if (tableaus[newColIndex].size() >= 13) {

                    // removeCompletedRun and collectCompletedSet read cursorColumn, so it is
                    // pointed at the dealt column for the check.
                    cursorColumn = newColIndex;
                    currentSuit = ((Card) tableaus[i].elementAt(tableaus[i].size() - 1)).suit;
                    removeCompletedRun(tableaus[i], true);
                    System.out.println("cd1");
                    this.cursorColumn = savedCol;
                }
            }
            // Only the stock area is repainted.
            repaint(canvasWidth - 5 - (spacing * 5), bounds[1], 5 + spacing * 5 + emptyStockImage.getWidth(), 63);
            if (!won) saveRecord();
            // After a deal the cursor rests on column 4.
            cursorColumn = 4;
        }

    }

    /**
     * Collects a completed run from the cursor column. The last 13 cards are removed, and thirteen
     * fresh cards of currentSuit, ace to king, fly from (fromX, fromY) toward the first free
     * foundation slot. That slot then receives a king of the suit before the win check.
     */
    private void collectCompletedSet(int fromX, int fromY) {
        flyingX = new int[13];
        flyingY = new int[13];
        flyingImages = new Image[13];

        selectedTableau = -1;
        System.out.println("HAHA6");
        int frame = 0;
        int[] deltasY = new int[13];

        int[] deltasX = new int[13];
        for (int i = 0; i < 13; i++) {
            try {
                System.out.println("JJ:" + i + "cp[col]" + tableaus[cursorColumn].size());
                // Index 0 is the ace; the others use i as the rank.
                rankCards[i] = new Card(i == 0 ? Card.ACE : i, currentSuit);

                System.out.println("AtrerJJ:" + i + "col" + cursorColumn);
                foundationCard = new Card(Card.KING, rankCards[0].suit);
                // Each pass removes one card from the column tail, thirteen in all.
                tableaus[cursorColumn].removeElementAt(tableaus[cursorColumn].size() - 1);

                System.out.println("AtrerJJ1:" + i + "cardR.length" + rankCards.length);
                System.out.println("Here before");

                rankCards[i].image = Image.createImage("/cards/4/" + (rankCards[i].rank + rankCards[i].suit * 13) + ".png");
                System.out.println("Here After");
            } catch (IOException ioe) {
                System.out.println("Eception " + ioe);
            }
            System.out.println("Here before ggg");
            int foundationIndex = 0;
            int foundationX = 0;
            // Each frame lifts a card by one thirteenth of its distance to y 16.
            deltasY[i] = (fromY - 16) / 13;
            // The first empty slot decides the target x, 3 plus 25 per slot: 3, 28, ..., 178.
            if (foundations[0] == null) {
                foundationIndex = 0;
                foundationX = 3;
            } else if (foundations[1] == null) {
                foundationIndex = 1;
                foundationX = 28;
            } else if (foundations[2] == null) {
                foundationIndex = 2;
                foundationX = 53;
            } else if (foundations[3] == null) {
                foundationIndex = 3;
                foundationX = 78;
            } else if (foundations[4] == null) {
                foundationIndex = 4;
                foundationX = 103;
            } else if (foundations[5] == null) {
                foundationIndex = 5;
                foundationX = 128;
            } else if (foundations[6] == null) {
                foundationIndex = 6;
                foundationX = 153;
            } else if (foundations[7] == null) {
                foundationIndex = 7;
                foundationX = 178;
            }
            // The per-frame x step rounds up when the remainder is at least 5. From x 0 to 128
            // gives 9 remainder 11, so 10; to 53 gives 4 remainder 1, so 4. A negative distance
            // keeps the truncated step.
            deltasX[i] = (foundationX - fromX) / 13;
            if (((foundationX - fromX) % 13) >= 5) {
                deltasX[i] += 1;
            }

            flyingX[i] = fromX;
            flyingY[i] = fromY;
            flyingImages[i] = rankCards[i].image;
        }

        // If the collection left only face-down cards, the last one turns up.
        if (faceDownCounts[cursorColumn] == tableaus[cursorColumn].size() && tableaus[cursorColumn].size() != 0) {
            faceDownCounts[cursorColumn] -= 1;
        }
        animatingCards = true;

        // Card i moves during frames i to i + 12, so the cards leave one frame apart and each
        // takes 13 steps; 26 frames cover the last card's flight. Each frame repaints
        // synchronously and sleeps frameDelay, blocking the caller.
        while (frame < 26) {
            for (int i = 0; i < 13; i++) {
                if (((frame - i) > -1) && ((frame - i) < 13)) {
                    flyingX[i] += deltasX[i];
                    flyingY[i] -= deltasY[i];
                }

            }
            repaint();
            serviceRepaints();
            try {
                Thread.currentThread().sleep(frameDelay);
            } catch (Exception ex) {
                System.out.println("Sleep exception");
            }

            frame++;
        }

        animatingCards = false;

        // first free foundation slot
        int foundationIndex = 0;
        // The slot search is repeated here; the flight loop has not changed foundations.
        if (foundations[0] == null) {
            foundationIndex = 0;
        } else if (foundations[1] == null) {
            foundationIndex = 1;
        } else if (foundations[2] == null) {
            foundationIndex = 2;
        } else if (foundations[3] == null) {
            foundationIndex = 3;
        } else if (foundations[4] == null) {
            foundationIndex = 4;
        } else if (foundations[5] == null) {
            foundationIndex = 5;
        } else if (foundations[6] == null) {
            foundationIndex = 6;
        } else if (foundations[7] == null) {
            foundationIndex = 7;
        }

        foundations[foundationIndex] = foundationCard;
        // the completed set is now on a foundation, check if game is won
        if (recordWin()) {
            won = true;
            repaint();
        }
        repaint();
        // recordWin writes the statistics only the first time, so the repeated call only sets won
        // again.
        if (recordWin()) {
            won = true;

            repaint();
        }
        inputLocked = false;
    }

    /**
     * Moves turnValue cards from the front of the stock to column in four blocking frames,
     * flipping each from back to face on the way, then appends them to the column. The stock
     * itself is left for the caller to update.
     */
    private void animateCardsMove(int fromX, int fromY, int toX, int toY, int turnValue, int column) {
        System.out.println("at animated TURN " + fromX + " " + toX + " " + fromY + " " + toY);
        // Selection and cursor are cleared for the duration, so paint draws no highlight.
        selectedTableau = -1;
        cursorColumn = -1;
        flyingX = new int[turnValue];
        flyingY = new int[turnValue];
        flyingImages = new Image[turnValue];

        repaint();
        int frame = 0;
        int[] deltasY = new int[turnValue];

        int[] deltasX = new int[turnValue];
        for (int i = 0; i < turnValue; i++) {
            // Every card is read from stock element 0; animatedDeal passes 1 and removes that card
            // afterwards.
            tableauCards[i] = (Card) stockCards.elementAt(0);
            try {
                tableauCards[i].image = Image.createImage("/cards/4/" + (tableauCards[i].rank + tableauCards[i].suit * 13) + ".png");
            } catch (IOException ioe) {
                System.out.println("Eception " + ioe);
            }
            // Each frame covers a quarter of the distance; integer division can leave a few pixels
            // short of the target.
            deltasY[i] = (fromY - toY) / 4;
            // Card i is aimed one column pitch further right than card i - 1.
            deltasX[i] = (toX + (0 + spacing * i + cardWidth * i) - fromX) / 4;
            flyingX[i] = fromX;
            flyingY[i] = fromY;
            flyingImages[i] = backImage;
        }
        animatingCards = true;
        while (frame < 4) {
            for (int i = 0; i < turnValue; i++) {
                // flip the card face up while it travels
                if (frame - i == 0) {

                    // Flip sequence for card i: cardImage2 at frame i, cardImage3 at frame i + 2
                    // and the face at frame i + 3.
                    flyingImages[i] = cardImage2;
                }
                if (frame - i == 2) {
                    flyingImages[i] = cardImage3;
                }
                if (frame - i == 3) {
                    flyingImages[i] = tableauCards[i].image;
                }
                if (((frame - i) > -1) && ((frame - i) < 13)) {
                    flyingX[i] += deltasX[i];
                    flyingY[i] -= deltasY[i];
                } else if (frame - i == 13) {
                    flyingX[i] = toX + (0 + spacing * i + cardWidth * i);
                    flyingY[i] = toY;
                }
            }

            repaint();

            serviceRepaints();
            try {
                Thread.currentThread().sleep(frameDelay);
            } catch (Exception ex) {
                System.out.println("Sleep exception");
            }

            frame++;
        }
        animatingCards = false;

        // The cards join the column only after the flight.
        for (int i = 0; i < turnValue; i++) {

            tableaus[column].addElement(tableauCards[i]);
        }
        this.repaint();
        inputLocked = false;
        inputLocked = false;
        System.gc();

    }

    /**
     * Checks col for an ace with twelve same-suit cards climbing above it among its face-up cards.
     * Face-down counts are read at cursorColumn, so col must be that column. On success it
     * collects the cards through collectCompletedSet, adds 13 to score and returns true. With
     * animate false, every false return saves the game first.
     */
    private boolean removeCompletedRun(Vector col, boolean animate) {

        boolean allOfSuit = false;
        System.out.println("Complete descending checking");

        // Fewer than 13 face-up cards cannot hold a run.
        if (col.size() - faceDownCounts[cursorColumn] < 13) {
            if (!animate) saveRecord();
            return false;
        }

        // look for a king followed by twelve descending cards of its suit
        for (int i = 0; i < col.size(); i++) {
            // Scans from the last card upward, with i counted from the bottom; the ace must still
            // have 12 face-up cards above it. With 20 cards and 5 face-down, an ace at i 0 has 15
            // face-up cards from it upward, enough.
            if (((Card) col.elementAt(col.size() - 1 - i)).rank == Card.ACE) {
                System.out.println("HAHA1");
                if (col.size() - faceDownCounts[cursorColumn] - i < 13) {
                    System.out.println("HAHA2");
                    if (!animate) saveRecord();
                    return false;
                }
                // Each of the 12 pairs must share a suit, with the lower card one rank below the
                // card above; currentSuit ends as the suit of the last card checked.
                for (int i2 = 0; i2 < 12; i2++) {
                    Card topCard = (Card) col.elementAt(col.size() - 1 - i - i2);
                    currentSuit = topCard.suit;
                    Card bottomCard = (Card) col.elementAt(col.size() - 1 - i - 1 - i2);
                    if (!canStackSameSuit(topCard, bottomCard)) {
                        allOfSuit = false;
                        System.out.println("HAHA3");
                        break;
                    } else {
                        allOfSuit = true;
                        System.out.println("HAHA4");
                    }
                }
                if (allOfSuit) {

                    System.out.println("HAHA5");
                    inputLocked = false;
                    // The animated path, used during deals, first shows the dealt card and pauses
                    // 400 ms before the flight.
                    if (animate) {
                        repaint();
                        serviceRepaints();
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException ie) {
                        }
                        // The flight starts at the column's x and at a y built from the face-down
                        // and face-up offsets of the column.
                        collectCompletedSet((0 + spacing * cursorColumn + cardWidth * cursorColumn),
                                (tableauTop + cardHeight * faceDownCounts[cursorColumn] + columnGaps[cursorColumn] * (tableaus[cursorColumn].size() - faceDownCounts[cursorColumn])));
                        repaint();
                        serviceRepaints();
                    } else {
                        collectCompletedSet((0 + spacing * cursorColumn + cardWidth * cursorColumn),
                                (tableauTop + cardHeight * faceDownCounts[cursorColumn] + columnGaps[cursorColumn] * (tableaus[cursorColumn].size() - faceDownCounts[cursorColumn])));
                    }
                    System.out.println("col " + this.cursorColumn);
                    if (faceDownCounts[cursorColumn] == tableaus[cursorColumn].size() && tableaus[cursorColumn].size() != 0) {
                        faceDownCounts[cursorColumn] -= 1;
                    }
                    System.out.println("ble3ch");
                    repaint();

                    this.score += 13;
                    return true;
                }
            } else {
                System.out.println("HAHA6");
                // A card other than an ace with fewer than 13 face-up cards from it upward ends
                // the scan, since that count only shrinks further up.
                if (col.size() - faceDownCounts[cursorColumn] - i < 13) {
                    if (!animate) saveRecord();
                    return false;
                }
            }

        }
        System.out.println("DONE2");
        if (!animate) saveRecord();
        // Reaching this point means no run was collected, and allOfSuit is false here.
        return allOfSuit;
    }

    /**
     * Returns true once all eight foundations are filled and sets won. The first time only, it
     * updates the stored statistics for the "Spider" section and deletes that section's saved game
     * data.
     */
    private boolean recordWin() {
        for (int i = 0; i < 8; i++) {
            if (foundations[i] == null) {
                return false;
            }
        }
        won = true;

        if (!statsSaved) {
            String section = "Spider";
            int savedTime = GameStore.loadScoreTime(section);
            // The value passed to saveGamesWon is the one loadScoreTime returns for the section.
            GameStore.saveGamesWon(savedTime, section);
            savedTime = GameStore.loadScoreTime(section);
            int recordedTime = GameStore.loadShortestTime(section);
            // A stored shortest time of 0 counts as none, so the first win always records its
            // time.
            if (recordedTime == 0 || recordedTime > elapsedTime) {
                // set shortest time setting
                GameStore.saveShortestTime(elapsedTime, section);
            }
            // The win streak grows by one and the lose streak resets to 0; the longest streak is
            // raised if the new one exceeds it.
            GameStore.saveCurrentWinStreak(GameStore.loadCurrentWinStreak(section) + 1, section);
            GameStore.saveCurrentLoseStreak(0, section);

            int winStreak = GameStore.loadCurrentWinStreak(section);
            if (winStreak > GameStore.loadLongestWinStreak(section)) {
                GameStore.saveLongestWinStreak(winStreak, section);
            }
            Calendar now = Calendar.getInstance();
            // The high score entry uses a fixed 104 and a day/month/year date, with the month plus
            // one because Calendar months start at 0.
            int finalScore = 104;
            GameStore.saveHighScore(finalScore, now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR), section);
            GameStore.deleteGameData(section);
            statsSaved = true;
        }
        return true;
    }

    /**
     * Places the picked cards at once and records a landing point in animX, animY. The cards go
     * onto selectedTableau, or into foundations[selectedFoundation] when no column is selected. It
     * then moves the cursor there and turns up the last card of any all-face-down column. Unless a
     * drag is being undone, it checks the destination for a completed run.
     */
    private void animateMove(int fromX, int fromY, int toX, int toY) {
        System.out.println("animMult p1x p2x p1y p2y frame" + fromX + " " + toX + " " + fromY + " " + toY + " " + animStep);
        System.out.println("pickAt pickIndex " + selectedTableau + " " + pickIndex);
        animX = fromX;
        animY = fromY;
        isAnimating = true;
        int differenceY = toY - fromY;
        int differenceX = toX - fromX;
        int yMulti = differenceY / animStep;
        // remx and remy are the parts of each distance left after whole animStep steps; a 37-pixel
        // x distance with animStep 15 leaves 7.
        int remx = (differenceX) - ((differenceX / animStep) * animStep);
        int remy = (differenceY) - (yMulti * animStep);

        animX = fromX + remx;
        animY = fromY + remy;
        isAnimating = false;
        for (int i = 0; i < pickedCards.length; i++) {
            if (selectedTableau != -1) {
                tableaus[selectedTableau].addElement(pickedCards[i]);
            } else if (selectedFoundation != -1) {
                foundations[selectedFoundation] = pickedCards[i];
            }
        }
        System.out.println("pickAt" + selectedTableau + "Col" + cursorColumn);
        // The cursor follows the cards to their destination column.
        cursorColumn = selectedTableau;
        for (int i = 0; i < 10; i++) {
            if (faceDownCounts[i] != 0 && faceDownCounts[i] == tableaus[i].size()) {
                faceDownCounts[i] -= 1;
            }
        }
        // Callers returning dragged cards keep isDragging set, which short-circuits the run check
        // so a put-back never collects a run.
        boolean completedRun = !isDragging && removeCompletedRun(tableaus[selectedTableau], false);
        if (completedRun && !won) {
            saveRecord();
        }
        // The selection is cleared only after the run check, which reads it.
        selectedTableau = -1;

        System.out.println("cd6");
        repaint();
        inputLocked = false;
        System.gc();
    }

}

/*
 * Runs a Klondike solitaire table on a MIDP canvas. It restores or deals a game, paints seven
 * tableau columns, the stock, a waste of up to three fanned cards and four foundations, and turns
 * key and pointer events into card moves. Columns live in tableaus, where faceDownCounts[i] gives
 * how many cards at the start of column i are still face down. The stock is stockCards, and
 * moveCount counts its turned cards; moves off the waste delete stockCards[moveCount - 1] and
 * decrement moveCount, while the playable card sits in the lowest filled slot of wasteCards. Input
 * handlers set a selection (selectedTableau, selectedWaste, pickIndex) and a cursor (cursorArea,
 * cursorCol), then call a move method that checks the rules with the static rank helpers, takes
 * the cards off their source and passes them to an animate method that appends them to the
 * destination.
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
 * Extends SolitaireCanvas, from which it inherits the shared game state used unqualified here
 * (tableaus, stockCards, wasteCards, foundations, moveCount, selection flags, score, timing) along
 * with saveRecord, loadGame, pause, resume, drawButtons and handleKeyPress.
 */
public final class KlondikeCanvas extends SolitaireCanvas {

    /**
     * Card column width in pixels. The constructor sets spacing to 34 - columnWidth, so column i
     * starts at x = 34 * i in animation coordinates and at 2 + 34 * i when drawn.
     */
    int columnWidth = 32;
    /**
     * Vertical gap in pixels between consecutive face-down cards. Face-up cards also add it on top
     * of their column step.
     */
    int faceDownOffset = 3;
    /**
     * Unsqueezed vertical step between face-up cards. It also spaces dragged cards and cards
     * sliding back.
     */
    int defaultStep = 18;
    /**
     * Current face-up step per column. paint resets each entry to defaultStep and lowers it for
     * long columns, and touch hit testing and animation targets read whatever the last paint left.
     */
    int[] columnSteps = {defaultStep, defaultStep, defaultStep, defaultStep, defaultStep, defaultStep, defaultStep};
    /**
     * Keyboard cursor depth in the tableau: how many face-up cards above the bottom one the cursor
     * covers, 0 meaning only the bottom card. Touch presses set it to the touched card, and a
     * failed drop stores -1 before the cards slide back.
     */
    int cardIndex = 0;
    /**
     * Depth of the picked run in selectedTableau, copied from cardIndex when the run is selected;
     * pickIndex + 1 cards from the bottom move together.
     */
    int pickIndex = 0;
    /**
     * Overlay drawn over a card for the cursor, a selection blink or a dragged card. Its width and
     * height also stand in as the card size in the touch geometry.
     */
    Image highlightImage;
    /**
     * Images drawn at slideX and slideY while a slide or a deal is shown; a deal uses only slot 0.
     */
    Image[] movingImages;
    Image emptyFoundationImage;
    Image emptyStockImage;
    /**
     * Time of the last select-key press, used for the 500 ms double-press test. Any other key
     * zeroes it, so a double press needs two consecutive select presses.
     */
    long lastClickTime = 0L;
    /**
     * Copy of cardIndex taken before one of the failed tableau drops sets cardIndex to -1;
     * animateSlide restores it.
     */
    int saveCardIndex = 0;
    /**
     * While true, key, pointer and move handlers return early. Each animate method clears it when
     * done.
     */
    boolean animating = false;
    boolean stockChanged = false;
    /**
     * Set once a drag is turned into a release, so later drag events of the same gesture are
     * ignored until the next press clears it.
     */
    boolean isDragCancelled = false;
    /**
     * Top y of the stock, waste and foundation row, set to 16 on each paint and used as the start
     * or end y when cards slide to or from those piles.
     */
    int pileY = 0;
    /**
     * While true, paint draws movingImages as a run at slideX and slideY, each image
     * columnSteps[0] below the previous.
     */
    boolean slideInProgress = false;
    int slideX = 0;
    /**
     * Destination of the card being animated: a tableau column when movingToTableau is true,
     * otherwise a foundation index 0 to 3.
     */
    int movingToCol = 0;
    boolean movingToTableau = false;
    int slideY = 0;
    /**
     * Cards being dragged, ordered from the highest picked card to the column's bottom card, with
     * parallel arrays for the press point and the current draw point of each card.
     */
    Card[] draggedCards;
    int[] dragPressedX;
    int[] dragPressedY;
    int[] dragX;
    int[] dragY;
    /**
     * True once the pointer has moved past the press tolerance. By then the dragged cards have
     * been taken off their source and exist only in draggedCards until they are dropped or put
     * back.
     */
    boolean dragActive = false;
    /**
     * Flag and position for drawing draggedCards on their way back to the source; see
     * animateSlide.
     */
    boolean slideBackInProgress = false;
    int slideBackX = 0;
    int slideBackY = 0;
    /**
     * pointerDown is true between press and release; numDragged counts the drag events received
     * while it was true and is reset at each press.
     */
    boolean pointerDown = false;
    int numDragged = 0;
    /**
     * Top y of the tableau, set to 68 in the constructor; every column card position is measured
     * from it.
     */
    int tableauY;
    /**
     * Keyboard cursor. In cursorArea 0 (top row) cursorCol 0 is the stock, 1 the waste and 2 to 5
     * the foundations 0 to 3; in cursorArea 1 (tableau) cursorCol is the column 0 to 6.
     */
    int cursorCol = 0;
    int cursorArea = 0;
    boolean loadedGraphics = false;
    /**
     * Makes checkWin write the win statistics and delete the saved game only once, although paint
     * calls checkWin every frame.
     */
    boolean scoreSaved = false;
    /**
     * Y positions recorded while drawing: entry 0 below the tableau area, entry 1 at the pile row.
     */
    int[] buttonsY = new int[2];
    boolean gameWon = false;
    /**
     * While true, paint draws movingImages[0] at slideX and slideY as the card being dealt.
     */
    boolean isDealing = false;
    /**
     * Number of equal steps a single card or a run is split into when it slides; see
     * animateCardMove.
     */
    int animationSteps = 8;
    /**
     * When true, the select key does nothing on a foundation column.
     */
    boolean selectionLocked = false;
    int faceDownTopOffset = 0;

    /**
     * Builds the board at once: restores the saved Klondike game if one exists, otherwise deals
     * and saves a new one, then loads the theme images and attaches a face image to every column
     * and stock card.
     */
    public KlondikeCanvas(Solitaire solitaire, Display display) {
        super(solitaire, display);

        int startMillis = (int) System.currentTimeMillis();
        tableauY = 68;
        // Sizes the inherited tableauCards and rankCards arrays to 10 and 13 entries.
        tableauCards = new Card[10];
        rankCards = new Card[13];

        isDealing = false;
        // Column i starts with i face-down cards, the usual Klondike layout of 0 to 6 hidden cards
        // under one face-up card.
        faceDownCounts = new int[]{0, 1, 2, 3, 4, 5, 6};

        score = 0;
        gameWon = false;

        // The cursor starts in the tableau. spacing becomes 2, so spacing + columnWidth gives the
        // 34-pixel column pitch used by the slide coordinates.
        cursorArea = 1;
        spacing = 34 - columnWidth;

        int time1 = (int) System.currentTimeMillis();
        // Card face images, keyed by the string of rank + suit * 13; for example rank 5 of suit 2
        // gives the key "31". They are loaded before either game path so that both can attach
        // faces below.
        cardImageCache = GameStore.loadCardImages(2);
        int time2 = (int) System.currentTimeMillis();
        System.out.println("Time to get card images " + (time2 - time1));

        // A saved game is restored. freshDeal is false because play resumes rather than starts.
        if (GameStore.hasStack("Klondike")) {
            System.out.println("GAME IS AVAILABLE");
            freshDeal = false;
            startTime = (int) System.currentTimeMillis();
            loadGame();
            time1 = (int) System.currentTimeMillis();
            System.out.println("Time after getting last game " + (time1 - startMillis));

        } else {
            System.out.println("GAME IS NOT AVAILABLE");
            // dealTableau returns a Vector whose element 0 is the array of seven column Vectors
            // and whose element 1 is the remaining stock Vector. The new deal is saved at once.
            dealt = GameStore.dealTableau(deck.getCards(), 0);
            stockCards = (Vector) dealt.elementAt(1);
            tableaus = (Vector[]) dealt.elementAt(0);
            startTime = (int) System.currentTimeMillis();
            saveRecord();
            time1 = (int) System.currentTimeMillis();
            System.out.println("Time after new game " + (time1 - startMillis));

        }
        try {
            // Theme images are chosen by solitaire.theme + 1 in the file name, so theme 0 loads
            // /s1_back.jpg and /cards/2/s1_card.png. An IOException ends the block, leaving any
            // later image and card face unset.
            backgroundImage = Image.createImage("/s" + (solitaire.theme + 1) + "_back.jpg");

            backImage = Image.createImage("/cards/2/s" + (solitaire.theme + 1) + "_card.png");

            highlightImage = Image.createImage("/cards/2/color_overlay2.png");

            this.emptyFoundationImage = Image.createImage("/cards/2/xCard.png");
            emptyStockImage = Image.createImage("/cards/2/sink_empty.png");
            cardImage2 = Image.createImage("/cards/2/s" + (solitaire.theme + 1) + "_card2.png");
            cardImage3 = Image.createImage("/cards/2/s" + (solitaire.theme + 1) + "_card3.png");

            Card card;
            // Attaches each column card's face image from the cache using the rank + suit * 13
            // key; drawTableau skips any card whose image is still null.
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < this.tableaus[i].size(); j++) {
                    card = (Card) this.tableaus[i].elementAt(j);

                    ((Card) this.tableaus[i].elementAt(j)).image = (Image) this.cardImageCache.get("" + (card.rank + card.suit * 13));
                }
            }
            // Stock cards get their faces the same way, so they can be drawn once turned onto the
            // waste.
            for (int k = 0; k < stockCards.size(); k++) {
                card = (Card) stockCards.elementAt(k);

                ((Card) stockCards.elementAt(k)).image = (Image) this.cardImageCache.get("" + (card.rank + card.suit * 13));
            }
        } catch (IOException ioe) {
            System.out.println("IOException");
        }
        time1 = (int) System.currentTimeMillis();
        System.out.println("Time afte loading images " + (time1 - startMillis));

    }

    /**
     * Paints a frame: column steps, background, tableau, the three pile areas, then any sliding,
     * dealt or dragged cards, followed by buttons, info boxes and the time bar.
     */
    protected final void paint(Graphics g) {
        // On the first paint only, UiRenderer loads its images and attachGraphics binds the canvas
        // to this Graphics.
        if (!loadedGraphics) {
            UiRenderer.loadImages();
            loadedGraphics = true;
            attachGraphics(g);
        }

        // While paused the board is not redrawn. The buttons, win check, info boxes and time bar
        // below are still painted.
        if (!paused) {

            // Steps are reset every frame so that a column that has shrunk gets its full spacing
            // back.
            for (int i = 0; i < columnSteps.length; i++) {
                columnSteps[i] = defaultStep;

            }

            graphics = g;
            canvasWidth = getWidth();
            canvasHeight = getHeight();

            // Squeeze the face-up step of a column so that it fits on the screen
            for (int j = 0; j < tableaus.length; j++) {
                if (tableaus[j].size() >= 2) {
                    if (tableaus[j].size() - this.faceDownCounts[j] != 0) {
                        // The space left for face-up cards is the height minus 16 + 49 + 30 + 49 +
                        // 18 = 162, minus one faceDownOffset per face-down card plus one, divided
                        // among the face-up cards. For height 320 with 3 face-down and 10 face-up
                        // cards: (320 - 162 - 12) / 10 = 14, which is below 18, so the column uses
                        // 14. Columns with fewer than two cards or no face-up card keep
                        // defaultStep.
                        int trialStep = (canvasHeight - 16 - 49 - 30 - 49 - 18 - (this.faceDownCounts[j] + 1) * faceDownOffset) / (tableaus[j].size() - this.faceDownCounts[j]);
                        if (trialStep < columnSteps[j]) {
                            columnSteps[j] = trialStep;
                        }
                    }
                }
            }

            // Clears to black, then draws the background from y 16 down.
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(125, 125, 124);

            g.drawImage(backgroundImage, 0, 16, Graphics.LEFT | Graphics.TOP);

            // The piles go down first and the moving or dragged cards after them, so animated
            // cards are drawn on top of the board.
            this.drawTableau(g);
            pileY = 16;
            this.drawStock(g, pileY);
            this.drawFoundations(g, pileY);
            this.drawWaste(g, pileY);

            // A sliding run is drawn with each card columnSteps[0] below the previous one; during
            // a deal only the single card in movingImages[0] is drawn.
            if (slideInProgress) {
                for (int i = 0; i < movingImages.length; i++) {
                    g.drawImage(movingImages[i], slideX, slideY + columnSteps[0] * i, Graphics.LEFT | Graphics.TOP);
                }
            } else {
                if (isDealing) {
                    g.drawImage(movingImages[0], slideX, slideY, Graphics.LEFT | Graphics.TOP);

                }
            }
            // Cards sliding back are spaced defaultStep + faceDownOffset apart, each with the
            // overlay on top.
            if (slideBackInProgress) {
                for (int i = 0; i < draggedCards.length; i++) {
                    g.drawImage(draggedCards[i].image, slideBackX, slideBackY + (defaultStep + faceDownOffset) * i, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(highlightImage, slideBackX, slideBackY + (defaultStep + faceDownOffset) * i, Graphics.LEFT | Graphics.TOP);
                }
            }
            // Dragged cards are anchored by their bottom centre at the pointer, raised 20 pixels
            // plus 5 per dragged card; with 3 cards the anchor is 35 pixels above dragY.
            if (dragActive) {
                for (int i = 0; i < draggedCards.length; i++) {
                    g.drawImage(draggedCards[i].image, dragX[i], dragY[i] - 20 - draggedCards.length * 5, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawImage(highlightImage, dragX[i], dragY[i] - 20 - draggedCards.length * 5, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
        }

        drawButtons(g);

        // Checked every frame. The statistics are written only once because checkWin sets
        // scoreSaved.
        gameWon = checkWin();

        if (gameWon) {
            UiRenderer.drawInfoBox(g, this, "Congratulations! You have won!");
        }
        // Info boxes are drawn in this order: win, invalid move, then any pending message.
        if (this.invalidMoveShown) {
            UiRenderer.drawInfoBox(g, this, "Invalid move!");
        }
        if (message != null) {
            System.out.println("message1 NOT NULL");
            UiRenderer.drawInfoBox(g, this, message);
        }

        // The time bar shows the elapsed time, the undo count and the score.
        UiRenderer.drawTimeBar(g, this, elapsedTime, undoIndex, score);
    }

    /**
     * Draws the seven columns from the top card down, so that each later card overlaps the one
     * before it.
     */
    private void drawTableau(Graphics g) {
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < tableaus[i].size(); j++) {
                if (((Card) tableaus[i].elementAt(j)).image != null) {
                    Card card = (Card) tableaus[i].elementAt(j);
                    int offset = 0;

                    // When this column is squeezed and the cursor spans cardIndex > 0 cards, the
                    // card just below the cursor's topmost card is pushed down by defaultStep -
                    // step + 2, which leaves a gap of defaultStep + 2 + faceDownOffset under that
                    // topmost card. Only that one card is shifted.
                    if (columnSteps[i] < defaultStep && cardIndex > 0 && j == tableaus[i].size() - cardIndex && i == cursorCol) {

                        offset = columnSteps[i] * (j - this.faceDownCounts[i]) + defaultStep - columnSteps[i] + 2;

                    } else {
                        // Face-down cards and the first face-up card get no extra offset; each
                        // later face-up card goes one step lower.
                        if (j > this.faceDownCounts[i]) {
                            offset = columnSteps[i] * (j - this.faceDownCounts[i]);

                        }
                    }

                    // y = tableauY + faceDownOffset * j + offset and x = 2 + 34 * i. For example,
                    // with 2 face-down cards, j = 4 and step 18: 68 + 12 + 36 = 116. Cards below
                    // the face-down count show the back image.
                    g.drawImage((j >= this.faceDownCounts[i]) ? card.image : backImage,
                            2 + 2 * i + columnWidth * i, tableauY + faceDownOffset * j + offset, Graphics.LEFT | Graphics.TOP);
                    // The cursor highlight covers the bottom cardIndex + 1 cards of the cursor
                    // column. It is hidden on the selected column, except under touch input while
                    // nothing is being dragged.
                    if (cursorArea == 1 && cursorCol == i &&
                            (j >= tableaus[i].size() - 1 - cardIndex) && ((this.selectedTableau != this.cursorCol) || (this.touchInput && !this.dragActive))) {
                        g.drawImage(highlightImage, 2 + 2 * i + columnWidth * i, tableauY + faceDownOffset * j + offset, Graphics.LEFT | Graphics.TOP);
                    }
                    // The selected run blinks: its bottom pickIndex + 1 cards get the overlay
                    // while selectionBlinkOn is set.
                    if (this.selectedTableau == i && this.selectionBlinkOn && j >= tableaus[i].size() - 1 - this.pickIndex) {
                        g.drawImage(highlightImage, 2 + 2 * i + columnWidth * i, tableauY + faceDownOffset * j + offset, Graphics.LEFT | Graphics.TOP);
                    }

                }
            }
            // An empty column under the cursor is marked by the overlay alone at the column top.
            if (cursorArea == 1 && cursorCol == i && 0 == tableaus[i].size()) {
                if (this.selectedTableau != this.cursorCol) {
                    g.drawImage(highlightImage, 2 + 2 * i + columnWidth * i, tableauY + faceDownOffset * 0, Graphics.LEFT | Graphics.TOP);

                }
            }
        }

        // Records the y just below the tableau area, tableauY + 128, for the buttons.
        this.buttonsY[0] = tableauY + 108 + 20;
    }

    /**
     * Draws the stock at x 2: a card back while unturned cards remain, otherwise the empty-stock
     * image. moveCount >= size also covers an empty stock. The overlay is added when the cursor is
     * on column 0 of the top row.
     */
    private void drawStock(Graphics g, int pileY) {
        this.buttonsY[1] = pileY;

        for (int i = 0; i < 1; i++) {
            backImage.getWidth();
            if (this.moveCount >= stockCards.size()) {
                if (cursorArea == 0 && cursorCol == 0) {
                    g.drawImage(this.emptyStockImage, 2, pileY, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(this.highlightImage, 2, pileY, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawImage(this.emptyStockImage, 2, pileY, Graphics.LEFT | Graphics.TOP);
                }

                if (animating && slideInProgress) {
                    g.drawImage(this.emptyStockImage, 2, pileY, Graphics.LEFT | Graphics.TOP);
                }
            } else {
                if (cursorArea == 0 && cursorCol == 0) {
                    g.drawImage(this.backImage, 2, pileY, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(this.highlightImage, 2, pileY, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawImage(this.backImage, 2, pileY, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        this.buttonsY[1] = pileY;
    }

    private void drawFoundations(Graphics g, int pileY) {
        try {
            // Each foundation shows its top card, loaded from /cards/2/<rank + suit * 13>.png on
            // every paint, or the empty marker when it is null.
            for (int f = 0; f < 4; f++) {
                if (foundations[f] != null) {
                    Image img = Image.createImage("/cards/2/" + (foundations[f].rank + foundations[f].suit * 13) + ".png");
                    // x = canvasWidth - 140 + (cardWidth + 3) * f + 1. With width 240 and 32-pixel
                    // images this gives 101, 136, 171 and 206.
                    g.drawImage(img, canvasWidth - 140 + (img.getWidth() + 3) * f + 3 - 2, pileY, Graphics.LEFT | Graphics.TOP);

                } else {
                    g.drawImage(this.emptyFoundationImage, canvasWidth - 140 + (this.emptyFoundationImage.getWidth() + 3) * f + 3 - 2, pileY, Graphics.LEFT | Graphics.TOP);
                }
                // Cursor columns 2 to 5 of the top row map to foundations 0 to 3.
                if (cursorArea == 0 && cursorCol - 2 == f) {
                    g.drawImage(this.highlightImage, canvasWidth - 140 + (this.emptyFoundationImage.getWidth() + 3) * f + 3 - 2, pileY, Graphics.LEFT | Graphics.TOP);
                }
            }
            this.buttonsY[1] = pileY;
        } catch (IOException ioe) {
            // A failed image load ends the drawing of the remaining foundations for this frame.
            System.out.println("IOException" + ioe);
        }
    }

    private void drawWaste(Graphics g, int pileY) {

        // firstCard is the lowest filled slot, which holds the playable card. Dealt cards fill the
        // slots from 2 downward.
        int firstCard = 0;
        for (int i = 0; i < 3; i++) {
            if (this.wasteCards[i] != null) {
                firstCard = i;
                break;
            }

        }
        // Slot 2 - k is drawn at x = overlay width + 5 + 12 * k, so slot 2 sits leftmost and slot
        // 0 rightmost, drawn last and on top.
        for (int k = 0; k < this.wasteCards.length; k++) {
            if (this.wasteCards[2 - k] != null) {

                if (this.wasteCards[2 - k] != null) {

                    g.drawImage(this.wasteCards[2 - k].image, this.highlightImage.getWidth() + 2 + 3 + 12 * k, pileY, Graphics.LEFT | Graphics.TOP);

                    // Only the playable card gets the cursor highlight, and only while no waste
                    // card is selected, or under touch input with no drag.
                    if (cursorArea == 0 && this.cursorCol == 1 && k == 2 - firstCard && (this.selectedWaste == -1 || (this.touchInput && !this.dragActive))) {
                        g.drawImage(this.highlightImage, this.highlightImage.getWidth() + 2 + 3 + 12 * k, pileY, Graphics.LEFT | Graphics.TOP);
                    }
                }
                // The selected waste slot blinks while sluffBlinkOn is set.
                if (this.sluffBlinkOn && k == 2 - this.selectedWaste) {
                    g.drawImage(this.highlightImage, this.highlightImage.getWidth() + 2 + 3 + 12 * k, pileY, Graphics.LEFT | Graphics.TOP);

                }
            }
        }
        this.buttonsY[1] = pileY;
    }

    /**
     * Keypad handler. Codes -1 to -4 move the cursor, -5 selects, moves or deals, and each key not
     * rejected on the way also goes to handleKeyPress.
     */
    public final synchronized void keyPressed(int keyCode) {
        // While paused, only -5, -6 and -7 get through.
        if (paused && keyCode != -6 && keyCode != -7 && keyCode != -5) {
            return;
        }
        // A touch-driven state only survives the soft keys
        if ((keyCode != -6 && keyCode != -7) || !this.touchInput) {
            this.touchInput = false;
        }
        // After a win, only -6 is processed; during an animation, no key is.
        if ((gameWon) && keyCode != -6) {
            return;
        }
        if (animating) {
            return;
        }
        // Any other key clears lastClickTime, so a double press needs two -5 presses in a row.
        if (keyCode != -5) {
            this.lastClickTime = 0L;
        }

        if (keyCode == -5) {
            System.out.println("click 5 " + this.selectedTableau + " " + this.selectedWaste + " " + this.lastClickTime);
            // On a foundation column, the select key does nothing unless a tableau card is
            // selected and selectionLocked is off; moveFromFoundation below relies on that
            // selection.
            if (cursorArea == 0 && cursorCol >= 2 && (selectionLocked || this.selectedTableau == -1)) {
                System.out.println("AT RETURN");
                return;
            }

            // A second press within 500 ms, with something selected and no touch input, triggers
            // an auto-move. The playable waste card, if any, becomes selectedWaste, then
            // autoMoveSelected tries the foundations and columns.
            if ((System.currentTimeMillis() - this.lastClickTime) < 500L && (selectedTableau != -1 || this.selectedWaste != -1) && !touchInput) {
                System.out.println("DOUBLE CLICK " + touchInput);

                for (int h = 0; h < 3; h++) {
                    if (this.wasteCards[h] != null) {

                        this.selectedWaste = h;
                        break;
                    }

                }

                autoMoveSelected();
                return;
            }
            // With a selection and the cursor in the tableau, the selected waste card or run moves
            // to the cursor column. Pressing on the selected column itself cancels the selection.
            if (cursorArea == 1 && (selectedTableau != -1 || this.selectedWaste != -1)) {
                if (this.selectedWaste != -1) {
                    boolean moved = moveWasteToTableau();
                    if (!moved) {
                        showInvalidMove();
                    }
                } else {
                    if (cursorCol == selectedTableau) {
                        this.selectedTableau = -1;
                        repaint();
                        return;
                    }
                    boolean moved = moveToTableau();

                    if (!moved) {
                        showInvalidMove();
                    }
                }
                repaint();
            } else if (cursorArea == 1 && selectedTableau == -1 && tableaus[cursorCol].size() != 0) {

                // With nothing selected, pressing on a non-empty column selects the run under the
                // cursor and starts its blink.
                selectedTableau = cursorCol;
                pickIndex = cardIndex;
                startTableauBlink();

            } else if (cursorArea == 0 && cursorCol == 0) {
                // In the top row, column 0 deals from the stock, column 1 toggles the selection of
                // the playable waste card, and a foundation column moves the selected tableau card
                // onto that foundation.
                System.out.println("AT new card");
                selectedWaste = -1;
                dealFromStock();
            } else if (cursorArea == 0 && cursorCol == 1) {
                if (this.selectedWaste != -1) {
                    this.selectedWaste = -1;
                    return;

                }
                for (int h = 0; h < 3; h++) {
                    if (this.wasteCards[h] != null) {

                        this.selectedWaste = h;
                        break;
                    }

                }

                startWasteBlink();

            } else if (cursorArea == 0 && cursorCol > 1) {
                moveFromFoundation();

            }
            System.out.println("Updateing fire time");
            this.lastClickTime = System.currentTimeMillis();

        } else if (keyCode == -4) {
            // Moves the cursor right, wrapping to 0 after maxCol. In the top row maxCol is 1
            // (stock and waste) until something is selected, then 5 so the foundations become
            // reachable; in the tableau it is 6. For example, top row, nothing selected, cursorCol
            // 1 wraps to 0.
            cardIndex = 0;

            int maxCol = 0;
            if (cursorArea == 0) {
                if (this.selectedTableau == -1 && this.selectedWaste == -1) {
                    maxCol = 1;
                } else {
                    maxCol = 5;
                }
            } else {
                maxCol = 6;
            }

            cursorCol = (cursorCol < maxCol) ? cursorCol + 1 : 0;
            repaint();
        } else if (keyCode == -3) {
            // Same bounds as above with a leftward step, wrapping from 0 to maxCol.
            cardIndex = 0;
            int maxCol = 0;
            if (cursorArea == 0) {
                if (this.selectedTableau == -1 && this.selectedWaste == -1) {
                    maxCol = 1;
                } else {
                    maxCol = 5;
                }
            } else {
                maxCol = 6;
            }

            cursorCol = (cursorCol > 0) ? cursorCol - 1 : maxCol;
            repaint();
        } else if (keyCode == -1) {

            // Moving up. With a tableau selection the cursor jumps to the top row: column c
            // becomes c - 1 when c > 2, so column 4 lands on foundation 1, and 0 otherwise.
            // Without a selection it first extends over more face-up cards, then moves to the
            // stock.
            if (cursorArea == 1) {
                if (this.selectedTableau != -1) {
                    this.cursorArea = 0;

                    if (this.cursorCol > 2) {
                        this.cursorCol = this.cursorCol - 1;
                    } else {
                        this.cursorCol = 0;
                    }
                } else if (this.faceDownCounts[cursorCol] < tableaus[cursorCol].size() - 1 - this.cardIndex) {
                    // Extends while the face-down count is below size - 1 - cardIndex. With 6
                    // cards and 3 face down, cardIndex can reach 2, covering all three face-up
                    // cards.
                    this.cardIndex++;
                } else {
                    cursorArea = 0;
                    cursorCol = 0;
                }
            } else {
                // Entering the tableau: if column 0 has cards the cursor lands on column 3.
                // Otherwise the loop steps to the first non-empty column after 0, stopping at 6.
                cursorArea = 1;
                cursorCol = 3;
                int k = 0;
                while (k < 6 && (tableaus[k].size() == 0)) {
                    k++;
                    cursorCol = k;
                    System.out.println("while");
                }

            }
            repaint();

        } else if (keyCode == -2) {
            // Moving down. From the top row it enters the tableau the same way. In the tableau it
            // shrinks the cursor run, and leaves for the stock once the run is a single card.
            if (cursorArea == 0) {
                cursorCol = 3;
                cursorArea = 1;
                this.cardIndex = 0;
                int k = 0;
                while (k < 6 && (tableaus[k].size() == 0)) {

                    k++;
                    cursorCol = k;
                }

            } else if (((this.stockCards.size() == 0) && (this.cardIndex == 0))) {
                // With an empty stock and a one-card cursor the key is ignored entirely,
                // handleKeyPress included.
                return;
            } else {
                if (this.cardIndex > 0) {
                    this.cardIndex--;
                } else {
                    cursorArea = 0;
                    cursorCol = 0;
                }
            }

            repaint();

        }

        // Keys that were not rejected above also go to the inherited handler.
        handleKeyPress(keyCode);

    }

    public final void keyReleased(int keyCode) {
    }

    protected final void hideNotify() {
        // A drag still in progress is put back onto its source before pausing, since its cards
        // have already left their pile.
        if (draggedCards != null && this.dragActive) {
            this.animateSlide(1, 1, 1, 1);

            this.dragActive = false;
        }
        this.pause();
    }

    protected final void showNotify() {
        this.resume();
    }

    /**
     * Starts a touch. It picks the area from the coordinates, selects a card or run, and records
     * the press point from which pointerDragged measures the drag tolerance.
     */
    protected final void pointerPressed(int x, int y) {
        System.out.println("pointer pressed x y pickIndex pickIndex pickAt " + x + " " + y + " " + pickIndex + " " + selectedTableau);

        pointerDown = true;
        this.numDragged = 0;
        // An earlier drag that is still active is put back first.
        if (this.draggedCards != null && this.dragActive) {
            this.animateSlide(1, 1, 1, 1);
            this.dragActive = false;
        }

        if (this.animating) {
            return;
        }
        // Each press starts with no waste selection and an uncancelled gesture, and marks the
        // input as touch.
        this.selectedWaste = -1;
        this.isDragCancelled = false;

        this.touchInput = true;

        // The bottom 40 pixels act as soft keys: x < 80 sends -6, the rest sends -7, but only when
        // y > 160.
        if (y > canvasHeight - 30 - 10) {
            if (x < 80) {
                keyPressed(-6);
            } else {
                if (y <= 160) {
                    return;
                }
                keyPressed(-7);
            }
            return;
        }
        if (paused) {
            return;
        }
        // Above y 86, the part up to 10 pixels past a card width deals from the stock. The part to
        // its right selects the playable waste card, and the final else below then sets it up for
        // dragging. A press exactly at x = 10 + width matches neither.
        if (y < 86 && x < 10 + highlightImage.getWidth()) {
            System.out.println("Stock touch");
            cursorArea = 0;
            cursorCol = 0;
            dealFromStock();

            return;
        } else if (y < 86 && x > 10 + highlightImage.getWidth()) {
            System.out.println("WASTE touch");
            cursorArea = 0;
            cursorCol = 1;
            this.selectedTableau = -1;

            for (int h = 0; h < 3; h++) {
                if (this.wasteCards[h] != null) {

                    this.selectedWaste = h;
                    break;
                }

            }

        } else if (y > canvasHeight - 30) {
            System.out.println("softkey touch");
            if (x < 80) {
                keyPressed(-6);
            } else {
                if (y <= 160) {
                    return;
                }
                keyPressed(-7);
            }
            return;
        }

        // Any column whose cards are all face down gets its last card turned up before the press
        // is handled.
        for (int r = 0; r < 7; r++) {
            System.out.println("r " + r);
            if (this.faceDownCounts[r] != 0 && this.faceDownCounts[r] == tableaus[r].size()) {
                this.faceDownCounts[r]--;
            }
        }

        // Below the pile row, the touched column is x / 35, capped at 6; x = 100 gives column 2.
        if (y > 16 + this.highlightImage.getHeight() + 20) {
            System.out.println("at if");
            cursorArea = 1;
            cursorCol = x / 35;
            if (cursorCol > 6) {
                cursorCol = 6;
            }
            // Touching the selected column clears the selection, and the branch below then selects
            // it again from the touch point.
            if (this.selectedTableau == cursorCol) {
                this.selectedTableau = -1;
            }
            if (this.selectedTableau == -1) {
                System.out.println("pickAt col pickIndex " + this.selectedTableau + " " + cursorCol + " " + pickIndex);
                // An empty column cannot be picked up.
                if (tableaus[cursorCol].size() == 0) {
                    return;
                }
                this.selectedTableau = cursorCol;
                // columnBottom is tableauY, plus the face-down stack, plus one pitch
                // (faceDownOffset + step) for each face-up card above the last, plus the card
                // height.
                int c = this.faceDownCounts[cursorCol];
                int columnBottom = (tableaus[cursorCol].size() - c - 1) * (faceDownOffset + columnSteps[cursorCol]) + c * (faceDownOffset) + tableauY;
                columnBottom += this.highlightImage.getHeight();
                this.selectedTableau = cursorCol;
                this.cardIndex = tableaus[cursorCol].size() - c - 1;
                this.pickIndex = tableaus[cursorCol].size() - c - 1;

                // Find the touched card among the face-up ones
                int i = 0;
                // Scans the face-up cards from the bottom one (i = 0) upward and takes the first
                // whose top lies above y - 20. With 5 cards, 2 face down and pitch 21, the bottom
                // card's top is 68 + 6 + 42 = 116. A touch at y 130 tests 110, fails at i = 0 and
                // passes at i = 1 (95), picking two cards. With no match, the whole face-up run
                // stays picked.
                while (i < tableaus[cursorCol].size() - c) {
                    if (y - 20 > columnBottom - (i * (faceDownOffset + columnSteps[this.selectedTableau])) - this.highlightImage.getHeight()) {
                        this.cardIndex = i;
                        this.pickIndex = i;

                        break;
                    }
                    i++;
                }
                System.out.println("2pickAt col bottom pickIndex " + this.selectedTableau + " " + cursorCol + " " + columnBottom + " " + pickIndex);
                // The picked cards are copied top-down: draggedCards[0] is the highest picked card
                // and the last entry is the column's bottom card.
                draggedCards = new Card[pickIndex + 1];
                dragPressedX = new int[pickIndex + 1];
                dragPressedY = new int[pickIndex + 1];
                dragX = new int[pickIndex + 1];
                dragY = new int[pickIndex + 1];

                for (int v = 0; v < pickIndex + 1; v++) {
                    draggedCards[v] = ((Card) tableaus[this.selectedTableau].elementAt((tableaus[this.selectedTableau].size() - 1 - this.cardIndex + v)));
                }

                // The drag tolerance is measured from x and from a y one pitch past the column's
                // last card plus a card height, not from the touch y.
                int pressedY = tableauY + (tableaus[this.selectedTableau].size() - this.faceDownCounts[this.selectedTableau]) * (this.columnSteps[cursorCol] + faceDownOffset) + this.faceDownCounts[this.selectedTableau] * faceDownOffset;

                pressedY += draggedCards[0].image.getHeight();
                for (int i2 = 0; i2 < draggedCards.length; i2++) {
                    dragPressedX[i2] = x;
                    dragPressedY[i2] = pressedY;
                }

            } else {
                // With another column selected, the touch is a tap-to-move of the selected run
                // onto this column.
                System.out.println("at if2");
                this.cardIndex = 0;
                boolean moved = moveToTableau();
                if (!moved) {
                    System.out.println("invalid move");
                    showInvalidMove();

                }
            }

        } else {
            System.out.println("at else");
            // Above the tableau, a selected waste card becomes a one-card drag whose origin is the
            // touch point.
            if (this.selectedWaste != -1) {
                draggedCards = new Card[1];
                dragPressedX = new int[1];
                dragPressedY = new int[1];
                dragX = new int[1];
                dragY = new int[1];
                for (int w = 0; w < 1; w++) {

                    draggedCards[w] = this.wasteCards[this.selectedWaste];
                }

                for (int i2 = 0; i2 < draggedCards.length; i2++) {
                    dragPressedX[i2] = x;
                    dragPressedY[i2] = y + (defaultStep + faceDownOffset) * i2;
                }
            }

        }

        repaint();
    }

    /**
     * Tracks a drag. Until the pointer leaves a 20-pixel box around the press point nothing moves;
     * after that the picked cards are lifted out of their pile and follow the pointer.
     */
    protected final void pointerDragged(int x, int y) {
        System.out.println("at pointer Dragged");

        if (pointerDown) {
            this.numDragged++;
        }
        System.out.println("num drags " + this.numDragged);

        if (this.numDragged > -1) {

            // Drags are ignored during animations, inside the soft-key strip, and after the
            // gesture has been cancelled.
            if (animating) {
                return;

            } else if (y > canvasHeight - 30 - 10) {
                return;
            } else if (isDragCancelled) {
                return;

            }
            this.freshDeal = false;

            // Clamps the pointer to x from 6 to width - 8 and to y at most height - 30.
            if (x > canvasWidth - 8) {
                x = canvasWidth - 8;
            }
            if (x < 6) {
                x = 6;
            }
            if (y > canvasHeight - 30) {

                y = canvasHeight - 30;
            }
            // A drag near the top edge, or with nothing picked, ends the gesture as a release, and
            // isDragCancelled then drops the gesture's further drag events.
            if (y < 8 || this.draggedCards == null || this.draggedCards.length == 0) {
                pointerReleased(x, y);
                isDragCancelled = true;
                animating = false;
                return;
            }
            System.out.println("D2");

            System.out.println("D3 draggedImage.length " + this.draggedCards.length);

            // Once the drag is active, every dragged card follows the pointer, each defaultStep +
            // faceDownOffset below the previous.
            if (this.dragActive) {
                for (int i2 = 0; i2 < draggedCards.length; i2++) {
                    dragX[i2] = x;
                    dragY[i2] = y + (faceDownOffset + defaultStep) * i2;
                }

            } else if (this.dragPressedX != null && (dragPressedX[0] - x) * (dragPressedX[0] - x) < 400 && (dragPressedY[0] - y) * (dragPressedY[0] - y) < 400) {
                // Still within the press tolerance: not a drag yet
                this.dragActive = false;
            } else if (this.selectedTableau != -1) {
                // Starting a tableau drag removes one card from the end of the source column per
                // dragged card, so the column loses exactly the run copied into draggedCards at
                // the press.
                for (int i2 = 0; i2 < draggedCards.length; i2++) {
                    dragX[i2] = x;
                    dragY[i2] = y + (faceDownOffset + defaultStep) * i2;

                    if (this.selectedTableau != -1) {
                        tableaus[this.selectedTableau].removeElementAt(tableaus[this.selectedTableau].size() - 1);

                    }
                }
                this.dragActive = true;

            } else if (this.selectedWaste != -1) {
                // Starting a waste drag empties the playable slot and leaves selectedWaste on that
                // slot, which animateSlide uses to put the card back.
                for (int i2 = 0; i2 < draggedCards.length; i2++) {
                    dragX[i2] = x;
                    dragY[i2] = y + (faceDownOffset + defaultStep) * i2;
                    this.selectedWaste = -1;

                    for (int h = 0; h < 3; h++) {
                        if (this.wasteCards[h] != null) {

                            this.selectedWaste = h;
                            break;
                        }
                    }

                    if (this.selectedWaste != -1) {
                        this.wasteCards[selectedWaste] = null;
                    }
                }

                this.dragActive = true;

            }

            if (y < 8) {
                this.animating = false;
                pointerReleased(x, 8);
            }

            repaint();
        }

    }

    /**
     * Ends a touch. Without an active drag it only clears the tableau selection. With one it picks
     * a foundation or column from the release point, tries the drop, and slides the cards back
     * when no rule accepts them.
     */
    protected final void pointerReleased(int x, int y) {
        pointerDown = false;

        boolean moved;

        System.out.println("At pointner released x y " + x + " " + y);
        if (animating) {
            return;
        }
        repaint();

        if (this.dragActive) {

            // selectedWaste == -1 means the drag came from a tableau column.
            if (selectedWaste == -1) {

                int columnX = 0;
                int cardTop = 0;
                // Return point for a failed drop: the first column whose right edge, 35 * (a + 1),
                // lies past the press x, with y just below the source column's cards.
                for (int a = 0; a < 7; a++) {
                    if (this.dragPressedX[0] >= 35 * (a + 1)) {
                        continue;
                    }
                    int bottom = ((tableaus[this.selectedTableau].size() - this.faceDownCounts[this.selectedTableau]) * columnSteps[this.selectedTableau] + (this.tableaus[this.selectedTableau].size() - 1) * faceDownOffset) + tableauY;
                    System.out.println("bottom " + bottom);

                    columnX = 35 * a;
                    cardTop = bottom + 3;
                    break;
                }

                System.out.println("p q " + columnX + " " + cardTop);

                this.dragActive = false;
                // The drop column is the first u with x <= 35 * u + 33, so x = 100 gives column 2.
                // Past column 6 the previous cursorCol is kept.
                for (int u = 0; u < 7; u++) {
                    if (x <= 3 * u + 32 * (u + 1) + 1) {
                        this.cursorCol = u;
                        break;
                    }
                }
                int tableauTop = tableauY + faceDownTopOffset;
                System.out.println("AT ACES2 y test " + y + " " + tableauTop);
                // Releases above tableauY + 47 aim at the foundations. Foundation u - 1 is the
                // first with x < canvasWidth - 4 * (w + 3) + u * (w + 3). Width 240 and 32-pixel
                // images give edges 135, 170, 205 and 240, so x = 150 picks foundation 1.
                if (y < tableauY + 20 + 3 + 24) {

                    System.out.println("FOUND ACES 2");
                    int savedCol = cursorCol;

                    for (int u = 1; u <= 4; u++) {
                        if (x < canvasWidth - (this.emptyFoundationImage.getWidth() + 3) * 4 + (this.emptyFoundationImage.getWidth() + 3) * (u)) {
                            cursorCol = u - 1;
                            break;

                        }
                    }

                    // If the foundation rejects the card, the saved column is restored and a
                    // tableau drop is tried before the cards slide back.
                    boolean droppedOnFoundation = tryDropOnFoundation();
                    if (!droppedOnFoundation) {
                        this.cursorCol = savedCol;
                        System.out.println("try drop across");
                        boolean droppedOnTableau = dropOnTableau();

                        if (!droppedOnTableau) {
                            // cardIndex is set to -1 before the cards slide back.
                            this.cardIndex = -1;
                            System.out.println("back to stacks1");
                            animateSlide(x - this.highlightImage.getWidth() / 2, y - 20 - 49 - 20, columnX, cardTop);

                        } else {
                            // After a successful drop, a column left holding only face-down cards
                            // has its last card turned up.
                            for (int a = 0; a < 7; a++) {
                                if (this.faceDownCounts[a] != 0 && this.faceDownCounts[a] == tableaus[a].size()) {
                                    this.faceDownCounts[a]--;
                                }
                            }
                        }

                    }
                } else {
                    // Lower releases try only the column under the pointer.
                    boolean droppedOnTableau = dropOnTableau();
                    if (!droppedOnTableau) {
                        System.out.println("!dropAcross");

                        // cardIndex is kept in saveCardIndex so that animateSlide can restore it
                        // after the slide back.
                        this.saveCardIndex = this.cardIndex;
                        this.cardIndex = -1;

                        animateSlide(x - this.highlightImage.getWidth() / 2, y - this.highlightImage.getHeight() / 2, columnX, cardTop + faceDownOffset * 1);

                    } else {
                        System.out.println("else");
                        for (int a = 0; a < 7; a++) {
                            if (this.faceDownCounts[a] != 0 && this.faceDownCounts[a] == tableaus[a].size()) {
                                this.faceDownCounts[a]--;
                            }
                        }
                    }
                }

            } else {
                // A waste drag goes through the same column and foundation choices, but a rejected
                // card slides back toward the waste instead of a column.
                System.out.println("At pointner released===");

                int tableauTop;

                this.dragActive = false;
                for (int u = 0; u < 7; u++) {
                    System.out.println("i x num " + u + " " + x + " " + (3 * u + 32 * (u + 1) + 1));
                    if (x <= 3 * u + 32 * (u + 1) + 1) {
                        cursorCol = u;
                        break;
                    }
                }

                System.out.println("col " + this.cursorCol);
                // The tableau selection is cleared before the drop helpers run, so they treat the
                // source as the waste.
                this.selectedTableau = -1;

                tableauTop = tableauY + faceDownTopOffset;
                System.out.println("AT ACES y test " + y + " " + tableauTop);
                if (y < tableauY + 20 + 3 + 24) {

                    System.out.println("FOUND ACES");
                    int savedCol = cursorCol;
                    for (int u = 1; u <= 4; u++) {
                        if (x < canvasWidth - (this.emptyFoundationImage.getWidth() + 3) * 4 + (this.emptyFoundationImage.getWidth() + 3) * (u)) {
                            cursorCol = u - 1;
                            break;

                        }
                    }
                    boolean droppedOnFoundation = tryDropOnFoundation();
                    if (!droppedOnFoundation) {

                        this.cursorCol = savedCol;
                        System.out.println("drop across");
                        moved = dropOnTableau();
                        if (!moved) {
                            System.out.println("NOT DropAcross: CArdIndex" + this.cardIndex);

                            System.out.println("DropCard2: CArdIndex" + this.cardIndex);
                            this.cardIndex = -1;
                            System.out.println("BAck to stock2");
                            animateSlide(x - this.highlightImage.getWidth() / 2, y - 20 - 49 - 20, 35 + 12 * this.wasteCards.length, 16);

                        }
                    }
                } else {
                    moved = dropOnTableau();
                    if (!moved) {
                        System.out.println("DropAcross: CArdIndex" + this.cardIndex);

                        this.cardIndex = -1;
                        System.out.println("BAck to stock1");

                        animateSlide(x - this.highlightImage.getWidth() / 2, y - 20 - 49 - 20, 35 + 12 * this.wasteCards.length, 16);
                    } else {
                        System.out.println("At else");
                        for (int t = 0; t < 7; t++) {
                            if (this.faceDownCounts[t] != 0 && this.faceDownCounts[t] == tableaus[t].size()) {
                                this.faceDownCounts[t]--;
                            }
                        }
                    }
                }

            }
        }
        // Every release ends with no tableau selection.
        this.selectedTableau = -1;
    }

    /**
     * Moves the selected card or run to the first legal place. A single card or the waste card
     * tries the foundations first, then columns 0 to 6 in order.
     */
    private void autoMoveSelected() {
        if (animating) {
            return;
        }
        int col;
        boolean moved = false;
        freshDeal = false;
        int savedStock = selectedWaste;

        // Nothing is tried from an empty column or from the stock.
        if (cursorCol >= 0 && tableaus[cursorCol].size() == 0 && cursorArea == 1) {
            return;
        } else if (cursorArea == 0 && cursorCol == 0) {
            return;
        }
        System.out.println("gaere pickIndex pickAt " + cursorArea + " " + cursorCol + " " + pickIndex + " " + this.selectedTableau);
        // A single card (or the waste card) first tries the foundations
        if ((pickIndex != 0 && (cursorArea != 0 || cursorCol != 1)) || !moveToFoundation()) {

            // Reached when a multi-card run skipped the foundations or when moveToFoundation found
            // no place.
            if (this.selectedTableau != -1) {
                System.out.println("gaere2");
                col = this.selectedTableau;

                // moved starts true and is cleared on success, so here it ends up meaning that no
                // column accepted the run. selectedTableau is set again before each try because a
                // failed moveToTableau overwrites it with the target column.
                moved = true;
                for (int i = 0; i < 7; i++) {
                    cursorCol = i;
                    this.selectedTableau = col;
                    if (moveToTableau()) {
                        moved = false;
                        break;
                    }
                }

                if (moved) {
                    showInvalidMove();
                    cursorCol = col;
                }
            } else if (savedStock != -1) {
                // The waste card is retried the same way; selectedWaste is restored each time
                // because moveWasteToTableau clears it.
                moved = true;
                for (int i = 0; i < 7; i++) {

                    cursorCol = i;
                    this.selectedWaste = savedStock;
                    if (moveWasteToTableau()) {
                        moved = false;
                        break;
                    }

                }
                if (moved) {
                    showInvalidMove();
                }
            }

        } else {
            // The foundation move succeeded, and the pick depth goes back to one card.
            pickIndex = 0;
            System.out.println("gaere1");
        }
        // Selections end cleared whether or not anything moved.
        this.selectedTableau = -1;
        this.selectedWaste = -1;
    }

    /**
     * Places a single dragged card on foundation cursorCol when it is an ace on an empty
     * foundation, or the next rank of the same suit on a non-empty one; runs are refused. On
     * success the score rises by one and the game is saved.
     */
    private boolean tryDropOnFoundation() {
        System.out.println("try dropCArd");
        boolean moved = false;

        // A drag with both a tableau and a waste source set is refused.
        if (selectedTableau != -1 && this.selectedWaste != -1) {
            return false;
        }
        Card card = draggedCards[0];
        if (draggedCards.length == 1 && (card.rank == Card.ACE) && foundations[cursorCol] == null) {
            foundations[cursorCol] = card;
            cursorArea = 0;
            // A waste card also leaves the stock list: stockCards[moveCount - 1] is removed and
            // moveCount drops by one. If all three waste slots are then empty and turned cards
            // remain, the previous turned card is shown in slot 2. With moveCount 5, index 4 is
            // removed and index 3 is shown.
            if (this.selectedWaste != -1) {
                stockCards.removeElementAt(moveCount - 1);
                moveCount--;
                wasteCards[this.selectedWaste] = null;

                System.out.println("DC1");

                if (wasteCards[0] == null && wasteCards[1] == null && wasteCards[2] == null && (stockCards.size() != 0) && moveCount >= 1) {

                    System.out.println("S12");

                    wasteCards[2] = (Card) stockCards.elementAt(moveCount - 1);
                    System.out.println("sluffIndex" + moveCount);
                } else {
                    System.out.println("da3");

                }
                stockChanged = false;

                this.selectedTableau = -1;
                this.selectedWaste = -1;

            } else {
                // Tableau cards were removed when the drag started, so the only thing left to do
                // is turn up a column that is all face down.
                if (faceDownCounts[this.selectedTableau] != 0 && this.faceDownCounts[this.selectedTableau] == tableaus[this.selectedTableau].size()) {
                    this.faceDownCounts[this.selectedTableau]--;
                }

            }
            cursorArea = 0;
            // The cursor follows the card to the foundation, at top-row column f + 2.
            cursorCol = cursorCol + 2;

            this.selectedTableau = -1;
            this.selectedWaste = -1;
            moved = true;
        } else if (draggedCards.length == 1 && foundations[cursorCol] != null && isFoundationMove(draggedCards[0], foundations[cursorCol])) {
            // A non-empty foundation takes the card that isFoundationMove allows on its top card.
            foundations[cursorCol] = card;

            cursorArea = 0;
            if (this.selectedWaste != -1) {
                stockCards.removeElementAt(moveCount - 1);
                System.out.println("Stock size3 " + stockCards.size());
                wasteCards[this.selectedWaste] = null;
                moveCount--;
                if (wasteCards[0] == null && wasteCards[1] == null && wasteCards[2] == null && (stockCards.size() != 0) && moveCount >= 1) {

                    System.out.println("S9");

                    wasteCards[2] = (Card) stockCards.elementAt(moveCount - 1);
                    System.out.println("sluffIndex" + moveCount);
                    stockChanged = false;
                }
            } else {
                if (faceDownCounts[this.selectedTableau] != 0 && this.faceDownCounts[this.selectedTableau] == tableaus[this.selectedTableau].size()) {
                    this.faceDownCounts[this.selectedTableau]--;
                }

            }
            cursorCol = cursorCol + 2;

            this.selectedTableau = -1;
            this.selectedWaste = -1;
            moved = true;
        }
        if (moved) {

            // The score counts cards placed on the foundations.
            score++;
            saveRecord();
        }
        repaint();
        return moved;
    }

    /**
     * True when moving may sit on target by rank alone: target is null, or moving is one rank
     * lower. An ace on a two also counts, whatever their numeric values. Colors are not compared.
     */
    private static boolean isDescendingRank(Card moving, Card target) {
        if (target == null) {
            return true;
        }

        if ((moving.rank == Card.ACE && target.rank == Card.TWO)
                || moving.rank == target.rank - 1) {
            return true;
        }
        return false;
    }

    /**
     * Same rank test as isDescendingRank, with the extra requirement that the two cards differ in
     * color; a null target accepts any card.
     */
    private static boolean isAlternatingColor(Card moving, Card target) {
        if (target == null) {
            return true;
        }

        if (((moving.rank == Card.ACE && target.rank == Card.TWO)
                && moving.color != target.color)
                || (moving.rank == target.rank - 1
                && moving.color != target.color)) {
            return true;
        }
        return false;
    }

    /**
     * Foundation rule: an empty pile takes only an ace. Otherwise moving must be the same suit and
     * one rank above target, and a two on an ace is accepted explicitly.
     */
    private static boolean isFoundationMove(Card moving, Card target) {
        if (target == null && moving.rank != Card.ACE) {
            return false;
        }

        if (target == null && moving.rank == Card.ACE) {
            return true;
        }

        if (moving.rank == Card.TWO && target.rank == Card.ACE && moving.suit == target.suit) {
            return true;
        }

        if ((moving.rank - 1 == target.rank && moving.suit == target.suit)) {
            return true;
        }
        return false;
    }

    /**
     * Checks that the bottom cardIndex + 1 cards of selectedTableau each go down one rank from the
     * card above; colors are not compared. With 7 cards and cardIndex 2, it tests the pairs at
     * indexes 4-5 and 5-6.
     */
    private boolean isPickSequenceValid() {
        for (int a = 0; a < cardIndex; a++) {
            Card cardA = (Card) tableaus[this.selectedTableau].elementAt((tableaus[this.selectedTableau].size() - 1) - (cardIndex) + a);
            Card cardB = (Card) tableaus[this.selectedTableau].elementAt((tableaus[this.selectedTableau].size() - 1) - (cardIndex) + a + 1);
            if (!isDescendingRank(cardB, cardA)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same descending-rank check across the dragged cards, from first to last.
     */
    private boolean isDraggedSequenceValid() {
        for (int a = 0; a < draggedCards.length - 1; a++) {
            Card cardA = draggedCards[a];
            Card cardB = draggedCards[a + 1];
            if (!isDescendingRank(cardB, cardA)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves the bottom pickIndex + 1 cards of selectedTableau onto column cursorCol if the rules
     * allow it, and returns whether they moved. On success the cards are removed here and appended
     * by the animate call; on failure selectedTableau is set to cursorCol.
     */
    private boolean moveToTableau() {
        boolean moved = false;
        if (selectedTableau != -1 && tableaus[this.selectedTableau] == null) {
            this.selectedTableau = -1;
            return false;
        }
        // An empty target needs a king at the top of the run, and a non-empty target never takes a
        // king.
        if (tableaus[this.cursorCol].size() == 0 &&
                ((Card) tableaus[this.selectedTableau].elementAt(tableaus[this.selectedTableau].size() - 1 - pickIndex)).rank
                        != Card.KING) {
            return false;
        }
        if (tableaus[this.cursorCol].size() != 0 &&
                ((Card) tableaus[this.selectedTableau].elementAt(tableaus[this.selectedTableau].size() - 1 - pickIndex)).rank == Card.KING) {
            return false;
        }
        System.out.println("col pickAt " + this.cursorCol + " " + this.selectedTableau);

        Card cardA;
        Card cardB;
        System.out.println("col" + this.cursorCol + " Option 1:" + (selectedTableau != -1 && tableaus[this.selectedTableau].size() != 0 && tableaus[this.cursorCol].size() == 0 && pickIndex != 0 &&
                ((Card) tableaus[this.selectedTableau].elementAt((tableaus[this.selectedTableau].size() - 1) - pickIndex)).rank == Card.KING));
        System.out.println("col" + this.cursorCol + " Option 2:" + (selectedTableau != -1 && tableaus[this.selectedTableau].size() != 0 && tableaus[this.cursorCol].size() == 0 && ((Card) tableaus[this.selectedTableau].elementAt((tableaus[this.selectedTableau].size() - 1) - pickIndex)).rank == Card.KING));

        System.out.println("size " + tableaus[this.cursorCol].size());
        System.out.println("test " + tableaus[this.selectedTableau].size());
        System.out.println("test2 " + (((tableaus[this.selectedTableau].size() - 1) - pickIndex)));
        // Skips every case when the run's top index, size - 1 - pickIndex, would be -1.
        if (selectedTableau != -1 && ((tableaus[this.selectedTableau].size() - 1) - pickIndex) != -1) {

            if (selectedTableau != -1 && tableaus[this.selectedTableau].size() != 0 && tableaus[this.cursorCol].size() == 0 && pickIndex != 0 &&
                    ((Card) tableaus[this.selectedTableau].elementAt((tableaus[this.selectedTableau].size() - 1) - pickIndex)).rank == Card.KING) {
                // A run starting with a king goes to an empty column
                System.out.println("In1");

                // Removing at size - 1 - (pickIndex - i) hits the same index on each pass, since
                // each removal shortens the column by one, so tempCards receives the run top-down.
                // With 6 cards and pickIndex 2, index 3 is removed three times.
                Card[] tempCards = new Card[pickIndex + 1];

                System.out.println("In2");
                for (int i = 0; i < pickIndex + 1; i++) {
                    tempCards[i] = ((Card) tableaus[this.selectedTableau].elementAt(tableaus[this.selectedTableau].size() - 1 - (pickIndex - i)));
                    tableaus[this.selectedTableau].removeElementAt(tableaus[this.selectedTableau].size() - 1 - (pickIndex - i));
                    // A column whose remaining cards are all face down has its last card turned
                    // up; a column emptied by the move keeps a count of 0.
                    if (tableaus[this.selectedTableau].size() == this.faceDownCounts[this.selectedTableau] && tableaus[this.selectedTableau].size() != 0) {
                        this.faceDownCounts[this.selectedTableau]--;
                    }
                    movingToCol = this.cursorCol;
                    movingToTableau = true;
                }
                // The start and end coordinates only steer the slide; the cards are appended to
                // movingToCol.
                this.animateCardsToTableau(tempCards, spacing * this.selectedTableau + columnWidth * this.selectedTableau, tableauY + faceDownOffset * tableaus[this.selectedTableau].size(),
                        spacing * this.cursorCol + columnWidth * this.cursorCol, tableauY + columnSteps[this.cursorCol] * ((tableaus[this.cursorCol].size()) - this.faceDownCounts[this.cursorCol]) + this.faceDownCounts[this.cursorCol] * faceDownOffset);

                this.selectedTableau = -1;
                this.selectedWaste = -1;
                System.out.println("In3");

                return true;

            } else if (selectedTableau != -1 && tableaus[this.selectedTableau].size() != 0 && tableaus[this.cursorCol].size() == 0 && ((Card) tableaus[this.selectedTableau].elementAt((tableaus[this.selectedTableau].size() - 1) - pickIndex)).rank == Card.KING) {
                // A lone king (pickIndex 0) moves to an empty column.
                Card lastCard = (Card) tableaus[this.selectedTableau].elementAt(tableaus[this.selectedTableau].size() - 1);
                tableaus[this.selectedTableau].removeElementAt(tableaus[this.selectedTableau].size() - 1);
                if (tableaus[this.selectedTableau].size() == this.faceDownCounts[this.selectedTableau] && tableaus[this.selectedTableau].size() != 0) {
                    this.faceDownCounts[this.selectedTableau]--;
                }
                movingToCol = this.cursorCol;
                movingToTableau = true;
                this.animateCardMove(lastCard, spacing * this.selectedTableau + columnWidth * this.selectedTableau, tableauY + faceDownOffset * tableaus[this.selectedTableau].size(),
                        spacing * this.cursorCol + columnWidth * this.cursorCol, tableauY + columnSteps[this.cursorCol] * ((tableaus[this.cursorCol].size()) - this.faceDownCounts[this.cursorCol]) + this.faceDownCounts[this.cursorCol] * faceDownOffset);

                this.selectedTableau = -1;

                repaint();
                return true;

            } else {
                System.out.println("test3");
                // cardA is the top card of the run and cardB is the target's bottom card.
                if (pickIndex == 0) {

                    cardA = (Card) tableaus[this.selectedTableau].elementAt(tableaus[this.selectedTableau].size() - 1);

                } else {

                    cardA = (Card) tableaus[this.selectedTableau].elementAt((tableaus[this.selectedTableau].size() - 1) - pickIndex);
                }
                System.out.println("test4");
                cardB = (Card) tableaus[this.cursorCol].elementAt((tableaus[this.cursorCol].size() - 1));
                System.out.println("test5");

                System.out.println("col" + this.cursorCol + " Option 3:" + (tableaus[this.selectedTableau].size() != 0 && selectedTableau != -1 && isAlternatingColor(cardA, cardB) && pickIndex == 0));
                System.out.println("col" + this.cursorCol + " Option 4:" + (tableaus[this.selectedTableau].size() != 0 && selectedTableau != -1 && isAlternatingColor(cardA, cardB) && pickIndex > 0 && isPickSequenceValid()));
                System.out.println("pickAt" + this.selectedTableau + "pickIndex" + pickIndex + "cardIndex" + this.cardIndex);
                System.out.println("descendingAlternating(cardA, cardB)" + isAlternatingColor(cardA, cardB));
                System.out.println("descendingMultiple()" + isPickSequenceValid());

                System.out.println("Card a b " + cardA.rank + cardA.suit + " " + cardB.rank + cardB.suit);

                // A single card needs only isAlternatingColor against the target's bottom card.
                if (tableaus[this.selectedTableau].size() != 0 && selectedTableau != -1 && isAlternatingColor(cardA, cardB) && pickIndex == 0) {

                    System.out.println("found a move");
                    if (selectedTableau != -1) {
                        Card lastCard = (Card) tableaus[this.selectedTableau].elementAt(tableaus[this.selectedTableau].size() - 1);
                        tableaus[this.selectedTableau].removeElementAt(tableaus[this.selectedTableau].size() - 1);
                        if (this.faceDownCounts[this.selectedTableau] != 0 && this.faceDownCounts[this.selectedTableau] == tableaus[this.selectedTableau].size()) {
                            this.faceDownCounts[this.selectedTableau]--;
                        }
                        movingToCol = this.cursorCol;
                        movingToTableau = true;
                        this.animateCardMove(lastCard, spacing * this.selectedTableau + columnWidth * this.selectedTableau, tableauY + faceDownOffset * tableaus[this.selectedTableau].size(),
                                spacing * this.cursorCol + columnWidth * this.cursorCol, tableauY + columnSteps[this.cursorCol] * ((tableaus[this.cursorCol].size()) - this.faceDownCounts[this.cursorCol]) + this.faceDownCounts[this.cursorCol] * faceDownOffset);

                    } else {
                        stockCards.removeElementAt(moveCount - 3 + this.selectedWaste);
                        this.wasteCards[this.selectedWaste] = null;

                        moveCount--;
                    }

                    moved = true;

                    this.selectedTableau = -1;

                } else if (tableaus[this.selectedTableau].size() != 0 && selectedTableau != -1 && isAlternatingColor(cardA, cardB) && pickIndex > 0 && isPickSequenceValid()) {
                    System.out.println("found a move2");
                    // A longer run must also pass isPickSequenceValid, which checks the depth held
                    // in cardIndex. Cards are lifted top-down at one index, as in the king case
                    // above.
                    Card[] tempCards = new Card[pickIndex + 1];
                    for (int i = 0; i < pickIndex + 1; i++) {
                        if (selectedTableau == -1) {
                            Card cA = this.wasteCards[this.selectedWaste];

                            for (int b = 0; b < stockCards.size(); b++) {
                                Card cardC = (Card) stockCards.elementAt(b);
                                if (cardC.rank == cA.rank && cardC.suit == cA.suit) {
                                    stockCards.removeElementAt(b);
                                    break;
                                }

                            }
                            this.wasteCards[this.selectedWaste] = null;
                            moveCount--;

                        } else {
                            tempCards[i] = ((Card) tableaus[this.selectedTableau].elementAt(tableaus[this.selectedTableau].size() - 1 - pickIndex + i));
                            tableaus[this.selectedTableau].removeElementAt(tableaus[this.selectedTableau].size() - 1 - pickIndex + i);
                            if (this.faceDownCounts[this.selectedTableau] != 0 && this.faceDownCounts[this.selectedTableau] == tableaus[this.selectedTableau].size()) {
                                this.faceDownCounts[this.selectedTableau]--;
                            }
                        }
                        movingToCol = this.cursorCol;
                        movingToTableau = true;

                        moved = true;
                    }
                    this.animateCardsToTableau(tempCards, spacing * this.selectedTableau + columnWidth * this.selectedTableau, tableauY + faceDownOffset * tableaus[this.selectedTableau].size(),
                            spacing * this.cursorCol + columnWidth * this.cursorCol, tableauY + columnSteps[this.cursorCol] * ((tableaus[this.cursorCol].size()) - this.faceDownCounts[this.cursorCol]) + this.faceDownCounts[this.cursorCol] * faceDownOffset);

                    this.selectedTableau = -1;
                } else {
                    System.out.println("didn't find a move pickAt pickIndex col " + this.selectedTableau + " " + this.pickIndex + " " + this.cursorCol);
                    // No rule matched, so the target column becomes the selection;
                    // autoMoveSelected resets it before its next try.
                    this.selectedTableau = this.cursorCol;
                    System.out.println("d4");
                    System.out.println("d2");

                }
            }
        }
        repaint();
        System.out.println("d3");
        return moved;

    }

    /**
     * Moves the playable waste card onto column cursorCol: a king only onto an empty column, any
     * other card onto a bottom card one rank higher and of the other color. The card's stock entry
     * at moveCount - 1 is removed, and when all waste slots are empty the previous turned card
     * refills slot 2.
     */
    private boolean moveWasteToTableau() {

        boolean moved = false;
        if (this.wasteCards[selectedWaste] == null) {
            return false;
        } else if (tableaus[this.cursorCol].size() != 0 && this.wasteCards[selectedWaste].rank
                == Card.KING) {
            return false;
        }
        // King onto an empty column. selectedWaste first moves to the lowest filled slot, so the
        // playable card is the one taken.
        if ((this.selectedWaste != -1 && tableaus[this.cursorCol].size() == 0) && this.wasteCards[selectedWaste].rank == Card.KING) {

            for (int h = 0; h < 3; h++) {
                if (this.wasteCards[h] != null) {

                    this.selectedWaste = h;
                    break;
                }

            }

            for (int i = 0; i < pickIndex + 1; i++) {

                Card lastCard = this.wasteCards[this.selectedWaste];
                stockCards.removeElementAt(moveCount - 1);
                this.wasteCards[this.selectedWaste] = null;

                moveCount--;

                movingToCol = this.cursorCol;
                movingToTableau = true;

                // The slide starts at the waste slot's x, cardWidth + 12 * (3 - slot), and ends on
                // the column below its last card.
                this.animateCardMove(lastCard, backImage.getWidth() + 12 * (3 - this.selectedWaste),
                        pileY,
                        spacing * this.cursorCol + columnWidth * this.cursorCol, tableauY + columnSteps[this.cursorCol] * ((tableaus[this.cursorCol].size()) - this.faceDownCounts[this.cursorCol]) + this.faceDownCounts[this.cursorCol] * faceDownOffset);

            }
            this.selectedWaste = -1;

            if (wasteCards[0] == null && wasteCards[1] == null && wasteCards[2] == null && (stockCards.size() != 0) && moveCount >= 1) {

                System.out.println("S10");

                wasteCards[2] = (Card) stockCards.elementAt(moveCount - 1);
                System.out.println("sluffIndex" + moveCount);
            }
            stockChanged = false;
            return true;
        }
        if (this.selectedWaste != -1 && tableaus[this.cursorCol].size() == 0 && this.wasteCards[selectedWaste].rank == Card.KING) {

            Card lastCard = this.wasteCards[this.selectedWaste];
            this.wasteCards[this.selectedWaste] = null;
            stockCards.removeElementAt(moveCount - 1);
            moveCount--;

            this.wasteCards[this.selectedWaste] = null;
            movingToCol = this.cursorCol;
            movingToTableau = true;
            this.animateCardMove(lastCard, backImage.getWidth() + 12 * (3 - this.selectedWaste),
                    pileY,
                    spacing * this.cursorCol + columnWidth * this.cursorCol, tableauY + columnSteps[this.cursorCol] * ((tableaus[this.cursorCol].size()) - this.faceDownCounts[this.cursorCol]) + this.faceDownCounts[this.cursorCol] * faceDownOffset);
            this.selectedWaste = -1;

            repaint();
            if (wasteCards[0] == null && wasteCards[1] == null && wasteCards[2] == null && (stockCards.size() != 0) && moveCount >= 1) {

                System.out.println("S11");

                wasteCards[2] = (Card) stockCards.elementAt(moveCount - 1);
                System.out.println("sluffIndex" + moveCount);
            }
            stockChanged = false;
            return true;
        } else {
            Card card = this.wasteCards[selectedWaste];
            // A non-king cannot go onto an empty column.
            if (tableaus[this.cursorCol].size() == 0) {
                return false;
            }
            Card lastCard = (Card) tableaus[this.cursorCol].elementAt(tableaus[this.cursorCol].size() - 1);
            if (this.selectedWaste != -1 && isAlternatingColor(card, lastCard)) {

                lastCard = this.wasteCards[this.selectedWaste];
                stockCards.removeElementAt(moveCount - 1);
                this.wasteCards[this.selectedWaste] = null;

                moveCount--;

                movingToCol = this.cursorCol;
                movingToTableau = true;
                this.animateCardMove(lastCard, backImage.getWidth() + 12 * (3 - this.selectedWaste),
                        pileY,
                        spacing * this.cursorCol + columnWidth * this.cursorCol, tableauY + columnSteps[this.cursorCol] * ((tableaus[this.cursorCol].size()) - this.faceDownCounts[this.cursorCol]) + this.faceDownCounts[this.cursorCol] * faceDownOffset);
                this.selectedWaste = -1;

                moved = true;
                if (wasteCards[0] == null && wasteCards[1] == null && wasteCards[2] == null && (stockCards.size() != 0) && moveCount >= 1) {
                    System.out.println("S3");

                    wasteCards[2] = (Card) stockCards.elementAt(moveCount - 1);
                    System.out.println("sluffIndex" + moveCount);
                }
                stockChanged = false;
            } else if (this.selectedWaste != -1 && isAlternatingColor(card, lastCard) && isPickSequenceValid()) {
                lastCard = this.wasteCards[this.selectedWaste];
                stockCards.removeElementAt(moveCount - 1);
                moveCount--;

                this.wasteCards[this.selectedWaste] = null;

                movingToCol = this.cursorCol;
                movingToTableau = true;
                this.animateCardMove(lastCard, backImage.getWidth() + 12 * (3 - this.selectedWaste),
                        pileY,
                        spacing * this.cursorCol + columnWidth * this.cursorCol, tableauY + columnSteps[this.cursorCol] * ((tableaus[this.cursorCol].size()) - this.faceDownCounts[this.cursorCol]) + this.faceDownCounts[this.cursorCol] * faceDownOffset);
                this.selectedWaste = -1;

                moved = true;

                if (wasteCards[0] == null && wasteCards[1] == null && wasteCards[2] == null && (stockCards.size() != 0) && moveCount >= 1) {
                    System.out.println("S3");

                    wasteCards[2] = (Card) stockCards.elementAt(moveCount - 1);
                    System.out.println("sluffIndex" + moveCount);
                }
                stockChanged = false;
            }

            // The waste selection ends cleared and the cursor returns to the tableau, whether or
            // not the card moved.
            this.selectedWaste = -1;
            cursorArea = 1;
            repaint();
            return moved;
        }
    }

    // Puts the dragged cards back where they were picked up
    private void animateSlide(int fromX, int fromY, int toX, int toY) {
        System.out.println("at animatedMultipleMove " + fromX + " " + fromY + " " + toX + " " + toY);
        int distY = toY - fromY;
        int distX = toX - fromX;
        int modY = distY / animationSteps;
        int remainderX = distX - distX / animationSteps * animationSteps;
        int remainderY = distY - modY * animationSteps;
        this.slideBackX = fromX + remainderX;
        this.slideBackY = fromY + remainderY;
        this.slideBackInProgress = true;
        this.slideBackInProgress = false;
        // Cards go back by source in priority order: selectedTableau, then selectedFoundation,
        // then selectedWaste, and the cursor lands on that source. A tableau source gets the run
        // appended in its original top-down order.
        for (int a = 0; a < draggedCards.length; a++) {
            if (this.selectedTableau != -1) {
                tableaus[this.selectedTableau].addElement(draggedCards[a]);
                cursorArea = 1;
                cardIndex = 0;
                cursorCol = this.selectedTableau;
            } else if (selectedFoundation != -1) {
                foundations[selectedFoundation] = draggedCards[a];
                cursorArea = 0;
                cursorCol = selectedFoundation;
            } else if (this.selectedWaste != -1) {
                wasteCards[this.selectedWaste] = draggedCards[a];
                cursorArea = 0;
                cursorCol = 1;
            }
        }
        // Restores the cursor depth kept before the failed drop; the selections are then cleared.
        cardIndex = saveCardIndex;
        this.selectedTableau = -1;
        selectedFoundation = -1;
        this.selectedWaste = -1;
        repaint();
        // Clearing animating here lets input through again.
        animating = false;
    }

    /**
     * Appends the dragged cards to column cursorCol if the drop is legal. They were already taken
     * off their source when the drag began, so only the waste bookkeeping happens here. Returns
     * true on success, after saving.
     */
    private boolean dropOnTableau() {
        boolean moved = false;
        if (draggedCards.length == 0) {
            return false;
        }
        // Same king rules as moveToTableau, tested on the first dragged card.
        if (tableaus[cursorCol].size() == 0 && draggedCards[0].rank != Card.KING) {
            return false;
        }
        if (tableaus[cursorCol].size() != 0 && draggedCards[0].rank == Card.KING) {
            return false;
        }
        System.out.println("Running DROPACRSOO col " + cursorCol + " " + selectedWaste + " " + selectedTableau + " " + draggedCards.length + " " + tableaus[cursorCol].size() + " " + pickIndex);
        System.out.println("\n\n");
        if (selectedWaste == -1 && selectedTableau == -1 || draggedCards.length == 0 || tableaus[cursorCol].size() != 0) {
            if (selectedTableau == -1 && selectedWaste == -1 || draggedCards.length == 0 || tableaus[cursorCol].size() != 0
                    || draggedCards[draggedCards.length - 1].rank != Card.KING) {
                if (selectedTableau == -1 && selectedWaste == -1 || draggedCards.length == 0 || tableaus[cursorCol].size() != 0
                        || draggedCards[draggedCards.length - 1].rank == Card.KING) {
                    // cardA is the highest dragged card and cardB is the target's bottom card.
                    Card cardA = draggedCards[0];
                    Card cardB = (Card) tableaus[cursorCol].elementAt(tableaus[cursorCol].size() - 1);
                    System.out.println("pickAt sluffAt " + selectedTableau + "  " + selectedWaste + " " + isAlternatingColor(cardA, cardB));
                    // One card needs only rank and color to fit; a run also needs pickIndex > 0
                    // and isDraggedSequenceValid.
                    if (draggedCards.length != 0 && (selectedTableau != -1 || selectedWaste != -1) && isAlternatingColor(cardA, cardB) && draggedCards.length == 1) {
                        System.out.println("Running DROPACRSOO--4");
                        Card card = draggedCards[0];
                        tableaus[cursorCol].addElement(card);
                        if (selectedWaste != -1) {
                            System.out.println("da1");
                            // A waste card is also dropped from stockCards at moveCount - 1 and
                            // its slot is cleared; with moveCount 7, index 6 is removed and
                            // moveCount becomes 6.
                            stockCards.removeElementAt(moveCount - 1);
                            moveCount--;
                            cardIndex = 0;
                            wasteCards[selectedWaste] = null;
                        }
                        cursorArea = 1;
                        // If the waste is now empty and turned cards remain, the previous turned
                        // card is shown in slot 2.
                        if (wasteCards[0] == null && wasteCards[1] == null && wasteCards[2] == null && stockCards.size() != 0 && moveCount >= 1) {
                            System.out.println("S16");
                            wasteCards[2] = (Card) stockCards.elementAt(moveCount - 1);
                            System.out.println("sluffIndex" + moveCount);
                        } else {
                            System.out.println("da3");
                        }
                        stockChanged = false;
                        moved = true;
                        saveRecord();
                        selectedTableau = -1;
                        selectedWaste = -1;
                    } else if (draggedCards.length != 0 && (selectedTableau != -1 || selectedWaste != -1) && isAlternatingColor(cardA, cardB) && pickIndex > 0 && isDraggedSequenceValid()) {
                        System.out.println("Running DROPACRSOO--5");
                        for (int i = 0; i < pickIndex + 1; i++) {
                            Card card = draggedCards[i];
                            tableaus[cursorCol].addElement(card);
                            if (selectedWaste != -1) {
                                stockCards.removeElementAt(moveCount - 1);
                                moveCount--;
                                cardIndex = 0;
                                wasteCards[selectedWaste] = null;
                            }
                        }
                        cursorArea = 1;
                        if (wasteCards[0] == null && wasteCards[1] == null && wasteCards[2] == null && stockCards.size() != 0 && moveCount >= 1) {
                            System.out.println("S17");
                            wasteCards[2] = (Card) stockCards.elementAt(moveCount - 1);
                            System.out.println("sluffIndex" + moveCount);
                        }
                        stockChanged = false;
                        selectedTableau = -1;
                        selectedWaste = -1;
                        moved = true;
                        saveRecord();
                    }
                    repaint();
                    return moved;
                }
                System.out.println("Running DROPACRSOO--3");
                repaint();
                return false;
            }
            System.out.println("Running DROPACRSOO--2");
            Card card = draggedCards[0];
            tableaus[cursorCol].addElement(card);
            if (selectedWaste != -1) {
                stockCards.removeElementAt(moveCount - 1);
                wasteCards[selectedWaste] = null;
                cardIndex = 0;
                moveCount--;
            }
            cursorArea = 1;
            if (wasteCards[0] == null && wasteCards[1] == null && wasteCards[2] == null && stockCards.size() != 0 && moveCount >= 1) {
                System.out.println("S3");
                wasteCards[2] = (Card) stockCards.elementAt(moveCount - 1);
                System.out.println("sluffIndex" + moveCount);
                stockChanged = false;
            }
            selectedTableau = -1;
            selectedWaste = -1;
            repaint();
            saveRecord();
            return true;
        }
        // Dragged cards onto an empty column
        System.out.println("Running DROPACRSOO--1");
        // Empty target with a king first: a waste drag places one card, a column drag places
        // pickIndex + 1.
        int count = selectedTableau == -1 ? 1 : pickIndex + 1;
        for (int i = 0; i < count; i++) {
            Card card = draggedCards[i];
            tableaus[cursorCol].addElement(card);
            if (selectedWaste != -1) {
                stockCards.removeElementAt(moveCount - 1);
                wasteCards[selectedWaste] = null;
                moveCount--;
                cardIndex = 0;
            }
            cursorArea = 1;
        }
        if (wasteCards[0] == null && wasteCards[1] == null && wasteCards[2] == null && stockCards.size() != 0 && moveCount >= 1) {
            System.out.println("S3");
            wasteCards[2] = (Card) stockCards.elementAt(moveCount - 1);
            System.out.println("sluffIndex" + moveCount);
            stockChanged = false;
        }
        repaint();
        selectedTableau = -1;
        selectedWaste = -1;
        saveRecord();
        return true;
    }

    /**
     * Tries to move one card onto the first foundation that accepts it: the cursor column's bottom
     * card when a tableau is selected, otherwise the playable waste card. On success it raises the
     * score and turns up any column that is all face down.
     */
    private boolean moveToFoundation() {
        boolean moved = false;
        Card moving, card = null;
        for (int f = 0; f < 4; f++) {
            // The card each foundation accepts next
            if (foundations[f] == null) {
                // An empty pile accepts an ace of any suit; only the rank is compared in that
                // case.
                card = new Card(Card.ACE, 0);
            } else {
                card = new Card(foundations[f].rank, foundations[f].suit);
                // Otherwise the pile needs the next rank of its suit: a two after an ace, rank + 1
                // after any other card.
                card.rank = (card.rank == Card.ACE) ? Card.TWO : card.rank + 1;

            }
            // Returns at once when the tableau cursor is on an empty column.
            if (cursorArea == 1 && tableaus[cursorCol].size() == 0) {
                this.selectedWaste = -1;

                return false;

            }
            // For a waste move, picks the lowest filled slot, defaulting to 0.
            this.selectedWaste = 0;
            for (int h = 0; h < 3; h++) {
                if (this.wasteCards[h] != null) {

                    this.selectedWaste = h;
                    break;
                }

            }
            // With a tableau selected, the moving card comes from the cursor column, not from
            // selectedTableau.
            moving = (this.selectedTableau != -1) ? (Card) tableaus[this.cursorCol].elementAt(tableaus[this.cursorCol].size() - 1) : this.wasteCards[this.selectedWaste];

            // Aces go to the first empty foundation in index order.
            if (card.rank == Card.ACE) {

                if (moving.rank == Card.ACE) {
                    if (this.selectedTableau != -1) {
                        // The card is removed from its column before the slide; animateCardMove
                        // then places it on foundation f.
                        tableaus[this.cursorCol].removeElementAt(tableaus[this.cursorCol].size() - 1);
                        movingToCol = f;
                        movingToTableau = false;
                        stockChanged = false;
                        System.out.println("A1 " + (spacing * cursorCol + columnWidth * cursorCol) + " " + (tableauY + faceDownOffset * tableaus[this.cursorCol].size()) + " " + (canvasWidth / 3 + 16 + 3 * f + moving.image.getWidth() * f) + " " + pileY);
                        this.animateCardMove(moving, spacing * cursorCol + columnWidth * cursorCol, tableauY + faceDownOffset * tableaus[this.cursorCol].size(), canvasWidth - 140 + 35 * f, pileY);

                    } else {

                        // Waste source: removes its stock entry, clears the slot, and refills slot
                        // 2 from the previous turned card if every slot is empty.
                        stockCards.removeElementAt(moveCount - 1);
                        moveCount--;
                        movingToCol = f;
                        movingToTableau = false;
                        this.wasteCards[this.selectedWaste] = null;

                        if (wasteCards[0] == null && wasteCards[1] == null && wasteCards[2] == null && (stockCards.size() != 0) && moveCount >= 1) {

                            System.out.println("S1");

                            wasteCards[2] = (Card) stockCards.elementAt(moveCount - 1);

                        }
                        stockChanged = false;
                        this.animateCardMove(moving, backImage.getWidth() + 12 * (3 - this.selectedWaste),
                                pileY,
                                canvasWidth - 140 + 35 * f, pileY);
                        this.selectedWaste = -1;
                    }
                    score++;

                    for (int a = 0; a < 7; a++) {
                        if (this.faceDownCounts[a] != 0 && this.faceDownCounts[a] == tableaus[a].size()) {
                            this.faceDownCounts[a]--;
                        }

                    }
                    moved = true;
                    break;
                }
            } else if (moving.rank == card.rank && moving.suit == card.suit) {

                if (this.selectedTableau != -1) {
                    tableaus[this.cursorCol].removeElementAt(tableaus[this.cursorCol].size() - 1);
                    movingToCol = f;
                    movingToTableau = false;
                    System.out.println("gaere4");

                    stockChanged = false;
                    System.out.println("A2");
                    this.animateCardMove(moving, spacing * cursorCol + columnWidth * cursorCol, tableauY + faceDownOffset * tableaus[this.cursorCol].size(), canvasWidth - 140 + 35 * f, pileY);
                } else {

                    System.out.println("gaere5");

                    stockCards.removeElementAt(moveCount - 1);
                    moveCount--;

                    movingToCol = f;
                    movingToTableau = false;
                    this.wasteCards[this.selectedWaste] = null;

                    if (wasteCards[0] == null && wasteCards[1] == null && wasteCards[2] == null && (stockCards.size() != 0) && moveCount >= 1) {

                        System.out.println("S3");

                        wasteCards[2] = (Card) stockCards.elementAt(moveCount - 1);
                        System.out.println("sluffIndex" + moveCount);
                    }
                    stockChanged = false;
                    System.out.println("A3");
                    this.animateCardMove(moving, backImage.getWidth() + 12 * (3 - this.selectedWaste),
                            pileY,
                            canvasWidth - 140 + 35 * f, pileY);
                    this.selectedWaste = -1;

                }
                score++;
                for (int a = 0; a < 7; a++) {
                    if (this.faceDownCounts[a] != 0 && this.faceDownCounts[a] == tableaus[a].size()) {
                        this.faceDownCounts[a]--;
                    }

                }
                moved = true;
                break;
            }
            // Cleared after each foundation that did not take the card; the next pass selects the
            // slot again.
            this.selectedWaste = -1;
        }
        // A win found here also sets gameWon and repaints at once.
        if (checkWin()) {
            gameWon = true;

            repaint();
        }

        for (int a = 0; a < 7; a++) {
            if (this.faceDownCounts[a] != 0 && this.faceDownCounts[a] == tableaus[a].size()) {
                this.faceDownCounts[a]--;
            }

        }
        this.selectedWaste = -1;
        repaint();
        return moved;
    }

    /**
     * Top-row variant: moves the selected tableau card, or else the waste card, to the one
     * foundation under the cursor, f = cursorCol - 2, and shows the invalid-move box when it does
     * not fit.
     */
    private void moveFromFoundation() {
        System.out.println("Stock size row col " + stockCards.size() + " " + cursorArea + " " + cursorCol);
        boolean moved = false;
        Card moving;
        Card card = null;
        int f = cursorCol - 2;

        if (foundations[f] == null) {
            card = new Card(Card.ACE, 0);
        } else {
            card = new Card(foundations[f].rank, foundations[f].suit);
            card.rank = (card.rank == Card.ACE) ? Card.TWO : card.rank + 1;

        }
        // The tableau source here is selectedTableau, unlike moveToFoundation.
        moving = (this.selectedTableau != -1) ? (Card) tableaus[this.selectedTableau].elementAt(tableaus[this.selectedTableau].size() - 1) : this.wasteCards[this.selectedWaste];

        if (card.rank == Card.ACE) {

            if (moving.rank == Card.ACE) {
                if (this.selectedTableau != -1) {
                    tableaus[this.selectedTableau].removeElementAt(tableaus[this.selectedTableau].size() - 1);

                    movingToTableau = false;
                    movingToCol = f;
                    System.out.println("A4");
                    this.animateCardMove(moving, spacing * this.selectedTableau + columnWidth * this.selectedTableau, tableauY + faceDownOffset * tableaus[this.selectedTableau].size(), canvasWidth - 140 + 35 * f, pileY);

                } else {
                    System.out.println("Stock size2 " + stockCards.size());

                    stockCards.removeElementAt(moveCount - 1);
                    System.out.println("Stock size3 " + stockCards.size());

                    moveCount--;

                    movingToTableau = false;
                    movingToCol = f;
                    this.wasteCards[this.selectedWaste] = null;
                    if (wasteCards[0] == null && wasteCards[1] == null && wasteCards[2] == null && (stockCards.size() != 0) && moveCount >= 1) {

                        System.out.println("S3");

                        wasteCards[2] = (Card) stockCards.elementAt(moveCount - 1);
                        System.out.println("sluffIndex" + moveCount);
                        stockChanged = false;
                        System.out.println("Stock size5 " + stockCards.size());

                    } else {
                        stockChanged = false;
                    }
                    System.out.println("A5");
                    this.animateCardMove(moving, backImage.getWidth() + 12 * (3 - this.selectedWaste),
                            pileY,
                            canvasWidth - 140 + 35 * f, pileY);
                    this.selectedWaste = -1;
                }
                score++;
                for (int a = 0; a < 7; a++) {
                    if (this.faceDownCounts[a] != 0 && this.faceDownCounts[a] == tableaus[a].size()) {
                        this.faceDownCounts[a]--;
                    }

                }
                moved = true;
            }
        } else {
            if (moving.rank == card.rank && moving.suit == card.suit) {

                if (this.selectedTableau != -1) {
                    tableaus[this.selectedTableau].removeElementAt(tableaus[this.selectedTableau].size() - 1);
                    movingToTableau = false;
                    movingToCol = f;
                    System.out.println("A7");
                    this.animateCardMove(moving, spacing * this.selectedTableau + columnWidth * this.selectedTableau, tableauY + faceDownOffset * tableaus[this.selectedTableau].size(), canvasWidth - 140 + 35 * f, pileY);
                } else {
                    stockCards.removeElementAt(moveCount - 1);
                    moveCount--;

                    movingToTableau = false;

                    movingToCol = f;
                    this.wasteCards[this.selectedWaste] = null;
                    if (wasteCards[0] == null && wasteCards[1] == null && wasteCards[2] == null && (stockCards.size() != 0) && moveCount >= 1) {

                        System.out.println("S3");

                        wasteCards[2] = (Card) stockCards.elementAt(moveCount - 1);
                        System.out.println("sluffIndex" + moveCount);
                    }
                    stockChanged = false;
                    this.animateCardMove(moving, backImage.getWidth() + 12 * (3 - this.selectedWaste),
                            pileY,
                            canvasWidth - 140 + 35 * f, pileY);
                    this.selectedWaste = -1;
                }
                score++;
                for (int a = 0; a < 7; a++) {
                    if (this.faceDownCounts[a] != 0 && this.faceDownCounts[a] == tableaus[a].size()) {
                        this.faceDownCounts[a]--;
                    }

                }
                moved = true;
            }
        }

        // A card that does not fit is refused with the invalid-move box; selections are cleared
        // either way.
        if (!moved) {
            showInvalidMove();
        }

        this.selectedWaste = -1;
        this.selectedTableau = -1;
        if (checkWin()) {
            gameWon = true;
            repaint();
        }

        for (int a = 0; a < 7; a++) {
            if (this.faceDownCounts[a] != 0 && this.faceDownCounts[a] == tableaus[a].size()) {
                this.faceDownCounts[a]--;
            }

        }
        this.selectedWaste = -1;

        repaint();
    }

    /**
     * Turns up to three stock cards onto the waste, or turns the waste back over once every card
     * has been turned.
     */
    private void dealFromStock() {

        this.freshDeal = false;
        // A negative moveCount is treated as 0.
        if (moveCount < 0) {
            System.out.println("nc1");

            moveCount = 0;
        }
        // dealCount is the smaller of 3 and the number of unturned cards; 24 stock cards with
        // moveCount 22 deal 2.
        int dealCount = (stockCards.size() - moveCount > 3) ? 3 : stockCards.size() - moveCount;

        // The waste slots are cleared on every deal; the new cards refill them.
        wasteCards[0] = null;
        wasteCards[1] = null;
        wasteCards[2] = null;

        // Stock exhausted: turn the waste back over
        if (stockCards.size() != 0 && stockCards.size() <= moveCount) {
            System.out.println("nc2");
            // Restarting at moveCount 0 makes the whole stock unturned again, so the stock shows a
            // card back and the waste stays empty until the next deal.
            moveCount = 0;
            wasteCards[0] = null;
            wasteCards[1] = null;
            wasteCards[2] = null;

            saveRecord();
            repaint();
            return;
        }
        System.out.println("sluffIndex" + moveCount);
        if (dealCount == 0) {
            return;
        }

        // Cards are read in stock order from moveCount, and moveCount advances by one per card;
        // animateCardsMove then subtracts and adds back the same count.
        Card[] dealtCards = new Card[dealCount];
        for (int i = 0; i < dealCount; i++) {
            dealtCards[i] = (Card) stockCards.elementAt(moveCount);

            moveCount++;
        }
        System.out.println("sluffIndex" + moveCount);

        this.animateCardsMove(dealtCards,
                5, pileY, 24, pileY);

        // Requests garbage collection after each deal.
        System.gc();
    }

    /**
     * Reports a win when at most one stock card remains and no column has face-down cards. On the
     * first win it sets score to 52, updates the stored statistics and deletes the saved game.
     */
    private boolean checkWin() {
        // The win test never looks at the foundations, only at the stock size and the face-down
        // counts.
        if (stockCards.size() > 1) {
            return false;
        }

        for (int a = 0; a < 7; a++) {
            if (this.faceDownCounts[a] != 0) {
                return false;
            }
        }

        score = 52;

        if (!scoreSaved) {

            // Records the win, then keeps the new shortest time when none is stored yet (0) or the
            // old one is longer.
            GameStore.saveGamesWon(GameStore.loadScoreTime("Klondike"), "Klondike");
            GameStore.loadScoreTime("Klondike");
            int shortest = GameStore.loadShortestTime("Klondike");
            if (shortest == 0 || shortest > elapsedTime) {
                GameStore.saveShortestTime(elapsedTime, "Klondike");

            }

            // A win extends the current win streak, resets the lose streak, and raises the longest
            // win streak if the current one now exceeds it.
            GameStore.saveCurrentWinStreak(GameStore.loadCurrentWinStreak("Klondike") + 1, "Klondike");
            GameStore.saveCurrentLoseStreak(0, "Klondike");

            int longest = GameStore.loadCurrentWinStreak("Klondike");
            if (longest > GameStore.loadLongestWinStreak("Klondike")) {
                GameStore.saveLongestWinStreak(longest, "Klondike");
            }
            // The high score is stored with a day/month/year string; Calendar.MONTH counts from 0,
            // hence the + 1.
            Calendar c = Calendar.getInstance();
            String dateString = "" + c.get(Calendar.DATE);
            dateString += "/" + (c.get(Calendar.MONTH) + 1);
            dateString += "/" + c.get(Calendar.YEAR);
            GameStore.saveHighScore(score, dateString, "Klondike");

            // Waits until savingRecord clears before deleting the saved game.
            while (savingRecord) {
                Thread.yield();
            }
            GameStore.deleteGameData("Klondike");
            scoreSaved = true;

        }

        return true;

    }

    /**
     * Deals cards onto the waste. For each card it moves the sliding image toward placeX + 12 *
     * index while switching it through cardImage2, cardImage3 and the face, then stores the card
     * in waste slot 2 - index.
     */
    private void animateCardsMove(Card draggedCards[], int pickX, int pickY, int placeX, int placeY) {

        this.selectedTableau = -1;

        int loops = 0;

        movingImages = new Image[draggedCards.length];
        this.movingImages[0] = this.backImage;

        this.isDealing = true;
        // moveCount is lowered by the number of cards here and raised again once per card below,
        // so the net change is zero; dealFromStock has already advanced it.
        this.moveCount -= this.movingImages.length;

        for (int a = 0; a < draggedCards.length; a++) {

            // The path is split into three steps, with the division remainder applied first so
            // that three steps reach the target exactly.
            int distY = (placeY - pickY);
            int distX = (placeX + 12 * a) - pickX;

            int modY = distY / 3;
            int modX = distX / 3;

            int remainderX = distX - (modX * 3);
            int remainderY = distY - (modY * 3);

            this.slideX = pickX + remainderX;
            this.slideY = pickY + remainderY;

            this.slideX = pickX + remainderX;
            this.slideY = pickY + remainderY;

            this.movingImages[0] = backImage;

            for (; loops < 3; loops++) {
                if (loops == 0) {
                    this.movingImages[0] = cardImage2;
                }
                if (loops == 1) {
                    this.movingImages[0] = cardImage3;
                }
                if (loops == 2) {
                    this.movingImages[0] = draggedCards[a].image;
                }
                slideX += modX;
                slideY += modY;
            }

            loops = 0;
            // The first dealt card goes to slot 2 and the last to the lowest slot, which holds the
            // playable card; three cards fill slots 2, 1 and 0.
            this.wasteCards[2 - a] = draggedCards[a];
            this.moveCount++;
        }

        this.isDealing = false;
        // Each deal is saved.
        this.saveRecord();
        animating = false;
        repaint();

    }

    /**
     * Slides one card to its destination and places it: appended to column movingToCol when
     * movingToTableau is true, otherwise put on foundation movingToCol. The caller has already
     * taken the card off its source.
     */
    private void animateCardMove(Card draggedCard, int pickX, int pickY, int placeX, int placeY) {

        System.out.println("ANIMATED MOVE1");

        this.selectedTableau = -1;

        if (animating) {
            return;
        }

        int distY = (placeY - pickY);
        int distX = placeX - pickX;

        // The distance is split into animationSteps equal parts, with the remainder added to the
        // start. 100 pixels in 8 steps starts 4 pixels in and adds 12 per step, ending at 100.
        int modY = distY / animationSteps;
        int modX = distX / animationSteps;

        int remainderX = distX - (modX * animationSteps);
        int remainderY = distY - (modY * animationSteps);

        this.slideX = pickX + remainderX;
        this.slideY = pickY + remainderY;

        this.movingImages = new Image[1];
        this.movingImages[0] = draggedCard.image;
        this.slideInProgress = true;

        System.out.println("stock.size()" + stockCards.size());
        for (int b = 0; b < animationSteps; b++) {
            slideX += modX;
            slideY += modY;
        }

        this.slideInProgress = false;

        // The cursor follows the card to its new column.
        if (this.movingToTableau) {
            this.tableaus[this.movingToCol].addElement(draggedCard);
            this.cursorArea = 1;
            this.cursorCol = this.movingToCol;
            if (this.stockChanged && wasteCards[0] == null && wasteCards[1] == null && wasteCards[2] == null && (stockCards.size() != 0) && moveCount != 0) {
                System.out.println("S6");
                this.stockChanged = false;
            }
        } else {
            this.foundations[this.movingToCol] = draggedCard;
            this.cursorArea = 0;
            // Foundation f is top-row cursor column f + 2.
            this.cursorCol = this.movingToCol + 2;
        }
        repaint();
        // Every placed card is saved and followed by a win check.
        this.saveRecord();
        if (checkWin()) {
            gameWon = true;
            repaint();
        }

        animating = false;

        // The pick depth resets to one card after each single-card move.
        this.pickIndex = 0;
    }

    /**
     * Run version of animateCardMove: slides all the images together, then appends the cards to
     * column movingToCol in their top-down order, saves and checks for a win.
     */
    private void animateCardsToTableau(Card draggedCards[], int pickX, int pickY, int placeX, int placeY) {

        System.out.println("ANIMATED MOVE2");

        this.selectedTableau = -1;

        if (animating) {
            return;
        }

        int distY = (placeY - pickY);
        int distX = placeX - pickX;

        int modY = distY / animationSteps;
        int modX = distX / animationSteps;

        int remainderX = distX - (modX * animationSteps);
        int remainderY = distY - (modY * animationSteps);

        this.slideX = pickX + remainderX;
        this.slideY = pickY + remainderY;

        movingImages = new Image[draggedCards.length];
        for (int c = 0; c < draggedCards.length; c++) {
            this.movingImages[c] = draggedCards[c].image;
        }
        this.slideInProgress = true;
        for (int b = 0; b < animationSteps; b++) {
            slideX += modX;
            slideY += modY;
        }

        this.slideInProgress = false;
        // The cards are appended in array order, so the run keeps its top-down order on the new
        // column.
        for (int a = 0; a < this.movingImages.length; a++) {
            this.tableaus[this.movingToCol].addElement(draggedCards[a]);
        }
        this.cursorArea = 1;
        this.cursorCol = this.movingToCol;
        repaint();
        this.saveRecord();
        if (checkWin()) {
            gameWon = true;
            repaint();
        }

        animating = false;
    }

}

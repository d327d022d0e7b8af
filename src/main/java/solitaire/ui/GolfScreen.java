/*
 * Runs a Golf solitaire game on a full-screen canvas: seven face-up tableau columns, a stock that
 * is turned one card at a time, and a waste that keeps only its newest card. Key and touch
 * handlers move a focus marker (focusArea and focusColumn) and call flipStock or moveToWaste.
 * Those methods take a card off the stock or a column, animate it frame by frame on the calling
 * thread, then put it on the waste, save the game and check for a win. paint only reads the shared
 * state (tableaus, stockCards, wastePile, focus and the moving-card fields), so every change is
 * followed by a repaint.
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
 * Piles, score, timing and card sizes are inherited fields; this class fills them in the
 * constructor and changes them only through the move methods.
 */
public final class GolfScreen extends SolitaireCanvas {

    /**
     * Drawn over the focused top card as a highlight, and over the card that animateMove is
     * flying.
     */
    Image overlayImage = null;
    Image emptySlotImage = null;

    Graphics currentGraphics;
    /**
     * True only during animateMove; paint then draws movingImage at movingX/movingY with the
     * overlay on top.
     */
    boolean moving = false;
    /**
     * True only during animateDraw; the turning card is drawn without the overlay.
     */
    boolean movingToWaste;
    /**
     * Top-left corner of the animated card, stepped by the animation loops.
     */
    int movingX = 0;
    int movingY = 0;

    Image movingImage;
    /**
     * Intermediate frames shown while a stock card turns face up in animateDraw.
     */
    Image card2Image;
    Image card3Image;

    boolean won = false;

    /**
     * Bottom edge shared by the stock and waste; paint sets it to 260 each time, and the move
     * methods read it to find the waste position.
     */
    int pileY = 0;

    /**
     * pointerPressed ignores taps while this is set; both animations clear it when they finish.
     */
    boolean busy = false;
    /**
     * 0 is the tableau row, where focusColumn is a column from 0 to 6; 1 is the bottom row, where
     * focusColumn 0 is the stock and 1 the waste.
     */
    int focusArea = 0;
    int focusColumn = 0;
    /**
     * rowY[1] holds the stock baseline written by drawStock, which pointerPressed uses to find the
     * pile band.
     */
    int[] rowY = new int[2];
    boolean initialized = false;
    boolean scoreRecorded = false;
    /**
     * Each move takes 8 frames with 20 ms sleeps, so at least 160 ms plus paint time.
     */
    int animationSteps = 8;
    int frameDelay = 20;
    // costruttore
    // #######################################################################
    public GolfScreen(Solitaire parent, Display display) {
        super(parent, display);
        setFullScreenMode(true);
        spacing = 2;

        // Cards in a column are drawn 24 px apart, so each card partly covers the one above;
        // columns sit 34 px apart.
        cardWidth = 32;
        cardHeight = 24;
        rowY[0] = 20 + 8 + cardHeight * 6 + 49;

        System.out.println("Golf");
        // Cached face images are keyed by the string of rank + suit * 13, for example rank 5 of
        // suit 2 gives "31".
        cardImageCache = GameStore.loadCardImages(2);

        // A stored Golf game is restored; otherwise a new deal is made and saved at once.
        if (GameStore.hasStack("Golf")) {
            System.out.println("True");
            freshDeal = false;
            loadGame();
        } else {
            System.out.println("false");
            // The deal comes back as a Vector whose element 0 is the array of tableau columns and
            // element 1 the remaining stock.
            dealt = GameStore.dealTableau(deck.getCards(), 5);
            stockCards = (Vector) dealt.elementAt(1);
            tableaus = (Vector[]) dealt.elementAt(0);
            saveRecord();
            startTime = (int) System.currentTimeMillis();

        }
        try {
            backgroundImage = Image.createImage("/s" + (parent.theme + 1) + "_back.jpg");
            backImage = Image.createImage("/cards/2/s" + (parent.theme + 1) + "_card.png");


            emptySlotImage = Image.createImage("/cards/2/xCard.png");
            overlayImage = Image.createImage("/cards/2/color_overlay2.png");
            card2Image = Image.createImage("/cards/2/s" + (parent.theme + 1) + "_card2.png");
            card3Image = Image.createImage("/cards/2/s" + (parent.theme + 1) + "_card3.png");
            // Every tableau card gets its face image; the inner try keeps one failing card from
            // stopping the rest.
            for (int col = 0; col < 7; col++) {
                for (int i = 0; i < tableaus[col].size(); i++) {
                    try {
                        Card card = (Card) tableaus[col].elementAt(i);
                        ((Card) tableaus[col].elementAt(i)).image = (Image) cardImageCache.get("" + (card.rank + card.suit * 13));
                    } catch (Exception ex) {
                        System.out.println("IOException Loading CARD IMAGES" + ex);
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("IOException LOADING other images");
        }

    }

    // gestore della grafica
    // #######################################################################
    protected final void paint(Graphics g) {
        // Image loading and graphics attachment happen on the first paint only.
        if (!initialized) {
            UiRenderer.loadImages();
            initialized = true;
            this.attachGraphics(g);
        }
        // When buttonsOnly is set the board is left as it was and only the buttons are redrawn.
        if (!buttonsOnly) {
            currentGraphics = g;
            canvasWidth = getWidth();
            canvasHeight = getHeight();
            g.setColor(0x000000);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(0x7D7D7C);
            g.drawImage(backgroundImage, 0, 16, Graphics.TOP | Graphics.LEFT);
            drawTableau(g);
            // The piles sit at a fixed 260 px line whatever the canvas height; stock and waste are
            // drawn bottom-aligned to it.
            pileY = 20 + 240;

            drawStock(g, pileY);
            drawWaste(g, pileY);

            // The animated card is drawn after the piles so it appears above them.
            if (moving) {
                g.drawImage(movingImage, movingX, movingY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(overlayImage, movingX, movingY, Graphics.TOP | Graphics.LEFT);
            } else if (movingToWaste) {
                g.drawImage(movingImage, movingX, movingY, Graphics.TOP | Graphics.LEFT);
            }
            if (message != null) {
                UiRenderer.drawInfoBox(g, this, message);
            }
            UiRenderer.drawTimeBar(g, this, elapsedTime, moveCount, score);

        }
        drawButtons(g);
        // The win box is drawn last, over the buttons and the board.
        if (won) {
            UiRenderer.drawInfoBox(g, this, "Вы выиграли!");
        }
    }

    // gestione dell'apertura e chiusura dell'applicazione
    // #######################################################################
    protected final void hideNotify() {
        // Pauses the game while the canvas is off screen, and showNotify resumes it on return.
        pause();
    }

    protected final void showNotify() {
        resume();
    }

    // procedura per il disegno delle carte
    // #######################################################################
    private void drawTableau(Graphics g) {

        // Column x is 2 + 2*col + 32*col and row y is 28 + 24*i, so column 3, row 2 is drawn at
        // (104, 76); only the top card of the focused column gets the overlay.
        for (int col = 0; col < 7; col++) {
            for (int i = 0; i < tableaus[col].size(); i++) {
                g.drawImage(((Card) tableaus[col].elementAt(i)).image, 2 + 2 * col + cardWidth * col, 20 + 8 + cardHeight * i, Graphics.TOP | Graphics.LEFT);
                if (focusArea == 0 && focusColumn == col && i == tableaus[col].size() - 1) {
                    g.drawImage(overlayImage, 2 + 2 * col + cardWidth * col, 20 + 8 + cardHeight * i, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    private void drawStock(Graphics g, int y) {
        // The stock starts 83 px left of the centre (37 px on a 240 px screen) and each face-down
        // card is drawn 3 px further right, so the overlay marks the rightmost card.
        int drawX = canvasWidth / 2 - (51) - 32;
        for (int i = 0; i < stockCards.size(); i++) {
            if (stockCards.size() != 0) {
                g.drawImage(backImage, drawX + i * 3, y, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
        if (focusArea == 1 && focusColumn == 0 && stockCards.size() != 0) {
            g.drawImage(overlayImage, drawX + (stockCards.size() - 1) * 3, y, Graphics.BOTTOM | Graphics.LEFT);
        }
        // Stored so pointerPressed can tell taps on the pile band from taps on the tableau.
        rowY[1] = y;
    }

    // draw the waste pile
    // #######################################################################
    private void drawWaste(Graphics g, int y) {
        // A null entry marks an empty waste slot; cards fan 12 px left and 18 px down per index,
        // but because the animations trim the waste to one card, index 0 is normally the only one
        // drawn.
        if (wastePile.size() != 0) {

            for (int i = 0; i < wastePile.size(); i++) {
                if (wastePile.elementAt(i) == null) {
                    g.drawImage(emptySlotImage, canvasWidth / 2 + 32, y, Graphics.BOTTOM | Graphics.LEFT);
                    if (focusArea == 1 && focusColumn == 1) {
                        g.drawImage(overlayImage, canvasWidth / 2 + 32, y, Graphics.BOTTOM | Graphics.LEFT);
                    }
                } else {
                    g.drawImage(((Card) wastePile.elementAt(i)).image, canvasWidth / 2 + 32 - 12 * i, y + 18 * i, Graphics.BOTTOM | Graphics.LEFT);
                    if (focusArea == 1 && focusColumn == 1 && i == wastePile.size() - 1) {
                        g.drawImage(overlayImage, canvasWidth / 2 + 32 - 12 * i, y + 18 * i, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
            }

        } else {
            g.drawImage(emptySlotImage, canvasWidth / 2 + 32, y, Graphics.BOTTOM | Graphics.LEFT);
            if (focusArea == 1 && focusColumn == 1) {
                g.drawImage(overlayImage, canvasWidth / 2 + 32, y, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    // gestion della tastiera
    // #######################################################################
    public final synchronized void keyPressed(int keyCode) {

        // a touch flag survives only for the soft keys it produced
        if ((keyCode != -6 && keyCode != -7) || !touchInput) {
            // The touch flag is kept only for the soft keys that a tap produces; any other key
            // press clears it.
            this.touchInput = false;

        }
        // After a win only the -6 soft key is handled.
        if (won && keyCode != -6) {
            return;
        }
        // Fire acts on the focused spot: on the stock it turns a card, and on a column it tries to
        // move that column's top card to the waste.
        if (keyCode == -5)// fire
        {
            freshDeal = false;
            if (focusArea == 1 && focusColumn == 0)// turn the next stock card onto the waste
            {
                flipStock();
                repaint();
            } else if (focusArea == 0)// move cards from tableau to waste
            {
                System.out.println("k1");
                selectedTableau = focusColumn;
                moveToWaste();
                System.out.println("k2");

                // When the move empties the focused column, focus looks right from column 3 for a
                // non-empty column, for example with 3 and 4 empty it lands on 5; if 3 to 6 are
                // all empty it looks left from 3 instead.
                if (tableaus[focusColumn].size() == 0) {
                    repaint();
                    int c = 3;
                    focusColumn = 3;
                    System.out.println("k3");
                    while (c < 7 && tableaus[c].size() == 0) {
                        System.out.println("k4 " + c);
                        c++;
                        focusColumn = c;
                    }
                    if (c == 7 && tableaus[6].size() == 0) {
                        c = 3;
                        while (c >= 0 && tableaus[c].size() == 0) {
                            System.out.println("k4 " + c);
                            c--;
                            focusColumn = c;
                        }
                    }
                    System.out.println("k5");
                }

                repaint();
            }

        } else if (keyCode == -4)// right
        {
            // Right moves to the next non-empty column; if the scan stops on an empty column 6,
            // the recursive call wraps to column 0, and it also runs handleKeyPress and repaint a
            // second time.
            if (focusArea == 0) {
                if (focusColumn < 6) {
                    focusColumn++;
                    int c = focusColumn;

                    while (tableaus[c].size() == 0 && c < 6) {
                        c++;
                        focusColumn = c;
                    }
                    if (tableaus[c].size() == 0) {
                        keyPressed(-4);
                    }
                } else {
                    focusColumn = 0;
                    int c = focusColumn;
                    while (tableaus[c].size() == 0 && c < 6) {
                        c++;
                        focusColumn = c;
                    }
                }
            } else {
                focusArea--;
                focusColumn = 3;
                resetSelection();
            }
            repaint();
        } else if (keyCode == -3)// left
        {
            if (focusArea == 0) {
                if (focusColumn > 0) {
                    focusColumn--;
                    int c = focusColumn;

                    while (tableaus[c].size() == 0 && c > 0) {
                        c--;
                        focusColumn = c;
                    }
                    if (tableaus[c].size() == 0) {
                        keyPressed(-3);
                    }
                } else {
                    focusColumn = 6;
                    int c = focusColumn;
                    while (tableaus[c].size() == 0 && c > 0) {
                        c--;
                        focusColumn = c;
                    }
                }
            } else {
                focusArea--;
                focusColumn = 3;
                resetSelection();
            }
            repaint();
        } else if (keyCode == -1)// up
        {
            // Up always returns focus to the tableau, preferring column 3.
            focusColumn = 3;
            if (focusArea > 0) {
                System.out.println("Here@1");
                focusArea--;
                resetSelection();
                repaint();
            } else {
                resetSelection();
            }
        } else if (keyCode == -2)// down
        {
            // Down does nothing once the stock is empty, and it returns before handleKeyPress and
            // the repaint.
            if (stockCards.size() == 0) {
                return;
            }
            // Down toggles between the tableau and the stock.
            if (focusArea == 1) {
                focusArea--;
                focusColumn = 3;
                resetSelection();
            } else if (focusArea < 1) {
                focusArea++;
                focusColumn = 0;
            } else {
                focusArea = 0;
                int c = 0;
                while (tableaus[c].size() == 0 && c < 7) {
                    c++;
                    focusColumn = c;
                }
            }
            repaint();
        }

        // Every key that gets this far also reaches the shared handling before the final repaint.
        handleKeyPress(keyCode);
        repaint();
    }

    /**
     * Callers must ensure the waste and the selected column are non-empty; moveToWaste checks both
     * before calling.
     */
    private boolean canMoveToWaste() {
        if (wastePile.elementAt(wastePile.size() - 1) == null) {
            return false;
        }
        return canStack(((Card) wastePile.elementAt(wastePile.size() - 1)), ((Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1)));
    }

    /**
     * Suits are ignored and only ranks one apart stack, for example 8 on 9 or 10 on 9 is allowed
     * but 9 on 9 is not; the ACE and TWO constants are also accepted together in either order.
     */
    private static boolean canStack(Card first, Card second) {
        if (first.rank == (second.rank + 1) || first.rank == (second.rank - 1)) {
            return true;
        } else {
            if (first.rank == Card.ACE && second.rank == Card.TWO) {
                return true;
            } else if (first.rank == Card.TWO && second.rank == Card.ACE) {
                return true;
            } else {
                return false;
            }
        }
    }

    public final void keyReleased(int keyCode) {
    }

    // gestione del tocco
    // #######################################################################
    protected final void pointerPressed(int x, int y) {
        this.touchInput = true;
        if (busy) {
            return;
        }
        // The bottom 40 px is the soft-key bar: the left 80 px acts as key -6 and the right 80 px
        // as key -7, and taps in between do nothing.
        if (y > canvasHeight - 30 - 10) {
            if (x < 80) {
                keyPressed(-6);
            } else if (x > canvasWidth - 80) {
                keyPressed(-7);
            }
            return;
        }
        // Any tap after the stock and all columns are empty declares the win.
        if (stockCards.size() == 0 && tableauEmpty()) {
            won = true;
            repaint();
            return;
        }
        // Above y 211 the tap picks a column whose right edge is 2 + 34*(k+1), for example x = 100
        // falls below 104 and selects column 2, drawn from 70 to 102, and tries to move its top
        // card.
        if (y < 240 - 29) {
            System.out.println("LESS Than y " + y + " " + 260);
            if (x < 2 + spacing * 1 + cardWidth * 1) {
                focusColumn=0;
                focusArea=0;
                selectedTableau = 0;
                moveToWaste();
                repaint();
            } else if (x < 2 + spacing * 2 + cardWidth * 2) {
                focusColumn=1;
                focusArea=0;
                selectedTableau = 1;
                moveToWaste();
                repaint();
            } else if (x < 2 + spacing * 3 + cardWidth * 3) {
                focusColumn=2;
                focusArea=0;
                selectedTableau = 2;
                moveToWaste();
                repaint();
            } else if (x < 2 + spacing * 4 + cardWidth * 4) {
                focusColumn=3;
                focusArea=0;
                selectedTableau = 3;
                moveToWaste();
                repaint();
            } else if (x < 2 + spacing * 5 + cardWidth * 5) {
                focusColumn=4;
                focusArea=0;
                selectedTableau = 4;
                moveToWaste();
                repaint();
            } else if (x < 2 + spacing * 6 + cardWidth * 6) {
                focusColumn=5;
                focusArea=0;
                selectedTableau = 5;
                moveToWaste();
                repaint();
            } else if (x < 2 + spacing * 7 + cardWidth * 7) {
                focusColumn=6;
                focusArea=0;
                selectedTableau = 6;
                moveToWaste();
                repaint();
            } else {
                // Past x 240 no column is selected, and moveToWaste returns early when
                // selectedTableau is still -1.
                moveToWaste();
                repaint();
            }

        } else if (y < rowY[1] + 20) {
            // Within 20 px below the pile line, the left half of the screen turns a stock card and
            // the right half only focuses the waste.
            if (x < canvasWidth / 2 - 32 + 32) {
                focusArea=1;
                focusColumn=0;
                flipStock();
                repaint();

            } else {
                focusArea=1;
                focusColumn=1;
                repaint();
            }
        }
    }

    // procedura per per l'azione del pulsante Stock
    // #######################################################################
    private void flipStock() {
        freshDeal = false;

        if (stockCards.size() != 0) {
            // Each stock turn and each tableau move adds one point.
            score++;
            if (wastePile.size() == 1) {
                Card nextWaste = ((Card) stockCards.elementAt(0));

                try {

                    // The face image is loaded from its resource file and not taken from the
                    // cache.
                    nextWaste.image = Image.createImage("/cards/2/" + (nextWaste.rank + nextWaste.suit * 13) + ".png");

                } catch (IOException ex) {
                    System.out.println("IOException " + ex);
                }

                stockCards.removeElementAt(0);
                // The start position is computed after the card is removed, for example w = 240
                // with 15 cards left gives 88 - 6 = 82; toY subtracts the image height because the
                // waste is drawn bottom-aligned while the moving card is drawn from its top-left
                // corner.
                int fromX = canvasWidth / 2 - 32 - (17 - stockCards.size()) * 3;
                int fromY = pileY - nextWaste.image.getHeight();
                int toX = canvasWidth / 2 + 32;
                int toY = pileY - nextWaste.image.getHeight();
                animateDraw(nextWaste, fromX, fromY, toX, toY);

            } else {
                Card nextWaste = ((Card) stockCards.elementAt(0));
                stockCards.removeElementAt(0);
                try {

                    nextWaste.image = Image.createImage("/cards/2/" + (nextWaste.rank + nextWaste.suit * 13) + ".png");

                } catch (IOException ex) {
                    System.out.println("IOException " + ex);
                }
                int fromX = canvasWidth / 2 - 32 - (17 - stockCards.size()) * 3;
                int fromY = pileY - nextWaste.image.getHeight();
                int toX = canvasWidth / 2 + 32;
                int toY = pileY - nextWaste.image.getHeight();
                animateDraw(nextWaste, fromX, fromY, toX, toY);
            }


        }
        // With the stock gone the down key no longer reaches the bottom row, so focus goes back to
        // the tableau.
        if (stockCards.size() == 0) {
            focusColumn = 3;
            resetSelection();
            repaint();
        }
        selectedTableau = -1;
        System.gc();
    }

    private void moveToWaste() {
        // Each failed check clears the selection so a later call cannot reuse it.
        if (selectedTableau == -1 || tableaus[selectedTableau].size() == 0) {
            selectedTableau = -1;
            return;
        }// cannot move an empty tableau
        if (wastePile.size() == 0) {
            selectedTableau = -1;
            return;
        }
        if (!canMoveToWaste()) {
            selectedTableau = -1;
            return;
        }

        Card wasteToTransfer = ((Card) tableaus[selectedTableau].elementAt(tableaus[selectedTableau].size() - 1));
        // The card leaves its column before the animation so paint does not draw it twice.
        tableaus[selectedTableau].removeElementAt(tableaus[selectedTableau].size() - 1);
        score++;

        int fromX = 2 + 2 * selectedTableau + cardWidth * selectedTableau;
        // After removal the column size equals the card's former row index, which gives its old
        // vertical position.
        int fromY = 16 + cardHeight * tableaus[selectedTableau].size();
        int toX = canvasWidth / 2 + 32;
        int toY = pileY - wasteToTransfer.image.getHeight();
        animateMove(wasteToTransfer, fromX, fromY, toX, toY);
        selectedTableau = -1;
    }

    private void animateMove(Card cardToTransfer, int fromX, int fromY, int toX, int toY) {
        selectedTableau = -1;
        int current = 0;
        int toYDiff = (toY - fromY);
        int toXDiff = (toX - fromX);
        // Integer division leaves a remainder that is added at the start so the last frame lands
        // exactly on the target, for example a 100 px move gives steps of 12 and a head start of
        // 4, since 4 + 8*12 = 100; negative moves give -12 and -4.
        int stepY = toYDiff / animationSteps;
        int stepX = toXDiff / animationSteps;
        int remX = toXDiff - stepX * animationSteps;
        int remY = toYDiff - stepY * animationSteps;
        movingX = fromX + remX;
        movingY = fromY + remY;
        movingImage = cardToTransfer.image;
        moving = true;
        // The loop runs on the caller's thread; serviceRepaints makes each frame paint before the
        // sleep, so no other input is handled until it ends.
        while (current < animationSteps) {
            current++;
            movingX += stepX;
            movingY += stepY;
            repaint();
            serviceRepaints();
            try {
                Thread.currentThread().sleep(frameDelay);
            } catch (Exception ex) {
                System.out.println("Sleep exception");
            }
        }

        moving = false;
        // The waste keeps only its newest card: adding one and removing index 0 leaves a single
        // element.
        wastePile.addElement(cardToTransfer);
        if (wastePile.size() > 1) {
            wastePile.removeElementAt(0);
        }
        // Saving is skipped when the tableau is empty, because checkWin then records the result
        // and deletes the saved game.
        if (!tableauEmpty()) {
            saveRecord();
        }
        // Only a region around the card's final position is repainted here.
        repaint(movingX - movingImage.getWidth(), movingY - movingImage.getHeight(), movingImage.getWidth() * 4,movingImage.getHeight() * 3);
        if (checkWin()) {
            won = true;
            repaint();
        }
        busy = false;
    }

    private void animateDraw(Card cardToTransfer, int fromX, int fromY, int toX, int toY) {
        selectedTableau = -1;
        int current = 0;
        int toYDiff = (toY - fromY);
        int toXDiff = (toX - fromX);
        int stepY = toYDiff / animationSteps;
        int stepX = toXDiff / animationSteps;
        int remX = toXDiff - stepX * animationSteps;
        int remY = toYDiff - stepY * animationSteps;
        movingX = fromX + remX;
        movingY = fromY + remY;
        movingImage = backImage;
        movingToWaste = true;
        // The card turns over in stages: frames 0 and 1 show the back, 2 and 3 card2Image, 4 and 5
        // card3Image, and 6 and 7 the face, because current is increased after each frame is
        // drawn.
        while (current < animationSteps) {
            // the card turns over in stages while it moves
            if (current == 2) {
                movingImage = card2Image;
            } else if (current == 4) {
                movingImage = card3Image;
            } else if (current == 6) {
                movingImage = cardToTransfer.image;

            }
            movingX += stepX;
            movingY += stepY;
            repaint();
            serviceRepaints();
            try {
                Thread.currentThread().sleep(frameDelay);
            } catch (Exception ex) {
                System.out.println("Sleep exception");
            }
            current++;
        }

        movingToWaste = false;
        wastePile.addElement(cardToTransfer);
        if (wastePile.size() > 1) {
            wastePile.removeElementAt(0);
        }
        if (!tableauEmpty()) {
            saveRecord();
        }
        repaint();
        if (checkWin()) {
            won = true;
            repaint();
        }
        busy = false;

    }

    /**
     * True only when all seven columns are empty; stock size is not checked.
     */
    private boolean tableauEmpty() {
        for (int i = 0; i < 7; i++) {
            if (tableaus[i].size() != 0) {
                System.out.println("Returning false");
                return false;
            }
        }
        return true;
    }
    // giocata è stata vinta?
    // #######################################################################
    private boolean checkWin() {

        for (int i = 0; i < 7; i++) {
            if (tableaus[i].size() != 0) {
                return false;
            }
        }
        won = true;
        // A win always scores 52, whatever points the moves earned.
        score = 52;
        // scoreRecorded makes sure the statistics are written only once per screen, even if
        // checkWin runs again.
        if (!scoreRecorded) {
            int i = GameStore.loadScoreTime("Golf");

            GameStore.saveGamesWon(i, "Golf");
            i = GameStore.loadScoreTime("Golf");
            int shortestTime = GameStore.loadShortestTime("Golf");
            // A stored shortest time of 0 means none is recorded yet, so the first win always sets
            // it.
            if (shortestTime == 0 || shortestTime > elapsedTime) {
                GameStore.saveShortestTime(elapsedTime, "Golf");
            }
            i = GameStore.loadCurrentWinStreak("Golf");
            i++;
            GameStore.saveCurrentWinStreak(i, "Golf");
            GameStore.saveCurrentLoseStreak(0, "Golf");
            int winStreak = GameStore.loadCurrentWinStreak("Golf");
            if (winStreak > GameStore.loadLongestWinStreak("Golf")) {
                GameStore.saveLongestWinStreak(winStreak, "Golf");
            }
            Calendar currentDate = Calendar.getInstance();
            // The date is written as day/month/year; Calendar.MONTH counts from 0, hence the + 1.
            String datePlayed = currentDate.get(Calendar.DATE) + "/" + (currentDate.get(Calendar.MONTH) + 1) + "/" + currentDate.get(Calendar.YEAR);
            GameStore.saveHighScore(score, datePlayed, "Golf");
            // Removes the saved Golf game data once the win is recorded.
            GameStore.deleteGameData("Golf");
            scoreRecorded = true;

        }

        return true;
    }

    private void resetSelection() {
        System.out.println("Here@2");
        int c = 0;
        focusArea = 0;
        // Focus stays on the current column unless column 3 is empty; in that case it goes to the
        // first non-empty column from 0, and to 7 when every column is empty.
        if (tableaus[3].size() == 0) {
            int i = 0;
            System.out.println("Here@3");
            focusColumn = i;
            while (i < 7 && tableaus[i].size() == 0) {
                System.out.println("Here@4-" + i);
                i++;
                focusColumn = i;
            }
        }
    }
}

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
    int gap = 32;
    int spacingY = 3;
    int[] spacingArray = new int[7];
    int pickIndex = 0;
    int pickedCount = 0;
    int currentSuit = 0;
    // Width of one tableau column, set while drawing the stacks.
    int stockLeft = 0;
    Image overlayImage;
    long startSR = 0L;
    boolean animRunning = false;
    int stockTop = 0;
    Graphics g3;
    // Foundation card that stands for a completed run.
    Card cardg;
    // Set when the cards of a run need not share a suit.
    boolean sameSuit_Movement;
    boolean repaintHack = false;
    boolean forceRepaint = false;
    // Cards picked up for dragging or sliding.
    Card[] movingCards;
    int[] p1x;
    int[] p1y;
    int[] p2x;
    int[] p2y;
    boolean dragged = false;
    boolean flag = false;
    int multX = 0;
    int multY = 0;
    boolean pointerDown = false;
    int summhack2 = 0;
    int stacksFocus = 1;
    int runTop = 71;
    int steps_amount = 6;
    int sleepingDelay = 15;
    int cardSpacing;
    int[] cardX;
    int[] cardY;
    Card[] cardP1;
    Card[] cardR;
    int[] cardRowY = new int[2];
    boolean initialized = false;
    boolean boolWin;
    boolean recordSaved = false;
    boolean animating;
    Vector currentGame;

    public SpiderCanvas(final Solitaire boardgameMidlet, final Display display, final boolean sameSuit) {
        super(boardgameMidlet, display);
        this.sameSuit_Movement = sameSuit;
        runTop = 71;
        cardX = new int[10];
        cardY = new int[10];
        suitImages = new Image[10];
        cardP1 = new Card[10];
        cardR = new Card[13];
        animating = false;
        faceDownCounts = new int[]{0, 1, 2, 3, 4, 5, 6};
        score = 0;
        boolWin = false;
        stacksFocus = 1;
        cardSpacing = 2;
        cardImageCache = GameStore.loadCardImages(2);

        if (GameStore.hasStack("Spiderette")) {
            idle = false;
            startTime = ((int) System.currentTimeMillis());
            forceRepaint = true;
            loadGame();
        } else {
            currentGame = GameStore.dealTableau(deck.getCards(), 8);
            stockCards = (Vector) currentGame.elementAt(1);
            tableaus = (Vector[]) currentGame.elementAt(0);

            this.startTime = ((int) System.currentTimeMillis());
            saveRecord();
        }
        System.out.println(new StringBuffer().append("Num stock cards ").append(this.stockCards.size()).toString());
        try {
            cardImage = Image.createImage(new StringBuffer().append("/s").append(boardgameMidlet.theme + 1).append("_back.jpg").toString());
            backImage = Image.createImage(new StringBuffer().append("/cards/2/s").append(boardgameMidlet.theme + 1).append("_card.png").toString());
            overlayImage = Image.createImage("/cards/2/color_overlay2.png");
            Image.createImage("/cards/2/xCard.png");
            cardImage2 = Image.createImage(new StringBuffer().append("/cards/2/s").append(boardgameMidlet.theme + 1).append("_card2.png").toString());
            cardImage3 = Image.createImage(new StringBuffer().append("/cards/2/s").append(boardgameMidlet.theme + 1).append("_card3.png").toString());

            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < this.tableaus[i].size(); j++) {
                    final Card card = (Card) this.tableaus[i].elementAt(j);
                    ((Card) this.tableaus[i].elementAt(j)).image = (Image) this.cardImageCache.get(new StringBuffer().append("").append(card.rank + card.suit * 13).toString());
                }
            }
        } catch (IOException ioe) {
            System.out.println("IOException");
        }
    }

    protected final void paint(final Graphics graphics) {
        if (!this.initialized) {
            UiRenderer.loadImages();
            this.initialized = true;

            this.attachGraphics(graphics);
        }
        if (!this.paused) {
            this.g3 = graphics;
            for (int i = 0; i < this.spacingArray.length; i++) {
                this.spacingArray[i] = 18;
            }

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

            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            graphics.setColor(125, 125, 124);
            graphics.drawImage(this.cardImage, 0, 16, Graphics.TOP | Graphics.LEFT);

            UiRenderer.drawTimeBar(graphics, this, this.elapsedTime, this.moveCount, this.score);
            drawStacks(graphics);
            this.stockTop = 19;
            drawStock(graphics, this.stockTop);
            drawFoundations(graphics, this.stockTop);
            if (this.animating) {
                for (int j = 0; j < this.cardX.length; j++) {
                    graphics.drawImage(this.suitImages[j], this.cardX[j], this.cardY[j], 20);
                }

            }

            if (this.flag) {
                for (int j = 0; j < this.movingCards.length; j++) {
                    graphics.drawImage(this.movingCards[j].image, this.multX, this.multY + (this.spacingArray[0] + this.spacingY) * j, 20);

                    graphics.drawImage(this.overlayImage, this.multX, this.multY + (this.spacingArray[0] + this.spacingY) * j, 20);
                }
            }

            if (this.dragged) {
                for (int j = 0; j < this.movingCards.length; j++) {
                    graphics.drawImage(this.movingCards[j].image, this.p2x[j], this.p2y[j] - 20 - this.movingCards.length * 5, 33);
                    graphics.drawImage(this.overlayImage, this.p2x[j], this.p2y[j] - 20 - this.movingCards.length * 5, 33);
                }
            }
        }
        drawButtons(graphics);

        // Win screen and all game popups.
        if (this.boolWin) {
            UiRenderer.drawInfoBox(graphics, this, "Вы выиграли!");
        }
        if (this.messageVisible) {
            UiRenderer.drawInfoBox(graphics, this, "Недопустимый ход!");
        }
        if (this.message != null) {
            UiRenderer.drawInfoBox(graphics, this, this.message);
        }
    }

    // Drawing the tableau of Spider.
    private void drawStacks(final Graphics graphics) {
        this.stockLeft = this.cardSpacing + this.gap;
        if ((!this.repaintHack) && (this.forceRepaint)) {
            repaint();
            this.repaintHack = true;
            this.forceRepaint = false;
            return;
        }
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < this.tableaus[i].size(); j++) {
                final Card card = (Card) this.tableaus[i].elementAt(j);

                int k = 0;

                if (j > this.faceDownCounts[i]) {
                    k = this.spacingArray[i] * (j - this.faceDownCounts[i]);
                    if ((this.spacingArray[i] < 18) && (this.pickIndex > 0) &&
                            (j == this.tableaus[i].size() - this.pickIndex) &&
                            (i == this.cursorX)) {
                        k = this.spacingArray[i] * (j - this.faceDownCounts[i]) - this.spacingArray[i] + 18;
                    }

                }

                Image cardImage = j >= this.faceDownCounts[i] ? card.image : this.backImage;

                graphics.drawImage(cardImage, 2 + this.cardSpacing * i + this.gap * i, this.runTop + this.spacingY * j + k, 20);

                if ((this.stacksFocus == 1) && (this.cursorX == i) && (j >= this.tableaus[i].size() - 1 - this.pickIndex) && (
                        (this.selectedTableau != this.cursorX) || ((this.isActive) && (!this.dragged))) && (!this.flag)) {
                    graphics.drawImage(this.overlayImage, 2 + this.cardSpacing * i + this.gap * i, this.runTop + this.spacingY * j + k, 20);
                }

                if ((this.selectedTableau == i) && (this.stacksFocus == 1) && (this.selectionBlinkOn) && (
                        j >= this.tableaus[i].size() - 1 - this.pickedCount)) {
                    graphics.drawImage(this.overlayImage, 2 + this.cardSpacing * i + this.gap * i, this.runTop + this.spacingY * j + k, 20);
                }

            }

            if ((this.stacksFocus == 1) && (this.cursorX == i) && (0 == this.tableaus[i].size()) && (
                    this.selectedTableau != this.cursorX)) {
                graphics.drawImage(this.overlayImage, 2 + this.cardSpacing * i + this.gap * i, this.runTop + this.spacingY * 0, 20);
            }
        }

        this.cardRowY[0] = this.runTop + 108 + 49;
    }

    // Drawing stock.

    private void drawStock(final Graphics graphics, final int i) {
        if (this.stockCards.size() > 0) {
            for (int j = 0; j <= this.stockCards.size() / 7; j++) {
                graphics.drawImage(this.backImage, 2 + (this.cardSpacing + 4) * j, i, 20);
            }
            if ((this.stacksFocus == 0) && (this.stockCards.size() > 0)) {
                graphics.drawImage(this.overlayImage, 2 + (this.cardSpacing + 4) * (this.stockCards.size() / 7), i, 20);
            }
        }
    }

    // Drawing the foundations.

    private void drawFoundations(final Graphics graphics, final int i) {
        try {
            for (int j = 0; j < 4; j++) {
                if (foundations[j] != null) {
                    graphics.drawImage(Image.createImage(new StringBuffer().append("/cards/2/").append(foundations[j].rank + foundations[j].suit * 13).append(".png").toString()), 2 + 32 * (3 + j) + 2 * (3 + j), i, 20);
                }
            }

            this.cardRowY[1] = i;
        } catch (IOException ioexcept) {
            System.out.println(new StringBuffer().append("IOException").append(ioexcept).toString());
        }
    }

    // Keyboard interaction.

    public final synchronized void keyPressed(final int i) {
        System.out.println(new StringBuffer().append("keyCode ").append(i).toString());
        if (((i != -6) && (i != -7)) || (!this.isActive)) {
            this.isActive = false;
        }
        if ((this.boolWin) && (i != -6)) {
            return;
        }
        if (i != -5) {
            this.startSR = 0L;
        }
        if (i == -5) {
            if ((System.currentTimeMillis() - this.startSR < 500L) && (this.selectedTableau != -1)) {
                handleSelectKey(i);
            } else if ((this.stacksFocus == 1) && (this.selectedTableau != -1)) {
                if (this.selectedTableau == this.cursorX) {
                    this.selectedTableau = -1;
                    repaint();
                    return;
                }
                if (!moveSelectedToStack()) {
                    startMessageBlink();
                }
                repaint();
            } else if ((this.stacksFocus == 1) && (this.selectedTableau == -1) && (this.tableaus[this.cursorX].size() != 0)) {
                this.selectedTableau = this.cursorX;
                this.pickedCount = this.pickIndex;
                startSelectionBlink();
            } else if (this.stacksFocus == 0) {
                dealStock();
                repaint();
            }
            this.startSR = System.currentTimeMillis();
        } else if (i == -4) {
            this.pickIndex = 0;
            this.cursorX = (this.cursorX < 6 ? this.cursorX + 1 : 0);

            if (this.stacksFocus == 0) {
                this.stacksFocus = 1;
                this.cursorX = 3;
            }
            repaint();
        } else if (i == -3) {
            this.pickIndex = 0;
            this.cursorX = (this.cursorX > 0 ? this.cursorX - 1 : 6);

            if (this.stacksFocus == 0) {
                this.stacksFocus = 1;
                this.cursorX = 3;
            }
            repaint();
        } else if (i == -1) {
            System.out.println(new StringBuffer().append("key up cards flashing ").append(this.selectionBlinkOn).toString());
            System.out.println(new StringBuffer().append("pickAt ").append(this.selectedTableau).toString());
            System.out.println(new StringBuffer().append("pickIndex ").append(this.pickedCount).toString());

            if (this.stacksFocus == 1) {
                System.out.println("at stacks");
                if (this.faceDownCounts[this.cursorX] < this.tableaus[this.cursorX].size() - 1 - this.pickIndex) {
                    this.pickIndex += 1;
                } else if (this.stockCards.size() > 5) {
                    this.stacksFocus = 0;
                    this.cursorX = 0;
                }
            } else {
                System.out.println(new StringBuffer().append("at stock ").append(this.stacksFocus).append(" ").append(this.cursorX).toString());

                this.stacksFocus = 1;
                this.cursorX = 3;
                int j = 0;
                while ((this.tableaus[j].size() == 0) && (j < 7)) {
                    j++;
                    this.cursorX = j;
                }
            }
            repaint();
        } else if (i == -2) {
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
        handleKeyPress(i);
    }

    public final void keyReleased(final int keyCode) {
    }

    protected final void hideNotify() {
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

    protected final void pointerPressed(final int centreX, int centreY) {
        centreY += 0;
        this.pointerDown = true;
        this.summhack2 = 0;
        if ((this.movingCards != null) && (this.dragged)) {
            dropCards(1, 1, 1, 1);
            this.dragged = false;
        }
        if (this.animRunning) {
            return;
        }
        this.isActive = true;
        int buttonHeight = this.canvasHeight - 30 - 10;
        if (centreY > buttonHeight) {
            if (centreX < 80) {
                keyPressed(-6);
            } else {
                if (centreX > this.canvasWidth - 80) {
                    keyPressed(-7);
                }
            }
            return;
        }
        if ((centreY < 71) && (centreX < 66) && (this.stockCards.size() > 0)) {
            this.stacksFocus = 0;
            dealStock();
            return;
        }
        if (centreY >= 71) {
            this.cursorX = centreX / this.stockLeft;
            if (this.cursorX > 6) {
                this.cursorX = 6;
            }
            this.stacksFocus = 1;
            if (this.selectedTableau == this.cursorX) {
                this.selectedTableau = -1;
            }
            if ((System.currentTimeMillis() - this.startSR >= 500L) || (this.selectedTableau == -1)) {
                if (this.tableaus[this.cursorX].size() == 0) {
                    return;
                }
                this.selectedTableau = this.cursorX;

                int bottomY = (this.tableaus[this.cursorX].size() - this.faceDownCounts[this.cursorX] - 1) * (this.spacingY + this.spacingArray[this.cursorX]) + this.faceDownCounts[this.cursorX] * this.spacingY + this.runTop + this.overlayImage.getHeight();

                this.selectedTableau = this.cursorX;
                this.pickIndex = (this.tableaus[this.cursorX].size() - this.faceDownCounts[this.cursorX] - 1);
                this.pickedCount = (this.tableaus[this.cursorX].size() - this.faceDownCounts[this.cursorX] - 1);
                for (int i = 0; i < this.tableaus[this.cursorX].size() - this.faceDownCounts[this.cursorX]; i++) {
                    if (centreY - 20 > bottomY - i * (this.spacingY + this.spacingArray[this.cursorX]) - this.overlayImage.getHeight()) {
                        this.pickIndex = i;
                        this.pickedCount = i;
                        break;
                    }

                }

                this.movingCards = new Card[this.pickedCount + 1];
                this.p1x = new int[this.pickedCount + 1];
                this.p1y = new int[this.pickedCount + 1];
                this.p2x = new int[this.pickedCount + 1];
                this.p2y = new int[this.pickedCount + 1];
                for (int i = 0; i < this.pickedCount + 1; i++) {
                    this.movingCards[i] = (Card) this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - this.pickIndex + i);
                }

                for (int i = 0; i < this.movingCards.length; i++) {
                    this.p1x[i] = centreX;
                    this.p1y[i] = centreY;
                }
                repaint();
            } else {
                handleSelectKey(-5);
            }
            this.startSR = System.currentTimeMillis();
        }
    }

    protected final void pointerDragged(final int blank, int pickLimit) {
        pickLimit += 0;
        if ((this.movingCards == null) || (this.movingCards.length == 0)) {
            return;
        }
        if (this.pointerDown) {
            this.summhack2 += 1;
        }
        System.out.println(new StringBuffer().append("num drags ").append(this.summhack2).toString());
        if (this.summhack2 <= -1) {
            return;
        }
        if (this.animRunning) {
            return;
        }
        int buttonHeight = this.canvasHeight - 30 - 10;
        if (pickLimit > buttonHeight) {
            return;
        }
        this.idle = false;
        if (this.dragged) {
            for (int column = 0; column < this.movingCards.length; column++) {
                this.p2x[column] = blank;
                this.p2y[column] = (pickLimit + (this.spacingArray[0] + this.spacingY) * column);
            }
        } else if ((this.p1x == null) || ((this.p1x[0] - blank) * (this.p1x[0] - blank) >= 400) || ((this.p1y[0] - pickLimit) * (this.p1y[0] - pickLimit) >= 400)) {
            if (this.selectedTableau != -1) {
                for (int column = 0; column < this.movingCards.length; column++) {
                    this.p2x[column] = blank;
                    this.p2y[column] = (pickLimit + this.spacingY * column);
                    if (this.selectedTableau != -1) {
                        this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1);
                    }
                }
                this.dragged = true;
            }
        } else {
            this.dragged = false;
        }
        repaint();
    }

    protected final void pointerReleased(final int blank, int pickLimit) {
        pickLimit += 0;
        this.pointerDown = false;
        if (this.animRunning) {
            return;
        }
        repaint();
        if (this.dragged) {
            int x = 0;
            int y = 0;

            int i = 0;
            for (; i < 7; i++) {
                if (this.p1x[0] < 35 * (i + 1)) {
                    final int cardH2 = (this.tableaus[this.selectedTableau].size() - this.faceDownCounts[this.selectedTableau]) * this.spacingArray[this.selectedTableau] + (this.tableaus[this.selectedTableau].size() - 1) * this.spacingY + this.runTop;

                    System.out.println(new StringBuffer().append("bottom cardH2[pickAt] ").append(cardH2).append(" ").append(this.spacingArray[this.selectedTableau]).toString());

                    x = 35 * i;
                    y = cardH2 + 10;

                    break;
                }

            }

            this.dragged = false;
            for (i = 0; i < 7; i++) {
                if (blank <= this.cardSpacing * (i + 1) + this.gap * (i + 1)) {
                    this.cursorX = i;
                    break;
                }
            }
            final boolean placed = placeSelected();

            if (!placed) {
                dropCards(blank - this.overlayImage.getWidth() / 2, pickLimit - 20 - 49 - 20, x, y);
            } else {
                for (i = 0; i < 7; i++) {
                    if ((this.faceDownCounts[i] != 0) && (this.faceDownCounts[i] == this.tableaus[i].size())) {
                        this.faceDownCounts[i] -= 1;
                    }
                }
            }
        }
    }

    private void dropCards(final int x, final int y, final int x1, final int y1) {
        this.multX = x;
        this.multY = y;
        this.flag = true;

        final int offsetY = (y1 - y) / this.steps_amount;

        final int offsetX = x1 - x;
        final int offsetXNow = offsetX - offsetX / this.steps_amount * this.steps_amount;

        final int offsetYNow = y1 - y - offsetY * this.steps_amount;

        this.multX = (x + offsetXNow);
        this.multY = (y + offsetYNow);

        this.flag = false;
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

    private void slideCards(final int x, final int y, final int x1, final int y1) {

        final int offsetY = y1 - y;

        final int offsetX = x1 - x;
        final int offsetX2 = offsetX / this.steps_amount;

        final int offsetXNow = offsetX - offsetX2 * this.steps_amount;

        final int offsetYNow = offsetY - offsetY / this.steps_amount * this.steps_amount;

        this.multX = (x + offsetXNow);
        this.multY = (y + offsetYNow);

        this.flag = true;
        int i = 0;
        for (; i < this.steps_amount; i++) {
            this.multX += offsetX2;
            this.multY += offsetY / this.steps_amount;
            repaint();
            serviceRepaints();
            try {
                Thread.currentThread();
                Thread.sleep(this.sleepingDelay);
            } catch (Exception e) {
                System.out.println("Sleep exception");
            }

        }

        this.flag = false;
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

        removeCompletedRun(this.tableaus[this.cursorX], false);

        repaint();

        this.animRunning = false;
        if (!this.boolWin) saveRecord();
    }

    /**
     * Handles the select key on the current column.
     *
     * @param key key code
     */

    private void handleSelectKey(final int key) {
        if (this.cursorX >= 0) {
            if ((this.tableaus[this.cursorX].size() == 0) && (this.stacksFocus == 1)) {
                return;
            }
        }

        if (key == -5) {
            tryEachColumn(this.cursorX);
        }
    }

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

    private boolean isPickRunValid() {
        for (int j = 0; j < this.pickedCount; j++) {
            final Card lower = (Card) this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - this.pickedCount + j);

            final Card upper = (Card) this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - this.pickedCount + j + 1);

            boolean sameSuit = true;
            if (this.sameSuit_Movement) {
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

        Card target = null;
        if (this.tableaus[this.cursorX].size() != 0) {
            target = (Card) this.tableaus[this.cursorX].elementAt(this.tableaus[this.cursorX].size() - 1);
        }

        if ((this.tableaus[this.selectedTableau].size() != 0) && (this.selectedTableau != -1) && (this.pickedCount == 0) && (target == null)) {
            System.out.println("MA5");
            Card card = (Card) this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1);

            if ((this.faceDownCounts[this.selectedTableau] != 0) && (this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size() - 1)) {
                this.faceDownCounts[this.selectedTableau] -= 1;
            }

            this.movingCards = new Card[1];
            this.movingCards[0] = card;
            this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1);

            if ((this.faceDownCounts[this.selectedTableau] != 0) && (this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size())) {
                this.faceDownCounts[this.selectedTableau] -= 1;
            }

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
                Card card = (Card) this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - this.pickedCount + i);

                this.movingCards[i] = card;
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
        if ((this.tableaus[this.selectedTableau].size() != 0) && (this.selectedTableau != -1) && (isDescendingNeighbor(moving, target)) && (this.pickedCount > 0) && (isPickRunValid())) {
            System.out.println("MA2");
            this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1);

            // The transferred cards as a separate array.

            this.movingCards = new Card[this.pickedCount + 1];
            for (int i = 0; i < this.pickedCount + 1; i++) {
                Card card = (Card) this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - this.pickedCount + i);

                this.movingCards[i] = card;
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

        this.selectedTableau = -1;
        repaint();
        return false;
    }

    private boolean placeSelected() {
        if (this.pickedCount == 0) {
        }
        Card moving = this.movingCards[0];

        Card target = null;
        if (this.tableaus[this.cursorX].size() != 0) {
            target = (Card) this.tableaus[this.cursorX].elementAt(this.tableaus[this.cursorX].size() - 1);
        }
        if ((this.movingCards.length != 0) && (this.selectedTableau != -1) && (this.pickedCount == 0) && (target == null)) {
            this.tableaus[this.cursorX].addElement(this.movingCards[0]);

            if ((this.faceDownCounts[this.selectedTableau] != 0) && (this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size())) {
                this.faceDownCounts[this.selectedTableau] -= 1;
            }
            removeCompletedRun(this.tableaus[this.cursorX], false);
            this.selectedTableau = -1;
            if (!this.boolWin) saveRecord();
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
            if (!this.boolWin) saveRecord();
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
            if (!this.boolWin) saveRecord();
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
            if (!this.boolWin) saveRecord();
            System.gc();
            return true;
        }
        return false;
    }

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
        System.out.println(new StringBuffer().append("NEW CARD ").append(this.stockCards.size()).toString());
        if (this.stockCards.size() != 0) {
            this.idle = false;

            if (this.stockCards.size() > 3) {
                for (int iAt = 0; iAt < 7; iAt++) {
                    System.out.println(" at 7");
                    animateDeal(2 + this.cardSpacing * this.stockCards.size() / 7,

                            16, 2 + this.cardSpacing * iAt + this.gap * iAt,

                            this.runTop + this.spacingY * this.faceDownCounts[iAt] + this.spacingArray[iAt] * (this.tableaus[iAt].size() - this.faceDownCounts[iAt]), 1, iAt);

                    int cursorXTemp = this.cursorX;
                    System.out.println(new StringBuffer().append("Sys ").append(this.tableaus[iAt].size()).toString());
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
                    System.out.println(new StringBuffer().append("Sys ").append(this.tableaus[iAt].size()).toString());

                    if (this.tableaus[iAt].size() >= 13) {
                        this.cursorX = iAt;
                        this.currentSuit = ((Card) this.tableaus[iAt].elementAt(this.tableaus[iAt].size() - 1)).suit;
                        removeCompletedRun(this.tableaus[iAt], true);
                        System.out.println("cd1");
                        this.cursorX = cursorXTemp;
                    }

                }

            }

            if (!this.boolWin) saveRecord();
            repaint(10 + this.cardSpacing * 5, this.cardRowY[1], 5 + this.cardSpacing * 5 + this.backImage.getWidth(), 63);

            this.cursorX = 4;
            this.stacksFocus = 0;
            if (!this.boolWin) saveRecord();
        }
        System.gc();
    }

    private boolean isDraggedRunValid() {
        for (int j = 0; j < this.pickedCount; j++) {
            final Card lower = this.movingCards[j];

            final Card upper = this.movingCards[(j + 1)];

            boolean sameSuit = true;
            if (this.sameSuit_Movement) {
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
        System.out.println(new StringBuffer().append("at animated TURN2 ").append(x).append(" ").append(x1).append(" ").append(y).append(" ").append(y1).toString());

        this.selectedTableau = -1;
        this.cursorX = -1;

        this.cardX = new int[moves];
        this.cardY = new int[moves];
        this.suitImages = new Image[moves];
        repaint();

        final int[] stepY = new int[moves];
        final int[] stepX = new int[moves];
        for (int num = 0; num < moves; num++) {
            this.cardP1[num] = (Card) this.stockCards.elementAt(0);
            this.stockCards.removeElementAt(0);
            try {
                this.cardP1[num].image = Image.createImage(new StringBuffer().append("/cards/2/").append(this.cardP1[num].rank + this.cardP1[num].suit * 13).append(".png").toString());
            } catch (IOException e) {
                System.out.println(new StringBuffer().append("Eception ").append(e).toString());
            }

            stepY[num] = ((y - y1) / 8);

            stepX[num] = ((x1 + (0 + this.cardSpacing * num + this.gap * num) - x) / 8);

            this.cardX[num] = x;
            this.cardY[num] = y;

            this.suitImages[num] = this.backImage;
        }

        this.animating = true;
        for (int j = 0; j < 8; j++) {
            for (int i = 0; i < moves; i++) {
                if (j - i == 2) {
                    this.suitImages[i] = this.cardImage2;
                }
                if (j - i == 5) {
                    this.suitImages[i] = this.cardImage3;
                }
                if (j - i == 7) {
                    this.suitImages[i] = this.cardP1[i].image;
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
                Thread.currentThread();
                Thread.sleep(this.sleepingDelay);
            } catch (Exception e) {
                System.out.println("Sleep exception");
            }
        }

        this.animating = false;

        for (int i = 0; i < moves; i++) {
            this.tableaus[atStack].addElement(this.cardP1[i]);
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
        this.suitImages = new Image[13];

        this.selectedTableau = -1;
        System.out.println("HAHA6");

        int[] stepY = new int[13];
        int[] stepX = new int[13];
        for (int num = 0; num < 13; num++) {
            try {
                System.out.println(new StringBuffer().append("JJ:").append(num).append("cp[col]").append(this.tableaus[this.cursorX].size()).toString());

                this.cardR[num] = new Card(num == 0 ? 13 : num, this.currentSuit);

                System.out.println(new StringBuffer().append("AtrerJJ:").append(num).append("col").append(this.cursorX).toString());

                this.cardg = new Card(Card.KING, this.cardR[0].suit);

                this.tableaus[this.cursorX].removeElementAt(this.tableaus[this.cursorX].size() - 1);

                System.out.println(new StringBuffer().append("AtrerJJ1:").append(num).append("cardR.length").append(this.cardR.length).toString());

                System.out.println("Here before");

                this.cardR[num].image = Image.createImage(new StringBuffer().append("/cards/2/").append(this.cardR[num].rank + this.cardR[num].suit * 13).append(".png").toString());

                System.out.println("Here After");
            } catch (IOException e) {
                System.out.println(new StringBuffer().append("Eception ").append(e).toString());
            }
            System.out.println("Here before ggg");

            int pile = 0;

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

            System.out.println(new StringBuffer().append("p2x ").append(targetX).toString());

            stepX[num] = ((targetX - x) / 13 + 1);
            if ((targetX - x) % 13 >= 5) {
                stepX[num] += 1;
            }

            this.cardX[num] = x;

            this.cardY[num] = y;

            this.suitImages[num] = this.cardR[num].image;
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
                Thread.currentThread();
                Thread.sleep(this.sleepingDelay);
            } catch (Exception e) {
                System.out.println("Sleep exception");
            }
        }

        this.animating = false;

        int which2 = 0;
        if (this.foundations[0] == null) {
            which2 = 0;
        }
        else if (this.foundations[1] == null) {
            which2 = 1;
        }
        else if (this.foundations[2] == null) {
            which2 = 2;
        }
        else if (this.foundations[3] == null) {
            which2 = 3;
        }
        else if (this.foundations[4] == null) {
            which2 = 4;
        }
        else if (this.foundations[5] == null) {
            which2 = 5;
        }
        else if (this.foundations[6] == null) {
            which2 = 6;
        }
        else if (this.foundations[7] == null) {
            which2 = 7;
        }

        this.foundations[which2] = this.cardg;
        if (checkGameEnd()) {
            this.boolWin = true;
            repaint();
        }
        repaint();
        if (checkGameEnd()) {
            this.boolWin = true;
            repaint();
        }
        if (!this.boolWin) saveRecord();
        this.animRunning = false;
    }

    /**
     * MOVE A COMPLETED RUN TO THE FOUNDATIONS AFTER DEALING FROM THE STOCK
     */

    private void animateUnturnSecond(final int x, final int y) {
        System.out.println("animatedUnturn2");

        this.cardX = new int[13];
        this.cardY = new int[13];
        this.suitImages = new Image[13];

        this.selectedTableau = -1;
        System.out.println("HAHA6");

        int[] stepY = new int[13];
        int[] stepX = new int[13];
        for (int num = 0; num < 13; num++) {
            try {
                System.out.println(new StringBuffer().append("JJ:").append(num).append("cp[col]").append(this.tableaus[this.cursorX].size()).toString());

                this.cardR[num] = new Card(num == 0 ? 13 : num, this.currentSuit);

                System.out.println(new StringBuffer().append("AtrerJJ:").append(num).append("col").append(this.cursorX).toString());

                this.cardg = new Card(Card.KING, this.cardR[0].suit);

                this.tableaus[this.cursorX].removeElementAt(this.tableaus[this.cursorX].size() - 1);

                System.out.println(new StringBuffer().append("AtrerJJ1:").append(num).append("cardR.length").append(this.cardR.length).toString());

                System.out.println("Here before");

                this.cardR[num].image = Image.createImage(new StringBuffer().append("/cards/2/").append(this.cardR[num].rank + this.cardR[num].suit * 13).append(".png").toString());

                System.out.println("Here After");
            } catch (IOException e) {
                System.out.println(new StringBuffer().append("Eception ").append(e).toString());
            }
            System.out.println("Here before ggg");

            int pile = 0;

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

            stepX[num] = ((targetX - x) / 13);
            if ((targetX - x) % 13 >= 5) {
                stepX[num] += 1;
            }

            this.cardX[num] = x;

            this.cardY[num] = y;

            this.suitImages[num] = this.cardR[num].image;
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
                Thread.currentThread();
                Thread.sleep(this.sleepingDelay);
            } catch (Exception e) {
                System.out.println("Sleep exception");
            }
        }

        this.animating = false;

        int which2 = 0;
        if (this.foundations[0] == null) {
            which2 = 0;
        }
        else if (this.foundations[1] == null) {
            which2 = 1;
        }
        else if (this.foundations[2] == null) {
            which2 = 2;
        }
        else if (this.foundations[3] == null) {
            which2 = 3;
        }
        else if (this.foundations[4] == null) {
            which2 = 4;
        }
        else if (this.foundations[5] == null) {
            which2 = 5;
        }
        else if (this.foundations[6] == null) {
            which2 = 6;
        }
        else if (this.foundations[7] == null) {
            which2 = 7;
        }
        this.foundations[which2] = this.cardg;
        if (checkGameEnd()) {
            this.boolWin = true;
            repaint();
        }
        repaint();
        if (checkGameEnd()) {
            this.boolWin = true;
            repaint();
        }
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
        if (vector.size() - this.faceDownCounts[this.cursorX] < 13) {
            return false;
        }
        for (int i1 = 0; i1 < vector.size(); i1++) {
            Card card = (Card) vector.elementAt(vector.size() - 1 - i1);

            if (card.rank == Card.ACE) {
                System.out.println("HAHA1");
                if (vector.size() - this.faceDownCounts[this.cursorX] - i1 < 13) {
                    System.out.println("HAHA2");
                    return false;
                }

                for (int j = 0; j < 12; j++) {
                    card = (Card) vector.elementAt(vector.size() - 1 - i1 - j);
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
                    if (afterDeal) {
                        repaint();

                        serviceRepaints();
                        try {
                            Thread.currentThread();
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

                    System.out.println(new StringBuffer().append("col ").append(this.cursorX).toString());
                    if ((this.faceDownCounts[this.cursorX] == this.tableaus[this.cursorX].size()) && (this.tableaus[this.cursorX].size() != 0)) {
                        this.faceDownCounts[this.cursorX] -= 1;
                    }
                    System.out.println("ble3ch");
                    repaint();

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
        for (int i = 0; i < 4; i++) {
            if (foundations[i] == null) {
                return false;
            }

        }

        this.boolWin = true;

        if (!this.recordSaved) {
            GameStore.saveGamesWon(GameStore.getThirdScoreField("Spiderette"), "Spiderette");

            GameStore.getThirdScoreField("Spiderette");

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
            GameStore.saveHighScore(52, new StringBuffer().append(cal.get(Calendar.DAY_OF_MONTH)).append("/").append(cal.get(Calendar.MONTH) + 1).append("/").append(cal.get(Calendar.YEAR)).toString(), "Spiderette");
            GameStore.deleteGameData("Spiderette");
            this.recordSaved = true;
        }

        return true;
    }

}

/*
 * Runs a seven-column solitaire game on a MIDP canvas: it deals or restores a game, draws it, and
 * turns key presses, taps and drags into card moves. The constructor fills the shared state: seven
 * tableau vectors, four foundation tops, the stock vector and a face-down count per column. Key
 * and pointer handlers choose a run of cards and call the move methods, which check the stacking
 * rules, change the vectors, flip newly exposed cards, call saveRecord and repaint. paint lays out
 * the piles from that state on each frame, and its checkWin call records a win in GameStore the
 * first time it succeeds.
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
 * Painting, key handling and pointer handling all share the game state held in these fields. Input
 * handlers change the piles and request a repaint. paint mostly reads the state, but it also
 * recomputes the column steps and layout rows, and it sets gameWon through checkWin.
 */
public final class SolitaireGameCanvas
extends SolitaireCanvas {
    /**
     * Card width in pixels. With the 2-pixel gap the tableau places column col at x = 2 + 34 *
     * col, so column 3 starts at 104.
     */
    int pileWidth = 32;
    int stackGap = 3;
    /**
     * Vertical offset between overlapping tableau cards when a column fits on screen. Long columns
     * use a smaller per-column value from cardSteps.
     */
    int defaultCardStep = 22;
    /**
     * One step per column. paint resets each entry to defaultCardStep and then lowers it for
     * columns that would run into the bottom button strip.
     */
    int[] cardSteps = new int[]{this.defaultCardStep, this.defaultCardStep, this.defaultCardStep, this.defaultCardStep, this.defaultCardStep, this.defaultCardStep, this.defaultCardStep};
    /**
     * How far above the top card the cursor's run reaches. A value of 0 means only the top card,
     * and 2 means the top three cards.
     */
    int pickCount = 0;
    /**
     * Run depth frozen when a run is selected, so later cursor movement can't change which cards a
     * pending move carries. Moves always carry pickDepth + 1 cards.
     */
    int pickDepth = 0;
    /**
     * Left edge of the stock as computed by the last paint. Taps in the top row to the right of it
     * deal from the stock.
     */
    int stockX = 0;
    /**
     * Width of one tableau column slot (gap plus card width, 34 px). pointerPressed divides x by
     * it to find the tapped column.
     */
    int columnStride = 0;
    Image overlayImage;
    Image xCardImage;
    /**
     * Y of the first card in every tableau column.
     */
    int stackTop = 68;
    /**
     * Time of the last fire press or tableau tap. A second one within 500 ms, while a run is
     * selected, counts as a double press and triggers the automatic move.
     */
    long lastClickTime = 0L;
    /**
     * While this is set, paint draws flyingImages at flyingX/flyingY. animateTurn sets it only for
     * the duration of its frame loop.
     */
    boolean animating = false;
    boolean gameWon = false;
    int foundationY = 0;
    Graphics currentGraphics;
    /**
     * While a move animation runs, press, drag and release events return at once.
     */
    boolean animatingMove = false;
    /**
     * The run being dragged, in tableau order. Index 0 is the deepest card, the one that must fit
     * on the target pile. The four coordinate arrays below hold one entry per dragged card.
     */
    Card[] draggedCards;
    int[] dragStartX;
    int[] dragStartY;
    int[] dragX;
    int[] dragY;
    /**
     * Becomes true once the pointer has moved far enough from the press to lift the run off its
     * pile.
     */
    boolean dragging = false;
    boolean flyingCard = false;
    int flyX = 0;
    int flyY = 0;
    boolean pointerDown = false;
    int dragMoves = 0;
    /**
     * Tableau column under the cursor, from 0 to 6. animateTurn sets it to -1 so that no column is
     * highlighted while a deal flies.
     */
    int cursorColumn = 0;
    /**
     * 0 while the cursor is on the tableau and 1 while it is on the stock.
     */
    int focusArea = 0;
    /**
     * Layout rows from the last paint. rowY[0] lies 50 px above the bottom edge, and rowY[1] is
     * the top-row y used to hit-test the stock.
     */
    int[] rowY = new int[2];
    boolean imagesLoaded = false;
    boolean scoreSaved = false;
    boolean forceRedraw = false;
    /**
     * Number of parts that animateDrop splits its offset into.
     */
    int animStep = 8;
    /**
     * Milliseconds slept between frames in animateTurn.
     */
    int frameDelay = 20;
    /**
     * Extra height added to the foundation drop zone in pointerReleased. With 0, the zone ends at
     * stackTop + 40 = 108.
     */
    int pileHeight = 0;

    /**
     * A game saved under the "Chinese" key is loaded. Otherwise a new deal is made and saved
     * straight away, so it can be resumed.
     */
    public SolitaireGameCanvas(Solitaire solitaire, Display display) {
        super(solitaire, display);
        this.foundations = new Card[4];
        // Starting face-down counts. Columns 0 to 2 start all face up, and columns 3 to 6 hide 3
        // to 6 cards. A column draws card index i face down while i is less than its count.
        this.faceDownCounts = new int[]{0, 0, 0, 3, 4, 5, 6};
        this.lastClickTime = 0L;
        // These flying-card buffers are replaced by animateTurn with arrays sized to the number of
        // cards it moves.
        this.flyingX = new int[10];
        this.flyingY = new int[10];
        this.flyingImages = new Image[10];
        this.tableauCards = new Card[10];
        this.rankCards = new Card[13];
        // Horizontal gap between columns: 34 - 32 = 2.
        this.spacing = 34 - this.pileWidth;
        System.out.println("Chinese");
        // Card faces keyed by the string form of rank + suit * 13. The loop below uses this cache
        // to give each tableau card its image.
        this.cardImageCache = GameStore.loadCardImages(2);
        if (GameStore.hasStack("Chinese")) {
            System.out.println("True");
            this.freshDeal = false;
            // The start time is kept as the int value of the millisecond clock. paint measures
            // elapsed seconds against it.
            this.startTime = (int)System.currentTimeMillis();
            System.out.println("START" + this.startTime);
            this.loadGame();
            System.out.println("START" + this.startTime);
            System.out.println("TIMER" + (System.currentTimeMillis() - this.startTime));
        } else {
            System.out.println("false");
            // dealTableau returns a vector whose element 0 is the array of tableau vectors and
            // whose element 1 is the remaining stock.
            this.dealt = GameStore.dealTableau(this.deck.getCards(), 6);
            this.stockCards = (Vector)this.dealt.elementAt(1);
            this.tableaus = (Vector[])this.dealt.elementAt(0);
            this.startTime = (int)System.currentTimeMillis();
            this.saveRecord();
        }
        try {
            // Background, card back and flip frames are chosen by theme: theme 0 uses the s1
            // files.
            this.backgroundImage = Image.createImage("/s" + (solitaire.theme + 1) + "_back.jpg");
            this.backImage = Image.createImage("/cards/2/s" + (solitaire.theme + 1) + "_card.png");
            this.overlayImage = Image.createImage("/cards/2/color_overlay2.png");
            this.xCardImage = Image.createImage("/cards/2/xCard.png");
            this.cardImage2 = Image.createImage("/cards/2/s" + (solitaire.theme + 1) + "_card2.png");
            this.cardImage3 = Image.createImage("/cards/2/s" + (solitaire.theme + 1) + "_card3.png");
            // Cards that were restored or dealt have no image yet, and each one takes its face
            // from the cache. A card with rank 5 and suit 2 uses key "31".
            for (int i = 0; i < 7; ++i) {
                for (int j = 0; j < this.tableaus[i].size(); ++j) {
                    Card c = (Card)this.tableaus[i].elementAt(j);
                    ((Card)this.tableaus[i].elementAt(j)).image = (Image)this.cardImageCache.get("" + (c.rank + c.suit * 13));
                }
            }
        }
        catch (IOException iOException) {
            // If any resource fails to load, the images after it and all card faces stay
            // unassigned.
            System.out.println("IOException");
        }
    }

    /**
     * Draws in two layers. The game layer (background, time bar, tableau, stock, foundations,
     * flying deal cards and win box) is drawn only when not paused. Buttons, the dragged run and
     * message boxes are always drawn on top.
     */
    protected final void paint(Graphics g) {
        // UI images are loaded on the first paint only, because that is the first point where a
        // Graphics is available to attach.
        if (!this.imagesLoaded) {
            UiRenderer.loadImages();
            this.imagesLoaded = true;
            this.attachGraphics(g);
        }
        if (!this.paused) {
            this.currentGraphics = g;
            // If the clock has run more than two seconds past elapsedTime, as after the canvas was
            // hidden, forceRedraw is set and resume brings the timer back in step.
            if (this.elapsedTime + 2 < (int)(System.currentTimeMillis() - (long)this.startTime) / 1000) {
                this.forceRedraw = true;
                this.resume();
            }
            this.canvasWidth = this.getWidth();
            this.canvasHeight = this.getHeight();
            for (int i = 0; i < this.cardSteps.length; ++i) {
                this.cardSteps[i] = this.defaultCardStep;
            }
            // Columns with face-up cards get a smaller step when 22 px would be too tall: maxUp =
            // (height - 147) / size + 1. For a 320 px screen and 10 cards this gives 173 / 10 + 1
            // = 18. The first test also skips empty columns whose face-down count is 0, so the
            // division never sees a zero size.
            for (int i = 0; i < this.tableaus.length; ++i) {
                int maxUp;
                if (this.tableaus[i].size() - this.faceDownCounts[i] == 0 || this.cardSteps[i] <= (maxUp = (this.canvasHeight - 16 - 98 - 30 - 3) / this.tableaus[i].size() + 1)) continue;
                this.cardSteps[i] = maxUp;
            }
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            g.setColor(125, 125, 124);
            g.drawImage(this.backgroundImage, 0, 16, Graphics.TOP | Graphics.LEFT);
            UiRenderer.drawTimeBar(g, this, this.elapsedTime, this.moveCount, this.score);
            this.drawTableau(g);
            // The foundations and the stock share the row just below the 16 px top bar.
            this.foundationY = 16;
            this.drawStock(g, this.foundationY);
            this.drawFoundations(g, this.foundationY);
            if (this.animating) {
                for (int i = 0; i < this.flyingX.length; ++i) {
                    g.drawImage(this.flyingImages[i], this.flyingX[i], this.flyingY[i], Graphics.TOP | Graphics.LEFT);
                }
            }
            // checkWin runs on every visible frame and sets gameWon. On its first success it also
            // writes the win statistics.
            if (this.gameWon = this.checkWin()) {
                UiRenderer.drawInfoBox(g, this, "Congratulations! You have won!");
            }
        }
        this.drawButtons(g);
        // The flying run is drawn at flyX/flyY with its cards 25 px apart (22 + 3). Each card gets
        // the overlay so the run looks highlighted.
        if (this.flyingCard) {
            for (int i = 0; i < this.draggedCards.length; ++i) {
                g.drawImage(this.draggedCards[i].image, this.flyX, this.flyY + (this.defaultCardStep + this.stackGap) * i, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.overlayImage, this.flyX, this.flyY + (this.defaultCardStep + this.stackGap) * i, Graphics.TOP | Graphics.LEFT);
            }
        }
        // During a drag each card is anchored bottom-centre at its pointer position and lifted by
        // 20 px plus 5 px per card, so the run sits above the finger. A three-card run is lifted
        // 35 px.
        if (this.dragging) {
            for (int i = 0; i < this.draggedCards.length; ++i) {
                g.drawImage(this.draggedCards[i].image, this.dragX[i], this.dragY[i] - 20 - this.draggedCards.length * 5, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(this.overlayImage, this.dragX[i], this.dragY[i] - 20 - this.draggedCards.length * 5, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        if (this.invalidMoveShown) {
            UiRenderer.drawInfoBox(g, this, "Invalid move!");
        }
        if (this.message != null) {
            UiRenderer.drawInfoBox(g, this, this.message);
        }
    }

    /**
     * Lays out column col at x = 2 + 34 * col, with card i at stackTop + i * cardSteps[col].
     * Face-down cards show backImage. Overlays mark the cursor's run, the blinking selection, and
     * an empty column under the cursor.
     */
    private void drawTableau(Graphics g) {
        this.columnStride = this.spacing + this.pileWidth;
        for (int col = 0; col < 7; ++col) {
            if (this.tableaus[col] == null) {
                return;
            }
            int y = 0;
            for (int card = 0; card < this.tableaus[col].size(); ++card) {
                Card c = (Card)this.tableaus[col].elementAt(card);
                y = this.cardSteps[col] * card;
                // In a compressed column the card at index size - pickCount is pushed down to sit
                // a full 22 px below its neighbour. With step 18 and card 5, y becomes 90 - 18 +
                // 22 = 94. Cards after it keep their compressed positions.
                if (this.cardSteps[col] < 22 && this.pickCount > 0 && card == this.tableaus[col].size() - this.pickCount && col == this.cursorColumn) {
                    y = this.cardSteps[col] * card - this.cardSteps[col] + 22;
                }
                g.drawImage(card >= this.faceDownCounts[col] ? c.image : this.backImage, 2 + 2 * col + this.pileWidth * col, this.stackTop + y, Graphics.TOP | Graphics.LEFT);
                // The cursor overlay covers the cards from index size - 1 - pickCount up to the
                // top. It is skipped on the selected column, except with touch input and no drag,
                // and it is skipped while a run is flying.
                if (this.focusArea == 0 && this.cursorColumn == col && card >= this.tableaus[col].size() - 1 - this.pickCount && (this.selectedTableau != this.cursorColumn || this.touchInput && !this.dragging) && !this.flyingCard) {
                    g.drawImage(this.overlayImage, 2 + 2 * col + this.pileWidth * col, this.stackTop + y, Graphics.TOP | Graphics.LEFT);
                }
                // The selection blinks: the overlay covers the top pickDepth + 1 cards of the
                // selected column, but only while selectionBlinkOn is set.
                if (this.selectedTableau != col || this.focusArea != 0 || !this.selectionBlinkOn || card < this.tableaus[col].size() - 1 - this.pickDepth) continue;
                g.drawImage(this.overlayImage, 2 + 2 * col + this.pileWidth * col, this.stackTop + y, Graphics.TOP | Graphics.LEFT);
            }
            // An empty column under the cursor gets one overlay at stackTop so the cursor stays
            // visible there.
            if (this.focusArea != 0 || this.cursorColumn != col || 0 != this.tableaus[col].size() || this.selectedTableau == this.cursorColumn) continue;
            g.drawImage(this.overlayImage, 2 + 2 * col + this.pileWidth * col, this.stackTop, Graphics.TOP | Graphics.LEFT);
        }
        this.rowY[0] = this.canvasHeight - 50;
    }

    private void drawStock(Graphics g, int stockY) {
        this.rowY[1] = stockY;
        // Loops once per started group of three stock cards, so 10 cards give 3 + 1 = 4 passes.
        // Every pass draws the back at the same right-aligned spot. stockX ends as the value for
        // the last group: for four groups it is width - 5 - 2 * 3 - card width.
        for (int pile = 0; pile < this.stockCards.size() / 3 + (this.stockCards.size() % 3 > 0 ? 1 : 0); ++pile) {
            this.stockX = this.canvasWidth - 5 - this.spacing * pile - this.backImage.getWidth();
            g.drawImage(this.backImage, this.canvasWidth - 2, stockY, Graphics.TOP | Graphics.RIGHT);
        }
        if (this.focusArea == 1) {
            g.drawImage(this.overlayImage, this.canvasWidth - 2, stockY, Graphics.TOP | Graphics.RIGHT);
        }
        // paint calls drawFoundations right after this method, and that method sets rowY[1] back
        // to stockY.
        this.rowY[1] = stockY + 49;
    }

    /**
     * Foundation i is drawn at x = 2 + 34 * i, showing its top card, or xCardImage when empty.
     * Each face is loaded from its resource on every paint rather than taken from the Card. An
     * IOException ends the loop, so later piles are not drawn in that frame.
     */
    private void drawFoundations(Graphics g, int stockY) {
        try {
            for (int pile = 0; pile < 4; ++pile) {
                Image fndImg = this.foundations[pile] != null ? Image.createImage("/cards/2/" + (this.foundations[pile].rank + this.foundations[pile].suit * 13) + ".png") : this.xCardImage;
                g.drawImage(fndImg, 2 + (32 + this.spacing) * pile, stockY, Graphics.TOP | Graphics.LEFT);
            }
            this.rowY[1] = stockY;
        }
        catch (IOException e) {
            System.out.println("IOException" + e);
        }
    }

    /**
     * Handles keypad navigation and the fire key. It is synchronized because pointerPressed also
     * routes soft-key taps here. Any key that gets past the early returns also goes to
     * handleKeyPress and triggers a final repaint.
     */
    public final synchronized void keyPressed(int keyCode) {
        // Any key other than -6 or -7 clears touchInput. Those two keys leave it unchanged, so the
        // on-screen buttons don't switch the game out of touch mode.
        if (keyCode != -6 && keyCode != -7 || !this.touchInput) {
            this.touchInput = false;
        }
        // After a win, only -6 is handled.
        if (this.gameWon && keyCode != -6) {
            return;
        }
        // Any other key resets the timestamp, so only two consecutive fire presses can form a
        // double press.
        if (keyCode != -5) {
            this.lastClickTime = 0L;
        }
        if (keyCode == -5) {
            // A double press within 500 ms while a run is selected auto-moves it. Otherwise fire
            // deselects when pressed on the selected column, tries a move when pressed on another
            // column, selects the cursor's run on a non-empty column with nothing selected, and
            // deals when focus is on the stock.
            if (System.currentTimeMillis() - this.lastClickTime < 500L && this.selectedTableau != -1) {
                this.handleFireKey(keyCode);
            } else if (this.focusArea == 0 && this.selectedTableau != -1) {
                if (this.cursorColumn == this.selectedTableau) {
                    this.selectedTableau = -1;
                    return;
                }
                if (!this.moveSelectedToColumn()) {
                    this.showInvalidMove();
                }
                this.repaint();
            } else if (this.focusArea == 0 && this.selectedTableau == -1 && this.tableaus[this.cursorColumn].size() != 0) {
                this.selectedTableau = this.cursorColumn;
                this.pickDepth = this.pickCount;
                this.startTableauBlink();
            } else if (this.focusArea == 1) {
                this.dealFromStock();
            }
            this.lastClickTime = System.currentTimeMillis();
        } else if (keyCode == -4) {
            this.pickCount = 0;
            this.cursorColumn = this.cursorColumn < 6 ? this.cursorColumn + 1 : 0;
            this.repaint();
        } else if (keyCode == -3) {
            this.pickCount = 0;
            this.cursorColumn = this.cursorColumn > 0 ? this.cursorColumn - 1 : 6;
            this.repaint();
        } else if (keyCode == -1) {
            System.out.println("up " + this.selectedTableau + " " + this.focusArea + " " + this.cursorColumn);
            if (this.focusArea > 0) {
                int j = 0;
                this.cursorColumn = 5;
                --this.focusArea;
                while (this.tableaus[j].size() == 0 && j < 7) {
                    ++j;
                    this.cursorColumn = j;
                    System.out.println("while");
                }
            } else if (this.faceDownCounts[this.cursorColumn] < this.tableaus[this.cursorColumn].size() - this.pickCount - 1) {
                ++this.pickCount;
            } else {
                if (this.stockCards.size() == 0) {
                    return;
                }
                ++this.focusArea;
                this.cursorColumn = 0;
            }
            this.repaint();
        } else if (keyCode == -2) {
            if (this.stockCards.size() == 0) {
                if (this.pickCount == 0) {
                    return;
                }
            }
            if (this.focusArea == 1) {
                this.focusArea = 0;
                this.cursorColumn = 3;
                this.pickCount = 0;
            } else if (this.pickCount != 0) {
                --this.pickCount;
            } else {
                if (this.focusArea >= 1) {
                    this.focusArea = 0;
                    int j = 0;
                    while (this.tableaus[j].size() == 0 && j < 7) {
                        ++j;
                        this.cursorColumn = j;
                    }
                    this.cursorColumn = 5;
                } else {
                    if (this.stockCards.size() == 0) return;
                    ++this.focusArea;
                    this.cursorColumn = 0;
                }
            }
            this.repaint();
        }
        this.handleKeyPress(keyCode);
        this.repaint();
    }

    public final void keyReleased(int keyCode) {
    }

    /**
     * A drag that is interrupted by the canvas being hidden has its cards put back on the source
     * column before the timer pauses.
     */
    protected final void hideNotify() {
        if (this.draggedCards != null && this.dragging) {
            this.animateDrop(1, 1, 1, 1);
            this.dragging = false;
        }
        this.pause();
    }

    protected final void showNotify() {
        this.resume();
    }

    /**
     * Any drag still pending is returned first. Taps in the bottom 40 px act as soft keys, taps
     * below y 73 pick a run for dragging or moving, and taps in the top row to the right of stockX
     * deal.
     */
    protected final void pointerPressed(int x, int y) {
        System.out.println("row " + this.focusArea);
        this.pointerDown = true;
        this.dragMoves = 0;
        if (this.draggedCards != null && this.dragging) {
            this.animateDrop(1, 1, 1, 1);
            this.dragging = false;
        }
        if (this.animatingMove) {
            return;
        }
        this.touchInput = true;
        // The left 80 px of the strip act as -6 and the right 80 px as -7. Taps in the middle are
        // ignored.
        if (y > this.canvasHeight - 30 - 10) {
            if (x < 80) {
                this.keyPressed(-6);
            } else {
                if (x <= this.canvasWidth - 80) {
                    return;
                }
                this.keyPressed(-7);
            }
            return;
        }
        if (this.gameWon) {
            return;
        }
        // The tapped column is x / 34, clamped to 6, so x = 110 gives column 3.
        if (y > 73) {
            System.out.println("IN Stacks");
            this.freshDeal = false;
            this.cursorColumn = x / this.columnStride;
            System.out.println("col " + this.cursorColumn);
            if (this.cursorColumn > 6) {
                this.cursorColumn = 6;
            }
            if (System.currentTimeMillis() - this.lastClickTime < 500L && this.selectedTableau != -1) {
                this.handleFireKey(-5);
            } else {
                // Tapping the selected column clears the selection, but the lines below select it
                // again whenever the column is not empty.
                if (this.selectedTableau == this.cursorColumn) {
                    this.selectedTableau = -1;
                }
                if (this.tableaus[this.cursorColumn].size() == 0) return;
                this.selectedTableau = this.cursorColumn;
                System.out.println("col" + this.cursorColumn + "cardH" + this.stackGap + "cardH2" + this.cardSteps);
                // bottom is the y of the column's last card. The loop takes the first depth whose
                // card top lies above y - 20, and if none does, the whole face-up run is taken.
                // Example with stackTop 68, 5 cards, 2 face down and step 22: bottom is 156. A tap
                // at y 150 tests 130 against 156, 134 and 112, so depth 2 takes cards 2 to 4. A
                // tap at 180 gives depth 0.
                int bottom = this.stackTop + (this.tableaus[this.cursorColumn].size() - 1) * this.cardSteps[this.cursorColumn];
                this.selectedTableau = this.cursorColumn;
                this.pickCount = this.tableaus[this.cursorColumn].size() - this.faceDownCounts[this.cursorColumn] - 1;
                this.pickDepth = this.tableaus[this.cursorColumn].size() - this.faceDownCounts[this.cursorColumn] - 1;
                System.out.println("Bottom" + bottom + "y" + y);
                for (int depth = 0; depth < this.tableaus[this.cursorColumn].size() - this.faceDownCounts[this.cursorColumn]; ++depth) {
                    if (y - 20 <= bottom - depth * this.cardSteps[this.cursorColumn]) continue;
                    this.pickCount = depth;
                    this.pickDepth = depth;
                    break;
                }
                // The drag arrays are sized to the run. draggedCards[t] is card size - 1 -
                // pickCount + t, so entry 0 is the deepest card of the run.
                this.draggedCards = new Card[this.pickDepth + 1];
                this.dragStartX = new int[this.pickDepth + 1];
                this.dragStartY = new int[this.pickDepth + 1];
                this.dragX = new int[this.pickDepth + 1];
                this.dragY = new int[this.pickDepth + 1];
                for (int t = 0; t < this.pickDepth + 1; ++t) {
                    this.draggedCards[t] = (Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - this.pickCount + t);
                    System.out.println("draggedImage[t]" + this.draggedCards[t]);
                }
                for (int t = 0; t < this.draggedCards.length; ++t) {
                    this.dragStartX[t] = x;
                    this.dragStartY[t] = this.stackTop + (this.tableaus[this.selectedTableau].size() - this.faceDownCounts[this.selectedTableau]) * (this.cardSteps[this.selectedTableau] + this.stackGap) + this.faceDownCounts[this.selectedTableau] * this.stackGap + this.draggedCards[0].image.getHeight();
                }
                this.repaint();
            }
            this.lastClickTime = System.currentTimeMillis();
            return;
        }
        // After a paint, rowY[1] is 16, so the y limit is 85, which every y in this branch stays
        // under. Only x > stockX then decides whether the tap deals.
        if (y >= this.rowY[1] + 49 + 20 || x <= this.stockX) return;
        this.dealFromStock();
    }

    /**
     * Moves the dragged run with the pointer. Movement within 20 px of the press on both axes
     * doesn't lift the run. Past that, the run's cards are taken off the top of the source column
     * and dragging starts.
     */
    protected final void pointerDragged(int x, int y) {
        if (this.draggedCards == null || this.draggedCards.length == 0) {
            return;
        }
        if (this.pointerDown) {
            ++this.dragMoves;
        }
        // dragMoves is reset to 0 on each press and only grows, so this test always passes.
        if (this.dragMoves > -1) {
            if (this.animatingMove) {
                return;
            }
            if (y > this.canvasHeight - 30 - 10) {
                return;
            }
            this.freshDeal = false;
            if (this.dragging) {
                for (int t = 0; t < this.draggedCards.length; ++t) {
                    this.dragX[t] = x;
                    this.dragY[t] = y + (this.defaultCardStep + this.stackGap) * t;
                }
            } else if (this.dragStartX != null && (this.dragStartX[0] - x) * (this.dragStartX[0] - x) < 400 && (this.dragStartY[0] - y) * (this.dragStartY[0] - y) < 400) {
                this.dragging = false;
            } else if (this.selectedTableau != -1) {
                for (int t = 0; t < this.draggedCards.length; ++t) {
                    this.dragX[t] = x;
                    this.dragY[t] = y + this.stackGap * t;
                    if (this.selectedTableau != -1) {
                        // One top card is removed per dragged card. Because the run always ends at
                        // the column top, this takes exactly the run off the column.
                        this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1);
                    }
                }
                this.dragging = true;
            }
            this.repaint();
        }
    }

    /**
     * Ends a drag. It picks a return spot and a drop column from x, then tries the foundations for
     * a single card released high, or the tableau otherwise. Any failure calls animateDrop, which
     * puts the run back on its source column.
     */
    protected final void pointerReleased(int x, int y) {
        int colIndex;
        int toX = 0;
        int toY = 0;
        this.pointerDown = true;
        System.out.println("pr1 " + this.faceDownCounts[6]);
        if (this.animatingMove) {
            return;
        }
        if (this.dragging) {
            // Return spot: the first column whose 35 px slot ends past the press x. toY is 3 px
            // below the source column's current bottom.
            for (colIndex = 0; colIndex < 7; ++colIndex) {
                if (this.dragStartX[0] >= 35 * (colIndex + 1)) continue;
                int bottom = this.tableaus[this.selectedTableau].size() * this.cardSteps[this.selectedTableau] + this.stackTop;
                System.out.println("bottom " + bottom);
                toX = 35 * colIndex;
                toY = bottom + 3;
                break;
            }
            this.dragging = false;
            // The drop column is the first one with x <= 34 * (col + 1), so x = 80 gives column 2.
            // When x lies beyond the last column, cursorColumn keeps its old value.
            for (colIndex = 0; colIndex < 7; ++colIndex) {
                if (x > this.spacing * (colIndex + 1) + this.pileWidth * (colIndex + 1)) continue;
                this.cursorColumn = colIndex;
                break;
            }
            System.out.println("pr2 " + this.faceDownCounts[6]);
            // Releases above stackTop + pileHeight + 40 count as aimed at the foundation row. A
            // single card tries the foundations first, then the tableau.
            if (y < this.stackTop + this.pileHeight + 20 + 20) {
                System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXSTART_DRAW_HEIGHT" + this.cursorColumn);
                System.out.println("pr4 " + this.faceDownCounts[6]);
                if (this.draggedCards.length > 1 || !this.moveToFoundation()) {
                    System.out.println("pr5 " + this.faceDownCounts[6]);
                    System.out.println("drop across");
                    if (!this.dropOnStacks()) {
                        System.out.println("pr6 " + this.faceDownCounts[6]);
                        System.out.println("NOT DropAcross: CArdIndex" + this.pickCount);
                        System.out.println("DropCard2: CArdIndex" + this.pickCount);
                        // With pickCount at -1, the cursor overlay test in drawTableau (card >=
                        // size) matches no card.
                        this.pickCount = -1;
                        this.animateDrop(x - this.overlayImage.getWidth() / 2, y - 20 - 49 - 20, toX, toY);
                    }
                }
            } else {
                if (!this.dropOnStacks()) {
                    this.animateDrop(x - this.overlayImage.getWidth() / 2, y - 20 - 49 - 20, toX, toY);
                } else {
                    // After a successful tableau drop, this flips the top of any column whose
                    // remaining cards are all face down. A column with 3 cards and a count of 3
                    // drops to 2, so card 2 is drawn face up. Columns with no face-down cards are
                    // left alone. The same pass follows every move below.
                    for (colIndex = 0; colIndex < 7; ++colIndex) {
                        if (this.faceDownCounts[colIndex] == 0 || this.faceDownCounts[colIndex] != this.tableaus[colIndex].size()) continue;
                        int n = colIndex;
                        this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
                    }
                }
            }
        }
        System.out.println("pre " + this.faceDownCounts[6]);
    }

    /**
     * Auto-move for a double press. A single card goes to a foundation if one accepts it.
     * Otherwise every other column is tried from left to right, and the first legal one receives
     * the run. The selection is cleared in every case.
     */
    private void handleFireKey(int keyCode) {
        if (this.cursorColumn >= 0 && this.tableaus[this.cursorColumn].size() == 0 && this.focusArea == 1) {
            return;
        }
        if (keyCode == -5) {
            boolean noMoveFound;
            int fromColumn;
            if (this.pickDepth != 0 || !this.moveFromTableauToFoundation()) {
                fromColumn = this.selectedTableau;
                noMoveFound = true;
                for (int colIndex = 0; colIndex < this.tableaus.length; ++colIndex) {
                    this.cursorColumn = colIndex;
                    // moveSelectedToColumn clears selectedTableau after a try, so the source is
                    // restored before each attempt.
                    this.selectedTableau = fromColumn;
                    if (colIndex == this.selectedTableau) continue;
                    if (!this.moveSelectedToColumn()) continue;
                    noMoveFound = false;
                    break;
                }
                // When nothing fits, the cursor returns to the source column and the invalid-move
                // box is shown.
                if (noMoveFound) {
                    this.selectedTableau = -1;
                    this.cursorColumn = fromColumn;
                    System.out.println("INVALID " + this.selectedTableau + " " + this.pickDepth + " " + this.cursorColumn);
                    this.showInvalidMove();
                }
            }
            this.selectedTableau = -1;
        }
    }

    /**
     * Puts draggedCards[0] on the first foundation that accepts it. The drag has already taken the
     * card off its column, so only the foundation changes. On success it adds 1 to score, flips
     * exposed cards, saves and clears the selection.
     */
    private boolean moveToFoundation() {
        int colIndex;
        boolean moved = false;
        Card curCard = null;
        Card nextCard = null;
        for (int i = 0; i < 4; ++i) {
            // An empty foundation expects an ace, and only rank is compared in that branch, so any
            // suit fits. Otherwise the next card has the same suit and one rank higher, with an
            // ace followed explicitly by Card.TWO. A top of rank 4, suit 1 expects rank 5, suit 1.
            if (this.foundations[i] == null) {
                nextCard = new Card(Card.ACE, 0);
                System.out.println("^^^^^^^" + "NextCard" + nextCard.rank + "Type " + nextCard.suit);
            } else {
                nextCard = new Card(this.foundations[i].rank, this.foundations[i].suit);
                System.out.println("Acee Pile&&&&&&&&&&&&&&&&" + "NextCard" + nextCard.rank + "Type " + nextCard.suit);
                nextCard.rank = nextCard.rank == Card.ACE ? Card.TWO : nextCard.rank + 1;
                System.out.println("Ace Pile expected%%%%%%%%%%%%%%%%%%" + "NextCard" + nextCard.rank + "Type " + nextCard.suit);
            }
            if (this.draggedCards.length == 0) {
                return false;
            }
            curCard = this.draggedCards[0];
            System.out.println("Searching for %%%%%%%%%%%%%%%%%%" + "NextCard" + nextCard.rank + "Type " + nextCard.suit + "curCard no" + curCard.rank + "Type " + curCard.suit);
            System.out.println("dc1 " + this.faceDownCounts[6]);
            // An ace goes to the first empty foundation in index order.
            if (nextCard.rank == Card.ACE) {
                if (curCard.rank != Card.ACE) continue;
                System.out.println("||||||||||||||||||" + "NextCard No" + nextCard.rank + "Type " + nextCard.suit + "curCard no" + curCard.rank + "Type " + curCard.suit);
                this.foundations[i] = curCard;
                ++this.score;
                for (colIndex = 0; colIndex < 7; ++colIndex) {
                    if (this.faceDownCounts[colIndex] == 0 || this.faceDownCounts[colIndex] != this.tableaus[colIndex].size()) continue;
                    int n = colIndex;
                    this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
                }
                this.saveRecord();
                this.selectedTableau = -1;
                moved = true;
                break;
            }
            if (curCard.rank != nextCard.rank || curCard.suit != nextCard.suit) continue;
            System.out.println("___________________" + "NextCard No" + nextCard.rank + "Type " + nextCard.suit + "curCard no" + curCard.rank + "Type " + curCard.suit);
            this.foundations[i] = curCard;
            ++this.score;
            for (colIndex = 0; colIndex < 7; ++colIndex) {
                if (this.faceDownCounts[colIndex] == 0 || this.faceDownCounts[colIndex] != this.tableaus[colIndex].size()) continue;
                int n = colIndex;
                this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
            }
            moved = true;
            this.saveRecord();
            this.selectedTableau = -1;
            break;
        }
        System.out.println("dc2 " + this.faceDownCounts[6]);
        // A placement may complete the game, in which case gameWon is set.
        if (this.checkWin()) {
            this.gameWon = true;
            this.repaint();
        }
        System.out.println("dc3 " + this.faceDownCounts[6]);
        this.repaint();
        return moved;
    }

    /**
     * Uses the same matching as moveToFoundation, but takes the top card of cursorColumn and
     * removes it from that column. It returns false at once when that column is empty.
     */
    private boolean moveFromTableauToFoundation() {
        int colIndex;
        boolean moved = false;
        Card curCard = null;
        Card nextCard = null;
        for (int i = 0; i < 4; ++i) {
            if (this.foundations[i] == null) {
                nextCard = new Card(Card.ACE, 0);
                System.out.println("^^^^^^^" + "NextCard" + nextCard.rank + "Type " + nextCard.suit);
            } else {
                nextCard = new Card(this.foundations[i].rank, this.foundations[i].suit);
                System.out.println("Acee Pile&&&&&&&&&&&&&&&&" + "NextCard" + nextCard.rank + "Type " + nextCard.suit);
                nextCard.rank = nextCard.rank == Card.ACE ? Card.TWO : nextCard.rank + 1;
                System.out.println("Ace Pile expected%%%%%%%%%%%%%%%%%%" + "NextCard" + nextCard.rank + "Type " + nextCard.suit);
            }
            if (this.tableaus[this.cursorColumn].size() == 0) {
                return false;
            }
            curCard = (Card)this.tableaus[this.cursorColumn].elementAt(this.tableaus[this.cursorColumn].size() - 1);
            System.out.println("Searching for %%%%%%%%%%%%%%%%%%" + "NextCard" + nextCard.rank + "Type " + nextCard.suit + "curCard no" + curCard.rank + "Type " + curCard.suit);
            if (nextCard.rank == Card.ACE) {
                if (curCard.rank != Card.ACE) continue;
                System.out.println("||||||||||||||||||" + "NextCard No" + nextCard.rank + "Type " + nextCard.suit + "curCard no" + curCard.rank + "Type " + curCard.suit);
                this.foundations[i] = curCard;
                this.tableaus[this.cursorColumn].removeElementAt(this.tableaus[this.cursorColumn].size() - 1);
                ++this.score;
                for (colIndex = 0; colIndex < 7; ++colIndex) {
                    if (this.faceDownCounts[colIndex] == 0 || this.faceDownCounts[colIndex] != this.tableaus[colIndex].size()) continue;
                    int n = colIndex;
                    this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
                }
                moved = true;
                this.saveRecord();
                break;
            }
            if (curCard.rank != nextCard.rank || curCard.suit != nextCard.suit) continue;
            System.out.println("___________________" + "NextCard No" + nextCard.rank + "Type " + nextCard.suit + "curCard no" + curCard.rank + "Type " + curCard.suit);
            this.foundations[i] = curCard;
            this.tableaus[this.cursorColumn].removeElementAt(this.tableaus[this.cursorColumn].size() - 1);
            ++this.score;
            for (colIndex = 0; colIndex < 7; ++colIndex) {
                if (this.faceDownCounts[colIndex] == 0 || this.faceDownCounts[colIndex] != this.tableaus[colIndex].size()) continue;
                int n = colIndex;
                this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
            }
            moved = true;
            this.saveRecord();
            break;
        }
        if (this.checkWin()) {
            this.gameWon = true;
            this.repaint();
        }
        for (colIndex = 0; colIndex < 7; ++colIndex) {
            if (this.faceDownCounts[colIndex] == 0 || this.faceDownCounts[colIndex] != this.tableaus[colIndex].size()) continue;
            int n = colIndex;
            this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
        }
        this.repaint();
        return moved;
    }

    /**
     * True when cardA may be placed on cardB: one rank lower and a different colour, with ace on
     * two handled as its own case. A king on an ace is refused first. A red 6 on a black 7 passes,
     * while any card on a card of its own colour fails.
     */
    private static boolean isDescendingAlternating(Card cardA, Card cardB) {
        System.out.println("descendingAlternating");
        if (cardA.rank == Card.KING && cardB.rank == Card.ACE) {
            System.out.println("Desending " + "True");
            return false;
        }
        if (cardB == null) {
            System.out.println("Desending " + "True");
            return true;
        }
        if (cardA.rank == Card.ACE && cardB.rank == Card.TWO && cardA.color != cardB.color) {
            System.out.println("Desending " + "True");
            return true;
        }
        if (cardA.rank == cardB.rank - 1 && cardA.color != cardB.color) {
            System.out.println("Desending " + "True");
            return true;
        }
        System.out.println("Desending " + "False");
        return false;
    }

    /**
     * Moves pickDepth + 1 cards from selectedTableau onto cursorColumn when legal. An empty target
     * accepts only a run whose deepest card is a king. Otherwise that deepest card must fit on the
     * target's top card. It flips exposed cards, saves and clears the selection.
     */
    private boolean moveSelectedToColumn() {
        int i;
        boolean moved = false;
        if (this.tableaus[this.selectedTableau] == null) {
            return false;
        }
        if (this.selectedTableau != -1 && this.tableaus[this.selectedTableau].size() != 0 && this.tableaus[this.cursorColumn].size() == 0 && this.pickDepth != 0) {
            System.out.println("MOVING MULTIPLE FIEL");
            int t = 0;
            // The deepest card of the run sits at index size - 1 - pickDepth.
            Card k = (Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - (this.pickDepth - t));
            if (k.rank != Card.KING) {
                this.repaint();
                return false;
            }
            // Each pass reads and removes at the same index while the column shrinks, so the run
            // keeps its order. With 5 cards and pickDepth 2, index 2 is used three times, taking
            // the cards first at 2, 3 and 4.
            for (t = 0; t < this.pickDepth + 1; ++t) {
                Card card = (Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - (this.pickDepth - t));
                this.tableaus[this.cursorColumn].addElement(card);
                this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1 - (this.pickDepth - t));
            }
            this.saveRecord();
            for (i = 0; i < 7; ++i) {
                if (this.faceDownCounts[i] == 0 || this.faceDownCounts[i] != this.tableaus[i].size()) continue;
                int n = i;
                this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
            }
            this.selectedTableau = -1;
            this.repaint();
            System.gc();
            return true;
        }
        // A single card can go to an empty column only when it is a king.
        if (this.selectedTableau != -1 && this.tableaus[this.selectedTableau].size() != 0 && this.tableaus[this.cursorColumn].size() == 0) {
            Card card = (Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1);
            if (card.rank != Card.KING) {
                this.repaint();
                return false;
            }
            this.tableaus[this.cursorColumn].addElement(card);
            this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1);
            if (this.tableaus[this.selectedTableau].size() == this.faceDownCounts[this.selectedTableau] && this.tableaus[this.selectedTableau].size() != 0) {
                int n = this.selectedTableau;
                this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
            }
            if (this.faceDownCounts[this.selectedTableau] != 0 && this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size()) {
                int n = this.selectedTableau;
                this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
            }
            for (i = 0; i < 7; ++i) {
                if (this.faceDownCounts[i] == 0 || this.faceDownCounts[i] != this.tableaus[i].size()) continue;
                int n = i;
                this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
            }
            this.saveRecord();
            this.selectedTableau = -1;
            this.repaint();
            System.gc();
            return true;
        }
        System.out.println("pickIndex:" + this.pickDepth + "pickAt:" + this.selectedTableau);
        // i and closeIndex always give index size - 1 - pickDepth. Depth 0 gives size - 1, depth 1
        // gives size - 2 and depth 3 gives size - 4.
        i = this.pickDepth == 0 ? 1 : this.pickDepth;
        int closeIndex = this.pickDepth == 0 ? 0 : 1;
        Card cardA = (Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - (i + closeIndex));
        // The target is non-empty here, because every empty-target case has already returned
        // above.
        Card cardB = (Card)this.tableaus[this.cursorColumn].elementAt(this.tableaus[this.cursorColumn].size() - 1);
        System.out.println("--------------" + "CardA Type " + "\t" + cardA.suit + "\t nember:" + cardA.rank);
        System.out.println("---------------" + "CardB Type " + "\t" + cardB.suit + "\t nember:" + cardB.rank);
        if (this.tableaus[this.selectedTableau].size() != 0 && this.selectedTableau != -1 && SolitaireGameCanvas.isDescendingAlternating(cardA, cardB) && this.pickDepth == 0) {
            System.out.println("++++++++++++++++" + "Picked At:" + this.selectedTableau);
            Card card = (Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1);
            System.out.println("Card Type " + "\t" + card.suit + "\t nember:" + card.rank);
            this.tableaus[this.cursorColumn].addElement(card);
            if (this.faceDownCounts[this.selectedTableau] != 0 && this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size()) {
                int n = this.selectedTableau;
                this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
            }
            this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1);
            moved = true;
            this.saveRecord();
        } else if (this.tableaus[this.selectedTableau].size() != 0 && this.selectedTableau != -1 && SolitaireGameCanvas.isDescendingAlternating(cardA, cardB) && this.pickDepth > 0) {
            System.out.println("*******************" + "Picked At:" + this.selectedTableau);
            Card card = (Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1);
            System.out.println("*****************" + "Card Type " + "\t" + card.suit + "\t nember:" + card.rank);
            // Reading and removing at one index as the column shrinks keeps the run's order, as in
            // the king case above.
            for (int t = 0; t < this.pickDepth + 1; ++t) {
                Card kCard = (Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - this.pickDepth + t);
                this.tableaus[this.cursorColumn].addElement(kCard);
                this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1 - this.pickDepth + t);
            }
            System.out.println("closeIndex[pickAt]" + this.faceDownCounts[this.selectedTableau] + "cp[pickAt].size()-1" + this.tableaus[this.selectedTableau].size());
            if (this.faceDownCounts[this.selectedTableau] != 0 && this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size()) {
                int n = this.selectedTableau;
                this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
            }
            moved = true;
            this.saveRecord();
        }
        // The selection is cleared even when nothing moved. System.gc runs only after a move.
        if (this.tableaus[this.selectedTableau].size() == this.faceDownCounts[this.selectedTableau] && this.tableaus[this.selectedTableau].size() != 0) {
            int n = this.selectedTableau;
            this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
        }
        for (i = 0; i < 7; ++i) {
            if (this.faceDownCounts[i] == 0 || this.faceDownCounts[i] != this.tableaus[i].size()) continue;
            int n = i;
            this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
        }
        this.selectedTableau = -1;
        this.repaint();
        if (moved) {
            System.gc();
        }
        return moved;
    }

    // Puts the dragged cards back onto the pile they were taken from.
    private void animateDrop(int fromX, int fromY, int toX, int toY) {
        // The offset is split into animStep parts plus a remainder: dx = 100 gives step 12 and
        // remainder 4.
        System.out.println("START ANIM");
        this.flyX = fromX;
        this.flyY = fromY;
        this.flyingCard = true;
        this.animatingMove = true;
        int dy = toY - fromY;
        int dx = toX - fromX;
        int stepX = dx / this.animStep;
        int stepY = dy / this.animStep;
        int remX = dx - this.animStep * stepX;
        int remY = dy - this.animStep * stepY;
        this.flyX = fromX + remX;
        this.flyY = fromY + remY;
        this.flyingCard = false;
        // Appending in draggedCards order rebuilds the run in its original order on top of the
        // source column. When there is no source column, each card is written to
        // selectedFoundation in turn, and the last one stays there.
        for (int g = 0; g < this.draggedCards.length; ++g) {
            if (this.selectedTableau != -1) {
                this.tableaus[this.selectedTableau].addElement(this.draggedCards[g]);
                this.cursorColumn = this.selectedTableau;
                continue;
            }
            if (this.selectedFoundation == -1) continue;
            this.foundations[this.selectedFoundation] = this.draggedCards[g];
        }
        this.selectedTableau = -1;
        this.selectedFoundation = -1;
        this.repaint();
        this.animatingMove = false;
    }

    /**
     * Works like moveSelectedToColumn, but the cards come from draggedCards, which the drag has
     * already taken off the source column, so it only appends to cursorColumn. An empty target
     * accepts only a run starting with a king. When it returns false nothing has changed, and the
     * caller puts the run back.
     */
    private boolean dropOnStacks() {
        System.out.println("dropAcross()");
        boolean moved = false;
        if (this.tableaus[this.selectedTableau] == null) {
            return false;
        }
        if (this.selectedTableau != -1 && this.draggedCards.length != 0 && this.tableaus[this.cursorColumn].size() == 0 && this.pickDepth != 0) {
            Card k = this.draggedCards[0];
            if (k.rank != Card.KING) {
                this.repaint();
                return false;
            }
            for (int t = 0; t < this.pickDepth + 1; ++t) {
                Card card = this.draggedCards[t];
                this.tableaus[this.cursorColumn].addElement(card);
            }
            this.saveRecord();
            this.selectedTableau = -1;
            for (int i = 0; i < 7; ++i) {
                if (this.faceDownCounts[i] == 0 || this.faceDownCounts[i] != this.tableaus[i].size()) continue;
                int n = i;
                this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
            }
            System.gc();
            this.repaint();
            return true;
        }
        if (this.selectedTableau != -1 && this.draggedCards.length != 0 && this.tableaus[this.cursorColumn].size() == 0) {
            Card card = this.draggedCards[0];
            if (card.rank != Card.KING) {
                this.repaint();
                return false;
            }
            this.tableaus[this.cursorColumn].addElement(card);
            // Lifting the run may have left only face-down cards on the source column, so its
            // count is lowered to turn the new top card face up.
            if (this.tableaus[this.selectedTableau].size() == this.faceDownCounts[this.selectedTableau] && this.tableaus[this.selectedTableau].size() != 0) {
                int n = this.selectedTableau;
                this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
            }
            if (this.faceDownCounts[this.selectedTableau] != 0 && this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size()) {
                int n = this.selectedTableau;
                this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
            }
            for (int i = 0; i < 7; ++i) {
                if (this.faceDownCounts[i] == 0 || this.faceDownCounts[i] != this.tableaus[i].size()) continue;
                int n = i;
                this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
            }
            this.saveRecord();
            this.selectedTableau = -1;
            this.repaint();
            System.gc();
            return true;
        }
        System.out.println("pickIndex:" + this.pickDepth + "pickAt:" + this.selectedTableau);
        Card cardA = this.draggedCards[0];
        Card cardB = (Card)this.tableaus[this.cursorColumn].elementAt(this.tableaus[this.cursorColumn].size() - 1);
        System.out.println("--------------" + "CardA Type " + "\t" + cardA.suit + "\t nember:" + cardA.rank);
        System.out.println("---------------" + "CardB Type " + "\t" + cardB.suit + "\t nember:" + cardB.rank);
        if (this.draggedCards.length != 0 && this.selectedTableau != -1 && SolitaireGameCanvas.isDescendingAlternating(cardA, cardB) && this.pickDepth == 0) {
            System.out.println("++++++++++++++++" + "Picked At:" + this.selectedTableau);
            Card k = this.draggedCards[0];
            System.out.println("Card Type " + "\t" + k.suit + "\t nember:" + k.rank);
            this.tableaus[this.cursorColumn].addElement(k);
            moved = true;
            this.saveRecord();
            System.gc();
            this.selectedTableau = -1;
        } else if (this.draggedCards.length != 0 && this.selectedTableau != -1 && SolitaireGameCanvas.isDescendingAlternating(cardA, cardB) && this.pickDepth > 0) {
            for (int t = 0; t < this.pickDepth + 1; ++t) {
                cardA = this.draggedCards[t];
                this.tableaus[this.cursorColumn].addElement(cardA);
                moved = true;
                this.selectedTableau = -1;
            }
            this.saveRecord();
        }
        if (moved) {
            for (int i = 0; i < 7; ++i) {
                if (this.faceDownCounts[i] == 0 || this.faceDownCounts[i] != this.tableaus[i].size()) continue;
                int n = i;
                this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
            }
            System.gc();
        }
        this.repaint();
        return moved;
    }

    // Deals one stock card onto each of the first three columns.
    private void dealFromStock() {
        if (this.stockCards.size() == 0) {
            return;
        }
        this.freshDeal = false;
        for (int j = 0; j < 3; ++j) {
            System.out.println("j " + j);
            // Each call flies the stock's first card to the bottom of column j and appends it
            // there. Removing that card afterwards makes the next pass use the next card. The
            // start x is width - 5 - (2 * stock size) / 7 - overlay width - 2.
            this.animateTurn(this.canvasWidth - 5 - this.spacing * this.stockCards.size() / 7 - this.overlayImage.getWidth() - 2, this.foundationY, 2 + this.spacing * j + this.pileWidth * j, this.stackTop + this.cardSteps[j] * this.tableaus[j].size(), 1, j);
            this.stockCards.removeElementAt(0);
        }
        this.saveRecord();
        // After a deal the cursor sits on column 2 of the tableau.
        this.cursorColumn = 2;
        this.focusArea = 0;
        this.repaint();
    }

    /**
     * Flies numcards cards from the head of stockCards to (toX, toY) over 8 frames, then appends
     * them to tableaus[index]. It leaves the cards in the stock, and the caller removes them. Each
     * frame repaints, forces the paint with serviceRepaints and sleeps frameDelay, so a deal of
     * one card takes at least 160 ms.
     */
    private void animateTurn(int fromX, int fromY, int toX, int toY, int numcards, int index) {
        int f;
        System.out.println("at animated TURN " + fromX + " " + toX + " " + fromY + " " + toY);
        this.selectedTableau = -1;
        this.cursorColumn = -1;
        this.flyingX = new int[numcards];
        this.flyingY = new int[numcards];
        this.flyingImages = new Image[numcards];
        this.repaint();
        int frame = 0;
        int[] stepY = new int[numcards];
        int[] stepX = new int[numcards];
        for (f = 0; f < numcards; ++f) {
            this.tableauCards[f] = (Card)this.stockCards.elementAt(0);
            try {
                this.tableauCards[f].image = Image.createImage("/cards/2/" + (this.tableauCards[f].rank + this.tableauCards[f].suit * 13) + ".png");
            }
            catch (IOException e) {
                System.out.println("Eception " + e);
            }
            // The per-frame step is an eighth of the distance, and y is subtracted. From y 16 to
            // 200, stepY is -23, so the card moves down 23 px per frame, 184 px in all. Integer
            // division can leave the card up to 7 px short of the target.
            stepY[f] = (fromY - toY) / 8;
            stepX[f] = (toX + (0 + this.spacing * f + this.pileWidth * f) - fromX) / 8;
            this.flyingX[f] = fromX;
            this.flyingY[f] = fromY;
            this.flyingImages[f] = this.backImage;
        }
        this.animating = true;
        while (frame < 8) {
            for (f = 0; f < numcards; ++f) {
                // Card f changes image as it flies: frame f + 2 shows cardImage2, frame f + 5
                // shows cardImage3, and frame f + 7 shows its face.
                if (frame - f == 2) {
                    this.flyingImages[f] = this.cardImage2;
                }
                if (frame - f == 5) {
                    this.flyingImages[f] = this.cardImage3;
                }
                if (frame - f == 7) {
                    this.flyingImages[f] = this.tableauCards[f].image;
                }
                if (!(frame - f > -1 && frame - f < 13)) {
                    if (frame - f != 13) continue;
                    this.flyingX[f] = toX + (0 + this.spacing * f + this.pileWidth * f);
                    this.flyingY[f] = toY;
                    continue;
                }
                this.flyingX[f] = this.flyingX[f] + stepX[f];
                this.flyingY[f] = this.flyingY[f] - stepY[f];
            }
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep((long)this.frameDelay);
            }
            catch (Exception e) {
                System.out.println("Sleep exception");
            }
            ++frame;
        }
        this.animating = false;
        for (f = 0; f < numcards; ++f) {
            this.tableaus[index].addElement(this.tableauCards[f]);
        }
        this.repaint();
        this.animatingMove = false;
        this.animatingMove = false;
    }

    /**
     * Tells whether topCard may rest on cardBelow. A king never may. Otherwise it needs one rank
     * lower and a different colour, or an ace on a two. Nothing below always passes.
     */
    private static boolean canStackOnTop(Card topCard, Card cardBelow) {
        if (cardBelow == null) {
            return true;
        }
        if (topCard.rank == Card.KING) {
            return false;
        }
        if (topCard.rank == cardBelow.rank - 1 && topCard.color != cardBelow.color) {
            return true;
        }
        if (topCard.rank == Card.ACE && cardBelow.rank == Card.TWO && topCard.color != cardBelow.color) {
            return true;
        }
        return false;
    }

    /**
     * The game counts as won when at most one stock card remains, no column has face-down cards,
     * and every adjacent pair in each column passes canStackOnTop. It then sets score to 52.
     */
    private boolean checkWin() {
        if (this.stockCards.size() > 1) {
            return false;
        }
        for (int i = 0; i < 7; ++i) {
            if (this.faceDownCounts[i] == 0) continue;
            return false;
        }
        for (int col = 0; col < 7; ++col) {
            if (this.tableaus[col].size() <= 1) continue;
            for (int i = 0; i < this.tableaus[col].size() - 1; ++i) {
                Card below = (Card)this.tableaus[col].elementAt(i);
                Card above = (Card)this.tableaus[col].elementAt(i + 1);
                if (SolitaireGameCanvas.canStackOnTop(above, below)) continue;
                return false;
            }
        }
        this.score = 52;
        // The win statistics are stored only once per game.
        if (!this.scoreSaved) {
            GameStore.saveGamesWon(GameStore.loadScoreTime("Chinese"), "Chinese");
            GameStore.loadScoreTime("Chinese");
            int shortestTime = GameStore.loadShortestTime("Chinese");
            // A stored shortest time of 0 is treated as no time yet.
            if (shortestTime == 0 || shortestTime > this.elapsedTime) {
                GameStore.saveShortestTime(this.elapsedTime, "Chinese");
            }
            // A win adds 1 to the current win streak, resets the lose streak, and raises the
            // longest streak when the new streak is higher.
            GameStore.saveCurrentWinStreak(GameStore.loadCurrentWinStreak("Chinese") + 1, "Chinese");
            GameStore.saveCurrentLoseStreak(0, "Chinese");
            int newCurrentWinStreak = GameStore.loadCurrentWinStreak("Chinese");
            if (newCurrentWinStreak > GameStore.loadLongestWinStreak("Chinese")) {
                GameStore.saveLongestWinStreak(newCurrentWinStreak, "Chinese");
            }
            Calendar calendar = Calendar.getInstance();
            // The date is built as day/month/year, adding 1 to Calendar's 0-based month.
            String date = "" + calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
            GameStore.saveHighScore(this.score, date, "Chinese");
            // The saved game is deleted, so the next start makes a new deal.
            GameStore.deleteGameData("Chinese");
            this.scoreSaved = true;
        }
        return true;
    }
}

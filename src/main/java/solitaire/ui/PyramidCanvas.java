/*
 * Plays Pyramid on a Canvas: a seven-row pyramid of up to 28 cards sits above a stock, a turned
 * card and a waste pile. A card worth 13 is removed alone, and two cards whose values add to 13
 * are removed as a pair. Key and pointer input both end in play or turnStock, and play keeps the
 * first card of a pair in selectedTableau until the second one arrives. remove clears the places,
 * moves the focus, then either records a win or saves the game. Every place, pyramid or pile, is
 * one number that placeX, placeY, cardAt and exposed turn into a position, a card and whether it
 * is free.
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

// Pyramid: places 0..27 are the pyramid (row r, card c is place r*(r+1)/2 + c),
// 28 is the card turned up from the stock (turnedCards), 29 the waste under it (wastePile), 30 the stock.
public final class PyramidCanvas extends SolitaireCanvas {

    /**
     * Pile numbers follow the 28 pyramid places, so loops over 0..27 see only the pyramid and t >=
     * TURNED picks out a pile.
     */
    static final int TURNED = 28;
    static final int WASTE = 29;
    static final int STOCK = 30;

    /**
     * Drawn over a place to mark the keyboard focus, the blinking selection and the dragged card.
     */
    Image overlayImage = null;
    Image emptySlotImage = null;

    /**
     * won blocks every key but the left soft key; scoreRecorded makes checkWin write the
     * statistics once per game.
     */
    boolean won = false;
    boolean initialized = false;
    boolean scoreRecorded = false;

    int focusArea = 0;      // 0 the pyramid, 1 the stock and the two piles
    int focusColumn = 21;   // a place 0..27 in the pyramid; 0 stock, 1 turned card, 2 waste below
    /**
     * Top y of the stock, the turned card and the waste, which share one row.
     */
    int pileY = 230;

    /**
     * The place a pointer press landed on, or -1; dragging turns true only once that card may be
     * moved, and dragX/dragY hold the pointer for drawing it.
     */
    int dragFrom = -1;
    boolean dragging = false;
    int dragX = 0;
    int dragY = 0;

    public PyramidCanvas(Solitaire parent, Display display) {
        super(parent, display);
        setFullScreenMode(true);
        cardWidth = 32;
        cardHeight = 44;
        System.out.println("Pyramid");
        cardImageCache = GameStore.loadCardImages(2);

        // freshDeal is false for a restored game, as play and turnStock also leave it after a
        // move.
        if (GameStore.hasStack("Pyramid")) {
            freshDeal = false;
            loadGame();
        } else {
            // dealTableau gives the pyramid rows at element 0 and the stock at element 1; saving
            // at once stores the new deal before any move.
            dealt = GameStore.dealTableau(deck.getCards(), 3);
            stockCards = (Vector) dealt.elementAt(1);
            tableaus = (Vector[]) dealt.elementAt(0);
            startTime = System.currentTimeMillis();
            saveRecord();
        }
        // Paths use theme + 1, so theme 0 reads /s1_back.jpg; after a failed load only a message
        // is printed and the loads after it are skipped.
        try {
            backgroundImage = Image.createImage("/s" + (parent.theme + 1) + "_back.jpg");
            backImage = Image.createImage("/cards/2/s" + (parent.theme + 1) + "_card.png");
            emptySlotImage = Image.createImage("/cards/2/xCard.png");
            overlayImage = Image.createImage("/cards/2/color_overlay2.png");
        } catch (IOException e) {
            System.out.println("IOException LOADING other images");
        }
    }

    protected final void paint(Graphics g) {
        // The shared UI images are loaded and the Graphics attached on the first paint only;
        // initialized keeps later paints from repeating it.
        if (!initialized) {
            UiRenderer.loadImages();
            initialized = true;
            this.attachGraphics(g);
        }
        // With buttonsOnly set the table is not redrawn, only the buttons and a win message.
        if (!buttonsOnly) {
            canvasWidth = getWidth();
            canvasHeight = getHeight();
            g.setColor(0x000000);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.drawImage(backgroundImage, 0, 16, Graphics.TOP | Graphics.LEFT);
            // Places are drawn in increasing order, so each row covers the lower half of the one
            // above: rows are 22 px apart and cards 44 px high.
            for (int t = 0; t < 28; t++) {
                if (cardAt(t) != null) {
                    drawCard(g, cardAt(t), t);
                }
            }
            // The stock shows only a card back, or an empty slot once it has no cards.
            g.drawImage(stockCards.size() != 0 ? backImage : emptySlotImage, placeX(STOCK), pileY, Graphics.TOP | Graphics.LEFT);
            for (int t = TURNED; t <= WASTE; t++) {
                if (cardAt(t) != null) {
                    drawCard(g, cardAt(t), t);
                } else {
                    g.drawImage(emptySlotImage, placeX(t), pileY, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (!touchInput) {
                // In the pyramid the focus is a place; in the pile row column 0 is STOCK and
                // columns 1 and 2 are TURNED and WASTE, e.g. column 2 gives 28 + 2 - 1 = 29.
                int t = focusArea == 0 ? focusColumn : focusColumn == 0 ? STOCK : TURNED + focusColumn - 1;
                g.drawImage(overlayImage, placeX(t), placeY(t), Graphics.TOP | Graphics.LEFT);
            }
            if (dragging) {
                // The dragged card is centred on the pointer, 16 px left of it and 22 px above,
                // and is still drawn at its own place too.
                g.drawImage(image(cardAt(dragFrom)), dragX - cardWidth / 2, dragY - cardHeight / 2, Graphics.TOP | Graphics.LEFT);
                g.drawImage(overlayImage, dragX - cardWidth / 2, dragY - cardHeight / 2, Graphics.TOP | Graphics.LEFT);
            }
            if (invalidMoveShown) {
                UiRenderer.drawInfoBox(g, this, "Недопустимый ход!");
            }
            if (message != null) {
                UiRenderer.drawInfoBox(g, this, message);
            }
            UiRenderer.drawTimeBar(g, this, elapsedTime, undoIndex, score);
        }
        drawButtons(g);
        if (won) {
            UiRenderer.drawInfoBox(g, this, "Вы выиграли!");
        }
    }

    private void drawCard(Graphics g, Card c, int t) {
        g.drawImage(image(c), placeX(t), placeY(t), Graphics.TOP | Graphics.LEFT);
        if (selectedTableau == t && selectionBlinkOn) {
            g.drawImage(overlayImage, placeX(t), placeY(t), Graphics.TOP | Graphics.LEFT);
        }
    }

    private Image image(Card c) {
        // Images are cached under the string of rank + suit * 13; a Queen (rank 11) of suit 2 is
        // found under "37".
        return (Image) cardImageCache.get("" + (c.rank + c.suit * 13));
    }

    protected final void hideNotify() {
        pause();
    }

    protected final void showNotify() {
        resume();
    }

    // places: the row of a pyramid place, its card, whether it can be played
    // #######################################################################
    private static int rowOf(int t) {
        // Subtracts each row's size in turn until t lies within row r: for t = 4, 4 - 1 = 3, 3 - 2
        // = 1, and 1 is not past row 2, so place 4 is row 2, card 1.
        int r = 0;
        while (t > r) {
            t -= r + 1;
            r++;
        }
        return r;
    }

    private int placeX(int t) {
        // The stock is at x 20, the turned card and waste at 104 and 176, 72 px apart.
        if (t == STOCK) {
            return 20;
        } else if (t >= TURNED) {
            return 104 + (t - TURNED) * 72;
        }
        int r = rowOf(t);
        // Each row starts 17 px, half a card step, left of the row above, with cards 34 px apart:
        // place 0 is at x 105, place 21 (row 6, card 0) at x 3.
        return 3 + (6 - r) * 17 + (t - r * (r + 1) / 2) * 34;
    }

    private int placeY(int t) {
        // Rows start at y 24, 22 px apart, so row 6 is at y 156.
        return t >= TURNED ? pileY : 24 + rowOf(t) * 22;
    }

    private static Card top(Vector pile) {
        return pile.size() == 0 ? null : (Card) pile.elementAt(pile.size() - 1);
    }

    // a removed pyramid card is null; the save format drops the trailing nulls of a row
    Card cardAt(int t) {
        if (t == TURNED) {
            return top(turnedCards);
        } else if (t == WASTE) {
            return top(wastePile);
        }
        int r = rowOf(t);
        int c = t - r * (r + 1) / 2;
        return c < tableaus[r].size() ? (Card) tableaus[r].elementAt(c) : null;
    }

    boolean exposed(int t) {
        // An empty place is never exposed, so the focus and drags skip removed cards.
        if (cardAt(t) == null) {
            return false;
        }
        int r = rowOf(t);
        if (t >= TURNED || r == 6) {
            return true;
        }
        int below = t + r + 1;  // the place in the next row that covers it from the left
        // Place t of row r is covered by cards c and c + 1 of row r + 1, at t + r + 1 and t + r +
        // 2: place 0 is freed only when places 1 and 2 are both gone.
        return cardAt(below) == null && cardAt(below + 1) == null;
    }

    static int value(Card c) {
        // Ace counts 1 and the rest rank + 1, so a Two is 2, a Queen 12 and a King 13; only a King
        // reaches 13 alone.
        return c.rank == Card.ACE ? 1 : c.rank + 1;
    }

    // gestione della tastiera
    // #######################################################################
    public final synchronized void keyPressed(int keyCode) {
        // a touch flag survives only for the soft keys it produced
        if ((keyCode != -6 && keyCode != -7) || !touchInput) {
            this.touchInput = false;
        }
        // After a win only the left soft key reaches handleKeyPress; while paused both soft keys
        // do.
        if (won && keyCode != -6) {
            return;
        }
        if (paused && keyCode != -6 && keyCode != -7) {
            return;
        }
        // In the pile row fire turns the stock at column 0 and plays the turned card or the waste
        // top at columns 1 and 2.
        if (keyCode == -5) {// fire
            if (focusArea == 0) {
                play(focusColumn);
            } else if (focusColumn == 0) {
                turnStock();
            } else {
                play(TURNED + focusColumn - 1);
            }
        } else if (keyCode == -4 || keyCode == -3) {// right, left
            if (focusArea == 0) {
                // A step of 27 goes back by one, since moveFocus counts modulo 28.
                moveFocus(keyCode == -4 ? 1 : 27);
            } else {
                // Adding 2 modulo 3 steps left, so column 0 wraps to 2.
                focusColumn = (focusColumn + (keyCode == -4 ? 1 : 2)) % 3;
            }
        } else if (keyCode == -1 || keyCode == -2) {// up, down
            // Up and down both switch rows; back in the pyramid the search starts after place 20,
            // so the focus lands on the first exposed card from the bottom row's left end,
            // wrapping upwards if needed.
            focusArea = 1 - focusArea;
            focusColumn = 0;
            if (focusArea == 0) {
                focusColumn = 20;
                moveFocus(1);
            }
        }
        handleKeyPress(keyCode);
        repaint();
    }

    // steps the cursor to the next exposed pyramid card (step 1 forwards, 27 backwards)
    private void moveFocus(int step) {
        // Tries up to 28 places, the last being the focus itself; with no exposed pyramid card the
        // focus stays where it was.
        for (int i = 1; i <= 28; i++) {
            if (exposed((focusColumn + step * i) % 28)) {
                focusColumn = (focusColumn + step * i) % 28;
                return;
            }
        }
    }

    public final void keyReleased(int keyCode) {
    }

    // gestione del tocco
    // #######################################################################
    protected final void pointerPressed(int x, int y) {
        this.touchInput = true;
        // The bottom 40 px hold the soft keys: x below 80 is the left one, x within 80 px of the
        // right edge the right one, and a press between them does nothing.
        if (y > canvasHeight - 30 - 10) {
            if (x < 80) {
                keyPressed(-6);
            } else if (x > canvasWidth - 80) {
                keyPressed(-7);
            }
            return;
        }
        if (won || paused) {
            return;
        }
        // A press only notes the place; pointerReleased decides between a tap and a drop.
        dragFrom = hit(x, y);
        dragging = false;
    }

    protected final void pointerDragged(int x, int y) {
        // Only an exposed card may be dragged, so a press on the stock or on a covered card stays
        // a tap.
        if (dragFrom != -1 && dragFrom != STOCK && exposed(dragFrom)) {
            dragging = true;
            dragX = x;
            dragY = y;
            repaint();
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (dragFrom == -1) {
            return;
        }
        int to = hit(x, y);
        // A release without a drag, or a drop on the same place, acts as a tap: the stock turns,
        // any other place is played.
        if (!dragging || to == dragFrom) {
            if (dragFrom == STOCK) {
                turnStock();
            } else {
                play(dragFrom);
            }
        } else if (to != -1 && to != STOCK) {
            // Clearing the selection lets play(dragFrom) select the dragged card, and the target
            // is played only if that selection took, so a dragged King just removes itself. A drop
            // on the stock or on nothing does nothing.
            selectedTableau = -1;
            play(dragFrom);
            if (selectedTableau == dragFrom) {
                play(to);
            }
        }
        dragFrom = -1;
        dragging = false;
        repaint();
    }

    // the place under (x, y), or -1; lower rows lie over the rows above them
    private int hit(int x, int y) {
        // Scanning down from STOCK finds the piles first, then the pyramid from 27 to 0, so where
        // rows overlap the lower card, drawn on top, is hit. The stock counts by position alone
        // and cardAt is never asked about place 30; empty places and piles are skipped.
        for (int t = STOCK; t >= 0; t--) {
            if ((t == STOCK || cardAt(t) != null) && x >= placeX(t) && x < placeX(t) + cardWidth && y >= placeY(t) && y < placeY(t) + cardHeight) {
                return t;
            }
        }
        return -1;
    }

    // the moves
    // #######################################################################
    // selects a card, or removes it with the card selected before when they make 13, or a King alone
    private void play(int t) {
        // Any play, refused or not, marks the deal as no longer fresh.
        freshDeal = false;
        Card c = cardAt(t);
        if (c == null) {
            return;
        }
        if (!exposed(t)) {
            selectedTableau = -1;
            showInvalidMove();
            return;
        }
        // A King is removed at once, even with another card selected, and the selection is
        // dropped.
        if (value(c) == 13) {
            selectedTableau = -1;
            remove(t, -1);
        } else if (selectedTableau == -1) {
            selectedTableau = t;
            startTableauBlink();
        } else if (selectedTableau == t) {
            selectedTableau = -1;
        } else if (value(c) + value(cardAt(selectedTableau)) == 13) {
            int first = selectedTableau;
            selectedTableau = -1;
            remove(first, t);
        } else {
            selectedTableau = -1;
            showInvalidMove();
        }
        repaint();
    }

    private void remove(int a, int b) {
        // The higher place number is removed first; b is -1 for a lone King and removePlace
        // ignores it.
        if (b > a) {
            removePlace(b);
            removePlace(a);
        } else {
            removePlace(a);
            removePlace(b);
        }
        // A removed card under the focus leaves it on an empty place, so it moves on to the next
        // exposed card.
        if (focusArea == 0 && !exposed(focusColumn)) {
            moveFocus(1);
        }
        if (checkWin()) {
            won = true;
        } else {
            // Only a move that does not win is saved; checkWin has already stored a win's
            // statistics.
            saveRecord();
        }
        repaint();
    }

    private void removePlace(int t) {
        if (t == -1) {
            return;
        }
        score++;
        if (t == TURNED) {
            turnedCards.removeElementAt(turnedCards.size() - 1);
        } else if (t == WASTE) {
            wastePile.removeElementAt(wastePile.size() - 1);
        } else {
            int r = rowOf(t);
            // The place is set to null, not removed, so the row's other cards keep their indices
            // and place numbers.
            tableaus[r].setElementAt(null, t - r * (r + 1) / 2);
        }
    }

    // the turned card goes onto the waste and the next stock card turns up; an empty stock takes the waste back
    private void turnStock() {
        freshDeal = false;
        selectedTableau = -1;
        Card up = top(turnedCards);
        // The waste goes back only when the stock and the turned pile are both empty: with an
        // empty stock and a turned card, one press moves that card to the waste and the next
        // recycles.
        if (stockCards.size() == 0 && up == null) {
            // Recycling is refused once recycleCount reaches recycleLimit, or when the waste is
            // empty.
            if (recycleCount >= recycleLimit || top(wastePile) == null) {
                showInvalidMove();
                return;
            }
            // Waste cards are appended bottom first and the stock turns from index 0, so they come
            // back in the order they were first turned; null entries are skipped.
            for (int i = 0; i < wastePile.size(); i++) {
                if (wastePile.elementAt(i) != null) {
                    stockCards.addElement(wastePile.elementAt(i));
                }
            }
            wastePile.removeAllElements();
            recycleCount++;
        } else {
            // The turned pile is emptied, its top card goes onto the waste and the stock's first
            // card takes its place.
            turnedCards.removeAllElements();
            if (up != null) {
                wastePile.addElement(up);
            }
            if (stockCards.size() != 0) {
                turnedCards.addElement(stockCards.elementAt(0));
                stockCards.removeElementAt(0);
            }
        }
        saveRecord();
        repaint();
    }

    // giocata è stata vinta?
    // #######################################################################
    private boolean checkWin() {
        // The game is won when all 28 pyramid places are empty; stock and waste cards may remain.
        for (int t = 0; t < 28; t++) {
            if (cardAt(t) != null) {
                return false;
            }
        }
        won = true;
        // A win scores 52, whatever removePlace had counted.
        score = 52;
        if (!scoreRecorded) {
            int i = GameStore.loadScoreTime("Pyramid");
            GameStore.saveGamesWon(i, "Pyramid");
            int recordedTime = GameStore.loadShortestTime("Pyramid");
            // A stored time of 0 means none yet, so the first win sets it; later wins replace it
            // only when faster.
            if (recordedTime == 0 || recordedTime > elapsedTime) {
                GameStore.saveShortestTime(elapsedTime, "Pyramid");
            }
            i = GameStore.loadCurrentWinStreak("Pyramid");
            i++;
            GameStore.saveCurrentWinStreak(i, "Pyramid");
            // A win ends any losing streak, and the longest win streak rises when the current one
            // passes it.
            GameStore.saveCurrentLoseStreak(0, "Pyramid");
            int winStreak = GameStore.loadCurrentWinStreak("Pyramid");
            if (winStreak > GameStore.loadLongestWinStreak("Pyramid")) {
                GameStore.saveLongestWinStreak(winStreak, "Pyramid");
            }
            Calendar currentDate = Calendar.getInstance();
            // Calendar.MONTH counts from 0, hence the + 1; the date reads day/month/year.
            String datePlayed = currentDate.get(Calendar.DATE) + "/" + (currentDate.get(Calendar.MONTH) + 1) + "/" + currentDate.get(Calendar.YEAR);
            GameStore.saveHighScore(score, datePlayed, "Pyramid");
            GameStore.deleteGameData("Pyramid");
            scoreRecorded = true;
        }
        return true;
    }
}

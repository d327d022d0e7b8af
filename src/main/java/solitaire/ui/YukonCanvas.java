/*
 * Runs a Yukon solitaire game on a MIDP canvas. It either restores a saved game or deals seven
 * tableau columns, then draws those columns, four foundation slots, the time bar and the soft-key
 * buttons. Key presses and pointer gestures pick a run of cards from one column, then move it onto
 * another column or send a single card to a foundation. The board lives in shared fields: the
 * column vectors, faceDownCounts for each column, and the hover and selection indices. During a
 * move the picked cards sit in suspendedCards until animateDrop or finishDrop appends them to a
 * column. Every move goes through checkWin on the next paint, and checkWin records the statistics
 * once.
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

public final class YukonCanvas extends SolitaireCanvas {
    /**
     * Horizontal pitch of the columns, together with gap. Column c is drawn at x = 2 + gap*c +
     * cursorWidth*c, so with gap 2 column 3 starts at x = 104.
     */
    int cursorWidth = 32;
    /**
     * Vertical pixels that every card adds to a column, whether it is face down or face up.
     * Face-up cards also add cardStep of their column.
     */
    int tableauGap = 3;
    int cardOffset = 18;
    /**
     * Extra vertical pixels for each face-up card, one entry per column. paint resets every entry
     * to 18 and then shrinks the entries of columns too long to fit the screen.
     */
    int[] cardStep = new int[]{cardOffset, cardOffset, cardOffset, cardOffset, cardOffset, cardOffset, cardOffset};
    /**
     * How many cards above the top card the cursor reaches in the hovered column, so 0 covers only
     * the top card. pointerReleased sets it to -1 after a rejected drop, and the next fire press
     * clamps it back to 0.
     */
    int cursorDepth = 0;
    /**
     * Depth of the picked run: a move takes selectionDepth + 1 cards from the end of the selected
     * column.
     */
    int selectionDepth = 0;
    int tableauSpacing = 0;
    Image cursorImage;
    Image emptyImage;
    /**
     * Set while animateDrop runs and cleared at the end of finishDrop and animateDrop. The pointer
     * handlers ignore presses and drags while it is true.
     */
    boolean moveLocked = false;
    /**
     * Cards lifted out of a column for the current move or drag. Index 0 is the card deepest in
     * the column, which is the base of the run that has to match the target column.
     */
    Card[] suspendedCards;
    /**
     * Press position recorded for every picked card. Index 0 drives the drag threshold and the
     * return position on release.
     */
    int[] dragStartX;
    int[] dragStartY;
    /**
     * Current drawing anchor for each dragged card. pointerDragged updates it and paint reads it
     * while dragActive is set.
     */
    int[] suspendX;
    int[] suspendY;
    boolean dragActive = false;
    boolean animating = false;
    /**
     * Position where paint draws suspendedCards while animating is true.
     */
    int animX = 0;
    int animY = 0;
    /**
     * Foundation slot (0 to 3) under the cursor while hoverArea is 0.
     */
    int foundHoverIdx = 0;
    /**
     * Time of the last fire press or tableau tap, with 0 meaning none. A second one within 500 ms
     * on the selected column counts as a double tap.
     */
    long lastTapTime = 0L;
    boolean touchDown = false;
    int dragCount = 0;
    /**
     * 1 while the cursor is on the tableau row, 0 while it is on the foundation row.
     */
    int hoverArea = 1;
    int hoverIdx = 0;
    int gap;
    int tableauY = 80;
    /**
     * drawFoundations writes the y where the tableau area begins into slot 0, and pointerPressed
     * compares taps against it.
     */
    int[] tableauTop = new int[2];
    boolean won = false;
    boolean statsSaved = false;
    boolean imagesLoaded = false;
    /**
     * Result of dealing the deck. Its element 0 holds the array of seven column vectors.
     */
    Vector tableausV;
    /**
     * Number of equal steps that an animated move is split into.
     */
    int animationSteps = 6;

    public YukonCanvas(Solitaire midlet, Display display) {
        super(midlet, display);
        this.hoverArea = 1;
        this.startTime = (int) System.currentTimeMillis();
        // On a fresh deal column n holds n face-down cards under one face-up card.
        this.faceDownCounts = new int[]{0, 1, 2, 3, 4, 5, 6};
        this.gap = 2;
        this.cardImageCache = GameStore.loadCardImages(2);
        // A stored "Yukon" record resumes the saved game. Otherwise the code deals fresh and saves
        // at once, so closing the app right away still resumes this deal.
        if (GameStore.hasStack("Yukon")) {
            this.freshDeal = false;
            this.loadGame();
        } else {
            this.tableausV = GameStore.dealTableau(deck.getCards(), 7);
            this.tableaus = (Vector[]) this.tableausV.elementAt(0);
            this.saveRecord();
        }

        try {
            // Theme numbers are zero-based and the file names are one-based, so theme 0 loads
            // "/cards/2/s1_card.png" and "/s1_back.jpg".
            this.backImage = Image.createImage("/cards/2/s" + (midlet.theme + 1) + "_card.png");
            this.backgroundImage = Image.createImage("/s" + (midlet.theme + 1) + "_back.jpg");
            this.emptyImage = Image.createImage("/cards/2/xCard.png");

            for(int column = 0; column < 7; ++column) {
                for(int row = 0; row < this.tableaus[column].size(); ++row) {
                    Card card = (Card)this.tableaus[column].elementAt(row);
                    // The image cache is keyed by rank + suit * 13 as a string, so a card of rank
                    // 5 and suit 2 uses the key "31".
                    card.image = (Image)this.cardImageCache.get("" + (card.rank + card.suit * 13));
                    this.cursorImage = Image.createImage("/cards/2/color_overlay2.png");
                }
            }
        } catch (IOException e) {
            // A failed image load is only printed; the fields for the images not loaded stay
            // unset.
            System.out.println("IOException" + e);
        }

    }

    protected final void paint(Graphics graphics) {
        // With buttonsOnly set, only the buttons and the overlays are redrawn, and the board, time
        // bar and foundations are left as they are.
        if (!this.buttonsOnly) {
            this.canvasWidth = this.getWidth();
            this.canvasHeight = this.getHeight();

            int column;
            for(column = 0; column < this.cardStep.length; ++column) {
                this.cardStep[column] = 18;
            }

            // Shrink the card step of long columns so they fit on screen
            for(column = 0; column < this.tableaus.length; ++column) {
                // Columns with no face-up cards are skipped, so the division below never divides
                // by zero.
                if (this.tableaus[column].size() - this.faceDownCounts[column] != 0) {
                    // Available height is the canvas height minus the fixed bands, shared among
                    // the face-up cards. With a height of 320, 2 face-down cards and 10 face-up
                    // cards, (320-16-98-30-6-3*3)/10 + 1 = 17, and 17 - 3 = 14 is below 18, so the
                    // column uses a step of 14.
                    int step = (this.canvasHeight - 16 - 98 - 30 - 6 - (this.faceDownCounts[column] + 1) * this.tableauGap) / (this.tableaus[column].size() - this.faceDownCounts[column]) + 1;
                    if (step - this.tableauGap < this.cardStep[column]) {
                        this.cardStep[column] = step - this.tableauGap;
                    }
                }
            }

            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            graphics.setColor(125, 125, 124);
            // The background starts at y = 16, below the band used by the time bar.
            graphics.drawImage(this.backgroundImage, 0, 16, Graphics.TOP | Graphics.LEFT);
            this.drawTableau(graphics, 80);
            // Renderer images are loaded on the first full paint and never again; the Graphics
            // object is attached to the canvas at the same point.
            if (!this.imagesLoaded) {
                UiRenderer.loadImages();
                this.imagesLoaded = true;
                this.attachGraphics(graphics);
            }

            UiRenderer.drawTimeBar(graphics, this, this.elapsedTime, this.moveCount, this.score);
            this.drawFoundations(graphics, 19);
        }

        this.drawButtons(graphics);
        // The win state is recomputed on every paint. On the first success checkWin also writes
        // the statistics.
        this.won = this.checkWin();
        if (this.won) {
            UiRenderer.drawInfoBox(graphics, this, "Вы выиграли!");
        }

        int index;
        // An animated move draws its cards as a small stack with the colour overlay. The spacing
        // comes from column 1's step plus tableauGap.
        if (this.animating) {
            for(index = 0; index < this.suspendedCards.length; ++index) {
                graphics.drawImage(this.suspendedCards[index].image, this.animX, this.animY + (this.cardStep[1] + this.tableauGap) * index, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.cursorImage, this.animX, this.animY + (this.cardStep[1] + this.tableauGap) * index, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (this.dragActive) {
            for(index = 0; index < this.suspendedCards.length; ++index) {
                // Dragged cards are anchored bottom-centre and lifted above the finger by 20 px
                // plus 5 px for each card, so a 3-card run sits 35 px higher.
                graphics.drawImage(this.suspendedCards[index].image, this.suspendX[index], this.suspendY[index] - 20 - this.suspendedCards.length * 5, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawImage(this.cursorImage, this.suspendX[index], this.suspendY[index] - 20 - this.suspendedCards.length * 5, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

        if (this.invalidMoveShown) {
            UiRenderer.drawInfoBox(graphics, this, "Недопустимый ход!");
        }

        if (this.message != null) {
            UiRenderer.drawInfoBox(graphics, this, this.message);
        }

    }

    private void drawTableau(Graphics graphics, int top) {
        // tableauSpacing is the column pitch that pointerPressed divides tap x by; it is refreshed
        // here on every paint.
        this.tableauSpacing = this.gap + this.cursorWidth;

        for(int column = 0; column < 7; ++column) {
            this.tableauY = top;
            // An empty column shows the cursor overlay on its own when it is hovered.
            if (this.hoverArea == 1 && this.hoverIdx == column && this.tableaus[column].size() == 0) {
                graphics.drawImage(this.cursorImage, 2 + this.gap * column + this.cursorWidth * column, 3 + this.tableauY, Graphics.TOP | Graphics.LEFT);
            }

            for(int row = 0; row < this.tableaus[column].size(); ++row) {
                Card card = (Card)this.tableaus[column].elementAt(row);
                int offset = 0;
                // Face-down rows and the first face-up row get no offset. Each later face-up row
                // adds cardStep. With 2 face-down cards, a step of 18, a gap of 3 and top 80, row
                // 4 lands at y = 3 + 80 + 12 + 36 = 131.
                if (row > this.faceDownCounts[column]) {
                    offset = this.cardStep[column] * (row - this.faceDownCounts[column]);
                    // In a compressed column, the card just below the base of the hovered run is
                    // pushed down to a full 18 px. The card the cursor rests on then shows more of
                    // its face.
                    if (this.cardStep[column] < 18 && this.cursorDepth > 0 && row == this.tableaus[column].size() - this.cursorDepth && column == this.hoverIdx) {
                        offset = this.cardStep[column] * (row - this.faceDownCounts[column]) - this.cardStep[column] + 18;
                    }
                }

                graphics.drawImage(row >= this.faceDownCounts[column] ? card.image : this.backImage, 2 + this.gap * column + this.cursorWidth * column, 3 + this.tableauY + this.tableauGap * row + offset, Graphics.TOP | Graphics.LEFT);
                // The cursor overlay covers every card from the base of the hovered run to the
                // end. On the selected column it is left to the blink, except in touch mode while
                // no drag is running.
                if (this.hoverArea == 1 && this.hoverIdx == column && row >= this.tableaus[column].size() - 1 - this.cursorDepth && (this.selectedTableau != this.hoverIdx || this.touchInput && !this.dragActive)) {
                    graphics.drawImage(this.cursorImage, 2 + this.gap * column + this.cursorWidth * column, 3 + this.tableauY + this.tableauGap * row + offset, Graphics.TOP | Graphics.LEFT);
                }

                // The blinking selection overlay covers the picked run only during the on phase of
                // the blink.
                if (this.selectedTableau == column && this.selectionBlinkOn && row >= this.tableaus[column].size() - 1 - this.selectionDepth) {
                    graphics.drawImage(this.cursorImage, 2 + this.gap * column + this.cursorWidth * column, 3 + this.tableauY + this.tableauGap * row + offset, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

    }

    private void drawFoundations(Graphics graphics, int top) {
        // Centres the four foundation slots. For a width of 240, left = (240 - 9 - 128) / 2 = 51.
        // Slot f starts at left + 3f + f * slot width.
        int left = (this.canvasWidth - 9 - 128) / 2;

        for(int foundation = 0; foundation < 4; ++foundation) {
            graphics.drawImage(this.foundations[foundation] == null ? this.emptyImage : this.foundations[foundation].image, left + 3 * foundation + this.emptyImage.getWidth() * foundation, top, Graphics.TOP | Graphics.LEFT);
            if (this.hoverArea == 0 && this.foundHoverIdx == foundation) {
                graphics.drawImage(this.cursorImage, left + 3 * foundation + this.emptyImage.getWidth() * foundation, top, Graphics.TOP | Graphics.LEFT);
            }
        }

        // With top 19 the tableau area begins at y = 71. Pointer presses below that line pick
        // cards from a column.
        this.tableauTop[0] = top + 49 + 3;
    }

    public final synchronized void keyPressed(int keyCode) {
        // Any key other than -6 and -7 leaves touch mode, and so does any key pressed while touch
        // mode is already off. Those two codes, sent by taps on the bottom strip, keep touch mode
        // on.
        if (keyCode != -6 && keyCode != -7 || !this.touchInput) {
            this.touchInput = false;
        }

        // After a win only key -6 is still handled.
        if (!this.won || keyCode == -6) {
            if (keyCode != -5) {
                // Any key other than -5 breaks a double-tap sequence.
                this.lastTapTime = 0L;
            } else {
                // A second fire press within 500 ms counts as a double tap
                if (this.lastTapTime != 0L && System.currentTimeMillis() - this.lastTapTime < 500L && keyCode == -5 && this.selectedTableau == this.hoverIdx) {
                    this.handleDoubleTap();
                    return;
                }

                this.lastTapTime = System.currentTimeMillis();
            }

            int column;
            // A column whose cards are all face down turns its top card up. For example, a size of
            // 3 with 3 face-down cards becomes 2, so row 2 is drawn face up.
            for(column = 0; column < 7; ++column) {
                if (this.faceDownCounts[column] != 0 && this.faceDownCounts[column] == this.tableaus[column].size()) {
                    --this.faceDownCounts[column];
                }
            }

            if (keyCode == -5) {
                // Key -5 with a selection either cancels it, when it is pressed on the same
                // column, or tries to move the picked run onto the hovered column.
                if (this.hoverArea == 1 && this.selectedTableau != -1) {
                    if (this.hoverIdx == this.selectedTableau) {
                        this.selectedTableau = -1;
                        this.repaint();
                        return;
                    }

                    System.out.println("Move ACROSS");
                    this.moveAcross();
                } else if (this.hoverArea == 1 && this.selectedTableau == -1) {
                    this.selectedTableau = this.hoverIdx;
                    // A depth of -1 left by a rejected drop is clamped to 0 before it becomes the
                    // picked run.
                    this.selectionDepth = this.cursorDepth = Math.max(0, this.cursorDepth);
                    this.startTableauBlink();
                } else if (this.hoverArea == 0) {
                    // On the foundation row, the top card of hoverIdx's column goes to the slot
                    // under the cursor, or an invalid-move message is shown.
                    if (!this.moveTopToFoundation()) {
                        this.showInvalidMove();
                    }

                    this.selectedTableau = -1;
                }
            } else if (keyCode == -4) {
                // Key -4 moves the cursor one place to the right, wrapping from the last slot to
                // the first. The cursor depth resets so that the new column starts at its top
                // card.
                this.cursorDepth = 0;
                if (this.hoverArea == 0) {
                    if (this.foundHoverIdx < 3) {
                        ++this.foundHoverIdx;
                    } else {
                        this.foundHoverIdx = 0;
                    }
                } else if (this.hoverIdx < 6) {
                    ++this.hoverIdx;
                } else {
                    this.hoverIdx = 0;
                }
            } else if (keyCode == -3) {
                // Key -3 moves the cursor one place to the left, wrapping from the first slot to
                // the last, and resets the cursor depth.
                this.cursorDepth = 0;
                if (this.hoverArea == 0) {
                    if (this.foundHoverIdx > 0) {
                        --this.foundHoverIdx;
                    } else {
                        this.foundHoverIdx = 3;
                    }
                } else if (this.hoverIdx > 0) {
                    --this.hoverIdx;
                } else {
                    this.hoverIdx = 6;
                }
            } else if (keyCode == -1) {
                // Key -1 with a selection jumps to the foundation row, keeping hoverIdx on the
                // selected column so that moveTopToFoundation reads from it.
                if (this.selectedTableau != -1) {
                    this.hoverArea = 0;
                    this.hoverIdx = this.selectedTableau;
                } else if (this.faceDownCounts[this.hoverIdx] < this.tableaus[this.hoverIdx].size() - 1 - this.cursorDepth) {
                    ++this.cursorDepth;
                }
            } else if (keyCode == -2) {
                if (this.hoverArea == 0) {
                    this.hoverArea = 1;
                } else if (this.cursorDepth != 0) {
                    --this.cursorDepth;
                }
            }

            // The base class gets every key after the local handling, then the screen is
            // repainted.
            this.handleKeyPress(keyCode);
            this.repaint();
        }
    }

    public final void keyReleased(int keyCode) {
    }

    protected final void hideNotify() {
        // A drag still running when the canvas is hidden has already taken its cards out of the
        // column. finishDrop puts them back on selectedTableau before the game pauses.
        if (this.suspendedCards != null && this.dragActive) {
            this.finishDrop(1, 1, 1, 1);
            this.dragActive = false;
        }

        this.pause();
    }

    protected final void showNotify() {
        this.resume();
    }

    protected final void pointerPressed(int x, int y) {
        this.touchDown = true;
        this.dragCount = 0;
        // The same return happens when a new press arrives while an earlier drag is still open.
        if (this.suspendedCards != null && this.dragActive) {
            this.finishDrop(1, 1, 1, 1);
            this.dragActive = false;
        }

        if (!this.moveLocked) {
            this.touchInput = true;
            // Taps on the bottom strip act as the soft keys
            if (y > this.canvasHeight - 30 - 10) {
                // The left 80 px of the strip send key -6 and the right 80 px send key -7; the
                // middle does nothing.
                if (x < 80) {
                    this.keyPressed(-6);
                } else if (x > this.canvasWidth - 80) {
                    this.keyPressed(-7);
                }
            } else {
                // A second tap within 500 ms on the selected column counts as a double tap. The
                // column is tap x divided by the pitch, capped at 6.
                if (this.lastTapTime != 0L && System.currentTimeMillis() - this.lastTapTime < 500L && this.selectedTableau == Math.min(x / this.tableauSpacing, 6)) {
                    this.handleDoubleTap();
                    return;
                }

                this.lastTapTime = System.currentTimeMillis();

                int index;
                for(index = 0; index < 7; ++index) {
                    if (this.faceDownCounts[index] != 0 && this.faceDownCounts[index] == this.tableaus[index].size()) {
                        --this.faceDownCounts[index];
                    }
                }

                // Only taps below the line set by drawFoundations pick cards; taps above it just
                // repaint.
                if (y >= this.tableauTop[0] && y > this.tableauTop[0]) {
                    this.hoverArea = 1;
                    // The pitch comes from drawTableau, so tapping x = 110 with a 34 px pitch
                    // picks column 3.
                    this.hoverIdx = x / this.tableauSpacing;
                    if (this.hoverIdx > 6) {
                        this.hoverIdx = 6;
                    }

                    this.selectedTableau = this.hoverIdx;
                    // Marks the y where the column's cards end. With the line at 71, a size of 5,
                    // 2 face-down cards, a gap of 3 and a step of 18: 71 + 3*21 + 2*3 = 140.
                    int columnBottom = this.tableauTop[0] + (this.tableaus[this.hoverIdx].size() - this.faceDownCounts[this.hoverIdx]) * (this.tableauGap + this.cardStep[this.hoverIdx]) + this.faceDownCounts[this.hoverIdx] * this.tableauGap;
                    this.selectedTableau = this.hoverIdx;
                    // The default depth covers every face-up card; it applies when the tap lies
                    // above every threshold in the scan below.
                    this.cursorDepth = this.tableaus[this.hoverIdx].size() - this.faceDownCounts[this.hoverIdx] - 1;
                    this.selectionDepth = this.tableaus[this.hoverIdx].size() - this.faceDownCounts[this.hoverIdx] - 1;

                    // Scans from the top card upward and takes the first card whose threshold lies
                    // above y - 20. In the example above, a tap at y = 150 gives 130 > 119 at
                    // index 0 (depth 0), while y = 120 fails index 0 and passes index 1 at 98
                    // (depth 1).
                    for(index = 0; index < this.tableaus[this.hoverIdx].size() - this.faceDownCounts[this.hoverIdx]; ++index) {
                        if (y - 20 > columnBottom - (index + 1) * (this.tableauGap + this.cardStep[this.hoverIdx])) {
                            this.cursorDepth = index;
                            this.selectionDepth = index;
                            break;
                        }
                    }

                    // All five arrays are sized to the picked run. The cards stay in the column
                    // until pointerDragged passes the drag threshold.
                    this.suspendedCards = new Card[this.selectionDepth + 1];
                    this.dragStartX = new int[this.selectionDepth + 1];
                    this.dragStartY = new int[this.selectionDepth + 1];
                    this.suspendX = new int[this.selectionDepth + 1];
                    this.suspendY = new int[this.selectionDepth + 1];

                    for(index = 0; index < this.selectionDepth + 1; ++index) {
                        // Fills from the base of the run toward the end of the column, so index 0
                        // is the run's deepest card.
                        int cardIndex = this.tableaus[this.selectedTableau].size() - 1 - this.cursorDepth + index;
                        this.suspendedCards[index] = (Card)this.tableaus[this.selectedTableau].elementAt(cardIndex);
                    }

                    for(index = 0; index < this.suspendedCards.length; ++index) {
                        this.dragStartX[index] = x;
                        // Every card gets the same start y, built from 80, the stack height and
                        // one card image height.
                        this.dragStartY[index] = 80 + (this.tableaus[this.selectedTableau].size() - this.faceDownCounts[this.selectedTableau]) * (this.cardStep[this.hoverIdx] + this.tableauGap) + this.faceDownCounts[this.selectedTableau] * this.tableauGap + this.suspendedCards[0].image.getHeight();
                    }
                }

                this.repaint();
            }

        }
    }

    protected final void pointerDragged(int x, int y) {
        if (this.suspendedCards != null && this.suspendedCards.length != 0) {
            if (this.touchDown) {
                ++this.dragCount;
            }

            // dragCount starts at 0 on each press and only grows, so this branch runs whenever
            // suspended cards exist.
            if (this.dragCount > -1) {
                if (this.moveLocked) {
                    return;
                }

                // Moves inside the bottom strip are ignored so that the cards never overlap the
                // buttons.
                if (y > this.canvasHeight - 30 - 10) {
                    return;
                }

                this.freshDeal = false;
                int index;
                if (this.dragActive) {
                    // Once the drag is live the whole run follows the finger, each card one step
                    // plus gap below the one above it.
                    for(index = 0; index < this.suspendedCards.length; ++index) {
                        this.suspendX[index] = x;
                        this.suspendY[index] = y + (this.cardStep[this.hoverIdx] + this.tableauGap) * index;
                    }
                } else if ((this.dragStartX[0] - x) * (this.dragStartX[0] - x) < 400 && (this.dragStartY[0] - y) * (this.dragStartY[0] - y) < 400) {
                    // Still within 20 px of the press point
                    this.dragActive = false;
                } else if (this.selectedTableau != -1) {
                    // The first move past the threshold removes one card from the column end for
                    // each suspended card. Because the run is the column's tail, removing 3 takes
                    // off exactly those 3 cards.
                    for(index = 0; index < this.suspendedCards.length; ++index) {
                        this.suspendX[index] = x;
                        this.suspendY[index] = y + this.tableauGap * index;
                        if (this.selectedTableau != -1) {
                            this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1);
                        }
                    }

                    this.dragActive = true;
                }

                this.repaint();
            }

        }
    }

    protected final void pointerReleased(int x, int y) {
        this.touchDown = true;
        if (!this.moveLocked) {
            this.repaint();
            if (this.dragActive) {
                int returnX = 0;
                int returnY = 0;

                // Computes where rejected cards would go back to, from the press x with 35 px
                // columns. A press at x = 100 falls in column 2, so returnX = 70; returnY sits 10
                // px below the source stack.
                for(int column = 0; column < 7; ++column) {
                    if (this.dragStartX[0] < 35 * (column + 1)) {
                        int bottom = (this.tableaus[this.selectedTableau].size() - this.faceDownCounts[this.selectedTableau]) * this.cardStep[this.selectedTableau] + (this.tableaus[this.selectedTableau].size() - 1) * this.tableauGap + 16 + 3 + 49;
                        System.out.println("bottom cardH2[pickAt] " + bottom + " " + this.cardStep[this.selectedTableau]);
                        returnX = 35 * column;
                        returnY = bottom + 10;
                        break;
                    }
                }

                System.out.println("p q " + returnX + " " + returnY);
                this.dragActive = false;

                int column;
                // The drop column is the first one whose right edge 34*(c+1) reaches x. A release
                // past every edge keeps the earlier hoverIdx.
                for(column = 0; column < 7; ++column) {
                    if (x <= this.gap * (column + 1) + this.cursorWidth * (column + 1)) {
                        this.hoverIdx = column;
                        break;
                    }
                }

                int savedHoverIdx = this.hoverIdx;
                // Releases above y = 130 aim at the foundations. With left = 51 the slot limits
                // are x < 85, 120, 155 and 190.
                if (y < 130) {
                    int left = (this.canvasWidth - 9 - 128) / 2;
                    if (x < left + 32 + 3 - 1) {
                        this.hoverIdx = 0;
                    } else if (x < left + 70 - 1) {
                        this.hoverIdx = 1;
                    } else if (x < left + 105 - 1) {
                        this.hoverIdx = 2;
                    } else if (x < left + 140 - 1) {
                        this.hoverIdx = 3;
                    }

                    // A foundation accepts a single card only. A run, a release right of the last
                    // slot or a rejected card falls back to a column drop on the saved column. If
                    // that also fails, finishDrop returns the cards to their source.
                    if (this.suspendedCards.length > 1 || x >= left + 140 - 1 || !this.moveToFoundation()) {
                        this.hoverIdx = savedHoverIdx;
                        if (!this.dropDragged()) {
                            this.cursorDepth = -1;
                            this.finishDrop(x - this.cursorImage.getWidth() / 2, y - 20 - 49 - 20, returnX, returnY);
                        }
                    }
                } else if (!this.dropDragged()) {
                    // Below the foundations only a column drop is tried, and a rejection puts the
                    // run back the same way.
                    System.out.println("DROP ACROSS");
                    this.cursorDepth = -1;
                    this.finishDrop(x - this.cursorImage.getWidth() / 2, y - 20 - 49 - 20, returnX, returnY);
                } else {
                    // After a successful column drop, any column whose cards are now all face down
                    // turns its top card up.
                    for(int index = 0; index < 7; ++index) {
                        if (this.faceDownCounts[index] != 0 && this.faceDownCounts[index] == this.tableaus[index].size()) {
                            --this.faceDownCounts[index];
                        }
                    }
                }
            }

        }
    }

    private void handleDoubleTap() {
        // Does nothing when the cursor is on an empty tableau column. Otherwise a single picked
        // card tries the foundations first, and a run, or a card no foundation takes, tries every
        // column.
        if (this.hoverIdx < 0 || this.tableaus[this.hoverIdx].size() != 0 || this.hoverArea != 1) {
            System.out.println("PickIndex " + this.selectionDepth);
            this.freshDeal = false;
            if (this.selectionDepth != 0 || !this.moveTopToAnyFoundation()) {
                this.moveToAnyColumn();
            }

        }
    }

    /**
     * Used for drag releases, where the card has already left its column, so putting it on
     * foundation hoverIdx completes the move. An Ace needs an empty slot; any other card needs the
     * next rank of the same suit.
     */
    private boolean moveToFoundation() {
        boolean moved = false;
        if (this.selectedTableau == -1) {
            return false;
        }

        Card card = this.suspendedCards[0];
        if (this.suspendedCards.length != 0 && card.rank == Card.ACE && this.foundations[this.hoverIdx] == null) {
            this.foundations[this.hoverIdx] = card;
            ++this.score;
            if (this.faceDownCounts[this.selectedTableau] != 0 && this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size()) {
                --this.faceDownCounts[this.selectedTableau];
            }

            // Clearing the selection keeps finishDrop or a later drop from adding the card back to
            // its column.
            this.selectedTableau = -1;
            this.saveRecord();
            moved = true;
        } else if (this.suspendedCards.length != 0 && this.foundations[this.hoverIdx] != null && canAppendFoundationSuit(this.suspendedCards[0], this.foundations[this.hoverIdx])) {
            this.foundations[this.hoverIdx] = card;
            ++this.score;
            if (this.faceDownCounts[this.selectedTableau] != 0 && this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size()) {
                --this.faceDownCounts[this.selectedTableau];
            }

            this.selectedTableau = -1;
            moved = true;
            this.saveRecord();
        }

        this.repaint();
        return moved;
    }

    /**
     * True when card is one rank below target or the target is empty. The Ace-on-Two case is
     * tested separately, so it holds whatever value Card.ACE has.
     */
    private static boolean isDescendingRank(Card card, Card target) {
        if (target == null) {
            return true;
        } else if (card.rank == Card.ACE && target.rank == Card.TWO) {
            return true;
        } else {
            return card.rank == target.rank - 1;
        }
    }

    /**
     * Tableau rule for joining a column: one rank lower and the opposite colour, with an empty
     * target accepting anything here.
     */
    private static boolean isDescendingAlternating(Card card, Card target) {
        if (target == null) {
            return true;
        } else if (card.rank == Card.ACE && target.rank == Card.TWO && card.color != target.color) {
            return true;
        } else {
            return card.rank == target.rank - 1 && card.color != target.color;
        }
    }

    /**
     * Foundation rule: an empty slot takes only an Ace, and after that each card must be the next
     * rank of the same suit.
     */
    private static boolean canAppendFoundationSuit(Card card, Card top) {
        if (top == null && card.rank != Card.ACE) {
            return false;
        } else if (top == null && card.rank == Card.ACE) {
            return true;
        } else if (card.rank == Card.TWO && top.rank == Card.ACE && card.suit == top.suit) {
            return true;
        } else {
            return card.rank - 1 == top.rank && card.suit == top.suit;
        }
    }

    /**
     * Applies isDescendingRank to each adjacent pair of the picked run, taking the earlier card
     * first. A depth of 2 on a column of size 8 checks the pairs (5, 6) and (6, 7).
     */
    private boolean isPickRunValid() {
        for(int index = 0; index < this.cursorDepth; ++index) {
            int cardIndex = this.tableaus[this.selectedTableau].size() - 1 - this.cursorDepth + index;
            if (!isDescendingRank((Card)this.tableaus[this.selectedTableau].elementAt(cardIndex), (Card)this.tableaus[this.selectedTableau].elementAt(cardIndex + 1))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks the dragged run pairwise, requiring each card to sit one rank below the card before
     * it in suspendedCards.
     */
    private boolean isDraggedRunValid() {
        for(int index = 0; index < this.suspendedCards.length - 1; ++index) {
            Card upper = this.suspendedCards[index];
            Card lower = this.suspendedCards[index + 1];
            System.out.println("1Card A" + lower.rank + lower.suit);
            System.out.println("1Card B" + upper.rank + upper.suit);
            if (!isDescendingRank(lower, upper)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same as isDescendingAlternating but without the separate Ace-on-Two case. Here it serves as
     * the test that checkWin applies to each adjacent pair.
     */
    private static boolean isDescendingAlternatingNoWrap(Card card, Card target) {
        if (target == null) {
            return true;
        } else {
            return card.rank == target.rank - 1 && card.color != target.color;
        }
    }

    /**
     * Keypad move of the picked run from selectedTableau to hoverIdx. An empty target takes only a
     * run whose base is a King. A non-empty target needs the base one rank below its top card and
     * of the opposite colour. If neither column case applies, the method returns with nothing
     * changed and no message.
     */
    private void moveAcross() {
        int moved = 0;
        System.out.println("Move ACROSS+1");
        if (this.tableaus[this.selectedTableau] == null) {
            return;
        }

        int fromOffset;
        int toOffset;
        // Multi-card King run into an empty column.
        if (this.selectedTableau != -1 && this.tableaus[this.selectedTableau].size() != 0 && this.tableaus[this.hoverIdx].size() == 0 && this.selectionDepth != 0 && ((Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - this.selectionDepth)).rank == Card.KING) {
            System.out.println("Move ACROSS 2");
            this.suspendedCards = new Card[this.selectionDepth + 1];

            // Each removal shrinks the column, so the index stays the same. With a size of 8 and a
            // depth of 2, position 5 is removed three times and the cards are collected in their
            // original order.
            for(int index = 0; index < this.selectionDepth + 1; ++index) {
                Card card = (Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - (this.selectionDepth - index));
                this.suspendedCards[index] = card;
                this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1 - (this.selectionDepth - index));
            }

            if (this.tableaus[this.selectedTableau].size() == this.faceDownCounts[this.selectedTableau] && this.tableaus[this.selectedTableau].size() != 0) {
                --this.faceDownCounts[this.selectedTableau];
            }

            // The pixel start and end of the move go to animateDrop. animateDrop sets
            // selectedTableau to hoverIdx and appends suspendedCards there.
            fromOffset = this.cardStep[this.selectedTableau] * (this.tableaus[this.selectedTableau].size() - this.faceDownCounts[this.selectedTableau]);
            toOffset = this.cardStep[this.hoverIdx] * (this.tableaus[this.hoverIdx].size() - this.faceDownCounts[this.hoverIdx]);
            this.animateDrop(0 + this.gap * this.selectedTableau + this.cursorWidth * this.selectedTableau, this.tableauY + this.tableauGap * this.tableaus[this.selectedTableau].size() + fromOffset, 0 + this.gap * this.hoverIdx + this.cursorWidth * this.hoverIdx, this.tableauY + this.tableauGap * this.tableaus[this.hoverIdx].size() + toOffset);
            this.selectedTableau = -1;
        } else if (this.selectedTableau != -1 && this.tableaus[this.selectedTableau].size() != 0 && this.tableaus[this.hoverIdx].size() == 0 && ((Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - this.selectionDepth)).rank == Card.KING) {
            System.out.println("Move ACROSS 3");
            Card card = (Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1);
            this.suspendedCards = new Card[1];
            this.suspendedCards[0] = card;
            this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1);
            if (this.tableaus[this.selectedTableau].size() == this.faceDownCounts[this.selectedTableau] && this.tableaus[this.selectedTableau].size() != 0) {
                --this.faceDownCounts[this.selectedTableau];
            }

            fromOffset = this.cardStep[this.selectedTableau] * (this.tableaus[this.selectedTableau].size() - this.faceDownCounts[this.selectedTableau]);
            toOffset = this.cardStep[this.hoverIdx] * (this.tableaus[this.hoverIdx].size() - this.faceDownCounts[this.hoverIdx]);
            this.animateDrop(0 + this.gap * this.selectedTableau + this.cursorWidth * this.selectedTableau, this.tableauY + this.tableauGap * this.tableaus[this.selectedTableau].size() + fromOffset, 0 + this.gap * this.hoverIdx + this.cursorWidth * this.hoverIdx, this.tableauY + this.tableauGap * this.tableaus[this.hoverIdx].size() + toOffset);
            this.selectedTableau = -1;
            this.repaint();
        } else {
            if (this.tableaus[this.hoverIdx].size() != 0 && this.tableaus[this.selectedTableau].size() != 0) {
                int pickIndex = this.selectionDepth == 0 ? this.tableaus[this.selectedTableau].size() - 1 : this.tableaus[this.selectedTableau].size() - 1 - this.selectionDepth;
                Card picked = (Card)this.tableaus[this.selectedTableau].elementAt(pickIndex);
                Card target = (Card)this.tableaus[this.hoverIdx].elementAt(this.tableaus[this.hoverIdx].size() - 1);
                // Single top card onto a matching card.
                if (this.tableaus[this.selectedTableau].size() != 0 && this.selectedTableau != -1 && isDescendingAlternating(picked, target) && this.selectionDepth == 0) {
                    System.out.println("Move ACROSS 4");
                    Card card = (Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1);
                    this.suspendedCards = new Card[1];
                    this.suspendedCards[0] = card;
                    this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1);
                    if (this.faceDownCounts[this.selectedTableau] != 0 && this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size()) {
                        --this.faceDownCounts[this.selectedTableau];
                    }

                    fromOffset = this.cardStep[this.selectedTableau] * (this.tableaus[this.selectedTableau].size() - this.faceDownCounts[this.selectedTableau]);
                    toOffset = this.cardStep[this.hoverIdx] * (this.tableaus[this.hoverIdx].size() - this.faceDownCounts[this.hoverIdx]);
                    this.animateDrop(0 + this.gap * this.selectedTableau + this.cursorWidth * this.selectedTableau, this.tableauY + this.tableauGap * this.tableaus[this.selectedTableau].size() + fromOffset, 0 + this.gap * this.hoverIdx + this.cursorWidth * this.hoverIdx, this.tableauY + this.tableauGap * this.tableaus[this.hoverIdx].size() + toOffset);
                    moved = 1;
                } else if (this.tableaus[this.selectedTableau].size() != 0 && this.selectedTableau != -1 && isDescendingAlternating(picked, target) && this.selectionDepth > 0 && this.isPickRunValid()) {
                    this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1);
                    this.suspendedCards = new Card[this.selectionDepth + 1];

                    // As in the King branch, the shrinking column keeps cardIndex constant: with a
                    // size of 8 and a depth of 2 it is 5 on every pass.
                    for(int index = 0; index < this.selectionDepth + 1; ++index) {
                        int cardIndex = this.tableaus[this.selectedTableau].size() - 1 - this.selectionDepth + index;
                        this.suspendedCards[index] = (Card)this.tableaus[this.selectedTableau].elementAt(cardIndex);
                        this.tableaus[this.selectedTableau].removeElementAt(cardIndex);
                    }

                    if (this.faceDownCounts[this.selectedTableau] != 0 && this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size()) {
                        --this.faceDownCounts[this.selectedTableau];
                    }

                    moved = 1;
                    fromOffset = this.cardStep[this.selectedTableau] * (this.tableaus[this.selectedTableau].size() - this.faceDownCounts[this.selectedTableau]);
                    toOffset = this.cardStep[this.hoverIdx] * (this.tableaus[this.hoverIdx].size() - this.faceDownCounts[this.hoverIdx]);
                    this.animateDrop(0 + this.gap * this.selectedTableau + this.cursorWidth * this.selectedTableau, this.tableauY + this.tableauGap * this.tableaus[this.selectedTableau].size() + fromOffset, 0 + this.gap * this.hoverIdx + this.cursorWidth * this.hoverIdx, this.tableauY + this.tableauGap * this.tableaus[this.hoverIdx].size() + toOffset);
                }

                if (this.tableaus[this.selectedTableau].size() == this.faceDownCounts[this.selectedTableau] && this.tableaus[this.selectedTableau].size() != 0) {
                    --this.faceDownCounts[this.selectedTableau];
                }

                this.selectedTableau = -1;
                // A non-empty target that fits neither branch reports an invalid move; the
                // selection is already cleared.
                if (moved == 0) {
                    this.showInvalidMove();
                }

                this.repaint();
            }

        }
    }

    /**
     * Tries columns 0 to 6 in order as the target, using hoverIdx as the loop variable because the
     * helpers read it. The first column that accepts the picked run gets it, and the King cases
     * return at once.
     */
    private void moveToAnyColumn() {
        int moved = 0;
        this.freshDeal = false;
        int savedHoverIdx = this.hoverIdx;

        for(int column = 0; column < 7; ++column) {
            this.hoverIdx = column;
            // Multi-card King run into the first empty column.
            if (this.selectedTableau != -1 && this.tableaus[this.selectedTableau].size() != 0 && this.tableaus[this.hoverIdx].size() == 0 && this.selectionDepth != 0 && ((Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - this.selectionDepth)).rank == Card.KING) {
                System.out.println("HERE 1");
                this.suspendedCards = new Card[this.selectionDepth + 1];

                for(int index = 0; index < this.selectionDepth + 1; ++index) {
                    int cardIndex = this.tableaus[this.selectedTableau].size() - 1 - (this.selectionDepth - index);
                    Card card = (Card)this.tableaus[this.selectedTableau].elementAt(cardIndex);
                    this.suspendedCards[index] = card;
                    this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1 - (this.selectionDepth - index));
                }

                int fromOffset = this.cardStep[this.selectedTableau] * (this.tableaus[this.selectedTableau].size() - this.faceDownCounts[this.selectedTableau]);
                int toOffset = this.cardStep[this.hoverIdx] * (this.tableaus[this.hoverIdx].size() - this.faceDownCounts[this.hoverIdx]);
                this.animateDrop(0 + this.gap * this.selectedTableau + this.cursorWidth * this.selectedTableau, this.tableauY + this.tableauGap * this.tableaus[this.selectedTableau].size() + fromOffset, 0 + this.gap * this.hoverIdx + this.cursorWidth * this.hoverIdx, this.tableauY + this.tableauGap * this.tableaus[this.hoverIdx].size() + toOffset);
                if (this.tableaus[this.selectedTableau].size() == this.faceDownCounts[this.selectedTableau] && this.tableaus[this.selectedTableau].size() != 0) {
                    --this.faceDownCounts[this.selectedTableau];
                }

                this.selectedTableau = -1;
                return;
            }

            // Lone King into the first empty column.
            if (this.selectedTableau != -1 && this.tableaus[this.selectedTableau].size() != 0 && this.tableaus[this.hoverIdx].size() == 0 && this.selectionDepth == 0 && ((Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - this.selectionDepth)).rank == Card.KING) {
                System.out.println("HERE 2");
                Card card = (Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1);
                this.suspendedCards = new Card[1];
                this.suspendedCards[0] = card;
                this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1);
                if (this.tableaus[this.selectedTableau].size() == this.faceDownCounts[this.selectedTableau] && this.tableaus[this.selectedTableau].size() != 0) {
                    --this.faceDownCounts[this.selectedTableau];
                }

                int fromOffset = this.cardStep[this.selectedTableau] * (this.tableaus[this.selectedTableau].size() - this.faceDownCounts[this.selectedTableau]);
                int toOffset = this.cardStep[this.hoverIdx] * (this.tableaus[this.hoverIdx].size() - this.faceDownCounts[this.hoverIdx]);
                this.animateDrop(0 + this.gap * this.selectedTableau + this.cursorWidth * this.selectedTableau, this.tableauY + this.tableauGap * this.tableaus[this.selectedTableau].size() - 1 + fromOffset, 0 + this.gap * this.hoverIdx + this.cursorWidth * this.hoverIdx, this.tableauY + this.tableauGap * this.tableaus[this.hoverIdx].size() + toOffset);
                this.selectedTableau = -1;
                this.repaint();
                return;
            }

            // For non-empty columns the base card must be one rank below the column's top card and
            // of the opposite colour.
            if (this.tableaus[this.hoverIdx].size() != 0) {
                int pickIndex = this.selectionDepth == 0 ? this.tableaus[this.selectedTableau].size() - 1 : this.tableaus[this.selectedTableau].size() - 1 - this.selectionDepth;
                Card picked = (Card)this.tableaus[this.selectedTableau].elementAt(pickIndex);
                Card target = (Card)this.tableaus[this.hoverIdx].elementAt(this.tableaus[this.hoverIdx].size() - 1);
                if (this.tableaus[this.selectedTableau].size() != 0 && this.selectedTableau != -1 && isDescendingAlternating(picked, target) && this.selectionDepth == 0) {
                    System.out.println("HERE 3");
                    Card card = (Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1);
                    this.suspendedCards = new Card[1];
                    this.suspendedCards[0] = card;
                    this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1);
                    if (this.faceDownCounts[this.selectedTableau] != 0 && this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size()) {
                        --this.faceDownCounts[this.selectedTableau];
                    }

                    int fromOffset = this.cardStep[this.selectedTableau] * (this.tableaus[this.selectedTableau].size() - this.faceDownCounts[this.selectedTableau]);
                    int toOffset = this.cardStep[this.hoverIdx] * (this.tableaus[this.hoverIdx].size() - this.faceDownCounts[this.hoverIdx]);
                    this.animateDrop(0 + this.gap * this.selectedTableau + this.cursorWidth * this.selectedTableau, this.tableauY + this.tableauGap * this.tableaus[this.selectedTableau].size() + fromOffset, 0 + this.gap * this.hoverIdx + this.cursorWidth * this.hoverIdx, this.tableauY + this.tableauGap * this.tableaus[this.hoverIdx].size() + toOffset);
                    moved = 1;
                    break;
                }

                if (this.tableaus[this.selectedTableau].size() != 0 && this.selectedTableau != -1 && isDescendingAlternating(picked, target) && this.selectionDepth > 0) {
                    System.out.println("HERE 4");
                    this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1);
                    this.suspendedCards = new Card[this.selectionDepth + 1];

                    for(int index = 0; index < this.selectionDepth + 1; ++index) {
                        int cardIndex = this.tableaus[this.selectedTableau].size() - 1 - this.selectionDepth + index;
                        this.suspendedCards[index] = (Card)this.tableaus[this.selectedTableau].elementAt(cardIndex);
                        this.tableaus[this.selectedTableau].removeElementAt(cardIndex);
                    }

                    if (this.faceDownCounts[this.selectedTableau] != 0 && this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size()) {
                        --this.faceDownCounts[this.selectedTableau];
                    }

                    moved = 1;
                    int fromOffset = this.cardStep[this.selectedTableau] * (this.tableaus[this.selectedTableau].size() - this.faceDownCounts[this.selectedTableau]);
                    int toOffset = this.cardStep[this.hoverIdx] * (this.tableaus[this.hoverIdx].size() - this.faceDownCounts[this.hoverIdx]);
                    this.animateDrop(0 + this.gap * this.selectedTableau + this.cursorWidth * this.selectedTableau, this.tableauY + this.tableauGap * this.tableaus[this.selectedTableau].size() + fromOffset, 0 + this.gap * this.hoverIdx + this.cursorWidth * this.hoverIdx, this.tableauY + this.tableauGap * this.tableaus[this.hoverIdx].size() + toOffset);
                    break;
                }
            }
        }

        // The source column turns its new top card up if only hidden cards are left.
        if (this.tableaus[this.selectedTableau].size() == this.faceDownCounts[this.selectedTableau] && this.tableaus[this.selectedTableau].size() != 0) {
            --this.faceDownCounts[this.selectedTableau];
        }

        // With no valid target the cursor goes back to its column and an invalid-move message is
        // shown.
        if (moved == 0) {
            this.hoverIdx = savedHoverIdx;
            this.selectedTableau = -1;
            this.showInvalidMove();
        } else {
            System.gc();
        }

        System.out.println("trtttrtt:" + this.selectedTableau);
        this.selectedTableau = -1;
        this.repaint();
    }

    /**
     * Puts suspendedCards back without saving: onto selectedTableau if set, otherwise onto
     * selectedFoundation. It then clears both selections and unlocks input. The coordinates only
     * set animX and animY.
     */
    private void finishDrop(int fromX, int fromY, int toX, int toY) {
        System.out.println("HERE X1");
        int deltaY = toY - fromY;
        int deltaX = toX - fromX;
        int stepY = deltaY / this.animationSteps;
        int stepX = deltaX / this.animationSteps;
        int restX = deltaX - stepX * this.animationSteps;
        int restY = deltaY - stepY * this.animationSteps;
        this.animX = fromX + restX;
        this.animY = fromY + restY;
        this.animating = true;
        System.out.println("HERE X2");
        this.animating = false;

        for(int index = 0; index < this.suspendedCards.length; ++index) {
            if (this.selectedTableau != -1) {
                this.tableaus[this.selectedTableau].addElement(this.suspendedCards[index]);
            } else if (this.selectedFoundation != -1) {
                this.foundations[this.selectedFoundation] = this.suspendedCards[index];
            }
        }

        this.selectedTableau = -1;
        this.selectedFoundation = -1;
        this.repaint();
        this.moveLocked = false;
    }

    /**
     * Completes a move. It locks input, makes hoverIdx the destination, appends suspendedCards
     * there, saves the game and unlocks. A call made while input is locked does nothing.
     */
    private void animateDrop(int fromX, int fromY, int toX, int toY) {
        if (!this.moveLocked) {
            this.moveLocked = true;
            int step = 0;
            this.selectedTableau = this.hoverIdx;
            System.out.println("HERE X1" + this.selectedTableau);
            int deltaY = toY - fromY;
            int deltaX = toX - fromX;
            int stepY = deltaY / this.animationSteps;
            int stepX = deltaX / this.animationSteps;
            // The remainder is applied first, so that after the steps the position ends at the
            // target. From 0 to 100 in 6 steps: stepX = 16, restX = 4, and 4 + 6*16 = 100.
            int restX = deltaX - stepX * this.animationSteps;
            int restY = deltaY - stepY * this.animationSteps;
            this.animX = fromX + restX;
            this.animY = fromY + restY;
            this.animating = true;

            for(; step < this.animationSteps; ++step) {
                this.animX += stepX;
                this.animY += stepY;
            }

            System.out.println("HERE X2" + this.selectedTableau + "draggedImage.length" + this.suspendedCards.length);
            this.animating = false;

            for(int index = 0; index < this.suspendedCards.length; ++index) {
                if (this.selectedTableau != -1) {
                    this.tableaus[this.selectedTableau].addElement(this.suspendedCards[index]);
                } else if (this.selectedFoundation != -1) {
                    this.foundations[this.selectedFoundation] = this.suspendedCards[index];
                }
            }

            this.saveRecord();
            System.out.println("DONE SAVE");
            System.out.println("DONE SAVE2");
            this.repaint();
            this.moveLocked = false;
            System.out.println("DONE SAVE3");
        }
    }

    /**
     * Drops the dragged run on column hoverIdx. The cards already left their source in
     * pointerDragged, so success only appends them, turns the source's new top card up and saves.
     * Returning false lets the caller put them back.
     */
    private boolean dropDragged() {
        System.out.println("DROP ACROSS++++1");
        boolean moved = false;
        if (this.suspendedCards.length == 0) {
            System.out.println("DROP ACROSS????");
            return false;
        } else {
            // A King-based run is placed on an empty column, appending selectionDepth + 1 cards.
            if (this.selectedTableau != -1 && this.suspendedCards.length != 0 && this.tableaus[this.hoverIdx].size() == 0 && this.suspendedCards.length != 0 && this.suspendedCards[0].rank == Card.KING) {
                System.out.println("DROP ACROSS 1");

                for(int index = 0; index < this.selectionDepth + 1; ++index) {
                    Card card = this.suspendedCards[index];
                    this.tableaus[this.hoverIdx].addElement(card);
                }

                if (this.faceDownCounts[this.selectedTableau] != 0 && this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size()) {
                    --this.faceDownCounts[this.selectedTableau];
                }

                this.saveRecord();
                this.selectedTableau = -1;
                System.gc();
                return true;
            } else if (this.selectedTableau != -1 && this.suspendedCards.length != 0 && this.tableaus[this.hoverIdx].size() == 0 && this.suspendedCards[0].rank == Card.KING) {
                System.out.println("DROP ACROSS 2");
                Card card = this.suspendedCards[0];
                this.tableaus[this.hoverIdx].addElement(card);
                this.saveRecord();
                this.selectedTableau = -1;
                this.repaint();
                System.gc();
                return true;
            } else if (this.tableaus[this.hoverIdx].size() == 0) {
                return false;
            } else {
                if (this.selectionDepth == 0) {
                }

                Card dragged = this.suspendedCards[0];
                Card target = (Card)this.tableaus[this.hoverIdx].elementAt(this.tableaus[this.hoverIdx].size() - 1);
                System.out.println("descendingAlternating" + isDescendingAlternating(dragged, target));
                System.out.println("&dndDescendingMultiple()" + this.isDraggedRunValid());
                System.out.println("Card A" + dragged.rank + dragged.suit);
                System.out.println("Card B" + target.rank + target.suit);
                // A depth of 0 places one card and a larger depth places the whole run. Both need
                // the base to be one rank below the target's top card and of the opposite colour.
                if (this.suspendedCards.length != 0 && this.selectedTableau != -1 && isDescendingAlternating(dragged, target) && this.selectionDepth == 0) {
                    Card card = this.suspendedCards[0];
                    this.tableaus[this.hoverIdx].addElement(card);
                    if (this.faceDownCounts[this.selectedTableau] != 0 && this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size()) {
                        --this.faceDownCounts[this.selectedTableau];
                    }

                    this.saveRecord();
                    moved = true;
                    this.selectedTableau = -1;
                } else if (this.suspendedCards.length != 0 && this.selectedTableau != -1 && isDescendingAlternating(dragged, target) && this.selectionDepth > 0) {
                    System.out.println("DROP ACROSS 4");

                    for(int index = 0; index < this.selectionDepth + 1; ++index) {
                        Card card = this.suspendedCards[index];
                        this.tableaus[this.hoverIdx].addElement(card);
                    }

                    if (this.faceDownCounts[this.selectedTableau] != 0 && this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size()) {
                        --this.faceDownCounts[this.selectedTableau];
                    }

                    this.saveRecord();
                    this.selectedTableau = -1;
                    moved = true;
                }

                System.out.println("DROP ACROSS end");
                this.repaint();
                if (moved) {
                    System.gc();
                }

                return moved;
            }
        }
    }

    /**
     * Sends the top card of column hoverIdx to the first of the four foundations that accepts it.
     * An empty column returns false before anything is checked.
     */
    private boolean moveTopToAnyFoundation() {
        boolean moved = false;
        Card next = null;

        for(int foundation = 0; foundation < 4; ++foundation) {
            // The card each foundation accepts next
            if (this.foundations[foundation] == null) {
                // An empty slot asks for any Ace. Suit 0 is only filler, because the Ace test
                // below compares rank alone.
                next = new Card(Card.ACE, 0);
            } else {
                next = new Card(this.foundations[foundation].rank, this.foundations[foundation].suit);
                // A filled slot asks for the same suit one rank higher, with the step from Ace to
                // Two handled on its own.
                if (next.rank == Card.ACE) {
                    next.rank = Card.TWO;
                } else {
                    next.rank = next.rank + 1;
                }
            }

            if (this.tableaus[this.hoverIdx].size() == 0) {
                return false;
            }

            Card top = (Card)this.tableaus[this.hoverIdx].elementAt(this.tableaus[this.hoverIdx].size() - 1);
            if (next.rank == Card.ACE) {
                if (top.rank == Card.ACE) {
                    this.foundations[foundation] = top;
                    this.tableaus[this.hoverIdx].removeElementAt(this.tableaus[this.hoverIdx].size() - 1);
                    ++this.score;

                    for(int column = 0; column < 7; ++column) {
                        if (this.faceDownCounts[column] != 0 && this.faceDownCounts[column] == this.tableaus[column].size()) {
                            --this.faceDownCounts[column];
                        }
                    }

                    this.selectedTableau = -1;
                    this.selectionBlinkOn = false;
                    this.saveRecord();
                    moved = true;
                    break;
                }
            } else if (top.rank == next.rank && top.suit == next.suit) {
                this.foundations[foundation] = top;
                this.tableaus[this.hoverIdx].removeElementAt(this.tableaus[this.hoverIdx].size() - 1);
                ++this.score;

                for(int column = 0; column < 7; ++column) {
                    if (this.faceDownCounts[column] != 0 && this.faceDownCounts[column] == this.tableaus[column].size()) {
                        --this.faceDownCounts[column];
                    }
                }

                moved = true;
                this.selectedTableau = -1;
                this.selectionBlinkOn = false;
                this.saveRecord();
                break;
            }
        }

        // A successful move may finish the board, so the win is checked here as well as in paint.
        if (this.checkWin()) {
            this.won = true;
            this.repaint();
        }

        for(int column = 0; column < 7; ++column) {
            if (this.faceDownCounts[column] != 0 && this.faceDownCounts[column] == this.tableaus[column].size()) {
                --this.faceDownCounts[column];
            }
        }

        this.repaint();
        return moved;
    }

    /**
     * Same rule as moveTopToAnyFoundation, but only for the slot under the foundation cursor. It
     * reads the top card of column hoverIdx, which keyPressed set to the selected column.
     */
    private boolean moveTopToFoundation() {
        boolean moved = false;
        Card next = null;
        int foundation = this.foundHoverIdx;
        if (this.foundations[foundation] == null) {
            next = new Card(Card.ACE, 0);
        } else {
            next = new Card(this.foundations[foundation].rank, this.foundations[foundation].suit);
            if (next.rank == Card.ACE) {
                next.rank = Card.TWO;
            } else {
                next.rank = next.rank + 1;
            }
        }

        if (this.tableaus[this.hoverIdx].size() == 0) {
            return false;
        } else {
            Card top = (Card)this.tableaus[this.hoverIdx].elementAt(this.tableaus[this.hoverIdx].size() - 1);
            if (next.rank == Card.ACE) {
                if (top.rank == Card.ACE) {
                    this.foundations[foundation] = top;
                    this.tableaus[this.hoverIdx].removeElementAt(this.tableaus[this.hoverIdx].size() - 1);
                    ++this.score;

                    for(int column = 0; column < 7; ++column) {
                        if (this.faceDownCounts[column] != 0 && this.faceDownCounts[column] == this.tableaus[column].size()) {
                            --this.faceDownCounts[column];
                        }
                    }

                    this.saveRecord();
                    moved = true;
                }
            } else if (top.rank == next.rank && top.suit == next.suit) {
                this.foundations[foundation] = top;
                this.tableaus[this.hoverIdx].removeElementAt(this.tableaus[this.hoverIdx].size() - 1);
                ++this.score;

                for(int column = 0; column < 7; ++column) {
                    if (this.faceDownCounts[column] != 0 && this.faceDownCounts[column] == this.tableaus[column].size()) {
                        --this.faceDownCounts[column];
                    }
                }

                moved = true;
                this.saveRecord();
            }

            if (this.checkWin()) {
                this.won = true;
                this.repaint();
            }

            for(int column = 0; column < 7; ++column) {
                if (this.faceDownCounts[column] != 0 && this.faceDownCounts[column] == this.tableaus[column].size()) {
                    --this.faceDownCounts[column];
                }
            }

            this.repaint();
            return moved;
        }
    }

    /**
     * The game counts as won when no card is face down and every column, read downward, steps one
     * rank lower with alternating colours. The foundations are not consulted, so an ordered
     * tableau already wins.
     */
    private boolean checkWin() {
        for(int column = 0; column < 7; ++column) {
            if (this.faceDownCounts[column] != 0) {
                return false;
            }
        }

        for(int column = 0; column < 7; ++column) {
            if (this.tableaus[column].size() > 1) {
                for(int row = 0; row < this.tableaus[column].size() - 1; ++row) {
                    Card upper = (Card)this.tableaus[column].elementAt(row);
                    Card lower;
                    if (!isDescendingAlternatingNoWrap(lower = (Card)this.tableaus[column].elementAt(row + 1), upper)) {
                        return false;
                    }
                }
            }
        }

        // A win always reports the full 52. The block below writes the statistics only once,
        // because paint calls this method on every frame.
        this.score = 52;
        if (!this.statsSaved) {
            GameStore.saveGamesWon(GameStore.loadScoreTime("Yukon"), "Yukon");
            GameStore.loadScoreTime("Yukon");
            int shortestTime;
            // A stored shortest time of 0 means none has been recorded yet, so the first win
            // always sets it.
            if ((shortestTime = GameStore.loadShortestTime("Yukon")) == 0 || shortestTime > this.elapsedTime) {
                GameStore.saveShortestTime(this.elapsedTime, "Yukon");
            }

            GameStore.saveCurrentWinStreak(GameStore.loadCurrentWinStreak("Yukon") + 1, "Yukon");
            GameStore.saveCurrentLoseStreak(0, "Yukon");
            int winStreak = GameStore.loadCurrentWinStreak("Yukon");
            if (winStreak > GameStore.loadLongestWinStreak("Yukon")) {
                GameStore.saveLongestWinStreak(winStreak, "Yukon");
            }

            Calendar calendar = Calendar.getInstance();
            // Day/month/year, with the month plus 1 because Calendar.MONTH counts from 0.
            String date = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
            GameStore.saveHighScore(this.score, date, "Yukon");
            while (savingRecord) Thread.yield();
            // Runs after any pending record save has finished. Removing the saved game makes the
            // next launch deal a new game instead of restoring the won board.
            GameStore.deleteGameData("Yukon");
            this.statsSaved = true;
        }

        return true;
    }
}

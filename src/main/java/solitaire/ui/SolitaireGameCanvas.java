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

public final class SolitaireGameCanvas
extends SolitaireCanvas {
    int pileWidth = 32;
    int stackGap = 3;
    int defaultCardStep = 22;
    int[] cardSteps = new int[]{this.defaultCardStep, this.defaultCardStep, this.defaultCardStep, this.defaultCardStep, this.defaultCardStep, this.defaultCardStep, this.defaultCardStep};
    int pickCount = 0;
    int pickDepth = 0;
    int wastePileX = 0;
    int columnStride = 0;
    Image overlayImage;
    Image xCardImage;
    int stackTop = 68;
    long lastClickTime = 0L;
    boolean animating = false;
    boolean gameWon = false;
    int foundationY = 0;
    Graphics currentGraphics;
    boolean animatingMove = false;
    Card[] draggedCards;
    int[] dragStartX;
    int[] dragStartY;
    int[] dragX;
    int[] dragY;
    boolean dragging = false;
    boolean flyingCard = false;
    int flyX = 0;
    int flyY = 0;
    boolean pointerDown = false;
    int dragMoves = 0;
    int cursorColumn = 0;
    int focusArea = 0;
    int[] buttonY = new int[2];
    boolean imagesLoaded = false;
    boolean scoreSaved = false;
    boolean forceRedraw = false;
    int animStep = 8;
    int frameDelay = 20;
    int pileHeight = 0;

    public SolitaireGameCanvas(Solitaire solitaire, Display display) {
        super(solitaire, display);
        this.foundations = new Card[4];
        this.faceDownCounts = new int[]{0, 0, 0, 3, 4, 5, 6};
        this.lastClickTime = 0L;
        this.tableauX = new int[10];
        this.tableauY = new int[10];
        this.suitImages = new Image[10];
        this.tableauCards = new Card[10];
        this.rankCards = new Card[13];
        this.spacing = 34 - this.pileWidth;
        System.out.println("Chinese");
        this.cardImageCache = GameStore.loadCardImages(2);
        if (GameStore.hasStack("Chinese")) {
            System.out.println("True");
            this.idle = false;
            this.startTime = (int)System.currentTimeMillis();
            System.out.println(new StringBuffer().append("START").append(this.startTime).toString());
            this.loadGame();
            System.out.println(new StringBuffer().append("START").append(this.startTime).toString());
            System.out.println(new StringBuffer().append("TIMER").append(System.currentTimeMillis() - this.startTime).toString());
        } else {
            System.out.println("false");
            this.tableauCardsAlt = GameStore.dealTableau(this.deck.getCards(), 6);
            this.stockCards = (Vector)this.tableauCardsAlt.elementAt(1);
            this.tableaus = (Vector[])this.tableauCardsAlt.elementAt(0);
            this.startTime = (int)System.currentTimeMillis();
            this.saveRecord();
        }
        try {
            this.cardImage = Image.createImage(new StringBuffer().append("/s").append(solitaire.theme + 1).append("_back.jpg").toString());
            this.backImage = Image.createImage(new StringBuffer().append("/cards/2/s").append(solitaire.theme + 1).append("_card.png").toString());
            this.overlayImage = Image.createImage(new StringBuffer().append("/cards/2/color_overlay2.png").toString());
            this.xCardImage = Image.createImage(new StringBuffer().append("/cards/2/xCard.png").toString());
            this.cardImage2 = Image.createImage(new StringBuffer().append("/cards/2/s").append(solitaire.theme + 1).append("_card2.png").toString());
            this.cardImage3 = Image.createImage(new StringBuffer().append("/cards/2/s").append(solitaire.theme + 1).append("_card3.png").toString());
            for (int i = 0; i < 7; ++i) {
                for (int j = 0; j < this.tableaus[i].size(); ++j) {
                    Card c = (Card)this.tableaus[i].elementAt(j);
                    ((Card)this.tableaus[i].elementAt(j)).image = (Image)this.cardImageCache.get(new StringBuffer().append(new StringBuffer().append("").append(c.rank + c.suit * 13).toString()).toString());
                }
            }
        }
        catch (IOException iOException) {
            System.out.println("IOException");
        }
    }

    protected final void paint(Graphics g) {
        if (!this.imagesLoaded) {
            UiRenderer.loadImages();
            this.imagesLoaded = true;
            this.attachGraphics(g);
        }
        if (!this.paused) {
            this.currentGraphics = g;
            if (this.elapsedTime + 2 < (int)(System.currentTimeMillis() - (long)this.startTime) / 1000) {
                this.forceRedraw = true;
                this.resume();
            }
            this.canvasWidth = this.getWidth();
            this.canvasHeight = this.getHeight();
            for (int i = 0; i < this.cardSteps.length; ++i) {
                this.cardSteps[i] = this.defaultCardStep;
            }
            for (int i = 0; i < this.tableaus.length; ++i) {
                int maxUp;
                if (this.tableaus[i].size() - this.faceDownCounts[i] == 0 || this.cardSteps[i] <= (maxUp = (this.canvasHeight - 16 - 98 - 30 - 3) / this.tableaus[i].size() + 1)) continue;
                this.cardSteps[i] = maxUp;
            }
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            g.setColor(125, 125, 124);
            g.drawImage(this.cardImage, 0, 16, 20);
            UiRenderer.drawTimeBar(g, this, this.elapsedTime, this.moveCount, this.score);
            this.drawTableau(g);
            this.foundationY = 16;
            this.drawStock(g, this.foundationY);
            this.drawFoundations(g, this.foundationY);
            if (this.animating) {
                for (int i = 0; i < this.tableauX.length; ++i) {
                    g.drawImage(this.suitImages[i], this.tableauX[i], this.tableauY[i], 20);
                }
            }
            if (this.gameWon = this.checkWin()) {
                UiRenderer.drawInfoBox(g, this, "Congratulations! You have won!");
            }
        }
        this.drawButtons(g);
        if (this.flyingCard) {
            for (int i = 0; i < this.draggedCards.length; ++i) {
                g.drawImage(this.draggedCards[i].image, this.flyX, this.flyY + (this.defaultCardStep + this.stackGap) * i, 20);
                g.drawImage(this.overlayImage, this.flyX, this.flyY + (this.defaultCardStep + this.stackGap) * i, 20);
            }
        }
        if (this.dragging) {
            for (int i = 0; i < this.draggedCards.length; ++i) {
                g.drawImage(this.draggedCards[i].image, this.dragX[i], this.dragY[i] - 20 - this.draggedCards.length * 5, 33);
                g.drawImage(this.overlayImage, this.dragX[i], this.dragY[i] - 20 - this.draggedCards.length * 5, 33);
            }
        }
        if (this.messageVisible) {
            UiRenderer.drawInfoBox(g, this, "Invalid move!");
        }
        if (this.message != null) {
            UiRenderer.drawInfoBox(g, this, this.message);
        }
    }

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
                if (this.cardSteps[col] < 22 && this.pickCount > 0 && card == this.tableaus[col].size() - this.pickCount && col == this.cursorColumn) {
                    y = this.cardSteps[col] * card - this.cardSteps[col] + 22;
                }
                g.drawImage(card >= this.faceDownCounts[col] ? c.image : this.backImage, 2 + 2 * col + this.pileWidth * col, this.stackTop + y, 20);
                if (this.focusArea == 0 && this.cursorColumn == col && card >= this.tableaus[col].size() - 1 - this.pickCount && (this.selectedTableau != this.cursorColumn || this.isActive && !this.dragging) && !this.flyingCard) {
                    g.drawImage(this.overlayImage, 2 + 2 * col + this.pileWidth * col, this.stackTop + y, 20);
                }
                if (this.selectedTableau != col || this.focusArea != 0 || !this.selectionBlinkOn || card < this.tableaus[col].size() - 1 - this.pickDepth) continue;
                g.drawImage(this.overlayImage, 2 + 2 * col + this.pileWidth * col, this.stackTop + y, 20);
            }
            if (this.focusArea != 0 || this.cursorColumn != col || 0 != this.tableaus[col].size() || this.selectedTableau == this.cursorColumn) continue;
            g.drawImage(this.overlayImage, 2 + 2 * col + this.pileWidth * col, this.stackTop, 20);
        }
        this.buttonY[0] = this.canvasHeight - 50;
    }

    private void drawStock(Graphics g, int stockY) {
        this.buttonY[1] = stockY;
        for (int pile = 0; pile < this.stockCards.size() / 3 + (this.stockCards.size() % 3 > 0 ? 1 : 0); ++pile) {
            this.wastePileX = this.canvasWidth - 5 - this.spacing * pile - this.backImage.getWidth();
            g.drawImage(this.backImage, this.canvasWidth - 2, stockY, 24);
        }
        if (this.focusArea == 1) {
            g.drawImage(this.overlayImage, this.canvasWidth - 2, stockY, 24);
        }
        this.buttonY[1] = stockY + 49;
    }

    private void drawFoundations(Graphics g, int stockY) {
        try {
            for (int pile = 0; pile < 4; ++pile) {
                Image fndImg = this.foundations[pile] != null ? Image.createImage(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("/cards/2/").append(this.foundations[pile].rank + this.foundations[pile].suit * 13).toString()).append(".png").toString()).toString()) : this.xCardImage;
                g.drawImage(fndImg, 2 + (32 + this.spacing) * pile, stockY, 20);
            }
            this.buttonY[1] = stockY;
        }
        catch (IOException e) {
            System.out.println(new StringBuffer().append("IOException").append(e).toString());
        }
    }

    public final synchronized void keyPressed(int i) {
        if (i != -6 && i != -7 || !this.isActive) {
            this.isActive = false;
        }
        if (this.gameWon && i != -6) {
            return;
        }
        if (i != -5) {
            this.lastClickTime = 0L;
        }
        if (i == -5) {
            if (System.currentTimeMillis() - this.lastClickTime < 500L && this.selectedTableau != -1) {
                this.handleFireKey(i);
            } else if (this.focusArea == 0 && this.selectedTableau != -1) {
                if (this.cursorColumn == this.selectedTableau) {
                    this.selectedTableau = -1;
                    return;
                }
                if (!this.moveSelectedToColumn()) {
                    this.startMessageBlink();
                }
                this.repaint();
            } else if (this.focusArea == 0 && this.selectedTableau == -1 && this.tableaus[this.cursorColumn].size() != 0) {
                this.selectedTableau = this.cursorColumn;
                this.pickDepth = this.pickCount;
                this.startSelectionBlink();
            } else if (this.focusArea == 1) {
                this.dealFromStock();
            }
            this.lastClickTime = System.currentTimeMillis();
        } else if (i == -4) {
            this.pickCount = 0;
            this.cursorColumn = this.cursorColumn < 6 ? this.cursorColumn + 1 : 0;
            this.repaint();
        } else if (i == -3) {
            this.pickCount = 0;
            this.cursorColumn = this.cursorColumn > 0 ? this.cursorColumn - 1 : 6;
            this.repaint();
        } else if (i == -1) {
            System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("up ").append(this.selectedTableau).toString()).append(" ").toString()).append(this.focusArea).toString()).append(" ").toString()).append(this.cursorColumn).toString());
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
        } else if (i == -2) {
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
        this.handleKeyPress(i);
        this.repaint();
    }

    public final void keyReleased(int i) {
    }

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

    protected final void pointerPressed(int x, int y) {
        System.out.println(new StringBuffer().append("row ").append(this.focusArea).toString());
        y += 0;
        this.pointerDown = true;
        this.dragMoves = 0;
        if (this.draggedCards != null && this.dragging) {
            this.animateDrop(1, 1, 1, 1);
            this.dragging = false;
        }
        if (this.animatingMove) {
            return;
        }
        this.isActive = true;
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
        if (y > 73) {
            System.out.println("IN Stacks");
            this.idle = false;
            this.cursorColumn = x / this.columnStride;
            System.out.println(new StringBuffer().append("col ").append(this.cursorColumn).toString());
            if (this.cursorColumn > 6) {
                this.cursorColumn = 6;
            }
            if (System.currentTimeMillis() - this.lastClickTime < 500L && this.selectedTableau != -1) {
                this.handleFireKey(-5);
            } else {
                if (this.selectedTableau == this.cursorColumn) {
                    this.selectedTableau = -1;
                }
                if (this.tableaus[this.cursorColumn].size() == 0) return;
                this.selectedTableau = this.cursorColumn;
                System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("col").append(this.cursorColumn).toString()).append("cardH").toString()).append(this.stackGap).toString()).append("cardH2").toString()).append(this.cardSteps).toString()).toString());
                int bottom = this.stackTop + (this.tableaus[this.cursorColumn].size() - 1) * this.cardSteps[this.cursorColumn];
                this.selectedTableau = this.cursorColumn;
                this.pickCount = this.tableaus[this.cursorColumn].size() - this.faceDownCounts[this.cursorColumn] - 1;
                this.pickDepth = this.tableaus[this.cursorColumn].size() - this.faceDownCounts[this.cursorColumn] - 1;
                System.out.println(new StringBuffer().append(new StringBuffer().append("Bottom").append(bottom).toString()).append("y").append(y).toString());
                for (int ddd = 0; ddd < this.tableaus[this.cursorColumn].size() - this.faceDownCounts[this.cursorColumn]; ++ddd) {
                    if (y - 20 <= bottom - ddd * this.cardSteps[this.cursorColumn]) continue;
                    this.pickCount = ddd;
                    this.pickDepth = ddd;
                    break;
                }
                this.draggedCards = new Card[this.pickDepth + 1];
                this.dragStartX = new int[this.pickDepth + 1];
                this.dragStartY = new int[this.pickDepth + 1];
                this.dragX = new int[this.pickDepth + 1];
                this.dragY = new int[this.pickDepth + 1];
                for (int t = 0; t < this.pickDepth + 1; ++t) {
                    this.draggedCards[t] = (Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - this.pickCount + t);
                    System.out.println(new StringBuffer().append("draggedImage[t]").append(this.draggedCards[t]).toString());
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
        if (y >= this.buttonY[1] + 49 + 20 || x <= this.wastePileX) return;
        this.dealFromStock();
    }

    protected final void pointerDragged(int x, int y) {
        y += 0;
        if (this.draggedCards == null || this.draggedCards.length == 0) {
            return;
        }
        if (this.pointerDown) {
            ++this.dragMoves;
        }
        if (this.dragMoves > -1) {
            if (this.animatingMove) {
                return;
            }
            if (y > this.canvasHeight - 30 - 10) {
                return;
            }
            this.idle = false;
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
                        this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1);
                    }
                }
                this.dragging = true;
            }
            this.repaint();
        }
    }

    protected final void pointerReleased(int x, int y) {
        int colIndex;
        y += 0;
        int toX = 0;
        int toY = 0;
        this.pointerDown = true;
        System.out.println(new StringBuffer().append("pr1 ").append(this.faceDownCounts[6]).toString());
        if (this.animatingMove) {
            return;
        }
        if (this.dragging) {
            for (colIndex = 0; colIndex < 7; ++colIndex) {
                if (this.dragStartX[0] >= 35 * (colIndex + 1)) continue;
                int bottom = this.tableaus[this.selectedTableau].size() * this.cardSteps[this.selectedTableau] + this.stackTop;
                System.out.println(new StringBuffer().append("bottom ").append(bottom).toString());
                toX = 35 * colIndex;
                toY = bottom + 3;
                break;
            }
            this.dragging = false;
            for (colIndex = 0; colIndex < 7; ++colIndex) {
                if (x > this.spacing * (colIndex + 1) + this.pileWidth * (colIndex + 1)) continue;
                this.cursorColumn = colIndex;
                break;
            }
            System.out.println(new StringBuffer().append("pr2 ").append(this.faceDownCounts[6]).toString());
            if (y < this.stackTop + this.pileHeight + 20 + 20) {
                System.out.println(new StringBuffer().append(new StringBuffer().append("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXSTART_DRAW_HEIGHT").append(this.cursorColumn).toString()).toString());
                System.out.println(new StringBuffer().append("pr4 ").append(this.faceDownCounts[6]).toString());
                if (this.draggedCards.length > 1 || !this.moveToFoundation()) {
                    System.out.println(new StringBuffer().append("pr5 ").append(this.faceDownCounts[6]).toString());
                    System.out.println("drop across");
                    if (!this.dropOnStacks()) {
                        System.out.println(new StringBuffer().append("pr6 ").append(this.faceDownCounts[6]).toString());
                        System.out.println(new StringBuffer().append("NOT DropAcross: CArdIndex").append(this.pickCount).toString());
                        System.out.println(new StringBuffer().append("DropCard2: CArdIndex").append(this.pickCount).toString());
                        this.pickCount = -1;
                        this.animateDrop(x - this.overlayImage.getWidth() / 2, y - 20 - 49 - 20, toX, toY);
                    }
                }
            } else {
                if (!this.dropOnStacks()) {
                    this.animateDrop(x - this.overlayImage.getWidth() / 2, y - 20 - 49 - 20, toX, toY);
                } else {
                    for (colIndex = 0; colIndex < 7; ++colIndex) {
                        if (this.faceDownCounts[colIndex] == 0 || this.faceDownCounts[colIndex] != this.tableaus[colIndex].size()) continue;
                        int n = colIndex;
                        this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
                    }
                }
            }
        }
        System.out.println(new StringBuffer().append("pre ").append(this.faceDownCounts[6]).toString());
    }

    private void handleFireKey(int i) {
        if (this.cursorColumn >= 0 && this.tableaus[this.cursorColumn].size() == 0 && this.focusArea == 1) {
            return;
        }
        if (i == -5) {
            boolean selectedToOther;
            int serColumn;
            if (this.pickDepth != 0 || !this.moveFromTableauToFoundation()) {
                serColumn = this.selectedTableau;
                selectedToOther = true;
                for (int colIndex = 0; colIndex < this.tableaus.length; ++colIndex) {
                    this.cursorColumn = colIndex;
                    this.selectedTableau = serColumn;
                    if (colIndex == this.selectedTableau) continue;
                    if (!this.moveSelectedToColumn()) continue;
                    selectedToOther = false;
                    break;
                }
                if (selectedToOther) {
                    this.selectedTableau = -1;
                    this.cursorColumn = serColumn;
                    System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("INVALID ").append(this.selectedTableau).toString()).append(" ").toString()).append(this.pickDepth).toString()).append(" ").toString()).append(this.cursorColumn).toString());
                    this.startMessageBlink();
                }
            }
            this.selectedTableau = -1;
        }
    }

    private boolean moveToFoundation() {
        int colIndex;
        boolean moved = false;
        Card curCard = null;
        Card nextCard = null;
        for (int i = 0; i < 4; ++i) {
            if (this.foundations[i] == null) {
                nextCard = new Card(Card.ACE, 0);
                System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("^^^^^^^").append("NextCard").toString()).append(nextCard.rank).toString()).append("Type ").toString()).append(nextCard.suit).toString());
            } else {
                nextCard = new Card(this.foundations[i].rank, this.foundations[i].suit);
                System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("Acee Pile&&&&&&&&&&&&&&&&").append("NextCard").toString()).append(nextCard.rank).toString()).append("Type ").toString()).append(nextCard.suit).toString());
                nextCard.rank = nextCard.rank == 13 ? Card.TWO : nextCard.rank + 1;
                System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("Ace Pile expected%%%%%%%%%%%%%%%%%%").append("NextCard").toString()).append(nextCard.rank).toString()).append("Type ").toString()).append(nextCard.suit).toString());
            }
            if (this.draggedCards.length == 0) {
                return false;
            }
            curCard = this.draggedCards[0];
            System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("Searching for %%%%%%%%%%%%%%%%%%").append("NextCard").toString()).append(nextCard.rank).toString()).append("Type ").toString()).append(nextCard.suit).toString()).append("curCard no").toString()).append(curCard.rank).toString()).append("Type ").toString()).append(curCard.suit).toString());
            System.out.println(new StringBuffer().append(new StringBuffer().append("dc1 ").append(this.faceDownCounts[6]).toString()).toString());
            if (nextCard.rank == Card.ACE) {
                if (curCard.rank != Card.ACE) continue;
                System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("||||||||||||||||||").append("NextCard No").toString()).append(nextCard.rank).toString()).append("Type ").toString()).append(nextCard.suit).toString()).append("curCard no").toString()).append(curCard.rank).toString()).append("Type ").toString()).append(curCard.suit).toString());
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
            System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("___________________").append("NextCard No").toString()).append(nextCard.rank).toString()).append("Type ").toString()).append(nextCard.suit).toString()).append("curCard no").toString()).append(curCard.rank).toString()).append("Type ").toString()).append(curCard.suit).toString());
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
        System.out.println(new StringBuffer().append(new StringBuffer().append("dc2 ").append(this.faceDownCounts[6]).toString()).toString());
        if (this.checkWin()) {
            this.gameWon = true;
            this.repaint();
        }
        System.out.println(new StringBuffer().append(new StringBuffer().append("dc3 ").append(this.faceDownCounts[6]).toString()).toString());
        this.repaint();
        return moved;
    }

    private boolean moveFromTableauToFoundation() {
        int colIndex;
        boolean moved = false;
        Card curCard = null;
        Card nextCard = null;
        for (int i = 0; i < 4; ++i) {
            if (this.foundations[i] == null) {
                nextCard = new Card(Card.ACE, 0);
                System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("^^^^^^^").append("NextCard").toString()).append(nextCard.rank).toString()).append("Type ").toString()).append(nextCard.suit).toString());
            } else {
                nextCard = new Card(this.foundations[i].rank, this.foundations[i].suit);
                System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("Acee Pile&&&&&&&&&&&&&&&&").append("NextCard").toString()).append(nextCard.rank).toString()).append("Type ").toString()).append(nextCard.suit).toString());
                nextCard.rank = nextCard.rank == 13 ? Card.TWO : nextCard.rank + 1;
                System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("Ace Pile expected%%%%%%%%%%%%%%%%%%").append("NextCard").toString()).append(nextCard.rank).toString()).append("Type ").toString()).append(nextCard.suit).toString());
            }
            if (this.tableaus[this.cursorColumn].size() == 0) {
                return false;
            }
            curCard = (Card)this.tableaus[this.cursorColumn].elementAt(this.tableaus[this.cursorColumn].size() - 1);
            System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("Searching for %%%%%%%%%%%%%%%%%%").append("NextCard").toString()).append(nextCard.rank).toString()).append("Type ").toString()).append(nextCard.suit).toString()).append("curCard no").toString()).append(curCard.rank).toString()).append("Type ").toString()).append(curCard.suit).toString());
            if (nextCard.rank == Card.ACE) {
                if (curCard.rank != Card.ACE) continue;
                System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("||||||||||||||||||").append("NextCard No").toString()).append(nextCard.rank).toString()).append("Type ").toString()).append(nextCard.suit).toString()).append("curCard no").toString()).append(curCard.rank).toString()).append("Type ").toString()).append(curCard.suit).toString());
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
            System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("___________________").append("NextCard No").toString()).append(nextCard.rank).toString()).append("Type ").toString()).append(nextCard.suit).toString()).append("curCard no").toString()).append(curCard.rank).toString()).append("Type ").toString()).append(curCard.suit).toString());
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

    private static boolean isDescendingAlternating(Card cardA, Card cardB) {
        System.out.println("descendingAlternating");
        if (cardA.rank == Card.KING && cardB.rank == Card.ACE) {
            System.out.println(new StringBuffer().append("Desending ").append("True").toString());
            return false;
        }
        if (cardB == null) {
            System.out.println(new StringBuffer().append("Desending ").append("True").toString());
            return true;
        }
        if (cardA.rank == Card.ACE && cardB.rank == Card.TWO && cardA.color != cardB.color) {
            System.out.println(new StringBuffer().append("Desending ").append("True").toString());
            return true;
        }
        if (cardA.rank == cardB.rank - 1 && cardA.color != cardB.color) {
            System.out.println(new StringBuffer().append("Desending ").append("True").toString());
            return true;
        }
        System.out.println(new StringBuffer().append("Desending ").append("False").toString());
        return false;
    }

    private boolean moveSelectedToColumn() {
        int i;
        boolean moved = false;
        if (this.tableaus[this.selectedTableau] == null) {
            return false;
        }
        if (this.selectedTableau != -1 && this.tableaus[this.selectedTableau].size() != 0 && this.tableaus[this.cursorColumn].size() == 0 && this.pickDepth != 0) {
            System.out.println("MOVING MULTIPLE FIEL");
            int t = 0;
            Card k = (Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - (this.pickDepth - t));
            if (k.rank != Card.KING) {
                this.repaint();
                return false;
            }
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
        System.out.println(new StringBuffer().append(new StringBuffer().append("pickIndex:").append(this.pickDepth).toString()).append("pickAt:").append(this.selectedTableau).toString());
        i = this.pickDepth == 0 ? 1 : this.pickDepth;
        int closeIndex = this.pickDepth == 0 ? 0 : 1;
        Card cardA = (Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - (i + closeIndex));
        Card cardB = (Card)this.tableaus[this.cursorColumn].elementAt(this.tableaus[this.cursorColumn].size() - 1);
        System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("--------------").append("CardA Type ").toString()).append("\t").toString()).append(cardA.suit).toString()).append("\t nember:").append(cardA.rank).toString());
        System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("---------------").append("CardB Type ").toString()).append("\t").toString()).append(cardB.suit).toString()).append("\t nember:").append(cardB.rank).toString());
        if (this.tableaus[this.selectedTableau].size() != 0 && this.selectedTableau != -1 && SolitaireGameCanvas.isDescendingAlternating(cardA, cardB) && this.pickDepth == 0) {
            System.out.println(new StringBuffer().append(new StringBuffer().append("++++++++++++++++").append("Picked At:").toString()).append(this.selectedTableau).toString());
            Card card = (Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1);
            System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("Card Type ").append("\t").toString()).append(card.suit).toString()).append("\t nember:").append(card.rank).toString());
            this.tableaus[this.cursorColumn].addElement(card);
            if (this.faceDownCounts[this.selectedTableau] != 0 && this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size()) {
                int n = this.selectedTableau;
                this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
            }
            this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1);
            moved = true;
            this.saveRecord();
        } else if (this.tableaus[this.selectedTableau].size() != 0 && this.selectedTableau != -1 && SolitaireGameCanvas.isDescendingAlternating(cardA, cardB) && this.pickDepth > 0) {
            System.out.println(new StringBuffer().append(new StringBuffer().append("*******************").append("Picked At:").toString()).append(this.selectedTableau).toString());
            Card card = (Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1);
            System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("*****************").append("Card Type ").toString()).append("\t").toString()).append(card.suit).toString()).append("\t nember:").append(card.rank).toString());
            for (int t = 0; t < this.pickDepth + 1; ++t) {
                Card kCard = (Card)this.tableaus[this.selectedTableau].elementAt(this.tableaus[this.selectedTableau].size() - 1 - this.pickDepth + t);
                this.tableaus[this.cursorColumn].addElement(kCard);
                this.tableaus[this.selectedTableau].removeElementAt(this.tableaus[this.selectedTableau].size() - 1 - this.pickDepth + t);
            }
            System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("closeIndex[pickAt]").append(this.faceDownCounts[this.selectedTableau]).toString()).append("cp[pickAt].size()-1").toString()).append(this.tableaus[this.selectedTableau].size()).toString()).toString()).toString()).toString());
            if (this.faceDownCounts[this.selectedTableau] != 0 && this.faceDownCounts[this.selectedTableau] == this.tableaus[this.selectedTableau].size()) {
                int n = this.selectedTableau;
                this.faceDownCounts[n] = this.faceDownCounts[n] - 1;
            }
            moved = true;
            this.saveRecord();
        }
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
        System.out.println(new StringBuffer().append(new StringBuffer().append("pickIndex:").append(this.pickDepth).toString()).append("pickAt:").append(this.selectedTableau).toString());
        Card cardA = this.draggedCards[0];
        Card cardB = (Card)this.tableaus[this.cursorColumn].elementAt(this.tableaus[this.cursorColumn].size() - 1);
        System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("--------------").append("CardA Type ").toString()).append("\t").toString()).append(cardA.suit).toString()).append("\t nember:").append(cardA.rank).toString());
        System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("---------------").append("CardB Type ").toString()).append("\t").toString()).append(cardB.suit).toString()).append("\t nember:").append(cardB.rank).toString());
        if (this.draggedCards.length != 0 && this.selectedTableau != -1 && SolitaireGameCanvas.isDescendingAlternating(cardA, cardB) && this.pickDepth == 0) {
            System.out.println(new StringBuffer().append(new StringBuffer().append("++++++++++++++++").append("Picked At:").toString()).append(this.selectedTableau).toString());
            Card k = this.draggedCards[0];
            System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("Card Type ").append("\t").toString()).append(k.suit).toString()).append("\t nember:").append(k.rank).toString());
            this.tableaus[this.cursorColumn].addElement(k);
            moved = true;
            this.saveRecord();
            System.gc();
            this.selectedTableau = -1;
        } else if (this.draggedCards.length != 0 && this.selectedTableau != -1 && SolitaireGameCanvas.isDescendingAlternating(cardA, cardB) && this.pickDepth > 0) {
            for (int i2 = 0; i2 < this.pickDepth + 1; ++i2) {
                cardA = this.draggedCards[i2];
                this.tableaus[this.cursorColumn].addElement(cardA);
                moved = true;
                this.selectedTableau = -1;
            }
            this.saveRecord();
        }
        if (moved) {
            for (int i3 = 0; i3 < 7; ++i3) {
                if (this.faceDownCounts[i3] == 0 || this.faceDownCounts[i3] != this.tableaus[i3].size()) continue;
                int n = i3;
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
        this.idle = false;
        for (int j = 0; j < 3; ++j) {
            System.out.println(new StringBuffer().append("j ").append(j).toString());
            this.animateTurn(this.canvasWidth - 5 - this.spacing * this.stockCards.size() / 7 - this.overlayImage.getWidth() - 2, this.foundationY, 2 + this.spacing * j + this.pileWidth * j, this.stackTop + this.cardSteps[j] * this.tableaus[j].size(), 1, j);
            this.stockCards.removeElementAt(0);
        }
        this.saveRecord();
        this.cursorColumn = 2;
        this.focusArea = 0;
        this.repaint();
    }

    private void animateTurn(int fromX, int fromY, int toX, int toY, int numcards, int index) {
        int f;
        System.out.println(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("at animated TURN ").append(fromX).toString()).append(" ").toString()).append(toX).toString()).append(" ").toString()).append(fromY).toString()).append(" ").toString()).append(toY).toString());
        this.selectedTableau = -1;
        this.cursorColumn = -1;
        this.tableauX = new int[numcards];
        this.tableauY = new int[numcards];
        this.suitImages = new Image[numcards];
        this.repaint();
        int frame = 0;
        int[] dy2 = new int[numcards];
        int[] dx2 = new int[numcards];
        for (f = 0; f < numcards; ++f) {
            this.tableauCards[f] = (Card)this.stockCards.elementAt(0);
            try {
                this.tableauCards[f].image = Image.createImage(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("/cards/2/").append(this.tableauCards[f].rank + this.tableauCards[f].suit * 13).toString()).append(".png").toString()).toString());
            }
            catch (IOException e) {
                System.out.println(new StringBuffer().append("Eception ").append(e).toString());
            }
            dy2[f] = (fromY - toY) / 8;
            dx2[f] = (toX + (0 + this.spacing * f + this.pileWidth * f) - fromX) / 8;
            this.tableauX[f] = fromX;
            this.tableauY[f] = fromY;
            this.suitImages[f] = this.backImage;
        }
        this.animating = true;
        while (frame < 8) {
            for (f = 0; f < numcards; ++f) {
                if (frame - f == 2) {
                    this.suitImages[f] = this.cardImage2;
                }
                if (frame - f == 5) {
                    this.suitImages[f] = this.cardImage3;
                }
                if (frame - f == 7) {
                    this.suitImages[f] = this.tableauCards[f].image;
                }
                if (!(frame - f > -1 && frame - f < 13)) {
                    if (frame - f != 13) continue;
                    this.tableauX[f] = toX + (0 + this.spacing * f + this.pileWidth * f);
                    this.tableauY[f] = toY;
                    continue;
                }
                this.tableauX[f] = this.tableauX[f] + dx2[f];
                this.tableauY[f] = this.tableauY[f] - dy2[f];
            }
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.currentThread();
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

    private static boolean canStackOnTop(Card topCard, Card cardBelow) {
        if (cardBelow == null) {
            return true;
        }
        if (topCard.rank == 12) {
            return false;
        }
        if (topCard.rank == cardBelow.rank - 1 && topCard.color != cardBelow.color) {
            return true;
        }
        if (topCard.rank == 13 && cardBelow.rank == 1 && topCard.color != cardBelow.color) {
            return true;
        }
        return false;
    }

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
            GameStore.saveGamesWon(GameStore.getThirdScoreField("Chinese"), "Chinese");
            GameStore.getThirdScoreField("Chinese");
            int shortestTime = GameStore.loadShortestTime("Chinese");
            if (shortestTime == 0 || shortestTime > this.elapsedTime) {
                GameStore.saveShortestTime(this.elapsedTime, "Chinese");
            }
            GameStore.saveCurrentWinStreak(GameStore.loadCurrentWinStreak("Chinese") + 1, "Chinese");
            GameStore.saveCurrentLoseStreak(0, "Chinese");
            int newCurrentWinStreak = GameStore.loadCurrentWinStreak("Chinese");
            if (newCurrentWinStreak > GameStore.loadLongestWinStreak("Chinese")) {
                GameStore.saveLongestWinStreak(newCurrentWinStreak, "Chinese");
            }
            Calendar calendar = Calendar.getInstance();
            String date = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("").append(calendar.get(5)).toString()).append("/").toString()).append(calendar.get(2) + 1).toString()).append("/").append(calendar.get(1)).toString();
            GameStore.saveHighScore(this.score, date, "Chinese");
            GameStore.deleteGameData("Chinese");
            this.scoreSaved = true;
        }
        return true;
    }
}

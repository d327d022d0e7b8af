/*
 * Runs a Tri Peaks solitaire game on a MIDP Canvas: 28 tableau cards in rows of 3, 6, 9 and 10
 * form three overlapping peaks over a face-down stock and a one-card waste pile. The constructor
 * either restores a stored game and its saved card coordinates or deals a new one, then paint
 * draws the board on each frame and checks for a win. Keys move a cursor through cursorPositions,
 * skipping entries not marked in triPeaksVisible, while touches hit-test cardPositions and
 * translate the slot through order; both paths end in playToWaste or drawFromStock. A played card
 * leaves a null in its tableau row, updateAvailable uncovers the cards above it, and animateMove
 * slides it to the waste on its own thread while the moving flag holds off the fire key and
 * touches. Clearing the three peak cards wins the game and records statistics once.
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
 * Extends SolitaireCanvas, which supplies the tableaus, stockCards, wastePile, triPeaksVisible,
 * score and timing fields and the loadGame, saveRecord and handleKeyPress methods used here.
 */
public final class TriPeaksCanvas extends SolitaireCanvas
{
    /**
     * Top-left x and y of each tableau slot in row-major order: positions 0-2 are row 0, 3-8 row
     * 1, 9-17 row 2 and 18-27 row 3, the same numbering playToWaste and pointerPressed use.
     */
    int[][] cardPositions = new int[28][2];
    /**
     * Tableau row under the keyboard cursor: 0 is the three peak cards and 3 the bottom row of
     * ten, where the cursor starts.
     */
    int cursorRow = 3;  //0,1,2,3
    /**
     * Position of the cursor in cursorPositions order; the same index selects the card's flag in
     * triPeaksVisible, so it must stay in step with cursorRow and selectedColumn.
     */
    int cursorIndex = 0;
    /**
     * Top-left corner where paint draws animImage while a card is flying to the waste or turning
     * over.
     */
    int animX;
    int animY;
    /**
     * Cursor index of each tableau slot, listed bottom row first: entries 0-9 are row 3, 10-18 row
     * 2, 19-24 row 1 and 25-27 the peaks. pointerPressed uses it to turn a row-major slot into a
     * cursor index; slot 20 (row 3, column 2) reads order[2] = 3, and cursorPositions[3] is {3,2}.
     */
    int[] order = {0,1,3,6,10,12,15,19,21,24,2,4,7,11,13,16,20,22,25,5,8,14,17,23,26,9,18,27};
    /**
     * Either restores the stored game or deals a fresh one, and in both cases gives every tableau
     * and stock card its face image from the cache before the first paint.
     */
    public TriPeaksCanvas(Solitaire midlet, Display display)
    {
        super(midlet,display);
        spacing = 6;
        this.freshDeal = true;
        // Face images for card set 4, looked up later by card number.
        cardImageCache = GameStore.loadCardImages(4);
        // A stored game keeps its card coordinates too, so positionsSaved stops drawTableau from
        // recomputing them; the rest of the state comes from loadGame.
        if (GameStore.hasStack("TriPeaks")){
            this.freshDeal = false;
            this.cardPositions = GameStore.loadCardPositions("TriPeaks");
            this.positionsSaved = true;
            selectedArea = 0;
            this.loadGame();
        }else{
                // dealTableau returns a Vector whose element 0 is the array of four tableau rows
                // and element 1 is the stock Vector.
                dealt = GameStore.dealTableau(deck.getCards(),4);
                stockCards = (Vector)dealt.elementAt(1);
                tableaus = new Vector[4];
                tableaus = (Vector[])dealt.elementAt(0);
                // A new deal starts the clock and is stored straight away through saveRecord.
                this.startTime = (int)java.lang.System.currentTimeMillis();
                this.saveRecord();
        }
        try
        {
            highlightImage = Image.createImage("/cards/4/color_overlay2.png");
            // The card-back frames and the background are picked by theme, with theme 0 reading
            // the s1 files.
            backImage = Image.createImage("/cards/4/s" + (midlet.theme+1) + "_card.png");
            emptyPileImage = Image.createImage("/cards/4/xCard.png");
            cardImage2 = Image.createImage("/cards/4/s" + (midlet.theme+1) + "_card2.png");
            cardImage3 = Image.createImage("/cards/4/s" + (midlet.theme+1) + "_card3.png");
            backgroundImage = Image.createImage("/s" + (midlet.theme+1) + "_back.jpg");

            spacing = 24;
            for(int i = 0; i < 4; i++){
                for(int j = 0; j < tableaus[i].size(); j++){
                    // Null slots mark cards already played and are skipped.
                    if(tableaus[i].elementAt(j)!=null){
                        Card c = (Card)tableaus[i].elementAt(j);
                        // Cache keys are the card number rank + suit * 13 as a string; the sum is
                        // taken before the concatenation, so rank 5 of suit 2 is looked up as
                        // "31".
                        c.image = (Image)cardImageCache.get(c.rank + (c.suit * 13) + "");
                    }
                }
            }
            // Stock cards get their images too, though drawFromStock reloads each face from its
            // own resource file when it turns the card.
            for(int i = 0; i < stockCards.size(); i++){
                Card c = (Card)stockCards.elementAt(i);
                c.image = (Image)cardImageCache.get(c.rank + (c.suit * 13) + "");
            }

        }catch(IOException r){
            System.out.println("IOException" + r);
        }
    }
    /**
     * Set once cardPositions holds valid coordinates, either loaded from storage or recorded by
     * the first drawTableau.
     */
    boolean positionsSaved = false;
    /**
     * Together with stackOffset this gives the 25-pixel vertical step between the cards of
     * movingCards when drawStack is on.
     */
    int cardGap = 22;
    int stackOffset = 3;
    /**
     * Number of down key presses that are consumed without changing the selected area.
     */
    int skipCount = 0;
    Image highlightImage;
    Graphics screenGraphics;
    Image emptyPileImage;
    Image animImage;
    /**
     * When set, a second highlight goes on the bottom-row card whose column equals
     * selectedTableau.
     */
    boolean wasteHighlight = false;
    /**
     * True while animateMove's thread moves a tableau card; paint then draws the card with the
     * highlight over it.
     */
    boolean animatingToWaste = false;
    boolean gameWon = false;
    int selectedColumn = 0;
    /**
     * 0 when the cursor is in the tableau, 1 when the stock is selected.
     */
    int selectedArea = 0;
    /**
     * Element 0 is canvasHeight minus the tableau's top y and limits board touches; element 1 is
     * the stock's bottom y.
     */
    int[] pileLocations = new int[2];
    boolean imagesLoaded = false;
    /**
     * Guards checkWin so the win statistics are written once per game even though paint calls it
     * on every frame.
     */
    boolean statsSaved = false;
    /**
     * True while animateToWaste flips a stock card; paint then draws animImage without the
     * highlight.
     */
    boolean turningCard = false;
    /**
     * Each animation moves in this many equal steps, sleeping animationDelay milliseconds after
     * each, so a move takes about 8 x 20 = 160 ms plus drawing time.
     */
    int animationSteps = 8;
    int animationDelay = 20;
    // row and column of each tableau position, in cursor order
    int[][] cursorPositions ={{3,0},{3,1},{2,0},{3,2},{2,1},{1,0},{3,3},{2,2},{1,1},{0,0},{3,4},{2,3},{3,5},{2,4},{1,2},{3,6},{2,5},{1,3},{0,1},{3,7},{2,6},{3,8},{2,7},{1,4},{3,9},{2,8},{1,5},{0,2}};
    /**
     * MIDP calls this when the canvas leaves the screen; the game stays paused until showNotify
     * resumes it.
     */
    protected final void hideNotify(){
        pause();
    }
    protected final void showNotify(){
        resume();
    }

    /**
     * Paints back to front: background, time bar, tableau, stock, waste, stacked or moving cards,
     * buttons, then any animated card, so the flying card is covered only by the info boxes.
     */
    protected final void paint(Graphics g){
        // The first paint loads the shared UI images and hands this Graphics to attachGraphics.
        if (!this.imagesLoaded){
            UiRenderer.loadImages();
            this.imagesLoaded = true;
            screenGraphics = g;
            attachGraphics(g);
        }
        // With buttonsOnly set the board is not redrawn; only the buttons and the overlays below
        // are.
        if (!this.buttonsOnly){
            canvasWidth = getWidth();
            canvasHeight = getHeight();
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(125,125,124);
            g.drawImage(this.backgroundImage,0,16,Graphics.TOP | Graphics.LEFT);
            UiRenderer.drawTimeBar(g, this, this.elapsedTime, this.undoIndex, this.score);
            // The tableau's first row is at y=60 and both piles are anchored by their bottom edge
            // at y=260, the same 260 the animations use as their target.
            this.drawTableau(g,60);
            this.drawStock(g,260);
            this.drawWaste(g,260);
            // Cards in movingCards are stacked down from stackX, stackY by cardGap + stackOffset =
            // 25 pixels each; with drawMoving each card is placed by its own bottom-centre point
            // instead.
            if(drawStack){
                for(int i = 0; i < movingCards.length; i++){
                    g.drawImage(movingCards[i].image,stackX,stackY+(cardGap+stackOffset)*i,Graphics.TOP | Graphics.LEFT);
                }
            }
            if(drawMoving){
                for(int i = 0; i < movingCards.length; i++){
                    g.drawImage(movingCards[i].image,movingX[i],movingY[i],Graphics.BOTTOM | Graphics.HCENTER);
                }
            }

        }
        drawButtons(g);
        // The animated card goes after the buttons so it is drawn on top; the two flags decide
        // whether the highlight is laid over it.
        if(animatingToWaste)
        {
           g.drawImage(animImage,animX,animY,Graphics.TOP | Graphics.LEFT);
           g.drawImage(highlightImage,animX,animY,Graphics.TOP | Graphics.LEFT);
        }else
        if(turningCard)
        {
           g.drawImage(animImage,animX,animY,Graphics.TOP | Graphics.LEFT);
        }
        // Checked on every frame; checkWin also records statistics the first time the peaks are
        // clear.
        if(this.checkWin()){
            this.gameWon = true;
        }
        if(this.gameWon){
            UiRenderer.drawInfoBox(g,this,"Вы выиграли!");
        }
        // A pending message box is drawn after the win box, so it appears over it.
        if(this.message!=null)
            UiRenderer.drawInfoBox(g,this,this.message);

    }
    /**
     * Draws rows 0 to 3 at y, y+24, y+48 and y+72, each card by its top-left corner. Horizontal
     * offsets are fixed per row and group: row 3 at 24*j, row 2 at 24*j + 14, the row 1 pairs at
     * 24*j + 31, + 53 and + 75, and the peaks at 44, 114 and 184. The same x and y go into
     * cardPositions the first time through, for pointerPressed and playToWaste.
     */
    private void drawTableau(Graphics g,int y){
        int left = 0;
        int position = 0;
        spacing = 24;
        for(int i = 0; i < 4; i++){
            for(int j = 0; j < tableaus[i].size(); j++){
                if((Card)tableaus[i].elementAt(j)!=null){
                    // Once positionsSaved is set, drawing still uses the formulas below but
                    // cardPositions is left alone.
                    if(!positionsSaved){
                        cardPositions[position][1] = y + i*24;
                    }
                    if(i == 3){
                        if(!positionsSaved){
                            cardPositions[position][0] = left + spacing*j;
                        }
                        ((Card)tableaus[i].elementAt(j)).image.getWidth();
                        ((Card)tableaus[i].elementAt(j)).image.getHeight();
                        g.drawImage(((Card)tableaus[i].elementAt(j)).image, 0 + spacing*j, y + i*24, Graphics.TOP | Graphics.LEFT);
                        // The cursor highlight needs the tableau area, the cursor row and the
                        // column all to match.
                        if(selectedArea==0&&selectedColumn==j&&i==cursorRow){
                            g.drawImage(highlightImage,0 + spacing*j, y + i*24,Graphics.TOP | Graphics.LEFT);
                        }
                        if(selectedArea==0&&selectedTableau==j&&this.wasteHighlight){
                            g.drawImage(highlightImage,left + spacing*j, y + i*24,Graphics.TOP | Graphics.LEFT);
                        }
                    }else
                    if(i == 2){
                        if(!positionsSaved){
                            cardPositions[position][0] = left + (spacing+left)*j + 11 + 3;
                        }
                        g.drawImage(((Card)tableaus[i].elementAt(j)).image, left + (spacing+left)*j + 11 + 3, y + i*24, Graphics.TOP | Graphics.LEFT);
                        if(selectedArea==0&&selectedColumn==j&&i==cursorRow){
                            g.drawImage(highlightImage,left + (spacing+left)*j + 11 + 3, y + i*24,Graphics.TOP | Graphics.LEFT);
                        }
                    }else
                    if(i == 1 && (j != 2 && j != 3) && (j != 4 && j != 5)){
                        if(!positionsSaved){
                            cardPositions[position][0] = left + (spacing+left)*j + 22 + 9;
                        }
                        g.drawImage(((Card)tableaus[i].elementAt(j)).image, left + (spacing+left)*j + 22 + 9, y + i*24, Graphics.TOP | Graphics.LEFT);
                        if(selectedArea==0&&selectedColumn==j&&i==cursorRow){
                            g.drawImage(highlightImage,left + (spacing+left)*j + 22 + 9, y + i*24,Graphics.TOP | Graphics.LEFT);
                        }
                    }else
                    if(i == 1 && (j == 2 || j == 3)){
                        if(!positionsSaved){
                            cardPositions[position][0] = left + (spacing+left)*j + 22 + 22 + 9;
                        }
                        g.drawImage(((Card)tableaus[i].elementAt(j)).image, left + (spacing+left)*j + 22 + 22 + 9, y + i*24, Graphics.TOP | Graphics.LEFT);
                        if(selectedArea==0&&selectedColumn==j&&i==cursorRow){
                            g.drawImage(highlightImage,left + (spacing+left)*j + 22 + 22 + 9, y + i*24,Graphics.TOP | Graphics.LEFT);
                        }
                    }else
                     if(i == 1 && (j == 4 || j == 5)){
                        if(!positionsSaved){
                            cardPositions[position][0] = left + (spacing+left)*j + 22 + 44 + 9;
                        }
                        g.drawImage(((Card)tableaus[i].elementAt(j)).image, left + (spacing+left)*j + 22 + 44 +9, y + i*24, Graphics.TOP | Graphics.LEFT);
                        if(selectedArea==0&&selectedColumn==j&&i==cursorRow){
                            g.drawImage(highlightImage,left + (spacing+left)*j + 22 + 44 + 9, y + i*24,Graphics.TOP | Graphics.LEFT);
                        }
                    }else
                    if(i == 0 && (j == 1)){
                        if(!positionsSaved){
                            cardPositions[position][0] = left + (spacing+left)*j*2 + 22 + 22 + 11 + 11;
                        }
                        g.drawImage(((Card)tableaus[i].elementAt(j)).image, left + (spacing+left)*j*2 + 22 + 22 + 11 + 11, y + i*24, Graphics.TOP | Graphics.LEFT);
                        if(selectedArea==0&&selectedColumn==j&&i==cursorRow){
                            g.drawImage(highlightImage,left + (spacing+left)*j*2 + 22 +22 + 11 + 11, y + i*24,Graphics.TOP | Graphics.LEFT);
                        }
                    }else
                    if(i == 0 && (j == 2)){
                        if(!positionsSaved){
                            cardPositions[position][0] = left + (spacing+left)*j*2 + 22 + 44 + 11 + 11;
                        }
                        g.drawImage(((Card)tableaus[i].elementAt(j)).image, left + (spacing+left)*j*2 + 22 + 44 + 11 + 11, y + i*24, Graphics.TOP | Graphics.LEFT);
                        if(selectedArea==0&&selectedColumn==j&&i==cursorRow){
                            g.drawImage(highlightImage,left + (spacing+left)*j*2 + 22+44 + 11 + 11, y + i*24,Graphics.TOP | Graphics.LEFT);
                        }
                    }else
                    if(i == 0){
                        if(!positionsSaved){
                            cardPositions[position][0] = left + (spacing+left)*j + 22 + 11 + 11;
                        }
                        g.drawImage(((Card)tableaus[i].elementAt(j)).image, left + (spacing+left)*j + 22 + 11 + 11, y + i*24, Graphics.TOP | Graphics.LEFT);
                        if(selectedArea==0&&selectedColumn==j&&i==cursorRow){
                            g.drawImage(highlightImage,left + (spacing+left)*j + 22 + 11 + 11, y + i*24,Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    // Counts only cards actually present, so it matches the row-major slot number
                    // when every slot is filled, as after a fresh deal.
                    position++;
                }
            }
        }
        // Written to storage once, so a restored game can hit-test cards without recomputing the
        // layout.
        if(!positionsSaved){
            GameStore.saveCardPositions(cardPositions, "TriPeaks");
            positionsSaved = true;
        }
        // Example: with a 320-pixel-high canvas this is 260, so pointerPressed handles board
        // touches with y below 300.
        pileLocations[0] = canvasHeight - y;
    }
    /**
     * Draws one card back per stock card, each 3 pixels right of the previous one and
     * bottom-anchored at y; an empty stock shows the empty-pile image at x=10. The highlight goes
     * over the rightmost back, and pileLocations[1] keeps the stock's bottom y.
     */
    private void drawStock(Graphics g, int y){
        for(int k = 0; k < stockCards.size(); k++){
            if(this.stockCards.size()!=0){
                g.drawImage(backImage, 10+3*k, y, Graphics.LEFT | Graphics.BOTTOM);
            }
        }
        if(this.stockCards.size()==0){
            g.drawImage(this.emptyPileImage, 10, y, Graphics.LEFT | Graphics.BOTTOM);
        }
        if(selectedArea==1&&selectedColumn==0&&stockCards.size()!=0){
            g.drawImage(highlightImage,10+3*(stockCards.size()-1), y, Graphics.LEFT | Graphics.BOTTOM);
        }
        pileLocations[1] = y;
    }
    /**
     * Shows only the top of wastePile at the horizontal centre, bottom-anchored at y; an empty
     * pile or a null top shows the empty-pile image.
     */
    private void drawWaste(Graphics g, int y){
        // Locked because animateMove's thread appends to and trims wastePile while paint reads it.
        synchronized(wastePile){
        if(wastePile.size()==0){
            System.out.println("h5");
            g.drawImage(emptyPileImage, canvasWidth/2, y, Graphics.LEFT | Graphics.BOTTOM);
            System.out.println("h6");
        }else{
            if(wastePile.elementAt(wastePile.size()-1)==null){
                System.out.println("h1");
                g.drawImage(emptyPileImage, canvasWidth/2, y, Graphics.LEFT | Graphics.BOTTOM);
                System.out.println("h2");
            }else{
                System.out.println("h3");
                System.out.println("wastePilesize "+wastePile.size());
                if(wastePile.elementAt(0)==null){
                    System.out.println("IS NULL");
                }
                if(wastePile.elementAt(wastePile.size()-1)==null){
                    System.out.println("IS  ALSO NULL");
                }
                Card w = (Card)wastePile.elementAt(wastePile.size()-1);
                // A card whose image is not yet set gets it from the cache by card number before
                // it is drawn.
                if(w.image==null)
                {
                    System.out.println("waste is null");
                    Card wt = (Card)wastePile.elementAt(wastePile.size()-1);
                    wt.image = (Image)cardImageCache.get((wt.rank + (wt.suit * 13)) + "");
                    
                }
                g.drawImage(((Card)wastePile.elementAt(wastePile.size()-1)).image, canvasWidth/2, y, Graphics.LEFT | Graphics.BOTTOM);
                System.out.println("h4");
            }
        }
        }
    }

    /**
     * Handles device key codes: -5 acts on the selection, -4 and -3 move the cursor right and
     * left, -2 toggles between tableau and stock, -1 returns to the tableau. Unless the game is
     * won, every key then also goes to handleKeyPress and triggers a repaint. The method is
     * synchronized and calls itself with -4; Java monitors are reentrant, so the nested call does
     * not block.
     */
    public final synchronized void keyPressed(int keyCode){
    	
    	
        // The soft keys -6 and -7 leave touchInput as it was, so a soft key issued by
        // pointerPressed keeps touch mode; any other key clears it.
        if(keyCode==-6||keyCode==-7)
            if(touchInput)
                touchInput = true;
            else
                touchInput = false;
        else
            touchInput = false;
        
        // After a win only -6 is passed on to handleKeyPress; all other keys are ignored.
        if(gameWon){
        	 if(keyCode==-6)
             {
        		handleKeyPress(keyCode);
        		 repaint();
        	 }
        	return;
        }
        if(keyCode==-5){
           // No play while animateMove's thread is still carrying a card to the waste.
           if(this.moving)
               return;
           if(selectedArea==0){
            //waste
        	   System.out.println("k1");
            playToWaste();
            this.repaint();
           }else
           if(selectedArea==1){
            //stock
            drawFromStock();
           }
        }else if(keyCode==-4){//right
            // Leaving the stock puts the cursor at index 3 and reuses the right-key path, so the
            // cursor lands on the first visible entry after index 3.
            if(selectedArea==1){
               selectedArea=0;
               
               this.cursorRow = 3;
               this.cursorIndex = 3;
               keyPressed(-4);
            }else{
                // Steps forward through cursorPositions, skipping entries whose triPeaksVisible
                // flag is false and wrapping from the last entry to 0; reaching the starting index
                // again ends the search, so with no other visible card the cursor stays put.
                if(cursorIndex<cursorPositions.length-1){
                    int stopIndex = this.cursorIndex;
                    
                    this.cursorIndex++;
                    
                    System.out.println("looking for card?  pos step node "+this.cursorIndex+" "+this.cursorRow+" "+triPeaksVisible[this.cursorIndex]);
                    while(!triPeaksVisible[this.cursorIndex] && stopIndex!=this.cursorIndex){
                        System.out.println("1 pos node "+this.cursorIndex+" "+triPeaksVisible[this.cursorIndex]);
                        cursorIndex = (cursorPositions.length-1)<=cursorIndex?0:cursorIndex+1;
                        System.out.println("2 pos node "+this.cursorIndex+" "+triPeaksVisible[this.cursorIndex]);
                    }
                    System.out.println("found pos "+this.cursorIndex);
                    this.cursorRow = cursorPositions[cursorIndex][0];
                    this.selectedColumn = cursorPositions[cursorIndex][1];
                    System.out.println("Step col is  "+this.cursorRow+" "+this.selectedColumn);
                }else{
                    // At the last entry the search restarts at 0 and moves forward, stopping at
                    // the last entry if nothing before it is visible.
                    this.cursorIndex = 0;
                    int stopIndex = cursorPositions.length-1;
                    while(!triPeaksVisible[this.cursorIndex]&&stopIndex!=this.cursorIndex){
                        cursorIndex++;

                        if(cursorPositions.length==this.cursorIndex)
                          cursorIndex = 0;
                    }
                    this.cursorRow = cursorPositions[cursorIndex][0];
                    this.selectedColumn = cursorPositions[cursorIndex][1];
                }
            }
        }else if(keyCode==-3)//left
        {
            // From the stock, left behaves like up: the cursor re-enters the tableau through the
            // right-key path.
            if(this.selectedArea==1){
               selectedArea=0;

               this.cursorRow = 3;
               this.cursorIndex = 3;
               keyPressed(-4);
            }else{
                // Steps backwards past hidden entries, wrapping from 0 to the last entry; coming
                // back to the start ends the search.
                if(cursorIndex>0){
                    int stopIndex = this.cursorIndex;
                    this.cursorIndex--;
                    while(!triPeaksVisible[this.cursorIndex]&&stopIndex!=this.cursorIndex){
                        // Setting the length and then decrementing lands on the last entry, length
                        // - 1.
                        if(cursorIndex<=0){
                          
                            cursorIndex = cursorPositions.length;
                        }
                        this.cursorIndex--;
                    }
                    this.cursorRow = cursorPositions[cursorIndex][0];
                    this.selectedColumn = cursorPositions[cursorIndex][1];
                }else{
                    // From index 0 the search starts at the last entry and walks down towards 0,
                    // which is the stop index.
                    this.cursorIndex = 0;
                    int stopIndex = this.cursorIndex;
                    this.cursorIndex = cursorPositions.length-1;
                    while(!triPeaksVisible[this.cursorIndex] && stopIndex!=this.cursorIndex){
                        if(cursorIndex<0){
                            cursorIndex = cursorPositions.length;
                        }
                        this.cursorIndex--;
                    }
                    this.cursorRow = cursorPositions[cursorIndex][0];
                    this.selectedColumn = cursorPositions[cursorIndex][1];
                }
            }
        }else if(keyCode==-2)//down
        {
            // While skipCount is positive a down press is only counted off.
            if(this.skipCount!=0){
                this.skipCount--;
            }else{
                // Down toggles: tableau to stock, or stock back to the tableau at cursor index 0
                // on the bottom row.
                if(selectedArea<1)
                {
                    selectedArea++;
                }
                else
                {
                    selectedArea = 0;
                    this.cursorRow = 3;
                    this.cursorIndex = 0;
                    int step = 0;
                    while(tableaus[step].size()==0&&step<7)
                    {
                         step++;
                         this.selectedColumn = step;
                    }
                }
                // Either way the column restarts at 0, which is what drawStock's highlight test
                // expects for the stock.
                selectedColumn = 0;
            }
        }else if(keyCode==-1){ //up
           // Up returns to the tableau and moves to the first visible entry after cursor index 3.
           selectedArea = 0;
           
           this.cursorRow = 3;
           this.cursorIndex = 3;
           keyPressed(-4);
        }

        // Shared handling from SolitaireCanvas runs for every key that reaches here, including the
        // soft keys.
        handleKeyPress(keyCode);
        repaint();
    }
    public final void keyReleased(int keyCode){

    }

    /**
     * Turns a touch into a play: the bottom 40 pixels act as the two soft keys, the left half with
     * y greater than 226 draws from the stock, and a touch on an uncovered tableau card plays it
     * to the waste if its rank fits. Touches are ignored while a card is still moving.
     */
    protected final void pointerPressed(int x, int y){
        touchInput = true;
        highlightImage.getHeight();
        highlightImage.getWidth();
        if(this.moving)
            return;
        // The bottom band is split three ways: under 80 pixels from the left acts as soft key -6,
        // within 80 of the right edge as -7, and the middle does nothing.
        if(y>canvasHeight - 30 - 10)
        {
                if(x<80)
                {
                    this.keyPressed(-6);
                     return;
                }
                else
                {
                    if(x<=canvasWidth-80)
                    {
                        return;
                    }
                    else
                     {
                        this.keyPressed(-7);
                         return;
                    }
                }
        }
        freshDeal = false;
        System.out.println("loc[0] "+pileLocations[0]);
        // Board touches are limited by pileLocations[0], which drawTableau sets; before the first
        // paint it is still 0 and only y below 40 passes.
        if(y < pileLocations[0]+40)
        {
            int touchedPosition = -1;
            int j = cardPositions.length-1;
            // Scans from slot 27 down to 0, so bottom-row cards are tested first and win where
            // their boxes overlap a card above them.
            while(j>=0){
                highlightImage.getHeight();
                highlightImage.getWidth();
                // A hit box is the highlight image's size, widened by 2 pixels on each side and
                // shifted 14 pixels below the stored top-left corner.
                if(x >= cardPositions[j][0]-2&& x <= cardPositions[j][0]+2+highlightImage.getWidth()
                   && y >= cardPositions[j][1]+14 && y <= cardPositions[j][1]+highlightImage.getHeight()+14){
                    touchedPosition = j;
                    // The ternary maps the row-major slot to its entry in order: slots 0-2 read
                    // entries 25-27, 3-8 entries 19-24, 9-17 entries 10-18 and 18-27 entries 0-9.
                    // playToWaste clears triPeaksVisible at this index, so it must name the
                    // touched card.
                    this.cursorIndex = order[j<3 ? j+25 : j<9 ? j+16 : j<18 ? j+1 : j-18];
                   break;
                }
                j--;
            }
            // This test comes before the card result, so a touch in the stock area draws a card
            // even if it also fell inside a card's box.
            if(y > 226 && x < canvasWidth / 2){
                System.out.println("Stock touch");
                selectedArea = 1;
                selectedColumn = 0;
                drawFromStock();
            }else
            if(touchedPosition==-1)
            {
                // A touch on the board that misses every card only selects the stock.
                selectedArea = 1;
            }else
            if(touchedPosition<3){
                selectedArea = 0;
                this.cursorRow = 0;
                selectedColumn = touchedPosition;
                System.out.println("cp[step].elementAt(col)!=null"+(tableaus[cursorRow].elementAt(selectedColumn)!=null));
                System.out.println("col==2"+(selectedColumn==2));
                System.out.println("---");
                System.out.println("1cp[step+1].elementAt(col+1)==null)"+tableaus[this.cursorRow+1].elementAt(selectedColumn+2)==null);
                System.out.println("2cp[step+1].elementAt(col+2)==null"+tableaus[this.cursorRow+1].elementAt(selectedColumn+3)==null);
                System.out.println("---");
                if(tableaus[this.cursorRow].elementAt(selectedColumn)!=null ){
                  if((selectedColumn==0&&(tableaus[this.cursorRow+1].elementAt(selectedColumn)==null&&tableaus[this.cursorRow+1].elementAt(selectedColumn+1)==null))||
                    (selectedColumn==1&&(tableaus[this.cursorRow+1].elementAt(selectedColumn+1)==null&&tableaus[this.cursorRow+1].elementAt(selectedColumn+2)==null))||
                    (selectedColumn==2&&(tableaus[this.cursorRow+1].elementAt(selectedColumn+2)==null&&tableaus[this.cursorRow+1].elementAt(selectedColumn+3)==null))
                  ) {
                      playToWaste();
                  }
                }else{
                    // A touch on an already played card moves the cursor on to the next visible
                    // entry after the touched one, through the right-key path.
                    this.cursorRow = 3;
                    this.selectedColumn = 4;
                    keyPressed(-4);
                }
            }else
            if(touchedPosition<9){
                selectedArea = 0;
                this.cursorRow = 1;
                selectedColumn = touchedPosition-3;
                if(tableaus[this.cursorRow].elementAt(selectedColumn)!=null ){
                  if(((selectedColumn==0||selectedColumn==1)&&(tableaus[this.cursorRow+1].elementAt(selectedColumn)==null&&tableaus[this.cursorRow+1].elementAt(selectedColumn+1)==null))||
                    ((selectedColumn==2||selectedColumn==3)&&(tableaus[this.cursorRow+1].elementAt(selectedColumn+1)==null&&tableaus[this.cursorRow+1].elementAt(selectedColumn+2)==null))||
                    ((selectedColumn==4||selectedColumn==5)&&(tableaus[this.cursorRow+1].elementAt(selectedColumn+2)==null&&tableaus[this.cursorRow+1].elementAt(selectedColumn+3)==null))
                  ) {
                      playToWaste();
                  }
                }else{
                    this.cursorRow = 3;
                    this.selectedColumn = 4;
                    keyPressed(-4);
                }
            }else
            if(touchedPosition<18){
                selectedArea = 0;
                this.cursorRow = 2;
                selectedColumn = touchedPosition-9;
                if(tableaus[this.cursorRow].elementAt(selectedColumn)==null
                   ||tableaus[this.cursorRow+1].elementAt(selectedColumn)!=null
                   ||tableaus[this.cursorRow+1].elementAt(selectedColumn+1)!=null){
                    this.cursorRow = 3;
                    this.selectedColumn = 4;
                    keyPressed(-4);
                }else{
                    playToWaste();
                }
            }else
            if(touchedPosition<28){
                selectedArea = 0;
                this.cursorRow = 3;
                selectedColumn = touchedPosition-18;
                if(tableaus[this.cursorRow].elementAt(selectedColumn)!=null){
                  playToWaste();
                }
            }
        }else{
            System.out.println("Fell through");
        }
        repaint();
    }
    /**
     * Turns the first stock card face up and animates it onto the waste, scoring one point unless
     * the game is won; the face is reloaded from its own resource file. The animation starts 3
     * pixels per remaining stock card from the left at the pile's top edge (260 minus card height)
     * and ends at the horizontal centre. animateToWaste runs on the calling thread and returns
     * only once the card is on the waste.
     */
    private void drawFromStock(){
        if(this.stockCards.size()!=0){
            if(wastePile.size()==1){
                Card c = (Card)this.stockCards.elementAt(0);
                try
                {
                    c.image = javax.microedition.lcdui.Image.createImage("/cards/4/" + (c.rank + (c.suit * 13)) + ".png");
                }
                catch(IOException r)
                {
                    System.out.println("IOException " + r);
                }
                this.stockCards.removeElementAt(0);
                if(!this.gameWon)
                    this.score = this.score+1;
                animateToWaste(c,0+3*stockCards.size(), 260-c.image.getHeight(), canvasWidth/2, 260-c.image.getHeight());
            }else{
                Card c = (Card)this.stockCards.elementAt(0);
                this.stockCards.removeElementAt(0);
                try
                {
                    c.image = javax.microedition.lcdui.Image.createImage("/cards/4/" + (c.rank + (c.suit * 13)) + ".png");
                }
                catch(IOException r)
                {
                    System.out.println("IOException " + r);
                }
                if(!this.gameWon)
                   this.score = this.score+1;
                animateToWaste(c,0+3*stockCards.size(), 260-c.image.getHeight(), canvasWidth/2, 260-c.image.getHeight());
            }
        }
        if(this.stockCards.size()==0){
           selectedColumn=3;

            this.repaint();
        }
        // Clears selectedTableau, which drawTableau compares with bottom-row columns for the waste
        // highlight.
        this.selectedTableau = -1;
        System.gc();
    }
    /**
     * Plays the card at cursorRow, selectedColumn onto the waste when its rank is one above or
     * below the waste card. There is no covering check here: the arrow keys move between entries
     * marked in triPeaksVisible and the touch handler checks covering cards before calling.
     * cursorIndex must name the same card, because its visibility flag is cleared.
     */
    private void playToWaste(){
        this.freshDeal = false;
        System.out.println("wastePile.size() "+this.wastePile.size());
        // A waste holding a single null entry refuses every play.
        if(this.wastePile.size()==1&&wastePile.elementAt(0)==null){
            System.out.println("IS NULL");
            return;
        }
        // Needs a waste card to compare with and a card still in the selected slot.
        if(this.wastePile.size()!=0 && tableaus[this.cursorRow].elementAt(this.selectedColumn)!=null){
            System.out.println("STEP NOT step col "+this.cursorRow+" "+this.selectedColumn);
            // Element 0 is the waste's top card, because each move trims the waste back to one
            // card.
            if(isSequential((Card)this.wastePile.elementAt(0),(Card)tableaus[this.cursorRow].elementAt(this.selectedColumn))){
                System.out.println("At sequence ");
                // Row offsets 0, 3, 9 and 18 turn row and column into the row-major slot; row 2,
                // column 4 gives 13.
                int p = 0;
                if(this.cursorRow ==0){
                   p = 0+this.selectedColumn;
                }else if(this.cursorRow ==1){
                   p = 3+this.selectedColumn;
                }else if(this.cursorRow ==2){
                   p = 9+this.selectedColumn;
                }else if(this.cursorRow ==3){
                   p = 18+this.selectedColumn;
                }
                System.out.println("P ================ "+p);
                // The card flies from its stored top-left corner to the waste's top-left corner:
                // the pile is bottom-anchored at 260, so its top is 260 minus the empty-pile image
                // height.
                this.animateMove((Card)tableaus[this.cursorRow].elementAt(this.selectedColumn),this.cardPositions[p][0], this.cardPositions[p][1], this.canvasWidth/2-0, 260-this.emptyPileImage.getHeight());
                // The slot is cleared right after the animation thread starts, so the tableau
                // stops drawing the card while its moving copy is shown.
                tableaus[this.cursorRow].setElementAt(null,this.selectedColumn);
                System.out.println("pos "+this.cursorIndex);
                triPeaksVisible[this.cursorIndex] = false;
                System.out.println("check available");
                // Uncovers any card in the row above that this play has freed.
                this.updateAvailable(this.cursorRow,this.selectedColumn);
                
                
            }
            if(this.checkWin()){
                this.gameWon = true;
                repaint();
            }
            this.repaint();
        }
                       
    }

    // marks the card above as playable once both cards covering it are gone
    private void updateAvailable(int row, int col){
        // After the card at row, col is played, marks a card in the row above visible when the
        // neighbour sharing it is also gone. Indices into visible are cursor indices: row-3
        // columns 0 and 1 free index 2, which cursorPositions maps to row 2, column 0. Row 0 has
        // no row above and falls to default.
        boolean[] visible = this.triPeaksVisible;
        System.out.println("checking available step col "+row+" "+col);
        switch(row){
            // Each pair of row-1 cards covers one peak: columns 0-1 free index 9, 2-3 index 18 and
            // 4-5 index 27, the peaks at row 0 columns 0, 1 and 2.
            case 1:
                switch(col){
                    case 0:
                        if(tableaus[row].elementAt(col+1)==null)
                            visible[9] = true;
                        break;
                    case 1:
                        if(tableaus[row].elementAt(col-1)==null)
                            visible[9] = true;
                        break;
                    case 2:
                        if(tableaus[row].elementAt(col+1)==null)
                            visible[18] = true;
                        break;
                    case 3:
                        if(tableaus[row].elementAt(col-1)==null)
                            visible[18] = true;
                        break;
                    case 4:
                        if(tableaus[row].elementAt(col+1)==null)
                            visible[27] = true;
                        break;
                    case 5:
                        if(tableaus[row].elementAt(col-1)==null)
                            visible[27] = true;
                        break;
                }
                break;
            // Row 2 has three groups of three: the middle card of each group shares a covered card
            // with both neighbours, while columns 2 and 3, on the boundary between peaks, only
            // share with the card on their own side. Example: playing column 4 with column 5 gone
            // frees index 17, row 1 column 3.
            case 2:
                switch(col){
                    case 0:
                        if(tableaus[row].elementAt(col+1)==null)
                            visible[5] = true;
                        break;
                    case 1:
                        if(tableaus[row].elementAt(col+1)==null)
                            visible[8] = true;
                        if(tableaus[row].elementAt(col-1)==null)
                            visible[5] = true;
                        break;
                    case 2:
                        if(tableaus[row].elementAt(col-1)==null)
                            visible[8] = true;
                        break;
                    case 3:
                        if(tableaus[row].elementAt(col+1)==null)
                            visible[14] = true;
                        break;
                    case 4:
                        if(tableaus[row].elementAt(col+1)==null)
                            visible[17] = true;
                        if(tableaus[row].elementAt(col-1)==null)
                            visible[14] = true;
                        break;
                    case 5:
                        if(tableaus[row].elementAt(col-1)==null)
                            visible[17] = true;
                        break;
                    case 6:
                        if(tableaus[row].elementAt(col+1)==null)
                            visible[23] = true;
                        break;
                    case 7:
                        if(tableaus[row].elementAt(col+1)==null)
                            visible[26] = true;
                        if(tableaus[row].elementAt(col-1)==null)
                            visible[23] = true;
                        break;
                    case 8:
                        if(tableaus[row].elementAt(col-1)==null)
                            visible[26] = true;
                        break;
                }
                break;
            // Bottom-row column c together with c+1 covers row-2 column c; columns 4 and 5 free
            // index 13, which is row 2, column 4.
            case 3:
                switch(col){
                    case 0:
                        if(tableaus[row].elementAt(col+1)==null)
                            visible[2] = true;
                        break;
                    case 1:
                        if(tableaus[row].elementAt(col-1)==null)
                            visible[2] = true;
                        if(tableaus[row].elementAt(col+1)==null)
                            visible[4] = true;
                        break;
                    case 2:
                        if(tableaus[row].elementAt(col-1)==null)
                            visible[4] = true;
                        if(tableaus[row].elementAt(col+1)==null)
                            visible[7] = true;
                        break;
                    case 3:
                        if(tableaus[row].elementAt(col-1)==null)
                            visible[7] = true;
                        if(tableaus[row].elementAt(col+1)==null)
                            visible[11] = true;
                        break;
                    case 4:
                        if(tableaus[row].elementAt(col-1)==null)
                            visible[11] = true;
                        if(tableaus[row].elementAt(col+1)==null)
                            visible[13] = true;
                        break;
                    case 5:
                        if(tableaus[row].elementAt(col-1)==null)
                            visible[13] = true;
                        if(tableaus[row].elementAt(col+1)==null)
                            visible[16] = true;
                        break;
                    case 6:
                        if(tableaus[row].elementAt(col-1)==null)
                            visible[16] = true;
                        if(tableaus[row].elementAt(col+1)==null)
                            visible[20] = true;
                        break;
                    case 7:
                        if(tableaus[row].elementAt(col-1)==null)
                            visible[20] = true;
                        if(tableaus[row].elementAt(col+1)==null)
                            visible[22] = true;
                        break;
                    case 8:
                        if(tableaus[row].elementAt(col-1)==null)
                            visible[22] = true;
                        if(tableaus[row].elementAt(col+1)==null)
                            visible[25] = true;
                        break;
                    case 9:
                        if(tableaus[row].elementAt(col-1)==null)
                            visible[25] = true;
                        break;
                }
                break;
            default:
            break;
        }
    }
    /**
     * Ranks one apart count as sequential in either order and suits are ignored; the ace-two pair
     * is listed explicitly so it counts whatever the numeric values of those constants.
     */
    private static boolean isSequential(Card c1, Card c2) {
        if ((c1.rank == c2.rank+1 || c1.rank == c2.rank-1) ||
        (c1.rank == Card.ACE && c2.rank == Card.TWO)||
        (c1.rank == Card.TWO && c2.rank == Card.ACE)){

            return true;
        }
        else {
            return false;
        }
    }
    /**
     * Flips a stock card over while sliding it from (fx, fy) to (tx, ty), then puts it on the
     * waste. It runs on the calling thread and uses serviceRepaints to show each frame before
     * sleeping, so the caller is held for the whole animation. Afterwards it checks for a win and
     * saves the game if not won.
     */
    private void animateToWaste(Card c,int fx, int fy, int tx, int ty){
        selectedTableau = -1;
        System.out.println("ANIMAtED TURN");
        int step = 0;
        int stepX = 0;
        int stepY = 0;
        stepY = ty - fy;
        stepX = tx - fx;

        // Integer division leaves a remainder, which is applied up front so the last step lands
        // exactly on the target: for a move from fx = 30 to tx = 120 the 90 pixels give stepX = 11
        // and restX = 2, so the card starts at 32 and ends at 32 + 8 * 11 = 120.
        stepY = stepY/animationSteps;
        stepX = stepX/animationSteps;
        int restX = (tx - fx) - (stepX * animationSteps);
        int restY = (ty - fy) - (stepY * animationSteps);
        animX = fx+restX;
        animY = fy+restY;
        // Steps 0-1 show the back, 2-3 and 4-5 the two turning images, and 6-7 the face.
        animImage = backImage;
        turningCard = true;
        while(step < animationSteps){
            if(step == 2)
            {
                animImage = cardImage2;
            }else if(step == 4){
                animImage = cardImage3;
            }else if(step == 6){
                animImage = c.image;
            }
            animX += stepX;
            animY += stepY;
            this.repaint();
            this.serviceRepaints();
            try
            {
                Thread.currentThread().sleep(animationDelay);
            }
            catch(Exception ex1)
            {
                System.out.println("Sleep exception");
            }
            step++;
        }
        turningCard = false;
        animatingToWaste = false;
        // The waste is kept to a single card: the new card is appended and the old bottom entry
        // removed.
        this.wastePile.addElement(c);
        if(this.wastePile.size() > 1)
            this.wastePile.removeElementAt(0);
        this.repaint();
         if(this.checkWin()){
                this.gameWon = true;
                this.repaint();
         }
         if(!this.gameWon)
             this.saveRecord();
        this.moving = false;
        this.freshDeal = false;
    }
    /**
     * True from the moment animateMove is called until its thread has put the card on the waste;
     * the fire key and touches are ignored meanwhile.
     */
    boolean moving = false;
    boolean drawMoving = false;
    boolean drawStack = false;
    int stackX = 0;
    int stackY = 0;
    Card[] movingCards;
    int[] movingX;
    int[] movingY;
    /**
     * Slides a tableau card to the waste on a new thread so the caller returns at once. The thread
     * steps the same way as animateToWaste, then under the wastePile lock appends the card and
     * trims the waste to one card, scores a point and saves unless the game is won, and clears
     * moving last.
     */
    private void animateMove(final Card card, final int startx, final int starty,final int endx, final int endy)
    {
        System.out.println("Animated Move 1");
        selectedTableau = -1;
        // Set before the thread starts so a second play cannot begin while this one runs.
        moving = true;
        (new Thread()
        {
            public final void run()
            {
                int fx = startx;
                int fy = starty;
                int tx = endx;
                int ty = endy;
                int step = 0;
                int stepX = 0;
                int stepY = 0;
                stepY = ty - fy;
                stepX = tx - fx;
                stepY = stepY/animationSteps;
                stepX = stepX/animationSteps;
                int restX = (tx - fx) - (stepX * animationSteps);
                int restY = (ty - fy) - (stepY * animationSteps);
                animX = fx+restX;
                animY = fy+restY;
                // Unlike animateToWaste this loop only requests repaints, so frames are drawn by
                // the event thread whenever it reaches them.
                animImage = card.image;
                animatingToWaste = true;
                while(step < animationSteps){
                    animX += stepX;
                    animY += stepY;
                    repaint();
                    try{
                        Thread.currentThread().sleep(animationDelay);
                    }catch(Exception ex1){
                        System.out.println("Sleep exception");
                    }
                    step++;
                }
                
                animatingToWaste = false;
                synchronized(wastePile){
                wastePile.addElement(card);
                if(wastePile.size() > 1)
                    wastePile.removeElementAt(0);
                }
                if(!gameWon)
                   score = score+1;
                if(!gameWon)
                    saveRecord();
                repaint();
                if(checkWin()){
                    gameWon = true;
                    repaint();
                }
                // Cleared last, after the waste and score are updated, so input resumes only on a
                // settled board.
                moving = false;
            }
        }).start();
    }

    /**
     * The game is won when all three peak slots in row 0 are null. On the first win it sets score
     * to 52, updates games won, best time, win streaks and the high score stamped with
     * day/month/year, and deletes the stored game; statsSaved keeps this from repeating. It also
     * sets gameWon as a side effect.
     */
    public final synchronized boolean checkWin(){
        gameWon = true;
        if(!(tableaus[0].elementAt(0)==null&&tableaus[0].elementAt(1)==null&&tableaus[0].elementAt(2)==null)){
            gameWon = false;
        }
        if(!statsSaved&&gameWon){
            score = 52;
            GameStore.saveGamesWon(GameStore.loadScoreTime("TriPeaks"), "TriPeaks");
            GameStore.loadScoreTime("TriPeaks");
                int shortestTime = GameStore.loadShortestTime("TriPeaks");
                // A stored shortest time of 0 counts as none yet, so the first win sets it.
                if(shortestTime==0 || shortestTime > elapsedTime)
                    GameStore.saveShortestTime(elapsedTime, "TriPeaks");
                int winStreak  = GameStore.loadCurrentWinStreak("TriPeaks");
                GameStore.saveCurrentWinStreak(winStreak+1, "TriPeaks");
                // A win ends any losing streak.
                GameStore.saveCurrentLoseStreak(0, "TriPeaks");
                int newWinStreak = GameStore.loadCurrentWinStreak("TriPeaks");
                int longestWinStreak = GameStore.loadLongestWinStreak("TriPeaks");
                if(newWinStreak > longestWinStreak)
                    GameStore.saveLongestWinStreak(newWinStreak, "TriPeaks");

                //score here
                Calendar cal = Calendar.getInstance();
                // The date is written as day/month/year with no zero padding, and Calendar months
                // count from 0, hence the + 1.
                String curDate =  cal.get(Calendar.DAY_OF_MONTH)+"/"+(cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.YEAR);
                GameStore.saveHighScore(score,curDate,"TriPeaks");
                GameStore.deleteGameData("TriPeaks");
                statsSaved = true;
        }
        return gameWon;
    }

}

/*
 * Loads the shared bitmaps once into static fields, then draws three kinds of screen furniture
 * from them onto a caller's Graphics. These are a paged theme list with icons and a scroll bar, a
 * centred rounded info box whose text is word-wrapped into at most eight lines, and a 16-pixel
 * status strip showing time, moves and score with digit images. loadImages must run before any
 * draw method, because each draw method reads the static images and arrays without null checks.
 * Layout uses fixed coordinates for a 240-pixel-wide screen, with only a few values taken from the
 * canvas.
 */
package solitaire.ui;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import solitaire.GameResources;
import solitaire.utils.GameStore;

public final class UiRenderer {
    public static Image footerImage         = null;
    public static Image scrollBarImage      = null;
    public static Image scrollUpArrow       = null;
    public static Image scrollDownArrow     = null;
    public static Image themeBackground     = null;
    public static String[] itemNames  = null;     // theme names for theme list
    public static Image[] itemIcons = null;  // theme icons for theme list
    /**
     * Indexed by digit value, so digitImages[7] is the picture of 7; splitDigits and digitsWidth
     * both index into it.
     */
    public static Image[] digitImages = null;
    /**
     * Chooses the paging mode read by drawList and drawScrollBar: when true, arrows are drawn and
     * any scrolled view jumps straight to the last page; when false, the view follows the selected
     * row and the bar moves in steps.
     */
    public static boolean scrollable = false;
    public static Image scoreImage = null;
    public static Image movesImage = null;
    public static Image timeImage = null;
    public static Image colonImage = null;
    /**
     * The footerImage check makes later calls do nothing, so loading happens once per run. A
     * resource that cannot be read leaves null in its field instead of failing here, and the
     * failure shows later when a draw method uses it.
     */
    public static void loadImages() {
        System.out.println("LOADING IMAGES  ");
            if (footerImage == null) {
                // GLOBAL
                UiRenderer.footerImage = loadImage("/buttons/footer.png");
                loadImage("/buttons/yes_button.png");
                loadImage("/buttons/no_button.png");
                loadImage("/buttons/select_button.png");
                loadImage("/buttons/deselect_button.png");
                loadImage("/buttons/exit_button.png");
                loadImage("/buttons/back_button.png");
                loadImage("/buttons/help_button.png");
                loadImage("/buttons/menu_button.png");
                loadImage("/buttons/undo_button.png");
                loadImage("/buttons/ok_button.png");
                UiRenderer.scrollUpArrow = loadImage("/buttons/scroll_up_arrow.png");
                UiRenderer.scrollDownArrow = loadImage("/buttons/scroll_down_arrow.png");
                UiRenderer.scrollBarImage = loadImage("/buttons/scroll_bar.png");
                UiRenderer.themeBackground = loadImage("/theme_select_background.png");
                loadImage("/menu_back.jpg");

                // THEME ICONS
                itemIcons = new Image[13];
                // Icon i pairs with itemNames[i]; drawList reads both arrays with the same index,
                // so they must keep the same length and order.
                UiRenderer.itemIcons[0]      = loadImage("/s1_icon.png");
                UiRenderer.itemIcons[1]      = loadImage("/s2_icon.png");
                UiRenderer.itemIcons[2]      = loadImage("/s3_icon.png");
                UiRenderer.itemIcons[3]     = loadImage("/s4_icon.png");
                UiRenderer.itemIcons[4]     = loadImage("/s5_icon.png");
                UiRenderer.itemIcons[5]      = loadImage("/s6_icon.png");
                UiRenderer.itemIcons[6]    = loadImage("/s7_icon.png");
                UiRenderer.itemIcons[7]     = loadImage("/s8_icon.png");
                UiRenderer.itemIcons[8]      = loadImage("/s9_icon.png");
                UiRenderer.itemIcons[9]  = loadImage("/s10_icon.png");
                UiRenderer.itemIcons[10]  = loadImage("/s11_icon.png");
                UiRenderer.itemIcons[11] = loadImage("/s12_icon.png");
                UiRenderer.itemIcons[12] = loadImage("/s13_icon.png");

                // Theme Names
                UiRenderer.itemNames  = new String[13];
                    UiRenderer.itemNames[0]      = "Колибри";
                    UiRenderer.itemNames[1]      = "Пингвины";
                    UiRenderer.itemNames[2]      = "Черепаха";
                    UiRenderer.itemNames[3]     = "Цветок";
                    UiRenderer.itemNames[4]     = "Молния";
                    UiRenderer.itemNames[5]      = "Лес";

                    UiRenderer.itemNames[6]      = "Затмение";
                    UiRenderer.itemNames[7]     = "Пустыня";
                    UiRenderer.itemNames[8]      = "Медведь";
                    UiRenderer.itemNames[9]  = "Лилии";
                    UiRenderer.itemNames[10]  = "Ромашки";
                    UiRenderer.itemNames[11] = "Тюльпаны";
                    UiRenderer.itemNames[12] = "Цветок 2";
                    // TIME BAR
                    UiRenderer.digitImages = new Image[10];
                    // Digit files are named 0.png to 9.png, so the loop index is both the file
                    // name and the array slot.
                    for(int i = 0; i < 10; i++) {
                        UiRenderer.digitImages[i] = loadImage("/timeBar/" + i + ".png");
                    }
                    UiRenderer.movesImage = loadImage("/timeBar/moves.png");
                    UiRenderer.timeImage = loadImage("/timeBar/time.png");
                    UiRenderer.scoreImage = loadImage("/timeBar/score.png");
                    UiRenderer.colonImage = loadImage("/timeBar/colon.png");
            }
            System.out.println("DONE LOADING IMAGES  ");
    }

    /**
     * Places the scroll thumb on the right edge of a fixed 240 by 290 area; NUM_ITEMS here is the
     * count of hidden rows (list length minus rows per page), not the list length. In scrollable
     * mode the thumb sits under the up arrow, or just above the down arrow once startItem is above
     * zero; otherwise it moves down in equal steps per hidden item.
     */
    private static void drawScrollBar (Graphics g, int NUM_ITEMS, int startItem) {

    	int screenWidth  = 240;
    	int screenHeight = 290;

    	// The non-scrollable branch replaces this start with 2 but still reads the arrow height in
    	// its step formula, so scrollUpArrow must be loaded in either mode.
    	int yOffset = scrollUpArrow.getHeight() + 2;

    	if (scrollable) {
    		g.drawImage(scrollUpArrow, screenWidth - scrollUpArrow.getWidth(), 1, Graphics.TOP|Graphics.LEFT);
    		g.drawImage(scrollDownArrow, screenWidth - scrollDownArrow.getWidth(), screenHeight - scrollDownArrow.getHeight()  - 1, Graphics.TOP|Graphics.LEFT);
        } else {
            	yOffset = 2;
        }
        System.out.println("NUM_ITEMS startItem " + NUM_ITEMS + " "+startItem);

    	if (scrollable) {
        	if (startItem > 0) {
        		yOffset = screenHeight - scrollDownArrow.getHeight() - scrollBarImage.getHeight()-2;
        	}
        } else {
        	    if (startItem > 0) {
            		// The free track is split into NUM_ITEMS + 2 integer steps. With a 40-pixel
            		// thumb, 10-pixel arrows and NUM_ITEMS 4, the step is (290 - 40 - 20) / 6 =
            		// 38, so startItem 2 puts the thumb at 2 + 76 = 78.
            		yOffset = yOffset + (((screenHeight - scrollBarImage.getHeight() - (2 * scrollUpArrow.getHeight()))) / (NUM_ITEMS + 2) ) * startItem;
    	       }
        }

        g.drawImage(scrollBarImage, (screenWidth - scrollBarImage.getWidth()), yOffset, Graphics.TOP|Graphics.LEFT);
    }
    
    /**
     * Clears the screen and draws theme rows 30 pixels apart, each with its icon at the left and
     * its name beside it; the row at index selectedY gets themeBackground behind its text.
     * listScrollY is used only when the selection fits on the first page or the list is
     * scrollable.
     */
    public static void drawList (Graphics g, int selectedY, int listScrollY) {
    	
    	System.out.println("DRAW LIST FROM UIWIDGETS selectedY listScrollY "+selectedY+" "+listScrollY);
    	g.setFont(GameResources.monoBoldSmallFont);
    	g.setColor(0x000000);
		g.fillRect(0,0,240,320);
		
    	int menuTextSpace = 30;

    	System.out.println("BoardConstants.THEME_LIST_TEXT_SPACE30menuTextSpace"+30);
		int row = 0;

		int LIST_NUM_ROWS = 9;
		System.out.println("NUM ROWS PER PAGE "+LIST_NUM_ROWS);
		int NUM_ITEMS = 0;

		int startItem;
		// When not scrollable and the selection falls past the ninth row, the first shown item is
		// chosen so the selection lands on the ninth row: selectedY 11 gives startItem 11 + 1 - 9
		// = 3.
		if (selectedY + 1 > LIST_NUM_ROWS && !scrollable) {
			startItem = selectedY + 1 - LIST_NUM_ROWS;
		} else {
			startItem = listScrollY;
		}

    	// A scrollable list has only two positions: any positive start becomes the last page, 13 -
    	// 9 = 4 with the thirteen loaded themes.
    	if (startItem > 0) {
        	if (scrollable)	startItem = itemNames.length - LIST_NUM_ROWS;
        }
    	
    	drawScrollBar(g, itemNames.length - LIST_NUM_ROWS, startItem);

		// The loop runs to the end of the array rather than stopping after nine rows, so every
		// item from startItem on is drawn.
		for (int i = startItem; i < itemNames.length; i++) {
			String item = itemNames[i];
			Image icon = itemIcons[i];
			g.setColor(0xFFFFFF);
			if (i == selectedY) {
				// draw the background fill for the selected row...
				g.drawImage(themeBackground, 8 + icon.getWidth(), 4 + row*menuTextSpace, Graphics.TOP | Graphics.LEFT);
			}

			int textYOffset = 1;

			// The y offset adds the centring of the font in the 30-pixel row and subtracts half
			// the gap between the row height and the icon width, lining the name up with the icon
			// drawn at y = 4 + row * 30.
			g.drawString(item, 10 + icon.getWidth(), 4 + row * menuTextSpace + (menuTextSpace - g.getFont().getHeight())/2
							- (menuTextSpace - (icon.getWidth()))/2 + textYOffset, Graphics.TOP | Graphics.LEFT);
			
			g.drawImage(icon, 4, 4 + row * menuTextSpace, Graphics.TOP | Graphics.LEFT);
			row++;
		}
    }

    /**
     * Wraps info into the part array, sizes a box to the widest line, draws a light-bordered black
     * rounded panel above y = 240 and centres each line in it. The screen argument only supplies
     * the width used to place the text; the panel itself is centred on 240.
     */
    public static void drawInfoBox(Graphics g,SolitaireCanvas screen, String info) {
    	System.out.println("drawInfo "+info);
    	int boxWidth = 0;
    	int boxHeight = 0;
    	String[] part = new String[8];
    	g.setFont(GameResources.monoSmallFont);

    	// Each pass below is a greedy fill: a word joins the current line if that line is empty or
    	// the line plus the word stays under the limit, otherwise the scan moves on, and earlier
    	// lines are never revisited. An empty line takes its first word even if wider than the
    	// limit, and with only eight slots, words that find no line after the eighth are not
    	// placed.
    	Vector words = GameStore.split(info, " ");
    	// wrap the words into lines; each word goes on the current line or a later one
    	if (g.getFont().stringWidth(info) > 170 && g.getFont().stringWidth(info) < 300) {
    		// Text between 170 and 300 pixels wide is aimed at two balanced lines: a 240-pixel
    		// string gets a limit of 240 / 2 + 20 = 140. All other text uses a fixed limit of 194.
    		int lineWidth = g.getFont().stringWidth(info)/2+20;
    		int line = 0;
    		for (int i = 0; i < words.size(); i++) {
    			for(int k = line; k < part.length; k++) {
    				// Keeping k in line stops the next word from going back to a line above the
    				// one just tried.
    				line = k;
    				if (part[k] == null) {
    					part[k] = new String("");
    					part[k] += words.elementAt(i) + " ";
    					// Pushing k past the end ends the scan once the word is placed.
    					k = part.length;
    				}
    				else if (g.getFont().stringWidth(part[k] + words.elementAt(i).toString()) < lineWidth) {
    					part[k] += words.elementAt(i) + " ";
    					k = part.length;
    				}
    			}
    		}
    	}
    	else {
    		int line = 0;
    		for (int i = 0; i < words.size(); i++) {
    			for(int k = line; k < part.length; k++) {
    				line = k;
    				if (part[k] == null) {
    					part[k] = new String("");
    					part[k] += words.elementAt(i) + " ";
    					k = part.length;
    				}
    				else if (g.getFont().stringWidth(part[k] + words.elementAt(i).toString()) < 194) {
    					part[k] += words.elementAt(i) + " ";
    					k = part.length;
    				}
    			}
    		}
    	}

    	// a single wide line is wrapped again into narrower lines
    	if (part[1] == null && g.getFont().stringWidth(part[0]) > 110) {
    		int line = 0;
    		// Only part[0] needs clearing because this runs only when part[1] is empty; the rewrap
    		// with a 103-pixel limit turns one line wider than 110 pixels into several shorter
    		// ones.
    		part[0] = null;
    		for (int i = 0; i < words.size(); i++) {
    			for(int k = line; k < part.length; k++) {
    				line = k;
    				if (part[k] == null) {
    					part[k] = new String("");
    					part[k] += words.elementAt(i) + " ";
    					k = part.length;
    				}
    				else if (g.getFont().stringWidth(part[k] + words.elementAt(i).toString()) < 103) {
    					part[k] += words.elementAt(i) + " ";
    					k = part.length;
    				}
    			}
    		}
    	}


    	// Widths include the trailing space each word carries; the box takes the widest line plus
    	// 3.
    	boxWidth = g.getFont().stringWidth(part[0]);
		if (part[1] != null && boxWidth < g.getFont().stringWidth(part[1])) boxWidth = g.getFont().stringWidth(part[1]);
		if (part[2] != null && part[2].compareTo("") != 0  && boxWidth < g.getFont().stringWidth(part[2])) boxWidth = g.getFont().stringWidth(part[2]);
		if (part[3] != null && part[3].compareTo("") != 0  && boxWidth < g.getFont().stringWidth(part[3])) boxWidth = g.getFont().stringWidth(part[3]);
		if (part[4] != null && part[4].compareTo("") != 0  && boxWidth < g.getFont().stringWidth(part[4])) boxWidth = g.getFont().stringWidth(part[4]);
		if (part[5] != null && part[5].compareTo("") != 0  && boxWidth < g.getFont().stringWidth(part[5])) boxWidth = g.getFont().stringWidth(part[5]);
		if (part[6] != null && part[6].compareTo("") != 0  && boxWidth < g.getFont().stringWidth(part[6])) boxWidth = g.getFont().stringWidth(part[6]);
		if (part[7] != null && part[7].compareTo("") != 0  && boxWidth < g.getFont().stringWidth(part[7])) boxWidth = g.getFont().stringWidth(part[7]);
		
		boxWidth += 3;
		
		if ("en".compareTo("zh") == 0) {
     	  boxWidth += 6;
        }

		// Lines fill in order, so the highest non-null slot gives the count; each line takes font
		// height plus 3, so two lines of a 12-pixel font make a box 30 pixels tall.
		int lineCount = 1;
		if (part[1] != null) lineCount = 2;
		if (part[2] != null) lineCount = 3;
		if (part[3] != null) lineCount = 4;
		if (part[4] != null) lineCount = 5;
		if (part[5] != null) lineCount = 6;
		if (part[6] != null) lineCount = 7;
		if (part[7] != null) lineCount = 8;

		boxHeight = (g.getFont().getHeight() + 3) * lineCount;

		g.setColor(0xfefefe);
		// The two rounded rectangles form a 1-pixel light border around a black panel whose top is
		// the box height plus 30 above y = 270.
		g.fillRoundRect((240 - boxWidth)/2 - 2, 270 - boxHeight - 30 - 2, boxWidth + 8,boxHeight + 8, 8, 8);
		g.setColor(0x000000);
		g.fillRoundRect((240 - boxWidth)/2 - 1, 270 - boxHeight - 1 - 30, boxWidth + 6,boxHeight + 6, 8, 8);
		g.setColor(0xfefefe);

		// Each line is centred by half the difference between the box width and its own width, and
		// line n sits n * (font height + 3) below the first. With a 12-pixel font and two lines,
		// they are drawn at y 212 and 227.
		g.drawString(part[0], 4 + (screen.getWidth() - boxWidth)/2 + (boxWidth - g.getFont().stringWidth(part[0]))/2 + 1, 270 - boxHeight + 2 - 30, Graphics.TOP|Graphics.LEFT);
		if (part[1] != null && part[1].compareTo("") != 0)
			g.drawString(part[1], 4 + (screen.getWidth() - boxWidth)/2 + (boxWidth - g.getFont().stringWidth(part[1]))/2 + 1, 270 + (g.getFont().getHeight() + 3)*1 - boxHeight + 2 - 30, Graphics.TOP|Graphics.LEFT);
		if (part[2] != null && part[2].compareTo("") != 0)
			g.drawString(part[2], 4 + (screen.getWidth() - boxWidth)/2 + (boxWidth - g.getFont().stringWidth(part[2]))/2 + 1, 270 + (g.getFont().getHeight() + 3)*2 - boxHeight + 2 - 30, Graphics.TOP | Graphics.LEFT);
		if (part[3] != null && part[3].compareTo("") != 0)
			g.drawString(part[3], 4 + (screen.getWidth() - boxWidth)/2 + (boxWidth - g.getFont().stringWidth(part[3]))/2 + 1, 270 + (g.getFont().getHeight() + 3)*3 - boxHeight + 2 - 30, Graphics.TOP | Graphics.LEFT);
		if (part[4] != null && part[4].compareTo("") != 0)
			g.drawString(part[4], 4 + (screen.getWidth() - boxWidth)/2 + (boxWidth - g.getFont().stringWidth(part[4]))/2 + 1, 270 + (g.getFont().getHeight() + 3)*4 - boxHeight + 2 - 30, Graphics.TOP | Graphics.LEFT);
		if (part[5] != null && part[5].compareTo("") != 0)
			g.drawString(part[5], 4 + (screen.getWidth() - boxWidth)/2 + (boxWidth - g.getFont().stringWidth(part[5]))/2 + 1, 270 + (g.getFont().getHeight() + 3)*5 - boxHeight + 2 - 30, Graphics.TOP | Graphics.LEFT);
		if (part[6] != null && part[6].compareTo("") != 0)
			g.drawString(part[6], 4 + (screen.getWidth() - boxWidth)/2 + (boxWidth - g.getFont().stringWidth(part[6]))/2 + 1, 270 + (g.getFont().getHeight() + 3)*6 - boxHeight + 2 - 30, Graphics.TOP | Graphics.LEFT);
		if (part[7] != null && part[7].compareTo("") != 0)
			g.drawString(part[7], 4 + (screen.getWidth() - boxWidth)/2 + (boxWidth - g.getFont().stringWidth(part[7]))/2 + 1, 270 + (g.getFont().getHeight() + 3)*7 - boxHeight + 2 - 30, Graphics.TOP | Graphics.LEFT);

		if ("en".compareTo("zh") == 0) {
			g.setFont(GameResources.proportionalSmallFont);
		}

    }
     
    /**
     * Wraps Image.createImage so a resource that cannot be read yields null instead of an
     * IOException; callers store whatever comes back.
     */
    private static Image loadImage(final String path) {
        Image img = null;
        try {
        	img = Image.createImage(path);
        } catch (IOException e) {
        }        
        
        return img;
    }
    
    /**
     * Clears a black strip 16 pixels high across the canvas and draws three labelled numbers at
     * fixed x positions: time at 26, moves at 100 and score at 168. time is in seconds, shown as
     * minutes, a colon and two-digit seconds.
     */
    protected static void drawTimeBar(final Graphics g, final SolitaireCanvas c, int time, int moves, int score) {
        int imageHeight = UiRenderer.movesImage.getHeight();
        int movesWidth;
        int timeWidth;
        int scoreWidth;
        int colonWidth;

        g.setColor(0x000000);
        g.fillRect(0, 0, c.getWidth(), 16);

        // A moves value of -1 is shown as 0.
        if (moves == -1)
			moves = 0;

        movesWidth = movesImage.getWidth();
        timeWidth =  timeImage.getWidth();
        scoreWidth = scoreImage.getWidth();
        colonWidth = colonImage.getWidth();

        int totalXOffset = timeWidth +digitsWidth(time)+ movesWidth + digitsWidth(moves) + scoreWidth + digitsWidth(score);
        int xOffset = 0;
        // Centres the label images vertically in the 16-pixel strip.
        int yOffset = (16 - timeImage.getHeight()) / 2;

        // time
        g.drawImage(timeImage, 26, yOffset, Graphics.TOP|Graphics.LEFT);
        xOffset = 26 + timeWidth;
        // Time 125 gives 2 minutes and 5 seconds, drawn as 2:05; minutes are not padded, so 600
        // shows as 10:00.
        int minutes = time/60;
        int seconds = time % 60;
        int[] digits = splitDigits(minutes);
        for (int i = 0; i < digits.length; ++i) {
            g.drawImage(UiRenderer.digitImages[digits[i]], xOffset, yOffset, Graphics.TOP|Graphics.LEFT);
            xOffset += UiRenderer.digitImages[digits[i]].getWidth();
        }
        g.drawImage(UiRenderer.colonImage, xOffset, yOffset, Graphics.TOP|Graphics.LEFT);
        xOffset += colonWidth;
        digits = splitDigits(seconds);
        // A single-digit seconds value gets a leading 0 image so seconds always take two places.
        if (digits.length == 1) {
        	g.drawImage(UiRenderer.digitImages[0], xOffset, yOffset, Graphics.TOP|Graphics.LEFT);
            xOffset += UiRenderer.digitImages[0].getWidth();
        }
        for (int i = 0; i < digits.length; ++i) {
            g.drawImage(UiRenderer.digitImages[digits[i]], xOffset, yOffset, Graphics.TOP|Graphics.LEFT);
            xOffset += UiRenderer.digitImages[digits[i]].getWidth();
        }
        // The moves counter is left out on canvases 128 pixels wide or less.
        if (c.getWidth() > 128) {
        	// moves
        	xOffset = 100;
        	g.drawImage(UiRenderer.movesImage, xOffset, yOffset, Graphics.TOP|Graphics.LEFT);
            xOffset += movesWidth;
            digits = splitDigits(moves);
            for (int i = 0; i < digits.length; ++i) {
                g.drawImage(UiRenderer.digitImages[digits[i]], xOffset, yOffset, Graphics.TOP|Graphics.LEFT);
                xOffset += UiRenderer.digitImages[digits[i]].getWidth();
            }
        }
        // score
        xOffset = 168;
        g.drawImage(UiRenderer.scoreImage, xOffset, yOffset, Graphics.TOP|Graphics.LEFT);
        xOffset += scoreWidth;
        digits = splitDigits(score);
        for (int i = 0; i < digits.length; ++i) {
            g.drawImage(UiRenderer.digitImages[digits[i]], xOffset, yOffset, Graphics.TOP|Graphics.LEFT);
            xOffset += UiRenderer.digitImages[digits[i]].getWidth();
        }
    }  
    
    /**
     * Gives one array entry per character of n's decimal text, so 305 yields {3, 0, 5}; a minus
     * sign is not parsed and its slot keeps the default 0, so -5 yields {0, 5}.
     */
    private static int[] splitDigits(final int n) {
        final String s = n + "";
        final int[] d = new int[s.length()];
        for (int i = 0; i < s.length(); ++i) {
        	String digit = s.substring(i, i+1);
        	if (!digit.equals("-"))
        		d[i] = Integer.parseInt(digit);
        }
        return d;
    }
    
    /**
     * Sums the digit image widths for n's decimal digits, skipping any minus sign.
     */
    private static int digitsWidth(int n) {
    	int width = 0;
    	String s = n + "";
    	for (int i = 0; i < s.length(); ++i) {
    		String digit = s.substring(i, i+1);
    		if (digit.equals("-")) continue;
    		width += digitImages[ (Integer.parseInt(digit)) ].getWidth();
    	}
    	return width;
    }
}

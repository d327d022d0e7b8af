/*
 * Static helpers for a card game: they draw a wrapped message box, shuffle and deal cards, and
 * save and load game state in MIDP record stores. Each game's data is spread over stores named by
 * adding a suffix such as "Stack", "Stock", "Foundation" or "Score" to the game's name. Snapshot
 * records sit at the slot number that getSaveSlot reads from the game's base store. saveTableau
 * advances that counter and popSaveCount steps it back, so other saves for the same snapshot
 * belong after saveTableau. Statistics and settings use record 1 of their own stores, or add one
 * record per call.
 */
package solitaire.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import solitaire.GameResources;

/**
 * Every member is static, so the slot flag, the image cache and the current card set are shared by
 * all callers between calls.
 */
public final class GameStore {

	/**
	 * deleteGameData sets this to -1; no other method in this class reads or writes it.
	 */
	public static int lastIndex = 0;
	/**
	 * Read only by getSaveSlot. When it is true and the Stack store holds exactly 25 records, a
	 * counter of 1 is reported as slot 25.
	 */
	public static boolean sessionFlag = false;
	
	
	
	 /**
	  * Breaks the message into at most eight lines of space-separated words and measures them with
	  * the small monospaced font. It then draws them centred, in white, inside a black rounded box
	  * with a 1-pixel white border whose lower edge sits at y 216 of a 240-pixel area. Words are
	  * placed greedily: a word goes on the current line if the line plus the word stays under the
	  * wrap width, otherwise on a later line. Earlier lines are never revisited, so a word that
	  * fits on none of the eight lines is not drawn.
	  */
	 public static void drawMessage( javax.microedition.lcdui.Graphics g, String message){
			 int xx=0;
			 int yy=0;
			// A null entry marks an unused line. Lines fill in order, so the first null marks the
			// end of the text.
			String[] _lines = new String[8];
		 	
			g.setFont(GameResources.monoSmallFont);
		 	// The text is split on single spaces; doubled spaces give empty words, which still add
		 	// a trailing space to their line.
		 	Vector parts = split(message, " ");
		 	 
			// Messages between 170 and 300 pixels wide wrap at half their width plus 20, which
			// gives about two balanced lines; e.g. a 240-pixel message wraps at 140. Narrower or
			// wider messages use the fixed 194-pixel limit in the else branch.
			if (g.getFont().stringWidth(message) > 170 &&  g.getFont().stringWidth(message) < 300){
				int wrapLength = (g.getFont().stringWidth(message) / 2 ) +20;
				
		 		int y=0;
				for (int i=0; i<parts.size(); i++){
					for (int j=y; j<_lines.length; j++){
							y=j;
							if (_lines[j] == null){
								_lines[j] = new String(parts.elementAt(i) + " ");
							}else{
								if (g.getFont().stringWidth(_lines[j] + parts.elementAt(i).toString()) < wrapLength){
									_lines[j] = new String(_lines[j] + parts.elementAt(i) + " ");
								}else{
									// The word does not fit here, so the next line is tried; if
									// that line is still empty, the word starts it.
									continue;
								}
							}
							// The word has been placed. y already holds j, so the next word
							// continues on this line.
							break;
					}
				}
			}else{
				int y=0;
				for (int i=0; i<parts.size(); i++){
					for (int j=y; j<_lines.length; j++){
							y=j;
							if (_lines[j] == null){
								_lines[j] = new String(parts.elementAt(i) + " ");
							}else{
								if (g.getFont().stringWidth(_lines[j] + parts.elementAt(i).toString()) < 194){
									_lines[j] = new String(_lines[j] + parts.elementAt(i) + " ");
								}else{
									continue;
								}
							}
							break;
					}
				}
			}
			// A single wide line is re-wrapped into narrower lines
			if (_lines[1] == null && (g.getFont().stringWidth(_lines[0]) > 110)){
				int y=0;
				_lines[0] = null;
				for (int i=0; i<parts.size(); i++){
					for (int j=y; j<_lines.length; j++){
							y=j;
							if (_lines[j] == null){
								_lines[j] = new String(parts.elementAt(i) + " ");
							}else{
								if (g.getFont().stringWidth(_lines[j] + parts.elementAt(i).toString()) < 103){
									_lines[j] = new String(_lines[j] + parts.elementAt(i) + " ");
								}else{
									continue;
								}
							}
							break;
					}
				}
				
			}
			
			int max_width = g.getFont().stringWidth(_lines[0]);
			if (_lines[1] != null){
				if (max_width < g.getFont().stringWidth(_lines[1]))
					max_width = g.getFont().stringWidth(_lines[1]);
			}
			if (_lines[2] != null){
				if (_lines[2].compareTo("") != 0){
					if (max_width < g.getFont().stringWidth(_lines[2]))
						max_width = g.getFont().stringWidth(_lines[2]);
				}
			}
			if (_lines[3] != null){
				if (_lines[3].compareTo("") != 0){
					if (max_width < g.getFont().stringWidth(_lines[3]))
						max_width = g.getFont().stringWidth(_lines[3]);
				}
			}
			if (_lines[4] != null){
				if (_lines[4].compareTo("") != 0){
					if (max_width < g.getFont().stringWidth(_lines[4]))
						max_width = g.getFont().stringWidth(_lines[4]);
				}
			}
			if (_lines[5] != null){
				if (_lines[5].compareTo("") != 0){
					if (max_width < g.getFont().stringWidth(_lines[5]))
						max_width = g.getFont().stringWidth(_lines[5]);
				}
			}
			if (_lines[6] != null){
				if (_lines[6].compareTo("") != 0){
					if (max_width < g.getFont().stringWidth(_lines[6]))
						max_width = g.getFont().stringWidth(_lines[6]);
				}
			}
			if (_lines[7] != null){
				if (_lines[7].compareTo("") != 0){
					if (max_width < g.getFont().stringWidth(_lines[7]))
						max_width = g.getFont().stringWidth(_lines[7]);
				}
			}
			// Adds 3 pixels of padding so the text does not touch the box edge.
			max_width+=3;
			final String sysLang = "en";
			if (sysLang.compareTo("zh") == 0){
				 max_width+=6;		
			}
			// numberOfLines ends as one past the last non-null index, which equals the number of
			// used lines because lines fill in order.
			int numberOfLines =  1;
			if (_lines[1] != null){
				numberOfLines = 2;
			}
			if (_lines[2] != null){
				numberOfLines = 3;
			}
			if (_lines[3] != null){
				numberOfLines = 4;
			}
			if (_lines[4] != null){
				numberOfLines = 5;
			}
			if (_lines[5] != null){
				numberOfLines = 6;
			}
			if (_lines[6] != null){
				numberOfLines = 7;
			}
			if (_lines[7] != null){
				numberOfLines = 8;
			}
			// Each line takes the font height plus 3 pixels; e.g. a 10-pixel font and 3 lines give
			// 39.
			int max_height = (g.getFont().getHeight()+3)*numberOfLines;
			g.setColor(254, 254,254);
			// Centres the text block in a 240-pixel width; e.g. a 100-pixel block starts at x 70.
			int x = (240-max_width)/2;
        	// The white box is drawn first and the black one 1 pixel inside it, which leaves the
        	// border. With max_height 39 the outer box spans y 169 to 216.
        	g.fillRoundRect(x-2, (240-(max_height)-30)-2,  max_width+8, max_height + 8,8,8);
        	g.setColor(0,0,0);
        	g.fillRoundRect(x-1, (240-(max_height)-1)-30,  max_width+6, max_height + 6,8,8);
        	g.setColor(254, 254, 254);
        		
        		// Each line is centred within max_width and shifted 5 pixels right of x. Line k is
        		// drawn k times (font height + 3) below a top 3 pixels under the black box's top
        		// edge.
        		g.drawString(_lines[0].toString(),4+ x+ (max_width-g.getFont().stringWidth(_lines[0]))/2+1, (240-(max_height) + 2)-30, Graphics.TOP | Graphics.LEFT);
        	
        	if (_lines[1] != null && _lines[1].compareTo("") !=0)
        		g.drawString(_lines[1].toString(),4+ x+ (max_width-g.getFont().stringWidth(_lines[1]))/2+1, (240-(max_height) + (g.getFont().getHeight() +3 ) + 2)-30, Graphics.TOP | Graphics.LEFT);
        	
        	if (_lines[2] != null && _lines[2].compareTo("") !=0)
        		g.drawString(_lines[2].toString(),4+ x+ (max_width-g.getFont().stringWidth(_lines[2]))/2+1, (240-(max_height) + (2*(g.getFont().getHeight() +3)) + 2)-30, Graphics.TOP | Graphics.LEFT);
        	
        	if (_lines[3] != null && _lines[3].compareTo("") !=0)
        		g.drawString(_lines[3].toString(),4+ x+ (max_width-g.getFont().stringWidth(_lines[3]))/2+1, (240-(max_height) + (3*(g.getFont().getHeight() +3)) + 2)-30, Graphics.TOP | Graphics.LEFT);
        	
        	if (_lines[4] != null && _lines[4].compareTo("") !=0)
        		g.drawString(_lines[4].toString(),4+ x+ (max_width-g.getFont().stringWidth(_lines[4]))/2+1, (240-(max_height) + (4*(g.getFont().getHeight() +3)) + 2)-30, Graphics.TOP | Graphics.LEFT);
        	
        	if (_lines[5] != null && _lines[5].compareTo("") !=0)
        		g.drawString(_lines[5].toString(),4+ x+ (max_width-g.getFont().stringWidth(_lines[5]))/2+1, (240-(max_height) + (5*(g.getFont().getHeight() +3)) + 2)-30, Graphics.TOP | Graphics.LEFT);
        	
        	if (_lines[6] != null && _lines[6].compareTo("") !=0)
        		g.drawString(_lines[6].toString(),4+ x+ (max_width-g.getFont().stringWidth(_lines[6]))/2+1, (240-(max_height) + (6*(g.getFont().getHeight() +3)) + 2)-30, Graphics.TOP | Graphics.LEFT);
        	
        	if (_lines[7] != null && _lines[7].compareTo("") !=0)
        		g.drawString(_lines[7].toString(),4+ x+ (max_width-g.getFont().stringWidth(_lines[7]))/2+1, (240-(max_height) + (7*(g.getFont().getHeight() +3)) + 2)-30, Graphics.TOP | Graphics.LEFT);
        	

        	if (sysLang.compareTo("zh") == 0){
				 g.setFont(GameResources.proportionalSmallFont);			
        	}
        	
	}	
	
/**
 * Returns a new Vector with the array's cards in random order and leaves the array unchanged. Each
 * round picks an index into the remaining cards, moves that card to the result and removes it, so
 * every card appears exactly once. Each pick and removal is printed to standard output.
 */
public static Vector shuffleCards(Card[] cards){
		
		Vector v= new Vector();
		Vector shuffled= new Vector();
		Random r = new Random();
		
		for (int i=0; i < cards.length; i++){
			v.addElement(cards[i]);
		}
		
		while (v.size() != 0){
					
			// A fresh, unseeded Random is used on each call, so a deal cannot be repeated by
			// calling again.
			int get =r.nextInt();
						
			// Scales the random int to about plus or minus the remaining count. With 52 cards the
			// divisor is 41297762, so 1000000000 gives 24 and -1000000000 gives -24, which is
			// folded to 24. Values near Integer.MAX_VALUE or MIN_VALUE give 52 or -52, which is
			// why the result is clamped to size-1.
			int res = get / (Integer.MAX_VALUE / v.size());
			if (res < 0)
				res = res *-1;
			if (res >= v.size())
				res = v.size() - 1;
			
			System.out.println("shuffled.addElement(v.elementAt(" + res + "));");
			System.out.println("v.removeElementAt(" + res +");");
			
			shuffled.addElement(v.elementAt(res));
			v.removeElementAt(res);
		}
				
		for (int i=0; i < cards.length; i++){
			shuffled.elementAt(i);
		}
		
		return shuffled;
		
	}
	
	/**
	 * Cache of card images keyed by the decimal string of a card number from 1 to 52.
	 * loadCardImages fills it, and it is reused across calls and card sets.
	 */
	public static Hashtable images=null;
	/**
	 * The card set whose images fill the cache. It starts at 0, but a first call for set 0 still
	 * loads because images is null.
	 */
	public static int currentCardSet = 0;
/**
 * Returns the cached table when the requested set is already loaded. Otherwise it loads
 * /cards/<set>/1.png to 52.png into the same Hashtable, replacing earlier entries key by key. A
 * failed image is printed and skipped, so its key is either missing or keeps the previous set's
 * image. currentCardSet is updated even when some images failed.
 */
public static Hashtable loadCardImages(int cardSet){
		
		if ((cardSet == currentCardSet) && images != null)
			return images;
		
		if (images==null)
			images = new Hashtable();
		
		for (int i=0; i < 4; i++){
			for (int u=0; u < 13; u++){
				try{
					System.out.println("Card is:" + ((u+1) + i * 13));
						// The card number is u+1 plus 13 times i; e.g. i 2 and u 4 give 31, stored
						// under the key "31".
						images.put((u+1)+ i * 13 +"", Image.createImage("/cards/" + cardSet + "/" +  ((u+1) + i * 13) +".png"));
				}catch(Exception e){
					System.out.println("Error Loading Image to hashtable" +  e);
				}
			}
		}
		
		currentCardSet = cardSet;
		
		return images;
	}
	
/**
 * Deals cards in order from the front of shuffled into piles whose sizes depend on gameType, then
 * copies every remaining card into a second Vector. It returns a two-element Vector: the Vector[]
 * of piles and then the leftover cards. An unknown gameType returns an empty Vector. shuffled must
 * hold at least as many cards as the layout needs, or elementAt throws.
 */
public static Vector dealTableau(Vector shuffled, int gameType){
		
		Vector storeTemp = new Vector();
		
		Vector[] tableau;
		Vector temp;
		int count=0;
				
		switch	(gameType) {
			// Seven piles of 1 to 7 cards, 28 in all; with 52 cards, 24 are left over.
			case 0:{
				 	temp = new Vector();
				 	tableau=new Vector[7];
				 	for (int i =0; i < 7; i++){
				 			tableau[i] = new Vector();
				 			int rowCount=i+1;
				 			for (int p=0; p < rowCount; p++){
						 			tableau[i].addElement(shuffled.elementAt(count));
						 			count++;					 			
					 		 }
				 	}
				 				
				 	// i and count rise together, so this copies every card from position count to
				 	// the end, in order.
				 	for (int i=count; i < shuffled.size(); i++){
				 		
				 		temp.addElement(shuffled.elementAt(count));
 						count++;
				 	}
				 	// The element order of the result is fixed: piles at index 0, leftovers at
				 	// index 1.
				 	storeTemp.addElement(tableau);
				 	storeTemp.addElement(temp);
			 	 	return storeTemp;
			}
			// Eight piles, the first four of 7 cards and the other four of 6, 52 in all; with 52
			// cards nothing is left over.
			case 1:{
					temp = new Vector();
				 	tableau=new Vector[8];
				 	
				 	int cardCount = 0;
				 	for (int i =0; i < 8; i++){
				 			tableau[i] = new Vector();
				 			int rowCount=6;
				 			if (i < 4)
				 				rowCount = 7;
				 			
				 			for (int p=0; p < rowCount; p++){
						 			tableau[i].addElement(shuffled.elementAt(cardCount));
						 			cardCount++;					 			
					 		 }
				 	}
				 	for (int i=cardCount; i < shuffled.size(); i++){
				 		temp.addElement(shuffled.elementAt(cardCount));
 						cardCount++;
				 	}
				 	storeTemp.addElement(tableau);
				 	storeTemp.addElement(temp);
			 	 	return storeTemp;
			}
			// Ten piles of 5 cards, then one more card on each of the first four piles. That makes
			// 54 cards, so piles 0 to 3 hold 6 and the rest hold 5; with 104 cards, 50 are left
			// over.
			case 2:{
					temp = new Vector();
				 	tableau=new Vector[10];
				 	for (int i =0; i < 10; i++){
				 			tableau[i] = new Vector();
				 			int rowCount=5;
				 			
				 			for (int p=0; p < rowCount; p++){
						 			tableau[i].addElement(shuffled.elementAt(count));
						 			count++;					 			
					 		 }
				 	}
				 	tableau[0].addElement(shuffled.elementAt(count));
				 	count++;
				 	tableau[1].addElement(shuffled.elementAt(count));
				 	count++;
				 	tableau[2].addElement(shuffled.elementAt(count));
				 	count++;
				 	tableau[3].addElement(shuffled.elementAt(count));
				 	count++;
				 	for (int i=count; i < shuffled.size(); i++){
				 		temp.addElement(shuffled.elementAt(count));
 						count++;
				 	}

				 	storeTemp.addElement(tableau);
				 	storeTemp.addElement(temp);
			 	 	return storeTemp;
			}
			// The same 1-to-7 layout as case 0, driven by the rows table instead of i+1.
			case 3:{
					temp = new Vector();
					int[] rows = { 1,2,3,4,5,6,7 };
					tableau=new Vector[7];
					count =0;
					
					for (int i=0; i < 7; i++){
						tableau[i] = new Vector();
						for (int u=0; u < rows[i]; u++){
				 			tableau[i].addElement(shuffled.elementAt(count));
				 			count++;
						}
				 	}
				 	for (int i=count; i < shuffled.size(); i++){
				 		temp.addElement(shuffled.elementAt(count));
 						count++;
				 	}
					storeTemp.addElement(tableau);
			 	 	storeTemp.addElement(temp);
			 	 	return storeTemp;
					
			}
			// Four piles of 3, 6, 9 and 10 cards, 28 in all.
			case 4:{
					temp = new Vector();
					int[] rows = { 3,6,9,10 };
					tableau=new Vector[4];
					count =0;
					
					for (int i=0; i < 4; i++){
						tableau[i] = new Vector();
						for (int u=0; u < rows[i]; u++){
				 			tableau[i].addElement(shuffled.elementAt(count));
				 			count++;
						}
				 	}
				 	for (int i=count; i < shuffled.size(); i++){
				 		temp.addElement(shuffled.elementAt(count));
 						count++;
				 	}
					storeTemp.addElement(tableau);
			 	 	storeTemp.addElement(temp);
			 	 	return storeTemp;
					
			}
			// Seven piles of 5 cards, 35 in all; with 52 cards, 17 are left over.
			case 5:{
					temp = new Vector();
				 	tableau=new Vector[7];
				 	for (int i =0; i < 7; i++){
				 			tableau[i] = new Vector();
				 			int rowCount=5;
				 			
				 			for (int p=0; p < rowCount; p++){
						 			tableau[i].addElement(shuffled.elementAt(count));
						 			count++;					 			
					 		 }
				 	}

				 	for (int i=count; i < shuffled.size(); i++){
				 		temp.addElement(shuffled.elementAt(count));
 						count++;
				 	}

				 	storeTemp.addElement(tableau);
				 	storeTemp.addElement(temp);
			 	 	return storeTemp;
			}
			// Seven piles of 7 cards, 49 in all; with 52 cards, 3 are left over.
			case 6:{
					temp = new Vector();
				 	tableau=new Vector[7];
				 	for (int i =0; i < 7; i++){
				 			tableau[i] = new Vector();
				 			int rowCount=7;
				 			
				 			for (int p=0; p < rowCount; p++){
						 			tableau[i].addElement(shuffled.elementAt(count));
						 			count++;					 			
					 		 }
				 	}

				 	for (int i=count; i < shuffled.size(); i++){
				 		temp.addElement(shuffled.elementAt(count));
 						count++;
				 	}

				 	storeTemp.addElement(tableau);
				 	storeTemp.addElement(temp);
			 	 	return storeTemp;
			}
			// Starts with the 28-card 1-to-7 layout, and the second pass brings the total to 52.
			// Pile 0 ends with 1 card and pile 6 with 11.
			case 7:{
					temp = new Vector();
				 	tableau=new Vector[7];
				 	for (int i =0; i < 7; i++){
				 			tableau[i] = new Vector();
				 			int rowCount=i+1;
				 			
				 			for (int p=0; p < rowCount; p++){
						 			tableau[i].addElement(shuffled.elementAt(count));
						 			count++;					 			
					 		 }
				 	}
				 	// every pile after the first gets four more cards; no stock is left
				 	for (int i =1; i < 7; i++){
				 			for (int p=0; p < 4; p++){
						 			tableau[i].addElement(shuffled.elementAt(count));
						 			count++;					 			
					 		 }
				 	}
				 	storeTemp.addElement(tableau);
				 	storeTemp.addElement(temp);
			 	 	return storeTemp;
			}
			// The same layout and leftover handling as case 0.
			case 8:{
					temp = new Vector();
				 	tableau=new Vector[7];
				 	for (int i =0; i < 7; i++){
				 			tableau[i] = new Vector();
				 			int rowCount=i+1;
				 			for (int p=0; p < rowCount; p++){
						 			tableau[i].addElement(shuffled.elementAt(count));
						 			count++;					 			
					 		 }
					 	 }
				 	for (int i=count; i < shuffled.size(); i++){
				 		temp.addElement(shuffled.elementAt(count));
 						count++;
				 	}

				 	storeTemp.addElement(tableau);
				 	storeTemp.addElement(temp);
			 	 	return storeTemp;
			}
		}
		// Reached only for a gameType outside 0 to 8, and returns the still-empty Vector.
		return storeTemp;
		
	}
	
	
	
/**
 * Returns the snapshot slot that the other save and load methods address. The raw counter is the
 * int at the start of the base store's last record (the record whose id equals the record count),
 * or 0 when the store is empty. Store errors are printed and leave the counter at 0.
 */
public static int getSaveSlot(String storeName){
		
		int getRecordNumber =0;
		int tempCount=0;
		
		try {
			try {
	    		RecordStore gameStore = RecordStore.openRecordStore(storeName, true);
	         	if (gameStore.getNumRecords() != 0) {
	 						DataInputStream inputStream;
	                        ByteArrayInputStream in = new ByteArrayInputStream(gameStore.getRecord( gameStore.getNumRecords()));

	                        inputStream = new DataInputStream(in);
	                        getRecordNumber = inputStream.readInt();
	        	    }
	        	    gameStore.closeRecordStore();
	        } catch (IOException ie) {
	            // A read failure is rethrown as RecordStoreException so that the single outer
	            // handler prints it.
	            throw new RecordStoreException();
	        }
        } catch (RecordStoreException e) {
            System.out.println(e);
            e.printStackTrace();
        }
        try {
    		// Counts the snapshots in the Stack store; the count is used only for the slot-25 rule
    		// below.
    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "Stack", true);
         	tempCount = gameStore.getNumRecords();
        	    gameStore.closeRecordStore();
        } catch (RecordStoreException e) {
        	System.out.println("ioe:" + e);
            System.out.println(e);
            e.printStackTrace();
        }
      
        // Counters above 25 wrap into 2 to 25: 26 becomes 2 and 30 becomes 6. Because of this,
        // wrapping never produces slot 1.
        if (getRecordNumber > 25){        
          	  getRecordNumber = ((getRecordNumber - 2) % 24) + 2;
        }
        // The & on two booleans gives the same result as &&. A counter of 1 becomes 25 only with
        // sessionFlag set and a full 25-record Stack store.
        if (((getRecordNumber == 1) & sessionFlag) && (tempCount == 25)) {
          	  getRecordNumber = 25;
        }
    		return  getRecordNumber;
	}
	
/**
 * Splits the message at each delimiter, comparing one character at a time, so only a one-character
 * delimiter can ever match. Adjacent or trailing delimiters give empty strings: "a::b:" with ":"
 * gives "a", "", "b", "". An empty message gives an empty Vector, and a message with no delimiter
 * gives one element holding the whole message.
 */
public static Vector split(String message, String delimiter){
		Vector v = new Vector();
		String temp;
		int cnt =0;
		if (message.compareTo("") == 0 || message == null){

		}else{
			for (int i=0; i < message.length(); i++) {
				temp = message.substring(i, i+1);
				if (temp.compareTo(delimiter) ==0){
					v.addElement(new String(message.substring(cnt,i)));
					cnt=i+1;
				   }
			}
			v.addElement(new String(message.substring(cnt,message.length())));
		}
		
					
		return 	v;			
		}
		
/**
 * Writes the array as consecutive ints into one record of the game's "Close" store at the current
 * slot. Errors are printed, not thrown.
 */
public static void saveCloseCounts(int allCloseCounts[], String storeName){
		
		try {
			
    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "Close", true);

    		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            for (int i=0; i < allCloseCounts.length; i++)
            	dataOutputStream.writeInt(allCloseCounts[i]);
            byte[] dataRecord = outputStream.toByteArray();
            int recNumber = getSaveSlot(storeName);
            System.out.println("setting record ID " + recNumber);
            // A slot equal to the next record id is added as a new record. Any other slot is
            // overwritten, which works only if that record already exists, so slots must first be
            // filled in order.
            if (gameStore.getNextRecordID() == recNumber) {
                gameStore.addRecord(dataRecord, 0, dataRecord.length);
            }else {
                System.out.println("setting record ID " + recNumber);
                gameStore.setRecord(recNumber, dataRecord, 0, dataRecord.length);
            	
            }
            outputStream.reset();
            gameStore.closeRecordStore();
            
           }  catch (IOException e) {
          		System.out.println("Error database erroor" + e);
        	}catch (RecordStoreException rse) {
        		System.out.println(rse);
            	rse.printStackTrace();
     		}
    		
	}
	
/**
 * Reads the slot's record from the game's "Close" store as ints: ten for "Spider" and seven for
 * any other name. An empty store returns seven zeros.
 */
public static int[] loadCloseCounts(String storeName){
		
			int allCloseCounts[]= new int[7];
		
			try {
				try {
		    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "Close", true);
		         	if (gameStore.getNumRecords() != 0) {
		 						DataInputStream inputStream;
		 						ByteArrayInputStream in = new ByteArrayInputStream(gameStore.getRecord(getSaveSlot(storeName)));
		        				inputStream = new DataInputStream(in);
		        				if (storeName.equals("Yukon"))
		        					allCloseCounts= new int[7];
		        				else if (storeName.equals("Chinese"))
		        					allCloseCounts= new int[7];
		        				else if (storeName.equals("Spiderette"))
		        					allCloseCounts= new int[7];
		        				else if (storeName.equals("Spider"))
		        					allCloseCounts= new int[10];

		        				// A record shorter than the array ends in an EOFException, which
		        				// is printed; the values read before it stay in the returned
		        				// array.
		        				for (int i=0; i < allCloseCounts.length; i++)
		        	            		allCloseCounts[i] = inputStream.readInt();
		        	    }
		        	    gameStore.closeRecordStore();
		        }catch (IOException ie) {
		            throw new RecordStoreException();
		        }
			}catch (RecordStoreException e) {
		            System.out.println(e);
		            e.printStackTrace();
		        }	
		return allCloseCounts;
		}

/**
 * Starts a new snapshot. It writes the next counter into record 1 of the base store, then stores
 * the piles in the game's "Stack" store at the slot getSaveSlot now reports. Each pile becomes one
 * writeUTF string of comma-separated cards, each card written as its suit digits followed by its
 * rank digits. A null entry becomes an empty field; e.g. suit 1 rank 12, null, suit 3 rank 1 gives
 * "112,,31".
 */
public static void saveTableau(Vector[] tableau, String storeName){
		
		try {
    		System.out.println("AT SAVE STACK");
			// Save the next slot number
			int recNumber = getSaveSlot(storeName);
    		RecordStore gameStore = RecordStore.openRecordStore(storeName , true);
    		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            // Writing this counter first moves every later slot-based save and load to the new
            // snapshot; e.g. counter 25 is stored as 26 and read back as slot 2.
            dataOutputStream.writeInt(recNumber + 1);
            byte[] dataRecord = outputStream.toByteArray();
            if (gameStore.getNumRecords() != 0)
            		gameStore.setRecord(1, dataRecord, 0, dataRecord.length);
            else
            		gameStore.addRecord(dataRecord, 0, dataRecord.length);

            outputStream.reset();
            gameStore.closeRecordStore();
            
            //Save Stack
            recNumber = getSaveSlot(storeName );
            // recNumber was re-read just above, so it holds the new counter with getSaveSlot's
            // wrap and slot-25 rules applied.
            gameStore = RecordStore.openRecordStore(storeName + "Stack", true);
    		outputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(outputStream);
            String temp;
            for (int i=0; i < tableau.length; i++){
            	// Each pile starts with an empty string. A leading null leaves it empty, so the
            	// next card is written after a comma: [null, suit 0 rank 1] gives ",01".
            	temp = "";
            	for (int u=0; u < tableau[i].size(); u++){
            			if (tableau[i].elementAt(u) == null){
            				if (u==0)
            					temp = "";
            				else
            					temp = temp +",";
            			}else{
	            			if (u==0)
	            				temp = ((Card)tableau[i].elementAt(u)).suit + "" + ((Card)tableau[i].elementAt(u)).rank;
	            			else
	            				temp = temp + "," + ((Card)tableau[i].elementAt(u)).suit+ "" + ((Card)tableau[i].elementAt(u)).rank;
            			}
            	}
            	dataOutputStream.writeUTF(temp);
            }
			dataRecord = outputStream.toByteArray();
 			
 			// A slot equal to the next record id has not been written yet, so it is added. On
 			// later laps the slot already exists and is overwritten.
 			if (gameStore.getNextRecordID() == recNumber) {
	            gameStore.addRecord(dataRecord, 0, dataRecord.length);
 			}else{
 				gameStore.setRecord(recNumber, dataRecord, 0, dataRecord.length);
 			}
            outputStream.reset();
            gameStore.closeRecordStore();
           }  catch (IOException e) {
          		System.out.println("Error database erroor" + e);
        	}catch (RecordStoreException rse) {
        		System.out.println(rse);
            	rse.printStackTrace();
     		}
     	
	}
	
/**
 * Rebuilds the piles from the Stack record at the current slot, using 8 piles for "FreeCell", 10
 * for "Spider", 4 for "TriPeaks" and 7 for any other name. When the Stack store is empty, the
 * default array of seven null entries is returned. A record with fewer strings than piles ends in
 * a printed EOFException, and the piles read before it are kept.
 */
public static Vector[] loadTableau(String storeName){
		
			Vector[] tableau = new Vector[7];
			String temp;
			int index;
			
			try {
				try {
		    		// The slot is read before the Stack store is opened. It is the same slot that
		    		// saveTableau last wrote to, or the one popSaveCount stepped back to.
		    		int slot = getSaveSlot(storeName);
		    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "Stack", true);

		         	if (gameStore.getNumRecords() != 0) {
		 						DataInputStream inputStream;
		 						ByteArrayInputStream in = new ByteArrayInputStream(gameStore.getRecord( slot));
		        				inputStream = new DataInputStream(in);
		        				if (storeName.equals("Pyramid"))
		        					tableau = new Vector[7];
		        				else if (storeName.equals("Yukon"))
		        					tableau = new Vector[7];
		        				else if (storeName.equals("Chinese"))
		        					tableau = new Vector[7];
		        				else if (storeName.equals("Golf"))
		        					tableau = new Vector[7];
		        				else if (storeName.equals("Spiderette"))
		        					tableau = new Vector[7];
		        				else if (storeName.equals("FreeCell")){
		        						System.out.println("inside");
		        						tableau = new Vector[8];
		        				}else if (storeName.equals("Spider"))
		        					tableau = new Vector[10];
		        				else if (storeName.equals("TriPeaks"))
		        					tableau = new Vector[4];

		        			for (int i=0; i < tableau.length; i++){
		        				// Each field is a one-digit suit followed by rank digits, and the
		        				// Card constructor is given the rank first; e.g. "112" gives rank
		        				// 12, suit 1.
		        				temp = inputStream.readUTF();
		        				tableau[i] = new Vector();
		        				while (temp.indexOf(",") !=-1){
		        						index = temp.indexOf(",");
		        						// An empty field, from a leading comma or two adjacent
		        						// commas, was a null entry and is restored as null.
		        						if (temp.substring(0, index).length() <1)
		        							tableau[i].addElement(null);
		        						else
		        			 				tableau[i].addElement(new Card(Integer.parseInt(temp.substring(1, temp.substring(0, index).length())),Integer.parseInt(temp.substring(0, 1))));
		        			 				// Runs after both branches and drops the field just
		        			 				// read together with its comma.
		        			 				temp = temp.substring(index+1, temp.length());
		        						
		        				}
		        				// The last field has no comma after it. An empty last field comes
		        				// from a trailing null or an empty pile and is restored as null
		        				// only for "TriPeaks"; for other games nothing is added for it.
		        				if (temp.length() != 0)
		        						tableau[i].addElement(new Card(Integer.parseInt(temp.substring(1, temp.length())),Integer.parseInt(temp.substring(0, 1))));
		        				else if (storeName.equals("TriPeaks"))
		        						tableau[i].addElement(null);

		        	    	}
		        	}
		        	    gameStore.closeRecordStore();
		        }catch (IOException ie) {
		            System.out.println("ioe:" + ie);
		            throw new RecordStoreException();
		        }
			}catch (RecordStoreException e) {
		         	System.out.println("ioe:" + e);
		            System.out.println(e);
		            e.printStackTrace();
		        }	
		return 	tableau;
		}

/**
 * Stores the stock as one comma-separated string of suit-then-rank card codes in the game's
 * "Stock" store at the current slot. An empty stock is written as "".
 */
public static void saveStock(Vector stock,   String storeName){
		
		try {
			
    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "Stock", true);

    		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            String temp = "";
            
            // Every element must be a Card, because entries are cast and read with no null check
            // and no empty field is written for null.
            for (int i=0; i < stock.size(); i++)
            	if (i==0)
            		temp = ((Card)stock.elementAt(i)).suit + "" + ((Card)stock.elementAt(i)).rank;
            	else	
            		temp = temp + "," + ((Card)stock.elementAt(i)).suit+ "" + ((Card)stock.elementAt(i)).rank;
            
            dataOutputStream.writeUTF(temp);
            byte[] dataRecord = outputStream.toByteArray();
             int recNumber = getSaveSlot(storeName);
 			if (gameStore.getNextRecordID() == recNumber) {
	            	gameStore.addRecord(dataRecord, 0, dataRecord.length);
 			}else{
	        			gameStore.setRecord(recNumber, dataRecord, 0, dataRecord.length);
 			}	           
 			          
            outputStream.reset();
            gameStore.closeRecordStore();
           }  catch (IOException e) {
          		System.out.println("Error database erroor" + e);
        	}catch (RecordStoreException rse) {
        		System.out.println(rse);
            	rse.printStackTrace();
     	}
	}
/**
 * Parses the Stock record at the current slot back into Cards in saved order. An empty string or
 * an empty store gives an empty Vector.
 */
public static Vector loadStock(String storeName){
		
			String temp;
			int index;
			Vector stock = new Vector();
			try {
				try {
		    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "Stock", true);

		         	if (gameStore.getNumRecords() != 0) {
		 						DataInputStream inputStream;
		 						ByteArrayInputStream in = new ByteArrayInputStream(gameStore.getRecord( getSaveSlot(storeName)));
		        				inputStream = new DataInputStream(in);
		        				temp = inputStream.readUTF();
	 							while (temp.indexOf(",") !=-1){
		        						index = temp.indexOf(",");
		        						// Each field is taken as a card, with the rank after the
		        						// first character and the suit as that character, as
		        						// written by saveStock.
		        						stock.addElement(new Card(Integer.parseInt(temp.substring(1, temp.substring(0, index).length())),Integer.parseInt(temp.substring(0, 1))));
		        						temp = temp.substring(index+1, temp.length());
		        				}
		        				if (temp.length() != 0)
		        						stock.addElement(new Card(Integer.parseInt(temp.substring(1, temp.length())),Integer.parseInt(temp.substring(0, 1))));
	        				}
		        	    gameStore.closeRecordStore();
		        }catch (IOException ie) {
		            throw new RecordStoreException();
		        }
			}catch (RecordStoreException e) {
		            System.out.println(e);
		            e.printStackTrace();
		        }	
		return 	stock;
		}

/**
 * Works like saveStock, but writes to the "WastePile" store and keeps null entries as empty
 * fields; e.g. [null, suit 2 rank 7] becomes ",27".
 */
public static void saveWastePile(Vector stock,   String storeName){
		
		try {
			
    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "WastePile", true);

    		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            String temp = "";
            
            for (int i=0; i < stock.size(); i++)
            	if (stock.elementAt(i) == null){
            		if (i==0)
            			temp = "";
            		else
            			temp = temp +",";
            	}else{
		            	if (i==0)
            				temp = ((Card)stock.elementAt(i)).suit + "" + ((Card)stock.elementAt(i)).rank;
		            	else	
            				temp = temp + "," + ((Card)stock.elementAt(i)).suit+ "" + ((Card)stock.elementAt(i)).rank;
		        }
            dataOutputStream.writeUTF(temp);
            byte[] dataRecord = outputStream.toByteArray();
            int recNumber = getSaveSlot(storeName);
 			
 			if (gameStore.getNextRecordID() == recNumber) {
	            	gameStore.addRecord(dataRecord, 0, dataRecord.length);
 			}else{
	        			gameStore.setRecord(recNumber, dataRecord, 0, dataRecord.length);
 			}	           
 			          
            outputStream.reset();
            gameStore.closeRecordStore();
           }  catch (IOException e) {
          		System.out.println("Error database erroor" + e);
        	}catch (RecordStoreException rse) {
        		System.out.println(rse);
            	rse.printStackTrace();
     	}
	}

/**
 * Uses the same encoding as saveWastePile, written to the separate "WastePile2" store at the
 * current slot.
 */
public static void saveWastePile2(Vector stock,   String storeName){
		
		try {
			
    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "WastePile2", true);

    		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            String temp = "";
            
            for (int i=0; i < stock.size(); i++)
            	if (stock.elementAt(i) == null){
            		if (i==0)
            			temp = "";
            		else
            			temp = temp +",";
            	}else{
		            	if (i==0)
            				temp = ((Card)stock.elementAt(i)).suit + "" + ((Card)stock.elementAt(i)).rank;
		            	else	
            				temp = temp + "," + ((Card)stock.elementAt(i)).suit+ "" + ((Card)stock.elementAt(i)).rank;
		        }
            dataOutputStream.writeUTF(temp);
            byte[] dataRecord = outputStream.toByteArray();
            int recNumber = getSaveSlot(storeName);
 			
 			if (gameStore.getNextRecordID() == recNumber) {
	            	gameStore.addRecord(dataRecord, 0, dataRecord.length);
 			}else{
	        			gameStore.setRecord(recNumber, dataRecord, 0, dataRecord.length);
 			}	           
 			          
            outputStream.reset();
            gameStore.closeRecordStore();
           }  catch (IOException e) {
          		System.out.println("Error database erroor" + e);
        	}catch (RecordStoreException rse) {
        		System.out.println(rse);
            	rse.printStackTrace();
     	}
	}

	
/**
 * Parses the "WastePile" record at the current slot, turning empty fields into null entries. For
 * "Pyramid", every card is then given an image from card set 2 numbered rank plus 13 times suit;
 * e.g. suit 1 rank 5 gives /cards/2/18.png. A failed image is printed and that card's image field
 * is left as it was.
 */
public static Vector loadWastePile(String storeName){
		
			String temp;
			int index;
			Vector stock = new Vector();
			try {
				try {
		    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "WastePile", true);

		         	if (gameStore.getNumRecords() != 0) {
		 						DataInputStream inputStream;
		 						ByteArrayInputStream in = new ByteArrayInputStream(gameStore.getRecord( getSaveSlot(storeName)));
		        				inputStream = new DataInputStream(in);
		        				temp = inputStream.readUTF();
	 							while (temp.indexOf(",") !=-1){
		        						index = temp.indexOf(",");
		        						if (temp.substring(0, index).length() <1)
		        							stock.addElement(null);
		        						else
		        							stock.addElement(new Card(Integer.parseInt(temp.substring(1, temp.substring(0, index).length())),Integer.parseInt(temp.substring(0, 1))));
		        						temp = temp.substring(index+1, temp.length());
		        				}
		        				// An empty last field also becomes null, so a pile saved as empty
		        				// ("") loads as one null entry, and [card, null] comes back
		        				// unchanged.
		        				if (temp.length() != 0)
		        						stock.addElement(new Card(Integer.parseInt(temp.substring(1, temp.length())),Integer.parseInt(temp.substring(0, 1))));
		        					else						
		        						stock.addElement(null);

	        				}
		        	    gameStore.closeRecordStore();
		        }catch (IOException ie) {
		            throw new RecordStoreException();
		        }
			}catch (RecordStoreException e) {
		            System.out.println(e);
		            e.printStackTrace();
		        }	
		        
		      
		        //Load All Images
		        if (storeName.equals("Pyramid")){
		        	// Runs after the store is read, so with an empty store there is nothing to
		        	// load.
		        	for (int i=0; i < stock.size(); i++)
                try{
                	if (stock.elementAt(i) != null)
                    	((Card)stock.elementAt(i)).image =Image.createImage("/cards/2/" + (((Card)stock.elementAt(i)).rank + ((Card)stock.elementAt(i)).suit * 13)+ ".png"); 
		        }catch(Exception e){System.out.println("Error" +e);}
		        }
		return stock;
		}

/**
 * Uses the same parsing and Pyramid image loading as loadWastePile, reading the "WastePile2"
 * store.
 */
public static Vector loadWastePile2(String storeName){
		
			String temp;
			int index;
			Vector stock = new Vector();
			try {
				try {
		    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "WastePile2", true);

		         	if (gameStore.getNumRecords() != 0) {
		 						DataInputStream inputStream;
		 						ByteArrayInputStream in = new ByteArrayInputStream(gameStore.getRecord( getSaveSlot(storeName)));
		        				inputStream = new DataInputStream(in);
		        				temp = inputStream.readUTF();
	 							while (temp.indexOf(",") !=-1){
		        						index = temp.indexOf(",");
		        						if (temp.substring(0, index).length() <1)
		        							stock.addElement(null);
		        						else
		        							stock.addElement(new Card(Integer.parseInt(temp.substring(1, temp.substring(0, index).length())),Integer.parseInt(temp.substring(0, 1))));
		        						temp = temp.substring(index+1, temp.length());
		        				}
		        				if (temp.length() != 0)
		        						stock.addElement(new Card(Integer.parseInt(temp.substring(1, temp.length())),Integer.parseInt(temp.substring(0, 1))));
		        					else						
		        						stock.addElement(null);

	        				}
		        	    gameStore.closeRecordStore();
		        }catch (IOException ie) {
		            throw new RecordStoreException();
		        }
			}catch (RecordStoreException e) {
		            System.out.println(e);
		            e.printStackTrace();
		        }	
		        
		      
		        //Load All Images
		        if (storeName.equals("Pyramid")){
		        	for (int i=0; i < stock.size(); i++)
                try{
                	if (stock.elementAt(i) != null)
                    	((Card)stock.elementAt(i)).image =Image.createImage("/cards/2/" + (((Card)stock.elementAt(i)).rank + ((Card)stock.elementAt(i)).suit * 13)+ ".png"); 
		        }catch(Exception e){System.out.println("Error" +e);}
		        }
		return stock;
		}
		
		
/**
 * Stores the five values as the text "total:undoIndex:seconds:undoCount:moveCount", e.g.
 * "120:3:95:1:40", in the game's "Score" store at the current slot. It adds a record when the slot
 * is the next record id and overwrites it otherwise. The bytes come from String.getBytes in the
 * platform default encoding, which loadScoreString also uses to decode.
 */
public static void saveScore(int totalScore, int undoIndex, int seconds, int undoCount, int moveCount, String storeName ){
		
		String nextRecord = totalScore + ":" + undoIndex + ":" + seconds + ":" + undoCount + ":" + moveCount ;
		try {
            RecordStore gameStore = RecordStore.openRecordStore(storeName + "Score", true);
            int recNumber = getSaveSlot(storeName);
            if (gameStore.getNextRecordID() == recNumber) {
                
            if (nextRecord == null || nextRecord.length() == 0) 
               gameStore.addRecord(null, 0, 0);
            else
                gameStore.addRecord(nextRecord.getBytes(), 0, nextRecord.length());
            
            }else {
            
			      if (nextRecord == null || nextRecord.length() == 0)
			          gameStore.setRecord(recNumber, new byte[0], 0, 0);
            	else
            			gameStore.setRecord(recNumber, nextRecord.getBytes(), 0, nextRecord.length());
            	
            }
            gameStore.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println(e);
            e.printStackTrace();
        }
	}

/**
 * Always overwrites the Score record at the current slot, so that record must already exist.
 * Otherwise setRecord throws InvalidRecordIDException, which is printed.
 */
public static void overwriteScore(int totalScore, int undoIndex, int seconds, int undoCount, int moveCount, String storeName ){
		
		String nextRecord = totalScore + ":" + undoIndex + ":" + seconds + ":" + undoCount + ":" + moveCount ;
		try {
            RecordStore gameStore = RecordStore.openRecordStore(storeName + "Score", true);
            
            int recNumber = getSaveSlot(storeName);
            if (nextRecord == null || nextRecord.length() == 0)
                gameStore.setRecord(recNumber, new byte[0], 0, 0);
            else
                gameStore.setRecord(recNumber, nextRecord.getBytes(), 0, nextRecord.length());
            gameStore.closeRecordStore();

        } catch (RecordStoreException e) {
            System.out.println(e);
            e.printStackTrace();
        }
	}
	
/**
 * Returns the score text at the current slot, or "0:0:0:0:0" when the store or the record is
 * empty, so the result splits into five fields.
 */
public static  String loadScoreString(String name){
		
		String temp = "0:0:0:0:0";
		
		try {
    		RecordStore gameStore = RecordStore.openRecordStore(name + "Score", true);
         	if (gameStore.getNumRecords() != 0) {
	        	// Reading a slot that has no record throws InvalidRecordIDException, which is
	        	// printed and leaves the default text.
	        	byte[] bytes = gameStore.getRecord(getSaveSlot(name));
	        	if ((bytes != null) && (bytes.length != 0) )
	        		temp = new String(bytes);		
	        }
        	    gameStore.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println(e);
            e.printStackTrace();
        }
        System.out.println("String is " + temp);
        return temp;
	}


/**
 * Reads the same score text as loadScoreString and returns its first colon-separated field as an
 * int; e.g. 120 from "120:3:95:1:40".
 */
public static int loadScoreFirst(String name){

		String temp = "0:0:0:0:0";
		try {
    		RecordStore gameStore = RecordStore.openRecordStore(name + "Score", true);
         	if (gameStore.getNumRecords() != 0) {
	        	byte[] bytes = gameStore.getRecord(getSaveSlot(name));
	        	if ((bytes != null) && (bytes.length != 0) )
	        		temp = new String(bytes);		
	        }
        	    gameStore.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println(e);
            e.printStackTrace();
        }
        System.out.println("2String is " + temp);
        Vector v = split(temp, ":");
        int total = 0;
        // Text without a colon splits into one element, so 0 is returned instead of parsing it.
        if (v.size() > 1)
        	total = Integer.parseInt(v.elementAt(0).toString());
        
        return total;
	}
	
/**
 * Keeps a single int in record 1 of the game's "ShortestTime" store, storing the value given
 * without comparing it to the saved one. A next record id of 1 means nothing was ever added, so
 * the value is added; otherwise record 1 is overwritten.
 */
public static void saveShortestTime(int seconds, String storeName){
		
			try {
    			RecordStore gameStore = RecordStore.openRecordStore(storeName + "ShortestTime", true);
    			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

            		dataOutputStream.writeInt(seconds);
            		byte[] dataRecord = outputStream.toByteArray();
            		//Check if we need to add a record
             
	 			if (gameStore.getNextRecordID() == 1) 
            		gameStore.addRecord(dataRecord, 0, dataRecord.length);
				else
					gameStore.setRecord(1, dataRecord, 0, dataRecord.length);
	           
				outputStream.reset();
           		gameStore.closeRecordStore();
           	} catch (IOException e) {
          			System.out.println("Error database erroor" + e);
        		}catch (RecordStoreException rse) {
        			System.out.println(rse);
            		rse.printStackTrace();
     }
	}
	
/**
 * Returns the int in record 1 of the "ShortestTime" store, or 0 when nothing has been saved.
 */
public static int loadShortestTime(String storeName){
		
			int timePlayed = 0;
			try {
				try {
		    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "ShortestTime", true);
		     		if (gameStore.getNumRecords() != 0) {
	 				DataInputStream inputStream;
		        		ByteArrayInputStream in = new ByteArrayInputStream(gameStore.getRecord(1));
	                inputStream = new DataInputStream(in);
	                	timePlayed = inputStream.readInt();
	        	}
	        	    gameStore.closeRecordStore();
		        }catch (IOException e) {
				    throw new RecordStoreException();
		        }
			}catch (RecordStoreException e) {
				System.out.println(e);
				e.printStackTrace();
	    	}	
			return timePlayed;
		}		
		
/**
 * Keeps one int in record 1 of the game's "CurrentWinStreak" store, adding it on the first save
 * and overwriting record 1 after that.
 */
public static void saveCurrentWinStreak(int streak, String storeName){
		
			try {
    			RecordStore gameStore = RecordStore.openRecordStore(storeName + "CurrentWinStreak", true);
    			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

            		dataOutputStream.writeInt(streak);
            		byte[] dataRecord = outputStream.toByteArray();
            		//Check if we need to add a record
	 			if (gameStore.getNextRecordID() == 1) 
            		gameStore.addRecord(dataRecord, 0, dataRecord.length);
				else
					gameStore.setRecord(1, dataRecord, 0, dataRecord.length);
	           
				outputStream.reset();
           		gameStore.closeRecordStore();
           	} catch (IOException e) {
          			System.out.println("Error database erroor" + e);
        		}catch (RecordStoreException rse) {
        			System.out.println(rse);
            		rse.printStackTrace();
     }
	}
	
/**
 * Returns the int in record 1 of "CurrentWinStreak", or 0 when the store is empty or cannot be
 * read.
 */
public static int loadCurrentWinStreak(String storeName){
		
			int streak= 0;
			try {
				try {
		    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "CurrentWinStreak", true);
		     		if (gameStore.getNumRecords() != 0) {
	 				DataInputStream inputStream;
		        		ByteArrayInputStream in = new ByteArrayInputStream(gameStore.getRecord(1));
	                inputStream = new DataInputStream(in);
	                	streak = inputStream.readInt();
	        	}
	        	    gameStore.closeRecordStore();
		        }catch (IOException e) {
				    throw new RecordStoreException();
		        }
			}catch (RecordStoreException e) {
				System.out.println(e);
				e.printStackTrace();
	    	}	
			return streak;
		}		
		
/**
 * Keeps one int in record 1 of the store named "Theme". The name has no game prefix, so every game
 * shares one theme.
 */
public static void saveTheme(int theme){
		
			try {
    			RecordStore gameStore = RecordStore.openRecordStore("Theme", true);
    			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

            		dataOutputStream.writeInt(theme);
            		byte[] dataRecord = outputStream.toByteArray();
            		//Check if we need to add a record
	 			if (gameStore.getNextRecordID() == 1) 
            		gameStore.addRecord(dataRecord, 0, dataRecord.length);
				else
					gameStore.setRecord(1, dataRecord, 0, dataRecord.length);
	           
				outputStream.reset();
           		gameStore.closeRecordStore();
           	} catch (IOException e) {
          			System.out.println("Error database erroor" + e);
        		}catch (RecordStoreException rse) {
        			System.out.println(rse);
            		rse.printStackTrace();
     }
	}
	
/**
 * Returns the shared theme value, or 0 when none has been saved.
 */
public static int loadTheme(){
		
			int theme= 0;
			try {
				try {
		    		RecordStore gameStore = RecordStore.openRecordStore("Theme", true);
		     		if (gameStore.getNumRecords() != 0) {
	 				DataInputStream inputStream;
		        		ByteArrayInputStream in = new ByteArrayInputStream(gameStore.getRecord(1));
	                inputStream = new DataInputStream(in);
	                	theme = inputStream.readInt();
	        	}
	        	    gameStore.closeRecordStore();
		        }catch (IOException e) {
				    throw new RecordStoreException();
		        }
			}catch (RecordStoreException e) {
				System.out.println(e);
				e.printStackTrace();
	    	}	
			return theme;
		}		
		
		
		
/**
 * Keeps a one-byte flag in record 1 of the game's "Level" store. Errors are printed only.
 */
public static void saveLevel(boolean easy, String storeName){
		
			try {
    			RecordStore gameStore = RecordStore.openRecordStore(storeName + "Level", true);
            		// The flag is 1 for easy and 0 otherwise; loadLevel compares the first byte
            		// with 1.
            		byte[] dataRecord = {(byte)(easy ? 1 : 0)};
	 			if (gameStore.getNextRecordID() == 1) 
            		gameStore.addRecord(dataRecord, 0, 1);
				else
					gameStore.setRecord(1, dataRecord, 0, 1);
           		gameStore.closeRecordStore();
        		}catch (RecordStoreException rse) {
        			System.out.println(rse);
     }
	}
	
/**
 * Returns true only when record 1 exists and its first byte is 1, and false when the store is
 * empty or an error is printed.
 */
public static boolean loadLevel(String storeName){
		
			boolean easy = false;
			try {
		    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "Level", true);
		     		if (gameStore.getNumRecords() != 0)
	                	easy = gameStore.getRecord(1)[0] == 1;
	        	    gameStore.closeRecordStore();
			}catch (RecordStoreException e) {
				System.out.println(e);
	    	}	
			return easy;
		}		
		
/**
 * Keeps one int in record 1 of the game's "CurrentLoseStreak" store, adding it on the first save
 * and overwriting it afterwards.
 */
public static void saveCurrentLoseStreak(int streak, String storeName){
		
			try {
    			RecordStore gameStore = RecordStore.openRecordStore(storeName + "CurrentLoseStreak", true);
    			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

            		dataOutputStream.writeInt(streak);
            		byte[] dataRecord = outputStream.toByteArray();
            		//Check if we need to add a record
	 			if (gameStore.getNextRecordID() == 1) 
            		gameStore.addRecord(dataRecord, 0, dataRecord.length);
				else
					gameStore.setRecord(1, dataRecord, 0, dataRecord.length);
	           
				outputStream.reset();
           		gameStore.closeRecordStore();
           	} catch (IOException e) {
          			System.out.println("Error database erroor" + e);
        		}catch (RecordStoreException rse) {
        			System.out.println(rse);
            		rse.printStackTrace();
     }
	}
	
/**
 * Returns the int in record 1 of "CurrentLoseStreak", or 0 when nothing is saved.
 */
public static int loadCurrentLoseStreak(String storeName){
		
			int streak= 0;
			try {
				try {
		    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "CurrentLoseStreak", true);
		     		if (gameStore.getNumRecords() != 0) {
	 				DataInputStream inputStream;
		        		ByteArrayInputStream in = new ByteArrayInputStream(gameStore.getRecord(1));
	                inputStream = new DataInputStream(in);
	                	streak = inputStream.readInt();
	        	}
	        	    gameStore.closeRecordStore();
		        }catch (IOException e) {
				    throw new RecordStoreException();
		        }
			}catch (RecordStoreException e) {
				System.out.println(e);
				e.printStackTrace();
	    	}	
			return streak;
		}		
		
		
/**
 * Keeps one int in record 1 of the game's "LongestWinStreak" store, storing the value as given.
 */
public static void saveLongestWinStreak(int streak, String storeName){
		
			try {
    			RecordStore gameStore = RecordStore.openRecordStore(storeName + "LongestWinStreak", true);
    			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

            		dataOutputStream.writeInt(streak);
            		byte[] dataRecord = outputStream.toByteArray();
            		//Check if we need to add a record
	 			if (gameStore.getNextRecordID() == 1) 
            		gameStore.addRecord(dataRecord, 0, dataRecord.length);
				else
					gameStore.setRecord(1, dataRecord, 0, dataRecord.length);
	           
				outputStream.reset();
           		gameStore.closeRecordStore();
           	} catch (IOException e) {
          			System.out.println("Error database erroor" + e);
        		}catch (RecordStoreException rse) {
        			System.out.println(rse);
            		rse.printStackTrace();
     }
	}
	
/**
 * Returns the int in record 1 of "LongestWinStreak", or 0 when nothing is saved.
 */
public static int loadLongestWinStreak(String storeName){
		
			int streak= 0;
			try {
				try {
		    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "LongestWinStreak", true);
		     		if (gameStore.getNumRecords() != 0) {
	 				DataInputStream inputStream;
		        		ByteArrayInputStream in = new ByteArrayInputStream(gameStore.getRecord(1));
	                inputStream = new DataInputStream(in);
	                	streak = inputStream.readInt();
	        	}
	        	    gameStore.closeRecordStore();
		        }catch (IOException e) {
				    throw new RecordStoreException();
		        }
			}catch (RecordStoreException e) {
				System.out.println(e);
				e.printStackTrace();
	    	}	
			return streak;
		}		
		
		
/**
 * Keeps one int in record 1 of the game's "LongestLoseStreak" store, storing the value as given.
 */
public static void saveLongestLoseStreak(int streak, String storeName){
		
			try {
    			RecordStore gameStore = RecordStore.openRecordStore(storeName + "LongestLoseStreak", true);
    			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

            		dataOutputStream.writeInt(streak);
            		byte[] dataRecord = outputStream.toByteArray();
            		//Check if we need to add a record
	 			if (gameStore.getNextRecordID() == 1) 
            		gameStore.addRecord(dataRecord, 0, dataRecord.length);
				else
					gameStore.setRecord(1, dataRecord, 0, dataRecord.length);
	           
				outputStream.reset();
           		gameStore.closeRecordStore();
           	} catch (IOException e) {
          			System.out.println("Error database erroor" + e);
        		}catch (RecordStoreException rse) {
        			System.out.println(rse);
            		rse.printStackTrace();
     }
	}
	
/**
 * Returns the int in record 1 of "LongestLoseStreak", or 0 when nothing is saved.
 */
public static int loadLongestLoseStreak(String storeName){
		
			int streak= 0;
			try {
				try {
		    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "LongestLoseStreak", true);
		     		if (gameStore.getNumRecords() != 0) {
	 				DataInputStream inputStream;
		        		ByteArrayInputStream in = new ByteArrayInputStream(gameStore.getRecord(1));
	                inputStream = new DataInputStream(in);
	                	streak = inputStream.readInt();
	        	}
	        	    gameStore.closeRecordStore();
		        }catch (IOException e) {
				    throw new RecordStoreException();
		        }
			}catch (RecordStoreException e) {
				System.out.println(e);
				e.printStackTrace();
	    	}	
			return streak;
		}		
		
	
/**
 * Returns the third field, the seconds, of the score text; e.g. 95 from "120:3:95:1:40", and 0
 * from the default text.
 */
public static int loadScoreTime(String name){

		String temp = loadScoreString(name);
		Vector v = split(temp, ":");
		return Integer.parseInt(v.elementAt(2).toString());
}


/**
 * Adds one int record to the game's "GamesWon" store on every call, so the store keeps all values
 * in the order they were added.
 */
public static void saveGamesWon(int seconds, String storeName){
		
			try {
    			RecordStore gameStore = RecordStore.openRecordStore(storeName + "GamesWon", true);
    			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

            		dataOutputStream.writeInt(seconds);
            		byte[] dataRecord = outputStream.toByteArray();
            		getSaveSlot(storeName);
            				gameStore.addRecord(dataRecord, 0, dataRecord.length);
	           
				outputStream.reset();
           		gameStore.closeRecordStore();
           	} catch (IOException e) {
          			System.out.println("Error database erroor" + e);
        		}catch (RecordStoreException rse) {
        			System.out.println(rse);
            		rse.printStackTrace();
     }
	}
	
	
/**
 * Returns one int per record of the "GamesWon" store, or an empty array when the store is empty.
 */
public static int[] loadGamesWon(String storeName){
		
			int temp[] = new int[0];
			try {
				try {
		    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "GamesWon", true);
		            temp = new int[gameStore.getNumRecords()];
		
		     		if (temp.length != 0) {
		     			for (int i=0; i < temp.length; i++){
						DataInputStream inputStream;
		        		// Reads ids 1 to n, relying on the ids running from 1 without gaps, as
		        		// plain adds leave them.
		        		ByteArrayInputStream in = new ByteArrayInputStream(gameStore.getRecord(i + 1));
		                inputStream = new DataInputStream(in);
		                temp[i] = inputStream.readInt();
		     			}
	        	}
	        	    gameStore.closeRecordStore();
		        }catch (IOException e) {
				    throw new RecordStoreException();
		        }
			}catch (RecordStoreException e) {
				System.out.println(e);
				e.printStackTrace();
	    	}	
			return temp;
		}		
		
/**
 * Adds one int record to the game's "GamesLost" store on every call.
 */
public static void saveGamesLost(int seconds, String storeName){
		
			try {
    			RecordStore gameStore = RecordStore.openRecordStore(storeName + "GamesLost", true);
    			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

            		dataOutputStream.writeInt(seconds);
            		byte[] dataRecord = outputStream.toByteArray();
            		getSaveSlot(storeName);
 				gameStore.addRecord(dataRecord, 0, dataRecord.length);
	           
				outputStream.reset();
           		gameStore.closeRecordStore();
           	} catch (IOException e) {
          			System.out.println("Error database erroor" + e);
        		}catch (RecordStoreException rse) {
        			System.out.println(rse);
            		rse.printStackTrace();
     }
	}
	
/**
 * Returns every int in the "GamesLost" store in the order added, reading ids 1 to n; an empty
 * store gives an empty array.
 */
public static int[] loadGamesLost(String storeName){
		
			int temp[] = new int[0];
			try {
				try {
		    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "GamesLost", true);
		            temp = new int[gameStore.getNumRecords()];
		
		     		if (temp.length != 0) {
		     			for (int i=0; i < temp.length; i++){
						DataInputStream inputStream;
		        		ByteArrayInputStream in = new ByteArrayInputStream(gameStore.getRecord(i + 1));
		                inputStream = new DataInputStream(in);
		                temp[i] = inputStream.readInt();
		     			}
	        	}
	        	    gameStore.closeRecordStore();
		        }catch (IOException e) {
				    throw new RecordStoreException();
		        }
			}catch (RecordStoreException e) {
				System.out.println(e);
				e.printStackTrace();
	    	}	
			return temp;
		}	
		
/**
 * Adds a score to the game's "HighestScore1" store and keeps the best five. Each entry is its own
 * record holding two UTF strings: the score text, then the name. The first score ever saved
 * becomes the single record.
 */
public static void saveHighScore(int score, String name, String game){
		
		System.out.println("SAVING SCORE " + score + " " + name + " " + game);
		try {
			RecordStore gameStore = RecordStore.openRecordStore(game + "HighestScore1", true);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    			DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
    			String[][] temp= null;
    			// Existing records mean the new pair must be merged with the old ones and the
    			// whole table ranked again.
    			if (gameStore.getNumRecords() >0){
    				// deleteRecordStore fails while the store is open, and loadHighScores opens
    				// the store again itself, so it is closed first.
    				gameStore.closeRecordStore(); 
    				String[][] holdTemp = loadHighScores(game);
     				temp = new String[holdTemp.length + 1][2];
    				for (int i=0; i < holdTemp.length; i++)
    					temp[i] = holdTemp[i];
				temp[temp.length-1][0] = "" + score;
				temp[temp.length-1][1] = name; 
    				temp = topHighScores(temp);
    				// Deleting and recreating the store restarts record ids at 1, so the ranked
    				// entries are written as ids 1 to n, as loadHighScores expects.
    				RecordStore.deleteRecordStore(game + "HighestScore1");
				gameStore = RecordStore.openRecordStore(game + "HighestScore1", true);
			}else{
				// The first score needs no ranking and becomes a one-entry table.
				temp = new String[1][2];
				temp[0][0] = "" + score;
				temp[0][1] = name;
			}
              for (int i=0; i < temp.length; i++) {
            		dataOutputStream.writeUTF(temp[i][0]);
            		dataOutputStream.writeUTF(temp[i][1]);
            		byte[] dataRecord = outputStream.toByteArray();
               	gameStore.addRecord(dataRecord, 0, dataRecord.length);
	    		// The buffer is reset so that each record holds only its own pair.
	    		outputStream.reset();
            }
            gameStore.closeRecordStore(); 
           	} catch (IOException e) {
          			System.out.println("Error database erroor" + e);
        		}catch (RecordStoreException rse) {
        			System.out.println(rse);
            		rse.printStackTrace();
     }
	}
	
/**
 * Returns one {score, name} pair per record, read from ids 1 to n in stored order, which
 * saveHighScore keeps best-first. An empty or unreadable store gives a zero-length array.
 */
public static String[][] loadHighScores(String game){
		System.out.println("AT getHighestScore");
			String[][] holdHighScores = new String[0][2];
			RecordStore gameStore;
			try {
				try {
		    		gameStore = RecordStore.openRecordStore(game + "HighestScore1", true);
				System.out.println("NUM RECORDS " + gameStore.getNumRecords());
		     		if (gameStore.getNumRecords() != 0) {
		     			holdHighScores = new String[gameStore.getNumRecords()][2];
	     				for (int i=0; i < holdHighScores.length; i++){
		        			DataInputStream inputStream;
		        			ByteArrayInputStream in = new ByteArrayInputStream(gameStore.getRecord(i + 1));
		                inputStream = new DataInputStream(in);
		                holdHighScores[i][0] = inputStream.readUTF();
		                holdHighScores[i][1] = inputStream.readUTF();
		     			}
	        	}
	        	    gameStore.closeRecordStore();
		        }catch (IOException e) {
				    throw new RecordStoreException();
		        }
			}catch (RecordStoreException e) {
				System.out.println(e);
				e.printStackTrace();
	    	}	
			System.out.println("DONE NUM RECORDS ");
			return holdHighScores;
		}

/**
 * Insertion-sorts the pairs by score, highest first, and returns at most five. Every score must
 * parse as an int.
 */
private static String[][] topHighScores(String[][] inTemp){
		String[][] temp = null;
		Vector v = new Vector();
		int tempInt = 0;
		boolean inserted = false;
		for (int i=0; i < inTemp.length; i++){
				inserted = false;
				for (int x=0; x < v.size(); x++){
					// A pair goes before the first kept entry whose score it equals or beats, so
					// among ties the later input comes first: [500, 300] plus a new 300 gives 500,
					// new 300, old 300.
					if ( Integer.parseInt(inTemp[i][0]) >= Integer.parseInt(((String[])v.elementAt(x))[0])){
						inserted = true;
						v.insertElementAt(inTemp[i], x);
						break;
					}					
				}
				
				if (!inserted)
					v.addElement(inTemp[i]);
				
		}
		// keep at most five entries
		int returnSize = 5;
		if (v.size() < 5)
			returnSize = v.size();
		
		temp = new String[returnSize][2];
		for (int i=0; i < returnSize; i++){
				temp[i] = (String[])v.elementAt(i);
		}
		
		
		return temp;
}

/**
 * Writes the foundation slots as comma-separated suit-then-rank codes, with an empty field for
 * each null slot so positions are kept. For example, [suit 0 rank 1, null, null, suit 3 rank 13]
 * gives "01,,,313".
 */
public static void saveFoundation(Card[] cards,  String storeName){
		
		try {
			
    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "Foundation", true);

    		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            String temp = "";
            int recNumber;
            for (int i=0; i < cards.length; i++){
	            	if (i==0){
	            			if (cards[i] == null)
	            				temp ="";
	            			else
	            				temp = "" + cards[i].suit + cards[i].rank;
	            	}else{
	            			if (cards[i] == null)
	            				temp = temp + ",";
	            			else	
	            				temp = temp + "," + cards[i].suit+ "" + cards[i].rank;
	            	}
            }
            dataOutputStream.writeUTF(temp);
            byte[] dataRecord = outputStream.toByteArray();
            recNumber = getSaveSlot(storeName);
 			if (gameStore.getNextRecordID() == recNumber) {
            	gameStore.addRecord(dataRecord, 0, dataRecord.length);
 			}else{
	        			gameStore.setRecord(recNumber, dataRecord, 0, dataRecord.length);
 			}	           
 			          
            outputStream.reset();
            gameStore.closeRecordStore();
           }  catch (IOException e) {
          		System.out.println("Error database erroor" + e);
        	}catch (RecordStoreException rse) {
        		System.out.println(rse);
            	rse.printStackTrace();
     	}
	}
	
/**
 * Fills an array of 8 slots for "FreeCell" and "Spider", and 4 for any other name, taking one
 * field per slot in order from the "Foundation" record at the current slot. Empty fields, and
 * slots after the last field, stay null; an empty store returns all nulls.
 */
public static Card[] loadFoundation(String storeName){
		
			String temp;
			int index;
			Card[] cards = new Card[4];
			if (storeName.equals("Spiderette"))
				cards = new Card[4];
			else if (storeName.equals("FreeCell"))
				cards = new Card[8];
			else if (storeName.equals("Spider"))
				cards = new Card[8];
			else if (storeName.equals("Yukon"))
				cards = new Card[4];

			try {
				try {
		    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "Foundation", true);

		         	if (gameStore.getNumRecords() != 0) {
		 						DataInputStream inputStream;
		 						ByteArrayInputStream in = new ByteArrayInputStream(gameStore.getRecord( getSaveSlot(storeName)));
		        				inputStream = new DataInputStream(in);
		        				temp = inputStream.readUTF();
		        				
	 							int cnt=0;
	 							while (temp.indexOf(",") !=-1){
		        						index = temp.indexOf(",");
		        						// An empty field leaves the slot null, but cnt still
		        						// advances so that later cards keep their positions.
		        						if (temp.substring(0, index).length() == 0){
		        							cards[cnt] = null;
		        							temp = temp.substring(temp.indexOf(",") + 1, temp.length());
		        						}else{
		        							String part = temp.substring(0, index);
			        						temp = temp.substring(temp.indexOf(",") + 1, temp.length());
			        						// part holds the field; its first character is the
			        						// suit and the remaining digits are the rank.
			        						cards[cnt] = new Card(Integer.parseInt(part.substring(1, part.length())),Integer.parseInt(part.substring(0, 1)));
		        						}
		        						cnt++;
		        				}
		        				if (temp.length() != 0){
		        						cards[cnt] = new Card(Integer.parseInt(temp.substring(1, temp.length())),Integer.parseInt(temp.substring(0, 1)));
		        				}
	        				}
		        	    gameStore.closeRecordStore();
		        }catch (IOException e) {
		            throw new RecordStoreException();
		        }
			}catch (RecordStoreException e) {
		            System.out.println(e);
		            e.printStackTrace();
		        }
		return 	cards;
		}








/**
 * Uses the same position-keeping encoding as saveFoundation, written to the game's "Sluff" store
 * at the current slot.
 */
public static void saveSluff(Card[] cards,  String storeName){
		
		try {
			
    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "Sluff", true);

    		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            String temp = "";
            int recNumber;
            for (int i=0; i < cards.length; i++){
            	if (i==0){
	            		if (cards[i] == null)
	            			temp ="";
	            		else
	            			temp = "" + cards[i].suit + cards[i].rank;
	            	}else{
	            		if (cards[i] == null)
	            			temp = temp + ",";
	            		else	
	            			temp = temp + "," + cards[i].suit+ "" + cards[i].rank;
	            	}
            }
            dataOutputStream.writeUTF(temp);
            byte[] dataRecord = outputStream.toByteArray();
            recNumber = getSaveSlot(storeName);
 			if (gameStore.getNextRecordID() == recNumber) {
            	gameStore.addRecord(dataRecord, 0, dataRecord.length);
 			}else{
	        			gameStore.setRecord(recNumber, dataRecord, 0, dataRecord.length);
 			}	           
 			          
            outputStream.reset();
            gameStore.closeRecordStore();
           }  catch (IOException e) {
          		System.out.println("Error database erroor" + e);
        	}catch (RecordStoreException rse) {
        		System.out.println(rse);
            	rse.printStackTrace();
     	}
	}
	
	
	
	
	
	
/**
 * Parses up to three slots from the "Sluff" record the same way as loadFoundation. Each card gets
 * an image from card set 2 numbered rank plus 13 times suit; a failed image is printed and the
 * card is kept.
 */
public static Card[] loadSluff(String storeName){
		
			String temp;
			int index;
			Card[] cards = new Card[3];
			
			try {
				try {
		    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "Sluff", true);

		         	if (gameStore.getNumRecords() != 0) {
	 						DataInputStream inputStream;
	 						ByteArrayInputStream in = new ByteArrayInputStream(gameStore.getRecord( getSaveSlot(storeName)));
	        				inputStream = new DataInputStream(in);
	        				temp = inputStream.readUTF();
	        				
 							int cnt=0;
 							while (temp.indexOf(",") !=-1){
	        						index = temp.indexOf(",");
	        						if (temp.substring(0, index).length() == 0){
	        							cards[cnt] = null;
	        							temp = temp.substring(temp.indexOf(",") + 1, temp.length());
	        						}else{
	        							String part = temp.substring(0, index);
		        						temp = temp.substring(temp.indexOf(",") + 1, temp.length());
		        						cards[cnt] = new Card(Integer.parseInt(part.substring(1, part.length())),Integer.parseInt(part.substring(0, 1)));
		        						
		     		                // The image number for suit 2 rank 4 is 4 + 26 = 30, giving
		     		                // /cards/2/30.png.
		     		                try{
		     	                    	if (cards[cnt] != null)
		     	                    	((Card)cards[cnt]).image =Image.createImage("/cards/2/" + (((Card)cards[cnt]).rank + ((Card)cards[cnt]).suit * 13)+ ".png"); 
		     			        	}catch(Exception e){System.out.println("Error" +e);}
								
								
								}
	        						cnt++;
 							}
	        				if (temp.length() != 0){
	        						cards[cnt] = new Card(Integer.parseInt(temp.substring(1, temp.length())),Integer.parseInt(temp.substring(0, 1)));
	     		                try{
	     	                    	if (cards[cnt] != null)
	     	                    	((Card)cards[cnt]).image =Image.createImage("/cards/2/" + (((Card)cards[cnt]).rank + ((Card)cards[cnt]).suit * 13)+ ".png"); 
	     			        	}catch(Exception e){System.out.println("Error" +e);}
									
	        				}
        				}
		        	    gameStore.closeRecordStore();
		        }catch (IOException e) {
		            throw new RecordStoreException();
		        }
			}catch (RecordStoreException e) {
		            System.out.println(e);
		            e.printStackTrace();
		        }
		return 		cards;
		}


	
	
	
	/**
	 * Replaces the whole "CardPos" store, writing each row of the array as its own record of
	 * consecutive ints, with row i in record i+1.
	 */
	public static void saveCardPositions(int[][] cards,  String storeName){
		
		try {
 			RecordStore gameStore = RecordStore.openRecordStore(storeName + "CardPos", true);
         	// An existing store is closed, deleted and recreated, because deleteRecordStore needs
         	// it closed and the rows must start again at id 1.
         	if (gameStore.getNumRecords() != 0) {
         		
         		gameStore.closeRecordStore();
         		RecordStore.deleteRecordStore(storeName + "CardPos");
     			gameStore = RecordStore.openRecordStore(storeName + "CardPos", true);

         	}
    		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            int temp;
            for (int x=0; x < cards.length; x++){
            	for (int y=0; y < cards[x].length; y++){
            		temp = cards[x][y];
	 				dataOutputStream.writeInt(temp);
	            }
	            byte[] dataRecord = outputStream.toByteArray();
	            gameStore.addRecord(dataRecord, 0, dataRecord.length);
	            // The buffer is reset so the next record holds only the next row.
	            outputStream.reset();

            }
            gameStore.closeRecordStore();
    		
           }  catch (IOException e) {
          		System.out.println("Error database erroor" + e);
        	}catch (RecordStoreException rse) {
        		System.out.println(rse);
            	rse.printStackTrace();
     	}
     	
	}
	
	
/**
 * Reads 28 rows of 2 ints from records 1 to 28. If the store has fewer records, getRecord throws;
 * the exception is printed and the rows read so far are returned, with the rest left at 0. Extra
 * ints in a record are ignored.
 */
public static int[][] loadCardPositions(String storeName){
		
			int[][] cards = new int[28][2];
			try {
				try {
		    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "CardPos", true);

		         	if (gameStore.getNumRecords() != 0) {
	 						DataInputStream inputStream;
	 						ByteArrayInputStream in =new ByteArrayInputStream(gameStore.getRecord( 1));
	        				inputStream = new DataInputStream(in);
	        				// Each row comes from its own record, i+1, matching the layout
	        				// saveCardPositions writes.
	        				for (int i=0;i < cards.length; i++){
	        						in =new ByteArrayInputStream(gameStore.getRecord( 1 + i));
	        						inputStream = new DataInputStream(in);
	        						for (int p=0;p < cards[i].length; p++)
	        							cards[i][p] = inputStream.readInt();
	        				}
	        		   }
		        	    gameStore.closeRecordStore();
		        }catch (IOException e) {
		            throw new RecordStoreException();
		        }
			}catch (RecordStoreException e) {
		            System.out.println(e);
		            e.printStackTrace();
		        }
		return 	cards;
		}







/**
 * Writes the flags, one byte each, into the store named "Navigation", which has no game prefix, at
 * the slot taken from storeName's counter.
 */
public static void saveNavigation(boolean[] navigation,  String storeName){
		
		try {
			
    		RecordStore gameStore = RecordStore.openRecordStore("Navigation", true);
    		
    		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            for (int i=0; i < navigation.length; i++)
            	dataOutputStream.writeBoolean(navigation[i]);
            
            byte[] dataRecord = outputStream.toByteArray();
            int recNumber = getSaveSlot(storeName);
 			if (gameStore.getNextRecordID() == recNumber) {
	            gameStore.addRecord(dataRecord, 0, dataRecord.length);
 			}else{
	        			gameStore.setRecord(recNumber, dataRecord, 0, dataRecord.length);
 			}	           
 			          
            outputStream.reset();
            gameStore.closeRecordStore();
           }  catch (IOException e) {
          		System.out.println("Error database erroor" + e);
        	}catch (RecordStoreException rse) {
        		System.out.println(rse);
            	rse.printStackTrace();
     	}
     	
	}
	
/**
 * Reads 28 flags from the Navigation record at the current slot, all false when the store is
 * empty. A shorter record ends in a printed EOFException, and the flags read before it are kept.
 */
public static boolean[] loadNavigation(String storeName){
		
			boolean[] navigation = new boolean[28];
			try {
				try {
		    		RecordStore gameStore = RecordStore.openRecordStore("Navigation", true);

		         	if (gameStore.getNumRecords() != 0) {
	 						DataInputStream inputStream;
	 						ByteArrayInputStream in = new ByteArrayInputStream(gameStore.getRecord( getSaveSlot(storeName)));
	        				inputStream = new DataInputStream(in);
	        				for (int i=0; i < navigation.length; i++)
	        						navigation[i] = inputStream.readBoolean();
	        				}
		        	    gameStore.closeRecordStore();
		        }catch (IOException e) {
		            throw new RecordStoreException();
		        }
			}catch (RecordStoreException e) {
		            System.out.println(e);
		            e.printStackTrace();
		        }
		return 	navigation;
		}

	
/**
 * Returns true when the game's Stack store holds at least one snapshot; any exception gives false.
 * Opening with create set to true makes an empty store if none existed.
 */
public static boolean hasStack(String storeName){

			boolean temp = false;
			try {
				RecordStore gameStore = RecordStore.openRecordStore(storeName + "Stack", true);
		         	if (gameStore.getNumRecords() != 0) 
	        				temp = true;
	       		  gameStore.closeRecordStore();
		        }catch (Exception e) {}
		
			 return temp;
	}
	
/**
 * Returns true only when more than one snapshot is stored, and prints the record count.
 */
public static boolean hasStackHistory(String storeName){
			boolean temp = false;
			try {
				
		    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "Stack", true);
		         	System.out.println("Num records " + gameStore.getNumRecords());
		         	if (gameStore.getNumRecords() > 1) 
	        				temp = true;
	       		  gameStore.closeRecordStore();
		        }catch (Exception e) {}
			 return temp;
	}
		
	
/**
 * Deletes the base and Stack stores, then the extra stores the named game uses. The deletions
 * share one try block, so the first failure, such as RecordStoreNotFoundException for a store
 * never created, is printed and skips the rest. Only the Foundation delete has its own catch.
 * Score, statistics, high-score and other stores not listed here are kept.
 */
public static void deleteGameData(String storeName){		
    	try{
  		System.out.println("delete-xxx1");
   	 	RecordStore.deleteRecordStore(storeName);
      	 	System.out.println("delete-xxx2");
		RecordStore.deleteRecordStore(storeName + "Stack");
		System.out.println("delete-xxx3");

 		if (storeName.equals("Spider") || storeName.equals("Pyramid") || storeName.equals("TriPeaks") || storeName.equals("Golf") || storeName.equals("Chinese") || storeName.equals("Spiderette")){
 			RecordStore.deleteRecordStore(storeName + "Stock");
		}
		System.out.println("delete-xxx4");

 		if (storeName.equals("FreeCell") || storeName.equals("Spider") || storeName.equals("Chinese") || storeName.equals("Yukon") || storeName.equals("Spiderette")){
 			try{
				RecordStore.deleteRecordStore(storeName + "Foundation");
 			}catch (Exception e){}
 		}
		System.out.println("delete-xxx5");

 		if (storeName.equals("Pyramid") || storeName.equals("TriPeaks") || storeName.equals("Golf"))
 		 	RecordStore.deleteRecordStore(storeName + "WastePile");
		System.out.println("delete-xxx6");

 		// "Navigation" is shared by every game name but is removed only here, for TriPeaks.
 		if (storeName.equals("TriPeaks"))
 		 	RecordStore.deleteRecordStore("Navigation");
		System.out.println("delete-xxx7");

 		// Removes the store named by repeating the game name, "TriPeaksTriPeaks".
 		if (storeName.equals("TriPeaks"))
 		 	RecordStore.deleteRecordStore(storeName + "TriPeaks");
		System.out.println("delete-xxx8");

 		//Close Counts
 		if (storeName.equals("Spider") || storeName.equals("Chinese") || storeName.equals("Yukon") || storeName.equals("Spiderette"))
 		 	RecordStore.deleteRecordStore(storeName + "Close");

		}catch (Exception e){
			System.out.println("Error" + e);
 		}
 		  // This line is outside the try block, so it runs even when a deletion fails.
 		  lastIndex = -1;
 		
 }
 	

 /**
  * Steps the snapshot counter in the base store back by one; e.g. slot 7 becomes 6. Slot 2 becomes
  * 25 when the Stack store holds more than 24 records, which undoes the wrap from 26 to 2. Nothing
  * is written when getSaveSlot returns 0, and any exception is printed.
  */
 public static void popSaveCount(String storeName){
 		
 		int tempCount=0;
 		
		try {
    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "Stack", true);
    	 	tempCount = gameStore.getNumRecords();
        	    gameStore.closeRecordStore();
        } catch (RecordStoreException e) {
        	System.out.println("ioe:" + e);
            System.out.println(e);
            e.printStackTrace();
        }
 				
 		
 		try {
 			
 			if (getSaveSlot(storeName) > 0){
         	 	// Uses the adjusted slot rather than the raw counter, so a raw 26 read as 2 is
         	 	// written back as 25 or 1.
         	 	int temp1 =getSaveSlot(storeName);
 	    		RecordStore gameStore = RecordStore.openRecordStore(storeName, true);
 	    		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
 	            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
         	 	System.out.println("temp1 numRecords() " + temp1 + " " + tempCount);
         	 	// Example: slot 2 with 25 snapshots gives 25; slot 2 with 10 snapshots gives 1.
         	 	if (temp1 == 2 && (tempCount > 24))
         	 		temp1 = 25;
         	 	else
     	 			temp1--;
 	            dataOutputStream.writeInt(temp1);
 	            byte[] dataRecord = outputStream.toByteArray();
 	            // saveTableau keeps the counter in record 1, so that record is overwritten in
 	            // place.
 	            if (gameStore.getNumRecords() != 0)
 	            		gameStore.setRecord(1, dataRecord, 0, dataRecord.length);
 	            else
 	            		gameStore.addRecord(dataRecord, 0, dataRecord.length);
 	
 	            outputStream.reset();
 	            gameStore.closeRecordStore();
 			} 
              return;
          }  catch (Exception ie) {
         		System.out.println("Error:" + ie);
            }

 	
 }		
	
/**
 * Stores one int in the game's "Recycle" store at the current slot, adding or overwriting by the
 * same next-record-id rule as the other slot saves.
 */
public static void saveRecycle(int recycleCount, String storeName){

		try {
			
    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "Recycle", true);

            		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            		dataOutputStream.writeInt(recycleCount);
            		byte[] dataRecord = outputStream.toByteArray();
            
                	int recNumber =  getSaveSlot(storeName);
				
				if (gameStore.getNextRecordID() == recNumber) {
								gameStore.addRecord(dataRecord, 0, dataRecord.length);
				}else{
	 					gameStore.setRecord(recNumber, dataRecord, 0, dataRecord.length);
				}	           
            		outputStream.reset();
			gameStore.closeRecordStore();
        }  catch (IOException e) {
          		System.out.println("Error database erroor" + e);
        }catch (RecordStoreException rse) {
        		System.out.println(rse);
            		rse.printStackTrace();
     	}
    		
	}
	
	
	/**
	 * Returns the int at the current slot of the "Recycle" store, or 0 when the store is empty.
	 */
	public static int loadRecycle(String storeName){
		
			int recycleCount=0;
		
			try {
				try {
			    		RecordStore gameStore = RecordStore.openRecordStore(storeName + "Recycle", true);
		         	if (gameStore.getNumRecords() != 0) {
		 						DataInputStream inputStream;
		        				ByteArrayInputStream in = new ByteArrayInputStream(gameStore.getRecord( getSaveSlot(storeName)));
		        				inputStream = new DataInputStream(in);
		        				recycleCount = inputStream.readInt();
		        	    }
		        	    gameStore.closeRecordStore();
		        }catch (IOException ie) {
		            throw new RecordStoreException();
		        }
			}catch (RecordStoreException e) {
		            System.out.println(e);
		            e.printStackTrace();
		        }
		        
		return recycleCount;
		}
	
}

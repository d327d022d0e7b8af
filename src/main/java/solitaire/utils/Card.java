package solitaire.utils;

import javax.microedition.lcdui.Image;

/**
 * A playing card. Ranks run 1 = Two ... 12 = King, 13 = Ace; the image is
 * "/cards/N/(rank + suit * 13).png".
 */
public class Card
{
	public static final int TWO = 1;
	public static final int KING = 12;
	public static final int ACE = 13;

	public int rank;
	public int suit;
	public int color;
	public Image image;

	public Card(int rank, int suit)
	{
		this.rank = rank;
		this.suit = suit;
		// Suits 0 and 2 get color 0, suits 1 and 3 get color 1.
		color = suit % 2;
	}
}

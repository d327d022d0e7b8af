package solitaire.utils;

import java.util.Vector;

/**
 * One deck of 52 cards, or several decks of 1, 2 or 4 suits (Spider).
 */
public class Deck
{
	private int decks;
	private int suits;

	public Deck()
	{
		this(1, 4);
	}

	public Deck(int decks, int suits)
	{
		this.decks = decks;
		this.suits = suits;
	}

	// Returns the cards of the deck, freshly made and shuffled
	public Vector getCards()
	{
		Card[] cards = new Card[decks * 52];
		for (int i = 0; i < cards.length; i++)
		{
			// Ranks repeat 1..13 every 13 cards and each block of 13 takes the next suit modulo
			// suits. With 2 suits, card 30 is rank 5, suit 0. More decks only repeat the same
			// suits.
			cards[i] = new Card(i % 13 + 1, (i / 13) % suits);
		}
		return GameStore.shuffleCards(cards);
	}
}

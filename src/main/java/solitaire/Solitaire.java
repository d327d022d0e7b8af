/*
 * Starts the application: the first startApp reads the saved theme and shows the game list. The
 * menu, the game canvas, the chosen game number and the theme stay in public fields for the
 * screens to read and set.
 */
package solitaire;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import solitaire.ui.SolitaireCanvas;
import solitaire.utils.GameStore;

/**
 * The MIDlet: shows the list of games and holds what the screens share.
 */
public class Solitaire extends MIDlet
{
	public MainMenu mainMenu;
	public SolitaireCanvas canvas;
	public int gameNumber = 0;
	public int theme = 0;

	protected void startApp()
	{
		// startApp can run again after a pause; the null check keeps the first menu and its state.
		if (mainMenu == null)
		{
			theme = GameStore.loadTheme();
			mainMenu = new MainMenu(this, Display.getDisplay(this));
			Display.getDisplay(this).setCurrent(mainMenu);
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	public void exitApp()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}

package solitaire.ui;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import solitaire.GameResources;
import solitaire.MainMenu;
import solitaire.Solitaire;

public final class InfoForm extends Form implements CommandListener {
	private final Solitaire game;

	/**
	 * The command for going back to the previous screen.
	 */
	private Command backCommand;
	private Date startTime;
	private Date endTime;
	Display display;

	/**
	 * Shown again when Back is accepted, so it must be assigned before the user can press Back.
	 */
	public Displayable returnScreen;

	public boolean keepState = false;
	/**
	 * Construct the info screen - shows the rules of the current game or the
	 * credits, depending on the title.
	 * 
	 * @param game
	 *            The Solitaire object, reference is stored to navigate.
	 */
	public InfoForm(final Solitaire game, Display display1, final String screenTitle, int option) {
		super(screenTitle);
		this.game = game;
		
		startTime = new Date();
		
		display = display1;

		// The title picks the content: "Правила" or "Rules" appends the rules for game.gameNumber,
		// "Авторы" appends the credits with the MIDlet-Version property, and any other title shows
		// only the Back command.
		if (screenTitle.compareTo("Правила") != 0) {
			if (screenTitle.compareTo("Rules") == 0){
				append(GameResources.gameRuleTexts[game.gameNumber] + "\n");
			}
			else if (screenTitle.compareTo("Авторы") == 0) {
               String version = game.getAppProperty("MIDlet-Version");

               append("Solitaire HD\n\nv" + version +"\n\n"
           			   + "перевёл на русский RedMaple "+"\n\n"
           			   + "больше игр на wap.games.example"+"\n\n"
        			   + "Разработчик Sample Studio 2010");
			}
		}
		else
			append(GameResources.gameRuleTexts[game.gameNumber] + "\n");
		
		// create the back command
		backCommand = new Command("Назад", Command.BACK, 2);
		this.addCommand(backCommand);
		this.setCommandListener(this);
	}

	/**
	 * The callback for when the back button is pressed - returns to the
	 * previous screen, ignoring presses in the first half second.
	 * 
	 * @param c
	 *            The command, should only be for Back, which takes the screen
	 *            back to the previous screen.
	 * @param d
	 *            The displayable which is no longer displayed, ignored.
	 */
	public final void commandAction(final Command c, final Displayable d) {
		endTime = new Date();
		long diff = endTime.getTime() - startTime.getTime();

		System.out.println("begin end "+startTime.getTime()+" "+endTime.getTime());
		System.out.println("diff "+diff);


		// Back presses within 500 ms of construction are ignored, since startTime is set when the
		// form is built; a Back press 300 ms after opening does nothing.
		if (c == backCommand && diff > 500) {
			System.out.println("AT BACK COMMAND");
			// When keepState is false, returnScreen must be a MainMenu, because the cast runs
			// before anything else touches it.
			if (!keepState) ((MainMenu)returnScreen).selectedRow = -1;
			if (returnScreen == null) System.out.println("BACK IS NULL");
			// The canvas formShown flag is cleared before switching screens, but only when a
			// canvas exists.
			if (game.canvas != null) {
				game.canvas.formShown = false;
				System.out.println("midlet.canvas  IS NULL");
			}
			display.setCurrent(returnScreen);

		}
	}
}

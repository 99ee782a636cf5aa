/*
 * Builds one overlay menu page on top of a given info page and turns the user's menu choices into
 * screen switches. buildMenu must run first: it fills the page list that reset later shows, and it
 * uses image buttons or text buttons depending on which button images are found. Each item carries
 * a command key and event flag 8, which onStatus matches to exit, open help, start a fresh game or
 * show the current one again. onResume and reset compare the page height with game.channelId and
 * raise the exit prompt when they differ.
 */
package telmetra;

import com.weltalin.mitr.platform.graphics.Fonts2;
import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

public final class MainMenuScreen extends BaseHandler {

	/**
	 * Pages handed to the display by reset; buildMenu clears it and refills it with the info page
	 * first and the menu page second.
	 */
	private ItemList	layers	= new ItemList();
	/**
	 * A single page reused across builds; buildMenu empties it before adding the new menu
	 * container, so repeated builds do not stack items.
	 */
	private Page	rootLayer	= new Page();

	/**
	 * Taken from game.display in the constructor; every page switch, target change and log line
	 * here goes through it.
	 */
	private AppScreen	    mobilet;
	private GameContext	game;

	MainMenuScreen(GameContext game) {
		this.mobilet = game.display;
		this.game = game;
	}

	/**
	 * Rebuilds the whole menu on each call. flag 1 puts a Resume item ahead of New Game, Help and
	 * Exit; any other value leaves only those three.
	 */
	final void buildMenu(Page infoView, int flag) {
		layers.clear();

		mobilet.setPage(rootLayer);
		rootLayer.overlay = true;

		rootLayer.clearItems();
		rootLayer.getRoot().setAnchor(0, 2);

		layers.add(infoView);
		layers.add(rootLayer);
		// Stays 1 unless a check below sets it to 0; a 0 selects the text menu instead of the
		// image menu.
		int resultCode = 1;

		// Use image menu items only when every button image is available
		if (!ImageWidget.hasResource("exit.png")) {
			resultCode = 0;
			ImageWidget.releaseResource("exit.png");
		}
		if (!ImageWidget.hasResource("exit1.png")) {
			resultCode = 0;
			ImageWidget.releaseResource("exit1.png");
		}
		if (!ImageWidget.hasResource("resume.png")) {
			resultCode = 0;
			ImageWidget.releaseResource("resume.png");
		}
		if (!ImageWidget.hasResource("resume1.png")) {
			resultCode = 0;
			ImageWidget.releaseResource("resume1.png");
		}
		if (!ImageWidget.hasResource("new-game.png")) {
			resultCode = 0;
			ImageWidget.releaseResource("new-game.png");
		}
		if (!ImageWidget.hasResource("new-game1.png")) {
			resultCode = 0;
			ImageWidget.releaseResource("new-game1.png");
		}
		if (!ImageWidget.hasResource("help.png")) {
			resultCode = 0;
			ImageWidget.releaseResource("help.png");
		}
		if (!ImageWidget.hasResource("help1.png")) {
			ImageWidget.releaseResource("help1.png");
		}

		if (resultCode != 0) {

			// Icon type menu...
			int spacing = (Page.getWidth() - ScreenLayout.itemWidth * 4) / 4;

			AttributeSet tilingAttrs = new AttributeSet();
			tilingAttrs.set(19, "black-tile.png");
			tilingAttrs.set(10, spacing / 2);
			tilingAttrs.set(8, spacing);

			// Container for the buttons; children appear in the order they are added, so Resume,
			// when present, comes first.
			ItemGroup mnuItem = new ItemGroup(-100, -100, 0,
					tilingAttrs.build(), null, null);// Container...

			mnuItem.setFocusable(true);

			if (flag == 1) {
				ItemGroup innerItem = new ItemGroup(-100,
						ScreenLayout.itemWidth, 3, new ResumeButtonStyle().attributes.build(),
						null, "RESUMEGAME");// Resume Game Menu...

				// Event flag 8 is the value onStatus checks, so an item without it would not be
				// acted on when chosen.
				innerItem.setEventFlags(8);
				innerItem.setFocusable(true);

				mnuItem.addChild((Widget) innerItem);
			}

			ItemGroup innerItem = new ItemGroup(-100,
					ScreenLayout.itemWidth, 3, new NewGameStyle().attributes.build(),
					null, "NEWGAME");// New Game Menu...

			innerItem.setFocusable(true);
			innerItem.setEventFlags(8);
			ItemGroup newItem = new ItemGroup(-100,
					ScreenLayout.itemWidth, 3, new HelpButtonStyle().attributes.build(),
					null, "HELP");// Help...

			newItem.setFocusable(true);
			newItem.setEventFlags(8);
			ItemGroup oldItem = new ItemGroup(-100,
					ScreenLayout.itemWidth, 3, new ExitButtonStyle().attributes.build(),
					null, "EXIT");// Exit...

			oldItem.setFocusable(true);
			oldItem.setEventFlags(8);

			// Added after the optional Resume item, which keeps the order New Game, Help, Exit.
			mnuItem.addChild((Widget) innerItem);
			mnuItem.addChild((Widget) newItem);
			mnuItem.addChild((Widget) oldItem);

			rootLayer.add(mnuItem);

			forward(mobilet, "exit", 2000 , 1, false);
		} else {
			// Same spacing and tiled container as the image branch; only the children differ.
			int spacing = (Page.getWidth() - ScreenLayout.itemWidth * 4) / 4;

			AttributeSet tilingAttrs = new AttributeSet();
			tilingAttrs.set(19, "black-tile.png");
			tilingAttrs.set(10, spacing / 2);
			tilingAttrs.set(8, spacing);

			ItemGroup mnuItem = new ItemGroup(-100, -100, 0,
					tilingAttrs.build(), null, null);// Container...

			mnuItem.setFocusable(true);

			// One set of text settings for every text item; each item gets its own build() result
			// from it.
			AttributeSet attrSet = new AttributeSet();
			attrSet.set(15, 1);
			attrSet.set(13, 1);
			attrSet.set(12, Fonts2.mediumSize);
			attrSet.set(4, 0x85EA);

			if (flag == 1) {
				TextComponent innerItem = new TextComponent("Resume Game",
						-100, ScreenLayout.itemWidth, 3, attrSet.build(),
						null, "RESUMEGAME", false);// Resume Game ...
																			// Menu...

				innerItem.setEventFlags(8);
				innerItem.setFocusable(true);
				mnuItem.addChild(innerItem);
			}

			TextComponent innerItem = new TextComponent("New Game", -100,
					ScreenLayout.itemWidth, 3, attrSet.build(), null,
					"NEWGAME", false);// New Game ...

			innerItem.setFocusable(true);

			innerItem.setEventFlags(8);

			TextComponent newItem = new TextComponent("Help", -100,
					ScreenLayout.itemWidth, 3, attrSet.build(), null,
					"HELP", false);// Help...

			newItem.setFocusable(true);

			newItem.setEventFlags(8);

			TextComponent oldItem = new TextComponent("Exit", -100,
					ScreenLayout.itemWidth, 3, attrSet.build(), null,
					"EXIT", false);// Exit...

			oldItem.setFocusable(true);

			oldItem.setEventFlags(8);

			mnuItem.addChild(innerItem);
			mnuItem.addChild(newItem);
			mnuItem.addChild(oldItem);

			rootLayer.add(mnuItem);

			forward(mobilet, "exit", 2000 , 1, false);
		}
	}

	/**
	 * Shows the menu layers again. If the page height no longer matches game.channelId, it also
	 * raises the exit prompt with mode 2, with this screen recorded as its owner.
	 */
	public final void reset() {
		// Shows the pages recorded by the last buildMenu call; before any buildMenu call the list
		// is still empty.
		mobilet.setPages(layers);

		if (Page.getHeight() != game.channelId) {
			ExitPrompt exitAlert = new ExitPrompt(game);
			ScreenOwner observer = new ScreenOwner();

			observer.owner = this;
			exitAlert.showMessage(observer, 2);
			mobilet.setTarget(exitAlert);
		}
	}

	/**
	 * Only command 8, the flag every menu item carries, is handled; other commands and unknown
	 * keys return with nothing done. cmdKey must not be null when cmd is 8, since it is compared
	 * with equals.
	 */
	public final void onStatus(String cmdKey, int cmd, Widget item,
			int sub_cmd) {
		mobilet.logDetail("--------> ItemStateChanged..");

		// If any Menu or Icon menu is selected then this state changes...
		if (cmd == 8) {
			HelpScreen manualView;
			ScreenOwner observer;
			if (cmdKey.equals("EXIT")) {
				// Persists through the display and returns without switching to another screen.
				mobilet.persist();
				return;
			}

			else if (cmdKey.equals("HELP")) {
				manualView = new HelpScreen(game);
				observer = new ScreenOwner();
				observer.owner = this;
				manualView.showHelp(observer);
				mobilet.setTarget(manualView);
				return;
			} else if (cmdKey.equals("NEWGAME")) {
				// Sound is turned off on the shared game context before the result screen is
				// restarted and shown.
				game.soundOn = false;
				HangmanScreen dlayEngine = game.getResultScreen();

				dlayEngine.startNewGame();// For New Game...

				mobilet.setTarget(dlayEngine);
				return;
			} else if (cmdKey.equals("RESUMEGAME")) {

				// Shows the same result screen without calling startNewGame, so nothing in it is
				// restarted here.
				HangmanScreen dlayEngine = game.getResultScreen();

				mobilet.setTarget(dlayEngine);
				return;
			}
		}
	}

	@Override
	public final int onKey(int keyCode) {
		mobilet.logDetail("--------> KeyPressed...");
		// Key 102 persists and returns 15278, the same value onPause returns; every other key
		// drops focus from the menu page and returns -23891.
		if (keyCode == 102) {
			mobilet.persist();
			return 15278;
		} else {
			rootLayer.setFocus(null);
			return -23891;
		}
	}

	@Override
	public final int onPause() {
		mobilet.logDetail("--------> KeyRepeated...");
		return 15278;
	}

	@Override
	public final int onResume() {
		// Same height check as reset, but the prompt is shown with mode 0.
		mobilet.logDetail("--------------------> Screen change Event has been called...........................");

		if (Page.getHeight() != game.channelId) {
			ExitPrompt exitAlert = new ExitPrompt(game);
			ScreenOwner observer = new ScreenOwner();

			observer.owner = this;
			exitAlert.showMessage(observer, 0);
			mobilet.setTarget(exitAlert);
		}
		return 1;
	}
}

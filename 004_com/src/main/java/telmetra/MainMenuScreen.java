package telmetra;

import com.weltalin.mitr.common.font.Fonts2;
import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.core.Mobilet;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.textfield.ItemBase;
import com.weltalin.mitr.j2me.textfield.Label;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

/**
 * Builds and drives the main menu. It shows either image buttons or text buttons, and routes the
 * selected entry to help, a new game, a resumed game or exit.
 */
public final class MainMenuScreen extends BaseHandler {

	private ItemList	layers	= new ItemList();
	private Page	rootLayer	= new Page();

	private Mobilet	    mobilet;
	private GameContext	game;

	MainMenuScreen(GameContext game) {
		this.mobilet = game.display;
		this.game = game;
	}

	/**
	 * Rebuilds the menu from scratch on every call. The resume entry is added only when flag is 1.
	 * infoView is stacked under rootLayer in the layer list.
	 */
	final void buildMenu(Page infoView, int flag) {
		// Clears the layer list first so repeated calls do not stack old pages.
		layers.removeAll();

		mobilet.setActivePage(rootLayer);
		rootLayer.setVisible(true);

		rootLayer.clearItems();
		rootLayer.setPosition(0, 2);

		layers.add(infoView);
		layers.add(rootLayer);
		int resultCode = 1;

		// Use image menu items only when every button image is available
		if (!Label.hasResource("exit.png")) {
			resultCode = 0;
			Label.releaseResource("exit.png");
		}
		if (!Label.hasResource("exit1.png")) {
			resultCode = 0;
			Label.releaseResource("exit1.png");
		}
		if (!Label.hasResource("resume.png")) {
			resultCode = 0;
			Label.releaseResource("resume.png");
		}
		if (!Label.hasResource("resume1.png")) {
			resultCode = 0;
			Label.releaseResource("resume1.png");
		}
		if (!Label.hasResource("new-game.png")) {
			resultCode = 0;
			Label.releaseResource("new-game.png");
		}
		if (!Label.hasResource("new-game1.png")) {
			resultCode = 0;
			Label.releaseResource("new-game1.png");
		}
		if (!Label.hasResource("help.png")) {
			resultCode = 0;
			Label.releaseResource("help.png");
		}
		if (!Label.hasResource("help1.png")) {
			Label.releaseResource("help1.png");
		}

		// resultCode stays 1 only if none of the checks above cleared it. Otherwise the text menu
		// below is used.
		if (resultCode != 0) {

			// Icon type menu...
			int spacing = (Page.getWidth() - ScreenLayout.itemWidth * 4) / 4;

			AttributeSet tilingAttrs = new AttributeSet();
			tilingAttrs.setString(19, "black-tile.png");
			// Half a gap goes before the first item, so the row is centred: 12 for the example
			// above.
			tilingAttrs.setInt(10, spacing / 2);
			tilingAttrs.setInt(8, spacing);

			ItemGroup mnuItem = new ItemGroup(-100, -100, 0,
					tilingAttrs.build(), null, null);// Container...

			mnuItem.setFocusable(true);

			// Resume goes in before the other entries, so it is listed first when present.
			if (flag == 1) {
				ItemGroup innerItem = new ItemGroup(-100,
						ScreenLayout.itemWidth, 3, new ResumeButtonStyle().attributes.build(),
						null, "RESUMEGAME");// Resume Game Menu...

				// Event 8 is the code onStatus reacts to. An entry without it is never dispatched.
				innerItem.enableEvent(8);
				innerItem.setFocusable(true);

				mnuItem.addChild((ItemBase) innerItem);
			}

			ItemGroup innerItem = new ItemGroup(-100,
					ScreenLayout.itemWidth, 3, new NewGameStyle().attributes.build(),
					null, "NEWGAME");// New Game Menu...

			innerItem.setFocusable(true);
			innerItem.enableEvent(8);
			ItemGroup newItem = new ItemGroup(-100,
					ScreenLayout.itemWidth, 3, new HelpButtonStyle().attributes.build(),
					null, "HELP");// Help...

			newItem.setFocusable(true);
			newItem.enableEvent(8);
			ItemGroup oldItem = new ItemGroup(-100,
					ScreenLayout.itemWidth, 3, new ExitButtonStyle().attributes.build(),
					null, "EXIT");// Exit...

			oldItem.setFocusable(true);
			oldItem.enableEvent(8);

			// Children are added in display order: New Game, Help, Exit.
			mnuItem.addChild((ItemBase) innerItem);
			mnuItem.addChild((ItemBase) newItem);
			mnuItem.addChild((ItemBase) oldItem);

			rootLayer.append(mnuItem);

			forward(mobilet, "exit", 2000 , 1, false);
		} else {
			int spacing = (Page.getWidth() - ScreenLayout.itemWidth * 4) / 4;

			AttributeSet tilingAttrs = new AttributeSet();
			tilingAttrs.setString(19, "black-tile.png");
			tilingAttrs.setInt(10, spacing / 2);
			tilingAttrs.setInt(8, spacing);

			ItemGroup mnuItem = new ItemGroup(-100, -100, 0,
					tilingAttrs.build(), null, null);// Container...

			mnuItem.setFocusable(true);

			// One attribute set serves every text entry. Each entry calls build() on it
			// separately.
			AttributeSet attrSet = new AttributeSet();
			attrSet.setInt(15, 1);
			attrSet.setInt(13, 1);
			attrSet.setInt(12, Fonts2.defaultFont);
			attrSet.setInt(4, 0x85EA);

			if (flag == 1) {
				TextComponent innerItem = new TextComponent("Resume Game",
						-100, ScreenLayout.itemWidth, 3, attrSet.build(),
						null, "RESUMEGAME", false);// Resume Game ...
																			// Menu...

				innerItem.enableEvent(8);
				innerItem.setFocusable(true);
				mnuItem.addChild(innerItem);
			}

			TextComponent innerItem = new TextComponent("New Game", -100,
					ScreenLayout.itemWidth, 3, attrSet.build(), null,
					"NEWGAME", false);// New Game ...

			innerItem.setFocusable(true);

			innerItem.enableEvent(8);

			TextComponent newItem = new TextComponent("Help", -100,
					ScreenLayout.itemWidth, 3, attrSet.build(), null,
					"HELP", false);// Help...

			newItem.setFocusable(true);

			newItem.enableEvent(8);

			TextComponent oldItem = new TextComponent("Exit", -100,
					ScreenLayout.itemWidth, 3, attrSet.build(), null,
					"EXIT", false);// Exit...

			oldItem.setFocusable(true);

			oldItem.enableEvent(8);

			mnuItem.addChild(innerItem);
			mnuItem.addChild(newItem);
			mnuItem.addChild(oldItem);

			rootLayer.append(mnuItem);

			forward(mobilet, "exit", 2000 , 1, false);
		}
	}

	/**
	 * Shows the menu layers again. If the page width no longer matches game.channelId, it also
	 * raises the exit prompt with mode 2, with this screen recorded as its owner.
	 */
	public final void reset() {
		mobilet.setCurrent(layers);

		if (Page.getWidth() != game.channelId) {
			ExitPrompt exitAlert = new ExitPrompt(game);
			ScreenOwner observer = new ScreenOwner();

			observer.owner = this;
			exitAlert.showMessage(observer, 2);
			mobilet.setListener(exitAlert);
		}
	}

	/**
	 * Only cmd 8 is handled, matching enableEvent(8) on the entries. cmdKey is one of the keys
	 * given to the entries, and it must be non-null when cmd is 8.
	 */
	public final void onStatus(String cmdKey, int cmd, ItemBase item,
			int sub_cmd) {
		mobilet.writeLog("--------> ItemStateChanged..");

		// If any Menu or Icon menu is selected then this state changes...
		if (cmd == 8) {
			HelpScreen manualView;
			ScreenOwner observer;
			if (cmdKey.equals("EXIT")) {
				mobilet.persist();
				return;
			}

			else if (cmdKey.equals("HELP")) {
				manualView = new HelpScreen(game);
				observer = new ScreenOwner();
				observer.owner = this;
				manualView.showHelp(observer);
				mobilet.setListener(manualView);
				return;
			} else if (cmdKey.equals("NEWGAME")) {
				// Sound is switched off before the new game starts.
				game.soundOn = false;
				HangmanScreen dlayEngine = game.getResultScreen();

				dlayEngine.startNewGame();// For New Game...

				mobilet.setListener(dlayEngine);
				return;
			} else if (cmdKey.equals("RESUMEGAME")) {

				// Resuming reuses the same game screen without calling startNewGame, so the game
				// in progress continues.
				HangmanScreen dlayEngine = game.getResultScreen();

				mobilet.setListener(dlayEngine);
				return;
			}
		}
	}

	@Override
	public final int onKey(int keyCode) {
		mobilet.writeLog("--------> KeyPressed...");
		// Key 102 persists state and returns the same code as onPause. Any other key only clears
		// the menu selection.
		if (keyCode == 102) {
			mobilet.persist();
			return 15278;
		} else {
			rootLayer.select(null);
			return -23891;
		}
	}

	@Override
	public final int onPause() {
		mobilet.writeLog("--------> KeyRepeated...");
		return 15278;
	}

	@Override
	public final int onResume() {
		// Same width check as reset, but the prompt is shown with mode 0.
		mobilet.writeLog("--------------------> Screen change Event has been called...........................");

		if (Page.getWidth() != game.channelId) {
			ExitPrompt exitAlert = new ExitPrompt(game);
			ScreenOwner observer = new ScreenOwner();

			observer.owner = this;
			exitAlert.showMessage(observer, 0);
			mobilet.setListener(exitAlert);
		}
		return 1;
	}
}

/*
 * Builds and runs the Help page. buildScreen assembles a Page with a title banner, a one-item Back
 * menu and one multi-part text block holding four titled sections of instructions; reset shows
 * that page; and onError handles Back. The section titles and bodies are kept in two parallel
 * vectors, one of strings and one of styles, which are handed together to a single TextComponent.
 * fromGame decides whether Back returns to the menu screen or to the home screen. buildScreen must
 * be called before reset.
 */
package velnolor;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.textfield.TextComponent;

import java.util.Vector;

public final class HelpScreen extends BaseHandler
{
	private Page form;

	private AttributeSet styleBuilder;

	private ScreenFactory midlet;

	private AppScreen navigator;

	/**
	 * Read only by onError: 1 routes Back to the menu screen, and any other value routes it to the
	 * home screen.
	 */
	int fromGame;

	public HelpScreen(ScreenFactory screenFactory)
	{
		this.midlet = screenFactory;
		this.navigator = this.midlet.getDisplay();
	}

	public final void buildScreen()
	{
		this.form = new Page();
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(2, 0);
		this.styleBuilder.set(21, 1);
		this.styleBuilder.set(8, 5);
		this.form.setStyle(this.styleBuilder.build());
		ScreenFactory.showMessageDialog(this.form, "help-icon.png"
				, "help-txt.png", MenuLayout.helpTitleOffset, MenuLayout.helpIconOffset);
		ContextMenu backButton = new ContextMenu(null, "Back");
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(19, "menu-bg.png");
		this.styleBuilder.set(1, 16777215);
		backButton.setStyle(this.styleBuilder.build());
		backButton.setMinSize(-100, MenuLayout.menuBarHeight);
		this.form.setMenu(backButton);
		// styleBuilder still holds the Back menu's style at this point, so the help text's height
		// comes from that style's line height, not from Styles.textStyle.
		int lineHeight = TextComponent.lineHeight(this.styleBuilder.build());
		// texts and textStyles are filled in lockstep, with one style added right after each
		// string. Both end with eight entries, and each string sits at the same index as the style
		// added after it.
		Vector texts = new Vector();
		Vector textStyles = new Vector();
		texts.addElement("How to Play :");
		// The title entries all share one value for key 1 and the body entries share another;
		// every entry sets key 6 to 10.
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(1, 8838959);
		this.styleBuilder.set(6, 10);
		textStyles.addElement(this.styleBuilder.build());
		texts.addElement(" Objective of this game is to change the whole screen to one single color in minimum number of moves.  The game starts from upper left hand corner and single-color area grows from there depending upon sequence of colors chosen. On choosing a color from grid, the blocks with same color would get merged and become part of single-color area. You win the game if you cover the entire screen in single color in less than 20 moves.");
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(1, 16777215);
		this.styleBuilder.set(6, 10);
		textStyles.addElement(this.styleBuilder.build());
		// Each title after the first begins with a newline, so it starts below the body text
		// before it.
		texts.addElement("\nHigh Scores :");
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(1, 8838959);
		this.styleBuilder.set(6, 10);
		textStyles.addElement(this.styleBuilder.build());
		texts.addElement(" You can submit your scores and see where you rank with respect to other players for each game number. You can also challenge your friends to same game by using share option.");
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(1, 16777215);
		this.styleBuilder.set(6, 10);
		textStyles.addElement(this.styleBuilder.build());
		texts.addElement("\nGame Number :");
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(1, 8838959);
		this.styleBuilder.set(6, 10);
		textStyles.addElement(this.styleBuilder.build());
		texts.addElement(" You can play a specific game by entering the respective game number in 'Play by Game Number' screen. e.g. you can enter 'E90' to play game number E90.");
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(1, 16777215);
		this.styleBuilder.set(6, 10);
		textStyles.addElement(this.styleBuilder.build());
		texts.addElement("\nDifficulty Level :");
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(1, 8838959);
		this.styleBuilder.set(6, 10);
		textStyles.addElement(this.styleBuilder.build());
		texts.addElement(" You can choose the difficulty level from settings. Number of colors in grid increase with increase in difficulty.");
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(1, 16777215);
		this.styleBuilder.set(6, 10);
		textStyles.addElement(this.styleBuilder.build());
		TextComponent helpLabel;
		(helpLabel = new TextComponent(texts, -100, lineHeight + 4, 2, Styles.textStyle, null, null, true, true, textStyles)).setTransparent(true);
		this.form.add(helpLabel);
	}

	public final void reset()
	{
		// Shows the page built earlier; buildScreen must have run first.
		this.navigator.setPage(this.form);
	}

	public final void onError(String command)
	{
		// Any command other than Back is ignored. Each branch rebuilds the target screen, passes
		// it "help" and then retargets the navigator.
		if (command.equals("Back"))
		{
			if (this.fromGame == 1)
			{
				MenuScreen menuScreen;
				(menuScreen = this.midlet.getMenuScreen()).buildScreen();
				menuScreen.navigateTo("help");
				this.navigator.setTarget(menuScreen);
			}
			else
			{
				MainMenu homeScreen;
				(homeScreen = this.midlet.getHomeScreen()).buildScreens();
				homeScreen.navigate("help");
				this.navigator.setTarget(homeScreen);
			}
		}

	}
}

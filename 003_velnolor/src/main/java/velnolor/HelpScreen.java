package velnolor;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.engine.Screen;
import com.weltalin.mitr.j2me.engine.data.StringValue;
import com.weltalin.mitr.j2me.engine.data.ValueList;
import com.weltalin.mitr.j2me.engine.ui.Form;
import com.weltalin.mitr.j2me.engine.ui.StyleBuilder;
import com.weltalin.mitr.j2me.engine.ui.control.ActionButton;
import com.weltalin.mitr.j2me.engine.ui.text.Label;

/**
 * Static help page: a back button and one multi-style label with headings and body text.
 */
public final class HelpScreen extends Screen
{
	private Form form;

	private StyleBuilder styleBuilder;

	private ScreenFactory midlet;

	private AppScreen navigator;

	int fromGame;

	public HelpScreen(ScreenFactory screenFactory)
	{
		this.midlet = screenFactory;
		this.navigator = this.midlet.getDisplay();
	}

	public final void buildScreen()
	{
		this.form = new Form();
		this.styleBuilder = new StyleBuilder();
		this.styleBuilder.set(2, 0);
		this.styleBuilder.set(21, 1);
		this.styleBuilder.set(8, 5);
		this.form.setStyle(this.styleBuilder.build());
		ScreenFactory.showMessageDialog(this.form, "help-txt.png"
				, "help-icon.png", MenuLayout.helpTitleOffset, MenuLayout.helpIconOffset);
		ActionButton backButton = new ActionButton(null, "Back");
		this.styleBuilder = new StyleBuilder();
		this.styleBuilder.set(19, "menu-bg.png");
		this.styleBuilder.set(1, 16777215);
		backButton.setStyle(this.styleBuilder.build());
		backButton.setSize(-100, MenuLayout.backButtonHeight);
		this.form.add(backButton);
		// Measured with the back button's style, so the help label's height follows that style's
		// line height.
		int lineHeight = Label.getLineHeight(this.styleBuilder.build());
		// texts and textStyles are parallel lists; entry n of textStyles styles entry n of texts,
		// so both must be added in the same order and number.
		ValueList texts = new ValueList();
		ValueList textStyles = new ValueList();
		texts.add(new StringValue("How to Play :"));
		this.styleBuilder = new StyleBuilder();
		// Headings use this colour; body paragraphs below use white.
		this.styleBuilder.set(1, 8838959);
		this.styleBuilder.set(6, 10);
		textStyles.add(this.styleBuilder.build());
		texts.add(new StringValue(" Objective of this game is to change the whole screen to one single color in minimum number of moves.  The game starts from upper left hand corner and single-color area grows from there depending upon sequence of colors chosen. On choosing a color from grid, the blocks with same color would get merged and become part of single-color area. You win the game if you cover the entire screen in single color in less than 20 moves."));
		this.styleBuilder = new StyleBuilder();
		this.styleBuilder.set(1, 16777215);
		this.styleBuilder.set(6, 10);
		textStyles.add(this.styleBuilder.build());
		// The leading newline sets each heading on its own line after the previous paragraph.
		texts.add(new StringValue("\nHigh Scores :"));
		this.styleBuilder = new StyleBuilder();
		this.styleBuilder.set(1, 8838959);
		this.styleBuilder.set(6, 10);
		textStyles.add(this.styleBuilder.build());
		texts.add(new StringValue(" You can submit your scores and see where you rank with respect to other players for each game number. You can also challenge your friends to same game by using share option."));
		this.styleBuilder = new StyleBuilder();
		this.styleBuilder.set(1, 16777215);
		this.styleBuilder.set(6, 10);
		textStyles.add(this.styleBuilder.build());
		texts.add(new StringValue("\nGame Number :"));
		this.styleBuilder = new StyleBuilder();
		this.styleBuilder.set(1, 8838959);
		this.styleBuilder.set(6, 10);
		textStyles.add(this.styleBuilder.build());
		texts.add(new StringValue(" You can play a specific game by entering the respective game number in 'Play by Game Number' screen. e.g. you can enter 'E90' to play game number E90."));
		this.styleBuilder = new StyleBuilder();
		this.styleBuilder.set(1, 16777215);
		this.styleBuilder.set(6, 10);
		textStyles.add(this.styleBuilder.build());
		texts.add(new StringValue("\nDifficulty Level :"));
		this.styleBuilder = new StyleBuilder();
		this.styleBuilder.set(1, 8838959);
		this.styleBuilder.set(6, 10);
		textStyles.add(this.styleBuilder.build());
		texts.add(new StringValue(" You can choose the difficulty level from settings. Number of colors in grid increase with increase in difficulty."));
		this.styleBuilder = new StyleBuilder();
		this.styleBuilder.set(1, 16777215);
		this.styleBuilder.set(6, 10);
		textStyles.add(this.styleBuilder.build());
		Label helpLabel;
		(helpLabel = new Label(texts, -100, lineHeight + 4, 2, Styles.textStyle, null, null, true, true, textStyles)).setVisible(true);
		this.form.add(helpLabel);
	}

	public final void show()
	{
		this.navigator.setPage(this.form);
	}

	public final void handleCommand(String command)
	{
		// Back returns to the menu screen when fromGame == 1, otherwise to home, passing "help" as
		// the navigation target.
		if (command.equals("Back"))
		{
			if (this.fromGame == 1)
			{
				MenuScreen menuScreen;
				(menuScreen = this.midlet.getMenuScreen()).buildScreen();
				menuScreen.navigateTo("help");
				this.navigator.setParent(menuScreen);
			}
			else
			{
				HomeScreen homeScreen;
				(homeScreen = this.midlet.getHomeScreen()).buildScreen();
				homeScreen.navigate("help");
				this.navigator.setParent(homeScreen);
			}
		}

	}
}

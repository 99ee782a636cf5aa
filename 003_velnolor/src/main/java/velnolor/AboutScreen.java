package velnolor;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.engine.Screen;
import com.weltalin.mitr.j2me.engine.ui.Form;
import com.weltalin.mitr.j2me.engine.ui.StyleBuilder;
import com.weltalin.mitr.j2me.engine.ui.control.ActionButton;
import com.weltalin.mitr.j2me.engine.ui.control.Panel;
import com.weltalin.mitr.j2me.engine.ui.text.Label;

/**
 * About page: company line, site, app version and a panel of credit rows (an icon beside two
 * labels).
 */
public final class AboutScreen extends Screen
{
	private Form form;

	private StyleBuilder styleBuilder;

	private ScreenFactory midlet;

	/**
	 * Stays empty when the MIDlet-Version property is absent, so the label then reads just
	 * "VelnoLor v".
	 */
	private String version = "";

	private AppScreen navigator;

	int fromGame;

	public AboutScreen(ScreenFactory screenFactory)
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
		this.styleBuilder.set(8, 10);
		this.form.setStyle(this.styleBuilder.build());
		ScreenFactory.showMessageDialog(this.form, "about-txt.png", "about-icon.png"
				, MenuLayout.aboutTitleOffset, MenuLayout.aboutIconOffset);
		ActionButton backButton = new ActionButton(null, "Back");
		this.styleBuilder = new StyleBuilder();
		this.styleBuilder.set(19, "menu-bg.png");
		this.styleBuilder.set(1, 16777215);
		backButton.setStyle(this.styleBuilder.build());
		backButton.setSize(-100, MenuLayout.backButtonHeight);
		this.form.add(backButton);
		// All text rows are sized as one line of Styles.textStyle plus 4.
		int lineHeight = Label.getLineHeight(Styles.textStyle);
		Label companyLabel;
		(companyLabel = new Label("Sample  Works Pvt. Ltd. (C)2010", -100
				, lineHeight + 4, 2, Styles.textStyle, null, null, true)).setVisible(true);
		this.form.add(companyLabel);
		this.styleBuilder = new StyleBuilder();
		this.styleBuilder.set(1, 16764247);
		this.styleBuilder.set(6, 5);
		this.styleBuilder.set(16, 2);
		Label siteLabel;
		(siteLabel = new Label("www.sampleworks.example", -100
				, lineHeight + 4, 2, this.styleBuilder.build(), null, null, true)).setVisible(true);
		this.form.add(siteLabel);
		String appVersion;
		if ((appVersion = this.navigator.getAppProperty("MIDlet-Version")) != null) {
			this.version = appVersion;
		}
		Label versionLabel;
		(versionLabel = new Label("VelnoLor v" + this.version, -100, lineHeight + 4, 2, Styles.textStyle, null, null, true)).setVisible(true);
		this.form.add(versionLabel);
		// Each credit adds an icon panel, then a text panel, to creditsPanel; the add order sets
		// the on-screen order.
		this.styleBuilder = new StyleBuilder();
		this.styleBuilder.set(10, MenuLayout.creditsPanelBorder);
		this.styleBuilder.set(6, 5);
		this.styleBuilder.set(8, MenuLayout.creditsPanelSpacing);
		Panel creditsPanel;
		(creditsPanel = new Panel(-100
				, 2, 0, this.styleBuilder.build(), null, null)).setVisible(true);
		this.form.add(creditsPanel);
		this.styleBuilder = new StyleBuilder();
		this.styleBuilder.set(19, "developed-icon.png");
		Panel iconPanel;
		(iconPanel = new Panel(MenuLayout.creditIconWidth
				, MenuLayout.creditRowHeight, 0, this.styleBuilder.build(), null, "")).setVisible(true);
		creditsPanel.addChild(iconPanel);
		Panel textPanel;
		(textPanel = new Panel(-100
				, MenuLayout.creditRowHeight, 2, null, null, null)).setVisible(true);
		Label creditLabel;
		(creditLabel = new Label("Developed by:", -100, 4, 2, Styles.highlightStyle, null, null, true)).setVisible(true);
		textPanel.addChild(creditLabel);
		(creditLabel = new Label("Alex", -100, 4, 2, Styles.textStyle, null, null, true)).setVisible(true);
		textPanel.addChild(creditLabel);
		creditsPanel.addChild(textPanel);
		this.styleBuilder = new StyleBuilder();
		this.styleBuilder.set(19, "graphics-icon.png");
		(iconPanel = new Panel(MenuLayout.creditIconWidth, MenuLayout.creditRowHeight, 0
				, this.styleBuilder.build(), null, "")).setVisible(true);
		creditsPanel.addChild(iconPanel);
		(textPanel = new Panel(-100, MenuLayout.creditRowHeight, 2
				, null, null, null)).setVisible(true);
		(creditLabel = new Label("Graphics:", -100, 4, 2, Styles.highlightStyle, null, null, true)).setVisible(true);
		textPanel.addChild(creditLabel);
		(creditLabel = new Label("Robin", -100, 4, 2, Styles.textStyle, null, null, true)).setVisible(true);
		textPanel.addChild(creditLabel);
		creditsPanel.addChild(textPanel);
		this.styleBuilder = new StyleBuilder();
		this.styleBuilder.set(19, "QA-icon.png");
		(iconPanel = new Panel(MenuLayout.creditIconWidth
				, MenuLayout.creditRowHeight, 0, this.styleBuilder.build(), null, "")).setVisible(true);
		creditsPanel.addChild(iconPanel);
		(textPanel = new Panel(-100, MenuLayout.creditRowHeight, 2
				, null, null, null)).setVisible(true);
		(creditLabel = new Label("QA:", -100, 4, 2, Styles.highlightStyle, null, null, true)).setVisible(true);
		textPanel.addChild(creditLabel);
		(creditLabel = new Label("Kim", -100, 4, 2, Styles.textStyle, null, null, true)).setVisible(true);
		textPanel.addChild(creditLabel);
		creditsPanel.addChild(textPanel);
	}

	public final void show()
	{
		this.navigator.setPage(this.form);
	}

	public final void handleCommand(String command)
	{
		// Back returns to the menu screen when fromGame == 1, otherwise to home, passing "about"
		// as the navigation target.
		if (command.equals("Back"))
		{
			if (this.fromGame == 1)
			{
				MenuScreen menuScreen;
				(menuScreen = this.midlet.getMenuScreen()).buildScreen();
				menuScreen.navigateTo("about");
				this.navigator.setParent(menuScreen);
			}
			else
			{
				HomeScreen homeScreen;
				(homeScreen = this.midlet.getHomeScreen()).buildScreen();
				homeScreen.navigate("about");
				this.navigator.setParent(homeScreen);
			}
		}

	}

}

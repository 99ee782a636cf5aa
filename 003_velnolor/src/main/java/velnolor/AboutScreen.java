/*
 * Builds and runs the About page. buildScreen assembles a Page with a title banner, a one-item
 * Back menu, three text lines and a credits panel of icon-and-text rows; reset puts that page on
 * the display; and onError answers the Back command. The ScreenFactory passed to the constructor
 * supplies both the display used for paging and the screens that Back returns to. buildScreen must
 * run before reset, because reset shows whatever form holds. The package-visible fromGame flag is
 * set from outside and picks which screen Back rebuilds and targets.
 */
package velnolor;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.textfield.TextComponent;

public final class AboutScreen extends BaseHandler
{
	/**
	 * Page built by buildScreen and shown by reset; it is null until buildScreen has run.
	 */
	private Page form;

	/**
	 * Scratch builder for each style in buildScreen. It is replaced by a new AttributeSet before
	 * every style, so no key set for an earlier style is carried into the next one.
	 */
	private AttributeSet styleBuilder;

	private ScreenFactory midlet;

	/**
	 * Stays empty when the MIDlet-Version property is absent, so the label then reads just
	 * "VelnoLor v".
	 */
	private String version = "";

	private AppScreen navigator;

	/**
	 * Read only by onError. A value of 1 sends Back to the screen from getMenuScreen; any other
	 * value, including the default 0, sends it to the home screen.
	 */
	int fromGame;

	public AboutScreen(ScreenFactory screenFactory)
	{
		this.midlet = screenFactory;
		// The display handle is fetched once here and then used for paging, for the MIDlet-Version
		// lookup and for retargeting on Back.
		this.navigator = this.midlet.getDisplay();
	}

	public final void buildScreen()
	{
		this.form = new Page();
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(2, 0);
		this.styleBuilder.set(21, 1);
		this.styleBuilder.set(8, 10);
		this.form.setStyle(this.styleBuilder.build());
		ScreenFactory.showMessageDialog(this.form, "about-icon.png", "about-txt.png"
				, MenuLayout.aboutTitleOffset, MenuLayout.aboutIconOffset);
		ContextMenu backButton = new ContextMenu(null, "Back");
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(19, "menu-bg.png");
		this.styleBuilder.set(1, 16777215);
		backButton.setStyle(this.styleBuilder.build());
		backButton.setMinSize(-100, MenuLayout.menuBarHeight);
		this.form.setMenu(backButton);
		// Each of the three text lines is given this line height plus 4 as its height. For
		// example, a line height of 14 makes each label 18 tall.
		int lineHeight = TextComponent.lineHeight(Styles.textStyle);
		TextComponent companyLabel;
		(companyLabel = new TextComponent("Sample  Works Pvt. Ltd. (C)2010", -100
				, lineHeight + 4, 2, Styles.textStyle, null, null, true)).setTransparent(true);
		this.form.add(companyLabel);
		this.styleBuilder = new AttributeSet();
		// The site line gets its own style instead of Styles.textStyle, with a different value for
		// key 1.
		this.styleBuilder.set(1, 16764247);
		this.styleBuilder.set(6, 5);
		this.styleBuilder.set(16, 2);
		TextComponent siteLabel;
		(siteLabel = new TextComponent("www.sampleworks.example", -100
				, lineHeight + 4, 2, this.styleBuilder.build(), null, null, true)).setTransparent(true);
		this.form.add(siteLabel);
		String appVersion;
		// getOption reads the application property. When it returns null, version keeps what it
		// already held, so a rebuild never clears a version found earlier. A value of "1.2.0"
		// gives the label "VelnoLor v1.2.0".
		if ((appVersion = this.navigator.getOption("MIDlet-Version")) != null) {
			this.version = appVersion;
		}
		TextComponent versionLabel;
		(versionLabel = new TextComponent("VelnoLor v" + this.version, -100, lineHeight + 4, 2, Styles.textStyle, null, null, true)).setTransparent(true);
		this.form.add(versionLabel);
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(10, MenuLayout.creditsPanelBorder);
		this.styleBuilder.set(6, 5);
		this.styleBuilder.set(8, MenuLayout.creditsPanelSpacing);
		ItemGroup creditsPanel;
		(creditsPanel = new ItemGroup(-100
				, 2, 0, this.styleBuilder.build(), null, null)).setTransparent(true);
		// The credits panel is added to the page before it is filled. Each role then adds an icon
		// group followed by a text group, so icons and texts alternate in the panel's child order.
		this.form.add(creditsPanel);
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(19, "developed-icon.png");
		ItemGroup iconPanel;
		(iconPanel = new ItemGroup(MenuLayout.creditIconWidth
				, MenuLayout.creditRowHeight, 0, this.styleBuilder.build(), null, "")).setTransparent(true);
		creditsPanel.addChild(iconPanel);
		ItemGroup textPanel;
		(textPanel = new ItemGroup(-100
				, MenuLayout.creditRowHeight, 2, null, null, null)).setTransparent(true);
		TextComponent creditLabel;
		(creditLabel = new TextComponent("Developed by:", -100, 4, 2, Styles.highlightStyle, null, null, true)).setTransparent(true);
		textPanel.addChild(creditLabel);
		(creditLabel = new TextComponent("Alex", -100, 4, 2, Styles.textStyle, null, null, true)).setTransparent(true);
		textPanel.addChild(creditLabel);
		creditsPanel.addChild(textPanel);
		// The next two credit rows repeat the same icon-then-text pattern, each with its own icon
		// image and caption.
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(19, "graphics-icon.png");
		(iconPanel = new ItemGroup(MenuLayout.creditIconWidth, MenuLayout.creditRowHeight, 0
				, this.styleBuilder.build(), null, "")).setTransparent(true);
		creditsPanel.addChild(iconPanel);
		(textPanel = new ItemGroup(-100, MenuLayout.creditRowHeight, 2
				, null, null, null)).setTransparent(true);
		(creditLabel = new TextComponent("Graphics:", -100, 4, 2, Styles.highlightStyle, null, null, true)).setTransparent(true);
		textPanel.addChild(creditLabel);
		(creditLabel = new TextComponent("Robin", -100, 4, 2, Styles.textStyle, null, null, true)).setTransparent(true);
		textPanel.addChild(creditLabel);
		creditsPanel.addChild(textPanel);
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(19, "QA-icon.png");
		(iconPanel = new ItemGroup(MenuLayout.creditIconWidth
				, MenuLayout.creditRowHeight, 0, this.styleBuilder.build(), null, "")).setTransparent(true);
		creditsPanel.addChild(iconPanel);
		(textPanel = new ItemGroup(-100, MenuLayout.creditRowHeight, 2
				, null, null, null)).setTransparent(true);
		(creditLabel = new TextComponent("QA:", -100, 4, 2, Styles.highlightStyle, null, null, true)).setTransparent(true);
		textPanel.addChild(creditLabel);
		(creditLabel = new TextComponent("Kim", -100, 4, 2, Styles.textStyle, null, null, true)).setTransparent(true);
		textPanel.addChild(creditLabel);
		creditsPanel.addChild(textPanel);
	}

	public final void reset()
	{
		// Shows the form that is already built without rebuilding it, so buildScreen must have run
		// first.
		this.navigator.setPage(this.form);
	}

	public final void onError(String command)
	{
		// Only the Back command is handled; every other command string is ignored.
		if (command.equals("Back"))
		{
			// Each branch rebuilds the target screen, passes it "about" and only then makes it the
			// navigator's target.
			if (this.fromGame == 1)
			{
				MenuScreen menuScreen;
				(menuScreen = this.midlet.getMenuScreen()).buildScreen();
				menuScreen.navigateTo("about");
				this.navigator.setTarget(menuScreen);
			}
			else
			{
				MainMenu homeScreen;
				(homeScreen = this.midlet.getHomeScreen()).buildScreens();
				homeScreen.navigate("about");
				this.navigator.setTarget(homeScreen);
			}
		}

	}

}

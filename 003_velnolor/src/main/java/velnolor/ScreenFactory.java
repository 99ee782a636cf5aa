/*
 * Creates each screen lazily on first request, then caches it and returns that same instance
 * afterwards. Every screen is built with this factory, so screens reach one another and the shared
 * display through it. showMessageDialog separately adds a bordered row with an icon and a
 * description image to a given page.
 */
package velnolor;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.ui.Page;

public final class ScreenFactory {
	private MainMenu homeScreen;
	private GameNumberForm gameNumberForm;
	private PuzzleScreen resultScreen;
	private HelpScreen settingsScreen;
	private SettingsScreen infoScreen;
	private AboutScreen aboutScreen;
	private ResultScreen helpScreen;
	private MenuScreen menuScreen;
	private AppScreen display;
	
	/**
	 * The display passed here is the one every screen gets back from getDisplay.
	 */
	public ScreenFactory(AppScreen display) {
		this.display = display;
	}
	/**
	 * Every getter follows the same pattern: build on the first call, then return the cached
	 * instance, so screen state persists between visits.
	 */
	public final MainMenu getHomeScreen() {
		if(homeScreen == null)
			homeScreen = new MainMenu(this);
		return homeScreen;		
	}
	public final PuzzleScreen getResultScreen() {
		if(resultScreen == null)
			resultScreen = new PuzzleScreen(this);
		return resultScreen;		
	}
	
	public final MenuScreen getMenuScreen() {
		if(menuScreen == null)
			menuScreen = new MenuScreen(this);
		return menuScreen;		
	}
	
	public final GameNumberForm getGameNumberForm() {
		if(gameNumberForm == null)
			gameNumberForm = new GameNumberForm(this);
		return gameNumberForm;		
	}
	
	public final SettingsScreen getInfoScreen() {
		if(infoScreen == null)
			infoScreen = new SettingsScreen(this);
		return infoScreen;		
	}
	
	public final HelpScreen getSettingsScreen() {
		if(settingsScreen == null)
			settingsScreen = new HelpScreen(this);
		return settingsScreen;		
	}
	
	public final AboutScreen getAboutScreen() {
		if(aboutScreen == null)
			aboutScreen = new AboutScreen(this);
		return aboutScreen;		
	}
	
	public final ResultScreen getHelpScreen() {
		if(helpScreen == null)
			helpScreen = new ResultScreen(this);
		return helpScreen;		
	}
	
	public final AppScreen getDisplay() {
		return display;
	}
	
	/**
	 * Builds one group containing a description image, an icon inside a background row and a top
	 * border line, then adds it to container. descriptionXLocation is both the label group's width
	 * and the image's minimum width.
	 */
	public static void showMessageDialog(Page container, String iconImageName, String description, int descriptionXLocation, int imageXLocation) {
		AttributeSet attributes = new AttributeSet();
		attributes.set(19,"bg-tile.png");
		attributes.set(21,1);
		
		// Three pixels taller than a dialog row, matching the height of the 3-pixel border line
		// added below.
		ItemGroup imageGroup = new ItemGroup(-100,MenuLayout.dialogRowHeight + 3,2,attributes.build(),null,null);
						
		ItemGroup backgroundGroup = new ItemGroup(-100,MenuLayout.dialogRowHeight,2,attributes.build(),null,null);
		
		attributes = new AttributeSet();
		attributes.set(6,MenuLayout.descriptionPadding);
		ItemGroup label1 = new ItemGroup(descriptionXLocation,MenuLayout.dialogRowHeight,0,attributes.build(),null,null);
		
		ImageWidget description1 = new ImageWidget(description);
		description1.setMinSize(descriptionXLocation,MenuLayout.dialogRowHeight);
		description1.setTransparent(true);
		description1.invalidate(true);
		label1.addChild(description1);
		label1.setTransparent(true);
		imageGroup.addChild(label1);
		
		attributes = new AttributeSet();
		attributes.set(19,iconImageName);
		ItemGroup icon = new ItemGroup(imageXLocation,MenuLayout.iconHeight,0,attributes.build(),null,null);								
		icon.setTransparent(true);		
		backgroundGroup.addChild(icon);
		imageGroup.addChild(backgroundGroup);		

		ImageWidget border = new ImageWidget("top-line.png");
		border.setMinSize(-100,3);
		border.setTransparent(true);
		border.invalidate(true);
		// The border is offset by MenuLayout.separatorOffset within imageGroup.
		border.setAnchor(0,MenuLayout.separatorOffset);
		imageGroup.addChild(border);		
		
		container.add(imageGroup);		
	}
}

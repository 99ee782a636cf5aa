package velnolor;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.engine.ui.Panel;

/**
 * Creates each screen the first time it is asked for and returns that same instance afterwards.
 * This means a screen keeps its state across visits, and forms that add rows when built must not
 * be built twice. Getter names do not always match the returned type, so getResultScreen returns
 * the PuzzleScreen and getHelpScreen returns the ResultScreen.
 */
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
	
	public ScreenFactory(AppScreen display) {
		this.display = display;
	}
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
	 * Adds one dialog row to the container. It places the description image at
	 * descriptionXLocation and the icon at imageXLocation, both over the tiled background, with a
	 * 3 pixel top line at the separator offset.
	 */
	public static void showMessageDialog(Panel container, String iconImageName, String description, int descriptionXLocation, int imageXLocation) {
		com.weltalin.mitr.j2me.engine.ui.StyleBuilder attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
		attributes.putString(19,"bg-tile.png");
		attributes.putInt(21,1);
		
		// The outer row is 3 pixels taller than the inner background row, which leaves room for
		// the 3 pixel border line.
		com.weltalin.mitr.j2me.engine.ui.layout.Box imageGroup = new com.weltalin.mitr.j2me.engine.ui.layout.Box(-100,MenuLayout.dialogRowHeight + 3,2,attributes.build(),null,null);
						
		com.weltalin.mitr.j2me.engine.ui.layout.Box backgroundGroup = new com.weltalin.mitr.j2me.engine.ui.layout.Box(-100,MenuLayout.dialogRowHeight,2,attributes.build(),null,null);
		
		attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
		attributes.putInt(6,MenuLayout.descriptionPadding);
		com.weltalin.mitr.j2me.engine.ui.layout.Box label1 = new com.weltalin.mitr.j2me.engine.ui.layout.Box(descriptionXLocation,MenuLayout.dialogRowHeight,0,attributes.build(),null,null);
		
		com.weltalin.mitr.j2me.engine.ui.widget.ImageItem description1 = new com.weltalin.mitr.j2me.engine.ui.widget.ImageItem(description);
		description1.setSize(descriptionXLocation,MenuLayout.dialogRowHeight);
		description1.setVisible(true);
		description1.setEnabled(true);
		label1.addChild(description1);
		label1.setVisible(true);
		imageGroup.addChild(label1);
		
		attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
		attributes.putString(19,iconImageName);
		com.weltalin.mitr.j2me.engine.ui.layout.Box icon = new com.weltalin.mitr.j2me.engine.ui.layout.Box(imageXLocation,MenuLayout.iconHeight,0,attributes.build(),null,null);								
		icon.setVisible(true);		
		backgroundGroup.addChild(icon);
		imageGroup.addChild(backgroundGroup);		

		com.weltalin.mitr.j2me.engine.ui.widget.ImageItem border = new com.weltalin.mitr.j2me.engine.ui.widget.ImageItem("top-line.png");
		border.setSize(-100,3);
		border.setVisible(true);
		border.setEnabled(true);
		border.setPosition(0,MenuLayout.separatorOffset);
		imageGroup.addChild(border);		
		
		container.addContent(imageGroup);		
	}
}

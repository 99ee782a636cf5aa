/*
 * Builds and drives the game's home screen: it creates the main menu page, the help, high score
 * and about pages, and the game-over and new-high-score popups, and shows each one through the
 * shared resource cache. A chosen item's name goes to onStatus, which either builds a new page or
 * makes another screen the input target. Five private flags record which page is showing, and
 * onKey reads them to decide what a key does. The static highScores list is loaded per speed index
 * by loadHighScores, updated and saved by insertScore, and read by the high score page, so it must
 * be loaded before either of the other two uses it. The constructor reads the saved speed and
 * level settings into ScreenConfig2 before any page is built.
 */
package tallafen;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;

/**
 * The class which renders the home screen and keeps track of user input.
 * It also displays all the help screens
 */
public final class MainMenuScreen extends BaseHandler {
	// Canvas2 for client menu
	private Page menuContainer;

	// snake variable declarations
	private GameScreen game;
	/**
	 * Shared resource cache taken from GameScreen. It is used here for stored values (TAG, SPEED,
	 * LEVEL and the high score lists), for showing pages, for setting the input target and for
	 * posting events.
	 */
	private AppScreen display;
	/**
	 * Holds the text widget that was built most recently. Every page builder overwrites it, so it
	 * keeps no lasting state.
	 */
	private TextComponent infoLabel;
	/**
	 * These four flags and gameOverShown record which page is showing. setState clears all of them
	 * before it sets one, and currentState reads them back.
	 */
	private boolean helpShown;
	private boolean highScoreShown;
	private boolean menuShown;
	private boolean aboutShown;
	/**
	 * Sent as user data on the scroll arrows (the value minus one on the up arrow, plus one on the
	 * down arrow) and read back when an arrow is chosen. It starts at 0.
	 */
	private int selectedLevel;

	/** name of the icons */
	private String []iconNames=new String [6];
	/** name of the focused icons */
	private String []focusIconNames=new String [6];
	/** name of the main menu items */
	private String []menuLabels=new String [6];
	/** variables to show the icons in the home screen dynamically */
	/** first visible icon in the home screen */
	private int firstVisible=0;
	/** last visible icon in the home screen */
	private int lastVisible=(ScreenConfig.buttonGap-1);

	private boolean gameOverShown;
	/**
	 * Name of the last item passed to onStatus. onKey uses it to focus that item again on return
	 * from help, high score or about. The starting value matches none of the item names built
	 * here.
	 */
	private String lastCommand="NoMaTcH";
	/**
	 * Static, so every instance shares it. It holds the table for the current startIndex once
	 * loadHighScores or insertScore has run, and it is null before that.
	 */
	public static ItemList highScores;
	/**
	 * Read only on the third buildMainMenu call, where it decides whether the more-apps
	 * registration is posted again.
	 */
	public static boolean showAdvert=false;
	/**
	 * Counts the buildMainMenu calls made over this object's life.
	 */
	private int menuOpenCount = 0;
	/**
	 * Stays 0 until the first PLAY, which shows the food info popup and sets it to 1. Later PLAY
	 * selections start a game directly.
	 */
	private int playStarted=0;
	private int spareCounter=0;
	/**
	 * Zero-based rank of the last inserted score. Only insertScore writes it, and only when a
	 * score places.
	 */
	private int newScoreRank=0;
	/** flag to check for a new high score */
	public static boolean newHighScore=false;

	/**
	 * Reads the saved settings into the shared ScreenConfig2 fields before any page is built, then
	 * posts the more-apps registration.
	 */
	public MainMenuScreen(GameScreen g) {
		this.game = g;
		this.display = GameScreen.resourceCache ;

        // Saves a default TAG on first run, so registerMoreApps finds a stored value.
        if (display.loadString("TAG") == null) {
			display.saveData("TAG", new StringValue("1001"));
        }

		// The stored string is expected to start with its own key, and the number follows that
		// key. A stored "SPEED2" gives substring(5) = "2", so startIndex becomes 2. When nothing
		// is stored, the GameConstants default stays.
		ScreenConfig2.startIndex = GameConstants.startLevel;
		StringValue speed = (StringValue)display.loadString("SPEED");
		if(speed != null){
			ScreenConfig2.startIndex = IntValue.parse(speed.toString().substring("SPEED".length()));
		}

		// LEVEL is parsed the same way by stripping its key. startLength falls back to 0 when
		// nothing is stored.
		ScreenConfig2.startLength = 0;
		StringValue level = (StringValue)display.loadString("LEVEL");
		if(level != null){
			ScreenConfig2.startLength = IntValue.parse(level.toString().substring("LEVEL".length()));
		}
        registerMoreApps();
	}

	/** resets the state of the home screen to main menu */
	private void setState(String s)
	{
		// Every flag is cleared first, so at most one ends up set. A name that matches none of the
		// five leaves all of them false, and currentState then reports the main screen.
		helpShown=false;
		highScoreShown=false;
		menuShown=false;
		aboutShown=false;
		gameOverShown=false;
		if(s.equals(GameConstants.highscoreScreenName))
		{
			highScoreShown=true;
		}
		else if(s.equals(GameConstants.helpScreenName))
		{
			helpShown=true;
		}
		else if(s.equals(GameConstants.mainScreenName))
		{
			menuShown=true;
		}
		else if(s.equals("aboutPG"))
		{
			aboutShown=true;
		}
		else if(s.equals("gameOver"))
		{
			gameOverShown=true;
		}
	}

	/** can be used to check the state of the home screen between gameOver, mainMenu, highScoreScreen etc */
	private String currentState(){
		// Returns the name of the flag that is set. When no flag is set (a fresh object, or an
		// unknown name passed to setState), the final return makes the main menu the default
		// state.
		if(highScoreShown){
			return GameConstants.highscoreScreenName;
		}
		else if(helpShown){
			return GameConstants.helpScreenName;

		}
		else if(menuShown){
			return GameConstants.mainScreenName;

		}
		else if(aboutShown){
			return "aboutPG";

		}
		else if(gameOverShown){
			return "gameOver";
		}

		return GameConstants.mainScreenName;
	}

	/**
	 * Posts a "moreappser" event to the cache. Its argument list has one element: the stored TAG
	 * string, or the default "1001" when no TAG is stored.
	 */
	private void registerMoreApps() {
		ItemList args = new ItemList();

        if (display.loadString("TAG") == null) {
			args.add(new StringValue("1001"));
        }
		else{
			args.add(new StringValue(((StringValue)display.loadString("TAG")).toString()));
		}

		display.postEvent(display, "moreappser", "moreappser", args);
	}

	/**
	* Loads the image
	*/
	private static void preloadImage(String s)
	{
		// The widget is built only for its side effects. It is invalidated and its image reloaded,
		// and then it is dropped without being added to any page.
		ImageWidget image=new ImageWidget(s);
		image.invalidate(true);
		image.reloadImage(-1);
	}

	/** This method is used to construct the main menu list of icons */
	private ItemGroup buildMenu(StringTable normalIcons,StringTable focusIcons,StringTable labels) {

		// Builds a scrolling window over the menu. Only entries firstVisible to lastVisible
		// (inclusive) are added, with up and down arrows when entries lie outside the window. All
		// three tables are indexed by the same i, so lastVisible must be lower than each table's
		// length. An empty icon table returns null.
		if(normalIcons.labels.length==0){
			return null;
		}
		ItemGroup menuList = new ItemGroup();
		menuList.setMinSize(-100, 1);
		menuList.setTransparent(true);
		menuList.setAlignment(2);

		AttributeSet menuStyle = new AttributeSet();
		menuStyle.set(10, ScreenConfig.backgroundColour);
		menuList.setStyle(menuStyle.build());

		// Top row group. It holds the up arrow when there is one; otherwise it stays as a spacer
		// of marginTop height.
		ItemGroup list = new ItemGroup();
		list.setMinSize(-100, ScreenConfig.marginTop);
		if(Page.getWidth()<240)
		{
			list.setMinSize(-100,ScreenConfig.marginTop);
		}

		list.setAlignment(2);
		list.setTransparent(true);
		menuList.addChild(list);
		// The up arrow appears only when the window does not start at entry 0. onStatus reads back
		// its name, ARROWUP, and its user data, selectedLevel-1.
		if(firstVisible!=0)
		{
			preloadImage("arrow-up.png");
			AttributeSet attrs = new AttributeSet();
			attrs.set(15, 1);
			attrs.set(16, 2);
			attrs.set(20, "arrow-up.png");
			attrs.set(19, "arrow-up.png");

			TextComponent menuItem = new TextComponent("",-100,ScreenConfig.marginTop, 3, attrs.build(), new IntValue(selectedLevel-1), "ARROWUP", false);
			menuItem.setTransparent(true);
			menuItem.setEventFlags(10);
			menuItem.setStyleName("Select");
			list.addChild(menuItem);
		}
		else if(firstVisible==0)
		{
			TextComponent arrowImg = new TextComponent("",-100,ScreenConfig.marginTop,2,null, new IntValue(selectedLevel-1), null, false);
			arrowImg.setTransparent(true);
		}
		// Each item's name is its label (PLAY, SETTINGS and so on), and onStatus receives that
		// name as parent when the item is chosen. Example: with seven entries and the window at
		// 0..3, this loop adds items 0 to 3, no up arrow is built, and a down arrow follows.
		for(int i = firstVisible; i <=lastVisible ; i++){
			// On screens under 208 px wide, the normal table holds display text rather than image
			// names, and that text becomes the item's label. Wider screens use a pair of focus and
			// normal images, which are preloaded first.
			if(Page.getWidth()<208)
			{
				TextComponent menuItem = new TextComponent(normalIcons.labels[i],-100,15,3, ScreenConfig.highlightStyle, null, labels.labels[i], false);
				menuItem.setTransparent(true);
				menuItem.setEventFlags(8);
				menuItem.setStyleName("Select");
				menuList.addChild(menuItem);
			}
			else{
				preloadImage(focusIcons.labels[i]);
				preloadImage(normalIcons.labels[i]);
				AttributeSet attrs = new AttributeSet();
				attrs.set(15, 1);
				attrs.set(16, 2);
				attrs.set(20, focusIcons.labels[i]);
				attrs.set(19, normalIcons.labels[i]);

				TextComponent menuItem = new TextComponent("",-100,ScreenConfig.buttonHeight,3, attrs.build(), null, labels.labels[i], false);
				menuItem.setTransparent(true);
				menuItem.setEventFlags(8);
				menuItem.setStyleName("Select");
				menuList.addChild(menuItem);
			}
		}
		// The down arrow appears while entries remain below the window. For example, lastVisible 3
		// with seven entries gives 3 < 6, so the arrow is added.
		if(lastVisible<(normalIcons.labels.length-1))
		{
			preloadImage("arrow-down.png");
			AttributeSet attrs = new AttributeSet();
			attrs.set(15, 1);
			attrs.set(16, 2);
			attrs.set(20, "arrow-down.png");
			attrs.set(19, "arrow-down.png");

			TextComponent menuItem = new TextComponent("",-100,ScreenConfig.marginTop + 5, 3, attrs.build(), new IntValue(selectedLevel+1), "ARROWDOWN", false);
			menuItem.setTransparent(true);
			menuItem.setEventFlags(10);
			menuItem.setStyleName("Select");
			menuList.addChild(menuItem);
		}
		return menuList;
	}

	/** function to construct the top part of the menu */
	private ItemGroup buildHeader() {
		// Builds the title area. Screens under 240 px wide get two small images side by side.
		// Wider screens get one header image, whose container style depends on the orientation and
		// on whether the width is exactly 480.
		ItemGroup menuContainer= new ItemGroup();
		menuContainer.setMinSize(-100, 1);
		menuContainer.setTransparent(true);
		menuContainer.setAlignment(2);

		if(Page.getWidth()<240)
		{
			ImageWidget img=new ImageWidget("snake1.png",1,2,0, ScreenConfig.menuStyle, null, "i");
			img.setTransparent(true);

			img.reloadImage(-1);
			img.invalidate(true);

			menuContainer.addChild(img);
			ImageWidget img1=new ImageWidget("game-header.png",1,2,2, ScreenConfig.menuStyle, null, "i");
			// Places the second image panelHeight pixels in from the right edge.
			img1.setAnchor(Page.getWidth() - ScreenConfig.panelHeight,0);

			img1.reloadImage(-1);
			img1.invalidate(true);
			img1.setTransparent(true);

			menuContainer.addChild(img1);
		}
		else{
			// Alignment is 2 in portrait and 0 in landscape. The same value is used for both the
			// container and the image.
			int align=2;
			if(Page.getWidth() > Page.getHeight()) {
				align = 0;
			}
			ItemGroup imageContainer= new ItemGroup();
			imageContainer.setMinSize(-100, 1);
			imageContainer.setTransparent(true);

			AttributeSet imageStyle = new AttributeSet();
			imageStyle.set(8, ScreenConfig.imgHeight);
			imageStyle.set(15, 1);
			if(Page.getWidth() > Page.getHeight())
			{
				imageContainer.setMinSize(1,1);
				imageStyle.set(8,43);
				imageStyle.set(6,47);

			}
			// Screens exactly 480 wide override the style values again, based on height. Heights
			// up to 320 and heights up to 360 each get their own pair of values; taller screens
			// keep the values set above.
			if(Page.getWidth()==480)
			{
				if(Page.getHeight()<=320)
				{
					imageStyle.set(8,43);
					imageStyle.set(6,65);
				}

				else{
					if(Page.getHeight()<=360){
						imageStyle.set(8,55);
						imageStyle.set(6,60);
					}

				}
			}
			imageContainer.setStyle(imageStyle.build());
			imageContainer.setAlignment(align);
			ImageWidget img=new ImageWidget("snake-header.png", -100, 2, align, ScreenConfig.menuStyle, null, "i");
			img.setTransparent(true);
			img.reloadImage(-1);
			img.invalidate(true);
			imageContainer.addChild(img);
			menuContainer.addChild(imageContainer);
		}
		return menuContainer;
	}


	/** function to construct the background image */
	private void buildBackground(){
		// Styles the menuContainer field, so it must run after that field holds the new page.
		// Screens under 240 px get a plain coloured style and return early, without the background
		// image.
		AttributeSet menuStyle = new AttributeSet();
		if(Page.getWidth() < 240){
			AttributeSet smallStyle = new AttributeSet();
			smallStyle.set(2,3348485);
			smallStyle.set(8,4);
			menuContainer.setStyle(smallStyle.build());
			return;
		}
		preloadImage("snake2.png");
		menuStyle.set(2,3348485);	//set background color
		menuStyle.set(19,"snake2.png");

		if( Page.getWidth() < 320 ) {
			menuStyle.set(6, 19);
		}
		menuContainer.setStyle(menuStyle.build());
		new AttributeSet();
	}

	/**
	 * Rebuilds the menu and focuses the SETTINGS item. That item is found only if it lies inside
	 * the current scroll window.
	 */
	public final void showWithSettingsFocused() {
		buildMainMenu();
		Widget item;

		if ((item = menuContainer.find("SETTINGS")) != null) {
			menuContainer.setFocus(item);
		}
	}

    /**
     * Rebuilds the whole main menu page on every call, makes this handler the input target and
     * shows the page. The label table sets the item names, and it must line up index for index
     * with the icon or text tables.
     */
    public final Page buildMainMenu() {
		// Only the third call re-posts the more-apps registration, and only while showAdvert is
		// set; later calls do not.
		menuOpenCount++;

		if (menuOpenCount == 3 && showAdvert) {
			registerMoreApps();
		}

		display.setTarget(this);
		menuContainer = new Page();

		// The state is set to the main screen here, and onKey depends on that state to dispatch
		// the selection key.
		setState(GameConstants.mainScreenName);
		menuLabels=new String[7];
		menuLabels[0]="PLAY";
		menuLabels[1]="HIGHSCORE";
		menuLabels[2]="SETTINGS";
		menuLabels[3]="MOREAPPS";
		menuLabels[4]="ABOUT";
		menuLabels[5]="HELP";
		menuLabels[6]="EXIT";
		// A game that is running and not paused adds RESUME at index 0. This moves PLAY to index 1
		// and grows the list to eight entries.
		if((game.gameStarted)  && !( game.paused )) {
			menuLabels=new String[8];
			menuLabels[0]="RESUME";
			menuLabels[2]="HIGHSCORE";
			menuLabels[1]="PLAY";
			menuLabels[3]="SETTINGS";
			menuLabels[4]="MOREAPPS";
			menuLabels[5]="ABOUT";
			menuLabels[6]="HELP";
			menuLabels[7]="EXIT";
		}
		buildBackground();

		// Narrow screens get text items, with the header, a footer spacer and the menu stacked in
		// that order.
		if(Page.getWidth()<208)
		{
			String []smallMenu=new String[7];
			smallMenu[0]="Play";
			smallMenu[1]="High Score";
			smallMenu[2]="Settings";
			smallMenu[3]="MoreApps";
			smallMenu[4]="About";
			smallMenu[5]="Help";
			smallMenu[6]="Exit";
			if((game.gameStarted)  && !( game.paused )) {
				smallMenu=new String[8];
				smallMenu[0]="Resume";
				smallMenu[2]="High Score";
				smallMenu[1]="Play";
				smallMenu[3]="Settings";
				smallMenu[4]="MoreApps";
				smallMenu[5]="About";
				smallMenu[6]="Help";
				smallMenu[7]="Exit";
			}
			StringTable smallDisplay=new StringTable();
			smallDisplay.labels=smallMenu;
			StringTable focusDisplay=new StringTable();
			focusDisplay.labels=focusIconNames;
			StringTable labelDisplay=new StringTable();
			labelDisplay.labels=menuLabels;
            menuContainer.add(buildHeader());
            menuContainer.add(buildFooter(ScreenConfig.gridPadding));
            menuContainer.add(buildMenu(smallDisplay,focusDisplay,labelDisplay));
		}
		else{
			// Wider screens get image items. The icon and focus tables follow the same RESUME rule
			// as the labels, so index i names the same entry in all three tables.
			iconNames=new String[7];
			iconNames[0]="play.png";
			iconNames[1]="scores.png";
			iconNames[2]="settings.png";
			iconNames[3]="more-apps.png";
			iconNames[4]="about.png";
			iconNames[5]="help.png";
			iconNames[6]="exit.png";
			focusIconNames=new String[8];
			focusIconNames[0]="play-focus.png";
			focusIconNames[1]="scores-focus.png";
			focusIconNames[2]="settings-focus.png";
			focusIconNames[3]="more-apps-focus.png";
			focusIconNames[4]="about-focus.png";
			focusIconNames[5]="help-focus.png";
			focusIconNames[6]="exit-focus.png";
			if((game.gameStarted)  && !( game.paused )) {
				iconNames=new String[8];
				iconNames[0]="resume.png";
				iconNames[2]="scores.png";
				iconNames[1]="play.png";
				iconNames[3]="settings.png";
				iconNames[4]="more-apps.png";
				iconNames[5]="about.png";
				iconNames[6]="help.png";
				iconNames[7]="exit.png";
				focusIconNames=new String[8];
				focusIconNames[0]="resume-focus.png";
				focusIconNames[2]="scores-focus.png";
				focusIconNames[1]="play-focus.png";
				focusIconNames[3]="settings-focus.png";
				focusIconNames[4]="more-apps-focus.png";
				focusIconNames[5]="about-focus.png";
				focusIconNames[6]="help-focus.png";
				focusIconNames[7]="exit-focus.png";
			}
			StringTable normalIcons=new StringTable();
			normalIcons.labels=iconNames;
			StringTable focusIcons=new StringTable();
			focusIcons.labels=focusIconNames;
			StringTable labels=new StringTable();
			labels.labels=menuLabels;
			// Landscape layout: the header sits in a left panel panelHeight wide, then comes a
			// spacer, then the menu in a panel that fills the remaining width minus a margin. The
			// margin is 10, or 50 from 480 px up. If panelHeight were 200 on a 480 px screen, the
			// menu panel would be 480 - 200 - 50 = 230 wide.
			if(Page.getWidth() > Page.getHeight()) {
				ItemGroup landscapePanel= new ItemGroup();
				landscapePanel.setMinSize(ScreenConfig.panelHeight, 1);
                landscapePanel.addChild(buildHeader());
				landscapePanel.setTransparent(true);

				ItemGroup menuPanel= new ItemGroup();
				int margin= 10;
				if( Page.getWidth()  >= 480 ) {
					margin= 50;
				}
				menuPanel.setMinSize(Page.getWidth() - ScreenConfig.panelHeight - margin, 1);
				AttributeSet menuStyle = new AttributeSet();
				menuStyle.set(8, 30);
				if( Page.getWidth()  >= 480 ) {
					menuStyle.set(8, 44);
				}
				menuPanel.setStyle(menuStyle.build());

				menuPanel.addChild(buildMenu(normalIcons,focusIcons,labels));
				menuPanel.setTransparent(true);
				menuContainer.add(landscapePanel);
				if(Page.getWidth() < Page.getHeight()  ) {
                    menuContainer.add(buildFooter(ScreenConfig.gridPadding));
				}
				else{
					ItemGroup spacer = new ItemGroup();
					spacer.setMinSize(2, 1);
					spacer.setTransparent(true);
                    menuContainer.add(spacer);
				}
				menuContainer.add(menuPanel);
			}
			else {
                // Portrait layout: the header, a footer spacer of gridPadding height and the menu
                // are stacked in that order.
                menuContainer.add(buildHeader());
                menuContainer.add(buildFooter(ScreenConfig.gridPadding));
                menuContainer.add(buildMenu(normalIcons,focusIcons,labels));
			}
		}
        display.setPage(menuContainer);

		return menuContainer;
	}

	/**
	 * Rebuilds the menu and focuses entry 0 (RESUME or PLAY), provided it lies inside the scroll
	 * window.
	 */
	public final void showMainMenu() {
		buildMainMenu();

		if (menuContainer.find(menuLabels[0]) != null) {
			menuContainer.setFocus(menuContainer.find(menuLabels[0]));
		}
	}

    /**
     * Handles a chosen item by its name, passed as parent. onKey calls this with the focused
     * widget's name, and data is that widget. Each branch either builds and shows a new page or
     * hands input to another screen.
     */
    public final void onStatus(String parent, int event, Widget data, int type) {
		// Saved so that onKey can focus this item again after returning from a sub-screen.
		this.lastCommand=parent;

		if (parent.equals("PLAY")) {
		newHighScore=false;
		// The first PLAY in this object's life shows an info popup on the game's menu screen
		// instead of starting a game. After that, playStarted sends every later PLAY to the else
		// branch.
		if(playStarted==0)
		{
			// build the food info popup shown before the first game
			MenuScreen menu=game.getMenu();
			// menuItems holds the current menu page first and the popup page second.
			Page previous=menuContainer;
			menu.menuItems=new ItemList();
			menu.menuItems.add(previous);
			menu.menuLayout=new Page();
			menu.menuItems.add(menu.menuLayout);
			AttributeSet attrs=new AttributeSet();
			attrs.set(2, 3282949);
			menu.menuLayout.setStyle(attrs.build());
			attrs=new AttributeSet();
			attrs.set(19, "info-popup.png");
			// The popup parts are stored on the menu object: firstItem is the background,
			// secondItem is the content column of icon rows, and thirdItem is the Continue button.
			menu.firstItem=new ItemGroup(-100, -100, 0, attrs.build(), null, null);
			menu.firstItem.setTransparent(true);
			menu.menuLayout.add(menu.firstItem);
			menu.secondItem=new ItemGroup(PopupConfig.contentWidth, 2, 0, null, null, null);
			menu.secondItem.setTransparent(true);
			menu.firstItem.addChild(menu.secondItem);

			attrs=new AttributeSet();
			attrs.set(2, 345667);
			ItemGroup row=new ItemGroup(-100, PopupConfig.rowHeight, 2, attrs.build(), null, null);
			row.setTransparent(true);
			menu.secondItem.addChild(row);
			attrs=new AttributeSet();
			attrs.set(19, "food1pop.png");
			ItemGroup icon=new ItemGroup(PopupConfig.rowHeight, PopupConfig.rowHeight, 0, attrs.build(), null, null);
			icon.setTransparent(true);
			row.addChild(icon);
			TextComponent label=new TextComponent("Eat me to get points", PopupConfig.contentWidth - PopupConfig.rowHeight, PopupConfig.rowHeight, 0, null, null, "", false);
			label.setTransparent(true);
			row.addChild(label);

			attrs=new AttributeSet();
			attrs.set(2, 345667);
			row=new ItemGroup(-100, PopupConfig.rowHeight, 2, attrs.build(), null, null);
			row.setTransparent(true);
			menu.secondItem.addChild(row);
			attrs=new AttributeSet();
			attrs.set(19, "food2pop.png");
			icon=new ItemGroup(PopupConfig.rowHeight, PopupConfig.rowHeight, 0, attrs.build(), null, null);
			icon.setTransparent(true);
			row.addChild(icon);
			label=new TextComponent("Eat me to gain 1 more life", PopupConfig.contentWidth - PopupConfig.rowHeight, PopupConfig.rowHeight, 0, null, null, "", false);
			label.setTransparent(true);
			row.addChild(label);

			attrs=new AttributeSet();
			attrs.set(2, 345667);
			row=new ItemGroup(-100, PopupConfig.rowHeight, 2, attrs.build(), null, null);
			row.setTransparent(true);
			menu.secondItem.addChild(row);
			attrs=new AttributeSet();
			attrs.set(19, "bonus-foodpop.png");
			icon=new ItemGroup(PopupConfig.rowHeight, PopupConfig.rowHeight, 0, attrs.build(), null, null);
			icon.setTransparent(true);
			row.addChild(icon);
			label=new TextComponent("Eat me to reduce length", PopupConfig.contentWidth - PopupConfig.rowHeight, PopupConfig.rowHeight, 0, null, null, "", false);
			label.setTransparent(true);
			row.addChild(label);

			attrs=new AttributeSet();
			attrs.set(2, 345667);
			// This fourth row has an empty icon cell and holds the second half of the bonus-food
			// text.
			row=new ItemGroup(-100, PopupConfig.rowHeight, 2, attrs.build(), null, null);
			row.setTransparent(true);
			menu.secondItem.addChild(row);
			attrs=new AttributeSet();
			icon=new ItemGroup(PopupConfig.rowHeight, PopupConfig.rowHeight, 0, attrs.build(), null, null);
			icon.setTransparent(true);
			row.addChild(icon);
			label=new TextComponent("and get points", PopupConfig.contentWidth - PopupConfig.rowHeight, PopupConfig.rowHeight, 0, null, null, "", false);
			label.setTransparent(true);
			row.addChild(label);

			attrs=new AttributeSet();
			attrs.set(19, "popup-div-line.png");
			// Divider image, one pixel wide and three rows tall, anchored inside the content
			// column.
			ItemGroup divider=new ItemGroup(1, PopupConfig.rowHeight * 3, 0, attrs.build(), null, null);
			divider.setTransparent(true);
			menu.secondItem.addChild(divider);
			divider.setAnchor(PopupConfig.dividerX, 0);
			menu.secondItem.setAnchor(PopupConfig.contentX, PopupConfig.contentY);
			attrs=new AttributeSet();
			attrs.set(20, "continue-focus.png");
			attrs.set(19, "continue.png");
			// The button is named Continue and uses event flags 8. Input goes to the menu object
			// once it is made the target below.
			menu.thirdItem=new ItemGroup(PopupConfig.continueWidth, PopupConfig.continueHeight, 1, attrs.build(), null, "Continue");
			menu.thirdItem.setStyleName("Continue");
			menu.thirdItem.setEventFlags(8);
			menu.thirdItem.setTransparent(true);
			menu.firstItem.addChild(menu.thirdItem);
			menu.thirdItem.setAnchor(PopupConfig.continueX, PopupConfig.continueY);
			display.setTarget(menu);
			playStarted=1;
		}
		else
		{
		if(game.gameStarted){
			game.getPlayState();

		}

		// The new game starts unpaused. It becomes the input target and is stored on the game as
		// its play state.
		game.paused = false;
		SnakeScreen playState=new SnakeScreen(game );
		display.setTarget(playState);
		game.playState = playState;
		}
		}
		else if (parent.equals("EXIT")) {
			// This branch only persists the stored data. A failure is printed and swallowed, so
			// the handler still returns normally.
			try {
				display.persist();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(parent.equals("SETTINGS")){
			// The settings screen builds its page first and then becomes the input target.
			SnakeSettingsScreen settings=new SnakeSettingsScreen(game);

			settings.buildScreen();

			display.setTarget(settings);
		}

		else if(parent.equals("HELP"))
		{

			AttributeSet attrs;
			ItemGroup panel;
			ItemGroup image;
			ItemGroup row;
			// The old page is emptied and replaced. The state becomes help, so key 102 in onKey
			// returns to the menu.
			menuContainer.clearItems();
			setState(GameConstants.helpScreenName);
			menuContainer=new Page();
			attrs=new AttributeSet();
			attrs.set(8, 5);
			attrs.set(6, 10);
			attrs.set(2, 3282949);
			menuContainer.setStyle(attrs.build());

			attrs=new AttributeSet();
			attrs.set(2, 3282949);
			panel=new ItemGroup();
			panel.setMinSize(Page.getWidth() - 20, 2);
			panel.setStyle(attrs.build());
			panel.setAlignment(2);
			attrs=new AttributeSet();
			attrs.set(8, 5);
			attrs.set(2, 3282949);
			// Header group holding the help title image and a divider. It is added to the page
			// before the controls panel, so it appears above it even though the controls labels
			// were created earlier.
			ItemGroup blackContainer=new ItemGroup(-100,ScreenConfig.titleSize + 5,2,attrs.build(),null,null);
			attrs=new AttributeSet();
			attrs.set(19, "help-txt.png");
			attrs.set(2, 3282949);
			blackContainer.addChild(new ItemGroup(-100,ScreenConfig.titleSize + 5,2,attrs.build(),null,null));
			attrs=new AttributeSet();
			attrs.set(1, 15171091);
			attrs.set(13, 1);
			infoLabel=new TextComponent("Controls:-",Page.getWidth()-20,2,2,attrs.build(),null, "SETTINGS", true);
			infoLabel.setTransparent(true);
			panel.addChild(infoLabel);
			attrs=new AttributeSet();
			attrs.set(19,"div-line.png");
			image=new ItemGroup(-100,1,0,attrs.build(),null,null);
			image.setTransparent(true);
			blackContainer.addChild(image);
			menuContainer.add(blackContainer);
			String helpString="Use Left, Right, Up and Down keys to move the snake.";
			attrs=new AttributeSet();
			attrs.set(1,16777215);
			infoLabel=new TextComponent(helpString,Page.getWidth()-20,2,2,attrs.build(),null, "SETTINGS", true);
			infoLabel.setTransparent(true);
			panel.addChild(infoLabel);
			menuContainer.add(panel);

			// Second panel: the instructions heading and three food rows, reusing the popup's row
			// sizes.
			panel=new ItemGroup(Page.getWidth()-20,2,2,null,null,null);
			panel.setTransparent(true);
			attrs=new AttributeSet();
			attrs.set(1,15171091);
			attrs.set(8,10);
			attrs.set(13,1);
			infoLabel=new TextComponent("Instructions:-",Page.getWidth() - 20,2,2,attrs.build(),null, "SETTINGS", true);
			infoLabel.setTransparent(true);
			panel.addChild(infoLabel);

			attrs=new AttributeSet();
			attrs.set(2, 345667);
			row=new ItemGroup(-100,PopupConfig.rowHeight,2,attrs.build(),null,null);
			row.setTransparent(true);
			panel.addChild(row);
			attrs=new AttributeSet();
			attrs.set(19,"food1pop.png");
			image=new ItemGroup(PopupConfig.rowHeight,PopupConfig.rowHeight,0,attrs.build(),null,null);
			image.setTransparent(true);
			row.addChild(image);
			attrs=new AttributeSet();
			attrs.set(1,16777215);
			infoLabel=new TextComponent("Eat me to get points",PopupConfig.contentWidth-PopupConfig.rowHeight,PopupConfig.rowHeight,0,attrs.build(),null, "", false);
			infoLabel.setTransparent(true);
			row.addChild(infoLabel);

			attrs=new AttributeSet();
			attrs.set(2, 345667);
			row=new ItemGroup(-100,PopupConfig.rowHeight,2,attrs.build(),null,null);
			row.setTransparent(true);
			panel.addChild(row);
			attrs=new AttributeSet();
			attrs.set(19,"food2pop.png");
			image=new ItemGroup(PopupConfig.rowHeight,PopupConfig.rowHeight,0,attrs.build(),null,null);
			image.setTransparent(true);
			row.addChild(image);
			attrs=new AttributeSet();
			attrs.set(1,16777215);
			infoLabel=new TextComponent("Eat me to gain 1 more life",PopupConfig.contentWidth-PopupConfig.rowHeight,PopupConfig.rowHeight,0,attrs.build(),null, "", false);
			infoLabel.setTransparent(true);
			row.addChild(infoLabel);

			attrs=new AttributeSet();
			attrs.set(2, 345667);
			row=new ItemGroup(-100,PopupConfig.rowHeight,2,attrs.build(),null,null);
			row.setTransparent(true);
			panel.addChild(row);
			attrs=new AttributeSet();
			attrs.set(19,"bonus-foodpop.png");
			image=new ItemGroup(PopupConfig.rowHeight,PopupConfig.rowHeight,0,attrs.build(),null,null);
			image.setTransparent(true);
			row.addChild(image);
			attrs=new AttributeSet();
			attrs.set(1,16777215);
			// This row's text takes its width from the page width instead of contentWidth, and it
			// wraps (the last argument is true).
			infoLabel=new TextComponent("Eat me to reduce length and get points",Page.getWidth()-PopupConfig.rowHeight-20,PopupConfig.rowHeight,0,attrs.build(),null, "", true);
			infoLabel.setTransparent(true);
			row.addChild(infoLabel);
			menuContainer.add(panel);

			attrs=new AttributeSet();
			attrs.set(1,16777215);
			attrs.set(6,10);
			attrs.set(7,10);
			infoLabel=new TextComponent("You can select from amongst various speeds and maze levels from Settings screen.",Page.getWidth()-20,PopupConfig.rowHeight,2,attrs.build(),null, "", true);
			infoLabel.setTransparent(true);
			menuContainer.add(infoLabel);
			new AttributeSet().set(7,2);

			// Under 320 px wide, the Back dialog is shown through showDialog with a height of
			// titleSize + 12. Wider screens add the result of createDialog to the page directly.
			if(Page.getWidth() < 320){
				GameScreen.showDialog("","Back","back-bg.png",true,false,menuContainer,ScreenConfig.titleSize + 12);
			}
			else{
				menuContainer.add(GameScreen.createDialog("","Back","back-bg.png",true,false,menuContainer));
			}

			display.setPage(menuContainer);
		}
			else if(parent.equals("HIGHSCORE"))
			{

				AttributeSet attrs;
				// Builds the high score page for the current startIndex: a level icon, then the
				// Rank and Score columns side by side, with rows spaced vstep apart.
				menuContainer.clearItems();
				setState(GameConstants.highscoreScreenName);
				menuContainer=new Page();
				ItemGroup fullClock=new ItemGroup();
				fullClock.setMinSize(-100, -100);
				fullClock.setTransparent(true);
				buildBackground();

				attrs=new AttributeSet();
				int screenWidth=Page.getWidth();
				int rightMargin=0;
				int headerOffset;
				int rankPadding;
				int rank_topPadding;
				int scores_topPadding;
				int levelImageHeight;
				int growHeight;
				int padding;
				// Layout values are chosen by width range. padding is how far the width exceeds
				// the range's lower bound, and half of it is added to rankPadding. Screens of
				// exactly 480x320 and 480x360 have their own entries; any other width from 480 up
				// uses the last one.
				if(screenWidth < 176){
					padding = screenWidth - 128;
					headerOffset=0;
					rankPadding=25+padding/2;
					rank_topPadding = 5;
					scores_topPadding = 5;
					rightMargin=0;
					levelImageHeight=30;
					growHeight=50+TextComponent.lineHeight(attrs.build())+5+ScreenConfig.mazeWidth;
				}
				else if(screenWidth < 208){
					padding = screenWidth - 176;
					headerOffset=0;
					rankPadding=45+padding/2;
					rank_topPadding = 10;
					scores_topPadding = 10;
					levelImageHeight=30;
					growHeight=65+TextComponent.lineHeight(attrs.build())+10+ScreenConfig.mazeWidth;
				}
				else if(screenWidth < 240){
					padding = screenWidth - 208;
					headerOffset=0;
					rankPadding=40+padding/2;
					rank_topPadding = 10;
					scores_topPadding = 10;
					rightMargin=0;
					levelImageHeight=30;
					growHeight=60+TextComponent.lineHeight(attrs.build())+10+ScreenConfig.mazeWidth;
				}
				else if(screenWidth < 320){
					padding = screenWidth - 240;
					headerOffset=40;
					rankPadding=75+padding/2;
					rank_topPadding = 20;
					scores_topPadding = 20;
					rightMargin=45;
					levelImageHeight=30;
					growHeight=60+TextComponent.lineHeight(attrs.build())+50+40;
				}
				else if(screenWidth < 352){
					padding = screenWidth - 320;
					headerOffset=40;
					rankPadding=100+padding/2;
					rank_topPadding = 0;
					scores_topPadding = 0;
					rightMargin=60;
					levelImageHeight=30;
					growHeight=40+TextComponent.lineHeight(attrs.build())+100;
				}
				else if(screenWidth < 360){
					padding = screenWidth - 352;
					headerOffset=50;
					rankPadding=90+padding/2;
					rank_topPadding = 25;
					scores_topPadding = 25;
					rightMargin=60;
					levelImageHeight=30;
					growHeight=75+TextComponent.lineHeight(attrs.build())+70+50;
				}
				else if(screenWidth < 480){
					padding = screenWidth - 360;
					headerOffset=60;
					rankPadding=90+padding/2;
					rank_topPadding = 30;
					scores_topPadding = 30;
					rightMargin=60;
					levelImageHeight=30;
					growHeight=90+TextComponent.lineHeight(attrs.build())+70+50;
				}
				else if(screenWidth == 480 && Page.getHeight() == 320){
					padding = screenWidth - 320;
					headerOffset=50;
					rankPadding=75+padding/2;
					rank_topPadding = 10;
					scores_topPadding = 10;
					rightMargin=45;
					levelImageHeight=34;
					growHeight=60+TextComponent.lineHeight(attrs.build())+50+50;
				}
				else if(screenWidth == 480 && Page.getHeight() == 360){
					padding = screenWidth - 360;
					headerOffset=60;
					rankPadding=75+padding/2;
					rank_topPadding = 5;
					scores_topPadding = 5;
					rightMargin=40;
					levelImageHeight=34;
					growHeight=65+TextComponent.lineHeight(attrs.build())+50+60;
				}
				else{
					padding = screenWidth - 480;
					headerOffset=125;
					rankPadding=145+padding/2;
					rank_topPadding = 30;
					scores_topPadding = 30;
					rightMargin=80;
					levelImageHeight=34;
					growHeight=155+TextComponent.lineHeight(attrs.build())+50+80;
				}

				// spread the six score rows over the remaining height
				int vstep=(Page.getHeight()-growHeight-(6*TextComponent.lineHeight(attrs.build())+2))/6;
				AttributeSet headerStyle=new AttributeSet();
				headerStyle.set(8,headerOffset);

				if(Page.getWidth() < 240){
					ImageWidget img=new ImageWidget("snake1.png",1,2,0, ScreenConfig.menuStyle, null, "i");
					img.invalidate(true);
					img.reloadImage(-1);
					img.setTransparent(true);
					fullClock.addChild(img);
				}

				ItemGroup panel=new ItemGroup();
				panel.setMinSize(-100,50);
				panel.setTransparent(true);
				panel.setStyle(headerStyle.build());
				panel.setAlignment(2);
				String icon;
				// The level icon follows startIndex: 0 and 1 each get their own image, and any
				// other value gets the third.
				if(ScreenConfig2.startIndex==0){
					icon="normal-focus.png";
				}else if(ScreenConfig2.startIndex==1){
					icon="difficult-focus.png";
				}else{
					icon="paranormal-focus.png";
				}
				AttributeSet iconStyle=new AttributeSet();
				iconStyle.set(19,icon);
				ItemGroup levelImage=new ItemGroup(-100,levelImageHeight,0,iconStyle.build(),null,null);
				levelImage.setTransparent(true);

				ImageWidget img=new ImageWidget(icon,-100,2,2, null, null, "i");
				img.invalidate(true);
				img.reloadImage(-1);
				img.setTransparent(true);
				if( Page.getWidth()  < 240 ) {
					panel.setAnchor(Page.getWidth() - ScreenConfig.panelHeight,0);
				}
				panel.addChild(levelImage);
				fullClock.addChild(panel);

				attrs=new AttributeSet();
				attrs.set(15,1);
				attrs.set(16,2);
				attrs.set(2,16711680);
				attrs.set(1,15171091);
				attrs.set(13,1);

				// Column widths come from measuring the heading text in the header style.
				int rankWidth=TextComponent.getTextWidth("Rank",attrs.build());
				ItemGroup rankPanel=new ItemGroup();
				rankPanel.setMinSize(1,1);
				rankPanel.setTransparent(true);

				attrs.set(15,1);
				ItemGroup scorePanel=new ItemGroup();
				scorePanel.setMinSize(1, 1);
				scorePanel.setTransparent(true);
				scorePanel.setStyle(ScreenConfig.menuStyle);

				int scoreWidth=TextComponent.getTextWidth("Scores",attrs.build());
				AttributeSet borderStyle = new AttributeSet();
				// Sets where the score column starts. extra_width is the width left after
				// rightMargin and the score heading; space is half of what remains after the rank
				// padding and rank width. At 240 px: rightMargin 45 and scoreWidth 40 give
				// extra_width 155; rankPadding 75 and rankWidth 30 give space 25; so the score
				// column starts at 130.
				int extra_width=Page.getWidth()-rightMargin-scoreWidth;
				int space=(extra_width-(rankPadding+rankWidth))/2;
				// Under 240 px, rankPadding is recomputed as half the width left of the score
				// column after the rank heading.
				if(Page.getWidth() < 240){
					rankPadding = (extra_width - space - rankWidth)/2;
				}
				AttributeSet rankStyle = new AttributeSet();
				rankStyle.set(6,rankPadding);
				rankStyle.set(10,vstep);
				rankStyle.set(8,rank_topPadding);
				rankPanel.setStyle(rankStyle.build());
				infoLabel=new TextComponent("Rank",rankWidth,1,2,attrs.build(),null, "PLAY", false);
				infoLabel.setTransparent(true);
				rankPanel.addChild(infoLabel);
				fullClock.addChild(rankPanel);
				borderStyle.set(6,(extra_width - space));
				borderStyle.set(10,vstep);
				borderStyle.set(8,scores_topPadding);
				scorePanel.setStyle(borderStyle.build());
				infoLabel=new TextComponent("Score",scoreWidth,1,2,attrs.build(),null, "PLAY", false);
				infoLabel.setTransparent(true);
				scorePanel.addChild(infoLabel);
				fullClock.addChild(scorePanel);

				String highScoreKey="HIGHSCORE"+ScreenConfig2.startIndex;
				display.loadString(highScoreKey);

				attrs.set(1,16775880);
				attrs.set(15,1);
				if(Page.getWidth() > 208)
				{
					attrs.set(1, 0);
				}
				ItemGroup bottomPanel=new ItemGroup();
				bottomPanel.setMinSize(-100, 1);
				bottomPanel.setTransparent(true);
				// Rows come from the static highScores list, so that list must already hold the
				// table for this startIndex (see loadHighScores). A zero entry shows as "-" in
				// both columns. A null or empty list leaves only the headings.
				if(highScores!=null && highScores.size() > 0){
					for(int i = 0 ; i < highScores.size() ; i++) {
						String labelRank = ""+(i+1);
						String labelScore = ""+((IntValue)highScores.get(i)).value() ;
						if(((IntValue)highScores.get(i)).value() == 0){
							labelRank = "-";
							labelScore = "-";
						}

						infoLabel=new TextComponent(labelRank,rankWidth,1,2,attrs.build(),null, "PLAY", false);
						infoLabel.setTransparent(true);
						rankPanel.addChild(infoLabel);

						infoLabel=new TextComponent(labelScore,scoreWidth,1,2,attrs.build(),null, "PLAY", false);
						infoLabel.setTransparent(true);
						scorePanel.addChild(infoLabel);

					}
				}
				fullClock.addChild(bottomPanel);
				menuContainer.add(fullClock);

				preloadImage("back-bg.png");
				GameScreen.showDialog("","Back","back-bg.png",true,false,menuContainer,0);

				display.setPage(menuContainer);

		   }


			else if ( parent.equals("MOREAPPS") ) {
				// send request for MoreApps screen
				MoreAppsScreen moreAppsForm;
				// The game's MoreAppsScreen builds its list, receiving the current page, and then
				// becomes the input target.
				moreAppsForm= game.getHelp();
				moreAppsForm.buildList(menuContainer);
				display.setTarget(moreAppsForm);
		   }
		  else if(parent.equals("ABOUT"))
		  {
			AttributeSet attrs;
			// About page: a title image followed by a wrapped text block. The version comes from
			// the MIDlet-Version application property and is left empty when that property is
			// missing.
			menuContainer.clearItems();
			setState("aboutPG");
			menuContainer=new Page();
			attrs=new AttributeSet();
			attrs.set(2,3348485);
			attrs.set(8,10);
			attrs.set(10,ScreenConfig.aboutMargin);
			ItemGroup line1=new ItemGroup();
			line1.setMinSize(-100, -100);
			line1.setStyle(attrs.build());

			attrs=new AttributeSet();
			preloadImage("about-txt.png");
			attrs.set(15,1);
			attrs.set(16,2);
			attrs.set(19,"about-txt.png");
			infoLabel=new TextComponent("",-100,ScreenConfig.textSize,2,attrs.build(),null,"About",false);
			infoLabel.setTransparent(true);
			infoLabel.setEventFlags(8);
			line1.addChild(infoLabel);

			attrs=new AttributeSet();
			attrs.set(15,1);
			attrs.set(16,2);
			attrs.set(1,16777215);
			attrs.set(6,ScreenConfig.aboutMarginLeft);
			attrs.set(7,ScreenConfig.aboutMarginRight);
			attrs.set(8,ScreenConfig.aboutMargin);
			attrs.set(9,ScreenConfig.aboutMarginBottom);
			attrs.set(14, 0);
			String mid_version;
			if((mid_version = display.getOption("MIDlet-Version")) == null) {
					mid_version = "";
				}
			String about_text = "Acme Studio (c)2010\nwww.studio.example\nSnake v" + mid_version;
			infoLabel=new TextComponent(about_text,-100,1,2,attrs.build(),null, "SETTINGS", true);
			infoLabel.setTransparent(true);
			infoLabel.setEventFlags(8);
			line1.addChild(infoLabel);
			menuContainer.add(line1);
			GameScreen.showDialog("","Back","back-bg.png",true,false,menuContainer,0);
			display.setPage(menuContainer);
	   }
	   else if ( parent.equals("RESUME") ) {
		// RESUME clears gameStarted before resuming, so menus built afterwards show no RESUME
		// entry until something sets it again. Input returns to the game only when it has lives
		// left.
		menuContainer.clearItems();

		SnakeScreen playState = game.getPlayState();
		game.gameStarted = false;
		playState.resumeGame();

		if(playState.lives != 0)
		{
		display.setTarget(playState) ;
		}
	   }
	   else if(parent.equals("ARROWUP"))
	   {
	   		// The arrow's IntValue user data is read here. firstVisible stops at 0, but
	   		// lastVisible drops by one on every call. The rebuilt menu then focuses the new top
	   		// entry.
	   		selectedLevel=((IntValue)data.getUserData()).value();
			if(firstVisible!=0)
			{
				firstVisible--;
			}
			lastVisible--;
			buildMainMenu();
			if (menuContainer.find(menuLabels[firstVisible]) != null) {
				menuContainer.setFocus(menuContainer.find(menuLabels[firstVisible]));
			}
	   }
	   else if(parent.equals("ARROWDOWN"))
	   {
	   		// Both bounds move down by one, so the window keeps its size: 0..3 becomes 1..4, and
	   		// the new bottom entry is focused. The down arrow is built only while lastVisible is
	   		// below the last index.
	   		selectedLevel=((IntValue)data.getUserData()).value();
			firstVisible++;
			lastVisible++;
			buildMainMenu();
			if (menuContainer.find(menuLabels[lastVisible]) != null) {
				menuContainer.setFocus(menuContainer.find(menuLabels[lastVisible]));
			}
	   }
	}
       /**
        * Shows a score page: a background group, the game-over image, and a "Score - N" label. The
        * label is placed at half the screen height plus topSpace, and its width is the screen
        * width minus rightSize. Example: a width of 240 gives rightSize 20 and topSpace 15, so on
        * a 320 px tall screen the label sits at y = 175 and is 220 wide.
        */
       public final void showGameOver( int score, int type) {
    	   // Setting the gameOver state makes the next key in onKey go back to the main menu.
    	   setState("gameOver");
			Page container=new Page();
			AttributeSet attr=new AttributeSet();
			attr.set(2,3348485);
			container.invalidate();

			ItemGroup scoreCont= new ItemGroup(-100,-100,0,attr.build(),null,null);
			container.add(scoreCont);

			attr=new AttributeSet();
			preloadImage("gameover-img.png");
			attr.set(19,"gameover-img.png");
			ItemGroup imageCont=new ItemGroup();
			imageCont.setMinSize(-100, -100);
			imageCont.setStyle(attr.build());
			imageCont.setTransparent(true);
			scoreCont.addChild(imageCont);
			int topSpace=10;
			int rightSize;

		// Widths from 352 to 359 match none of the earlier tests, so they share the last branch
		// with widths of 480 and up.
		if(Page.getWidth() < 176) {
			rightSize=15;
			topSpace=7;
		}
		else if(Page.getWidth() < 208) {
			rightSize=15;
		}else
		if(Page.getWidth() < 240){
			rightSize=15;
		}
		else if(Page.getWidth() < 320){
			rightSize=20;
			topSpace=15;
		}
		else if(Page.getWidth() < 352){
			rightSize=25;
			topSpace=15;
		}
		else if(Page.getWidth() < 480 && Page.getWidth() >= 360){
			rightSize=33;
			topSpace=20;
		}else{
			rightSize=33;
			topSpace=15;
		}

			String messageString="Score - "+score;
			TextComponent panel=new TextComponent(messageString,Page.getWidth() - rightSize,20,0,ScreenConfig.textStyle,null, null, false);
			panel.setAnchor(0,Page.getHeight()/2+topSpace);
			panel.setTransparent(true);
			scoreCont.addChild(panel);

			display.setPage(container);
       }

	/** returns 15278 when the command was handled, -23891 otherwise */
	public final int handleCommand(String command) {
		// Only the Gameover command is handled. It shows the high score popup with a score of 0.
		if (command.equals("Gameover")) {
			showNewHighScore(0);
			return 15278;
		}
		return -23891;
	}

	/**
	 * Shows a congratulation popup with the score. By default the column is 100 wide and placed at
	 * the popup's origin. The outer test reduces to width >= 240 and the last inner test to width
	 * >= 480, so widths from 352 to 479 keep the defaults.
	 */
	public final void showNewHighScore(int score){

		ItemGroup panel;
		AttributeSet attrs;
		int width = 100;
		int offsetX = 0;
		int offsetY = 0;
		int topSpace=25;
		int screenWidth=Page.getWidth();

		if(screenWidth >= 176 && screenWidth >= 208 && screenWidth >= 240){
			if(screenWidth < 320){
				width =180;
				offsetX = 25;
				offsetY = 125;
				topSpace=35;
			}
			else if(screenWidth < 352){
				width =200;
				offsetX = 45;
				offsetY = 85;
				topSpace=35;
			}
			else if(screenWidth >= 360 && screenWidth >= 480){
				width =280;
				offsetX = 75;
				// On screens 480 px wide or more, the column sits lower (at 140) when the height
				// is at least 360, and at 120 otherwise.
				if(Page.getHeight()<360){
					offsetY=120;
				}else{
					offsetY=140;
				}
				topSpace=55;
			}
		}
	    // The state is gameOver, so the next key in onKey rebuilds the main menu.
	    setState("gameOver");
		Page subContainer=new Page();

		attrs=new AttributeSet();
		attrs.set(2, 3348485);
		subContainer.setStyle(attrs.build());

		attrs=new AttributeSet();
		attrs.set(19,"info-popup.png");
		panel= new ItemGroup(-100,-100,0,attrs.build(),null,null);
		panel.setTransparent(true);
		subContainer.add(panel);
		ItemGroup imgCont = new ItemGroup(width,2,0,null,null,null);
		imgCont.setTransparent(true);
		panel.addChild(imgCont);
		imgCont.setAnchor(offsetX,offsetY);
		AttributeSet imgAttr= new AttributeSet();
		imgAttr.set(19,"congratz.png");
		ItemGroup image=new ItemGroup(-100,topSpace,2,imgAttr.build(),null,null);
		image.setTransparent(true);
		imgCont.addChild(image);
		AttributeSet itemAttr = new AttributeSet();
		itemAttr.set(15,1);
		itemAttr.set(16,2);
		TextComponent message=new TextComponent(" You got a high score "+score,-100,20,0, itemAttr.build(), null, null, true);
		message.setTransparent(true);
		imgCont.addChild(message);

		display.setPage(subContainer);

	}
	/**
	 * Sends this alternate int event through the same key handling as onKey.
	 */
	public final int onIntAlt(int event) {
		return onKey(event);
	}

	/** key handling; returns 15278 when handled, -23891 otherwise */
    public final int onKey(int event) {

		// Routes keys by the current page state. Any exception is caught and reported as not
		// handled, including one thrown inside an onStatus branch or one caused by having no
		// focused widget.
		try{
        // After game over, any key resets the scroll window to the top and returns to the main
        // menu.
        if(currentState().equals("gameOver")){
			firstVisible		= 0;
			lastVisible		= ScreenConfig.buttonGap - 1;
			buildMainMenu();
			return 15278;
		}
		// From help, high score or about, only key 102 goes back. The rebuilt menu focuses the
		// item that opened the sub-screen, if that item is inside the current window.
		if( ( currentState().equals(GameConstants.helpScreenName) || currentState().equals(GameConstants.highscoreScreenName) ||currentState().equals("aboutPG") )
				&&  ( event==102)) {
				buildMainMenu();
				if(menuContainer.find(lastCommand)!=null){
				menuContainer.setFocus(menuContainer.find(lastCommand));
				}

				return 15278;
		}

		// Otherwise, only key 101 on the main menu is handled. It acts as if the focused item were
		// chosen, passing event 8.
		if( !currentState().equals(GameConstants.mainScreenName) || event!=101 ) {
			return -23891;
		}
		onStatus(menuContainer.getFocus().getName(), 8, menuContainer.getFocus(), 0);
		return 15278;
		}
		catch(Exception e){
					return -23891;
			}

    }



	/**
	 * Returns an empty transparent group of gridPadding height, used as vertical space between the
	 * header and the menu.
	 */
	private static ItemGroup buildFooter(int gridPadding) {
		ItemGroup footer = new ItemGroup();

		footer.setMinSize(-100, gridPadding);
		footer.setTransparent(true);
		footer.setAlignment(2);

		return footer;
	}

    /**
     * Replaces the static table with the one stored under "HIGHSCORE" plus startIndex, for example
     * HIGHSCORE1 for index 1. When nothing is stored, five zero entries are used, and the high
     * score page shows these as dashes.
     */
    public final void loadHighScores() {
        // reload the highscore from the drive

        String highScoreKey = "HIGHSCORE" + ScreenConfig2.startIndex;
        highScores = (ItemList) display.loadString(highScoreKey);
        if (highScores == null) {
            highScores = new ItemList();
            for (int i = 0; i < 5; i++) {
                highScores.add(new IntValue(0));
            }
        }
    }
	/**
	 * Inserts the score before the first entry it strictly beats, keeps at most five entries, and
	 * saves the table under the current startIndex key. highScores must be loaded first. Ties do
	 * not place, so a score of 0 never enters a table of zeros.
	 */
	public final int insertScore(int score)
	{
		for (int i = 0; i < highScores.size(); ++i) {
			if (score > ((IntValue)highScores.get(i)).value()) {
		newHighScore=true;
		ItemList tmp=new ItemList();
		// tmp receives the entries above the insertion point, then the new score, then the
		// remaining entries until it holds five.
		for(int j=0;j<i;j++){
			tmp.add((IntValue)highScores.get(j));
		}
				newScoreRank=i;

		tmp.add(new IntValue(score));
                // The inner loop shares i with the outer loop, so the outer loop carries on past
                // the copied entries. Example: [50,40,30,20,10] with a score of 35. i = 2 is the
                // first entry beaten, tmp becomes [50,40,35,30,20], the rank is 2, and i ends at
                // 4, so the outer loop stops at 5.
                for (; tmp.size() < 5 && i < highScores.size(); i++) {
							tmp.add((IntValue)highScores.get(i));
                }
				highScores=tmp;
			}
		}
		// The table is saved even when nothing changed.
		String highScoreKey = "HIGHSCORE" + ScreenConfig2.startIndex;
		display.saveData(highScoreKey, highScores);

		// Returns the field, so when the score does not place, the result is whatever an earlier
		// insertion left there (initially 0).
		return newScoreRank;

	}
}

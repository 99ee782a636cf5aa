package tallafen;

import com.weltalin.mitr.j2me.cache.BaseHandler;
import com.weltalin.mitr.j2me.cache.Screen;
import com.weltalin.mitr.j2me.cache.data.ArrayValue;
import com.weltalin.mitr.j2me.cache.data.IntValue;
import com.weltalin.mitr.j2me.cache.data.StringValue;
import com.weltalin.mitr.j2me.grid.Attributes;
import com.weltalin.mitr.j2me.grid.Canvas2;
import com.weltalin.mitr.j2me.popup.Event;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.screen.ui.widget.TextItem;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;

/**
 * The class which renders the home screen and keeps track of user input.
 * It also displays all the help screens
 */
public final class MainMenuScreen extends BaseHandler {
	// Canvas2 for client menu
	private Canvas2 menuContainer;

	// snake variable declarations
	private GameScreen game;
	private Screen display;
	private TextItem infoLabel;
	private boolean helpShown;
	private boolean highScoreShown;
	private boolean menuShown;
	private boolean aboutShown;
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
	private String lastCommand="NoMaTcH";
	public static ArrayValue highScores;
	public static boolean showAdvert=false;
	private int menuOpenCount = 0;
	private int playStarted=0;
	private int spareCounter=0;
	private int newScoreRank=0;
	/** flag to check for a new high score */
	public static boolean newHighScore=false;

	public MainMenuScreen(GameScreen g) {
		this.game = g;
		this.display = GameScreen.resourceCache ;

        // Seeds a default TAG on first run. registerMoreApps sends it with each request.
        if (display.findEntry("TAG") == null) {
			display.storeEntry("TAG", new StringValue("1001"));
        }

		ScreenConfig2.startIndex = GameConstants.startLevel;
		// SPEED is stored as the text "SPEED" followed by a number, and the prefix is cut off
		// before parsing. For example, "SPEED2" gives startIndex 2. When the entry is absent,
		// GameConstants.startLevel is used.
		StringValue speed = (StringValue)display.findEntry("SPEED");
		if(speed != null){
			ScreenConfig2.startIndex = IntValue.parse(speed.toString().substring("SPEED".length()));
		}

		ScreenConfig2.startLength = 0;
		// LEVEL follows the same prefix format, defaulting to 0 when absent.
		StringValue level = (StringValue)display.findEntry("LEVEL");
		if(level != null){
			ScreenConfig2.startLength = IntValue.parse(level.toString().substring("LEVEL".length()));
		}
        registerMoreApps();
	}

	/** resets the state of the home screen to main menu */
	private void setState(String s)
	{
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

	private void registerMoreApps() {
		ArrayValue args = new ArrayValue();

        // Uses the same "1001" default as the constructor when no TAG is stored.
        if (display.findEntry("TAG") == null) {
			args.add(new StringValue("1001"));
        }
		else{
			args.add(new StringValue(((StringValue)display.findEntry("TAG")).toString()));
		}

		display.sendRequest("moreappser", "moreappser", args, false, null);
	}

	/**
	* Loads the image
	*/
	private static void preloadImage(String s)
	{
		ImageWidget image=new ImageWidget(s);
		image.invalidate(true);
		image.reloadImage(-1);
	}

	/** This method is used to construct the main menu list of icons */
	private Event buildMenu(ItemList normalIcons,ItemList focusIcons,ItemList labels) {

		if(normalIcons.items.length==0){
			return null;
		}
		Event menuList = new Event();
		menuList.setMinSize(-100, 1);
		menuList.setHidden(true);
		menuList.setAlignment(2);

		Attributes menuStyle = new Attributes();
		menuStyle.put(10, ScreenConfig.backgroundColour);
		menuList.setStyle(menuStyle.build());

		Event list = new Event();
		list.setMinSize(-100, ScreenConfig.marginTop);
		if(Canvas2.screenWidth()<240)
		{
			list.setMinSize(-100,ScreenConfig.marginTop);
		}

		list.setAlignment(2);
		list.setHidden(true);
		menuList.addChild(list);
		// An up arrow is added only when items are hidden above. Its user data carries
		// selectedLevel-1 back to the ARROWUP handler.
		if(firstVisible!=0)
		{
			preloadImage("arrow-up.png");
			Attributes attrs = new Attributes();
			attrs.put(15, 1);
			attrs.put(16, 2);
			attrs.put(20, "arrow-up.png");
			attrs.put(19, "arrow-up.png");

			TextItem menuItem = new TextItem("",-100,ScreenConfig.marginTop, 3, attrs.build(), new IntValue(selectedLevel-1), "ARROWUP", false);
			menuItem.setHidden(true);
			menuItem.setEventFlags(10);
			menuItem.setStyleName("Select");
			list.addChild(menuItem);
		}
		else if(firstVisible==0)
		{
			TextItem arrowImg = new TextItem("",-100,ScreenConfig.marginTop,2,null, new IntValue(selectedLevel-1), null, false);
			arrowImg.setHidden(true);
		}
		for(int i = firstVisible; i <=lastVisible ; i++){
			// Below 208 pixels the entries are text, using the label names as widget names. Wider
			// screens use focus and normal icon images. In both cases, the label array lets find()
			// locate items by command.
			if(Canvas2.screenWidth()<208)
			{
				TextItem menuItem = new TextItem(normalIcons.items[i],-100,15,3, ScreenConfig.highlightStyle, null, labels.items[i], false);
				menuItem.setHidden(true);
				menuItem.setEventFlags(8);
				menuItem.setStyleName("Select");
				menuList.addChild(menuItem);
			}
			else{
				// Images are preloaded before the widget references them by name.
				preloadImage(focusIcons.items[i]);
				preloadImage(normalIcons.items[i]);
				Attributes attrs = new Attributes();
				attrs.put(15, 1);
				attrs.put(16, 2);
				attrs.put(20, focusIcons.items[i]);
				attrs.put(19, normalIcons.items[i]);

				TextItem menuItem = new TextItem("",-100,ScreenConfig.podStepo,3, attrs.build(), null, labels.items[i], false);
				menuItem.setHidden(true);
				menuItem.setEventFlags(8);
				menuItem.setStyleName("Select");
				menuList.addChild(menuItem);
			}
		}
		// A down arrow is added only while items remain below the window.
		if(lastVisible<(normalIcons.items.length-1))
		{
			preloadImage("arrow-down.png");
			Attributes attrs = new Attributes();
			attrs.put(15, 1);
			attrs.put(16, 2);
			attrs.put(20, "arrow-down.png");
			attrs.put(19, "arrow-down.png");

			TextItem menuItem = new TextItem("",-100,ScreenConfig.marginTop + 5, 3, attrs.build(), new IntValue(selectedLevel+1), "ARROWDOWN", false);
			menuItem.setHidden(true);
			menuItem.setEventFlags(10);
			menuItem.setStyleName("Select");
			menuList.addChild(menuItem);
		}
		return menuList;
	}

	/** function to construct the top part of the menu */
	private Event buildHeader() {
		Event menuContainer= new Event();
		menuContainer.setMinSize(-100, 1);
		menuContainer.setHidden(true);
		menuContainer.setAlignment(2);

		if(Canvas2.screenWidth()<240)
		{
			ImageWidget img=new ImageWidget("snake1.png",1,2,0, ScreenConfig.menuStyle, null, "i");
			img.setHidden(true);

			img.reloadImage(-1);
			img.invalidate(true);

			menuContainer.addChild(img);
			ImageWidget img1=new ImageWidget("game-header.png",1,2,2, ScreenConfig.menuStyle, null, "i");
			img1.setAnchor(Canvas2.screenWidth() - ScreenConfig.panelHeight,0);

			img1.reloadImage(-1);
			img1.invalidate(true);
			img1.setHidden(true);

			menuContainer.addChild(img1);
		}
		else{
			int align=2;
			if(Canvas2.screenWidth() > Canvas2.screenHeight()) {
				align = 0;
			}
			Event imageContainer= new Event();
			imageContainer.setMinSize(-100, 1);
			imageContainer.setHidden(true);

			Attributes imageStyle = new Attributes();
			imageStyle.put(8, ScreenConfig.imgHeight);
			imageStyle.put(15, 1);
			if(Canvas2.screenWidth() > Canvas2.screenHeight())
			{
				// In landscape the header sits in its own side panel, so the container shrinks to
				// its content.
				imageContainer.setMinSize(1,1);
				imageStyle.put(8,43);
				imageStyle.put(6,47);

			}
			// Padding for 480-wide screens depends on height. Heights above 360 keep the values
			// set above.
			if(Canvas2.screenWidth()==480)
			{
				if(Canvas2.screenHeight()<=320)
				{
					imageStyle.put(8,43);
					imageStyle.put(6,65);
				}

				else{
					if(Canvas2.screenHeight()<=360){
						imageStyle.put(8,55);
						imageStyle.put(6,60);
					}

				}
			}
			imageContainer.setStyle(imageStyle.build());
			imageContainer.setAlignment(align);
			ImageWidget img=new ImageWidget("snake-header.png", -100, 2, align, ScreenConfig.menuStyle, null, "i");
			img.setHidden(true);
			img.reloadImage(-1);
			img.invalidate(true);
			imageContainer.addChild(img);
			menuContainer.addChild(imageContainer);
		}
		return menuContainer;
	}


	/** function to construct the background image */
	private void buildBackground(){
		Attributes menuStyle = new Attributes();
		if(Canvas2.screenWidth() < 240){
			Attributes smallStyle = new Attributes();
			smallStyle.put(2,3348485);
			smallStyle.put(8,4);
			menuContainer.setStyle(smallStyle.build());
			return;
		}
		preloadImage("snake2.png");
		menuStyle.put(2,3348485);	//set background color
		menuStyle.put(19,"snake2.png");

		if( Canvas2.screenWidth() < 320 ) {
			menuStyle.put(6, 19);
		}
		menuContainer.setStyle(menuStyle.build());
		new Attributes();
	}

	/**
	 * Same as showMainMenu, but focuses SETTINGS, for returning from the settings screen.
	 */
	public final void showWithSettingsFocused() {
		buildMainMenu();
		Widget item;

		if ((item = menuContainer.find("SETTINGS")) != null) {
			menuContainer.focus(item);
		}
	}

    /**
     * Rebuilds the whole menu canvas each time it is shown and makes this handler current.
     */
    public final Canvas2 buildMainMenu() {
		menuOpenCount++;

		// The MoreApps request is re-sent only on the third opening, and only when showAdvert is
		// set.
		if (menuOpenCount == 3 && showAdvert) {
			registerMoreApps();
		}

		display.setCurrent(this);
		menuContainer = new Canvas2();

		setState(GameConstants.mainScreenName);
		// Label order defines the command names. The icon arrays below must keep the same indexes,
		// because buildMenu pairs them by position.
		menuLabels=new String[7];
		menuLabels[0]="PLAY";
		menuLabels[1]="HIGHSCORE";
		menuLabels[2]="SETTINGS";
		menuLabels[3]="MOREAPPS";
		menuLabels[4]="ABOUT";
		menuLabels[5]="HELP";
		menuLabels[6]="EXIT";
		// While a game is running and not paused, RESUME is inserted first and every other entry
		// shifts down by one.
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

		if(Canvas2.screenWidth()<208)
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
			ItemList smallDisplay=new ItemList();
			smallDisplay.items=smallMenu;
			ItemList focusDisplay=new ItemList();
			focusDisplay.items=focusIconNames;
			ItemList labelDisplay=new ItemList();
			labelDisplay.items=menuLabels;
            menuContainer.add(buildHeader());
            menuContainer.add(buildFooter(ScreenConfig.gridPadding));
            menuContainer.add(buildMenu(smallDisplay,focusDisplay,labelDisplay));
		}
		else{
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
			ItemList normalIcons=new ItemList();
			normalIcons.items=iconNames;
			ItemList focusIcons=new ItemList();
			focusIcons.items=focusIconNames;
			ItemList labels=new ItemList();
			labels.items=menuLabels;
			// Landscape puts the header and the menu side by side. The menu width is the screen
			// width minus the header panel and a margin of 10, or 50 at 480 pixels and wider.
			if(Canvas2.screenWidth() > Canvas2.screenHeight()) {
				Event landscapePanel= new Event();
				landscapePanel.setMinSize(ScreenConfig.panelHeight, 1);
                landscapePanel.addChild(buildHeader());
				landscapePanel.setHidden(true);

				Event menuPanel= new Event();
				int margin= 10;
				if( Canvas2.screenWidth()  >= 480 ) {
					margin= 50;
				}
				menuPanel.setMinSize(Canvas2.screenWidth() - ScreenConfig.panelHeight - margin, 1);
				Attributes menuStyle = new Attributes();
				menuStyle.put(8, 30);
				if( Canvas2.screenWidth()  >= 480 ) {
					menuStyle.put(8, 44);
				}
				menuPanel.setStyle(menuStyle.build());

				menuPanel.addChild(buildMenu(normalIcons,focusIcons,labels));
				menuPanel.setHidden(true);
				menuContainer.add(landscapePanel);
				// This test cannot pass inside the landscape branch, so landscape always gets the
				// 2-pixel spacer.
				if(Canvas2.screenWidth() < Canvas2.screenHeight()  ) {
                    menuContainer.add(buildFooter(ScreenConfig.gridPadding));
				}
				else{
					Event spacer = new Event();
					spacer.setMinSize(2, 1);
					spacer.setHidden(true);
                    menuContainer.add(spacer);
				}
				menuContainer.add(menuPanel);
			}
			else {
                menuContainer.add(buildHeader());
                menuContainer.add(buildFooter(ScreenConfig.gridPadding));
                menuContainer.add(buildMenu(normalIcons,focusIcons,labels));
			}
		}
        display.setCanvas(menuContainer);

		return menuContainer;
	}

	/**
	 * Focuses the first entry, which is RESUME while a game is in progress and PLAY otherwise.
	 */
	public final void showMainMenu() {
		buildMainMenu();

		if (menuContainer.find(menuLabels[0]) != null) {
			menuContainer.focus(menuContainer.find(menuLabels[0]));
		}
	}

    public final void onEvent(String parent, int event, Widget data, int type) {
		// Remembered so the back key can refocus the entry that opened a sub-page.
		this.lastCommand=parent;

		if (parent.equals("PLAY")) {
		newHighScore=false;
		// The first PLAY of the session shows the food legend popup instead of starting. Its
		// history holds the menu canvas so the popup can return to it. playStarted then prevents
		// the popup from appearing again.
		if(playStarted==0)
		{
			// build the food info popup shown before the first game
			MenuScreen menu=game.getMenu();
			Canvas2 previous=menuContainer;
			menu.history=new ArrayValue();
			menu.history.add(previous);
			menu.canvas=new Canvas2();
			menu.history.add(menu.canvas);
			Attributes attrs=new Attributes();
			attrs.put(2, 3282949);
			menu.canvas.setStyle(attrs.build());
			attrs=new Attributes();
			attrs.put(19, "info-popup.png");
			menu.popup=new Event(-100, -100, 0, attrs.build(), null, null);
			menu.popup.setHidden(true);
			menu.canvas.add(menu.popup);
			menu.content=new Event(PopupConfig.contentWidth, 2, 0, null, null, null);
			menu.content.setHidden(true);
			menu.popup.addChild(menu.content);

			attrs=new Attributes();
			attrs.put(2, 345667);
			Event row=new Event(-100, PopupConfig.rowHeight, 2, attrs.build(), null, null);
			row.setHidden(true);
			menu.content.addChild(row);
			attrs=new Attributes();
			attrs.put(19, "food1pop.png");
			Event icon=new Event(PopupConfig.rowHeight, PopupConfig.rowHeight, 0, attrs.build(), null, null);
			icon.setHidden(true);
			row.addChild(icon);
			TextItem label=new TextItem("Eat me to get points", PopupConfig.contentWidth - PopupConfig.rowHeight, PopupConfig.rowHeight, 0, null, null, "", false);
			label.setHidden(true);
			row.addChild(label);

			attrs=new Attributes();
			attrs.put(2, 345667);
			row=new Event(-100, PopupConfig.rowHeight, 2, attrs.build(), null, null);
			row.setHidden(true);
			menu.content.addChild(row);
			attrs=new Attributes();
			attrs.put(19, "food2pop.png");
			icon=new Event(PopupConfig.rowHeight, PopupConfig.rowHeight, 0, attrs.build(), null, null);
			icon.setHidden(true);
			row.addChild(icon);
			label=new TextItem("Eat me to gain 1 more life", PopupConfig.contentWidth - PopupConfig.rowHeight, PopupConfig.rowHeight, 0, null, null, "", false);
			label.setHidden(true);
			row.addChild(label);

			attrs=new Attributes();
			attrs.put(2, 345667);
			row=new Event(-100, PopupConfig.rowHeight, 2, attrs.build(), null, null);
			row.setHidden(true);
			menu.content.addChild(row);
			attrs=new Attributes();
			attrs.put(19, "bonus-foodpop.png");
			icon=new Event(PopupConfig.rowHeight, PopupConfig.rowHeight, 0, attrs.build(), null, null);
			icon.setHidden(true);
			row.addChild(icon);
			label=new TextItem("Eat me to reduce length", PopupConfig.contentWidth - PopupConfig.rowHeight, PopupConfig.rowHeight, 0, null, null, "", false);
			label.setHidden(true);
			row.addChild(label);

			attrs=new Attributes();
			attrs.put(2, 345667);
			row=new Event(-100, PopupConfig.rowHeight, 2, attrs.build(), null, null);
			row.setHidden(true);
			menu.content.addChild(row);
			attrs=new Attributes();
			icon=new Event(PopupConfig.rowHeight, PopupConfig.rowHeight, 0, attrs.build(), null, null);
			icon.setHidden(true);
			row.addChild(icon);
			label=new TextItem("and get points", PopupConfig.contentWidth - PopupConfig.rowHeight, PopupConfig.rowHeight, 0, null, null, "", false);
			label.setHidden(true);
			row.addChild(label);

			attrs=new Attributes();
			attrs.put(19, "popup-div-line.png");
			Event divider=new Event(1, PopupConfig.rowHeight * 3, 0, attrs.build(), null, null);
			divider.setHidden(true);
			menu.content.addChild(divider);
			divider.setAnchor(PopupConfig.dividerX, 0);
			menu.content.setAnchor(PopupConfig.contentX, PopupConfig.contentY);
			attrs=new Attributes();
			attrs.put(20, "continue-focus.png");
			attrs.put(19, "continue.png");
			menu.continueButton=new Event(PopupConfig.continueWidth, PopupConfig.continueHeight, 1, attrs.build(), null, "Continue");
			menu.continueButton.setStyleName("Continue");
			menu.continueButton.setEventFlags(8);
			menu.continueButton.setHidden(true);
			menu.popup.addChild(menu.continueButton);
			menu.continueButton.setAnchor(PopupConfig.continueX, PopupConfig.continueY);
			display.setCurrent(menu);
			playStarted=1;
		}
		else
		{
		// Starting over replaces game.playState with a fresh SnakeScreen and clears the pause
		// flag.
		if(game.gameStarted){
			game.getPlayState();

		}

		game.paused = false;
		SnakeScreen playState=new SnakeScreen(game );
		display.setCurrent(playState);
		game.playState = playState;
		}
		}
		else if (parent.equals("EXIT")) {
			try {
				display.checkSession();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(parent.equals("SETTINGS")){
			SnakeSettingsScreen settings=new SnakeSettingsScreen(game);

			settings.buildScreen();

			display.setCurrent(settings);
		}

		else if(parent.equals("HELP"))
		{

			Attributes attrs;
			Event panel;
			Event image;
			Event row;
			// The old canvas is cleared before it is replaced, and setState marks the page so that
			// the back key is accepted in onInt.
			menuContainer.clear();
			setState(GameConstants.helpScreenName);
			menuContainer=new Canvas2();
			attrs=new Attributes();
			attrs.put(8, 5);
			attrs.put(6, 10);
			attrs.put(2, 3282949);
			menuContainer.setStyle(attrs.build());

			attrs=new Attributes();
			attrs.put(2, 3282949);
			panel=new Event();
			panel.setMinSize(Canvas2.screenWidth() - 20, 2);
			panel.setStyle(attrs.build());
			panel.setAlignment(2);
			attrs=new Attributes();
			attrs.put(8, 5);
			attrs.put(2, 3282949);
			Event blackContainer=new Event(-100,ScreenConfig.titleSize + 5,2,attrs.build(),null,null);
			attrs=new Attributes();
			attrs.put(19, "help-txt.png");
			attrs.put(2, 3282949);
			blackContainer.addChild(new Event(-100,ScreenConfig.titleSize + 5,2,attrs.build(),null,null));
			attrs=new Attributes();
			attrs.put(1, 15171091);
			attrs.put(13, 1);
			infoLabel=new TextItem("Controls:-",Canvas2.screenWidth()-20,2,2,attrs.build(),null, "SETTINGS", true);
			infoLabel.setHidden(true);
			panel.addChild(infoLabel);
			attrs=new Attributes();
			attrs.put(19,"div-line.png");
			image=new Event(-100,1,0,attrs.build(),null,null);
			image.setHidden(true);
			blackContainer.addChild(image);
			menuContainer.addChild(blackContainer);
			String helpString="Use Left, Right, Up and Down keys to move the snake.";
			attrs=new Attributes();
			attrs.put(1,16777215);
			infoLabel=new TextItem(helpString,Canvas2.screenWidth()-20,2,2,attrs.build(),null, "SETTINGS", true);
			infoLabel.setHidden(true);
			panel.addChild(infoLabel);
			menuContainer.add(panel);

			panel=new Event(Canvas2.screenWidth()-20,2,2,null,null,null);
			panel.setHidden(true);
			attrs=new Attributes();
			attrs.put(1,15171091);
			attrs.put(8,10);
			attrs.put(13,1);
			infoLabel=new TextItem("Instructions:-",Canvas2.screenWidth() - 20,2,2,attrs.build(),null, "SETTINGS", true);
			infoLabel.setHidden(true);
			panel.addChild(infoLabel);

			attrs=new Attributes();
			attrs.put(2, 345667);
			row=new Event(-100,PopupConfig.rowHeight,2,attrs.build(),null,null);
			row.setHidden(true);
			panel.addChild(row);
			attrs=new Attributes();
			attrs.put(19,"food1pop.png");
			image=new Event(PopupConfig.rowHeight,PopupConfig.rowHeight,0,attrs.build(),null,null);
			image.setHidden(true);
			row.addChild(image);
			attrs=new Attributes();
			attrs.put(1,16777215);
			infoLabel=new TextItem("Eat me to get points",PopupConfig.contentWidth-PopupConfig.rowHeight,PopupConfig.rowHeight,0,attrs.build(),null, "", false);
			infoLabel.setHidden(true);
			row.addChild(infoLabel);

			attrs=new Attributes();
			attrs.put(2, 345667);
			row=new Event(-100,PopupConfig.rowHeight,2,attrs.build(),null,null);
			row.setHidden(true);
			panel.addChild(row);
			attrs=new Attributes();
			attrs.put(19,"food2pop.png");
			image=new Event(PopupConfig.rowHeight,PopupConfig.rowHeight,0,attrs.build(),null,null);
			image.setHidden(true);
			row.addChild(image);
			attrs=new Attributes();
			attrs.put(1,16777215);
			infoLabel=new TextItem("Eat me to gain 1 more life",PopupConfig.contentWidth-PopupConfig.rowHeight,PopupConfig.rowHeight,0,attrs.build(),null, "", false);
			infoLabel.setHidden(true);
			row.addChild(infoLabel);

			attrs=new Attributes();
			attrs.put(2, 345667);
			row=new Event(-100,PopupConfig.rowHeight,2,attrs.build(),null,null);
			row.setHidden(true);
			panel.addChild(row);
			attrs=new Attributes();
			attrs.put(19,"bonus-foodpop.png");
			image=new Event(PopupConfig.rowHeight,PopupConfig.rowHeight,0,attrs.build(),null,null);
			image.setHidden(true);
			row.addChild(image);
			attrs=new Attributes();
			attrs.put(1,16777215);
			infoLabel=new TextItem("Eat me to reduce length and get points",Canvas2.screenWidth()-PopupConfig.rowHeight-20,PopupConfig.rowHeight,0,attrs.build(),null, "", true);
			infoLabel.setHidden(true);
			row.addChild(infoLabel);
			menuContainer.add(panel);

			attrs=new Attributes();
			attrs.put(1,16777215);
			attrs.put(6,10);
			attrs.put(7,10);
			infoLabel=new TextItem("You can select from amongst various speeds and maze levels from Settings screen.",Canvas2.screenWidth()-20,PopupConfig.rowHeight,2,attrs.build(),null, "", true);
			infoLabel.setHidden(true);
			menuContainer.add(infoLabel);
			new Attributes().put(7,2);

			// Below 320 pixels the dialog attaches itself to the container with an extra offset.
			// Wider screens add the returned widget directly.
			if(Canvas2.screenWidth() < 320){
				GameScreen.createDialog("","Back","back-bg.png",true,false,menuContainer,ScreenConfig.titleSize + 12);
			}
			else{
				menuContainer.add(GameScreen.createDialog("","Back","back-bg.png",true,false,menuContainer));
			}

			display.setCanvas(menuContainer);
		}
			else if(parent.equals("HIGHSCORE"))
			{

				Attributes attrs;
				menuContainer.clear();
				setState(GameConstants.highscoreScreenName);
				menuContainer=new Canvas2();
				Event fullClock=new Event();
				fullClock.setMinSize(-100, -100);
				fullClock.setHidden(true);
				buildBackground();

				attrs=new Attributes();
				int screenWidth=Canvas2.screenWidth();
				int rightMargin=0;
				int headerOffset;
				int rankPadding;
				int rank_topPadding;
				int scores_topPadding;
				int levelImageHeight;
				int growHeight;
				int padding;
				// Layout constants are chosen by screen-width band. padding is the width above the
				// band's base. For example, a 250-wide screen gives padding 10 and rankPadding
				// 75+5=80.
				if(screenWidth < 176){
					padding = screenWidth - 128;
					headerOffset=0;
					rankPadding=25+padding/2;
					rank_topPadding = 5;
					scores_topPadding = 5;
					rightMargin=0;
					levelImageHeight=30;
					growHeight=50+TextItem.measureHeight(attrs.build())+5+ScreenConfig.mazeWidth;
				}
				else if(screenWidth < 208){
					padding = screenWidth - 176;
					headerOffset=0;
					rankPadding=45+padding/2;
					rank_topPadding = 10;
					scores_topPadding = 10;
					levelImageHeight=30;
					growHeight=65+TextItem.measureHeight(attrs.build())+10+ScreenConfig.mazeWidth;
				}
				else if(screenWidth < 240){
					padding = screenWidth - 208;
					headerOffset=0;
					rankPadding=40+padding/2;
					rank_topPadding = 10;
					scores_topPadding = 10;
					rightMargin=0;
					levelImageHeight=30;
					growHeight=60+TextItem.measureHeight(attrs.build())+10+ScreenConfig.mazeWidth;
				}
				else if(screenWidth < 320){
					padding = screenWidth - 240;
					headerOffset=40;
					rankPadding=75+padding/2;
					rank_topPadding = 20;
					scores_topPadding = 20;
					rightMargin=45;
					levelImageHeight=30;
					growHeight=60+TextItem.measureHeight(attrs.build())+50+40;
				}
				else if(screenWidth < 352){
					padding = screenWidth - 320;
					headerOffset=40;
					rankPadding=100+padding/2;
					rank_topPadding = 0;
					scores_topPadding = 0;
					rightMargin=60;
					levelImageHeight=30;
					growHeight=40+TextItem.measureHeight(attrs.build())+100;
				}
				else if(screenWidth < 360){
					padding = screenWidth - 352;
					headerOffset=50;
					rankPadding=90+padding/2;
					rank_topPadding = 25;
					scores_topPadding = 25;
					rightMargin=60;
					levelImageHeight=30;
					growHeight=75+TextItem.measureHeight(attrs.build())+70+50;
				}
				else if(screenWidth < 480){
					padding = screenWidth - 360;
					headerOffset=60;
					rankPadding=90+padding/2;
					rank_topPadding = 30;
					scores_topPadding = 30;
					rightMargin=60;
					levelImageHeight=30;
					growHeight=90+TextItem.measureHeight(attrs.build())+70+50;
				}
				else if(screenWidth == 480 && Canvas2.screenHeight() == 320){
					padding = screenWidth - 320;
					headerOffset=50;
					rankPadding=75+padding/2;
					rank_topPadding = 10;
					scores_topPadding = 10;
					rightMargin=45;
					levelImageHeight=34;
					growHeight=60+TextItem.measureHeight(attrs.build())+50+50;
				}
				else if(screenWidth == 480 && Canvas2.screenHeight() == 360){
					padding = screenWidth - 360;
					headerOffset=60;
					rankPadding=75+padding/2;
					rank_topPadding = 5;
					scores_topPadding = 5;
					rightMargin=40;
					levelImageHeight=34;
					growHeight=65+TextItem.measureHeight(attrs.build())+50+60;
				}
				else{
					padding = screenWidth - 480;
					headerOffset=125;
					rankPadding=145+padding/2;
					rank_topPadding = 30;
					scores_topPadding = 30;
					rightMargin=80;
					levelImageHeight=34;
					growHeight=155+TextItem.measureHeight(attrs.build())+50+80;
				}

				// spread the six score rows over the remaining height
				int vstep=(Canvas2.screenHeight()-growHeight-(6*TextItem.measureHeight(attrs.build())+2))/6;
				Attributes headerStyle=new Attributes();
				headerStyle.put(8,headerOffset);

				if(Canvas2.screenWidth() < 240){
					ImageWidget img=new ImageWidget("snake1.png",1,2,0, ScreenConfig.menuStyle, null, "i");
					img.invalidate(true);
					img.reloadImage(-1);
					img.setHidden(true);
					fullClock.addChild(img);
				}

				Event panel=new Event();
				panel.setMinSize(-100,50);
				panel.setHidden(true);
				panel.setStyle(headerStyle.build());
				panel.setAlignment(2);
				String icon;
				// The level icon follows the current speed index. Any index above 1 uses the third
				// image.
				if(ScreenConfig2.startIndex==0){
					icon="normal-focus.png";
				}else if(ScreenConfig2.startIndex==1){
					icon="difficult-focus.png";
				}else{
					icon="paranormal-focus.png";
				}
				Attributes iconStyle=new Attributes();
				iconStyle.put(19,icon);
				Event levelImage=new Event(-100,levelImageHeight,0,iconStyle.build(),null,null);
				levelImage.setHidden(true);

				ImageWidget img=new ImageWidget(icon,-100,2,2, null, null, "i");
				img.invalidate(true);
				img.reloadImage(-1);
				img.setHidden(true);
				if( Canvas2.screenWidth()  < 240 ) {
					panel.setAnchor(Canvas2.screenWidth() - ScreenConfig.panelHeight,0);
				}
				panel.addChild(levelImage);
				fullClock.addChild(panel);

				attrs=new Attributes();
				attrs.put(15,1);
				attrs.put(16,2);
				attrs.put(2,16711680);
				attrs.put(1,15171091);
				attrs.put(13,1);

				int rankWidth=TextItem.measureWidth("Rank",attrs.build());
				Event rankPanel=new Event();
				rankPanel.setMinSize(1,1);
				rankPanel.setHidden(true);

				attrs.put(15,1);
				Event scorePanel=new Event();
				scorePanel.setMinSize(1, 1);
				scorePanel.setHidden(true);
				scorePanel.setStyle(ScreenConfig.menuStyle);

				int scoreWidth=TextItem.measureWidth("Scores",attrs.build());
				Attributes borderStyle = new Attributes();
				// Places the Score column right of the Rank column. For example, with width 240,
				// rightMargin 45, scoreWidth 40, rankPadding 75 and rankWidth 30, extra_width is
				// 155, space is 25, and the score column starts 130 pixels in.
				int extra_width=Canvas2.screenWidth()-rightMargin-scoreWidth;
				int space=(extra_width-(rankPadding+rankWidth))/2;
				// On narrow screens the rank column is recentred within the space left of the
				// score column.
				if(Canvas2.screenWidth() < 240){
					rankPadding = (extra_width - space - rankWidth)/2;
				}
				Attributes rankStyle = new Attributes();
				rankStyle.put(6,rankPadding);
				rankStyle.put(10,vstep);
				rankStyle.put(8,rank_topPadding);
				rankPanel.setStyle(rankStyle.build());
				infoLabel=new TextItem("Rank",rankWidth,1,2,attrs.build(),null, "PLAY", false);
				infoLabel.setHidden(true);
				rankPanel.addChild(infoLabel);
				fullClock.addChild(rankPanel);
				borderStyle.put(6,(extra_width - space));
				borderStyle.put(10,vstep);
				borderStyle.put(8,scores_topPadding);
				scorePanel.setStyle(borderStyle.build());
				infoLabel=new TextItem("Score",scoreWidth,1,2,attrs.build(),null, "PLAY", false);
				infoLabel.setHidden(true);
				scorePanel.addChild(infoLabel);
				fullClock.addChild(scorePanel);

				String highScoreKey="HIGHSCORE"+ScreenConfig2.startIndex;
				// The lookup result is not used. The rows come from the static highScores, which
				// must already be loaded for this speed.
				display.findEntry(highScoreKey);

				attrs.put(1,16775880);
				attrs.put(15,1);
				if(Canvas2.screenWidth() > 208)
				{
					attrs.put(1, 0);
				}
				Event bottomPanel=new Event();
				bottomPanel.setMinSize(-100, 1);
				bottomPanel.setHidden(true);
				if(highScores!=null && highScores.size() > 0){
					for(int i = 0 ; i < highScores.size() ; i++) {
						String labelRank = ""+(i+1);
						String labelScore = ""+((IntValue)highScores.get(i)).getValue() ;
						// Zero entries are unfilled slots and are shown as "-" in both columns.
						if(((IntValue)highScores.get(i)).getValue() == 0){
							labelRank = "-";
							labelScore = "-";
						}

						infoLabel=new TextItem(labelRank,rankWidth,1,2,attrs.build(),null, "PLAY", false);
						infoLabel.setHidden(true);
						rankPanel.addChild(infoLabel);

						infoLabel=new TextItem(labelScore,scoreWidth,1,2,attrs.build(),null, "PLAY", false);
						infoLabel.setHidden(true);
						scorePanel.addChild(infoLabel);

					}
				}
				fullClock.addChild(bottomPanel);
				menuContainer.add(fullClock);

				preloadImage("back-bg.png");
				GameScreen.createDialog("","Back","back-bg.png",true,false,menuContainer,0);

				display.setCanvas(menuContainer);

		   }


			else if ( parent.equals("MOREAPPS") ) {
				// send request for MoreApps screen
				MoreAppsScreen moreAppsForm;
				// The MoreApps screen receives the current canvas so it can return to it.
				moreAppsForm= game.getHelp();
				moreAppsForm.buildList(menuContainer);
				display.setCurrent(moreAppsForm);
		   }
		  else if(parent.equals("ABOUT"))
		  {
			Attributes attrs;
			menuContainer.clear();
			setState("aboutPG");
			menuContainer=new Canvas2();
			attrs=new Attributes();
			attrs.put(2,3348485);
			attrs.put(8,10);
			attrs.put(10,ScreenConfig.aboutMargin);
			Event line1=new Event();
			line1.setMinSize(-100, -100);
			line1.setStyle(attrs.build());

			attrs=new Attributes();
			preloadImage("about-txt.png");
			attrs.put(15,1);
			attrs.put(16,2);
			attrs.put(19,"about-txt.png");
			infoLabel=new TextItem("",-100,ScreenConfig.textSize,2,attrs.build(),null,"About",false);
			infoLabel.setHidden(true);
			infoLabel.setEventFlags(8);
			line1.addChild(infoLabel);

			attrs=new Attributes();
			attrs.put(15,1);
			attrs.put(16,2);
			attrs.put(1,16777215);
			attrs.put(6,ScreenConfig.aboutMarginLeft);
			attrs.put(7,ScreenConfig.aboutMarginRight);
			attrs.put(8,ScreenConfig.aboutMargin);
			attrs.put(9,ScreenConfig.aboutMarginBottom);
			attrs.put(14, 0);
			String mid_version;
			// Uses an empty version when the MIDlet-Version property is missing, so the
			// concatenation never shows "null".
			if((mid_version = display.getString("MIDlet-Version")) == null) {
					mid_version = "";
				}
			String about_text = "Acme Studio (c)2010\nwww.studio.example\nSnake v" + mid_version;
			infoLabel=new TextItem(about_text,-100,1,2,attrs.build(),null, "SETTINGS", true);
			infoLabel.setHidden(true);
			infoLabel.setEventFlags(8);
			line1.addChild(infoLabel);
			menuContainer.add(line1);
			GameScreen.createDialog("","Back","back-bg.png",true,false,menuContainer,0);
			display.setCanvas(menuContainer);
	   }
	   else if ( parent.equals("RESUME") ) {
		menuContainer.clear();

		SnakeScreen playState = game.getPlayState();
		game.gameStarted = false;
		playState.resumeGame();

		// Switches to the game only if lives remain. Otherwise the menu stays current.
		if(playState.lives != 0)
		{
		display.setCurrent(playState) ;
		}
	   }
	   else if(parent.equals("ARROWUP"))
	   {
	   		// Shifts the visible window up by one, then focuses its new top item. Because
	   		// firstVisible stops at 0 while lastVisible still decrements, the window can only
	   		// narrow at the top.
	   		selectedLevel=((IntValue)data.getUserData()).getValue();
			if(firstVisible!=0)
			{
				firstVisible--;
			}
			lastVisible--;
			buildMainMenu();
			if (menuContainer.find(menuLabels[firstVisible]) != null) {
				menuContainer.focus(menuContainer.find(menuLabels[firstVisible]));
			}
	   }
	   else if(parent.equals("ARROWDOWN"))
	   {
	   		selectedLevel=((IntValue)data.getUserData()).getValue();
			// Shifts the window down by one and focuses its new bottom item. The down arrow
			// appears only when an item exists below, which keeps lastVisible inside the arrays.
			firstVisible++;
			lastVisible++;
			buildMainMenu();
			if (menuContainer.find(menuLabels[lastVisible]) != null) {
				menuContainer.focus(menuContainer.find(menuLabels[lastVisible]));
			}
	   }
	}
       /**
        * Shows the score centred vertically, offset by topSpace. The text width is the screen
        * width minus a right margin chosen by width band.
        */
       public final void showGameOver( int score, int type) {
    	   setState("gameOver");
			Canvas2 container=new Canvas2();
			Attributes attr=new Attributes();
			attr.put(2,3348485);
			container.setVisible(true);

			Event scoreCont= new Event(-100,-100,0,attr.build(),null,null);
			container.add(scoreCont);

			attr=new Attributes();
			preloadImage("gameover-img.png");
			attr.put(19,"gameover-img.png");
			Event imageCont=new Event();
			imageCont.setMinSize(-100, -100);
			imageCont.setStyle(attr.build());
			imageCont.setHidden(true);
			scoreCont.addChild(imageCont);
			int topSpace=10;
			int rightSize;

		if(Canvas2.screenWidth() < 176) {
			rightSize=15;
			topSpace=7;
		}
		else if(Canvas2.screenWidth() < 208) {
			rightSize=15;
		}else
		if(Canvas2.screenWidth() < 240){
			rightSize=15;
		}
		else if(Canvas2.screenWidth() < 320){
			rightSize=20;
			topSpace=15;
		}
		else if(Canvas2.screenWidth() < 352){
			rightSize=25;
			topSpace=15;
		}
		else if(Canvas2.screenWidth() < 480 && Canvas2.screenWidth() >= 360){
			rightSize=33;
			topSpace=20;
		}else{
			rightSize=33;
			topSpace=15;
		}

			String messageString="Score - "+score;
			TextItem panel=new TextItem(messageString,Canvas2.screenWidth() - rightSize,20,0,ScreenConfig.textStyle,null, null, false);
			panel.setAnchor(0,Canvas2.screenHeight()/2+topSpace);
			panel.setHidden(true);
			scoreCont.addChild(panel);

			display.setCanvas(container);
       }

	/** returns 15278 when the command was handled, -23891 otherwise */
	public final int handleCommand(String command) {
		// "Gameover" shows the high-score panel with a score of 0 and reports the command as
		// handled.
		if (command.equals("Gameover")) {
			showNewHighScore(0);
			return 15278;
		}
		return -23891;
	}

	public final void showNewHighScore(int score){

		Event panel;
		Attributes attrs;
		int width = 100;
		int offsetX = 0;
		int offsetY = 0;
		int topSpace=25;
		int screenWidth=Canvas2.screenWidth();

		// The combined test reduces to a width of at least 240. Likewise, the third branch reduces
		// to at least 480, so widths from 352 to 479 keep the defaults of 100, 0, 0 and 25.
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
				if(Canvas2.screenHeight()<360){
					offsetY=120;
				}else{
					offsetY=140;
				}
				topSpace=55;
			}
		}
	    // Marks the page as game over so that the next key in onInt returns to the menu.
	    setState("gameOver");
		Canvas2 subContainer=new Canvas2();

		attrs=new Attributes();
		attrs.put(2, 3348485);
		subContainer.setStyle(attrs.build());

		attrs=new Attributes();
		attrs.put(19,"info-popup.png");
		panel= new Event(-100,-100,0,attrs.build(),null,null);
		panel.setHidden(true);
		subContainer.add(panel);
		Event imgCont = new Event(width,2,0,null,null,null);
		imgCont.setHidden(true);
		panel.addChild(imgCont);
		imgCont.setAnchor(offsetX,offsetY);
		Attributes imgAttr= new Attributes();
		imgAttr.put(19,"congratz.png");
		Event image=new Event(-100,topSpace,2,imgAttr.build(),null,null);
		image.setHidden(true);
		imgCont.addChild(image);
		Attributes itemAttr = new Attributes();
		itemAttr.put(15,1);
		itemAttr.put(16,2);
		TextItem message=new TextItem(" You got a high score "+score,-100,20,0, itemAttr.build(), null, null, true);
		message.setHidden(true);
		imgCont.addChild(message);

		display.setCanvas(subContainer);

	}
	/**
	 * Alternate key path with the same handling and return codes as onInt.
	 */
	public final int onIntAlt(int event) {
		return onInt(event);
	}

	/** key handling; returns 15278 when handled, -23891 otherwise */
    public final int onInt(int event) {

		try{
        // On the game-over screen any key returns to the main menu. The scroll window is reset
        // first so that buildMenu indexes from the top item.
        if(currentState().equals("gameOver")){
			firstVisible		= 0;
			lastVisible		= ScreenConfig.buttonGap - 1;
			buildMainMenu();
			return 15278;
		}
		// Event 102 backs out of help, high score or about. It rebuilds the menu and refocuses the
		// item that opened the page, because lastCommand holds that item's name.
		if( ( currentState().equals(GameConstants.helpScreenName) || currentState().equals(GameConstants.highscoreScreenName) ||currentState().equals("aboutPG") )
				&&  ( event==102)) {
				buildMainMenu();
				if(menuContainer.find(lastCommand)!=null){
				menuContainer.focus(menuContainer.find(lastCommand));
				}

				return 15278;
		}

		// Only event 101 on the main menu activates the focused item. The widget's name is the
		// command string that onEvent switches on.
		if( !currentState().equals(GameConstants.mainScreenName) || event!=101 ) {
			return -23891;
		}
		onEvent(menuContainer.focused().getName(), 8, menuContainer.focused(), 0);
		return 15278;
		}
		catch(Exception e){
					return -23891;
			}

    }



	private static Event buildFooter(int gridPadding) {
		Event footer = new Event();

		footer.setMinSize(-100, gridPadding);
		footer.setHidden(true);
		footer.setAlignment(2);

		return footer;
	}

    /**
     * Tables are kept per speed. This must run again after the speed changes, otherwise the static
     * highScores still holds another speed's list.
     */
    public final void loadHighScores() {
        // reload the highscore from the drive

        String highScoreKey = "HIGHSCORE" + ScreenConfig2.startIndex;
        highScores = (ArrayValue) display.findEntry(highScoreKey);
        // With no stored table, five zero entries are created. The high-score screen shows zeros
        // as "-" and insertScore needs entries to compare against.
        if (highScores == null) {
            highScores = new ArrayValue();
            // The five entries match the cap used in insertScore.
            for (int i = 0; i < 5; i++) {
                highScores.add(new IntValue(0));
            }
        }
    }
	/**
	 * Inserts score into the descending table for the current speed and persists it under
	 * "HIGHSCORE" plus ScreenConfig2.startIndex. A score only enters if it is strictly greater
	 * than an entry, so a tie ranks below the existing one. The table is rebuilt and capped at
	 * five entries, so the lowest score drops off.
	 */
	public final int insertScore(int score)
	{
		for (int i = 0; i < highScores.size(); ++i) {
			// On the first smaller entry, i becomes the new rank. The inner copy then advances i
			// to the end of the old table, so the outer loop exits after one insertion. For
			// example, with [50,40,30,20,10] and score 35, i is 2 and tmp becomes
			// [50,40,35,30,20].
			if (score > ((IntValue)highScores.get(i)).getValue()) {
		newHighScore=true;
		ArrayValue tmp=new ArrayValue();
		for(int j=0;j<i;j++){
			tmp.add((IntValue)highScores.get(j));
		}
				newScoreRank=i;

		tmp.add(new IntValue(score));
                // Copies the old entries from the insertion point until tmp holds five. The old
                // fifth entry is never copied, which is how the table stays at its size.
                for (; tmp.size() < 5 && i < highScores.size(); i++) {
							tmp.add((IntValue)highScores.get(i));
                }
				highScores=tmp;
			}
		}
		// The table is stored even when nothing changed, so a freshly defaulted table of zeros is
		// written on the first game at a speed.
		String highScoreKey = "HIGHSCORE" + ScreenConfig2.startIndex;
		display.storeEntry(highScoreKey, highScores);

		return newScoreRank;

	}
}

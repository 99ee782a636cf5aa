/*
 * Runs the settings page of the puzzle game. The player steps through difficulty, grid size and,
 * on larger screens, a time limit, and the chosen indices are kept in a MapNode stored under
 * GameConfig.settingsKey and handed to the PuzzleGame screen. The constructor loads or seeds that
 * table and works out column widths once. buildMenu then builds the page from the stored indices
 * and can run again, since it clears its panels first. Keys, arrow taps and label taps all go
 * through moveLeft, moveRight or cycleNext, which redraw one row through fillOptionRow and update
 * the matching index field. Save and cancel arrive through onError, which stores the fields and
 * chooses how to refresh the game, while the private getters turn stored indices into the values
 * configure receives.
 */
package torrelor;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.MapNode;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

public final class SettingsScreen extends BaseHandler {
	private AppScreen host; //used for screen switching and stored settings
	private PuzzleGame navigator; //game screen, shown again when settings are closed
	private Page menuForm;
	/**
	 * Choice lists shown by the rows; every stored or shown index is a position in one of these,
	 * so it must stay below that list's size.
	 */
	private ItemList modeOptions, levelOptions, sizeOptions, timeOptions;
	private MapNode savedSettings;
	private ItemGroup mainPanel, titleBar;
	/**
	 * Indices currently shown on screen; they reach storage only when Save runs in onError.
	 * scrollOffset is a layout size, not an index.
	 */
	private int modeIndex, levelIndex, sizeIndex, timeIndex, scrollOffset;

	/**
	 * Layout sizes worked out once in the constructor and read by buildMenu and fillOptionRow;
	 * labelWidth keeps its starting -100 unless margin is 0.
	 */
	private int indicatorWidth, labelWidth, labelAnchor, contentWidth;
	/**
	 * Static, so every instance shares one set; the constructor replaces the first five from
	 * UiStrings, while the grid and time labels keep these literals.
	 */
	private static String randomLabel = "<Random>";
	private static String alwaysAskLabel = "Always Ask";
	private static String beginnersLabel = "Beginners";
	private static String mediumLabel = "Medium";
	private static String hardLabel = "Hard";
	private static String size3x3Label = "3 x 3";
	private static String size4x4Label = "4 x 4";
	private static String noneLabel = "None";
	private static String tenMinLabel = "10 Min";
	private static String twentyMinLabel = "20 Min";
	private static String thirtyMinLabel = "30 Min";
	private static String oneHourLabel = "1 Hour";
	public SettingsScreen(AppScreen base, PuzzleGame screen){
		super();
		scrollOffset = -100;
		indicatorWidth = 0;
		labelWidth = -100;
		labelAnchor = 1;
		contentWidth = -100;

		this.host = base;
		this.navigator = screen;

		randomLabel = UiStrings.randomLabel;
		alwaysAskLabel = UiStrings.alwaysAskLabel;
		beginnersLabel = UiStrings.beginnerLabel;
		mediumLabel = UiStrings.mediumLabel;
		hardLabel = UiStrings.hardLabel;

		TextComponent.getTextWidth("< "+alwaysAskLabel+" >", ScreenTheme.noteStyle);
		this.menuForm = new Page();
		this.modeOptions = new ItemList();
		this.modeOptions.add(new StringValue(randomLabel));
		this.modeOptions.add(new StringValue(alwaysAskLabel));
		this.levelOptions = new ItemList();
		this.levelOptions.add(new StringValue(beginnersLabel));
		this.levelOptions.add(new StringValue(mediumLabel));
		this.levelOptions.add(new StringValue(hardLabel));

		this.sizeOptions = new ItemList();
		this.sizeOptions.add(new StringValue(size3x3Label));
		this.sizeOptions.add(new StringValue(size4x4Label));
		this.timeOptions = new ItemList();
		this.timeOptions.add(new StringValue(noneLabel));
		this.timeOptions.add(new StringValue(tenMinLabel));
		this.timeOptions.add(new StringValue(twentyMinLabel));
		this.timeOptions.add(new StringValue(thirtyMinLabel));
		this.timeOptions.add(new StringValue(oneHourLabel));
		// A stored table is used as it is; then only modeIndex is set here, and the other index
		// fields keep 0 until buildMenu reads them.
		this.savedSettings = (MapNode)this.host.loadString(GameConfig.settingsKey);
		this.modeIndex = 1;
		// A fresh table gets all four keys, so the casts and value calls in onError
		// always find a box on a first run.
		if(this.savedSettings == null){
			this.savedSettings = new MapNode();
			this.modeIndex = 1;
			this.savedSettings.put(GameConfig.typeKey, new IntValue(this.modeIndex));
			this.levelIndex = 1;
			this.savedSettings.put(GameConfig.diffKey, new IntValue(this.levelIndex));
			this.sizeIndex = 1;

			this.savedSettings.put(GameConfig.gridKey, new IntValue(this.sizeIndex));
			this.timeIndex = 0;
			this.savedSettings.put(GameConfig.gameTimeKey, new IntValue(this.timeIndex));
			this.host.saveData(GameConfig.settingsKey, this.savedSettings);
		}
		this.mainPanel = new ItemGroup();
		this.mainPanel.setStyle(ScreenTheme.boardStyle);
		this.indicatorWidth = 2+TextComponent.getTextWidth(" > ", ScreenTheme.noteStyle);

		this.host.logInfo(""+indicatorWidth);

		// A zero margin is the layout where buildMenu puts a side image next to the rows, so each
		// row gets a fixed label column as wide as the difficulty text plus 5.
		if(ScreenTheme.margin == 0){
			this.labelWidth = 5+TextComponent.getTextWidth(UiStrings.difficultyLabel, ScreenTheme.boxStyle);
			this.labelAnchor = -100;
		}

		if(this.labelWidth > 0){			
			// Worked example: offsetY 9 gives -110; with a 240-wide page, spacing 4 and labelWidth
			// 60, contentWidth is 110*240/100 - 8 - 8 - 60 = 188.
			this.scrollOffset = -100 - (ScreenTheme.offsetY + 1);
			this.contentWidth = -this.scrollOffset*Page.getWidth()/100 - 2*ScreenTheme.spacing-8-labelWidth;
		}
		else
			this.contentWidth = Page.getWidth() - 2*ScreenTheme.spacing-8;

	}
	public void buildMenu(){
		// Clearing first lets the page be rebuilt without stacking the widgets of an earlier call.
		this.menuForm.clearItems();
		this.host.setPage(this.menuForm);
		this.menuForm.setStyle(ScreenTheme.plainStyle);

		// A nonzero margin gets the cached title image as header; a zero margin gets a side image
		// column instead, matching the labelWidth chosen in the constructor.
		if(ScreenTheme.margin != 0){
			this.menuForm.setHeader(titleForm());
		}
		else{
			ItemGroup sidePanel = new ItemGroup();
			sidePanel.setMinSize(ScreenTheme.offsetY, -100);
			sidePanel.setStyle(ScreenTheme.backgroundStyle);
			ImageWidget sideImage = new ImageWidget("sidepuzzle.png");
			sideImage.setMinSize(-100, -100);
			sideImage.setFocusable(false);
			sideImage.setStyle(ScreenTheme.sideStyle);
			sideImage.reloadImage(-1);
			sidePanel.addChild(sideImage);
			this.menuForm.add(sidePanel);
		}
		// The same mainPanel object is reused on every build, so its old rows are removed and it
		// is added to the freshly cleared form again.
		this.mainPanel.clearItems();
		this.mainPanel.setStyle(ScreenTheme.boardStyle);
		this.menuForm.add(mainPanel);
		this.mainPanel.setMinSize(this.scrollOffset, -100);
		
		// One-high placeholders sit before and after the option rows; their event flag 2 makes
		// onStatus wrap focus to the opposite end.
		ItemGroup fakeUp = createFakeFocus();
		fakeUp.setName("fakeup");
		fakeUp.setAlignment(3);
		fakeUp.setFocusable(false);
		this.mainPanel.addChild(fakeUp);
		// On pages at least 400 high, a 20-high empty row pushes the header down.
		if (Page.getHeight() >= 400){
			ItemGroup fakeLine = new ItemGroup();
			fakeLine.setMinSize(-100, 20);
			fakeLine.setAlignment(2);
			fakeLine.setFocusable(false);
			mainPanel.addChild(fakeLine);
		}
		ItemGroup headerRow = new ItemGroup();
		headerRow.setMinSize(-100, ScreenTheme.lineHeight);
		headerRow.setAlignment(2);
		headerRow.setFocusable(false);		
		TextComponent title = new TextComponent("Settings", ScreenTheme.thumbSize, -100, 0, ScreenTheme.settingsHeaderStyle, null, null, false);
		title.setFocusable(false);
		headerRow.addChild(title);
		mainPanel.addChild(headerRow);
		ItemGroup spacer = createSpace(2);
		mainPanel.addChild(spacer);
		
		// A missing key falls back to index 1, which is Medium here and 4 x 4 for the grid size
		// below.
		IntValue savedLevel = (IntValue)this.savedSettings.get(GameConfig.diffKey);
		this.levelIndex = 1;
		if(savedLevel != null)
			this.levelIndex = savedLevel.value();
		
		// Option rows go into the spacer group, not straight into mainPanel.
		ItemGroup levelRow = createOptionRow(UiStrings.difficultyLabel, this.levelOptions, this.levelIndex);
		spacer.addChild(levelRow);
		IntValue savedSize = (IntValue)this.savedSettings.get(GameConfig.gridKey);
		this.sizeIndex = 1;
		if(savedSize != null)
			this.sizeIndex = savedSize.value();
		ItemGroup sizeRow = createOptionRow(UiStrings.gridSizeLabel, this.sizeOptions, this.sizeIndex);
		spacer.addChild(sizeRow);

		// The time row is built only on pages larger than 176 by 208; otherwise timeIndex is not
		// reloaded here, and onStatus falls back to the grid size row.
		if(Page.getWidth() > 176 && Page.getHeight() > 208){
			IntValue savedTime = (IntValue)this.savedSettings.get(GameConfig.gameTimeKey);
			this.timeIndex = 0;
			if(savedTime != null)
				this.timeIndex = savedTime.value();
			
			ItemGroup timeRow = createOptionRow(UiStrings.timeLimitLabel, this.timeOptions, this.timeIndex);
			spacer.addChild(timeRow);
		}
		ItemGroup fakeDown = createFakeFocus();
		fakeDown.setName("fakedown");
		fakeDown.setAlignment(1);
		// The lower placeholder is added to the form itself, after mainPanel, so it follows all
		// option rows.
		this.menuForm.add(fakeDown);
		
		ContextMenu saveBar = new ContextMenu(new StringValue(UiStrings.saveLabel), UiStrings.cancelLabel);
		saveBar.setStyle(ScreenTheme.bottomStyle);
		saveBar.setCallback(ScreenTheme.whiteStyle);

		int keyHeight = 0;
		// The command bar height comes from the host option "tsih": for example "48" gives 48, and
		// if parsing throws, 40 is used.
		String keyDimensions = host.getOption("tsih");
		try{
			if(keyDimensions != null && keyDimensions.length() > 0){
				keyHeight = IntValue.parse(keyDimensions);
			}
		}
		catch(Exception caughtE){
			keyHeight = 40;
		}
		//the commands row is at least 40 high
		if(keyHeight < 40) keyHeight = 40;
		saveBar.setMinSize(-100, keyHeight);
		this.menuForm.setMenu(saveBar);
		this.host.setPage(this.menuForm);
		// Rows are named after their label in createOptionRow, so find locates the difficulty row
		// by that text.
		this.menuForm.setFocus(this.menuForm.find(UiStrings.difficultyLabel));
	}
	private ItemGroup titleForm(){
		//built once, reused on every rebuild
		if(this.titleBar == null){
			this.titleBar = new ItemGroup();
			this.titleBar.setMinSize(-100, ScreenTheme.itemHeight);
			this.titleBar.setStyle(ScreenTheme.backgroundStyle);
			ImageWidget titleImage = new ImageWidget("15puzzle-title.png");
			titleImage.setMinSize(-100, -100);
			titleImage.setStyle(ScreenTheme.headerStyle);
			titleImage.setFocusable(false);
			this.titleBar.addChild(titleImage);
		}
		return this.titleBar;
	}
	/**
	 * A full-width row one pixel high whose event flag 2 lets it report the events onStatus
	 * handles as eventType 2.
	 */
	private ItemGroup createFakeFocus(){
		ItemGroup fake = new ItemGroup();
		fake.setMinSize(-100, 1);
		fake.setEventFlags(2);
		return fake;
	}
	/**
	 * An empty full-width group of the given height, used as the container that holds the option
	 * rows.
	 */
	private ItemGroup createSpace(int height){
		ItemGroup space = new ItemGroup();
		space.setMinSize(-100, height);
		space.setStyle(ScreenTheme.tickStyle);
		space.setAlignment(2);
		return space;
	}
	/**
	 * Shows the existing form again without rebuilding it, so rows keep whatever selections they
	 * last displayed.
	 */
	public void reset(){
		host.setPage(this.menuForm);	
	}
	public void onStatus(String compName, int eventType, Widget obj, int eventID){
		// Type 2 comes from the placeholder rows and only moves focus; type 8 comes from arrow and
		// label widgets and changes a setting.
		if(eventType == 2){
			if(compName.equals("fakedown")){
				// Passing the bottom placeholder wraps focus to the first option row.
				Widget stressField = this.menuForm.find(UiStrings.difficultyLabel);
				if(stressField != null)
					this.menuForm.setFocus(stressField);
				
			}
			else if(compName.equals("fakeup")){
				// Passing the top placeholder wraps focus to the last row: the time row when it
				// exists, else the grid size row.
				Widget stressField = this.menuForm.find(UiStrings.timeLimitLabel);
				if(stressField != null)
					this.menuForm.setFocus(stressField);
				else{
					stressField = this.menuForm.find(UiStrings.gridSizeLabel);
					if(stressField != null)
						this.menuForm.setFocus(stressField);
				}
			}
			this.menuForm.invalidate();
			return;
		}else if(eventType == 8){
			host.logInfo("fired comp name: " +compName);
			// Arrow and label widgets are named as row label plus a suffix, so the suffix picks
			// the action; the row to change is taken from the current focus, not from obj.
			if(obj.getName().indexOf("LEFT_ARROW") > 0){
				this.moveLeft();
			}
			else if(obj.getName().indexOf("RIGHT_ARROW") != -1){ moveRight();
			}
			else if(obj.getName().indexOf("LBL") != -1){
				Widget comp = this.menuForm.getFocus();
				int index = 0;
				String compName2 = "";
				if(comp != null){
					compName2 = comp.getName();
					if(compName2 != null){
						// Focus must be on an option row, whose name plus "CONT" finds its
						// container; the container's user data holds the index shown.
						ItemGroup currContainer = (ItemGroup)this.menuForm.find(compName2+"CONT");
						index = ((IntValue)currContainer.getUserData()).value();
						// A label tap cycles with wraparound, e.g. difficulty index 2 of 3 options
						// becomes (2+1)%3 = 0.
						if(compName2.equals(UiStrings.gameTypeLabel))
							this.modeIndex = this.cycleNext(index, this.modeOptions, currContainer);
						else if(compName2.equals(UiStrings.difficultyLabel))
							this.levelIndex = this.cycleNext(index, this.levelOptions, currContainer);
						else if(compName2.equals(UiStrings.gridSizeLabel))
							this.sizeIndex = this.cycleNext(index, this.sizeOptions, currContainer);
						else if(compName2.equals(UiStrings.timeLimitLabel))
							this.timeIndex = this.cycleNext(index, this.timeOptions, currContainer);
					}
				}
				this.menuForm.invalidate();
			}
		}
	}	
	public void onError(String action){
		// Cancel writes nothing to storage and returns to the game with its timer restarted.
		if(action.equals(UiStrings.cancelLabel)){
			this.host.setTarget(navigator);
			navigator.startTimer();
		}
		else if(action.equals(UiStrings.saveLabel)){
			// The values stored before this save are read first so the new field values can be
			// compared against them.
			int origSize = ((IntValue)this.savedSettings.get(GameConfig.gridKey)).value();
			int origLevel = ((IntValue)this.savedSettings.get(GameConfig.diffKey)).value();
			int origType = ((IntValue)this.savedSettings.get(GameConfig.typeKey)).value();
			int origTime = ((IntValue)this.savedSettings.get(GameConfig.gameTimeKey)).value();
			this.savedSettings.put(GameConfig.typeKey, new IntValue(this.modeIndex));
			this.savedSettings.put(GameConfig.diffKey, new IntValue(this.levelIndex));
			this.savedSettings.put(GameConfig.gridKey, new IntValue(this.sizeIndex));
			this.savedSettings.put(GameConfig.gameTimeKey, new IntValue(this.timeIndex));
			// The getters below read back from host storage rather than from the fields, so the
			// store must happen before navigator.configure is called.
			this.host.saveData(GameConfig.settingsKey, this.savedSettings);
			// Only the first differing setting decides the reaction, in this order. A size change
			// restarts the game and skips configure. Difficulty and time changes also rebuild
			// the game menu, while a mode change alone does not.
			if(origSize != this.sizeIndex){
				navigator.loadImageSet(null);
				this.host.setTarget(this.navigator);
			}
			else if(origLevel != this.levelIndex){
				navigator.configure(this.getModeLabel(), this.getDifficultyLevel(), this.getBoardSize(), this.getTimeLimit());
				navigator.buildMenu(false);
				this.host.setTarget(this.navigator);
			}
			else if(origTime != this.timeIndex){
				navigator.configure(this.getModeLabel(), this.getDifficultyLevel(), this.getBoardSize(), this.getTimeLimit());
				navigator.buildMenu(false);
				this.host.setTarget(this.navigator);
			}
			else if(origType != this.modeIndex){
				navigator.configure(this.getModeLabel(), this.getDifficultyLevel(), this.getBoardSize(), this.getTimeLimit());
				this.host.setTarget(this.navigator);
			}
			else{
				// When nothing differs, the player stays on this page and a popup reports no
				// change.
				ResultPopup p = new ResultPopup(host, null, this.menuForm);
				p.showNoChange(this, this.menuForm);
			}
		}
	}
	/**
	 * Falls back to randomLabel when nothing is stored. A stored index outside modeOptions makes
	 * get fail.
	 */
	private String getModeLabel(){
		String mode = randomLabel;
		MapNode setsNChops = (MapNode)this.host.loadString(GameConfig.settingsKey);
		IntValue modeIndex = null;
		
		if(setsNChops != null){
			modeIndex = (IntValue)setsNChops.get(GameConfig.typeKey);
			if(modeIndex != null){
				mode = ((StringValue)this.modeOptions.get(modeIndex.value())).toString();				
			}
		}
		return mode;
	}
	/**
	 * Stored difficulty index plus 1: index 0 gives 1 and index 2 gives 3; with no stored table or
	 * key the result is 2.
	 */
	private int getDifficultyLevel(){
		int level = 2;
		MapNode setsNChops = (MapNode)this.host.loadString(GameConfig.settingsKey);
		IntValue levelIndex = null;
		if(setsNChops != null){
			levelIndex = (IntValue)setsNChops.get(GameConfig.diffKey);
			if(levelIndex != null)
				level = 1 + levelIndex.value();
		}
		return level;
	}
	/**
	 * Stored grid index plus 3: index 0 gives 3 and index 1 gives 4, which is also the result when
	 * nothing is stored.
	 */
	private int getBoardSize(){
		int size = 4;
		MapNode setsNChops = (MapNode)this.host.loadString(GameConfig.settingsKey);
		IntValue sizeIndex = null;
		if(setsNChops != null){
			sizeIndex = (IntValue)setsNChops.get(GameConfig.gridKey);
			if(sizeIndex != null){
				size = 3 + sizeIndex.value();
			}
		}
		return size;
	}
	private int getTimeLimit(){
		int time = 0;
		MapNode setsNChops = (MapNode)this.host.loadString(GameConfig.settingsKey);
		IntValue timeIndex = null;
		if(setsNChops != null){
			timeIndex = (IntValue)setsNChops.get(GameConfig.gameTimeKey);
			if(timeIndex != null){
				time = timeIndex.value();
			}
		}
		// Maps time indices to minute values matching the labels: 1 to 10, 2 to 20, 3 to 30, 4 to
		// 60, and 0 (None) to 999; any other value passes through unchanged.
		if(time == 0){
			time = 999;
		}
		else if(time == 1)
			time = 10;
		else if(time == 2)
			time = 20;
		else if(time == 3)
			time = 30;
		else if(time == 4)
			time = 60;
		return time;
	}
	/**
	 * Builds one row: a label column labelWidth wide and a container that fillOptionRow fills. The
	 * row takes the label as its name, which find, setFocus and the moves rely on.
	 */
	private ItemGroup createOptionRow(String optionLabel, ItemList optionList, int defaultSelection){
		ItemGroup mainRow = new ItemGroup();
		mainRow.setMinSize(-100, ScreenTheme.barWidth);
		mainRow.setStyle(ScreenTheme.tileStyle);
		mainRow.setAlignment(3);
		mainRow.setName(optionLabel);
		TextComponent title = new TextComponent(optionLabel, this.labelWidth, this.labelAnchor, ScreenTheme.margin, ScreenTheme.boxStyle, null, null, false); 
		title.setTransparent(true);
		title.setFocusable(false);
		mainRow.addChild(title);		
		ItemGroup contRow = new ItemGroup();
		mainRow.addChild(contRow);
		fillOptionRow(contRow, optionLabel, optionList, defaultSelection);
		return mainRow;		
	}

	/**
	 * Rebuilds a row's container in place for the given index. The container gets label+"CONT" and
	 * children label+"LEFT_ARROW", label+"LBL" and label+"RIGHT_ARROW", the names onStatus,
	 * moveLeft and moveRight match.
	 */
	private void fillOptionRow(ItemGroup cont, String label, ItemList optionList, int currSetting){
		cont.clearItems();
		// currSetting must be a valid index into optionList, or get fails. A stored value
		// outside the list breaks building the row.
		StringValue currentChoice = (StringValue)optionList.get(currSetting);
		int indicatorCharHeight = TextComponent.lineHeight(ScreenTheme.noteStyle);
		// Each of the three parts takes a third of contentWidth, e.g. 188 gives 62 pixels each;
		// the height is barWidth less one text line of noteStyle.
		int fontSize = ScreenTheme.barWidth - indicatorCharHeight;
		int indicatorWidth =  (this.contentWidth)/3;
		int optionWidth = (this.contentWidth)/3;
		
		String optionLabel = currentChoice.toString();
		cont.setMinSize(this.contentWidth, fontSize);
		cont.setName(label + "CONT");
		// The current index is kept on the container so later moves can read it back without
		// consulting the fields.
		cont.setUserData(new IntValue(currSetting));
		cont.setFocusable(false);
		TextComponent leftArrow = new TextComponent("", indicatorWidth, fontSize, 0, ScreenTheme.noteStyle, new IntValue(currSetting), label+"LEFT_ARROW", false);
		leftArrow.setTransparent(true);
		leftArrow.setFocusable(false);
		cont.addChild(leftArrow);
		// The left arrow shows " < " and gets flag 8 only when there is an earlier option; at
		// index 0 it stays blank without that flag.
		if(currSetting > 0){
			leftArrow.setEventFlags(8);
			leftArrow.setText(" < ");
		}
		TextComponent label1 = new TextComponent(optionLabel, optionWidth, fontSize, 0, ScreenTheme.noteStyle, new IntValue(currSetting), label+"LBL", false);
		label1.setEventFlags(8);
		label1.setTransparent(true);
		label1.setFocusable(false);
		cont.addChild(label1);
		TextComponent rightArrow = new TextComponent("", indicatorWidth, fontSize, 0, ScreenTheme.noteStyle, new IntValue(currSetting), label + "RIGHT_ARROW", false);
		rightArrow.setTransparent(true);
		rightArrow.setFocusable(false);
		cont.addChild(rightArrow);
		// Likewise the right arrow shows " > " only before the last option, e.g. below index 2 of
		// the three difficulties.
		if(currSetting < optionList.size()-1){
			rightArrow.setEventFlags(8);
			rightArrow.setText(" > ");
		}
	}
	/**
	 * Moves the focused row one option back through stepBack and stores the result in the matching
	 * index field; a focus name that matches no label changes nothing.
	 */
	private void moveLeft(){
		host.logInfo("Mouse left");
		Widget comp = this.menuForm.getFocus();
		int index = 0;
		String compName = "";
		if(comp != null){
			compName = comp.getName();
			if(compName != null){
				ItemGroup currContainer = (ItemGroup)this.menuForm.find(compName+"CONT");
				index = ((IntValue)currContainer.getUserData()).value();
				if(compName.equals(UiStrings.gameTypeLabel))
					this.modeIndex = this.stepBack(index, this.modeOptions, currContainer);
				else if(compName.equals(UiStrings.difficultyLabel))
					this.levelIndex = this.stepBack(index, this.levelOptions, currContainer);
				else if(compName.equals(UiStrings.gridSizeLabel))
					this.sizeIndex = this.stepBack(index, this.sizeOptions, currContainer);
				else if(compName.equals(UiStrings.timeLimitLabel))
					this.timeIndex = this.stepBack(index, this.timeOptions, currContainer);
			}
		}
		this.menuForm.invalidate();
	}
	/**
	 * Mirror of moveLeft using stepForward, so the value stops at the last option instead of
	 * wrapping.
	 */
	private void moveRight(){
		Widget comp = this.menuForm.getFocus();
		int index = 0;
		String compName = "";
		if(comp != null){
			compName = comp.getName();
			if(compName != null){
				ItemGroup currContainer = (ItemGroup)this.menuForm.find(compName+"CONT");
				index = ((IntValue)currContainer.getUserData()).value();
				if(compName.equals(UiStrings.gameTypeLabel))
					this.modeIndex = this.stepForward(index, this.modeOptions, currContainer);
				else if(compName.equals(UiStrings.difficultyLabel))
					this.levelIndex = this.stepForward(index, this.levelOptions, currContainer);
				else if(compName.equals(UiStrings.gridSizeLabel))
					this.sizeIndex = this.stepForward(index, this.sizeOptions, currContainer);
				else if(compName.equals(UiStrings.timeLimitLabel))
					this.timeIndex = this.stepForward(index, this.timeOptions, currContainer);
			}
		}
		this.menuForm.invalidate();
	}

	/**
	 * Keys 201 and 202 step the focused row left and right; any other key only redraws. The same
	 * constant 15278 is returned for every key.
	 */
	public int onKey(int keys){
		int handled = 15278;
		if(keys == 201)
			this.moveLeft();
		else if(keys == 202)				
			this.moveRight();
		else
			this.menuForm.invalidate();
		return handled;	
	}
	/**
	 * Moves one option forward unless already at the last one, e.g. 1 of 2 grid sizes stays 1; the
	 * returned index is stored by the caller.
	 */
	private int stepForward(int index, ItemList optionList, ItemGroup cont){
		if(index < optionList.size()-1){
			index++;
			String fullID = cont.getName();
			// Recovers the row label by cutting the container name at "CONT", so fillOptionRow can
			// rename its children the same way.
			String id = fullID.substring(0, fullID.indexOf("CONT"));
			this.fillOptionRow(cont, id, optionList, index);
		}
		return index;
	}
	/**
	 * Unlike stepForward, this wraps past the last option back to index 0 and always redraws the
	 * row.
	 */
	private int cycleNext(int index, ItemList optionList, ItemGroup cont){
		index = (index+1) % optionList.size();
		String fullID = cont.getName();
		String id = fullID.substring(0, fullID.indexOf("CONT"));
		this.fillOptionRow(cont, id, optionList, index);
		return index;
	}
	/**
	 * Moves one option back unless already at index 0, in which case the row is not redrawn and 0
	 * is returned.
	 */
	private int stepBack(int index, ItemList optionList, ItemGroup cont){
		if(index > 0){
			index--;
			String fullID = cont.getName();
			String id = fullID.substring(0, fullID.indexOf("CONT"));
			this.fillOptionRow(cont, id, optionList, index);
		}
		return index;
	}
}

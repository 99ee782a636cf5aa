package torrelor;

import com.weltalin.mitr.j2me.core.Host;

public final class SettingsScreen extends com.weltalin.mitr.j2me.core.Screen {
	private Host host; //used for screen switching and stored settings
	private PuzzleGame navigator; //game screen, shown again when settings are closed
	private com.weltalin.mitr.j2me.core.ui.Form menuForm;
	private com.weltalin.mitr.j2me.core.data.ItemList modeOptions, levelOptions, sizeOptions, timeOptions;
	private com.weltalin.mitr.j2me.core.data.Table savedSettings;
	private com.weltalin.mitr.j2me.core.ui.layout.Panel mainPanel, titleBar;
	private int modeIndex, levelIndex, sizeIndex, timeIndex, scrollOffset;

	private int indicatorWidth, labelWidth, labelAnchor, contentWidth;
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
	public SettingsScreen(Host base, PuzzleGame screen){
		super();
		scrollOffset = -100;
		indicatorWidth = 0;
		labelWidth = -100;
		labelAnchor = 1;
		contentWidth = -100;

		this.host = base;
		this.navigator = screen;

		// These statics are overwritten on every construction and shared by all instances. The
		// size and time labels are never replaced and keep their literal text.
		randomLabel = UiStrings.randomLabel;
		alwaysAskLabel = UiStrings.alwaysAskLabel;
		beginnersLabel = UiStrings.beginnerLabel;
		mediumLabel = UiStrings.mediumLabel;
		hardLabel = UiStrings.hardLabel;

		com.weltalin.mitr.j2me.core.ui.widget.Label.stringWidth("< "+alwaysAskLabel+" >", ScreenTheme.noteStyle);
		this.menuForm = new com.weltalin.mitr.j2me.core.ui.Form();
		this.modeOptions = new com.weltalin.mitr.j2me.core.data.ItemList();
		this.modeOptions.add(new com.weltalin.mitr.j2me.core.data.Text(randomLabel));
		this.modeOptions.add(new com.weltalin.mitr.j2me.core.data.Text(alwaysAskLabel));
		this.levelOptions = new com.weltalin.mitr.j2me.core.data.ItemList();
		this.levelOptions.add(new com.weltalin.mitr.j2me.core.data.Text(beginnersLabel));
		this.levelOptions.add(new com.weltalin.mitr.j2me.core.data.Text(mediumLabel));
		this.levelOptions.add(new com.weltalin.mitr.j2me.core.data.Text(hardLabel));

		this.sizeOptions = new com.weltalin.mitr.j2me.core.data.ItemList();
		this.sizeOptions.add(new com.weltalin.mitr.j2me.core.data.Text(size3x3Label));
		this.sizeOptions.add(new com.weltalin.mitr.j2me.core.data.Text(size4x4Label));
		this.timeOptions = new com.weltalin.mitr.j2me.core.data.ItemList();
		this.timeOptions.add(new com.weltalin.mitr.j2me.core.data.Text(noneLabel));
		this.timeOptions.add(new com.weltalin.mitr.j2me.core.data.Text(tenMinLabel));
		this.timeOptions.add(new com.weltalin.mitr.j2me.core.data.Text(twentyMinLabel));
		this.timeOptions.add(new com.weltalin.mitr.j2me.core.data.Text(thirtyMinLabel));
		this.timeOptions.add(new com.weltalin.mitr.j2me.core.data.Text(oneHourLabel));
		// If the host returns a stored table, it is used as is. The field indexes other than
		// modeIndex are left at 0 until buildMenu reads them.
		this.savedSettings = (com.weltalin.mitr.j2me.core.data.Table)this.host.getStored(GameConfig.settingsKey);
		this.modeIndex = 1;
		// A fresh table gets all four keys, so the casts and intValue calls in handleCommand
		// always find a box on a first run.
		if(this.savedSettings == null){
			this.savedSettings = new com.weltalin.mitr.j2me.core.data.Table();
			this.modeIndex = 1;
			this.savedSettings.put(GameConfig.typeKey, new com.weltalin.mitr.j2me.core.data.IntBox(this.modeIndex));
			this.levelIndex = 1;
			this.savedSettings.put(GameConfig.diffKey, new com.weltalin.mitr.j2me.core.data.IntBox(this.levelIndex));
			this.sizeIndex = 1;

			this.savedSettings.put(GameConfig.gridKey, new com.weltalin.mitr.j2me.core.data.IntBox(this.sizeIndex));
			this.timeIndex = 0;
			this.savedSettings.put(GameConfig.gameTimeKey, new com.weltalin.mitr.j2me.core.data.IntBox(this.timeIndex));
			this.host.store(GameConfig.settingsKey, this.savedSettings);
		}
		this.mainPanel = new com.weltalin.mitr.j2me.core.ui.layout.Panel();
		this.mainPanel.setStyle(ScreenTheme.boardStyle);
		this.indicatorWidth = 2+com.weltalin.mitr.j2me.core.ui.widget.Label.stringWidth(" > ", ScreenTheme.noteStyle);

		this.host.log(""+indicatorWidth);

		if(ScreenTheme.margin == 0){
			this.labelWidth = 5+com.weltalin.mitr.j2me.core.ui.widget.Label.stringWidth(UiStrings.difficultyLabel, ScreenTheme.boxStyle);
			this.labelAnchor = -100;
		}

		if(this.labelWidth > 0){			
			// Only reached when margin is 0, since labelWidth starts at -100. This gives
			// scrollOffset = -(101 + offsetY), so an offsetY of -31 makes it -70. That value sizes
			// mainPanel in buildMenu.
			this.scrollOffset = -100 - (ScreenTheme.offsetY + 1);
			// Worked example: scrollOffset -70, screen width 240, spacing 4 and labelWidth 50 give
			// 70*240/100 - 8 - 8 - 50 = 102. Each option row splits this width into thirds.
			this.contentWidth = -this.scrollOffset*com.weltalin.mitr.j2me.core.ui.Form.getScreenWidth()/100 - 2*ScreenTheme.spacing-8-labelWidth;
		}
		else
			this.contentWidth = com.weltalin.mitr.j2me.core.ui.Form.getScreenWidth() - 2*ScreenTheme.spacing-8;

	}
	public void buildMenu(){
		this.menuForm.removeAll();
		// The form is shown before it is filled and again once complete.
		this.host.showForm(this.menuForm);
		this.menuForm.setStyle(ScreenTheme.plainStyle);

		if(ScreenTheme.margin != 0){
			this.menuForm.setTitle(titleForm());
		}
		else{
			com.weltalin.mitr.j2me.core.ui.layout.Panel sidePanel = new com.weltalin.mitr.j2me.core.ui.layout.Panel();
			sidePanel.setSize(ScreenTheme.offsetY, -100);
			sidePanel.setStyle(ScreenTheme.backgroundStyle);
			com.weltalin.mitr.j2me.core.ui.widget.ImageView sideImage = new com.weltalin.mitr.j2me.core.ui.widget.ImageView("sidepuzzle.png");
			sideImage.setSize(-100, -100);
			sideImage.setPassive(true);
			sideImage.setStyle(ScreenTheme.sideStyle);
			sideImage.setDrawMode(-1);
			sidePanel.add(sideImage);
			this.menuForm.add(sidePanel);
		}
		this.mainPanel.removeAll();
		this.mainPanel.setStyle(ScreenTheme.boardStyle);
		this.menuForm.add(mainPanel);
		this.mainPanel.setSize(this.scrollOffset, -100);
		
		com.weltalin.mitr.j2me.core.ui.layout.Panel fakeUp = createFakeFocus();
		fakeUp.setName("fakeup");
		fakeUp.setLayout(3);
		fakeUp.setPassive(true);
		this.mainPanel.add(fakeUp);
		// Adds 20 pixels of top gap only on screens at least 400 high.
		if (com.weltalin.mitr.j2me.core.ui.Form.getScreenHeight() >= 400){
			com.weltalin.mitr.j2me.core.ui.layout.Panel fakeLine = new com.weltalin.mitr.j2me.core.ui.layout.Panel();
			fakeLine.setSize(-100, 20);
			fakeLine.setLayout(2);
			fakeLine.setPassive(true);
			mainPanel.add(fakeLine);
		}
		com.weltalin.mitr.j2me.core.ui.layout.Panel headerRow = new com.weltalin.mitr.j2me.core.ui.layout.Panel();
		headerRow.setSize(-100, ScreenTheme.lineHeight);
		headerRow.setLayout(2);
		headerRow.setPassive(true);		
		com.weltalin.mitr.j2me.core.ui.widget.Label title = new com.weltalin.mitr.j2me.core.ui.widget.Label("Settings", ScreenTheme.thumbSize, -100, 0, ScreenTheme.settingsHeaderStyle, null, null, false);
		title.setPassive(true);
		headerRow.add(title);
		mainPanel.add(headerRow);
		com.weltalin.mitr.j2me.core.ui.layout.Panel spacer = createSpace(2);
		mainPanel.add(spacer);
		
		// A missing box leaves the middle level (index 1) as the default.
		com.weltalin.mitr.j2me.core.data.IntBox savedLevel = (com.weltalin.mitr.j2me.core.data.IntBox)this.savedSettings.get(GameConfig.diffKey);
		this.levelIndex = 1;
		if(savedLevel != null)
			this.levelIndex = savedLevel.intValue();
		
		com.weltalin.mitr.j2me.core.ui.layout.Panel levelRow = createOptionRow(UiStrings.difficultyLabel, this.levelOptions, this.levelIndex);
		spacer.add(levelRow);
		com.weltalin.mitr.j2me.core.data.IntBox savedSize = (com.weltalin.mitr.j2me.core.data.IntBox)this.savedSettings.get(GameConfig.gridKey);
		this.sizeIndex = 1;
		if(savedSize != null)
			this.sizeIndex = savedSize.intValue();
		com.weltalin.mitr.j2me.core.ui.layout.Panel sizeRow = createOptionRow(UiStrings.gridSizeLabel, this.sizeOptions, this.sizeIndex);
		spacer.add(sizeRow);

		// The time limit row is left out on screens 176 wide or 208 high and smaller. The stored
		// time index then keeps its value through a save.
		if(com.weltalin.mitr.j2me.core.ui.Form.getScreenWidth() > 176 && com.weltalin.mitr.j2me.core.ui.Form.getScreenHeight() > 208){
			com.weltalin.mitr.j2me.core.data.IntBox savedTime = (com.weltalin.mitr.j2me.core.data.IntBox)this.savedSettings.get(GameConfig.gameTimeKey);
			this.timeIndex = 0;
			if(savedTime != null)
				this.timeIndex = savedTime.intValue();
			
			com.weltalin.mitr.j2me.core.ui.layout.Panel timeRow = createOptionRow(UiStrings.timeLimitLabel, this.timeOptions, this.timeIndex);
			spacer.add(timeRow);
		}
		com.weltalin.mitr.j2me.core.ui.layout.Panel fakeDown = createFakeFocus();
		fakeDown.setName("fakedown");
		fakeDown.setLayout(1);
		this.menuForm.add(fakeDown);
		
		com.weltalin.mitr.j2me.core.ui.layout.CommandBar saveBar = new com.weltalin.mitr.j2me.core.ui.layout.CommandBar(new com.weltalin.mitr.j2me.core.data.Text(UiStrings.saveLabel), UiStrings.cancelLabel);
		saveBar.setStyle(ScreenTheme.bottomStyle);
		saveBar.setTextStyle(ScreenTheme.whiteStyle);

		int keyHeight = 0;
		// The command row height comes from a host property. An unparsable value gives 40, and any
		// result below 40 is raised to 40.
		String keyDimensions = host.getProperty("tsih");
		try{
			if(keyDimensions != null && keyDimensions.length() > 0){
				keyHeight = com.weltalin.mitr.j2me.core.data.IntBox.parse(keyDimensions);
			}
		}
		catch(Exception caughtE){
			keyHeight = 40;
		}
		//the commands row is at least 40 high
		if(keyHeight < 40) keyHeight = 40;
		saveBar.setHeight(keyHeight);
		this.menuForm.add(saveBar);
		this.host.showForm(this.menuForm);
		// Focus always starts on the difficulty row, the first option row that is built.
		this.menuForm.setFocus(this.menuForm.find(UiStrings.difficultyLabel));
	}
	private com.weltalin.mitr.j2me.core.ui.layout.Panel titleForm(){
		//built once, reused on every rebuild
		if(this.titleBar == null){
			this.titleBar = new com.weltalin.mitr.j2me.core.ui.layout.Panel();
			this.titleBar.setSize(-100, ScreenTheme.titleHeight);
			this.titleBar.setStyle(ScreenTheme.backgroundStyle);
			com.weltalin.mitr.j2me.core.ui.widget.ImageView titleImage = new com.weltalin.mitr.j2me.core.ui.widget.ImageView("15puzzle-title.png");
			titleImage.setSize(-100, -100);
			titleImage.setStyle(ScreenTheme.titleStyle);
			titleImage.setPassive(true);
			this.titleBar.add(titleImage);
		}
		return this.titleBar;
	}
	private com.weltalin.mitr.j2me.core.ui.layout.Panel createFakeFocus(){
		com.weltalin.mitr.j2me.core.ui.layout.Panel fake = new com.weltalin.mitr.j2me.core.ui.layout.Panel();
		fake.setSize(-100, 1);
		fake.setAnchor(2);
		return fake;
	}
	private com.weltalin.mitr.j2me.core.ui.layout.Panel createSpace(int height){
		com.weltalin.mitr.j2me.core.ui.layout.Panel space = new com.weltalin.mitr.j2me.core.ui.layout.Panel();
		space.setSize(-100, height);
		space.setStyle(ScreenTheme.optionsStyle);
		space.setLayout(2);
		return space;
	}
	public void show(){
		host.showForm(this.menuForm);	
	}
	public void handleEvent(String compName, int eventType, com.weltalin.mitr.j2me.core.ui.widget.Component obj, int eventID){
		if(eventType == 2){
			// The 1-pixel panels at the top and bottom take focus when navigation runs past the
			// last or first row, then hand it on. This makes focus wrap around the list.
			if(compName.equals("fakedown")){
				com.weltalin.mitr.j2me.core.ui.widget.Component stressField = this.menuForm.find(UiStrings.difficultyLabel);
				if(stressField != null)
					this.menuForm.setFocus(stressField);
				
			}
			else if(compName.equals("fakeup")){
				// The time row exists only on larger screens, so wrapping upward falls back to the
				// grid size row.
				com.weltalin.mitr.j2me.core.ui.widget.Component stressField = this.menuForm.find(UiStrings.timeLimitLabel);
				if(stressField != null)
					this.menuForm.setFocus(stressField);
				else{
					stressField = this.menuForm.find(UiStrings.gridSizeLabel);
					if(stressField != null)
						this.menuForm.setFocus(stressField);
				}
			}
			this.menuForm.refresh(null);
			return;
		}else if(eventType == 8){
			host.log("fired comp name: " +compName);
			if(obj.getName().indexOf("LEFT_ARROW") > 0){
				this.moveLeft();
			}
			else if(obj.getName().indexOf("RIGHT_ARROW") != -1){ moveRight();
			}
			else if(obj.getName().indexOf("LBL") != -1){
				// Clicking the value moves to the next option and wraps at the end, unlike the
				// arrows, which stop there.
				com.weltalin.mitr.j2me.core.ui.widget.Component comp = this.menuForm.getFocused();
				int index = 0;
				String compName2 = "";
				if(comp != null){
					compName2 = comp.getName();
					if(compName2 != null){
						com.weltalin.mitr.j2me.core.ui.layout.Panel currContainer = (com.weltalin.mitr.j2me.core.ui.layout.Panel)this.menuForm.find(compName2+"CONT");
						index = ((com.weltalin.mitr.j2me.core.data.IntBox)currContainer.getData()).intValue();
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
				this.menuForm.refresh(comp);
			}
		}
	}	
	public void handleCommand(String action){
		// Cancel returns to the game without storing anything. Changes made to the fields stay in
		// this instance.
		if(action.equals(UiStrings.cancelLabel)){
			this.host.showScreen(navigator);
			navigator.resume();
		}
		else if(action.equals(UiStrings.saveLabel)){
			// These reads assume every key is present in the stored table, as the constructor
			// guarantees for a newly created one. A stored table missing a key would throw here.
			int origSize = ((com.weltalin.mitr.j2me.core.data.IntBox)this.savedSettings.get(GameConfig.gridKey)).intValue();
			int origLevel = ((com.weltalin.mitr.j2me.core.data.IntBox)this.savedSettings.get(GameConfig.diffKey)).intValue();
			int origType = ((com.weltalin.mitr.j2me.core.data.IntBox)this.savedSettings.get(GameConfig.typeKey)).intValue();
			int origTime = ((com.weltalin.mitr.j2me.core.data.IntBox)this.savedSettings.get(GameConfig.gameTimeKey)).intValue();
			this.savedSettings.put(GameConfig.typeKey, new com.weltalin.mitr.j2me.core.data.IntBox(this.modeIndex));
			this.savedSettings.put(GameConfig.diffKey, new com.weltalin.mitr.j2me.core.data.IntBox(this.levelIndex));
			this.savedSettings.put(GameConfig.gridKey, new com.weltalin.mitr.j2me.core.data.IntBox(this.sizeIndex));
			this.savedSettings.put(GameConfig.gameTimeKey, new com.weltalin.mitr.j2me.core.data.IntBox(this.timeIndex));
			// The getters below read back from host storage rather than from the fields, so the
			// store must happen before navigator.applySettings is called.
			this.host.store(GameConfig.settingsKey, this.savedSettings);
			// Only the first differing setting decides the reaction, in this order. A size change
			// restarts the game and skips applySettings. Difficulty and time changes also rebuild
			// the game menu, while a mode change alone does not.
			if(origSize != this.sizeIndex){
				navigator.resetGame(null);
				this.host.showScreen(this.navigator);
			}
			else if(origLevel != this.levelIndex){
				navigator.applySettings(this.getModeLabel(), this.getDifficultyLevel(), this.getBoardSize(), this.getTimeLimit());
				navigator.buildMenu();
				this.host.showScreen(this.navigator);
			}
			else if(origTime != this.timeIndex){
				navigator.applySettings(this.getModeLabel(), this.getDifficultyLevel(), this.getBoardSize(), this.getTimeLimit());
				navigator.buildMenu();
				this.host.showScreen(this.navigator);
			}
			else if(origType != this.modeIndex){
				navigator.applySettings(this.getModeLabel(), this.getDifficultyLevel(), this.getBoardSize(), this.getTimeLimit());
				this.host.showScreen(this.navigator);
			}
			else{
				ResultPopup p = new ResultPopup(host, null, this.menuForm);
				p.open(this, this.menuForm);
			}
		}
	}
	/**
	 * Falls back to randomLabel when nothing is stored. A stored index outside modeOptions makes
	 * elementAt fail.
	 */
	private String getModeLabel(){
		String mode = randomLabel;
		com.weltalin.mitr.j2me.core.data.Table setsNChops = (com.weltalin.mitr.j2me.core.data.Table)this.host.getStored(GameConfig.settingsKey);
		com.weltalin.mitr.j2me.core.data.IntBox modeIndex = null;
		
		if(setsNChops != null){
			modeIndex = (com.weltalin.mitr.j2me.core.data.IntBox)setsNChops.get(GameConfig.typeKey);
			if(modeIndex != null){
				mode = ((com.weltalin.mitr.j2me.core.data.Text)this.modeOptions.elementAt(modeIndex.intValue())).toString();				
			}
		}
		return mode;
	}
	private int getDifficultyLevel(){
		// This default of 2 equals 1 + the default index 1. Index 0 maps to level 1, and index 2
		// maps to level 3.
		int level = 2;
		com.weltalin.mitr.j2me.core.data.Table setsNChops = (com.weltalin.mitr.j2me.core.data.Table)this.host.getStored(GameConfig.settingsKey);
		com.weltalin.mitr.j2me.core.data.IntBox levelIndex = null;
		if(setsNChops != null){
			levelIndex = (com.weltalin.mitr.j2me.core.data.IntBox)setsNChops.get(GameConfig.diffKey);
			if(levelIndex != null)
				level = 1 + levelIndex.intValue();
		}
		return level;
	}
	private int getBoardSize(){
		// The board is 3 + index, so index 0 gives 3 and index 1 gives 4, matching the "3 x 3" and
		// "4 x 4" entries in sizeOptions.
		int size = 4;
		com.weltalin.mitr.j2me.core.data.Table setsNChops = (com.weltalin.mitr.j2me.core.data.Table)this.host.getStored(GameConfig.settingsKey);
		com.weltalin.mitr.j2me.core.data.IntBox sizeIndex = null;
		if(setsNChops != null){
			sizeIndex = (com.weltalin.mitr.j2me.core.data.IntBox)setsNChops.get(GameConfig.gridKey);
			if(sizeIndex != null){
				size = 3 + sizeIndex.intValue();
			}
		}
		return size;
	}
	private int getTimeLimit(){
		int time = 0;
		com.weltalin.mitr.j2me.core.data.Table setsNChops = (com.weltalin.mitr.j2me.core.data.Table)this.host.getStored(GameConfig.settingsKey);
		com.weltalin.mitr.j2me.core.data.IntBox timeIndex = null;
		if(setsNChops != null){
			timeIndex = (com.weltalin.mitr.j2me.core.data.IntBox)setsNChops.get(GameConfig.gameTimeKey);
			if(timeIndex != null){
				time = timeIndex.intValue();
			}
		}
		// Maps the timeOptions positions to minutes: 0 gives 999, then 1, 2, 3, 4 give 10, 20, 30,
		// 60. Any other stored index is returned unchanged.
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
	private com.weltalin.mitr.j2me.core.ui.layout.Panel createOptionRow(String optionLabel, com.weltalin.mitr.j2me.core.data.ItemList optionList, int defaultSelection){
		com.weltalin.mitr.j2me.core.ui.layout.Panel mainRow = new com.weltalin.mitr.j2me.core.ui.layout.Panel();
		mainRow.setSize(-100, ScreenTheme.barWidth);
		mainRow.setStyle(ScreenTheme.tileStyle);
		mainRow.setLayout(3);
		mainRow.setName(optionLabel);
		com.weltalin.mitr.j2me.core.ui.widget.Label title = new com.weltalin.mitr.j2me.core.ui.widget.Label(optionLabel, this.labelWidth, this.labelAnchor, ScreenTheme.margin, ScreenTheme.boxStyle, null, null, false); 
		title.setDrawMode(1);
		title.setPassive(true);
		mainRow.add(title);		
		com.weltalin.mitr.j2me.core.ui.layout.Panel contRow = new com.weltalin.mitr.j2me.core.ui.layout.Panel();
		mainRow.add(contRow);
		fillOptionRow(contRow, optionLabel, optionList, defaultSelection);
		return mainRow;		
	}

	private void fillOptionRow(com.weltalin.mitr.j2me.core.ui.layout.Panel cont, String label, com.weltalin.mitr.j2me.core.data.ItemList optionList, int currSetting){
		cont.removeAll();
		// currSetting must be a valid index into optionList, or elementAt fails. A stored value
		// outside the list breaks building the row.
		com.weltalin.mitr.j2me.core.data.Text currentChoice = (com.weltalin.mitr.j2me.core.data.Text)optionList.elementAt(currSetting);
		int indicatorCharHeight = com.weltalin.mitr.j2me.core.ui.widget.Label.fontHeight(ScreenTheme.noteStyle);
		// The row height left for the arrows and value is the row height minus one line of the
		// note font.
		int fontSize = ScreenTheme.barWidth - indicatorCharHeight;
		// Arrows and value share the width in equal thirds, for example 102 gives 34 each. Integer
		// division drops any remainder.
		int indicatorWidth =  (this.contentWidth)/3;
		int optionWidth = (this.contentWidth)/3;
		
		String optionLabel = currentChoice.toString();
		cont.setSize(this.contentWidth, fontSize);
		// Row names follow a fixed pattern: the row is named by the label, this container by
		// label+"CONT", and the arrows by label+"LEFT_ARROW"/"RIGHT_ARROW". stepForward, stepBack
		// and cycleNext find the label again by cutting at the first "CONT", so a label must not
		// itself contain "CONT".
		cont.setName(label + "CONT");
		// The container data is the single record of the shown index. Arrow and label clicks read
		// it back instead of the fields.
		cont.setData(new com.weltalin.mitr.j2me.core.data.IntBox(currSetting));
		cont.setPassive(true);
		com.weltalin.mitr.j2me.core.ui.widget.Label leftArrow = new com.weltalin.mitr.j2me.core.ui.widget.Label("", indicatorWidth, fontSize, 0, ScreenTheme.noteStyle, new com.weltalin.mitr.j2me.core.data.IntBox(currSetting), label+"LEFT_ARROW", false);
		leftArrow.setDrawMode(1);
		leftArrow.setPassive(true);
		cont.add(leftArrow);
		// The arrow text appears only when a move in that direction is possible, so an edge option
		// shows an empty cell.
		if(currSetting > 0){
			leftArrow.setAnchor(8);
			leftArrow.setText(" < ");
		}
		com.weltalin.mitr.j2me.core.ui.widget.Label label1 = new com.weltalin.mitr.j2me.core.ui.widget.Label(optionLabel, optionWidth, fontSize, 0, ScreenTheme.noteStyle, new com.weltalin.mitr.j2me.core.data.IntBox(currSetting), label+"LBL", false);
		label1.setAnchor(8);
		label1.setDrawMode(1);
		label1.setPassive(true);
		cont.add(label1);
		com.weltalin.mitr.j2me.core.ui.widget.Label rightArrow = new com.weltalin.mitr.j2me.core.ui.widget.Label("", indicatorWidth, fontSize, 0, ScreenTheme.noteStyle, new com.weltalin.mitr.j2me.core.data.IntBox(currSetting), label + "RIGHT_ARROW", false);
		rightArrow.setDrawMode(1);
		rightArrow.setPassive(true);
		cont.add(rightArrow);
		if(currSetting < optionList.size()-1){
			rightArrow.setAnchor(8);
			rightArrow.setText(" > ");
		}
	}
	private void moveLeft(){
		host.log("Mouse left");
		com.weltalin.mitr.j2me.core.ui.widget.Component comp = this.menuForm.getFocused();
		int index = 0;
		String compName = "";
		if(comp != null){
			compName = comp.getName();
			if(compName != null){
				com.weltalin.mitr.j2me.core.ui.layout.Panel currContainer = (com.weltalin.mitr.j2me.core.ui.layout.Panel)this.menuForm.find(compName+"CONT");
				index = ((com.weltalin.mitr.j2me.core.data.IntBox)currContainer.getData()).intValue();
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
		this.menuForm.refresh(comp);
	}
	private void moveRight(){
		com.weltalin.mitr.j2me.core.ui.widget.Component comp = this.menuForm.getFocused();
		int index = 0;
		String compName = "";
		if(comp != null){
			compName = comp.getName();
			if(compName != null){
				com.weltalin.mitr.j2me.core.ui.layout.Panel currContainer = (com.weltalin.mitr.j2me.core.ui.layout.Panel)this.menuForm.find(compName+"CONT");
				index = ((com.weltalin.mitr.j2me.core.data.IntBox)currContainer.getData()).intValue();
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
		this.menuForm.refresh(comp);
	}

	public int handleKey(int keys){
		// Every key is reported as handled with this fixed value. Keys 201 and 202 step the
		// focused row, and all other keys only refresh the form.
		int handled = 15278;
		if(keys == 201)
			this.moveLeft();
		else if(keys == 202)				
			this.moveRight();
		else
			this.menuForm.refresh(null);
		return handled;	
	}
	private int stepForward(int index, com.weltalin.mitr.j2me.core.data.ItemList optionList, com.weltalin.mitr.j2me.core.ui.layout.Panel cont){
		// Stops at the last option without rebuilding the row. Right key presses there leave the
		// index unchanged.
		if(index < optionList.size()-1){
			index++;
			String fullID = cont.getName();
			String id = fullID.substring(0, fullID.indexOf("CONT"));
			this.fillOptionRow(cont, id, optionList, index);
		}
		return index;
	}
	private int cycleNext(int index, com.weltalin.mitr.j2me.core.data.ItemList optionList, com.weltalin.mitr.j2me.core.ui.layout.Panel cont){
		// Wraps around: with three levels, index 2 goes to 0.
		index = (index+1) % optionList.size();
		String fullID = cont.getName();
		String id = fullID.substring(0, fullID.indexOf("CONT"));
		this.fillOptionRow(cont, id, optionList, index);
		return index;
	}
	private int stepBack(int index, com.weltalin.mitr.j2me.core.data.ItemList optionList, com.weltalin.mitr.j2me.core.ui.layout.Panel cont){
		// Stops at 0 and leaves the row as it is.
		if(index > 0){
			index--;
			String fullID = cont.getName();
			String id = fullID.substring(0, fullID.indexOf("CONT"));
			this.fillOptionRow(cont, id, optionList, index);
		}
		return index;
	}
}

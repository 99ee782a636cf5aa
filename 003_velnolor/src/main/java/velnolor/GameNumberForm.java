package velnolor;

import javax.microedition.lcdui.TextField;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.engine.ScreenController;
import com.weltalin.mitr.j2me.engine.data.IntValue;
import com.weltalin.mitr.j2me.engine.data.StringValue;
import com.weltalin.mitr.j2me.engine.ui.Panel;

public final class GameNumberForm extends ScreenController {
	private ScreenFactory factory;
	private Panel rootPanel, container;
	private com.weltalin.mitr.j2me.engine.data.ValueList screenGroup;
	private com.weltalin.mitr.j2me.engine.ui.StyleBuilder attributes;
	private com.weltalin.mitr.j2me.engine.ui.layout.Box resultPanel;
	private com.weltalin.mitr.j2me.engine.ui.widget.TextInput gameField;
	private AppScreen display;
	
	private int labelWidth, sourceMode;
		
	public GameNumberForm(ScreenFactory factory) {
		this.factory = factory;
		display = factory.getDisplay();
	}
	public final void setContainer(Panel container) {
		this.container = container;
	}
	/**
	 * Builds the frame shared by every state of this form: the outer container and this form's
	 * panel are grouped so show() paints both, followed by a command bar that offers only "Back".
	 * setContainer must run first, or the group holds a null container.
	 */
	public final void buildUi() {
		rootPanel = new Panel();
		
		screenGroup = new com.weltalin.mitr.j2me.engine.data.ValueList();
		screenGroup.add(this.container);
		screenGroup.add(rootPanel);
		
		attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
		attributes.putString(19,"black-tile.png");
		attributes.putInt(21,1);
		attributes.putInt(8,MenuLayout.rootPaddingTop);
		attributes.putInt(10,MenuLayout.rootPaddingBottom);
		rootPanel.setStyle(attributes.build());
		rootPanel.setEnabled(true);
		
		com.weltalin.mitr.j2me.engine.ui.layout.CommandBar barField = new com.weltalin.mitr.j2me.engine.ui.layout.CommandBar(null,"Back");
		
		attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
		attributes.putString(19,"menu-bg.png");
		attributes.putInt(1,0xffffff);
		barField.setStyle(attributes.build());
		barField.setSize(-100,MenuLayout.commandBarHeight);
		
		attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
		attributes.putInt(2,0);
		attributes.putInt(5,0xffffff);
		attributes.putInt(4,0);
		attributes.putInt(17,1);
		attributes.putInt(0,0xffffff);
		attributes.putInt(1,0xffffff);
		barField.setItemStyle(attributes.build());
		rootPanel.add(barField);		
	}
	/**
	 * Adds the header, the message area, the prompt, the numeric field and the submit button to
	 * the panel made by buildUi, so buildUi must run first. Each call adds another full set of
	 * rows.
	 */
	public final void buildNumberForm() {		
		attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
		if(Panel.getScreenWidth() >= 320)
			attributes.putString(19,"game-no-txt1.png");
		else
			attributes.putString(19,"game-no-txt.png");
		com.weltalin.mitr.j2me.engine.ui.layout.Box headerGroup = new com.weltalin.mitr.j2me.engine.ui.layout.Box(-100,MenuLayout.headerHeight,2,attributes.build(),null,"");
		headerGroup.setVisible(true);
		rootPanel.add(headerGroup);		
		
		// The message area is as tall as the header image plus the message spacing, so showing an
		// error does not shift the rows below it.
		int titleHeight = com.weltalin.mitr.j2me.engine.ui.widget.Label.getHeight(attributes.build());
		resultPanel = new com.weltalin.mitr.j2me.engine.ui.layout.Box(-100,titleHeight + MenuLayout.messageSpacing,2,null,null,"");
		resultPanel.setVisible(true);
		rootPanel.add(resultPanel);		
		
		attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
		attributes.putInt(15,1);
		attributes.putInt(16,2);
		attributes.putInt(1,0xffffff);
		com.weltalin.mitr.j2me.engine.ui.widget.Label nameField = new com.weltalin.mitr.j2me.engine.ui.widget.Label("Please enter Game No.",-100,5,2,attributes.build(),null,null,true);
		nameField.setVisible(true);
		rootPanel.add(nameField);
		
		// On screens from 128 up to 175 wide the field is sized to the shorter text "Please enter
		// Game", so it stays narrower than the full prompt.
		if(Panel.getScreenWidth() >= 128 && Panel.getScreenWidth() < 176)
			labelWidth = com.weltalin.mitr.j2me.engine.ui.widget.Label.getTextWidth("Please enter Game", attributes.build());
		else
			labelWidth = com.weltalin.mitr.j2me.engine.ui.widget.Label.getTextWidth("Please enter Game No.", attributes.build());
		
		int height = com.weltalin.mitr.j2me.engine.ui.widget.Label.getHeight(attributes.build());
		
		attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
		// Centres the input under the prompt. Example: on a 240 wide screen with a 180 wide label,
		// spacing is (240 - 180) / 2 = 30 on each side.
		int spacing = (Panel.getScreenWidth() - labelWidth) / 2;
		attributes.putInt(6,spacing);
		attributes.putInt(7,spacing);
		com.weltalin.mitr.j2me.engine.ui.layout.Box fieldGroup = new com.weltalin.mitr.j2me.engine.ui.layout.Box(-100,height + 4,2,attributes.build(),null,null);
		fieldGroup.setVisible(true);
		rootPanel.add(fieldGroup);
		
		attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
		attributes.putInt(16,2);
		attributes.putInt(6,2);
		gameField = new com.weltalin.mitr.j2me.engine.ui.widget.TextInput("",labelWidth,height + 4,1,attributes.build(),null,"textfield",false,TextField.NUMERIC,false);
		gameField.setKeyCode(14);
		gameField.setCommandLabel("Submit");
		fieldGroup.addChild(gameField);

		attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
		attributes.putString(19,"btn.png");
		attributes.putString(20,"btn-focus.png");
		com.weltalin.mitr.j2me.engine.ui.layout.Box selectGroup = new com.weltalin.mitr.j2me.engine.ui.layout.Box(-100, MenuLayout.buttonHeight,1,attributes.build(),null,"Button");
		selectGroup.setKeyCode(11);
		selectGroup.setCommandLabel("Select");
		selectGroup.setVisible(true);
		rootPanel.add(selectGroup);		
		
		// Screens 176 or more wide get the submit image, and narrower ones get a small text label
		// inside the same "Button" box.
		if(Panel.getScreenWidth() >= 176) {
			attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
			attributes.putString(19,"submit.png");
			attributes.putString(20,"submit.png");
			com.weltalin.mitr.j2me.engine.ui.layout.Box buttonGroup = new com.weltalin.mitr.j2me.engine.ui.layout.Box(-100, MenuLayout.buttonHeight,0,attributes.build(),null,null);
			buttonGroup.setVisible(true);
			selectGroup.addChild(buttonGroup);
		} else {
			attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
			attributes.putInt(4,0xffffff);
			attributes.putInt(1,0xffffff);
			attributes.putInt(12,com.weltalin.mitr.common.ui.Fonts.small);
			attributes.putInt(15,1);
			attributes.putInt(16,2);
			com.weltalin.mitr.j2me.engine.ui.widget.Label buttonField = new com.weltalin.mitr.j2me.engine.ui.widget.Label("Submit",-100, MenuLayout.buttonHeight,0,attributes.build(),"",null,true);
			buttonField.setVisible(true);
			selectGroup.addChild(buttonField);
		}
	}
	public final void setSourceMode(int mode) {
		sourceMode = mode;
	}
	/**
	 * Only event type 8 from "Button" or "textfield" validates the entry, and type 4 clears any
	 * shown error. A valid entry is saved under "Number" and opens the puzzle screen in mode 1.
	 * Any other entry puts the invalid game message in the message area, which is cleared first so
	 * at most one error shows.
	 */
	public final void handleEvent(String componentName, int eventType, com.weltalin.mitr.j2me.engine.ui.widget.Widget handler, int action) {
		if(eventType == 8) {
			if(componentName.equals("Button")) {
				// The result of this parse is discarded, and only the checks below decide the
				// outcome.
				IntValue.parse(gameField.getText().trim());
				if(gameField.getText().trim().equals("")) {
					resultPanel.clear();
					this.attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
					this.attributes.putInt(15,1);
					this.attributes.putInt(16,2);
					this.attributes.putInt(1,0xe50000);
					com.weltalin.mitr.j2me.engine.ui.widget.Label label = new com.weltalin.mitr.j2me.engine.ui.widget.Label(Messages.invalidGameMessage,-100,5,2,this.attributes.build(),null,null,false);
					label.setVisible(true);
					resultPanel.addChild(label);
				// a game number is a level letter (e, h or m) followed by a number from 1 to 100
				} else if(gameField.getText().charAt(0) == 'e' || gameField.getText().charAt(0) == 'E' || gameField.getText().charAt(0) == 'h' || gameField.getText().charAt(0) == 'H' || gameField.getText().charAt(0) == 'm' || gameField.getText().charAt(0) == 'M') {
					// Everything after the first character must parse to a number from 1 to 100.
					// For example "h25" gives 25 and is accepted, while "m0" and "e101" are
					// rejected.
					String number = gameField.getText().substring(1);
					PuzzleScreen gameScreen = null;
					int gameNumber = IntValue.parse(number);
					// The saved value is the raw field text, untrimmed and with its original case
					// for the letter.
					if(gameNumber <= 100 && gameNumber > 0) {
						display.saveData("Number", new StringValue(gameField.getText()));
						gameScreen = factory.getResultScreen();
						gameScreen.setMode(1);
						gameScreen.startNewGame();
						gameScreen.showGameNumber();
						display.setParent(gameScreen);
					} else {
						resultPanel.clear();
						this.attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
						this.attributes.putInt(15,1);
						this.attributes.putInt(16,2);
						this.attributes.putInt(1,0xe50000);
						com.weltalin.mitr.j2me.engine.ui.widget.Label label = new com.weltalin.mitr.j2me.engine.ui.widget.Label(Messages.invalidGameMessage,-100,5,2,this.attributes.build(),null,null,false);
						label.setVisible(true);
						resultPanel.addChild(label);
					}
				} else {
					resultPanel.clear();
					this.attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
					this.attributes.putInt(15,1);
					this.attributes.putInt(16,2);
					this.attributes.putInt(1,0xe50000);
					com.weltalin.mitr.j2me.engine.ui.widget.Label label = new com.weltalin.mitr.j2me.engine.ui.widget.Label(Messages.invalidGameMessage,-100,5,2,this.attributes.build(),null,null,false);
					label.setVisible(true);
					resultPanel.addChild(label);
				}
			} else if(componentName.equals("textfield")) {
				// The textfield path first needs the whole trimmed text to parse to 0 through 100,
				// and only then applies the same letter-and-number rule as the button.
				int enteredNumber = IntValue.parse(gameField.getText().trim());
				PuzzleScreen gameScreen = null;
				if(enteredNumber <= 100 && enteredNumber >= 0) {
					if(gameField.getText().trim().equals("")) {
						resultPanel.clear();
						this.attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
						this.attributes.putInt(15,1);
						this.attributes.putInt(16,2);
						this.attributes.putInt(1,0xe50000);
						com.weltalin.mitr.j2me.engine.ui.widget.Label label = new com.weltalin.mitr.j2me.engine.ui.widget.Label(Messages.invalidGameMessage,-100,5,2,this.attributes.build(),null,null,false);
						label.setVisible(true);
						resultPanel.addChild(label);
					} else if(gameField.getText().charAt(0) == 'e' || gameField.getText().charAt(0) == 'E' || gameField.getText().charAt(0) == 'h' || gameField.getText().charAt(0) == 'H' || gameField.getText().charAt(0) == 'm' || gameField.getText().charAt(0) == 'M') {
						String number1 = gameField.getText().substring(1);
						int gameNumber = IntValue.parse(number1);
						if(gameNumber <= 100 && gameNumber > 0) {
							display.saveData("Number", new StringValue(gameField.getText()));
							gameScreen = factory.getResultScreen();
							gameScreen.setMode(1);
							gameScreen.startNewGame();
							gameScreen.showGameNumber();
							display.setParent(gameScreen);
						} else {
							resultPanel.clear();
							this.attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
							this.attributes.putInt(15,1);
							this.attributes.putInt(16,2);
							this.attributes.putInt(1,0xe50000);
							com.weltalin.mitr.j2me.engine.ui.widget.Label label = new com.weltalin.mitr.j2me.engine.ui.widget.Label(Messages.invalidGameMessage,-100,5,2,this.attributes.build(),null,null,false);
							label.setVisible(true);
							resultPanel.addChild(label);
						}						
					} else {
						resultPanel.clear();
						this.attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
						this.attributes.putInt(15,1);
						this.attributes.putInt(16,2);
						this.attributes.putInt(1,0xe50000);
						com.weltalin.mitr.j2me.engine.ui.widget.Label label = new com.weltalin.mitr.j2me.engine.ui.widget.Label(Messages.invalidGameMessage,-100,5,2,this.attributes.build(),null,null,false);
						label.setVisible(true);
						resultPanel.addChild(label);
					}
				} else {
					resultPanel.clear();
					this.attributes = new com.weltalin.mitr.j2me.engine.ui.StyleBuilder();
					this.attributes.putInt(15,1);
					this.attributes.putInt(16,2);
					this.attributes.putInt(1,0xe50000);
					com.weltalin.mitr.j2me.engine.ui.widget.Label label = new com.weltalin.mitr.j2me.engine.ui.widget.Label(Messages.invalidGameMessage,-100,5,2,this.attributes.build(),null,null,false);
					label.setVisible(true);
					resultPanel.addChild(label);
				}
			}
		} else if(eventType == 4) {
			resultPanel.clear();
		}
	}	
	/**
	 * Returns a different code while the text field has focus than for any other focused item, and
	 * matches getDefaultCode otherwise.
	 */
	public final int getFocusedCode() {
		if(rootPanel.getFocused() == gameField)
			return -23891;
		else return 15278;
	}
	public final int getDefaultCode() {
		return 15278;
	}
	public final void show() {
		display.paint(screenGroup);
	}
	/**
	 * "Back" returns to the "playnumber" entry of the menu screen when sourceMode is 1, and of the
	 * home screen otherwise. "Submit" saves the text without the checks in handleEvent and does
	 * not set the puzzle mode.
	 */
	public final void onCommand(String buttonName) {
		if(buttonName.equals("Back")) {
			if(sourceMode == 1) {
				MenuScreen playNumberMenu = factory.getMenuScreen();
				playNumberMenu.buildMenu();
				playNumberMenu.navigateTo("playnumber");
				display.setParent(playNumberMenu);					
			} else {
				MainMenu mainMenu = factory.getHomeScreen();
				mainMenu.buildScreens();
				mainMenu.navigate("playnumber");
				display.setParent(mainMenu);
			}
			// Runs after the menu switch, on the "Number" key that a successful submit saves.
			display.saveString("Number");
		} else if(buttonName.equals("Submit")) {
			display.saveData("Number", new StringValue(gameField.getText()));
			PuzzleScreen gameScreen = factory.getResultScreen();
			gameScreen.startNewGame();			
			gameScreen.showGameNumber();
			display.setParent(gameScreen);
		}
	}
}

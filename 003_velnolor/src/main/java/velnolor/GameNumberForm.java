/*
 * Implements the game-number entry screen: it reads a typed game number, checks it, and then
 * either opens the puzzle screen or shows a red error line. The order of calls is setContainer,
 * buildUi, buildNumberForm, then reset to put the page group on the display. After that, onStatus
 * reacts to events from the components named "Button" and "textfield", and onError reacts to the
 * command-bar names "Back" and "Submit". The resultPanel row holds the current error message, and
 * the attributes field is a scratch builder that each step replaces. A number that passes the
 * checks is saved under "Number" before the puzzle screen is shown.
 */
package velnolor;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.platform.graphics.Fonts2;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import javax.microedition.lcdui.TextField;
import com.weltalin.mitr.j2me.textfield.TextInputField;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;

public final class GameNumberForm extends BaseHandler {
	private ScreenFactory factory;
	/**
	 * rootPanel is this form's own page; container is the outer page passed to setContainer, and
	 * both are shown together by reset.
	 */
	private Page rootPanel, container;
	private ItemList screenGroup;
	/**
	 * Scratch style builder: each build step and each error message replaces it with a new
	 * AttributeSet, so no style carries over between widgets.
	 */
	private AttributeSet attributes;
	/**
	 * Row under the header that holds at most one error label; it is cleared before each new
	 * message and on event type 4.
	 */
	private ItemGroup resultPanel;
	private TextInputField gameField;
	private AppScreen display;
	
	/**
	 * labelWidth is the pixel width of the prompt text, reused as the input field's width and to
	 * center it. sourceMode picks the screen that "Back" returns to.
	 */
	private int labelWidth, sourceMode;
		
	public GameNumberForm(ScreenFactory factory) {
		this.factory = factory;
		// Cached so that reset, onStatus and onError can switch the display without going through
		// the factory again.
		display = factory.getDisplay();
	}
	public final void setContainer(Page container) {
		this.container = container;
	}
	/**
	 * Builds the frame shared by every state of this form: the outer container and this form's
	 * panel are grouped so reset() shows both, followed by a command bar that offers only "Back".
	 * setContainer must run first, or the group holds a null container.
	 */
	public final void buildUi() {
		rootPanel = new Page();
		
		screenGroup = new ItemList();
		screenGroup.add(this.container);
		screenGroup.add(rootPanel);
		
		attributes = new AttributeSet();
		attributes.set(19,"black-tile.png");
		attributes.set(21,1);
		attributes.set(8,MenuLayout.rootPaddingTop);
		attributes.set(10,MenuLayout.rootPaddingBottom);
		rootPanel.setStyle(attributes.build());
		rootPanel.setModal(true);
		
		ContextMenu barField = new ContextMenu(null,"Back");
		
		attributes = new AttributeSet();
		attributes.set(19,"menu-bg.png");
		attributes.set(1,0xffffff);
		barField.setStyle(attributes.build());
		barField.setMinSize(-100,MenuLayout.menuBarHeight);
		
		attributes = new AttributeSet();
		attributes.set(2,0);
		attributes.set(5,0xffffff);
		attributes.set(4,0);
		attributes.set(17,1);
		attributes.set(0,0xffffff);
		attributes.set(1,0xffffff);
		barField.setCallback(attributes.build());
		rootPanel.setMenu(barField);		
	}
	public final void buildNumberForm() {		
		attributes = new AttributeSet();
		// Screens at least 320 pixels wide get the larger header image.
		if(Page.getWidth() >= 320)
			attributes.set(19,"game-no-txt1.png");
		else
			attributes.set(19,"game-no-txt.png");
		ItemGroup headerGroup = new ItemGroup(-100,MenuLayout.headerHeight,2,attributes.build(),null,"");
		headerGroup.setTransparent(true);
		rootPanel.add(headerGroup);		
		
		// Measured with the header's attributes, which hold only an image at this point; the
		// result row is one line high plus MenuLayout.messageSpacing, so one error line fits.
		int titleHeight = TextComponent.lineHeight(attributes.build());
		resultPanel = new ItemGroup(-100,titleHeight + MenuLayout.messageSpacing,2,null,null,"");
		resultPanel.setTransparent(true);
		rootPanel.add(resultPanel);		
		
		attributes = new AttributeSet();
		attributes.set(15,1);
		attributes.set(16,2);
		attributes.set(1,0xffffff);
		TextComponent nameField = new TextComponent("Please enter Game No.",-100,5,2,attributes.build(),null,null,true);
		nameField.setTransparent(true);
		rootPanel.add(nameField);
		
		// On widths from 128 to 175 the width comes from the shorter text "Please enter Game", so
		// the input field is narrower there than the full prompt.
		if(Page.getWidth() >= 128 && Page.getWidth() < 176)
			labelWidth = TextComponent.getTextWidth("Please enter Game", attributes.build());
		else
			labelWidth = TextComponent.getTextWidth("Please enter Game No.", attributes.build());
		
		int height = TextComponent.lineHeight(attributes.build());
		
		attributes = new AttributeSet();
		// Half of the width left beside the field goes on each side: for example, a 240-pixel
		// screen with labelWidth 160 gives 40, stored under keys 6 and 7 of the group's style.
		int spacing = (Page.getWidth() - labelWidth) / 2;
		attributes.set(6,spacing);
		attributes.set(7,spacing);
		ItemGroup fieldGroup = new ItemGroup(-100,height + 4,2,attributes.build(),null,null);
		fieldGroup.setTransparent(true);
		rootPanel.add(fieldGroup);
		
		attributes = new AttributeSet();
		attributes.set(16,2);
		attributes.set(6,2);
		// Named "textfield", so its events reach onStatus under that name; it is labelWidth wide
		// and height + 4 high to fill its group, and it takes TextField.NUMERIC input.
		gameField = new TextInputField("",labelWidth,height + 4,1,attributes.build(),null,"textfield",false,TextField.NUMERIC,false,-1);
		gameField.setEventFlags(14);
		gameField.setStyleName("Submit");
		fieldGroup.addChild(gameField);

		attributes = new AttributeSet();
		attributes.set(19,"btn.png");
		attributes.set(20,"btn-focus.png");
		// Named "Button", so activating this group reaches the "Button" branch of onStatus.
		ItemGroup selectGroup = new ItemGroup(-100, MenuLayout.buttonHeight,1,attributes.build(),null,"Button");
		selectGroup.setEventFlags(11);
		selectGroup.setStyleName("Select");
		selectGroup.setTransparent(true);
		rootPanel.add(selectGroup);		
		
		// Screens at least 176 pixels wide show the submit image; narrower ones show a small-font
		// "Submit" text label instead.
		if(Page.getWidth() >= 176) {
			attributes = new AttributeSet();
			attributes.set(19,"submit.png");
			attributes.set(20,"submit.png");
			ItemGroup buttonGroup = new ItemGroup(-100, MenuLayout.buttonHeight,0,attributes.build(),null,null);
			buttonGroup.setTransparent(true);
			selectGroup.addChild(buttonGroup);
		} else {
			attributes = new AttributeSet();
			attributes.set(4,0xffffff);
			attributes.set(1,0xffffff);
			attributes.set(12,Fonts2.smallSize);
			attributes.set(15,1);
			attributes.set(16,2);
			TextComponent buttonField = new TextComponent("Submit",-100, MenuLayout.buttonHeight,0,attributes.build(),"",null,true);
			buttonField.setTransparent(true);
			selectGroup.addChild(buttonField);
		}
	}
	public final void setSourceMode(int mode) {
		sourceMode = mode;
	}
	/**
	 * Event type 8 on "Button" or "textfield" runs the checks, and event type 4 clears the error
	 * row. Input passes when it starts with e, h or m in either case and the rest parses to 1
	 * through 100. Passing input is saved, puts the puzzle screen into mode 1, starts a new game,
	 * shows the number and makes that screen the target; any other input shows
	 * Messages.invalidGameMessage in red.
	 */
	public final void onStatus(String componentName, int eventType, Widget handler, int action) {
		if(eventType == 8) {
			if(componentName.equals("Button")) {
				IntValue.parse(gameField.getText().trim());
				// The empty test comes before charAt(0), so empty text never reaches charAt.
				// charAt and substring use the untrimmed text, so " e5" passes the empty test but
				// fails the letter check.
				if(gameField.getText().trim().equals("")) {
					resultPanel.clearItems();
					this.attributes = new AttributeSet();
					this.attributes.set(15,1);
					this.attributes.set(16,2);
					// 0xe50000 is the red used for every error label on this form.
					this.attributes.set(1,0xe50000);
					TextComponent label = new TextComponent(Messages.invalidGameMessage,-100,5,2,this.attributes.build(),null,null,false);
					label.setTransparent(true);
					resultPanel.addChild(label);
				// a game number is a level letter (e, h or m) followed by a number from 1 to 100
				} else if(gameField.getText().charAt(0) == 'e' || gameField.getText().charAt(0) == 'E' || gameField.getText().charAt(0) == 'h' || gameField.getText().charAt(0) == 'H' || gameField.getText().charAt(0) == 'm' || gameField.getText().charAt(0) == 'M') {
					// Drops the leading letter: "H42" leaves "42", which parses to 42 and is in
					// range, while "e0" and "m101" fall to the error branch.
					String number = gameField.getText().substring(1);
					PuzzleScreen gameScreen = null;
					int gameNumber = IntValue.parse(number);
					if(gameNumber <= 100 && gameNumber > 0) {
						// The full text, including the letter, is stored under "Number".
						display.saveData("Number", new StringValue(gameField.getText()));
						gameScreen = factory.getResultScreen();
						gameScreen.setMode(1);
						gameScreen.startNewGame();
						gameScreen.showGameNumber();
						display.setTarget(gameScreen);
					} else {
						resultPanel.clearItems();
						this.attributes = new AttributeSet();
						this.attributes.set(15,1);
						this.attributes.set(16,2);
						this.attributes.set(1,0xe50000);
						TextComponent label = new TextComponent(Messages.invalidGameMessage,-100,5,2,this.attributes.build(),null,null,false);
						label.setTransparent(true);
						resultPanel.addChild(label);
					}
				} else {
					resultPanel.clearItems();
					this.attributes = new AttributeSet();
					this.attributes.set(15,1);
					this.attributes.set(16,2);
					this.attributes.set(1,0xe50000);
					TextComponent label = new TextComponent(Messages.invalidGameMessage,-100,5,2,this.attributes.build(),null,null,false);
					label.setTransparent(true);
					resultPanel.addChild(label);
				}
			} else if(componentName.equals("textfield")) {
				// This branch first requires the whole trimmed text to parse into 0 through 100.
				// The letter check and the 1 through 100 check on the rest then follow, so input
				// must pass both to open a game.
				int enteredNumber = IntValue.parse(gameField.getText().trim());
				PuzzleScreen gameScreen = null;
				if(enteredNumber <= 100 && enteredNumber >= 0) {
					if(gameField.getText().trim().equals("")) {
						resultPanel.clearItems();
						this.attributes = new AttributeSet();
						this.attributes.set(15,1);
						this.attributes.set(16,2);
						this.attributes.set(1,0xe50000);
						TextComponent label = new TextComponent(Messages.invalidGameMessage,-100,5,2,this.attributes.build(),null,null,false);
						label.setTransparent(true);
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
							display.setTarget(gameScreen);
						} else {
							resultPanel.clearItems();
							this.attributes = new AttributeSet();
							this.attributes.set(15,1);
							this.attributes.set(16,2);
							this.attributes.set(1,0xe50000);
							TextComponent label = new TextComponent(Messages.invalidGameMessage,-100,5,2,this.attributes.build(),null,null,false);
							label.setTransparent(true);
							resultPanel.addChild(label);
						}						
					} else {
						resultPanel.clearItems();
						this.attributes = new AttributeSet();
						this.attributes.set(15,1);
						this.attributes.set(16,2);
						this.attributes.set(1,0xe50000);
						TextComponent label = new TextComponent(Messages.invalidGameMessage,-100,5,2,this.attributes.build(),null,null,false);
						label.setTransparent(true);
						resultPanel.addChild(label);
					}
				} else {
					resultPanel.clearItems();
					this.attributes = new AttributeSet();
					this.attributes.set(15,1);
					this.attributes.set(16,2);
					this.attributes.set(1,0xe50000);
					TextComponent label = new TextComponent(Messages.invalidGameMessage,-100,5,2,this.attributes.build(),null,null,false);
					label.setTransparent(true);
					resultPanel.addChild(label);
				}
			}
		} else if(eventType == 4) {
			// Event type 4 removes any error shown, leaving the row empty.
			resultPanel.clearItems();
		}
	}	
	/**
	 * Returns -23891 while the input field has focus and 15278 otherwise.
	 */
	public final int onPause() {
		if(rootPanel.getFocus() == gameField)
			return -23891;
		else return 15278;
	}
	public final int onResume() {
		return 15278;
	}
	public final void reset() {
		// Shows screenGroup, that is the container followed by rootPanel; buildUi must have run
		// first.
		display.setPages(screenGroup);
	}
	/**
	 * "Back" returns to the "playnumber" entry of the menu screen when sourceMode is 1, and of the
	 * home screen otherwise. "Submit" saves the text without the checks in onStatus and does
	 * not set the puzzle mode.
	 */
	public final void onError(String buttonName) {
		if(buttonName.equals("Back")) {
			if(sourceMode == 1) {
				MenuScreen playNumberMenu = factory.getMenuScreen();
				playNumberMenu.buildScreen();
				playNumberMenu.navigateTo("playnumber");
				display.setTarget(playNumberMenu);					
			} else {
				MainMenu mainMenu = factory.getHomeScreen();
				mainMenu.buildScreens();
				mainMenu.navigate("playnumber");
				display.setTarget(mainMenu);
			}
			// Runs after either return path has made its screen the target.
			display.saveString("Number");
		} else if(buttonName.equals("Submit")) {
			// Stores the text without the letter and range checks that onStatus applies.
			display.saveData("Number", new StringValue(gameField.getText()));
			PuzzleScreen gameScreen = factory.getResultScreen();
			gameScreen.startNewGame();			
			gameScreen.showGameNumber();
			display.setTarget(gameScreen);
		}
	}
}

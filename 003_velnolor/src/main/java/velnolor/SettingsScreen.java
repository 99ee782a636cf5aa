/*
 * Lets the player pick one of three difficulty levels from radio-style rows and saves the choice.
 * buildScreen restores the saved row from the "RadioButton" record. It then builds the page: a
 * Levels caption, three rows that each hold a selectable button and a label, and a save button
 * whose form depends on screen width. Last, it focuses the selected row. onStatus reacts to
 * component events: choosing a row moves the mark image and updates selectedValue, difficulty and
 * difficultyIndex, and the save button writes the "Level" and "RadioButton" records before
 * returning to the menu screen. These three selection fields must stay in step, because
 * buildScreen, onStatus and the save all read them.
 */
package velnolor;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.platform.graphics.Fonts2;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;

public final class SettingsScreen extends BaseHandler
{
	private Page form;

	private AttributeSet styleBuilder;

	/**
	 * One focusable button per level, indexed 0 for easy, 1 for medium and 2 for hard. The chosen
	 * button holds its radioMarks entry as a child.
	 */
	private ItemGroup[] radioButtons;

	/**
	 * Mark images shown inside the chosen button. onStatus replaces the entry for a newly chosen
	 * row.
	 */
	private ItemGroup[] radioMarks;

	private ScreenFactory midlet;

	/**
	 * Selected row index kept as a string ("0", "1" or "2") so it can be compared directly with
	 * component ids in onStatus.
	 */
	private String selectedValue;

	private AppScreen navigator;

	/**
	 * Line height of the Levels caption style. Added to MenuLayout.rowPadding, it gives the height
	 * of the caption, of each row, of each button and of each mark.
	 */
	private int listY;

	/**
	 * Level name written under "Level": "easy", "medium" or "hard", matching difficultyIndex.
	 */
	private String difficulty;

	/**
	 * Index written under "RadioButton" and read back by the next buildScreen.
	 */
	private int difficultyIndex;

	/**
	 * Read by onError only: 1 routes Back to the menu screen, and any other value routes it to the
	 * home screen.
	 */
	int fromGame;

	public SettingsScreen(ScreenFactory screenFactory)
	{
		this.radioButtons = new ItemGroup[3];
		this.radioMarks = new ItemGroup[3];
		this.midlet = screenFactory;
		this.navigator = this.midlet.getDisplay();
	}

	public final void buildScreen()
	{
		// Without a stored "RadioButton" record the page starts on easy. A stored record is cast
		// to IntValue and turned into text, and any value other than 1 or 2 maps to "easy". For
		// example, a stored 2 gives selectedValue "2" and difficulty "hard".
		if (this.navigator.loadString("RadioButton") == null)
		{
			this.selectedValue = "0";
			this.difficulty = "easy";
		}
		else
		{
			this.selectedValue = "" + ((IntValue) this.navigator.loadString("RadioButton")).value();
			if (this.selectedValue.equals("1"))
			{
				this.difficulty = "medium";
			}
			else if (this.selectedValue.equals("2"))
			{
				this.difficulty = "hard";
			}
			else
			{
				this.difficulty = "easy";
			}
		}
		// saving without changing the selection keeps the stored level
		this.difficultyIndex = IntValue.parse(this.selectedValue);

		this.form = new Page();
		
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(2, 0);
		this.styleBuilder.set(21, 1);
		
		this.form.setStyle(this.styleBuilder.build());
		ScreenFactory.showMessageDialog(this.form, "settings-icon.png", "settings-txt.png", 
				MenuLayout.settingsTitleOffset, MenuLayout.settingsIconOffset);
		
		ContextMenu backButton = new ContextMenu(null, "Back");
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(19, "menu-bg.png");
		this.styleBuilder.set(1, 16777215);
		backButton.setStyle(this.styleBuilder.build());
		backButton.setMinSize(-100, MenuLayout.menuBarHeight);
		this.form.setMenu(backButton);

		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(1, 14473475);
		this.styleBuilder.set(6, 10);
		this.listY = TextComponent.lineHeight(this.styleBuilder.build());
		TextComponent levelsLabel;
		(levelsLabel = new TextComponent("Levels", -100, this.listY + MenuLayout.rowPadding
				, 2, this.styleBuilder.build(), null, null, true))
				.setTransparent(true);
		this.form.add(levelsLabel);
		String[] levelNames = new String[] { "Easy", "Medium", "Hard" };

		// Each row is a group holding a radio button and then its level label. The loop index ties
		// levelNames, both arrays and the component ids together.
		for (int index = 0; index < 3; ++index)
		{
			this.styleBuilder = new AttributeSet();
			this.styleBuilder.set(1, 14473475);
			this.styleBuilder.set(6, 30);
			ItemGroup row;
			(row = new ItemGroup(-100, this.listY + MenuLayout.rowPadding, 
					2, this.styleBuilder.build(), null, null)).setTransparent(true);
			this.styleBuilder = new AttributeSet();
			this.styleBuilder.set(19, "radio-btn2.png");
			this.styleBuilder.set(20, "radio-btn-focus.png");
			// The component id is the row index as text; onStatus matches ids "0".."2" against
			// it, so the ids and the array order must agree.
			this.radioButtons[index] = new ItemGroup(MenuLayout.radioButtonWidth
					, this.listY + MenuLayout.rowPadding, 1, this.styleBuilder.build(), null, "" + index);
			this.radioButtons[index].setEventFlags(11);
			this.radioButtons[index].setStyleName("Select");
			this.radioButtons[index].setTransparent(true);
			this.styleBuilder = new AttributeSet();
			this.styleBuilder.set(19, "radio-btn1.png");
			// Mark ids are the index written twice ("00", "11", "22"), so they never equal the
			// button ids "0" to "2".
			this.radioMarks[index] = new ItemGroup(MenuLayout.radioButtonWidth
					, this.listY + MenuLayout.rowPadding, 0, this.styleBuilder.build(), null, "" + index + index);
			this.radioMarks[index].setTransparent(true);
			// Only the saved row's button starts with its mark attached.
			if (index == IntValue.parse(this.selectedValue))
			{
				this.radioButtons[index].addChild(this.radioMarks[index]);
			}

			row.addChild(this.radioButtons[index]);
			this.styleBuilder = new AttributeSet();
			this.styleBuilder.set(1, 16777215);
			this.styleBuilder.set(6, 10);
			TextComponent levelLabel;
			(levelLabel = new TextComponent(levelNames[index], -100, this.listY + MenuLayout.rowPadding, 2, this.styleBuilder.build(), null, null, true)).setTransparent(true);
			row.addChild(levelLabel);
			this.form.add(row);
		}

		// The save row is added to the form before its button is created, so the button always
		// ends up below the three level rows.
		this.styleBuilder = new AttributeSet();
		this.styleBuilder.set(6, MenuLayout.saveRowMargin);
		ItemGroup saveRow;
		(saveRow = new ItemGroup(-100, MenuLayout.saveRowHeight, 0, this.styleBuilder.build(), null, "")).setTransparent(true);
		this.form.add(saveRow);
		
		// Screens at least 176 wide get an image-only save button; narrower screens get a generic
		// button image with a "Save" text child. Both buttons carry the id "Button", which
		// onStatus matches to save, and they differ in event flags, 8 against 10.
		if (Page.getWidth() >= 176) 
		{
			this.styleBuilder = new AttributeSet();
			this.styleBuilder.set(19, "save.png");
			this.styleBuilder.set(20, "save-focus.png");
			ItemGroup saveButton = new ItemGroup(MenuLayout.saveButtonWidth
					, MenuLayout.saveRowHeight + 10, 1, this.styleBuilder.build(), null, "Button");
			saveButton.setEventFlags(8);
			saveButton.setStyleName("Select");
			saveButton.setTransparent(true);
			saveRow.addChild(saveButton);
		}
		else
		{
			this.styleBuilder = new AttributeSet();
			this.styleBuilder.set(19, "btn.png");
			this.styleBuilder.set(20, "btn-focus.png");
			ItemGroup saveButton = new ItemGroup(-100, MenuLayout.buttonHeight, 1, this.styleBuilder.build(), null, "Button");
			saveButton.setEventFlags(10);
			saveButton.setStyleName("Select");
			saveButton.setTransparent(true);
			this.styleBuilder = new AttributeSet();
			this.styleBuilder.set(4, 16777215);
			this.styleBuilder.set(1, 16777215);
			this.styleBuilder.set(12, Fonts2.mediumSize);
			this.styleBuilder.set(15, 1);
			this.styleBuilder.set(16, 2);
			TextComponent saveLabel;
			(saveLabel = new TextComponent("Save", -100, MenuLayout.buttonHeight, 0, this.styleBuilder.build(), "", null, true)).setTransparent(true);
			saveButton.addChild(saveLabel);
			saveRow.addChild(saveButton);
		}
		
		// Focus starts on the saved row. The index comes from selectedValue, so it has to be 0, 1
		// or 2 here.
		this.form.setFocus(this.radioButtons[IntValue.parse(this.selectedValue)]);
	}

	public final void onError(String command)
	{
		// Any command other than Back is ignored. Each branch rebuilds the target screen, passes
		// it "setting" and then retargets the navigator.
		if (command.equals("Back"))
		{
			if (this.fromGame == 1)
			{
				MenuScreen menuScreen;
				(menuScreen = this.midlet.getMenuScreen()).buildScreen();
				menuScreen.navigateTo("setting");
				this.navigator.setTarget(menuScreen);
			}
			else
			{
				MainMenu homeScreen;
				(homeScreen = this.midlet.getHomeScreen()).buildScreens();
				homeScreen.navigate("setting");
				this.navigator.setTarget(homeScreen);
			}
		}

	}

	/**
	 * Every event id is logged first. Only event types 8 and 2 are acted on: type 8 covers
	 * choosing a row and saving, and type 2 restyles a level button. Any other type or id does
	 * nothing.
	 */
	public final void onStatus(String id, int eventType, Widget source, int detail)
	{
		this.navigator.logInfo(id);
		if (eventType == 8)
		{
			// Choosing a row builds a new mark for it with id "11", empties the row's button,
			// restores the button's style and re-adds the mark. It then clears the children of the
			// other two marks and sets all three selection fields. The medium and hard branches
			// below follow the same steps.
			if (id.equals("0"))
			{
				this.selectedValue = "0";
				this.styleBuilder = new AttributeSet();
				this.styleBuilder.set(19, "radio-btn1.png");
				this.radioMarks[0] = new ItemGroup(MenuLayout.radioButtonWidth, this.listY + MenuLayout.rowPadding
						, 0, this.styleBuilder.build(), null, "11");
				this.radioMarks[0].setTransparent(true);
				this.radioButtons[0].clearItems();
				this.styleBuilder = new AttributeSet();
				this.styleBuilder.set(19, "radio-btn2.png");
				this.styleBuilder.set(20, "radio-btn-focus.png");
				this.radioButtons[0].setStyle(this.styleBuilder.build());
				this.radioButtons[0].addChild(this.radioMarks[0]);
				this.radioMarks[1].clearItems();
				this.radioMarks[2].clearItems();
				this.difficulty = "easy";
				this.difficultyIndex = 0;
			}
			else if (id.equals("1"))
			{
				this.selectedValue = "1";
				this.styleBuilder = new AttributeSet();
				this.styleBuilder.set(19, "radio-btn1.png");
				this.radioMarks[1] = new ItemGroup(MenuLayout.radioButtonWidth, this.listY + MenuLayout.rowPadding
						, 0, this.styleBuilder.build(), null, "11");
				this.radioMarks[1].setTransparent(true);
				this.radioButtons[1].clearItems();
				this.styleBuilder = new AttributeSet();
				this.styleBuilder.set(19, "radio-btn2.png");
				this.styleBuilder.set(20, "radio-btn-focus.png");
				this.radioButtons[1].setStyle(this.styleBuilder.build());
				this.radioButtons[1].addChild(this.radioMarks[1]);
				this.radioMarks[0].clearItems();
				this.radioMarks[2].clearItems();
				this.difficulty = "medium";
				this.difficultyIndex = 1;
			}
			else if (id.equals("2"))
			{
				this.selectedValue = "2";
				this.styleBuilder = new AttributeSet();
				this.styleBuilder.set(19, "radio-btn1.png");
				this.radioMarks[2] = new ItemGroup(MenuLayout.radioButtonWidth, this.listY + MenuLayout.rowPadding
						, 0, this.styleBuilder.build(), null, "11");
				this.radioMarks[2].setTransparent(true);
				this.radioButtons[2].clearItems();
				this.styleBuilder = new AttributeSet();
				this.styleBuilder.set(19, "radio-btn2.png");
				this.styleBuilder.set(20, "radio-btn-focus.png");
				this.radioButtons[2].setStyle(this.styleBuilder.build());
				this.radioButtons[2].addChild(this.radioMarks[2]);
				this.radioMarks[0].clearItems();
				this.radioMarks[1].clearItems();
				this.difficulty = "hard";
				this.difficultyIndex = 2;
			}
			else if (id.equals("Button"))
			{
				// Saving writes both records and then always returns to the menu screen, whatever
				// fromGame holds. The stored index is what buildScreen reads on the next visit.
				this.navigator.saveData("Level", new StringValue(this.difficulty));
				this.navigator.saveData("RadioButton", new IntValue(this.difficultyIndex));
				MenuScreen menuScreen;
				(menuScreen = this.midlet.getMenuScreen()).buildScreen();
				menuScreen.navigateTo("setting");
				this.navigator.setTarget(menuScreen);
			}
		}
		else if (eventType == 2 && 
				(id.equals("0") || id.equals("1") || id.equals("2")))
		{
			// For a type 2 event on a level button, both branches keep radio-btn2 under key 19.
			// The chosen row's button gets radio-btn-focus under key 20, and any other row's
			// button gets radio-btn2-focus.
			if (id.equals(this.selectedValue))
			{
				this.styleBuilder = new AttributeSet();
				this.styleBuilder.set(19, "radio-btn2.png");
				this.styleBuilder.set(20, "radio-btn-focus.png");
				this.form.find(id).setStyle(this.styleBuilder.build());
			}
			else
			{
				this.styleBuilder = new AttributeSet();
				this.styleBuilder.set(19, "radio-btn2.png");
				this.styleBuilder.set(20, "radio-btn2-focus.png");
				this.form.find(id).setStyle(this.styleBuilder.build());
			}
		}

	}

	public final void reset()
	{
		this.navigator.setPage(this.form);
	}

	/**
	 * onPause and onResume both return the same constant, 15278.
	 */
	public final int onPause()
	{
		return 15278;
	}

	public final int onResume()
	{
		return 15278;
	}
}

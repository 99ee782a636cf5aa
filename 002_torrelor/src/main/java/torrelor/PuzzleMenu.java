/*
 * Builds and drives the settings and help pages, which share one Page, header panel and options
 * panel. The constructor loads the settings map from the store, or creates and saves defaults.
 * showSettings builds one radio group per setting from that map. onStatus then moves the pending
 * selection in modeIndex, levelIndex and boardIndex. onError writes those indices back on Save and
 * reconfigures the parent game. The get methods read the saved map from the store, not the pending
 * fields.
 */
package torrelor;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.MapNode;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

public final class PuzzleMenu extends BaseHandler
{
	private AppScreen store;
	private Page scene;
	private PuzzleGame parentScreen;
	/**
	 * Each list's order fixes the index stored for a choice; for example boardChoices index 1 is
	 * "4x4", which getBoardSize turns into 4.
	 */
	private ItemList modeChoices, levelChoices, boardChoices;
	private AttributeSet boardLayout;
	/**
	 * Holds IntValue entries under typeKey, diffKey, gridKey and gameTimeKey; the store keeps it
	 * under GameConfig.settingsKey.
	 */
	private MapNode savedSettings;
	/**
	 * Maps a radio group's base name to its choice list, so onStatus can find how many radios to
	 * restyle.
	 */
	private MapNode choiceCache;
	private ItemGroup optionsPanel, headerPanel;
	private AttributeSet headerProps;
	private int headerOffset;
	/**
	 * Pending selections; they reach savedSettings and the store only when Save is handled in
	 * onError.
	 */
	private int modeIndex, levelIndex, boardIndex;
	public static String randomLabel = "<Random>", alwaysAskLabel = "Always Ask";
	private static String beginnersLabel = "Beginners",
	 mediumLabel = "Medium", hardLabel = "Hard",
           boardSize3Label = "3x3", boardSize4Label = "4x4";
    public PuzzleMenu(AppScreen storeApi, PuzzleGame parent) 
    {
        store = storeApi;
        parentScreen = parent;

        // The UiStrings values replace the static defaults before the choice lists below are built
        // from them; the two board size labels keep their defaults.
        randomLabel = UiStrings.randomLabel;
        alwaysAskLabel = UiStrings.alwaysAskLabel;
        beginnersLabel = UiStrings.beginnerLabel;
        mediumLabel = UiStrings.mediumLabel;
        hardLabel = UiStrings.hardLabel;

        scene = new Page();
        boardLayout = new AttributeSet(ScreenTheme.backgroundStyle);
        // Keys 6 to 9 each get one twentieth of the width or height; a 240-pixel-wide screen gives
        // 12.
        boardLayout.set(6, Page.screenWidth/20);
        boardLayout.set(7, Page.screenWidth/20);
        boardLayout.set(8, Page.screenHeight/20);
        boardLayout.set(9, Page.screenHeight/20);
        scene.setStyle(boardLayout.build());

        modeChoices = new ItemList();
        modeChoices.add(new StringValue(randomLabel));
        modeChoices.add(new StringValue(alwaysAskLabel));

        choiceCache = new MapNode();

        levelChoices = new ItemList();
        levelChoices.add(new StringValue(beginnersLabel));
        levelChoices.add(new StringValue(mediumLabel));
        levelChoices.add(new StringValue(hardLabel));

        boardChoices = new ItemList();
        boardChoices.add(new StringValue(boardSize3Label));
        boardChoices.add(new StringValue(boardSize4Label));
        // With no saved map, index 1 is used for mode, level and grid, which is "Always Ask",
        // "Medium" and "4x4" by list order, with 0 under gameTimeKey, and the map is saved at
        // once.
        savedSettings = (MapNode)store.loadString(GameConfig.settingsKey);
        if (savedSettings == null)
        {
            savedSettings = new MapNode();
            modeIndex = 1;
            savedSettings.put(GameConfig.typeKey, new IntValue(modeIndex));
            levelIndex = 1;
            savedSettings.put(GameConfig.diffKey, new IntValue(levelIndex));
            boardIndex = 1;
            savedSettings.put(GameConfig.gridKey, new IntValue(boardIndex));
            savedSettings.put(GameConfig.gameTimeKey, new IntValue(0));
            this.store.saveData(GameConfig.settingsKey, savedSettings);
        }
        headerPanel = new ItemGroup();
        // The header height depends on screen width: 240 or more gives 45, 176 to 239 gives 30,
        // and anything narrower gives 18.
        if (Page.screenWidth >= 240)
            headerOffset = 45;
        else if (Page.screenWidth >= 176)
            headerOffset = 30;
        else headerOffset = 18;
        headerPanel.setMinSize(-100, headerOffset);
        headerPanel.setAlignment(2);    
        headerProps = new AttributeSet();
        headerProps.set(19, "title-tile.png");
        headerProps.set(21, 1);
        headerProps.set(2, 0x243845);
        headerProps.set(8, Page.screenHeight/70);
        headerPanel.setStyle(headerProps.build());
        scene.setHeader(headerPanel);

        optionsPanel = new ItemGroup();
        scene.add(optionsPanel);
    }

    /**
     * Resets the shared page so that showSettings and showAbout both start from the same frame;
     * each then refills headerPanel and optionsPanel itself.
     */
    private void rebuildScene()
    {
        scene.clearItems();
        scene.setStyle(boardLayout.build());
        scene.add(optionsPanel);
        scene.setHeader(headerPanel);
    }
    public final void showSettings()
    {
        rebuildScene();

        TextComponent title = new TextComponent(UiStrings.settingsTitle,
                -100, -100, 0, ScreenTheme.radioStyle, null, null, false);
        headerPanel.clearItems();
        headerPanel.setStyle(headerProps.build());
        headerPanel.setMinSize(-100, headerOffset);
        headerPanel.addChild(title);
        scene.setHeader(headerPanel);
        // Passing false gives the bottom menu a Save entry beside Back.
        addTimeControl(false);
        optionsPanel.clearItems();
        optionsPanel.setMinSize(-100, -100);

        AttributeSet props = new AttributeSet();
        props.set(2, 51435);
        props.set(0, 0xffffff);
        optionsPanel.setStyle(props.build());

        ItemGroup group = new ItemGroup();
        group.setMinSize(-100, -80);
        group.setTransparent(true);
        props = new AttributeSet();
        // For example, a 176x208 screen takes the first branch, giving key 10 a value of 5, keys 6
        // and 7 a value of 5, key 8 a value of 10 and key 9 a value of 8.
        if (Page.screenWidth > 128)
        {
            // For large displays.
            props.set(10, Page.screenHeight/35);
            props.set(6, Page.screenWidth/30);
            props.set(7, Page.screenWidth/30);
            props.set(8, Page.screenHeight/20);
            props.set(9, Page.screenHeight/25);
        }
        else
        {
            // For small displays.
            props.set(10, Page.screenHeight/50);
            props.set(6, Page.screenWidth/60);
            props.set(7, Page.screenWidth/60);
            props.set(8, Page.screenHeight/40);
            props.set(9, Page.screenHeight/40);
        }
        group.setStyle(props.build());
        optionsPanel.addChild(group);

        ItemGroup row = new ItemGroup();

        IntValue mode = (IntValue)savedSettings.get(GameConfig.typeKey);
        // A missing type entry falls back to 0 here, while a missing level or grid entry below
        // falls back to 1.
        modeIndex = 0;
        if (mode != null)
            modeIndex = mode.value();

        // The game type row shows only when Page.screenHeight is at least 208; on shorter screens modeIndex
        // still holds the stored value, so Save keeps it unchanged.
        if (Page.screenHeight >= 208)
        {
            row = new ItemGroup();
            row.setMinSize(-100, 2);
            row.setTransparent(true);
            row.setAlignment(2);
            TextComponent header = new TextComponent(UiStrings.gameTypeLabel,
                    -100, 2, 2, null, null, null, false);
            header.setTransparent(true);
            row.addChild(header);
            row.addChild(buildRadioGroup(GameConfig.typeKey, modeChoices, modeIndex));
            group.addChild(row);
        }

        row = new ItemGroup();
        row.setMinSize(-100, 2);
        row.setTransparent(true);
        row.setAlignment(2);
        TextComponent label = new TextComponent(UiStrings.difficultyLabel,
                -100, 2, 2, null, null, null, false);
        label.setTransparent(true);
        row.addChild(label);
        IntValue level = (IntValue)savedSettings.get(GameConfig.diffKey);
        levelIndex = 1;
        if (level != null)
            levelIndex = level.value();
        row.addChild(buildRadioGroup(GameConfig.diffKey, levelChoices, levelIndex));
        group.addChild(row);

        row = new ItemGroup();
        row.setMinSize(-100, 2);
        row.setTransparent(true);
        row.setAlignment(2);
        label = new TextComponent(UiStrings.gridSizeLabel,
                -100, 2, 2, null, null, null, false);
        row.addChild(label);
        label.setTransparent(true);
        IntValue gridSize = (IntValue)savedSettings.get(GameConfig.gridKey);
        boardIndex = 1;
        if (gridSize != null)
            boardIndex = gridSize.value();
        row.addChild(buildRadioGroup(GameConfig.gridKey, boardChoices, boardIndex));
        group.addChild(row);

        // Each call to showSettings rebuilds the rows from savedSettings, so radio changes left
        // unsaved by Back are reset here.
        store.setPage(scene);
    }
    /**
     * Uses the same frame as showSettings, with the rules text in place of the radio rows and only
     * a Back entry.
     */
    public final void showAbout() 
    {
        rebuildScene();

        TextComponent title = new TextComponent(UiStrings.helpTitle,
                -100, -100, 0, ScreenTheme.radioStyle, null, null, false);
        headerPanel.clearItems();
        headerPanel.setStyle(headerProps.build());
        headerPanel.setMinSize(-100, headerOffset);
        headerPanel.addChild(title);
        scene.setHeader(headerPanel);
        addTimeControl(true);

        optionsPanel.clearItems();
        optionsPanel.setMinSize(-100, -100);

        AttributeSet props = new AttributeSet();
        props.set(2, 51435);
        props.set(0, 0xffffff);
        optionsPanel.setStyle(props.build());

        ItemGroup group = new ItemGroup();
        group.setMinSize(-100, -80);
        group.setTransparent(true);
        props = new AttributeSet();
        if (Page.screenWidth > 128)
        {
            // For large displays.
            props.set(10, Page.screenHeight/35);
            props.set(6, Page.screenWidth/30);
            props.set(7, Page.screenWidth/30);
            props.set(8, Page.screenHeight/20);
            props.set(9, Page.screenHeight/25);
        }
        else
        {
            // For small displays.
            props.set(10, Page.screenHeight/50);
            props.set(6, Page.screenWidth/60);
            props.set(7, Page.screenWidth/60);
            props.set(8, Page.screenHeight/40);
            props.set(9, Page.screenHeight/40);
        }
        group.setStyle(props.build());
        optionsPanel.addChild(group);
        TextComponent textLabel = new TextComponent(UiStrings.rulesText,
                -100, 2, 2, null,
                null, null, true);
        textLabel.setTransparent(true);
        group.addChild(textLabel);

        store.setPage(scene);
    }

    /**
     * Builds the bottom menu and sets its height from the "tsih" option. A missing or empty option
     * gives 0, which is raised to 40. A value that fails to parse gives 40. A value of "55" stays
     * 55 and "20" becomes 40, so the height is never below 40.
     */
    private void addTimeControl(boolean readOnly)
    {
        StringValue saveText = null;
        // On the help page saveText stays null, so that page's menu has no Save entry.
        if (!readOnly)
            saveText = new StringValue(UiStrings.saveLabel);
        ContextMenu menu = new ContextMenu(saveText, UiStrings.backLabel);
        menu.setStyle(ScreenTheme.bottomStyle);
        menu.setCallback(ScreenTheme.whiteStyle);
        String gtStr = store.getOption("tsih");
        int gt = 0;
        try
        {
            if (gtStr != null && gtStr.length() > 0)
                gt = IntValue.parse(gtStr);
        }
        catch (Exception e)		
        {
            gt = 40;
        }
        if (gt < 40)
            gt = 40;
        menu.setMinSize(-100, gt);
        scene.setMenu(menu);
    }
    /**
     * Back returns to the parent without saving. Save requires that savedSettings holds all three
     * IntValue entries, since each get result is unboxed with value().
     */
    public final void onError(String label)
    {
        if (label.equals(UiStrings.backLabel)) 
        {
            store.setTarget(parentScreen);
        } 
        else if (label.equals(UiStrings.saveLabel))
        {
            // The old values are read before the puts below overwrite them, because the branch
            // chosen afterwards depends on comparing them with the new values.
            int savedGrid =
                ((IntValue)savedSettings.get(GameConfig.gridKey)).value();
            int savedLevel =
                ((IntValue)savedSettings.get(GameConfig.diffKey)).value();
            int savedMode =
                ((IntValue)savedSettings.get(GameConfig.typeKey)).value();
            savedSettings.put(GameConfig.typeKey, new IntValue(modeIndex));
            savedSettings.put(GameConfig.diffKey, new IntValue(levelIndex));
            savedSettings.put(GameConfig.gridKey, new IntValue(boardIndex));
            store.saveData(GameConfig.settingsKey, savedSettings);
            // Only one branch runs, in priority order. If both the grid and the level changed,
            // only the image set is reloaded. A level change reconfigures and resets the game. A
            // type change only reconfigures it. The get calls read the map that was just saved.
            if (savedGrid != this.boardIndex)
            {
                parentScreen.loadImageSet(null);
                store.setTarget(parentScreen);
            }
            else if (savedLevel
                    != this.levelIndex)
            {
                parentScreen.configure(getModeName(),
                        getDepth(),
                        getBoardSize(),
                        getTimeLimit());
                parentScreen.resetGame();
                store.setTarget(parentScreen);
            }
            else if (savedMode != this.modeIndex)
            {
                parentScreen.configure(getModeName(),
                        getDepth(),
                        getBoardSize(),
                        getTimeLimit());
                store.setTarget(parentScreen);
            }
            else scene.showAlert(UiStrings.noSaveChangeMessage, true, null, 0, null, null);
        }
    }

    /**
     * Registers choices under baseName for onStatus. Each option panel is named baseName plus its
     * index and gets event flag 8, the same value onStatus tests as the target. Its radio is named
     * "RADIO" plus baseName plus the index, which is how onStatus finds it. If selected is outside
     * the list, every radio gets the off style.
     */
    private ItemGroup buildRadioGroup(String baseName, ItemList choices, int selected)
    {
        choiceCache.put(baseName, choices);

        ItemGroup messageList = new ItemGroup(-100, 2,
                2, null, null, null);
        messageList.setTransparent(true);
        for (int i = 0; i < choices.size(); i++)
        {
            ItemGroup panel = new ItemGroup();
            panel.setMinSize(-100, 20);
            panel.setStyle(ScreenTheme.buttonStyle);
            panel.setAlignment(3);
            panel.setEventFlags(8);
            panel.setName(baseName + i);
            messageList.addChild(panel);

            ItemGroup radioPanel = new ItemGroup(-20, -100, 0, null, null,
                    "RADIO" + baseName + i);
            TextComponent cbLabel = new TextComponent(((StringValue)choices.get(i)).toString(),
                    -80, 2,
                    3, ScreenTheme.buttonStyle, new IntValue(i), "Label" + baseName + i, false);
            cbLabel.setTransparent(true);
            // This height, the button text's line height plus 4, replaces the 20 set above.
            panel.setMinSize(-100, TextComponent.lineHeight(ScreenTheme.buttonStyle) + 4);
            if (i == selected) {
                radioPanel.setStyle(ScreenTheme.radioOnStyle);
                radioPanel.setUserData(new IntValue(1));
            } else {
                radioPanel.setStyle(ScreenTheme.radioOffStyle);
                radioPanel.setUserData(new IntValue(0));
            }
            panel.addChild(radioPanel);
            panel.addChild(cbLabel);
        }
        return messageList;
    }
    /**
     * Only target 8 is handled. An id of "Save" goes to onError. Any other id is split into a
     * four-character base name and an index suffix, so base names must be exactly four characters
     * long. For example, a base name followed by "2" turns radio 2 on and the others off.
     */
    public final void onStatus(String id, int target, Widget source, int touch)
    {
        if (target == 8)
        {
            if (id.equals("Save"))
            {
                onError(id);
                return;
            }
            String baseName = id.substring(0, 4);
            ItemList choices = (ItemList)choiceCache.get(baseName);
            for (int i = 0; i < choices.size(); i++)
            {
                Widget panel = scene.find("RADIO" + baseName + i);
                if ((""+i).equals(id.substring(4)))
                {
                    panel.setStyle(ScreenTheme.radioOnStyle);
                    if (baseName.equals(GameConfig.typeKey))
                        modeIndex = i;
                    else if (baseName.equals(GameConfig.diffKey))
                        levelIndex = i;
                    else boardIndex = i;
                }
                else panel.setStyle(ScreenTheme.radioOffStyle);
            }
        }
    }

    /**
     * Reads the saved map rather than modeIndex, so it reflects the last Save; if the map or entry
     * is absent it returns randomLabel.
     */
    public final String getModeName()
    {
        String label = randomLabel;
        MapNode sc =
            (MapNode)store.loadString(GameConfig.settingsKey);
        if (sc != null)
        {
            IntValue o = (IntValue)sc.get(GameConfig.typeKey);
            if (o != null)
                label = ((StringValue)modeChoices.get(o.value())).toString();
        }
        return label;
    }
    /**
     * Stored level index 0, 1 or 2 becomes 1, 2 or 3; if the map or entry is absent it returns 2.
     */
    public final int getDepth() 
    {
        int level = 2;
        MapNode sc =
            (MapNode)store.loadString(GameConfig.settingsKey);
        if (sc != null)
        {
            IntValue o = (IntValue)sc.get(GameConfig.diffKey);
            if (o != null)
                level = o.value() + 1;
        }
        return level;
    }
    /**
     * Adds 3 to the stored grid index, so 0 gives 3 and 1 gives 4; if the map or entry is absent
     * it returns 4.
     */
    public final int getBoardSize() 
    {
        int size = 4;
        MapNode sc =
            (MapNode)store.loadString(GameConfig.settingsKey);
        if (sc != null)
        {
            IntValue o = (IntValue)sc.get(GameConfig.gridKey);
            if (o != null)
                size = o.value() + 3;
        }
        return size;
    }
    /**
     * Stored codes 0 to 4 map to 999, 10, 20, 30 and 60; any other stored value, such as 5, is
     * returned unchanged. This class only ever writes 0 under gameTimeKey.
     */
    public final int getTimeLimit()
    {
        int minutes = 0;
        MapNode sc =
            (MapNode)store.loadString(GameConfig.settingsKey);
        if (sc != null)
        {
            IntValue o = (IntValue)sc.get(GameConfig.gameTimeKey);
            if (o != null)
                minutes = o.value();
        }
        if (minutes == 0)
            minutes = 999;
        else if (minutes == 1)
            minutes = 10;
        else if (minutes == 2)
            minutes = 20;
        else if (minutes == 3)
            minutes = 30;
        else if (minutes == 4)
            minutes = 60;
        return minutes;
    }

    /**
     * Takes a 1-based level, such as a getDepth result, so 2 returns the medium label; anything
     * outside the range returns the string "null".
     */
    public final String getLevelName(int cur)
    {
        if (--cur >= 0 && cur < levelChoices.size())
            return ((StringValue)levelChoices.get(cur)).toString();
        return "null";
    }
}

package torrelor;

import com.weltalin.mitr.j2me.a.j;
import com.weltalin.mitr.j2me.a.w;
import com.weltalin.mitr.j2me.a.a.d;
import com.weltalin.mitr.j2me.a.a.h;
import com.weltalin.mitr.j2me.a.a.a.c;
import com.weltalin.mitr.j2me.a.a.b.b;
import com.weltalin.mitr.j2me.a.a.b.f;
import com.weltalin.mitr.j2me.a.b.a;

/**
 * Settings screen for game type, difficulty and grid size, plus a read-only help screen; choices
 * are kept as indexes and written back under GameConfig.settingsKey only on Save.
 */
public final class PuzzleMenu extends j
{
	private w store;
	private h scene;
	private PuzzleGame parentScreen;
	private com.weltalin.mitr.j2me.a.b.c modeChoices, levelChoices, boardChoices;
	private d boardLayout;
	private com.weltalin.mitr.j2me.a.b.b savedSettings;
	private com.weltalin.mitr.j2me.a.b.b choiceCache;
	private c optionsPanel, headerPanel;
	private d headerProps;
	private int headerOffset;
	private int modeIndex, levelIndex, boardIndex;
	public static String randomLabel = "<Random>", alwaysAskLabel = "Always Ask";
	private static String beginnersLabel = "Beginners",
	 mediumLabel = "Medium", hardLabel = "Hard",
           boardSize3Label = "3x3", boardSize4Label = "4x4";
    public PuzzleMenu(w storeApi, PuzzleGame parent) 
    {
        store = storeApi;
        parentScreen = parent;

        // The label fields are static and overwritten here, so every later use of randomLabel or
        // alwaysAskLabel sees the UiStrings value once any menu is built.
        randomLabel = UiStrings.randomLabel;
        alwaysAskLabel = UiStrings.alwaysAskLabel;
        beginnersLabel = UiStrings.beginnerLabel;
        mediumLabel = UiStrings.mediumLabel;
        hardLabel = UiStrings.hardLabel;

        scene = new h();
        boardLayout = new d(ScreenTheme.backgroundStyle);
        boardLayout.a(6, h.a()/20);
        boardLayout.a(7, h.a()/20);
        boardLayout.a(8, h.b()/20);
        boardLayout.a(9, h.b()/20);
        scene.a(boardLayout.a());

        modeChoices = new com.weltalin.mitr.j2me.a.b.c();
        modeChoices.a(new a(randomLabel));
        modeChoices.a(new a(alwaysAskLabel));

        choiceCache = new com.weltalin.mitr.j2me.a.b.b();

        levelChoices = new com.weltalin.mitr.j2me.a.b.c();
        levelChoices.a(new a(beginnersLabel));
        levelChoices.a(new a(mediumLabel));
        levelChoices.a(new a(hardLabel));

        boardChoices = new com.weltalin.mitr.j2me.a.b.c();
        boardChoices.a(new a(boardSize3Label));
        boardChoices.a(new a(boardSize4Label));
        // With no saved settings, defaults are written straight to the store, so later getters see
        // type 1, difficulty 1, grid 1 and game time 0.
        savedSettings = (com.weltalin.mitr.j2me.a.b.b)store.b(GameConfig.settingsKey);
        if (savedSettings == null)
        {
            savedSettings = new com.weltalin.mitr.j2me.a.b.b();
            modeIndex = 1;
            savedSettings.a(GameConfig.typeKey,
                    new com.weltalin.mitr.j2me.a.b.h(modeIndex));
            levelIndex = 1;
            savedSettings.a(GameConfig.diffKey,
                    new com.weltalin.mitr.j2me.a.b.h(levelIndex));
            boardIndex = 1;
            savedSettings.a(GameConfig.gridKey,
                    new com.weltalin.mitr.j2me.a.b.h(boardIndex));
            savedSettings.a(GameConfig.gameTimeKey,
                    new com.weltalin.mitr.j2me.a.b.h(0));
            this.store.a(GameConfig.settingsKey, savedSettings);
        }
        headerPanel = new c();
        // Header offset steps with screen width: 240 or more gives 45, 176 or more gives 30,
        // anything smaller 18.
        if (h.a() >= 240)
            headerOffset = 45;
        else if (h.a() >= 176)
            headerOffset = 30;
        else headerOffset = 18;
        headerPanel.e(-100, headerOffset);
        headerPanel.i(2);    
        headerProps = new d();
        headerProps.a(19, "title-tile.png");
        headerProps.a(21, 1);
        headerProps.a(2, 0x243845);
        headerProps.a(8, h.b()/70);
        headerPanel.a(headerProps.a());
        scene.b(headerPanel);

        optionsPanel = new c();
        scene.a(optionsPanel);
    }

    private void rebuildScene()
    {
        // Clears the scene and re-adds background, options and header in the same order as the
        // constructor, so each screen starts from one layout.
        scene.c();
        scene.a(boardLayout.a());
        scene.a(optionsPanel);
        scene.b(headerPanel);
    }
    public final void showSettings()
    {
        rebuildScene();

        b title = new b(UiStrings.settingsTitle,
                -100, -100, 0, ScreenTheme.radioStyle, null, null, false);
        headerPanel.f();
        headerPanel.a(headerProps.a());
        headerPanel.h(-100, headerOffset);
        headerPanel.b(title);
        scene.b(headerPanel);
        addTimeControl(false);
        optionsPanel.f();
        optionsPanel.e(-100, -100);

        d props = new d();
        props.a(2, 51435);
        props.a(0, 0xffffff);
        optionsPanel.a(props.a());

        c group = new c();
        group.e(-100, -80);
        group.d(true);
        props = new d();
        if (h.a() > 128)
        {
            // For large displays.
            props.a(10, h.b()/35);
            props.a(6, h.a()/30);
            props.a(7, h.a()/30);
            props.a(8, h.b()/20);
            props.a(9, h.b()/25);
        }
        else
        {
            // For small displays.
            props.a(10, h.b()/50);
            props.a(6, h.a()/60);
            props.a(7, h.a()/60);
            props.a(8, h.b()/40);
            props.a(9, h.b()/40);
        }
        group.a(props.a());
        optionsPanel.b(group);

        c row = new c();

        // The type index falls back to 0 here, while difficulty and grid fall back to 1.
        com.weltalin.mitr.j2me.a.b.h mode = (com.weltalin.mitr.j2me.a.b.h)savedSettings.a(GameConfig.typeKey);
        modeIndex = 0;
        if (mode != null)
            modeIndex = mode.a();

        // The game type row shows only when h.b() is at least 208; on shorter screens modeIndex
        // still holds the stored value, so Save keeps it unchanged.
        if (h.b() >= 208)
        {
            row = new c();
            row.e(-100, 2);
            row.d(true);
            row.i(2);
            b header = new b(UiStrings.gameTypeLabel,
                    -100, 2, 2, null, null, null, false);
            header.d(true);
            row.b(header);
            row.b(buildRadioGroup(GameConfig.typeKey, modeChoices, modeIndex));
            group.b(row);
        }

        row = new c();
        row.e(-100, 2);
        row.d(true);
        row.i(2);
        b label = new b(UiStrings.difficultyLabel,
                -100, 2, 2, null, null, null, false);
        label.d(true);
        row.b(label);
        com.weltalin.mitr.j2me.a.b.h level = (com.weltalin.mitr.j2me.a.b.h)savedSettings.a(GameConfig.diffKey);
        levelIndex = 1;
        if (level != null)
            levelIndex = level.a();
        row.b(buildRadioGroup(GameConfig.diffKey, levelChoices, levelIndex));
        group.b(row);

        row = new c();
        row.e(-100, 2);
        row.d(true);
        row.i(2);
        label = new b(UiStrings.gridSizeLabel,
                -100, 2, 2, null, null, null, false);
        row.b(label);
        label.d(true);
        com.weltalin.mitr.j2me.a.b.h gridSize = (com.weltalin.mitr.j2me.a.b.h)savedSettings.a(GameConfig.gridKey);
        boardIndex = 1;
        if (gridSize != null)
            boardIndex = gridSize.a();
        row.b(buildRadioGroup(GameConfig.gridKey, boardChoices, boardIndex));
        group.b(row);

        store.a(scene);
    }
    public final void showAbout() 
    {
        rebuildScene();

        b title = new b(UiStrings.helpTitle,
                -100, -100, 0, ScreenTheme.radioStyle, null, null, false);
        headerPanel.f();
        headerPanel.a(headerProps.a());
        headerPanel.h(-100, headerOffset);
        headerPanel.b(title);
        scene.b(headerPanel);
        addTimeControl(true);

        optionsPanel.f();
        optionsPanel.e(-100, -100);

        d props = new d();
        props.a(2, 51435);
        props.a(0, 0xffffff);
        optionsPanel.a(props.a());

        c group = new c();
        group.e(-100, -80);
        group.d(true);
        props = new d();
        if (h.a() > 128)
        {
            // For large displays.
            props.a(10, h.b()/35);
            props.a(6, h.a()/30);
            props.a(7, h.a()/30);
            props.a(8, h.b()/20);
            props.a(9, h.b()/25);
        }
        else
        {
            // For small displays.
            props.a(10, h.b()/50);
            props.a(6, h.a()/60);
            props.a(7, h.a()/60);
            props.a(8, h.b()/40);
            props.a(9, h.b()/40);
        }
        group.a(props.a());
        optionsPanel.b(group);
        b textLabel = new b(UiStrings.rulesText,
                -100, 2, 2, null,
                null, null, true);
        textLabel.d(true);
        group.b(textLabel);

        store.a(scene);
    }

    private void addTimeControl(boolean readOnly)
    {
        a saveText = null;
        if (!readOnly)
            saveText = new a(UiStrings.saveLabel);
        com.weltalin.mitr.j2me.a.a.a.d menu = new com.weltalin.mitr.j2me.a.a.a.d(saveText, UiStrings.backLabel);
        menu.a(ScreenTheme.bottomStyle);
        menu.b(ScreenTheme.whiteStyle);
        // Stored "tsih" value is parsed as an int; a parse failure and any value under 40 both end
        // up as 40, so 40 is the floor.
        String gtStr = store.f("tsih");
        int gt = 0;
        try
        {
            if (gtStr != null && gtStr.length() > 0)
                gt = com.weltalin.mitr.j2me.a.b.h.a(gtStr);
        }
        catch (Exception e)		
        {
            gt = 40;
        }
        if (gt < 40)
            gt = 40;
        menu.g(gt);
        scene.a(menu);
    }
    /**
     * Handles the soft-key labels; only the Back and Save labels act, anything else is ignored.
     */
    public final void a(String label)
    {
        if (label.equals(UiStrings.backLabel)) 
        {
            store.a(parentScreen);
        } 
        else if (label.equals(UiStrings.saveLabel))
        {
            // Old values are read before overwriting so the change can be classified; these casts
            // assume all three keys exist, which the constructor ensures for a fresh store.
            int savedGrid =
                ((com.weltalin.mitr.j2me.a.b.h)savedSettings.a(GameConfig.gridKey)).a();
            int savedLevel =
                ((com.weltalin.mitr.j2me.a.b.h)savedSettings.a(GameConfig.diffKey)).a();
            int savedMode =
                ((com.weltalin.mitr.j2me.a.b.h)savedSettings.a(GameConfig.typeKey)).a();
            savedSettings.a(GameConfig.typeKey,
                    new com.weltalin.mitr.j2me.a.b.h(modeIndex));
            savedSettings.a(GameConfig.diffKey,
                    new com.weltalin.mitr.j2me.a.b.h(levelIndex));
            savedSettings.a(GameConfig.gridKey,
                    new com.weltalin.mitr.j2me.a.b.h(boardIndex));
            store.a(GameConfig.settingsKey, savedSettings);
            // A grid change outranks the others: the image set is reset and the game shown without
            // configure or resetGame.
            if (savedGrid != this.boardIndex)
            {
                parentScreen.loadImageSet(null);
                store.a(parentScreen);
            }
            else if (savedLevel
                    != this.levelIndex)
            {
                parentScreen.configure(getModeName(),
                        getDepth(),
                        getBoardSize(),
                        getTimeLimit());
                parentScreen.resetGame();
                store.a(parentScreen);
            }
            else if (savedMode != this.modeIndex)
            {
                parentScreen.configure(getModeName(),
                        getDepth(),
                        getBoardSize(),
                        getTimeLimit());
                store.a(parentScreen);
            }
            else scene.a(UiStrings.noSaveChangeMessage);
        }
    }

    private c buildRadioGroup(String baseName, com.weltalin.mitr.j2me.a.b.c choices, int selected)
    {
        // The choice list is cached under baseName so the touch handler can find how many radio
        // buttons belong to the group.
        choiceCache.a(baseName, choices);

        c messageList = new c(-100, 2,
                2, null, null, null);
        messageList.d(true);
        for (int i = 0; i < choices.b(); i++)
        {
            c panel = new c();
            panel.e(-100, 20);
            panel.a(ScreenTheme.buttonStyle);
            panel.i(3);
            panel.j(8);
            // The row id is baseName followed by the index, for example a four-letter key and 2;
            // the touch handler splits it at character 4, so keys must be exactly four characters
            // and indexes a single digit.
            panel.d(baseName + i);
            messageList.b(panel);

            c radioPanel = new c(-20, -100, 0, null, null,
                    "RADIO" + baseName + i);
            b cbLabel = new b(((a)choices.b(i)).toString(),
                    -80, 2,
                    3, ScreenTheme.buttonStyle, new com.weltalin.mitr.j2me.a.b.h(i), "Label" + baseName + i, false);
            cbLabel.d(true);
            panel.e(-100, b.b(ScreenTheme.buttonStyle) + 4);
            if (i == selected) {
                radioPanel.a(ScreenTheme.radioOnStyle);
                radioPanel.a(new com.weltalin.mitr.j2me.a.b.h(1));
            } else {
                radioPanel.a(ScreenTheme.radioOffStyle);
                radioPanel.a(new com.weltalin.mitr.j2me.a.b.h(0));
            }
            panel.b(radioPanel);
            panel.b(cbLabel);
        }
        return messageList;
    }
    public final void a(String id, int target, f source, int touch)
    {
        // Only target 8 is handled; other events are ignored.
        if (target == 8)
        {
            if (id.equals("Save"))
            {
                a(id);
                return;
            }
            // Assumes the id starts with a four-character key already cached by buildRadioGroup;
            // otherwise choices is null.
            String baseName = id.substring(0, 4);
            com.weltalin.mitr.j2me.a.b.c choices = (com.weltalin.mitr.j2me.a.b.c)choiceCache.a(baseName);
            for (int i = 0; i < choices.b(); i++)
            {
                f panel = scene.b("RADIO" + baseName + i);
                // Exactly one radio in the group turns on; any baseName other than the type or
                // difficulty key is taken as the grid.
                if ((""+i).equals(id.substring(4)))
                {
                    panel.a(ScreenTheme.radioOnStyle);
                    if (baseName.equals(GameConfig.typeKey))
                        modeIndex = i;
                    else if (baseName.equals(GameConfig.diffKey))
                        levelIndex = i;
                    else boardIndex = i;
                }
                else panel.a(ScreenTheme.radioOffStyle);
            }
        }
    }

    public final String getModeName()
    {
        String label = randomLabel;
        com.weltalin.mitr.j2me.a.b.b sc =
            (com.weltalin.mitr.j2me.a.b.b)store.b(GameConfig.settingsKey);
        if (sc != null)
        {
            com.weltalin.mitr.j2me.a.b.h o = (com.weltalin.mitr.j2me.a.b.h)sc.a(GameConfig.typeKey);
            if (o != null)
                label = ((a)modeChoices.b(o.a())).toString();
        }
        return label;
    }
    public final int getDepth() 
    {
        int level = 2;
        com.weltalin.mitr.j2me.a.b.b sc =
            (com.weltalin.mitr.j2me.a.b.b)store.b(GameConfig.settingsKey);
        if (sc != null)
        {
            com.weltalin.mitr.j2me.a.b.h o = (com.weltalin.mitr.j2me.a.b.h)sc.a(GameConfig.diffKey);
            if (o != null)
                level = o.a() + 1;
        }
        return level;
    }
    public final int getBoardSize() 
    {
        int size = 4;
        com.weltalin.mitr.j2me.a.b.b sc =
            (com.weltalin.mitr.j2me.a.b.b)store.b(GameConfig.settingsKey);
        if (sc != null)
        {
            com.weltalin.mitr.j2me.a.b.h o = (com.weltalin.mitr.j2me.a.b.h)sc.a(GameConfig.gridKey);
            if (o != null)
                size = o.a() + 3;
        }
        return size;
    }
    public final int getTimeLimit()
    {
        int minutes = 0;
        com.weltalin.mitr.j2me.a.b.b sc =
            (com.weltalin.mitr.j2me.a.b.b)store.b(GameConfig.settingsKey);
        if (sc != null)
        {
            com.weltalin.mitr.j2me.a.b.h o = (com.weltalin.mitr.j2me.a.b.h)sc.a(GameConfig.gameTimeKey);
            if (o != null)
                minutes = o.a();
        }
        // Stored code maps to minutes: 0 gives 999, 1 gives 10, 2 gives 20, 3 gives 30, 4 gives
        // 60; any other value passes through unchanged.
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

    public final String getLevelName(int cur)
    {
        // cur is one-based; 1 maps to the first level label, and out-of-range values return the
        // string "null" rather than a null reference.
        if (--cur >= 0 && cur < levelChoices.b())
            return ((a)levelChoices.b(cur)).toString();
        return "null";
    }
}

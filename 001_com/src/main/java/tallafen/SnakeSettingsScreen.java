/*
 * Builds and drives a settings page for choosing a mode and a level. Each choice is shown as a row
 * with left and right arrows around a picture or word. The constructor reads the stored SPEED and
 * LEVEL strings into ScreenConfig2 and the local indexes. buildScreen lays out a new Page from
 * those indexes, using pixel offsets picked by screen width. onKey either steps an index and
 * rebuilds the whole page, or writes the choices back to storage and returns to the options
 * screen. After a save that shows the info popup, every later key only leads back to the options
 * screen.
 */
package tallafen;

import com.weltalin.mitr.platform.graphics.Fonts2;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.BytesValue;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.textfield.TextComponent;

public final class SnakeSettingsScreen extends BaseHandler
{

    /**
     * The three modes in order; modeIndex is compared with these when saving, and the arrow keys
     * stop it at 0 and 2, the first and last entries of the mode lists.
     */
    private static final int MODE_NM = 0;
    private static final int MODE_DF = 1;
    private static final int MODE_PNM = 2;
    /**
     * Current mode position, read in the constructor from ScreenConfig2.startIndex and changed
     * only by keys 201 and 202.
     */
    private int modeIndex = 0;
    private Page menu;
    private TextComponent selectorItem;
    private GameScreen owner;
    private AppScreen bundle;
    /**
     * Zero-based level choice; it is saved as the number after LEVEL, so index 1, drawn with
     * 2.png, is stored as LEVEL1.
     */
    private int levelIndex;
    /**
     * Number of reachable levels; key 202 stops at levelCount - 1, so with 3 only indexes 0 to 2
     * are used even though five level images are listed.
     */
    private int levelCount = 0;
    /**
     * Set once the level-change popup is shown and never cleared here; while true, onKey sends
     * every key to the options screen.
     */
    private boolean popupShown = false;
    /**
     * Copy of ScreenConfig2.moveDelay taken at construction; nothing here changes it, and on save
     * SOUND is written only when it is 0 or 1.
     */
    private int soundSetting = 0;
    /**
     * Set by any level step, even one later undone by stepping back; a save while a game is
     * started then shows the popup instead of returning at once.
     */
    private boolean levelChanged = false;

    /**
     * Reads stored settings before any page exists; onKey's arrow branches use menu, which only
     * buildScreen sets, so buildScreen has to run before keys arrive.
     */
    public SnakeSettingsScreen(GameScreen l)
    {
        owner = l;
        // The shared cache is used for every load, every save and for setting the visible page.
        bundle = GameScreen.resourceCache;
        levelCount = 3;

        soundSetting = ScreenConfig2.moveDelay;
        // Defaults for when nothing is stored: startIndex starts at GameConstants.startLevel and
        // startLength at 0.
        ScreenConfig2.startIndex = GameConstants.startLevel;
        StringValue level = null;
        // A stored SPEED value is the prefix followed by a number; the prefix length is cut off
        // and the rest parsed, so SPEED3 gives 3.
        if((level = (StringValue) bundle.loadString("SPEED")) != null)
        {            
            ScreenConfig2.startIndex = IntValue.parse(level.toString().substring("SPEED".length()));
        }
        
        
        ScreenConfig2.startLength = 0;
        level = null;
        // Same scheme as SPEED: LEVEL2 gives startLength 2.
        if((level = (StringValue) bundle.loadString("LEVEL")) != null)
        {
            System.out.println(level);
            String levelStr = level.toString();
            System.out.println(levelStr);
            ScreenConfig2.startLength = IntValue.parse(levelStr.substring("LEVEL".length()));
        }
        
        // The on-screen positions start from the stored values, so a reopened screen shows the
        // last saved choices.
        modeIndex = ScreenConfig2.startIndex;
        levelIndex = ScreenConfig2.startLength;

        
        loadImage("arrow-right.png");
        loadImage("speed.png");
        loadImage("level.png");
        loadImage("normal-focus.png");
        loadImage("difficult-focus.png");
        loadImage("paranormal-focus.png");
        
    }

    /**
     * Reads the file's bytes from the cache, wraps them in a widget and forces a reload; the
     * widget is a local and is not added to any page.
     */
    private void loadImage(String path)
    {
        BytesValue bv = bundle.loadBytes(path);
        ImageWidget image = new ImageWidget(bv);
        image.invalidate(true);
        image.reloadImage(-1);
    }

    /**
     * Builds the whole settings page from modeIndex and levelIndex: a title row, then a label row
     * and a selector row for the mode, then the same pair for the level, all added to one root
     * group. A fresh Page is made on every call, so each arrow step discards the old widgets and
     * onKey must look up the focused selector again by name.
     */
    public final void buildScreen()
    {
        menu = new Page();
        menu.clearItems();

        ItemGroup pib = new ItemGroup();
        pib.setMinSize(-100, -100);
        pib.setTransparent(true);

        AttributeSet ab = new AttributeSet();
        ImageWidget help;
        // Below width 240 the background gets a different attribute in place of the snake2.png
        // image; the keys 2, 8 and 19 are AttributeSet slots used as they stand.
        if(Page.getWidth() < 240)
        {
            ab = new AttributeSet();
            ab.set(2, 3348485);
            ab.set(8, 4);
            menu.setStyle(ab.build());
        }
        else
        {
            ab.set(2, 3348485);
            ab.set(19, "snake2.png");
            menu.setStyle(ab.build());
            ab = new AttributeSet();
        }

        ItemGroup pi = pib;

        // items holds the unfocused mode images and itemsF the focused ones, in MODE_NM, MODE_DF,
        // MODE_PNM order, indexed by modeIndex.
        ItemList items = new ItemList();
        items.add(new StringValue("normal.png"));
        items.add(new StringValue("difficult.png"));
        items.add(new StringValue("paranormal.png"));

        ItemList itemsF = new ItemList();
        itemsF.add(new StringValue("normal-focus.png"));
        itemsF.add(new StringValue("difficult-focus.png"));
        itemsF.add(new StringValue("paranormal-focus.png"));


        // Offsets for the title (x0, h), the Speed label (x1, y1) and the mode selector (x2, y2)
        // are picked by width bracket; w is the width above the bracket's lower bound, and half of
        // it is added to each x. For width 200 the second bracket gives w = 24, x1 = 80, y1 = 5,
        // x2 = 34, y2 = 3, while x0 and h stay 0.
        int w = 0;
        int h = 0;
        int x0 = 0;
        int align = 2;
        int x1 = 0, x2 = 0, y1 = 0, y2 = 0;
        if(Page.getWidth() < 176)
        {
            w = (Page.getWidth() - 128);
            x1 = 47 + (w / 2);
            y1 = 0;

            x2 = 2 + (w / 2);
            y2 = 0;
        }
        else if(Page.getWidth() < 208)
        {
            w = (Page.getWidth() - 176);
            x1 = 68 + (w / 2);
            y1 = 5;

            x2 = 22 + (w / 2);
            y2 = 3;
        }
        else if(Page.getWidth() < 240)
        {
            w = (Page.getWidth() - 208);
            x1 = 43 + (w / 2);
            y1 = 0;

            x2 = 24 + (w / 2);
            y2 = 0;
        }
        else if(Page.getWidth() < 320)
        {
            w = (Page.getWidth() - 240);
            h = 45;
            x0 = 30 + (w / 2);
            x1 = 45 + (w / 2);
            y1 = 10;

            x2 = 40 + (w / 2);
            y2 = 5;

        }
        else if(Page.getWidth() < 352)
        {
            w = (Page.getWidth() - 320);
            h = 40;
            x0 = 55 + (w / 2);
            x1 = 120 + (w / 2);
            y1 = 50;

            x2 = 100 + (w / 2);
            y2 = 0;
            // Only this bracket and the exact 480 case switch the title alignment from 2 to 0.
            align = 0;
        }
        else if(Page.getWidth() < 360)
        {
            w = (Page.getWidth() - 352);
            h = 55;
            x0 = 50 + (w / 2);
            x1 = 65 + (w / 2);
            y1 = 10;

            x2 = 60 + (w / 2);
            y2 = 10;
        }
        else if(Page.getWidth() < 480)
        {
            w = (Page.getWidth() - 360);
            h = 75;
            x0 = 50 + (w / 2);
            x1 = 65 + (w / 2);
            y1 = 16;

            x2 = 45 + (w / 2);
            y2 = 20;
        }
        else if(Page.getWidth() >= 480)
        {
            w = (Page.getWidth() - 480);
            h = 90;
            x0 = 55 + (w / 2);
            x1 = 80 + (w / 2);
            y1 = 20;

            x2 = 82 + (w / 2);
            y2 = 20;
        }

        // An exact width of 480 overrides the last bracket: w is 0, x0 = 100, x1 = 200, x2 = 160.
        // For heights 320 and 360 the vertical values are replaced too; other heights keep h = 90,
        // y1 = 20 and y2 = 20.
        if(Page.getWidth() == 480)
        {
            w = (Page.getWidth() - 480);
            x0 = 100 + (w / 2);
            x1 = 200 + (w / 2);

            x2 = 160 + (w / 2);
            align = 0;

            if(Page.getHeight() == 320)
            {
                h = 50;
                y1 = 70;
                y2 = 0;
            }
            else if(Page.getHeight() == 360)
            {
                h = 60;
                y1 = 100;
                y2 = 0;
            }
        }

        AttributeSet ab0 = new AttributeSet();
        ab0.set(6, x0);
        ab0.set(8, h);



        // Narrow screens get the snake1.png picture as the first row, above the title.
        if(Page.getWidth() < 240)
        {
            help = new ImageWidget("snake1.png", 1, 2, 0, ScreenConfig.menuStyle, null, "i");
            help.setTransparent(true);
            help.invalidate(true);
            help.reloadImage(-1);
            pi.addChild(help);
        }

        ItemGroup t1 = new ItemGroup();
        t1.setMinSize(1, 1);
        t1.setTransparent(true);

        t1.setStyle(ab0.build());
        t1.setAlignment(align);
        help = new ImageWidget("settings-txt.png", -100, 2, 2, null, null, "i");
        help.setTransparent(true);
        help.invalidate(true);
        help.reloadImage(-1);

        // On narrow screens the title row is widened to the page width minus
        // ScreenConfig.panelHeight.
        if(Page.getWidth() < 240)
        {
            t1.setMinSize(Page.getWidth() - ScreenConfig.panelHeight, 0);
        }
        t1.addChild(help);
        pi.addChild(t1);


        ab = new AttributeSet();
        ab = new AttributeSet();
        ab.set(6, x1);
        ab.set(8, y1);
        ab.set(15, 1);

        ItemGroup t11 = new ItemGroup();
        t11.setMinSize(-100, 1);
        t11.setTransparent(true);
        t11.setStyle(ab.build());
        t11.setAlignment(2);


        AttributeSet a12 = new AttributeSet();
        a12.set(20, "speed.png");
        a12.set(19, "speed.png");

        // On wider screens the label is an image with empty text, in a box 60% of the page wide
        // (192 pixels at width 320); below 208 it is the word Speed in the accent colour, sized to
        // the measured text.
        String text = "";
        int width = (Page.getWidth() * 60) / 100;
        if(Page.getWidth() < 208)
        {
            a12 = new AttributeSet();
            a12.set(4, ScreenConfig.accentColor);
            a12.set(1, 0XE77E13);
            a12.set(13, 1);
            a12.set(12, Fonts2.mediumSize);

            text = "Speed";
            width = TextComponent.getTextWidth(text, a12.build());

        }

        // selectorItem is overwritten by the Level label further down, so after buildScreen it
        // refers to that one.
        selectorItem = new TextComponent(text, width, ScreenConfig.buttonHeight, 2, a12.build(), null, "PLAY", false);
        selectorItem.setTransparent(true);
        t11.addChild(selectorItem);
        pi.addChild(t11);
        ab = new AttributeSet();
        ab.set(6, x2);
        ab.set(8, y2);

        ItemGroup se = new ItemGroup();
        se.setMinSize(-100, 1);
        se.setTransparent(true);
        se.setStyle(ab.build());
        se.setAlignment(2);
        // l and r hide the left arrow at the first mode and the right arrow at the last, matching
        // the limits onKey enforces.
        boolean l = true, r = true;
        if(modeIndex == 0)
        {
            l = false;
        }
        if(modeIndex == 2)
        {
            r = false;
        }

        // Below 208 the mode names replace the image names, and buildSelector shows them as text.
        if(Page.getWidth() < 208)
        {
            items.clear();
            items.add(new StringValue("Normal"));
            items.add(new StringValue("Difficult"));
            items.add(new StringValue("Paranormal"));
        }
        se.addChild(buildSelector(items, modeIndex, itemsF, "MODE", ScreenConfig.panelWidth, ScreenConfig.cellSize, l, r));
        pi.addChild(se);

        // x3 and y3 place the Level label with the same bracket scheme; for width 300, w = 60, x3
        // = 100 and y3 = 10.
        int x3 = 0, y3 = 0;
        if(Page.getWidth() < 176)
        {
            w = (Page.getWidth() - 128);
            x3 = 49 + (w / 2);
            y3 = 4;
        }
        else if(Page.getWidth() < 208)
        {
            w = (Page.getWidth() - 176);
            x3 = 68 + (w / 2);
            y3 = 5;
        }
        else if(Page.getWidth() < 240)
        {
            w = (Page.getWidth() - 208);
            x3 = 43 + (w / 2);
            y3 = 5;
        }
        else if(Page.getWidth() < 320)
        {
            w = (Page.getWidth() - 240);
            x3 = 70 + (w / 2);
            y3 = 10;
        }
        else if(Page.getWidth() < 352)
        {
            w = (Page.getWidth() - 320);
            x3 = 90 + (w / 2);
            y3 = 0;
        }
        else if(Page.getWidth() < 360)
        {
            w = (Page.getWidth() - 352);
            x3 = 100 + (w / 2);
            y3 = 16;
        }
        else if(Page.getWidth() < 480)
        {
            w = (Page.getWidth() - 360);

            x3 = 100 + (w / 2);
            y3 = 15;
        }
        else
        {
            w = (Page.getWidth() - 480);

            x3 = 130 + (w / 2);
            y3 = 20;
        }

        // At exactly 480 x3 becomes 140; y3 is 0 for heights 320 and 360 and stays 20 otherwise.
        if(Page.getWidth() == 480)
        {
            w = (Page.getWidth() - 480);
            x3 = 140 + (w / 2);
            if(Page.getHeight() == 320)
            {
                y3 = 0;
            }
            else if(Page.getHeight() == 360)
            {
                y3 = 0;
            }

        }



        AttributeSet ab1 = new AttributeSet();

        ab1.set(6, x3);
        ab1.set(8, y3);
        ab1.set(15, 1);

        ItemGroup t12 = new ItemGroup();
        t12.setMinSize(-100, 1);
        t12.setTransparent(true);
        t12.setStyle(ab1.build());
        t12.setAlignment(2);


        AttributeSet levelAttrs = new AttributeSet();
        levelAttrs.set(20, "level.png");
        levelAttrs.set(19, "level.png");



        text = "";
        width = (Page.getWidth() * 60) / 100;
        if(Page.getWidth() < 208)
        {
            levelAttrs = new AttributeSet();
            levelAttrs.set(4, ScreenConfig.accentColor);
            levelAttrs.set(1, 0XE77E13);
            levelAttrs.set(13, 1);
            levelAttrs.set(12, Fonts2.mediumSize);
            text = "Level";
            width = TextComponent.getTextWidth(text, levelAttrs.build());
        }

        selectorItem = new TextComponent(text, width, ScreenConfig.buttonHeight, 2, levelAttrs.build(), null, "PLAY", false);
        selectorItem.setTransparent(true);
        t12.addChild(selectorItem);
        pi.addChild(t12);

        // The level selector group is styled with ab, which still holds the mode selector's x2 and
        // y2.
        se = new ItemGroup();
        se.setMinSize(-100, 1);
        se.setTransparent(true);
        se.setStyle(ab.build());
        se.setAlignment(2);

        ItemList items1 = new ItemList();

        for(int i = 0; i < levelCount; i++)
        {
            items1.add(new StringValue((i + 1) + ""));
        }
        // The level arrows hide at index 0 and at levelCount - 1.
        l = true;
        r = true;
        if(levelIndex == 0)
        {
            l = false;
        }
        if(levelIndex == levelCount - 1)
        {
            r = false;
        }
        items1 = new ItemList();
        itemsF = new ItemList();

        // The level entries are the images 1.png to 5.png with their focus variants; levelIndex
        // picks one, so index 0 shows 1.png.
        for(int i = 1; i <= 5; i++)
        {
            items1.add(new StringValue(i + ".png"));
            itemsF.add(new StringValue(i + "-focus.png"));
        }

        // 25 is passed as the row height here, where the mode selector uses ScreenConfig.cellSize.
        se.addChild(buildSelector(items1, levelIndex, itemsF, "LEVEL", ScreenConfig.panelWidth, 25, l, r));

        pi.addChild(se);

        menu.setRoot(pib);


        GameScreen.showDialog("Save", "Back", "back-bg.png", true, true, menu, 0);

        bundle.setPage(menu);

    }

    /**
     * Builds one selector row: a left arrow slot, the current entry and a right arrow slot,
     * wrapped in an outer group named ip so onKey can tell MODE and LEVEL apart by focus name.
     * value gives the entry at pos and value1 its focused form; l and r decide whether each arrow
     * is drawn; width and hi size the entry.
     */
    private ItemGroup buildSelector(ItemList value, int pos, ItemList value1, String ip, int width, int hi, boolean l, boolean r)
    {
        String str = "";
        ItemGroup me1 = new ItemGroup();
        me1.setAlignment(2);
        me1.setTransparent(true);
        me1.setMinSize(1, 2);

        me1.setStyle(ScreenConfig.menuStyle);
        if(Page.getWidth() < 320 && ip.equals("LEVEL"))
        {
            AttributeSet p = new AttributeSet();
            p.set(15, 1);
            p.set(16, 2);

            p.set(6, 60);
            me1.setStyle(p.build());
        }
        AttributeSet bp1 = new AttributeSet();
        bp1.set(15, 1);
        bp1.set(16, 2);



        AttributeSet bp2 = new AttributeSet();
        bp2.set(15, 1);
        bp2.set(16, 2);
        // The focused name goes under key 20 and the plain name under key 19, the same pair the
        // Speed and Level labels use for their images.
        bp2.set(20, ((StringValue) value1.get(pos)).toString());
        bp2.set(19, ((StringValue) value.get(pos)).toString());
        // Below width 208 the caller passes the mode as words, not image names: they are the text,
        // styled like the narrow menu's text entries.
        if(Page.getWidth() < 208 && ip.equals("MODE"))
        {
            str = ((StringValue) value.get(pos)).toString();
            bp2 = new AttributeSet(ScreenConfig.highlightStyle);
        }


        // Below width 320 the level entry is as wide as the text 10000 plus 10, not the width
        // passed in.
        if(Page.getWidth() < 320 && ip.equals("LEVEL"))
        {
            width = 10 + TextComponent.getTextWidth("10000", bp2.build());
        }
        ItemGroup me2 = new ItemGroup();

        // mar widens the left arrow slot by width: 0 below 176, 10 from 176 to 207, 0 from 208 to
        // 239, 8 from 240 to 319 and 10 from 320 up.
        int mar = 0;
        if(Page.getWidth() >= 176)
        {
            if(Page.getWidth() >= 208)
            {
                if(Page.getWidth() >= 240)
                {
                    if(Page.getWidth() < 320)
                    {
                        mar = 8;
                    }
                    else
                    {
                        mar = 10;
                    }
                }
            }
            else
            {
                mar = 10;
            }
        }
        me2.setMinSize(ScreenConfig.marginLeft + mar, hi);
        me2.setTransparent(true);
        // Both arrows are built every time but added only when l or r is set; their slot groups
        // are added regardless, so the entry keeps its place in the row.
        ImageWidget img2 = new ImageWidget("arrow-left.png", ScreenConfig.marginLeft, hi, 0, ScreenConfig.menuStyle, null, "1");
        img2.setTransparent(true);
        img2.reloadImage(-1);
        img2.invalidate(true);
        if(l)
        {
            me2.addChild(img2);
        }
        me1.addChild(me2);
        TextComponent ti1 = new TextComponent(str, width, hi, 0, bp2.build(), null, "1", false);
        ti1.setTransparent(true);
        me1.addChild(ti1);
        AttributeSet bp = new AttributeSet();
        bp.set(15, 1);
        bp.set(16, 2);
        bp.set(20, "arrow-right.png");
        bp.set(19, "arrow-right.png");

        ItemGroup me3 = new ItemGroup();
        me3.setMinSize(ScreenConfig.marginLeft, hi);
        me3.setTransparent(true);
        // the right arrow offset builds on the left arrow offset
        if(Page.getWidth() >= 176)
        {
            if(Page.getWidth() >= 208)
            {
                if(Page.getWidth() >= 240)
                {
                    if(Page.getWidth() < 320)
                    {
                        mar = mar + 5;
                    }
                    else
                    {
                        mar = mar + 10;
                    }
                }
            }
            else
            {
                mar = mar + 10;
            }
        }
        // The right arrow's width is marginBottom plus the summed margin: at width 300 mar is 8 +
        // 5 = 13, and from 176 to 207 and from 320 up it is 20.
        ImageWidget img1 = new ImageWidget("arrow-right.png", ScreenConfig.marginBottom + mar, hi, 0, ScreenConfig.menuStyle, null, "1");
        img1.setTransparent(true);
        img1.reloadImage(-1);
        img1.invalidate(true);
        if(r)
        {
            me3.addChild(img1);
        }
        me1.addChild(me3);

        ItemGroup me = new ItemGroup();
        me.setMinSize(-100, 2);
        AttributeSet attrs = new AttributeSet();
        // x centres the entry between the two arrow widths but is applied only below width 176;
        // with page 160, entry width 100 and both margins 10, x = (160 - 10 - 100 - 10) / 2 = 20.
        int x = (Page.getWidth() - ScreenConfig.marginBottom - width - ScreenConfig.marginLeft) / 2;

        if(Page.getWidth() < 176)
        {
            attrs.set(6, x);
        }

        attrs.set(15, 1);
        attrs.set(16, 2);
        me.setStyle(attrs.build());
        me.setAlignment(3);
        me.setTransparent(true);
        me.addChild(me1);
        // This name is what onKey matches with indexOf and passes to menu.find to restore focus.
        me.setName(ip);

        return me;

    }

    /**
     * Handles one key code and returns 15278 when the key was dealt with, including presses at a
     * selector's end. It returns -23891 for exceptions and unmatched keys, except in the 202
     * branch, where exceptions still end in 15278.
     */
    public final int onKey(int i)
    {
        // 101: save the settings
        if(i == 101 && !popupShown)
        {
            try
            {
                // High scores are saved under the key built from startIndex before it is updated
                // below, so they stay with the speed that was active until now.
                bundle.saveData("HIGHSCORE" + ScreenConfig2.startIndex, MainMenuScreen.highScores);
                
                // Each mode saves a speed number, not its index: MODE_NM writes SPEED0, MODE_DF
                // the prefix plus GameConstants.startLevel, and MODE_PNM the prefix plus
                // GameConstants.maxLevel; ScreenConfig2.startIndex takes the same value.
                if(modeIndex == MODE_NM)
                {
                    bundle.saveData("SPEED", new StringValue("SPEED" + "" + 0));
                    ScreenConfig2.startIndex = 0;
                }
                else if(modeIndex == MODE_DF)
                {
                    bundle.saveData("SPEED", new StringValue("SPEED" + "" + GameConstants.startLevel));
                    ScreenConfig2.startIndex = GameConstants.startLevel;
                }
                else if(modeIndex == MODE_PNM)
                {
                    bundle.saveData("SPEED", new StringValue("SPEED" + "" + GameConstants.maxLevel));
                    ScreenConfig2.startIndex = GameConstants.maxLevel;
                }
                 
                // For soundSetting 1, GameConstants.snakeHead goes into both storage and
                // moveDelay; values other than 0 and 1 leave SOUND untouched.
                if(soundSetting == 1)
                {
                    bundle.saveData("SOUND", new IntValue(GameConstants.snakeHead));
                    ScreenConfig2.moveDelay = GameConstants.snakeHead;
                }
                else if(soundSetting == 0)
                {
                    ScreenConfig2.moveDelay = 0;
                    bundle.saveData("SOUND", new IntValue(0));
                }
                // Stored as the LEVEL prefix plus the index, the form the constructor parses back.
                bundle.saveData("LEVEL", new StringValue("LEVEL" + "" + levelIndex));
                ScreenConfig2.startLength = levelIndex;



                // During a game, a changed level shows the info popup after the current page in
                // the list (the page is added only when it exists) and sets popupShown so the next
                // key leaves. Otherwise control goes straight back to the options screen.
                if(owner.gameStarted)
                {
                    if(levelChanged)
                    {
                        ItemList views = new ItemList();
                        if(menu != null)
                        {
                            views.add(menu);
                        }
                        views.add(owner.createInfoPopup("Changes in the level will be reflected from the new game."));
                        bundle.setPages(views);
                        popupShown = true;
                    }
                    else
                    {
                        owner.getOptions().showWithSettingsFocused();
                    }

                }
                else
                {
                    owner.getOptions().showWithSettingsFocused();
                }
                // Runs on every successful save path, after the page switch above.
                owner.getOptions().loadHighScores();
            }
            catch(Exception ex)
            {
                System.out.println("MAP_MENULEFT");
                ex.printStackTrace();
                return -23891;
            }
        }
        // 102: leave without saving
        else if((i == 102) && !popupShown)
        {
            try
            {
                owner.getOptions().showWithSettingsFocused();
            }
            catch(Exception ex)
            {
                System.out.println("MAP_MENURIGHT");
                ex.printStackTrace();
                return -23891;
            }
        }
        // 201: step the focused selector back
        else if(i == 201 && !popupShown)
        {
            try
            {
                // When the focus name contains neither MODE nor LEVEL, nothing changes and focus
                // is set on the MODE selector.
                String name = "MODE";
                if(menu.getFocus().getName().indexOf("MODE") != -1)
                {
                    if(modeIndex == 0)
                    {
                        return 15278;
                    }
                    else
                    {
                        modeIndex--;
                        buildScreen();
                    }

                }
                else if(menu.getFocus().getName().indexOf("LEVEL") != -1)
                {
                    if(levelIndex == 0)
                    {
                        return 15278;
                    }
                    else
                    {
                        levelIndex--;
                        levelChanged = true;
                        name = "LEVEL";
                        buildScreen();
                    }
                }
                // Rebuilding replaced menu, so focus is looked up again on the new page by the
                // selector name.
                menu.setFocus(menu.find(name));
            }
            catch(Exception ex)
            {
                System.out.println("MAP_MOUSELeft");
                ex.printStackTrace();
                return -23891;
            }
        }
        // 202: step the focused selector forward
        else if(i == 202 && !popupShown)
        {
            try
            {


                String name = "MODE";
                if(menu.getFocus().getName().indexOf("MODE") != -1)
                {
                    if(modeIndex == 2)
                    {
                        return 15278;
                    }
                    else
                    {
                        modeIndex++;
                        try
                        {
                            // Exceptions from the rebuild are dropped here, so the focus lookup
                            // below still runs.
                            buildScreen();
                        }
                        catch(Exception ex)
                        {
                        }
                    }
                }
                else if(menu.getFocus().getName().indexOf("LEVEL") != -1)
                {
                    if(levelIndex == levelCount - 1)
                    {
                        return 15278;
                    }
                    else
                    {
                        levelIndex++;
                        levelChanged = true;
                        name = "LEVEL";
                        try
                        {
                            buildScreen();
                        }
                        catch(Exception ex)
                        {
                        }
                    }
                }
                menu.setFocus(menu.find(name));
            }
            catch(Exception ex)
            {
                System.out.println("MAP_MOUSERIGHT");
                ex.printStackTrace();
            }
        }
        else if(popupShown)
        {
            try
            {
                owner.getOptions().showWithSettingsFocused();
            }
            catch(Exception ex)
            {
                System.out.println("ifPopupShown");
                ex.printStackTrace();
                return -23891;
            }
        }
        else
        {
            // Reached for unmatched codes while no popup is shown.
            return -23891;
        }

        return 15278;
    }
}

package tallafen;

import com.weltalin.mitr.display.Font2;
import com.weltalin.mitr.j2me.cache.value.ArrayValue;
import com.weltalin.mitr.j2me.cache.value.BinaryValue;
import com.weltalin.mitr.j2me.cache.value.IntValue;
import com.weltalin.mitr.j2me.cache.value.StringValue;
import com.weltalin.mitr.j2me.cache.BaseHandler;
import com.weltalin.mitr.j2me.cache.Screen;
import com.weltalin.mitr.j2me.grid.Attributes;
import com.weltalin.mitr.j2me.grid.Canvas2;
import com.weltalin.mitr.j2me.popup.Event;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.screen.ui.widget.TextItem;

public final class SnakeSettingsScreen extends BaseHandler
{

    private static final int MODE_NM = 0;
    private static final int MODE_DF = 1;
    private static final int MODE_PNM = 2;
    private int modeIndex = 0;
    private Canvas2 menu;
    private TextItem selectorItem;
    private GameScreen owner;
    private Screen bundle;
    private int levelIndex;
    private int levelCount = 0;
    private boolean popupShown = false;
    private int soundSetting = 0;
    private boolean levelChanged = false;

    public SnakeSettingsScreen(GameScreen l)
    {
        owner = l;
        bundle = GameScreen.resourceCache;
        levelCount = 3;

        soundSetting = ScreenConfig2.moveDelay;
        ScreenConfig2.startIndex = GameConstants.startLevel;
        StringValue level = null;
        if((level = (StringValue) bundle.findEntry("SPEED")) != null)
        {            
            ScreenConfig2.startIndex = IntValue.parse(level.toString().substring("SPEED".length()));
        }
        
        
        ScreenConfig2.startLength = 0;
        level = null;
        if((level = (StringValue) bundle.findEntry("LEVEL")) != null)
        {
            System.out.println(level);
            String levelStr = level.toString();
            System.out.println(levelStr);
            ScreenConfig2.startLength = IntValue.parse(levelStr.substring("LEVEL".length()));
        }
        
        modeIndex = ScreenConfig2.startIndex;
        levelIndex = ScreenConfig2.startLength;

        
        loadImage("arrow-right.png");
        loadImage("speed.png");
        loadImage("level.png");
        loadImage("normal-focus.png");
        loadImage("difficult-focus.png");
        loadImage("paranormal-focus.png");
        
    }

    private void loadImage(String path)
    {
        BinaryValue bv = bundle.loadBytes(path);
        ImageWidget image = new ImageWidget(bv);
        image.invalidate(true);
        image.reloadImage(-1);
    }

    public final void buildScreen()
    {
        menu = new Canvas2();
        menu.init();

        Event pib = new Event();
        pib.setPosition(-100, -100);
        pib.setVisible(true);

        Attributes ab = new Attributes();
        ImageWidget help;
        if(Canvas2.getWidth() < 240)
        {
            ab = new Attributes();
            ab.put(2, 3348485);
            ab.put(8, 4);
            menu.setAttributes(ab.build());
        }
        else
        {
            ab.put(2, 3348485);
            ab.put(19, "snake2.png");
            menu.setAttributes(ab.build());
            ab = new Attributes();
        }

        Event pi = pib;

        ArrayValue items = new ArrayValue();
        items.add(new StringValue("normal.png"));
        items.add(new StringValue("difficult.png"));
        items.add(new StringValue("paranormal.png"));

        ArrayValue itemsF = new ArrayValue();
        itemsF.add(new StringValue("normal-focus.png"));
        itemsF.add(new StringValue("difficult-focus.png"));
        itemsF.add(new StringValue("paranormal-focus.png"));


        int w = 0;
        int h = 0;
        int x0 = 0;
        int align = 2;
        int x1 = 0, x2 = 0, y1 = 0, y2 = 0;
        if(Canvas2.getWidth() < 176)
        {
            w = (Canvas2.getWidth() - 128);
            x1 = 47 + (w / 2);
            y1 = 0;

            x2 = 2 + (w / 2);
            y2 = 0;
        }
        else if(Canvas2.getWidth() < 208)
        {
            w = (Canvas2.getWidth() - 176);
            x1 = 68 + (w / 2);
            y1 = 5;

            x2 = 22 + (w / 2);
            y2 = 3;
        }
        else if(Canvas2.getWidth() < 240)
        {
            w = (Canvas2.getWidth() - 208);
            x1 = 43 + (w / 2);
            y1 = 0;

            x2 = 24 + (w / 2);
            y2 = 0;
        }
        else if(Canvas2.getWidth() < 320)
        {
            w = (Canvas2.getWidth() - 240);
            h = 45;
            x0 = 30 + (w / 2);
            x1 = 45 + (w / 2);
            y1 = 10;

            x2 = 40 + (w / 2);
            y2 = 5;

        }
        else if(Canvas2.getWidth() < 352)
        {
            w = (Canvas2.getWidth() - 320);
            h = 40;
            x0 = 55 + (w / 2);
            x1 = 120 + (w / 2);
            y1 = 50;

            x2 = 100 + (w / 2);
            y2 = 0;
            align = 0;
        }
        else if(Canvas2.getWidth() < 360)
        {
            w = (Canvas2.getWidth() - 352);
            h = 55;
            x0 = 50 + (w / 2);
            x1 = 65 + (w / 2);
            y1 = 10;

            x2 = 60 + (w / 2);
            y2 = 10;
        }
        else if(Canvas2.getWidth() < 480)
        {
            w = (Canvas2.getWidth() - 360);
            h = 75;
            x0 = 50 + (w / 2);
            x1 = 65 + (w / 2);
            y1 = 16;

            x2 = 45 + (w / 2);
            y2 = 20;
        }
        else if(Canvas2.getWidth() >= 480)
        {
            w = (Canvas2.getWidth() - 480);
            h = 90;
            x0 = 55 + (w / 2);
            x1 = 80 + (w / 2);
            y1 = 20;

            x2 = 82 + (w / 2);
            y2 = 20;
        }

        if(Canvas2.getWidth() == 480)
        {
            w = (Canvas2.getWidth() - 480);
            x0 = 100 + (w / 2);
            x1 = 200 + (w / 2);

            x2 = 160 + (w / 2);
            align = 0;

            if(Canvas2.getHeight() == 320)
            {
                h = 50;
                y1 = 70;
                y2 = 0;
            }
            else if(Canvas2.getHeight() == 360)
            {
                h = 60;
                y1 = 100;
                y2 = 0;
            }
        }

        Attributes ab0 = new Attributes();
        ab0.put(6, x0);
        ab0.put(8, h);



        if(Canvas2.getWidth() < 240)
        {
            help = new ImageWidget("snake1.png", 1, 2, 0, ScreenConfig.menuStyle, null, "i");
            help.setHidden(true);
            help.invalidate(true);
            help.reloadImage(-1);
            pi.add(help);
        }

        Event t1 = new Event();
        t1.setPosition(1, 1);
        t1.setVisible(true);

        t1.setAttributes(ab0.build());
        t1.setAlign(align);
        help = new ImageWidget("settings-txt.png", -100, 2, 2, null, null, "i");
        help.setHidden(true);
        help.invalidate(true);
        help.reloadImage(-1);

        if(Canvas2.getWidth() < 240)
        {
            t1.setSize(Canvas2.getWidth() - ScreenConfig.panelHeight, 0);
        }
        t1.add(help);
        pi.add(t1);


        ab = new Attributes();
        ab = new Attributes();
        ab.put(6, x1);
        ab.put(8, y1);
        ab.put(15, 1);

        Event t11 = new Event();
        t11.setPosition(-100, 1);
        t11.setVisible(true);
        t11.setAttributes(ab.build());
        t11.setAlign(2);


        Attributes a12 = new Attributes();
        a12.put(20, "speed.png");
        a12.put(19, "speed.png");

        String text = "";
        int width = (Canvas2.getWidth() * 60) / 100;
        if(Canvas2.getWidth() < 208)
        {
            a12 = new Attributes();
            a12.put(4, ScreenConfig.accentColor);
            a12.put(1, 0XE77E13);
            a12.put(13, 1);
            a12.put(12, Font2.defaultSize);

            text = "Speed";
            width = TextItem.measureWidth(text, a12.build());

        }

        selectorItem = new TextItem(text, width, ScreenConfig.buttonHeight, 2, a12.build(), null, "PLAY", false);
        selectorItem.setHidden(true);
        t11.add(selectorItem);
        pi.add(t11);
        ab = new Attributes();
        ab.put(6, x2);
        ab.put(8, y2);

        Event se = new Event();
        se.setPosition(-100, 1);
        se.setVisible(true);
        se.setAttributes(ab.build());
        se.setAlign(2);
        boolean l = true, r = true;
        if(modeIndex == 0)
        {
            l = false;
        }
        if(modeIndex == 2)
        {
            r = false;
        }

        if(Canvas2.getWidth() < 208)
        {
            items.clear();
            items.add(new StringValue("Normal"));
            items.add(new StringValue("Difficult"));
            items.add(new StringValue("Paranormal"));
        }
        se.add(buildSelector(items, modeIndex, itemsF, "MODE", ScreenConfig.panelWidth, ScreenConfig.cellSize, l, r));
        pi.add(se);

        int x3 = 0, y3 = 0;
        if(Canvas2.getWidth() < 176)
        {
            w = (Canvas2.getWidth() - 128);
            x3 = 49 + (w / 2);
            y3 = 4;
        }
        else if(Canvas2.getWidth() < 208)
        {
            w = (Canvas2.getWidth() - 176);
            x3 = 68 + (w / 2);
            y3 = 5;
        }
        else if(Canvas2.getWidth() < 240)
        {
            w = (Canvas2.getWidth() - 208);
            x3 = 43 + (w / 2);
            y3 = 5;
        }
        else if(Canvas2.getWidth() < 320)
        {
            w = (Canvas2.getWidth() - 240);
            x3 = 70 + (w / 2);
            y3 = 10;
        }
        else if(Canvas2.getWidth() < 352)
        {
            w = (Canvas2.getWidth() - 320);
            x3 = 90 + (w / 2);
            y3 = 0;
        }
        else if(Canvas2.getWidth() < 360)
        {
            w = (Canvas2.getWidth() - 352);
            x3 = 100 + (w / 2);
            y3 = 16;
        }
        else if(Canvas2.getWidth() < 480)
        {
            w = (Canvas2.getWidth() - 360);

            x3 = 100 + (w / 2);
            y3 = 15;
        }
        else
        {
            w = (Canvas2.getWidth() - 480);

            x3 = 130 + (w / 2);
            y3 = 20;
        }

        if(Canvas2.getWidth() == 480)
        {
            w = (Canvas2.getWidth() - 480);
            x3 = 140 + (w / 2);
            if(Canvas2.getHeight() == 320)
            {
                y3 = 0;
            }
            else if(Canvas2.getHeight() == 360)
            {
                y3 = 0;
            }

        }



        Attributes ab1 = new Attributes();

        ab1.put(6, x3);
        ab1.put(8, y3);
        ab1.put(15, 1);

        Event t12 = new Event();
        t12.setPosition(-100, 1);
        t12.setVisible(true);
        t12.setAttributes(ab1.build());
        t12.setAlign(2);


        Attributes levelAttrs = new Attributes();
        levelAttrs.put(20, "level.png");
        levelAttrs.put(19, "level.png");



        text = "";
        width = (Canvas2.getWidth() * 60) / 100;
        if(Canvas2.getWidth() < 208)
        {
            levelAttrs = new Attributes();
            levelAttrs.put(4, ScreenConfig.accentColor);
            levelAttrs.put(1, 0XE77E13);
            levelAttrs.put(13, 1);
            levelAttrs.put(12, Font2.defaultSize);
            text = "Level";
            width = TextItem.measureWidth(text, levelAttrs.build());
        }

        selectorItem = new TextItem(text, width, ScreenConfig.buttonHeight, 2, levelAttrs.build(), null, "PLAY", false);
        selectorItem.setHidden(true);
        t12.add(selectorItem);
        pi.add(t12);

        se = new Event();
        se.setPosition(-100, 1);
        se.setVisible(true);
        se.setAttributes(ab.build());
        se.setAlign(2);

        ArrayValue items1 = new ArrayValue();

        for(int i = 0; i < levelCount; i++)
        {
            items1.add(new StringValue((i + 1) + ""));
        }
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
        items1 = new ArrayValue();
        itemsF = new ArrayValue();

        for(int i = 1; i <= 5; i++)
        {
            items1.add(new StringValue(i + ".png"));
            itemsF.add(new StringValue(i + "-focus.png"));
        }

        se.add(buildSelector(items1, levelIndex, itemsF, "LEVEL", ScreenConfig.panelWidth, 25, l, r));

        pi.add(se);

        menu.setContent(pib);


        GameScreen.showDialog("Save", "Back", "back-bg.png", true, true, menu, 0);

        bundle.setCanvas(menu);

    }

    private Event buildSelector(ArrayValue value, int pos, ArrayValue value1, String ip, int width, int hi, boolean l, boolean r)
    {
        String str = "";
        Event me1 = new Event();
        me1.setAlign(2);
        me1.setVisible(true);
        me1.setPosition(1, 2);

        me1.setAttributes(ScreenConfig.menuStyle);
        if(Canvas2.getWidth() < 320 && ip.equals("LEVEL"))
        {
            Attributes p = new Attributes();
            p.put(15, 1);
            p.put(16, 2);

            p.put(6, 60);
            me1.setAttributes(p.build());
        }
        Attributes bp1 = new Attributes();
        bp1.put(15, 1);
        bp1.put(16, 2);



        Attributes bp2 = new Attributes();
        bp2.put(15, 1);
        bp2.put(16, 2);
        bp2.put(20, ((StringValue) value1.get(pos)).toString());
        bp2.put(19, ((StringValue) value.get(pos)).toString());


        if(Canvas2.getWidth() < 320 && ip.equals("LEVEL"))
        {
            width = 10 + TextItem.measureWidth("10000", bp2.build());
        }
        Event me2 = new Event();

        int mar = 0;
        if(Canvas2.getWidth() >= 176)
        {
            if(Canvas2.getWidth() >= 208)
            {
                if(Canvas2.getWidth() >= 240)
                {
                    if(Canvas2.getWidth() < 320)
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
        me2.setPosition(ScreenConfig.marginLeft + mar, hi);
        me2.setVisible(true);
        ImageWidget img2 = new ImageWidget("arrow-left.png", ScreenConfig.marginLeft, hi, 0, ScreenConfig.menuStyle, null, "1");
        img2.setHidden(true);
        img2.reloadImage(-1);
        img2.invalidate(true);
        if(l)
        {
            me2.add(img2);
        }
        me1.add(me2);
        TextItem ti1 = new TextItem(str, width, hi, 0, bp2.build(), null, "1", false);
        ti1.setHidden(true);
        me1.add(ti1);
        Attributes bp = new Attributes();
        bp.put(15, 1);
        bp.put(16, 2);
        bp.put(20, "arrow-right.png");
        bp.put(19, "arrow-right.png");

        Event me3 = new Event();
        me3.setPosition(ScreenConfig.marginLeft, hi);
        me3.setVisible(true);
        // the right arrow offset builds on the left arrow offset
        if(Canvas2.getWidth() >= 176)
        {
            if(Canvas2.getWidth() >= 208)
            {
                if(Canvas2.getWidth() >= 240)
                {
                    if(Canvas2.getWidth() < 320)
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
        ImageWidget img1 = new ImageWidget("arrow-right.png", ScreenConfig.marginBottom + mar, hi, 0, ScreenConfig.menuStyle, null, "1");
        img1.setHidden(true);
        img1.reloadImage(-1);
        img1.invalidate(true);
        if(r)
        {
            me3.add(img1);
        }
        me1.add(me3);

        Event me = new Event();
        me.setPosition(-100, 2);
        Attributes attrs = new Attributes();
        int x = (Canvas2.getWidth() - ScreenConfig.marginBottom - width - ScreenConfig.marginLeft) / 2;

        if(Canvas2.getWidth() < 176)
        {
            attrs.put(6, x);
        }

        attrs.put(15, 1);
        attrs.put(16, 2);
        me.setAttributes(attrs.build());
        me.setAlign(3);
        me.setVisible(true);
        me.add(me1);
        me.setId(ip);

        return me;

    }

    public final int onInt(int i)
    {
        // 101: save the settings
        if(i == 101 && !popupShown)
        {
            try
            {
                bundle.storeEntry("HIGHSCORE" + ScreenConfig2.startIndex, MainMenuScreen.highScores);
                
                if(modeIndex == MODE_NM)
                {
                    bundle.storeEntry("SPEED", new StringValue("SPEED" + "" + 0));
                    ScreenConfig2.startIndex = 0;
                }
                else if(modeIndex == MODE_DF)
                {
                    bundle.storeEntry("SPEED", new StringValue("SPEED" + "" + GameConstants.startLevel));
                    ScreenConfig2.startIndex = GameConstants.startLevel;
                }
                else if(modeIndex == MODE_PNM)
                {
                    bundle.storeEntry("SPEED", new StringValue("SPEED" + "" + GameConstants.maxLevel));
                    ScreenConfig2.startIndex = GameConstants.maxLevel;
                }
                 
                if(soundSetting == 1)
                {
                    bundle.storeEntry("SOUND", new IntValue(GameConstants.snakeHead));
                    ScreenConfig2.moveDelay = GameConstants.snakeHead;
                }
                else if(soundSetting == 0)
                {
                    ScreenConfig2.moveDelay = 0;
                    bundle.storeEntry("SOUND", new IntValue(0));
                }
                bundle.storeEntry("LEVEL", new StringValue("LEVEL" + "" + levelIndex));
                ScreenConfig2.startLength = levelIndex;



                if(owner.gameStarted)
                {
                    if(levelChanged)
                    {
                        ArrayValue views = new ArrayValue();
                        if(menu != null)
                        {
                            views.add(menu);
                        }
                        views.add(owner.createInfoPopup("Changes in the level will be reflected from the new game."));
                        bundle.setViews(views);
                        popupShown = true;
                    }
                    else
                    {
                        owner.getOptions().close();
                    }

                }
                else
                {
                    owner.getOptions().close();
                }
                owner.getOptions().refresh();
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
                owner.getOptions().close();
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
                String name = "MODE";
                if(menu.getFocused().getId().indexOf("MODE") != -1)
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
                else if(menu.getFocused().getId().indexOf("LEVEL") != -1)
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
                menu.setFocus(menu.findById(name));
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
                if(menu.getFocused().getId().indexOf("MODE") != -1)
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
                            buildScreen();
                        }
                        catch(Exception ex)
                        {
                        }
                    }
                }
                else if(menu.getFocused().getId().indexOf("LEVEL") != -1)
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
                menu.setFocus(menu.findById(name));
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
                owner.getOptions().close();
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
            return -23891;
        }

        return 15278;
    }
}

/*
 * Builds the game's seven-button main menu, shows it, and reacts to what the player does there.
 * buildScreens creates one Page with the buttons, a caption image and two arrow images, and places
 * it in a new ItemList that reset hands to the display. onStatus acts on two event types.
 * Activation (type 8) moves the display to another screen or opens an exit confirmation overlay.
 * Focus (type 2) swaps the caption image and shows or hides the arrows. buildScreens must run
 * before reset, onStatus or navigate, because those methods use the fields it fills.
 */
package velnolor;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.platform.graphics.Fonts2;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;

/**
 * Seven-item main menu drawn on one Page inside a ItemList stage. Each item is a ItemGroup whose
 * id ("11" to "77") is the eventData that onStatus receives, so ids here and the string tests
 * there must stay in step.
 */
public final class MainMenu extends BaseHandler {
    /**
     * Source of the display and of every screen this menu switches to; it is fetched again from
     * here on each activation.
     */
    private ScreenFactory app;
    /**
     * Holds the menu page at index 0 and, while the exit dialog is open, the overlay page at index
     * 1.
     */
    private ItemList stage;
    private Page screen;
    /**
     * Cached once in the constructor and used for every setPages, setTarget and persist call.
     */
    private AppScreen display;
    /**
     * Caption shown inside the middle container; focus changes replace its image rather than the
     * widget itself.
     */
    private ImageWidget label;
    /**
     * Shown or hidden by giving it a style with or without key 19; an empty style hides it.
     */
    private ItemGroup upperArrow;
    private ItemGroup downArrow;
    /**
     * Scratch builder shared by onStatus and navigate; every use starts with a fresh AttributeSet,
     * so nothing carries over between calls.
     */
    private AttributeSet propBuilder;

    /**
     * Only stores the factory and caches its display; no widgets exist until buildScreens runs.
     */
    public MainMenu(ScreenFactory app) {
        this.app = app;
        display = this.app.getDisplay();
    }

    /**
     * Rebuilds every widget from scratch and replaces screen, stage, label and both arrows. Any
     * code holding the old objects no longer affects what reset shows.
     */
    public void buildScreens() {
        // The page is added before any widget, so it sits at index 0 of the new stage.
        screen = new Page();
        stage = new ItemList();
        stage.add(screen);

        // The background style for the whole page; keys 21 and the tile image are set only here
        // and on the dialog overlays.
        AttributeSet builder = new AttributeSet();
        // Key 19 carries the normal image and key 20 the focused image throughout this class; an
        // empty AttributeSet gives a container no image, which is how an arrow is hidden.
        builder.set(19, "bg-tile.png");
        builder.set(21, 1);
        screen.setStyle(builder.build());

        builder = new AttributeSet();
        builder.set(19, "resume.png");
        builder.set(20, "resume-focus.png");

        // The id string given last is what is matched in onStatus and looked up by
        // screen.find in navigate.
        ItemGroup resumeButton = new ItemGroup(MenuLayout.buttonWidth, MenuLayout.buttonHeight, 3,
                builder.build(), null, "11");
        // Each of the seven buttons gets setEventFlags(10), as do the dialog's Yes and No widgets;
        // the caption and arrow groups do not, and onStatus matches only the ids of flagged
        // widgets.
        resumeButton.setEventFlags(10);
        resumeButton.setAnchor(MenuLayout.RESUME_X, MenuLayout.RESUME_Y);
        resumeButton.setTransparent(true);

        screen.add(resumeButton);
        builder = new AttributeSet();
        builder.set(19, "new-game.png");
        builder.set(20, "new-game-focus.png");
        ItemGroup newGameButton = new ItemGroup(MenuLayout.buttonWidth, MenuLayout.buttonHeight, 3,
                builder.build(), null, "22");
        newGameButton.setEventFlags(10);
        newGameButton.setAnchor(MenuLayout.NEW_GAME_X, MenuLayout.NEW_GAME_Y);
        newGameButton.setTransparent(true);
        screen.add(newGameButton);

        builder = new AttributeSet();
        builder.set(19, "game-no.png");
        builder.set(20, "game-no-focus.png");
        ItemGroup gameNumberButton = new ItemGroup(MenuLayout.buttonWidth, MenuLayout.buttonHeight, 3,
                builder.build(), null, "33");
        gameNumberButton.setEventFlags(10);
        gameNumberButton.setAnchor(MenuLayout.GAME_NUMBER_X, MenuLayout.GAME_NUMBER_Y);
        gameNumberButton.setTransparent(true);
        screen.add(gameNumberButton);

        builder = new AttributeSet();
        builder.set(19, "settings.png");
        builder.set(20, "settings-focus.png");
        ItemGroup settingsButton = new ItemGroup(MenuLayout.buttonWidth, MenuLayout.buttonHeight, 3,
                builder.build(), null, "44");
        settingsButton.setEventFlags(10);
        settingsButton.setAnchor(MenuLayout.SETTINGS_X, MenuLayout.SETTINGS_Y);
        settingsButton.setTransparent(true);

        screen.add(settingsButton);

        builder = new AttributeSet();
        builder.set(19, "help.png");
        builder.set(20, "help-focus.png");

        ItemGroup helpButton = new ItemGroup(MenuLayout.buttonWidth, MenuLayout.buttonHeight, 3,
                builder.build(), null, "55");
        helpButton.setEventFlags(10);
        helpButton.setAnchor(MenuLayout.HELP_X, MenuLayout.HELP_Y);
        helpButton.setTransparent(true);

        screen.add(helpButton);

        builder = new AttributeSet();
        builder.set(19, "about.png");
        builder.set(20, "about-focus.png");

        ItemGroup aboutButton = new ItemGroup(MenuLayout.buttonWidth, MenuLayout.buttonHeight, 3,
                builder.build(), null, "66");
        aboutButton.setEventFlags(10);
        aboutButton.setAnchor(MenuLayout.ABOUT_X, MenuLayout.ABOUT_Y);
        aboutButton.setTransparent(true);
        screen.add(aboutButton);

        builder = new AttributeSet();
        builder.set(19, "exit.png");
        builder.set(20, "exit-focus.png");
        ItemGroup exitButton = new ItemGroup(MenuLayout.buttonWidth, MenuLayout.buttonHeight, 3,
                builder.build(), null, "77");
        exitButton.setEventFlags(10);
        exitButton.setAnchor(MenuLayout.EXIT_X, MenuLayout.EXIT_Y);
        exitButton.setTransparent(true);
        screen.add(exitButton);

        AttributeSet builder2 = new AttributeSet();
        // The container, upperArrow and downArrow all carry the id "Middle"; navigate only ever
        // calls screen.find with the numeric button ids, so the duplicate is never looked up.
        ItemGroup container = new ItemGroup(150, 80, 0,
                builder2.build(), null, "Middle");
        container.setAnchor(MenuLayout.middleX, MenuLayout.middleY);
        container.setTransparent(true);
        screen.add(container);

        builder2 = new AttributeSet();
        // The first caption is the resume text, which matches the arrow state set below for focus
        // on the first item.
        label = new ImageWidget("resume-txt.png");
        label.setMinSize(150, 80);
        label.setTransparent(true);
        label.invalidate(true);
        // Every replacement label in onStatus and navigate sets the same centering and anchor,
        // so the text keeps one placement as focus moves.
        label.reloadImage(-1);
        container.addChild(label);

        builder2 = new AttributeSet();

        // The upper arrow starts with an empty style and the down arrow with down.png, the same
        // state that focus on item "11" produces in onStatus.
        upperArrow = new ItemGroup(MenuLayout.arrowWidth, MenuLayout.arrowHeight, 0,
                builder2.build(), null, "Middle");
        upperArrow.setTransparent(true);
        upperArrow.setAnchor(MenuLayout.upperArrowX, MenuLayout.upperArrowY);
        screen.add(upperArrow);

        builder2 = new AttributeSet();
        builder2.set(19, "down.png");
        downArrow = new ItemGroup(MenuLayout.arrowWidth, MenuLayout.arrowHeight, 0,
                builder2.build(), null, "Middle");
        downArrow.setTransparent(true);
        downArrow.setAnchor(MenuLayout.downArrowX, MenuLayout.downArrowY);
        screen.add(downArrow);
    }

    /**
     * Shows whatever stage buildScreens last built; until buildScreens has run, stage is still
     * null here.
     */
    public void reset() {
        display.setPages(stage);
    }

    /**
     * Returns the same fixed value as onResume, so pausing and resuming report the same value.
     */
    public int onPause() {
        return 15278;
    }

    public int onResume() {
        return 15278;
    }

    /**
     * eventType 8 is treated as activation and 2 as a focus change; other types fall through and
     * do nothing. eventData is compared with equals and is never null-checked, so a null id with
     * type 8 or 2 throws NullPointerException.
     */
    public void onStatus(String eventData, int eventType, Widget source, int count) {
        Page overlay;
        // Menu item activated
        if (eventType == 8) {
            if (eventData.equals("11")) {
                // Resume fetches the screen from getResultScreen, calls pauseGame on it and only
                // then makes it the display target.
                PuzzleScreen res = this.app.getResultScreen();
                res.pauseGame();
                display.setTarget(res);
            } else if (eventData.equals("22")) {
                // A new game calls clearNumber, setMode(0), startNewGame and showGameNumber on the
                // result screen, in that order, before setTarget shows it.
                PuzzleScreen res = this.app.getResultScreen();
                res.clearNumber();
                res.setMode(0);

                res.startNewGame();
                res.showGameNumber();

                display.setTarget(res);
            } else if (eventData.equals("33")) {
                // The form receives this menu's page through setContainer before buildUi and
                // buildNumberForm build it. setSourceMode(2) is called after building and before
                // the form becomes the target.
                GameNumberForm gForm = this.app.getGameNumberForm();
                gForm.setContainer(screen);

                gForm.buildUi();
                gForm.buildNumberForm();
                gForm.setSourceMode(2);
                display.setTarget(gForm);
                
            } else if (eventData.equals("44")) {
                // The object from getInfoScreen is typed SettingsScreen. Its screen is rebuilt on
                // each activation and fromGame is set to 2, the same value the "55" and "66"
                // branches assign.
                SettingsScreen sett = this.app.getInfoScreen();
                sett.buildScreen();
                sett.fromGame = 2;
                display.setTarget(sett);

            } else if (eventData.equals("55")) {
                // The object from getSettingsScreen is typed HelpScreen; it is rebuilt, marked
                // with fromGame 2, and then shown.
                HelpScreen helpH = this.app.getSettingsScreen();
                helpH.buildScreen();
                helpH.fromGame = 2;
                display.setTarget(helpH);

            } else if (eventData.equals("66")) {
                // Same order as the two branches above: buildScreen, then fromGame = 2, then
                // setTarget.
                AboutScreen ab = this.app.getAboutScreen();
                ab.buildScreen();
                ab.fromGame = 2;
                display.setTarget(ab);
            } else if (eventData.equals("77")) {
                // Larger displays get the image-based confirmation dialog
                if (Page.getWidth() >= 176) {
                    // Added after the menu page, so the overlay lands at index 1, the position the
                    // "No" branch removes.
                    overlay = new Page();
                    stage.add(overlay);

                    propBuilder = new AttributeSet();
                    propBuilder.set(19, "black-tile.png");
                    propBuilder.set(8, MenuLayout.dialogShade);
                    propBuilder.set(21, 1);
                    overlay.setStyle(propBuilder.build());
                    // The overlay is made modal, the same as in the small-screen dialog below.
                    overlay.setModal(true);
                                    
                    propBuilder = new AttributeSet();
                    propBuilder.set(6, MenuLayout.dialogPadding);
                    // A row holding the Yes button; the row itself has no id and no event flags,
                    // so it never reaches onStatus.
                    ItemGroup containerPrompt = new ItemGroup(-100,
                            MenuLayout.dialogButtonHeight, 2,
                            propBuilder.build(), null, null);
                    containerPrompt.setTransparent(true);
                    propBuilder = new AttributeSet();
                    propBuilder.set(19, "btn.png");
                    propBuilder.set(20, "btn-focus.png");

                    // In this layout the outer button holds the id "Yes", the event flags and the
                    // btn/btn-focus images. The inner group shows yes.png for both keys 19 and 20,
                    // so focus is visible only through the outer button's image.
                    ItemGroup yesContainer = new ItemGroup(
                            MenuLayout.dialogButtonWidth,
                            MenuLayout.dialogButtonHeight, 1,
                            propBuilder.build(), null, "Yes");
                    yesContainer.setEventFlags(10);
                    yesContainer.setTransparent(true);
                    propBuilder = new AttributeSet();
                    propBuilder.set(19, "yes.png");
                    propBuilder.set(20, "yes.png");

                    ItemGroup yes = new ItemGroup(
                            -100,
                            MenuLayout.dialogButtonHeight, 1,
                            propBuilder.build(), null, null);
                    yes.setTransparent(true);

                    yesContainer.addChild(yes);

                    containerPrompt.addChild(yesContainer);

                    overlay.add(containerPrompt);


                    // Same text style as the small-screen prompt; only the string and the first
                    // width argument (-65 here, -100 there) differ.
                    propBuilder = new AttributeSet();
                    propBuilder.set(15, 1);
                    propBuilder.set(16, 2);
                    propBuilder.set(6, 5);
                    propBuilder.set(1, 0x0bc5dc);
                    propBuilder.set(12, Fonts2.mediumSize);
                    propBuilder.set(13, 1);
                    // The prompt string comes from Messages here, while the small-screen branch
                    // passes a literal string.
                    TextComponent numberText = new TextComponent(Messages.exitPrompt, -65,
                            2, 2,
                            propBuilder.build(), null, "number",
                            true);
                    numberText.setTransparent(true);


                    overlay.add(numberText);

                    propBuilder = new AttributeSet();
                    propBuilder.set(6, MenuLayout.dialogPadding);
                    ItemGroup containerPrompt2 = new ItemGroup(-100, 
                            MenuLayout.dialogButtonHeight, 2,
                            propBuilder.build(), null, null);
                    containerPrompt2.setTransparent(true);
                    propBuilder = new AttributeSet();
                    propBuilder.set(19, "btn.png");
                    propBuilder.set(20, "btn-focus.png");

                    // Mirrors the Yes button: id "No", flags and btn images on the outer group,
                    // and the no.png image inside.
                    ItemGroup noContainer = new ItemGroup(
                            MenuLayout.dialogButtonWidth, 
                            MenuLayout.dialogButtonHeight, 1
                            ,
                            propBuilder.build(), null, "No");
                    noContainer.setEventFlags(10);
                    noContainer.setTransparent(true);

                    propBuilder = new AttributeSet();
                    propBuilder.set(19, "no.png");
                    propBuilder.set(20, "no.png");

                    ItemGroup no = new ItemGroup(-100, 
                            MenuLayout.dialogButtonHeight, 1,
                            propBuilder.build(), null, null);
                    no.setTransparent(true);

                    noContainer.addChild(no);
                    containerPrompt2.addChild(noContainer);
                    overlay.add(containerPrompt2);

                    // Passes the stage again after the overlay was added, so the display is given
                    // the stage that now holds both pages.
                    display.setPages(stage);
                    
                } else {
                    // Narrower displays get text labels instead of images. For example, a width of
                    // 175 comes here and a width of 176 takes the branch above.
                    overlay = new Page();
                    stage.add(overlay);

                    propBuilder = new AttributeSet();
                    propBuilder.set(19, "black-tile.png");
                    // The small-screen overlay uses the literal 30 for key 8 where the larger
                    // dialog uses MenuLayout.dialogShade.
                    propBuilder.set(8, 30);
                    propBuilder.set(21, 1);
                    overlay.setStyle(propBuilder.build());
                    overlay.setModal(true);

                    propBuilder = new AttributeSet();
                    propBuilder.set(15, 1);
                    propBuilder.set(16, 2);
                    propBuilder.set(6, 5);
                    propBuilder.set(1, 0x0bc5dc);
                    propBuilder.set(12, Fonts2.mediumSize);
                    propBuilder.set(13, 1);
                    TextComponent numberText = new TextComponent("Do you really want to exit?",
                            -100, 2, 2,
                            propBuilder.build(), null, "number",
                            true);
                    numberText.setTransparent(true);



                    overlay.add(numberText);
                    propBuilder = new AttributeSet();

                    // Here the nesting is reversed. The outer group is plain, and the inner group
                    // carries the id, event flags and btn images, with a text label inside. Either
                    // way "Yes" and "No" reach onStatus from a flagged widget.
                    ItemGroup yesContainer = new ItemGroup(
                            -100, 
                            MenuLayout.dialogButtonHeight,2,
                            propBuilder.build(), null, null);
                    yesContainer.setTransparent(true);

                    propBuilder = new AttributeSet();
                    propBuilder.set(19, "btn.png");
                    propBuilder.set(20, "btn-focus.png");

                    ItemGroup yes = new ItemGroup(
                            -100, 
                            MenuLayout.dialogButtonHeight,
                            1,
                            propBuilder.build(), null, "Yes");
                    yes.setEventFlags(10);
                    yes.setTransparent(true);

                    // White text at medium size for the button labels; these labels have no id, so
                    // activating them produces nothing this method matches.
                    propBuilder = new AttributeSet();
                    propBuilder.set(4, 0xffffff);
                    propBuilder.set(1, 0xffffff);
                    propBuilder.set(12, Fonts2.mediumSize);
                    propBuilder.set(15, 1);
                    propBuilder.set(16, 2);

                    TextComponent yesText = new TextComponent("Yes", -100,
                            MenuLayout.dialogButtonHeight,
                            0, propBuilder.build(),
                            "", null, true);
                    yesText.setTransparent(true);

                    yes.addChild(yesText);

                    yesContainer.addChild(yes);

                    overlay.add(yesContainer);

                    propBuilder = new AttributeSet();

                    // Built the same way as the Yes side, with the id "No" on the inner group.
                    ItemGroup noContainer = new ItemGroup(
                            -100, 
                            MenuLayout.dialogButtonHeight, 2,
                            propBuilder.build(), null, null);
                    noContainer.setTransparent(true);

                    propBuilder = new AttributeSet();
                    propBuilder.set(19, "btn.png");
                    propBuilder.set(20, "btn-focus.png");

                    ItemGroup no = new ItemGroup(-100, 
                            MenuLayout.dialogButtonHeight, 1,
                            propBuilder.build(), null, "No");
                    no.setEventFlags(10);
                    no.setTransparent(true);
                    propBuilder = new AttributeSet();
                    propBuilder.set(4, 0xffffff);
                    propBuilder.set(1, 0xffffff);
                    propBuilder.set(12, Fonts2.mediumSize);
                    propBuilder.set(15, 1);
                    propBuilder.set(16, 2);

                    TextComponent noText = new TextComponent("No", -100,
                            MenuLayout.dialogButtonHeight,
                            0, propBuilder.build(),
                            "", null, true);
                    noText.setTransparent(true);

                    no.addChild(noText);


                    noContainer.addChild(no);

                    overlay.add(noContainer);

                    // As in the large branch, the stage is passed to the display again once the
                    // overlay is in place.
                    display.setPages(stage);
                }
            
            } else if (eventData.equals("Yes")) {

                // Accepting only calls display.persist and changes nothing else in this class.
                display.persist();
            } else if (eventData.equals("No")) {
                // Rebuild the menu and put the focus back on the exit item
                stage.remove(1);
                buildScreens();
                display.setPages(stage);
                // Runs after setPages so the new page is the one shown; navigate uses the widgets
                // that buildScreens just created.
                this.navigate("exit");
            }
        // Focus moved to a menu item
        } else if (eventType == 2) {
            if (eventData.equals("11")) {
                // First item: sets the resume caption and hides the upper arrow. The down arrow
                // keeps whatever style the last branch gave it.
                ImageWidget resumeTxt = new ImageWidget("resume-txt.png");
                resumeTxt.invalidate(true);
                resumeTxt.reloadImage(-1);
                label.setImage(resumeTxt);
                propBuilder = new AttributeSet();
                upperArrow.setStyle(propBuilder.build());
                screen.invalidate();
            } else if (eventData.equals("22")) {

                // Items "22" to "66" all set the caption and show both arrows, down.png below and
                // upper.png above.
                ImageWidget newGameTxt = new ImageWidget("new-game-txt.png");
                newGameTxt.invalidate(true);
                newGameTxt.reloadImage(-1);
                label.setImage(newGameTxt);
                propBuilder = new AttributeSet();
                propBuilder.set(19, "down.png");
                downArrow.setStyle(propBuilder.build());
                screen.invalidate();
                propBuilder = new AttributeSet();
                propBuilder.set(19, "upper.png");
                upperArrow.setStyle(propBuilder.build());
                screen.invalidate();
            } else if (eventData.equals("33")) {
                ImageWidget gameNumTxt = new ImageWidget("game-no-txt.png");
                gameNumTxt.invalidate(true);
                gameNumTxt.reloadImage(-1);
                label.setImage(gameNumTxt);
                propBuilder = new AttributeSet();
                propBuilder.set(19, "down.png");
                downArrow.setStyle(propBuilder.build());
                screen.invalidate();
                propBuilder = new AttributeSet();
                propBuilder.set(19, "upper.png");
                upperArrow.setStyle(propBuilder.build());
                screen.invalidate();
            } else if (eventData.equals("44")) {

                ImageWidget settingTxt = new ImageWidget("settings-txt.png");
                settingTxt.invalidate(true);
                settingTxt.reloadImage(-1);
                label.setImage(settingTxt);
                propBuilder = new AttributeSet();
                propBuilder.set(19, "down.png");
                downArrow.setStyle(propBuilder.build());
                screen.invalidate();
                propBuilder = new AttributeSet();
                propBuilder.set(19, "upper.png");
                upperArrow.setStyle(propBuilder.build());
                screen.invalidate();
            } else if (eventData.equals("55")) {

                ImageWidget helpTxt = new ImageWidget("help-txt.png");
                helpTxt.invalidate(true);
                helpTxt.reloadImage(-1);
                label.setImage(helpTxt);
                propBuilder = new AttributeSet();
                propBuilder.set(19, "down.png");
                downArrow.setStyle(propBuilder.build());
                screen.invalidate();
                propBuilder = new AttributeSet();
                propBuilder.set(19, "upper.png");
                upperArrow.setStyle(propBuilder.build());
                screen.invalidate();
            } else if (eventData.equals("66")) {
                ImageWidget aboutTxt = new ImageWidget("about-txt.png");
                aboutTxt.invalidate(true);
                aboutTxt.reloadImage(-1);
                label.setImage(aboutTxt);
                propBuilder = new AttributeSet();
                propBuilder.set(19, "down.png");
                downArrow.setStyle(propBuilder.build());
                screen.invalidate();
                propBuilder = new AttributeSet();
                propBuilder.set(19, "upper.png");
                upperArrow.setStyle(propBuilder.build());
                screen.invalidate();
            } else if (eventData.equals("77")) {

                // Last item: sets the exit caption and hides the down arrow. The upper arrow keeps
                // the upper.png style the other middle items set.
                ImageWidget exitTxt = new ImageWidget("exit-txt.png");
                exitTxt.invalidate(true);
                exitTxt.reloadImage(-1);
                label.setImage(exitTxt);
                propBuilder = new AttributeSet();
                downArrow.setStyle(propBuilder.build());
                screen.invalidate();
            }
        }
    }

    /**
     * Moves focus to a button by name and repeats that button's focus-branch updates from
     * onStatus. Names it does not know, including any for the new-game item, change nothing.
     */
    public void navigate(String fp) {
        if (fp.equals("resume")) {
            // Unlike the other names, "resume" moves no focus and leaves the caption unchanged; it
            // only hides the upper arrow.
            propBuilder = new AttributeSet();
            upperArrow.setStyle(propBuilder.build());
            screen.invalidate();
        } else if (fp.equals("playnumber")) {

            // screen.find looks the button up by the same id that onStatus matches, so renaming an
            // id in buildScreens needs the same change here.
            screen.setFocus(screen.find("33"));
            ImageWidget gameTxt = new ImageWidget("game-no-txt.png");
            gameTxt.invalidate(true);
            gameTxt.reloadImage(-1);
            label.setImage(gameTxt);
            propBuilder = new AttributeSet();
            propBuilder.set(19, "down.png");
            downArrow.setStyle(propBuilder.build());
            screen.invalidate();
            propBuilder = new AttributeSet();
            propBuilder.set(19, "upper.png");
            upperArrow.setStyle(propBuilder.build());
            screen.invalidate();
        } else if (fp.equals("setting")) {

            screen.setFocus(screen.find("44"));
            ImageWidget settingsTxt = new ImageWidget("settings-txt.png");
            settingsTxt.invalidate(true);
            settingsTxt.reloadImage(-1);
            label.setImage(settingsTxt);
            propBuilder = new AttributeSet();
            propBuilder.set(19, "down.png");
            downArrow.setStyle(propBuilder.build());
            screen.invalidate();
            propBuilder = new AttributeSet();
            propBuilder.set(19, "upper.png");
            upperArrow.setStyle(propBuilder.build());
            screen.invalidate();
        } else if (fp.equals("help")) {
            screen.setFocus(screen.find("55"));
            ImageWidget helpTxt = new ImageWidget("help-txt.png");
            helpTxt.invalidate(true);
            helpTxt.reloadImage(-1);
            label.setImage(helpTxt);
            propBuilder = new AttributeSet();
            propBuilder.set(19, "down.png");
            downArrow.setStyle(propBuilder.build());
            screen.invalidate();
            propBuilder = new AttributeSet();
            propBuilder.set(19, "upper.png");
            upperArrow.setStyle(propBuilder.build());
            screen.invalidate();
        } else if (fp.equals("about")) {
            screen.setFocus(screen.find("66"));
            ImageWidget aboutTxt = new ImageWidget("about-txt.png");
            aboutTxt.invalidate(true);
            aboutTxt.reloadImage(-1);
            label.setImage(aboutTxt);
            propBuilder = new AttributeSet();
            propBuilder.set(19, "down.png");
            downArrow.setStyle(propBuilder.build());
            screen.invalidate();
            propBuilder = new AttributeSet();
            propBuilder.set(19, "upper.png");
            upperArrow.setStyle(propBuilder.build());
            screen.invalidate();
        } else if (fp.equals("exit")) {
            // Used by the "No" branch after the rebuild, so focus returns to the exit button with
            // its caption and arrow state restored.
            screen.setFocus(screen.find("77"));
            ImageWidget exitTxt = new ImageWidget("exit-txt.png");
            exitTxt.invalidate(true);
            exitTxt.reloadImage(-1);
            label.setImage(exitTxt);
            propBuilder = new AttributeSet();
            propBuilder.set(19, "upper.png");
            upperArrow.setStyle(propBuilder.build());
            screen.invalidate();
            propBuilder = new AttributeSet();
            downArrow.setStyle(propBuilder.build());
            screen.invalidate();
        }
    }
}

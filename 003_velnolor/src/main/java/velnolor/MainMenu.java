package velnolor;

import com.weltalin.mitr.j2me.engine.ScreenHandler;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.engine.ui.Layer;
import com.weltalin.mitr.j2me.engine.ui.PropertyBuilder;
import com.weltalin.mitr.j2me.engine.ui.container.Container;
import com.weltalin.mitr.j2me.engine.ui.widget.Label;
import com.weltalin.mitr.j2me.engine.ui.widget.TextItem;
import com.weltalin.mitr.j2me.engine.ui.widget.Widget;
import com.weltalin.mitr.j2me.engine.model.ValueList;
import com.weltalin.mitr.base.text.TextAttributes;

/**
 * Seven-item main menu drawn on one Layer inside a ValueList stage. Each item is a Container whose
 * id ("11" to "77") is the eventData that handleAction receives, so ids here and the string tests
 * there must stay in step.
 */
public final class MainMenu extends ScreenHandler {
    private ScreenFactory app;
    private ValueList stage;
    private Layer screen;
    private AppScreen display;
    private Label label;
    private Container upperArrow;
    private Container downArrow;
    private PropertyBuilder propBuilder;

    public MainMenu(ScreenFactory app) {
        this.app = app;
        display = this.app.getDisplay();
    }

    /**
     * Rebuilds every widget from scratch and replaces screen, stage, label and both arrows. Any
     * code holding the old objects no longer affects what refreshDisplay shows.
     */
    public void buildScreens() {
        screen = new Layer();
        stage = new ValueList();
        stage.add(screen);

        PropertyBuilder builder = new PropertyBuilder();
        // Key 19 carries the normal image and key 20 the focused image throughout this class; an
        // empty PropertyBuilder gives a container no image, which is how an arrow is hidden.
        builder.setString(19, "bg-tile.png");
        builder.setInt(21, 1);
        screen.setProperties(builder.build());

        builder = new PropertyBuilder();
        builder.setString(19, "resume.png");
        builder.setString(20, "resume-focus.png");

        // The id string given last is what is matched in handleAction and looked up by
        // screen.findById in navigate.
        Container resumeButton = new Container(MenuLayout.BUTTON_WIDTH, MenuLayout.BUTTON_HEIGHT, 3,
                builder.build(), null, "11");
        resumeButton.setSpacing(10);
        resumeButton.setPosition(MenuLayout.RESUME_X, MenuLayout.RESUME_Y);
        resumeButton.setVisible(true);

        screen.add(resumeButton);
        builder = new PropertyBuilder();
        builder.setString(19, "new-game.png");
        builder.setString(20, "new-game-focus.png");
        Container newGameButton = new Container(MenuLayout.BUTTON_WIDTH, MenuLayout.BUTTON_HEIGHT, 3,
                builder.build(), null, "22");
        newGameButton.setSpacing(10);
        newGameButton.setPosition(MenuLayout.NEW_GAME_X, MenuLayout.NEW_GAME_Y);
        newGameButton.setVisible(true);
        screen.add(newGameButton);

        builder = new PropertyBuilder();
        builder.setString(19, "game-no.png");
        builder.setString(20, "game-no-focus.png");
        Container gameNumberButton = new Container(MenuLayout.BUTTON_WIDTH, MenuLayout.BUTTON_HEIGHT, 3,
                builder.build(), null, "33");
        gameNumberButton.setSpacing(10);
        gameNumberButton.setPosition(MenuLayout.GAME_NUMBER_X, MenuLayout.GAME_NUMBER_Y);
        gameNumberButton.setVisible(true);
        screen.add(gameNumberButton);

        builder = new PropertyBuilder();
        builder.setString(19, "settings.png");
        builder.setString(20, "settings-focus.png");
        Container settingsButton = new Container(MenuLayout.BUTTON_WIDTH, MenuLayout.BUTTON_HEIGHT, 3,
                builder.build(), null, "44");
        settingsButton.setSpacing(10);
        settingsButton.setPosition(MenuLayout.SETTINGS_X, MenuLayout.SETTINGS_Y);
        settingsButton.setVisible(true);

        screen.add(settingsButton);

        builder = new PropertyBuilder();
        builder.setString(19, "help.png");
        builder.setString(20, "help-focus.png");

        Container helpButton = new Container(MenuLayout.BUTTON_WIDTH, MenuLayout.BUTTON_HEIGHT, 3,
                builder.build(), null, "55");
        helpButton.setSpacing(10);
        helpButton.setPosition(MenuLayout.HELP_X, MenuLayout.HELP_Y);
        helpButton.setVisible(true);

        screen.add(helpButton);

        builder = new PropertyBuilder();
        builder.setString(19, "about.png");
        builder.setString(20, "about-focus.png");

        Container aboutButton = new Container(MenuLayout.BUTTON_WIDTH, MenuLayout.BUTTON_HEIGHT, 3,
                builder.build(), null, "66");
        aboutButton.setSpacing(10);
        aboutButton.setPosition(MenuLayout.ABOUT_X, MenuLayout.ABOUT_Y);
        aboutButton.setVisible(true);
        screen.add(aboutButton);

        builder = new PropertyBuilder();
        builder.setString(19, "exit.png");
        builder.setString(20, "exit-focus.png");
        Container exitButton = new Container(MenuLayout.BUTTON_WIDTH, MenuLayout.BUTTON_HEIGHT, 3,
                builder.build(), null, "77");
        exitButton.setSpacing(10);
        exitButton.setPosition(MenuLayout.EXIT_X, MenuLayout.EXIT_Y);
        exitButton.setVisible(true);
        screen.add(exitButton);

        // The "Middle" container holds the one label whose image is swapped to describe the
        // focused item; its 150 by 80 size matches the label size set below.
        PropertyBuilder builder2 = new PropertyBuilder();
        Container container = new Container(150, 80, 0,
                builder2.build(), null, "Middle");
        container.setPosition(MenuLayout.MIDDLE_X, MenuLayout.MIDDLE_Y);
        container.setVisible(true);
        screen.add(container);

        builder2 = new PropertyBuilder();
        label = new Label("resume-txt.png");
        label.setSize(150, 80);
        label.setVisible(true);
        label.setCentered(true);
        // Every replacement label in handleAction and navigate sets the same centering and anchor,
        // so the text keeps one placement as focus moves.
        label.setAnchor(-1);
        container.add(label);

        builder2 = new PropertyBuilder();

        // The up arrow starts with no image because focus begins on the first item, resume, where
        // there is nothing above.
        upperArrow = new Container(MenuLayout.ARROW_WIDTH, MenuLayout.ARROW_HEIGHT, 0,
                builder2.build(), null, "Middle");
        upperArrow.setVisible(true);
        upperArrow.setPosition(MenuLayout.UP_ARROW_X, MenuLayout.UP_ARROW_Y);
        screen.add(upperArrow);

        builder2 = new PropertyBuilder();
        builder2.setString(19, "down.png");
        downArrow = new Container(MenuLayout.ARROW_WIDTH, MenuLayout.ARROW_HEIGHT, 0,
                builder2.build(), null, "Middle");
        downArrow.setVisible(true);
        downArrow.setPosition(MenuLayout.DOWN_ARROW_X, MenuLayout.DOWN_ARROW_Y);
        screen.add(downArrow);
    }

    /**
     * Shows the stage built by the last buildScreens call; it does nothing useful before
     * buildScreens has run.
     */
    public void refreshDisplay() {
        display.setTarget(stage);
    }

    /**
     * The state code and version code return the same constant.
     */
    public int getStateCode() {
        return 15278;
    }

    public int getVersionCode() {
        return 15278;
    }

    /**
     * eventType 8 is an activation and eventType 2 a focus change; other types are ignored.
     * eventData is compared by equals on the receiver, so a null eventData for either of these
     * types throws.
     */
    public void handleAction(String eventData, int eventType, Widget source, int count) {
        Layer overlay;
        // Menu item activated
        if (eventType == 8) {
            if (eventData.equals("11")) {
                PuzzleScreen res = this.app.getResultScreen();
                res.resume();
                // Resume shows the result screen as it is, without buildScreens or a reset, so it
                // depends on that screen's existing state.
                display.setTarget(res);
            } else if (eventData.equals("22")) {
                PuzzleScreen res = this.app.getResultScreen();
                // A new game rebuilds the screen before setting level 0, resetting the board and
                // starting; the reset and start act on the rebuilt widgets.
                res.buildScreens();
                res.setLevel(0);

                res.resetBoard();
                res.start();

                display.setTarget(res);
            } else if (eventData.equals("33")) {
                GameNumberForm gForm = this.app.getGameNumberForm();
                // The menu layer is passed as the form's backdrop before the form builds, so it
                // can appear behind the form.
                gForm.setBackdrop(screen);

                gForm.buildScreens();
                gForm.resetInput();
                // The value 2 passed here and stored in fromGame on the settings, help and about
                // screens is the same marker on each path into those screens from this menu.
                gForm.setFromGame(2);
                display.setTarget(gForm);
                
            } else if (eventData.equals("44")) {
                SettingsScreen sett = this.app.getInfoScreen();
                sett.buildScreens();
                sett.fromGame = 2;
                display.setTarget(sett);

            } else if (eventData.equals("55")) {
                HelpScreen helpH = this.app.getSettingsScreen();
                helpH.buildScreens();
                helpH.fromGame = 2;
                display.setTarget(helpH);

            } else if (eventData.equals("66")) {
                AboutScreen ab = this.app.getAboutScreen();
                ab.buildScreens();
                ab.fromGame = 2;
                display.setTarget(ab);
            } else if (eventData.equals("77")) {
                // Larger displays get the image-based confirmation dialog
                if (Layer.getDisplayWidth() >= 176) {
                    overlay = new Layer();
                    stage.add(overlay);

                    propBuilder = new PropertyBuilder();
                    propBuilder.setString(19, "black-tile.png");
                    propBuilder.setInt(8, MenuLayout.EXIT_OVERLAY_SIZE);
                    propBuilder.setInt(21, 1);
                    overlay.setProperties(propBuilder.build());
                    overlay.setModal(true);
                                    
                    propBuilder = new PropertyBuilder();
                    propBuilder.setInt(6, MenuLayout.PROMPT_LAYOUT);
                    // A width of -100 is used for containers and text sized to their parent; the
                    // same value recurs in both dialogs.
                    Container containerPrompt = new Container(-100,
                            MenuLayout.DIALOG_BUTTON_HEIGHT, 2,
                            propBuilder.build(), null, null);
                    containerPrompt.setVisible(true);
                    propBuilder = new PropertyBuilder();
                    propBuilder.setString(19, "btn.png");
                    propBuilder.setString(20, "btn-focus.png");

                    // Only the outer "Yes" and "No" containers carry ids, so only they reach the
                    // "Yes" and "No" branches below; the inner image containers have null ids.
                    Container yesContainer = new Container(
                            MenuLayout.DIALOG_BUTTON_WIDTH,
                            MenuLayout.DIALOG_BUTTON_HEIGHT, 1,
                            propBuilder.build(), null, "Yes");
                    yesContainer.setSpacing(10);
                    yesContainer.setVisible(true);
                    propBuilder = new PropertyBuilder();
                    propBuilder.setString(19, "yes.png");
                    // The yes and no images use the same file for normal and focused state; the
                    // focus highlight comes from the enclosing btn container.
                    propBuilder.setString(20, "yes.png");

                    Container yes = new Container(
                            -100,
                            MenuLayout.DIALOG_BUTTON_HEIGHT, 1,
                            propBuilder.build(), null, null);
                    yes.setVisible(true);

                    yesContainer.add(yes);

                    containerPrompt.add(yesContainer);

                    overlay.add(containerPrompt);


                    propBuilder = new PropertyBuilder();
                    propBuilder.setInt(15, 1);
                    propBuilder.setInt(16, 2);
                    propBuilder.setInt(6, 5);
                    propBuilder.setInt(1, 0x0bc5dc);
                    propBuilder.setInt(12, TextAttributes.PROMPT_STYLE);
                    propBuilder.setInt(13, 1);
                    TextItem numberText = new TextItem(Messages.exitPrompt, -65,
                            2, 2,
                            propBuilder.build(), null, "number",
                            true);
                    numberText.setVisible(true);


                    overlay.add(numberText);

                    propBuilder = new PropertyBuilder();
                    propBuilder.setInt(6, MenuLayout.PROMPT_LAYOUT);
                    Container containerPrompt2 = new Container(-100, 
                            MenuLayout.DIALOG_BUTTON_HEIGHT, 2,
                            propBuilder.build(), null, null);
                    containerPrompt2.setVisible(true);
                    propBuilder = new PropertyBuilder();
                    propBuilder.setString(19, "btn.png");
                    propBuilder.setString(20, "btn-focus.png");

                    Container noContainer = new Container(
                            MenuLayout.DIALOG_BUTTON_WIDTH, 
                            MenuLayout.DIALOG_BUTTON_HEIGHT, 1
                            ,
                            propBuilder.build(), null, "No");
                    noContainer.setSpacing(10);
                    noContainer.setVisible(true);

                    propBuilder = new PropertyBuilder();
                    propBuilder.setString(19, "no.png");
                    propBuilder.setString(20, "no.png");

                    Container no = new Container(-100, 
                            MenuLayout.DIALOG_BUTTON_HEIGHT, 1,
                            propBuilder.build(), null, null);
                    no.setVisible(true);

                    noContainer.add(no);
                    containerPrompt2.add(noContainer);
                    overlay.add(containerPrompt2);

                    // The same stage is set as target again so the newly added overlay is drawn
                    // over the menu.
                    display.setTarget(stage);
                    
                } else {
                    overlay = new Layer();
                    stage.add(overlay);

                    propBuilder = new PropertyBuilder();
                    propBuilder.setString(19, "black-tile.png");
                    // The small-screen overlay uses the literal 30 for key 8 where the larger
                    // dialog uses MenuLayout.EXIT_OVERLAY_SIZE.
                    propBuilder.setInt(8, 30);
                    propBuilder.setInt(21, 1);
                    overlay.setProperties(propBuilder.build());
                    overlay.setModal(true);

                    propBuilder = new PropertyBuilder();
                    propBuilder.setInt(15, 1);
                    propBuilder.setInt(16, 2);
                    propBuilder.setInt(6, 5);
                    propBuilder.setInt(1, 0x0bc5dc);
                    propBuilder.setInt(12, TextAttributes.PROMPT_STYLE);
                    propBuilder.setInt(13, 1);
                    TextItem numberText = new TextItem("Do you really want to exit?",
                            -100, 2, 2,
                            propBuilder.build(), null, "number",
                            true);
                    numberText.setVisible(true);



                    overlay.add(numberText);
                    propBuilder = new PropertyBuilder();

                    Container yesContainer = new Container(
                            -100, 
                            MenuLayout.DIALOG_BUTTON_HEIGHT,2,
                            propBuilder.build(), null, null);
                    yesContainer.setVisible(true);

                    propBuilder = new PropertyBuilder();
                    propBuilder.setString(19, "btn.png");
                    propBuilder.setString(20, "btn-focus.png");

                    // Here the focusable "Yes" container is the inner one, the reverse of the wide
                    // dialog, but the id it raises is the same.
                    Container yes = new Container(
                            -100, 
                            MenuLayout.DIALOG_BUTTON_HEIGHT,
                            1,
                            propBuilder.build(), null, "Yes");
                    yes.setSpacing(10);
                    yes.setVisible(true);

                    propBuilder = new PropertyBuilder();
                    propBuilder.setInt(4, 0xffffff);
                    propBuilder.setInt(1, 0xffffff);
                    propBuilder.setInt(12, TextAttributes.PROMPT_STYLE);
                    propBuilder.setInt(15, 1);
                    propBuilder.setInt(16, 2);

                    TextItem yesText = new TextItem("Yes", -100,
                            MenuLayout.DIALOG_BUTTON_HEIGHT,
                            0, propBuilder.build(),
                            "", null, true);
                    yesText.setVisible(true);

                    yes.add(yesText);

                    yesContainer.add(yes);

                    overlay.add(yesContainer);

                    propBuilder = new PropertyBuilder();

                    Container noContainer = new Container(
                            -100, 
                            MenuLayout.DIALOG_BUTTON_HEIGHT, 2,
                            propBuilder.build(), null, null);
                    noContainer.setVisible(true);

                    propBuilder = new PropertyBuilder();
                    propBuilder.setString(19, "btn.png");
                    propBuilder.setString(20, "btn-focus.png");

                    Container no = new Container(-100, 
                            MenuLayout.DIALOG_BUTTON_HEIGHT, 1,
                            propBuilder.build(), null, "No");
                    no.setSpacing(10);
                    no.setVisible(true);
                    propBuilder = new PropertyBuilder();
                    propBuilder.setInt(4, 0xffffff);
                    propBuilder.setInt(1, 0xffffff);
                    propBuilder.setInt(12, TextAttributes.PROMPT_STYLE);
                    propBuilder.setInt(15, 1);
                    propBuilder.setInt(16, 2);

                    TextItem noText = new TextItem("No", -100,
                            MenuLayout.DIALOG_BUTTON_HEIGHT,
                            0, propBuilder.build(),
                            "", null, true);
                    noText.setVisible(true);

                    no.add(noText);


                    noContainer.add(no);

                    overlay.add(noContainer);

                    display.setTarget(stage);
                }
            
            } else if (eventData.equals("Yes")) {

                // Quitting is left to the display; nothing here is saved first.
                display.quit();
            } else if (eventData.equals("No")) {
                // Rebuild the menu and put the focus back on the exit item
                stage.setDirection(1);
                buildScreens();
                display.setTarget(stage);
                // "exit" puts focus on item "77" and sets the arrow images to match the last item:
                // the up arrow shows, the down arrow is blanked.
                this.navigate("exit");
            }
        // Focus moved to a menu item
        } else if (eventType == 2) {
            // Each focus branch swaps the middle label image and sets the arrows for position in
            // the list: "11" clears the up arrow and "77" clears the down arrow, every other item
            // shows both.
            if (eventData.equals("11")) {
                Label resumeTxt = new Label("resume-txt.png");
                resumeTxt.setCentered(true);
                resumeTxt.setAnchor(-1);
                label.update(resumeTxt);
                propBuilder = new PropertyBuilder();
                // Only the up arrow is cleared here; the down arrow keeps whatever image it last
                // had, so moving up from "22" relies on "22" having set it to down.png.
                upperArrow.setProperties(propBuilder.build());
                screen.refresh(upperArrow);
            } else if (eventData.equals("22")) {

                Label newGameTxt = new Label("new-game-txt.png");
                newGameTxt.setCentered(true);
                newGameTxt.setAnchor(-1);
                label.update(newGameTxt);
                propBuilder = new PropertyBuilder();
                propBuilder.setString(19, "down.png");
                // Both arrows are set on every middle item, which also restores the arrow cleared
                // at either end of the list.
                downArrow.setProperties(propBuilder.build());
                screen.refresh(downArrow);
                propBuilder = new PropertyBuilder();
                propBuilder.setString(19, "upper.png");
                upperArrow.setProperties(propBuilder.build());
                screen.refresh(upperArrow);
            } else if (eventData.equals("33")) {
                Label gameNumTxt = new Label("game-no-txt.png");
                gameNumTxt.setCentered(true);
                gameNumTxt.setAnchor(-1);
                label.update(gameNumTxt);
                propBuilder = new PropertyBuilder();
                propBuilder.setString(19, "down.png");
                downArrow.setProperties(propBuilder.build());
                screen.refresh(downArrow);
                propBuilder = new PropertyBuilder();
                propBuilder.setString(19, "upper.png");
                upperArrow.setProperties(propBuilder.build());
                screen.refresh(upperArrow);
            } else if (eventData.equals("44")) {

                Label settingTxt = new Label("settings-txt.png");
                settingTxt.setCentered(true);
                settingTxt.setAnchor(-1);
                label.update(settingTxt);
                propBuilder = new PropertyBuilder();
                propBuilder.setString(19, "down.png");
                downArrow.setProperties(propBuilder.build());
                screen.refresh(downArrow);
                propBuilder = new PropertyBuilder();
                propBuilder.setString(19, "upper.png");
                upperArrow.setProperties(propBuilder.build());
                screen.refresh(upperArrow);
            } else if (eventData.equals("55")) {

                Label helpTxt = new Label("help-txt.png");
                helpTxt.setCentered(true);
                helpTxt.setAnchor(-1);
                label.update(helpTxt);
                propBuilder = new PropertyBuilder();
                propBuilder.setString(19, "down.png");
                downArrow.setProperties(propBuilder.build());
                screen.refresh(downArrow);
                propBuilder = new PropertyBuilder();
                propBuilder.setString(19, "upper.png");
                upperArrow.setProperties(propBuilder.build());
                screen.refresh(upperArrow);
            } else if (eventData.equals("66")) {
                Label aboutTxt = new Label("about-txt.png");
                aboutTxt.setCentered(true);
                aboutTxt.setAnchor(-1);
                label.update(aboutTxt);
                propBuilder = new PropertyBuilder();
                propBuilder.setString(19, "down.png");
                downArrow.setProperties(propBuilder.build());
                screen.refresh(downArrow);
                propBuilder = new PropertyBuilder();
                propBuilder.setString(19, "upper.png");
                upperArrow.setProperties(propBuilder.build());
                screen.refresh(upperArrow);
            } else if (eventData.equals("77")) {

                Label exitTxt = new Label("exit-txt.png");
                exitTxt.setCentered(true);
                exitTxt.setAnchor(-1);
                label.update(exitTxt);
                propBuilder = new PropertyBuilder();
                downArrow.setProperties(propBuilder.build());
                screen.refresh(downArrow);
            }
        }
    }

    /**
     * Puts the menu into the state it would have after focus moved to the named item. "resume"
     * only clears the up arrow and does not move focus or change the label; any name not listed is
     * ignored. fp must not be null.
     */
    public void navigate(String fp) {
        if (fp.equals("resume")) {
            propBuilder = new PropertyBuilder();
            upperArrow.setProperties(propBuilder.build());
            screen.refresh(upperArrow);
        } else if (fp.equals("playnumber")) {

            // setFocus does not seem to raise the focus event here, so the label and arrows are
            // updated by hand to match.
            screen.setFocus(screen.findById("33"));
            Label gameTxt = new Label("game-no-txt.png");
            gameTxt.setCentered(true);
            gameTxt.setAnchor(-1);
            label.update(gameTxt);
            propBuilder = new PropertyBuilder();
            propBuilder.setString(19, "down.png");
            downArrow.setProperties(propBuilder.build());
            screen.refresh(downArrow);
            propBuilder = new PropertyBuilder();
            propBuilder.setString(19, "upper.png");
            upperArrow.setProperties(propBuilder.build());
            screen.refresh(upperArrow);
        } else if (fp.equals("setting")) {

            screen.setFocus(screen.findById("44"));
            Label settingsTxt = new Label("settings-txt.png");
            settingsTxt.setCentered(true);
            settingsTxt.setAnchor(-1);
            label.update(settingsTxt);
            propBuilder = new PropertyBuilder();
            propBuilder.setString(19, "down.png");
            downArrow.setProperties(propBuilder.build());
            screen.refresh(downArrow);
            propBuilder = new PropertyBuilder();
            propBuilder.setString(19, "upper.png");
            upperArrow.setProperties(propBuilder.build());
            screen.refresh(upperArrow);
        } else if (fp.equals("help")) {
            screen.setFocus(screen.findById("55"));
            Label helpTxt = new Label("help-txt.png");
            helpTxt.setCentered(true);
            helpTxt.setAnchor(-1);
            label.update(helpTxt);
            propBuilder = new PropertyBuilder();
            propBuilder.setString(19, "down.png");
            downArrow.setProperties(propBuilder.build());
            screen.refresh(downArrow);
            propBuilder = new PropertyBuilder();
            propBuilder.setString(19, "upper.png");
            upperArrow.setProperties(propBuilder.build());
            screen.refresh(upperArrow);
        } else if (fp.equals("about")) {
            screen.setFocus(screen.findById("66"));
            Label aboutTxt = new Label("about-txt.png");
            aboutTxt.setCentered(true);
            aboutTxt.setAnchor(-1);
            label.update(aboutTxt);
            propBuilder = new PropertyBuilder();
            propBuilder.setString(19, "down.png");
            downArrow.setProperties(propBuilder.build());
            screen.refresh(downArrow);
            propBuilder = new PropertyBuilder();
            propBuilder.setString(19, "upper.png");
            upperArrow.setProperties(propBuilder.build());
            screen.refresh(upperArrow);
        } else if (fp.equals("exit")) {
            screen.setFocus(screen.findById("77"));
            Label exitTxt = new Label("exit-txt.png");
            exitTxt.setCentered(true);
            exitTxt.setAnchor(-1);
            label.update(exitTxt);
            propBuilder = new PropertyBuilder();
            propBuilder.setString(19, "upper.png");
            upperArrow.setProperties(propBuilder.build());
            screen.refresh(upperArrow);
            propBuilder = new PropertyBuilder();
            downArrow.setProperties(propBuilder.build());
            screen.refresh(downArrow);
        }
    }
}

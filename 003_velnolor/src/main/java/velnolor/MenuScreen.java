package velnolor;

import com.weltalin.mitr.common.text.TextStyle;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.engine.BaseScreen;
import com.weltalin.mitr.j2me.engine.util.ValueList;
import com.weltalin.mitr.j2me.engine.ui.AttributeSet;
import com.weltalin.mitr.j2me.engine.ui.Container;
import com.weltalin.mitr.j2me.engine.ui.element.Element;
import com.weltalin.mitr.j2me.engine.ui.element.ImageElement;
import com.weltalin.mitr.j2me.engine.ui.element.TextElement;
import com.weltalin.mitr.j2me.engine.ui.layout.Panel;

/**
 * Main menu with six buttons whose ids "1".."6" are the keys handleEvent and navigateTo switch on.
 * A caption sprite and up/down arrows follow the focused button.
 */
public final class MenuScreen extends BaseScreen {

    private ScreenFactory host;
    private AppScreen navigator;
    private Container scene;
    private ValueList sceneStack;
    private AttributeSet attributes;
    private Panel middleItem;
    private ImageElement sprite;
    private Panel upperArrow;
    private Panel downArrow;

    /**
     * The container built here is replaced when buildScreen runs, and sceneStack stays null until
     * then, so display() before buildScreen has nothing to show.
     */
    public MenuScreen(ScreenFactory host) {
        this.host = host;
        this.navigator = this.host.getDisplay();
        this.scene = new Container();
        new MenuLayout(scene);
    }

    public void buildScreen()
    {
        // A fresh container and stack are built on every call, so a rebuild drops any dialog
        // layers pushed earlier and the previous focus.
        this.scene = new Container();
        this.scene.reset();
        this.sceneStack = new ValueList();
        // The menu scene is always entry 0 of the stack, and exit dialogs are pushed above it at
        // entry 1.
        this.sceneStack.add(this.scene);
//BG
{
        AttributeSet attributes = new AttributeSet();
        attributes.set(19, "bg-tile.png");
        attributes.set(21, 1);
        scene.setAttributes(attributes.build());
        }
//PLAY 1
        {
        AttributeSet attributes = new AttributeSet();
        attributes.set(19,"new-game.png");
        attributes.set(20,"new-game-focus.png");
        // The last constructor argument is the id handleEvent receives as menuItem. Changing
        // "1".."6" means changing the string tests in handleEvent and the findById calls in
        // navigateTo too.
        Panel FunMode = new Panel(MenuLayout.buttonWidth, MenuLayout.buttonHeight, 3, attributes.build(), null, "1");
        FunMode.setPadding(10);
        FunMode.setPosition(MenuLayout.newGameX, MenuLayout.newGameY);
        FunMode.setVisible(true);
        this.scene.add(FunMode);
        }
//PLAY 2
        {
        AttributeSet attributes = new AttributeSet();
        attributes.set(19, "game-no.png");
        attributes.set(20, "game-no-focus.png");
        Panel GameNo = new Panel(MenuLayout.buttonWidth, MenuLayout.buttonHeight, 3, attributes.build(), null, "2");
        GameNo.setPadding(10);
        GameNo.setPosition(MenuLayout.gameNoX, MenuLayout.gameNoY);
        GameNo.setVisible(true);
        this.scene.add(GameNo);
        }
//SETTINGS
        {
        AttributeSet attributes = new AttributeSet();
        attributes.set(19, "settings.png");
        attributes.set(20, "settings-focus.png");
        Panel Settings = new Panel(MenuLayout.buttonWidth, MenuLayout.buttonHeight, 3, attributes.build(), null, "3");
        Settings.setPadding(10);
        Settings.setPosition(MenuLayout.settingsX, MenuLayout.settingsY);
        Settings.setVisible(true);
        this.scene.add(Settings);
        }
//HELP
        {
        AttributeSet attributes = new AttributeSet();
        attributes.set(19, "help.png");
        attributes.set(20, "help-focus.png");
        Panel Help = new Panel(MenuLayout.buttonWidth, MenuLayout.buttonHeight, 3, attributes.build(), null, "4");
        Help.setPadding(10);
        Help.setPosition(MenuLayout.helpX, MenuLayout.helpY);
        Help.setVisible(true);
        this.scene.add(Help);
        }
//ABOUT
        {
        AttributeSet attributes = new AttributeSet();
        attributes.set(19, "about.png");
        attributes.set(20, "about-focus.png");
        Panel About = new Panel(MenuLayout.buttonWidth, MenuLayout.buttonHeight, 3, attributes.build(), null, "5");
        About.setPadding(10);
        About.setPosition(MenuLayout.aboutX, MenuLayout.aboutY);
        About.setVisible(true);
        this.scene.add(About);
        }
//EXIT
        {
        AttributeSet attributes = new AttributeSet();
        attributes.set(19,"exit.png");
        attributes.set(20, "exit-focus.png");
        Panel Exit = new Panel(MenuLayout.buttonWidth, MenuLayout.buttonHeight, 3, attributes.build(), null, "6");
        Exit.setPadding(10);
        Exit.setPosition(MenuLayout.exitX, MenuLayout.exitY);
        Exit.setVisible(true);
        this.scene.add(Exit);
        }
//MIDDLE SPRITE
        {
        AttributeSet attributes = new AttributeSet();
        attributes.set(6, 5);
        // Caption panel. Its only child is the sprite, whose image handleEvent and navigateTo swap
        // as focus moves.
        middleItem = new Panel(150, 80, 0, attributes.build(), null, "Middle");
        middleItem.setPosition(MenuLayout.middleX, MenuLayout.middleY);
        middleItem.setVisible(true);
        //Creation from file: non empty fileName attribute
        sprite = new ImageElement( "new-game-txt.png");
        sprite.setSize(150, 80);
        sprite.setVisible(true);
        sprite.setCentered(true);
        sprite.setAnchor(-1);
        middleItem.addChild(sprite);
        this.scene.add(middleItem);
        }
//toppos
        {
        AttributeSet attributes = new AttributeSet();
        // The upper arrow starts with no image because the first button starts focused and there
        // is nothing above it.
        upperArrow = new Panel(MenuLayout.arrowWidth, MenuLayout.arrowHeight, 0, attributes.build(), null, "Middle");
        upperArrow.setVisible(true);
        upperArrow.setPosition(MenuLayout.upperArrowX, MenuLayout.upperArrowY);
        this.scene.add(upperArrow);
        }
//downpos
        {
        AttributeSet attributes = new AttributeSet();
        attributes.set(19, "down.png");
        // The down arrow starts with an image because there are buttons below the first one.
        downArrow = new Panel(MenuLayout.arrowWidth, MenuLayout.arrowHeight, 0, attributes.build(), null, "Middle");
        downArrow.setVisible(true);
        downArrow.setPosition(MenuLayout.downArrowX, MenuLayout.downArrowY);
        this.scene.add(downArrow);
        }
    }

    public int getPrimaryColor() {
        return 0x3bae;
    }

    public int getSecondaryColor() {
        return 0x3bae;
    }

    /**
     * mediumId 8 activates the item named by menuItem, and mediumId 2 moves focus onto it. Any
     * other medium only redraws src. An unknown menuItem under 8 falls through with no effect.
     */
    public void handleEvent(String menuItem, int mediumId, Element src, int method) {
        if (mediumId == 8) {
            this.navigator.log("number to be pressed "+ menuItem);
            if (menuItem.equals("1")) {
                PuzzleScreen gameScreen = this.host.getPuzzleScreen();
                // Order matters here. The number is cleared and the mode set before a new game
                // starts, so showGameNumber shows the new game's number.
                gameScreen.clearNumber();
                gameScreen.setMode(0);
                gameScreen.startNewGame();
                gameScreen.showGameNumber();
                this.navigator.show(gameScreen);
                return;
            }
            if (menuItem.equals("2")) {
                GameNumberForm gameNumberForm = this.host.getGameNumberForm();
                // The form is handed this menu's scene before it builds, and it is reset after
                // building so it opens empty each time.
                gameNumberForm.setContainer(this.scene);
                gameNumberForm.buildNumberForm();
                gameNumberForm.resetForm();
                gameNumberForm.setSourceMode(1);
                this.navigator.show(gameNumberForm);
                return;
            }
            if (menuItem.equals("3")) {
                SettingsScreen settings = this.host.getSettingsScreen();
                settings.buildScreen();
                // Each sub-screen is rebuilt before fromGame is set to 1, then shown.
                settings.fromGame = 1;
                this.navigator.show(settings);
                return;
            }
            if (menuItem.equals("4")) {
                HelpScreen help = this.host.getHelpScreen();
                help.buildScreen();
                help.fromGame = 1;
                this.navigator.show(help);
                return;
            }
            if (menuItem.equals("5")) {
                AboutScreen about = this.host.getAboutScreen();
                about.buildScreen();
                about.fromGame = 1;
                this.navigator.show(about);
                return;
            }
            // Exit pushes a confirmation overlay onto sceneStack instead of leaving at once. The
            // user's Yes or No returns here as menuItem "Yes" or "No".
            if (menuItem.equals("6")) {
                // Exit confirmation dialog, laid out according to the screen width
                if ((Container.getScreenWidth() >= 0xb0)) {
                    Container alert2 = new Container();
        // The dialog sits at stack index 1, which is the entry the "No" branch removes.
        this.sceneStack.add(alert2);
//background
{
        attributes = new AttributeSet();
        attributes.set(19, "black-tile.png");
        attributes.set(8, MenuLayout.dialogShade);
        attributes.set(21, 1);
        alert2.setAttributes(attributes.build());
        // As an overlay, the dialog draws over the menu, which stays in the stack underneath.
        alert2.setOverlay(true);
        }

                    attributes = new AttributeSet();
                    attributes.set(6, MenuLayout.dialogPadding);
                    Panel   NPEContent = new Panel(-0x64,MenuLayout.dialogButtonHeight,2,
                        attributes.build(), null, null);
                    NPEContent.setVisible(true);
    {
        attributes = new AttributeSet();
        attributes.set(19, "btn.png");
        attributes.set(20, "btn-focus.png");
        // The id "Yes" makes this button come back through handleEvent and reach the save-and-exit
        // branch.
        Panel yes = new Panel(MenuLayout.dialogButtonWidth,MenuLayout.dialogButtonHeight,1, 
                        attributes.build(), null, "Yes");
        yes.setPadding(10);
        yes.setVisible(true);
         attributes = new AttributeSet();
         attributes.set(19, "yes.png");
         attributes.set(20, "yes.png");
         Panel TxtDiceMenu = new Panel(-0x64, MenuLayout.dialogButtonHeight, 1,
                                 attributes.build(),null,null);
         TxtDiceMenu.setVisible(true);
                 yes.addChild(TxtDiceMenu);
         NPEContent.addChild(yes);
    }
                 alert2.add(NPEContent);
            {
                    attributes = new AttributeSet();
                    attributes.set(15, 1);
                    attributes.set(16, 2);
                    attributes.set(6, 5);
                    attributes.set(1, 771548);
                    attributes.set(12, TextStyle.DEFAULT_FONT);
                    attributes.set(13, 1);
                    TextElement   NPEDTxt = new TextElement(
                    Messages.exitPrompt, -0x41, 2, 2,
                        attributes.build(), null, "number", true);
                    NPEDTxt.setVisible(true);
                    alert2.add(NPEDTxt);        
                    }
                    attributes = new AttributeSet();
                    attributes.set(6, MenuLayout.dialogPadding);
                    Panel   NPContent = new Panel(-0x64,MenuLayout.dialogButtonHeight,2,
                        attributes.build(), null, null);
                    NPContent.setVisible(true);
                    {
         attributes = new AttributeSet();
         attributes.set(19, "btn.png");
         attributes.set(20, "btn-focus.png");
         // The id "No" makes this button come back through handleEvent and reach the dismiss
         // branch.
         Panel noDiceMenu = new Panel(MenuLayout.dialogButtonWidth,MenuLayout.dialogButtonHeight,1, 
                        attributes.build(), null, "No");
         noDiceMenu.setPadding(10);
         noDiceMenu.setVisible(true);
         attributes = new AttributeSet();
         attributes.set(19, "no.png");
         attributes.set(20, "no.png");
         Panel NoDiceMenu = new Panel(-0x64, MenuLayout.dialogButtonHeight, 1,
                                 attributes.build(),null,null);
         NoDiceMenu.setVisible(true);
                noDiceMenu.addChild(NoDiceMenu);
                    NPContent.addChild(noDiceMenu);
                    }  
                 alert2.add(NPContent);
                // The whole stack is shown so the menu stays visible behind the dialog.
                this.navigator.showContent(sceneStack);
                return;
            }
                    // Text-button variant of the same dialog, used on screens narrower than 0xb0.
                    Container alert1 = new Container();
        this.sceneStack.add(alert1);
//background
{
        attributes = new AttributeSet();
        attributes.set(19, "black-tile.png");
        attributes.set(8, 30);
        attributes.set(21, 1);
        alert1.setAttributes(attributes.build());
        alert1.setOverlay(true);
        }
            {
                    attributes = new AttributeSet();
                    attributes.set(15, 1);
                    attributes.set(16, 2);
                    attributes.set(6, 5);
                    attributes.set(1, 771548);
                    attributes.set(12, TextStyle.DEFAULT_FONT);
                    attributes.set(13, 1);
                    TextElement   promptTxt = new TextElement(
                    "Do you really want to exit?", -0x64, 2, 2,
                        attributes.build(), null, "number", true);
                    promptTxt.setVisible(true);
                    alert1.add(promptTxt);        
                    }
                    attributes = new AttributeSet();
                    Panel   yesContent = new Panel(-0x64,MenuLayout.dialogButtonHeight,2,
                        attributes.build(), null, null);
                    yesContent.setVisible(true);
    {
        attributes = new AttributeSet();
        attributes.set(19, "btn.png");
        attributes.set(20, "btn-focus.png");
        Panel yesButton = new Panel(-0x64,MenuLayout.dialogButtonHeight,1, 
                        attributes.build(), null, "Yes");
        yesButton.setPadding(10);
        yesButton.setVisible(true);
         attributes = new AttributeSet();
         attributes.set(4, 0xffffff);
         attributes.set(1, 0xffffff);
         attributes.set(12, TextStyle.DEFAULT_FONT);
         attributes.set(15, 1);
         attributes.set(16, 2);
         TextElement yesTxt = new TextElement("Yes", -0x64, MenuLayout.dialogButtonHeight, 0,
                                 attributes.build(), "", null, true);
         yesTxt.setVisible(true);
                 yesButton.addChild(yesTxt);
         yesContent.addChild(yesButton);
    }
                 alert1.add(yesContent);
                    attributes = new AttributeSet();
                    Panel   noContent = new Panel(-0x64,MenuLayout.dialogButtonHeight,2,
                        attributes.build(), null, null);
                    noContent.setVisible(true);
    {
        attributes = new AttributeSet();
        attributes.set(19, "btn.png");
        attributes.set(20, "btn-focus.png");
        Panel noButton = new Panel(-0x64,MenuLayout.dialogButtonHeight,1, 
                        attributes.build(), null, "No");
        noButton.setPadding(10);
        noButton.setVisible(true);
         attributes = new AttributeSet();
         attributes.set(4, 0xffffff);
         attributes.set(1, 0xffffff);
         attributes.set(12, TextStyle.DEFAULT_FONT);
         attributes.set(15, 1);
         attributes.set(16, 2);
         TextElement noTxt = new TextElement("No", -0x64, MenuLayout.dialogButtonHeight, 0,
                                 attributes.build(), "", null, true);
         noTxt.setVisible(true);
                 noButton.addChild(noTxt);
         noContent.addChild(noButton);
    }
                 alert1.add(noContent);
                this.navigator.showContent(sceneStack);
                return;
            }
                if (menuItem.equals("Yes")) {
                // State is saved before exit so the number survives the shutdown.
                this.navigator.save("Number");
                this.navigator.exit();
                return; 
                    }
                    if (menuItem.equals("No")) {
                // Removing index 1 drops the dialog. buildScreen then replaces the stack anyway,
                // so the menu is rebuilt and focus returns to the Exit button through navigateTo.
                this.sceneStack.remove(1);
                this.buildScreen();
                this.navigator.showContent(sceneStack);
                navigateTo("exit");
                return;
                    }
        } 
        else if (mediumId == 2) {
            // Focus is on the first button, so only the caption changes and the upper arrow is
            // cleared, with nothing above it. The down arrow keeps its image.
            if (menuItem.equals("1")) {
        ImageElement text = new ImageElement("new-game-txt.png");
        text.setCentered(true);
        text.setAnchor(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        this.upperArrow.setAttributes(attributes.build());
        scene.refresh(upperArrow);
                return;
            }
            // For the middle buttons both arrows are set, because there are items above and below.
            if (menuItem.equals("2")) {
        ImageElement text = new ImageElement("game-no-txt.png");
        text.setCentered(true);
        text.setAnchor(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        attributes.set(19, "down.png");
        this.downArrow.setAttributes(attributes.build());
        scene.refresh(downArrow);
        attributes = new AttributeSet();
        attributes.set(19,"upper.png");
        this.upperArrow.setAttributes(attributes.build());
        scene.refresh(upperArrow);
                return;
            }
            if (menuItem.equals("3")) {
        ImageElement text = new ImageElement("settings-txt.png");
        text.setCentered(true);
        text.setAnchor(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        attributes.set(19, "down.png");
        this.downArrow.setAttributes(attributes.build());
        scene.refresh(downArrow);
        attributes = new AttributeSet();
        attributes.set(19, "upper.png");
        this.upperArrow.setAttributes(attributes.build());
        scene.refresh(upperArrow);
                return;
            }
            if (menuItem.equals("4")) {
        ImageElement text = new ImageElement("help-txt.png");
        text.setCentered(true);
        text.setAnchor(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        attributes.set(19,"down.png");
        this.downArrow.setAttributes(attributes.build());
        scene.refresh(downArrow);
        attributes = new AttributeSet();
        attributes.set(19,"upper.png");
        this.upperArrow.setAttributes(attributes.build());
        scene.refresh(upperArrow);
                return;
            }
            if (menuItem.equals("5")) {
        ImageElement text = new ImageElement("about-txt.png");
        text.setCentered(true);
        text.setAnchor(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        attributes.set(19, "down.png");
        this.downArrow.setAttributes(attributes.build());
        scene.refresh(downArrow);
        attributes = new AttributeSet();
        attributes.set(19, "upper.png");
        this.upperArrow.setAttributes(attributes.build());
        scene.refresh(upperArrow);
                return;
            }
            // Focus is on the last button, so the down arrow is cleared and the upper arrow keeps
            // its current image.
            if(menuItem.equals("6"))
            {
        ImageElement text = new ImageElement("exit-txt.png");
        text.setCentered(true);
        text.setAnchor(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();  
        downArrow.setAttributes(attributes.build());
        scene.refresh(downArrow);
                return;
            }
            // Ids without a branch here, such as the dialog buttons, only redraw themselves.
            this.scene.refresh(src);
            return;
        }
        else {
            this.scene.refresh(src);
        }
    }

    /**
     * Moves focus to a named button and updates the caption and arrows to match. Target
     * "playnumber" matches id "2" and "setting" matches "3". An unknown target does nothing, and a
     * null target throws.
     */
    public void navigateTo(String target) {
        if (target.equals("playnumber")) {
            this.scene.setFocus(this.scene.findById("2"));
        ImageElement text = new ImageElement("game-no-txt.png");
        text.setCentered(true);
        text.setAnchor(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        attributes.set(19, "down.png");
        this.downArrow.setAttributes(attributes.build());
        scene.refresh(downArrow);
        attributes = new AttributeSet();
        attributes.set(19, "upper.png");
        this.upperArrow.setAttributes(attributes.build());
        scene.refresh(upperArrow);
                return;
        }
        else if (target.equals("setting")) {
            this.scene.setFocus(this.scene.findById("3"));
        ImageElement text = new ImageElement("settings-txt.png");
        text.setCentered(true);
        text.setAnchor(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        attributes.set(19, "down.png");
        this.downArrow.setAttributes(attributes.build());
        scene.refresh(downArrow);
        attributes = new AttributeSet();
        attributes.set(19, "upper.png");
        this.upperArrow.setAttributes(attributes.build());
        scene.refresh(upperArrow);
                return;
        }
        else if (target.equals("help")) {
        this.scene.setFocus(this.scene.findById("4"));
        ImageElement text = new ImageElement("help-txt.png");
        text.setCentered(true);
        text.setAnchor(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        attributes.set(19,"down.png");
        this.downArrow.setAttributes(attributes.build());
        scene.refresh(downArrow);
        attributes = new AttributeSet();
        attributes.set(19,"upper.png");
        this.upperArrow.setAttributes(attributes.build());
        scene.refresh(upperArrow);
                return;
        }
        else if (target.equals("about")) {
            this.scene.setFocus(this.scene.findById("5"));
        ImageElement text = new ImageElement("about-txt.png");
        text.setCentered(true);
        text.setAnchor(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        attributes.set(19, "down.png");
        this.downArrow.setAttributes(attributes.build());
        scene.refresh(downArrow);
        attributes = new AttributeSet();
        attributes.set(19, "upper.png");
        this.upperArrow.setAttributes(attributes.build());
        scene.refresh(upperArrow);
                return;
        }
        else if (target.equals("exit")) {
            this.scene.setFocus(this.scene.findById("6"));
        ImageElement text = new ImageElement("exit-txt.png");
        text.setCentered(true);
        text.setAnchor(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        attributes.set(19, "upper.png");
        this.upperArrow.setAttributes(attributes.build());
        scene.refresh(upperArrow);
        attributes = new AttributeSet();
        downArrow.setAttributes(attributes.build());
        scene.refresh(downArrow);
            return;
        }
    }

    /**
     * Shows the current stack. buildScreen must have run first so sceneStack is set.
     */
    public void display() {
        this.navigator.showContent(this.sceneStack);
    }

}

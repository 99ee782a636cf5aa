/*
 * Builds a six-button menu page and an exit confirmation dialog that gets stacked after it, then
 * reacts to item ids reported back to onStatus. buildScreen creates the menu Page, the ItemList of
 * pages handed to the navigator, the caption sprite and the two arrow groups. For mediumId 8,
 * onStatus opens another screen from the host, appends a dialog page, saves on "Yes" or rebuilds
 * on "No". For mediumId 2 it swaps the caption image and arrow styles, and navigateTo moves focus
 * to a named button and applies the same styles. sceneStack, sprite and both arrows are assigned
 * only in buildScreen, so reset, navigateTo and the onStatus paths that touch them need
 * buildScreen to have run first.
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
 * Main menu with six buttons whose ids "1".."6" are the keys onStatus and navigateTo switch on.
 * A caption sprite and up/down arrows follow the focused button.
 */
public final class MenuScreen extends BaseHandler {

    /**
     * Supplies the display handle and the other screens this menu hands off to.
     */
    private ScreenFactory host;
    /**
     * Taken once from host in the constructor; every page switch, log line and save below goes
     * through it.
     */
    private AppScreen navigator;
    /**
     * Menu page. Each buildScreen call swaps in a fresh Page, so a reference taken earlier, such
     * as the one option "2" hands to the number form, keeps pointing at the old page.
     */
    private Page scene;
    /**
     * Pages given to the navigator. buildScreen leaves the menu page alone at index 0, option "6"
     * appends the dialog after it, and "No" removes index 1.
     */
    private ItemList sceneStack;
    /**
     * Scratch set reused by onStatus and navigateTo for every style they build; buildScreen
     * declares locals of the same name and never writes this field.
     */
    private AttributeSet attributes;
    /**
     * Holds the caption sprite; replaced on each buildScreen call.
     */
    private ItemGroup middleItem;
    /**
     * The widget stays in place while focus changes; only the image set into it is replaced.
     */
    private ImageWidget sprite;
    /**
     * onStatus and navigateTo switch this between a style carrying "upper.png" and an empty one as
     * focus leaves or reaches the first button.
     */
    private ItemGroup upperArrow;
    /**
     * Switched between a style carrying "down.png" and an empty one as focus leaves or reaches the
     * last button.
     */
    private ItemGroup downArrow;

    /**
     * The container built here is replaced when buildScreen runs, and sceneStack stays null until
     * then, so reset() before buildScreen has nothing to show.
     */
    public MenuScreen(ScreenFactory host) {
        this.host = host;
        // Fetched here rather than in buildScreen, so the handle exists before any page is built.
        this.navigator = this.host.getDisplay();
        this.scene = new Page();
        // The MenuLayout instance is not kept; buildScreen and onStatus read MenuLayout's static
        // positions and sizes through the class name.
        new MenuLayout(scene);
    }

    public void buildScreen()
    {
        // Each call starts over: a new Page and a new ItemList replace the old ones, so a dialog
        // appended to the previous list is gone after a rebuild.
        this.scene = new Page();
        this.scene.clearItems();
        this.sceneStack = new ItemList();
        // The menu page goes in at index 0, the position the "No" branch relies on when it removes
        // index 1.
        this.sceneStack.add(this.scene);
//BG
{
        // Each block declares its own attributes local, which shadows the field, so no style built
        // here carries into onStatus.
        AttributeSet attributes = new AttributeSet();
        attributes.set(19, "bg-tile.png");
        attributes.set(21, 1);
        scene.setStyle(attributes.build());
        }
//PLAY 1
        {
        AttributeSet attributes = new AttributeSet();
        attributes.set(19,"new-game.png");
        attributes.set(20,"new-game-focus.png");
        // The last constructor argument is the id onStatus receives as menuItem. Changing
        // "1".."6" means changing the string tests in onStatus and the find calls in
        // navigateTo too.
        ItemGroup FunMode = new ItemGroup(MenuLayout.buttonWidth, MenuLayout.buttonHeight, 3, attributes.build(), null, "1");
        // Only groups given event flags 10 here and in the dialogs carry ids that onStatus acts
        // on: the six buttons plus Yes and No. The caption panel and arrows get none.
        FunMode.setEventFlags(10);
        FunMode.setAnchor(MenuLayout.newGameX, MenuLayout.newGameY);
        FunMode.setTransparent(true);
        this.scene.add(FunMode);
        }
//PLAY 2
        {
        AttributeSet attributes = new AttributeSet();
        attributes.set(19, "game-no.png");
        attributes.set(20, "game-no-focus.png");
        // Same construction as the first button; only the images, anchor and id "2" differ, and
        // the same holds for the four buttons that follow.
        ItemGroup GameNo = new ItemGroup(MenuLayout.buttonWidth, MenuLayout.buttonHeight, 3, attributes.build(), null, "2");
        GameNo.setEventFlags(10);
        GameNo.setAnchor(MenuLayout.gameNoX, MenuLayout.gameNoY);
        GameNo.setTransparent(true);
        this.scene.add(GameNo);
        }
//SETTINGS
        {
        AttributeSet attributes = new AttributeSet();
        attributes.set(19, "settings.png");
        attributes.set(20, "settings-focus.png");
        ItemGroup Settings = new ItemGroup(MenuLayout.buttonWidth, MenuLayout.buttonHeight, 3, attributes.build(), null, "3");
        Settings.setEventFlags(10);
        Settings.setAnchor(MenuLayout.settingsX, MenuLayout.settingsY);
        Settings.setTransparent(true);
        this.scene.add(Settings);
        }
//HELP
        {
        AttributeSet attributes = new AttributeSet();
        attributes.set(19, "help.png");
        attributes.set(20, "help-focus.png");
        ItemGroup Help = new ItemGroup(MenuLayout.buttonWidth, MenuLayout.buttonHeight, 3, attributes.build(), null, "4");
        Help.setEventFlags(10);
        Help.setAnchor(MenuLayout.helpX, MenuLayout.helpY);
        Help.setTransparent(true);
        this.scene.add(Help);
        }
//ABOUT
        {
        AttributeSet attributes = new AttributeSet();
        attributes.set(19, "about.png");
        attributes.set(20, "about-focus.png");
        ItemGroup About = new ItemGroup(MenuLayout.buttonWidth, MenuLayout.buttonHeight, 3, attributes.build(), null, "5");
        About.setEventFlags(10);
        About.setAnchor(MenuLayout.aboutX, MenuLayout.aboutY);
        About.setTransparent(true);
        this.scene.add(About);
        }
//EXIT
        {
        AttributeSet attributes = new AttributeSet();
        attributes.set(19,"exit.png");
        attributes.set(20, "exit-focus.png");
        ItemGroup Exit = new ItemGroup(MenuLayout.buttonWidth, MenuLayout.buttonHeight, 3, attributes.build(), null, "6");
        Exit.setEventFlags(10);
        Exit.setAnchor(MenuLayout.exitX, MenuLayout.exitY);
        Exit.setTransparent(true);
        this.scene.add(Exit);
        }
//MIDDLE SPRITE
        {
        AttributeSet attributes = new AttributeSet();
        attributes.set(6, 5);
        // Caption panel. Its only child is the sprite, whose image onStatus and navigateTo swap
        // as focus moves.
        middleItem = new ItemGroup(150, 80, 0, attributes.build(), null, "Middle");
        middleItem.setAnchor(MenuLayout.middleX, MenuLayout.middleY);
        middleItem.setTransparent(true);
        //Creation from file: non empty fileName attribute
        sprite = new ImageWidget( "new-game-txt.png");
        // Matches the 150 by 80 size of the panel that holds it.
        sprite.setMinSize(150, 80);
        sprite.setTransparent(true);
        sprite.invalidate(true);
        // invalidate(true) followed by reloadImage(-1) is the sequence every caption image in this
        // class goes through before use; onStatus and navigateTo repeat it for each replacement
        // image.
        sprite.reloadImage(-1);
        middleItem.addChild(sprite);
        this.scene.add(middleItem);
        }
//toppos
        {
        AttributeSet attributes = new AttributeSet();
        // Built with an empty style, unlike the down arrow, so at start only the down arrow has an
        // image set.
        upperArrow = new ItemGroup(MenuLayout.arrowWidth, MenuLayout.arrowHeight, 0, attributes.build(), null, "Middle");
        upperArrow.setTransparent(true);
        upperArrow.setAnchor(MenuLayout.upperArrowX, MenuLayout.upperArrowY);
        this.scene.add(upperArrow);
        }
//downpos
        {
        AttributeSet attributes = new AttributeSet();
        attributes.set(19, "down.png");
        // Starts with "down.png". Focus on "6" clears it, focus on "2" to "5" sets it again, and
        // focus on "1" leaves it as it is.
        downArrow = new ItemGroup(MenuLayout.arrowWidth, MenuLayout.arrowHeight, 0, attributes.build(), null, "Middle");
        downArrow.setTransparent(true);
        downArrow.setAnchor(MenuLayout.downArrowX, MenuLayout.downArrowY);
        this.scene.add(downArrow);
        }
    }

    /**
     * Both lifecycle hooks return the same constant and change no state here.
     */
    public int onPause() {
        return 0x3bae;
    }

    public int onResume() {
        return 0x3bae;
    }

    /**
     * Dispatches on mediumId. A value of 8 acts on the item id, 2 refreshes the caption and arrows
     * for that id, and any other value only repaints the menu page. Ids are compared with equals,
     * so a null menuItem throws under 8 and 2. Worked example: mediumId 2 with "3" loads
     * "settings-txt.png" into the sprite and gives both arrows images.
     */
    public void onStatus(String menuItem, int mediumId, Widget src, int method) {
        if (mediumId == 8) {
            this.navigator.logInfo("number to be pressed "+ menuItem);
            if (menuItem.equals("1")) {
                // All setup on the reused game screen runs before setTarget, so the screen is
                // already in its new-game state when it becomes the target.
                PuzzleScreen gameScreen = this.host.getResultScreen();
                gameScreen.clearNumber();
                gameScreen.setMode(0);
                gameScreen.startNewGame();
                gameScreen.showGameNumber();
                this.navigator.setTarget(gameScreen);
                return;
            }
            if (menuItem.equals("2")) {
                GameNumberForm gameNumberForm = this.host.getGameNumberForm();
                // The form receives the current menu page as its container. A later rebuild of
                // this menu leaves the form holding the old page. buildUi runs before
                // buildNumberForm, and the source mode is set last.
                gameNumberForm.setContainer(this.scene);
                gameNumberForm.buildUi();
                gameNumberForm.buildNumberForm();
                gameNumberForm.setSourceMode(1);
                this.navigator.setTarget(gameNumberForm);
                return;
            }
            if (menuItem.equals("3")) {
                // In this code getInfoScreen yields the SettingsScreen, and getSettingsScreen
                // below yields the HelpScreen.
                SettingsScreen settings = this.host.getInfoScreen();
                settings.buildScreen();
                // Settings, help and about follow the same order: build, then set fromGame to 1,
                // then make the screen the target.
                settings.fromGame = 1;
                this.navigator.setTarget(settings);
                return;
            }
            if (menuItem.equals("4")) {
                HelpScreen help = this.host.getSettingsScreen();
                help.buildScreen();
                help.fromGame = 1;
                this.navigator.setTarget(help);
                return;
            }
            if (menuItem.equals("5")) {
                AboutScreen about = this.host.getAboutScreen();
                about.buildScreen();
                about.fromGame = 1;
                this.navigator.setTarget(about);
                return;
            }
            if (menuItem.equals("6")) {
                // Exit confirmation dialog, laid out according to the screen width
                if ((Page.getWidth() >= 0xb0)) {
                    // Worked example: a screen 240 pixels wide passes the 0xb0 (176) test and gets
                    // this dialog with image labels and Messages.exitPrompt, while one 128 pixels
                    // wide falls through to the text-label dialog below. Either way the dialog
                    // page is marked modal and appended to sceneStack.
                    Page alert2 = new Page();
        // Appended after the menu page, which makes it index 1, the index the "No" branch removes.
        this.sceneStack.add(alert2);
//background
{
        attributes = new AttributeSet();
        attributes.set(19, "black-tile.png");
        attributes.set(8, MenuLayout.dialogShade);
        attributes.set(21, 1);
        alert2.setStyle(attributes.build());
        alert2.setModal(true);
        }

                    attributes = new AttributeSet();
                    attributes.set(6, MenuLayout.dialogPadding);
                    // This dialog adds the Yes row first, then the prompt, then the No row, while
                    // the narrow variant adds the prompt before both rows.
                    ItemGroup   NPEContent = new ItemGroup(-0x64,MenuLayout.dialogButtonHeight,2,
                        attributes.build(), null, null);
                    NPEContent.setTransparent(true);
    {
        attributes = new AttributeSet();
        attributes.set(19, "btn.png");
        attributes.set(20, "btn-focus.png");
        // The id "Yes" makes this button come back through onStatus and reach the save-and-exit
        // branch.
        ItemGroup yes = new ItemGroup(MenuLayout.dialogButtonWidth,MenuLayout.dialogButtonHeight,1, 
                        attributes.build(), null, "Yes");
        yes.setEventFlags(10);
        yes.setTransparent(true);
         attributes = new AttributeSet();
         attributes.set(19, "yes.png");
         attributes.set(20, "yes.png");
         // Only the outer button has event flags and an id; this inner image group has neither.
         ItemGroup TxtDiceMenu = new ItemGroup(-0x64, MenuLayout.dialogButtonHeight, 1,
                                 attributes.build(),null,null);
         TxtDiceMenu.setTransparent(true);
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
                    attributes.set(12, Fonts2.mediumSize);
                    attributes.set(13, 1);
                    TextComponent   NPEDTxt = new TextComponent(
                    Messages.exitPrompt, -0x41, 2, 2,
                        attributes.build(), null, "number", true);
                    NPEDTxt.setTransparent(true);
                    // The prompt text comes from Messages here, while the narrow dialog below uses
                    // a literal string.
                    alert2.add(NPEDTxt);        
                    }
                    attributes = new AttributeSet();
                    attributes.set(6, MenuLayout.dialogPadding);
                    ItemGroup   NPContent = new ItemGroup(-0x64,MenuLayout.dialogButtonHeight,2,
                        attributes.build(), null, null);
                    NPContent.setTransparent(true);
                    {
         attributes = new AttributeSet();
         attributes.set(19, "btn.png");
         attributes.set(20, "btn-focus.png");
         // The id "No" makes this button come back through onStatus and reach the dismiss
         // branch.
         ItemGroup noDiceMenu = new ItemGroup(MenuLayout.dialogButtonWidth,MenuLayout.dialogButtonHeight,1, 
                        attributes.build(), null, "No");
         noDiceMenu.setEventFlags(10);
         noDiceMenu.setTransparent(true);
         attributes = new AttributeSet();
         attributes.set(19, "no.png");
         attributes.set(20, "no.png");
         ItemGroup NoDiceMenu = new ItemGroup(-0x64, MenuLayout.dialogButtonHeight, 1,
                                 attributes.build(),null,null);
         NoDiceMenu.setTransparent(true);
                noDiceMenu.addChild(NoDiceMenu);
                    NPContent.addChild(noDiceMenu);
                    }  
                 alert2.add(NPContent);
                // Passing the whole stack shows both pages. The dialog stays in sceneStack after
                // this return until the "No" branch removes it or buildScreen replaces the list.
                this.navigator.setPages(sceneStack);
                return;
            }
                    // Narrow-screen variant with the same page structure and button ids. It uses a
                    // literal prompt and text labels instead of image labels, and sets a fixed 30
                    // under key 8 where the wide dialog uses MenuLayout.dialogShade.
                    Page alert1 = new Page();
        this.sceneStack.add(alert1);
//background
{
        attributes = new AttributeSet();
        attributes.set(19, "black-tile.png");
        attributes.set(8, 30);
        attributes.set(21, 1);
        alert1.setStyle(attributes.build());
        alert1.setModal(true);
        }
            {
                    attributes = new AttributeSet();
                    attributes.set(15, 1);
                    attributes.set(16, 2);
                    attributes.set(6, 5);
                    attributes.set(1, 771548);
                    attributes.set(12, Fonts2.mediumSize);
                    attributes.set(13, 1);
                    TextComponent   promptTxt = new TextComponent(
                    "Do you really want to exit?", -0x64, 2, 2,
                        attributes.build(), null, "number", true);
                    promptTxt.setTransparent(true);
                    alert1.add(promptTxt);        
                    }
                    attributes = new AttributeSet();
                    ItemGroup   yesContent = new ItemGroup(-0x64,MenuLayout.dialogButtonHeight,2,
                        attributes.build(), null, null);
                    yesContent.setTransparent(true);
    {
        attributes = new AttributeSet();
        attributes.set(19, "btn.png");
        attributes.set(20, "btn-focus.png");
        ItemGroup yesButton = new ItemGroup(-0x64,MenuLayout.dialogButtonHeight,1, 
                        attributes.build(), null, "Yes");
        yesButton.setEventFlags(10);
        yesButton.setTransparent(true);
         attributes = new AttributeSet();
         attributes.set(4, 0xffffff);
         attributes.set(1, 0xffffff);
         attributes.set(12, Fonts2.mediumSize);
         attributes.set(15, 1);
         attributes.set(16, 2);
         // The label is a child of the button group; the "Yes" id that onStatus matches belongs to
         // the outer group, not to this text.
         TextComponent yesTxt = new TextComponent("Yes", -0x64, MenuLayout.dialogButtonHeight, 0,
                                 attributes.build(), "", null, true);
         yesTxt.setTransparent(true);
                 yesButton.addChild(yesTxt);
         yesContent.addChild(yesButton);
    }
                 alert1.add(yesContent);
                    attributes = new AttributeSet();
                    ItemGroup   noContent = new ItemGroup(-0x64,MenuLayout.dialogButtonHeight,2,
                        attributes.build(), null, null);
                    noContent.setTransparent(true);
    {
        attributes = new AttributeSet();
        attributes.set(19, "btn.png");
        attributes.set(20, "btn-focus.png");
        ItemGroup noButton = new ItemGroup(-0x64,MenuLayout.dialogButtonHeight,1, 
                        attributes.build(), null, "No");
        noButton.setEventFlags(10);
        noButton.setTransparent(true);
         attributes = new AttributeSet();
         attributes.set(4, 0xffffff);
         attributes.set(1, 0xffffff);
         attributes.set(12, Fonts2.mediumSize);
         attributes.set(15, 1);
         attributes.set(16, 2);
         TextComponent noTxt = new TextComponent("No", -0x64, MenuLayout.dialogButtonHeight, 0,
                                 attributes.build(), "", null, true);
         noTxt.setTransparent(true);
                 noButton.addChild(noTxt);
         noContent.addChild(noButton);
    }
                 alert1.add(noContent);
                this.navigator.setPages(sceneStack);
                return;
            }
                // Reached from the Yes button of either dialog variant; the pages are left
                // unchanged after persist.
                if (menuItem.equals("Yes")) {
                // The stored "Number" goes through saveString before the mobilet exits.
                this.navigator.saveString("Number");
                this.navigator.persist();
                return; 
                    }
                    // Any other id under mediumId 8 falls out of this branch with no action and no
                    // repaint.
                    if (menuItem.equals("No")) {
                // Drops the dialog page at index 1. buildScreen then replaces scene, sceneStack,
                // sprite and both arrows, so the caption goes back to "new-game-txt.png" and the
                // arrows go back to their starting styles.
                this.sceneStack.remove(1);
                this.buildScreen();
                this.navigator.setPages(sceneStack);
                // Puts focus back on button "6" of the rebuilt page and sets its caption and
                // arrows, because the rebuild alone would show the first button's caption.
                navigateTo("exit");
                return;
                    }
        } 
        else if (mediumId == 2) {
            // Focus on the first button: the caption becomes the new-game text and the upper arrow
            // gets an empty style. The down arrow keeps whatever style it had.
            if (menuItem.equals("1")) {
        ImageWidget text = new ImageWidget("new-game-txt.png");
        text.invalidate(true);
        text.reloadImage(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        this.upperArrow.setStyle(attributes.build());
        scene.invalidate();
                return;
            }
            // Buttons "2" to "5" all give both arrows images; only the caption file differs
            // between these four branches.
            if (menuItem.equals("2")) {
        ImageWidget text = new ImageWidget("game-no-txt.png");
        text.invalidate(true);
        text.reloadImage(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        attributes.set(19, "down.png");
        this.downArrow.setStyle(attributes.build());
        scene.invalidate();
        attributes = new AttributeSet();
        attributes.set(19,"upper.png");
        this.upperArrow.setStyle(attributes.build());
        scene.invalidate();
                return;
            }
            if (menuItem.equals("3")) {
        ImageWidget text = new ImageWidget("settings-txt.png");
        text.invalidate(true);
        text.reloadImage(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        attributes.set(19, "down.png");
        this.downArrow.setStyle(attributes.build());
        scene.invalidate();
        attributes = new AttributeSet();
        attributes.set(19, "upper.png");
        this.upperArrow.setStyle(attributes.build());
        scene.invalidate();
                return;
            }
            if (menuItem.equals("4")) {
        ImageWidget text = new ImageWidget("help-txt.png");
        text.invalidate(true);
        text.reloadImage(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        attributes.set(19,"down.png");
        this.downArrow.setStyle(attributes.build());
        scene.invalidate();
        attributes = new AttributeSet();
        attributes.set(19,"upper.png");
        this.upperArrow.setStyle(attributes.build());
        scene.invalidate();
                return;
            }
            if (menuItem.equals("5")) {
        ImageWidget text = new ImageWidget("about-txt.png");
        text.invalidate(true);
        text.reloadImage(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        attributes.set(19, "down.png");
        this.downArrow.setStyle(attributes.build());
        scene.invalidate();
        attributes = new AttributeSet();
        attributes.set(19, "upper.png");
        this.upperArrow.setStyle(attributes.build());
        scene.invalidate();
                return;
            }
            // Focus on the last button: the down arrow gets an empty style, and the upper arrow
            // keeps whatever style it had.
            if(menuItem.equals("6"))
            {
        ImageWidget text = new ImageWidget("exit-txt.png");
        text.invalidate(true);
        text.reloadImage(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();  
        downArrow.setStyle(attributes.build());
        scene.invalidate();
                return;
            }
            // Any other id under mediumId 2, such as "Yes" or "No", only repaints.
            this.scene.invalidate();
            return;
        }
        else {
            // Any mediumId other than 8 or 2 only repaints the menu page.
            this.scene.invalidate();
        }
    }

    /**
     * Moves focus to a button by name and applies the same caption and arrow styles that the
     * mediumId 2 branch of onStatus applies for that id. The names "playnumber", "setting",
     * "help", "about" and "exit" map to ids "2" to "6". Any other string changes nothing, and that
     * includes any name for the first button. A null target throws. The sprite is set only by
     * buildScreen, so buildScreen must have run first.
     */
    public void navigateTo(String target) {
        if (target.equals("playnumber")) {
            // find looks the id up in the current scene, which is the page the last buildScreen
            // created.
            this.scene.setFocus(this.scene.find("2"));
        ImageWidget text = new ImageWidget("game-no-txt.png");
        text.invalidate(true);
        text.reloadImage(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        attributes.set(19, "down.png");
        this.downArrow.setStyle(attributes.build());
        scene.invalidate();
        attributes = new AttributeSet();
        attributes.set(19, "upper.png");
        this.upperArrow.setStyle(attributes.build());
        scene.invalidate();
                return;
        }
        else if (target.equals("setting")) {
            this.scene.setFocus(this.scene.find("3"));
        ImageWidget text = new ImageWidget("settings-txt.png");
        text.invalidate(true);
        text.reloadImage(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        attributes.set(19, "down.png");
        this.downArrow.setStyle(attributes.build());
        scene.invalidate();
        attributes = new AttributeSet();
        attributes.set(19, "upper.png");
        this.upperArrow.setStyle(attributes.build());
        scene.invalidate();
                return;
        }
        else if (target.equals("help")) {
        this.scene.setFocus(this.scene.find("4"));
        ImageWidget text = new ImageWidget("help-txt.png");
        text.invalidate(true);
        text.reloadImage(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        attributes.set(19,"down.png");
        this.downArrow.setStyle(attributes.build());
        scene.invalidate();
        attributes = new AttributeSet();
        attributes.set(19,"upper.png");
        this.upperArrow.setStyle(attributes.build());
        scene.invalidate();
                return;
        }
        else if (target.equals("about")) {
            this.scene.setFocus(this.scene.find("5"));
        ImageWidget text = new ImageWidget("about-txt.png");
        text.invalidate(true);
        text.reloadImage(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        attributes.set(19, "down.png");
        this.downArrow.setStyle(attributes.build());
        scene.invalidate();
        attributes = new AttributeSet();
        attributes.set(19, "upper.png");
        this.upperArrow.setStyle(attributes.build());
        scene.invalidate();
                return;
        }
        else if (target.equals("exit")) {
            // Unlike the "6" branch of onStatus, this branch also sets the upper arrow. After the
            // rebuild done by "No", the upper arrow still has its empty starting style and would
            // otherwise stay without an image.
            this.scene.setFocus(this.scene.find("6"));
        ImageWidget text = new ImageWidget("exit-txt.png");
        text.invalidate(true);
        text.reloadImage(-1);
        this.sprite.setImage(text);
        attributes = new AttributeSet();
        attributes.set(19, "upper.png");
        this.upperArrow.setStyle(attributes.build());
        scene.invalidate();
        attributes = new AttributeSet();
        downArrow.setStyle(attributes.build());
        scene.invalidate();
            return;
        }
    }

    /**
     * Shows the current stack again without rebuilding it, so a dialog page that option "6"
     * appended and "No" has not removed is shown together with the menu.
     */
    public void reset() {
        this.navigator.setPages(this.sceneStack);
    }

}

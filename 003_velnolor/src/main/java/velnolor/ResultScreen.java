/*
 * Builds and drives the results page shown after a puzzle: a leaderboard of ranks, names and move
 * counts, a game label, and Share and Replay buttons, plus a modal page for sending the result by
 * SMS. buildScreen must run first, since it creates contentLayer and the history list of pages
 * that onStatus, onError, onMessage and reset hand to the AppScreen navigator. Pressing Share sets
 * shareActive and pushes a second page onto history. sendShareSms checks the typed number, adds a
 * prefix where needed and sends the text, and a later request tagged "share" swaps that page for a
 * confirmation page. The styleBuilder and label fields are scratch values shared across methods
 * and refilled for each widget.
 */
package velnolor;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.platform.graphics.Fonts2;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.textfield.TextInputField;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;

/**
 * The callbacks onStatus, onError and onMessage all work on the pages that buildScreen set up, and
 * onMessage, onPause and onResume always return 15278.
 */
public final class ResultScreen extends BaseHandler {
    /**
     * Supplies the display navigator, the PuzzleScreen used by Replay and the MenuScreen used by
     * Menu.
     */
    private ScreenFactory host;
    private AppScreen navigator;

    /**
     * Holds the typed number as sendShareSms rewrites it, for example with "+91" added in front of
     * a ten-character entry.
     */
    private String phoneNumber;
    private Page contentLayer;
    private Page shareLayer;

    /**
     * Page stack passed to navigator.setPages. Index 0 is always contentLayer, and index 1, when
     * present, is either the share page or the confirmation page that replaced it.
     */
    private ItemList history;
    /**
     * gameLetter and gameLevel make up the "Game No." text and the share message.
     */
    private char gameLetter;
    private int gameLevel;
    /**
     * Only read here, in the share message. Nothing in this class assigns it, so it keeps its
     * default 0 unless code in the same package sets it.
     */
    int moves;
    /**
     * A copy of level, used only by the header label on screens at least 320 wide.
     */
    private int gameIndex;

    /**
     * Set to 1 when Share is pressed and back to 0 when Back pops the page. onError removes index
     * 1 only while this is 1, so it never removes a page that is not there.
     */
    private int shareActive = 0;
    private TextComponent label;
    /**
     * phoneField and messageBox are created only when Share is pressed. sendShareSms and the id 2
     * branch of onStatus depend on them, so they must not run before that.
     */
    private TextInputField phoneField;
    /**
     * Scratch builder that is overwritten for every widget's style. Any method that calls
     * addBackButton loses whatever it had put here.
     */
    private AttributeSet styleBuilder;
    private ItemGroup messageBox;

    /**
     * Only stores host and its display. No page exists until buildScreen runs.
     */
    public ResultScreen(ScreenFactory host) {
        this.host = host;
        this.navigator = host.getDisplay();
    }

    /**
     * Reads three parallel lists from data (ranks, names, scores). Every entry except the last
     * becomes a leaderboard row, and the last entries belong to the player. Example: with six
     * entries in each list and a player rank of 2, rows 1 to 5 are drawn and row 2 is highlighted.
     */
    public final void buildScreen(int level, ItemList data, char gameLetter) {
        this.gameLetter = gameLetter;
        this.gameLevel = level;
        this.gameIndex = level;
        
        // Each call makes a fresh page and a fresh history holding only that page, so rebuilding
        // drops any share page still stacked from before.
        contentLayer = new Page();
        history = new ItemList();
        history.add(contentLayer);

        this.styleBuilder = new AttributeSet();
        this.styleBuilder.set(2, 0);
        this.styleBuilder.set(21, 1);
        this.contentLayer.setStyle(this.styleBuilder.build());

        //--add best moves on medium or higher mobile--

        if (Page.getWidth() >= 176) {
            ItemGroup outBox,box,groupL,groupR;

            // This local shadows the styleBuilder field inside this block only. The field is next
            // written when the menu style is built.
            AttributeSet styleBuilder = new AttributeSet();
            styleBuilder.set(19,
                    "bg-tile.png");
            styleBuilder.set(21, 1);
            // outBox is headerHeight + 3 tall, and the 3 extra units hold the top-line image of
            // height 3 added below the icons.
            outBox = new ItemGroup(-100,
                    MenuLayout.headerHeight + 3, 2,
                    styleBuilder.build(), null, null);
            // box sits next to the moves icon and holds the best-moves image and, on screens at
            // least 320 wide, the game label.
            box = new ItemGroup(-100,
                    MenuLayout.headerHeight, 2,
                    styleBuilder.build(), null, null);
            
            AttributeSet innerStyleBuilder = new AttributeSet();
            innerStyleBuilder.set(6, 5);
            
            groupL = new ItemGroup(MenuLayout.movesIconWidth, MenuLayout.headerHeight,
                    0,
                    innerStyleBuilder.build(), null, null);
            ImageWidget img1 = new ImageWidget("moves-icon.png");
            img1.setMinSize(MenuLayout.movesIconWidth, MenuLayout.headerHeight);
            img1.setTransparent(true);
            img1.invalidate(true);
            groupL.addChild(img1);
            groupL.setTransparent(true);
            
            outBox.addChild(groupL);
            
            innerStyleBuilder = new AttributeSet();
            innerStyleBuilder.set(19,
                    "best-moves.png");
            
            groupR = new ItemGroup(MenuLayout.bestMovesWidth, MenuLayout.headerHeight,
                    0,
                    innerStyleBuilder.build(), null, null);
            groupR.setTransparent(true);
            
            box.addChild(groupR);
            
            outBox.addChild(box);
            //--add top line--
            ImageWidget img = new ImageWidget("top-line.png");
            img.setMinSize(-100, 3);
            img.setTransparent(true);
            img.invalidate(true);

            outBox.addChild(img);
            // Only screens at least 320 wide put the game label in the header. Together with the
            // width < 320 branch below, exactly one game label appears at every width.
            if (Page.getWidth() >= 320) {
                AttributeSet styleBuilder3 = new AttributeSet();
                styleBuilder3.set(15, 1);
                styleBuilder3.set(16, 2);
                styleBuilder3.set(1, 0xFFFFFF);
                styleBuilder3.set(6, 5);
                // The width is measured from a fixed template with trailing spaces, not from the
                // real text, so the label has the same width whatever letter and number follow.
                int labelWidth = TextComponent.getTextWidth("Game No.        ",
                        styleBuilder3.build());
                label = new TextComponent("Game No. " + this.gameLetter + gameIndex, labelWidth, MenuLayout.headerHeight,
                        2,
                        styleBuilder3.build(), null, "number", true);
                label.setTransparent(true);
                box.addChild(label);
            }
            contentLayer.getTitleBar().addChild(outBox);

        }else{
            ScreenFactory.showMessageDialog(contentLayer, "best-moves.png",
                    "moves-icon.png",MenuLayout.movesIconWidth,MenuLayout.bestMovesWidth);
        }

        // "Menu" is the label that onError matches to open the menu screen.
        ContextMenu menu = new ContextMenu(null, "Menu");
        styleBuilder = new AttributeSet();
        styleBuilder.set(19,
                "menu-bg.png");
        styleBuilder.set(1, 0xFFFFFF);
        menu.setStyle(styleBuilder.build());
        menu.setMinSize(-100,
                MenuLayout.menuBarHeight);
        contentLayer.setMenu(menu);

        // Below 320 the game label becomes its own full-width row at the top of the content,
        // including screens under 176 that also got the dialog header.
        if (Page.getWidth() < 320) {
            styleBuilder = new AttributeSet();
            styleBuilder.set(15, 1);
            styleBuilder.set(16, 2);
            styleBuilder.set(1,
                    0xFFFFFF);
            styleBuilder.set(13, 1);
            label = new TextComponent("Game No. " + gameLetter + level, -100,
                    2,
                    2,
                    styleBuilder.build(), null, "number", true);
            label.setTransparent(true);
            this.contentLayer.add(label);
        }
        // Column headers. The widths -25, -45 and -30 add up to -100, the same total that each
        // leaderboard row uses.
        styleBuilder = new AttributeSet();
        styleBuilder.set(15, 1);
        styleBuilder.set(16, 2);
        styleBuilder.set(1,
                0x68C4FF);
        label = new TextComponent("Rank", -25,
                2,
                0, styleBuilder.build(), null, "number", true);
        label.setTransparent(true);
        contentLayer.add(label);

        styleBuilder = new AttributeSet();
        styleBuilder.set(6, 10);
        styleBuilder.set(16, 2);
        styleBuilder.set(1,
                0x68C4FF);
        label = new TextComponent("Names", -45,
                2, 0,
                styleBuilder.build(), null, "number", true);
        label.setTransparent(true);
        contentLayer.add(label);

        styleBuilder = new AttributeSet();
        styleBuilder.set(15, 1);
        styleBuilder.set(16, 2);
        styleBuilder.set(1,
                0x68C4FF);
        label = new TextComponent("Moves", -30,
                2, 2,
                styleBuilder.build(), null, "number", true);
        label.setTransparent(true);
        contentLayer.add(label);


        // Each new ItemList is replaced right away by the list read from data. The casts throw if
        // data does not hold ItemLists at 0, 1 and 2.
        ItemList ranks = new ItemList();
        ranks = ((ItemList) data.get(0));
        ItemList names = new ItemList();
        names = ((ItemList) data.get(1));
        ItemList scores = new ItemList();
        scores = ((ItemList) data.get(2));

        String name;
        int score, rank;

        // the player's own rank is stored at the last position
        rank = ((IntValue) ranks.get(names.size() - 1)).value();

        // Runs over every entry but the last. For example, scores of size 6 gives i from 0 to 4
        // and rows ranked 1 to 5.
        for (int i = 0; i < scores.size() - 1; i++) {
            name = ((StringValue) names.get(i)).toString();
            score = ((IntValue) scores.get(i)).value();

            styleBuilder = new AttributeSet();
            styleBuilder.set(15, 1);
            styleBuilder.set(16, 2);
            // The row whose position equals the player's rank is drawn in 0xFFCD57 with attribute
            // 13 set, and every other row is white. The same test is repeated for all three cells
            // so the whole row matches.
            if (rank == i+1) {
                styleBuilder.set(13, 1);
                styleBuilder.set(1,
                        0xFFCD57);
            }else {
                styleBuilder.set(1,
                        0xFFFFFF);
            }
            styleBuilder.set(12,
                    Fonts2.largeSize);

            // The rank shown is the row position i + 1, not a value read from ranks.
            String rankCount = "" + (i + 1);
            label = new TextComponent(rankCount, -25,
                    2, 0,
                    styleBuilder.build(), null, "number", true);
            label.setTransparent(true);
            contentLayer.add(label);

            styleBuilder = new AttributeSet();
            styleBuilder.set(6, 5);
            styleBuilder.set(16, 2);
            if (rank == i+1) {
                styleBuilder.set(13, 1);
                styleBuilder.set(1,
                        0xFFCD57);
            }else {
                styleBuilder.set(1,
                        0xFFFFFF);
            }
            styleBuilder.set(12,
                    Fonts2.largeSize);

            label = new TextComponent(name, -45,
                    2, 0,
                    styleBuilder.build(), null, "number", true);
            label.setTransparent(true);
            contentLayer.add(label);

            styleBuilder = new AttributeSet();
            styleBuilder.set(15, 1);
            styleBuilder.set(16, 2);
            if (rank == i+1) {
                styleBuilder.set(13, 1);
                styleBuilder.set(1,
                        0xFFCD57);
            }else {
                styleBuilder.set(1,
                        0xFFFFFF);
            }
            styleBuilder.set(12,
                    Fonts2.largeSize);
            label = new TextComponent("" + score, -30,
                    2, 2,
                    styleBuilder.build(), null, "number", true);
            label.setTransparent(true);
            contentLayer.add(label);
        }
        //--for user name --
        if (rank > 3) {
            ItemGroup highChartContainer = new ItemGroup(-100,
                    2,
                    2,
                    null, null, null);
            highChartContainer.setTransparent(true);
            contentLayer.add(highChartContainer);

            // The player's name and score come from the last entries, the same position the rank
            // was read from.
            name = ((StringValue) names.get(names.size() - 1)).toString();
            score = ((IntValue) scores.get(names.size() - 1)).value();

            styleBuilder = new AttributeSet();
            styleBuilder.set(15, 1);
            styleBuilder.set(16, 2);
            styleBuilder.set(1,
                    0xFFCD57);
            styleBuilder.set(12,
                    Fonts2.mediumSize);
            styleBuilder.set(13, 1);
            label = new TextComponent("" + rank, -25,
                    2, 0,
                    styleBuilder.build(), null, "number", true);
            label.setTransparent(true);

            this.contentLayer.add(label);

            styleBuilder = new AttributeSet();
            styleBuilder.set(6, 20);
            styleBuilder.set(16, 2);
            styleBuilder.set(1,
                    0xFFCD57);
            styleBuilder.set(12,
                    Fonts2.mediumSize);
            styleBuilder.set(13, 1);
            // This row's widths, -25, -50 and -25, also add up to -100.
            label = new TextComponent(name, -50,
                    2, 0,
                    styleBuilder.build(), null, "number", true);
            label.setTransparent(true);
            this.contentLayer.add(label);

            styleBuilder = new AttributeSet();
            styleBuilder.set(15, 1);
            styleBuilder.set(16, 2);
            styleBuilder.set(1,
                    0xFFCD57);
            styleBuilder.set(12,
                    Fonts2.mediumSize);
            styleBuilder.set(13, 1);
            label = new TextComponent("" + score, -25,
                    2, 2,
                    styleBuilder.build(), null, "number", true);
            label.setTransparent(true);

            this.contentLayer.add(label);
        }

        // Full-width row that holds the Share and Replay buttons side by side.
        ItemGroup outBox = new ItemGroup(-100,
                2,
                0,
                null, null, null);
        // A scores list of size 2 or less leaves at most one leaderboard row. In that case the
        // button row is given position (0, MenuLayout.bottomMargin) instead of following right
        // under the short list.
        if (scores.size() < 3) {
            outBox.setPosition(0,
                    MenuLayout.bottomMargin);
        }
        outBox.setTransparent(true);
        contentLayer.add(outBox);
        //--share button ---
        styleBuilder = new AttributeSet();
        styleBuilder.set(19,
                "btn.png");
        styleBuilder.set(20,
                "btn-focus.png");
        // Each button takes half the row width (-50), so Share and Replay sit side by side in
        // outBox. The labels "share" and "replay" are the names that onStatus matches on.
        ItemGroup shareContainer = new ItemGroup(-50,
                MenuLayout.buttonHeight,
                1,
                styleBuilder.build(), null, "share");
        shareContainer.setEventFlags(11);
        shareContainer.setStyleName("Select");
        shareContainer.setTransparent(true);
        outBox.addChild(shareContainer);
        // Wide screens show share.png as the button face, and narrow ones show the text "Share".
        if (Page.getWidth() >= 176) {

            styleBuilder = new AttributeSet();
            styleBuilder.set(19,
                    "share.png");
            styleBuilder.set(20,
                    "share.png");
            ItemGroup shareIcon = new ItemGroup(-100,
                    MenuLayout.buttonHeight,
                    0,
                    styleBuilder.build(), null, null);
            shareIcon.setTransparent(true);
            shareContainer.addChild(shareIcon);

        } else {
            styleBuilder = new AttributeSet();
            styleBuilder.set(4,
                    0xFFFFFF);
            styleBuilder.set(1,
                    0xFFFFFF);
            styleBuilder.set(15, 1);
            styleBuilder.set(16, 2);
            label = new TextComponent("Share", -100,
                    MenuLayout.buttonHeight,
                    0,
                    styleBuilder.build(), "", null, true);
            label.setTransparent(true);
            shareContainer.addChild(label);
        }

        //--replay button ---
        styleBuilder = new AttributeSet();
        styleBuilder.set(19,
                "btn.png");
        styleBuilder.set(20,
                "btn-focus.png");
        // Built the same way as the Share button. Its label "replay" makes onStatus start a new
        // game.
        ItemGroup replayContainer = new ItemGroup(-50,
                MenuLayout.buttonHeight,
                1,
                styleBuilder.build(), null, "replay");
        replayContainer.setEventFlags(11);
        replayContainer.setStyleName("Select");
        replayContainer.setTransparent(true);
        outBox.addChild(replayContainer);

        // As with Share, wide screens get replay.png and narrow ones the text "Replay".
        if (Page.getWidth() >= 176) {
            styleBuilder = new AttributeSet();
            styleBuilder.set(19,
                    "replay.png");
            styleBuilder.set(20,
                    "replay.png");
            ItemGroup replayIcon = new ItemGroup(-100,
                    MenuLayout.buttonHeight,
                    0,
                    styleBuilder.build(), null, null);
            replayIcon.setTransparent(true);
            replayContainer.addChild(replayIcon);
        } else {
            styleBuilder = new AttributeSet();
            styleBuilder.set(4,
                    0xFFFFFF);
            styleBuilder.set(1,
                    0xFFFFFF);
            styleBuilder.set(15, 1);
            styleBuilder.set(16, 2);
            label = new TextComponent("Replay", -100,
                    MenuLayout.buttonHeight,
                    0,
                    styleBuilder.build(), "", null, true);
            label.setTransparent(true);
            replayContainer.addChild(label);
        }

    }

    /**
     * Adds a "Back" menu bar to the given layer. onError reacts to "Back" only while
     * shareActive is 1.
     */
    private void addBackButton(Page screenLayer) {
        ContextMenu back = new ContextMenu(null, "Back");
        // Writes the shared styleBuilder field, so callers must finish building their own styles
        // before calling this.
        styleBuilder = new AttributeSet();
        styleBuilder.set(19,
                "menu-bg.png");
        styleBuilder.set(1, 0xFFFFFF);
        back.setStyle(styleBuilder.build());

        styleBuilder = new AttributeSet();
        styleBuilder.set(2, 0);
        styleBuilder.set(5,
                0xFFFFFF);
        styleBuilder.set(4, 0);
        styleBuilder.set(17, 1);
        styleBuilder.set(0, 0xFFFFFF);
        styleBuilder.set(1, 0xFFFFFF);
        // A second style set, built apart from the menu style, is handed to setCallback.
        back.setCallback(styleBuilder.build());

        back.setMinSize(-100,
                MenuLayout.menuBarHeight);
        // Sets this page's own menu bar, so the Back bar belongs only to the share or confirmation
        // page and not to contentLayer.
        screenLayer.setMenu(back);

    }

    /**
     * Dispatches UI events by id. Id 8 is handled by the item's label name. Ids 2 and 4 clear the
     * share error box. Any other id but a focus loss (1, sent as an arrow moves the focus on)
     * moves focus to the item.
     */
    public final void onStatus(String label, int id, Widget item, int evType) {

        if (id == 8) {


            // host.getResultScreen returns the PuzzleScreen. startNewGame runs before setTarget so
            // the navigator switches to a screen that already holds the new game.
            if (label.equals("replay")) {
                PuzzleScreen ns = host.getResultScreen();
                ns.startNewGame();
                navigator.setTarget(ns);
            } else if (label.equals("share")) {

                // The flag is raised before the page is pushed so that a Back press on this page
                // finds shareActive at 1 and pops it.
                this.shareActive = 1;
                // The share page becomes history index 1, above contentLayer.
                shareLayer = new Page();
                history.add(shareLayer);

                styleBuilder = new AttributeSet();
                styleBuilder.set(19,
                        "black-tile.png");
                styleBuilder.set(8, MenuLayout.PHONE_POPUP_PADDING);
                styleBuilder.set(10, 5);
                styleBuilder.set(21, 1);
                shareLayer.setModal(true);
                shareLayer.setStyle(styleBuilder.build());

                // messageBox is made 8 plus one line height of the page style tall, room for the
                // one-line error label that sendShareSms places in it.
                int screenheight = TextComponent.lineHeight(styleBuilder.build());

                messageBox = new ItemGroup(-100,
                        8 + screenheight,
                        2,
                        null, null, null);
                messageBox.setTransparent(true);
                shareLayer.add(messageBox);

                styleBuilder = new AttributeSet();
                styleBuilder.set(15, 1);
                styleBuilder.set(16, 2);
                styleBuilder.set(1,
                        0xFFFFFF);
                styleBuilder.set(6,
                        10);
                styleBuilder.set(7,
                        10);

                TextComponent prompt = new TextComponent("Please enter the phone number", -100,
                        5,
                        2, styleBuilder.build(), null, null, true);
                prompt.setTransparent(true);
                shareLayer.add(prompt);

                // labelheight comes from the prompt style and sizes both the phone container and
                // the field at 4 + labelheight.
                int labelheight = TextComponent.lineHeight(styleBuilder.build());

                styleBuilder = new AttributeSet();

                styleBuilder.set(6, MenuLayout.INPUT_BOX_PADDING);
                styleBuilder.set(7, MenuLayout.INPUT_BOX_PADDING);

                ItemGroup phoneContainer = new ItemGroup(-100,
                        4 + labelheight,
                        2,
                        styleBuilder.build(), null, null);
                phoneContainer.setTransparent(true);
                shareLayer.add(phoneContainer);


                styleBuilder = new AttributeSet();
                styleBuilder.set(16, 2);

                // The label "textfield3" is matched in onStatus. Submitting from the field
                // and pressing the share button both run sendShareSms.
                phoneField = new TextInputField("",  -100,
                        4 + labelheight,
                        1,
                        styleBuilder.build(),
                        null, "textfield3", false,1,true,-1);
                phoneField.setEventFlags(12);
                phoneField.setStyleName("Submit");
                phoneContainer.addChild(phoneField);

                //--share button ---
                styleBuilder = new AttributeSet();
                styleBuilder.set(19,
                        "btn.png");
                styleBuilder.set(20,
                        "btn-focus.png");
                // Full-width submit button. Its label "ShareButton" differs from "share", so
                // pressing it sends the SMS instead of building another share page.
                ItemGroup shareContainer = new ItemGroup(-100,
                        MenuLayout.buttonHeight,
                        1,
                        styleBuilder.build(), null, "ShareButton");
                shareContainer.setEventFlags(10);
                shareContainer.setStyleName("Select");
                shareContainer.setTransparent(true);
                shareLayer.add(shareContainer);

                // Wide screens use submit.png as the face, and narrow ones the text "Submit".
                if (Page.getWidth() >= 176) {

                    styleBuilder = new AttributeSet();
                    styleBuilder.set(19,
                            "submit.png");
                    styleBuilder.set(20,
                            "submit.png");
                    ItemGroup shareIcon = new ItemGroup(-100,
                            MenuLayout.buttonHeight,
                            1,
                            styleBuilder.build(), null, "Submit");
                    shareIcon.setTransparent(true);
                    shareContainer.addChild(shareIcon);

                } else {
                    styleBuilder = new AttributeSet();
                    styleBuilder.set(4,
                            0xFFFFFF);
                    styleBuilder.set(1,
                            0xFFFFFF);
                    styleBuilder.set(15, 1);
                    styleBuilder.set(16, 2);
                    TextComponent submitLabel = new TextComponent("Submit", -100,
                            MenuLayout.buttonHeight,
                            0,
                            styleBuilder.build(), "", null, true);
                    submitLabel.setTransparent(true);
                    shareContainer.addChild(submitLabel);
                }

                // Hands the two-page history to the navigator so the modal share page, now last in
                // the list, is shown, then gives that page its Back bar.
                navigator.setPages(this.history);
                addBackButton(shareLayer);


            } else if (label.equals("textfield3")) {
                sendShareSms();
            } else if (label.equals("ShareButton")) {
                sendShareSms();
            }

        } else if (id == 2) {
            // "textfield3" exists only after the share page is built, so messageBox is set here.
            // The id 4 branch can arrive earlier, which is why it checks for null.
            if (label.equals("textfield3")) {
                messageBox.clearItems();
            }
        } else if (id == 4) {
            if (messageBox != null) {
                messageBox.clearItems();
            }
        } else if (id != 1) {
            contentLayer.setFocus(item);
        }

    }

    /**
     * Sends the current stack to the navigator again, so a share or confirmation page still in
     * history is shown once more.
     */
    public final void reset() {
        this.navigator.setPages(this.history);
    }

    /**
     * Handles menu-bar presses by their labels, "Back" from addBackButton and "Menu" from
     * buildScreen. Other labels do nothing.
     */
    public final void onError(String label) {
        if (label.equals("Back")) {
            if (shareActive == 1) {
                // Index 1 is the share page or the confirmation page that replaced it. Removing it
                // leaves only contentLayer, which setPages then shows.
                history.remove(1);
                navigator.setPages(this.history);
                shareActive = 0;

            }
        }else if(label.equals("Menu")){
            // The menu screen is built before the navigator switches to it, and
            // saveString("Number") runs after the switch.
            MenuScreen ms = host.getMenuScreen();
            ms.buildScreen();
            navigator.setTarget(ms);
            navigator.saveString("Number");
        }

    }

    /**
     * Checks the typed number, then sends one SMS or shows the error label. Lengths below 10 are
     * rejected first. Ten characters get "+91" in front, eleven need a leading '0' that is
     * replaced by "+91", and thirteen need a leading '+' and are sent unchanged. Twelve, or more
     * than thirteen, is rejected. With the early checks, every input ends in either one sendSms
     * call or the error label.
     */
    private void sendShareSms() {

        styleBuilder = new AttributeSet();
        styleBuilder.set(15, 1);
        styleBuilder.set(16, 2);
        styleBuilder.set(1,
                0xE50000);

        final int PHONE_LENGTH = 10;
        final int PHONE_LENGTH_MAX = 11;
        final int PHONE_LENGTH_MAX_1 = 12;
        final int PHONE_LENGTH_MAX_2 = 13;

        // One error label serves every rejected case. Each rejection clears messageBox first, so
        // only one copy is ever shown.
        TextComponent errorLabel = new TextComponent(Messages.invalidPhoneMessage, -100,
                5,
                2,
                styleBuilder.build(),
                null, null, false);
        errorLabel.setTransparent(true);

        phoneNumber = phoneField.getText();
        // Input made only of whitespace counts as empty, but the length checks that follow count
        // the raw text, spaces included.
        if (phoneField.getText().trim().equals("")) {
            messageBox.clearItems();
            messageBox.addChild(errorLabel);
            return;
        }
        if (phoneField.getText().length() < PHONE_LENGTH) {
            messageBox.clearItems();
            messageBox.addChild(errorLabel);
            return;
        }

        //--get the share text
        ItemList messageValue = (ItemList)navigator.loadString("share.txt");
        ItemList message = null;
        String shareUrl = ((StringValue)messageValue.get(0)).toString();
        String outmessage = "Hey, I just completed " +
                "VelnoLor game no " + gameLetter + gameLevel + " in " + moves + " moves. " +
                "Let\ufffds see if you can better my score. Download VelnoLor at " +shareUrl;
        // The message is logged before the length branches, so it is logged even when a later
        // branch rejects the number.
        navigator.logInfo(outmessage);

        // numbers are sent in international form with the +91 prefix
        if (phoneNumber.length() == PHONE_LENGTH) {
            phoneNumber = "+91" + phoneNumber;
            navigator.sendSms(phoneNumber, -1,
                    outmessage);
        } else if (phoneNumber.length() == PHONE_LENGTH_MAX) {
            // Example: "0" followed by ten digits loses the "0" and becomes "+91" plus the ten
            // digits. Eleven characters with any other first character are rejected.
            if (phoneNumber.charAt(0) == '0') {
                phoneNumber = phoneNumber.substring(1);
                phoneNumber = "+91" + phoneNumber;
                navigator.sendSms(phoneNumber, -1,
                        outmessage);
            } else {
                messageBox.clearItems();
                messageBox.addChild(errorLabel);
            }
        } else if (phoneNumber.length() == PHONE_LENGTH_MAX_2) {
            // Only the leading '+' is checked, so any thirteen-character number that starts with
            // '+' is sent as typed.
            if (phoneNumber.charAt(0) == '+') {
                navigator.sendSms(phoneNumber, -1,
                        outmessage);
            } else {
                messageBox.clearItems();
                messageBox.addChild(errorLabel);
            }
        } else if (phoneNumber.length() == PHONE_LENGTH_MAX_1) {
            messageBox.clearItems();
            messageBox.addChild(errorLabel);
        } else if (phoneNumber.length() > PHONE_LENGTH_MAX_2) {
            messageBox.clearItems();
            messageBox.addChild(errorLabel);
        }
    }

    /**
     * Returns 15278 on every path. Any negative code, including -8, returns before history is
     * touched.
     */
    public final int onMessage(Request state) {
        if (state.getCode() == -8) {
            return 15278;
        }
        if (state.getCode() < 0) {
            return 15278;
        }

        // The size check makes sure the share page is still at index 1 before it is replaced.
        // shareActive stays 1, so Back on the confirmation page removes it the same way.
        if (state.getTag().equals("share") && history.size() > 1) {
            history.remove(1);
            // The confirmation page takes index 1 with the same modal black-tile style as the
            // share page, but with SENT_POPUP_PADDING.
            Page shareSuccessLayer = new Page();
            history.add(shareSuccessLayer);

            styleBuilder = new AttributeSet();
            styleBuilder.set(19,
                    "black-tile.png");
            styleBuilder.set(8,
                    MenuLayout.SENT_POPUP_PADDING);
            styleBuilder.set(10, 5);
            styleBuilder.set(21, 1);
            shareSuccessLayer.setModal(true);
            shareSuccessLayer.setStyle(styleBuilder.build());

            styleBuilder = new AttributeSet();
            styleBuilder.set(15, 1);
            styleBuilder.set(16, 2);
            styleBuilder.set(1,
                    0xFFFFFF);
            styleBuilder.set(6,
                    10);
            styleBuilder.set(7,
                    10);

            TextComponent shareSuccessMessage = new TextComponent("Your Request has been successfully sent", -100,
                    5,
                    2, styleBuilder.build(), null, null, true);
            shareSuccessMessage.setTransparent(true);
            shareSuccessLayer.add(shareSuccessMessage);

            // The Back bar is attached before setPages shows the new two-page stack.
            addBackButton(shareSuccessLayer);
            navigator.setPages(this.history);

        }

        return 15278;
    }

    /**
     * onPause and onResume change nothing and return the same 15278 as onMessage.
     */
    public final int onPause() {
        return 15278;
    }

    public final int onResume() {
        return 15278;
    }
}

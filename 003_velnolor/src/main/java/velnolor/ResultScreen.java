package velnolor;

import com.weltalin.mitr.core.text.FontSize;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.engine.ScreenController;
import com.weltalin.mitr.j2me.engine.ScreenState;
import com.weltalin.mitr.j2me.engine.data.IntValue;
import com.weltalin.mitr.j2me.engine.data.StringValue;
import com.weltalin.mitr.j2me.engine.data.ValueList;
import com.weltalin.mitr.j2me.engine.ui.Layer;
import com.weltalin.mitr.j2me.engine.ui.StyleBuilder;
import com.weltalin.mitr.j2me.engine.ui.container.Container;
import com.weltalin.mitr.j2me.engine.ui.container.MenuBar;
import com.weltalin.mitr.j2me.engine.ui.item.ImageItem;
import com.weltalin.mitr.j2me.engine.ui.item.Item;
import com.weltalin.mitr.j2me.engine.ui.item.Label;
import com.weltalin.mitr.j2me.engine.ui.item.TextField;

/**
 * Shows the game's best-moves table and a share flow. history holds the layers shown by the
 * navigator: index 0 is always contentLayer, and index 1 is the share layer or its success layer
 * while one is open.
 */
public final class ResultScreen extends ScreenController {
    private ScreenFactory host;
    private AppScreen navigator;

    private String phoneNumber;
    private Layer contentLayer;
    private Layer shareLayer;

    private ValueList history;
    private char gameLetter;
    private int gameLevel;
    int moves;
    private int gameIndex;

    private int shareActive = 0;
    private Label label;
    private TextField phoneField;
    private StyleBuilder styleBuilder;
    private Container messageBox;

    public ResultScreen(ScreenFactory host) {
        this.host = host;
        this.navigator = host.getDisplay();
    }

    /**
     * Rebuilds the whole result screen from scratch. data must hold three parallel lists: ranks at
     * 0, names at 1 and scores at 2. The last entry of each list is the player's own; the entries
     * before it are the table rows, in rank order.
     */
    public final void buildScreen(int level, ValueList data, char gameLetter) {
        this.gameLetter = gameLetter;
        this.gameLevel = level;
        // gameIndex and gameLevel both take level, so the header label and the body label below
        // show the same game number.
        this.gameIndex = level;
        
        contentLayer = new Layer();
        history = new ValueList();
        // contentLayer must be at index 0 so that removing index 1 later always leaves this screen
        // in place.
        history.add(contentLayer);

        this.styleBuilder = new StyleBuilder();
        this.styleBuilder.set(2, 0);
        this.styleBuilder.set(21, 1);
        this.contentLayer.setStyle(this.styleBuilder.build());

        //--add best moves on medium or higher mobile--

        if (Layer.screenWidth() >= 176) {
            Container outBox,box,groupL,groupR;

            StyleBuilder styleBuilder = new StyleBuilder();
            styleBuilder.set(19,
                    "bg-tile.png");
            styleBuilder.set(21, 1);
            // outBox is 3 pixels taller than box to make room for the 3-pixel top-line image added
            // below it.
            outBox = new Container(-100,
                    MenuLayout.headerHeight + 3, 2,
                    styleBuilder.build(), null, null);
            box = new Container(-100,
                    MenuLayout.headerHeight, 2,
                    styleBuilder.build(), null, null);
            
            StyleBuilder innerStyleBuilder = new StyleBuilder();
            innerStyleBuilder.set(6, 5);
            
            groupL = new Container(MenuLayout.movesIconWidth, MenuLayout.headerHeight,
                    0,
                    innerStyleBuilder.build(), null, null);
            ImageItem img1 = new ImageItem("moves-icon.png");
            img1.setSize(MenuLayout.movesIconWidth, MenuLayout.headerHeight);
            img1.setVisible(true);
            img1.setScaled(true);
            groupL.addChild(img1);
            groupL.setVisible(true);
            
            outBox.addChild(groupL);
            
            innerStyleBuilder = new StyleBuilder();
            innerStyleBuilder.set(19,
                    "best-moves.png");
            
            groupR = new Container(MenuLayout.bestMovesWidth, MenuLayout.headerHeight,
                    0,
                    innerStyleBuilder.build(), null, null);
            groupR.setVisible(true);
            
            box.addChild(groupR);
            
            outBox.addChild(box);
            //--add top line--
            ImageItem img = new ImageItem("top-line.png");
            img.setSize(-100, 3);
            img.setVisible(true);
            img.setScaled(true);

            outBox.addChild(img);
            // The header carries the "Game No." label only at 320 pixels or wider. The check at
            // 140 covers widths below 320, so exactly one of the two labels is ever built.
            if (Layer.screenWidth() >= 320) {
                StyleBuilder styleBuilder3 = new StyleBuilder();
                styleBuilder3.set(15, 1);
                styleBuilder3.set(16, 2);
                styleBuilder3.set(1, 0xFFFFFF);
                styleBuilder3.set(6, 5);
                // The width is measured on a padded sample string so the header reserves room for
                // the letter and the number appended after "Game No. ".
                int labelWidth = Label.measureWidth("Game No.        ",
                        styleBuilder3.build());
                label = new Label("Game No. " + this.gameLetter + gameIndex, labelWidth, MenuLayout.headerHeight,
                        2,
                        styleBuilder3.build(), null, "number", true);
                label.setVisible(true);
                box.addChild(label);
            }
            contentLayer.setHeader(outBox);

        }else{
            ScreenFactory.showMessageDialog(contentLayer, "best-moves.png",
                    "moves-icon.png",MenuLayout.movesIconWidth,MenuLayout.bestMovesWidth);
        }

        MenuBar menu = new MenuBar(null, "Menu");
        styleBuilder = new StyleBuilder();
        styleBuilder.set(19,
                "menu-bg.png");
        styleBuilder.set(1, 0xFFFFFF);
        menu.setStyle(styleBuilder.build());
        menu.setSize(-100,
                MenuLayout.menuBarHeight);
        contentLayer.add(menu);

        // This is the narrow-screen counterpart of the header label at 117. It uses level rather
        // than gameIndex, which holds the same value.
        if (Layer.screenWidth() < 320) {
            styleBuilder = new StyleBuilder();
            styleBuilder.set(15, 1);
            styleBuilder.set(16, 2);
            styleBuilder.set(1,
                    0xFFFFFF);
            styleBuilder.set(13, 1);
            label = new Label("Game No. " + gameLetter + level, -100,
                    2,
                    2,
                    styleBuilder.build(), null, "number", true);
            label.setVisible(true);
            this.contentLayer.add(label);
        }
        styleBuilder = new StyleBuilder();
        styleBuilder.set(15, 1);
        styleBuilder.set(16, 2);
        styleBuilder.set(1,
                0x68C4FF);
        // The column widths are negative values that appear to be percentages: 25 + 45 + 30 makes
        // 100, so the three headers fill one row.
        label = new Label("Rank", -25,
                2,
                0, styleBuilder.build(), null, "number", true);
        label.setVisible(true);
        contentLayer.add(label);

        styleBuilder = new StyleBuilder();
        styleBuilder.set(6, 10);
        styleBuilder.set(16, 2);
        styleBuilder.set(1,
                0x68C4FF);
        label = new Label("Names", -45,
                2, 0,
                styleBuilder.build(), null, "number", true);
        label.setVisible(true);
        contentLayer.add(label);

        styleBuilder = new StyleBuilder();
        styleBuilder.set(15, 1);
        styleBuilder.set(16, 2);
        styleBuilder.set(1,
                0x68C4FF);
        label = new Label("Moves", -30,
                2, 2,
                styleBuilder.build(), null, "number", true);
        label.setVisible(true);
        contentLayer.add(label);


        // Each new ValueList is replaced right away by the list read from data. The casts throw if
        // data does not hold ValueLists at 0, 1 and 2.
        ValueList ranks = new ValueList();
        ranks = ((ValueList) data.get(0));
        ValueList names = new ValueList();
        names = ((ValueList) data.get(1));
        ValueList scores = new ValueList();
        scores = ((ValueList) data.get(2));

        String name;
        int score, rank;

        // the player's own rank is stored at the last position
        rank = ((IntValue) ranks.get(names.size() - 1)).intValue();

        // This loop skips the last entry, which holds the player's own row. For example, 4 scores
        // give 3 table rows with ranks 1 to 3.
        for (int i = 0; i < scores.size() - 1; i++) {
            name = ((StringValue) names.get(i)).toString();
            score = ((IntValue) scores.get(i)).intValue();

            styleBuilder = new StyleBuilder();
            styleBuilder.set(15, 1);
            styleBuilder.set(16, 2);
            // The row whose 1-based position equals the player's rank is highlighted in gold
            // instead of white. All three cells of the row get the same check.
            if (rank == i+1) {
                styleBuilder.set(13, 1);
                styleBuilder.set(1,
                        0xFFCD57);
            }else {
                styleBuilder.set(1,
                        0xFFFFFF);
            }
            styleBuilder.set(12,
                    FontSize.LARGE);

            String rankCount = "" + (i + 1);
            label = new Label(rankCount, -25,
                    2, 0,
                    styleBuilder.build(), null, "number", true);
            label.setVisible(true);
            contentLayer.add(label);

            styleBuilder = new StyleBuilder();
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
                    FontSize.LARGE);

            label = new Label(name, -45,
                    2, 0,
                    styleBuilder.build(), null, "number", true);
            label.setVisible(true);
            contentLayer.add(label);

            styleBuilder = new StyleBuilder();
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
                    FontSize.LARGE);
            label = new Label("" + score, -30,
                    2, 2,
                    styleBuilder.build(), null, "number", true);
            label.setVisible(true);
            contentLayer.add(label);
        }
        //--for user name --
        if (rank > 3) {
            Container highChartContainer = new Container(-100,
                    2,
                    2,
                    null, null, null);
            highChartContainer.setVisible(true);
            contentLayer.add(highChartContainer);

            name = ((StringValue) names.get(names.size() - 1)).toString();
            score = ((IntValue) scores.get(names.size() - 1)).intValue();

            styleBuilder = new StyleBuilder();
            styleBuilder.set(15, 1);
            styleBuilder.set(16, 2);
            styleBuilder.set(1,
                    0xFFCD57);
            styleBuilder.set(12,
                    FontSize.MEDIUM);
            styleBuilder.set(13, 1);
            label = new Label("" + rank, -25,
                    2, 0,
                    styleBuilder.build(), null, "number", true);
            label.setVisible(true);

            this.contentLayer.add(label);

            styleBuilder = new StyleBuilder();
            styleBuilder.set(6, 20);
            styleBuilder.set(16, 2);
            styleBuilder.set(1,
                    0xFFCD57);
            styleBuilder.set(12,
                    FontSize.MEDIUM);
            styleBuilder.set(13, 1);
            label = new Label(name, -50,
                    2, 0,
                    styleBuilder.build(), null, "number", true);
            label.setVisible(true);
            this.contentLayer.add(label);

            styleBuilder = new StyleBuilder();
            styleBuilder.set(15, 1);
            styleBuilder.set(16, 2);
            styleBuilder.set(1,
                    0xFFCD57);
            styleBuilder.set(12,
                    FontSize.MEDIUM);
            styleBuilder.set(13, 1);
            label = new Label("" + score, -25,
                    2, 2,
                    styleBuilder.build(), null, "number", true);
            label.setVisible(true);

            this.contentLayer.add(label);
        }

        Container outBox = new Container(-100,
                2,
                0,
                null, null, null);
        // With fewer than 3 scores the table is short, so a bottom margin is added here to keep
        // the buttons from sitting too high.
        if (scores.size() < 3) {
            outBox.setMargin(0,
                    MenuLayout.bottomMargin);
        }
        outBox.setVisible(true);
        contentLayer.add(outBox);
        //--share button ---
        styleBuilder = new StyleBuilder();
        styleBuilder.set(19,
                "btn.png");
        styleBuilder.set(20,
                "btn-focus.png");
        // Each button takes half the row width (-50), so Share and Replay sit side by side in
        // outBox. The labels "share" and "replay" are the names that handleCommand matches on.
        Container shareContainer = new Container(-50,
                MenuLayout.buttonHeight,
                1,
                styleBuilder.build(), null, "share");
        shareContainer.setAction(11);
        shareContainer.setCommandLabel("Select");
        shareContainer.setVisible(true);
        outBox.addChild(shareContainer);
        // Wider screens show icons inside the buttons. Narrower screens show the text "Share" and
        // "Replay" instead.
        if (Layer.screenWidth() >= 176) {

            styleBuilder = new StyleBuilder();
            styleBuilder.set(19,
                    "share.png");
            styleBuilder.set(20,
                    "share.png");
            Container shareIcon = new Container(-100,
                    MenuLayout.buttonHeight,
                    0,
                    styleBuilder.build(), null, null);
            shareIcon.setVisible(true);
            shareContainer.addChild(shareIcon);

        } else {
            styleBuilder = new StyleBuilder();
            styleBuilder.set(4,
                    0xFFFFFF);
            styleBuilder.set(1,
                    0xFFFFFF);
            styleBuilder.set(15, 1);
            styleBuilder.set(16, 2);
            label = new Label("Share", -100,
                    MenuLayout.buttonHeight,
                    0,
                    styleBuilder.build(), "", null, true);
            label.setVisible(true);
            shareContainer.addChild(label);
        }

        //--replay button ---
        styleBuilder = new StyleBuilder();
        styleBuilder.set(19,
                "btn.png");
        styleBuilder.set(20,
                "btn-focus.png");
        Container replayContainer = new Container(-50,
                MenuLayout.buttonHeight,
                1,
                styleBuilder.build(), null, "replay");
        replayContainer.setAction(11);
        replayContainer.setCommandLabel("Select");
        replayContainer.setVisible(true);
        outBox.addChild(replayContainer);

        if (Layer.screenWidth() >= 176) {
            styleBuilder = new StyleBuilder();
            styleBuilder.set(19,
                    "replay.png");
            styleBuilder.set(20,
                    "replay.png");
            Container replayIcon = new Container(-100,
                    MenuLayout.buttonHeight,
                    0,
                    styleBuilder.build(), null, null);
            replayIcon.setVisible(true);
            replayContainer.addChild(replayIcon);
        } else {
            styleBuilder = new StyleBuilder();
            styleBuilder.set(4,
                    0xFFFFFF);
            styleBuilder.set(1,
                    0xFFFFFF);
            styleBuilder.set(15, 1);
            styleBuilder.set(16, 2);
            label = new Label("Replay", -100,
                    MenuLayout.buttonHeight,
                    0,
                    styleBuilder.build(), "", null, true);
            label.setVisible(true);
            replayContainer.addChild(label);
        }

    }

    /**
     * Adds a "Back" menu bar to the given layer. handleMenuLabel reacts to "Back" only while
     * shareActive is 1.
     */
    private void addBackButton(Layer screenLayer) {
        MenuBar back = new MenuBar(null, "Back");
        styleBuilder = new StyleBuilder();
        styleBuilder.set(19,
                "menu-bg.png");
        styleBuilder.set(1, 0xFFFFFF);
        back.setStyle(styleBuilder.build());

        styleBuilder = new StyleBuilder();
        styleBuilder.set(2, 0);
        styleBuilder.set(5,
                0xFFFFFF);
        styleBuilder.set(4, 0);
        styleBuilder.set(17, 1);
        styleBuilder.set(0, 0xFFFFFF);
        styleBuilder.set(1, 0xFFFFFF);
        back.setItemStyle(styleBuilder.build());

        back.setSize(-100,
                MenuLayout.menuBarHeight);
        screenLayer.add(back);

    }

    /**
     * Dispatches UI events by id. Id 8 is handled by the item's label name. Ids 2 and 4 clear the
     * share error box. Any other id moves focus to the item.
     */
    public final void handleCommand(String label, int id, Item item, int evType) {

        if (id == 8) {


            if (label.equals("replay")) {
                // The replay target comes from host.getResultScreen(), which returns a
                // PuzzleScreen. A new game is started before navigating there.
                PuzzleScreen ns = host.getResultScreen();
                ns.startNewGame();
                navigator.setTarget(ns);
            } else if (label.equals("share")) {

                // Setting shareActive enables the Back handler, which pops the share layer at
                // history index 1.
                this.shareActive = 1;
                shareLayer = new Layer();
                history.add(shareLayer);

                styleBuilder = new StyleBuilder();
                styleBuilder.set(19,
                        "black-tile.png");
                styleBuilder.set(8, MenuLayout.sharePadding);
                styleBuilder.set(10, 5);
                styleBuilder.set(21, 1);
                shareLayer.setModal(true);
                shareLayer.setStyle(styleBuilder.build());

                // The message box height is derived from the share layer's measured style height
                // plus 8. The box holds the invalid-number error label.
                int screenheight = Label.measureHeight(styleBuilder.build());

                messageBox = new Container(-100,
                        8 + screenheight,
                        2,
                        null, null, null);
                messageBox.setVisible(true);
                shareLayer.add(messageBox);

                styleBuilder = new StyleBuilder();
                styleBuilder.set(15, 1);
                styleBuilder.set(16, 2);
                styleBuilder.set(1,
                        0xFFFFFF);
                styleBuilder.set(6,
                        10);
                styleBuilder.set(7,
                        10);

                Label prompt = new Label("Please enter the phone number", -100,
                        5,
                        2, styleBuilder.build(), null, null, true);
                prompt.setVisible(true);
                shareLayer.add(prompt);

                int labelheight = Label.measureHeight(styleBuilder.build());

                styleBuilder = new StyleBuilder();

                styleBuilder.set(6, MenuLayout.fieldMargin);
                styleBuilder.set(7, MenuLayout.fieldMargin);

                Container phoneContainer = new Container(-100,
                        4 + labelheight,
                        2,
                        styleBuilder.build(), null, null);
                phoneContainer.setVisible(true);
                shareLayer.add(phoneContainer);


                styleBuilder = new StyleBuilder();
                styleBuilder.set(16, 2);

                // The label "textfield3" is matched in handleCommand. Submitting from the field
                // and pressing the share button both run sendShareSms.
                phoneField = new TextField("",  -100,
                        4 + labelheight,
                        1,
                        styleBuilder.build(),
                        null, "textfield3", false,2,true);
                phoneField.setAction(12);
                phoneField.setCommandLabel("Submit");
                phoneField.setConstraints(1);
                phoneContainer.addChild(phoneField);

                //--share button ---
                styleBuilder = new StyleBuilder();
                styleBuilder.set(19,
                        "btn.png");
                styleBuilder.set(20,
                        "btn-focus.png");
                Container shareContainer = new Container(-100,
                        MenuLayout.buttonHeight,
                        1,
                        styleBuilder.build(), null, "ShareButton");
                shareContainer.setAction(10);
                shareContainer.setCommandLabel("Select");
                shareContainer.setVisible(true);
                shareLayer.add(shareContainer);

                if (Layer.screenWidth() >= 176) {

                    styleBuilder = new StyleBuilder();
                    styleBuilder.set(19,
                            "submit.png");
                    styleBuilder.set(20,
                            "submit.png");
                    Container shareIcon = new Container(-100,
                            MenuLayout.buttonHeight,
                            1,
                            styleBuilder.build(), null, "Submit");
                    shareIcon.setVisible(true);
                    shareContainer.addChild(shareIcon);

                } else {
                    styleBuilder = new StyleBuilder();
                    styleBuilder.set(4,
                            0xFFFFFF);
                    styleBuilder.set(1,
                            0xFFFFFF);
                    styleBuilder.set(15, 1);
                    styleBuilder.set(16, 2);
                    Label submitLabel = new Label("Submit", -100,
                            MenuLayout.buttonHeight,
                            0,
                            styleBuilder.build(), "", null, true);
                    submitLabel.setVisible(true);
                    shareContainer.addChild(submitLabel);
                }

                // The history is shown first and the Back bar is added afterwards, so the bar is
                // added to a layer that is already on display.
                navigator.show(this.history);
                addBackButton(shareLayer);


            } else if (label.equals("textfield3")) {
                sendShareSms();
            } else if (label.equals("ShareButton")) {
                sendShareSms();
            }

        } else if (id == 2) {
            // Clearing messageBox removes any earlier error when the phone field raises id 2 or
            // when id 4 arrives. If share was never opened, messageBox is still null.
            if (label.equals("textfield3")) {
                messageBox.removeAll();
            }
        } else if (id == 4) {
            messageBox.removeAll();
        } else {
            contentLayer.setFocused(item);
        }

    }

    /**
     * Shows the current layer stack again without rebuilding it.
     */
    public final void showHistory() {
        this.navigator.show(this.history);
    }

    public final void handleMenuLabel(String label) {
        if (label.equals("Back")) {
            if (shareActive == 1) {
                // Only index 1 is removed, which returns the view to contentLayer. The flag is
                // then cleared, so a second Back does nothing.
                history.remove(1);
                navigator.show(this.history);
                shareActive = 0;

            }
        }else if(label.equals("Menu")){
            MenuScreen ms = host.getMenuScreen();
            ms.buildMenu();
            navigator.setTarget(ms);
            // "Number" is the menu item name that gets selected on return to the menu.
            navigator.selectItem("Number");
        }

    }

    /**
     * Checks the entered number and sends the share SMS. Any rejected input shows errorLabel in
     * messageBox in place of whatever was there.
     */
    private void sendShareSms() {

        styleBuilder = new StyleBuilder();
        styleBuilder.set(15, 1);
        styleBuilder.set(16, 2);
        styleBuilder.set(1,
                0xE50000);

        final int PHONE_LENGTH = 10;
        final int PHONE_LENGTH_MAX = 11;
        final int PHONE_LENGTH_MAX_1 = 12;
        final int PHONE_LENGTH_MAX_2 = 13;

        Label errorLabel = new Label(Messages.invalidPhoneMessage, -100,
                5,
                2,
                styleBuilder.build(),
                null, null, false);
        errorLabel.setVisible(true);

        phoneNumber = phoneField.getText();
        // Input made only of whitespace counts as empty. The length checks below use the untrimmed
        // text, so spaces still count toward the length.
        if (phoneField.getText().trim().equals("")) {
            messageBox.removeAll();
            messageBox.addChild(errorLabel);
            return;
        }
        if (phoneField.getText().length() < PHONE_LENGTH) {
            messageBox.removeAll();
            messageBox.addChild(errorLabel);
            return;
        }

        //--get the share text
        ValueList messageValue = (ValueList)navigator.loadResource("share.txt");
        ValueList message = null;
        String shareUrl = ((StringValue)messageValue.get(0)).toString();
        // moves is read at send time, so it must be set before sharing or the message reports 0
        // moves.
        String outmessage = "Hey, I just completed " +
                "VelnoLor game no " + gameLetter + gameLevel + " in " + moves + " moves. " +
                "Let\ufffds see if you can better my score. Download VelnoLor at " +shareUrl;
        // The message is set on the navigator before any length check passes, so it is set even
        // when no SMS is sent.
        navigator.setMessage(outmessage);

        // numbers are sent in international form with the +91 prefix
        if (phoneNumber.length() == PHONE_LENGTH) {
            phoneNumber = "+91" + phoneNumber;
            navigator.sendSms(phoneNumber, -1,
                    outmessage);
        } else if (phoneNumber.length() == PHONE_LENGTH_MAX) {
            if (phoneNumber.charAt(0) == '0') {
                phoneNumber = phoneNumber.substring(1);
                phoneNumber = "+91" + phoneNumber;
                navigator.sendSms(phoneNumber, -1,
                        outmessage);
            } else {
                messageBox.removeAll();
                messageBox.addChild(errorLabel);
            }
        } else if (phoneNumber.length() == PHONE_LENGTH_MAX_2) {
            if (phoneNumber.charAt(0) == '+') {
                navigator.sendSms(phoneNumber, -1,
                        outmessage);
            } else {
                messageBox.removeAll();
                messageBox.addChild(errorLabel);
            }
        } else if (phoneNumber.length() == PHONE_LENGTH_MAX_1) {
            messageBox.removeAll();
            messageBox.addChild(errorLabel);
        } else if (phoneNumber.length() > PHONE_LENGTH_MAX_2) {
            messageBox.removeAll();
            messageBox.addChild(errorLabel);
        }
    }

    /**
     * Returns 15278 on every path. A negative status, including -8, returns early and changes no
     * layers.
     */
    public final int handleShareRequest(ScreenState state) {
        if (state.getStatus() == -8) {
            return 15278;
        }
        if (state.getStatus() < 0) {
            return 15278;
        }

        if (state.getRequestName().equals("share")) {
            // The share layer at index 1 is replaced by the success layer, so Back still removes
            // exactly one layer and shareActive stays 1.
            history.remove(1);
            Layer shareSuccessLayer = new Layer();
            history.add(shareSuccessLayer);

            styleBuilder = new StyleBuilder();
            styleBuilder.set(19,
                    "black-tile.png");
            styleBuilder.set(8,
                    MenuLayout.confirmPadding);
            styleBuilder.set(10, 5);
            styleBuilder.set(21, 1);
            shareSuccessLayer.setModal(true);
            shareSuccessLayer.setStyle(styleBuilder.build());

            styleBuilder = new StyleBuilder();
            styleBuilder.set(15, 1);
            styleBuilder.set(16, 2);
            styleBuilder.set(1,
                    0xFFFFFF);
            styleBuilder.set(6,
                    10);
            styleBuilder.set(7,
                    10);

            Label shareSuccessMessage = new Label("Your Request has been successfully sent", -100,
                    5,
                    2, styleBuilder.build(), null, null, true);
            shareSuccessMessage.setVisible(true);
            shareSuccessLayer.add(shareSuccessMessage);

            // The Back bar is added after the message, so it sits below it on the success layer.
            addBackButton(shareSuccessLayer);

        }

        return 15278;
    }

    public final int getExitCode() {
        return 15278;
    }

    public final int getErrorCode() {
        return 15278;
    }
}

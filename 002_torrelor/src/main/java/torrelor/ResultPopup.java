/*
 * Shows a modal popup over a puzzle board: a finish result, a time-out notice or a "No change to
 * save!" note. Each show method first rebuilds the panel through resetPanel, fills the shared
 * contents group, centres it above the board's menu bar, puts the board and the panel into the
 * host's pages, and makes this object the host's target. Input then arrives at onError, for the
 * back label or "Dismiss", or at onCommand, for the forwarded "POPUP" id. Each of these hands the
 * target back to previousScreen, the controller that was active before.
 */
package torrelor;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

public final class ResultPopup
        extends BaseHandler {
    private AppScreen host;
    private Page panel;
    /**
     * Controller that gets control back when the popup closes; showNoChange can replace it with
     * any BaseHandler.
     */
    private BaseHandler previousScreen;
    private Page board;
    private ItemGroup contents;
    private ContextMenu dismissButton;

    /**
     * The contents group built here is not added to the panel; every show method calls resetPanel,
     * which does that.
     */
    public ResultPopup(final AppScreen host, final PuzzleGame previousScreen, final Page board) {
        this.host = host;
        this.previousScreen = previousScreen;
        this.board = board;

        panel = new Page();
        contents = new ItemGroup();
        // Width minus 10 with the x anchor of 5 leaves 5 pixels on each side; on a 240-wide screen
        // the group is 230 wide.
        contents.setMinSize(Page.getWidth() - 10, 1);
        contents.setStyle(ScreenTheme.counterStyle);
    }

    /**
     * Clears the previous popup's items and builds a new contents group, so text from an earlier
     * call never carries over.
     */
    private void resetPanel() {
        panel.clearItems();
        panel.setModal(true);
        panel.setStyle(ScreenTheme.nullStyle);
        contents = new ItemGroup();
        contents.setMinSize(Page.getWidth() - 10, 1);
        contents.setStyle(ScreenTheme.counterStyle);
        panel.add(contents);
    }

    public final void showResult(final String title, final int moves, final int bestMoves, final String fromLevel) {
        resetPanel();

        ImageWidget titleDesc = new ImageWidget(title);
        titleDesc.setMinSize(Page.getWidth() - 30, 50);
        titleDesc.setAlignment(2);
        titleDesc.setStyle(ScreenTheme.emptyStyle);
        contents.addChild(titleDesc);

        ItemGroup messages = new ItemGroup();
        messages.setMinSize(Page.getWidth() - 30, 1);
        contents.addChild(messages);

        // A non-null level name shows one wrapped sentence in place of the two move counts.
        if (fromLevel != null) {
            messages.addChild(new TextComponent(
                    "You have taken minimum moves for " + fromLevel + " level.",
                    Page.getWidth() - 30, 1, 2, ScreenTheme.noteStyle, null, null, true));
        } else {
            messages.addChild(new TextComponent("Your Moves - " + moves,
                    Page.getWidth() - 30, 1, 2, ScreenTheme.noteStyle, null, null, false));
            messages.addChild(new TextComponent("Best Moves - " + bestMoves,
                    Page.getWidth() - 30, 1, 2, ScreenTheme.noteStyle, null, null, false));
        }

        // Centre the contents vertically in the space above the board's menu bar
        int y = (Page.getHeight() - board.menu.measureHeight(Page.getWidth())
                - contents.measureHeight(Page.getWidth())) / 2;
        contents.setAnchor(5, y);

        ItemList dialog = new ItemList();
        dialog.add(board);
        dialog.add(panel);
        host.setPages(dialog);
        // This popup becomes the controller, so commands from the Dismiss button reach onError.
        host.setTarget(this);
        addDismissButton();
    }

    public final void showTimeOut() {
        resetPanel();

        ImageWidget timeOutDesc = new ImageWidget("game-over.png");
        timeOutDesc.setMinSize(-100, 50);
        timeOutDesc.setAlignment(2);
        timeOutDesc.setStyle(ScreenTheme.emptyStyle);
        contents.addChild(timeOutDesc);

        TextComponent timeOutMsg = new TextComponent("You ran out of time!",
                -100, 1, 2, ScreenTheme.noteStyle,
                null, null, false);
        contents.addChild(timeOutMsg);
        // With a height of 320, a menu of 40 and contents of 100, y = (320 - 40 - 100) / 2 = 90.
        int y = (Page.getHeight() - board.menu.measureHeight(Page.getWidth())
                - contents.measureHeight(Page.getWidth())) / 2;
        contents.setAnchor(5, y);
        ItemList dialog = new ItemList();
        dialog.add(board);
        dialog.add(panel);
        host.setPages(dialog);
        host.setTarget(this);
        addDismissButton();
    }

    /**
     * Each call builds a new menu and replaces the panel's menu, so repeated popups never stack
     * buttons; its "Dismiss" label is the string onError compares.
     */
    private void addDismissButton() {
        Object optionsLabel = null;
        dismissButton = new ContextMenu(null, "Dismiss");
        dismissButton.setStyle((ScreenTheme.defaultStyle));
        dismissButton.setCallback(ScreenTheme.whiteStyle);
        panel.setMenu(dismissButton);
    }
    
    /**
     * The back label restores both the board page and the previous controller; "Dismiss" only
     * restores the controller and resets the game. Any other command is ignored.
     */
    public final void onError(String cmd) {
        if (cmd.equals(UiStrings.backLabel)) {
            host.setPage(board);
            host.setTarget(previousScreen);
        } else if (cmd.equals("Dismiss")) {
            host.setTarget(previousScreen);
            ((PuzzleGame)(previousScreen)).resetGame();
        }
    }
    
    /**
     * Adds no Dismiss button; control comes back only through the forwarded "POPUP" id that
     * onCommand handles.
     */
    public final void showNoChange(final BaseHandler previousScreen,
            final Page board) {
        resetPanel();
        // These fields are replaced here, so later returns through onError or onCommand go to
        // this controller and board.
        this.previousScreen = previousScreen;
        this.board = board;
        // Sizes the text to three lines plus padding: a line height of 14 gives (14 + 4) * 3 = 54.
        int singleLineHeight = TextComponent.lineHeight(ScreenTheme.noteStyle) + 4;
        TextComponent timeOutMsg = new TextComponent("No change to save!",
                -100, singleLineHeight * 3, 2, ScreenTheme.noteStyle,
                null, null, false);
        contents.addChild(timeOutMsg);
        int y = (Page.getHeight() - this.board.menu.measureHeight(Page.getWidth())
                - contents.measureHeight(Page.getWidth())) / 2;
        contents.setAnchor(5, y);
        ItemList dialog = new ItemList();
        dialog.add(board);
        dialog.add(panel);
        host.setPages(dialog);
        host.setTarget(this);
        // The "POPUP" id is what onCommand matches to hand control back to the previous screen.
        forward(host, "POPUP", 1000, 1, false);
    }
    
    /**
     * Returns 1 for every id; only "POPUP" changes state, by restoring the previous controller and
     * the board page.
     */
    public final int onCommand(final String id) {
        if (id.equals("POPUP")) {
            host.setTarget(previousScreen);
            host.setPage(board);
        }
        return 1;
    }
}

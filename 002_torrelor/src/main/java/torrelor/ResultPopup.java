package torrelor;

import com.weltalin.mitr.j2me.ui.Controller;
import com.weltalin.mitr.j2me.ui.ScreenHost;
import com.weltalin.mitr.j2me.ui.screen.LayeredScreen;
import com.weltalin.mitr.j2me.ui.view.View;
import com.weltalin.mitr.j2me.ui.view.box.Box;
import com.weltalin.mitr.j2me.ui.view.box.Button;
import com.weltalin.mitr.j2me.ui.view.item.ImageItem;
import com.weltalin.mitr.j2me.ui.view.item.TextItem;

public final class ResultPopup
        extends Controller {
    private ScreenHost host;
    private View panel;
    private Controller previousScreen;
    private View board;
    private Box contents;
    private Button dismissButton;

    public ResultPopup(final ScreenHost host, final PuzzleGame previousScreen, final View board) {
        this.host = host;
        this.previousScreen = previousScreen;
        this.board = board;

        panel = new View();
        contents = new Box();
        // Width is screen minus 10 so that, with x set to 5 below, the box keeps a 5-pixel margin
        // on each side.
        contents.setSize(View.screenWidth() - 10, 1);
        contents.setStyle(ScreenTheme.counterStyle);
    }

    private void resetPanel() {
        panel.clear();
        panel.setTransparent(true);
        panel.setStyle(ScreenTheme.nullStyle);
        panel.add(contents);
    }

    public final void showResult(final String title, final int moves, final int bestMoves, final String fromLevel) {
        // The panel is cleared and the contents box re-added before new items are appended to that
        // box.
        resetPanel();

        ImageItem titleDesc = new ImageItem(title);
        titleDesc.setSize(View.screenWidth() - 30, 50);
        titleDesc.setAlignment(2);
        titleDesc.setStyle(ScreenTheme.emptyStyle);
        contents.append(titleDesc);

        Box messages = new Box();
        messages.setSize(View.screenWidth() - 30, 1);
        contents.append(messages);

        // A non-null fromLevel replaces the move counts with the minimum-moves message.
        if (fromLevel != null) {
            messages.append(new TextItem(
                    "You have taken minimum moves for " + fromLevel + " level.",
                    View.screenWidth() - 30, 1, 2, ScreenTheme.noteStyle, null, null, true));
        } else {
            messages.append(new TextItem("Your Moves - " + moves,
                    View.screenWidth() - 30, 1, 2, ScreenTheme.noteStyle, null, null, false));
            messages.append(new TextItem("Best Moves - " + bestMoves,
                    View.screenWidth() - 30, 1, 2, ScreenTheme.noteStyle, null, null, false));
        }

        // Centre the contents vertically in the space above the board's menu bar
        int y = (View.screenHeight() - board.getMenuBar().getHeight(View.screenWidth())
                - contents.getHeight(View.screenWidth())) / 2;
        contents.setPosition(5, y);

        LayeredScreen dialog = new LayeredScreen();
        // The board layer goes in before the panel so the panel is layered above the board.
        dialog.addLayer(board);
        dialog.addLayer(panel);
        host.showLayers(dialog);
        // This popup becomes the controller, so commands from the Dismiss button reach onCommand.
        host.setController(this);
        addDismissButton();
    }

    public final void showTimeOut() {
        resetPanel();

        ImageItem timeOutDesc = new ImageItem("game-over.png");
        timeOutDesc.setSize(-100, 50);
        timeOutDesc.setAlignment(2);
        timeOutDesc.setStyle(ScreenTheme.emptyStyle);
        contents.append(timeOutDesc);

        TextItem timeOutMsg = new TextItem("You ran out of time!",
                -100, 1, 2, ScreenTheme.noteStyle,
                null, null, false);
        contents.append(timeOutMsg);
        int y = (View.screenHeight() - board.getMenuBar().getHeight(View.screenWidth())
                - contents.getHeight(View.screenWidth())) / 2;
        contents.setPosition(5, y);
        LayeredScreen dialog = new LayeredScreen();
        dialog.addLayer(board);
        dialog.addLayer(panel);
        host.showLayers(dialog);
        host.setController(this);
        addDismissButton();
    }

    private void addDismissButton() {
        Object optionsLabel = null;
        dismissButton = new Button(null, "Dismiss");
        dismissButton.setStyle((ScreenTheme.defaultStyle));
        dismissButton.setFocusStyle(ScreenTheme.whiteStyle);
        panel.add(dismissButton);
    }
    
    public final void onCommand(String cmd) {
        if (cmd.equals(UiStrings.backLabel)) {
            host.showView(board);
            host.setController(previousScreen);
        } else if (cmd.equals("Dismiss")) {
            // The cast needs previousScreen to be a PuzzleGame, or it throws ClassCastException.
            host.setController(previousScreen);
            ((PuzzleGame)(previousScreen)).resetGame();
        }
    }
    
    public final void showNoChange(final Controller previousScreen,
            final View board) {
        resetPanel();
        // These fields are replaced here, so later returns through onCommand or handlePopup go to
        // this controller and board.
        this.previousScreen = previousScreen;
        this.board = board;
        // Each line gets 4 extra pixels, and the text item below is three such lines tall.
        int singleLineHeight = TextItem.lineHeight(ScreenTheme.noteStyle) + 4;
        TextItem timeOutMsg = new TextItem("No change to save!",
                -100, singleLineHeight * 3, 2, ScreenTheme.noteStyle,
                null, null, false);
        contents.append(timeOutMsg);
        int y = (View.screenHeight() - this.board.getMenuBar().getHeight(View.screenWidth())
                - contents.getHeight(View.screenWidth())) / 2;
        contents.setPosition(5, y);
        LayeredScreen dialog = new LayeredScreen();
        dialog.addLayer(board);
        dialog.addLayer(panel);
        host.showLayers(dialog);
        host.setController(this);
        // The "POPUP" id is what handlePopup matches to hand control back to the previous screen.
        startTimer(host, "POPUP", 1000, 1, false);
    }
    
    public final int handlePopup(final String id) {
        if (id.equals("POPUP")) {
            host.setController(previousScreen);
            host.showView(board);
        }
        // Returns 1 whatever the id.
        return 1;
    }
}

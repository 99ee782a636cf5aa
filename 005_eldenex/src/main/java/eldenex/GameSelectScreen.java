package eldenex;

import com.weltalin.mitr.common.font.Fonts;
import com.weltalin.mitr.j2me.app.Application;
import com.weltalin.mitr.j2me.app.data.Command;
import com.weltalin.mitr.j2me.app.data.IntValue;
import com.weltalin.mitr.j2me.app.data.ItemList;
import com.weltalin.mitr.j2me.app.ui.Screen;
import com.weltalin.mitr.j2me.app.ui.StyleBuilder;
import com.weltalin.mitr.j2me.app.ui.TextUtil;
import com.weltalin.mitr.j2me.app.ui.container.CommandBar;
import com.weltalin.mitr.j2me.app.ui.container.Container;
import com.weltalin.mitr.j2me.app.ui.widget.Label;

/**
 * Lets the player page through stored game maps and see each one's stats; "GameMaps" and
 * "GameStats" are parallel lists indexed by currentIndex.
 */
public final class GameSelectScreen {

    public Screen screen;
    public int currentIndex;
    private Label navLabel;
    private Label bestMovesLabel;
    private Label recordLabel;
    private Label infoLabel;
    private Application store;
    private ItemList gameMaps;
    private ItemList gameStats;

    public GameSelectScreen(Application aStore) {
        // add the game selection list on the screen
        store = aStore;
        // Both lists must already exist in the store with equal sizes, since setCurrentGame
        // indexes them with the same index.
        gameMaps = (ItemList)store.load("GameMaps");
        gameStats = (ItemList)store.load("GameStats");
        
        screen = new Screen();
        StyleBuilder style;
        screen.setDirty(true);

        // Starts on the level the game store last used.
        currentIndex = GameStore.currentIndex;
        // Accumulates the box's content height so it can be centred on screen and the backing
        // rootContainer sized.
        int height = 0;

        style = new StyleBuilder();
        style.setInt(12, Fonts.SECONDARY);
        style.setInt(1, 0);
        style.setInt(15, 1);
        bestMovesLabel = new Label(
                "Best Moves:0",
                LayoutMetrics.width,
                1,
                2,
                style.build(),
                null, "pushes", false);
        bestMovesLabel.setActive(true);
        recordLabel = new Label(
                "Record:0",
                LayoutMetrics.width,
                1,
                2,
                style.build(),
                null, "moves", false);
        recordLabel.setActive(true);

        String text = "Yet to be completed";
        // Narrow screens break the message over two lines so it fits; setCurrentGame repeats this
        // choice.
        if (Screen.getWidth() <= 128) {
            text = "Yet to be" + TextUtil.lineBreak() + "completed";
        }
        infoLabel = new Label(text,
                LayoutMetrics.width,
                Label.lineHeight(style.build()),
                3,
                style.build(),
                null, "informationlable", true);
        infoLabel.setActive(true);
        
        // Reserves three lines for the info label, matching the line count passed to it.
        height += 3 * Label.lineHeight(style.build());

        // create the outer-most container and center align
        // it on screen with the given width and height
        Container outerContainer = new Container(LayoutMetrics.width,
                -1, 0, null, null, "container");
        outerContainer.setActive(true);
        
        // add the container for the header
        style = new StyleBuilder();
        style.setString(19, "level-top.png");
        Container headerContainer = new Container(LayoutMetrics.width,
                LayoutMetrics.lineHeight,
                2, style.build(), null, null);
        headerContainer.setActive(true);
        height += LayoutMetrics.lineHeight;
        
        // add the container for storing game list
        style = new StyleBuilder();
        style.setString(19, "level-bg.png");
        style.setInt(21, 1);
        Container gameListContainer = new Container(LayoutMetrics.width - 2,
                -100,
                2,
                style.build(), null, null);
        gameListContainer.setActive(true);
        
        style = new StyleBuilder();
        style.setInt(13, 1);
        style.setInt(12, Fonts.PRIMARY);
        style.setInt(15, 1);
        Container gamesLabelContainer = new Container();
        gamesLabelContainer.setSize(
                LayoutMetrics.width,
                Label.lineHeight(style.build()));
        height += Label.lineHeight(style.build());
        gamesLabelContainer.setAlignment(2);
        Label gamesLabel = new Label("Games",
                LayoutMetrics.width,
                Label.lineHeight(style.build()),
                2, style.build(), null, "", false);
        gamesLabel.setActive(true);
        gamesLabelContainer.setActive(true);
        gamesLabelContainer.add(gamesLabel);
        
        Container navigationContainer = new Container();
        navigationContainer.setActive(true);
        navigationContainer.setAlignment(2);

        style = new StyleBuilder();
        style.setInt(1, 0);
        text = "<";
        Label prevLabel = new Label(text,
                Label.textWidth(text, style.build()),
                Label.lineHeight(style.build()),
                0,
                style.build(),
                null, null, false);
        prevLabel.setActive(true);
        
        text = ">";
        // Width is measured on "<" though the text is ">"; the row centring subtracts both widths
        // separately.
        Label nextLabel = new Label(text,
                Label.textWidth("<", style.build()),
                Label.lineHeight(style.build()),
                0,
                style.build(),
                null, null, false);
        nextLabel.setActive(true);

        style.setInt(1, 0xFFFFFF);
        style.setInt(15, 1);
        // Sized for the widest expected counter text so later "n/m" updates fit the same width.
        text = "100/100";
        navLabel = new Label(text,
                Label.textWidth(text, style.build()),
                Label.lineHeight(style.build()),
                0,
                style.build(),
                null, "navigationlabel", false);
        navLabel.setActive(true);

        // center the navigation row
        StyleBuilder navStyle = new StyleBuilder();
        // Left inset that centres the "<", counter and ">" row, computed from their text widths.
        navStyle.setInt(6, (LayoutMetrics.width
                - Label.textWidth(text, style.build())
                - Label.textWidth("<", style.build())
                - Label.textWidth(">", style.build())) / 2);
        
        navigationContainer.setStyle(navStyle.build());
        navigationContainer.add(prevLabel);
        navigationContainer.add(navLabel);
        navigationContainer.add(nextLabel);

        gamesLabelContainer.add(navigationContainer);

        height += 2 * Label.lineHeight(style.build());
        
        // The same divider container is added twice to the list below.
        Container lineContainer = new Container(1, Label.lineHeight(style.build()) / 2, 2,
                style.build(), null, null);
        lineContainer.setActive(true);
        // Counts both half-line dividers, so together they add one full line height.
        height += 2 * Label.lineHeight(style.build()) / 2;
       
        gameListContainer.add(gamesLabelContainer);
        gameListContainer.add(lineContainer);
        gameListContainer.add(recordLabel);
        gameListContainer.add(bestMovesLabel);
        gameListContainer.add(lineContainer);
        gameListContainer.add(infoLabel);
        
        outerContainer.add(headerContainer);
        outerContainer.add(gameListContainer);
        
        // add the container for the footer
        style = new StyleBuilder();
        style.setString(19, "level-bottom.png");
        Container footer = new Container(LayoutMetrics.width,
                LayoutMetrics.lineHeight,
                2, style.build(), null, null);
        footer.setActive(true);
        outerContainer.add(footer);
        height += LayoutMetrics.lineHeight;
        
        Container rootContainer = new Container();
        // Backing panel is drawn slightly smaller than the box: one line height and two pixels
        // shorter, four pixels narrower.
        rootContainer.setSize(LayoutMetrics.width - 4, height
                - LayoutMetrics.lineHeight - 2);
        
        style = new StyleBuilder();
        style.setInt(2, 0xE4A601);
        rootContainer.setStyle(style.build());
        
        Container rootContainerSp = new Container();
        rootContainerSp.setSize(2, 4);
        rootContainerSp.setAlignment(2);
        rootContainerSp.setActive(true);
        screen.add(rootContainerSp);
        screen.add(rootContainer);
        
        style = new StyleBuilder();
        style.setInt(1, 0xFFFFFF);
        style.setInt(4, 0xFFFFFF);
        style.setString(19, "black-tile.png");
        style.setInt(21, 1);
        int cmdSpace = LayoutMetrics.border;
        if (Screen.getWidth() <= 128)
            cmdSpace = 0;
        CommandBar buttonContainer = new CommandBar(
                new Command("Select"),
                "Cancel",
                style.build(),
                cmdSpace);
        buttonContainer.setActive(true);
        
        screen.add(buttonContainer);

        // Fills the labels for the starting level before layout; navLabel and the others must
        // already exist here.
        setCurrentGame(currentIndex);
        int y = 0;
        style = new StyleBuilder();
        // center align the container on screen
        style.setInt(15, 1);
        style.setInt(6, (Screen.getWidth()-LayoutMetrics.width) / 2);
        // Vertical placement depends on width class: small screens sit one button height from the
        // top, widths 241 to 320 also leave room for a button row, others centre fully.
        if (Screen.getWidth() <= 128) {
            y = LayoutMetrics.buttonHeight;
            style.setInt(8, y);
        } else if ((Screen.getWidth()) <= 320 && Screen.getWidth() > 240) {
            y = (Screen.getHeight() - height - LayoutMetrics.buttonHeight) / 2;
            style.setInt(8, y);
        } else {
            y = (Screen.getHeight() - height) / 2;
            style.setInt(8, y);
        }
        style.setString(19, "black-tile.png");
        style.setInt(21, 1);
        screen.setStyle(style.build());
        screen.setDirty(true);
        
        // Shifted two pixels up and left relative to the background offset.
        outerContainer.setPosition((Screen.getWidth()-LayoutMetrics.width) / 2 - 2,
                y - 2);
        screen.add(outerContainer);
    }
    
    /**
     * Shows stats for the game at index; index must be within gameMaps and gameStats or the get
     * calls fail.
     */
    public final void setCurrentGame(int index) {
        currentIndex = index;
        ItemList level= (ItemList) gameMaps.get(currentIndex);
        IntValue idx= (IntValue) level.get(1);
        // Record shown is the level's second entry minus one.
        int y = idx.value() - 1;
        navLabel.setText("" + (currentIndex + 1) + "/" + gameMaps.size());
        int best = ((IntValue) gameStats.get(currentIndex)).value();
        // A stat of -1 marks a game not yet completed; any other value is the best move count.
        if (best != -1) {
            // The labels are cross-assigned: recordLabel shows "Best Moves" and bestMovesLabel
            // shows "Record".
            recordLabel.setText("Best Moves:" + best);
            bestMovesLabel.setText("Record:" + y);
            infoLabel.setText("Completed");
        } else {
            recordLabel.setText("Best Moves:0");
            bestMovesLabel.setText("Record:" + y);
            String text = "Yet to be completed";
            if (Screen.getWidth() <= 128) {
                text = "Yet to be" + TextUtil.lineBreak() + "completed";
            }
            infoLabel.setText(text);
        }
    }
}

/*
 * Builds the game-selection page, which shows one stored game at a time with a one-based "n/total"
 * counter, two move counts and a completion status. The constructor reads the "GameMaps" and
 * "GameStats" lists from the store once. It then builds a header, body and footer of nested
 * ItemGroup boxes, adding up their heights in `height` so the block can be centered vertically,
 * and attaches a Select/Cancel menu. It finishes by calling setCurrentGame with the index taken
 * from GameStore.currentIndex. Callers can later call setCurrentGame to move to another game,
 * which rewrites the labels and indexes both lists with the same value.
 */
package eldenex;

import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.SoftKeyLabels;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.platform.graphics.Fonts2;

public final class GameSelectScreen {

    public Page screen;
    /**
     * Zero-based index into both gameMaps and gameStats. It starts from GameStore.currentIndex and
     * changes only through setCurrentGame, which does not check it against the list sizes.
     */
    public int currentIndex;
    private TextComponent navLabel;
    private TextComponent bestMovesLabel;
    private TextComponent recordLabel;
    private TextComponent infoLabel;
    private AppScreen store;
    /**
     * Both lists are loaded once in the constructor and never reloaded, so later saves to the
     * store do not show here until a new GameSelectScreen is built.
     */
    private ItemList gameMaps;
    private ItemList gameStats;

    public GameSelectScreen(AppScreen aStore) {
        // add the game selection list on the screen
        store = aStore;
        // setCurrentGame reads entry i of each list, so the two lists must stay the same length.
        // GameStore.storeGameMaps keeps this by appending one stats entry for every map it adds.
        gameMaps = (ItemList)store.loadString("GameMaps");
        gameStats = (ItemList)store.loadString("GameStats");
        
        screen = new Page();
        AttributeSet style;
        screen.invalidate();

        currentIndex = GameStore.currentIndex;
        // Adds up the vertical size of each row as it is created. The total sizes rootContainer
        // and sets the vertical offset `y` further down.
        int height = 0;

        style = new AttributeSet();
        style.set(12, Fonts2.mediumSize);
        style.set(1, 0);
        style.set(15, 1);
        // These starting texts are only placeholders; setCurrentGame overwrites them before the
        // constructor returns.
        bestMovesLabel = new TextComponent(
                "Best Moves:0",
                LayoutMetrics.width,
                1,
                2,
                style.build(),
                null, "pushes", false);
        bestMovesLabel.setTransparent(true);
        recordLabel = new TextComponent(
                "Record:0",
                LayoutMetrics.width,
                1,
                2,
                style.build(),
                null, "moves", false);
        recordLabel.setTransparent(true);

        String text = "Yet to be completed";
        // On displays 128 pixels wide or narrower the status is split over two lines.
        // setCurrentGame repeats the same rule so the text looks the same after navigation.
        if (Page.getWidth() <= 128) {
            text = "Yet to be" + SoftKeyLabels.newline + "completed";
        }
        infoLabel = new TextComponent(text,
                LayoutMetrics.width,
                TextComponent.lineHeight(style.build()),
                3,
                style.build(),
                null, "informationlable", true);
        infoLabel.setTransparent(true);
        
        // Reserves one medium-style line for each of the three labels above.
        height += 3 * TextComponent.lineHeight(style.build());

        // create the outer-most container and center align
        // it on screen with the given width and height
        ItemGroup outerContainer = new ItemGroup(LayoutMetrics.width,
                -1, 0, null, null, "container");
        outerContainer.setTransparent(true);
        
        // add the container for the header
        style = new AttributeSet();
        style.set(19, "level-top.png");
        ItemGroup headerContainer = new ItemGroup(LayoutMetrics.width,
                LayoutMetrics.lineHeight,
                2, style.build(), null, null);
        headerContainer.setTransparent(true);
        height += LayoutMetrics.lineHeight;
        
        // add the container for storing game list
        style = new AttributeSet();
        style.set(19, "level-bg.png");
        style.set(21, 1);
        ItemGroup gameListContainer = new ItemGroup(LayoutMetrics.width - 2,
                -100,
                2,
                style.build(), null, null);
        gameListContainer.setTransparent(true);
        
        style = new AttributeSet();
        style.set(13, 1);
        style.set(12, Fonts2.largeSize);
        style.set(15, 1);
        ItemGroup gamesLabelContainer = new ItemGroup();
        gamesLabelContainer.setMinSize(
                LayoutMetrics.width,
                TextComponent.lineHeight(style.build()));
        height += TextComponent.lineHeight(style.build());
        gamesLabelContainer.setAlignment(2);
        TextComponent gamesLabel = new TextComponent("Games",
                LayoutMetrics.width,
                TextComponent.lineHeight(style.build()),
                2, style.build(), null, "", false);
        gamesLabel.setTransparent(true);
        gamesLabelContainer.setTransparent(true);
        gamesLabelContainer.addChild(gamesLabel);
        
        ItemGroup navigationContainer = new ItemGroup();
        navigationContainer.setTransparent(true);
        navigationContainer.setAlignment(2);

        style = new AttributeSet();
        style.set(1, 0);
        text = "<";
        TextComponent prevLabel = new TextComponent(text,
                TextComponent.getTextWidth(text, style.build()),
                TextComponent.lineHeight(style.build()),
                0,
                style.build(),
                null, null, false);
        prevLabel.setTransparent(true);
        
        text = ">";
        TextComponent nextLabel = new TextComponent(text,
                TextComponent.getTextWidth("<", style.build()),
                TextComponent.lineHeight(style.build()),
                0,
                style.build(),
                null, null, false);
        nextLabel.setTransparent(true);

        style.set(1, 0xFFFFFF);
        style.set(15, 1);
        // Sample text that sets navLabel's fixed width. setText later replaces it with the real
        // counter, such as "3/12".
        text = "100/100";
        navLabel = new TextComponent(text,
                TextComponent.getTextWidth(text, style.build()),
                TextComponent.lineHeight(style.build()),
                0,
                style.build(),
                null, "navigationlabel", false);
        navLabel.setTransparent(true);

        // center the navigation row
        AttributeSet navStyle = new AttributeSet();
        // Left offset that centers the counter and both arrows: (row width - text width - "<"
        // width - ">" width) / 2. For example, a width of 200, a text width of 50 and arrows of 8
        // give (200 - 50 - 8 - 8) / 2 = 67.
        navStyle.set(6, (LayoutMetrics.width
                - TextComponent.getTextWidth(text, style.build())
                - TextComponent.getTextWidth("<", style.build())
                - TextComponent.getTextWidth(">", style.build())) / 2);
        
        navigationContainer.setStyle(navStyle.build());
        navigationContainer.addChild(prevLabel);
        navigationContainer.addChild(navLabel);
        navigationContainer.addChild(nextLabel);

        gamesLabelContainer.addChild(navigationContainer);

        height += 2 * TextComponent.lineHeight(style.build());
        
        ItemGroup lineContainer = new ItemGroup(1, TextComponent.lineHeight(style.build()) / 2, 2,
                style.build(), null, null);
        lineContainer.setTransparent(true);
        // Java evaluates this left to right, so 2 * h / 2 is exactly h. With h = 15 it gives 30 /
        // 2 = 15, which is a full line even though lineContainer itself is only h / 2 = 7 high.
        height += 2 * TextComponent.lineHeight(style.build()) / 2;
       
        gameListContainer.addChild(gamesLabelContainer);
        gameListContainer.addChild(lineContainer);
        gameListContainer.addChild(recordLabel);
        gameListContainer.addChild(bestMovesLabel);
        gameListContainer.addChild(lineContainer);
        gameListContainer.addChild(infoLabel);
        
        outerContainer.addChild(headerContainer);
        outerContainer.addChild(gameListContainer);
        
        // add the container for the footer
        style = new AttributeSet();
        style.set(19, "level-bottom.png");
        ItemGroup footer = new ItemGroup(LayoutMetrics.width,
                LayoutMetrics.lineHeight,
                2, style.build(), null, null);
        footer.setTransparent(true);
        outerContainer.addChild(footer);
        height += LayoutMetrics.lineHeight;
        
        ItemGroup rootContainer = new ItemGroup();
        // Minimum height is the running total less one lineHeight and 2 pixels. The total includes
        // both the header and footer rows.
        rootContainer.setMinSize(LayoutMetrics.width - 4, height
                - LayoutMetrics.lineHeight - 2);
        
        style = new AttributeSet();
        style.set(2, 0xE4A601);
        rootContainer.setStyle(style.build());
        
        ItemGroup rootContainerSp = new ItemGroup();
        rootContainerSp.setMinSize(2, 4);
        rootContainerSp.setAlignment(2);
        rootContainerSp.setTransparent(true);
        screen.add(rootContainerSp);
        screen.add(rootContainer);
        
        style = new AttributeSet();
        style.set(1, 0xFFFFFF);
        style.set(4, 0xFFFFFF);
        style.set(19, "black-tile.png");
        style.set(21, 1);
        int cmdSpace = LayoutMetrics.border;
        // Narrow displays of 128 pixels or less get no space around the menu commands.
        if (Page.getWidth() <= 128)
            cmdSpace = 0;
        ContextMenu buttonContainer = new ContextMenu(
                new StringValue("Select"),
                "Cancel",
                style.build(),
                cmdSpace);
        buttonContainer.setTransparent(true);
        
        screen.setMenu(buttonContainer);

        // Fills the labels for the starting index before the page style is set and the page is
        // invalidated.
        setCurrentGame(currentIndex);
        int y = 0;
        style = new AttributeSet();
        // center align the container on screen
        style.set(15, 1);
        style.set(6, (Page.getWidth()-LayoutMetrics.width) / 2);
        // Picks the top offset by display width. Widths of 128 or less use a fixed buttonHeight.
        // Widths from 241 to 320 center the block in the space left after buttonHeight. All other
        // widths center it in the full height. For example, height 320, content 200 and
        // buttonHeight 40 give (320 - 200 - 40) / 2 = 40 at width 320, but (320 - 200) / 2 = 60 at
        // width 240.
        if (Page.getWidth() <= 128) {
            y = LayoutMetrics.buttonHeight;
            style.set(8, y);
        } else if ((Page.getWidth()) <= 320 && Page.getWidth() > 240) {
            // The result goes negative when the content is taller than the space available.
            y = (Page.getHeight() - height - LayoutMetrics.buttonHeight) / 2;
            style.set(8, y);
        } else {
            y = (Page.getHeight() - height) / 2;
            style.set(8, y);
        }
        style.set(19, "black-tile.png");
        style.set(21, 1);
        screen.setStyle(style.build());
        screen.invalidate();
        
        // Puts the outer box 2 pixels left of and above the same centered position used in the
        // page style, so the box lines up with the backdrop.
        outerContainer.setAnchor((Page.getWidth()-LayoutMetrics.width) / 2 - 2,
                y - 2);
        screen.add(outerContainer);
    }
    
    /**
     * Points the screen at game `index` and rewrites the counter, both move labels and the status.
     * The index must be within range of both gameMaps and gameStats.
     */
    public final void setCurrentGame(int index) {
        currentIndex = index;
        ItemList level= (ItemList) gameMaps.get(currentIndex);
        // Element 1 of a map entry holds an integer, and the label shows that value minus one. For
        // example, 13 is shown as "Record:12".
        IntValue idx= (IntValue) level.get(1);
        int y = idx.value() - 1;
        // The counter is one-based: index 0 of 5 maps shows "1/5".
        navLabel.setText("" + (currentIndex + 1) + "/" + gameMaps.size());
        int best = ((IntValue) gameStats.get(currentIndex)).value();
        // A stats value of -1 means the game was never completed. GameStore.storeGameMaps gives
        // each newly added game this value.
        if (best != -1) {
            recordLabel.setText("Best Moves:" + best);
            bestMovesLabel.setText("Record:" + y);
            infoLabel.setText("Completed");
        } else {
            recordLabel.setText("Best Moves:0");
            bestMovesLabel.setText("Record:" + y);
            String text = "Yet to be completed";
            if (Page.getWidth() <= 128) {
                text = "Yet to be" + SoftKeyLabels.newline + "completed";
            }
            infoLabel.setText(text);
        }
    }
}

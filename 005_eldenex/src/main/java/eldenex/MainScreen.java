package eldenex;

import com.weltalin.mitr.common.font.Fonts;
import com.weltalin.mitr.j2me.app.ui.Screen;
import com.weltalin.mitr.j2me.app.ui.StyleBuilder;
import com.weltalin.mitr.j2me.app.ui.container.CommandBar;
import com.weltalin.mitr.j2me.app.ui.container.Container;
import com.weltalin.mitr.j2me.app.ui.widget.Label;

/**
 * Builds a one-off message screen reporting how many games were loaded; the whole layout is
 * computed in the constructor, so loadedGames must be set before construction.
 */
public final class MainScreen {

    public Screen screen = new Screen();
    /**
     * Read only when the constructor runs; zero or a negative count shows the "no new games" text.
     */
    public static int loadedGames;
    
    public MainScreen() {
        screen.setDirty(true);
        StyleBuilder style = new StyleBuilder();
        
        // background style of the screen
        style.setInt(15, 1);
        // Left inset centres a LayoutMetrics.width wide column, e.g. a 240 wide screen with width
        // 200 gives 20.
        style.setInt(6, (Screen.getWidth()-LayoutMetrics.width)/2);
        style.setInt(8, Screen.getHeight()/3);
        style.setString(19, "black-tile.png");
        style.setInt(21, 1);
        screen.setStyle(style.build());
        
        screen.setDirty(true);
        
        // setup the label to inform about loaded maps
        style = new StyleBuilder();
        style.setInt(12, Fonts.SECONDARY);
        style.setInt(1, 0);
        style.setInt(4, 0x0FF00000);
        style.setInt(15, 1);
        String text = " Sorry! No new games available currently";
        if(loadedGames>0) {
            text= " " + loadedGames + " game(s) loaded successfully";
        }
        // Height the wrapped message needs: lines at the label's wrap width times the font line
        // height, plus one and a half LayoutMetrics.lineHeight of padding. With 2 lines of 14 and
        // lineHeight 16 that is 28 + 24 = 52.
        int messageHeight = Label.countLines(text, // get the max number of lines for the text
                        style.build(),
                        LayoutMetrics.width-LayoutMetrics.lineHeight*2)
                        * Label.lineHeight(style.build()) // get the line height for the font
                        + LayoutMetrics.lineHeight * 3 / 2;
        // Wrap width here must match the width passed to countLines above, or messageHeight will
        // not fit the text.
        Label label= new Label(
                text,
                LayoutMetrics.width-LayoutMetrics.lineHeight*2,
                1,
                2,
                style.build(),
                null, "pushes", true);
        label.setActive(true);
        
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
        
        // add the container for the message body
        style = new StyleBuilder();
        style.setString(19, "level-bg.png");
        style.setInt(21, 1);
        style.setInt(2, 0xE41601);
        style.setInt(6, LayoutMetrics.lineHeight/2);
        Container puzzleContainer = new Container(LayoutMetrics.width,
                -100,
                2,
                style.build(), null, null);
        puzzleContainer.setActive(true);
        
        // title style, built but not applied
        style = new StyleBuilder();
        style.setInt(13, 1);
        style.setInt(12, Fonts.PRIMARY);
        style.setInt(15, 1);
        // create a sub container to align label correctly
        Container subPuzzleLabelContainer = new Container();
        style = new StyleBuilder();
        style.setInt(6, LayoutMetrics.lineHeight/2);
        subPuzzleLabelContainer.setStyle(style.build());
        subPuzzleLabelContainer.add(label);
        puzzleContainer.add(subPuzzleLabelContainer);
        
        outerContainer.add(headerContainer);
        outerContainer.add(puzzleContainer);
        
        // add the container for the footer
        style = new StyleBuilder();
        style.setString(19, "level-bottom.png");
        Container footerContainer = new Container(LayoutMetrics.width,
                LayoutMetrics.lineHeight,
                2, style.build(), null, null);
        footerContainer.setActive(true);
        outerContainer.add(footerContainer);
        
        // Sized from messageHeight so the coloured panel behind the message grows with the number
        // of wrapped lines.
        Container rootContainer = new Container();
        rootContainer.setSize(LayoutMetrics.width - 4, messageHeight);
        

        // Small fixed spacers added ahead of rootContainer; screen children are added in order, so
        // they shift it down.
        Container rootContainerSp = new Container();
        rootContainerSp.setSize(3, 7);
        rootContainerSp.setActive(true);
        rootContainerSp.setAlignment(2);
        screen.add(rootContainerSp);

        Container rootContainerSp1 = new Container();
        rootContainerSp1.setSize(2, 1);
        rootContainerSp1.setActive(true);
        screen.add(rootContainerSp1);
	
	screen.add(rootContainer);

	style = new StyleBuilder();
        style.setInt(2, 0xE4A601);
        rootContainer.setStyle(style.build());
        
        style = new StyleBuilder();
        style.setInt(2, 0x5F4400);
        style.setInt(1, 0xFFFFFF);
        style.setInt(4, 0xFFFFFF);
        style.setInt(5, 0xA9821B);
        style.setString(19, "black-tile.png");
        style.setInt(21, 1);
        int cmdSpace = LayoutMetrics.border;
        // On screens 128 wide or narrower the command bar gets no border spacing.
        if (Screen.getWidth() <= 128)
            cmdSpace = 0;
        CommandBar buttonContainer = new CommandBar(null, "", style.build(), cmdSpace);
        buttonContainer.setActive(true);
        
        screen.add(buttonContainer);
        
        // Total box height is the message plus one extra line height; used to centre the box
        // vertically.
        int height = messageHeight + LayoutMetrics.lineHeight;
        
        // position the container on the display
        outerContainer.setPosition((Screen.getWidth()-LayoutMetrics.width) / 2,
                (Screen.getHeight()-height) / 2);
        screen.add(outerContainer);
        
        // add filler
        style = new StyleBuilder();
        style.setInt(13, 1);
        style.setInt(15, 1);
        style.setInt(6, (Screen.getWidth()-LayoutMetrics.width) / 2);
        style.setInt(8, (Screen.getHeight()-height) / 2);
        style.setString(19, "black-tile.png");
        style.setInt(21, 1);
        screen.setStyle(style.build());
        screen.setDirty(true);
    }
}

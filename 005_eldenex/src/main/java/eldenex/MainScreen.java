/*
 * Builds a message page that reports how many games were loaded, using the static counter
 * loadedGames. That counter must be set before construction, because the constructor reads it only
 * once. The message height comes from the number of wrapped lines and sizes the body box. The same
 * height also gives the vertical offset used by both the outer box anchor and the page style, so
 * the header, message and footer sit centered over the tiled backdrop. The menu has no left
 * command and an empty right label.
 */
package eldenex;

import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.platform.graphics.Fonts2;

public final class MainScreen {

    /**
     * The page is created when the field is initialized, so the constructor can use it straight
     * away.
     */
    public Page screen = new Page();
    /**
     * Read only by the constructor. A value of zero or less selects the "no new games" text.
     */
    public static int loadedGames;
    
    public MainScreen() {
        screen.invalidate();
        AttributeSet style = new AttributeSet();
        
        // background style of the screen
        style.set(15, 1);
        style.set(6, (Page.getWidth()-LayoutMetrics.width)/2);
        // This style is replaced by the setStyle call at the end of the constructor, which uses
        // the centered offset computed from the message height.
        style.set(8, Page.getHeight()/3);
        style.set(19, "black-tile.png");
        style.set(21, 1);
        screen.setStyle(style.build());
        
        screen.invalidate();
        
        // setup the label to inform about loaded maps
        style = new AttributeSet();
        style.set(12, Fonts2.mediumSize);
        style.set(1, 0);
        style.set(4, 0x0FF00000);
        style.set(15, 1);
        String text = " Sorry! No new games available currently";
        if(loadedGames>0) {
            text= " " + loadedGames + " game(s) loaded successfully";
        }
        // Message height is the number of wrapped lines times the line height, plus one and a half
        // lineHeight. The wrap width matches the label width, so the line count agrees with how
        // the label breaks its text. For example, 2 lines of 14 pixels with a lineHeight of 20
        // give 28 + 30 = 58.
        int messageHeight = TextComponent.countLines(text, // get the max number of lines for the text
                        style.build(),
                        LayoutMetrics.width-LayoutMetrics.lineHeight*2)
                        * TextComponent.lineHeight(style.build()) // get the line height for the font
                        + LayoutMetrics.lineHeight * 3 / 2;
        TextComponent label= new TextComponent(
                text,
                LayoutMetrics.width-LayoutMetrics.lineHeight*2,
                1,
                2,
                style.build(),
                null, "pushes", true);
        label.setTransparent(true);
        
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
        
        // add the container for the message body
        style = new AttributeSet();
        style.set(19, "level-bg.png");
        style.set(21, 1);
        style.set(2, 0xE41601);
        // Insets the message body by half a lineHeight.
        style.set(6, LayoutMetrics.lineHeight/2);
        ItemGroup puzzleContainer = new ItemGroup(LayoutMetrics.width,
                -100,
                2,
                style.build(), null, null);
        puzzleContainer.setTransparent(true);
        
        // title style, built but not applied
        style = new AttributeSet();
        style.set(13, 1);
        style.set(12, Fonts2.largeSize);
        style.set(15, 1);
        // create a sub container to align label correctly
        ItemGroup subPuzzleLabelContainer = new ItemGroup();
        style = new AttributeSet();
        // A further half-lineHeight inset for the label inside the body.
        style.set(6, LayoutMetrics.lineHeight/2);
        subPuzzleLabelContainer.setStyle(style.build());
        subPuzzleLabelContainer.addChild(label);
        puzzleContainer.addChild(subPuzzleLabelContainer);
        
        outerContainer.addChild(headerContainer);
        outerContainer.addChild(puzzleContainer);
        
        // add the container for the footer
        style = new AttributeSet();
        style.set(19, "level-bottom.png");
        ItemGroup footerContainer = new ItemGroup(LayoutMetrics.width,
                LayoutMetrics.lineHeight,
                2, style.build(), null, null);
        footerContainer.setTransparent(true);
        outerContainer.addChild(footerContainer);
        
        ItemGroup rootContainer = new ItemGroup();
        // Minimum height follows the measured message height, so longer messages give a taller
        // box.
        rootContainer.setMinSize(LayoutMetrics.width - 4, messageHeight);
        

        ItemGroup rootContainerSp = new ItemGroup();
        rootContainerSp.setMinSize(3, 7);
        rootContainerSp.setTransparent(true);
        rootContainerSp.setAlignment(2);
        screen.add(rootContainerSp);

        ItemGroup rootContainerSp1 = new ItemGroup();
        rootContainerSp1.setMinSize(2, 1);
        rootContainerSp1.setTransparent(true);
        screen.add(rootContainerSp1);
	
	screen.add(rootContainer);

	style = new AttributeSet();
        style.set(2, 0xE4A601);
        rootContainer.setStyle(style.build());
        
        style = new AttributeSet();
        style.set(2, 0x5F4400);
        style.set(1, 0xFFFFFF);
        style.set(4, 0xFFFFFF);
        style.set(5, 0xA9821B);
        style.set(19, "black-tile.png");
        style.set(21, 1);
        int cmdSpace = LayoutMetrics.border;
        if (Page.getWidth() <= 128)
            cmdSpace = 0;
        // Passes no left command and an empty right label, so the page shows no usable command
        // text.
        ContextMenu buttonContainer = new ContextMenu(null, "", style.build(), cmdSpace);
        buttonContainer.setTransparent(true);
        
        screen.setMenu(buttonContainer);
        
        // Adds one lineHeight to the message height. The result sets both the outer box anchor and
        // the page style offset, so both use the same vertical position. For example, a page
        // height of 320 and a height of 88 give a top offset of (320 - 88) / 2 = 116.
        int height = messageHeight + LayoutMetrics.lineHeight;
        
        // position the container on the display
        outerContainer.setAnchor((Page.getWidth()-LayoutMetrics.width) / 2,
                (Page.getHeight()-height) / 2);
        screen.add(outerContainer);
        
        // add filler
        style = new AttributeSet();
        style.set(13, 1);
        style.set(15, 1);
        style.set(6, (Page.getWidth()-LayoutMetrics.width) / 2);
        style.set(8, (Page.getHeight()-height) / 2);
        style.set(19, "black-tile.png");
        style.set(21, 1);
        // Replaces the style set at the start with one that uses the centered vertical offset.
        screen.setStyle(style.build());
        screen.invalidate();
    }
}

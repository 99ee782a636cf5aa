/*
 * Shows the help page and handles its life cycle. reset builds a new Page, installs it on the
 * store first and then fills it with a top bar, a header image, wrapped help text and a menu with
 * a "Back" command. onResume compares the display height with the stored "ch" option. If they
 * match it rebuilds the page through reset; otherwise it shows a FlipNotSupportedScreen page.
 * onError sends "Back" to a MainMenuScreen.
 */
package eldenex;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.SoftKeyLabels;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

public final class HelpScreen extends BaseHandler {

    private AppScreen store;
    /**
     * Stays null until reset first runs; onResume checks for null before clearing it.
     */
    private Page screen;

    public HelpScreen(AppScreen aStore) {
    	super();
        store = aStore;
    }

    public final void reset() {
        AttributeSet style;
    	// A new Page on every call, so repeated resumes replace the old widgets rather than adding
    	// copies to them.
    	screen = new Page();

        // show the screen
        store.setPage(screen);
        
        // add the top bar
        style = new AttributeSet();
        style.set(19, "top-tile.png");
        style.set(2, 0x5F4400);
        style.set(21, 1);
        ItemGroup topbar = new ItemGroup();
        // The bar is as wide as the whole display and as tall as LayoutMetrics.footerHeight.
        topbar.setMinSize(Page.getWidth(),
                LayoutMetrics.footerHeight);
        topbar.setAlignment(2);
        topbar.setStyle(style.build());
        screen.add(topbar);

        // Left offset that centers a header of headerWidth. For example, a width of 240 and a
        // headerWidth of 120 give (240 - 120) / 2 = 60.
        style = new AttributeSet();
        // center the header on screen
        style.set(6, (Page.getWidth()-LayoutMetrics.headerWidth)/2);

        // create a container for the header
        ItemGroup headerContainer = new ItemGroup(Page.getWidth(),
                1, 2, style.build(), null, "headercontainer");
        headerContainer.setTransparent(true);
        ImageWidget header = new ImageWidget("help-txt.png");
        header.setTransparent(true);
        header.reloadImage(-1);
        header.invalidate(true);
	headerContainer.addChild(header);
	screen.add(headerContainer);
        
        // add the container for the main text
        ItemGroup mainContainer = new ItemGroup();
        mainContainer.setTransparent(true);
        
        // add the text container
        ItemGroup textContainer = new ItemGroup(Page.getWidth(),
                1, 0, null, null, "");
        textContainer.setTransparent(true);
        style = new AttributeSet();
        style.set(6, 6);
        style.set(7, 6);
        textContainer.setStyle(style.build());
        style = new AttributeSet();
        style.set(15, 4);
        style.set(1, 0xFFFFFF);
        // The leading newline leaves a blank line above the text, and the two newlines added below
        // separate the second paragraph.
        String text = SoftKeyLabels.newline
                    + "Your goal is get your car out of parking lot in minimum number of moves. For this you need to move other vehicles out of its way."
                    + " To play, move focus to the desired car and press fire to select it. Then use navigation keys (or number keys '2', '4', '6' and '8') to move the selected car to the desired location."
                    + " Continue moving the cars till the exit path is clear.";
        text += SoftKeyLabels.newline;
        text += SoftKeyLabels.newline;
        text += "You can go to a desired game by selecting Options>Games. You would also be able to see the record number of moves and status for each game here.";
        // Text wraps at the display width minus 12 pixels.
        TextComponent label = new TextComponent(text,
                Page.getWidth() - 12, // max width
                TextComponent.lineHeight(style.build()), // get the line height for the font
                2, style.build(), null, "helpTextLabel", true);
        label.setTransparent(true);
        // line height and line count, computed but not used
        TextComponent.lineHeight(style.build());
        TextComponent.countLines(text, style.build(), Page.getWidth() - 12);
	textContainer.addChild(label);
	textContainer.setAlignment(2);
        mainContainer.addChild(textContainer);
	screen.add(mainContainer);
        
        style = new AttributeSet();
        style.set(2, 0x5F4400);
        style.set(1, 0xFFFFFF);
        style.set(4, 0xFFFFFF);
        style.set(19, "bottom-tile1.png");
        style.set(21, 1);
        int cmdSpace = LayoutMetrics.border;
        // There is no left command. The right label "Back" is the exact string that onError
        // compares against.
        ContextMenu buttonContainer = new ContextMenu(
                null,
                "Back",
                style.build(),
                cmdSpace);

        screen.setMenu(buttonContainer);
        style = new AttributeSet();
        style.set(2, 0x5F4500);
        screen.setStyle(style.build());
        
    }

    /**
     * The "ch" option is parsed as an integer and compared with the current display height. Both
     * branches return the same value, 15278.
     */
    public final int onResume() {
        String text = "ch";
        boolean heightMatches = Page.getHeight() == IntValue.parse(store.getOption(text));

        if(heightMatches) {
            // re-create screen
            reset();
        }
        else {
            // show the screen for an unsupported size
            if (screen != null) {
                // Clears the old page only if reset has run at least once.
                screen.clearItems();
            }
            FlipNotSupportedScreen scr = new FlipNotSupportedScreen();
            store.setPage(scr.screen);
        }
        return 15278;
    }

    public final void onError(String target) {
        // The string comparison is made on `target`, so a null target throws a
        // NullPointerException.
        if (target.equals("Back")) {
            MainMenuScreen screen = new MainMenuScreen(store, 3);
            store.setTarget(screen);
        }
    }
}

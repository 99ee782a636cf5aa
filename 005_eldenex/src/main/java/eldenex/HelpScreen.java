package eldenex;

import com.weltalin.mitr.j2me.app.Application;
import com.weltalin.mitr.j2me.app.ScreenHandler;
import com.weltalin.mitr.j2me.app.data.IntValue;
import com.weltalin.mitr.j2me.app.ui.Screen;
import com.weltalin.mitr.j2me.app.ui.StyleBuilder;
import com.weltalin.mitr.j2me.app.ui.TextUtil;
import com.weltalin.mitr.j2me.app.ui.container.CommandBar;
import com.weltalin.mitr.j2me.app.ui.container.Container;
import com.weltalin.mitr.j2me.app.ui.widget.ImageItem;
import com.weltalin.mitr.j2me.app.ui.widget.Label;

/**
 * Help page with the game instructions and a Back command to the main menu.
 */
public final class HelpScreen extends ScreenHandler {

    private Application store;
    private Screen screen;

    public HelpScreen(Application aStore) {
    	super();
        store = aStore;
    }

    /**
     * Rebuilds the whole screen from scratch; it is shown before children are added, so they
     * appear on the already visible screen.
     */
    public final void buildScreen() {
        StyleBuilder style;
    	screen = new Screen();

        // show the screen
        store.show(screen);
        
        // add the top bar
        style = new StyleBuilder();
        style.setString(19, "top-tile.png");
        style.setInt(2, 0x5F4400);
        style.setInt(21, 1);
        Container topbar = new Container();
        topbar.setSize(Screen.getWidth(),
                LayoutMetrics.footerHeight);
        topbar.setAlignment(2);
        topbar.setStyle(style.build());
        screen.add(topbar);

        style = new StyleBuilder();
        // center the header on screen
        style.setInt(6, (Screen.getWidth()-LayoutMetrics.headerWidth)/2);

        // create a container for the header
        Container headerContainer = new Container(Screen.getWidth(),
                1, 2, style.build(), null, "headercontainer");
        headerContainer.setActive(true);
        ImageItem header = new ImageItem("help-txt.png");
        header.setTransparent(true);
        header.setFrame(-1);
        header.setActive(true);
	headerContainer.add(header);
	screen.add(headerContainer);
        
        // add the container for the main text
        Container mainContainer = new Container();
        mainContainer.setActive(true);
        
        // add the text container
        Container textContainer = new Container(Screen.getWidth(),
                1, 0, null, null, "");
        textContainer.setActive(true);
        style = new StyleBuilder();
        style.setInt(6, 6);
        style.setInt(7, 6);
        textContainer.setStyle(style.build());
        style = new StyleBuilder();
        style.setInt(15, 4);
        style.setInt(1, 0xFFFFFF);
        String text = TextUtil.lineBreak()
                    + "Your goal is get your car out of parking lot in minimum number of moves. For this you need to move other vehicles out of its way."
                    + " To play, move focus to the desired car and press fire to select it. Then use navigation keys (or number keys '2', '4', '6' and '8') to move the selected car to the desired location."
                    + " Continue moving the cars till the exit path is clear.";
        text += TextUtil.lineBreak();
        text += TextUtil.lineBreak();
        text += "You can go to a desired game by selecting Options>Games. You would also be able to see the record number of moves and status for each game here.";
        // Text wraps at the screen width minus twelve, matching the six pixel margins set on each
        // side of the text container.
        Label label = new Label(text,
                Screen.getWidth() - 12, // max width
                Label.lineHeight(style.build()), // get the line height for the font
                2, style.build(), null, "helpTextLabel", true);
        label.setActive(true);
        // line height and line count, computed but not used
        Label.lineHeight(style.build());
        Label.countLines(text, style.build(), Screen.getWidth() - 12);
	textContainer.add(label);
	textContainer.setAlignment(2);
        mainContainer.add(textContainer);
	screen.add(mainContainer);
        
        style = new StyleBuilder();
        style.setInt(2, 0x5F4400);
        style.setInt(1, 0xFFFFFF);
        style.setInt(4, 0xFFFFFF);
        style.setString(19, "bottom-tile1.png");
        style.setInt(21, 1);
        int cmdSpace = LayoutMetrics.border;
        CommandBar buttonContainer = new CommandBar(
                null,
                "Back",
                style.build(),
                cmdSpace);

        screen.add(buttonContainer);
        style = new StyleBuilder();
        style.setInt(2, 0x5F4500);
        screen.setStyle(style.build());
        
    }

    /**
     * Rebuilds the help screen only when the current screen height equals the stored "ch"
     * property; otherwise switches to the flip-not-supported screen.
     */
    public final int handleKeyAction() {
        String text = "ch";
        boolean heightMatches = Screen.getHeight() == IntValue.toInt(store.getProperty(text));

        if(heightMatches) {
            // re-create screen
            buildScreen();
        }
        else {
            // show the screen for an unsupported size
            screen.clear();
            FlipNotSupportedScreen scr = new FlipNotSupportedScreen();
            store.show(scr.screen);
        }
        // Fixed return value passed back to the caller regardless of which branch ran.
        return 15278;
    }

    public final void handleCommand(String target) {
        if (target.equals("Back")) {
            // Returns to the main menu, passing 3 to its constructor.
            MainMenuScreen screen = new MainMenuScreen(store, 3);
            store.show(screen);
        }
    }
}

package eldenex;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

/**
 * Splash handler: on a screen whose height equals the "ch" option it shows a logo page and then
 * the main menu once a timer fires; on any other height it shows a flip-not-supported page.
 */
public final class SplashScreen extends BaseHandler
{

    /**
     * Calls onResume() straight away, so construction already puts either the splash layout or the
     * flip page on the display.
     */
    public SplashScreen(AppScreen controller)
    {
        // Assigned before onResume(), which reads a setting and logs through it.
        display = controller;
        onResume();
    }

    /**
     * Builds a fresh page in this order: top bar, centred logo, centred trailer logo, a bar pinned
     * to the bottom, then the tiled page background and the timer.
     */
    public final void reset()
    {
        // Layout is built only when the screen height matched the "ch" setting in onResume();
        // otherwise the flip screen stays shown.
        if(!flipped) {
            display.logInfo("in refresh");
            	form = new Page();
            	// The new page is set on the display before any groups are added, and it replaces
            	// the page from any earlier call.
            	display.setPage(form);
            	AttributeSet style = new AttributeSet();
            	style.set(19, "top-tile.png");
            	style.set(2, 6243328);
            	style.set(21, 1);
            	ItemGroup container = new ItemGroup();
            	container.setMinSize(Page.getWidth(), LayoutMetrics.topBarHeight);
            	container.setAlignment(2);
            	container.setStyle(style.build());
            	form.add(container);
            	style = new AttributeSet();
            	// Key 6 holds the horizontal offset that centres the logo; with a width of 240 and
            	// a logoWidth of 100 it is (240-100)/2 = 70.
            	style.set(6, 
            			(Page.getWidth() - LayoutMetrics.logoWidth) / 2);
            	// 320-pixel-high screens place the logo higher up
            	int i = 2;
            	if(Page.getWidth() == 320)
            		i = 3;
            	// Key 8 holds the vertical offset, the height left after both logos divided by i;
            	// with a height of 320, a logo of 100 and a trailer of 40 it is 180/2 = 90, or 60
            	// when i is 3.
            	style.set(8, 
            			(Page.getHeight() - LayoutMetrics.logoHeight - LayoutMetrics.trailerLogoHeight) / i);
            	container = new ItemGroup(Page.getWidth(), 1, 2, style.build(), null, "headercontainer");
            	container.setTransparent(true);
            	ImageWidget image = new ImageWidget("logo.png");
            	image.setFocusable(false);
            	image.reloadImage(-1);
            	image.invalidate(true);
            	container.addChild(image);
            	form.add(container);
            	style = new AttributeSet();
            	style.set(6, 
            			(Page.getWidth() - LayoutMetrics.trailerLogoWidth) / 2);
            	// Only a horizontal offset is set here, with no key 8 value.
            	container = new ItemGroup(Page.getWidth(), 1, 2, style.build(), null, "trailercontainer");
            	container.setTransparent(true);
            	image = new ImageWidget("logo1.png");
            	image.setFocusable(false);
            	image.reloadImage(-1);
            	image.invalidate(true);
            	container.addChild(image);
            	form.add(container);
            	container = new ItemGroup();
            	style = new AttributeSet();
            	style.set(19, "top-tile.png");
            	style.set(2, 6243328);
            	style.set(21, 1);
            	container.setMinSize(Page.getWidth(), LayoutMetrics.topBarHeight);
            	// Anchors the bar at y = height minus bar height, so with a height of 320 and a
            	// bar of 30 it starts at 290 and touches the bottom edge.
            	container.setAnchor(0, 
            			Page.getHeight() - LayoutMetrics.topBarHeight);
            	container.setStyle(style.build());
            	form.add(container);
            	style = new AttributeSet();
            	style.set(19, "bg-tile.png");
            	style.set(2, 6243328);
            	style.set(21, 1);
            	form.setStyle(style.build());
            	// The name "timer" must match the one cancelled in onResume(); when it fires,
            	// onCommand() moves on to the main menu.
            	forward(display, "timer", 2000, 1, false);
        }
        
    }

    /**
     * Compares the current page height with the integer parsed from the "ch" option and picks
     * between the splash and the flip page.
     */
    public final int onResume()
    {
        new Page();
        if(Page.getHeight() == IntValue.parse(display.getOption("ch")))
        {
            // Created before reset(), which reads LayoutMetrics sizes for every container.
            new LayoutMetrics();
            display.logInfo("flip passive");
            // Cleared before reset(), whose build is guarded by this flag.
            flipped = false;
            reset();
        } else
        {
            display.logInfo("fliped");
            flipped = true;
            // Cancels a timer left pending from an earlier splash, so it cannot switch to the main
            // menu while the flip page is shown.
            display.cancelTimer("timer");
            FlipNotSupportedScreen flipnotsupportedscreen = new FlipNotSupportedScreen();
            display.setPage(flipnotsupportedscreen.screen);
        }
        return 0x3bae;
    }

    /**
     * Ignores timerName, so any command passed to this handler hands control to a new
     * MainMenuScreen.
     */
    public final int onCommand(String timerName)
    {
        MainMenuScreen mainmenuscreen = new MainMenuScreen(display, 2);
        display.setTarget(mainmenuscreen);
        return 0x3bae;
    }

    private AppScreen display;
    private Page form;
    private boolean flipped;
}

package eldenex;

import com.weltalin.mitr.j2me.framework.AppController;
import com.weltalin.mitr.j2me.framework.ui.Form;
import com.weltalin.mitr.j2me.framework.BaseScreen;

public final class SplashScreen extends BaseScreen
{

    public SplashScreen(AppController controller)
    {
        // Assigned before flip(), which reads a setting and logs through it.
        display = controller;
        flip();
    }

    public final void refresh()
    {
        // Layout is built only when the screen height matched the "ch" setting in flip();
        // otherwise the flip screen stays shown.
        if(!flipped) {
            display.log("in refresh");
            	form = new Form();
            	display.showForm(form);
            	com.weltalin.mitr.j2me.framework.ui.StyleBuilder style = new com.weltalin.mitr.j2me.framework.ui.StyleBuilder();
            	style.putString(19, "top-tile.png");
            	style.putInt(2, 6243328);
            	style.putInt(21, 1);
            	com.weltalin.mitr.j2me.framework.ui.layout.Container container = new com.weltalin.mitr.j2me.framework.ui.layout.Container();
            	container.setSize(Form.getScreenWidth(), LayoutMetrics.topBarHeight);
            	container.setAlignment(2);
            	container.setBackground(style.build());
            	form.addContainer(container);
            	style = new com.weltalin.mitr.j2me.framework.ui.StyleBuilder();
            	// Horizontal offset centres the logo, e.g. width 240 and logo 120 give 60.
            	style.putInt(6, 
            			(Form.getScreenWidth() - LayoutMetrics.logoWidth) / 2);
            	// 320-pixel-high screens place the logo higher up
            	int i = 2;
            	if(Form.getScreenWidth() == 320)
            		i = 3;
            	// The vertical gap left after both logos is split by i, e.g. (240 - 100 - 40) / 2
            	// = 50, or 33 when i is 3.
            	style.putInt(8, 
            			(Form.getScreenHeight() - LayoutMetrics.logoHeight - LayoutMetrics.trailerLogoHeight) / i);
            	container = new com.weltalin.mitr.j2me.framework.ui.layout.Container(Form.getScreenWidth(), 1, 2, style.build(), null, "headercontainer");
            	container.setVisible(true);
            	com.weltalin.mitr.j2me.framework.ui.item.ImageItem image = new com.weltalin.mitr.j2me.framework.ui.item.ImageItem("logo.png");
            	image.setCentered(true);
            	image.setColor(-1);
            	image.setVisible(true);
            	container.addItem(image);
            	form.addContainer(container);
            	style = new com.weltalin.mitr.j2me.framework.ui.StyleBuilder();
            	style.putInt(6, 
            			(Form.getScreenWidth() - LayoutMetrics.trailerLogoWidth) / 2);
            	container = new com.weltalin.mitr.j2me.framework.ui.layout.Container(Form.getScreenWidth(), 1, 2, style.build(), null, "trailercontainer");
            	container.setVisible(true);
            	image = new com.weltalin.mitr.j2me.framework.ui.item.ImageItem("logo1.png");
            	image.setCentered(true);
            	image.setColor(-1);
            	image.setVisible(true);
            	container.addItem(image);
            	form.addContainer(container);
            	container = new com.weltalin.mitr.j2me.framework.ui.layout.Container();
            	style = new com.weltalin.mitr.j2me.framework.ui.StyleBuilder();
            	style.putString(19, "top-tile.png");
            	style.putInt(2, 6243328);
            	style.putInt(21, 1);
            	container.setSize(Form.getScreenWidth(), LayoutMetrics.topBarHeight);
            	// Bottom bar reuses the top bar height, so it sits flush with the screen's lower
            	// edge.
            	container.setPosition(0, 
            			Form.getScreenHeight() - LayoutMetrics.topBarHeight);
            	container.setBackground(style.build());
            	form.addContainer(container);
            	style = new com.weltalin.mitr.j2me.framework.ui.StyleBuilder();
            	style.putString(19, "bg-tile.png");
            	style.putInt(2, 6243328);
            	style.putInt(21, 1);
            	form.setBackground(style.build());
            	// The name "timer" must match the one cancelled in flip(); when it fires,
            	// onTimer() moves on to the main menu.
            	startTimer(display, "timer", 2000, 1, false);
        }
        
    }

    public final int flip()
    {
        new Form();
        if(Form.getScreenHeight() == com.weltalin.mitr.j2me.framework.util.Numbers.toInt(display.getSetting("ch")))
        {
            // Created before refresh(), which reads LayoutMetrics sizes for every container.
            new LayoutMetrics();
            display.log("flip passive");
            // Cleared before refresh(), whose build is guarded by this flag.
            flipped = false;
            refresh();
        } else
        {
            display.log("fliped");
            flipped = true;
            // Stops a pending splash timer so the main menu does not replace this screen.
            display.cancelTimer("timer");
            FlipNotSupportedScreen flipnotsupportedscreen = new FlipNotSupportedScreen();
            display.showForm(flipnotsupportedscreen.form);
        }
        return 0x3bae;
    }

    public final int onTimer(String timerName)
    {
        // Any timer name leads here; only "timer" is started by this class.
        MainMenuScreen mainmenuscreen = new MainMenuScreen(display, 2);
        display.showScreen(mainmenuscreen);
        return 0x3bae;
    }

    private AppController display;
    private Form form;
    private boolean flipped;
}

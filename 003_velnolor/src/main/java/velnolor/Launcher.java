package velnolor;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.Node;

public final class Launcher extends AppScreen {
	/**
	 * Builds the menu screen through a new factory, makes it the current listener, builds its
	 * content and shows it (the platform paints a mobilet only once it has a page).
	 */
	public final void initialize(Node properties, AppScreen parent) {
		new Styles();
		new Messages();
		ScreenFactory factory = new ScreenFactory(parent);
		MenuScreen menu = factory.getMenuScreen();
		parent.setTarget(menu);
		menu.buildScreen();	
		menu.reset();
	}
}

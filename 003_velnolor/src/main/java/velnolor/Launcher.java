package velnolor;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.Node;

public final class Launcher extends AppScreen {
	/**
	 * Builds the menu screen through a new factory and makes it the current listener before
	 * building its content; the next paint's refresh shows it.
	 */
	public final void initialize(Node properties, AppScreen parent) {
		new Styles();
		new Messages();
		ScreenFactory factory = new ScreenFactory(parent);
		MenuScreen menu = factory.getMenuScreen();
		parent.setTarget(menu);
		menu.buildScreen();	
	}
}

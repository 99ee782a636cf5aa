package com.weltalin.mitr.platform.engine;

import javax.microedition.lcdui.Displayable;

import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.display.MidletManager;
import com.weltalin.mitr.j2me.cache.Engine;
import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.core.Settings;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.ui.KeyMap;
import com.weltalin.mitr.j2me.ui.Page;

/**
 * The paint and input pump between the display and the current mobilet. It dispatches queued
 * events before each paint and records the time of the last user activity.
 */
public final class ConnectionMonitor {
	/** False when the start needs no session. */
	public static boolean online = true;
	public static boolean debugEnabled = false;
	public static boolean errorOccurred = false;

	public MidletController controller;
	private MidletManager display;
	private Engine engine;
	private Settings settings;
	public long lastActivity;
	private boolean paused = false;

	public ConnectionMonitor(MidletController controller, MidletManager display, Engine engine) {
		this.controller = controller;
		this.display = display;
		this.engine = engine;
	}

	public final void applySettings(Settings settings) {
		this.settings = settings;
	}

	public final void pause() {
		this.paused = true;
	}

	public final void resume() {
		this.paused = false;
		AppScreen mobilet = this.controller.getCurrentPage();
		if (mobilet != null) {
			mobilet.resumeApp();
			mobilet.setChildrenDirty();
		}
	}

	/** Wakes the worker and asks for a repaint. */
	public final void wake() {
		this.engine.worker.interrupt();
		this.display.update();
	}

	public final void refresh() {
		this.display.update();
	}

	public final boolean isActive() {
		return !this.paused;
	}

	public final void show(Displayable displayable, boolean safe) {
		this.display.showDisplayable(displayable);
	}

	/**
	 * With no graphics, only asks the display for a repaint. Otherwise dispatches the queued
	 * events and paints the current mobilet.
	 */
	public final void repaint(GraphicsWrapper g, boolean force) {
		// Without graphics there is nothing to paint into, so a repaint is requested instead.
		if (g == null) {
			this.display.update();
			return;
		}
		// A paused monitor paints only when forced.
		if (this.paused && !force) {
			return;
		}
		// Queued events go first, so this paint already shows their effect. The current mobilet is
		// read after them.
		this.controller.refresh();
		AppScreen mobilet = this.controller.getCurrentPage();
		if (mobilet != null && mobilet.page != null) {
			mobilet.paint(g);
		}
	}

	public final void setSize(int width, int height) {
		// the pages' screen size (set at launch) follows a turn before the mobilet hears of it
		Page.screenWidth = width;
		Page.screenHeight = height;
		AppScreen mobilet = this.controller.getCurrentPage();
		if (mobilet != null) {
			mobilet.repaint(width, height);
		}
		this.display.update();
	}

	private int mapKey(int keyCode) {
		// Every key press, repeat and release counts as user activity, as every pointer event
		// does.
		this.lastActivity = System.currentTimeMillis();
		// KeyMap receives both the raw code and its game action.
		return KeyMap.mapKey(keyCode, this.display.queryIntValue(keyCode));
	}

	public final void keyPressed(int keyCode) {
		// Presses go through the controller; repeats and releases go straight to the mobilet.
		if (this.controller.getCurrentPage() != null) {
			this.controller.keyPressed(this.mapKey(keyCode));
		}
		this.afterInput();
	}

	public final void keyRepeated(int keyCode) {
		AppScreen mobilet = this.controller.getCurrentPage();
		if (mobilet != null) {
			mobilet.pressKey(this.mapKey(keyCode));
		}
		this.afterInput();
	}

	public final void keyReleased(int keyCode) {
		AppScreen mobilet = this.controller.getCurrentPage();
		if (mobilet != null) {
			mobilet.releaseKey(this.mapKey(keyCode));
		}
		this.afterInput();
	}

	public final boolean handlePointerPressed(int x, int y) {
		this.lastActivity = System.currentTimeMillis();
		AppScreen mobilet = this.controller.getCurrentPage();
		int result = mobilet != null ? mobilet.pointerPressed(x, y) : 0;
		this.afterInput();
		return result != 0;
	}

	public final boolean handlePointerReleased(int x, int y) {
		this.lastActivity = System.currentTimeMillis();
		AppScreen mobilet = this.controller.getCurrentPage();
		int result = mobilet != null ? mobilet.pointerReleased(x, y) : 0;
		this.afterInput();
		return result != 0;
	}

	public final boolean handlePointerDragged(int x, int y) {
		this.lastActivity = System.currentTimeMillis();
		AppScreen mobilet = this.controller.getCurrentPage();
		// A drag reaches the mobilet as processKey; its non-zero result counts as handled.
		int result = mobilet != null ? mobilet.processKey(x, y) : 0;
		this.afterInput();
		return result != 0;
	}

	/** Hands the commands the input queued on the page to the mobilet's listener, then repaints. */
	private void afterInput() {
		// The current mobilet is looked up again, since the input may have replaced it.
		AppScreen mobilet = this.controller.getCurrentPage();
		if (mobilet != null && mobilet.page != null) {
			mobilet.dispatchCommands();
		}
		// The repaint is requested even with no current mobilet.
		this.display.update();
	}

	/**
	 * The id is not read; each pending stage only asks for a repaint.
	 */
	public final void startPending(int id) {
		this.display.update();
	}

	public final void updatePending(int id) {
		this.display.update();
	}

	public final void endPending(int id) {
		this.display.update();
	}
}

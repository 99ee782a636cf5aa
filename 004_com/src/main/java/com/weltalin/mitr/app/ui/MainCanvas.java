package com.weltalin.mitr.app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.weltalin.mitr.display.MidletManager;
import com.weltalin.mitr.platform.engine.BaseCanvas;

/**
 * The MIDlet's only Canvas. It shows one BaseCanvas at a time (the splash, then the display
 * controller) and hands keys to the controller's monitor.
 */
public class MainCanvas extends Canvas {
	private MidletManager controller = null;
	private BaseCanvas screen = null;

	public final void setController(MidletManager controller) {
		this.controller = controller;
		// The controller is attached before it is shown, so it is bound to this canvas when first
		// painted.
		controller.attach(this);
		this.showScreen(controller);
	}

	public final void showScreen(BaseCanvas screen) {
		this.screen = screen;
		// repaint only requests a paint; the new screen draws on the next paint call.
		this.repaint();
	}

	protected final void paint(Graphics g) {
		if (this.screen != null) {
			this.screen.paint(g);
		}
	}

	protected final void keyPressed(int keyCode) {
		// Keys reach the controller's current screen only while the controller is shown; during
		// the splash they are dropped.
		if (this.screen == this.controller && this.controller.screen != null) {
			this.controller.screen.keyPressed(keyCode);
		}
	}

	protected final void keyRepeated(int keyCode) {
		if (this.screen == this.controller && this.controller.screen != null) {
			this.controller.screen.keyRepeated(keyCode);
		}
	}

	protected final void keyReleased(int keyCode) {
		if (this.screen == this.controller && this.controller.screen != null) {
			this.controller.screen.keyReleased(keyCode);
		}
	}

	protected final void pointerPressed(int x, int y) {
		// Pointer events go to whatever is shown, the splash included, unlike keys.
		if (this.screen != null) {
			this.screen.onPointerPressed(x, y);
		}
	}

	protected final void pointerReleased(int x, int y) {
		if (this.screen != null) {
			this.screen.onPointerReleased(x, y);
		}
	}

	protected final void pointerDragged(int x, int y) {
		if (this.screen != null) {
			this.screen.onPointerDragged(x, y);
		}
	}

	protected final void showNotify() {
		if (this.screen != null) {
			this.screen.onResume();
		}
	}

	protected final void hideNotify() {
		// a canvas that a restart replaced no longer pauses the screen, which the new canvas shows;
		// nor does a late hide of a canvas shown again since (setCurrent twice: hide after show)
		if (this.screen != null && this.screen.defaultDisplayable == this && !this.isShown()) {
			this.screen.onPause();
		}
	}

	protected final void sizeChanged(int w, int h) {
		// Size changes reach the controller only while it is the shown screen.
		if (this.controller != null && this.screen == this.controller) {
			this.controller.setSize(w, h);
		}
	}
}

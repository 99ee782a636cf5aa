package com.weltalin.mitr.platform.engine;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import com.weltalin.mitr.app.ui.MainCanvas;

/**
 * A screen drawn on the MainCanvas (the splash, then the display controller). The canvas
 * forwards paint, visibility and pointer events to the screen it shows.
 */
public abstract class BaseCanvas {
	/**
	 * Sizes that getCanvasWidth and getCanvasHeight report before attach.
	 */
	public static int screenWidth;
	public static int screenHeight;

	public Displayable defaultDisplayable = null;
	private MainCanvas canvas = null;

	public abstract void paint(Graphics g);

	public final void attach(MainCanvas canvas) {
		this.canvas = canvas;
		this.defaultDisplayable = canvas;
	}

	/**
	 * A screen not yet attached ignores repaint requests.
	 */
	public final void update() {
		if (this.canvas != null) {
			this.canvas.repaint();
		}
	}

	/**
	 * Needs attach first; getCanvasWidth falls back to screenWidth.
	 */
	public final int currentWidth() {
		return this.canvas.getWidth();
	}

	public final int currentHeight() {
		return this.canvas.getHeight();
	}

	public final int getCanvasWidth() {
		return this.canvas != null ? this.canvas.getWidth() : screenWidth;
	}

	public final int getCanvasHeight() {
		return this.canvas != null ? this.canvas.getHeight() : screenHeight;
	}

	/**
	 * The game action of a key code; throws IllegalArgumentException for an invalid code.
	 */
	public int queryIntValue(int keyCode) {
		// Needs attach first, like currentWidth.
		return this.canvas.getGameAction(keyCode);
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onPointerPressed(int x, int y) {
	}

	public void onPointerReleased(int x, int y) {
	}

	public void onPointerDragged(int x, int y) {
	}
}

/*
 * Canvas that hosts a ConnectionMonitor screen. It forwards pointer events to the screen, repaints
 * when the screen reports them handled, and relays pause and resume. It paints either the current
 * page directly for full-screen pages or through the screen. It tracks the screen size, with an
 * optional override size and a reversed flag that decide when width and height are reported
 * swapped. It reads properties from stored JAD values before the MIDlet's own and keeps one
 * pending id active at a time. The screen and logger are set from outside after construction.
 */
package com.weltalin.mitr.display;

import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.core.Storage;
import com.weltalin.mitr.j2me.midlet.VservManager;
import com.weltalin.mitr.j2me.resource.serial.MapNode;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.platform.engine.BaseCanvas;
import com.weltalin.mitr.platform.engine.ConnectionMonitor;

import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MidletManager extends BaseCanvas {
	/**
	 * Null until assigned from outside; every forwarding method checks it first.
	 */
	public ConnectionMonitor screen;

	private MIDlet midlet;

	private int overrideHeight;

	private int overrideWidth;

	private int lastHeight;

	/**
	 * True while a non-Canvas displayable is current, which makes setSize a no-op.
	 */
	private boolean notCanvas;

	/**
	 * adShown and pendingId together allow only one pending id at a time; pendingId is -1 when
	 * none is active.
	 */
	private boolean adShown;

	private int pendingId;

	private MidletController logger;

	private long lastPaintTime;

	/**
	 * Replaced with a new table on every showEndAd call.
	 */
	static Hashtable configHashTable;

	private Storage propertyStore;

	/**
	 * True when the override size is landscape. isOrientationFlipped compares this flag against
	 * the live shape.
	 */
	private boolean reversed;
	
	private boolean sizeChanged;

	private int lastWidth;

	private int lastScreenHeight;

	public MidletManager(MIDlet midlet, Storage propertyStore) {
		overrideHeight = -1;
		overrideWidth = -1;
		lastHeight = -1;
		notCanvas = false;
		adShown = false;
		pendingId = -1;
		lastPaintTime = 0L;
		reversed = false;
		sizeChanged = false;
		screen = null;
		this.midlet = midlet;
		this.propertyStore = propertyStore;
	}

	public final void onPointerPressed(int x, int y) {
		boolean flag = false;
		if (this.screen != null) {
			flag = this.screen.handlePointerPressed(x, y);
		}
		if (flag) {
			this.update();
		}
	}

	public final void onPointerReleased(int x, int y) {
		boolean flag = false;
		if (this.screen != null) {
			flag = this.screen.handlePointerReleased(x, y);
		}
		if (flag) {
			this.update();
		}
	}

	public final void onPointerDragged(int x, int y) {

		// Drags within 50 ms of the previous accepted drag are dropped. Example: for drags at 0,
		// 30 and 60 ms, the one at 30 is skipped and the one at 60 is handled.
		if (System.currentTimeMillis() - lastPaintTime < 50L) {
			return;
		}
		lastPaintTime = System.currentTimeMillis();
		boolean flag = false;
		if (this.screen != null) {
			flag = this.screen.handlePointerDragged(x, y);
		}
		if (flag) {
			this.update();
		}
	}

	public final void setSize(int w, int h) {
		if (notCanvas)
			return;
		screenWidth = w;
		screenHeight = h;
		if (screen != null)
			screen.setSize(w, h);
	}

	public final void onPause() {
		if (this.screen != null) {
			this.screen.pause();
			// No mobilet is current once the last one has exited: the phone then hides the
			// canvas while it destroys the MIDlet.
			if (this.screen.controller.getCurrentPage() != null) {
				this.screen.controller.getCurrentPage().pauseApp();
			}
		}

	}

	public final void onResume() {
		if (this.screen != null) {
			this.screen.resume();
		}
		// Resuming always ends the pending state, because clearPending is passed the current id.
		if (adShown) {
			clearPending(pendingId);
		}

	}

	public final void clearPending(int centerX) {
		// Calls with any other id are ignored. Example: after beginPending(5), clearPending(7)
		// does nothing and clearPending(5) ends it.
		if (pendingId != centerX)
			return;
		if (this.screen != null) {
			this.screen.endPending(centerX);
		}
		adShown = false;
		pendingId = -1;
	}

	public final void updatePending(int centerX) {
		if (pendingId != centerX)
			return;
		if (this.screen != null) {
			this.screen.updatePending(centerX);
		}
	}

	public final void beginPending(int centerX) {
		// A second begin while one is active is ignored, and the first id is kept.
		if (adShown) {
			return;
		}
		adShown = true;
		pendingId = centerX;
		if (this.screen != null) {
			this.screen.startPending(centerX);
		}
	}

	public final void showEndAd() {
		if (this.midlet != null) {
			configHashTable = new Hashtable();
			configHashTable.put("showAt", "end");
			configHashTable.put("appId", "YOUR_APP_ID");
			configHashTable.put("viewMandatory", "true");
			VservManager vs = new VservManager(midlet, configHashTable);
			vs.showAtEnd();
		}
	}

	public final boolean isSizeChanged() {
		return sizeChanged;
	}
	
	public final boolean isOrientationFlipped() {
		// Requires both override dimensions to be set. Example: override 240x320 leaves reversed
		// false; if the displayable now reports 320x240, the width exceeds the height and the
		// method returns true.
		if (overrideHeight != -1 && overrideWidth != -1
				&& ((!this.reversed && this.currentWidth() > this.currentHeight()) || (this.reversed && this
				.currentWidth() < this.currentHeight()))) {
			return true;
		}
		return false;
	}

	public final void paint(Graphics g) {
		// Full-screen pages paint straight onto the Graphics and bypass screen.repaint. Any
		// exception is printed and the paint ends.
		if (screen != null && screen.controller.getCurrentPage().fullScreen) {
			try {
				// queued replies and timers are dispatched before each paint, as screen.repaint does
				this.screen.controller.refresh();
				this.screen.controller.getCurrentPage().paint(new GraphicsWrapper(g));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		
		try {
			if (this.screen != null) {
				// sizeChanged is true only for the paint that first sees a new size; the next
				// paint at the same size clears it.
				if(lastWidth != currentWidth() || lastScreenHeight != currentHeight()) {
					sizeChanged = true;
					lastScreenHeight = currentHeight();
					lastWidth = currentWidth();
				}
				else
					sizeChanged = false;
				
				this.screen.repaint(new GraphicsWrapper(g), false);
			}
		} catch (OutOfMemoryError e) {
			// logger is the controller passed to setLogger.
			logger.log("Exception in MobiletMgr:paint");
			logger.reportError(e, 1);
		}
	}

	public final String getProperty(String key) {
		MapNode props;
		StringValue value;
		try {
			props = (MapNode) propertyStore.loadResponse("JADProp",
					"JADProp");
			if (props != null) {
				value = (StringValue) props.get(key);
				if (value != null) {
					return value.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Falls back to the MIDlet's own application property when the store has no JADProp map,
		// the map lacks the key, or loading fails.
		return this.midlet.getAppProperty(key);
	}

	public final int getWidth2() {
		// A positive override wins; otherwise the live width of the current displayable is used.
		if (this.overrideWidth > 0) {
			return this.overrideWidth;
		}
		return getAdjustedWidth(false);
	}

	public final int getHeight2() {
		if (this.overrideHeight > 0) {
			return this.overrideHeight;
		}
		return getAdjustedHeight(false);
	}

	public final int getAdjustedWidth(boolean b) {
		refreshScreenSize();
		// With b true and the orientation flipped, the live height is returned as the width.
		if (b && isOrientationFlipped()) {
			return screenHeight;
		}
		return screenWidth;
	}

	public final int getAdjustedHeight(boolean b) {
		refreshScreenSize();
		if (b && isOrientationFlipped()) {
			return screenWidth;
		}
		return screenHeight;
	}

	private void refreshScreenSize() {
		Displayable cur;
		// Reads the size of whatever Displayable is current on this MIDlet's Display, which is not
		// necessarily this canvas.
		cur = Display.getDisplay(midlet).getCurrent();
		screenWidth = cur.getWidth();
		screenHeight = cur.getHeight();
	}

	public final int queryIntValue(int key) {
		// -10000 is returned when the superclass rejects the key with IllegalArgumentException.
		int value = -10000;
		try {
			value = super.queryIntValue(key);
		} catch (IllegalArgumentException e) {
		}
		return value;
	}

	public final void showDisplayable(Displayable form) {
		if (form == null) {
			form = this.defaultDisplayable;
		}
		if (form instanceof Canvas) {
			Canvas canvas = (Canvas) form;
			canvas.setFullScreenMode(true);
			notCanvas = false;
		} else {
			notCanvas = true;
		}
		final Display display = Display.getDisplay(this.midlet);
		display.setCurrent(form);
		if(form instanceof Canvas) {
			Canvas canvas = (Canvas) form;
			canvas.setFullScreenMode(true);
		}
		
		// The height is read after setCurrent, so it reflects the displayable just shown.
		final int newHeight = this.currentHeight();
		onPause();
		// The first call only records the height, since lastHeight is -1. Later calls resize the
		// screen when the height differs from the previous call's.
		if ((this.lastHeight != -1) && (this.lastHeight != newHeight)) {
			
			screenWidth = getAdjustedWidth(false);	
			screenHeight = newHeight;
			if(this.screen != null){
				screen.setSize(screenWidth, screenHeight);
			}

		}
		this.lastHeight = newHeight;
	}

	public final boolean openPlatformUrl(String url) throws ConnectionNotFoundException {
		boolean flag = false;
		if (this.midlet != null) {
			// Under MIDP, true means the MIDlet must exit before the request is served. The method
			// also returns false when there is no MIDlet.
			flag = this.midlet.platformRequest(url);
		}
		return flag;
	}

	public final void setOverrideSize(int width, int height) {
		this.overrideWidth = width;
		this.overrideHeight = height;
		// reversed changes only when both values differ from -1. Example: (320, 240) sets it true,
		// (240, 320) sets it false, and (-1, 240) leaves it unchanged.
		if ((this.overrideWidth != -1) && (this.overrideHeight != -1)) {
			if (this.overrideWidth > this.overrideHeight) {
				this.reversed = true;
			} else {
				this.reversed = false;
			}
		}
	}

	public final void flipOrientation() {
		this.reversed = true;
	}

	/**
	 * Ends the MIDlet: the suite's window closes.
	 */
	public final void close() {
		this.midlet.notifyDestroyed();
	}

	public final MIDlet getMidlet() {
		return this.midlet;
	}

	public final void setLogger(MidletController logger) {
		this.logger = logger;
	}
}

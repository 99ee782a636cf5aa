/*
 * Draws a vertical scroll bar and turns pointer events on it into scrolling of its owner. layout
 * sizes the track and thumb, either from the model's preferred height against the viewport or,
 * after setScrollState, from item counts. paint derives the thumb offset from the scroll position
 * and stores it; pressAt, dragAt and releaseAt hit-test against that stored offset, so they depend
 * on an earlier paint. A click above or below the track sends up or down codes 203 and 204 to the
 * owner, while a click on the track sets the model's index or the owner's scroll offset.
 */
package com.weltalin.mitr.j2me.ui;

import com.weltalin.mitr.j2me.resource.serial.SerialEntry;
import com.weltalin.mitr.j2me.ui.menu.DropDownMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.textfield.ItemBase;
import com.weltalin.mitr.platform.graphics.Fonts;
import com.weltalin.mitr.platform.graphics.GraphicsContext;

/**
 * A vertical scroll bar with arrow buttons at both ends and a thumb marker
 * that represents the current position, either within an item group's
 * scrollable height or within a range of items.
 */
public final class ScrollBar extends ItemBase {
	private int width = 13;
	private int textWidth = 13; // width of the arrow images
	/**
	 * Holds the full height until layout runs; after layout it excludes the two end caps and is
	 * the range the thumb moves in.
	 */
	private int trackLength = 285;
	private int thumbLength = trackLength;
	/**
	 * Set only by paint and read by the hit tests, so a press is matched against the thumb as last
	 * drawn.
	 */
	private int thumbOffset = 0;
	/**
	 * Height of each end cap; a click within it at the top or bottom counts as an arrow press.
	 */
	private int borderWidth = 0;
	private ItemGroup model = null;
	/**
	 * Number of total items represented by scroll bars
	 */
	private int totalItems = -1;
	/**
	 * Number of visible/significant items
	 */
	private int visibleItems = -1;
	/**
	 * Current selected item
	 */
	private int scrollPosition = -1;
	private int dragStart = 0;
	/**
	 * Turned on by setScrollState and never turned off here, after which sizes and clicks use item
	 * counts instead of pixel heights.
	 */
	private boolean itemBased = false;

	private Colors trackColors = new Colors();
	private Colors thumbColors = new Colors();
	private Colors arrowColors = new Colors();
	private Colors borderColors = new Colors();
	/**
	 * Set by pressAt and dragAt and cleared by releaseAt; paint uses them to choose the track and
	 * thumb colors.
	 */
	private boolean dragged = false;
	private boolean thumbPressed = false;
	/**
	 * True when the thumb fills the whole track; clicks are then consumed without scrolling, and
	 * paint hides the thumb in the track color.
	 */
	private boolean noScroll = false;
	private Colors focusedColors = new Colors();
	private Colors normalColors = new Colors();
	private SerialEntry tempGraphics = new SerialEntry();
	private int alignment = DropDownMenu.lineHeight;
	private int scrollStep = 5;
	private int pointerX = 0;
	private int pointerY = 0;
	
	/**
	 * Create scroll bar 
	 * @param dummy unused
	 */
	public ScrollBar(boolean dummy) {
		// Background and foreground get equal values, so the pressed and dragged colors paint the
		// same as the idle ones unless changed elsewhere.
		this.focusedColors.background = 0xE3F7FF;
		this.focusedColors.foreground = 0xE3F7FF;
		this.normalColors.background = 0xBED0FC;
		this.normalColors.foreground = 0xBED0FC;
	}

	public final void setModel(ItemGroup model) {
		this.model = model;
	}

	protected final void layout() {
			// Without a model there is nothing to size against, so the previous sizes stay.
			if (model == null) {
				return;
			}
			if ((owner != null) && container.isWideLayout()) {
				width = 30;
			} else {
				width = Fonts.arrowDown.getWidth();
			}
			textWidth = Fonts.arrowDown.getWidth();
			// end caps are as tall as the arrow images
			borderWidth = Fonts.arrowDown.getHeight();
			if (itemBased) {
				trackLength = Math.min(totalItems, viewportHeight);
			} else {
				trackLength = Math.min(model.preferredHeight, viewportHeight);
			}
			preferredWidth = width;
			preferredHeight = trackLength;
			// The preferred height includes the caps, so they come off only after it is stored.
			trackLength -= 2 * borderWidth;
			if (itemBased) {
				// For example, a track of 100, 10 total and 40 visible gives 100*10/40+1 = 26. A
				// zero visibleItems or model height makes the thumb fill the track.
				thumbLength = (visibleItems > 0) ? Math.min(((trackLength * totalItems) / visibleItems)+1, trackLength) : trackLength;
			} else {
				thumbLength = (model.preferredHeight > 0) ? Math.min(((trackLength * viewportHeight) / model.preferredHeight)+1, trackLength) : trackLength;
			}
			if (thumbLength >= trackLength) {
				noScroll = true;
			} else {
				noScroll = false;
			}
	}

	protected final void paint(GraphicsContext graphics) {
		// The first and last positions are pinned to the ends so integer rounding cannot leave a
		// gap at either end.
		if (scrollPosition == 0) {
			thumbOffset = 0;
		} else if ((scrollPosition != -1)
				&& (scrollPosition == visibleItems)) {
			thumbOffset = trackLength - thumbLength;
		} else {
			if (itemBased) {
				thumbOffset = (visibleItems > 0) ? Math.max(((scrollPosition * (trackLength - thumbLength)) 
						/ visibleItems), 0) : 0;
			} else {
				// For example, scrollY 50, a track of 200 and a model height of 400 give an offset
				// of 50*200/400 = 25.
				thumbOffset = (model.preferredHeight > 0) ? Math.max(scrollY * trackLength / model.preferredHeight, 0) : 0;
			}
		}
		int trackColor = focusedColors.background;
		int foreground = 0xB4C8F6;
		final int endColor = 0xB4C8F6;
		if (dragged || thumbPressed) {
			trackColor = focusedColors.foreground;
		}
		graphics.setColor(trackColor);
		graphics.fillRect(paintX, paintY, paintWidth, paintHeight);
		int thumbColor = normalColors.background;
		if (thumbPressed) {
			thumbColor = normalColors.foreground;
		}
		if (noScroll) {
			thumbColor = trackColor;
			foreground = trackColor;
		}
		graphics.setColor(thumbColor);
		// Top cap, thumb and bottom cap are each filled and then outlined; the arrow images are
		// drawn over the caps afterwards.
		graphics.fillRect(paintX+1, paintY+1, paintWidth-2, borderWidth-1);
		graphics.setColor(foreground);
		graphics.drawRect(paintX+1, paintY+1, paintWidth-2, borderWidth-1);

		graphics.setColor(thumbColor);
		graphics.fillRect(paintX + 1, paintY + thumbOffset + borderWidth + 1, paintWidth-2, thumbLength);
		graphics.setColor(foreground);
		graphics.drawRect(paintX + 1, paintY + thumbOffset + borderWidth + 1, paintWidth-2, (thumbLength>0)? thumbLength-1:0);

		graphics.setColor(thumbColor);
		graphics.fillRect(paintX + 1, paintY + borderWidth + trackLength, paintWidth-2, borderWidth-1);
		graphics.setColor(foreground);
		graphics.drawRect(paintX + 1, paintY + borderWidth + trackLength, paintWidth - 2, borderWidth - 2);
		try {
			graphics.drawImage(Fonts.arrowDown, paintX + ((width-textWidth)/2), paintY + borderWidth + trackLength);
			graphics.drawImage(Fonts.arrowUp, paintX + ((width-textWidth)/2), paintY);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		graphics.setColor(endColor);
		graphics.drawRect(paintX, paintY, paintWidth, paintHeight - 1);
	}
	
	public final int dragAt(int localX, int localY) {
		if ((boundsX <= localX)
				&& ((boundsX + preferredWidth) >= localX)
				&& (boundsY <= localY)
				&& ((boundsY + preferredHeight) >= localY)) {
			// Both ends are strict, so a click exactly on the thumb's top or bottom edge is
			// treated as a track click.
			if ((localY < (thumbOffset + thumbLength + borderWidth + paintY))
					&& (localY > (thumbOffset + borderWidth + paintY))) {
				dragged = true;
				thumbPressed = true;
				return 1;
			}
			if (noScroll) {
				return 1;
			}
			if (localY > (paintY + borderWidth + trackLength)) {
				// below the track: scroll down
				owner.processKey(204, false);
				scrollPosition = scrollPosition;
			} else {
				if (localY < (paintY + borderWidth)) {
					// above the track: scroll up
					owner.processKey(203, false);
					scrollPosition = scrollPosition;
				} else if (itemBased) {
					// For example, a click 50 pixels into a 200 pixel track with 40 visible items
					// selects index 50*40/200 = 10.
					int clickedIndex = ((localY - paintY - borderWidth)
							* visibleItems / trackLength);
					model.setCurrentIndex(clickedIndex);
				} else {
					owner.scrollOffset = (localY - paintY - borderWidth)
							* model.preferredHeight / trackLength;
				}
			}
			// Pixel-based scrolling keeps the owner's offset between 0 and the model height minus
			// the viewport; the upper bound is applied last.
			if (!itemBased) {
				if (owner.scrollOffset < 0) {
					owner.scrollOffset = 0;
				}
				if (owner.scrollOffset > (model.preferredHeight - viewportHeight)) {
					owner.scrollOffset = (model.preferredHeight - viewportHeight);
				}
			}
			// 1 means the event fell within the bar's bounds and is consumed, 0 that it was
			// outside.
			return 1;
		}
		return 0;
	}

	public final int pressAt(int localX, int localY) {
		if ((boundsX <= localX)
				&& ((boundsX + preferredWidth) >= localX)
				&& (boundsY <= localY)
				&& ((boundsY + preferredHeight) >= localY)) {
			// A press only marks state; scrolling happens on drag or release.
			if ((localY < (thumbOffset + thumbLength + borderWidth + paintY))
					&& (localY > (thumbOffset + borderWidth + paintY))) {
				thumbPressed = true;
			}
			dragged = true;
			return 1;
		}
		return 0;
	}

	public final int releaseAt(int pointerX, int pointerY) {
		if ((boundsX <= pointerX)
				&& ((boundsX + preferredWidth) >= pointerX)
				&& (boundsY <= pointerY)
				&& ((boundsY + preferredHeight) >= pointerY)) {
			dragged = false;
			thumbPressed = false;
			// Releasing on the thumb ends the press without moving anything.
			if ((pointerY < (thumbOffset + thumbLength + borderWidth + paintY))
					&& (pointerY > (thumbOffset + borderWidth + paintY))) {
				return 1;
			}
			if (noScroll) {
				return 1;
			}
			if (pointerY > (paintY + borderWidth + trackLength)) {
				// below the track: scroll down
				owner.processKey(204, false);
				scrollPosition = scrollPosition;
			} else {
				if (pointerY < (paintY + borderWidth)) {
					// above the track: scroll up
					owner.processKey(203, false);
					scrollPosition = scrollPosition;
				} else if (itemBased) {
					int clickedIndex = ((pointerY - paintY - borderWidth)
							* visibleItems / trackLength);
					model.setCurrentIndex(clickedIndex);						
				} else {
					owner.scrollOffset = (pointerY - paintY - borderWidth)
							* model.preferredHeight / trackLength;
				}
			}
			if (!itemBased) {
				if (owner.scrollOffset < 0) {
					owner.scrollOffset = 0;
				}
				if (owner.scrollOffset > (model.preferredHeight - viewportHeight)) {
					owner.scrollOffset = (model.preferredHeight - viewportHeight);
				}
			}
			return 1;
		}
		return 0;
	}

	/**
	 * Values take effect for the thumb length only at the next layout, and for the thumb offset at
	 * the next paint.
	 */
	public final void setScrollState(int visibleItems, int totalItems,
			int offset) {
		this.scrollPosition = offset;
		this.dragStart = 0;
		this.totalItems = totalItems;
		this.visibleItems = visibleItems;
		itemBased = true;
	}
}

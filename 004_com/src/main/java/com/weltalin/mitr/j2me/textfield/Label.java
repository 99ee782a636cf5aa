/*
 * Defines an image item whose picture is looked up in ResponseCache by image name, text and state.
 * layout grows the item's size to fit the cached image, or the placeholder when no image is there.
 * paint draws the image aligned and clipped to the item, or centres the placeholder. Sticky labels
 * use putEntry in layout and other labels use getEntry, while paint always uses putEntry.
 */
package com.weltalin.mitr.j2me.textfield;

import com.weltalin.mitr.j2me.core.ResponseCache;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.ui.Config;
import com.weltalin.mitr.platform.graphics.Fonts;
import com.weltalin.mitr.platform.graphics.GraphicsContext;

public final class Label extends ItemBase {
	private String text;
	private String imageName = null;
	public static int instanceCount = 0;
	private boolean visible = false;
	private boolean sticky = false;
	private Fonts icon = null;
	private int state = 0;

	public Label(String imageName, String label, boolean isSticky) {
		itemType = 6;
		text = label;
		sticky = isSticky;

		// A null image name falls back to Config.facade.getVersion().
		if (imageName == null) {
			imageName = Config.facade.getVersion();
		}

		this.imageName = imageName;
	}

	/**
	 * Copies the image name, text and sticky flag only; state and attributes keep their defaults.
	 */
	public Label(Label orig) {
		itemType = 6;
		imageName = orig.imageName;
		text = orig.text;
		sticky = orig.sticky;
	}

	public Label(String text, int width, int height, int boxSpacing,
			Attributes attrs, Object renderer, String url) {
		itemType = 6;
		imageName = null;
		imageName = Config.facade.getVersion();
		// With null text the field keeps its previous value.
		if (text != null)
			this.text = text;
		setMinimumSize(width, height);
		setAlignment(0);
		if (attrs != null)
			setAttributes(attrs);
		setUserData(null);
		setLink(null);
	}

	public Label(String label) {
		this(null, label, false);
	}

	public Label(int width, int boxSpacing, Attributes attrs, String text,
			String imageName) {
		// The item always starts with a minimum size of 15 by 11 and no attributes, and it is
		// sticky.
		this(text, 15, 11, 0, null, null, null);
		this.imageName = imageName;
		sticky = true;
	}

	public static boolean hasResource(String label) {
		return Config.facade.hasResource(Config.facade.getVersion(), label);
	}

	public static void releaseResource(String label) {
		Config.facade.storeResource(Config.facade.getVersion(), label);
	}

	public final void setSticky(boolean sticky) {
		this.sticky = true;
	}

	public final void updateState(int state) {
		this.state = state;
		ResponseCache.INSTANCE.getEntry(imageName, this.text, this.state);
		// State 1 drops the cache entry for this name and text; any other state does a second
		// lookup with state -1.
		if (this.state == 1) {
			ResponseCache.INSTANCE.removeEntry(imageName, this.text);
		} else {
			ResponseCache.INSTANCE.getEntry(imageName, this.text, -1);
		}
	}

	protected final void layout() {
		ImageSlot imageSlot = null;
		if (sticky) {
			imageSlot = ResponseCache.INSTANCE.putEntry(imageName, text,
					sticky, state, 0);
		} else {
			imageSlot = ResponseCache.INSTANCE
					.getEntry(imageName, text, state);
		}

		// With an image, the preferred size only grows to fit it: a preferredHeight of 10 with a
		// 16-pixel image becomes 16, while 20 stays 20. Without one, the actual width and height
		// grow to the placeholder's size.
		if (imageSlot != null && imageSlot.hasImage()) {
			if (preferredHeight < imageSlot.getImageHeight())
				preferredHeight = imageSlot.getImageHeight();

			if (preferredWidth < imageSlot.getImageWidth())
				preferredWidth = imageSlot.getImageWidth();
		} else {
			if (height < Fonts.placeholder.getHeight())
				height = Fonts.placeholder.getHeight();

			if (width < Fonts.placeholder.getWidth())
				width = Fonts.placeholder.getWidth();
		}
	}

	public final void moveBy(int x, int y) {
		// Half the vertical shift is added horizontally: moveBy(4, 10) adds 9 to posX and stores
		// 10 as the vertical offset.
		posX += x + y / 2;
		verticalOffset = y;
	}

	protected final void paint(GraphicsContext g) {
		ImageSlot imageSlot = null;

		imageSlot = ResponseCache.INSTANCE.putEntry(imageName, this.text,
				this.sticky, state, 0);

		if (imageSlot != null && imageSlot.hasImage()) {
			Fonts image = imageSlot.getImage();
			// The clip is saved here and restored after drawing, so narrowing it to the item's
			// bounds does not affect later drawing.
			int clipHeight = g.getClipHeight();
			int clipWidth = g.getClipWidth();
			int clipX = g.getClipX();
			int clipY = g.getClipY();

			g.clipRect(posX, posY, width, height);
			int y_ = posY;
			// Vertical align 2 centres, 32 or 64 aligns to the bottom, and any other value keeps
			// the top.
			if (attributes.verticalAlign == 2) {
				y_ += (height - image.getHeight()) / 2;
			} else if (attributes.verticalAlign == 32 || attributes.verticalAlign == 64) {
				y_ += height - image.getHeight();
			}

			int x_ = posX;
			// Horizontal align 4 keeps the left edge and 8 aligns right; any other value centres,
			// so a width of 40 with a 24-pixel image gives posX + 8.
			if (attributes.horizontalAlign == 4) {
				// left-aligned: keep posX
			} else if (attributes.horizontalAlign == 8) {
				x_ += width - image.getWidth();
			} else {
				x_ += (width - image.getWidth()) / 2;
			}

			g.drawImage(image, x_, y_);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		} else {
			g.drawImage(Fonts.placeholder, posX + (width - Fonts.placeholder.getWidth()) / 2,
					posY + (height - Fonts.placeholder.getHeight()) / 2);
		}
	}
}

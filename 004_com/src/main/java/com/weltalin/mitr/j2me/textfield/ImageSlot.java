/*
 * Holds an optional image with public flags and a dirty marker. The constructor ignores its
 * arguments, and the size getters need an image, so callers check hasImage first.
 */
package com.weltalin.mitr.j2me.textfield;

import com.weltalin.mitr.platform.graphics.Fonts;

public final class ImageSlot {
	private Fonts image;
	public int flags;
	public boolean dirty = false;

	public ImageSlot(String id, String type) {
	}

	public final boolean hasImage() {
		return image != null ? true : false;
	}

	public final void setImage(Fonts img) {
		image = img;
	}

	public final int getImageHeight() {
		return image.getHeight();
	}

	public final int getImageWidth() {
		return image.getWidth();
	}

	public final Fonts getImage() {
		return image;
	}
}

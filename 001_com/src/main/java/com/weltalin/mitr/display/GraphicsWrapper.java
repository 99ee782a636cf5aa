/*
 * Thin wrapper over a MIDP Graphics that forwards drawing, clipping, colour, font and translation
 * calls, taking images and fonts from the wrapper types' fields. beginOffscreen redirects all
 * later calls to a shared off-screen image. endOffscreen then paints that image, rotated 270
 * degrees, onto the Graphics that was current before.
 */
package com.weltalin.mitr.display;

import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.platform.graphics.Fonts;
import com.weltalin.mitr.platform.graphics.Fonts2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GraphicsWrapper {
	private Graphics graphics;

	private Graphics savedGraphics;

	/**
	 * This field is static, so every wrapper shares one buffer and it persists between calls.
	 */
	private static Image temporaryBuffer;

	public GraphicsWrapper(Graphics g) {
		this.graphics = g;
	}

	public final int getTranslateX() {
		return this.graphics.getTranslateX();
	}

	public final int getTranslateY() {
		return this.graphics.getTranslateY();
	}

	public final void translate(int x, int y) {
		this.graphics.translate(x, y);
	}

	public final void setColor(int clr) {
		this.graphics.setColor(clr);
	}

	public final void fillRect(int x, int y, int width, int height) {
		this.graphics.fillRect(x, y, width, height);
	}

	public final int getClipHeight() {
		return this.graphics.getClipHeight();
	}

	public final int getClipWidth() {
		return this.graphics.getClipWidth();
	}

	public final int getClipX() {
		return this.graphics.getClipX();
	}

	public final int getClipY() {
		return this.graphics.getClipY();
	}

	public final void setClip(int x, int y, int width, int height) {
		this.graphics.setClip(x, y, width, height);
	}

	public final void clipRect(int x, int y, int width, int height) {
		this.graphics.clipRect(x, y, width, height);
	}

	public final void drawRect(int x, int y, int width, int height) {
		this.graphics.drawRect(x, y, width, height);
	}

	public final void drawTextTopLeft(String text, int x, int y) {
		this.graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final int getColor() {
		return this.graphics.getColor();
	}

	public final void drawTextDefault(String text, int x, int y) {
		// MIDP treats anchor 0 as TOP|LEFT, so this draws the same way as drawTextTopLeft.
		this.graphics.drawString(text, x, y, 0);
	}

	public final void drawImage(Fonts img, int x, int y) {
		this.graphics.drawImage(img.image, x, y, Graphics.TOP | Graphics.LEFT);

	}

	public final void drawFrameImage(ImageWidget img, int x, int y) {
		this.graphics.drawImage(img.image.image, x, y, Graphics.TOP | Graphics.LEFT);

	}

	public final void setFont(Fonts2 font) {
		this.graphics.setFont(font.font);
	}

	/**
	 * Reuses the shared buffer unless one dimension differs from the request, in which case a new one
	 * is made.
	 */
	public final void beginOffscreen(int width, int height) {
		// Example: a 240x320 buffer is reused for a 240x320 request but replaced for 320x240. The
		// image is replaced even when drawing is already redirected to it.
		if (((temporaryBuffer == null)
				|| (temporaryBuffer.getWidth() != width) || (temporaryBuffer
				.getHeight() != height))) {
			temporaryBuffer = Image.createImage(width, height);
		}
		// When drawing is already redirected, the first saved target is kept so endOffscreen still
		// paints onto the original Graphics.
		if (savedGraphics != null) {
			return;
		}
		savedGraphics = graphics;
		graphics = temporaryBuffer.getGraphics();
	}

	public final void endOffscreen() {
		if (savedGraphics != null) {
			// Does nothing unless beginOffscreen ran. Both fields are left as they are afterwards,
			// so later calls keep drawing into the buffer.
			Sprite sprite = new Sprite(temporaryBuffer);
			sprite.setTransform(Sprite.TRANS_ROT270);
			// The turn is taken about the sprite's reference pixel. Moving down by the buffer
			// width minus one, the span the width covers after turning, sets where the frame
			// lands.
			sprite.move(0, (temporaryBuffer.getWidth() - 1));
			sprite.paint(savedGraphics);
		}
	}
}

/*
 * Builds a dialog group that holds an optional type icon above a text frame, plus an optional
 * soft-key menu made from the message and title strings. setContent and setType only store values
 * that init reads, so both must be called before init. init rebuilds the children, creates the
 * menu only while visible and marks the dialog modal. layoutContent centres the icon and frame
 * inside the box and places the menu below it. Key codes 101 and 102, and pointer releases in the
 * menu strip, are forwarded to the menu and clear modal.
 */
package com.weltalin.mitr.j2me.textfield;

import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.ui.SoftKeyLabels;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;

import unnamed.RequestDefaults;

public final class AlertDialog extends ItemGroup {
	public boolean modal = false;
	private boolean visible = true;
	private String message = "";
	private String title = SoftKeyLabels.dismissLabel;
	private ContextMenu player;
	private Attributes listener = null;
	private int type = 0;
	private ImageWidget icon = null;
	private TextComponent frame = null;

	/**
	 * The message and title are replaced only when at least one of them is non-null, and a null
	 * one then becomes the empty string; with both null the earlier strings stay. The listener is
	 * replaced every time, even with null.
	 */
	public final void setContent(boolean visible, Attributes listener,
			String message, String title) {
		this.visible = visible;
		if (message != null || title != null) {
			this.message = message == null ? "" : message;
			this.title = title == null ? "" : title;
		}
		this.listener = listener;
	}

	public final void setType(int type) {
		this.type = type;
	}

	/**
	 * The frame gets its own Attributes object copied from style, so zeroing style's spacing and
	 * padding at the end of this method leaves the frame's values unchanged.
	 */
	public final void init(String resource) {
		Attributes uu = null;
		if (style != null) {
			uu = new Attributes();
			uu.backgroundColor = style.backgroundColor;
			uu.textColor = style.textColor;
			uu.borderColor = style.borderColor;
			uu.focusColor = style.focusColor;
			uu.focusTextColor = style.focusTextColor;
			uu.fontSize = style.fontSize;
			uu.paddingLeft = style.paddingLeft;
			uu.paddingRight = style.paddingRight;
			uu.paddingTop = style.paddingTop;
			uu.paddingBottom = style.paddingBottom;
			uu.paddingRight = style.paddingRight;
			uu.paddingLeft = style.paddingLeft;
			uu.paddingTop = style.paddingTop;
			uu.paddingBottom = style.paddingBottom;
			uu.borderWidth = style.borderWidth;
			uu.horizontalAlign = style.horizontalAlign;
			uu.itemSpacing = style.itemSpacing;
			uu.backgroundImage = style.backgroundImage;
			uu.backgroundTiling = style.backgroundTiling;
			uu.focusBorderColor = style.focusBorderColor;
			uu.fontStyle = style.fontStyle;
			uu.lineSpacing = style.lineSpacing;
			uu.verticalAlign = style.verticalAlign;
		} else
			uu = new RequestDefaults();

		frame = new TextComponent(resource, -100, 10, 2, uu, null, null, true);
		Widget item = frame;

		// keep the original attributes across clearing the children
		Attributes uuu = style;
		clearItems();
		style = uuu;
		modal = true;

		String str = null;
		// Only types 1 to 4 select an icon; any other value, including the default 0, adds just
		// the frame.
		switch (type) {
		case 1:
			str = "info.png";
			break;
		case 2:
			str = "question.png";
			break;
		case 3:
			str = "warning.png";
			break;
		case 4:
			str = "error.png";
			break;
		}

		if (str != null) {
			this.icon = new ImageWidget("components", str, true);
			this.icon.setAlignment(2);
			this.icon.setTransparent(true);
			addChild(this.icon);
		}

		// The frame is added after the icon, so it follows the icon in the group's child order.
		addChild(item);

		if (this.visible) {
			this.player = new ContextMenu(new StringValue(this.message),
					this.title);
			// The menu is dismissed right after it is built and is styled with the listener's
			// attributes, or with defaults when there is none.
			this.player.dismiss();
			this.player.setStyle(listener != null ? listener : new RequestDefaults());
		}

		// Runs after the children are built, so only the group's own spacing and side padding are
		// zeroed. Nothing is zeroed when there is no style.
		if (style != null)
			style.itemSpacing = style.paddingLeft = style.paddingRight = 0;
	}

	protected final void layoutContent() {
		// The widget's x and y serve as the content width and height here.
		int contentW = x;
		int contentH = y;

		// The menu sits below the content, sized like the page's menu bar, or full screen width by 20
		// when that is null.
		if (this.player != null) {
			this.player.setPosition(0, drawY + drawHeight);
			this.player.setSize(owner != null && owner.menu != null ? owner.menu.x : Widget.viewWidth,
					owner != null && owner.menu != null ? owner.menu.y : 20);
			this.player.measureHeight(contentW);
		}

		// The combined icon and frame height is used to centre the pair. For example, contentH
		// 100, icon 20 and frame 40 give pos = drawY + 30 + 20 = drawY + 50.
		int bodyHeight = (this.icon != null ? this.icon.measureHeight(contentW) : 0)
				+ frame.measureHeight(contentW);
		int frameHeight = frame.measureHeight(contentW);

		int pos = drawY + (contentH - bodyHeight) / 2
				+ (this.icon != null ? this.icon.measureHeight(contentW) : 0);
		// Clamping keeps the frame's bottom inside the box. The icon check below wins if both
		// apply: with drawY 0, height 100, icon 20 and frame 90, pos goes from 15 to 10, iconY -10
		// becomes 0, and pos ends at 20.
		if (pos + frameHeight > drawY + drawHeight) {
			pos = drawY + drawHeight - frameHeight;
		}

		int iconY = pos - (this.icon != null ? this.icon.measureHeight(contentW) : 0);
		if (iconY < drawY) {
			iconY = drawY;
			pos = drawY + (this.icon != null ? this.icon.measureHeight(contentW) : 0);
		}

		// Icon and frame positions are set after the group's layout so they override it. The
		// dialog keeps its full box rather than shrinking to the flowed children.
		int boxHeight = drawHeight;
		super.layoutContent();
		drawHeight = boxHeight;

		int itemX;
		if (this.icon != null) {
			// The icon is centred horizontally, while the frame always starts at x 0.
			itemX = (contentW - this.icon.getWidth()) / 2;
			this.icon.setPosition(itemX, iconY);
		}

		frame.setPosition(0, pos);
	}

	protected final void paintContent(GraphicsWrapper g) {
		// The menu is drawn after the children so it lies over them, and it takes the dialog's
		// current owner before each render.
		super.paintContent(g);
		if (this.visible) {
			this.player.owner = owner;
			this.player.render(g);
		}
	}

	/**
	 * Key 102 needs a non-empty title and key 101 a non-empty message. The method returns 1 for
	 * every key, visible or not.
	 */
	public final int handleKey(int key) {
		if (this.visible) {
			if ((key == 102) && (this.title != null) && (this.title.length() > 0)) {
				this.modal = false;

				this.owner.needsRepaint = true;
				this.player.handleKey(102);
			} else if ((key == 101) && (this.message != null)
					&& (this.message.length() > 0)) {
				this.modal = false;

				this.owner.needsRepaint = true;
				this.player.handleKey(101);
			}
		}
		return 1;
	}

	public final int pointerPressed(int px, int py) {
		// While visible, every press returns 1 whatever its position.
		if (!this.visible)
			return 0;
		return 1;
	}

	public final int pointerReleased(int px, int py) {
		if (!this.visible)
			return 0;

		// The hit area spans the dialog's width and its height plus the menu's height. Only a
		// release below drawHeight, in the menu strip, sends a key: the right half sends 102 and
		// the left half 101. For example, with posX 0 and x 240, px 120 or more sends 102.
		if ((posX <= px) && (posX + x >= px)) {
			if ((posY <= py)
					&& (posY + y + this.player.y >= py)) {
				if (py > posY + drawHeight) {
					if (posX + x / 2 <= px)
						handleKey(102);
					else
						handleKey(101);
				}
				return 1;
			}
		}

		return 0;
	}
}

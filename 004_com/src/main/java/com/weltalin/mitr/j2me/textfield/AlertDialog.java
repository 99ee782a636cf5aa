package com.weltalin.mitr.j2me.textfield;

import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.ui.SoftKeyLabels;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.platform.graphics.GraphicsContext;

import unnamed.RequestDefaults;

public final class AlertDialog extends ItemGroup {
	public boolean modal = false;
	private boolean visible = true;
	private String message = "";
	private String title = SoftKeyLabels.dismissLabel;
	private ContextMenu player;
	private Attributes listener = null;
	private int type = 0;
	private Label icon = null;
	private TextComponent frame = null;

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
	 * Builds the children: the text frame, an optional icon chosen by type, and a menu when
	 * visible. The style is copied so the frame gets its own Attributes.
	 */
	public final void init(String resource) {
		Attributes uu = null;
		if (attributes != null) {
			uu = new Attributes();
			uu.backgroundColor = attributes.backgroundColor;
			uu.textColor = attributes.textColor;
			uu.borderColor = attributes.borderColor;
			uu.focusColor = attributes.focusColor;
			uu.focusTextColor = attributes.focusTextColor;
			uu.font = attributes.font;
			uu.paddingLeft = attributes.paddingLeft;
			uu.paddingRight = attributes.paddingRight;
			uu.paddingTop = attributes.paddingTop;
			uu.paddingBottom = attributes.paddingBottom;
			uu.marginRight = attributes.marginRight;
			uu.marginLeft = attributes.marginLeft;
			uu.marginTop = attributes.marginTop;
			uu.marginBottom = attributes.marginBottom;
			uu.borderWidth = attributes.borderWidth;
			uu.horizontalAlign = attributes.horizontalAlign;
			uu.spacing = attributes.spacing;
			uu.backgroundImage = attributes.backgroundImage;
			uu.borderStyle = attributes.borderStyle;
			uu.shadowColor = attributes.shadowColor;
			uu.textStyle = attributes.textStyle;
			uu.wrapText = attributes.wrapText;
			uu.verticalAlign = attributes.verticalAlign;
		} else
			uu = new RequestDefaults();

		frame = new TextComponent(resource, -100, 10, 2, uu, null, null, true);
		ItemBase item = frame;

		// keep the original attributes across clearing the children
		Attributes uuu = attributes;
		clearItems();
		attributes = uuu;
		modal = true;

		String str = null;
		// Types 1 to 4 select an icon; any other value shows no icon.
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
			this.icon = new Label("components", str, true);
			this.icon.setAlignment(2);
			this.icon.setFixed(true);
			addChild(this.icon);
		}

		addChild(item);

		// The menu is created only here and only when visible. paint, handleKey and
		// dispatchRelease use it whenever visible is true, so init must run after visible is set.
		if (this.visible) {
			this.player = new ContextMenu(new StringValue(this.message),
					this.title);
			this.player.activate();
			this.player.setAttributes(listener != null ? listener : new RequestDefaults());
		}

		// Runs after the children are built, so only the group's own spacing and side padding are
		// zeroed. attributes must be non-null here.
		attributes.spacing = attributes.paddingLeft = attributes.paddingRight = 0;
	}

	public final void layout() {
		int contentW = width;
		int contentH = height;

		// The menu sits below the content, sized from screen.menuSize, or full screen width by 20
		// when that is null.
		if (this.player != null) {
			this.player.setPosition(0, contentTop + contentHeight);
			this.player.setSize(screen.menuSize != null ? screen.menuSize.x : screenWidth,
					screen.menuSize != null ? screen.menuSize.y : 20);
			this.player.measureHeight(contentW);
		}

		// The combined icon and frame height is used to centre the pair. For example, contentH
		// 100, icon 20 and frame 40 give pos = contentTop + 30 + 20 = contentTop + 50.
		int bodyHeight = (this.icon != null ? this.icon.measureHeight(contentW) : 0)
				+ frame.measureHeight(contentW);
		int frameHeight = frame.measureHeight(contentW);

		int pos = contentTop + (contentH - bodyHeight) / 2
				+ (this.icon != null ? this.icon.measureHeight(contentW) : 0);
		// Keeps the frame above the content bottom, then keeps the icon below the content top.
		// When both apply, the top clamp wins.
		if (pos + frameHeight > contentTop + contentHeight) {
			pos = contentTop + contentHeight - frameHeight;
		}

		int iconY = pos - (this.icon != null ? this.icon.measureHeight(contentW) : 0);
		if (iconY < contentTop) {
			iconY = contentTop;
			pos = contentTop + (this.icon != null ? this.icon.measureHeight(contentW) : 0);
		}

		// Icon and frame positions are set after super.layout so they override the group's layout.
		super.layout();

		int itemX;
		if (this.icon != null) {
			itemX = (contentW - this.icon.getWidth()) / 2;
			this.icon.setPosition(itemX, iconY);
		}

		frame.setPosition(0, pos);
	}

	public final void paint(GraphicsContext g) {
		super.paint(g);
		if (this.visible) {
			this.player.screen = screen;
			this.player.draw(g);
		}
	}

	public final int handleKey(int key) {
		if (this.visible) {
			// Key 102 acts only with a non-empty title and 101 only with a non-empty message. The
			// key is always reported as handled.
			if ((key == 102) && (this.title != null) && (this.title.length() > 0)) {
				this.modal = false;

				this.screen.needsRepaint = true;
				this.player.handleKey(102);
			} else if ((key == 101) && (this.message != null)
					&& (this.message.length() > 0)) {
				this.modal = false;

				this.screen.needsRepaint = true;
				this.player.handleKey(101);
			}
		}
		return 1;
	}

	public final int dispatchPress(int px, int py) {
		if (!this.visible)
			return 0;
		return 1;
	}

	public final int dispatchRelease(int px, int py) {
		if (!this.visible)
			return 0;

		// The hit area extends over the menu below the dialog. A release below content plus title
		// maps the right half to 102 and the left half to 101.
		if ((posX <= px) && (posX + width >= px)) {
			if ((posY <= py)
					&& (posY + height + this.player.height >= py)) {
				if (py > contentHeight + titleHeight) {
					if ((posX + width) / 2 <= px)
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

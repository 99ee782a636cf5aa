package tallafen;

import com.weltalin.mitr.j2me.ui.Page;

/**
 * Layout of the food legend popup and its Continue button, taken from the screen size when the
 * popup is first built.
 */
final class PopupConfig {

	static int rowHeight;
	static int contentWidth;
	static int contentX;
	static int contentY;
	static int dividerX;
	static int continueWidth;
	static int continueHeight;
	static int continueX;
	static int continueY;

	static {
		int width = Page.getWidth();
		int height = Page.getHeight();
		// Screens narrower than 240 pixels get 16-pixel rows, wider ones 24.
		rowHeight = width < 240 ? 16 : 24;
		contentWidth = width - 8;
		contentX = 4;
		contentY = height / 4;
		dividerX = rowHeight + 2;
		continueWidth = width / 3;
		continueHeight = rowHeight;
		// Centred: on a 240-wide screen the button is 80 wide at x 80.
		continueX = (width - continueWidth) / 2;
		// Five rows below the content top; on 240x320 contentY is 80 and continueY is 80 + 24 * 5
		// = 200.
		continueY = contentY + rowHeight * 5;
	}
}

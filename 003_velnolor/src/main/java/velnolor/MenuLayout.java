/*
 * Computes the pixel sizes and positions that the game's screens read as public static fields: the
 * grid shape and its square cells, the stacked start and in-game menu buttons, the centred popups
 * and dialogs, and the settings, help, about and credits panels. Every value is derived from
 * Page.getWidth and Page.getHeight. The constructor must run before any screen reads these fields,
 * and each new construction overwrites them all with values for the current screen size.
 */
package velnolor;

import com.weltalin.mitr.j2me.ui.Page;

/**
 * Layout sizes and positions of every screen, worked out once from the screen size when the menu
 * screen is first built. The grid is 13 rows of 12 cells read row by row, or 12 rows of 13 read
 * transposed on the screens PuzzleScreen.startNewGame reads that way.
 */
public final class MenuLayout {
	/**
	 * These fields are static and shared, read directly by other classes, and stay 0 until a
	 * MenuLayout has been constructed.
	 */
	public static int GRID_ROWS, GRID_COLS, CELL_WIDTH, CELL_HEIGHT;
	public static int BUTTON_WIDTH, BUTTON_HEIGHT, BUTTON_ROW_HEIGHT, BUTTON_ROW_OFFSET, FOCUS_PADDING;
	public static int BLOCK_BG_HEIGHT, BOTTOM_PANEL_HEIGHT, STATUS_BAR_HEIGHT;
	public static int ACTION_BUTTON_WIDTH, ACTION_BUTTON_HEIGHT, INPUT_BOX_PADDING;
	public static int WIN_POPUP_PADDING, WIN_BUTTON_ROW_MARGIN, WIN_INFO_WIDTH, CONGRATS_HEIGHT, BANNER_HEIGHT;
	public static int LOST_POPUP_PADDING, LOST_BUTTON_ROW_MARGIN, LOST_INFO_OFFSET;
	public static int NAME_POPUP_PADDING, PHONE_POPUP_PADDING, SENT_POPUP_PADDING;
	public static int POPUP_WIDTH, POPUP_HEIGHT, POPUP_PADDING, GAME_NO_POPUP_LEFT, GAME_NO_POPUP_TOP;
	public static int RESUME_X, RESUME_Y, NEW_GAME_X, NEW_GAME_Y, GAME_NUMBER_X, GAME_NUMBER_Y, SETTINGS_X, SETTINGS_Y;
	public static int HELP_X, HELP_Y, ABOUT_X, ABOUT_Y, EXIT_X, EXIT_Y;
	public static int newGameX, newGameY, gameNoX, gameNoY, settingsX, settingsY, helpX, helpY, aboutX, aboutY, exitX, exitY;
	public static int buttonWidth, buttonHeight, middleX, middleY, arrowWidth, arrowHeight;
	public static int upperArrowX, upperArrowY, downArrowX, downArrowY;
	public static int dialogButtonWidth, dialogButtonHeight, dialogPadding, dialogShade;
	public static int dialogRowHeight, descriptionPadding, iconHeight, separatorOffset;
	public static int menuBarHeight, headerHeight, messageSpacing, rootPaddingTop, rootPaddingBottom;
	public static int movesIconWidth, bestMovesWidth, bottomMargin;
	public static int settingsTitleOffset, settingsIconOffset, helpTitleOffset, helpIconOffset, aboutTitleOffset, aboutIconOffset;
	public static int rowPadding, radioButtonWidth, saveRowMargin, saveRowHeight, saveButtonWidth;
	public static int creditIconWidth, creditRowHeight, creditsPanelBorder, creditsPanelSpacing;

	public MenuLayout(Page scene) {
		int w = Page.getWidth();
		int h = Page.getHeight();
		// Screens at least 176 pixels wide use the larger fixed sizes below, such as a 20-pixel
		// status bar and 70 by 30 menu buttons.
		boolean large = w >= 176;
		// Row by row on 129..176 wide screens taller than 208 and on 177..240 wide screens,
		// transposed everywhere else (see PuzzleScreen.startNewGame).
		boolean rowWise = (w > 128 && w <= 176 && h > 208) || (w > 176 && w <= 240);
		// Example: 240 by 320 counts as row-wise and gets 13 rows of 12, while 320 by 240 does not
		// and gets 12 rows of 13.
		GRID_ROWS = rowWise ? 13 : 12;
		GRID_COLS = rowWise ? 12 : 13;

		STATUS_BAR_HEIGHT = large ? 20 : 16;
		menuBarHeight = STATUS_BAR_HEIGHT;
		FOCUS_PADDING = 2;
		BUTTON_ROW_OFFSET = 4;
		// Buttons are square: an eighth of the width or a seventh of the height under the menu
		// bar, less 4. At 240 by 320 that is min(26, 38) = 26, so a button row is 28 and the
		// bottom panel is 42.
		BUTTON_WIDTH = Math.min(w / 8 - 4, (h - menuBarHeight) / 7 - 4);
		BUTTON_HEIGHT = BUTTON_WIDTH;
		BUTTON_ROW_HEIGHT = BUTTON_HEIGHT + FOCUS_PADDING;
		BLOCK_BG_HEIGHT = BUTTON_ROW_HEIGHT + 4 + BUTTON_ROW_OFFSET + 4;
		BOTTOM_PANEL_HEIGHT = BLOCK_BG_HEIGHT + 2;
		// Cells are square: the narrower of the width share and the height share.
		int gridWidth = (w >= 320 ? 270 : w) - 12;
		int gridHeight = h - STATUS_BAR_HEIGHT - (w >= 320 ? 6 : BOTTOM_PANEL_HEIGHT + 4);
		// At 240 by 320 the grid area is 228 by 254, so the cell is min(228/12, 254/13) = 19. At
		// 320 by 240 the width is capped at 270 and no bottom panel is reserved, giving
		// min(258/13, 214/12) = 17.
		CELL_WIDTH = Math.min(gridWidth / GRID_COLS, gridHeight / GRID_ROWS);
		CELL_HEIGHT = CELL_WIDTH;

		ACTION_BUTTON_WIDTH = w / 2 - 10;
		ACTION_BUTTON_HEIGHT = large ? 30 : 20;
		INPUT_BOX_PADDING = w / 8;
		WIN_POPUP_PADDING = h / 6;
		LOST_POPUP_PADDING = h / 6;
		NAME_POPUP_PADDING = h / 4;
		PHONE_POPUP_PADDING = h / 4;
		SENT_POPUP_PADDING = h / 3;
		// Centres an action button: at width 240 it is 110 wide with 65 on each side.
		WIN_BUTTON_ROW_MARGIN = (w - ACTION_BUTTON_WIDTH) / 2;
		LOST_BUTTON_ROW_MARGIN = WIN_BUTTON_ROW_MARGIN;
		WIN_INFO_WIDTH = w - ACTION_BUTTON_WIDTH - 10;
		CONGRATS_HEIGHT = large ? 40 : 26;
		BANNER_HEIGHT = 26;
		LOST_INFO_OFFSET = 0;
		POPUP_WIDTH = Math.min(w - 20, 140);
		POPUP_HEIGHT = 70;
		POPUP_PADDING = 10;
		// Centres the game-number popup; at width 128 it is 108 wide and 10 from the left.
		GAME_NO_POPUP_LEFT = (w - POPUP_WIDTH) / 2;
		GAME_NO_POPUP_TOP = (h - POPUP_HEIGHT) / 2;

		// Start menu (six buttons) and in-game menu (seven) stack their buttons on the left; the
		// caption of the focused button sits on the right between two arrows.
		buttonWidth = large ? 70 : 50;
		buttonHeight = large ? 30 : 20;
		// The spacing shrinks on short screens so that seven buttons fit below a 5-pixel top. At
		// 240 by 320 the step is min(36, 44) = 36, which puts the last in-game button at 221.
		int step = Math.min(buttonHeight + 6, (h - 10) / 7);
		newGameX = gameNoX = settingsX = helpX = aboutX = exitX = 5;
		newGameY = 5; gameNoY = newGameY + step; settingsY = gameNoY + step;
		helpY = settingsY + step; aboutY = helpY + step; exitY = aboutY + step;
		RESUME_X = NEW_GAME_X = GAME_NUMBER_X = SETTINGS_X = HELP_X = ABOUT_X = EXIT_X = 5;
		RESUME_Y = 5; NEW_GAME_Y = RESUME_Y + step; GAME_NUMBER_Y = NEW_GAME_Y + step;
		SETTINGS_Y = GAME_NUMBER_Y + step; HELP_Y = SETTINGS_Y + step; ABOUT_Y = HELP_Y + step; EXIT_Y = ABOUT_Y + step;
		// The caption column starts 155 from the right edge but never overlaps the buttons; at
		// width 240 this is max(80, 85) = 85. The arrows sit 4 pixels above and below an 80-pixel
		// caption band that starts at middleY.
		middleX = Math.max(buttonWidth + 10, w - 155);
		middleY = (h - 80) / 2;
		arrowWidth = 20;
		arrowHeight = 10;
		upperArrowX = downArrowX = middleX + 65;
		upperArrowY = middleY - arrowHeight - 4;
		downArrowY = middleY + 84;

		dialogButtonWidth = w / 2 - 10;
		dialogButtonHeight = buttonHeight;
		dialogPadding = (w - dialogButtonWidth) / 2;
		dialogShade = h / 3;

		dialogRowHeight = 30;
		descriptionPadding = 5;
		iconHeight = 30;
		separatorOffset = dialogRowHeight;
		headerHeight = 30;
		messageSpacing = 4;
		rootPaddingTop = h / 8;
		rootPaddingBottom = 6;
		movesIconWidth = 40;
		bestMovesWidth = w - movesIconWidth;
		bottomMargin = 5;
		settingsIconOffset = helpIconOffset = aboutIconOffset = 40;
		settingsTitleOffset = helpTitleOffset = aboutTitleOffset = w - 40;
		rowPadding = 10;
		radioButtonWidth = 30;
		saveButtonWidth = 80;
		saveRowHeight = 30;
		// Centres the save button: at width 240 it leaves 80 on each side.
		saveRowMargin = (w - saveButtonWidth) / 2;
		creditIconWidth = 40;
		creditRowHeight = 40;
		creditsPanelBorder = 4;
		creditsPanelSpacing = 5;
	}
}

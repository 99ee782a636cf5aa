/*
 * Holds layout sizes as public static fields that other classes read, and picks a set of them for
 * the screen size passed to the constructor. Construction therefore changes shared state: each
 * branch overwrites only the fields it lists and returns, so any field a branch skips keeps its
 * initializer value or whatever an earlier construction left there. The branch is chosen first by
 * width bracket (up to 128, 176, 208, 240, 320, 360, and above), then for some brackets by height
 * or by whether the screen is wider than tall. Two height cases call setInitialValues to restore
 * the defaults instead.
 */
package telmetra;

public final class ScreenLayout {

	// ****** Assign actual values in these from resource of specific Mobile
	// ****** Predefined Mobile are mentioned Below (can redefine for other also)

	public static int menuWidth = 95; 
	public static int menuHeight = 40;// iconFont
	/**
	 * From iconSize to textHeight these change only in the branches wider than 320, or back to
	 * these values in setInitialValues; a screen up to 320 wide reads them as they stand.
	 */
	public static int iconSize = 28;// iconFont
	public static int buttonWidth = 40;// iconFont
	public static int buttonGap = 27;// iconFont
	public static int labelWidth = 41;// iconFont
	public static int labelHeight = 30;// iconFont
	public static int rowHeight = 42;// iconFont
	public static int rowSpacing = 42;// iconFont
	public static int gapSmall = 27;// iconFont
	public static int cellHeight = 58;// iconFont
	public static int iconPadding = 19;// iconFont
	public static int bodyHeight = 54;// iconFont
	public static int bodyWidth = 50;// iconFont
	public static int borderWidth = 10;// iconFont
	public static int borderHeight = 10;// iconFont
	/**
	 * Read by MainMenuScreen to size each button and the gaps between them; 35 here, 53 in the two
	 * lower 360-wide height cases and 70 in both branches above 360.
	 */
	public static int itemWidth = 35;// iconFont
	public static int itemHeight = 35;// iconFont
	public static int textHeight = 21;// iconFont
	/**
	 * Landscape 320 and the short branch above 360 derive this from the height minus 5, e.g. 235
	 * for a 320x240 screen.
	 */
	public static int tileSize = 90;// Fullscr
	public static int tileGap = 10;// Fullscr
	public static int tileInset = 11;// Fullscr
	public static int offscreenX = -100;// Fullscr
	public static int originX = 0;// Fullscr
	public static int panelHeight = 66;// Fullscr
	public static int panelWidth = 66;// Fullscr
	public static int marginSmall = 16;// Fullscr
	/**
	 * Every branch that assigns this uses 2.
	 */
	public static int columns = 2;
	public static int highlightWidth = 132;
	public static int highlightHeight = 281;
	public static int lineHeight = 25;
	public static int pad = 64;
	public static int boxWidth = 220;
	public static int boxHeight = 44;
	/**
	 * In the tallest branch above 360 it follows tileSize: 162 + 88 = 250.
	 */
	public static int gridWidth = 140;// iconFont
	public static int gridHeight = 116;
	public static int cellPad = 28;

	public static int innerWidth = 92;
	public static int innerHeight = 129;
	public static int scoreWidth = 120;
	public static int scoreHeight = 297;
	public static int keyboardWidth = 120;
	public static int keyboardHeight = 251;
	public static int wordWidth = 140;
	public static int wordHeight = 199;
	public static int letterWidth = 115;
	public static int letterHeight = 196;
	public static int hintWidth = 150;
	public static int hintHeight = 196;
	public static int figureWidth = 118;
	public static int figureHeight = 157;
	public static int statusWidth = 143;
	public static int statusHeight = 157;
	/**
	 * auxSlot1 and auxSlot2 are assigned only from the 240-wide, 291-295 tall case upward;
	 * narrower brackets leave them as they are.
	 */
	public static int auxSlot1 = 176;
	public static int auxSlot2 = 130;
	public static int auxSlot3 = 74;
	public static int auxSlot4 = 145;
	public static int auxSlot5 = 281;
	// Keyboard screen (HangmanScreen), laid out for 240x320: bottoms are measured up from the
	// page bottom, above the menu bar, the keyboard and the word row.
	public static int letterSize = 18;
	/**
	 * The constructor never assigns the fields from letterSize down, so they keep these values on
	 * every screen size.
	 */
	public static int keysPerRow = 11;
	public static int firstRowBreak = 10;
	public static int keyPadWidth = -100;
	public static int keyPadHeight = 68;
	public static int keyboardLeft = 0;
	public static int keyboardBottom = 91;
	public static int wordRowBottom = 115;
	public static int boardWidth = 146;
	public static int boardHeight = 29;
	public static int boardBottom = 148;
	public static int cutBoardWidth = 50;
	public static int cutBoardHeight = 13;
	public static int cutBoardLeft = 141;
	public static int cutBoardBottom = 142;
	public static int standWidth = 10;
	public static int standHeight = 10;
	public static int standLeft = 154;
	public static int standBottom = 259;
	public static int ropeWidth = 11;
	public static int ropeHeight = 22;
	public static int ropeLeft = 162;
	public static int ropeBottom = 248;
	public static int faceWidth = 10;
	public static int faceHeight = 10;
	public static int faceLeft = 154;
	public static int faceBottom = 227;
	public static int bodyLeft = 167;
	public static int bodyBottom = 190;
	public static int leftHandWidth = 10;
	public static int leftHandHeight = 10;
	public static int leftHandLeft = 149;
	public static int leftHandBottom = 187;
	public static int rightHandWidth = 10;
	public static int rightHandHeight = 10;
	public static int rightHandLeft = 174;
	public static int rightHandBottom = 187;
	public static int leftLegWidth = 10;
	public static int leftLegHeight = 10;
	public static int leftLegLeft = 150;
	public static int leftLegBottom = 159;
	public static int rightLegWidth = 10;
	public static int rightLegHeight = 10;
	public static int rightLegLeft = 168;
	public static int rightLegBottom = 159;
	public static int dropOffset = 10;
	public static int faceDropOffset = 14;
	public static int ropeLineLeft = 166;
	public static int ropeLineBottom = 248;
	public static int ropeLineHeight = 30;
	public static int ropeLineStage1Height = 40;
	public static int ropeLineStage2Height = 50;

	// --------------------- Assign Layout params...
	private int screenWidth;
	/**
	 * screenWidth and screenHeight copy the constructor arguments and are read only by its branch
	 * tests; the 240 and 360 brackets test scrHeight directly, which holds the same value.
	 */
	private int screenHeight;

	/**
	 * Brackets are tested in rising width order with <=, so the first bound at or above the width
	 * wins: width 176 takes the 176 bracket, 177 the 208 one.
	 */
	public ScreenLayout(int scrWidth, int scrHeight) {
		screenWidth = scrWidth;
		screenHeight = scrHeight;

		// Up to 128 wide only the menu-area sizes and auxSlot3 to auxSlot5 are set; icon sizes,
		// tile values, auxSlot1 and auxSlot2 are left untouched.
		if (this.screenWidth <= 128) {
			columns = 2;
			boxWidth = 94;
			boxHeight = 19;
			gridHeight = 50;
			cellPad = 13;
			innerWidth = 64;
			innerHeight = 15;
			scoreWidth = 75;
			scoreHeight = 89;
			lineHeight = 11;
			pad = 22;
			highlightWidth = 80;
			highlightHeight = 83;
			keyboardWidth = 75;
			keyboardHeight = 75;
			wordWidth = 84;
			wordHeight = 50;
			letterWidth = 72;
			letterHeight = 48;
			hintWidth = 89;
			hintHeight = 48;
			figureWidth = 72;
			figureHeight = 26;
			statusWidth = 85;
			statusHeight = 26;
			auxSlot3 = 79;
			auxSlot4 = 85;
			auxSlot5 = 83;
			return;
		} else if (this.screenWidth <= 176) {
			columns = 2;
			boxWidth = 146;
			boxHeight = 29;
			gridHeight = 50;
			cellPad = 13;
			innerWidth = 77;
			innerHeight = 23;
			scoreWidth = 90;
			scoreHeight = 140;
			lineHeight = 11;
			pad = 22;
			highlightWidth = 98;
			highlightHeight = 129;
			keyboardWidth = 90;
			keyboardHeight = 108;
			wordWidth = 103;
			wordHeight = 71;
			letterWidth = 85;
			letterHeight = 68;
			hintWidth = 110;
			hintHeight = 68;
			figureWidth = 86;
			figureHeight = 40;
			statusWidth = 104;
			statusHeight = 40;
			auxSlot3 = 124;
			auxSlot4 = 106;
			auxSlot5 = 129;
			return;
		} else if (this.screenWidth <= 208) {
			columns = 2;
			boxWidth = 146;
			boxHeight = 29;
			gridHeight = 50;
			cellPad = 13;
			innerWidth = 109;
			innerHeight = 23;
			scoreWidth = 122;
			scoreHeight = 140;
			lineHeight = 11;
			pad = 22;
			highlightWidth = 130;
			highlightHeight = 129;
			keyboardWidth = 122;
			keyboardHeight = 108;
			wordWidth = 135;
			wordHeight = 71;
			letterWidth = 117;
			letterHeight = 68;
			hintWidth = 142;
			hintHeight = 68;
			figureWidth = 118;
			figureHeight = 40;
			statusWidth = 136;
			statusHeight = 40;
			auxSlot3 = 124;
			auxSlot4 = 138;
			auxSlot5 = 129;
			return;
		} else if (this.screenWidth <= 240) {
			// Width 240 is split by height as well; heights above 295 keep the initial values.
			if (scrHeight <= 160) {
				columns = 2;
				boxWidth = 94;
				boxHeight = 19;
				gridHeight = 50;
				cellPad = 13;
				innerWidth = 176;
				innerHeight = 15;
				scoreWidth = 187;
				scoreHeight = 89;
				lineHeight = 11;
				pad = 22;
				highlightWidth = 192;
				highlightHeight = 83;
				keyboardWidth = 187;
				keyboardHeight = 75;
				wordWidth = 196;
				wordHeight = 50;
				letterWidth = 184;
				letterHeight = 48;
				hintWidth = 201;
				hintHeight = 48;
				figureWidth = 184;
				figureHeight = 26;
				statusWidth = 197;
				statusHeight = 26;
				auxSlot3 = 79;
				auxSlot4 = 197;
				auxSlot5 = 83;
				return;
			} else if (scrHeight <= 290) {
				columns = 2;
				boxWidth = 146;
				boxHeight = 29;
				gridHeight = 50;
				cellPad = 13;
				innerWidth = 141;
				innerHeight = 23;
				scoreWidth = 154;
				scoreHeight = 140;
				lineHeight = 11;
				pad = 22;
				highlightWidth = 162;
				highlightHeight = 129;
				keyboardWidth = 154;
				keyboardHeight = 108;
				wordWidth = 167;
				wordHeight = 71;
				letterWidth = 149;
				letterHeight = 68;
				hintWidth = 174;
				hintHeight = 68;
				figureWidth = 150;
				figureHeight = 40;
				statusWidth = 168;
				statusHeight = 40;
				auxSlot3 = 124;
				auxSlot4 = 170;
				auxSlot5 = 129;
				return;
			} else if (scrHeight <= 295) {
				// Heights 291 to 295 set only these four, each 11 below its initial value (176 to
				// 165, 130 to 119, 74 to 63, 281 to 270); every other field keeps what it had.
				auxSlot1 = 165;
				auxSlot2 = 119;
				auxSlot3 = 63;
				auxSlot5 = 270;
				return;
			} else {
				// Taller 240-wide screens, such as 240x320, get every default back, which also
				// undoes an earlier construction for another size.
				setInitialValues();
			}

		} else if (this.screenWidth <= 320) {
			// Only a screen wider than tall takes this set; a square or taller 320 screen falls
			// through to the portrait values below.
			if (this.screenWidth > this.screenHeight) {
				menuWidth = 76; // iconFont
				menuHeight = 23; // iconFont

				// Follows the height: 320x240 gives 240 - 5 = 235.
				tileSize = this.screenHeight - 5;// Fullscr
				tileGap = 3;// Fullscr
				tileInset = 4;// Fullscr
				offscreenX = 85;// Fullscr
				originX = 5;// Fullscr
				panelHeight = 172;// Fullscr
				panelWidth = 142;// Fullscr
				marginSmall = 18;// Fullscr
				highlightWidth = 212;
				highlightHeight = 196;
				lineHeight = 25;
				pad = 64;
				boxWidth = 220;
				boxHeight = 44;
				gridWidth = 70;// iconFont
				gridHeight = 116;
				cellPad = 28;
				innerWidth = 172;
				innerHeight = 59;
				scoreWidth = 200;
				scoreHeight = 212;
				keyboardWidth = 200;
				keyboardHeight = 166;
				wordWidth = 220;
				wordHeight = 114;
				letterWidth = 195;
				letterHeight = 111;
				hintWidth = 230;
				hintHeight = 111;
				figureWidth = 197;
				figureHeight = 79;
				statusWidth = 223;
				statusHeight = 80;
				auxSlot1 = 161;
				auxSlot2 = 115;
				auxSlot3 = 58;
				auxSlot4 = 225;
				auxSlot5 = 196;
				// Returning here keeps the portrait assignments below from overwriting the
				// landscape values.
				return;
			}
			// Portrait heights equal the defaults, while each menu-area width field is 80 larger
			// (320 - 240), e.g. highlightWidth 212 against 132 and scoreWidth 200 against 120;
			// marginSmall becomes 18.
			menuWidth = 95; // iconFont
			menuHeight = 40; // iconFont

			tileSize = 90;// Fullscr
			tileGap = 10;// Fullscr
			tileInset = 11;// Fullscr
			offscreenX = -100;// Fullscr
			originX = 0;// Fullscr
			panelHeight = 66;// Fullscr
			panelWidth = 66;// Fullscr
			marginSmall = 18;// Fullscr

			columns = 2;
			highlightWidth = 212;
			highlightHeight = 281;
			lineHeight = 25;
			pad = 64;
			boxWidth = 220;
			boxHeight = 44;
			gridWidth = 140;// iconFont
			gridHeight = 116;
			cellPad = 28;
			innerWidth = 172;
			innerHeight = 129;
			scoreWidth = 200;
			scoreHeight = 297;
			keyboardWidth = 200;
			keyboardHeight = 251;
			wordWidth = 220;
			wordHeight = 199;
			letterWidth = 195;
			letterHeight = 196;
			hintWidth = 230;
			hintHeight = 196;
			figureWidth = 198;
			figureHeight = 157;
			statusWidth = 223;
			statusHeight = 157;
			auxSlot1 = 176;
			auxSlot2 = 130;
			auxSlot3 = 74;
			auxSlot4 = 225;
			auxSlot5 = 281;
			return;
		}
		else if (this.screenWidth <= 360) {
			// Heights above 480 keep the initial values.
			if (scrHeight <= 420) {
				// Up to 420 tall, the icon sizes grow and tileSize becomes 130; tileGap,
				// tileInset, offscreenX and originX are not assigned and keep their current
				// values.
				menuWidth = 122; // iconFont
				menuHeight = 55;// iconFont
				iconSize = 33;// iconFont
				buttonWidth = 48;// iconFont
				buttonGap = 33;// iconFont
				labelWidth = 50;// iconFont
				labelHeight = 36;// iconFont
				rowHeight = 50;// iconFont
				rowSpacing = 50;// iconFont
				gapSmall = 32;// iconFont
				cellHeight = 65;// iconFont
				iconPadding = 23;// iconFont
				bodyHeight = 63;// iconFont
				bodyWidth = 60;// iconFont
				borderWidth = 211;// iconFont
				borderHeight = 141;// iconFont
				itemWidth = 53;// iconFont
				itemHeight = 60;// iconFont
				textHeight = 38;// iconFont
				gridWidth = 187;// iconFont

				tileSize = 130;// Fullscr
				panelHeight = 100;// Fullscr
				panelWidth = 100;// Fullscr
				marginSmall = 25;// Fullscr

				columns = 2;
				highlightWidth = 218;
				highlightHeight = 361;
				lineHeight = 32;
				pad = 78;
				boxWidth = 261;
				boxHeight = 52;
				gridHeight = 116;
				cellPad = 28;
				innerWidth = 177;
				innerHeight = 173;
				scoreWidth = 205;
				scoreHeight = 380;
				keyboardWidth = 210;
				keyboardHeight = 327;
				wordWidth = 232;
				wordHeight = 267;
				letterWidth = 202;
				letterHeight = 258;
				hintWidth = 245;
				hintHeight = 258;
				figureWidth = 205;
				figureHeight = 210;
				statusWidth = 238;
				statusHeight = 210;
				auxSlot1 = 217;
				auxSlot2 = 166;
				auxSlot3 = 96;
				auxSlot4 = 234;
				auxSlot5 = 361;
				return;
			} else if (scrHeight <= 480) {
				// Heights 421 to 480 keep the 420 case's tile sizes but enlarge the menu, e.g.
				// menuWidth 134 against 122 and cellPad 42 against 28.
				menuWidth = 134; // iconFont
				menuHeight = 60; // iconFont
				iconPadding = 28;// iconFont
				cellHeight = 75;// iconFont
				bodyWidth = 65;// iconFont
				bodyHeight = 68;// iconFont
				iconSize = 38;// iconFont
				buttonWidth = 54;// iconFont
				gapSmall = 37;// iconFont
				rowSpacing = 55;// iconFont
				borderHeight = 154;// iconFont
				borderWidth = 236;// iconFont
				buttonGap = 35;// iconFont
				labelWidth = 53;// iconFont
				labelHeight = 41; // iconFont
				rowHeight = 56;// iconFont
				itemWidth = 53;// iconFont
				lineHeight = 37;
				pad = 86;
				itemHeight = 60;// iconFont
				textHeight = 38;// iconFont

				tileSize = 130;// Fullscr
				panelHeight = 100;// Fullscr
				panelWidth = 100;// Fullscr
				marginSmall = 25;// Fullscr

				columns = 2;
				highlightWidth = 218;
				highlightHeight = 384;
				boxWidth = 282;
				boxHeight = 57;
				gridWidth = 190;// iconFont
				gridHeight = 110;
				cellPad = 42;
				innerWidth = 171;
				innerHeight = 175;
				scoreWidth = 205;
				scoreHeight = 403;
				keyboardWidth = 210;
				keyboardHeight = 345;
				wordWidth = 232;
				wordHeight = 278;
				letterWidth = 200;
				letterHeight = 271;
				hintWidth = 245;
				hintHeight = 271;
				figureWidth = 202;
				figureHeight = 215;
				statusWidth = 238;
				statusHeight = 215;
				auxSlot1 = 238;
				auxSlot2 = 176;
				auxSlot3 = 106;
				auxSlot4 = 237;
				auxSlot5 = 381;
				return;
			} else {
				// Above 480 tall at 360 wide the defaults are restored.
				setInitialValues();
			}

		} else {
			// At most 360 tall, tileSize follows the height as in the 320 landscape case, e.g. a
			// 640x360 screen gives 355, and itemWidth becomes 70.
			if (screenHeight <= 360) {
				menuWidth = 107; // iconFont
				menuHeight = 37;// iconFont
				iconPadding = 28;// iconFont
				cellHeight = 75;// iconFont
				bodyWidth = 65;// iconFont
				bodyHeight = 68;// iconFont
				iconSize = 38;// iconFont
				buttonWidth = 54;// iconFont
				gapSmall = 37;// iconFont
				rowSpacing = 57;// iconFont
				borderHeight = 154;// iconFont
				borderWidth = 236;// iconFont
				buttonGap = 35;// iconFont
				labelWidth = 53;// iconFont
				labelHeight = 41;// iconFont
				rowHeight = 56;// iconFont
				lineHeight = 35;
				pad = 84;

				itemHeight = 62;// iconFont
				textHeight = 39;// iconFont

				tileSize = screenHeight - 5;// Fullscr
				tileGap = 3;// Fullscr
				tileInset = 4;// Fullscr
				offscreenX = 121;// Fullscr
				originX = 5;// Fullscr
				panelHeight = 245;// Fullscr
				panelWidth = 205;// Fullscr
				marginSmall = 27;// Fullscr

				columns = 2;
				highlightWidth = 338;
				highlightHeight = 259;
				boxWidth = 281;
				boxHeight = 57;
				gridWidth = 96;// iconFont
				gridHeight = 116;
				cellPad = 28;
				innerWidth = 292;
				innerHeight = 81;
				scoreWidth = 320;
				scoreHeight = 275;
				keyboardWidth = 320;
				keyboardHeight = 224;
				wordWidth = 345;
				wordHeight = 159;
				letterWidth = 310;
				letterHeight = 156;
				hintWidth = 360;
				hintHeight = 156;
				figureWidth = 317;
				figureHeight = 107;
				statusWidth = 351;
				statusHeight = 112;
				auxSlot1 = 204;
				auxSlot2 = 142;
				auxSlot3 = 76;
				auxSlot4 = 352;
				auxSlot5 = 253;
				itemWidth = 70;
				return;
			}
			// Taller screens over 360 wide use fixed sizes, with the heights below built from
			// offset so they move with tileSize.
			menuWidth = 187; // iconFont
			menuHeight = 75;// iconFont
			iconPadding = 40;// iconFont
			cellHeight = 113;// iconFont
			bodyWidth = 96;// iconFont
			bodyHeight = 103;// iconFont
			iconSize = 53;// iconFont
			buttonWidth = 87;// iconFont
			gapSmall = 55;// iconFont
			rowSpacing = 85;// iconFont
			borderHeight = 225;// iconFont
			borderWidth = 346;// iconFont
			buttonGap = 54;// iconFont
			labelWidth = 87; // iconFont
			labelHeight = 60;// iconFont
			rowHeight = 87;// iconFont
			lineHeight = 50;
			pad = 130;

			itemHeight = 62;// iconFont
			textHeight = 34;// iconFont

			tileSize = 162;// Fullscr
			panelHeight = 117;// Fullscr
			panelWidth = 117;// Fullscr
			marginSmall = 35;// Fullscr

			// offset is 162 + 5 = 167, so highlightHeight becomes 537, innerHeight 227 and
			// auxSlot5 530.
			int offset = tileSize + 5;
			columns = 2;
			highlightWidth = 270;
			highlightHeight = offset + 370;
			boxWidth = 414;
			boxHeight = 83;
			gridWidth = tileSize + 88;// iconFont
			gridHeight = 116;
			cellPad = 28;
			innerWidth = 203;
			innerHeight = offset + 60;
			scoreWidth = 250;
			scoreHeight = offset + 395;
			keyboardWidth = 260;
			keyboardHeight = offset + 305;
			wordWidth = 300;
			wordHeight = offset + 203;
			letterWidth = 250;
			letterHeight = offset + 190;
			hintWidth = 320;
			hintHeight = offset + 195;
			figureWidth = 260;
			figureHeight = offset + 110;
			statusWidth = 310;
			statusHeight = offset + 110;
			auxSlot1 = 349;
			auxSlot2 = 258;
			auxSlot3 = 143;
			auxSlot4 = 298;
			auxSlot5 = offset + 363;
			itemWidth = 70;
			// Widths above 480 use this layout as well.
			return;
		}
	}

	/**
	 * Sets every size that a branch above may change back to its initial value, so a screen that
	 * keeps them is laid out the same after an earlier layout of another size.
	 */
	private static void setInitialValues() {
		// These values repeat the field initializers one for one; a default changed in one place
		// must change here too, or a screen that restores defaults will be laid out differently
		// from a first construction.
		menuWidth = 95;
		menuHeight = 40;// iconFont
		iconSize = 28;// iconFont
		buttonWidth = 40;// iconFont
		buttonGap = 27;// iconFont
		labelWidth = 41;// iconFont
		labelHeight = 30;// iconFont
		rowHeight = 42;// iconFont
		rowSpacing = 42;// iconFont
		gapSmall = 27;// iconFont
		cellHeight = 58;// iconFont
		iconPadding = 19;// iconFont
		bodyHeight = 54;// iconFont
		bodyWidth = 50;// iconFont
		borderWidth = 10;// iconFont
		borderHeight = 10;// iconFont
		itemWidth = 35;// iconFont
		itemHeight = 35;// iconFont
		textHeight = 21;// iconFont
		tileSize = 90;// Fullscr
		tileGap = 10;// Fullscr
		tileInset = 11;// Fullscr
		offscreenX = -100;// Fullscr
		originX = 0;// Fullscr
		panelHeight = 66;// Fullscr
		panelWidth = 66;// Fullscr
		marginSmall = 16;// Fullscr
		columns = 2;
		highlightWidth = 132;
		highlightHeight = 281;
		lineHeight = 25;
		pad = 64;
		boxWidth = 220;
		boxHeight = 44;
		gridWidth = 140;// iconFont
		gridHeight = 116;
		cellPad = 28;
		innerWidth = 92;
		innerHeight = 129;
		scoreWidth = 120;
		scoreHeight = 297;
		keyboardWidth = 120;
		keyboardHeight = 251;
		wordWidth = 140;
		wordHeight = 199;
		letterWidth = 115;
		letterHeight = 196;
		hintWidth = 150;
		hintHeight = 196;
		figureWidth = 118;
		figureHeight = 157;
		statusWidth = 143;
		statusHeight = 157;
		auxSlot1 = 176;
		auxSlot2 = 130;
		auxSlot3 = 74;
		auxSlot4 = 145;
		auxSlot5 = 281;
	}
}

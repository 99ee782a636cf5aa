package tallafen;

import com.weltalin.mitr.platform.graphics.Fonts2;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.ui.Attributes;

// Sizes and styles of the UI elements, chosen from the screen width
// (and for the widest screens also from the height)
public final class ScreenConfig {

	/**
	 * Accent Color
	 */
	public static int accentColor = 0xFFFAC8;

	/**
	 * Title Size
	 */
	public static int titleSize = 30;

	/**
	 * Default Padding on GameGrid
	 */
	public static int gridPadding = 5;

	/**
	 * Footer Height
	 */
	public static int footerHeight = 30;

	/**
	 * Number of Initial Lives
	 */
	 public static int startLives = 0;

	/**
	 * Text Size
	 */
	public static int textSize = 0;

	/**
	 * Icon Size
	 */
	public static int iconSize = 0;

	/**
	 * Hint Icon Size
	 */
	public static int hintSize = 0;

	/**
	 * Size of a normal food piece
	 */
	 public static int normalFoodSize = 0;

	/**
	 * Size of a life food piece
	 */
	 public static int lifeFoodSize = 0;

	/**
	 * Text Attributes
	 */
	 public static Attributes textStyle = null;

	/**
	 * Menu Text Attributes
	 */
	 public static Attributes menuStyle = null;

	/**
	 * Width
	 */
	public static int mazeWidth = 0;

	/**
	 * Height
	 */
	public static int mazeHeight = 0;

	/**
	 * Space on the Left
	 */
	public static int marginLeft = 0;

	/**
	 * Space on the Top
	 */
	public static int marginTop = 0;

	/**
	 * Space on the Bottom
	 */
	public static int marginBottom = 0;

	/**
	 * Cell Size
	 */
	public static int cellSize = 0;

	/**
	 * Panel Height/Width
	 */
	public static int panelWidth = 0;
	public static int panelHeight = 0;

	/**
	 * Highlight Attributes
	 */
	public static Attributes highlightStyle = null;

	/**
	 * Gap Between Buttons
	 */
	public static int buttonGap = 0;

	/**
	 * Button Sizes
	 */
	public static int buttonWidth = 0;
	public static int buttonHeight = 0;

	// Menu row gap, header top padding and the about page margins; no band changes them.
	public static int backgroundColour = 2;
	public static int imgHeight = 5;
	public static int aboutMargin = 10;
	public static int aboutMarginLeft = 10;
	public static int aboutMarginRight = 10;
	public static int aboutMarginBottom = 10;

	private int screenWidth = 0;

	/**
	 * All results land in static fields, so a second call overwrites the first and values a branch
	 * leaves unset keep their earlier or initial values.
	 */
	public ScreenConfig(int sWidth,int sHeight) {
		// Save Canvas Sizes
		screenWidth = sWidth;
		// Only the final branch for widths of 480 and more reads the height.
		int screenHeight = sHeight;

		// The branches test the width in rising order, so each one covers from the previous bound
		// up to its own: below 176, 176 to 207, 208 to 239, 240 to 319, 320 to 351, 352 to 359,
		// 360 to 479, and 480 or more.
		if( sWidth < 176 ) {
			titleSize = 25;
			// This branch leaves startLives, buttonWidth and gridPadding as they were, so on a
			// fresh start lives stay at 0 and padding at 5.
			mazeWidth = 18;
			mazeHeight = 52;
			// Margins
			marginLeft = 10;
			marginTop = 12;
			marginBottom = 10;
			// Cell Size
			cellSize = 30;
			// Panel Size
			panelWidth = 135;

			// Food Pieces
			normalFoodSize = 4;
			lifeFoodSize = 4;

			// Icon Sizes
			iconSize = 4;
			hintSize = 4;

			panelHeight = 87;

			textSize = 21;

			buttonGap = 4;
			buttonHeight = 15;

		} else if( sWidth < 208 ) {
			// Margins
			marginLeft = 14;
			marginTop = 16;
			marginBottom = 14;

			mazeWidth = 23;
			mazeHeight = 58;

			// Food Pieces
			lifeFoodSize = 6;
			normalFoodSize = 6;

			// Icon Sizes
			iconSize = 6;
			hintSize = 6;

			textSize = 26;

			buttonGap = 4;
			panelHeight = 121;
			buttonHeight = 20;

			startLives = 5;
			// No Padding
			gridPadding = 0;

		} else if( sWidth < 240 ) {
			mazeWidth = 23;
			mazeHeight = 58;

			// Margins
			marginLeft = 14;
			marginTop = 16;
			marginBottom = 14;

			cellSize = 20;

			panelWidth = 136;

			// Food Pieces
			normalFoodSize = 10;
			lifeFoodSize = 10;

			// Icon Sizes
			iconSize = 10;
			hintSize = 10;

			// Panel Height
			panelHeight = 128;

			textSize = 26;

			// Food Pieces
			lifeFoodSize = 8;
			normalFoodSize = 8;

			// Icon Sizes
			iconSize = 8;
			hintSize = 8;

			buttonGap = 3;
			buttonHeight = 33;

			startLives = 2;

			// No Padding
			gridPadding = 0;

		} else if( sWidth < 320 ) {
			mazeWidth = 25;
			mazeHeight = 65;
			// Margins
			marginLeft = 5;
			marginTop = 12;
			marginBottom = 10;
			// Cell Size
			cellSize = 30;
			// Panel Size
			panelWidth = 129;

			// Food Pieces
			normalFoodSize = 10;
			lifeFoodSize = 10;

			// Icon Sizes
			iconSize = 10;
			hintSize = 10;

			panelHeight = 105;

			// Text Size
			textSize = 31;
			buttonGap = 4;
			buttonWidth = 35;
			buttonHeight = 35;

			startLives = 5;

			// Padding
			gridPadding = 10;

			accentColor = 0xE77E13;

		} else if( sWidth < 352 ) {
			// textSize is set to 37 here and then to 31 further down, so 31 takes effect.
			textSize = 37;
			titleSize = 37;
			panelHeight = 125;
			mazeWidth = 25;
			mazeHeight = 65;
			// Margins
			marginLeft = 10;
			marginTop = 12;
			marginBottom = 10;
			// Cell Size
			cellSize = 30;
			// Panel Size
			panelWidth = 135;
			// Text Size
			textSize = 31;
			// Food Pieces
			normalFoodSize = 10;
			lifeFoodSize = 10;
			// Icon Sizes
			iconSize = 10;
			hintSize = 10;
			buttonGap = 4;
			buttonWidth = 40;
			buttonHeight = 35;
			accentColor = 0xE77E13;

		} else if( sWidth < 360 ) {
			// Margins
			marginLeft = 16;
			marginTop = 15;
			marginBottom = 16;

			panelHeight = 214;
			mazeWidth = 41;
			mazeHeight = 97;
			// Cell Size
			cellSize = 34;
			// Panel Size
			panelWidth = 178;
			// Text Size
			textSize = 43;
			// Food Pieces
			normalFoodSize = 15;
			lifeFoodSize = 15;
			// Icon Sizes
			iconSize = 15;
			hintSize = 15;
			buttonGap = 5;
			buttonWidth = 40;
			buttonHeight = 48;
			startLives = 5;
			accentColor = 0xE77E13;

		} else if( sWidth < 480 ) {

			// Margins
			marginLeft  = 16;
			marginTop = 15;
			marginBottom  = 16;

			panelHeight = 214;
			mazeWidth = 50;
			mazeHeight = 110;
			// Cell Size
			cellSize = 34;
			// Panel Size
			panelWidth = 178;
			// Text Size
			textSize = 43;
			// Food Pieces
			normalFoodSize = 15;
			lifeFoodSize = 15;
			// Icon Sizes
			iconSize = 15;
			hintSize = 15;
			buttonGap = 5;
			buttonWidth = 55;
			buttonHeight = 48;
			startLives = 10;
			accentColor = 0xE77E13;

		} else {
			// Wider screens: the height decides
			if( sWidth <= 480  && screenHeight <= 320) {
				titleSize = 44;
				// Overwritten by 43 below, so 40 never takes effect.
				textSize = 40;
				panelHeight = 256;
				// Margins
				marginLeft = 16;
				marginTop = 15;
				marginBottom = 16;
				mazeWidth = 41;
				mazeHeight = 97;
				// Cell Size
				cellSize = 34;
				// Panel Size
				panelWidth = 178;
				// Text Size
				textSize = 43;
				// Food Pieces
				normalFoodSize = 15;
				lifeFoodSize = 15;
				// Icon Sizes
				iconSize = 15;
				hintSize = 15;
				buttonGap = 5;
				buttonWidth = 40;
				buttonHeight = 48;

				startLives = 5;

				accentColor =  0xE77E13;

			} else if( sWidth <= 480  && screenHeight <= 360) {
				titleSize = 44;
				textSize = 40;
				panelHeight = 256;
				// Margins
				marginLeft = 16;
				marginTop = 15;
				marginBottom = 16;
				mazeWidth = 41;
				mazeHeight = 97;
				// Cell Size
				cellSize = 34;
				// Panel Size
				panelWidth = 178;
				// Text Size
				textSize = 43;
				// Food Pieces
				normalFoodSize = 15;
				lifeFoodSize = 15;
				// Icon Sizes
				iconSize = 15;
				hintSize = 15;
				buttonGap = 5;
				buttonWidth = 40;
				buttonHeight = 48;

				startLives = 10;

				accentColor =  0xE77E13;
			} else {
				panelHeight = 256;
				mazeWidth = 50;
				mazeHeight = 110;
				// Margins
				marginLeft = 20;
				marginTop = 22;
				marginBottom = 20;
				// Cell Size
				cellSize = 47;
				// Panel Size
				panelWidth = 262;
				// Food Pieces
				normalFoodSize = 20;
				lifeFoodSize = 20;
				// Icon Sizes
				iconSize = 20;
				hintSize = 20;
				titleSize = 62;
				textSize = 52;
				buttonGap = 6;
				buttonWidth = 70;
				buttonHeight = 68;

				footerHeight = 40;

				startLives = 15;
				accentColor =  0xE77E13;
			}

		}

		// Create the Style Attributes
		AttributeSet attributes = new AttributeSet();
		attributes.set( 2, 0xFF0000 );
		attributes.build();

		new AttributeSet().build();

		// Blue
		AttributeSet attributes2 = new AttributeSet();
		attributes2.set( 2, 0x0000FF );
		attributes2.build();

		AttributeSet gray = new AttributeSet();
		gray.set( 2, 0xB45C05 );
		gray.build();

		AttributeSet lightGray = new AttributeSet();
		lightGray.set( 2, 0xE7B367 );
		lightGray.build();

		// Menu Text
		AttributeSet menuAttributes = new AttributeSet();
		menuAttributes.set( 15, 1 );
		menuAttributes.set( 16, 2 );
		// This repeats the value already set just above, so narrow and wide screens get the same
		// menu style.
		if( screenWidth < 320 ) {
			menuAttributes.set( 16, 2 );
		}
		menuStyle = menuAttributes.build();

		// Grass Tile
		AttributeSet grassAttributes = new AttributeSet();
		grassAttributes.set( 19, "grass-tile.png" );
		grassAttributes.set( 2, 0x99CC33 );
		grassAttributes.set( 21, 1 );
		grassAttributes.build();

		AttributeSet whiteAttributes = new AttributeSet();
		whiteAttributes.set( 1, 0xFFFFFF );
		whiteAttributes.build();

		AttributeSet brownAttributes = new AttributeSet();
		brownAttributes.set( 2, 0x5A462E );
		brownAttributes.set( 0, 0x361C01 );
		brownAttributes.build();

		// Text
		AttributeSet textAttributes = new AttributeSet();
		textAttributes.set( 15, 1 );
		textAttributes.set( 16, 2 );
		textAttributes.set( 13, 1 );
		textStyle = textAttributes.build();

		// Highlight
		AttributeSet highlightAttributes = new AttributeSet();
		highlightAttributes.set( 4, 0xE77E13 );
		highlightAttributes.set( 1, 0xFFFFFF );
		highlightAttributes.set( 13, 1 );
		highlightAttributes.set( 12, Fonts2.mediumSize );
		highlightAttributes.set( 15, 1 );
		highlightAttributes.set( 16, 2 );
		highlightStyle = highlightAttributes.build();

		AttributeSet redAttributes = new AttributeSet();
		redAttributes.set( 1, 0xFF0000 );
		redAttributes.build();

		AttributeSet whiteCenteredAttributes = new AttributeSet();
		whiteCenteredAttributes.set( 1, 0xFFFFFF );
		whiteCenteredAttributes.set( 16, 2 );
		whiteCenteredAttributes.build();

		new AttributeSet().build();
	}
}

/*
 * Holds the shared game resources and the grid. The constructor fills the static `resourceCache`
 * and `spriteCache`, sets the size-dependent configuration and seeds the stored highscores.
 * `loadImages` then decodes the stored images into `spriteCache`, so it needs the constructor to
 * have run first. `initGrid` sets `columns`, `rows` and the centring offsets, which `buildSprites`
 * then reads to place the maze wall pieces. The other screens are created lazily, and the static
 * dialog helpers assemble text panels from `ScreenConfig` sizes.
 */
package tallafen;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.BytesValue;
import com.weltalin.mitr.j2me.resource.serial.MapNode;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

// Main Game Screen Class
public final class GameScreen extends BaseHandler {

	// Play State Screen
	SnakeScreen playState;

	// Application resources
	static AppScreen resourceCache;

	// Screen Sizes
	private int screenHeight, screenWidth;

	// Menu and Help Screens
	private MenuScreen menuScreen;
	private MoreAppsScreen helpScreen;
	// Options Screen
	MainMenuScreen optionsScreen;

	// Root Container
	 private Page rootContainer;

	 /**
	  * Cleared by `MenuScreen` when its "Continue" command runs.
	  */
	 boolean paused = false;

	/**
	 * Read by `MenuScreen`'s "Continue" handler before it builds a new play screen.
	 */
	public boolean gameStarted = false;

	// Sprites Objects
	 public static MapNode spriteCache = null;

	/**
	 * Replaced with a fresh block at (0, 0) on every `initGrid` call that gets past its guard.
	 */
	private Block block = null;

	// Grid Size in Cells
	public int columns = 0;
	/**
	 * Both stay 0 until `initGrid` succeeds; `buildSprites` reads them as `m` and `n`.
	 */
	public  int rows = 0;

	/**
	 *  The Grid with Game Fields
	 */
	public int grid[][];

	// Spare body blocks, reused when the snake grows
	ItemList blockPool = new ItemList();

	// Highscore Data Array
	 ItemList highscoreList;

	// Grid Offset on the Screen
	int offsetX;
	/**
	 * Pixels left over after whole cells, halved, so the grid sits centred.
	 */
	int offsetY;

	/**
	 * Built in the constructor from the screen size; `buildSprites` rounds its rows and columns
	 * down to whole cells.
	 */
	private BoardMarker spriteBuilder;

	/**
	 * Needs the constructor first, because it reads `resourceCache` and writes into `spriteCache`,
	 * which the constructor creates. On the first run it reads nine resource files and saves the
	 * map under "IMAGES"; later runs reuse the saved map.
	 */
	public static void loadImages() {
		ItemList allStrings;
		MapNode imageStore = null;
		StringValue objectIndex;
		ImageWidget imgHandler = null;

		// Try to get the stored images
		imageStore = (MapNode) GameScreen.resourceCache
				.loadString("IMAGES");

		// Null means no image map has been saved yet.
		if (imageStore == null) {

			// Load the images from the resources
			imageStore = new MapNode();

			// These keys are also the keys under which `spriteCache` holds the decoded images.
			imageStore.put("Body", GameScreen.resourceCache
					.loadBytes("img.png"));

			imageStore.put("Head", GameScreen.resourceCache
					.loadBytes("snake-head.png"));

			// Bonus Image
			imageStore.put("Bonus", GameScreen.resourceCache
					.loadBytes("bonus-food.png"));

			imageStore.put("Normal", GameScreen.resourceCache
					.loadBytes("food1.png"));

			imageStore.put("Life", GameScreen.resourceCache
					.loadBytes("food2.png"));
			
			imageStore.put("Header", GameScreen.resourceCache
					.loadBytes("snake-header.png"));

			imageStore.put("Maze1", GameScreen.resourceCache
					.loadBytes("maze1.jpg"));

			imageStore.put("Maze2", GameScreen.resourceCache
					.loadBytes("maze2.jpg"));

			imageStore.put("Maze0", GameScreen.resourceCache
					.loadBytes("snake.jpg"));

			// Store them back
			GameScreen.resourceCache
					.saveData("IMAGES", imageStore);

		}

		// Get the Array of All Image Item Keys
		allStrings = imageStore.toStruct();

		// Walks the key list that `toStruct` returns, one image per key.
		for (int index = 0;index < allStrings.size(); index++) {
		
			objectIndex = (StringValue)allStrings.get(index);
			
			// Each stored value is read as raw image bytes.
			imgHandler = new ImageWidget( (BytesValue) imageStore.get(objectIndex.toString()) );
			
			// The image is loaded before it goes into `spriteCache`, so stored widgets are ready
			// to draw.
			imgHandler.loadImage();

			// Store into the general storage!
			GameScreen.spriteCache.put( objectIndex.toString(),imgHandler);
		}

	}


	/**
	 * Order matters here: `spriteCache` and `resourceCache` are set before anything reads them,
	 * and the size setup runs before `BoardMarker` is built.
	 */
	public GameScreen(AppScreen resource) {
		// Now Initialize the Sprites
		spriteCache = new MapNode();

		// The instance is discarded; only its construction is needed.
		new GameConstants();

		// Store Loader for Resource Handling
		resourceCache = resource;

		rootContainer = new Page();

		// Screen Sizes
		screenHeight = Page.getHeight();
		// Read once here, then width is read again after the size configuration objects run.
		screenWidth = Page.getWidth();

		highscoreList = new ItemList();

		// Size configurations from the screen size
		new ScreenConfig(screenWidth, screenHeight);
		// These objects are discarded; `ScreenConfig` writes its static fields by width band, e.g.
		// width 240 gives `mazeWidth` 25 and `mazeHeight` 65.
		new ScreenConfig2(screenWidth, screenHeight);
		new ScreenLayout(screenWidth, screenHeight);

		// Read the width again
		screenWidth = Page.getWidth();

		// Write the default highscores on first start
		if ((ItemList) resourceCache.loadString("HIGHSCORE") == null) {
			// Store
			ItemList defaultHighscore = new ItemList();

			// Five "-" entries, one per empty highscore slot.
			defaultHighscore.add(new StringValue("-"));
			defaultHighscore.add(new StringValue("-"));
			defaultHighscore.add(new StringValue("-"));
			defaultHighscore.add(new StringValue("-"));
			defaultHighscore.add(new StringValue("-"));

			// Saved only when nothing is stored under "HIGHSCORE", so existing scores are never
			// overwritten.
			resourceCache.saveData("HIGHSCORE",
					defaultHighscore);
		}

		// Receives the width as re-read after the size setup.
		spriteBuilder = new BoardMarker(screenWidth, screenHeight);

	}

	/**
	 * Sets Grid to Initialized Mode and Calculates
	 * some Grid Required Values
	 *
	 * @param cellSize zero leaves the grid unchanged
	 * @return always null
	 */
	public ItemGroup initGrid(int cellSize) {

		// A zero argument or a zero table entry returns before any division, leaving the grid,
		// `columns` and `rows` as they were.
		if ((cellSize == 0)
				|| (ScreenLayout.cellSizes[ScreenConfig2.startIndex] == 0)) {
			return null;
		}

		block = new Block();

		block.x = 0;
		block.y = 0;


		// Columns and Offset from the Cell Size
		columns = screenWidth / ScreenLayout.cellSizes[ScreenConfig2.startIndex];
		// In that example, (250 - 240) / 2 gives an offset of 5.
		offsetX = ( screenWidth - (ScreenLayout.cellSizes[ScreenConfig2.startIndex]*columns) ) / 2;

		// Rows and Offset
		rows = (Page.getHeight() - ScreenConfig2.gridSize)
				/ ScreenLayout.cellSizes[ScreenConfig2.startIndex];
		// The space reserved by `gridSize` is excluded too. For example, height 320, `gridSize` 40
		// and 16-pixel cells give 17 rows and an offset of (320 - 40 - 272) / 2 = 4.
		offsetY = (screenHeight - ScreenConfig2.gridSize -
				(ScreenLayout.cellSizes[ScreenConfig2.startIndex]*rows)) / 2;

		// Create Grid Array
		grid = new int[rows][columns];

		// Reset State
		for (int row = 0; row < rows; row++)
			for (int column = 0; column < columns; column++)
				grid[row][column] = GameConstants.stateMenu;


		// Callers get no value back; the result lives in the fields.
		return null;
	}

	/**
	 * Build Sprites Array for a Maze Type: 0-3 are the first
	 * Maze Sprites, the rest are for more complex Levels
	 *
	 * @param mazeType -
	 *            Maze Type
	 * @return Sprites Array, null for an unknown type
	 */
	public Block[] buildSprites(int mazeType) {

		// Sprites Array
		Block[] sprites = null;

		// Segment Arguments
		final int extra = 0;
		final int extra1 = 1;
		final int extra2 = 2;
		final int extra3 = -2;

		// Rounds down to a whole number of cells, e.g. 250 with 16-pixel cells becomes 240; repeat
		// calls leave it unchanged.
		spriteBuilder.rows = (spriteBuilder.rows / ScreenLayout.cellSizes[ScreenConfig2.startIndex])
				* ScreenLayout.cellSizes[ScreenConfig2.startIndex];
		spriteBuilder.columns = (spriteBuilder.columns / ScreenLayout.cellSizes[ScreenConfig2.startIndex])
				* ScreenLayout.cellSizes[ScreenConfig2.startIndex];

		// Read from the fields set by `initGrid`; if that method has not run, both are 0.
		int m = columns;
		int n = rows;

		// The builder's cell size comes from `cellOffsets`, not from `cellSizes`.
		spriteBuilder.cellSize = ScreenLayout.cellOffsets[ScreenConfig2.startIndex];
		// Gives the builder a back reference to this board.
		spriteBuilder.board = this;

		// Maze 1 has four pieces: full top and bottom rows plus two column calls.
		if (mazeType == 1) {

			sprites = new Block[4];
			sprites[0] = spriteBuilder.markRow(0, m, 0, extra, extra); // Up
			sprites[1] = spriteBuilder.markRow(0, m, n - 1, extra, extra2); // Down
			sprites[2] = spriteBuilder.markColumn(1, 0, 0, extra, extra3); // Left
			sprites[3] = spriteBuilder.markColumn(1, 0, 0, extra2, extra3); // Right

		} else if (mazeType == 2) {

			// Maze 2 frames the board: top and bottom rows plus left and right columns spanning
			// rows 1 to `n`.
			sprites = new Block[4];
			sprites[0] = spriteBuilder.markRow(0, m, 0, extra, extra); // Up
			sprites[1] = spriteBuilder.markRow(0, m, n - 1, extra,
					extra2); // Down
			sprites[2] = spriteBuilder.markColumn(1, n, 0, extra, extra3); // Left
			sprites[3] = spriteBuilder.markColumn(1, n, m - 1, extra2, extra3); // Right

		} else if (mazeType == 3) {

			// Maze 3 is maze 2 plus a fifth centre bar.
			sprites = new Block[5];
			sprites[0] = spriteBuilder.markRow(0, m, 0, extra, extra); // Up
			sprites[1] = spriteBuilder.markRow(0, m, n - 1, extra,
					extra2); // Down
			sprites[2] = spriteBuilder.markColumn(1, n, 0, extra, extra3); // Left
			sprites[3] = spriteBuilder.markColumn(1, n, m - 1, extra2, extra3); // Right
			final int midRow = n / 2;
			final int PADDING = 2;
			// The centre bar starts two rows above the middle, shifted by `bonusLevel`; with `n`
			// 17 the base row is 8 - 2 = 6.
			final Block temp2 = spriteBuilder.markRow(
					ScreenLayout.headWidth, m - ScreenLayout.headHeight,
					midRow - PADDING + ScreenLayout.bonusLevel, extra,
					extra2); // Center
			// The bar is made four cells taller after `markRow` returns it.
			temp2.height += 4 * spriteBuilder.cellSize;
			sprites[4] = temp2;


		} else if (mazeType == 4) {
			// Maze 4 has ten pieces: top and bottom rows, four edge columns each lengthened by
			// four cells, and four short rows.
			sprites = new Block[10];
			sprites[0] = spriteBuilder.markRow(0, m, 0, extra, extra); // Up
			sprites[1] = spriteBuilder.markRow(0, m, n - 1, extra,
					extra2); // Down

			// A third of the rows, e.g. 17 rows gives 5.
			final int PADDING = n / 3;

			final Block tempZoblo = spriteBuilder.markColumn(1, PADDING + 1
					- ScreenLayout.gridStepX, 0, extra, extra3); // Left Top

			tempZoblo.height += 4 * spriteBuilder.cellSize;

			sprites[2] = tempZoblo;

			final Block temp123 = spriteBuilder.markColumn((n - 1) - PADDING
							+ ScreenLayout.gridStepX, n - 1, 0, extra, extra3); // Left Bottom

			temp123.height += 4 * spriteBuilder.cellSize;

			sprites[3] = temp123;

			final Block temp22232423000 = spriteBuilder.markColumn(1, PADDING
							+ 1 - ScreenLayout.gridStepX, m - 1, extra2, extra3); // Right Top

			temp22232423000.height += 4 * spriteBuilder.cellSize;

			sprites[4] = temp22232423000;


			final Block temp1999 = spriteBuilder.markColumn((n - 1) - PADDING
							+ ScreenLayout.gridStepX, n - 1, m - 1, extra2, extra3); // Right Bottom

			temp1999.height += 4 * spriteBuilder.cellSize;

			sprites[5] = temp1999;

			// Two Row Sprites on Each Side
			final int step = m / 4;
			// Each short row covers about a quarter of the width, e.g. 15 columns gives `step` 3,
			// adjusted by `gridStepX` and `speedLevel`.
			sprites[6] = spriteBuilder.markRow(0, step - ScreenLayout.gridStepX
					+ ScreenLayout.speedLevel, PADDING + 1
					- ScreenLayout.gridStepX, extra, extra1); // Left side Top
			sprites[7] = spriteBuilder.markRow(m - step
					+ ScreenLayout.gridStepX - ScreenLayout.speedLevel, m,
					PADDING + 1 - ScreenLayout.gridStepX, extra, extra1); // Right side Top

			sprites[8] = spriteBuilder
					.markRow(0, step - ScreenLayout.gridStepX
							+ ScreenLayout.speedLevel, n - PADDING
							+ ScreenLayout.gridStepY, extra, extra1); // Left side Bottom

			sprites[9] = spriteBuilder.markRow(m - step
					+ ScreenLayout.gridStepX - ScreenLayout.speedLevel, m, n
					- PADDING + ScreenLayout.gridStepY, extra, extra1); // Right side Bottom

		}

		// Any `mazeType` other than 1 to 4 returns null.
		return sprites;
	}

	/**
	 * playState state
	 *
	 * @return
	 */
	 public SnakeScreen getPlayState() {
		// Created on first request and reused afterwards; `MenuScreen`'s "Continue" handler also
		// assigns this field directly.
		if (playState == null) {
			playState = new SnakeScreen(this);
		}
		return playState;
	}

	/**
	 * Menu Resource
	 *
	 * @return
	 */
	 public MenuScreen getMenu() {
		// Created once on first request, then the same instance is returned.
		if (menuScreen == null) {
			menuScreen = new MenuScreen(this);
		}
		return menuScreen;
	}

	/**
	 * Help Resource
	 *
	 * @return
	 */
	 public MoreAppsScreen getHelp() {
		// Created once on first request, then the same instance is returned.
		if (helpScreen == null) {
			helpScreen = new MoreAppsScreen(this);
		}
		return helpScreen;
	}

	/**
	 * Options Resource
	 *
	 * @return
	 */
	 public MainMenuScreen getOptions() {
		// Created once on first request, then the same instance is returned.
		if (optionsScreen == null) {
			optionsScreen = new MainMenuScreen(this);
		}
		return optionsScreen;
	}

	// General Dialog Creating
	// Returns the Dialog without adding it anywhere
	static ItemGroup createDialog(String title, String msg, String bg, boolean titled, boolean selectable, Page dialog) {

		// Important Properties
		final int spacing = ScreenConfig.mazeHeight;
		// Text height is one more than `mazeWidth`.
		final int width = ScreenConfig.mazeWidth + 1 ;
		 int ecartWidMargWidChal = 20;
		// Text width is `mazeHeight` plus 20; in the 240 to 319 width band that is 65 + 20 = 85.
		int actualWidth = spacing + ecartWidMargWidChal;

		AttributeSet selector = new AttributeSet();

		selector.set(15, 1);
		selector.set(16, 32);
		selector.set(1, 0xffffff);
		selector.set(13, 1);
		selector.set(19, bg );


		// Create Base Pop Up element
		TextComponent temp2 = new TextComponent(msg,actualWidth,width,2,selector.build(), null,
				title,false);
		temp2.setTransparent(true);
		temp2.setAlignment(8);

		AttributeSet panel = new AttributeSet();
		// What is left after two text widths, e.g. 240 - 170 = 70.
		int mar = Page.getWidth() - (2 *
				actualWidth);
		panel.set(11,mar );

		ItemGroup dialog2 = new ItemGroup();

		dialog2.setMinSize(-100, 1);
        dialog2.setAlignment(2);
		dialog2.setStyle(panel.build());
		dialog2.setTransparent(true);
		AttributeSet panel2 = new AttributeSet();
		// A second style is built from the page width minus one text width.
		int mar2 = Page.getWidth() - actualWidth;
		panel2.set(6,mar2 );
		dialog2.setStyle(panel2.build() );
		dialog2.addChild(temp2);

		// The group is returned without being added to any page; the caller must add it.
		return dialog2;

	}

	// General Dialog Creating
	// Adds the Dialog to the given Canvas
	public static void showDialog(String title, String msg, String bg, boolean titled, boolean selectable, Page dialog, int HEIGHT) {

		// Important Properties
		final int width = ScreenConfig.mazeHeight;
		final int spacing = ScreenConfig.mazeWidth;

		 // The panel is anchored at this value minus `spacing`; for example, height 320, `HEIGHT`
		 // 100 and `spacing` 25 put it at y 195.
		 final int y = Page.getHeight() - HEIGHT;

		AttributeSet popupScreen = new AttributeSet();

		popupScreen.set(15, 1);
		popupScreen.set(16, 32);
		popupScreen.set(1, 0xffffff);
		popupScreen.set(13, 1);
		popupScreen.set(19,
				bg);

		 TextComponent dialogTitle = null;

		// The title text is only created when selectable is set
		if (selectable) {
			dialogTitle = new TextComponent(title, width, spacing, 0, popupScreen.build(), null,
					title,false);
			dialogTitle.setTransparent(true);
			dialogTitle.setAlignment(8);
		}

		TextComponent dialogBody = new TextComponent(msg, width, spacing, 2, popupScreen.build(), null,
					title,false);
		dialogBody.setTransparent(true);
		dialogBody.setAlignment(8);

		AttributeSet panel = new AttributeSet();
		// The page width minus twice the text width.
		int frameWidth = Page.getWidth() - (2 * width);
		panel.set(11, frameWidth);

		ItemGroup dialog2 = new ItemGroup();

		dialog2.setMinSize(-100, 1);
		dialog2.setAlignment(2);
		dialog2.setStyle(panel.build());

		dialog2.setAnchor(0, y - spacing);

		dialog2.setTransparent(true);

		if (selectable) {
			dialog2.addChild(dialogTitle);
		}

		// Only the untitled form gets the second style, built from the page width minus one text
		// width.
		if (!selectable) {
			AttributeSet attributes = new AttributeSet();
			int halfSize = Page.getWidth() - width;
			attributes.set(6, halfSize);
			dialog2.setStyle( attributes.build() );
		}

		dialog2.addChild(dialogBody);

		// Unlike `createDialog`, this method adds the result to the given page.
		dialog.add(dialog2);

	}

	/**
	 * Always adds both the title and the body, with no anchor position, to the given page.
	 */
	public static void showConfirmDialog(String title, String msg, String bg, boolean titled, boolean selectable, Page dialog, int HEIGHT){

		// Important Properties
		final int width = ScreenConfig.mazeHeight;
		final int padding = ScreenConfig.mazeWidth;

		AttributeSet dialog2 = new AttributeSet();

		dialog2.set(15, 1);
		dialog2.set(16, 32);
		dialog2.set(1, 0xffffff);
		dialog2.set(13, 1);
		dialog2.set(19, bg);


		 TextComponent temp2 = new TextComponent(title, width, padding, 0, dialog2.build(), null,
				title,false);
		temp2.setTransparent(true);
		temp2.setAlignment(8);

		TextComponent temp3 = new TextComponent(msg, width, padding, 2, dialog2.build(), null,
					title,false);
		temp3.setTransparent(true);
		temp3.setAlignment(8);

		AttributeSet panel = new AttributeSet();
		int mar =  Page.getWidth() - (2 * width);
		panel.set(11, mar);

		ItemGroup dialog3 = new ItemGroup();

		dialog3.setMinSize(-100, 1);
		dialog3.setAlignment(2);
		dialog3.setStyle(panel.build());

		dialog3.setTransparent(true);

		dialog3.addChild(temp2);
		dialog3.addChild(temp3);

		dialog.add(dialog3);

	}

	// Info Popup with a Continue Button
	public Page createInfoPopup(String contents) {
		int width = 100;
		int width2 = 0;
		int padding = 0;

		// Widths below 240 and from 352 to 479 keep the defaults (100, 0, 0); for example, width
		// 300 gives text width 180 anchored at (25, 130).
		if ((this.screenWidth < 240)) {
			// Default Sizes
		} else if ((this.screenWidth < 320)) {
			padding = 130;
			width2 = 25;
			width = 180;

		} else if ((this.screenWidth < 352)) {
			width = 200;
			padding = 90;
			width2 = 45;

		} else if ((this.screenWidth < 480)) {
			// Default Sizes
		} else {
			width = 280;
			width2 = 75;
			// On the widest screens the text's vertical position depends on the height.
			if (Page.getHeight() < 360) {
				padding = 130;
			} else {
				padding = 150;
			}
		}

		int LIGHT_COLOR = 0xDEFFC2;

		AttributeSet selector___ = new AttributeSet();

		selector___.set( 2, LIGHT_COLOR );

		selector___.set( 15, 1 );

		 // A new page holds the background group, which in turn holds the text and the button.
		 Page popup = new Page();

		 AttributeSet selector4 = new AttributeSet();
	        selector4.set( 2, 0x321805 );

	        popup.setStyle( selector4.build() );

	     AttributeSet popupScreen = new AttributeSet();
	        popupScreen.set(19, "info-popup.png");

			ItemGroup popupScreen2 = new  ItemGroup(-100, -100, 0,
	               popupScreen.build(),null, null);
			popupScreen2.setTransparent(true);
			popup.add(popupScreen2);

			 TextComponent popupDescription = null;
			popupDescription = new TextComponent(contents,width, 1,0,
						selector___.build(), null, null,true);

			popupDescription.setTransparent(true);
			popupScreen2.addChild(popupDescription);

			// Position the text in the popup
			popupDescription.setAnchor(width2, padding);


			AttributeSet selector______ = new AttributeSet();

		        // Continue Command
		   	 // Focus Mode
		   	 selector______.set(20, "continue-focus.png");
		   	 selector______.set(19, "continue.png");
		   	 // The "Continue" name matches the command that `MenuScreen.onStatus` handles, and
		   	 // `onKey` fires whichever item has focus.
		   	 ItemGroup ajax2 = new  ItemGroup(ScreenLayout.buttonOffsetY,
		   		     ScreenLayout.buttonMargin, 1,
		   		     selector______.build(),
		   		     null,"Continue");
		   	ajax2.setStyleName("Continue");
		   	ajax2.setAlignment( 8 );
		   	ajax2.setTransparent(true);
		   	popupScreen2.addChild(ajax2);
		   	ajax2.setAnchor(ScreenLayout.previewY, ScreenLayout.previewX);

		   	// The page is returned unshown; the caller has to display it.
		   	return popup;

	}

}

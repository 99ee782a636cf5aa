/*
 * Runs a sliding-tile puzzle on a paged widget screen. The constructor reads the tile size table
 * and the settings, places the labels for the screen size, builds a grid of cell groups and starts
 * an unshuffled board. Board state is tileOrder, which maps each cell position to an index into
 * tileSprites, plus emptyRow and emptyCol. Every move, from onKey, pointer presses or tapped
 * cells, goes through moveTile, which swaps two entries, redraws the cells with layoutTiles and
 * checks for the solved order. Menu commands arrive in onError by label, and named timer events
 * arrive in onCommand, which drives the countdown and polls for tile images to finish loading.
 */
package torrelor;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

import java.util.Vector;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.MapNode;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

public final class PuzzleGame extends BaseHandler {
   private AppScreen display;
   /**
    * True while the loading page waits for tile images; onKey drops moves while it is set, and
    * buildMenu clears it.
    */
   private boolean busy = false;
   /**
    * Pages handed to display.setPages: mainLayer first, with loadingLayer added on top while
    * images load.
    */
   private ItemList activeLayer;
   private Page mainLayer;
   private Page loadingLayer;
   private ItemGroup rootGroup;
   private ImageWidget titleImage;
   private TextComponent loadingLabel;
   private ItemGroup progressBar;
   private ImageWidget lineImage;
   private ContextMenu menu;
   private ContextMenu cancelMenu;
   private ItemGroup infoGroup;
   private ItemGroup boardGroup;
   private TextComponent movesLabel;
   private TextComponent starsLabel;
   private TextComponent timeLabel;
   /**
    * Second size argument for both bottom menus; read from the tsih option and raised to at least
    * 40.
    */
   private int menuWidth;
   /**
    * Labels of the main menu, refilled by buildMenu; onError compares commands against the same
    * UiStrings labels.
    */
   private ItemList cachedTiles;
   /**
    * One ItemList per board row, each holding that row's cell ItemGroups; rebuilt when the board
    * size changes.
    */
   private ItemList tileRows;
   /**
    * Image name per tile index; the last entry is blank.png, so index boardSize*boardSize-1 is the
    * empty tile.
    */
   private ItemList tileImageNames;
   private ItemList tileSprites;
   /**
    * For each cell position row*boardSize+col, the index of the sprite shown there; the board is
    * solved when every entry equals its position.
    */
   private ItemList tileOrder;
   /**
    * Two parts of the moves label, the title and the count, styled pairwise by movesItems.
    */
   private Vector movesText;
   private Vector movesItems;
   /**
    * Rows from puzzleSizes.txt: row 0 gives tile width and height for 4x4, row 1 for other sizes,
    * row 2 the board origin.
    */
   private ItemList sizeData;
   private String imageName = "Numbers.png";
   /**
    * Difficulty level; it selects the star count, the shuffle map file and the key of the records.
    */
   private int levelIndex = 2;
   private int boardSize = 4;
   /**
    * 1 while a shuffled game is in play; checkSolved only ends a game in this mode.
    */
   private int mode;
   private int timeLimit = 0;
   /**
    * Countdown shown in timeLabel, reset to timeLimit minutes and 0 seconds by resetTimer.
    */
   private int remainingMinutes = 0;
   private int remainingSeconds = 0;
   /**
    * TIMER ticks counted in this game; the game times out when the count reaches 60*timeLimit.
    */
   private int elapsedTicks;
   private boolean timerRunning;
   private int moveCount;
   /**
    * Position of the empty cell, kept in step with the blank's entry in tileOrder by moveTile.
    */
   private int emptyRow;
   private int emptyCol;
   private int screenWidth;
   private int tileWidth;
   private int tileHeight;
   private int boardY;
   private int boardX;
   /**
    * Board group position from layoutBoard; onPointerPressed subtracts the same values to map
    * presses to cells.
    */
   private int offsetX = 0;
   private int offsetY = 0;
   private int gapX;
   private int gapY;
   private PuzzleMenu settings;
   private SettingsScreen shuffleView;
   private MainMenuScreen aboutView;
   private SimpleMenuScreen statsView;
   private ScreenCommands eventListener;

   public PuzzleGame(AppScreen context) {
      this.display = context;
      String property;
      // A missing tsih option leaves menuWidth at 0, which the floor below lifts to 40.
      if((property = this.display.getOption("tsih")) != null) {
         this.menuWidth = IntValue.parse(property);
      }

      if(this.menuWidth < 40) {
         this.menuWidth = 40;
      }

      this.cancelMenu = new ContextMenu(null, "Cancel");
      this.cancelMenu.setStyle(ScreenTheme.bottomStyle);
      this.cancelMenu.setMinSize(-100, this.menuWidth);
      this.mainLayer = new Page();
      this.display.setPage(this.mainLayer);
      this.activeLayer = new ItemList();
      this.eventListener = new ScreenCommands(this);
      this.display.addListener(this.eventListener);
      this.activeLayer.add(this.mainLayer);
      this.sizeData = (ItemList)this.display.loadString("puzzleSizes.txt");
      this.settings = new PuzzleMenu(this.display, this);
      // These settings values are read here, but loadImageNames later replaces imageName with the
      // saved choice or Numbers.png.
      this.imageName = this.settings.getModeName();
      this.levelIndex = this.settings.getDepth();
      this.boardSize = this.settings.getBoardSize();
      this.timeLimit = this.settings.getTimeLimit();
      this.mode = 0;
      this.screenWidth = Page.getWidth();
      this.gapX = 1;
      this.gapY = 1;
      this.display.loadString("shuffleMap.txt");
      this.tileOrder = new ItemList();
      this.cachedTiles = new ItemList();
      this.tileImageNames = new ItemList();
      this.tileSprites = new ItemList();
      // buildMenu needs mainLayer, which it attaches the menu to, so it must run after mainLayer
      // is created.
      this.buildMenu(false);
      this.rootGroup = new ItemGroup();
      this.boardGroup = new ItemGroup();
      this.rootGroup.setMinSize(-100, -100);
      this.rootGroup.setStyle(ScreenTheme.backgroundStyle);
      this.infoGroup = new ItemGroup();
      this.starsLabel = new TextComponent("**", -30, 10, 2, ScreenTheme.sideStyle, null, null, false);
      this.starsLabel.setTransparent(true);
      this.movesItems = new Vector();
      String movesTitle = "Moves";
      // In portrait (width not above height) the title reads "Moves: " in focusStyle; otherwise it
      // reads "Moves" in sideStyle. The count part always uses focusStyle.
      if(Page.getWidth() <= Page.getHeight()) {
         movesTitle = movesTitle + ": ";
         this.movesItems.addElement(ScreenTheme.focusStyle);
      } else {
         this.movesItems.addElement(ScreenTheme.sideStyle);
      }

      this.movesItems.addElement(ScreenTheme.focusStyle);
      this.movesText = new Vector();
      this.movesText.addElement(movesTitle);
      this.movesText.addElement("" + this.moveCount);
      this.movesLabel = new TextComponent(this.movesText, 120, 15, 2, ScreenTheme.focusStyle, null, null, true, true, this.movesItems);
      this.movesLabel.setTransparent(true);
      this.timeLabel = new TextComponent("", 60, 15, 0, ScreenTheme.focusStyle, null, null, false);
      this.timeLabel.setTransparent(true);
      this.progressBar = new ItemGroup();
      this.progressBar.setMinSize(ScreenTheme.thumbSize, ScreenTheme.lineHeight);
      this.progressBar.setTransparent(true);
      this.loadingLabel = new TextComponent("Loading...", ScreenTheme.thumbSize, ScreenTheme.lineHeight, 0, ScreenTheme.headerStyle, null, null, false);
      this.loadingLabel.setTransparent(true);
      this.infoGroup.setAlignment(2);
      this.titleImage = new ImageWidget("15puzzle-title.png", -20, 40, 0, null, null, null);
      this.titleImage.reloadImage(-1);
      this.lineImage = new ImageWidget("line-1x60.png", 2, 10, 0, null, null, null);
      this.lineImage.reloadImage(-1);
      // Title art is shown only on screens at least 176 wide and taller than 160, and the divider
      // line only in portrait.
      if(this.screenWidth >= 176 && Page.getHeight() > 160) {
         this.titleImage.setTransparent(true);
         this.lineImage.setTransparent(true);
         this.rootGroup.addChild(this.titleImage);
         if(Page.getWidth() < Page.getHeight()) {
            this.rootGroup.addChild(this.lineImage);
         }
      }

      this.rootGroup.addChild(this.timeLabel);
      this.rootGroup.addChild(this.starsLabel);
      this.rootGroup.addChild(this.movesLabel);
      this.rootGroup.addChild(this.boardGroup);
      this.loadingLayer = new Page();
      // At this point tileWidth, tileHeight, boardX and boardY are still 0; layoutTiles later sets
      // each cell's real size and anchor.
      this.buildBoard();
      // Positions the labels by screen width, with the bands starting at 800, 640, 480, 320, 240,
      // 176 and 128 and height splitting some bands. Below 128 nothing is anchored and boardX and
      // boardY stay 0.
      if(this.screenWidth >= 800) {
         this.boardY = 5;
         this.boardX = 5;
         this.titleImage.setMinSize(-10, 48);
         this.titleImage.setAnchor(2, 20);
         this.lineImage.setMinSize(2, 10);
         this.lineImage.setAnchor(5, 70);
         this.starsLabel.setMinSize(-30, 10);
         this.starsLabel.setAnchor(5, 80);
         this.movesLabel.setMinSize(-30, 15);
         this.movesLabel.setAnchor(5, 100);
         this.movesLabel.setMinSize(-30, 15);
         this.movesLabel.setAnchor(5, 100);
         this.infoGroup.setMinSize(50, 60);
         this.infoGroup.setAnchor(5, 130);
      } else if(this.screenWidth >= 640) {
         this.boardY = 5;
         this.boardX = 5;
         this.titleImage.setMinSize(-10, 48);
         this.titleImage.setAnchor(2, 20);
         this.lineImage.setMinSize(2, 10);
         this.lineImage.setAnchor(5, 70);
         this.starsLabel.setMinSize(-30, 10);
         this.starsLabel.setAnchor(5, 80);
         this.movesLabel.setMinSize(-30, 15);
         this.movesLabel.setAnchor(5, 100);
         this.timeLabel.setMinSize(-30, 15);
         this.timeLabel.setAnchor(5, 60);
         this.infoGroup.setMinSize(50, 60);
         this.infoGroup.setAnchor(5, 130);
      } else if(this.screenWidth >= 480) {
         if(Page.getHeight() >= this.screenWidth) {
            this.boardY = 5;
            this.boardX = 5;
            this.titleImage.setMinSize(-10, 48);
            this.titleImage.setAnchor(2, 10);
            this.lineImage.setMinSize(2, 10);
            this.lineImage.setAnchor(300, 20);
            this.starsLabel.setMinSize(-30, 10);
            this.starsLabel.setAnchor(325, 35);
            this.movesLabel.setMinSize(120, 15);
            this.movesLabel.setAnchor(325, 50);
            this.timeLabel.setMinSize(120, 15);
            this.timeLabel.setAnchor(325, 15);
            this.infoGroup.setMinSize(50, 60);
            this.infoGroup.setAnchor(325, 65);
         } else {
            this.boardY = 5;
            this.boardX = 5;
            this.titleImage.setMinSize(-10, 48);
            this.titleImage.setAnchor(8, 10);
            this.lineImage.setMinSize(2, 10);
            this.lineImage.setAnchor(5, 60);
            // Label width fits the word Moves in the label's style plus 2 pixels.
            int labelWidth = TextComponent.getTextWidth("Moves", ScreenTheme.focusStyle) + 2;
            this.starsLabel.setMinSize(labelWidth, 10);
            this.starsLabel.setAnchor(65, 50);
            this.movesLabel.setMinSize(labelWidth, 15);
            this.movesLabel.setAnchor(65, 250);
            this.timeLabel.setMinSize(labelWidth, 15);
            this.timeLabel.setAnchor(65, 20);
            this.infoGroup.setMinSize(50, 60);
            this.infoGroup.setAnchor(5, 120);
         }
      } else if(this.screenWidth >= 320) {
         if(Page.getHeight() < this.screenWidth) {
            this.boardY = 5;
            this.boardX = 5;
            this.titleImage.setMinSize(-10, 40);
            this.titleImage.setAnchor(2, 2);
            this.lineImage.setMinSize(2, 10);
            int labelWidth = TextComponent.getTextWidth("Moves", ScreenTheme.sideStyle) + 2;
            this.lineImage.setAnchor(4, 42);
            this.starsLabel.setMinSize(labelWidth, 10);
            this.starsLabel.setAnchor(60, 40);
            this.movesLabel.setMinSize(labelWidth, 15);
            this.movesLabel.setAnchor(60, 150);
            this.timeLabel.setMinSize(labelWidth, 15);
            this.timeLabel.setAnchor(60, 20);
            this.infoGroup.setMinSize(-30, 60);
            this.infoGroup.setAnchor(4, 40);
         } else {
            if(Page.getHeight() >= 480) {
               this.lineImage.setMinSize(2, 10);
               this.lineImage.setAnchor(210, 9);
               this.starsLabel.setMinSize(-30, 10);
               this.starsLabel.setAnchor(230, 30);
               this.movesLabel.setMinSize(120, 15);
               this.movesLabel.setAnchor(230, 46);
               this.timeLabel.setMinSize(120, 15);
               this.timeLabel.setAnchor(230, 10);
               this.infoGroup.setMinSize(50, 60);
               this.infoGroup.setAnchor(230, 40);
            } else {
               this.lineImage.setMinSize(2, 10);
               this.lineImage.setAnchor(200, 9);
               this.starsLabel.setMinSize(-30, 10);
               this.starsLabel.setAnchor(215, 31);
               this.movesLabel.setMinSize(120, 15);
               this.movesLabel.setAnchor(215, 46);
               this.timeLabel.setMinSize(120, 15);
               this.timeLabel.setAnchor(215, 7);
               this.infoGroup.setMinSize(50, 60);
               this.infoGroup.setAnchor(225, 40);
            }

            this.boardY = 5;
            this.boardX = 5;
            this.titleImage.setMinSize(-10, 40);
            this.titleImage.setAnchor(2, 10);
         }
      } else if(this.screenWidth >= 240) {
         if(Page.getHeight() <= 160) {
            this.boardY = 5;
            this.boardX = 5;
            this.titleImage.setMinSize(-10, 40);
            this.titleImage.setAnchor(2, 5);
            this.lineImage.setMinSize(2, 10);
            this.lineImage.setAnchor(130, 10);
            this.starsLabel.setMinSize(-30, 10);
            this.starsLabel.setAnchor(20, 2);
            this.movesLabel.setMinSize(120, 10);
            this.movesLabel.setAnchor(60, 2);
            this.infoGroup.setMinSize(60, 60);
            this.infoGroup.setAnchor(120, 2);
         } else if(Page.getHeight() <= 260) {
            this.boardY = 5;
            this.boardX = 5;
            this.titleImage.setMinSize(-10, 40);
            this.titleImage.setAnchor(2, 10);
            this.lineImage.setMinSize(2, 10);
            this.lineImage.setAnchor(135, 9);
            this.starsLabel.setMinSize(-30, 10);
            this.starsLabel.setAnchor(140, 21);
            this.movesLabel.setMinSize(120, 15);
            this.movesLabel.setAnchor(140, 34);
            this.timeLabel.setMinSize(120, 15);
            this.timeLabel.setAnchor(140, 4);
            this.infoGroup.setMinSize(50, 60);
            this.infoGroup.setAnchor(200, 50);
         } else {
            this.boardY = 5;
            this.boardX = 5;
            this.titleImage.setMinSize(-10, 40);
            this.titleImage.setAnchor(2, 10);
            this.lineImage.setMinSize(2, 10);
            this.lineImage.setAnchor(139, 9);
            this.starsLabel.setMinSize(-30, 10);
            this.starsLabel.setAnchor(145, 28);
            this.movesLabel.setMinSize(120, 15);
            this.movesLabel.setAnchor(145, 46);
            this.timeLabel.setMinSize(120, 15);
            this.timeLabel.setAnchor(145, 7);
            this.infoGroup.setMinSize(50, 60);
            this.infoGroup.setAnchor(200, 40);
            this.progressBar.setAnchor(0, Page.getHeight() - 40);
         }
      } else if(this.screenWidth >= 176) {
         this.boardY = 5;
         this.boardX = 5;
         this.titleImage.setMinSize(-10, 24);
         this.titleImage.setAnchor(1, 0);
         this.lineImage.setMinSize(2, 10);
         this.lineImage.setAnchor(96, 2);
         this.starsLabel.setMinSize(-20, 10);
         this.starsLabel.setAnchor(110, 0);
         this.movesLabel.setMinSize(74, 15);
         this.movesLabel.setAnchor(100, 12);
      } else if(this.screenWidth >= 128) {
         this.boardY = 2;
         this.boardX = 2;
         this.starsLabel.setMinSize(-35, 15);
         this.starsLabel.setAnchor(5, 2);
         this.movesLabel.setMinSize(80, 15);
         this.movesLabel.setAnchor(40, 2);
      }

      // layoutBoard needs sizeData and boardSize; loadImageNames and resetGame then fill the image
      // names, sprites and tileOrder, and resetGame's layoutTiles places every cell.
      this.layoutBoard();
      this.loadImageNames(false);
      this.resetGame();
      this.mainLayer.add(this.rootGroup);
   }

   /**
    * Recreates one ItemGroup per cell, row by row, into tileRows. The bottom-right cell is the only
    * one without the tile style, which matches the empty cell at boardSize - 1, boardSize - 1.
    */
   private void buildBoard() {
      this.boardGroup.clearItems();
      this.boardGroup.setStyle(ScreenTheme.defaultStyle);
      this.tileRows = new ItemList();

      for(int row = 0; row < this.boardSize; ++row) {
         ItemList rowTiles = new ItemList();

         for(int col = 0; col < this.boardSize; ++col) {
            ItemGroup tile;
            (tile = new ItemGroup(0, 0, 0, null, null, "" + row + col)).setMinSize(this.tileWidth, this.tileHeight);
            tile.setAnchor(this.boardX + col * (this.tileWidth + this.gapX), this.boardY + row * (this.tileHeight + this.gapY));
            if(row * this.boardSize + col == this.boardSize * this.boardSize - 1) {
               tile.setTransparent(true);
            } else {
               tile.setStyle(ScreenTheme.tileStyle);
               tile.setTransparent(true);
            }

            rowTiles.add(tile);
            this.boardGroup.addChild(tile);
         }

         this.tileRows.add(rowTiles);
      }

   }

   /**
    * Rebuilds the main menu, with shuffled choosing Solve instead of Shuffle in the second slot.
    * Scores appears only on screens at least 176 by 208. A new ContextMenu replaces the old one
    * each time and busy is cleared, so any caller that needs busy set must set it afterwards.
    */
   final void buildMenu(boolean shuffled) {
      this.cachedTiles.clear();
      this.cachedTiles.add(new StringValue(UiStrings.optionsLabel));
      if(shuffled) {
         this.cachedTiles.add(new StringValue(UiStrings.solveLabel));
      } else {
         this.cachedTiles.add(new StringValue(UiStrings.shuffleLabel));
      }

      if(Page.getWidth() >= 176 && Page.getHeight() >= 208) {
         this.cachedTiles.add(new StringValue(UiStrings.scoresLabel));
      }

      this.cachedTiles.add(new StringValue(UiStrings.settingsLabel));
      this.cachedTiles.add(new StringValue(UiStrings.helpLabel));
      this.cachedTiles.add(new StringValue(UiStrings.aboutLabel));
      this.menu = new ContextMenu(this.cachedTiles, UiStrings.exitLabel);
      this.menu.setStyle(ScreenTheme.bottomStyle);
      this.menu.setCallback(ScreenTheme.whiteStyle);
      this.menu.setMinSize(-100, this.menuWidth);
      this.mainLayer.setMenu(this.menu);
      this.busy = false;
   }

   /**
    * Swaps the tileOrder entries of two cells given as column, row pairs; on a 4x4 board (3,2) and
    * (2,2) swap indices 11 and 10. emptyRow and emptyCol are not touched here; moveTile updates
    * them first.
    */
   private void swapTiles(int col, int row, int otherCol, int otherRow) {
      int index = row * this.boardSize + col;
      int otherIndex = otherRow * this.boardSize + otherCol;
      IntValue otherTile = (IntValue)this.tileOrder.get(otherIndex);
      IntValue tile = (IntValue)this.tileOrder.get(index);
      this.tileOrder.set(tile, otherIndex);
      this.tileOrder.set(otherTile, index);
   }

   public final int getFlags() {
      return 15278;
   }

   public final int onPointerPressed(int x, int y) {
      // -11111 marks that no move was found.
      int direction = -11111;
      // Maps the press to a cell by integer division, ignoring gaps: with boardX 5, offsetX 4 and
      // tileWidth 58, x 130 gives (130-9)/58 = 2. Division truncates toward zero, so a press up to
      // one tile left of the origin also counts as column 0.
      int col = (x - this.boardX - this.offsetX) / this.tileWidth;
      int row = (y - this.boardY - this.offsetY) / this.tileHeight;
      if(col == this.emptyCol) {
         // A cell just below the gap means moving the empty cell down (203), which slides that
         // tile up; only cells next to the gap in its row or column produce a move.
         if(row == this.emptyRow + 1) {
            direction = 203;
         } else if(row == this.emptyRow - 1) {
            direction = 204;
         }
      } else if(row == this.emptyRow) {
         if(col == this.emptyCol + 1) {
            direction = 201;
         } else if(col == this.emptyCol - 1) {
            direction = 202;
         }
      }

      // Returns 15278 after a move and -23891 when the press was not next to the gap.
      if(direction != -11111) {
         this.onKey(direction);
         return 15278;
      } else {
         return -23891;
      }
   }

   public final int getState() {
      return -23891;
   }

   /**
    * Ignores the action while busy; otherwise passes it to moveTile, where codes other than 201 to
    * 204 do nothing. Always returns 15278.
    */
   public final int onKey(int action) {
      if(!this.busy) {
         this.moveTile(action);
      }

      return 15278;
   }

   public final int getMode() {
      return 15278;
   }

   public final int onKeyPressed(int keyCode) {
      return 15278;
   }

   // 201/202 move the empty cell right/left, 203/204 move it down/up
   private void moveTile(int direction) {
      if(direction == 201) {
         // The empty cell steps one column right, pulling that tile into the old gap; refused in
         // the last column. Each accepted move then counts, redraws all cells and checks for a
         // solve.
         if(this.emptyCol >= 0 && this.emptyCol < this.boardSize - 1) {
            ++this.emptyCol;
            // emptyCol is changed first, so the swap's first cell is the new gap and the second is
            // the old one.
            this.swapTiles(this.emptyCol, this.emptyRow, this.emptyCol - 1, this.emptyRow);
            ++this.moveCount;
            this.updateMovesLabel();
            this.layoutTiles();
            this.checkSolved();
         }
      } else if(direction == 202) {
         if(this.emptyCol > 0 && this.emptyCol < this.boardSize) {
            --this.emptyCol;
            this.swapTiles(this.emptyCol, this.emptyRow, this.emptyCol + 1, this.emptyRow);
            ++this.moveCount;
            this.updateMovesLabel();
            this.layoutTiles();
            this.checkSolved();
         }
      } else if(direction == 203) {
         // Same as 201 along rows: refused in the bottom row.
         if(this.emptyRow >= 0 && this.emptyRow < this.boardSize - 1) {
            ++this.emptyRow;
            this.swapTiles(this.emptyCol, this.emptyRow, this.emptyCol, this.emptyRow - 1);
            ++this.moveCount;
            this.updateMovesLabel();
            this.layoutTiles();
            this.checkSolved();
         }
      } else if(direction == 204) {
         if(this.emptyRow > 0 && this.emptyRow < this.boardSize) {
            --this.emptyRow;
            this.swapTiles(this.emptyCol, this.emptyRow, this.emptyCol, this.emptyRow + 1);
            ++this.moveCount;
            this.updateMovesLabel();
            this.layoutTiles();
            this.checkSolved();
         }
      }

   }

   /**
    * Runs only on pointer devices. It tags the four cells next to the empty cell with event type 8
    * and the move that brings them into the gap, so onStatus can replay it through moveTile. All
    * other cells get -1.
    */
   private void updateTileOverlays() {
      if(Page.isTouch()) {
         int emptyIndex = this.boardSize * this.emptyRow + this.emptyCol;

         for(int row = 0; row < this.boardSize; ++row) {
            ItemList rowTiles = (ItemList)this.tileRows.get(row);

            for(int col = 0; col < this.boardSize; ++col) {
               ItemGroup tile = (ItemGroup)rowTiles.get(col);
               // At a row end, emptyIndex + 1 or - 1 falls on the far cell of the next or previous
               // row; moveTile's column bounds then refuse that move. On 4x4 with the gap at
               // (1,3), cell (2,0) is tagged 201 and the move is ignored.
               if(emptyIndex + 1 == row * this.boardSize + col) {
                  tile.setEventFlags(8);
                  tile.setUserData(new IntValue(201));
               } else if(emptyIndex - 1 == row * this.boardSize + col) {
                  tile.setEventFlags(8);
                  tile.setUserData(new IntValue(202));
               } else if(emptyIndex - this.boardSize == row * this.boardSize + col) {
                  tile.setEventFlags(8);
                  tile.setUserData(new IntValue(204));
               } else if(emptyIndex + this.boardSize == row * this.boardSize + col) {
                  tile.setEventFlags(8);
                  tile.setUserData(new IntValue(203));
               } else {
                  // If such a cell still reports event 8, its -1 direction matches no branch in
                  // moveTile.
                  tile.setEventFlags(-1);
                  tile.setUserData(new IntValue(-1));
               }
            }
         }

      }
   }

   /**
    * Replays a tapped cell's stored direction; events other than 8 and cells without user data are
    * ignored.
    */
   public final void onStatus(String name, int eventType, Widget item, int index) {
      if(eventType == 8) {
         IntValue direction = (IntValue)item.getUserData();
         if(direction != null) {
            this.moveTile(direction.value());
         }
      }

   }

   /**
    * Dispatches menu commands by their label text.
    */
   public final void onError(String command) {
      if(command.equals(UiStrings.exitLabel)) {
         this.display.persist();
      } else if(command.equals(UiStrings.shuffleLabel)) {
         // Starts a timed game: mode 1 lets checkSolved end it, and timerRunning must be true
         // before startTimer at the end, which schedules nothing otherwise.
         this.mode = 1;
         this.moveCount = 0;
         this.updateMovesLabel();
         this.timerRunning = true;
         this.elapsedTicks = 0;
         this.resetTimer();
         this.timeLabel.setText(formatTime(this.remainingMinutes, this.remainingSeconds, true));
         this.moveCount = 0;
         this.updateMovesLabel();
         int size = this.boardSize;
         int level = this.levelIndex;
         // each shuffle map holds the empty row, the empty column and then the tile order
         String mapFile = "" + size + "x" + size + "_" + level + ".txt";
         ItemList shuffleMaps = (ItemList)this.display.loadString(mapFile);
         IntValue lastIndex = (IntValue)this.display.loadString("" + size + "x" + size + "_" + level);
         int nextIndex = 0;
         // Maps are used in turn: with 3 maps and 2 stored, 2 + 1 = 3 wraps to 0; with nothing
         // stored the first map is used.
         if(lastIndex != null && (nextIndex = lastIndex.value() + 1) >= shuffleMaps.size()) {
            nextIndex = 0;
         }

         this.display.logInfo("NextIndex: " + nextIndex);
         this.display.saveData("" + size + "x" + size + "_" + level, new IntValue(nextIndex));
         ItemList shuffleMap = (ItemList)shuffleMaps.get(nextIndex);
         this.tileOrder.clear();

         // Entries from index 2 on are the tile order, one sprite index per cell.
         for(int i = 2; i < shuffleMap.size(); ++i) {
            this.tileOrder.add(new IntValue(IntValue.parse(((StringValue)shuffleMap.get(i)).toString())));
         }

         this.emptyRow = IntValue.parse(((StringValue)shuffleMap.get(0)).toString());
         this.emptyCol = IntValue.parse(((StringValue)shuffleMap.get(1)).toString());
         this.layoutTiles();
         // The second menu slot now reads Solve.
         this.buildMenu(true);
         this.startTimer();
      } else if(command.equals(UiStrings.solveLabel)) {
         // Solve restores index order directly; checkSolved is not called, so no popup or record
         // follows.
         this.mode = 0;
         this.timerRunning = false;
         this.tileOrder.clear();

         // Index order over tileImageNames, whose last entry is the blank, matching the empty cell
         // set below.
         for(int i = 0; i < this.tileImageNames.size(); ++i) {
            this.tileOrder.add(new IntValue(i));
         }

         this.emptyRow = this.boardSize - 1;
         this.emptyCol = this.boardSize - 1;
         this.layoutTiles();
         this.buildMenu(false);
         this.cancelTimer();
      } else if(command.equals(UiStrings.settingsLabel)) {
         // Screens at least 176 by 208 get the separate settings screen, created once and rebuilt
         // on each visit; smaller ones reuse the PuzzleMenu. Both paths stop the countdown.
         if(Page.getWidth() >= 176 && Page.getHeight() >= 208) {
            if(this.shuffleView == null) {
               this.shuffleView = new SettingsScreen(this.display, this);
            }

            this.shuffleView.buildMenu();
            this.display.setTarget(this.shuffleView);
            this.cancelTimer();
         } else {
            this.settings.showSettings();
            this.display.setTarget(this.settings);
            this.cancelTimer();
         }
      } else if(command.equals(UiStrings.helpLabel)) {
         if(Page.getWidth() >= 176 && Page.getHeight() >= 208) {
            // The help screen is built only on first use.
            if(this.aboutView == null) {
               this.aboutView = new MainMenuScreen(this.display, this);
               this.aboutView.buildMenu();
            }

            this.display.setTarget(this.aboutView);
            this.cancelTimer();
         } else {
            this.settings.showAbout();
            this.display.setTarget(this.settings);
            this.cancelTimer();
         }
      } else if(command.equals(UiStrings.scoresLabel)) {
         // Scores are rebuilt for the current board size on every request.
         MenuScreen scores;
         (scores = new MenuScreen(this.display, this)).build(this.boardSize);
         this.display.setTarget(scores);
      } else if(command.equals(UiStrings.aboutLabel)) {
         if(this.statsView == null) {
            this.statsView = new SimpleMenuScreen(this.display, this);
            this.statsView.buildMenu();
         }

         this.display.setTarget(this.statsView);
      } else if(command.equals("Cancel")) {
         // Cancel on the loading page stops the polling, drops back to the main page alone, then
         // schedules cancelLoading, which onCommand turns into a reset to the numbered tiles.
         this.display.cancelTimer("loading");
         this.activeLayer = new ItemList();
         this.activeLayer.add(this.mainLayer);
         this.display.setPages(this.activeLayer);
         forward(this.display, "cancelLoading", 300, 1, true);
      }

   }

   /**
    * Applies settings after a change: rereads level, size and time limit from settings, rebuilds
    * the grid when the board size changed, builds the tile image names for the chosen set, then
    * restarts through resetGame.
    */
   public final void loadImageSet(String name) {
      this.levelIndex = this.settings.getDepth();
      this.boardSize = this.settings.getBoardSize();
      this.timeLimit = this.settings.getTimeLimit();
      String setName;
      // The always-ask and random choices fall back to the numbered set for this load only;
      // imageName itself keeps the choice.
      if((setName = this.imageName).equals(PuzzleMenu.alwaysAskLabel) || setName.equals(PuzzleMenu.randomLabel)) {
         setName = "Numbers.png";
      }

      this.display.logInfo(setName);
      // tileOrder still has the previous size here, so a mismatch means boardSize changed, such as
      // 9 entries against a new 4x4 that needs 16.
      if(this.tileOrder.size() != this.boardSize * this.boardSize) {
         this.buildBoard();
         this.layoutBoard();
      }

      ItemList names = new ItemList();
      if(setName.equals("Numbers.png")) {
         this.loadImageNames(true);
         names = this.tileImageNames;
      } else {
         // For other sets each name packs the set, root, folder, tile size and board size after a
         // bar: tile 3 of Set.png with 58-pixel tiles on 4x4 is
         // imageRoot/imageFolder/Set.png:3|Set.png:imageRoot:imageFolder:58:58:4.
         String spec = setName.concat(":" + GameConfig.imageRoot + ":" + GameConfig.imageFolder + ":" + this.tileWidth + ":" + this.tileHeight + ":" + this.boardSize);

         for(int i = 1; i < this.boardSize * this.boardSize; ++i) {
            String baseName = spec.substring(0, spec.indexOf(":"));
            String tileName;
            if(!ImageWidget.hasResource(tileName = "" + GameConfig.imageRoot + "/" + GameConfig.imageFolder + "/" + baseName + ":" + i + "|" + spec)) {
               ImageWidget.releaseResource(tileName);
            }

            names.add(new StringValue(tileName));
         }
      }

      this.display.logInfo("image vector from service: " + names.size());
      // The numbered list already ends with blank.png, so for it the last entry is dropped here
      // and added back below; other sets have one name per tile and no blank, so nothing is
      // dropped. On 3x3 and 4x4 boards the list then ends with exactly one blank.
      if(names.size() == this.boardSize * this.boardSize) {
         names.remove(this.boardSize * this.boardSize - 1);
      }

      this.tileImageNames = names;
      this.tileImageNames.add(new StringValue("blank.png"));
      this.resetGame();
   }

   /**
    * Returns to an unshuffled board with zeroed counters and the Shuffle menu. It then shows the
    * board at once (images ready, or a small screen) or covers it with the loading page until
    * onCommand sees the images. Last it recreates one sprite per image name and an index-order
    * tileOrder before laying out.
    */
   public final void resetGame() {
      this.emptyRow = this.boardSize - 1;
      this.emptyCol = this.boardSize - 1;
      // Level 1 shows one star, level 2 two, any other value three.
      if(this.levelIndex == 1) {
         this.starsLabel.setText("*");
      } else if(this.levelIndex == 2) {
         this.starsLabel.setText("**");
      } else {
         this.starsLabel.setText("***");
      }

      this.moveCount = 0;
      this.elapsedTicks = 0;
      this.timerRunning = false;
      this.updateMovesLabel();
      this.resetTimer();
      // With a limit of 0 or 999 minutes the time label is blank.
      this.timeLabel.setText(formatTime(this.remainingMinutes, this.remainingSeconds, true));
      this.mode = 0;
      // buildMenu clears busy, so the loading branch below sets it again afterwards.
      this.buildMenu(false);
      if(this.imagesReady()) {
         this.activeLayer = new ItemList();
         this.activeLayer.add(this.mainLayer);
         this.display.setPages(this.activeLayer);
         // Names and chosen set are stored only when every image is present; loadImageNames reads
         // them on the next start.
         this.display.saveData("ImageNames", this.tileImageNames);
         this.display.saveData("savedImage", new StringValue(this.imageName));
         this.display.logInfo("imageNamesaved");
         this.busy = false;
      } else if(Page.getWidth() >= 176 && Page.getHeight() >= 208) {
         this.display.logInfo("loading pg activating");
         this.activeLayer.add(this.loadingLayer);
         this.display.setPage(this.loadingLayer);
         this.loadingLayer.clearItems();
         this.progressBar.clearItems();
         this.loadingLayer.setModal(true);
         this.loadingLayer.setMenu(this.cancelMenu);
         this.progressBar.setMinSize(ScreenTheme.thumbSize, ScreenTheme.lineHeight);
         // The progress bar sits just above the main menu: page height minus the menu's measured
         // height minus one line.
         this.progressBar.setAnchor(0, Page.getHeight() - this.mainLayer.menu.measureHeight(Page.getWidth()) - ScreenTheme.lineHeight);
         this.progressBar.setTransparent(true);
         this.loadingLayer.add(this.progressBar);
         this.progressBar.addChild(this.loadingLabel);
         this.display.setPages(this.activeLayer);
         // Polls under the name loading, handled in onCommand.
         forward(this.display, "loading", 1000, -1, true);
         this.busy = true;
      } else {
         this.activeLayer = new ItemList();
         this.activeLayer.add(this.mainLayer);
         this.display.setPages(this.activeLayer);
         this.busy = false;
      }

      // tileOrder is rebuilt in index order, so sprite i sits at cell i and the blank lands in the
      // last cell, matching the empty cell set above.
      this.tileSprites.clear();
      this.tileOrder.clear();

      ImageWidget sprite;
      for(int i = 0; i < this.tileImageNames.size(); ++i) {
         (sprite = new ImageWidget(((StringValue)this.tileImageNames.get(i)).toString())).reloadImage(-1);
         this.tileSprites.add(sprite);
         this.tileOrder.add(new IntValue(i));
      }

      this.layoutTiles();
   }

   /**
    * Redraws every cell: each cell's children are cleared and a fresh copy of the sprite chosen by
    * tileOrder is added, so a change to tileOrder, tile size or board origin shows after one call.
    */
   private void layoutTiles() {
      for(int row = 0; row < this.tileRows.size(); ++row) {
         ItemList rowTiles = (ItemList)this.tileRows.get(row);

         for(int col = 0; col < rowTiles.size(); ++col) {
            ItemGroup tile;
            (tile = (ItemGroup)rowTiles.get(col)).clearItems();
            tile.setName("" + row + col);
            tile.setMinSize(this.tileWidth, this.tileHeight);
            // Cell origin is boardX + col*(tileWidth + gapX): boardX 5, tileWidth 58, gap 1 and
            // column 2 give 123; rows use the same rule.
            tile.setAnchor(this.boardX + col * (this.tileWidth + this.gapX), this.boardY + row * (this.tileHeight + this.gapY));
            // The empty cell gets no tileStyle here, and its sprite gets none below.
            if(col != this.emptyCol || row != this.emptyRow) {
               tile.setStyle(ScreenTheme.tileStyle);
            }

            ImageWidget source = (ImageWidget)this.tileSprites.get(((IntValue)this.tileOrder.get(row * this.boardSize + col)).value());
            ImageWidget sprite;
            (sprite = new ImageWidget(source)).setMinSize(this.tileWidth, this.tileHeight);
            sprite.setAnchor(0, 0);
            sprite.reloadImage(-1);
            if(col != this.emptyCol || row != this.emptyRow) {
               sprite.setStyle(ScreenTheme.tileStyle);
            }

            tile.addChild(sprite);
         }
      }

      // Tap targets follow the new empty cell.
      this.updateTileOverlays();
   }

   /**
    * Solved means every tileOrder entry equals its position; an empty tileOrder never counts as
    * solved.
    */
   private void checkSolved() {
      boolean solved = false;

      int index;
      for(index = 0; index < this.tileOrder.size(); ++index) {
         if(((IntValue)this.tileOrder.get(index)).value() != index) {
            solved = false;
            break;
         }

         solved = true;
      }

      if(solved == true && this.mode == 1) {
         // Large screens get the result popup, which also stores records; small screens get a
         // plain alert and no record.
         if(Page.getWidth() >= 176 && Page.getHeight() >= 208) {
            this.finishGame(0);
         } else {
            this.mainLayer.showAlert("Congratulation !", true, null, 0, null, null);
         }

         this.timerRunning = false;
         this.cancelTimer();
         this.buildMenu(false);
         this.mode = 0;
      }

   }

   /**
    * Shows the splash unless it is skipped, then sends the current page stack to the display
    * again.
    */
   public final void reset() {
      this.showInstructions();
      this.display.logInfo("activating pgVec");
      this.display.setPages(this.activeLayer);
   }

   /**
    * Sizes and places boardGroup from sizeData, using row 0 for 4x4 and row 1 for any other size,
    * with 8 added to both dimensions. A stored width of 50 becomes 58, so on 4x4 with gap 1 and
    * boardX 5 the group is 58*4 + 3 + 10 = 245 wide.
    */
   private void layoutBoard() {
      ItemList tileSize;
      if(this.boardSize == 4) {
         tileSize = (ItemList)this.sizeData.get(0);
      } else {
         tileSize = (ItemList)this.sizeData.get(1);
      }

      StringValue widthText = (StringValue)tileSize.get(0);
      StringValue heightText = (StringValue)tileSize.get(1);
      this.tileWidth = IntValue.parse(widthText.toString());
      this.tileHeight = IntValue.parse(heightText.toString());
      this.tileHeight += 8;
      this.tileWidth += 8;
      this.boardGroup.setMinSize(this.tileWidth * this.boardSize + this.gapX * (this.boardSize - 1) + (this.boardX << 1), this.tileHeight * this.boardSize + this.gapY * (this.boardSize - 1) + (this.boardY << 1));
      ItemList boardOrigin = (ItemList)this.sizeData.get(2);
      int originX = IntValue.parse(((StringValue)boardOrigin.get(0)).toString());
      int originY = IntValue.parse(((StringValue)boardOrigin.get(1)).toString());
      this.offsetX = originX;
      // offsetX is originX minus 4 times boardSize: origin 20 on 4x4 gives 4.
      this.offsetX -= this.boardSize << 2;
      this.offsetY -= this.boardSize << 2;
      // offsetY ends as originY plus three tenths of the tile height, rounded down; a 58-pixel
      // tile adds 17.
      this.offsetY = originY;
      this.offsetY += 3 * this.tileHeight / 10;
      this.boardGroup.setAnchor(this.offsetX, this.offsetY);
   }

   /**
    * Loads the saved tile names and image choice. If none were saved, reload is set, or the count
    * differs from boardSize * boardSize, it rebuilds the numbered names (8 for 3x3, otherwise 15)
    * and forgets the saved set. A rebuilt list gets the blank appended; a saved list already ends
    * with it.
    */
   private void loadImageNames(boolean reload) {
      ItemList names = (ItemList)this.display.loadString("ImageNames");
      StringValue savedImage;
      if((savedImage = (StringValue)this.display.loadString("savedImage")) != null) {
         this.imageName = savedImage.toString();
         this.display.saveData("savedImage", new StringValue(this.imageName));
      } else {
         this.imageName = "Numbers.png";
      }

      // The saved list must hold exactly boardSize*boardSize names, blank included, so a saved 3x3
      // list of 9 is rebuilt after switching to 4x4.
      if(names == null || reload || names.size() != this.boardSize * this.boardSize) {
         names = new ItemList();
         int count = 15;
         if(this.boardSize == 3) {
            count = 8;
         }

         for(int i = 1; i <= count; ++i) {
            // Names follow size and number, so a 3x3 board gets 3x3_1.png to 3x3_8.png.
            names.add(new StringValue("" + this.boardSize + "x" + this.boardSize + "_" + i + ".png"));
         }

         this.display.saveString("ImageNames");
         this.display.saveString("savedImage");
         this.imageName = "Numbers.png";
         names.add(new StringValue("blank.png"));
      }

      this.tileImageNames = names;
   }

   /**
    * Shows the splash on activation and returns 15278.
    */
   public final int onActivate() {
      this.showInstructions();
      return 15278;
   }

   private void showInstructions() {
      // Skipped when the page height equals GameConfig.cellHeight; otherwise a new splash is built
      // each time.
      if(Page.getHeight() != GameConfig.cellHeight) {
         SplashScreen splash;
         (splash = new SplashScreen(this.display, this)).buildSplash(ScreenTheme.backgroundStyle);
         this.display.setTarget(splash);
      }
   }

   /**
    * Stores the choices without rebuilding anything; loadImageSet rereads level, size and time
    * limit from settings, so of these only imageName is kept there.
    */
   public final void configure(String image, int level, int size, int minutes) {
      this.imageName = image;
      this.levelIndex = level;
      this.boardSize = size;
      this.timeLimit = minutes;
   }

   /**
    * Shows the end-of-game popup. Result 0 is a solve, checked against the stored best move count
    * for this size and level; result 2 is a timeout. Any other value only stops the countdown.
    */
   private void finishGame(int result) {
      ResultPopup popup = new ResultPopup(this.display, this, this.mainLayer);
      this.cancelTimer();
      if(result == 0) {
         int bestMoves = 0;
         // Records are MapNodes keyed by level, stored under MOVES or TIME plus the board size,
         // such as MOVES4.
         MapNode movesRecords = (MapNode)this.display.loadString("MOVES" + this.boardSize);
         MapNode timeRecords = (MapNode)this.display.loadString("TIME" + this.boardSize);
         if(movesRecords != null) {
            IntValue best;
            if((best = (IntValue)movesRecords.get("" + this.levelIndex)) != null) {
               bestMoves = best.value();
            }
         } else {
            movesRecords = new MapNode();
            timeRecords = new MapNode();
         }

         // Not a new best when a best exists and this game used as many moves or more; a first
         // solve (best 0) or fewer moves is saved as the record.
         if(this.moveCount >= bestMoves && bestMoves != 0) {
            popup.showResult("you-win.png", this.moveCount, bestMoves, null);
         } else {
            String levelName = this.settings.getLevelName(this.levelIndex);
            popup.showResult("congratz.png", this.moveCount, bestMoves, levelName);
            movesRecords.put("" + this.levelIndex, new IntValue(this.moveCount));
            this.display.saveData("MOVES" + this.boardSize, movesRecords);
            String time;
            // Remaining time comes as mm:ss; the time used is timeLimit minus it, borrowing a
            // minute when seconds remain. With a 5-minute limit and 03:20 left, 4 - 3 and 60 - 20
            // give 01:40.
            if((time = formatTime(this.remainingMinutes, this.remainingSeconds, false)).length() > 0) {
               int gameMinutes = this.timeLimit;
               int gameSeconds = 0;
               String minutesText = time.substring(0, time.indexOf(":"));
               String secondsText = time.substring(time.indexOf(":") + 1, time.length());
               int currentMinutes = IntValue.parse(minutesText);
               int currentSeconds = IntValue.parse(secondsText);
               this.display.logInfo("GameMin: " + gameMinutes + " GameSec: " + 0 + " curmin: " + currentMinutes + " cursec :" + currentSeconds);
               if(currentSeconds > 0) {
                  --gameMinutes;
                  gameSeconds = 60;
               }

               String usedTime = formatTime(gameMinutes - currentMinutes, gameSeconds - currentSeconds, false);
               this.display.logInfo("Remaining Time: " + usedTime);
               timeRecords.put("" + this.levelIndex, new StringValue(usedTime));
               this.display.saveData("TIME" + this.boardSize, timeRecords);
            }
         }
      } else if(result == 2) {
         popup.showTimeOut();
      }

   }

   public final void startTimer() {
      if(this.timerRunning) {
         forward(this.display, "TIMER", 1000, -1, true);
      }

   }

   /**
    * Handles named timer events: TIMER ticks during a game, loading while images arrive, and
    * cancelLoading after Cancel. Always returns 15278.
    */
   public final int onCommand(String name) {
      if(name.equals("TIMER")) {
         ++this.elapsedTicks;
         // Each tick counts down one second; the tick that reaches 60*timeLimit still updates the
         // clock and then ends the game as a timeout, so a 2-minute limit times out on tick 120
         // showing 00:00.
         if(this.elapsedTicks < 60 * this.timeLimit) {
            String time = this.decrementTime();
            // The label is updated only for limits from 1 to 998 minutes.
            if(this.timeLimit > 0 && this.timeLimit < 999) {
               this.timeLabel.setText(time);
            }
         } else {
            String time = this.decrementTime();
            if(this.timeLimit > 0 && this.timeLimit < 999) {
               this.timeLabel.setText(time);
            }

            this.finishGame(2);
         }
      } else if(name.equals("loading")) {
         // Polling stops only once every image is present.
         if(this.imagesReady()) {
            this.activeLayer = new ItemList();
            this.activeLayer.add(this.mainLayer);
            this.display.setPages(this.activeLayer);
            this.busy = false;
            this.display.saveData("ImageNames", this.tileImageNames);
            this.display.saveData("savedImage", new StringValue(this.imageName));
            this.display.logInfo("imageNamesaved");
            this.display.cancelTimer("loading");
         }
      } else if(name.equals("cancelLoading")) {
         // Falls back to the numbered tiles, rebuilding their names, and restarts the board.
         this.imageName = "Numbers.png";
         this.loadImageNames(true);
         this.resetGame();
      }

      return 15278;
   }

   private void resetTimer() {
      this.remainingMinutes = this.timeLimit;
      this.remainingSeconds = 0;
   }

   /**
    * Counts down one second, borrowing from minutes when seconds drop below 0: 02:00 becomes
    * 01:59.
    */
   private String decrementTime() {
      --this.remainingSeconds;
      if(this.remainingSeconds < 0) {
         this.remainingSeconds = 59;
         --this.remainingMinutes;
      }

      return formatTime(this.remainingMinutes, this.remainingSeconds, false);
   }

   /**
    * Formats as mm:ss, padding each part below 10 with a zero, so 3 and 7 give 03:07. With
    * hideEmpty, 0:00 or 999 minutes give an empty string; without it every value is formatted.
    */
   private static String formatTime(int minutes, int seconds, boolean hideEmpty) {
      if(minutes == 0 && seconds == 0 || minutes == 999) {
         if(hideEmpty) {
            return "";
         }
      }

      String minutesText = "" + minutes;
      if(minutes < 10) {
         minutesText = "0" + minutesText;
      }

      String secondsText = "" + seconds;
      if(seconds < 10) {
         secondsText = "0" + secondsText;
      }

      return minutesText + ":" + secondsText;
   }

   private void cancelTimer() {
      this.display.cancelTimer("TIMER");
   }

   /**
    * Same as cancelTimer, for callers outside this class.
    */
   public final void pauseTimer() {
      this.display.cancelTimer("TIMER");
   }

   /**
    * Resumes the countdown only while a game is running, so a solved or unstarted board stays
    * stopped.
    */
   public final void scheduleTimer() {
      if(this.timerRunning) {
         forward(this.display, "TIMER", 1000, -1, true);
      }
   }

   /**
    * Element 1 of movesText is the count; the title in element 0 is kept.
    */
   private void updateMovesLabel() {
      this.movesText.setElementAt("" + this.moveCount, 1);
      this.movesLabel.setText(this.movesText);
   }

   /**
    * The numbered set is always ready; any other set is ready when ImageWidget.hasResource is true
    * for every name in tileImageNames, blank.png included.
    */
   private boolean imagesReady() {
      boolean ready = true;
      if(!this.imageName.equals("Numbers.png")) {
         for(int i = 0; i < this.tileImageNames.size(); ++i) {
            String tileName = ((StringValue)this.tileImageNames.get(i)).toString();
            if(!ImageWidget.hasResource(tileName)) {
               ready = false;
               break;
            }
         }

         return ready;
      } else {
         return true;
      }
   }
}

/*
 * Runs one colour-flood puzzle game. startNewGame picks a difficulty and a game number from saved
 * strings, turns that game's digit string into floodFillMatrix and a grid of image cells, and
 * builds the colour buttons and a status bar on mainForm. Each colour press reaches onStatus,
 * which calls onFill to snapshot the board for undo, recolour the region joined to the top-left
 * cell, repaint the changed cells and then check for a uniform board or a spent move limit. Popups
 * for the game number, win, loss, name entry, phone entry and sent notice are pushed as a second
 * page on ScreenStack, and most handlers remove or replace the page at index 1. Key, timer, reply
 * and back-menu handlers close popups, undo moves, send scores or messages, or leave to a menu
 * screen.
 */
package velnolor;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.platform.graphics.Fonts2;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.textfield.TextInputField;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;

/**
 * Keeps the whole state of one game in fields shared by setup, input handlers and popup builders,
 * so startNewGame must run before any handler that touches mainForm, cb, floodFillMatrix,
 * undoStringList, rows, cols or lm.
 */
public final class PuzzleScreen extends BaseHandler {
    private ScreenFactory fab;
    private AppScreen app;
    /**
     * One entry per game, loaded from easy.txt, medium.txt or hard.txt; each entry is itself a
     * list whose item 0 is the grid digit string and item 1 the move limit as text.
     */
    private ItemList levels;
    /**
     * Cell values in the order loadGrid consumes them, row by row; startNewGame builds a new list
     * for every game.
     */
    private ItemList flood1;
    /**
     * rows and cols are parallel lists holding every cell coordinate the recursive fill has
     * recoloured since the last new game or undo, repeats included; updateButtons repaints exactly
     * these cells.
     */
    private ItemList rows;
    private ItemList cols;
    private Page mainForm;
    /**
     * noOfRows and noOfCols come from MenuLayout in startNewGame, and every per-cell array and
     * loop is sized from them.
     */
    private int noOfRows;
    private int noOfCols;
    /**
     * When 1, startNewGame takes the difficulty from the first letter of the saved game number
     * instead of the saved level alone.
     */
    private int mode;
    private int level;
    /**
     * Running read index into the grid list used by loadGrid; startNewGame resets it to 0 before
     * each load so a replay reads from the start again.
     */
    private int count = 0;
    /**
     * Colour index of each cell, 0 to 6; the cell at [0][0] is the origin of every flood, so its
     * value is always the colour of the player's region.
     */
    private int[][] floodFillMatrix;
    /**
     * Set to 1 when the game-number popup closes or pauseGame runs; key 102 only leaves the game
     * while it is 1, and leaving sets it back to 0.
     */
    private int bmState = 0;
    /**
     * Number of colour buttons built: 5 for easy, 6 for medium and 7 for hard.
     */
    private int limitColors = 0;
    private int cControl;
    private TextInputField nsf;
    private TextInputField noTf;
    /**
     * Scratch style builder reused by nearly every method; each block replaces it with a new
     * AttributeSet before setting keys, so no style carries over between widgets.
     */
    private AttributeSet ss;
    /**
     * Move limit kept as text: shown in the status label after the slash and parsed to a number in
     * checkWin.
     */
    private String moveLimit;
    /**
     * Difficulty name, "easy", "medium" or "hard", saved under "Level" when a new random game is
     * drawn.
     */
    private String level2;
    private char numberPrefix;
    /**
     * Difficulty letter 'E', 'M' or 'H'; joined with level it forms game numbers such as "M42"
     * that are saved, shown and sent.
     */
    private char levelLetter;
    private ItemGroup losem;
    /**
     * Image name per cell set by loadGrid: value v maps to "(v+1).png", e.g. 0 gives "1.png" and 6
     * gives "7.png".
     */
    private String[][] cellImages;
    /**
     * Cell widgets laid out in grid order; updateButtons and undo restyle them to show colour
     * changes.
     */
    private ItemGroup[][] cb;
    /**
     * Pages handed to app.setPages: index 0 is always mainForm and index 1, when present, the
     * popup on top of it.
     */
    private ItemList ScreenStack;
    /**
     * 1 after a win, a loss, Submit or Share; it blocks undo and makes key 102 go to the home
     * screen instead of the menu screen.
     */
    private int endGame;
    /**
     * Moves made in this game; onStatus raises it before each fill and undo lowers it.
     */
    private int gridmove = 0;
    /**
     * Undo stack of board snapshots, each a row-major list of cell values taken just before a
     * fill.
     */
    private ItemList undoStringList;
    private int[][] matrix1;
    /**
     * Last win popup; kept so onError can put it back at index 1 after a name, phone or sent page
     * replaced it.
     */
    private Page rf;
    /**
     * Status label showing moves against the limit, e.g. "4/25"; onStatus and undo rewrite its
     * text.
     */
    private TextComponent lm;
    /**
     * 1 while the game-number popup is on screen; any key, or the "Number" timer command, closes
     * it.
     */
    private int flag = 0;
    private Page sf;
    private String phoneNumber;
    /**
     * Container inside the phone popup that holds the invalid-number message; shareWithEmail fills
     * it and event 4 empties it.
     */
    private ItemGroup errorLabel;

    /**
     * Only keeps the factory and its display; no board or page exists until startNewGame runs.
     */
    public PuzzleScreen(ScreenFactory libraryFactory) {
        this.fab = libraryFactory;
        this.app = fab.getDisplay();
        new ItemList();
    }

    /**
     * Mode 1 makes the next startNewGame take the difficulty from the saved game number's first
     * letter.
     */
    public final void setMode(int newMode) {
        this.mode = newMode;
    }

    /**
     * Acts only when a saved "Number" loads; startNewGame replays the saved number when one exists
     * and draws a random game when none does.
     */
    public final void clearNumber() {
        if (app.loadString("Number") != null) {
            app.saveString("Number");
        }
    }

    /**
     * Reads noOfRows × noOfCols values from grid starting at the field count, row by row, so count
     * must be 0 before the call and ends at rows × cols. Values 0 to 6 set the cell to that value
     * and its image to "(v+1).png", e.g. 4 gives "5.png"; any other value leaves the new cell at 0
     * with no image name.
     */
    private void loadGrid(ItemList grid) {
        this.cellImages = new String[noOfRows][noOfCols];
        this.floodFillMatrix = new int[noOfRows][noOfCols];

        for (int i = 0; i < noOfRows; i++) {
            for (int j = 0; j < noOfCols; j++) {
                if (((IntValue) grid.get(count)).value() == 0) {
                    floodFillMatrix[i][j] = 0;
                    cellImages[i][j] = "1.png";
                } else if (((IntValue) grid.get(count)).value() == 1) {
                    floodFillMatrix[i][j] = 1;
                    cellImages[i][j] = "2.png";
                } else if (((IntValue) grid.get(count)).value() == 2) {
                    floodFillMatrix[i][j] = 2;
                    cellImages[i][j] = "3.png";
                } else if (((IntValue) grid.get(count)).value() == 3) {
                    floodFillMatrix[i][j] = 3;
                    cellImages[i][j] = "4.png";
                } else if (((IntValue) grid.get(count)).value() == 4) {
                    floodFillMatrix[i][j] = 4;
                    cellImages[i][j] = "5.png";
                } else if (((IntValue) grid.get(count)).value() == 5) {
                    floodFillMatrix[i][j] = 5;
                    cellImages[i][j] = "6.png";
                } else if (((IntValue) grid.get(count)).value() == 6) {
                    floodFillMatrix[i][j] = 6;
                    cellImages[i][j] = "7.png";
                }
                // count advances for every cell, matched or not, so each cell keeps its own
                // position in the list.
                count++;
            }
        }
    }

    /**
     * Resets all game state and rebuilds mainForm from nothing, so it also serves Replay;
     * ScreenStack becomes a new list holding only mainForm, which drops any open popup.
     */
    public final void startNewGame() {
        cControl = 0;
        endGame = 0;
        ScreenStack = new ItemList();
        mainForm = new Page();
        ScreenStack.add(mainForm);
        noOfRows = MenuLayout.GRID_ROWS;
        noOfCols = MenuLayout.GRID_COLS;
        // cb is sized here, before the cell loop below fills it.
        cb = new ItemGroup[noOfRows][noOfCols];
        levels = new ItemList();
        // Without a saved Level the game starts as easy with 5 colours; in mode 1 the saved
        // Number's first letter, e, m or h in either case, can switch it to medium or hard.
        if (app.loadString("Level") == null) {
            levels = (ItemList) app.loadString("easy.txt");
            level2 = "easy";
            levelLetter = 'E';
            limitColors = 5;
            if (mode == 1) {
                // Mode 1 expects a saved Number here, since its text is read directly for the
                // first character.
                numberPrefix = ((StringValue) app.loadString("Number")).toString().charAt(0);
                if (numberPrefix != 'e' && numberPrefix != 'E') {
                    if (numberPrefix != 'm' && numberPrefix != 'M') {
                        if (numberPrefix == 'h' || numberPrefix == 'H') {
                            level2 = "hard";
                            levelLetter = 'H';
                        }
                    } else {
                        level2 = "medium";
                        levelLetter = 'M';
                    }
                } else {
                    level2 = "easy";
                    levelLetter = 'E';
                }
                // Loads the level list and colour count that match the chosen difficulty; an
                // unrecognised letter keeps the easy setting from above.
                if (level2 != null && !level2.equals("easy")) {
                    if (level2.equals("medium")) {
                        levels = (ItemList) app.loadString("medium.txt");
                        limitColors = 6;
                    } else if (level2.equals("hard")) {
                        levels = (ItemList) app.loadString("hard.txt");
                        limitColors = 7;
                    }
                } else {
                    levels = (ItemList) app.loadString("easy.txt");
                    limitColors = 5;
                }
            }
        } else {
            // A saved Level names the difficulty, but in mode 1 the Number's first letter still
            // wins, so "M12" plays medium even when Level says easy.
            level2 = ((StringValue) app.loadString("Level")).toString();
            if (mode == 1) {
                String s = ((StringValue) app.loadString("Number")).toString();
                char c = s.charAt(0);
                if (c != 'e' && c != 'E') {
                    if (c != 'm' && c != 'M') {
                        if (c == 'h' || c == 'H') {
                            level2 = "hard";
                            levelLetter = 'H';
                        }
                    } else {
                        level2 = "medium";
                        levelLetter = 'M';
                    }
                } else {
                    level2 = "easy";
                }
            }
            // levelLetter is set again here from level2, so it always matches the difficulty whose
            // list is loaded.
            if (level2 != null && !level2.equals("easy")) {
                if (level2.equals("medium")) {
                    levels = (ItemList) app.loadString("medium.txt");
                    limitColors = 6;
                    levelLetter = 'M';
                } else if (level2.equals("hard")) {
                    levels = (ItemList) app.loadString("hard.txt");
                    limitColors = 7;
                    levelLetter = 'H';
                }
            } else {
                levels = (ItemList) app.loadString("easy.txt");
                limitColors = 5;
                levelLetter = 'E';
            }
        }
        // count goes back to 0 for loadGrid, and rows, cols and flood1 start empty for the new
        // board.
        count = 0;
        rows = new ItemList();
        cols = new ItemList();
        flood1 = new ItemList();
        new ItemList();
        ItemList subList;
        // With no saved Number a game is drawn: level is app.nextRandom(99) plus one and the list
        // is zero-based, so entry level − 1 is used. The choice is saved as letter plus level,
        // e.g. 'H' and 7 give "H7", together with the difficulty name, so later starts replay the
        // same game.
        if (app.loadString("Number") == null) {
            level = app.nextRandom(99);
            level++;
            subList = (ItemList) levels.get(level - 1);
            app.saveData("Number", new StringValue("" + levelLetter + level));
            app.saveData("Level", new StringValue(level2));
        } else {
            // A saved Number is split into its letter and its digits: "M42" gives digits "42",
            // list entry 41 and level 42.
            String number = ((StringValue) app.loadString("Number")).toString();
            String digits = number.substring(1);
            subList = (ItemList) levels.get(IntValue.parse(digits) - 1);
            level = IntValue.parse(digits);
        }
        // Item 0 of the game entry is the grid digit string and item 1 the move limit text.
        String li2 = ((StringValue) subList.get(0)).toString();
        moveLimit = ((StringValue) subList.get(1)).toString();
        char[] buffer = new char[li2.length()];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = li2.charAt(i);
        }
        // The grid digits are read column by column on small and very large screens, row by row otherwise
        if (Page.getWidth() <= 128) {
            // Transposed read of a 156-character string laid out as 13 lines of 12: the output is
            // buffer[0], buffer[12], …, buffer[144], then buffer[1], buffer[13], and so on, so
            // each run of 13 values in flood1 is one column of the source. Subtracting 48 turns an
            // ASCII digit into its value, e.g. '3' gives 3.
            for (int j = 0; j < 12; j++) {
                for (int i = j; i < 156; i += 12) {
                    int value = buffer[i] - 48;
                    app.logInfo("" + value);
                    flood1.add(new IntValue(value));
                }
            }
        } else if (Page.getWidth() <= 176) {
            // Screens from 129 to 176 pixels wide use the transposed read up to 208 pixels tall
            // and the straight read above that.
            if (Page.getHeight() <= 208) {
                for (int j = 0; j < 12; j++) {
                    for (int i = j; i < 156; i += 12) {
                        int value = buffer[i] - 48;
                        app.logInfo("" + value);
                        flood1.add(new IntValue(value));
                    }
                }
            } else {
                // Straight read: every character of li2 in order, so the string's own layout
                // becomes the grid's row order.
                for (int j = 0; j < li2.length(); j++) {
                    int value = buffer[j] - 48;
                    app.logInfo("" + value);
                    flood1.add(new IntValue(value));
                }
            }
        } else if (Page.getWidth() <= 240) {
            for (int j = 0; j < li2.length(); j++) {
                int value = buffer[j] - 48;
                app.logInfo("" + value);
                flood1.add(new IntValue(value));
            }
        } else {
            for (int j = 0; j < 12; j++) {
                for (int i = j; i < 156; i += 12) {
                    int value = buffer[i] - 48;
                    app.logInfo("" + value);
                    flood1.add(new IntValue(value));
                }
            }
        }
        // loadGrid then fills floodFillMatrix and cellImages row by row from flood1.
        loadGrid(flood1);
        // A new game starts with zero moves and an empty undo stack.
        gridmove = 0;
        undoStringList = new ItemList();

        // Style of the grid container, chosen by screen size; widths of 128 or less and from 241
        // to 319 get none of the size-specific settings.
        this.ss = new AttributeSet();
        this.ss.set(6, 6);
        this.ss.set(7, 6);
        if (Page.getWidth() >= 320) {
            this.ss.set(8, 3);
        } else if (Page.getWidth() <= 240 && Page.getWidth() > 176) {
            this.ss.set(8, 1);
        } else if (Page.getWidth() <= 176 && Page.getWidth() > 128) {
            if (Page.getHeight() >= 220) {
                this.ss.set(8, 1);
                this.ss.set(6, 10);
            } else {
                this.ss.set(8, 1);
                this.ss.set(6, 4);
            }
        }
        this.ss.set(9, 1);
        this.ss.set(2, 0);
        // Container for all cells, added first so the grid sits at the top of mainForm.
        ItemGroup square = new ItemGroup(-100, -15, 2, this.ss.build(), null, "");
        mainForm.add(square);

        // Each cell gets its colour image and an id of row index followed by column index as text,
        // e.g. row 2, column 11 gives "211".
        for (int i = 0; i < noOfRows; i++) {
            for (int j = 0; j < noOfCols; j++) {
                AttributeSet sb = new AttributeSet();
                sb.set(19, cellImages[i][j]);
                if (j == noOfCols - 1) {
                    cb[i][j] = new ItemGroup(MenuLayout.CELL_WIDTH, MenuLayout.CELL_HEIGHT, 2, sb.build(), null, "" + i + j);
                    square.addChild(cb[i][j]);
                } else {
                    cb[i][j] = new ItemGroup(MenuLayout.CELL_WIDTH, MenuLayout.CELL_HEIGHT, 0, sb.build(), null, "" + i + j);
                    square.addChild(cb[i][j]);
                }
            }
        }

        this.ss = new AttributeSet();
        this.ss.set(2, 0);
        // Spacer placed inside the grid container on wide screens only.
        ItemGroup spacer = new ItemGroup(-100, 3, 2, this.ss.build(), null, null);
        // From 320 pixels wide the status bar is added before the side button column and the
        // spacer goes under the grid; narrower screens add the bottom button panel first and the
        // status bar after it. Either way buildStatusBar runs before any move, which matters
        // because onStatus and undo write to lm.
        if (Page.getWidth() >= 320) {
            buildStatusBar();
            square.addChild(spacer);
            buildWideLayout(this.limitColors);
        } else {
            buildNarrowLayout(this.limitColors);
            buildStatusBar();
        }
        // Shows the new stack; it holds only mainForm at this point.
        app.setPages(ScreenStack);
    }

    /**
     * Builds a vertical column of colour buttons in a panel anchored at x 270, one button per
     * colour using 1_o.png up to the count's own image, and puts the focus image on the first
     * button's inner group.
     */
    private void buildWideLayout(int buttons) {
        String[] nstr = new String[buttons];
        AttributeSet sb = new AttributeSet();
        sb.set(19, "bg-tile.png");
        sb.set(21, 1);
        ItemGroup square = new ItemGroup(50, -88, 2, sb.build(), null, "");
        square.setAnchor(270, 0);
        mainForm.add(square);
        ImageWidget tl = new ImageWidget("side-line.png");
        // Thin side-line image running the full height of the panel, transparent so the tiled
        // background shows through.
        tl.setMinSize(3, -100);
        tl.setTransparent(true);
        tl.setTransparent(true);
        tl.reloadImage(-1);
        sb = new AttributeSet();
        sb.set(19, "block-bg.png");
        sb.set(21, 1);
        ItemGroup repeatedlyControllerBgSquare = new ItemGroup(-100, -100, 2, sb.build(), null, "");
        repeatedlyControllerBgSquare.setTransparent(true);
        repeatedlyControllerBgSquare.addChild(tl);
        square.addChild(repeatedlyControllerBgSquare);

        for (int ctr = 0; ctr < buttons; ++ctr) {
            nstr[ctr] = (ctr + 1) + "_o.png";
        }

        sb = new AttributeSet();
        // Spare height per button after the menu bar and the buttons themselves: with a 240-pixel
        // screen, a 20-pixel menu bar, 26-pixel buttons and 5 colours, (240 − 20 − 30 × 5) / 5 =
        // 14, split 7 and 7 for the two spacing keys.
        int buttonh = (Page.getHeight() - MenuLayout.menuBarHeight - (MenuLayout.BUTTON_HEIGHT + 4) * buttons) / buttons;
        sb.set(8, buttonh / 2);
        sb.set(9, buttonh / 2);
        sb.set(10, buttonh);

        // Transparent column that holds the buttons and carries the spacing style computed above.
        ItemGroup buttonColumn = new ItemGroup(-100, -100, 2, sb.build(), null, "");
        buttonColumn.setTransparent(true);
        repeatedlyControllerBgSquare.addChild(buttonColumn);

        ItemGroup[] buttonsSquares = new ItemGroup[buttons];
        ItemGroup[] pressedButtonsSquares = new ItemGroup[buttons];

        // Each button's id is its colour index and it holds an inner group with that index written
        // twice, e.g. "44"; onStatus events 2 and 1 find that inner group by doubling the command
        // to show or clear the focus image.
        for (int ctr = 0; ctr < buttons; ++ctr) {
            sb = new AttributeSet();
            sb.set(19, nstr[ctr]);
            sb.set(20, nstr[ctr]);
            // The button id is the colour index as a string. onStatus maps "0".."6" straight
            // to a fill colour, so the id must equal the colour index.
            buttonsSquares[ctr] = new ItemGroup(MenuLayout.BUTTON_WIDTH + 4, MenuLayout.BUTTON_HEIGHT + 4, 3, sb.build(), null, "" + ctr);
            sb = new AttributeSet();
            buttonsSquares[ctr].setTransparent(true);

            sb.set(6, 2);
            sb.set(8, 2);
            pressedButtonsSquares[ctr] = new ItemGroup(MenuLayout.BUTTON_WIDTH + 4, MenuLayout.BUTTON_HEIGHT + 4, 2, sb.build(), null, "" + ctr + ctr);
            pressedButtonsSquares[ctr].setTransparent(true);

            buttonsSquares[ctr].setEventFlags(11);
            buttonsSquares[ctr].setStyleName(null);
            buttonsSquares[ctr].setStyleName("Select");
            buttonsSquares[ctr].addChild(pressedButtonsSquares[ctr]);
            buttonColumn.addChild(buttonsSquares[ctr]);
        }

        sb = new AttributeSet();
        sb.set(19, "focus-block.png");
        sb.set(20, "focus-block.png");
        sb.set(6, 2);
        sb.set(8, 2);
        // The first colour button starts highlighted before any focus event arrives.
        pressedButtonsSquares[0].setStyle(sb.build());
        mainForm.invalidate();
    }

    /**
     * Builds the bottom panel: a horizontal row of colour buttons framed by bottom-line.png and
     * top-line.png, then adds the whole panel to mainForm after the grid.
     */
    private void buildNarrowLayout(int buttons) {
        String[] nstr = new String[buttons];
        AttributeSet sb = new AttributeSet();
        sb.set(19, "bg-tile.png");
        sb.set(21, 1);
        ItemGroup square = new ItemGroup(-100, MenuLayout.BOTTOM_PANEL_HEIGHT, 2, sb.build(), null, "");
        ImageWidget bl = new ImageWidget("bottom-line.png");
        bl.setMinSize(-100, 2);
        bl.setTransparent(true);
        bl.reloadImage(2);
        bl.setTransparent(true);
        bl.reloadImage(-1);
        sb = new AttributeSet();
        sb.set(19, "block-bg.png");
        sb.set(21, 1);
        ItemGroup repeatedlyControllerBgSquare = new ItemGroup(-100, MenuLayout.BLOCK_BG_HEIGHT, 2, sb.build(), null, "");
        repeatedlyControllerBgSquare.setTransparent(true);
        repeatedlyControllerBgSquare.addChild(bl);

        for (int ctr = 0; ctr < buttons; ++ctr) {
            nstr[ctr] = (ctr + 1) + "_o.png";
        }

        sb = new AttributeSet();
        // Spare width per button, split around each: with a 240-pixel screen, 24-pixel buttons and
        // 5 colours, (240 − 28 × 5) / 5 = 20, giving halves of 10.
        int div2h = (Page.getWidth() - (MenuLayout.BUTTON_WIDTH + 4) * buttons) / buttons;
        // Exactly 128-pixel-wide screens get 2 extra on the first spacing key.
        if (Page.getWidth() == 128) {
            sb.set(6, div2h / 2 + 2);
        } else {
            sb.set(6, div2h / 2);
        }
        sb.set(7, div2h / 2);
        sb.set(11, div2h);

        ItemGroup buttonRow = new ItemGroup(-100, MenuLayout.BUTTON_ROW_HEIGHT + 4, 2, sb.build(), null, "");
        buttonRow.setTransparent(true);

        ItemGroup[] buttonsSquares = new ItemGroup[buttons];
        ItemGroup[] pressedButtonsSquares = new ItemGroup[buttons];

        // Same id scheme as the wide layout: id "3" for colour 3 and "33" for its inner focus
        // group.
        for (int ctr = 0; ctr < buttons; ++ctr) {
            sb = new AttributeSet();
            sb.set(19, nstr[ctr]);
            sb.set(20, nstr[ctr]);
            buttonsSquares[ctr] = new ItemGroup(MenuLayout.BUTTON_WIDTH + 4, MenuLayout.BUTTON_HEIGHT + 4, 1, sb.build(), null, "" + ctr);
            sb = new AttributeSet();
            buttonsSquares[ctr].setTransparent(true);

            sb.set(6, 2);
            sb.set(8, MenuLayout.FOCUS_PADDING);
            pressedButtonsSquares[ctr] = new ItemGroup(MenuLayout.BUTTON_WIDTH + 4, MenuLayout.BUTTON_HEIGHT + 4, 0, sb.build(), null, "" + ctr + ctr);
            pressedButtonsSquares[ctr].setTransparent(true);

            buttonsSquares[ctr].setEventFlags(11);
            buttonsSquares[ctr].setStyleName(null);
            buttonsSquares[ctr].setStyleName("Select");
            buttonsSquares[ctr].addChild(pressedButtonsSquares[ctr]);
            buttonRow.addChild(buttonsSquares[ctr]);
        }

        sb = new AttributeSet();
        sb.set(19, "focus-block.png");
        sb.set(20, "focus-block.png");
        sb.set(6, 2);
        sb.set(8, MenuLayout.FOCUS_PADDING);
        pressedButtonsSquares[0].setStyle(sb.build());
        mainForm.invalidate();
        // Offsets the button row inside the panel by the layout's row offset.
        buttonRow.setAnchor(0, MenuLayout.BUTTON_ROW_OFFSET);

        repeatedlyControllerBgSquare.addChild(buttonRow);
        square.addChild(repeatedlyControllerBgSquare);

        ImageWidget tl = new ImageWidget("top-line.png");
        tl.setMinSize(-100, 1);
        tl.setTransparent(true);
        tl.reloadImage(2);
        // Widths 129 to 176 anchor the top line at 15; the second test then only matches exactly
        // 128, which gets 10; all other widths leave it unanchored.
        if (Page.getWidth() <= 176 && Page.getWidth() > 128) {
            tl.setAnchor(0, 15);
        } else if (Page.getWidth() >= 128 && Page.getWidth() < 176) {
            tl.setAnchor(0, 10);
        }
        repeatedlyControllerBgSquare.addChild(tl);
        tl.setTransparent(true);
        tl.reloadImage(-1);
        // The panel is added last so it follows the grid on mainForm.
        mainForm.add(square);
    }

    /**
     * Shows the existing stack again without rebuilding the board or touching popups.
     */
    public final void reset() {
        app.setPages(ScreenStack);
    }

    /**
     * Handles widget events: only event 8 acts on commands; events 2 and 1 restyle a colour
     * button's inner group found by doubling the command ("3" finds "33"), and event 4 empties the
     * phone error area.
     */
    public final void onStatus(String command, int event, Widget component, int formId) {
        app.logInfo("Name" + command);
        if (event == 8) {
            // A command equal to the current origin colour is ignored, so picking the colour
            // already at [0][0] costs no move; this also keeps onFill from replacing a colour with
            // itself, which would recurse without end because refilled cells would still match.
            if (!command.equals("" + floodFillMatrix[0][0])) {
                // Each colour command counts the move before filling, so checkWin inside onFill
                // already sees the new total; the label then shows, e.g., "4/25".
                if (command.equals("0")) {
                    gridmove++;
                    onFill(0);
                    lm.setText(gridmove + "/" + moveLimit);
                    mainForm.invalidate();
                    return;
                }
                if (command.equals("1")) {
                    gridmove++;
                    onFill(1);
                    lm.setText(gridmove + "/" + moveLimit);
                    mainForm.invalidate();
                    return;
                }
                if (command.equals("2")) {
                    gridmove++;
                    onFill(2);
                    lm.setText(gridmove + "/" + moveLimit);
                    mainForm.invalidate();
                    return;
                }
                if (command.equals("3")) {
                    gridmove++;
                    onFill(3);
                    lm.setText(gridmove + "/" + moveLimit);
                    mainForm.invalidate();
                    return;
                }
                if (command.equals("4")) {
                    gridmove++;
                    onFill(4);
                    lm.setText(gridmove + "/" + moveLimit);
                    mainForm.invalidate();
                    return;
                }
                if (command.equals("5")) {
                    gridmove++;
                    onFill(5);
                    lm.setText(gridmove + "/" + moveLimit);
                    mainForm.invalidate();
                    return;
                }
                if (command.equals("6")) {
                    gridmove++;
                    onFill(6);
                    lm.setText(gridmove + "/" + moveLimit);
                    mainForm.invalidate();
                    return;
                }
                // Replay rebuilds the whole game, which also drops the popup, and shows the new
                // stack.
                if (command.equals("Replay")) {
                    startNewGame();
                    app.setPages(ScreenStack);
                    return;
                }
                // Replaces the end-of-game popup at index 1 with the name-entry form. rf still
                // refers to the end-of-game popup, so onError can put it back.
                if (command.equals("Submit")) {
                    // endGame stops undo from here on; the name form replaces the popup as page
                    // index 1 and is modal.
                    endGame = 1;
                    ScreenStack.remove(1);
                    cControl = 0;
                    sf = new Page();
                    ScreenStack.add(sf);
                    ss = new AttributeSet();
                    ss.set(19, "black-tile.png");
                    ss.set(8, MenuLayout.NAME_POPUP_PADDING);
                    ss.set(10, 5);
                    ss.set(21, 1);
                    sf.setModal(true);
                    sf.setStyle(ss.build());
                    ss = new AttributeSet();
                    ss.set(15, 1);
                    ss.set(16, 2);
                    ss.set(1, 16777215);
                    ss.set(6, 10);
                    ss.set(7, 10);
                    TextComponent genLabel = new TextComponent("Please enter your name & hit submit.", -100, 5, 2, ss.build(), null, null, true);
                    genLabel.setTransparent(true);
                    sf.add(genLabel);
                    // Height of one line in the label style; the input box and field are made 4
                    // pixels taller than it.
                    int i = TextComponent.lineHeight(ss.build());
                    ss = new AttributeSet();
                    ss.set(6, MenuLayout.INPUT_BOX_PADDING);
                    ss.set(7, MenuLayout.INPUT_BOX_PADDING);
                    ItemGroup inputBoxSquare = new ItemGroup(-100, i + 4, 2, ss.build(), null, null);
                    inputBoxSquare.setTransparent(true);
                    sf.add(inputBoxSquare);

                    ss = new AttributeSet();
                    ss.set(16, 2);
                    String s = "";
                    if (app.loadString("Name") != null) {
                        s = ((StringValue) app.loadString("Name")).toString();
                    }
                    nsf = new TextInputField(s, -100, i + 4, 1, ss.build(), null, "textfield2", false, 2, true, 8);
                    // Names are limited to 8 characters and prefilled with the last saved name; the
                    // caret starts at its end.
                    nsf.setFocused(true);
                    nsf.setStyleName("Submit");
                    inputBoxSquare.addChild(nsf);

                    ss = new AttributeSet();
                    ss.set(19, "btn.png");
                    ss.set(20, "btn-focus.png");
                    // This button's id is "Button", which reaches the branch that saves the name
                    // and sends the score.
                    ItemGroup submitSquare = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Button");
                    submitSquare.setEventFlags(8);
                    submitSquare.setStyleName("Select");
                    submitSquare.setTransparent(true);
                    sf.add(submitSquare);

                    // Screens 176 pixels and wider show the submit image; narrower ones show a
                    // text label.
                    if (Page.getWidth() >= 176) {
                        ss = new AttributeSet();
                        ss.set(19, "submit.png");
                        ss.set(20, "submit.png");
                        ItemGroup submitbtnSquare = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Submit");
                        submitbtnSquare.setTransparent(true);
                        submitSquare.addChild(submitbtnSquare);
                    } else {
                        ss = new AttributeSet();
                        ss.set(4, 16777215);
                        ss.set(1, 16777215);
                        ss.set(12, Fonts2.mediumSize);
                        ss.set(15, 1);
                        ss.set(16, 2);
                        TextComponent s4 = new TextComponent("Submit", -100, MenuLayout.ACTION_BUTTON_HEIGHT, 0, ss.build(), "", null, true);
                        s4.setTransparent(true);
                        submitSquare.addChild(s4);
                    }
                    // Adds the "Back" menu to the name form before the stack is shown.
                    addBackButton(sf);
                    app.setPages(ScreenStack);
                    return;
                }
                // Replaces the popup at index 1 with the phone-entry form; errorLabel is created
                // here and later filled by shareWithEmail, so that method and event 4 depend on
                // this branch having run.
                if (command.equals("Share")) {
                    endGame = 1;
                    ScreenStack.remove(1);
                    cControl = 1;
                    sf = new Page();
                    ScreenStack.add(sf);
                    ss = new AttributeSet();
                    ss.set(19, "black-tile.png");
                    ss.set(8, MenuLayout.PHONE_POPUP_PADDING);
                    ss.set(10, 5);
                    ss.set(21, 1);
                    sf.setModal(true);
                    sf.setStyle(ss.build());
                    // Line height of the popup style sets the error area's height as that value
                    // plus 10.
                    int i = TextComponent.lineHeight(ss.build());

                    errorLabel = new ItemGroup(-100, i + 10, 2, null, null, null);
                    errorLabel.setTransparent(true);
                    sf.add(errorLabel);

                    ss = new AttributeSet();
                    ss.set(15, 1);
                    ss.set(16, 2);
                    ss.set(1, 16777215);
                    ss.set(6, 10);
                    ss.set(7, 10);
                    TextComponent genLabel = new TextComponent("Please enter the phone number", -100, 5, 2, ss.build(), null, null, true);
                    genLabel.setTransparent(true);
                    sf.add(genLabel);

                    int labelHeight = TextComponent.lineHeight(ss.build());
                    ss = new AttributeSet();
                    ss.set(6, MenuLayout.INPUT_BOX_PADDING);
                    ss.set(7, MenuLayout.INPUT_BOX_PADDING);
                    ItemGroup inputBoxSquare = new ItemGroup(-100, labelHeight + 4, 2, ss.build(), null, null);
                    inputBoxSquare.setTransparent(true);
                    sf.add(inputBoxSquare);
                    ss = new AttributeSet();
                    ss.set(16, 2);
                    noTf = new TextInputField("", -100, labelHeight + 4, 1, ss.build(), null, "textfield3", false, 1, true, 12);
                    noTf.setStyleName("Submit");
                    inputBoxSquare.addChild(noTf);
                    ss = new AttributeSet();
                    ss.set(19, "btn.png");
                    ss.set(20, "btn-focus.png");
                    // The id "ShareButton" leads to shareWithEmail, which checks the typed number
                    // before sending.
                    ItemGroup textfield3Square = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "ShareButton");
                    textfield3Square.setEventFlags(8);
                    textfield3Square.setStyleName("Select");
                    textfield3Square.setTransparent(true);
                    sf.add(textfield3Square);
                    if (Page.getWidth() >= 176) {
                        ss = new AttributeSet();
                        ss.set(19, "submit.png");
                        ss.set(20, "submit.png");
                        ItemGroup submitFocusSquare = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 0, ss.build(), null, null);
                        submitFocusSquare.setTransparent(true);
                        textfield3Square.addChild(submitFocusSquare);
                    } else {
                        ss = new AttributeSet();
                        ss.set(4, 16777215);
                        ss.set(1, 16777215);
                        ss.set(12, Fonts2.mediumSize);
                        ss.set(15, 1);
                        ss.set(16, 2);
                        TextComponent ce = new TextComponent("Submit", -100, MenuLayout.ACTION_BUTTON_HEIGHT, 0, ss.build(), "", null, true);
                        ce.setTransparent(true);
                        textfield3Square.addChild(ce);
                    }
                    app.setPages(ScreenStack);
                    addBackButton(sf);
                    return;
                }
                // Both "ShareButton" and "textfield3" run the same validation and send.
                if (command.equals("ShareButton")) {
                    shareWithEmail();
                    return;
                }
                // Rebuilds the home screen and makes it the active handler.
                if (command.equals("Menu")) {
                    MainMenu gameMenu = fab.getHomeScreen();
                    gameMenu.buildScreens();
                    app.setTarget(gameMenu);
                    return;
                }
                // Saves the typed name so the next name form is prefilled, then sends the game
                // number, name and move count in that order, e.g. "H7", the name and 18, through
                // dispatch with the tag "Bestscore"; onMessage's non-share branch reads a reply
                // payload as the score list.
                if (command.equals("Button")) {
                    app.saveData("Name", new StringValue(nsf.getText()));
                    String l = "" + levelLetter + level;
                    String n = nsf.getText();
                    int c = gridmove;
                    ItemList submitToServer = new ItemList();
                    submitToServer.add(new StringValue(l));
                    submitToServer.add(new StringValue(n));
                    submitToServer.add(new IntValue(c));
                    dispatch(app, "pixelated", "Bestscore", submitToServer, false, null);
                    return;
                }
                if (command.equals("textfield3")) {
                    shareWithEmail();
                    return;
                }
                // Like "Button", this saves the name and sends the number with its level letter.
                if (command.equals("textfield2")) {
                    app.saveData("Name", new StringValue(nsf.getText()));
                    String l = "" + levelLetter + level;
                    String n = nsf.getText();
                    int c = gridmove;
                    ItemList submitToServer = new ItemList();
                    submitToServer.add(new StringValue(l));
                    submitToServer.add(new StringValue(n));
                    submitToServer.add(new IntValue(c));
                    dispatch(app, "pixelated", "Bestscore", submitToServer, false, null);
                }
            }
            // Event 8 never falls through to the focus handling below.
            return;
        }
        // Event 2 shows the focus image on the pressed colour's inner group; mainForm.find needs
        // the doubled id to reach it.
        if (event == 2) {
            ss = new AttributeSet();
            ss.set(19, "focus-block.png");
            ss.set(20, "focus-block.png");
            ss.set(6, 2);
            ss.set(8, MenuLayout.FOCUS_PADDING);
            mainForm.find(command + command).setStyle(ss.build());
            mainForm.invalidate();
            mainForm.invalidate();
            return;
        }
        // Event 1 puts back the plain style with the same spacing but no image.
        if (event == 1) {
            ss = new AttributeSet();
            ss.set(6, 2);
            ss.set(8, MenuLayout.FOCUS_PADDING);
            mainForm.find(command + command).setStyle(ss.build());
            mainForm.invalidate();
            mainForm.invalidate();
            return;
        }
        // Event 4 empties the phone form's error area.
        if (event == 4) {
            errorLabel.clearItems();
        }
    }

    /**
     * Any negative code, -8 included, returns at once and leaves the pages as they are. A reply
     * tagged "share" swaps the page at index 1 for a sent notice with a back menu; any other reply
     * is read as the score list and opens the result screen with this game's level, letter and
     * move count.
     */
    public final int onMessage(Request response) {
        if (response.getCode() == -8) {
            return 15278;
        }
        if (response.getCode() < 0) {
            return 15278;
        }
        if (response.getTag().equals("share")) {
            // The phone form at index 1 gives way to the sent notice; the notice is not shown by a
            // setPages call here.
            ScreenStack.remove(1);
            Page sentForm = new Page();
            ScreenStack.add(sentForm);
            ss = new AttributeSet();
            ss.set(19, "black-tile.png");
            ss.set(8, MenuLayout.SENT_POPUP_PADDING);
            ss.set(10, 5);
            ss.set(21, 1);
            sentForm.setModal(true);
            sentForm.setStyle(ss.build());
            ss = new AttributeSet();
            ss.set(15, 1);
            ss.set(16, 2);
            ss.set(1, 16777215);
            ss.set(6, 10);
            ss.set(7, 10);
            TextComponent s3 = new TextComponent(Messages.sentMessage, -100, 5, 2, ss.build(), null, null, true);
            s3.setTransparent(true);
            sentForm.add(s3);
            addBackButton(sentForm);
        } else {
            // The payload is cast to a list of scores and handed to the result screen along with
            // the number's parts.
            ItemList scores = (ItemList) response.getPayload();
            ResultScreen helpScreen = fab.getHelpScreen();
            helpScreen.buildScreen(level, scores, levelLetter);
            helpScreen.moves = gridmove;
            app.setTarget(helpScreen);
        }
        return 15278;
    }

    /**
     * Runs one move: pushes a snapshot, floods from [0][0] replacing the origin colour with color,
     * logs how long the flood took from two getTimeOfDay readings, repaints the recorded cells,
     * then checks for a win or a loss. The snapshot is taken before the fill so undo restores the
     * board exactly as it stood before this move.
     */
    private void onFill(int color) {
        // Snapshot of the board for undo
        ItemList undoStringArray = new ItemList();
        for (int i = 0; i < noOfRows; i++) {
            for (int j = 0; j < noOfCols; j++) {
                undoStringArray.add(new IntValue(floodFillMatrix[i][j]));
            }
        }
        undoStringList.add(undoStringArray);
        // Difference of two time readings around the flood, only written to the log.
        int wh = app.getTimeOfDay();
        onFill(0, 0, floodFillMatrix[0][0], color);
        int ab = app.getTimeOfDay();
        int xy = ab - wh;
        app.logInfo("Time to be taken by this x " + wh + " y " + ab + " z " + xy);
        // Cells are repainted before checkWin so the finished board is drawn under any end-of-game
        // popup.
        updateButtons(color);
        checkWin();
    }

    /**
     * Recursive four-way flood: a cell holding the old colour n is set to color, recorded in rows
     * and cols, then its up, down, left and right neighbours inside the grid are visited.
     * Recoloured cells no longer match n, which stops revisits, so color must differ from n. Depth
     * can reach the size of the region, up to every cell of the board.
     */
    private void onFill(int row, int col, int n, int color) {
        if (floodFillMatrix[row][col] == n) {
            floodFillMatrix[row][col] = color;
            rows.add(new IntValue(row));
            cols.add(new IntValue(col));
            if (row != 0) {
                onFill(row - 1, col, n, color);
            }
            if (row != noOfRows - 1) {
                onFill(row + 1, col, n, color);
            }
            if (col != 0) {
                onFill(row, col - 1, n, color);
            }
            if (col != noOfCols - 1) {
                onFill(row, col + 1, n, color);
            }
        }
    }

    /**
     * Repaints every cell recorded in rows and cols with the image for n, e.g. n 2 gives "3.png".
     * The lists span all fills since the last new game or undo, with repeats, but the origin
     * region only grows between those points, so each recorded cell now holds n.
     */
    private void updateButtons(int n) {
        int iter = rows.size();
        for (int k = 0; k < iter; k++) {
            AttributeSet sb = new AttributeSet();
            if (n == 0) {
                sb.set(19, "1.png");
            } else if (n == 1) {
                sb.set(19, "2.png");
            } else if (n == 2) {
                sb.set(19, "3.png");
            } else if (n == 3) {
                sb.set(19, "4.png");
            } else if (n == 4) {
                sb.set(19, "5.png");
            } else if (n == 5) {
                sb.set(19, "6.png");
            } else if (n == 6) {
                sb.set(19, "7.png");
            }
            cb[((IntValue) rows.get(k)).value()][((IntValue) cols.get(k)).value()].setStyle(sb.build());
            mainForm.invalidate();
        }
    }

    /**
     * Counts cells equal to the origin colour; the board is won when the count equals rows × cols.
     * The win test comes first, so a final move that also reaches the limit counts as a win.
     * Otherwise the game is lost once gridmove reaches the limit: with moveLimit "25", a 25th move
     * that leaves more than one colour opens the loss popup.
     */
    private void checkWin() {
        int gameCounter = 0;
        for (int i = 0; i < noOfRows; i++) {
            for (int j = 0; j < noOfCols; j++) {
                if (floodFillMatrix[i][j] == floodFillMatrix[0][0]) {
                    gameCounter++;
                }
            }
        }

        if (gameCounter == noOfRows * noOfCols) {
            endGame = 1;
            // Screens 176 pixels and wider get a win popup built from images; narrower ones get
            // text buttons below.
            if (Page.getWidth() >= 176) {
                // rf is kept for onError, and as the second page it sits at index 1 where the
                // Submit and Share handlers remove it.
                rf = new Page();
                ScreenStack.add(rf);
                ss = new AttributeSet();
                ss.set(19, "black-tile.png");
                ss.set(8, MenuLayout.WIN_POPUP_PADDING);
                ss.set(21, 1);
                rf.setStyle(ss.build());
                rf.setModal(true);
                ss = new AttributeSet();
                ss.set(6, MenuLayout.WIN_BUTTON_ROW_MARGIN);
                ItemGroup jpw1Square = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 2, ss.build(), null, null);
                jpw1Square.setTransparent(true);
                ss = new AttributeSet();
                ss.set(19, "btn.png");
                ss.set(20, "btn-focus.png");
                // The id "Submit" opens the name form in onStatus.
                ItemGroup buttonsSquares = new ItemGroup(MenuLayout.ACTION_BUTTON_WIDTH, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Submit");
                buttonsSquares.setEventFlags(8);
                buttonsSquares.setTransparent(true);
                ss = new AttributeSet();
                ss.set(19, "submit.png");
                ss.set(20, "submit.png");
                ItemGroup submitbtnSquare = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Submit");
                submitbtnSquare.setTransparent(true);
                buttonsSquares.addChild(submitbtnSquare);
                jpw1Square.addChild(buttonsSquares);
                rf.add(jpw1Square);

                ss = new AttributeSet();
                ss.set(8, 15);
                ss.set(10, 8);
                ItemGroup s10 = new ItemGroup(MenuLayout.WIN_INFO_WIDTH, 2, 0, ss.build(), null, "");
                s10.setTransparent(true);
                rf.add(s10);
                ss = new AttributeSet();
                ss.set(19, "congrats.png");
                ItemGroup s11 = new ItemGroup(-100, MenuLayout.CONGRATS_HEIGHT, 2, ss.build(), null, null);
                s11.setTransparent(true);
                s10.addChild(s11);
                ss = new AttributeSet();
                ss.set(10, 2);
                ItemGroup s12 = new ItemGroup(-100, 2, 0, null, null, null);
                s12.setTransparent(true);
                s10.addChild(s12);

                ss = new AttributeSet();
                ss.set(15, 1);
                ss.set(16, 2);
                ss.set(1, 16777215);
                // Shows the game number, e.g. "Game no. E57", and the move count under the
                // congratulations image.
                TextComponent s14 = new TextComponent("Game no. " + levelLetter + level, -100, 2, 2, ss.build(), null, "number", true);
                s14.setTransparent(true);
                s12.addChild(s14);

                TextComponent s16 = new TextComponent("Moves " + gridmove, -100, 2, 0, ss.build(), null, "moves", true);
                s16.setTransparent(true);
                s12.addChild(s16);

                ss = new AttributeSet();
                ss.set(19, "btn.png");
                ss.set(20, "btn-focus.png");
                // The id "Replay" restarts through startNewGame.
                ItemGroup s17 = new ItemGroup(MenuLayout.ACTION_BUTTON_WIDTH, MenuLayout.ACTION_BUTTON_HEIGHT + 20, 3, ss.build(), null, "Replay");
                s17.setEventFlags(8);
                s17.setTransparent(true);
                rf.add(s17);

                ss = new AttributeSet();
                ss.set(19, "replay.png");
                ss.set(20, "replay.png");
                ItemGroup replaybtnSquare = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT + 20, 1, ss.build(), null, "Replay");
                replaybtnSquare.setTransparent(true);
                s17.addChild(replaybtnSquare);

                ss = new AttributeSet();
                ss.set(6, MenuLayout.WIN_BUTTON_ROW_MARGIN);
                ItemGroup shareRow = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 2, ss.build(), null, null);
                shareRow.setTransparent(true);

                ss = new AttributeSet();
                ss.set(19, "btn.png");
                ss.set(20, "btn-focus.png");
                // The id "Share" opens the phone form in onStatus.
                ItemGroup s18 = new ItemGroup(MenuLayout.ACTION_BUTTON_WIDTH, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Share");
                s18.setEventFlags(8);
                s18.setTransparent(true);

                ss = new AttributeSet();
                ss.set(19, "share.png");
                ss.set(20, "share.png");
                ItemGroup s19 = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, null);
                s19.setTransparent(true);
                s18.addChild(s19);

                shareRow.addChild(s18);
                rf.add(shareRow);
                app.setPages(ScreenStack);
                return;
            }
            // Narrow win popup: same three commands, Submit, Replay and Share, as text labels.
            rf = new Page();
            ScreenStack.add(rf);
            ss = new AttributeSet();
            ss.set(19, "black-tile.png");
            ss.set(8, 3);
            ss.set(21, 1);
            rf.setStyle(ss.build());
            rf.setModal(true);
            ss = new AttributeSet();
            ss.set(8, 2);
            ss.set(10, 2);
            ItemGroup infoSquare = new ItemGroup(-100, 2, 2, ss.build(), null, "");
            infoSquare.setTransparent(true);
            rf.add(infoSquare);
            ss = new AttributeSet();
            ss.set(19, "congrats.png");
            ItemGroup congratsSquare = new ItemGroup(-100, MenuLayout.CONGRATS_HEIGHT, 2, ss.build(), null, null);
            congratsSquare.setTransparent(true);
            infoSquare.addChild(congratsSquare);
            ss = new AttributeSet();
            ss.set(10, 2);
            ItemGroup textSquare = new ItemGroup(-100, 2, 0, null, null, null);
            textSquare.setTransparent(true);
            infoSquare.addChild(textSquare);
            ss = new AttributeSet();
            ss.set(15, 1);
            ss.set(16, 2);
            ss.set(1, 16777215);
            TextComponent numberLabel = new TextComponent("Game no. " + levelLetter + level, -100, 2, 2, ss.build(), null, "number", true);
            numberLabel.setTransparent(true);
            textSquare.addChild(numberLabel);
            TextComponent movesLabel = new TextComponent("Moves " + gridmove, -100, 2, 0, ss.build(), null, "moves", true);
            movesLabel.setTransparent(true);
            textSquare.addChild(movesLabel);

            ss = new AttributeSet();
            ItemGroup submitRow = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 2, ss.build(), null, null);
            submitRow.setTransparent(true);
            ss = new AttributeSet();
            ss.set(19, "btn.png");
            ss.set(20, "btn-focus.png");
            ItemGroup submitButton = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Submit");
            submitButton.setEventFlags(8);
            submitButton.setTransparent(true);
            ss = new AttributeSet();
            ss.set(4, 16777215);
            ss.set(1, 16777215);
            ss.set(15, 1);
            ss.set(16, 2);
            TextComponent submitLabel = new TextComponent("Submit", -100, MenuLayout.ACTION_BUTTON_HEIGHT, 0, ss.build(), "", null, true);
            submitLabel.setTransparent(true);
            submitButton.addChild(submitLabel);
            submitRow.addChild(submitButton);
            rf.add(submitRow);

            ss = new AttributeSet();
            ss.set(19, "btn.png");
            ss.set(20, "btn-focus.png");
            ItemGroup replayButton = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 3, ss.build(), null, "Replay");
            replayButton.setEventFlags(8);
            replayButton.setTransparent(true);
            rf.add(replayButton);
            ss = new AttributeSet();
            ss.set(4, 16777215);
            ss.set(1, 16777215);
            ss.set(15, 1);
            ss.set(16, 2);
            TextComponent replayLabel = new TextComponent("Replay", -100, MenuLayout.ACTION_BUTTON_HEIGHT, 0, ss.build(), "", null, true);
            replayLabel.setTransparent(true);
            replayButton.addChild(replayLabel);

            ss = new AttributeSet();
            ItemGroup shareRow = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 2, ss.build(), null, null);
            shareRow.setTransparent(true);
            ss = new AttributeSet();
            ss.set(19, "btn.png");
            ss.set(20, "btn-focus.png");
            ItemGroup shareButton = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Share");
            shareButton.setEventFlags(8);
            shareButton.setTransparent(true);
            ss = new AttributeSet();
            ss.set(4, 16777215);
            ss.set(1, 16777215);
            ss.set(15, 1);
            ss.set(16, 2);
            TextComponent shareLabel = new TextComponent("Share", -100, MenuLayout.ACTION_BUTTON_HEIGHT, 0, ss.build(), "", null, true);
            shareLabel.setTransparent(true);
            shareButton.addChild(shareLabel);
            shareRow.addChild(shareButton);
            rf.add(shareRow);
            app.setPages(ScreenStack);
            return;
        }
        // moveLimit is parsed on every check; only reached when the board is not yet uniform.
        if (gridmove >= IntValue.parse(moveLimit)) {
            endGame = 1;
            // Wide loss popup: Replay and Menu buttons built from images plus the lost banner and
            // game number.
            if (Page.getWidth() >= 176) {
                Page gameOver = new Page();
                ScreenStack.add(gameOver);
                ss = new AttributeSet();
                ss.set(19, "black-tile.png");
                ss.set(8, MenuLayout.LOST_POPUP_PADDING);
                ss.set(10, 8);
                ss.set(21, 1);
                gameOver.setModal(true);
                gameOver.setStyle(ss.build());

                ss = new AttributeSet();
                ss.set(6, MenuLayout.LOST_BUTTON_ROW_MARGIN);
                ItemGroup replayRow = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 2, ss.build(), null, null);
                replayRow.setTransparent(true);
                ss = new AttributeSet();
                ss.set(19, "btn.png");
                ss.set(20, "btn-focus.png");
                ItemGroup replayButton = new ItemGroup(MenuLayout.ACTION_BUTTON_WIDTH, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Replay");
                replayButton.setEventFlags(8);
                replayButton.setTransparent(true);
                ss = new AttributeSet();
                ss.set(19, "replay.png");
                ss.set(20, "replay.png");
                ItemGroup replayIcon = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, null);
                replayIcon.setTransparent(true);
                replayButton.addChild(replayIcon);
                replayRow.addChild(replayButton);
                gameOver.add(replayRow);

                ItemGroup spacer = new ItemGroup(-100, 35, 2, null, null, null);
                spacer.setTransparent(true);
                gameOver.add(spacer);

                // Holds the lost banner and game number; it is anchored by the layout offset and
                // added after the menu row.
                ItemGroup lossSquare = new ItemGroup(-70, 3, 2, null, null, null);
                lossSquare.setAnchor(0, MenuLayout.LOST_INFO_OFFSET);
                lossSquare.setTransparent(true);
                ss = new AttributeSet();
                ss.set(19, "lost.png");
                losem = new ItemGroup(-100, MenuLayout.BANNER_HEIGHT, 2, ss.build(), null, null);
                losem.setTransparent(true);
                lossSquare.addChild(losem);

                ss = new AttributeSet();
                ss.set(15, 1);
                ss.set(16, 2);
                ss.set(1, 16777215);
                ss.set(12, Fonts2.mediumSize);
                TextComponent s3 = new TextComponent("Game no." + levelLetter + level, -100, 2, 2, ss.build(), null, "number", true);
                s3.setTransparent(true);
                lossSquare.addChild(s3);

                ss = new AttributeSet();
                ss.set(6, MenuLayout.LOST_BUTTON_ROW_MARGIN);
                ItemGroup menuRow = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 2, ss.build(), null, null);
                menuRow.setTransparent(true);
                ss = new AttributeSet();
                ss.set(19, "btn.png");
                ss.set(20, "btn-focus.png");
                // The id "Menu" returns to the home screen through onStatus.
                ItemGroup s17 = new ItemGroup(MenuLayout.ACTION_BUTTON_WIDTH, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Menu");
                s17.setEventFlags(8);
                s17.setTransparent(true);
                ss = new AttributeSet();
                ss.set(19, "menu.png");
                ss.set(20, "menu.png");
                ItemGroup restartbtnSquare = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, null);
                restartbtnSquare.setTransparent(true);
                s17.addChild(restartbtnSquare);
                menuRow.addChild(s17);
                gameOver.add(menuRow);
                gameOver.add(lossSquare);
                app.setPages(ScreenStack);
                return;
            }
            // Narrow loss popup: banner and number first, then Replay and Menu as text buttons.
            Page gameOver = new Page();
            ScreenStack.add(gameOver);
            ss = new AttributeSet();
            ss.set(19, "black-tile.png");
            ss.set(8, MenuLayout.LOST_POPUP_PADDING);
            ss.set(10, 3);
            ss.set(21, 1);
            gameOver.setModal(true);
            gameOver.setStyle(ss.build());

            ItemGroup h2Square = new ItemGroup(-100, 3, 2, null, null, null);
            h2Square.setTransparent(true);
            ss = new AttributeSet();
            ss.set(19, "lost.png");
            losem = new ItemGroup(-100, 26, 2, ss.build(), null, null);
            losem.setTransparent(true);
            h2Square.addChild(losem);

            ss = new AttributeSet();
            ss.set(15, 1);
            ss.set(16, 2);
            ss.set(1, 16777215);
            ss.set(12, Fonts2.mediumSize);
            TextComponent s3 = new TextComponent("Game no." + levelLetter + level, -100, 2, 2, ss.build(), null, "number", true);
            s3.setTransparent(true);
            h2Square.addChild(s3);
            gameOver.add(h2Square);

            ss = new AttributeSet();
            ss.set(19, "btn.png");
            ss.set(20, "btn-focus.png");
            ItemGroup s16 = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 3, ss.build(), null, "Replay");
            s16.setEventFlags(8);
            s16.setTransparent(true);
            gameOver.add(s16);

            ss = new AttributeSet();
            ss.set(4, 16777215);
            ss.set(1, 16777215);
            ss.set(12, Fonts2.mediumSize);
            ss.set(15, 1);
            ss.set(16, 2);
            TextComponent s9 = new TextComponent("Replay", -100, MenuLayout.ACTION_BUTTON_HEIGHT, 0, ss.build(), "", null, true);
            s9.setTransparent(true);
            s16.addChild(s9);

            ss = new AttributeSet();
            ItemGroup s18 = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 2, ss.build(), null, null);
            s18.setTransparent(true);

            ss = new AttributeSet();
            ss.set(19, "btn.png");
            ss.set(20, "btn-focus.png");
            ItemGroup s20 = new ItemGroup(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Menu");
            s20.setEventFlags(8);
            s20.setTransparent(true);

            ss = new AttributeSet();
            ss.set(4, 16777215);
            ss.set(1, 16777215);
            ss.set(12, Fonts2.mediumSize);
            ss.set(15, 1);
            ss.set(16, 2);
            TextComponent s21 = new TextComponent("Menu", -100, MenuLayout.ACTION_BUTTON_HEIGHT, 0, ss.build(), "", null, true);
            s21.setTransparent(true);
            s20.addChild(s21);
            s18.addChild(s20);
            gameOver.add(s18);
            app.setPages(ScreenStack);
        }
    }

    /**
     * Adds a strip with "Undo" on the left, the move counter in the middle and "Menu" on the
     * right. Both side labels use the measured width of "Undo" plus 2 and the middle takes the
     * rest: on a 240-pixel screen with "Undo" 30 pixels wide, 240 − 2 × 32 − 4 = 172. lm is
     * created here from gridmove and moveLimit, so moveLimit must already be loaded.
     */
    private void buildStatusBar() {
        int widthUndoMenuAndQuit = TextComponent.getTextWidth("Undo", Styles.menuStyle);
        int widthMoves = Page.getWidth() - 2 * (widthUndoMenuAndQuit + 2) - 4;
        this.ss = new AttributeSet();
        if (Page.getWidth() >= 320) {
            // Wide screens use the menu background image; others tile black-tile.png.
            this.ss.set(19, "menu-bg.png");
        } else {
            this.ss.set(19, "black-tile.png");
            this.ss.set(21, 1);
        }
        this.ss.set(6, 2);
        this.ss.set(8, 1);
        this.ss.set(7, 2);
        ItemGroup statusBarSquareText = new ItemGroup(-100, MenuLayout.STATUS_BAR_HEIGHT, 0, this.ss.build(), null, null);
        mainForm.add(statusBarSquareText);

        this.ss = new AttributeSet();
        this.ss.set(1, 16777215);
        TextComponent undoString = new TextComponent("Undo", widthUndoMenuAndQuit + 2, MenuLayout.STATUS_BAR_HEIGHT, 0, this.ss.build(), null, null, false);
        undoString.setTransparent(true);
        statusBarSquareText.addChild(undoString);

        this.ss = new AttributeSet();
        this.ss.set(19, "moves-btn.png");
        ItemGroup moveMove = new ItemGroup(widthMoves, MenuLayout.STATUS_BAR_HEIGHT, 0, this.ss.build(), null, null);
        moveMove.setTransparent(true);
        statusBarSquareText.addChild(moveMove);

        this.ss = new AttributeSet();
        this.ss.set(15, 1);
        this.ss.set(16, 2);
        this.ss.set(1, 16777215);
        // Starts as "0/limit" for a new game; later moves only change its text.
        lm = new TextComponent(gridmove + "/" + moveLimit, widthMoves, MenuLayout.STATUS_BAR_HEIGHT, 0, this.ss.build(), null, null, false);
        lm.setTransparent(true);
        moveMove.addChild(lm);

        this.ss = new AttributeSet();
        this.ss.set(1, 16777215);
        TextComponent menuString = new TextComponent("Menu", widthUndoMenuAndQuit + 2, MenuLayout.STATUS_BAR_HEIGHT, 0, this.ss.build(), null, null, false);
        menuString.setTransparent(true);
        statusBarSquareText.addChild(menuString);
    }

    /**
     * Every key first cancels the "Number" timer. While the game-number popup is up (flag 1), any
     * key closes it instead of acting, sets bmState to 1 and is consumed. Key 101 undoes and key
     * 102 leaves; any other key with no popup returns -23891 rather than 15278.
     */
    public final int onKey(int keyCode) {
        app.cancelTimer("Number");
        // 101 undoes the last move, 102 leaves the game
        if (keyCode == 101) {
            if (flag == 1) {
                ScreenStack.remove(1);
                bmState = 1;
                app.setPages(ScreenStack);
                flag = 0;
            } else if (undoStringList.size() >= 1 && endGame == 0) {
                gridmove--;
                ItemList snapshot = (ItemList) undoStringList.get(undoStringList.size() - 1);
                matrix1 = new int[noOfRows][noOfCols];
                int index = 0;
                for (int i = 0; i < noOfRows; i++) {
                    for (int j = 0; j < noOfCols; j++) {
                        matrix1[i][j] = ((IntValue) snapshot.get(index)).value();
                        floodFillMatrix[i][j] = matrix1[i][j];
                        index++;
                    }
                }
                // The used snapshot is popped so the next undo goes one move further back.
                undoStringList.remove(undoStringList.size() - 1);
                // Recorded cells are cleared because the restored origin region can be smaller
                // than the cells painted so far.
                rows = new ItemList();
                cols = new ItemList();
                // Image names follow the same value-to-file rule as loadGrid.
                String[][] images = new String[noOfRows][noOfCols];
                for (int i = 0; i < noOfRows; i++) {
                    for (int j = 0; j < noOfCols; j++) {
                        if (matrix1[i][j] == 0) {
                            images[i][j] = "1.png";
                        } else if (matrix1[i][j] == 1) {
                            images[i][j] = "2.png";
                        } else if (matrix1[i][j] == 2) {
                            images[i][j] = "3.png";
                        } else if (matrix1[i][j] == 3) {
                            images[i][j] = "4.png";
                        } else if (matrix1[i][j] == 4) {
                            images[i][j] = "5.png";
                        } else if (matrix1[i][j] == 5) {
                            images[i][j] = "6.png";
                        } else if (matrix1[i][j] == 6) {
                            images[i][j] = "7.png";
                        }
                    }
                }
                // Every cell is restyled, since any of them may differ from the restored snapshot.
                for (int i = 0; i < noOfRows; i++) {
                    for (int j = 0; j < noOfCols; j++) {
                        AttributeSet sb = new AttributeSet();
                        sb.set(19, images[i][j]);
                        cb[i][j].setStyle(sb.build());
                    }
                }
                lm.setText(gridmove + "/" + moveLimit);
            }
            return 15278;
        }
        if (keyCode == 102) {
            if (flag == 1) {
                ScreenStack.remove(1);
                bmState = 1;
                app.setPages(ScreenStack);
                flag = 0;
            } else if (bmState == 1) {
                if (endGame == 1) {
                    MainMenu gameMenu = fab.getHomeScreen();
                    gameMenu.buildScreens();
                    app.setTarget(gameMenu);
                    bmState = 0;
                } else {
                    app.cancelTimer("Number");
                    MenuScreen menuScreen = fab.getMenuScreen();
                    menuScreen.buildScreen();
                    app.setTarget(menuScreen);
                    bmState = 0;
                }
            }
            return 15278;
        }
        // Any other key also just closes the game-number popup while it is showing.
        if (flag == 1) {
            ScreenStack.remove(1);
            bmState = 1;
            app.setPages(ScreenStack);
            flag = 0;
            app.cancelTimer("Number");
            return 15278;
        }
        return -23891;
    }

    /**
     * Pausing changes no game state.
     */
    public final int onPause() {
        return 15278;
    }

    /**
     * Resuming changes no game state and rebuilds nothing.
     */
    public final int onResume() {
        return 15278;
    }

    /**
     * Pushes a modal popup showing "GAME NO." and the number, e.g. "E57", sets flag and calls
     * forward with the name "Number" and 5000; onCommand or any key closes it at index 1. Run it
     * after startNewGame, while ScreenStack holds only mainForm, so the popup lands at index 1.
     */
    public final void showGameNumber() {
        Page popup = new Page();
        ScreenStack.add(popup);
        ss = new AttributeSet();
        ss.set(6, MenuLayout.GAME_NO_POPUP_LEFT);
        ss.set(8, MenuLayout.GAME_NO_POPUP_TOP);
        ss.set(10, 5);
        popup.setModal(true);
        popup.setStyle(ss.build());
        ss = new AttributeSet();
        ss.set(19, "pop-up.png");
        ss.set(8, MenuLayout.POPUP_PADDING);
        // Popup background of fixed layout size that holds both text lines.
        ItemGroup s1 = new ItemGroup(MenuLayout.POPUP_WIDTH, MenuLayout.POPUP_HEIGHT, 0, ss.build(), null, null);
        s1.setTransparent(true);
        popup.add(s1);
        ss = new AttributeSet();
        ss.set(19, "gameno.png");
        new ItemGroup(-100, MenuLayout.BANNER_HEIGHT, 2, ss.build(), null, null).setTransparent(true);
        ss = new AttributeSet();
        ss.set(15, 1);
        ss.set(16, 2);
        ss.set(1, 16777215);
        ss.set(12, Fonts2.mediumSize);
        TextComponent s9 = new TextComponent("GAME NO.", -100, 2, 2, ss.build(), null, "number", true);
        s9.setTransparent(true);
        s1.addChild(s9);
        ss = new AttributeSet();
        ss.set(15, 1);
        ss.set(16, 2);
        ss.set(1, 771548);
        ss.set(12, Fonts2.mediumSize);
        TextComponent s10 = new TextComponent("" + levelLetter + level, -100, 2, 2, ss.build(), null, "number", true);
        s10.setTransparent(true);
        s1.addChild(s10);
        app.setPages(ScreenStack);
        flag = 1;
        forward(app, "Number", 5000, 1, true);
    }

    /**
     * The "Number" timer command closes the game-number popup the same way a key does; other names
     * only return.
     */
    public final int onCommand(String timerName) {
        app.logInfo("Hell");
        if (timerName.equals("Number")) {
            ScreenStack.remove(1);
            bmState = 1;
            app.setPages(ScreenStack);
            flag = 0;
        }
        return 15278;
    }

    /**
     * Lets the next key 102 leave the game without the game-number popup having been closed first.
     */
    public final void pauseGame() {
        bmState = 1;
    }

    /**
     * Checks the typed phone number and sends a share message by SMS. Blank input or fewer than 10
     * characters shows the error; 10 characters get "+91" in front; 11 starting with '0' lose the
     * zero and get the same prefix; 13 starting with '+' go as typed. Any other case, 12
     * characters, more than 13, 11 without a leading zero or 13 without '+', shows the error.
     * Digits themselves are not checked.
     */
    private void shareWithEmail() {
        this.ss = new AttributeSet();
        this.ss.set(15, 1);
        this.ss.set(16, 2);
        this.ss.set(1, 15007744);
        // The error label is built before any test so every failing branch can show the same
        // message.
        TextComponent enterPhon = new TextComponent(Messages.invalidPhoneMessage, -100, 5, 2, this.ss.build(), null, null, false);
        enterPhon.setTransparent(true);
        phoneNumber = noTf.getText();
        // Each failure clears errorLabel first so only one error message is ever shown.
        if (noTf.getText().trim().equals("")) {
            errorLabel.clearItems();
            errorLabel.addChild(enterPhon);
            return;
        }
        if (noTf.getText().length() < 10) {
            errorLabel.clearItems();
            errorLabel.addChild(enterPhon);
            return;
        }
        // The first entry of share.txt is added to the end of the message after the game number
        // and move count.
        ItemList fArray1 = (ItemList) app.loadString("share.txt");
        String q = ((StringValue) fArray1.get(0)).toString();
        String shareMail = "Hey, I just completed VelnoLor game no " + levelLetter + level + " in " + gridmove
                + " moves. Let\ufffds see if you can better my score. Download VelnoLor at " + q;
        app.logInfo(shareMail);
        if (phoneNumber.length() == 10) {
            phoneNumber = "+91" + phoneNumber;
            app.sendSms(phoneNumber, -1, shareMail);
            return;
        }
        if (phoneNumber.length() == 11) {
            if (phoneNumber.charAt(0) == '0') {
                String withoutZero = phoneNumber.substring(1);
                phoneNumber = "+91" + withoutZero;
                app.sendSms(phoneNumber, -1, shareMail);
                return;
            }
            errorLabel.clearItems();
            errorLabel.addChild(enterPhon);
            return;
        }
        if (phoneNumber.length() == 13) {
            if (phoneNumber.charAt(0) == '+') {
                app.sendSms(phoneNumber, -1, shareMail);
                return;
            }
            errorLabel.clearItems();
            errorLabel.addChild(enterPhon);
            return;
        }
        if (phoneNumber.length() == 12) {
            errorLabel.clearItems();
            errorLabel.addChild(enterPhon);
            return;
        }
        if (phoneNumber.length() > 13) {
            errorLabel.clearItems();
            errorLabel.addChild(enterPhon);
        }
    }

    /**
     * Attaches a "Back" context menu, full width and menu-bar tall, to the given page; "Back" is
     * the command onError acts on.
     */
    private void addBackButton(Page bcreen) {
        ContextMenu cmv2 = new ContextMenu(null, "Back");
        ss = new AttributeSet();
        ss.set(19, "menu-bg.png");
        ss.set(1, 16777215);
        cmv2.setStyle(ss.build());
        cmv2.setMinSize(-100, MenuLayout.menuBarHeight);
        ss = new AttributeSet();
        ss.set(2, 0);
        ss.set(5, 16777215);
        ss.set(4, 0);
        ss.set(17, 1);
        ss.set(0, 16777215);
        ss.set(1, 16777215);
        cmv2.setCallback(ss.build());
        bcreen.setMenu(cmv2);
    }

    /**
     * On "Back", swaps the page at index 1 for rf, the last win popup, so leaving name entry,
     * phone entry or the sent notice returns to the win choices.
     */
    public final void onError(String command) {
        if (command.equals("Back")) {
            ScreenStack.remove(1);
            ScreenStack.add(rf);
            app.setPages(ScreenStack);
        }
    }
}

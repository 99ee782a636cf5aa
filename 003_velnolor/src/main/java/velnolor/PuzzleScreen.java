package velnolor;

import com.weltalin.mitr.common.font.Fonts;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.engine.BaseScreen;
import com.weltalin.mitr.j2me.engine.ScreenState;
import com.weltalin.mitr.j2me.engine.data.IntValue;
import com.weltalin.mitr.j2me.engine.data.StringValue;
import com.weltalin.mitr.j2me.engine.data.ValueList;
import com.weltalin.mitr.j2me.engine.ui.Form;
import com.weltalin.mitr.j2me.engine.ui.StyleBuilder;
import com.weltalin.mitr.j2me.engine.ui.container.CommandButton;
import com.weltalin.mitr.j2me.engine.ui.container.Panel;
import com.weltalin.mitr.j2me.engine.ui.widget.Component;
import com.weltalin.mitr.j2me.engine.ui.widget.ImageSprite;
import com.weltalin.mitr.j2me.engine.ui.widget.Label;
import com.weltalin.mitr.j2me.engine.ui.widget.TextField;

/**
 * Game screen for the colour-flood puzzle. ScreenStack holds mainForm at index 0, and at most one
 * popup form at index 1 (win, loss, name, share, sent or game-number popup). Every popup path
 * removes or adds index 1 on that assumption.
 */
public final class PuzzleScreen extends BaseScreen {
    private ScreenFactory fab;
    private AppScreen app;
    private ValueList levels;
    private ValueList flood1;
    private ValueList rows;
    private ValueList cols;
    private Form mainForm;
    private int noOfRows;
    private int noOfCols;
    private int mode;
    private int level;
    private int count = 0;
    private int[][] floodFillMatrix;
    private int bmState = 0;
    private int limitColors = 0;
    private int cControl;
    private TextField nsf;
    private TextField noTf;
    private StyleBuilder ss;
    private String moveLimit;
    private String level2;
    private char numberPrefix;
    private char levelLetter;
    private Panel losem;
    private String[][] cellImages;
    private Panel[][] cb;
    private ValueList ScreenStack;
    private int endGame;
    private int gridmove = 0;
    private ValueList undoStringList;
    private int[][] matrix1;
    private Form rf;
    private Label lm;
    private int flag = 0;
    private Form sf;
    private String phoneNumber;
    private Panel errorLabel;

    public PuzzleScreen(ScreenFactory libraryFactory) {
        this.fab = libraryFactory;
        this.app = fab.getDisplay();
        new ValueList();
    }

    public final void setMode(int newMode) {
        this.mode = newMode;
    }

    /**
     * Dropping the stored "Number" makes the next startNewGame pick a fresh random game instead of
     * replaying the stored one.
     */
    public final void reset() {
        if (app.loadString("Number") != null) {
            app.deleteData("Number");
        }
    }

    /**
     * Consumes noOfRows * noOfCols entries of grid, starting at the field count, in row-major
     * order. The caller must set count to 0 first, because it is not reset here.
     */
    private void loadGrid(ValueList grid) {
        // A value outside 0..6 leaves that cell's matrix entry at 0 and its image null, since none
        // of the branches match.
        this.cellImages = new String[noOfRows][noOfCols];
        this.floodFillMatrix = new int[noOfRows][noOfCols];

        for (int i = 0; i < noOfRows; i++) {
            for (int j = 0; j < noOfCols; j++) {
                // Colour d is stored as d and shown as image "(d+1).png", so colour 0 is "1.png"
                // and colour 6 is "7.png". updateButtons and undo use the same mapping.
                if (((IntValue) grid.get(count)).intValue() == 0) {
                    floodFillMatrix[i][j] = 0;
                    cellImages[i][j] = "1.png";
                } else if (((IntValue) grid.get(count)).intValue() == 1) {
                    floodFillMatrix[i][j] = 1;
                    cellImages[i][j] = "2.png";
                } else if (((IntValue) grid.get(count)).intValue() == 2) {
                    floodFillMatrix[i][j] = 2;
                    cellImages[i][j] = "3.png";
                } else if (((IntValue) grid.get(count)).intValue() == 3) {
                    floodFillMatrix[i][j] = 3;
                    cellImages[i][j] = "4.png";
                } else if (((IntValue) grid.get(count)).intValue() == 4) {
                    floodFillMatrix[i][j] = 4;
                    cellImages[i][j] = "5.png";
                } else if (((IntValue) grid.get(count)).intValue() == 5) {
                    floodFillMatrix[i][j] = 5;
                    cellImages[i][j] = "6.png";
                } else if (((IntValue) grid.get(count)).intValue() == 6) {
                    floodFillMatrix[i][j] = 6;
                    cellImages[i][j] = "7.png";
                }
                count++;
            }
        }
    }

    /**
     * Builds a whole new game: grid, cell panels, colour buttons and status bar. It is also the
     * Replay path, so every per-game field is reinitialised here.
     */
    public final void startNewGame() {
        cControl = 0;
        endGame = 0;
        ScreenStack = new ValueList();
        mainForm = new Form();
        ScreenStack.add(mainForm);
        noOfRows = MenuLayout.GRID_ROWS;
        noOfCols = MenuLayout.GRID_COLS;
        cb = new Panel[noOfRows][noOfCols];
        levels = new ValueList();
        // With no stored "Level", difficulty defaults to easy. In mode 1 the first letter of the
        // stored "Number" overrides it: e/E is easy, m/M is medium and h/H is hard.
        if (app.loadString("Level") == null) {
            levels = (ValueList) app.loadString("easy.txt");
            level2 = "easy";
            levelLetter = 'E';
            limitColors = 5;
            if (mode == 1) {
                // In mode 1 this reads "Number" without a null check, so it relies on a game
                // number already being stored.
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
                // Difficulty also fixes how many colour buttons appear: easy has 5, medium 6 and
                // hard 7. The grid may hold colours only below this limit, or some colours get no
                // button.
                if (level2 != null && !level2.equals("easy")) {
                    if (level2.equals("medium")) {
                        levels = (ValueList) app.loadString("medium.txt");
                        limitColors = 6;
                    } else if (level2.equals("hard")) {
                        levels = (ValueList) app.loadString("hard.txt");
                        limitColors = 7;
                    }
                } else {
                    levels = (ValueList) app.loadString("easy.txt");
                    limitColors = 5;
                }
            }
        } else {
            // A stored "Level" is the starting point, but in mode 1 the game number's letter still
            // wins. The block after this then sets the list, the colour limit and the letter from
            // the final level2.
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
            if (level2 != null && !level2.equals("easy")) {
                if (level2.equals("medium")) {
                    levels = (ValueList) app.loadString("medium.txt");
                    limitColors = 6;
                    levelLetter = 'M';
                } else if (level2.equals("hard")) {
                    levels = (ValueList) app.loadString("hard.txt");
                    limitColors = 7;
                    levelLetter = 'H';
                }
            } else {
                levels = (ValueList) app.loadString("easy.txt");
                limitColors = 5;
                levelLetter = 'E';
            }
        }
        // Must be reset before loadGrid, which reads the flat list from this index.
        count = 0;
        // rows and cols collect every cell captured by the flood across moves. Starting them empty
        // here keeps a new game from repainting cells of the previous one.
        rows = new ValueList();
        cols = new ValueList();
        flood1 = new ValueList();
        new ValueList();
        ValueList subList;
        // With no stored game number, a random one is picked and saved together with the level.
        // Replay and later starts then reuse the same game until reset clears it.
        if (app.loadString("Number") == null) {
            level = app.nextRandom(99);
            // Game numbers are one-based. Number n is entry n - 1 of the level list.
            level++;
            subList = (ValueList) levels.get(level - 1);
            // The saved number is the level letter plus the number, for example "M42". Medium game
            // 42 is read back from entry 41 of medium.txt.
            app.saveData("Number", new StringValue("" + levelLetter + level));
            app.saveData("Level", new StringValue(level2));
        } else {
            // The stored form is one letter followed by decimal digits. substring(1) strips the
            // letter, so "E7" selects entry 6.
            String number = ((StringValue) app.loadString("Number")).toString();
            String digits = number.substring(1);
            subList = (ValueList) levels.get(IntValue.parse(digits) - 1);
            level = IntValue.parse(digits);
        }
        // Each level entry holds the grid digits as a string at index 0 and the move limit as a
        // string at index 1.
        String li2 = ((StringValue) subList.get(0)).toString();
        moveLimit = ((StringValue) subList.get(1)).toString();
        char[] buffer = new char[li2.length()];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = li2.charAt(i);
        }
        // The grid digits are read column by column on small and very large screens, row by row otherwise
        if (Form.getScreenWidth() <= 128) {
            // Column-wise read: pass j takes characters j, j+12, j+24, ... up to 144. That is 13
            // characters per pass and 156 in total, so the string is 13 rows of 12 read
            // transposed. Pass 0 reads positions 0, 12, 24 … 144.
            for (int j = 0; j < 12; j++) {
                for (int i = j; i < 156; i += 12) {
                    // Subtracting 48, the code of '0', turns the digit character into its value,
                    // so '4' becomes 4.
                    int value = buffer[i] - 48;
                    app.logMessage("" + value);
                    flood1.add(new IntValue(value));
                }
            }
        } else if (Form.getScreenWidth() <= 176) {
            if (Form.getScreenHeight() <= 208) {
                for (int j = 0; j < 12; j++) {
                    for (int i = j; i < 156; i += 12) {
                        int value = buffer[i] - 48;
                        app.logMessage("" + value);
                        flood1.add(new IntValue(value));
                    }
                }
            } else {
                // Row-by-row read of the whole string, in the order loadGrid fills the matrix.
                for (int j = 0; j < li2.length(); j++) {
                    int value = buffer[j] - 48;
                    app.logMessage("" + value);
                    flood1.add(new IntValue(value));
                }
            }
        } else if (Form.getScreenWidth() <= 240) {
            for (int j = 0; j < li2.length(); j++) {
                int value = buffer[j] - 48;
                app.logMessage("" + value);
                flood1.add(new IntValue(value));
            }
        } else {
            for (int j = 0; j < 12; j++) {
                for (int i = j; i < 156; i += 12) {
                    int value = buffer[i] - 48;
                    app.logMessage("" + value);
                    flood1.add(new IntValue(value));
                }
            }
        }
        // flood1 must hold at least noOfRows * noOfCols values, or loadGrid reads past its end.
        loadGrid(flood1);
        gridmove = 0;
        // Undo history starts empty, and the move counter starts at 0 for every new game,
        // including replays.
        undoStringList = new ValueList();

        this.ss = new StyleBuilder();
        this.ss.setInt(6, 6);
        this.ss.setInt(7, 6);
        if (Form.getScreenWidth() >= 320) {
            this.ss.setInt(8, 3);
        } else if (Form.getScreenWidth() <= 240 && Form.getScreenWidth() > 176) {
            this.ss.setInt(8, 1);
        } else if (Form.getScreenWidth() <= 176 && Form.getScreenWidth() > 128) {
            if (Form.getScreenHeight() >= 220) {
                this.ss.setInt(8, 1);
                this.ss.setInt(6, 10);
            } else {
                this.ss.setInt(8, 1);
                this.ss.setInt(6, 4);
            }
        }
        this.ss.setInt(9, 1);
        this.ss.setInt(2, 0);
        // Container for the grid cells. The last cell of each row is built with a different layout
        // flag than the others, so each row ends there.
        Panel square = new Panel(-100, -15, 2, this.ss.build(), null, "");
        mainForm.add(square);

        for (int i = 0; i < noOfRows; i++) {
            for (int j = 0; j < noOfCols; j++) {
                StyleBuilder sb = new StyleBuilder();
                sb.setString(19, cellImages[i][j]);
                if (j == noOfCols - 1) {
                    // The panel id is row followed by column, for example "37" for row 3, column
                    // 7.
                    cb[i][j] = new Panel(MenuLayout.CELL_WIDTH, MenuLayout.CELL_HEIGHT, 2, sb.build(), null, "" + i + j);
                    square.add(cb[i][j]);
                } else {
                    cb[i][j] = new Panel(MenuLayout.CELL_WIDTH, MenuLayout.CELL_HEIGHT, 0, sb.build(), null, "" + i + j);
                    square.add(cb[i][j]);
                }
            }
        }

        this.ss = new StyleBuilder();
        this.ss.setInt(2, 0);
        Panel spacer = new Panel(-100, 3, 2, this.ss.build(), null, null);
        // Wide screens put the status bar above the grid and the colour buttons in a side column.
        // Narrower screens put the buttons below the grid and the status bar after them. The call
        // order decides the on-screen order.
        if (Form.getScreenWidth() >= 320) {
            buildStatusBar();
            square.add(spacer);
            buildWideLayout(this.limitColors);
        } else {
            buildNarrowLayout(this.limitColors);
            buildStatusBar();
        }
        // Called last so the completed form stack is shown.
        app.setTarget(ScreenStack);
    }

    /**
     * Vertical column of colour buttons, used on screens at least 320 wide. The buttons argument
     * is the colour count, 5 to 7.
     */
    private void buildWideLayout(int buttons) {
        String[] nstr = new String[buttons];
        StyleBuilder sb = new StyleBuilder();
        sb.setString(19, "bg-tile.png");
        sb.setInt(21, 1);
        Panel square = new Panel(50, -88, 2, sb.build(), null, "");
        square.setOffset(270, 0);
        mainForm.add(square);
        ImageSprite tl = new ImageSprite("side-line.png");
        tl.setSize(3, -100);
        tl.setVisible(true);
        tl.setFixed(true);
        tl.setDepth(-1);
        sb = new StyleBuilder();
        sb.setString(19, "block-bg.png");
        sb.setInt(21, 1);
        Panel repeatedlyControllerBgSquare = new Panel(-100, -100, 2, sb.build(), null, "");
        repeatedlyControllerBgSquare.setVisible(true);
        repeatedlyControllerBgSquare.add(tl);
        square.add(repeatedlyControllerBgSquare);

        // Button image names are one-based, so colour index 0 shows "1_o.png", matching colour d
        // being "(d+1)".
        for (int ctr = 0; ctr < buttons; ++ctr) {
            nstr[ctr] = (ctr + 1) + "_o.png";
        }

        sb = new StyleBuilder();
        // Spare height after the header and the buttons, spread across the buttons. For example,
        // height 240, header 20, button height 30 and 5 buttons give (240-20-170)/5 = 10.
        int buttonh = (Form.getScreenHeight() - MenuLayout.HEADER_HEIGHT - (MenuLayout.BUTTON_HEIGHT + 4) * buttons) / buttons;
        sb.setInt(8, buttonh / 2);
        sb.setInt(9, buttonh / 2);
        sb.setInt(10, buttonh);

        Panel buttonColumn = new Panel(-100, -100, 2, sb.build(), null, "");
        buttonColumn.setVisible(true);
        repeatedlyControllerBgSquare.add(buttonColumn);

        Panel[] buttonsSquares = new Panel[buttons];
        Panel[] pressedButtonsSquares = new Panel[buttons];

        for (int ctr = 0; ctr < buttons; ++ctr) {
            sb = new StyleBuilder();
            sb.setString(19, nstr[ctr]);
            sb.setString(20, nstr[ctr]);
            // The button id is the colour index as a string. handleCommand maps "0".."6" straight
            // to a fill colour, so the id must equal the colour index.
            buttonsSquares[ctr] = new Panel(MenuLayout.BUTTON_WIDTH + 4, MenuLayout.BUTTON_HEIGHT + 4, 3, sb.build(), null, "" + ctr);
            sb = new StyleBuilder();
            buttonsSquares[ctr].setVisible(true);

            sb.setInt(6, 2);
            sb.setInt(8, 2);
            // The inner focus panel's id is the colour index written twice, for example "33". The
            // focus handlers find it as command + command.
            pressedButtonsSquares[ctr] = new Panel(MenuLayout.BUTTON_WIDTH + 4, MenuLayout.BUTTON_HEIGHT + 4, 2, sb.build(), null, "" + ctr + ctr);
            pressedButtonsSquares[ctr].setVisible(true);

            buttonsSquares[ctr].setEventType(11);
            buttonsSquares[ctr].setCommand(null);
            // setCommand(null) runs before "Select", so the button ends with command "Select".
            buttonsSquares[ctr].setCommand("Select");
            buttonsSquares[ctr].add(pressedButtonsSquares[ctr]);
            buttonColumn.add(buttonsSquares[ctr]);
        }

        sb = new StyleBuilder();
        sb.setString(19, "focus-block.png");
        sb.setString(20, "focus-block.png");
        sb.setInt(6, 2);
        sb.setInt(8, 2);
        // The first button starts with the focus frame, matching the initial focus.
        pressedButtonsSquares[0].setStyle(sb.build());
        mainForm.repaint(pressedButtonsSquares[0]);
    }

    /**
     * Horizontal row of colour buttons below the grid, used on screens narrower than 320.
     */
    private void buildNarrowLayout(int buttons) {
        String[] nstr = new String[buttons];
        StyleBuilder sb = new StyleBuilder();
        sb.setString(19, "bg-tile.png");
        sb.setInt(21, 1);
        Panel square = new Panel(-100, MenuLayout.BOTTOM_PANEL_HEIGHT, 2, sb.build(), null, "");
        ImageSprite bl = new ImageSprite("bottom-line.png");
        bl.setSize(-100, 2);
        bl.setVisible(true);
        bl.setAnchor(2);
        bl.setFixed(true);
        bl.setDepth(-1);
        sb = new StyleBuilder();
        sb.setString(19, "block-bg.png");
        sb.setInt(21, 1);
        Panel repeatedlyControllerBgSquare = new Panel(-100, MenuLayout.BLOCK_BG_HEIGHT, 2, sb.build(), null, "");
        repeatedlyControllerBgSquare.setVisible(true);
        repeatedlyControllerBgSquare.add(bl);

        for (int ctr = 0; ctr < buttons; ++ctr) {
            nstr[ctr] = (ctr + 1) + "_o.png";
        }

        sb = new StyleBuilder();
        // Spare width after the buttons, split evenly. For example, width 240, button width 30 and
        // 5 buttons give (240-170)/5 = 14, with half of it applied on each side. At width 128 the
        // left margin gets 2 extra.
        int div2h = (Form.getScreenWidth() - (MenuLayout.BUTTON_WIDTH + 4) * buttons) / buttons;
        if (Form.getScreenWidth() == 128) {
            sb.setInt(6, div2h / 2 + 2);
        } else {
            sb.setInt(6, div2h / 2);
        }
        sb.setInt(7, div2h / 2);
        sb.setInt(11, div2h);

        Panel buttonRow = new Panel(-100, MenuLayout.BUTTON_ROW_HEIGHT + 4, 2, sb.build(), null, "");
        buttonRow.setVisible(true);

        Panel[] buttonsSquares = new Panel[buttons];
        Panel[] pressedButtonsSquares = new Panel[buttons];

        for (int ctr = 0; ctr < buttons; ++ctr) {
            sb = new StyleBuilder();
            sb.setString(19, nstr[ctr]);
            sb.setString(20, nstr[ctr]);
            buttonsSquares[ctr] = new Panel(MenuLayout.BUTTON_WIDTH + 4, MenuLayout.BUTTON_HEIGHT + 4, 1, sb.build(), null, "" + ctr);
            sb = new StyleBuilder();
            buttonsSquares[ctr].setVisible(true);

            sb.setInt(6, 2);
            sb.setInt(8, MenuLayout.FOCUS_PADDING);
            pressedButtonsSquares[ctr] = new Panel(MenuLayout.BUTTON_WIDTH + 4, MenuLayout.BUTTON_HEIGHT + 4, 0, sb.build(), null, "" + ctr + ctr);
            pressedButtonsSquares[ctr].setVisible(true);

            buttonsSquares[ctr].setEventType(11);
            buttonsSquares[ctr].setCommand(null);
            buttonsSquares[ctr].setCommand("Select");
            buttonsSquares[ctr].add(pressedButtonsSquares[ctr]);
            buttonRow.add(buttonsSquares[ctr]);
        }

        sb = new StyleBuilder();
        sb.setString(19, "focus-block.png");
        sb.setString(20, "focus-block.png");
        sb.setInt(6, 2);
        sb.setInt(8, MenuLayout.FOCUS_PADDING);
        pressedButtonsSquares[0].setStyle(sb.build());
        mainForm.repaint(pressedButtonsSquares[0]);
        buttonRow.setOffset(0, MenuLayout.BUTTON_ROW_OFFSET);

        repeatedlyControllerBgSquare.add(buttonRow);
        square.add(repeatedlyControllerBgSquare);

        ImageSprite tl = new ImageSprite("top-line.png");
        tl.setSize(-100, 1);
        tl.setVisible(true);
        tl.setAnchor(2);
        // At width 176 and in the 129..175 band the first branch applies, so the offset of 10 is
        // used only at exactly 128.
        if (Form.getScreenWidth() <= 176 && Form.getScreenWidth() > 128) {
            tl.setOffset(0, 15);
        } else if (Form.getScreenWidth() >= 128 && Form.getScreenWidth() < 176) {
            tl.setOffset(0, 10);
        }
        repeatedlyControllerBgSquare.add(tl);
        tl.setFixed(true);
        tl.setDepth(-1);
        mainForm.add(square);
    }

    public final void show() {
        app.setTarget(ScreenStack);
    }

    /**
     * Event 8 is activation, event 2 focus gain, event 1 focus loss and event 4 clears the share
     * error. For event 8 the command is the id of the activated panel.
     */
    public final void handleCommand(String command, int event, Component component, int formId) {
        app.logMessage("Name" + command);
        if (event == 8) {
            // Choosing the colour the corner already has is ignored and uses no move. This guard
            // also keeps onFill from recursing without end when the new colour equals the replaced
            // one.
            if (!command.equals("" + floodFillMatrix[0][0])) {
                if (command.equals("0")) {
                    // The move is counted before the fill so that checkWin compares the new count
                    // with the limit.
                    gridmove++;
                    onFill(0);
                    lm.setText(gridmove + "/" + moveLimit);
                    mainForm.repaint(lm);
                    return;
                }
                if (command.equals("1")) {
                    gridmove++;
                    onFill(1);
                    lm.setText(gridmove + "/" + moveLimit);
                    mainForm.repaint(lm);
                    return;
                }
                if (command.equals("2")) {
                    gridmove++;
                    onFill(2);
                    lm.setText(gridmove + "/" + moveLimit);
                    mainForm.repaint(lm);
                    return;
                }
                if (command.equals("3")) {
                    gridmove++;
                    onFill(3);
                    lm.setText(gridmove + "/" + moveLimit);
                    mainForm.repaint(lm);
                    return;
                }
                if (command.equals("4")) {
                    gridmove++;
                    onFill(4);
                    lm.setText(gridmove + "/" + moveLimit);
                    mainForm.repaint(lm);
                    return;
                }
                if (command.equals("5")) {
                    gridmove++;
                    onFill(5);
                    lm.setText(gridmove + "/" + moveLimit);
                    mainForm.repaint(lm);
                    return;
                }
                if (command.equals("6")) {
                    gridmove++;
                    onFill(6);
                    lm.setText(gridmove + "/" + moveLimit);
                    mainForm.repaint(lm);
                    return;
                }
                // Replay keeps the stored game number, so the same grid is played again.
                if (command.equals("Replay")) {
                    startNewGame();
                    app.setTarget(ScreenStack);
                    return;
                }
                // Replaces the end-of-game popup at index 1 with the name-entry form. rf still
                // refers to the end-of-game popup, so handleBack can put it back.
                if (command.equals("Submit")) {
                    endGame = 1;
                    ScreenStack.removeAt(1);
                    cControl = 0;
                    sf = new Form();
                    ScreenStack.add(sf);
                    ss = new StyleBuilder();
                    ss.setString(19, "black-tile.png");
                    ss.setInt(8, MenuLayout.NAME_POPUP_PADDING);
                    ss.setInt(10, 5);
                    ss.setInt(21, 1);
                    sf.setModal(true);
                    sf.setStyle(ss.build());
                    ss = new StyleBuilder();
                    ss.setInt(15, 1);
                    ss.setInt(16, 2);
                    ss.setInt(1, 16777215);
                    ss.setInt(6, 10);
                    ss.setInt(7, 10);
                    Label genLabel = new Label("Please enter your name & hit submit.", -100, 5, 2, ss.build(), null, null, true);
                    genLabel.setVisible(true);
                    sf.add(genLabel);
                    int i = Label.getLineHeight(ss.build());
                    ss = new StyleBuilder();
                    ss.setInt(6, MenuLayout.INPUT_BOX_PADDING);
                    ss.setInt(7, MenuLayout.INPUT_BOX_PADDING);
                    Panel inputBoxSquare = new Panel(-100, i + 4, 2, ss.build(), null, null);
                    inputBoxSquare.setVisible(true);
                    sf.add(inputBoxSquare);

                    ss = new StyleBuilder();
                    ss.setInt(16, 2);
                    String s = "";
                    if (app.loadString("Name") != null) {
                        s = ((StringValue) app.loadString("Name")).toString();
                    }
                    nsf = new TextField(s, -100, i + 4, 1, ss.build(), null, "textfield2", false, 2, true);
                    // Names are limited to 8 characters and prefilled with the last saved name.
                    nsf.setMaxLength(8);
                    nsf.setCaret(s.length());
                    nsf.setFocused(true);
                    nsf.setCommand("Submit");
                    inputBoxSquare.add(nsf);

                    ss = new StyleBuilder();
                    ss.setString(19, "btn.png");
                    ss.setString(20, "btn-focus.png");
                    Panel submitSquare = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Button");
                    submitSquare.setEventType(8);
                    submitSquare.setCommand("Select");
                    submitSquare.setVisible(true);
                    sf.add(submitSquare);

                    if (Form.getScreenWidth() >= 176) {
                        ss = new StyleBuilder();
                        ss.setString(19, "submit.png");
                        ss.setString(20, "submit.png");
                        Panel submitbtnSquare = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Submit");
                        submitbtnSquare.setVisible(true);
                        submitSquare.add(submitbtnSquare);
                    } else {
                        ss = new StyleBuilder();
                        ss.setInt(4, 16777215);
                        ss.setInt(1, 16777215);
                        ss.setInt(12, Fonts.STANDARD);
                        ss.setInt(15, 1);
                        ss.setInt(16, 2);
                        Label s4 = new Label("Submit", -100, MenuLayout.ACTION_BUTTON_HEIGHT, 0, ss.build(), "", null, true);
                        s4.setVisible(true);
                        submitSquare.add(s4);
                    }
                    addBackButton(sf);
                    app.setTarget(ScreenStack);
                    return;
                }
                // Replaces the end-of-game popup with the phone-entry form. cControl marks which
                // entry form is open: 0 is name, 1 is phone.
                if (command.equals("Share")) {
                    endGame = 1;
                    ScreenStack.removeAt(1);
                    cControl = 1;
                    sf = new Form();
                    ScreenStack.add(sf);
                    ss = new StyleBuilder();
                    ss.setString(19, "black-tile.png");
                    ss.setInt(8, MenuLayout.PHONE_POPUP_PADDING);
                    ss.setInt(10, 5);
                    ss.setInt(21, 1);
                    sf.setModal(true);
                    sf.setStyle(ss.build());
                    int i = Label.getLineHeight(ss.build());

                    errorLabel = new Panel(-100, i + 10, 2, null, null, null);
                    errorLabel.setVisible(true);
                    sf.add(errorLabel);

                    ss = new StyleBuilder();
                    ss.setInt(15, 1);
                    ss.setInt(16, 2);
                    ss.setInt(1, 16777215);
                    ss.setInt(6, 10);
                    ss.setInt(7, 10);
                    Label genLabel = new Label("Please enter the phone number", -100, 5, 2, ss.build(), null, null, true);
                    genLabel.setVisible(true);
                    sf.add(genLabel);

                    int labelHeight = Label.getLineHeight(ss.build());
                    ss = new StyleBuilder();
                    ss.setInt(6, MenuLayout.INPUT_BOX_PADDING);
                    ss.setInt(7, MenuLayout.INPUT_BOX_PADDING);
                    Panel inputBoxSquare = new Panel(-100, labelHeight + 4, 2, ss.build(), null, null);
                    inputBoxSquare.setVisible(true);
                    sf.add(inputBoxSquare);
                    ss = new StyleBuilder();
                    ss.setInt(16, 2);
                    noTf = new TextField("", -100, labelHeight + 4, 1, ss.build(), null, "textfield3", false, 2, true);
                    // Up to 12 characters are accepted here, so shareWithEmail's 13-character
                    // "+..." branch is reached only if the field allows more.
                    noTf.setMaxLength(12);
                    noTf.setCommand("Submit");
                    noTf.setInputMode(1);
                    inputBoxSquare.add(noTf);
                    ss = new StyleBuilder();
                    ss.setString(19, "btn.png");
                    ss.setString(20, "btn-focus.png");
                    Panel textfield3Square = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "ShareButton");
                    textfield3Square.setEventType(8);
                    textfield3Square.setCommand("Select");
                    textfield3Square.setVisible(true);
                    sf.add(textfield3Square);
                    if (Form.getScreenWidth() >= 176) {
                        ss = new StyleBuilder();
                        ss.setString(19, "submit.png");
                        ss.setString(20, "submit.png");
                        Panel submitFocusSquare = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 0, ss.build(), null, null);
                        submitFocusSquare.setVisible(true);
                        textfield3Square.add(submitFocusSquare);
                    } else {
                        ss = new StyleBuilder();
                        ss.setInt(4, 16777215);
                        ss.setInt(1, 16777215);
                        ss.setInt(12, Fonts.STANDARD);
                        ss.setInt(15, 1);
                        ss.setInt(16, 2);
                        Label ce = new Label("Submit", -100, MenuLayout.ACTION_BUTTON_HEIGHT, 0, ss.build(), "", null, true);
                        ce.setVisible(true);
                        textfield3Square.add(ce);
                    }
                    app.setTarget(ScreenStack);
                    addBackButton(sf);
                    return;
                }
                if (command.equals("ShareButton")) {
                    shareWithEmail();
                    return;
                }
                if (command.equals("Menu")) {
                    GameMenu gameMenu = fab.getGameMenu();
                    gameMenu.reset();
                    app.setTarget(gameMenu);
                    return;
                }
                // Saves the name for next time, then submits the game number with its letter (for
                // example "H12"), the name and the move count.
                if (command.equals("Button")) {
                    app.saveData("Name", new StringValue(nsf.getText()));
                    String l = "" + levelLetter + level;
                    String n = nsf.getText();
                    int c = gridmove;
                    ValueList submitToServer = new ValueList();
                    submitToServer.add(new StringValue(l));
                    submitToServer.add(new StringValue(n));
                    submitToServer.add(new IntValue(c));
                    submitScore(app, "pixelated", "Bestscore", submitToServer);
                    return;
                }
                if (command.equals("textfield3")) {
                    shareWithEmail();
                    return;
                }
                // Unlike "Button", this sends the number without its level letter, as an IntValue.
                if (command.equals("textfield2")) {
                    int l = level;
                    String n = nsf.getText();
                    int c = gridmove;
                    ValueList submitToServer = new ValueList();
                    submitToServer.add(new IntValue(l));
                    submitToServer.add(new StringValue(n));
                    submitToServer.add(new IntValue(c));
                    submitScore(app, "pixelated", "Bestscore", submitToServer);
                }
            }
            return;
        }
        if (event == 2) {
            ss = new StyleBuilder();
            ss.setString(19, "focus-block.png");
            ss.setString(20, "focus-block.png");
            ss.setInt(6, 2);
            ss.setInt(8, MenuLayout.FOCUS_PADDING);
            // Focus gain: the pressed panel "nn" inside button "n" gets the focus frame. The
            // command must be a colour button id, or find returns nothing.
            mainForm.find(command + command).setStyle(ss.build());
            mainForm.repaint(mainForm.find(command + command));
            mainForm.repaint(mainForm.find(command));
            return;
        }
        // Focus loss restores the frameless style with the same padding.
        if (event == 1) {
            ss = new StyleBuilder();
            ss.setInt(6, 2);
            ss.setInt(8, MenuLayout.FOCUS_PADDING);
            mainForm.find(command + command).setStyle(ss.build());
            mainForm.repaint(mainForm.find(command + command));
            mainForm.repaint(mainForm.find(command));
            return;
        }
        if (event == 4) {
            errorLabel.clear();
        }
    }

    /**
     * Any negative status is ignored without changing the screens. A "share" response shows the
     * sent confirmation, and any other response is taken as the score list for the help screen.
     */
    public final int onCommand(ScreenState response) {
        if (response.getStatus() == -8) {
            return 15278;
        }
        if (response.getStatus() < 0) {
            return 15278;
        }
        if (response.getType().equals("share")) {
            // The share form at index 1 is replaced by the confirmation popup.
            ScreenStack.removeAt(1);
            Form sentForm = new Form();
            ScreenStack.add(sentForm);
            ss = new StyleBuilder();
            ss.setString(19, "black-tile.png");
            ss.setInt(8, MenuLayout.SENT_POPUP_PADDING);
            ss.setInt(10, 5);
            ss.setInt(21, 1);
            sentForm.setModal(true);
            sentForm.setStyle(ss.build());
            ss = new StyleBuilder();
            ss.setInt(15, 1);
            ss.setInt(16, 2);
            ss.setInt(1, 16777215);
            ss.setInt(6, 10);
            ss.setInt(7, 10);
            Label s3 = new Label(Messages.sentMessage, -100, 5, 2, ss.build(), null, null, true);
            s3.setVisible(true);
            sentForm.add(s3);
            addBackButton(sentForm);
        } else {
            ValueList scores = (ValueList) response.getData();
            HelpScreen helpScreen = fab.getHelpScreen();
            helpScreen.setScore(level, scores, levelLetter);
            helpScreen.moves = gridmove;
            app.setTarget(helpScreen);
        }
        return 15278;
    }

    /**
     * Applies one move. It saves a row-major copy of the board, floods from the top-left corner,
     * repaints the captured cells, then checks for win or loss.
     */
    private void onFill(int color) {
        // Snapshot of the board for undo
        ValueList undoStringArray = new ValueList();
        for (int i = 0; i < noOfRows; i++) {
            for (int j = 0; j < noOfCols; j++) {
                undoStringArray.add(new IntValue(floodFillMatrix[i][j]));
            }
        }
        undoStringList.add(undoStringArray);
        int wh = app.getTimeOfDay();
        // The colour to replace is read before the fill starts, because the fill overwrites the
        // corner first.
        onFill(0, 0, floodFillMatrix[0][0], color);
        int ab = app.getTimeOfDay();
        int xy = ab - wh;
        app.logMessage("Time to be taken by this x " + wh + " y " + ab + " z " + xy);
        updateButtons(color);
        checkWin();
    }

    /**
     * Recursive four-way flood fill of the area connected to (row, col) that has colour n.
     * Precondition: color != n, otherwise recolouring leaves cells equal to n and the recursion
     * never ends. Recursion depth can reach the cell count.
     */
    private void onFill(int row, int col, int n, int color) {
        if (floodFillMatrix[row][col] == n) {
            floodFillMatrix[row][col] = color;
            // Every captured cell is recorded, and cells from earlier moves stay recorded. They
            // are all still part of the corner area, so repainting the whole list with the new
            // colour is correct.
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
     * Repaints every recorded cell with colour n's image. The cost grows with the size of the
     * captured area, not with the cells changed by this move.
     */
    private void updateButtons(int n) {
        int iter = rows.size();
        for (int k = 0; k < iter; k++) {
            StyleBuilder sb = new StyleBuilder();
            if (n == 0) {
                sb.setString(19, "1.png");
            } else if (n == 1) {
                sb.setString(19, "2.png");
            } else if (n == 2) {
                sb.setString(19, "3.png");
            } else if (n == 3) {
                sb.setString(19, "4.png");
            } else if (n == 4) {
                sb.setString(19, "5.png");
            } else if (n == 5) {
                sb.setString(19, "6.png");
            } else if (n == 6) {
                sb.setString(19, "7.png");
            }
            cb[((IntValue) rows.get(k)).intValue()][((IntValue) cols.get(k)).intValue()].setStyle(sb.build());
            mainForm.repaint(cb[((IntValue) rows.get(k)).intValue()][((IntValue) cols.get(k)).intValue()]);
        }
    }

    /**
     * Win means every cell has the corner's colour. This is checked before the move limit, so
     * finishing exactly on the last allowed move is a win.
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

        // The win popup goes to index 1. It is kept in rf so the back action from Submit or Share
        // can restore it.
        if (gameCounter == noOfRows * noOfCols) {
            endGame = 1;
            if (Form.getScreenWidth() >= 176) {
                rf = new Form();
                ScreenStack.add(rf);
                ss = new StyleBuilder();
                ss.setString(19, "black-tile.png");
                ss.setInt(8, MenuLayout.WIN_POPUP_PADDING);
                ss.setInt(21, 1);
                rf.setStyle(ss.build());
                rf.setModal(true);
                ss = new StyleBuilder();
                ss.setInt(6, MenuLayout.WIN_BUTTON_ROW_MARGIN);
                Panel jpw1Square = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 2, ss.build(), null, null);
                jpw1Square.setVisible(true);
                ss = new StyleBuilder();
                ss.setString(19, "btn.png");
                ss.setString(20, "btn-focus.png");
                Panel buttonsSquares = new Panel(MenuLayout.ACTION_BUTTON_WIDTH, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Submit");
                buttonsSquares.setEventType(8);
                buttonsSquares.setVisible(true);
                ss = new StyleBuilder();
                ss.setString(19, "submit.png");
                ss.setString(20, "submit.png");
                Panel submitbtnSquare = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Submit");
                submitbtnSquare.setVisible(true);
                buttonsSquares.add(submitbtnSquare);
                jpw1Square.add(buttonsSquares);
                rf.add(jpw1Square);

                ss = new StyleBuilder();
                ss.setInt(8, 15);
                ss.setInt(10, 8);
                Panel s10 = new Panel(MenuLayout.WIN_INFO_WIDTH, 2, 0, ss.build(), null, "");
                s10.setVisible(true);
                rf.add(s10);
                ss = new StyleBuilder();
                ss.setString(19, "congrats.png");
                Panel s11 = new Panel(-100, MenuLayout.CONGRATS_HEIGHT, 2, ss.build(), null, null);
                s11.setVisible(true);
                s10.add(s11);
                ss = new StyleBuilder();
                ss.setInt(10, 2);
                Panel s12 = new Panel(-100, 2, 0, null, null, null);
                s12.setVisible(true);
                s10.add(s12);

                ss = new StyleBuilder();
                ss.setInt(15, 1);
                ss.setInt(16, 2);
                ss.setInt(1, 16777215);
                Label s14 = new Label("Game no. " + levelLetter + level, -100, 2, 2, ss.build(), null, "number", true);
                s14.setVisible(true);
                s12.add(s14);

                Label s16 = new Label("Moves " + gridmove, -100, 2, 0, ss.build(), null, "moves", true);
                s16.setVisible(true);
                s12.add(s16);

                ss = new StyleBuilder();
                ss.setString(19, "btn.png");
                ss.setString(20, "btn-focus.png");
                Panel s17 = new Panel(MenuLayout.ACTION_BUTTON_WIDTH, MenuLayout.ACTION_BUTTON_HEIGHT + 20, 3, ss.build(), null, "Replay");
                s17.setEventType(8);
                s17.setVisible(true);
                rf.add(s17);

                ss = new StyleBuilder();
                ss.setString(19, "replay.png");
                ss.setString(20, "replay.png");
                Panel replaybtnSquare = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT + 20, 1, ss.build(), null, "Replay");
                replaybtnSquare.setVisible(true);
                s17.add(replaybtnSquare);

                ss = new StyleBuilder();
                ss.setInt(6, MenuLayout.WIN_BUTTON_ROW_MARGIN);
                Panel shareRow = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 2, ss.build(), null, null);
                shareRow.setVisible(true);

                ss = new StyleBuilder();
                ss.setString(19, "btn.png");
                ss.setString(20, "btn-focus.png");
                Panel s18 = new Panel(MenuLayout.ACTION_BUTTON_WIDTH, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Share");
                s18.setEventType(8);
                s18.setVisible(true);

                ss = new StyleBuilder();
                ss.setString(19, "share.png");
                ss.setString(20, "share.png");
                Panel s19 = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, null);
                s19.setVisible(true);
                s18.add(s19);

                shareRow.add(s18);
                rf.add(shareRow);
                app.setTarget(ScreenStack);
                return;
            }
            // Narrow variant with text labels in place of image buttons.
            rf = new Form();
            ScreenStack.add(rf);
            ss = new StyleBuilder();
            ss.setString(19, "black-tile.png");
            ss.setInt(8, 3);
            ss.setInt(21, 1);
            rf.setStyle(ss.build());
            rf.setModal(true);
            ss = new StyleBuilder();
            ss.setInt(8, 2);
            ss.setInt(10, 2);
            Panel infoSquare = new Panel(-100, 2, 2, ss.build(), null, "");
            infoSquare.setVisible(true);
            rf.add(infoSquare);
            ss = new StyleBuilder();
            ss.setString(19, "congrats.png");
            Panel congratsSquare = new Panel(-100, MenuLayout.CONGRATS_HEIGHT, 2, ss.build(), null, null);
            congratsSquare.setVisible(true);
            infoSquare.add(congratsSquare);
            ss = new StyleBuilder();
            ss.setInt(10, 2);
            Panel textSquare = new Panel(-100, 2, 0, null, null, null);
            textSquare.setVisible(true);
            infoSquare.add(textSquare);
            ss = new StyleBuilder();
            ss.setInt(15, 1);
            ss.setInt(16, 2);
            ss.setInt(1, 16777215);
            Label numberLabel = new Label("Game no. " + levelLetter + level, -100, 2, 2, ss.build(), null, "number", true);
            numberLabel.setVisible(true);
            textSquare.add(numberLabel);
            Label movesLabel = new Label("Moves " + gridmove, -100, 2, 0, ss.build(), null, "moves", true);
            movesLabel.setVisible(true);
            textSquare.add(movesLabel);

            ss = new StyleBuilder();
            Panel submitRow = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 2, ss.build(), null, null);
            submitRow.setVisible(true);
            ss = new StyleBuilder();
            ss.setString(19, "btn.png");
            ss.setString(20, "btn-focus.png");
            Panel submitButton = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Submit");
            submitButton.setEventType(8);
            submitButton.setVisible(true);
            ss = new StyleBuilder();
            ss.setInt(4, 16777215);
            ss.setInt(1, 16777215);
            ss.setInt(15, 1);
            ss.setInt(16, 2);
            Label submitLabel = new Label("Submit", -100, MenuLayout.ACTION_BUTTON_HEIGHT, 0, ss.build(), "", null, true);
            submitLabel.setVisible(true);
            submitButton.add(submitLabel);
            submitRow.add(submitButton);
            rf.add(submitRow);

            ss = new StyleBuilder();
            ss.setString(19, "btn.png");
            ss.setString(20, "btn-focus.png");
            Panel replayButton = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 3, ss.build(), null, "Replay");
            replayButton.setEventType(8);
            replayButton.setVisible(true);
            rf.add(replayButton);
            ss = new StyleBuilder();
            ss.setInt(4, 16777215);
            ss.setInt(1, 16777215);
            ss.setInt(15, 1);
            ss.setInt(16, 2);
            Label replayLabel = new Label("Replay", -100, MenuLayout.ACTION_BUTTON_HEIGHT, 0, ss.build(), "", null, true);
            replayLabel.setVisible(true);
            replayButton.add(replayLabel);

            ss = new StyleBuilder();
            Panel shareRow = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 2, ss.build(), null, null);
            shareRow.setVisible(true);
            ss = new StyleBuilder();
            ss.setString(19, "btn.png");
            ss.setString(20, "btn-focus.png");
            Panel shareButton = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Share");
            shareButton.setEventType(8);
            shareButton.setVisible(true);
            ss = new StyleBuilder();
            ss.setInt(4, 16777215);
            ss.setInt(1, 16777215);
            ss.setInt(15, 1);
            ss.setInt(16, 2);
            Label shareLabel = new Label("Share", -100, MenuLayout.ACTION_BUTTON_HEIGHT, 0, ss.build(), "", null, true);
            shareLabel.setVisible(true);
            shareButton.add(shareLabel);
            shareRow.add(shareButton);
            rf.add(shareRow);
            app.setTarget(ScreenStack);
            return;
        }
        // Loss when the move count reaches the limit parsed from the level's second string, for
        // example "25". The check uses >=, so the game ends on the limit-th move if it does not
        // win.
        if (gridmove >= IntValue.parse(moveLimit)) {
            endGame = 1;
            if (Form.getScreenWidth() >= 176) {
                Form gameOver = new Form();
                ScreenStack.add(gameOver);
                ss = new StyleBuilder();
                ss.setString(19, "black-tile.png");
                ss.setInt(8, MenuLayout.LOST_POPUP_PADDING);
                ss.setInt(10, 8);
                ss.setInt(21, 1);
                gameOver.setModal(true);
                gameOver.setStyle(ss.build());

                ss = new StyleBuilder();
                ss.setInt(6, MenuLayout.LOST_BUTTON_ROW_MARGIN);
                Panel replayRow = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 2, ss.build(), null, null);
                replayRow.setVisible(true);
                ss = new StyleBuilder();
                ss.setString(19, "btn.png");
                ss.setString(20, "btn-focus.png");
                Panel replayButton = new Panel(MenuLayout.ACTION_BUTTON_WIDTH, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Replay");
                replayButton.setEventType(8);
                replayButton.setVisible(true);
                ss = new StyleBuilder();
                ss.setString(19, "replay.png");
                ss.setString(20, "replay.png");
                Panel replayIcon = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, null);
                replayIcon.setVisible(true);
                replayButton.add(replayIcon);
                replayRow.add(replayButton);
                gameOver.add(replayRow);

                Panel spacer = new Panel(-100, 35, 2, null, null, null);
                spacer.setVisible(true);
                gameOver.add(spacer);

                Panel lossSquare = new Panel(-70, 3, 2, null, null, null);
                lossSquare.setOffset(0, MenuLayout.LOST_INFO_OFFSET);
                lossSquare.setVisible(true);
                ss = new StyleBuilder();
                ss.setString(19, "lost.png");
                losem = new Panel(-100, MenuLayout.BANNER_HEIGHT, 2, ss.build(), null, null);
                losem.setVisible(true);
                lossSquare.add(losem);

                ss = new StyleBuilder();
                ss.setInt(15, 1);
                ss.setInt(16, 2);
                ss.setInt(1, 16777215);
                ss.setInt(12, Fonts.STANDARD);
                Label s3 = new Label("Game no." + levelLetter + level, -100, 2, 2, ss.build(), null, "number", true);
                s3.setVisible(true);
                lossSquare.add(s3);

                ss = new StyleBuilder();
                ss.setInt(6, MenuLayout.LOST_BUTTON_ROW_MARGIN);
                Panel menuRow = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 2, ss.build(), null, null);
                menuRow.setVisible(true);
                ss = new StyleBuilder();
                ss.setString(19, "btn.png");
                ss.setString(20, "btn-focus.png");
                Panel s17 = new Panel(MenuLayout.ACTION_BUTTON_WIDTH, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Menu");
                s17.setEventType(8);
                s17.setVisible(true);
                ss = new StyleBuilder();
                ss.setString(19, "menu.png");
                ss.setString(20, "menu.png");
                Panel restartbtnSquare = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, null);
                restartbtnSquare.setVisible(true);
                s17.add(restartbtnSquare);
                menuRow.add(s17);
                gameOver.add(menuRow);
                gameOver.add(lossSquare);
                app.setTarget(ScreenStack);
                return;
            }
            // Narrow loss popup with text buttons for Replay and Menu.
            Form gameOver = new Form();
            ScreenStack.add(gameOver);
            ss = new StyleBuilder();
            ss.setString(19, "black-tile.png");
            ss.setInt(8, MenuLayout.LOST_POPUP_PADDING);
            ss.setInt(10, 3);
            ss.setInt(21, 1);
            gameOver.setModal(true);
            gameOver.setStyle(ss.build());

            Panel h2Square = new Panel(-100, 3, 2, null, null, null);
            h2Square.setVisible(true);
            ss = new StyleBuilder();
            ss.setString(19, "lost.png");
            losem = new Panel(-100, 26, 2, ss.build(), null, null);
            losem.setVisible(true);
            h2Square.add(losem);

            ss = new StyleBuilder();
            ss.setInt(15, 1);
            ss.setInt(16, 2);
            ss.setInt(1, 16777215);
            ss.setInt(12, Fonts.STANDARD);
            Label s3 = new Label("Game no." + levelLetter + level, -100, 2, 2, ss.build(), null, "number", true);
            s3.setVisible(true);
            h2Square.add(s3);
            gameOver.add(h2Square);

            ss = new StyleBuilder();
            ss.setString(19, "btn.png");
            ss.setString(20, "btn-focus.png");
            Panel s16 = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 3, ss.build(), null, "Replay");
            s16.setEventType(8);
            s16.setVisible(true);
            gameOver.add(s16);

            ss = new StyleBuilder();
            ss.setInt(4, 16777215);
            ss.setInt(1, 16777215);
            ss.setInt(12, Fonts.STANDARD);
            ss.setInt(15, 1);
            ss.setInt(16, 2);
            Label s9 = new Label("Replay", -100, MenuLayout.ACTION_BUTTON_HEIGHT, 0, ss.build(), "", null, true);
            s9.setVisible(true);
            s16.add(s9);

            ss = new StyleBuilder();
            Panel s18 = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 2, ss.build(), null, null);
            s18.setVisible(true);

            ss = new StyleBuilder();
            ss.setString(19, "btn.png");
            ss.setString(20, "btn-focus.png");
            Panel s20 = new Panel(-100, MenuLayout.ACTION_BUTTON_HEIGHT, 1, ss.build(), null, "Menu");
            s20.setEventType(8);
            s20.setVisible(true);

            ss = new StyleBuilder();
            ss.setInt(4, 16777215);
            ss.setInt(1, 16777215);
            ss.setInt(12, Fonts.STANDARD);
            ss.setInt(15, 1);
            ss.setInt(16, 2);
            Label s21 = new Label("Menu", -100, MenuLayout.ACTION_BUTTON_HEIGHT, 0, ss.build(), "", null, true);
            s21.setVisible(true);
            s20.add(s21);
            s18.add(s20);
            gameOver.add(s18);
            app.setTarget(ScreenStack);
        }
    }

    /**
     * Status bar: "Undo" on the left, the move counter in the middle and "Menu" on the right.
     */
    private void buildStatusBar() {
        int widthUndoMenuAndQuit = Label.getWidth("Undo", Styles.menuStyle);
        // The middle takes whatever width the two side labels leave. For example, width 240 with a
        // 30-pixel "Undo" gives 240 - 2*32 - 4 = 172. Both side labels use the "Undo" width.
        int widthMoves = Form.getScreenWidth() - 2 * (widthUndoMenuAndQuit + 2) - 4;
        this.ss = new StyleBuilder();
        if (Form.getScreenWidth() >= 320) {
            this.ss.setString(19, "menu-bg.png");
        } else {
            this.ss.setString(19, "black-tile.png");
            this.ss.setInt(21, 1);
        }
        this.ss.setInt(6, 2);
        this.ss.setInt(8, 1);
        this.ss.setInt(7, 2);
        Panel statusBarSquareText = new Panel(-100, MenuLayout.STATUS_BAR_HEIGHT, 0, this.ss.build(), null, null);
        mainForm.add(statusBarSquareText);

        this.ss = new StyleBuilder();
        this.ss.setInt(1, 16777215);
        Label undoString = new Label("Undo", widthUndoMenuAndQuit + 2, MenuLayout.STATUS_BAR_HEIGHT, 0, this.ss.build(), null, null, false);
        undoString.setVisible(true);
        statusBarSquareText.add(undoString);

        this.ss = new StyleBuilder();
        this.ss.setString(19, "moves-btn.png");
        Panel moveMove = new Panel(widthMoves, MenuLayout.STATUS_BAR_HEIGHT, 0, this.ss.build(), null, null);
        moveMove.setVisible(true);
        statusBarSquareText.add(moveMove);

        this.ss = new StyleBuilder();
        this.ss.setInt(15, 1);
        this.ss.setInt(16, 2);
        this.ss.setInt(1, 16777215);
        // lm is the move counter in "moves/limit" form, for example "3/25". Fills and undo update
        // it in place.
        lm = new Label(gridmove + "/" + moveLimit, widthMoves, MenuLayout.STATUS_BAR_HEIGHT, 0, this.ss.build(), null, null, false);
        lm.setVisible(true);
        moveMove.add(lm);

        this.ss = new StyleBuilder();
        this.ss.setInt(1, 16777215);
        Label menuString = new Label("Menu", widthUndoMenuAndQuit + 2, MenuLayout.STATUS_BAR_HEIGHT, 0, this.ss.build(), null, null, false);
        menuString.setVisible(true);
        statusBarSquareText.add(menuString);
    }

    /**
     * Any key cancels the game-number timer. While that popup is shown (flag 1), the first key
     * only closes it, and bmState becomes 1.
     */
    public final int handleKey(int keyCode) {
        app.cancelTimer("Number");
        // 101 undoes the last move, 102 leaves the game
        if (keyCode == 101) {
            if (flag == 1) {
                ScreenStack.removeAt(1);
                bmState = 1;
                app.setTarget(ScreenStack);
                flag = 0;
            } else if (undoStringList.size() >= 1 && endGame == 0) {
                gridmove--;
                ValueList snapshot = (ValueList) undoStringList.get(undoStringList.size() - 1);
                matrix1 = new int[noOfRows][noOfCols];
                int index = 0;
                for (int i = 0; i < noOfRows; i++) {
                    for (int j = 0; j < noOfCols; j++) {
                        matrix1[i][j] = ((IntValue) snapshot.get(index)).intValue();
                        floodFillMatrix[i][j] = matrix1[i][j];
                        index++;
                    }
                }
                undoStringList.removeAt(undoStringList.size() - 1);
                // The capture lists are emptied because the restored board may have a smaller
                // corner area. The next fill rebuilds them.
                rows = new ValueList();
                cols = new ValueList();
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
                for (int i = 0; i < noOfRows; i++) {
                    for (int j = 0; j < noOfCols; j++) {
                        StyleBuilder sb = new StyleBuilder();
                        sb.setString(19, images[i][j]);
                        cb[i][j].setStyle(sb.build());
                    }
                }
                lm.setText(gridmove + "/" + moveLimit);
            }
            return 15278;
        }
        // Leaving needs bmState 1. After the game ends it goes to the game menu, and during play
        // to the main menu.
        if (keyCode == 102) {
            if (flag == 1) {
                ScreenStack.removeAt(1);
                bmState = 1;
                app.setTarget(ScreenStack);
                flag = 0;
            } else if (bmState == 1) {
                if (endGame == 1) {
                    GameMenu gameMenu = fab.getGameMenu();
                    gameMenu.reset();
                    app.setTarget(gameMenu);
                    bmState = 0;
                } else {
                    app.cancelTimer("Number");
                    MenuScreen menuScreen = fab.getMenuScreen();
                    menuScreen.reset();
                    app.setTarget(menuScreen);
                    bmState = 0;
                }
            }
            return 15278;
        }
        if (flag == 1) {
            ScreenStack.removeAt(1);
            bmState = 1;
            app.setTarget(ScreenStack);
            flag = 0;
            app.cancelTimer("Number");
            return 15278;
        }
        // Keys not handled here are passed on.
        return -23891;
    }

    public final int getHandledCode() {
        return 15278;
    }

    public final int getSkippedCode() {
        return 15278;
    }

    /**
     * Shows the game number (letter and number) in a popup at index 1. It closes on any key or
     * when the 5000 ms "Number" timer fires.
     */
    public final void showGameNumber() {
        Form popup = new Form();
        ScreenStack.add(popup);
        ss = new StyleBuilder();
        ss.setInt(6, MenuLayout.GAME_NO_POPUP_LEFT);
        ss.setInt(8, MenuLayout.GAME_NO_POPUP_TOP);
        ss.setInt(10, 5);
        popup.setModal(true);
        popup.setStyle(ss.build());
        ss = new StyleBuilder();
        ss.setString(19, "pop-up.png");
        ss.setInt(8, MenuLayout.POPUP_PADDING);
        Panel s1 = new Panel(MenuLayout.POPUP_WIDTH, MenuLayout.POPUP_HEIGHT, 0, ss.build(), null, null);
        s1.setVisible(true);
        popup.add(s1);
        ss = new StyleBuilder();
        ss.setString(19, "gameno.png");
        new Panel(-100, MenuLayout.BANNER_HEIGHT, 2, ss.build(), null, null).setVisible(true);
        ss = new StyleBuilder();
        ss.setInt(15, 1);
        ss.setInt(16, 2);
        ss.setInt(1, 16777215);
        ss.setInt(12, Fonts.STANDARD);
        Label s9 = new Label("GAME NO.", -100, 2, 2, ss.build(), null, "number", true);
        s9.setVisible(true);
        s1.add(s9);
        ss = new StyleBuilder();
        ss.setInt(15, 1);
        ss.setInt(16, 2);
        ss.setInt(1, 771548);
        ss.setInt(12, Fonts.STANDARD);
        Label s10 = new Label("" + levelLetter + level, -100, 2, 2, ss.build(), null, "number", true);
        s10.setVisible(true);
        s1.add(s10);
        app.setTarget(ScreenStack);
        flag = 1;
        startTimer(app, "Number", 5000, 1, true);
    }

    /**
     * Timer callback. Only the "Number" timer closes the popup.
     */
    public final int onNumberCheck(String timerName) {
        app.logMessage("Hell");
        if (timerName.equals("Number")) {
            ScreenStack.removeAt(1);
            bmState = 1;
            app.setTarget(ScreenStack);
            flag = 0;
        }
        return 15278;
    }

    /**
     * Setting bmState lets key 102 leave the game.
     */
    public final void pauseGame() {
        bmState = 1;
    }

    /**
     * Checks the phone field and sends the share message. Empty input or fewer than 10 characters
     * shows the error.
     */
    private void shareWithEmail() {
        this.ss = new StyleBuilder();
        this.ss.setInt(15, 1);
        this.ss.setInt(16, 2);
        this.ss.setInt(1, 15007744);
        Label enterPhon = new Label(Messages.invalidPhoneMessage, -100, 5, 2, this.ss.build(), null, null, false);
        enterPhon.setVisible(true);
        phoneNumber = noTf.getText();
        if (noTf.getText().trim().equals("")) {
            errorLabel.clear();
            errorLabel.add(enterPhon);
            return;
        }
        if (noTf.getText().length() < 10) {
            errorLabel.clear();
            errorLabel.add(enterPhon);
            return;
        }
        ValueList fArray1 = (ValueList) app.loadString("share.txt");
        String q = ((StringValue) fArray1.get(0)).toString();
        String shareMail = "Hey, I just completed VelnoLor game no " + levelLetter + level + " in " + gridmove
                + " moves. Let\ufffds see if you can better my score. Download VelnoLor at " + q;
        app.logMessage(shareMail);
        // Ten characters get "+91" in front. Eleven characters starting with '0' lose the 0 and
        // get the same prefix, so "09876543210" becomes "+919876543210".
        if (phoneNumber.length() == 10) {
            phoneNumber = "+91" + phoneNumber;
            app.sendMessage(phoneNumber, -1, shareMail);
            return;
        }
        if (phoneNumber.length() == 11) {
            if (phoneNumber.charAt(0) == '0') {
                String withoutZero = phoneNumber.substring(1);
                phoneNumber = "+91" + withoutZero;
                app.sendMessage(phoneNumber, -1, shareMail);
                return;
            }
            errorLabel.clear();
            errorLabel.add(enterPhon);
            return;
        }
        // A 13-character number is sent unchanged only if it starts with '+'. Lengths 12 and over
        // 13 show the error.
        if (phoneNumber.length() == 13) {
            if (phoneNumber.charAt(0) == '+') {
                app.sendMessage(phoneNumber, -1, shareMail);
                return;
            }
            errorLabel.clear();
            errorLabel.add(enterPhon);
            return;
        }
        if (phoneNumber.length() == 12) {
            errorLabel.clear();
            errorLabel.add(enterPhon);
            return;
        }
        if (phoneNumber.length() > 13) {
            errorLabel.clear();
            errorLabel.add(enterPhon);
        }
    }

    /**
     * Adds a full-width "Back" command button to the given popup form.
     */
    private void addBackButton(Form bcreen) {
        CommandButton cmv2 = new CommandButton(null, "Back");
        ss = new StyleBuilder();
        ss.setString(19, "menu-bg.png");
        ss.setInt(1, 16777215);
        cmv2.setStyle(ss.build());
        cmv2.setSize(-100, MenuLayout.HEADER_HEIGHT);
        ss = new StyleBuilder();
        ss.setInt(2, 0);
        ss.setInt(5, 16777215);
        ss.setInt(4, 0);
        ss.setInt(17, 1);
        ss.setInt(0, 16777215);
        ss.setInt(1, 16777215);
        cmv2.setFocusStyle(ss.build());
        bcreen.add(cmv2);
    }

    /**
     * Back from the name or share form puts the end-of-game popup rf back at index 1.
     */
    public final void handleBack(String command) {
        if (command.equals("Back")) {
            ScreenStack.removeAt(1);
            ScreenStack.add(rf);
            app.setTarget(ScreenStack);
        }
    }
}

/*
 * Runs one Snake game on a cell grid owned by GameScreen. onCommand receives timed commands:
 * LEVELCHANGE, hold and BREAK, while any other string counts as a game tick. onKey turns key codes
 * into turns or a pause, and paint draws the maze, items, snake and header. Each tick finds the
 * cell ahead of the head, reacts to what the grid holds there, runs the item timers and schedules,
 * then calls step to slide the tail block to the front. The snake is a RingBuffer of Block objects
 * whose newest entry is the head, mirrored in the grid as snakeBody, and cut tail blocks go to
 * board.blockPool for placeItem to reuse. A level ends through beginHold, then hold, then BREAK,
 * which either shows a popup that forwards LEVELCHANGE or reports the final score when no lives
 * remain.
 */
package tallafen;

import com.weltalin.mitr.platform.graphics.Fonts2;
import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.KeyMap;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

/**************************************************************
*  This is a Snake game.  This class implements the main loop
*  of the game and also handles painting the screen.
*
**************************************************************/
public final class SnakeScreen extends BaseHandler {
    
    /**
     * Supplies the grid, its row and column counts, the block pool, pixel offsets and the options
     * screen; every cell access in this class goes through board.grid[row][column].
     */
    private GameScreen board;
    public AppScreen screenManager;
    /**
     * Holds the snake's blocks from the tail (readCount) to the head (lastIndex); replaced by a
     * new buffer on each LEVELCHANGE.
     */
    private RingBuffer snake;

    /**
     * Header strings rebuilt from lives and score at the end of each tick, so paint only draws
     * them.
     */
    private String scoreText = "0";
    private String livesText = "3";
    private int initialSpeed = 5;

    private int bonusTimer = 25;
    private int growth = 16;
    private int foodEaten2 = 0;
    /**
     * Current heading. dirUp and dirDown change the column and dirLeft and dirRight change the
     * row, each wrapping around the board edge.
     */
    private int direction;
    private int level = 0;
    public int lives = ScreenConfig.startLives;
    private int score = 0;
    private boolean inputReady = true;
    private boolean paused = false;
    private boolean waiting = false;
    private int growDelay = 0;
    /**
     * Counts food eaten since the level started or play was unpaused; it sets how long the snake
     * keeps growing after food.
     */
    private int streak = 0;
    /**
     * Tick values at which a removed item reappears. -1 means none is due, and it never matches
     * tick because tick stays in 0..29999.
     */
    private int emptyRespawnTick = 0;
    private int slowItemRespawnTick = 0;
    private int foodRespawnTick = 0;
    /**
     * Marker clear timers: -1 is idle, 0 clears the marker on the next tick, and a positive value
     * counts down first. Eating an item sets its timer to 0, so the eaten marker vanishes one tick
     * later.
     */
    private int speedTimer = -1;
    private int emptyTimer = -1;
    private int slowTimer = -1;
    /**
     * Game tick counter, wrapped at 30000. All scheduled ticks use the same modulus, so they can
     * still match after the wrap.
     */
    private int tick = 0;
    /**
     * Food still needed to finish the level; reaching 0 below level 4 ends the level.
     */
    private int foodRemaining = 25;
    private boolean gameOver;

    /**
     * Multiplies food score and the timeout penalty; reset only on LEVELCHANGE.
     */
    private int combo = 0;

    /**
     * Each marker records where its item sits. x and y of -5 mean the item is off the board, and
     * paint skips it.
     */
    private Block blackMarker;
    private Block wallMarker;
    private Block greenMarker;
    private Block yellowMarker;
    private Block redMarker;

    /**
     * Play time accounting. levelStartTime is taken on resume or unpause, and each pause or game
     * over adds pauseStartTime minus levelStartTime to totalTime.
     */
    private int levelStartTime;
    private int pauseStartTime;
    private int totalTime ;
    

    private int fontHeight = 10;
    /**
     * Pixel size of one cell and the inset that draws body segments narrower than a cell; both are
     * reloaded from ScreenLayout on LEVELCHANGE.
     */
    private int cellSize = 4;
    private int borderSize = 4;

    /**
     * Ticks at which yellowMarker's and greenMarker's items are taken off the board again after
     * appearing.
     */
    private int speedItemTick = -1;
    private int emptyScheduleTick = -1;
    /**
     * Static, so shared by all instances. True while a GameLoop should drive ticks; cleared
     * whenever the loop is stopped.
     */
    public static boolean threadRunning = false;
    /**
     * Set outside this class; paint runs one tick itself when it finds this true and deadFlag is
     * not 1.
     */
    public static boolean movePending = false;

    /**
     * Counts reported in the pause and game-over records: plainEaten for items of kind 0,
     * speedEaten for stateGame items, foodEaten for food.
     */
    private int plainEaten;
    private int speedEaten;
    private int foodEaten;

    private Page scene;

    private ImageWidget mazeImage = null;
    private ImageWidget headImage = null;
    private ImageWidget bonusImage = null;
    private ImageWidget normalImage = null;
    private ImageWidget lifeImage = null;
    private ImageWidget headerImage = null;
    private ImageWidget bodyImage = null;
    private ImageWidget maze1Image;
    private ImageWidget maze2Image;
    /**
     * Heading used in the previous step. alignSprite compares it with direction to shape the old
     * head block as a straight piece or a corner.
     */
    private int lastDirection = GameConstants.dirUp;
   /**
    * Multipliers of maxDimension that set how long the green, yellow and food items stay before
    * being removed or moved; read from options in the constructor.
    */
   private int appleRate;
   private int bonusRate=0;
   private int normalRate=0;
   
    /**
     * Only one loop should run: startThread stops the old one through its running flag before
     * creating another.
     */
    private GameLoop animator = null;

    /**
     * True from the end of LEVELCHANGE until the next showLevelScreen, so a second LEVELCHANGE for
     * the same popup returns early.
     */
    private boolean levelActive = false;
    /**
     * Set by beginHold. True means the coming popup announces the next level and LEVELCHANGE
     * increments level.
     */
    private boolean advanceLevel;
    /**
     * Tells resumeGame what to run when play resumes from the menu: 1 runs a BREAK after a death
     * or level end, 2 runs a LEVELCHANGE for a level not yet started, and 0 just restarts the
     * loop.
     */
    private int pendingAction = 0;
    /**
     * True between beginHold and the next LEVELCHANGE; while set, the pause keys do nothing.
     */
    private boolean holding = false;
    /**
     * Becomes 1 once the snake dies or finishes the level. The tick then forwards BREAK instead of
     * stepping, and paint stops running pending moves.
     */
    int deadFlag=0;
    
    /**
     * Makes this handler the screen manager's input target, loads options and sprites, and shows
     * the first level popup. The LEVELCHANGE that popup forwards is what builds the snake.
     */
    public SnakeScreen(GameScreen gameScreen) {
        this.scene = new Page();
        this.board = gameScreen;
        this.screenManager = GameScreen.resourceCache;
        threadRunning = false;
        this.screenManager.setTarget(this);
        this.clearBoard();
        this.level = ScreenConfig2.startLength;
        // Level 0 or 1 gives 25 food and level 2 gives 30000; any other level leaves foodRemaining
        // at its initial 25.
        setLevelTime(level);
        GameTickTask tickTask = new GameTickTask(this);
        this.screenManager.setPauseHandler(tickTask);
        // initGrid gets the cell size for the configured layout index, the same table entry
        // LEVELCHANGE later reads into cellSize.
        gameScreen.initGrid(ScreenLayout.cellSizes[ScreenConfig2.startIndex]);
        AttributeSet fontAttributes = new AttributeSet();
        fontAttributes.set(16, 2);
        fontAttributes.set(15, 1);
        fontAttributes.set(13, 1);
        // fontHeight is the vertical gap between the header labels and their values in paint.
        this.fontHeight = TextComponent.lineHeight(fontAttributes.build());
        // Each rate falls back to a default when its option is absent: Apple 3, Bouns 4, Normal
        // 10.
        String rate = this.screenManager.getOption("Apple");
        if (rate == null) {
            this.appleRate = 3;
        } else {
            this.appleRate = IntValue.parse(rate);
        }

        rate = this.screenManager.getOption("Bouns");
        if (rate == null) {
            this.bonusRate = 4;
        } else {
            this.bonusRate = IntValue.parse(rate);
        }

        rate = this.screenManager.getOption("Normal");
        if (rate == null) {
            this.normalRate = 10;
        } else {
            this.normalRate = IntValue.parse(rate);
        }

        // Set before showLevelScreen forwards LEVELCHANGE; if the game is paused before that
        // command arrives, resumeGame sees 2 and runs LEVELCHANGE itself.
        this.pendingAction = 2;
        this.showLevelScreen(true);
        // The counters are zeroed after the popup is built; showLevelScreen does not touch them.
        this.totalTime = this.levelStartTime = this.pauseStartTime = this.foodEaten = this.speedEaten = this.plainEaten = 0;
        // A pause record left by onKey is posted as clientinfo at startup, and saveString is then
        // called with the same key.
        ItemList pausedInfo = (ItemList) this.screenManager.loadString("PAUSE");
        if (pausedInfo != null) {
            this.screenManager.postEvent(this.screenManager, "clientinfo", "clientinfo", pausedInfo);
            this.screenManager.saveString("PAUSE");
        }
        
        // The maze sprite name is "Maze" plus the level, so level 2 gives "Maze2", and a level
        // below 1 uses "Maze0". paint uses maze1Image and maze2Image for levels 1 and 2 and
        // mazeImage otherwise.
        if(level>=1)
        this.mazeImage = (ImageWidget) GameScreen.spriteCache.get((new StringBuffer()).append("Maze").append(level).toString());
        else
         this.mazeImage = (ImageWidget) GameScreen.spriteCache.get("Maze0");
        
        this.bodyImage = (ImageWidget) GameScreen.spriteCache.get("Body");
        this.headImage = (ImageWidget) GameScreen.spriteCache.get("Head");
        this.bonusImage = (ImageWidget) GameScreen.spriteCache.get("Bonus");
        this.normalImage = (ImageWidget) GameScreen.spriteCache.get("Normal");
        this.lifeImage = (ImageWidget) GameScreen.spriteCache.get("Life");
        this.headerImage = (ImageWidget) GameScreen.spriteCache.get("Header");
        this.maze1Image = (ImageWidget) GameScreen.spriteCache.get("Maze1");
        this.maze2Image = (ImageWidget) GameScreen.spriteCache.get("Maze2");
    }

    /**
     * Advances the snake after onCommand has checked the target cell. With growDelay 0, the tail
     * block is taken from the buffer, put back as the head, and placed on the next cell in the
     * current direction. Otherwise growDelay is decremented and the body stays put; together with
     * placeItem adding a head on the same tick, this lengthens the snake. With skipMove true
     * nothing changes, not even lastDirection.
     */
    private void step(boolean skipMove) {
        if (!skipMove) {
            if (this.growDelay == 0) {
                if (this.snake != null) {
                    // the tail block is moved in front of the head
                    Block head = this.snake.get(this.snake.lastIndex());
                    Block tail = this.snake.take();
                    this.snake.put(tail);
                    int column = head.x;
                    int row = head.y;
                    // The old head is reshaped before the tail moves, because it becomes a body
                    // segment whose shape depends on whether this step turns.
                    this.alignSprite(this.lastDirection, head);
                    // The vacated tail cell is freed before the new head cell is marked.
                    this.board.grid[tail.y][tail.x] = GameConstants.stateMenu;
                    if (this.direction == GameConstants.dirDown) {
                        column--;
                        // Adding the column count before the modulo keeps the result non-negative:
                        // on a 20-column board, column 0 minus 1 is -1, and (-1 + 20) % 20 = 19.
                        column = (column + this.board.columns) % this.board.columns;
                        // Horizontal segment: one inset short in width and two insets thin in
                        // height. The offsets put the width gap on the side the snake is heading
                        // toward. With cellSize 8 and borderSize 2 this gives width 6, height 4
                        // and offsetY 2.
                        setCellBounds(tail, column, row, this.cellSize - this.borderSize, this.cellSize - 2 * this.borderSize, this.borderSize, this.borderSize);
                    } else if (this.direction == GameConstants.dirUp) {
                        column++;
                        column %= this.board.columns;
                        setCellBounds(tail, column, row, this.cellSize - this.borderSize, this.cellSize - 2 * this.borderSize, 0, this.borderSize);
                    } else if (this.direction == GameConstants.dirLeft) {
                        row--;
                        row = (row + this.board.rows) % this.board.rows;
                        setCellBounds(tail, column, row, this.cellSize - 2 * this.borderSize, this.cellSize - this.borderSize, this.borderSize, this.borderSize);
                    } else if (this.direction == GameConstants.dirRight) {
                        row++;
                        row %= this.board.rows;
                        setCellBounds(tail, column, row, this.cellSize - 2 * this.borderSize, this.cellSize - this.borderSize, this.borderSize, 0);
                    }

                    this.board.grid[row][column] = GameConstants.snakeBody;
                }
            } else {
                this.growDelay--;
            }

            this.lastDirection = this.direction;
        }

    }

    /**
     * Grows the snake by adding a new head block at (column, row) without moving the tail, reusing
     * a pooled block when one exists. The old head is first reshaped by alignSprite, and the new
     * block is shaped for the current direction the same way step shapes a moved tail. Item
     * stateMain also places fresh food and stateHighscore clears wallMarker's cell; other values,
     * such as 10, only grow the snake.
     */
    private void placeItem(int column, int row, int item) {
        Block block;
        // Pooled blocks come from tails cut in applyItem; the pool is cleared on each LEVELCHANGE.
        if (this.board.blockPool.size() > 0) {
            block = (Block) this.board.blockPool.get(0);
            this.board.blockPool.remove(0);
            block.x = column;
            block.y = row;
            block.color = 0;
        } else {
            block = new Block();
            block.x = column;
            block.y = row;
            block.color = 0;
        }

        this.alignSprite(this.lastDirection, this.snake.get(this.snake.lastIndex()));

        if (this.direction == GameConstants.dirDown) {
            block.width = this.cellSize - this.borderSize;
            block.height = this.cellSize - 2 * this.borderSize;
            block.offsetX = this.borderSize;
            block.offsetY = this.borderSize;
        } else if (this.direction == GameConstants.dirUp) {
            block.width = this.cellSize - this.borderSize;
            block.height = this.cellSize - 2 * this.borderSize;
            block.offsetX = 0;
            block.offsetY = this.borderSize;
        } else if (this.direction == GameConstants.dirLeft) {
            block.width = this.cellSize - 2 * this.borderSize;
            block.height = this.cellSize - this.borderSize;
            block.offsetX = this.borderSize;
            block.offsetY = this.borderSize;
        } else if (this.direction == GameConstants.dirRight) {
            block.width = this.cellSize - 2 * this.borderSize;
            block.height = this.cellSize - this.borderSize;
            block.offsetX = this.borderSize;
            block.offsetY = 0;
        }

        this.board.grid[row][column] = GameConstants.snakeBody;
        this.snake.put(block);
        if (item == GameConstants.stateMain) {
            this.placeRandomItem(this.blackMarker, GameConstants.stateMain);
        } else if (item == GameConstants.stateHighscore) {
            this.clearCell(this.wallMarker);
        }

    }

    /**
     * Reshapes the block that is about to stop being the head. Keeping the same heading stretches
     * it to a full cell along the travel axis; a turn shrinks the other axis to cellSize minus two
     * insets, forming a corner. With cellSize 8 and borderSize 2, dirDown followed by dirLeft sets
     * height 4, and dirDown followed by dirDown sets width 8 and offsetX 0. Pairs not listed, such
     * as dirDown then dirUp, leave the block unchanged.
     */
    private void alignSprite(int previousDirection, Block block) {
        if (previousDirection == GameConstants.dirDown) {
            if (this.direction == GameConstants.dirDown) {
                block.width = this.cellSize;
                block.offsetX = 0;
                return;
            }

            if (this.direction == GameConstants.dirLeft) {
                block.height = this.cellSize - 2 * this.borderSize;
                return;
            }

            if (this.direction == GameConstants.dirRight) {
                block.height = this.cellSize - 2 * this.borderSize;
                return;
            }
        } else if (previousDirection == GameConstants.dirUp) {
            if (this.direction == GameConstants.dirUp) {
                block.width = this.cellSize;
                return;
            }

            if (this.direction == GameConstants.dirLeft) {
                block.height = this.cellSize - 2 * this.borderSize;
                return;
            }

            if (this.direction == GameConstants.dirRight) {
                block.height = this.cellSize - 2 * this.borderSize;
                return;
            }
        } else if (previousDirection == GameConstants.dirLeft) {
            if (this.direction == GameConstants.dirLeft) {
                block.height = this.cellSize;
                block.offsetY = 0;
                return;
            }

            if (this.direction == GameConstants.dirUp) {
                block.width = this.cellSize - 2 * this.borderSize;
                return;
            }

            if (this.direction == GameConstants.dirDown) {
                block.width = this.cellSize - 2 * this.borderSize;
                return;
            }
        } else if (previousDirection == GameConstants.dirRight) {
            if (this.direction == GameConstants.dirRight) {
                block.height = this.cellSize;
                return;
            }

            if (this.direction == GameConstants.dirDown) {
                block.width = this.cellSize - 2 * this.borderSize;
                return;
            }

            if (this.direction == GameConstants.dirUp) {
                block.width = this.cellSize - 2 * this.borderSize;
            }
        }

    }

    /**
     * Sets a block's cell position, drawing size and offsets in one call; step uses it to place
     * the moved tail.
     */
    private static void setCellBounds(Block block, int column, int row, int width, int height, int offsetX, int offsetY) {
        block.x = column;
        block.y = row;
        block.width = width;
        block.height = height;
        block.offsetX = offsetX;
        block.offsetY = offsetY;
    }

    /**
     * Moves marker to a random cell holding none of the item, wall or body states, and writes item
     * there. It then schedules when that item will be removed or moved, as a multiple of
     * maxDimension ticks. For example, with appleRate 3, a 20-by-15 board and tick 100, an item 0
     * gets emptyScheduleTick 160. At least one qualifying cell must exist for the search to end.
     */
    private void placeRandomItem(Block marker, int item) {
        int cell;
        // pick random cells until a free one is found
        for (cell = -1; cell == -1 || this.board.grid[cell / this.board.columns][cell % this.board.columns] == GameConstants.stateHelp || this.board.grid[cell / this.board.columns][cell % this.board.columns] == GameConstants.stateGame || this.board.grid[cell / this.board.columns][cell % this.board.columns] == GameConstants.stateHighscore || this.board.grid[cell / this.board.columns][cell % this.board.columns] == GameConstants.stateMain || this.board.grid[cell / this.board.columns][cell % this.board.columns] == GameConstants.snakeBody || this.board.grid[cell / this.board.columns][cell % this.board.columns] == 0 || this.board.grid[cell / this.board.columns][cell % this.board.columns] == GameConstants.stateOver; cell = this.screenManager.nextRandom(this.board.columns * this.board.rows)) {
        }

        // cell starts at -1 so the loop condition short-circuits before indexing, and the update
        // then draws the first random index. The index splits into row and column by the column
        // count: cell 47 with 20 columns is row 2, column 7.
        int row = cell / this.board.columns;
        int column = cell % this.board.columns;
        marker.x = column;
        marker.y = row;
        this.board.grid[row][column] = item;
        // Item 0, stateGame and stateMain each set their own expiry tick; other items schedule
        // nothing.
        if (item == 0) {
            this.emptyScheduleTick = (this.tick + this.appleRate * this.maxDimension()) % 30000;
        } else if (item == GameConstants.stateGame) {
            this.speedItemTick = (this.tick + this.bonusRate * this.maxDimension()) % 30000;
        } else if (item == GameConstants.stateMain) {
            this.foodRespawnTick = (this.tick + this.normalRate * this.maxDimension())%30000;
        }
    }

    /**
     * Costs a life, never going below 0, and starts the hold that ends in BREAK. pendingAction 1
     * lets a resume from the menu run that BREAK directly. The caller sets deadFlag.
     */
    private void die() {
        this.pendingAction = 1;
        if (this.lives >= 1) {
            --this.lives;
        }

        this.beginHold(false);
    }

    /**
     * The larger board side, used as the unit for all item delays so bigger boards give items
     * longer lives; a 20-by-15 board gives 20.
     */
    private int maxDimension() {
        return this.board.columns < this.board.rows ? this.board.rows : this.board.columns;
    }

    /**
     * Picks when the green item reappears: nextRandom(74) + 1 multiples of maxDimension ticks
     * ahead, wrapped to the 30000-tick cycle.
     */
    private void scheduleEmpty() {
        this.emptyRespawnTick = (this.tick + (this.screenManager.nextRandom(74) + 1) * this.maxDimension()) % 30000;
    }

    /**
     * Picks when the yellow item reappears the same way, with nextRandom(17) + 1 multiples.
     */
    private void scheduleSlowItem() {
        this.slowItemRespawnTick = (this.tick + (this.screenManager.nextRandom(17) + 1) * this.maxDimension()) % 30000;
    }

    /**
     * Takes a marker's item off the board and parks the marker at -5 so paint skips it. The cell
     * is freed only if the snake does not occupy it, since the head may already sit on a
     * just-eaten item. A marker that is already parked skips the grid write.
     */
    private void clearCell(Block marker) {
        if (marker.x >= 0 && marker.y >= 0 && this.board.grid[marker.y][marker.x] != GameConstants.snakeBody) {
            this.board.grid[marker.y][marker.x] = GameConstants.stateMenu;
        }

        marker.x = -5;
        marker.y = -5;
    }

    /**
     * Applies the effect of an item the head reached. Food scores combo times 10, scaled by level
     * with integer division: x1.5, x2, x2.5 and x3 for levels 1 to 4, and x1 otherwise. Item 0
     * adds a life. stateGame cuts the tail and scores 20 per removed block on the same scale.
     * Other values change nothing.
     */
    private void applyItem(int item) {
        if (item == GameConstants.stateMain) {
            ++this.foodEaten2;
            ++this.growth;
            --this.foodRemaining;
            // Finishing the food below level 4 ends the level like a death but with advanceLevel
            // set: deadFlag stops stepping, and the hold leads to a "Level" popup.
            if (this.foodRemaining == 0 && this.level < 4) {
                this.setLevelTime(this.level + 1);
                this.beginHold(true);
                this.deadFlag = 1;
                this.pendingAction = 1;
            }
            // Combo 3 on level 3 gives 3 * 10 * 25 / 10 = 75; combo 1 on level 1 gives 15.
            if (this.level == 1) {
                this.score += this.combo * 10 * 15 / 10;
            } else if (this.level == 2) {
                // Multiplication binds tighter than the shift, so this is (combo * 10) * 2.
                this.score += this.combo * 10 << 1;
            } else if (this.level == 3) {
                this.score += this.combo * 10 * 25 / 10;
            } else if (this.level == 4) {
                this.score += this.combo * 10 * 3;
            } else {
                this.score += this.combo * 10;
            }
        } else if (item == 0) {
            ++this.bonusTimer;
            ++this.lives;
        } else if (item == GameConstants.stateGame) {
            ++this.initialSpeed;
            // the snake loses a quarter of its length, but never gets shorter than at the start
            int keep = this.snake.size() - this.snake.size() / 4;
            if (keep < ScreenConfig2.speed) {
                keep = ScreenConfig2.speed;
            }

            // A 20-block snake keeps 15 and loses 5, scoring 100 on level 0. A 6-block snake with
            // a minimum of 5 loses only 1.
            int removed = this.snake.size() - keep;

            for (int i = 0; i < removed; ++i) {
                // Blocks come off the tail end, free their cells, and are reset and pooled for
                // placeItem to reuse.
                Block tail = this.snake.take();
                this.board.grid[tail.y][tail.x] = GameConstants.stateMenu;
                tail.x = -5;
                tail.y = -5;
                tail.offsetX = 0;
                tail.offsetY = 0;
                this.board.blockPool.add(tail);
            }
            if (this.level == 1) {
                this.score += removed * 20 * 15 / 10;
            } else if (this.level == 2) {
                this.score += removed * 20 << 1;
            } else if (this.level == 3) {
                this.score += removed * 20 * 25 / 10;
            } else if (this.level == 4) {
                this.score += removed * 20 * 3;
            } else {
                this.score += removed * 20;
            }
        }

    }

    /**
     * Marks every cell as stateMenu, the value the tick treats as a free cell.
     */
    private void clearBoard() {
        for (int row = 0; row < this.board.rows; ++row) {
            for (int column = 0; column < this.board.columns; ++column) {
                this.board.grid[row][column] = GameConstants.stateMenu;
            }
        }

    }

    /**
     * Sets the food needed for a level: 25 for levels 0 and 1, and 30000 for level 2. Any other
     * level keeps the current count.
     */
    private void setLevelTime(int newLevel) {
        if (newLevel == 0) {
            this.foodRemaining = 25;
        } else if (newLevel == 1) {
            this.foodRemaining = 25;
        } else if (newLevel == 2) {
            this.foodRemaining = 30000;
        }
    }

    /**
     * Stops the loop and hands input to the options screen's main menu. Does nothing if no loop is
     * flagged running.
     */
    public final void pauseGame() {
        if (threadRunning) {
            threadRunning = false;
            if (this.animator != null) {
                this.animator.running = false;
            }

            this.paused = true;
            this.board.gameStarted = true;
            this.board.optionsScreen.showMainMenu();
            this.screenManager.setTarget(this.board.optionsScreen);
        }
    }

    /**
     * Restarts timing and continues whatever was interrupted, as chosen by pendingAction.
     */
    public final void resumeGame() {
        this.levelStartTime = this.screenManager.getTimeOfDay();
        this.board.gameStarted = false;
        if (this.pendingAction == 1) {
            this.onCommand("BREAK");
        } else if (this.pendingAction == 2) {
            this.onCommand("LEVELCHANGE");
        } else {
            this.startThread();
        }

    }

    /**
     * Does nothing if a loop is already flagged running, so repeated calls from onKey and
     * LEVELCHANGE start only one loop.
     */
    private void startThread() {
        if (!threadRunning) {
            if (this.animator != null) {
                this.animator.running = false;
            }

            this.animator = new GameLoop(this);
            threadRunning = true;
            this.animator.start();
        }

    }

    /**
     * Stops the loop and replaces the game page with a popup titled with the coming level number
     * or "Oops!!!", then forwards LEVELCHANGE with argument 1000. gameOver true hides the board in
     * paint and lets key 205 start the level early; the later forwarded LEVELCHANGE then returns
     * early because levelActive is set.
     */
    private void showLevelScreen(boolean nextLevel) {
        threadRunning = false;
        if (this.animator != null) {
            this.animator.running = false;
        }
        this.levelActive = false;
        this.gameOver = true;

        this.scene.clearItems();
        AttributeSet background = new AttributeSet();
        background.set(2, 3348485);
        this.scene.setStyle(background.build());
        AttributeSet popupAttributes = new AttributeSet();
        popupAttributes.set(19, "popup-img.png");
        ItemGroup popup = new ItemGroup();
        popup.setMinSize(-100, -100);
        popupAttributes.set(2, 3348485);
        popup.setStyle(popupAttributes.build());
        this.scene.add(popup);
        int screenWidth = Page.getWidth();
        int margin;
        // The margin is 15 below width 240, 20 below 320, 2 below 352 and 33 otherwise; it is
        // subtracted from the width given to the title text.
        if (screenWidth < 176) {
            margin = 15;
        } else if (screenWidth < 208) {
            margin = 15;
        } else if (screenWidth < 240) {
            margin = 15;
        } else if (screenWidth < 320) {
            margin = 20;
        } else if (screenWidth < 352) {
            margin = 2;
        } else {
            margin = 33;
        }

        String title = null;
        if (nextLevel) {
            // level is incremented later, by LEVELCHANGE, so an advancing popup shows level + 2:
            // finishing level 0 shows "Level  2".
            if (this.advanceLevel) {
                title = (new StringBuffer()).append("Level  ").append(this.level + 2).toString();
            } else {
                title = (new StringBuffer()).append("Level  ").append(this.level + 1).toString();
            }
        }

        if (!nextLevel) {
            title = "Oops!!!";
        }

        AttributeSet textAttributes = new AttributeSet();
        textAttributes.set(15, 1);
        textAttributes.set(16, 2);
        textAttributes.set(13, 1);
        textAttributes.set(12, Fonts2.mediumSize);
        TextComponent titleItem = new TextComponent(title, screenWidth - margin, 2, 0, textAttributes.build(), null, null, true);
        titleItem.setAnchor(0, Page.getHeight() / 2);
        titleItem.setTransparent(true);
        popup.addChild(titleItem);
        this.screenManager.setPage(this.scene);
        this.scene.invalidate();
        this.forward(this.screenManager, "LEVELCHANGE", 1000, 1, false);
        // paused stays true after LEVELCHANGE, so play waits for a key press in onKey.
        this.waiting = true;
        this.paused = true;
    }


    /**
     * Draws a running game and returns true; while waiting or gameOver it draws nothing and
     * returns false. Item markers are positioned from the layout tables, and the snake from
     * cellSize and each block's offsets. Both are shifted by board.offsetX and offsetY, plus
     * blockScale vertically. A pending move runs first so the frame shows its result.
     */
    public final boolean paint(GraphicsWrapper graphics) {
        if (!waiting && !gameOver) {
            if (movePending && deadFlag != 1) {
                onCommand("move");
                movePending = false;
            }
            int fontSize = Fonts2.mediumSize;
            graphics.setFont(Fonts2.getFont(0, 0, fontSize));

            int head = this.snake.lastIndex();
            int i = this.snake.readCount();
            int blockScale = ScreenConfig2.blockScale;

            // Levels 1 and 2 have fixed maze sprites; other levels use the one chosen in the
            // constructor.
            if(level==1)
                graphics.drawFrameImage(maze1Image,0,0);
           else if(level==2)
                graphics.drawFrameImage(maze2Image,0,0);
            else
               graphics.drawFrameImage(mazeImage,0,0);         
            
            int blockOffsetX = ScreenLayout.cellOffsets[ScreenConfig2.startIndex];
            int blockOffsetY = ScreenLayout.cellSpacings[ScreenConfig2.startIndex];
            int blockWidth = ScreenLayout.cellSizes[ScreenConfig2.startIndex];
            
            try {
                // A marker at -5 is off the board and is not drawn.
                if (blackMarker.x >= 0 && blackMarker.y >=0) {
                    graphics.setColor(this.blackMarker.color);
                    graphics.drawFrameImage(this.normalImage, blackMarker.x * blockWidth + blockOffsetX + this.board.offsetX, blockScale + blackMarker.y * blockWidth + blockOffsetX + this.board.offsetY);
                }
                   
                if (wallMarker.x >= 0 && wallMarker.y >=0) {
                    graphics.setColor(this.wallMarker.color);
                    graphics.fillRect(wallMarker.x * blockWidth + blockOffsetX + this.board.offsetX, blockScale + blockOffsetX + wallMarker.y * blockWidth + this.board.offsetY, blockOffsetY, blockOffsetY);
                }
                   
                if (redMarker.x >=0 && redMarker.y >=0) {
                    graphics.drawFrameImage(this.bodyImage, wallMarker.x * blockWidth + blockOffsetX + this.board.offsetX, blockScale + blockOffsetX + wallMarker.y * blockWidth + this.board.offsetY);
                }
                   
                if (yellowMarker.x >= 0 && yellowMarker.y >=0) {
                    graphics.drawFrameImage(this.bonusImage, yellowMarker.x * blockWidth + blockOffsetX + this.board.offsetX, this.board.offsetY + blockScale + blockOffsetX + yellowMarker.y * blockWidth);
                }
                if (greenMarker.x >= 0 && greenMarker.y >=0) {
                    graphics.setColor(this.greenMarker.color);
                    graphics.drawFrameImage(this.lifeImage, greenMarker.x * blockWidth + blockOffsetX + this.board.offsetX, this.board.offsetY + blockScale + blockOffsetX + greenMarker.y * blockWidth);
                }

                    
            } catch (Exception e) {
                    e.printStackTrace();
            }

            graphics.setColor(0x000000);

            // Blocks are drawn from the tail index up to the head, so the head image is drawn
            // last, on top.
            for (; i <= head; ++i) {
                Block part = snake.get(i);
                if (i == head) {
                    graphics.drawFrameImage(this.headImage, part.x * this.cellSize + part.offsetX + this.board.offsetX, blockScale + part.y * this.cellSize + part.offsetY + this.board.offsetY);
                } else {
                    graphics.drawFrameImage(this.bodyImage, part.x * this.cellSize + part.offsetX + this.board.offsetX, blockScale + part.y * this.cellSize + part.offsetY + this.board.offsetY);
                }
            }

             graphics.drawFrameImage(this.headerImage, 10, 5);

  
            // Labels sit at half and three quarters of the configured width, with their values one
            // font line lower and 10 pixels to the right.
            graphics.drawTextDefault("Lives", ScreenConfig2.screenWidth/2, ScreenConfig2.headerTextY);
            graphics.drawTextDefault("Score", 3*ScreenConfig2.screenWidth/4, ScreenConfig2.headerTextY);
            graphics.drawTextDefault(livesText, ScreenConfig2.screenWidth/2 + 10, ScreenConfig2.headerTextY + fontHeight);
            graphics.drawTextDefault(scoreText, 3*ScreenConfig2.screenWidth/4 + 10, ScreenConfig2.headerTextY + fontHeight);
             
            screenManager.setChildrenDirty();
            // While paused, the loop is stopped after drawing, so the board shows but ticks do not
            // run until onKey unpauses.
            if(paused)
            {
                threadRunning=false;
                if (animator != null)
                        animator.running = false;
                        
            }

            return true;
        }
        return false;
    }
    
    /*
     * Handles the timed events of the game: level changes, breaks and the game tick.
     */

    public final int onCommand(String query) {
        // Any query other than LEVELCHANGE, hold and BREAK is a game tick, ignored while paused.
        // Handled commands return 15278; a LEVELCHANGE that finds a level already active returns
        // -23891.
        if (query.equals("LEVELCHANGE")) {
            this.holding = false;
            if (this.levelActive) {
                return -23891;
            }

            // Cell size and inset come from the layout tables each time a level starts.
            this.borderSize = ScreenLayout.cellOffsets[ScreenConfig2.startIndex];
            this.cellSize = ScreenLayout.cellSizes[ScreenConfig2.startIndex];
            this.growDelay = 0;
            this.board.blockPool.clear();
            this.snake = new RingBuffer(this.board);
            // Markers are created once and parked at -5; later levels reuse them.
            if (this.blackMarker == null) {
                this.blackMarker = new Block();
                this.blackMarker.width = ScreenLayout.cellSpacings[ScreenConfig2.startIndex];
                this.blackMarker.height = ScreenLayout.cellSpacings[ScreenConfig2.startIndex];
                this.blackMarker.color = 0;
                this.blackMarker.x = -5;
                this.blackMarker.y = -5;
            }
       
            if (this.redMarker == null) {
                this.redMarker = new Block();
                this.redMarker.width = ScreenLayout.cellSpacings[ScreenConfig2.startIndex];
                this.redMarker.height = ScreenLayout.cellSpacings[ScreenConfig2.startIndex];
                this.redMarker.color = 16711680;
                this.redMarker.x = -5;
                this.redMarker.y = -5;
            }

            if (this.wallMarker == null) {
                
                this.wallMarker = new Block();
                this.wallMarker.width = ScreenLayout.cellSpacings[ScreenConfig2.startIndex];
                this.wallMarker.height = ScreenLayout.cellSpacings[ScreenConfig2.startIndex];
                this.wallMarker.color = 0;
                this.wallMarker.x = -5;
                this.wallMarker.y = -5;
            }

            if (this.greenMarker == null) {
                this.greenMarker = new Block();
                this.greenMarker.width = ScreenLayout.cellSpacings[ScreenConfig2.startIndex];
                this.greenMarker.height = ScreenLayout.cellSpacings[ScreenConfig2.startIndex];
                this.greenMarker.color = 65280;
                this.greenMarker.x = -5;
                this.greenMarker.y = -5;
            }
            if (this.yellowMarker == null) {
                this.yellowMarker = new Block();
                this.yellowMarker.width = ScreenLayout.cellSpacings[ScreenConfig2.startIndex];
                this.yellowMarker.height = ScreenLayout.cellSpacings[ScreenConfig2.startIndex];
                this.yellowMarker.color = 16776960;
                this.yellowMarker.x = -5;
                this.yellowMarker.y = -5;
            }

            // Parking each marker before clearBoard removes any item left over from the previous
            // level.
            this.clearCell(this.blackMarker);
            this.clearCell(this.redMarker);
            this.clearCell(this.wallMarker);
            this.clearCell(this.greenMarker);
            this.clearCell(this.yellowMarker);
            this.clearBoard();
            this.streak = 0;
            this.combo = 0;
            // The level advances only when the popup was for a finished level, and never past 4.
            if (this.level < 4 && this.advanceLevel) {
                ++this.level;
                this.advanceLevel = false;
            }

            this.setLevelTime(this.level);
            this.board.buildSprites(this.level);

            // The starting snake has ScreenConfig2.speed blocks laid along one row in rising
            // column order, so the last one put is the head and dirUp moves it forward. With 20
            // columns, 15 rows and 5 blocks, they fill columns 5 to 9 of row 7.
            for (int i = 0; i < ScreenConfig2.speed; ++i) {
                Block part = new Block();
                part.x = this.board.columns / 4 + i;
                part.y = this.board.rows / 3 + 2;
                if (i != ScreenConfig2.speed - 1) {
                    part.width = ScreenLayout.cellSizes[ScreenConfig2.startIndex];
                } else {
                    // The head block is one inset shorter, with the gap on its leading side,
                    // matching a moved head.
                    part.width = ScreenLayout.cellSizes[ScreenConfig2.startIndex] - this.borderSize;
                }

                part.height = ScreenLayout.cellSizes[ScreenConfig2.startIndex] - 2 * this.borderSize;
                part.offsetX = 0;
                part.offsetY = this.borderSize;
                part.color = 0;
                this.board.grid[part.y][part.x] = GameConstants.snakeBody;
                this.snake.put(part);
            }

            this.direction = GameConstants.dirUp;
            this.lastDirection = this.direction;
            this.placeRandomItem(this.blackMarker, GameConstants.stateMain);
            // The loop starts, but paused is still set from showLevelScreen, so ticks return early
            // and paint stops the loop until a key press.
            this.startThread();
            
            this.waiting = false;
            this.gameOver = false;
            this.levelActive = true;
            this.deadFlag = 0;
            this.pendingAction = 0;
            return 15278;
        }else if (query.equals("hold")) {
            // hold is the first stage of a level end, forwarded by beginHold; it forwards BREAK in
            // turn.
            this.forward(this.screenManager, "BREAK", 1000, 1, false);
            return 15278;
      } else if (query.equals("BREAK")) {
            MainMenuScreen options = this.board.getOptions();
            // With no lives left the game ends. The score goes to the high score list and input
            // goes to the options screen. A record is posted as clientinfo: play time, item
            // counts, score, lives, level, the JadID option and an empty string.
            if (this.lives == 0) {
                this.waiting = true;
                this.board.gameStarted = false;

                options.insertScore(this.score);
                if (MainMenuScreen.newHighScore) {
                    options.showNewHighScore(this.score);
                } else {
                    options.showGameOver(this.score, 0);
                }

                threadRunning = false;
                if (this.animator != null) {
                    this.animator.running = false;
                }

                this.screenManager.setChildrenDirty();
                this.screenManager.setTarget(options);
                this.pauseStartTime = this.screenManager.getTimeOfDay();
                // Adds the play time since the last resume or unpause, when levelStartTime was
                // set.
                this.totalTime = this.totalTime + this.pauseStartTime - this.levelStartTime;
                ItemList clientInfo = new ItemList();
                clientInfo.add(new IntValue(this.totalTime));
                clientInfo.add(new IntValue(this.plainEaten));
                clientInfo.add(new IntValue(this.speedEaten));
                clientInfo.add(new IntValue(this.foodEaten));
                clientInfo.add(new IntValue(this.score));
                clientInfo.add(new IntValue(this.lives));
                clientInfo.add(new IntValue(this.level));
                String jadId = this.screenManager.getOption("JadID");
                if (jadId == null) {
                    jadId = "";
                }

                clientInfo.add(new StringValue(jadId));

                String extraInfo = null;
                if (extraInfo == null) {
                    extraInfo = "";
                }
                
                clientInfo.add(new StringValue(extraInfo));
                
                this.screenManager.postEvent(this.screenManager, "clientinfo", "clientinfo", clientInfo);
                this.screenManager.saveString("PAUSE");

            } else {
                // Lives remain, so show the next level or the "Oops!!!" popup, which forwards
                // LEVELCHANGE.
                this.showLevelScreen(this.advanceLevel);
            }


            return 15278;
        } else if (this.paused) {
            return 15278;
        } else {
            // tick wraps at 30000 to match scheduled ticks computed with the same modulus.
            ++this.tick;
            this.tick %= 30000;
            Block head = this.snake.get(this.snake.lastIndex());
            int column = head.x;
            int row = head.y;
            // Reopens input for one direction change per tick.
            this.inputReady = true;
            // Same move rule as step, computed here only to inspect the target cell before moving.
            if (this.direction == GameConstants.dirDown) {
                --column;
                column = (column + this.board.columns) % this.board.columns;
            } else if (this.direction == GameConstants.dirUp) {
                ++column;
                column %= this.board.columns;
            } else if (this.direction == GameConstants.dirLeft) {
                --row;
                row = (row + this.board.rows) % this.board.rows;
            } else if (this.direction == GameConstants.dirRight) {
                ++row;
                row %= this.board.rows;
            }

            // A timer set to 0 by eating clears its marker here on the following tick.
            if (this.speedTimer == 0) {
                this.clearCell(this.yellowMarker);
                this.speedTimer = -1;
            } else if (this.speedTimer > 0) {
                --this.speedTimer;
            }

            if (this.emptyTimer == 0) {
                this.emptyTimer = -1;
                this.clearCell(this.greenMarker);

            } else if (this.emptyTimer > 0) {
                --this.emptyTimer;
            }

            if (this.slowTimer == 0) {
                this.slowTimer = -1;
                this.clearCell(this.redMarker);
            
            } else if (this.slowTimer > 0) {
                --this.slowTimer;
            }

            // a crash skips the item scheduling of this tick
            checkCell: {
                // On a free cell the snake grows while growDelay is positive, since step then
                // decrements growDelay instead of moving the tail.
                if (this.board.grid[row][column] == GameConstants.stateMenu) {
                    if (this.growDelay > 0) {
                        this.placeItem(column, row, 10);
                    }
                } else if (this.board.grid[row][column] == GameConstants.stateMain) {
                    ++this.foodEaten;
                    ++this.streak;
                    ++this.combo;
                    this.placeItem(column, row, GameConstants.stateMain);
                    this.applyItem(GameConstants.stateMain);
                    // Growth after food is streak + 3 blocks, capped at 13. placeItem adds one
                    // block now and step lowers growDelay by one this tick; each later free-cell
                    // tick adds another block until growDelay reaches 0. The first food, with
                    // streak 1, grows the snake by 4.
                    if (this.streak <= 10) {
                        this.growDelay = this.streak + 3;
                    } else {
                        this.growDelay = 13;
                    }
                } else if (this.board.grid[row][column] == GameConstants.stateGame) {
                    ++this.speedEaten;
                    // yellowMarker's item cancels any growth and cuts the tail; step then moves
                    // the head onto the item's cell.
                    this.speedTimer = 0;
                    this.growDelay = 0;
                    this.applyItem(GameConstants.stateGame);
                } else if (this.board.grid[row][column] == GameConstants.stateHelp) {
                    this.placeItem(column, row, GameConstants.stateHelp);
                    this.slowTimer = 0;
                    this.applyItem(GameConstants.stateHelp);
                    if (this.foodRemaining > 10) {
                        this.growDelay = -this.foodRemaining / 2;
                    } else {
                        this.growDelay = 0;
                    }
                } else {
                    // Walls and the body end the life; break skips the item schedules below for
                    // this tick.
                    if (this.board.grid[row][column] == GameConstants.stateOver) {
                        this.deadFlag = 1;
                        this.die();
                        this.growDelay = 0;
                        break checkCell;
                    }
                    if (this.board.grid[row][column] == GameConstants.snakeBody) {
                        this.deadFlag = 1;
                        this.die();
                        this.growDelay = 0;
                        break checkCell;
                    }
                    // Item 0 gives a life and clears greenMarker on the next tick; the head still
                    // grows if growDelay is positive.
                    if (this.board.grid[row][column] == 0) {
                        ++this.plainEaten;
                        this.emptyTimer = 0;
                        this.applyItem(0);
                        if (this.growDelay > 0) {
                            this.placeItem(column, row, 10);
                        }
                    }
                }

                // The green item's cycle: it appears at emptyRespawnTick, stays appleRate times
                // maxDimension ticks, then is removed at emptyScheduleTick and rescheduled.
                if (this.tick == this.emptyRespawnTick) {
                    this.emptyRespawnTick = -1;
                    this.placeRandomItem(this.greenMarker, 0);
                }

                if (this.tick == this.emptyScheduleTick) {
                    this.emptyScheduleTick = -1;
                    this.clearCell(this.greenMarker);
                    this.scheduleEmpty();
                }


                // The yellow item follows the same cycle, with bonusRate for its stay and
                // scheduleSlowItem for the gap.
                if (this.tick == this.speedItemTick) {
                    this.speedItemTick = -1;
                    this.scheduleSlowItem();
                    this.clearCell(this.yellowMarker);
              
                }
                

                // Food left uneaten until its time runs out costs (combo + 1) * 10 points, never
                // below 0, and is moved; combo 2 costs 30. Eating food places new food, which
                // pushes this tick further on.
                if (this.tick == this.foodRespawnTick) {
                    this.score -= (this.combo + 1) * 10;
                    if (this.score < 0) {
                        this.score = 0;
                    }

                    this.clearCell(this.blackMarker);
                    this.placeRandomItem(this.blackMarker, GameConstants.stateMain);


                }


                // Placing the yellow item sets speedItemTick, which starts its stay.
                if (this.slowItemRespawnTick == this.tick) {
                    this.slowItemRespawnTick = -1;
                    this.placeRandomItem(this.yellowMarker, GameConstants.stateGame);
                }
            }


            // Narrow screens prefix the lives count with "+ ".
            if (ScreenConfig2.screenWidth < 176) {
                this.livesText = new StringBuffer().append("+ ").append(this.lives).toString();
            } else {
                this.livesText = (new StringBuffer()).append("").append(this.lives).toString();
            }

            this.scoreText = (new StringBuffer()).append("").append(this.score).toString();
            // A dead or finished snake does not move, and BREAK is forwarded instead. With waiting
            // true, skipMove leaves the snake in place.
            if (deadFlag == 0) {
                if ( waiting) {
                    step(true);
                } else {
                    step(false);
                }
            } else {
                this.forward(this.screenManager, "BREAK", 1000, 1, false);
            }


            return 15278;
        }
    }

    /**
     * Starts a level end. holding blocks the pause keys, advanceLevel chooses the popup, and hold
     * is forwarded with argument 500, leading to BREAK.
     */
    private void beginHold(boolean nextLevel) {
        this.holding = true;
        this.advanceLevel = nextLevel;
        this.forward(this.screenManager, "hold", 500, 1, false);
    }

    /**
     * ***************************************************************************************************************
     * This method is responsible for key events and KEY CODES ASSIGNMENTS
     *****************************************************************************************************************
     */
    public final int onKey(int key) {
        try {
            // The first key press while paused only unpauses; the key itself is not used. It
            // schedules the green and yellow items, resets streak, and restarts timing and the
            // loop. gameOver excludes the level popup, where key 205 starts the level instead.
            if (this.paused && !this.gameOver) {
                this.paused = false;
                this.scheduleEmpty();
                this.scheduleSlowItem();
                this.streak = 0;
                this.levelStartTime = 0;
                this.pauseStartTime = 0;
                this.levelStartTime = this.screenManager.getTimeOfDay();
                this.startThread();
                return 15278;

            }
            if (key == 205 && this.gameOver) {

                this.onCommand("LEVELCHANGE");
                return 15278;

            }
            // Only one direction change is allowed per tick; later keys in the same tick return
            // -23891. Any key that gets this far uses up the tick's change, even one that is then
            // ignored.
            if (!this.inputReady) {
                return -23891;
            }
            this.inputReady = false;
            if (this.snake == null) {
                return 15278;
            }
            int previousDirection = this.direction;
            // numericKey is the key mapped to a digit code; each direction accepts two key codes
            // or one digit code.
            int numericKey = KeyMap.mapKeyToDigit(3, key, 1);

            // Turns to dirDown only from dirLeft or dirRight. If the snake already moves along
            // that axis the key is ignored, which prevents reversing onto the body.
            if (key == 201 || key == 304 || numericKey == 52) {
                if(this.direction == GameConstants.dirDown || this.direction == GameConstants.dirUp){
                    return 15278;
                }
                if(this.direction == GameConstants.dirRight){
                   this.direction = GameConstants.dirDown;                      
                }                            
                else if (this.direction==GameConstants.dirLeft){
                   this.direction = GameConstants.dirDown;

                }
               
                // lastDirection keeps the heading from before the turn, so the next step's
                // alignSprite draws a corner.
                if(previousDirection != this.direction){
                   lastDirection = previousDirection;                       
                }

                return  15278;
            } else if (key == 202 || key == 306 || numericKey == 54) {
                if(this.direction == GameConstants.dirDown || this.direction == GameConstants.dirUp){
                    return 15278;
                }
                if(this.direction == GameConstants.dirRight){
                   this.direction = GameConstants.dirUp;
                }                            
                else if (this.direction==GameConstants.dirLeft){
                   this.direction = GameConstants.dirUp;
                }
                if(previousDirection != this.direction){
                   lastDirection = previousDirection;
                }

                   return 15278;
            } else if (key == 203 || key == 302 || numericKey == 50) {
                if(this.direction == GameConstants.dirLeft || this.direction == GameConstants.dirRight){
                    return 15278;
                }

                if(this.direction == GameConstants.dirUp){
                   this.direction = GameConstants.dirLeft;
                }                            
                else if (this.direction==GameConstants.dirDown){
                   this.direction = GameConstants.dirLeft;
                }
                if(previousDirection != this.direction){
                   lastDirection = previousDirection;
                }
                return 15278;

            } else if (key != 204 && key != 308 && numericKey != 56) {
                if (key != 102 && key != 101) {
                    return -23891;
                }
                /*
                 * Saves the game data for the pause menu.
                 */
                if (!holding) {
                    // Skipped during a hold, so a level end in progress is not saved. The record
                    // has the same field order as the game-over record in BREAK and is stored
                    // under PAUSE, which the constructor checks.
                    this.pauseStartTime = this.screenManager.getTimeOfDay();

                    this.totalTime = this.totalTime + this.pauseStartTime - this.levelStartTime;
                    ItemList pauseInfo = new ItemList();
                    pauseInfo.add(new IntValue(this.totalTime));
                    pauseInfo.add(new IntValue(this.plainEaten));
                    pauseInfo.add(new IntValue(this.speedEaten));
                    pauseInfo.add(new IntValue(this.foodEaten));
                    pauseInfo.add(new IntValue(this.score));
                    pauseInfo.add(new IntValue(this.lives));
                    pauseInfo.add(new IntValue(this.level));
                    String jadId = this.screenManager.getOption("JadID");
                    
                    if (jadId == null) {
                        jadId = "";
                    }

                    pauseInfo.add(new StringValue(jadId));
                    String extraInfo = null;
                    if (extraInfo == null) {
                        extraInfo = "";
                    }

                    pauseInfo.add(new StringValue(extraInfo));
                    this.screenManager.saveData("PAUSE", pauseInfo);
                    this.pauseGame();
                    return 15278;
                }
                return 15278;
            }

            // The fourth direction group, reached by elimination: turns to dirRight from dirUp or
            // dirDown.
            try {
                if(this.direction == GameConstants.dirLeft || this.direction == GameConstants.dirRight){
                    return 15278;
                }
                if(this.direction == GameConstants.dirUp){
                   this.direction = GameConstants.dirRight;
                }                            
                else if (this.direction==GameConstants.dirDown){
                   this.direction = GameConstants.dirRight;
                }

                if(previousDirection != this.direction){
                   lastDirection = previousDirection;
                }

                return 15278;
            } catch (Exception exception) {
                ((Page) null).find("MAP_MOUSEDOWN");
                return -23891;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 15278;
    }
}

/*
 * Runs one board of a sliding-car puzzle on a 6 by 6 grid. It draws the board on two stacked
 * pages, moves the selected car one cell per key press, and plays undo steps and the target car's
 * exit as timed ticks. It also sends a SendLevels request and stores the levels that come back in
 * onMessage. Input arrives through host callbacks: onKey and onStatus for keys and focus, onError
 * for command strings, onCommand for timer ticks and onMessage for the level reply. Most changes
 * end in hideScreens then buildBoard, which redraws everything from the cars list and refills the
 * occupancy grid that moveCar and onKey test. screenStack and pendingState are static, so pages
 * and a saved game outlive the instance and reach the next GameScreen.
 */
package eldenex;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.ui.KeyMap;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.platform.graphics.Fonts2;

import java.util.Vector;

/**
 * Keeps three parallel grids indexed [row][column]. occupancy holds the id of the car covering
 * each cell, or 0 when the cell is free. tiles holds the background cells that show the cursor and
 * selection colours. alleySprites holds the transparent focusable cells that carry the car pieces.
 * buildBoard refills all three, so their contents match the board only after the latest rebuild.
 */
public final class GameScreen extends BaseHandler{
	
	// Array to keep tiles in
	
	private int[][] occupancy = {{0,0,0,0,0,0},
							     {0,0,0,0,0,0},
							     {0,0,0,0,0,0},
							     {0,0,0,0,0,0},
							     {0,0,0,0,0,0},
							     {0,0,0,0,0,0}};
	// Matrices of sprites

	private ItemGroup[][] tiles =
			new ItemGroup[occupancy.length][occupancy[0].length];
	
	/**
	 * These cells sit on the screen page and tiles sit on the layer page, so focus moves among
	 * these cells while colour changes are made on the cells underneath.
	 */
	private ItemGroup[][] alleySprites =
			new ItemGroup[occupancy.length][occupancy[0].length];
	
	/**
	 * Background page holding the logo, tile grid, exit arrow and the two labels; it sits below
	 * screen in screenStack.
	 */
	private Page layer;
	/**
	 * Interactive page laid over layer; buildBoard adds transparent spacers sized like layer's
	 * items so its alley cells line up with the tiles below, and the menu is set on it.
	 */
	private Page screen;
	/**
	 * Any failing step appends a numbered message here and switches the host to this page; the
	 * number shows which block failed.
	 */
	private Page errorLog=new Page();
	/**
	 * While true, the next buildBoard puts the cursor on the top-left cell and clears this flag;
	 * reset sets it again when it reloads a level.
	 */
	private boolean firstRun=true ;
	/**
	 * True between the fire press that picks a car up and the one that drops it; while set,
	 * direction keys move the car rather than the cursor.
	 */
	private boolean vehicleSelected=false ;
	/**
	 * Set by onKey once the target car's row is clear to its right; from then on buildBoard shows
	 * the bare Options menu and gives the alley cells the flags value 0.
	 */
	private boolean stageComplete=false ;
	/**
	 * New MapTile built from the picked car's fields at pick-up time; updateSelectedCar compares
	 * it with the car's entry on drop to decide whether a move happened.
	 */
	private MapTile selectedCar;
	/**
	 * Entry read from cars when a car is picked; highlightCar paints the cells it covers.
	 */
	private MapTile movingCar;
	/**
	 * Name of the focused alley cell; the car id after its last ']' is how moveCar,
	 * updateSelectedCar, buildBoard and Undo find the car.
	 */
	private String selectedKey;
	/**
	 * Raised by updateSelectedCar for each drop that changed a position and by the exit, lowered
	 * by Undo, and handed to GameCompleteScreen at the end.
	 */
	private int moveCount;
	/**
	 * Replaced by every buildBoard, so setText calls made after a rebuild reach the label
	 * currently on layer.
	 */
	private TextComponent moveLabel;
	/**
	 * Id of the car whose kind is 1, set by buildBoard; its entry is at currentIndex+1, which the
	 * exit check and exit animation read.
	 */
	private int currentIndex=0 ;
	/**
	 * buildBoard assigns the transparent exit cell on the screen page, not the arrow image on
	 * layer; onCommand drops the leaving car's pieces into it.
	 */
	private ItemGroup exitSprite;
	private AppScreen gameHost;
	/**
	 * Level data: buildBoard treats entries from index 2 on as MapTiles, and a car with id n is
	 * read and written at index n+1.
	 */
	private ItemList cars;
	/**
	 * One entry per drop that changed a car's position; Undo takes the newest entry from the end.
	 */
	private ItemList undoHistory=new ItemList();
	/**
	 * One value per level; checkUnlockProgress counts any value other than -1 as a cleared level.
	 */
	private ItemList gameStats;
	/**
	 * Static, so a new GameScreen finds the previous board's pages; reset rebuilds or trims it,
	 * and every call to hideScreens empties each page in it.
	 */
	private static ItemList screenStack=new ItemList();
	/**
	 * The background cell at [cursorRow][cursorCol] carries the cursor colour; selectCell resets
	 * that cell before it moves the cursor.
	 */
	private int cursorCol;
	private int cursorRow;
	private int highlightColor;
	/**
	 * Offset from the selected car's first cell to the picked cell along the car's axis; moveCar
	 * adds it back so focus stays on the same part of the car.
	 */
	private int offsetX;
	private int offsetY;
	/**
	 * Set when the constructor offers to fetch more levels; onKey and onStatus ignore input until
	 * onError receives Yes or No.
	 */
	private boolean promptPending;
	/**
	 * Set by a failed level reply; reset then pushes the network error page, and the next key
	 * clears the flag and reloads the board.
	 */
	private boolean needsDownload;
	/**
	 * Set by a successful level reply; reset pushes the main screen page, and the next key clears
	 * the flag and reloads the board.
	 */
	private boolean levelsReady;
	/**
	 * Set when the exit animation ends; the next key opens a new board in mode 1.
	 */
	private boolean finished;
	/**
	 * True while the level picker page is on top; onKey and onError then route keys and Select or
	 * Cancel to the picker.
	 */
	private boolean gamesOpen;
	private GameSelectScreen gamesMenu;
	/**
	 * Count of stored levels; the picker wraps at levelCount-1, and level requests start after
	 * levelCount minus bundledCount.
	 */
	private int levelCount;
	private int bundledCount;
	/**
	 * True while CallForUndo ticks are due; onResume reads it to restart or cancel that timer.
	 */
	private boolean undoing=false ;
	/**
	 * Set by onResume when the screen height does not match the stored "ch" option; onKey ignores
	 * all keys while it is set.
	 */
	private boolean inputLocked;
	/**
	 * History entry being replayed; each CallForUndo tick moves its primary tile one cell.
	 */
	private IdleTransition undoEntry;
	/**
	 * Count of cleared levels at which checkUnlockProgress next offers a download; read once in
	 * the constructor.
	 */
	private IntValue serverOn;
	/**
	 * Ticks left in the running undo; onResume passes it back to forward after a pause.
	 */
	private int undoSteps;
	/**
	 * One of L, R, U or D, picked by Undo from the entry's two tiles; CallForUndo shifts the
	 * primary tile that way.
	 */
	private char undoDirection;
	/**
	 * Cell focused after the last moveCar; the Menu command saves carRow and carCol as the cursor
	 * when leaving during an undo.
	 */
	private int carRow;
	private int carCol;
	/**
	 * Static state stored by the Menu command; the next board's constructor and buildBoard restore
	 * from it while ButtonSpec.pending is set.
	 */
	private static ButtonSpec pendingState;
	/**
	 * Rebuilt from the history entry being undone, so the Menu command can push it back onto the
	 * history if the user leaves before the undo finishes.
	 */
	private IdleTransition savedUndo;
	/**
	 * Board state taken when an undo starts; Menu stores it instead of the live fields if chosen
	 * during the undo.
	 */
	private ButtonSpec savedState;
	/**
	 * Makes the exit animation add its extra move only once, on the first step that still fits on
	 * the board.
	 */
	private boolean moveRecorded;
	/**
	 * Gap above the grid, computed by the first buildBoard and reused after that.
	 */
	private int rowHeight;
	
	
	
	/**
	 * Loads the stored stats and level counts, then takes one of three starts: mode 3 sends a
	 * level request, a pending saved state is restored, or the board starts with a fresh level or
	 * with the download prompt. No pages are built here; reset and buildBoard do that later. Any
	 * exception switches the host to errorLog.
	 */
	public GameScreen(AppScreen aHost,int gameMode){
		try{
			// Initial Setup
			
			gameHost=aHost;
			// Must be loaded before checkUnlockProgress, which compares the cleared count with
			// this value.
			serverOn= (IntValue)gameHost.loadString("CallServerOn");
			gameStats = (ItemList)gameHost.loadString("GameStats");		
			bundledCount= ((ItemList)gameHost.loadString("preBundledMap.txt")).size();
			levelCount= ((ItemList)gameHost.loadString("GameMaps")).size();
			// Mode 3 sends the level request and shows the current level until the reply. It asks
			// for levels after those already held beyond the bundled ones.
			if(gameMode==3){
				 try{
					// Handles Levels Submissions
					
					ItemList levelMeta;
					
					levelMeta = new ItemList();
					levelMeta.add(new IntValue(2) );
					// For example, with 40 stored levels of which 30 are bundled, the payload is
					// 2, 10 and LayoutMetrics.levelsPerRequest.
					levelMeta.add(new IntValue(levelCount - bundledCount) );
					levelMeta.add(new IntValue(LayoutMetrics.levelsPerRequest) );
					// The reply comes back through onMessage, which stores the levels and calls
					// reset.
					dispatch(gameHost, "", "SendLevels", levelMeta, false, null);
					// the current level is shown until the reply comes
					cars=GameStore.getCurrentLevel(gameHost);
					return;
					
				}catch(Exception e){
					gameHost.setPage(errorLog);
					String str= new String("------------->10: "+e);
					errorLog.add(new TextComponent(str));
				}
			}else{
				// ButtonSpec.pending stays set until buildBoard clears it after restoring focus,
				// so both this constructor and the next buildBoard see the saved state.
				if(ButtonSpec.pending){
					//Re-Make
					
					try{
						// Restores the selection, cursor, offsets, move count, level and history
						// that the Menu command put into pendingState.
						selectedCar = pendingState.command;
						movingCar = pendingState.secondaryCommand;
						selectedKey= pendingState.label;
						vehicleSelected = pendingState.hasIcon;
						cars=pendingState.style ;
						firstRun = pendingState.focusable;
						moveCount = pendingState.width;
						offsetX = pendingState.x;
						offsetY=pendingState.y;
						undoHistory = pendingState.border;
						cursorCol=pendingState.padX ;
						cursorRow=pendingState.padY;
						highlightColor = pendingState.anchor;
					}catch(Exception e){
						gameHost.setPage(errorLog);
						String str= new String("------------->11: "+e);
						errorLog.add(new TextComponent(str));
					}
				}else{
					// checkUnlockProgress runs before the mode test, so its stored counters change
					// in every mode that reaches here. Mode 2, used by Reset, therefore always
					// ends in a fresh start. On the prompt path cars is not loaded here; the No
					// command loads it.
					if(checkUnlockProgress() && gameMode==1){
						promptPending=true;
					}else{
						// A New Start
						
						try{
							// A fresh start sets the move count to 0 and loads the current level
							// from GameStore.
							moveCount=0;
							ItemList levelData;
							GameStore renderer= new GameStore();
							levelData=renderer.getCurrentLevel(gameHost);
							cars=levelData;
						}catch(Exception e){
							gameHost.setPage(errorLog);
							String str= new String("----------> 20: "+e);
							errorLog.add(new TextComponent(str));
						}
					}
				} 
			}
		}catch(Exception e){
			gameHost.setPage(errorLog);
			String str= new String("----------> 21: "+e);
			errorLog.add(new TextComponent(str));
		}
		
	}// Constructor ends
	
	/**
	 * Compares the screen height with the stored "ch" option. On a match it unlocks keys, puts
	 * screenStack back on the host and restarts whichever animation was running with its remaining
	 * steps. Otherwise it cancels that timer, shows the flip page and locks keys until a later
	 * resume matches.
	 */
	public final int onResume(){
		  new Page();
		  int context = Page.getHeight();
		  if (context == IntValue.parse(gameHost.getOption("ch"))){
			  inputLocked=false ;
		      gameHost.setPages(screenStack);
			  // Checking exitSteps for 0 keeps a finished exit from being restarted; undo ticks
			  // resume only when no exit was running.
			  if(stageComplete && LayoutMetrics.exitSteps!=0){
				  forward(gameHost,"StageComplete",500,LayoutMetrics.exitSteps,false);
			  }else if(undoing){
				  forward(gameHost,"CallForUndo",500,undoSteps,false);
			  }
			    
		  }else {
			  if(stageComplete){
				 gameHost.cancelTimer("StageComplete");
			  }else if(undoing){
				 gameHost.cancelTimer("CallForUndo");
			  }
			  FlipNotSupportedScreen test = new FlipNotSupportedScreen();
			  inputLocked=true ;
			  gameHost.setPage(test.screen);
		  }  
		  return 15278;
    }
	
	/**
	 * Counts cleared levels and decides whether to offer a download, storing the next trigger
	 * count under "CallServerOn". For example, with 20 stat entries and 12 cleared, 12 < 15 saves
	 * 15 and returns false. With 15 cleared it saves 15 plus serverCallInterval and returns true.
	 * Later, when the cleared count equals the stored trigger, it moves the trigger on by the
	 * interval and returns true. The branches are tested in order, so the trigger test wins over
	 * the all-played test when both match.
	 */
	private boolean checkUnlockProgress(){
		try{
			int cleared=0;
			for(int i=0; i< gameStats.size() ; i++){		// Count cleared levels
				if(((IntValue)gameStats.get(i)).value() != -1)
					cleared++;
			}	
				
			// Update unlocking count
			
			if (cleared< gameStats.size()-5){
				gameHost.saveData("CallServerOn",new IntValue( gameStats.size() - 5) );
				return false ;
			}else if(cleared == (gameStats.size()-5)){
				int next= (gameStats.size() - 5) + LayoutMetrics.serverCallInterval;
				gameHost.saveData("CallServerOn",new IntValue(next) );
				return true ;
			}else if(cleared== serverOn.value()){
				int next= serverOn.value() + LayoutMetrics.serverCallInterval;
				gameHost.saveData("CallServerOn",new IntValue(next) );
				return true ;
			}else if(cleared == gameStats.size() ){	// All levels played
				IntValue tmp= (IntValue)gameHost.loadString("AllPlayedInerval");
				int numb= tmp.value();
				if(numb != LayoutMetrics.allPlayedInterval-1){
					gameHost.saveData("AllPlayedInerval",new IntValue(numb+1) );
					return  false;
				}else{
					gameHost.saveData("AllPlayedInerval",new IntValue(0) );
					return true ;
				}
			}else{
				return false ;
			}

		}catch(Exception e){
			gameHost.setPage(errorLog);
			String str= new String(" -------------> 12"+e);
			errorLog.add(new TextComponent(str));
			return false;
		}		
	}
	
	/**
	 * Puts the right pages on screenStack for the current flags and hands the stack to the host.
	 * The prompt, download-failure and levels-ready cases push a popup page over the board. The
	 * fresh case clears the stack and builds the board from scratch. Any inner failure returns
	 * before setPages, leaving errorLog on screen.
	 */
	public final void reset(){
		try{
			if(promptPending){					// Display fetch prompt screen
				// With pages already stacked, the top page is dropped and the page now on top gets
				// the bare bottom bar before the prompt page goes on; with none, a board is built
				// first.
				if(screenStack.size()>=1){
					try{
						screenStack.remove(screenStack.size()-1);
						((Page)screenStack.get(screenStack.size()-1)).setMenu(this.buildBottomBar());
					}catch(Exception e){
						gameHost.setPage(errorLog);
						String str= new String("--------> 2 "+e);
						errorLog.add(new TextComponent(str));
						return;
					}
				}else{
					try{
						layer = new Page();
						screen = new Page();
						screen.setInteractive(true);
						this.hideScreens();
						screenStack.add(layer);
						screenStack.add(screen);
						this.buildBoard();
						screen.setMenu(this.buildBottomBar());
					}catch(Exception e){
						gameHost.setPage(errorLog);
						String str= new String("--------> 3 "+e);
						errorLog.add(new TextComponent(str));
						return;
					}
				}
				FetchMoreScreen test2 = new FetchMoreScreen();
				screenStack.add(test2.screen );
				
			}else if(needsDownload){			// Download failed
				try{
					// With pages already stacked, the popup on top is dropped and the board
					// underneath is kept; otherwise the board is rebuilt from the current level.
					if(screenStack.size()>=1){
						screenStack.remove(screenStack.size()-1);
					}else{
						
						layer = new Page();
						screen = new Page();
						screen.setInteractive(true);
						this.hideScreens();
						screenStack.add(layer);
						screenStack.add(screen);
						GameStore tmp2= new GameStore();
						ItemList lvls= tmp2.getCurrentLevel(gameHost) ;
						cars=lvls;
						this.buildBoard();
						firstRun= true;
					}
				}catch(Exception e){
					gameHost.setPage(errorLog);
					String str= new String("--------> 4 "+e);
					errorLog.add(new TextComponent(str));
					return;
				}
				NetworkErrorScreen test2 = new NetworkErrorScreen();
				screenStack.add(test2.screen );
			}else if(levelsReady){				// Games fetched from server
				try{
					if(screenStack.size()>=1){
						screenStack.remove(screenStack.size()-1);
					}else{
						layer = new Page();
						screen = new Page();
						screen.setInteractive(true);
						this.hideScreens();
						screenStack.add(layer);
						screenStack.add(screen);
						GameStore tmp2= new GameStore();
						ItemList lvls= tmp2.getCurrentLevel(gameHost) ;
						cars=lvls;
						this.buildBoard();
						firstRun= true;
					}
				}catch(Exception e){
					gameHost.setPage(errorLog);
					String str= new String("--------> 5 "+e);
					errorLog.add(new TextComponent(str));
					return;
				}
				
				MainScreen test2= new MainScreen();
				screenStack.add(test2.screen);
				
			}else if(!promptPending && !needsDownload && !levelsReady){		// Fresh game
				try{
			
				layer = new Page();
				screen = new Page();
				screen.setInteractive(true);
				screenStack.clear();
				screenStack.add(layer);
				screenStack.add(screen);
				this.buildBoard();
				
				}catch(Exception e){
					gameHost.setPage(errorLog);
					String str= new String("--------> 6 "+e);
					errorLog.add(new TextComponent(str));
					return;
				}
			}	
			
			gameHost.setPages(screenStack);
		}catch(Exception e){
			gameHost.setPage(errorLog);
			String str= new String("---------->1 :"+e);
			errorLog.add(new TextComponent(str));
		}
	}

	/**
	 * Default background style for a grid cell; selectCell also uses it to remove the cursor
	 * colour from the old cell.
	 */
	private static Attributes buildStyle(){
		AttributeSet rank;
		rank= new AttributeSet();
		rank.set(2, 0);
		rank.set(0,7829879);
		rank.set(17,1);
		rank.set(3,7829879);
		rank.set(5,13684687);
		
		return rank.build();
	}
	
	/**
	 * Redraws the whole board into layer and screen, which must already be on the stack and
	 * emptied by hideScreens. Each block keeps both pages aligned: every item added to layer is
	 * matched by a spacer of the same size on screen. It then places the cars from the cars list,
	 * refilling occupancy, sets the exit cell, the menu, the cursor or the restored focus, and the
	 * two labels. A failing block logs and returns, leaving the rest unbuilt.
	 */
	private void buildBoard(){
		try{
		AttributeSet rank=new AttributeSet();
		// Add Top Logo + Top Menu bar
		try{
		// The top bar only appears on screens wider than 128; the smaller layout leaves out
		// topBarHeight in the later position formulas to match.
		if(Page.getWidth()>128){  
		ItemGroup logoSprite= new ItemGroup();
		rank.set(19,"top-tile.png");
		rank.set(2,6243584);
		logoSprite.setMinSize(Page.getWidth(), LayoutMetrics.topBarHeight);
		logoSprite.setAlignment(2);
		rank.set(21,1);
		logoSprite.setStyle(rank.build());
		layer.add(logoSprite);
		
		ItemGroup tmp;
		tmp= new ItemGroup();
		tmp.setMinSize(Page.getWidth(), LayoutMetrics.topBarHeight);
		tmp.setTransparent(true);
		tmp.setAlignment(2);
		screen.add(tmp);
		}
		}catch(Exception e){
			gameHost.setPage(errorLog);
			String str= new String("-----> 1001: "+e);
			errorLog.add(new TextComponent(str));
			return;
		}
		ItemGroup tmp= new ItemGroup();
		ItemGroup secHolder = new ItemGroup(); 
		
		Attributes itmStyles;
		AttributeSet itmBuilder=new AttributeSet();
		Vector scores = new Vector();
		String stageString= new String("Moves : ");
		Vector lblVrs = new Vector();
		
		try{
		itmBuilder.set(1,0xFFFFFF);
		// lblVrs holds two styles, the first applied to the text part and the second to the
		// number.
		if(Page.getWidth()<=128){		// We Must fit
			itmBuilder.set(12, Fonts2.smallSize);
		}
		itmStyles=itmBuilder.build();
		lblVrs.addElement(itmStyles);
		itmBuilder.set(1,0xFEBF19);
		itmStyles=itmBuilder.build();
		lblVrs.addElement(itmStyles);
		if(Page.getWidth()<=128){					// We Must fit
			stageString= new String("Moves: ");
		}
		scores.addElement(stageString);
		scores.addElement(moveCount+"");
		// The label width is measured for the text plus "100", so counts up to three digits fit.
		moveLabel=new TextComponent(scores,TextComponent.getTextWidth(stageString+"100",itmBuilder.build()),TextComponent.lineHeight(itmBuilder.build()),0,itmBuilder.build(),null,"moveLabel",false,false,lblVrs);
		moveLabel.setTransparent(true);
		}catch(Exception e){
			gameHost.setPage(errorLog);
			String str= new String("-----> 1009: "+e);
			errorLog.add(new TextComponent(str));
			return;
		}
		
		int minInterval;
		ItemGroup stageTile= new ItemGroup();
		stageTile.setTransparent(true);
		TextComponent stage;

		ItemGroup stageSeparator;
		ItemGroup vline;
		
		try{
		stageTile.setAlignment(2);
		stageTile.setMinSize(1,5+TextComponent.lineHeight(itmBuilder.build()));
		if(Page.getWidth()>240 && Page.getWidth()<=320){
			stageTile.setMinSize(1,1);
		}
		tmp.addChild(stageTile);
		stage= new TextComponent("",1,TextComponent.lineHeight(itmBuilder.build()),2,null,null,"",false);
		stage.setTransparent(true);

		secHolder.addChild(stageTile);
		

		// Computed once. For large screens the height left after two text lines, two bars and the
		// grid is split into three gaps. For example, with height 320, line height 16,
		// topBarHeight 30, columns 6 and tileHeight 30, the gap is (320 - (32 + 60 + 180)) / 3 =
		// 16.
		if(rowHeight==0){
			if(Page.getWidth()>240 && Page.getWidth()<=320){
				rowHeight=1 ;
			}else if(Page.getWidth()>128){			// Large screen
				minInterval=( Page.getHeight() -(2*TextComponent.lineHeight(itmBuilder.build())+2*LayoutMetrics.topBarHeight +LayoutMetrics.columns*LayoutMetrics.tileHeight) )/(3);
				rowHeight=minInterval;
			}else{
				minInterval=( Page.getHeight() -(2*TextComponent.lineHeight(itmBuilder.build()) +LayoutMetrics.columns*LayoutMetrics.tileHeight) )/(3);
				rowHeight=minInterval;
			}
		}
		}catch(Exception e){
			gameHost.setPage(errorLog);
			String str= new String("-----> 1003: "+e);
			errorLog.add(new TextComponent(str));
			return;
		}
		
		stageSeparator= new ItemGroup();
		stageSeparator.setTransparent(true);
		stageSeparator.setMinSize(1,rowHeight);
		secHolder.addChild(stageSeparator);
		secHolder.setAlignment(2);
		String stageNumber= new String("Game : ");
			
		try{
		screen.add(secHolder);
		if(Page.getWidth()<=128){
			stageNumber= new String("Game: ");
		}else if(Page.getWidth()>240 && Page.getWidth()<=320){
			stageNumber= new String(" Game : ");
		}
		
			if(Page.getWidth()>128){				// Large Screen
				AttributeSet kal= new AttributeSet();
				// Attribute 6 on the top row gets half the width left over after both labels, each
				// measured with "100" appended.
				kal.set(6,(Page.getWidth()-TextComponent.getTextWidth(stageNumber+"100",kal.build())-TextComponent.getTextWidth(stageString+"100",kal.build()))/2);
				tmp.setStyle(kal.build());
			}
			Vector stageVrs = new Vector();    
			stageVrs.addElement(stageNumber);
			stageVrs.addElement(GameStore.currentIndex+1+"");
			
			stage= new TextComponent(stageVrs,TextComponent.getTextWidth(stageNumber+(GameStore.currentIndex+1),itmBuilder.build()),TextComponent.lineHeight(itmBuilder.build()),2,itmBuilder.build(),null,"moverecord",false,false,lblVrs);
			stage.setTransparent(true);
			

		}catch(Exception e){
			gameHost.setPage(errorLog);
			String str= new String("-----> 1004: "+e);
			errorLog.add(new TextComponent(str));
			return;
		}
		
	try{
		tmp.addChild(stageSeparator);
		tmp.setAlignment(2);
		 
		layer.add(tmp);
		
		
		// Adds a left spacer to both pages so the grid plus one extra exit column sits centred.
		// For example, width 176, 6 columns and tileWidth 20 give (176 - 140) / 2 = 18.
		if(Page.getWidth()<=208){
			 vline= new ItemGroup();
			 vline.setMinSize((Page.getWidth()-(LayoutMetrics.columns*LayoutMetrics.tileWidth+LayoutMetrics.tileWidth))/2,1);
			 vline.setTransparent(true);
			 layer.add(vline);
			 screen.add(vline);
		}else if(Page.getWidth()>240 && Page.getWidth()<=320){
			 vline= new ItemGroup();
			 vline.setMinSize((Page.getWidth()-LayoutMetrics.tileWidth*LayoutMetrics.columns-LayoutMetrics.tileWidth/2)+1,1);
			 vline.setTransparent(true);
			 layer.add(vline);
			 screen.add(vline);
			 
		}
	}catch(Exception e){
		gameHost.setPage(errorLog);
		String str= new String("-----> 1005: "+e);
		errorLog.add(new TextComponent(str));
		return;
	}
	
	ItemGroup tileGroup;
	ItemGroup alleyGroup;
	
	try{
		// Both groups are 4 wider than the tiles so the last-column cells fit with the group
		// style.
		tileGroup = new ItemGroup(LayoutMetrics.tileWidth*LayoutMetrics.columns+4,LayoutMetrics.tileHeight*LayoutMetrics.rows,0,null,null, "");
		
		alleyGroup = new ItemGroup(LayoutMetrics.tileWidth*LayoutMetrics.columns+4,LayoutMetrics.tileHeight*LayoutMetrics.rows,0,null,null, "");
		
		alleyGroup.setTransparent(true);
		
		for (int rowIndex = 0; rowIndex < occupancy.length; rowIndex++) {
        	for (int colIndex = 0; colIndex < occupancy[rowIndex].length; colIndex++) {
        		ItemGroup cell =
        				new ItemGroup();
        		ItemGroup alleyCell =
        				new ItemGroup();
        		alleyCell.setTransparent(true);
            	cell.setStyle(this.buildStyle());
            	cell.setMinSize(LayoutMetrics.tileWidth, LayoutMetrics.tileHeight);
            	alleyCell.setMinSize(LayoutMetrics.tileWidth, LayoutMetrics.tileHeight);
            	// The last cell of each row gets a different alignment value from the others, for
            	// both the tile and the alley cell.
            	if(colIndex == occupancy[rowIndex].length-1){	// Last column
            		cell.setAlignment(2);
            		alleyCell.setAlignment(3);
            	}else{
            		alleyCell.setAlignment(1);
            	}
            	tiles[rowIndex][colIndex] = cell;
            	alleySprites[rowIndex][colIndex] = alleyCell;
            	// Clearing each cell here means occupancy only reflects cars placed below in this
            	// rebuild.
            	occupancy[rowIndex][colIndex] = 0;
            	// Empty cells keep the "[col][row]ALLEY" form, which onStatus ignores when a car
            	// is picked.
            	alleyCell.setName("["+colIndex+"]["+rowIndex+"]"+"ALLEY");
        		tileGroup.addChild(cell);
        		alleyGroup.addChild(alleyCell);
        	}
        }
	}catch(Exception e){
		gameHost.setPage(errorLog);
		String str= new String("-----> 1006: "+e);
		errorLog.add(new TextComponent(str));
		return;
	}
	
	// Value 10 sets the alley cells' event flags for normal play; stageComplete and the games
	// picker switch them to 0.
	this.highlightAlleys(10);
		
	try{
		// Cars start at index 2. A car reaching past the grid throws, which is caught below. A car
		// of length 0 adds nothing, which is how the exit animation removes the leaving car.
		for(int i=0;i< cars.size()-2;i++){
			MapTile tmpTyle;
			tmpTyle= (MapTile)cars.get(i+2);

			// Mark the status of each cell (Free or taken By x)

			for(int j=0;j<tmpTyle.length;j++){
				// Direction 0 spreads the car down the rows from tileWidth; direction 1 spreads it
				// across the columns from tileY.
				if(tmpTyle.direction == '\0'){
					occupancy[tmpTyle.tileWidth+j][tmpTyle.tileY] = tmpTyle.tileX;
					alleySprites[tmpTyle.tileWidth+j][tmpTyle.tileY].addChild(buildCarSprite(j,tmpTyle.length,tmpTyle.direction,tmpTyle.heading));
					// Occupied cells are named "[col][row]id", and empty cells "[col][row]ALLEY".
					// selectCell and onStatus read the column from the first bracket, the row from
					// the last, and the car id from the text after the last ']'.
					alleySprites[tmpTyle.tileWidth+j][tmpTyle.tileY].setName(
							"["+tmpTyle.tileY+"]["+(tmpTyle.tileWidth+j)+"]"+tmpTyle.tileX);
				}else if(tmpTyle.direction == '\001'){
					occupancy[tmpTyle.tileWidth][tmpTyle.tileY+j] = tmpTyle.tileX;
					alleySprites[tmpTyle.tileWidth][tmpTyle.tileY+j].addChild(buildCarSprite(j,tmpTyle.length,tmpTyle.direction,tmpTyle.heading));
					alleySprites[tmpTyle.tileWidth][tmpTyle.tileY+j].setName(
							"["+(tmpTyle.tileY+j)+"]["+tmpTyle.tileWidth+"]"+tmpTyle.tileX);
				}
				// currentIndex is only set inside the cell loop, so a kind-1 car of length 0
				// leaves the previous value in place.
				if(tmpTyle.kind=='\001'){
					currentIndex=tmpTyle.tileX;
				}
			}
		}
	}catch(Exception e){
		gameHost.setPage(errorLog);
		String str= new String("-----> 1007: "+e);
		errorLog.add(new TextComponent(str));
		return;
	}
	AttributeSet blkStyle;
	blkStyle = new AttributeSet();
	blkStyle.set(17,2);
	blkStyle.set(0,7829879);
	blkStyle.set(15,1);
	blkStyle.set(16, 2);
	tileGroup.setStyle(blkStyle.build());
	alleyGroup.setStyle(blkStyle.build());
	layer.add(tileGroup);
	screen.add(alleyGroup);
	
	ItemGroup exitSecond;
	ImageWidget exitSprite;
	int selectedLevel;
	
	try{
		exitSecond = new ItemGroup();
		stageSeparator= new ItemGroup();
		selectedLevel=0 ;
		if(Page.getWidth()<=208){
			selectedLevel= (Page.getWidth()-(LayoutMetrics.columns*LayoutMetrics.tileWidth+LayoutMetrics.tileWidth))/2;
		}
		
		// Vertical position of the exit cell from the target car's row. For example, row 2 with
		// tileHeight 30, topBarHeight 30, line height 16 and rowHeight 16 gives 2 * 32 + 2 + 30 +
		// 16 + 16 = 128.
		int sts=(((MapTile)(cars.get(currentIndex+1))).tileWidth *(LayoutMetrics.tileHeight+2)+2+LayoutMetrics.topBarHeight+TextComponent.lineHeight(itmBuilder.build())+rowHeight);
		if(Page.getWidth()<=128){
			sts=(((MapTile)(cars.get(currentIndex+1))).tileWidth *(LayoutMetrics.tileHeight+2)+2+TextComponent.lineHeight(itmBuilder.build())+rowHeight);
		}
		
		if(Page.getWidth()>240 && Page.getWidth()<=320){
			selectedLevel= ((Page.getWidth()-LayoutMetrics.tileWidth/2)+2+1);
		}else{	// Large screen
			// Places the exit cell one pixel right of the grid, after the centring margin on
			// narrow screens.
			selectedLevel= selectedLevel+LayoutMetrics.tileWidth*LayoutMetrics.columns+1;
		}
		exitSecond.setAnchor(selectedLevel,sts);
		stageSeparator.setAnchor(selectedLevel,sts);
		exitSecond.setMinSize(LayoutMetrics.tileWidth,LayoutMetrics.tileHeight);
		stageSeparator.setMinSize(LayoutMetrics.tileWidth,LayoutMetrics.tileHeight);
		// Screens wider than 240 and up to 320 use a half-width exit cell raised by one text line
		// plus one.
		if(Page.getWidth()>240 && Page.getWidth()<=320){
			exitSecond.setAnchor(selectedLevel,sts-TextComponent.lineHeight(itmBuilder.build())-1);
			stageSeparator.setAnchor(selectedLevel,sts-TextComponent.lineHeight(itmBuilder.build())-1);
			exitSecond.setMinSize(LayoutMetrics.tileWidth/2,LayoutMetrics.tileHeight);
			stageSeparator.setMinSize(LayoutMetrics.tileWidth/2,LayoutMetrics.tileHeight);
		}
		
		AttributeSet mapStyle= new AttributeSet();
		mapStyle.set(8,((LayoutMetrics.tileHeight-LayoutMetrics.exitArrowHeight)/2)-1);
		mapStyle.set(0,7829879);
		mapStyle.set(2, 0);
		mapStyle.set(17,2);
		exitSecond.setStyle(mapStyle.build());
		exitSprite= new ImageWidget("exit-arrow.png");
		exitSprite.setFocusable(false);
		exitSprite.setTransparent(true);
		exitSecond.addChild(exitSprite);
		layer.add(exitSecond);
		// The local exitSprite is the arrow image and stays on layer; the field gets the
		// transparent placeholder on screen.
		this.exitSprite=stageSeparator;
		screen.add(stageSeparator);
		stageSeparator.setTransparent(true);
	}catch(Exception e){
		gameHost.setPage(errorLog);
		String str= new String("-----> 1008: "+e);
		errorLog.add(new TextComponent(str));
		return;
	}
	
	ContextMenu options;
	try{
		// After the exit starts, the menu keeps only the Options label and the cells get the flags
		// value 0.
		if(stageComplete){
			this.highlightAlleys(0);
			AttributeSet blackOptions;
			blackOptions = new AttributeSet();
			blackOptions.set(2, 6243584);
			blackOptions.set(1, 0xFFFFFF);
			blackOptions.set(4, 0xFFFFFF);
			if(Page.getWidth()<=128){
				blackOptions.set(12, Fonts2.smallSize);
			}
			blackOptions.set(5, 6243584);
			int optionTrim = LayoutMetrics.menuBarHeight;
			if(Page.getWidth()<=128){	// Small screen
				 optionTrim = 0;
			}else{
				blackOptions.set(19,"bottom-tile.png");
				blackOptions.set(21,1);
			}
			
			options= new ContextMenu(new StringValue("Options"),"Menu",blackOptions.build(),optionTrim);
			screen.setMenu(options);
			
			
		}else{
			
			options = this.buildOptionsMenu();  //OptionsMenu
			screen.setMenu(options);
		}
		
		
		blkStyle=new AttributeSet();
		blkStyle.set(2,6243584);
		Attributes tmpStyle= blkStyle.build();
		layer.setStyle(tmpStyle);
		
		if(firstRun){
			firstRun= false;
			
			blkStyle= new AttributeSet();
			blkStyle.set(2,13684687);
			tmpStyle= blkStyle.build();
			tiles[0][0].setStyle(tmpStyle);
			cursorCol=0;
			cursorRow=0;
		}
		
		// Clears the static flag so the saved state is applied only once. With a car held, focus
		// goes to the picked cell as saved offset plus car position; otherwise focus and cursor
		// colour go to the saved cursor cell.
		if(ButtonSpec.pending){
			ButtonSpec.pending= false;

			int selTile;
			
			if(pendingState.hasIcon){
				
				this.highlightCar();
				String requiredOption;
				requiredOption= pendingState.label;
				// The car id is read after the last ']' of the saved key.
				selTile= IntValue.parse(requiredOption.substring(findLast(requiredOption,']')+1,requiredOption.length()));   
				MapTile mapavam= (MapTile)(cars.get(selTile+1));
				int tileY=mapavam.tileY;
				int tileWidth=mapavam.tileWidth;
				screen.setFocus(alleySprites[pendingState.y+tileWidth][pendingState.x+tileY]);
			}else{
				screen.setFocus(alleySprites[pendingState.padY][pendingState.padX]);
				blkStyle= new AttributeSet();
				blkStyle.set(2,13684687);
				tmpStyle= blkStyle.build();
				tiles[pendingState.padY][pendingState.padX].setStyle(tmpStyle);
			}
		}
		
	// Label positions depend on the three width classes, matching the bar and spacer choices made
	// above.
	if(Page.getWidth()>240 && Page.getWidth()<=320){
		moveLabel.setAnchor(10,LayoutMetrics.tileHeight);
		stage.setAnchor(10, LayoutMetrics.tileHeight+(TextComponent.lineHeight(itmBuilder.build()))+TextComponent.lineHeight(itmBuilder.build())/2);
	}else if(Page.getWidth()<=128){
		moveLabel.setAnchor(5,0);
		stage.setAnchor(Page.getWidth()-5-TextComponent.getTextWidth(stageNumber+(GameStore.currentIndex+1),itmBuilder.build()),0);
	}else{
		moveLabel.setAnchor(5,LayoutMetrics.topBarHeight);
		stage.setAnchor(Page.getWidth()-5-TextComponent.getTextWidth(stageNumber+(GameStore.currentIndex+1),itmBuilder.build()),LayoutMetrics.topBarHeight);
		}

	layer.add(moveLabel);
	layer.add(stage);
	}catch(Exception e){
		gameHost.setPage(errorLog);
		String str= new String("-------> 100: "+e);
		errorLog.add(new TextComponent(str));
	}
	}catch(Exception e){
		gameHost.setPage(errorLog);
		String str= new String("-----> 1010: "+e);
		errorLog.add(new TextComponent(str));
	}
	}
	
	/**
	 * Builds the sprite for piece carIndex of a car: front, middle and back images for lengths
	 * over 2, with a "t" prefix, and front and back for shorter cars. Offset attributes 6 and 8
	 * centre the piece across the car's axis and push the front piece toward the cell's end.
	 * carIndex must name a piece the branch handles; otherwise cspr stays null and the call below
	 * throws.
	 */
	private static ItemGroup buildCarSprite(int carIndex,int length,int direction,String carHelm){
		ItemGroup carSprite= new ItemGroup();
		AttributeSet carValues = new AttributeSet();
		ImageWidget cspr=null;
		if(direction == '\0'){
			if(length >2){
				carValues.set(6, (LayoutMetrics.tileWidth-LayoutMetrics.verticalTruckWidth)/2);
				if(carIndex==0){
					carValues.set(8,LayoutMetrics.tileHeight-LayoutMetrics.verticalTruckFrontHeight);
					cspr= new ImageWidget("t"+carHelm+"-front.png");
					cspr.setName("t"+carHelm+"-front.png");
				}else if(carIndex==1){
					cspr= new ImageWidget("t"+carHelm+"-middle.png");
					cspr.setName("t"+carHelm+"-middle.png");
				}else if(carIndex==2){
					cspr= new ImageWidget("t"+carHelm+"-back.png");
					cspr.setName("t"+carHelm+"-back.png");
				}
			}else{
				carValues.set(6, (LayoutMetrics.tileWidth-LayoutMetrics.verticalCarWidth)/2);
				if(carIndex==0){
					carValues.set(8,LayoutMetrics.tileHeight-LayoutMetrics.verticalCarFrontHeight);
					cspr= new ImageWidget(carHelm+"-front.png");
					cspr.setName(carHelm+"-front.png");
				}else if(carIndex==1){
					cspr= new ImageWidget(carHelm+"-back.png");
					cspr.setName(carHelm+"-back.png");
				}
			}
		}else{
			if(length>2){
				carValues.set(8, (LayoutMetrics.tileHeight-LayoutMetrics.horizontalTruckHeight)/2);
				if(carIndex==0){
					carValues.set(6,LayoutMetrics.tileWidth-LayoutMetrics.horizontalTruckFrontWidth);
					cspr= new ImageWidget("t"+carHelm+"-front.png");
					cspr.setName("t"+carHelm+"-front.png");
				}else if(carIndex==1){
					cspr= new ImageWidget("t"+carHelm+"-middle.png");
					cspr.setName("t"+carHelm+"-middle.png");
				}else if(carIndex==2){
					cspr= new ImageWidget("t"+carHelm+"-back.png");
					cspr.setName("t"+carHelm+"-back.png");
				}
			}else{
				// The heading "car" uses its own height and front width, and other two-cell
				// horizontal headings use the shared vehicle sizes.
				if(carHelm.equals("car"))carValues.set(8, (LayoutMetrics.tileHeight-LayoutMetrics.carHeight)/2);
				else carValues.set(8, (LayoutMetrics.tileHeight-LayoutMetrics.horizontalVehicleHeight)/2);
				if(carIndex==0){
					if(carHelm.equals("car"))carValues.set(6,LayoutMetrics.tileWidth-LayoutMetrics.carFrontWidth);
					else carValues.set(6,LayoutMetrics.tileWidth-LayoutMetrics.horizontalVehicleFrontWidth);
					cspr= new ImageWidget(carHelm+"-front.png");
					cspr.setName(carHelm+"-front.png");
				}else if(carIndex==1){
					cspr= new ImageWidget(carHelm+"-back.png");
					cspr.setName(carHelm+"-back.png");
				}
			}
		}
		
		cspr.setFocusable(false);
		cspr.reloadImage(-1);
		cspr.setTransparent(true);
		carSprite.addChild(cspr);
		carSprite.setStyle(carValues.build());
		return carSprite;
	}
	
	/**
	 * Empties every page in the static stack, popups included, so buildBoard can refill layer and
	 * screen without duplicates.
	 */
	private static void hideScreens(){
        for (int i=0; i<screenStack.size(); i++){
            Page s = (Page)screenStack.get(i);
            s.clearItems();
        }
    }
	
	/**
	 * Handles timer ticks. A StageComplete tick slides the target car one column toward the exit,
	 * then shrinks it as it leaves. For example, with 6 columns and a length-2 car at tileY 2,
	 * exitSteps is 5. Ticks move tileY to 3, then 4. The third tick makes tileY 5 and length 1 and
	 * shows the back piece at the exit. The fourth makes tileY 6 and length 0 and shows the front
	 * piece. The fifth opens GameCompleteScreen. A CallForUndo tick moves the undo entry one cell
	 * and rebuilds.
	 */
	public final int onCommand(String e ) {
		if(e.equals("StageComplete")){
			LayoutMetrics.exitSteps--;
			if(LayoutMetrics.exitSteps==0){
				finished=true ;
				GameCompleteScreen tmpScreen = new GameCompleteScreen(gameHost, moveCount);
				gameHost.setTarget(tmpScreen);
				return 15278;
			}
			
			
			MapTile tmpTyle= (MapTile)(cars.get(currentIndex+1));

			// While the car's far end is still inside the grid it only slides; once it touches the
			// edge, each tick also cuts one cell from its length.
			if(tmpTyle.tileY+tmpTyle.length < LayoutMetrics.columns){
				if(!moveRecorded){
					moveRecorded=true;
					moveCount++;
					Vector scores = new Vector();
					String stageString= new String("Moves : ");
					if(Page.getWidth()<=128){					// We Must fit
						stageString= new String("Moves: ");
					}
					scores.addElement(stageString);
					scores.addElement(moveCount+"");
					moveLabel.setText(scores);
				}
				tmpTyle.tileY++;
				this.hideScreens();
				this.buildBoard();
			}else{
				tmpTyle.tileY++;
				tmpTyle.length--;
				cars.set(tmpTyle,currentIndex+1);
				this.hideScreens();
				this.buildBoard();
				exitSprite.addChild(buildCarSprite(1,2,1,tmpTyle.heading));
				// At length 0 the placeholder is emptied and re-anchored with the same formulas as
				// buildBoard, taking the line height from a default style, before the front piece
				// is added.
				if(tmpTyle.length== '\0' ){
					exitSprite.clearItems();
					AttributeSet blkStyle= new AttributeSet();
					int selectedLevel= 0;
					int sts=(((MapTile)(cars.get(currentIndex+1))).tileWidth *(LayoutMetrics.tileHeight+2)+2+LayoutMetrics.topBarHeight+TextComponent.lineHeight(blkStyle.build())+rowHeight);
					if(Page.getWidth()<=128){
						sts=(((MapTile)(cars.get(currentIndex+1))).tileWidth *(LayoutMetrics.tileHeight+2)+2+TextComponent.lineHeight(blkStyle.build())+rowHeight);
					}
					
					if(Page.getWidth()<=208){
						selectedLevel= (Page.getWidth()-(LayoutMetrics.columns*LayoutMetrics.tileWidth+LayoutMetrics.tileWidth))/2;
					}
					if(Page.getWidth()>240 && Page.getWidth()<=320){
						selectedLevel= Page.getWidth()-(LayoutMetrics.tileWidth);
					}else{	// Large screen
						selectedLevel= selectedLevel+LayoutMetrics.tileWidth*LayoutMetrics.columns+1;
					}
					exitSprite.setAnchor(selectedLevel,sts);
					if(Page.getWidth()>240 && Page.getWidth()<=320){
						exitSprite.setAnchor(selectedLevel,sts-TextComponent.lineHeight(blkStyle.build())-1);
						exitSprite.setMinSize(LayoutMetrics.tileWidth,LayoutMetrics.tileHeight);
					}
					exitSprite.addChild(buildCarSprite(0,2,1,tmpTyle.heading));
				}
			}
		}else if(e.equals("CallForUndo")){
			// Each tick shifts the primary tile one cell and writes it back at its id+1 slot, so
			// the rebuild draws it there.
			if(undoDirection=='L'){			// Methods for Left/Right/Up/Down
				undoEntry.primary.tileY--;
				cars.set(undoEntry.primary,undoEntry.primary.tileX+1);
			}else if(undoDirection=='R'){
				undoEntry.primary.tileY++;
				cars.set(undoEntry.primary,undoEntry.primary.tileX+1);
			}else if(undoDirection=='U'){
				undoEntry.primary.tileWidth--;
				cars.set(undoEntry.primary,undoEntry.primary.tileX+1);
			}else if(undoDirection=='D'){
				undoEntry.primary.tileWidth++;
				cars.set(undoEntry.primary,undoEntry.primary.tileX+1);
			}
			this.hideScreens();
			this.buildBoard();
			undoSteps--;
			// On the last tick the cursor lands on the primary tile's position shifted by its
			// speed and phase values, and that cell gets the cursor colour.
			if(undoSteps==0){
				undoing=false ;
				AttributeSet blkStyle= new AttributeSet();
				blkStyle.set(2,13684687);
				Attributes tmpStyle= blkStyle.build();
				cursorCol=undoEntry.primary.tileY + undoEntry.primary.speed;
				cursorRow=undoEntry.primary.tileWidth + undoEntry.primary.phase;
				screen.setFocus(alleySprites[cursorRow][cursorCol]);
				tiles[cursorRow][cursorCol].setStyle(tmpStyle);
			}

		}
		return 15278;	
	}
	
	/**
	 * Index of the last occurrence of chr, or -1; callers add 1, so a key with no ']' is parsed
	 * whole. For example, findLast("[3][2]5", ']') is 5, leaving "5" as the car id.
	 */
	private static int findLast(String str, char chr){
		for(int i=str.length()-1 ; i >=0 ; i-- ){
			if(str.charAt(i) == chr){
				return i ;	
			}
		}	
			return -1;	
	}
	
	/**
	 * Index of the first occurrence of chr, or -1. For "[3][2]5", the first '[' is at 0 and the
	 * first ']' at 2, so the column text is "3".
	 */
	private static int findFirst(String str, char chr){
		for(int i=0 ;i<str.length() ; i++ ){
			if(str.charAt(i) == chr){
				return i ;	
			}
		}	
			return -1;	
	}
	/**
	 * Must run after vehicleSelected has been toggled. On pick-up it snapshots the car with the
	 * current offsets. On drop it pushes a history entry and counts a move only if the car's row
	 * or column changed, carrying the snapshot's speed and phase onto the live entry.
	 */
	private void updateSelectedCar(){
		if(vehicleSelected){
			MapTile selected;
			int carIdx=0;
			carIdx= IntValue.parse(selectedKey.substring(findLast(selectedKey,']')+1,selectedKey.length()));   
			selected= (MapTile)(cars.get(carIdx+1));
			selectedCar= new MapTile(selected.tileX,selected.tileY,selected.tileWidth,selected.direction,selected.kind,selected.length,""+selected.heading,offsetX,offsetY);
			
		}else if(!vehicleSelected){	
			MapTile selected;
			int carIdx=0;
			carIdx=IntValue.parse(selectedKey.substring(findLast(selectedKey,']')+1,selectedKey.length()));   
			selected= (MapTile)(cars.get(carIdx+1));
			if(!(selectedCar.tileY == selected.tileY && selectedCar.tileWidth==selected.tileWidth )){
				selected.speed=selectedCar.speed;
				selected.phase=selectedCar.phase;
				undoHistory.add(new IdleTransition(selectedCar,selected));
				moveCount++;
				Vector lbl = new Vector();
				String stageString= new String("Moves : ");
				if(Page.getWidth()<=128){					// We Must fit
					stageString="Moves: ";
				}
				lbl.addElement(stageString);
				lbl.addElement(moveCount+"");
				moveLabel.setText(lbl);
			}
		}
	}
	
	/**
	 * Moves the cursor to the cell named by key: the first bracket gives the column and the last
	 * the row. The old cell gets the default style, and the new one gets the cursor colour and
	 * focus.
	 */
	private void selectCell(String key){
		AttributeSet blk=new AttributeSet();
		blk.set(2,0);
		tiles[cursorRow][cursorCol].setStyle(buildStyle());
		AttributeSet img=new AttributeSet();
		img.set(2,13684687);
		Attributes cellStyle= img.build();
		int starting=0;
		int ending=0;
		starting= IntValue.parse(key.substring(findFirst(key,'[')+1,findFirst(key,']')));   
		ending= IntValue.parse(key.substring(findLast(key,'[')+1,findLast(key,']')));   
		tiles[ending][starting].setStyle(cellStyle);
		ItemGroup scanSprite;
		scanSprite= alleySprites[ending][starting];
		screen.setFocus(scanSprite);
		cursorCol=starting;
		cursorRow=ending;
		selectedKey= key; 
	}
	
	/**
	 * Command 2 with no car held moves the cursor. Command 8 picks up or drops the car under the
	 * focused cell, except during an undo or the exit and except on empty cells. The board is
	 * rebuilt, focus restored, and updateSelectedCar and highlightCar run in that order, so a drop
	 * is recorded before colours are repainted.
	 */
	public final void onStatus(String key,int command,Widget item,int eventType){
		if(promptPending)return ;
		if(!vehicleSelected && command == 2){
			selectCell(key);
		}else if(command == 8 && !undoing&& !(this.stageComplete)){
			if(key.endsWith("ALLEY"))return;
			vehicleSelected=!vehicleSelected ;
			selectedKey = key;
			MapTile tmpTyle;
			int carIdx=0;
			carIdx= IntValue.parse(selectedKey.substring(findLast(selectedKey,']')+1,selectedKey.length()));   
			tmpTyle= (MapTile)(cars.get(carIdx+1));
			movingCar=tmpTyle;
			if(vehicleSelected){
				highlightColor = 0xE6B800;
			}else{
				highlightColor = 0;
			}
			cars.set(tmpTyle,carIdx+1);
			int starting=0;
			int ending=0;
			starting= IntValue.parse(key.substring(findFirst(key,'[')+1,findFirst(key,']')));   
			ending= IntValue.parse(key.substring(findLast(key,'[')+1,findLast(key,']')));   
			// The offset keeps the picked part in focus as the car moves. For example, a
			// horizontal car at tileY 1 picked at column 3 gives offsetX 2; after one step right
			// focus goes to column 4.
			if(tmpTyle.direction == '\0' ){
				offsetY=ending-tmpTyle.tileWidth;
				offsetX=0;
			}else{
				offsetX=starting- tmpTyle.tileY;
				offsetY=0;
			}
			this.hideScreens();		
			this.buildBoard();
			// The board was rebuilt, so the focus goes to the new cell.
			ItemGroup scanSprite;
			scanSprite= alleySprites[ending][starting];
			screen.setFocus(scanSprite);
			this.updateSelectedCar();
			this.highlightCar();
			// On drop the picked cell gets the cursor colour and becomes the cursor, since
			// highlightCar only paints while a car is held.
			if(!vehicleSelected){
				AttributeSet blk=new AttributeSet();
				Attributes cellStyle=null;
				blk.set(2,13684687);
				cellStyle= blk.build();
				int starting2=0;
				int ending2=0;
				starting2= IntValue.parse(key.substring(findFirst(key,'[')+1,findFirst(key,']')));   
				ending2= IntValue.parse(key.substring(findLast(key,'[')+1,findLast(key,']')));   
				tiles[ending2][starting2].setStyle(cellStyle);
				cursorCol=starting2;
				cursorRow=ending2;
			}
		}
	}
	
	/**
	 * Moves the selected car one cell if the direction fits its axis, the next cell is inside the
	 * grid and occupancy shows it free. For example, a vertical car of length 2 at row 3 with 6
	 * rows may move DOWN only if 3 < 4 and row 5 is free; after that, 4 < 4 fails. Directions
	 * across the car's axis change nothing, but focus and highlight are still refreshed.
	 */
	private void moveCar(String direction){
		MapTile tmpTyle;
		int carIdx=0;
		carIdx= IntValue.parse(selectedKey.substring(findLast(selectedKey,']')+1,selectedKey.length()));   
		tmpTyle= (MapTile)(cars.get(carIdx+1));
		if(tmpTyle.direction == '\0'){
	        if(direction.equals("UP")){
	        	if(tmpTyle.tileWidth>(byte)0 && occupancy[tmpTyle.tileWidth-1][tmpTyle.tileY]==0){
	        		tmpTyle.tileWidth--;
	            	cars.set(tmpTyle,carIdx+1);
	            	this.hideScreens();
	            	this.buildBoard();
	        	}
	        }else if(direction.equals("DOWN")){
	        	if(tmpTyle.tileWidth<LayoutMetrics.rows-tmpTyle.length && occupancy[tmpTyle.tileWidth+tmpTyle.length][tmpTyle.tileY]==0){
	        		tmpTyle.tileWidth++;
	            	cars.set(tmpTyle,carIdx+1);
	            	this.hideScreens();
	            	this.buildBoard();
	        	}
	        }
	    }else if(tmpTyle.direction == '\001'){
	    	if(direction.equals("LEFT")){
	    		if(tmpTyle.tileY>(byte)0 && occupancy[tmpTyle.tileWidth][tmpTyle.tileY-1]==0){
	    			tmpTyle.tileY--;
	    			cars.set(tmpTyle,carIdx+1);
	    			this.hideScreens();
	    			this.buildBoard();
	    		}
	        }else if(direction.equals("RIGHT")){
	        	if(tmpTyle.tileY<LayoutMetrics.columns-tmpTyle.length && occupancy[tmpTyle.tileWidth][tmpTyle.tileY+tmpTyle.length]==0){
	        		tmpTyle.tileY++;
	        		cars.set(tmpTyle,carIdx+1);
	        		this.hideScreens();
	        		this.buildBoard();
	        	}
	        }
	    }
		// Saved for the Menu command, which stores it as the cursor if the user leaves during an
		// undo.
		carRow=offsetY +tmpTyle.tileWidth;
		carCol=offsetX + tmpTyle.tileY ;
		ItemGroup scanSprite;
		scanSprite= alleySprites[offsetY +tmpTyle.tileWidth][offsetX + tmpTyle.tileY];
		screen.setFocus(scanSprite);
		this.highlightCar();
	}

	public final int getStatus() {
		return 15278;
	}
	
	/**
	 * Paints the background cell under each part of the held car with highlightColor; does nothing
	 * when no car is held.
	 */
	private void highlightCar(){
		if(vehicleSelected){
			AttributeSet blk=new AttributeSet();
			blk.set(2,highlightColor);
			for(int j=0;j<movingCar.length;j++){
				if(movingCar.direction == '\0'){
					tiles[movingCar.tileWidth+j][movingCar.tileY].setStyle(blk.build());
				}else{
					tiles[movingCar.tileWidth][movingCar.tileY+j].setStyle(blk.build());
				}
			}
		}
	}

	/**
	 * Handles command strings. Select and Cancel answer the level picker; Yes and No answer the
	 * download prompt. Undo, Reset, Games and Menu come from the board's menu.
	 */
	public final void onError(String cmd) {
		if(gamesOpen){
			if(cmd.equals("Select")){
				gamesOpen=false;
				GameStore.currentIndex=gamesMenu.currentIndex ;
				GameScreen gameScreen = new GameScreen(gameHost,1);
				gameHost.setTarget(gameScreen);
				return;
				
			}else if(cmd.equals("Cancel")){
				gamesOpen=false;
				this.highlightAlleys(10);
				screenStack.remove(screenStack.size()-1);
				screen.setMenu(buildOptionsMenu());
				gameHost.setPages(screenStack);
				return;
			}
		}else{
			// Sends the same request as mode 3 in the constructor; the reply arrives in onMessage.
			if(cmd.equals("Yes")){			
				ItemList levelMeta;
				levelMeta = new ItemList();
				levelMeta.add(new IntValue(2) );
				levelMeta.add(new IntValue(levelCount - bundledCount) );
				levelMeta.add(new IntValue(LayoutMetrics.levelsPerRequest) );
				dispatch(gameHost, "", "SendLevels", levelMeta, false, null);
				promptPending=false ;
				return ;
			}else if(cmd.equals("No")){
				// With promptPending cleared, reset takes its fresh-game branch and builds the
				// board from the reloaded level.
				GameStore tmp2= new GameStore();
				ItemList lvls= tmp2.getCurrentLevel(gameHost);
				cars=lvls;
				promptPending=false;
				this.reset();
				return ;
			}else  if(cmd.equals("Undo")){
				// Ignored while an undo or the exit is running, since both set undoing.
				if(!undoing){
					
					// cars is stored and read back into savedState below, so the state saved for
					// Menu is the one from before the undo moves anything.
					gameHost.saveData("ForPauseBwUndo",cars);
					
					// Drops a held car first, so a pending move is recorded in the history before
					// the newest entry is taken.
					if(vehicleSelected){
						vehicleSelected=false;
						MapTile tmpTyle;
						int carIdx=0;
						carIdx= IntValue.parse(selectedKey.substring(findLast(selectedKey,']')+1,selectedKey.length()));   
						tmpTyle= (MapTile)(cars.get(carIdx+1));
						cars.set(tmpTyle,carIdx+1);
						this.hideScreens();
						this.buildBoard();
						this.updateSelectedCar();
					}	
					if(undoHistory.size()>0){
						MapTile secondTile= ((IdleTransition)undoHistory.get(undoHistory.size()-1)).secondary;
						MapTile t1= new MapTile(secondTile.tileX,secondTile.tileY,secondTile.tileWidth,secondTile.direction,secondTile.kind,secondTile.length,secondTile.heading,secondTile.speed,secondTile.phase); 
						secondTile= ((IdleTransition)undoHistory.get(undoHistory.size()-1)).primary;
						MapTile t2= new MapTile(secondTile.tileX,secondTile.tileY,secondTile.tileWidth,secondTile.direction,secondTile.kind,secondTile.length,secondTile.heading,secondTile.speed,secondTile.phase); 
						
						savedUndo = new IdleTransition(t1,t2);

						t1= new MapTile(selectedCar.tileX,selectedCar.tileY,selectedCar.tileWidth,selectedCar.direction,selectedCar.kind,selectedCar.length,selectedCar.heading,selectedCar.speed,selectedCar.phase); 
						t2= new MapTile(movingCar.tileX,movingCar.tileY,movingCar.tileWidth,movingCar.direction,movingCar.kind,movingCar.length,movingCar.heading,movingCar.speed,movingCar.phase);
						
						savedState = new ButtonSpec(t1,t2,new String(selectedKey),vehicleSelected, moveCount, (ItemList)gameHost.loadString("ForPauseBwUndo"), firstRun, offsetX, offsetY, undoHistory, cursorCol, cursorRow, highlightColor);
						undoing=true ;
						undoEntry = (IdleTransition)  undoHistory.get(undoHistory.size()-1);
						// The direction comes from comparing the entry's two tiles along the car's
						// axis. For example, a horizontal car with secondary tileY 1 and primary
						// tileY 3 gives L and 2 steps, so the ticks move the primary to 2, then 1.
						if(undoEntry.secondary.direction == (char)1){
							if(undoEntry.secondary.tileY<undoEntry.primary.tileY){
								undoDirection = 'L';
								undoSteps=undoEntry.primary.tileY - undoEntry.secondary.tileY;
								forward(gameHost,"CallForUndo",500,undoSteps,false);
							}else if(undoEntry.secondary.tileY>undoEntry.primary.tileY){
								undoDirection = 'R';
								undoSteps=undoEntry.secondary.tileY - undoEntry.primary.tileY;
								forward(gameHost,"CallForUndo",500,undoSteps,false);
							}
						}else if(undoEntry.secondary.direction == '\0'){
							if(undoEntry.secondary.tileWidth<undoEntry.primary.tileWidth){
								undoDirection = 'U';
								undoSteps=undoEntry.primary.tileWidth - undoEntry.secondary.tileWidth;
								forward(gameHost,"CallForUndo",500,undoSteps,false);					
							}else if(undoEntry.secondary.tileWidth>undoEntry.primary.tileWidth){
								undoDirection = 'D';
								undoSteps=undoEntry.secondary.tileWidth - undoEntry.primary.tileWidth;
								forward(gameHost,"CallForUndo",500,undoSteps,false);
							}
						}
						
						// Remove one move
						moveCount--;
						Vector lbl = new Vector();
						String stageString= new String("Moves : ");
						if(Page.getWidth()<=128){					// We Must fit
							stageString="Moves: ";
						}
						lbl.addElement(stageString);
						lbl.addElement(moveCount+"");
						moveLabel.setText(lbl);
						
						// The entry leaves the history at once; savedUndo keeps a rebuilt copy for
						// the Menu command.
						undoHistory.remove(undoHistory.size()-1);
						return ;
					}else{
						// With nothing to undo, only the cursor colour and focus are restored.
						AttributeSet blk= new AttributeSet();
						blk.set(2,13684687);
						Attributes tmpStyle = blk.build();
						ItemGroup secondScan;
						secondScan= alleySprites[cursorRow][cursorCol];			
						screen.setFocus(secondScan);
						tiles[cursorRow][cursorCol].setStyle(tmpStyle);
						return ;
					}
				}
				
			}else if(cmd.equals("Reset")){
				
								
				// Mode 2 skips the download prompt and starts the current level again with a new
				// history.
				GameScreen newGameScreen= new GameScreen(gameHost,2);
				
				gameHost.setTarget(newGameScreen);	
				return ;
				
			}else if(cmd.equals("Games")){
	
				// The picker page goes on top of the board, and the page beneath gets the bare bar
				// while alley cells get the flags value 0.
				gamesMenu= new GameSelectScreen(gameHost);
				gamesOpen=true;
				this.highlightAlleys(0);
				((Page)screenStack.get(screenStack.size()-1)).setMenu(this.buildBottomBar());
				screenStack.add(gamesMenu.screen );
				gameHost.setPages(screenStack);	
				return ;
				
				
			}else if(cmd.equals("Menu") && !stageComplete){  // MainMenu screen
				ButtonSpec.pending=true ;
				// During an undo the entry taken off is pushed back, so the next board can run it
				// again, and the last moveCar cell becomes the cursor.
				if(undoing){
					undoHistory.add(savedUndo);
					savedState.border= undoHistory;
					savedState.padX= carCol;
					savedState.padY=carRow;
					pendingState = savedState;
				}else{
					pendingState = new ButtonSpec(selectedCar,movingCar,selectedKey,vehicleSelected, moveCount, cars, firstRun, offsetX, offsetY, undoHistory, cursorCol, cursorRow, highlightColor);
				}	
			
				MainMenuScreen selectMenu = new MainMenuScreen(gameHost,1);
				gameHost.setTarget(selectMenu);
				
			}
		}
	
	}
	
	/**
	 * Bar with no commands, set under popup pages; its height is 0 on screens 128 wide or less.
	 */
	private static ContextMenu buildBottomBar(){
		AttributeSet fetchBar;
		fetchBar= new AttributeSet();
		int bottomBar = LayoutMetrics.menuBarHeight;
		Page frame = new Page();
		if(Page.getWidth()<=128){	// Small screen
			bottomBar = 0;
		}
		fetchBar.set(19,"bottom-tile.png");
		fetchBar.set(2,6243584);
		fetchBar.set(21,1);
		
		return new ContextMenu(null,null,fetchBar.build(),bottomBar);
	}
	
	/**
	 * Builds the board's menu; Undo, Reset and Games here match commands handled in onError.
	 * Screens 128 wide or less get the small font, no bar image and height 0.
	 */
	private ContextMenu buildOptionsMenu(){
		ItemList cmds= new ItemList();
		cmds.add(new StringValue("Options"));
		cmds.add(new StringValue("Undo"));
		cmds.add(new StringValue("Reset"));
		cmds.add(new StringValue("Games"));
		ContextMenu bar;
		AttributeSet blackBar;
		blackBar = new AttributeSet();
		blackBar.set(2, 6243584);
		blackBar.set(1, 0xFFFFFF);
		blackBar.set(4, 0xFFFFFF);
		if(Page.getWidth()<=128){
			blackBar.set(12, Fonts2.smallSize);
		}
		blackBar.set(5, 11108891);
		int optionTrim = LayoutMetrics.menuBarHeight;
		if(Page.getWidth()<=128){	// Small screen
			 optionTrim = 0;
		}else{
			blackBar.set(19,"bottom-tile.png");
			blackBar.set(21,1);
		}
		
		bar= new ContextMenu(cmds,"Menu",blackBar.build(),optionTrim);
		AttributeSet nrml;
		nrml= new AttributeSet();
		nrml.set(0,11108891);
		nrml.set(17,1);
		nrml.set(2, 6243584);
		nrml.set(5, 2891520);
		nrml.set(1,0xFFFFFF);
		nrml.set(4, 0xFFFFFF);
		bar.setCallback(nrml.build());
		return bar;
	}
	
	/**
	 * Sets the same event flags and the "Select" style name on every alley cell; buildBoard must
	 * have filled alleySprites first.
	 */
	private void highlightAlleys(int v){
		
		for (int rowIndex = 0; rowIndex < occupancy.length; rowIndex++) {
        	for (int colIndex = 0; colIndex < occupancy[rowIndex].length; colIndex++) {
        		this.alleySprites[rowIndex][colIndex].setEventFlags(v);
        		this.alleySprites[rowIndex][colIndex].setStyleName("Select");
        	}	
        }
	}
	
	/**
	 * Routes a key to the first handler that applies: a lock or prompt ignores it, and a popup is
	 * dismissed by any key. Then come the level picker, the finished board, car movement with the
	 * exit check, and cursor movement. Each action has a raw key code and a mapped value, and
	 * either one triggers it.
	 */
	public final int onKey(int keyCode){
		if(inputLocked)return 15278;
		if(promptPending)return 15278;
		
		// Any key dismisses the error or ready page; with the flag cleared, reset rebuilds a fresh
		// board from the current level.
		if(needsDownload){
			needsDownload=false;
			GameStore renderer= new GameStore();
			ItemList lvls= renderer.getCurrentLevel(gameHost) ;
			cars=lvls;
			this.reset();
			return 15278;
		}else if(levelsReady){
			levelsReady=false;
			GameStore renderer= new GameStore();
			ItemList lvls= renderer.getCurrentLevel(gameHost) ;
			cars=lvls;
			this.reset();
			return 15278;
		}
		
				
		
		if(gamesOpen){
			int userAction = KeyMap.mapKeyToDigit(3,keyCode,1);
    		// Previous and next wrap around: from the first level, previous goes to levelCount-1,
    		// and from the last, next goes to 0.
    		if(((keyCode == 0xC9 || keyCode == 0x130 || userAction==52) && gamesMenu.currentIndex>=0)){
    			if(gamesMenu.currentIndex==0){
    				gamesMenu.currentIndex=levelCount-1;
    	    			gamesMenu.setCurrentGame(levelCount-1);
    			}else{
    				int index=gamesMenu.currentIndex;
    				index--;
    	    			gamesMenu.setCurrentGame(index);
    			}
    			
    			return 15278;
    			
        	}else if(keyCode==0xCA|| keyCode==0x132 || userAction==54){
        		
        		if(gamesMenu.currentIndex==levelCount-1){
        			gamesMenu.currentIndex=0;
        			gamesMenu.setCurrentGame(0);
        		}else {
        			int index=gamesMenu.currentIndex;
        			index++;
        			gamesMenu.setCurrentGame(index);
        		}

        		
        		return 15278;
        		
        	}else if(keyCode == 0xCD || keyCode == 0x131 || userAction==53){
				gamesOpen=false;
				GameStore.currentIndex=gamesMenu.currentIndex;
				GameScreen gameScreen = new GameScreen(gameHost,1);
				gameHost.setTarget(gameScreen);
				return 15278 ;
			}
			return 15278;
		}else if(finished){		// Current game finished
			GameScreen gameScreen = new GameScreen(gameHost,1);
			gameHost.setTarget(gameScreen);
			return 15278 ;
		} else if(vehicleSelected && !stageComplete){
			int userAction = KeyMap.mapKeyToDigit(3,keyCode,1);
			if( keyCode == 0xC9 || keyCode == 0x130 || userAction==52){
				this.moveCar("LEFT");
			}else if(keyCode == 0xCA || keyCode == 0x132 || userAction==54){
				this.moveCar("RIGHT");
			}else if(keyCode == 0xCB || keyCode == 0x12E || userAction==50){
				this.moveCar("UP");
			}else if(keyCode == 0xCC || keyCode == 0x134 || userAction==56){
				this.moveCar("DOWN");
			}else{
				// Keys outside the four directions return this value without moving anything.
				return -23891;
			}
			MapTile t;
			t= (MapTile)(cars.get(currentIndex+1));
			
			// The exit opens when every cell from just past the target car's far end to the last
			// column of its row is free in the freshly rebuilt occupancy.
			boolean canMove = true;
			for(int i=t.tileY+t.length;i<LayoutMetrics.columns;i++){
				if(occupancy[t.tileWidth][i]!=0){
					canMove=false;
					break;
				}
			}
			
			if(canMove){  // Make the car exit
				stageComplete=true ;
				// Tick count for the exit: cells left to the edge plus 3, one per shrinking step
				// and one to finish. onCommand counts exitSteps down to 0.
				LayoutMetrics.exitSteps=LayoutMetrics.columns-t.tileY - t.length+3;
				forward(gameHost,"StageComplete",500,LayoutMetrics.columns-t.tileY - t.length+2+1, false);
				moveCount++;
				Vector lbl = new Vector();
				String stageString= new String("Moves : ");
				if(Page.getWidth()<=128){					// We Must fit
					stageString="Moves: ";
				}
				lbl.addElement(stageString);
				lbl.addElement(moveCount+"");
				moveLabel.setText(lbl);
				// Setting undoing here keeps onStatus and Undo from starting a new selection or
				// undo while the exit animation runs.
				undoing=true ;
			}
			return 15278;
		}else if(!vehicleSelected){
			int cmd= KeyMap.mapKeyToDigit(3,keyCode,1);
			if( keyCode == 0x130 || cmd==52 ){
				// Moves focus on the interactive page, then makes the newly focused cell the
				// cursor from its name.
				screen.currentPage.moveFocus(screen.currentPage.cursorRow-1,screen.currentPage.cursorColumn,-10000);
				selectCell(screen.getFocus().getName());
			}else if(keyCode == 0x132 || cmd == 54){
				screen.currentPage.moveFocus(screen.currentPage.cursorRow+1,screen.currentPage.cursorColumn,-10000);
				selectCell(screen.getFocus().getName());				
			}else if(keyCode == 0x12E || cmd == 50){
				screen.currentPage.moveFocus(screen.currentPage.cursorRow,screen.currentPage.cursorColumn-1,-10000);
				selectCell(screen.getFocus().getName());				
			}else if(keyCode == 0x134 || cmd == 56){
				screen.currentPage.moveFocus(screen.currentPage.cursorRow,screen.currentPage.cursorColumn+1,-10000);
				selectCell(screen.getFocus().getName());	
			}else return -23891;
			return 15278;
		}else  return -23891;
	}

	/**
	 * A positive code means the payload is a list of levels. Each level keeps its first two
	 * values, and each later row of seven values becomes a MapTile stored through GameStore. Then
	 * levelCount is refreshed and reset shows the ready page. Any other code sets needsDownload
	 * and shows the network error page.
	 */
	public final int onMessage(Request store) {
	
		if(store.getCode()>0){
			ItemList levelData;
			levelData=(ItemList)store.getPayload();
			// MainScreen.loadedGames is set to the number of levels in this reply.
			MainScreen.loadedGames=levelData.size();
		
			for(int i=0 ;i<levelData.size();i++){
				ItemList level = (ItemList)levelData.get(i);
				ItemList level2= new ItemList();
				level2.add((IntValue)level.get(0));
				level2.add((IntValue)level.get(1));
				for(int j=2 ;j<level.size();j++){
					ItemList row= (ItemList)level.get(j);
					int tmpX=((IntValue)row.get(0)).value() ;
					int tmpY=((IntValue)row.get(1)).value() ;
					int tmpWidth=((IntValue)row.get(2)).value() ;
					int tmpDir=((IntValue)row.get(3)).value() ;
					int tmpKind=((IntValue)row.get(4)).value() ;
					int tmpLength=((IntValue)row.get(5)).value() ;
					String tmpHelm=((StringValue)row.get(6)).toString() ;
					
					// The last two arguments are 0, so stored levels start with no offsets.
					level2.add(new MapTile(tmpX,tmpY,tmpWidth,tmpDir,tmpKind,tmpLength,tmpHelm,0,0));
				}
				
				GameStore tmp= new GameStore();
				tmp.storeGameMaps(gameHost,level2);
			}
			// Re-read after storing so the picker and the next request see the new total.
			levelCount= ((ItemList)gameHost.loadString("GameMaps")).size();
			
		levelsReady= true;
		this.reset();
		return 15278;
		}else{
			needsDownload= true;
			this.reset();
			return -23891;
		}
	}	


	
}// Class ends

package tallafen;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.resource.serial.ItemList;

// Menu Screen Class
public final class MenuScreen extends BaseHandler {
		
		// Reference to Game Engine Object
		private GameScreen game = null;
		private AppScreen resources = null;

		// Main Menu Items Array
		ItemList menuItems;

		// Menu Item Reference
	    ItemGroup firstItem;
	    ItemGroup secondItem;
	    ItemGroup thirdItem;

		// Menu Layout
		Page menuLayout;



		public MenuScreen(GameScreen canvas) {

			// Store Game Canvas
			game = canvas;

			// Place Resources Pointer
			resources = GameScreen.resourceCache;

		}

		public void onStatus(String commandName, int buttonNumber, Widget container, int state) {
			
			// Always builds a new play screen and makes it current, so the call above it has no
			// effect on what is shown.
			if (commandName.equals("Continue")) {
				
				if( game.gameStarted ){	
					game.getPlayState();	
				}

				// Also Reset the Pause Flag
				game.paused = false;
				SnakeScreen screen2show = new SnakeScreen( game );
				resources.setTarget( screen2show );

				// Keep it as the Play State
				game.playState = screen2show;

			}

		}

		public int onKey(int code) {

			// Code 101 fires the focused item; this needs menuLayout to be set first.
			if (code == 101) {
				// Fire the focused item
				onStatus(menuLayout.getFocus().getName(), 8, menuLayout.getFocus(), 0);
				return 15278;
			}
			return -23891;

		}

		// Set Menu
		public void reset(){
			resources.setPages( menuItems );
		}


	}

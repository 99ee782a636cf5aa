package tallafen;

import com.weltalin.mitr.j2me.cache.BaseHandler;
import com.weltalin.mitr.j2me.cache.Screen;
import com.weltalin.mitr.j2me.grid.Canvas2;
import com.weltalin.mitr.j2me.popup.Event;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.cache.value.ArrayValue;

// Menu Screen Class
public final class MenuScreen extends BaseHandler {
		
		// Reference to Game Engine Object
		private GameScreen game = null;
		private Screen resources = null;

		// Main Menu Items Array
		ArrayValue menuItems;

		// Menu Item Reference
	    Event firstItem;
	    Event secondItem;
	    Event thirdItem;

		// Menu Layout
		Canvas2 menuLayout;



		public MenuScreen(GameScreen canvas) {

			// Store Game Canvas
			game = canvas;

			// Place Resources Pointer
			resources = GameScreen.resourceCache;

		}

		public void onEvent(String commandName, int buttonNumber, Widget container, int state) {
			
			// Always builds a new play screen and makes it current, so the call above it has no
			// effect on what is shown.
			if (commandName.equals("Continue")) {
				
				if( game.gameStarted ){	
					game.getPlayState();	
				}

				// Also Reset the Pause Flag
				game.paused = false;
				SnakeScreen screen2show = new SnakeScreen( game );
				resources.setCurrent( screen2show );

				// Keep it as the Play State
				game.playState = screen2show;

			}

		}

		public int onInt(int code) {

			// Code 101 fires the focused item; this needs menuLayout to be set first.
			if (code == 101) {
				// Fire the focused item
				onEvent(menuLayout.getFocusedWidget().getName(), 8, menuLayout.getFocusedWidget(), 0);
				return 15278;
			}
			return -23891;

		}

		// Set Menu
		public void onReset(){
			resources.setCurrent( menuItems );
		}


	}

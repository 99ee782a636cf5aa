/*
 * Runs the app's lifecycle for a sender Mobilet. show loads the string resource, refreshes the
 * shared style, creates the splash screen and registers an unload handler, then opens the start
 * page. The other callbacks hand dispatch data to the splash screen and switch the host listener
 * between the splash screen and the unload handler. onRefresh logs and persists. show must run
 * first, because every other method uses the fields it sets.
 */
package misavel;

import com.weltalin.mitr.j2me.core.Mobilet;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.textfield.ItemBase;

public final class MobiStreetApp extends Mobilet {
	private Mobilet m;
	private UnloadHandler unload;
	private SplashScreen splashscreen;
	private ItemList FILE_ONE;
   
   public final void show(Node message, boolean newMsg, Mobilet sender) { 
	m = sender;
	/* Get string file */
	FILE_ONE = (ItemList) m.getRecord("stringfile.txt");
	/* Build global style for splash screen */
	new DefaultSettings();
	/* Initialise splash screen */
	splashscreen = new SplashScreen(m, FILE_ONE);
	/* Add unload listeners */
	unload = new UnloadHandler(m);
	m.setListener(unload);
        
	// log
	m.logMessage("Load:MobiStreet::::MobiStreet app installed............");
    String address = m.translate("MartLeader");
    // When there is no translation for the start page name, it falls back to "stock".
    if(address == null) address = "stock";    
	m.openPage(address, new StringValue(""));
	return;
    }

   public final void onDispatch(ItemGroup overlay, Attributes menuCommands, ItemBase view, String viewName, Request exitCommand) {
      splashscreen.exitCommand = exitCommand;
      splashscreen.overlay = overlay;
      splashscreen.menuCommands = menuCommands;
      return;
   }
   
   public final void onKey(int keyCode) {
      // Stops the PROGRESS command that SplashScreen.build started, clears the page and gives
      // events back to the unload handler.
      splashscreen.host.cancelCommand("PROGRESS");
      splashscreen.view.reset();
      m.setListener(unload);
      return;
    }
    
   public final void onOption(boolean finalized, boolean login) {
      m.setListener(splashscreen);
      splashscreen.build(login);
      return;
   }
   
   public final void onRefresh() {
      m.logMessage("Unload:MobiStreet:::: MobiStreet destroyed");
      m.persist();
      return;
    }
}

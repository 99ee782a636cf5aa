package tallafen;

import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

public final class SnakeMidlet extends AppScreen {

	private AppScreen appHost;
	
	public void initialize(Node callObj, AppScreen hostContext) {
		appHost = hostContext;
		appHost.fullScreen = true;
		new Page();
		
		// init main game
		GameScreen mainMidlet = new GameScreen(hostContext);
		GameScreen.loadImages();

		MainMenuScreen initOptions = mainMidlet.getOptions();
		initOptions.buildMainMenu();
		initOptions.loadHighScores();
		// set main menu screen
		appHost.setTarget(initOptions);
	}
	
	/**
	 * Handles only the moreappser record; others return -23891.
	 */
	public int onEvent(Request record) {
		
		StringValue stringTAG;
		ItemList XMLarray;
		
		if (record.getTag().equals("moreappser")) {
			// A negative kind turns on the advert flag and leaves the session as it is.
			if(record.code < 0) {
				
				MainMenuScreen.showAdvert = true;
				
			} else {
				
				XMLarray = (ItemList) record.getPayload();
				
				if (XMLarray != null && XMLarray.size() > 0) {
					
					//Get tag value from the session manager
					stringTAG = (StringValue) appHost.loadString("TAG");
					String parsedTag = ((StringValue) XMLarray.get(0)).toString();
					
					// check the parsed TAG against the session TAG
					if (!stringTAG.toString().equalsIgnoreCase(
							(((StringValue) XMLarray.get(0)).toString()))) {
						
						// update the moreApp in the session
						ItemList moreApp = (ItemList) XMLarray.get(1);
						if (moreApp != null) {
							appHost.saveData("MOREAPP", moreApp);
						}
						// Update the tag in the session
						appHost.saveData("TAG", new StringValue(parsedTag));
					}				
				}
			}
			return 0x3BAE;
		}
		
		return -23891;
	}
	
}

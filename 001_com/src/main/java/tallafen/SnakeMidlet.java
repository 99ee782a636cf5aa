package tallafen;

import com.weltalin.mitr.j2me.cache.ResourceRecord;
import com.weltalin.mitr.j2me.cache.Screen;
import com.weltalin.mitr.j2me.grid.Canvas2;
import com.weltalin.mitr.j2me.cache.value.AbstractView;
import com.weltalin.mitr.j2me.cache.value.ArrayValue;
import com.weltalin.mitr.j2me.cache.value.StringValue;

public final class SnakeMidlet extends Screen {

	private Screen appHost;
	
	public void initialize(AbstractView callObj, Screen hostContext) {
		appHost = hostContext;
		appHost.setEnabled(true);
		new Canvas2();
		
		// init main game
		GameScreen mainMidlet = new GameScreen(hostContext);
		GameScreen.loadImages();

		MainMenuScreen initOptions = mainMidlet.getOptions();
		initOptions.buildMainMenu();
		initOptions.loadHighScores();
		// set main menu screen
		appHost.setCurrent(initOptions);
	}
	
	/**
	 * Handles only the moreappser record; others return -23891.
	 */
	public int onEvent(ResourceRecord record) {
		
		StringValue stringTAG;
		ArrayValue XMLarray;
		
		if (record.getName().equals("moreappser")) {
			// A negative kind turns on the advert flag and leaves the session as it is.
			if(record.getKind() < 0) {
				
				MainMenuScreen.showAdvert = true;
				
			} else {
				
				XMLarray = (ArrayValue) record.getOwner();
				
				if (XMLarray != null && XMLarray.size() > 0) {
					
					//Get tag value from the session manager
					stringTAG = (StringValue) appHost.findEntry("TAG");
					String parsedTag = ((StringValue) XMLarray.get(0)).toString();
					
					// check the parsed TAG against the session TAG
					if (!stringTAG.toString().equalsIgnoreCase(
							(((StringValue) XMLarray.get(0)).toString()))) {
						
						// update the moreApp in the session
						ArrayValue moreApp = (ArrayValue) XMLarray.get(1);
						if (moreApp != null) {
							appHost.storeEntry("MOREAPP", moreApp);
						}
						// Update the tag in the session
						appHost.storeEntry("TAG", new StringValue(parsedTag));
					}				
				}
			}
			return 0x3BAE;
		}
		
		return -23891;
	}
	
}

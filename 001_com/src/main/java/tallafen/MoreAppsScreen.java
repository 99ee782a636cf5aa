/*
 * Builds a page listing other applications, one focusable hotspot with an icon per entry, taking
 * entries from the session key MOREAPP when present or else from the bundled Moreapp.txt. onKey
 * maps key 101 to choosing the focused entry and key 102 to going back to the main menu screen.
 * onStatus turns a choice into a moreapp event and opens a store address. buildList must run
 * before reset, onKey or onStatus, since they use the page and list it sets.
 */
package tallafen;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.BytesValue;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

public final class MoreAppsScreen extends BaseHandler {

	private GameScreen parentMidlet;
	private Page listLayer;
	private Page rootLayer;
	private ItemList moreAppList;
	private int moreAppCount = 3;	
	private AppScreen appHost;

	private AttributeSet tempSprite;	
	
	public MoreAppsScreen(GameScreen parent){
		parentMidlet = parent;
		appHost = GameScreen.resourceCache;
	}
	
	/**
	 * Builds the list of more applications in the store.
	 */
	public void buildList(Page list) {
		listLayer = list;
		rootLayer = new Page();
		tempSprite = new AttributeSet();

		// set background properties
		tempSprite.set(2, 0x321805);
		rootLayer.setStyle(tempSprite.build());

		// create the sprite to be used as the background for the content area
		tempSprite.set(6, 5);
		tempSprite.set(7, 5);
		tempSprite.set(8, 10);

		// Height is display height minus mazeWidth, gridSize and 6; e.g. 320 - 40 - 20 - 6 = 254.
		ItemGroup contentArea = new ItemGroup(
				-100, Page.getHeight() - ScreenConfig.mazeWidth
				- ScreenConfig2.gridSize - 6, 2, tempSprite.build(), null, null);
		rootLayer.add(contentArea);

		// set background properties of the title area
		tempSprite = new AttributeSet();
		tempSprite.set(2, 0x321805);
		ItemGroup titleArea = new ItemGroup(
				-100, ScreenConfig2.gridSize, 0, tempSprite.build(), null, null);

		tempSprite = new AttributeSet();
		tempSprite.set(19, "more-apps-txt.png");

		ItemGroup titleImage = new ItemGroup(
				-100, ScreenConfig2.gridSize + 5, 2, tempSprite.build(), null,
				null);
		titleImage.setTransparent(true);
		titleArea.addChild(titleImage);

		tempSprite = new AttributeSet();
		tempSprite.set(19, "div-line.png");

		ItemGroup deviderSprite = new ItemGroup(
				-100, 1, 0, tempSprite.build(), null, null);
		deviderSprite.setTransparent(true);
		titleArea.addChild(deviderSprite);
		
		rootLayer.addFirst(titleArea);

		// Check if the more list is already in the session
		if (appHost.loadString("MOREAPP") == null) {
			
			// use the default more list instead of the one in the
			// session
			moreAppList = (ItemList) appHost.loadString("Moreapp.txt");
			moreAppCount = moreAppList.size();
			
		} else {
			moreAppList = (ItemList) appHost.loadString("MOREAPP");
			moreAppCount = moreAppList.size();
		}

		// build an entry for each more application
		for (int i = 0; i < moreAppCount; i++) {
			
			// Each entry holds a name at 0, an image at 1 (a file name in the bundled list, raw
			// bytes in the session copy) and an id at 2 used by onStatus.
			ItemList moreApp = new ItemList();
			moreApp = (ItemList) moreAppList.get(i);

			// creating title label
			tempSprite = new AttributeSet();
			tempSprite.set(20, "focus-ads-big.png");
			// The hotspot's name is the entry index as text, e.g. "2", which onStatus parses back
			// to find the entry.
			ItemGroup hotspot = new ItemGroup(
					-100, ScreenLayout.scoreY,
					3, tempSprite.build(), null,
					"" + i);
			hotspot.padding = 10;
			hotspot.setStyleName("Select");
			hotspot.setTransparent(true);
			contentArea.addChild(hotspot);

			BytesValue itemImage = null;

			// Repeats the session check so the icon source matches the list chosen above.
			if (appHost.loadString("MOREAPP") == null) {
				itemImage = appHost.loadBytes(((StringValue)moreApp
						.get(1)).toString());
			} else {
				itemImage = (BytesValue) moreApp.get(1);
			}

			ImageWidget imageIcon = new ImageWidget(itemImage);
			imageIcon.invalidate(true);
			imageIcon.setTransparent(true);

			// the layer for holding the image
			tempSprite = new AttributeSet();
			// Half the spare room on each axis: (panelWidth - icon width) / 2, e.g. (230 - 50) / 2
			// = 90, and (scoreY - icon height) / 2.
			tempSprite.set(6, (ScreenLayout.panelWidth - imageIcon.getWidth()) / 2);
			tempSprite.set(8,
					(ScreenLayout.scoreY - imageIcon.measureHeight(imageIcon
							.getWidth())) / 2);
			ItemGroup imageIconHolder = new ItemGroup(
					-100, ScreenLayout.scoreY, 0, tempSprite.build(),
					null, "");
			// add the image to the holder layer
			imageIconHolder.addChild(imageIcon);
			imageIconHolder.setTransparent(true);
			// add the holder to the hotspot
			hotspot.addChild(imageIconHolder);
			((StringValue)moreApp.get(0)).toString();

		}
		GameScreen.showConfirmDialog("Select", "Back", "back-bg.png", true,
				true, rootLayer, 0);
	}
	
	/**
	 * Listens to the command events.
	 */
	public int onKey(int key) {

		// Passes the focused hotspot's name, its entry index, to onStatus as a type-8 command.
		if (key == 101) {
			// Sending the focused item id as event
			onStatus(rootLayer.getFocus().getName(), 8, rootLayer.getFocus(), 0);
			return 0x3BAE;
		} else if (key == 102) {
			
			// Restores the page given to buildList and hands control to the parent's main menu
			// screen.
			MainMenuScreen m1 = parentMidlet.getOptions();
			appHost.setPage(listLayer);
			appHost.setTarget(m1);
			return 0x3BAE;
			
		}
		return -23891;
		
	}	
	
	/**
	 * Shows the page built by buildList; rootLayer is null until then.
	 */
	public void reset() {
		appHost.setPage(rootLayer);
	}	
	
	public void onStatus(String cmdText, int cmdType, Widget cmdWidget,
			int fireOrigin) {

		if (cmdType == 8) {
			// Select the current more application
			int pos = IntValue.parse(cmdText);
			ItemList m1 = (ItemList) moreAppList.get(pos);
			// The event data holds the entry name, then the JadID option, or "-1" when that option
			// is absent.
			ItemList seassionData = new ItemList();
			seassionData.add(new StringValue(((StringValue)m1.get(0)).toString()));
			
			String jadID;
			String UrlExtraData;
			if ((jadID = appHost.getOption("JadID")) == null) {
				UrlExtraData = "";
				seassionData.add(new StringValue("-1"));
			} else {
				UrlExtraData = "&JD=" + jadID;
				seassionData.add(new StringValue(jadID));
			}
			this.appHost.postEvent(this.appHost, "moreapp", "moreapp", seassionData);
			String moreAppUrl;
			String URL;
			// Without a MoreAppURL option a fixed default address is opened; otherwise the entry
			// id, user id and any JadID are appended, e.g. base?Id=7&UD=u1&JD=j2.
			if ((moreAppUrl = this.appHost.getOption("MoreAppURL")) == null) {
				URL = "http://store.ovi.com/publisher/SamplePublisher";
			} else {
				URL = moreAppUrl + "?Id="
						+ ((StringValue)m1.get(2)).toString()
						+ "&UD=" + this.appHost.getUserId()
						+ UrlExtraData;
			}
			this.appHost.openUrl(URL);
		}
	}
	
}

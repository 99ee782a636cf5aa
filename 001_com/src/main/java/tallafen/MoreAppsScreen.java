package tallafen;

import com.weltalin.mitr.j2me.cache.BaseHandler;
import com.weltalin.mitr.j2me.cache.Screen;
import com.weltalin.mitr.j2me.grid.Attributes;
import com.weltalin.mitr.j2me.grid.Canvas2;
import com.weltalin.mitr.j2me.popup.Event;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.cache.value.ArrayValue;
import com.weltalin.mitr.j2me.cache.value.ImageResource;
import com.weltalin.mitr.j2me.cache.value.NumberUtil;
import com.weltalin.mitr.j2me.cache.value.StringValue;

/**
 * Lists more apps from the session MOREAPP entry or the bundled Moreapp.txt and opens the store
 * page for the selected one.
 */
public final class MoreAppsScreen extends BaseHandler {

	private GameScreen parentMidlet;
	private Canvas2 listLayer;
	private Canvas2 rootLayer;
	private ArrayValue moreAppList;
	private int moreAppCount = 3;	
	private Screen appHost;

	private Attributes tempSprite;	
	
	public MoreAppsScreen(GameScreen parent){
		parentMidlet = parent;
		appHost = GameScreen.resourceCache;
	}
	
	/**
	 * Builds the list of more applications in the store.
	 */
	public void buildList(Canvas2 list) {
		listLayer = list;
		rootLayer = new Canvas2();
		tempSprite = new Attributes();

		// set background properties
		tempSprite.set(2, 0x321805);
		rootLayer.setBackground(tempSprite.build());

		// create the sprite to be used as the background for the content area
		tempSprite.set(6, 5);
		tempSprite.set(7, 5);
		tempSprite.set(8, 10);

		// Height is the screen height less mazeWidth, gridSize and 6 more pixels.
		Event contentArea = new Event(
				-100, Canvas2.getHeight() - ScreenConfig.mazeWidth
				- ScreenConfig2.gridSize - 6, 2, tempSprite.build(), null, null);
		rootLayer.add(contentArea);

		// set background properties of the title area
		tempSprite = new Attributes();
		tempSprite.set(2, 0x321805);
		Event titleArea = new Event(
				-100, ScreenConfig2.gridSize, 0, tempSprite.build(), null, null);

		tempSprite = new Attributes();
		tempSprite.set(19, "more-apps-txt.png");

		Event titleImage = new Event(
				-100, ScreenConfig2.gridSize + 5, 2, tempSprite.build(), null,
				null);
		titleImage.setEnabled(true);
		titleArea.addChild(titleImage);

		tempSprite = new Attributes();
		tempSprite.set(19, "div-line.png");

		Event deviderSprite = new Event(
				-100, 1, 0, tempSprite.build(), null, null);
		deviderSprite.setEnabled(true);
		titleArea.addChild(deviderSprite);
		
		// Put first so the title sits above the content area already added.
		rootLayer.addFirst(titleArea);

		// Check if the more list is already in the session
		if (appHost.findEntry("MOREAPP") == null) {
			
			// use the default more list instead of the one in the
			// session
			moreAppList = (ArrayValue) appHost.findEntry("Moreapp.txt");
			moreAppCount = moreAppList.size();
			
		} else {
			moreAppList = (ArrayValue) appHost.findEntry("MOREAPP");
			moreAppCount = moreAppList.size();
		}

		// build an entry for each more application
		for (int i = 0; i < moreAppCount; i++) {
			
			ArrayValue moreApp = new ArrayValue();
			moreApp = (ArrayValue) moreAppList.get(i);

			// creating title label
			tempSprite = new Attributes();
			tempSprite.set(20, "focus-ads-big.png");
			Event hotspot = new Event(
					-100, ScreenLayout.scoreY,
					3, tempSprite.build(), null,
					"" + i);
			hotspot.setPadding(10);
			hotspot.setCommand("Select");
			hotspot.setEnabled(true);
			contentArea.addChild(hotspot);

			ImageResource itemImage = null;

			// Bundled entries hold an image name to load; session entries already hold the image
			// resource at index 1.
			if (appHost.findEntry("MOREAPP") == null) {
				itemImage = appHost.loadImage(((StringValue)moreApp
						.get(1)).toString());
			} else {
				itemImage = (ImageResource) moreApp.get(1);
			}

			ImageWidget imageIcon = new ImageWidget(itemImage);
			imageIcon.setTiled(true);
			imageIcon.setEnabled(true);

			// the layer for holding the image
			tempSprite = new Attributes();
			// Left padding that centers the icon across panelWidth.
			tempSprite.set(6, (ScreenLayout.panelWidth - imageIcon.getWidth()) / 2);
			tempSprite.set(8,
					(ScreenLayout.scoreY - imageIcon.getHeightFor(imageIcon
							.getWidth())) / 2);
			Event imageIconHolder = new Event(
					-100, ScreenLayout.scoreY, 0, tempSprite.build(),
					null, "");
			// add the image to the holder layer
			imageIconHolder.addChild(imageIcon);
			imageIconHolder.setEnabled(true);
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
	public int onInt(int key) {

		// 101 selects the focused item; 102 goes back to the main menu and restores the list
		// canvas kept from buildList.
		if (key == 101) {
			// Sending the focused item id as event
			onEvent(rootLayer.getFocused().getTag(), 8, rootLayer.getFocused(), 0);
			return 0x3BAE;
		} else if (key == 102) {
			
			MainMenuScreen m1 = parentMidlet.getOptions();
			appHost.setCanvas(listLayer);
			appHost.setCurrent(m1);
			return 0x3BAE;
			
		}
		// Any other key returns this value instead of 0x3BAE.
		return -23891;
		
	}	
	
	public void onReset() {
		appHost.setCanvas(rootLayer);
	}	
	
	public void onEvent(String cmdText, int cmdType, Widget cmdWidget,
			int fireOrigin) {

		if (cmdType == 8) {
			// Select the current more application
			int pos = NumberUtil.parseInt(cmdText);
			// Each entry holds a name at 0, an image at 1 and a store id at 2.
			ArrayValue m1 = (ArrayValue) moreAppList.get(pos);
			ArrayValue seassionData = new ArrayValue();
			seassionData.add(new StringValue(((StringValue)m1.get(0)).toString()));
			
			String jadID;
			String UrlExtraData;
			// Without a JadID property the session gets "-1" and the URL gets no JD parameter.
			if ((jadID = appHost.getAppProperty("JadID")) == null) {
				UrlExtraData = "";
				seassionData.add(new StringValue("-1"));
			} else {
				UrlExtraData = "&JD=" + jadID;
				seassionData.add(new StringValue(jadID));
			}
			this.appHost.storeRecord("moreapp", "moreapp", seassionData, false, null);
			String moreAppUrl;
			String URL;
			// Without MoreAppURL a fixed publisher page opens and the entry id is left out.
			if ((moreAppUrl = this.appHost.getAppProperty("MoreAppURL")) == null) {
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

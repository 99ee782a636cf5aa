/*
 * Starts the puzzle application and passes persisted data between the store and the screens.
 * initialize must run before onEvent, because onEvent uses the store field it sets. On a store
 * with no "cleared" entry, initialize passes each listed key to saveString once, then records
 * "cleared". It then builds PuzzleGame and makes it the target. onEvent keeps a non-empty
 * ListImages payload under GameConfig.imageListFile.
 */
package torrelor;

import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.Node;

public final class PuzzleApp extends AppScreen
{
	private AppScreen store;
	private PuzzleGame menuScreen;
	public final void initialize(Node data, AppScreen storeApi)
	{
		store = storeApi;
		// The three instances are not kept, so only what their constructors do matters, and it
		// happens before PuzzleGame is built below.
		new GameConfig(store);
		new ScreenTheme();
		new UiStrings(storeApi);

		if (store.loadString("cleared") == null)
		{
			store.saveString(GameConfig.settingsKey);
			store.saveString("4x4_1");
			store.saveString("4x4_2");
			store.saveString("4x4_3");
			store.saveString("3x3_1");
			store.saveString("3x3_2");
			store.saveString("3x3_3");
			store.saveString("MOVES3");
			store.saveString("TIME3");
			store.saveString("MOVES4");
			store.saveString("TIME4");
			store.saveString("ImageNames");
			// Writing "cleared" last means the key list above is handled only on a store that
			// lacks this entry.
			store.saveData("cleared", new IntValue(1));
		}
		menuScreen = new PuzzleGame(store);
		store.setTarget(menuScreen);
	}
	protected final int onEvent(Request response)
	{
		store.logInfo("network response");
		// A negative response code returns at once and writes nothing to the store.
		if (response.code < 0)
			return -23891;
		if (response.getTag().equals("ListImages"))
		{
			store.logInfo("ListImages response");
			ItemList images = (ItemList)response.getPayload();
			// An empty list is not saved, so a list stored by an earlier response stays in place.
			if (images.size() != 0)
			{
				store.logInfo("consumed ListImages response");
				store.saveData(GameConfig.imageListFile, images);
			}
		}
		return 15278;
	}
}

package torrelor;

import com.weltalin.mitr.j2me.a.w;
import com.weltalin.mitr.j2me.a.y;
import com.weltalin.mitr.j2me.a.b.c;
import com.weltalin.mitr.j2me.a.b.h;

public final class PuzzleApp extends w
{
	private w store;
	private PuzzleGame menuScreen;
	public final void a(w storeApi)
	{
		store = storeApi;
		new GameConfig(store);
		new ScreenTheme();
		new UiStrings(storeApi);

		// On first run, the settings, per-grid entries, move and time records and image names are
		// removed once; the "cleared" marker stops this from repeating.
		if (store.b("cleared") == null)
		{
			store.a(GameConfig.settingsKey);
			store.a("4x4_1");
			store.a("4x4_2");
			store.a("4x4_3");
			store.a("3x3_1");
			store.a("3x3_2");
			store.a("3x3_3");
			store.a("MOVES3");
			store.a("TIME3");
			store.a("MOVES4");
			store.a("TIME4");
			store.a("ImageNames");
			store.a("cleared", new h(1));
		}
		menuScreen = new PuzzleGame(store);
		store.a(menuScreen);
	}
	protected final int a(y response)
	{
		store.c("network response");
		// A negative status aborts handling with a distinct return code; an empty ListImages reply
		// leaves the stored image list as it was.
		if (response.d() < 0)
			return -23891;
		if (response.a().equals("ListImages"))
		{
			store.c("ListImages response");
			c images = (c)response.b();
			if (images.b() != 0)
			{
				store.c("consumed ListImages response");
				store.a(GameConfig.imageListFile, images);
			}
		}
		return 15278;
	}
}

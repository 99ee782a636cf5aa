package misavel;

import static com.weltalin.mitr.j2me.midlet.Phone.get;
import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.midlet.Phone;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

import stub.StubServer;

/**
 * MobiStreet as the suite's hold screen (JAD HoldScreen = StartApp = holdscreen, MartLeader =
 * hangman), with the server stand-in (stubs/, started here): Hangman's word request
 * goes through the real platform while MobiStreet shows its wait page.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MobiStreetTest {
	static com.sun.net.httpserver.HttpServer stub;
	static MidletController c;
	static MobiStreetMidlet hold;
	static AppScreen hangman;

	@BeforeClass
	public static void start() throws Exception {
		int port = Phone.freePort();
		stub = StubServer.start(port, null);
		c = Phone.manager(Phone.start("StartApp: holdscreen\nHoldScreen: holdscreen\nMartLeader: hangman\nch: 220\n"
				+ "ServerUrl: http://127.0.0.1:" + port + "\n"));
		// Waits up to about 10 s until hangman is loaded and has a screen; the lookup is assigned
		// inside the condition.
		for (int i = 0; i < 100 && ((hangman = (AppScreen) c.pageManager.mobiletsByName.get("hangman")) == null || hangman.target == null); i++) Thread.sleep(100);
		hold = (MobiStreetMidlet) c.pageManager.mobiletsByName.get("holdscreen");
	}

	@AfterClass
	public static void stop() {
		// stop(0) shuts it without delay; stub is null when start failed before it came up.
		if (stub != null) stub.stop(0);
	}

	/** Hangman's game start with one stored word sends its getWord request. */
	static StreetScene request() throws Exception {
		ItemList l = new ItemList();
		l.add(new StringValue("OWL"));
		hangman.saveData("CURRENT_WORD", l);
		telmetra.HangmanTest.ui(() -> {
			((BaseHandler) hangman.target).onError("New Game");
			assertEquals("the requester's next images are its own", "hangman", AppScreen.currentName);
		});
		return (StreetScene) get(hold, "streetScene");
	}

	/** Job 1: the hold screen loaded its strings, sits idle and opened the MartLeader mobilet. */
	@Test
	public void a_startOpensMartLeader() throws Exception {
		assertNotNull(hold);
		assertTrue(hold.target instanceof ExitScene);
		assertEquals("Cancel", ((ItemList) get(hold, "stringFile")).get(1).toString());
		assertSame("MartLeader opened", hangman, c.pageManager.currentMobilet);
	}

	/** Jobs 2 and 4: the wait page while the request is out, cleared on the reply, the words arrive. */
	@Test
	public void b_holdPageUntilTheReply() throws Exception {
		StreetScene scene = request();
		assertTrue("the requester's group in place of the image", scene.rootLayer.root.children.contains(scene.frameSprite));
		assertSame(scene, hold.target);
		assertSame(hold, c.pageManager.currentMobilet);
		assertTrue("wait text", scene.rootLayer.root.children.size() > 0);
		assertNotNull("cancel soft key", scene.rootLayer.menu);
		// Polls up to about 10 s until the hold screen's target is its exitScene again, refreshing
		// the controller on each round.
		for (int i = 0; i < 100 && hold.target != get(hold, "exitScene"); i++) {
			Thread.sleep(100);
			telmetra.HangmanTest.ui(() -> c.refresh());
		}
		assertTrue("wait page closed", hold.target instanceof ExitScene);
		assertEquals(0, scene.rootLayer.root.children.size());
		// The words can arrive after the wait page closes, so they get their own wait.
		for (int i = 0; i < 50 && ((ItemList) hangman.loadString("CURRENT_WORD")).size() == 0; i++) {
			Thread.sleep(100);
			telmetra.HangmanTest.ui(() -> c.refresh());
		}
		assertTrue("the requester got the words", ((ItemList) hangman.loadString("CURRENT_WORD")).size() > 0);
	}

	/** Job 3: the Cancel soft key cancels the pending request: the requester gets status -8. */
	@Test
	public void c_cancel() throws Exception {
		// a server that takes the connection and never answers keeps the request pending
		ServerSocket silent = new ServerSocket(0);
		String url = c.transport.urlResolver.httpUrl;
		c.transport.urlResolver.httpUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/mItr";
		try {
			StreetScene scene = request();
			Request r = scene.pendingEvent;
			// Gives the request time to connect before it is cancelled.
			Thread.sleep(300);
			telmetra.HangmanTest.ui(() -> {
				// 102 is the right soft key, as in PageTest.
				hold.keyTyped(102);
				// Sends on the command the key queued.
				hold.dispatchCommands();
			});
			for (int i = 0; i < 50 && hold.target != get(hold, "exitScene"); i++) {
				Thread.sleep(100);
				telmetra.HangmanTest.ui(() -> c.refresh());
			}
			assertEquals(-8, r.getCode());
			assertTrue(hold.target instanceof ExitScene);
		} finally {
			c.transport.urlResolver.httpUrl = url;
			// Closed last; until then the silent server holds the connection open.
			silent.close();
		}
	}

	/** Job 5: leaving the opened mobilet brings MobiStreet back idle, and it exits. */
	@Test
	public void d_exitFromIdle() throws Exception {
		telmetra.HangmanTest.ui(() -> ((BaseHandler) hangman.target).onError("Exit"));
		assertNull(c.pageManager.mobiletsByName.get("hangman"));
		assertNull("MobiStreet unloaded too", c.pageManager.mobiletsByName.get("holdscreen"));
	}
}

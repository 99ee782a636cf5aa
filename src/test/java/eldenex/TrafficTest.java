package eldenex;

import static com.weltalin.mitr.j2me.midlet.Phone.find;
import static com.weltalin.mitr.j2me.midlet.Phone.get;
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.midlet.Phone;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

/**
 * Blocked Traffic as the platform starts it (MitrMidlet under MicroEmulator's headless launcher,
 * StartApp=traffic, the server stand-in in this JVM). Keys go through the MIDlet's canvas; its
 * paint hands the timers and replies to the current screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrafficTest {
	/**
	 * Raw codes passed to the canvas's keyPressed and keyReleased. Tests run in name order and
	 * share one started program, each starting from the state the one before left; h runs before i
	 * and j although written after them.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static TrafficApp host;
	static Displayable canvas;
	static int port;

	@BeforeClass
	public static void start() throws Exception {
		MIDlet midlet = Phone.start("StartApp: traffic\ncw: 176\nch: 220\nServerUrl: http://127.0.0.1:" + (port = Phone.startStub()) + "\n");
		// Waits up to about 10 s for the traffic mobilet; if it never opens, host stays null and
		// every test fails.
		for (int i = 0; i < 100 && host == null; i++, Thread.sleep(100))
			host = (TrafficApp) Phone.manager(midlet).getCurrentPage();
		canvas = Display.getDisplay(midlet).getCurrent();
		// showNotify is called as when the canvas is first shown; it is protected on Canvas, hence
		// reflection.
		call("showNotify", null);
	}

	/** Calls a canvas method on the display's event thread, as MicroEmulator calls it, and waits. */
	static void call(final String name, final Object arg) throws Exception {
		// done[0] is null while the call runs, a Throwable on failure and "" on success.
		final Object[] done = new Object[1];
		Display.getDisplay((javax.microedition.midlet.MIDlet) org.microemu.MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
			public void run() {
				try {
					Class c = canvas.getClass();
					// Only no argument, an int (given as Integer) or a Graphics are supported.
					Method m = c.getDeclaredMethod(name, arg == null ? new Class[0] : new Class[] {arg instanceof Integer ? int.class : Graphics.class});
					m.setAccessible(true);
					m.invoke(canvas, arg == null ? new Object[0] : new Object[] {arg});
				} catch (Throwable t) {
					done[0] = t;
				}
				synchronized (done) {
					if (done[0] == null) done[0] = "";
					done.notify();
				}
			}
		});
		// Waits in 5 s slices but keeps waiting until the call ends; there is no overall timeout.
		synchronized (done) {
			while (done[0] == null) done.wait(5000);
		}
		// The canvas's exception becomes the cause, so the test shows what failed inside the call.
		if (done[0] instanceof Throwable) throw new RuntimeException((Throwable) done[0]);
	}

	/** Paints the canvas (which runs due timers and replies) for ms milliseconds. */
	static void run(int ms) throws Exception {
		// t <= ms, so run(0) still paints once; run(1300) paints 27 times with 50 ms sleeps
		// between.
		for (int t = 0; t <= ms; t += 50) {
			call("paint", Image.createImage(176, 220).getGraphics());
			Thread.sleep(50);
		}
	}

	static void keys(int... codes) throws Exception {
		for (int i = 0; i < codes.length; i++) {
			call("keyPressed", new Integer(codes[i]));
			call("keyReleased", new Integer(codes[i]));
			// One paint after each key so its effects and any due timers reach the screen before
			// the next key.
			run(0);
		}
	}

	/** Waits until the current screen is an instance of c. */
	static Object target(Class c) throws Exception {
		// Up to 100 rounds of two paints each before giving up.
		for (int i = 0; i < 100 && !c.isInstance(host.target); i++) run(50);
		assertTrue("target " + host.target, c.isInstance(host.target));
		// One more paint so the new screen has laid out before it is inspected.
		run(0);
		return host.target;
	}

	/** Whether a text widget on the shown pages holds text. */
	static boolean shows(String text) throws Exception {
		ItemList stack = (ItemList) get(host, "pageStack");
		boolean found = find(host.page.getRoot(), text);
		// Pages on pageStack are searched too, since the text may sit on one of them rather than
		// the current page.
		for (int i = 0; stack != null && i < stack.size(); i++) found |= find(((Page) stack.get(i)).getRoot(), text);
		return found;
	}

	static int stat(int level) {
		return ((IntValue) ((ItemList) host.loadString("GameStats")).get(level)).value();
	}

	static MapTile car(GameScreen g, int id) throws Exception {
		// Car ids start one place into the cars list.
		return (MapTile) ((ItemList) get(g, "cars")).get(id + 1);
	}

	static int moves(GameScreen g) throws Exception {
		return ((Integer) get(g, "moveCount")).intValue();
	}

	/** Job 1: the cursor, picking up, sliding and dropping cars; the red car out completes level 1. */
	@Test
	public void a_playALevelToTheExit() throws Exception {
		target(MainMenuScreen.class);
		keys(FIRE);
		GameScreen g = (GameScreen) target(GameScreen.class);
		// blue (3,1) up, green (4,2) down, then the red car to the right and out
		keys(RIGHT, RIGHT, RIGHT, DOWN, FIRE, UP, FIRE);
		assertEquals(0, car(g, 2).tileWidth);
		assertEquals(1, moves(g));
		keys(RIGHT, DOWN, DOWN, FIRE, DOWN, FIRE, LEFT, LEFT, LEFT, UP, FIRE, RIGHT);
		target(GameCompleteScreen.class);
		// Level 1 was solved in 3 moves, its best is stored at index 0, and the store points on to
		// the next level.
		assertTrue(shows("Moves: 3"));
		assertEquals("best moves of level 1", 3, stat(0));
		assertEquals(1, GameStore.currentIndex);
	}

	/** Job 4: after the first level the next game offers more levels; Yes fetches them from the stand-in. */
	@Test
	public void b_fetchMoreLevels() throws Exception {
		// FIRE on the complete screen starts the next game.
		keys(FIRE);
		GameScreen g = (GameScreen) target(GameScreen.class);
		assertTrue(shows("Download more"));
		keys(SOFT_LEFT);
		for (int i = 0; i < 100 && !shows("game(s) loaded"); i++) run(50);
		assertTrue(shows("5 game(s) loaded"));
		// 11 = the 5 fetched on top of the 6 held before; GameStats grows to match.
		assertEquals(11, ((ItemList) host.loadString("GameMaps")).size());
		assertEquals(11, ((ItemList) host.loadString("GameStats")).size());
		keys(FIRE);
		assertFalse(shows("game(s) loaded"));
		Request failed = new Request(10, "traffic");
		// A reply with a failure code is handed straight to the screen, which must show the
		// network error.
		failed.code = -4;
		g.onMessage(failed);
		assertTrue(shows("Network error"));
		keys(FIRE);
		assertFalse(shows("Network error"));
		g.onError("Games");
		keys(LEFT, LEFT);
		assertTrue("Left from 1/11 wraps to the last fetched game", shows("11/11"));
		keys(RIGHT, RIGHT, FIRE); // back to game 2
	}

	/** Job 2: Undo slides the last moved car back, Reset starts the level again. */
	@Test
	public void c_undoAndReset() throws Exception {
		GameScreen g = (GameScreen) target(GameScreen.class);
		// level 2: the orange car (5,2) up
		keys(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, DOWN, DOWN, FIRE, UP, UP, FIRE);
		assertEquals(0, car(g, 4).tileWidth);
		assertEquals(1, moves(g));
		g.onError("Undo");
		// Long enough for the undo slide to finish before positions are checked.
		run(1300);
		assertEquals(2, car(g, 4).tileWidth);
		assertEquals(0, moves(g));
		// The car is picked up and moved again so Reset has a move to throw away.
		keys(FIRE, UP, FIRE);
		g.onError("Reset");
		// Reset puts a new screen in place, so g is fetched again.
		g = (GameScreen) target(GameScreen.class);
		assertEquals(2, car(g, 4).tileWidth);
		assertEquals(0, moves(g));
	}

	/** Job 3: Options>Games lists the games with their best moves and record; Select opens one. */
	@Test
	public void d_pickAGame() throws Exception {
		GameScreen g = (GameScreen) target(GameScreen.class);
		g.onError("Games");
		run(0);
		assertTrue(shows("2/11"));
		keys(LEFT);
		// Level 1's record is the one test a set.
		assertTrue(shows("1/11") && shows("Best Moves:3") && shows("Record:3") && shows("Completed"));
		keys(LEFT);
		assertTrue(shows("11/11") && shows("Yet to be completed"));
		keys(FIRE);
		target(GameScreen.class);
		// currentIndex counts from 0, so game 11 is index 10.
		assertEquals(10, GameStore.currentIndex);
		assertTrue(shows("Game : 11"));
	}

	/** Job 5: the menu keeps the game; Resume brings it back as it was. */
	@Test
	public void e_resumeAfterTheMenu() throws Exception {
		GameScreen g = (GameScreen) target(GameScreen.class);
		keys(DOWN, DOWN, RIGHT, RIGHT, FIRE, DOWN, FIRE);
		assertEquals(1, moves(g));
		keys(SOFT_RIGHT);
		target(MainMenuScreen.class);
		keys(FIRE);
		g = (GameScreen) target(GameScreen.class);
		assertEquals(1, moves(g));
		assertEquals(2, car(g, 2).tileWidth);
	}

	/** Job 6: Help and About, each back to the menu. */
	@Test
	public void f_helpAndAbout() throws Exception {
		keys(SOFT_RIGHT);
		target(MainMenuScreen.class);
		keys(DOWN, DOWN, FIRE);
		target(HelpScreen.class);
		assertTrue(shows("Your goal"));
		keys(SOFT_RIGHT);
		target(MainMenuScreen.class);
		keys(DOWN, FIRE);
		target(AboutScreen.class);
		assertTrue(shows("Blocked Traffic v1.0.0"));
		keys(SOFT_RIGHT);
		target(MainMenuScreen.class);
	}

	/** Job 8: a turn to another height than the JAD's ch shows the flip message; turned back, the menu. */
	@Test
	public void g_flipGuard() throws Exception {
		target(MainMenuScreen.class);
		// the size change the canvas hands on (MainCanvas.sizeChanged)
		host.context.display.setSize(220, 176);
		try {
			assertTrue(shows("not supported"));
		} finally {
			// Restored in finally so later tests keep the JAD's size even if the assertion fails.
			host.context.display.setSize(176, 220);
		}
		assertFalse(shows("not supported"));
	}

	/** The rules: a held car moves only along its axis, and only into free cells. */
	@Test
	public void i_carsMoveOnlyAlongTheirAxisIntoFreeCells() throws Exception {
		// ButtonSpec.pending and GameStore.currentIndex are static and carry over from earlier
		// tests, so both are set before a screen is built by hand.
		ButtonSpec.pending = false;
		GameStore.currentIndex = 0;
		GameScreen g = new GameScreen(host, 2);
		host.setTarget(g);
		target(GameScreen.class);
		g.onStatus("[0][2]1", 8, null, 0);
		g.onKey(203);
		assertEquals(2, car(g, 1).tileWidth);
		g.onKey(202);
		assertEquals(1, car(g, 1).tileY);
		g.onKey(202);
		assertEquals("blocked by the blue car", 1, car(g, 1).tileY);
	}

	/** Job 7: Exit keeps the level; the next start resumes there. */
	@Test
	public void j_exitAndResumeTheLevel() throws Exception {
		// 3 is the level Exit must keep.
		GameStore.currentIndex = 3;
		host.setTarget(new MainMenuScreen(host, 4));
		target(MainMenuScreen.class);
		keys(DOWN, FIRE);
		assertTrue(shows("want to exit?"));
		// Yes ends the program: no paint follows
		call("keyPressed", new Integer(SOFT_LEFT));
		call("keyReleased", new Integer(SOFT_LEFT));
		// Read before any new start, while the store still holds what Exit saved.
		IntValue kept = (IntValue) host.loadString("GameNumber");
		assertEquals(3, kept.value());
		// The next start of the program, on a store that holds what Exit kept (the emulator's record
		// stores last one launch): a mobilet opens Blocked Traffic by name, and it resumes there.
		MidletController next = Phone.manager(Phone.start("StartApp: puzzle\ncw: 176\nch: 220\nServerUrl: http://127.0.0.1:" + port + "\n"));
		// Copied by hand into the new launch's store.
		next.storage.saveResponse("traffic", "GameNumber", kept);
		// Cleared so the value checked below can only have come from the store.
		GameStore.currentIndex = 0;
		next.getCurrentPage().openPage("traffic", null);
		assertTrue(next.getCurrentPage() instanceof TrafficApp);
		assertEquals(3, GameStore.currentIndex);
	}

	/** The fetch-more decision: offered when the cleared count reaches size - 5, then every 5 more. */
	@Test
	public void h_fetchMoreDecision() throws Exception {
		ButtonSpec.pending = false;
		ItemList stats = new ItemList();
		// Five levels cleared (best 4), six not yet (-1).
		for (int i = 0; i < 11; i++) stats.add(new IntValue(i < 5 ? 4 : -1));
		host.saveData("GameStats", stats);
		// 5 cleared is below 11 - 5 = 6: no prompt, and the threshold is stored as 6.
		assertFalse(((Boolean) get(new GameScreen(host, 1), "promptPending")).booleanValue());
		assertEquals(6, ((IntValue) host.loadString("CallServerOn")).value());
		// A sixth cleared level reaches 6: the prompt is due, and the next threshold is 6 + 5 =
		// 11.
		stats.set(new IntValue(4), 5);
		host.saveData("GameStats", stats);
		assertTrue(((Boolean) get(new GameScreen(host, 1), "promptPending")).booleanValue());
		assertEquals(11, ((IntValue) host.loadString("CallServerOn")).value());
	}
}

package tallafen;

import static com.weltalin.mitr.j2me.midlet.Phone.get;
import static com.weltalin.mitr.j2me.midlet.Phone.set;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.MethodSorters;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.midlet.Phone;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

/**
 * Snake as the platform starts it: MitrMidlet under MicroEmulator's headless launcher with
 * StartApp=snake; each job is driven through the handler that is current, the way the page and
 * the timers call it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SnakeTest {

	/**
	 * Each test body is wrapped by the rule that Phone.ON_EVENT_THREAD supplies.
	 */
	@Rule
	public TestRule onEventThread = Phone.ON_EVENT_THREAD;

	/**
	 * Shared app screen; its target field is the handler that is current at any moment.
	 */
	static AppScreen host;
	/**
	 * Main menu captured at start; c2 replaces it after reinitialising the host, because
	 * initialize installs a new target.
	 */
	static MainMenuScreen options;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start("StartApp: snake\nServerUrl: http://127.0.0.1:18080\nJadID: 101\nMoreAppURL: http://127.0.0.1:18080/store\n");
		// Polls up to 100 times at 100 ms, about ten seconds, until resourceCache exists and its
		// target is the main menu. If that never happens, the assert below or the cast on the next
		// line fails.
		for (int i = 0; i < 100 && (GameScreen.resourceCache == null || !(GameScreen.resourceCache.target instanceof MainMenuScreen)); i++) Thread.sleep(100);
		host = GameScreen.resourceCache;
		assertNotNull("snake mobilet started", host);
		options = (MainMenuScreen) host.target;
		// Cleared so that no game thread moves the snake before a test does.
		SnakeScreen.threadRunning = false;
	}

	/**
	 * Re-shows the home page, so each test starts from the menu wherever the last one left off.
	 */
	static MainMenuScreen menu() {
		options.showMainMenu();
		return options;
	}

	/**
	 * Asserts that t is a c and returns it unchanged; the failure message names the actual
	 * handler.
	 */
	static Object get0(Object t, Class c) {
		assertTrue("current handler " + t, c.isInstance(t));
		return t;
	}

	/** PLAY (the legend first, then Continue) and the level timer: a game on its first board. */
	static SnakeScreen newGame() {
		menu().onStatus("PLAY", 8, null, 0);
		// The legend screen is passed only if PLAY actually showed it.
		if (host.target instanceof MenuScreen) ((MenuScreen) host.target).onStatus("Continue", 8, null, 0);
		SnakeScreen s = (SnakeScreen) get0(host.target, SnakeScreen.class);
		// LEVELCHANGE lays out the first board; its return value must be 15278.
		assertEquals(15278, s.onCommand("LEVELCHANGE"));
		stopLoop(s);
		return s;
	}

	/** Ends the game thread so that only the test moves the snake. */
	static void stopLoop(SnakeScreen s) {
		// Clearing the flag first lets the loop see it and end; join then waits up to two seconds
		// for the animator thread.
		SnakeScreen.threadRunning = false;
		try {
			GameLoop loop = (GameLoop) get(s, "animator");
			if (loop != null) loop.join(2000);
		} catch (Exception e) {
			// Reflection failures are rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
		// Cleared after the join, once the loop has ended or two seconds have passed.
		SnakeScreen.movePending = false;
	}

	/** The cell the head enters on the next tick. */
	static int[] ahead(SnakeScreen s) throws Exception {
		// The head is the buffer's last element.
		RingBuffer snake = (RingBuffer) get(s, "snake");
		Block head = snake.get(snake.lastIndex());
		GameScreen b = (GameScreen) get(s, "board");
		// Returns {row, column}: same row, column x+1 wrapped by the board width. For example,
		// with 20 columns, x 19 gives column 0.
		return new int[] {head.y, (head.x + 1) % b.columns};
	}

	static int[][] grid(SnakeScreen s) throws Exception {
		// Indexed as grid[row][column], matching the pair ahead returns.
		return ((GameScreen) get(s, "board")).grid;
	}

	@Test
	public void a_homeMenuOffersTheEntries() throws Exception {
		MainMenuScreen m = menu();
		assertNotNull(host.page.find("PLAY"));
		assertNotNull(host.page.find("HIGHSCORE"));
		// Steps down until EXIT is visible or no down arrow remains, so the loop ends on either
		// condition.
		while (host.page.find("EXIT") == null && host.page.find("ARROWDOWN") != null)
			m.onStatus("ARROWDOWN", 8, host.page.find("ARROWDOWN"), 0);
		assertNotNull(host.page.find("EXIT"));
		while (host.page.find("ARROWUP") != null) m.onStatus("ARROWUP", 8, host.page.find("ARROWUP"), 0);
		assertNotNull(host.page.find("PLAY"));
	}

	@Test
	public void b_playShowsLegendThenBoardWithSnakeAndFood() throws Exception {
		menu().onStatus("PLAY", 8, null, 0);
		assertTrue(host.target instanceof MenuScreen);
		assertNotNull(((MenuScreen) host.target).menuLayout.find("Continue"));
		((MenuScreen) host.target).onStatus("Continue", 8, null, 0);
		SnakeScreen s = (SnakeScreen) host.target;
		s.onCommand("LEVELCHANGE");
		stopLoop(s);
		int body = 0, food = 0;
		int[][] g = grid(s);
		for (int r = 0; r < g.length; r++)
			for (int c = 0; c < g[r].length; c++) {
				// Counts body cells and food cells over the whole board.
				if (g[r][c] == GameConstants.snakeBody) body++;
				if (g[r][c] == GameConstants.stateMain) food++;
			}
		// A fresh board's body length equals ScreenConfig2.speed, with exactly one food cell.
		assertEquals(ScreenConfig2.speed, body);
		assertEquals(1, food);
	}

	@Test
	public void c_steeringTurnsOncePerTickAndNeverReverses() throws Exception {
		SnakeScreen s = newGame();
		set(s, "paused", Boolean.FALSE);
		assertEquals(GameConstants.dirUp, get(s, "direction"));
		s.onKey(201); // back along the axis of travel: ignored
		assertEquals(GameConstants.dirUp, get(s, "direction"));
		set(s, "inputReady", Boolean.TRUE);
		s.onKey(308); // keypad 8 turns
		assertEquals(GameConstants.dirRight, get(s, "direction"));
		// A second turn before the next tick returns -23891 and leaves the direction unchanged.
		assertEquals(-23891, s.onKey(203)); // second turn in the same tick
		assertEquals(GameConstants.dirRight, get(s, "direction"));
	}

	/** Snake started on a 240 wide screen (a fresh program has no lives set): a new game has lives. */
	@Test
	public void c2_aNewGameAtWidth240HasLives() throws Exception {
		// Zero lives and a 240-wide screen are the case under test; the finally block restores
		// 176x220 and reinitialises so later tests see the usual menu.
		ScreenConfig.startLives = 0;
		host.context.display.setSize(240, 320); // the size change the canvas hands on
		try {
			host.initialize(null, host); // as the platform starts the mobilet
			options = (MainMenuScreen) host.target;
			assertTrue(newGame().lives > 0);
		} finally {
			host.context.display.setSize(176, 220);
			host.initialize(null, host);
			options = (MainMenuScreen) host.target;
		}
	}

	@Test
	public void d_foodScoresAndGrowsTheSnake() throws Exception {
		SnakeScreen s = newGame();
		set(s, "paused", Boolean.FALSE);
		RingBuffer snake = (RingBuffer) get(s, "snake");
		int[] a = ahead(s);
		// Puts food straight into the cell ahead, so the next move eats it.
		grid(s)[a[0]][a[1]] = GameConstants.stateMain;
		int length = snake.size();
		s.onCommand("move");
		assertEquals(10, ((Integer) get(s, "score")).intValue()); // combo 1 x 10 on the first level
		s.onCommand("move");
		s.onCommand("move");
		// The body keeps growing over the following moves: at least three cells longer after three
		// moves.
		assertTrue(snake.size() >= length + 3);
	}

	@Test
	public void e_crashWithoutLivesEndsTheGameAndRecordsTheScore() throws Exception {
		SnakeScreen s = newGame();
		set(s, "paused", Boolean.FALSE);
		set(s, "lives", new Integer(1));
		set(s, "score", new Integer(70));
		int[] a = ahead(s);
		// With one life and 70 points, hitting the body ahead must take the last life.
		grid(s)[a[0]][a[1]] = GameConstants.snakeBody; // its own body
		s.onCommand("move");
		assertEquals(1, s.deadFlag);
		assertEquals(0, s.lives);
		// BREAK leaves the dead game for the menu, which records 70 as the top score.
		s.onCommand("BREAK");
		assertTrue("" + host.target + " lives " + s.lives, host.target instanceof MainMenuScreen);
		assertTrue(MainMenuScreen.newHighScore);
		assertEquals(70, ((IntValue) MainMenuScreen.highScores.get(0)).value());
		menu();
		// No RESUME entry and no PAUSE record may survive a game over.
		assertNull("no Resume after a game over", host.page.find("RESUME"));
		assertNull(host.loadString("PAUSE"));
	}

	@Test
	public void f_highScoresKeepTopFiveAndAreStored() throws Exception {
		MainMenuScreen m = menu();
		ItemList t = new ItemList();
		// Seeds 50, 40, 30, 20, 10. Inserting 35 pushes 10 off, giving 50 40 35 30 20 in memory
		// and in the record keyed by HIGHSCORE plus startIndex.
		for (int i = 5; i >= 1; i--) t.add(new IntValue(i * 10));
		MainMenuScreen.highScores = t;
		m.insertScore(35);
		int[] want = {50, 40, 35, 30, 20};
		ItemList stored = (ItemList) host.loadString("HIGHSCORE" + ScreenConfig2.startIndex);
		for (int i = 0; i < 5; i++) {
			assertEquals(want[i], ((IntValue) MainMenuScreen.highScores.get(i)).value());
			assertEquals(want[i], ((IntValue) stored.get(i)).value());
		}
	}

	@Test
	public void g_pauseStoresTheGameAndResumeContinuesIt() throws Exception {
		SnakeScreen s = newGame();
		set(s, "paused", Boolean.FALSE);
		// Set before key 101, as a running game would have it.
		SnakeScreen.threadRunning = true;
		s.onKey(101);
		// The paused game is stored as a nine-item list, and the menu then offers RESUME back to
		// the same SnakeScreen.
		assertEquals(9, ((ItemList) host.loadString("PAUSE")).size());
		MainMenuScreen m = (MainMenuScreen) host.target;
		assertNotNull(host.page.find("RESUME"));
		m.onStatus("RESUME", 8, null, 0);
		assertSame(s, host.target);
		stopLoop(s);
		newGame(); // the next start reports the paused game (clientinfo) and drops it
		assertNull(host.loadString("PAUSE"));
	}

	@Test
	public void h_settingsAreSavedAndUsedByTheNextGame() throws Exception {
		menu().onStatus("SETTINGS", 8, null, 0);
		SnakeSettingsScreen st = (SnakeSettingsScreen) host.target;
		host.page.layout(); // as the first paint does
		// Layout must run before focusing, as the page's first paint would do it.
		host.page.setFocus(host.page.find("LEVEL"));
		st.onKey(202);
		host.page.layout();
		host.page.setFocus(host.page.find("MODE"));
		st.onKey(201);
		// below width 208 the speed is shown as words (the test phone is 176 wide)
		ItemGroup mode = (ItemGroup) ((ItemGroup) host.page.find("MODE")).children.elementAt(0);
		assertEquals("Normal", ((TextComponent) mode.children.elementAt(1)).getText());
		st.onKey(101);
		// Key 101 saves the settings as LEVEL1 and SPEED0, and the next game starts on level 1.
		assertEquals("LEVEL1", host.loadString("LEVEL").toString());
		assertEquals("SPEED0", host.loadString("SPEED").toString());
		assertEquals(0, ScreenConfig2.startIndex);
		assertEquals(1, ((Integer) get(newGame(), "level")).intValue());
	}

	@Test
	public void i_helpAboutAndMoreAppsPagesOpenAndGoBack() throws Exception {
		String[] pages = {"HELP", "ABOUT", "HIGHSCORE"};
		for (int i = 0; i < pages.length; i++) {
			MainMenuScreen m = menu();
			Object menuPage = host.page;
			m.onStatus(pages[i], 8, null, 0);
			Object page = host.page;
			assertNotSame(menuPage, page);
			// Key 102 leaves each sub-page with 15278 and returns to a page that lists HIGHSCORE
			// again.
			assertEquals(15278, m.onKey(102));
			assertNotSame(page, host.page);
			assertNotNull(host.page.find("HIGHSCORE"));
		}
		menu().onStatus("MOREAPPS", 8, null, 0);
		MoreAppsScreen more = (MoreAppsScreen) host.target;
		more.reset();
		assertNotNull(host.page.find("1")); // two entries of the bundled Moreapp.txt
		host.page.layout(); // the title (addFirst) stands above the entries, not beside them
		assertTrue("entry at x " + host.page.find("1").posX, host.page.find("1").posX < Page.getWidth());
		more.onStatus("1", 8, null, 0);
		// 0x3BAE equals 15278, the same value the other back presses return.
		assertEquals(0x3BAE, more.onKey(102));
		assertTrue(host.target instanceof MainMenuScreen);
	}

	@Test
	public void j_exitUnloadsSnakeAndEndsTheProgram() {
		menu().onStatus("EXIT", 8, null, 0);
		// Exit removes "snake" from the registry, which is why this test sorts last.
		assertNull(host.context.pageManager.mobiletsByName.get("snake"));
	}
}

/*
 * Drives the VelnoLor flood-fill puzzle through the emulator. A one-time start waits for the
 * launcher page and keeps its start menu, and each test reaches a screen through menu() or
 * newGame() and then calls that listener's handlers directly. current() refreshes the host and
 * checks the target's class, while awaitReply() and answered() poll the context until a reply has
 * switched the target and shows the expected text. The tests share the static host and the stored
 * values Number, Name and Level, and run in name order: h_ starts on the ResultScreen that g_
 * leaves, and i_ puts Level back to easy. board() and region() recompute the flood from outside,
 * so moves can be checked against the screen's matrix.
 */
package velnolor;

import static com.weltalin.mitr.j2me.midlet.Phone.find;
import static com.weltalin.mitr.j2me.midlet.Phone.get;
import static org.junit.Assert.*;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.midlet.Phone;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.textfield.TextInputField;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

/**
 * VelnoLor as the platform starts it (MitrMidlet under MicroEmulator's headless launcher,
 * StartApp=velnolor); each job is driven through the listener that is current, as the page, the
 * soft keys and the timers call it. Replies are handed to the listener the way onResponse does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VelnoLorTest {

	/**
	 * The launcher page shared by every test; its target is the listener currently handling keys
	 * and statuses.
	 */
	static AppScreen host;
	/**
	 * The listener found at start, kept so menu() can rebuild it and show it again after other
	 * screens have replaced the target.
	 */
	static MenuScreen startMenu;

	@BeforeClass
	public static void start() throws Exception {
		// The port comes from Phone.startStub(), so the requests the screens send go to that local
		// address.
		MidletController manager = Phone.manager(Phone.start("StartApp: velnolor\nServerUrl: http://127.0.0.1:" + Phone.startStub() + "\n"));
		// Polls up to 100 times, 100 ms apart, until the manager reports a page; after about 10 s
		// the assertion below fails.
		for (int i = 0; i < 100 && host == null; i++, Thread.sleep(100))
			host = manager.getCurrentPage();
		assertTrue("velnolor started", host instanceof Launcher);
		startMenu = (MenuScreen) host.target;
	}

	static int num(Object o, String f) throws Exception {
		// The reflected field must hold a boxed Integer, otherwise the cast throws
		// ClassCastException.
		return ((Integer) get(o, f)).intValue();
	}

	/** The current listener, after the refresh the next paint runs for a new target. */
	static Object current(Class c) {
		host.refresh();
		assertTrue("current listener " + host.target, c.isInstance(host.target));
		return host.target;
	}

	static String stored(String key) {
		Node n = host.loadString(key);
		// Returns null when nothing is stored under the key.
		return n == null ? null : n.toString();
	}

	/** Whether a text widget on the top page shows text (a part of it when part is set). */
	static boolean shows(String text) {
		// && binds tighter than ||, so the title bar is searched only when the page has one.
		return find(host.page.getRoot(), text) || host.page.titleBar != null && find(host.page.titleBar, text);
	}

	/** The start menu, shown the way the other screens return to it. */
	static MenuScreen menu() {
		startMenu.buildScreen();
		host.setTarget(startMenu);
		return (MenuScreen) current(MenuScreen.class);
	}

	/** Waits for the reply to a request the current listener sent, until the target is c. */
	static Object answered(Class c, String text) throws Exception {
		awaitReply(c, text);
		return current(c);
	}

	/** Delivers replies until the target is c and shows text, without refreshing the listener. */
	static void awaitReply(Class c, String text) throws Exception {
		// Runs at most 100 rounds of 100 ms, each letting context.refresh() deliver pending
		// replies; a null text waits for the class alone. A timeout returns without failing, so
		// the caller's own check reports it.
		for (int i = 0; i < 100 && !(c.isInstance(host.target) && (text == null || shows(text))); i++) {
			Thread.sleep(100);
			host.context.refresh();
		}
	}

	/** New game from the start menu, its game-number popup closed by the timer. */
	static PuzzleScreen newGame() {
		// Status "1" is the start menu's New game entry; onCommand("Number") runs the popup's
		// timer command at once instead of waiting for it.
		menu().onStatus("1", 8, null, 0);
		PuzzleScreen p = (PuzzleScreen) current(PuzzleScreen.class);
		p.onCommand("Number");
		return p;
	}

	static int[][] board(PuzzleScreen p) throws Exception {
		// Each row is cloned, so later moves on the screen do not alter the snapshot.
		int[][] m = (int[][]) get(p, "floodFillMatrix");
		int[][] c = new int[m.length][];
		for (int i = 0; i < m.length; i++) c[i] = (int[]) m[i].clone();
		return c;
	}

	/**
	 * Counts the 4-connected cells of the given colour reachable from (r,c), marking them in seen
	 * so that each is counted once; an out-of-range, already seen or other-coloured cell gives 0.
	 * For example, on [[1,1],[2,1]] from (0,0) with colour 1 the result is 3. The recursion can go
	 * as deep as the number of cells.
	 */
	static int region(int[][] m, int colour, boolean[][] seen, int r, int c) {
		if (r < 0 || c < 0 || r >= m.length || c >= m[0].length || seen[r][c] || m[r][c] != colour) return 0;
		seen[r][c] = true;
		return 1 + region(m, colour, seen, r + 1, c) + region(m, colour, seen, r - 1, c) + region(m, colour, seen, r, c + 1)
				+ region(m, colour, seen, r, c - 1);
	}

	/** Plays the colour that floods the most cells until the game ends. */
	static void win(PuzzleScreen p) throws Exception {
		// Greedy play: for each colour other than the corner's, a copy of the board has the corner
		// region repainted with it, and the size of the merged region is measured. The loop ends
		// on any end of game, so callers check the board afterwards.
		while (num(p, "endGame") == 0) {
			int[][] m = board(p);
			int best = -1, most = -1;
			for (int c = 0; c < num(p, "limitColors"); c++) {
				if (c == m[0][0]) continue;
				int[][] t = board(p);
				boolean[][] own = new boolean[m.length][m[0].length];
				region(m, m[0][0], own, 0, 0);
				for (int i = 0; i < m.length; i++)
					for (int j = 0; j < m[0].length; j++) if (own[i][j]) t[i][j] = c;
				// For example, a 3-cell corner region repainted to a colour that touches 5 more
				// cells of that colour gives n = 8.
				int n = region(t, c, new boolean[m.length][m[0].length], 0, 0);
				if (n > most) { most = n; best = c; }
			}
			// The status name of a colour button is its index as text.
			p.onStatus("" + best, 8, null, 0);
		}
	}

	@Test
	public void a_startShowsTheMenu() throws Exception {
		current(MenuScreen.class);
		// "1" starts a new game and "6" is Exit, as l_ shows.
		assertNotNull(host.page.find("1"));
		assertNotNull(host.page.find("6"));
	}

	@Test
	public void b_newGameIsANewNumberShownInAPopup() throws Exception {
		// E100 is stored first; the regex below accepts only E1 to E99, so the new game must have
		// replaced it.
		host.saveData("Number", new StringValue("E100"));
		menu().onStatus("1", 8, null, 0);
		current(PuzzleScreen.class);
		String number = stored("Number");
		assertTrue(number, number.matches("E[1-9][0-9]?"));
		assertTrue(shows("GAME NO.") && shows(number));
		PuzzleScreen p = (PuzzleScreen) host.target;
		// flag stays 1 while the game-number popup is open; this waits up to 10 s for its timer to
		// close it.
		for (int i = 0; i < 100 && num(p, "flag") == 1; i++, Thread.sleep(100)) host.context.refresh();
		assertEquals("the 5 s Number timer closed the popup", 0, num(p, "flag"));
		assertFalse(shows("GAME NO."));
	}

	@Test
	public void c_colourFloodsFromTheCornerAndUndoes() throws Exception {
		PuzzleScreen p = newGame();
		int[][] before = board(p);
		// (x + 1) % 5 always differs from x and stays within 0 to 4, for example 4 gives 0.
		int c = (before[0][0] + 1) % 5;
		boolean[][] own = new boolean[13][13];
		region(before, before[0][0], own, 0, 0);
		p.onStatus("" + c, 8, null, 0);
		int[][] after = board(p);
		for (int i = 0; i < after.length; i++)
			for (int j = 0; j < after[0].length; j++) assertEquals(own[i][j] ? c : before[i][j], after[i][j]);
		assertEquals(1, num(p, "gridmove"));
		// Key 101 undoes the move: gridmove returns to 0 and the board equals the snapshot.
		p.onKey(101);
		assertEquals(0, num(p, "gridmove"));
		assertArrayEquals(before, board(p));
	}

	@Test
	public void d_oneColourEverywhereWins() throws Exception {
		PuzzleScreen p = newGame();
		win(p);
		int[][] m = board(p);
		assertEquals(m.length * m[0].length, region(m, m[0][0], new boolean[m.length][m[0].length], 0, 0));
		assertNotNull(host.page.find("Submit"));
		assertNotNull(host.page.find("Share"));
		p.onStatus("Share", 8, null, 0);
		TextInputField phone = (TextInputField) get(p, "noTf");
		// "98765" is too short and gets the error; "09876543210" loses its leading 0 and gains +91
		// when submitted through textfield3.
		phone.setText("98765");
		p.onStatus("ShareButton", 8, null, 0);
		assertTrue(find((ItemGroup) get(p, "errorLabel"), Messages.invalidPhoneMessage));
		phone.setText("09876543210");
		p.onStatus("textfield3", 8, null, 0);
		assertEquals("+919876543210", get(p, "phoneNumber"));
		answered(PuzzleScreen.class, "successfully sent");
	}

	@Test
	public void e_moveLimitLosesAndReplayRestartsTheSameGame() throws Exception {
		PuzzleScreen p = newGame();
		String number = stored("Number");
		int[][] start = board(p);
		int limit = Integer.parseInt((String) get(p, "moveLimit"));
		// Alternating colours 1 and 2 until endGame is set; the gridmove check then confirms the
		// game ended by the move limit, which shows no Submit.
		for (int i = 0; num(p, "endGame") == 0; i++) p.onStatus("" + (1 + i % 2), 8, null, 0);
		assertEquals(limit, num(p, "gridmove"));
		assertNull(host.page.find("Submit"));
		assertNotNull(host.page.find("Menu"));
		// Replay keeps the stored number and restores the starting board with no moves.
		p.onStatus("Replay", 8, null, 0);
		assertEquals(number, stored("Number"));
		assertEquals(0, num(p, "gridmove"));
		assertArrayEquals(start, board(p));
	}

	/** The field's own Submit soft key, with the field focused, starts the game its text names. */
	@Test
	public void f_gameNumberFromTheFieldsSubmitKey() throws Exception {
		menu().onStatus("2", 8, null, 0);
		GameNumberForm f = (GameNumberForm) current(GameNumberForm.class);
		TextInputField field = (TextInputField) get(f, "gameField");
		field.setText("h25");
		host.page.setFocus(field);
		// Key 101 with the field focused is its Submit soft key; dispatchCommands then runs it.
		host.keyTyped(101);
		host.dispatchCommands();
		current(PuzzleScreen.class);
		assertEquals("h25", stored("Number"));
	}

	@Test
	public void f_gameNumberStartsThatGameElseInvalid() throws Exception {
		// Rejected in turn: an unknown letter, a number over 100, a zero and an empty text.
		String[] bad = {"X5", "E101", "m0", ""};
		for (int i = 0; i < bad.length; i++) {
			menu().onStatus("2", 8, null, 0);
			GameNumberForm f = (GameNumberForm) current(GameNumberForm.class);
			((TextInputField) get(f, "gameField")).setText(bad[i]);
			f.onStatus("Button", 8, null, 0);
			assertTrue(bad[i], find((ItemGroup) get(f, "resultPanel"), Messages.invalidGameMessage));
			// Back leaves the form, so the next menu() call opens it again from the start menu.
			f.onError("Back");
		}
		menu().onStatus("2", 8, null, 0);
		GameNumberForm f = (GameNumberForm) current(GameNumberForm.class);
		((TextInputField) get(f, "gameField")).setText("m42");
		f.onStatus("Button", 8, null, 0);
		PuzzleScreen p = (PuzzleScreen) current(PuzzleScreen.class);
		assertEquals("m42", stored("Number"));
		// An m number gives 6 colours; entry 41 of medium.txt, counted from zero, is game 42, and
		// its second item is the move limit.
		assertEquals(6, num(p, "limitColors"));
		ItemList game = (ItemList) ((ItemList) host.loadString("medium.txt")).get(41);
		assertEquals(game.get(1).toString(), get(p, "moveLimit"));
	}

	@Test
	public void g_submitSendsBestscoreAndShowsTheRanking() throws Exception {
		PuzzleScreen p = newGame();
		win(p);
		host.page.layout();
		assertEquals("the win popup's first button has the focus", "Submit", host.page.getFocus().name);
		// FIRE on Submit opens the name form whose field is nsf.
		host.keyTyped(205); // FIRE
		host.dispatchCommands();
		((TextInputField) get(p, "nsf")).setText("Bob");
		p.onStatus("Button", 8, null, 0);
		assertEquals("Bob", stored("Name"));
		answered(ResultScreen.class, "Bob");
		assertTrue(shows("Rank") && shows("" + num(p, "gridmove")));
		host.keyTyped(202); // right, from Share
		host.dispatchCommands();
		assertEquals("replay", host.page.getFocus().name);
	}

	@Test
	public void h_shareSendsAValidatedNumber() throws Exception {
		// Relies on g_ having left the ResultScreen as the target.
		ResultScreen r = (ResultScreen) current(ResultScreen.class);
		r.onStatus("share", 8, null, 0);
		TextInputField phone = (TextInputField) get(r, "phoneField");
		// Rejected: 5 digits, 11 digits not starting with 0, and 12 or 13 digits without a plus
		// sign.
		String[] bad = {"12345", "19876543210", "123456789012", "9876543210123"};
		for (int i = 0; i < bad.length; i++) {
			phone.setText(bad[i]);
			r.onStatus("ShareButton", 8, null, 0);
			assertTrue(bad[i], find((ItemGroup) get(r, "messageBox"), Messages.invalidPhoneMessage));
		}
		// Accepted: 10 digits gain +91, a leading 0 is replaced by +91, and a number with + and a
		// country code is kept as is.
		String[][] good = {{"9876543210", "+919876543210"}, {"09876543210", "+919876543210"}, {"+449876543210", "+449876543210"}};
		for (int i = 0; i < good.length; i++) {
			phone.setText(good[i][0]);
			r.onStatus("ShareButton", 8, null, 0);
			assertEquals(good[i][1], get(r, "phoneNumber"));
		}
		// Waits for the success page without refreshing the listener, then answered() confirms it
		// after a refresh.
		awaitReply(ResultScreen.class, "successfully sent");
		assertTrue("the reply shows the success page, with no refresh of the listener", shows("successfully sent"));
		answered(ResultScreen.class, "successfully sent");
		// Back closes the share page, and Menu returns to the start menu.
		r.onError("Back");
		r.onError("Menu");
		current(MenuScreen.class);
	}

	@Test
	public void i_settingsSaveTheDifficultyUsedByNewGames() throws Exception {
		menu().onStatus("3", 8, null, 0);
		SettingsScreen s = (SettingsScreen) current(SettingsScreen.class);
		// the header's wide slot holds the title text, its narrow slot the icon
		ItemGroup header = (ItemGroup) host.page.getRoot().children.elementAt(0);
		assertEquals("settings-txt.png", get(((ItemGroup) header.children.elementAt(0)).children.elementAt(0), "resourcePath"));
		// Option "2" selects hard and Button saves it, so the next game number starts with H and
		// has 7 colours.
		s.onStatus("2", 8, null, 0);
		s.onStatus("Button", 8, null, 0);
		assertEquals("hard", stored("Level"));
		PuzzleScreen p = newGame();
		assertTrue(stored("Number").startsWith("H"));
		assertEquals(7, num(p, "limitColors"));
		// Puts Level back to easy, so k_'s new game uses the default again.
		host.saveData("Level", new StringValue("easy"));
	}

	@Test
	public void j_helpAndAbout() throws Exception {
		menu().onStatus("4", 8, null, 0);
		HelpScreen h = (HelpScreen) current(HelpScreen.class);
		assertTrue(shows("How to Play"));
		h.onError("Back");
		menu().onStatus("5", 8, null, 0);
		current(AboutScreen.class);
		assertTrue(shows("VelnoLor v1.0.0"));
		((AboutScreen) host.target).onError("Back");
		current(MenuScreen.class);
	}

	@Test
	public void k_inGameMenuResumesTheGame() throws Exception {
		PuzzleScreen p = newGame();
		// Ends the game by the move limit, so the popup with Menu and Replay is showing.
		for (int i = 0; num(p, "endGame") == 0; i++) p.onStatus("" + (1 + i % 2), 8, null, 0);
		p.onStatus("Menu", 8, null, 0);
		MainMenu m = (MainMenu) current(MainMenu.class);
		assertNotNull(host.page.find("11"));
		m.onStatus("11", 8, null, 0);
		assertSame(p, current(PuzzleScreen.class));
		assertNotNull(host.page.find("Replay"));
		// Key 102 is the Menu soft key; it must still open the in-game menu after a resume.
		p.onKey(102); // the Menu soft key, again after the resume
		m.onStatus("11", 8, null, 0);
		current(PuzzleScreen.class);
		p.onKey(102);
		current(MainMenu.class); // the Menu key works after Resume
	}

	@Test
	public void l_exitAsksYesOrNo() throws Exception {
		MenuScreen m = menu();
		m.onStatus("6", 8, null, 0);
		// Exit shows a Yes/No choice; No removes it and leaves the start menu with its Exit entry.
		assertNotNull(host.page.find("Yes"));
		assertNotNull(host.page.find("No"));
		m.onStatus("No", 8, null, 0);
		assertNull(host.page.find("Yes"));
		assertNotNull(host.page.find("6"));
	}
}

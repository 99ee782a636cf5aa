/*
 * Boots the 15-puzzle mobilet on a 176x220 screen and drives its board, settings, scores and
 * pop-ups through the handlers that are current. The tests share the static host and game and run
 * in name order, so board state and the MOVES4, TIME4 and settings records pass from one test to
 * the next. Helpers read the tile order, force a win in a known number of moves, and read the
 * stored best. The two z_ tests end the program and then start it again without the cw and ch
 * properties.
 */
package torrelor;

import static com.weltalin.mitr.j2me.midlet.Phone.get;
import static com.weltalin.mitr.j2me.midlet.Phone.set;
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.midlet.Phone;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.MapNode;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

/**
 * 15Puzzle as the platform starts it (StartApp=puzzle under MicroEmulator's headless launcher, a
 * 176x220 screen with ch 220); each job goes through the handler that is current.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PuzzleTest {

	/**
	 * Shared app screen whose target is the current handler.
	 */
	static AppScreen host;
	/**
	 * The board handler captured at start and used by every test.
	 */
	static PuzzleGame game;

	@BeforeClass
	public static void start() throws Exception {
		MIDlet midlet = Phone.start("StartApp: puzzle\nServerUrl: http://127.0.0.1:18080\nJadID: 101\ncw: 176\nch: 220\n");
		// Polls up to 100 times at 100 ms for the controller's current page. If none appears, host
		// stays null and the next line throws.
		for (int i = 0; i < 100 && host == null; i++) {
			MidletController m = Phone.manager(midlet);
			if (m != null) host = m.getCurrentPage();
			Thread.sleep(100);
		}
		game = (PuzzleGame) host.target;
	}

	/**
	 * Tile values joined by spaces; a solved 4x4 board gives SOLVED.
	 */
	static String order() throws Exception {
		ItemList l = (ItemList) get(game, "tileOrder");
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < l.size(); i++) b.append(((IntValue) l.get(i)).value()).append(' ');
		return b.toString().trim();
	}

	static final String SOLVED = "0 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15";

	/** A shuffled game whose blank sits n cells left of the corner; n presses of 201 solve it. */
	static void winIn(int n) throws Exception {
		// Shuffles first, because only a shuffled board can win (see k_), then overwrites the
		// order.
		game.onError(UiStrings.shuffleLabel);
		ItemList l = (ItemList) get(game, "tileOrder");
		l.clear();
		for (int i = 0; i < 16; i++) l.add(new IntValue(i));
		// Walks value 15 left n cells by swapping neighbours. For n=2: k=0 swaps cells 14 and 15,
		// k=1 swaps 13 and 14, leaving 15 at cell 13, which is row 3, column 1.
		for (int k = 0; k < n; k++) {
			Object t = l.get(14 - k);
			l.set(l.get(15 - k), 14 - k);
			l.set((IntValue) t, 15 - k);
		}
		set(game, "emptyRow", 3);
		set(game, "emptyCol", 3 - n);
		// Each press of 201 slides one tile back, so n presses restore order and win.
		for (int k = 0; k < n; k++) game.onKey(201);
	}

	static int best() {
		MapNode m = (MapNode) host.loadString("MOVES4");
		// Reads entry "2" of the MOVES4 map, or -1 when nothing is stored yet.
		return m == null ? -1 : ((IntValue) m.get("2")).value();
	}

	static void dismiss() {
		((ResultPopup) host.target).onError("Dismiss");
		assertSame(game, host.target);
	}

	@Test
	public void a_shuffleLoadsTheNextMapAndArrowsOrTapsSlideTiles() throws Exception {
		game.onError(UiStrings.shuffleLabel);
		// The first shuffle loads the next stored map, whose order is fixed, and records 0 under
		// "4x4_2".
		assertEquals("0 5 4 2 6 15 1 3 8 9 10 7 12 13 14 11", order());
		assertEquals(0, ((IntValue) host.loadString("4x4_2")).value());
		game.onError(UiStrings.shuffleLabel);
		assertEquals("0 2 11 5 4 7 3 15 8 1 10 6 12 9 13 14", order());
		game.onKey(204);
		// Key 204 swaps cells 3 and 7 (values 15 and 5) and counts one move.
		assertEquals("0 2 11 15 4 7 3 5 8 1 10 6 12 9 13 14", order());
		assertEquals(1, get(game, "moveCount"));
		assertEquals("Moves: 1", ((TextComponent) get(game, "movesLabel")).getText());
		// The tap lands on cell 2, beside the blank in cell 3, so those two values swap.
		host.pointerPressed(17 + 5 + 2 * 32 + 10, 30 + 5 + 10);
		assertEquals("0 2 15 11 4 7 3 5 8 1 10 6 12 9 13 14", order());
	}

	@Test
	public void b_solvedBoardShowsTheResultAndRecordsTheBest() throws Exception {
		host.saveString("MOVES4");
		host.saveString("TIME4");
		winIn(1);
		assertTrue(host.target instanceof ResultPopup);
		// A one-move win is recorded as the best under entry "2", and a time is stored beside it.
		assertEquals(1, best());
		assertNotNull(((MapNode) host.loadString("TIME4")).get("2"));
		dismiss();
		assertEquals(SOLVED, order());
	}

	@Test
	public void c_timeLimitEndsTheGame() throws Exception {
		set(game, "timeLimit", 1);
		game.onError(UiStrings.shuffleLabel);
		// With a one-unit limit, 59 TIMER ticks leave the game running and the 60th ends it.
		for (int i = 0; i < 59; i++) game.onCommand("TIMER");
		assertSame(game, host.target);
		game.onCommand("TIMER");
		assertTrue(host.target instanceof ResultPopup);
		set(game, "timeLimit", 999);
		dismiss();
	}

	@Test
	public void d_solveGivesUpAndPutsTheBoardInOrder() throws Exception {
		game.onError(UiStrings.shuffleLabel);
		game.onError(UiStrings.solveLabel);
		assertEquals(SOLVED, order());
		assertEquals(3, get(game, "emptyRow"));
		assertEquals(3, get(game, "emptyCol"));
		assertEquals(0, get(game, "mode"));
	}

	@Test
	public void e_settingsSaveAppliesTheChangeOrSaysNoChange() throws Exception {
		game.onError(UiStrings.settingsLabel);
		SettingsScreen s = (SettingsScreen) host.target;
		// Saving unchanged settings shows a pop-up, and POPUP returns to the same settings screen.
		s.onError(UiStrings.saveLabel);
		assertTrue(host.target instanceof ResultPopup);
		((ResultPopup) host.target).onCommand("POPUP");
		assertSame(s, host.target);
		host.page.layout();
		host.page.setFocus(host.page.find(UiStrings.difficultyLabel));
		// Key 202 on the difficulty raises it: levelIndex becomes 3 and the stored diff becomes 2.
		// Key 201 later brings it back to 2.
		s.onKey(202);
		s.onError(UiStrings.saveLabel);
		assertSame(game, host.target);
		assertEquals(3, get(game, "levelIndex"));
		assertEquals(2, ((IntValue) ((MapNode) host.loadString("settings")).get("diff")).value());
		// The settings are reopened and s is reused, so this relies on the same screen instance
		// being shown again.
		game.onError(UiStrings.settingsLabel);
		host.page.layout();
		host.page.setFocus(host.page.find(UiStrings.difficultyLabel));
		s.onKey(201);
		s.onError(UiStrings.saveLabel);
		assertEquals(2, get(game, "levelIndex"));
	}

	@Test
	public void f_smallScreenSettingsChangeTheGrid() throws Exception {
		PuzzleMenu m = (PuzzleMenu) get(game, "settings");
		m.showSettings();
		// grid0 gives a 3x3 board in order, grid1 restores 4x4, and a save without change shows
		// noSaveChangeMessage in the dialog.
		m.onStatus("grid0", 8, null, 0);
		m.onError(UiStrings.saveLabel);
		assertEquals(3, get(game, "boardSize"));
		assertEquals("0 1 2 3 4 5 6 7 8", order());
		m.showSettings();
		m.onError(UiStrings.saveLabel);
		assertEquals(UiStrings.noSaveChangeMessage, ((TextComponent) get(host.page.dialog, "frame")).getText());
		m.onStatus("grid1", 8, null, 0);
		m.onError(UiStrings.saveLabel);
		assertEquals(4, get(game, "boardSize"));
		host.setTarget(game);
	}

	static String row(String level) {
		ItemGroup g = (ItemGroup) host.page.find(level);
		// A row's second child holds its score text.
		return ((TextComponent) g.children.elementAt(1)).getText();
	}

	@Test
	public void g_scoresListTheBestPerDifficultyAndReset() throws Exception {
		winIn(1);
		dismiss();
		game.onError(UiStrings.scoresLabel);
		MenuScreen s = (MenuScreen) host.target;
		assertEquals("1 moves", row("Medium"));
		// A difficulty with no record shows 999 moves, and Reset brings Medium back to that once
		// MOVES4 is removed.
		assertEquals("999 moves", row("Hard"));
		s.onError("Reset");
		assertNull(host.loadString("MOVES4"));
		assertEquals("999 moves", row("Medium"));
		s.onError(UiStrings.backLabel);
		assertSame(game, host.target);
	}

	@Test
	public void h_helpAndAboutOpenAndGoBack() throws Exception {
		game.onError(UiStrings.helpLabel);
		assertTrue(host.target instanceof MainMenuScreen);
		((MainMenuScreen) host.target).onError(UiStrings.backLabel);
		assertSame(game, host.target);
		game.onError(UiStrings.aboutLabel);
		assertTrue(host.target instanceof SimpleMenuScreen);
		((SimpleMenuScreen) host.target).onError(UiStrings.backLabel);
		assertSame(game, host.target);
	}

	@Test
	public void i_anotherScreenHeightShowsTheSizeMessage() throws Exception {
		// A cell height other than the JAD's 220 makes reset show the splash with the exit menu;
		// 220 is restored afterwards.
		GameConfig.cellHeight = 200;
		game.reset();
		assertTrue(host.target instanceof SplashScreen);
		((SplashScreen) host.target).reset();
		assertEquals(UiStrings.exitLabel, get(host.page.menu, "title"));
		GameConfig.cellHeight = 220;
		host.setTarget(game);
	}

	@Test
	public void j2_pictureTilesAreRequestedAndCancelGoesBackToNumbers() throws Exception {
		set(game, "imageName", "Flowers.png");
		game.loadImageSet(null);
		ItemList names = (ItemList) get(game, "tileImageNames");
		// Requesting the picture set replaces the tile names and shows the loading layer.
		assertEquals("images/puzzle/Flowers.png:1|Flowers.png:images:puzzle:32:32:4", names.get(0).toString());
		assertSame(get(game, "loadingLayer"), host.page);
		game.onKey(204);
		// A key pressed while loading leaves the board unchanged.
		assertEquals(SOLVED, order());
		game.onError("Cancel");
		game.onCommand("cancelLoading");
		// Cancelling falls back to the numbered tiles and the main layer.
		assertEquals("4x4_1.png", ((ItemList) get(game, "tileImageNames")).get(0).toString());
		assertSame(get(game, "mainLayer"), host.page);
	}

	@Test
	public void k_noMoveOffTheBoardAndOnlyAShuffledBoardWins() throws Exception {
		game.onError(UiStrings.solveLabel);
		// From the corner, keys 201 and 203 find no tile to slide; 202 swaps cells 14 and 15 and
		// 201 undoes it.
		game.onKey(201);
		game.onKey(203);
		assertEquals(SOLVED, order());
		game.onKey(202);
		assertEquals("0 1 2 3 4 5 6 7 8 9 10 11 12 13 15 14", order());
		game.onKey(201);
		assertEquals(SOLVED, order());
		// Reaching order after Solve shows no result, because the board was never shuffled.
		assertSame(game, host.target);
	}

	@Test
	public void l_theBestScoreOnlyImproves() throws Exception {
		host.saveString("MOVES4");
		host.saveString("TIME4");
		winIn(3);
		dismiss();
		assertEquals(3, best());
		winIn(2);
		dismiss();
		assertEquals(2, best());
		winIn(3);
		dismiss();
		// A worse win does not replace the stored best: 3, then 2, then 3 leaves 2.
		assertEquals(2, best());
	}

	@Test
	public void z_exitClosesTheProgram() throws Exception {
		Object midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
		game.onError(UiStrings.exitLabel);
		// Waits up to two seconds for the current MIDlet to change.
		for (int i = 0; i < 20 && org.microemu.MIDletBridge.getCurrentMIDlet() == midlet; i++) Thread.sleep(100);
		assertNotSame(midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
	}

	/** The next start, from a JAD without cw and ch: 15Puzzle says they are missing, over its splash. */
	@Test
	public void z_startWithoutCwAndChSaysSo() throws Exception {
		// Sorts after z_exit, so it runs once the program has closed.
		MIDlet midlet = Phone.start("StartApp: puzzle\nServerUrl: http://127.0.0.1:" + Phone.startStub() + "\n");
		AppScreen s = null;
		// Waits until the splash is current and its dialog is open.
		for (int i = 0; i < 100 && (s == null || !(s.target instanceof SplashScreen) || s.page.dialog == null); i++) {
			Thread.sleep(100);
			MidletController m = Phone.manager(midlet);
			if (m != null) s = m.getCurrentPage();
		}
		assertEquals("JAD properties cw and ch not found", ((TextComponent) get(s.page.dialog, "frame")).getText());
	}
}

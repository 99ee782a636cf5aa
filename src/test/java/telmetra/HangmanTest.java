package telmetra;

import static com.weltalin.mitr.j2me.midlet.Phone.get;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.midlet.Phone;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.textfield.TextInputField;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

/**
 * Hangman as the platform starts it: MitrMidlet under MicroEmulator's headless launcher with
 * StartApp=hangman on the 176x220 device (ch=220: the text-input game); each job is driven through
 * the handler that is current, the way the page, the soft keys and the timers call it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HangmanTest {

	static AppScreen host;
	static GameContext ctx;

	@BeforeClass
	public static void start() throws Exception {
		MidletController c = Phone.manager(Phone.start("StartApp: hangman\nServerUrl: http://127.0.0.1:18080\nch: 220\n"));
		for (int i = 0; i < 300 && ((host = (AppScreen) c.pageManager.mobiletsByName.get("hangman")) == null || host.target == null); i++) Thread.sleep(100);
		assertTrue("hangman started with the text-input game: " + host + " " + (host == null ? null : host.target) + " " + c.pageManager.mobiletsByName, host instanceof GameCanvas && host.target instanceof HangmanGame);
		ctx = (GameContext) get(host.target, "midlet");
	}

	public interface Body {
		void run() throws Exception;
	}

	/**
	 * Runs a step on the MIDlet's event thread, between paints, as the platform runs key and
	 * soft-key handlers; its failure is rethrown here.
	 */
	public static void ui(final Body b) throws Exception {
		final Throwable[] err = new Throwable[1];
		final boolean[] done = new boolean[1];
		javax.microedition.lcdui.Display.getDisplay(org.microemu.MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
			public void run() {
				try {
					b.run();
				} catch (Throwable t) {
					err[0] = t;
				}
				done[0] = true;
			}
		});
		for (int i = 0; i < 500 && !done[0]; i++) Thread.sleep(20);
		assertTrue("step ran", done[0]);
		if (err[0] instanceof Exception) throw (Exception) err[0];
		if (err[0] != null) throw (Error) err[0];
	}

	static void key(int k) {
		host.keyTyped(k);
		host.dispatchCommands();
	}

	/** A stored list long enough (45 or more) that picking from it sends no request. */
	static void words(String word) {
		ItemList l = new ItemList();
		for (int i = 0; i < 46; i++) l.add(new StringValue(word));
		host.saveData("CURRENT_WORD", l);
	}

	static HangmanGame game(String word) throws Exception {
		words(word);
		HangmanGame g = ctx.getGameScreen();
		g.buildGameScreen();
		host.setTarget(g);
		assertEquals(word, get(g, "word"));
		return g;
	}

	static void guess(HangmanGame g, char c) throws Exception {
		((TextInputField) get(g, "wordInput")).setText("" + c);
		g.onKey(205);
	}

	/** The letters shown in the word slots, '_' for a hidden one. */
	static String shown(HangmanGame g) throws Exception {
		String w = (String) get(g, "word");
		Page p = (Page) get(g, "canvas");
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < w.length(); i++) {
			String t = ((TextComponent) p.find("LABELWORD_" + w.charAt(i) + "_" + i)).getText();
			b.append(t.length() == 0 ? "_" : t);
		}
		return b.toString();
	}

	static int parts(HangmanGame g) throws Exception {
		Page p = (Page) get(g, "canvas");
		String[] k = {"piller_cnt", "ROPE_CONTAINER", "FACE_CONTAINER", "BODY_CONT", "Hand_CONTL", "Hand_CONTR", "LEG_CONTL", "LEG_CONTR"};
		int n = 0;
		for (int i = 0; i < k.length; i++) {
			ItemGroup c = (ItemGroup) p.find(k[i]);
			if (c.children != null && c.children.size() > 0) n++;
		}
		return n;
	}

	/** Job 1: the first word comes from word.txt; a hit, misses into the bin and the parts, the loss. */
	@Test
	public void a_textInputRound() throws Exception {
		ui(() -> {
			HangmanGame g = (HangmanGame) host.target;
			String w = (String) get(g, "word");
			ItemList file = (ItemList) host.loadString("word.txt");
			boolean listed = false;
			for (int i = 0; i < file.size(); i++) listed |= file.get(i).toString().trim().equals(w);
			assertTrue(w + " from word.txt", listed);
			guess(g, w.charAt(0));
			assertEquals(w.charAt(0), shown(g).charAt(0));
			String misses = "";
			for (char c = 'A'; c <= 'Z' && misses.length() < 9; c++) if (w.indexOf(c) < 0) misses += c;
			for (int i = 0; i < 8; i++) guess(g, misses.charAt(i));
			assertEquals(8, parts(g));
			assertNotNull(((Page) get(g, "canvas")).find("GARBAGE_IN_LB_" + misses.charAt(7)));
			guess(g, misses.charAt(8));
			assertTrue("the ninth miss ends the round", host.target instanceof ResultScreen);
			assertEquals("all letters shown after the loss", -1, shown(g).indexOf('_'));
		});
	}

	/** Rules: a hit reveals every place of the letter; a repeated miss costs nothing; the win. */
	@Test
	public void b_rulesAndWin() throws Exception {
		ui(() -> {
			HangmanGame g = game("APPLE");
			guess(g, 'P');
			assertEquals("_PP__", shown(g));
			guess(g, 'Z');
			assertEquals(1, parts(g));
			guess(g, 'Z');
			assertEquals("a repeated miss adds no part", 1, parts(g));
			guess(g, 'Q');
			assertEquals("the next miss adds the next part", 2, parts(g));
			guess(g, 'A');
			guess(g, 'L');
			guess(g, 'E');
			assertEquals("APPLE", shown(g));
			assertTrue("won", host.target instanceof ResultScreen);
		});
	}

	/** Job 3: the result screen offers New Game (a new round) and the menu. */
	@Test
	public void c_resultNewGameAndMenu() throws Exception {
		ui(() -> {
			HangmanGame g = game("TREE");
			guess(g, 'T');
			assertEquals("T___", shown(g));
			ResultScreen r = new ResultScreen(ctx);
			r.showResult((Page) get(g, "canvas"), true);
			host.setTarget(r);
			r.onError("New Game");
			assertSame(g, host.target);
			assertEquals("a new round", "____", shown(g));
			r.onCommand("exit");
			assertTrue(host.target instanceof MainMenuScreen);
		});
	}

	/** Job 3's result page lies over the board (a modal page): the board shows beside its banner. */
	@Test
	public void c2_resultPageLeavesTheBoardBeneathIt() throws Exception {
		ui(() -> {
			HangmanGame g = game("TREE");
			Image screen = Image.createImage(176, 220);
			host.paint(new GraphicsWrapper(screen.getGraphics()));
			int[] board = new int[1], result = new int[1];
			screen.getRGB(board, 0, 1, 2, 10, 1, 1);
			guess(g, 'T');
			guess(g, 'R');
			guess(g, 'E');
			assertTrue("won", host.target instanceof ResultScreen);
			host.paint(new GraphicsWrapper(screen.getGraphics()));
			screen.getRGB(result, 0, 1, 2, 10, 1, 1);
			assertEquals(Integer.toHexString(board[0]), Integer.toHexString(result[0]));
		});
	}

	/** Job 2: the on-screen keyboard: FIRE on a key guesses it, used keys are marked, the loss drops the figure. */
	@Test
	public void d_keyboardRound() throws Exception {
		ui(() -> {
			words("GARDEN");
			MainMenuScreen m = ctx.getOptionsScreen();
			m.buildMenu(new Page(), 0);
			m.onStatus("NEWGAME", 8, null, 0);
			HangmanScreen s = (HangmanScreen) host.target;
			String w = (String) get(s, "answerWord");
			ItemList states = (ItemList) get(s, "cellStates");
			s.reset();
			key(202);
			String k1 = s.canvas.getFocus().getName();
			key(202);
			String k2 = s.canvas.getFocus().getName();
			assertTrue(k1 + " -> " + k2, k2.startsWith("INPUTCONT_") && !k2.equals(k1));
			key(205);
			assertTrue("FIRE guessed the focused key", ((IntValue) states.get(IntValue.parse(k2.substring(10)))).value() % 2 == 0);
			int hit = w.charAt(0) - 'A';
			s.onStatus("INPUTCONT_" + hit, 8, null, 0);
			assertEquals("" + w.charAt(0), s.canvas.find("LABELWORD_" + w.charAt(0) + "_0").getUserData().toString());
			assertTrue("used key marked", ((IntValue) states.get(hit)).value() % 2 == 0);
			Widget face = s.canvas.find("FACE_CONTAINER");
			int y = 0;
			for (int k = 0; k < 26 && !((Boolean) get(s, "gameWon")).booleanValue(); k++) {
				if (w.indexOf('A' + k) >= 0 || ((IntValue) states.get(k)).value() % 2 == 0) continue;
				y = face.anchorY;
				s.onStatus("INPUTCONT_" + k, 8, null, 0);
				assertTrue("used key marked", ((IntValue) states.get(k)).value() % 2 == 0);
			}
			assertTrue("the figure drops", face.anchorY > y);
			s.onCommand("stage1");
			s.onCommand("stage2");
			assertTrue(host.target instanceof ResultScreen);
		});
	}

	/** The keyboard's own moves at 240x320: Up from the short row passes a used key of its column; Right moves once. */
	@Test
	public void d2_keyboardArrowsKeepTheColumn() throws Exception {
		ui(() -> {
			host.context.display.setSize(240, 320); // the size change the canvas hands on
			try {
				words("GARDEN");
				MainMenuScreen m = ctx.getOptionsScreen();
				m.buildMenu(new Page(), 0);
				m.onStatus("NEWGAME", 8, null, 0);
				HangmanScreen s = (HangmanScreen) host.target;
				s.reset(); // as the refresh after the change of target does
				s.onStatus("INPUTCONT_14", 8, null, 0); // O, above W
				s.onStatus("INPUTCONT_4", 8, null, 0); // E
				s.canvas.setFocus(s.canvas.find("INPUTCONT_22")); // W
				key(203); // Up
				assertEquals("D, over the used O", "INPUTCONT_3", s.canvas.getFocus().getName());
				key(202); // Right
				assertEquals("F, past the used E, once", "INPUTCONT_5", s.canvas.getFocus().getName());
			} finally {
				host.context.display.setSize(176, 220);
			}
		});
	}

	/** Job 4 and 5: the menu's Resume and Help; Help shows help.txt and Back returns. */
	@Test
	public void e_menuResumeAndHelp() throws Exception {
		ui(() -> {
			MainMenuScreen m = ctx.getOptionsScreen();
			m.buildMenu(new Page(), 1);
			// the keys move the focus over the entries, not onto their container
			Page menu = (Page) get(m, "rootLayer");
			menu.layout();
			assertEquals("RESUMEGAME", menu.getFocus().getName());
			host.setTarget(m);
			key(204); // Down
			assertEquals("NEWGAME", menu.getFocus().getName());
			m.onStatus("RESUMEGAME", 8, null, 0);
			assertSame(ctx.getResultScreen(), host.target);
			m.onStatus("HELP", 8, null, 0);
			HelpScreen h = (HelpScreen) host.target;
			Page p = (Page) get(h, "screen");
			String first = ((ItemList) ((ItemList) host.loadString("help.txt")).get(0)).get(0).toString();
			boolean found = false;
			for (int i = 0; i < p.root.children.size(); i++) {
				Object c = p.root.children.elementAt(i);
				found |= c instanceof TextComponent && first.equals(((TextComponent) c).getText());
			}
			assertTrue("help text " + first, found);
			h.onError("Back");
			assertSame(m, host.target);
		});
	}

	/** Job 6 (the reply path): the words of a getWord reply are added to the stored list. */
	@Test
	public void f_refillFromReply() throws Exception {
		ui(() -> {
			HangmanGame g = game("CAT");
			Request r = new Request(10, "hangman");
			r.tag = "getWord";
			ItemList words = new ItemList();
			words.add(new StringValue("DOG"));
			words.add(new StringValue("EMU"));
			ItemList body = new ItemList();
			body.add(new IntValue(1));
			body.add(words);
			r.payload = new ListItem(body);
			g.onMessage(r);
			assertEquals(47, ((ItemList) host.loadString("CURRENT_WORD")).size());
		});
	}

	/** Job 7: a turn of the screen shows the prompt; turned back, the game is back. */
	@Test
	public void g_unsupportedMode() throws Exception {
		ui(() -> {
			HangmanGame g = game("SUN");
			int w = Page.screenWidth, h = Page.screenHeight;
			// the size change the canvas hands on (MainCanvas.sizeChanged)
			host.context.display.setSize(h, w);
			assertTrue(host.target instanceof ExitPrompt);
			host.context.display.setSize(w, h);
			assertSame(g, host.target);
		});
	}

	/** A 240x320 layout built after a 320x240 one (the phone turned back) has the same sizes. */
	@Test
	public void g2_layoutAfterAnotherSize() throws Exception {
		new ScreenLayout(240, 320);
		String sizes = sizes();
		new ScreenLayout(320, 240);
		new ScreenLayout(240, 320);
		assertEquals(sizes, sizes());
		new ScreenLayout(Page.getWidth(), Page.getHeight());
	}

	static String sizes() throws Exception {
		StringBuffer b = new StringBuffer();
		java.lang.reflect.Field[] f = ScreenLayout.class.getFields();
		for (int i = 0; i < f.length; i++) b.append(f[i].getName() + "=" + f[i].getInt(null) + " ");
		return b.toString();
	}

	/** Job 8: Exit unloads the mobilet. */
	@Test
	public void h_exit() throws Exception {
		ui(() -> {
			MidletController c = (MidletController) get(org.microemu.MIDletBridge.getCurrentMIDlet(), "manager");
			game("SKY").onError("Exit");
			assertNull(c.pageManager.mobiletsByName.get("hangman"));
		});
	}
}

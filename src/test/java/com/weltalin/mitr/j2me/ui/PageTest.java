package com.weltalin.mitr.j2me.ui;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.midlet.Phone;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

/**
 * Pages as a mobilet builds them: layout and paint with styles, focus and commands from keys and
 * taps, swipes, the soft-key menu. The program runs under MicroEmulator's headless launcher (mobilet
 * "puzzle") so fonts, images and the image loader exist.
 */
public class PageTest {
	static Image screen;

	@BeforeClass
	public static void startProgram() throws Exception {
		// Other test classes call this too; the guard keeps the program from being launched twice
		// in one JVM.
		if (screen != null) return;
		Phone.start("StartApp: puzzle\ncw: 176\nch: 220\nServerUrl: http://127.0.0.1:18080\n");
		// Every paint in this class draws into this one 240x320 image, which pixel() reads back.
		screen = Image.createImage(240, 320);
	}

	static Page page() {
		Page p = new Page();
		p.setSize(240, 320);
		return p;
	}

	public static void paint(Page p) {
		p.paint(new GraphicsWrapper(screen.getGraphics()), false);
	}

	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is masked off so colours compare as plain 0xRRGGBB.
		return rgb[0] & 0xffffff;
	}

	static Attributes style(int[] keyValues) {
		AttributeSet s = new AttributeSet();
		// keyValues holds key, value pairs; an odd length runs past the end of the array.
		for (int i = 0; i < keyValues.length; i += 2) s.set(keyValues[i], keyValues[i + 1]);
		return s.build();
	}

	@Test
	public void styledPaddedWidgetsLieWhereTheStyleSays() {
		// padding left 10, top 5, row gap 3, item gap 4, border 1; green ground, red border
		ItemGroup box = new ItemGroup(-100, 0, 0, style(new int[] {6, 10, 8, 5, 10, 3, 11, 4, 17, 1, 2, 0x00ff00, 0, 0xff0000}), null, "box");
		ItemGroup a = new ItemGroup(50, 20, 0, style(new int[] {2, 0x0000ff}), null, "a");
		ItemGroup b = new ItemGroup(-50, 20, 2, null, null, "b"); // half the row left; ends the row
		ItemGroup c = new ItemGroup(30, 10, 0, null, null, "c");
		box.addChild(a);
		box.addChild(b);
		box.addChild(c);
		Page p = page();
		p.add(box);
		paint(p);
		// 11 = border 1 + left padding 10; posY 6 = border 1 + top padding 5.
		assertEquals(11, a.posX);
		assertEquals(6, a.posY);
		// b follows a on the same row after the item gap: 11 + 50 + 4 = 65.
		assertEquals(11 + 50 + 4, b.posX);
		// -50 is half of what is left after padding, both borders and one gap: (240 - 10 - 2 - 4)
		// / 2 = 112.
		assertEquals((240 - 10 - 2 - 4) / 2, b.x);
		// b ends the row, so c starts the next one at the left edge, one row height and the row
		// gap down: 6 + 20 + 3 = 29.
		assertEquals(11, c.posX);
		assertEquals(6 + 20 + 3, c.posY);
		assertEquals(33 + 5 + 2, box.y); // content 6..39, padding top 5, border 2x1
		assertSame(c, p.find("c"));
		// (0,0) lies on the border, (5,3) in the padding, (20,10) inside a.
		assertEquals(0xff0000, pixel(0, 0));
		assertEquals(0x00ff00, pixel(5, 3));
		assertEquals(0x0000ff, pixel(20, 10));
	}

	@Test
	public void arrowsMoveFocusAndFireAndTapQueueCommands() {
		Page p = page();
		ItemGroup[] rows = new ItemGroup[3];
		for (int i = 0; i < 3; i++) {
			rows[i] = new ItemGroup(-100, 30, 3, null, null, "row" + i); // focusable, own row
			// Flags 1, 2 and 8 let the rows queue the focus-lost, focus-gained and type-8 events
			// checked below.
			rows[i].setEventFlags(8 | 2 | 1);
			p.add(rows[i]);
		}
		paint(p);
		assertSame(rows[0], p.getFocus());
		assertEquals(0, p.keyPressed(204, true)); // the arrow goes on to the listener first
		assertEquals(1, p.keyPressed(204, false)); // which did not take it
		assertSame(rows[1], p.getFocus());
		PendingEvent[] e = p.pollCommands();
		assertEquals(2, e.length);
		assertEquals("row0", e[0].name);
		assertEquals(1, e[0].type); // focus lost
		assertEquals("row1", e[1].name);
		assertEquals(2, e[1].type); // focus gained
		assertEquals(1, p.keyPressed(205, true));
		e = p.pollCommands();
		assertEquals("row1", e[0].name);
		assertEquals(8, e[0].type);
		// An empty queue polls as null, not as an empty array.
		assertNull(p.pollCommands());
		// a tap on the third row focuses and fires it
		p.pointerPressed(10, rows[2].posY + 5);
		p.pointerReleased(10, rows[2].posY + 5);
		assertSame(rows[2], p.getFocus());
		e = p.pollCommands();
		// The tap also queues focus events, so only the last event is the fire.
		assertEquals("row2", e[e.length - 1].name);
		assertEquals(8, e[e.length - 1].type);
	}

	@Test
	public void softKeyMenuOpensAndReturnsTheChoice() {
		Page p = page();
		ItemList options = new ItemList();
		options.add(new StringValue("Options"));
		options.add(new StringValue("Resume"));
		options.add(new StringValue("Quit"));
		ContextMenu menu = new ContextMenu(options, "Back");
		p.setMenu(menu);
		paint(p);
		// 101 opens the menu's list when the menu has options.
		assertEquals(1, p.keyPressed(101, true));
		assertTrue(menu.subMenuOpen);
		paint(p);
		// One step down lands on "Quit", as the choice below shows.
		p.keyPressed(204, true);
		paint(p);
		p.keyPressed(205, true);
		PendingEvent[] e = p.pollCommands();
		// A menu choice arrives as type 16 with the option's label as its text.
		assertEquals(16, e[0].type);
		assertEquals("Quit", e[0].text);
		assertFalse(menu.subMenuOpen);
		// back closes an open menu without a choice; the right key then sends its label
		paint(p);
		p.keyPressed(101, true);
		paint(p);
		// 604 is taken and closes the list without queueing anything.
		assertEquals(1, p.keyPressed(604, true));
		assertFalse(menu.subMenuOpen);
		assertNull(p.pollCommands());
		paint(p);
		p.keyPressed(102, true);
		assertEquals("Back", p.pollCommands()[0].text);
	}

	@Test
	public void alertShowsOverThePageAndTheSoftKeyDismissesIt() {
		Page p = page();
		ItemGroup row = new ItemGroup(-100, 30, 3, null, null, "row");
		row.setEventFlags(8);
		p.add(row);
		p.showAlert("Saved", true, null, 1, null, null);
		paint(p);
		// the page has no soft-key bar: the alert's own bar (20 high) lies on screen, not below it
		assertTrue(pixel(2, 300) != pixel(2, 150));
		assertTrue(p.dialog.modal);
		assertEquals(1, p.keyPressed(205, true)); // the alert takes every key
		assertNull(p.pollCommands());
		p.keyPressed(102, true);
		assertFalse(p.dialog.modal);
		// Dismissing queues the dismiss label, so the handler learns the alert went away.
		assertEquals(SoftKeyLabels.dismissLabel, p.pollCommands()[0].text);
		paint(p);
		// With the alert gone, keys reach the page's focused row again.
		p.keyPressed(205, true);
		assertEquals("row", p.pollCommands()[0].name);
	}

	@Test
	public void longPageScrollsWithTheFocusAndShowsItsScrollBar() {
		Page p = page();
		ItemGroup[] rows = new ItemGroup[30];
		for (int i = 0; i < rows.length; i++) {
			// White rows, so the scroll-bar track is the only non-white at the right edge.
			rows[i] = new ItemGroup(-100, 30, 3, style(new int[] {2, 0xffffff}), null, null);
			p.add(rows[i]);
		}
		paint(p);
		// 25 steps move the focus from row 0 to row 25.
		for (int i = 0; i < 25; i++) {
			p.keyPressed(204, true);
			p.pollCommands(); // a listener that consumed the arrow
			paint(p);
		}
		assertSame(rows[25], p.getFocus());
		// 26 rows of 30 end at 780; 780 - 320 = 460.
		assertEquals(26 * 30 - 320, p.scrollY); // the focused row's bottom at the screen's bottom, past one view
		assertTrue(p.canScrollUp());
		// the bar's track is painted at the right edge, and the rows stop short of it
		assertTrue(pixel(239 - p.scroller.x / 2, 160) != 0xffffff);
		// Rows give up the scroller's width: they start at 240 minus it.
		assertEquals(240 - p.scroller.x, rows[25].x);
	}

	@Test
	public void swipeUpScrollsALongPageOneViewAndNoFurtherThanItsEnd() throws Exception {
		AppScreen host = Phone.manager(MIDletBridge.getCurrentMIDlet()).getCurrentPage();
		// An empty handler, so no mobilet code takes the swipe before the page does.
		host.setTarget(new BaseHandler() {
		});
		Page p = new Page();
		for (int i = 0; i < 30; i++) p.add(new ItemGroup(-100, 30, 2, null, null, null)); // 900 px
		host.setPage(p);
		p.layout(); // as the first paint does
		for (int i = 0; i < 5; i++) {
			host.pointerPressed(20, 200);
			host.processKey(20, 100); // a drag up, as MainCanvas hands it on
			// For a view h high the steps are h, 2h, ... up to 900 - h, then stay there.
			assertEquals("one view a swipe, up to the end", Math.min(900 - p.height, (i + 1) * p.height), p.scrollY);
		}
	}

	@Test
	public void leftSoftKeyOffersTheFocusedWidgetsCommand() {
		Page p = page();
		ItemGroup play = new ItemGroup(-100, 30, 3, null, null, "play");
		play.setEventFlags(8);
		// The style name becomes the label the left soft key sends.
		play.setStyleName("Play");
		p.add(play);
		// A menu with no options: 101 then fires the focused widget's command rather than opening
		// a list.
		p.setMenu(new ContextMenu(null, "Back"));
		paint(p);
		assertEquals(1, p.keyPressed(101, true));
		PendingEvent e = p.pollCommands()[0];
		assertEquals(16, e.type);
		assertEquals("Play", e.text);
	}
}

package com.weltalin.mitr.j2me.midlet;

import static com.weltalin.mitr.j2me.midlet.Phone.manager;
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.engine.AppScreen;

/**
 * MitrMidlet under MicroEmulator's headless launcher with a product mobilet (15Puzzle) and the
 * server stand-in: the start through the mapping, pause and resume, the monitor log, and the
 * restart after an error in a mobilet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MitrMidletTest {
	/**
	 * Static because the tests share one midlet and run in name order: a, b, c0, c, d. c0 sorts
	 * before c_, and d runs on the midlet that c started, which has no server.
	 */
	static MitrMidlet midlet;

	static AppScreen current() throws Exception {
		AppScreen s = null;
		// Up to 100 tries of 100 ms, about 10 s. It returns null if nothing is shown by then.
		for (int i = 0; i < 100 && (s = shown()) == null; i++) Thread.sleep(100);
		return s;
	}

	/** The mobilet shown; null while a restart has no controller yet (it is built anew). */
	static AppScreen shown() throws Exception {
		MidletController m = manager(midlet);
		return m == null ? null : m.getCurrentPage();
	}

	@Test
	public void a_startInitializesTheMappedMobilet() throws Exception {
		midlet = (MitrMidlet) Phone.start("StartApp: puzzle\ncw: 176\nch: 220\nServerUrl: http://127.0.0.1:" + Phone.startStub() + "\n");
		AppScreen started = current();
		assertTrue("initialize ran", started instanceof torrelor.PuzzleApp && started.target != null);
		assertEquals("puzzle", started.pageName);
		assertEquals("the page shown carries the mobilet's name", "puzzle", started.page.getName());
	}

	@Test
	public void b_pauseAndResumeKeepTheMobilet() throws Exception {
		AppScreen before = current();
		Object target = before.target;
		midlet.pauseApp();
		midlet.startApp();
		// Pause and resume must keep the same page object and must not rebuild it.
		assertSame(before, manager(midlet).getCurrentPage());
		assertSame("not initialized again", target, before.target);
	}

	@Test
	public void c0_monitorLogIsStoredAndSent() throws Exception {
		MidletController manager = manager(midlet);
		Request sent;
		// Holding the pending lock keeps other threads from removing the monitor request before it
		// is read. The lock is reentrant, so sends from this thread still go through.
		synchronized (manager.transport.connector.pending) {
			for (int i = 0; i < 100; i++) current().logDetail("entry " + i);
			sent = (Request) manager.transport.connector.pending.get(new Integer(manager.debugger.monitorId));
		}
		assertNotNull("kept in the record store", manager.storage.readBytes("MONITOR", "Data", false));
		for (int i = 0; i < 100 && manager.transport.connector.isPending(sent.id); i++) Thread.sleep(100);
		assertFalse(manager.transport.connector.isPending(sent.id));
		// A code of 0 tells an answer from a failure status.
		assertEquals("the stand-in's answer, not a failure", 0, sent.getCode());
	}

	@Test
	public void c_errorInMobiletRestartsWithAlert() throws Exception {
		// started the README's way: the hold screen (StartApp) opens the mobilet that is shown; no server
		midlet = (MitrMidlet) Phone.start("StartApp: holdscreen\nMartLeader: hangman\nch: 220\nServerUrl: http://127.0.0.1:" + Phone.freePort() + "\n");
		AppScreen before = current();
		before.setTarget(new BaseHandler() {
			public int onKey(int key) {
				throw new RuntimeException("boom");
			}
		});
		manager(midlet).keyPressed(205);
		// the restart thread starts the mobilet first and shows the alert after it
		AppScreen now = before;
		// Up to 50 tries of 100 ms. A restart first shows no controller, then the new mobilet, and
		// only later its dialog.
		for (int i = 0; i < 50 && (now == before || now == null || now.page == null || now.page.dialog == null); i++) {
			Thread.sleep(100);
			now = shown();
		}
		assertNotSame("restarted", before, now);
		assertTrue(now instanceof telmetra.GameCanvas);
		assertNotNull("restart alert on the page shown", now.page.dialog);
		// The restart must leave the new controller's timer running.
		assertTrue("the new controller runs", manager(midlet).timer.isActive());
	}

	@Test
	public void d_monitorLogIsKeptWhenItsSendFails() throws Exception {
		MidletController manager = manager(midlet);
		for (int i = 0; i < 100; i++) current().logDetail("entry " + i);
		// no server listens: the send fails and the entries stay for the next one
		for (int i = 0; i < 100 && manager.transport.connector.isPending(manager.debugger.monitorId); i++) Thread.sleep(100);
		manager.refresh();
		// At least 100 entries means the 100 logged here were not dropped when the send failed.
		assertTrue("entries kept: " + manager.debugger.currentLog.size(), manager.debugger.currentLog.size() >= 100);
	}
}

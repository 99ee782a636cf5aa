package com.weltalin.mitr.j2me.midlet;

import static com.weltalin.mitr.j2me.midlet.Phone.manager;
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.weltalin.mitr.j2me.core.MidletController;

/**
 * MitrMidlet under MicroEmulator's headless launcher: the start through the mapping, pause and
 * resume, the monitor log, the restart after an error in a mobilet, and a StartApp with no
 * mapping line.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MitrMidletTest {
	static MitrMidlet midlet;

	static MitrMidlet start(String app) throws Exception {
		return (MitrMidlet) Phone.start("StartApp: " + app + "\nServerUrl: http://127.0.0.1:18080\n");
	}

	@Test
	public void a_startInitializesTheMappedMobilet() throws Exception {
		midlet = start("coretest");
		assertNotNull("initialize ran", CoreTestMobilet.started);
		assertSame(CoreTestMobilet.started, manager(midlet).getCurrentPage());
		assertEquals("coretest", CoreTestMobilet.started.pageName);
		assertNotNull(CoreTestMobilet.started.page);
	}

	@Test
	public void b_pauseAndResumeKeepTheMobilet() throws Exception {
		CoreTestMobilet before = CoreTestMobilet.started;
		int inits = CoreTestMobilet.initCount;
		midlet.pauseApp();
		midlet.startApp();
		assertSame(before, manager(midlet).getCurrentPage());
		assertEquals(inits, CoreTestMobilet.initCount);
	}

	@Test
	public void c0_monitorLogIsStoredAndSent() throws Exception {
		MidletController manager = manager(midlet);
		for (int i = 0; i < 100; i++) CoreTestMobilet.started.logDetail("entry " + i);
		assertNotNull("kept in the record store", manager.storage.readBytes("MONITOR", "Data", false));
		assertTrue("monitor request queued", manager.transport.connector.isPending(manager.debugger.monitorId));
		// no server listens: the send fails and the entries stay for the next one
		for (int i = 0; i < 100 && manager.transport.connector.isPending(manager.debugger.monitorId); i++) Thread.sleep(100);
		manager.refresh();
		assertTrue("entries kept: " + manager.debugger.currentLog.size(), manager.debugger.currentLog.size() >= 100);
	}

	@Test
	public void c_errorInMobiletRestartsWithAlert() throws Exception {
		// started the README's way: the hold screen (StartApp) opens the mobilet that is shown
		midlet = (MitrMidlet) Phone.start("StartApp: holdscreen\nMartLeader: coretest\nServerUrl: http://127.0.0.1:18080\n");
		CoreTestMobilet before = CoreTestMobilet.started;
		manager(midlet).keyPressed(205);
		// the restart thread starts the mobilet first and shows the alert after it
		for (int i = 0; i < 50 && (CoreTestMobilet.started == before || CoreTestMobilet.started.page.dialog == null); i++)
			Thread.sleep(100);
		assertNotSame("restarted", before, CoreTestMobilet.started);
		assertSame(CoreTestMobilet.started, manager(midlet).getCurrentPage());
		assertNotNull("restart alert", CoreTestMobilet.started.page.dialog);
		assertTrue("the new controller runs", manager(midlet).timer.isActive());
	}

	@Test
	public void d_startAppWithoutMappingLineLoadsNothing() throws Exception {
		MitrMidlet m = start("nosuchmobilet");
		MidletController manager = manager(m);
		assertNotNull("controller built", manager);
		assertNull(manager.getCurrentPage());
		assertFalse(manager.pageManager.mobiletsByName.containsKey("nosuchmobilet"));
	}
}

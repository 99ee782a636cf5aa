/*
 * Starts the program once with JadID 7 in its JAD, then calls its private loadConfig again by
 * reflection. A stored JadID equal to the JAD's keeps saved responses, while a different one
 * clears them and writes the JAD's value back. A second test routes an image request through the
 * controller and checks that the image loaded from the JAR has the expected width.
 */
package com.weltalin.mitr.j2me.midlet;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import com.weltalin.mitr.j2me.core.Storage;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.textfield.ImageSlot;

/** The started program's storage: loadConfig's upgrade check, and page images from the JAR. */
public class StoreUpgradeTest {
	static MitrMidlet midlet;
	static Storage storage;

	@BeforeClass
	public static void start() throws Exception {
		midlet = (MitrMidlet) Phone.start("StartApp: puzzle\ncw: 176\nch: 220\nJadID: 7\nServerUrl: http://127.0.0.1:18080\n");
		storage = (Storage) Phone.get(midlet, "storage");
	}

	/** loadConfig as at the next start of the program. */
	static void loadConfigAgain() throws Exception {
		// Sets configLoaded back to false before each reflective call, so loadConfig runs as it
		// would on a fresh start.
		Phone.set(midlet, "configLoaded", Boolean.FALSE);
		Method m = MitrMidlet.class.getDeclaredMethod("loadConfig", new Class[0]);
		m.setAccessible(true);
		m.invoke(midlet, new Object[0]);
	}

	@Test
	public void changedJadIdWipesStoreAndUnchangedKeepsIt() throws Exception {
		assertEquals(7, ((IntValue) storage.loadResponse("UserData", "JadID")).value());
		storage.saveResponse("puzzle", "level", new IntValue(5));
		loadConfigAgain();
		assertEquals(5, ((IntValue) storage.loadResponse("puzzle", "level")).value());

		storage.saveResponse("UserData", "JadID", new IntValue(6)); // stored by an older JAD
		loadConfigAgain();
		// The stored 6 differs from the JAD's 7, so this reload drops the saved puzzle level,
		// stores 7 again and writes a URLCheck entry.
		assertNull(storage.loadResponse("puzzle", "level"));
		assertEquals(7, ((IntValue) storage.loadResponse("UserData", "JadID")).value());
		assertNotNull(storage.loadResponse("UserData", "URLCheck"));
	}

	@Test
	public void pageImageLoadsFromJar() throws Exception {
		ImageSlot slot = new ImageSlot("storagetest", "icon.png");
		Phone.manager(midlet).routeEvent(slot, "storagetest", "icon.png", true, 2);
		assertTrue(slot.hasImage());
		assertEquals(4, slot.getImage().getWidth());
	}
}

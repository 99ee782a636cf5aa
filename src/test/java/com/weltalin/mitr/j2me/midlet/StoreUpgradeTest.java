package com.weltalin.mitr.j2me.midlet;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.core.Storage;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.textfield.ImageSlot;

/** The started program's storage: loadConfig's upgrade check, and page images from the JAR. */
public class StoreUpgradeTest {
	static MitrMidlet midlet;
	static Storage storage;

	@BeforeClass
	public static void start() throws Exception {
		File jad = File.createTempFile("store", ".jad");
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-1: Mitr, , com.weltalin.mitr.j2me.midlet.MitrMidlet\nMIDlet-Name: Mitr\nMIDlet-Vendor: W\n"
				+ "MIDlet-Version: 1.0.0\nStartApp: nomobilet\nJadID: 7\nServerUrl: http://127.0.0.1:18080\n");
		w.close();
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--rms", "memory",
				"--propertiesjad", jad.getPath(), "com.weltalin.mitr.j2me.midlet.MitrMidlet"});
		midlet = (MitrMidlet) MIDletBridge.getCurrentMIDlet();
		storage = (Storage) field("storage").get(midlet);
	}

	static Field field(String name) throws Exception {
		Field f = MitrMidlet.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** loadConfig as at the next start of the program. */
	static void loadConfigAgain() throws Exception {
		field("configLoaded").setBoolean(midlet, false);
		Method m = MitrMidlet.class.getDeclaredMethod("loadConfig", new Class[0]);
		m.setAccessible(true);
		m.invoke(midlet, new Object[0]);
	}

	@Test
	public void changedJadIdWipesStoreAndUnchangedKeepsIt() throws Exception {
		assertEquals(7, ((IntValue) storage.loadResponse("UserData", "JadID")).value());
		storage.saveResponse("coretest", "level", new IntValue(5));
		loadConfigAgain();
		assertEquals(5, ((IntValue) storage.loadResponse("coretest", "level")).value());

		storage.saveResponse("UserData", "JadID", new IntValue(6)); // stored by an older JAD
		loadConfigAgain();
		assertNull(storage.loadResponse("coretest", "level"));
		assertEquals(7, ((IntValue) storage.loadResponse("UserData", "JadID")).value());
		assertNotNull(storage.loadResponse("UserData", "URLCheck"));
	}

	@Test
	public void pageImageLoadsFromJar() throws Exception {
		Field f = field("manager");
		MidletController manager = (MidletController) f.get(midlet);
		ImageSlot slot = new ImageSlot("storagetest", "icon.png");
		manager.routeEvent(slot, "storagetest", "icon.png", true, 2);
		assertTrue(slot.hasImage());
		assertEquals(4, slot.getImage().getWidth());
	}
}

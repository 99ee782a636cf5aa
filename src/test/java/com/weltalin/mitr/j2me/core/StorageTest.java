/*
 * Runs Storage's save, load and remove over MicroEmulator's in-memory record store. Also checks
 * the fallback from stored values to classpath text resources, and ResourceLoader's preference for
 * a stored JARResource entry. The store is installed once per class and shared by every test in
 * it, so values one test flushes stay visible to later ones.
 */
package com.weltalin.mitr.j2me.core;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.resource.ResourceLoader;

import unnamed.RecordStoreManager;

public class StorageTest {

	/** MicroEmulator's in-memory RMS, reached by RecordStore through MIDletBridge, outside a MIDlet. */
	@BeforeClass
	public static void installRms() {
		final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
		// The proxy answers only getRecordStoreManager; any other MicroEmulator call made through
		// it returns null.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(StorageTest.class.getClassLoader(),
				new Class[] {MicroEmulator.class}, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) {
						return m.getName().equals("getRecordStoreManager") ? rms : null;
					}
				}));
	}

	@Test
	public void savedValueSurvivesRestartAndRemoveDeletesIt() {
		StringBuffer big = new StringBuffer();
		// The repeating a..z pattern makes chunks that are rejoined in the wrong order fail the
		// string comparison below.
		for (int i = 0; i < 2500; i++) big.append((char) ('a' + i % 26));
		ItemList value = new ItemList();
		value.add(new IntValue(42));
		value.add(new StringValue(big.toString())); // more than one 1000-byte record chunk
		Storage first = new Storage();
		first.saveResponse("UserData", "score", value);
		first.flush(); // what MidletController.suspend does on destroyApp

		Storage second = new Storage(); // program restart: fresh caches over the same RMS
		ItemList back = (ItemList) second.loadResponse("UserData", "score");
		assertEquals(42, ((IntValue) back.get(0)).value());
		assertEquals(big.toString(), back.get(1).toString());

		// Saving null removes the value; after the flush, a third Storage confirms it is gone from
		// the record store, not just from second's cache.
		second.saveResponse("UserData", "score", null);
		second.flush();
		assertNull(new Storage().loadResponse("UserData", "score"));
	}

	/** Snake deletes its saved pause while a newer save of it may still wait in the write queue. */
	@Test
	public void removeWhileASaveWaitsDeletesTheStoredCopy() throws Exception {
		Storage first = new Storage();
		first.saveResponse("UserData", "PAUSE", new IntValue(1));
		first.flush();
		Storage second = new Storage();
		// primaryStore is private, so reflection is needed to reach the write-behind cache and
		// slow its flushing.
		java.lang.reflect.Field store = Storage.class.getDeclaredField("primaryStore");
		store.setAccessible(true);
		((unnamed.WriteBehindCache) store.get(second)).setFlushInterval(60000); // the next save stays queued
		second.saveResponse("UserData", "PAUSE", new IntValue(2));
		// The remove follows the still-queued save of 2, so the load must give null rather than
		// that queued 2 or the flushed 1.
		second.saveResponse("UserData", "PAUSE", null);
		assertNull(second.loadResponse("UserData", "PAUSE"));
	}

	@Test
	public void textResourceLoadsFromJarUnlessStored() {
		Storage s = new Storage();
		ItemList l = (ItemList) s.loadResponse("storagetest", "strings.txt");
		assertEquals(3, l.size());
		assertEquals("Caf\u00e9", l.get(0).toString()); // Encoding: UTF-8 header
		assertEquals(12, ((IntValue) l.get(1)).value());
		assertEquals("two\nlines", ((ItemList) l.get(2)).get(0).toString()); // stray line skipped

		// A stored value under the same key is returned in place of the classpath file; saving
		// null and flushing drops it again, so the shared store keeps no override.
		s.saveResponse("storagetest", "strings.txt", new StringValue("stored"));
		assertEquals("stored", s.loadResponse("storagetest", "strings.txt").toString());
		s.saveResponse("storagetest", "strings.txt", null);
		s.flush();
	}

	@Test
	public void malformedResourceLoadsNothingAndLaterOnesStillParse() {
		Storage s = new Storage();
		assertNull(s.loadResponse("storagetest", "bad.txt"));
		// Loading a good file right after the failed one checks that the failed parse left nothing
		// that breaks the next parse.
		assertNotNull(s.loadResponse("storagetest", "strings.txt"));
		s.flush();
	}

	@Test
	public void storedJarResourceWinsOverTheJar() {
		// With no loader set, the bytes come from the classpath file; 0x89 is the first byte of
		// the PNG signature.
		assertEquals((byte) 0x89, ResourceLoader.loadResource("/storagetest/icon.png")[0]);
		RecordStoreManager store = new RecordStoreManager();
		ResourceLoader.setLoader(store);
		store.put("JARResource", "/storagetest/icon.png", new byte[] {1});
		assertArrayEquals(new byte[] {1}, ResourceLoader.loadResource("/storagetest/icon.png"));
		// Clears the loader set above so later tests load without it.
		ResourceLoader.setLoader(null);
	}
}

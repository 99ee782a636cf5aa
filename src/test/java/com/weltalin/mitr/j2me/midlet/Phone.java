package com.weltalin.mitr.j2me.midlet;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

/** The tests' phone: MitrMidlet under MicroEmulator's headless launcher, and the server stand-in. */
public class Phone {

	/**
	 * Port 0 makes the system pick an unused port; the socket is closed at once so the caller can
	 * bind that number itself.
	 */
	public static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** The server stand-in (stubs/) started in this JVM on a free port; returns the port. */
	public static int startStub() throws Exception {
		int port = freePort();
		stub.StubServer.start(port, null);
		return port;
	}

	/** Starts MitrMidlet with a JAD of the MIDlet lines and jadLines ("Key: value\n" each). */
	public static MIDlet start(String jadLines) throws Exception {
		File jad = File.createTempFile("phone", ".jad");
		FileWriter w = new FileWriter(jad);
		// The fixed MIDlet lines come first and jadLines is appended as is, so each of its entries
		// needs its own trailing newline.
		w.write("MIDlet-1: Mitr, , com.weltalin.mitr.j2me.midlet.MitrMidlet\nMIDlet-Name: Mitr\nMIDlet-Vendor: W\n"
				+ "MIDlet-Version: 1.0.0\n" + jadLines);
		w.close();
		// --rms memory keeps the record stores in memory rather than on disk.
		Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--rms", "memory", "--propertiesjad", jad.getPath(),
				"com.weltalin.mitr.j2me.midlet.MitrMidlet"});
		return MIDletBridge.getCurrentMIDlet();
	}

	/**
	 * Runs each test on the phone's event thread, where the program takes keys and paints (and
	 * the paint hands out timers and replies), so a test's calls never interleave with a paint.
	 */
	public static final TestRule ON_EVENT_THREAD = new TestRule() {
		public Statement apply(final Statement base, Description description) {
			return new Statement() {
				public void evaluate() throws Throwable {
					// One-element arrays, because the Runnable can only capture final locals but
					// has to report back.
					final Throwable[] failure = new Throwable[1];
					final boolean[] done = new boolean[1];
					Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
						public void run() {
							try {
								base.evaluate();
							} catch (Throwable t) {
								// Every Throwable, assertion failures included, is kept so done is
								// still set; otherwise the test thread would wait forever.
								failure[0] = t;
							}
							synchronized (done) {
								done[0] = true;
								done.notifyAll();
							}
						}
					});
					// The loop covers a run that finished before the wait started, and spurious
					// wakeups.
					synchronized (done) {
						while (!done[0]) done.wait();
					}
					// Rethrown on the JUnit thread so the failure is reported against the test.
					if (failure[0] != null) throw failure[0];
				}
			};
		}
	};

	public static MidletController manager(MIDlet m) throws Exception {
		return (MidletController) get(m, "manager");
	}

	static Field field(Object o, String f) throws Exception {
		// getDeclaredField sees only one class's own fields, so each superclass is tried in turn;
		// the nearest declaration wins.
		for (Class c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field x = c.getDeclaredField(f);
				x.setAccessible(true);
				return x;
			} catch (NoSuchFieldException e) {
			}
		// Reached only when no class up to Object declares f.
		throw new NoSuchFieldException(f);
	}

	/** The field f of o (declared in its class or a superclass), whatever its access. */
	public static Object get(Object o, String f) throws Exception {
		return field(o, f).get(o);
	}

	/** Whether a text widget in g, or in a group inside it, shows text (a part of it is enough). */
	public static boolean find(ItemGroup g, String text) {
		// A null children vector counts as an empty group.
		Vector v = g.children;
		for (int i = 0; v != null && i < v.size(); i++) {
			Widget w = (Widget) v.elementAt(i);
			// Substring match; an empty text matches any text widget.
			if (w instanceof TextComponent && ((TextComponent) w).getText().indexOf(text) >= 0) return true;
			// Nested groups are searched depth first, and the first hit ends the search.
			if (w instanceof ItemGroup && find((ItemGroup) w, text)) return true;
		}
		return false;
	}

	public static void set(Object o, String f, Object v) throws Exception {
		// Field.set unwraps a Boolean or Integer for a primitive field, so callers pass boxed
		// values.
		field(o, f).set(o, v);
	}
}

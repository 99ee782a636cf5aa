package com.weltalin.mitr.j2me.midlet;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.weltalin.mitr.j2me.core.MidletController;

/** The tests' phone: MitrMidlet under MicroEmulator's headless launcher, and the server stand-in. */
public class Phone {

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
		w.write("MIDlet-1: Mitr, , com.weltalin.mitr.j2me.midlet.MitrMidlet\nMIDlet-Name: Mitr\nMIDlet-Vendor: W\n"
				+ "MIDlet-Version: 1.0.0\n" + jadLines);
		w.close();
		Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--rms", "memory", "--propertiesjad", jad.getPath(),
				"com.weltalin.mitr.j2me.midlet.MitrMidlet"});
		return MIDletBridge.getCurrentMIDlet();
	}

	public static MidletController manager(MIDlet m) throws Exception {
		return (MidletController) get(m, "manager");
	}

	static Field field(Object o, String f) throws Exception {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field x = c.getDeclaredField(f);
				x.setAccessible(true);
				return x;
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(f);
	}

	/** The field f of o (declared in its class or a superclass), whatever its access. */
	public static Object get(Object o, String f) throws Exception {
		return field(o, f).get(o);
	}

	public static void set(Object o, String f, Object v) throws Exception {
		field(o, f).set(o, v);
	}
}

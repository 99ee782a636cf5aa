package com.weltalin.mitr.platform.engine;

/**
 * Frees memory after the boot data has been stored.
 */
public final class ResourceCleaner {
	public static void cleanup() {
		// System.gc only suggests a collection; the VM may ignore it.
		System.gc();
	}
}

package com.weltalin.mitr.j2me.core;

/**
 * Runs removeEntry for one mobilet off the calling thread.
 */
final class MobiletLoaderThread extends Thread {

	private ErrorHandler owner;
	private String mobiletName;

	/**
	 * @param owner The error handler that starts this thread.
	 * @param mobiletName The name of the mobilet to handle.
	 */
	public MobiletLoaderThread(ErrorHandler owner, String mobiletName) {
		this.owner = owner;
		this.mobiletName = mobiletName;
	}

	/**
	 * Removes the entry of the mobilet, ignoring any failure.
	 */
	public final void run() {
		// Any failure, including a null owner chain, is swallowed, so the thread always ends
		// quietly.
		try {
			owner.engine.midlet.removeEntry( mobiletName );
		} catch (Throwable t) {
		}
	}
}

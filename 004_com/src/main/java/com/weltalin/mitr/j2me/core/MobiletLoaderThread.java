package com.weltalin.mitr.j2me.core;

/**
 * Restarts the MIDlet after an error, off the calling thread.
 */
final class MobiletLoaderThread extends Thread {

	private ErrorHandler owner;
	private String mobiletName;

	/**
	 * @param owner The error handler that starts this thread.
	 * @param mobiletName The formatted error shown after the restart.
	 */
	public MobiletLoaderThread(ErrorHandler owner, String mobiletName) {
		this.owner = owner;
		this.mobiletName = mobiletName;
	}

	/**
	 * Restarts the MIDlet with the error message, ignoring any failure.
	 */
	public final void run() {
		// Any failure, including a null owner chain, is swallowed, so the thread always ends
		// quietly.
		try {
			owner.engine.midlet.restart( mobiletName );
		} catch (Throwable t) {
		}
	}
}

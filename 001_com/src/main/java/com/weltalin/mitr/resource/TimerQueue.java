package com.weltalin.mitr.resource;

import java.util.Vector;

/**
 * First-in first-out queue of timer entries and engine records, shared between threads; the
 * worker also waits on it and is notified through it.
 */
public final class TimerQueue {
	private Vector items = new Vector();

	public final synchronized void add(Object item) {
		items.addElement(item);
	}

	/** Takes the oldest item, or null when the queue is empty. */
	public final synchronized Object poll() {
		if (items.size() == 0) {
			return null;
		}
		// Items are appended at the end and taken from index 0, so the oldest comes out first.
		Object item = items.elementAt(0);
		items.removeElementAt(0);
		return item;
	}

	public final synchronized int size() {
		return items.size();
	}
}

/*
 * Collects timestamped text entries in an in-memory list and sends the whole list to the transport
 * as a "monitor" request. It also forwards events, messages and errors to a BaseScreen and sends
 * "logservice" dump requests. logEntry appends an entry, saves the list to storage on every
 * hundredth entry and resends everything. trimLog later drops the entries covered by the last
 * send. The constructor leaves currentLog and state unset, so callers must assign both before
 * logging, and the static flags are shared by every instance.
 */
package com.weltalin.mitr.display;

import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

import unnamed.BaseScreen;

public final class DiagnosticsLogger {
	/**
	 * Id of the outstanding monitor request, or -1 when there is none. It is used to cancel that
	 * request in the connector's pending table before a newer one goes out.
	 */
	public int monitorId;

	/**
	 * Size of currentLog when the last monitor request was built, which is how many leading
	 * entries trimLog may drop.
	 */
	private int entryLimit;

	/**
	 * Id of the last logservice dump request. It is -1 after construction or clearLog, so the next
	 * direct dump has nothing to cancel.
	 */
	private int logserviceId;

	public ItemList currentLog;

	public static boolean active;

	public static boolean reportErrors;

	public static boolean enabled;

	public static boolean autoDump;

	public BaseScreen state;

	private MidletController framework;

	static
	{
		active = false;
		reportErrors = false;
		enabled = true;
		autoDump = false;
	}

	public DiagnosticsLogger(MidletController framework2) {

		monitorId = -1;
		entryLimit = 0;
		this.logserviceId = -1;
		state = null;
		framework = null;
		framework = framework2;
	}

	public final void logEntry(String text, boolean saveToFile)
	{
		if (!DiagnosticsLogger.enabled) {
			return;
		}
		// Entries take the form "millis:text", for example "12345:started".
		currentLog.add(new StringValue(new StringBuffer().append(System.currentTimeMillis()).append(":").append(text).toString()));
		
		try{
			// The list is persisted only when its size reaches a multiple of 100 (100, 200, ...).
			// A storage failure is ignored so logging continues.
			if((currentLog.size() % 100) == 0)
				framework.storage.saveBytes("MONITOR", "Data", currentLog.toBytes(null));
		}catch(Throwable t)
		{
			
		}
		// Every accepted entry triggers a resend of the entire list, not just the new entry.
		sendMonitorMessage();
	}

	/**
	 * Set if the logger is active or not.
	 * @param active True to turn it on, False to turn it off.
	 */
	public final void setActive(boolean active) {
		DiagnosticsLogger.active = active;
		state.dirtyFlag = active;
	}

	public final void sendMonitorMessage() {
		// Removes the previous monitor request from the pending table so that only the newest copy
		// of the log stays queued.
		if (this.monitorId != -1) {
			this.framework.transport.connector.pending.remove(new Integer(this.monitorId));
		}
		Request resource;
		resource = new Request(10, "monitor");
		this.monitorId = resource.id;
		resource.tag = "monitor";
		ItemList actions;
		actions = null;
		actions = currentLog;
		// Records how many entries this request carries. Entries added after this point survive
		// the next trimLog.
		this.entryLimit = actions.size();
		resource.child = actions;
		resource.code = 0;
		this.framework.transport.connector.send(resource, 0);
	}

	public final void recordEvent(String format, String arg2, int arg3,
			int arg4, int arg5) {
		this.state.onEvent(format, null, arg3, arg4, arg5);
	}

	public final void recordMessage(String message) {
		this.state.onMessage(message);
		maybeAutoDump();
	}

	public final void recordCounter(String action, int value, int arg3) {
		this.state.onEvent(null, action, value, arg3, 0);
		maybeAutoDump();
	}

	public final void dumpLog(boolean createResource) {
		
		Request resource;
		resource = new Request(10, "logservice");
		resource.tag = "dump";
		resource.child = this.state.createRequest();
		if (createResource) {
			// The direct-send path replaces any earlier dump still pending and then copies
			// state.lastId into state.retries.
			if (this.logserviceId != -1) {
				this.framework.transport.connector.pending.remove(new Integer(this.logserviceId));
			}
			resource.code = 0;
			this.framework.transport.connector.send(resource, 0);
			this.state.retries = this.state.lastId;
		} else {
			// Otherwise the request goes through the framework request queue instead of straight
			// to the connector.
			this.framework.requestQueue.deliverDefault(resource, true, null, true, true);
		}
			// The id is kept in both branches, so the next direct dump can cancel this request.
			this.logserviceId = resource.id;
	}

	public final void dumpPerformance() {
		Request resource = new Request(10, "logservice");
		resource.tag = "performancedump";
		resource.child = this.state.createRequest();
		this.framework.requestQueue.deliverDefault(resource, true, null, false, false);
	}

	public final void dumpExceptions() {
		Request resource;
		resource = new Request(10, "logservice");
		resource.tag = "exceptions";
		resource.child = new ItemList();
		this.framework.requestQueue.deliverDefault(resource, true, null, false, false);
	}

	public final void sendExceptionReport() {
		Request resource;
		resource = new Request(10, "logservice");
		resource.tag = "exceptions";
		resource.child = new ItemList();
		this.framework.requestQueue.deliverDefault(resource, true, null, false, false);
	}

	public final void dumpStoreSnapshot() {
		Request resource = new Request(10, "logservice");
		resource.tag = "storesnapshot";
		resource.child = new ItemList();
		this.framework.requestQueue.deliverDefault(resource, true, null, false, false);
	}

	public static ItemList newPayload() {
		ItemList current;
		current = new ItemList();
		return current;
	}

	public static ItemList newEmptyPayload() {
		ItemList val = new ItemList();
		return val;
	}

	public final void clearLog() {
		this.state.onPause();
		// Forgetting the dump id means the next direct dump cancels nothing.
		this.logserviceId = -1;
	}

	public final void notifySwap() {
		this.framework.storage.clearGroup("SWAP");
	}

	public final void flushLog() {
		this.state.onPause();
	}

	public final void recordObject(Object arg1, String action, int value,
			int arg4, int arg5) {
		this.state.onEvent(arg1, action, value, arg4, arg5);
		maybeAutoDump();
	}

	public final String recordThrowable(Throwable exception, int value) {
		String msg = this.state.describeError(exception, value);
		if (reportErrors) {
			// With reportErrors set, the alert shows the described error when settings.compression
			// is true and a fixed restart message otherwise. The description is returned either
			// way.
			if (this.framework.settings.compression) {
				this.framework.getCurrentPage().page.showAlert(msg, true, null, 4,
						null, null);
			} else {
				this.framework.getCurrentPage().page.showAlert(
						"Error Occurred : Application Restarted", true, null, 4,
						null, null);
			}
		}
		maybeAutoDump();
		return msg;
	}

	public final void recordEvent(String name, int startIndex, int endIndex) {
		this.state.onEvent(null, name, startIndex, endIndex, 0);
		maybeAutoDump();
	}

	private void maybeAutoDump() {
		// Dumps only once per new multiple of ten. Example: lastId 20 with state.state 19 dumps
		// (if autoDump is on), then state.state becomes 20, so a second call still at 20 does not
		// dump.
		boolean dump = false;
		dump = (this.state.lastId % 10) == 0
				&& (this.state.lastId != this.state.state);
		this.state.state = this.state.lastId;
		if (dump && DiagnosticsLogger.autoDump) {
			this.dumpLog(true);
		}
	}

	public final ItemList getCurrentLog() {
		return this.currentLog;
	}

	public final void trimLog() {
		int size = currentLog.size();
		// Removes at most entryLimit entries from the front, capped by the current size. Example:
		// 7 entries sent and 2 added since gives 7 removed and 2 remaining.
		for(int i = 0;i<entryLimit && i<size;i++)
		{
			currentLog.remove(0);
		}
		try{
			framework.storage.saveBytes("MONITOR", "Data", currentLog.toBytes(null));
		}catch(Throwable t){
			t.printStackTrace();
		}
		// With the id cleared, the next sendMonitorMessage has no earlier request to cancel.
		monitorId = -1;
	}
}

package com.weltalin.mitr.display;

import com.weltalin.mitr.j2me.cache.MobiletManager2;
import com.weltalin.mitr.j2me.cache.ResourceRecord;

import unnamed.Logger;

/**
 * currentLog must be assigned before logEntry, sendMonitorMessage or trimLog, which use it
 * unchecked.
 */
public final class DiagnosticsLogger {
	public int monitorId;

	private int entryLimit;

	private int logserviceId;

	public com.weltalin.mitr.j2me.cache.data.ArrayValue currentLog;

	public static boolean active;

	public static boolean reportErrors;

	public static boolean enabled;

	public static boolean autoDump;

	public Logger state;

	private MobiletManager2 framework;

	static
	{
		active = false;
		reportErrors = false;
		enabled = true;
		autoDump = false;
	}

	public DiagnosticsLogger(MobiletManager2 framework2) {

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
		currentLog.addElement(new com.weltalin.mitr.j2me.cache.data.StringValue(new StringBuffer().append(System.currentTimeMillis()).append(":").append(text).toString()));
		
		try{
			// Persists the whole log every 100 entries; write failures are ignored.
			if((currentLog.size() % 100) == 0)
				framework.dataStore.recordStore.writeRecord("MONITOR", "Data", currentLog.serialize((com.weltalin.mitr.j2me.cache.data.Pool) null));
		}catch(Throwable t)
		{
			
		}
		sendMonitorMessage();
	}

	/**
	 * Set if the logger is active or not.
	 * @param active True to turn it on, False to turn it off.
	 */
	public final void setActive(boolean active) {
		DiagnosticsLogger.active = active;
		state.active = active;
	}

	/**
	 * Replaces the previous monitor record so at most one is stored, and remembers its size for
	 * trimLog.
	 */
	public final void sendMonitorMessage() {
		if (this.monitorId != -1) {
			this.framework.resources.store.removeRecord("monitor", this.monitorId);
		}
		ResourceRecord resource;
		resource = new ResourceRecord(10, "monitor");
		this.monitorId = resource.id;
		resource.command = "monitor";
		com.weltalin.mitr.j2me.cache.data.ArrayValue actions;
		actions = null;
		actions = currentLog;
		this.entryLimit = actions.size();
		resource.payload = actions;
		resource.status = 0;
		this.framework.resources.store.addRecord(resource);
	}

	public final void recordEvent(String format, String arg2, int arg3,
			int arg4, int arg5) {
		this.state.log(format, null, arg3, arg4, arg5);
	}

	public final void recordMessage(String message) {
		this.state.log(message);
		maybeAutoDump();
	}

	public final void recordCounter(String action, int value, int arg3) {
		this.state.log(null, action, value, arg3, 0);
		maybeAutoDump();
	}

	/**
	 * When stored, the previous logservice record is replaced and dumpedCount updated; otherwise
	 * it is posted as an event.
	 */
	public final void dumpLog(boolean createResource) {
		
		ResourceRecord resource;
		resource = new ResourceRecord(10, "logservice");
		resource.command = ("dump");
		resource.payload = (this.state.snapshot());
		if (createResource) {
			if (this.logserviceId != -1) {
				this.framework.resources.store.removeRecord("logservice",
						this.logserviceId);
			}
			resource.status = 0;
			this.framework.resources.store.addRecord(resource);
			this.state.dumpedCount = this.state.count;
		} else {
			this.framework.eventPump.post(resource, true, null, true, true);
		}
			// Saved in both branches, so a later stored dump removes the record by this id.
			this.logserviceId = resource.id;
	}

	public final void dumpPerformance() {
		ResourceRecord resource = new ResourceRecord(10, "logservice");
		resource.command = ("performancedump");
		resource.payload = (this.state.snapshot());
		this.framework.eventPump.post(resource, true, null, false, false);
	}

	public final void dumpExceptions() {
		ResourceRecord resource;
		resource = new ResourceRecord(10, "logservice");
		resource.command = ("exceptions");
		resource.payload = (new com.weltalin.mitr.j2me.cache.data.ArrayValue());
		this.framework.eventPump.post(resource, true, null, false, false);
	}

	public final void sendExceptionReport() {
		ResourceRecord resource;
		resource = new ResourceRecord(10, "logservice");
		resource.command = ("exceptions");
		resource.payload = (new com.weltalin.mitr.j2me.cache.data.ArrayValue());
		this.framework.eventPump.post(resource, true, null, false, false);
	}

	public final void dumpStoreSnapshot() {
		ResourceRecord resource = new ResourceRecord(10, "logservice");
		resource.command = ("storesnapshot");
		resource.payload = (new com.weltalin.mitr.j2me.cache.data.ArrayValue());
		this.framework.eventPump.post(resource, true, null, false, false);
	}

	public static com.weltalin.mitr.j2me.cache.data.ArrayValue newPayload() {
		com.weltalin.mitr.j2me.cache.data.ArrayValue current;
		current = new com.weltalin.mitr.j2me.cache.data.ArrayValue();
		return current;
	}

	public static com.weltalin.mitr.j2me.cache.data.ArrayValue newEmptyPayload() {
		com.weltalin.mitr.j2me.cache.data.ArrayValue val = new com.weltalin.mitr.j2me.cache.data.ArrayValue();
		return val;
	}

	public final void clearLog() {
		this.state.clear();
		this.logserviceId = -1;
	}

	public final void notifySwap() {
		this.framework.dataStore.handleEvent("SWAP");
	}

	public final void flushLog() {
		this.state.clear();
	}

	public final void recordObject(Object arg1, String action, int value,
			int arg4, int arg5) {
		this.state.log(arg1, action, value, arg4, arg5);
		maybeAutoDump();
	}

	public final String recordThrowable(Throwable exception, int value) {
		String msg = this.state.log(exception, value);
		if (reportErrors) {
			if (this.framework.config.debugMode) {
				this.framework.getActiveComponent().dialog.show(msg, true, null, 4,
						null, null);
			} else {
				this.framework.getActiveComponent().dialog.show(
						"Error Occurred : Application Restarted", true, null, 4,
						null, null);
			}
		}
		maybeAutoDump();
		return msg;
	}

	public final void recordEvent(String name, int startIndex, int endIndex) {
		this.state.log(null, name, startIndex, endIndex, 0);
		maybeAutoDump();
	}

	/**
	 * Dumps every tenth entry, only once per count, and only with autoDump on.
	 */
	private void maybeAutoDump() {
		boolean dump = false;
		dump = (this.state.count % 10) == 0
				&& (this.state.count != this.state.lastCount);
		this.state.lastCount = this.state.count;
		if (dump && DiagnosticsLogger.autoDump) {
			this.dumpLog(true);
		}
	}

	public final com.weltalin.mitr.j2me.cache.data.ArrayValue getCurrentLog() {
		return this.currentLog;
	}

	/**
	 * Drops the entries already sent in the last monitor message, persists the rest, and forces a
	 * new monitor record next time.
	 */
	public final void trimLog() {
		int size = currentLog.size();
		for(int i = 0;i<entryLimit && i<size;i++)
		{
			currentLog.removeElementAt(0);
		}
		try{
			framework.dataStore.recordStore.writeRecord("MONITOR", "Data", currentLog.serialize((com.weltalin.mitr.j2me.cache.data.Pool) null));
		}catch(Throwable t){
			t.printStackTrace();
		}
		monitorId = -1;
	}
}

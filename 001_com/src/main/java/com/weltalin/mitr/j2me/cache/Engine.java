/*
 * Runs the client's central event pump. Request records reach one static queue through
 * submitEvent, or directly, as EventScheduler does for timers; dispatchEvents drains that queue on
 * the caller's thread and routes each record by its method code to screens, the page manager,
 * storage or the connection layer. The constructor wires a URL resolver, a connection-limits
 * object and a worker to the controller, applies settings and then starts both threads.
 * applyConfig can run again later to push new settings to all of them. After network results are
 * handled, the records are timestamped and, when a deviceId is configured, serialized into the
 * update client.
 */
package com.weltalin.mitr.j2me.cache;

import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.core.Settings;
import com.weltalin.mitr.j2me.core.Worker;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.grid.Bootstrap;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.resource.TimerQueue;

import unnamed.ConnectionLimits;
import unnamed.NetworkClient;

public final class Engine {
    /**
     * Static, so every Engine and the EventScheduler post to one queue; each new Engine replaces
     * it, and records left in the old queue are never dispatched.
     */
    static TimerQueue eventQueue;
    public ConnectionLimits connector;
    public Worker worker;
    public MidletController context;
    public UrlResolver urlResolver;
    /**
     * The worker thread's phase 2 reads this flag; while it is set, each cycle waits idleWait ms.
     */
    public boolean suspended = false;
    public int pendingTicks = 0;
    /**
     * Null whenever the last applied settings had no deviceId; otherwise the same client is reused
     * across applyConfig calls, with the deviceId as its url.
     */
    private NetworkClient updateInfo;
    /**
     * Settings from the last applyConfig, kept so restartWorker can configure a replacement
     * worker.
     */
    private Settings config;

    /**
     * The resolver must exist before the connector, which receives it, and both must exist before
     * applyConfig, which configures them; the threads start only after the settings are applied.
     */
    public Engine(MidletController mgr, Settings config) {
        this.context = mgr;
        this.urlResolver = new UrlResolver(mgr.pageManager);
        this.connector = new ConnectionLimits(this, this.urlResolver);
        this.worker = new Worker(this);
        this.connector.setServer(config.pushPort, config.pushUrl);
        this.applyConfig(config);
        // The queue is created before the connector and worker start, so anything they add goes
        // to this queue.
        eventQueue = new TimerQueue();
        this.connector.start();
        this.worker.start();
    }

    /**
     * Pushes the settings to the worker class, the resolver and the connector, then keeps the
     * update client in step with deviceId. Client info pairs the microedition.platform system
     * property with the MIDlet-Version application property.
     */
    public final void applyConfig(Settings config) {
        this.config = config;
        Worker.applyConfig(config);
        this.urlResolver.configure(config);
        this.connector.setFallbackHost(config.fallbackBaseUrl);
        this.connector.setSessionToken(config.sessionToken);
        this.connector.setClientInfo(System.getProperty("microedition.platform"), this.context.display.getProperty("MIDlet-Version"));
        this.connector.setManager(this.context);
        this.connector.setPrefix(config.prefix);
        // A present deviceId reuses an existing client and only changes its url. An absent one
        // drops the client, which turns off reporting in dispatchEvents.
        if (config.deviceId != null) {
            if (this.updateInfo == null) {
                this.updateInfo = new NetworkClient(config.deviceId);
            } else {
                this.updateInfo.url = config.deviceId;
            }
        } else {
            this.updateInfo = null;
        }
        this.connector.setUpdateInfo(this.updateInfo);
    }

    public final void shutdown() {
        this.connector.shutdown();
        this.worker.shutdown();
    }

    /**
     * Synchronized so only one thread drains at a time. It loops until poll returns null, so
     * records posted during draining are handled in the same call. A method code with no case is
     * dropped silently.
     */
    public final synchronized void dispatchEvents() {
        Request record;
        while ((record = (Request)eventQueue.poll()) != null) {
            switch (record.method) {
                case -1117: 
                case -1116: 
                case -1115: 
                case -1114: 
                case -1113: 
                case -1111: 
                case 20: 
                case 1118: {
                    // Error-type codes go to the screen registered under record.target, and an
                    // unknown target drops the record. A throwing handler is only printed, so the
                    // rest of the queue still drains.
                    AppScreen s = (AppScreen)this.context.pageManager.mobiletsByName.get(record.target);
                    if (s == null) break;
                    try {
                        s.onConnectionError(record);
                    }
                    catch (Throwable t) {
                        t.printStackTrace();
                    }
                    break;
                }
                case 10: 
                case 11: 
                case 40: 
                case 60: 
                case 100: {
                    // Network result codes share timing and reporting. smt is taken before
                    // handling so the reported duration covers it; code 40 gets only this timing
                    // and reporting.
                    long smt = System.currentTimeMillis();
                    try {
                        if (record.method == 11) {
                            boolean errorState = false;
                            // Each code-11 load is bracketed by dispatch(record, true) before and
                            // dispatch(record, false) after, including when the load fails.
                            this.context.requestQueue.dispatch(record, true);
                            StringValue destination = null;
                            try {
                                // For an update, child holds a list whose first item names the
                                // target entry. A failing apply marks that entry with status 3
                                // instead of raising, so errorState stays false.
                                if (record.tag != null && record.tag.compareTo("update") == 0 && record.code != -8) {
                                    ItemList result = (ItemList)record.child;
                                    destination = (StringValue)result.get(0);
                                    ((StringValue)result.get(1)).toString();
                                    try {
                                        this.context.pageManager.applyMobiletUpdate(destination.toString(), record.extra);
                                    }
                                    catch (Throwable t) {
                                        try {
                                            this.context.pageManager.setEntryStatus(destination.toString(), 3, true);
                                            destination.toString();
                                        }
                                        catch (Throwable throwable) {}
                                    }
                                }
                                // A bootup record goes to handleJarData whatever its code. Any
                                // other non-update record with a code other than -8 carries the
                                // target name directly as its child.
                                if (record.tag != null && record.tag.compareTo("bootup") == 0) {
                                    this.context.handleJarData(record);
                                } else if (record.code != -8 && (record.tag == null || record.tag.compareTo("update") != 0)) {
                                    destination = (StringValue)record.child;
                                    this.context.pageManager.updateMobilet(destination.toString(), record.extra);
                                }
                            }
                            catch (Exception e) {
                                // A failed cast or lookup marks the record as failed; for an
                                // update, the entry gets status 3 only if the destination was
                                // already read.
                                errorState = true;
                                this.context.log("Exception in ConsumeGPRS load code.");
                                this.context.formatError(e, 6);
                                if (destination != null && record.tag != null && record.tag.compareTo("update") == 0) {
                                    this.context.pageManager.setEntryStatus(destination.toString(), 3, true);
                                }
                            }
                            this.context.requestQueue.dispatch(record, false);
                            // Failure reporting: a non-update record goes to the current page with
                            // its code rewritten to -9 unless it was -8, so tag null with
                            // updateMobilet throwing arrives as -9. An update record instead sets
                            // its entry to status 0 for -8, or to 3 otherwise.
                            if (errorState || record.code == -8) {
                                if (record.tag == null || record.tag.compareTo("update") != 0) {
                                    if (record.code != -8) {
                                        record.code = -9;
                                    }
                                    this.context.getCurrentPage().onConnectionError(record);
                                } else {
                                    ItemList updateArray = (ItemList)record.child;
                                    StringValue dest = (StringValue)updateArray.get(0);
                                    if (record.code == -8) {
                                        this.context.pageManager.setEntryStatus(dest.toString(), 0, true);
                                    } else {
                                        this.context.pageManager.setEntryStatus(dest.toString(), 3, true);
                                    }
                                    try {
                                        dest.toString();
                                    }
                                    catch (Throwable throwable) {}
                                }
                            }
                        } else if (record.method == 10) {
                            // The target screen is looked up before the opening dispatch. payload
                            // and child are decoded from raw bytes only when they are not already
                            // set, with the screen passed to the decoder, and only the first
                            // length bytes of extra are used.
                            AppScreen scr = (AppScreen)this.context.pageManager.mobiletsByName.get(record.target);
                            this.context.requestQueue.dispatch(record, true);
                            if (scr != null) {
                                if (record.payload == null && record.extra != null) {
                                    record.payload = Node.fromBytes(record.extra, 0, record.length, scr);
                                }
                                if (record.child == null && record.body != null) {
                                    record.child = Node.fromBytes(record.body, 0, record.body.length, scr);
                                }
                                scr.onConnectionError(record);
                            }
                            this.context.requestQueue.dispatch(record, false);
                        } else if (record.method == 60) {
                            // Type 60 decodes child without a screen. attempts decides whether the
                            // image store gets the record, and whether storage keeps the bytes on
                            // a non-negative code: code 3 writes them and code 2 stores them as
                            // partial. KIND_RESPONSE qualifies for both.
                            if (record.child == null && record.body != null) {
                                record.child = Node.fromBytes(record.body, 0, record.body.length, null);
                            }
                            Request task = record;
                            if (task.attempts == Request.KIND_REQUEST || task.attempts == Request.KIND_RESPONSE) {
                                this.worker.storeImage(task);
                            }
                            if (record.code >= 0 && (task.attempts == 0 || task.attempts == Request.KIND_RESPONSE)) {
                                if (task.code == 3) {
                                    this.context.storage.writeBytes(task.target, ((StringValue)task.child).toString(), task.extra, 0, task.length, true);
                                }
                                if (task.code == 2) {
                                    this.context.storage.fallbackStore.putPartial(task.target, ((StringValue)task.child).toString(), task.extra, 0, task.length);
                                }
                            }
                            // Ensures a live worker and wakes it after each type 60 record; the
                            // pending tick makes it pump the image queue once more.
                            this.pendingTicks++;
                            this.restartWorker();
                        } else if (record.method == 100) {
                            // Code 100 gets only the opening dispatch call, with no matching false
                            // call.
                            this.context.requestQueue.dispatch(record, true);
                        }
                    }
                    catch (Exception e) {
                        this.context.log("Exception in ConsumeGPRS");
                        this.context.formatError(e, 6);
                    }
                    // Timestamps are set even after a caught exception, so a failed record is
                    // still reported.
                    record.startTime = smt;
                    record.endTime = System.currentTimeMillis();
                    if (this.updateInfo == null) break;
                    this.updateInfo.enqueue(record.serialize());
                    break;
                }
                case 12: {
                    // Library events are not wrapped in a try, so an exception from onLibraryEvent
                    // leaves dispatchEvents and any later records wait for the next call.
                    AppScreen s = (AppScreen)this.context.pageManager.mobiletsByName.get(record.target);
                    if (s == null) break;
                    s.onLibraryEvent(record);
                    break;
                }
                case 30: {
                    try {
                        // Timer records come from EventScheduler.processQueue: tag and result are
                        // the entry's name and data, and payload is the firing count. The
                        // connector's own timers go to onTimer, the splash key is ignored, and the
                        // rest go to the controller with the count unwrapped.
                        if (record.target.equals(ConnectionLimits.timerTarget)) {
                            this.connector.onTimer(record.tag, record.result);
                            break;
                        }
                        if (record.target.equals(Bootstrap.splashKey)) break;
                        this.context.dispatchEvent(record.target, record.tag, record.result, ((IntValue)record.payload).value());
                    }
                    catch (Exception e) {
                        this.context.log("Exception in ConsumeScheduler");
                        this.context.formatError(e, 6);
                    }
                    break;
                }
                case 90: {
                    try {
                        // Automatic key events carry the key code as an IntValue child.
                        this.context.keyPressed(((IntValue)record.child).value());
                    }
                    catch (Exception e) {
                        this.context.log("Exception in ConsumeAutoEvent");
                        this.context.formatError(e, 6);
                        break;
                    }
                    break;
                }
            }
        }
    }

    public final void scheduleTask(String name, String path) {
        this.worker.postMessage(name, path);
    }

    /**
     * The record is touched before it is queued, and refreshIdle runs only after the add, so the
     * controller is prompted once the record is already in the queue.
     */
    public final void submitEvent(Request event) {
        event.touch();
        Engine.eventQueue.add(event);
        this.context.refreshIdle();
    }

    /**
     * A dead worker is replaced: the old one is flagged off and signalled, and the new one gets
     * the settings from the last applyConfig before it starts. Whether live or new, the worker is
     * interrupted at the end.
     */
    public final void restartWorker() {
        if (!this.worker.isAlive()) {
            this.worker.running = false;
            this.worker.interrupt();
            this.worker = new Worker(this);
            Worker.applyConfig(this.config);
            this.worker.start();
        }
        this.worker.interrupt();
    }

    public final void setPaused(boolean paused) {
        this.worker.scheduler.idleEnabled = paused;
        this.worker.wakeIfNeeded(!paused);
    }
}

package com.weltalin.mitr.j2me.cache;

import com.weltalin.mitr.j2me.grid.Bootstrap;
import com.weltalin.mitr.j2me.cache.data.AbstractView;
import com.weltalin.mitr.j2me.cache.data.ArrayValue;
import com.weltalin.mitr.j2me.cache.data.IntValue;
import com.weltalin.mitr.j2me.cache.data.StringValue;

import unnamed.NetworkTiming;
import unnamed.UpdateInfo;

/**
 * Owns the network connector and worker thread and drains the shared static event queue on the
 * caller's thread.
 */
public final class Engine {
    /**
     * Static and replaced in each constructor, so the newest Engine's queue is the one every
     * sender uses.
     */
    static EventQueue eventQueue;
    public NetworkTiming connector;
    public Worker worker;
    public MobiletManager2 context;
    public UrlResolver urlResolver;
    public boolean suspended = false;
    private UpdateInfo updateInfo;
    private Config config;

    public Engine(MobiletManager2 mgr, Config config) {
        this.context = mgr;
        this.urlResolver = new UrlResolver(mgr.components);
        this.connector = new NetworkTiming(this, this.urlResolver);
        this.worker = new Worker(this);
        this.connector.setServer(config.port, config.serverAddress);
        this.applyConfig(config);
        this.connector.start();
        this.worker.start();
        // The queue is created only after the worker starts; anything the worker adds before this
        // line would go to a previous or null queue.
        eventQueue = new EventQueue();
    }

    /**
     * Can be called again at runtime; customUrl reuses the existing UpdateInfo and a null
     * customUrl turns reporting off.
     */
    public final void applyConfig(Config config) {
        this.config = config;
        Worker.setMaxWait(config);
        this.urlResolver.configure(config);
        this.connector.setFallbackHost(config.fallbackHttpHost);
        this.connector.setSessionToken(config.sessionToken);
        this.connector.setClientInfo(this.context.jadProperties.getClientName(), this.context.jadProperties.getClientVersion());
        this.connector.setManager(this.context);
        this.connector.setPrefix(config.prefix);
        if (config.customUrl != null) {
            if (this.updateInfo == null) {
                this.updateInfo = new UpdateInfo(config.customUrl);
            } else {
                this.updateInfo.url = config.customUrl;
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
     * Synchronized so only one thread dispatches at a time; each record is handled by type and
     * exceptions are logged rather than stopping the loop.
     */
    public final synchronized void dispatchEvents() {
        ResourceRecord record;
        while ((record = (ResourceRecord)eventQueue.poll()) != null) {
            switch (record.type) {
                // Screen events go to the target screen; a missing screen drops the record.
                case -1117: 
                case -1116: 
                case -1115: 
                case -1114: 
                case -1113: 
                case -1111: 
                case 20: 
                case 1118: {
                    Screen s = (Screen)this.context.components.screens.get(record.target);
                    if (s == null) break;
                    try {
                        s.onEvent(record);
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
                    long smt = System.currentTimeMillis();
                    try {
                        // Type 11 loads or updates a component; status -8 skips the load but still
                        // runs the status handling below.
                        if (record.type == 11) {
                            boolean errorState = false;
                            // The record is marked active around the load and cleared afterwards,
                            // even on error.
                            this.context.eventPump.setActive(record, true);
                            StringValue destination = null;
                            try {
                                // For "update" the payload is an array whose first element names
                                // the destination component.
                                if (record.action != null && record.action.compareTo("update") == 0 && record.status != -8) {
                                    ArrayValue result = (ArrayValue)record.payload;
                                    destination = (StringValue)result.get(0);
                                    ((StringValue)result.get(1)).toString();
                                    try {
                                        this.context.components.update(destination.toString(), record.data);
                                    }
                                    catch (Throwable t) {
                                        try {
                                            // A failed update marks the destination with status 3.
                                            this.context.components.setStatus(destination.toString(), 3, true);
                                            destination.toString();
                                        }
                                        catch (Throwable throwable) {}
                                    }
                                }
                                if (record.action != null && record.action.compareTo("bootup") == 0) {
                                    this.context.dispatchEvent(record);
                                } else if (record.status != -8) {
                                    destination = (StringValue)record.payload;
                                    this.context.components.load(destination.toString(), record.data);
                                }
                            }
                            catch (Exception e) {
                                errorState = true;
                                this.context.storage.log.message("Exception in ConsumeGPRS load code.");
                                this.context.storage.log.error(e, 6);
                                if (destination != null && record.action != null && record.action.compareTo("update") == 0) {
                                    this.context.components.setStatus(destination.toString(), 3, true);
                                }
                            }
                            this.context.eventPump.setActive(record, false);
                            // Status -9 tells the active component the load failed; an existing -8
                            // is kept as it is.
                            if (errorState || record.status == -8) {
                                if (record.action == null || record.action.compareTo("update") != 0) {
                                    if (record.status != -8) {
                                        record.status = -9;
                                    }
                                    this.context.getActiveComponent().onData(record);
                                } else {
                                    ArrayValue updateArray = (ArrayValue)record.payload;
                                    StringValue dest = (StringValue)updateArray.get(0);
                                    // For updates, -8 resets the destination to status 0 and any
                                    // other failure sets 3.
                                    if (record.status == -8) {
                                        this.context.components.setStatus(dest.toString(), 0, true);
                                    } else {
                                        this.context.components.setStatus(dest.toString(), 3, true);
                                    }
                                    try {
                                        dest.toString();
                                    }
                                    catch (Throwable throwable) {}
                                }
                            }
                        } else if (record.type == 10) {
                            Screen scr = (Screen)this.context.components.screens.get(record.target);
                            this.context.eventPump.setActive(record, true);
                            if (scr != null) {
                                // Raw bytes are parsed lazily against the target screen, only when
                                // no parsed form exists yet.
                                if (record.content == null && record.data != null) {
                                    record.content = AbstractView.parse(record.data, 0, record.dataLength, scr);
                                }
                                if (record.payload == null && record.rawPayload != null) {
                                    record.payload = AbstractView.parse(record.rawPayload, 0, record.rawPayload.length, scr);
                                }
                                scr.onData(record);
                            }
                            this.context.eventPump.setActive(record, false);
                        } else if (record.type == 60) {
                            if (record.payload == null && record.rawPayload != null) {
                                record.payload = AbstractView.parse(record.rawPayload, 0, record.rawPayload.length, null);
                            }
                            ResourceRecord task = record;
                            // Forwarding and storing are independent; FORWARD_AND_STORE does both.
                            if (task.deliveryMode == ResourceRecord.FORWARD_ONLY || task.deliveryMode == ResourceRecord.FORWARD_AND_STORE) {
                                this.worker.dispatch(task);
                            }
                            if (record.status >= 0 && (task.deliveryMode == 0 || task.deliveryMode == ResourceRecord.FORWARD_AND_STORE)) {
                                // Status 3 writes through the data store, status 2 straight to its
                                // backend.
                                if (task.status == 3) {
                                    this.context.dataStore.store(task.target, ((StringValue)task.payload).toString(), task.data, 0, task.dataLength, true);
                                }
                                if (task.status == 2) {
                                    this.context.dataStore.backend.write(task.target, ((StringValue)task.payload).toString(), task.data, 0, task.dataLength);
                                }
                            }
                            // Ensures a live worker and wakes it after each type 60 record.
                            this.restartWorker();
                        } else if (record.type == 100) {
                            this.context.eventPump.handle(record);
                        }
                    }
                    catch (Exception e) {
                        this.context.storage.log.message("Exception in ConsumeGPRS");
                        this.context.storage.log.error(e, 6);
                    }
                    // Timing is recorded even after an exception; it is reported only when update
                    // reporting is configured.
                    record.processingTime = (int)(System.currentTimeMillis() - smt);
                    if (this.updateInfo == null) break;
                    this.updateInfo.report(record.toRecord());
                    break;
                }
                case 12: {
                    Screen s = (Screen)this.context.components.screens.get(record.target);
                    if (s == null) break;
                    s.onNotify(record);
                    break;
                }
                case 30: {
                    try {
                        // Timer records meant for the connector go there; splash-screen timers are
                        // dropped.
                        if (record.target.equals(NetworkTiming.timerTarget)) {
                            this.connector.onTimer(record.action, record.argument);
                            break;
                        }
                        if (record.target.equals(Bootstrap.splashKey)) break;
                        // content holds the firing count built by the scheduler.
                        this.context.deliverToComponent(record.target, record.action, record.argument, ((IntValue)record.content).getValue());
                    }
                    catch (Exception e) {
                        this.context.storage.log.message("Exception in ConsumeScheduler");
                        this.context.storage.log.error(e, 6);
                    }
                    break;
                }
                case 90: {
                    try {
                        this.context.keyPressed(((IntValue)record.payload).getValue());
                    }
                    catch (Exception e) {
                        this.context.storage.log.message("Exception in ConsumeAutoEvent");
                        this.context.storage.log.error(e, 6);
                        break;
                    }
                    break;
                }
            }
        }
    }

    public final void scheduleTask(String name, String path) {
        this.worker.queueTask(name, path);
    }

    /**
     * Stamps the queue time and wakes the idle handler so the event is dispatched.
     */
    public final void submitEvent(ResourceRecord event) {
        event.queuedAt = System.currentTimeMillis();
        Engine.eventQueue.add(event);
        this.context.refreshIdle();
    }

    /**
     * A dead worker is replaced with a fresh one carrying the current max wait; either way the
     * worker is then woken.
     */
    public final void restartWorker() {
        if (!this.worker.isAlive()) {
            this.worker.running = false;
            this.worker.interrupt();
            this.worker = new Worker(this);
            Worker.setMaxWait(this.config);
            this.worker.start();
        }
        this.worker.interrupt();
    }

    public final void setPaused(boolean paused) {
        // Despite its name, true enables idle events and false wakes the worker.
        this.worker.scheduler.idleEnabled = paused;
        this.worker.wake(!paused);
    }
}

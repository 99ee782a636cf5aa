/*
 * Background thread that runs the timer scheduler and keeps the display refreshed. Each cycle
 * moves through three phases. Phase 0 waits unless work is due, runs EventScheduler.process, and
 * paints when the display is inactive; phase 1 yields; phase 2 waits idleWait ms while the owner
 * is suspended. Waits happen on the monitor of the scheduler's eventQueue. interrupt notifies that
 * monitor rather than interrupting the thread, and lastSignal with lastProcessed makes a signal
 * sent while the thread is busy skip the next wait.
 */
package com.weltalin.mitr.j2me.cache;

import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.resource.TimerQueue;

public final class Worker extends Thread {

    private Engine owner;
    public EventScheduler scheduler;
    private int phase;
    public boolean running;
    /**
     * Static, so all Worker instances share the maximum wait, the last computed wait and the busy
     * flag.
     */
    private static int maxWaitMillis;
    private static long lastWaitMillis;
    public static boolean busy;
    private long lastSignal;
    private long lastProcessed;
    private int idleWait;
    private long overrideWait;

    static
    {
        maxWaitMillis = 50000;

        lastWaitMillis = 0L;

        busy = false;
    }

    public Worker(Engine engine) {
        phase = 0;
        running = true;

        idleWait = 250;

        overrideWait = -1L;
        scheduler = null;

        scheduler = new EventScheduler(engine);
        owner = engine;
        // Priority 1 is Thread.MIN_PRIORITY.
        setPriority(1);
        owner.context.storage.logEvent("start", 24, 1);
    }

    /**
     * The copied value becomes the phase-0 wait used when no work is due.
     */
    public static void setMaxWait(Config config) {
        Worker.maxWaitMillis = config.maxBufferSize;
    }

    public final void run() {
        while (running) {
            try {
                while (running) {
                    try {
                        if (owner.context.dialogs.hasPending()) {
                            ++Screen.tickCount;
                            owner.context.screenManager.refresh();
                        }

                        while (phase < 3) {
                            if (!running) {
                                break;
                            }

                            switch (phase) {
                                case 0:
                                    phase = 1;
                                    // Work is due when dialogs are pending, entries are queued, or
                                    // the next timer fires within 100 ms. Otherwise the thread
                                    // waits up to maxWaitMillis, capped by nextDelay.
                                    boolean hasWork = (owner.context.dialogs.pending.size() > 0) || scheduler.eventQueue.size() > 0 || scheduler.nextWakeTime <= System.currentTimeMillis() + 100;
                                    if (!hasWork) {
                                        // waitFor resets phase to 0, so after a wait the next pass
                                        // starts over at phase 0; phases 1 and 2 follow only a
                                        // pass that did not wait.
                                        waitFor(maxWaitMillis);
                                    }
                                    if (!running) {
                                        break;
                                    }
                                    // The overrideWait set below applies to the following waitFor
                                    // call, aiming that wait at 100 ms before the next timer.
                                    overrideWait = -1L;
                                    if (scheduler.eventQueue.size() > 0 || scheduler.nextWakeTime <= System.currentTimeMillis() + 100) {
                                        scheduler.process();
                                    } else if(scheduler.nextWakeTime > System.currentTimeMillis() + 100) {
                                        overrideWait = scheduler.nextWakeTime - System.currentTimeMillis()
                                                - 100;
                                    }
                                    if (!owner.context.isDisplayActive()) {
                                        owner.context.screenManager.paint((GraphicsWrapper)null, true);
                                    }
                                    break;
                                case 1:
                                    phase = 2;
                                    yield();
                                    break;
                                 case 2:
                                    phase = 3;
                                    if (!owner.suspended || !running) break;
                                    busy = true;
                                    // Waiting here also resets phase to 0, so while the owner is
                                    // suspended the inner cycle never ends. It ends only after a
                                    // phase 2 that finds the owner not suspended.
                                    waitFor(idleWait);
                            }
                        }
                        phase = 0;
                    }
                    catch (Throwable t) {
                        // Any throwable restarts the phase cycle; the loops keep going until
                        // running is cleared elsewhere.
                        phase = 0;
                        // An InterruptedException restarts the cycle without logging; any other
                        // throwable goes to the controller and the storage log.
                        if (t instanceof InterruptedException) continue;
                        owner.context.reportError(t, 5);
                        owner.context.storage.log.message("Exception in Worker");
                        owner.context.storage.log.error(t, 5);
                    }
                }
            }
            catch (Throwable t) {
                owner.context.storage.log.message("Exception in Worker");
                owner.context.reportError(t, 5);
            }
        }
    }

    private void waitFor(int defaultWait) {
        TimerQueue eventQueue = scheduler.eventQueue;
        synchronized (eventQueue) {
            // The wait is the smaller of nextDelay and the given default, unless overrideWait is
            // set; for example, nextDelay 800 and default 250 give a 250 ms wait.
            lastWaitMillis = scheduler.nextDelay < defaultWait ? scheduler.nextDelay : defaultWait;
            if (overrideWait != -1L) {
                lastWaitMillis = overrideWait;
            }
            // only wait when no signal arrived since the last pass
            if (lastProcessed == lastSignal) {
                try {
                    scheduler.eventQueue.wait(lastWaitMillis);
                }
                catch (InterruptedException ie) {
                    }
            }
            lastProcessed = lastSignal;
            phase = 0;
            busy = false;
        }
    }

    public final void interrupt() {
        try {
            TimerQueue eventQueue = scheduler.eventQueue;
            synchronized (eventQueue) {
                lastSignal = System.currentTimeMillis();
                scheduler.eventQueue.notify();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void shutdown() {
        // running is cleared before the signal, so the woken thread leaves both loops.
        running = false;
        interrupt();
    }

    public final void wake(boolean idleEnabled) {
        if (idleEnabled) {
            interrupt();
        }
    }

    public final void queueRequest(String name, String payload, int ttl, int flags, boolean createdAt, Object lastUsed) {
        scheduler.eventQueue.add(new CacheEntry(name, payload, ttl, flags, createdAt, lastUsed));
    }

    public final void queueTask(String name, String payload) {
        scheduler.eventQueue.add(new CacheEntry(name, payload, -1, -1, false, null));
    }

    public final void dispatch(ResourceRecord request) {
        owner.context.dialogs.enqueue(request);
    }
}

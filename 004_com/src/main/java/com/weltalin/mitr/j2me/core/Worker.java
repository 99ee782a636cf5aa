/*
 * Runs a low-priority background thread that drives the engine. Each loop pass drains the page
 * router's queue, bumping the frame counter and refreshing the timer when items were processed. It
 * then steps through phases that process scheduled events, yield, and sleep while the engine is
 * suspended. Sleeping uses the scheduler's event-queue monitor. interrupt, postEvent and
 * postMessage record a signal time and notify that monitor, so a waiting worker wakes early.
 * shutdown clears running and wakes the thread so the loop ends. storeImage decodes a request's
 * image into a slot and files it in the router's image table.
 */
package com.weltalin.mitr.j2me.core;

import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.cache.Engine;
import com.weltalin.mitr.j2me.cache.EventScheduler;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.platform.graphics.Fonts;
import com.weltalin.mitr.j2me.textfield.ImageSlot;

public final class Worker extends Thread {
    public boolean running = true;
    public boolean alive = false;
    private int idleDelay = 250;

    private Engine owner;
    /**
     * Static, so every worker shares it; applyConfig overwrites it with Settings.budgetMs.
     */
    private static int budget = 50000;
    private static long lastWait = 0;
    public static boolean waiting = false;
    /**
     * Advanced only on even ticks and compared with the router's loadedCount to decide whether
     * work remains.
     */
    private int elapsed = 0;

    public EventScheduler scheduler = null;

    private int phase = 0;
    private long pendingWake = -1;
    private long lastSignal = 0;
    private long lastProcessed = 0;

    public Worker(Engine runtime) {
        this.owner = runtime;
        scheduler = new EventScheduler(runtime);
        this.setPriority(MIN_PRIORITY);
        runtime.context.debugger.recordEvent("start", 24, 1);
    }


    public static void applyConfig(Settings settings) {
        budget = settings.budgetMs;
    }


    public final void run() {
        alive = true;

        while (running) {
            try {
                try {
                    int tick = 0;

                    while (running) {
                        // pendingTicks drops by one per pass while positive; processPhase treats
                        // any remaining ticks as work.
                        if (owner.pendingTicks > 0) {
                            synchronized (this) {
                                owner.pendingTicks--;
                            }
                        }

                        // Both cases drain the queue; only tick 0 also advances elapsed, so
                        // elapsed grows once every two passes.
                        switch (tick) {
                            case 0:
                                if (owner.context.pageRouter.processQueue() > 0) {
                                    AppScreen.frame++;
                                    owner.context.timer.refresh();
                                }
                                elapsed += 1;
                                break;

                            case 1:
                                if (owner.context.pageRouter.processQueue() > 0) {
                                    AppScreen.frame++;
                                    owner.context.timer.refresh();
                                }
                                break;
                        }

                        tick = (tick + 1) % 2;

                        // Phases: 0 waits for work, 1 yields, 2 applies the idle delay
                        while (running && phase < 3) {
                            switch (phase) {
                                case 0:
                                    phase = 1;
                                    // If processPhase waits, waitFor resets phase to 0, so the
                                    // loop runs processPhase again before yielding.
                                    processPhase();
                                    break;

                                case 1:
                                    phase = 2;
                                    Thread.yield();
                                    break;

                                case 2:
                                    phase = 3;
                                    if (owner.suspended && running) {
                                        waiting = true;
                                        // waitFor resets phase to 0, so while the engine stays
                                        // suspended the phase loop starts over without returning
                                        // to the queue pass. It exits only after a phase-2 step
                                        // that does not wait.
                                        waitFor(idleDelay);
                                    }
                                    break;
                            }
                        }
                        phase = 0;
                    }
                } catch (Throwable t) {
                    phase = 0;
                    // An InterruptedException is ignored; other errors are reported and logged,
                    // and the outer loop restarts the work loop with tick back at 0.
                    if (t instanceof InterruptedException) {
                    } else {
                        owner.context.reportError(t, 5);
                        owner.context.debugger.recordMessage("Exception in Worker");
                        owner.context.debugger.recordThrowable(t, 5);
                    }
                }
            } catch (Throwable e) {
                owner.context.debugger.recordMessage("Exception in Worker");
                owner.context.reportError(e, 5);
            }
        }

        alive = false;
    }


    private void processPhase() {
        // Work remains when ticks are pending or the router has loaded more items than elapsed
        // counts.
        boolean hasWork = owner.pendingTicks > 0
                || owner.context.pageRouter.loadedCount > elapsed;

        // Queued events, or a wake time within 100 ms, also count as work.
        if (!hasWork && (scheduler.eventQueue).size() <= 0 && (scheduler.nextWakeTime) > (System.currentTimeMillis() + 100)) {
        } else {
            hasWork = true;
        }

        // elapsed is capped at loadedCount so it cannot run ahead of the router.
        if (elapsed > owner.context.pageRouter.loadedCount) {
            elapsed = owner.context.pageRouter.loadedCount;
        }

        if (!hasWork) {
            // With nothing to do, the thread sleeps for up to the budget, or less if woken.
            waitFor(budget);
        }

        if (!running) return;

        pendingWake = -1;
        // With no queued events and the next wake more than 100 ms away, pendingWake holds the gap
        // minus 100 ms for the next wait; otherwise the scheduler runs now. Example: a wake due in
        // 600 ms gives pendingWake 500.
        if ((scheduler.eventQueue).size() <= 0 && (scheduler.nextWakeTime) > (System.currentTimeMillis() + 100)) {
            if ((scheduler.nextWakeTime) > (System.currentTimeMillis() + 100)) {
                pendingWake = (scheduler.nextWakeTime) - System.currentTimeMillis() - 100;
            }
        } else {
            scheduler.process();
        }

        // Requests a repaint with no graphics object when the context reports it is not alive.
        if (!owner.context.isAlive()) {
            owner.context.timer.repaint((GraphicsWrapper) null, true);
        }
    }


    private void waitFor(int ms) {
        try {
            synchronized (scheduler.eventQueue) {
                // Waits the smaller of the scheduler's next delay and ms, unless pendingWake is
                // set, in which case that value replaces it. A value of 0 makes Object.wait block
                // until notified.
                lastWait = scheduler.nextDelay < ms ? scheduler.nextDelay : ms;

                if (pendingWake != -1) {
                    lastWait = pendingWake;
                }
                // only waits when no signal arrived since the last pass
                if (lastProcessed == lastSignal) {
                    (scheduler.eventQueue).wait(lastWait);
                }
                // Consumes the signal, so a later call waits again unless a new signal arrives.
                lastProcessed = lastSignal;

                // Resetting phase here restarts the caller's phase loop at 0.
                phase = 0;
                waiting = false;
            }
        } catch (InterruptedException ignored) {
        }
    }


    public final void interrupt() {
        try {
            synchronized (scheduler.eventQueue) {
                // The signal time lets waitFor skip its wait when a notify came while the worker
                // was not waiting.
                lastSignal = System.currentTimeMillis();
                (scheduler.eventQueue).notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void shutdown() {
        running = false;
        // Clearing running ends both the phase loop and the outer loop once the thread wakes.
        alive = false;
        interrupt();
    }


    public final void wakeIfNeeded(boolean condition) {
        if (condition) {
            interrupt();
        }
    }


    public final void postEvent(String target, String arg, int flags, int count, boolean secure, Object payload) {
        // Waking the thread makes it re-evaluate the new entry instead of finishing its current
        // wait.
        scheduler.eventQueue.add(new CacheEntry(target, arg, flags, count, secure, payload));
        // a new timer may be due before the current wait ends
        interrupt();
    }


    public final void postMessage(String target, String key) {
        // Queues an entry with flags and count of -1, not secure and without payload, then wakes
        // the worker.
        scheduler.eventQueue.add(new CacheEntry(target, key, -1, -1, false, null));
        interrupt();
    }


    public final void storeImage(Request req) {
        ComponentCache cache = owner.context.pageRouter;
        CacheRecord info = new CacheRecord(cache);
        info = new CacheRecord(cache);
        info.name = req.target;
        // The request's child must be a StringValue; any other node type throws
        // ClassCastException.
        StringValue s = (StringValue) req.getChild();
        info.key = s.toString();
        info.flags = req.code;
        // Only a non-negative code carries image bytes: length bytes of extra from index 0 are
        // decoded into a new slot. Otherwise the record keeps a null slot and the negative code in
        // flags.
        if (req.code >= 0) {
            Fonts d = Fonts.createImage(req.extra, 0, req.length);
            info.entry = new ImageSlot(info.name, info.key);
            info.entry.setImage(d);
        }
        (cache.images).put(new StringBuffer().append(info.name).append("#IMAGE#KEY#")
                .append(info.key).toString(), info);
    }
}

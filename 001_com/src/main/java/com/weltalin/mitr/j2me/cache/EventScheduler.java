/*
 * Keeps repeating timer entries and turns due ones into code-30 Request records on Engine's static
 * queue. New or cancelling entries arrive on eventQueue. process drains them into two lists, the
 * idle one scanned only while idleEnabled is set, then fires the due entries. It also computes
 * nextDelay and nextWakeTime, which the worker uses to size its wait. Entries match by url plus
 * name, so adding an entry again replaces the earlier one.
 */
package com.weltalin.mitr.j2me.cache;

import com.weltalin.mitr.j2me.core.CacheEntry;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.resource.TimerQueue;

import java.util.Vector;

public final class EventScheduler {
    private Engine engine;
    private Vector idleEvents;
    private Vector activeEvents;
    private long lastRunTime;
    public TimerQueue eventQueue;
    public int nextDelay;
    public long nextWakeTime;
    public boolean idleEnabled;

    public EventScheduler(Engine engine) {
        this.idleEnabled = true;
        this.engine = engine;
        this.idleEvents = new Vector();
        this.activeEvents = new Vector();
        this.eventQueue = new TimerQueue();
        // 1000000 ms stands for nothing scheduled; each scan lowers it to the earliest pending
        // expiry.
        this.nextDelay = 1000000;
        this.nextWakeTime = System.currentTimeMillis() + this.nextDelay;
    }

    public final void process() {
        this.lastRunTime = System.currentTimeMillis();
        CacheEntry e;
        while ((e = (CacheEntry)this.eventQueue.poll()) != null) {
            // A positive ttl adds or replaces the entry, with persistent ones going to
            // activeEvents; a ttl of zero or less only removes matching entries. Example:
            // nextDelay 1000000, no time elapsed and ttl 5000 give nextDelay 5000.
            if (e.ttl > 0) {
                this.removeMatching(e);
                if (e.persistent) {
                    this.activeEvents.addElement(e);
                } else {
                    this.idleEvents.addElement(e);
                }
                long now = System.currentTimeMillis();
                if ((long)this.nextDelay - (now - this.lastRunTime) > (long)e.ttl) {
                    this.nextDelay = e.ttl;
                    this.lastRunTime = now;
                    this.nextWakeTime = now + (long)this.nextDelay;
                }
                continue;
            }
            this.removeMatching(e);
        }
        // The threshold lets entries due within the next 100 ms fire now. nextDelay is reset so
        // processQueue can recompute it as the earliest remaining expiry.
        long threshold = this.lastRunTime + 100L;
        this.nextDelay = 1000000;
        this.nextWakeTime = System.currentTimeMillis() + (long)this.nextDelay;
        if (this.idleEnabled) {
            this.processQueue(this.idleEvents, threshold);
        }
        this.processQueue(this.activeEvents, threshold);
    }

    private void processQueue(Vector vector, long ticks) {
        int i = 0;
        while (i < vector.size()) {
            CacheEntry e = (CacheEntry)vector.elementAt(i);
            // Example: expiresAt 1000, ttl 300, threshold 1700, and initialTtl and remainingTtl
            // both 3. One record is posted, then expiresAt steps to 1300, 1600 and 1900 while
            // remainingTtl falls to 0. Missed periods fire only once but still use up the count,
            // and the entry is removed.
            if (e.expiresAt <= ticks) {
                Request record = new Request(30, e.url);
                record.tag = e.name;
                record.result = e.data;
                // The count passed on is initialTtl - remainingTtl + 1, e.g. initialTtl 3 with
                // remainingTtl 3 gives 1 on the first firing.
                record.payload = new IntValue(e.initialTtl - e.remainingTtl + 1);
                Engine.eventQueue.add(record);
                this.engine.context.refreshIdle();
                // advance past the threshold; entries with a fixed count stop when it runs out
                do {
                    if (e.expiresAt > ticks) break;
                    e.expiresAt += (long)e.ttl;
                    --e.remainingTtl;
                } while (e.initialTtl <= 0 || e.remainingTtl > 0);
            }
            // Only entries with a positive initialTtl count are ever removed; zero or less
            // repeat indefinitely.
            if (e.initialTtl > 0 && e.remainingTtl <= 0) {
                vector.removeElementAt(i);
                --i;
            } else if (e.expiresAt - ticks < (long)this.nextDelay) {
                this.nextDelay = (int)(e.expiresAt - ticks);
                this.nextWakeTime = e.expiresAt;
            }
            ++i;
        }
    }

    /**
     * A null name on the incoming entry matches every entry with the same url in both lists.
     */
    private void removeMatching(CacheEntry entry) {
        String name = entry.url;
        String path = entry.name;
        int i = 0;
        while (i < this.idleEvents.size()) {
            CacheEntry existing = (CacheEntry)this.idleEvents.elementAt(i);
            if (existing.url.equals(name) && (path == null || existing.name.equals(path))) {
                this.idleEvents.removeElementAt(i);
                --i;
            }
            ++i;
        }
        i = 0;
        while (i < this.activeEvents.size()) {
            CacheEntry existing = (CacheEntry)this.activeEvents.elementAt(i);
            if (existing.url.equals(name) && (path == null || existing.name.equals(path))) {
                this.activeEvents.removeElementAt(i);
                --i;
            }
            ++i;
        }
    }
}

/*
 * Keeps image slots in a two-level table, by group and then by key, and tracks the total pixel
 * area of slots that hold images in currentSize. putEntry creates slots on demand and registers
 * new ones with the application. getEntry and putEntry set each slot's dirty mark from a mode
 * value, and removeEntry drops a slot and subtracts its area. trim evicts clean slots by age,
 * measured in ImageWidget.instanceCount ticks since the slot was last put. The table named dirty
 * holds the slots already counted, so each area is added once. Limit, size and mode are static and
 * shared.
 */
package com.weltalin.mitr.j2me.core;

import com.weltalin.mitr.j2me.grid.Bootstrap;
import com.weltalin.mitr.j2me.textfield.ImageSlot;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ResponseCache {

    public static ResponseCache INSTANCE = new ResponseCache();

    private Hashtable buckets;
    public static int maxSize = 0;
    public static int currentSize = 0;
    public static int mode = 1;

    private Hashtable dirty = null;

    private static int lastSweep = 0;

    public ResponseCache() {
        buckets = new Hashtable();
        dirty = new Hashtable();
    }


    /**
     * Mode -1 marks the slot dirty and 0 or 1 clears the mark; any other value leaves it. Dirty
     * slots survive non-forced sweeps.
     */
    private static void applyFlag(ImageSlot entry, int mode) {
        if (entry == null)
            return;
        switch (mode) {
            case -1:
                entry.dirty = true;
                return;
            case 0:
            case 1:
                entry.dirty = false;
                break;
        }
    }


    public final void removeEntry(String group, String key) {
        ImageSlot t = null;
        Hashtable bucket = null;
        if ((bucket = (Hashtable) buckets.get(group)) != null) {
            t = (ImageSlot) bucket.remove(key);
        }
        // Area is subtracted only if the slot was counted, which keeps currentSize in step with
        // the counted set.
        if (t != null && t.hasImage() && (dirty.get(t) != null)) {
            currentSize -= t.getImageWidth() * t.getImageHeight();
            dirty.remove(t);
        }
    }


    public final ImageSlot getEntry(String group, String key, int flag) {
        ImageSlot result = null;
        Hashtable bucket = null;
        if ((bucket = (Hashtable) buckets.get(group)) != null) {
            result = (ImageSlot) bucket.get(key);
        }
        applyFlag(result, flag);
        return result;
    }


    public final ImageSlot putEntry(String group, String key, boolean value, int flag, int arg4) {
        Hashtable bucket = null;
        if ((bucket = (Hashtable) buckets.get(group)) == null) {
            bucket = new Hashtable();
            buckets.put(group, bucket);
        }
        ImageSlot t = null;
        if ((t = (ImageSlot) bucket.get(key)) == null) {
            t = new ImageSlot(group, key);
            bucket.put(key, t);
            Bootstrap.application.register(t, group, key, value, 0);
            MidletController.enableDebug();
        }
        // Each slot is counted once. A slot whose image arrives later is counted on a later put or
        // sweep.
        if (t.hasImage() && dirty.get(t) == null) {
            currentSize += t.getImageWidth() * t.getImageHeight();
            dirty.put(t, t);
        }
        // Stamps the slot with the current instance count; sweeps use the difference from it as
        // the slot's age.
        t.flags = ImageWidget.instanceCount;
        applyFlag(t, flag);
        return t;
    }


    private void sweep(Hashtable bucket, boolean force, int threshold) {
        Enumeration keys = bucket.keys();
        while (keys.hasMoreElements()) {
            String k = (String) keys.nextElement();
            ImageSlot t = (ImageSlot) bucket.get(k);
            // Example: with instanceCount 50, a clean slot stamped 40 has age 10 and is removed at
            // threshold 8 but kept at threshold 16. Kept slots with images are counted again,
            // because trim has reset currentSize.
            if (force || (!t.dirty && (ImageWidget.instanceCount - t.flags) >= threshold)) {
                bucket.remove(k);
            } else if (t.hasImage()) {
                currentSize += t.getImageWidth() * t.getImageHeight();
                dirty.put(t, t);
            }
        }
    }


    public final void trim(boolean force, String group) {
        // In mode -1, a non-forced trim does nothing while under maxSize or when maxSize is -1. In
        // other modes it always sweeps.
        if (!force && mode == -1 && (maxSize == -1 || currentSize < maxSize))
            return;
        if (force) {
            Hashtable bucket = null;
            if ((bucket = (Hashtable) buckets.get(group)) != null) {
                // A forced trim removes every slot in the named group.
                sweep(bucket, true, 1);
            }
        } else {
            int maxAge = ImageWidget.instanceCount - lastSweep;
            if (maxSize == -1) {
                maxAge = 1;
            }
            // Halve the age limit until the cache fits
            while ((maxSize == -1 || currentSize >= maxSize) && maxAge > 0) {
                // Size and the counted set are rebuilt from scratch by the sweeps of each pass.
                currentSize = 0;
                dirty.clear();
                dirty = new Hashtable();
                Enumeration keys = buckets.keys();
                while (keys.hasMoreElements()) {
                    String k = (String) keys.nextElement();
                    // The components group is never trimmed here.
                    if (k.compareTo("components") == 0)
                        continue;
                    Hashtable bucket = (Hashtable) buckets.get(k);
                    // The group given as argument is emptied completely on every pass.
                    if ((group != null) && (k.compareTo(group) == 0)) {
                        sweep(bucket, true, maxAge);
                    } else {
                        sweep(bucket, false, maxAge);
                    }
                    if (bucket.size() == 0)
                        buckets.remove(k);
                }
                maxAge /= 2;
            }
            // Saves the final age cut-off, so the next trim measures its starting age from here.
            lastSweep = ImageWidget.instanceCount - maxAge;
        }
    }
}

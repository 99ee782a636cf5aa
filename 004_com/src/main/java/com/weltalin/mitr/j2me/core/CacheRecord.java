/*
 * Plain holder for one image lookup: a name, key, image slot and flag value, all set directly by
 * callers after construction.
 */
package com.weltalin.mitr.j2me.core;

import com.weltalin.mitr.j2me.textfield.ImageSlot;

final class CacheRecord {
    public String name;
    public String key;
    public ImageSlot entry;
    public int flags;

    private CacheRecord() {
    }

    CacheRecord(ComponentCache cache) {
        this();
    }
}

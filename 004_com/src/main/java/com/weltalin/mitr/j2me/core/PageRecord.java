/*
 * Plain holder for a page's name, key, size, image slot and hit and miss counts, all set directly
 * by callers.
 */
package com.weltalin.mitr.j2me.core;

import com.weltalin.mitr.j2me.textfield.ImageSlot;

final class PageRecord {
    public String name;
    public String key;
    public int size;
    public ImageSlot entry;
    public int hits;
    public int misses;

    private PageRecord() {
    }

    PageRecord(ComponentCache cache) {
        this();
    }
}

package com.weltalin.mitr.j2me.engine;

import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

/**
 * Looks up a place for a screen through the server: start sends [destination, radius, city] as an
 * event request named "lookup", whose reply reaches the screen's current listener like any other.
 * A silent lookup goes out without the hold screen.
 */
public final class LookupTask {
    public AppScreen screen;
    private boolean silent;
    private ItemList query;

    public final void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * Each call builds a new list, so an earlier query is replaced, not extended.
     */
    public final void setQuery(String destination, int radius, String city) {
        query = new ItemList();
        query.add(new StringValue(destination));
        query.add(new IntValue(radius));
        query.add(new StringValue(city));
    }

    public final void start() {
        // screen must be set first, and without setQuery the request carries a null query.
        screen.postEvent(screen.target, "", "lookup", query, silent, null, false, false, false, false);
    }
}

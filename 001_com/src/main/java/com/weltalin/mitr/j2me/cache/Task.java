/*
 * Base class whose onTick hook does nothing unless a subclass overrides it.
 */
package com.weltalin.mitr.j2me.cache;

public class Task {
    public void onTick() {
    }
}

package com.weltalin.mitr.j2me.core;

/**
 * Lifecycle callbacks of a mobilet, registered with AppScreen.addListener. Every callback is empty
 * by default; subclasses override only what they need.
 */
public abstract class LifecycleListener {
    /**
     * Empty here, so a subclass that skips it ignores the event.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onExit() {
    }
}

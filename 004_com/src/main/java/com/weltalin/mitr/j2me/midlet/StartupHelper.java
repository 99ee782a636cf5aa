package com.weltalin.mitr.j2me.midlet;

/**
 * Created at start; holds nothing.
 */
final class StartupHelper {
}

/*
 * Declares an empty final class with no fields or methods.
 */
package com.weltalin.mitr.j2me.core;

public final class EmptyHolder {
}

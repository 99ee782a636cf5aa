/*
 * Holds a MobiletManager2 reference in one public, mutable field.
 */
package com.weltalin.mitr.j2me.cache;

public final class ContextHolder {
	public MobiletManager2 context = null;

	public ContextHolder(MobiletManager2 context) {
		this.context = context;
	}
}

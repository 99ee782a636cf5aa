package com.weltalin.mitr.j2me.cache.model;

import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.StructFactory;

import java.io.DataOutputStream;
import java.util.Hashtable;

/**
 * Base of plain in-memory records that are kept in an ItemList but never written out.
 */
public abstract class Page extends Node {

	/**
	 * Writes no bytes and reports false, where the written nodes return consumeDirty(true).
	 */
	protected boolean serialize(DataOutputStream out, StructFactory gen, Hashtable writtenNodes) {
		return false;
	}
}

package com.weltalin.mitr.j2me.resource.serial;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An ordered list of nodes (null elements allowed): tag 4, each element as a node, then tag 6.
 * It wraps a Vector and keeps identity equality, so one list standing twice in a tree is written
 * once and then as a back-reference.
 */
public final class ItemList extends Node {

	private Vector items = new Vector();

	public ItemList() {
	}

	public final void add(Node n) {
		// Every change marks the list dirty before it is made.
		markDirty();
		items.addElement(n);
	}

	public final Node get(int index) {
		return (Node) items.elementAt(index);
	}

	public final int size() {
		return items.size();
	}

	public final void set(Node n, int index) {
		markDirty();
		items.setElementAt(n, index);
	}

	public final void remove(int index) {
		markDirty();
		items.removeElementAt(index);
	}

	public final void clear() {
		markDirty();
		items.removeAllElements();
	}

	protected final boolean serialize(DataOutputStream out, StructFactory gen, Hashtable writtenNodes) throws IOException {
		out.writeByte(4);
		for (int i = 0; i < items.size(); i++) {
			// Null elements go through writeNode as well, keeping their places in the list.
			Node.writeNode((Node) items.elementAt(i), out, gen, writtenNodes);
		}
		out.writeByte(6);
		return consumeDirty(true);
	}

	protected final void deserializeFields(DataInputStream in, StructFactory gen, Hashtable readNodes) throws IOException {
		byte tag;
		// Reads until the end tag 6; a stream that ends first makes readByte throw EOFException.
		while ((tag = in.readByte()) != 6) {
			// Elements are appended, so reading into a non-empty list keeps its old entries.
			items.addElement(Node.readNodeByTag(tag, in, gen, readNodes));
		}
	}
}

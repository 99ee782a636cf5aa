/*
 * Map of keys to Nodes, written as tag 5, then alternating key and value nodes, ended by tag 6.
 * put and remove set the dirty flag, which serialize returns and clears. Keys passed to put are
 * Strings. On reading, StringValue keys become Strings, but IntValue keys stay IntValue objects,
 * so get(String) finds only the former.
 */
package com.weltalin.mitr.j2me.resource.serial;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class MapNode extends Node {

	private Hashtable entries;

	public MapNode() {
		entries = new Hashtable();
	}

	/**
	 * Returns only the keys, with String keys wrapped as StringValue, in Hashtable order; values
	 * are left out.
	 */
	public final ItemList toStruct() {
		Object k;
		Enumeration keys = entries.keys();
		ItemList inner = new ItemList();
		while (keys.hasMoreElements()) {
			k = keys.nextElement();
			if (k instanceof IntValue) {
				inner.add((Node) k);
			} else if (k instanceof String) {
				inner.add(new StringValue((String)k));
			}
		}
		return inner;
	}


	public final void put(String k, Node n) {
		markDirty();
		entries.put(k, n);
	}    

	public final Node get(String key) {
		return (Node) entries.get(key);
	}

	public final Node remove(String key) {
		markDirty();
		return (Node) entries.remove(key);
	}

	protected final boolean serialize(DataOutputStream out, StructFactory gen, Hashtable writtenNodes) throws IOException {

		out.writeByte(5);
		Object k;
		Enumeration keys = this.entries.keys();
		// Pairs are written in Hashtable enumeration order, not insertion order.
		while (keys.hasMoreElements()) {
			k = keys.nextElement();
			if (k instanceof IntValue) {
				Node.writeNode((Node)k, out, gen, writtenNodes);
			} else if (k instanceof String) {
				Node.writeNode(new StringValue((String)k), out, gen, writtenNodes);
			}
			Node.writeNode((Node)this.entries.get(k), out, gen, writtenNodes);
		}

		out.writeByte(6);
		return consumeDirty(true);
	}

	protected final void deserializeFields(DataInputStream in, StructFactory gen, Hashtable readNodes) throws IOException {
		byte nex;
		// The key's tag byte is read here so that the end marker 6 can stop the loop; it is then
		// passed to readNodeByTag. A key of any other type is dropped, though its value is still
		// read.
		while ((nex = in.readByte()) != 6) {
			Node k = Node.readNodeByTag(nex, in, gen, readNodes);
			Node v = Node.readNode(in, gen, readNodes);
			if (k instanceof IntValue) {
				entries.put(k, v);
			} else if (k instanceof StringValue) {
				entries.put(k.toString(), v);
			}
		}
	}
}

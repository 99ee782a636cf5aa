package com.weltalin.mitr.j2me.resource.serial;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A text node: tag 2 followed by the UTF-8 bytes with an int32 length (Node.writeBytes). A null
 * text is written with length 0 and reads back as "".
 */
public final class StringValue extends Node {

	private String value;

	public StringValue(String value) {
		this.value = value;
	}

	protected final void read(DataInputStream in) throws IOException {
		value = new String(Node.readBytes(in), "UTF-8");
	}

	protected final boolean serialize(DataOutputStream out, StructFactory gen, Hashtable writtenNodes) throws IOException {
		out.writeByte(2);
		// A null value goes to writeBytes as null.
		Node.writeBytes(out, value == null ? null : value.getBytes("UTF-8"));
		return consumeDirty(true);
	}

	public String toString() {
		// Returns null for a node made with a null text.
		return value;
	}
}

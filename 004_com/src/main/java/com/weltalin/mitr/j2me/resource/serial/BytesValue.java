package com.weltalin.mitr.j2me.resource.serial;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A named block of bytes (a file of a mobilet download, an image): tag 7, then the name as UTF-8
 * and the bytes, each with an int32 length.
 */
public final class BytesValue extends Node {

	private String name;
	private byte[] bytes;

	public BytesValue() {
	}

	public BytesValue(String name, byte[] bytes) {
		this.name = name;
		this.bytes = bytes;
	}

	public final byte[] getBytes() {
		return bytes;
	}

	/** The entry or file name the bytes were sent under. */
	public final String asText() {
		return name;
	}

	protected final void read(DataInputStream in) throws IOException {
		// The name is read before the bytes, the order serialize writes them.
		name = new String(Node.readBytes(in), "UTF-8");
		bytes = Node.readBytes(in);
	}

	protected final boolean serialize(DataOutputStream out, StructFactory gen, Hashtable writtenNodes) throws IOException {
		out.writeByte(7);
		Node.writeBytes(out, name == null ? null : name.getBytes("UTF-8"));
		Node.writeBytes(out, bytes);
		return consumeDirty(true);
	}
}

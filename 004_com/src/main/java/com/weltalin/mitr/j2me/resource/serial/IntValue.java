package com.weltalin.mitr.j2me.resource.serial;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * An int node: tag 1 followed by the value as a big-endian int32. Equality stays identity, so
 * two equal values in one stream are written twice, not as a back-reference.
 */
public final class IntValue extends Node {

	private int value;

	public IntValue(int value) {
		this.value = value;
	}

	public final int value() {
		return value;
	}

	/**
	 * The int that s spells; 0 for a text that is not a number (empty, or with letters). No text at
	 * all (null) fails as Integer.parseInt does.
	 */
	public static int parse(String s) {
		try {
			// Text out of int range, such as "2147483648", also gives 0.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// parseInt also throws NumberFormatException on null; only that case is passed on.
			if (s == null) throw e;
			return 0;
		}
	}

	protected final void read(DataInputStream in) throws IOException {
		value = in.readInt();
	}

	protected final boolean serialize(DataOutputStream out, StructFactory gen, Hashtable writtenNodes) throws IOException {
		out.writeByte(1);
		out.writeInt(value);
		return consumeDirty(true);
	}

	public String toString() {
		return String.valueOf(value);
	}
}

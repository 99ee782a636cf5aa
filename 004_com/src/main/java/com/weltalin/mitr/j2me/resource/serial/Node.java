/*
 * Writes and reads a tagged binary node graph. writeNode gives each distinct node the next index
 * in write order. A node seen again is written as tag 11 plus a short index. readNodeByTag
 * registers each new node in readNodes under the next index before reading its contents, so the
 * indexes on both sides line up. Tags: 0 null, 1 IntValue, 2 StringValue, 4 ItemList, 5 MapNode, 6
 * map end, 7 BytesValue, 9 ObjectNode, 10 factory-built struct, 11 reference.
 */
package com.weltalin.mitr.j2me.resource.serial;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Base of the tagged binary serialization. Each node is written with a one-byte
 * tag; a node already written in the same stream is written as a reference to
 * its index instead.
 */
public abstract class Node {
	
	/**
	 * Set by subclasses when they change; consumeDirty returns it and resets it, and its argument
	 * is not used.
	 */
	private boolean dirty = false;
	protected final void markDirty()
	{
		dirty = true;
	}
	protected final boolean consumeDirty(boolean d)
	{
		boolean res = dirty;
		dirty = false;
		return res;
	}

	public static Node fromBytes(byte[] bytes, StructFactory gen) {
		return Node.fromBytes(bytes, 0, bytes.length, gen);
	}

	/**
	 * Each call uses a fresh readNodes table, so references resolve only within one buffer. Any
	 * Throwable during parsing is printed and yields null.
	 */
	public static Node fromBytes(byte[] bytes, int offset, int length, StructFactory gen) {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes, 0, length);
			DataInputStream dis = new DataInputStream(bais);
			return Node.readNode(dis, gen, new Hashtable());
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	protected static Node readNode(DataInputStream in, StructFactory gen, Hashtable readNodes) throws IOException {
		return Node.readNodeByTag(in.readByte(), in, gen, readNodes);
	}

	public static Node readNodeByTag(byte tag, DataInputStream in, StructFactory gen, Hashtable readNodes) throws IOException
	{
		int id, vecLength;
		switch (tag) {
		case 1:
			// Registered before reading the contents, so the index matches the order in which the
			// writer numbered nodes.
			id = readNodes.size();
			IntValue iv = new IntValue(0);
			readNodes.put(new Integer(id), iv);
			iv.read(in);
			return iv;

		case 2:
			id = readNodes.size();
			StringValue sv = new StringValue("");
			readNodes.put(new Integer(id), sv);
			sv.read(in);
			return sv;

		
		case 4:
			id = readNodes.size();
			ItemList v = new ItemList();
			readNodes.put(new Integer(id), v);
			v.deserializeFields(in, gen, readNodes);
			return v;

		case 9:
			ObjectNode fet = new ObjectNode();
			id = readNodes.size();
			readNodes.put(new Integer(id), fet);
			fet.deserializeFields(in, gen, readNodes);
			return fet;

		case 10:
			
			// Reserves this index before the contents take later ones. The placeholder is then
			// replaced by the built struct, or by the bare ItemList when gen is null.
			int objId = readNodes.size();
			readNodes.put(new Integer(objId), new Integer(0));
			byte structId = in.readByte();
			ItemList contents = (ItemList) readNode(in, gen, readNodes);
			if (gen != null) {
				TypedNode obj = gen.makeStruct2(structId, contents);
				readNodes.put(new Integer(objId), obj);
				return obj;
			} else {
				readNodes.put(new Integer(objId), contents);
				return contents;
			}

		case 11:
			// The index is read as a signed short; an index not in readNodes yields null.
			id = in.readShort();
			Integer nodeId = new Integer(id);
			Object d = readNodes.get(nodeId);
			return (Node)d;

		case 5:
			MapNode mv = new MapNode();
			id = readNodes.size();
			readNodes.put(new Integer(id), mv);
			mv.deserializeFields(in, gen, readNodes);
			return mv;

		case 7:
			BytesValue bv = new BytesValue();
			id = readNodes.size();
			readNodes.put(new Integer(id), bv);
			bv.read(in);
			return bv;

		// 0, the map end marker 6 and unknown tags all return null without reading further.
		case 6:
		case 0:
		default:
			return null;
		}
	}

	abstract protected boolean serialize(DataOutputStream out, StructFactory gen, Hashtable writtenNodes) throws IOException;
	

	/**
	 * A null node is written as tag 0 and returns false. The index is stored before serialize
	 * runs, so children that refer back to n are written as references. The return value is n's
	 * dirty flag, which is cleared.
	 */
	public static boolean writeNode(Node n, DataOutputStream out, StructFactory gen, Hashtable writtenNodes) throws IOException 
	{
		if (n == null) {
			out.write(0);
			return false;
		}
		Integer reNumber;
		if ((reNumber = ((Integer)writtenNodes.get(n))) != null) {
			out.writeByte(11);
			// writeShort keeps only the low 16 bits of the index.
			out.writeShort(reNumber);
			return n.consumeDirty(true);
		}
		int objNum = writtenNodes.size();
		writtenNodes.put(n, new Integer(objNum));
		n.serialize(out, gen, writtenNodes);
		return n.consumeDirty(true);
	}
	
	public final byte[] toBytes(StructFactory gen) throws IOException 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Node.writeNode(this, new DataOutputStream(baos), gen, new Hashtable());
		return baos.toByteArray();
	}

	public static byte[] toBytes(Node n, StructFactory gen) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Node.writeNode(n, new DataOutputStream(baos), gen, new Hashtable());
		return baos.toByteArray();
	}

	/**
	 * A null array is written as length 0, so it reads back as an empty array.
	 */
	public static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
		if (bytes == null) {
			out.writeInt(0);
			return;
		}
		out.writeInt(bytes.length);
		out.write(bytes);
	} 

	/**
	 * A negative length throws. Data is read in chunks of up to 4096 bytes, and end of stream
	 * before len bytes throws. For len 10000 with full reads, the reads are 4096, 4096 and 1808
	 * bytes.
	 */
	public static byte[] readBytes(DataInputStream in) throws IOException {
		int len, bytesRead;
		len = in.readInt();
		if (len < 0) {
			throw new IOException();
		}
		if (len == 0) {
			return new byte[0];
		}
		// The buffer grows with the bytes actually received rather than the declared length.
		int chunkSize = Math.min(len, 4096);
		ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = len;
		while (remaining > 0) {
			bytesRead = in.read(chunk, 0, Math.min(remaining, chunkSize));
			if (bytesRead == -1) {
				throw new IOException();
			}
			buf.write(chunk, 0, bytesRead);
			remaining -= bytesRead;
		}
		return buf.toByteArray();
	} 
}

/*
 * Fixed record written as tag 9 with IntValue, StringValue and byte-array fields in one fixed
 * order; deserializeFields reads them back in the same order, so this order is the wire layout. A
 * null node field is written as tag 0 and reads back as null. The two byte blocks are always
 * written length-prefixed. On reading, they are taken through HttpTask.getBinaryData when a reader
 * was given.
 */
package com.weltalin.mitr.j2me.resource.serial;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import unnamed.HttpTask;

public final class ObjectNode extends Node {

    /**
     * Set only by the one-argument constructor.
     */
    private HttpTask reader;

    public ObjectNode(HttpTask reader) {
        this.reader = reader;
    }

    public ObjectNode() {

    }

    public IntValue head;
    public IntValue tail;
    public StringValue first;
    public StringValue second;
    public byte[] data;
    private IntValue extra;
    public IntValue entries;
    /**
     * Starts as IntValue(0), so a fresh object writes a value here rather than tag 0; reading
     * replaces it.
     */
    private IntValue nullValue = new IntValue(0);
    public IntValue meta;
    public IntValue left;
    public IntValue right;
    public byte[] payload;

    /**
     * Order: head, tail, first, second, data, extra, entries, meta, nullValue, left, right,
     * payload.
     */
    protected final boolean serialize(DataOutputStream out, StructFactory gen, Hashtable writtenNodes) throws IOException {
        out.writeByte(9);
        Node.writeNode(head, out, gen, writtenNodes);
        Node.writeNode(tail, out, gen, writtenNodes);
        Node.writeNode(first, out, gen, writtenNodes);
        Node.writeNode(second, out, gen, writtenNodes);
        Node.writeBytes(out, data);
        Node.writeNode(extra, out, gen, writtenNodes);
        Node.writeNode(entries, out, gen, writtenNodes);
        Node.writeNode(meta, out, gen, writtenNodes);
        Node.writeNode(nullValue, out, gen, writtenNodes);
        Node.writeNode(left, out, gen, writtenNodes);
        Node.writeNode(right, out, gen, writtenNodes);
        Node.writeBytes(out, payload);
        return consumeDirty(true);
    }

    /**
     * Reads without a StructFactory. The stream must already be past the tag byte, and this node
     * is not added to readNodes.
     */
    public final void deserialize(DataInputStream in, Hashtable readNodes) throws IOException {
        deserializeFields(in, null, readNodes);
    }

    protected final void deserializeFields(DataInputStream in, StructFactory gen, Hashtable readNodes) throws IOException {
        // Each cast throws ClassCastException if the stream holds a different node type at that
        // position.
        head = (IntValue) Node.readNode(in, gen, readNodes);
        tail = (IntValue) Node.readNode(in, gen, readNodes);
        first = (StringValue) Node.readNode(in, gen, readNodes);
        second = (StringValue) Node.readNode(in, gen, readNodes);
        // With a reader set, the two byte blocks are read by HttpTask.getBinaryData instead of the
        // length-prefixed format.
        if (this.reader != null) {
            this.data = this.reader.getBinaryData(in);
        } else {
            this.data = Node.readBytes(in);
        }
        extra = (IntValue) Node.readNode(in, gen, readNodes);
        entries = (IntValue) Node.readNode(in, gen, readNodes);
        meta = (IntValue) Node.readNode(in, gen, readNodes);
        nullValue = (IntValue) Node.readNode(in, gen, readNodes);
        left = (IntValue) Node.readNode(in, gen, readNodes);
        right = (IntValue) Node.readNode(in, gen, readNodes);
        if (this.reader != null) {
            this.payload = this.reader.getBinaryData(in);
        } else {
            this.payload = Node.readBytes(in);
        }
    }


}

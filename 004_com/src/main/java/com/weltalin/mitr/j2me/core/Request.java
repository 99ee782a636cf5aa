/*
 * Describes one network request: id, method, target URL, response data, timing and display sizes.
 * serialize flattens its bookkeeping into an ItemList. Ids come from a static counter that starts
 * at 1000 and is shared by every instance, so each construction takes the next value. Times are
 * kept as absolute milliseconds and written as offsets from the static epoch. The stream-based
 * serialize override always throws.
 */
package com.weltalin.mitr.j2me.core;

import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.resource.serial.StructFactory;

import java.io.DataOutputStream;
import java.util.Hashtable;

public final class Request extends Node {

    private static int nextId = 1000;
    public static long epoch;

    public int id;
    public int code;
    public int method;
    public String target;
    public int status;
    public String tag;
    public Node child;
    public byte[] body;
    public Object payload;
    public byte[] extra;
    public int length;
    public boolean flag = true;
    public int retry;
    public boolean done;
    public Object result;

    public long startTime;
    public long endTime;
    public long deadline;
    private long lastTouched;

    public int priority;
    public boolean cancelled;
    public long sent;
    public long received;

    public int width;
    public int height;
    public int depth;

    public static int KIND_REQUEST = 1;
    public static int KIND_RESPONSE = 2;

    public int attempts = 0;


    public Request(int method, String url) {
        this.id = nextId++;
        this.method = method;
        this.target = url;
        this.retry = -1;
    }


    public final String getTag() {
        // Replaces a null tag with the empty string on first call, so this getter never returns
        // null.
        if (tag == null) {
            tag = "";
        }
        return tag;
    }


    public final Node getPayload() {
        // Casts the payload, so a payload that is not a Node throws ClassCastException.
        return (Node) payload;
    }


    public final int getId() {
        return id;
    }


    public final int getCode() {
        return code;
    }


    public final Node getChild() {
        return child;
    }


    public final void touch() {
        lastTouched = System.currentTimeMillis();
    }


    /**
     * Values go in a fixed order: id, cancelled as 1 or 0, code, three times, priority, two times,
     * body and extra lengths, the last-touched time, a method flag, an optional target and child,
     * then width, height and depth. A value's meaning comes from its position in the list.
     */
    public final ItemList serialize() {
        ItemList node = new ItemList();

        node.add(new IntValue(id));
        node.add(new IntValue(cancelled ? 1 : 0));
        node.add(new IntValue(code));
        writeTime(startTime, node);
        writeTime(endTime, node);
        writeTime(deadline, node);
        node.add(new IntValue(priority));
        writeTime(sent, node);
        writeTime(received, node);
        node.add(new IntValue(body != null ? body.length : 0));
        node.add(new IntValue(extra != null ? extra.length : 0));
        writeTime(lastTouched, node);

        Node typeFlag;
        // The flag is 1 only for method 60. Only then are target and child appended, which makes
        // the list two entries longer.
        if ((method == 60) || (method == 60)) {
            typeFlag = new IntValue(1);
        } else {
            typeFlag = new IntValue(0);
        }
        node.add(typeFlag);

        if ((method == 60) || (method == 60)) {
            node.add(new StringValue(target));
            node.add(child);
        }

        node.add(new IntValue(width));
        node.add(new IntValue(height));
        node.add(new IntValue(depth));

        return node;
    }


    // Times are written relative to the epoch; zero is written as null
    private static void writeTime(long epochTime, ItemList node) {
        if (epochTime != 0) {
            // The offset is narrowed to int, so it holds only for times within about 24.8 days of
            // epoch.
            node.add(new IntValue((int) (epochTime - Request.epoch)));
        } else {
            node.add((Node) null);
        }
    }


    protected final boolean serialize(DataOutputStream stream, StructFactory factory, Hashtable symbolTable) {
        throw sneakyThrow(new Exception("Unimplemented"));
    }


    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the given Throwable is thrown unchanged and callers need no
        // throws clause. The RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}

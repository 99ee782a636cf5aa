/*
 * Round-trips trees of serial nodes through toBytes and Node.fromBytes. Nested lists and maps
 * holding nulls, negative ints, non-ASCII strings and byte values come back intact. A list
 * referenced twice is written once and read back as a single object. Input that is cut short or
 * unknown reads as null.
 */
package com.weltalin.mitr.j2me.resource.serial;

import static org.junit.Assert.*;

import org.junit.Test;

public class NodeTest {

	/** A BytesValue named "img" holding 1,2,3, built the only way the program builds one: by reading it. */
	private static BytesValue bytes() {
		return (BytesValue) Node.fromBytes(new byte[] {7, 0, 0, 0, 3, 'i', 'm', 'g', 0, 0, 0, 3, 1, 2, 3}, null);
	}

	@Test
	public void nestedTreeRoundTrips() throws Exception {
		MapNode map = new MapNode();
		map.put("score", new IntValue(-42));
		map.put("name", new StringValue("h\u00e9"));
		map.put("file", bytes());
		ItemList inner = new ItemList();
		inner.add(new IntValue(7));
		inner.add(null);
		inner.add(map);
		ItemList root = new ItemList();
		root.add(new StringValue("top"));
		root.add(inner);
		root.add(null);

		// Both calls pass null as the second argument; null entries inside lists come back as null
		// slots, so list sizes stay at 3.
		ItemList back = (ItemList) Node.fromBytes(root.toBytes(null), null);

		assertEquals(3, back.size());
		assertEquals("top", back.get(0).toString());
		assertNull(back.get(2));
		ItemList in = (ItemList) back.get(1);
		assertEquals(3, in.size());
		assertEquals(7, ((IntValue) in.get(0)).value());
		assertNull(in.get(1));
		MapNode m = (MapNode) in.get(2);
		assertEquals(-42, ((IntValue) m.get("score")).value());
		assertEquals("h\u00e9", m.get("name").toString());
		BytesValue b = (BytesValue) m.get("file");
		assertEquals("img", b.asText());
		assertArrayEquals(new byte[] {1, 2, 3}, b.getBytes());
		// The map's struct view holds all three entries put into it.
		assertEquals(3, m.toStruct().size());
	}

	@Test
	public void sharedListIsWrittenOnceAndReadBackAsOneObject() throws Exception {
		ItemList shared = new ItemList();
		shared.add(new IntValue(1));
		ItemList root = new ItemList();
		root.add(shared);
		root.add(new IntValue(1));
		root.add(shared);

		byte[] b = root.toBytes(null);
		// root id 0, shared id 1: the second occurrence is the back-reference 0B 0001
		assertArrayEquals(new byte[] {4, 4, 1, 0, 0, 0, 1, 6, 1, 0, 0, 0, 1, 11, 0, 1, 6}, b);
		// Reading keeps the sharing the writer recorded: slots 0 and 2 are the same list, while
		// slot 1 is a separate IntValue.
		ItemList back = (ItemList) Node.fromBytes(b, null);
		assertSame(back.get(0), back.get(2));
		assertNotSame(back.get(0), back.get(1));
	}

	@Test
	public void truncatedOrUnknownInputReadsAsNull() {
		// fromBytes returns null instead of throwing on both of these short inputs.
		assertNull(Node.fromBytes(new byte[] {4, 1, 0, 0}, null));
		assertNull(Node.fromBytes(new byte[] {3}, null));
	}
}

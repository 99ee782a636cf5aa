/*
 * Hook that turns tag-10 data into TypedNode objects and back. On reading, makeStruct2 builds a
 * node from a type id and an ItemList. On writing, typeOf and structOf supply them. The base
 * versions throw, return null, and return -1.
 */
package com.weltalin.mitr.j2me.resource.serial;

public class StructFactory {

	public TypedNode makeStruct2(int structType, ItemList contents)
	{
		throw StructFactory.<RuntimeException>rethrow(new Throwable("Mobilet "+this.getClass().getName()+" must implement Method: "+"makeStruct(int, MitrVector) "));
	}
	
	public ItemList structOf(TypedNode node) {
		return null;
	}

	public int typeOf(TypedNode irpacket) {
		return -1;
	}
	
	// Throws a checked Throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so a checked Throwable propagates without being declared;
		// makeStruct2 uses this to throw a plain Throwable.
		throw (T) thrown;
	}
	
}

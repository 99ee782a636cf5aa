/*
 * Node whose wire form comes from a StructFactory: tag 10, a type byte from gen.typeOf, then the
 * ItemList from gen.structOf. Reading it back goes through makeStruct2. serialize needs a non-null
 * gen and does not call buildStruct or typeId.
 */
package com.weltalin.mitr.j2me.resource.serial;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public abstract class TypedNode extends Node {


	protected final boolean serialize(DataOutputStream out, StructFactory gen, Hashtable writtenNodes) throws IOException 
	{
		out.writeByte(10);
		// Only the low 8 bits are written; the base typeOf value -1 becomes 0xFF.
		out.writeByte(gen.typeOf(this));
		Node.writeNode(gen.structOf(this),out, gen, writtenNodes);
		return consumeDirty(true);
	}
	
	protected abstract ItemList buildStruct();
	protected abstract int typeId();

	public final ItemList getStruct()
	{
		return buildStruct();
	}
	public final int getTypeId()
	{
		return typeId();
	}

}

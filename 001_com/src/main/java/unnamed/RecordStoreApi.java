/*
 * Declares a record storage service in which each record is addressed by a store name plus a
 * string key and carried as bytes, alongside size limits, a status listing, a per-store version
 * lookup, a callback hook and start, shutdown and delete-all calls.
 */
package unnamed;

import com.weltalin.mitr.j2me.cache.MobiletManager;
import com.weltalin.mitr.j2me.core.data.ArrayValue;

public interface RecordStoreApi
{
	public void setLimits (final int maxStoreBytes, final int maxChunkBytes);

	public void start ();

	public ArrayValue getStatus ();

	/**
	 * Stores the whole buffer, while the two calls below store only length bytes from offset; all
	 * three report an int result.
	 */
	public int addRecord (final String storeName, final String key, final byte [] buf);

	public int addDataRecord (final String storeName, final String key, final byte [] buf, final int offset,
		final int length);

	public int replaceRecord (final String storeName, final String key, final byte [] bytes, final int offset,
		final int length);

	public byte [] readRecord (final String storeName, final String key);

	public void flushStore (final String storeName);

	public void deleteStore (final String storeName);

	public void deleteRecord (final String storeName, final String key);

	public String getVersion (final String storeName);

	public void setCallback (final MobiletManager callback);

	public void deleteAll ();

	public void shutdown ();

	public void setVerbose (final boolean verbose);
}

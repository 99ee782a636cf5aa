/*
 * Keeps a string-to-bytes map in memory and persists it to the device record store as one
 * serialized blob cut into fixed-size chunks. Each chunk is record 1 of its own store, named
 * keyPrefix_0, keyPrefix_1 and so on. The constructor loads at once: if a single-store copy under
 * the _ACTIVE name has records, it reads that copy and rewrites it in chunked form; otherwise it
 * joins the chunk stores in order and decodes them. write and remove only change the map and set
 * dirty, and nothing reaches storage until save runs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import com.weltalin.mitr.j2me.resource.serial.ItemList;

public final class RecordStoreCache extends RecordStorage
{

	Hashtable entries;
	private int totalBytes;
	private int recordSize;
	private boolean dirty;

	public RecordStoreCache(String baseName)
	{
		super(baseName + "_ACTIVE");
		this.storeName = baseName + "_ACTIVE";
		this.entries = new Hashtable();
		this.dirty = false;
		// Chunk size is read once here, so a later change to RecordStorage.maxChunkBytes only
		// affects caches built after it.
		this.recordSize = RecordStorage.maxChunkBytes;
		load();
	}

	private int load()
	{
		int result = 0;
		try
		{
			result = openStore(false);
			// A result of 0 with at least one record means the single-store copy exists. It is
			// decoded, and dirty is forced so that save rewrites it as chunks.
			if (result == 0 && store != null && store.getNumRecords() > 0)
			{
				byte[] buffer = store.getRecord(1);
				deserialize(buffer, buffer.length);
				closeStore();
				resetCursor();
				dirty = true; // save in new format!
				save();
			}
			else
			{
				Vector stores = listStores(false);
				// Sized on the rule that every chunk holds at most recordSize bytes, which is how
				// save writes them.
				byte[] buffer = new byte[stores.size() * recordSize];
				int bufferPtr = 0;

				for (int i = 0; i < stores.size(); i++)
				{
					storeNumber = i;
					storeName = keyPrefix + "_" + storeNumber;
					// Reading stops at the first store that fails to open or is empty, so only an
					// unbroken run of stores from _0 is decoded.
					result = openStore(false);
					if (result == 0 && store != null && store.getNumRecords() > 0)
					{
						byte[] tmp = store.getRecord(1);
						System.arraycopy(tmp, 0, buffer, bufferPtr, tmp.length);
						bufferPtr += tmp.length;
						closeStore();
					}
					else
						break;
				}
				if (result == 0 && bufferPtr > 0)
				{
					deserialize(buffer, bufferPtr);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = -200;
		}
		int cr = closeStore();
		// If closing fails, the load result is dropped and 0 is returned. save ends the same way.
		return cr == 0 ? result : 0;
	}

	public final int size()
	{
		return 0;
	}

	public final ItemList toItems()
	{
		return null;
	}

	public final Object read(String index)
	{
		return entries.containsKey(index) ? entries.get(index) : null;
	}

	public final int write(String index, byte[] data, int len)
	{
		totalBytes += len;
		byte[] copy = new byte[len];
		// Keeps its own copy of the first len bytes, so the caller may reuse data afterwards.
		System.arraycopy(data, 0, copy, 0, copy.length);
		entries.put(index, copy);
		dirty = true;
		return 0;
	}

	public final int remove(String index)
	{
		Object result = entries.remove(index);
		dirty = true;
		// -500 means the key was absent. dirty is set in either case.
		return result != null ? 0 : -500;
	}

	/**
	 * The map is written whole, so no part of its stores can be dropped: -1, nothing freed.
	 */
	public final int trim()
	{
		return -1;
	}

	private byte[] serialize()
	{
		if (!dirty)
			return null;
		byte[] buffer = null;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// Layout is the entry count, then for each entry the key as UTF, the byte length and
			// the bytes. Hashtable order is unspecified, so key order can differ between saves.
			dos.writeInt(entries.size());
			for (Enumeration e = entries.keys(); e.hasMoreElements();)
			{
				String s = (String) e.nextElement();
				byte[] b = (byte[]) entries.get(s);
				dos.writeUTF(s);
				dos.writeInt(b.length);
				dos.write(b);
			}
			buffer = baos.toByteArray();
			dos.close();
			baos.close();
		}
		catch (Exception e)
		{
		}
		// A failure while writing leaves buffer null, which save treats as nothing to write.
		return buffer;
	}

	private int deserialize(byte[] buffer, int ln)
	{
		int result = 0;
		ByteArrayInputStream bais;
		DataInputStream dis;
		byte[] b = null;
		try
		{
			bais = new ByteArrayInputStream(buffer, 0, ln);
			dis = new DataInputStream(bais);
			int size = dis.readInt();
			String key;
			int len;
			b = null;
			for (int i = 0; i < size; i++)
			{
				key = dis.readUTF();
				len = dis.readInt();
				b = new byte[len];
				dis.read(b);
				// Entries are merged into the existing map, and a repeated key replaces the
				// earlier value.
				entries.put(key, b);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = -200;
		}
		return result;
	}

	public final int save()
	{
		int result = 0;
		try
		{
			byte[] buffer = serialize();
			if (buffer == null)
				return 0;
			int records = 1;
			// One chunk plus one per full recordSize. With recordSize 1000, 2500 bytes give 3
			// chunks of 1000, 1000 and 500 bytes, and exactly 2000 bytes also give 3 chunks, the
			// last one empty.
			records += buffer.length / recordSize;
			int cursor = 0;
			int len = Math.min(recordSize, buffer.length);
			for (int i = 0; i < records; i++)
			{
				storeNumber = i;
				storeName = keyPrefix + "_" + storeNumber;
				result = openStore(true);
				if (result != 0 || store == null)
				{
					result = -200;
					break;
				}

				if (buffer != null)
				{
					// Each chunk is stored as record 1: added to a new store, or written over the
					// record in an existing one.
					if (store.getNumRecords() < 1)
					{
						store.addRecord(buffer, cursor, len);
					}
					else
					{
						store.setRecord(1, buffer, cursor, len);
					}
					cursor += len;
					len = Math.min(recordSize, buffer.length - cursor);
				}
				closeStore();
			}
			// Stores listed past position records-1 are deleted, so leftover chunks from a longer
			// earlier save are not appended on the next load.
			Vector stores = listStores(false);
			if (stores.size() > records)
			{
				for (int i = records; i < stores.size(); i++)
				{
					RecordStore.deleteRecordStore((String) stores.elementAt(i));
				}
			}
		}
		catch (RecordStoreFullException e)
		{
			// -900 means the device storage is full; dirty stays set so a later save writes again.
			result = -900;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = -200;
		}
		int cr = closeStore();
		// dirty is cleared only on full success, so the next save writes again after any failure.
		if (result == 0)
			dirty = false;
		return cr == 0 ? result : 0;

	}
}

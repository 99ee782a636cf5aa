/*
 * Wraps another NetworkBridge with a write-behind queue. put and putPartial only record bytes in
 * one of two tables keyed "namespace:key" and wake a WriteBehindWorker thread, which later sends
 * them to the backend one entry at a time. Reads check the queues first, then the entry the worker
 * is writing, then the backend, so a caller sees its own writes before they land. currentLock
 * guards the in-flight key, data and invalidated flag shared with the worker, and the worker waits
 * on queueLock.
 */
package unnamed;

import com.weltalin.mitr.j2me.core.MobiletManager;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

import java.util.Enumeration;
import java.util.Hashtable;

public final class WriteBehindCache implements NetworkBridge
{
	private NetworkBridge backend;
	private Object currentLock;
	private Object queueLock;

	private Hashtable pendingSaves;
	private Hashtable pendingSwaps;

	private String currentKey;
	private byte[] currentData;
	private boolean invalidated;

	private MobiletManager appInfo;

	private WriteBehindWorker worker;
	private boolean closed;

	private int flushInterval;

	public WriteBehindCache(NetworkBridge backend)
	{
		this.backend = backend;

		currentLock = new Object();
		queueLock = new Object();

		pendingSaves = new Hashtable();
		pendingSwaps = new Hashtable();

		// The worker runs from construction. flushInterval stays 0 until setFlushInterval is
		// called, so until then entries are sent without delay.
		worker = new WriteBehindWorker(this);
		worker.start();
	}

	public final void setAppInfo(MobiletManager appInfo)
	{

		if (backend != null)
		{
			backend.setAppInfo(appInfo);
		}
		this.appInfo = appInfo;
	}

	public final void setPollIntervals(int min, int max)
	{
		// Sets global RecordStorage sizes, not state on this object. A RecordStoreCache reads
		// maxChunkBytes when it is built, so only caches built afterwards use the new value.
		RecordStorage.MAX_STORE_BYTES = min;
		RecordStorage.maxChunkBytes = max;
	}

	public final void setFlushInterval(int ms)
	{
		flushInterval = ms;
	}

	public final synchronized void shutdown()
	{
		if (worker != null)
		{
			// closed must be set before the notify so the woken worker leaves its loop. join then
			// waits for any write in progress before this thread sends what is still queued.
			closed = true;

			synchronized (queueLock)
			{
				queueLock.notify();
			}

			try
			{
				worker.join();
			}
			catch (InterruptedException e)
			{
			}

			if (backend != null)
			{
				// flush swaps first
				try
				{
					flush(pendingSwaps, 2);
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}

				// flush saves after
				try
				{
					flush(pendingSaves, 1);
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private void flush(Hashtable pending, int mode)
	{
		String key;
		byte[] data;
		String namespace;
		String index;

		Enumeration e = pending.keys();
		while (e.hasMoreElements())
		{
			// Keys are split at the first ':', so a namespace must not contain ':' while the index
			// may. Mode 1 sends a full put, and any other mode sends a putPartial of the whole
			// array.
			key = (String) e.nextElement();
			data = (byte[]) pending.get(key);

			namespace = key.substring(0, key.indexOf(":"));
			index = key.substring(key.indexOf(":") + 1);

			if (mode == 1)
			{
				backend.put(namespace, index, data);
			}
			else
			{
				backend.putPartial(namespace, index, data, 0, data.length);
			}
		}
		pending.clear();
	}

	public final ItemList getPendingSaves()
	{
		throw new RuntimeException("Operation not supported");
	}

	public final ItemList getPendingSwaps()
	{
		throw new RuntimeException("Operation not supported");
	}

	public final synchronized int put(String namespace, String key, byte[] data)
	{
		// data must not be null, because data.length is read here, outside enqueue's try.
		return enqueue(namespace, key, data, 0, data.length, pendingSaves);
	}

	public final synchronized int putPartial(String namespace, String key, byte[] data, int offset, int length)
	{
		return enqueue(namespace, key, data, offset, length, pendingSwaps);
	}

	public final synchronized int putSwap(String namespace, String key, byte[] data, int offset, int length)
	{
		String version = getVersion(namespace);

		// The entry is queued under namespace "SWAP" with the real namespace and version inside
		// the key. For example, namespace "app", version "3" and key "img" give
		// "SWAP:app##SWAP##3##SWAP##img", which is later split into namespace "SWAP" and index
		// "app##SWAP##3##SWAP##img".
		return enqueue("SWAP", namespace + "##SWAP##" + version + "##SWAP##" + key, data, offset, length, pendingSwaps);
	}

	private synchronized int enqueue(String namespace, String key, byte[] data, int offset, int length, Hashtable pending)
	{

		int result = 0;

		try
		{
			byte[] d = data;
			// A full-array write queues the caller's own array without copying, so changing that
			// array before the flush changes what is sent; a slice is copied. A later write to the
			// same key replaces the queued one.
			if (offset != 0 || length != data.length)
			{
				d = new byte[length];
				System.arraycopy(data, offset, d, 0, length);
			}
			pending.put(namespace + ":" + key, d);
			synchronized (queueLock)
			{
				queueLock.notify();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	public final String getVersion(String namespace)
	{
		if (appInfo != null)
		{
			return appInfo.getVersion(namespace);
		}
		else
		{
			String ver = "";
			byte[] b = get(namespace, "version");
			if (b != null)
			{
				// Without appInfo, the version is read through get, so a queued write is seen
				// first. The stored bytes must decode to a StringValue, or the cast throws.
				ver = ((StringValue) Node.fromBytes(b, null)).toString();
			}
			return ver;
		}
	}

	public final synchronized byte[] get(String namespace, String key)
	{
		byte[] data = null;

		try
		{
			String fullKey = namespace + ":" + key;

			// Lookup order is a plain pending swap, then the versioned swap key that putSwap
			// builds, then a pending save, then the entry the worker has taken off its queue, and
			// last the backend.
			data = (byte[]) pendingSwaps.get(fullKey);
			if (data == null)
			{
				String version = backend.getVersion(namespace);
				String swapKey = "SWAP:" + namespace + "##SWAP##" + version + "##SWAP##" + key;
				data = (byte[]) pendingSwaps.get(swapKey);
				if (data == null)
				{
					data = (byte[]) pendingSaves.get(fullKey);
					if (data == null)
					{
						if (backend != null)
						{
							synchronized (currentLock)
							{
								if (fullKey.equals(currentKey))
								{
									return currentData;
								}
							}
							data = backend.get(namespace, key);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return data;
	}

	public final void clearNamespace(String namespace)
	{
		try
		{
			// Unlike deleteNamespace, this drops only queued saves, so queued swaps for the
			// namespace stay and are still sent.
			removeKeysWithPrefix(pendingSaves, namespace + ":");
			if (backend != null)
			{
				backend.deleteNamespace(namespace);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
	}

	public synchronized final void deleteNamespace(String namespace)
	{

		try
		{
			removeKeysWithPrefix(pendingSwaps, namespace + ":");
			removeKeysWithPrefix(pendingSaves, namespace + ":");

			if (backend != null)
			{
				backend.deleteNamespace(namespace);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();

		}

	}

	public final synchronized void delete(String namespace, String index)
	{
		try
		{
			String key = namespace + ":" + index;

			pendingSaves.remove(key);
			pendingSwaps.remove(key);

			synchronized (currentLock)
			{
				if (key.equals(currentKey))
				{
					// The worker may be writing this key right now. The flag makes it delete the
					// key once its write ends, so the write cannot undo this delete.
					invalidated = true;
				}
			}

			if (backend != null)
			{
				backend.delete(namespace, index);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private synchronized int removeKeysWithPrefix(Hashtable pending, String prefix)
	{
		int result = -1;

		Enumeration e = pending.keys();
		String key;
		while (e.hasMoreElements())
		{
			key = (String) e.nextElement();
			if (prefix == null || key.startsWith(prefix))
			{
				pending.remove(key);
			}
		}

		synchronized (currentLock)
		{
			// For the same reason as in delete, an in-flight entry under the prefix is deleted
			// again after the worker writes it.
			if (currentKey != null && currentKey.startsWith(prefix))
			{
				invalidated = true;
			}
		}

		return result;
	}

	public final void clearAll()
	{
		pendingSaves.clear();
		pendingSwaps.clear();

		if (backend != null)
		{
			backend.clearAll();
		}
	}

	/**
	 * These static accessors give WriteBehindWorker access to the private queues, locks and
	 * in-flight state.
	 */
	static boolean isClosed(WriteBehindCache cache)
	{
		return cache.closed;
	}

	static Object getQueueLock(WriteBehindCache cache)
	{
		return cache.queueLock;
	}

	static Hashtable getPendingSaves(WriteBehindCache cache)
	{
		return cache.pendingSaves;
	}

	static Hashtable getPendingSwaps(WriteBehindCache cache)
	{
		return cache.pendingSwaps;
	}

	static int getFlushInterval(WriteBehindCache cache)
	{
		return cache.flushInterval;
	}

	static Object getCurrentLock(WriteBehindCache cache)
	{
		return cache.currentLock;
	}

	static byte[] setCurrentData(WriteBehindCache cache, byte[] data)
	{
		cache.currentData = data;
		return data;
	}

	static String setCurrentKey(WriteBehindCache cache, String key)
	{
		cache.currentKey = key;
		return key;
	}

	static boolean clearInvalidated(WriteBehindCache cache)
	{
		cache.invalidated = false;
		return false;
	}

	static byte[] getCurrentData(WriteBehindCache cache)
	{
		return cache.currentData;
	}

	static String getCurrentKey(WriteBehindCache cache)
	{
		return cache.currentKey;
	}

	static NetworkBridge getBackend(WriteBehindCache cache)
	{
		return cache.backend;
	}

	static boolean isInvalidated(WriteBehindCache cache)
	{
		return cache.invalidated;
	}
}

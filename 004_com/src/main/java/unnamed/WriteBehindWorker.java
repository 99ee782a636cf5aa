/*
 * A background thread that drains a WriteBehindCache. It waits on the queue lock while both queues
 * are empty, then sends all queued saves and after them the queued swaps, one entry per flush
 * interval, until the cache is closed.
 */
package unnamed;

import java.util.Hashtable;

final class WriteBehindWorker extends Thread
{
	private final WriteBehindCache cache;

	WriteBehindWorker(WriteBehindCache cache)
	{
		this.cache = cache;
	}

	public final void run()
	{
		while (!WriteBehindCache.isClosed(cache))
		{
			// Any throwable is printed and the loop goes on, so one failed backend call does not
			// stop the thread.
			try
			{
				synchronized (WriteBehindCache.getQueueLock(cache))
				{
					if (WriteBehindCache.getPendingSaves(cache).isEmpty() && WriteBehindCache.getPendingSwaps(cache).isEmpty())
					{
						WriteBehindCache.getQueueLock(cache).wait();
					}
				}

				while (WriteBehindCache.getPendingSaves(cache).size() > 0 && !WriteBehindCache.isClosed(cache))
				{
					Thread.sleep(WriteBehindCache.getFlushInterval(cache));
					flushEntry(WriteBehindCache.getPendingSaves(cache));
				}
				while (WriteBehindCache.getPendingSwaps(cache).size() > 0 && !WriteBehindCache.isClosed(cache))
				{
					Thread.sleep(WriteBehindCache.getFlushInterval(cache));
					flushEntry(WriteBehindCache.getPendingSwaps(cache));
				}

			}

			catch (Throwable e)
			{
				e.printStackTrace();
			}

		}
	}

	private void flushEntry(Hashtable pending)
	{
		// Takes whichever key the enumeration gives first, so send order is not insertion order.
		String key = (String) pending.keys().nextElement();

		synchronized (WriteBehindCache.getCurrentLock(cache))
		{
			WriteBehindCache.setCurrentData(cache, (byte[]) pending.remove(key));
			WriteBehindCache.setCurrentKey(cache, key);
			WriteBehindCache.clearInvalidated(cache);
		}

		// null means a delete or a namespace clear removed the key between picking it and taking
		// it.
		if (WriteBehindCache.getCurrentData(cache) == null)
		{
			return;
		}

		String namespace = WriteBehindCache.getCurrentKey(cache).substring(0, WriteBehindCache.getCurrentKey(cache).indexOf(":"));
		String index = WriteBehindCache.getCurrentKey(cache).substring(WriteBehindCache.getCurrentKey(cache).indexOf(":") + 1);

		// The table's identity decides the call: saves go through put, and swaps through
		// putPartial of the whole array.
		if (pending == WriteBehindCache.getPendingSaves(cache))
		{
			WriteBehindCache.getBackend(cache).put(namespace, index, WriteBehindCache.getCurrentData(cache));
		}
		else
		{
			WriteBehindCache.getBackend(cache).putPartial(namespace, index, WriteBehindCache.getCurrentData(cache), 0, WriteBehindCache.getCurrentData(cache).length);
		}

		synchronized (WriteBehindCache.getCurrentLock(cache))
		{
			WriteBehindCache.setCurrentData(cache, null);
			WriteBehindCache.setCurrentKey(cache, null);
		}

		// Set if a delete ran during the write above, and deleting now keeps that delete from
		// being overwritten.
		if (WriteBehindCache.isInvalidated(cache))
		{
			WriteBehindCache.getBackend(cache).delete(namespace, index);
		}
	}
}

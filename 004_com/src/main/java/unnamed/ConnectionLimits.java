package unnamed;

import com.weltalin.mitr.j2me.cache.Engine;
import com.weltalin.mitr.j2me.cache.UrlResolver;
import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.ObjectNode;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The request queue: collects the requests handed to send, batches the ones bound for the same
 * url into one HttpPostTask, keeps the pending ids until their response arrives, and fails the
 * requests of a batch that errs or stays silent longer than the timeout.
 */
public final class ConnectionLimits implements Runnable {
	/** Scheduler target of the per-task watchdog timers (see HttpPostTask.execute) */
	public static final String timerTarget = "GPRS";
	/** Interval in ms of the per-task watchdog timer */
	public static int gprsPriority = 1000;

	/**
	 * The number of batches in flight at once. setLimit ignores values of 0 or less, so it stays
	 * at least 1.
	 */
	private static int maxConnections = 1;
	/**
	 * While 0, onFailure never retries.
	 */
	private static int retryIncrement = 0;
	private static int retryMax = 0;
	/**
	 * Measured from a task's last activity, not from its start.
	 */
	private static int timeoutMillis = 60000;

	public MidletController midlet;
	public Engine runtime;
	public int userId = -1;
	public int jadId = -1;
	public String sessionId = "";
	public int screenWidth;
	public int screenHeight;
	public int viewWidth;
	public String urlSuffix = "";
	public String handset = "";
	public String proxyHost = null;
	public String fallbackUrl = null;
	public String sessionToken = null;
	public String clientVersion = null;
	/** Request id (Integer) -> Request, for every request sent and not yet answered */
	public Hashtable pending = new Hashtable();
	/** True once a response stream has been read to its end */
	public boolean finished = false;
	public long bytesSent;
	public long bytesReceived;
	public long traffic;

	private UrlResolver resolver;
	private NetworkClient updateInfo;
	private Vector queue = new Vector();
	/** Request -> Long time before which a retried request is not sent again */
	private Hashtable retryAt = new Hashtable();
	/** HttpTask -> ItemList of the requests it carries */
	private Hashtable batches = new Hashtable();
	/**
	 * Tasks started and not yet released. It rises in run and falls in release, both under the
	 * queue lock, and nextUrl compares it with maxConnections.
	 */
	private int active = 0;
	private boolean running = false;
	private Thread thread;

	public ConnectionLimits(Engine runtime, UrlResolver resolver) {
		this.runtime = runtime;
		this.resolver = resolver;
		this.midlet = runtime.context;
	}

	public static void setLimit(int connections) {
		if (connections > 0) maxConnections = connections;
	}

	/** A failed request is sent again after increment, 2*increment, ... ms while that wait stays within max */
	public static void setRetryPolicy(int increment, int max) {
		retryIncrement = increment;
		retryMax = max;
	}

	public static void setTimeout(int millis) {
		timeoutMillis = millis;
	}

	/** A proxy host (JAD proxy and ct) sends the requests over a raw socket to it */
	public final void setServer(int port, String host) {
		if (host == null || host.length() == 0) {
			proxyHost = null;
		} else {
			// For example, port 8080 and host "proxy" give "proxy:8080". A port of 0 or less keeps
			// the host alone.
			proxyHost = port > 0 ? host + ":" + port : host;
		}
	}

	public final void setFallbackHost(String url) {
		fallbackUrl = url;
	}

	public final void setSessionToken(String token) {
		sessionToken = token;
	}

	public final void setClientInfo(String name, String version) {
		handset = name == null ? "" : name;
		clientVersion = version;
	}

	public final void setManager(MidletController manager) {
		midlet = manager;
	}

	public final void setPrefix(String prefix) {
		urlSuffix = prefix == null ? "" : prefix;
	}

	public final void setUpdateInfo(NetworkClient info) {
		updateInfo = info;
		if (info != null) {
			info.setUserId(userId);
			info.setJadId(jadId);
		}
	}

	/** Starts a session: the ids go into every request's query string */
	public final void begin(int userId, int jadId, long startTime) {
		this.userId = userId;
		this.jadId = jadId;
		this.sessionId = Long.toString(startTime);
		if (updateInfo != null) {
			updateInfo.setUserId(userId);
			updateInfo.setJadId(jadId);
			updateInfo.setSessionId(startTime);
		}
	}

	public final void start() {
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	public final void shutdown() {
		synchronized (queue) {
			running = false;
			queue.notify();
		}
	}

	/**
	 * Queues a request; mode 1 puts it at the head of the queue, modes 0 and 2 at the end
	 * (request.done already selects the secure url).
	 */
	public final void send(Request request, int mode) {
		// The request is made pending before it is queued, so the run thread never sends one that
		// cancel or a response could miss.
		synchronized (pending) {
			pending.put(new Integer(request.id), request);
		}
		synchronized (queue) {
			if (mode == 1) {
				queue.insertElementAt(request, 0);
			} else {
				queue.addElement(request);
			}
			queue.notify();
		}
	}

	/** Forgets a request: a queued one is not sent and a late response finds no pending entry */
	public final void cancel(int id) {
		Object r;
		synchronized (pending) {
			r = pending.remove(new Integer(id));
		}
		synchronized (queue) {
			// Only a request still pending is searched for. One already in a running batch stays
			// there, and its answer later finds no pending entry.
			if (r != null) queue.removeElement(r);
		}
	}

	public final boolean isPending(int id) {
		synchronized (pending) {
			return pending.containsKey(new Integer(id));
		}
	}

	/** Takes the next batch: the first due request and every due request bound for the same url */
	public final void run() {
		while (true) {
			ItemList batch = new ItemList();
			String url = null;
			synchronized (queue) {
				while (running && (url = nextUrl()) == null) {
					try {
						// Requests waiting for a retry are looked at again every 100 ms.
						queue.wait(active < maxConnections && queue.size() > 0 ? 100 : 0);
					} catch (InterruptedException e) {
					}
				}
				// After shutdown the loop returns without sending what is queued, and those
				// requests stay in pending.
				if (!running) return;
				long now = System.currentTimeMillis();
				for (int i = 0; i < queue.size(); i++) {
					Request r = (Request) queue.elementAt(i);
					if (isDue(r, now) && url.equals(resolver.resolve(r))) {
						// The i-- keeps the index on the element that shifts into the removed
						// slot.
						queue.removeElementAt(i--);
						// The entry is dropped once the request is taken, so retryAt only holds
						// requests still waiting.
						retryAt.remove(r);
						batch.add(r);
					}
				}
				// This is counted under the same lock as the check in nextUrl, so the limit cannot
				// be overshot by a concurrent pick.
				active++;
			}
			HttpPostTask task = new HttpPostTask(url, this, batch);
			// The batch is registered before start, so a task that ends at once still finds it in
			// onFinished and frees its slot.
			batches.put(task, batch);
			task.start();
		}
	}

	private String nextUrl() {
		if (active >= maxConnections) return null;
		long now = System.currentTimeMillis();
		for (int i = 0; i < queue.size(); i++) {
			Request r = (Request) queue.elementAt(i);
			if (isDue(r, now)) return resolver.resolve(r);
		}
		return null;
	}

	private boolean isDue(Request r, long now) {
		Long at = (Long) retryAt.get(r);
		return at == null || at.longValue() <= now;
	}

	/** Scheduler callback of the watchdog timer a task registers: fails a task silent for too long */
	public final void onTimer(String action, Object arg) {
		if (!(arg instanceof HttpTask)) return;
		HttpTask task = (HttpTask) arg;
		if (!task.cancelled && System.currentTimeMillis() - task.getLastActivity() > timeoutMillis) {
			task.cancelled = true;
			// The task may stay blocked on its connection; its slot is freed now.
			ItemList list = (ItemList) batches.remove(task);
			if (list != null) {
				onFailure(list, -5);
				release();
			}
		}
	}

	private void release() {
		synchronized (queue) {
			active--;
			queue.notify();
		}
	}

	public final void onStart(int count) {
		finished = false;
	}

	/** Requests still pending get the status; network failures are retried if a policy is set */
	public final void onFailure(ItemList requests, int status) {
		for (int i = 0; i < requests.size(); i++) {
			Request r = (Request) requests.get(i);
			synchronized (pending) {
				// Requests already answered or cancelled are skipped, so each registration is
				// failed or retried at most once.
				if (pending.remove(new Integer(r.id)) == null) continue;
			}
			if ((status == -5 || status == -6) && retryIncrement > 0) {
				// A negative count means never retried. With increment 2000 and max 5000, the
				// waits are 2000 and 4000, and the third failure (6000) gets the status.
				r.retry = r.retry < 0 ? 1 : r.retry + 1;
				int wait = retryIncrement * r.retry;
				if (wait <= retryMax) {
					// The due time is set before send, so the run thread cannot pick the request
					// up early.
					retryAt.put(r, new Long(System.currentTimeMillis() + wait));
					send(r, 0);
					continue;
				}
			}
			// The request reaches its listener as an event with the status in place of a response.
			r.code = status;
			r.extra = null;
			r.payload = null;
			runtime.submitEvent(r);
		}
	}

	/** A finished task's requests that got no response fail with -5 (no response from server) */
	public final void onFinished(HttpTask task) {
		ItemList list = (ItemList) batches.remove(task);
		if (list != null) {
			// onFailure skips requests already answered, so only the silent ones get -5.
			if (task.succeeded) onFailure(list, -5);
			release();
		}
	}

	/** Every response object passes here; one carrying a new user id has it stored */
	public final void onNode(ObjectNode node) {
		if (node.left != null && node.left.value() > 0 && node.left.value() != userId) {
			userId = node.left.value();
			if (updateInfo != null) updateInfo.setUserId(userId);
			if (midlet != null) midlet.storeUserId(node.left);
		}
	}

	public final void addBytes(int count) {
		bytesReceived += count;
	}

	/** Sums the traffic counters into traffic */
	public final void flush() {
		// Recomputed from both counters each time, not added to.
		traffic = bytesSent + bytesReceived;
	}

	public final void recordSent(long count) {
		bytesSent += count;
	}
}

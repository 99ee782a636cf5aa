/*
 * Queues event lists and posts them in batches over HTTP. enqueue and takePending share the
 * pending list under the object lock. takePending swaps in a new empty list, so callers can keep
 * enqueueing while send writes the taken batch. send builds the query from the optional ids and
 * the session string, writes the batch as the request body and reads any response only to drain
 * it. Every exception is printed and swallowed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.Node;

public final class NetworkClient {

	public String url;
	private int userId = -1;
	private int jadId = -1;
	private String sessionId = "";
	private ItemList pending;
	private final Thread worker = new SendThread(this);

	public NetworkClient(final String baseUrl) {
		this.url = baseUrl;
		this.pending = new ItemList();

		// start comes after pending is assigned, so the worker runs with the queue already in
		// place.
		worker.start();

	}

	public synchronized void enqueue(final ItemList events) {
		// Null lists are ignored, and once 100 lists are waiting, further ones are dropped without
		// notice.
		if (events != null && pending.size() < 100) {
			pending.add(events);
		}
	}

	private synchronized ItemList takePending() {
		final ItemList toSend = pending;
		pending = new ItemList();

		return toSend;
	}

	public void setUserId(final int userId) {
		this.userId = userId;
	}

	public void setJadId(final int jadId) {
		this.jadId = jadId;
	}

	public void setSessionId(final long id) {
		this.sessionId = new StringBuffer().append(id).toString();
	}

	public void send() {
		HttpConnection c = null;
		DataOutputStream os = null;
		DataInputStream is = null;
		try {
			String params = "?";
			// Each id is added only when set, e.g. userId 7 with jadId unset gives
			// "?userid=7&sessionid=" followed by the session string.
			if (userId != -1)
				params = new StringBuffer().append(params).append("userid=")
						.append(userId).append("&").toString();
			if (jadId != -1)
				params = new StringBuffer().append(params).append("jadid=")
						.append(jadId).append("&").toString();
			c = (HttpConnection) Connector.open(new StringBuffer().append(url)
					.append(params).append("sessionid=").append(sessionId)
					.toString(), Connector.READ_WRITE);
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Cache-Control", "no-cache, no-transform");
			c.setRequestProperty("User-Agent",
					"UNTRUSTED/1.0,UNTRUSTED/1.0");
			c
					.setRequestProperty("Content-Type",
							"application/binary");
			c.setRequestProperty("X-Wap-Proxy-Cookie", "none");
			c.setRequestProperty("Connection", "Keep-Alive");

			// The batch is taken only after the connection opens; if a later step throws, the
			// taken lists are not put back in the queue.
			final byte[] data = Node.toBytes(takePending(), null);

			c.setRequestProperty("Content-Length", Integer.toString(data.length));

			os = c.openDataOutputStream();
			os.write(data);
			os.flush();

			if (c.getResponseCode() == 0) {

				final int bytesRead;
				final int contentLength = (int) c.getLength();
				is = c.openDataInputStream();

				final byte[] buffer = new byte[contentLength];
				bytesRead = 0;

				// the response body is drained and discarded
				while (is.read(buffer) != -1) {
				}

			}

		} catch (final Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (final Exception e) {
			}
			try {
				if (os != null) {
					os.close();
				}
			} catch (final Exception e) {
			}
			try {
				if (c != null) {
					c.close();
				}
			} catch (final Exception e) {
			}
		}
	}

	/**
	 * True once more than five lists are waiting.
	 */
	public boolean hasBacklog() {
		return pending.size() > 5;
	}
}

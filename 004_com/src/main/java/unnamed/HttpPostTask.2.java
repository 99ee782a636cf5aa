package unnamed;

import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.ObjectNode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

/**
 * Sends a batch of requests as one binary POST over a raw socket and reads the response as a
 * tagged object stream, matching each object to its pending request.
 */
public final class HttpPostTask extends HttpTask
{

	// /////////////////////////////// REQUEST TASK ///////////////////////////////
	public HttpPostTask(String url, TaskOwner caller, ItemList messages) {
		super(url, caller, messages);
	}

	@Override
	protected final int execute(ItemList requests) throws Exception
	{
		int error = 0;
		
		// Query string is built first and placed after the path; optional ids are left out when
		// they are -1, and each one carries its own trailing '&'.
		String parameters = "?";
		if (Session.userId != -1)
			parameters += "userid=" + Session.userId + "&";
		if (Session.jadId != -1)
			parameters += "jadid=" + Session.jadId + "&";
		parameters +=
             "sessionid=" + Session.sessionId +
             "&sw=" + Session.screenWidth +	
             "&sh=" + Session.screenHeight;
				
		SocketConnection http_con = null;
		DataInputStream dis_resp = null;
		DataOutputStream dos_req = null;
		try
		{
			logger.record("GPRS", "gprsData" + getTaskId(), TaskOwner.NETWORK_TRAFFIC, Integer.MAX_VALUE, true, this);

			// here we update the request times and ids
			ItemList reqlist = new ItemList();
			// Every request in the batch gets the same timestamp and exchange id, so the whole
			// batch is stamped with one exchange.
			long now = System.currentTimeMillis();
			int size = requests.size();
			for (int i = 0; i < size; i++)
			{
				Request req = (Request) requests.get(i);
				req.deadline = now;
				req.width = Session.mode;
				req.depth = exchangeId;
				reqlist.add(toMitrData(req));
			}

			boolean https = false;
			int h_ind = 7;
			if (url.startsWith("https://"))
			{
				https = true;
				h_ind += 1;
			}
			int urlIndex = url.indexOf("/", h_ind);
			String host = url.substring(h_ind, urlIndex);
			String file = url.substring(urlIndex);
			if (https)
			{
				// HTTPS connects straight to the host and ignores any proxy; plain HTTP goes to
				// the proxy host when one is set.
				http_con = ((SocketConnection) Connector.open("ssl://" + host, Connector.READ_WRITE, true));
			}
			else
			{
				http_con = ((SocketConnection) Connector.open("socket://" + (Session.proxyHost != null ? Session.proxyHost : host), Connector.READ_WRITE, true));
			}
			
			http_con.setSocketOption(SocketConnection.KEEPALIVE, 1);
			
			// The response is read through a chunked decoder, so chunked transfer framing is
			// removed before the tag bytes are parsed.
			dis_resp = new DataInputStream(new ChunkedHttpInputStream(((InputConnection) http_con).openDataInputStream()));
			dos_req = ((OutputConnection) http_con).openDataOutputStream();

			StringBuffer sb = new StringBuffer(270);
			if (Session.proxyHost != null)
			{
				// through a proxy the request line carries the absolute URL
				sb.append("POST http://").append(host);
			}
			else
			{
				sb.append("POST ");
			}
			byte[] body = Node.toBytes(reqlist, null);
			// Session.extraParams is appended as is, so it must already be query-safe and start
			// with '&' if it is not empty.
			sb.append(file).append(parameters).append(Session.extraParams).append(" HTTP/1.1").append("\r\n");
			sb.append("Host: ").append(host).append("\r\n");
			sb.append("Handset: " + Session.handset).append("\r\n");
			sb.append("Cache-Control: no-cache, no-transform").append("\r\n");
			sb.append("User-Agent: UNTRUSTED/1.0,UNTRUSTED/1.0").append("\r\n");
			sb.append("Content-Type: application/binary").append("\r\n");
			sb.append("X-Wap-Proxy-Cookie: none").append("\r\n");
			sb.append("X-ID: ").append(exchangeId).append("\r\n");
			sb.append("Connection: Keep-Alive").append("\r\n");
			// Content-Length must equal the body bytes sent below; the body is serialized before
			// the header is built for this reason.
			sb.append("Content-Length: ").append(Integer.toString(body.length)).append("\r\n");
			sb.append("\r\n");

			// now lets send the request
			lastActivity = System.currentTimeMillis();
			byte[] headers = sb.toString().getBytes();
			dos_req.write(headers);
			dos_req.write(body);
			// Traffic counts header and body bytes, not the request count.
			Session.addTraffic(body.length + headers.length);
			lastActivity = System.currentTimeMillis();
			long sent = System.currentTimeMillis();
			size = requests.size();
			for (int i = 0; i < size; i++)
			{
				((Request) requests.get(i)).sent = sent;
			}

			// This one timestamp becomes the received time of every object in this response, not
			// the arrival time of each object.
			long now2 = System.currentTimeMillis();
			byte b = dis_resp.readByte();

			// The response must open with tag 4; any other first byte aborts the exchange.
			if (b != 4)
				throw new Exception("Expected A Vector");
			Hashtable objects = new Hashtable();
			// Slot "EXTRA" is put in first, so deserialized objects take back-reference indices
			// starting at 1.
			Integer rs_ind = new Integer(0);
			objects.put("EXTRA", rs_ind);
			int read;
			
			while ((read = dis_resp.read()) != -1 && !cancelled)
			{
				lastActivity = System.currentTimeMillis();
				this.recordCount++;
				byte ident = (byte) read;
				ObjectNode nextObj = null;
				if (ident == 9)
				{
					nextObj = new ObjectNode(this);
					// The node is registered before it is deserialized, so references to it from
					// inside its own body can be resolved.
					objects.put(new Integer(objects.size()), nextObj);
					nextObj.deserialize(dis_resp, objects);
				}
				else if (ident == 6)
				{
					// end of the vector
					break;
				}
				else if (ident == 11)
					nextObj = (ObjectNode) Node.readNodeByTag(ident, dis_resp, null, objects);
				else
					throw new Exception("Expected MitrData or END of Vector: " + ident);
				reportBytes(nextObj);
				lastActivity = System.currentTimeMillis();
				
				byte[] bytes = nextObj.payload;
				Session.handleObject(nextObj);
				// Type 5 is handled by the session and ends reading; it is never matched against
				// pending requests.
				if (nextObj.entries.value() == 5)
				{
					// an object of type 5 ends the response
					break;
				}
				Request caller;
				Integer obv = new Integer(nextObj.head.value());
				// Each pending request is removed exactly once, so a repeated response id finds
				// nothing and falls through to the type check.
				synchronized (Session.pending)
				{
					caller = (Request) Session.pending.remove(obv);
				}
				if (caller != null)
				{
					caller.received = now2;
					caller.height = exchangeId;
					caller.payload = null;
					caller.extra = bytes;
					caller.length = (bytes == null) ? 0 : bytes.length;
					caller.code = nextObj.tail == null ? 0 : nextObj.tail.value();
					deliver(caller);
				}
				else if (nextObj.entries.value() == 3 || nextObj.entries.value() == 6)
				{
					// Objects with no waiting request are still delivered when their type is 3 or
					// 6; all other unmatched objects are dropped.
					deliverBody(nextObj, bytes, now2);
				}
			}
			if (cancelled)
			{
				// After a cancel, the rest of the stream is drained until end of stream.
				while (dis_resp.read() != -1)
				{
					
				}
			}
			Session.online = true;
		}
		catch (InterruptedException e)
		{
			// Only an interruption is mapped to -5; any other exception leaves this method and
			// reaches the caller.
			error = 1;
			e.printStackTrace();
		}
		finally
		{
			try
			{
				dis_resp.close();
			}
			catch (Exception ignore)
			{
			}
			try
			{
				if (dos_req != null)
					dos_req.close();
			}
			catch (Exception ignore)
			{
			}
			try
			{
				if (http_con != null)
					http_con.close();
			}
			catch (Exception ignore)
			{
			}
		
		}

		// 0 on success, -5 after an interrupt.
		if (error == 0)
			return 0;
		else
			return -5;
	}
}

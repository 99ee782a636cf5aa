/*
 * Supplies the execute step that HttpTask.run calls. Each request is stamped with the batch time,
 * the view width and the task id, converted by toMitrData, and posted in one serialized body with
 * session and screen parameters in the query. The response must start with tag 4, then carry
 * objects tagged 9 or 11 until tag 6 or an object of entry type 5. Each object is reported to the
 * callback, then matched by head value against callback.pending and delivered, or sent to
 * deliverBody. A result of 0 means success, and run reports any other code through onFailure.
 */
package unnamed;

import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.ObjectNode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

/**
 * Sends a batch of requests as one binary POST and reads the response as a tagged object stream,
 * matching each object to its pending request: over HttpConnection, or over a raw socket with
 * chunked decoding when a proxy host is set.
 */
public final class HttpPostTask extends HttpTask {
	/** This creates a new post request */
	public HttpPostTask(String url, ConnectionLimits response, ItemList requests) {
		super(url, response, requests);
	}

	protected final int execute(ItemList requestList) throws Exception {
		if (callback.proxyHost != null)
			return executeSocket(requestList);
		HttpConnection connection = null;
		DataOutputStream sink = null;
		DataInputStream source = null;
		// Ids of -1 are left out. For example, userId 7, jadId -1, sessionId s and a 240x320
		// screen give ?userid=7&sessionid=s&sw=240&sh=320.
		String queryString = "?";
		if(callback.userId != -1)
			queryString += "userid=" + callback.userId + "&";
		if(callback.jadId != -1)
			queryString += "jadid=" + callback.jadId + "&"; 
		queryString = queryString + "sessionid=" + callback.sessionId + "&sw=" + callback.screenWidth +
			"&sh=" + callback.screenHeight;
		try {
			try {
				// Sends a GPRS command keyed gprsData plus the task id. HttpTask.run sends the
				// matching notifyPage once execute has returned, whatever the outcome.
				logger.sendCommand("GPRS", "gprsData" + taskId, ConnectionLimits.gprsPriority, Integer.MAX_VALUE, true, this);
				
				// Every request in the batch gets the same deadline value, the time the batch was
				// built.
				long requestTime = System.currentTimeMillis();
				ItemList mitrData = new ItemList();
				int size = requestList.size();

				for(int i = 0; i < size; i++) {
					Request request1 = (Request) requestList.get(i);
					request1.deadline = requestTime;
					request1.width = callback.viewWidth;
					request1.depth = taskId;
					mitrData.add(toMitrData(request1));
				}

				// callback.urlSuffix is appended after the generated parameters with no separator
				// added.
				connection = (HttpConnection) Connector.open(url + queryString + callback.urlSuffix, Connector.READ_WRITE);

				connection.setRequestMethod(HttpConnection.POST);
				connection.setRequestProperty("Cache-Control", "no-cache, no-transform");
				connection.setRequestProperty("User-Agent", "UNTRUSTED/1.0,UNTRUSTED/1.0"); 
				connection.setRequestProperty("Content-Type", "application/binary");
				connection.setRequestProperty("X-Wap-Proxy-Cookie", "none");
				connection.setRequestProperty("Handset", callback.handset);
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("X-ID", taskId + "");

				// The body is serialized first so that its exact length can go into
				// Content-Length.
				byte[] body = Node.toBytes(mitrData, null);
				connection.setRequestProperty("Content-Length", Integer.toString(body.length));
				sink = connection.openDataOutputStream();
				lastActivity = System.currentTimeMillis();
				sink.write(body);
				// Only the body is counted here, whereas the socket path also counts the header
				// bytes.
				callback.recordSent((long) body.length);
				lastActivity = System.currentTimeMillis();

				// sent is stamped after the write, so sent minus deadline covers serialization and
				// upload.
				long requestSentTime = System.currentTimeMillis();
				size =  requestList.size();
				for(int i=0; i<size; i++)
				((Request) requestList.get(i)).sent = requestSentTime; 

				// A non-200 status returns -7 without reading the body. The finally block still
				// closes the streams and the connection.
				if(connection.getResponseCode() != HttpConnection.HTTP_OK) {
					return -7;
				}
					byte streamType = 0;
					source = connection.openDataInputStream();
					long responseTime = System.currentTimeMillis();
					// The whole response is one serialized vector, so its first byte must be tag
					// 4.
					streamType = source.readByte();
					if(streamType != 4) throw new Exception("Expected A Vector");

					// cache is the reference table shared by the deserializers. It holds the EXTRA
					// entry and each tag-9 object under the next Integer key: the first object is
					// stored when the size is 1, so its key is 1, then 2, and so on.
					Hashtable cache = new Hashtable();
					cache.put("EXTRA", new Integer(0));

					// Listen for mesages
					int index = 0;
					byte tag;
					// Stops at end of stream, on cancellation, on tag 6 or on an object of entry
					// type 5. Any other tag throws, and run turns that into -2.
					while((index = source.read()) != -1 && !cancelled) {
						lastActivity = System.currentTimeMillis();
						ObjectNode result;

						tag = (byte) index; 

						if(tag == 9) {
							result = new ObjectNode(this);
							cache.put(new Integer(cache.size()), result);
							result.deserialize(source, cache);
						} else if(tag == 6) {
							break;
						} else if (tag == 11) { 
							result = (ObjectNode) Node.readNodeByTag(tag, source, null, cache);
						} else {
							throw new Exception("Expected MitrData or END of Vector: " + tag);
						}
						
						// Adds an estimated byte count for the object and flushes the callback
						// before onNode sees the object.
						reportBytes(result);
						lastActivity = System.currentTimeMillis();

						byte[] PROCESSING = result.payload;
						callback.onNode(result);

						if(result.entries.value() != 5) {

							// Objects of entry type 5 are never counted, because they end the loop
							// first.
							recordCount++;
							Request request2;
							// head carries the value that toMitrData wrote from Request.id, and
							// that value as an Integer is the key looked up in callback.pending.
							Integer taskKey = new Integer(result.head.value());

				    			synchronized (callback.pending) {
								// Removing the entry means a second response with the same head
								// finds no request and falls through to the unmatched branch.
								request2 = (Request) callback.pending.remove(taskKey);
				    			}
				    			// Unmatched objects become new requests only for entry types 3 and
				    			// 6. Any other unmatched object is reported to onNode but not
				    			// delivered.
				    			if(request2 == null) {
								if(result.entries.value() == 3 || result.entries.value() == 6)
									deliverBody(result, PROCESSING, responseTime);
				    			} else {
								// received is the time the response stream opened, shared by every
								// object in it, not the arrival time of this object.
								request2.received = responseTime;
								request2.height = taskId;
								request2.payload = null;
								request2.extra = PROCESSING;
								request2.length = (PROCESSING == null ? 0 : PROCESSING.length);
								// A negative code makes deliver clear extra and payload before the
								// event is submitted.
								request2.code = (result.tail == null ? 0 : result.tail.value());
								deliver(request2);
				    			}
						} else {
							// Entry type 5 ends the stream
							break;
						}
					}

					// After a cancel, the rest of the stream is read and thrown away before the
					// finally block closes it.
					if(cancelled) {
						while(source.read() != -1)
						;
					}
					// finished is set only when the response has been read through. The -7 and
					// exception paths leave it unchanged.
					callback.finished = true;
					return 0;
			} catch(InterruptedException e1) {
				// The interrupt is printed and swallowed. Control reaches the finally block and
				// then returns -5.
				e1.printStackTrace();
			}
		} finally {
			try { if(source != null) source.close(); } catch(Exception e) {}
			try { if(sink != null) sink.close(); } catch(Exception e) {}
			try { if(connection != null) connection.close(); } catch(Exception e) { }
		}
		return -5;
	}

	/**
	 * Sends the batch as one binary POST over a raw socket (through the proxy host when one is set)
	 * and reads the response through the chunked decoder.
	 */
	private int executeSocket(ItemList requests) throws Exception
	{
		// error changes only when an InterruptedException is caught. Other exceptions propagate to
		// run, which maps them to its own codes.
		int error = 0;
		
		String parameters = "?";
		if (callback.userId != -1)
			parameters += "userid=" + callback.userId + "&";
		if (callback.jadId != -1)
			parameters += "jadid=" + callback.jadId + "&";
		parameters +=
             "sessionid=" + callback.sessionId +
             "&sw=" + callback.screenWidth +	
             "&sh=" + callback.screenHeight;
				
		SocketConnection http_con = null;
		DataInputStream dis_resp = null;
		DataOutputStream dos_req = null;
		try
		{
			logger.sendCommand("GPRS", "gprsData" + getTaskId(), ConnectionLimits.gprsPriority, Integer.MAX_VALUE, true, this);

			// here we update the request times and ids
			ItemList reqlist = new ItemList();
			long now = System.currentTimeMillis();
			int size = requests.size();
			for (int i = 0; i < size; i++)
			{
				Request req = (Request) requests.get(i);
				req.deadline = now;
				req.width = callback.viewWidth;
				req.depth = taskId;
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
				// https connects straight to the host over ssl and adds port 443 only when the
				// host names no port of its own.
				http_con = ((SocketConnection) Connector.open("ssl://" + host + (host.indexOf(':') == -1 ? ":443" : ""), Connector.READ_WRITE, true));
			}
			else
			{
				http_con = ((SocketConnection) Connector.open("socket://" + (callback.proxyHost != null ? callback.proxyHost : host), Connector.READ_WRITE, true));
			}
			
			http_con.setSocketOption(SocketConnection.KEEPALIVE, 1);
			
			// ChunkedHttpInputStream consumes the status line and headers and throws on a non-200
			// status, so the first byte read here is already body.
			dis_resp = new DataInputStream(new ChunkedHttpInputStream(((InputConnection) http_con).openDataInputStream()));
			dos_req = ((OutputConnection) http_con).openDataOutputStream();

			StringBuffer sb = new StringBuffer(270);
			if (callback.proxyHost != null)
			{
				// through a proxy the request line carries the absolute URL
				sb.append("POST http://").append(host);
			}
			else
			{
				sb.append("POST ");
			}
			byte[] body = Node.toBytes(reqlist, null);
			// callback.urlSuffix is appended as is, so it must already be query-safe and start
			// with '&' if it is not empty.
			sb.append(file).append(parameters).append(callback.urlSuffix).append(" HTTP/1.1").append("\r\n");
			sb.append("Host: ").append(host).append("\r\n");
			sb.append("Handset: " + callback.handset).append("\r\n");
			sb.append("Cache-Control: no-cache, no-transform").append("\r\n");
			sb.append("User-Agent: UNTRUSTED/1.0,UNTRUSTED/1.0").append("\r\n");
			sb.append("Content-Type: application/binary").append("\r\n");
			sb.append("X-Wap-Proxy-Cookie: none").append("\r\n");
			sb.append("X-ID: ").append(taskId).append("\r\n");
			sb.append("Connection: Keep-Alive").append("\r\n");
			sb.append("Content-Length: ").append(Integer.toString(body.length)).append("\r\n");
			sb.append("\r\n");

			// now lets send the request
			lastActivity = System.currentTimeMillis();
			byte[] headers = sb.toString().getBytes();
			dos_req.write(headers);
			dos_req.write(body);
			// Unlike the HttpConnection path, the sent count includes the header text.
			callback.recordSent(body.length + headers.length);
			lastActivity = System.currentTimeMillis();
			long sent = System.currentTimeMillis();
			size = requests.size();
			for (int i = 0; i < size; i++)
			{
				((Request) requests.get(i)).sent = sent;
			}

			// Taken before the first response byte is read, and shared as the received time of
			// every object in the response.
			long now2 = System.currentTimeMillis();
			byte b = dis_resp.readByte();

			if (b != 4)
				throw new Exception("Expected A Vector");
			// As in execute, tag-9 objects are stored under Integer keys from 1 upward, after the
			// EXTRA entry.
			Hashtable objects = new Hashtable();
			Integer rs_ind = new Integer(0);
			objects.put("EXTRA", rs_ind);
			int read;
			
			while ((read = dis_resp.read()) != -1 && !cancelled)
			{
				lastActivity = System.currentTimeMillis();
				// recordCount goes up for every tag read here, including the end tag 6 and type-5
				// objects.
				this.recordCount++;
				byte ident = (byte) read;
				ObjectNode nextObj = null;
				if (ident == 9)
				{
					nextObj = new ObjectNode(this);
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
				callback.onNode(nextObj);
				if (nextObj.entries.value() == 5)
				{
					// an object of type 5 ends the response
					break;
				}
				Request caller;
				Integer obv = new Integer(nextObj.head.value());
				synchronized (callback.pending)
				{
					caller = (Request) callback.pending.remove(obv);
				}
				// A matched request is delivered whatever its entry type. Unmatched objects are
				// delivered only for types 3 and 6.
				if (caller != null)
				{
					caller.received = now2;
					caller.height = taskId;
					caller.payload = null;
					caller.extra = bytes;
					caller.length = (bytes == null) ? 0 : bytes.length;
					caller.code = nextObj.tail == null ? 0 : nextObj.tail.value();
					deliver(caller);
				}
				else if (nextObj.entries.value() == 3 || nextObj.entries.value() == 6)
				{
					deliverBody(nextObj, bytes, now2);
				}
			}
			if (cancelled)
			{
				// After a cancel, the remaining response bytes are read and discarded before the
				// finally block closes the stream.
				while (dis_resp.read() != -1)
				{
					
				}
			}
			callback.finished = true;
		}
		catch (InterruptedException e)
		{
			error = 1;
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Closing the DataInputStream also closes ChunkedHttpInputStream, which closes the
				// socket input.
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

		// Returns 0 after a completed read, or -5 after an interrupt.
		if (error == 0)
			return 0;
		else
			return -5;
	}
}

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

public final class HttpPostTask extends HttpTask {
	/** This creates a new post request */
	public HttpPostTask(String url, ConnectionLimits response, ItemList requests) {
		super(url, response, requests);
	}

	/**
	 * Returns 0 on a completed stream, -7 on a non-200 response, -5 if interrupted; other
	 * exceptions go to run.
	 */
	protected final int execute(ItemList requestList) throws Exception {
		
		HttpConnection connection = null;
		DataOutputStream sink = null;
		DataInputStream source = null;
		String queryString = "?";
		// -1 marks an unknown user or jad id, which is left out of the query.
		if(callback.userId != -1)
			queryString += "userid=" + callback.userId + "&";
		if(callback.jadId != -1)
			queryString += "jadid=" + callback.jadId + "&"; 
		queryString = queryString + "sessionid=" + callback.sessionId + "&sw=" + callback.screenWidth +
			"&sh=" + callback.screenHeight;
		try {
			try {
				logger.sendCommand("GPRS", "gprsData" + taskId, ConnectionLimits.gprsPriority, Integer.MAX_VALUE, true, this);
				
				long requestTime = System.currentTimeMillis();
				ItemList mitrData = new ItemList();
				int size = requestList.size();

				for(int i = 0; i < size; i++) {
					Request request1 = (Request) requestList.get(i);
					// Every request in the batch gets the same send time and this task's id before
					// serialization.
					request1.deadline = requestTime;
					request1.width = callback.viewWidth;
					request1.depth = taskId;
					mitrData.add(toMitrData(request1));
				}

				connection = (HttpConnection) Connector.open(url + queryString + callback.urlSuffix, Connector.READ_WRITE);

				connection.setRequestMethod(HttpConnection.POST);
				connection.setRequestProperty("Cache-Control", "no-cache, no-transform");
				connection.setRequestProperty("User-Agent", "UNTRUSTED/1.0,UNTRUSTED/1.0"); 
				connection.setRequestProperty("Content-Type", "application/binary");
				connection.setRequestProperty("X-Wap-Proxy-Cookie", "none");
				connection.setRequestProperty("Handset", callback.handset);
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("X-ID", taskId + "");

				byte[] body = Node.toBytes(mitrData, null);
				// The whole body is serialized first so its length is known for the header.
				connection.setRequestProperty("Content-Length", Integer.toString(body.length));
				sink = connection.openDataOutputStream();
				lastActivity = System.currentTimeMillis();
				sink.write(body);
				callback.recordSent((long) body.length);
				lastActivity = System.currentTimeMillis();

				long requestSentTime = System.currentTimeMillis();
				size =  requestList.size();
				for(int i=0; i<size; i++)
				((Request) requestList.get(i)).sent = requestSentTime; 

				if(connection.getResponseCode() != HttpConnection.HTTP_OK) {
					return -7;
				}
					byte streamType = 0;
					source = connection.openDataInputStream();
					long responseTime = System.currentTimeMillis();
					streamType = source.readByte();
					// The response must begin with type byte 4; anything else aborts the task.
					if(streamType != 4) throw new Exception("Expected A Vector");

					Hashtable cache = new Hashtable();
					// The serializer cache keys back-references by insertion order, so this entry
					// takes index 0 and each new node takes the next size.
					cache.put("EXTRA", new Integer(0));

					// Listen for mesages
					int index = 0;
					byte tag;
					// Tag 9 is a new node, 11 a cached reference, 6 the end of the list; any other
					// tag throws.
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
						
						reportBytes(result);
						lastActivity = System.currentTimeMillis();

						byte[] PROCESSING = result.payload;
						callback.onNode(result);

						if(result.entries.value() != 5) {

							recordCount++;
							Request request2;
							Integer taskKey = new Integer(result.head.value());

				    			// pending is shared with other threads, so removal is locked on
				    			// it; each id is delivered at most once.
				    			synchronized (callback.pending) {
								request2 = (Request) callback.pending.remove(taskKey);
				    			}
				    			// Results with no pending request are delivered only for entry
				    			// types 3 and 6; others are dropped.
				    			if(request2 == null) {
								if(result.entries.value() == 3 || result.entries.value() == 6)
									deliverBody(result, PROCESSING, responseTime);
				    			} else {
								request2.received = responseTime;
								request2.height = taskId;
								request2.payload = null;
								request2.extra = PROCESSING;
								request2.length = (PROCESSING == null ? 0 : PROCESSING.length);
								request2.code = (result.tail == null ? 0 : result.tail.value());
								deliver(request2);
				    			}
						} else {
							// Entry type 5 ends the stream
							break;
						}
					}

					// On cancel the rest of the response is drained before closing.
					if(cancelled) {
						while(source.read() != -1)
						;
					}
					callback.finished = true;
					return 0;
			} catch(InterruptedException e1) {
				e1.printStackTrace();
			}
		} finally {
			try { if(source != null) source.close(); } catch(Exception e) {}
			try { if(sink != null) sink.close(); } catch(Exception e) {}
			try { if(connection != null) connection.close(); } catch(Exception e) { }
		}
		// Reached only after an InterruptedException.
		return -5;
	}
}

package unnamed;

import com.weltalin.mitr.j2me.cache.Engine;
import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.ObjectNode;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Runs one batch of requests on its own thread; subclasses implement execute and return 0 for
 * success or a negative status.
 */
public abstract class HttpTask extends Thread {
	/** The url of the mitr server for the request */
	public String url;
	/** The number of records received during this request */
	public int recordCount;
	/** The callback to handle the request */
	ConnectionLimits callback = null; 
	/** Sequential ID of this task */
	int taskId;
	/** The last time data was received during the request */
	protected long lastActivity;
	/** True if the request completed successfully without error */
	public boolean succeeded;
	/** Next task */
	public HttpTask next;
	/** The Logger instance */
	MidletController logger;
	/** Set to true when the request has been cancelled */
	volatile boolean cancelled = false;
	/** The runtime of the midlet */
	private Engine runtime;
	/** The requests to be sent */
	private ItemList requests; 
	/** The last task id handed out */
	private static volatile int nextTaskId = 1;


	public HttpTask(String url, ConnectionLimits callback, ItemList requests) {
		this.callback = callback;
		this.url = url;
		this.requests = requests;
		this.logger = callback.midlet;
		this.runtime = callback.runtime;
		// Pre-increment on a shared static is not atomic; the first task gets id 2.
		taskId = ++nextTaskId;
		lastActivity = System.currentTimeMillis();
	}

	public final int getTaskId() {
		return taskId;
	}

	public static final int peekNextTaskId() {
		return nextTaskId;
	}

	/**
	* Executes the requests and reports the outcome to the callback.
	*/

	public void run() {
		// Status codes: -8 security refused, -6 I/O error, -2 any other throwable, otherwise
		// whatever execute returned.
		int status;
		callback.onStart(requests.size());
		try {
			status = execute(requests);      
		} catch (SecurityException e1) {
			status = -8;
		} catch (IOException e) {
			e.printStackTrace();
			status = -6;
		} catch (Throwable e) {
			e.printStackTrace();
			status = -2;
		}
		// A cancelled task reports no failure and is never marked succeeded, but onFinished still
		// runs.
		if(!cancelled) {
			if(status != 0) {
				callback.onFailure(requests, status);
			} else {
				succeeded = true;
			}
		}
		logger.notifyPage("GPRS", "gprsData" + taskId);
		callback.onFinished(this);
	} 

	protected abstract int execute(ItemList task) throws Exception;

	/** Converts a request into the node sent to the server */
	final protected ObjectNode toMitrData(Request request1) {
		ObjectNode request = new ObjectNode();
		request.second = new StringValue(request1.getTag());
		request.first = new StringValue(request1.target);
		request.head = new IntValue(request1.id); 
		request.meta = new IntValue(request1.status);
		request.left = new IntValue(callback.userId);
		request.right = new IntValue(callback.jadId);
		// If there is no body, create it from the child node.
		if(request1.body == null && request1.child != null) {
			// A child that fails to serialize leaves body null and the request is sent without
			// data.
			try {
				request1.body = Node.toBytes(request1.child, null);
			} catch(Throwable e) {
			}
		}
		request.data = request1.body;
		// Method 110 maps to -1, 120 to 1, every other method to 0.
		request.entries = new IntValue((request1.method == 110) ? -1 : 
				((request1.method == 120) ? 1 : 0));
		return request;
	}

	/** Dispatches a completed request to the runtime */
	final protected void deliver(Request result) {
		// Negative result codes drop any received data before dispatch.
		if(result.code < 0) {
			result.extra = null;
			result.payload = null;
		}
		runtime.submitEvent(result);
	}

	/** Delivers a response that has no pending request */
	final protected void deliverBody(ObjectNode response, byte[] result, long time) {
		
		StringValue value1 = response.first;
		StringValue value2 = response.second;
		int priority = 60; 
		// Entry type 6 raises priority from 60 to 100.
		if(response.entries.value() == 6) {
			priority = 100;	
		}
		Request request = new Request(priority, (value1 == null ? null : value1.toString()));
		request.tag = (value2 == null ? null : value2.toString());
		request.body = response.data;
		request.child = null;
		request.height = taskId;
		request.extra = result; 
		request.payload = null;
		request.length = (result == null ? 0 : result.length);
		request.code = (response.tail == null ? 0 : response.tail.value());
		request.received = time;

		deliver(request);
	}

	public final long getLastActivity() {
		return lastActivity;
	}

	/**
	 * Reads a 4-byte length then exactly that many bytes in blocks of at most 1024; a negative
	 * length or an early end of stream throws IOException. For example 2500 bytes is read as 1024,
	 * 1024, 452 or more, smaller pieces.
	 */
	public final byte[] getBinaryData(DataInputStream source) throws IOException {
		int length = source.readInt();
		lastActivity = System.currentTimeMillis();
		if(length < 0)
			throw new IOException();
		if(length == 0) return new byte[0];
		// Grow the buffer with the bytes actually received
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(length < 1024 ? length : 1024);
		byte[] block = new byte[length < 1024 ? length : 1024];
		int read1 = 0;
		int read2 = 0;

		do {
			// Don't attempt to read more bytes than available
			int readBlockSize;
			readBlockSize = length - read1;
			// Maximum read of bytes of 1K
			if(readBlockSize > 1024) readBlockSize = 1024;
			read2 = source.read(block, 0, readBlockSize);
			lastActivity = System.currentTimeMillis();
			if(read2 == -1)
				throw new IOException();              
			buffer.write(block, 0, read2);
		} while((read1 += read2) < length);
		return buffer.toByteArray();
	}


	/** Records the number of bytes received for a result and flushes the callback.
	*/
	final protected void reportBytes(ObjectNode result) {
		// Counts 48 bytes of fixed fields plus payload, data and the two strings in
		// platform-default encoding.
		int bytes = 4*12;
		if(result.payload != null) bytes = bytes + result.payload.length;
		if(result.data != null) bytes = bytes + result.data.length;
		if(result.first != null) bytes = bytes + result.first.toString().getBytes().length;
		if(result.second != null) bytes = bytes + result.second.toString().getBytes().length; 
		callback.addBytes(bytes);
		callback.flush();
	}
}

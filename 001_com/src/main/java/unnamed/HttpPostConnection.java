/*
 * Sends one batch of queued messages as an HTTP POST and keeps the response stream for reading.
 * performRequest opens a connection to name plus the query string, writes each collected message's
 * serialized bytes back to back, and succeeds only on status 200. prepare then reads messages from
 * that response. cleanup closes the output, input and connection, each in its own try so one
 * failure doesn't skip the rest.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import com.weltalin.mitr.j2me.lib.data.ArrayValue;

public final class HttpPostConnection extends GprsRequestTask {
	
	private DataOutputStream output;
	private DataInputStream input;
	private HttpConnection connection;
	
	public HttpPostConnection(NetworkTiming timing, String serverUrl, boolean tunnel) {
		super(timing, serverUrl, tunnel);
	}
	
	protected final boolean performRequest() throws IOException {
		
		String formattedString = name + buildQueryString();
		
		connection = (HttpConnection)Connector.open(formattedString, Connector.READ_WRITE);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Cache-Control", "no-cache, no-transform");
		connection.setRequestProperty("User-Agent", "UNTRUSTED/1.0,UNTRUSTED/1.0");
		connection.setRequestProperty("Content-Type", "application/binary");
		connection.setRequestProperty("X-Wap-Proxy-Cookie", "none");
		connection.setRequestProperty("Handset", context.handsetName);
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("X-ID", getTaskId()+"");
		
		ArrayValue allRequests = collectMessages(0);
		
		output = ((OutputConnection)connection).openDataOutputStream();
		// idleTime is stamped before and after the body is written, marking activity across the
		// write phase.
		idleTime = System.currentTimeMillis();
		
		for(int i=0; i<allRequests.size(); i++) {
			byte[] data = allRequests.get(i).serialize(null);
			context.countBytes(data.length);
			output.write(data);
		}
		idleTime = System.currentTimeMillis();
		// Any status other than 200 returns false with input left null, so prepare must only
		// follow a true result.
		if(connection.getResponseCode() == HttpConnection.HTTP_OK) { 
			input = ((InputConnection)connection).openDataInputStream();
		} else return false;
		
		return true;
		
	}
	
	protected final void cleanup() {
		try {
			if(output != null) output.close();
		} catch(Exception e) {}
		try {
			if(input != null) input.close();
		} catch(Exception e) {}
		try {
			if(connection != null) connection.close();
		} catch(Exception e) {}
	}
	
	protected final void prepare() {
		this.readMessages(input);
	}

	/**
	 * Always 8, whatever the outcome of the request.
	 */
	protected final int getResultCode() {
		return 8;
	}
}

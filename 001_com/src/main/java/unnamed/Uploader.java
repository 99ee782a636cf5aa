package unnamed;

import java.io.DataOutputStream;

import com.weltalin.mitr.j2me.resource.serial.ItemList;

/**
 * Holds a stream to the server open while running; its FlushThread writes the queued messages to
 * it.
 */
final class Uploader {
	volatile boolean running;
	/** When the stream was last written */
	long idleTime;
	private DataOutputStream output;
	private ItemList messages = new ItemList();

	static DataOutputStream getOutput(Uploader owner) {
		return owner.output;
	}

	/**
	 * Takes the queued messages. 0 waits with no limit until some arrive or running goes false; a
	 * positive value is a timeout in ms.
	 */
	synchronized ItemList collectMessages(int maxTime) {
		while(running && messages.size() == 0) {
			try {
				wait(maxTime);
			} catch(InterruptedException e) {
				break;
			}
			if(maxTime > 0) break;
		}
		ItemList result = messages;
		messages = new ItemList();
		return result;
	}

	synchronized void abort() {
		running = false;
		notifyAll();
	}
}

/*
 * Background writer for an Uploader: while the owner runs, it takes the collected messages and
 * writes each as a four-byte length followed by its bytes. It flushes after each batch and stamps
 * idleTime; any error aborts the owner, and the output is closed on exit.
 */
package unnamed;

import com.weltalin.mitr.j2me.resource.serial.ItemList;

final class FlushThread extends Thread {
	private final Uploader owner;
	FlushThread(Uploader owner) {
		this.owner = owner;
	}
	public final void run() {
		try {
			while(owner.running) {
				ItemList buffer = owner.collectMessages(0);
				// Rechecked because running can turn false while collectMessages is working; that
				// batch is then not written.
				if(owner.running) {
					for(int i=0; i<buffer.size(); i++) {
						byte[] record = buffer.get(i).toBytes(null);
						Uploader.getOutput(owner).writeInt(record.length);
						Uploader.getOutput(owner).write(record);
					}
					Uploader.getOutput(owner).flush();
					owner.idleTime = System.currentTimeMillis();
				}
			}
		} catch(Throwable t) {
			t.printStackTrace();
			owner.abort();
		}
		try { Uploader.getOutput(owner).close(); } catch(Exception e) {}
	}
}

package unnamed;

/**
 * Background sender of a NetworkClient: every two seconds it posts the queued batches once more
 * than five are waiting.
 */
final class SendThread extends Thread {
	private final NetworkClient client;

	SendThread(NetworkClient client) {
		this.client = client;
	}

	public void run() {
		while (true) {
			try {
				// Sleeps before the first check, so nothing is sent in the first two seconds.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				// An interrupt is the only way out of the loop; it ends the thread.
				return;
			}
			if (client.hasBacklog()) {
				client.send();
			}
		}
	}
}

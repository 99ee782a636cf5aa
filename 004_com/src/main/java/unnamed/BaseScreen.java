/*
 * Shared screen state as public run, pause, connection and retry flags, plus hook methods for
 * pause, update, event and message calls that do nothing here, so a subclass has to override them
 * to react.
 */
package unnamed;

import com.weltalin.mitr.j2me.resource.serial.MapNode;

public class BaseScreen extends Constants {
	public boolean running = false;

	public int lastId = 0;
	public int state = 0;

	public boolean paused = false;

	public boolean connected;
	public boolean dirtyFlag = false;

	public int retries = 0;

	public boolean consoleOutput = false;
	public boolean useFormatter = false;
	public boolean pruneEnabled = false;

	public void onPause() {
	}

	public void onUpdate() {
	}

	public void onEvent(Object origin, String command, int item, int value,
			int l) {
	}

	/**
	 * Each call returns a fresh, empty MapNode. describeError likewise always returns an empty
	 * string.
	 */
	public MapNode createRequest() {
		MapNode data = new MapNode();
		return data;
	}

	public String describeError(Throwable e, int index) {
		return "";
	}

	public void onMessage(String data) {

	}

}

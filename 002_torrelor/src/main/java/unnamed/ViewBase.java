/*
 * A base view class that inherits the Codes tables and holds public state flags and size hints.
 * Its lifecycle, event and command hooks do nothing until a subclass overrides them.
 * createContainer returns a fresh DataMap, and describeError returns an empty string.
 */
package unnamed;

import com.weltalin.mitr.j2me.framework.data.DataMap;

/**
 * Base view with empty default handlers.
 */
public class ViewBase extends Codes {

	public boolean enabled = false;

	public boolean ready;

	public int widthHint = 0;

	public int heightHint = 0;

	public boolean focused = false;

	public boolean repaint = false;

	public int selectedIndex = 0;

	public void onEnter() {
	}

	/**
	 * @return a new, empty data map
	 */
	public DataMap createContainer() {
		return new DataMap();
	}

	public void onEvent(final Object src, final String type, final int x, final int y, final int data) {
	}

	public void onCommand(final String cmdName) {
	}

	public void onExit() {
	}

	public String describeError(final Throwable t, final int id) {

		return "";
	}
}

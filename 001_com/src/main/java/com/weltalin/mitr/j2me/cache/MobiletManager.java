/*
 * Keeps a persisted registry of mobilet entries and manages the live tree of their screens. Each
 * entry is an ArrayValue matched by the name in slot 1, with namespace in slot 5, version in slot
 * 6 and a status code in slot 7, and the whole list is saved under UserData/mobiletdata.
 * parseMobiletPackage and installMobilet unpack decoded packages into per-mobilet storage, and
 * buildEntry turns them into entries. Starting a mobilet creates or looks up a Screen, hangs it
 * under the current screen and makes it current, while removing or pausing it hands control back
 * to the nearest ancestor that is not paused. A separate hold screen is overlaid by openHoldScreen
 * and released by exitMobilet, with a static state field tracking the steps, and setHost must run
 * before init or any start because they read host settings.
 */
package com.weltalin.mitr.j2me.cache;

import com.weltalin.mitr.j2me.cache.data.ArrayValue;
import com.weltalin.mitr.j2me.cache.data.AbstractView;
import com.weltalin.mitr.j2me.cache.data.BinaryValue;
import com.weltalin.mitr.j2me.cache.data.ComponentMap;
import com.weltalin.mitr.j2me.cache.data.IntValue;
import com.weltalin.mitr.j2me.cache.data.StringValue;
import com.weltalin.mitr.j2me.grid.ByteTag;
import com.weltalin.mitr.j2me.popup.Event;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.resource.ResourceLoader;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

// 全局应用生命周期管理
public abstract class MobiletManager {
	public static String firstMobiletName = "firstmobilet";
	/**
	 * Every screen passed to registerScreen, in order; removeMobilet drops entries by page name,
	 * and the hold screen set up by init is never added here.
	 */
	public Vector loaded;
	protected Config host;
	/**
	 * Screens by mobilet name; whether a name is present decides if loadMobilet creates a new
	 * screen or returns 2 at once.
	 */
	public Hashtable mobiletsByName;
	public Screen current = null;
	public MobiletManager2 context = null;
	public Screen firstMobilet = null;
	/**
	 * The registry list; saved as a whole after every put and remove, but only when asked after a
	 * status change.
	 */
	private ArrayValue userData = null;
	private Screen holdScreen = null;
	/**
	 * Start parameters parked by startMobilet when no screen could be created, taken back once by
	 * updateMobilet; created lazily.
	 */
	private Hashtable pendingHandles;
	private ResourceRecord pendingAction = null;
	/**
	 * Static, so shared by every manager: 0 with no overlay open, 1 after openHoldScreen, 2 after
	 * exitMobilet matched the pending action.
	 */
	private static int state = 0;

	/**
	 * Loads the saved registry, or starts an empty one when nothing is stored; every stored entry
	 * is read at slot 7.
	 */
	public MobiletManager(MobiletManager2 context) {
		this.context = context;
		this.loaded = new Vector();

		this.mobiletsByName = new Hashtable();
		byte[] stored;
		if ((stored = context.dataStore.readBytes("UserData", "mobiletdata", false)) != null) {
			this.userData = (ArrayValue) AbstractView.decode(stored, null);
		} else {
			this.userData = new ArrayValue();
		}

		// entries left paused (status 4) start out unloaded again
		int count = this.userData.size();
		for (int index = 0; index < count; ++index) {
			ArrayValue entry = (ArrayValue) this.userData.get(index);
			if (((IntValue) entry.get(7)).intValue() == 4) {
				// Changed in memory only; the stored copy keeps status 4 until the list is next
				// saved.
				entry.set(new IntValue(0), 7);
			}
		}

	}

	/**
	 * Removes only the first exact name match and then saves; when no entry matches, nothing is
	 * written.
	 */
	public final void removeUserData(String name) {
		for (int index = 0; index < this.userData.size(); ++index) {
			if (((StringValue) ((ArrayValue) this.userData.get(index)).get(1)).toString().compareTo(name) == 0) {
				this.userData.remove(index);
				this.context.dataStore.save("UserData", "mobiletdata", this.userData);
				break;
			}
		}

	}

	public final void setHost(Config host) {
		this.host = host;
	}

	/**
	 * Replaces the first entry with the same name in place, or appends when there is none, then
	 * saves the whole list.
	 */
	private void putUserData(String name, ArrayValue entry, boolean flag) {
		boolean replaced = false;

		for (int index = 0; index < this.userData.size(); ++index) {
			if (((StringValue) ((ArrayValue) this.userData.get(index)).get(1)).toString().compareTo(name) == 0) {
				replaced = true;
				this.userData.set(entry, index);
				break;
			}
		}

		if (!replaced) {
			this.userData.add(entry);
		}

		this.context.dataStore.save("UserData", "mobiletdata", this.userData);
	}

	/**
	 * Returns the given slot of the named entry, or null for an unknown name, which getVersion and
	 * restoreFromStack turn into defaults.
	 */
	private AbstractView getEntryValue(String name, int index) {
		ArrayValue entry = this.findEntry(name);
		return entry != null ? entry.get(index) : null;
	}

	/**
	 * Writes the status into slot 7; an entry of exactly seven slots gets it appended as the
	 * eighth. Unknown names are ignored, and the list is saved only when persist is true.
	 */
	public final void setEntryStatus(String name, int status, boolean persist) {
		IntValue value = new IntValue(status);
		ArrayValue entry;
		if ((entry = this.findEntry(name)) != null) {
			if (entry.size() > 7) {
				entry.set(value, 7);
			} else {
				entry.add(value);
			}

			if (persist) {
				this.context.dataStore.save("UserData", "mobiletdata", this.userData);
			}
		}

	}

	/**
	 * Linear scan comparing slot 1 with compareTo, so only an exact match counts; returns the
	 * first match or null.
	 */
	public final ArrayValue findEntry(String name) {
		for (int index = 0; index < this.userData.size(); ++index) {
			if (((StringValue) ((ArrayValue) this.userData.get(index)).get(1)).toString().compareTo(name) == 0) {
				return (ArrayValue) this.userData.get(index);
			}
		}

		return null;
	}

	/**
	 * Seeds the registry from a resource bundled with the application; a missing resource changes
	 * nothing and exceptions are only printed.
	 */
	public final void loadFirstMobilet() {
		try {
			byte[] data;
			if ((data = ResourceLoader.loadResource("/App_bin/firstmobiletdata")) != null) {
				this.restoreUserData(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the registry from a packed list of name, icon and optional extra-map items. The
	 * in-memory list is cleared before decoding, so a decode failure leaves it empty, while stored
	 * data is rewritten only as putUserData saves each rebuilt entry.
	 */
	public final void restoreUserData(byte[] data) {
		this.context.dataStore.markUsed("UserData", "mobiletdata");
		this.userData.clear();

		try {
			ArrayValue entries = (ArrayValue) AbstractView.decode(data, null);
			int count = entries.size();
			
			for (int index = 0; index < count; ++index) {
				ArrayValue source = (ArrayValue) entries.get(index);
				StringValue name = (StringValue) source.get(0);
				BinaryValue icon = (BinaryValue) source.get(1);
				ComponentMap extraData = new ComponentMap();
				if (source.size() >= 3) {
					extraData = (ComponentMap) source.get(2);
				}

				ArrayValue entry;
				(entry = new ArrayValue()).add(new IntValue(1));
				entry.add(name);
				entry.add(new IntValue(0));
				entry.add(new StringValue(""));
				entry.add(new IntValue(1));
				entry.add(name);
				entry.add(new StringValue("-1"));
				if (icon != null) {
					// The icon is stored under the mobilet's name in the store named by
					// firstMobiletName, the same place buildEntry writes it.
					this.context.dataStore.saveBytes(firstMobiletName, name.toString(), icon.getBytes());
				}

				entry.add(new IntValue(-1));
				entry.add(extraData);
				entry.add((AbstractView) null);
				entry.add((AbstractView) null);
				// Each item saves the whole list again, so an exception part way through keeps the
				// items already put.
				this.putUserData(name.toString(), entry, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Applies a package of a header map and a descriptor map. Bytes that fail to decode or hold
	 * fewer than two items only reset the status to 0. A valid package sets status 2, then
	 * buildEntry replaces the entry with one whose status is 0.
	 */
	public final void installMobilet(String name, byte[] data) {
		ArrayValue pkg;
		try {
			pkg = (ArrayValue) AbstractView.decode(data, null);
		} catch (Exception e) {
			pkg = null;
		}

		if (pkg != null && pkg.size() >= 2) {
			this.setEntryStatus(name, 2, true);
			ComponentMap header = (ComponentMap) pkg.get(0);
			IntValue flag;
			byte[] code;
			// The code bytes are replaced only when codestatus is exactly 1; any other value or a
			// missing key keeps the stored code.
			if ((flag = (IntValue) header.get("codestatus")) != null && flag.intValue() == 1) {
				code = ((BinaryValue) header.get("code")).getBytes();
				this.context.dataStore.saveBytes(name, "code", code);
			}

			if ((flag = (IntValue) header.get("compatibleactiveversion")) != null) {
				byte[] stored = this.context.dataStore.readBytes(name, "activestoreversion", false);
				int storedVersion = -1;
				if (stored != null) {
					storedVersion = ((IntValue) AbstractView.decode(stored, null)).intValue();
				}

				// The saved version defaults to -1 when absent; for example, with stored 3, header
				// 4 clears the mobilet's store and saves 4, while header 3 leaves it.
				if (flag.intValue() > storedVersion) {
					this.context.dataStore.store.clear(name);
					this.context.dataStore.save(name, "activestoreversion", flag);
				}
			}

			if ((flag = (IntValue) header.get("resourcestatus")) != null && flag.intValue() == 1) {
				ArrayValue resources = (ArrayValue) header.get("resourcedescriptor");

				for (int index = 0; index < resources.size(); ++index) {
					ArrayValue resource = (ArrayValue) resources.get(index);
					StringValue resourceName = (StringValue) resource.get(0);
					// Kinds 1 and 3 are marked in the data store; kind 2 and any other kind reach
					// the break untouched.
					switch (((IntValue) resource.get(1)).intValue()) {
					case 1:
					case 3:
						this.context.dataStore.markUsed(name, resourceName.toString());
					case 2:
					default:
						break;
					}
				}
			}

			ArrayValue entry = this.buildEntry(name, (ComponentMap) pkg.get(1));
			// reads back the version slot; failures are ignored
			try {
				entry.get(6).toString();
			} catch (Throwable e) {
				;
			}

		} else {
			this.setEntryStatus(name, 0, true);
		}
	}

	/**
	 * Supplies the Screen for a name and namespace; a null return makes loadMobilet give 1, which
	 * leads startMobilet to call requestGprsCode.
	 */
	protected abstract Screen createMobilet(String name, String namespace);

	/**
	 * Accepts either a code-and-descriptor list, when the first item is binary, or a list of files
	 * followed by that pair. Binary file items are saved under their own names and others are
	 * skipped, and the code is saved under "code" before buildEntry records the entry.
	 */
	public final ArrayValue parseMobiletPackage(String name, byte[] data) {
		ArrayValue pkg = (ArrayValue) AbstractView.decode(data, null);
		ArrayValue files = null;
		ArrayValue body;
		if (pkg.get(0) instanceof BinaryValue) {
			body = pkg;
		} else {
			files = (ArrayValue) pkg.get(0);
			body = (ArrayValue) pkg.get(1);
		}

		if (files != null) {
			for (int index = 0; index < files.size(); ++index) {
				AbstractView item;
				if ((item = files.get(index)) instanceof BinaryValue) {
					this.context.dataStore.saveBytes(name, ((BinaryValue) item).getName(), ((BinaryValue) item).getBytes());
				}
			}
		}

		BinaryValue code = (BinaryValue) body.get(0);
		ComponentMap descriptor = (ComponentMap) body.get(1);
		this.context.dataStore.saveBytes(name, "code", code.getBytes());
		return this.buildEntry(name, descriptor);
	}

	/**
	 * Consumes the descriptor: the icon, show_icon, namespace, rootflag, extra_data, service_url,
	 * secure_url, styles and name keys are removed from the passed map, and every key left is
	 * copied into the mobilet's store. The slots are show_icon (null if absent), name, 0, name,
	 * rootflag, namespace, version, status 0, extra data and the two URLs.
	 */
	private ArrayValue buildEntry(String name, ComponentMap descriptor) {
		ArrayValue entry = new ArrayValue();
		BinaryValue icon = (BinaryValue) descriptor.remove("icon");
		IntValue showIcon;
		// Saves the icon when one exists and show_icon is missing or equal to 1; show_icon 0 drops
		// it.
		if (((showIcon = (IntValue) descriptor.remove("show_icon")) == null || showIcon.intValue() == 1) && icon != null) {
			this.context.dataStore.saveBytes(firstMobiletName, name, icon.getBytes());
		}

		StringValue namespace;
		if ((namespace = (StringValue) descriptor.remove("namespace")) == null) {
			namespace = new StringValue(name);
		}

		IntValue rootFlag;
		if ((rootFlag = (IntValue) descriptor.remove("rootflag")) == null) {
			rootFlag = new IntValue(1);
		}

		entry.add(showIcon);
		entry.add(new StringValue(name));
		entry.add(new IntValue(0));
		entry.add(new StringValue(name));
		entry.add(rootFlag);
		entry.add(namespace);
		StringValue version;
		// version is read with get rather than removed, so it also reaches the store loop below.
		if ((version = (StringValue) descriptor.get("version")) == null) {
			version = new StringValue("-1");
		}

		entry.add(version);
		entry.add(new IntValue(0));
		ComponentMap extraData;
		if ((extraData = (ComponentMap) descriptor.remove("extra_data")) == null) {
			extraData = new ComponentMap();
		}

		entry.add(extraData);
		entry.add((StringValue) descriptor.remove("service_url"));
		entry.add((StringValue) descriptor.remove("secure_url"));
		descriptor.remove("styles");
		descriptor.remove("name");
		ArrayValue keys = descriptor.keys();

		// every remaining descriptor value goes to the mobilet's own store
		for (int index = 0; index < keys.size(); ++index) {
			String key = ((StringValue) keys.get(index)).toString();
			AbstractView value;
			if ((value = descriptor.get(key)) instanceof BinaryValue) {
				this.context.dataStore.saveBytes(name, key, ((BinaryValue) value).getBytes());
			} else {
				this.context.dataStore.save(name, key, value);
			}
		}

		this.putUserData(name, entry, true);
		return entry;
	}

	/**
	 * Folds each file into the descriptor under its own name and returns the inner
	 * code-and-descriptor list. Nothing is written to storage, and every item in files must be a
	 * BinaryValue.
	 */
	public static ArrayValue extractEntries(ArrayValue pkg) {
		ArrayValue files = (ArrayValue) pkg.get(0);
		ArrayValue body = (ArrayValue) pkg.get(1);
		ComponentMap descriptor = (ComponentMap) body.get(1);

		for (int index = 0; index < files.size(); ++index) {
			descriptor.put(((BinaryValue) files.get(index)).getName().toString(), files.get(index));
		}

		return body;
	}

	/**
	 * Stores a full package, then starts the mobilet in its recorded namespace (slot 5). Any
	 * params parked by a failed startMobilet are handed over and removed, so they are used once.
	 */
	public final void updateMobilet(String name, byte[] data) {
		ArrayValue entry = this.parseMobiletPackage(name, data);
		AbstractView params = null;
		if (this.pendingHandles != null && this.pendingHandles.containsKey(name)) {
			params = (AbstractView) this.pendingHandles.remove(name);
		}

		this.loadMobilet(name, ((StringValue) entry.get(5)).toString(), params, false);
	}

	/**
	 * Builds a screen outside the registry, first through /MobiletMapping.txt and otherwise
	 * through host.getHandler. When neither yields one, it returns after posting only the opening
	 * event and registers nothing.
	 */
	private synchronized void instantiateMobilet(String name, AbstractView params) {
		this.context.storage.postEvent((Object) null, name, 15, 1, 0);
		Screen screen = null;
		InputStream input = this.getClass().getResourceAsStream("/MobiletMapping.txt");
		if (input != null) {
			try {
				int available = input.available();
				byte[] content = new byte[available];
				input.read(content);
				int offset = 0;

				// each line maps a mobilet name to a class name: name=class
				while (offset < available) {
					int length = 0;
					int end = offset;
					int start = offset;

					for (; end < available; ++end) {
						++length;
						// Byte 10 is a line feed, and the counted length includes it for trim to
						// remove later. For example, in the seven bytes a=B, line feed, c=D, the
						// first pass stops at index 3 with length 4 and offset 4. The second pass
						// runs to the end, where offset becomes 7 and the loop ends.
						if (content[end] == 10) {
							offset = end + 1;
							break;
						}
					}

					String line = new String(content, start, length);
					if (offset < end) {
						offset = end;
					}

					// A line without '=' makes indexOf return -1 and substring throw, which the
					// catch prints; the scan ends there and the host lookup follows.
					String key = line.substring(0, line.indexOf("=")).trim();
					String className = line.substring(line.indexOf("=") + 1, line.length()).trim();
					if (key.equals(name)) {
						// The mapped class is built through its no-argument constructor and must
						// be a Screen.
						screen = (Screen) (Class.forName(className)).newInstance();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (screen == null) {
			screen = this.host.getHandler(name);
			if (screen == null) {
				return;
			}
		}

		// The screen loaded under firstMobiletName becomes the root that removeMobilet moves
		// orphaned screens under.
		if (name.equals(firstMobiletName)) {
			this.firstMobilet = screen;
		}

		this.registerScreen(screen, name);
		screen.open(name, null, params, this.context, false, false);
		this.initScreen(screen);
		this.context.storage.postEvent((Object) null, name, 15, 2, 0);
	}

	/**
	 * Tears down a running mobilet: it closes its dialogs, clears its dispatcher handler,
	 * finalizes the screen and drops the name from the map. Names that are not running are
	 * ignored.
	 */
	public final void removeMobilet(String name) {
		Screen screen;
		if ((screen = (Screen) this.mobiletsByName.get(name)) != null) {
			if (name != null) {
				this.context.dialogs.dismiss(name);
				this.context.dispatcher.setHandler(name, null);
			}

			if (screen != null) {
				screen.finalizeScreen();
			}

			this.mobiletsByName.remove(name);

			int index;
			// Walks backwards so removeElementAt cannot shift unchecked entries; screens whose
			// parent was the removed one move under firstMobilet.
			for (index = this.loaded.size() - 1; index >= 0; --index) {
				Screen other;
				if ((other = (Screen) this.loaded.elementAt(index)).pageName.compareTo(name) == 0) {
					this.loaded.removeElementAt(index);
				} else if (other.getParent() == screen) {
					other.setParent(this.firstMobilet);
				}
			}

			// Status 0 is set in memory only.
			this.setEntryStatus(name, 0, false);
			ResourceCache.instance.trim(true, name);
			Screen parent;
			if ((parent = screen.getParent()) != null) {
				parent.removeChild(screen);
			}

			// Removing the current screen hands focus to the nearest ancestor that is not paused;
			// when there is none, the context is shut down.
			if (screen == this.current) {
				if (!this.restoreFromStack(screen)) {
					this.current = null;
					this.context.shutdown();
				}
			} else if (this.current != null) {
				Screen.currentPageName = this.current.pageName;
			}
		}

	}

	/**
	 * Hangs a new screen under the current one and makes it current. While the hold screen is
	 * current and is not also the first mobilet, the hold screen's parent is used, so new screens
	 * go beside the overlay rather than under it.
	 */
	private void registerScreen(Screen screen, String name) {
		Screen parent;
		if (this.current != this.holdScreen || this.holdScreen == this.firstMobilet) {
			parent = this.current;
		} else {
			parent = this.holdScreen.getParent();
		}

		screen.setParent(parent);
		if (parent != null) {
			parent.addChild(screen);
		}

		this.mobiletsByName.put(name, screen);
		this.loaded.addElement(screen);
		this.current = screen;
		this.context.storage.postEvent((Object) null, name, 16, 1, 0);
		// A name equal to host.token becomes the hold screen, and one equal to host.userName
		// becomes the first mobilet. setParent(null) runs after parent.addChild, so the former
		// parent still holds it as a child.
		if (this.host.token != null && name.compareTo(this.host.token) == 0) {
			this.holdScreen = screen;
			screen.setParent(null);
		}

		if (this.host.userName != null && name.compareTo(this.host.userName) == 0) {
			this.firstMobilet = screen;
			screen.setParent(null);
		}

		this.context.storage.postEvent((Object) null, name, 16, 2, 0);
		this.setEntryStatus(name, 1, false);
	}

	/**
	 * When the screen just set up is the first mobilet, the mobilet named by host.deviceId is
	 * removed. Every screen then gets host.batchCount as its mode.
	 */
	private void initScreen(Screen screen) {
		if (this.host.deviceId != null && screen == this.firstMobilet) {
			this.removeMobilet(this.host.deviceId);
		}

		screen.setMode(this.host.batchCount);
	}

	/**
	 * Returns 0 when a new screen was created and started, and 2 when the name is already running,
	 * with nothing else done. It returns 1 when createMobilet gives null or setup throws.
	 */
	private synchronized int loadMobilet(String name, String namespace, AbstractView params, boolean flag) {
		int result = 0;
		this.context.storage.postEvent((Object) null, name, 14, 1, 0);
		if (this.mobiletsByName.containsKey(name)) {
			result = 2;
		} else {
			Screen screen;
			if ((screen = this.createMobilet(name, namespace)) != null) {
				try {
					this.registerScreen(screen, name);
					screen.start(params, false, screen);
					this.initScreen(screen);
				} catch (Throwable e) {
					this.context.reportMessage(new StringBuffer().append("LoadMobilet:").append(name).toString());
					this.context.handleException(e, 1);
					result = 1;
				}
			} else {
				result = 1;
			}
		}

		this.context.storage.postEvent((Object) null, name, 14, 2, 0);
		return result;
	}

	/**
	 * Requires init to have found a hold screen. Only in state 0 are the selection tag, focused
	 * widget and page name captured; otherwise null, null and empty go out. pendingAction is set
	 * only if both dispatches succeed, but the overlay becomes current even if they throw.
	 */
	public final void openHoldScreen(ResourceRecord record, Event event, boolean primary, boolean secondary) {
		ByteTag tag = null;
		Widget widget = null;
		String pageName = "";
		if (this.current != null && state == 0) {
			if (this.current.canvas.getSelection() != null) {
				tag = this.current.canvas.getSelection().getTag();
			}

			widget = this.current.canvas.getFocusedWidget();
			pageName = this.current.pageName;
		}

		try {
			this.holdScreen.dispatchCommand(event, tag, widget, pageName, record);
			this.holdScreen.dispatchChange(primary, secondary);
			this.pendingAction = record;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		this.holdScreen.setParent(this.current);
		this.current = this.holdScreen;
		state = 1;
	}

	/**
	 * With completed true, it finishes the pending action only when the id matches and moves state
	 * to 2. With completed false, state 1 keeps the hold screen current; otherwise an attached
	 * hold screen is detached, its parent becomes current if the overlay was showing, and state
	 * returns to 0. So after openHoldScreen, exitMobilet with a matching id and true, then with
	 * false, returns to the parent.
	 */
	public final void exitMobilet(int id, boolean completed) {
		if (completed) {
			try {
				if (this.pendingAction != null && this.pendingAction.getId() == id) {
					this.holdScreen.dispatchInt(id);
					this.pendingAction = null;
					state = 2;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		} else {
			if (state == 1) {
				this.current = this.holdScreen;
			} else if (this.holdScreen.getParent() != null) {
				if (this.current == this.holdScreen) {
					this.current = this.holdScreen.getParent();
					this.current.refresh();
					this.current.markAllDirty();
				}

				state = 0;
				this.holdScreen.setParent(null);
			}

		}
	}

	// walks up to the first ancestor that is not paused (status 4) and shows it
	private boolean restoreFromStack(Screen screen) {
		// The starting screen itself is skipped; an ancestor with no registry entry reads as -1
		// and counts as not paused.
		while ((screen = screen.getParent()) != null) {
			String pageName = screen.pageName;
			IntValue status = (IntValue) this.getEntryValue(pageName, 7);
			int value = -1;
			if (status != null) {
				value = status.intValue();
			}

			if (value != 4) {
				break;
			}
		}

		if (screen != null) {
			// Sets the chosen ancestor back to status 1 in memory and re-applies its own canvas
			// before refreshing it.
			this.setEntryStatus(screen.pageName, 1, false);
			this.current = screen;
			this.current.setCanvas(this.current.canvas);
			this.current.refresh();
			return true;
		} else {
			// Means every ancestor was paused or there was none; current is left for the caller to
			// handle.
			return false;
		}
	}

	/**
	 * Must follow setHost. The hold screen comes from host.responseHandler or else
	 * host.getHandler("holdscreen"), and it is opened and mapped under "holdscreen" without a
	 * parent. The first mobilet then starts through startMobilet when host.encode is set, or
	 * through instantiateMobilet otherwise.
	 */
	public final void init() {
		if (this.host.responseHandler != null) {
			this.holdScreen = this.host.responseHandler;
		} else {
			this.holdScreen = this.host.getHandler("holdscreen");
		}

		if (this.holdScreen != null) {
			if (this.holdScreen != null) {
				this.holdScreen.open("holdscreen", "", null, this.context, false, false);
			}

			this.mobiletsByName.put("holdscreen", this.holdScreen);
		}

		if (this.host.encode) {
			this.startMobilet(firstMobiletName, firstMobiletName, null, "", true, false);
		} else {
			this.instantiateMobilet(firstMobiletName, null);
		}

	}

	/**
	 * DebugMonitor and updatemanager skip the registry and go to instantiateMobilet. Other names
	 * load through loadMobilet, with a null namespace becoming the name before the first mobilet
	 * exists and Screen.resolveNamespace's result afterwards.
	 */
	public final synchronized void startMobilet(String name, String namespace, AbstractView params, String extra, boolean flag,
			boolean request) {
		if (!name.equals("DebugMonitor") && !name.equals("updatemanager")) {
			if (namespace == null) {
				namespace = name;
				if (this.firstMobilet != null) {
					namespace = Screen.resolveNamespace(name);
				}
			}

			// On result 1, the params are parked for updateMobilet and the current screen is asked
			// for the code; result 2 does nothing more.
			if (this.loadMobilet(name, namespace, params, flag) == 1) {
				if (params != null) {
					if (this.pendingHandles == null) {
						this.pendingHandles = new Hashtable();
					}

					this.pendingHandles.put(name, params);
				}

				this.current.requestGprsCode(name, extra, request);
			}

			this.context.storage.postEvent((Object) null, name, 14, 2, 0);
		} else {
			this.instantiateMobilet(name, params);
		}

	}

	/**
	 * Stops a running instance, marks the key that holds its icon, invalidates its own store and
	 * deletes its registry entry, so findEntry returns null for it afterwards.
	 */
	public final synchronized void reloadMobilet(String name) {
		if (this.mobiletsByName.containsKey(name)) {
			this.removeMobilet(name);
		}

		this.context.dataStore.markUsed(firstMobiletName, name);
		this.context.dataStore.invalidate(name);
		this.removeUserData(name);
	}

	/**
	 * Reads slot 6 and falls back to "-1" for unknown names, the same default buildEntry stores.
	 */
	public final String getVersion(String name) {
		StringValue version = (StringValue) this.getEntryValue(name, 6);
		return version == null ? "-1" : version.toString();
	}

	public final Screen getMobilet(String name) {
		return (Screen) this.mobiletsByName.get(name);
	}

	/**
	 * Returns false for names that are not running and for the first mobilet. Otherwise it sets
	 * status 4 in memory and, if the screen is current, hands focus to the nearest unpaused
	 * ancestor; when there is none, current stays, and true is returned either way.
	 */
	public final boolean pauseMobilet(String name) {
		Screen screen;
		if ((screen = this.getMobilet(name)) != null) {
			if (screen != this.firstMobilet) {
				this.setEntryStatus(screen.pageName, 4, false);
				if (screen == this.current) {
					this.restoreFromStack(this.current);
				}

				return true;
			}
		}

		return false;
	}
}

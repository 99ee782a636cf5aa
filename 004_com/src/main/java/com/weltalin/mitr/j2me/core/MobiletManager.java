/*
 * Keeps a stored list of installed mobilet entries and the set of running AppScreen instances, and
 * moves the current screen between them. Each entry is an ItemList saved in group "UserData", key
 * "mobiletdata". Slot 1 holds the name, 5 the namespace, 6 the version and 7 the status. Install
 * paths (import, descriptor parse, update) write code and metadata to storage and rebuild the
 * entry through buildEntry and storeEntry. Start paths create screens through createMobilet, a
 * mapping file or a config handler, then registerMobilet links them under a parent and initMobilet
 * applies config. setConfig must run before any start, register or push call, since those read
 * config.
 */
package com.weltalin.mitr.j2me.core;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.BytesValue;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.MapNode;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.resource.ResourceLoader;

public abstract class MobiletManager {

	/**
	 * Stored entry list with one ItemList per mobilet; lookups match slot 1 against the name, so
	 * the first entry with a given name wins.
	 */
	private ItemList userData=null;
	
	/**
	 * Push attributes waiting for a mobilet whose code is being fetched, keyed by mobilet name;
	 * startMobilet creates it lazily and updateMobilet drains it.
	 */
	private Hashtable pendingEvents;

	/**
	 * Name of the first mobilet, and also the storage group where imported code and icons are
	 * saved, keyed by mobilet name.
	 */
	public static String firstMobiletName = "firstmobilet";

	/**
	 * Registered screens in registration order; unloadMobilet removes them by pageName and
	 * reparents their orphans.
	 */
	public Vector loadedMobilets;
	/**
	 * Running screens by name; it also holds the hold screen under "holdscreen", so loading that
	 * name reports it as already loaded.
	 */
	public Hashtable mobiletsByName;

	public AppScreen currentMobilet = null;
	
	private Settings config;
	public AppScreen mainMobilet = null;
	/**
	 * Screen shown over the current one while a request is pending; when null, push and pop return
	 * at once.
	 */
	public AppScreen holdMobilet = null;
	/**
	 * Request sent by the last push; popMobiletState fires onStep only when the request's id
	 * matches the code.
	 */
	private Request pendingRequest = null;
	/**
	 * Hold screen phase shared by all instances: 0 before any push or after a return, 1 after a
	 * push, 2 after the pending request's step fired.
	 */
	private static int state = 0;

	public MidletController context = null;

	/**
	 * Builds a screen from the name and load message passed by loadMobilet; returning null makes
	 * loadMobilet report failure (1).
	 */
	protected abstract AppScreen createMobilet(String A, String B);
	/**
	 * Loads the stored mobilet entries and resets deactivated ones.
	 * @param master MidletController to use in mobiletManager
	 */
	public MobiletManager(MidletController master) {
		context = master;
		loadedMobilets = new Vector();
		mobiletsByName = new Hashtable();

		byte[] userData_bytes;
		// Reads the saved entry list, or starts empty when none is stored.
		if ((userData_bytes = context.storage.readBytes("UserData", "mobiletdata", false)) != null) {
			userData = (ItemList) Node.fromBytes(userData_bytes, null);
		} else {
			userData = new ItemList();
		}
		// Status 4 marks a deactivated entry; it is reset to 0 in memory only, without saving, so
		// deactivation does not carry over to the next construction. Each stored entry needs at
		// least eight slots, or get(7) fails.
		for (int i = 0, len = userData.size(); i < len; i++) {
			ItemList anod = (ItemList) userData.get(i);
			IntValue istatus = (IntValue) anod.get(7);
			if (istatus.value() == 4) {
				anod.set(new IntValue(0), 7);
			}
		}
	}

	/**
	 * Removes only the first entry whose slot 1 equals mobiletName and saves at once; an unknown
	 * name leaves storage untouched.
	 */
	public final void removeEntry(String mobiletName) {
		for (int i = 0; i < userData.size(); i++) {
			if (((StringValue)(((ItemList) userData.get(i)).get(1))).toString().compareTo(mobiletName) == 0) {
				userData.remove(i);
				context.storage.saveResponse("UserData", "mobiletdata", userData);
				break;
			}
		}
	}

	public final void setConfig(Settings config) {
		this.config = config;
	}

	/**
	 * Replaces the entry with the same name in place, keeping its position, or appends it; the
	 * list is saved in both cases.
	 */
	private void storeEntry(String mobiletName, ItemList data, boolean saveNow) {
		boolean found = false;
		for (int i = 0; i < userData.size(); i++) {
			StringValue snam = (StringValue) ((ItemList) userData.get(i)).get(1);
			if (snam.toString().compareTo(mobiletName) == 0) {
				found = true;
				userData.set(data, i);
				break;
			}
		}
		if (!found) {
			userData.add(data);
		}
		context.storage.saveResponse("UserData", "mobiletdata", userData);
	}

	/**
	 * Returns slot attrIndex of the named entry, or null when no entry has that name.
	 */
	private Node getEntryValue(String mobiletName, int attrIndex) {
		ItemList anod = findEntry(mobiletName);
		if (anod!= null) {
			return anod.get(attrIndex);
		} else {
			return null;
		}
	}

	/**
	 * Writes the status into slot 7. An entry with seven or fewer slots gets the status appended,
	 * which lands in slot 7 only when it has exactly seven. Unknown names are ignored, and
	 * updateStorage false keeps the change in memory until the next save.
	 */
	public final void setEntryStatus(String _appName, int statusType, boolean updateStorage) {
		IntValue istatus = new IntValue(statusType);
		ItemList anod = findEntry(_appName);
		if (anod != null) {
			if (anod.size() > 7) {
				anod.set(istatus, 7);
			} else {
				anod.add(istatus);
			}
			if (updateStorage) {
				context.storage.saveResponse("UserData", "mobiletdata", userData);
			}
		}
	}

	public final ItemList findEntry(String mobiletName) {
		for (int i = 0; i < userData.size(); i++) {
			if (((StringValue) (((ItemList) userData.get(i)).get(1))).toString().compareTo(mobiletName) == 0) {
				return (ItemList) userData.get(i);
			}
		}
		return null;
	}

	/**
	 * Imports the entry list bundled with the application, if present; any failure is only
	 * printed.
	 */
	public final void loadFirstMobiletData() {
		try {
			byte[] fdata;
			if ((fdata = ResourceLoader.loadResource("/App_bin/firstmobiletdata")) != null) {
				importMobiletData(fdata);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void importMobiletData(byte[] bytes) {
		// Import replaces rather than merges: stored and in-memory entries are wiped before the
		// new ones are added.
		context.storage.removeItem("UserData", "mobiletdata");
		userData.clear();

		try {
			ItemList userData = (ItemList) Node.fromBytes(bytes, null);
		    for (int i = 0, len = userData.size(); i < len; i++) {
				ItemList userDataMobiletInstance = (ItemList) userData.get(i);
				
				// Each input item is [name, code bytes, optional metadata map]; a missing third
				// item leaves an empty map.
				StringValue mobiletName = (StringValue) userDataMobiletInstance.get(0);
				BytesValue mobiletCode = (BytesValue) userDataMobiletInstance.get(1);

				MapNode mobiletMetadata = new MapNode();
				if (userDataMobiletInstance.size() >= 3) {
					mobiletMetadata = (MapNode) userDataMobiletInstance.get(2);
				}

				// Slots follow the same order as buildEntry, so the status added below lands in
				// slot 7.
				ItemList userDataMobiletEntry = new ItemList();
				userDataMobiletEntry.add(new IntValue(1)); // Show Icon Flag to yes
				userDataMobiletEntry.add(mobiletName); // AppScreen Name Reference
				userDataMobiletEntry.add(new IntValue(0)); // Imported Boolean
				userDataMobiletEntry.add(new StringValue("")); // Icon Binary Reference
				userDataMobiletEntry.add(new IntValue(1)); // Root MobiletFlag
				userDataMobiletEntry.add(mobiletName); // Namespace
				userDataMobiletEntry.add(new StringValue("-1")); // Version Metadata
				// Code is stored in the firstMobiletName group keyed by the mobilet name, not in
				// the mobilet's own group.
				if (mobiletCode != null) {
					context.storage.saveBytes(firstMobiletName, mobiletName.toString(), mobiletCode.getBytes());
				}

				// Status stays -1 until registerMobilet sets 1.
				userDataMobiletEntry.add(new IntValue(-1)); // Status
				userDataMobiletEntry.add(mobiletMetadata); // AppScreen Metadata
				userDataMobiletEntry.add((Node) null); // Service URL
				userDataMobiletEntry.add((Node) null); // Secureserver...
				storeEntry(mobiletName.toString(), userDataMobiletEntry, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects [header map, metadata map]. Unreadable bytes or fewer than two items set status 0
	 * and stop; otherwise status 2 is saved before the header is applied.
	 */
	public final void applyMobiletUpdate(String mobiletName, byte[] metadataBytes) {
		ItemList result = null;
		try {
			result = (ItemList) Node.fromBytes(metadataBytes, null);
		} catch (Exception e) {
			result = null;
		}
		if (result == null || result.size() < 2) {
			setEntryStatus(mobiletName, 0, true);
			return;
		}
		setEntryStatus(mobiletName, 2, true);

		MapNode header = (MapNode) result.get(0);
		IntValue code_status = (IntValue) header.get("codestatus");
		if (code_status != null && code_status.value() == 1) {
			// store the updated code
			BytesValue bobj = (BytesValue) header.get("code");
			context.storage.saveBytes(mobiletName, "code", bobj.getBytes());
		}
		
		// check to see if any old store data needs to be removed.
		IntValue co = (IntValue) header.get("compatibleactiveversion");
		if (co != null) {
			// The stored active version defaults to -1 when absent. Example: stored 3 and incoming
			// 4 clears the whole mobilet group and records 4, while incoming 3 leaves the store as
			// is.
			byte[] data = context.storage.readBytes(mobiletName, "activestoreversion", false);
			int currentActiveVersion = -1;
			if (data != null) {
				IntValue val = (IntValue) Node.fromBytes(data, null); 
				currentActiveVersion = val.value();
			}
			if (co.value() > currentActiveVersion) {
				// clear out all the store.
				context.storage.clearGroup(mobiletName);
				context.storage.saveResponse(mobiletName, "activestoreversion", co);
			}
		}
		

		IntValue resource_status = (IntValue) header.get("resourcestatus");
		if (resource_status != null && resource_status.value() == 1) {
			// remove resources identified in this message
			ItemList resource_header = (ItemList) header.get("resourcedescriptor");
			// Each descriptor is [resource name, type]; only types 1 and 3 are removed, and other
			// types stay stored.
			for (int i = 0; i < resource_header.size(); i++) {
				ItemList res = (ItemList) resource_header.get(i);
				StringValue resName = (StringValue) res.get(0);
				IntValue resType = (IntValue) res.get(1);
				int t = resType.value();
				switch (t) {
				case 1:
				case 3:
					context.storage.removeItem(mobiletName, resName.toString());
					break;
				}
			}
		}

		// The second item becomes the new entry, replacing any old entry with the same name.
		ItemList anod = buildEntry(mobiletName, (MapNode) result.get(1));

		try {
			String title = anod.get(6).toString();
		} catch (Throwable _t) {
			// do nothing
		}

	}

	/**
	 * Accepts either [code, metadata] directly, detected by a BytesValue first item, or a wrapper
	 * whose second item is that pair. The code is saved in the mobilet's own group as "code"
	 * before the entry is rebuilt.
	 */
	public final ItemList parseMobiletDescriptor(String mobiletName, byte[] descriptor) {
		ItemList result = (ItemList)Node.fromBytes(descriptor, null);
		ItemList anod = null;
		if (result.get(0) instanceof BytesValue) {
			anod = result;
		} else {
			anod = (ItemList) result.get(1);
		}

		BytesValue codeBytes = (BytesValue)anod.get(0);
		MapNode metadata = (MapNode) anod.get(1);
		context.storage.saveBytes(mobiletName, "code", codeBytes.getBytes());

		anod = buildEntry(mobiletName, metadata);
		return anod;
	}

	/**
	 * Consumes metadata: fields that become entry slots are removed from the map, and the
	 * remaining keys are saved as separate storage items in the mobilet's group.
	 */
	private ItemList buildEntry(String mobiletName, MapNode metadata) {
	    
		ItemList entry = new ItemList();

		BytesValue icon = (BytesValue) metadata.remove("icon");
		IntValue iconFlag = (IntValue) metadata.remove("show_icon");
		// The icon is saved when show_icon is missing or 1; a missing flag still puts null into
		// slot 0.
		if (iconFlag == null || iconFlag.value() == 1) {
			if (icon != null) {
				context.storage.saveBytes(firstMobiletName, mobiletName, icon.getBytes());
			}
		}

		StringValue nameSpace = (StringValue) metadata.remove("namespace");
		if (nameSpace == null) {
			nameSpace = new StringValue(mobiletName);
		}

		IntValue root_mobilet_flag = (IntValue) metadata.remove("rootflag");
		if (root_mobilet_flag == null) {
			root_mobilet_flag = new IntValue(1);
		}

		entry.add(iconFlag); // SHOWICON
		entry.add(new StringValue(mobiletName)); // MOBILET
		entry.add(new IntValue(0)); // IMPORTED
		entry.add(new StringValue(mobiletName)); // BINARY
		entry.add(root_mobilet_flag); // ROOT
		entry.add(nameSpace); // NAMESPACE
		// version is read with get, not removed, so it is also saved among the leftover keys.
		StringValue vnum = (StringValue) metadata.get("version");
		if (vnum == null) {
			vnum = new StringValue("-1");
		}
		entry.add(vnum); // VERSION
		entry.add(new IntValue(0)); // OVERALLSTATUS

		// extra data
		MapNode extra_data = (MapNode) metadata.remove("extra_data");
		// Missing extra_data becomes an empty map; missing service_url and secure_url stay null in
		// slots 9 and 10.
		if (extra_data == null) {
			extra_data = new MapNode();
		}
		entry.add(extra_data); // EXTRA_DATA 
		StringValue serviceurl = (StringValue) metadata.remove("service_url");
		entry.add(serviceurl); // SERVICE_URL
		StringValue secureserver = (StringValue) metadata.remove("secure_url");
		entry.add(secureserver); // SECURESERVER CONNECT INFO

		// keys is taken after the entry fields are removed, so those are not stored again, but
		// before styles and name are removed, so the loop still visits those two keys.
		ItemList keys = metadata.toStruct();
		
		// drop styles and name from the metadata
		metadata.remove("styles");
		metadata.remove("name");

		for (int i = 0; i < keys.size(); i++) {
			String key = ((StringValue)keys.get(i)).toString();
			Node val = metadata.get(key);
			// Byte values are saved raw; any other node is saved in serialized form.
			if (val instanceof BytesValue) {
				context.storage.saveBytes(mobiletName, key, ((BytesValue) val).getBytes());
			} else {
				context.storage.saveResponse(mobiletName, key, val);
			}
		}

		storeEntry(mobiletName, entry, true);
		return entry;
	}

	/**
	 * Creates a screen without createMobilet: first from a name=class line in /MobiletMapping.txt,
	 * then from config.findHandler. If neither yields one, it returns silently and nothing is
	 * registered.
	 */
	private synchronized void instantiateMobilet(String A, Node p) {
		context.debugger.recordObject(null, A, 15, 1, 0);
		// See if there's a mapping in /MobiletMapping.txt (lines of name=class)
		AppScreen newMobilet = null;
		InputStream _isStream;
		if ((_isStream = this.getClass().getResourceAsStream("/MobiletMapping.txt")) != null) {
			try {
				// The whole stream is read at once into a buffer sized by available().
				int fs = _isStream.available();
				byte[] allbytes = new byte[fs];

				_isStream.read(allbytes);
				int pos = 0, eols = 0;

				while (pos < fs) {
					// len counts bytes up to and including the newline, which trim later removes
					// along with any carriage return.
					int len = 0;
					int p2 = pos;
					int start = pos;
					for (; p2 < fs; p2++) {

						len++;
						if (allbytes[p2] == (byte) '\n') {
							pos = p2 + 1;
							break;
						}
					}
					String line = new String(allbytes, start, len);
					// A last line without a newline leaves pos behind, so it jumps to the end and
					// the loop stops.
					if (pos < p2)
						pos = p2;

					// must have an equals sign
					String fileName = line.substring(0, line.indexOf("=")).trim();
					String className = line.substring(line.indexOf("=") + 1, line.length()).trim();
					if (fileName.equals(A)) {
						// The named class must extend AppScreen and have a public no-argument
						// constructor; otherwise the exception is printed and the fallback runs.
						Class mobiletClass = Class.forName(className);
						newMobilet = (AppScreen) mobiletClass.newInstance();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (newMobilet == null && (newMobilet = config.findHandler(A)) == null) {
			return;
		}

		// The first mobilet becomes the main screen before registration, so registerMobilet and
		// initMobilet already treat it as main.
		if (A.equals(firstMobiletName)) {
			mainMobilet = newMobilet;
		}

		registerMobilet(newMobilet, A);
		newMobilet.init(A, null, p, context, false, false);
		initMobilet(newMobilet);

		context.debugger.recordObject(null, A, 15, 2, 0);
	}

	/**
	 * Input is [key list, pair]. Each BytesValue key is put into the pair's map (item 1) under its
	 * own text, mapping to itself, and the pair is returned with its map changed in place.
	 */
	public static ItemList mergeAttributes(ItemList os) {
		ItemList pr = (ItemList) os.get(0);
		ItemList os2 = (ItemList) os.get(1);
		MapNode pushAttr = (MapNode) os2.get(1);
		for (int i = 0; i < pr.size(); i++) {
			BytesValue key = (BytesValue) pr.get(i);
			String str = key.asText().toString();
			pushAttr.put(str, pr.get(i));
		}
		return os2;
	}

	/**
	 * Completes a start that failed for lack of code. It installs the received descriptor, picks
	 * up any push attributes queued by startMobilet and loads the mobilet, passing slot 5 (the
	 * namespace) as the load message.
	 */
	public final void updateMobilet(String mobiletName, byte[] updateBytes) {

		ItemList anod = parseMobiletDescriptor(mobiletName, updateBytes);
		Node pMessage = null;
		if (pendingEvents != null && pendingEvents.containsKey(mobiletName)) {
			pMessage = (Node) pendingEvents.remove(mobiletName);
		}

		StringValue smod = (StringValue) anod.get(5);
		loadMobilet(mobiletName, smod.toString(), pMessage, false);
	}

	private void registerMobilet( AppScreen newMobilet, String A ) {
		AppScreen parent = null;
		// When the hold screen is current and is not the main screen, the new screen goes under
		// whatever the hold screen covers, not under the hold screen itself.
		if (( currentMobilet == holdMobilet ) && (holdMobilet != mainMobilet )) {
			parent = holdMobilet.getParent();
		} else {
			parent = currentMobilet;
		}
		
		newMobilet.setParent( parent );
		if ( parent != null ) parent.addChild( newMobilet );
		mobiletsByName.put( A, newMobilet );
		loadedMobilets.addElement( newMobilet );

		currentMobilet = newMobilet;
		context.debugger.recordObject(null, A, 16, 1, 0);

		// A name equal to config.proxyHost makes the screen the hold screen, and one equal to
		// config.userName makes it the main screen. Both are detached from the parent set above,
		// which still lists them as a child.
		if (config.proxyHost != null 
			 && A.compareTo(config.proxyHost) == 0 ) {
			holdMobilet = newMobilet;
			newMobilet.setParent(null);
		}
		
		if (config.userName != null 
			 && A.compareTo(config.userName) == 0 ) {
			mainMobilet = newMobilet;
			newMobilet.setParent(null);
		}
		
		context.debugger.recordObject(null, A, 16, 2, 0);

		// Status 1 is set in memory only; the next call that saves writes it.
		setEntryStatus(A, 1, false);
	}

	private void initMobilet( AppScreen newMobilet ) {
		
		// When the main screen is initialised and config.locale names a mobilet, that mobilet is
		// unloaded first; every screen then gets config.version as its mode.
		if (config.locale != null 
			 && newMobilet == mainMobilet) {
			unloadMobilet(config.locale);
		}
		
		newMobilet.setMode(config.version);
	}

	/**
	 * Returns 0 when the screen is created and set up, 2 when the name is already running, and 1
	 * when createMobilet returns null or setup throws.
	 */
	private synchronized int loadMobilet(String mobilet,
			String mobiletLoadMessage, Node pushAttrs, 
			boolean fresh /* register with loader ? */) {
		int result = 0;

		context.debugger.recordObject(null, mobilet, 14, 1, 0);

		if (mobiletsByName.containsKey(mobilet)) {
			result = 2;
		} else {
			AppScreen newMobilet;
			if ((newMobilet = createMobilet(mobilet, mobiletLoadMessage)) != null) {
				try {
					registerMobilet(newMobilet, mobilet);
					newMobilet.startWith( pushAttrs, false, newMobilet );
					initMobilet(newMobilet);
				} catch (Throwable tt) {
					context.log("LoadMobilet:" + mobilet);
					context.reportError(tt, 1);
					result = 1;
				}
			} else {
				result = 1;
			}
		}

		context.debugger.recordObject(null, mobilet, 14, 2, 0);
		return result;
	}

	/**
	 * Shows the hold screen over the current one while the request runs. The current screen's
	 * style, focus and page name are passed only in state 0, when the hold screen is not already
	 * up.
	 */
	public final void pushMobiletState(Request request, ItemGroup pushAttrs, boolean expectResponse, boolean rerenderContent) {
		Attributes attr = null;
		Widget focusedItem = null;
		String appName = "";
		// Without a hold mobilet (no HoldScreen and no "holdscreen" handler) the request goes
		// out with no hold screen.
		if (holdMobilet == null) return;
		if (currentMobilet != null && 
				state == 0) {
			// The page is null while SnakeMidlet.initialize runs: its MainMenuScreen constructor
			// sends moreappser before buildMainMenu sets the first page.
			if (currentMobilet.page != null && currentMobilet.page.getRoot() != null) {
				attr = currentMobilet.page.getRoot().getStyle();
			}
			focusedItem = currentMobilet.page == null ? null : currentMobilet.page.getFocus();
			appName = currentMobilet.pageName;
		}

		try {
			holdMobilet.onAction( pushAttrs, attr, focusedItem, appName, request );
			holdMobilet.onStateChange(expectResponse, rerenderContent);
			// The request is remembered only when both callbacks succeed, so a later pop with
			// fireEvent can match its id.
			pendingRequest = request;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// The covered screen becomes the hold screen's parent, which popMobiletState returns to.
		holdMobilet.setParent(currentMobilet);
		currentMobilet = holdMobilet;
		state = 1;

	}

	/**
	 * With fireEvent, only a code equal to the pending request's id fires onStep, clears the
	 * request and sets state 2. Without it, state 1 keeps the hold screen current; any other state
	 * returns to the covered screen and resets to 0. Example: push gives 1, pop(id, true) gives 2,
	 * then pop(x, false) returns to the parent.
	 */
	public final void popMobiletState(int code, boolean fireEvent) {
		if (holdMobilet == null) return;

		if (fireEvent) {
			try {
				if (pendingRequest != null && pendingRequest.getId() == code) {
					holdMobilet.onStep(code);
					pendingRequest = null; 
					state = 2;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else if (state ==1) {
			currentMobilet = holdMobilet;
		} else {
			if (holdMobilet.getParent() != null) {
				if (currentMobilet == holdMobilet) {
					currentMobilet = holdMobilet.getParent();
					currentMobilet.refresh();
					currentMobilet.setChildrenDirty();
				}
				state = 0;
				holdMobilet.setParent(null);
			}
		}

	}

	public final void unloadMobilet(String appName) {
		AppScreen mgrNode;
		// A name not in mobiletsByName is ignored.
		if ((mgrNode = (AppScreen)mobiletsByName.get(appName)) != null) {
			AppScreen mobilet = mgrNode;

			String amobiletName = appName;
			MobiletManager manager = this;
			if (amobiletName != null) {
				// The page router and transport drop work for the name before the screen is told
				// it is being destroyed.
				manager.context.pageRouter.evict( amobiletName );
				manager.context.transport.scheduleTask(amobiletName, null);
			}
			if (mobilet != null) {
				mobilet.finalizeScreen(); // notify of destruction...
			}
			mobiletsByName.remove(appName);
			// Iterates backwards so removing an element does not skip the next one; screens whose
			// parent was the unloaded one move under mainMobilet.
			for (int i = loadedMobilets.size() - 1; i >= 0; i--) {

				AppScreen loaded = (AppScreen) loadedMobilets.elementAt(i);
				if (loaded.pageName.compareTo(appName) == 0) {
					loadedMobilets.removeElementAt(i);
					continue;
				}
				Object parent = loaded.getParent();
				if (parent == mobilet) {
					loaded.setParent(mainMobilet);
				}
			}

			// Status 0 is set without saving, and cached responses for the name are trimmed.
			setEntryStatus(appName, 0, false);
			ResponseCache.INSTANCE.trim(true, appName);
			AppScreen mobiletParent = mobilet.getParent();
			if (mobiletParent != null) {
				mobiletParent.removeChild(mobilet);
			}

			// unloaded either the current mobilet or a parent mobilet
			boolean restored = true;
			// If the unloaded screen was current, control passes to the nearest non-deactivated
			// ancestor, and with none left the controller shuts down. Otherwise
			// AppScreen.currentName is synced with the still-current screen.
			if (mobilet == currentMobilet) {
				restored = restoreParent(mobilet);
				if (!restored) {
					// no parents left
					currentMobilet = null;
					context.shutdown();
					return;
				}
			} else {
				if (currentMobilet != null) {
					AppScreen.currentName = currentMobilet.pageName;
				}
			}
		}
	}

	/** Starts the hold screen mobilet and then the first mobilet. **/
	public final void startHoldMobilet() {
		// A configured fallback handler takes precedence over the handler found for "holdscreen";
		// with neither, holdMobilet stays null.
		if (config.fallbackHandler != null) {
			holdMobilet = config.fallbackHandler;
		} else {
			holdMobilet = config.findHandler("holdscreen");
		}

		if (holdMobilet != null) {
			if (holdMobilet != null) {
				holdMobilet.init("holdscreen", "", null, context, false, false);
			}
			// Registered under "holdscreen" without registerMobilet, so it has no parent here and
			// is not in loadedMobilets.
			mobiletsByName.put("holdscreen", holdMobilet);
		}

		// With config.enabled, the first mobilet starts through createMobilet with code fetching
		// on failure; otherwise it comes from the mapping file or a config handler.
		if (config.enabled) {
			startMobilet(firstMobiletName, firstMobiletName, null, true, "", true, false);
		} else {
			instantiateMobilet(MobiletManager.firstMobiletName, null);
		}
	}

	public final synchronized void startMobilet(String mobiletName, String loadingMsg, Node pushAttrs,
			boolean fetchUpdate, String gprsMsg, boolean alertGPRS,	 boolean enforcePremium) {
		// These two names go through instantiateMobilet, bypassing createMobilet and the
		// already-loaded check in loadMobilet.
		if (mobiletName.equals("DebugMonitor") 
				|| mobiletName.equals("updatemanager")) {
			instantiateMobilet(mobiletName, pushAttrs);

		} else {
			// A null load message defaults to the name, or to AppScreen.plain(name) once a main
			// screen exists.
			if (loadingMsg == null) {
				loadingMsg = mobiletName;

				// no name specified and main mobilet is loaded
				if (mainMobilet != null) {
					loadingMsg = AppScreen.plain(mobiletName);
				}
			}

			int result = loadMobilet(mobiletName, loadingMsg, pushAttrs, alertGPRS);
			// On failure with fetchUpdate, push attributes are queued for updateMobilet and the
			// current screen is asked to fetch the code, which needs currentMobilet to be
			// non-null. Result 2 (already running) is not treated as failure.
			if (result == 1) {
				// the mobilet could not be loaded!
				if (fetchUpdate) {
					if (pushAttrs != null) {
						// register the pending event
						if (pendingEvents == null) {
							pendingEvents = new Hashtable();
						}
						pendingEvents.put(mobiletName, pushAttrs);
					}

					currentMobilet.requestGprsCode(mobiletName, gprsMsg, enforcePremium);
				}
			}

			context.debugger.recordObject(null, mobiletName, 14, 2, 0);
		}
	}

	/**
	 * fetchUpdate is false, so a failed load returns without asking for code.
	 */
	public final synchronized void startMobiletWithText(String mobiletName, String gprsMsg) {
		startMobilet(mobiletName, null, null, false, gprsMsg, true, true);
	}

	/**
	 * Unloads first if running, then deletes the icon or code saved in the firstMobiletName group,
	 * the whole mobilet group and the entry.
	 */
	public final synchronized void removeMobilet(String mobiletName) {
		if (mobiletsByName.containsKey(mobiletName)) {
			unloadMobilet(mobiletName);
		}

		context.storage.removeItem(firstMobiletName, mobiletName);
		context.storage.clearGroup(mobiletName);
		removeEntry(mobiletName);
	}

	/**
	 * Version from slot 6, or "-1" when no entry exists.
	 */
	public final String getVersion(String mobiletName) {
		StringValue num = (StringValue) getEntryValue(mobiletName, 6);
		if (num == null) {
			return "-1";
		}
		return num.toString();
	}

	/**
	 * Marks a running, non-main mobilet as deactivated (status 4, not saved) without unloading it;
	 * if it is current, its nearest non-deactivated ancestor is resumed. Returns false for the
	 * main screen or an unknown name.
	 */
	public final boolean deactivateMobilet(String mobiletName) {
		AppScreen mobilet = (AppScreen) mobiletsByName.get(mobiletName);
		if (mobilet != null && mobilet != mainMobilet) {
			setEntryStatus(mobilet.pageName, 4, false);
			if (mobilet == currentMobilet) {
				restoreParent(currentMobilet);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Walks up from child, skipping ancestors with status 4; an ancestor with no entry counts as
	 * -1 and is resumed. Returns false when no ancestor qualifies, leaving currentMobilet
	 * unchanged.
	 */
	private boolean restoreParent(AppScreen child) {

		AppScreen mobiletToResume = null;
		AppScreen parent = child;
		// skip deactivated parents (status 4)
		while ((parent = parent.getParent()) != null) {
			IntValue iStatus = (IntValue) getEntryValue(parent.pageName, 7);
			int status = -1;
			if (iStatus != null) {
				status = iStatus.value();
			}
			if (status != 4) {
				mobiletToResume = parent;
				break;
			}
		}

		boolean restored = false;
		if (mobiletToResume != null) {
			// located the mobilet to resume.
			setEntryStatus(mobiletToResume.pageName, 1, false);
			currentMobilet = mobiletToResume;
			// The resumed screen is pointed back at its own page and redrawn.
			currentMobilet.setTarget(currentMobilet.page);
			currentMobilet.refresh();
			restored = true;
		}

		return restored;
	}

}

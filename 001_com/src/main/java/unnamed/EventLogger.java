/*
 * Records UI and application events for two outputs: a console trace and a MapNode tree. The
 * console trace is switched on in onUpdate when the platform property starts with
 * "SunMicroSystems". In the tree, each component name keys an ItemList of numbered entries, and
 * createRequest hands the tree out. Events enter through onEvent, and describeError logs an error
 * event built from the lines gathered by onMessage. Phase 1 marks an event's start and phase 2 its
 * end; the console and the tree time these separately. onUpdate must run before logging, since it
 * creates the id maps and tree, and onPause trims or resets the tree.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.MapNode;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.ui.KeyMap;

public final class EventLogger extends BaseScreen {

	/**
	 * Root of the log: holds the two id maps under the keys "appNames" and "focusedNames", plus
	 * one ItemList of numbered entries per component name.
	 */
	private MapNode appTree;
	/**
	 * Lines added by onMessage, written into the next describeError string and then cleared.
	 */
	private ItemList traceStack;
	/**
	 * Start time per event type for the console trace; its size is the count of events still open,
	 * which sets indentation and decides when buffered lines are printed.
	 */
	private Hashtable enterTimes = new Hashtable();
	/**
	 * Start times per event type for the tree entries, kept apart from enterTimes so the console
	 * and tree timings don't remove each other's marks.
	 */
	private Hashtable focusEnterTimes = new Hashtable();
	/**
	 * Finished console lines waiting until the outermost open event ends.
	 */
	private Vector pendingLines = new Vector();

	public final void onUpdate() {
		ItemList timer = new ItemList();
		traceStack = new ItemList();
		// Replacing the id maps here restarts name lookup, but appCounter and focusCounter are not
		// reset, so new ids continue from their last values.
		appNames = new MapNode();
		focusedNames = new MapNode();
		appTree = new MapNode();
		appTree.put("appNames", appNames);
		appTree.put("focusedNames", focusedNames);

		System.currentTimeMillis();

		if(System.getProperty("microedition.platform").startsWith("SunMicroSystems")) consoleOutput = true;
	}
	
	/**
	 * Returns a string of the given number of spaces, used to indent nested console lines by three
	 * per open event.
	 */
	private static String padding(int spaces) {
		StringBuffer buf = new StringBuffer(spaces);
		for(int i=0; i<spaces; i++) buf.append(' ');
		return buf.toString();
	}
	
	/**
	 * Builds one console line as lifespan:app:component:event:phase:detail. lifespan is the end
	 * time minus the matching phase-1 time, or 0 for a start or an unmatched end. The detail is a
	 * component name for type 5, a key name for types 1 and 2, and the raw arg otherwise. A
	 * failure while building the line is printed and gives null.
	 */
	private String formatEntry(String app, String component, int event_type, int phase, int arg, long timestamp) {
		String ret = null;
		long lifespan = 0;
		String phase_str = Constants.phaseMarkers[phase-1];
		if(phase==1) enterTimes.put(new Integer(event_type), new Long(timestamp));
		else if(phase==2) {
			Long time = (Long)enterTimes.remove(new Integer(event_type));
			if(time!=null) lifespan = timestamp-time.longValue();
		}
		
		try {
			String event_str = Constants.messageNames[event_type-1];
			if(event_type == 5) {
				ret = ""+
						lifespan+":"+
						app+":"+
						component+":"+
						event_str+":"+
						phase_str+":"+
						(Constants.componentNames[arg]);
			} else if((event_type == 1) || (event_type == 2))
				ret = ""+
						lifespan+":"+
						app+":"+
						component+":"+
						event_str+":"+
						phase_str+":"+
						(KeyMap.keyName(arg));
			else ret = ""+
					lifespan+":"+
					app+":"+
					component+":"+
					event_str+":"+
					phase_str+":"+
					arg;

			if(ret != null) ret += "\n";
		} catch(Throwable t) {
			t.printStackTrace();
		}

		return ret;
	}
	
	public final void onEvent(Object app, String component, int event_type, int phase, int arg) {
		logEvent(app, component, event_type, phase, arg, false);
	}

	/**
	 * Shared by onEvent and describeError; event types whose Constants.messageFlags entry isn't 1
	 * are ignored entirely, before any timing is recorded. skipMap keeps app and component as raw
	 * text in the tree entry instead of their numeric ids.
	 */
	private void logEvent(Object app, String component, int event_type, int phase, int arg, boolean skipMap) {
		long timestamp = System.currentTimeMillis();
		if(Constants.messageFlags[event_type-1] != 1) return;
		// A missing component is logged as a single space, so it still forms a tree key and a
		// field.
		if(component == null || component.equals("null")) component = " ";
		String workaroundMinimumCap = null;
		if(consoleOutput) {
			if(useFormatter) workaroundMinimumCap = formatEntry((String)app, component, event_type, phase, arg, timestamp);
			else {
				String appName = (String)app;
				boolean dropped = false;
				// Without the formatter only ends produce lines: a phase-2 event with a recorded
				// start becomes a line, indented by the events still open after it closed.
				if(phase==1) enterTimes.put(new Integer(event_type), new Long(timestamp));
				else if(phase==2) {
					Long time = (Long)enterTimes.remove(new Integer(event_type));
					if(time!=null) {
						long lifespan = timestamp - time.longValue();
						if(event_type == 22 && arg == 0) dropped = true; //this event is left out of the console output
						else {
							String line;
							if(event_type == 5) line = lifespan+":"+
									appName+":"+
									component+":"+
									Constants.messageNames[event_type-1]+":"+
									(Constants.componentNames[arg]);
							else if(event_type != 1 && event_type != 2) line = lifespan+":"+
									appName+":"+
									component+":"+
									Constants.messageNames[event_type-1]+":"+
									arg;
							else line = lifespan+":"+
									appName+":"+
									component+":"+
									Constants.messageNames[event_type-1]+":"+
									KeyMap.keyName(arg);
							// Indent example: an inner event closes while its outer one is still
							// open, so enterTimes.size() is 1 and the line gets 3 spaces.
							pendingLines.addElement(padding(enterTimes.size()*3)+line);
						}
					}
				}
				if(dropped) workaroundMinimumCap = null;
				else if(enterTimes.size() == 0) { //outermost event finished: print the nested lines
					workaroundMinimumCap = "";
					// Lines were added innermost first, since inner events close earlier, so
					// reading them backwards prints the outer event first.
					for(int i=0; i<pendingLines.size(); i++) workaroundMinimumCap += pendingLines.elementAt(pendingLines.size()-1-i)+"\n";
					pendingLines.removeAllElements();
				} else workaroundMinimumCap = null;
			}
			System.out.print(workaroundMinimumCap);
		}
		// Tree entries are kept only while running and after onUpdate has built appTree; each new
		// component name gets its own ItemList.
		if(running && appTree!= null) {
			ItemList leaf;
			if((leaf = (ItemList)appTree.get(component)) == null) {
				leaf = new ItemList();
				appTree.put(component, leaf);
			}
			StringBuffer toLog = new StringBuffer();
			// lastId (the sequence counter) prefixes the entry; prune parses this number before the first ':'.
			toLog.append(lastId++).append(":").append(
					parseEvent((String)app, component, event_type, phase, arg, timestamp, skipMap));
			leaf.add(new StringValue(toLog.toString()));
		}

	}

	/**
	 * Builds the tree payload timestamp:lifespan:app:component:type:phase:arg, timing ends against
	 * focusEnterTimes the way formatEntry does against enterTimes. Null names become "null" before
	 * lookup.
	 */
	private String parseEvent(String app, String component, int event_type, int phase, int arg, long timestamp, boolean skipMap) {
		long lifespan = 0;
		if(phase==1) focusEnterTimes.put(new Integer(event_type), new Long(timestamp));
		else if(phase==2) {
			Long time = (Long)focusEnterTimes.remove(new Integer(event_type));
			if(time!=null) lifespan = timestamp - time.longValue();
		}
		if(app == null) app = "null";
		if(component == null) component = "null";
		//names are replaced by ids handed out in order of first appearance
		IntValue appId;
		// Example: the first app seen gets id 0 from focusCounter and the next new app id 1; a
		// repeated name reuses its stored IntValue. Components are numbered the same way in
		// appNames.
		if((appId = (IntValue)focusedNames.get(app)) == null) {
			focusedNames.put(app, new IntValue(focusCounter));
			appId = new IntValue(focusCounter);
			focusCounter++;
		}
		IntValue componentId;
		if((componentId = (IntValue)appNames.get(component)) == null) {
			appNames.put(component, new IntValue(appCounter));
			componentId = new IntValue(appCounter);
			appCounter++;
		}
		// Raw names are still registered above, so later mapped entries keep consistent ids.
		if(skipMap) return timestamp+":"+lifespan+":"+app+":"+component+":"+event_type+":"+phase+":"+arg;
		return timestamp+":"+lifespan+":"+appId.value()+":"+componentId.value()+":"+event_type+":"+phase+":"+arg;
	}

	/**
	 * With pruning on and the counter past retries (the dumped count), entries numbered below it are
	 * dropped and emptied components removed; otherwise the whole tree is reset, keeping the two
	 * id maps.
	 */
	public final void onPause() {
		// Example: retries 5 and lastId 9 keep entries numbered 5 to 8 and drop 0 to 4.
		if(pruneEnabled && retries < lastId) {
			MapNode tree = appTree;
			int cutoff = retries;
			ItemList keys = tree.toStruct();
			for(int i=0; i<keys.size(); i++) {
				StringValue key = (StringValue)keys.get(i);
				// The id maps are not entry lists, so they are never pruned.
				if(key.toString().compareTo("appNames") == 0 || key.toString().compareTo("focusedNames") == 0) continue;
				ItemList vals = (ItemList)tree.get(key.toString());
				// Walking backwards means remove(j) shifts only entries already checked.
				for(int j=vals.size()-1; j>=0; j--) {
					StringValue val = (StringValue)vals.get(j);
					String val_s = val.toString();
					int valIndex = Integer.parseInt(val_s.substring(0, val_s.indexOf(":")));
					if(cutoff>valIndex) vals.remove(j);
				}
				if(vals.size() == 0) tree.remove(key.toString());
			}
		} else {
			// The reset drops all entries but reuses the same id map objects, so names keep their
			// ids.
			appTree = new MapNode();
			appTree.put("appNames", appNames);
			appTree.put("focusedNames", focusedNames);
		}
	}

	public final MapNode createRequest() {
		return appTree;
	}

	/**
	 * Builds id#trace...#class#message from the onMessage lines and the throwable. It logs this as
	 * event type 26 phase 1 on component "main", with skipMap so the text stays unmapped. It then
	 * empties the trace and returns the string.
	 */
	public final String describeError(Throwable e, int id) {
		String errString = new StringBuffer().append(id).append("#").toString(); //colons are the log separator, so they are replaced by '#'
		for(int i=0; i<traceStack.size(); i++) errString = errString + ((StringValue)traceStack.get(i)).toString()+"#";
		errString = errString + e.getClass()+"#"+e.getMessage();
		errString = errString.replace(':', '#');
		logEvent(errString, "main", 26, 1, 0, true);
		traceStack.clear(); //clear
		return errString;
	}

	private int focusCounter = 0;
	private int appCounter = 0;
	private MapNode appNames = null;
	private MapNode focusedNames = null;

	public final void onMessage(String t) {
		traceStack.add(new StringValue(t));
	}
}

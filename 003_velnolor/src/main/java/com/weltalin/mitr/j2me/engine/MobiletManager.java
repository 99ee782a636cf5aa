/*
 * Tracks which mobilet screens are loaded and which one is current, and keeps a list of
 * per-namespace user entries saved in the record store as "UserData"/"mobiletdata". Each entry is
 * a ValueList: item 1 is the namespace, item 5 the name passed as main script on reload, item 6
 * the version string and item 7 a status number. Register, update, unload and close calls rewrite
 * that status. importData, parseUpdate and applyMobiletUpdate write code and settings into
 * per-namespace stores and then store a rebuilt entry. Loads run through openMobilet or
 * initMobilet, which link the new screen under the current one, and unloadMobilet and activateNext
 * choose the next current screen. setFactory must run before startup or any load, since those read
 * the factory's names and screens.
 */
package com.weltalin.mitr.j2me.engine;

import com.weltalin.mitr.j2me.engine.data.BytesValue;
import com.weltalin.mitr.j2me.engine.data.IntValue;
import com.weltalin.mitr.j2me.engine.data.StringValue;
import com.weltalin.mitr.j2me.engine.data.ValueList;
import com.weltalin.mitr.j2me.engine.data.ValueMap;
import com.weltalin.mitr.j2me.engine.data.ValueReader;
import com.weltalin.mitr.j2me.engine.ui.PageModel;
import com.weltalin.mitr.j2me.engine.ui.config.PageConfig;
import com.weltalin.mitr.j2me.engine.ui.view.PageView;
import com.weltalin.mitr.util.ResourceReader;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public abstract class MobiletManager {

   /**
    * Name of the startup screen, and also the record store that holds each namespace's icon or
    * imported code under the namespace key.
    */
   public static String startupName = "firstmobilet";

   /**
    * One entry per namespace, matched by the StringValue at item 1; every write saves the whole
    * list back.
    */
   private ValueList userData = null;
   /**
    * Call parameters kept per mobilet name when a load fails and code is requested; created on
    * first use and drained by updateMobilet.
    */
   private Hashtable pendingData;
   /**
    * mobilets and mobiletsByName are filled by registerMobilet and emptied by unloadMobilet;
    * startup puts the hold screen only into the map.
    */
   public Vector mobilets;
   public Hashtable mobiletsByName;
   public AppScreen currentMobilet = null;
   public AppScreen mainMobilet = null;
   /**
    * Set by startup, or by registerMobilet for the factory's hold name; enterState and leaveState
    * call it directly, so startup must have set it.
    */
   private AppScreen holdMobilet = null;
   private ScreenState pendingState = null;
   /**
    * Static, so every manager shares it: enterState sets 1, leaveState sets 2 on an accepted
    * return, and 0 when it goes back to the hold screen's parent.
    */
   private static int transitionState = 0;
   private MobiletFactory mobiletFactory;
   public AppContext context = null;

   public MobiletManager(AppContext context) {
      super();
      this.context = context;

      this.mobilets = new Vector();
      this.mobiletsByName = new Hashtable();
      byte[] data = null;
      // With no saved record the manager starts from an empty list.
      if ((data = context.recordStore.load("UserData", "mobiletdata", false)) != null) {
         this.userData = (ValueList)ValueReader.parse(data, null);
      } else {
         this.userData = new ValueList();
      }

      // Status 4 is what closeMobilet writes; it is cleared to 0 here so no entry starts a session
      // marked closed. Each stored entry must hold an IntValue at item 7 for this cast.
      int size = this.userData.size();
      for (int i = 0; i < size; i++) {
         ValueList entry  = (ValueList)this.userData.get(i);
         if (((IntValue)entry.get(7)).value() == 4) {
            entry.set(new IntValue(0), 7);
         }
      }
   }

   /**
    * Removes only the first matching entry and then saves; with no match nothing is written.
    */
   public final void removeUserEntry(String namespace) {
      for (int i = 0; i < this.userData.size(); i++) {
         ValueList entry = (ValueList)this.userData.get(i);
         String bundle = ((StringValue)entry.get(1)).toString();
         if (bundle.compareTo(namespace) == 0) {
            this.userData.removeAt(i);
            this.context.recordStore.save("UserData", "mobiletdata", this.userData);
            return;
         }
      }
   }
   
   public final void setFactory(MobiletFactory factory) {
      this.mobiletFactory = factory;
   }

   /**
    * Replaces the first entry with the same namespace in place, keeping its position, or appends a
    * new one, then always saves the full list.
    */
   private void storeUserEntry(String namespace, ValueList newEntry, boolean check) {
      boolean wasFound = false;

      for (int i = 0; i < this.userData.size(); i++) {
         ValueList entry = (ValueList)this.userData.get(i);
         String bundle = ((StringValue)entry.get(1)).toString();
         if (bundle.compareTo(namespace) == 0) {
            wasFound = true;
            this.userData.set(newEntry, i);
            break;
         }
      }

      if (!wasFound) {
         this.userData.add(newEntry);
      }
      this.context.recordStore.save("UserData", "mobiletdata", this.userData);
   }
   
   /**
    * Returns null when the namespace has no entry.
    */
   private ValueReader getUserValue(String namespace, int index) {
      ValueList entry  = null;
      if ((entry = this.findUserEntry(namespace)) != null) {
         return entry.get(index);
      }
      return null;
   }
   
   /**
    * The append branch puts the status at item 7 only when the entry holds exactly seven items.
    * Unknown namespaces are ignored. With doStore false the change stays in memory until the list
    * is next saved.
    */
   public final void setUserStatus(String namespace, int status, boolean doStore) {
      ValueList entry  = null;
      IntValue value = new IntValue(status);
      
      if ((entry = this.findUserEntry(namespace)) != null) {
         if (entry.size() > 7) {
            entry.set(value, 7);
         } else {
            entry.add(value);
         }
         if (doStore) {
            this.context.recordStore.save("UserData", "mobiletdata", this.userData);
         }
      }
   }
   
   /**
    * compareTo makes the match exact and case-sensitive; the first match wins.
    */
   public final ValueList findUserEntry(String namespace) {
      for (int i = 0; i < this.userData.size(); i++) {
         ValueList entry = (ValueList)this.userData.get(i);
         String bundle = ((StringValue)entry.get(1)).toString();
         if (bundle.compareTo(namespace) == 0) {
            return (ValueList)this.userData.get(i);
         }
      }
      return null;
   }
  
   /**
    * Imports the bundled default list only if the resource is present; failures are printed.
    */
   public final void loadDefaultData() {
      try {
         byte[] defaultData = null;
         if ((defaultData = ResourceReader.read("/App_bin/firstmobiletdata")) != null) {
            importData(defaultData);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * The stored record and the list are cleared before parsing, so a parse failure leaves no
    * entries in memory or in the store. Each input record is [namespace, code bytes, optional
    * event map].
    */
   public final void importData (byte[] data) {
      this.context.recordStore.removeEntry("UserData", "mobiletdata");
      this.userData.clear();

      try {
         ValueList recordList = (ValueList) ValueReader.parse(data, null);

         int size = recordList.size();
         for (int i = 0; i < size; i++) {
            ValueList record = (ValueList)recordList.get(i);
            StringValue namespaceStr = (StringValue) record.get(0);
            BytesValue mobiletCode = (BytesValue)record.get(1);
            ValueMap eventMap = new ValueMap();
            // Records with only two items get an empty event map.
            if (record.size() >= 3) {
                eventMap = (ValueMap) record.get(2);
            }
            // Layout: items 1 and 5 hold the namespace, item 6 the version "-1", item 7 the status
            // -1, item 8 the event map, and items 9 and 10 are null.
            ValueList recordToStore = new ValueList();
            recordToStore.add(new IntValue(1));
            recordToStore.add(namespaceStr);
            recordToStore.add(new IntValue(0));
            recordToStore.add(new StringValue(""));
            recordToStore.add(new IntValue(1));
            recordToStore.add(namespaceStr);
            recordToStore.add(new StringValue("-1"));
            // Code goes into the startup store under the namespace, the same key buildEntry uses
            // for icons.
            if (mobiletCode != null) {
               this.context.recordStore.save(MobiletManager.startupName, namespaceStr.toString(), mobiletCode.getBytes());
            }
            recordToStore.add(new IntValue(-1));
            recordToStore.add(eventMap);
            recordToStore.add((ValueReader)null);
            recordToStore.add((ValueReader)null);
            this.storeUserEntry(namespaceStr.toString(), recordToStore, true);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Expects [header map, settings map]; data that does not parse or has fewer than two items sets
    * the namespace status to 0, saves it, and stops.
    */
   public final void applyMobiletUpdate(String namespaceStr, byte[] data) {
      ValueList recordToStore = null;
      ValueList recordList = null;
      boolean error = false;

      try {
         recordList = (ValueList) ValueReader.parse(data, null);
      } catch (Exception e) {
         error = true;
      }
      
      if ((recordList == null) || (recordList.size() < 2)) {
         error = true;
      }
      
      if (!error) {
         // Status 2 is saved before any part of the header is applied.
         setUserStatus(namespaceStr, 2, true);
         ValueMap headerData = (ValueMap)recordList.get(0);
         IntValue codeStatusIntVal = (IntValue) headerData.get("codestatus");
         // The "code" entry is replaced only when codestatus is exactly 1.
         if ((codeStatusIntVal != null) && (codeStatusIntVal.value() == 1)) {
            BytesValue mobiletCode = (BytesValue)headerData.get("code");
            this.context.recordStore.save(namespaceStr, "code", mobiletCode.getBytes());
         }
         IntValue targetVersionIntVal = (IntValue) headerData.get("compatibleactiveversion");

         // Example: with a stored active version of 3 and a header value of 5, cached versions are
         // discarded and 5 is stored; a header value of 3 changes nothing. With no stored value
         // the base is -1, so any header value of 0 or more applies.
         if (targetVersionIntVal != null) {
            int storedActiveVersion = -1;
            byte[] storedActiveVersionBytes = null;
            if ((storedActiveVersionBytes = this.context.recordStore.load(namespaceStr, "activestoreversion", false)) != null) {
               storedActiveVersion = ((IntValue) ValueReader.parse(storedActiveVersionBytes, null)).value();
            }
            if (targetVersionIntVal.value() > storedActiveVersion) {
               this.context.recordStore.versions.discard(namespaceStr);
               this.context.recordStore.save(namespaceStr, "activestoreversion", targetVersionIntVal);
            }
         }
         
         IntValue resourceStatusIntVal = (IntValue) headerData.get("resourcestatus");
         
         // Each descriptor item is [resource name, status]; statuses 1 and 3 delete that resource
         // from the namespace store, and other statuses keep it.
         if ((resourceStatusIntVal != null) && (resourceStatusIntVal.value() == 1)) {
            ValueList descriptor = (ValueList)headerData.get("resourcedescriptor");
            for (int i = 0; i < descriptor.size(); i++) {
               ValueList resourceData = (ValueList)descriptor.get(i);
               StringValue resourceName = (StringValue)resourceData.get(0);
               int resourceStatus = ((IntValue)resourceData.get(1)).value();
               switch (resourceStatus) {
                  case 1:
                  case 3:
                     this.context.recordStore.removeEntry(namespaceStr, resourceName.toString());
                     break;
               }
            } 
         }

         // The settings map at item 1 builds the new entry, which is stored and saved.
         recordToStore = this.buildEntry(namespaceStr, (ValueMap)recordList.get(1));
         try {
            recordToStore.get(6).toString();
         } catch (Throwable e){
         }
      } else {
         setUserStatus(namespaceStr, 0, true);
      }
   }
   
   /**
    * Saves the code bytes as "code" in the namespace's own store, then builds and stores the entry
    * from the settings map. The cast throws if the parsed data is not a list.
    */
   public final ValueList parseUpdate(String namespaceStr, byte[] data) {
      ValueList map;
      ValueList codeEntry;

      map = (ValueList)ValueReader.parse(data, null);

      // the code and its settings come either directly or wrapped as the second element
      if (map.get(0) instanceof BytesValue) {
         codeEntry = map;
      } else {
         codeEntry = (ValueList)map.get(1);
      }
      BytesValue mobiletCode = (BytesValue)codeEntry.get(0);
      ValueMap eventMap = (ValueMap)codeEntry.get(1);
      
      this.context.recordStore.save(namespaceStr, "code", mobiletCode.getBytes());
      
      return this.buildEntry(namespaceStr, eventMap);
   }
   
   /**
    * Builds [show_icon, ns, 0, ns, rootflag or 1, ns, version or "-1", status 0, extra_data or
    * empty map, service_url, secure_url]; a missing show_icon leaves item 0 null.
    */
   private ValueList buildEntry(String namespaceStr, ValueMap easEventMap) {
      ValueList recordToStore = new ValueList();
      BytesValue iconBytes  = (BytesValue)easEventMap.find("icon");
      IntValue iconMode  = (IntValue)easEventMap.find("show_icon");
      // The icon is saved when show_icon is absent or 1; any other value skips it, though the
      // value still goes into item 0.
      if ((iconMode == null) || (iconMode.value() == 1)) {
         if (iconBytes != null) {
            this.context.recordStore.save(MobiletManager.startupName, namespaceStr, iconBytes.getBytes());
         }
      }

      easEventMap.find("namespace");
      
      IntValue remove  = (IntValue)easEventMap.find("rootflag");

      if (remove == null) {
         remove = new IntValue(1);
      }
      
      recordToStore.add(iconMode);
      recordToStore.add(new StringValue(namespaceStr));
      recordToStore.add(new IntValue(0));
      recordToStore.add(new StringValue(namespaceStr));
      recordToStore.add(remove);
      recordToStore.add(new StringValue(namespaceStr));
      
      StringValue mobiletVersion  = (StringValue)easEventMap.get("version");
      
      if (mobiletVersion == null) {
         mobiletVersion = new StringValue("-1");
      }

      recordToStore.add(mobiletVersion);
      recordToStore.add(new IntValue(0));
      
      ValueMap extraData  = (ValueMap)easEventMap.find("extra_data");
      
      if (extraData == null) {
         extraData = new ValueMap();
      }
      
      recordToStore.add(extraData);
      recordToStore.add((StringValue)easEventMap.find("service_url"));
      recordToStore.add((StringValue)easEventMap.find("secure_url"));

      ValueList keys = easEventMap.keys();
      easEventMap.find("styles");
      easEventMap.find("name");
      
      // Every key of the settings map is also copied into the namespace's store: byte values as
      // raw bytes, all others as values, so icon bytes land there too.
      for (int i = 0; i < keys.size(); i++) {
         String key = ((StringValue)keys.get(i)).toString();
         ValueReader item = easEventMap.get(key);
         if (item instanceof BytesValue) {
            this.context.recordStore.save(namespaceStr, key, ((BytesValue)item).getBytes());
         } else {
            this.context.recordStore.save(namespaceStr, key, item);
         }
      }

      // Saved before returning, so callers receive an entry that is already persisted.
      this.storeUserEntry(namespaceStr, recordToStore, true);

      return recordToStore;
   }

   /**
    * Tries a class named in /MobiletMapping.txt first, then the factory; if neither gives a screen
    * it returns without registering anything.
    */
   private synchronized void initMobilet(String namespace, ValueReader data) {
      this.context.profiler.record((Object) null, namespace, 15, 1, 0);
      AppScreen mobilet = null;

      InputStream is = this.getClass().getResourceAsStream("/MobiletMapping.txt");

      if (is != null) {
         try {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            int dataSize = buffer.length;
            
            int lineIdx = 0;
            int bytesSize = 0;
            int cursorPos = 0;
            
            // each line maps a mobilet name to a class name: name=className
            for (bytesSize = 0, cursorPos = lineIdx; lineIdx < dataSize; cursorPos = lineIdx) {
               lineIdx = cursorPos;
               bytesSize = 0;

               while (lineIdx < dataSize && buffer[lineIdx] != 10) {
                  lineIdx += 1;
                  bytesSize += 1;
               }
               if (lineIdx < dataSize) {
                  lineIdx += 1;
               }
               
               String line = new String(buffer, cursorPos, bytesSize);
               if (lineIdx < cursorPos) {
                  lineIdx = cursorPos;
               }
               
               String key = (line.substring(0, line.indexOf("=")).trim());
               String className = (line.substring(line.indexOf("=") + 1, line.length()).trim());

               if (key.equals(namespace)) {
                  // The class must have a public no-argument constructor and be an AppScreen;
                  // otherwise the exception ends the scan and the factory is tried.
                  mobilet = (AppScreen)Class.forName(className).newInstance();
                  break;
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      if (mobilet == null) {
         mobilet = mobiletFactory.createScreen(namespace);
         if (mobilet == null) {
            return;
         }
      }

      // Only the startup name sets mainMobilet here; registerMobilet may also set it from the
      // factory's main name.
      if (namespace.equals(MobiletManager.startupName)) {
         this.mainMobilet = mobilet;
      }

      // Registering first makes this screen current before init runs; attach follows init.
      this.registerMobilet(mobilet, namespace);
      mobilet.init(namespace, (String)null, data, this.context, false, false);
      this.attachMobilet(mobilet);
      this.context.profiler.record((Object) null, namespace, 15, 2, 0);
   }

   /**
    * Expects [list of byte values, entry list whose item 1 is a map]. Each byte value is put into
    * that map under its own key(), overwriting equal keys, and the inner list is returned.
    */
   public static ValueList mergeMappings(ValueList data) {
      ValueList arrayList = (ValueList) data.get(0);
      ValueList retVal = (ValueList) data.get(1);

      ValueMap storeCode = (ValueMap) retVal.get(1);

      for (int i = 0; i < arrayList.size(); i++) {
         BytesValue scriptBytes = (BytesValue) arrayList.get(i);
         storeCode.put(scriptBytes.key().toString(), arrayList.get(i));
      }

      return retVal;
   }
   
   /**
    * Reloads once new code has arrived; parameters stashed by openMobilet for this name are used
    * once and removed. Item 5 of the rebuilt entry, the namespace, serves as the main script name.
    */
   public final void updateMobilet(String namespace, byte[] data) {
      ValueReader reader = null;
      ValueList updateData = this.parseUpdate(namespace, data);
      if ((this.pendingData != null) && (this.pendingData.containsKey(namespace))) {
         reader = (ValueReader)this.pendingData.remove(namespace);
      }
      this.tryLoadMobilet(namespace, ((StringValue)updateData.get(5)).toString(), reader, false);
   }

   /**
    * tryLoadMobilet reports a null result as 1.
    */
   protected abstract AppScreen createMobilet(String namespace, String rootPath);

   /**
    * When the hold screen is current and is not main, the new screen goes under the hold screen's
    * parent instead of inside the hold screen; otherwise it goes under the current screen.
    */
   private void registerMobilet(AppScreen mobilet, String namespace) {
      AppScreen parentMobilet = null;
      if ((this.currentMobilet == this.holdMobilet) && (this.holdMobilet != this.mainMobilet)) {
         parentMobilet = this.holdMobilet.getParent();
      } else {
         parentMobilet = this.currentMobilet;
      }

      mobilet.setParent(parentMobilet);
      if (parentMobilet != null) {
         parentMobilet.addChild(mobilet);
      }

      // The new screen becomes current at once, before init or start runs.
      this.mobiletsByName.put(namespace, mobilet);
      this.mobilets.addElement(mobilet);
      this.currentMobilet = mobilet;
      this.context.profiler.record((Object) null, namespace, 16, 1, 0);
      
      // Names matching the factory's hold or main names become root screens; they were already
      // added as a child above, and only their parent link is cleared.
      if ((this.mobiletFactory.holdName != null) && (namespace.compareTo(this.mobiletFactory.holdName) == 0)) {
         this.holdMobilet = mobilet;
         mobilet.setParent((AppScreen) null);
      }
      
      if ((this.mobiletFactory.mainName != null) && (namespace.compareTo(this.mobiletFactory.mainName) == 0)) {
         this.mainMobilet = mobilet;
         mobilet.setParent((AppScreen) null);
      }
      
      this.context.profiler.record((Object) null, namespace, 16, 2, 0);
      // Status 1 is held in memory only and reaches the store on the next save.
      this.setUserStatus(namespace, 1, false);
   }

   /**
    * When the main screen attaches and an exit screen is named, that screen is unloaded first; the
    * factory's root screen is then added as a child of each attached screen.
    */
   private void attachMobilet(AppScreen mobilet) {
      if ((this.mobiletFactory.exitName != null)
            && (mobilet == this.mainMobilet)) {
         this.unloadMobilet(this.mobiletFactory.exitName);
      }
      mobilet.addChild(this.mobiletFactory.rootScreen);
   }

   /**
    * Returns 0 on success, 1 when no screen could be made or start failed, and 2 when the
    * namespace is already loaded. A failed start unloads the half-registered screen, which also
    * moves current up the parent chain.
    */
   private synchronized int tryLoadMobilet(String namespace, String mainScript, ValueReader data, boolean fromAppServer) {
      AppScreen mobilet = null;
      int resultCode = 0;

      this.context.profiler.record((Object) null, namespace, 14, 1, 0);

      if (this.mobiletsByName.containsKey(namespace)) {
         resultCode = 2;
      } else if ((mobilet = this.createMobilet(namespace, mainScript)) != null) {
         try {
            this.registerMobilet(mobilet, namespace);
            mobilet.startWith(data, false, mobilet);
            this.attachMobilet(mobilet);
         } catch (Throwable e) {
            this.context.logMessage("LoadMobilet:" + namespace);
            this.context.logError(e, 1);
            this.unloadMobilet(namespace);
            resultCode = 1;
         }
      } else {
         resultCode = 1;
      }

      this.context.profiler.record((Object) null, namespace, 14, 2, 0);
      return resultCode;
   }

   /**
    * The current screen's model, config and name are passed on only while transitionState is 0;
    * calls made during a transition pass nulls and an empty name. The hold screen then becomes
    * current, with the old current screen as its parent.
    */
   public final void enterState(ScreenState state, PageView oldView, boolean isVisible, boolean alwaysRedirected) {
      PageModel lastModel = null;
      PageConfig config = null;
      String parentName = "";
      if ((this.currentMobilet != null) && (transitionState == 0)) {
         if (this.currentMobilet.page.getView() != null) {
            lastModel = this.currentMobilet.page.getView().getModel();
         }
         config = this.currentMobilet.page.getConfig();
         parentName = this.currentMobilet.pageName;
      }
      
      try {
         this.holdMobilet.enterScreen(oldView, lastModel, config, parentName, state);
         this.holdMobilet.start(isVisible, alwaysRedirected);
         this.pendingState = state;
      } catch (Throwable e) {
         e.printStackTrace();
      }
      
      // These steps run even when entering fails, so the hold screen is current and the state is 1
      // either way.
      this.holdMobilet.setParent(this.currentMobilet);
      this.currentMobilet = this.holdMobilet;
      transitionState = 1;
   }

   /**
    * With allowReturn, only a matching id exits the hold screen and sets state 2. Without it,
    * state 1 keeps the hold screen current. Otherwise, if the hold screen has a parent and is
    * current, that parent is restored, refreshed and activated, and the state resets to 0.
    */
   public final void leaveState(int id, boolean allowReturn) {
      if (allowReturn) {
         try {
            if ((this.pendingState != null) && this.pendingState.getId() == id) {
               this.holdMobilet.exit(id);
               this.pendingState = null;
               transitionState = 2;
            }
         } catch (Throwable t) {
            t.printStackTrace();
         }
      } else if (transitionState == 1) {
         this.currentMobilet = this.holdMobilet;
      } else if (this.holdMobilet.getParent() != null) {
         if (this.currentMobilet == this.holdMobilet) {
            this.currentMobilet = this.holdMobilet.getParent();
            this.currentMobilet.refresh();
            this.currentMobilet.activate();
         }
         transitionState = 0;
         this.holdMobilet.setParent((AppScreen) null);
      }
   }

   /**
    * Unknown names do nothing. Scheduled tasks and the listener for the name are dropped before
    * destroy runs.
    */
   public final void unloadMobilet(String namespaceStr) {
      AppScreen mobilet = null;

      if ((mobilet = (AppScreen)this.mobiletsByName.get(namespaceStr)) != null) {
         if (namespaceStr != null) {
            this.context.scheduler.cancel(namespaceStr);
            this.context.listeners.setListener(namespaceStr, null);
         }
         if (mobilet != null) {
            mobilet.destroy();
         }
         this.mobiletsByName.remove(namespaceStr);

         // Walks backwards so removeElementAt does not skip the next element; children of the
         // removed screen move under the main screen.
         for (int i = this.mobilets.size() - 1; i >= 0; i--) {
            AppScreen p = (AppScreen)this.mobilets.elementAt(i);
            if (p.pageName.compareTo(namespaceStr) == 0) {
               this.mobilets.removeElementAt(i);
            } else if (p.getParent() == mobilet) {
               p.setParent(this.mainMobilet);
            }
         }

         // Status 0 is held in memory only.
         setUserStatus(namespaceStr, 0, false);
         MobiletEvents.instance.onUnload(true, namespaceStr);
         
         AppScreen p = mobilet.getParent();
         if (p != null) {
            p.removeChild(mobilet);
         }

         // If the removed screen was current, the nearest open ancestor takes over; if there is
         // none, home is shown with no current screen. Otherwise AppScreen.currentName is set from
         // the current screen.
         if (mobilet == this.currentMobilet) {
            if (!this.activateNext(mobilet)) {
               this.currentMobilet = null;
               this.context.showHome();
            }
         } else if (this.currentMobilet != null) {
            AppScreen.currentName = this.currentMobilet.pageName;
         }
      }
   }

   /**
    * DebugMonitor and updatemanager are built directly by initMobilet, skipping the load path and
    * any code request.
    */
   public final synchronized void openMobilet(String mobiletName, String mobiletFullName, ValueReader callParameterList, boolean shouldCheck, String version, boolean forceUpdate, boolean specifiedVersion) {
      String url = null;
      
      if (mobiletName.equals("DebugMonitor") || mobiletName.equals("updatemanager")) {
         this.initMobilet(mobiletName, callParameterList);
         return;
      }

      // Without a full name, the plain name is used until a main screen exists; after that
      // AppScreen.qualifiedName builds it.
      if (mobiletFullName == null) {
         url = mobiletName;
         if (this.mainMobilet != null) {
            url = AppScreen.qualifiedName(mobiletName);
         }
         mobiletFullName = url;
      }
      
      // Only a result of 1 with shouldCheck asks the current screen to request code; parameters go
      // into pendingData so that updateMobilet can pass them on once the code arrives. forceUpdate
      // is passed as the fromAppServer flag.
      if (this.tryLoadMobilet(mobiletName, mobiletFullName, callParameterList, forceUpdate) == 1 && shouldCheck) {
         if (callParameterList != null) {
            if (this.pendingData == null) {
               this.pendingData = new Hashtable();
            }
            this.pendingData.put(mobiletName, callParameterList);
         }
         this.currentMobilet.requestGprsCode(mobiletName, version, specifiedVersion);
      }
      this.context.profiler.record((Object) null, mobiletName, 14, 2, 0);
   }

   /**
    * The hold screen comes from the factory or is created as "holdscreen", and is put only into
    * mobiletsByName. With autoStart the startup screen goes through openMobilet and may request
    * code; otherwise initMobilet builds it directly.
    */
   public final void startup() {
      if (this.mobiletFactory.holdScreen != null) {
         this.holdMobilet = this.mobiletFactory.holdScreen;
      } else {
         this.holdMobilet = this.mobiletFactory.createScreen("holdscreen");
      }
      
      if (this.holdMobilet != null) {
         if (this.holdMobilet != null) {
            this.holdMobilet.init("holdscreen", "", null, this.context, false, false);
         }
         this.mobiletsByName.put("holdscreen", this.holdMobilet);
      }

      if (this.mobiletFactory.autoStart) {
         this.openMobilet(MobiletManager.startupName, MobiletManager.startupName, null, true, "", true, false);
      } else {
         this.initMobilet(MobiletManager.startupName, (ValueReader) null);
      }
   }

   /**
    * Opens without parameters and without shouldCheck, so a failed load does not request code.
    */
   public final synchronized void openMobiletWithText(String namespace, String targetMobiletVersion) {
      this.openMobilet(namespace, null, null, false, targetMobiletVersion, true, true);
   }

   /**
    * Walks up from the given screen's parent, skipping ancestors whose stored status is 4; an
    * ancestor with no entry counts as -1 and is chosen. Example: child, then A with status 4, then
    * B with status 1 makes B current. Returns false when no ancestor remains, leaving
    * currentMobilet unchanged.
    */
   private boolean activateNext(AppScreen deactivatingMobilet) {
      while ((deactivatingMobilet = deactivatingMobilet.getParent()) != null) {
         int deactivatedMobiletStatus = -1;
         IntValue storedMobiletUserInfo = (IntValue) getUserValue(deactivatingMobilet.pageName, 7);
         
         if (storedMobiletUserInfo != null) {
            deactivatedMobiletStatus = storedMobiletUserInfo.value();
         }
         
         if (deactivatedMobiletStatus != 4) {
            break;
         }
      }

      if (deactivatingMobilet != null) {
         this.currentMobilet = deactivatingMobilet;
         this.setUserStatus(this.currentMobilet.pageName, 1, false);
         this.currentMobilet.setTarget(this.currentMobilet.page);
         this.currentMobilet.refresh();
         
         return true;
      }
      return false;
   }

   /**
    * Works whether or not the screen is loaded: removes its item from the startup store, deletes
    * its namespace store, then drops its user entry.
    */
   public final synchronized void removeMobilet(String namespace) {
      if (this.mobiletsByName.containsKey(namespace)) {
         this.unloadMobilet(namespace);
      }
      this.context.recordStore.removeEntry(MobiletManager.startupName, namespace);
      this.context.recordStore.deleteStore(namespace);
      this.removeUserEntry(namespace);
   }

   /**
    * "-1" is the same placeholder the entry builders write when no version is known.
    */
   public final String getStoredVersion(String namespaceStr) {
      StringValue storedVersionStr = (StringValue)getUserValue(namespaceStr, 6);
      if (storedVersionStr == null) {
         return "-1";
      } else {
         return storedVersionStr.toString();
      }
   }

   /**
    * Marks a loaded, non-main screen closed with status 4 without unloading it; if it was current,
    * the nearest open ancestor becomes current. Returns false for unknown names and for the main
    * screen.
    */
   public final boolean closeMobilet(String namespaceStr) {
      AppScreen mobilet = null;
      
      if ((mobilet = (AppScreen)this.mobiletsByName.get(namespaceStr)) != null) {
         if (mobilet != this.mainMobilet) {
            this.setUserStatus(mobilet.pageName, 4, false);
            if (mobilet == this.currentMobilet) {
               this.activateNext(this.currentMobilet);
            }
            return true;
         }
         return false;
      }
      return false;
   }
}

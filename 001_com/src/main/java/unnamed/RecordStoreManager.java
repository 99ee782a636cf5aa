package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import com.weltalin.mitr.j2me.core.MobiletManager;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

/**
  * This class controls access to the data storage.  It provides methods
  * for reading, writing and deleting data on the device.  Each store name
  * has a control store and a data store; replaced records are kept in a
  * shared SWAP store, which is trimmed when a write finds the storage full.
  *
  */
public final class RecordStoreManager implements NetworkBridge {
  /**
    * When false, the constructor loads the control stores of all
    * existing stores
    */
  private boolean scanPending = true;

  private Hashtable controlStores = new Hashtable(),
      dataStores = new Hashtable();

private int storeCount,activeAdds,archiveAdds,deleteCount, readCount, activeReads, archiveReads;
private MobiletManager callback;

  /**
    * Main Class Constructor
    */
  public RecordStoreManager() {
    // scanPending starts true and is never changed, so this branch never runs and the maps start
    // empty; existing stores are opened lazily by getStore.
    if(!scanPending) {
      loadExistingStores();
    } //end if load existing stores

    // init counters
    storeCount = controlStores.size();
    activeAdds = 0;
    archiveAdds = 0;
    deleteCount = 0;
    readCount = 0;
    activeReads = 0;
    archiveReads = 0;
  } // end Constructor


  /**
   * These limits live in static fields of RecordStorage, so they apply to every store in the
   * process, not just this manager.
   */
  public final void setPollIntervals(int maxStoreBytes, int maxChunkBytes){
    RecordStorage.MAX_STORE_BYTES = maxStoreBytes;
    RecordStorage.maxChunkBytes = maxChunkBytes;
  }

public final void setAppInfo(MobiletManager callback){
  this.callback = callback;
}


public final void start() {
	
}


public final ItemList getStatus() {
    ItemList av = new ItemList();
    av.add(new StringValue("Status - of store usage"));
    av.add(new StringValue("             # of stores =" + storeCount));
    av.add(new StringValue("   # of active additions =" + activeAdds));
    av.add(new StringValue("   # of archive addtions =" + archiveAdds));
    av.add(new StringValue("          # of deletions =" + deleteCount));
    av.add(new StringValue("              # of reads =" + readCount));
    av.add(new StringValue("       # of active reads =" + activeReads));
    av.add(new StringValue("      # of archive reads =" + archiveReads));
    return av;
} // end stoarge status

  /**
    * Method loadExisitingStores is used to load all the control stores
    * of all previous created stores.
    */
  private void loadExistingStores() {
    Hashtable allStores = new Hashtable();

    try {
      String rmsName[] = RecordStore.listRecordStores();

      for (int i = 0; i < rmsName.length; i++) {
        // Store names are expected to be "<base>_<suffix>"; a name without '_' makes lastIndexOf
        // return -1 and substring throw, which aborts the whole scan.
        if (!rmsName[i].endsWith("lOgStOrE")) {
          String baseName = rmsName[i].substring
              (0, rmsName[i].lastIndexOf('_'));
          // The map only removes duplicates: the control and data stores of one base name both
          // reduce to a single entry.
          allStores.put(baseName, baseName);
        }
      }  // end for
      // load control stores for each existing store
      for (Enumeration e = allStores.keys();
           e.hasMoreElements(); ) {
        String storeName = (String) e.nextElement();
        // load control store for store
        getStore(storeName, 1);
        getStore(storeName, 2);
      }  // end for loop
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  } // end loadExisitingStores


  /**
    * Method getStore is used to provide a reference to a record store.
    * Option 1 selects the control store, any other option the data store.
    * @return RecordStorage A reference a RecordStorage object.
    */
  private RecordStorage getStore(String storeName, int option) {
    Hashtable targetStore = null;

    RecordStorage store = null;


    switch (option) {
      case 1:
        targetStore = controlStores;
        break;
      default:
        targetStore = dataStores;
        break;
    } // end switch

    // Stores are created on first request and cached, so each name and kind maps to exactly one
    // KeyedRecordStorage.
    if ( (store = (RecordStorage) targetStore.get(storeName)) == null) {

      switch(option){
        case 1:
          store = new KeyedRecordStorage(storeName, "CONTROL");
          break;
        default:
          store = new KeyedRecordStorage(storeName, "DATA");
          break;
      } // end switch

      targetStore.put(storeName, store);
    } // end if store does not exit

    return store;
  } // end getStroe




  /**
    * Method put is used to add a record to the control store of a
    * specified store.
    *
    * @param storeName The name of the RecordStore
    * @param key The name of the index used to read the content.
    * @param buf A byte array to be stored.
    * @return int The result code of the write.
    */
  public final synchronized int put
      (String storeName, String key, byte[] buf) {
    return writeRecord(storeName, key, buf, 0, buf.length, 1);
  } // end add record


  /**
    * Method putPartial is used to add a record to the data store of a
    * specified store.
    *
    * @param storeName The name of the RecordStore
    * @param key The name of the index used to read the content.
    * @param buf A byte array to be stored.
    * @return int The result code of the write.
    */
  public final synchronized int putPartial
      (String storeName, String key,
       byte[] buf, int offset, int length) {
    return writeRecord(storeName, key, buf, offset, length, 2);
  } // end add record


  /**
    * Reads the version string of a store, asking the callback when one
    * has been set.
    */
  public final String getVersion(String storeName) {
    // A callback, once set, fully replaces the stored "version" record; the local store is not
    // consulted at all.
    if (callback != null) {
      return callback.getVersion(storeName);
    } else  {
      String value = "";

      byte[] bytes;
      // The version is looked up under the key "version" in the control store; if it is absent the
      // result is the empty string.
      if ( (bytes = (byte[])getStore(storeName, 1).read("version")) != null) {
        value = ( (StringValue) Node.fromBytes(bytes, null)).toString();

      } // end if

      return value;
    }
  }


  public final synchronized int putSwap
      (String storeName, String key,
       byte[] bytes, int offset, int length) {
    String newId = key;
    // get version number
    String version = getVersion(storeName);
    // SWAP keys combine store name, version and key, e.g. store "news", version "3", key "a" gives
    // "news##SWAP##3##SWAP##a"; get and delete build the same form, so all three must
    // stay in step.
    newId = storeName + "##SWAP##" + version + "##SWAP##" +  newId;

    // Replaced records always go to the data side of the shared "SWAP" store, never into the named
    // store itself.
    return writeRecord("SWAP", newId, bytes, offset, length, 2);

  } // end replace record

   /**
    * Method get is used to read a record from a specified store.
    * The control store is searched first, then the data store and then
    * the SWAP store.
    *
    * @param storeName The name of the RecordStore to be used.
    * @param key The name of an indexed string used to read the desired record.
    * @return A byte array of a record.
    */
  public final synchronized byte[] get(String storeName, String key) {
    return (byte[]) lookupRecord(storeName, key);
  } // end read record



/**
 * Option 1 writes to the control store and any other value to the data store. The return value is
 * the code from the write, or 0 if an exception was thrown.
 */
private int writeRecord(String storeName,String id,byte[] buffer, int offset, int length, int option) {
    int error = 0;

    try {
      // write record, from offset on
      if (offset != 0) {
        byte[] slice = new byte[length];
        System.arraycopy(buffer, offset, slice, 0, length);
        buffer = slice;
      }
      RecordStorage targetStore = getStore(storeName, option);
      error = targetStore.write(id, buffer, length);


      // if(store exceeded max store size, -900) try to remove swap space and try again
      while (error == -900) {

        int trimmed = getStore("SWAP", 2).trim();

        // if(no space removed) delete swap store
        if (trimmed == -1) {
          deleteNamespace("SWAP");
        } // end if

        // try again
        if(trimmed != -1) {
          error = targetStore.write(id,buffer,length);
        } // end try again

        else {
          break;
        } // end for loop when exceeding storage space
      } // end an attempt of removing every swap chunk in SWAP

      // These counters go up even when the write failed.
      if (option == 1) {
        activeAdds++;
      } // end if in active database
      else {
        archiveAdds++;
      } // end else in archive database
    } // end try

    catch (Exception e) {
      e.printStackTrace();
    } // end catch

    return error;
  } // end  wrietRecord


private Object lookupRecord
      (String storeName, String id) {

    Object bytes = null;
    try {
      // read record
      RecordStorage targetStore = getStore(storeName, 1);
      if( (bytes = targetStore.read(id)) != null) {
        activeReads++;
      } else {
        targetStore = getStore(storeName, 2);
        if ( (bytes = targetStore.read(id)) != null) {
          archiveReads++;
        } else {
          // The SWAP lookup needs the versioned key, so a change of version hides records replaced
          // under the old version.
          targetStore = getStore("SWAP", 2);
        String version = getVersion(storeName);
        id = storeName + "##SWAP##" + version + "##SWAP##" +  id;
          bytes = targetStore.read(id);
        }
      } // end if in active or archive database
      // Counts every lookup, found or not.
      readCount++;
    } // end try
    catch (Exception e) {
      e.printStackTrace();
    }

    return bytes;
  } // end  lookupRecord

  /**
    * Method clearNamespace is used delete all from a specified store.
    * @param storeName This is the name of the RecordStore to delete from.
    */
  public final void clearNamespace(String storeName) {
    try {
      RecordStorage targetStore =
          getStore(storeName, 1);
      targetStore.deleteAll();
    } // end try
    catch (Exception e) {
      e.printStackTrace();
    }
  } // end clearNamespace

  /**
    * Method deleteNamespace is used delete all from a specified store.
    * @param storeName This is the name of the RecordStore to delete from.
    */
  public final  synchronized void deleteNamespace(String storeName) {
    try {
      RecordStorage targetStore =
          getStore(storeName,  2);
      // The data store is cleared before the control store; an exception partway leaves the
      // control store and its map entry in place.
      targetStore.deleteAll();
      dataStores.remove(storeName);

      targetStore =
          getStore(storeName,  1);
      targetStore.deleteAll();

      controlStores.remove(storeName);
      storeCount--;
    } // end try
    catch (Exception e) {
      e.printStackTrace();
    }
  } // end deleteNamespace


  /**
    * Method delete is used delete a record from a specified store.
    * @param storeName This is the name of the RecordStore to delete from.
    * @param key The name of an indexed string used to delete the desired record.
    */
  public final synchronized void delete(String storeName, String key) {
    try {
      RecordStorage targetStore =
          getStore(storeName,  1);
      // Non-zero means not removed; the search then moves to the data store and finally to the
      // versioned SWAP key, and deleteCount rises only on a successful removal.
      int errorCode = targetStore.remove(key);

      // in elmnt was not found in active store
      // also try removing from archive
      if (errorCode != 0) {
        targetStore = getStore(storeName,  2);
        errorCode = targetStore.remove(key);

        // if element not found in archive
        // also try to remove from SWAP
        if (errorCode != 0) {
          targetStore = getStore("SWAP",  2);
          String version = getVersion(storeName);
          errorCode = targetStore.remove(storeName + "##SWAP##" + version + "##SWAP##" +  key);

          // if element removed from SWAP
          if (errorCode == 0) {
            deleteCount++;
          } // end if removed from SWAP
        } // end if not found in archive
        else {
          deleteCount++;
        } // end else found in archive
      } // end if not found in active
      else {
        deleteCount++;
      } // end else found in active

    } // end try
    catch (Exception e) {}
  } // end delete

  /**
    * metod deleteAll deletes all stores
    */
  public final void clearAll() {
    // delete all of the stores
    String rmsName[] = RecordStore.listRecordStores();

    // no list is returned when there are no record stores
    if (rmsName != null) {
      for (int i = 0; i < rmsName.length; i++) {

        try {
          RecordStore.deleteRecordStore(rmsName[i]);
        } // end try
        catch (Exception e) {}
      }  // end for loop
    }



    // The caches are emptied after the on-device stores are gone so later getStore calls create
    // fresh objects.
    controlStores.clear();
    dataStores.clear();

  } // end deleteAll

  public final void shutdown() {}

  public final ItemList getPendingSaves() {
    throw new RuntimeException("Operation not supported");
  }

  public final ItemList getPendingSwaps() {
    throw new RuntimeException("Operation not supported");
  }

  public final void setVerbose(boolean flag) {}

} // end class

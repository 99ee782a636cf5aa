/*
 * Base for storage that spreads data over RMS record stores named keyPrefix_N. It tracks one open
 * store at a time in store, with storeName and storeNumber naming it. openStore and closeStore
 * manage that handle, and listStores finds existing stores and sets storeNumber to the highest
 * suffix. Subclasses implement the keyed read, write, remove and trim operations.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class RecordStorage {
	/**
	 * Byte limit per store, and below it the largest chunk written per record, shared by all
	 * subclasses.
	 */
	public static int MAX_STORE_BYTES = 150000;
	public static int maxChunkBytes = 1000;
	public final String keyPrefix; //each Storage (child) object must create a prefix
	protected String storeName; //to distinguish its stores from others'
	protected int storeNumber; //and this number is an identifier of an individual store of type keyPrefix
	protected RecordStore store = null;
	
	public RecordStorage(String keyPrefix) {
		this.keyPrefix = keyPrefix;
	}
	
	/**
	 * Opens storeName only when no store is open. With create false, a failure still returns 0 and
	 * leaves store null, so callers check store themselves.
	 */
	protected final int openStore(boolean create) {
		int status = 0;
		try {
			if(store == null) store = RecordStore.openRecordStore(storeName, create);
		} catch(Exception e) {
			if(create) { //failures are only reported when the store is to be created
				status = -100;
				e.printStackTrace();
			}
		}
		return status;
	}
	
	/**
	 * store is cleared even when closing fails, so the next openStore opens afresh.
	 */
	protected final int closeStore() {
		int status = 0; 
		try {
			if(store != null) store.closeRecordStore();
		} catch(Exception e) {
			status = -300;
			e.printStackTrace();
		}
		store = null;
		return status;
	}
	
	/**
	 * Points storeNumber and storeName back at the first store, keyPrefix + "_0".
	 */
	protected final void resetCursor() {
		storeNumber = 0;
		storeName = keyPrefix + "_" + storeNumber;
	}
	
	/**
	 * Exchange sort on the number after the last '_', so "p_10" follows "p_2" even though it comes
	 * first as text.
	 */
	private static void sortByIndex(Vector storeNamesVector) {
		try {
			int size = storeNamesVector.size();  
			for(int i=0; i<size; i++) {
				for(int j=i+1; j<size; j++) {
					String smaller = (String)storeNamesVector.elementAt(i);
					String greater = (String)storeNamesVector.elementAt(j); 
					int k = Integer.parseInt(smaller.substring(smaller.lastIndexOf('_')+1, smaller.length()));
					int l = Integer.parseInt(greater.substring(greater.lastIndexOf('_')+1, greater.length()));
					if(k>l) {
						storeNamesVector.setElementAt(greater, i);
						storeNamesVector.setElementAt(smaller, j);
					}
				}
			}
		} catch(NumberFormatException nfe) {} //a name without a numeric suffix stops the sorting
	}
	
	protected final Vector listStores(boolean sortedInscIndex) {
		Vector storeNamesVector = new Vector();
		String[] stores = RecordStore.listRecordStores();
		int max;
		int min = max = 0;
		for(int i=0; stores!=null&&i<stores.length; i++) {
			if(!stores[i].startsWith(keyPrefix)) continue;
			try {
				// A suffix that doesn't parse keeps the previous min, so it can't lower max.
				min = Integer.parseInt(stores[i].substring(stores[i].lastIndexOf('_')+1, stores[i].length()));
			} catch(NumberFormatException e) {}
			max = min>max? min:max;
			storeNamesVector.addElement(stores[i]);
		}
		storeNumber = max;
		if(sortedInscIndex) sortByIndex(storeNamesVector);
		// With no matching store, keyPrefix_0 is returned even though it may not exist.
		if(storeNamesVector.size()==0) storeNamesVector.addElement(new String(keyPrefix+"_0"));
		return storeNamesVector;
	}
	
	/**
	 * Deletes every store whose name starts with keyPrefix; stores already gone are skipped, and
	 * other errors give -1.
	 */
	public int deleteAll() {
		int status = 0;
		try {
			Vector v = listStores(false);
			for(int i=0; i<v.size(); i++) try {
				RecordStore.deleteRecordStore((String)v.elementAt(i));
			} catch(RecordStoreNotFoundException rsnfe) {}
		} catch(Exception e) {
			status = -1;
			e.printStackTrace();
		}
		return status;
	}
	
	public abstract int remove(String key);
	protected abstract Object read(String key);
	protected abstract int write(String key, byte[] data, int dataLen);
	public abstract int trim();
}

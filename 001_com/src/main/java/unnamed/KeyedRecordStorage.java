/*
 * Stores byte arrays under string keys across numbered RMS record stores named keyPrefix_N,
 * splitting each value into chunks of at most maxChunkBytes. A separate keyPrefix_MAP store keeps
 * one record per key listing where its chunks went. The constructor loads these records into the
 * in-memory index that read, write and remove consult. PendingRequest serves as a chunk locator:
 * requestId holds the store number and priority the record id. write replaces an existing key by
 * removing it first, and trim frees space by deleting whole stores, lowest numbers first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class KeyedRecordStorage extends RecordStorage {
	
	private Hashtable index = null; //maps keys to RecordEntry
	
	public KeyedRecordStorage(String prefix, String key) {
		super(prefix+"_"+key); 
		// storeNumber is still 0 here, so writing starts in keyPrefix_0.
		super.storeName = keyPrefix + "_" + storeNumber;
		loadMap();
	}
	
	/**
	 * A missing map store or a read error leaves the index empty or partly filled; records that
	 * fail to decode are skipped.
	 */
	private void loadMap() {
		index = new Hashtable();
		RecordEnumeration re;
		RecordStore recordStore;
		try {
			recordStore = RecordStore.openRecordStore(keyPrefix+"_MAP", false);
			try {
				re = recordStore.enumerateRecords(null, null, true);
				while(re.hasNextElement()) {
					byte[] data = re.nextRecord();
					RecordEntry rre;
					if((rre=decodeEntry(data)) != null) index.put(rre.key, rre);
				}
			} finally {
				recordStore.closeRecordStore();
			}
		} catch(RecordStoreNotFoundException rsnfe) {
			return;
		} catch(Exception e) {
			return;
		}
	}
	
	/**
	 * Record layout: int map record id, UTF key, int chunk count, then per chunk an int store
	 * number and an int record id. Any read error yields null.
	 */
	private static RecordEntry decodeEntry(byte[] data) {
		RecordEntry rre;
		try {
			rre = new RecordEntry();
			DataInputStream dist = new DataInputStream(new ByteArrayInputStream(data));
			rre.id = dist.readInt();
			rre.key = dist.readUTF();
			int parts = dist.readInt();
			rre.parts = new PendingRequest[parts];
			for(int i=0; i<parts; i++) {
				rre.parts[i] = new PendingRequest(); 
				rre.parts[i].requestId = dist.readInt();
				rre.parts[i].priority = dist.readInt();
			}
		} catch(Exception e) {
			return null;
		}
		return rre;
	}
		
	private static byte[] encodeEntry(RecordEntry request) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dost = new DataOutputStream(baos);
		try {
			dost.writeInt(request.id);
			dost.writeUTF(request.key);
			dost.writeInt(request.parts.length);
			for(int i=0; i<request.parts.length; i++) {
				dost.writeInt(request.parts[i].requestId);
				dost.writeInt(request.parts[i].priority);
			}
			return baos.toByteArray();
		} catch (IOException e) {}
		return null;
	}
	
	private int putEntry(String key, RecordEntry re) {
		RecordStore recordStore;
		try {
			recordStore = RecordStore.openRecordStore(keyPrefix+"_MAP", true);
			// Taken before addRecord so the entry can hold its own map record id, which remove
			// later deletes; this relies on the next id not changing in between.
			re.id = recordStore.getNextRecordID();
			byte[] data;
			if((data=encodeEntry(re)) != null) {
				recordStore.addRecord(data, 0, data.length);
				recordStore.closeRecordStore();
				// The index is updated only after the record is stored, so a failed save leaves
				// the key out of the index.
				index.put(key, re);
			}
			return 0;
		} catch(Exception e) {
			return -1;
		}
	}
	
	/**
	 * Returns the stored bytes, or null if the key is unknown or reading fails. A key whose record
	 * id is no longer valid is removed, so later reads of it return null at once.
	 */
	public final Object read(String key) {
		RecordEntry r = (RecordEntry)index.get(key);
		byte[] returnCode = null;
		try {
			if(r==null) return null;
			if(r.parts.length == 1) {
				RecordStore recordStore = RecordStore.openRecordStore(keyPrefix+"_"+r.parts[0].requestId, false);
				byte[] data = null;
				data = recordStore.getRecord(r.parts[0].priority);
				recordStore.closeRecordStore();
				returnCode = data;
			} else {
				Vector chunks = new Vector();
				int totalLen = 0;
				for(int i=0; i<r.parts.length; i++) {
					int storeId = r.parts[i].requestId;
					int recordId = r.parts[i].priority;
					RecordStore recordStore = RecordStore.openRecordStore(keyPrefix+"_"+storeId, false);
					byte[] data = recordStore.getRecord(recordId);
					chunks.addElement(data);
					recordStore.closeRecordStore();
					totalLen += data.length;
				}
				// Example: chunks of 1000, 1000 and 500 bytes give a 2500-byte array filled at
				// offsets 0, 1000 and 2000.
				byte[] aggregate = new byte[totalLen];
				for(int i=0, off=0; i<chunks.size(); off+=((byte[])chunks.elementAt(i)).length, i++)
					System.arraycopy(chunks.elementAt(i), 0, aggregate, off, ((byte[])chunks.elementAt(i)).length);
				returnCode = aggregate;
			}
		} catch(InvalidRecordIDException irie) {
			//remove local cache entry
			remove(key);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return returnCode;
		
	}
	
	/**
	 * Returns 0 on success, or the openStore code if the current store can't be created. It
	 * returns -900 when a store is full, -600 on other errors, and putEntry's -1 if the map record
	 * can't be saved.
	 */
	public final int write(String key, byte[] data, int dataLen) {
		if(index.get(key) != null) remove(key);
		
		int status;
		if((status = openStore(true)) != 0) return status;
		try {
			RecordEntry re = new RecordEntry();
			re.key = key;	
			// Example: dataLen 2500 with maxChunkBytes 1000 gives 2 full parts plus one for the
			// 500-byte remainder, so 3 records of 1000, 1000 and 500 bytes; dataLen 0 gives no
			// chunks.
			int off = 0, parts = (dataLen)/maxChunkBytes;
			if(dataLen%maxChunkBytes>0) parts++;
			Vector partsCollection = new Vector();
			for(int i=0; i<parts; i++) {
				int len = maxChunkBytes;
				if(off+maxChunkBytes>dataLen) len = dataLen-off; 
				if(currentSize(1) + len > MAX_STORE_BYTES) { //advance store if adding to the current one would make it exceed the maximum size
					closeStore();
					storeName = null;
					// A chunk that doesn't fit moves to the next store number while earlier chunks
					// stay put, so one key can span several stores.
					storeNumber++;
					storeName = keyPrefix + "_" + storeNumber;
					openStore(true);
				}
				PendingRequest pr;
				int recordId = store.addRecord(data, off, len);
				pr = new PendingRequest();
				pr.requestId = storeNumber;
				pr.priority = recordId;
				partsCollection.addElement(pr);
				off += len;
			}
			re.parts = new PendingRequest[partsCollection.size()];
			partsCollection.copyInto(re.parts);
			status = putEntry(key, re);
		} catch(RecordStoreFullException rsfe) {
			status = -900;
		} catch(Exception e) { 
			status = -600;
			e.printStackTrace();
		}
		closeStore();
		return status;
	}
	

	/**
	 * Deletes each chunk and then the map record; chunks or stores already gone are skipped. The
	 * key leaves the index first, so it is gone from memory even if deletion fails with -500.
	 */
	public final int remove(String key) {
		int status = 0;
		try {
			RecordEntry r = (RecordEntry)index.remove(key);
			if(r==null) return status; //the thing to be removed wasn't there; all fine
			for(int i=0; i<r.parts.length; i++) {
				int storeId = r.parts[i].requestId; 
				int recordId = r.parts[i].priority;
				try {
					// Chunks in the current store go through the shared store handle; chunks in
					// other stores are opened by name.
					if(storeNumber==storeId) {
						if((status = openStore(false)) != 0) return status;
						if(store == null) continue; // deleted by trim: nothing left to delete
						try {
							store.deleteRecord(recordId);
						} finally {
							closeStore();
						}
					} else {
						RecordStore recordStore = RecordStore.openRecordStore(keyPrefix+"_"+storeId, false);
						try {						
							recordStore.deleteRecord(recordId); 
						} finally {
							recordStore.closeRecordStore();
						}		
					}	
				} catch(InvalidRecordIDException irie) {
				} catch(RecordStoreNotFoundException rsnfe) {}
			}
			RecordStore recordStore = RecordStore.openRecordStore(keyPrefix+"_MAP", false);
			try {
				recordStore.deleteRecord(r.id);
			} finally {
				recordStore.closeRecordStore();
			}
		} catch(Exception e) {
			status = -500;
			e.printStackTrace();
		}
		return status;
	}
	
	private int currentSize(int size) {
		int bytes = -1;
		try {
			bytes = store.getSize();
		} catch (Exception e) {
		}
		return bytes;
	}
	
	public final int trim() {
		Vector v;
		int numberOfFiles;
		if((numberOfFiles = (v = listStores(true)).size()) == 0) return -1;
		// Deletes half the stores, rounded down, in ascending number order, or the single store
		// when only one exists; for example 5 stores lose the two lowest-numbered.
		int tofree1 = (numberOfFiles==1)?1:(numberOfFiles*50/100);
		for(int i=0; i<tofree1; i++) {
			try {
				RecordStore.deleteRecordStore((String) v.elementAt(i));
			} catch (Exception rsnfe) {}
		}
		return 0;
	}
	
	/**
	 * Deletes the numbered stores through the base class, then clears the index and the map store;
	 * a missing map store is not an error.
	 */
	public final int deleteAll() {
		int status = super.deleteAll();
		try {
			index.clear();
			RecordStore.deleteRecordStore(keyPrefix+"_MAP");
		} catch(RecordStoreNotFoundException rsnfe) {
		} catch (Exception e) {
			status = -1;
			e.printStackTrace();
		}
		return status;
	}
}

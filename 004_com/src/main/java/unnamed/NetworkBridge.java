package unnamed;

import com.weltalin.mitr.j2me.core.MobiletManager;
import com.weltalin.mitr.j2me.resource.serial.ItemList;

/**
 * Storage and lifecycle calls a mitr application makes on its host; resources are keyed by
 * namespace and id.
 */
public interface NetworkBridge {
	/**
		Set the two polling intervals.
	*/
	void setPollIntervals(int shortTime, int longTime);
	/** Shutdown this calling application */
	void shutdown();
	/** 
		Check for any namespaces requesting to be saved
		@return ItemList the list of namespaces to save
	*/
	ItemList getPendingSaves();
	/**
		Check for any namespaces requesting swaps.
		@return ItemList the list of namespaces to swap
	*/
	ItemList getPendingSwaps();
	/** 
		Write the contents of a resource
		@param namespace the namespace to store against
		@param id the id to store it against
		@param data resource data body
		@return the new resource size
	*/
	int put(String namespace, String id, byte[] data);
	/**
		Write partial data to a resource
		@param namespace the namespace to store against
		@param id the id to store it against
		@param data resource data body
		@param start the resource data body start position
		@param length the length of the resource body
		@return the new resource size
	*/
	int putPartial(String namespace, String id, byte[] data, int start, int length);
	/**
		Swap write of partial data to a resource.
		@return the new resource size	
	*/
	int putSwap(String namespace, String id, byte[] data, int start, int length);
	/**
		Retrieve the data of a resource.
		@param namespace the namespace to store against
		@param id the id to store it against
		@return the resource data body
	*/
	byte[] get(String namespace, String id);
	/** 
		Clear the entire namespace
		@param namespace the namespace to store against
	*/
	void clearNamespace(String namespace);
	/**
		Delete an entire namespace
		@param namespace the namespace to store against
	*/
	void deleteNamespace(String namespace);
	/** 
		Delete a resource.
		@param namespace the namespace to store against
		@param id the id to store it against
	*/
	void delete(String namespace, String id);
	/**
		Get the version stored for a namespace
		@param namespace the namespace to store against
		@return the stored version
	*/
	String getVersion(String namespace);
	/** 
		Set the details for this application.
	*/
	void setAppInfo(MobiletManager info);
	/**
		Clear all cached resource data.
	*/
	void clearAll();
}

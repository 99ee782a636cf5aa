/*
 * Queues image loads per category and delivers decoded images to their ImageSlot targets.
 * enqueueLoad may decode at once; otherwise it adds a PageRecord to the category's list in
 * componentTable. processQueue then runs decodeEntry over the queued records. Depending on the
 * record's hits mode, decodeEntry reads local bytes through loadBytes, takes a CacheRecord from
 * images, or sends a request through fetchRequest. loader must be set before any decode or byte
 * load runs.
 */
package com.weltalin.mitr.j2me.core;

import com.weltalin.mitr.platform.graphics.Fonts;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.textfield.ImageSlot;
import com.weltalin.mitr.resource.ResourceLoader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Queues component image loads by category and hands decoded images to their slots.
 */
public final class ComponentCache {
	
	
	/**
	 * Supplies debugger, storage, requestQueue and transport; every decode path dereferences it.
	 */
	public MidletController loader;
	
	/**
	 * Maps the category name as the caller passed it to a subdirectory that loadBytes inserts into
	 * the resource path; null or a missing key means no subdirectory.
	 */
	public Hashtable resources = null;
	
	/**
	 * Category name to Vector of PageRecord; finished records are replaced with null rather than
	 * removed, so indexes in the list stay stable while processBatch walks it.
	 */
	private Hashtable componentTable;
	/**
	 * Keyed by name + "#IMAGE#KEY#" + key; decodeEntry removes an entry as soon as it reads it, so
	 * each CacheRecord is used once.
	 */
	Hashtable images;

	public ComponentCache()
	{
		componentTable = new Hashtable();
		images = new Hashtable();
	}
	

	/**
	 * Incremented for each newly queued record; nothing in this class decrements it.
	 */
	int loadedCount = 0;
	
	
	/**
	 * A null category becomes "components". When resp_component is true, a throwaway record is
	 * decoded at once, and on success the image goes straight to target and nothing is queued.
	 * Otherwise the request is queued once per value within a category; a second call with the
	 * same value keeps the first record and its original target.
	 */
	public final void enqueueLoad(ImageSlot target, String key, String value, boolean resp_component, int type)
	{
		if (key == null) {
			key = "components";
		}
		Fonts img = null;
		if (resp_component) {
			
			PageRecord entry = new PageRecord(this);
			entry.name = key;
			entry.key = value;	
			entry.hits = type;
			
			img = decodeEntry(entry);
			if (img != null && target != null) {
				target.setImage(img);
				return;
			}
		}
		Vector pageList;
		if ((pageList = (Vector)componentTable.get(key)) == null) {
			pageList = new Vector();
			componentTable.put(key, pageList);
		}
		boolean present = false;
		PageRecord rec;
		// The duplicate check compares only value and skips null slots, so a value already
		// delivered can be queued again.
		for(int i=0,z=pageList.size(); i < z; i++)
		{
			rec = (PageRecord)pageList.elementAt(i);
			if (rec != null && rec.key.equals(value)) {
				present = true;
			}
		}
		if (!present) {
			rec = new PageRecord(this);
			rec.key = value;	
			rec.name = key;
			rec.entry = target;
			rec.hits = type;
			pageList.addElement(rec);
			loadedCount++;
		}
	}
	
	
	

	public final String getResource(String key)
	{
		if (resources == null)
			return null;
		return (String)resources.get(key);
	}
	
	
	/**
	 * hits picks the strategy: 2 uses local bytes only; 0 tries local bytes, then a CacheRecord,
	 * then a request; 1 uses a CacheRecord or a request; 3 uses a CacheRecord, falls back to local
	 * bytes when its flags <= 0, then sends a request if still no image. misses = -1 marks a final
	 * failure. Any other hits value returns null and leaves misses unchanged.
	 */
	private Fonts decodeEntry(PageRecord entry) 
	{
		
		// Paired with the recordEvent call before the return, which brackets the decode.
		loader.debugger.recordEvent(entry.name, 4, 1);
		Fonts img = null;
		byte[] page;
		CacheRecord tr;
		
		if (entry.hits == 2) {
			if ((page = loadBytes(entry.name, entry.key)) != null) {
				img = Fonts.createImage(page, 0, page.length);
			} else {
				entry.misses = -1;
			}
		}
		if (entry.hits == 0) {
			if (img == null && (page = loadBytes(entry.name, entry.key)) != null) {
				img = Fonts.createImage(page, 0, page.length);
			}
			if (img == null) {
				if ((tr = (CacheRecord)images.get(entry.name + "#IMAGE#KEY#" + entry.key)) != null) {
					// flags <= 0 ends the entry as failed; in both branches the cache entry is
					// then removed.
					if (tr.flags <= 0) {
						entry.misses = -1;
					} else {
						img = tr.entry.getImage();
					}
					images.remove(entry.name + "#IMAGE#KEY#" + entry.key);
				} else if (entry.size == 0 || !loader.requestQueue.hasPending(entry.size)) {
					entry.size = fetchRequest(entry.name, entry.key, entry.hits);
				}
			}
		}
		if (entry.hits == 1) {
			if ((tr = (CacheRecord)images.get(entry.name + "#IMAGE#KEY#" + entry.key)) != null) {
				if (tr.flags <= 0) {
					entry.misses = -1;
				} else {
					img = tr.entry.getImage();
				}
				images.remove(entry.name + "#IMAGE#KEY#" + entry.key);
			} else if (entry.size == 0 || !loader.requestQueue.hasPending(entry.size)) {
				entry.size = fetchRequest(entry.name, entry.key, entry.hits);
			}
		}

		if (entry.hits == 3) {
			if ((tr = (CacheRecord)images.get(entry.name + "#IMAGE#KEY#" + entry.key)) != null) {
				if (tr.flags <= 0) {
					if ((page = loadBytes(entry.name, entry.key)) != null) {
						img = Fonts.createImage(page, 0, page.length);
					} else {
						entry.misses = -1;
					}
				} else {
					img = tr.entry.getImage();
				}
				images.remove(entry.name + "#IMAGE#KEY#" + entry.key);
			}
			if (img == null && (entry.size == 0 || !loader.requestQueue.hasPending(entry.size))) {
				entry.size = fetchRequest(entry.name, entry.key, entry.hits);
			}
		}
		
		loader.debugger.recordEvent(entry.name, 4, 2);
		return img;
	}
	
	

	

	
	/**
	 * Storage is tried first; a null result falls back to a classpath resource. Slashes are
	 * trimmed so exactly one separates each part, e.g. category "icons/", file "/a.png" and subdir
	 * "/hi/" give "/icons/hi/a.png". An empty or missing subdir gives "/icons/a.png".
	 */
	public final byte[] loadBytes(String or_category, String file)
	{
		byte[] b;

		// The subdir is looked up before the category's trailing slash is trimmed.
		String subdir = getResource(or_category);
		String path = null;
		
		if ((b = loader.storage.readBytes(or_category, file, true)) == null) {
				
			if (or_category.endsWith("/")) {
				or_category = or_category.substring(0, or_category.length()-1); 
			}
			if (file.startsWith("/")) {
				file = file.substring(1, file.length());
			}
			if (subdir != null) {
				if (subdir.startsWith("/")) {
					subdir = subdir.substring(1, subdir.length());
				}
				if (subdir.endsWith("/")) {
					subdir = subdir.substring(0, subdir.length()-1); 
				}
				if (subdir.length() > 0) {
					path = "/"+or_category+"/"+subdir+"/"+file;
				}
			}
			if (path == null) {
				path = "/"+or_category+"/"+file;
			}
			b = ResourceLoader.loadResource(path);
		}
		return b;
	}
	
	

	    /**
	     * Returns the request id, which decodeEntry stores in entry.size to track the pending
	     * request. flags 0 and 3 mark the request KIND_RESPONSE, 1 marks it KIND_REQUEST, and
	     * other values leave attempts as the constructor set it.
	     */
	    private int fetchRequest(String group, String fileName, int flags) {
	        Request request = new Request(60, group);
	        request.tag = "res";
	        request.child = new StringValue(fileName);
	      if (flags == 0 || flags == 3) {
	        request.attempts = Request.KIND_RESPONSE;
	      } else if (flags == 1) {
	        request.attempts = Request.KIND_REQUEST;
	      }
	        loader.requestQueue.deliverDefault(request, false, null, false, false);
	        return request.id;
	  }
	  
	
	
	
		/**
		 * The list that produced the last delivery; processQueue resumes there before scanning
		 * other categories.
		 */
		private Vector pendingBatch = null;
		/** 
		 * Start loading the next image in the queue
		 */
		public final int processQueue() {
			
			// Delivers at most one image per call and returns 1 or 0. It first resumes
			// pendingBatch, then tries categories in Hashtable order until one delivers. An
			// exception ends the scan with the current count.
			int count = 0;
			if (pendingBatch != null) {
				count = processBatch(pendingBatch);
			}
			if (count == 0) {
				try {
					Enumeration comps = componentTable.elements();
					while (count == 0 && comps.hasMoreElements()) {
						Vector pageList = (Vector)comps.nextElement();
						count = processBatch(pageList);
					}
				} catch (Exception e) {
				}
			}
			return count;
		} 
		
		
		/**
		 * Walks the list and decodes every non-null record. A record that decoded or failed is
		 * nulled out. The walk stops at the first such record that has a target slot, returning 1
		 * and remembering the list. Records without a slot are cleared without counting. Each
		 * delivered image adds width*height to ResponseCache.currentSize (40x30 adds 1200).
		 */
		private int processBatch(Vector pageList) {
		
			Fonts img = null;
			int count = 0;
			PageRecord entry;
			// Cleared first, so a list that delivers nothing is not resumed next time.
			pendingBatch = null;
			try {
				for(int i=0; i < pageList.size(); i++)
				{
					try {
						entry = (PageRecord)pageList.elementAt(i);
						if (entry == null) {
							continue;
						}
						img = null;
						if ((img = decodeEntry(entry)) != null || entry.misses == -1) {
							pageList.setElementAt(null, i);
						}
						if ((img != null || entry.misses == -1) && entry.entry != null) {
							if (img != null) {
								entry.entry.setImage(img);
								ResponseCache.currentSize += (img.getWidth() * img.getHeight());
							}
							count++;
							pendingBatch = pageList;
							return count;
						}
					} catch (Exception e) {
						continue;
					}
				}
			} catch (Exception e2) {
			}
			return count;
		
		}
	
		/**
		 * Flush entries associated with given category
		 * @param category
		 */
		public final void evict(String category)
		{
			try { 
				// Drops all queued records for the category, then hands the category to
				// transport.scheduleTask with null; any exception is ignored.
				componentTable.remove(category);
				loader.transport.scheduleTask(category, null);
			} catch (Exception e) {
				
			}
			
		}
	
	
}

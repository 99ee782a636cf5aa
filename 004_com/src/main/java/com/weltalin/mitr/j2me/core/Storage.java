/*
 * Reads and writes stored responses and raw bytes through two NetworkBridge references,
 * primaryStore and fallbackStore. Both start as the same write-behind cache over a record store.
 * init must run before use. It applies poll intervals, then either swaps the cache for a plain
 * record store or sets its flush interval, and passes the manager to the store. loadResponse
 * decodes stored bytes into a Node, and for .txt types falls back to bundled resource files.
 * Writes go through fallbackStore, and a null value deletes the entry instead.
 */
package com.weltalin.mitr.j2me.core;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.resource.AbstractDataParser;
import com.weltalin.mitr.resources.DefaultResourceReader;
import unnamed.RecordStoreManager;
import unnamed.NetworkBridge;
import unnamed.WriteBehindCache;

import java.util.Vector;

public final class Storage {

    public NetworkBridge primaryStore;
    public NetworkBridge fallbackStore;

    private HandlerLocator owner;
    private ComponentCache resolver;

    public Storage() {
        primaryStore = new WriteBehindCache(new RecordStoreManager());
        // Both references point at one object, so reads and writes reach the same store unless one
        // field is reassigned.
        fallbackStore = primaryStore;
    }


    public final void init(HandlerLocator manager, ComponentCache resolver, Settings config) {
        this.owner = manager;
        this.resolver = resolver;
        primaryStore.setPollIntervals(config.connectTimeoutMs, config.readTimeoutMs);
        if ((primaryStore instanceof WriteBehindCache)) {
            if (config.maxRetries == 0) {
                // The old cache is shut down before both references move to a plain record store.
                primaryStore.shutdown();
                primaryStore = new RecordStoreManager();
                fallbackStore = primaryStore;
            } else {
                ((WriteBehindCache) primaryStore).setFlushInterval(config.maxRetries);
            }
        }
        // Runs after any swap, so the store actually in use receives the manager.
        primaryStore.setAppInfo(manager);
    }


    public final void flush() {
        // Shuts down the store behind fallbackStore, which the constructor and init keep identical
        // to primaryStore.
        fallbackStore.shutdown();
    }


    public final void clearGroup(String type) {
        fallbackStore.deleteNamespace(type);
    }


    public final void removeItem(String type, String key) {
        fallbackStore.delete(type, key);
    }


    /**
     * local selects primaryStore, otherwise fallbackStore; while both refer to one store the
     * choice makes no difference.
     */
    public final byte[] readBytes(String key, String type, boolean local) {
        byte[] data = null;
        if (local) {
            data = this.primaryStore.get(key, type);
        } else {
            data = this.fallbackStore.get(key, type);
        }
        return data;
    }


    public final Node loadResponse(String key, String type) {
        byte[] data = null;
        data = readBytes(key, type, false);
        Node result = null;
        if (data != null) {
            AppScreen host = null;
            // The screen registered under the key is used for decoding; without an owner the host
            // stays null.
            if (owner != null) {
                host = (AppScreen) owner.mobiletsByName.get(key);
            }
            result = Node.fromBytes(data, host);
        }
        // Text resources fall back to the bundled files
        if ((result == null) && type.endsWith(".txt")) {
            AbstractDataParser parser = new DefaultResourceReader();
            try {
                Vector rows;
                String localeFolder = null;
                if (resolver != null) {
                    localeFolder = resolver.getResource(key);
                }
                // Example: key shop and type menu.txt give /shop/menu.txt. An empty key gives
                // /menu.txt. A locale folder en gives /shop/en/menu.txt, and a locale folder
                // overrides both other forms.
                String resourceName = "/" + key + "/" + type;
                if (key != null && key.length() == 0) {
                    resourceName = "/" + type;
                }
                if (localeFolder != null && localeFolder.length() > 0) {
                    resourceName = "/" + key + "/" + localeFolder + "/" + type;
                }
                if ((rows = parser.splitLines(resourceName)) != null) {
                    result = AbstractDataParser.parse(rows);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }


    public final int saveResponse(String key, String type, Node response) {
        if (response == null) {
            removeItem(key, type);
            // A null response deletes the entry and reports size 0.
            return 0;
        } else {
            int size = 0;
            try {
                AppScreen host = null;
                if ((owner != null) && (owner.mobiletsByName != null)) {
                    host = (AppScreen) owner.mobiletsByName.get(key);
                }
                // Returns the size reported by the store. Any Throwable while encoding or writing
                // is printed and 0 is returned.
                size = fallbackStore.put(key, type, response.toBytes(host));
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            return size;
        }
    }


    public final int saveBytes(String key, String type, byte[] data) {
        int result = 0;
        if (data != null) {
            // Writes the whole array, starting at index 0, through the non-local store; null data
            // deletes instead and returns 0.
            result = writeBytes(key, type, data, 0, data.length, false);
        } else {
            removeItem(key, type);
        }
        return result;
    }


    public final int writeBytes(String key, String type, byte[] data, int offset, int length, boolean local) {
        int result = 0;
        if (local) {
            // Writing starts at index offset of data.
            result = primaryStore.putPartial(key, type, data, offset, length);
        } else {
            result = fallbackStore.putPartial(key, type, data, offset, length);
        }
        return result;
    }
}

/*
 * Holds client settings as public fields with defaults that callers read and change directly, with
 * no checks or change notice. getHandler is a final entry point that always delegates to
 * findHandler. Subclasses override findHandler to return a Screen for a service key; this base
 * version returns null for every key.
 */
package com.weltalin.mitr.j2me.cache;

import unnamed.LogFlags;

public class Config {
    public boolean enabled = true;
    public boolean debug = false;
    public boolean secure = false;
    public boolean idleTasksEnabled = true;
    public int connectTimeout = 150000;
    public int readTimeout = 50000;
    public int retryDelay = 2000;
    public int maxRetries = 1;
    public boolean autoUpdate = true;
    public int defaultPriority = -1;
    public int threadPriority = 1;
    public boolean loggingEnabled = true;
    public String userName = null;
    public String secret = null;
    public String token = null;
    public String deviceId;
    public Screen requestHandler = null;
    public Screen responseHandler = null;
    public String carrier = null;
    public boolean useProxy = false;
    public boolean useSsl = false;
    public String servicePath = "/mItrServices-v1.4/mItr";
    public String httpHost = "http://192.168.101.22:8080";
    public String httpsHost = "https://192.168.101.22:8443";
    public String fallbackHttpHost = "http://192.168.101.22:8080";
    public String ipListPath = "/mItrServices-v1.4/iplist";
    public String serverAddress;
    public int port;
    public String prefix = "";
    public String customUrl;
    public boolean keepAlive = true;
    public int maxBufferSize = 50000;
    /**
     * Assigns the LogFlags.defaults array itself rather than a copy, so changing an element here
     * changes it for every holder of that array.
     */
    public int[] retryIntervals = LogFlags.defaults;
    public boolean offlineMode = false;
    public boolean cacheResponses = false;
    public boolean verbose = false;
    public int maxQueueSize = 20;
    public int maxEvents = 100;
    public boolean initialized;
    public int lastErrorCode = -1;
    public int batchCount = 1;
    public String sessionToken;
    public boolean ready;

    public final Screen getHandler(String serviceKey) {
        return this.findHandler(serviceKey);
    }

    public Screen findHandler(String serviceKey) {
        return null;
    }
}

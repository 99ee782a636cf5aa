/*
 * Holds the client's configuration as public fields with built-in defaults: server URLs and paths,
 * timeouts, retry and paging limits, credentials, flags and handlers. Other classes read the
 * fields directly. Storage takes its poll intervals and flush setting from here, and Worker copies
 * budgetMs. findHandler forwards to createHandler, which returns null here; a subclass can
 * override it to supply screens.
 */
package com.weltalin.mitr.j2me.core;

import com.weltalin.mitr.j2me.engine.AppScreen;

import unnamed.Constants;

public class Settings {

    public boolean enabled = true;
    public boolean debug = false;
    public boolean secure = false;
    public boolean cacheEnabled = true;
    /**
     * Passed to the store by Storage.init as the first poll interval, with readTimeoutMs as the
     * second.
     */
    public int connectTimeoutMs = 150000;
    public int readTimeoutMs = 50000;
    /**
     * In Storage.init, 0 replaces the write-behind cache with a direct record store; any other
     * value becomes its flush interval.
     */
    public int maxRetries = 200;
    public int logLevel = 1;
    public boolean compression = true;
    public int sessionId = -1;
    public int threadCount = 1;
    public boolean keepAlive = true;
    public String userName = null;
    public String password = null;
    public String proxyHost = null;
    public String locale;
    public AppScreen defaultHandler = null;
    public AppScreen fallbackHandler = null;
    public String theme = null;
    public boolean offline = false;
    public boolean verbose = false;

    public String servicePath = "/mItrServices-v1.4/mItr";
    public String httpBaseUrl = "http://192.168.101.22:8080";
    public String httpsBaseUrl = "https://192.168.101.22:8443";
    public String fallbackBaseUrl = "http://192.168.101.22:8080";
    public String ipListPath = "/mItrServices-v1.4/iplist";
    public String pushUrl;
    public int pushPort;

    public String prefix = "";
    public String deviceId;
    public boolean autoReconnect = true;

    /**
     * Worker.applyConfig copies this into the worker's idle wait used when no work is pending.
     */
    public int budgetMs = 50000;

    /**
     * The array reference is shared with Constants, not copied, so a change made through either
     * reference is seen by both.
     */
    public int[] allowedCodes = Constants.messageFlags;

    public boolean strictMode = false;
    public boolean tracing = false;
    public boolean sandboxed = false;

    public int pageSize = 20;
    public int pageLimit = 100;

    public boolean ready;
    public boolean dtsEnabled;
    public String sessionToken;

    public int priority = -1;
    public int version = 1;

    public final AppScreen findHandler(String name) {
        return createHandler(name);
    }

    public AppScreen createHandler(String name) {
        return null;
    }
}

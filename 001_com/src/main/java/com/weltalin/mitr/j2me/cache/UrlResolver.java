package com.weltalin.mitr.j2me.cache;

import com.weltalin.mitr.j2me.cache.data.ArrayValue;
import com.weltalin.mitr.j2me.cache.data.StringValue;

import java.util.Hashtable;

/**
 * Picks the service URL for a request: explicit override, then a per-component address, then the
 * configured default.
 */
public final class UrlResolver {
    private ComponentManager cache;
    public String httpUrl;
    private String httpsUrl;
    private Hashtable plainOverrides;
    private Hashtable secureOverrides;
    private boolean useCache;

    public UrlResolver(ComponentManager cache) {
        this.cache = cache;
        this.plainOverrides = new Hashtable();
        this.secureOverrides = new Hashtable();
    }

    public final void configure(Config config) {
        String prefix = config.httpHost;
        String secure = config.httpsHost;
        String path = config.servicePath;
        String httpStr = null;
        String httpsStr = null;
        String resolvedHttp = prefix;
        int schemeIndex;
        // the plain host may carry its own scheme; drop it before rebuilding the URL
        if (resolvedHttp != null && (schemeIndex = resolvedHttp.indexOf("://")) != -1) {
            resolvedHttp = resolvedHttp.substring(schemeIndex + 3, resolvedHttp.length());
        }
        if (resolvedHttp != null) {
            httpStr = new StringBuffer().append("http://").append(resolvedHttp).append(path).toString();
        }
        if (secure != null) {
            httpsStr = new StringBuffer().append("https://").append(secure).append(config.servicePath).toString();
        }
        // Unset hosts become empty strings, so resolve() never returns null from the defaults.
        if (httpStr == null) {
            httpStr = "";
        }
        if (httpsStr == null) {
            httpsStr = "";
        }
        this.httpUrl = httpStr;
        this.httpsUrl = httpsStr;
        this.useCache = config.initialized;
    }

    public final String resolve(ResourceRecord request) {
        String resolved = request.secure ? (String)this.secureOverrides.get(request.target) : (String)this.plainOverrides.get(request.target);
        if (resolved != null) {
            return resolved;
        }
        ArrayValue binding = this.cache.getEntry(request.target);
        // Per-component addresses apply only when the config is initialized and never to the first
        // mobilet.
        if (this.useCache && binding != null && !MobiletManager.firstMobiletName.equals(request.target)) {
            // Slots 10 and 9 of the binding hold the secure and plain addresses; an empty string
            // falls through to the default.
            StringValue override = request.secure ? (StringValue)binding.get(10) : (StringValue)binding.get(9);
            if (override != null && !"".equals(override.toString())) {
                return override.toString();
            }
        }
        return request.secure ? this.httpsUrl : this.httpUrl;
    }
}

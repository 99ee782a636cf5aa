/*
 * Chooses the base URL for a request. It checks a per-target override table first; then, when
 * enabled, the per-entry URLs from the handler locator; then the default HTTP or HTTPS URL built
 * by configure. request.done selects the secure variant at every step.
 */
package com.weltalin.mitr.j2me.cache;

import com.weltalin.mitr.j2me.core.HandlerLocator;
import com.weltalin.mitr.j2me.core.MobiletManager;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.core.Settings;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

import java.util.Hashtable;

public final class UrlResolver {
    private HandlerLocator cache;
    public String httpUrl;
    private String httpsUrl;
    private Hashtable plainOverrides;
    private Hashtable secureOverrides;
    private boolean useCache;

    public UrlResolver(HandlerLocator cache) {
        this.cache = cache;
        this.plainOverrides = new Hashtable();
        this.secureOverrides = new Hashtable();
    }

    public final void configure(Settings config) {
        String prefix = config.httpBaseUrl;
        String secure = config.httpsBaseUrl;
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
        // the secure host may carry its own scheme as well
        if (secure != null && (schemeIndex = secure.indexOf("://")) != -1) {
            secure = secure.substring(schemeIndex + 3, secure.length());
        }
        if (secure != null) {
            httpsStr = new StringBuffer().append("https://").append(secure).append(config.servicePath).toString();
        }
        if (httpStr == null) {
            httpStr = "";
        }
        if (httpsStr == null) {
            httpsStr = "";
        }
        this.httpUrl = httpStr;
        this.httpsUrl = httpsStr;
        this.useCache = config.ready;
    }

    public final String resolve(Request request) {
        String resolved = request.done ? (String)this.secureOverrides.get(request.target) : (String)this.plainOverrides.get(request.target);
        if (resolved != null) {
            return resolved;
        }
        ItemList binding = this.cache.findEntry(request.target);
        // The locator entry is skipped for the first mobilet. Items 10 and 9 hold the secure and
        // plain URLs, and an empty string falls through to the default.
        if (this.useCache && binding != null && !MobiletManager.firstMobiletName.equals(request.target)) {
            StringValue override = request.done ? (StringValue)binding.get(10) : (StringValue)binding.get(9);
            if (override != null && !"".equals(override.toString())) {
                return override.toString();
            }
        }
        return request.done ? this.httpsUrl : this.httpUrl;
    }
}

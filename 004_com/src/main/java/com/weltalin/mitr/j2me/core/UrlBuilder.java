/*
 * Builds the HTTP and HTTPS base URLs from settings and chooses, per request, between them and a
 * URL stored in the target mobilet's entry.
 */
package com.weltalin.mitr.j2me.core;

import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

/**
 * Resolves what server a Mobilet comes from
 * 
 */
public final class UrlBuilder 
{
  public String httpBaseUrl;
  private String httpsBaseUrl;
  private boolean preferLocal;
  private HandlerLocator store;
  
  /**
   * UrlBuilder constructor
   * 
   * @param store
   *            (HandlerLocator) The MobiletManager
   */
  public UrlBuilder(HandlerLocator store) 
  {
    this.store = store;
  }
  
  public final void configure(Settings settings) 
  {
    String sHttpHost = stripScheme(settings.httpHost);
    String sUrlRoot = settings.urlRoot;
    String sHttpsHost = stripScheme(settings.httpsHost);
    if (sHttpHost != null) 
    {
      this.httpBaseUrl = new StringBuffer().append("http://").append(sHttpHost).append(sUrlRoot).toString();
    } 
    else 
    {
      this.httpBaseUrl = "";
    }
    
    if (sHttpsHost != null) 
    {
      this.httpsBaseUrl = new StringBuffer().append("https://").append(sHttpsHost).append(sUrlRoot).toString();
    } 
    else 
    {
      this.httpsBaseUrl = "";
    }
    this.preferLocal = settings.perMobiletUrls;
  }
  
  private static String stripScheme(String url) 
  {
    if (url != null) 
    {
      int npos = url.indexOf("://");
      if (npos != -1) 
      {
        url = url.substring(npos + 3, url.length());
      }
    }
    
    return url;
  }

  /**
   * Resolve where to send a new client request
   * 
   * @param req
   *            (Request) The client request
   * 
   * @return (String) The base URL
   */
  public final String resolveUrl(Request req) 
  {
    ItemList mobiletInfo = this.store.findEntry(req.target);
    // Per-mobilet URLs apply only when perMobiletUrls is set, the target has an entry, and the
    // target is not MobiletManager.firstMobiletName; slot 10 is used when req.done is true, slot 9
    // otherwise.
    if (this.preferLocal && mobiletInfo != null && !MobiletManager.firstMobiletName.equals(req.target)) 
    {
      StringValue url = null;
      if (req.done) 
      {
        url = (StringValue)mobiletInfo.get(10);
      }
      else 
      {
        url = (StringValue)mobiletInfo.get(9);
      }
      // A missing or empty per-mobilet URL falls through to the shared base URL chosen by the same
      // req.done flag.
      if (url != null && !"".equals(url.toString())) 
      {
        return url.toString();
      }
    }
    if (req.done) 
    {
      return this.httpsBaseUrl;
    }
    return this.httpBaseUrl;
  }
}

/*
 * Holds one cached item with its source url, name and payload; expiresAt is fixed at construction
 * as the current time plus ttlMs, so a 5000 ms ttl set at time t expires at t + 5000.
 */
package com.weltalin.mitr.j2me.core;

public final class CacheEntry 
{
  public String url;
  public String name;
  public int ttl;
  public int initialTtl, remainingTtl;
  public long expiresAt;
  public boolean persistent;
  public Object data;

  public CacheEntry(String url, String name, int ttlMs, int initialTtl, boolean persistent, Object data) 
  {
    this.url = url;
    this.name = name;
    this.ttl = ttlMs;
    this.initialTtl = initialTtl;
    this.remainingTtl = initialTtl;
    this.expiresAt = System.currentTimeMillis() + (long)ttlMs;
    this.persistent = persistent;
    this.data = data;
  }
}

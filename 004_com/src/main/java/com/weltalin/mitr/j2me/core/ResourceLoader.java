package com.weltalin.mitr.j2me.core;

import com.weltalin.mitr.j2me.textfield.SoundPlayer;

/**
 * Loads the resources required by the core.
 */
public final class ResourceLoader 
{
  public MidletController engine = null;
  private Settings settings;

  public ResourceLoader(MidletController engine) 
  {
    this.engine = engine;
  }
  
  public final void setSettings(Settings newSettings) 
  {
    this.settings = newSettings;
  }
  
  
  /**
   * Load media resources from the client cache, falling back to the JAR.
   * 
   */
  public final SoundPlayer loadResource(String cacheType, String name, String url) 
  {
    byte[] ret = null;
    // The client cache wins over the JAR copy; a missing JAR resource returns null instead of
    // throwing.
    ret = this.engine.storage.readBytes(cacheType, name, false);
    if (ret == null) 
    {
      try
      {
        ret = com.weltalin.mitr.resource.ResourceLoader.loadResource("/" + cacheType + "/" + name);
      } 
      catch (Exception e) 
      {
        ret = null;
      }
    }
    if (ret != null) 
    {
      return new SoundPlayer(ret, url);
    }
    return null;
  }
}

package com.weltalin.mitr.j2me.core;

import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.textfield.ItemBase;

/**
 * Default handler: every callback clears Mobilet.handled so the event is treated as not consumed
 * unless a subclass overrides it.
 */
public class BaseHandler
{
  public void reset() 
  {
    Mobilet.handled = false;
  }
  
  public int onKey(int keyCode) 
  {
    Mobilet.handled = false;
    return -23891;
  }
  
  public int onPause() 
  {
    Mobilet.handled = false;
    return -23891;
  }
  
  public int onMessage(Request request) 
  {
    Mobilet.handled = false;
    return -23891;
  }

  public int onCommand(String commandString) 
  {
    Mobilet.handled = false;
    return -23891;
  }

  public int onResume() 
  {
    Mobilet.handled = false;
    return -23891;
  }
  
  public void onError(String message) 
  {
    Mobilet.handled = false;
  }

  public void onStatus(String type, int progress, ItemBase src, int state) 
  {
    Mobilet.handled = false;
  }
  
  public final int dispatch(Mobilet page, String url, String method, Node body, boolean isolated, ItemGroup submitOptions) 
  {
    // The isolated argument is ignored; submitEvent always receives false in its place.
    return page.submitEvent(this, url, method, body, false, submitOptions, false, false, false, false);
  }
  
  public final void forward(Mobilet mobilet, String mobiletPath, int systemCall, int funcIndex, boolean global) 
  {
    mobilet.sendMessage(this, mobiletPath, systemCall, funcIndex, global);
  }
}

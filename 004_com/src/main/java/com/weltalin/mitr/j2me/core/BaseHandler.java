package com.weltalin.mitr.j2me.core;

import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

/**
 * Default handler: every callback clears AppScreen.busy so the event is treated as not consumed
 * unless a subclass overrides it.
 */
public class BaseHandler
{
  public void reset() 
  {
    AppScreen.busy = false;
  }
  
  public int onKey(int keyCode) 
  {
    AppScreen.busy = false;
    return -23891;
  }
  
  public int onPause() 
  {
    AppScreen.busy = false;
    return -23891;
  }
  
  public int onMessage(Request request) 
  {
    AppScreen.busy = false;
    return -23891;
  }

  public int onCommand(String commandString) 
  {
    AppScreen.busy = false;
    return -23891;
  }

  /** A press on the page that no widget took, in page coordinates. */
  public int onPointerPressed(int x, int y)
  {
    AppScreen.busy = false;
    return -23891;
  }

  public int onResume() 
  {
    AppScreen.busy = false;
    return -23891;
  }
  
  public void onError(String message) 
  {
    AppScreen.busy = false;
  }

  public void onStatus(String type, int progress, Widget src, int state) 
  {
    AppScreen.busy = false;
  }

  /**
   * Draws the whole frame of a full-screen mobilet; false leaves painting to the current page.
   */
  public boolean paint(GraphicsWrapper graphics) 
  {
    return false;
  }
  
  public final int dispatch(AppScreen page, String url, String method, Node body, boolean isolated, ItemGroup submitOptions) 
  {
    // The isolated argument is ignored; postEvent always receives false in its place.
    return page.postEvent(this, url, method, body, false, submitOptions, false, false, false, false);
  }
  
  public final void forward(AppScreen mobilet, String mobiletPath, int systemCall, int funcIndex, boolean global) 
  {
    mobilet.postMessage(this, mobiletPath, systemCall, funcIndex, global);
  }
}

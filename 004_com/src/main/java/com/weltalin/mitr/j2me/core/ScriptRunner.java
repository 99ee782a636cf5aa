/*
 * Packs a mobilet path, start data and flag into a list, reads them back and asks the
 * HandlerLocator to start that mobilet, returning 15278 on success or -23891, the value
 * BaseHandler's defaults return, if anything throws.
 */
package com.weltalin.mitr.j2me.core;

import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

/**
 * Launches a mobilet from its path and start data
 */
public final class ScriptRunner 
{
  private ScriptHost host = null;
  HandlerLocator dispatcher = null;
  public ScriptRunner(HandlerLocator mm, ScriptHost mp) 
  {
    host = mp;
    dispatcher = mm;
  }

  public final int launch(String mobiletPath, Node dataArg, boolean isolated) 
  {
    try 
    {
      ItemList params = null;
      params = new ItemList();
      params.add(new StringValue(mobiletPath));
      
      params.add(dataArg);
      params.add(new IntValue(isolated ? 1 : 0));
      
      ItemList argv = null;
      argv = new ItemList();
      // A new ItemList has size 0, so argv is always replaced by params and the reads below see
      // path, data and flag in slots 0 to 2.
      if (argv.size() != 3) 
      {
        argv = params;
      }
      
      String url2 = ((StringValue)argv.get(0)).toString();
      
      Node inData = argv.get(1);
      
      // The third slot holds the caller's flag, which becomes the encrypt flag.
      int doEncrypt = ((IntValue)argv.get(2)).value();
      this.dispatcher.startMobilet(url2, url2, inData, true, "", doEncrypt == 1, true);
      return 15278;
    }
    catch(Throwable e) 
    {
    }
    return -23891;
  }
}

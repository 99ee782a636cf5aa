/*
 * Routes an application Throwable into the diagnostics log and, on the first error only, starts a
 * MobiletLoaderThread with the formatted report.
 */
package com.weltalin.mitr.j2me.core;

import com.weltalin.mitr.platform.engine.ConnectionMonitor;

/**
 * Handle application errors
 */
public final class ErrorHandler 
{
  MidletController engine = null;
  private boolean handlingError = false;
  
  public ErrorHandler(MidletController engine) 
  {
    this.engine = engine;
  }

  /**
   * Handle an arbitrary Throwable
   * 
   * @param err
   */
  public final void handleError(Throwable err, int iLevel) 
  {
    this.engine.log(this.engine.getPageList());
    if (this.handlingError) 
    {
      this.engine.formatError(err, iLevel);
      return;
    }
    // handlingError is not cleared anywhere in this class, so every later error takes the early
    // return above: it is formatted and recorded but starts no new thread.
    this.handlingError = true;
    try 
    {
      Runtime.getRuntime().gc();
      if (err instanceof OutOfMemoryError) 
      {
        this.engine.log("Out of Memory");
      }
      ConnectionMonitor.errorOccurred = true;
      MobiletLoaderThread mle = new MobiletLoaderThread(this, this.engine.formatError(err, iLevel));
      mle.start();
    }
    catch (Throwable e) 
    {
      e.printStackTrace();
    }
  }
}

/*
 * Loads one mobilet by its ID on a separate thread through the host's app loader, and drops any
 * error the load throws.
 */
package com.weltalin.mitr.j2me.engine;

final class MobiletLoadThread extends Thread {

   private MobiletHost host;
   private String mobiletID;

   public MobiletLoadThread (MobiletHost host, String mobiletID) {
      super();
      this.host = host;
      this.mobiletID = mobiletID;
   }

   public final void run() {
      try {
         this.host.app.loader.load(this.mobiletID);
      } catch (Throwable t) {
      }
   }
   
}

/*
 * Background thread that sleeps one second and then calls the splash screen's update, repeating
 * until running is cleared; exceptions are printed and the loop carries on.
 */
package com.weltalin.mitr.j2me.core;

/**
 * Refreshes the splash screen animation once a second.
 */
public final class AnimationThread extends Thread 
{
  boolean running;

  SplashScreen splash;

  public final void run() 
  {
    this.running = true;
    while (this.running) 
    {
      try 
      {
        Thread.sleep(1000L);
        this.splash.update();
      }
      catch (Exception e) 
      {
        e.printStackTrace();
      }
    }
  }
}

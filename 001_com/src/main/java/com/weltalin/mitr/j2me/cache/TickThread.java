/*
 * Repaint pulse for SplashScreen: while running stays true, it sleeps one second and then asks
 * target to repaint. Exceptions are printed and the loop continues.
 */
package com.weltalin.mitr.j2me.cache;

public final class TickThread
extends Thread {
    public boolean running;
    SplashScreen target;

    @Override
    public final void run() {
        this.running = true;
        while (this.running) {
            try {
                Thread.sleep(1000L);
                this.target.requestRepaint();
                continue;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

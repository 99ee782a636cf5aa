package com.weltalin.mitr.j2me.grid;

import com.weltalin.mitr.display.DiagnosticsLogger;
import com.weltalin.mitr.platform.engine.ConnectionMonitor;
import com.weltalin.mitr.j2me.core.ScreenFacade;
import com.weltalin.mitr.j2me.core.MidletController;

/**
 * Holds the single application facade shared through static fields.
 */
public final class Bootstrap {

    public static ScreenFacade application;

    /**
     * Keys passed on when the first screen is opened.
     */
    public static String splashKey = "sPlAsH";
	public static String textFieldKey = "tExTfIeLd";

    /**
     * init must run first, or application is still null here.
     */
    public static void openScreen() {
        application.notifyPage(splashKey,textFieldKey);
    }

    /**
     * Creates the application facade.
     * 
     * @param screenManager
     * @param logger
     * @param renderer
     * @param backupManager
     */
    public static void init(MidletController screenManager, DiagnosticsLogger logger, ConnectionMonitor renderer, MidletController backupManager){
        // Replaces any facade created by an earlier call.
        application = new ScreenFacade(screenManager,logger,renderer, backupManager);
    }
	
}

package com.weltalin.mitr.j2me.grid;

import com.weltalin.mitr.display.DiagnosticsLogger;
import com.weltalin.mitr.display.RenderOptions;
import com.weltalin.mitr.j2me.cache.MobiletFacade;
import com.weltalin.mitr.j2me.cache.MobiletManager2;

/**
 * Holds the single application facade shared through static fields.
 */
public final class Bootstrap {

    public static MobiletFacade application;

    /**
     * Keys passed on when the first screen is opened.
     */
    public static String splashKey = "sPlAsH";
	public static String textFieldKey = "tExTfIeLd";

    /**
     * init must run first, or application is still null here.
     */
    public static void openScreen() {
        application.sendEvent(splashKey,textFieldKey);
    }

    /**
     * Creates the application facade.
     * 
     * @param screenManager
     * @param logger
     * @param renderer
     * @param backupManager
     */
    public static void init(MobiletManager2 screenManager, DiagnosticsLogger logger, RenderOptions renderer, MobiletManager2 backupManager){
        // Replaces any facade created by an earlier call.
        application = new MobiletFacade(screenManager,logger,renderer, backupManager);
    }
	
}

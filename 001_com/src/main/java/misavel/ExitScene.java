package misavel;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.engine.AppScreen;

/** 
 * Application event handler for handling exit. 
 */ 
public final class ExitScene extends BaseHandler { 
    
    private AppScreen appHost;

    /**
     * Constructor 
     */
    public ExitScene(AppScreen appHost) {
        // Keeps the host so onReset can log and check the session.
        this.appHost = appHost;
    }
    
    /**
     * Logs the unload and checks the session.
     */
    public void reset() {
        String logString = new String("Unload:Mobistreet:::: MobiStreet destroyed");
        this.appHost.logInfo(logString);
        this.appHost.persist();
    }
}

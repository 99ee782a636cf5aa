package misavel;

import com.weltalin.mitr.j2me.cache.BaseHandler;
import com.weltalin.mitr.j2me.cache.Screen;

/** 
 * Application event handler for handling exit. 
 */ 
public final class ExitScene extends BaseHandler { 
    
    private Screen appHost;

    /**
     * Constructor 
     */
    public ExitScene(Screen appHost) {
        // Keeps the host so onReset can log and check the session.
        this.appHost = appHost;
    }
    
    /**
     * Logs the unload and checks the session.
     */
    public void onReset() {
        String logString = new String("Unload:Mobistreet:::: MobiStreet destroyed");
        this.appHost.logMessage(logString);
        this.appHost.checkSession();
    }
}

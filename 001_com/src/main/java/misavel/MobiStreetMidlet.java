package misavel;

import com.weltalin.mitr.j2me.cache.ResourceRecord;
import com.weltalin.mitr.j2me.cache.Screen;
import com.weltalin.mitr.j2me.cache.grid.AttributeSet;
import com.weltalin.mitr.j2me.popup.Event;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.cache.value.AbstractView;
import com.weltalin.mitr.j2me.cache.value.ArrayValue;
import com.weltalin.mitr.j2me.cache.value.StringValue;

/**
 * Main entry screen: loads the string file, builds the street and exit scenes, and shows the exit
 * scene first until onChange switches to the street scene.
 */
public final class MobiStreetMidlet extends Screen {
    private ArrayValue stringFile;
    private StreetScene streetScene;
    private ExitScene exitScene;
    
    private Screen appHost;

    /** 
     * Initialize the midlet 
     */
    public void initialize(AbstractView view, Screen host)  {
        // load the string file
        stringFile = (ArrayValue) host.findEntry("stringfile.txt");
        // init progress resources
        new ProgressResources();
        
        streetScene = new StreetScene(host, stringFile);
        this.appHost = host;
        //Exit Scene
        exitScene = new ExitScene(this.appHost);
        // The exit scene is current from start-up; the street scene only becomes current in
        // onChange.
        this.appHost.setCurrent(exitScene);
        this.appHost.logMessage("Load:MobiStreet::::MobiStreet app installed............");

        String martLeader;
        // Without a MartLeader property the entry key falls back to "stock", so putEntry never
        // gets a null key.
        if( (martLeader = this.appHost.getAppProperty("MartLeader")) == null) {
            martLeader = "stock";
        }
        this.appHost.putEntry(martLeader, new StringValue(""));
    }

    /**
     * Handle dispatch events: cache the event and sprites in the scene
     */
    public void onDispatch(Event frameSprite, 
                           AttributeSet focusSprite, 
                           Widget broadcaster, 
                           String verb, 
                           ResourceRecord pendingEvent) {
        // Only cached here; StreetScene reads frameSprite on the next buildScene and posts
        // pendingEvent when the exit label is chosen.
        streetScene.pendingEvent = pendingEvent;
        streetScene.frameSprite = frameSprite;
        streetScene.focusSprite = focusSprite;
    }
    
    /**
     * Handle tick 
     */
    public void onTick(int tickTime) {
        // Stops the PROGRESS timer before clearing the layer, so onQuery does not add frames to a
        // cleared scene.
        streetScene.appHost.cancelTimer("PROGRESS");
        streetScene.rootLayer.clear();
        appHost.setCurrent(exitScene);
    }
    
    /**
     * Handle activate/deactivate changes
     */
    public void onChange(boolean isActive, boolean topOnStack) {
        // re-build the main scene
        appHost.setCurrent(streetScene);
        // Sets the street scene current before building it; the flag passed is topOnStack, not
        // isActive, and it picks popper or exit button.
        streetScene.buildScene(topOnStack);
    }
    
    /**
     * Called when app exiting
     */    
    public void onRefresh() {
        appHost.logMessage("Unload:MobiStreet:::: MobiStreet destroyed");
        // Same log-and-check steps as ExitScene.onReset.
        appHost.checkSession();
    }
    
}

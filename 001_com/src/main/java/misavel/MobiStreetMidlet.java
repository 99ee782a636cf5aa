package misavel;

import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

/**
 * Main entry screen: loads the string file, builds the street and exit scenes, and shows the exit
 * scene first until onVisibility switches to the street scene.
 */
public final class MobiStreetMidlet extends AppScreen {
    private ItemList stringFile;
    private StreetScene streetScene;
    private ExitScene exitScene;
    
    private AppScreen appHost;

    /** 
     * Initialize the midlet 
     */
    public void initialize(Node view, AppScreen host)  {
        // load the string file
        stringFile = (ItemList) host.loadString("stringfile.txt");
        // init progress resources
        new ProgressResources();
        
        streetScene = new StreetScene(host, stringFile);
        this.appHost = host;
        //Exit Scene
        exitScene = new ExitScene(this.appHost);
        // The exit scene is current from start-up; the street scene only becomes current in
        // onVisibility.
        this.appHost.setTarget(exitScene);
        this.appHost.logInfo("Load:MobiStreet::::MobiStreet app installed............");

        String martLeader;
        // Without a MartLeader property the entry key falls back to "stock", so openPage never
        // gets a null key.
        if( (martLeader = this.appHost.getOption("MartLeader")) == null) {
            martLeader = "stock";
        }
        this.appHost.openPage(martLeader, new StringValue(""));
    }

    /**
     * Handle dispatch events: cache the event and sprites in the scene
     */
    public void onEvent(ItemGroup frameSprite, 
                           Attributes focusSprite, 
                           Widget broadcaster, 
                           String verb, 
                           Request pendingEvent) {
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
        // Stops the PROGRESS timer before clearing the layer, so onCommand does not add frames to a
        // cleared scene.
        streetScene.appHost.cancelTimer("PROGRESS");
        streetScene.rootLayer.clearItems();
        appHost.setTarget(exitScene);
    }
    
    /**
     * Handle activate/deactivate changes
     */
    public void onVisibility(boolean isActive, boolean topOnStack) {
        // re-build the main scene
        appHost.setTarget(streetScene);
        // Sets the street scene current before building it; the flag passed is topOnStack, not
        // isActive, and it picks popper or exit button.
        streetScene.buildScene(topOnStack);
    }
    
    /**
     * Called when app exiting
     */    
    public void onRefresh() {
        appHost.logInfo("Unload:MobiStreet:::: MobiStreet destroyed");
        // Same log-and-check steps as ExitScene.reset.
        appHost.persist();
    }
    
}

package misavel;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

/**
 * Street scene showing a title label, a progress box and a looping six-frame progress image driven
 * by the PROGRESS timer.
 */
public final class StreetScene extends BaseHandler {
    // handle to the app
    AppScreen appHost;
    // root layer for the scene
    Page rootLayer;
    
    // Pending event, posted when the exit button is selected
    Request pendingEvent;
    /**
     * Set by MobiStreetMidlet.onEvent; when not null it replaces the image label in buildScene.
     */
    ItemGroup frameSprite;
    
    private ItemList stringFile;
    private String framePrefix = "frame_";
    private ItemGroup progressSprite;
    /**
     * Runs from 0 to 5, so it indexes all six entries of frameImages.
     */
    private int frameIndex = 1; 
    private ItemList frameImages;
    private Attributes frameSprites;
    Attributes focusSprite;
    private ContextMenu exitButton;
    
    public StreetScene(AppScreen host, ItemList stringFile) {
        // store handle to the host
        this.appHost = host;
        // the string file
        this.stringFile = stringFile;
        // init the root layer
        rootLayer = new Page();        
        appHost.setPage(rootLayer);

        // create the attributes used for the progress images
        ProgressResources progressResources = new ProgressResources();
        // Reads the static field set by that constructor; the instance is only used for that side
        // effect.
        this.frameSprites = progressResources.progressImage;
        // create the title resources
        TitleResources titleResources = new TitleResources();
        // attributes used for the exit button
        this.focusSprite = titleResources.titleTile;
        
        frameImages = new ItemList();
        // Builds frame_1.png to frame_6.png, stored at indices 0 to 5.
        for(int counter = 1; counter <= 6; counter++) {
            // create a frame
            ImageWidget frameImage = new ImageWidget(framePrefix + counter + ".png");
            frameImage.reloadImage(-1);
            frameImage.setSize(-100, -100);
            frameImage.setTransparent(true);
            frameImage.invalidate(true);
            frameImages.add(frameImage);
        }
        
        // create the Exit Button
        exitButton = new ContextMenu(null, ((StringValue)stringFile.get(1)).toString());
    }
    
    /**
     * Build the scene    
     */
    public void buildScene(boolean isActive) {
        // clear the root layer
        rootLayer.clearItems();
        
        // set the background of the main scene
        rootLayer.setStyle(this.frameSprites);

        // main screen dimensions
        int width = Page.getWidth();
        int height = Page.getHeight();

        //*********** Header Layer ************************
        ItemGroup headerLayer = new ItemGroup();
        headerLayer.setMinSize(-100, height/5);
        headerLayer.setAlignment(2);
        headerLayer.setTransparent(true);
        rootLayer.add(headerLayer);       
        
        //************** Image Label *****************************************
        ItemGroup imageLabel = new ItemGroup();
        imageLabel.setMinSize(width, 2);         
        // create a label
        TextComponent mainLabel = new TextComponent(((StringValue)this.stringFile.get(0)).toString(), 
                                    width,
                                    2,
                                    2,
                                    this.frameSprites,                                      
                                    null,
                                    null,
                                    true);
        imageLabel.addChild(mainLabel);        
        // A dispatched frame sprite takes the place of the image label; only one of the two is
        // added.
        if(frameSprite != null) {
            rootLayer.add(frameSprite);
        } else{
            rootLayer.add(imageLabel);
        }
        
        //******** Progress Box ************************
        // create a resource builder        
        AttributeSet resourceBuilder = new AttributeSet();
        
        // the sprite holding the progress box
        ItemGroup progressHolder = new ItemGroup();
        progressHolder.setMinSize(width, 5);     
        progressHolder.setAlignment(2);                
        progressHolder.setStyle(resourceBuilder.build());
        rootLayer.add(progressHolder);
                
        // the inner sprite of the progress box        
        ItemGroup progressBox = new ItemGroup();
        progressBox.setMinSize(width-20, 5);             
        progressBox.setStyle(resourceBuilder.build());
        progressHolder.addChild(progressBox);
        
        // schedule the PROGRESS timer handled in onCommand
        this.forward(this.appHost, "PROGRESS", 100, -1, true);
        
        //************************* create the progress image layer **********************
        
        this.progressSprite = new ItemGroup();
        this.progressSprite.setMinSize(-100,2);
        this.progressSprite.setAlignment(2);
        rootLayer.add(this.progressSprite);
        
        //************** Add the frame progress layer************************
        ItemGroup borderSprite1 = new ItemGroup();
        borderSprite1.setMinSize(-100, 10);        
        borderSprite1.setAlignment(2);                
        borderSprite1.setTransparent(true);
        rootLayer.add(borderSprite1);
        
        new ItemGroup().setMinSize(-100, 2);
        
        //****************************************************************
        
        // paint the root layer
        rootLayer.invalidate();
        
        // When the flag is true a blank popper is added and the method returns early, so no exit
        // button is added.
        if (isActive) {
            //*************** Create a popper sprite *************************
            ContextMenu popper = new ContextMenu(null, "");
            rootLayer.setMenu(popper);
            return;
        }
        // create the exit button
        if (focusSprite != null) {
            exitButton.setStyle(focusSprite);
        }
        rootLayer.setMenu(exitButton);
    }
    
    /**
     * Handle text
     */
    public void onError(String tag) {
        // handle Exit button selection
        if(tag.equals(((StringValue)this.stringFile.get(1)).toString())) {
            this.appHost.cancelRequest(this.pendingEvent);
        }
    }
    
    /**
     * Handle timers
     */
    public int onCommand(String subKey) {
        if(subKey.equals("PROGRESS")) {
            // remove the old progress Image
            this.progressSprite.clearItems();
            this.progressSprite.setMinSize(-100,50);
            this.progressSprite.setAlignment(2);         
            // Cycles the index 1,2,3,4,5,0,1,...: after 5 it wraps to 0, otherwise it goes up by
            // one, staying inside the six frames.
            if(this.frameIndex > 4) {
                this.frameIndex = 0;
            } else {
                frameIndex++;
            }
            // show the next progress Image
            ImageWidget image = (ImageWidget)this.frameImages.get(this.frameIndex);
            image.setStyle(this.frameSprites);
            this.progressSprite.addChild(image);                    
        }
        // Returned for every key, PROGRESS or not.
        return 0x3BAE;
    }
}

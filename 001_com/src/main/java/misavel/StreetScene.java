package misavel;

import com.weltalin.mitr.j2me.cache.BaseHandler;
import com.weltalin.mitr.j2me.cache.ResourceRecord;
import com.weltalin.mitr.j2me.cache.Screen;
import com.weltalin.mitr.j2me.cache.grid.AttributeSet;
import com.weltalin.mitr.j2me.grid.Attributes;
import com.weltalin.mitr.j2me.grid.Canvas2;
import com.weltalin.mitr.j2me.cache.grid.popup.Button;
import com.weltalin.mitr.j2me.popup.Event;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.cache.grid.widget.Label;
import com.weltalin.mitr.j2me.cache.value.ArrayValue;
import com.weltalin.mitr.j2me.cache.value.StringValue;

/**
 * Street scene showing a title label, a progress box and a looping six-frame progress image driven
 * by the PROGRESS query.
 */
public final class StreetScene extends BaseHandler {
    // handle to the app
    Screen appHost;
    // root layer for the scene
    Canvas2 rootLayer;
    
    // Pending event, posted when the exit button is selected
    ResourceRecord pendingEvent;
    /**
     * Set by MobiStreetMidlet.onDispatch; when not null it replaces the image label in buildScene.
     */
    Event frameSprite;
    
    private ArrayValue stringFile;
    private String framePrefix = "frame_";
    private Event progressSprite;
    /**
     * Runs from 0 to 5, so it indexes all six entries of frameImages.
     */
    private int frameIndex = 1; 
    private ArrayValue frameImages;
    private AttributeSet frameSprites;
    AttributeSet focusSprite;
    private Button exitButton;
    
    public StreetScene(Screen host, ArrayValue stringFile) {
        // store handle to the host
        this.appHost = host;
        // the string file
        this.stringFile = stringFile;
        // init the root layer
        rootLayer = new Canvas2();        
        appHost.setCanvas(rootLayer);

        // create the attributes used for the progress images
        ProgressResources progressResources = new ProgressResources();
        // Reads the static field set by that constructor; the instance is only used for that side
        // effect.
        this.frameSprites = progressResources.progressImage;
        // create the title resources
        TitleResources titleResources = new TitleResources();
        // attributes used for the exit button
        this.focusSprite = titleResources.titleTile;
        
        frameImages = new ArrayValue();
        // Builds frame_1.png to frame_6.png, stored at indices 0 to 5.
        for(int counter = 1; counter <= 6; counter++) {
            // create a frame
            ImageWidget frameImage = new ImageWidget(framePrefix + counter + ".png");
            frameImage.setColor(-1);
            frameImage.setSize(-100, -100);
            frameImage.setEnabled(true);
            frameImage.setTiled(true);
            frameImages.add(frameImage);
        }
        
        // create the Exit Button
        exitButton = new Button(null, ((StringValue)stringFile.get(1)).toString());
    }
    
    /**
     * Build the scene    
     */
    public void buildScene(boolean isActive) {
        // clear the root layer
        rootLayer.clear();
        
        // set the background of the main scene
        rootLayer.setBackground(this.frameSprites);

        // main screen dimensions
        int width = Canvas2.getWidth();
        int height = Canvas2.getHeight();

        //*********** Header Layer ************************
        Event headerLayer = new Event();
        headerLayer.setSize(-100, height/5);
        headerLayer.setLayout(2);
        headerLayer.setEnabled(true);
        rootLayer.add(headerLayer);       
        
        //************** Image Label *****************************************
        Event imageLabel = new Event();
        imageLabel.setSize(width, 2);         
        // create a label
        Label mainLabel = new Label(((StringValue)this.stringFile.get(0)).toString(), 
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
        Attributes resourceBuilder = new Attributes();
        
        // the sprite holding the progress box
        Event progressHolder = new Event();
        progressHolder.setSize(width, 5);     
        progressHolder.setLayout(2);                
        progressHolder.setBackground(resourceBuilder.build());
        rootLayer.add(progressHolder);
                
        // the inner sprite of the progress box        
        Event progressBox = new Event();
        progressBox.setSize(width-20, 5);             
        progressBox.setBackground(resourceBuilder.build());
        progressHolder.addChild(progressBox);
        
        // schedule the PROGRESS query handled in onQuery
        this.dispatchTo(this.appHost, "PROGRESS", 100, -1, true);
        
        //************************* create the progress image layer **********************
        
        this.progressSprite = new Event();
        this.progressSprite.setSize(-100,2);
        this.progressSprite.setLayout(2);
        rootLayer.add(this.progressSprite);
        
        //************** Add the frame progress layer************************
        Event borderSprite1 = new Event();
        borderSprite1.setSize(-100, 10);        
        borderSprite1.setLayout(2);                
        borderSprite1.setEnabled(true);
        rootLayer.add(borderSprite1);
        
        new Event().setSize(-100, 2);
        
        //****************************************************************
        
        // paint the root layer
        rootLayer.repaint();
        
        // When the flag is true a blank popper is added and the method returns early, so no exit
        // button is added.
        if (isActive) {
            //*************** Create a popper sprite *************************
            Button popper = new Button(null, "");
            rootLayer.add(popper);
            return;
        }
        // create the exit button
        if (focusSprite != null) {
            exitButton.setBackground(focusSprite);
        }
        rootLayer.add(exitButton);
    }
    
    /**
     * Handle text
     */
    public void onText(String tag) {
        // handle Exit button selection
        if(tag.equals(((StringValue)this.stringFile.get(1)).toString())) {
            this.appHost.postRecord(this.pendingEvent);
        }
    }
    
    /**
     * Handle queries
     */
    public int onQuery(String subKey) {
        if(subKey.equals("PROGRESS")) {
            // remove the old progress Image
            this.progressSprite.removeChildren();
            this.progressSprite.setSize(-100,50);
            this.progressSprite.setLayout(2);         
            // Cycles the index 1,2,3,4,5,0,1,...: after 5 it wraps to 0, otherwise it goes up by
            // one, staying inside the six frames.
            if(this.frameIndex > 4) {
                this.frameIndex = 0;
            } else {
                frameIndex++;
            }
            // show the next progress Image
            ImageWidget image = (ImageWidget)this.frameImages.get(this.frameIndex);
            image.setBackground(this.frameSprites);
            this.progressSprite.addChild(image);                    
        }
        // Returned for every key, PROGRESS or not.
        return 0x3BAE;
    }
}

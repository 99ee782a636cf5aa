/*
 * Builds and animates a splash page inside a host Mobilet. The constructor creates the page, loads
 * the shared styles, and prepares six sticky frame labels and a context menu titled with resource
 * string 1. build lays out a logo, either the text from resource 0 or the dispatch overlay, two
 * rows and a progress area. It then sends the PROGRESS command and adds a menu. Each PROGRESS
 * command passed to onCommand swaps the next frame into the progress area. MobiStreetApp fills in
 * exitCommand, overlay and menuCommands.
 */
package misavel;

import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.core.Mobilet;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.core.ui.AttributeBuilder;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.j2me.textfield.ItemBase;
import com.weltalin.mitr.j2me.textfield.Label;
import com.weltalin.mitr.j2me.textfield.TextComponent;

public final class SplashScreen extends BaseHandler {

	/* Style information */
	private Attributes frameStyle;
	Attributes menuCommands;
	/* Data sent by the MobiStreetApp class */
	private ItemList resources;
	/* Reference to the host*/
	Mobilet host;
	/* Handle to splash screen view */
	Page view;
	/* Exit command */
	Request exitCommand;
	/* Overlay */
	ItemGroup overlay;
	
	/* Other private data */
	private int frameIndex = 1;
	private String framePrefix = "frame_";
	private ItemList frames;
	private ItemGroup progressView;
	private ContextMenu menu;
	
	public SplashScreen(Mobilet host, ItemList resources) {
		Label frame;
		this.host = host;
		this.resources = resources;
		
		this.view = new Page();
		// The page is the host's listener only until MobiStreetApp.show replaces it with the
		// unload handler, right after this constructor returns.
		host.setListener(this.view);
		
		// Constructing each style class refreshes its static current field before that field is
		// read.
		new DefaultSettings();
		frameStyle = DefaultSettings.current;
		new TitleStyle();
		menuCommands = TitleStyle.current;
		/* Load the animation frames */
		frames = new ItemList();
		// Creates the labels frame_1.png to frame_6.png from framePrefix, in that order.
		for(int i=1; i<=6; i++)	{
			/* Create frames and make them sticky */
			frame = new Label(framePrefix + i + ".png");
			frame.updateState(-1);
			frame.moveBy(-100, -100);
			frame.setVisible(true);
			frame.setSticky(true);
			frames.add(frame);
		}		
		// onError compares failing commands against this same title string.
		menu = new ContextMenu(null, ((StringValue)resources.get(1)).toString());
	
		return;
	}
	
	public final void build(boolean login) {
		
      view.reset();
		view.setAttributes(frameStyle);
		int splashMarginX;

		splashMarginX = Page.screenWidth();
		
      ItemGroup logo = new ItemGroup();         
		logo.moveBy(-100, Page.screenHeight()/5);
		logo.setLayout(2);
      logo.setVisible(true);
		view.add(logo);
         
		ItemGroup wrapper = new ItemGroup();
		wrapper.moveBy(splashMarginX, 2);
		wrapper.addChild(
         new TextComponent(((StringValue) resources.get(0)).toString(), splashMarginX, 2, 2, frameStyle, null, null, true));
		
		// When a dispatch overlay is set, it takes the place of the text wrapper.
		if(overlay != null)
			view.add(overlay);
		else 
			view.add(wrapper);		

		// Nothing is set on this builder, so both rows receive attributes built from an empty
		// builder.
		AttributeBuilder top = new AttributeBuilder();
         
      ItemGroup row1 = new ItemGroup();
		row1.moveBy(splashMarginX, 5);
		row1.setLayout(2);
		row1.addChild(top.build());		
		view.add(row1);
      
      ItemGroup row2 = new ItemGroup();
		row2.moveBy(splashMarginX - 20, 5);
		row2.addChild(top.build());		
		// row2 is nested inside row1 and is not added to the page directly.
		row1.addChild((ItemBase) row2);

		// Starts the PROGRESS command that onCommand answers and that MobiStreetApp.onKey cancels.
		sendCommand(host, "PROGRESS", 100, -1, true);

		progressView = new ItemGroup();
		progressView.moveBy(-100, 2);
		progressView.setLayout(2);
		view.add(progressView);

         ItemGroup lineone = new ItemGroup();
		lineone.moveBy(-100, 10);
		lineone.setLayout(2);
      lineone.setVisible(true);
		view.add(lineone);
		ItemGroup linetwo = new ItemGroup();
		linetwo.moveBy(-100, 2);

		view.layout();
		// While login is true an empty menu stands in for the real one. Otherwise menuCommands
		// styles the menu, and onDispatch may have replaced menuCommands.
		if(login) {
			// Empty menu while logging in
			ContextMenu dummy = new ContextMenu(null, "");
			view.add(dummy);
		} else {
			// Apply the menu style and show the menu
			if(menuCommands != null)
				menu.setStyle(menuCommands);
			view.add(menu);
		}
		return;
      }
   
   	/**
   	 * Cancels the pending exit request only when the failing command matches the menu title
   	 * string.
   	 */
   	public final void onError(String command) {

			if(command.equals(((StringValue) resources.get(1)).toString()))
			host.cancelRequest(exitCommand);
		
		return;
      }

	public final int onCommand(String command) {
		
		if(command.equals("PROGRESS")) {
			/* Reset the animation row */
			progressView.clearItems();
			// The area is cleared first, so each PROGRESS call leaves exactly one frame in it.
			progressView.moveBy(-100, 50);
			progressView.setLayout(2);
		
			/* Advance to the next frame */
			if(frameIndex > 4)
			frameIndex = 0;
			else
			frameIndex++;
			/* Style the next frame and show it */
			Label frame = (Label) frames.get(frameIndex);
			// frameIndex starts at 1 and runs 2, 3, 4, 5, 0, 1, 2 and so on, so it never goes
			// above 5.
			frame.setAttributes(frameStyle);
			progressView.addChild(frame);
		}
		
		return 15278;
   }
}

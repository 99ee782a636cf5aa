/*
 * Help page that returns to whichever handler it was opened from. The constructor installs an
 * empty page with a backdrop style; showHelp records the return handler, adds a "Help" title, a
 * "Back" menu and five text blocks read from the help.txt resource. onError uses the stored
 * ScreenOwner to go back, so showHelp must run first. Each showHelp call adds components to the
 * same page, which is why ResultScreen builds a new HelpScreen for each visit.
 */
package telmetra;

import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

public final class HelpScreen extends com.weltalin.mitr.j2me.core.BaseHandler
{
  private AttributeSet backdrop;
  private ScreenOwner returnTarget;
  private Page screen;
  private AppScreen display;
  private GameContext context;

  /**
   * The backdrop set is kept in a field because showHelp reuses it for the title group.
   */
  HelpScreen(GameContext paramGameContext)
  {
    this.backdrop = new AttributeSet();
    this.context = paramGameContext;
    this.display = this.context.display;
    this.screen = new Page();
    this.display.setPage(this.screen);
    this.backdrop.set(2, 16769431);
    this.screen.setStyle(this.backdrop.build());
  }

  final void showHelp(ScreenOwner paramScreenOwner)
  {
    this.returnTarget = paramScreenOwner;
    // The title group takes the same backdrop style as the page.
    ItemGroup localItemGroup = new ItemGroup(-100, 20, 2, this.backdrop.build(), null, null);
    AttributeSet titleAttributes = new AttributeSet();
    titleAttributes.set(15, 1);
    titleAttributes.set(1, 0);
    titleAttributes.set(13, 1);
    TextComponent localTextComponent1 = new TextComponent("Help", -100, 10, 2, titleAttributes.build(), null, null, false);
    localItemGroup.addChild(localTextComponent1);
    localTextComponent1.setTransparent(true);
    this.screen.add(localItemGroup);

    // Only the "Back" label is given, and onError checks for exactly that string.
    ContextMenu localContextMenu = new ContextMenu(null, "Back");
    localContextMenu.setStyle(StyleRegistry.textStyle.build());
    localContextMenu.setCallback(StyleRegistry.bodyStyle.build());
    this.screen.setMenu(localContextMenu);

        AttributeSet attributes  =  new AttributeSet();
    
    attributes.set(6,5);
    attributes.set(8,5);
    attributes.set(7,5);
    attributes.set(1,0x0);
        ItemList helpItems = null;
    // help.txt must hold an ItemList of at least two ItemLists, each with five StringValues; a
    // missing resource makes the get calls below throw NullPointerException.
    helpItems = (ItemList) display.loadString("help.txt");     
    
        String header = null;
        String example = null;
        String exampleSub = null;
        String description = null;
        String winnerEx = null;
        ItemList item = null;
        // entry 0 holds the text for small screens, entry 1 for larger ones
        if (Page.getWidth() < context.width && Page.getHeight() < context.height){
            
            
            item = (ItemList) helpItems.get(0);
            // Entry fields are taken in the order 0 header, 1 sub-example, 2 example, 3
            // description, 4 winner example, but shown in the order header, sub-example, example,
            // description, winner example.
            header = ((StringValue)item.get(0)).toString();
            example = ((StringValue)item.get(2)).toString();
            exampleSub = ((StringValue)item.get(1)).toString();
            winnerEx = ((StringValue)item.get(4)).toString();
            description = ((StringValue)item.get(3)).toString();
            
        }else{
            item = (ItemList) helpItems.get(1);
            header = ((StringValue)item.get(0)).toString();
            example = ((StringValue)item.get(2)).toString();
            exampleSub = ((StringValue)item.get(1)).toString();
            winnerEx = ((StringValue)item.get(4)).toString();
            description = ((StringValue)item.get(3)).toString();
        }
        
    TextComponent heading = new TextComponent(header, -100, 10, 2,
                                                attributes.build(),
                                                null,null,true);
    
    heading.setTransparent(true);
    
    screen.add(heading);
        // Empty group added between text blocks to separate them.
        ItemGroup test  =  new ItemGroup(-100 ,1,2,null,null,null);
                screen.add(test);
        // Starts from a copy of the current entries, so it carries the keys 6, 8, 7 and 1 set
        // above plus 13 and 15.
        AttributeSet ek2 = new AttributeSet(attributes.build());
        ek2.set(13,1);
        ek2.set(15,1);
    heading = new TextComponent(exampleSub, -100, 10, 2,
                                                ek2.build(),
                                                null,null,true);
    heading.setTransparent(true);
    screen.add(heading);
   heading = new TextComponent(example, -100, 10, 2,
                                                attributes.build(),
                                                null,null,true);
    heading.setTransparent(true);
    screen.add(heading);
    
    // Set after ek2 was copied, so this entry reaches only the last text block built from
    // attributes, not ek2.
    attributes.set(15,1);
        
        test  =  new ItemGroup(-100 ,1,2,null,null,null);
                screen.add(test);
        heading = new TextComponent(description, -100, 10, 2,
                                                ek2.build(),
                                                null,null,true);
    heading.setTransparent(true);
    screen.add(heading);
    
        heading = new TextComponent(winnerEx, -100, 10, 2,
                                                attributes.build(),
                                                null,null,true);
    heading.setTransparent(true);
    screen.add(heading);
                
  }

  public final void onError(String paramString)
  {
    // returnTarget is null until showHelp has run.
    if (paramString.equals("Back"))
      this.display.setTarget(this.returnTarget.owner);
  }

  public final void reset()
  {
    // Reinstalls this page without rebuilding its content.
    this.display.setPage(this.screen);
  }
}

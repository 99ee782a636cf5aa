/*
 * Implements a combo-box item: while closed it shows the chosen option's text beside a down-arrow
 * image, and while menuOpen is true paint draws up to MAX_VISIBLE_ITEMS rows of options, below or
 * above the field, with a scroll bar. Keys (handleKey), soft-key commands (handleCommand) and
 * pointer events (dispatchPress, dispatchDrag, dispatchRelease) move selectedIndex directly or
 * store a pending pointer move in scrollDelta. Paint applies that delta, sets topIndex so the
 * selection stays in view, and rebuilds the row fields when the selection changes. Key code 205
 * commits: the option's text goes into the label and, with idMode bit 0x40 set, an event is queued
 * in the page registry.
 */
package com.weltalin.mitr.j2me.ui.menu;

import com.weltalin.mitr.platform.graphics.GraphicsContext;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.textfield.ItemBase;
import com.weltalin.mitr.j2me.textfield.Label;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.textfield.TextInputField;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.ui.KeyMap;
import com.weltalin.mitr.j2me.ui.Config;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.PendingEvent;
import com.weltalin.mitr.j2me.ui.ScrollBar;
import com.weltalin.mitr.j2me.ui.SoftKeyLabels;
import com.weltalin.mitr.j2me.ui.view.StyleBuilder;

import java.util.Vector;

final public class DropDownMenu extends ItemGroup {

  public boolean menuOpen = false;
  // the choices (StringValues)
  public ItemList options = new ItemList();
  /**
   * Set by onKeyDown; the next non-navigation key that reaches handleKey while the list is open is
   * dropped and the flag is cleared.
   */
  private boolean ignoreInput = false;
  /**
   * lastShownIndex is the selection the row fields were built for, and -1 forces a rebuild;
   * scrollDelta is a pointer move in rows, not yet added to selectedIndex.
   */
  private int initialIndex = 0, lastShownIndex = -1, selectedIndex = 0, scrollDelta = 0;
  private long lastTouchTime = 0;
  private TextComponent labelField = null;
  private Label hintField = new Label("components", "arrowDown.png", true);
  private ItemGroup popup = null;

  private String filterPrefix;

  private TextComponent itemFields[];

  private int labelWidth = 13;
  private String selectedText;

  private int keyMode = 1; //for predictive text
  /**
   * Repeating the same key within keyRepeatDelay milliseconds counts as another press of it.
   */
  private long lastKeyTime = 0, keyRepeatDelay = 800;
  private int lastKey = 0, keyPressCount = 1;

  private ItemGroup listPanel;
  private static int MAX_VISIBLE_ITEMS = 3;
  /**
   * scrollOffset is the selected row's position inside the panel, which the pointer handlers use
   * to turn a touched row into a relative move.
   */
  private int visibleCount = MAX_VISIBLE_ITEMS, lastVisibleCount = 0, scrollOffset = 0;
  private ScrollBar scrollBar;

  private int pendingIndex = -1; 
  private boolean needsRefresh = false;

  /**
   * Shared row height; when it is 0 the pointer handlers use the field's height instead.
   */
  public static int lineHeight=0;

  /**
   * Roles by behaviour: openLabel is offered while closed, closeLabel commits the highlighted
   * option, commitLabel closes without taking it, and cancelLabel is passed on to the label field.
   */
  private String openLabel = SoftKeyLabels.changeLabel;
  private String commitLabel = SoftKeyLabels.escLabel;
  private String closeLabel = SoftKeyLabels.selectLabel;
  private String cancelLabel = SoftKeyLabels.deleteLabel;

  private boolean dropdownEnabled = true;

  public static boolean exclusiveMode = false;

  private boolean pressed = false;
  private ItemBase selectedItem;
  /**
   * Index of the first option drawn in the open list.
   */
  private int topIndex = 0;

  /**
   * The value starts as the string "-1" and the only command is openLabel; whenever a config
   * manager is available, the shared lineHeight is reset to the page default.
   */
  public DropDownMenu() {
    keyRepeatDelay = KeyMap.getRepeatDelay();
    kind = 8;
    data = new StringValue("-1");
    filterPrefix = new String();
    itemFields = new TextComponent[MAX_VISIBLE_ITEMS];
    this.commands = new ItemList();
    this.commands.add(new StringValue(openLabel));
    if (Config.manager.isAvailable()) {
	  lineHeight = Page.lineHeightDefault;
	}
  }

  protected final void layoutItems() {
    int heightPadding;
    // The label is built once, from selectedText, and then re-placed and resized on every layout;
    // its width leaves room for the arrow column and one item spacing.
    if (labelField==null) labelField = new TextComponent(selectedText, availWidth-labelWidth-this.attributes.itemSpacing, contentHeight, 1, null, null, null, false);
    labelField.setSelected(selected);
    labelField.setPosition(contentLeft+this.attributes.padLeft, contentTop+this.attributes.padTop);
    labelField.height = contentHeight;
    labelField.width = availWidth-labelWidth-this.attributes.itemSpacing;
    labelField.layout();
    // contentHeight grows when the label plus the top margin and bottom padding is taller, but
    // never shrinks here.
    if ((heightPadding = this.attributes.marginTop+this.attributes.padBottom+labelField.height)>contentHeight) contentHeight = heightPadding;
    // On touch pages the arrow column is widened to at least 30; the label width above still used
    // the old value and picks up the new one on the next layout.
    if( this.page!=null && Page.isTouch() ) { if( labelWidth<30 ) labelWidth=30; }
  
    hintField.setBounds(labelWidth, heightHint);
    hintField.setPosition(left+this.width-labelWidth-this.attributes.marginRight-this.attributes.padRight, contentTop);
    hintField.height = contentHeight;
    hintField.width = hintField.widthHint;
    hintField.layout();
  }

  public final void setSelected(boolean isSelected) {
    if (labelField!=null) labelField.setSelected(isSelected);
	super.setSelected(isSelected);
  }

  public final void render( GraphicsContext g ) { paintBody(g); }

  protected final void paint( GraphicsContext g ){ 

    if (labelField.page==null) labelField.page = page;
	if (!menuOpen)
	{
	    labelField.setSelected(selected); 
	    // While closed, an input-type label is painted with enabled cleared.
	    if (labelField instanceof TextInputField) ((TextInputField) labelField).enabled=false;
	    labelField.paintBody(g); 
	}
	hintField.paintBody(g); 

    if (menuOpen) {
      // A pending pointer move is folded into the selection before the list is built.
      if (scrollDelta != 0) {
        selectedIndex += scrollDelta;
		scrollDelta = 0;
      }

  	  ItemList labels;
      int j, k, lineHeight2;

	  // Rows are at least as tall as the field.
	  lineHeight2= lineHeight; if (lineHeight2<height) lineHeight2 = height;

	  labelField.setSelected(false); labelField.paintBody(g); 

      labels = options;
      visibleCount = MAX_VISIBLE_ITEMS;
      if (labels.size()<MAX_VISIBLE_ITEMS) visibleCount = labels.size();
      listPanel = new ItemGroup(this.width-labelWidth, visibleCount*contentHeight, this.flags, this.attributes, null,null);
	  j=k=0;
	  // k reserves the height of the page's popup at the bottom of the screen.
	  if( page.popup!=null ) k=page.popup.height;
 
      // Tries the space below the field first, then above, and drops one row when neither fits;
      // with rows of 20 and 45 pixels free on each side, it settles on 2 rows. If no count fits,
      // visibleCount ends at 0 and no rows are built.
      while (visibleCount > 0) {
        listPanel.setSize(this.width-labelWidth-this.attributes.padRight, visibleCount*lineHeight2);
        //Check if popup will fit on screen
        if (top+height+listPanel.height <= ItemBase.viewTop+Page.screenHeight()-k) {
          listPanel.setPosition(left, top+height-1);
		  break;
        }
        if (top-listPanel.height >= ItemBase.viewTop) {
          listPanel.setPosition(left, top-listPanel.height+1);
		  break;
        }
        visibleCount--;
      }

      if (selectedIndex < 0) selectedIndex=0;

      // A typed character jumps to the first option whose lower-cased text starts with it, and the
      // filter is then cleared so it acts only once.
      if (filterPrefix != null && filterPrefix.length()!=0) {
        for ( j=0; j < labels.size(); j++) {
          if (labels.get(j).toString().toLowerCase().startsWith(filterPrefix))
			{ selectedIndex = j; filterPrefix = ""; break; } 
        }
      }

      // Adjust top and bottom indexes based on the current selected Index and the size of labels
      if(this.topIndex>=selectedIndex) this.topIndex=selectedIndex-1; 
      // Keeps the selection off the panel's edge rows where possible. With 10 options and 3 rows,
      // selecting 5 from topIndex 0 gives min(5, 4) = 4, showing options 4 to 6; selecting 9 gives
      // 8, which the next line pulls back to 7 so the panel ends at the last option.
      if(this.topIndex + visibleCount - 1 <=selectedIndex) this.topIndex = Math.min(selectedIndex, selectedIndex - visibleCount + 2);
      if(this.topIndex+visibleCount>=labels.size()) this.topIndex=labels.size()-visibleCount; 
      if(this.topIndex<0) this.topIndex=0; 

      // The selection's row inside the panel, for example 5 - 4 = 1.
      scrollOffset = selectedIndex-this.topIndex;
      // The row fields are discarded whenever the row count changes, so rows from a differently
      // sized panel are never reused.
      if (lastVisibleCount != visibleCount ) { itemFields = null; itemFields = new TextComponent[MAX_VISIBLE_ITEMS]; lastVisibleCount = visibleCount; }

	  boolean repaint=false;
      for ( int i1 = 0; i1 < visibleCount; i1++) 
	  {
		// A row is rebuilt only when its slot is empty or the selection has changed since the last
		// paint; otherwise the previous field is added again as it is.
		if ((itemFields[i1] == null) || (lastShownIndex != selectedIndex))
		{
			repaint=true;
			itemFields[i1] = new TextComponent( labels.get(i1+this.topIndex).toString(), -100, -1, 2, null, null, null, false);
			itemFields[i1].setPosition(listPanel.left+listPanel.attributes.padLeft+listPanel.attributes.padRight, listPanel.top+(lineHeight2*i1));
			itemFields[i1].setBounds(listPanel.width-2*listPanel.attributes.padRight-listPanel.attributes.padLeft-listPanel.attributes.marginRight, lineHeight2);
			itemFields[i1].setAppearance(false, false); itemFields[i1].setIdMode(idMode);
		}
		itemFields[i1].setAttributes((Attributes) null); 
        listPanel.addChild(itemFields[i1]);
        itemFields[i1].setInteractive(true);

        //Check if we need highlight selected
        if (i1+this.topIndex == selectedIndex) {            
		  // The selected row gets a style derived from this item's own attributes and becomes
		  // selectedItem.
		  StyleBuilder s = new StyleBuilder(null);
		  s.put(17, this.attributes.getIntAttr(17)+2);
          s.put(3, this.attributes.getIntAttr(2));

          selectedItem=itemFields[i1]; 
          itemFields[i1].setStyle(s.build());
          itemFields[i1].selected=true;
        }
		else itemFields[i1].selected=false;
      }
      lastShownIndex = selectedIndex;

      // The display is refreshed only if at least one row was rebuilt.
      if( repaint ) Config.manager.refresh(Config.refreshMode, Config.refreshFlags);	

	  listPanel.layout();
	  // After layout, the real height of the first row replaces lineHeight2 for the scroll
	  // metrics, or 0 is used when there are no rows.
	  lineHeight2 = 0; if (itemFields[0]!=null) lineHeight2 = itemFields[0].height;

      if (scrollBar == null) scrollBar = new ScrollBar(false);
	  scrollBar.setModel(this);
	  scrollBar.page = this.page;
      scrollBar.setPosition(left+this.width-labelWidth-this.attributes.marginRight-this.attributes.padRight, listPanel.top);
      // Sets content height, view height and position. For 10 options of 20 pixels with index 4
      // selected, this gives 200, the panel height and 80; on the last option the position becomes
      // the full 200, so the thumb reaches the end.
      if (selectedIndex == labels.size()-1) scrollBar.setScrollState(labels.size()*lineHeight2, listPanel.height, labels.size()*lineHeight2);
      else scrollBar.setScrollState(labels.size()*lineHeight2, listPanel.height, selectedIndex*lineHeight2);
      scrollBar.layout();

      listPanel.paintBody(g);
      scrollBar.paintBody(g);
      // While the list is open, the only command is closeLabel and the item's label becomes
      // commitLabel.
      this.commands.clear();   
      this.commands.add(new StringValue(closeLabel));
      label = commitLabel;

    } else  {
      labelField.setSelected(selected);
      commands.clear();
      //Check if popup will fit on screen, also check popup callback      
	  if ( (top+height+height <= ItemBase.viewTop+Page.screenHeight()-ItemBase.bottomInset || top-height>ItemBase.viewTop) && page.dropdown(this)!=0) {
        if (label==null) label = labelField.label;
        commands.add(new StringValue(openLabel));
      }
    }
    if (label==null) label = labelField.label;
  }

  public final int handleCommand(String cmd) {
    // Returns 1 when the command is handled and 0 otherwise. While open, commitLabel closes the
    // list, drops the highlight and any pending move, and forces the rows to be rebuilt next time.
    if (menuOpen && cmd.equals(commitLabel)) {
      menuOpen = false; filterPrefix = ""; label = null;
      page.repaint = true; selectedIndex = initialIndex;
      this.scrollDelta = 0; lastShownIndex = -1;
      Config.manager.refresh(Config.refreshMode, Config.refreshFlags);
      return 1;
    }
    if (cmd.equals(cancelLabel))
	{
      return labelField.handleCommand(cmd);
    }
    //Commands combo box can handle
    else if (cmd.equals(openLabel))
	{
      // openLabel, and closeLabel while the list is open, are both handled as key code 205.
      this.commands.clear();
      return handleKey(205);
    }
	else if (menuOpen && cmd.equals(closeLabel))
	{
      return handleKey(205);
    }
	else return 0;
  }

  /**
   * Returns 1 when the key is used. While open, 205 commits, 203 or 201 moves up, 204 or 202 moves
   * down within 0 to size-1, 601 deletes a filter character, and any other key types one filter
   * character. While closed, only 205 is consumed.
   */
  public final int handleKey( int code )
  { 
    int result = 0;
    int finalIndex;
    String str;
  	ItemList labels = options;
	// Records whether the list was open on entry, so a close made by this call can be detected at
	// the end.
	boolean repaint = menuOpen;

    if( menuOpen )
	{
      if (code == 205) {
        menuOpen = false; 
        label = labelField.label;
        filterPrefix = "";
        // The pending pointer move is applied before the option text is read.
        selectedIndex+=scrollDelta; scrollDelta=0;
        str = labels.get(selectedIndex).toString();

        if (labelField!=null) labelField.setText(str); 
        selectedText = str;

		this.dirty = true;
        if (this.page!=null) page.addChild(this);
        if( (idMode&0x40)!=0 )
		{
			PendingEvent req = new PendingEvent();
			req.name = name; req.kind = 64; req.code = 205;
			// The PendingEvent is appended to the Vector stored under this registry key, and the
			// Vector is created on first use.
			Vector returnedGestures = (Vector)page.registry.get("WELTALIN_RET_OBJECT");
			if( returnedGestures==null ) returnedGestures = new Vector();
			returnedGestures.addElement(req);
			page.registry.put("WELTALIN_RET_OBJECT", returnedGestures);
        }
        result = 1;

      } else if (code == 203||(menuOpen&&code == 201)) { if (selectedIndex > 0) selectedIndex--; result = 1; }
      else if (!menuOpen&&code == 201) {
        label = labelField.label;
        menuOpen = false; filterPrefix = ""; selectedIndex=initialIndex; result = 1;        
      } else if( !menuOpen&&code==202) {
        label = labelField.label;
        menuOpen = false; filterPrefix = ""; selectedIndex=initialIndex; result = 1;
      } else if (code == 204 || (menuOpen&&code==202)) { if (selectedIndex < labels.size() - 1) selectedIndex++; result = 1; }
      else {
		  if( ignoreInput )
		  {
			  // The key that follows an onKeyDown which set ignoreInput is swallowed once.
			  ignoreInput = false;
		  }
		  else if (code == 601)  
		  {
			  if (filterPrefix.length() > 0) filterPrefix =  filterPrefix.substring(0, filterPrefix.length() - 1);
		  } 
		  else
		  {
				//If not movement or special function, just filter based on the numeric keypad or qwerty keyboard
				//Predictive text insertion, determine if user inputted key repeatedly
				long now =  System.currentTimeMillis();
				long d = now - lastKeyTime;
				lastKeyTime = now;
				// For example, two presses of one key 300 ms apart, with an 800 ms delay, give
				// keyPressCount 2; a different key or a slower press starts again at 1.
				if( d < keyRepeatDelay && code == lastKey ) keyPressCount++;
				else { lastKey = code; keyPressCount = 1; }

				// -10000 means the key maps to no character; otherwise the filter is replaced by
				// that one character, not extended.
				if( (finalIndex = KeyMap.mapKeyToDigit(keyMode, code, keyPressCount))!=-10000 ) filterPrefix = new StringBuffer().append((char)finalIndex)+"";
		  }
		  result = 1;
      }
	}
	else if (code == 205) result = 1;
	
	// If this call closed the list, a full repaint and a rebuild of the rows on the next opening
	// are forced.
	if( repaint && !menuOpen )
	{
		page.repaint = true; lastShownIndex = -1;
		Config.manager.refresh(Config.refreshMode, Config.refreshFlags);
	}
	if (labelField instanceof TextInputField) labelField.setSelected(!menuOpen);
	return result;
  }
  
  public final int onKeyDown(int key)
  { 
	  // While open, or for any key other than 203 and 204 while closed, the key is claimed and
	  // ignoreInput is set; 203 and 204 on a closed menu are left to the caller.
	  if( menuOpen || (key!=203 && key!=204) ) 
	  {
		ignoreInput=true;
		return 1;
	  }
	  return 0;
  }

  public final int onKeyUp( int key ){ return 0; }

  public final int dispatchPress( int x, int y )
  {
    ItemBase e;
	// The press time lets dispatchRelease tell a quick tap from a longer hold.
	lastTouchTime=System.currentTimeMillis();
    e = this.listPanel;
    if (menuOpen) {

	  int rowHeight;
	  if( (rowHeight=lineHeight)==0 ) rowHeight=height;

      // A return of -1 means the scroll bar or the field itself took the event.
      if( scrollBar!=null && scrollBar.dispatchPress(x, y)==1) return -1;

      if( e.left <= x && e.left + e.width >= x && e.top <= y && e.top + e.height >= y ) 
	  {
        // Turns the touched row into a move relative to the selection, clamped to the panel. With
        // rows of 20, a press 45 pixels below the panel top is row 2, and with scrollOffset 1 the
        // delta is +1.
        scrollDelta = (((y - e.top) / rowHeight)) - this.scrollOffset;
        if( scrollDelta <= -1 * visibleCount ) scrollDelta = -1 * visibleCount + 1;
        else if( scrollDelta > visibleCount - 1 ) scrollDelta=visibleCount-1;
        return 55;

      }else if( left<=x && left+width>=x && top<=y && top+height>=y ) return -1;

      // After a press outside the list, handleKey steps toward it; the list then closes,
      // selectedIndex returns to initialIndex, and the page is asked to lay out again.
      if (e.top + e.height < y) handleKey(204);
	  else if( e.top > y ) handleKey(203);

	  if( this.page!=null ) this.page.needsLayout = true;
	  ItemBase.layoutDepth = 1;
	  menuOpen = false; selectedIndex=initialIndex; label=null; scrollDelta=0;
      return 55;
    }
    return 0;
  }

  public final int dispatchDrag(int x, int y) {
    ItemBase e;

	e = this.listPanel;
    if (menuOpen) {

	  int rowHeight;
	  if( (rowHeight=lineHeight)==0 ) rowHeight=height;

      if (scrollBar != null && scrollBar.dispatchDrag(x, y)==1) return -1;

      if( e.left <= x && e.left + e.width >= x && e.top <= y && e.top + e.height >= y ) 
	  {
        scrollDelta = (((y - e.top) / rowHeight)) - this.scrollOffset;

		if( scrollDelta <= -1 * visibleCount ) scrollDelta = -1 * visibleCount + 1;
        else if( scrollDelta >= visibleCount - 1 ) scrollDelta = (visibleCount-1) - 1;
        return 55;

      }else if( left<=x && left+width>=x && top<=y && top+height>=y ) return -1;

      // Dragging outside the list keeps it open and steps the selection once per event.
      if (e.top + e.height < y) handleKey(204);
	  else if( e.top > y ) handleKey(203);
      return 55;
    }
    // While closed, a drag returns 1 only if this item is selected and the point lies inside it.
    return (selected && left <= x && left + width >= x && top <= y && top + height >= y) ? 1 : 0;	
  }

  public final int dispatchRelease( int x, int y ) 
  { 
    ItemBase list = this.listPanel;

	if( menuOpen) 
	{
      if( scrollBar!=null && scrollBar.dispatchRelease(x, y)==1) return -1;

      if( list.left <= x && list.left + list.width >= x && list.top <= y && list.top + list.height >= y ) 
	  {
		// A release inside the list commits only within 500 ms of the press; a slower release
		// still claims the event but leaves the list open.
		if( (System.currentTimeMillis() - lastTouchTime) < 500 ) handleKey(205);
        return 1;
      }
      menuOpen = false; label = null; scrollDelta=0;
      selectedIndex=initialIndex;
      if( page!=null ) page.addChild(this);

	  page.repaint=true;
      return 1;
    }

    // While closed, a release on the arrow or anywhere in the field is passed on as key 205.
    if( hintField.left<=x && hintField.left+hintField.width>=x && hintField.top<=y && hintField.top+hintField.height>=y ) 
	{
      handleKey(205);
      return 1;
    }
    return ( (left<=x && left+width>=x) && (top<=y && top+height>=y) ) ? handleKey(205) : 0;
  }

  public final boolean isFocusable() {
    // True only while open and with an option above the selection.
    return menuOpen ? (selectedIndex>0 ? true : false) : false;
  }

  public final boolean isInteractive() {
    if (!menuOpen) return false;
    // True only while open and with an option below the selection.
    if (selectedIndex<options.size()-1) return true;
    return false;
  }

  public final void setCurrentIndex(int currentIndex) {
    // Scales a pixel scroll position against the panel height, so listPanel must exist from an
    // earlier open paint. With 10 options, a panel height of 60 and position 30, this gives
    // 3*30/60 = 1; indexes past the end are clamped, and topIndex goes one above.
    selectedIndex = (Math.min(options.size(), MAX_VISIBLE_ITEMS) * currentIndex)/listPanel.height;
    if (selectedIndex >= options.size()) selectedIndex = options.size()-1;
    this.topIndex = selectedIndex - 1;
    this.scrollDelta = 0;
  }

  /**
   * Returns -1 while the list is closed.
   */
  public final int getVisibleCount() { return (menuOpen ? visibleCount : -1); }
}

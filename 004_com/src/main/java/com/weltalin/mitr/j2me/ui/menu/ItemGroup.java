package com.weltalin.mitr.j2me.ui.menu;

import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.textfield.ItemBase;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.platform.graphics.GraphicsContext;

import java.util.Vector;

/**
 * Lays children out in rows, left to right. A child whose flags include bit 2 ends its row, and
 * the next child starts a new row.
 */
public class ItemGroup extends ItemBase 
{
  public Vector children; //vector of ItemBase objects
  private int contentWidth = 0;

  public ItemGroup() 
	{
    kind=2;
	}

  public ItemGroup( int aWidth, int aHeight, int aFlags, Attributes aStyle, Object aData, String aName ) 
	{
    kind=2;
    widthHint=aWidth; heightHint=aHeight; flags=aFlags;
    if (aStyle!=null) attributes=aStyle;
    data=aData;
    if (aName!=null) name=aName;
  }
  
  /**
   * Resets style and position hints and empties the child list. The child Vector itself is kept.
   * Names of direct children and of all nested descendants are removed from the page registry.
   */
  public final void clearItems() 
	{
    ItemBase e;
    dirty = true;
    attributes = new Attributes();
    posXHint = ItemBase.UNSET;
    posYHint = ItemBase.UNSET;
    wrapped = false;

    if (children!=null) 
		{
      for( int j=0; j<children.size(); j++ )
			{
        e = (ItemBase)children.elementAt(j);
        if( e.name!=null && page!=null ) page.registry.remove(e.name);
        if( e.selected && page!=null ) page.invalidate();
        // Recursion is needed because registerChildren also puts nested descendants into the
        // registry, not just direct children.
        if( e instanceof ItemGroup ) removeChildEntries((ItemGroup)e);
      }
      children.removeAllElements();
    }
    if( page!=null )
		{
      page.labelList.dirty=true;
      if (selected) page.invalidate();
    }
  }

	/**
	 * Pushes the selection state down to every child, and through nested groups recursively.
	 */
	public void setSelected( boolean isSelected )
	{
		selected = isSelected;
		if( children!=null )
		{
			for( int j=0; j<children.size(); j++ )
			{
				((ItemBase)children.elementAt(j)).setSelected(isSelected);
			}
		}
	}
	
  /**
   * Depth-first search. The first match found inside a nested group wins. A plain child is only
   * checked when its bottom reaches past the padded view bottom and it is taller than the view.
   */
  public final ItemBase findItem( int aId ) 
	{
    ItemBase result = null;
    ItemBase e; 
		
		if( children!=null ) 
		{
      for( int j=0; j<children.size(); j++ ) 
			{
        e = (ItemBase)children.elementAt(j);
        if( e instanceof ItemGroup ) 
				{
          result = ((ItemGroup)e).findItem(aId);
          if( result!=null ) return result;
        } 
				else if( e.top+e.height >= ItemBase.viewTop+ItemBase.viewHeight+ItemBase.viewPad && e.height > ItemBase.viewHeight ) 
				{
          result = e;
          if( e.findIndex(aId) != -1 ) return result;
        } else result = null;
      }
    }
    return result;
  }

  /**
   * Returns true as soon as this group or any descendant has a title or text. A group with neither
   * and no children returns false.
   */
  public final boolean isBlank() 
	{
    if( attributes.title!=null || attributes.text!=null ) return true;
    if( children!=null )
		{
      for( int j=0; j<children.size(); j++ )
			{
        if( ((ItemBase)children.elementAt(j)).isBlank() ) return true;
      }
    }
    return false;
  }

  /**
   * Lays out first if dirty, then gives each child a vertical slice of availHeight in proportion
   * to its width.
   */
  protected void paint( GraphicsContext g )
	{
    ItemBase e;
    int savedHeight;
		ItemGroup self=this; 

    if( children==null ) return;
    
		if( self.dirty ) 
		{
			self.layout();
			self.dirty = false;
    }
    g.pushOrigin();
		g.pushTransform();
    g.pushClip();
    g.pushState();
    self.cursorY = 0;
    
		for( int j = 0; j < self.children.size(); j++ ) 
		{
      e = (ItemBase)self.children.elementAt(j);
      // flag 2 ends the current row
      if( (e.flags & 2) == 0 && j != self.children.size()-1 )
			{
				// Share proportional to width. For example, availHeight 90, child width 40 and
				// group width 120 give 30.
				if( self.width != 0 ) savedHeight = ((self.availHeight) * e.width) / self.width;
        else savedHeight = 0;
      } 
			else savedHeight = self.availHeight - self.cursorY;
      
			// The last child of a row, or the last child overall, takes whatever height is left,
			// so rounding never leaves a gap.
			e.setOffset( self.cursorY, savedHeight );
      self.cursorY += savedHeight;

      // Only children that overlap the padded view are painted. All of them still get an offset.
      if( e.top+e.height >= ItemBase.viewTop && e.top <= ItemBase.viewTop + ItemBase.viewHeight + ItemBase.viewPad ) 
			{
        e.paintBody(g);
      }
      // cursorY goes back to 0 at each row end, so every row starts its slices from the top.
      if( (e.flags&2) != 0 ) self.cursorY = 0;
    }
  }

  /**
   * Places children row by row. Percentage widths are shared from the row width that is left after
   * item spacing.
   */
  protected void layoutItems() 
	{
    ItemBase e;
    boolean newLineFlag = false;
    int i, k, cursorX, rowSize, rowCount, rowIndex, maxHeight=0, maxHeight2=0, submitWidth, lastCursorY, startTop, posX, posY, extra;
    
    dirty = false;
    // This early return comes before the layoutDepth increment, so the increment and decrement
    // below stay paired.
    if (children == null || children.size()==0) return;

    Vector rowSpans;
    rowSize = 0;
    lastCursorY = contentTop + contentHeight; startTop = contentTop;
    if (selected) ItemBase.layoutDepth++;
    
		Vector sizes = children;
    Vector rowSizes = new Vector();

    int ind=0;
    
		// Counts the children in each row. A last row without a closing flag is added after the
		// loop.
		for( ; ind < sizes.size(); ind++) 
		{
      rowSize++;
      if( (((ItemBase)sizes.elementAt(ind)).flags & 2) != 0 ) 
			{ 
				rowSizes.addElement(new Integer(rowSize)); rowSize=0; 
			}
		}
    if( rowSize!=0 ) rowSizes.addElement(new Integer(rowSize));
    // For each row, the number of percentage-width children whose share was truncated. That many
    // items then get one extra pixel.
    rowSpans = computeRowSpans(children, rowSizes);

    rowIndex = 0; rowSize = ((Integer)rowSizes.elementAt(rowIndex)).intValue();
    rowCount= ((Integer)rowSpans.elementAt(rowIndex)).intValue();
    // Width left after the gaps. For example, availWidth 100, 3 items and spacing 5 give 90.
    submitWidth = availWidth - (rowSize - 1) * attributes.itemSpacing;
    cursorX = contentLeft;

  	for( k = 0; k < children.size();  k++) 
		{
      if( newLineFlag )
			{
        newLineFlag=false;
        cursorX = left + attributes.padLeft + attributes.padRight;
        contentTop += maxHeight + attributes.padTop;
        maxHeight = 0; maxHeight2 = attributes.padBottom - attributes.padTop;
      }
      e=(ItemBase)children.elementAt(k);
      if( e.posXHint!=ItemBase.UNSET || e.posYHint!=ItemBase.UNSET ) 
			{
        // A negative hint together with percentHint is a percentage of this group's size. For
        // example, -25 on width 200 places the child at left+50.
        if( e.posXHint<0 && e.percentHint ) posX=left+-e.posXHint*this.width/100; else posX = left+e.posXHint;
        if( e.posYHint<0 && e.percentHint ) posY=top+-e.posYHint*this.height/100 - attributes.padLeft - attributes.padTop; else posY = top+e.posYHint;
      } else 
			{
        posX = cursorX; 
        posY = contentTop;
      }

      e.setPosition( posX, posY );
      // the first items of a row take one extra pixel each to use up the rounding remainder
      extra = rowCount-- > 0 ? 1 : 0;
      // A negative widthHint is a percentage of submitWidth. For example, -50 of 90 gives 45, plus
      // 1 while rowCount lasts.
      e.setSize( (e.widthHint<0) ? -(e.widthHint*submitWidth)/100 + extra : e.widthHint, (e.heightHint<0) ? (-e.heightHint*this.height)/100 - (attributes.marginTop+attributes.padBottom) - 2*attributes.padTop - 2*attributes.padRight : e.heightHint );
      e.layout();
 			i=e.height;
      maxHeight=Math.max(maxHeight, i); 

      // contentWidth only grows. It records the widest right edge reached by any row.
      if( cursorX-contentLeft+e.width > contentWidth ) contentWidth=cursorX-contentLeft+e.width;
      cursorX += e.width+attributes.itemSpacing; 

			maxHeight2 = Math.max(maxHeight2, e.height + attributes.padBottom);
      if( (e.flags & 2) != 0 ) 
			{
        newLineFlag = true;
        // The guard keeps rowIndex inside rowSizes after the last row's closing flag.
        if( rowSizes.size()>++rowIndex ) 
				{
          rowSize=((Integer)rowSizes.elementAt(rowIndex)).intValue();
          rowCount=((Integer)rowSpans.elementAt(rowIndex)).intValue();
        }
        submitWidth = availWidth - (rowSize - 1) * attributes.itemSpacing;
      }
      // The content height comes from the lowest child bottom, which also covers absolutely placed
      // children.
      if( lastCursorY < e.top + e.height ) lastCursorY = e.top + e.height;
    }
    contentHeight = lastCursorY - startTop;
    if( selected ) ItemBase.layoutDepth--;
	}

  /**
   * Returns one count per row: the percentage-width children whose share has a remainder. For
   * example, -33 of 91 gives 30 with 3003 truncated, so it counts.
   */
  private Vector computeRowSpans( Vector aSizes, Vector aSpans ) 
	{
    int cursorX, submitWidth;
    ItemBase e;
    int rowSpace =0;
		int rowIndex =0;
    Vector submitWidth2 = new Vector();
    cursorX = (aSpans.size()>0) ? ((Integer)aSpans.elementAt(0)).intValue() : 1;
    submitWidth = availWidth - (cursorX - 1) * attributes.itemSpacing;
    
		for( int j=0; j<aSizes.size(); j++) 
		{
      e=(ItemBase)aSizes.elementAt(j); 
			if( e.widthHint<0 )
			{ 
				cursorX=-(e.widthHint*submitWidth)/100;
       	if( (cursorX*100!=-(e.widthHint*submitWidth)) ) ++rowSpace;
    	}
      if( (e.flags&2)!= 0 ) 
			{
        cursorX = aSpans.size()>++rowIndex ? ((Integer)aSpans.elementAt(rowIndex)).intValue(): 1;
        submitWidth = availWidth - (cursorX - 1) * attributes.itemSpacing;
        submitWidth2.addElement(new Integer(rowSpace));
        rowSpace = 0;
      }
    }
    // Adds the trailing row that has no closing flag, so the result lines up with aSpans.
    if( aSpans.size()!=submitWidth2.size() ) submitWidth2.addElement(new Integer(rowSpace));
    return submitWidth2;
  }

  /**
   * Unregisters names and invalidates on selected items through the whole subtree. The nested
   * child lists are left unchanged.
   */
  private void removeChildEntries( ItemGroup aContainer )
	{
    ItemBase e;
    Vector toCheck = aContainer.children;
    int j=0; 

    for( ; toCheck!=null && toCheck.size()>j; j++ )
		{
      e = (ItemBase)toCheck.elementAt(j);
      if( e instanceof ItemGroup ) removeChildEntries((ItemGroup)e);
      if( e.name!=null && page!=null ) page.registry.remove(e.name); 
      if( e.selected && page!=null ) page.invalidate();
    }
  }

  /**
   * Gives every descendant this page and passes down inherited. It registers names, and an unnamed
   * child with idMode nonzero gets idPrefix+idCounter. The counter always increments, so generated
   * names do not repeat on one page.
   */
  public final void registerChildren( ItemGroup aContainer )
	{
    ItemBase e;
    Vector toCheck = aContainer.children;
    int j=0; 

    for( ; toCheck!=null&&toCheck.size()>j; j++ )
		{
      e=(ItemBase)toCheck.elementAt(j);
      e.page=page;
      if( aContainer.inherited ) e.inherited=true;
      if( e instanceof ItemGroup ) registerChildren((ItemGroup)e);
      if( e.name !=null ) page.registry.put(e.name, e); 
      else if( e.idMode !=0 )
			{
        e.name=new StringBuffer().append(Page.idPrefix).append(page.idCounter).toString(); page.idCounter++;
        page.registry.put(e.name, e); 
      }
    }
  }

  /**
   * Marks the group dirty and deselects the new child. Page attachment and registration happen
   * only when this group already has a page.
   */
  public final void addChild( ItemBase aItem )
	{
    dirty = true;
    if( children==null ) children = new Vector();
    children.addElement(aItem);
    aItem.setSelected(false);
    if( page!=null )
		{
      aItem.page=page;
      if( aItem instanceof ItemGroup )
			{
        ((ItemGroup)aItem).page=page;
        registerChildren((ItemGroup)aItem);
      }
      if( aItem.name !=null ) page.registry.put(aItem.name, aItem); 
      else if( aItem.idMode !=0 )
			{
        aItem.name=new StringBuffer().append(Page.idPrefix).append(page.idCounter).toString(); page.idCounter++;
        page.registry.put(aItem.name, aItem); 
      }
    }
  }

  public boolean isFocusable( ){ return false; }

  public boolean isInteractive( ){ return false; }

  public void setCurrentIndex( int currentIndex ){ }

  /**
   * Every child receives the press whatever its bounds, and this item handles it afterwards.
   */
  public int dispatchPress( int x, int y )
	{
    int i=0;
    if( children!=null )
      for( ; i<children.size(); i++ ) ((ItemBase)children.elementAt(i)).dispatchPress(x,y);
		
		return super.dispatchPress(x,y);
  }

  public int dispatchRelease( int x, int y ) 
	{
    int i=0;
    if( children!=null )
      for( ; i<children.size(); i++ ) ((ItemBase)children.elementAt(i)).dispatchRelease(x,y);
    
		return super.dispatchRelease(x,y);
	}
}

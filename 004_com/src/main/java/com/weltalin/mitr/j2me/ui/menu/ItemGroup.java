/*
 * Holds child widgets in order and lays them out in rows: a child whose alignment has bit 2 ends
 * its row, a negative minWidth takes that percentage of the row width left after spacing, and
 * anchored children are placed relative to the group instead. layoutContent counts the rows, asks
 * computeRowSpans how many rounding pixels each row lost, then places and sizes every child and
 * grows drawHeight to cover them. paintContent lays out on demand and renders only children that
 * overlap the view. While an owner page is set, adding, removing and clearing children keep that
 * page's registry of names, nested groups included, in step.
 */
package com.weltalin.mitr.j2me.ui.menu;

import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.Attributes;

import java.util.Vector;

public class ItemGroup extends Widget 
{
  public Vector children; //vector of ItemBase objects
  /**
   * Widest row extent found by the last layout, measured from drawX.
   */
  private int contentWidth = 0;
  /**
   * Running row-height slice used during paint.
   */
  private int cursorY = 0;

  public ItemGroup() 
	{
    itemType=2;
	}

  /**
   * A null style or name keeps the inherited value; aFlags becomes the alignment, so bit 2 makes
   * this group end its row in a parent.
   */
  public ItemGroup( int aWidth, int aHeight, int aFlags, Attributes aStyle, Object aData, String aName ) 
	{
    itemType=2;
    minWidth=aWidth; minHeight=aHeight; alignment=aFlags;
    if (aStyle!=null) style=aStyle;
    userData=aData;
    if (aName!=null) name=aName;
  }
  
  /**
   * Empties the group and gives it a fresh style and no anchor; each child's name, and the names
   * inside nested groups, leave the owner's registry, and the owner is invalidated when a focused
   * widget is removed.
   */
  public final void clearItems() 
	{
    Widget e;
    laidOut = false;
    style = new Attributes();
    anchorX = Widget.UNSET;
    anchorY = Widget.UNSET;
    hasAnchor = false;

    if (children!=null) 
		{
      for( int j=0; j<children.size(); j++ )
			{
        e = (Widget)children.elementAt(j);
        if( e.name!=null && owner!=null ) owner.registry.remove(e.name);
        if( e.focused && owner!=null ) owner.invalidate();
        if( e instanceof ItemGroup ) removeChildEntries((ItemGroup)e);
      }
      children.removeAllElements();
    }
    if( owner!=null )
		{
      owner.dirty=true;
      if (focused) owner.invalidate();
    }
  }

	public void setFocused( boolean isSelected )
	{
		focused = isSelected;
		if( children!=null )
		{
			for( int j=0; j<children.size(); j++ )
			{
				((Widget)children.elementAt(j)).setFocused(isSelected);
			}
		}
	}
	
  /**
   * Searches depth first, and a match in a nested group is returned at once. A leaf qualifies only
   * if its bottom edge is at or beyond the padded view's bottom and it is taller than the view,
   * and only if getCommand(aId) is not -1; otherwise the result is null.
   */
  public final Widget findItem( int aId ) 
	{
    Widget result = null;
    Widget e; 
		
		if( children!=null ) 
		{
      for( int j=0; j<children.size(); j++ ) 
			{
        e = (Widget)children.elementAt(j);
        if( e instanceof ItemGroup ) 
				{
          result = ((ItemGroup)e).findItem(aId);
          if( result!=null ) return result;
        } 
				else if( e.posY+e.y >= Widget.viewTop+Widget.viewHeight+Widget.viewPadY && e.y > Widget.viewHeight ) 
				{
          result = e;
          if( e.getCommand(aId) != -1 ) return result;
          result = null;
        } else result = null;
      }
    }
    return result;
  }

  public final boolean hasImage() 
	{
    // True if this group's own style, or any descendant, has a background image.
    if( style.focusedBackgroundImage!=null || style.backgroundImage!=null ) return true;
    if( children!=null )
		{
      for( int j=0; j<children.size(); j++ )
			{
        if( ((Widget)children.elementAt(j)).hasImage() ) return true;
      }
    }
    return false;
  }

  protected void paintContent( GraphicsWrapper g )
	{
    Widget e;
    int savedHeight;
		ItemGroup self=this; 

    if( children==null ) return;
    
		// Layout runs on the first paint after a change, since addChild, remove and clearItems
		// reset laidOut.
		if( !self.laidOut ) 
		{
			self.layout();
			self.laidOut = true;
    }
    g.getTranslateX();
		g.getTranslateY();
    g.getClipX();
    g.getClipY();
    self.cursorY = 0;
    
		for( int j = 0; j < self.children.size(); j++ ) 
		{
      e = (Widget)self.children.elementAt(j);
      // flag 2 ends the current row
      if( (e.alignment & 2) == 0 && j != self.children.size()-1 )
			{
				// The slice is the child's share of the row height by width; for example,
				// drawHeight 60, group width 120 and child width 40 give 20. A zero-width group
				// gives 0 rather than dividing by zero.
				if( self.x != 0 ) savedHeight = ((self.drawHeight) * e.x) / self.x;
        else savedHeight = 0;
      } 
			else savedHeight = self.drawHeight - self.cursorY;
      
			// The last child of a row, or the last child overall, takes whatever height is left,
			// so rounding never leaves a gap. The slice is not applied to the child: layout has
			// placed it already.
      self.cursorY += savedHeight;

      // Only children that overlap the padded view are painted.
      if( e.posY+e.y >= Widget.viewTop && e.posY <= Widget.viewTop + Widget.viewHeight + Widget.viewPadY ) 
			{
        e.render(g);
      }
      // The end of a row starts the next slice at 0.
      if( (e.alignment&2) != 0 ) self.cursorY = 0;
    }
  }

  protected void layoutContent() 
	{
    Widget e;
    boolean newLineFlag = false;
    int i, k, cursorX, rowSize, rowCount, rowIndex, maxHeight=0, maxHeight2=0, submitWidth, lastCursorY, startTop, posX, posY, extra;
    
    if (children == null || children.size()==0) return;

    Vector rowSpans;
    rowSize = 0;
    // lastCursorY starts at the current bottom, so layout can make drawHeight grow but never
    // shrink.
    lastCursorY = drawY + drawHeight; startTop = drawY;
    // layoutDepth is raised while a focused group lays out and is lowered again at the end.
    if (focused) Widget.layoutDepth++;
    
		Vector sizes = children;
    Vector rowSizes = new Vector();

    int ind=0;
    
		// Counts children per row; with bit 2 on the second of four children, rowSizes becomes [2,
		// 2], and the last row, which has no bit 2, is added after the loop.
		for( ; ind < sizes.size(); ind++) 
		{
      rowSize++;
      if( (((Widget)sizes.elementAt(ind)).alignment & 2) != 0 ) 
			{ 
				rowSizes.addElement(new Integer(rowSize)); rowSize=0; 
			}
		}
    if( rowSize!=0 ) rowSizes.addElement(new Integer(rowSize));
    // For each row, the number of percentage widths that lost a fraction when rounded down.
    rowSpans = computeRowSpans(children, rowSizes);

    rowIndex = 0; rowSize = ((Integer)rowSizes.elementAt(rowIndex)).intValue();
    rowCount= ((Integer)rowSpans.elementAt(rowIndex)).intValue();
    // Width left for percentage children after the gaps between the row's items; 200 with two
    // items and spacing 10 gives 190.
    submitWidth = drawWidth - (rowSize - 1) * style.itemSpacing;
    cursorX = drawX;

  	for( k = 0; k < children.size();  k++) 
		{
      // A new row starts at the left padding plus border, below the tallest child of the previous
      // row plus lineSpacing.
      if( newLineFlag )
			{
        newLineFlag=false;
        cursorX = this.posX + style.paddingLeft + style.borderWidth;
        drawY += maxHeight + style.lineSpacing;
        maxHeight = 0; maxHeight2 = style.paddingBottom - style.lineSpacing;
      }
      e=(Widget)children.elementAt(k);
      if( e.anchorX!=Widget.UNSET || e.anchorY!=Widget.UNSET ) 
			{
        // A negative anchor with hasAnchor is a percentage of the group's width or height;
        // otherwise it is a pixel offset from the group's position.
        if( e.anchorX<0 && e.hasAnchor ) posX=this.posX+-e.anchorX*this.x/100; else posX = this.posX+e.anchorX;
        if( e.anchorY<0 && e.hasAnchor ) posY=this.posY+-e.anchorY*this.y/100 - style.paddingLeft - style.lineSpacing; else posY = this.posY+e.anchorY;
      } else 
			{
        posX = cursorX; 
        posY = drawY;
      }

      e.setPosition( posX, posY );
      // the first items of a row take one extra pixel each to use up the rounding remainder
      extra = rowCount-- > 0 ? 1 : 0;
      // A negative minWidth is a percentage of submitWidth, so -50 of 190 gives 95 (plus any extra
      // pixel); a negative minHeight is a percentage of the group height, less vertical padding,
      // two line spacings and two borders.
      e.setSize( (e.minWidth<0) ? -(e.minWidth*submitWidth)/100 + extra : e.minWidth, (e.minHeight<0) ? (-e.minHeight*this.y)/100 - (style.paddingTop+style.paddingBottom) - 2*style.lineSpacing - 2*style.borderWidth : e.minHeight );
      e.layout();
 			i=e.y;
      maxHeight=Math.max(maxHeight, i); 

      if( cursorX-drawX+e.x > contentWidth ) contentWidth=cursorX-drawX+e.x;
      cursorX += e.x+style.itemSpacing; 

			maxHeight2 = Math.max(maxHeight2, e.y + style.paddingBottom);
      if( (e.alignment & 2) != 0 ) 
			{
        newLineFlag = true;
        // Row counts move on only if another row exists; submitWidth is recomputed either way.
        if( rowSizes.size()>++rowIndex ) 
				{
          rowSize=((Integer)rowSizes.elementAt(rowIndex)).intValue();
          rowCount=((Integer)rowSpans.elementAt(rowIndex)).intValue();
        }
        submitWidth = drawWidth - (rowSize - 1) * style.itemSpacing;
      }
      if( lastCursorY < e.posY + e.y ) lastCursorY = e.posY + e.y;
    }
    // drawY was advanced row by row and is restored here; drawHeight now reaches the lowest
    // child's bottom.
    drawY = startTop;
    drawHeight = lastCursorY - startTop;
    if( focused ) Widget.layoutDepth--;
	}

  private Vector computeRowSpans( Vector aSizes, Vector aSpans ) 
	{
    int cursorX, submitWidth;
    Widget e;
    int rowSpace =0;
		int rowIndex =0;
    Vector submitWidth2 = new Vector();
    // cursorX holds the row's item count while submitWidth is worked out, and is then reused for
    // each child's width.
    cursorX = (aSpans.size()>0) ? ((Integer)aSpans.elementAt(0)).intValue() : 1;
    submitWidth = drawWidth - (cursorX - 1) * style.itemSpacing;
    
		for( int j=0; j<aSizes.size(); j++) 
		{
      e=(Widget)aSizes.elementAt(j); 
			if( e.minWidth<0 )
			{ 
				cursorX=-(e.minWidth*submitWidth)/100;
       	// 33% of 190 is 62.7, stored as 62, so this row gets one extra pixel.
       	if( (cursorX*100!=-(e.minWidth*submitWidth)) ) ++rowSpace;
    	}
      if( (e.alignment&2)!= 0 ) 
			{
        cursorX = aSpans.size()>++rowIndex ? ((Integer)aSpans.elementAt(rowIndex)).intValue(): 1;
        submitWidth = drawWidth - (cursorX - 1) * style.itemSpacing;
        submitWidth2.addElement(new Integer(rowSpace));
        rowSpace = 0;
      }
    }
    // Adds the last row's count when that row did not end with bit 2, which keeps the result
    // parallel to aSpans.
    if( aSpans.size()!=submitWidth2.size() ) submitWidth2.addElement(new Integer(rowSpace));
    return submitWidth2;
  }

  /**
   * Clears only registry names and focus; the nested children stay in their groups.
   */
  private void removeChildEntries( ItemGroup aContainer )
	{
    Widget e;
    Vector toCheck = aContainer.children;
    int j=0; 

    for( ; toCheck!=null && toCheck.size()>j; j++ )
		{
      e = (Widget)toCheck.elementAt(j);
      if( e instanceof ItemGroup ) removeChildEntries((ItemGroup)e);
      if( e.name!=null && owner!=null ) owner.registry.remove(e.name); 
      if( e.focused && owner!=null ) owner.invalidate();
    }
  }

  /**
   * Gives every descendant this group's owner, which must be set, passes inherited down, and
   * registers names depth first. An unnamed child with non-zero eventFlags is first named idPrefix
   * plus the owner's counter, and the counter then advances.
   */
  public final void registerChildren( ItemGroup aContainer )
	{
    Widget e;
    Vector toCheck = aContainer.children;
    int j=0; 

    for( ; toCheck!=null&&toCheck.size()>j; j++ )
		{
      e=(Widget)toCheck.elementAt(j);
      e.owner=owner;
      if( aContainer.inherited ) e.inherited=true;
      if( e instanceof ItemGroup ) registerChildren((ItemGroup)e);
      if( e.name !=null ) owner.registry.put(e.name, e); 
      else if( e.eventFlags !=0 )
			{
        e.name=new StringBuffer().append(Page.idPrefix).append(owner.idCounter).toString(); owner.idCounter++;
        owner.registry.put(e.name, e); 
      }
    }
  }

  /**
   * Appends the child unfocused; adding the same widget twice puts it in the vector twice. With an
   * owner set, the child and its subtree are registered as in registerChildren and the page is
   * invalidated.
   */
  public final void addChild( Widget aItem )
	{
    laidOut = false;
    if( children==null ) children = new Vector();
    children.addElement(aItem);
    aItem.setFocused(false);
    if( owner!=null )
		{
      aItem.owner=owner;
      if( aItem instanceof ItemGroup )
			{
        ((ItemGroup)aItem).owner=owner;
        registerChildren((ItemGroup)aItem);
      }
      if( aItem.name !=null ) owner.registry.put(aItem.name, aItem); 
      else if( aItem.eventFlags !=0 )
			{
        aItem.name=new StringBuffer().append(Page.idPrefix).append(owner.idCounter).toString(); owner.idCounter++;
        owner.registry.put(aItem.name, aItem); 
      }
      owner.invalidate();
    }
  }

  /**
   * Takes aItem (and the names of its subtree) off this group and the page.
   */
  public final void remove( Widget aItem )
	{
    // Only the first occurrence is removed, and an item that is not present changes nothing.
    if( children==null || !children.removeElement(aItem) ) return;
    laidOut = false;
    if( aItem instanceof ItemGroup ) removeChildEntries((ItemGroup)aItem);
    if( owner!=null )
		{
      if( aItem.name!=null ) owner.registry.remove(aItem.name);
      owner.invalidate();
    }
  }

  /**
   * Defaults that DropDownMenu replaces; a plain group is never focusable or interactive.
   */
  public boolean isFocusable( ){ return false; }

  public boolean isInteractive( ){ return false; }

  public void setCurrentIndex( int currentIndex ){ }

  /**
   * Every child receives the press, whatever its position, and their results are ignored; only the
   * group's own result is returned.
   */
  public int pointerPressed( int x, int y )
	{
    int i=0;
    if( children!=null )
      for( ; i<children.size(); i++ ) ((Widget)children.elementAt(i)).pointerPressed(x,y);
		
		return super.pointerPressed(x,y);
  }

  public int pointerReleased( int x, int y ) 
	{
    int i=0;
    if( children!=null )
      for( ; i<children.size(); i++ ) ((Widget)children.elementAt(i)).pointerReleased(x,y);
    
		return super.pointerReleased(x,y);
	}
}

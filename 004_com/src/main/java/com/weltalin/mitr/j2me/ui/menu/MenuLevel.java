/*
 * Draws one level of a cascading menu for ContextMenu and, for a selected sub-list, a child level
 * recursively. items has the level's label at element 0, so rows 1..size-1 are drawn and every
 * index, including those in ContextMenu.path, starts at 1. paint sizes the level and puts its
 * bottom edge at scrollOffset. It folds rows that would rise above Widget.viewTop into an overflow
 * sub-list, normalises the path entry for its depth and draws the rows. The pointer methods then
 * hit-test against the position left by the last paint and write the selection back into the
 * owning ContextMenu's path.
 */
package com.weltalin.mitr.j2me.ui.menu;

import com.weltalin.mitr.platform.graphics.Fonts2;
import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;

public final class MenuLevel extends ItemGroup
{
    /**
     * Row drawn highlighted, from 1 to items.size() - 1.
     */
    private int selectedIndex;
    /**
     * Set only during paint when the path goes deeper; the pointer methods pass points to it.
     */
    MenuLevel child;
    ItemList items;
    /**
     * scrollOffset is the y of the level's bottom edge; maxScroll is the largest value paint may
     * push it to.
     */
    int itemHeight, indent, scrollOffset, maxScroll;
    private Fonts2 font;
    private final ContextMenu owner;

    protected MenuLevel(ContextMenu om)
    {
        owner = om;
        items = null;
        itemHeight = 135;
        selectedIndex = 1;
        indent = 0;
        scrollOffset = 0;
        maxScroll = 0;
        font = null;
        child = null;
    }

    /**
     * Widest row label times 6/5, but at least a third of Widget.viewWidth; a widest label of 100
     * px with viewWidth 240 gives 120.
     */
    private int computeWidth()
    {
        if (font == null)
        {
            font = Fonts2.getFont(style.fontFace, style.fontStyle, style.fontSize);
        }
        int w = 0;
        for (int i = 1; i < items.size(); i++)
        {
            String s = ContextMenu.labelOf(owner, items.get(i));
            w = Math.max(w, font.stringWidth(s));
        }
        return Math.max(w * 6 / 5, Widget.viewWidth / 3);
    }

    private int computeHeight()
    {
        return (items.size() - 1) * itemHeight;
    }

    public final void paint(GraphicsWrapper gc, ItemList path, int depth)
    {
        // A level holding only its label draws nothing and leaves child as it was.
        if (items.size() <= 1)
        {
            return;
        }
        x = computeWidth();
        y = computeHeight();
        posY = scrollOffset - y;
        // Pushes the bottom down a row at a time while the top would pass Widget.viewTop, stopping at
        // maxScroll.
        while (scrollOffset < maxScroll && scrollOffset - Widget.viewTop - y < 0)
        {
            scrollOffset += itemHeight;
        }
        if (scrollOffset > maxScroll)
        {
            scrollOffset = maxScroll;
        }
        posY = scrollOffset - y;
        // Items that would be drawn above the top bound are moved into an overflow sub-list
        ItemList s = new ItemList();
        s.add(new StringValue(owner.separator));
        int visibleCount = items.size() - 1;
        // Each pass drops one more entry from the visible part until the top edge reaches
        // Widget.viewTop; entries left out are then moved into the overflow list.
        while (posY < Widget.viewTop)
        {
            posY = scrollOffset - visibleCount * itemHeight;
            visibleCount--;
        }
        // Example: five rows of 20 px, scrollOffset 100 and viewTop 10 end the loop with posY 20
        // and visibleCount 3. Rows 4 and 5 move into s, items keeps three rows plus s, and the
        // level spans 20..100. items is changed in place.
        int count = items.size() - 1;
        for (int i = visibleCount + 1; i <= count; i++)
        {
            s.add(items.get(visibleCount + 1));
            items.remove(visibleCount + 1);
        }
        if (s.size() > 1)
        {
            items.add(s);
        }
        y = computeHeight();
        x = computeWidth();
        posX = indent;
        int h = posY;
        IntValue v = ((IntValue) path.get(depth));
        if (v.value() <= items.size() - 1 && v.value() >= 1)
        {
            selectedIndex = v.value();
        }
        else
        {
            // Wrap the selection around into the valid range 1..size-1
            path.set(new IntValue((v.value() + items.size() - 2) % (items.size() - 1) + 1), depth);
            // With four rows, 0 becomes 4 and 5 becomes 1.
            selectedIndex = (v.value() + items.size() - 2) % (items.size() - 1) + 1;
        }
        // posY grows by itemHeight per row, so after the loop it is the bottom edge, which the
        // pointer methods rely on.
        for (int i = 1; i < items.size(); i++)
        {
            boolean sel = false;
            if (selectedIndex == i)
            {
                sel = true;
            }
            if (!transparent)
            {
                if (sel)
                {
                    gc.setColor(style.backgroundColor);
                    gc.fillRect(posX, posY, x, itemHeight);
                    gc.setColor(style.focusColor);
                    gc.fillRect(posX + 3, posY + 2, x - 6, itemHeight - 4);
                }
                else
                {
                    gc.setColor(style.backgroundColor);
                    gc.fillRect(posX, posY, x, itemHeight);
                }
            }
            if (sel)
            {
                gc.setColor(style.focusTextColor);
            }
            else
            {
                gc.setColor(style.textColor);
            }
            String s1 = ContextMenu.labelOf(owner, items.get(i));
            int x = posX + 4;
            int y = posY;
            gc.setFont(font);
            int c = y + (itemHeight - font.getHeight()) / 2;
            // Value 1 shifts the label right by half of minWidth, 4 draws it at the inset and 8
            // ends it at minWidth; any other value draws no label.
            if (style.horizontalAlign == 1)
            {
                gc.drawTextDefault(s1, x + minWidth / 2, c);
            }
            else if (style.horizontalAlign == 4)
            {
                gc.drawTextDefault(s1, x, c);
            }
            else if (style.horizontalAlign == 8)
            {
                gc.drawTextDefault(s1, x + minWidth - font.stringWidth(s1), c);
            }
            posY += itemHeight;
        }
        if (style.borderWidth > 0)
        {
            // The border spans the whole level from its top edge h.
            gc.setColor(focused ? style.focusBorderColor : style.borderColor);
            gc.drawRect(posX, h - 1, x, y + 1);
        }
        // When the path goes deeper, a child is built for a selected sub-list; otherwise the
        // deeper path entry is dropped.
        if (path.size() > depth + 1)
        {
            child = null;
            if (items.get(selectedIndex) instanceof ItemList)
            {
                child = new MenuLevel(owner);
                child.items = (ItemList) items.get(selectedIndex);
                child.itemHeight = itemHeight;
                child.indent = indent + 10;
                child.setStyle(style);
                // Puts the child's bottom edge at the middle of the selected row: size 5, row 2,
                // height 20 and scrollOffset 100 give 100 - (60 - 10) = 50, the middle of row
                // 40..60.
                child.scrollOffset = scrollOffset - ((items.size() - selectedIndex) * itemHeight - itemHeight / 2);
                child.maxScroll = maxScroll;
                child.transparent = transparent;
            }
            else
            {
                path.remove(depth + 1);
            }
            if (child != null)
            {
                child.paint(gc, path, depth + 1);
            }
        }
    }

    /**
     * The deepest open level handles the point. The row is proportional to the distance from the
     * top: four rows spanning 20..100 and y 45 give 4 * 25 / 80 + 1 = 2, which replaces the last
     * path entry and returns 1.
     */
    public final int pointerPressed(int x, int y)
    {
        if (child != null)
        {
            return child.pointerPressed(x, y);
        }
        else if (posX <= x && posX + this.x >= x && posY - this.y <= y && posY >= y)
        {
            IntValue v = new IntValue(((items.size() - 1) * (y - posY + this.y)) / (this.y) + 1);
            owner.path.set(v, owner.path.size() - 1);
            return 1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Uses the same row mapping, capped at the last row for a tap on the bottom edge. A sub-list
     * row appends a path entry of 1 and returns 2; a plain row replaces the last path entry and
     * returns 1.
     */
    public final int pointerReleased(int x, int y)
    {
        if (child != null)
        {
            return child.pointerReleased(x, y);
        }
        else if (posX <= x && posX + this.x >= x && posY - this.y <= y && posY >= y)
        {
            IntValue v = new IntValue(Math.min(((items.size() - 1) * (y - posY + this.y)) / (this.y) + 1, items.size() - 1));
            if (items.get(v.value()) instanceof ItemList)
            {
                owner.path.add(new IntValue(1));
                return 2;
            }
            else
            {
                owner.path.set(v, owner.path.size() - 1);
                return 1;
            }
        }
        else
        {
            return 0;
        }
    }
}

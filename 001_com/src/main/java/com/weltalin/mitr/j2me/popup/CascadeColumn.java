/*
 * Draws a vertical menu column whose rows are the entries of items from index 1 on, and opens
 * nested columns to the right for rows that are themselves lists. paintColumn sizes the column,
 * scrolls and clamps its bottom edge, and folds rows that would rise above the view top into one
 * trailing nested row. It then draws text rows itself or, when MenuPanel.canClose holds, lays out
 * the row widgets in a container. submenuPath holds one selected row per nesting level:
 * paintColumn wraps and stores each level's entry and recurses through childColumn, and the press
 * and release handlers forward to the deepest child before hit-testing.
 */
package com.weltalin.mitr.j2me.popup;

import com.weltalin.mitr.display.Font2;
import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.cache.ArrayValue;
import com.weltalin.mitr.j2me.cache.IntValue;
import com.weltalin.mitr.j2me.cache.StringValue;
import com.weltalin.mitr.j2me.grid.ByteTag;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;

public final class CascadeColumn extends Event {

    /**
     * Entry 0 is never drawn as a row, because every loop starts at 1, so a column with n rows
     * holds n + 1 entries; paintColumn changes this list when it folds overflow rows.
     */
    ArrayValue items;
    /**
     * Starts at 135 and only grows, in widget mode, to the tallest row widget's minHeight; child
     * columns copy it.
     */
    int rowHeight;
    /**
     * 1-based row index, copied or wrapped from submenuPath at this column's level on each paint.
     */
    private int selectedRow;
    /**
     * Left edge of the column; each child column sits 10 pixels further right.
     */
    int leftOffset;
    /**
     * Y of the column's bottom edge: the column is laid out upward from here, so posY starts at
     * scrollOffset minus the total height.
     */
    int scrollOffset;
    /**
     * Upper limit for scrollOffset, passed unchanged to child columns.
     */
    int maxScroll;
    private Font2 font;
    /**
     * Rebuilt on each paint when a deeper path level exists, and given first claim on pointer
     * input.
     */
    CascadeColumn childColumn;
    private final MenuPanel panel;

    protected CascadeColumn(MenuPanel panel) {
        this.panel = panel;
        items = null;
        rowHeight = 135;
        selectedRow = 1;
        leftOffset = 0;
        scrollOffset = 0;
        maxScroll = 0;
        font = null;
        childColumn = null;
    }

    /**
     * Takes the widest row label in the font, which is created from the style on first use, adds a
     * fifth, and never goes below a third of the view width; e.g. a widest label of 100 gives 120
     * unless viewWidth / 3 is larger.
     */
    private int measureWidth() {
        if (font == null) {
            font = Font2.create(style.fontFace, style.fontSize, style.fontStyle);
        }
        int maxWidth = 0;
        for (int i = 1; i < items.size(); i++) {
            String s = MenuPanel.labelFor(panel, items.get(i));
            maxWidth = Math.max(maxWidth, font.stringWidth(s));
        }
        return Math.max(maxWidth * 6 / 5, Widget.viewWidth / 3);
    }

    private int totalHeight() {
        // Row count times row height, e.g. 4 entries (3 rows) at 135 give 405.
        return (items.size() - 1) * rowHeight;
    }

    public final void paintColumn(GraphicsWrapper g, ArrayValue submenuPath, int level) {
        if (items.size() <= 1) {
            return;
        }
        // Widget mode: the column takes the largest minHeight and minWidth of its widget rows,
        // never shrinking below its current size.
        if (MenuPanel.canClose(panel)) {
            for (int i = 1; i < items.size(); i++) {
                if (items.get(i) != null) {
                    if (items.get(i) instanceof Widget) {
                        Widget slf = (Widget) items.get(i);
                        rowHeight = rowHeight > slf.minHeight ? rowHeight : slf.minHeight;
                        width = width > slf.minWidth ? width : slf.minWidth;
                    }
                }
            }
        } else {
            width = measureWidth();
        }
        height = totalHeight();
        posY = scrollOffset - height;
        // Pushes the bottom edge down one row at a time while the column's top is above the view
        // top, but only while below maxScroll; the clamp after the loop catches a last step that
        // overshoots.
        while (scrollOffset < maxScroll && scrollOffset - Widget.viewTop - height < 0) {
            scrollOffset += rowHeight;
        }
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
        posY = scrollOffset - height;
        // temp becomes the nested list for folded rows; like items, its entry 0 is not a row: it
        // is the empty text in text mode or, in widget mode, the parent widget with its focus
        // cleared.
        ArrayValue temp = new ArrayValue();
        if (!MenuPanel.canClose(panel)) {
            temp.add(new StringValue(panel.emptyText));
        } else {
            MenuPanel.findParent(panel).clearFocus();
            temp.add(MenuPanel.findParent(panel));
        }
        // move the rows that do not fit above the view top into a nested list
        int pivotIndex = items.size() - 1;
        // Example: 4 rows of 100, scrollOffset 250, viewTop 0. posY goes -150, -50, 50 while
        // pivotIndex falls to 3, 2, 1, so rows 2 to 4 move into temp and the column keeps row 1
        // plus the nested row, two rows filling 50..250.
        while (posY < Widget.viewTop) {
            posY = scrollOffset - pivotIndex * rowHeight;
            pivotIndex--;
        }
        int end = items.size() - 1;
        // Each pass removes at the same index, so the following entries shift down into it and are
        // taken in order.
        for (int i = pivotIndex + 1; i <= end; i++) {
            temp.add(items.get(pivotIndex + 1));
            items.remove(pivotIndex + 1);
        }
        if (temp.size() > 1) {
            items.add(temp);
        }
        // Recomputed because the fold changed the row count; text mode also re-measures so the
        // nested row's label is included.
        height = totalHeight();
        if (!MenuPanel.canClose(panel)) {
            width = measureWidth();
        }
        posX = leftOffset;
        int top = posY;
        int ts;
        // For n rows the wrap is (ts + n - 1) % n + 1, so with n = 3 a value of 0 becomes 3 and 4
        // becomes 1, letting a move past either end continue at the other; the wrapped value is
        // written back to submenuPath.
        if ((ts = ((IntValue) submenuPath.get(level)).get()) <= items.size() - 1 && ts >= 1) {
            selectedRow = ts;
        } else {
            // wrap the requested row into the valid range
            submenuPath.set(new IntValue((ts + items.size() - 2) % (items.size() - 1) + 1), level);
            selectedRow = (ts + items.size() - 2) % (items.size() - 1) + 1;
        }
        Event column = null;
        Widget selectedWidget = null;
        // Widget mode draws through a new container given the column's size and top-left corner;
        // the loop below adds the rows to it.
        if (MenuPanel.canClose(panel)) {
            column = new Event();
            column.setStyle(new ByteTag());
            column.setAlignment(3);
            column.setSize(width, height);
            column.setPosition(posX, posY);
        }
        for (int i = 1; i < items.size(); i++) {
            boolean isSelected = false;
            if (!MenuPanel.canClose(panel)) {
                if (selectedRow == i) {
                    isSelected = true;
                }
                // Unless transparent, each row is filled with the row color, and the selected row
                // also gets a border-color block inset 3 pixels from the sides and 2 from top and
                // bottom.
                if (!transparent) {
                    if (isSelected) {
                        g.setColor(style.rowColor);
                        g.fillRect(posX, posY, width, rowHeight);
                        g.setColor(style.borderColor);
                        g.fillRect(posX + 3, posY + 2, width - 6, rowHeight - 4);
                    } else {
                        g.setColor(style.rowColor);
                        g.fillRect(posX, posY, width, rowHeight);
                    }
                }
                g.setColor(isSelected ? style.selectedColor : style.normalColor);
                String s = MenuPanel.labelFor(panel, items.get(i));
                int textX = posX + 4;
                g.setFont(font);
                // Text starts 4 pixels right of the column edge and is centred vertically in the
                // row; alignment 1 shifts it by half of minWidth, 4 leaves it there, 8
                // right-aligns it against minWidth, and other values draw no text.
                int textY = posY + (rowHeight - font.getHeight()) / 2;
                if (style.alignment == 1) {
                    g.drawTextDefault(s, textX + minWidth / 2, textY);
                } else if (style.alignment == 4) {
                    g.drawTextDefault(s, textX, textY);
                } else if (style.alignment == 8) {
                    g.drawTextDefault(s, textX + minWidth - font.stringWidth(s), textY);
                }
            } else {
                Widget li;
                // In widget mode a nested row is drawn as its list's entry 0.
                if (items.get(i) instanceof ArrayValue) {
                    li = (Widget) ((ArrayValue) items.get(i)).get(0);
                } else {
                    li = (Widget) items.get(i);
                }
                if (selectedRow == i) {
                    selectedWidget = li;
                }
                li.setAlignment(3);
                li.setMinSize(width, rowHeight);
                column.add(li);
            }
            // After the loop posY is the column's bottom edge, which the pointer handlers rely on.
            posY += rowHeight;
        }
        if (!MenuPanel.canClose(panel)) {
            if (style.borderWidth > 0) {
                g.setColor(focused ? style.focusColor : style.backgroundColor);
                g.drawRect(posX, top - 1, width, height + 1);
            }
        } else {
            selectedWidget.focused = true;
            column.layout();
            column.render(g);
        }
        // A deeper path entry opens a child only when the selected row is a nested list; otherwise
        // that entry is dropped.
        if (submenuPath.size() > level + 1) {
            childColumn = null;
            if (items.get(selectedRow) instanceof ArrayValue) {
                childColumn = new CascadeColumn(panel);
                childColumn.items = (ArrayValue) items.get(selectedRow);
                childColumn.rowHeight = rowHeight;
                childColumn.leftOffset = leftOffset + 10;
                childColumn.setStyle(style);
                // Puts the child's bottom edge at the vertical middle of the selected row; e.g. 3
                // rows of 100 with the bottom at 500 and row 1 selected give 500 - (300 - 50) =
                // 250, the middle of row 1, which spans 200..300.
                childColumn.scrollOffset = scrollOffset - ((items.size() - selectedRow) * rowHeight - rowHeight / 2);
                childColumn.maxScroll = maxScroll;
                childColumn.transparent = transparent;
            } else {
                submenuPath.remove(level + 1);
            }
            if (childColumn != null) {
                childColumn.paintColumn(g, submenuPath, level + 1);
            }
        }
    }

    public final int handlePress(int x, int y) {
        if (childColumn != null) {
            return childColumn.handlePress(x, y);
        }
        // The hit box spans posY - height to posY because paintColumn leaves posY at the bottom
        // edge. The row is the offset from the top scaled to the row count, e.g. 3 rows over 300
        // pixels with the top at 200 and y = 250 give 3 * 50 / 300 + 1 = 1; it replaces the last
        // entry of panel.items.
        if (posX <= x && posX + width >= x && posY - height <= y && posY >= y) {
            IntValue row = new IntValue((items.size() - 1) * (y - posY + height) / height + 1);
            panel.items.set(row, panel.items.size() - 1);
            return 1;
        }
        return 0;
    }

    public final int handleRelease(int x, int y) {
        if (childColumn != null) {
            return childColumn.handleRelease(x, y);
        }
        // Same hit test as handlePress, but the row is capped at the last row; releasing on a
        // nested list appends a new level starting at row 1 and returns 2 instead of storing the
        // row.
        if (posX <= x && posX + width >= x && posY - height <= y && posY >= y) {
            IntValue row = new IntValue(Math.min((items.size() - 1) * (y - posY + height) / height + 1, items.size() - 1));
            if (items.get(row.get()) instanceof ArrayValue) {
                panel.items.add(new IntValue(1));
                return 2;
            }
            panel.items.set(row, panel.items.size() - 1);
            return 1;
        }
        return 0;
    }
}

/*
 * Implements a drop-down choice: a header shows the chosen text with an arrow strip at its right
 * edge, and FIRE, a soft-key command or a tap opens a list of the StringValue options, placed
 * below or above the header. While the list is open, keys move the selection, digit keys jump to
 * the first option that starts with a typed character, and touch picks rows through indexOffset,
 * which paintContent and the commit step add to selectedIndex. The selection held when opening is
 * kept in defaultIndex and restored whenever the list closes without a commit; a commit writes the
 * option text into the header and may queue a PendingEvent in the owner's registry. paintContent
 * also rebuilds the soft-key commands in data and label, which handleText later matches.
 */
package com.weltalin.mitr.j2me.popup;

import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.grid.Bootstrap;
import com.weltalin.mitr.j2me.grid.ScrollBar;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.textfield.TextInputField;
import com.weltalin.mitr.j2me.ui.KeyMap;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.PendingEvent;
import com.weltalin.mitr.j2me.ui.SoftKeyLabels;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

import java.util.Vector;

public final class PopupList extends ItemGroup {

    /**
     * Opening sets the owner's popup field to this list; a commit, or a release outside the open
     * list, clears it.
     */
    public boolean open = false;

    // the choices (StringValues), and the arrow strip beside the header
    public ItemList options = new ItemList();
    private ImageWidget hint = new ImageWidget("components", "arrowDown.png", true);

    // set by acceptKey so the next handleKey call is swallowed
    private boolean pendingKey = false;

    private int baseOffset = 0;
    /**
     * Selection saved when the list opens; each close without a commit puts selectedIndex back to
     * it.
     */
    private int defaultIndex = 0;
    /**
     * Selection drawn on the last paint; -1 forces the row components to be rebuilt on the next
     * paint.
     */
    private int lastIndex = -1;
    private int selectedIndex = 0;
    // row offset picked by touch, applied on the next render or select
    private int indexOffset = 0;
    /**
     * Time of the last press, compared on release so that only a tap shorter than 500 ms commits a
     * row.
     */
    private long lastPressTime = 0L;

    // closed list view title
    private TextComponent header = null;
    private TextComponent footer = null;
    private ItemGroup host = null;

    /**
     * Holds at most one character, since each mapped key replaces it; cleared once it matches an
     * option.
     */
    private String typeAhead;
    /**
     * Row components for the visible window, reused between paints until the selection or the
     * visible count changes.
     */
    private TextComponent[] content;
    /**
     * Width of the arrow strip, raised to at least 30 on touch screens in layoutContent.
     */
    private int margin = 13;
    /**
     * Text of the last committed option, used when the header is created.
     */
    private String selected;

    /**
     * Passed to KeyMap.mapKeyToDigit together with the key and repeatCount.
     */
    private int keyPressMode = 1;
    private long lastKeyTime = 0L;
    /**
     * Replaced in the constructor by KeyMap.getRepeatDelay; presses of one key closer together
     * than this count as repeats.
     */
    private long repeatInterval = 800L;
    private int lastKey = 0;
    private int repeatCount = 1;

    // open list view
    private ItemGroup listView;
    /**
     * Maximum number of rows shown; visibleCount starts from this and is lowered for short lists
     * and by the placement loop.
     */
    private int visibleRows = 3;
    private int visibleCount = visibleRows;
    /**
     * visibleCount of the previous paint; a change reallocates content.
     */
    private int lastVisibleCount = 0;
    /**
     * Position of the selected row inside the visible window; the pointer handlers subtract it to
     * turn a touched row into an offset.
     */
    private int scrollIndex = 0;
    private ScrollBar scroller;
    private int anchorIndex = -1;
    private boolean closing = false;

    /**
     * Shared minimum row height, set from Page.lineHeightDefault when the application is active at
     * construction; the open list uses the larger of this and the header height.
     */
    public static int shortcutCode = 0;

    /**
     * Soft-key command texts: openText is offered while closed, selectText and closeText while
     * open, and handleText matches incoming commands against them.
     */
    private String openText = SoftKeyLabels.changeLabel;
    private String closeText = SoftKeyLabels.escLabel;
    private String selectText = SoftKeyLabels.selectLabel;
    private String cancel = SoftKeyLabels.deleteLabel;

    private boolean enabled = true;
    private boolean expanded = false;
    private boolean rebuilding = false;
    private Widget selectedItem;
    private int topIndex = 0;

    // constructor
    public PopupList() {
        repeatInterval = KeyMap.getRepeatDelay();
        padding = 8;
        userData = new StringValue("-1");
        typeAhead = new String();
        content = new TextComponent[visibleRows];
        // data holds the soft-key commands offered for this widget and starts with the open
        // command.
        data = new ItemList();
        data.add(new StringValue(openText));

        if (Bootstrap.application.isActive()) {
            shortcutCode = Page.lineHeightDefault;
        }
    }

    // overridden layout function for fine sizing
    protected final void layoutContent() {

        // ensure minimum margin over touch surface
        if (owner != null) {
            if (Page.isTouch()) {
                if (margin < 30) {
                    margin = 30;
                }
            }
        }

        // The arrow strip sits at the right edge inside the padding and border; here x and y act
        // as width and height, as the hit tests below use them.
        hint.setMinSize(margin, minHeight);
        hint.setPosition(posX + this.x - margin - style.paddingRight - style.borderWidth, drawY);
        hint.y = drawHeight;
        hint.x = hint.minWidth;
        hint.layout();

        // text widget
        if (header == null) {
            // Created once, as wide as the widget minus the arrow strip and item spacing.
            header = new TextComponent(selected, drawWidth - margin - style.itemSpacing, drawHeight, 1, null, null, null, false);
        }

        header.setFocused(focused);
        header.setPosition(drawX + style.paddingLeft, drawY + style.paddingTop);
        header.y = drawHeight;
        header.x = drawWidth - margin - style.itemSpacing;
        header.layout();
        // Header height plus vertical padding; when this exceeds drawHeight the widget grows and
        // the arrow strip is stretched to match.
        int newHeight = style.paddingTop + style.paddingBottom + header.y;
        // bring up the height
        if (newHeight > drawHeight) {
            drawHeight = newHeight;
            hint.setMinSize(margin, drawHeight);
            hint.x = margin;
            hint.y = drawHeight;
            hint.layout();
        }
    }

    // overridden focus method to pass focus on to the header
    public final void setFocused(boolean f) {
        if (header != null) {
            header.setFocused(f);
        }
        super.setFocused(f);
    }

    public final void renderPopup(GraphicsWrapper g) {
        render(g);
    }

    // draws the closed header, and the item list when open
    protected final void paintContent(GraphicsWrapper g) {
        // The header takes this widget's owner the first time it is painted.
        if (header.owner == null) {
            header.owner = owner;
        }

        if (open == false) {
            header.setFocused(focused);
            if (header instanceof TextInputField) {
                ((TextInputField) header).caretEnabled = false;
            }
            header.render(g);
        }
        hint.render(g);

        if (open == true) {

            if (scroller == null) {
                scroller = new ScrollBar(false, false);
            }

            // A touch offset is applied once and then cleared, and the result is clamped into the
            // option range.
            if (indexOffset != 0) {
                selectedIndex += indexOffset;
                indexOffset = 0;
            }

            if (selectedIndex >= options.size()) {
                selectedIndex = options.size() - 1;
            }
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }

            // Rows are at least shortcutCode tall and at least as tall as the header widget.
            int itemHeight = shortcutCode;
            if (itemHeight < this.y) {
                itemHeight = this.y;
            }

            header.setFocused(false);
            header.render(g);
            visibleCount = visibleRows;
            // fewer rows when the list is short
            if (options.size() < visibleRows) {
                visibleCount = options.size();
            }
            // The list view is created again on each paint while open, so the rows are added to a
            // fresh container each time.
            listView = new ItemGroup(this.x - margin, visibleCount * drawHeight, itemType, style, null, null);

            int toffset = 0;
            if (owner.titleBar != null) {
                toffset = owner.titleBar.y;
            }
            int boffset = 0;
            if (owner.menu != null) {
                boffset = owner.menu.y;
            }

            // open below the header if it fits, else above it, else drop rows
            while (visibleCount > 0) {
                listView.setSize(this.x - margin - style.borderWidth, visibleCount * itemHeight);
                // Below fits when the list's bottom stays above the page bottom less the menu
                // height; above fits when its top stays below the title bar. If neither fits, one
                // row is dropped and the test repeated, so visibleCount can end at 0.
                if (posY + this.y + listView.y <= Widget.viewTop + Page.getHeight() - boffset) {
                    listView.setPosition(posX, posY + this.y);
                    break;
                }
                else if (posY - listView.y >= Widget.viewTop + toffset) {
                    listView.setPosition(posX, posY - listView.y);
                    break;
                }

                visibleCount--;
            }

            if (selectedIndex < 0) {selectedIndex = 0;}

            // The lower-cased option text is compared with typeAhead as stored; typeAhead is
            // cleared only when an option matches.
            if (typeAhead != null && typeAhead.length() != 0) {

                // match the selection to the start of the string
                for (int i = 0; i < options.size(); i++) {
                    if (((StringValue) options.get(i)).toString().toLowerCase().startsWith(typeAhead)) {
                        selectedIndex = i;
                        typeAhead = "";
                        break;
                    }
                }
            }

            // Keeps one row of context around the selection: with 3 of 10 rows visible, selecting
            // 2 with topIndex 0 moves topIndex to 1 and puts the selection in the middle row. The
            // min covers a single visible row, where selected - visibleCount + 2 would go past the
            // selection.
            if (topIndex >= selectedIndex) {
                topIndex = selectedIndex - 1;
            }

            if (topIndex + visibleCount - 1 <= selectedIndex) {
                topIndex = Math.min(selectedIndex, selectedIndex - visibleCount + 2);
            }
            // Stops the window from running past the last option, then from starting below 0 when
            // there are fewer options than rows.
            if (topIndex + visibleCount >= options.size()) {
                topIndex = options.size() - visibleCount;
            }

            if (topIndex < 0) {
                topIndex = 0;
            }

            // used outside of this scope
            scrollIndex = selectedIndex - topIndex;

            if (lastVisibleCount != visibleCount) {
                content = null;
                content = new TextComponent[visibleCount];
                lastVisibleCount = visibleCount;
            }

            boolean listChanged = false;
            for (int i = 0; i < visibleCount; i++) {

                // Rows are rebuilt when first needed or when the selection moved since the last
                // paint, and only then is the repaint below requested.
                if (content[i] == null || lastIndex != selectedIndex) {
                    listChanged = true;
                    content[i] = new TextComponent((((StringValue) options.get(i + topIndex)).toString()), -100, -1, 2, null, null, null, false);
                    content[i].setPosition(listView.posX + listView.style.paddingLeft + listView.style.borderWidth, listView.posY + itemHeight * i);
                    content[i].setMinSize(listView.x - 2 * listView.style.borderWidth - listView.style.paddingLeft - listView.style.paddingRight, itemHeight);
                    content[i].setAppearance(false, false);
                    content[i].setEventFlags(eventFlags);
                }

                content[i].setStyle(style);

                listView.addChild(content[i]);
                content[i].setFocusable(true);

                if (i + topIndex == selectedIndex) {
                    // build a highlight style for the selected row
                    AttributeSet attr = new AttributeSet(null);
                    attr.set(17, (style.get(17) + 2));
                    attr.set(3, style.get(2));
                    selectedItem = content[i];
                    content[i].setStyle(attr.build());

                    content[i].focused = true;
                }
                else {
                    content[i].focused = false;
                }
            }
            lastIndex = selectedIndex;

            // only refresh when list changes
            if (listChanged == true) {
                Bootstrap.application.notifyPage(Bootstrap.splashKey, Bootstrap.textFieldKey);
            }

            listView.layout();

            // Row height is read back from the first laid-out row, so the scroll bar uses the
            // drawn height.
            int rowHeight = 0;
            if (content.length > 0 && content[0] != null) {
                rowHeight = content[0].y;
            }

            scroller.setModel(this);
            scroller.owner = owner;

            scroller.setPosition(posX + this.x - margin - style.paddingRight - style.borderWidth, listView.posY);

            // At the last option the scroll position is set to the full content height, so the
            // thumb reaches the end.
            if (selectedIndex == options.size() - 1) {
                scroller.setViewport(options.size() * rowHeight, listView.y, options.size() * rowHeight);
            }
            else {
                scroller.setViewport(options.size() * rowHeight, listView.y, selectedIndex * rowHeight);
            }

            scroller.layout();

            listView.render(g);
            scroller.render(g);

            // While open the only offered command is select, and the label becomes the close text.
            data.clear();
            data.add(new StringValue(selectText));
            label = closeText;

        }
        else {
            header.setFocused(focused);

            data.clear();

            int toffset = 0;
            if (owner.titleBar != null) {
                toffset = owner.titleBar.y;
            }

            // The open command is offered only when a list could fit below or above the header,
            // and not for the owner's first child.
            if ((
                (posY + this.y + this.y) <= (Widget.viewTop + Page.getHeight() - Widget.viewPadX)
                ||
                posY - this.y > Widget.viewTop + toffset
                ) && owner.indexOf(this) != 0) {

                if (label == null) {
                    label = header.label;
                }
                data.add(new StringValue(openText));
            }
        }

        // label falls back to the header's label when nothing else set it.
        if (label == null) {
            label = header.label;
        }
    }

    /**
     * Returns 1 when a close command is handled, the header's or handleKey's result for the
     * commands forwarded to them, and 0 for anything else.
     */
    public final int handleText(String command) {

        // Closing by command also drops any pending touch offset and forces the rows to be rebuilt
        // on the next open.
        if (open && command.equals(closeText)) {
            open = false;
            typeAhead = "";
            label = null;
            owner.dirty = true;
            // roll back to the selection held before opening
            selectedIndex = defaultIndex;
            indexOffset = 0;

            lastIndex = -1;

            Bootstrap.application.notifyPage(Bootstrap.splashKey, Bootstrap.textFieldKey);
            return 1;
        }
        else if (command.equals(cancel)) {
            // The cancel command goes to the header whether the list is open or closed.
            return header.handleText(command);
        }
        else if (command.equals(openText)) {
            // The open command goes through FIRE, which opens a closed list or commits on an open
            // one.
            data.clear();
            return handleKey(205);
        }
        else if (open && command.equals(selectText)) {
            return handleKey(205);
        }
        return 0;
    }

    /**
     * Returns 1 for any key while the list is open and for FIRE while it is closed, else 0.
     */
    public final int handleKey(int keyCode) {
        int rc = 0;
        boolean wasOpen = open;
        // if popup list is shown, intercept the keys
        if (open) {
            if (keyCode == 205) {

                open = false;
                label = header.label;
                typeAhead = "";

                // The touch offset is added before the option is read, so a tapped row is the one
                // committed; options must hold an entry at the resulting index.
                selectedIndex = selectedIndex + indexOffset;
                indexOffset = 0;

                String item = ((StringValue) options.get(selectedIndex)).toString();
                if (header != null) {
                    header.setText(item);
                }
                selected = item;
                focusable = true;
                if (owner != null) {
                    owner.popup = null;
                }

                // When event flag 0x40 is set, a command for this pick is pushed onto the owner's
                // shared return vector under WELTALIN_RET_OBJECT, after any already there.
                if ((eventFlags & 0x40) != 0) {
                    PendingEvent cmd = new PendingEvent();
                    cmd.name = name;
                    cmd.type = 64;
                    cmd.code = 205;

                    // return objects on a stack
                    Vector vect = (Vector) owner.registry.get("WELTALIN_RET_OBJECT");
                    if (vect == null) {
                        vect = new Vector();
                    }
                    vect.addElement(cmd);

                    owner.registry.put("WELTALIN_RET_OBJECT", vect);
                }

                rc = 1;
            }
            else if (keyCode == 203 || (open && keyCode == 201)) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
                rc = 1;
            }
            else if (!open && keyCode == 201) {
                label = header.label;
                open = false;
                typeAhead = "";
                selectedIndex = defaultIndex;
                rc = 1;
            }
            else if (!open && keyCode == 202) {
                label = header.label;
                open = false;
                typeAhead = "";
                selectedIndex = defaultIndex;
                rc = 1;
            }
            else if (keyCode == 204 || (open && keyCode == 202)) {
                if (selectedIndex < options.size() - 1) {
                    selectedIndex++;
                }
                rc = 1;
            }
            // type ahead
            else {
                int key = keyCode;

                // A key that follows keyRepeated is swallowed once, so a held key does not also
                // feed the type-ahead.
                if (pendingKey) {
                    pendingKey = false;
                }
                else if (key == 601) {
                    if (typeAhead.length() > 0) {
                        typeAhead = typeAhead.substring(0, typeAhead.length() - 1);
                    }
                }
                else {
                    long now = System.currentTimeMillis();
                    long elapsed = now - lastKeyTime;
                    lastKeyTime = now;

                    // repeated presses of one key cycle through its characters
                    if (elapsed < repeatInterval && key == lastKey) {
                        repeatCount++;
                    }
                    else {
                        lastKey = key;
                        repeatCount = 1;
                    }

                    int code = KeyMap.mapKeyToDigit(keyPressMode, key, repeatCount);
                    if (code != -10000) {
                        typeAhead = "" + (char) code + "";
                    }
                }

                rc = 1;
            }
        }
        else if (keyCode == 205) {
            // FIRE on the closed list opens it over the page, keeping the selection to go back to
            open = true;
            defaultIndex = selectedIndex;
            if (owner != null) {
                owner.popup = this;
            }
            rc = 1;
        }

        // Any change from open to closed, by commit or otherwise, marks the owner dirty, forces a
        // row rebuild and requests a repaint.
        if (wasOpen && !open) {
            owner.dirty = true;
            lastIndex = -1;

            Bootstrap.application.notifyPage(Bootstrap.splashKey, Bootstrap.textFieldKey);
        }

        // A text-input header keeps focus only while the list is closed.
        if (header instanceof TextInputField) {
            header.setFocused(!open);
        }

        return rc;
    }

    /**
     * While closed, repeats of keys 203 and 204 are left to the caller by returning 0; every other
     * repeat is claimed and sets pendingKey, which only the open list's type-ahead branch clears.
     */
    public final int keyRepeated(int keyCode) {
        if (!open) {
            if (keyCode == 203 || keyCode == 204) {
                return 0;
            }
        }

        pendingKey = true;
        return 1;
    }

    public final int keyReleased(int key) {
        return 0;
    }

    public final int pointerPressed(int x, int y) {

        lastPressTime = System.currentTimeMillis();

        Widget popup = listView;

        // While open, returns -1 for presses on the scroll bar or header and 55 for presses in or
        // around the list; returns 0 while closed.
        if (open) {

            int itemHeight = shortcutCode;
            if (itemHeight < this.y) {
                itemHeight = this.y;
            }

            if (scroller != null && scroller.pointerPressed(x, y) == 1) {
                return -1;
            }
            else if (popup.posX <= x && popup.posX + popup.x >= x && popup.posY <= y && popup.posY + popup.y >= y) {
                // The touched row becomes an offset from the selected row, kept within
                // visibleCount - 1 either way; e.g. 3 visible rows of 40 with scrollIndex 1 and a
                // press 90 pixels down give row 2 and an offset of 1, applied on the next paint or
                // commit.
                indexOffset = ((y - popup.posY) / itemHeight) - scrollIndex;
                if (indexOffset <= -1 * visibleCount) {
                    indexOffset = -1 * visibleCount + 1;
                }
                else if (indexOffset > visibleCount - 1) {
                    indexOffset = visibleCount - 1;
                }
                return 55;
            }
            else if (posX <= x && posX + this.x >= x && posY <= y && posY + this.y >= y) {
                return -1;
            }
            else {
                // A press below or above the list first steps the selection one row toward the
                // pointer; the list then closes, restoring defaultIndex and clearing the offset,
                // and Widget.layoutDepth is set to 1.
                if (popup.posY + popup.y < y) {
                    handleKey(204);
                }
                else if (popup.posY > y) {
                    handleKey(203);
                }
                if (owner != null) {
                    owner.dirty = true;
                }
                Widget.layoutDepth = 1;

                // close it
                open = false;
                selectedIndex = defaultIndex;
                label = null;
                indexOffset = 0;
                return 55;
            }
        }
        return 0;
    }

    /**
     * Also stores a touch offset, but caps it at visibleCount - 2 instead of visibleCount - 1, and
     * a point outside the list only steps the selection without closing; while closed it reports 1
     * for a point inside the focused widget.
     */
    public final int containsPoint(int x, int y) {
        Widget popup = listView;

        if (open) {

            int itemHeight = shortcutCode;
            if (itemHeight < this.y) {
                itemHeight = this.y;
            }

            if (scroller != null && scroller.containsPoint(x, y) == 1) {
                return -1;
            }
            else if (popup.posX <= x && popup.posX + popup.x >= x && popup.posY <= y && popup.posY + popup.y >= y) {
                indexOffset = ((y - popup.posY) / itemHeight) - scrollIndex;
                if (indexOffset <= -1 * visibleCount) {
                    indexOffset = -1 * visibleCount + 1;
                }
                else if (indexOffset >= visibleCount - 1) {
                    indexOffset = (visibleCount - 1) - 1;
                }
                return 55;
            }
            else if (posX <= x && posX + this.x >= x && posY <= y && posY + this.y >= y) {
                return -1;
            }
            else {
                if (popup.posY + popup.y < y) {
                    handleKey(204);
                }
                else if (popup.posY > y) {
                    handleKey(203);
                }
                return 55;
            }
        }
        else {
            if (focused && (posX <= x && posX + this.x >= x && posY <= y && posY + this.y >= y)) {
                return 1;
            }
        }
        return 0;
    }

    public final int pointerReleased(int x, int y) {
        Widget popup = listView;

        if (open) {
            if (scroller != null && scroller.pointerReleased(x, y) == 1) {
                return -1;
            }

            // A release inside the list commits only when it comes less than 500 ms after the
            // press; a slower release keeps the list open but still returns 1.
            if (popup.posX <= x && popup.posX + popup.x >= x && popup.posY <= y && popup.posY + popup.y >= y) {
                long deltaPressTime = System.currentTimeMillis() - lastPressTime;
                // a quick tap selects the item
                if (deltaPressTime < 500L) {
                    handleKey(205);
                }
                return 1;
            }
            else {
                // Releasing outside cancels: the list closes with defaultIndex restored, and the
                // owner no longer points at it.
                open = false;
                label = null;
                indexOffset = 0;
                selectedIndex = defaultIndex;
                if (owner != null) {
                    owner.popup = null;
                }
                owner.dirty = true;
                return 1;
            }
        }
        else {
            // While closed, a release on the arrow strip or anywhere on the widget opens the list
            // through FIRE.
            if (hint.posX <= x && hint.posX + hint.x >= x
                    && hint.posY <= y && hint.posY + hint.y >= y) {
                handleKey(205);
                return 1;
            }
            else if (posX <= x && posX + this.x >= x && posY <= y && posY + this.y >= y) {
                return handleKey(205);
            }
        }
        return 0;
    }

    /**
     * True only while open with an option above the selection.
     */
    public final boolean isFocusable() {
        if (open) {
            if (selectedIndex > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only while open with an option below the selection.
     */
    public final boolean isInteractive() {
        if (open) {
            if (selectedIndex < options.size() - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a y offset within the list view to an index in proportion to the visible rows, e.g. 3
     * rows in a 120-pixel view with y = 90 give 2; the index is capped at the last option and
     * topIndex is put one row above it. listView exists only once the list has been painted open.
     */
    public final void setCurrentIndex(int y) {
        // set the index based on the position within the list view height
        selectedIndex = Math.min(options.size(), visibleCount) * y / listView.y;

        if (selectedIndex >= options.size()) {
            selectedIndex = options.size() - 1;
        }

        topIndex = selectedIndex - 1;

        indexOffset = 0;
    }

    /**
     * Returns -1 while closed.
     */
    public final int getVisibleCount() {
        if (open) {
            return visibleCount;
        }
        return -1;
    }

}

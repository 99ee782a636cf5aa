/*
 * Draws a soft-key bar with a label at each end and scroll arrows in the middle, and opens a
 * cascading menu above it made of MenuLevel rows. Every paint and every handled key first calls
 * buildContent. It merges the contents given at construction with the focused widget's data, title
 * and label into content (the left label or menu tree) and text (the right label). path holds one
 * 1-based IntValue per open level; keys and taps edit it, and MenuLevel.paint reads, wraps and
 * trims it. A chosen entry is queued as a PendingEvent of type 16 in a Vector under
 * "WELTALIN_RET_OBJECT" in the owner's registry, and the menu then closes.
 */
package com.weltalin.mitr.j2me.ui.menu;

import com.weltalin.mitr.platform.graphics.Fonts2;
import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.popup.PopupList;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.textfield.TextComponent;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.ui.KeyMap;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.PendingEvent;
import com.weltalin.mitr.j2me.ui.SoftKeyLabels;

public final class ContextMenu extends ItemGroup
{
    /**
     * True while the menu is shown; every place that clears it also clears path, and opening it
     * adds the first path entry.
     */
    public boolean subMenuOpen;
    /**
     * barHeight is computed in layoutContent; textHeight is the height of the style's font.
     */
    private int barHeight, textHeight;
    /**
     * Static, so the images are loaded once and shared by all instances.
     */
    private static ImageWidget arrowLeft, arrowRight, arrowUp, arrowDown;
    /**
     * Rebuilt from content on every paint while the menu is open; the pointer handlers pass points
     * outside the bar to it.
     */
    private MenuLevel subMenu;
    private String leftLabel = SoftKeyLabels.selectLabel;
    private String rightLabel = SoftKeyLabels.cancelLabel;
    /**
     * Right-hand label, taken from the title or the focused widget's label; it is also the text
     * that codes 102 and 604 post.
     */
    private String text;
    private String title = "";
    /**
     * Rebuilt by buildContent as null, a StringValue shown as the left label, or an ItemList whose
     * element 0 is the left label and whose later elements are entries or nested lists of the same
     * form.
     */
    private Node content;
    /**
     * Contents given at construction; buildContent works on a copy of it.
     */
    private Node item;
    /**
     * Zero means the first open paint takes barHeight.
     */
    public int rowHeight;
    private String prefixLabel;
    /**
     * Label of the overflow sub-lists MenuLevel.paint creates; buildKeyPath leaves labels equal to
     * it out of the result.
     */
    public String separator;
    private boolean leftHighlighted = false;
    private boolean rightHighlighted = false;
    /**
     * Set when a key was acted on and cleared at the start of each paint, so handleKey acts on at
     * most one key per painted frame.
     */
    private boolean keyHandled = false;
    /**
     * One IntValue per open level holding the selected row; indexes start at 1 because element 0
     * of each list is its label.
     */
    ItemList path;
    /**
     * When set, styles the first menu level in place of this bar's style.
     */
    Attributes callback;
    /**
     * Time of the last press; pointerReleased measures the hold against 500 ms from it.
     */
    private long lastTouchTime = 0;

    /**
     * Once set, buildContent stops merging the focused widget's data and drawLabels stops painting
     * arrows.
     */
    public final void dismiss()
    {
        dismissed = true;
    }

    private boolean dismissed = false;

    /**
     * Keeps the "" title when dialogTtile is null, and raises the minimum height to Page.maxHeight
     * when that is at least 20.
     */
    public ContextMenu(Node contents, String dialogTtile)
    {
        callback = null;
        subMenuOpen = false;
        content = null;
        rowHeight = 0;
        textHeight = 0;
        prefixLabel = SoftKeyLabels.moreLabel;
        separator = SoftKeyLabels.newline;
        this.path = new ItemList();
        setMinSize(-100, 20);
        item = contents;
        if (dialogTtile != null)
        {
            title = dialogTtile;
        }
        loadArrowImages();
        if (20 <= Page.maxHeight)
        {
            setMinSize(-100, Page.maxHeight);
        }
    }

    /**
     * Stores dialogTitle even when null, which buildContent then turns into an empty right label,
     * and replaces the bar's style only when attrs is non-null.
     */
    public ContextMenu(Node contents, String dialogTitle, Attributes attrs, int row_height)
    {
        callback = null;
        subMenuOpen = false;
        content = null;
        rowHeight = 0;
        textHeight = 0;
        prefixLabel = SoftKeyLabels.moreLabel;
        separator = SoftKeyLabels.newline;
        path = new ItemList();
        setMinSize(-100, -8);
        item = contents;
        title = dialogTitle;
        if (attrs != null)
        {
            style = attrs;
        }
        rowHeight = -8;
        loadArrowImages();
    }

    /**
     * Sets padding to 4 and loads each shared arrow image only while its static field is still
     * null, so later instances reuse the same widgets.
     */
    private void loadArrowImages()
    {
        padding = 4;
        new ItemList();
        if (arrowLeft == null)
        {
            arrowLeft = new ImageWidget("components", "arrowLeft.png", true);
            arrowLeft.setTransparent(true);
        }
        if (arrowRight == null)
        {
            arrowRight = new ImageWidget("components", "arrowRight.png", true);
            arrowRight.setTransparent(true);
        }
        if (arrowUp == null)
        {
            arrowUp = new ImageWidget("components", "arrowUp.png", true);
            arrowUp.setTransparent(true);
        }
        if (arrowDown == null)
        {
            arrowDown = new ImageWidget("components", "arrowDown.png", true);
            arrowDown.setTransparent(true);
        }
    }

    public final void setCallback(Attributes s)
    {
        callback = s;
    }

    /**
     * A list gives its element 0, which is its label; a StringValue or TextComponent gives its
     * text; any other node gives null.
     */
    private String textOf(Node n)
    {
        String s = null;
        if (n instanceof ItemList)
        {
            s = ((StringValue) (((ItemList) n).get(0))).toString();
        }
        else if (n instanceof StringValue)
        {
            s = n.toString();
        }
        else if (n instanceof TextComponent)
        {
            s = ((TextComponent) n).getText();
        }
        return s;
    }

    /**
     * Returns how many entries the focused widget added: its data size plus one for each styleName
     * entry counted.
     */
    private int buildContent()
    {
        // Works on a copy so merging never changes item: a new StringValue, or a new ItemList
        // holding the same elements; any other non-null node is cast to ItemList.
        Node tmp = item;
        if (tmp == null)
        {
            tmp = null;
        }
        else if (tmp instanceof StringValue)
        {
            tmp = new StringValue(tmp.toString());
        }
        else
        {
            ItemList items = new ItemList();
            for (int i = 0; i < ((ItemList) tmp).size(); i++)
            {
                items.add(((ItemList) tmp).get(i));
            }
            tmp = items;
        }
        content = tmp;
        if (title != null)
        {
            text = title;
        }
        else
        {
            text = "";
        }
        int group_size = 0;
        // Focus data is merged only while not dismissed and the owner shows a page; otherwise
        // content stays the plain copy and text the title.
        if (!dismissed && owner != null && owner.currentPage != null)
        {
            Widget focused = owner.getFocus();
            ItemList s2 = new ItemList();
            if (focused != null && focused.data != null)
            {
                group_size = focused.data.size();
                // Focused data goes between the menu label and this menu's own entries. Example:
                // content "Help" with data [A, B] gives [prefixLabel, A, B, "Help"], a menu
                // labelled prefixLabel.
                if (content instanceof StringValue)
                {
                    s2.add(new StringValue(prefixLabel));
                    // Bit 8 of eventFlags adds the focused widget's styleName as an extra entry
                    // before its data.
                    if ((focused.eventFlags & 8)!=0 && focused.styleName!=null)
                    {
                    	group_size+=1;
                    	s2.add(new StringValue(focused.styleName));
                    }
                    for (int i = 0; i < focused.data.size(); i++)
                    {
                        s2.add(focused.data.get(i));
                    }
                    s2.add(content);
                }
                else if (content instanceof ItemList)
                {
                    ItemList tmpList = (ItemList)content;
                    s2.add(tmpList.get(0));
                    if ((focused.eventFlags & 8)!=0 && focused.styleName!=null)
                    {
                    	group_size+=1;
                    	s2.add(new StringValue(focused.styleName));
                    }
                    for (int i = 0; i < focused.data.size(); i++)
                    {
                        s2.add(focused.data.get(i));
                    }
                    for (int i = 1; i < tmpList.size(); i++)
                    {
                        s2.add(tmpList.get(i));
                    }
                }
                else if (content == null)
                {
                    // A single data entry gets no prefixLabel, so s2 becomes [A] and the step
                    // below makes A itself the left label.
                    if (focused.data.size() > 1)
                    {
                        s2.add(new StringValue(prefixLabel));
                    }
                    for (int i = 0; i < focused.data.size(); i++)
                    {
                        s2.add(focused.data.get(i));
                    }
                }
            }
            else
            {
                if (focused != null)
                {
                	// Without data, bit 8 still adds the styleName entry after the menu label, or
                	// alone when there is no content.
                	if ((focused.eventFlags & 8)!=0)
                	{
                		String extraString=null;
                		if (focused.styleName!=null)
                			extraString=focused.styleName;
                    
                        if (content instanceof StringValue)
                        {
                            s2.add(new StringValue(prefixLabel));
                            s2.add(new StringValue(extraString));
                            s2.add(content);
                            group_size+=1;
                        }
                        else if (content instanceof ItemList)
                        {
                        	ItemList tmpList = (ItemList)content;
                            s2.add(tmpList.get(0));
                            if (extraString!=null)
                            	s2.add(new StringValue(extraString));
                            group_size+=1;
                            for (int i = 1; i < tmpList.size(); i++)
                            {
                                s2.add(tmpList.get(i));
                            }
                        }
                        else if (content == null)
                        {
                        	s2.add(new StringValue(extraString));
                            group_size+=1;
                        }
	                }
                	else
                	{
	                    if (content instanceof StringValue)
	                    {
	                        s2.add(content);
	                    }
	                    else if (content instanceof ItemList)
	                    {
	                    	ItemList tmpList = (ItemList)content;
	                        s2.add(tmpList.get(0));
	                        for (int i = 1; i < tmpList.size(); i++)
	                        {
	                            s2.add(tmpList.get(i));
	                        }
	                    }
	                    else if (content == null)
	                    {
	                    }
                	}
                }
                else
                {
                    // With no focused widget the content is copied as it is.
                    if (content instanceof StringValue)
                    {
                        s2.add(content);
                    }
                    else if (content instanceof ItemList)
                    {
                    	ItemList tmpList = (ItemList)content;
                        s2.add(tmpList.get(0));
                        for (int i = 1; i < tmpList.size(); i++)
                        {
                            s2.add(tmpList.get(i));
                        }
                    }
                }
            }
            // A single element is used bare, so it shows as the left label instead of opening a
            // menu.
            if (s2.size() == 1)
            {
                content = s2.get(0);
            }
            else if (s2.size() > 0)
            {
                content = s2;
            }
            else if (s2.size() == 0)
            {
                content = null;
            }
            // A focused label takes the right side, and the former right text moves into the left
            // menu as its last entry. Example: content "Help", title "Back", label "Edit" gives
            // content [prefixLabel, "Help", "Back"] and text "Edit".
            if (focused != null && focused.label != null)
            {
                if (content instanceof StringValue)
                {
                    ItemList s1;
                    s1 = new ItemList();
                    s1.add(new StringValue(prefixLabel));
                    s1.add(content);
                    if (text != null && text.length() > 0)
                    {
                        s1.add(new StringValue(text));
                    }
                    content = s1;
                }
                else if (content instanceof ItemList)
                {
                    if (text != null && text.length()>0)
                    {
                        ((ItemList) content).add(new StringValue(text));
                    }
                }
                else if (content == null)
                {
                    content = new StringValue(text);
                }
                text = focused.label;
            }
        }
        return group_size;
    }

    protected final void paintContent(GraphicsWrapper gc)
    {
        // Clearing here lets handleKey act again on the first key after this frame.
        keyHandled = false;
        // Content is rebuilt before layout so labels and menu follow the current focus.
        buildContent();
        layout();
        // Closes the menu when the rebuilt content has no list left to show, for example after
        // focus moved to a widget without data.
        if (subMenuOpen && (content == null || content instanceof StringValue))
        {
            subMenuOpen = false;
            path.clear();
        }
        if (subMenuOpen)
        {
            Node node = content;
            // Row height defaults to barHeight and is raised to at least textHeight + 4;
            // textHeight 14 with barHeight 16 gives 18.
            if (rowHeight == 0)
            {
                rowHeight = barHeight;
            }
            if (textHeight + 4 >= rowHeight)
            {
                rowHeight = textHeight + 4;
            }
            if (node instanceof ItemList)
            {
                // The first level is rebuilt from content each frame; scrollOffset and maxScroll
                // both equal posY, so its bottom edge sits on the bar's top and it is never pushed
                // down.
                subMenu = new MenuLevel(this);
                subMenu.items = (ItemList) node;
                subMenu.itemHeight = rowHeight;
                subMenu.indent = 0;
                if (callback != null)
                {
                    subMenu.setStyle(callback);
                }
                else
                {
                    subMenu.setStyle(style);
                }
                subMenu.scrollOffset = posY;
                subMenu.maxScroll = posY;
                subMenu.transparent = transparent;
            }
            if (subMenu != null)
            {
                subMenu.scrollOffset = posY;
                subMenu.maxScroll = posY;
                subMenu.paint(gc, path, 0);
            }
        }
        // Labels and arrows are drawn only when KeyMap.isReady(); otherwise layoutContent and
        // measureHeight give the bar no height.
        if (KeyMap.isReady())
        {
            if (!subMenuOpen)
            {
                // While closed, the left label is content's label and the right is text; while
                // open, the fixed leftLabel and rightLabel are shown.
                drawLabels(gc, textOf(content), text);
            }
            else
            {
                drawLabels(gc, leftLabel, rightLabel);
            }
        }
        if (subMenuOpen && subMenu != null && owner != null)
        {
            if (hasDeepSubMenu(subMenu))
            {
                owner.needsRepaint = true;
            }
        }
    }

    private boolean hasDeepSubMenu(MenuLevel submenu)
    {
        MenuLevel m = submenu;
        if (m.child != null)
        {
            return hasDeepSubMenu(m.child);
        }
        else
        {
            return false;
        }
    }

    /**
     * Measures the arrow images and the font. barHeight covers the text and the span from the top
     * of the up arrow to the bottom of the down arrow as paintArrows places them, twice arrowUp.y
     * plus arrowUp.x; 6 and 10 give 22.
     */
    protected final void layoutContent()
    {
        arrowLeft.layout();
        arrowRight.layout();
        arrowUp.layout();
        arrowDown.layout();
        Fonts2 f = Fonts2.getFont(style.fontFace, style.fontStyle, style.fontSize);
        textHeight = f.getHeight();
        barHeight = Math.max(textHeight, (arrowUp.y << 1) + arrowUp.x);
        if (KeyMap.isReady())
        {
            // drawHeight is only raised here, never lowered.
            if (drawHeight < barHeight)
            {
                drawHeight = barHeight;
            }
        }
        else
        {
            drawHeight = 0;
        }
    }

    /**
     * Reports no height until KeyMap is ready, matching layoutContent and paintContent.
     */
    public final int measureHeight(int direction)
    {
        if (KeyMap.isReady())
        {
            return super.measureHeight(direction);
        }
        else
        {
            return 0;
        }
    }

    /**
     * Moves each 8-bit channel 100 toward the opposite end: 0xFFFFFF becomes 0x9B9B9B and 0x000000
     * becomes 0x646464. Results stay within 0..227, so no channel spills into its neighbour.
     */
    private static void drawDarkenedColor(GraphicsWrapper g, int color)
    {
        int r = ((color >> 16) & 0xff);
        int gc = ((color >> 8) & 0xff);
        int b = (color & 0xff);
        if (r > 127)
        {
            r -= 100;
        }
        else
        {
            r += 100;
        }
        if (gc > 127)
        {
            gc -= 100;
        }
        else
        {
            gc += 100;
        }
        if (b > 127)
        {
            b -= 100;
        }
        else
        {
            b += 100;
        }
        g.setColor((r << 16) | (gc << 8) | b);
    }

    /**
     * Centres both labels vertically in the bar, the left 5 px from the left edge and the right
     * ending 5 px before the right edge. A label flagged by handlePointer is drawn in the shifted
     * colour, then the text colour is restored.
     */
    private void drawLabels(GraphicsWrapper gc, String leftText, String rightText)
    {
        gc.setColor(style.textColor);
        Fonts2 font = Fonts2.getFont(style.fontFace, style.fontStyle, style.fontSize);
        gc.setFont(font);
        int y = font.getHeight();
        if (leftText != null)
        {
            if (leftHighlighted == true)
            {
                drawDarkenedColor(gc, style.textColor);
            }
            gc.drawTextTopLeft(leftText, drawX + 5, drawY + ((drawHeight - y) / 2));
            gc.setColor(style.textColor);
        }
        if (rightText != null)
        {
            int rightTextWidth = font.charsWidth(rightText.toCharArray(), 0, rightText.length());
            if (rightHighlighted == true)
            {
                drawDarkenedColor(gc, style.textColor);
            }
            gc.drawTextTopLeft(rightText, drawX + ((drawWidth - rightTextWidth) - 5), drawY + ((drawHeight - y) / 2));
            gc.setColor(style.textColor);
        }
        // Exceptions from arrow painting are printed and go no further than this method.
        try
        {
            if (!dismissed)
            {
                paintArrows(gc, this);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 when the key was used and 0 when not, and returns 1 without acting while an
     * earlier key is still unpainted. Codes 101 and 102 are also what taps on the left and right
     * labels send through pointerReleased.
     */
    public final int handleKey(int keyCode)
    {
        if (keyHandled == true)
        {
            return 1;
        }
        buildContent();
        boolean dirty = true;

        boolean wasSubmenuOpen = subMenuOpen;
        // depth is the index of the deepest path entry (-1 when closed) and idx its selected row
        // (1 when closed).
        int depth = (path.size() - 1);
        int originalSize = path.size();
        int idx = 1;
        if (depth >= 0)
        {
            idx = ((IntValue) (path.get(path.size() - 1))).value();
        }
        // Closed: content that is a single string is posted at once as the event text, and a menu
        // opens with its first row selected. Open in portrait: descends into a selected sub-list
        // or posts the chosen path. In landscape it only closes.
        if (keyCode == 101)
        {
            if (subMenuOpen)
            {
                if (KeyMap.isLandscape()==false)
                {
	                ItemList list = buildKeyPath();
	                if (list == null)
	                {
	                    path.add(new IntValue(1));
	                }
	                else
	                {
	                    postResult(101, list);
	                }
                }
                else
                {
                	subMenuOpen=false;
                	path.clear();
                }
            }
            else
            {
                if (content != null)
                {
                    if (content instanceof StringValue)
                    {
                        PendingEvent e = new PendingEvent();
                        e.text = ((StringValue) content).toString();
                        e.type = 16;
                        e.code = 101;
                        java.util.Vector v;
                        // The registry Vector is created on first use and put back, so later
                        // events append behind earlier ones.
                        if ((v = (java.util.Vector) owner.registry.get("WELTALIN_RET_OBJECT")) == null)
                        {
                            v = new java.util.Vector();
                        }
                        v.addElement(e);
                        owner.registry.put("WELTALIN_RET_OBJECT", v);
                    }
                    else
                    {
                        subMenuOpen = true;
                        path.add(new IntValue(1));
                    }
                }
            }
            dirty = true;
        }
        else if (keyCode == 102)
        {
            // Open, this only closes the menu. Closed, it posts text as the event text, or returns
            // 0 when text is empty.
            if (subMenuOpen)
            {
                subMenuOpen = false;
                path.clear();
            }
            else
            {
                PendingEvent e = new PendingEvent();
                if (text == null || text.length()<1)
                {
                	return 0;
                }
                e.text = text;
                e.type = 16;
                e.code = 102;
                java.util.Vector v;
                if ((v = (java.util.Vector) owner.registry.get("WELTALIN_RET_OBJECT")) == null)
                {
                    v = new java.util.Vector();
                }
                v.addElement(e);
                owner.registry.put("WELTALIN_RET_OBJECT", v);
            }
            dirty = true;
        }
        else if (keyCode == 604)
        {
            Widget focused = owner.getFocus();
            // Closes an open menu. Otherwise it posts text only while the focused widget is an
            // open PopupList, and reports the key unused in every other case.
            if (subMenuOpen)
            {
                subMenuOpen = false;
                path.clear();
            }
            else if (focused instanceof PopupList && ((PopupList)focused).open)
            {
                String str = text;
            	if (str!=null && str.length()>0)
	        	{
                    ItemList s = new ItemList();
                    s.add(new StringValue(str));
                    postResult(604, s);
                }
            }
            else
            {
                dirty = false;
            }
        }
        else
        {
            // The remaining codes act only on an open menu; unknown codes still report 1.
            if (!subMenuOpen)
            {
                return 0;
            }
            // Selects like code 101 does in portrait, whatever the orientation.
            if (keyCode == 205)
            {
                ItemList s = buildKeyPath();
                if (s == null)
                {
                    path.add(new IntValue(1));
                }
                else
                {
                    postResult(205, s);
                }
                dirty = true;
            }
            else if (keyCode == 201)
            {
                // Goes up one level, or closes the menu from the first level.
                if (depth < 1)
                {
                    subMenuOpen = false;
                    path.clear();
                }
                else
                {
                    path.remove(depth);
                }
                dirty = true;
            }
            else if (keyCode == 202)
            {
                // Descends with the first row selected; MenuLevel.paint drops the entry again when
                // the selected row is not a sub-list.
                path.add(new IntValue(1));
                dirty = true;
            }
            else if (keyCode == 203)
            {
                // Moves the selection without a range check; MenuLevel.paint wraps 0 to the last
                // row and one past the last row to row 1.
                path.set(new IntValue(idx - 1), depth);
                dirty = true;
            }
            else if (keyCode == 204)
            {
                path.set(new IntValue(idx + 1), depth);
                dirty = true;
            }
        }
        // The area uncovered by a shrinking or closing menu needs a repaint by the owner.
        if (originalSize > path.size() || (wasSubmenuOpen && !subMenuOpen))
        {
            owner.needsRepaint = true;
        }
        keyHandled = dirty;
        return (dirty ? 1 : 0);
    }

    /**
     * Repeats only move the selection of an open menu (203 up, 204 down). Unlike handleKey, this
     * neither checks keyHandled nor rebuilds content.
     */
    public final int keyRepeated(int keyCode)
    {
        boolean dirty=true;
        boolean wasSubmenuOpen = subMenuOpen;
        int depth = (path.size() - 1);
        int originalSize = path.size();
        int idx = 1;
        if (depth >= 0)
        {
            idx = ((IntValue) (path.get(path.size() - 1))).value();
        }
        if (!subMenuOpen)
        {
            dirty=false;
        }
        else if (keyCode == 203)
        {
            path.set(new IntValue(idx - 1), depth);
        	dirty=true;
        }
        else if (keyCode == 204)
        {
            path.set(new IntValue(idx + 1), depth);
        	dirty=true;
        }
        if (originalSize > path.size() || (wasSubmenuOpen && !subMenuOpen))
        {
            owner.needsRepaint = true;
        }
        return (dirty ? 1 : 0);
    }

    // Collects the labels along the selected path; null when the selection is a sub-menu
    private ItemList buildKeyPath()
    {
        ItemList result_path = new ItemList();
        // Needs subMenu from an earlier paint. Each path entry indexes the current level. Example:
        // path [2, 1] over [M, "A", ["B", "C"]] gives ["B", "C"], the sub-list's label followed by
        // the chosen entry.
        ItemList level = subMenu.items;
        for (int i = 0; i < path.size(); i++)
        {
            Node t = level.get(((IntValue) path.get(i)).value());
            if (i != path.size() - 1)
            {
                level = (ItemList) t;
                String s;
                // Separator labels are left out, so entries inside an overflow list give the same
                // path as if they were shown directly.
                if ((s = textOf(t)).compareTo(separator) != 0)
                {
                    result_path.add(new StringValue(s));
                }
            }
            else
            {
                if (t instanceof ItemList)
                {
                    return null;
                }
                result_path.add(new StringValue(textOf(t)));
            }
        }
        return result_path;
    }

    /**
     * The event's node is the label path and its text the last label, the chosen entry. Closing
     * clears this.path, not the list passed in.
     */
    private void postResult(int keycode, ItemList path)
    {
        PendingEvent e = new PendingEvent();
        e.node = path;
        ItemList list = e.node;
        if (list != null)
        {
            e.text = ((StringValue) (list.get(list.size() - 1))).toString();
        }
        e.type = 16;
        e.code = keycode;
        java.util.Vector v;
        if ((v = (java.util.Vector) owner.registry.get("WELTALIN_RET_OBJECT")) == null)
        {
            v = new java.util.Vector();
        }
        v.addElement(e);
        owner.registry.put("WELTALIN_RET_OBJECT", v);
        subMenuOpen = false;
        this.path.clear();
    }

    /**
     * Stores the press time for the long-press check in pointerReleased.
     */
    public final int pointerPressed(int px, int py)
    {
        lastTouchTime = System.currentTimeMillis();
        return handlePointer(px, py);
    }

    /**
     * Inside the bar (posX, posY, width x, height y) it returns 33. When closed, it also flags the
     * left label if the tap is within its width plus 10 px of the left edge, or else the right
     * label within its width plus 10 px of the right edge. Outside the bar with the menu open, the
     * first level's result maps 0 or 1 to 55 and 2 to 1; otherwise it returns 0.
     */
    private int handlePointer(int px, int py)
    {
        int x_pos = posX;
        int y_pos = posY;
        int wd = x;
        int ht = y;
        if (x_pos <= px && x_pos + wd >= px && y_pos <= py && y_pos + ht >= py)
        {
            Fonts2 f = Fonts2.getFont(style.fontFace, style.fontStyle, style.fontSize);
            if (!subMenuOpen)
            {
                if (content != null && textOf(content) != null && x_pos + f.stringWidth(textOf(content)) + 10 >= px)
                {
                    leftHighlighted = true;
                }
                else if (text != null && x_pos + wd - f.stringWidth(text) - 10 <= px)
                {
                    rightHighlighted = true;
                }
            }
            return 33;
        }
        else
        {
            if (subMenuOpen)
            {
                int val = subMenu.pointerPressed(px, py);
                if (val == 1 || val == 0)
                {
                    return 55;
                }
                else if (val == 2)
                {
                    return 1;
                }
            }
            return 0;
        }
    }

    /**
     * Shares handlePointer, so a hit test also sets the highlight flags and can move the menu
     * selection.
     */
    public final int containsPoint(int px, int py)
    {
        int ret_val = handlePointer(px, py);
        return ret_val;
    }

    /**
     * Taps on the bar clear the highlights and act through handleKey with the code of the label
     * touched; while the menu is open the widths of the fixed labels decide. Outside the bar with
     * the menu open, a row tap selects through code 205 and a miss (0) closes the menu. A sub-list
     * tap (2), where MenuLevel has already descended, only returns 1.
     */
    public final int pointerReleased(int px, int py)
    {
        int x_pos = posX;
        int y_pos = posY;
        int wd = x;
        int ht = y;
        if (x_pos <= px && x_pos + wd >= px && y_pos <= py && y_pos + ht >= py)
        {
            Fonts2 f = Fonts2.getFont(style.fontFace, style.fontStyle, style.fontSize);
            if (!subMenuOpen)
            {
                if (content != null && textOf(content) != null && x_pos + f.stringWidth(textOf(content)) + 10 >= px)
                {
                    leftHighlighted = false;
                    rightHighlighted = false;
                    handleKey(101);
                }
                else if (text != null && x_pos + wd - f.stringWidth(text) - 10 <= px)
                {
                    leftHighlighted = false;
                    rightHighlighted = false;
                    handleKey(102);
                }
            }
            else
            {
                if (x_pos + f.stringWidth(leftLabel) + 10 >= px)
                {
                    handleKey(101);
                }
                else if (x_pos + wd - f.stringWidth(rightLabel) - 10 <= px)
                {
                    handleKey(102);
                }
            }
            return 1;
        }
        else if (subMenuOpen)
        {
            int val = 0;
            val = subMenu.pointerReleased(px, py);
            if (val == 1)
            {
                // A long press is handed back to the caller
                if (System.currentTimeMillis() - lastTouchTime >= 500)
                {
                    return -1;
                }
                else
                {
                    handleKey(205);
                }
            }
            else if (val == 0)
            {
                subMenuOpen = false;
                path.clear();
                owner.needsRepaint = true;
            }
            return 1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Draws nothing when the owner has no page or Page.isBusy(). Otherwise it draws each arrow
     * whose scroll direction is possible, around the bar's vertical centre and drawWidth / 2: left
     * and right beside that point, up above it and down below it.
     */
    private static void paintArrows(GraphicsWrapper g, Widget base)
    {
        if (base.owner.currentPage == null || Page.isBusy())
        {
            return;
        }
        if (base.owner.canScrollLeft())
        {
            arrowLeft.setPosition((base.drawWidth / 2) - arrowLeft.x - (arrowLeft.y / 2), base.drawY + (base.drawHeight / 2) - (arrowLeft.y / 2));
            arrowLeft.render(g);
        }
        if (base.owner.canScrollRight())
        {
            arrowRight.setPosition((base.drawWidth / 2) + (arrowRight.y / 2) + (arrowRight.y % 2), base.drawY + (base.drawHeight / 2) - (arrowRight.y / 2));
            arrowRight.render(g);
        }
        if (base.owner.canScrollUp())
        {
            arrowUp.setPosition((base.drawWidth / 2) - (arrowUp.x / 2), base.drawY + (base.drawHeight / 2) - (arrowUp.y) - (arrowUp.x / 2));
            arrowUp.render(g);
        }
        if (base.owner.canScrollDown())
        {
            arrowDown.setPosition((base.drawWidth / 2) - (arrowDown.x / 2), base.drawY + (base.drawHeight / 2) + (arrowDown.x / 2) + (arrowDown.x % 2));
            arrowDown.render(g);
        }
    }

    /**
     * Menu rows show a sub-list as its label followed by " >" and a plain entry as its string.
     */
    static String labelOf(ContextMenu om, Node item)
    {
        return item instanceof ItemList ? ((((StringValue) ((ItemList) item).get(0)).toString()) + " >") : ((StringValue) item).toString();
    }
}

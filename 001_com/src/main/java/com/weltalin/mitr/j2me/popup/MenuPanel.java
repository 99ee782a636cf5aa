/*
 * Implements a command bar that shows two labels and optional navigation arrows, and can open into
 * a cascading menu of nested ArrayValue lists. Each call to paint and handleKey first runs
 * layoutItems, which rebuilds the menu tree in value from content and, until markLoaded is called,
 * from the current navigator widget's menu items. While open, items holds one IntValue index per
 * menu level, and key codes push, pop or step those indices. A CascadeColumn draws the tree using
 * that index stack. A chosen entry or label becomes a Command appended to the Vector stored under
 * "WELTALIN_RET_OBJECT" in screen.properties. handleKey sets busy and paint clears it, so only one
 * key is handled per repaint.
 */
package com.weltalin.mitr.j2me.popup;

import com.weltalin.mitr.display.Font2;
import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.ui.data.AbstractView;
import com.weltalin.mitr.j2me.ui.data.ArrayValue;
import com.weltalin.mitr.j2me.ui.data.IntValue;
import com.weltalin.mitr.j2me.ui.data.StringValue;
import com.weltalin.mitr.j2me.grid.ByteTag;
import com.weltalin.mitr.j2me.grid.Canvas2;
import com.weltalin.mitr.j2me.grid.Command;
import com.weltalin.mitr.j2me.grid.KeyMapper;
import com.weltalin.mitr.j2me.grid.Labels;
import com.weltalin.mitr.j2me.screen.ui.widget.ImageWidget;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;

import java.util.Vector;

public final class MenuPanel extends Event {

    /**
     * True while the cascading menu is shown; it is set only when value is an ArrayValue, and
     * paint clears it again if value is null or a single StringValue.
     */
    public boolean open = false;

    /**
     * Selection stack with one IntValue per open menu level; the last element is the highlighted
     * row of the deepest level. Index 0 of each list is its title, so a new level starts at 1.
     */
    ArrayValue items = new ArrayValue();

    private AbstractView content;
    /**
     * Menu tree rebuilt by layoutItems: null, a single StringValue, or an ArrayValue whose first
     * element is its title and whose later elements are entries or nested ArrayValue submenus.
     */
    private AbstractView value = null;

    private String label = "";
    /**
     * Text of the right label while closed; it comes from label, or from the current widget's
     * commandLabel when that is set. When empty, key 102 is left unhandled.
     */
    private String hint;
    private String leftLabel = Labels.leftCommand;
    private String rightLabel = Labels.rightCommand;

    private CascadeColumn scroller;

    /**
     * Once set, layoutItems stops merging widget menu items and paintLabels stops drawing the
     * arrows.
     */
    public boolean loaded = false;
    ByteTag host = null;
    /**
     * Row height passed to the CascadeColumn; paint replaces zero with contentHeight and raises it
     * to at least the font height plus 4.
     */
    public int pad = 0;

    /**
     * Bar height needed for the arrow cross: two up-arrow heights plus one up-arrow width, or the
     * font height if that is larger.
     */
    private int contentHeight;
    private int innerHeight = 0;

    /**
     * Shared by every instance and loaded once by the first loadIcons call.
     */
    private static ImageWidget arrowLeftIcon = null;
    private static ImageWidget arrowRightIcon = null;
    private static ImageWidget arrowUpIcon = null;
    private static ImageWidget arrowDownIcon = null;

    private String prefix = Labels.menuTitle;
    public String emptyText = Labels.emptyEntry;

    private String selectedText = null;

    private boolean leftPressed = false;
    private boolean rightPressed = false;
    private boolean focused = false;
    private Widget lastMenu;

    /**
     * Set by handleKey after it acts and cleared at the start of paint, so further key presses
     * return 1 without acting until the bar is repainted.
     */
    private boolean busy = false;
    private boolean dirty = false;
    /**
     * Time of the last pointer press; pointerReleased compares against it to ignore long presses
     * on menu rows.
     */
    private long lastTouchTime = 0;

    /**
     * After this call the menu is built from content alone, and no arrows are painted.
     */
    public final void markLoaded() {
        this.loaded = true;
    }

    /**
     * The minimum height is 20, or Canvas2.rowHeight if that is at least 20.
     */
    public MenuPanel(AbstractView content, String fragmentName) {
        this.setMinSize(-100, 20);
        this.content = content;
        if (fragmentName != null) {
            this.label = fragmentName;
        }
        loadIcons();
        if (20 <= Canvas2.rowHeight) {
            this.setMinSize(-100, Canvas2.rowHeight);
        }
    }

    /**
     * Uses parent as the style when it is non-null; otherwise the inherited style is kept.
     */
    public MenuPanel(AbstractView content, String fragmentName, ByteTag parent, int pad) {
        this.setMinSize(-100, -8);
        this.content = content;
        this.label = fragmentName;
        if (parent != null) {
            this.style = parent;
        }
        this.pad = -8;
        loadIcons();
    }

    /**
     * Sets padding to 4 and creates each arrow image only if no earlier instance has done so.
     */
    private void loadIcons() {
        this.padding = 4;
        new ArrayValue();
        if (arrowLeftIcon == null) {
            arrowLeftIcon = new ImageWidget("components", "arrowLeft.png", true);
            arrowLeftIcon.setVisible(true);
        }
        if (arrowRightIcon == null) {
            arrowRightIcon = new ImageWidget("components", "arrowRight.png", true);
            arrowRightIcon.setVisible(true);
        }
        if (arrowUpIcon == null) {
            arrowUpIcon = new ImageWidget("components", "arrowUp.png", true);
            arrowUpIcon.setVisible(true);
        }
        if (arrowDownIcon == null) {
            arrowDownIcon = new ImageWidget("components", "arrowDown.png", true);
            arrowDownIcon.setVisible(true);
        }
    }

    /**
     * Gives the display text of a menu entry: the first element of a list, the string itself, or a
     * widget's name. Any other type gives null, and callers check for that before measuring.
     */
    private String textOf(AbstractView entry) {
        String text = null;
        if (entry instanceof ArrayValue) {
            text = ((StringValue) ((ArrayValue) entry).getElementAt(0)).toString();
        } else if (entry instanceof StringValue) {
            text = ((StringValue) entry).toString();
        } else if (entry instanceof Widget) {
            text = ((Widget) entry).getName();
        }
        return text;
    }

    /**
     * Rebuilds value from a fresh copy of content so that the merges below never change content
     * itself. Returns a count of the merged widget entries, including the style entry when one is
     * added.
     */
    private int layoutItems() {
        int demand = 0;
        AbstractView source = this.content;
        AbstractView copy;
        // content must be null, a StringValue or an ArrayValue; any other type reaches the
        // ArrayValue cast in the else branch and fails. The list copy is shallow.
        if (source == null) {
            copy = null;
        } else if (source instanceof StringValue) {
            copy = new StringValue(((StringValue) source).toString());
        } else {
            ArrayValue list = new ArrayValue();
            for (int index = 0; index < ((ArrayValue) source).size(); index++) {
                list.add(((ArrayValue) source).getElementAt(index));
            }
            copy = list;
        }
        this.value = copy;
        this.lastMenu = null;
        // The right label defaults to label; a widget commandLabel further down can replace it.
        if (this.label != null) {
            this.hint = this.label;
        } else {
            this.hint = "";
        }
        // Merging happens only before markLoaded and only when a navigator exists; otherwise value
        // stays the plain copy of content.
        if (!this.loaded && screen.navigator != null) {
            Widget widget = screen.navigator.currentWidget();
            ArrayValue items = new ArrayValue();
            if (widget != null && widget.menuItems != null) {
                demand = widget.menuItems.size();
                if (this.value instanceof StringValue) {
                    items.add(new StringValue(this.prefix));
                    // Bit 8 of eventFlags adds the widget's styleName as an extra entry right
                    // after the title.
                    if ((widget.eventFlags & 8) != 0 && widget.styleName != null) {
                        items.add(new StringValue(widget.styleName));
                        demand++;
                    }
                    for (int index = 0; index < widget.menuItems.size(); index++) {
                        items.add(widget.menuItems.getElementAt(index));
                    }
                    items.add(this.value);
                } else if (this.value instanceof ArrayValue) {
                    ArrayValue buffer = (ArrayValue) this.value;
                    items.add(buffer.getElementAt(0));
                    if ((widget.eventFlags & 8) != 0 && widget.styleName != null) {
                        items.add(new StringValue(widget.styleName));
                        demand++;
                    }
                    for (int index = 0; index < widget.menuItems.size(); index++) {
                        items.add(widget.menuItems.getElementAt(index));
                    }
                    for (int index = 1; index < buffer.size(); index++) {
                        items.add(buffer.getElementAt(index));
                    }
                } else if (this.value == null) {
                    // A widget with a single menu item gets no title, so collapsing below turns
                    // value into that item alone.
                    if (widget.menuItems.size() > 1) {
                        items.add(new StringValue(this.prefix));
                    }
                    for (int index = 0; index < widget.menuItems.size(); index++) {
                        items.add(widget.menuItems.getElementAt(index));
                    }
                }
            } else if (widget != null) {
                if ((widget.eventFlags & 8) != 0) {
                    String style = null;
                    if (widget.styleName != null) {
                        style = widget.styleName;
                    }
                    if (this.value instanceof StringValue) {
                        if (style != null) {
                            items.add(new StringValue(this.prefix));
                            items.add(new StringValue(style));
                        }
                        items.add(this.value);
                        demand++;
                    } else if (this.value instanceof ArrayValue) {
                        ArrayValue buffer = (ArrayValue) this.value;
                        items.add(buffer.getElementAt(0));
                        if (style != null) {
                            items.add(new StringValue(style));
                        }
                        demand++;
                        for (int index = 1; index < buffer.size(); index++) {
                            items.add(buffer.getElementAt(index));
                        }
                    } else if (this.value == null) {
                        if (style != null) {
                            items.add(new StringValue(style));
                        }
                        demand++;
                    }
                } else if (this.value instanceof StringValue) {
                    items.add(this.value);
                } else if (this.value instanceof ArrayValue) {
                    ArrayValue buffer = (ArrayValue) this.value;
                    items.add(buffer.getElementAt(0));
                    for (int index = 1; index < buffer.size(); index++) {
                        items.add(buffer.getElementAt(index));
                    }
                } else if (this.value == null) {
                }
            } else if (this.value instanceof StringValue) {
                items.add(this.value);
            } else if (this.value instanceof ArrayValue) {
                ArrayValue buffer = (ArrayValue) this.value;
                items.add(buffer.getElementAt(0));
                for (int index = 1; index < buffer.size(); index++) {
                    items.add(buffer.getElementAt(index));
                }
            }
            // Collapses the result: one element becomes value itself, several become the list, and
            // none gives null. A single string therefore shows as a direct label and not as an
            // openable menu.
            if (items.size() == 1) {
                this.value = items.getElementAt(0);
            } else if (items.size() > 0) {
                this.value = items;
            } else if (items.size() == 0) {
                this.value = null;
            }
            // A widget commandLabel takes the right label, so the old hint text moves into the
            // menu as a last entry. For example, value "Save" with hint "Back" becomes ["Menu
            // title","Save","Back"], where "Menu title" stands for prefix.
            if (widget != null && widget.commandLabel != null) {
                if (this.value instanceof StringValue) {
                    ArrayValue root = new ArrayValue();
                    root.add(new StringValue(this.prefix));
                    root.add(this.value);
                    if (this.hint != null && this.hint.length() > 0) {
                        root.add(new StringValue(this.hint));
                    }
                    this.value = root;
                } else if (this.value instanceof ArrayValue) {
                    if (this.hint != null && this.hint.length() > 0) {
                        ((ArrayValue) this.value).add(new StringValue(this.hint));
                    }
                } else if (this.value == null) {
                    this.value = new StringValue(this.hint);
                }
                this.hint = widget.commandLabel;
            }
        }
        return demand;
    }

    /**
     * Rebuilds value, then draws the open menu and the two labels. Clearing busy first lets the
     * next key through.
     */
    protected final void paint(GraphicsWrapper graphics) {
        this.busy = false;
        this.layoutItems();
        this.validate();
        // Nothing can be browsed when there is no list, so an open state left over from an earlier
        // tree is dropped along with its index stack.
        if (this.open &&
        		(this.value == null || (this.value instanceof StringValue))) {
        	this.open = false;
        	this.items.clear();
        }
        AbstractView content = this.value;
        if (this.open) {
            MenuPanel popup = this;
            // Example: with pad 0, contentHeight 24 and innerHeight 16, pad becomes 24. Because 16
            // + 4 < 24 it stays 24; with innerHeight 22 it would become 26.
            if (popup.pad == 0) {
                popup.pad = popup.contentHeight;
            }
            if (popup.innerHeight + 4 >= popup.pad) {
                popup.pad = popup.innerHeight + 4;
            }
            // A new column is created on every paint so that it always reflects the rebuilt tree,
            // and it is anchored to this bar's posY.
            if (content instanceof ArrayValue) {
                popup.scroller = new CascadeColumn(popup);
                popup.scroller.items = (ArrayValue) content;
                popup.scroller.rowHeight = popup.pad;
                popup.scroller.leftOffset = 0;
                popup.scroller.setStyle(popup.style);
                popup.scroller.scrollOffset = popup.posY;
                popup.scroller.maxScroll = popup.posY;
                popup.scroller.transparent = popup.transparent;
            }
            if (popup.scroller != null) {
                popup.scroller.scrollOffset = popup.posY;
                popup.scroller.maxScroll = popup.posY;
                popup.scroller.paintColumn(graphics, popup.items, 0);
            }
        }
        // When closed, the left label is the text of the top-level entry and the right label is
        // hint. When open, the fixed left and right command labels are shown.
        if (KeyMapper.hasSoftKeys()) {
            if (!this.open) {
                this.paintLabels(graphics, this.textOf(this.value), this.hint);
            } else {
                this.paintLabels(graphics, this.leftLabel, this.rightLabel);
            }
        }
        // Asks the screen to draw an overlay when any column of the cascade reaches up into the
        // title bar.
        if (this.open && this.scroller != null && screen != null && this.isOverflowing(this.scroller)) {
            screen.overlayNeeded = true;
        }
    }

    /**
     * Treats scrollOffset minus height as the top edge of the column and compares it with the
     * bottom of the title bar, then checks each child column in turn.
     */
    private boolean isOverflowing(CascadeColumn column) {
        if (screen.titleBar != null
                && column.scrollOffset - column.height < screen.titleBarArea().height + Widget.viewTop) {
            return true;
        }
        if (column.childColumn != null) {
            return this.isOverflowing(column.childColumn);
        }
        return false;
    }

    /**
     * Requires a non-null style. Without soft keys the bar gets zero height, which matches
     * measureHeight returning 0.
     */
    protected final void layout() {
        arrowLeftIcon.validate();
        arrowRightIcon.validate();
        arrowUpIcon.validate();
        arrowDownIcon.validate();
        this.innerHeight = Font2
                .getFont(this.style.fontFace, this.style.fontStyle, this.style.fontSize).getHeight();
        // Example: an 8x8 up arrow needs 8*2 + 8 = 24 pixels, which beats a 16-pixel font, so
        // contentHeight is 24.
        this.contentHeight = Math.max(this.innerHeight,
                (arrowUpIcon.height << 1) + arrowUpIcon.width);
        if (KeyMapper.hasSoftKeys()) {
            if (this.drawHeight < this.contentHeight) {
                this.drawHeight = this.contentHeight;
            }
        } else {
            this.drawHeight = 0;
        }
    }

    public final int measureHeight(int hint) {
        if (KeyMapper.hasSoftKeys()) {
            return super.measureHeight(hint);
        }
        return 0;
    }

    // Moves every colour channel 100 steps towards the middle to show a pressed label.
    private static void tintColor(GraphicsWrapper graphics, int color) {
        // Example: white 0xFFFFFF becomes 0x9B9B9B, because each channel goes from 255 to 155;
        // black 0x000000 becomes 0x646464.
        int red = (color >> 16) & 255;
        int green = (color >> 8) & 255;
        int blue = color & 255;
        graphics.setColor(((red > 127 ? red - 100 : red + 100) << 16)
                | ((green > 127 ? green - 100 : green + 100) << 8)
                | (blue > 127 ? blue - 100 : blue + 100));
    }

    /**
     * Left text is drawn 5 pixels from the left edge and right text ends 5 pixels from the right
     * edge, both centred vertically in drawHeight. The base colour is restored after each so that
     * only the pressed label is tinted.
     */
    private void paintLabels(GraphicsWrapper graphics, String leftText, String rightText) {
        graphics.setColor(this.style.color);
        Font2 font = Font2.getFont(this.style.fontFace, this.style.fontStyle, this.style.fontSize);
        graphics.setFont(font);
        int height = font.getHeight();
        if (leftText != null) {
            if (this.leftPressed) {
                MenuPanel.tintColor(graphics, this.style.color);
            }
            graphics.drawTextTopLeft(leftText, this.drawX + 5, this.drawY + (this.drawHeight - height) / 2);
            graphics.setColor(this.style.color);
        }
        if (rightText != null) {
            int width = font.charsWidth(rightText.toCharArray(), rightText.length());
            if (this.rightPressed) {
                MenuPanel.tintColor(graphics, this.style.color);
            }
            graphics.drawTextTopLeft(rightText, this.drawX + (this.drawWidth - width) - 5, this.drawY + (this.drawHeight - height) / 2);
            graphics.setColor(this.style.color);
        }
        // Any exception thrown while painting arrows is printed and swallowed, so the labels above
        // stay drawn.
        try {
            if (!this.loaded) {
                this.paintArrows(graphics);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Draws the arrows as a cross around the horizontal centre of the bar, with a gap equal to the
     * icon height (or width) between opposite arrows. Each arrow appears only if the screen
     * reports that moving that way is possible.
     */
    private void paintArrows(GraphicsWrapper graphics) {
        if (screen.navigator == null || Canvas2.hidesArrows()) {
            return;
        }
        if (screen.canMoveLeft()) {
            arrowLeftIcon.setPosition((this.drawWidth / 2) - arrowLeftIcon.width - (arrowLeftIcon.height / 2), this.drawY
                    + (this.drawHeight / 2) - (arrowLeftIcon.height / 2));
            arrowLeftIcon.draw(graphics);
        }
        if (screen.canMoveRight()) {
            arrowRightIcon.setPosition((this.drawWidth / 2) + (arrowRightIcon.height / 2) + (arrowRightIcon.height % 2), this.drawY
                    + (this.drawHeight / 2) - (arrowRightIcon.height / 2));
            arrowRightIcon.draw(graphics);
        }
        // The up arrow's bottom edge sits half an icon width above the vertical centre, and the
        // down arrow's top edge sits the same distance below it. This vertical span is the reason
        // contentHeight is two heights plus one width.
        if (screen.canMoveUp()) {
            arrowUpIcon.setPosition(this.drawWidth / 2 - arrowUpIcon.width / 2, this.drawY
                    + this.drawHeight / 2 - arrowUpIcon.height - arrowUpIcon.width / 2);
            arrowUpIcon.draw(graphics);
        }
        if (screen.canMoveDown()) {
            arrowDownIcon.setPosition(this.drawWidth / 2 - arrowDownIcon.width / 2, this.drawY
                    + this.drawHeight / 2 + arrowDownIcon.width / 2 + arrowDownIcon.width % 2);
            arrowDownIcon.draw(graphics);
        }
    }

    /**
     * Key codes used here: 101 and 102 are the left and right commands, 604 closes or forwards the
     * hint, and 205 selects. While open, 201 pops a level, 202 descends, and 203 and 204 step the
     * current index down and up. Returns 1 when handled and 0 to let the key pass on.
     */
    public final int handleKey(int button) {
        if (this.busy) {
            return 1;
        }
        this.layoutItems();
        boolean handled = true;
        boolean opened = this.open;
        // lastValue is the highlighted index at the deepest level; it falls back to 1 when the
        // stack is empty.
        int lastIndex = this.items.size() - 1;
        int size = this.items.size();
        int lastValue = 1;
        if (lastIndex >= 0) {
            lastValue = ((IntValue) this.items.getElementAt(this.items.size() - 1))
                    .intValue();
        }
        if (button == 101) {
            if (this.open) {
                // On devices that close on select, the left key only closes the menu. Otherwise it
                // behaves like 205: a submenu is entered, and a leaf entry is posted.
                if (KeyMapper.closesOnSelect()) {
                    this.open = false;
                    this.items.clear();
                } else {
                    ArrayValue path = this.collectPath();
                    if (path == null) {
                        this.items.add(new IntValue(1));
                    } else {
                        this.postResult(101, path, false);
                    }
                }
            } else if (this.value != null) {
                // A single-string tree is sent straight away as a command carrying that text,
                // without opening. A list opens with row 1 of the top level highlighted.
                if ((this.value instanceof StringValue)) {
                    Command command = new Command();
                    command.text = this.value.toString();
                    command.type = 16;
                    command.action = 101;
                    // The result Vector is created on first use and stored again after each
                    // append, so pending commands build up until something reads and removes them.
                    Vector results = (Vector) screen.properties.get("WELTALIN_RET_OBJECT");
                    if (results == null) {
                        results = new Vector();
                    }
                    results.addElement(command);
                    screen.properties.put("WELTALIN_RET_OBJECT", results);
                } else {
                    this.open = true;
                    this.items.add(new IntValue(1));
                }
            }
            handled = true;
        } else if (button == 102) {
            if (this.open) {
                this.open = false;
                this.items.clear();
            } else {
                Command command = new Command();
                // With no right label the key is returned unhandled.
                if (this.hint == null || this.hint.length() < 1) {
                    return 0;
                }
                command.text = this.hint;
                command.type = 16;
                command.action = 102;
                Vector vector = (Vector) screen.properties.get("WELTALIN_RET_OBJECT");
                if (vector == null) {
                    vector = new Vector();
                }
                vector.addElement(command);
                screen.properties.put("WELTALIN_RET_OBJECT", vector);
            }
            handled = true;
        } else if (button == 604) {
            Widget parent = screen.navigator.currentWidget();
            if (this.open) {
                this.open = false;
                this.items.clear();
            } else if (parent instanceof PopupList
                    && ((PopupList) parent).open) {
                if (this.hint != null && this.hint.length() > 0) {
                    ArrayValue path = new ArrayValue();
                    path.add(new StringValue(this.hint));
                    this.postResult(604, path, false);
                }
            } else {
                return 0;
            }
            handled = true;
        } else if (!this.open) {
            return 0;
        } else if (button == 205) {
            // Example: with value ["T","Open",["More","A","B"]] and items [2,1], the path is
            // ["More","A"] and the posted text is "A". With items [2] the path would be null, so 1
            // is pushed to open "More".
            ArrayValue path = this.collectPath();
            if (path == null) {
                this.items.add(new IntValue(1));
            } else {
                this.postResult(205, path, false);
            }
        } else if (button == 201) {
            handled = true;
            // Popping the last remaining level closes the menu.
            if (lastIndex < 1) {
                this.open = false;
                this.items.clear();
            } else {
                this.items.removeAt(lastIndex);
            }
        } else if (button == 202) {
            handled = true;
            this.items.add(new IntValue(1));
        } else if (button == 203) {
            handled = true;
            this.items.setAt(new IntValue(lastValue - 1),
                    lastIndex);
        } else if (button == 204) {
            handled = true;
            this.items.setAt(new IntValue(lastValue + 1),
                    lastIndex);
        }
        // A repaint is requested when the stack shrank or the menu closed, so that columns no
        // longer shown are cleared.
        if (size > this.items.size() || (opened && !this.open)) {
            screen.repaintNeeded = true;
        }
        this.busy = handled;
        return handled ? 1 : 0;
    }

    /**
     * Only stepping repeats while open, and the busy gate is not applied. Any key while open
     * counts as handled.
     */
    public final int handleKeyRepeat(int button) {
        boolean handled = true;
        boolean opened = this.open;
        int lastIndex = this.items.size() - 1;
        int size = this.items.size();
        int lastValue = 1;
        if (lastIndex >= 0) {
            lastValue = ((IntValue) this.items.getElementAt(this.items.size() - 1))
                    .intValue();
        }
        if (!this.open) {
            return 0;
        }
        if (button == 203) {
            handled = true;
            this.items.setAt(new IntValue(lastValue - 1),
                    lastIndex);
        } else if (button == 204) {
            handled = true;
            this.items.setAt(new IntValue(lastValue + 1),
                    lastIndex);
        }
        if (size > this.items.size() || (opened && !this.open)) {
            screen.repaintNeeded = true;
        }
        return handled ? 1 : 0;
    }

    // Labels along the selected path; null when the selection ends on a submenu.
    private ArrayValue collectPath() {
        // Walks the index stack from the top-level list downward, descending into each chosen
        // submenu. Intermediate labels equal to emptyText are left out of the path.
        ArrayValue results = new ArrayValue();
        ArrayValue current = this.scroller.items;
        for (int index = 0; index < this.items.size(); index++) {
            AbstractView value = current
                    .getElementAt(((IntValue) this.items.getElementAt(index))
                            .intValue());
            if (index != this.items.size() - 1) {
                current = (ArrayValue) value;
                String label = this.textOf(value);
                if (label.compareTo(this.emptyText) == 0) {
                    continue;
                }
                results.add(new StringValue(label));
            } else {
                if ((value instanceof ArrayValue)) {
                    return null;
                }
                results.add(new StringValue(this.textOf(value)));
            }
        }
        return results;
    }

    /**
     * Every caller passes keepOpen false, so posting a result also closes the menu and clears the
     * stack.
     */
    private void postResult(int action, ArrayValue labels, boolean keepOpen) {
        Command command = new Command();
        command.path = labels;
        // The command text is the last label on the path, which is the chosen leaf.
        if (command.path != null) {
            command.text = ((StringValue) command.path
                    .getElementAt(command.path.size() - 1)).toString();
        }
        command.type = 16;
        command.action = action;
        Vector results = (Vector) screen.properties.get("WELTALIN_RET_OBJECT");
        if (results == null) {
            results = new Vector();
        }
        results.addElement(command);
        screen.properties.put("WELTALIN_RET_OBJECT", results);
        if (!keepOpen) {
            this.open = false;
            this.items.clear();
        }
    }

    public final int pointerPressed(int x, int y) {
        this.lastTouchTime = System.currentTimeMillis();
        return this.hitTest(x, y);
    }

    /**
     * Inside the bar's bounds it returns 33. When closed, it marks the left label as pressed if x
     * lies within its text width plus 10, or otherwise the right label if x lies within that
     * distance of the right edge. Outside the bar, an open menu passes the press to the column;
     * column results 0 and 1 give 55, result 2 gives 1, and anything else gives 0.
     */
    private int hitTest(int x, int y) {
        if (this.posX <= x && this.posX + this.width >= x
                && this.posY <= y && this.posY + this.height >= y) {
            Font2 font = Font2.getFont(this.style.fontFace, this.style.fontStyle, this.style.fontSize);
            if (!this.open) {
                if (this.value != null
                        && this.textOf(this.value) != null
                        && this.posX + font.stringWidth(this.textOf(this.value)) + 10 >= x) {
                    this.leftPressed = true;
                } else if (this.hint != null
                        && this.posX + this.width - font.stringWidth(this.hint) - 10 <= x) {
                    this.rightPressed = true;
                }
            }
            return 33;
        }
        if (this.open) {
            int result = this.scroller.handlePress(x, y);
            if (result == 1 || result == 0) {
                return 55;
            }
            if (result == 2) {
                return 1;
            }
        }
        return 0;
    }

    public final int pointerMoved(int x, int y) {
        return this.hitTest(x, y);
    }

    /**
     * A release inside the bar triggers key 101 or 102 from the same label regions that hitTest
     * uses, measured against the open-state labels when the menu is open.
     */
    public final int pointerReleased(int x, int y) {
        if (this.posX <= x && this.posX + this.width >= x
                && this.posY <= y && this.posY + this.height >= y) {
            Font2 font = Font2.getFont(this.style.fontFace, this.style.fontStyle, this.style.fontSize);
            if (!this.open) {
                if (this.value != null
                        && this.textOf(this.value) != null
                        && this.posX + font.stringWidth(this.textOf(this.value)) + 10 >= x) {
                    this.leftPressed = false;
                    this.rightPressed = false;
                    this.handleKey(101);
                } else if (this.hint != null
                        && this.posX + this.width - font.stringWidth(this.hint) - 10 <= x) {
                    this.leftPressed = false;
                    this.rightPressed = false;
                    this.handleKey(102);
                }
            } else if (this.posX + font.stringWidth(this.leftLabel) + 10 >= x) {
                this.handleKey(101);
            } else if (this.posX + this.width - font.stringWidth(this.rightLabel) - 10 <= x) {
                this.handleKey(102);
            }
            return 1;
        }
        // A release on a row selects it only when the press lasted under 500 ms; a longer press
        // returns -1 and selects nothing. Column result 0 closes the menu.
        if (this.open) {
            int result = this.scroller.handleRelease(x, y);
            if (result == 1) {
                if (System.currentTimeMillis() - this.lastTouchTime >= 500) {
                    return -1;
                }
                this.handleKey(205);
            } else if (result == 0) {
                this.open = false;
                this.items.clear();
                screen.repaintNeeded = true;
            }
            return 1;
        }
        return 0;
    }

    /**
     * A list entry is shown as its title followed by " >" to mark a submenu, so ["More","A"] reads
     * "More >". Any non-list entry must be a StringValue.
     */
    static String labelFor(MenuPanel panel, AbstractView entry) {
        String text;
        if (entry instanceof ArrayValue) {
            text = new StringBuffer()
                    .append(((StringValue) ((ArrayValue) entry).getElementAt(0)).toString())
                    .append(" >").toString();
        } else {
            text = ((StringValue) entry).toString();
        }
        return text;
    }

    static boolean canClose(MenuPanel panel) {
        return false;
    }

    static Widget findParent(MenuPanel panel) {
        return null;
    }
}

/*
 * Base for items that a Page lays out, paints and sends input to. x and y hold the outer width and
 * height at posX, posY; drawX, drawY, drawWidth and drawHeight hold the content box inside border
 * and padding. layout derives the content box, lets layoutContent grow it, and rebuilds the outer
 * size from any change. render paints fill, background image and borders, then passes the content
 * box to paintContent. Static fields shared by all widgets hold the viewport used for culling, a
 * measuring-depth counter and layout extents. Keys and taps matching eventFlags queue
 * PendingEvents in the owner's registry.
 */
package com.weltalin.mitr.j2me.screen.ui.widget;

import com.weltalin.mitr.platform.graphics.Fonts;
import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.core.ResponseCache;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.StructFactory;
import com.weltalin.mitr.j2me.textfield.ImageSlot;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.PendingEvent;
import com.weltalin.mitr.j2me.ui.KeyMap;
import com.weltalin.mitr.j2me.ui.SoftKeyLabels;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;

import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public abstract class Widget extends Node
{
    /**
     * Sentinel value -8768, set in the static block, for positions and anchors not yet given.
     */
    public static int UNSET;
    public boolean focusable;
    public static boolean repeatAllowed;
    public int padding;
    public int alignment;
    public int eventFlags;
    public int tileStepX;
    public int tileStepY;
    public int minWidth;
    public int minHeight;
    /**
     * Outer width and height, including border and padding.
     */
    public int x;
    public int y;
    public int anchorX;
    public int anchorY;
    public boolean hasAnchor;
    /**
     * Content box inside border and padding, recomputed by both layout and render from x, y, posX
     * and posY.
     */
    public int drawX;
    public int drawY;
    public int drawWidth;
    public int drawHeight;
    /**
     * Top-left corner on the page; it stays UNSET until setPosition is called.
     */
    public int posX;
    public int posY;
    /**
     * Viewport shared by all widgets; render and layout compare positions against it to skip
     * widgets that are off-screen.
     */
    public static int viewLeft;
    public static int viewTop;
    public static int viewHeight;
    public static int viewWidth;
    public static int viewPadY;
    public static int viewPadX;
    public int pendingFlag;
    public int state;
    public String label;
    public ItemList data;
    public Object userData;
    public static Attributes defaultStyle;
    public Attributes style;
    public String name;
    public boolean focused;
    public boolean transparent;
    /**
     * Background image key from the last render. It is swapped when focus changes which of the
     * style's two images applies.
     */
    private String lastImageKey;
    public Page owner;
    public String styleName;
    /**
     * Furthest bottom and right edges reached by any widget during layout. layout skips a widget
     * only if it lies beyond both the view and these extents.
     */
    private static int maxBottom;
    private static int maxRight;
    /**
     * Above zero while getWidth or measureHeight is measuring. Off-screen culling in render and
     * layout applies only at zero.
     */
    public static int layoutDepth;
    /**
     * Set once a focused widget has been laid out; prevLayer then holds that widget's tileStepY.
     */
    public static boolean hasPrevSize;
    public static boolean clipOverflow;
    public static int prevLayer;
    public boolean pressed;
    public ContextMenu effect;
    /**
     * Set by layout. getWidth and measureHeight lay the widget out again only while this is false.
     */
    public boolean laidOut;
    public int itemType = -1;
    public boolean inherited;
    public static int editorReturnCount = 0;
    /**
     * Time of the last pointerPressed, used for the 500 ms tap window in pointerReleased.
     */
    private long lastPressTime;

    public Widget() {
        this.padding = 0;
        this.style = Widget.defaultStyle;
        this.eventFlags = 0;
        this.styleName = SoftKeyLabels.selectLabel;
        this.lastImageKey = null;
        this.pressed = false;
        this.effect = null;
        this.laidOut = false;
        this.lastPressTime = 0L;
        this.tileStepX = -1;
        this.tileStepY = -1;
        this.drawX = 0;
        this.drawY = 0;
        this.drawWidth = 0;
        this.drawHeight = 0;
        this.pendingFlag = 0;
        this.state = 0;
        this.data = null;
        this.label = null;
        this.x = 0;
        this.y = 0;
        this.posX = Widget.UNSET;
        this.posY = Widget.UNSET;
        this.anchorX = Widget.UNSET;
        this.anchorY = Widget.UNSET;
        this.hasAnchor = true;
        this.focused = false;
        this.transparent = false;
    }

    public boolean hasImage() {
        return this.style.focusedBackgroundImage != null || this.style.backgroundImage != null;
    }

    /**
     * The content box is rebuilt here from the outer box rather than taken from layout.
     */
    public final void render(final GraphicsWrapper graphicsWrapper) {
        this.drawWidth = this.x;
        this.drawHeight = this.y;
        this.drawX = this.posX;
        this.drawY = this.posY;
        ImageSlot cacheEntry = null;
        // A focused widget with an anchor asks its owner to honour it, so in that case the owner
        // must be set.
        if (this.focused && (this.anchorX != Widget.UNSET || this.anchorY != Widget.UNSET)) {
            this.owner.anchorRequested = true;
        }
        // Skip widgets outside the visible area unless a layout pass is measuring them
        if (Widget.layoutDepth == 0) {
            // Example: with viewTop 100, viewHeight 200 and no pads, a widget at posY 20 with
            // height 50 ends at 70 and is skipped. One starting at 301 is skipped too.
            if (this.drawY + this.drawHeight < Widget.viewTop || this.drawY > Widget.viewTop + Widget.viewHeight + Widget.viewPadY + Widget.viewPadX) {
                return;
            }
            if (this.drawX > Widget.viewWidth || this.drawX + this.drawWidth < 0) {
                return;
            }
        }
        if (!this.transparent) {
            graphicsWrapper.setColor(this.focused ? this.style.focusColor : this.style.backgroundColor);
            graphicsWrapper.fillRect(this.drawX, this.drawY, this.drawWidth, this.drawHeight);
        }
        // A tiled background is drawn only while repeatAllowed is set; an untiled one is always
        // tried.
        if ((this.focused ? this.style.focusedBackgroundImage : this.style.backgroundImage) != null && (this.style.backgroundTiling == 0 || Widget.repeatAllowed)) {
            if (this.lastImageKey == null) {
                this.lastImageKey = (this.focused ? this.style.focusedBackgroundImage : this.style.backgroundImage);
            }
            else if (!this.lastImageKey.equals(this.focused ? this.style.focusedBackgroundImage : this.style.backgroundImage)) {
                this.lastImageKey = (this.focused ? this.style.focusedBackgroundImage : this.style.backgroundImage);
                cacheEntry = null;
            }
            try {
                // The image key comes from the style's imageSource, or else the mobilet name. Any
                // exception from the cache leaves cacheEntry null, so the flat colour fill below
                // is used instead.
                cacheEntry = ResponseCache.INSTANCE.putEntry(this.style.imageSource != null ? this.style.imageSource : MidletController.getVersion(), this.lastImageKey, true, -1, 0);
            }
            catch (Exception ex) {}
            if (cacheEntry != null && cacheEntry.hasImage()) {
                final Fonts background = cacheEntry.getImage();
                final int clipHeight = graphicsWrapper.getClipHeight();
                final int clipWidth = graphicsWrapper.getClipWidth();
                final int clipX = graphicsWrapper.getClipX();
                final int clipY = graphicsWrapper.getClipY();
                graphicsWrapper.clipRect(this.posX, this.posY, this.x, this.y);
                if (this.style.backgroundTiling > 0) {
                    // Tile the image; mode 2 repeats only horizontally, mode 3 only vertically
                    final int tiling = this.style.backgroundTiling;
                    final int imageWidth = background.getWidth();
                    final int imageHeight = background.getHeight();
                    // One extra tile per axis covers the remainder, and the clip trims it. For
                    // example, x 50 with 16-pixel tiles gives 4 columns covering 64 pixels.
                    int columns = this.x / imageWidth + 1;
                    int rows = this.y / imageHeight + 1;
                    if (tiling == 2) {
                        rows = 1;
                    }
                    if (tiling == 3) {
                        columns = 1;
                    }
                    for (int column = 0; column < columns; column++) {
                        for (int row = 0; row < rows; row++) {
                            graphicsWrapper.drawImage(background, this.posX + column * background.getWidth(), this.posY + row * background.getHeight());
                        }
                    }
                }
                else {
                    graphicsWrapper.drawImage(background, this.posX + (this.x - background.getWidth()) / 2, this.posY + (this.y - background.getHeight()) / 2);
                }
                graphicsWrapper.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            else {
                graphicsWrapper.setColor(this.focused ? this.style.focusColor : this.style.backgroundColor);
                graphicsWrapper.fillRect(this.drawX, this.drawY, this.drawWidth, this.drawHeight);
            }
        }
        // Each pass draws one ring of the border and shrinks the box by one pixel per side, so
        // borderWidth 2 on a 40-wide box leaves 36.
        for (int i = 0; i < this.style.borderWidth; i++) {
            graphicsWrapper.setColor(this.focused ? this.style.focusBorderColor : this.style.borderColor);
            graphicsWrapper.drawRect(this.drawX, this.drawY, this.drawWidth - 1, this.drawHeight - 1);
            ++this.drawX;
            ++this.drawY;
            this.drawWidth -= 2;
            this.drawHeight -= 2;
        }
        // Padding is inset last, so paintContent receives the box inside both border and padding.
        this.drawX += this.style.paddingLeft;
        this.drawY += this.style.paddingTop;
        this.drawWidth -= this.style.paddingLeft + this.style.paddingRight;
        this.drawHeight -= this.style.paddingTop + this.style.paddingBottom;
        this.paintContent(graphicsWrapper);
    }

    public void moveBy(final int offset, final int growth) {
        final Widget parent = this;
        parent.posX += offset;
        final Widget parent2 = this;
        parent2.x += growth;
        this.pendingFlag = growth;
    }

    /**
     * Lays the widget out on demand with layoutDepth raised, so this measuring pass is never
     * culled, then returns the outer width.
     */
    public final int getWidth() {
        if (!this.laidOut) {
            ++Widget.layoutDepth;
            this.layout();
            --Widget.layoutDepth;
        }
        return this.x;
    }

    /**
     * The width is set before layout so the content box is derived from it. Once the widget is
     * laid out, the argument is ignored. The result is the larger of minHeight and y.
     */
    public int measureHeight(final int width) {
        if (!this.laidOut) {
            this.x = width;
            ++Widget.layoutDepth;
            this.layout();
            --Widget.layoutDepth;
        }
        return (this.minHeight > this.y) ? this.minHeight : this.y;
    }

    public final void layout() {
        // laidOut is set first, so a widget skipped as off-screen also counts as laid out.
        this.laidOut = true;
        this.drawWidth = this.x;
        this.drawHeight = this.y;
        this.drawX = this.posX;
        this.drawY = this.posY;
        this.drawX += this.style.paddingLeft;
        this.drawY += this.style.paddingTop;
        this.drawWidth -= this.style.paddingLeft + this.style.paddingRight;
        this.drawHeight -= this.style.paddingTop + this.style.paddingBottom;
        if (this.style.borderWidth > 0) {
            this.drawX += this.style.borderWidth;
            this.drawY += this.style.borderWidth;
            this.drawWidth -= 2 * this.style.borderWidth;
            this.drawHeight -= 2 * this.style.borderWidth;
        }
        // This skip applies only in a normal pass, for an unfocused widget once clipOverflow is
        // on. The widget must also lie past both the view and the furthest extent seen so far, to
        // the right or below. In that case layoutContent does not run.
        if (Widget.layoutDepth == 0 && !this.focused && Widget.clipOverflow && ((this.posX > 0 + Widget.viewWidth && this.posX > Widget.maxRight) || (this.posY > Widget.viewTop + Widget.viewHeight + Widget.viewPadY + Widget.viewPadX && this.posY > Widget.maxBottom))) {
            return;
        }
        final int drawHeight = this.drawHeight;
        final int drawWidth = this.drawWidth;
        this.layoutContent();
        // The outer size is rebuilt only on an axis the subclass changed. For example, drawHeight
        // grown to 30, with top and bottom padding of 2 each and a border of 1, gives y 36.
        if (this.drawHeight != drawHeight) {
            this.y = this.drawHeight + this.style.paddingTop + this.style.paddingBottom + 2 * this.style.borderWidth;
        }
        if (this.drawWidth != drawWidth) {
            this.x = this.drawWidth + this.style.paddingLeft + this.style.paddingRight + 2 * this.style.borderWidth;
        }
        Widget.maxBottom = Math.max(Widget.maxBottom, this.posY + this.y);
        Widget.maxRight = Math.max(Widget.maxRight, this.posX + this.x);
        // After a focused widget is laid out, any later widget whose tileStepY is below that
        // widget's turns clipOverflow on.
        if (Widget.hasPrevSize && Widget.prevLayer > this.tileStepY) {
            Widget.clipOverflow = true;
        }
        if (this.focused) {
            Widget.hasPrevSize = true;
            Widget.prevLayer = this.tileStepY;
        }
    }

    protected abstract void paintContent(final GraphicsWrapper p0);

    protected abstract void layoutContent();

    /**
     * Queues a PendingEvent under the owner's WELTALIN_RET_OBJECT key, appending to any list already
     * there. The owner must be set.
     */
    private void queueReturn(final int eventType, final int keyCode) {
        final PendingEvent command = new PendingEvent();
        command.name = this.name;
        command.type = eventType;
        command.code = keyCode;
        Vector vector;
        // The Vector is put back every time, so a newly created list also gets registered.
        if ((vector = (Vector)this.owner.registry.get("WELTALIN_RET_OBJECT")) == null) {
            vector = new Vector();
        }
        vector.addElement(command);
        this.owner.registry.put("WELTALIN_RET_OBJECT", vector);
    }

    public int handleKey(final int keyCode) {
        // Key 205 with flag 0x8 queues event type 8, and a keypad key with flag 0x400 queues type
        // 1024. Either case returns 1; any other key returns 0.
        if (keyCode == 205 && (this.eventFlags & 0x8) != 0x0) {
            this.queueReturn(8, keyCode);
            return 1;
        }
        if (KeyMap.isKeypadKey(keyCode) && (this.eventFlags & 0x400) != 0x0) {
            this.queueReturn(1024, keyCode);
            return 1;
        }
        return 0;
    }

    public void setFocused(final boolean focused) {
        this.focused = focused;
    }

    public final void clearFocus() {
        this.focused = false;
    }

    public final void setTransparent(final boolean transparent) {
        this.transparent = transparent;
    }

    public final void setMinSize(final int minWidth, final int minHeight) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    public final void setSize(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public int getCommand(final int value) {
        return -1;
    }

    public final void setPosition(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public final void setAnchor(final int anchorX, final int anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        if (anchorX < 0 || anchorY < 0) {
            this.hasAnchor = true;
        }
    }

    public final void setUserData(final Object userData) {
        this.userData = userData;
    }

    public final Object getUserData() {
        return this.userData;
    }

    public final void setAlignment(final int alignment) {
        this.alignment = alignment;
        // Alignment 0 or 2 removes focus from a focused widget.
        if (this.focused && (alignment == 0 || alignment == 2)) {
            this.focused = false;
        }
    }

    public int getStylePadding(final int index) {
        return 0;
    }

    public int getStyleBorder(final int index) {
        return 0;
    }

    public void setStyle(final Attributes byteTag) {
        // A null style falls back to defaultStyle, so render and layout always have one to read.
        if (byteTag != null) {
            this.style = byteTag;
            return;
        }
        this.style = Widget.defaultStyle;
    }

    public final Attributes getStyle() {
        return this.style;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final void setEventFlags(final int eventFlags) {
        this.eventFlags = eventFlags;
    }

    public int handleText(final String text) {
        return 0;
    }

    public int pointerPressed(final int pointerX, final int pointerY) {
        int result = 0;
        // The press time is recorded even when the point misses. The method returns 1 only for a
        // focused widget hit inside its box, edges included.
        this.lastPressTime = System.currentTimeMillis();
        if (this.posX <= pointerX && this.posX + this.x >= pointerX && this.posY <= pointerY && this.posY + this.y >= pointerY && this.focused) {
            result = 1;
        }
        return result;
    }

    public int pointerReleased(final int pointerX, final int pointerY) {
        int result = 0;
        // A release within 500 ms of the last press and inside the box returns 22, whether or not
        // the widget is focused. With flag 0x8 set, it also queues event type 8 with code -10000.
        if (System.currentTimeMillis() - this.lastPressTime < 500L && this.posX <= pointerX && this.posX + this.x >= pointerX && this.posY <= pointerY && this.posY + this.y >= pointerY) {
            if ((this.eventFlags & 0x8) != 0x0) {
                final PendingEvent command = new PendingEvent();
                command.name = this.name;
                command.type = 8;
                command.code = -10000;
                Vector vector;
                if ((vector = (Vector)this.owner.registry.get("WELTALIN_RET_OBJECT")) == null) {
                    vector = new Vector();
                }
                vector.addElement(command);
                this.owner.registry.put("WELTALIN_RET_OBJECT", vector);
            }
            result = 22;
        }
        return result;
    }

    public int containsPoint(final int pointerX, final int pointerY) {
        // Edges count as inside: a widget at posX 10 with width 20 accepts pointer x from 10 to
        // 30.
        return (this.focused && this.posX <= pointerX && this.posX + this.x >= pointerX && this.posY <= pointerY && this.posY + this.y >= pointerY) ? 1 : 0;
    }

    protected final boolean serialize(final DataOutputStream dataOutputStream, final StructFactory pool, final Hashtable hashtable) {
        try {
            // This method always throws; sneakyThrow lets the checked Exception leave without a
            // throws clause.
            throw new Exception("Seralization / Deserialization of graphics library not supported");
        }
        catch (Exception ex) {
            throw Widget.<RuntimeException>sneakyThrow(ex);
        }
    }

    public final void setStyleName(final String styleName) {
        this.styleName = styleName;
    }

    public final int indexInOwner() {
        // Returns 0 both when there is no owner and for the owner's first item.
        return (this.owner != null) ? this.owner.indexOf(this) : 0;
    }

    public int getType() {
        return this.itemType;
    }

    public int keyRepeated(final int keyCode) {
        return 0;
    }

    public int keyReleased(final int keyCode) {
        return 0;
    }

    public final void setFocusable(final boolean focusable) {
        this.focusable = focusable;
    }

    /** The style an application gives its focused items (HangmanScreen); kept for them to read. */
    public static Attributes focusStyle;

    public static void setFocusStyle(final Attributes style) {
        Widget.focusStyle = style;
    }

    public void paintOverlay(final GraphicsWrapper graphicsWrapper) {
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Every widget starts with defaultStyle, built from byte 0. A prevLayer of -1 means no
        // focused widget has been recorded yet.
        Widget.UNSET = -8768;
        Widget.repeatAllowed = true;
        Widget.defaultStyle = new Attributes((byte) 0);
        Widget.viewLeft = 0;
        Widget.viewTop = 0;
        Widget.viewHeight = 0;
        Widget.viewWidth = 0;
        Widget.viewPadY = 0;
        Widget.viewPadX = 0;
        Widget.maxBottom = 0;
        Widget.maxRight = 0;
        Widget.layoutDepth = 0;
        Widget.hasPrevSize = false;
        Widget.clipOverflow = false;
        Widget.prevLayer = -1;
    }
}

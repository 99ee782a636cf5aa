package com.weltalin.mitr.j2me.ui;

import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.grid.GridNavigator;
import com.weltalin.mitr.j2me.grid.ScrollBar;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.textfield.AlertDialog;
import com.weltalin.mitr.j2me.ui.menu.ContextMenu;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;

import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.StructFactory;

import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The root of a screen: a title bar, the content (a root ItemGroup, scrolled by scrollY), the
 * soft-key bar (a ContextMenu) at the bottom, an open popup and an alert over everything. Widget
 * positions are page coordinates: the content starts below the title bar, at y = titleHeight.
 * Focus moves through currentPage (the GridNavigator), rebuilt from the focusable widgets
 * (alignment bit 1) on each layout. Widgets queue PendingEvents under RET_OBJECT in registry;
 * the Mobilet takes them with pollCommands().
 */
public class Page extends Node
{
  /**
   * Widgets queue their PendingEvents in a Vector under this key in registry. clearRegistry keeps
   * the queue, and find never returns it because it is no Widget.
   */
  public static final String RET_OBJECT = "WELTALIN_RET_OBJECT";
  public static int screenWidth = 240;
  public static int screenHeight = 320;
  public static int maxHeight = 20;
  public static int lineHeightDefault = 20;
  public static String idPrefix = "WELTALIN_ID_";
  /**
   * Kept zero here; nothing in Page reads it.
   */
  public static int pageSize = 0;
  public static int logLevel = 0;
  public static boolean busy = false;

  public Hashtable registry = new Hashtable();
  public int idCounter = 0;
  public String name;
  public ItemGroup root;
  public ItemGroup titleBar;
  public ContextMenu menu;
  public Widget popup;
  public AlertDialog dialog;
  public GridNavigator currentPage;
  public ScrollBar scroller;
  public Attributes style;
  public int scrollY = 0;
  public int width;
  public int height;
  public int offsetX = 0;
  public int state = 0;
  public int paintCount = 0;
  public boolean needsRepaint = true;
  public boolean dirty = true;
  public boolean anchorRequested = false;
  public boolean tickerActive = false;
  public boolean resized = false;
  public boolean animating = false;
  public boolean frameChanged = false;
  public boolean overlay = false;
  public boolean repaintBelow = false;
  public boolean painted = false;
  public boolean interactive = false;
  private int titleHeight = 0;
  private int menuHeight = 0;
  private int viewHeight = 0;
  // where the pointer went down; -1 once its drag has made a swipe
  private int pressX = -1;
  private int pressY = 0;
  // an arrow key that the first pass left to the listener (0: none) and the focus it found
  private int arrowKey = 0;
  private Widget arrowFocus;

  public Page()
  {
    width = screenWidth;
    height = screenHeight;
    currentPage = new GridNavigator(this);
    scroller = new ScrollBar(false, false);
    root = new ItemGroup(-100, 0, 0, null, null, null);
    root.owner = this;
  }

  public static int getWidth()
  {
    return screenWidth;
  }

  public static int getHeight()
  {
    return screenHeight;
  }

  public static boolean isTouch()
  {
    return KeyMap.isPointerMode();
  }

  public static boolean isBusy()
  {
    return busy;
  }

  public final String getName()
  {
    return name;
  }

  public final void setStyle(Attributes style)
  {
    this.style = style;
    root.setStyle(style);
    dirty = true;
  }

  public final ItemGroup getRoot()
  {
    return root;
  }

  public final void setRoot(ItemGroup group)
  {
    // The queue survives the change of root; every widget name goes.
    clearRegistry();
    root = group == null ? new ItemGroup(-100, 0, 0, null, null, null) : group;
    // A group given with a style of its own keeps it. An empty group made for null gets no page
    // style.
    if (style != null && group != null && group.getStyle() == Widget.defaultStyle) root.setStyle(style);
    attach(root);
    currentPage.clear();
    scrollY = 0;
    invalidate();
  }

  public final void add(Widget w)
  {
    root.addChild(w);
    attach(w);
    invalidate();
  }

  // like add, but w goes above the content, in the title bar, whatever its row flags
  public final void addFirst(Widget w)
  {
    getTitleBar().addChild(w);
    attach(w);
    invalidate();
  }

  public final void clearItems()
  {
    root.clearItems();
    root.setStyle(style);
    currentPage.clear();
    scrollY = 0;
    invalidate();
  }

  private void clearRegistry()
  {
    Object events = registry.get(RET_OBJECT);
    registry.clear();
    if (events != null) registry.put(RET_OBJECT, events);
  }

  // gives w (and its subtree) this page and registers the names
  private void attach(Widget w)
  {
    w.owner = this;
    if (w instanceof ItemGroup) ((ItemGroup)w).registerChildren((ItemGroup)w);
    // The root is registered only under its own name; it never gets a generated id.
    if (w != root || w.name != null) register(w);
  }

  private void register(Widget w)
  {
    // A later widget of the same name replaces the earlier one in the registry.
    if (w.name != null) registry.put(w.name, w);
    else if (w.eventFlags != 0)
    {
      // Ids run WELTALIN_ID_0, WELTALIN_ID_1 and so on. idCounter is never reset, not even by
      // setRoot, so this page does not reuse an id.
      w.name = new StringBuffer().append(idPrefix).append(idCounter).toString();
      idCounter++;
      registry.put(w.name, w);
    }
  }

  public final Widget find(String name)
  {
    if (name == null) return null;
    Object o = registry.get(name);
    return o instanceof Widget ? (Widget)o : null;
  }

  public final int indexOf(Widget w)
  {
    // Top-level content only; a widget inside a nested group gives -1.
    return root.children == null ? -1 : root.children.indexOf(w);
  }

  public final ItemGroup getTitleBar()
  {
    if (titleBar == null)
    {
      titleBar = new ItemGroup(-100, 0, 0, null, null, null);
      titleBar.owner = this;
    }
    return titleBar;
  }

  /** Makes w the only content of the title bar. */
  public final void setHeader(Widget w)
  {
    getTitleBar().clearItems();
    titleBar.addChild(w);
    attach(w);
    invalidate();
  }

  public final void setMenu(ContextMenu menu)
  {
    this.menu = menu;
    if (menu != null) menu.owner = this;
    invalidate();
  }

  /**
   * Shows message in an AlertDialog over the page. The dialog's bar offers leftLabel (when given)
   * and rightLabel (default SoftKeyLabels.dismissLabel); either key closes it and queues the label
   * as a soft-key command.
   */
  public final void showAlert(String message, boolean withMenu, Attributes menuStyle, int type, String rightLabel, Attributes dialogStyle)
  {
    AlertDialog d = new AlertDialog();
    d.owner = this;
    // a copy: the dialog zeroes its own side padding and spacing
    d.setStyle(new AttributeSet(dialogStyle != null ? dialogStyle : (style != null ? style : Widget.defaultStyle)).build());
    d.setContent(withMenu, menuStyle, null, rightLabel);
    d.setType(type);
    d.init(message == null ? "" : message);
    d.modal = true;
    dialog = d;
    needsRepaint = true;
  }

  public final void setFocus(Widget w)
  {
    // a widget added since the last layout has no place in the focus grid yet
    if (dirty) layout();
    setView();
    currentPage.select(w);
    scrollTo(w);
    needsRepaint = true;
  }

  /** The focused widget; a listener that asks for it while it handles an arrow key moves the focus itself. */
  public final Widget getFocus()
  {
    // With arrowKey cleared, arrowDue fails, so neither the second pass nor pollCommands moves the
    // focus again.
    arrowKey = 0;
    return currentPage.getCurrent();
  }

  /** 1 while w holds the focus of this page and no alert covers it, else 0. */
  public final int focusState(Widget w)
  {
    return (w != null && w == currentPage.getCurrent() && (dialog == null || !dialog.modal)) ? 1 : 0;
  }

  public final boolean canScrollLeft()
  {
    return currentPage.canMoveLeft();
  }

  public final boolean canScrollRight()
  {
    return currentPage.canMoveRight();
  }

  public final boolean canScrollUp()
  {
    // True when the view can move or the focus can, so the end of the content can still hold a
    // focus move.
    return scrollY > 0 || currentPage.canMoveUp();
  }

  public final boolean canScrollDown()
  {
    return scrollY < maxScroll() || currentPage.canMoveDown();
  }

  /**
   * A modal page is drawn over the pages beneath it in the Mobilet's stack: it fills no background
   * of its own, so only its widgets and background image cover them.
   */
  public final void setModal(boolean modal)
  {
    overlay = modal;
    root.setTransparent(modal);
    invalidate();
  }

  /**
   * An interactive page is a board its listener drives: it lies over the pages beneath like a
   * modal one, and an arrow key that its listener consumes does not move the focus.
   */
  public final void setInteractive(boolean interactive)
  {
    this.interactive = interactive;
    setModal(interactive);
  }

  public final void invalidate()
  {
    dirty = true;
    needsRepaint = true;
  }

  public final void setSize(int width, int height)
  {
    this.width = width;
    this.height = height;
    invalidate();
  }

  public final void resize(int width, int height)
  {
    setSize(width, height);
    resized = true;
  }

  public final void setOffset(int x)
  {
    offsetX = x;
  }

  public final boolean update(boolean revisionChanged)
  {
    return dirty;
  }

  public final void startTicker()
  {
    tickerActive = true;
  }

  private int maxScroll()
  {
    // root.posY is titleHeight after layout, so this is the content height. With content 500 high
    // and a 260 view, the limit is 240.
    int bottom = root.posY + root.y - titleHeight;
    return Math.max(0, bottom - viewHeight);
  }

  /**
   * The arrow-key steps (203 up, 204 down, each a quarter view) a swipe in direction (-1 up, 1
   * down) is worth: one view, no further than the content goes; at least one.
   */
  public final int getScrollSteps(int direction)
  {
    // Steps are rounded up. With a view of 260, a step is 65; swiping down with scrollY 100 and
    // maxScroll 240 gives a room of 140 and (140 + 64) / 65 = 3 steps. No room still gives 1.
    int step = Math.max(1, viewHeight / 4);
    int room = direction < 0 ? scrollY : maxScroll() - scrollY;
    return Math.max(1, (Math.min(room, viewHeight) + step - 1) / step);
  }

  public final void clampScroll()
  {
    // The ceiling goes first, so scrollY always ends in [0, maxScroll].
    if (scrollY > maxScroll()) scrollY = maxScroll();
    if (scrollY < 0) scrollY = 0;
  }

  /** Scrolls the least needed to show w inside the content area. */
  public final void scrollTo(Widget w)
  {
    if (w == null) return;
    // Content coordinates: page y less the title bar. When w is taller than the view, a widget
    // below the view gets its bottom edge shown, and one above gets its top.
    int top = w.posY - titleHeight;
    if (top < scrollY) scrollY = top;
    else if (top + w.y > scrollY + viewHeight) scrollY = top + w.y - viewHeight;
    clampScroll();
    setView();
  }

  // the statics every widget reads during a pass
  private void setView()
  {
    Widget.viewTop = scrollY;
    Widget.viewPadY = titleHeight;
    Widget.viewPadX = menuHeight;
    Widget.viewHeight = viewHeight;
    Widget.viewWidth = width;
  }

  /**
   * Lays out title bar, menu and content to the page size and rebuilds the focus grid, keeping
   * the focused widget when it is still on the page.
   */
  public final void layout()
  {
    // With no title-bar children the title bar takes no room and is not laid out.
    titleHeight = 0;
    if (titleBar != null && titleBar.children != null && titleBar.children.size() > 0)
    {
      titleBar.laidOut = false;
      titleBar.setPosition(0, 0);
      titleBar.setSize(width, titleBar.minHeight > 0 ? titleBar.minHeight : 0);
      titleBar.layout();
      // The bar starts at its minimum height (or 0); its own layout decides the height kept here.
      titleHeight = titleBar.y;
    }
    menuHeight = 0;
    if (menu != null)
    {
      menu.owner = this;
      menu.laidOut = false;
      menu.setPosition(0, 0);
      // Without a minimum height the soft-key bar gets maxHeight (20).
      menu.setSize(width, menu.minHeight > 0 ? menu.minHeight : maxHeight);
      menu.layout();
      menuHeight = menu.y;
    }
    // What the two bars leave of the page height.
    viewHeight = height - titleHeight - menuHeight;
    setView();
    Widget.clipOverflow = false;
    Widget.hasPrevSize = false;
    Widget.prevLayer = -1;
    // Read before currentPage.clear below drops it.
    Widget focus = currentPage.getCurrent();
    root.owner = this;
    root.laidOut = false;
    root.setPosition(0, titleHeight);
    // A negative minimum is a percentage of the view: -50 with a 260 view gives 130.
    int minHeight = root.minHeight < 0 ? -root.minHeight * viewHeight / 100 : root.minHeight;
    root.setSize(width, minHeight);
    root.layout();
    // a page longer than its view lays its content out again, beside its scroll bar
    if (maxScroll() > 0)
    {
      layoutScroller();
      root.laidOut = false;
      // The second pass leaves room for the bar. scroller.x is the bar's laid-out width, known
      // only after layoutScroller.
      root.setSize(width - scroller.x, minHeight);
      root.layout();
    }
    currentPage.clear();
    collect(root);
    // collect resets tileStepX to -1 on every widget it visits. An old focus still at -1, or one
    // no longer under root, gives way to the first target.
    if (focus != null && focus.tileStepX != -1 && contains(root, focus)) currentPage.select(focus);
    else
    {
      Widget first = firstFocusable(root);
      if (first != null) currentPage.select(first);
    }
    // Content that shrank would otherwise leave scrollY past its end.
    clampScroll();
    setView();
    dirty = false;
    resized = false;
    needsRepaint = true;
  }

  private void layoutScroller()
  {
    scroller.owner = this;
    scroller.setModel(root);
    scroller.laidOut = false;
    // The bar's width is known only after its layout, so the bar is placed twice. The first time
    // uses buttonSize, the second its laid-out width.
    scroller.setPosition(width - scroller.buttonSize, titleHeight + scrollY);
    scroller.setSize(scroller.buttonSize, viewHeight);
    scroller.layout();
    scroller.setPosition(width - scroller.x, titleHeight + scrollY);
  }

  private static boolean contains(ItemGroup g, Widget w)
  {
    if (g.children == null) return false;
    for (int i = 0; i < g.children.size(); i++)
    {
      Widget c = (Widget)g.children.elementAt(i);
      if (c == w) return true;
      if (c instanceof ItemGroup && contains((ItemGroup)c, w)) return true;
    }
    return false;
  }

  private static boolean isFocusTarget(Widget w)
  {
    return (w.alignment & 1) != 0 || w.focusable;
  }

  // adds the focus targets of g to the grid in order; a row break of a group starts a new row.
  // A group without event flags of its own that holds focus targets hands the focus to them
  private void collect(ItemGroup g)
  {
    if (g.children == null) return;
    for (int i = 0; i < g.children.size(); i++)
    {
      Widget c = (Widget)g.children.elementAt(i);
      c.tileStepX = -1;
      c.tileStepY = -1;
      // A group that is a target but hands its focus down is entered like any other group.
      if (isFocusTarget(c) && !handsFocusDown(c)) currentPage.add(c);
      else if (c instanceof ItemGroup)
      {
        collect((ItemGroup)c);
        // Alignment bit 2 ends the row, so the next target starts a new one.
        if ((c.alignment & 2) != 0) currentPage.lockNewRow();
      }
    }
  }

  private static Widget firstFocusable(ItemGroup g)
  {
    if (g.children == null) return null;
    for (int i = 0; i < g.children.size(); i++)
    {
      Widget c = (Widget)g.children.elementAt(i);
      // a group's first target, looked up once, decides whether the group hands its focus down
      Widget f = c instanceof ItemGroup ? firstFocusable((ItemGroup)c) : null;
      // A group with event flags keeps the focus itself even when it holds targets, as
      // handsFocusDown also decides.
      if (isFocusTarget(c) && (f == null || c.eventFlags != 0)) return c;
      if (f != null) return f;
    }
    return null;
  }

  private static boolean handsFocusDown(Widget w)
  {
    return w instanceof ItemGroup && w.eventFlags == 0 && firstFocusable((ItemGroup)w) != null;
  }

  /**
   * Paints the page: the content scrolled by scrollY, its scroll bar when it is longer than the
   * view, the title bar, the soft-key bar, an open popup and the alert. Returns true.
   */
  public final boolean paint(GraphicsWrapper g, boolean revisionChanged)
  {
    if (dirty || resized) layout();
    setView();
    // Saved so the clip can be restored once the content band is drawn.
    int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
    g.translate(offsetX, 0);
    // the screen is cleared to the page's background, except by a modal page (transparent root) and
    // by a page painted as a layer below others that has no background of its own
    if (!overlay || (style != null && !root.transparent))
    {
      // White when the page has no style.
      g.setColor(style != null ? style.backgroundColor : 0xffffff);
      g.fillRect(0, 0, width, height);
    }
    // Content, popup and scroll bar draw only in the band between the two bars.
    g.clipRect(0, titleHeight, width, viewHeight);
    g.translate(0, -scrollY);
    root.render(g);
    // The popup is in scrolled page coordinates and is clipped to the band like the content.
    if (popup != null) popup.render(g);
    // the bar lies beside the view, in page coordinates as the content is
    if (maxScroll() > 0)
    {
      layoutScroller();
      scroller.render(g);
    }
    g.translate(0, scrollY);
    // The offsetX translation is still in force here, so the screen clip is shifted back by it.
    g.setClip(clipX - offsetX, clipY, clipW, clipH);
    // the bars and the alert lie over the whole screen, unscrolled
    Widget.viewTop = 0;
    Widget.viewPadY = 0;
    Widget.viewPadX = 0;
    Widget.viewHeight = height;
    if (titleHeight > 0) titleBar.render(g);
    if (menu != null)
    {
      menu.owner = this;
      // Layout left the bar at y 0; it is placed at the bottom only for painting.
      menu.setPosition(0, height - menuHeight);
      menu.setSize(width, menuHeight);
      menu.render(g);
    }
    if (dialog != null && dialog.modal)
    {
      dialog.owner = this;
      dialog.laidOut = false;
      dialog.setPosition(0, 0);
      // without a soft-key bar the alert keeps room for its own bar (AlertDialog makes it 20 high)
      dialog.setSize(width, height - (menu != null ? menuHeight : 20));
      dialog.layout();
      dialog.render(g);
    }
    g.translate(-offsetX, 0);
    setView();
    paintCount++;
    needsRepaint = false;
    painted = true;
    return true;
  }

  /**
   * first pass: an alert takes every key; then an open popup, the soft-key bar and the focused
   * widget may consume it; an arrow goes on to the listener before it moves the focus. Second
   * pass (the listener did not take the key): the arrow moves the focus, unless the listener moved
   * it or asked for it; else up/down scroll a page longer than the screen. Returns non-zero when
   * consumed.
   */
  public final int keyPressed(int key, boolean first)
  {
    int r;
    // A new press drops any arrow still left over from the last one.
    if (first) arrowKey = 0;
    if (dirty) layout();
    setView();
    if (dialog != null && dialog.modal)
    {
      // The alert already had the key in the first pass; the second pass only swallows it.
      if (!first) return 1;
      r = dialog.handleKey(key);
      needsRepaint = true;
      return r;
    }
    if (first)
    {
      if (popup != null && (r = popup.handleKey(key)) != 0) return consumed(r);
      if (menu != null && (r = menu.handleKey(key)) != 0) return consumed(r);
      Widget focus = currentPage.getCurrent();
      if (focus != null && (r = focus.handleKey(key)) != 0) return consumed(r);
      // In moveFocus, 201 and 202 change the row and 203 and 204 the column. Here 203 and 204 also
      // scroll the view in the second pass.
      if (key >= 201 && key <= 204)
      {
        arrowKey = key;
        arrowFocus = focus;
      }
      return 0;
    }
    if (arrowDue(key) && moveFocus(key)) return consumed(1);
    if (key == 203 || key == 204)
    {
      int old = scrollY;
      // One press moves a quarter of the view, at least 1 pixel: 65 for a 260 view.
      scrollY += (key == 204 ? 1 : -1) * Math.max(1, viewHeight / 4);
      clampScroll();
      setView();
      // a focused widget scrolled out of view hands the focus to one in view
      if (old != scrollY)
      {
        currentPage.moveCursor(key == 204 ? 1 : -1);
        return consumed(1);
      }
    }
    return 0;
  }

  private int consumed(int r)
  {
    needsRepaint = true;
    return r;
  }

  // the arrow key left to the listener still moves the focus: the listener neither moved it nor
  // asked for it
  private boolean arrowDue(int key)
  {
    // The pending key is taken even when it does not match, so it can move the focus only once.
    boolean due = key == arrowKey && key != 0 && currentPage.getCurrent() == arrowFocus;
    arrowKey = 0;
    return due;
  }

  private boolean moveFocus(int key)
  {
    GridNavigator n = currentPage;
    boolean moved;
    if (key == 201) moved = n.moveFocus(n.cursorRow - 1, n.cursorColumn, key);
    else if (key == 202) moved = n.moveFocus(n.cursorRow + 1, n.cursorColumn, key);
    else if (key == 203) moved = n.moveFocus(n.cursorRow, n.cursorColumn - 1, key);
    else moved = n.moveFocus(n.cursorRow, n.cursorColumn + 1, key);
    if (moved) scrollTo(currentPage.getCurrent());
    return moved;
  }

  public final int keyRepeated(int key, boolean first)
  {
    if (dialog != null && dialog.modal) return 1;
    if (first && menu != null && menu.keyRepeated(key) != 0) return consumed(1);
    if (first)
    {
      Widget focus = currentPage.getCurrent();
      int r;
      if (focus != null && (r = focus.keyRepeated(key)) != 0) return consumed(r);
    }
    // An arrow repeat goes through both passes of keyPressed again, and only while
    // Widget.repeatAllowed.
    if (key >= 201 && key <= 204 && Widget.repeatAllowed) return keyPressed(key, first);
    return 0;
  }

  public final int keyReleased(int key)
  {
    Widget focus = currentPage.getCurrent();
    return focus != null ? focus.keyReleased(key) : 0;
  }

  /**
   * Taps: the alert and the soft-key bar first (untranslated), then the scroll bar and the widget
   * under the point (in page coordinates), which takes the focus.
   */
  public final int pointerPressed(int x, int y)
  {
    // The press point is kept in screen y, the frame a drag is compared in.
    x -= offsetX;
    pressX = x;
    pressY = y;
    arrowKey = 0;
    int r;
    // The alert and soft-key bar take screen coordinates; everything below takes scrolled page
    // coordinates (y + scrollY).
    if (dialog != null && dialog.modal) return consumed(dialog.pointerPressed(x, y));
    if (menu != null && (r = menu.pointerPressed(x, y)) != 0) return consumed(r);
    if (maxScroll() > 0 && (r = scroller.pointerPressed(x, y + scrollY)) != 0) return consumed(r);
    // A point on the title bar or the soft-key bar reaches no content widget.
    if (y < titleHeight || y > titleHeight + viewHeight) return 0;
    if (popup != null && (r = popup.pointerPressed(x, y + scrollY)) != 0) return consumed(r);
    setView();
    r = currentPage.pressAt(x, y + scrollY);
    return r != 0 ? consumed(r) : 0;
  }

  public final int pointerReleased(int x, int y)
  {
    x -= offsetX;
    int r;
    if (dialog != null && dialog.modal) return consumed(dialog.pointerReleased(x, y));
    if (menu != null && (r = menu.pointerReleased(x, y)) != 0) return consumed(r);
    if (maxScroll() > 0 && (r = scroller.pointerReleased(x, y + scrollY)) != 0)
    {
      clampScroll();
      return consumed(r);
    }
    if (y < titleHeight || y > titleHeight + viewHeight) return 0;
    if (popup != null && (r = popup.pointerReleased(x, y + scrollY)) != 0) return consumed(r);
    setView();
    r = currentPage.releaseAt(x, y + scrollY);
    return r != 0 ? consumed(r) : 0;
  }

  public final int pointerDragged(int x, int y)
  {
    x -= offsetX;
    int r;
    if (menu != null && (r = menu.containsPoint(x, y)) != 0) return consumed(r);
    if (maxScroll() > 0 && (r = scroller.containsPoint(x, y + scrollY)) != 0)
    {
      clampScroll();
      return consumed(r);
    }
    // a drag of a fifth of the view from the press is one swipe, the gesture code AppScreen takes:
    // up 22222 (scrolls down), down 11111, left 33333 (the right key), right 44444
    int dx = x - pressX, dy = y - pressY;
    // The threshold is a fifth of the view, at least 10 pixels: 52 for a 260 view. A press gives
    // at most one swipe, since pressX goes to -1 after it.
    if (pressX < 0 || Math.max(Math.abs(dx), Math.abs(dy)) < Math.max(10, viewHeight / 5)) return 0;
    pressX = -1;
    // A diagonal drag with equal sides counts as vertical.
    if (Math.abs(dy) >= Math.abs(dx)) return dy < 0 ? 22222 : 11111;
    return dx < 0 ? 33333 : 44444;
  }

  /**
   * The queued return objects in order, or null when there are none; the queue is emptied. An
   * arrow key that the listener consumed (no second pass) still moves the focus first, as in the
   * second pass, except on an interactive page.
   */
  public final PendingEvent[] pollCommands()
  {
    if (arrowKey != 0)
    {
      int key = arrowKey;
      if (dirty) layout();
      setView();
      // An interactive page's listener took the key, so the focus stays put.
      if (arrowDue(key) && !interactive && moveFocus(key)) needsRepaint = true;
    }
    // Removing the entry empties the queue; the next queued event starts a new one.
    Vector v = (Vector)registry.remove(RET_OBJECT);
    if (v == null || v.size() == 0) return null;
    PendingEvent[] events = new PendingEvent[v.size()];
    v.copyInto(events);
    return events;
  }

  /** A page goes into an ItemList of pages (a Mobilet's stack) but is never serialised. */
  protected final boolean serialize(DataOutputStream out, StructFactory gen, Hashtable written)
  {
    throw new RuntimeException("Page is not serialisable");
  }
}

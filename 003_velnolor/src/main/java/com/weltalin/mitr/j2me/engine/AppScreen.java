/*
 * Base class for a mobilet screen: it owns the page that a MidletController shows, plus an
 * optional stack of lower pages, and paints them. It routes platform input, lifecycle, timer and
 * network callbacks to the current target object. Each entry point sets currentName and brackets
 * its work with notifyEvent phase 1 and phase 2 records. It raises the static busy flag before
 * calling a handler, and a handler that leaves busy set triggers markDirty, which bumps the
 * revision so the next paint redraws. Keys and pointer events go first to the page, then to a
 * BaseHandler target, then back to the page or its scroller; 15278 means consumed and -23891 means
 * unhandled. Posted requests are registered by id, and their errors and replies come back through
 * onConnectionError and onResponse to the owner that posted them.
 */
package com.weltalin.mitr.j2me.engine;

import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.cache.Task;
import com.weltalin.mitr.j2me.core.BaseHandler;
import com.weltalin.mitr.j2me.core.LifecycleListener;
import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.core.MobiletManager;
import com.weltalin.mitr.j2me.core.Request;
import com.weltalin.mitr.j2me.grid.Bootstrap;
import com.weltalin.mitr.j2me.resource.serial.BytesValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.MapNode;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.resource.serial.StructFactory;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.textfield.SoundPlayer;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.PendingEvent;
import com.weltalin.mitr.j2me.ui.menu.ItemGroup;
import com.weltalin.mitr.platform.engine.ConnectionMonitor;
import com.weltalin.mitr.resource.ResourceLoader;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public abstract class AppScreen extends StructFactory {
    /**
     * Name this mobilet was opened under; it keys storage, logs, requests and debugger records,
     * and is copied onto every page that is set.
     */
    public String pageName;
    public MidletController context;
    public Page page;
    /**
     * Ids of requests this screen posted and still awaits, with each id used as both key and
     * value; the table is created by the first registerRequest.
     */
    private Hashtable pendingRequests;
    private AppScreen parent;
    /**
     * Child screens, created by the first addChild; an element equal to one already present is
     * refused.
     */
    private Vector children;

    private boolean active = false;
    /**
     * Object that receives input and replies. Only a BaseHandler instance gets callbacks; with any
     * other non-null object, most events count as unhandled (-23891).
     */
    public Object target = null;
    
    /**
     * Only flags the change; the next paint runs refresh for the new target before drawing
     * anything.
     */
    public final void setTarget(Object newTarget) {
    	targetChanged = true;
        target = newTarget;
    }

    /**
     * Subclass hook that builds the first page from data; init passes this screen, startWith
     * passes the screen it was given.
     */
    public abstract void initialize(Node data, AppScreen screen);

    /**
     * Re-enters in mode 1, which sizes pages with the unrotated adjusted width and height and
     * switches off the rotated key and pointer mapping, since isReversed needs mode 0.
     */
    public final void startWith(Node data, boolean restore, AppScreen screen) {
        currentName = this.pageName;
        this.setMode(1);
        this.initialize(data, screen);
    }
    
    public final void setMode(int newMode) {
    	this.mode = newMode;
    }
    
    /**
     * Selects the page geometry in getPosition and getSize (1, 2 or anything else); only mode 0
     * allows the rotated mapping.
     */
    private int mode;

    /**
     * Binds the screen to its name and controller, then runs initialize. A failure in initialize
     * is logged and reported, but init still completes and marks the screen dirty, so whatever
     * page was set gets drawn.
     */
    public final void init(String name, String label, Node data, MidletController appContext, boolean foreground, boolean restore) {
        currentName = name;
        this.pageName = name;
        this.context = appContext;
        this.notifyEvent(16, 1, 0);

        try {
            this.initialize(data, this);
        } catch (Throwable t) {
            this.logContext("Init");
            this.logError(t);
        }

        this.notifyEvent(16, 2, 0);
        this.markDirty();
    }

    /**
     * Default refresh for a target that is not a BaseHandler: it only clears busy, so refresh does
     * not mark the screen dirty.
     */
    protected void onRefresh() {
        busy = false;
    }

    /**
     * refresh sets busy first. A BaseHandler target handles the refresh itself, any other
     * non-null target falls back to onRefresh, and a null target leaves busy false.
     */
    public final void refresh() {
        currentName = this.pageName;
        this.notifyEvent(20, 1, 0);

        try {
            busy = true;
            // BaseHandler.reset runs with busy still set, so unless the handler clears busy the
            // screen is marked dirty afterwards.
            if(target instanceof BaseHandler) ((BaseHandler)target).reset();
            else if(target != null) this.onRefresh();
            else busy = false;
            if(busy) this.markDirty();
        } catch(Throwable t) {
            this.logContext("Refresh:");
            this.logError(t);
        }

        this.notifyEvent(20, 2, 0);
    }

    /**
     * Tells the lifecycle listener the mobilet is exiting; busy is cleared right after onExit, so
     * this call never schedules a redraw.
     */
    public final void finalizeScreen() {
        currentName = this.pageName;
        this.notifyEvent(18, 1, 0);

        try {
            busy = true;
            if(lifecycle != null) lifecycle.onExit();
            busy = false;
            if(busy) this.markDirty();
        } catch(Throwable t) {
            this.logContext("FinalizeMobilet:");
            this.logError(t);
        }

        this.notifyEvent(18, 2, 0);
    }

    /**
     * Runs the task set by setPauseHandler; the closing record carries 1 when the task left busy
     * set, which also marked the screen dirty.
     */
    public final void pauseApp() {
        currentName = this.pageName;
        this.notifyEvent(19, 1, 0);
        this.notifyEvent(22, 1, 0);

        try {
            busy = true;
            if(this.pauseHandler != null) this.pauseHandler.onTick();
            if(busy) this.markDirty();
        } catch(Throwable t) {
            this.logContext("PauseApp:");
            this.logError(t);
        }

        this.notifyEvent(22, 2, 0);
        this.notifyEvent(19, 2, isHandled());
    }

    /**
     * Counterpart of pauseApp for the lifecycle listener's onResume; it reports the same 0 or 1
     * handled value.
     */
    public final void resumeApp() {
        currentName = this.pageName;
        this.notifyEvent(19, 1, 0);
        this.notifyEvent(22, 1, 0);

        try {
            busy = true;
            if(lifecycle != null) lifecycle.onResume();
            if(busy) this.markDirty();
        } catch(Throwable t) {
            this.logContext("Resume App:");
            this.logError(t);
        }

        this.notifyEvent(22, 2, 0);
        this.notifyEvent(19, 2, isHandled());
    }

    /**
     * Static, so shared by every screen: while true the next paint repaints the whole top page,
     * and the paint then clears it.
     */
    public static boolean needsPaint = true;
    /**
     * Pages below the top page, bottom first; null when a single page is shown.
     */
    private ItemList pageStack = null;

    /**
     * True only in mode 0 while the display reports a flipped orientation; it drives offscreen
     * drawing in paint and the key and pointer coordinate mapping.
     */
    private boolean isReversed() {
        return mode==0 && this.context.display.isOrientationFlipped();
    }

    public final void setPage(Page newPage) {
        // A ticker still running on the old page is stopped through the controller, and its flag
        // is cleared so it is not stopped a second time.
        if(this.page!=null && this.page.tickerActive) {
            this.context.notifyPage("T_i_c_K_R_t_I_m_R_o_N", "T_i_c_K_R_t_I_m_R_o_N");
            this.page.tickerActive=false;
        }
            
        this.page = newPage;
        // the page takes the name the mobilet was opened by; the monitor log records it
        this.page.name = this.pageName;
        this.page.dirty = true;
        // Failures from Bootstrap.openScreen are swallowed so a page change always completes.
        try { Bootstrap.openScreen(); } catch(Throwable t) {};

        
        // Size comes from the current mode, and the ticker starts only while the application is
        // active. The stack is dropped because this single page replaces it.
        this.page.setSize(this.getPosition(), this.getSize());
        if(Bootstrap.application.isActive()) this.page.startTicker();
        
        this.pageStack = null;
    }

    /**
     * Page width for the current mode: mode 1 gives the unrotated adjusted width, mode 2 gives
     * getWidth2, and any other mode gives the width for the rotated layout.
     */
    private int getPosition() {
        switch(mode) {
        case 1: return this.context.display.getAdjustedWidth(false);
        case 2: return this.context.display.getWidth2();
        default: return this.context.display.getAdjustedWidth(true);
        }
    }
    /**
     * Page height for the current mode; modes 1 and 2 share the unrotated adjusted height.
     */
    private int getSize() {
        switch(mode) {
        case 1: return this.context.display.getAdjustedHeight(false);
        case 2: return this.context.display.getAdjustedHeight(false);
        default: return this.context.display.getAdjustedHeight(true);
        }
    }

    /**
     * Installs a page stack whose last element becomes the top page. Example: pages [A, B, C]
     * leave C in page and [A, B] in pageStack; a one-page list leaves pageStack null.
     */
    public final void setPages(ItemList pages) {
        int index;
        // Every page is marked dirty first so that all of them draw on the next paint.
        for(index = 0; index < pages.size(); ++index) {
            ((Page)pages.get(index)).dirty = true;
        }

        if(this.page!=null && this.page.tickerActive) {
            this.context.notifyPage("T_i_c_K_R_t_I_m_R_o_N", "T_i_c_K_R_t_I_m_R_o_N");
            this.page.tickerActive=false;
        }
        this.page = (Page)pages.get(pages.size() - 1);
        this.page.name = this.pageName;
        try { Bootstrap.openScreen(); } catch(Throwable t) {};

        
        // All pages, the top one included, are sized and have their ticker started before the top
        // page is taken off the stack.
        this.pageStack = new ItemList();

        for(index = 0; index < pages.size(); ++index) {
            Page stacked = (Page)pages.get(index);
            stacked.setSize(this.getPosition(), this.getSize());
            this.pageStack.add(stacked);
            if(Bootstrap.application.isActive()) stacked.startTicker();
        }

        // the top page is held in 'page', the stack keeps the ones below it
        this.pageStack.remove(this.pageStack.size() - 1);
        if(this.pageStack.size()==0) this.pageStack = null;
    }

    /**
     * Marks every page dirty and resizes each one from the current mode, then runs a BaseHandler
     * target's onResume hook; exceptions here are dropped without logging.
     */
    public final void repaint(int width, int height) {
        this.setChildrenDirty();
        if(this.page!=null) {
            this.page.resized = true;
            this.page.resize(this.getPosition(), this.getSize());
        }

        int index;
        if(this.pageStack!=null) {
            for(index = 0; index < this.pageStack.size(); ++index) {
                Page stacked = (Page)this.pageStack.get(index);
                stacked.resized = true;
                stacked.resize(this.getPosition(), this.getSize());
            }
        }

        try {
            busy = true;
            notifyEvent(22, 1, 0);
            // the listener's size-change hook (e.g. a screen that fits one height only)
	        if(target instanceof BaseHandler) ((BaseHandler) target).onResume();
	        else if(target != null) busy = false;
	        else busy = false;
	        if(busy) this.markDirty();
        } catch(Throwable t) {
        };
    }

    // swaps the arrow key codes while the display is rotated
    private int mirrorKey(int keyCode) {
        // The codes turn in a cycle 201→203→202→204→201, so applying the mapping four times gives
        // back the original code; outside the rotated layout the code passes through unchanged.
        if(this.isReversed()) {
            switch(keyCode) {
            case 201:
                keyCode = 203;
                break;
            case 202:
                keyCode = 204;
                break;
            case 203:
                keyCode = 202;
                break;
            case 204:
                keyCode = 201;
            }
        }

        return keyCode;
    }

    /**
     * Key repeat handler; it returns 0 at once if the target changed since the last keyTyped or
     * pointerPressed. The page gets a first pass with keyRepeated(code, true). If that returns 0,
     * the target's onPause runs, and unless it returns 15278 the page gets a second pass with
     * false. The method returns 1 when the final result is neither 0 nor -23891.
     */
    public final int pressKey(int keyCode) {
        currentName = this.pageName;
        if(lastTarget!=target) return 0;
        keyCode = this.mirrorKey(keyCode);

        int result = 0;
        this.notifyEvent(2, 1, keyCode);

        try {
            result = this.page.keyRepeated(keyCode, true);
            if(result == 0) {
                busy = true;
                notifyEvent(22, 1, 0);
		        if(target instanceof BaseHandler) result = ((BaseHandler)target).onPause();
		        else if(target != null) { busy = false; result = -23891; }
		        else busy = false;
		        if(busy) this.markDirty();
		        notifyEvent(22, 2, isHandled());
		
                if(result != 15278) {
                    result = this.page.keyRepeated(keyCode, false);
                }
            }
        } catch(Throwable t) {
            throw t;
        };

        this.notifyEvent(2, 2, keyCode);
        // -23891 marks an event that no listener handled
        return result != 0 && result != -23891?1:0;
    }

    /**
     * Release handler with the same target guard and key mirroring as pressKey. Its return value
     * is the static busy flag as it stands after the page and target steps, not the page's result.
     */
    public final int releaseKey(int keyCode) {
        currentName = this.pageName;
        if(lastTarget!=target) return 0;
        keyCode = this.mirrorKey(keyCode);
        int result = 0;
        this.notifyEvent(1, 1, keyCode);

        try {
            result = this.page.keyReleased(keyCode);
            if(result == 0) {
                busy = true;
                notifyEvent(22, 1, 0);
		        if(target instanceof BaseHandler) busy = false;
		        else if(target != null) busy = false;
		        else busy = false;
		        if(busy) this.markDirty();
		        notifyEvent(22, 2, isHandled());
		
            }
        } catch(Throwable t) {
            throw t;
        };

        this.notifyEvent(1, 2, keyCode);
        return busy?1:0;
    }

    /**
     * Key press entry point; it stores the current target in lastTarget, which pressKey,
     * releaseKey, dispatchCommands and pointerReleased later compare against. The debugger record
     * gets the code before mirroring, while the page gets the mirrored code.
     */
    public final int keyTyped(int keyCode) {
        currentName = this.pageName;
        lastTarget = this.target;
        
        this.notifyEvent(2, 1, keyCode);
        keyCode = this.mirrorKey(keyCode);

        int result = 0;

        try {
            // Same two-pass scheme as pressKey: keyPressed(code, true), then the target's onKey,
            // then keyPressed(code, false) unless onKey returned 15278.
            result = this.page.keyPressed(keyCode, true);
            if(result == 0) {
                busy = true;
                notifyEvent(22, 1, 0);
                if(target instanceof BaseHandler) result = ((BaseHandler)target).onKey(keyCode);
		        else if(target != null) { busy = false; result = -23891; }
	            else busy = false;
		        if(busy) this.markDirty();
		        notifyEvent(22, 2, isHandled());

		        if(result != 15278) {
                    result = this.page.keyPressed(keyCode, false);
                }
            }
        } catch(Throwable t) {
            throw t;
        };

        this.notifyEvent(2, 2, keyCode);
        return result != 0 && result != -23891?1:0;
    }
    
    /**
     * Gives 1 while busy is still set; it serves as the value of phase-2 debugger records.
     */
    private static int isHandled() {
    	return busy?1:0;
    }

    /**
     * Drains the commands the page has queued and routes each one. It stops as soon as the target
     * differs from lastTarget, which a handler can cause mid-loop by calling setTarget.
     */
    public final void dispatchCommands() {
        currentName = this.pageName;
        if(lastTarget!=target) return;
        if(this.page == null) return;
        PendingEvent[] commands = this.page.pollCommands();
        if(commands == null) return;

        for(int index = 0; index < commands.length; ++index) {
            if(lastTarget!=target) return;

            {
                busy = true;
                notifyEvent(22, 1, 0);
		        switch(commands[index].type) {
		        case 16: {
		        	Widget focused = null;
                    if(this.page != null) focused = this.page.getFocus();
                    // A type 16 command whose text matches the style name of a focused widget
                    // carrying event flag 8 goes to the target as a status event of type 8.
                    if(focused != null && (focused.eventFlags & 8) != 0 && focused.styleName != null && focused.styleName.equals(commands[index].text)) {
                        if(target instanceof BaseHandler) ((BaseHandler)target).onStatus(focused.name, 8, focused, commands[index].code);   
                        else if(target != null) busy = false;
                        break;
                    } else {
                        String commandName = commands[index].text;
                        AppScreen screen = this;
                        
                        // The text "Background" sends this mobilet to the background through the
                        // page manager and never reaches the target.
                        if("Background".equals(commandName)) {
                            String name = screen.pageName;
                            screen.context.pageManager.deactivateMobilet(name);
                            break;
                        }

                        currentName = screen.pageName;
                        screen.notifyEvent(21, 1, 0);

                        Widget current = screen.page.getFocus();
                        // The focused widget may consume the text; a return of 1 means handled,
                        // and the page's queue is then polled again by a recursive call.
                        if(current != null && current.handleText(commandName) == 1) {
                            busy = false;
                            screen.dispatchCommands();
                            break;
                        }

                        // Any text not consumed this way goes to the target's onError hook,
                        // between the event 21 records.
                        if(screen.target instanceof BaseHandler) ((BaseHandler)screen.target).onError(commandName);
                        else if(screen.target != null) busy = false;

                        screen.notifyEvent(21, 2, 0);
                        break;
                    }
		        }
		        // Any other command type is delivered only if a widget with the command's name
		        // exists on the page; commands with unknown names are dropped.
		        default: {
		            Widget item;
		            if((null == (item = page.find(commands[index].name)))) break;
		            
		            if(target instanceof BaseHandler) ((BaseHandler)target).onStatus(commands[index].name, commands[index].type, item, commands[index].code);
		            else if(target != null) busy = false;
		            break;
		        }
		        }
		        // markDirty runs for each command that left busy set.
		        if(busy) this.markDirty();
		        notifyEvent(22, 2, isHandled());

            }
        }

    }

    /**
     * Horizontal offset used by the last paint; pointer x values are made page-local by
     * subtracting it.
     */
    private int lastPosition = 0;
    /**
     * Display height that the page's scroll position was last scaled to; 0 until the first paint.
     */
    private int pageSize = 0;

    /**
     * y of the previous pointer release, 0 when there is none; pointerReleased compares against it
     * to detect swipes.
     */
    private int lastEventPosition = 0;
    private Random random = null;
    /**
     * Set when the size changed or the layout is rotated, so the following paint also repaints
     * everything once.
     */
    private boolean scrolling = false;

    public final boolean paint(GraphicsWrapper graphics) {
        boolean reversed = this.isReversed();
        // In the rotated layout, drawing goes to an offscreen buffer of the page's size;
        // endOffscreen in the finally block closes it.
        if(reversed) graphics.beginOffscreen(getPosition(), getSize());
        // Centres the page horizontally. Example: an adjusted width of 360 and a page width of 240
        // give an offset of 60 on each side.
        int offset = (this.context.display.getAdjustedWidth(reversed) - this.getPosition()) / 2;
        if(this.pageSize == 0) this.pageSize = this.context.display.getAdjustedHeight(reversed);
        boolean forceRepaint = false;
        // A size change or a rotated layout forces a full repaint on this frame and, through
        // scrolling, on the next one too.
        if(this.context.display.isSizeChanged() || reversed) {
            forceRepaint = true;
            this.setChildrenDirty();
            scrolling = true;
        }

        if(!forceRepaint && scrolling) {
            forceRepaint = true;
            scrolling = false;
            lastEventPosition = 0;
            this.setChildrenDirty();
        }

        currentName = this.pageName;

        boolean painted = false;
        boolean topPainted = false;
	    try {
	        Object previousTarget;
	        // Targets set by setTarget are refreshed here. refresh repeats while it set yet
	        // another target, so the page that gets drawn belongs to the final target.
	        do {
	            if(!this.targetChanged) {
	                break;
	            }
	            previousTarget = this.target;
	
	            this.targetChanged = false;
	            this.refresh();
	        } while(this.targetChanged && this.target != previousTarget);
	
	        // A queued error message is shown at most once, on the page the refreshed target
	        // shows. It is dropped if a dialog is already visible.
	        if(pendingMessage != null) {
	            if(this.page.dialog == null || !this.page.dialog.modal) {
	                this.page.showAlert(pendingMessage, true, null, 4, null, null);
	            }
	            pendingMessage = null;
	        }

	        this.targetChanged = false;
	        // A full-screen mobilet's handler may draw the whole frame itself (a game board).
	        if(this.fullScreen && target instanceof BaseHandler && ((BaseHandler)target).paint(graphics)) return true;
	        busy = true;
	        notifyEvent(22, 1, 0);

	        if(target instanceof BaseHandler) busy = false;
	        else if(target != null) busy = false;
	        else busy = false;
	        if(busy) this.markDirty();

	        this.notifyEvent(22, 2, isHandled());
	        // frame and lastFrame are both static, so a frame change seen by any screen marks the
	        // pages dirty. revisionChanged tells the pages that markDirty ran since the last
	        // paint.
	        boolean frameChanged = lastFrame != frame;
	        boolean revisionChanged = this.lastRevision != this.revision;
	        lastFrame = frame;
	        this.lastRevision = this.revision;
	        if(frameChanged) this.setChildrenDirty();

	        boolean repaintAll = false;
	        boolean relayout = false;

	        this.page.setOffset(offset);
	        int scrollDelta = 0;
	        
	        {
	            // When the offset changed and is positive, the full width including both margins
	            // is filled first. The scroll position is then rescaled to the new height, unless
	            // a focused widget of type 4 can be scrolled into view instead.
	            if(this.lastPosition != offset) {
	                if(offset > 0) {
	                    graphics.setColor(16777215);
	                    graphics.fillRect(0, 0, this.getPosition() + (offset << 1), this.getSize());
	                }

	                Widget focused;
	                if((null != (focused = this.page.getFocus())) && !this.page.scroller.locked && focused.getType() == 4) {
	                    this.page.scrollTo(focused);
	                } else {
	                    // Keeps the same relative scroll position. Example: scrollY 120 with an
	                    // old height of 320 and a new height of 240 gives 160, a delta of 40 that
	                    // is also added to every stacked page.
	                    int scaledScroll = this.page.scrollY * this.pageSize / this.context.display.getAdjustedHeight(reversed);
	                    scrollDelta = scaledScroll - this.page.scrollY;
	                    this.page.scrollY += scrollDelta;
	                    this.page.clampScroll();
	                }

	                this.pageSize = this.context.display.getAdjustedHeight(reversed);
	                relayout = true;
	            }

	            this.lastPosition = offset;
	            // invalidated, set by markDirty, forces a relayout.
	            if(this.invalidated) relayout = true;
	
	            if(needsPaint) repaintAll = true;
	
	            this.page.frameChanged = frameChanged;
	            // With a stack, the top page updates first, then the lower pages from the top
	            // down. The first page that needs a relayout or a repaint ends the scan, and its
	            // flags apply to the whole stack.
	            if(this.pageStack != null) {
	                if(this.page.update(revisionChanged)) relayout = true;
	                if(this.page.needsRepaint || this.page.animating) repaintAll = true;
	
	                this.page.dirty = true;
	
	                for(int index = this.pageStack.size() - 1; index >= 0; --index) {
	                    Page stacked = (Page)this.pageStack.get(index);
	                    stacked.dirty = true;
	                    stacked.frameChanged = frameChanged;
	                    stacked.scrollY += scrollDelta;
	                    stacked.clampScroll();
	                    if(stacked.update(revisionChanged)) {
	                        relayout = true;
	                        break;
	                    }
	
	                    if(stacked.needsRepaint || stacked.animating) {
	                        repaintAll = true;
	                        break;
	                    }
	                }
	            }

	            // With a stack present, every lower page is repainted bottom first, so each frame
	            // rebuilds the layers under the top page.
	            boolean repaintStack = repaintAll || forceRepaint;
	            if(this.pageStack != null) repaintStack = true;
	
	            for(int index = 0; this.pageStack != null && index < this.pageStack.size(); ++index) {
	                Page stacked = (Page)this.pageStack.get(index);
	                stacked.setOffset(offset);
	                if(repaintStack) stacked.needsRepaint = true;
	                if(relayout) stacked.resized = true;
	
	                // overlay is set while a lower page paints, so the page draws as a background
	                // layer under the top page; a modal page keeps its own overlay flag.
	                boolean modal = stacked.overlay;
	                stacked.overlay = true;
	                boolean stackedPainted = stacked.paint(graphics, revisionChanged);
	                stacked.overlay = modal;
	                painted = painted || stackedPainted;
	                // A lower page with repaintBelow keeps repaintStack set for the pages above it
	                // and for the top page.
	                if(!repaintStack && !stacked.repaintBelow) {
	                    repaintStack = false;
	                } else {
	                    repaintStack = true;
	                }
	            }

	            if(repaintStack) {
	                this.page.needsRepaint = true;
	            }

	            if(relayout) {
	                this.page.resized = true;
	            }

	            // A modal dialog on the top page keeps all pages dirty for the next frame.
	            if(this.page.dialog != null && this.page.dialog.modal) {
	                this.setChildrenDirty();
	            }

	            this.page.painted = false;

	            // The top page draws last. A running ticker on it is stopped, and if it painted,
	            // the lower pages are marked dirty for the next frame.
	            topPainted = this.page.paint(graphics, revisionChanged);
	            if(this.page.tickerActive) {
		            this.context.notifyPage("T_i_c_K_R_t_I_m_R_o_N", "T_i_c_K_R_t_I_m_R_o_N");
		            this.page.tickerActive=false;
	            }

	            if(topPainted) {
		            if( this.pageStack != null && this.pageStack.size()>0 ) {
	                    for(int index = 0; index < this.pageStack.size(); ++index) {
	                        ((Page)this.pageStack.get(index)).dirty = true;
	                    }
		            }
	            }
	        }
        } catch(Throwable t) {
            // A failing paint is logged and reported, and the top page counts as not painted.
            topPainted = false;
            this.logContext("Paint");
            this.logError(t);
        } finally {
            // Runs on every exit, including the early return of a full-screen handler, which skips
            // the resets below.
            graphics.endOffscreen();
        }
        
        painted = painted || topPainted;

        // After these resets, a new markDirty or needsPaint is needed before the next full redraw;
        // lastCounter at 0 restarts the paint-count check in markDirty.
        needsPaint = false;
        this.invalidated = false;
        this.lastCounter = 0;
        return painted;
    }

    /**
     * Text from the shared strings table, or fallback when the key is missing.
     */
    private static String lookupString(String key, String fallback) {
        StringValue text = (StringValue)strings.get(key);
        return text != null?text.toString():fallback;
    }

    /**
     * Handles a failed request. Only ids still in pendingRequests are handled, and each is removed
     * first, so a repeated error for the same id is ignored.
     */
    public final void onConnectionError(Request request) {
        currentName = this.pageName;
        this.notifyEvent(17, 1, 0);

        try {
            if(this.pendingRequests.get(new Integer(request.id)) != null) {
                this.pendingRequests.remove(new Integer(request.id));

                // Negative codes are mapped to a message and a status: -8 stays -8, -7 and -6
                // become -6, and every other code becomes -1. Example: a timeout of -7 queues the
                // service-timeout text and passes the request on with code -6.
                if(request.code < 0) {
                    String message = null;
                    int status = -1;
                    switch(request.code) {
                    case -9:
                        message = lookupString("APPLICATION_DOWNLOAD_ERROR", "Download failed: Try Again.");
                        break;
                    case -8:
                        message = lookupString("USER_CANCEL", "Request Cancelled");
                        status = -8;
                        break;
                    case -7:
                        message = lookupString("SERVICE_ERROR_TIMEOUT", "Service Timeout: Try again.");
                        status = -6;
                        break;
                    case -6:
                        message = lookupString("SERVICE_ERROR", "Service Error: Try again.");
                        status = -6;
                        break;
                    case -5:
                        message = lookupString("CONNECTION_TIMEOUT", "No response from server: Try again.");
                        break;
                    case -4:
                        message = lookupString("CONNECTION_ERROR", "Network Error: Try again.");
                        break;
                    case -3:
                        message = lookupString("CONNECTION_ERROR_FATAL", "Connection Failure: Check network settings.");
                        break;
                    case -2:
                        message = lookupString("PERMISSION_ERROR", "Network Access Error: Try restarting application.");
                        break;
                    case -1:
                        message = lookupString("UNKNOWN_ERROR", "Unknown Error");
                    }

                    this.markDirty();
                    request.code = status;
                    // The message is queued for the next paint unless the user cancelled (-8) or
                    // the request is already done.
                    if(status != -8) {
                        if(!request.done) {
                            pendingMessage = message;
                        }
                    }
                }

                // Every registered request, negative code or not, then goes to onResponse so its
                // owner sees the outcome.
                this.onResponse(request);
            }
        } catch(Throwable t) {
            this.logContext("mConnectionInterrupt:" + request.tag + ":" + request.target);
            this.logError(t);
        }

        this.notifyEvent(17, 2, 0);
    }

    /**
     * Posts a type 11 request, addressed to the first mobilet, with text serialized as its body. A
     * serialization failure is logged and the request is still sent with its body unset. The id is
     * registered before delivery and returned so replies can be matched.
     */
    public final int requestGprsCode(String text, String label, boolean immediate) {
        Request request = new Request(11, MobiletManager.firstMobiletName);

        request.child = new StringValue(text);

        try {
            request.body = request.child.toBytes(null);
        } catch (Throwable t) {
            this.context.log(t + "#" + "getGprsCode:");
            this.context.reportError(t, 1);
        }

        this.registerRequest(request);
        this.context.requestQueue.deliver(request, immediate, null, false, false, false);
        return request.id;
    }

    /**
     * Routes a reply by the owner stored in request.result. A BaseHandler gets onMessage only
     * while it is still the current target, the screen itself gets onEvent, and anything else is
     * dropped; busy then decides whether the screen is marked dirty.
     */
    public final void onResponse(Request request) {
        this.notifyEvent(22, 1, 0);
        busy = true;
        if(request.result == null) {
            busy = false;
        } else if(request.result instanceof BaseHandler) {
            if(request.result == target) {
                ((BaseHandler)target).onMessage(request);
            } else busy = false;
        } else if(request.result == this) {
            // Requests the mobilet posted for itself are answered through its onEvent hook.
            this.onEvent(request);
	    } else busy = false;
        if(busy) this.markDirty();
        this.notifyEvent(22, 2, isHandled());
    }

    /**
     * Timer callback: only a BaseHandler owner that is still the current target gets onCommand, so
     * timers whose owner has since stopped being the target are ignored.
     */
    public final void onTimer(String timerName, Object owner, int count) {
        currentName = this.pageName;
        this.notifyEvent(23, 1, 0);

        try {
            busy = true;
            notifyEvent(22, 1, 0);

            if(owner == null) busy = false;
            else if(owner instanceof BaseHandler) {
                if(target == owner) ((BaseHandler)target).onCommand(timerName);
                else busy = false;
            } else busy = false;
	        if(busy) this.markDirty();
            else {
                busy = true;
                if(owner == null) busy = false;
                else if(owner instanceof BaseHandler) {
                    if(target == owner) busy = false;
                    else busy = false;
                } else busy = false;
		        if(busy) this.markDirty();
            }
            notifyEvent(22, 2, isHandled());
        } catch(Throwable t) {
            this.logContext("mTimerInterrupt:" + timerName);
            this.logError(t);
        }

        this.notifyEvent(23, 2, 0);
    }

    /**
     * Removes the entry stored under key in this mobilet's storage area.
     */
    public final void saveString(String key) {
        this.context.storage.removeItem(this.pageName, key);
    }

    /**
     * Loads the stored response kept under key in this mobilet's storage area.
     */
    public final Node loadString(String key) {
        return this.context.storage.loadResponse(this.pageName, key);
    }

    /**
     * Stores data under key in this mobilet's storage area and returns the storage's result code.
     */
    public final int saveData(String key, Node data) {
        return this.context.storage.saveResponse(this.pageName, key, data);
    }

    /**
     * Writes value to the controller log, prefixed by the mobilet name.
     */
    public final void putSetting(String value) {
        this.context.log(this.pageName + ":" + value);
    }

    /**
     * Records an event in the debugger along with the page's name; if page is null, the exception
     * is caught and the name stays null. Phase 1 comes before the work and phase 2 after it.
     */
    private void notifyEvent(int eventType, int phase, int value) {
        String name = null;

        try {
            name = this.page.getName();
        } catch (Exception e) {
        }

        this.context.debugger.recordObject((Object)name, this.pageName, eventType, phase, value);
    }

    private void logContext(String message) {
        this.context.log(this.pageName + "#" + message);
    }

    /**
     * Builds a type 10 request from this mobilet, tagged with eventName, and serializes data with
     * this screen as context. On failure the error is reported and the request is returned with
     * its body unset.
     */
    private Request buildEventData(String eventName, Node data) {
        Request request = new Request(10, this.pageName);
        request.tag = eventName;

        try {
        	request.body = Node.toBytes(data, this);
        } catch (Throwable t) {
            this.logContext("makeEventData:");
            this.context.reportError(t, 1);
        }

        return request;
    }

    /**
     * Hands a command to the controller with this mobilet's name as sender.
     */
    public final void postMessage(Object object, String message, int first, int second, boolean flag) {
        this.context.sendCommand(this.pageName, message, first, second, flag, object);
    }

    public final void logInfo(String message) {
        this.context.log(this.pageName + "#" + message);
    }

    /**
     * Records the id so that onConnectionError accepts errors for it; a repeated id just
     * overwrites its entry.
     */
    private void registerRequest(Request request) {
        if(this.pendingRequests == null) {
            this.pendingRequests = new Hashtable(2);
        }

        this.pendingRequests.put(new Integer(request.id), new Integer(request.id));
    }

    /**
     * Cancels the transfer and resubmits the request with code -8, which onConnectionError maps to
     * a cancel that shows no message.
     */
    public final void cancelRequest(Request request) {
        this.context.transport.connector.cancel(request.id);
        request.code = -8;
        this.context.transport.submitEvent(request);
    }

    /**
     * Milliseconds since local midnight: the current time minus the same day with hour of day
     * (field 11), minute, second and millisecond set to zero. Example: at 01:00:00.000 it returns
     * 3600000, and the largest value, 86399999, fits in an int.
     */
    public final int getTimeOfDay() {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTime().getTime();
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        return (int) (now - calendar.getTime().getTime());
    }

    /**
     * Uniform value in [0, bound) from a single lazily created Random; Random.nextInt throws for a
     * bound of zero or less.
     */
    public final int nextRandom(int bound) {
        if(this.random == null) {
            this.random = new Random();
        }

        return this.random.nextInt(bound);
    }

    public final void logDetail(String message) {
        this.context.debugger.logEntry(this.pageName + ":" + message, false);
    }

    /**
     * Results from page.pointerDragged above this value are gesture codes, not ordinary results.
     */
    private static final int GRAV_SLOP = 10000;
    /**
     * Which layer owns the current pointer gesture: 0 none, 1 the page, 2 the target, 3 the
     * scroller.
     */
    private int eventState = 0;

    /**
     * Pointer drag; eventState decides whether the page, the target or the scroller is offered it.
     */
    public final int processKey(int x, int y) {
        // map coordinates while the display is rotated
        if(this.isReversed()) {
            // The rotated layout maps (x, y) to (width - y, x). Example: with a page width of 240,
            // a touch at (10, 50) becomes (190, 10).
            int oldY = y;
        	y = x;
            x = this.getPosition() - oldY;
        }

        int localX = x - this.lastPosition;
        int result = 0;
                
        if(this.eventState == 0 || this.eventState == 1) {
            result = this.page.pointerDragged(localX, y);
        }

        // results above GRAV_SLOP are page gesture codes
        if(result > GRAV_SLOP) {
            currentName = pageName;
            byte direction = 0;

            // Gesture codes become arrow keys. 33333 sends 202 once and 44444 sends 201 once.
            // 11111 and 22222 send 203 or 204 as many times as the page's getScrollSteps returns
            // for direction -1 or 1.
            switch(result) {
            case 11111:
                direction = -1;
                break;
            case 22222:
                direction = 1;
                break;
            case 33333:
                direction = 2;
                break;
            case 44444:
                direction = -2;
            }

            this.notifyEvent(1, 1, result);

            try {
                // While a submenu is open, the target is not consulted for the gesture.
                if(this.page == null || this.page.menu == null || !this.page.menu.subMenuOpen) {
                    busy = true;
                    this.notifyEvent(22, 1, 0);

                    if(target instanceof BaseHandler) {
                    	busy = false;
                    } else if(target != null) {
                    	busy = false;
                    } else {
                    	busy = false;
                    }

        	        if(busy) this.markDirty();
                }

                if(result != 11111 && result != 22222) {
                    if(result == 44444 || result == 33333) {
                        switch(result) {
                        case 33333:
                            this.keyTyped(202);
                            break;
                        case 44444:
                            this.keyTyped(201);
                        }
                    }
                } else {
                    int steps = this.page.getScrollSteps(direction);

                    for(int step = 0; step < steps; ++step) {
                        switch(result) {
                        case 11111:
                            this.keyTyped(203);
                            break;
                        case 22222:
                            this.keyTyped(204);
                        }
                    }
                }

                this.notifyEvent(22, 2, isHandled());
            } catch (Throwable t) {
                this.logContext("Event:PageEvent:" + result);
                this.logError(t);
            }

            this.notifyEvent(1, 2, result);
        } else if(this.eventState == 0 || this.eventState == 2) {
            busy = true;
            this.notifyEvent(22, 1, 0);

            if(this.target instanceof BaseHandler) {
                busy = false;
                result = -23891;
            } else if(this.target != null) {
                busy = false;
                result = -23891;
            } else {
                busy = false;
            }

            if(busy) this.markDirty();
        }

        // A drag nobody handled falls to the scroller's containsPoint when no layer owns the
        // gesture or the scroller does.
        if((result == 0 || result == -23891) && (this.eventState == 0 || this.eventState == 3)) {
            result = this.page.scroller.containsPoint(localX, y);
        }

        // eventState returns to 0 after each drag, so the next drag or release is offered to every
        // layer again.
        this.eventState = 0;
        return result;
    }

    /**
     * Pointer press: records the target for the later guards, clears the swipe reference and picks
     * the owning layer. The page is asked first (state 1), then the BaseHandler target (state 2
     * unless it answers -23891), then the scroller (state 3) when the answer is -23891.
     */
    public final int pointerPressed(int x, int y) {
        if(this.isReversed()) {
            int oldY = y;
            y = x;
            x = this.getPosition() - oldY;
        }

        this.lastTarget = this.target;
        this.lastEventPosition = 0;
        int localX = x - this.lastPosition;
        int result = this.page.pointerPressed(localX, y);
        if(result != 0) {
            this.eventState = 1;
        }

        if(result == 0) {
            busy = true;
            this.notifyEvent(22, 1, 0);
            if(this.target instanceof BaseHandler) {
                result = ((BaseHandler)this.target).onPointerPressed(localX, y);
            } else if(this.target != null) {
            	busy = false;
                result = -23891;
            } else {
            	busy = false;
            }

            if(busy) this.markDirty();

            if(result != -23891) {
                this.eventState = 2;
            }
        }

        if(result == -23891 && (result = this.page.scroller.pointerPressed(localX, y)) != 0) {
            this.eventState = 3;
        }

        return result;
    }

    /**
     * Pointer release: dropped when the target changed since the press; otherwise it is offered to
     * the layers eventState allows, in the order page, target, scroller.
     */
    public final int pointerReleased(int x, int y) {
        if(this.isReversed()) {
            int oldY = y;
            y = x;
            x = this.getPosition() - oldY;
        }

        if(lastTarget!=target) return 0;

        int localX = x - this.lastPosition;
        int result = 0;
        if(this.eventState == 0 || this.eventState == 1) {
            result = this.page.pointerReleased(localX, y);
            if(result != 0) {
                this.eventState = 1;
            }
        }

        if(this.eventState == 0 || this.eventState == 2) {
            if(result == 0) {
                busy = true;
                this.notifyEvent(22, 1, 0);

                if(this.target instanceof BaseHandler) {
                	busy = false;
                    result = -23891;
                } else if(this.target != null) {
                	busy = false;
                    result = -23891;
                } else {
                	busy = false;
                }

                if(busy) this.markDirty();
            }

            if(result != -23891) {
                this.eventState = 2;
            }
        }

        if(this.eventState == 0 || this.eventState == 3) {
            if(result == 0 || result == -23891) {
                result = this.page.scroller.pointerReleased(localX, y);
            }

            if(result != 0) {
                this.eventState = 3;
            }
        }

        // an unhandled vertical swipe of more than 10 pixels acts as an arrow key
        if(this.eventState == 0 && (result == 0 || result == -23891)) {
            // Example: a previous release at y 100 and this one at 85 types and releases 204,
            // while 115 sends 203 instead.
            if(this.lastEventPosition != 0 && y < this.lastEventPosition - 10) {
                this.keyTyped(204);
                this.releaseKey(204);
            }

            if(this.lastEventPosition != 0 && y > this.lastEventPosition + 10) {
                this.keyTyped(203);
                this.releaseKey(203);
            }
        }

        // Remembered for the swipe check of the next release; pointerPressed clears it.
        this.lastEventPosition = y;
        return result;
    }

    public static String plain(String text){ return text; }

    /**
     * Posts an event request with the hold screen shown and no options; request.result keeps owner
     * so that onResponse can route the reply.
     */
    public final int postEvent(Object owner, String label, String eventName, Node data) {
        boolean queued = false;
        Request request = this.buildEventData(eventName, data);
        request.result = owner;
        request.flag = queued;
        this.context.requestQueue.deliver(request, true, (ItemGroup)null, false, false, false);
        // the hold screen shown for the request took currentName; what this mobilet builds next is its own
        currentName = this.pageName;
        this.registerRequest(request);
        return request.id;
    }

    /**
     * postEvent with the request's options, as a handler's dispatch sends it: unless isolated, the
     * hold screen shows while the request waits and takes submitOptions (a group of the sender's)
     * in place of its own image; isSpecial, onlyCached and addToHistory go to the request queue.
     */
    public final int postEvent(Object owner, String label, String eventName, Node data, boolean isolated, ItemGroup submitOptions, boolean isSpecial, boolean onlyCached, boolean addToHistory, boolean queued) {
        Request request = this.buildEventData(eventName, data);
        request.result = owner;
        request.flag = queued;
        this.context.requestQueue.deliver(request, !isolated, submitOptions, isSpecial, onlyCached, addToHistory);
        currentName = this.pageName;
        this.registerRequest(request);
        return request.id;
    }

    /**
     * Sends text by SMS to number through the server: an event request named "share" carrying
     * [number, text], whose reply reaches the current listener like any other. port is not used.
     */
    public final int sendSms(String number, int port, String text) {
        ItemList message = new ItemList();
        message.add(new StringValue(number));
        message.add(new StringValue(text));
        return this.postEvent(this.target, "", "share", message);
    }

    /**
     * Bumps revision, which paint reports to the pages as revisionChanged. invalidated, which
     * forces a relayout, is set only when the page's paintCount is unchanged since the previous
     * markDirty; the first call after a paint compares against 0.
     */
    public final void markDirty() {
        ++this.revision;
        boolean counterChanged = false;
        if(this.page != null) {
            counterChanged = this.lastCounter != this.page.paintCount;
            this.lastCounter = this.page.paintCount;
        }

        if(!counterChanged) this.invalidated = true;
    }

    /**
     * Error text queued by showError or onConnectionError; paint shows it once.
     */
    private String pendingMessage = null;

    /** Shows message over the current page on the next paint. */
    public final void showError(String message) {
        pendingMessage = message;
    }

    private LifecycleListener lifecycle = null;

    /** Registers the listener told of resume (resumeApp) and exit (finalizeScreen). */
    public final void addListener(LifecycleListener listener) {
        lifecycle = listener;
    }
    /**
     * Static frame value seen at the last paint of any screen; -1 before the first paint.
     */
    private static int lastFrame = -1;

    private void logError(Throwable t) {
        this.context.reportError(t, 1);
    }

    /**
     * Wraps the onEvent hook: busy is raised first, and the screen is marked dirty only if the
     * override leaves it set. currentName takes the given name, not the mobilet's.
     */
    public final void onAction(ItemGroup connection, Attributes source, Widget widget, String name, Request request) {
        busy = true;
        currentName = name;
        this.onEvent(connection, source, widget, name, request);
        if(busy) this.markDirty();
    }

    /**
     * Same busy wrapper, around onVisibility.
     */
    public final void onStateChange(boolean first, boolean second) {
        busy = true;
        currentName = this.pageName;
        this.onVisibility(first, second);
        if(busy) this.markDirty();
    }

    /**
     * Same busy wrapper, around onTick.
     */
    public final void onStep(int step) {
        busy = true;
        currentName = this.pageName;
        this.onTick(step);
        if(busy) this.markDirty();
    }

    /**
     * The default hooks clear busy, so an override that does not clear it causes a redraw.
     */
    protected void onEvent(ItemGroup connection, Attributes source, Widget widget, String name, Request request) {
        busy = false;
    }

    protected void onVisibility(boolean first, boolean second) {
        busy = false;
    }

    protected void onTick(int step) {
        busy = false;
    }

    /**
     * Reply hook for requests addressed to the mobilet itself: 15278 when consumed, -23891 when not.
     */
    protected int onEvent(Request request) {
        busy = false;
        return -23891;
    }

    /** Drawn by the mobilet itself instead of its pages when set. */
    public boolean fullScreen = false;

    /**
     * Task run by pauseApp; null when none is set.
     */
    private Task pauseHandler = null;

    /** The task runs when the platform pauses the application. */
    public final void setPauseHandler(Task task) {
        this.pauseHandler = task;
    }

    /**
     * A file of this mobilet: the stored copy, else the bundled /<mobilet>/<file>; null if neither.
     */
    public final BytesValue loadBytes(String file) {
        byte[] data = this.context.storage.readBytes(this.pageName, file, false);
        if(data == null) data = ResourceLoader.loadResource("/" + this.pageName + "/" + file);
        return data == null ? null : new BytesValue(file, data);
    }

    public final int getUserId() {
        return this.context.transport.connector.userId;
    }

    /**
     * Asks the display to open url; a failure is logged and reported, not thrown.
     */
    public final void openUrl(String url) {
        try {
            this.context.display.openPlatformUrl(url);
        } catch(Throwable t) {
            this.logContext("openUrl:" + url);
            this.logError(t);
        }
    }

    /**
     * Exits the mobilet; unloading the last one shuts the MIDlet down.
     */
    public final void persist() {
        this.context.pageManager.unloadMobilet(this.pageName);
    }

    /**
     * Passes this mobilet's name and timerName to the controller's notifyPage, the same call used
     * to stop page tickers.
     */
    public final void cancelTimer(String timerName) {
        this.context.notifyPage(this.pageName, timerName);
    }

    /**
     * Loads a resource scoped to this mobilet by name and type.
     */
    public final SoundPlayer getStore(String name, String type) {
        return this.context.resourceLoader.loadResource(this.pageName, name, type);
    }

    /**
     * paint compares revision with lastRevision; they start out different, so the first paint sees
     * a change.
     */
    private int lastRevision = -1;
    private int revision = 0;

    /**
     * Static flag shared by all screens: raised before a handler runs, cleared by the default
     * hooks, and read afterwards to decide on markDirty.
     */
    public static boolean busy = false;
    /**
     * Target at the last keyTyped or pointerPressed; later input arriving for a different target
     * is dropped.
     */
    private Object lastTarget = null;
    private boolean targetChanged = false;

    /**
     * Public static frame counter; paint marks the pages dirty when it differs from lastFrame.
     */
    public static int frame = 0;

    /**
     * Name of the mobilet currently handling a call, shared by all screens; each entry point sets
     * it.
     */
    public static String currentName = null;
    /**
     * page.paintCount seen by the last markDirty; paint resets it to 0.
     */
    private int lastCounter = 0;
    private boolean invalidated = false;

	/**
	 * Starts a non-silent LookupTask for destination and city with this screen attached; the
	 * return value is always 0.
	 */
	public final int startLookup(String destination, int radius, String city) {
        LookupTask location = new LookupTask();
        location.setSilent(false);
        location.screen = this;
        location.setQuery(destination, -1, city);
        location.start();
        return 0;
	}

	/**
	 * Shared text table read by lookupString for the connection error messages.
	 */
	public static final MapNode strings = new MapNode();
	
	/**
	 * Display property for key, or null when the display has none.
	 */
	public final String getOption(String key) {
		String value = null;
        if((value = this.context.display.getProperty(key)) == null) value = null;
        return value;
	}

	/**
	 * The main mobilet is closed only while ConnectionMonitor.online is false; any other mobilet
	 * always.
	 */
	public final void closeScreen() {
        if(this.pageName.compareTo(MobiletManager.firstMobiletName) != 0 || !ConnectionMonitor.online) this.context.pageManager.unloadMobilet(this.pageName);
    }

    /**
     * Starts another mobilet by name, with data as its input.
     */
    public final void openPage(String name, Node data) {
        this.context.pageManager.startMobilet(name, null, data, true, "", true, false);
    }

    /**
     * Marks the top page and every stacked page as both dirty and needing repaint.
     */
    public final void setChildrenDirty() {
        if(this.page != null) {
            this.page.dirty = true;
            this.page.needsRepaint = true;
        }

        ItemList stack;
        if((null != (stack = this.pageStack)) && stack.size() > 0) {
            for(int index = 0; index < stack.size(); ++index) {
                ((Page)stack.get(index)).dirty = true;
                ((Page)stack.get(index)).needsRepaint = true;
            }
        }
    }

    /**
     * Delivers a request to the onEvent(Request) hook with the busy wrapper; errors are logged and
     * reported.
     */
    public final void onLibraryEvent(Request request) {
        currentName = this.pageName;

        try {
            busy = true;
            this.onEvent(request);
            if(busy) this.markDirty();
        } catch (Throwable t) {
            this.logContext("Library Event");
            this.logError(t);
        }

    }

    public final AppScreen getParent() {
        return this.parent;
    }

    /**
     * A screen cannot be its own parent; such a call leaves the parent unchanged.
     */
    public final void setParent(AppScreen newParent) {
        if(newParent != this) this.parent = newParent;
    }

    /**
     * Adds child unless an element equal to it is already present, in which case it returns null.
     */
    public final AppScreen addChild(AppScreen child) {
        if(this.children == null) {
            this.children = new Vector();
        }

        int size = this.children.size();

        for(int index = 0; index < size; ++index) {
            if(((AppScreen)this.children.elementAt(index)).equals(child)) {
                return null;
            }
        }

        this.children.addElement(child);
        return child;
    }

    /**
     * Returns child if an equal element was found and removed, else null.
     */
    public final AppScreen removeChild(AppScreen child) {
        if(this.children != null) {
            int size = this.children.size();

            for(int index = 0; index < size; ++index) {
                if(((AppScreen)this.children.elementAt(index)).equals(child)) {
                    this.children.removeElement(child);
                    return child;
                }
            }
        }

        return null;
    }
}

/*
 * Central controller that builds and wires the engine's collaborators, applies settings to them
 * and to shared static flags, and drives boot. The constructor creates the logger, cache, loaders,
 * queue, error handler, mobilet manager, transport and connection monitor, then calls
 * applySettings, which needs all of them to exist. Boot state lives in storage under UserData: a
 * missing booted marker starts the first mobilet, and handleJarData stores the boot response's
 * resources and descriptors before writing that marker. Other methods forward key presses, timers,
 * commands, image loads and errors to the current page, the transport, the cache or ErrorHandler.
 */
package com.weltalin.mitr.j2me.core;

import com.weltalin.mitr.j2me.resource.serial.BytesValue;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.MapNode;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.display.DiagnosticsLogger;
import com.weltalin.mitr.display.MidletManager;
import com.weltalin.mitr.j2me.cache.Engine;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.grid.Bootstrap;
import com.weltalin.mitr.j2me.ui.KeyMap;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.ui.SoftKeyLabels;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.textfield.ImageSlot;
import com.weltalin.mitr.j2me.textfield.TextInputField;
import com.weltalin.mitr.j2me.midlet.MitrMidlet;
import com.weltalin.mitr.platform.engine.ConnectionMonitor;
import com.weltalin.mitr.platform.engine.ResourceCleaner;

import unnamed.BaseScreen;
import unnamed.Constants;

public final class MidletController
{
  public MitrMidlet midlet;                              // calling application UI element
  
  // Handlers
  public Engine transport;
  public HandlerLocator pageManager = null;
  public DiagnosticsLogger debugger = null;
  public ConnectionMonitor timer = null;
  public Settings settings;                            // config
  public Storage storage = null;                 // local storage
  public ResourceLoader resourceLoader = null;    // resource loader
  public Dispatcher requestQueue = null;          // msg queue
  private ErrorHandler errorHandler = null; // error handler
  public MidletManager display = null;                    // UI
  public ComponentCache pageRouter = null;


  private int configId;
  private long startTime = -1;
  private int userId;
  private int mode;
  private boolean demoMode;
  private boolean offlineMode;
  private int launchNumber = 1;

  /**
   * Milliseconds without activity, measured from timer.lastActivity, after which isAlive reports
   * false.
   */
  private static int timeoutMillis = 50000;            // ping timeout
  
  /**
   * Engine class
   * 
   * @param screen
   *            (BaseScreen) The calling application
   * @param offlineMode
   *            (boolean) Whether app is offline
   * @param startTime
   *            (long) Current time in millis on device
   * @param storage
   *            (Storage) Object used for storage
   */
  public MidletController(MidletManager displayArg, Settings settingsArg, int mode, 
                          boolean offlineConfig, boolean offlineMode, boolean sslEnabled, 
                          boolean demoMode, long startTime, Storage storage, BaseScreen screen) 
  {
    System.getProperty("microedition.platform");
    
    // The logger is built first because initRuntime, called a few lines below, writes into
    // debugger.state and the stored log.
    debugger = new DiagnosticsLogger(this);
    debugger.state = screen;
    
    this.mode = mode;
    this.display = displayArg;
    this.offlineMode = offlineMode;
    this.demoMode = demoMode;
    
    this.storage = storage;
    
    Runtime.getRuntime();
    // initRuntime runs here with the incoming settings and again at the end of applySettings; it
    // needs storage and display, which are assigned above.
    this.initRuntime(settingsArg);
    
    this.pageRouter = new ComponentCache();
    this.pageRouter.loader = this;
    this.resourceLoader = new ResourceLoader(this);
    this.requestQueue = new Dispatcher(this);
    this.errorHandler = new ErrorHandler(this);
    this.pageManager = new HandlerLocator(this);
    // Every collaborator must exist before applySettings below, which pushes the settings into
    // transport, pageManager, resourceLoader, timer and storage.
    this.transport = new Engine(this, settingsArg);

    this.timer = new ConnectionMonitor(this, display, transport);
    // The connection monitor becomes the display's screen and starts its activity clock at the
    // device start time passed in.
    display.screen = this.timer;
    this.timer.lastActivity = startTime;
    
    this.applySettings(settingsArg);
    Bootstrap.init(this, this.debugger, this.timer, this);
    
    // Not booted yet: start the first mobilet directly
    boolean firstBoot;
    // First boot is taken when storage has no booted marker and a locale is configured;
    // settings.locale serves as both the mobilet name and its path.
    if (this.storage.readBytes("UserData", "booted", false) == null && this.settings.locale != null) 
    {
      this.pageManager.startMobilet(this.settings.locale, this.settings.locale, null, true, "", true, true);
      firstBoot = true;
    } 
    else 
    {
      firstBoot = false;
    }
    if (!firstBoot) 
    {
      // launchNumber was set by applySettings: 1 when this is the first recorded launch, so the
      // first mobilet's data is loaded before the held mobilet starts.
      if (this.launchNumber == 1) 
      {
        this.pageManager.loadFirstMobiletData();
      }
      this.pageManager.startHoldMobilet();
    }
    display.update();
  }

  /**
   * Apply the settings from the config into the AppScreen to customize display/settings/network/etc.
   */
  public final void applySettings(Settings config) 
  {
    this.settings = config;
    
    // With a locale configured the key map comes from the /Keymap resource; if it cannot be parsed
    // the map is reset and disabled, and without a locale it is only reset.
    if (config.locale != null) 
    {
      ItemList keyLabel = null;
      byte[] bsKeymap = com.weltalin.mitr.resource.ResourceLoader.loadResource("/Keymap");
      try 
      {
        keyLabel = (ItemList)Node.fromBytes(bsKeymap, null);
      }
      catch (Exception e) 
      {
        keyLabel = null;
      }
      if (keyLabel != null) 
      {
        KeyMap.load(keyLabel);
      } 
      else 
      {
        KeyMap.reset();
        KeyMap.enabled = false;
      }
    } 
    else 
    {
      KeyMap.reset();
    }
    
    this.transport.applyConfig(this.settings);
    this.pageManager.setConfig(this.settings);
    this.resourceLoader.setSettings(this.settings);
    this.timer.applySettings(this.settings);
    this.storage.init(this.pageManager, this.pageRouter, this.settings);
    
    // Copies settings fields into static flags of other classes; the pairing is by assignment, not
    // by matching names, so check each line before renaming a setting.
    TextInputField.nonPredictive = this.settings.tracing;
    Page.pageSize = this.settings.pageSize;
    DiagnosticsLogger.active = this.settings.verbose;
    DiagnosticsLogger.enabled = this.settings.keepAlive;
    Widget.repeatAllowed = this.settings.cacheEnabled;
    Page.logLevel = this.settings.logLevel;
    ResponseCache.maxSize = this.settings.sessionId;
    ResponseCache.mode = this.settings.threadCount;
    ConnectionMonitor.online = !this.offlineMode;
    DiagnosticsLogger.autoDump = this.demoMode;
    
    // Mode 0 forces settings.enabled on and mode 1 forces it off; any other mode keeps the value
    // loaded from the config.
    switch (this.mode) 
    {
      case 0: 
      {
        this.settings.enabled = true;
        break;
      }
      case 1: 
      {
        this.settings.enabled = false;
      }
    }
    
    this.initRuntime(this.settings);
    
    // userId stays -1 when no ID is stored under UserData or the stored value cannot be read as an
    // IntValue.
    this.userId = -1;
    try 
    {
      IntValue pageIndex1 = null;
      pageIndex1 = (IntValue)this.storage.loadResponse("UserData", "ID");
      if (pageIndex1 != null) 
      {
        this.userId = pageIndex1.value();
      }
    }
    catch (Exception exPR) 
    {
    }
    this.configId = this.settings.priority;
    // The -1 sentinel is replaced by the current time on the first call only; later calls keep
    // that value, which also becomes Request.epoch.
    this.startTime = this.startTime == -1 ? System.currentTimeMillis() : this.startTime;
    this.transport.connector.begin(this.userId, this.configId, this.startTime);
    Request.epoch = this.startTime;
    
    // the first launch stores the launch marker
    ResourceLoader resourceLoader = this.resourceLoader;
    // A stored launchnumber entry means the app has launched before, giving launchNumber 0;
    // otherwise the marker is written with value 1 and launchNumber becomes 1.
    if (resourceLoader.engine.storage.readBytes("UserData", "launchnumber", false) != null) 
    {
      this.launchNumber = 0;
    } 
    else 
    {
      IntValue cnt = new IntValue(1);
      resourceLoader.engine.storage.saveResponse("UserData", "launchnumber", cnt);
      this.launchNumber = 1;
    }
    // GraphicConsts.txt is used only when it holds exactly one element that is itself a list,
    // which is passed to SoftKeyLabels.
    ItemList graphicConsts = (ItemList)this.storage.loadResponse("", "GraphicConsts.txt");
    
    if (graphicConsts != null && graphicConsts.size() == 1 && graphicConsts.get(0) instanceof ItemList) 
    {
      SoftKeyLabels.load((ItemList)graphicConsts.get(0));
    }
    
    ItemList errorMsgs = (ItemList)storage.loadResponse("", "ErrorMsgs.txt");
    if (errorMsgs != null && errorMsgs.size() == 1 && errorMsgs.get(0) instanceof ItemList) 
    {
      ItemList errPairs = (ItemList)errorMsgs.get(0);
      // ErrorMsgs.txt holds alternating key and message strings, so stepping by two puts element 0
      // as key with element 1 as its value into AppScreen.strings, then 2 with 3, and so on.
      for (int i = 0; i < errPairs.size(); i += 2) 
      {
        AppScreen.strings.put(((StringValue)errPairs.get(i)).toString(), (StringValue)errPairs.get(i + 1));
      }
    }
  }

  private void initRuntime(Settings config) 
  {
    // A false sandboxed flag leaves running as it was; only true changes it.
    if (config.sandboxed) 
    {
      debugger.state.running = true;
    }
    this.debugger.state.connected = config.autoReconnect;
    
    Constants.messageFlags = config.allowedCodes;
    
    this.debugger.state.dirtyFlag = config.verbose;
    
    this.display.getProperty("MIDlet-Version");
    // The debugger is activated while the stored log is read and deactivated afterwards unless
    // verbose is set.
    this.debugger.setActive(true);
    
    byte[] bsData = this.storage.readBytes("MONITOR", "Data", false);
    if (bsData != null) 
    {
      this.debugger.currentLog = (ItemList)Node.fromBytes(bsData, null);
    }
    // Falls back to an empty list when nothing is stored or the stored bytes decode to null, so
    // currentLog is non-null afterwards.
    if (this.debugger.currentLog == null) 
    {
      this.debugger.currentLog = new ItemList();
    }
    if (!config.verbose) 
    {
      this.debugger.setActive(false);
    }
  }

  /**
   * Handle a boot response carrying mobilet data and resources
   * 
   */
  public final void handleJarData(Request request) 
  {
    // A non-negative code means the boot response succeeded and its extra bytes hold a map of
    // mobilet data and resources.
    if (request.code >= 0) 
    {
      Node node;
      MapNode mnData = (MapNode)Node.fromBytes(request.extra, null);
      // The fmdata entry, when present, is imported as the mobilet data before the other entries
      // are processed.
      BytesValue startPage = (BytesValue)mnData.get("fmdata");
      if (startPage != null) 
      {
        this.pageManager.importMobiletData(startPage.getBytes());
      }
      ItemList names = null;
      // Elements of toStruct that are StringValue are treated as keys of the map; the prefix of
      // each key selects how its value is stored.
      names = mnData.toStruct();
      int count = names.size();
      for (int i = 0; i < count; i++) 
      {
        node = names.get(i);
        if (!(node instanceof StringValue)) continue;
        String entry = ((StringValue)node).toString();
        Node bytesFile = mnData.get(entry);
        // A JAR-prefixed key is saved under JARResource without its prefix, so JARlogo.png is
        // stored as logo.png; raw bytes are saved as bytes, any other node as a serialized
        // response.
        if (entry.startsWith("JAR") && bytesFile != null) 
        {
          if (bytesFile instanceof BytesValue) 
          {
            this.storage.saveBytes("JARResource", entry.substring(3), ((BytesValue)bytesFile).getBytes());
            continue;
          }
          this.storage.saveResponse("JARResource", entry.substring(3), bytesFile);
          continue;
        }
        if (entry.equals("JADProp") && bytesFile != null && bytesFile instanceof MapNode) 
        {
          this.storage.saveResponse("JADProp", "JADProp", bytesFile);
          continue;
        }
        // Only APP-prefixed keys with a list value remain; their attributes are merged and parsed
        // as a mobilet descriptor named by the key minus APP.
        if (!entry.startsWith("APP") || bytesFile == null || !(bytesFile instanceof ItemList)) continue;
        ItemList params = (ItemList)bytesFile;
        Node mobiletCustom = MobiletManager.mergeAttributes(params);
        // A descriptor that fails to parse is printed and skipped so the remaining entries are
        // still processed.
        try 
        {
          this.pageManager.parseMobiletDescriptor(entry.substring(3), mobiletCustom.toBytes(null));
        } 
        catch (Throwable e) 
        {
          e.printStackTrace();
        }
      }
      this.midlet.resume();
      ComponentCache componentCache = this.pageRouter;
      // After the resources are stored the components cache is evicted and trimmed so stale
      // components are not served.
      componentCache.evict("components");
      ResourceCleaner.cleanup();
      ResponseCache.INSTANCE.trim(true, "components");
      this.pageManager.startMobiletWithText(this.settings.locale, "");
      this.pageManager.startHoldMobilet();
      // Writing the booted marker here is what makes the constructor skip the first-boot path on
      // the next start.
      this.storage.saveResponse("UserData", "booted", new StringValue("yes"));
      this.pageManager.removeMobilet(this.settings.locale);
      return;
    }
    // On failure the locale mobilet, if loaded, gets the request with extra and body cleared
    // through onConnectionError.
    AppScreen topPage = (AppScreen)this.pageManager.mobiletsByName.get(this.settings.locale);
    if (topPage != null) 
    {
      request.extra = null;
      request.body = null;
      topPage.onConnectionError(request);
    }
  }

  /**
   * Shutdown (stop thread, cleanup)
   */
  public final void shutdown() 
  {
    this.transport.shutdown();
    this.storage.flush();
    this.display.close();
  }

  /**
   * Stop running thread
   */
  public final void suspend() 
  {
    this.transport.shutdown();
    this.storage.flush();
  }

  /**
   * Execute if key is pressed, calls on key held
   */
  public final void keyPressed(int keyCode) 
  {
    try 
    {
      // Any Throwable from the current mobilet is logged and passed to reportError at level 1
      // instead of reaching the caller.
      this.pageManager.currentMobilet.keyTyped(keyCode);
    }
    catch (Throwable e) 
    {
      this.log("Exception in MobiletMgr:keyPressed");
      this.reportError(e, 1);
    }
  }

  /**
   * Internal timer
   */
  public final void checkTimeout() 
  {
    // When no activity has been seen within timeoutMillis the transport is unpaused, and the
    // display is updated in every case.
    if (!this.isAlive()) 
    {
      this.transport.setPaused(false);
    }
    this.display.update();
  }

  /**
   * Check if connection is alive
   * 
   * @return
   *            (boolean) True if alive
   */
  public final boolean isAlive() 
  {
    boolean alive = true;
    
    // With timeoutMillis at 50000, a lastActivity 60000 ms ago gives 60000 > 50000, so alive
    // becomes false.
    if (System.currentTimeMillis() - this.timer.lastActivity > (long)timeoutMillis) 
    {
      alive = false;
    }
    return alive;
  }

  /**
   * External system calls go here to be directed appropriately
   * 
   * @param command
   *            (String) What to do
   */
  public final void notifyPage(String mobiletPath, String command) 
  {
    this.transport.scheduleTask(mobiletPath, command);
  }

  /**
   * Queue an image load
   * 
   * @param imgView
   *            (ImageSlot) What to display the image on
   * @param url
   *            (String) URL to load from cache
   * @param priority
   *            (int) Priority of the image
   */
  public final void routeEvent(ImageSlot imgView, String url, String cacheType, boolean appliesToCachedImages, int priority) 
  {
    this.pageRouter.enqueueLoad(imgView, url, cacheType, appliesToCachedImages, priority);
    // the worker pumps the image queue; wake it for the new entry
    this.transport.worker.interrupt();
  }

  /**
   * Request a cache type resource
   * 
   * @param cacheType
   *            (String) The type of resource (page, components)
   * @param name
   *            (String) The name of the resource
   */
  public final void requestResource(String cacheType, String name) 
  {
    // Builds a resource request for cacheType whose child carries the resource name, then hands it
    // to the dispatcher's default delivery.
    Request req = new Request(60, cacheType);
    req.tag = "res";
    req.attempts = Request.KIND_RESPONSE;
    req.child = new StringValue(name);
    this.requestQueue.deliverDefault(req, false, null, false, false);
  }

  /**
   * Checks if a certain resource is available
   * 
   * @param filePath
   *            (String) Page URL
   * @param resName
   *            (String) Image filename
   * 
   * @return (boolean) True if available
   */
  public final boolean hasResource(String filePath, String resName) 
  {
    ImageSlot temp = null;
    // Checks the response cache first and counts an entry only if it already holds an image;
    // otherwise asks the component cache for the bytes.
    temp = ResponseCache.INSTANCE.getEntry(filePath, resName, 2);
    if (temp != null && temp.hasImage()) 
    {
      return true;
    }
    if (this.pageRouter.loadBytes(filePath, resName) != null) 
    {
      return true;
    }
    return false;
  }

  public static void enableDebug() 
  {
    ConnectionMonitor.debugEnabled = true;
  }

  public final void refresh() 
  {
    this.transport.dispatchEvents();
  }

  /**
   * Asks the display for a repaint, whose paint dispatches the events queued on the transport
   */
  public final void refreshIdle() 
  {
    if (this.timer != null) 
    {
      this.timer.refresh();
    }
  }

  /**
   * Get the currently loaded pages
   * 
   * @return (String) The page names
   */
  public final String getPageList() 
  {
    // Joins page names with #, so pages A, B and C give A#B#C; no pages or a null list give an
    // empty string.
    String pageList = "";
    if (this.pageManager.loadedMobilets != null) 
    {
      for (int i = 0; i < this.pageManager.loadedMobilets.size(); i++) 
      {
        AppScreen p = (AppScreen)this.pageManager.loadedMobilets.elementAt(i);
        pageList = String.valueOf(pageList) + p.pageName;
        if (i != this.pageManager.loadedMobilets.size() - 1) 
        {
          pageList = String.valueOf(pageList) + "#";
        }
      }
    }
    return pageList;
  }

  /**
   * Get if the device is locked
   * 
   * @return (boolean) If the device is locked
   */
  public final boolean isLocked() 
  {
    return this.settings.offline;
  }

  /**
   * Get the version
   * 
   * @return (String) m-ITR (engine) version
   */
  public static String getVersion() 
  {
    return AppScreen.currentName;
  }

  /**
   * Get the current page
   * 
   * @return (AppScreen) the page
   */
  public final AppScreen getCurrentPage() 
  {
    return this.pageManager.currentMobilet;
  }

  public final void log(String sText) 
  {
    this.debugger.recordMessage(sText);
  }

  public final String formatError(Throwable err, int iLevel) 
  {
    return this.debugger.recordThrowable(err, iLevel);
  }

  public final void sendCommand(String sPagePath, String sDoc, int iCmd, int iToken, boolean bInheritEvents, Object cookie) 
  {
    this.transport.worker.postEvent(sPagePath, sDoc, iCmd, iToken, bInheritEvents, cookie);
  }

  public final void dispatchEvent(String sPagePath, String sURL, Object cookie, int iToken) 
  {
    AppScreen currentMobilet = null;
    // Only a mobilet currently registered under sPagePath receives the timer event; an unknown
    // path is ignored.
    currentMobilet = (AppScreen)this.pageManager.mobiletsByName.get(sPagePath);
    if (currentMobilet != null) 
    {
      currentMobilet.onTimer(sURL, cookie, iToken);
    }
  }

  /**
   * Report an error
   * 
   * @param err
   *            (Throwable) error
   */
  public final void reportError(Throwable err, int iLevel) 
  {
    this.errorHandler.handleError(err, iLevel);
  }

  public final void storeUserId(IntValue nid) 
  {
    this.storage.saveResponse("UserData", "ID", nid);
  }
}

/*
 * Starts and runs the application as a MIDP MIDlet. On the first startApp it creates the Storage
 * and the MidletManager. It then builds one Settings object from JAD properties and controller
 * properties, and launch() shows the MainCanvas with a splash while it builds the MidletController
 * that runs everything else. Later lifecycle callbacks only pause, resume or suspend that
 * controller's timer or the controller itself. restart() throws away the controller and its UI
 * objects and goes through the same launch path again. resume() re-reads the settings into the
 * same object and pushes them to the live controller.
 */
package com.weltalin.mitr.j2me.midlet;

import com.weltalin.mitr.app.ui.MainCanvas;
import com.weltalin.mitr.config.DefaultSettings;
import com.weltalin.mitr.display.MidletManager;
import com.weltalin.mitr.j2me.core.EmptyHolder;
import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.core.MobiletManager;
import com.weltalin.mitr.j2me.core.ResourceLoader;
import com.weltalin.mitr.j2me.core.Settings;
import com.weltalin.mitr.j2me.core.SplashScreen;
import com.weltalin.mitr.j2me.core.Storage;
import com.weltalin.mitr.j2me.engine.AppScreen;
import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.StringValue;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.j2me.ui.Page;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.platform.engine.ConnectionMonitor;
import com.weltalin.mitr.platform.graphics.Fonts2;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseScreen;
import unnamed.ConnectionLimits;
import unnamed.Constants;
import unnamed.EventLogger;

/**
 * The lifecycle callbacks only reach the application through manager, so each one does nothing
 * until launch has built it.
 */
public class MitrMidlet extends MIDlet {
   /**
    * Set to true only at the end of the first-time branch of launch. It decides whether startApp
    * runs the full startup or only wakes the existing timer.
    */
   private boolean started = false;
   /**
    * Null until the first launch completes, and null again between the reset in restart and the
    * rebuild that follows.
    */
   private MidletController manager;
   private long startTime;
   /**
    * Four slots: startApp refills 0 and 1 on every call, while 2 and 3 are written only when
    * launch builds a new controller.
    */
   private String[] memoryLog;
   private Displayable displayable = null;
   private MidletManager controller = null;
   private MainCanvas canvas = null;
   private StartupHelper helper = null;
   private BaseScreen logger = null;
   private Storage storage = null;
   private Settings config;
   /**
    * Makes loadConfig return the cached config. It is set only once a full read has finished, and
    * only resume() clears it.
    */
   private boolean configLoaded;

   /**
    * The unconditional flag is ignored. Before the first launch there is no controller, so nothing
    * happens.
    */
   protected void destroyApp(boolean unconditional) {
      if (this.manager != null) {
         this.manager.suspend();
      }
   }

   /**
    * Only the timer is paused; startApp resumes and wakes the same timer when it is called again.
    */
   protected void pauseApp() {
      if (this.manager != null) {
         this.manager.timer.pause();
      }
   }

   /**
    * The start time and the memory figures are recorded on every call, resumes included, so
    * earlier entries are overwritten.
    */
   protected void startApp() {
	  this.startTime=System.currentTimeMillis();
	  memoryLog = new String[4];
	  memoryLog[0]=System.currentTimeMillis ()+":At Start :Total Memory :"+Runtime.getRuntime().totalMemory();
	  memoryLog[1]=System.currentTimeMillis ()+":At Start :Used Memory :"+
	  (Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory());

      if (!this.started) {
         // Storage is made once and installed as the resource loader before MidletManager receives
         // it and before loadConfig reads stored values.
         if(storage==null){
    	 this.storage = new Storage();
    	 com.weltalin.mitr.resource.ResourceLoader.setLoader(this.storage.primaryStore);
         }
         if(controller == null){
               this.controller = new MidletManager(this, this.storage);
         }
         // The controller must exist first, because loadConfig reads most settings through
         // controller.getProperty.
         this.loadConfig();
         // With no controller yet, launch takes its splash-and-build branch. The debug argument
         // only matters to launch when a controller already exists.
         this.handleReady(-1, false, true, false, false,null);
         return;
      }

      // Already started: flag a repaint, then resume and wake the controller's timer.
      AppScreen.needsPaint = true;
      if (this.manager != null) {
         this.manager.timer.resume();
         this.manager.timer.wake();
      }
   }

   /**
    * Properties that are absent or malformed leave the DefaultSettings value in place. Later calls
    * return the same object without reading anything again, until resume clears configLoaded.
    */
   private Settings loadConfig() {
      if (this.config == null) {
         this.config = new DefaultSettings();
      }

      if (this.configLoaded) {
         return this.config;
      } else {
         String property;
         if ((property = this.getAppProperty("ServerUrl")) != null) {
            this.config.httpBaseUrl = property;
         }

         if ((property = this.getAppProperty("SecureServerUrl")) != null) {
            this.config.httpsBaseUrl = property;
         }

         if ((property = this.getAppProperty("ServerContext")) != null) {
            this.config.servicePath = property;
         }

         if ((property = this.getAppProperty("MetaUrl")) != null) {
            this.config.fallbackBaseUrl = property;
         }

         if ((property = this.getAppProperty("MetaContext")) != null) {
            this.config.ipListPath = property;
         }

         // The default of 3 keeps both stored-data checks on. A missing "upgrade" property makes
         // parseInt(null) throw NumberFormatException, which is swallowed.
         int upgradeFlags = 3;

         try {
            upgradeFlags = Integer.parseInt(this.getAppProperty("upgrade"));
         } catch (Exception e) {
            ;
         }

         try {
            this.config.priority = Integer.parseInt(this.getAppProperty("JadID"));
         } catch (Exception e) {
            ;
         }

         // && binds tighter than ||, so each flag bit pairs with its own comparison. Example:
         // flags 1, stored JadID 5, priority 6 clears the whole store and then re-saves both keys,
         // because clearAll also removed them.
         try {
            IntValue storedJadId = (IntValue)this.storage.loadResponse("UserData", "JadID");
            StringValue storedUrl = (StringValue)this.storage.loadResponse("UserData", "URLCheck");
            String urlCheck = this.config.httpBaseUrl + "#" + this.config.servicePath;

            // Bit 1: wipe stored data when the JAD id changed; bit 2: when the server URL changed
            if ((upgradeFlags & 1) != 0 && storedJadId != null && storedJadId.value() != this.config.priority || (upgradeFlags & 2) != 0 && storedUrl != null && !storedUrl.toString().equals(urlCheck)) {
               this.storage.primaryStore.clearAll();
               this.storage.saveResponse("UserData", "URLCheck", new StringValue(urlCheck));
               this.storage.saveResponse("UserData", "JadID", new IntValue(this.config.priority));
            } else {
               // On a first run nothing is stored, so neither wipe condition can match. Saving the
               // current values here gives later runs something to compare against.
               if (storedUrl == null) {
                  this.storage.saveResponse("UserData", "URLCheck", new StringValue(urlCheck));
               }

               if (storedJadId == null) {
                  this.storage.saveResponse("UserData", "JadID", new IntValue(this.config.priority));
               }
            }
         } catch (Exception e) {
            ;
         }

         // Each getProperty result is null when the property is absent.
         String storageSize = this.controller.getProperty("StorageSize");
         String recordSize = this.controller.getProperty("RecordSize");
         String startApp = this.controller.getProperty("StartApp");
         String holdScreen = this.controller.getProperty("HoldScreen");
         String standalone = this.controller.getProperty("Standalone");
         String interpret = this.controller.getProperty("Interpret");
         String bgit = this.controller.getProperty("BGIT");
         String pol = this.controller.getProperty("pol");
         String spa = this.controller.getProperty("spa");
         String pls = this.controller.getProperty("pls");
         String ics = this.controller.getProperty("ics");
         String nptc = this.controller.getProperty("nptc");
         String kmoae = this.controller.getProperty("kmoae");
         String mls = this.controller.getProperty("mls");
         String als = this.controller.getProperty("als");
         String bootMobilet = this.controller.getProperty("BootMobilet");
         String mail = this.controller.getProperty("Mail");
         String workerSleepTime = this.controller.getProperty("WorkerSleepTime");
         String loggingFlags = this.controller.getProperty("LoggingFlags");
         String fullLogs = this.controller.getProperty("FullLogs");
         String dts = this.controller.getProperty("dts");
         String otw = this.controller.getProperty("otw");
         String dtp = this.controller.getProperty("dtp");
         String cw = this.controller.getProperty("cw");
         String ch = this.controller.getProperty("ch");
         String tsih = this.controller.getProperty("tsih");
         String krd = this.controller.getProperty("krd");
         String vsfs = this.controller.getProperty("vsfs");
         String sfs = this.controller.getProperty("sfs");
         String mfs = this.controller.getProperty("mfs");
         String lfs = this.controller.getProperty("lfs");
         String vlfs = this.controller.getProperty("vlfs");
         String maxConnections = this.controller.getProperty("MaxConnections");
         String usr = this.controller.getProperty("usr");
         String mfw = this.controller.getProperty("mfw");
         String mfh = this.controller.getProperty("mfh");
         String si = this.controller.getProperty("si");
         String ct = this.controller.getProperty("ct");
         // Unlike most settings, these two are assigned even when the property is absent, so they
         // may become null.
         this.config.pushUrl = this.controller.getProperty("proxy");
         this.config.deviceId = this.controller.getProperty("LogURL");
         String mth = this.controller.getProperty("mth");
         String mtw = this.controller.getProperty("mtw");
         String pth = this.controller.getProperty("pth");
         String ptw = this.controller.getProperty("ptw");
         String piw = this.controller.getProperty("piw");
         String pih = this.controller.getProperty("pih");
         String lm = this.controller.getProperty("lm");
         String dfm = this.controller.getProperty("dfm");
         Integer value;
         // Pattern used below: parseIntOrNull gives null for missing, blank or non-numeric text,
         // so the setting keeps its previous value.
         if ((value = parseIntOrNull(ct)) != null) {
            this.config.pushPort = value.intValue();
         }

         // "1".equals(...) is null-safe, so a missing pls needs no separate check.
         if ("1".equals(pls)) {
            this.config.sandboxed = true;
         }

         if (fullLogs != null && fullLogs.equals("1")) {
            this.config.autoReconnect = true;
         }

         if ((value = parseIntOrNull(workerSleepTime)) != null) {
            this.config.budgetMs = value.intValue();
         }

         // One character per entry of Constants.messageNames, where '1' turns that entry on.
         // Example: "101" with five names gives {1,0,1,0,0}. A shorter string pads with zeros, and
         // extra characters are ignored.
         if (loggingFlags != null) {
            int length = loggingFlags.trim().length();

            try {
               int[] flags = new int[Constants.messageNames.length];

               for (int index = 0; index < flags.length; ++index) {
                  if (index < length && loggingFlags.charAt(index) == '1') {
                     flags[index] = 1;
                  } else {
                     flags[index] = 0;
                  }
               }

               this.config.allowedCodes = flags;
            } catch (ArrayIndexOutOfBoundsException e) {
               ;
            }
         }

         if (startApp != null) {
            this.config.userName = startApp;
            MobiletManager.firstMobiletName = this.config.userName;
         }

         if (holdScreen != null) {
            this.config.proxyHost = holdScreen;
         }

         if ((value = parseIntOrNull(si)) != null) {
            this.config.maxRetries = value.intValue();
         }

         if ((value = parseIntOrNull(standalone)) != null) {
            value.intValue();
         }

         if ((value = parseIntOrNull(interpret)) != null) {
            this.config.enabled = value.intValue() == 1;
         }

         if ((value = parseIntOrNull(mail)) != null) {
            value.intValue();
         }

         if ((value = parseIntOrNull(mls)) != null) {
            this.config.keepAlive = value.intValue() == 1;
         }

         if ((value = parseIntOrNull(als)) != null) {
            this.config.verbose = value.intValue() == 1;
         }

         // Only the exact text "false" turns caching off; any other value leaves cacheEnabled as
         // it was.
         if (bgit != null && bgit.compareTo("false") == 0) {
            this.config.cacheEnabled = false;
         }

         if ((value = parseIntOrNull(pol)) != null) {
            this.config.logLevel = value.intValue();
         }

         if ((value = parseIntOrNull(spa)) != null) {
            this.config.compression = value.intValue() == 1;
         }

         if ((value = parseIntOrNull(storageSize)) != null) {
            this.config.connectTimeoutMs = value.intValue();
         }

         if ((value = parseIntOrNull(recordSize)) != null) {
            this.config.readTimeoutMs = value.intValue();
         }

         if ((value = parseIntOrNull(ics)) != null) {
            this.config.sessionId = value.intValue();
         }

         if ((value = parseIntOrNull(nptc)) != null) {
            this.config.threadCount = value.intValue();
         }

         if ((value = parseIntOrNull(kmoae)) != null) {
            value.intValue();
         }

         if ((value = parseIntOrNull(dts)) != null) {
            this.config.dtsEnabled = value.intValue() == 1;
         }

         if ((value = parseIntOrNull(mfw)) != null) {
            value.intValue();
         }

         if ((value = parseIntOrNull(mfh)) != null) {
            value.intValue();
         }

         if ((value = parseIntOrNull(mth)) != null) {
            value.intValue();
         }

         if ((value = parseIntOrNull(mtw)) != null) {
            value.intValue();
         }

         if ((value = parseIntOrNull(pth)) != null) {
            value.intValue();
         }

         if ((value = parseIntOrNull(ptw)) != null) {
            value.intValue();
         }

         if ((value = parseIntOrNull(pih)) != null) {
            value.intValue();
         }

         if ((value = parseIntOrNull(piw)) != null) {
            value.intValue();
         }

         // Only the exact text "true" sets offline; nothing here ever sets it back to false.
         if (otw != null && otw.compareTo("true") == 0) {
            this.config.offline = true;
         }

         if ((value = parseIntOrNull(dtp)) != null) {
            this.config.tracing = value.intValue() == 1;
         }

         if ((value = parseIntOrNull(tsih)) != null) {
            this.config.pageSize = value.intValue();
         }

         // The limit is stored statically in ConnectionLimits, so it applies process-wide and is
         // set again on each reload.
         if ((value = parseIntOrNull(maxConnections)) != null) {
            ConnectionLimits.setLimit(value.intValue());
         }

         // Ported from the 001 copy: retry policy (both values needed), request timeout and the
         // session token the connector sends.
         Integer incr = parseIntOrNull(this.controller.getProperty("mrt"));
         // The retry policy changes only when both mrt and mrc parse; one of them alone is
         // ignored.
         Integer maxWait = parseIntOrNull(this.controller.getProperty("mrc"));
         if (incr != null && maxWait != null) {
            ConnectionLimits.setRetryPolicy(incr.intValue(), maxWait.intValue());
         }

         if ((value = parseIntOrNull(this.controller.getProperty("timeout"))) != null) {
            ConnectionLimits.setTimeout(value.intValue());
         }

         // Assigned without a check, so a missing tcp property leaves sessionToken null.
         this.config.sessionToken = this.controller.getProperty("tcp");

         // Only the value 1 sets ready; any other value does not clear it.
         if ((value = parseIntOrNull(usr)) != null && value.intValue() == 1) {
            this.config.ready = true;
         }

         if (bootMobilet != null) {
            this.config.locale = bootMobilet;
         }

         if ((value = parseIntOrNull(vsfs)) != null) {
            value.intValue();
         }

         int fontSize;
         // The value must be positive before it is mapped. Example: sfs=3 maps to 16 and becomes
         // Fonts2.smallSize; sfs=4 maps to -1 and is discarded; 0 or a negative value is skipped
         // before mapping.
         if ((value = parseIntOrNull(sfs)) != null && (fontSize = value.intValue()) > 0) {
            fontSize = mapLayoutFlag(fontSize);
            if (fontSize != -1) {
               Fonts2.smallSize = fontSize;
            }
         }

         if ((value = parseIntOrNull(mfs)) != null && (fontSize = value.intValue()) > 0) {
            fontSize = mapLayoutFlag(fontSize);
            if (fontSize != -1) {
               Fonts2.mediumSize = fontSize;
            }
         }

         if ((value = parseIntOrNull(lfs)) != null && (fontSize = value.intValue()) > 0) {
            fontSize = mapLayoutFlag(fontSize);
            if (fontSize != -1) {
               Fonts2.largeSize = fontSize;
            }
         }

         if ((value = parseIntOrNull(vlfs)) != null) {
            value.intValue();
         }

         if ((value = parseIntOrNull(this.controller.getProperty("SmallFontSize"))) != null) {
            value.intValue();
         }

         if ((value = parseIntOrNull(this.controller.getProperty("MediumFontSize"))) != null) {
            value.intValue();
         }

         if ((value = parseIntOrNull(this.controller.getProperty("LargeFontSize"))) != null) {
            value.intValue();
         }

         // Exact, case-sensitive matches: FULL gives 1, DISABLE gives 0, PARTIAL gives 2. Any
         // other text keeps the current version.
         if (dfm != null) {
            if (dfm.compareTo("FULL") == 0) {
               this.config.version = 1;
            } else if (dfm.compareTo("DISABLE") == 0) {
               this.config.version = 0;
            } else if (dfm.compareTo("PARTIAL") == 0) {
               this.config.version = 2;
            }
         }

         // The shared default widget style is replaced on every full read, resume included.
         Widget.defaultStyle = new Attributes((byte)0);
         // Width and height each stay -1 on their own when cw or ch is missing or invalid, and
         // that -1 is what reaches setOverrideSize.
         int height = -1;
         int width = -1;
         if ((value = parseIntOrNull(cw)) != null) {
            width = value.intValue();
         }

         if ((value = parseIntOrNull(ch)) != null) {
            height = value.intValue();
         }

         this.controller.setOverrideSize(width, height);
         if ("1".equals(lm)) {
            this.controller.flipOrientation();
         }

         // Only a positive krd replaces pageLimit; 0 or a negative value keeps it.
         if ((value = parseIntOrNull(krd)) != null) {
            int limit = value.intValue();
            if (limit > 0) {
               this.config.pageLimit = limit;
            }
         }

         if (this.config.userName != null && this.config.userName.length() > 0) {
            MobiletManager.firstMobiletName = this.config.userName;
         }

         // Set only after every step has run, so later calls return this cached config.
         this.configLoaded = true;
         return this.config;
      }
   }

   /**
    * Trims before parsing. Example: " 42 " gives 42, while "", "abc" and "2147483648" (too large
    * for an int, so it throws) all give null.
    */
   private static Integer parseIntOrNull(String text) {
      if (text != null && text.trim().length() != 0) {
         int parsed = 0;

         try {
            parsed = Integer.parseInt(text.trim());
         } catch (NumberFormatException e) {
            return null;
         }

         return new Integer(parsed);
      } else {
         return null;
      }
   }

   /**
    * Passes all arguments straight to launch.
    */
   public void handleReady(int mode, boolean resume, boolean debug, boolean offline, boolean force, EmptyHolder holder) {
      this.launch(mode, resume, debug, offline, force, holder);
   }

   /**
    * Takes one of two paths. If a controller exists, it reattaches the canvas, sets the online
    * flag and may refresh the page. Otherwise it shows a splash and builds the MidletController.
    */
   public final void launch(int mode, boolean resume, boolean debug, boolean offline, boolean force,
         EmptyHolder holder) {
	   // Created lazily. restart nulls it, so each restart gets a new EventLogger.
	   if( this.logger == null ){
	     this.logger = new EventLogger();
	   }
	   logger.onUpdate();
           logger.paused = true;
           logger.connected = true;
           logger.onEvent( null, "startup", 25, 1, 0 );

      Display display = Display.getDisplay(this);
	  // The canvas is reused across calls and recreated only after restart clears it.
	  if(this.canvas==null){
        this.canvas = new MainCanvas();
      }

      this.canvas.setController(this.controller);
      this.controller.showDisplayable(this.canvas);
      this.canvas.setFullScreenMode(true);
      display.setCurrent(this.canvas);
      // Read after the switch to full-screen mode, so Page sees the canvas size in that mode.
      Page.screenHeight = this.canvas.getHeight();
      Page.screenWidth = this.canvas.getWidth();
      if (this.manager != null) {
         // The online flag is set only on this path, as the inverse of debug.
         ConnectionMonitor.online = !debug;
         ResourceLoader loader = this.manager.resourceLoader;
         // Refresh the page only while the debug monitor is the active mobilet
         if (loader.engine.pageManager.currentMobilet == loader.engine.pageManager.mobiletsByName.get("DebugMonitor")) {
            this.manager.getCurrentPage().refresh();
         }
      } else {
         // The splash stays on the canvas while the MidletController is built synchronously below.
         // It is stopped only after construction returns.
         SplashScreen splash = new SplashScreen();
         this.memoryLog[2]=System.currentTimeMillis ()+":SplashScreen Created:Used Memory :"+
         (Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory());
         this.canvas.showScreen(splash);
         splash.attach(this.canvas);
         splash.loadConfig();
         this.memoryLog[3]=System.currentTimeMillis ()+":Starting MobiletMgr:Used Memory :"+
         (Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory());
         if(this.helper == null){
            this.helper = new StartupHelper();
         }
         // loadConfig returns the cached settings here, because startApp or restart has already
         // loaded them.
         this.manager = new MidletController(this.controller, this.loadConfig(), mode, resume, debug, offline, force,this.startTime,this.storage,this.logger);
         // The new controller is given to MidletManager as its logger, and a back reference to
         // this MIDlet is set, before startup is marked as finished.
         this.controller.setLogger(this.manager);
         this.manager.midlet=this;
         this.canvas.setController(this.controller);
         // From now on startApp only resumes the timer.
         this.started = true;
         splash.stopAnimation();
         logger.onEvent(null, "startup", 25, 2, 0);
      }
   }

   // Maps 1/2/3 to the small/medium/large font size values
   private static int mapLayoutFlag(int flag) {
      // Only 1, 2 and 3 are mapped. Every other value gives -1, and callers treat -1 as "keep the
      // current size".
      switch (flag) {
         case 1:
            return 8;
         case 2:
            return 0;
         case 3:
            return 16;
         default:
            return -1;
      }
   }

   /**
    * Shuts down the old controller's connector and worker, then clears the UI and controller
    * references so launch takes its first-time path. Storage, the MidletManager and the config are
    * kept. loadConfig returns the cached settings, since configLoaded is still true.
    */
   public final void restart(String message) {
      this.startTime=System.currentTimeMillis ();
      this.manager.transport.connector.shutdown();
      this.manager.transport.worker.shutdown();

      this.manager = null;
      this.displayable = null;
      this.canvas = null;
      this.helper = null;
      this.logger = null;
      this.loadConfig();
      this.handleReady(-1, false, true, false, false,null);
      AppScreen mobilet;
      // This assumes handleReady has recreated manager. If it has not, manager is null at this
      // point. The alert goes on the page that is shown: the current mobilet's (the StartApp one
      // may have opened another), or while the hold screen waits, the one it returns to.
      if ((mobilet = this.manager.getCurrentPage()) == this.manager.pageManager.holdMobilet &&
            mobilet != null && mobilet.getParent() != null) mobilet = mobilet.getParent();
      // The caller's message is shown only when the compression setting is true, and a null
      // message appears as the text "null". Otherwise a fixed restart notice is shown.
      if (mobilet != null && mobilet.page != null) {
         if (this.manager.settings.compression) {
            mobilet.page.showAlert(message == null ? "null" : message, true, null, 4, null, null);
         } else {
            mobilet.page.showAlert("Error Occurred : Application Restarted", true, null, 4, null, null);
         }
      }

      // After the alert is added, the mobilet's display is updated, but only when the mobilet and
      // its display exist.
      if (mobilet != null && mobilet.context.display != null) {
         mobilet.context.display.update();
      }
   }

   /**
    * Forces a fresh read into the same Settings object. Properties now absent keep their earlier
    * values rather than going back to defaults. A controller that already exists receives the
    * result through applySettings.
    */
   public final void resume() {
      this.configLoaded = false;
      Settings settings = this.loadConfig();
      if (this.manager != null) {
         this.manager.applySettings(settings);
      }
   }
}

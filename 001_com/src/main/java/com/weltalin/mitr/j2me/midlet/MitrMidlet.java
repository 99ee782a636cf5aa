/*
 * Manages the MIDlet life cycle and builds the application's startup configuration. The first
 * startApp creates the user store and the settings manager, then merges application properties and
 * settings into one cached Config. It then starts the engine through the onEngineStart hook, which
 * shows the canvas and a splash screen while MobiletManager2 is built. Later startApp calls only
 * resume and refresh the screen manager. The fields started, engine, settings, userStore and
 * appConfig are shared across these paths, and configLoaded makes loadConfig parse only once until
 * reloadConfig clears it. restartWithError stops the engine and rebuilds it through the same
 * startup path.
 */
package com.weltalin.mitr.j2me.midlet;

import com.weltalin.mitr.config.DefaultConfig;
import com.weltalin.mitr.display.Font2;
import com.weltalin.mitr.display.MainCanvas;
import com.weltalin.mitr.display.MidletManager;
import com.weltalin.mitr.display.RenderOptions;
import com.weltalin.mitr.j2me.cache.Callback;
import com.weltalin.mitr.j2me.cache.Config;
import com.weltalin.mitr.j2me.cache.ContextHolder;
import com.weltalin.mitr.j2me.cache.MobiletManager;
import com.weltalin.mitr.j2me.cache.MobiletManager2;
import com.weltalin.mitr.j2me.cache.ResourceManager;
import com.weltalin.mitr.j2me.cache.Screen;
import com.weltalin.mitr.j2me.cache.SplashScreen;
import com.weltalin.mitr.j2me.grid.ByteTag;
import com.weltalin.mitr.j2me.grid.Canvas2;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;
import com.weltalin.mitr.j2me.cache.data.IntValue;
import com.weltalin.mitr.j2me.cache.data.StringValue;
import com.weltalin.mitr.resource.ResourceLoader;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import unnamed.EventLogger;
import unnamed.LogFlags;
import unnamed.Logger;
import unnamed.NetworkTiming;

/**
 * MitrMidlet Class Implementation
 * This is the starting point of the User Interface logic. It loads the configuration, creates the canvas and
 * starts the engine. It can also restart the application after a major error.
 */
public class MitrMidlet extends MIDlet {
    // Application Parameters
    private boolean started = false;
    /**
     * Null until the first-start branch of startEngine builds it; restartWithError sets it back to
     * null so that startEngine builds a new one.
     */
    private MobiletManager2 engine;
    /**
     * Set at every startApp and restartWithError and passed to the MobiletManager2 constructor.
     */
    private long startTime;
    /**
     * Four memory snapshots: total and used memory at startApp, used memory after the splash is
     * created, and used memory before the engine is built. Slots 2 and 3 are filled only in the
     * first-start branch of startEngine.
     */
    private String memoryLog[];
    private Displayable currentDisplayable = null;
    private MidletManager settings = null;
    private MainCanvas canvas = null;
    private Helper helper = null;
    private Logger profiler = null;
    private ResourceManager userStore = null;
    // cached copy of Config
    private Config appConfig;
    /**
     * While true, loadConfig returns appConfig without reading any property; only reloadConfig
     * sets it back to false.
     */
    private boolean configLoaded;

    /**
     * Allows the Application to be destroyed.
     */
    protected void destroyApp(boolean unconditional) {
        engine.pause();
    }

    /**
     * Allows the Application to be paused.
     */
    protected void pauseApp() {
        // The platform may pause the MIDlet before startEngine has created an engine.
        if (null != engine) {
            engine.screenManager.onPause();
        }
    }

    /**
     * Allows the Application to be Started.
     */

    protected void startApp() {
        this.startTime = System.currentTimeMillis();
        this.memoryLog = new String[4];
        // startApp runs again on resume, so these snapshots are overwritten each time, even when
        // the engine already exists.
        this.memoryLog[0] = System.currentTimeMillis() + ":At Start :Total Memory :" + Runtime.getRuntime().totalMemory();
        this.memoryLog[1] = System.currentTimeMillis() + ":At Start :Used Memory :"
                + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        // started becomes true only at the end of the engine-building branch of startEngine, so a
        // resume after a pause takes the else branch.
        if (!started) {
            if (this.userStore == null) {
                this.userStore = new ResourceManager();
                // The store's primary store becomes the global ResourceLoader source, and it is
                // set before MidletManager is given the same store.
                ResourceLoader.setLoader(this.userStore.primaryStore);
            }
            if (this.settings == null) {
                this.settings = new MidletManager(this, this.userStore);
            }
            // Must run before onEngineStart: it fills appConfig and sets the static Font2,
            // NetworkTiming and Widget values used while the engine is built.
            loadConfig();
            onEngineStart(-1, false, true, false, false, null);
        } else {
            // Forces a first paint so the screens draw themselves again after the pause.
            Screen.firstPaint = true;
            if (null != engine) {
                engine.screenManager.resume();
                engine.screenManager.refresh();
            }
        }
    }

    /**
     * Private method that loads the configuration to be used for startup. The first time, this is set to the default configuration.
     *
     * @return Config
     */
    private Config loadConfig() {
        // The same Config object is reused on reload, so any property that is absent keeps the
        // value from the earlier load rather than the default.
        if (appConfig == null) {
            appConfig = new DefaultConfig();
        }
        if (configLoaded) {
            return appConfig;
        }
        String serverUrl, intialScreen;
        // JAD properties override the host and path fields of the default config; the variable
        // intialScreen is reused as a temporary for each lookup.
        if ((serverUrl = getAppProperty("ServerUrl")) != null) {
            appConfig.httpHost = serverUrl;
        }
        if ((intialScreen = getAppProperty("SecureServerUrl")) != null) {
            appConfig.httpsHost = intialScreen;
        }
        if ((intialScreen = getAppProperty("ServerContext")) != null) {
            appConfig.servicePath = intialScreen;
        }
        if ((intialScreen = getAppProperty("MetaUrl")) != null) {
            appConfig.fallbackHttpHost = intialScreen;
        }
        if ((intialScreen = getAppProperty("MetaContext")) != null) {
            appConfig.ipListPath = intialScreen;
        }
        // Bit mask for the stored-data reset check: bit 1 compares the stored JadID and bit 2
        // compares the stored host-and-path string. A missing or non-numeric "upgrade" value keeps
        // 3, which enables both checks; "0" disables both.
        int resetProperties = 3;
        try {
            resetProperties = Integer.parseInt(getAppProperty("upgrade"));
        } catch (Exception e) {
        }
        try {
            // A missing or non-numeric JadID leaves lastErrorCode at its existing value.
            appConfig.lastErrorCode = Integer.parseInt(getAppProperty("JadID"));
        } catch (Exception e) {
        }
        try {
            IntValue oldCode = (IntValue) userStore.load("UserData", "JadID");
            StringValue oldUrl = (StringValue) userStore.load("UserData", "URLCheck");
            // Host and service path are joined with '#' so that a change to either one changes the
            // stored marker.
            String currentUrl = appConfig.httpHost + "#" + appConfig.servicePath;
            // Example: with upgrade=1, stored JadID 5 and JAD JadID 6, the whole primary store is
            // wiped and both markers are saved again. When no marker is stored yet, as on a first
            // run, nothing is wiped and only the missing markers are written. Any storage
            // exception is swallowed so that startup continues.
            if ((((resetProperties & 1) != 0) && (oldCode != null) && (oldCode.getValue() != appConfig.lastErrorCode))
                    || (((resetProperties & 2) != 0) && (oldUrl != null) && (!oldUrl.getValue().equals(currentUrl)))) {
                userStore.primaryStore.clear();
                userStore.save("UserData", "URLCheck", new StringValue(currentUrl));
                userStore.save("UserData", "JadID", new IntValue(appConfig.lastErrorCode));
            } else {
                if (oldUrl == null) {
                    userStore.save("UserData", "URLCheck", new StringValue(currentUrl));
                }
                if (oldCode == null) {
                    userStore.save("UserData", "JadID", new IntValue(appConfig.lastErrorCode));
                }
            }
        } catch (Exception e) {
        }
        String cstr1, cstr2, cstr3, cstr4, cstr5, cstr6, cstr7, cstr8;
        String cstr9, cstr10, cstr11, cstr12, cstr13, cstr14, cstr15, cstr16;
        String cstr17, cstr18, cstr19, cstr20, cstr21, cstr22, cstr23, cstr24;
        String cstr26, cstr29, cstr30, cstr31, cstr32, cstr34, cstr35;
        String cstr36, cstr37, cstr39, cstr40, cstr41, cstr43;
        String cstr44, cstr45, cstr46, cstr47, cstr48, cstr49;
        String cstr54, cstr55, cstr56;
        String cstr60, cstr61, cstr62, cstr70;
        Integer tmp = null;
        // All remaining values come from the settings manager; a null result leaves the matching
        // Config field unchanged.
        cstr1 = settings.getProperty("StorageSize");
        cstr2 = settings.getProperty("RecordSize");
        cstr3 = settings.getProperty("StartApp");
        cstr4 = settings.getProperty("HoldScreen");
        cstr5 = settings.getProperty("Standalone");
        cstr6 = settings.getProperty("Interpret");
        cstr7 = settings.getProperty("BGIT");
        cstr8 = settings.getProperty("pol");
        cstr9 = settings.getProperty("spa");
        cstr10 = settings.getProperty("pls");
        cstr11 = settings.getProperty("ics");
        cstr12 = settings.getProperty("nptc");
        cstr13 = settings.getProperty("kmoae");
        cstr14 = settings.getProperty("mls");
        cstr15 = settings.getProperty("als");
        cstr16 = settings.getProperty("BootMobilet");
        cstr17 = settings.getProperty("Mail");
        cstr60 = settings.getProperty("WorkerSleepTime");
        cstr61 = settings.getProperty("LoggingFlags");
        cstr62 = settings.getProperty("FullLogs");
        cstr18 = settings.getProperty("dts");
        cstr19 = settings.getProperty("otw");
        cstr20 = settings.getProperty("dtp");
        cstr21 = settings.getProperty("cw");
        cstr22 = settings.getProperty("ch");
        cstr23 = settings.getProperty("tsih");
        cstr24 = settings.getProperty("krd");
        cstr26 = settings.getProperty("vsfs");
        String cstr28 = settings.getProperty("sfs");
        cstr29 = settings.getProperty("mfs");
        cstr30 = settings.getProperty("lfs");
        cstr31 = settings.getProperty("vlfs");
        cstr32 = settings.getProperty("MaxConnections");
        cstr34 = settings.getProperty("mrt");
        cstr35 = settings.getProperty("mrc");
        cstr36 = settings.getProperty("timeout");
        cstr37 = settings.getProperty("usr");
        cstr39 = settings.getProperty("mfw");
        cstr40 = settings.getProperty("mfh");
        cstr41 = settings.getProperty("wtp");
        cstr46 = settings.getProperty("ct");
        appConfig.proxy = settings.getProperty("proxy");
        appConfig.logUrl = settings.getProperty("LogURL");
        cstr43 = settings.getProperty("mth");
        cstr44 = settings.getProperty("mtw");
        cstr45 = settings.getProperty("pth");
        cstr47 = settings.getProperty("ptw");
        cstr48 = settings.getProperty("piw");
        cstr49 = settings.getProperty("pih");
        cstr55 = settings.getProperty("lm");
        cstr56 = settings.getProperty("dfm");
        cstr54 = settings.getProperty("tcp");
        cstr70 = settings.getProperty("soe");
        // parseIntOrNull trims the value, so " 80 " is accepted, while absent, blank or
        // non-numeric values skip the assignment.
        if ((tmp = parseIntOrNull(cstr46)) != null) {
            appConfig.port = tmp.intValue();
        }
        appConfig.sessionToken = cstr54;
        // Exact string match: "1" enables the flag, but " 1" does not, unlike the flags read
        // through parseIntOrNull.
        if ("1".equals(cstr10)) {
            appConfig.verbose = true;
        }
        if ("1".equals(cstr70)) {
            appConfig.ready = true;
        }
        if (null != cstr62 && cstr62.equals("1")) {
            appConfig.keepAlive = true;
        }
        if ((tmp = parseIntOrNull(cstr60)) != null) {
            appConfig.maxBufferSize = tmp.intValue();
        }
        // LoggingFlags holds one character per flag. Example with four flags and "101": values are
        // [1,0,1,0]. Positions beyond the string count as 0, and characters beyond the flag count
        // are ignored.
        if (cstr61 != null) {
            int length = cstr61.trim().length();
            try {
                // one flag per character, '1' switches the flag on
                int[] values = new int[LogFlags.flags.length];
                for (int i = 0; i < values.length; i++) {
                    if (i >= length || cstr61.charAt(i) != '1') {
                        values[i] = 0;
                    } else {
                        values[i] = 1;
                    }
                }
                appConfig.retryIntervals = values;
            } catch (ArrayIndexOutOfBoundsException aiobe) {
            }
        }
        // The StartApp value also names the first mobilet, and restartWithError later uses it to
        // find the start screen.
        if (cstr3 != null) {
            appConfig.userName = cstr3;
            MobiletManager.firstMobiletName = appConfig.userName;
        }
        if (cstr4 != null) {
            appConfig.token = cstr4;
        }
        if ((tmp = parseIntOrNull(cstr41)) != null) {
            appConfig.retryDelay = tmp.intValue();
        }
        if ((tmp = parseIntOrNull(cstr5)) != null) {
            boolean standalone = tmp.intValue() == 1;
        }
        if ((tmp = parseIntOrNull(cstr6)) != null) {
            appConfig.enabled = tmp.intValue() == 1;
        }

        if ((tmp = parseIntOrNull(cstr17)) != null) {
            boolean mailEnabled = tmp.intValue() == 1;
        }
        if ((tmp = parseIntOrNull(cstr14)) != null) {
            appConfig.loggingEnabled = tmp.intValue() == 1;
        }
        if ((tmp = parseIntOrNull(cstr15)) != null) {
            appConfig.useSsl = tmp.intValue() == 1;
        }
        // Only the exact lowercase string "false" turns idle tasks off; any other value keeps the
        // current setting.
        if (cstr7 != null && cstr7.compareTo("false") == 0) {
            appConfig.idleTasksEnabled = false;
        }
        if ((tmp = parseIntOrNull(cstr8)) != null) {
            appConfig.maxRetries = tmp.intValue();
        }
        if ((tmp = parseIntOrNull(cstr9)) != null) {
            appConfig.autoUpdate = tmp.intValue() == 1;
        }
        if ((tmp = parseIntOrNull(cstr1)) != null) {
            appConfig.connectTimeout = tmp.intValue();
        }
        if ((tmp = parseIntOrNull(cstr2)) != null) {
            appConfig.readTimeout = tmp.intValue();
        }
        if ((tmp = parseIntOrNull(cstr11)) != null) {
            appConfig.defaultPriority = tmp.intValue();
        }
        if ((tmp = parseIntOrNull(cstr12)) != null) {
            appConfig.threadPriority = tmp.intValue();
        }
        if ((tmp = parseIntOrNull(cstr13)) != null) {
            int unusedDummyThreadId = tmp.intValue();
        }
        if ((tmp = parseIntOrNull(cstr18)) != null) {
            appConfig.offlineMode = tmp.intValue() == 1;
        }
        if ((tmp = parseIntOrNull(cstr39)) != null) {
            int unusedDummyMaxImageWidth = tmp.intValue();
        }
        if ((tmp = parseIntOrNull(cstr40)) != null) {
            int unusedDummyMaxImageHeight = tmp.intValue();
        }
        if ((tmp = parseIntOrNull(cstr43)) != null) {
            int unusedDummyThumbHeight = tmp.intValue();
        }
        if ((tmp = parseIntOrNull(cstr44)) != null) {
            int unusedDummyThumbWidth = tmp.intValue();
        }
        if ((tmp = parseIntOrNull(cstr45)) != null) {
            int unusedDummyPreviewHeight = tmp.intValue();
        }
        if ((tmp = parseIntOrNull(cstr47)) != null) {
            int unusedDummyPreviewWidth = tmp.intValue();
        }
        if ((tmp = parseIntOrNull(cstr49)) != null) {
            int unusedDummyPartialImagePh = tmp.intValue();
        }
        if ((tmp = parseIntOrNull(cstr48)) != null) {
            int unusedDummyPartialImagePhW = tmp.intValue();
        }
        // Only the exact lowercase string "true" enables the proxy; any other value leaves the
        // current setting.
        if ((cstr19 != null) && (cstr19.compareTo("true") == 0)) {
            appConfig.useProxy = true;
        }
        if ((tmp = parseIntOrNull(cstr20)) != null) {
            appConfig.cacheResponses = tmp.intValue() == 1;
        }
        if ((tmp = parseIntOrNull(cstr23)) != null) {
            appConfig.maxQueueSize = tmp.intValue();
        }
        // NetworkTiming values are static, so they apply to every connection, including those of
        // an engine built later.
        if ((tmp = parseIntOrNull(cstr32)) != null) {
            NetworkTiming.setMaxConnections(tmp.intValue());
        }
        Integer incr = parseIntOrNull(cstr34);
        Integer maxWait = parseIntOrNull(cstr35);
        // The retry policy is applied only when both mrt and mrc parse; if only one of them is
        // given, nothing is changed.
        if (incr != null && maxWait != null) {
            NetworkTiming.setRetryPolicy(incr.intValue(), maxWait.intValue());
        }
        if ((tmp = parseIntOrNull(cstr36)) != null) {
            NetworkTiming.setTimeout(tmp.intValue());
        }
        if (((tmp = parseIntOrNull(cstr37)) != null) && (tmp.intValue() == 1)) {
            appConfig.initialized = true;
        }
        if (cstr16 != null) {
            appConfig.deviceId = cstr16;
        }
        int unusedDummySmallFlags = 0;
        int unusedDummyLargeFlags = 0;
        if ((tmp = parseIntOrNull(cstr26)) != null) {
            unusedDummySmallFlags |= mapStyleFlags(tmp.intValue());
        }
        // sfs values 1, 2 and 3 map to the small, medium and large platform font sizes. Zero,
        // negative numbers and values above 3 leave Font2.baseSize unchanged. Example: sfs=2 sets
        // Font.SIZE_MEDIUM.
        if ((tmp = parseIntOrNull(cstr28)) != null) {
            tmp = parseIntOrNull(cstr28);
            int n = tmp.intValue();
            if (n > 0) {
                n = mapStyleFlags(n);
                if (n != -1) {
                    Font2.baseSize = (n);
                }
            }
        }
        // Same mapping as sfs, applied to Font2.mediumSize.
        if ((tmp = parseIntOrNull(cstr29)) != null) {
            tmp = parseIntOrNull(cstr29);
            int n = tmp.intValue();
            if (n > 0) {
                n = mapStyleFlags(n);
                if (n != -1) {
                    Font2.mediumSize = (n);
                }
            }
        }
        if ((tmp = parseIntOrNull(cstr30)) != null) {
            unusedDummyLargeFlags |= mapStyleFlags(tmp.intValue());
        }
        if ((tmp = parseIntOrNull(cstr31)) != null) {
            unusedDummyLargeFlags |= mapStyleFlags(tmp.intValue());
        }
        int unusedDummySmallFontSize = -1;
        if ((tmp = parseIntOrNull(settings.getProperty("SmallFontSize"))) != null) {
            unusedDummySmallFontSize = tmp.intValue();
        }
        int unusedDummyMediumFontSize = -1;
        if ((tmp = parseIntOrNull(settings.getProperty("MediumFontSize"))) != null) {
            unusedDummyMediumFontSize = tmp.intValue();
        }
        int unusedDummyLargeFontSize = -1;
        if ((tmp = parseIntOrNull(settings.getProperty("LargeFontSize"))) != null) {
            unusedDummyLargeFontSize = tmp.intValue();
        }
        // Case-sensitive match: FULL gives 1, DISABLE gives 0 and PARTIAL gives 2; any other text
        // keeps the existing batchCount.
        if (cstr56 != null) {
            if (cstr56.compareTo("FULL") == 0) {
                appConfig.batchCount = 1;
            } else if (cstr56.compareTo("DISABLE") == 0) {
                appConfig.batchCount = 0;
            } else if (cstr56.compareTo("PARTIAL") == 0) {
                appConfig.batchCount = 2;
            }
        }
        // The default widget style is reset on every real parse, including a reload.
        Widget.defaultStyle = new ByteTag((byte) 0);
        // Width and height stay -1 when ch or cw is absent or not numeric, and are passed on as -1
        // in that case.
        int cw = -1, ch = -1;
        if ((tmp = parseIntOrNull(cstr21)) != null) {
            cw = tmp.intValue();
        }
        if ((tmp = parseIntOrNull(cstr22)) != null) {
            ch = tmp.intValue();
        }
        settings.setOverrideSize(cw, ch);

        // Runs on every real parse, so a reload with lm=1 calls flipOrientation again.
        if ("1".equals(cstr55)) {
            settings.flipOrientation();
        }
        // Only a positive krd value replaces maxEvents; zero and negative values are ignored.
        if ((tmp = parseIntOrNull(cstr24)) != null) {
            int n = tmp.intValue();
            if (n > 0) {
                appConfig.maxEvents = n;
            }
        }
        if (appConfig.userName != null && appConfig.userName.length() > 0) {
            MobiletManager.firstMobiletName = appConfig.userName;
        }
        // Set only after every step has run, so the next call returns the cached object.
        configLoaded = true;
        return appConfig;
    }

    /**
     * Returns null for null, blank or non-numeric input; otherwise it returns the trimmed value as
     * an Integer. Example: " 42 " gives 42, "4x" gives null.
     */
    private static Integer parseIntOrNull(String stringValue) {
        if (stringValue != null && stringValue.trim().length() != 0) {
            try {
                return new Integer(Integer.parseInt(stringValue.trim()));
            } catch (NumberFormatException nfe) {
            }
        }
        return null;
    }

    /**
     * Hook that allows sub-classes to perform additional actions when the Midlet starts
     */
    public void onEngineStart(int firstScreenParam, boolean token,
            boolean sessionLessScreen, boolean isLogin, boolean synchroniseSession, Callback errorcode) {
        // startApp and restartWithError both call this with (-1, false, true, false, false, null).
        // An override that does not reach startEngine leaves engine null.
        startEngine(firstScreenParam, token, sessionLessScreen, isLogin, synchroniseSession, errorcode);
    }

    /**
     * Starts the engine with the given parameters. When the engine is already running, only the display is set up again.
     */
    public final void startEngine(int firstScreenParam, boolean token,
            boolean sessionLessScreen, boolean isLogin, boolean synchroniseSession, Callback ex) {
        // The profiler is kept across calls and is recreated only after restartWithError clears
        // it. Phase 1 of "startup" is logged here, and phase 2 is logged only once an engine has
        // been built.
        if (profiler == null) {
            profiler = new EventLogger();
        }
        profiler.init();
        profiler.enabled = true;
        profiler.verbose = true;
        profiler.log(null, "startup", 25, 1, 0);

        // Instantiate the display common objects here on program start up
        Display display = Display.getDisplay(this);
        // The canvas is reused unless restartWithError has cleared it.
        if (canvas == null) {
            canvas = new MainCanvas();
        }
        canvas.setSettings(settings);
        settings.showDisplayable(canvas);
        canvas.setFullScreenMode(true);
        display.setCurrent(canvas);
        // The static Canvas2 size is read after full-screen mode is turned on, so it holds the
        // full-screen dimensions.
        Canvas2.height = canvas.getHeight();
        Canvas2.width = canvas.getWidth();
        // With an engine already running, only the session requirement is updated, and the session
        // is checked when the current component is the "DebugMonitor" screen.
        if (engine != null) {
            RenderOptions.sessionRequired = !sessionLessScreen;
            ContextHolder holder = engine.keyHandler;
            if (holder.manager.components.current == holder.manager.components.screens.get("DebugMonitor")) {
                engine.getActiveComponent().checkSession();
            }

        } else {
            SplashScreen screen = new SplashScreen();
            this.memoryLog[2] = System.currentTimeMillis() + ":SplashScreen Created:Used Memory :" + (Runtime.getRuntime().totalMemory() - Runtime
                    .getRuntime().freeMemory());
            // The splash is attached and started before the MobiletManager2 constructor runs, so
            // it is on screen during engine creation; it is finished afterwards.
            canvas.showSplash(screen);
            screen.start();
            screen.attach(canvas);
            this.memoryLog[3] = System.currentTimeMillis() + ":Starting MobiletMgr:Used Memory :" + (Runtime.getRuntime().totalMemory() - Runtime
                    .getRuntime().freeMemory());
            if (helper == null) {
                helper = new Helper();
            }
            // loadConfig returns the cached Config here because startApp or restartWithError has
            // already loaded it.
            engine = new MobiletManager2(settings, loadConfig(), firstScreenParam, token, sessionLessScreen, isLogin,
                    synchroniseSession, startTime, userStore, profiler);
            // The engine is handed to the settings manager through setLogger once it exists.
            settings.setLogger(engine);

            engine.midlet = this;
            canvas.setSettings(settings);
            // From here on, startApp treats any further call as a resume.
            started = true;
            screen.finish();
            profiler.log(null, "startup", 25, 2, 0);
        }
    }

    // maps a configured size (1, 2, 3) to the matching font size
    private static int mapStyleFlags(int standaloneValue) {
        switch (standaloneValue) {
            case 1:
                return Font.SIZE_SMALL;
            case 2:
                return Font.SIZE_MEDIUM;
            case 3:
                return Font.SIZE_LARGE;
            default:
                return -1;
        }
    }

    /**
     * Restart Method : This method is used to restart the Midlet after a major exception. It resets the main
     * variables, starts the app again and shows the error on the start screen.
     */
    public final void restartWithError(String errorMsg) {
        // The new start time goes to the MobiletManager2 constructor that onEngineStart builds.
        this.startTime = System.currentTimeMillis();
        // The old engine's worker and network are stopped before its reference is dropped.
        engine.dispatcher.worker.stop();
        engine.dispatcher.network.shutdown();
        // Clearing engine makes startEngine take its building branch, and clearing canvas forces a
        // new MainCanvas. settings, userStore and appConfig are kept, and started stays true.
        engine = null;
        currentDisplayable = null;
        canvas = null;
        helper = null;
        profiler = null;
        // configLoaded is still true, so this returns the cached Config without reading any
        // property.
        loadConfig();
        onEngineStart(-1, false, true, false, false, null);

        // The start screen is looked up in the new engine by the StartApp name held in userName.
        Screen errScreen = (Screen) engine.components.screens.get(loadConfig().userName);
        if (errScreen != null && errScreen.canvas != null) {
            // With autoUpdate (from spa) set, the raw error text is shown, and a null message is
            // shown as "null"; otherwise a generic restart notice appears.
            if (engine.config.autoUpdate) {
                errScreen.canvas.showMessage(errorMsg == null ? "null" : errorMsg, true, null, 4, null, null);
            } else {
                errScreen.canvas
                        .showMessage("Error Occurred : Application Restarted", true, null, 4, null, null);
            }
        }
        // The start screen's host JAD properties are reloaded after the restart.
        if (errScreen != null && errScreen.host.jadProperties != null) {
            errScreen.host.jadProperties.reload();
        }
    }

    /**
     * Clears the cache so that loadConfig parses every property again into the same Config object.
     * This also reruns the stored-data reset check, which can wipe the primary store.
     */
    public final void reloadConfig() {
        configLoaded = false;
        Config newConfig = loadConfig();
        // Before an engine exists, only the Config is updated; a running engine receives the new
        // values through applySettings.
        if (null != engine) {
            engine.applySettings(newConfig);
        }
    }
}

/*
 * Starts and runs the desktop application. main merges the command-line arguments and any system
 * properties whose keys begin with "--" into Configuration, then sets up logging, resources and
 * the platform identity. It then either hands its request to an instance that is already running
 * and exits, or starts a worker thread that runs run(). run() installs the macOS desktop handlers,
 * builds a proxy and a primary PeigLocalVars over the same data directory, picks the GUI and calls
 * startUi, which starts JavaFX, takes the application lock, switches the store on and marks the
 * app loaded. All of this state is static and shared by the main, worker, JavaFX, desktop-event
 * and shutdown-hook threads.
 */
package com.dralenia.Gui;

import com.dralenia.Gui.impl.webgui.FxApp;
import com.dralenia.Gui.impl.webgui.WebGuiPC;
import com.dralenia.adapter.M2MAdapter;
import com.dralenia.adapter.UriAdapter;
import com.dralenia.common.log.ExceptionListener;
import com.dralenia.common.log.Log;
import com.dralenia.eawt.ApplicationEvent;
import com.dralenia.eawt.ApplicationListener;
import com.dralenia.eawt.DefaultApplication;
import com.dralenia.env.Color;
import com.dralenia.env.DeviceIdentification;
import com.dralenia.env.PEIG_buildParams;
import com.dralenia.env.PEIG_buildParams_impl_00;
import com.dralenia.env.PeigCoreR5ConvertorCN1;
import com.dralenia.env.PeigCoreR5Convertor_ref;
import com.dralenia.env.PeigCoreSystemIO;
import com.dralenia.env.PeigCryptoServices;
import com.dralenia.env.PeigStoreDiscPC;
import com.dralenia.env.PeigSystemIO;
import com.dralenia.env.WebGuiBase;
import com.dralenia.peig.common.log.ExceptionListenerImpl;
import com.dralenia.peig.common.log.LogImpl;
import com.dralenia.peig.communication.LoginProcessorPC;
import com.dralenia.peig.communication.PeigSender;
import com.dralenia.peig.communication.R5SenderPC;
import com.dralenia.peig.env.ClazzInit;
import com.dralenia.peig.env.PeigVersion;
import com.dralenia.peig.tools.DiskUtils;
import com.dralenia.peig.tools.PeigGlobalSettings;
import com.dralenia.peig.tools.PeigSettings;
import com.dralenia.peig.tools.PrefsPC;
import com.dralenia.peig_core.PeigCore;
import com.dralenia.peig_core.PeigCoreResult;
import com.dralenia.peig_core.enums.PeigInputType;
import com.dralenia.pp.PP;
import com.dralenia.security.provider.crypto.CryptoProvider;
import com.dralenia.tools.CommonSystem;
import com.dralenia.util.CoreUtils;
import com.dralenia.util.res.LangTables;
import com.dralenia.util.res.PeigRes;
import com.dralenia.util.serial.Serializer;
import com.apple.eawt.Application;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.AppForegroundEvent;
import java.awt.desktop.AppForegroundListener;
import java.awt.desktop.AppHiddenEvent;
import java.awt.desktop.AppHiddenListener;
import java.awt.desktop.AppReopenedEvent;
import java.awt.desktop.AppReopenedListener;
import java.awt.desktop.OpenURIEvent;
import java.awt.desktop.OpenURIHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.desktop.SystemSleepEvent;
import java.awt.desktop.SystemSleepListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.Provider;
import java.security.Security;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;

import javafx.application.Platform;
import javafx.stage.Stage;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * main creates one instance and runs it on its own thread; the inner handler classes reach the
 * shared static state through this enclosing class.
 */
public class PeigApplication implements Runnable, CallbackHandler {

    private static final String TAG = PeigApplication.class.getSimpleName();

    public static String buildVariant = null;

    /**
     * When true, main identifies the device with setTsWindows before any operating-system check;
     * the static block below sets it to false.
     */
    private static boolean tsVariant = false;

    static {
        buildVariant = "dev";
        tsVariant = false;
    }

    static int windowNumber = 0;

    public static final String SETTING_LANGUAGE = "language";

    public static final String SETTINGS_IDENTIFICATION = "identification";

    private static final String CONNECT = "connect";

    private static final String MSG_SWITCH_FAILED = "SwitchOn failed. ";

    /**
     * Read by startUi: when false, the application lock is not tried at all and a second process
     * sharing the data directory is not refused.
     */
    protected static boolean tryLock = true;

    /**
     * Decides whether a lock held by another process (a tryLock result of -1) ends this process
     * after the error dialog or only shows the dialog.
     */
    protected static boolean exitVM = true;

    /**
     * Accessed only through the synchronized isLoaded and setLoaded; startUi sets it after
     * activatePeig has tried to switch the store on.
     */
    protected static boolean objectLoaded = false;

    /**
     * Set only by _CheckMacPlatform, so it stays false on every other platform.
     */
    private static boolean sandBoxMac;

    private static final LogImpl log;

    static {
        // This block installs LogImpl first, so the Log calls in the later static blocks and in
        // main already reach it.
        log = new LogImpl();
        Log.setImpl(log);
        try {
            // Class.forName also runs ClazzInit's static initialisers here; if the class cannot be
            // found, the process exits with -4 before main runs.
            Class.forName(ClazzInit.class.getName());
        } catch (ClassNotFoundException ex) {
            Log.v(PeigApplication.class.getSimpleName(), "", ex);
            com.dralenia.peig.tools.System.exit(-4);
        }
        ExceptionListener.setImpl(new ExceptionListenerImpl());
    }

    private static LangTables langTables;

    public static LangTables getLangTables() {
        return langTables;
    }

    private static PeigRes peigRes;

    private static PrefsPC prefs = null;

    public static final String RESOURCE_NAME = "com.dralenia.Gui.PeigResources";

    private static PeigApplication instance;

    private static Configuration configuration;

    /**
     * peigProxy is loaded by prepareProxyPeig before the primary exists. peigVar is the primary,
     * which startUi locks and activatePeig switches on; preHandleShutdownHook sets it back to
     * null, and after that activatePeig and deactivatePeig do nothing.
     */
    protected static PeigLocalVars peigProxy,
            peigVar;

    /**
     * Gate for the shutdown hook. Only activatePeig sets it to true, after the store is on. It is
     * cleared before deliberate exits (failed build params, vanished root directory) so that those
     * exits skip the store switch-off.
     */
    private static Boolean shutdownHook = false;

    /**
     * The hook runs handleShutdownHook only when main has created the instance and shutdownHook is
     * true; main registers it only after verifyParams passes.
     */
    private static final Thread hook;

    private static long startTimestamp;

    private static Thread selfThread;

    /**
     * Auth URIs waiting for startUi. push and pop make this last in, first out, and each startUi
     * call handles at most one entry.
     */
    private static LinkedList<String> requestedUriStack;

    private static Provider SecurityProvider;

    private static Provider RandomSecurityProvider;

    static {
        // A base GUI exists from class load, so prepareProxyPeig can give it persistence before
        // run chooses the real implementation.
        webGui = new WebGuiBase();
        hook = new Thread() {
            @Override
            public void run() {
                if (instance != null && shutdownHook) {
                    instance.handleShutdownHook();
                }
            }
        };

        // The Bouncy Castle provider is loaded by class name. If the class is missing or cannot be
        // instantiated, only a log entry is written and PeigCryptoServices is not given either
        // provider.
        try {
            Class providerClass = null;
            providerClass = Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider");
            SecurityProvider = (Provider) providerClass.newInstance();
            Security.addProvider(SecurityProvider);
            RandomSecurityProvider = new CryptoProvider();
            PeigCryptoServices.securityProvider = SecurityProvider;
            PeigCryptoServices.secureRandomProvider = RandomSecurityProvider;
        } catch (ClassNotFoundException e) {
            Log.v(TAG, "", e);
        } catch (InstantiationException e) {
            Log.v(TAG, "", e);
        } catch (IllegalAccessException e) {
            Log.v(TAG, "", e);
        }
    }

    /**
     * Control reaches the worker thread only after configuration, logging, language tables,
     * platform identity and the core IO are set. Many early exits use distinct status codes: 0
     * after forwarding to a running instance, and -1 when the required parameters are missing.
     */
    public static void main(String[] args) {
        startTimestamp = System.currentTimeMillis();
        configuration = Configuration.getInstance();
        // Arguments are applied in order. One that Configuration rejects is logged and skipped,
        // and the rest are still applied.
        for (int i = 0; i < args.length; i++) {
            try {
                configuration.processParameter(args[i]);
            } catch (Exception ex) {
                Log.d(TAG, "", ex);
            }
        }
        Properties props = System.getProperties();
        // Properties are fed as "key=value" after the arguments, so -D--x=y arrives as "--x=y".
        for (Object key : props.keySet()) {
            String sKey = key.toString();
            if (sKey.startsWith("--")) {
                try {
                    configuration.processParameter(sKey + "=" + props.getProperty(sKey));
                } catch (Exception ex) {
                    Log.d(TAG, "", ex);
                }
            }
        }

        LogImpl.setConsoleLog(configuration.isStdout());

        if (configuration.getLogDir() != null) {
            LogImpl.setPath(configuration.getLogDir());
        }
        LogImpl.setLogging(configuration.getDebug() != null && configuration.getDebug().equalsIgnoreCase("YES"));

        configuration.setDebug("YES");
        LogImpl.setLogging(true);
        Log.setDebug(configuration.getDebug().equals("YES"));
        Log.setVerbose(configuration.getDebug().equals("YES"));
        Log.setInfo(configuration.getDebug().equals("YES"));
        Log.setError(configuration.getDebug().equals("YES"));
        Log.setWarning(configuration.getDebug().equals("YES"));

        // With no log directory configured, the data directory is used both in Configuration and
        // for LogImpl, and the browser log below goes there too.
        if (configuration.getLogDir() == null) {
            configuration.setLogDir(configuration.getDataDir());
            LogImpl.setPath(configuration.getDataDir());
        }

        String logDir = configuration.getLogDir();
        if (logDir == null) {
            logDir = configuration.getDataDir();
        }
        System.setProperty("jxbrowser.logging.level", "ALL");
        System.setProperty("jxbrowser.logging.file", logDir + "/jxbrowser.log");

        // The language tables must be loaded before the worker thread calls getPeigRes, which
        // builds PeigRes from them on first use.
        InputStream stream = PeigLocalVars.class.getResourceAsStream("/res.dat");
        String resData = DiskUtils.readTextStream(stream);
        langTables = LangTables.load(resData);

        // The Mac properties and look and feel are set here, before any window or toolkit use on
        // the worker thread.
        _CheckMacPlatform();

        _LoadManifestVersion();

        if (isTsVariant()) {
            DeviceIdentification.setTsWindows();
        } else if (CommonSystem.isWindows()) {
            DeviceIdentification.setWindows();
        } else if (CommonSystem.isMac()) {
            DeviceIdentification.setMac();
        } else if (CommonSystem.isUnix()) {
            DeviceIdentification.setUnix();
        }
        DeviceIdentification.setBuildVersion(PeigVersion.getBuildVersion());
        DeviceIdentification.setBuildNumber(PeigVersion.getBuildNumber());

        Log.i(TAG, "Platform: Windows " + CommonSystem.isWindows() + ", Unix " + CommonSystem.isUnix() + ", Mac " + CommonSystem.isMac() + ", Solaris " + CommonSystem.isSolaris() + ", Build Variant " + buildVariant);
        Log.i(TAG, "Java version: " + System.getProperty("java.version"));
        Log.i(TAG, "PEIG version: " + PeigVersion.getBuildVersion() + ", build number: " + PeigVersion.getBuildNumber());

        Log.i(TAG, "Config parameters " + configuration.toString());
        Log.i(TAG, "SYSTEM PROPERTIES : " + System.getProperties());

        // With inter-process services on, a listener that is not free means another instance is
        // running. This one forwards its URI (printing the master's reply to stdout) or its
        // configuration, then exits with 0. If the probe itself throws, this instance treats
        // itself as the first. A failure while forwarding is only logged, and start-up continues.
        if (configuration.isPeigServices()) {
            Log.d(TAG, "Detect liiistener");
            boolean isFirst;
            try {
                isFirst = PeigServices.isListenerFree();
                Log.d(TAG, "Is liiistener free: " + isFirst);
            } catch (Throwable ex) {
                Log.d(TAG, "Liiistener free, this is first PEIG. " + ex.getMessage());
                isFirst = true;
            }

            try {
                if (!isFirst) {
                    if (configuration.getUri() != null) {
                        String result = PeigServices.sendUriMessageToMasterPEIGAndWait(configuration);
                        LogImpl.writeStdOut(result);
                    } else {
                        PeigServices.sendMessageToMasterPEIG(configuration);
                    }
                    com.dralenia.peig.tools.System.exit(0);
                }
            } catch (Throwable th) {
                Log.e(TAG, th);
            }
        }

        // The core IO and convertor are installed before the worker thread starts, so the core
        // code it runs finds them.
        PeigCoreSystemIO.setInstance(new PeigSystemIO());
        PeigCoreR5Convertor_ref.instance = new PeigCoreR5ConvertorCN1();

        requestedUriStack = new LinkedList<String>();
        Log.i(TAG, "Start time [ms] " + (System.currentTimeMillis() - startTimestamp));
        // The binding's keys and convertor are ready before the worker thread can take a request.
        PP.getInstance();
        instance = new PeigApplication();
        selfThread = new Thread(instance);
        selfThread.start();

        // Registering the hook from a separate thread keeps a failure there from affecting main;
        // without the required parameters the process exits with -1 while the worker thread is
        // already running.
        if (configuration.verifyParams()) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        Runtime.getRuntime().addShutdownHook(hook);
                    } catch (Exception e) {
                        Log.v(TAG, "", e);
                    }
                }
            };
            t.start();
        } else {
            Log.d(TAG, "No required parameters.");
            com.dralenia.peig.tools.System.exit(-1);
        }
    }

    /**
     * Runs on the worker thread that main starts. The order matters: the proxy store is loaded,
     * then the GUI is chosen, then the primary is prepared, and startUi needs peigVar for the lock
     * and for activation.
     */
    @Override
    public void run() {
        // macOS only: the About, Quit and Open URI handlers and the app event listeners are
        // registered with AWT Desktop.
        if (CommonSystem.isMac()) {
            Desktop.getDesktop().setAboutHandler(new AppAboutHandler());
            Desktop.getDesktop().setQuitHandler(new AppQuitHandler());
            Desktop.getDesktop().setOpenURIHandler(new AppOpenURIHandler());
            Desktop.getDesktop().addAppEventListener(new AppHiddenListenerExt());
            Desktop.getDesktop().addAppEventListener(new AppReopenedListenerExt());
            Desktop.getDesktop().addAppEventListener(new AppForegroundListenerExt());
            Desktop.getDesktop().addAppEventListener(new SystemSleepListenerExt());
        }

        if (configuration.getLogDir() != null) {
            LogImpl.setPath(configuration.getLogDir());
        }

        PeigApplicationUSB.invokeDriveDetector();

        prepareProxyPeig();

        Log.d(TAG, "Init WebGUI");
        // Only "WEBGUI" selects WebGuiPC, which gets the resource strings; any other value keeps a
        // plain WebGuiBase, and getWebGuiPC then returns null.
        if (getConfiguration().getGui().equals("WEBGUI")) {
            webGui = new WebGuiPC();
            webGui.setPeigRes(getPeigRes());
        } else {
            webGui = new WebGuiBase();
        }

        // A URI passed at start is processed by M2MAdapter before the primary is prepared and the
        // UI starts.
        if (configuration.getUri() != null) {
            com.dralenia.adapter.M2MAdapter.main(new String[0]);
        }

        preparePeig();

        // A hidden start builds the window without showing it (FxApp); a later start shows it.
        startUi();

        // The inter-process listener starts only when this instance was not launched for a URI, so
        // a one-shot URI run never becomes the master.
        if (configuration.getUri() == null && configuration.isPeigServices()) {
            try {
                PeigServices.startLInterprocessListener();
            } catch (Throwable th) {
                Log.e(TAG, th);
            }
        }
    }

    /**
     * Only records the flag that hideLoading checks; a second hideLoading call returns at once.
     */
    public static void showLoading() {
        Log.d(TAG, "Show loading");
        showingLoading = true;
    }

    public static void hideLoading() {
        if (!showingLoading) {
            return;
        }
        Log.d(TAG, "Hide loading");
        showingLoading = false;
    }

    public static PeigApplication getInstance() {
        return instance;
    }

    private static PeigStoreDiscPC disc = null;

    public static synchronized boolean isLoaded() {
        return objectLoaded;
    }

    public static synchronized void setLoaded(boolean param) {
        Log.i(TAG, "Loaded: " + param);
        objectLoaded = param;
    }

    public static synchronized void setLock(boolean param) {
        tryLock = param;
    }

    /**
     * URIs containing "&type=web" or "&web=1" go to invokeHandleAuthRequest. Any other URI is
     * stored in Configuration and handled by M2MAdapter.main, which reads it from there.
     */
    public final class OpenUriAppleEventHandlerImpl implements DefaultApplication.OpenUriAppleEventHandler {

        @Override
        public void handleURI(URI uri) {
            Log.v(TAG, "Handle OpenURI event with " + uri);
            if (uri.toString().contains("&type=web") || uri.toString().contains("&web=1")) {
                invokeHandleAuthRequest(uri.toString());
            } else {
                Configuration.getInstance().setUri(uri.toString());
                com.dralenia.adapter.M2MAdapter.main(new String[0]);
            }
        }
    }

    public final class MyApplicationListener implements ApplicationListener {

        private void handle(ApplicationEvent e, String msg) {
            Log.v(TAG, "Handle application listener " + msg);
            e.setHandled(true);
        }

        @Override
        public void handleAbout(ApplicationEvent e) {
            handle(e, "aboutAction");
            PeigApplication.invokeStartPrimaryRemote();
            Thread t = new Thread() {
                @Override
                public void run() {

                }
            };
            t.start();
        }

        @Override
        public void handleOpenApplication(ApplicationEvent e) {
        }

        @Override
        public void handleOpenFile(ApplicationEvent e) {
            handle(e, "openFileInEditor: " + e.getFilename());
        }

        @Override
        public void handlePreferences(ApplicationEvent e) {
            handle(e, "preferencesAction");
        }

        @Override
        public void handlePrintFile(ApplicationEvent e) {
            handle(e, "Sorry, printing not implemented");
        }

        /**
         * While a primary exists, this returns without marking the event handled or exiting; only
         * with no primary does it exit with 0.
         */
        @Override
        public void handleQuit(ApplicationEvent e) {
            System.out.println(".handleQuit, event = " + e);
            if (peigVar != null) {
                return;
            }
            handle(e, "exitAction");
            com.dralenia.peig.tools.System.exit(0);
        }

        @Override
        public void handleReOpenApplication(ApplicationEvent e) {
            handle(e, "reOpenApplication");
            PeigApplication.invokeStartPrimaryRemote();
        }

        @Override
        public void handleOpenURI(ApplicationEvent e) {
            handle(e, "openURI");
        }

    }
    final MyApplicationListener applicationListener = new MyApplicationListener();
    final OpenUriAppleEventHandlerImpl openURIEventHandler = new OpenUriAppleEventHandlerImpl();

    public final class AppAboutHandler implements AboutHandler {

        @Override
        public void handleAbout(AboutEvent e) {
        }
    }

    public final class AppQuitHandler implements QuitHandler {

        @Override
        public void handleQuitRequestWith(QuitEvent e, final QuitResponse response) {
            Log.d(getClass().getSimpleName(), ".handleQuitRequestWith, e = " + e);

            // A primary is prepared first if none exists. FxApp then receives the QuitResponse on
            // the JavaFX thread, and the quit completes only when that response is performed or
            // cancelled.
            PeigApplication.invokeStartPrimaryRemote();

            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    FxApp.getApp().handleQuitEvent(null, response);
                }
            });
        }
    }

    public final class AppOpenURIHandler implements OpenURIHandler {

        /**
         * Routes URIs with the same "&type=web" / "&web=1" test as OpenUriAppleEventHandlerImpl.
         */
        @Override
        public void openURI(OpenURIEvent e) {
            Log.d(getClass().getSimpleName(), "openURI " + e.getURI());
            URI uri = e.getURI();
            if (uri.toString().contains("&type=web") || uri.toString().contains("&web=1")) {
                invokeHandleAuthRequest(uri.toString());
            } else {
                Configuration.getInstance().setUri(uri.toString());
                com.dralenia.adapter.M2MAdapter.main(new String[0]);
            }
        }
    }

    public final class AppHiddenListenerExt implements AppHiddenListener {

        @Override
        public void appHidden(AppHiddenEvent e) {
            Log.d(getClass().getSimpleName(), "appHidden " + e);
        }

        @Override
        public void appUnhidden(AppHiddenEvent e) {
            Log.d(getClass().getSimpleName(), "appUnhidden " + e);
        }

    }

    public final class AppReopenedListenerExt implements AppReopenedListener {

        @Override
        public void appReopened(AppReopenedEvent e) {
            Log.d(getClass().getSimpleName(), "appReopened " + e);
        }
    }

    public final class AppForegroundListenerExt implements AppForegroundListener {

        /**
         * Bringing the app to the front prepares a primary if none exists, for example after
         * shutdown handling has cleared it.
         */
        @Override
        public void appRaisedToForeground(AppForegroundEvent e) {
            Log.d(getClass().getSimpleName(), "appRaisedToForeground " + e);
            PeigApplication.invokeStartPrimaryRemote();
        }

        @Override
        public void appMovedToBackground(AppForegroundEvent e) {
            Log.d(getClass().getSimpleName(), "appMovedToBackground " + e);
        }
    }

    public final class SystemSleepListenerExt implements SystemSleepListener {

        @Override
        public void systemAboutToSleep(SystemSleepEvent e) {
            Log.d(getClass().getSimpleName(), "systemAboutToSleep " + e);
            // @TODO Handle about to sleep event
        }

        @Override
        public void systemAwoke(SystemSleepEvent e) {
            Log.d(getClass().getSimpleName(), "systemAwoke " + e);
            // @TODO Handle awoke event
        }
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static boolean isTsVariant() {
        return tsVariant;
    }

    static WebGuiBase webGui;

    public static WebGuiBase getWebGui() {
        return webGui;
    }

    public static WebGuiPC getWebGuiPC() {
        if (webGui instanceof WebGuiPC) {
            return (WebGuiPC) webGui;
        }
        return null;
    }

    /**
     * Created on first call from the language tables loaded in main; getPrefs later sets its
     * language.
     */
    public static PeigRes getPeigRes() {
        if (peigRes == null) {
            peigRes = new PeigRes(getLangTables());
        }
        return peigRes;
    }

    /**
     * Created once, on first use, over the configured data directory; getPrefs relies on this call
     * to set the disc field.
     */
    public static PeigStoreDiscPC getDisc() {
        if (disc == null) {
            disc = new PeigStoreDiscPC(_InitBuildParams(configuration.getDataDir()));
        }

        return disc;
    }

    /**
     * Loads preferences once and caches them. A missing settings file or a failed deserialisation
     * gives fresh defaults. Old settings are migrated into the preferences only while their
     * version is 0 or less.
     */
    public static PrefsPC getPrefs() {
        if (prefs != null) {
            return prefs;
        }
        // getDisc() is evaluated before the argument expression, so disc is already set when
        // disc.getPeigParams() runs.
        String data = getDisc().readTxtFile(disc.getPeigParams().getPeigNewSettingsFileFullName());
        if (data == null) {
            prefs = new PrefsPC();
        } else {
            prefs = Serializer.deserialize(data, PrefsPC.class);
        }

        if (prefs == null) {
            prefs = new PrefsPC();
        }
        prefs.setDisc(disc);

        // The old settings get their own store instance over the same data directory.
        PeigGlobalSettings oldSettings = PeigGlobalSettings.newInstance(new PeigStoreDiscPC(_InitBuildParams(configuration.getDataDir())));
        if (prefs.getVersion() <= 0) {
            try {
                oldSettings.loadSettings();
                // Any exception in these steps, such as a non-numeric notification value or no
                // primary yet, stops the migration at that step; because it is swallowed, prefs
                // keep only the values set so far.
                prefs.setSecurityLevel(Integer.parseInt(oldSettings.getNotification()));
                prefs.setLanguage(oldSettings.getLanguage() != null ? oldSettings.getLanguage() : prefs.getLanguage());
                prefs.setUsbAllowed(oldSettings.getIsUsbDialogAllowed());
                PeigSettings oldsettings = getPeig().getSettings();
                prefs.setAppName(oldsettings.getPeigCorePeigId().getPeigName());
                Color color = oldsettings.getPeigCorePeigId().getPeigColor();
                // map the old ARGB colour to the app colour index
                int res = 0;
                // Any colour that matches none of the four listed values falls back to index 0,
                // the same as the first case.
                switch (color.getRGB()) {
                    case -15302916:
                        res = 0;
                        break;
                    case -9580222:
                        res = 2;
                        break;
                    case -8618884:
                        res = 3;
                        break;
                    case -65536:
                        res = 1;
                        break;
                    default:
                        res = 0;
                        break;
                }
                prefs.setAppColor(res);
                // Deleting the old settings comes last, so a migration that failed part-way leaves
                // the old file in place.
                oldSettings.deleteSettings();
            } catch (Exception e) {
            }
        }

        // Marking version 5 means the migration block is skipped on the next start once these
        // prefs are saved.
        prefs.setVersion(5);
        getPeigRes().setLang(prefs.getLanguage());
        return prefs;
    }

    public static boolean isSandBoxMac() {
        return sandBoxMac;
    }

    /**
     * Entries wait until startUi pops one, and the most recently pushed URI is handled first.
     */
    public static void addRequestedUri(String uri) {
        requestedUriStack.push(uri);
    }

    /**
     * If building the params throws, the proxy is still created, with null params.
     */
    public static void prepareProxyPeig() {
        PEIG_buildParams _impl = null;
        try {
            _impl = _InitBuildParams(configuration.getDataDir());
            Log.d(TAG, "Proxy instance if there is no primary PEIG");
        } catch (Exception ex) {
            Log.v(TAG, "", ex);
        }
        peigProxy = new PeigLocalVars(_impl);
        peigProxy.loadSettings();
        webGui.setPersistence(peigProxy.getPersistence());
        Log.v(TAG, "Proxy instance created.");
    }

    /**
     * Failing to build the params ends the process with -2 and clears shutdownHook first, so the
     * hook does not switch off a store that was never switched on.
     */
    public static void preparePeig() {
        Log.v(TAG, "Invoke start primary with base dir " + configuration.getDataDir());
        PEIG_buildParams _impl = null;
        try {
            _impl = _InitBuildParams(configuration.getDataDir());
            Log.d(TAG, "Loaded implementation of Peig params");
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
            shutdownHook = false;
            com.dralenia.peig.tools.System.exit(-2);
        }
        // Returns early when the existing primary already uses the same data path, so repeated
        // calls, for example from the desktop handlers, keep the loaded primary.
        if (_impl != null && peigVar != null && peigVar.getBuildParamsImpl().getDataPath().equals(_impl.getDataPath())) {
            return;
        }
        peigVar = new PeigLocalVars(_impl);
        Log.v(TAG, "Set primary " + peigVar);
        PeigSender r5Sender = new R5SenderPC("");
        // The core is built over the primary's coreEnv with an R5SenderPC before the settings are
        // loaded.
        PeigCore peigCore = new PeigCore(0, peigVar.coreEnv, r5Sender);
        peigVar.loadSettings();
        webGui.setPersistence(peigVar.getPersistence());
    }

    /**
     * Returns the PeigCoreResult return name, or null when UriAdapter gives no result. URIs that
     * are not web requests take the command-line path through M2MAdapter.
     */
    public static String invokeHandleAuthRequest(final String uri) {
        if (uri.contains("&type=web") || uri.contains("&web=1")) {
            Log.d(TAG, "Auth request via URI.");
            PeigCoreResult res = UriAdapter.start(uri);
            if (res == null) {
                return null;
            }
            return res.getPeigReturnName();
        } else {
            // M2MAdapter handle auth request
            Log.d(TAG, "Auth request via CMD.");
            PeigCoreResult res = M2MAdapter.processUri(uri, null, PeigInputType.PEIG_INP_TYPE_COMMAND_LINE);
            return res.getPeigReturnName();
        }
    }

    /**
     * Builds the primary only when none exists; the desktop handlers call this so that events
     * arriving after shutdown handling get a usable primary.
     */
    public static void invokeStartPrimaryRemote() {
        if (peigVar == null) {
            preparePeig();
        }
    }

    public static void startUi() {
        // NOGUI skips the JavaFX window and the application lock; it wires the workflow, switches
        // the store on and marks the app loaded.
        if (configuration.getGui().equalsIgnoreCase("NOGUI")) {
            // In this mode a lock result is never checked, so two NOGUI processes can share a data
            // directory.
            webGui.setUserWorkflow(PeigApplication.getPeig().getPeigUserWorkflow());
            activatePeig();
            PeigApplication.setLoaded(true);
            return;
        }

        // Only the first call starts the JavaFX platform. Platform.startup runs its callback on
        // the FX thread, and FxApp is created and started there; a failure in start is only
        // logged. Later calls on a Mac turn implicit exit off and bring the existing window to the
        // front.
        if (!init) {
            init = true;
            Log.d(TAG, "Platform startup");

            showLoading();

            Platform.startup(() -> Platform.runLater(() -> {
                app = new FxApp();
                try {
                    app.start(new Stage());
                } catch (Exception e) {
                    Log.e(TAG, e);
                }
            }));
        } else {
            if (CommonSystem.isMac() && app != null) {
                Platform.setImplicitExit(false);
                app.bringFront();
            }
        }

        // Lock results: -3 or -2 show the read/write failure dialog and exit with 1; -1 shows the
        // already-running dialog, prints "busy" to stdout, and exits only if exitVM is set; any
        // other result continues.
        if (PeigApplication.tryLock) {
            int locked = peigVar.getApplicationLock().tryLock();
            switch (locked) {
                case -3:
                case -2:
                    webGui.errorBlockingDialog(getPeigRes().get_rw_failed());
                    com.dralenia.peig.tools.System.exit(1);
                    break;
                case -1:
                    webGui.errorBlockingDialog(getPeigRes().get_running());
                    LogImpl.writeStdOut("busy");
                    if (PeigApplication.exitVM) {
                        com.dralenia.peig.tools.System.exit(1);
                    }
                    break;
                default:
                    break;
            }
        }

        // The app is marked loaded even when switchOn failed; activatePeig records the failure in
        // storeResultCode.
        activatePeig();
        PeigApplication.setLoaded(true);

        // One queued auth URI is handled per call, the newest first.
        if (!requestedUriStack.isEmpty()) {
            String s = requestedUriStack.pop();
            invokeHandleAuthRequest(s);
        }

        // A daemon watcher checks every 500 ms that the lock's root directory still exists. If it
        // disappears, the watcher clears shutdownHook and exits with 1, so the hook does not touch
        // the store. Each non-NOGUI call to startUi starts another watcher.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if (PeigApplication.peigVar.getApplicationLock().rootDirExists() == false) {
                            PeigApplication.shutdownHook = false;
                            com.dralenia.peig.tools.System.exit(1);
                            return;
                        }
                        CoreUtils.ThreadSleep(500);
                    }
                } catch (Exception ie) {
                    Log.d(TAG, "Lock root dir failed. " + ie.getMessage(), ie);
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public void invokeStopPrimaryUI() {
    }

    public void invokeStopSecondaryUI() {
    }

    /**
     * Result codes: storeResultCode starts at -2, so a failure other than the two caught below
     * keeps -2. A missing native library gives -8, and an IOException gives -10.
     */
    public static void activatePeig() {

        if (peigVar == null) {
            return;
        }

        peigVar.storeResultCode = -2;

        try {
            peigVar.storeResultCode = peigVar.peigStore.switchOn();
        } catch (UnsatisfiedLinkError ule) {
            Log.d(TAG, MSG_SWITCH_FAILED + ule.getMessage(), ule);
            peigVar.storeResultCode = -8;
        } catch (IOException ioe) {
            Log.d(TAG, MSG_SWITCH_FAILED + ioe.getMessage(), ioe);
            peigVar.storeResultCode = -10;
        } catch (Exception wex) {
            Log.d(TAG, MSG_SWITCH_FAILED, wex);
        }
        Log.d(TAG, "PeigCore.SwitchOn code: " + peigVar.storeResultCode);

        // A code of 0 also syncs the store, and shutdownHook is set only if the sync succeeds; a
        // failed sync returns with shutdownHook unchanged. A positive code sets shutdownHook
        // without syncing.
        if (peigVar.storeResultCode >= 0) {
            if (peigVar.storeResultCode == 0) {
                try {
                    peigVar.trySyncStore = true;
                    peigVar.peigStore.syncStore();
                    shutdownHook = true;
                } catch (Exception se) {
                    peigVar.trySyncStore = false;
                    Log.d(TAG, "Sync PeigCoreStore failed [E]. " + se.getMessage(), se);
                    return;
                }
            } else {
                shutdownHook = true;
            }
            peigVar.trySyncStore = false;
        }
    }

    /**
     * Saves the GUI settings and switches the store off only if it was on. A -9 result shows the
     * read/write failure dialog and exits with 1. Otherwise the code is reset to -2, so a second
     * call does not switch the store off again. R3 logins are released in every case where a
     * primary exists.
     */
    public static void deactivatePeig() {
        if (peigVar == null) {
            return;
        }
        webGui.saveSettings();
        try {
            if (peigVar.storeResultCode >= 0) {
                if (peigVar.peigStore.switchOff() == -9) {
                    webGui.errorBlockingDialog(getPeigRes().get_rw_failed());
                    com.dralenia.peig.tools.System.exit(1);
                }
                peigVar.storeResultCode = -2;
            }
        } catch (Exception ex) {
            Log.d(TAG, "PeigCoreStore switching off failed. " + ex + " [ " + ex.getMessage() + " ]");
        }
        LoginProcessorPC.releaseAllR3();
    }

    /**
     * Goes straight to invokeAppFinishRemote, which ends the process with status 0.
     */
    public static void exitApplication() {
        Log.d(TAG, "Exit AppUI");
        invokeAppFinishRemote();
    }

    public static void invokeAppFinishRemote() {
        com.dralenia.peig.tools.System.exit(0);
    }

    public void preHandleShutdownHook() {
        int status;
        Log.d(TAG, "PreHandle ShutdownHook ...");
        if (peigVar == null) {
            return;
        }
        // A -9 status or any exception during switchOff ends the process with 1, skipping the
        // unlock and settings save below; halt, as exit would wait for this hook to end.
        if (peigVar.storeResultCode >= 0) {
            try {
                status = peigVar.peigStore.switchOff();
                if (status == -9) {
                    Runtime.getRuntime().halt(1);
                }
            } catch (Exception ex) {
                Log.v(TAG, "", ex);
                Runtime.getRuntime().halt(1);
            }
        }
        // After the store is off, the lock is released and the preferences are saved. Clearing
        // peigVar makes later activatePeig, deactivatePeig and quit checks see no primary.
        if (peigVar.getApplicationLock() != null) {
            peigVar.getApplicationLock().unlock();
        }
        getPrefs().saveSettings();
        peigVar = null;
    }

    /**
     * Called only by the shutdown hook. The log is closed last so the steps before it can still
     * log; if closing fails, the process halts with 1.
     */
    public void handleShutdownHook() {
        Log.d(TAG, "Handle ShutdownHook ...");
        preHandleShutdownHook();

        try {
            LogImpl.finallyClose();
        } catch (IOException ex) {
            Log.v(TAG, "", ex);
            Runtime.getRuntime().halt(1);
        }
    }

    /**
     * A language stored in the preferences wins. Otherwise the default locale's country decides:
     * SK, CS or CZ gives "cz", ZH gives "zh", and anything else gives "en", so a Slovak locale
     * yields "cz". The result is stored in the preferences for later calls.
     */
    public static String getLanguage() {
        String lang = getPrefs().getLanguage();
        if (lang != null) {
            return lang;
        }
        lang = getConfiguration().getLanguage();
        Locale locale = Locale.getDefault();
        if ("SK".equals(locale.getCountry()) || "CS".equals(locale.getCountry()) || "CZ".equals(locale.getCountry())) {
            lang = "cz";
        } else if ("ZH".equals(locale.getCountry())) {
            lang = "zh";
        } else {
            lang = "en";
        }
        getPrefs().setLanguage(lang);
        return lang;
    }

    /**
     * The name goes to the class loader, so it takes no leading slash. The resource is copied in
     * 16 KiB chunks into a byte array sized to the data.
     */
    public static byte[] getFileAsBuffer(String filename) throws IOException {
        InputStream is = PeigApplication.class.getClassLoader().getResourceAsStream(filename);

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        byte[] data = new byte[16384];

        while ((nRead = is.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }

        buffer.flush();

        return buffer.toByteArray();
    }

    /**
     * Builds a new params object on every call. A null base directory keeps the object's default
     * data path.
     */
    public static PEIG_buildParams _InitBuildParams(String baseDir) {
        PEIG_buildParams impl = new PEIG_buildParams_impl_00();
        if (baseDir != null) {
            impl.setDataPath(baseDir);
        }
        return impl;
    }

    /**
     * On a Mac, marks a sandboxed install when the lower-cased home path contains the app
     * container folder, then sets the menu-bar and app-name properties. Failures setting the dock
     * icon or the system look and feel are only logged.
     */
    private static void _CheckMacPlatform() {
        if (CommonSystem.isMac()) {
            sandBoxMac = System.getProperty("user.home").toLowerCase().contains("/containers/io.peig.app/");
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Peig");
            System.setProperty("apple.awt.application.name", "Peig");
            try {
                Application.getApplication().setDockIconImage(Toolkit.getDefaultToolkit().getImage(PeigApplication.class.getResource("/image/PEIG-MacOS.png")));
            } catch (Exception ex) {
                Log.v(TAG, "", ex);
            }
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (ClassNotFoundException ex) {
                Log.d(TAG, "", ex);
            } catch (InstantiationException ex) {
                Log.d(TAG, "", ex);
            } catch (IllegalAccessException ex) {
                Log.d(TAG, "", ex);
            } catch (UnsupportedLookAndFeelException ex) {
                Log.d(TAG, "", ex);
            }
        }
    }

    /**
     * Reads /V.MF as a properties file and falls back to fixed defaults when a key is absent. If
     * the file cannot be read, the exception is logged and both versions are left unset.
     */
    private static void _LoadManifestVersion() {
        InputStream manifestStream = null;
        try {
            manifestStream = PeigApplication.class.getResourceAsStream("/V.MF");
            Properties p = new Properties();
            p.load(manifestStream);
// Project Version
            PeigVersion.setBuildVersion(p.getProperty("Project-Version") != null ? p.getProperty("Project-Version") : "2022");
            PeigVersion.setBuildNumber(p.getProperty("Project-Build-Number") != null ? p.getProperty("Project-Build-Number") : "5");
        } catch (Exception ex) {
            Log.w(TAG, "Error while reading version: " + ex.getMessage(), ex);
        }
    }

    public static PeigLocalVars getPeigProxy() {
        return peigProxy;
    }

    public static PeigLocalVars getPeig() {
        return peigVar;
    }

    @Override
    public void handleFinish(String ownerWindowName) {
    }

    /**
     * Set on the JavaFX thread by the first startUi call, and read by later startUi calls to bring
     * the window to the front.
     */
    private static FxApp app = null;
    /**
     * Set by the first startUi call that is not NOGUI, so the JavaFX platform is started at most
     * once.
     */
    private static boolean init = false;
    private static boolean showingLoading = false;
}

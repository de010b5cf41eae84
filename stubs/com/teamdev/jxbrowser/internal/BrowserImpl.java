/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.internal;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.Settings;
import com.teamdev.jxbrowser.browser.callback.StartDownloadCallback;
import com.teamdev.jxbrowser.browser.event.BrowserClosed;
import com.teamdev.jxbrowser.browser.event.TitleChanged;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.PointInspection;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.navigation.callback.StartNavigationCallback;
import com.teamdev.jxbrowser.navigation.event.FrameDocumentLoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.ui.Bitmap;
import com.teamdev.jxbrowser.ui.Point;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.geometry.Rectangle2D;
import javafx.scene.SnapshotParameters;
import javafx.scene.transform.Transform;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/**
 * A browser on a JavaFX WebView.
 *
 * Threads: the WebView is made and used on the JavaFX thread only; the other methods may be called
 * from any thread and never wait for the JavaFX thread. Observers run in order on a thread of the
 * browser; StartNavigationCallbacks each on a pooled thread, so they may block and call back in.
 *
 * Navigations: WebView's navigation policy hook of the page (com.sun.webkit, reached by reflection,
 * which works while JavaFX is on the class path) sees the navigations of the main frame - links, form
 * submissions, http(s) locations set by script, redirects, reloads; not a script's location of another
 * scheme (location.href = "dralenia:..."), which WebKit drops unseen; links of such a scheme reach the
 * callback through a click listener each loaded page gets (watchSchemeLinks). A navigation the
 * browser started itself (loadUrl after the callback said start) passes; any other is held on the
 * JavaFX thread for at most CALLBACK_WAIT_MS while the StartNavigationCallback decides. When the
 * callback takes longer the navigation is dropped, and loaded again (as a GET) if the callback says
 * start later.
 */
public final class BrowserImpl implements Browser {

    private static final System.Logger LOG = System.getLogger("jxbrowser");

    /** Side of the page image favicon() gives, in pixels (the size the control page shows icons at). */
    private static final double PAGE_IMAGE_SIDE = 32;

    /** How long the JavaFX thread waits for a StartNavigationCallback on a navigation the page started. */
    private static final long CALLBACK_WAIT_MS = 1000;

    private static final AtomicInteger BROWSERS = new AtomicInteger();

    private static final ExecutorService CALLBACKS = Executors.newCachedThreadPool(threads("jxbrowser-navigation"));

    /** Open browsers; UrlInterception looks among them for the browser that made a request. */
    static final List<BrowserImpl> OPEN = new CopyOnWriteArrayList<>();

    private final EngineImpl engine;
    private final Navigation navigation = new NavigationImpl();
    private final Frame mainFrame = new FrameImpl(null);
    private final Map<Class<?>, Object> callbacks = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> navigationCallbacks = new ConcurrentHashMap<>();
    private final Map<Class<?>, List<Observer<?>>> observers = new ConcurrentHashMap<>();
    private final ExecutorService events;
    private final AtomicLong navigations = new AtomicLong();

    private volatile String url = "about:blank";
    private volatile String title;
    private volatile String baseUri;
    private volatile String userAgent;
    private volatile boolean closed;
    private volatile Bitmap pageImage;
    /** Where the main frame navigates (without #ref); UrlInterception looks for downloads among these requests. */
    private volatile String navigatingTo;

    // used on the JavaFX thread only
    private WebView webView;
    private Object page;
    private Method mainFrameOfPage;
    private boolean approveNext;
    private boolean loading;
    private long appliedNavigation;
    private String firedTitle;
    /** Held here: WebView keeps the objects it hands to scripts only weakly. */
    private final SchemeLinks schemeLinks = new SchemeLinks();

    BrowserImpl(EngineImpl engine) {
        this.engine = engine;
        this.userAgent = engine.userAgent();
        this.events = Executors.newSingleThreadExecutor(threads("jxbrowser-events-" + BROWSERS.incrementAndGet()));
        OPEN.add(this);
        onFxThread(this::webView);
    }

    /** The WebView of the browser, made on first use. Call on the JavaFX thread. */
    public WebView webView() {
        if (webView == null) {
            webView = new WebView();
            WebEngine webEngine = webView.getEngine();
            if (userAgent != null) {
                webEngine.setUserAgent(userAgent);
            } else {
                userAgent = webEngine.getUserAgent();
            }
            webEngine.titleProperty().addListener((observable, before, now) -> titleChanged(now));
            webEngine.locationProperty().addListener((observable, before, now) -> locationChanged(now));
            webEngine.getLoadWorker().stateProperty().addListener((observable, before, now) -> stateChanged(now));
            hookNavigations(webEngine);
        }
        return webView;
    }

    // ----- Browser

    @Override
    public Settings settings() {
        return () -> onFxThread(() -> webView().getEngine().setJavaScriptEnabled(true));
    }

    @Override
    public String userAgent() {
        if (Platform.isFxApplicationThread()) {
            return webView().getEngine().getUserAgent();
        }
        return userAgent;
    }

    @Override
    public void userAgent(String userAgent) {
        this.userAgent = userAgent;
        onFxThread(() -> webView().getEngine().setUserAgent(userAgent));
    }

    @Override
    public <C> void set(Class<C> callbackClass, C callback) {
        callbacks.put(callbackClass, callback);
    }

    @Override
    public <E> void on(Class<E> eventClass, Observer<E> observer) {
        observers.computeIfAbsent(eventClass, c -> new CopyOnWriteArrayList<>()).add(observer);
    }

    @Override
    public Navigation navigation() {
        return navigation;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        OPEN.remove(this);
        fire(BrowserClosed.class, new BrowserClosed() {
        });
        events.shutdown();
        Platform.runLater(() -> {
            if (webView != null) {
                approveNext = true;
                try {
                    webView.getEngine().load("about:blank");
                } finally {
                    approveNext = false;
                }
            }
        });
    }

    /** WebView shows no favicons: an image of the top left of the last loaded page stands in for one. */
    @Override
    public Bitmap favicon() {
        return pageImage;
    }

    @Override
    public String title() {
        String current = title;
        return current == null || current.isEmpty() ? url : current;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public Engine engine() {
        return engine;
    }

    @Override
    public Optional<Frame> mainFrame() {
        return Optional.of(mainFrame);
    }

    @Override
    public void focus() {
        onFxThread(() -> webView().requestFocus());
    }

    EngineImpl engineImpl() {
        return engine;
    }

    StartDownloadCallback downloadCallback() {
        return (StartDownloadCallback) callbacks.get(StartDownloadCallback.class);
    }

    boolean navigatesTo(URL address) {
        return withoutRef(address.toExternalForm()).equals(navigatingTo);
    }

    // ----- navigation

    private final class NavigationImpl implements Navigation {

        @Override
        public void loadUrl(String target) {
            long number = navigations.incrementAndGet();
            CALLBACKS.execute(() -> {
                StartNavigationCallback callback = startNavigationCallback();
                if (callback == null || ask(callback, target, false)) {
                    load(target, number);
                }
            });
        }

        @Override
        public void reloadIgnoringCache() {
            Platform.runLater(() -> {
                if (!closed) {
                    webView().getEngine().reload();
                }
            });
        }

        @Override
        public <C> void set(Class<C> callbackClass, C callback) {
            navigationCallbacks.put(callbackClass, callback);
        }

        @Override
        public <C> Optional<C> get(Class<C> callbackClass) {
            return Optional.ofNullable(callbackClass.cast(navigationCallbacks.get(callbackClass)));
        }

        @Override
        public <E> void on(Class<E> eventClass, Observer<E> observer) {
            BrowserImpl.this.on(eventClass, observer);
        }

        @Override
        public Browser browser() {
            return BrowserImpl.this;
        }
    }

    private StartNavigationCallback startNavigationCallback() {
        return (StartNavigationCallback) navigationCallbacks.get(StartNavigationCallback.class);
    }

    /** Asks the callback (on the calling thread); true when it answers start. */
    private static boolean ask(StartNavigationCallback callback, String target, boolean redirect) {
        try {
            StartNavigationCallback.Response response = callback.on(new StartNavigationCallback.Params() {
                @Override
                public String url() {
                    return target;
                }

                @Override
                public boolean isRedirect() {
                    return redirect;
                }
            });
            return response == StartNavigationCallback.Response.start();
        } catch (RuntimeException e) {
            LOG.log(System.Logger.Level.WARNING, "StartNavigationCallback failed for " + target, e);
            return false;
        }
    }

    /** Loads an approved URL on the JavaFX thread, unless a navigation asked for later was loaded meanwhile. */
    private void load(String target, long number) {
        Platform.runLater(() -> {
            if (closed || number < appliedNavigation) {
                return;
            }
            appliedNavigation = number;
            approveNext = true;
            try {
                webView().getEngine().load(target);
            } finally {
                approveNext = false;
            }
        });
    }

    private void hookNavigations(WebEngine webEngine) {
        try {
            Field pageField = WebEngine.class.getDeclaredField("page");
            pageField.setAccessible(true);
            page = pageField.get(webEngine);
            mainFrameOfPage = page.getClass().getMethod("getMainFrame");
            Class<?> policyClass = Class.forName("com.sun.webkit.PolicyClient", false, WebEngine.class.getClassLoader());
            Object policy = Proxy.newProxyInstance(policyClass.getClassLoader(), new Class<?>[] {policyClass},
                    (proxy, method, args) -> policy(proxy, method, args));
            Field policyField = page.getClass().getDeclaredField("policyClient");
            policyField.setAccessible(true);
            policyField.set(page, policy);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOG.log(System.Logger.Level.WARNING, "WebView navigations cannot be watched (JavaFX on the module path?):"
                    + " StartNavigationCallback sees loadUrl only", e);
        }
    }

    /** com.sun.webkit.PolicyClient, called by WebKit on the JavaFX thread. */
    private Object policy(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "permitNavigateAction":
            case "permitSubmitDataAction":
            case "permitResubmitDataAction":
                return permitNavigation((Long) args[0], (URL) args[1]);
            case "permitRedirectAction":
                if (args[1] != null && isMainFrame((Long) args[0])) {
                    navigatingTo = withoutRef(((URL) args[1]).toExternalForm());
                }
                // fall through
            case "permitAcceptResourceAction":
                UrlInterception.expect((URL) args[1], this);
                return Boolean.TRUE;
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "navigation policy of " + url;
            default:
                return Boolean.TRUE;
        }
    }

    private boolean permitNavigation(long frame, URL target) {
        if (!isMainFrame(frame)) {
            UrlInterception.expect(target, this);
            return true;
        }
        if (approveNext) {
            approveNext = false;
            started(target);
            return true;
        }
        if (closed || target == null) {
            return false;
        }
        long number = navigations.incrementAndGet();
        StartNavigationCallback callback = startNavigationCallback();
        if (callback == null) {
            appliedNavigation = number;
            started(target);
            return true;
        }
        String address = target.toExternalForm();
        boolean redirect = loading;
        Future<Boolean> answer = CALLBACKS.submit(() -> ask(callback, address, redirect));
        try {
            if (answer.get(CALLBACK_WAIT_MS, TimeUnit.MILLISECONDS)) {
                appliedNavigation = number;
                started(target);
                return true;
            }
            return false;
        } catch (TimeoutException e) {
            CALLBACKS.execute(() -> {
                try {
                    if (answer.get()) {
                        load(address, number);
                    }
                } catch (InterruptedException | ExecutionException ignored) {
                }
            });
            return false;
        } catch (InterruptedException | ExecutionException e) {
            return false;
        }
    }

    private boolean isMainFrame(long frame) {
        try {
            return ((Long) mainFrameOfPage.invoke(page)) == frame;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return true;
        }
    }

    private void started(URL target) {
        navigatingTo = target == null ? null : withoutRef(target.toExternalForm());
        // a jump to an anchor of the loaded page loads nothing
        if (target == null || target.getRef() == null || !withoutRef(target.toExternalForm()).equals(withoutRef(url))) {
            loading = true;
            // as Chromium, every load tells its title, the same as the last one or not, and has no icon yet
            firedTitle = null;
            pageImage = null;
        }
        UrlInterception.expect(target, this);
    }

    static String withoutRef(String address) {
        int hash = address.indexOf('#');
        return hash < 0 ? address : address.substring(0, hash);
    }

    // ----- events (WebView listeners on the JavaFX thread; observers on the browser's event thread)

    private void titleChanged(String now) {
        title = now;
        // WebView may tell the title only after the load finished, when it was fired already
        if (now != null && !now.equals(firedTitle)) {
            fireTitleChanged(now);
        }
    }

    /** As Chromium, the title of a page is told before its load finishes. */
    private void fireTitleChanged(String now) {
        firedTitle = now;
        fire(TitleChanged.class, new TitleChanged() {
            @Override
            public String title() {
                return now;
            }

            @Override
            public Browser browser() {
                return BrowserImpl.this;
            }
        });
    }

    private void locationChanged(String now) {
        String before = url;
        url = now == null || now.isEmpty() ? "about:blank" : now;
        if (!loading && !url.equals(before)) {
            fire(NavigationFinished.class, finished(true, url));
        }
    }

    private void stateChanged(Worker.State state) {
        switch (state) {
            case SUCCEEDED:
                loading = false;
                watchSchemeLinks();
                org.w3c.dom.Document document = webView.getEngine().getDocument();
                String base = document == null ? null : document.getBaseURI();
                baseUri = base == null ? url : base;
                // WebView may tell the title only after the load finished: take it from the document
                org.w3c.dom.NodeList titles = document == null ? null : document.getElementsByTagName("title");
                if (titles != null && titles.getLength() > 0 && !titles.item(0).getTextContent().isEmpty()) {
                    title = titles.item(0).getTextContent();
                }
                if (title != null && !title.equals(firedTitle)) {
                    fireTitleChanged(title);
                }
                fire(NavigationFinished.class, finished(false, url));
                fireLoadFinished(baseUri);
                Platform.runLater(this::takePageImage);
                break;
            case FAILED:
                // Chromium shows its error page (title: the URL) and finishes the load of that document
                loading = false;
                baseUri = url;
                title = url;
                if (!url.equals(firedTitle)) {
                    fireTitleChanged(url);
                }
                showErrorPage();
                fire(NavigationFinished.class, finished(false, url));
                fireLoadFinished(url);
                break;
            case CANCELLED:
                loading = false;
                break;
            default:
                break;
        }
    }

    /**
     * The top left square of the page as shown, scaled to PAGE_IMAGE_SIDE, becomes the page's icon
     * (none while the view has no size). As Chromium's favicon it comes after the events of the load.
     */
    private void takePageImage() {
        double side = Math.min(webView.getWidth(), webView.getHeight());
        if (closed || side < 1) {
            return;
        }
        SnapshotParameters parameters = new SnapshotParameters();
        parameters.setTransform(Transform.scale(PAGE_IMAGE_SIDE / side, PAGE_IMAGE_SIDE / side));
        parameters.setViewport(new Rectangle2D(0, 0, PAGE_IMAGE_SIDE, PAGE_IMAGE_SIDE));
        Bitmap image = new BitmapImpl(webView.snapshot(parameters, null));
        try {
            events.execute(() -> pageImage = image);
        } catch (RejectedExecutionException closedAlready) {
        }
    }

    /** WebView keeps the previous document on screen when a load fails; Chromium shows its error page. */
    private void showErrorPage() {
        try {
            netscape.javascript.JSObject window = (netscape.javascript.JSObject) webView.getEngine().executeScript("window");
            window.setMember("jxbrowserFailedUrl", url);
            // the body only: a changed title element would tell WebView's title property another title
            webView.getEngine().executeScript("var b = document.body; if (b != null) {"
                    + " b.setAttribute('style', 'font-family: sans-serif; padding: 2em; background: #fff; color: #000');"
                    + " b.innerHTML = '<h2>This site can\u2019t be reached</h2><p></p>';"
                    + " b.querySelector('p').textContent = jxbrowserFailedUrl; }");
        } catch (RuntimeException e) {
            LOG.log(System.Logger.Level.DEBUG, "no error page for " + url, e);
        }
    }

    /**
     * WebKit follows no link of a scheme it cannot load (dralenia:...) and tells the navigation
     * policy nothing of it: the page gets a click listener that hands such links to the
     * StartNavigationCallback, as Chromium's navigation would.
     */
    private void watchSchemeLinks() {
        try {
            ((netscape.javascript.JSObject) webView.getEngine().executeScript("window")).setMember("jxbrowserSchemeLinks", schemeLinks);
            webView.getEngine().executeScript("document.addEventListener('click', function (e) {"
                    + " var a = e.target && e.target.closest ? e.target.closest('a[href]') : null;"
                    + " if (a == null || /^(https?|about|data|javascript|file|blob):$/.test(a.protocol)) { return; }"
                    + " e.preventDefault(); jxbrowserSchemeLinks.open(a.href); }, true);");
        } catch (RuntimeException e) {
            LOG.log(System.Logger.Level.DEBUG, "links of other schemes not watched in " + url, e);
        }
    }

    /** Called by the script of watchSchemeLinks, on the JavaFX thread. */
    public final class SchemeLinks {
        public void open(String address) {
            StartNavigationCallback callback = startNavigationCallback();
            if (callback != null && !closed) {
                CALLBACKS.execute(() -> ask(callback, address, false));
            }
        }
    }

    private void fireLoadFinished(String loadedBase) {
        fire(FrameDocumentLoadFinished.class, new FrameDocumentLoadFinished() {
            private final Frame frame = new FrameImpl(loadedBase);

            @Override
            public Frame frame() {
                return frame;
            }

            @Override
            public Navigation navigation() {
                return navigation;
            }
        });
    }

    private NavigationFinished finished(boolean sameDocument, String address) {
        return new NavigationFinished() {
            @Override
            public boolean isSameDocument() {
                return sameDocument;
            }

            @Override
            public boolean isInMainFrame() {
                return true;
            }

            @Override
            public String url() {
                return address;
            }

            @Override
            public Navigation navigation() {
                return navigation;
            }
        };
    }

    @SuppressWarnings("unchecked")
    private <E> void fire(Class<E> eventClass, E event) {
        List<Observer<?>> list = observers.get(eventClass);
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            events.execute(() -> {
                for (Observer<?> observer : list) {
                    try {
                        ((Observer<E>) observer).on(event);
                    } catch (RuntimeException e) {
                        LOG.log(System.Logger.Level.WARNING, "observer of " + eventClass.getSimpleName() + " failed", e);
                    }
                }
            });
        } catch (RejectedExecutionException closedAlready) {
        }
    }

    // ----- frame

    private final class FrameImpl implements Frame {

        private final String loadedBaseUri;

        FrameImpl(String loadedBaseUri) {
            this.loadedBaseUri = loadedBaseUri;
        }

        @Override
        public boolean isMain() {
            return true;
        }

        @Override
        public Optional<Document> document() {
            String base = loadedBaseUri != null ? loadedBaseUri : baseUri != null ? baseUri : url;
            return Optional.of(() -> base);
        }

        @Override
        public void executeJavaScript(String javaScript) {
            onFxThread(() -> {
                if (closed) {
                    return;
                }
                try {
                    webView().getEngine().executeScript(javaScript);
                } catch (RuntimeException e) {
                    LOG.log(System.Logger.Level.DEBUG, "script failed in " + url, e);
                }
            });
        }

        @Override
        public PointInspection inspect(Point point) {
            return () -> "";
        }
    }

    // ----- helpers

    String currentUrl() {
        return url;
    }

    private static void onFxThread(Runnable runnable) {
        if (Platform.isFxApplicationThread()) {
            runnable.run();
        } else {
            Platform.runLater(runnable);
        }
    }

    private static ThreadFactory threads(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}

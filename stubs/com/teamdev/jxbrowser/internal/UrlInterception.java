/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.internal;

import com.teamdev.jxbrowser.browser.callback.StartDownloadCallback;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.HttpStatus;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.UrlRequestJob;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Requests of the WebViews, offered to the interceptors of the engine whose browser made them.
 *
 * WebView loads http/https through java.net.URL once com.sun.webkit.useHTTP2Loader is false, so a
 * URLStreamHandlerFactory installed once for the process sees every request. Requests not made by
 * WebView (no com.sun.webkit class on the stack) get the JDK's own connection untouched. A WebView
 * request belongs to the browser whose navigation policy announced its URL just before (page,
 * frames, style sheets, scripts, images - see BrowserImpl), else to the browser whose page is the
 * request's Referer (XHR, fonts of a style sheet). When the browser's engine has interceptors for
 * the scheme they are asked in order; the first Response.intercept answers, else the request goes
 * to the network through the JDK's handler.
 *
 * Schemes the JDK and WebKit do not know (e.g. dralenia:) get a handler that can parse but not
 * open them, so that WebView's navigation policy receives such links as URLs (it gets null for a
 * URL Java cannot parse). Side effect for the whole process: new URL("dralenia://...") parses.
 */
public final class UrlInterception {

    private static final System.Logger LOG = System.getLogger("jxbrowser");
    private static final StackWalker STACK = StackWalker.getInstance();
    private static final int MAX_EXPECTED = 1000;

    public static final InterceptUrlRequestCallback.Response PROCEED = new InterceptUrlRequestCallback.Response() {
    };

    /**
     * URL (without #ref) -> browsers about to request it, one entry per announcement (a load that
     * replaces a load of the same URL announces it twice, and the cancelled load may still make its
     * request); the oldest URLs drop out.
     */
    private static final Map<String, Deque<BrowserImpl>> EXPECTED = new LinkedHashMap<String, Deque<BrowserImpl>>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Deque<BrowserImpl>> eldest) {
            return size() > MAX_EXPECTED;
        }
    };

    private static boolean installed;
    private static URL httpContext;
    private static URL httpsContext;

    private UrlInterception() {
    }

    /** Once per process, before the first WebView loads anything. */
    static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        System.setProperty("com.sun.webkit.useHTTP2Loader", "false");
        try {
            // made before the factory exists, these URLs keep the JDK's handlers; new URL(context, spec)
            // with the same protocol takes the handler of the context
            httpContext = new URL("http://localhost/");
            httpsContext = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(UrlInterception::handler);
        } catch (MalformedURLException | Error e) {
            LOG.log(System.Logger.Level.WARNING, "URL handlers cannot be installed: requests are not intercepted", e);
        }
    }

    private static URLStreamHandler handler(String protocol) {
        String scheme = protocol.toLowerCase(Locale.ROOT);
        if (scheme.equals("http") || scheme.equals("https")) {
            return new WebHandler(scheme.equals("http") ? 80 : 443);
        }
        if (scheme.equals("about") || scheme.equals("data") || jdkKnows(scheme)) {
            return null;
        }
        return new UnknownSchemeHandler();
    }

    private static boolean jdkKnows(String scheme) {
        try {
            Class.forName("sun.net.www.protocol." + scheme + ".Handler", false, null);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /** The same URL with the JDK's handler. */
    private static URL plain(URL url) throws MalformedURLException {
        return new URL("https".equalsIgnoreCase(url.getProtocol()) ? httpsContext : httpContext, url.toExternalForm());
    }

    private static boolean fromWebView() {
        return STACK.walk(frames -> frames.anyMatch(f -> f.getClassName().startsWith("com.sun.webkit.")));
    }

    static void expect(URL url, BrowserImpl browser) {
        if (url == null) {
            return;
        }
        synchronized (EXPECTED) {
            EXPECTED.computeIfAbsent(BrowserImpl.withoutRef(url.toExternalForm()), k -> new ArrayDeque<>()).add(browser);
        }
    }

    private static BrowserImpl owner(URL url, String referer) {
        BrowserImpl owner;
        String key = BrowserImpl.withoutRef(url.toExternalForm());
        synchronized (EXPECTED) {
            Deque<BrowserImpl> announced = EXPECTED.get(key);
            owner = announced == null ? null : announced.poll();
            if (announced != null && announced.isEmpty()) {
                EXPECTED.remove(key);
            }
        }
        if (owner == null && referer != null) {
            String origin = origin(referer);
            for (BrowserImpl browser : BrowserImpl.OPEN) {
                if (origin != null && origin.equals(origin(browser.currentUrl()))) {
                    return browser;
                }
            }
        }
        return owner;
    }

    private static String origin(String address) {
        try {
            URL url = new URL(address);
            int port = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
            return url.getProtocol().toLowerCase(Locale.ROOT) + "://" + url.getHost().toLowerCase(Locale.ROOT) + ":" + port;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private static final class WebHandler extends URLStreamHandler {

        private final int defaultPort;

        WebHandler(int defaultPort) {
            this.defaultPort = defaultPort;
        }

        @Override
        protected int getDefaultPort() {
            return defaultPort;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return fromWebView() ? new WebViewConnection(url) : plain(url).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            return plain(url).openConnection(proxy);
        }
    }

    private static final class UnknownSchemeHandler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            throw new IOException("unknown protocol: " + url.getProtocol());
        }
    }

    // ----- what the API's static factories make

    public static final class Header implements HttpHeader {
        private final String name;
        private final String value;

        public Header(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public static final class OptionsBuilder implements UrlRequestJob.Options.Builder {
        private final HttpStatus status;
        private final List<Header> headers = new ArrayList<>();

        public OptionsBuilder(HttpStatus status) {
            this.status = status;
        }

        @Override
        public UrlRequestJob.Options.Builder addHttpHeader(HttpHeader header) {
            headers.add((Header) header);
            return this;
        }

        @Override
        public UrlRequestJob.Options build() {
            return new JobOptions(status, new ArrayList<>(headers));
        }
    }

    private static final class JobOptions implements UrlRequestJob.Options {
        private final HttpStatus status;
        private final List<Header> headers;

        JobOptions(HttpStatus status, List<Header> headers) {
            this.status = status;
            this.headers = headers;
        }
    }

    public static final class Intercept implements InterceptUrlRequestCallback.Response {
        private final Job job;

        public Intercept(UrlRequestJob job) {
            this.job = (Job) job;
        }
    }

    private static final class Job implements UrlRequestJob {
        private final JobOptions options;
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private boolean complete;

        Job(JobOptions options) {
            this.options = options;
        }

        @Override
        public synchronized void write(byte[] data) {
            body.write(data, 0, data.length);
        }

        @Override
        public synchronized void complete() {
            complete = true;
            notifyAll();
        }

        /** Waits (on the loader thread) until the interceptor completed the job. */
        synchronized byte[] awaitBody() throws IOException {
            while (!complete) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException("interrupted", e);
                }
            }
            return body.toByteArray();
        }
    }

    /**
     * Every status other than NO_CONTENT is reported to WebView as 200 OK here (reason() does the
     * same with the message), whereas JxBrowser answers an intercepted request with the status set
     * in the job's options.
     */
    private static int code(HttpStatus status) {
        switch (status) {
            case NO_CONTENT:
                return 204;
            case OK:
            default:
                return 200;
        }
    }

    private static String reason(HttpStatus status) {
        switch (status) {
            case NO_CONTENT:
                return "No Content";
            case OK:
            default:
                return "OK";
        }
    }

    // ----- the connection WebView gets

    /**
     * Decides on first use (connect, streams, response): the job of an interceptor, or a JDK
     * connection set up like this one.
     */
    private static final class WebViewConnection extends HttpURLConnection {

        private boolean decided;
        private HttpURLConnection network;
        private Job job;
        private byte[] body;
        private Map<String, List<String>> headers;

        WebViewConnection(URL url) {
            super(url);
        }

        private void decide() throws IOException {
            if (decided) {
                return;
            }
            decided = true;
            BrowserImpl browser = owner(url, getRequestProperty("Referer"));
            if (browser != null) {
                for (InterceptUrlRequestCallback interceptor : browser.engineImpl().interceptors(url.getProtocol())) {
                    InterceptUrlRequestCallback.Response response = ask(interceptor);
                    if (response instanceof Intercept) {
                        job = ((Intercept) response).job;
                        break;
                    }
                }
            }
            if (job != null) {
                body = job.awaitBody();
                headers = responseHeaders();
                connected = true;
                return;
            }
            network = (HttpURLConnection) plain(url).openConnection();
            network.setRequestMethod(method);
            network.setDoInput(doInput);
            network.setDoOutput(doOutput);
            network.setUseCaches(useCaches);
            network.setAllowUserInteraction(allowUserInteraction);
            network.setIfModifiedSince(ifModifiedSince);
            network.setInstanceFollowRedirects(instanceFollowRedirects);
            network.setConnectTimeout(getConnectTimeout());
            network.setReadTimeout(getReadTimeout());
            if (fixedContentLengthLong != -1) {
                network.setFixedLengthStreamingMode(fixedContentLengthLong);
            } else if (fixedContentLength != -1) {
                network.setFixedLengthStreamingMode(fixedContentLength);
            } else if (chunkLength != -1) {
                network.setChunkedStreamingMode(chunkLength);
            }
            for (Map.Entry<String, List<String>> property : getRequestProperties().entrySet()) {
                for (String value : property.getValue()) {
                    network.addRequestProperty(property.getKey(), value);
                }
            }
            // With no StartDownloadCallback set, an attachment or unrendered type is not treated
            // as a download here and is passed to WebView, whereas JxBrowser cancels downloads by
            // default when no callback is registered.
            StartDownloadCallback downloads = browser == null ? null : browser.downloadCallback();
            if (downloads != null && !doOutput && browser.navigatesTo(url) && DownloadImpl.wanted(network)) {
                // Chromium downloads what it cannot show and keeps the page: WebView gets no content
                DownloadImpl.start(downloads, network);
                network = null;
                job = new Job(new JobOptions(HttpStatus.NO_CONTENT, new ArrayList<>()));
                job.complete();
                body = job.awaitBody();
                headers = responseHeaders();
                connected = true;
            }
        }

        private InterceptUrlRequestCallback.Response ask(InterceptUrlRequestCallback interceptor) {
            String address = url.toExternalForm();
            try {
                return interceptor.on(new InterceptUrlRequestCallback.Params() {
                    @Override
                    public UrlRequest urlRequest() {
                        return () -> address;
                    }

                    @Override
                    public UrlRequestJob newUrlRequestJob(UrlRequestJob.Options options) {
                        return new Job((JobOptions) options);
                    }
                });
            } catch (RuntimeException e) {
                LOG.log(System.Logger.Level.WARNING, "InterceptUrlRequestCallback failed for " + address, e);
                return PROCEED;
            }
        }

        private Map<String, List<String>> responseHeaders() {
            Map<String, List<String>> map = new LinkedHashMap<>();
            map.put(null, Collections.singletonList("HTTP/1.1 " + code(job.options.status) + " " + reason(job.options.status)));
            boolean length = false;
            for (Header header : job.options.headers) {
                map.computeIfAbsent(header.name, n -> new ArrayList<>()).add(header.value);
                length |= header.name.equalsIgnoreCase("Content-Length");
            }
            if (!length) {
                map.put("Content-Length", Collections.singletonList(String.valueOf(body.length)));
            }
            return map;
        }

        private boolean intercepted() {
            try {
                decide();
            } catch (IOException e) {
                return false;
            }
            return job != null;
        }

        @Override
        public void connect() throws IOException {
            decide();
            if (network != null) {
                network.connect();
            }
            connected = true;
        }

        @Override
        public void disconnect() {
            if (network != null) {
                network.disconnect();
            }
        }

        @Override
        public boolean usingProxy() {
            return network != null && network.usingProxy();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            decide();
            return network != null ? network.getOutputStream() : new ByteArrayOutputStream();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            decide();
            return network != null ? network.getInputStream() : new ByteArrayInputStream(body);
        }

        @Override
        public InputStream getErrorStream() {
            return network != null ? network.getErrorStream() : null;
        }

        @Override
        public int getResponseCode() throws IOException {
            decide();
            return network != null ? network.getResponseCode() : code(job.options.status);
        }

        @Override
        public String getResponseMessage() throws IOException {
            decide();
            return network != null ? network.getResponseMessage() : reason(job.options.status);
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            if (!intercepted()) {
                return network != null ? network.getHeaderFields() : Collections.emptyMap();
            }
            return Collections.unmodifiableMap(headers);
        }

        @Override
        public String getHeaderField(String name) {
            if (!intercepted()) {
                return network != null ? network.getHeaderField(name) : null;
            }
            String found = null;
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (name == null ? header.getKey() == null : name.equalsIgnoreCase(header.getKey())) {
                    found = header.getValue().get(header.getValue().size() - 1);
                }
            }
            return found;
        }

        @Override
        public String getHeaderFieldKey(int n) {
            if (!intercepted()) {
                return network != null ? network.getHeaderFieldKey(n) : null;
            }
            List<String[]> lines = lines();
            return n >= 0 && n < lines.size() ? lines.get(n)[0] : null;
        }

        @Override
        public String getHeaderField(int n) {
            if (!intercepted()) {
                return network != null ? network.getHeaderField(n) : null;
            }
            List<String[]> lines = lines();
            return n >= 0 && n < lines.size() ? lines.get(n)[1] : null;
        }

        private List<String[]> lines() {
            List<String[]> lines = new ArrayList<>();
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                for (String value : header.getValue()) {
                    lines.add(new String[] {header.getKey(), value});
                }
            }
            return lines;
        }
    }
}

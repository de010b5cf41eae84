/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.internal;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.cookie.CookieStore;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.net.HttpAuthCache;
import com.teamdev.jxbrowser.net.HttpCache;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;
import com.teamdev.jxbrowser.permission.Permissions;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** An engine: the options its browsers share and the list of its open browsers. */
public final class EngineImpl implements Engine {

    private final EngineOptionsImpl options;
    private final List<BrowserImpl> browsers = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Object> callbacks = new ConcurrentHashMap<>();

    private EngineImpl(EngineOptionsImpl options) {
        this.options = options;
    }

    public static Engine newInstance(EngineOptions options) {
        UrlInterception.install();
        return new EngineImpl((EngineOptionsImpl) options);
    }

    @Override
    public Browser newBrowser() {
        BrowserImpl browser = new BrowserImpl(this);
        browsers.add(browser);
        return browser;
    }

    @Override
    public Network network() {
        return new Network() {
            @Override
            public <C> void set(Class<C> callbackClass, C callback) {
                callbacks.put(callbackClass, callback);
            }
        };
    }

    @Override
    public Permissions permissions() {
        return new Permissions() {
            @Override
            public <C> void set(Class<C> callbackClass, C callback) {
                callbacks.put(callbackClass, callback);
            }
        };
    }

    @Override
    public CookieStore cookieStore() {
        return () -> {
        };
    }

    @Override
    public HttpAuthCache httpAuthCache() {
        return () -> {
        };
    }

    @Override
    public HttpCache httpCache() {
        return () -> {
        };
    }

    @Override
    public void close() {
        for (BrowserImpl browser : browsers) {
            browser.close();
        }
    }

    List<InterceptUrlRequestCallback> interceptors(String protocol) {
        return options.interceptors(protocol);
    }

    String userAgent() {
        return options.userAgent();
    }

    void closed(BrowserImpl browser) {
        browsers.remove(browser);
    }
}

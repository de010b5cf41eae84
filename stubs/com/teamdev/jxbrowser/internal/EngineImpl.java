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

/** An engine: the options its browsers share; its open browsers are those of BrowserImpl.OPEN made by it. */
public final class EngineImpl implements Engine {

    private final EngineOptionsImpl options;

    private EngineImpl(EngineOptionsImpl options) {
        this.options = options;
    }

    public static Engine newInstance(EngineOptions options) {
        UrlInterception.install();
        return new EngineImpl((EngineOptionsImpl) options);
    }

    @Override
    public Browser newBrowser() {
        return new BrowserImpl(this);
    }

    @Override
    public Network network() {
        return new Network() {
            @Override
            public <C> void set(Class<C> callbackClass, C callback) {
            }
        };
    }

    @Override
    public Permissions permissions() {
        return new Permissions() {
            @Override
            public <C> void set(Class<C> callbackClass, C callback) {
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
        for (BrowserImpl browser : BrowserImpl.OPEN) {
            if (browser.engineImpl() == this) {
                browser.close();
            }
        }
    }

    List<InterceptUrlRequestCallback> interceptors(String protocol) {
        return options.interceptors(protocol);
    }

    String userAgent() {
        return options.userAgent();
    }
}

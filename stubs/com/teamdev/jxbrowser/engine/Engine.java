/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.cookie.CookieStore;
import com.teamdev.jxbrowser.internal.EngineImpl;
import com.teamdev.jxbrowser.net.HttpAuthCache;
import com.teamdev.jxbrowser.net.HttpCache;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.permission.Permissions;

/** A browser engine: creates browsers and holds what they share (schemes it intercepts, user agent). */
public interface Engine {

    static Engine newInstance(EngineOptions options) {
        return EngineImpl.newInstance(options);
    }

    /** A new browser; may be called from any thread (its WebView is made on the JavaFX thread). */
    Browser newBrowser();

    Network network();

    Permissions permissions();

    CookieStore cookieStore();

    HttpAuthCache httpAuthCache();

    HttpCache httpCache();

    /** Closes every browser of the engine. */
    void close();
}

/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.net;

import com.teamdev.jxbrowser.internal.UrlInterception;

/** A header of an intercepted response. */
public interface HttpHeader {
    static HttpHeader of(String name, String value) {
        return new UrlInterception.Header(name, value);
    }
}

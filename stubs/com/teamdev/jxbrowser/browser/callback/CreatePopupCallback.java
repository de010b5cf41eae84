/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.browser.callback;

/** Asked when a page opens a popup (never under WebView). */
@FunctionalInterface
public interface CreatePopupCallback {

    Response on(Params params);

    interface Params {
        String targetUrl();
    }

    final class Response {
        private static final Response SUPPRESS = new Response();

        private Response() {
        }

        public static Response suppress() {
            return SUPPRESS;
        }
    }
}

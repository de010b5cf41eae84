/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.browser.callback;

/** Asked when a created popup is shown (never under WebView). */
@FunctionalInterface
public interface OpenPopupCallback {

    Response on(Params params);

    interface Params {
    }

    final class Response {
        private static final Response PROCEED = new Response();

        private Response() {
        }

        public static Response proceed() {
            return PROCEED;
        }
    }
}

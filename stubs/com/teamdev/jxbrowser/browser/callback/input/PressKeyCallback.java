/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.browser.callback.input;

import com.teamdev.jxbrowser.ui.event.KeyPressed;

/** Asked when a key is pressed in the browser (never under WebView: keys go to the WebView itself). */
@FunctionalInterface
public interface PressKeyCallback {

    Response on(Params params);

    interface Params {
        KeyPressed event();
    }

    final class Response {
        private static final Response PROCEED = new Response();
        private static final Response SUPPRESS = new Response();

        private Response() {
        }

        public static Response proceed() {
            return PROCEED;
        }

        public static Response suppress() {
            return SUPPRESS;
        }
    }
}

/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.browser.callback.input;

import com.teamdev.jxbrowser.ui.event.MousePressed;

/** Asked when a mouse button is pressed in the browser (never under WebView). */
@FunctionalInterface
public interface PressMouseCallback {

    Response on(Params params);

    interface Params {
        MousePressed event();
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

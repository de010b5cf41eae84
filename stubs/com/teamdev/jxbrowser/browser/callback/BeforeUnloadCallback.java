/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.browser.callback;

/** Asked before a page with an unload handler is left (never under WebView). */
@FunctionalInterface
public interface BeforeUnloadCallback {

    void on(Params params, Action action);

    interface Params {
        String title();

        String message();
    }

    interface Action {
        void leave();

        void stay();
    }
}

/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.browser.callback;

import java.nio.file.Path;

/** Asked when a page wants a file to upload (never under WebView, which opens its own chooser). */
@FunctionalInterface
public interface OpenFileCallback {

    void on(Params params, Action action);

    interface Params {
    }

    interface Action {
        void open(Path file);

        void cancel();
    }
}

/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.download.Download;

import java.nio.file.Path;

/** Asked when a download starts: under WebView for a main frame's response it does not show (see DownloadImpl). */
@FunctionalInterface
public interface StartDownloadCallback {

    void on(Params params, Action action);

    interface Params {
        Download download();
    }

    interface Action {
        void download(Path target);

        void cancel();
    }
}

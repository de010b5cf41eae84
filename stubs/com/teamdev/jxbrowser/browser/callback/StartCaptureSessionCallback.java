/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.capture.AudioCaptureMode;
import com.teamdev.jxbrowser.capture.CaptureSource;
import com.teamdev.jxbrowser.capture.CaptureSources;

/** Asked when a page wants to capture the screen (never under WebView). */
@FunctionalInterface
public interface StartCaptureSessionCallback {

    void on(Params params, Action action);

    interface Params {
        CaptureSources sources();
    }

    interface Action {
        void selectSource(CaptureSource source, AudioCaptureMode audioMode);

        void cancel();
    }
}

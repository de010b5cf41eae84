/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.download.event;

import java.util.Optional;

/** The download made progress. */
public interface DownloadUpdated {
    Optional<Progress> progress();

    interface Progress {
        /** Percent done, 0 to 100. */
        double value();
    }
}

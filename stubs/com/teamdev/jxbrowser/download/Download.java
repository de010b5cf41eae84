/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.download;

import com.teamdev.jxbrowser.event.Observer;

/** A download (see com.teamdev.jxbrowser.internal.DownloadImpl). */
public interface Download {
    DownloadTarget target();

    <E> void on(Class<E> eventClass, Observer<E> observer);

    void cancel();
}

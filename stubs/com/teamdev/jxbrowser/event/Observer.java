/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.event;

/** Receives the events a browser, its navigation or a download fires. */
@FunctionalInterface
public interface Observer<E> {
    void on(E event);
}

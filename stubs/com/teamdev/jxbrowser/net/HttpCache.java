/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.net;

/** HTTP cache of an engine. */
public interface HttpCache {
    /** Does nothing: WebView's cache is in memory and cannot be cleared from outside. */
    void clear();
}

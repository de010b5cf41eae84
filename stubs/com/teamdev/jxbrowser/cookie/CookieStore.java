/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.cookie;

/** Cookies of an engine. */
public interface CookieStore {
    /** Does nothing: WebView keeps its cookies in memory for the whole process, shared by all engines. */
    void deleteAll();
}

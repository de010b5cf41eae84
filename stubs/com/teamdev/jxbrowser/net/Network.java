/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.net;

/** Network service of an engine. */
public interface Network {
    /** Takes the callback (e.g. VerifyCertificateCallback); WebView never calls it, so it is not kept. */
    <C> void set(Class<C> callbackClass, C callback);
}

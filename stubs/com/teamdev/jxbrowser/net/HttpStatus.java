/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.net;

/** Status of an intercepted response. */
public enum HttpStatus {
    OK,
    NO_CONTENT
}

/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.ui;

/** An image of the browser (a favicon; under WebView an image of the page, see BrowserImpl.favicon). */
public interface Bitmap {
}

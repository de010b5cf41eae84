/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.browser.event;

import com.teamdev.jxbrowser.ui.Bitmap;

/** The page's icon changed (never fires under WebView). */
public interface FaviconChanged {
    Bitmap favicon();
}

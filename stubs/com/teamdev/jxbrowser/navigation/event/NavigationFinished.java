/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.navigation.Navigation;

/** A navigation of the main frame finished (a page load, or a change of URL inside the page). */
public interface NavigationFinished {
    boolean isSameDocument();

    boolean isInMainFrame();

    String url();

    Navigation navigation();
}

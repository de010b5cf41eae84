/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.dom;

/** What lies under a point of the page. */
public interface PointInspection {
    /** URL of the link under the point, "" when there is none. */
    String absoluteLinkUrl();
}

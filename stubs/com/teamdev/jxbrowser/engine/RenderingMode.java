/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.engine;

/** Rendering mode asked for when building engine options; WebView always renders the same way. */
public enum RenderingMode {
    HARDWARE_ACCELERATED
}

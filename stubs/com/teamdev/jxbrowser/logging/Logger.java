/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.logging;

/** Log of the browser component, written to the JDK's System.Logger "jxbrowser". */
public final class Logger {

    private static final System.Logger LOG = System.getLogger("jxbrowser");

    private Logger() {
    }

    public static void debug(String message, Throwable throwable) {
        LOG.log(System.Logger.Level.DEBUG, message, throwable);
    }
}

/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.navigation.callback;

/**
 * Asked before the main frame navigates: for loadUrl, a clicked link, a form submission, an http(s)
 * location set by page script, a redirect, a reload (WebView drops a script's location of another
 * scheme, e.g. location.href = "dralenia:...", without asking). It runs on a thread of its own and may
 * block; an answer given after about a second is applied by loading the URL again (a form POST then
 * becomes a GET).
 */
@FunctionalInterface
public interface StartNavigationCallback {

    Response on(Params params);

    interface Params {
        String url();

        /** True when the navigation came while the previous one was still loading (a redirect). */
        boolean isRedirect();
    }

    final class Response {
        private static final Response START = new Response();
        private static final Response IGNORE = new Response();

        private Response() {
        }

        public static Response start() {
            return START;
        }

        public static Response ignore() {
            return IGNORE;
        }
    }
}

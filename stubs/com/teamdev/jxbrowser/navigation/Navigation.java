/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.navigation;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.event.Observer;

import java.util.Optional;

/** Navigation of a browser's main frame. */
public interface Navigation {

    /**
     * Loads the URL after the StartNavigationCallback (if one is set) answered start. Never blocks:
     * the callback runs on another thread, the load then on the JavaFX thread.
     */
    void loadUrl(String url);

    /** Reloads the page; the reload goes through the StartNavigationCallback like any navigation. */
    void reloadIgnoringCache();

    /** Sets a navigation callback (StartNavigationCallback). */
    <C> void set(Class<C> callbackClass, C callback);

    <C> Optional<C> get(Class<C> callbackClass);

    /** FrameDocumentLoadFinished and NavigationFinished. */
    <E> void on(Class<E> eventClass, Observer<E> observer);

    Browser browser();
}

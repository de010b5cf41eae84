/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.ui.Bitmap;

import java.util.Optional;

/**
 * One browser (one JavaFX WebView). Every method may be called from any thread; work on the
 * WebView is done on the JavaFX thread, observers and navigation callbacks run on other threads.
 */
public interface Browser {

    Settings settings();

    String userAgent();

    void userAgent(String userAgent);

    /** Stores a browser callback (key, mouse, download, file, popup, unload, capture): WebView never calls them. */
    <C> void set(Class<C> callbackClass, C callback);

    /** TitleChanged and BrowserClosed fire; the other browser events never do. */
    <E> void on(Class<E> eventClass, Observer<E> observer);

    Navigation navigation();

    void close();

    /** WebView shows no favicons: an image of the loaded page, null before the first load. */
    Bitmap favicon();

    /** Title of the loaded page, its URL while it has none. */
    String title();

    /** URL of the main frame, "about:blank" before the first load. */
    String url();

    Engine engine();

    Optional<Frame> mainFrame();

    void focus();
}

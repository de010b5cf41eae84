/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.frame;

import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.PointInspection;
import com.teamdev.jxbrowser.ui.Point;

import java.util.Optional;

/** A frame of a page; under WebView only the main frame is reachable. */
public interface Frame {
    boolean isMain();

    Optional<Document> document();

    /** Runs the script in the page on the JavaFX thread (now when called on it, else soon); the result is dropped. */
    void executeJavaScript(String javaScript);

    /** WebView cannot be asked from any thread: the inspection never finds a link. */
    PointInspection inspect(Point point);
}

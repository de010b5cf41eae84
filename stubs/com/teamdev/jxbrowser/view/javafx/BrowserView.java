/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.view.javafx;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.internal.BrowserImpl;

import javafx.geometry.Insets;
import javafx.scene.layout.Region;
import javafx.scene.web.WebView;

/** JavaFX node showing a browser: a Region holding the browser's WebView, filling it inside its padding. */
public final class BrowserView extends Region {

    private final WebView webView;

    private BrowserView(WebView webView) {
        this.webView = webView;
        getChildren().add(webView);
    }

    /**
     * Call on the JavaFX thread. Called again for the same browser it gives a new view of the same
     * WebView, which moves into the new view (a node has one parent).
     */
    public static BrowserView newInstance(Browser browser) {
        return new BrowserView(((BrowserImpl) browser).webView());
    }

    @Override
    protected void layoutChildren() {
        Insets insets = getInsets();
        double width = Math.max(0, getWidth() - insets.getLeft() - insets.getRight());
        double height = Math.max(0, getHeight() - insets.getTop() - insets.getBottom());
        webView.resizeRelocate(insets.getLeft(), insets.getTop(), width, height);
    }
}

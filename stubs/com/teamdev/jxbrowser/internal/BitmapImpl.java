/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.internal;

import com.teamdev.jxbrowser.ui.Bitmap;

import javafx.scene.image.Image;

/** A bitmap holding a JavaFX image (a snapshot of the page, see BrowserImpl.favicon). */
public final class BitmapImpl implements Bitmap {

    private final Image image;

    BitmapImpl(Image image) {
        this.image = image;
    }

    public Image image() {
        return image;
    }
}

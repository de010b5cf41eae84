/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.view.javafx.graphics;

import com.teamdev.jxbrowser.internal.BitmapImpl;
import com.teamdev.jxbrowser.ui.Bitmap;

import javafx.scene.image.Image;

/** Turns browser bitmaps into JavaFX images. */
public final class BitmapImage {

    private BitmapImage() {
    }

    /** The image of a bitmap the browser gave (favicon()), null for none. */
    public static Image toToolkit(Bitmap bitmap) {
        return bitmap == null ? null : ((BitmapImpl) bitmap).image();
    }
}

/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.permission.callback;

import com.teamdev.jxbrowser.permission.PermissionType;

/** Asked when a page requests a permission (never under WebView). */
@FunctionalInterface
public interface RequestPermissionCallback {

    void on(Params params, Action action);

    interface Params {
        PermissionType permissionType();
    }

    interface Action {
        void grant();

        void deny();
    }
}

/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.permission;

/** Permission service of an engine. */
public interface Permissions {
    /** Takes the callback (RequestPermissionCallback); WebView asks for no permissions, so it is not kept. */
    <C> void set(Class<C> callbackClass, C callback);
}

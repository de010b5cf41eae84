/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.ui;

/** Keys the code checks for. */
public enum KeyCode {
    KEY_CODE_F4,
    KEY_CODE_W,
    KEY_CODE_T,
    KEY_CODE_N,
    KEY_CODE_TAB,
    KEY_CODE_R,
    KEY_CODE_M,
    KEY_CODE_A,
    KEY_CODE_G
}

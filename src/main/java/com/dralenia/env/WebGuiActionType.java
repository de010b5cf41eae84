package com.dralenia.env;

/**
 * What a navigation callback does with a URL processed by processControlUrl or
 * processContentUrl.
 */
public enum WebGuiActionType {

    /**
     * PASS lets the navigation start, OPEN loads the URL of the action in the content browser,
     * REFRESH redraws the control page, NTD and EMPTY ignore the navigation, DRALENIA hands the
     * URL to the M2M processing and XOPEN opens the URL of the action (its xurl is kept apart).
     */
    PASS, REFRESH, NTD, OPEN, DRALENIA, XOPEN, EMPTY
}

package com.dralenia.env;

/**
 * Type of a ControlSet.
 */
public enum ControlType {

    /**
     * create matches names ignoring case, so "user_test" gives USER_TEST and the deprecated
     * AUTHENTICATION can still be returned.
     */
    DEFAULT, BROWSER, REFRESH, BROWSER_TITLE, COMMAND, TEMPLATE, PROOFING, WORKSPACE, INDIVIDUAL, USER, USER_TEST, @Deprecated AUTHENTICATION;

    /**
     * Static method for creating instance of enum type represented by text;
     * unknown or null text gives DEFAULT
     * 
     * @param text
     */
    public static ControlType create(String text) {
        if (text != null) {
            for (ControlType x : ControlType.values()) {
                if (text.equalsIgnoreCase(x.name())) {
                    return x;
                }
            }
        }
        return DEFAULT;
    }

}

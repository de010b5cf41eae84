package com.dralenia.env;

/**
 * Display mode; created from its name, unknown or null text gives DEFAULT.
 */
public enum DisplayMode {

    DEFAULT, BROWSER, AUTH, @Deprecated MYPEIG;

    /**
     * Matching ignores case, so "mypeig" still returns the deprecated MYPEIG.
     */
    public static DisplayMode create(String text) {
        if (text != null) {
            for (DisplayMode x : DisplayMode.values()) {
                if (text.equalsIgnoreCase(x.name())) {
                    return x;
                }
            }
        }
        return DEFAULT;
    }
}

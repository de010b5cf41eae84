/*
 * Lists verification levels for a browser variable, pairing each with a text name and an integer
 * level, and converts a name or a level back to a constant. Unlike the other enums in this
 * package, UNKNOWN here has real text, "Unknown", so it can also be found by name.
 */
package com.dralenia.peig_core.enums;

public enum BrowserVariableVerificationLevel {
    UNKNOWN("Unknown", -1),
    NO_AIM_PROTECTION("NoAimProtection", 0),
    ONE_FACTOR_PROTECTION("OneFactorProtection", 1),
    COMFORT_FACTOR_PROTECTION("ComfortFactorProtection", 2),
    PERSONAL_FACTOR_PROTECTION("PersonalFactorProtection", 3),
    /**
     * ERROR sits outside the 0 to 3 range at -100. create(-100) returns it, while unlisted values
     * such as 4 or -2 return UNKNOWN.
     */
    ERROR("Error", -100);

    private String value;
    private int level;

    BrowserVariableVerificationLevel() {
    }

    BrowserVariableVerificationLevel(String value, int level) {
        this.value = value;
        this.level = level;
    }

    public String getValue() {
        return this.value;
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * Null input skips the loop and matching ignores case. Because UNKNOWN is returned both for
     * the text "unknown" and for unmatched text, a caller cannot tell the two cases apart.
     */
    public static BrowserVariableVerificationLevel create(String text) {
        if (text != null) {
            BrowserVariableVerificationLevel[] levels = values();
            int count = levels.length;

            for(int i = 0; i < count; ++i) {
                BrowserVariableVerificationLevel x = levels[i];
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }

        return UNKNOWN;
    }

    public static BrowserVariableVerificationLevel create(int level) {
        BrowserVariableVerificationLevel[] levels = values();
        int count = levels.length;

        for(int i = 0; i < count; ++i) {
            BrowserVariableVerificationLevel x = levels[i];
            if (level == x.getLevel()) {
                return x;
            }
        }

        return UNKNOWN;
    }
}

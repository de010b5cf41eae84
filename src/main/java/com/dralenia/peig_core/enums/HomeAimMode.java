package com.dralenia.peig_core.enums;

/**
 * Home-AIM mode of a security profile. The text of each constant is its name; create
 * matches it ignoring case, null or unmatched text gives HOME_AIM_MODE_UNKNOWN.
 */
public enum HomeAimMode {
    HOME_AIM_MODE_UNKNOWN("HOME_AIM_MODE_UNKNOWN"),
    HOME_AIM_MODE_ACTIVE("HOME_AIM_MODE_ACTIVE"),
    HOME_AIM_MODE_PASSIVE("HOME_AIM_MODE_PASSIVE"),
    ;

    private String value;

    HomeAimMode(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    public static HomeAimMode create(String text) {
        if (text != null) {
            for (HomeAimMode x : HomeAimMode.values()) {
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }
        return HOME_AIM_MODE_UNKNOWN;
    }
}

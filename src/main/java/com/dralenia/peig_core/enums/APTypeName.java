package com.dralenia.peig_core.enums;

/**
 * Authentication protocol of a profile. The text of each constant is its name; create
 * matches it ignoring case, null or unmatched text gives AP_UNKNOWN.
 */
public enum APTypeName {
    AP_UNKNOWN("AP_UNKNOWN"),
    AP_4_UKP("AP_4_UKP"),
    AP_5_UKP2("AP_5_UKP2"),
    AP_6_UKP3("AP_6_UKP3"),
    ;

    private String value;

    APTypeName(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    public static APTypeName create(String text) {
        if (text != null) {
            for (APTypeName x : APTypeName.values()) {
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }
        return AP_UNKNOWN;
    }
}

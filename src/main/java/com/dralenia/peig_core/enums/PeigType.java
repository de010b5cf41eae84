package com.dralenia.peig_core.enums;

/**
 * Platform of the PEIG, written into the PEIG type string (env.DeviceIdentification). The text of each constant is its name; create
 * matches it ignoring case, null or unmatched text gives UNKNOWN.
 */
public enum PeigType {
    UNKNOWN("UNKNOWN"),
    PT_WINDOWS("PT_WINDOWS"),
    PT_TS_WINDOWS("PT_TS_WINDOWS"),
    PT_OSX("PT_OSX"),
    PT_IOS("PT_IOS"),
    PT_ANDROID("PT_ANDROID"),
    PT_UNIX("PT_UNIX"),
    ;

    private String value;

    PeigType(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    public static PeigType create(String text) {
        if (text != null) {
            for (PeigType x : PeigType.values()) {
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }
        return UNKNOWN;
    }
}

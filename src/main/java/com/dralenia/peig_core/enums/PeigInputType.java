/*
 * Names the channel a request arrived through, and each constant carries its own name as its text.
 * create turns such text back into a constant. PEIG_INP_TYPE_UNKNOWN is both the first constant
 * and the fallback for text that matches none.
 */
package com.dralenia.peig_core.enums;

/**
 * Where a request came from. The text of each constant is its name; create
 * matches it ignoring case, null or unmatched text gives PEIG_INP_TYPE_UNKNOWN.
 */
public enum PeigInputType {
    PEIG_INP_TYPE_UNKNOWN("PEIG_INP_TYPE_UNKNOWN"),
    PEIG_INP_TYPE_QR_CODE("PEIG_INP_TYPE_QR_CODE"),
    PEIG_INP_TYPE_ANDROID_QR_CODE("PEIG_INP_TYPE_ANDROID_QR_CODE"),
    PEIG_INP_TYPE_IOS_QR_CODE("PEIG_INP_TYPE_IOS_QR_CODE"),
    PEIG_INP_TYPE_URI_SCHEMA("PEIG_INP_TYPE_URI_SCHEMA"),
    PEIG_INP_TYPE_ANDROID_URI_SCHEMA("PEIG_INP_TYPE_ANDROID_URI_SCHEMA"),
    PEIG_INP_TYPE_IOS_URI_SCHEMA("PEIG_INP_TYPE_IOS_URI_SCHEMA"),
    PEIG_INP_TYPE_DESKTOP_URI_SCHEMA("PEIG_INP_TYPE_DESKTOP_URI_SCHEMA"),
    PEIG_INP_TYPE_INTERNAL_BROWSER("PEIG_INP_TYPE_INTERNAL_BROWSER"),
    PEIG_INP_TYPE_LOCAL("PEIG_INP_TYPE_LOCAL"),
    PEIG_INP_TYPE_PEIG_GUI("PEIG_INP_TYPE_PEIG_GUI"),
    PEIG_INP_TYPE_COMMAND_LINE("PEIG_INP_TYPE_COMMAND_LINE"),
    ;

    private String value;

    PeigInputType(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    /**
     * Scans values() in order with equalsIgnoreCase, so "peig_inp_type_local" gives
     * PEIG_INP_TYPE_LOCAL. Null skips the loop and gives PEIG_INP_TYPE_UNKNOWN, as does any
     * unmatched name, including one with surrounding spaces, since nothing is trimmed.
     */
    public static PeigInputType create(String text) {
        if (text != null) {
            for (PeigInputType x : PeigInputType.values()) {
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }
        return PEIG_INP_TYPE_UNKNOWN;
    }
}

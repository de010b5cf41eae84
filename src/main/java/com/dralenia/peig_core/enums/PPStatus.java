package com.dralenia.peig_core.enums;

/**
 * Status of the PEIG proxy. The text of each constant is its name; create
 * matches it ignoring case, null or unmatched text gives null.
 */
public enum PPStatus {
    PP_STATUS_ACTIVE("PP_STATUS_ACTIVE"),
    ;

    private String value;

    PPStatus(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    public static PPStatus create(String text) {
        if (text != null) {
            for (PPStatus x : PPStatus.values()) {
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }
        return null;
    }
}

package com.dralenia.peig_core.enums;

/**
 * Kind of operation the user is asked to approve. The text of each constant is its name; create
 * matches it ignoring case, null or unmatched text gives AO_UNKNOWN.
 */
public enum AOType {
    AO_UNKNOWN("AO_UNKNOWN"),
    AO_INIT("AO_INIT"),
    AO_OPEN("AO_OPEN"),
    AO_CHANGE("AO_CHANGE"),
    AO_RECHANGE("AO_RECHANGE"),
    AO_REINIT("AO_REINIT"),
    AO_DELETE("AO_DELETE"),
    AO_XUSE("AO_XUSE"),
    ;

    private String value;

    AOType(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    public static AOType create(String text) {
        if (text != null) {
            for (AOType x : AOType.values()) {
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }
        return AO_UNKNOWN;
    }
}

package com.dralenia.peig_core.enums;

/**
 * What the caller does after a transaction. The text of each constant is its name; create
 * matches it ignoring case, null or unmatched text gives null.
 */
public enum PeigFinalActionType {
    NOTHING_TO_DO("NOTHING_TO_DO"),
    ERROR_PROCESSOR_CONTROL("ERROR_PROCESSOR_CONTROL"),
    CLOSE_PEIG("CLOSE_PEIG"),
    SEND_URL_CMD("SEND_URL_CMD"),
    OPEN_URL("OPEN_URL"),
    BACK_TO_CALLER("BACK_TO_CALLER"),
    BACK_TO_READER("BACK_TO_READER"),
    USE_PEIG_GUI("USE_PEIG_GUI"),
    OPEN_INTERNAL_BROWSER("OPEN_INTERNAL_BROWSER"),
    OPEN_SECURED_INTERNAL_BROWSER("OPEN_SECURED_INTERNAL_BROWSER"),
    VERSION_3_1_COMPATIBILITY("VERSION_3_1_COMPATIBILITY"),
    ;

    private String value;

    PeigFinalActionType(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    public static PeigFinalActionType create(String text) {
        if (text != null) {
            for (PeigFinalActionType x : PeigFinalActionType.values()) {
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }
        return null;
    }
}

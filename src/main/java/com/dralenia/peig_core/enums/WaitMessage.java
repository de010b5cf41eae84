package com.dralenia.peig_core.enums;

/**
 * Wait command of an exuse transaction. The text of each constant is its name; create
 * matches it ignoring case, null or unmatched text gives null.
 */
public enum WaitMessage {
    WAIT_MESSAGE_XW("WAIT_MESSAGE_XW"),
    ;

    private String value;

    WaitMessage(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    public static WaitMessage create(String text) {
        if (text != null) {
            for (WaitMessage x : WaitMessage.values()) {
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }
        return null;
    }
}

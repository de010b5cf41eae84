/*
 * Lists anti-copy check outcomes, each with a text code and an integer code from -1 to 4, and
 * turns either code back into a constant, falling back to ANTI_COPY_RESULT_UNKNOWN.
 */
package com.dralenia.peig_core.enums;

public enum AntiCopyResultType {
    
    ANTI_COPY_RESULT_UNKNOWN(null, -1),   
    ANTI_COPY_RESULT_OK("OK", 0),
    /**
     * The same texts carry other integers in AntiCopyModeType: PEIG_FAILURE is 1 here but 2 there,
     * and AIM_FAILURE is 2 here but 1 there. An integer code must therefore be decoded with the
     * enum it was written with.
     */
    ANTI_COPY_RESULT_PEIG_FAILURE("PEIG_FAILURE", 1),
    ANTI_COPY_RESULT_AIM_FAILURE("AIM_FAILURE", 2),
    ANTI_COPY_RESULT_COPY_IDENTIFIED("COPY_IDENTIFIED", 3),
    ANTI_COPY_RESULT_MISSING_DATA("MISSING_DATA", 4),
    ;

    private String value;
    private int oldValue;

    AntiCopyResultType(String value, int oldValue){
        this.value = value;
        this.oldValue = oldValue;
    }
    
    public String getValue(){
        return value;
    }
    
    public int getOldValue(){
        return oldValue;
    }


    public static AntiCopyResultType create(String text) {
        if (text != null) {
            for (AntiCopyResultType x : AntiCopyResultType.values()) {
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }
        return ANTI_COPY_RESULT_UNKNOWN;
    }

    public static AntiCopyResultType create(int value) {
        for (AntiCopyResultType x : AntiCopyResultType.values()) {
            if (value == x.getOldValue()) {
                return x;
            }
        }
        return ANTI_COPY_RESULT_UNKNOWN;
    }
    
}

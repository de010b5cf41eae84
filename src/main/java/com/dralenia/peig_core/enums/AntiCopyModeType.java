/*
 * Lists the anti-copy modes with a text code and an integer code from -1 to 2, and resolves either
 * code back to a constant, returning ANTI_COPY_MODE_UNKNOWN when nothing matches.
 */
package com.dralenia.peig_core.enums;

public enum AntiCopyModeType {
    
    ANTI_COPY_MODE_UNKNOWN(null, -1),
    ANTI_COPY_MODE_STANDARD("STANDARD", 0),
    ANTI_COPY_MODE_AIM_FAILURE("AIM_FAILURE", 1),
    ANTI_COPY_MODE_PEIG_FAILURE("PEIG_FAILURE", 2),
    ;

    private String value;
    private int oldValue;

    AntiCopyModeType(String value, int oldValue){
        this.value = value;
        this.oldValue = oldValue;
    }
    
    public String getValue(){
        return value;
    }
    
    public int getOldValue(){
        return oldValue;
    }


    /**
     * Matching ignores case, so "aim_failure" gives ANTI_COPY_MODE_AIM_FAILURE; the unknown
     * constant has null text and is returned only as the fallback.
     */
    public static AntiCopyModeType create(String text) {
        if (text != null) {
            for (AntiCopyModeType x : AntiCopyModeType.values()) {
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }
        return ANTI_COPY_MODE_UNKNOWN;
    }

    public static AntiCopyModeType create(int value) {
        for (AntiCopyModeType x : AntiCopyModeType.values()) {
            if (value == x.getOldValue()) {
                return x;
            }
        }
        return ANTI_COPY_MODE_UNKNOWN;
    }
    
}

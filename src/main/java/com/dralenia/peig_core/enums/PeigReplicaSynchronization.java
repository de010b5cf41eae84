package com.dralenia.peig_core.enums;

/**
 * Kind of replica synchronisation. The text of each constant is its name; create
 * matches it ignoring case, null or unmatched text gives null.
 */
public enum PeigReplicaSynchronization {
    HOME_PEIG_MAP("HOME_PEIG_MAP"),
    REDUNDANT_EXTENDED("REDUNDANT_EXTENDED"),
    ;

    private String value;

    PeigReplicaSynchronization(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    public static PeigReplicaSynchronization create(String text) {
        if (text != null) {
            for (PeigReplicaSynchronization x : PeigReplicaSynchronization.values()) {
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }
        return null;
    }
}

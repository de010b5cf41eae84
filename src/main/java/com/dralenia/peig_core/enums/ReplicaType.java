package com.dralenia.peig_core.enums;

/**
 * Kind of replica. The text of each constant is its name; create
 * matches it ignoring case, null or unmatched text gives REPLICA_TYPE_UNKNOWN.
 */
public enum ReplicaType {
    REPLICA_TYPE_UNKNOWN("REPLICA_TYPE_UNKNOWN"),
    REPLICA_TYPE_LOCAL_SECONDARY_PEIG("REPLICA_TYPE_LOCAL_SECONDARY_PEIG"),
    ;

    private String value;

    ReplicaType(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    public static ReplicaType create(String text) {
        if (text != null) {
            for (ReplicaType x : ReplicaType.values()) {
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }
        return REPLICA_TYPE_UNKNOWN;
    }
}

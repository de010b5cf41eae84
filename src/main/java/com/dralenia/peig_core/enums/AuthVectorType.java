/*
 * Names the items of an authentication vector, each with a path-like text code under CORE/ or PPO/
 * and an integer code. Text codes are unique, so create(String) resolves each one to a single
 * constant, ignoring case. Integer codes repeat, and create(int) returns the first match in
 * declaration order, so it cannot reach every constant.
 */
package com.dralenia.peig_core.enums;

public enum AuthVectorType {
    AUTH_VECTOR_ITEM_UNKNOWN(null, -1),
    AUTH_VECTOR_ITEM_CORE_BINDING("CORE/Binding", 0),
    AUTH_VECTOR_ITEM_PERSONAL_FACTOR("PPO/LocalFactor", 1),
    AUTH_VECTOR_ITEM_COMFORT_FACTOR("PPO/ComfortFactor", 2),
    AUTH_VECTOR_ITEM_CORE_ATTACK_CHECK("CORE/AttackCheck", 3),
    AUTH_VECTOR_ITEM_CORE_ANTICOPY("CORE/Anticopy", 4),
    AUTH_VECTOR_ITEM_LOCAL_LINK_K("PPO/LocalLinkK", 5),
    AUTH_VECTOR_ITEM_LOCAL_LINK_PK("PPO/LocalLinkPK", 6),
    AUTH_VECTOR_ITEM_CORE_HW_CHECK("CORE/HwCheck", 7),
    AUTH_VECTOR_ITEM_NEW_PERSONAL_FACTOR("PPO/NewPersonalFactor", 8),
    AUTH_VECTOR_ITEM_NEW_COMFORT_FACTOR("PPO/NewComfortFactor", 9),

    /**
     * These two share 8 and 9 with the NEW_ entries above. create(8) returns
     * AUTH_VECTOR_ITEM_NEW_PERSONAL_FACTOR and create(9) returns
     * AUTH_VECTOR_ITEM_NEW_COMFORT_FACTOR, so the OLD_ entries are reachable only by text.
     */
    AUTH_VECTOR_ITEM_OLD_PERSONAL_FACTOR("PPO/OldPersonalFactor", 8),
    AUTH_VECTOR_ITEM_OLD_COMFORT_FACTOR("PPO/OldComfortFactor", 9),

    AUTH_VECTOR_ITEM_REPLICA_PERSONAL_FACTOR("PPO/ReplicaPersonalFactor", 10),
    AUTH_VECTOR_ITEM_REPLICA_COMFORT_FACTOR("PPO/ReplicaComfortFactor", 11),
    AUTH_VECTOR_ITEM_CORE_OFF_LINE_AUTH("CORE/OffLineAuth", 12),
    AUTH_VECTOR_ITEM_CORE_NEW_OFF_LINE_AUTH("CORE/NewOffLineAuth", 13),
    AUTH_VECTOR_ITEM_CORE_HW_CHECK_UPGRADE("CORE/HwCheckUpgrade", 14),
    AUTH_VECTOR_ITEM_REPLICA_SOCKET_PERSONAL_FACTOR("PPO/ReplicaSocketPersonalFactor", 15),
    AUTH_VECTOR_ITEM_REPLICA_SOCKET_COMFORT_FACTOR("PPO/ReplicaSocketComfortFactor", 16),

    /**
     * The seven entries coded -100 share one integer. create(-100) returns
     * AUTH_VECTOR_ITEM_CORE_TLS_CERTIFICATE_BINDING, the first of them.
     */
    AUTH_VECTOR_ITEM_CORE_TLS_CERTIFICATE_BINDING("CORE/TlsCertBinding", -100),
    AUTH_VECTOR_ITEM_CORE_R3_TLS_CERTIFICATE("CORE/R3TlsCertificate", -100),
    AUTH_VECTOR_ITEM_SMS_BINDING("PPO/SmsBinding", -100),

    AUTH_VECTOR_ITEM_REPLICA_FACTOR("PPO/ReplicaFactor", -100),
    AUTH_VECTOR_ITEM_NEW_REPLICA_FACTOR("PPO/NewReplicaFactor", -100),
    AUTH_VECTOR_ITEM_OLD_REPLICA_FACTOR("PPO/OldReplicaFactor", -100),
    AUTH_VECTOR_ITEM_REVOKED_REPLICA_FACTOR("PPO/RevokedReplicaFactor", -100),

    /**
     * Integer.MIN_VALUE is used by no other entry, so both create(Integer.MIN_VALUE) and
     * create("unused") give this constant.
     */
    AUTH_VECTOR_UNUSED("UNUSED", Integer.MIN_VALUE),
    ;

    private String value;
    private int oldValue;

    AuthVectorType(String value, int oldValue){
        this.value = value;
        this.oldValue = oldValue;
    }

    public String getValue(){
        return value;
    }

    public int getOldValue(){
        return oldValue;
    }

    public static AuthVectorType create(String text) {
        if (text != null) {
            for (AuthVectorType x : AuthVectorType.values()) {
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }
        return AUTH_VECTOR_ITEM_UNKNOWN;
    }

    /**
     * Codes not declared here, such as 17, fall through to AUTH_VECTOR_ITEM_UNKNOWN.
     */
    public static AuthVectorType create(int value) {
        for (AuthVectorType x : AuthVectorType.values()) {
            if (value == x.getOldValue()) {
                return x;
            }
        }
        return AUTH_VECTOR_ITEM_UNKNOWN;
    }
}

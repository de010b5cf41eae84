/*
 * Names the kinds of authentication result, each paired with a text code and an index from 0 to 17
 * (-1 for the unknown entry). create(String) matches the text ignoring case and create(int)
 * matches the index. Both scan values() in declaration order and return AIM_AUTH_RESULT_UNKNOWN on
 * no match.
 */
package com.dralenia.peig_core.enums;

public enum AuthResultType {

    AIM_AUTH_RESULT_UNKNOWN(null, -1),
    AIM_AUTH_RESULT_CYBER_ID("CyberId", 0),
    AIM_AUTH_RESULT_BINDING("Binding", 1),
    AIM_AUTH_RESULT_DYNAMIC_ANTICOPY("DynamicAnticopy", 2),
    AIM_AUTH_RESULT_HW_ANTICOPY("HwAnticopy", 3),
    AIM_AUTH_RESULT_PERSONAL_LOCAL_FACTOR("PersonalFactor", 4),
    AIM_AUTH_RESULT_OFF_LINE_REFERENCE("OffLineAuthReference", 5),
    AIM_AUTH_RESULT_SECONDARY_CYBER_ID("SecondaryCyberId", 6),
    AIM_AUTH_RESULT_COMFORT_FACTOR("ComfortFactor", 7),
    AIM_AUTH_RESULT_PRIMARY_PERSONAL_FACTOR("PrimaryPersonalFactor", 8),
    AIM_AUTH_RESULT_SECONDARY_PERSONAL_FACTOR("SecondaryPersonalFactor", 9),
    AIM_AUTH_RESULT_INIT_PRIMARY_PERSONAL_FACTOR("InitPrimaryPersonalFactor", 10),
    AIM_AUTH_RESULT_INIT_SECONDARY_PERSONAL_FACTOR("InitSecondaryPersonalFactor", 11),
    AIM_AUTH_RESULT_CRYPTO("Crypto", 12),
    AIM_AUTH_RESULT_TLS_CERTIFICATE_BINDING("TlsCertificateBinding", 13),
    AIM_AUTH_RESULT_R3_TLS_CERTIFICATE_BINDING("R3TlsCertificateBinding", 14),
    AIM_AUTH_RESULT_BROWSER_CONTROL("BrowserControl", 15),
    AIM_AUTH_RESULT_SMS_PROOFING("SmsProofing", 16),
    AIM_AUTH_RESULT_REPLICA_FACTOR("ReplicaFactor", 17),

    ;

    private String  value;
    /**
     * Indexes follow declaration order after the unknown entry, so each index is one less than
     * ordinal(). For example, AIM_AUTH_RESULT_CYBER_ID has ordinal 1 and index 0, so the two must
     * not be mixed up.
     */
    private int     index;

    AuthResultType(String value, int index){
        this.value = value;
        this.index = index;
    }

    public String getValue(){
        return value;
    }

    public int getIndex(){
        return index;
    }


    /**
     * Null input skips the loop; "cyberid" matches AIM_AUTH_RESULT_CYBER_ID because case is
     * ignored.
     */
    public static AuthResultType create(String text) {
        if (text != null) {
            for (AuthResultType x : AuthResultType.values()) {
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }
        return AIM_AUTH_RESULT_UNKNOWN;
    }

    /**
     * An index of 18 or higher, or any negative other than -1, returns AIM_AUTH_RESULT_UNKNOWN; -1
     * reaches the same constant through the match itself.
     */
    public static AuthResultType create(int index) {
        for (AuthResultType x : AuthResultType.values()) {
            if (index == x.getIndex()) {
                return x;
            }
        }
        return AIM_AUTH_RESULT_UNKNOWN;
    }

}

/*
 * Lists statuses of an ID record, each with a text code and an integer code, and turns either code
 * back into a constant, with ID_RECORD_STATUS_UNKNOWN as the fallback.
 */
package com.dralenia.peig_core.enums;

public enum IdRecordStatusType {
    ID_RECORD_STATUS_UNKNOWN(null, -1),
    ID_RECORD_STATUS_OFF("OFF", 0),
    ID_RECORD_STATUS_ON("ON", 1),
    ID_RECORD_STATUS_COPY_DETECTED("COPY_DETECTED", 2),
    /**
     * The integer codes skip 3: COPY_DETECTED is 2 and this entry is 4, so create(3) returns
     * ID_RECORD_STATUS_UNKNOWN.
     */
    ID_RECORD_STATUS_LF_ATTACKER_DETECTED("LF_ATTACKER_DETECTED", 4),
    ID_RECORD_STATUS_REMOVED("REMOVED", 5),
    ID_RECORD_STATUS_REVOKED("REVOKED", 6),
    ID_RECORD_STATUS_REFRESH_ENABLED("REFRESH_ENABLED", 7),
    ID_RECORD_STATUS_TOBE_REMOVED("TOBE_REMOVED", 8),
    ID_RECORD_STATUS_EMPTY_SOCKET("EMPTY_SOCKET", 9),
    /**
     * The text code is "EMPTY_CID", not the constant's suffix, so create(String) needs "EMPTY_CID"
     * (in any case) to return this constant.
     */
    ID_RECORD_STATUS_EMPTY_CYID("EMPTY_CID", 10),
    ID_RECORD_STATUS_TMP_REMOVED("TMP_REMOVED", 11),
    ;

    private String value;
    private int oldValue;

    IdRecordStatusType(String value, int oldValue) {
        this.value = value;
        this.oldValue = oldValue;
    }

    public String getValue() {
        return this.value;
    }

    public int getOldValue() {
        return this.oldValue;
    }

    /**
     * Null text skips the loop. The unknown constant's null text never matches, so it comes back
     * only as the fallback.
     */
    public static IdRecordStatusType create(String text) {
        if (text != null) {
            IdRecordStatusType[] statuses = values();
            int count = statuses.length;

            for(int i = 0; i < count; ++i) {
                IdRecordStatusType x = statuses[i];
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }

        return ID_RECORD_STATUS_UNKNOWN;
    }

    public static IdRecordStatusType create(int value) {
        IdRecordStatusType[] statuses = values();
        int count = statuses.length;

        for(int i = 0; i < count; ++i) {
            IdRecordStatusType x = statuses[i];
            if (value == x.getOldValue()) {
                return x;
            }
        }

        return ID_RECORD_STATUS_UNKNOWN;
    }
}

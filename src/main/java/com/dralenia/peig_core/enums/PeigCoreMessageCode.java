/*
 * Names the result and error messages the core reports and resolves a short text code back to a
 * constant. There is no integer code here, so create(String) is the only lookup. It ignores case
 * and returns UNKNOWN for null or unmatched text.
 */
package com.dralenia.peig_core.enums;

public enum PeigCoreMessageCode {
    /**
     * Its null code never matches text, so UNKNOWN is returned only as the fallback, for example
     * for create("XYZ").
     */
    UNKNOWN(null),
    OK("OK"),
    KO("KO"),
    NOT_ACCPTED_BY_USER("NAU"),
    ATTACK_WARNING("AW"),
    UCOMPATIBLE_PEIG_STORE_VERSION("UMV"),
    READ_DATA_FAILURE("RDF"),
    PEIG_STORE_READ_ERROR("MRE"),
    PEIG_STORE_WRITE_ERROR("MWE"),
    /**
     * Shares "MI" with MISSING_IDENTITY further down. create("MI") scans in declaration order and
     * so always returns PEIG_STORE_INITIALIZATION; MISSING_IDENTITY is reachable only by direct
     * reference.
     */
    PEIG_STORE_INITIALIZATION("MI"),
    FAKED_SERVICE_PROVIDER("FSP"),
    POSSIBLY_FAKED_SERVICE_PROVIDER("PFSP"),
    UNKNOWN_SERVICE_PROVIDER("USP"),
    START_SECONDARY_PEIG("SSP"),
    PREPARE_CONFIRMATION("PC"),
    FINISH_CONFIRMATION("FC"),
    CONFIRM_REPLICA("CR"),

    MEETING_ROOM_ENTER_TIMEOUT("MET"),
    MEETING_ROOM_CONFIRM_TIMEOUT("MCT"),

    RECALL_CONFIRMATION("RC"),
    RECALL_LOCAL_LINK("RLL"),
    REPLICA_IMPOSSIBLE("RI"),
    NETWORK_ERROR("NTE"),
    PROCESS_TIMEOUT("PTO"),
    SECONDARY_PEIG_ERROR("SPE"),
    DUPLICATE_REPLICA("DR"),
    UNSUPPORTED_REPLICA_MODE("URM"),
    REPLICA_HOMEAIM_ERROR("RHE"),
    REPLICA_UNSUPPORTED_TOPOLOGY("RUT"),
    UNTRUSTED_REPLICA("UTR"),
    REPLICA_VERIFICATION("REV"),

    MISSING_PERSONAL_FACTOR("MPF"),

    GLOBAL_REPLICA_REQUIRED("GRR"),
    MISSING_OFF_LINE_REFERENCE("MOR"),

    UNVALID_ID("UI"),
    LOCKED_ID("LI"),
    DUPLICIT_IDENTITY_GLOBAL_REPLICA_REQUIRED("DGR"),

    SECONDARY_COMMUNICATION_ERROR("SCE"),

    UNKNOWN_SECONDARY_SERVICE_PROVIDER("USSP"),

    UNFINISHED_OPERATION("UFO"),

    UNKNOWN_MEETING_ROOM("UMR"),
    CLOSED_MEETING_ROOM("CMR"),
    DUPLICIT_MEETING_ROOM("DMR"),

    COMMUNICATION_TIME_OUT("CTO"),
    DUPLICIT_IDENTITY("DI"),
    UNKNOWN_USER("UU"),

    MISSING_IDENTITY("MI"),

    OBSOLETE_THIS_PEIG("OTP"),
    OBSOLETE_OTHER_PEIG("OOP"),
    ;

    private String value;

    PeigCoreMessageCode(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    /**
     * Null input skips the loop. "ok" and "OK" both give OK because equalsIgnoreCase is used.
     */
    public static PeigCoreMessageCode create(String text) {
        if (text != null) {
            for (PeigCoreMessageCode x : PeigCoreMessageCode.values()) {
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }
        return UNKNOWN;
    }
}

package com.dralenia.peig_core.enums;

/**
 * Status and return codes of the PEIG (PEIG_RC_*), final commands of the AIM (PEIG_CC_*) and
 * status codes of the AIM (AIM_RC_*). The text of each constant is its name; it is looked up
 * case-insensitively, and null or unmatched text gives PEIG_RC_UNKNOWN. The mapping to the short
 * message codes is PeigCoreEngine.convertPeigMessage.
 */
public enum PeigReturnCode {
    PEIG_RC_UNKNOWN("PEIG_RC_UNKNOWN"),

    PEIG_RC_ALF("PEIG_RC_ALF"),
    PEIG_RC_AU("PEIG_RC_AU"),
    PEIG_RC_BLR("PEIG_RC_BLR"),
    PEIG_RC_BLS("PEIG_RC_BLS"),   //user id is locked (revocation)
    PEIG_RC_CNS("PEIG_RC_CNS"),
    PEIG_RC_COR("PEIG_RC_COR"),
    PEIG_RC_CR("PEIG_RC_CR"),   //certificate revocation
    PEIG_RC_DAI("PEIG_RC_DAI"),
    PEIG_RC_DBI("PEIG_RC_DBI"),   //duplicit billing id
    PEIG_RC_DGR("PEIG_RC_DGR"),   //duplicit identity, global replica required
    PEIG_RC_DI("PEIG_RC_DI"),   //duplicit identity
    PEIG_RC_DLI("PEIG_RC_DLI"),
    PEIG_RC_DLV("PEIG_RC_DLV"),
    PEIG_RC_DR("PEIG_RC_DR"),   //duplicate replica
    PEIG_RC_DSV("PEIG_RC_DSV"),
    PEIG_RC_EOP("PEIG_RC_EOP"),   //no aok on the server because of the home AIM
    PEIG_RC_ERR("PEIG_RC_ERR"),   //general error
    PEIG_RC_FAD("PEIG_RC_FAD"),
    PEIG_RC_FLS("PEIG_RC_FLS"),
    PEIG_RC_GRR("PEIG_RC_GRR"),   //global replica required
    PEIG_RC_ICF("PEIG_RC_ICF"),
    PEIG_RC_IDP("PEIG_RC_IDP"),
    PEIG_RC_KO("PEIG_RC_KO"),
    PEIG_RC_LCI("PEIG_RC_LCI"),
    PEIG_RC_LFM("PEIG_RC_LFM"),
    PEIG_RC_LLF("PEIG_RC_LLF"),
    PEIG_RC_LRD("PEIG_RC_LRD"),
    PEIG_RC_MI("PEIG_RC_MI"),   //user identity is missing
    PEIG_RC_NAP("PEIG_RC_NAP"),
    PEIG_RC_NAU("PEIG_RC_NAU"),   //not accepted by user
    PEIG_RC_NBR("PEIG_RC_NBR"),
    PEIG_RC_NEO("PEIG_RC_NEO"),
    PEIG_RC_NER("PEIG_RC_NER"),   //not enough result
    PEIG_RC_NIL("PEIG_RC_NIL"),
    PEIG_RC_NLF("PEIG_RC_NLF"),
    PEIG_RC_NOL("PEIG_RC_NOL"),
    PEIG_RC_NTD("PEIG_RC_NTD"),   //nothing to do
    PEIG_RC_NTE("PEIG_RC_NTE"),   //network error
    PEIG_RC_NU("PEIG_RC_NU"),   //unknown (sxSpid)
    PEIG_RC_OK("PEIG_RC_OK"),
    PEIG_RC_OPV("PEIG_RC_OPV"),
    PEIG_RC_PIR("PEIG_RC_PIR"),
    PEIG_RC_PNA("PEIG_RC_PNA"),
    PEIG_RC_REP("PEIG_RC_REP"),
    PEIG_RC_REV("PEIG_RC_REV"),   //replica verification issue
    PEIG_RC_RHE("PEIG_RC_RHE"),   //replica home AIM error
    PEIG_RC_RHM("PEIG_RC_RHM"),   //replica home AIM error
    PEIG_RC_RLI("PEIG_RC_RLI"),   //revocation list empty, revocation error
    PEIG_RC_RSF("PEIG_RC_RSF"),   //revocation signature failed
    PEIG_RC_SCE("PEIG_RC_SCE"),   //secondary communication error
    PEIG_RC_SLS("PEIG_RC_SLS"),
    PEIG_RC_SPE("PEIG_RC_SPE"),   //secondary PEIG communication error
    PEIG_RC_SUV("PEIG_RC_SUV"),   //secondary unknown verificator
    PEIG_RC_UFO("PEIG_RC_UFO"),   //unfinished operation
    PEIG_RC_UI("PEIG_RC_UI"),   //unknown id (user or service)
    PEIG_RC_ULF("PEIG_RC_ULF"),
    PEIG_RC_ULT("PEIG_RC_ULT"),
    PEIG_RC_UOP("PEIG_RC_UOP"),   //unknown operation
    PEIG_RC_UPR("PEIG_RC_UPR"),   //unknown PRS
    PEIG_RC_URM("PEIG_RC_URM"),   //unsupported replica mode
    PEIG_RC_USF("PEIG_RC_USF"),
    PEIG_RC_USP("PEIG_RC_USP"),   //unknown service provider
    PEIG_RC_USSP("PEIG_RC_USSP"),   //unknown secondary service provider
    PEIG_RC_UTR("PEIG_RC_UTR"),   //untrusted replica
    PEIG_RC_UV("PEIG_RC_UV"),   //unknown verificator
    PEIG_RC_VI("PEIG_RC_VI"),   //verification issue
    PEIG_RC_WFC("PEIG_RC_WFC"),
    PEIG_RC_WLF("PEIG_RC_WLF"),

    PEIG_CC_BACK_TO_CALLER("PEIG_CC_BACK_TO_CALLER"),
    PEIG_CC_BACK_TO_QR("PEIG_CC_BACK_TO_QR"),
    PEIG_CC_CALL_PEIG_GUI("PEIG_CC_CALL_PEIG_GUI"),
    PEIG_CC_CLOSE_PEIG("PEIG_CC_CLOSE_PEIG"),
    PEIG_CC_OPEN_INTERNAL_BROWSER("PEIG_CC_OPEN_INTERNAL_BROWSER"),
    PEIG_CC_OPEN_INTERNAL_SECURED_BROWSER("PEIG_CC_OPEN_INTERNAL_SECURED_BROWSER"),
    PEIG_CC_OPEN_URL("PEIG_CC_OPEN_URL"),
    PEIG_CC_SEND_VIA_CMD("PEIG_CC_SEND_VIA_CMD"),

    AIM_RC_AAF("AIM_RC_AAF"),
    AIM_RC_ACI("AIM_RC_ACI"),
    AIM_RC_ADM("AIM_RC_ADM"),
    AIM_RC_ASE("AIM_RC_ASE"),
    AIM_RC_BEE("AIM_RC_BEE"),
    AIM_RC_BIM("AIM_RC_BIM"),
    AIM_RC_BKA("AIM_RC_BKA"),
    AIM_RC_BTO("AIM_RC_BTO"),
    AIM_RC_CMR("AIM_RC_CMR"),   //closed meeting room
    AIM_RC_CTO("AIM_RC_CTO"),   //communication time out
    AIM_RC_DLN("AIM_RC_DLN"),
    AIM_RC_DLQ("AIM_RC_DLQ"),
    AIM_RC_DLQ_CERT("AIM_RC_DLQ_CERT"),
    AIM_RC_DLQ_CERT0("AIM_RC_DLQ_CERT0"),
    AIM_RC_DLQ_CERT2("AIM_RC_DLQ_CERT2"),
    AIM_RC_DLQ_CERT3("AIM_RC_DLQ_CERT3"),
    AIM_RC_DLQ_TLS("AIM_RC_DLQ_TLS"),
    AIM_RC_DMR("AIM_RC_DMR"),   //duplicit meeting room
    AIM_RC_HAR("AIM_RC_HAR"),
    AIM_RC_HCD("AIM_RC_HCD"),
    AIM_RC_HCM("AIM_RC_HCM"),
    AIM_RC_IFF("AIM_RC_IFF"),
    AIM_RC_ILM("AIM_RC_ILM"),
    AIM_RC_ISE("AIM_RC_ISE"),
    AIM_RC_LI("AIM_RC_LI"),   //locked id
    AIM_RC_MAD("AIM_RC_MAD"),
    AIM_RC_MCT("AIM_RC_MCT"),   //meeting room confirm timeout
    AIM_RC_MET("AIM_RC_MET"),   //meeting room enter timeout
    AIM_RC_MRC("AIM_RC_MRC"),
    AIM_RC_MRR("AIM_RC_MRR"),
    AIM_RC_NFM("AIM_RC_NFM"),
    AIM_RC_NOP("AIM_RC_NOP"),
    AIM_RC_NS("AIM_RC_NS"),
    AIM_RC_NSA("AIM_RC_NSA"),
    AIM_RC_ORE("AIM_RC_ORE"),
    AIM_RC_ORM("AIM_RC_ORM"),
    AIM_RC_PAF("AIM_RC_PAF"),
    AIM_RC_PCD("AIM_RC_PCD"),
    AIM_RC_PIS("AIM_RC_PIS"),
    AIM_RC_PNE("AIM_RC_PNE"),
    AIM_RC_PNM("AIM_RC_PNM"),
    AIM_RC_PNP("AIM_RC_PNP"),
    AIM_RC_PNR("AIM_RC_PNR"),
    AIM_RC_PTO("AIM_RC_PTO"),   //process timeout
    AIM_RC_RBE("AIM_RC_RBE"),
    AIM_RC_RIM("AIM_RC_RIM"),
    AIM_RC_RSE("AIM_RC_RSE"),
    AIM_RC_SLP("AIM_RC_SLP"),
    AIM_RC_SLP_TLS("AIM_RC_SLP_TLS"),
    AIM_RC_SPM("AIM_RC_SPM"),
    AIM_RC_STN("AIM_RC_STN"),
    AIM_RC_STO("AIM_RC_STO"),
    AIM_RC_UBM("AIM_RC_UBM"),
    AIM_RC_UCC("AIM_RC_UCC"),
    AIM_RC_UIL("AIM_RC_UIL"),
    AIM_RC_UMR("AIM_RC_UMR"),   //unknown meeting room
    AIM_RC_UTL("AIM_RC_UTL"),
    AIM_RC_UU("AIM_RC_UU"),   //unknown user
    AIM_RC_UUS("AIM_RC_UUS"),
    AIM_RC_WAIT_FOR_BINDING_KEY_TLS("AIM_RC_WAIT_FOR_BINDING_KEY_TLS"),   //the AIM waits for the binding key, the request is repeated
    ;

    private String value;

    PeigReturnCode(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    public static PeigReturnCode create(String text) {
        if (text != null) {
            for (PeigReturnCode x : PeigReturnCode.values()) {
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }
        return PEIG_RC_UNKNOWN;
    }
}

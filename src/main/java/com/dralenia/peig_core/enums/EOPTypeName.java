package com.dralenia.peig_core.enums;

/**
 * External-object type of an action record or an object profile. The text of each constant is its name; create
 * matches it ignoring case, null or unmatched text gives EOP_TYPE_UNKNOWN.
 */
public enum EOPTypeName {
    EOP_TYPE_UNKNOWN("EOP_TYPE_UNKNOWN"),
    EOP_TYPE_0_PEIG_MGMT("EOP_TYPE_0_PEIG_MGMT"),
    EOP_TYPE_1_CRYPTO("EOP_TYPE_1_CRYPTO"),
    EOP_TYPE_2_TEMPLATE("EOP_TYPE_2_TEMPLATE"),
    EOP_TYPE_3_BROWSER_CONTROL("EOP_TYPE_3_BROWSER_CONTROL"),
    IDO_TYPE_LOCAL_FACTOR_SYNCHRO("IDO_TYPE_LOCAL_FACTOR_SYNCHRO"),
    IDO_TYPE_LOCAL_FACTOR_LINK("IDO_TYPE_LOCAL_FACTOR_LINK"),
    IDO_TYPE_XOBJECT_PARAMS("IDO_TYPE_XOBJECT_PARAMS"),
    ;

    private String value;

    EOPTypeName(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    public static EOPTypeName create(String text) {
        if (text != null) {
            for (EOPTypeName x : EOPTypeName.values()) {
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }
        return EOP_TYPE_UNKNOWN;
    }
}

package com.dralenia.peig_core.enums;

/**
 * Technology of a local factor. The text of each constant is its name; create
 * matches it ignoring case, null or unmatched text gives LOCAL_FACTOR_TECHNOLOGY_UNKNOWN.
 */
public enum LocalFactorTechnology {
    LOCAL_FACTOR_TECHNOLOGY_UNKNOWN("LOCAL_FACTOR_TECHNOLOGY_UNKNOWN"),
    LOCAL_FACTOR_TECHNOLOGY_PICTURE_KEYBOARD("LOCAL_FACTOR_TECHNOLOGY_PICTURE_KEYBOARD"),
    LOCAL_FACTOR_TECHNOLOGY_FINGERPRINT_TOUCH_ID("LOCAL_FACTOR_TECHNOLOGY_FINGERPRINT_TOUCH_ID"),
    LOCAL_FACTOR_TECHNOLOGY_FACE_ID("LOCAL_FACTOR_TECHNOLOGY_FACE_ID"),
    LOCAL_FACTOR_TECHNOLOGY_BT_DEVICE("LOCAL_FACTOR_TECHNOLOGY_BT_DEVICE"),
    LOCAL_FACTOR_TECHNOLOGY_NFC_TAG("LOCAL_FACTOR_TECHNOLOGY_NFC_TAG"),
    ;

    private String value;

    LocalFactorTechnology(String value){
        this.value = value;
    }

    public String getStringValue(){
        return value;
    }

    public static LocalFactorTechnology create(String text) {
        if (text != null) {
            for (LocalFactorTechnology x : LocalFactorTechnology.values()) {
                if (text.equalsIgnoreCase(x.getStringValue())) {
                    return x;
                }
            }
        }
        return LOCAL_FACTOR_TECHNOLOGY_UNKNOWN;
    }
}

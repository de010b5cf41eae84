/*
 * Maps the XML enumeration's only value, "unlimited", to a Java constant and back, and fromValue
 * rejects every other string.
 */
package com.dralenia.iface;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for unlimitedTokenType.
 * 
 */
@XmlType(name = "unlimitedTokenType")
@XmlEnum
public enum UnlimitedTokenType {

    @XmlEnumValue("unlimited")
    UNLIMITED("unlimited");
    private final String value;

    UnlimitedTokenType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static UnlimitedTokenType fromValue(String v) {
        for (UnlimitedTokenType c: UnlimitedTokenType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // A null string or one that differs in case matches no constant, because equals is
        // case-sensitive, so it ends here.
        throw new IllegalArgumentException(v);
    }

}

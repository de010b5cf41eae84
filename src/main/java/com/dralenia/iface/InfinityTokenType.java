/*
 * Enum with a single constant that maps the XML token infinity to and from a Java value.
 */
package com.dralenia.iface;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "infinityTokenType")
@XmlEnum
public enum InfinityTokenType {

    @XmlEnumValue("infinity")
    INFINITY("infinity");
    private final String value;

    InfinityTokenType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear scan with a case-sensitive match: infinity returns INFINITY, while Infinity or null
     * throws IllegalArgumentException carrying the input.
     */
    public static InfinityTokenType fromValue(String v) {
        for (InfinityTokenType c: InfinityTokenType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

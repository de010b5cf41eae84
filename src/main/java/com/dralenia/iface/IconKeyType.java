/*
 * JAXB data holder for one iconKeyType entry, pairing an Integer index with a byte array; the
 * setter stores the caller's array itself, not a copy.
 */
package com.dralenia.iface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "iconKeyType", propOrder = {
    "keyIndex",
    "keyIcon"
})
public class IconKeyType {

    protected Integer keyIndex;
    protected byte[] keyIcon;

    public Integer getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(Integer value) {
        this.keyIndex = value;
    }

    public byte[] getKeyIcon() {
        return keyIcon;
    }

    public void setKeyIcon(byte[] value) {
        this.keyIcon = value;
    }
}

package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * version and index are both kept as strings and only value is binary. The index is carried as
 * text and never parsed as a number here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "authenticationVectorType", propOrder = {
    "version",
    "index",
    "value"
})
public class AuthenticationVectorType {

    protected String version;
    protected String index;
    protected byte[] value;

    /**
     * Gets the value of the version property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the index property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getIndex() {
        return index;
    }

    /**
     * Sets the value of the index property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setIndex(String value) {
        this.index = value;
    }

    /**
     * Gets the value of the value property.
     *
     * @return possible object is byte[]
     */
    public byte[] getValue() {
        // Returns the stored array itself, so caller changes show through.
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value allowed object is byte[]
     */
    public void setValue(byte[] value) {
        this.value = value;
    }


    // Null fields are omitted. A vector whose value is null yields only its text children.
    public SOAPElement serialize(String xName) {
        SOAPElement e = new SOAPElement(xName);

        if (version != null) {
            e.addChild(new SOAPElement("version", version));
        }

        if (index != null) {
            e.addChild(new SOAPElement("index", index));
        }

        if (value != null) {
            e.addChild(new SOAPElement("value", value));
        }

        return (e);
    }

    // A null or empty message changes nothing. Tags missing from the message keep the previous
    // values.
    public void deserialize(SOAPElement message) {
        // if top element is null return
        if (message == null) {
            return;
        }
        // if top element is empty return
        if (message.isEmpty()) {
            return;
        }

        if (message.getElementTextValue("version") != null) {
            version = message.getElementTextValue("version");
        }

        if (message.getElementTextValue("index") != null) {
            index = message.getElementTextValue("index");
        }

        if (message.getElementByteArrayValue("value") != null) {
            value = message.getElementByteArrayValue("value");
        }
    }
}

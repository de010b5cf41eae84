package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Name, value and secondary value are all binary, while version is plain text. serialize and
 * deserialize must keep using the byte-array form of SOAPElement for those three.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "encryptedObjectParameterType", propOrder = {
    "version",
    "parameterName",
    "parameterValue",
    "parameterSecondaryValue"
})
public class EncryptedObjectParameterType {

    protected String version;
    // The byte-array fields are stored and returned by reference, not copied. Changing the
    // caller's array after calling a setter changes this object.
    protected byte[] parameterName;
    protected byte[] parameterValue;
    protected byte[] parameterSecondaryValue;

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
     * Gets the value of the parameterName property.
     *
     * @return possible object is byte[]
     */
    public byte[] getParameterName() {
        return parameterName;
    }

    /**
     * Sets the value of the parameterName property.
     *
     * @param value allowed object is byte[]
     */
    public void setParameterName(byte[] value) {
        this.parameterName = value;
    }

    /**
     * Gets the value of the parameterValue property.
     *
     * @return possible object is byte[]
     */
    public byte[] getParameterValue() {
        return parameterValue;
    }

    /**
     * Sets the value of the parameterValue property.
     *
     * @param value allowed object is byte[]
     */
    public void setParameterValue(byte[] value) {
        this.parameterValue = value;
    }

    /**
     * Gets the value of the parameterSecondaryValue property.
     *
     * @return possible object is byte[]
     */
    public byte[] getParameterSecondaryValue() {
        return parameterSecondaryValue;
    }

    /**
     * Sets the value of the parameterSecondaryValue property.
     *
     * @param value allowed object is byte[]
     */
    public void setParameterSecondaryValue(byte[] value) {
        this.parameterSecondaryValue = value;
    }


    // Null fields are omitted. An empty byte array is not null, so it still produces a child
    // element.
    public SOAPElement serialize(String xName) {
        SOAPElement e = new SOAPElement(xName);

        if (version != null) {
            e.addChild(new SOAPElement("version", version));
        }

        if (parameterName != null) {
            e.addChild(new SOAPElement("parameterName", parameterName));
        }

        if (parameterValue != null) {
            e.addChild(new SOAPElement("parameterValue", parameterValue));
        }

        if (parameterSecondaryValue != null) {
            e.addChild(new SOAPElement("parameterSecondaryValue", parameterSecondaryValue));
        }

        return (e);
    }

    // Each binary field is read only when its tag yields a non-null array. Absent tags leave
    // earlier values in place, so a reused instance may keep a secondary value from a previous
    // message.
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

        if (message.getElementByteArrayValue("parameterName") != null) {
            parameterName = message.getElementByteArrayValue("parameterName");
        }

        if (message.getElementByteArrayValue("parameterValue") != null) {
            parameterValue = message.getElementByteArrayValue("parameterValue");
        }

        if (message.getElementByteArrayValue("parameterSecondaryValue") != null) {
            parameterSecondaryValue = message.getElementByteArrayValue("parameterSecondaryValue");
        }
    }
}

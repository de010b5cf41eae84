package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound by field. The byte array sy travels as sY, both in the JAXB mapping and in the
 * hand-written SOAP mapping below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "aokType", propOrder = {
    "returnStatus",
    "peigReturnName",
    "extObject",
    "sy"
})
public class AokType {

    protected String returnStatus;
    protected String peigReturnName;
    protected ExtObjectType extObject;
    // The element name sY differs from the field name sy. JAXB takes it from this annotation,
    // while serialize and deserialize hard-code the same string.
    @XmlElement(name = "sY")
    protected byte[] sy;

    /**
     * Gets the value of the returnStatus property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getReturnStatus() {
        return returnStatus;
    }

    /**
     * Sets the value of the returnStatus property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setReturnStatus(String value) {
        this.returnStatus = value;
    }

    /**
     * Gets the value of the peigReturnName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getPeigReturnName() {
        return peigReturnName;
    }

    /**
     * Sets the value of the peigReturnName property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setPeigReturnName(String value) {
        this.peigReturnName = value;
    }

    /**
     * Gets the value of the extObject property.
     *
     * @return possible object is {@link ExtObjectType }
     *
     */
    public ExtObjectType getExtObject() {
        return extObject;
    }

    /**
     * Sets the value of the extObject property.
     *
     * @param value allowed object is {@link ExtObjectType }
     *
     */
    public void setExtObject(ExtObjectType value) {
        this.extObject = value;
    }

    /**
     * Gets the value of the sy property.
     *
     * @return possible object is byte[]
     */
    public byte[] getSY() {
        // The accessor pair is named SY while the field is sy. Because JAXB reads fields directly,
        // this name does not affect the XML. Returns the stored array, not a copy.
        return sy;
    }

    /**
     * Sets the value of the sy property.
     *
     * @param value allowed object is byte[]
     */
    public void setSY(byte[] value) {
        this.sy = value;
    }

    // Writes children in propOrder order and skips nulls. An AokType with all fields null
    // serializes as an empty element.
    public SOAPElement serialize(String xName) {
        SOAPElement e = new SOAPElement(xName);

        if (returnStatus != null) {
            e.addChild(new SOAPElement("returnStatus", returnStatus));
        }

        if (peigReturnName != null) {
            e.addChild(new SOAPElement("peigReturnName", peigReturnName));
        }

        if (extObject != null) {
            e.addChild(extObject.serialize("extObject"));
        }

        if (sy != null) {
            e.addChild(new SOAPElement("sY", sy));
        }

        return (e);
    }

    // A null or empty message leaves all fields unchanged. Only present tags overwrite, and a
    // present extObject replaces any earlier one with a new instance.
    public void deserialize(SOAPElement message) {
        // if top element is null return
        if (message == null) {
            return;
        }
        // if top element is empty return
        if (message.isEmpty()) {
            return;
        }

        if (message.getElementTextValue("returnStatus") != null) {
            returnStatus = message.getElementTextValue("returnStatus");
        }

        if (message.getElementTextValue("peigReturnName") != null) {
            peigReturnName = message.getElementTextValue("peigReturnName");
        }

        if (message.getElementByTagName("extObject") != null) {
            extObject = new ExtObjectType();
            extObject.deserialize(message.getElementByTagName("extObject"));
        }

        if (message.getElementByteArrayValue("sY") != null) {
            sy = message.getElementByteArrayValue("sY");
        }
    }
}

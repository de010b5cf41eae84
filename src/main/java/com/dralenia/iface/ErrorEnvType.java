package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds a single text status.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "errorEnvType", propOrder = {
    "status"
})
public class ErrorEnvType {

    protected String status;

    /**
     * Gets the value of the status property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setStatus(String value) {
        this.status = value;
    }

    // A null status gives an element with no children.
    public SOAPElement serialize(String xName) {
        SOAPElement e = new SOAPElement(xName);

        if (status != null) {
            e.addChild(new SOAPElement("status", status));
        }

        return (e);
    }

    // A null or empty message, or one with no status tag, leaves status unchanged.
    public void deserialize(SOAPElement message) {
        // if top element is null return
        if (message == null) {
            return;
        }
        // if top element is empty return
        if (message.isEmpty()) {
            return;
        }

        if (message.getElementTextValue("status") != null) {
            status = message.getElementTextValue("status");
        }
    }
}

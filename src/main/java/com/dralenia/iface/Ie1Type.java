/*
 * Carries a single spId string for the ie1Type element, with JAXB field binding and a hand-written
 * SOAPElement mapping that uses the same element name.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ie1Type", propOrder = {
    "spId"
})
public class Ie1Type {

    protected String spId;

    public String getSpId() {
        return spId;
    }

    public void setSpId(String value) {
        this.spId = value;
    }

    // Returns an element named xName that has no children when spId is null.
    public SOAPElement serialize(String xName) {
        SOAPElement element = new SOAPElement(xName);
        if (this.spId != null) {
            element.addChild(new SOAPElement("spId", this.spId));
        }
        return element;
    }

    // Leaves spId unchanged for a null or empty message, or when no spId element is found.
    public void deserialize(SOAPElement message) {
        if (message == null) {
            return;
        }
        if (message.isEmpty()) {
            return;
        }
        if (message.getElementTextValue("spId") != null) {
            this.spId = message.getElementTextValue("spId");
        }
    }
}

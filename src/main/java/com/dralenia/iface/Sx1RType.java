/*
 * Holds the single spId of an sx1r answer and converts it to and from a SOAPElement. The value
 * travels as the text of one spId child element.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * AIM answer sx1r to a secondary exchange request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sx1rType", propOrder = {
    "spId"
})
public class Sx1RType {

    protected String spId;

    public String getSpId() {
        return spId;
    }

    public void setSpId(String value) {
        this.spId = value;
    }

    // Without spId the result is an empty element named xName.
    public SOAPElement serialize(String xName) {
        SOAPElement result = new SOAPElement(xName);
        if (this.spId != null) {
            result.addChild(new SOAPElement("spId", this.spId));
        }
        return result;
    }

    public void deserialize(SOAPElement message) {
        if (message == null) {
            return;
        }
        if (message.isEmpty()) {
            return;
        }
        // An absent spId child leaves the current value in place rather than clearing it, so
        // deserializing into a reused object can keep an old id.
        if (message.getElementTextValue("spId") != null) {
            this.spId = message.getElementTextValue("spId");
        }
    }
}

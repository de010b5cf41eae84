package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * PEIG request sx1 opening a secondary exchange; spId is set only when the primary SP id is
 * needed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sx1Type", propOrder = {
    "spId"
})
public class Sx1Type {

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
        if (message.getElementTextValue("spId") != null) {
            this.spId = message.getElementTextValue("spId");
        }
    }
}

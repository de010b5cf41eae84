package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Security parameters (sPar / sParn) requested for the current transaction.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "securityParametersType", propOrder = {
    "version"
})
public class SecurityParametersType {

    protected String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    // Builds an element named xName; a null version leaves it without children.
    public SOAPElement serialize(String xName) {
        SOAPElement result = new SOAPElement(xName);
        if (this.version != null) {
            result.addChild(new SOAPElement("version", this.version));
        }
        return result;
    }

    // A null or empty message leaves the object unchanged.
    public void deserialize(SOAPElement message) {
        if (message == null) {
            return;
        }
        if (message.isEmpty()) {
            return;
        }
        if (message.getElementTextValue("version") != null) {
            this.version = message.getElementTextValue("version");
        }
    }
}

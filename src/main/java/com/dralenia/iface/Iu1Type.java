/*
 * Wraps a single spId text value for the iu1Type element. serialize emits an spId child only when
 * spId is non-null. deserialize ignores a null or empty message and sets spId only when its tag
 * reads back non-null; otherwise spId keeps its earlier value.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "iu1Type", propOrder = {
    "spId"
})
public class Iu1Type {

    protected String spId;

    public String getSpId() {
        return spId;
    }

    public void setSpId(String value) {
        this.spId = value;
    }

    public SOAPElement serialize(String xName) {
        SOAPElement result = new SOAPElement(xName);
        {
            if (this.spId != null) {
                result.addChild(new SOAPElement("spId", this.spId));
            }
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
        {
            if (message.getElementTextValue("spId") != null) {
                this.spId = message.getElementTextValue("spId");
            }
        }
    }
}

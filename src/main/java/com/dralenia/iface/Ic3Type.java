/*
 * Holds the ic3Type fields and maps them to and from a SOAPElement tree, both through JAXB field
 * annotations and through a hand-written serialize and deserialize. Both paths use the same
 * element names in propOrder order. The nested ExtObjectType is written and read by its own
 * serialize and deserialize.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ic3Type", propOrder = {
    "statusSp",
    "spId",
    "extObject",
    "sy"
})
public class Ic3Type {

    protected String statusSp;
    protected String spId;
    protected ExtObjectType extObject;
    // Field sy travels as element sY in JAXB and in both hand-written methods, so the spelling
    // must stay the same in all three places.
    @XmlElement(name = "sY")
    protected byte[] sy;

    public String getStatusSp() {
        return statusSp;
    }

    public void setStatusSp(String value) {
        this.statusSp = value;
    }

    public String getSpId() {
        return spId;
    }

    public void setSpId(String value) {
        this.spId = value;
    }

    public ExtObjectType getExtObject() {
        return extObject;
    }

    public void setExtObject(ExtObjectType value) {
        this.extObject = value;
    }

    public byte[] getSY() {
        return sy;
    }

    public void setSY(byte[] value) {
        this.sy = value;
    }

    // Returns an element named xName with a child only for each non-null field, so a freshly built
    // object yields an element with no children.
    public SOAPElement serialize(String xName) {
        SOAPElement element = new SOAPElement(xName);
        if (this.statusSp != null) {
            element.addChild(new SOAPElement("statusSp", this.statusSp));
        }
        if (this.spId != null) {
            element.addChild(new SOAPElement("spId", this.spId));
        }
        if (this.extObject != null) {
            element.addChild(this.extObject.serialize("extObject"));
        }
        if (this.sy != null) {
            element.addChild(new SOAPElement("sY", this.sy));
        }
        return element;
    }

    // A null or empty message leaves the object untouched. Otherwise each field is replaced only
    // when its element is found, so absent elements keep earlier values, and a found extObject
    // always gets a new ExtObjectType.
    public void deserialize(SOAPElement message) {
        if (message == null) {
            return;
        }
        if (message.isEmpty()) {
            return;
        }
        if (message.getElementTextValue("statusSp") != null) {
            this.statusSp = message.getElementTextValue("statusSp");
        }
        if (message.getElementTextValue("spId") != null) {
            this.spId = message.getElementTextValue("spId");
        }
        if (message.getElementByTagName("extObject") != null) {
            this.extObject = new ExtObjectType();
            this.extObject.deserialize(message.getElementByTagName("extObject"));
        }
        if (message.getElementByteArrayValue("sY") != null) {
            this.sy = message.getElementByteArrayValue("sY");
        }
    }
}

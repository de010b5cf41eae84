/*
 * Holds the ie2Type fields and maps them to and from a SOAPElement tree, through JAXB field
 * annotations and through a hand-written serialize and deserialize. Both paths use the same
 * element names in propOrder order. Fields ex and sy are renamed to eX and sY by annotation, and
 * the hand-written methods use those same names, so both paths produce matching elements.
 * ExtObjectType and PubKeyType values are handled by their own methods.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ie2Type", propOrder = {
    "spId",
    "extObject",
    "ex",
    "dhpuk2",
    "sy",
    "schnorrE"
})
public class Ie2Type {

    protected String spId;
    protected ExtObjectType extObject;
    // Field ex travels as element eX; serialize and deserialize must keep that spelling to match
    // JAXB.
    @XmlElement(name = "eX")
    protected byte[] ex;
    protected PubKeyType dhpuk2;
    @XmlElement(name = "sY")
    protected byte[] sy;
    protected byte[] schnorrE;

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

    public byte[] getEX() {
        return ex;
    }

    public void setEX(byte[] value) {
        this.ex = value;
    }

    public PubKeyType getDhpuk2() {
        return dhpuk2;
    }

    public void setDhpuk2(PubKeyType value) {
        this.dhpuk2 = value;
    }

    public byte[] getSY() {
        return sy;
    }

    public void setSY(byte[] value) {
        this.sy = value;
    }

    public byte[] getSchnorrE() {
        return schnorrE;
    }

    public void setSchnorrE(byte[] value) {
        this.schnorrE = value;
    }

    // Returns an element named xName holding a child for each non-null field, in propOrder order;
    // unset fields are left out rather than written empty.
    public SOAPElement serialize(String xName) {
        SOAPElement element = new SOAPElement(xName);
        if (this.spId != null) {
            element.addChild(new SOAPElement("spId", this.spId));
        }
        if (this.extObject != null) {
            element.addChild(this.extObject.serialize("extObject"));
        }
        if (this.ex != null) {
            element.addChild(new SOAPElement("eX", this.ex));
        }
        if (this.dhpuk2 != null) {
            element.addChild(this.dhpuk2.serialize("dhpuk2"));
        }
        if (this.sy != null) {
            element.addChild(new SOAPElement("sY", this.sy));
        }
        if (this.schnorrE != null) {
            element.addChild(new SOAPElement("schnorrE", this.schnorrE));
        }
        return element;
    }

    // A null or empty message changes nothing. Otherwise each field is replaced only when its
    // element is present, so a partial message updates just those fields. extObject and dhpuk2 are
    // rebuilt as new objects whenever their elements appear.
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
        if (message.getElementByTagName("extObject") != null) {
            this.extObject = new ExtObjectType();
            this.extObject.deserialize(message.getElementByTagName("extObject"));
        }
        if (message.getElementByteArrayValue("eX") != null) {
            this.ex = message.getElementByteArrayValue("eX");
        }
        if (message.getElementByTagName("dhpuk2") != null) {
            this.dhpuk2 = new PubKeyType();
            this.dhpuk2.deserialize(message.getElementByTagName("dhpuk2"));
        }
        if (message.getElementByteArrayValue("sY") != null) {
            this.sy = message.getElementByteArrayValue("sY");
        }
        if (message.getElementByteArrayValue("schnorrE") != null) {
            this.schnorrE = message.getElementByteArrayValue("schnorrE");
        }
    }
}

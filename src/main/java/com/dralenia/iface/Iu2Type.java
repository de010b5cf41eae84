/*
 * Carries an iu2Type request and converts it to and from a SOAPElement tree. It holds an spId, a
 * nested ExtObjectType, a nested PubKeyType and three byte-array values. serialize adds children
 * in propOrder order, skipping null fields and passing the nested types to their own serialize.
 * deserialize reads each tag back, creating new nested objects when their tags exist and assigning
 * binary fields only when getElementByteArrayValue returns non-null.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "iu2Type", propOrder = {
    "spId",
    "extObject",
    "ex",
    "dhpuk2",
    "sy",
    "schnorrE"
})
public class Iu2Type {

    protected String spId;
    protected ExtObjectType extObject;
    // The element name is eX on the wire, and the serialize and deserialize code below uses the
    // same literal. The sy field has the same split between its Java name and its XML name, sY.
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

    // Emits spId, extObject, eX, dhpuk2, sY and schnorrE in that order, omitting each null one.
    // The nested extObject and dhpuk2 are rendered by their own serialize under fixed tag names.
    public SOAPElement serialize(String xName) {
        SOAPElement result = new SOAPElement(xName);
        {
            if (this.spId != null) {
                result.addChild(new SOAPElement("spId", this.spId));
            }
        }
        {
            if (this.extObject != null) {
                result.addChild(this.extObject.serialize("extObject"));
            }
        }
        {
            if (this.ex != null) {
                result.addChild(new SOAPElement("eX", this.ex));
            }
        }
        {
            if (this.dhpuk2 != null) {
                result.addChild(this.dhpuk2.serialize("dhpuk2"));
            }
        }
        {
            if (this.sy != null) {
                result.addChild(new SOAPElement("sY", this.sy));
            }
        }
        {
            if (this.schnorrE != null) {
                result.addChild(new SOAPElement("schnorrE", this.schnorrE));
            }
        }
        return result;
    }

    // Populates this object in place and never clears a field. A null or empty message is ignored,
    // and a field whose tag yields null keeps its prior value.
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
        {
            if (message.getElementByTagName("extObject") != null) {
                this.extObject = new ExtObjectType();
                this.extObject.deserialize(message.getElementByTagName("extObject"));
            }
        }
        {
            if (message.getElementByteArrayValue("eX") != null) {
                this.ex = message.getElementByteArrayValue("eX");
            }
        }
        {
            // A fresh PubKeyType replaces any existing dhpuk2 whenever the tag is present, so
            // values from an earlier call are not merged in.
            if (message.getElementByTagName("dhpuk2") != null) {
                this.dhpuk2 = new PubKeyType();
                this.dhpuk2.deserialize(message.getElementByTagName("dhpuk2"));
            }
        }
        {
            if (message.getElementByteArrayValue("sY") != null) {
                this.sy = message.getElementByteArrayValue("sY");
            }
        }
        {
            if (message.getElementByteArrayValue("schnorrE") != null) {
                this.schnorrE = message.getElementByteArrayValue("schnorrE");
            }
        }
    }
}

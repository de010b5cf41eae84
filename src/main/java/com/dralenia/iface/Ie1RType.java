/*
 * Holds the ie1rType fields and converts them to and from a SOAPElement tree. JAXB binds the
 * fields directly in propOrder order, and serialize and deserialize repeat that mapping by hand
 * with the same element names. Both methods hand dhpuk1 to PubKeyType. Byte-array fields are kept
 * by reference, so changing an array after calling a setter changes what is later serialized.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ie1rType", propOrder = {
    "statusPeig",
    "uid",
    "rs2",
    "dhpuk1",
    "peigInputType",
    "peigCommit"
})
public class Ie1RType {

    protected String statusPeig;
    protected byte[] uid;
    protected byte[] rs2;
    protected PubKeyType dhpuk1;
    protected String peigInputType;
    protected byte[] peigCommit;

    public String getStatusPeig() {
        return statusPeig;
    }

    public void setStatusPeig(String value) {
        this.statusPeig = value;
    }

    public byte[] getUid() {
        return uid;
    }

    public void setUid(byte[] value) {
        this.uid = value;
    }

    public byte[] getRs2() {
        return rs2;
    }

    public void setRs2(byte[] value) {
        this.rs2 = value;
    }

    public PubKeyType getDhpuk1() {
        return dhpuk1;
    }

    public void setDhpuk1(PubKeyType value) {
        this.dhpuk1 = value;
    }

    public String getPeigInputType() {
        return peigInputType;
    }

    public void setPeigInputType(String value) {
        this.peigInputType = value;
    }

    public byte[] getPeigCommit() {
        return peigCommit;
    }

    public void setPeigCommit(byte[] value) {
        this.peigCommit = value;
    }

    // Builds an element named xName and appends a child for each non-null field in propOrder
    // order; a null field produces no element at all.
    public SOAPElement serialize(String xName) {
        SOAPElement element = new SOAPElement(xName);
        if (this.statusPeig != null) {
            element.addChild(new SOAPElement("statusPeig", this.statusPeig));
        }
        if (this.uid != null) {
            element.addChild(new SOAPElement("uid", this.uid));
        }
        if (this.rs2 != null) {
            element.addChild(new SOAPElement("rs2", this.rs2));
        }
        if (this.dhpuk1 != null) {
            element.addChild(this.dhpuk1.serialize("dhpuk1"));
        }
        if (this.peigInputType != null) {
            element.addChild(new SOAPElement("peigInputType", this.peigInputType));
        }
        if (this.peigCommit != null) {
            element.addChild(new SOAPElement("peigCommit", this.peigCommit));
        }
        return element;
    }

    // Does nothing for a null or empty message. Otherwise each field is replaced only when its
    // lookup is non-null, so a partial message merges into values already set.
    public void deserialize(SOAPElement message) {
        if (message == null) {
            return;
        }
        if (message.isEmpty()) {
            return;
        }
        if (message.getElementTextValue("statusPeig") != null) {
            this.statusPeig = message.getElementTextValue("statusPeig");
        }
        if (message.getElementByteArrayValue("uid") != null) {
            this.uid = message.getElementByteArrayValue("uid");
        }
        if (message.getElementByteArrayValue("rs2") != null) {
            this.rs2 = message.getElementByteArrayValue("rs2");
        }
        // A new PubKeyType is created instead of reusing the current one, so an earlier dhpuk1
        // object is left unmodified.
        if (message.getElementByTagName("dhpuk1") != null) {
            this.dhpuk1 = new PubKeyType();
            this.dhpuk1.deserialize(message.getElementByTagName("dhpuk1"));
        }
        if (message.getElementTextValue("peigInputType") != null) {
            this.peigInputType = message.getElementTextValue("peigInputType");
        }
        if (message.getElementByteArrayValue("peigCommit") != null) {
            this.peigCommit = message.getElementByteArrayValue("peigCommit");
        }
    }
}

/*
 * Carries an iu1rType message and maps it to and from a SOAPElement tree; the message holds a text
 * status, three byte-array fields, a nested PubKeyType and a text input type. serialize emits
 * children in propOrder order, skipping nulls, and hands dhpuk1 to PubKeyType.serialize.
 * deserialize reads text fields with getElementTextValue, binary fields with
 * getElementByteArrayValue and the key through a fresh PubKeyType, assigning only when a lookup
 * returns non-null.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "iu1rType", propOrder = {
    "statusPeig",
    "uid",
    "rs2",
    "dhpuk1",
    "peigInputType",
    "peigCommit"
})
public class Iu1RType {

    protected String statusPeig;
    // The byte-array getters and setters below store and hand out the caller's array reference as
    // is, so changing the array after setUid also changes what serialize emits.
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

    // Each non-null field becomes one child, named and ordered as in propOrder. For example, with
    // only statusPeig and rs2 set, the result has exactly two children: statusPeig, then rs2.
    public SOAPElement serialize(String xName) {
        SOAPElement result = new SOAPElement(xName);
        {
            if (this.statusPeig != null) {
                result.addChild(new SOAPElement("statusPeig", this.statusPeig));
            }
        }
        {
            if (this.uid != null) {
                result.addChild(new SOAPElement("uid", this.uid));
            }
        }
        {
            if (this.rs2 != null) {
                result.addChild(new SOAPElement("rs2", this.rs2));
            }
        }
        {
            if (this.dhpuk1 != null) {
                result.addChild(this.dhpuk1.serialize("dhpuk1"));
            }
        }
        {
            if (this.peigInputType != null) {
                result.addChild(new SOAPElement("peigInputType", this.peigInputType));
            }
        }
        {
            if (this.peigCommit != null) {
                result.addChild(new SOAPElement("peigCommit", this.peigCommit));
            }
        }
        return result;
    }

    // Updates fields in place and returns without change on a null or empty message. A field whose
    // tag reads back null keeps whatever value it already had.
    public void deserialize(SOAPElement message) {
        if (message == null) {
            return;
        }
        if (message.isEmpty()) {
            return;
        }
        {
            if (message.getElementTextValue("statusPeig") != null) {
                this.statusPeig = message.getElementTextValue("statusPeig");
            }
        }
        {
            if (message.getElementByteArrayValue("uid") != null) {
                this.uid = message.getElementByteArrayValue("uid");
            }
        }
        {
            if (message.getElementByteArrayValue("rs2") != null) {
                this.rs2 = message.getElementByteArrayValue("rs2");
            }
        }
        {
            // The tag is looked up twice: once as a presence test and again to feed the new
            // PubKeyType, which then parses its own children.
            if (message.getElementByTagName("dhpuk1") != null) {
                this.dhpuk1 = new PubKeyType();
                this.dhpuk1.deserialize(message.getElementByTagName("dhpuk1"));
            }
        }
        {
            if (message.getElementTextValue("peigInputType") != null) {
                this.peigInputType = message.getElementTextValue("peigInputType");
            }
        }
        {
            if (message.getElementByteArrayValue("peigCommit") != null) {
                this.peigCommit = message.getElementByteArrayValue("peigCommit");
            }
        }
    }
}

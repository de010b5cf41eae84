/*
 * Carries eight fields (a status string, security parameters, binary uid, rs2 and commitments, a
 * public key and an input-type string) and converts them to and from a SOAPElement tree. Two
 * fields are complex types, so serialize and deserialize hand those subtrees to
 * SecurityParametersType and PubKeyType, which build or read the nested children. The hand-written
 * child names equal the field names, which are also the default JAXB element names because no
 * field carries an XmlElement rename.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rc1rType", propOrder = {
    "statusPeig",
    "sParn",
    "uid",
    "rs2",
    "dhpuk1",
    "peigInputType",
    "peigCommit",
    "newPeigCommit"
})
public class Rc1RType {

    protected String statusPeig;
    protected SecurityParametersType sParn;
    protected byte[] uid;
    protected byte[] rs2;
    protected PubKeyType dhpuk1;
    protected String peigInputType;
    protected byte[] peigCommit;
    protected byte[] newPeigCommit;

    public String getStatusPeig() {
        return statusPeig;
    }

    public void setStatusPeig(String value) {
        this.statusPeig = value;
    }

    public SecurityParametersType getSParn() {
        return sParn;
    }

    public void setSParn(SecurityParametersType value) {
        this.sParn = value;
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

    public byte[] getNewPeigCommit() {
        return newPeigCommit;
    }

    public void setNewPeigCommit(byte[] value) {
        this.newPeigCommit = value;
    }

    // Appends a child only for non-null fields, in propOrder sequence. sParn and dhpuk1 are built
    // by their own classes under those child names as nested elements, while strings and byte
    // arrays become leaf children. Example: with only uid and dhpuk1 set, the result has two
    // children, uid followed by dhpuk1.
    public SOAPElement serialize(String xName) {

        SOAPElement element = new SOAPElement(xName);

        if (this.statusPeig != null) {
            element.addChild(new SOAPElement("statusPeig", this.statusPeig));
        }

        if (this.sParn != null) {
            element.addChild(this.sParn.serialize("sParn"));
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

        if (this.newPeigCommit != null) {
            element.addChild(new SOAPElement("newPeigCommit", this.newPeigCommit));
        }

        return element;

    }

    // Returns early on a null or empty message, leaving every field unchanged. Each field is
    // replaced only when its child is present, so children missing from the message keep earlier
    // values.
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

        // Whenever the sParn tag exists, a new object is created, replacing any previous sParn as
        // a whole rather than merging into it. SecurityParametersType.deserialize then reads the
        // subtree into the new object.
        if (message.getElementByTagName("sParn") != null) {
            this.sParn = new SecurityParametersType();
            this.sParn.deserialize(message.getElementByTagName("sParn"));
        }

        // Binary fields use the byte-array lookup, the counterpart of passing a byte[] to the
        // SOAPElement constructor in serialize.
        if (message.getElementByteArrayValue("uid") != null) {
            this.uid = message.getElementByteArrayValue("uid");
        }

        if (message.getElementByteArrayValue("rs2") != null) {
            this.rs2 = message.getElementByteArrayValue("rs2");
        }

        // Same pattern as sParn: a present dhpuk1 tag always yields a new PubKeyType, which
        // PubKeyType.deserialize then fills.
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

        if (message.getElementByteArrayValue("newPeigCommit") != null) {
            this.newPeigCommit = message.getElementByteArrayValue("newPeigCommit");
        }

    }

}

/*
 * Holds the parts of a public key description and maps them to XML in two ways. The JAXB
 * annotations bind each field to a capitalized element name, and serialize/deserialize do the same
 * mapping by hand through SOAPElement. Both hand-written methods use the same child names, so a
 * value that serialize writes under a name is read back by deserialize under that name. Only
 * keyValue is binary; every other field is text.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pubKeyType", propOrder = {
    "keyName",
    "keyValue",
    "mgmtData",
    "pgpData",
    "retrievalMethod",
    "spkiData",
    "x509Data"
})
public class PubKeyType {

    // Each XmlElement name differs in case from its field. The same strings are repeated in
    // serialize and deserialize, so renaming one means changing all three places.
    @XmlElement(name = "KeyName")
    protected String keyName;
    @XmlElement(name = "KeyValue")
    protected byte[] keyValue;
    @XmlElement(name = "MgmtData")
    protected String mgmtData;
    @XmlElement(name = "PGPData")
    protected String pgpData;
    @XmlElement(name = "RetrievalMethod")
    protected String retrievalMethod;
    @XmlElement(name = "SPKIData")
    protected String spkiData;
    @XmlElement(name = "X509Data")
    protected String x509Data;

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String value) {
        this.keyName = value;
    }

    public byte[] getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(byte[] value) {
        this.keyValue = value;
    }

    public String getMgmtData() {
        return mgmtData;
    }

    public void setMgmtData(String value) {
        this.mgmtData = value;
    }

    public String getPGPData() {
        return pgpData;
    }

    public void setPGPData(String value) {
        this.pgpData = value;
    }

    public String getRetrievalMethod() {
        return retrievalMethod;
    }

    public void setRetrievalMethod(String value) {
        this.retrievalMethod = value;
    }

    public String getSPKIData() {
        return spkiData;
    }

    public void setSPKIData(String value) {
        this.spkiData = value;
    }

    public String getX509Data() {
        return x509Data;
    }

    public void setX509Data(String value) {
        this.x509Data = value;
    }

    // Builds an element named xName and appends one child for each non-null field, in propOrder
    // sequence. Null fields add no child, so an object whose fields are all null serializes to an
    // element with no children.
    public SOAPElement serialize(String xName) {

        SOAPElement element = new SOAPElement(xName);

        if (this.keyName != null) {
            element.addChild(new SOAPElement("KeyName", this.keyName));
        }

        if (this.keyValue != null) {
            element.addChild(new SOAPElement("KeyValue", this.keyValue));
        }

        if (this.mgmtData != null) {
            element.addChild(new SOAPElement("MgmtData", this.mgmtData));
        }

        if (this.pgpData != null) {
            element.addChild(new SOAPElement("PGPData", this.pgpData));
        }

        if (this.retrievalMethod != null) {
            element.addChild(new SOAPElement("RetrievalMethod", this.retrievalMethod));
        }

        if (this.spkiData != null) {
            element.addChild(new SOAPElement("SPKIData", this.spkiData));
        }

        if (this.x509Data != null) {
            element.addChild(new SOAPElement("X509Data", this.x509Data));
        }

        return element;

    }

    // Copies child values of message into the fields; a null or empty message returns without
    // touching anything. A field is assigned only when its lookup returns non-null, so a child
    // missing from the message leaves any earlier value in place. Calling this on a reused object
    // therefore merges values instead of replacing them all.
    public void deserialize(SOAPElement message) {

        if (message == null) {
            return;
        }

        if (message.isEmpty()) {
            return;
        }

        if (message.getElementTextValue("KeyName") != null) {
            this.keyName = message.getElementTextValue("KeyName");
        }

        // KeyValue goes through the byte-array lookup, matching the byte[] that serialize passed
        // for this child.
        if (message.getElementByteArrayValue("KeyValue") != null) {
            this.keyValue = message.getElementByteArrayValue("KeyValue");
        }

        if (message.getElementTextValue("MgmtData") != null) {
            this.mgmtData = message.getElementTextValue("MgmtData");
        }

        if (message.getElementTextValue("PGPData") != null) {
            this.pgpData = message.getElementTextValue("PGPData");
        }

        if (message.getElementTextValue("RetrievalMethod") != null) {
            this.retrievalMethod = message.getElementTextValue("RetrievalMethod");
        }

        if (message.getElementTextValue("SPKIData") != null) {
            this.spkiData = message.getElementTextValue("SPKIData");
        }

        if (message.getElementTextValue("X509Data") != null) {
            this.x509Data = message.getElementTextValue("X509Data");
        }
    }

}

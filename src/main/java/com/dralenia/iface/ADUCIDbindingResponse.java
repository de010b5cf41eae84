/*
 * Carries the fields of a binding response and converts them to and from SOAPElement trees.
 * serialize wraps the non-null fields in a new element named by the caller, in propOrder order.
 * Strings and byte arrays become leaf elements, while dhpuk2 and errorMessage are handed to their
 * own serialize with their tag names. deserialize reads the same tags back from a given element,
 * assigning only what it finds and building fresh PubKeyType and ErrorMessageType objects for
 * nested parts. The JAXB annotations and the hand-written methods share the same element names,
 * including eX and sY.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the JAXB element order by field name; serialize appends children in the same
 * order, so both paths emit the same sequence.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "version",
    "bindingId",
    "returnUri",
    "statusSp",
    "returnStatus",
    "ex",
    "dhpuk2",
    "sy",
    "errorMessage"
})
@XmlRootElement(name = "ADUCIDbindingResponse")
public class ADUCIDbindingResponse {

    // Every field is optional: serialize emits a child only for non-null fields, and deserialize
    // leaves a field untouched when its tag is missing.
    protected String version;
    protected byte[] bindingId;
    protected String returnUri;
    protected String statusSp;
    protected String returnStatus;
    // The XML names eX and sY differ from the field names; serialize and deserialize use these
    // same strings, so JAXB and the hand-written path agree on the tags.
    @XmlElement(name = "eX")
    protected byte[] ex;
    protected PubKeyType dhpuk2;
    @XmlElement(name = "sY")
    protected byte[] sy;
    protected ErrorMessageType errorMessage;

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    // The array is returned by reference, not copied, so a caller that changes it also changes
    // this object and any later serialize output.
    public byte[] getBindingId() {
        return bindingId;
    }

    // The caller's array is stored as given; changing it after this call still affects this
    // object.
    public void setBindingId(byte[] value) {
        this.bindingId = value;
    }

    public String getReturnUri() {
        return returnUri;
    }

    public void setReturnUri(String value) {
        this.returnUri = value;
    }

    public String getStatusSp() {
        return statusSp;
    }

    public void setStatusSp(String value) {
        this.statusSp = value;
    }

    public String getReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(String value) {
        this.returnStatus = value;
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

    public ErrorMessageType getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(ErrorMessageType value) {
        this.errorMessage = value;
    }

    /**
     * Converts the object into a SOAPElement
     *
     * @param xName The XML name of the element
     * @return The object as a SOAPElement
     */
    public SOAPElement serialize(String xName) {
        // Children are appended in propOrder order with null fields skipped; for example, an
        // object with only version and returnStatus set yields an element named xName with two
        // children, version then returnStatus.
        SOAPElement element = new SOAPElement(xName);

        if (this.version != null) {
            element.addChild(new SOAPElement("version", this.version));
        }
        if (this.bindingId != null) {
            element.addChild(new SOAPElement("bindingId", this.bindingId));
        }
        if (this.returnUri != null) {
            element.addChild(new SOAPElement("returnUri", this.returnUri));
        }
        if (this.statusSp != null) {
            element.addChild(new SOAPElement("statusSp", this.statusSp));
        }
        if (this.returnStatus != null) {
            element.addChild(new SOAPElement("returnStatus", this.returnStatus));
        }
        if (this.ex != null) {
            element.addChild(new SOAPElement("eX", this.ex));
        }
        if (this.dhpuk2 != null) {
            // Nested types build their own subtree under the tag name passed in, which must match
            // the name deserialize looks up.
            element.addChild(this.dhpuk2.serialize("dhpuk2"));
        }
        if (this.sy != null) {
            element.addChild(new SOAPElement("sY", this.sy));
        }
        if (this.errorMessage != null) {
            element.addChild(this.errorMessage.serialize("errorMessage"));
        }

        return element;
    }

    /**
     * Loads values into the object based on a SOAPElement
     *
     * @param message The SOAPElement object to import
     */
    public void deserialize(SOAPElement message) {
        // A null or empty message returns without touching any field, so the object keeps whatever
        // it held before.
        if (message == null) {
            return;
        }
        if (message.isEmpty()) {
            return;
        }

        // Each field is overwritten only when its child is found; absent children leave earlier
        // values in place, so reusing an instance merges two messages instead of replacing the
        // first.
        if ((message.getElementTextValue("version")) != null) {
            this.version = message.getElementTextValue("version");
        }

        if ((message.getElementByteArrayValue("bindingId")) != null) {
            this.bindingId = message.getElementByteArrayValue("bindingId");
        }

        if ((message.getElementTextValue("returnUri")) != null) {
            this.returnUri = message.getElementTextValue("returnUri");
        }

        if ((message.getElementTextValue("statusSp")) != null) {
            this.statusSp = message.getElementTextValue("statusSp");
        }

        if ((message.getElementTextValue("returnStatus")) != null) {
            this.returnStatus = message.getElementTextValue("returnStatus");
        }

        if ((message.getElementByteArrayValue("eX")) != null) {
            this.ex = message.getElementByteArrayValue("eX");
        }

        // A present dhpuk2 child always gets a fresh PubKeyType, replacing any earlier one, which
        // then fills itself from that child.
        if ((message.getElementByTagName("dhpuk2")) != null) {
            this.dhpuk2 = new PubKeyType();
            this.dhpuk2.deserialize((message.getElementByTagName("dhpuk2")));
        }

        if ((message.getElementByteArrayValue("sY")) != null) {
            this.sy = message.getElementByteArrayValue("sY");
        }

        if ((message.getElementByTagName("errorMessage")) != null) {
            this.errorMessage = new ErrorMessageType();
            this.errorMessage.deserialize((message.getElementByTagName("errorMessage")));
        }
    }
}

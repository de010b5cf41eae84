/*
 * Holds the parts of a request message and converts it to and from SOAP. Setters fill the fields,
 * and serialize wraps them in a new SOAPMessage whose transport header sets the content type. Its
 * envelope holds an empty SOAP header and a body named ADUCIDrequest, with one child per non-null
 * field in propOrder order. version and authId become leaf elements, while each nested part
 * renders itself through its own serialize under a lower-case tag. deserialize works the other way
 * from a SOAPElement, reading each tag by name and creating a fresh nested object for every part
 * present. Both directions and the JAXB annotations use the same tag strings.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPBody;
import com.dralenia.net.soap.SOAPElement;
import com.dralenia.net.soap.SOAPEnvelope;
import com.dralenia.net.soap.SOAPHeader;
import com.dralenia.net.soap.SOAPMessage;
import com.dralenia.net.soap.SOAPMessageHeader;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder lists Java field names in JAXB output order; serialize appends body children in the
 * same order by hand.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "version",
    "authId",
    "ii1R",
    "ii2R",
    "ii3R",
    "ri1R",
    "ri2R",
    "iu1R",
    "iu2R",
    "ic1R",
    "ic2R",
    "ic3R",
    "rc1R",
    "ie1R",
    "ie2R",
    "xu1R",
    "xu2R",
    "xuw",
    "sx1",
    "sx2",
    "sx3",
    "sxw",
    "errorMessage"
})
@XmlRootElement(name = "ADUCIDrequest")
public class ADUCIDrequest {

    // Every field is optional; serialize emits a child only for non-null ones, and deserialize
    // sets only those whose tag it finds.
    protected String version;
    protected byte[] authId;
    // The XML names end in lower-case r while the fields end in R; serialize and deserialize both
    // use the lower-case strings, matching these annotations.
    @XmlElement(name = "ii1r")
    protected Ii1RType ii1R;
    @XmlElement(name = "ii2r")
    protected Ii2RType ii2R;
    @XmlElement(name = "ii3r")
    protected Ii3RType ii3R;
    @XmlElement(name = "ri1r")
    protected Ri1RType ri1R;
    @XmlElement(name = "ri2r")
    protected Ri2RType ri2R;
    @XmlElement(name = "iu1r")
    protected Iu1RType iu1R;
    @XmlElement(name = "iu2r")
    protected Iu2RType iu2R;
    @XmlElement(name = "ic1r")
    protected Ic1RType ic1R;
    @XmlElement(name = "ic2r")
    protected Ic2RType ic2R;
    @XmlElement(name = "ic3r")
    protected Ic3RType ic3R;
    @XmlElement(name = "rc1r")
    protected Rc1RType rc1R;
    @XmlElement(name = "ie1r")
    protected Ie1RType ie1R;
    @XmlElement(name = "ie2r")
    protected Ie2RType ie2R;
    @XmlElement(name = "xu1r")
    protected Xu1RType xu1R;
    @XmlElement(name = "xu2r")
    protected Xu2RType xu2R;
    protected XuwType xuw;
    protected Sx1Type sx1;
    protected Sx2Type sx2;
    protected Sx3Type sx3;
    protected SxwType sxw;
    // The type is ErrorEnvType while the tag is errorMessage; deserialize builds an ErrorEnvType
    // whenever that tag is found.
    protected ErrorEnvType errorMessage;

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    // The array is returned by reference, not copied, so changes the caller makes to it show up in
    // this object and in later serialize output.
    public byte[] getAuthId() {
        return authId;
    }

    public void setAuthId(byte[] value) {
        this.authId = value;
    }

    public Ii1RType getIi1R() {
        return ii1R;
    }

    public void setIi1R(Ii1RType value) {
        this.ii1R = value;
    }

    public Ii2RType getIi2R() {
        return ii2R;
    }

    public void setIi2R(Ii2RType value) {
        this.ii2R = value;
    }

    public Ii3RType getIi3R() {
        return ii3R;
    }

    public void setIi3R(Ii3RType value) {
        this.ii3R = value;
    }

    public Ri1RType getRi1R() {
        return ri1R;
    }

    public void setRi1R(Ri1RType value) {
        this.ri1R = value;
    }

    public Ri2RType getRi2R() {
        return ri2R;
    }

    public void setRi2R(Ri2RType value) {
        this.ri2R = value;
    }

    public Iu1RType getIu1R() {
        return iu1R;
    }

    public void setIu1R(Iu1RType value) {
        this.iu1R = value;
    }

    public Iu2RType getIu2R() {
        return iu2R;
    }

    public void setIu2R(Iu2RType value) {
        this.iu2R = value;
    }

    public Ic1RType getIc1R() {
        return ic1R;
    }

    public void setIc1R(Ic1RType value) {
        this.ic1R = value;
    }

    public Ic2RType getIc2R() {
        return ic2R;
    }

    public void setIc2R(Ic2RType value) {
        this.ic2R = value;
    }

    public Ic3RType getIc3R() {
        return ic3R;
    }

    public void setIc3R(Ic3RType value) {
        this.ic3R = value;
    }

    public Rc1RType getRc1R() {
        return rc1R;
    }

    public void setRc1R(Rc1RType value) {
        this.rc1R = value;
    }

    public Ie1RType getIe1R() {
        return ie1R;
    }

    public void setIe1R(Ie1RType value) {
        this.ie1R = value;
    }

    public Ie2RType getIe2R() {
        return ie2R;
    }

    public void setIe2R(Ie2RType value) {
        this.ie2R = value;
    }

    public Xu1RType getXu1R() {
        return xu1R;
    }

    public void setXu1R(Xu1RType value) {
        this.xu1R = value;
    }

    public Xu2RType getXu2R() {
        return xu2R;
    }

    public void setXu2R(Xu2RType value) {
        this.xu2R = value;
    }

    public XuwType getXuw() {
        return xuw;
    }

    public void setXuw(XuwType value) {
        this.xuw = value;
    }

    public Sx1Type getSx1() {
        return sx1;
    }

    public void setSx1(Sx1Type value) {
        this.sx1 = value;
    }

    public Sx2Type getSx2() {
        return sx2;
    }

    public void setSx2(Sx2Type value) {
        this.sx2 = value;
    }

    public Sx3Type getSx3() {
        return sx3;
    }

    public void setSx3(Sx3Type value) {
        this.sx3 = value;
    }

    public SxwType getSxw() {
        return sxw;
    }

    public void setSxw(SxwType value) {
        this.sxw = value;
    }

    public ErrorEnvType getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(ErrorEnvType value) {
        this.errorMessage = value;
    }

    /**
     * Converts the object into a SOAPMessage
     *
     * @return The ADUCIDrequest as a SOAPMessage
     */
    public SOAPMessage serialize() {
        // Unlike the nested serialize methods, this one builds a complete message with transport
        // header, envelope and body, so it takes no tag name and the body element is always named
        // ADUCIDrequest.
        SOAPMessage sMessage = new SOAPMessage();

        SOAPMessageHeader smHeader = new SOAPMessageHeader();
        sMessage.setSmHeader(smHeader);
        // The content type is the SOAP 1.2 media type, with the charset given as UTF-8.
        smHeader.setContentType("application/soap+xml; charset=UTF-8");

        SOAPEnvelope sEnvelope = new SOAPEnvelope();
        sMessage.setsEnvelope(sEnvelope);
        // The SOAP header is attached empty; nothing in this method adds header entries.
        SOAPHeader sHeader = new SOAPHeader();
        sEnvelope.setsHeader(sHeader);
        // The body is attached to the envelope before any child is added; every child below goes
        // into this same body object, so the returned message carries them.
        SOAPBody element = new SOAPBody("ADUCIDrequest");
        sEnvelope.setsBody(element);

        // Children follow propOrder, and each nested part renders its own subtree under its
        // lower-case tag; for example, an object with only version and sx1 set gives a body with
        // version then sx1.
        if (this.version != null) {
            element.addChild(new SOAPElement("version", this.version));
        }
        if (this.authId != null) {
            element.addChild(new SOAPElement("authId", this.authId));
        }
        if (this.ii1R != null) {
            element.addChild(this.ii1R.serialize("ii1r"));
        }
        if (this.ii2R != null) {
            element.addChild(this.ii2R.serialize("ii2r"));
        }
        if (this.ii3R != null) {
            element.addChild(this.ii3R.serialize("ii3r"));
        }
        if (this.ri1R != null) {
            element.addChild(this.ri1R.serialize("ri1r"));
        }
        if (this.ri2R != null) {
            element.addChild(this.ri2R.serialize("ri2r"));
        }
        if (this.iu1R != null) {
            element.addChild(this.iu1R.serialize("iu1r"));
        }
        if (this.iu2R != null) {
            element.addChild(this.iu2R.serialize("iu2r"));
        }
        if (this.ic1R != null) {
            element.addChild(this.ic1R.serialize("ic1r"));
        }
        if (this.ic2R != null) {
            element.addChild(this.ic2R.serialize("ic2r"));
        }
        if (this.ic3R != null) {
            element.addChild(this.ic3R.serialize("ic3r"));
        }
        if (this.rc1R != null) {
            element.addChild(this.rc1R.serialize("rc1r"));
        }
        if (this.ie1R != null) {
            element.addChild(this.ie1R.serialize("ie1r"));
        }
        if (this.ie2R != null) {
            element.addChild(this.ie2R.serialize("ie2r"));
        }
        if (this.xu1R != null) {
            element.addChild(this.xu1R.serialize("xu1r"));
        }
        if (this.xu2R != null) {
            element.addChild(this.xu2R.serialize("xu2r"));
        }
        if (this.xuw != null) {
            element.addChild(this.xuw.serialize("xuw"));
        }
        if (this.sx1 != null) {
            element.addChild(this.sx1.serialize("sx1"));
        }
        if (this.sx2 != null) {
            element.addChild(this.sx2.serialize("sx2"));
        }
        if (this.sx3 != null) {
            element.addChild(this.sx3.serialize("sx3"));
        }
        if (this.sxw != null) {
            element.addChild(this.sxw.serialize("sxw"));
        }
        if (this.errorMessage != null) {
            element.addChild(this.errorMessage.serialize("errorMessage"));
        }

        // A new SOAPMessage is built on each call, reflecting the fields as they are at that
        // moment.
        return sMessage;
    }

    /**
     * Loads values into the object based on a SOAPElement
     *
     * @param message The SOAPElement object to import
     */
    public void deserialize(SOAPElement message) {
        // deserialize takes the element to search rather than a SOAPMessage, so it is not the
        // exact inverse of serialize: the caller must supply the element that holds version,
        // authId and the other tags.
        if (message == null) {
            return;
        }
        // A null or empty element returns at once and leaves every field as it was.
        if (message.isEmpty()) {
            return;
        }

        // Each value is assigned only when its lookup is non-null, so fields missing from the
        // message keep their earlier values instead of being reset to null.
        if ((message.getElementTextValue("version")) != null) {
            this.version = message.getElementTextValue("version");
        }

        if ((message.getElementByteArrayValue("authId")) != null) {
            this.authId = message.getElementByteArrayValue("authId");
        }

        // For each nested part found, a new instance replaces the old one and fills itself from
        // the matching child; parts that are not present keep the previous instance.
        if ((message.getElementByTagName("ii1r")) != null) {
            this.ii1R = new Ii1RType();
            this.ii1R.deserialize((message.getElementByTagName("ii1r")));
        }

        if ((message.getElementByTagName("ii2r")) != null) {
            this.ii2R = new Ii2RType();
            this.ii2R.deserialize((message.getElementByTagName("ii2r")));
        }

        if ((message.getElementByTagName("ii3r")) != null) {
            this.ii3R = new Ii3RType();
            this.ii3R.deserialize((message.getElementByTagName("ii3r")));
        }

        if ((message.getElementByTagName("ri1r")) != null) {
            this.ri1R = new Ri1RType();
            this.ri1R.deserialize((message.getElementByTagName("ri1r")));
        }

        if ((message.getElementByTagName("ri2r")) != null) {
            this.ri2R = new Ri2RType();
            this.ri2R.deserialize((message.getElementByTagName("ri2r")));
        }

        if ((message.getElementByTagName("iu1r")) != null) {
            this.iu1R = new Iu1RType();
            this.iu1R.deserialize((message.getElementByTagName("iu1r")));
        }

        if ((message.getElementByTagName("iu2r")) != null) {
            this.iu2R = new Iu2RType();
            this.iu2R.deserialize((message.getElementByTagName("iu2r")));
        }

        if ((message.getElementByTagName("ic1r")) != null) {
            this.ic1R = new Ic1RType();
            this.ic1R.deserialize((message.getElementByTagName("ic1r")));
        }

        if ((message.getElementByTagName("ic2r")) != null) {
            this.ic2R = new Ic2RType();
            this.ic2R.deserialize((message.getElementByTagName("ic2r")));
        }

        if ((message.getElementByTagName("ic3r")) != null) {
            this.ic3R = new Ic3RType();
            this.ic3R.deserialize((message.getElementByTagName("ic3r")));
        }

        if ((message.getElementByTagName("rc1r")) != null) {
            this.rc1R = new Rc1RType();
            this.rc1R.deserialize((message.getElementByTagName("rc1r")));
        }

        if ((message.getElementByTagName("ie1r")) != null) {
            this.ie1R = new Ie1RType();
            this.ie1R.deserialize((message.getElementByTagName("ie1r")));
        }

        if ((message.getElementByTagName("ie2r")) != null) {
            this.ie2R = new Ie2RType();
            this.ie2R.deserialize((message.getElementByTagName("ie2r")));
        }

        if ((message.getElementByTagName("xu1r")) != null) {
            this.xu1R = new Xu1RType();
            this.xu1R.deserialize((message.getElementByTagName("xu1r")));
        }

        if ((message.getElementByTagName("xu2r")) != null) {
            this.xu2R = new Xu2RType();
            this.xu2R.deserialize((message.getElementByTagName("xu2r")));
        }

        if ((message.getElementByTagName("xuw")) != null) {
            this.xuw = new XuwType();
            this.xuw.deserialize((message.getElementByTagName("xuw")));
        }

        if ((message.getElementByTagName("sx1")) != null) {
            this.sx1 = new Sx1Type();
            this.sx1.deserialize((message.getElementByTagName("sx1")));
        }

        if ((message.getElementByTagName("sx2")) != null) {
            this.sx2 = new Sx2Type();
            this.sx2.deserialize((message.getElementByTagName("sx2")));
        }

        if ((message.getElementByTagName("sx3")) != null) {
            this.sx3 = new Sx3Type();
            this.sx3.deserialize((message.getElementByTagName("sx3")));
        }

        if ((message.getElementByTagName("sxw")) != null) {
            this.sxw = new SxwType();
            this.sxw.deserialize((message.getElementByTagName("sxw")));
        }

        // The error part is read through ErrorEnvType.deserialize; when errorMessage is absent, an
        // error object set earlier stays in place.
        if ((message.getElementByTagName("errorMessage")) != null) {
            this.errorMessage = new ErrorEnvType();
            this.errorMessage.deserialize((message.getElementByTagName("errorMessage")));
        }
    }
}

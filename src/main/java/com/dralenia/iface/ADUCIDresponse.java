package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly by JAXB, so the getters and setters below play no part in XML binding.
 * propOrder lists Java field names, not element names, and must name every mapped field or JAXB
 * rejects the class. serialize repeats the same order by hand, so a field added here needs a
 * matching block there and in deserialize.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "version",
    "authId",
    "ii1",
    "ii2",
    "ii3",
    "ri1",
    "ri2",
    "ri3",
    "iu1",
    "iu2",
    "ic1",
    "ic2",
    "ic3",
    "rc1",
    "ie1",
    "ie2",
    "xu1",
    "xu2",
    "xuwr",
    "sx1R",
    "sx2R",
    "sx3R",
    "sxwr",
    "errorMessage",
    "aok"
})

@XmlRootElement(name = "ADUCIDresponse")
public class ADUCIDresponse {

    // Every field may be null. A null field means the element is absent: serialize leaves it out
    // and deserialize leaves the field unchanged.
    protected String version;
    // Held as a raw byte array, which JAXB maps to xs:base64Binary; version and every nested type
    // are bound as text or child elements.
    protected byte[] authId;
    protected Ii1Type ii1;
    protected Ii2Type ii2;
    protected Ii3Type ii3;
    protected Ri1Type ri1;
    protected Ri2Type ri2;
    protected Ri3Type ri3;
    protected Iu1Type iu1;
    protected Iu2Type iu2;
    protected Ic1Type ic1;
    protected Ic2Type ic2;
    protected Ic3Type ic3;
    protected Rc1Type rc1;
    protected Ie1Type ie1;
    protected Ie2Type ie2;
    protected Xu1Type xu1;
    protected Xu2Type xu2;
    protected XuwrType xuwr;
    // The element name sx1r is in lower case while the field ends in a capital R. The JAXB
    // annotation and the hard-coded tags in serialize and deserialize must all change together.
    @XmlElement(name = "sx1r")
    protected Sx1RType sx1R;
    @XmlElement(name = "sx2r")
    protected Sx2RType sx2R;
    @XmlElement(name = "sx3r")
    protected Sx3RType sx3R;
    protected SxwrType sxwr;
    protected ErrorMessageType errorMessage;
    protected AokType aok;

    /**
     * Gets the value of the version property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setVersion(String value) {
        this.version = value;
    }

    // Returns the stored array itself, not a copy, so changes made by the caller alter this
    // response.
    public byte[] getAuthId() {
        return authId;
    }

    // The array is kept as given, not copied.
    public void setAuthId(byte[] value) {
        this.authId = value;
    }

    /**
     * Gets the value of the ii1 property.
     *
     * @return possible object is {@link Ii1Type }
     *
     */
    public Ii1Type getIi1() {
        return ii1;
    }

    /**
     * Sets the value of the ii1 property.
     *
     * @param value allowed object is {@link Ii1Type }
     *
     */
    public void setIi1(Ii1Type value) {
        this.ii1 = value;
    }

    /**
     * Gets the value of the ii2 property.
     *
     * @return possible object is {@link Ii2Type }
     *
     */
    public Ii2Type getIi2() {
        return ii2;
    }

    /**
     * Sets the value of the ii2 property.
     *
     * @param value allowed object is {@link Ii2Type }
     *
     */
    public void setIi2(Ii2Type value) {
        this.ii2 = value;
    }

    /**
     * Gets the value of the ii3 property.
     *
     * @return possible object is {@link Ii3Type }
     *
     */
    public Ii3Type getIi3() {
        return ii3;
    }

    /**
     * Sets the value of the ii3 property.
     *
     * @param value allowed object is {@link Ii3Type }
     *
     */
    public void setIi3(Ii3Type value) {
        this.ii3 = value;
    }

    /**
     * Gets the value of the ri1 property.
     *
     * @return possible object is {@link Ri1Type }
     *
     */
    public Ri1Type getRi1() {
        return ri1;
    }

    /**
     * Sets the value of the ri1 property.
     *
     * @param value allowed object is {@link Ri1Type }
     *
     */
    public void setRi1(Ri1Type value) {
        this.ri1 = value;
    }

    /**
     * Gets the value of the ri2 property.
     *
     * @return possible object is {@link Ri2Type }
     *
     */
    public Ri2Type getRi2() {
        return ri2;
    }

    /**
     * Sets the value of the ri2 property.
     *
     * @param value allowed object is {@link Ri2Type }
     *
     */
    public void setRi2(Ri2Type value) {
        this.ri2 = value;
    }

    /**
     * Gets the value of the ri3 property.
     *
     * @return possible object is {@link Ri3Type }
     *
     */
    public Ri3Type getRi3() {
        return ri3;
    }

    /**
     * Sets the value of the ri3 property.
     *
     * @param value allowed object is {@link Ri3Type }
     *
     */
    public void setRi3(Ri3Type value) {
        this.ri3 = value;
    }

    /**
     * Gets the value of the iu1 property.
     *
     * @return possible object is {@link Iu1Type }
     *
     */
    public Iu1Type getIu1() {
        return iu1;
    }

    /**
     * Sets the value of the iu1 property.
     *
     * @param value allowed object is {@link Iu1Type }
     *
     */
    public void setIu1(Iu1Type value) {
        this.iu1 = value;
    }

    /**
     * Gets the value of the iu2 property.
     *
     * @return possible object is {@link Iu2Type }
     *
     */
    public Iu2Type getIu2() {
        return iu2;
    }

    /**
     * Sets the value of the iu2 property.
     *
     * @param value allowed object is {@link Iu2Type }
     *
     */
    public void setIu2(Iu2Type value) {
        this.iu2 = value;
    }

    /**
     * Gets the value of the ic1 property.
     *
     * @return possible object is {@link Ic1Type }
     *
     */
    public Ic1Type getIc1() {
        return ic1;
    }

    /**
     * Sets the value of the ic1 property.
     *
     * @param value allowed object is {@link Ic1Type }
     *
     */
    public void setIc1(Ic1Type value) {
        this.ic1 = value;
    }

    /**
     * Gets the value of the ic2 property.
     *
     * @return possible object is {@link Ic2Type }
     *
     */
    public Ic2Type getIc2() {
        return ic2;
    }

    /**
     * Sets the value of the ic2 property.
     *
     * @param value allowed object is {@link Ic2Type }
     *
     */
    public void setIc2(Ic2Type value) {
        this.ic2 = value;
    }

    /**
     * Gets the value of the ic3 property.
     *
     * @return possible object is {@link Ic3Type }
     *
     */
    public Ic3Type getIc3() {
        return ic3;
    }

    /**
     * Sets the value of the ic3 property.
     *
     * @param value allowed object is {@link Ic3Type }
     *
     */
    public void setIc3(Ic3Type value) {
        this.ic3 = value;
    }

    /**
     * Gets the value of the rc1 property.
     *
     * @return possible object is {@link Rc1Type }
     *
     */
    public Rc1Type getRc1() {
        return rc1;
    }

    /**
     * Sets the value of the rc1 property.
     *
     * @param value allowed object is {@link Rc1Type }
     *
     */
    public void setRc1(Rc1Type value) {
        this.rc1 = value;
    }

    /**
     * Gets the value of the ie1 property.
     *
     * @return possible object is {@link Ie1Type }
     *
     */
    public Ie1Type getIe1() {
        return ie1;
    }

    /**
     * Sets the value of the ie1 property.
     *
     * @param value allowed object is {@link Ie1Type }
     *
     */
    public void setIe1(Ie1Type value) {
        this.ie1 = value;
    }

    /**
     * Gets the value of the ie2 property.
     *
     * @return possible object is {@link Ie2Type }
     *
     */
    public Ie2Type getIe2() {
        return ie2;
    }

    /**
     * Sets the value of the ie2 property.
     *
     * @param value allowed object is {@link Ie2Type }
     *
     */
    public void setIe2(Ie2Type value) {
        this.ie2 = value;
    }

    /**
     * Gets the value of the xu1 property.
     *
     * @return possible object is {@link Xu1Type }
     *
     */
    public Xu1Type getXu1() {
        return xu1;
    }

    /**
     * Sets the value of the xu1 property.
     *
     * @param value allowed object is {@link Xu1Type }
     *
     */
    public void setXu1(Xu1Type value) {
        this.xu1 = value;
    }

    /**
     * Gets the value of the xu2 property.
     *
     * @return possible object is {@link Xu2Type }
     *
     */
    public Xu2Type getXu2() {
        return xu2;
    }

    /**
     * Sets the value of the xu2 property.
     *
     * @param value allowed object is {@link Xu2Type }
     *
     */
    public void setXu2(Xu2Type value) {
        this.xu2 = value;
    }

    /**
     * Gets the value of the xuwr property.
     *
     * @return possible object is {@link XuwrType }
     *
     */
    public XuwrType getXuwr() {
        return xuwr;
    }

    /**
     * Sets the value of the xuwr property.
     *
     * @param value allowed object is {@link XuwrType }
     *
     */
    public void setXuwr(XuwrType value) {
        this.xuwr = value;
    }

    /**
     * Gets the value of the sx1R property.
     *
     * @return possible object is {@link Sx1RType }
     *
     */
    public Sx1RType getSx1R() {
        return sx1R;
    }

    /**
     * Sets the value of the sx1R property.
     *
     * @param value allowed object is {@link Sx1RType }
     *
     */
    public void setSx1R(Sx1RType value) {
        this.sx1R = value;
    }

    /**
     * Gets the value of the sx2R property.
     *
     * @return possible object is {@link Sx2RType }
     *
     */
    public Sx2RType getSx2R() {
        return sx2R;
    }

    /**
     * Sets the value of the sx2R property.
     *
     * @param value allowed object is {@link Sx2RType }
     *
     */
    public void setSx2R(Sx2RType value) {
        this.sx2R = value;
    }

    /**
     * Gets the value of the sx3R property.
     *
     * @return possible object is {@link Sx3RType }
     *
     */
    public Sx3RType getSx3R() {
        return sx3R;
    }

    /**
     * Sets the value of the sx3R property.
     *
     * @param value allowed object is {@link Sx3RType }
     *
     */
    public void setSx3R(Sx3RType value) {
        this.sx3R = value;
    }

    /**
     * Gets the value of the sxwr property.
     *
     * @return possible object is {@link SxwrType }
     *
     */
    public SxwrType getSxwr() {
        return sxwr;
    }

    /**
     * Sets the value of the sxwr property.
     *
     * @param value allowed object is {@link SxwrType }
     *
     */
    public void setSxwr(SxwrType value) {
        this.sxwr = value;
    }

    /**
     * Gets the value of the errorMessage property.
     *
     * @return possible object is {@link ErrorMessageType }
     *
     */
    public ErrorMessageType getErrorMessage() {
        return errorMessage;
    }

    /**
     * Sets the value of the errorMessage property.
     *
     * @param value allowed object is {@link ErrorMessageType }
     *
     */
    public void setErrorMessage(ErrorMessageType value) {
        this.errorMessage = value;
    }

    /**
     * Gets the value of the aok property.
     *
     * @return possible object is {@link AokType }
     *
     */
    public AokType getAok() {
        return aok;
    }

    /**
     * Sets the value of the aok property.
     *
     * @param value allowed object is {@link AokType }
     *
     */
    public void setAok(AokType value) {
        this.aok = value;
    }

    // Builds the element tree by hand in propOrder order. Null fields produce no child, so a
    // response with every field null yields an element carrying only the name xName. Tag names
    // here are independent of the JAXB annotations, so renaming a field means editing both.
    public SOAPElement serialize(String xName) {
        SOAPElement e = new SOAPElement(xName);

        if (version != null) {
            e.addChild(new SOAPElement("version", version));
        }

        if (authId != null) {
            e.addChild(new SOAPElement("authId", authId));
        }

        // Each nested type writes itself under the tag passed in, so the string chosen here
        // decides the child's element name.
        if (ii1 != null) {
            e.addChild(ii1.serialize("ii1"));
        }

        if (ii2 != null) {
            e.addChild(ii2.serialize("ii2"));
        }

        if (ii3 != null) {
            e.addChild(ii3.serialize("ii3"));
        }

        if (ri1 != null) {
            e.addChild(ri1.serialize("ri1"));
        }

        if (ri2 != null) {
            e.addChild(ri2.serialize("ri2"));
        }

        if (ri3 != null) {
            e.addChild(ri3.serialize("ri3"));
        }

        if (iu1 != null) {
            e.addChild(iu1.serialize("iu1"));
        }

        if (iu2 != null) {
            e.addChild(iu2.serialize("iu2"));
        }

        if (ic1 != null) {
            e.addChild(ic1.serialize("ic1"));
        }

        if (ic2 != null) {
            e.addChild(ic2.serialize("ic2"));
        }

        if (ic3 != null) {
            e.addChild(ic3.serialize("ic3"));
        }

        if (rc1 != null) {
            e.addChild(rc1.serialize("rc1"));
        }

        if (ie1 != null) {
            e.addChild(ie1.serialize("ie1"));
        }

        if (ie2 != null) {
            e.addChild(ie2.serialize("ie2"));
        }

        if (xu1 != null) {
            e.addChild(xu1.serialize("xu1"));
        }

        if (xu2 != null) {
            e.addChild(xu2.serialize("xu2"));
        }

        if (xuwr != null) {
            e.addChild(xuwr.serialize("xuwr"));
        }

        // Lower-case tag, matching the @XmlElement name rather than the field name.
        if (sx1R != null) {
            e.addChild(sx1R.serialize("sx1r"));
        }

        if (sx2R != null) {
            e.addChild(sx2R.serialize("sx2r"));
        }

        if (sx3R != null) {
            e.addChild(sx3R.serialize("sx3r"));
        }

        if (sxwr != null) {
            e.addChild(sxwr.serialize("sxwr"));
        }

        if (errorMessage != null) {
            e.addChild(errorMessage.serialize("errorMessage"));
        }

        if (aok != null) {
            e.addChild(aok.serialize("aok"));
        }

        return (e);
    }

    // Fills this object from a parsed element. A null or childless message returns with every
    // field unchanged. Only tags present in the message are assigned. Absent tags keep whatever
    // the field held before, so reusing an instance for a second message can mix old and new
    // values.
    public void deserialize(SOAPElement message) {
        // if top element is null return
        if (message == null) {
            return;
        }
        // if top element is empty return
        if (message.isEmpty()) {
            return;
        }

        // A missing text element yields null here and leaves version as it was.
        if (message.getElementTextValue("version") != null) {
            version = message.getElementTextValue("version");
        }

        if (message.getElementByteArrayValue("authId") != null) {
            authId = message.getElementByteArrayValue("authId");
        }

        if (message.getElementByTagName("ii1") != null) {
            // A fresh nested object is created for each present tag, so earlier nested content is
            // replaced, not merged.
            ii1 = new Ii1Type();
            ii1.deserialize(message.getElementByTagName("ii1"));
        }

        if (message.getElementByTagName("ii2") != null) {
            ii2 = new Ii2Type();
            ii2.deserialize(message.getElementByTagName("ii2"));
        }

        if (message.getElementByTagName("ii3") != null) {
            ii3 = new Ii3Type();
            ii3.deserialize(message.getElementByTagName("ii3"));
        }

        if (message.getElementByTagName("ri1") != null) {
            ri1 = new Ri1Type();
            ri1.deserialize(message.getElementByTagName("ri1"));
        }

        if (message.getElementByTagName("ri2") != null) {
            ri2 = new Ri2Type();
            ri2.deserialize(message.getElementByTagName("ri2"));
        }

        if (message.getElementByTagName("ri3") != null) {
            ri3 = new Ri3Type();
            ri3.deserialize(message.getElementByTagName("ri3"));
        }

        if (message.getElementByTagName("iu1") != null) {
            iu1 = new Iu1Type();
            iu1.deserialize(message.getElementByTagName("iu1"));
        }

        if (message.getElementByTagName("iu2") != null) {
            iu2 = new Iu2Type();
            iu2.deserialize(message.getElementByTagName("iu2"));
        }

        if (message.getElementByTagName("ic1") != null) {
            ic1 = new Ic1Type();
            ic1.deserialize(message.getElementByTagName("ic1"));
        }

        if (message.getElementByTagName("ic2") != null) {
            ic2 = new Ic2Type();
            ic2.deserialize(message.getElementByTagName("ic2"));
        }

        if (message.getElementByTagName("ic3") != null) {
            ic3 = new Ic3Type();
            ic3.deserialize(message.getElementByTagName("ic3"));
        }

        if (message.getElementByTagName("rc1") != null) {
            rc1 = new Rc1Type();
            rc1.deserialize(message.getElementByTagName("rc1"));
        }

        if (message.getElementByTagName("ie1") != null) {
            ie1 = new Ie1Type();
            ie1.deserialize(message.getElementByTagName("ie1"));
        }

        if (message.getElementByTagName("ie2") != null) {
            ie2 = new Ie2Type();
            ie2.deserialize(message.getElementByTagName("ie2"));
        }

        if (message.getElementByTagName("xu1") != null) {
            xu1 = new Xu1Type();
            xu1.deserialize(message.getElementByTagName("xu1"));
        }

        if (message.getElementByTagName("xu2") != null) {
            xu2 = new Xu2Type();
            xu2.deserialize(message.getElementByTagName("xu2"));
        }

        if (message.getElementByTagName("xuwr") != null) {
            xuwr = new XuwrType();
            xuwr.deserialize(message.getElementByTagName("xuwr"));
        }

        // Must match the lower-case tag written by serialize; a capital R would never be found.
        if (message.getElementByTagName("sx1r") != null) {
            sx1R = new Sx1RType();
            sx1R.deserialize(message.getElementByTagName("sx1r"));
        }

        if (message.getElementByTagName("sx2r") != null) {
            sx2R = new Sx2RType();
            sx2R.deserialize(message.getElementByTagName("sx2r"));
        }

        if (message.getElementByTagName("sx3r") != null) {
            sx3R = new Sx3RType();
            sx3R.deserialize(message.getElementByTagName("sx3r"));
        }

        if (message.getElementByTagName("sxwr") != null) {
            sxwr = new SxwrType();
            sxwr.deserialize(message.getElementByTagName("sxwr"));
        }

        if (message.getElementByTagName("errorMessage") != null) {
            errorMessage = new ErrorMessageType();
            errorMessage.deserialize(message.getElementByTagName("errorMessage"));
        }

        if (message.getElementByTagName("aok") != null) {
            aok = new AokType();
            aok.deserialize(message.getElementByTagName("aok"));
        }

    }
}

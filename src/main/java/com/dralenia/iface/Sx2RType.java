package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * AIM answer sx2r of a secondary exchange; carries the same fields as xu2.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sx2rType", propOrder = {
    "spId",
    "extObject",
    "ex",
    "dhpuk2",
    "sy",
    "schnorrE"
})
public class Sx2RType {

    protected String spId;
    protected ExtObjectType extObject;
    // The wire name is "eX" while the field is ex. serialize and deserialize use "eX" literally,
    // so they must stay in step with this annotation.
    @XmlElement(name = "eX")
    protected byte[] ex;
    protected PubKeyType dhpuk2;
    // The field sy is written and read under the tag "sY", so the same rule applies here.
    @XmlElement(name = "sY")
    protected byte[] sy;
    protected byte[] schnorrE;

    /**
     * Gets the value of the spId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSpId() {
        return spId;
    }

    /**
     * Sets the value of the spId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSpId(String value) {
        this.spId = value;
    }

    /**
     * Gets the value of the extObject property.
     *
     * @return
     *     possible object is
     *     {@link ExtObjectType }
     *
     */
    public ExtObjectType getExtObject() {
        return extObject;
    }

    /**
     * Sets the value of the extObject property.
     *
     * @param value
     *     allowed object is
     *     {@link ExtObjectType }
     *
     */
    public void setExtObject(ExtObjectType value) {
        this.extObject = value;
    }

    /**
     * Gets the value of the ex property.
     *
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getEX() {
        return ex;
    }

    /**
     * Sets the value of the ex property.
     *
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setEX(byte[] value) {
        this.ex = value;
    }

    /**
     * Gets the value of the dhpuk2 property.
     *
     * @return
     *     possible object is
     *     {@link PubKeyType }
     *
     */
    public PubKeyType getDhpuk2() {
        return dhpuk2;
    }

    /**
     * Sets the value of the dhpuk2 property.
     *
     * @param value
     *     allowed object is
     *     {@link PubKeyType }
     *
     */
    public void setDhpuk2(PubKeyType value) {
        this.dhpuk2 = value;
    }

    /**
     * Gets the value of the sy property.
     *
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getSY() {
        return sy;
    }

    /**
     * Sets the value of the sy property.
     *
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setSY(byte[] value) {
        this.sy = value;
    }

    /**
     * Gets the value of the schnorrE property.
     *
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getSchnorrE() {
        return schnorrE;
    }

    /**
     * Sets the value of the schnorrE property.
     *
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setSchnorrE(byte[] value) {
        this.schnorrE = value;
    }

    // Builds an element named xName with its children in propOrder. Null fields are omitted, so an
    // unset field produces no element at all rather than an empty one.
    public SOAPElement serialize(String xName) {
        SOAPElement yName = new SOAPElement(xName);
        if (spId != null){
            yName.addChild(new SOAPElement("spId", spId));
        }
        if (extObject != null){
            yName.addChild(extObject.serialize("extObject"));
        }
        if (ex != null){
            yName.addChild(new SOAPElement("eX", ex));
        }
        if (dhpuk2 != null){
            yName.addChild(dhpuk2.serialize("dhpuk2"));
        }
        if (sy != null){
            yName.addChild(new SOAPElement("sY", sy));
        }
        if (schnorrE != null){
            yName.addChild(new SOAPElement("schnorrE", schnorrE));
        }
        return yName;
    }
    // Fills this object in place from message. A null or empty message changes nothing. Fields
    // whose elements are absent keep their previous values.
    public void deserialize(SOAPElement message) {

        if (message == null){
            return;
        }

        if (message.isEmpty()){
            return;
        }

        if (message.getElementTextValue("spId") != null) {
            spId = message.getElementTextValue("spId");
        }
        if (message.getElementByTagName("extObject") != null){
            // A new ExtObjectType is built on every read, so no state from an earlier value
            // survives.
            extObject = new ExtObjectType();
            extObject.deserialize(message.getElementByTagName("extObject"));
        }
        if (message.getElementByteArrayValue("eX") != null) {
            ex = message.getElementByteArrayValue("eX");
        }
        if (message.getElementByTagName("dhpuk2") != null){
            // A new PubKeyType is built on every read, so no state from an earlier dhpuk2 carries
            // over.
            dhpuk2 = new PubKeyType();
            dhpuk2.deserialize(message.getElementByTagName("dhpuk2"));
        }
        if (message.getElementByteArrayValue("sY") != null) {
            sy = message.getElementByteArrayValue("sY");
        }
        if (message.getElementByteArrayValue("schnorrE") != null) {
            schnorrE = message.getElementByteArrayValue("schnorrE");
        }
    }
}

package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * This type describes parameters required for first phase of re-initialization (ri1); same fields as ii1
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ri1Type", propOrder = {"sPar", "spId", "uidSp", "sppuk", "esppuk", "dhpuk1", "displayNameSp", "displayIconSp", "homeUrl"})
public class Ri1Type {

    /**
     * Security parameters requested for current transaction
     */
    protected SecurityParametersType sPar;

    /**
     * Id of service provider
     */
    protected String spId;

    /**
     * User ID calculated from user certificate on server side
     */
    protected byte[] uidSp;

    /**
     * Servers Public key to require user confirmation
     */
    protected PubKeyType sppuk;

    /**
     * Encrypted signature of given pubKey using K_SP_RS1 symmetric key
     */
    protected byte[] esppuk;

    /**
     * Public key from client side for the session
     */
    protected PubKeyType dhpuk1;

    /**
     * Name to be displayed while using service
     */
    protected String displayNameSp;

    /**
     * Icon to be displayed while using service
     */
    protected byte[] displayIconSp;

    /**
     * Home URL of the service provider
     */
    protected String homeUrl;

    /**
     * This method gets the sPar property for this class
     *
     * @return Data object
     */
    public SecurityParametersType getSPar() {
        return sPar;
    }

    /**
     * This method sets the sPar property for this class
     *
     * @param value Data object to set
     */
    public void setSPar(SecurityParametersType value) {
        this.sPar = value;
    }

    /**
     * This method gets the spId property for this class
     *
     * @return Data object
     */
    public String getSpId() {
        return spId;
    }

    /**
     * This method sets the spId property for this class
     *
     * @param value Data object to set
     */
    public void setSpId(String value) {
        this.spId = value;
    }

    /**
     * This method gets the uidSp property for this class
     *
     * @return Data object
     */
    public byte[] getUidSp() {
        return uidSp;
    }

    /**
     * This method sets the uidSp property for this class
     *
     * @param value Data object to set
     */
    public void setUidSp(byte[] value) {
        this.uidSp = value;
    }

    /**
     * This method gets the sppuk property for this class
     *
     * @return Data object
     */
    public PubKeyType getSppuk() {
        return sppuk;
    }

    /**
     * This method sets the sppuk property for this class
     *
     * @param value Data object to set
     */
    public void setSppuk(PubKeyType value) {
        this.sppuk = value;
    }

    /**
     * This property provides the way to get esppuk value from this element
     *
     * @return Data object
     */
    public byte[] getEsppuk() {
        return esppuk;
    }

    /**
     * This method sets the esppuk property for this class
     *
     * @param value Data object to set
     */
    public void setEsppuk(byte[] value) {
        this.esppuk = value;
    }

    /**
     * This method gets the dhpuk1 property for this class
     *
     * @return Data object
     */
    public PubKeyType getDhpuk1() {
        return dhpuk1;
    }

    /**
     * This method sets the dhpuk1 property for this class
     *
     * @param value Data object to set
     */
    public void setDhpuk1(PubKeyType value) {
        this.dhpuk1 = value;
    }

    /**
     * This method gets the displayNameSp property for this class
     *
     * @return Data object
     */
    public String getDisplayNameSp() {
        return displayNameSp;
    }

    /**
     * This method sets the displayNameSp property for this class
     *
     * @param value Data object to set
     */
    public void setDisplayNameSp(String value) {
        this.displayNameSp = value;
    }

    /**
     * This method gets the displayIconSp property for this class
     *
     * @return Data object
     */
    public byte[] getDisplayIconSp() {
        // The stored array is returned as is, so changes made by the caller appear in this object.
        return displayIconSp;
    }

    /**
     * This method sets the displayIconSp property for this class
     *
     * @param value Data object to set
     */
    public void setDisplayIconSp(byte[] value) {
        // The array reference is kept without copying.
        this.displayIconSp = value;
    }

    /**
     * This method gets the homeUrl property for this class
     *
     * @return Data object
     */
    public String getHomeUrl() {
        return homeUrl;
    }

    /**
     * This method sets the homeUrl property for this class
     *
     * @param value Data object to set
     */
    public void setHomeUrl(String value) {
        this.homeUrl = value;
    }

    /**
     * This method will serialize this class into given destination SOAP XML object
     *
     * @param xName Tag Name
     * @return Serialized object
     */
    public SOAPElement serialize(String xName){
        // Builds a new element named xName. Only non-null fields are added, so an unset field is
        // absent from the XML rather than sent as an empty tag.
        SOAPElement SGSElement = new SOAPElement(xName);
        // Children follow the propOrder list of the @XmlType annotation. Keep this sequence and
        // that list in step when fields are added or moved.
        if(sPar != null) SGSElement.addChild(sPar.serialize("sPar"));
        if(spId != null) SGSElement.addChild(new SOAPElement("spId",spId));
        // Byte fields go through the byte-array SOAPElement constructor. Deserialize reads them
        // back with getElementByteArrayValue under the same tag name.
        if(uidSp != null) SGSElement.addChild(new SOAPElement("uidSp",uidSp));
        if(sppuk != null) SGSElement.addChild(sppuk.serialize("sppuk"));
        if(esppuk != null) SGSElement.addChild(new SOAPElement("esppuk",esppuk));
        if(dhpuk1 != null) SGSElement.addChild(dhpuk1.serialize("dhpuk1"));
        if(displayNameSp != null) SGSElement.addChild(new SOAPElement("displayNameSp",displayNameSp));
        // The icon is sent as raw bytes, like uidSp and esppuk, not as text.
        if(displayIconSp != null) SGSElement.addChild(new SOAPElement("displayIconSp",displayIconSp));
        if(homeUrl != null) SGSElement.addChild(new SOAPElement("homeUrl",homeUrl));
        return SGSElement;
    }

    /**
     * This method will deserialize class from given XML data
     *
     * @param SOAPmessage Message to deserialize from
     */
    public void deserialize(SOAPElement SOAPmessage){
        // A null or empty message returns early and changes no field.
        if(SOAPmessage == null) return;
        if(SOAPmessage.isEmpty()) return;
        // A present sPar tag always gets a fresh object, so values from an earlier deserialize do
        // not mix into the new one.
        if(SOAPmessage.getElementByTagName("sPar") != null)
        {
            sPar = new SecurityParametersType();
            sPar.deserialize(SOAPmessage.getElementByTagName("sPar"));
        }
        // Each field is set only when its tag is found. Fields whose tags are missing keep their
        // previous values, so one instance used for two messages holds a merge of both.
        if(SOAPmessage.getElementTextValue("spId") != null) this.spId = SOAPmessage.getElementTextValue("spId");
        if(SOAPmessage.getElementByteArrayValue("uidSp") != null) this.uidSp = SOAPmessage.getElementByteArrayValue("uidSp");
        if(SOAPmessage.getElementByTagName("sppuk") != null)
        {
            sppuk = new PubKeyType();
            sppuk.deserialize(SOAPmessage.getElementByTagName("sppuk"));
        }
        if(SOAPmessage.getElementByteArrayValue("esppuk") != null) this.esppuk = SOAPmessage.getElementByteArrayValue("esppuk");
        if(SOAPmessage.getElementByTagName("dhpuk1") != null)
        {
            dhpuk1 = new PubKeyType();
            dhpuk1.deserialize(SOAPmessage.getElementByTagName("dhpuk1"));
        }
        if(SOAPmessage.getElementTextValue("displayNameSp") != null) this.displayNameSp = SOAPmessage.getElementTextValue("displayNameSp");
        if(SOAPmessage.getElementByteArrayValue("displayIconSp") != null) this.displayIconSp = SOAPmessage.getElementByteArrayValue("displayIconSp");
        if(SOAPmessage.getElementTextValue("homeUrl") != null) this.homeUrl = SOAPmessage.getElementTextValue("homeUrl");
    }

}

package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * This type describes parameters sent back by peig side in the first phase of re-initialization (ri1r): the ii1r fields plus oldUid
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ri1rType", propOrder = {"statusPeig", "sPar", "uidPeig", "uipk", "euipk", "rs2", "dhpuk1", "dhpuk2", "peigInputType", "oldUid"})
public class Ri1RType {

    /**
     * Status code
     */
    protected String statusPeig;

    /**
     * Security parameters requested for current transaction
     */
    protected SecurityParametersType sPar;

    /**
     * User ID identifying user on peig side
     */
    protected byte[] uidPeig;

    /**
     * Public key for authentication confirmation
     */
    protected PubKeyType uipk;

    /**
     * Encrypted uipk using RS1 key
     */
    protected byte[] euipk;

    /**
     * Response required for stateless mode of peig
     */
    protected byte[] rs2;

    /**
     * Public key from client side for the session
     */
    protected PubKeyType dhpuk1;

    /**
     * Public key from server side for the session
     */
    protected PubKeyType dhpuk2;

    /**
     * Type of user authentication used on peig side
     */
    protected String peigInputType;

    /**
     * User ID of the identity being replaced
     */
    protected byte[] oldUid;

    /**
     * This method gets the statusPeig property for this class
     *
     * @return Data object structure
     */
    public String getStatusPeig() {
        return statusPeig;
    }

    /**
     * This method sets the statusPeig property for this class
     *
     * @param value Data object to set
     */
    public void setStatusPeig(String value) {
        this.statusPeig = value;
    }

    /**
     * This method gets the sPar property for this class
     *
     * @return Data object structure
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
     * This method gets the uidPeig property for this class
     *
     * @return Data object structure
     */
    public byte[] getUidPeig() {
        // The stored array itself is returned, so writes through it change this object.
        return uidPeig;
    }

    /**
     * This method sets the uidPeig property for this class
     *
     * @param value Data object to set
     */
    public void setUidPeig(byte[] value) {
        // The caller's array is kept by reference, so later changes to it show here.
        this.uidPeig = value;
    }

    /**
     * User public key
     */
    public PubKeyType getUipk() {
        return uipk;
    }

    /**
     * This method sets the uipk property for this class
     *
     * @param value Data object to set
     */
    public void setUipk(PubKeyType value) {
        this.uipk = value;
    }

    /**
     * This property provides access to user public key encrypted with RS1
     *
     */
    public byte[] getEuipk() {
        return euipk;
    }

    /**
     * This method sets the euipk property for this class
     *
     * @param value Data object to set
     */
    public void setEuipk(byte[] value) {
        this.euipk = value;
    }

    /**
     * This method gets the rs2 property for this class
     *
     * @return Data object structure
     */
    public byte[] getRs2() {
        return rs2;
    }

    /**
     * This method sets the rs2 property for this class
     *
     * @param value Data object to set
     */
    public void setRs2(byte[] value) {
        this.rs2 = value;
    }

    /**
     * This method gets the dhpuk1 property for this class
     *
     * @return Data object structure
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
     * This method gets the dhpuk2 property for this class
     *
     * @return Data object structure
     */
    public PubKeyType getDhpuk2() {
        return dhpuk2;
    }

    /**
     * This method sets the dhpuk2 property for this class
     *
     * @param value Data object to set
     */
    public void setDhpuk2(PubKeyType value) {
        this.dhpuk2 = value;
    }

    /**
     * This method gets the peigInputType property for this class
     *
     * @return Data object structure
     */
    public String getPeigInputType() {
        return peigInputType;
    }

    /**
     * This method sets the peigInputType property for this class
     *
     * @param value Data object to set
     */
    public void setPeigInputType(String value) { this.peigInputType = value; }

    /**
     * This method gets the oldUid property for this class
     *
     * @return Data object structure
     */
    public byte[] getOldUid() {
        return oldUid;
    }

    /**
     * This method sets the oldUid property for this class
     *
     * @param value Data object to set
     */
    public void setOldUid(byte[] value) {
        this.oldUid = value;
    }

    /**
     * This method will serialize this class into given destination SOAP XML object
     *
     * @param xName Tag Name
     * @return Serialized object
     */
    public SOAPElement serialize(String xName) {
        // Builds a new element named xName. Each field becomes a child only when it is non-null,
        // so an unset field is left out of the XML rather than sent empty.
        SOAPElement SGSElement = new SOAPElement(xName);
        // Children are added in the same order as the propOrder list of the @XmlType annotation. A
        // new field should take the same position in both.
        if(statusPeig != null) SGSElement.addChild(new SOAPElement("statusPeig",statusPeig));
        // Nested types serialize themselves under the tag name passed here. It must match the tag
        // that deserialize looks up, or the value is lost on the way back.
        if(sPar != null) SGSElement.addChild(sPar.serialize("sPar"));
        // Byte arrays use the byte-array SOAPElement constructor. Deserialize reads them back with
        // getElementByteArrayValue under the same tag name.
        if(uidPeig != null) SGSElement.addChild(new SOAPElement("uidPeig",uidPeig));
        if(uipk != null) SGSElement.addChild(uipk.serialize("uipk"));
        if(euipk != null) SGSElement.addChild(new SOAPElement("euipk",euipk));
        if(rs2 != null) SGSElement.addChild(new SOAPElement("rs2",rs2));
        if(dhpuk1 != null) SGSElement.addChild(dhpuk1.serialize("dhpuk1"));
        if(dhpuk2 != null) SGSElement.addChild(dhpuk2.serialize("dhpuk2"));
        if(peigInputType != null) SGSElement.addChild(new SOAPElement("peigInputType",peigInputType));
        if(oldUid != null) SGSElement.addChild(new SOAPElement("oldUid",oldUid));
        return SGSElement;
    }

    /**
     * This method will deserialize class from given XML data
     *
     * @param SOAPmessage Message to deserialize from
     */
    public void deserialize(SOAPElement SOAPmessage) {
        // A null or empty message returns at once and leaves every field as it was.
        if(SOAPmessage == null) return;
        if(SOAPmessage.isEmpty()) return;
        // A field is assigned only when its tag yields a value. Tags missing from the message keep
        // the current values, so reusing one instance merges the new message over the old one.
        if(SOAPmessage.getElementTextValue("statusPeig") != null) this.statusPeig = SOAPmessage.getElementTextValue("statusPeig");
        if(SOAPmessage.getElementByTagName("sPar") != null)
        {
            // When the tag is present, a fresh object always replaces the old one before it is
            // filled. Nothing from an earlier sPar carries over.
            sPar = new SecurityParametersType();
            sPar.deserialize(SOAPmessage.getElementByTagName("sPar"));
        }
        if(SOAPmessage.getElementByteArrayValue("uidPeig") != null) this.uidPeig = SOAPmessage.getElementByteArrayValue("uidPeig");
        if(SOAPmessage.getElementByTagName("uipk") != null)
        {
            uipk = new PubKeyType();
            uipk.deserialize(SOAPmessage.getElementByTagName("uipk"));
        }
        if(SOAPmessage.getElementByteArrayValue("euipk") != null) this.euipk = SOAPmessage.getElementByteArrayValue("euipk");
        if(SOAPmessage.getElementByteArrayValue("rs2") != null) this.rs2 = SOAPmessage.getElementByteArrayValue("rs2");
        if(SOAPmessage.getElementByTagName("dhpuk1") != null)
        {
            dhpuk1 = new PubKeyType();
            dhpuk1.deserialize(SOAPmessage.getElementByTagName("dhpuk1"));
        }
        if(SOAPmessage.getElementByTagName("dhpuk2") != null)
        {
            dhpuk2 = new PubKeyType();
            dhpuk2.deserialize(SOAPmessage.getElementByTagName("dhpuk2"));
        }
        if(SOAPmessage.getElementTextValue("peigInputType") != null) this.peigInputType = SOAPmessage.getElementTextValue("peigInputType");
        if(SOAPmessage.getElementByteArrayValue("oldUid") != null) this.oldUid = SOAPmessage.getElementByteArrayValue("oldUid");
    }

}

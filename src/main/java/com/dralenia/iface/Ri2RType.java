package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This type describes parameters sent back by peig side in the second phase of re-initialization (ri2r)
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ri2rType", propOrder = {"statusPeig", "uidPeig", "uipk", "mgmtPeig", "peigInputType", "extObject", "authenticationVector", "sz"})
public class Ri2RType {

    /**
     * Status code
     */
    protected String statusPeig;

    /**
     * Commitment (fingerprint) on peig side
     */
    protected byte[] uidPeig;

    /**
     * Public key for authentication confirmation
     */
    protected PubKeyType uipk;

    /**
     * Management data required for managing this service
     */
    protected MgmtPeigType mgmtPeig;

    /**
     * Type of user authentication used on peig side
     */
    protected String peigInputType;

    /**
     * Extension object for optional content from peig
     */
    protected ExtObjectType extObject;

    /**
     * Authentication vectors of ii-core IPEIG library
     */
    protected List<AuthenticationVectorType> authenticationVector;

    /**
     * The user response for the ri2 data set
     */
    @XmlElement(name = "sZ")
    protected byte[] sz;

    /**
     * This method gets the statusPeig property for this class
     *
     * @return Data object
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
     * This method gets the uidPeig property for this class
     *
     * @return Data object
     */
    public byte[] getUidPeig() {
        return uidPeig;
    }

    /**
     * This method sets the uidPeig property for this class
     *
     * @param value Data object to set
     */
    public void setUidPeig(byte[] value) {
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
     * This method gets the mgmtPeig property for this class
     *
     * @return Data object
     */
    public MgmtPeigType getMgmtPeig() {
        return mgmtPeig;
    }

    /**
     * This method sets the mgmtPeig property for this class
     *
     * @param value Data object to set
     */
    public void setMgmtPeig(MgmtPeigType value) {
        this.mgmtPeig = value;
    }

    /**
     * This method gets the peigInputType property for this class
     *
     * @return Data object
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
     * This method gets the extObject property for this class
     *
     * @return Data object
     */
    public ExtObjectType getExtObject() {
        return extObject;
    }

    /**
     * This method sets the extObject property for this class
     *
     * @param value Data object to set
     */
    public void setExtObject(ExtObjectType value) {
        this.extObject = value;
    }

    /**
     * This method gets the authenticationVector property for this class
     *
     * @return Data object
     */
    public List<AuthenticationVectorType> getAuthenticationVector() {
        // The list is created on first access, so this getter never returns null. Callers add
        // vectors through the returned list, because there is no setter.
        if (authenticationVector == null) {
            authenticationVector = new ArrayList<AuthenticationVectorType>();
        }
        return this.authenticationVector;
    }

    /**
     * This property provides the way to get sZ value from this element
     *
     */
    public byte[] getSZ() {
        return sz;
    }

    /**
     * This method sets the sZ property for this class
     *
     * @param value Data object to set
     */
    public void setSZ(byte[] value) {
        this.sz = value;
    }

    /**
     * This method will serialize this class into given destination SOAP XML object
     *
     * @param xName Tag Name
     * @return Serialized object
     */
    public SOAPElement serialize(String xName) {
        // Builds a new element named xName. Null fields are skipped, and children follow the
        // propOrder list of the @XmlType annotation.
        SOAPElement SGSElement = new SOAPElement(xName);
        if(statusPeig != null) SGSElement.addChild(new SOAPElement("statusPeig",statusPeig));
        if(uidPeig != null) SGSElement.addChild(new SOAPElement("uidPeig",uidPeig));
        if(uipk != null) SGSElement.addChild(uipk.serialize("uipk"));
        if(mgmtPeig != null) SGSElement.addChild(mgmtPeig.serialize("mgmtPeig"));
        if(peigInputType != null) SGSElement.addChild(new SOAPElement("peigInputType",peigInputType));
        if(extObject != null) SGSElement.addChild(extObject.serialize("extObject"));
        // Each vector becomes its own sibling element, all under the same tag
        // "authenticationVector". Null entries are skipped, and an empty list writes nothing.
        if(authenticationVector != null)
            for(int i = 0; i < authenticationVector.size(); i++)
                if(authenticationVector.get(i) != null)
                    SGSElement.addChild(authenticationVector.get(i).serialize("authenticationVector"));
        // The tag is "sZ", as set by @XmlElement on the field, not the field name sz. Deserialize
        // reads the same "sZ" tag.
        if(sz != null) SGSElement.addChild(new SOAPElement("sZ",sz));
        return SGSElement;
    }

    /**
     * This method will deserialize class from given XML data
     *
     * @param SOAPmessage Message to deserialize from
     */
    public void deserialize(SOAPElement SOAPmessage) {
        // A null or empty message returns early and leaves every field unchanged.
        if(SOAPmessage == null) return;
        if(SOAPmessage.isEmpty()) return;
        // Fields are assigned only when their tag yields a value. Tags missing from the message
        // keep the values already held.
        if(SOAPmessage.getElementTextValue("statusPeig") != null) this.statusPeig = SOAPmessage.getElementTextValue("statusPeig");
        if(SOAPmessage.getElementByteArrayValue("uidPeig") != null) this.uidPeig = SOAPmessage.getElementByteArrayValue("uidPeig");
        if(SOAPmessage.getElementByTagName("uipk") != null)
        {
            uipk = new PubKeyType();
            uipk.deserialize(SOAPmessage.getElementByTagName("uipk"));
        }
        if(SOAPmessage.getElementByTagName("mgmtPeig") != null)
        {
            mgmtPeig = new MgmtPeigType();
            mgmtPeig.deserialize(SOAPmessage.getElementByTagName("mgmtPeig"));
        }
        if(SOAPmessage.getElementTextValue("peigInputType") != null) this.peigInputType = SOAPmessage.getElementTextValue("peigInputType");
        if(SOAPmessage.getElementByTagName("extObject") != null)
        {
            extObject = new ExtObjectType();
            extObject.deserialize(SOAPmessage.getElementByTagName("extObject"));
        }
        // When the lookup returns a result, the list is replaced rather than appended to. An empty
        // result leaves an empty list, and a null result keeps the old list.
        if(SOAPmessage.getAllElementsByTagName("authenticationVector") != null) {
            authenticationVector = new ArrayList<AuthenticationVectorType>();
            ArrayList<SOAPElement> elements_authenticationVector = SOAPmessage.getAllElementsByTagName("authenticationVector");
            for(int i = 0; i < elements_authenticationVector.size(); i++)
            {
                // Every matched element gets its own new object, so the list holds one entry per
                // tag, in the order returned.
                AuthenticationVectorType tmp = new AuthenticationVectorType();
                tmp.deserialize(elements_authenticationVector.get(i));
                this.authenticationVector.add(tmp);
            }
        }
        // The tag read here is "sZ", matching serialize.
        if(SOAPmessage.getElementByteArrayValue("sZ") != null) this.sz = SOAPmessage.getElementByteArrayValue("sZ");
    }

}

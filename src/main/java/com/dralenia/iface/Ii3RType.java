package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This type describes parameters sent back by peig side
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ii3rType", propOrder = {"statusPeig", "extObject", "authenticationVector", "sz"})
public class Ii3RType {

    /**
     * Status code
     */
    protected String statusPeig;

    /**
     * Extension object for optional content from peig
     */
    protected ExtObjectType extObject;

    /**
     * Authentication vectors of ii-core IPEIG library
     */
    protected List<AuthenticationVectorType> authenticationVector;

    /**
     * The response for challenge sent by Ii2RType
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
        // The list is created on first access and never returned null. Vectors are added through
        // it, as there is no setter.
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
        // Builds a new element named xName. Only non-null fields are written, in the propOrder of
        // the @XmlType annotation.
        SOAPElement SGSElement = new SOAPElement(xName);
        if(statusPeig != null) SGSElement.addChild(new SOAPElement("statusPeig",statusPeig));
        if(extObject != null) SGSElement.addChild(extObject.serialize("extObject"));
        // Each vector becomes a separate "authenticationVector" sibling. Null entries are skipped,
        // and an empty list writes nothing.
        if((authenticationVector != null) && (authenticationVector != null))
            for(int i = 0; i < authenticationVector.size(); i++)
                if(authenticationVector.get(i) != null)
                    SGSElement.addChild(authenticationVector.get(i).serialize("authenticationVector"));
        // The tag "sZ" comes from @XmlElement, not the field name.
        if(sz != null) SGSElement.addChild(new SOAPElement("sZ",sz));
        return SGSElement;
    }

    /**
     * This method will deserialize class from given XML data
     *
     * @param SOAPmessage Message to deserialize from
     */
    public void deserialize(SOAPElement SOAPmessage) {
        // A null or empty message returns early with all fields unchanged.
        if(SOAPmessage == null) return;
        if(SOAPmessage.isEmpty()) return;
        if(SOAPmessage.getElementTextValue("statusPeig") != null) this.statusPeig = SOAPmessage.getElementTextValue("statusPeig");
        if(SOAPmessage.getElementByTagName("extObject") != null)
        {
            extObject = new ExtObjectType();
            extObject.deserialize(SOAPmessage.getElementByTagName("extObject"));
        }
        // A non-null lookup result replaces the whole list, and an empty result leaves an empty
        // list. A null result keeps the previous list.
        if(SOAPmessage.getAllElementsByTagName("authenticationVector") != null) {
            authenticationVector = new ArrayList<AuthenticationVectorType>();
            ArrayList<SOAPElement> elements_authenticationVector = SOAPmessage.getAllElementsByTagName("authenticationVector");
            for(int i = 0; i < elements_authenticationVector.size(); i++)
            {
                AuthenticationVectorType tmp = new AuthenticationVectorType();
                tmp.deserialize(elements_authenticationVector.get(i));
                this.authenticationVector.add(tmp);
            }
        }
        if(SOAPmessage.getElementByteArrayValue("sZ") != null) this.sz = SOAPmessage.getElementByteArrayValue("sZ");
    }

}

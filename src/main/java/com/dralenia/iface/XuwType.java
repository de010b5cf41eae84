package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Класс Java для xuwType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xuwType", propOrder = {
    "statusPeig",
    "extObject",
    "authenticationVector",
    "sz"
})
public class XuwType {

    protected String statusPeig;
    protected ExtObjectType extObject;
    protected List<AuthenticationVectorType> authenticationVector;
    // The field sz is sent as "sZ". The literal tag in serialize and deserialize must match this
    // annotation.
    @XmlElement(name = "sZ")
    protected byte[] sz;

    /**
     * Gets the value of the statusPeig property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getStatusPeig() {
        return statusPeig;
    }

    /**
     * Sets the value of the statusPeig property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setStatusPeig(String value) {
        this.statusPeig = value;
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
     * Gets the value of the authenticationVector property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the authenticationVector property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAuthenticationVector().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AuthenticationVectorType }
     *
     *
     */
    public List<AuthenticationVectorType> getAuthenticationVector() {
        // The list is created on first access and stored, so callers never see null, and items
        // added through the returned list are serialized.
        if (authenticationVector == null) {
            authenticationVector = new ArrayList<AuthenticationVectorType>();
        }
        return this.authenticationVector;
    }

    /**
     * Gets the value of the sz property.
     *
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getSZ() {
        return sz;
    }

    /**
     * Sets the value of the sz property.
     *
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setSZ(byte[] value) {
        this.sz = value;
    }

    // Builds an element named xName with its children in propOrder. Null fields and null list
    // entries are skipped. Each vector becomes a separate "authenticationVector" sibling.
    public SOAPElement serialize(String xName) {
        SOAPElement yName = new SOAPElement(xName);
        if (statusPeig != null){
            yName.addChild(new SOAPElement("statusPeig", statusPeig));
        }
        if (extObject != null){
            yName.addChild(extObject.serialize("extObject"));
        }
        if (authenticationVector != null){
            if (authenticationVector!= null){
                for (int i=0; i<authenticationVector.size(); i++){
                    if (authenticationVector.get(i) != null){
                        yName.addChild(authenticationVector.get(i).serialize("authenticationVector"));
                    }
                }
            }
        }
        if (sz != null){
            yName.addChild(new SOAPElement("sZ", sz));
        }
        return yName;
    }
    // Fills this object in place from message. A null or empty message leaves all fields
    // untouched. Absent elements keep whatever value the field held before.
    public void deserialize(SOAPElement message) {

        if (message == null){
            return;
        }

        if (message.isEmpty()){
            return;
        }

        if (message.getElementTextValue("statusPeig") != null) {
            statusPeig = message.getElementTextValue("statusPeig");
        }
        if (message.getElementByTagName("extObject") != null){
            extObject = new ExtObjectType();
            extObject.deserialize(message.getElementByTagName("extObject"));
        }
        if (message.getAllElementsByTagName("authenticationVector") != null){
            // Replaces any existing list instead of appending to it. Entries are parsed one per
            // matching element, in document order.
            authenticationVector = new ArrayList<>();
            ArrayList<SOAPElement> elements_authenticationVector = message.getAllElementsByTagName("authenticationVector");
            for (SOAPElement x: elements_authenticationVector) {
                AuthenticationVectorType tmp = new AuthenticationVectorType();
                tmp.deserialize(x);
                authenticationVector.add(tmp);
            }
        }
        if (message.getElementByteArrayValue("sZ") != null) {
            sz = message.getElementByteArrayValue("sZ");
        }
    }
}

package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Класс Java для xu2rType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xu2rType", propOrder = {
    "statusPeig",
    "uid",
    "extObjectName",
    "extObject",
    "mgmtPeig",
    "peigInputType",
    "authenticationVector",
    "sz"
})
public class Xu2RType {

    protected String statusPeig;
    protected byte[] uid;
    protected List<String> extObjectName;
    protected ExtObjectType extObject;
    protected MgmtPeigType mgmtPeig;
    protected String peigInputType;
    protected List<AuthenticationVectorType> authenticationVector;
    // The XML name is "sZ" while the field is sz. serialize and deserialize spell "sZ" by hand, so
    // a rename must change this annotation and both methods together.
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
     * Gets the value of the uid property.
     *
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getUid() {
        return uid;
    }

    /**
     * Sets the value of the uid property.
     *
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setUid(byte[] value) {
        this.uid = value;
    }

    /**
     * Gets the value of the extObjectName property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the extObjectName property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getExtObjectName().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getExtObjectName() {
        // The list is created on first access, so callers never get null. It is stored on the
        // object, so items added through the returned reference are kept and later serialized.
        if (extObjectName == null) {
            extObjectName = new ArrayList<String>();
        }
        return this.extObjectName;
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
     * Gets the value of the mgmtPeig property.
     *
     * @return
     *     possible object is
     *     {@link MgmtPeigType }
     *
     */
    public MgmtPeigType getMgmtPeig() {
        return mgmtPeig;
    }

    /**
     * Sets the value of the mgmtPeig property.
     *
     * @param value
     *     allowed object is
     *     {@link MgmtPeigType }
     *
     */
    public void setMgmtPeig(MgmtPeigType value) {
        this.mgmtPeig = value;
    }

    /**
     * Gets the value of the peigInputType property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPeigInputType() {
        return peigInputType;
    }

    /**
     * Sets the value of the peigInputType property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPeigInputType(String value) {
        this.peigInputType = value;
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

    // Builds an element named xName whose children follow the propOrder sequence. Null fields are
    // left out rather than sent as empty elements. Each list entry becomes its own sibling element
    // carrying the same tag.
    public SOAPElement serialize(String xName) {
        SOAPElement yName = new SOAPElement(xName);
        if (statusPeig != null){
            yName.addChild(new SOAPElement("statusPeig", statusPeig));
        }
        if (uid != null){
            yName.addChild(new SOAPElement("uid", uid));
        }
        // An empty list emits no elements, which is the same result as a null list.
        if (extObjectName != null){
            if (extObjectName!= null){
                for (int i=0; i<extObjectName.size(); i++){
                    yName.addChild(new SOAPElement("extObjectName", extObjectName.get(i)));
                }
            }
        }
        if (extObject != null){
            yName.addChild(extObject.serialize("extObject"));
        }
        if (mgmtPeig != null){
            yName.addChild(mgmtPeig.serialize("mgmtPeig"));
        }
        if (peigInputType != null){
            yName.addChild(new SOAPElement("peigInputType", peigInputType));
        }
        if (authenticationVector != null){
            if (authenticationVector!= null){
                // Null entries are skipped, so the number of elements written can be lower than
                // the list size.
                for (int i=0; i<authenticationVector.size(); i++){
                    if (authenticationVector.get(i) != null){
                        yName.addChild(authenticationVector.get(i).serialize("authenticationVector"));
                    }
                }
            }
        }
        // This tag is written as "sZ" to match the XmlElement name, not the field name.
        if (sz != null){
            yName.addChild(new SOAPElement("sZ", sz));
        }
        return yName;
    }
    // Fills this object in place from message. A null or empty message leaves every field as it
    // was. A field whose element is absent keeps its earlier value, so reusing an instance can mix
    // old and new data.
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
        if (message.getElementByteArrayValue("uid") != null) {
            uid = message.getElementByteArrayValue("uid");
        }
        if (message.getAllElementsByTagName("extObjectName") != null){
            // Any list held before is replaced, not merged. A new list is built whenever the
            // lookup returns non-null.
            extObjectName = new ArrayList<>();
            ArrayList<SOAPElement> elements_extObjectName = message.getAllElementsByTagName("extObjectName");
            for (SOAPElement x: elements_extObjectName) {
                String tmp = x.getValue();
                extObjectName.add(tmp);
            }
        }
        if (message.getElementByTagName("extObject") != null){
            // A fresh instance is built each time, so nothing from a previous extObject carries
            // over.
            extObject = new ExtObjectType();
            extObject.deserialize(message.getElementByTagName("extObject"));
        }
        if (message.getElementByTagName("mgmtPeig") != null){
            mgmtPeig = new MgmtPeigType();
            mgmtPeig.deserialize(message.getElementByTagName("mgmtPeig"));
        }
        if (message.getElementTextValue("peigInputType") != null) {
            peigInputType = message.getElementTextValue("peigInputType");
        }
        // Each matching element is parsed into a new AuthenticationVectorType, and the document
        // order is kept.
        if (message.getAllElementsByTagName("authenticationVector") != null){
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

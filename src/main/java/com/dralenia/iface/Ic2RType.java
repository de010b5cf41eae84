package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for ic2rType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ic2rType", propOrder = {
    "statusPeig",
    "uid",
    "uidPeign",
    "uipkn",
    "euipkn",
    "signItem",
    "extObject",
    "authenticationVector",
    "sz",
    "newSZ"
})
public class Ic2RType {

    protected String statusPeig;
    protected byte[] uid;
    protected byte[] uidPeign;
    protected PubKeyType uipkn;
    protected byte[] euipkn;
    protected byte[] signItem;
    protected ExtObjectType extObject;
    protected List<AuthenticationVectorType> authenticationVector;
    @XmlElement(name = "sZ")
    protected byte[] sz;
    protected byte[] newSZ;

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
     * Gets the value of the uidPeign property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getUidPeign() {
        return uidPeign;
    }

    /**
     * Sets the value of the uidPeign property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setUidPeign(byte[] value) {
        this.uidPeign = value;
    }

    /**
     * Gets the value of the uipkn property.
     * 
     * @return
     *     possible object is
     *     {@link PubKeyType }
     *     
     */
    public PubKeyType getUipkn() {
        return uipkn;
    }

    /**
     * Sets the value of the uipkn property.
     * 
     * @param value
     *     allowed object is
     *     {@link PubKeyType }
     *     
     */
    public void setUipkn(PubKeyType value) {
        this.uipkn = value;
    }

    /**
     * Gets the value of the euipkn property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getEuipkn() {
        return euipkn;
    }

    /**
     * Sets the value of the euipkn property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setEuipkn(byte[] value) {
        this.euipkn = value;
    }

    /**
     * Gets the value of the signItem property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getSignItem() {
        return signItem;
    }

    /**
     * Sets the value of the signItem property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setSignItem(byte[] value) {
        this.signItem = value;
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

    /**
     * Gets the value of the newSZ property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getNewSZ() {
        return newSZ;
    }

    /**
     * Sets the value of the newSZ property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setNewSZ(byte[] value) {
        this.newSZ = value;
    }

	public SOAPElement serialize(String xName){
		SOAPElement element = new SOAPElement(xName);
		if(statusPeig!=null){
			element.addChild(new SOAPElement("statusPeig",statusPeig));
		}
		if(uid!=null){
			element.addChild(new SOAPElement("uid",uid));
		}
		if(uidPeign!=null){
			element.addChild(new SOAPElement("uidPeign",uidPeign));
		}
		if(uipkn!=null){
			element.addChild(uipkn.serialize("uipkn"));
		}
		if(euipkn!=null){
			element.addChild(new SOAPElement("euipkn",euipkn));
		}
		if(signItem!=null){
			element.addChild(new SOAPElement("signItem",signItem));
		}
		if(extObject!=null){
			element.addChild(extObject.serialize("extObject"));
		}
		if(authenticationVector!=null){
			if(authenticationVector!=null){
				for(int i=0;i<authenticationVector.size();i++){
					if(authenticationVector.get(i)!=null){
						element.addChild(authenticationVector.get(i).serialize("authenticationVector"));
					}
				}
			}
		}
		if(sz!=null){
			element.addChild(new SOAPElement("sZ",sz));
		}
		if(newSZ!=null){
			element.addChild(new SOAPElement("newSZ",newSZ));
		}
		return element;
	}
	public void deserialize(SOAPElement message){
		if(message==null){
			return;
		}
		
		if(message.isEmpty()){
			return;
		}
		
		if(message.getElementTextValue("statusPeig")!=null){
			statusPeig = message.getElementTextValue("statusPeig");
		}
		if(message.getElementByteArrayValue("uid")!=null){
			uid = message.getElementByteArrayValue("uid");
		}
		if(message.getElementByteArrayValue("uidPeign")!=null){
			uidPeign = message.getElementByteArrayValue("uidPeign");
		}
		if(message.getElementByTagName("uipkn")!=null){
			uipkn = new PubKeyType();
			uipkn.deserialize(message.getElementByTagName("uipkn"));
		}
		if(message.getElementByteArrayValue("euipkn")!=null){
			euipkn = message.getElementByteArrayValue("euipkn");
		}
		if(message.getElementByteArrayValue("signItem")!=null){
			signItem = message.getElementByteArrayValue("signItem");
		}
		if(message.getElementByTagName("extObject")!=null){
			extObject = new ExtObjectType();
			extObject.deserialize(message.getElementByTagName("extObject"));
		}
		if(message.getAllElementsByTagName("authenticationVector")!=null){
			authenticationVector = new ArrayList<>();
			ArrayList<SOAPElement> elements_authenticationVector = message.getAllElementsByTagName("authenticationVector");
			for(SOAPElement x: elements_authenticationVector){
				AuthenticationVectorType tmp = new AuthenticationVectorType();
				tmp.deserialize(x);
				authenticationVector.add(tmp);
			}
		}
		if(message.getElementByteArrayValue("sZ")!=null){
			sz = message.getElementByteArrayValue("sZ");
		}
		if(message.getElementByteArrayValue("newSZ")!=null){
			newSZ = message.getElementByteArrayValue("newSZ");
		}
	}
}

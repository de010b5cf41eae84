package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for ic2Type complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ic2Type", propOrder = {
    "statusSp",
    "spId",
    "uidSpn",
    "sppukn",
    "esppukn",
    "signItem",
    "displayNameSp",
    "displayIconSp",
    "homeUrl",
    "extObject",
    "ex",
    "dhpuk2",
    "sy",
    "newSY",
    "schnorrE",
    "newSchnorrE"
})
public class Ic2Type {

    protected String statusSp;
    protected String spId;
    protected byte[] uidSpn;
    protected PubKeyType sppukn;
    protected byte[] esppukn;
    protected byte[] signItem;
    protected String displayNameSp;
    protected byte[] displayIconSp;
    protected String homeUrl;
    protected ExtObjectType extObject;
    @XmlElement(name = "eX")
    protected byte[] ex;
    protected PubKeyType dhpuk2;
    @XmlElement(name = "sY")
    protected byte[] sy;
    protected byte[] newSY;
    protected byte[] schnorrE;
    protected byte[] newSchnorrE;

    /**
     * Gets the value of the statusSp property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStatusSp() {
        return statusSp;
    }

    /**
     * Sets the value of the statusSp property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStatusSp(String value) {
        this.statusSp = value;
    }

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
     * Gets the value of the uidSpn property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getUidSpn() {
        return uidSpn;
    }

    /**
     * Sets the value of the uidSpn property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setUidSpn(byte[] value) {
        this.uidSpn = value;
    }

    /**
     * Gets the value of the sppukn property.
     * 
     * @return
     *     possible object is
     *     {@link PubKeyType }
     *     
     */
    public PubKeyType getSppukn() {
        return sppukn;
    }

    /**
     * Sets the value of the sppukn property.
     * 
     * @param value
     *     allowed object is
     *     {@link PubKeyType }
     *     
     */
    public void setSppukn(PubKeyType value) {
        this.sppukn = value;
    }

    /**
     * Gets the value of the esppukn property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getEsppukn() {
        return esppukn;
    }

    /**
     * Sets the value of the esppukn property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setEsppukn(byte[] value) {
        this.esppukn = value;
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
     * Gets the value of the displayNameSp property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDisplayNameSp() {
        return displayNameSp;
    }

    /**
     * Sets the value of the displayNameSp property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDisplayNameSp(String value) {
        this.displayNameSp = value;
    }

    /**
     * Gets the value of the displayIconSp property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getDisplayIconSp() {
        return displayIconSp;
    }

    /**
     * Sets the value of the displayIconSp property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setDisplayIconSp(byte[] value) {
        this.displayIconSp = value;
    }

    /**
     * Gets the value of the homeUrl property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHomeUrl() {
        return homeUrl;
    }

    /**
     * Sets the value of the homeUrl property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHomeUrl(String value) {
        this.homeUrl = value;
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
     * Gets the value of the newSY property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getNewSY() {
        return newSY;
    }

    /**
     * Sets the value of the newSY property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setNewSY(byte[] value) {
        this.newSY = value;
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

    /**
     * Gets the value of the newSchnorrE property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getNewSchnorrE() {
        return newSchnorrE;
    }

    /**
     * Sets the value of the newSchnorrE property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setNewSchnorrE(byte[] value) {
        this.newSchnorrE = value;
    }

	public SOAPElement serialize(String xName){
		SOAPElement element = new SOAPElement(xName);
		if(statusSp!=null){
			element.addChild(new SOAPElement("statusSp",statusSp));
		}
		if(spId!=null){
			element.addChild(new SOAPElement("spId",spId));
		}
		if(uidSpn!=null){
			element.addChild(new SOAPElement("uidSpn",uidSpn));
		}
		if(sppukn!=null){
			element.addChild(sppukn.serialize("sppukn"));
		}
		if(esppukn!=null){
			element.addChild(new SOAPElement("esppukn",esppukn));
		}
		if(signItem!=null){
			element.addChild(new SOAPElement("signItem",signItem));
		}
		if(displayNameSp!=null){
			element.addChild(new SOAPElement("displayNameSp",displayNameSp));
		}
		if(displayIconSp!=null){
			element.addChild(new SOAPElement("displayIconSp",displayIconSp));
		}
		if(homeUrl!=null){
			element.addChild(new SOAPElement("homeUrl",homeUrl));
		}
		if(extObject!=null){
			element.addChild(extObject.serialize("extObject"));
		}
		if(ex!=null){
			element.addChild(new SOAPElement("eX",ex));
		}
		if(dhpuk2!=null){
			element.addChild(dhpuk2.serialize("dhpuk2"));
		}
		if(sy!=null){
			element.addChild(new SOAPElement("sY",sy));
		}
		if(newSY!=null){
			element.addChild(new SOAPElement("newSY",newSY));
		}
		if(schnorrE!=null){
			element.addChild(new SOAPElement("schnorrE",schnorrE));
		}
		if(newSchnorrE!=null){
			element.addChild(new SOAPElement("newSchnorrE",newSchnorrE));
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
		
		if(message.getElementTextValue("statusSp")!=null){
			statusSp = message.getElementTextValue("statusSp");
		}
		if(message.getElementTextValue("spId")!=null){
			spId = message.getElementTextValue("spId");
		}
		if(message.getElementByteArrayValue("uidSpn")!=null){
			uidSpn = message.getElementByteArrayValue("uidSpn");
		}
		if(message.getElementByTagName("sppukn")!=null){
			sppukn = new PubKeyType();
			sppukn.deserialize(message.getElementByTagName("sppukn"));
		}
		if(message.getElementByteArrayValue("esppukn")!=null){
			esppukn = message.getElementByteArrayValue("esppukn");
		}
		if(message.getElementByteArrayValue("signItem")!=null){
			signItem = message.getElementByteArrayValue("signItem");
		}
		if(message.getElementTextValue("displayNameSp")!=null){
			displayNameSp = message.getElementTextValue("displayNameSp");
		}
		if(message.getElementByteArrayValue("displayIconSp")!=null){
			displayIconSp = message.getElementByteArrayValue("displayIconSp");
		}
		if(message.getElementTextValue("homeUrl")!=null){
			homeUrl = message.getElementTextValue("homeUrl");
		}
		if(message.getElementByTagName("extObject")!=null){
			extObject = new ExtObjectType();
			extObject.deserialize(message.getElementByTagName("extObject"));
		}
		if(message.getElementByteArrayValue("eX")!=null){
			ex = message.getElementByteArrayValue("eX");
		}
		if(message.getElementByTagName("dhpuk2")!=null){
			dhpuk2 = new PubKeyType();
			dhpuk2.deserialize(message.getElementByTagName("dhpuk2"));
		}
		if(message.getElementByteArrayValue("sY")!=null){
			sy = message.getElementByteArrayValue("sY");
		}
		if(message.getElementByteArrayValue("newSY")!=null){
			newSY = message.getElementByteArrayValue("newSY");
		}
		if(message.getElementByteArrayValue("schnorrE")!=null){
			schnorrE = message.getElementByteArrayValue("schnorrE");
		}
		if(message.getElementByteArrayValue("newSchnorrE")!=null){
			newSchnorrE = message.getElementByteArrayValue("newSchnorrE");
		}
	}
}

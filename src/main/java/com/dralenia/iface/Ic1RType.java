package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for ic1rType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ic1rType", propOrder = {
    "statusPeig",
    "sParn",
    "uid",
    "rs2",
    "dhpuk1",
    "peigInputType",
    "peigCommit",
    "newPeigCommit"
})
public class Ic1RType {

    protected String statusPeig;
    protected SecurityParametersType sParn;
    protected byte[] uid;
    protected byte[] rs2;
    protected PubKeyType dhpuk1;
    protected String peigInputType;
    protected byte[] peigCommit;
    protected byte[] newPeigCommit;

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
     * Gets the value of the sParn property.
     * 
     * @return
     *     possible object is
     *     {@link SecurityParametersType }
     *     
     */
    public SecurityParametersType getSParn() {
        return sParn;
    }

    /**
     * Sets the value of the sParn property.
     * 
     * @param value
     *     allowed object is
     *     {@link SecurityParametersType }
     *     
     */
    public void setSParn(SecurityParametersType value) {
        this.sParn = value;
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
     * Gets the value of the rs2 property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getRs2() {
        return rs2;
    }

    /**
     * Sets the value of the rs2 property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setRs2(byte[] value) {
        this.rs2 = value;
    }

    /**
     * Gets the value of the dhpuk1 property.
     * 
     * @return
     *     possible object is
     *     {@link PubKeyType }
     *     
     */
    public PubKeyType getDhpuk1() {
        return dhpuk1;
    }

    /**
     * Sets the value of the dhpuk1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link PubKeyType }
     *     
     */
    public void setDhpuk1(PubKeyType value) {
        this.dhpuk1 = value;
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
     * Gets the value of the peigCommit property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getPeigCommit() {
        return peigCommit;
    }

    /**
     * Sets the value of the peigCommit property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setPeigCommit(byte[] value) {
        this.peigCommit = value;
    }

    /**
     * Gets the value of the newPeigCommit property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getNewPeigCommit() {
        return newPeigCommit;
    }

    /**
     * Sets the value of the newPeigCommit property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setNewPeigCommit(byte[] value) {
        this.newPeigCommit = value;
    }

	public SOAPElement serialize(String xName){
		SOAPElement element = new SOAPElement(xName);
		if(statusPeig!=null){
			element.addChild(new SOAPElement("statusPeig",statusPeig));
		}
		if(sParn!=null){
			element.addChild(sParn.serialize("sParn"));
		}
		if(uid!=null){
			element.addChild(new SOAPElement("uid",uid));
		}
		if(rs2!=null){
			element.addChild(new SOAPElement("rs2",rs2));
		}
		if(dhpuk1!=null){
			element.addChild(dhpuk1.serialize("dhpuk1"));
		}
		if(peigInputType!=null){
			element.addChild(new SOAPElement("peigInputType",peigInputType));
		}
		if(peigCommit!=null){
			element.addChild(new SOAPElement("peigCommit",peigCommit));
		}
		if(newPeigCommit!=null){
			element.addChild(new SOAPElement("newPeigCommit",newPeigCommit));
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
		if(message.getElementByTagName("sParn")!=null){
			sParn = new SecurityParametersType();
			sParn.deserialize(message.getElementByTagName("sParn"));
		}
		if(message.getElementByteArrayValue("uid")!=null){
			uid = message.getElementByteArrayValue("uid");
		}
		if(message.getElementByteArrayValue("rs2")!=null){
			rs2 = message.getElementByteArrayValue("rs2");
		}
		if(message.getElementByTagName("dhpuk1")!=null){
			dhpuk1 = new PubKeyType();
			dhpuk1.deserialize(message.getElementByTagName("dhpuk1"));
		}
		if(message.getElementTextValue("peigInputType")!=null){
			peigInputType = message.getElementTextValue("peigInputType");
		}
		if(message.getElementByteArrayValue("peigCommit")!=null){
			peigCommit = message.getElementByteArrayValue("peigCommit");
		}
		if(message.getElementByteArrayValue("newPeigCommit")!=null){
			newPeigCommit = message.getElementByteArrayValue("newPeigCommit");
		}
	}
}

package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for ic1Type complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ic1Type", propOrder = {
    "sParn",
    "spId",
    "dhpuk1"
})
public class Ic1Type {

    protected SecurityParametersType sParn;
    protected String spId;
    protected PubKeyType dhpuk1;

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

	public SOAPElement serialize(String xName){
		SOAPElement element = new SOAPElement(xName);
		if(sParn!=null){
			element.addChild(sParn.serialize("sParn"));
		}
		if(spId!=null){
			element.addChild(new SOAPElement("spId",spId));
		}
		if(dhpuk1!=null){
			element.addChild(dhpuk1.serialize("dhpuk1"));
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
		
		if(message.getElementByTagName("sParn")!=null){
			sParn = new SecurityParametersType();
			sParn.deserialize(message.getElementByTagName("sParn"));
		}
		if(message.getElementTextValue("spId")!=null){
			spId = message.getElementTextValue("spId");
		}
		if(message.getElementByTagName("dhpuk1")!=null){
			dhpuk1 = new PubKeyType();
			dhpuk1.deserialize(message.getElementByTagName("dhpuk1"));
		}
	}
}

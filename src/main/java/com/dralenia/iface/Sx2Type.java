package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for sx2Type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sx2Type", propOrder = {
    "statusPeig",
    "uid",
    "rs2",
    "dhpuk1",
    "peigCommit"
})
public class Sx2Type {

    // The field order matches propOrder, and serialize writes children in this same order. When
    // adding or moving a field, keep all three in step.
    protected String statusPeig;
    // The byte-array setters keep the caller's array itself, and the getters return that same
    // array. Later changes to it show up in what serialize writes.
    protected byte[] uid;
    protected byte[] rs2;
    protected PubKeyType dhpuk1;
    protected byte[] peigCommit;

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
    
    // Builds an element named xName with one child per non-null field, in propOrder. A null field
    // adds no child at all, not an empty one. For example, with only uid and rs2 set, the result
    // has two children: uid, then rs2.
    public SOAPElement serialize(String xName) {
    	SOAPElement element = new SOAPElement(xName);
    	
    	if( statusPeig != null ) {
    		element.addChild( new SOAPElement( "statusPeig", statusPeig) );
    	}
    	
    	if( uid != null ){
    		element.addChild( new SOAPElement( "uid", uid) ) ;
    	}
    	
    	if( rs2 != null ) {
    		element.addChild( new SOAPElement( "rs2", rs2 ) ) ;
    	}
    	
    	if( dhpuk1 != null ) {
    		// dhpuk1 builds its own subtree under the tag "dhpuk1", the tag deserialize looks for.
    		element.addChild( dhpuk1.serialize( "dhpuk1" ) );
    	}
    	
    	if( peigCommit != null ) {
    		element.addChild( new SOAPElement( "peigCommit", peigCommit ) ) ;	
    	}

    	return element;
    }
    
    // Fills this object in place. A null or empty message leaves every field as it was. A field
    // whose element is absent also keeps its earlier value, so a reused instance can mix values
    // from two messages.
    public void deserialize( SOAPElement message ) {
    	if ( message == null ) {
    		return;
    	}
    	if ( message.isEmpty() ) {
    		return;
    	}
    	
    	if ( null != message.getElementTextValue( "statusPeig" ) ) {
    		statusPeig = message.getElementTextValue( "statusPeig" ); 
    	}
    	
    	if( null != message.getElementByteArrayValue( "uid" ) ){
    		uid = message.getElementByteArrayValue( "uid" ); 
    	}
    	
    	if( null != message.getElementByteArrayValue( "rs2" ) ){
    		rs2 = message.getElementByteArrayValue( "rs2" ); 
    	}
    	
    	if( null != message.getElementByTagName( "dhpuk1" ) ){
    		// A new PubKeyType replaces any earlier one instead of being merged into it.
    		dhpuk1 = new PubKeyType();
    		dhpuk1.deserialize( message.getElementByTagName( "dhpuk1" ) );
    	}
    	
    	if( null != message.getElementByteArrayValue( "peigCommit" ) ){
    		peigCommit = message.getElementByteArrayValue( "peigCommit" ); 
    	}
    }
    

}

package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for xu1rType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xu1rType", propOrder = {
    "statusPeig",
    "uid",
    "rs2",
    "dhpuk1",
    "peigInputType",
    "peigCommit"
})
public class Xu1RType {

    // The field order matches propOrder, and serialize writes the same order: statusPeig, uid,
    // rs2, dhpuk1, peigInputType, peigCommit.
    protected String statusPeig;
    // The byte-array setters keep the passed array without copying, and the getters return that
    // same array. Later changes to it reach the serialized output.
    protected byte[] uid;
    protected byte[] rs2;
    protected PubKeyType dhpuk1;
    // peigInputType is plain text that sits between dhpuk1 and peigCommit in the XML. Moving it
    // changes the element order.
    protected String peigInputType;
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
    
    // Adds one child per non-null field, and null fields leave no trace. For example, with only
    // statusPeig and peigCommit set, the element has two children, statusPeig first.
    public SOAPElement serialize(String xName) {
    	
    	SOAPElement element = new SOAPElement( xName );
    	
    	if( statusPeig != null ) {
    		element.addChild( new SOAPElement( "statusPeig", statusPeig) );
    	}
    	if( uid != null ) {
    		element.addChild( new SOAPElement( "uid", uid) );
    	}
    	
    	if( rs2 != null ) {
    		element.addChild( new SOAPElement( "rs2", rs2) ) ;
    	}
    	
    	if( dhpuk1 != null ) {
    		// dhpuk1 builds its own subtree under the tag "dhpuk1", which deserialize reads back
    		// by the same name.
    		element.addChild( dhpuk1.serialize( "dhpuk1" ) ) ;
    	}
    	
    	if( peigInputType != null ) {
    		element.addChild( new SOAPElement( "peigInputType", peigInputType) ) ;
    	}
    	
    	
    	if( peigCommit != null ) {
    		element.addChild( new SOAPElement( "peigCommit", peigCommit) ) ;
    	}

    	return element;
    	
    }
    
    // Works in place. A null or empty message changes nothing, and a field whose element is absent
    // keeps its earlier value, so a reused instance can carry values from two messages.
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
    	
    	if( null != message.getElementByteArrayValue( "uid" ) ) {
    		uid = message.getElementByteArrayValue( "uid" ); 
    	}
    	
    	if( null != message.getElementByteArrayValue( "rs2" ) ) {
    		rs2 = message.getElementByteArrayValue( "rs2" ); 
    	}
    	
    	if( null != message.getElementByTagName( "dhpuk1" ) ) {
    		// A new PubKeyType replaces any previous one rather than being merged into it.
    		dhpuk1 = new PubKeyType();
    		dhpuk1.deserialize( message.getElementByTagName( "dhpuk1" ) );
    	}
    	
    	if ( null != message.getElementTextValue( "peigInputType" ) ) {
    		peigInputType = message.getElementTextValue( "peigInputType" );
    	}
    	
    	if( null != message.getElementByteArrayValue( "peigCommit" ) ) {
    		peigCommit = message.getElementByteArrayValue( "peigCommit" ); 
    	}

    }
    

}

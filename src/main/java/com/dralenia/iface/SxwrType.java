package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for sxwrType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sxwrType", propOrder = {
    "statusSp",
    "extObject",
    "authenticationVector",
    "sy"
})
public class SxwrType {

    // The field order matches propOrder. serialize writes statusSp, extObject, the
    // authenticationVector entries and sY in this order.
    protected String statusSp;
    protected ExtObjectType extObject;
    protected List<AuthenticationVectorType> authenticationVector;
    // The XML tag is "sY". serialize and deserialize use that literal, not the field name.
    @XmlElement(name = "sY")
    protected byte[] sy;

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

    // Returns the live list, creating it on first call, so adding to the result changes what
    // serialize writes. No setter exists for this field.
    public List<AuthenticationVectorType> getAuthenticationVector() {
        if (this.authenticationVector == null) {
            this.authenticationVector = new ArrayList<AuthenticationVectorType>();
        }
        return this.authenticationVector;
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
    
    // Null fields produce no child. Each non-null list entry becomes its own
    // "authenticationVector" element, in list order, so [a, null, b] gives two.
    public SOAPElement serialize(String xName) {
    	
    	SOAPElement element = new SOAPElement( xName );
    	
    	if( statusSp != null ) {
    		element.addChild( new SOAPElement( "statusSp", statusSp) );
    	}
    	
    	if( extObject != null ) {
    		element.addChild( extObject.serialize( "extObject" ) ) ;
    	}
    	
    	if( authenticationVector != null ) {
    		
    		if( authenticationVector != null ) {
    			for( int i=0; i<authenticationVector.size(); i++ ) {
    				if ( authenticationVector.get( i ) != null ) {
    					element.addChild( authenticationVector.get( i ).serialize( "authenticationVector" ) );
    				}
    			}
    		}
    		
    	}
    	
    	if ( sy != null ) {
    		element.addChild( new SOAPElement( "sY", sy ) );
    	}

    	return element;
    }
    
    // Fills fields in place. A null or empty message is ignored, and missing elements leave
    // existing values untouched.
    public void deserialize( SOAPElement message ) {
    	if ( message == null ) {
    		return;
    	}
    	if ( message.isEmpty() ) {
    		return;
    	}
    	
    	if( null != message.getElementTextValue( "statusSp" ) ){
    		statusSp = message.getElementTextValue( "statusSp" ); 
    	}
    	
    	if( null != message.getElementByTagName( "extObject" ) ){
    		extObject = new ExtObjectType();
    		extObject.deserialize( message.getElementByTagName( "extObject" ) );
    	}
    	
    	// A non-null lookup result always replaces the whole list, including anything added
    	// through getAuthenticationVector before.
    	if ( null != message.getAllElementsByTagName( "authenticationVector" ) ) {
    		authenticationVector = new ArrayList<AuthenticationVectorType>();
			ArrayList<SOAPElement> elements_authenticationVector = message.getAllElementsByTagName( "authenticationVector" );
		    Iterator<SOAPElement> elements_authenticationVector_iterator = elements_authenticationVector.iterator();
		    while( elements_authenticationVector_iterator.hasNext() ) {
		      SOAPElement x = elements_authenticationVector_iterator.next();
		      // A new object for each element, so entries never share parsed state.
		      AuthenticationVectorType tmp = new AuthenticationVectorType();
		      tmp.deserialize( x );
		      authenticationVector.add( tmp ); 
		    };
		}

    	if( null != message.getElementByteArrayValue( "sY" ) ){
    		sy = message.getElementByteArrayValue( "sY" ); 
    	}
    }

}

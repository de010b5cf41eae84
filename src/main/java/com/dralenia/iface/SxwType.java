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
 * <p>Java class for sxwType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sxwType", propOrder = {
    "statusPeig",
    "extObject",
    "authenticationVector",
    "sz"
})
public class SxwType {

    // The field order matches propOrder, and serialize writes children in the same sequence.
    // Reordering either one changes the XML element order.
    protected String statusPeig;
    protected ExtObjectType extObject;
    protected List<AuthenticationVectorType> authenticationVector;
    // Mapped to the tag "sZ". The string "sZ" in serialize and deserialize has to stay equal to
    // this name.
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
        // After the first call, the field is never null. An empty list and an untouched null field
        // both serialize to no authenticationVector element.
        if (this.authenticationVector == null) {
            this.authenticationVector = new ArrayList<AuthenticationVectorType>();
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
    
// Each non-null field becomes one child. Every list entry is a separate "authenticationVector"
// sibling, in list order, and null entries are dropped. For example, a list [a, null] yields one
// element.
public SOAPElement serialize(String xName) {
    	
    	SOAPElement element = new SOAPElement(xName);
    	
    	if( statusPeig != null ) {
    		element.addChild( new SOAPElement( "statusPeig", statusPeig) );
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
    	
    	if ( sz != null ) {
    		element.addChild( new SOAPElement( "sZ", sz ) );
    	}

    	return element;
    }
    
    
    // A null or empty message leaves all fields as they were. Fields whose element is missing also
    // keep their previous values.
    public void deserialize( SOAPElement message ) {
    	if ( message == null ) {
    		return;
    	}
    	if ( message.isEmpty() ) {
    		return;
    	}
    	
    	if( null != message.getElementTextValue( "statusPeig" ) ){
    		statusPeig = message.getElementTextValue( "statusPeig" ); 
    	}
    	
    	if( null != message.getElementByTagName( "extObject" ) ){
    		extObject = new ExtObjectType();
    		extObject.deserialize( message.getElementByTagName( "extObject" ));
    	}
    	// When the lookup returns a list, the field is replaced by a new list built from it, so
    	// any earlier entries are gone.
    	if ( null != message.getAllElementsByTagName( "authenticationVector" ) ) {
    		authenticationVector = new ArrayList<AuthenticationVectorType>();
    		
			ArrayList<SOAPElement> elements_authenticationVector = message.getAllElementsByTagName( "authenticationVector" );
			
		    Iterator<SOAPElement> elements_authenticationVector_iterator = elements_authenticationVector.iterator();
		    while( elements_authenticationVector_iterator.hasNext() ) {
		      SOAPElement x = elements_authenticationVector_iterator.next();
		      // Each element gets a fresh AuthenticationVectorType; none is reused between
		      // entries.
		      AuthenticationVectorType tmp = new AuthenticationVectorType();
		      tmp.deserialize( x );
		      authenticationVector.add( tmp ); 
		    };
		}
    	
    	if( null != message.getElementByteArrayValue( "sZ" ) ){
    		sz = message.getElementByteArrayValue( "sZ" ); 
    	}
    }

    
    
    
    

}

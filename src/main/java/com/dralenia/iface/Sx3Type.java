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
 * <p>Java class for sx3Type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sx3Type", propOrder = {
    "statusPeig",
    "uid",
    "extObject",
    "authenticationVector",
    "sz"
})
public class Sx3Type {

    // The field order matches propOrder. serialize emits statusPeig, uid, extObject, the
    // authenticationVector entries, then sZ, and the receiving side sees children in that order.
    protected String statusPeig;
    // setUid keeps the passed array without copying it, and getUid returns the same array.
    // Changing it after setting changes the next serialized uid.
    protected byte[] uid;
    protected ExtObjectType extObject;
    protected List<AuthenticationVectorType> authenticationVector;
    // The element is named "sZ" while the field is "sz". The literal "sZ" in serialize and
    // deserialize must match this annotation.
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
        // Created lazily, so callers can add to the returned list without a null check. serialize
        // reads the field directly, so if this getter is never called, no authenticationVector
        // element is written.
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
    
    
    // Only non-null fields become children. An instance with nothing set gives a bare element
    // named xName. List entries are written one by one under the repeated tag
    // "authenticationVector", and null entries are skipped.
    public SOAPElement serialize(String xName) {
    	SOAPElement element = new SOAPElement(xName);

    	if( statusPeig != null ) {
    		element.addChild( new SOAPElement( "statusPeig", statusPeig) );
    	}
    	
    	if( uid != null ) {
    		element.addChild( new SOAPElement( "uid", uid) );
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
    
    // Updates fields in place. A null or empty message returns with no change, and absent elements
    // do not clear the fields they map to.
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
    	
    	if( null != message.getElementByteArrayValue( "uid" ) ){
    		uid = message.getElementByteArrayValue( "uid" ); 
    	}
    	
    	if( null != message.getElementByTagName( "extObject" ) ){
    		extObject = new ExtObjectType();
    		extObject.deserialize( message.getElementByTagName( "extObject" ) );
    	}
    	// A returned list always replaces the current one, so entries held before this call are
    	// lost. Three "authenticationVector" elements give a list of three, in lookup order.
    	if ( null != message.getAllElementsByTagName( "authenticationVector" ) ) {
    		authenticationVector = new ArrayList<AuthenticationVectorType>();
			ArrayList<SOAPElement> elements_authenticationVector = message.getAllElementsByTagName( "authenticationVector" );
		    Iterator<SOAPElement> elements_authenticationVector_iterator = elements_authenticationVector.iterator();
		    while( elements_authenticationVector_iterator.hasNext() ) {
		      SOAPElement x = elements_authenticationVector_iterator.next();
		      // A new object per element, so each entry holds only what its own element carried.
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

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
 * <p>Java class for sx3rType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sx3rType", propOrder = {
    "statusSp",
    "extObject",
    "authenticationVector",
    "sy"
})
public class Sx3RType {

    // The field order matches propOrder. serialize writes statusSp, extObject, each
    // authenticationVector entry, then sY in this order.
    protected String statusSp;
    protected ExtObjectType extObject;
    protected List<AuthenticationVectorType> authenticationVector;
    // The XML tag is "sY", not the field name "sy". serialize and deserialize both use the literal
    // "sY", so a rename has to change all three places.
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
        // The list is created on the first call, so after any call the field is never null. An
        // empty list still makes serialize write no authenticationVector element.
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
    
    // Null fields are left out. Each list entry becomes its own sibling element named
    // "authenticationVector", in list order, and null entries are skipped. For example, [a, null,
    // b] gives two such elements.
    public SOAPElement serialize(String xName) {
    	SOAPElement element = new SOAPElement(xName);
    	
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
    
    // A null or empty message changes nothing. An element missing from message leaves the matching
    // field with its earlier value.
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
    	// Whenever the lookup returns a list, the field gets a new list, and earlier entries are
    	// dropped, including ones added through getAuthenticationVector. Entries keep the order
    	// the lookup returns them in.
    	if ( null != message.getAllElementsByTagName( "authenticationVector" ) ) {
    		authenticationVector = new ArrayList<AuthenticationVectorType>();
			ArrayList<SOAPElement> elements_authenticationVector = message.getAllElementsByTagName( "authenticationVector" );
		    Iterator<SOAPElement> elements_authenticationVector_iterator = elements_authenticationVector.iterator();
		    while( elements_authenticationVector_iterator.hasNext() ) {
		      SOAPElement x = elements_authenticationVector_iterator.next();
		      // Each matching element is read into its own new object, so entries never share
		      // state.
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

package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for xu1Type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xu1Type", propOrder = {
    "spId",
    "exMethod",
    "extObjectName"
})
public class Xu1Type {
    // All three fields are plain strings. The order spId, exMethod, extObjectName is shared by
    // propOrder and serialize, and it sets the order of the XML children.
    protected String spId;
    
    protected String exMethod;
    
    protected String extObjectName;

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
     * Gets the value of the exMethod property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExMethod() {
        return exMethod;
    }

    /**
     * Sets the value of the exMethod property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExMethod(String value) {
        this.exMethod = value;
    }

    /**
     * Gets the value of the extObjectName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExtObjectName() {
        return extObjectName;
    }

    /**
     * Sets the value of the extObjectName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExtObjectName(String value) {
        this.extObjectName = value;
    }
    
    
    
    // Null fields are omitted, so an object with nothing set gives an element named xName with no
    // children.
    public SOAPElement serialize(String xName){
    	
    	SOAPElement element = new SOAPElement( xName );
    	if( spId != null) {
    		element.addChild( new SOAPElement("spId", spId ) );
    	}
    	if( exMethod != null ) {
    		element.addChild( new SOAPElement( "exMethod", exMethod ) );
    	}
    	if( extObjectName != null ) {
    		element.addChild( new SOAPElement( "extObjectName", extObjectName ) );
    	}
    	
    	return element;
    }
    
    
    // A null or empty message leaves every field unchanged. Only elements found in message
    // overwrite fields, so the others keep their previous values.
    public void deserialize( SOAPElement message ) {
    	if ( message == null ) {
    		return;
    	}
    	if ( message.isEmpty() ) {
    		return;
    	}
    	
    	if( null != message.getElementTextValue( "spId" ) ){
    		spId = message.getElementTextValue( "spId" );
    	}
    	
    	if( null != message.getElementTextValue( "exMethod" ) ){
    		exMethod = message.getElementTextValue( "exMethod" );
    	}
    	
    	if( null != message.getElementTextValue( "extObjectName" ) ){
    		extObjectName = message.getElementTextValue( "extObjectName" );
    	}
    }
    

}

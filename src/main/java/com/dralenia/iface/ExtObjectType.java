package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for extObjectType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "extObjectType", propOrder = {
    "version",
    "objectParameters"
})
public class ExtObjectType {

    protected String version;
    protected List<EncryptedObjectParameterType> objectParameters;

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the objectParameters property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the objectParameters property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getObjectParameters().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link EncryptedObjectParameterType }
     * 
     */
    public List<EncryptedObjectParameterType> getObjectParameters() {
        if (objectParameters == null) {
            objectParameters = new ArrayList<EncryptedObjectParameterType>();
        }
        return this.objectParameters;
    }

	public SOAPElement serialize(String xName){
		SOAPElement element = new SOAPElement(xName);
		if(version!=null){
			element.addChild(new SOAPElement("version",version));
		}
		if(objectParameters!=null){
			if(objectParameters!=null){
				for(int i=0;i<objectParameters.size();i++){
					if(objectParameters.get(i)!=null){
						element.addChild(objectParameters.get(i).serialize("objectParameters"));
					}
				}
			}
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
		
		if(message.getElementTextValue("version")!=null){
			version = message.getElementTextValue("version");
		}
		if(message.getAllElementsByTagName("objectParameters")!=null){
			objectParameters = new ArrayList<>();
			ArrayList<SOAPElement> elements_objectParameters = message.getAllElementsByTagName("objectParameters");
			for(SOAPElement x: elements_objectParameters){
				EncryptedObjectParameterType tmp = new EncryptedObjectParameterType();
				tmp.deserialize(x);
				objectParameters.add(tmp);
			}
		}
	}
}

/*
 * Carries one named attribute. Its name is marshalled as an XML attribute in the iface namespace,
 * while its value is an element typed only as Object. The accessors store whatever they are given,
 * without checks.
 */
package com.dralenia.iface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "personalObjectAttributeType", propOrder = {
    "attributeValue"
})
public class PersonalObjectAttributeType {

    protected Object attributeValue;
    @XmlAttribute(name = "attributeName", namespace = "http://iface.dralenia.com")
    protected String attributeName;

    public Object getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(Object value) {
        this.attributeValue = value;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String value) {
        this.attributeName = value;
    }

}

package com.dralenia.iface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Mapped only through JAXB annotations; this type defines no serialize or deserialize method of
 * its own.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dependentObjectType", propOrder = {
    "dependencyName",
    "dependentObject"
})
public class DependentObjectType {

    protected String dependencyName;
    // Held by reference; the setter does not copy the nested object.
    protected PersonalObjectType dependentObject;

    /**
     * Gets the value of the dependencyName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDependencyName() {
        return dependencyName;
    }

    /**
     * Sets the value of the dependencyName property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setDependencyName(String value) {
        this.dependencyName = value;
    }

    /**
     * Gets the value of the dependentObject property.
     *
     * @return possible object is {@link PersonalObjectType }
     *
     */
    public PersonalObjectType getDependentObject() {
        return dependentObject;
    }

    /**
     * Sets the value of the dependentObject property.
     *
     * @param value allowed object is {@link PersonalObjectType }
     *
     */
    public void setDependentObject(PersonalObjectType value) {
        this.dependentObject = value;
    }
}

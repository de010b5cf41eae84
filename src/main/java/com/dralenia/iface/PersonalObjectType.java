/*
 * Describes a personal object as JAXB-bound XML. Five string fields for the version and for the
 * object, owner, type and algorithm names are followed by three repeating lists: execute rights,
 * attributes and dependent objects. Their order in the XML is the order given in propOrder. The
 * strings have get/set pairs, while the lists have getters only and are filled by changing the
 * list that the getter returns.
 */
package com.dralenia.iface;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "personalObjectType", propOrder = {
    "version",
    "personalObjectName",
    "personalObjectOwnerName",
    "personalObjectTypeName",
    "personalObjectAlgorithmName",
    "objectExecuteRights",
    "personalObjectAttribute",
    "dependentPersonalObjects"
})
public class PersonalObjectType {

    protected String version;
    protected String personalObjectName;
    protected String personalObjectOwnerName;
    protected String personalObjectTypeName;
    protected String personalObjectAlgorithmName;
    // These three lists stay null until their getter first runs, so code that reads the fields
    // directly must allow for null, while callers of the getters never receive null.
    protected List<ObjectExecuteRightType> objectExecuteRights;
    protected List<PersonalObjectAttributeType> personalObjectAttribute;
    protected List<DependentObjectType> dependentPersonalObjects;

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getPersonalObjectName() {
        return personalObjectName;
    }

    public void setPersonalObjectName(String value) {
        this.personalObjectName = value;
    }

    public String getPersonalObjectOwnerName() {
        return personalObjectOwnerName;
    }

    public void setPersonalObjectOwnerName(String value) {
        this.personalObjectOwnerName = value;
    }

    public String getPersonalObjectTypeName() {
        return personalObjectTypeName;
    }

    public void setPersonalObjectTypeName(String value) {
        this.personalObjectTypeName = value;
    }

    public String getPersonalObjectAlgorithmName() {
        return personalObjectAlgorithmName;
    }

    public void setPersonalObjectAlgorithmName(String value) {
        this.personalObjectAlgorithmName = value;
    }

    // Creates an empty ArrayList on the first call and returns that same live list on every later
    // call. Adding to the returned list is the only way to add rights, since there is no setter.
    // Example: on a new object, getObjectExecuteRights().add(r) leaves the list with size 1.
    public List<ObjectExecuteRightType> getObjectExecuteRights() {
        if (objectExecuteRights == null) {
            objectExecuteRights = new ArrayList<ObjectExecuteRightType>();
        }
        return this.objectExecuteRights;
    }

    // Uses the same lazy, live-list pattern as getObjectExecuteRights.
    public List<PersonalObjectAttributeType> getPersonalObjectAttribute() {
        if (personalObjectAttribute == null) {
            personalObjectAttribute = new ArrayList<PersonalObjectAttributeType>();
        }
        return this.personalObjectAttribute;
    }

    // Uses the same lazy, live-list pattern; the returned list is the field itself.
    public List<DependentObjectType> getDependentPersonalObjects() {
        if (dependentPersonalObjects == null) {
            dependentPersonalObjects = new ArrayList<DependentObjectType>();
        }
        return this.dependentPersonalObjects;
    }

}

/*
 * Holds the fields of the ic3rType element and converts them to and from a SOAPElement tree. JAXB
 * annotations bind the fields directly and fix the element order. The hand-written serialize and
 * deserialize repeat that mapping with the same element names and order. MgmtPeigType,
 * ExtObjectType and each AuthenticationVectorType are handled by their own serialize and
 * deserialize, so renaming an element means changing the annotations and both methods.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB bind the protected fields rather than the getters, and propOrder fixes
 * the child order that serialize also follows.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ic3rType", propOrder = {
    "statusPeig",
    "uid",
    "mgmtPeig",
    "peigInputType",
    "extObject",
    "authenticationVector",
    "sz"
})
public class Ic3RType {

    protected String statusPeig;
    protected byte[] uid;
    protected MgmtPeigType mgmtPeig;
    protected String peigInputType;
    protected ExtObjectType extObject;
    // Stays null until getAuthenticationVector or deserialize creates it. There is no setter, so
    // callers fill it through the list the getter returns.
    protected List<AuthenticationVectorType> authenticationVector;
    // Maps field sz to element sZ, the same capitalized name that serialize and deserialize use by
    // hand.
    @XmlElement(name = "sZ")
    protected byte[] sz;

    public String getStatusPeig() {
        return statusPeig;
    }

    public void setStatusPeig(String value) {
        this.statusPeig = value;
    }

    public byte[] getUid() {
        return uid;
    }

    public void setUid(byte[] value) {
        this.uid = value;
    }

    public MgmtPeigType getMgmtPeig() {
        return mgmtPeig;
    }

    public void setMgmtPeig(MgmtPeigType value) {
        this.mgmtPeig = value;
    }

    public String getPeigInputType() {
        return peigInputType;
    }

    public void setPeigInputType(String value) {
        this.peigInputType = value;
    }

    public ExtObjectType getExtObject() {
        return extObject;
    }

    public void setExtObject(ExtObjectType value) {
        this.extObject = value;
    }

    // Creates the list on first call and returns the live list, so entries a caller adds are what
    // the next serialize emits.
    public List<AuthenticationVectorType> getAuthenticationVector() {
        if (authenticationVector == null) {
            authenticationVector = new ArrayList<>();
        }
        return this.authenticationVector;
    }

    public byte[] getSZ() {
        return sz;
    }

    public void setSZ(byte[] value) {
        this.sz = value;
    }

    // Builds an element named xName with one child for each non-null field, in propOrder order;
    // null fields produce no element. Each list entry becomes its own authenticationVector child
    // and null entries are skipped, so a list [a, null, b] yields two children.
    public SOAPElement serialize(String xName) {
        SOAPElement element = new SOAPElement(xName);
        if (this.statusPeig != null) {
            element.addChild(new SOAPElement("statusPeig", this.statusPeig));
        }
        if (this.uid != null) {
            element.addChild(new SOAPElement("uid", this.uid));
        }
        if (this.mgmtPeig != null) {
            element.addChild(this.mgmtPeig.serialize("mgmtPeig"));
        }
        if (this.peigInputType != null) {
            element.addChild(new SOAPElement("peigInputType", this.peigInputType));
        }
        if (this.extObject != null) {
            element.addChild(this.extObject.serialize("extObject"));
        }
        if (this.authenticationVector != null) {
            if (this.authenticationVector != null) {
                for (int i = 0; i < this.authenticationVector.size(); i++) {
                    if (this.authenticationVector.get(i) != null) {
                        element.addChild(this.authenticationVector.get(i).serialize("authenticationVector"));
                    }
                }
            }
        }
        if (this.sz != null) {
            element.addChild(new SOAPElement("sZ", this.sz));
        }
        return element;
    }

    // Leaves the object unchanged when message is null or empty. Otherwise each field is
    // overwritten only when its lookup returns non-null, so fields missing from the message keep
    // any earlier value.
    public void deserialize(SOAPElement message) {
        if (message == null) {
            return;
        }
        if (message.isEmpty()) {
            return;
        }
        if (message.getElementTextValue("statusPeig") != null) {
            this.statusPeig = message.getElementTextValue("statusPeig");
        }
        if (message.getElementByteArrayValue("uid") != null) {
            this.uid = message.getElementByteArrayValue("uid");
        }
        if (message.getElementByTagName("mgmtPeig") != null) {
            this.mgmtPeig = new MgmtPeigType();
            this.mgmtPeig.deserialize(message.getElementByTagName("mgmtPeig"));
        }
        if (message.getElementTextValue("peigInputType") != null) {
            this.peigInputType = message.getElementTextValue("peigInputType");
        }
        if (message.getElementByTagName("extObject") != null) {
            this.extObject = new ExtObjectType();
            this.extObject.deserialize(message.getElementByTagName("extObject"));
        }
        // A non-null lookup replaces the whole list and drops earlier entries, adding one new
        // AuthenticationVectorType per matching element in order; an empty result leaves an empty
        // list.
        if (message.getAllElementsByTagName("authenticationVector") != null) {
            this.authenticationVector = new ArrayList<AuthenticationVectorType>();
            ArrayList<SOAPElement> elements_authenticationVector = message.getAllElementsByTagName("authenticationVector");
            for (SOAPElement x : elements_authenticationVector) {

                AuthenticationVectorType tmp = new AuthenticationVectorType();
                tmp.deserialize(x);
                this.authenticationVector.add(tmp);
            }
        }
        if (message.getElementByteArrayValue("sZ") != null) {
            this.sz = message.getElementByteArrayValue("sZ");
        }
    }
}

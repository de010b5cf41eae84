/*
 * Holds the ie2rType fields and converts them to and from a SOAPElement tree. It uses JAXB field
 * annotations plus a hand-written serialize and deserialize with the same element names and order.
 * MgmtPeigType and each AuthenticationVectorType use their own serialize and deserialize. The
 * authentication vectors travel as repeated elements, one tag per entry.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ie2rType", propOrder = {
    "statusPeig",
    "uid",
    "mgmtPeig",
    "peigInputType",
    "authenticationVector",
    "sz"
})
public class Ie2RType {

    protected String statusPeig;
    protected byte[] uid;
    protected MgmtPeigType mgmtPeig;
    protected String peigInputType;
    // Null until the getter or deserialize creates it; there is no setter, so callers fill it
    // through the returned list.
    protected List<AuthenticationVectorType> authenticationVector;
    // Maps field sz to element sZ, the same name serialize and deserialize use.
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

    // Creates the list on first use and returns it live, so entries a caller adds are what
    // serialize later emits.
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

    // Builds an element named xName with one child per non-null field in propOrder order. Every
    // non-null list entry becomes its own authenticationVector child: two entries with a null
    // between them give two children, and an empty list gives none.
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

    // Returns without change for a null or empty message. Otherwise each field is overwritten only
    // when its element is found, so missing elements keep earlier values.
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
        // A non-null lookup result replaces the whole list and drops earlier entries. One new
        // AuthenticationVectorType is deserialized from each matching element, in order.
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

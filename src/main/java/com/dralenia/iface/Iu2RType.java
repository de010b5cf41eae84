/*
 * Models an iu2rType response and converts it to and from SOAPElement trees. It holds a status,
 * binary uid, sZ and userProof values, nested MgmtPeigType and ExtObjectType parts, a text input
 * type and a repeated list of AuthenticationVectorType entries. serialize writes each present
 * value as a child in propOrder order and passes nested types to their own serialize. deserialize
 * reverses this by tag name, building new nested objects and a new list when their tags are found.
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
@XmlType(name = "iu2rType", propOrder = {
    "statusPeig",
    "uid",
    "mgmtPeig",
    "peigInputType",
    "extObject",
    "authenticationVector",
    "sz",
    "userProof"
})
public class Iu2RType {

    protected String statusPeig;
    protected byte[] uid;
    protected MgmtPeigType mgmtPeig;
    protected String peigInputType;
    protected ExtObjectType extObject;
    // Holds every authenticationVector entry. There is no setter, so callers fill it through the
    // list returned by getAuthenticationVector.
    protected List<AuthenticationVectorType> authenticationVector;
    // Sent and read under the tag sZ; serialize and deserialize hardcode the same name.
    @XmlElement(name = "sZ")
    protected byte[] sz;
    protected byte[] userProof;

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

    // Creates an empty ArrayList on the first call and returns the live list, so adding to it
    // changes what serialize will emit. The field stays null until this getter or deserialize sets
    // it.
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

    public byte[] getUserProof() {
        return userProof;
    }

    public void setUserProof(byte[] value) {
        this.userProof = value;
    }

    // Children follow propOrder with nulls skipped. The list contributes one authenticationVector
    // child per non-null entry, so a list of three with the middle entry null yields two repeated
    // children between extObject and sZ.
    public SOAPElement serialize(String xName) {
        SOAPElement result = new SOAPElement(xName);
        {
            if (this.statusPeig != null) {
                result.addChild(new SOAPElement("statusPeig", this.statusPeig));
            }
        }
        {
            if (this.uid != null) {
                result.addChild(new SOAPElement("uid", this.uid));
            }
        }
        {
            if (this.mgmtPeig != null) {
                result.addChild(this.mgmtPeig.serialize("mgmtPeig"));
            }
        }
        {
            if (this.peigInputType != null) {
                result.addChild(new SOAPElement("peigInputType", this.peigInputType));
            }
        }
        {
            if (this.extObject != null) {
                result.addChild(this.extObject.serialize("extObject"));
            }
        }
        {
            {
                if (this.authenticationVector != null && this.authenticationVector != null) {
                    // The index loop keeps list order on the wire. Null entries are dropped rather
                    // than emitted as empty elements, so reading the result back gives a shorter
                    // list.
                    for (int i = 0; i < this.authenticationVector.size(); i++) {
                        if (this.authenticationVector.get(i) != null) {
                            result.addChild(this.authenticationVector.get(i).serialize("authenticationVector"));
                        }
                    }
                }
            }
        }
        {
            if (this.sz != null) {
                result.addChild(new SOAPElement("sZ", this.sz));
            }
        }
        {
            if (this.userProof != null) {
                result.addChild(new SOAPElement("userProof", this.userProof));
            }
        }
        return result;
    }

    // Updates fields in place. A null or empty message changes nothing, and scalar or nested
    // fields whose tag reads back null keep their old values.
    public void deserialize(SOAPElement message) {
        if (message == null) {
            return;
        }
        if (message.isEmpty()) {
            return;
        }
        {
            if (message.getElementTextValue("statusPeig") != null) {
                this.statusPeig = message.getElementTextValue("statusPeig");
            }
        }
        {
            if (message.getElementByteArrayValue("uid") != null) {
                this.uid = message.getElementByteArrayValue("uid");
            }
        }
        {
            if (message.getElementByTagName("mgmtPeig") != null) {
                this.mgmtPeig = new MgmtPeigType();
                this.mgmtPeig.deserialize(message.getElementByTagName("mgmtPeig"));
            }
        }
        {
            if (message.getElementTextValue("peigInputType") != null) {
                this.peigInputType = message.getElementTextValue("peigInputType");
            }
        }
        {
            if (message.getElementByTagName("extObject") != null) {
                this.extObject = new ExtObjectType();
                this.extObject.deserialize(message.getElementByTagName("extObject"));
            }
        }
        {
            {
                // Unlike the scalar fields, a non-null result here replaces the whole list with a
                // fresh ArrayList. This discards earlier entries and detaches any list a caller
                // got from getAuthenticationVector. Each matched element is parsed into its own
                // AuthenticationVectorType, in the order the lookup returns them.
                if (message.getAllElementsByTagName("authenticationVector") != null) {
                    this.authenticationVector = new ArrayList<AuthenticationVectorType>();
                    ArrayList<SOAPElement> elements_authenticationVector = message.getAllElementsByTagName("authenticationVector");
                    for (SOAPElement x: elements_authenticationVector) {
                        AuthenticationVectorType tmp = new AuthenticationVectorType();
                        tmp.deserialize(x);
                        this.authenticationVector.add(tmp);
                    }
                }
            }
        }
        {
            if (message.getElementByteArrayValue("sZ") != null) {
                this.sz = message.getElementByteArrayValue("sZ");
            }
        }
        {
            if (message.getElementByteArrayValue("userProof") != null) {
                this.userProof = message.getElementByteArrayValue("userProof");
            }
        }
    }
}

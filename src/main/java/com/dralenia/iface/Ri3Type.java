package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Final step of re-initialization (ri3); same fields as ii3.
 * Bound by field access, so propOrder lists field names, not XML names. serialize() writes
 * children in this same order by hand, so the two must be kept in step.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ri3Type", propOrder = {
    "returnStatus",
    "statusSp",
    "spId",
    "extObject",
    "sy",
    "peigReturnName"
})
public class Ri3Type {

    protected String returnStatus;
    protected String statusSp;
    protected String spId;
    protected ExtObjectType extObject;
    // The wire name is "sY". serialize() and deserialize() repeat that literal, so renaming it
    // means changing all three places.
    @XmlElement(name = "sY")
    protected byte[] sy;
    protected String peigReturnName;

    public String getReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(String value) {
        this.returnStatus = value;
    }

    public String getStatusSp() {
        return statusSp;
    }

    public void setStatusSp(String value) {
        this.statusSp = value;
    }

    public String getSpId() {
        return spId;
    }

    public void setSpId(String value) {
        this.spId = value;
    }

    public ExtObjectType getExtObject() {
        return extObject;
    }

    public void setExtObject(ExtObjectType value) {
        this.extObject = value;
    }

    // Returns the stored array itself, so a caller's changes to it show up in the next
    // serialize().
    public byte[] getSY() {
        return sy;
    }

    public void setSY(byte[] value) {
        this.sy = value;
    }

    public String getPeigReturnName() {
        return peigReturnName;
    }

    public void setPeigReturnName(String value) {
        this.peigReturnName = value;
    }

    // Builds an element named xName with children in propOrder order. Null fields are left out
    // rather than written empty.
    public SOAPElement serialize(String xName) {
        SOAPElement result = new SOAPElement(xName);
        {
            if (this.returnStatus != null) {
                result.addChild(new SOAPElement("returnStatus", this.returnStatus));
            }
        }
        {
            if (this.statusSp != null) {
                result.addChild(new SOAPElement("statusSp", this.statusSp));
            }
        }
        {
            if (this.spId != null) {
                result.addChild(new SOAPElement("spId", this.spId));
            }
        }
        {
            if (this.extObject != null) {
                result.addChild(this.extObject.serialize("extObject"));
            }
        }
        {
            if (this.sy != null) {
                result.addChild(new SOAPElement("sY", this.sy));
            }
        }
        {
            if (this.peigReturnName != null) {
                result.addChild(new SOAPElement("peigReturnName", this.peigReturnName));
            }
        }
        return result;
    }

    // Updates in place. A null or childless message changes nothing, and a child missing from the
    // message leaves its field as it was, so a reused instance can mix values from two messages.
    public void deserialize(SOAPElement message) {
        if (message == null) {
            return;
        }
        if (message.isEmpty()) {
            return;
        }
        {
            if (message.getElementTextValue("returnStatus") != null) {
                this.returnStatus = message.getElementTextValue("returnStatus");
            }
        }
        {
            if (message.getElementTextValue("statusSp") != null) {
                this.statusSp = message.getElementTextValue("statusSp");
            }
        }
        {
            if (message.getElementTextValue("spId") != null) {
                this.spId = message.getElementTextValue("spId");
            }
        }
        {
            // A present extObject always gets a fresh instance, replacing any earlier one.
            if (message.getElementByTagName("extObject") != null) {
                this.extObject = new ExtObjectType();
                this.extObject.deserialize(message.getElementByTagName("extObject"));
            }
        }
        {
            if (message.getElementByteArrayValue("sY") != null) {
                this.sy = message.getElementByteArrayValue("sY");
            }
        }
        {
            if (message.getElementTextValue("peigReturnName") != null) {
                this.peigReturnName = message.getElementTextValue("peigReturnName");
            }
        }
    }
}

/*
 * Holds an mgmtPeigType record of a text version plus four byte-array fields and converts it to
 * and from a SOAPElement. serialize adds a child for each non-null field in propOrder order.
 * deserialize reads version as text and the other four as byte arrays by tag name, assigning only
 * non-null results. Iu2RType embeds it under the mgmtPeig tag.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mgmtPeigType", propOrder = {
    "version",
    "peigName",
    "peigType",
    "peigColor",
    "peigSkin"
})
public class MgmtPeigType {

    protected String version;
    // These four fields are binary on the wire: they are sent through the byte-array SOAPElement
    // constructor and read back with getElementByteArrayValue. Switching one to String means
    // changing both paths.
    protected byte[] peigName;
    protected byte[] peigType;
    protected byte[] peigColor;
    protected byte[] peigSkin;

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public byte[] getPeigName() {
        return peigName;
    }

    public void setPeigName(byte[] value) {
        this.peigName = value;
    }

    public byte[] getPeigType() {
        return peigType;
    }

    public void setPeigType(byte[] value) {
        this.peigType = value;
    }

    public byte[] getPeigColor() {
        return peigColor;
    }

    public void setPeigColor(byte[] value) {
        this.peigColor = value;
    }

    public byte[] getPeigSkin() {
        return peigSkin;
    }

    public void setPeigSkin(byte[] value) {
        this.peigSkin = value;
    }

    // For example, with version and peigColor set and the rest null, the element gets exactly two
    // children: version, then peigColor.
    public SOAPElement serialize(String xName) {
        SOAPElement result = new SOAPElement(xName);
        {
            if (this.version != null) {
                result.addChild(new SOAPElement("version", this.version));
            }
        }
        {
            if (this.peigName != null) {
                result.addChild(new SOAPElement("peigName", this.peigName));
            }
        }
        {
            if (this.peigType != null) {
                result.addChild(new SOAPElement("peigType", this.peigType));
            }
        }
        {
            if (this.peigColor != null) {
                result.addChild(new SOAPElement("peigColor", this.peigColor));
            }
        }
        {
            if (this.peigSkin != null) {
                result.addChild(new SOAPElement("peigSkin", this.peigSkin));
            }
        }
        return result;
    }

    // A null or empty message is ignored. A present tag overwrites its field while an absent one
    // keeps the earlier value, so reusing an instance can mix data from two messages.
    public void deserialize(SOAPElement message) {
        if (message == null) {
            return;
        }
        if (message.isEmpty()) {
            return;
        }
        {
            if (message.getElementTextValue("version") != null) {
                this.version = message.getElementTextValue("version");
            }
        }
        {
            if (message.getElementByteArrayValue("peigName") != null) {
                this.peigName = message.getElementByteArrayValue("peigName");
            }
        }
        {
            if (message.getElementByteArrayValue("peigType") != null) {
                this.peigType = message.getElementByteArrayValue("peigType");
            }
        }
        {
            if (message.getElementByteArrayValue("peigColor") != null) {
                this.peigColor = message.getElementByteArrayValue("peigColor");
            }
        }
        {
            if (message.getElementByteArrayValue("peigSkin") != null) {
                this.peigSkin = message.getElementByteArrayValue("peigSkin");
            }
        }
    }
}

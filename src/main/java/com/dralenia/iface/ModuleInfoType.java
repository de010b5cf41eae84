/*
 * Holds four text fields, technologyName, moduleName, moduleVersion and moduleStatus, and maps
 * them to and from a SOAPElement. serialize adds a child for each non-null field in propOrder
 * order. deserialize copies back each tag whose text lookup is non-null, so fields never sent stay
 * null on the receiving side.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "moduleInfoType", propOrder = {
    "technologyName",
    "moduleName",
    "moduleVersion",
    "moduleStatus"
})
public class ModuleInfoType {

    protected String technologyName;
    protected String moduleName;
    protected String moduleVersion;
    protected String moduleStatus;

    public String getTechnologyName() {
        return technologyName;
    }

    public void setTechnologyName(String value) {
        this.technologyName = value;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String value) {
        this.moduleName = value;
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    public void setModuleVersion(String value) {
        this.moduleVersion = value;
    }

    public String getModuleStatus() {
        return moduleStatus;
    }

    public void setModuleStatus(String value) {
        this.moduleStatus = value;
    }

    // Children appear in the fixed order technologyName, moduleName, moduleVersion, moduleStatus;
    // null ones are left out, not written empty.
    public SOAPElement serialize(String xName) {
        SOAPElement result = new SOAPElement(xName);
        {
            if (this.technologyName != null) {
                result.addChild(new SOAPElement("technologyName", this.technologyName));
            }
        }
        {
            if (this.moduleName != null) {
                result.addChild(new SOAPElement("moduleName", this.moduleName));
            }
        }
        {
            if (this.moduleVersion != null) {
                result.addChild(new SOAPElement("moduleVersion", this.moduleVersion));
            }
        }
        {
            if (this.moduleStatus != null) {
                result.addChild(new SOAPElement("moduleStatus", this.moduleStatus));
            }
        }
        return result;
    }

    // Returns early on a null or empty message. Otherwise each field is replaced only when its
    // text lookup is non-null, and missing tags leave earlier values in place.
    public void deserialize(SOAPElement message) {
        if (message == null) {
            return;
        }
        if (message.isEmpty()) {
            return;
        }
        {
            // Each text tag is looked up twice, once for the null test and once for the
            // assignment, so both calls must use the same tag name.
            if (message.getElementTextValue("technologyName") != null) {
                this.technologyName = message.getElementTextValue("technologyName");
            }
        }
        {
            if (message.getElementTextValue("moduleName") != null) {
                this.moduleName = message.getElementTextValue("moduleName");
            }
        }
        {
            if (message.getElementTextValue("moduleVersion") != null) {
                this.moduleVersion = message.getElementTextValue("moduleVersion");
            }
        }
        {
            if (message.getElementTextValue("moduleStatus") != null) {
                this.moduleStatus = message.getElementTextValue("moduleStatus");
            }
        }
    }
}

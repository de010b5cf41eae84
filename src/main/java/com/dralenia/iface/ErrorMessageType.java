package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Three independent text fields, any combination of which may be null. Each null field is left out
 * of the serialized element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "errorMessageType", propOrder = {
    "statusAim",
    "returnStatus",
    "peigReturnName"
})
public class ErrorMessageType {

    protected String statusAim;
    protected String returnStatus;
    protected String peigReturnName;

    /**
     * Gets the value of the statusAim property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getStatusAim() {
        return statusAim;
    }

    /**
     * Sets the value of the statusAim property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setStatusAim(String value) {
        this.statusAim = value;
    }

    /**
     * Gets the value of the returnStatus property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getReturnStatus() {
        return returnStatus;
    }

    /**
     * Sets the value of the returnStatus property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setReturnStatus(String value) {
        this.returnStatus = value;
    }

    /**
     * Gets the value of the peigReturnName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getPeigReturnName() {
        return peigReturnName;
    }

    /**
     * Sets the value of the peigReturnName property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setPeigReturnName(String value) {
        this.peigReturnName = value;
    }

    // Children are written in propOrder order, with statusAim first.
    public SOAPElement serialize(String xName) {
        SOAPElement e = new SOAPElement(xName);

        if (statusAim != null) {
            e.addChild(new SOAPElement("statusAim", statusAim));
        }

        if (returnStatus != null) {
            e.addChild(new SOAPElement("returnStatus", returnStatus));
        }

        if (peigReturnName != null) {
            e.addChild(new SOAPElement("peigReturnName", peigReturnName));
        }

        return (e);
    }

    // Each field is overwritten only when its tag is present, and absent tags keep their previous
    // values. Clearing a field therefore needs an explicit setter call with null.
    public void deserialize(SOAPElement message) {
        // if top element is null return
        if (message == null) {
            return;
        }
        // if top element is empty return
        if (message.isEmpty()) {
            return;
        }

        if (message.getElementTextValue("statusAim") != null) {
            statusAim = message.getElementTextValue("statusAim");
        }

        if (message.getElementTextValue("returnStatus") != null) {
            returnStatus = message.getElementTextValue("returnStatus");
        }

        if (message.getElementTextValue("peigReturnName") != null) {
            peigReturnName = message.getElementTextValue("peigReturnName");
        }
    }
}

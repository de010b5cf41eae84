/*
 * Pairs a SecurityParametersType with a string spId and converts them to and from a SOAPElement.
 * It uses the same rules as the other hand-written serializers: null fields are skipped on output,
 * and children missing on input leave earlier values untouched.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rc1Type", propOrder = {
    "sParn",
    "spId"
})
public class Rc1Type {

    protected SecurityParametersType sParn;
    protected String spId;

    public SecurityParametersType getSParn() {
        return sParn;
    }

    public void setSParn(SecurityParametersType value) {
        this.sParn = value;
    }

    public String getSpId() {
        return spId;
    }

    public void setSpId(String value) {
        this.spId = value;
    }

    // sParn is nested under the child name sParn by SecurityParametersType itself; with both
    // fields null, the element has no children.
    public SOAPElement serialize(String xName) {

        SOAPElement element = new SOAPElement(xName);

        if (this.sParn != null) {
            element.addChild(this.sParn.serialize("sParn"));
        }

        if (this.spId != null) {
            element.addChild(new SOAPElement("spId", this.spId));
        }

        return element;

    }

    public void deserialize(SOAPElement message) {

        if (message == null) {
            return;
        }

        if (message.isEmpty()) {
            return;
        }

        // A present sParn child always yields a new SecurityParametersType, replacing any previous
        // one instead of merging into it.
        if (message.getElementByTagName("sParn") != null) {
            this.sParn = new SecurityParametersType();
            this.sParn.deserialize(message.getElementByTagName("sParn"));
        }

        if (message.getElementTextValue("spId") != null) {
            this.spId = message.getElementTextValue("spId");
        }

    }

}

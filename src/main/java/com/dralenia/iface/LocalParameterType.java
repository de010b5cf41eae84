/*
 * Carries a name and value text pair and converts it to and from a SOAPElement whose children are
 * parameterName and parameterValue, in that order. MethodParameterType has the same two fields,
 * but only this type has its own serialize and deserialize.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "localParameterType", propOrder = {
    "parameterName",
    "parameterValue"
})
public class LocalParameterType {

    protected String parameterName;
    protected String parameterValue;

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String value) {
        this.parameterName = value;
    }

    public String getParameterValue() {
        return parameterValue;
    }

    public void setParameterValue(String value) {
        this.parameterValue = value;
    }

    // A null field yields no child, so a pair with only parameterName set serializes to a single
    // child.
    public SOAPElement serialize(String xName) {
        SOAPElement result = new SOAPElement(xName);
        {
            if (this.parameterName != null) {
                result.addChild(new SOAPElement("parameterName", this.parameterName));
            }
        }
        {
            if (this.parameterValue != null) {
                result.addChild(new SOAPElement("parameterValue", this.parameterValue));
            }
        }
        return result;
    }

    // Null or empty input leaves both fields untouched. Each field is overwritten only when its
    // tag reads back non-null.
    public void deserialize(SOAPElement message) {
        if (message == null) {
            return;
        }
        if (message.isEmpty()) {
            return;
        }
        {
            if (message.getElementTextValue("parameterName") != null) {
                this.parameterName = message.getElementTextValue("parameterName");
            }
        }
        {
            if (message.getElementTextValue("parameterValue") != null) {
                this.parameterValue = message.getElementTextValue("parameterValue");
            }
        }
    }
}

/*
 * Plain JAXB-annotated holder for a parameterName and parameterValue text pair, bound through
 * field access in that element order, with no SOAPElement conversion of its own.
 */
package com.dralenia.iface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "methodParameterType", propOrder = {
    "parameterName",
    "parameterValue"
})
public class MethodParameterType {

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

}

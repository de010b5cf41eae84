/*
 * JAXB field-bound holder that pairs an spId with an exMethod text value, in that element order,
 * without a SOAPElement conversion of its own.
 */
package com.dralenia.iface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectExecuteRightType", propOrder = {
    "spId",
    "exMethod"
})
public class ObjectExecuteRightType {

    protected String spId;
    protected String exMethod;

    public String getSpId() {
        return spId;
    }

    public void setSpId(String value) {
        this.spId = value;
    }

    public String getExMethod() {
        return exMethod;
    }

    public void setExMethod(String value) {
        this.exMethod = value;
    }

}

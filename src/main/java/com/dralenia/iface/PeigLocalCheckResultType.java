/*
 * Holds two strings, checker and result, as a JAXB-bound type; propOrder places checker before
 * result in the XML, and the plain accessors store any value, null included, without checks.
 */
package com.dralenia.iface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "peigLocalCheckResultType", propOrder = {
    "checker",
    "result"
})
public class PeigLocalCheckResultType {

    protected String checker;
    protected String result;

    public String getChecker() {
        return checker;
    }

    public void setChecker(String value) {
        this.checker = value;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String value) {
        this.result = value;
    }

}

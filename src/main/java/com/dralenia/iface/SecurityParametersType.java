/*
 * Holds five string security settings and converts them to and from a SOAPElement. serialize
 * writes one child per non-null field, in a fixed order. deserialize reads the same names from the
 * direct children of a message. The two methods are not symmetric: version survives a message that
 * lacks it, but the other four fields do not.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Security parameters (sPar / sParn) requested for the current transaction: the UID's validity
 * and orange time (seconds) and the home-AIM mode and GUI URL, as PeigCoreSecurityProfile holds
 * them; PeigCoreR5Convertor_ref.doPeigSecurityProfile takes them over.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "securityParametersType", propOrder = {
    "version",
    "validityTime",
    "orangeTime",
    "homeAimMode",
    "homeAimGuiUrl"
})
public class SecurityParametersType {

    protected String version;
    protected String validityTime;
    protected String orangeTime;
    protected String homeAimMode;
    protected String homeAimGuiUrl;

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getValidityTime() {
        return validityTime;
    }

    public void setValidityTime(String value) {
        this.validityTime = value;
    }

    public String getOrangeTime() {
        return orangeTime;
    }

    public void setOrangeTime(String value) {
        this.orangeTime = value;
    }

    public String getHomeAimMode() {
        return homeAimMode;
    }

    public void setHomeAimMode(String value) {
        this.homeAimMode = value;
    }

    public String getHomeAimGuiUrl() {
        return homeAimGuiUrl;
    }

    public void setHomeAimGuiUrl(String value) {
        this.homeAimGuiUrl = value;
    }

    // Builds an element named xName with the fields that are set.
    public SOAPElement serialize(String xName) {
        SOAPElement result = new SOAPElement(xName);
        // The order of the rows sets the order of the children and matches propOrder. For example,
        // with only version "1" and orangeTime "30" set, the result holds a version child and then
        // an orangeTime child.
        String[][] fields = { { "version", version }, { "validityTime", validityTime }, { "orangeTime", orangeTime },
                { "homeAimMode", homeAimMode }, { "homeAimGuiUrl", homeAimGuiUrl } };
        for (String[] field : fields) {
            // Only null is skipped, so an empty string still produces a child element.
            if (field[1] != null) {
                result.addChild(new SOAPElement(field[0], field[1]));
            }
        }
        return result;
    }

    // A null or empty message leaves the object unchanged.
    public void deserialize(SOAPElement message) {
        if (message == null) {
            return;
        }
        // isEmpty is true when the message has no children and no text, so such a message clears
        // nothing.
        if (message.isEmpty()) {
            return;
        }
        // version is replaced only when the message carries it; otherwise the earlier value is
        // kept.
        if (message.getElementTextValue("version") != null) {
            this.version = message.getElementTextValue("version");
        }
        // These four fields are overwritten on every call. A missing child sets its field to null.
        validityTime = message.getElementTextValue("validityTime");
        orangeTime = message.getElementTextValue("orangeTime");
        homeAimMode = message.getElementTextValue("homeAimMode");
        homeAimGuiUrl = message.getElementTextValue("homeAimGuiUrl");
    }
}

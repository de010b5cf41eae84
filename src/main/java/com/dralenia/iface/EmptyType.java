/*
 * Maps a field-less XML type to and from SOAPElement: serialize yields a bare element with the
 * caller's name, and deserialize reads nothing from the message.
 */
package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "emptyType")
public class EmptyType {

    public SOAPElement serialize(String xName) {
        SOAPElement e = new SOAPElement(xName);
        return (e);
    }

    /**
     * Null, empty and non-empty input all end the same way, since there are no fields to fill.
     */
    public void deserialize(SOAPElement message) {
        // if top element is null return
        if (message == null) {
            return;
        }
        // if top element is empty return
        if (message.isEmpty()) {
            return;
        }
    }
}

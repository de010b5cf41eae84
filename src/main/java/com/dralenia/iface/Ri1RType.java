package com.dralenia.iface;

import com.dralenia.net.soap.SOAPElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * This type describes parameters sent back by peig side in the first phase of re-initialization (ri1r): the ii1r fields plus oldUid
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ri1rType", propOrder = {"oldUid"})
public class Ri1RType extends Ii1RType {

    /**
     * User ID of the identity being replaced
     */
    protected byte[] oldUid;

    /**
     * This method gets the oldUid property for this class
     *
     * @return Data object structure
     */
    public byte[] getOldUid() {
        return oldUid;
    }

    /**
     * This method sets the oldUid property for this class
     *
     * @param value Data object to set
     */
    public void setOldUid(byte[] value) {
        this.oldUid = value;
    }

    @Override
    public SOAPElement serialize(String xName) {
        SOAPElement SGSElement = super.serialize(xName);
        if(oldUid != null) SGSElement.addChild(new SOAPElement("oldUid",oldUid));
        return SGSElement;
    }

    @Override
    public void deserialize(SOAPElement SOAPmessage) {
        super.deserialize(SOAPmessage);
        if(SOAPmessage.getElementByteArrayValue("oldUid") != null) this.oldUid = SOAPmessage.getElementByteArrayValue("oldUid");
    }
}

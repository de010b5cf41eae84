package com.dralenia.iface;

import com.dralenia.net.soap.SOAPBody;
import com.dralenia.net.soap.SOAPElement;
import com.dralenia.net.soap.SOAPEnvelope;
import com.dralenia.net.soap.SOAPHeader;
import com.dralenia.net.soap.SOAPMessage;
import com.dralenia.net.soap.SOAPMessageHeader;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request of the SOAP operation ADUCIDbinding, answered by ADUCIDbindingResponse. Built like
 * ADUCIDrequest: serialize() gives the whole message, deserialize reads the body element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "echo"
})
@XmlRootElement(name = "ADUCIDbinding")
public class ADUCIDbinding {

    // An echo request carries only this empty element; any answer means the AIM is alive.
    protected EmptyType echo;

    public EmptyType getEcho() {
        return echo;
    }

    public void setEcho(EmptyType value) {
        this.echo = value;
    }

    /**
     * Converts the object into a SOAPMessage
     *
     * @return The ADUCIDbinding as a SOAPMessage
     */
    public SOAPMessage serialize() {
        SOAPMessage sMessage = new SOAPMessage();

        SOAPMessageHeader smHeader = new SOAPMessageHeader();
        sMessage.setSmHeader(smHeader);
        smHeader.setContentType("application/soap+xml; charset=UTF-8");

        SOAPEnvelope sEnvelope = new SOAPEnvelope();
        sMessage.setsEnvelope(sEnvelope);
        SOAPHeader sHeader = new SOAPHeader();
        sEnvelope.setsHeader(sHeader);
        SOAPBody element = new SOAPBody("ADUCIDbinding");
        sEnvelope.setsBody(element);

        if (this.echo != null) {
            element.addChild(this.echo.serialize("echo"));
        }

        return sMessage;
    }

    /**
     * Loads values into the object based on a SOAPElement
     *
     * @param message The SOAPElement object to import
     */
    public void deserialize(SOAPElement message) {
        if (message == null) {
            return;
        }
        if (message.isEmpty()) {
            return;
        }

        if ((message.getElementByTagName("echo")) != null) {
            this.echo = new EmptyType();
            this.echo.deserialize((message.getElementByTagName("echo")));
        }
    }
}

package com.dralenia.iface;

import com.dralenia.net.soap.SOAPBody;
import com.dralenia.net.soap.SOAPElement;
import com.dralenia.net.soap.SOAPEnvelope;
import com.dralenia.net.soap.SOAPHeader;
import com.dralenia.net.soap.SOAPMessage;
import com.dralenia.net.soap.SOAPMessageHeader;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request of the SOAP operation ADUCIDbinding, answered by ADUCIDbindingResponse. Built like
 * ADUCIDrequest: serialize() gives the whole message, deserialize reads the body element. A
 * binding request carries the binding id, the operation (BIND or CANCEL), the proxy's public key
 * (dhpuk1), its proof sZ and the module infos.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "echo",
    "bindingId",
    "operation",
    "dhpuk1",
    "sz",
    "moduleInfo"
})
@XmlRootElement(name = "ADUCIDbinding")
public class ADUCIDbinding {

    // An echo request carries only this empty element; any answer means the AIM is alive.
    protected EmptyType echo;
    protected byte[] bindingId;
    protected String operation;
    protected PubKeyType dhpuk1;
    @XmlElement(name = "sZ")
    protected byte[] sz;
    protected List<ModuleInfoType> moduleInfo;

    public EmptyType getEcho() {
        return echo;
    }

    public void setEcho(EmptyType value) {
        this.echo = value;
    }

    public byte[] getBindingId() {
        return bindingId;
    }

    public void setBindingId(byte[] value) {
        this.bindingId = value;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String value) {
        this.operation = value;
    }

    public PubKeyType getDhpuk1() {
        return dhpuk1;
    }

    public void setDhpuk1(PubKeyType value) {
        this.dhpuk1 = value;
    }

    public byte[] getSZ() {
        return sz;
    }

    public void setSZ(byte[] value) {
        this.sz = value;
    }

    /**
     * Live list, as the other list fields of the iface types.
     */
    public List<ModuleInfoType> getModuleInfo() {
        if (moduleInfo == null) {
            moduleInfo = new ArrayList<ModuleInfoType>();
        }
        return this.moduleInfo;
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
        if (this.bindingId != null) {
            element.addChild(new SOAPElement("bindingId", this.bindingId));
        }
        if (this.operation != null) {
            element.addChild(new SOAPElement("operation", this.operation));
        }
        if (this.dhpuk1 != null) {
            element.addChild(this.dhpuk1.serialize("dhpuk1"));
        }
        if (this.sz != null) {
            element.addChild(new SOAPElement("sZ", this.sz));
        }
        if (this.moduleInfo != null) {
            for (ModuleInfoType module : this.moduleInfo) {
                element.addChild(module.serialize("moduleInfo"));
            }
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
        if (message.getElementByteArrayValue("bindingId") != null) {
            this.bindingId = message.getElementByteArrayValue("bindingId");
        }
        if (message.getElementTextValue("operation") != null) {
            this.operation = message.getElementTextValue("operation");
        }
        if (message.getElementByTagName("dhpuk1") != null) {
            this.dhpuk1 = new PubKeyType();
            this.dhpuk1.deserialize(message.getElementByTagName("dhpuk1"));
        }
        if (message.getElementByteArrayValue("sZ") != null) {
            this.sz = message.getElementByteArrayValue("sZ");
        }
        if (message.getAllElementsByTagName("moduleInfo") != null) {
            moduleInfo = new ArrayList<ModuleInfoType>();
            for (SOAPElement x : message.getAllElementsByTagName("moduleInfo")) {
                ModuleInfoType tmp = new ModuleInfoType();
                tmp.deserialize(x);
                moduleInfo.add(tmp);
            }
        }
    }
}

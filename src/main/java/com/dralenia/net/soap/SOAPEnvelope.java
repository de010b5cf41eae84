/*
 * Holds the header and body of an envelope; both stay null until set. SOAPMessage.toXML writes a
 * Header element only when a header is set, and parse fills both fields.
 */
package com.dralenia.net.soap;

/**
 * SOAP envelope holding a header and a body.
 */
public class SOAPEnvelope {

    private SOAPHeader sHeader;
    private SOAPBody sBody;

    public SOAPEnvelope() {
    }

    public SOAPHeader getsHeader() {
        return sHeader;
    }

    public void setsHeader(SOAPHeader sHeader) {
        this.sHeader = sHeader;
    }

    public SOAPBody getsBody() {
        return sBody;
    }

    public void setsBody(SOAPBody sBody) {
        this.sBody = sBody;
    }
}

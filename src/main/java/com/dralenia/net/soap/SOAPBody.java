package com.dralenia.net.soap;

/**
 * Content of the SOAP Body: the element named after the root tag of the message
 * (e.g. "ADUCIDrequest"), whose children are the message fields.
 */
public class SOAPBody extends SOAPElement {

    public SOAPBody(String name) {
        super(name);
    }
}

package com.dralenia.net.soap;

/**
 * SOAP header of an envelope; written empty.
 */
public class SOAPHeader {

    public SOAPHeader() {
    }
}

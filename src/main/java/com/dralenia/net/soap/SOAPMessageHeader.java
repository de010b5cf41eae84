package com.dralenia.net.soap;

/**
 * Transport (HTTP) header of a SOAP message.
 */
public class SOAPMessageHeader {

    private String contentType;

    public SOAPMessageHeader() {
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}

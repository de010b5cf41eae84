/*
 * Plain bean with a public no-argument constructor and a getter and setter for each field, so a
 * serializer can create it empty and then fill it; every field stays null until it is set.
 */
package com.dralenia.peig.communication;

/**
 * JSON form of an IPC request: {"uri": ..., "certificate": base64 DER}.
 */
public class R2Type {

    private String uri;
    private String certificate;
    /**
     * Carried alongside uri and certificate; null unless set.
     */
    private com.dralenia.R2.LocalRequestType localRequest;

    public R2Type() {
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public com.dralenia.R2.LocalRequestType getLocalRequest() {
        return localRequest;
    }

    public void setLocalRequest(com.dralenia.R2.LocalRequestType localRequest) {
        this.localRequest = localRequest;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }
}

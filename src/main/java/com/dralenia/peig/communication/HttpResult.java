package com.dralenia.peig.communication;

import com.dralenia.iface.ADUCIDbindingResponse;
import com.dralenia.iface.ADUCIDresponse;

/**
 * One answer of the R3 interface: the parsed response and the server certificate (DER) of the
 * TLS connection, null over plain http.
 */
public class HttpResult {

    private final ADUCIDresponse draleniaResponse;
    private final ADUCIDbindingResponse draleniaBindingResponse;
    private final byte[] certificate;

    HttpResult(ADUCIDresponse draleniaResponse, ADUCIDbindingResponse draleniaBindingResponse, byte[] certificate) {
        this.draleniaResponse = draleniaResponse;
        this.draleniaBindingResponse = draleniaBindingResponse;
        this.certificate = certificate;
    }

    public ADUCIDresponse getDraleniaResponse() {
        return draleniaResponse;
    }

    public ADUCIDbindingResponse getDraleniaBindingResponse() {
        return draleniaBindingResponse;
    }

    public byte[] getCertificate() {
        return certificate;
    }
}

package com.dralenia.peig.communication;

import com.dralenia.R2.LocalRequestType;
import com.dralenia.R2.LocalResponseType;
import com.dralenia.exception.NetworkOperationException;
import com.dralenia.iface.ADUCIDbinding;
import com.dralenia.iface.ADUCIDbindingResponse;
import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.iface.ADUCIDresponse;
import com.dralenia.tools.Arrays;

/**
 * In this classes, all outgoing requests are defined.
 */
public abstract class PeigSender {
    /*
     * AIM services to be returned
     * (can contain null, if service is not available)
     **/
    protected String aim1;
    protected String aim2;
    protected String aimUrl;
    protected byte[] authKey;

    public PeigSender(String aim1) {
        this.aim1 = aim1;
    }

    /**
     * Sends binding request to the given AIM.
     *
     * @param msg
     * @param aim
     * @return
     * @throws NetworkOperationException
     */
    abstract public ADUCIDbindingResponse doRequestAIM(ADUCIDbinding msg, String aim)
            throws NetworkOperationException;

    /**
     * Sends request to R3.
     *
     * @param msg
     * @return
     * @throws NetworkOperationException
     */
    abstract public ADUCIDresponse transportXML(ADUCIDrequest msg)
            throws NetworkOperationException;

    /**
     * Sends request to the given AIM URL.
     *
     * @param msg
     * @param aimUrl
     * @return
     * @throws NetworkOperationException
     */
    abstract public ADUCIDresponse transportXML(ADUCIDrequest msg, String aimUrl)
            throws NetworkOperationException;

    /**
     * Sends request to the second AIM service.
     *
     * @param msg
     * @return
     * @throws NetworkOperationException
     */
    abstract public ADUCIDresponse transportXML2(ADUCIDrequest msg)
            throws NetworkOperationException;

    /**
     * Sends a local request to the second PEIG (the PEIG-to-PEIG local link).
     *
     * @param lReqest
     * @return
     */
    abstract public LocalResponseType localTtransport(LocalRequestType lReqest);

    /**
     * Sends a local request to the second PEIG without waiting for its answer.
     *
     * @param lReqest
     */
    abstract public void localTtransportAsync(LocalRequestType lReqest);

    /**
     * Check if both R3 services were succesfully called
     */
    public abstract boolean isPEIG2Ready();

    /**
     * Returns last received R3 certificate.
     *
     * @return
     */
    public abstract byte[] getR3Certificate();

    /**
     * Returns last received R3 certificate.
     *
     * @param aimUrl
     * @return
     */
    public abstract byte[] getR3Certificate(String aimUrl);

    /**
     * Returns URL of the primary AIM service.
     *
     * @return
     */
    public String getAIM() {
        return this.aim1;
    }

    public void setAIM(String aim) {
        this.aim1 = aim;
    }

    public void setAIM2(String aim) {
        this.aim2 = aim;
    }

    public byte[] getAuthKey() {
        return authKey;
    }

    public void setAuthKey(byte[] authKey) {
        this.authKey = Arrays.clone(authKey);
    }

    public String getAIMUrl() {
        return aimUrl;
    }

    public void setAIMUrl(String url) {
        this.aimUrl = url;
    }
}

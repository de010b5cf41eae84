package com.dralenia.R2;

/**
 * R2 request of the PEIG-to-PEIG local link; the local index names the operation
 * (e.g. "DRALENIA###PEIG-MGMT/localLink"), with the AIM's R3 URL and the link secret (base64).
 */
public class LocalRequestType {

    protected char[] localIndex;
    protected String aimUrl;
    protected String localLinkSecret;

    public String getAimUrl() {
        return aimUrl;
    }

    public void setAimUrl(String value) {
        this.aimUrl = value;
    }

    public String getLocalLinkSecret() {
        return localLinkSecret;
    }

    public void setLocalLinkSecret(String value) {
        this.localLinkSecret = value;
    }

    public char[] getLocalIndex() {
        return localIndex;
    }

    public void setLocalIndex(char[] value) {
        this.localIndex = value;
    }
}

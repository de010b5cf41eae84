package com.dralenia.R2;

/**
 * R2 request of the PEIG-to-PEIG local link; the local index names the operation
 * (e.g. "DRALENIA###PEIG-MGMT/localLink").
 */
public class LocalRequestType {

    protected char[] localIndex;

    public char[] getLocalIndex() {
        return localIndex;
    }

    public void setLocalIndex(char[] value) {
        this.localIndex = value;
    }
}

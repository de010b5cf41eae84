/*
 * Holds a proxy and a direct-connection flag, defaulting to no proxy and false.
 */
package com.dralenia.peig.communication;

import java.net.Proxy;

/**
 * Proxy settings for PEIG.
 */
final class ProxyInfo {

    Proxy proxy = null;
    Boolean direct = false;

    public ProxyInfo() {
        this.proxy = null;
        this.direct = false;
    }

}

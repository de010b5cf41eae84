/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.net.Host;
import com.teamdev.jxbrowser.net.tls.Certificate;

/** Asked to verify a server certificate (never under WebView, which checks certificates itself). */
@FunctionalInterface
public interface VerifyCertificateCallback {

    Response on(Params params);

    interface Params {
        Certificate certificate();

        Host host();
    }

    final class Response {
        private static final Response DEFAULT_ACTION = new Response();

        private Response() {
        }

        public static Response defaultAction() {
            return DEFAULT_ACTION;
        }
    }
}

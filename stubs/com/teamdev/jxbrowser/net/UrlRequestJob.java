/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.net;

import com.teamdev.jxbrowser.internal.UrlInterception;

/** The response an interceptor gives instead of the network: write the body, then complete. */
public interface UrlRequestJob {

    void write(byte[] data);

    void complete();

    interface Options {
        static Builder newBuilder(HttpStatus status) {
            return new UrlInterception.OptionsBuilder(status);
        }

        interface Builder {
            Builder addHttpHeader(HttpHeader header);

            Options build();
        }
    }
}

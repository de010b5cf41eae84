/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.internal.UrlInterception;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.UrlRequestJob;

/**
 * Asked for every request of the scheme it was added for (EngineOptions.Builder.addScheme) that a
 * browser of the engine makes: the page, its style sheets, scripts, images, fonts and XHRs. Runs on
 * WebView's loader threads.
 */
@FunctionalInterface
public interface InterceptUrlRequestCallback {

    Response on(Params params);

    interface Params {
        UrlRequest urlRequest();

        UrlRequestJob newUrlRequestJob(UrlRequestJob.Options options);
    }

    interface Response {
        /** Let the request go to the network. */
        static Response proceed() {
            return UrlInterception.PROCEED;
        }

        /** Answer the request with the job's status, headers and body. */
        static Response intercept(UrlRequestJob job) {
            return new UrlInterception.Intercept(job);
        }
    }
}

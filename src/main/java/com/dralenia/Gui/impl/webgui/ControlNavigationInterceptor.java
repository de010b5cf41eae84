/*
 * Serves the control browser's pages and assets from memory instead of the network. Each request
 * URL is matched by substring, in a fixed order, against the search and download pages,
 * stylesheet, scripts, sprite, images, fonts and the GUI's directive address. The matching content
 * from the web GUI is written into a 200 response with a fitting content type. A few service URLs
 * are passed through to the network, and every other request, favicon included, gets an empty HTML
 * page.
 */
package com.dralenia.Gui.impl.webgui;

import com.dralenia.Gui.PeigApplication;
import com.dralenia.common.log.Log;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.HttpStatus;
import com.teamdev.jxbrowser.net.UrlRequestJob;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

import java.nio.charset.StandardCharsets;

public class ControlNavigationInterceptor implements InterceptUrlRequestCallback {

    static byte[] certificate = null;

    public ControlNavigationInterceptor() {}

    @Override
    public Response on(Params params) {
        String url = params.urlRequest().url();

        WebGuiPC webGui = (WebGuiPC) PeigApplication.getWebGui();
        // These default options serve the directive page and the empty fallback response.
        UrlRequestJob.Options options = UrlRequestJob.Options
                .newBuilder(HttpStatus.OK)
                .addHttpHeader(HttpHeader.of("Content-Type", "text/html; charset=UTF-8"))
                .build();
        UrlRequestJob job = null;

        // Favicon requests skip every branch and get the empty fallback.
        if (!url.contains("favicon")) {
            // Checks run in order and the first substring found wins, so a URL containing both
            // "peig-search" and ".png" gets the search page.
            if (url.contains("peig-search")) {
                options = UrlRequestJob.Options
                        .newBuilder(HttpStatus.OK)
                        .addHttpHeader(HttpHeader.of("Content-Type", "text/html; charset=UTF-8"))
                        .build();
                job = params.newUrlRequestJob(options);
                job.write(webGui.htmlMainSearch(url).getBytes(StandardCharsets.UTF_8));
            } else if (url.contains("peig-download")) {
                    options = UrlRequestJob.Options
                            .newBuilder(HttpStatus.OK)
                            .addHttpHeader(HttpHeader.of("Content-Type", "text/html; charset=UTF-8"))
                            .build();
                    job = params.newUrlRequestJob(options);
                    job.write(webGui.htmlDownloads().getBytes(StandardCharsets.UTF_8));
            } else if (url.contains("style.css")) {
                options = UrlRequestJob.Options
                        .newBuilder(HttpStatus.OK)
                        .addHttpHeader(HttpHeader.of("Content-Type", "text/css; charset=UTF-8"))
                        .build();
                job = params.newUrlRequestJob(options);
                job.write(webGui.getFileCss().getBytes(StandardCharsets.UTF_8));
            } else if (url.contains("peig.js")) {
                options = UrlRequestJob.Options
                        .newBuilder(HttpStatus.OK)
                        .addHttpHeader(HttpHeader.of("Content-Type", "text/javascript; charset=UTF-8"))
                        .build();
                job = params.newUrlRequestJob(options);
                job.write(webGui.getFileJs().getBytes(StandardCharsets.UTF_8));
            } else if (url.contains("jquery.js")) {
                options = UrlRequestJob.Options
                        .newBuilder(HttpStatus.OK)
                        .addHttpHeader(HttpHeader.of("Content-Type", "text/javascript; charset=UTF-8"))
                        .build();
                job = params.newUrlRequestJob(options);
                job.write(webGui.getFilejQuery().getBytes(StandardCharsets.UTF_8));
            } else if (url.contains("sprite.svg")) {
                options = UrlRequestJob.Options
                        .newBuilder(HttpStatus.OK)
                        .addHttpHeader(HttpHeader.of("Content-Type", "image/svg+xml; charset=UTF-8"))
                        .build();
                job = params.newUrlRequestJob(options);
                job.write(webGui.getFileSprite().getBytes(StandardCharsets.UTF_8));
            } else if (url.contains(".jpg")) {
                    options = UrlRequestJob.Options
                            .newBuilder(HttpStatus.OK)
                            .addHttpHeader(HttpHeader.of("Content-Type", "image/jpeg"))
                            .build();
                    job = params.newUrlRequestJob(options);
                    // A .jpg name that is not listed gets a JPEG response with no body.
                    // "bcg-home.jpg" is not a substring of "bcg-home-in.jpg", so the two names do
                    // not collide.
                    if (url.contains("bcg-home.jpg"))
                        job.write(webGui.getFileImg(0));
                    else if (url.contains("bcg-home-in.jpg"))
                        job.write(webGui.getFileImg(1));
            } else if (url.contains(".png")) {
                options = UrlRequestJob.Options
                        .newBuilder(HttpStatus.OK)
                        .addHttpHeader(HttpHeader.of("Content-Type", "image/png"))
                        .build();
                job = params.newUrlRequestJob(options);
                // Other .png names likewise get an image response with no body.
                if(url.contains("bcg-home-2.png"))
                    job.write(webGui.getFileImg(2));
            } else if (url.contains(".ttf")) {
                options = UrlRequestJob.Options
                        .newBuilder(HttpStatus.OK)
                        .addHttpHeader(HttpHeader.of("Content-Type", "font/ttf"))
                        .build();
                job = params.newUrlRequestJob(options);
                // Font indexes 0 to 3 follow the order medium, semibold, bold, italic; any other
                // .ttf name gets an empty body.
                if(url.contains("poppins_medium.ttf"))
                    job.write(webGui.getFileFont(0));
                else if (url.contains("poppins_semibold.ttf"))
                    job.write(webGui.getFileFont(1));
                else if (url.contains("poppins_bold.ttf"))
                    job.write(webGui.getFileFont(2));
                else if (url.contains("poppins_italic.ttf"))
                    job.write(webGui.getFileFont(3));
            } else if (url.contains("https://test.vendor.example/workspace/find?name=") || url.contains("https://app.vendor.example/workspace/find?name=") || url.contains("AIM/services")) {
                // These service addresses are not intercepted and load from the network as usual.
                return InterceptUrlRequestCallback.Response.proceed();
            } else if (url.contains(webGui.getPeigDirective())) {
                Log.d("ControlNavigationInterceptor", "Control Navigation Interceptor: " + url);
                job = params.newUrlRequestJob(options);
                job.write(webGui.renderScreen().getBytes(StandardCharsets.UTF_8));
            }
        }

        // Unmatched URLs leave job null but still get an empty HTML response, so nothing reaches
        // the network.
        if (job == null)
            job = params.newUrlRequestJob(options);
        // Every intercepted path passes through here, and the body is written before the job is
        // completed.
        job.complete();
        return InterceptUrlRequestCallback.Response.intercept(job);
    }

}

/*
 * Logs each URL request made in the content browser and always lets it proceed unchanged.
 */
package com.dralenia.Gui.impl.webgui;

import com.dralenia.Gui.PeigApplication;
import com.dralenia.common.log.Log;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

public class ContentNavigationInterceptor implements InterceptUrlRequestCallback {

    static byte[] certificate = null;

    public ContentNavigationInterceptor() {
    }

    @Override
    public Response on(Params params) {
        String url = params.urlRequest().url();
        Log.d("ContentNavigationInterceptor", "Conent Navigation Interceptor: "+url);
        WebGuiPC webGui = (WebGuiPC) PeigApplication.getWebGui();

        return InterceptUrlRequestCallback.Response.proceed();
    }

}

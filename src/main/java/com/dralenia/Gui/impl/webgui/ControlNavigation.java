/*
 * Classifies each navigation in the control browser through the web GUI's processControlUrl and
 * turns the result into a browser decision. PASS lets the load start, OPEN loads the given page
 * and REFRESH reloads resources. Every other type is ignored. The static setter and getter hold
 * one certificate shared by all instances.
 */
package com.dralenia.Gui.impl.webgui;

import com.dralenia.Gui.PeigApplication;
import com.dralenia.common.log.Log;
import com.dralenia.env.WebGuiAction;
import com.dralenia.env.WebGuiActionType;
import com.teamdev.jxbrowser.navigation.callback.StartNavigationCallback;

public class ControlNavigation implements StartNavigationCallback {

    static byte[] certificate = null;

    public ControlNavigation() {
    }

    @Override
    public Response on(Params params) {
        String url = params.url();

        Log.d("ControlNavigation", "Control Navigation: " + url);
        if (params.isRedirect()) {
            String tmpUrl = FxApp.getApp().getContentUrl();
            Log.d("Redirect from: " + tmpUrl);
        }

        WebGuiPC webGui = (WebGuiPC) PeigApplication.getWebGui();
        WebGuiAction action = webGui.processControlUrl(url);

        if (action.getActionType() == WebGuiActionType.EMPTY) {
            return Response.ignore();
        } else if (action.getActionType() == WebGuiActionType.PASS) {
            return Response.start();
        } else if (action.getActionType() == WebGuiActionType.NTD) {
            return Response.ignore();
        } else if (action.getActionType() == WebGuiActionType.OPEN) {
            webGui.loadPage(action.getUrl());
            return Response.ignore();
        } else if (action.getActionType() == WebGuiActionType.REFRESH) {
            webGui.refreshResources();
            return Response.ignore();
        }
        // Types without a branch here, such as XOPEN or DRALENIA, fall through to ignore, unlike
        // in the content view.
        return Response.ignore();
    }

    public static void setCertificate(byte[] cert) {
        certificate = cert;
    }

    public static byte[] getCertificate() {
        return certificate;
    }
}

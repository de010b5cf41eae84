/*
 * Decides, for each navigation in the content browser, whether the browser may load the URL or the
 * application acts instead. The web GUI first classifies each URL. "peigdirective" URLs are
 * handled here and save user commands for the UBC selector. The other action types let the load
 * start, open another page, refresh resources, or run a dralenia URI on a worker thread.
 * Certificates are stored per server address by setCertificate and read back by getCertificate,
 * which waits for one to arrive; the static fields are shared by all instances.
 */
package com.dralenia.Gui.impl.webgui;

import com.dralenia.Gui.PeigApplication;
import com.dralenia.adapter.M2MAdapter;
import com.dralenia.common.log.Log;
import com.dralenia.common.util.StringUtils;
import com.dralenia.env.PeigCommand;
import com.dralenia.env.WebGuiAction;
import com.dralenia.env.WebGuiActionType;
import com.dralenia.peig_core.PeigCoreResult;
import com.dralenia.peig_core.enums.PeigFinalActionType;
import com.dralenia.peig_core.enums.PeigInputType;
import com.dralenia.util.encoding.Base64;
import com.teamdev.jxbrowser.navigation.callback.StartNavigationCallback;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class ContentNavigation implements StartNavigationCallback {
    /**
     * The certificate most recently passed to setCertificate; the DRALENIA branch sends it with
     * every URI, whatever the host.
     */
    private static volatile byte[] certificate = null;
    /**
     * Keyed by the server address parsed from the URL. Access is synchronized because
     * getCertificate polls the map from a worker thread.
     */
    private static HashMap<String, byte[]> certificates = new HashMap<>();
    private String loadedUrl; // keeps track of the loaded page
    public boolean startLoading = false;

    @Override
    public StartNavigationCallback.Response on(Params params) {
        String url = params.url();

        WebGuiPC webGui = (WebGuiPC) PeigApplication.getWebGui();

        // A redirect only logs the URL the content view currently shows; the target is then
        // handled like any other navigation.
        if (params.isRedirect()) {
            String tmpUrl = FxApp.getApp().getContentUrl();
            Log.d("Redirect from: " + tmpUrl);
        }

        WebGuiAction action = webGui.processContentUrl(url.toString());
        if (action.getActionType() != WebGuiActionType.PASS) {
            Log.d("Action: " + action.getActionType().name());
        }

        String address = webGui.getMyPeigAddress();
        if (action.getUrl() != null && address != null && action.getUrl().startsWith(address)) {
        }

        if (url.startsWith("https://peigdirective")) {
            String tmp = url.replace("https://peigdirective/?", "");
            if (tmp.startsWith("id=")) {
                tmp = tmp.replace("id=", "");
                // An empty id saves nothing and keeps the selector, but still returns to the UBC
                // dialog.
                if (!"".equals(tmp)) {
                    webGui.saveUserCommand(webGui.getUbcIdSelector(), tmp, null);
                    webGui.setUbcIdSelector(null);
                }
                webGui.setScreen(PeigCommand.UBC_SHOW_DIALOG);
                webGui.refreshResources();
            } else if (tmp.startsWith("name=")) {
                tmp = tmp.replace("name=", "");
                // Unlike an id, a name is saved even when empty.
                webGui.saveUserCommand(webGui.getUbcIdSelector(), tmp, "name");
                webGui.setUbcIdSelector(null);
                webGui.setScreen(PeigCommand.UBC_SHOW_DIALOG);
                webGui.refreshResources();
            } else if (tmp.startsWith("type=")) {
                tmp = tmp.replace("type=", "");
                // Only the value "submit" is saved, and the selector is not cleared in this
                // branch.
                if ("submit".equals(tmp)) {
                    webGui.saveUserCommand(webGui.getUbcIdSelector(), tmp, "type");
                    webGui.setScreen(PeigCommand.UBC_SHOW_DIALOG);
                    webGui.refreshResources();
                }
            }
            // Directive URLs are never loaded by the browser, whichever branch ran.
            return StartNavigationCallback.Response.ignore();
        }
        if (action.getActionType() == WebGuiActionType.EMPTY) {
            return Response.ignore();
        } else if (action.getActionType() == WebGuiActionType.PASS) {
            return Response.start();
        } else if (action.getActionType() == WebGuiActionType.NTD) {
            return Response.ignore();
        } else if (action.getActionType() == WebGuiActionType.OPEN) {
            webGui.loadPage(action.getUrl());
            return Response.ignore();
        } else if (action.getActionType() == WebGuiActionType.XOPEN) {
            webGui.loadPage(action.getUrl());
            return Response.ignore();
        } else if (action.getActionType() == WebGuiActionType.REFRESH) {
            webGui.refreshResources();
            return Response.ignore();
        } else if (action.getActionType() == WebGuiActionType.DRALENIA) {
            // This runs on its own thread so the callback can return ignore at once, since
            // processing the URI and waiting for a certificate can take long.
            Thread _t = new Thread() {
                @Override
                public void run() {
                    PeigCoreResult result = M2MAdapter.processUri(action.getUrl(), certificate, PeigInputType.PEIG_INP_TYPE_INTERNAL_BROWSER);
                    if (result != null) {
                        String returnUrl = result.getPeigReturnName();
                        // When the GUI handles the return URL itself, no page is loaded.
                        if (webGui.processReturnUrl(returnUrl)) {
                            return;
                        }
                        try {
                            URL r = new URL(returnUrl);
                            // A secured final action registers the host's certificate with the
                            // GUI, waiting for it if needed. Any other action removes it, so a
                            // host keeps a certificate only after a secured result.
                            if (result.getPeigFinalAction() == PeigFinalActionType.OPEN_SECURED_INTERNAL_BROWSER) {
                                webGui.addAuthCertificate(r.getHost(), Base64.encode(getCertificate(r.getHost())));
                            } else {
                                webGui.removeAuthCertificate(r.getHost());
                            }
                            webGui.refreshResources();
                        } catch (MalformedURLException e) {
                        }
                        // Also reached when the return URL could not be parsed; in that case the
                        // certificate step is skipped.
                        webGui.loadPage(returnUrl);
                    } else {
                        // A null result returns the GUI to the main screen.
                        webGui.setScreen(PeigCommand.MAIN);
                    }
                }
            };
            _t.start();
        }
        return Response.ignore();
    }

    // keep track of the loaded page
    public void setLoadedUrl(String url) {
        loadedUrl = url;
    }

    public String getLoadedUrl() {
        return loadedUrl;
    }

    /**
     * Both the map entry and the shared last certificate are updated.
     */
    public static void setCertificate(String url, byte[] cert) {
        url = StringUtils.parseServerAddress(url);
        synchronized (certificates) { certificates.put(url, cert); }
        certificate = cert;
    }

    public static byte[] getCertificate(String url) {
        byte[] res;
        synchronized (certificates) { res = certificates.get(url); }
        // A stored certificate is returned at once, with no waiting.
        if (res != null) {
            return res;
        }
        // wait until the certificate for the address is stored
        int counter = 1000;
        // Polls every 100 ms up to 1000 times, so a missing certificate holds the caller for about
        // 100 seconds before null is returned. Interrupts are swallowed and polling goes on.
        while (res == null && counter > 0) {
            counter--;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            synchronized (certificates) { res = certificates.get(url); }
        }

        return res;
    }

}

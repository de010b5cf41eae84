/*
 * Converts between PEIG core inputs or results and callback URL strings. prepareRequest turns
 * parameters already split from a URL into a PeigCoreInput. inputToString and createQRString go
 * the other way, building dralenia callback URIs with URL-encoded values. buildUrl and
 * prepareReturnUrl append the authentication id to the application's return URL, and every method
 * is static with no shared state.
 */
package com.dralenia.peig.communication;

import com.dralenia.iface.LocalParameterType;
import com.dralenia.peig_core.PeigCoreInput;
import com.dralenia.peig_core.PeigCoreResult;
import com.dralenia.util.encoding.Base64;
import com.dralenia.util.encoding.URLEncoder;

import java.util.HashMap;

/**
 * Utilities function for creating URLs and local parameters.
 */
public class R2StringUtil {

    /**
     * This method is used by PEIG-Core to create return url.
     *
     * @param r2Response
     * @param optUrl
     * @return
     */
    public static String buildUrl(PeigCoreResult r2Response, String optUrl) {


        String authKey = null;
        String authId = null;
        String returnUrl = null;

        if (r2Response != null) {
            if (r2Response.getAuthId() != null)
                authId = r2Response.getAuthIdAsString();

            if (r2Response.getAuthKey() != null)
                authKey = r2Response.getAuthKeyAsString();
            
            if (r2Response.getPeigReturnName() != null)
                returnUrl = r2Response.getPeigReturnName();
        }

        // The return name in the result wins over optUrl; optUrl is used only when the result or
        // its name is missing.
        if (returnUrl == null)
            returnUrl = optUrl;

        // Without an authId the URL is returned untouched; authKey is never added on its own.
        if (authId == null)
            return returnUrl;

        // Uses '?' or '&' depending on an existing query: return URL "app/done" with authId "a1"
        // and authKey "k" gives "app/done?authId=a1&authKey=k". A key whose text is "null" is left
        // out.
        if (returnUrl != null)
            returnUrl += (returnUrl.indexOf('?') == -1 ? '?' : '&') + "authId=" + URLEncoder.encode(authId)
                    + ((authKey != null && !authKey.equals("null")) ? "&authKey=" + URLEncoder.encode(authKey) : "");

        return returnUrl;
    }

    /**
     * Converts PeigCoreInput object to string.
     *
     * @param input
     * @return
     */
    public static String inputToString(PeigCoreInput input) {
        // r3Url follows '?' directly and every later parameter is prefixed with '&'; a parameter
        // whose encoding throws is skipped without stopping the rest.
        String uri = "dralenia://callback?";

        if (input.getAimUrl() != null)
            try {
                uri += "r3Url=" + URLEncoder.encode(input.getAimUrl());
            } catch (Exception e1) {
            }

        if (input.getLocalIndex() != null)
            try {
                uri += "&localIndex=" + URLEncoder.encode(input.getLocalIndex());
            } catch (Exception e1) {
            }

        if (input.getLocalParameters() != null)
            for (LocalParameterType param : input.getLocalParameters())
                try {
                    uri += "&" + URLEncoder.encode(param.getParameterName()) + "=" + URLEncoder.encode(param.getParameterValue());
                } catch (Exception e) {
                }

        return uri;
    }

    /**
     * Creates input request from URL and parches parameters for PeigCoreInput
     * request
     *
     * @param url
     * @param params
     * @return
     */
    public static PeigCoreInput prepareRequest(String url, HashMap<String, String> params) {
        PeigCoreInput input = new PeigCoreInput();

        // "id" is an alternative key for authId, as "url" is for r3Url; the first spelling wins
        // when both are present.
        String authId = params.get("authId");

        if (authId == null)
            authId = params.get("id");

        if (authId != null)
            input.setAuthId(authId);

        String r3Url = params.get("r3Url");

        if (r3Url == null)
            r3Url = params.get("url");

        if (r3Url == null)
            try {
                int i = url.indexOf('?');
                int j = url.indexOf("//");
                String tmp = url.substring(j + 2, i);

                i = tmp.indexOf('/');
                tmp = tmp.substring(0, i);

                r3Url = "http://" + tmp + "/AIM/services/R3";

            } catch (Exception e) {
            }

        input.setAimUrl(r3Url);


        String bindingId = params.get("bindingId");

        if (bindingId != null)
            input.setBindingId(bindingId);

        String bindingKey = params.get("bindingKey");

        if (bindingKey != null)
            input.setBindingKeyString(bindingKey);

        String localIndex = params.get("localIndex");

        if (localIndex != null)
            input.setLocalIndex(localIndex);

        // The secret has no field of its own; it travels as a named local parameter, which
        // inputToString writes out again.
        String localLinkSecret = params.get("LocalLinkSecret");

        if (localLinkSecret != null) {
            LocalParameterType param = new LocalParameterType();
            param.setParameterName("LocalLinkSecret");
            param.setParameterValue(localLinkSecret);
            input.addLocalParameters(param);
        }

        String offline = params.get("offline");

        if (offline != null)
            input.setOffLineParameter(offline);

        String gui = params.get("gui");

        if (gui != null)
            input.setGuiControl(gui);

        // Every parsed request gets version "1.0", whatever the URL holds.
        input.setVersion("1.0");

        return input;
    }

    /**
     * Creates callback URI with authentication and binding data for a QR code.
     *
     * @param input
     * @param newBindingKey
     * @return
     */
    public static String createQRString(PeigCoreInput input, byte[] newBindingKey) {

        String authId = input.getAuthIdAsString();
        String aimUrl = input.getAimUrl();
        String bindingId = input.getBindingIdAsString();
        // authId always opens the query and the optional values are appended only when present;
        // any exception while building yields null.
        String bindingKey64 = Base64.encode(newBindingKey);

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("dralenia://callback?authId=" + URLEncoder.encode(authId));
            if (aimUrl != null)
                sb.append("&r3Url=" + URLEncoder.encode(aimUrl));
            if (bindingId != null)
                sb.append("&bindingId=" + URLEncoder.encode(bindingId));
            if (bindingKey64 != null)
                sb.append("&bindingKey=" + URLEncoder.encode(bindingKey64));
            return sb.toString();
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Get authentication Id from response.
     *
     * @param r2response
     * @return
     */
    public static String getAuthId(PeigCoreResult r2response) {

        if (r2response == null || r2response.getAuthId() == null)
            return null;

        return r2response.getAuthIdAsString();
    }

    /**
     * Build URL for application callback.
     *
     * @param result
     * @return
     */
    public static String prepareReturnUrl(PeigCoreResult result) {

        // Needs a return name; only authId is appended, never authKey, with '?' or '&' chosen as
        // in buildUrl.
        if (result == null || result.getPeigReturnName() == null)
            return null;

        String ret = result.getPeigReturnName();

        if (result.getAuthId() != null)
            ret += (ret.indexOf('?') == -1 ? "?" : "&") + "authId=" + URLEncoder.encode(result.getAuthIdAsString());

        return ret;
    }

}

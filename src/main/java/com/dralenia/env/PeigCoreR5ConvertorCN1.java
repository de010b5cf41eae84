/*
 * Concrete converter behind the PeigCoreR5Convertor_ref facade: each Impl method maps one message
 * field between the R5/R3 wire types and the core types. Text fields pass through the two private
 * helpers, and enum values go through the create and getValue methods of their enums.
 * doErrorMessageImpl reuses doR5StatusPEIGImpl, so error statuses take the same text form as the
 * other statuses.
 */
package com.dralenia.env;

import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.iface.ErrorEnvType;
import com.dralenia.iface.LocalParameterType;
import com.dralenia.iface.SecurityParametersType;
import com.dralenia.peig_core.PeigCoreConstants;
import com.dralenia.peig_core.PeigCoreSecurityProfile;
import com.dralenia.peig_core.enums.HomeAimMode;
import com.dralenia.peig_core.enums.PeigInputType;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.tools.Arrays;

/**
 * The conversions of PeigCoreR5Convertor_ref. Wire texts are Java strings, core texts char
 * arrays; byte values are copied. Enum values travel as their text (getValue/create). A null value
 * converts to null.
 */
public class PeigCoreR5ConvertorCN1 extends PeigCoreR5Convertor_ref {

    public PeigCoreR5ConvertorCN1() {
    }

    /**
     * Helper for turning wire text into core text; every doPeig method that yields a char array
     * uses it, including the local parameter name and value.
     */
    private static char[] toChars(String text) {
        return text == null ? null : text.toCharArray();
    }

    /**
     * Helper for turning core text into wire text, the inverse of toChars; doR5SpIdImpl and
     * doR5LocalParameterImpl use it.
     */
    private static String toText(char[] chars) {
        return chars == null ? null : new String(chars);
    }

    /**
     * An R3 request holding only the error message with the given PEIG status.
     */
    @Override
    protected ADUCIDrequest doErrorMessageImpl(PeigReturnCode status) {
        ADUCIDrequest request = new ADUCIDrequest();
        ErrorEnvType errorMessage = new ErrorEnvType();
        // Calls doR5StatusPEIGImpl on this instance rather than through the static facade, so a
        // null status leaves the error status null.
        errorMessage.setStatus(doR5StatusPEIGImpl(status));
        request.setErrorMessage(errorMessage);
        return request;
    }

    @Override
    protected byte[] doPeigAuthidImpl(byte[] authId) {
        return Arrays.clone(authId);
    }

    @Override
    protected PeigObjectMethod doPeigExMethodImpl(String method) {
        return PeigObjectMethod.create(method);
    }

    @Override
    protected char[] doPeigExObjectNameImpl(String name) {
        return toChars(name);
    }

    @Override
    protected char[] doPeigReturnNameImpl(String name) {
        return toChars(name);
    }

    /**
     * The core profile starts from its defaults and takes the validity and orange time and the
     * home-AIM mode and GUI URL the wire profile gives (its version is checked by the caller).
     */
    @Override
    protected PeigCoreSecurityProfile doPeigSecurityProfileImpl(SecurityParametersType sPar, int version) {
        PeigCoreSecurityProfile sProf = new PeigCoreSecurityProfile();
        // Each time field is set only when present, so an absent one keeps the default of the new
        // profile. A present value must be a decimal long: "600" gives 600, and anything else
        // makes Long.parseLong throw NumberFormatException out of this method.
        if (sPar.getValidityTime() != null) {
            sProf.setValidityTime(Long.parseLong(sPar.getValidityTime()));
        }
        if (sPar.getOrangeTime() != null) {
            sProf.setOrangeTime(Long.parseLong(sPar.getOrangeTime()));
        }
        // The home-AIM mode and GUI URL are set without a presence check, unlike the two times
        // above.
        sProf.setHomeAimMode(HomeAimMode.create(sPar.getHomeAimMode()));
        sProf.setHomeAimGuiUrl(sPar.getHomeAimGuiUrl());
        return sProf;
    }

    @Override
    protected byte[] doPeigSpDisplayIconImpl(byte[] icon) {
        return Arrays.clone(icon);
    }

    @Override
    protected char[] doPeigSpDisplayNameImpl(String name) {
        return toChars(name);
    }

    @Override
    protected char[] doPeigSpIdImpl(String spId) {
        return toChars(spId);
    }

    @Override
    protected PeigReturnCode doPeigStatusPEIGImpl(String status) {
        return PeigReturnCode.create(status);
    }

    @Override
    protected PeigReturnCode doPeigStatusSPImpl(String status) {
        return PeigReturnCode.create(status);
    }

    @Override
    protected char[] doPeigUriNameImpl(String uri) {
        return toChars(uri);
    }

    @Override
    protected String doPeigVersionImpl(String version) {
        return version;
    }

    @Override
    protected byte[] doR5AuthidImpl(byte[] authId) {
        return Arrays.clone(authId);
    }

    @Override
    protected String doR5LocalIntefaceVersionImpl() {
        // Both interface versions index their tables with the same PEIG_CURRENT_VERSION, so the
        // local and R3 versions reported come from the same position of their two tables.
        return PeigCoreConstants.PEIG_LOCAL_VERSION[PeigCoreConstants.PEIG_CURRENT_VERSION];
    }

    @Override
    protected LocalParameterType doR5LocalParameterImpl(char[] name, char[] value) {
        LocalParameterType parameter = new LocalParameterType();
        // Name and value are converted separately, so either may be null in the resulting
        // parameter.
        parameter.setParameterName(toText(name));
        parameter.setParameterValue(toText(value));
        return parameter;
    }

    @Override
    protected String doR5PeigInputTypeImpl(PeigInputType inputType) {
        // A null input type maps to null without calling getValue; doR5StatusPEIGImpl treats a
        // null status the same way.
        return inputType == null ? null : inputType.getValue();
    }

    @Override
    protected String doR5R3IntefaceVersionImpl() {
        return PeigCoreConstants.PEIG_R3_VERSION[PeigCoreConstants.PEIG_CURRENT_VERSION];
    }

    @Override
    protected String doR5SpIdImpl(char[] spId) {
        return toText(spId);
    }

    @Override
    protected String doR5StatusPEIGImpl(PeigReturnCode status) {
        return status == null ? null : status.getValue();
    }

    @Override
    protected byte[] doR5UidImpl(byte[] uid) {
        return Arrays.clone(uid);
    }

    @Override
    protected char[] doPeigLocalParameterNameImpl(LocalParameterType parameter) {
        return toChars(parameter.getParameterName());
    }

    @Override
    protected char[] doPeigLocalParameterValueImpl(LocalParameterType parameter) {
        return toChars(parameter.getParameterValue());
    }
}

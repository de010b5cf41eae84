/*
 * Static facade over the PEIG message conversions: each public static method forwards its
 * arguments unchanged to the matching protected Impl method of the single installed instance and
 * returns its result. The doPeig methods turn wire values into core values, the doR5 methods turn
 * core values into wire values, and doErrorMessage builds a whole error request. Callers need no
 * reference to the converter, but the instance must be installed before the first conversion.
 */
package com.dralenia.env;

import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.iface.LocalParameterType;
import com.dralenia.iface.SecurityParametersType;
import com.dralenia.peig_core.PeigCoreSecurityProfile;
import com.dralenia.peig_core.enums.PeigInputType;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigReturnCode;

/**
 * Static facade of the conversions between core values and the wire values of the R5/R3 messages.
 * Every call goes to the installed instance (PeigApplication sets a PeigCoreR5ConvertorCN1).
 */
public abstract class PeigCoreR5Convertor_ref {

    /**
     * Shared by every caller in the process. While it is null, any facade call fails with a
     * NullPointerException, and replacing it changes the conversions for all later calls.
     */
    public static PeigCoreR5Convertor_ref instance;

    /**
     * Builds a complete ADUCIDrequest rather than a single field value, for sending only a PEIG
     * status.
     */
    public static ADUCIDrequest doErrorMessage(PeigReturnCode status) {
        return instance.doErrorMessageImpl(status);
    }

    /**
     * Auth ids and uids are byte arrays on both sides; whether they are copied is up to the
     * implementation.
     */
    public static byte[] doPeigAuthid(byte[] authId) {
        return instance.doPeigAuthidImpl(authId);
    }

    public static PeigObjectMethod doPeigExMethod(String method) {
        return instance.doPeigExMethodImpl(method);
    }

    public static char[] doPeigExObjectName(String name) {
        return instance.doPeigExObjectNameImpl(name);
    }

    public static char[] doPeigReturnName(String name) {
        return instance.doPeigReturnNameImpl(name);
    }

    public static PeigCoreSecurityProfile doPeigSecurityProfile(SecurityParametersType sPar, int version) {
        return instance.doPeigSecurityProfileImpl(sPar, version);
    }

    public static byte[] doPeigSpDisplayIcon(byte[] icon) {
        return instance.doPeigSpDisplayIconImpl(icon);
    }

    public static char[] doPeigSpDisplayName(String name) {
        return instance.doPeigSpDisplayNameImpl(name);
    }

    public static char[] doPeigSpId(String spId) {
        return instance.doPeigSpIdImpl(spId);
    }

    /**
     * PEIG and SP statuses have separate entry points, so an implementation can convert the two
     * status sources differently.
     */
    public static PeigReturnCode doPeigStatusPEIG(String status) {
        return instance.doPeigStatusPEIGImpl(status);
    }

    public static PeigReturnCode doPeigStatusSP(String status) {
        return instance.doPeigStatusSPImpl(status);
    }

    public static char[] doPeigUriName(String uri) {
        return instance.doPeigUriNameImpl(uri);
    }

    public static String doPeigVersion(String version) {
        return instance.doPeigVersionImpl(version);
    }

    public static byte[] doR5Authid(byte[] authId) {
        return instance.doR5AuthidImpl(authId);
    }

    /**
     * The two interface-version methods take no input; the text they return is chosen entirely by
     * the installed implementation.
     */
    public static String doR5LocalIntefaceVersion() {
        return instance.doR5LocalIntefaceVersionImpl();
    }

    /**
     * Builds one wire local parameter from a core name/value pair; doPeigLocalParameterName and
     * doPeigLocalParameterValue go the other way, one field each.
     */
    public static LocalParameterType doR5LocalParameter(char[] name, char[] value) {
        return instance.doR5LocalParameterImpl(name, value);
    }

    public static String doR5PeigInputType(PeigInputType inputType) {
        return instance.doR5PeigInputTypeImpl(inputType);
    }

    public static String doR5R3IntefaceVersion() {
        return instance.doR5R3IntefaceVersionImpl();
    }

    public static String doR5SpId(char[] spId) {
        return instance.doR5SpIdImpl(spId);
    }

    public static String doR5StatusPEIG(PeigReturnCode status) {
        return instance.doR5StatusPEIGImpl(status);
    }

    public static byte[] doR5Uid(byte[] uid) {
        return instance.doR5UidImpl(uid);
    }

    public static char[] doPeigLocalParameterName(LocalParameterType parameter) {
        return instance.doPeigLocalParameterNameImpl(parameter);
    }

    public static char[] doPeigLocalParameterValue(LocalParameterType parameter) {
        return instance.doPeigLocalParameterValueImpl(parameter);
    }

    /**
     * Each abstract method below backs the static method of the same name without the Impl suffix,
     * with identical parameter and return types.
     */
    protected abstract ADUCIDrequest doErrorMessageImpl(PeigReturnCode status);

    protected abstract byte[] doPeigAuthidImpl(byte[] authId);

    protected abstract PeigObjectMethod doPeigExMethodImpl(String method);

    protected abstract char[] doPeigExObjectNameImpl(String name);

    protected abstract char[] doPeigReturnNameImpl(String name);

    protected abstract PeigCoreSecurityProfile doPeigSecurityProfileImpl(SecurityParametersType sPar, int version);

    protected abstract byte[] doPeigSpDisplayIconImpl(byte[] icon);

    protected abstract char[] doPeigSpDisplayNameImpl(String name);

    protected abstract char[] doPeigSpIdImpl(String spId);

    protected abstract PeigReturnCode doPeigStatusPEIGImpl(String status);

    protected abstract PeigReturnCode doPeigStatusSPImpl(String status);

    protected abstract char[] doPeigUriNameImpl(String uri);

    protected abstract String doPeigVersionImpl(String version);

    protected abstract byte[] doR5AuthidImpl(byte[] authId);

    protected abstract String doR5LocalIntefaceVersionImpl();

    protected abstract LocalParameterType doR5LocalParameterImpl(char[] name, char[] value);

    protected abstract String doR5PeigInputTypeImpl(PeigInputType inputType);

    protected abstract String doR5R3IntefaceVersionImpl();

    protected abstract String doR5SpIdImpl(char[] spId);

    protected abstract String doR5StatusPEIGImpl(PeigReturnCode status);

    protected abstract byte[] doR5UidImpl(byte[] uid);

    /**
     * The two local-parameter readers each take the whole wire parameter and extract one field, so
     * a caller needs two calls per parameter.
     */
    protected abstract char[] doPeigLocalParameterNameImpl(LocalParameterType parameter);

    protected abstract char[] doPeigLocalParameterValueImpl(LocalParameterType parameter);
}

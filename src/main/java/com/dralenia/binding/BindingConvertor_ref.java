package com.dralenia.binding;

/**
 * Static facade of the conversions to the R3 wire form of the binding messages. Every call goes
 * to the installed instance (pp/PP sets an env.BindingConvertorCN1).
 */
public abstract class BindingConvertor_ref {

    public static BindingConvertor_ref instance;

    public static byte[] doR3AuthId(byte[] authId) {
        return instance.doR3AuthIdImpl(authId);
    }

    public static String doR3Name(String name) {
        return instance.doR3NameImpl(name);
    }

    public static String doR3Status(String status) {
        return instance.doR3StatusImpl(status);
    }

    public static String doR3Version(String version) {
        return instance.doR3VersionImpl(version);
    }

    protected abstract byte[] doR3AuthIdImpl(byte[] authId);

    protected abstract String doR3NameImpl(String name);

    protected abstract String doR3StatusImpl(String status);

    protected abstract String doR3VersionImpl(String version);
}

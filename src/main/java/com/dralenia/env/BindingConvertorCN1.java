package com.dralenia.env;

import com.dralenia.binding.BindingConvertor_ref;
import com.dralenia.tools.Arrays;

/**
 * The conversions of BindingConvertor_ref: texts are sent as they are, the auth id is copied.
 */
public class BindingConvertorCN1 extends BindingConvertor_ref {

    public BindingConvertorCN1() {
    }

    @Override
    protected byte[] doR3AuthIdImpl(byte[] authId) {
        return Arrays.clone(authId);
    }

    @Override
    protected String doR3NameImpl(String name) {
        return name;
    }

    @Override
    protected String doR3StatusImpl(String status) {
        return status;
    }

    @Override
    protected String doR3VersionImpl(String version) {
        return version;
    }
}

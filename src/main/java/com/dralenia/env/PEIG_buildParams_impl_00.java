package com.dralenia.env;

import com.dralenia.peig_core.PeigCoreConstants;

import java.io.File;

/**
 * Build parameters of the PC. The data path defaults to ".dralenia" in the user's home directory;
 * PeigApplication._InitBuildParams replaces it with the directory given by --datadir.
 */
public class PEIG_buildParams_impl_00 extends PEIG_buildParams {

    public PEIG_buildParams_impl_00() {
        setPeigMemoryRecordVersion(PeigCoreConstants.PEIG_MEMORY_RECORD_VERSION);
        setDataPath(System.getProperty("user.home") + File.separator + ".dralenia");
    }
}

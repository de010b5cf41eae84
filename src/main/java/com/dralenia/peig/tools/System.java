package com.dralenia.peig.tools;

import com.dralenia.common.log.Log;

/**
 * Exit shim over java.lang.System. Being named System, it shadows java.lang.System in this
 * package, so the one call of DiskUtils is served here as well.
 */
public final class System {

    private static final String TAG = "System";

    private System() {
    }

    public static void exit(int status) {
        Log.d(TAG, "Exit with " + status);
        java.lang.System.exit(status);
    }

    public static String getProperty(String key) {
        return java.lang.System.getProperty(key);
    }
}

package com.dralenia.env;

/**
 * Device constants written into the PEIG type string. On the desktop they come from the
 * system properties of the running JVM.
 */
public class Build {

    public static final String MANUFACTURER = System.getProperty("os.name");

    public static final String MODEL = System.getProperty("os.version");

    public static final String PRODUCT = System.getProperty("os.arch");
}

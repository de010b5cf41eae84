package com.dralenia.peig.env;

/**
 * Build version and build number of the application, set from /V.MF at start
 * (PeigApplication._LoadManifestVersion).
 */
public final class PeigVersion {

    private static String buildVersion;

    private static String buildNumber;

    private PeigVersion() {
    }

    public static String getBuildVersion() {
        return buildVersion;
    }

    public static void setBuildVersion(String version) {
        buildVersion = version;
    }

    public static String getBuildNumber() {
        return buildNumber;
    }

    public static void setBuildNumber(String number) {
        buildNumber = number;
    }
}

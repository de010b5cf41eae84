package com.dralenia.contansts;

/**
 * Constants of the core shared by the platform code.
 */
public class CoreConstants {

    /**
     * Time in ms after which a lock taken on an AIM for a running authentication expires
     * (LoginProcessorPC.isLockedAim).
     */
    public static final long AUTH_CLEANUP_TIME = 60 * 1000L;
}

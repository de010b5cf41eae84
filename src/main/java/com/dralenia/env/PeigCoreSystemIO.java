/*
 * Holds one process-wide UTC time source, which must be registered with setInstance before
 * getInstance is used.
 */
package com.dralenia.env;

public abstract class PeigCoreSystemIO {

    private static PeigCoreSystemIO peigCoreSystemIO;
    
    public static PeigCoreSystemIO getInstance() {
        return peigCoreSystemIO;
    }
    
    public static void setInstance(PeigCoreSystemIO systemIO) {
        peigCoreSystemIO = systemIO;
    }

    public abstract long getUtcCurrentTimeMillis();
}

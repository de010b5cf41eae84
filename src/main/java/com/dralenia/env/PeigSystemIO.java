package com.dralenia.env;

/**
 * Clock of the PC: the system clock counts UTC milliseconds.
 */
public class PeigSystemIO extends PeigCoreSystemIO {

    public PeigSystemIO() {
    }

    @Override
    public long getUtcCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}

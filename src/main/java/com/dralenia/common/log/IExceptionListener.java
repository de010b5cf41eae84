/*
 * Sends caught exceptions to Log at error level, labelled "Process error" or "General error". The
 * tag overloads add a caller-given tag. Nothing is written unless Log's error level is enabled and
 * an implementation is set.
 */
package com.dralenia.common.log;

/**
 * Definition for catching exceptions and passing them to the Log.
 */
public class IExceptionListener {

    public void catchProcessException(Throwable ex) {
        Log.e("Process error", ex);
    }

    public void catchProcessException(String tag, Throwable ex) {
        Log.e(tag, "Process error", ex);
    }

    public void catchGeneralException(Throwable ex) {
        Log.e("General error", ex);
    }

    public void catchGeneralException(String tag, Throwable ex) {
        Log.e(tag, "General error", ex);
    }
}

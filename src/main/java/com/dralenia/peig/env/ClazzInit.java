package com.dralenia.peig.env;

/**
 * Loaded by PeigApplication through Class.forName before anything else runs; the process exits
 * with -4 when it cannot be loaded. Serializer instantiates classes from the Class objects it is
 * given, so there is nothing to register here.
 */
public final class ClazzInit {

    private ClazzInit() {
    }
}
